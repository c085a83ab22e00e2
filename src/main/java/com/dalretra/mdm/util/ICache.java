/*
 * Contract for a bitmap cache keyed by URL; get also takes an onlyBounds flag.
 */
package com.dalretra.mdm.util;

import android.graphics.Bitmap;

/**
 * 图片缓存
 */
public interface ICache {

	Bitmap get(String url, boolean onlyBounds);

	void put(String url, Bitmap bitmap);
}
