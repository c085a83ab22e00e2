/*
 * A LinearLayout used as a loading box: it sets a background drawable looked up by name and draws
 * a rounded-rectangle stroke just inside its edges. Both constructors call init, which builds one
 * static Paint on first use that every later instance shares.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalretra.mdm.util.ResourcesUtil;

public class LoadingBar extends LinearLayout
{
	public static final int BACKGROUND_COLOR = 0x01FFFFFF;
	public static final int BOX_COLOR = 0xAA000000;
	public static final int BORDER_COLOR = 0x01FFFFFF;
	public static final int BORDER_WIDTH = 0;
	private static Paint paint;

	public LoadingBar(Context context)
	{
		super(context);
		init();
	}

	public LoadingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(ResourcesUtil.getDrawResIndentifier("bg_loading"));
		if(paint == null ){
			paint = new Paint() ;
			paint.setColor(BORDER_COLOR);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(BORDER_WIDTH);
			paint.setAntiAlias(true);
		}
	}
	
	@Override
	public void onDraw(Canvas c)
	{
		// BORDER_WIDTH is 0, so BORDER_WIDTH/2 is 0 and the rect is inset 1 pixel per side; a
		// 100x40 view draws from (1,1) to (99,39).
		RectF rect = new RectF(BORDER_WIDTH/2 + 1, BORDER_WIDTH/2 + 1, getWidth()- BORDER_WIDTH/2 - 1, getHeight() - BORDER_WIDTH/2 - 1);
		c.drawRoundRect(rect, 5.0F, 5.0F, paint);
	}
}
