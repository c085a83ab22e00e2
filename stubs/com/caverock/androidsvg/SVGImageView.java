/*
 * Stand-in for the project's customised androidsvg SVGImageView (renderer stand-in): an ImageView
 * that renders an SVG (the stand-in SVG's plain drawing), saves the map bitmap the adapter reads
 * from the SD cache, and draws mark and focus rectangles over the image.
 */
package com.caverock.androidsvg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.Md5Util;
import com.dalretra.mdm.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SVGImageView extends ImageView {

	/** Pixels per user unit of the bitmap saved for a named map. */
	static final float FILE_SCALE = 1.9f;

	private String fileName;
	private volatile boolean finished, blank;
	private final ArrayList<ColorRect> marks = new ArrayList<ColorRect>();
	private final ArrayList<RectF> clickRects = new ArrayList<RectF>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SVGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFileName(String name) {
		fileName = name;
	}

	/**
	 * Runs off the main thread. With a file name the map goes to the cache file
	 * md5(name + "1.9") at 1.9 px per user unit; without one it becomes this view's drawable.
	 */
	public boolean setSVG(SVG svg) {
		String name = fileName;
		try {
			final Bitmap bitmap = svg.render(name != null ? FILE_SCALE : 1f);
			if (name != null) {
				File dir = new File(SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY);
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, Md5Util.md5(name + FILE_SCALE)));
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				bitmap.recycle();
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						setImageDrawable(new BitmapDrawable(getResources(), bitmap));
					}
				});
			}
		} catch (IllegalArgumentException e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		finished = true;
		return true;
	}

	public boolean isFinishRender() {
		return finished;
	}

	public void blankRender(boolean blank) {
		this.blank = blank;
		finished = !blank;
		postInvalidate();
	}

	public void clearClickRect() {
		clickRects.clear();
	}

	public void addClickRect(RectF rect) {
		clickRects.add(rect);
	}

	public void removeAllMarks() {
		marks.clear();
	}

	public void addMarkRect(ColorRect mark) {
		marks.add(mark);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (blank) {
			return;
		}
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		for (ColorRect mark : marks) {
			paint.setColor(mark.color);
			paint.setAlpha(128);
			RectF r = mark.rect;
			canvas.drawRect(r.left, r.top, r.right, r.bottom, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLUE);
		for (RectF rect : clickRects) {
			if (!rect.isEmpty()) {
				canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
			}
		}
	}
}
