/*
 * Stand-in for xUtils' BitmapLoadFrom (type only).
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
}
