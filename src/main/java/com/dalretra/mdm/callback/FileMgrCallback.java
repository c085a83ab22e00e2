/*
 * Exposes file operations to a WebView page, using an integer opCode from JavaScript as a handle
 * to a File held in a static map. openFile or createFile resolves a relative path through
 * FileUtils.generalFilePath and registers the File. readFile and writeFile look up that handle,
 * and closeFile forgets it. Results go back by running FileMgr.<method>(opCode, dataType, data),
 * where dataType 2 carries a status (mostly 0 success, 1 failure) and dataType 0 carries text.
 * Path-only operations report under opCode 0. No stream stays open between calls, because each
 * read or write opens and closes its own.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * FileMgr Bridge
 * 
 * 
 */

public class FileMgrCallback extends BaseCallback {
	private static final String TAG = FileMgrCallback.class.getSimpleName();

	/**
	 * Holds File objects, not open streams, and is static so all instances share the same handles.
	 */
	private static Map<Integer, File> fileMap = new HashMap<Integer, File>();

	public FileMgrCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
	}

	public void readFile(int opCode, int byteLen) {
		// Valid lengths are -1, meaning the whole file, or any value of 0 or more; other negatives
		// are logged and get no JS callback.
		if (byteLen < 0 && byteLen != -1) {
			LogUtil.d(TAG, "传入的文件长度参数小于-1");
			return;
		}
		File file = fileMap.get(opCode);
		if (file == null) {
			// An unknown handle is answered with cbReadFile(opCode,2,1).
			WebViewUtil.executeJS(getFileScript(opCode, "cbReadFile", 2, 1), currentWebView); // status：1 文件未打开
			return;
		}
		byte[] readByte = new byte[byteLen == -1 ? 1024 : byteLen];
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		int readLen = 0;
		try {
			if (file != null) {
				fis = new FileInputStream(file);
				if (byteLen == -1) {
					// For -1 the 1024-byte buffer is replaced by one sized to available(), e.g.
					// 300 bytes for a 300-byte file.
					readByte = new byte[fis.available()];
				}
				bis = new BufferedInputStream(fis);
				// A single read from a fresh stream, so each call reads from the file start and
				// returns at most the buffer length, or -1 for an empty file.
				readLen = bis.read(readByte);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only readLen > 0 yields text, decoded as UTF-8 and passed through
		// StringUtil.checkJsonStr; otherwise, including byteLen 0, the page gets an empty string
		// with dataType 0.
		WebViewUtil.executeJS(getFileScript(opCode, "cbReadFile", 0,
				readLen > 0 ? StringUtil.checkJsonStr(EncodingUtils.getString(readByte, 0,
						readLen, "UTF-8")) : ""), currentWebView);
	}

	/**
	 * 关闭文件
	 */
	public void closeFile(int opCode) {
		try{
			// HashMap.remove on an unknown opCode simply returns null and leaves the map
			// unchanged.
			fileMap.remove(opCode);
		}catch (Exception e) {
			LogUtil.e(TAG, "Key:"+opCode+"对应的File不存在");
		}
	}

	/**
	 * 写文件
	 */
	public void writeFile(int opCode, int isAppend, String content) {
		FileOutputStream fos = null;
		try {
			File file = fileMap.get(opCode);
			// A missing handle is only logged; the page gets no callback from writeFile.
			if (file == null) {
				LogUtil.d(TAG, "写文件出错，目标文件不存在！");
				return;
			}
			// 第二个参数，是否接着原来的内容进行写操作
			if (isAppend == 1) {
				fos = new FileOutputStream(file, true);
			} else {
				fos = new FileOutputStream(file);
			}
			// getBytes() uses the platform default charset.
			fos.write(content.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "写文件失败！");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.d(TAG, "写文件失败！");
				}
			}
		}
	}

	/**
	 * 打开文件 opCode文件操作句柄 inPath文件相对路径 isCreateTemp是否创建临时文件
	 */
	public void openFile(int opCode, String inPath, int isCreateTemp) {
		// An empty or null path does nothing and sends no callback.
		if (!TextUtils.isEmpty(inPath)) {
			String filePath = FileUtils.generalFilePath(inPath);
			File file = new File(filePath);
			if (!file.exists()) {
				WebViewUtil.executeJS(getFileScript(opCode, "cbOpenFile", 2, 1), currentWebView); // status：1
																					// 文件不存在
				LogUtil.d(TAG, "打开文件出错，文件不存在！");
				return;
			}
			// Any existing path, file or directory, is reported as 0 and registered, replacing
			// whatever this opCode held before.
			WebViewUtil.executeJS(getFileScript(opCode, "cbOpenFile", 2, 0), currentWebView); // status：0
																				// 成功
			fileMap.put(opCode, file);
		}

	}

	/**
	 * The data goes between single quotes as given, so text must already suit a JS string literal.
	 */
	private String getFileScript(int opCode, String method, int dataType,
			String data) {
		return Constants.JS_OBJECT_PREFIX + "FileMgr." + method + "(" + opCode
				+ "," + dataType + ",'" + data + "')";
	}

	/**
	 * Example: opCode 3, cbOpenFile, 2, 0 gives the prefix followed by FileMgr.cbOpenFile(3,2,0).
	 */
	private String getFileScript(int opCode, String method, int dataType,
			int status) {
		return Constants.JS_OBJECT_PREFIX + "FileMgr." + method + "(" + opCode
				+ "," + dataType + "," + status + ")";
	}

	/**
	 * 创建文件 opCode文件操作句柄 inPath文件相对路径
	 */
	public void createFile(int opCode, String inPath) {
		if (TextUtils.isEmpty(inPath)) {
			LogUtil.d(TAG, "文件路径为空！");
			WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile", 2, 1), currentWebView); // status:1创建失败
			return;
		} else {
			String filePath = FileUtils.generalFilePath(inPath);
			File file = new File(filePath);
			// An existing target fails with status 1 and registers no handle.
			if (file.exists()) {
				WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile", 2,
						1), currentWebView); // status:1创建失败
				LogUtil.d(TAG, "创建单个文件" + filePath + "失败，目标文件已存在！");
				return;
			}
			// A path ending in a separator returns without any JS callback.
			if (filePath.endsWith(File.separator)) {
				LogUtil.d(TAG, "创建单个文件" + filePath + "失败，目标不能是目录！");
				return;
			}
			// 判断目标文件所在的目录是否存在
			if (!file.getParentFile().exists()) {
				// mkdirs creates every missing parent; if that fails the page gets status 1.
				LogUtil.d(TAG, "目标文件所在路径不存在，准备创建。。。");
				// 如果目标文件所在的文件夹不存在，则创建父文件夹
				if (!file.getParentFile().mkdirs()) {
					WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile",
							2, 1), currentWebView);
					LogUtil.d(TAG, "创建目录文件所在的目录失败！");
					return;
				}
			}
			try {
				// createNewFile returns false if the file appeared meanwhile; the handle is
				// registered only on true.
				if (file.createNewFile()) {
					fileMap.put(opCode, file);
					WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile",
							2, 0), currentWebView); // status:0创建成功
					LogUtil.d(TAG, "创建单个文件" + filePath + "成功！");
				} else {
					WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile",
							2, 1), currentWebView); // status:1创建失败
					LogUtil.d(TAG, "创建单个文件" + filePath + "失败！");
				}
			} catch (IOException e) {
				e.printStackTrace();
				WebViewUtil.executeJS(getFileScript(opCode, "cbCreateFile", 2,
						1), currentWebView); // status:1创建失败
				LogUtil.d(TAG, "创建单个文件" + filePath + "失败！");
			}
		}
	}

	/**
	 * 创建文件夹 opCode文件操作句柄 inPath文件夹路径
	 */
	public void createDir(int opCode, String inPath) {
		// An empty path returns with no callback.
		if (TextUtils.isEmpty(inPath)) {
			LogUtil.d(TAG, "文件夹路径为空！");
			return;
		} else {
			String dirPath = FileUtils.generalFilePath(inPath);
			File dir = new File(dirPath);
			// Any existing entry at this path fails, even a plain file.
			if (dir.exists()) {
				WebViewUtil.executeJS(getFileScript(opCode, "cbCreateDir", 2,
						1), currentWebView); // status:1创建失败
				LogUtil.d(TAG, "创建目录" + dirPath + "失败，目标目录已存在！");
				return;
			}
			// The added separator affects only the log text below, because dir was already built
			// from the earlier path.
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			// mkdirs also creates any missing parent directories.
			if (dir.mkdirs()) {
				WebViewUtil.executeJS(getFileScript(opCode, "cbCreateDir", 2,
						0), currentWebView); // status:0创建成功
				LogUtil.d(TAG, "创建目录" + dirPath + "成功！");
			} else {
				WebViewUtil.executeJS(getFileScript(opCode, "cbCreateDir", 2,
						1), currentWebView); // status:1创建失败
				LogUtil.d(TAG, "创建目录" + dirPath + "失败！");
			}
		}
	}

	/**
	 * 获得文件的绝对路径 inPath文件的相对路径
	 */
	public void getFileRealPath(String inPath) {
		// With no emptiness check, a missing path is only logged and no callback is sent.
		String filePath = FileUtils.generalFilePath(inPath);
		File file = new File(filePath);
		if (!file.exists()) {
			LogUtil.d(TAG, "文件不存在，获取文件绝对路径出错！");
			return;
		}
		// Reports under opCode 0 with dataType 0, and the resolved path as the text.
		WebViewUtil.executeJS(getFileScript(0, "cbGetFileRealPath", 0,
				filePath), currentWebView);
	}

	/**
	 * 删除文件 inPath文件的路径（相对）
	 */
	public void deleteFileByPath(String inPath) {
		String filePath = FileUtils.generalFilePath(inPath);
		// The emptiness check applies to the resolved path, not to inPath.
		if (TextUtils.isEmpty(filePath)) {
			LogUtil.d(TAG, "删除文件出错，文件路径为空!");
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView); // status：1
																					// 失败
			return;
		}
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				LogUtil.d(TAG, "删除文件失败，文件不存在！");
				WebViewUtil.executeJS(getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView); // status：1
																				// 失败
				return;
			}
			// File.delete removes only files or empty directories; anything else reports status 1.
			if (!file.delete()) {
				WebViewUtil.executeJS(getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView); // status：1
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView); // status：1
																			// 失败
			return;
		}
		// Reached only after delete returned true.
		WebViewUtil.executeJS(getFileScript(0, "cbDeleteFileByPath", 2, 0), currentWebView); // status：0
																				// 成功
	}

	/**
	 * 删除文件夹 inPath文件夹路径（相对）
	 */
	public void deleteDir(String inPath) {
		String dirPath = FileUtils.generalFilePath(inPath);
		if (TextUtils.isEmpty(dirPath)) {
			LogUtil.d(TAG, "删除文件出错，文件夹路径为空!");
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteDirByPath", 2, 1), currentWebView); // status：1
																					// 失败
			return;
		}
		boolean actionResult = false;
		try {
			// The status sent depends on the result of FileUtils.deleteDirectory; its callbacks
			// are named cbDeleteDirByPath.
			actionResult = FileUtils.deleteDirectory(dirPath);
		} catch (Exception e) {
			e.printStackTrace();
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteDirByPath", 2, 1), currentWebView); // status：1
																					// 失败
		}
		if (actionResult) {
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteDirByPath", 2, 0), currentWebView); // status：0
																					// 成功
		} else {
			WebViewUtil.executeJS(getFileScript(0, "cbDeleteDirByPath", 2, 1), currentWebView); // status：1
																					// 失败
		}
	}

	/**
	 * 文件是否存在 opCode文件操作句柄 inPath文件相对路径
	 */
	public void isFileExistByPath(int opCode, String inPath) {
		String filePath = FileUtils.generalFilePath(inPath);
		// Here the status is the existence flag, 1 for present and 0 for absent, e.g. an existing
		// file gives cbIsFileExistByPath(opCode,2,1).
		int isExist = new File(filePath).exists() ? 1 : 0;
		WebViewUtil.executeJS(getFileScript(opCode, "cbIsFileExistByPath", 2,
				isExist == 0 ? 0 : 1), currentWebView);
	}

	/**
	 * 文件是否存在 inPath文件相对路径
	 */
	public void isFileExistByPath(String inPath) {
		// Reports under handle 0.
		this.isFileExistByPath(0, inPath);
	}

}
