/*
 * Keeps bitmaps as PNG files on external storage, one file per URL under BASE_FILE_DIRECTORY,
 * named by the Md5Util.md5 value of that URL. Before each write, put prunes the folder. If the
 * folder holds more than MAX_CACHE_SIZE times SDCardUtil.MB bytes, or free space falls below the
 * SDCardUtil threshold, put deletes the oldest files by last-modified time. It then stamps the new
 * file with the current time. get rebuilds the same name and decodes either the whole image or
 * only its bounds. The decode options are static, so every instance shares what the first
 * constructor sets.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageSDcardCache implements ICache{
	private final String TAG = "ImageSDcardCache";
	public final static String BASE_FILE_DIRECTORY = Constants.C_ID+"/img/";
	/** default max cache size to SD card */
	public static int MAX_CACHE_SIZE = 30;//30 MB
	/** The image decode options to instruct how to process an image for loading into the cache. */
	private static BitmapFactory.Options sDefaultOptions ;
	/**
	 * Only the first construction fills the shared options, and later contexts do not change them.
	 * inDensity and inTargetDensity are both taken from the screen densityDpi, so decoding keeps
	 * the native size.
	 */
	public ImageSDcardCache(Context mContext) {
		if(sDefaultOptions == null){
			sDefaultOptions = new BitmapFactory.Options();
			sDefaultOptions.inDither = true;
	        /* do not scale decoded bitmaps */
	        sDefaultOptions.inScaled = false;
			sDefaultOptions.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;
			sDefaultOptions.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		}
	}
	
	/**
	 * Returns null in three cases: the file is absent, onlyBounds is set (the decode then only
	 * fills the shared options' out fields), or decoding runs out of memory or stack. The full
	 * decode uses default options.
	 */
	@Override
	public Bitmap get(String url,boolean onlyBounds) {
		Bitmap bitmap = null;
		String fileName = convertUrlToFileNameMD5(url);
		String filePath = SDCardUtil.getSDCardDir()+"/" + BASE_FILE_DIRECTORY +fileName;
		File file = new File(filePath);
		boolean exists = file.exists();
		try {
			if(exists){
				if(onlyBounds){
					sDefaultOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, sDefaultOptions);
				}else{
					bitmap= BitmapFactory.decodeFile(filePath);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(StackOverflowError stackOverflowError){
		}
		return bitmap;
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		if (bitmap == null) {
			Log.w(TAG, " trying to savenull bitmap");
			return;
		} 
		if (!SDCardUtil.isAvailable()) {
			Log.w(TAG, "Low free space onsd, do not cache");
			return;
		}
		String fileName = convertUrlToFileNameMD5(url);
		String dirPath = SDCardUtil.getSDCardDir()+ "/" + BASE_FILE_DIRECTORY;
		isFolderExists(dirPath);
		// Pruning runs before the new file is written, so the file being added never counts toward
		// this round's size check.
		removeCache(dirPath);
		File file = new File(dirPath + "/" + fileName);
		try {
			if (file.createNewFile() == false) {
				Log.i(TAG, fileName + "File already exists");
			}
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			// Stamping the current time marks this file as the newest, so removeCache deletes it
			// last.
			updateFileTime(dirPath, fileName);
			Log.i(TAG, "Image saved tosd");
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException");
		} catch (IOException e) {
			Log.w(TAG, "IOException");
		}
	}
	/** Test if the target directory exists */
	boolean isFolderExists(String directoryName) {
		File dir = new File(directoryName);
		if (dir.exists()) {
			return true;
		} else {
			boolean isSuccess = dir.mkdirs();
			if (isSuccess) {
				return true;
			}
		}
		return false;
	}

	private String convertUrlToFileNameMD5(String url) {
		return Md5Util.md5(url);
	}

	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/** Remove redundant picture cache according to Least Recently Used algorithm. */
	private void removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		int totalSize = 0;
		for (int i = 0; i < files.length; i++) {
			totalSize = (int) (totalSize + files[i].length());
		}
		/* Cache too large or too little free space: delete the oldest files. */
		if (totalSize > MAX_CACHE_SIZE * SDCardUtil.MB
				|| SDCardUtil.FREE_SD_SPACE_NEEDED_TO_CACHE > SDCardUtil.freeSpaceOnSd()) {
			// Removes about 40% of the files plus one, oldest first. For example, 10 files give
			// (int)(4.0 + 1) = 5 deletions and 1 file gives (int)1.4 = 1.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			Log.i(TAG, "Clear some expiredcache files ");
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Compare the last modify date of files. 
	 * */
	class FileLastModifSort implements Comparator<File> {
		/**
		 * Orders files by ascending last-modified time, so after sorting, index 0 is the oldest.
		 */
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
