/*
 * Stand-in for xUtils' BitmapDisplayConfig (type only).
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
