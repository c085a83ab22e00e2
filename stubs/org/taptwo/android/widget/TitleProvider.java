/*
 * Stand-in for the ViewFlow library's TitleProvider: gives the title of a page.
 */
package org.taptwo.android.widget;

public interface TitleProvider {

	String getTitle(int position);
}
