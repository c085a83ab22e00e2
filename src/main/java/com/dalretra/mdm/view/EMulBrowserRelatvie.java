/*
 * A RelativeLayout that creates one full-size WebView child when initMainBrowserView is called.
 * The constructor only stores the context, so mMainBrowserView stays null until that call. Later
 * calls reuse the existing WebView and apply the drawing flags again.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class EMulBrowserRelatvie extends RelativeLayout {
	
	
	Context mActiveContext;
	public WebView mMainBrowserView;

	public EMulBrowserRelatvie(Context context, WindowsOneRelative parent) {
		super(context);
		mActiveContext = context;
		
	}
	public void initMainBrowserView()
	{	
			if (null == mMainBrowserView) {
				mMainBrowserView = new WebView(mActiveContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);//=-1
				mMainBrowserView.setLayoutParams(lp);
				mMainBrowserView.setVisibility(View.VISIBLE);
				addView(mMainBrowserView);
			}
		 // setWillNotDraw(true) lets the layout skip its own onDraw, since only the child WebView
		 // paints.
		 setWillNotDraw(true);
		 setAnimationCacheEnabled (false);
		 setAlwaysDrawnWithCacheEnabled (false);
			
		
	}
}
