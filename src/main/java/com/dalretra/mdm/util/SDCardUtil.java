/*
 * Builds file paths on external storage and checks the state of that storage. Widget files sit
 * under getSDCardDir() + "/MDM/widgets/<appId>", with index.html and config.xml in its www folder.
 * Free space is measured in whole megabytes and compared with the FREE_SD_SPACE_NEEDED_TO_CACHE
 * threshold of 20.
 */
package com.dalretra.mdm.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class SDCardUtil {

	public static int MB=1024*1024;

	public static int FREE_SD_SPACE_NEEDED_TO_CACHE = 20;
	
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 判断手机SD卡是否可用
	 * 
	 * @return SD卡是否可用
	 */
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(
				android.os.Environment.getExternalStorageState());
	}
	/**
	 * 取得某个应用的Root目录
	 * @param appId
	 */
	public static String getWidgetRootDir(String appId) {
		return getSDCardDir() + "/MDM/widgets/" + appId;
	}

	/**
	 * 取得某个应用的启动页面
	 * @param appId
	 */
	public static String getWidgetIndexPath(String appId) {
		return getWidgetRootDir(appId) + "/www/index.html";
	}
	
	/**
	 * 取得某个应用的配置文件路径
	 * @param appId
	 */
	public static String getWidgetConfigPath(String appId) {
		return getWidgetRootDir(appId) + "/www/config.xml";
	}
	
	/**
	 * 取得文件后缀
	 * @param fileName
	 */
	public static String getSuffix(String fileName){
		// Returns the text after the last dot, for example "a.tar.gz" gives "gz". With no dot,
		// lastIndexOf gives -1, so the whole name is returned.
		return fileName.substring(fileName.lastIndexOf(".")+1);
	}


	/**
	 * 获取SD卡上可用空间（MB）
	 */
	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The sizes are multiplied as doubles so the byte count cannot overflow int. For example,
		// 10000 blocks of 4096 bytes is 40960000 bytes, divided by 1048576 gives 39.06, truncated
		// to 39.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 判断SD卡上的空间是否足够
	 * @return 是否够用
	 */
	public static boolean isEnoughSpace(){
		// The comparison is strict: exactly 20 MB free gives false.
		return SDCardUtil.freeSpaceOnSd() > FREE_SD_SPACE_NEEDED_TO_CACHE;
	}
	
	/**
	 * 清楚sdcard卡上数据
	 */
	public void deleteSDcardData(){
		// This is an instance method, unlike the rest of the class. It deletes only the direct
		// entries of the cache directory. Any exception is swallowed.
		String directoryPath = SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY;  
		File directory = new File(directoryPath); 
		try {  
			if (directory.isDirectory()) {  
				File[] files = directory.listFiles(); 
				for (int i = 0; i < files.length; i++) {  
					files[i].delete();
				}  
			}  
		} catch (Exception e) {  
		}  
	}

}
