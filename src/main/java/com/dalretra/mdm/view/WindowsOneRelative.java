/*
 * A transparent, full-size RelativeLayout that holds one EMulBrowserRelatvie. The constructor only
 * stores the context and the outer container and turns off its own drawing and caches.
 * initBrowserView must then be called to size this view to match its parent and to create,
 * initialize and attach the child.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Mul Window，第一层根本容器,它是每个一级窗口的根容器，它包含一个二级窗口EMulBrowserRelatvie.
 * 本文件实现了对第一层窗口的容器管理
 */

public class WindowsOneRelative extends RelativeLayout {
	/** 上下文句柄 */
	public Context mContext;

	/** 它是所有子view的容器 */
	public RelativeLayout mMainRelative;

	/** 一层窗口中的二层窗口容器 */
	public EMulBrowserRelatvie mMulBrowser;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param mainRelative
	 */
	public WindowsOneRelative(Context context, RelativeLayout mainRelative) {
		super(context);
		mContext = context;
		setBackgroundColor(0);
		setWillNotDraw(true);
		setAnimationCacheEnabled(false);
		setAlwaysDrawnWithCacheEnabled(false);
		mMainRelative = mainRelative;
	}

	/**
	 * 加载一层窗口容器
	 */
	public void initBrowserView() {
		// 设置布局的参数
		RelativeLayout.LayoutParams mBrowserViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(mBrowserViewParams);
		this.setVisibility(VISIBLE);
		// The child takes the outer container's context and this view as its parent, so
		// mMainRelative must be non-null here.
		mMulBrowser = new EMulBrowserRelatvie(mMainRelative.getContext(), this);
		mMulBrowser.initMainBrowserView();
		addView(mMulBrowser);
	}

}
