/*
 * Serves the page's widget and app management requests. Widgets are folders at per-package paths
 * from SDCardUtil: they are installed by unzipping through ZipObserver, removed by deleting the
 * folder, and started by checking their index file and then opening it through JavaScript. The
 * remaining methods launch, install, uninstall or query Android apps through intents,
 * PackageManager and ActivityManager. Results go back as JavaScript callbacks in the current
 * WebView, and the meaning of each status code differs from callback to callback.
 */
package com.dalretra.mdm.callback;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.observer.ZipObserver;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class WidgetCallback extends BaseCallback {
    private static final String TAG = WidgetCallback.class.getSimpleName();

    /**
     * .zip文件保存路径的观察者
     */
    private ZipObserver zipObserver;

    public WidgetCallback(Context context, WebView webView) {
        super(context, webView);
        // The observer gets the same context and WebView and does the unzipping for installWidget.
        this.zipObserver = new ZipObserver(context, webView);
    }

    /**
     * 操作另一个应用
     */
    public void loadApp(String action, String mimeType, String data) {
        try {
            Intent intent = new Intent();
            intent.setAction(action); // 设置动作
            intent.setDataAndType(Uri.parse(data), mimeType); // 设置数据源
            // When no activity matches, startActivity throws and the catch below only logs, so the
            // page gets no result.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "No proper apps to found");
        }

    }

    /**
     * 操作另一个应用，根据包名来启动别的应用，与使用方法的区别就是： 一个需要activity 的Name配合包名，一个只需要包名即可！
     */
    public void loadApp(String appName) {
        // 遍历所有启动器Activity，找到包名匹配的第一个并启动
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // Lists every launcher activity and starts the first one whose package equals appName; a
        // null, empty or unmatched name starts nothing.
        List<ResolveInfo> resolveList = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : resolveList) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!TextUtils.isEmpty(appName) && appName.equals(packageName)) {
                String activityName = resolveInfo.activityInfo.name;
                ComponentName name = new ComponentName(packageName, activityName);
                Intent i = new Intent();
                i.setComponent(name);
                context.startActivity(i);
                break;
            }
        }
    }

    /**
     * 判断Widget是否已安装
     */
    public void isWidgetInstalled(String widgetPackageName) {
        String filePath = SDCardUtil.getWidgetIndexPath(widgetPackageName);
        File file = new File(filePath);
        // The codes here are 0 when the widget's index file exists and 1 when it does not.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbIsWidgetInstalled(0,2," + (file.exists()
                ? 0 : 1) + ")", currentWebView);
    }

    /**
     * 根据widgetPackageName获取对应Widget的基本信息
     */
    public void getWidgetInfo(String widgetPackageName) {
        String widgetConfigFile = SDCardUtil.getWidgetConfigPath(widgetPackageName);
        FileInputStream fin = null;
        String content = null;
        try {
            fin = new FileInputStream(new File(widgetConfigFile));
            // The buffer is sized from available() and filled by one read call. On any exception,
            // content stays null and is still passed to FileUtils.getWidgetInfo.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            // Decoded with the platform default charset.
            content = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        FileUtils.getWidgetInfo(content, currentWebView, "Widget.cbGetWidgetInfo");
    }

    /**
     * 安装Widget
     */
    public void installWidget(String widgetPackageName, String widgetPlatformZipPath) {
        // The name becomes a directory under the widget root, so it must be a single plain path
        // segment; a rejected name is only logged and the page gets no callback.
        if (!isSingleDirName(widgetPackageName)) {
            LogUtil.e(TAG, "Invalid widget package name: " + widgetPackageName);
            return;
        }
        // 解压文件到Widget框架指定目录下
        zipObserver.install(StringUtil.handleBoxPath(widgetPlatformZipPath), SDCardUtil.getWidgetRootDir(widgetPackageName));
    }

    /**
     * 删除已安装的Widget
     */
    public void removeWidget(String widgetPackageName) {
        boolean successful = false;
        // An invalid name skips deletion and is reported as failure, code 1; success is 0.
        if (isSingleDirName(widgetPackageName)) {
            String widgetDir = SDCardUtil.getWidgetRootDir(widgetPackageName);
            successful = FileUtils.deleteDirectory(widgetDir);
        }
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbRemoveWidget(0,2," + (successful ? 0 : 1) + ")", currentWebView);
    }

    /**
     * 启动Widget
     */
    public void startWidget(String widgetPackageName, int openSlideType, String openCBFunc, String para) {
        String indexPath = SDCardUtil.getWidgetIndexPath(widgetPackageName);
        Log.d("jackey_log", "widgetName:" + widgetPackageName + " animId:" + openSlideType + " callBack:" + openCBFunc + " info:" + para);
        // Reports the start status to the page first and goes on only when the widget's index file
        // exists.
        if (StartWidgetResultCallback(widgetPackageName)) {
            // Opens the index through the page's openwin function. openSlideType, openCBFunc and
            // para are only logged, never passed on.
            String javascript = "javascript:openwin('" + widgetPackageName + "', '" + indexPath + "','10')";
            Log.d("jackey_log", "js:" + javascript);
            WebViewUtil.executeJS(javascript, currentWebView);
        }
    }

    public boolean StartWidgetResultCallback(String widgetPackageName) {
        String filePath = SDCardUtil.getWidgetIndexPath(widgetPackageName);
        File file = new File(filePath);
        // A missing index reports code 2 and a present one reports 0; the return value tells
        // startWidget whether to continue.
        if (!file.exists()) { // 需要安装
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbStartWidget(0,2,2)", currentWebView);
            return false;
        } else {
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbStartWidget(0,2,0)", currentWebView);

        }
        return true;
    }

    /**
     * 结束启动的widget
     */
    public void finishWidget(String detailWidgetPackageName) {
        // The package name argument is unused; this only closes the current window with -1.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Window.close(-1)", currentWebView);
    }

    /**
     * 安装apk包
     *
     * @param apkPlatformPath
     */
    public void installApp(String apkPlatformPath) {
        String path = null;
        // Box paths are converted by StringUtil.handleBoxPath. Any other path is appended to the
        // external storage directory as text, so /apk/a.apk becomes that directory followed by
        // /apk/a.apk.
        if (StringUtil.isBoxRoot(apkPlatformPath)) {
            path = StringUtil.handleBoxPath(apkPlatformPath);
        } else {
            path = Environment.getExternalStorageDirectory() + apkPlatformPath;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 卸载apk
     *
     * @param apkPackageName
     */
    public void uninstallApk(String apkPackageName) {
        try {
            // Asks the system to uninstall the package; any exception from starting the activity
            // is caught and dropped without a callback.
            Uri packageUri = Uri.parse("package:" + apkPackageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * 检查apk是否存在
     *
     * @param packageName
     */
    public void checkApkExist(String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            try {
                // An unknown package throws NameNotFoundException, which is reported as 0. With
                // GET_UNINSTALLED_PACKAGES, packages removed while keeping their data also count
                // as found.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbApkExist('" + packageName + "', 1 )", currentWebView);
            } catch (PackageManager.NameNotFoundException e) {
                WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbApkExist('" + packageName + "', 0 )", currentWebView);
            }
        } else {
            // A null or empty name is reported as absent, with the name echoed back as given.
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbApkExist('" + packageName + "', 0 )", currentWebView);
        }
    }

    private boolean isAppStarted(String processName) {
        // 在正在运行的进程中查找同名进程
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A SecurityException while listing processes is caught below and counted as not
            // running.
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) {
                if (runningAppProcessInfo.processName.equals(processName)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void checkAppStarted(String processName) {
        if (isAppStarted(processName)) {
            // Reports 1 when a process with exactly this name is running, 0 otherwise.
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbcheckAppStarted('" + processName + "',1)", currentWebView);
        } else {
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbcheckAppStarted('" + processName + "',0)", currentWebView);
        }
    }

    public void checkUpdate() {
    }

    private static boolean isSingleDirName(String name) {
        // Rejects null, empty, . and .., and any name containing a separator, because File.getName
        // keeps only the last segment: for a/b it returns b, which differs from a/b.
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

}
