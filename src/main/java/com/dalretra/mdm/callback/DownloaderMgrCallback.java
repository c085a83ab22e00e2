/*
 * Bridges a WebView page to background file downloads, keyed by an integer opCode sent from
 * JavaScript. createDownloader checks storage and network, registers a new FileDownloadTask under
 * the opCode and reports a status to the page through a JS callback. download then starts that
 * task at most once per URL and records it under the URL. closeDownloader drops the opCode entry,
 * while clearTask drops the URL entry and clears the task. Both maps are static, so every instance
 * shares them, and createDownloader must run before download for the same opCode.
 */
package com.dalretra.mdm.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalretra.mdm.download.FileDownloadTask;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DialogUtil;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载管理器Callback类
 *
 */
@SuppressLint("UseSparseArrays")
public class DownloaderMgrCallback extends BaseCallback {
	//用于存放不同opcode对应的FileDownloadTask
	private static Map<Integer, FileDownloadTask> taskMap=new HashMap<Integer, FileDownloadTask>();
	//用于存放不同url对应的FileDownloadTask
	private static Map<String, FileDownloadTask> urlTaskMap=new HashMap<String, FileDownloadTask>();
	
	public DownloaderMgrCallback(Context context, WebView webView) {
		super(context, webView);
	}

	@Override
	public void getInfo(String param) {
		
	}
	/**创建下载器*/
	public void createDownloader(int opCode) {
		//根据外部存储卡是否挂载以判断程序是否可以下载文件
		int status=1;
		// Only the MEDIA_UNMOUNTED state gives status 1; any other storage state leaves status 0.
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED)) {
            Toast.makeText(context, "SD卡不存在！无法完成下载操作!", Toast.LENGTH_LONG).show();   
            status=1;
        }else{
        	status=0;
        }
		// This check runs after the storage check, so no network sets status 2 even when storage
		// was also unmounted.
		if(!NetUtils.isNetworkAvailable(context)){
			DialogUtil.getDialog(ResourcesUtil.getStringResIndentifier("network_error"),ResourcesUtil.getStringResIndentifier("exit_dialog_ok"), context).show();
			status=2;
        }
		Log.d("jackey_log", "opCode:"+opCode+" status:"+status);
		// The task is registered whatever the status, and it replaces any task already stored
		// under this opCode.
		taskMap.put(opCode, new FileDownloadTask());
		// The page receives opCode and status as quoted strings around a fixed 2, e.g. opCode 5
		// with unmounted storage gives cbCreateDownloader('5',2,'1').
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"DownloaderMgr.cbCreateDownloader"
				+"('"+"" + opCode + "'"+","+2+","+"'"+status+"'"+")", currentWebView);
	}
	
	/**开始下载*/
	public void download(int opCode, String url, String fileName, int threadSum) {
		Log.d("jackey_log", "opCode download:"+opCode+" url:"+url);
		FileDownloadTask task=taskMap.get(opCode);
		// A URL that is still recorded is ignored, so it cannot start again until clearTask
		// removes it.
		if(!urlTaskMap.containsKey(url)){
			// An AsyncTask can execute only once, so only a PENDING task is started.
			if(task != null&&task.getStatus()==AsyncTask.Status.PENDING){
				urlTaskMap.put(url, task);
				Log.d("jackey_log", "download is start - "+opCode);
				task.execute(url, fileName,threadSum+"",opCode+"");
			}
		}
	}
	
	/**关闭下载器*/
	public void closeDownloader(int opCode) {
		FileDownloadTask task=taskMap.get(opCode);
		if(task!=null){
			Log.d("jackey_log", "closeDownloader - opCode:"+opCode);
			// Only the opCode entry is removed; the urlTaskMap entry and the running task are left
			// as they are.
			taskMap.remove(opCode);
		}else{
			Log.d("jackey_log", "closeDownloader - opCode:"+opCode+" - 任务不存在");
		}
	}
	
	/**清理文件下载任务 传入参数为开始下载的url参数*/
	public synchronized void clearTask(String inUrl){
		// Removing the URL entry is what lets download accept this URL again later.
		FileDownloadTask task=urlTaskMap.get(inUrl);
		if(task != null){
			Log.d("jackey_log", "clearTask - inUrl:"+inUrl);
			urlTaskMap.remove(inUrl);
			task.clear();
		}else{
			Log.d("jackey_log", "clearTask - inUrl:"+inUrl+"-"+"任务不存在！");
		}
	}
}
