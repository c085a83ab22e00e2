package com.dalretra.mdm.callback;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.SDCardUtil;

/**
 * Camera capture (request code 1): the photo the camera writes, which MDMResultHandler hands to
 * CameraAsyncTask to rotate and report in uexCamera.cbOpen.
 */
public class CameraCallback {
	public static final String CAMERA_CAPTURE_SAVE_PATH = SDCardUtil.getSDCardDir() + Constants.TEMP_FILE_DIR
			+ "camera.jpg";
}
