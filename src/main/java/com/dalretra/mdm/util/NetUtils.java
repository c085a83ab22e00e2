/*
 * Works out how the device is connected and returns one of the string constants: not connected,
 * wifi, or a carrier-specific wap or net label. getNetState first asks isNetworkAvailable, then
 * checks Wi-Fi, then reads the preferred APN's proxy and port from the telephony content provider.
 * A non-empty proxy counts as a wap connection: the proxy is stored in the static proxyHost and
 * proxyPort fields and a wap label is returned. Otherwise a net label is returned. In both cases
 * the label is chosen by getSimOperator from the subscriber id prefix.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtils {

    public static final String TAG = "NetUtils";

    public static final String CTWAP = "ctwap";
    public static final String CTNET = "ctnet";

    public static final String CMWAP = "cmwap";
    public static final String CMNET = "cmnet";

    public static final String WAP_3G = "3gwap";
    public static final String NET_3G = "3gnet";

    public static final String WIFI = "wifi";

    public static final String NOT_CONNECTED = "not_connected";

    public static final int CHINA_MOBILE = 1;
    public static final int CHINA_UNION = 2;
    public static final int CHINA_NET = 3;

    /**
     * 当前类型wap上网时，代理地址和端口
     */
    public static String proxyHost;
    /**
     * Both fields are written only by getNetState when the preferred APN has a proxy. Nothing
     * resets them, so after a later non-wap result they still hold the last wap values.
     */
    public static int proxyPort;

    /**
     * 检查网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true at the first entry of any network type whose state is CONNECTED. A null
        // manager or a null array gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();

            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    NetworkInfo networkInfo = networkInfos[i];
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检查网络连接有效性
     *
     */
    public static void checkNetWork(Context context) {
        // The dialog's text and button are resource ids looked up by name through ResourcesUtil,
        // so ResourcesUtil.initMContext must already have been called.
        if (!isNetworkAvailable(context)) {
            DialogUtil.getDialog(ResourcesUtil.getStringResIndentifier("network_error"),
                    ResourcesUtil.getStringResIndentifier("exit_dialog_ok"), context).show();
        }
    }


    public static String getNetState(Context context) {
        String currentApn;

        // The checks run in a fixed order: no connection, then Wi-Fi, then the APN proxy. A
        // connected Wi-Fi therefore wins over any APN setting.
        if (!isNetworkAvailable(context)) {
            currentApn = NOT_CONNECTED;
        } else {

            if (checkIsWifiConnected(context)) {
                LogUtil.i(TAG, "Wifi is connected");
                currentApn = WIFI;
            } else {
                Cursor c = null;
                try {

                    // Only the first row's proxy and port columns are read. No cursor, no row or
                    // an empty proxy all fall through to the net branch below.
                    final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
                    c = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{"proxy", "port"}, null, null, null);
                    if (c != null) {
                        String proxy=null;
                        int port = 0;
                        if (c.moveToFirst()) {
                            proxy = c.getString(0);
                            String portStr = c.getString(1);
                            // A null or empty port string leaves port at 0. A non-numeric one
                            // throws, which the catch below turns into the net branch.
                            if (portStr != null && portStr.length() > 0) {
                                port = Integer.valueOf(portStr);
                            }
                        }

                        if (!TextUtils.isEmpty(proxy)) {
                            // A proxy with no usable port gets port 80. For example, proxy set and
                            // port "" gives port 0, then 80.
                            if (port <= 0) {
                                port = 80;
                            }

                            proxyHost = proxy;
                            proxyPort = port;

                            LogUtil.d(TAG,"wap is connected");

                            // If getSimOperator returns 0, no case matches and an empty string is
                            // returned.
                            currentApn = "";
                            switch (getSimOperator(context)) {
                                case CHINA_MOBILE:
                                    currentApn = CMWAP;
                                    break;

                                case CHINA_UNION:
                                    currentApn = WAP_3G;
                                    break;

                                case CHINA_NET:
                                    currentApn = CTWAP;
                                    break;
                            }

                            // Returning inside the try still runs the finally block, so the cursor
                            // is closed on this path too.
                            return currentApn;
                        }
                      
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(c!=null){
                        c.close();
                    }
                }

                // Reached when there is no APN proxy, when the query returned nothing, or when any
                // exception was caught above.
                LogUtil.d(TAG,"net is connected");
                currentApn = "";
                switch (getSimOperator(context)) {
                    case CHINA_MOBILE:
                        currentApn = CMNET;
                        break;

                    case CHINA_UNION:
                        currentApn = NET_3G;
                        break;

                    case CHINA_NET:
                        currentApn = CTNET;
                        break;
                }

            }
        }


        return currentApn;
    }

    /**
     * Returns CHINA_MOBILE, CHINA_UNION or CHINA_NET from the subscriber id prefix. A null id or
     * any other prefix gives 0.
     */
    private static int getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String subscriberId = tm.getSubscriberId();
        if (subscriberId != null) {
            // IMSI号前面3位460是国家，紧接着后面2位00是中国移动，01是中国联通，03是中国电信
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
                return CHINA_MOBILE;
            } else if (subscriberId.startsWith("46001")) {
                return CHINA_UNION;
            } else if (subscriberId.startsWith("46003")) {
                return CHINA_NET;
            }
        }

        return 0;
    }

    private static boolean checkIsWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the Wi-Fi network's state is consulted. Any state other than CONNECTED, including
        // connecting, gives false.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }
}
