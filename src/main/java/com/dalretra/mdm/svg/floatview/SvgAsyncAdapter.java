/*
 * Serves one page per SvgBean to a page-flipping view and renders only the page at curIdx. When
 * that page is drawn, drawView shows the stored error text, shows a cached bitmap from the SD card
 * if the parsed SVG is already in hashSvg, or starts LoadContentTask. The task parses the SVG off
 * the UI thread and renders it while ProgressRunnable posts progress messages, then calls drawView
 * again on the same view. After a bitmap loads, CustomBitmapLoadCallBack centres on the first mark
 * and draws all marks. SvgTouchListener pans and zooms the image matrix, and on a tap selectArea
 * maps the point back into SVG coordinates, picks a rect and passes its id to callback.doSearch.
 */
package com.dalretra.mdm.svg.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caverock.androidsvg.ColorRect;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.lidroid.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.dalretra.mdm.svg.SvgBean;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.Md5Util;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.TitleProvider;

public class SvgAsyncAdapter extends BaseAdapter implements TitleProvider {

	public String TAG = "SVGADAPTER";
	private LayoutInflater mInflater;
	/**
	 * One page per entry; getCount and getTitle read this list directly.
	 */
	ArrayList<SvgBean> svgBeanList;
	public boolean isRenderNow;
	/**
	 * Maps a mapid to its mark ids in order; moveToCenter uses only the first id of a list.
	 */
	HashMap<String, ArrayList<String>> hashmapMarks;
	/**
	 * Per-mapid flag: false after a fresh parse, true once the rects of that SVG have been scaled
	 * in place, so the scaling runs once per parse.
	 */
	HashMap<String, Boolean> rectsScaled;
	/**
	 * Mark id to rect for a single map; each checkmarks call clears it and refills it, so it holds
	 * only the marks of the last mapid checked.
	 */
	HashMap<String, SVG.Rect> markArea;
	IsvgCallback callback;
	/**
	 * Multiplied by the pinch ratio on each zoom move event and reset to 1 by setCurIdx.
	 */
	float scaleValue = 1.0f;

	private float maxScale = 5000;
	/**
	 * Set by onPostExecute and cleared only by setCurIdx on a page change; while true, drawView
	 * shows errorStr in place of the map.
	 */
	public boolean svgError = false;
	public String errorStr = "";
	/**
	 * Only the page at this position is rendered; drawView returns any other page as a blank
	 * inflated view.
	 */
	int curIdx;

	int screenWidth;
	int screenHeight;
	Context ctx;
	public static BitmapUtils bitmapUtils;
	boolean isStop;
	/**
	 * These two static counters are zeroed by LoadContentTask before each parse and raised by
	 * addChild and renderChild; the handler turns them into a percentage.
	 */
	public static int svgChildNum;
	public static int progressNum;
	public static boolean hasFocusRect;
	public static TextView loadingTxt;

	/**
	 * The selected rect in SVG coordinates; resetRect maps it through the current image matrix
	 * after each gesture.
	 */
	public static RectF nowRc = new RectF();
	public static int MSG_SVG_RENDER = 10;
	HashMap<String, SVG> hashSvg;
	/**
	 * Created on the thread that builds the adapter, so it handles ProgressRunnable's messages
	 * there. For example, progressNum 30 and svgChildNum 120 give 25%. The check for zero children
	 * avoids dividing by zero and leaves the value at 0%, and values above 100 are clamped. It
	 * writes to the static loadingTxt, which the most recently built LoadContentTask sets.
	 */
	public Handler renderProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SVG_RENDER) {
				int percent = 0;
				if (svgChildNum > 0) {
					percent = (int) (((float) progressNum / svgChildNum) * 100);
				}
				if (percent > 100) {
					percent = 100;
				}
				loadingTxt.setText("地图数据正在加载中..." + percent + "%");
				Log.i("svgRender", percent + "progressNum" + progressNum + "svgChildNum" + svgChildNum);
			}
		}
	};

	public SvgAsyncAdapter(Context context, ArrayList<SvgBean> svgList, HashMap<String, ArrayList<String>> marks, IsvgCallback callback, int width,
			int height) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		svgBeanList = svgList;
		hashmapMarks = marks;
		rectsScaled = new HashMap<String, Boolean>();
		markArea = new HashMap<String, SVG.Rect>();
		this.callback = callback;
		screenWidth = width;
		screenHeight = height;
		ctx = context;

		// bitmapUtils is static, so each new adapter reconfigures the one shared instance:
		// ARGB_8888 bitmaps decoded to at most 1500 by 1500.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		bitmapUtils.configDefaultBitmapMaxSize(1500, 1500);

		// nowRc is static: a selection on an earlier adapter's map is not drawn on these pages
		hasFocusRect = false;
		nowRc = new RectF();
	}

	/**
	 * 添加新的标注点
	 */
	public void addMarks(HashMap<String, ArrayList<String>> marks) {
		// Merges into the existing map; a mapid that is already present gets the new list in place
		// of the old one.
		if (hashmapMarks != null) {
			hashmapMarks.putAll(marks);
		} else {
			hashmapMarks = marks;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawView(position, convertView);
	}

	/**
	 * Called by getView and again by onPostExecute with the same view once loading ends; the three
	 * branches below are checked in order: error, cached bitmap, start loading.
	 */
	private View drawView(final int position, View view) {

		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(ResourcesUtil.getLayoutResIndentifier("svgview"), null);

			holder = new ViewHolder();
			holder.loadingOut = (ViewGroup) view.findViewById(ResourcesUtil.getIDResIndentifier("loading_group"));
			holder.mProgressBar = (ProgressBar) view.findViewById(ResourcesUtil.getIDResIndentifier("emptyProgress"));
			holder.emptyText = (TextView) view.findViewById(ResourcesUtil.getIDResIndentifier("emptyText"));
			holder.emptyText.setTextColor(Color.RED);
			holder.svgImage = (SVGImageView) view.findViewById(ResourcesUtil.getIDResIndentifier("showImg"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A position past the end of the list returns the inflated view without touching it.
		if (svgBeanList == null || svgBeanList.size() <= position) {
			return view;
		}

		String mapid = svgBeanList.get(position).mapid;

		String filepath = "";
		boolean isRenderBitmapInsdcard = false;
		// The cache name is the URL's last segment with the float appended as text, so "a.svg"
		// becomes "a.svg1.9"; it is then MD5-hashed under the SD card cache directory.
		if (position == curIdx && svgBeanList != null && svgBeanList.get(position) != null) {
			String filename = StringUtil.getLastUrlName(svgBeanList.get(position).url) + 1.9f;
			filepath = SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY + Md5Util.md5(filename);
			if (FileUtils.isFileExist(filepath)) {
				isRenderBitmapInsdcard = true;
			}
		}
		if (position == curIdx) {
			// Each draw of the current page starts blank, with no click rect and no marks, before
			// one of the branches below fills it in.
			holder.svgImage.blankRender(true);
			holder.svgImage.clearClickRect();
			holder.svgImage.removeAllMarks();
			Log.d(TAG, "" + isRenderNow);

			if (svgError) {
				holder.loadingOut.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.GONE);
				holder.emptyText.setVisibility(View.VISIBLE);
				holder.emptyText.setText(errorStr);
			} else if (svgBeanList != null && svgBeanList.get(position) != null && hashSvg != null && hashSvg.get(mapid) != null && isRenderBitmapInsdcard) {
				holder.loadingOut.setVisibility(View.GONE);
				holder.mProgressBar.setVisibility(View.GONE);
				holder.emptyText.setVisibility(View.GONE);
				holder.svgImage.blankRender(false);
				holder.svgImage.setOnTouchListener(new SvgTouchListener(mapid, svgBeanList.get(position), hashSvg.get(mapid), holder.svgImage));
				Log.d(TAG, "进入有数据 中");
				// The file is checked again here at display time; if it is gone, an error text is
				// shown instead of the map.
				if (FileUtils.isFileExist(filepath)) {
					Log.d(TAG, "进入图片在本地存在");
					bitmapUtils.display(holder.svgImage, filepath, new CustomBitmapLoadCallBack(holder, mapid));
				} else {
					Log.d(TAG, "进入图片不存在");
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.emptyText.setText("地图显示失败");
				}
			} else if (svgBeanList != null && svgBeanList.get(position) != null && !isRenderNow) {
				isRenderNow = true;
				Log.i(TAG, "创建Drawable");
				holder.emptyText.setText("地图数据正在加载中...");
				holder.emptyText.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.loadingOut.setVisibility(View.VISIBLE);
				holder.svgImage.blankRender(true);
				Log.i("View", "position" + position + "curIdx" + curIdx);
				// The task gets position and view in that order. If the bitmap is already cached,
				// the task only parses the SVG so hashSvg can be filled, and skips rendering.
				new LoadContentTask(holder.svgImage, holder.emptyText, isRenderBitmapInsdcard).execute(position, view);
			}
		}
		return view;
	}

	@Override
	public String getTitle(int position) {
		return svgBeanList.get(position).name;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// A null list would throw here; drawView itself treats a null list as empty.
		return svgBeanList.size();
	}

	/**
	 * 重新绘制标注点
	 * 
	 * @param mapid
	 * @param svgImageView
	 */
	public void renderMarks(String mapid, SVGImageView svgImageView) {
		// hashmapMarks must be non-null here. checkmarks first rebuilds markArea for this map, and
		// each mark rect is then mapped from SVG coordinates into view coordinates with the
		// current image matrix.
		checkmarks(hashmapMarks.get(mapid), mapid);
		if (svgImageView != null && !markArea.isEmpty()) {
			svgImageView.removeAllMarks();
			for (Map.Entry<String, SVG.Rect> entry : markArea.entrySet()) {

				// 变换坐标位置
				Matrix draw_M = svgImageView.getImageMatrix();
				RectF draw_rc = new RectF();
				String id = entry.getKey();
				SVG.Rect rct = entry.getValue();
				RectF paintR = rct.getArea();
				// With a matrix that scales by 2 and then translates by (10,0), the rect
				// (5,5,15,15) becomes (20,10,40,30).
				draw_M.mapRect(draw_rc, paintR);
				ColorRect markRect = new ColorRect(id, draw_rc, Color.RED);
				svgImageView.addMarkRect(markRect);
			}
			svgImageView.invalidate();

		}

	}

	/**
	 * 如果mark存在直接移动到中心点
	 * 
	 * @param svgImageView
	 * @param mapid
	 */
	private void moveToCenter(SVGImageView svgImageView, String mapid) {
		// markArea must be filled by checkmarks first so the first mark's rect can be looked up; a
		// mark id with no rect leaves the matrix unchanged.
		checkmarks(hashmapMarks.get(mapid), mapid);
		if (hashmapMarks == null || hashmapMarks.get(mapid) == null) {
		} else {
			String markId = hashmapMarks.get(mapid).get(0);
			SVG.Rect draw_rc = markArea.get(markId);
			if (draw_rc == null) {
				return;
			}
			// The mark's x and y are its place on the map under the identity matrix, so the
			// translation goes on a fresh matrix; reloads and earlier pans do not add to it.
			float deltaX = (screenWidth) / 2 - draw_rc.x.floatValue();
			// Integer halves of the screen size put the mark's top-left corner at the centre: on a
			// 1080x1920 screen, a mark at (300,500) gives a delta of (240,460).
			float deltaY = (screenHeight) / 2 - draw_rc.y.floatValue();
			Log.d(TAG, "移动坐标" + deltaX + "Y " + deltaY);
			Matrix currentMatrix = new Matrix();
			currentMatrix.postTranslate(deltaX, deltaY);
			svgImageView.setImageMatrix(currentMatrix);
		}
	}

	/**
	 * 查找mark坐标
	 * 
	 * @param ids
	 * @param mapid
	 */
	public void checkmarks(ArrayList<String> ids, String mapid) {
		try {
			// Clearing first drops marks from a previously checked map.
			markArea.clear();
		} catch (Exception e) {
		}
		// hashSvg must already exist, so at least one LoadContentTask must have run first.
		if (ids != null && ids.size() > 0 && hashSvg.get(mapid) != null) {
			SVG svg = hashSvg.get(mapid);
			List<SVG.SvgObject> viewElems = svg.getAllRect();
			for (String id : ids) {
				SVG.Rect svgRc = findMarkRect(viewElems, id, mapid);
				// 如果放大1.9 则不用改变 没有则改变
				if (!rectsScaled.containsKey(mapid) || rectsScaled.get(mapid) != true) {
					// Rects from getAllRect are changed in place, so they must be scaled only once
					// per map. The rectsScaled flag records that. With dipScale 2.0 the factor is
					// 1.9 / 2.0 = 0.95, so x = 100 becomes 95. The same guard appears in
					// findMarkRect and selectArea, and each method sets the flag to true afterwards.
					svgRc.x = new SVG.Length(svgRc.x.floatValue() * 1.9f / dipScale);
					svgRc.y = new SVG.Length(svgRc.y.floatValue() * 1.9f / dipScale);
					svgRc.width = new SVG.Length(svgRc.width.floatValue() * 1.9f / dipScale);
					svgRc.height = new SVG.Length(svgRc.height.floatValue() * 1.9f / dipScale);
				}

				// Ids that match no rect in the SVG are left out of markArea.
				if (svgRc != null) {
					// 添加mark
					markArea.put(id, svgRc);
				}
				rectsScaled.put(mapid, true);
			}
		}
	}

	/**
	 * 查找mark的画图坐标
	 * 
	 * @param viewElems
	 * @param id
	 * @return
	 */
	private SVG.Rect findMarkRect(List<SVG.SvgObject> viewElems, String id, String mapid) {
		// Each element is cast to SVG.Rect, so the list from getAllRect must hold only rects. On
		// the first pass for a map every rect is scaled, not only the matching one. If several ids
		// match, ignoring case, the last one wins.
		SVG.Rect markRect = null;
		if (viewElems != null && viewElems.size() > 0) {
			for (SVG.SvgObject item : viewElems) {
				SVG.Rect svgRc = (SVG.Rect) item;
				if (!rectsScaled.containsKey(mapid) || rectsScaled.get(mapid) != true) {
					svgRc.x = new SVG.Length(svgRc.x.floatValue() * 1.9f / dipScale);
					svgRc.y = new SVG.Length(svgRc.y.floatValue() * 1.9f / dipScale);
					svgRc.width = new SVG.Length(svgRc.width.floatValue() * 1.9f / dipScale);
					svgRc.height = new SVG.Length(svgRc.height.floatValue() * 1.9f / dipScale);
				}
				if (svgRc.id != null && svgRc.id.equalsIgnoreCase(id)) {
					svgRc.getArea();
					markRect = svgRc;
				}
			}
		}
		// Set even when the list is empty or null, which marks the map as scaled.
		rectsScaled.put(mapid, true);
		return markRect;
	}

	/**
	 * 对当前点进行操作SELECT
	 * 
	 * @param x
	 * @param y
	 * @param mapid
	 */

	private void selectArea(float x, float y, String mapid, SVG svg, SVGImageView svgImageView) {
		// The tap arrives in view coordinates and is mapped back into SVG coordinates with the
		// inverse image matrix. For a matrix that scales by 2 and then translates by (100,0), the
		// tap (300,50) becomes (100,25).
		String tagId = null;
		Log.d(TAG, "onclick(" + x + "," + y + ")");

		long time = System.currentTimeMillis();
		// 获取所有的矩形区域
		List<SVG.SvgObject> viewElems = svg.getAllRect();
		long getRectTime = System.currentTimeMillis() - time;
		Log.d(TAG, "getRectTime" + getRectTime);

		// 取得所有的包含矩形区域
		Boolean getRect = false;

		float[] dst = new float[2];
		float[] src = { x, y };
		Matrix cur_matrix = new Matrix();
		// If the matrix cannot be inverted, for example at zero scale, nothing is selected and no
		// search is sent.
		if (svgImageView.getImageMatrix().invert(cur_matrix)) {
			cur_matrix.mapPoints(dst, src);
			Log.d(TAG, "onclickTrasForm(" + dst[0] + "," + dst[1] + ")");

			for (int i = 0; i < viewElems.size(); i++) {
				SVG.Rect svgRc = (SVG.Rect) viewElems.get(i);
				// 没有放大1.9 则改变 否则不用改变
				if (!rectsScaled.containsKey(mapid) || rectsScaled.get(mapid) != true) {
					svgRc.x = new SVG.Length(svgRc.x.floatValue() * 1.9f / dipScale);
					svgRc.y = new SVG.Length(svgRc.y.floatValue() * 1.9f / dipScale);
					svgRc.width = new SVG.Length(svgRc.width.floatValue() * 1.9f / dipScale);
					svgRc.height = new SVG.Length(svgRc.height.floatValue() * 1.9f / dipScale);
				}

				// Every rect containing the tap is visited. nowRc switches to a later rect only
				// when that rect does not contain nowRc's top-left corner. tagId keeps the id of
				// the rect in nowRc.
				if (svgRc.isContains(dst[0], dst[1])) {
					// Example: the tap lies in A (0,0)-(100,100) and then in B (20,20)-(50,50). B
					// does not contain A's corner (0,0), so B replaces A.
					if (!getRect) {
						nowRc = svgRc.foucsRc;
						// 触发搜索
						tagId = svgRc.id;
						getRect = true;
					} else {
						// 选择较小的矩形区域
						if (!svgRc.isContains(nowRc.left, nowRc.top)) {
							nowRc = svgRc.foucsRc;
							tagId = svgRc.id;
						}
					}
					try {
						Log.i("tagId", tagId);
					} catch (Exception e) {

					}

				}
			}
			// Set after the loop so that this pass scales each rect only once.
			rectsScaled.put(mapid, true);
			if (getRect) {

				Log.d(TAG, "onSelectRect(" + nowRc.left + "," + nowRc.width() + nowRc.top + "," + nowRc.height() + ")");

				// Only one click rect is shown: the old one is removed before the new one is
				// mapped into view coordinates.
				svgImageView.clearClickRect();
				hasFocusRect = true;
				// 变换坐标位置
				Matrix draw_M = svgImageView.getImageMatrix();
				RectF draw_rc = new RectF();
				draw_M.mapRect(draw_rc, nowRc);
				svgImageView.addClickRect(draw_rc);
				time = System.currentTimeMillis();
				svgImageView.invalidate();
				long paintTime = System.currentTimeMillis() - time;
				Log.d(TAG, "paintTime" + paintTime);

			}
			if (tagId != null) {
				// 发送到搜索界面
				callback.doSearch(mapid, tagId);
			}

		}
	}

	/**
	 * Empties the marks, the parsed SVGs and the shared bitmap cache. Without a hashSvg entry, the
	 * next draw of the current page has to load the page again.
	 */
	public void clean() {
		if (hashmapMarks != null) {
			hashmapMarks.clear();
		}
		if (hashSvg != null) {
			hashSvg.clear();
		}

		bitmapUtils.clearCache();

		System.gc();

	}

	public void setCurIdx(int cur) {
		// Has an effect only when the page changes. isStop ends any running progress thread, and
		// clearing isRenderNow and svgError lets the new page start its own task even while an
		// older one is still running.
		if (cur != curIdx) {
			isRenderNow = false;
			curIdx = cur;
			isStop = true;

			scaleValue = 1.0f;
			svgError = false;
		}

		Log.i("setCurIdxViewflow", "" + curIdx);

	}

	/**
	 * Posts a progress message every 200 ms until isStop becomes true; an interrupted sleep is
	 * ignored and the loop goes on.
	 */
	class ProgressRunnable implements Runnable {

		public void run() {
			while (!isStop) {
				Message msg = Message.obtain(renderProgressHandler);
				msg.what = MSG_SVG_RENDER;
				msg.sendToTarget();

				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}

			}
		}
	}

	public static void renderChild() {
		progressNum++;
	}

	public static void addChild() {
		svgChildNum++;
	}

	public void stop() {
		isStop = true;
	}

	/**
	 * Read once when the class is initialised; every in-place rect scaling divides by it.
	 */
	public static final float dipScale = DisplayMetricsUtil.getDipScale();

	/**
	 * Parses in doInBackground and reports a result string that onPostExecute handles on the UI
	 * thread.
	 */
	private class LoadContentTask extends AsyncTask<Object, Object, Object> {

		SVGImageView svgImg;
		private Integer position;
		private View view;
		boolean bitmapExist;

		public LoadContentTask(SVGImageView image, TextView text, boolean bitmapExist) {
			this.svgImg = image;
			// Stored in the static field that the progress handler writes its percentage to.
			loadingTxt = text;
			this.bitmapExist = bitmapExist;

		}

		@Override
		protected Object doInBackground(Object... arg) {
			// 解析svg获取 holder设置
			position = (Integer) arg[0];
			view = (View) arg[1];

			String succ = "";

			// An empty result matches none of the cases in onPostExecute, so the page keeps
			// showing its loading state.
			if (svgBeanList == null || svgBeanList.size() <= position || svgBeanList.get(position) == null || svgBeanList.get(position).svgData == null
					|| svgBeanList.get(position).svgData.equalsIgnoreCase("")) {
				return succ;
			}

			String svgStr = svgBeanList.get(position).svgData;
			String mapid = svgBeanList.get(position).mapid;

			long time = System.currentTimeMillis();

			if (hashSvg == null) {
				hashSvg = new HashMap<String, SVG>();
			}

			progressNum = 0;
			svgChildNum = 0;

			SVG svg;
			try {
				// A parse exception and an out-of-memory error both return "parserError"; any
				// other exception returns "renderError".
				svg = SVG.getFromString(svgStr);
			} catch (SVGParseException e) {
				e.printStackTrace();
				return "parserError";
			} catch (Exception e) {
				e.printStackTrace();
				return "renderError";
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return "parserError";
			}

			// Stored before rendering, so hit testing can use the SVG even when the bitmap came
			// from the cache.
			hashSvg.put(mapid, svg);

			long parserTime = System.currentTimeMillis();
			Log.d("svg", "parserSVGtime" + (parserTime - time));

			// 画图
			boolean isRenderSucc;
			// The progress thread runs only when the SVG is actually rendered; a cached bitmap
			// counts as a successful render.
			if (!bitmapExist) {
				isStop = false;
				// 渲染进度条
				new Thread(new ProgressRunnable()).start();
				svgImg.setFileName(StringUtil.getLastUrlName(svgBeanList.get(position).url));
				isRenderSucc = svgImg.setSVG(svg);
			} else {
				isRenderSucc = true;
			}
			if (!isRenderSucc) {

				succ = "renderError";
			} else {
				long renderTime = System.currentTimeMillis();
				Log.d("svg", "renderSVGtime" + (renderTime - parserTime));
				// 渲染完成数据

				rectsScaled.put(mapid, false);
				// The flag was just set to false, so the next checkmarks, findMarkRect or selectArea
				// call scales this freshly parsed SVG's rects once.
				succ = "succ";
			}
			return succ;
		}

		@Override
		protected void onProgressUpdate(Object... progress) {

		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d("PostResult", "" + result);
			// The second drawView call finds the SVG in hashSvg and now takes the bitmap or error
			// branch. Setting isStop ends the progress thread in all three cases.
			if (result.equals("succ")) {
				drawView(position, view);
				view.postInvalidate();
				isStop = true;
			} else if (result.equals("parserError")) {
				LogUtil.d(TAG, "地图解析出错");
				svgError = true;
				errorStr = "地图解析出错";

				drawView(position, view);
				view.postInvalidate();
				isStop = true;

			} else if (result.equals("renderError")) {
				LogUtil.d(TAG, "地图显示内存不足,请退出重试");
				svgError = true;
				errorStr = "地图显示内存不足,请退出重试";
				drawView(position, view);
				view.postInvalidate();
				isStop = true;
			}
		}
	}

	private class ViewHolder {
		public ViewGroup loadingOut;
		public ProgressBar mProgressBar;
		public SVGImageView svgImage;

		TextView emptyText;
	}

	/**
	 * matrix is what is shown during a gesture, and currentMatrix is the snapshot taken when the
	 * gesture starts; every move is worked out from that snapshot.
	 */
	public class SvgTouchListener implements View.OnTouchListener {
		SVGImageView imageview;
		SvgBean svgData;
		SVG svg;
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private int mode = 0;
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private static final int MODE_CLICK = 3;
		private PointF startPoint = new PointF();
		private PointF midPoint;
		private float startDis;
		/**
		 * Movement in pixels beyond which a single-finger gesture counts as a drag and not a tap.
		 */
		private float minDeltaXY = 10;
		boolean hasmove;
		boolean isDownTouch;
		String mapid;

		public SvgTouchListener(String mapid, SvgBean svgData, SVG svg, SVGImageView imageview) {
			this.svg = svg;
			this.svgData = svgData;
			this.imageview = imageview;
			// ImageView applies setImageMatrix only with the MATRIX scale type.
			imageview.setScaleType(ImageView.ScaleType.MATRIX);
			this.mapid = mapid;
		}

		// 判断当前事件
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false before rendering finishes lets the events go to other handlers.
			if (!imageview.isFinishRender()) {
				return false;
			}
			// The mask removes the pointer index, so a second finger's down and up match the
			// POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 单个事件
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				currentMatrix.set(imageview.getImageMatrix());
				// a tap keeps the matrix shown, also one moved to a mark since the last gesture
				matrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				isDownTouch = true;
				break;
			// 多个手指的原点
			case MotionEvent.ACTION_POINTER_DOWN:
				isDownTouch = true;
				startDis = distance(event);
				// fingers within 10 px start no zoom: the drag goes on
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					midPoint = mid(event);
					currentMatrix.set(imageview.getImageMatrix());
				}
				break;
			// 松开
			case MotionEvent.ACTION_POINTER_UP:
				isDownTouch = false;
			// ACTION_POINTER_UP falls through to this case, so lifting either finger ends the
			// gesture and resets mode; later movement does nothing until a new ACTION_DOWN.
			case MotionEvent.ACTION_UP:
				isDownTouch = false;
				if (mode == MODE_DRAG) {

					if (hasmove == false) {
						// On a tap, the matrix from the down event is restored, which undoes any
						// jitter below the threshold, before the tap is hit-tested.
						imageview.setImageMatrix(matrix);
						selectArea(event.getX(), event.getY(), mapid, svg, imageview);
					}

				}
				resetRect();
				mode = 0;
				hasmove = false;

				Log.i("ImageviewTop", "" + imageview.getTop());
				break;
			// 移动事件
			case MotionEvent.ACTION_MOVE:
				isDownTouch = false;
				// The click rect and marks are hidden while the image moves; resetRect draws them
				// again at the new matrix on release.
				imageview.clearClickRect();
				if (!markArea.isEmpty()) {
					imageview.removeAllMarks();
				}
				if (mode == MODE_DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					// Either offset past 10 px makes a move, so a purely horizontal drag is no tap.
					if (Math.abs(dx) > minDeltaXY || Math.abs(dy) > minDeltaXY) {
						hasmove = true;
					}
					// The offset is rebuilt from the snapshot on every move, so moves of 5 px and
					// then 12 px give a total of 12 px, not 17.
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);
				}

				else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// The ratio is measured against the starting distance: from 200 px to 300
						// px gives 1.5, applied around the starting midpoint.
						float scale = endDis / startDis;

						scaleValue *= scale;
						float boundWid = imageview.getDrawable().getBounds().width();
						float[] values = new float[9];
						matrix.getValues(values);
						// Example: a drawable 1000 px wide shown at scale 0.9 is 900 px wide,
						// which is within a 1080 px screen, so a shrinking pinch is ignored.
						float curWid = boundWid * values[Matrix.MSCALE_X];

						// 已缩到屏幕宽度时不再缩小
						if (curWid <= screenWidth && scale < 1.0f) {

						} else {
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
				}

				break;
			}

			// 图像移动/缩放矩阵
			if (!isDownTouch) {
				imageview.setImageMatrix(matrix);
			}
			return true;
		}

		/**
		 * 重新绘制焦点区域
		 */

		private void resetRect() {
			// 变换坐标位置
			Matrix draw_M = imageview.getImageMatrix();
			RectF draw_rc = new RectF();
			draw_M.mapRect(draw_rc, nowRc);
			imageview.addClickRect(draw_rc);

			// 重画mark点
			if (!markArea.isEmpty()) {
				renderMarks(mapid, imageview);
			}

			imageview.invalidate();
		}

		// 计算两点之间距离
		private float distance(MotionEvent event) {
			// Needs at least two pointers, with indexes 0 and 1.
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(dx * dx + dy * dy);
		}

		// 计算两点的中点
		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}

	/**
	 * Runs when BitmapUtils finishes loading the cached bitmap for the current page.
	 */
	public class CustomBitmapLoadCallBack extends SimpleBitmapLoadCallBack<SVGImageView> {

		private String mapid;
		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(final ViewHolder holder, String id) {
			this.holder = holder;
			mapid = id;
		}

		@Override
		public void onLoading(SVGImageView container, String uri, BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(SVGImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageDrawable(new BitmapDrawable(bitmap));

			// 如果mark存在直接移动到中心点
			if (hashmapMarks == null || hashmapMarks.get(mapid) == null) {
			} else {
				{
					// Centring runs before the marks are drawn, so renderMarks maps them with the
					// new matrix.
					moveToCenter(container, mapid);
				}
				// 有标注点将标注全部画出来
				renderMarks(mapid, container);
			}
			// Cleared only after a load completes, so drawView may start a task again.
			isRenderNow = false;

		}

	}

}
