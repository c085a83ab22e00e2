/*
 * Resolves resource ids by type and name at runtime through Resources.getIdentifier, instead of
 * referencing generated R fields. Almost every lookup goes through the static mContext, so
 * initMContext must run before them. getStyleId is the exception: it takes its context as a
 * parameter. Each typed getter passes its type name to getResIndentifier. getIdentifier returns 0
 * when no such resource exists.
 */
package com.dalretra.mdm.util;

import android.content.Context;

public final class ResourcesUtil {

	public static Context mContext = null;
	
	public static void initMContext(Context context) {
		mContext = context;
	}

	public static int getStringResIndentifier(String resIdName) {

		return getResIndentifier("string", resIdName);
	}

	public static int getDrawResIndentifier(String resIdName) {

		return getResIndentifier("drawable", resIdName);
	}

	public static int getIDResIndentifier(String resIdName) {
		return getResIndentifier("id", resIdName);
	}

	public static int getLayoutResIndentifier(String resIdName) {

		return getResIndentifier("layout", resIdName);
	}

	public static int getColorResIndentifier(String resIdName) {

		return getResIndentifier("color", resIdName);
	}

	public static int getAnimResIndentifier(String resIdName) {

		return getResIndentifier("anim", resIdName);
	}

	public static int getStyleableResIndentifier(String resIdName) {

		return getResStyleIndentifier("styleable", resIdName);
	}

	/**
	 * The type argument is not used. The name is always looked up as a "style" resource through
	 * getStyleId, so getStyleableResIndentifier returns a style id.
	 */
	public static int getResStyleIndentifier(String type, String resIdName) {
		return getStyleId(mContext, resIdName);

	}

	public static int getStyleId(Context context, String resIdName) {
		return context.getResources().getIdentifier(resIdName, "style",
				context.getPackageName());
	}

	/**
	 * Styleables are no runtime resources: reads the int array of that name from the package's
	 * generated R.styleable class; null when there is none.
	 */
	public static int[] getStyleableValue(String resIdName) {
		try {
			// The class name is built from the runtime package name. Any failure, such as a
			// missing class or field, or a field that is not an int array, gives null.
			return (int[]) Class.forName(mContext.getPackageName() + ".R$styleable")
					.getField(resIdName).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads an integer-array resource by its id, not by name.
	 */
	public static int[] getResIntValues(int resourceId) {
		return mContext.getResources().getIntArray(resourceId);
	}

	public static int getRawResIndentifier(String resIdName) {

		return getResIndentifier("raw", resIdName);
	}

	public static int getXmlResIndentifier(String resIdName) {

		return getResIndentifier("xml", resIdName);
	}

	public static int getDimenIndentifier(String resIdName) {

		return getResIndentifier("dimen", resIdName);
	}

	public static int getMenuResIndentifier(String resIdName) {

		return getResIndentifier("menu", resIdName);
	}

	/**
	 * Type and package are passed as null, so the lookup relies on the fully qualified name in the
	 * first argument. For example, type "string" and name "network_error" give
	 * "<package>:string/network_error".
	 */
	public static int getResIndentifier(String type, String resIdName) {
		return mContext.getResources().getIdentifier(
				mContext.getPackageName() + ":" + type + "/" + resIdName, null,
				null);
	}
}
