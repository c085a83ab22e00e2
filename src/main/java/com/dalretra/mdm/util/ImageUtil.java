package com.dalretra.mdm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Image process util
 *
 */
public final class ImageUtil {

	private static final String TAG = "ImageUtil";
	/**
	 * Shared static map; the setter replaces the whole map object rather than its contents.
	 */
	public static Map<Integer, Bitmap> galleryBitmap = new HashMap<Integer, Bitmap>();
	
	/**
	 * @return the galleryBitmap
	 */
	public static Map<Integer, Bitmap> getGalleryBitmap() {
		return galleryBitmap;
	}

	/**
	 * @param galleryBitmap the galleryBitmap to set
	 */
	public static void setGalleryBitmap(Map<Integer, Bitmap> galleryBitmap) {
		ImageUtil.galleryBitmap = galleryBitmap;
	}

	/**
	 * convert Bitmap to Array of Bitmap
	 * 
	 * @param dataMap map contains all Bitmaps
	 * @return array of Bitmap
	 */
	public static Bitmap[] convertBitmap2Array(Map<Integer, Bitmap> dataMap){
		// Array order follows the map's value iteration order, which for a HashMap is not
		// insertion order.
		Bitmap[] res = new Bitmap[dataMap.size()];
		int i = 0;
		for(Iterator<Bitmap> it = dataMap.values().iterator(); it.hasNext(); ){
			res[i] = it.next();
			i++;
		}
		return res;
	}
	
	/**
	 * get bitmap through bitmap file path
	 * 
	 * @param bitmapFilePath The path of the bitmap 
	 * @return The Bitmap
	 */
	public static Bitmap getBitmap(String bitmapFilePath) 
	{
		Bitmap bitmap = null;
		File bitmapFile = new File(bitmapFilePath);
		FileInputStream fis = null;
		// A missing file is only logged; the method then returns null instead of throwing.
		try {
			fis = new FileInputStream(bitmapFile);
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, "download image occurs errors:" + e);
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// Purgeable and input-shareable let the system drop pixel memory and decode again from the
		// input when needed.
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 32 KB scratch buffer used by the decoder.
		options.inTempStorage = new byte[32 * 1024];	
		
		try {
			if(fis != null)
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try{
					fis.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * The transformation of Bitmap into ByteArray
	 * 
	 * @param source bitmap to be transformed into ByteArray
	 * @param needsRecycle whether to recycle the source bitmap
	 * @return ByteArray	the transformed array
	 */
	public static byte[] bmpToByteArray(final Bitmap source, boolean needsRecycle) 
	{
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, since encoding needs the pixels; the returned bytes come
        // from the stream and stay valid.
        if (needsRecycle) {
        	source.recycle();
        }

        byte[] result = output.toByteArray();        
        try 
        {
	        output.close();
        } 
        catch (Exception e) {
	        e.printStackTrace();
        }
        
        return result;
	}
	
	/**
	 * compress a image and save in the disk
	 * 
	 * @param bitmap The bitmap to be compressed
	 * @param bitmapPath the path of output bitmap
	 */
	public static void compressImage(Bitmap bitmap, String bitmapPath) {
		File bitmapFile = new File(bitmapPath);
		try {
			FileOutputStream fos = new FileOutputStream(bitmapFile);

			// Overwrites bitmapPath as JPEG at quality 25; the bitmap is recycled only when
			// compress succeeds, so callers must not use it afterwards.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_LEVEL, fos)) {
				fos.flush();
				fos.close();
                bitmap.recycle();
                Runtime.getRuntime().gc();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * compute and get a Bitmap rotated by 90 degrees
	 * @param imagePath The bitmap image path
	 * @return The bitmap image rotated, or null when the file is missing or cannot be decoded
	 */
	public static Bitmap getRotatedBitmap(final String imagePath) {
		Bitmap source = ImageUtil.getBitmap(imagePath);
		if (source == null) {
			return null;
		}
		
		Matrix matrix = new Matrix();
		// Positive angles rotate clockwise, so the result has width and height swapped.
		matrix.postRotate(90);
		
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * rotate the bitmap and save in the disk
	 * @param imagePath The bitmap image path
	 */
	public static void rotateMatrixBitmap(final String imagePath) {
		Bitmap target = ImageUtil.getRotatedBitmap(imagePath);
		// The original file is replaced by the rotated image as JPEG quality 25, whatever its
		// former format; a missing or undecodable file is left as it is.
		if (target != null) {
			ImageUtil.compressImage(target, imagePath);
		}
	}

}
