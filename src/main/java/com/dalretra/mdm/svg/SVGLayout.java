/*
 * Shows an SVG map in a fragment and lets the user pan and pinch-zoom it by rewriting the image
 * matrix of an SVGImageView. The required call order is newInstance, then onCreate (reads the
 * arguments), onCreateView (binds views and attaches PanZoomListener), then onActivityCreated
 * (starts LoadSvgTask). The task parses svgData off the UI thread. Its onPostExecute matches the
 * requested mark names against the parse result into markArea and posts a message to the updateUI
 * handler. After each gesture, every markArea entry is mapped through the current image matrix and
 * redrawn as a red ColorRect.
 */
package com.dalretra.mdm.svg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caverock.androidsvg.ColorRect;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.dalretra.mdm.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SVGLayout extends Fragment implements View.OnClickListener {

	public final static String TAG = "SVG";
	public static final String KEY_SVG_DATA = "svg_data";
	public static final String KEY_SVG_MARK = "svg_mark";
	public static final String KEY_MAP_ID = "map_id";

	ProgressBar prgsload;
	SVGImageView svgImageView;
	public String svgData;
	SVG svg;
	TextView loadingText;
	/**
	 * Keyed by mark name; addMark and addMarkRects fill it and removeMarks shrinks it. While it is
	 * empty, the touch listeners and refreshMarks skip all mark drawing.
	 */
	HashMap<String, SVG.c> markArea;
	public ArrayList<String> marks;// 需要标注的区域的名字
	View rootView;
	Context context;
	/**
	 * Written to the view on every handled touch event. Each gesture rebuilds it from savedMatrix
	 * plus the gesture's total delta, so deltas never pile up between events.
	 */
	private Matrix currentMatrix = new Matrix(); // 当前的图形变换矩阵
	/**
	 * Snapshot of the view matrix taken at ACTION_DOWN and at zoom start. Every following
	 * ACTION_MOVE is measured from it.
	 */
	private Matrix savedMatrix = new Matrix(); // 缓存变换矩阵，在后续的Matrix运算中使用

	// 加载dialog控件
	ViewGroup dialog;// 弹框容器，内有需要加载的控件
	TextView title;// 弹框标题
	TextView info;// 弹框内容
	Button gotoButton;
	ImageView closeButton;
	String mapId;// 该SVG的ID

	/**
	 * Static, so the last newInstance call sets it for every instance; the goto button hands
	 * selectedId to it.
	 */
	static Iclick listener;// 外部实现的点击的回调

	/**
	 * The strings go into the arguments Bundle, which the fragment keeps across recreation; the
	 * listener is held only in the static field.
	 */
	static SVGLayout newInstance(Iclick listener,
			String svgData, String mapId, ArrayList<String> marks) {
		SVGLayout.listener = listener;
		SVGLayout f = new SVGLayout();
		Bundle args = new Bundle();
		args.putString(KEY_SVG_DATA, svgData);
		args.putString(KEY_MAP_ID, mapId);
		args.putStringArrayList(KEY_SVG_MARK, marks);
		f.setArguments(args);
		return f;
	}

	// 点击区域矩形构造：frameRect.left, frameRect.top, frameRect.right,
	// frameRect.bottom
	RectF nowRc = new RectF(0, 0, 0, 0);

	/**
	 * When true, each ACTION_MOVE first calls clearClickRect on the view.
	 */
	boolean hasFocusRect = false;

	// 消息类型
	public final int MSG_SHOW_MARK = 0;
	/**
	 * The message codes that updateUI's handleMessage switches on.
	 */
	public final int MSG_LOAD_SVG = 1;
	public final int MSG_LOAD_SVG_ERROR = 2;
	public final int MSG_SHOW_SVG = 3;

	float zoomStep = 1.2f;// 缩放的步长，可以固定
	boolean debugMode = false;// 调试模式

	/**
	 * The listener that onCreateView attaches. mode is 0 when idle, MODE_DRAG after the first
	 * finger goes down, and MODE_ZOOM once a second finger lands more than 10 px away. Until the
	 * view reports isFinishRender it returns false and leaves the matrix untouched.
	 */
	private final class PanZoomListener implements View.OnTouchListener {
		// 定义手势动作的标记
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private static final int MODE_CLICK = 3;
		private int mode = 0;

		boolean hasmove;// 是否是移动
		private PointF startPoint = new PointF(); // 拖动开始点
		private float startDis; // 缩放开始的两点之间距离
		private PointF midPoint; // 缩放开始的两点之间的中点
		/**
		 * A press counts as a move only if one axis passes 5 px; dx=4, dy=-3 stays a tap, while
		 * dx=6 sets hasmove.
		 */
		private float minDeltaXY = 5;// 判断移动与点选的最小像素参数

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			if(svgImageView.isFinishRender()){
				
				// 处理拖动缩放
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 手指压下屏幕
				case MotionEvent.ACTION_DOWN:
					mode = MODE_DRAG;
					// 设置当前Matrix为缓存中的Matrix
					savedMatrix.set(svgImageView.getImageMatrix());
					// 记录当前手点位置
					startPoint.set(event.getX(), event.getY());
					break;
					
					//当手指离开屏幕时，可能单一手指或者多个手指情况
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// Only a press whose movement never passed the threshold is a tap; lifting one
					// finger of a pinch also arrives here, but mode is MODE_ZOOM then (the fingers
					// started more than 10 px apart).
					if(mode == MODE_DRAG && !hasmove) {
						//空闲状态再次点击放大
						svgImageView.setImageMatrix(currentMatrix);
						onTapPoint(event.getX(), event.getY());
					}

					// 新建显示矩形
					resetRect();
					mode = 0;
					hasmove = false;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// 记录开始缩放时两指间距离
					// At 10 px or less no zoom starts and the drag goes on.
					startDis = distance(event);
					// 规范化的距离大于10像素才进行缩放
					if (startDis > 10f) {
						mode = MODE_ZOOM;
						// 如果两指间距离大于10像素则记录缩放Matrix元素
						midPoint = mid(event);
						// 设置当前Matrix为缓存中的Matrix
						savedMatrix.set(svgImageView.getImageMatrix());
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// 清空当前抓取的范围
					if (hasFocusRect) {
						svgImageView.clearClickRect();
					}
					
					// Marks are hidden while the finger moves and only rebuilt in resetRect when
					// it lifts, which keeps moves cheap.
					if(!markArea.isEmpty())
					{
						//清空上次的标注，clear很耗时，具体看看储存一份副本进行copy
						svgImageView.removeAllMarks();	
					}
					
					// 拖动
					if (mode == MODE_ZOOM) {
						// 如果mode为放大，则用设置两指现在与开始间的距离来比较，认为是mode为点击则不处理
						// 计算两指间距离
						float endDis;
						endDis = distance(event);
						if (endDis > 10f) {
							// 绽放在当前值基础上增加或减少一定像素则才进行缩放
							float scale;
							// For example, fingers that start 100 px apart and now sit 150 px
							// apart give scale 1.5, applied around the midpoint fixed at zoom
							// start.
							scale = (endDis / startDis);// 得到缩放倍数
																				// 把现在的矩阵savedMatrix与比例信息增加作为整体缩放后的矩阵
							currentMatrix.set(savedMatrix);
							currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					} else if (mode == MODE_DRAG) {
						// 单指拖动
						float dx, dy;
						dx = event.getX() - startPoint.x; // 得到x轴的移动距离
						dy = event.getY() - startPoint.y; // 得到y轴的移动距离

						// 移动超过最小判断值
						if (Math.abs(dx) > minDeltaXY || Math.abs(dy) > minDeltaXY) {
							hasmove = true;
						}

						// 在没有移动之前的位置上进行移动
						// 把矩阵savedMatrix与平移信息dx dy增加作为整体平移后的矩阵
						currentMatrix.set(savedMatrix);
						currentMatrix.postTranslate(dx, dy);
					}
					break;
				}

				// 设置图形变换矩阵
				svgImageView.setImageMatrix(currentMatrix);
				ret =true;
			}
			return ret;
		}

		/**
		 * 重置标注点的位置
		 */
		private void resetRect() {
			// 得到当前图形变化
			Matrix M = svgImageView.getImageMatrix();
			RectF draw_rc = new RectF();
			// 利用线性变化确定需要高亮的矩形
			M.mapRect(draw_rc, nowRc); // draw_rc是变换过后的矩形，根据它动态画矩形
			// 增加新高亮
			svgImageView.addClickRect(draw_rc);
			if(!markArea.isEmpty()){
				refreshMarks();
			}
			svgImageView.postInvalidate();
		}

		// 获取两指间的距离
		private float distance(MotionEvent event) {
			// Reads only pointers 0 and 1, so the event must carry at least two pointers. Fingers
			// at (0,0) and (30,40) give 50.
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(x * x + y * y);
		}

		// 取得两指的中点
		private PointF mid(MotionEvent event) {
			// Fingers at (0,0) and (30,40) give midpoint (15,20).
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Uses the application context, which outlives the hosting activity.
		context = this.getActivity().getApplicationContext();

		// getArguments returns null unless the fragment was built through newInstance, so the
		// fragment must be created that way.
		svgData = args.getString(KEY_SVG_DATA);
		mapId = args.getString(KEY_MAP_ID);
		marks = args.getStringArrayList(KEY_SVG_MARK);// 标注区域的(设备)名字
		// Starts empty; it is filled only after parsing, in the task's onPostExecute.
		markArea = new HashMap<String, SVG.c>();

	}

	/**
	 * 重置标注点的位置
	 */
	private void refreshMarks() {
		
		// Does nothing before onCreateView binds the view, or while marks or markArea is empty.
		// Callers are the task's onPostExecute and the touch listeners, both on the UI thread,
		// where invalidate is allowed.
		if(svgImageView!=null && marks!=null && !markArea.isEmpty())
		{
			//clear很耗时，具体看看储存一份副本进行copy
			svgImageView.removeAllMarks();
			
			for (Map.Entry<String, SVG.c> entry : markArea.entrySet()) {
				// 得到当前图形变化
				Matrix M = svgImageView.getImageMatrix();
				RectF draw_rc = new RectF();
				// 利用线性变化确定需要高亮的矩形
				String markName = entry.getKey();
				SVG.c rect = entry.getValue();
				RectF paintR = rect.x.a();
				M.mapRect(draw_rc, paintR); // draw_rc是变换过后的矩形，根据它动态画矩形

				ColorRect r = new ColorRect(markName, draw_rc, Color.RED);
				// 增加新高亮
				svgImageView.addMarkRect(r);
				Log.d(TAG, "add mark:" + markName + draw_rc.top + " " + draw_rc.left + " " + draw_rc.width() + " " + draw_rc.height());
			}
			
			svgImageView.invalidate();
		}
	}

	public void load() {
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lookups below resolve resource names, so they must match the names used in the
		// copy_svgview layout.
		rootView = inflater.inflate(ResourcesUtil.getLayoutResIndentifier("copy_svgview"),
				container, false);

		prgsload = (ProgressBar) rootView.findViewById(ResourcesUtil.getIDResIndentifier("emptyProgress"));
		svgImageView = (SVGImageView) rootView.findViewById(ResourcesUtil.getIDResIndentifier("showImg"));
		loadingText = (TextView) rootView.findViewById(ResourcesUtil.getIDResIndentifier("emptyText"));
		svgImageView.setOnTouchListener(new PanZoomListener());

		// 加载dialog控件
		dialog = (ViewGroup) rootView.findViewById(ResourcesUtil.getIDResIndentifier("showDialog"));
		title = (TextView) rootView.findViewById(ResourcesUtil.getIDResIndentifier("tittle"));
		info = (TextView) rootView.findViewById(ResourcesUtil.getIDResIndentifier("info"));
		closeButton = (ImageView) rootView.findViewById(ResourcesUtil.getIDResIndentifier("close"));
		gotoButton = (Button) rootView.findViewById(ResourcesUtil.getIDResIndentifier("gotoBtn"));

		closeButton.setOnClickListener(this);
		gotoButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView has bound svgImageView and prgsload, which the
		// task touches.
		load();
	}

	/**
	 * 异步加载SVG数据，并显示
	 */
	public void loadData() {
		// A fresh task is needed on each call, because an AsyncTask instance can execute only
		// once.
		new LoadSvgTask().execute();
	}

	// 利用自定义异步加载任务来执行SVG解析，并处理发生的异常。
	public class LoadSvgTask extends AsyncTask<Void, Void, BitmapDrawable> {

		String reSucc = null;

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			BitmapDrawable drawable = null;
			try {
				// Null or empty svgData skips parsing entirely.
				if (svgData != null && !svgData.equalsIgnoreCase("")) {
					long time = System.currentTimeMillis();
					svg = SVG.a(svgData);
					long parserTime = System.currentTimeMillis();
					Log.d(TAG, "parserSVGtime"+(parserTime - time ));
					svgImageView.setSVG(svg);
					long renderTime = System.currentTimeMillis();
					Log.d(TAG, "renderSVGtime" + (renderTime -parserTime));
				}
			} catch (SVGParseException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		/**
		 * Runs on the UI thread. addMark must fill markArea before refreshMarks, which does
		 * nothing while it is empty; then code 3 (MSG_SHOW_SVG) shows the view. Without a parsed
		 * SVG, code 2 (MSG_LOAD_SVG_ERROR) shows the error instead.
		 */
		@Override
		protected void onPostExecute(BitmapDrawable result) {
			if (svg == null) {
				updateUI.sendEmptyMessage(MSG_LOAD_SVG_ERROR);
				return;
			}
			// 这里将标注的区域添加进去
			addMark(marks);
			refreshMarks();
			prgsload.setVisibility(View.GONE);
			// Message.obtain takes a pooled message already targeted at updateUI, so sendToTarget
			// queues it there.
			Message msg = Message.obtain(updateUI);
			msg.what = MSG_SHOW_SVG;
			msg.sendToTarget();
			super.onPostExecute(result);
		}
	}

	/**
	 * Follows the same sequence as LoadSvgTask, except that it parses with SVG.getFromString.
	 */
	public class ShowSvgDraw extends AsyncTask<Void, Void, BitmapDrawable> {
		String reSucc = null;

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			BitmapDrawable drawable = null;
			try {
				if (svgData != null && !svgData.equalsIgnoreCase("")) {
					long time = System.currentTimeMillis();
					svg = SVG.getFromString(svgData);
					long parserTime = System.currentTimeMillis();
					Log.d(TAG, "parserSVGtime"+(parserTime - time ));
					svgImageView.setSVG(svg);
					long renderTime = System.currentTimeMillis();
					Log.d(TAG, "renderSVGtime" + (renderTime -parserTime));
				}
			} catch (SVGParseException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			if (svg == null) {
				updateUI.sendEmptyMessage(MSG_LOAD_SVG_ERROR);
				return;
			}
			// 这里将标注的区域添加进去
			addMark(marks);
			refreshMarks();
			prgsload.setVisibility(View.GONE);
			Message msg = Message.obtain(updateUI);
			msg.what = MSG_SHOW_SVG;
			msg.sendToTarget();
			super.onPostExecute(result);
		}
	}

	// 处理更新
	Handler updateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SVG:// 加载SVG
				// Shows the spinner and starts a new LoadSvgTask; the task ends by posting
				// MSG_SHOW_SVG or MSG_LOAD_SVG_ERROR.
				prgsload.setVisibility(View.VISIBLE);
				loadData();
				break;

			case MSG_LOAD_SVG_ERROR:// SVG数据错误
				svgImageView.setVisibility(View.GONE);
				prgsload.setVisibility(View.GONE);
				loadingText.setText("svg数据错误");
				break;
			case MSG_SHOW_SVG:// 显示SVG
				prgsload.setVisibility(View.GONE);
				svgImageView.setVisibility(View.VISIBLE);
				svgImageView.invalidate();
				break;
			case MSG_SHOW_MARK:// 重绘
				// Redraws the marks only while the view is on screen, mapping each entry through
				// the current image matrix as refreshMarks does.
				if (svgImageView != null && svgImageView.isShown()) {
					Matrix draw_M = svgImageView.getImageMatrix();
					RectF draw_rc = new RectF();
					svgImageView.removeAllMarks();
					for (Map.Entry<String, SVG.c> entry : markArea.entrySet()) {
						String name = entry.getKey();
						SVG.c rct = entry.getValue();
						RectF paintR = rct.x.a();
						// 利用线性变化确定需要高亮的矩形
						draw_M.mapRect(draw_rc, paintR); // draw_rc是变换过后的矩形，根据它动态画矩形
						ColorRect rect = new ColorRect(name, draw_rc,
								Color.RED);
						svgImageView.addMarkRect(rect);
					}
					svgImageView.invalidate();
				}
				break;
			}
		}
	};

	/**
	 * Handles gestures the same way as PanZoomListener: drag after one finger, zoom once a second
	 * finger is more than 10 px away, and a tap only if the lift comes with no move past 5 px.
	 */
	private final class TouchListener implements View.OnTouchListener {

		// 定义手势动作的标记
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private static final int MODE_CLICK = 3;
		private int mode = 0;

		boolean hasmove;// 是否是移动
		private PointF startPoint = new PointF(); // 拖动开始点
		private float startDis; // 缩放开始的两点之间距离
		private PointF midPoint; // 缩放开始的两点之间的中点
		private float minDeltaXY = 5;// 判断移动与点选的最小像素参数

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean ret = false;
			if(svgImageView.isFinishRender()){

			// 处理触屏事件,根据具体的手势做处理
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 单指点击屏幕事件
				mode = MODE_DRAG;

				// 设置当前Matrix为缓存中的Matrix
				savedMatrix.set(svgImageView.getImageMatrix());
				// 记录当前手点位置
				startPoint.set(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// / 处理屏幕放开事件
				// 处理点击放大
				if (mode == MODE_DRAG && !hasmove) {
					// 空闲状态再次点击放大
					svgImageView.setImageMatrix(currentMatrix);
					onTapPoint(event.getX(), event.getY());
				}

				// 新建显示矩形
				resetRect();
				mode = 0;
				hasmove = false;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// 多个手指事件按下,最多只算两个手指
				startDis = distance(event);
				// 规范化的距离大于10像素才进行缩放
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					// 如果两指间距离大于10像素则记录缩放Matrix元素
					midPoint = mid(event);
					// 设置当前Matrix为缓存中的Matrix
					savedMatrix.set(svgImageView.getImageMatrix());
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// 清空当前抓取的范围
				if (hasFocusRect) {
					svgImageView.clearClickRect();
				}
				
				if(!markArea.isEmpty())
				{
					//clear很耗时，具体看看储存一份副本进行copy
					svgImageView.removeAllMarks();	
				}

				// 拖动
				if (mode == MODE_ZOOM) {
					// 如果mode为放大，则用设置两指现在与开始间的距离来比较，认为是mode为点击则不处理
					float endDis;
					// 计算两指间距离
					endDis = distance(event);
					if (endDis > 10f) {
						// 绽放在当前值基础上增加或减少一定像素则才进行缩放
						float scale;
						// The ratio is relative to the zoom-start distance. A spread of 80 px
						// shrinking to 40 px gives scale 0.5.
						scale = (endDis / startDis);// 得到缩放倍数

						// 把现在的矩阵savedMatrix与比例信息增加作为整体缩放后的矩阵
						currentMatrix.set(savedMatrix);
						currentMatrix
								.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				} else if (mode == MODE_DRAG) {
					// 单指拖动
					float dx, dy;
					dx = event.getX() - startPoint.x; // 得到x轴的移动距离
					dy = event.getY() - startPoint.y; // 得到y轴的移动距离

					// 移动超过最小判断值
					if (Math.abs(dx) > minDeltaXY || Math.abs(dy) > minDeltaXY) {
						hasmove = true;
					}

					// 在没有移动之前的位置上进行移动
					// 把矩阵savedMatrix与平移信息dx dy增加作为整体平移后的矩阵
					currentMatrix.set(savedMatrix);
					// The offset from startPoint is applied in one step to the saved matrix, not
					// added to the previous move.
					currentMatrix.postTranslate(dx, dy);
				}
				break;
			}

			// 设置图形变换矩阵
			svgImageView.setImageMatrix(currentMatrix);
			ret=true;
			}
			return ret;
		}

		/**
		 * 重置标注点的位置
		 */
		private void resetRect() {
			// 得到当前图形变化
			Matrix M = svgImageView.getImageMatrix();
			RectF draw_rc = new RectF();
			// 利用线性变化确定需要高亮的矩形
			M.mapRect(draw_rc, nowRc); // draw_rc是变换过后的矩形，根据它动态画矩形
			// 增加新高亮
			svgImageView.addClickRect(draw_rc);
			if(!markArea.isEmpty()){
				refreshMarks();
			}
			svgImageView.postInvalidate();
		}

		// 获取两指间的距离
		private float distance(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			// 使用勾股定理返回两点之间的距离
			return FloatMath.sqrt(x * x + y * y);
		}

		// 取得两指的中点
		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}

	private void initContext(Context context) {
	}

	/*
	 * 点击放大
	 */
	private void onTapPoint(float x, float y) {

	}

	// / 初始伸缩处理
	private ImageView enlargeImage(ImageView img) {
		Matrix mMatrix = new Matrix(img.getImageMatrix());
		Matrix newMatrix = new Matrix();
		newMatrix.set(mMatrix);
		final float step = 1.5f;
		newMatrix.postScale(step, step);
		img.setImageMatrix(newMatrix);
		return img;
	}

	private void clearSelection(String areaID) {
	}

	private void showDialog(String title_text, String info_text) {
		// Makes the dialog visible before filling in its title and text.
		dialog.setVisibility(View.VISIBLE);
		title.setText(title_text);
		info.setText(info_text);
	}

	private void hideDialog() {
		dialog.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getIDResIndentifier("close")) {
			hideDialog();
		} else if (v.getId() == ResourcesUtil.getIDResIndentifier("gotoBtn")) {
			hideDialog();
			listener.jumpCompany(selectedId);
		}
	}

	String selectedId;

	// 获取某个字符串
	public String getNameText(String name) {
		String ret = "";
		List<SVG.n> list = svg.a(SVG.ah.class);
		if (list != null && list.size() > 0)
			for (SVG.n e : list) {
				SVG.ah group = (SVG.ah) e;

				if (group.s != null && group.s.equalsIgnoreCase(name)) {
					if (group.h != null && group.h.size() > 0) {
						// ret is reset for each matching group, so when several groups match, only
						// the last one's text is returned.
						ret = "";
						// 从组里面找
						for (int j = 0; j < group.h.size(); j++) {
							if (group.h.get(j) instanceof SVG.aq) {
								ret = ((SVG.aq) group.h.get(j)).a;
							} else if (group.h.get(j) instanceof SVG.aa) {
								SVG.aa span = (SVG.aa) group.h.get(j);
								if (span.h != null && span.h.size() > 0)
									for (int i = 0; i < span.h.size(); i++) {
										if (span.h.get(i) instanceof SVG.aq) {
											SVG.aq text = (SVG.aq) span.h.get(i);
											if (text.a != null)
												ret += text.a;
										}
									}
							}

						}
					}
				}
			}
		return ret;
	}

	/**
	 * Builds each group's name child by child and tests contains(areaID) after every child, so one
	 * group can add several items. With children aq "Room1" and aa{aq "0"} and areaID "Room", both
	 * "Room1" and "Room10" match, giving two BoundItems that share one group.x.
	 */
	public ArrayList<BoundItem> findMarkAreas(String areaID) {
		List<SVG.n> list = svg.a(SVG.ah.class);
		ArrayList<BoundItem> ret = new ArrayList<BoundItem>();
		if (list != null && list.size() > 0)
			for (SVG.n e : list) {
				SVG.ah group = (SVG.ah) e;

				if (group.h != null && group.h.size() > 0) {

					String name = "";
					// 从组里面找
					for (int j = 0; j < group.h.size(); j++) {
						if (group.h.get(j) instanceof SVG.aq) {
							name = ((SVG.aq) group.h.get(j)).a;
						} else if (group.h.get(j) instanceof SVG.aa) {
							SVG.aa span = (SVG.aa) group.h.get(j);
							if (span.h != null && span.h.size() > 0)
								for (int i = 0; i < span.h.size(); i++) {
									if (span.h.get(i) instanceof SVG.aq) {
										SVG.aq text = (SVG.aq) span.h.get(i);
										if (text.a != null)
											name += text.a;
									}
								}
						}

						if (name.contains(areaID)) {
							SVG.ad boundingBox = group.x;
							BoundItem region = new BoundItem(boundingBox,
									name, group.s);
							ret.add(region);
						}
					}
				}
			}
		return ret;
	}

	// 增加标注
	public void addMark(ArrayList<String> marks) {

		if (marks != null && marks.size() > 0) {
			// The candidate list is collected once and reused for every name.
			List<SVG.n> list = collectMarkElements();
			// A name with no match is skipped, and a name already in markArea is overwritten.
			for (String markName : marks) {
				SVG.c rect = findMarkById(list, markName);
				if (rect != null) {
					markArea.put(markName, rect);
				}
			}
		}
	}

	// 移除标注
	public void removeMarks(ArrayList<String> marks) {

		// A null or empty list leaves markArea unchanged; names not present are ignored.
		if (marks != null && marks.size() > 0) {
			for (String markName : marks) {
				if (markArea != null && markArea.containsKey(markName)) {
					markArea.remove(markName);
				}
			}
		}
	}

	// 返回列表中最后一个ID匹配的区域
	private SVG.c findMarkById(List<SVG.n> list, String name) {
		SVG.c ret = null;
		// Every node is cast to SVG.c, so the list must hold only SVG.c nodes. Each match calls
		// wall.a() and replaces ret, so the last match wins.
		if (list != null && list.size() > 0)
			for (SVG.n nd : list) {
				SVG.c wall = (SVG.c) nd;

				if (wall.s != null && wall.s.equalsIgnoreCase(name)) {
					wall.a();
					ret = wall;
				}
			}
		return ret;
	}

	public void addMarkRects(ArrayList<BoundItem> areas) {
		// For each area's center point, puts every node whose a(x, y) returns true and whose s is
		// non-empty under key s. One center can add several nodes, and a repeated s overwrites the
		// earlier entry.
		List<SVG.n> list = svg.a(SVG.c.class);
		if (areas != null && areas.size() > 0) {
			for (int i = 0; i < areas.size(); i++) {
				BoundItem region = areas.get(i);
				float center[] = region.getCenterPoint();
				if (list != null && list.size() > 0)
					for (SVG.n nd : list) {
						SVG.c wall = (SVG.c) nd;

						if (center != null
								&& wall.a(center[0], center[1])
								&& wall.s != null && !wall.s.equalsIgnoreCase("")) {
							markArea.put(wall.s, wall);
						}
					}
			}
		}
	}

	private ArrayList<SVG.n> collectMarkElements() {

		// Merges the SVG.c nodes from the whole tree with the SVG.c children of each SVG.ag node,
		// appending into the list that svg.a returned. That list must therefore be an ArrayList
		// for the casts to succeed.
		List<SVG.n> shapeList = svg.a(SVG.c.class);
		List<SVG.n> grpList = svg.a(SVG.ag.class);

		// With no SVG.ag nodes, the shape list is returned unchanged, and it may be null.
		if (grpList == null || grpList.isEmpty())
			return (ArrayList<SVG.n>) shapeList;

		for (SVG.n nd : grpList) {

			SVG.ag g = (SVG.ag) nd;
			ArrayList<SVG.n> alist = (ArrayList<SVG.n>) g.g();
			if (alist == null || alist.isEmpty())
				continue;
			for (int i = 0; i < alist.size(); ++i) {
				if (alist.get(i) instanceof SVG.c) {
					if (shapeList == null) {
						shapeList = new ArrayList<SVG.n>();
					}
					shapeList.add(alist.get(i));
				}
			}
		}

		return (ArrayList<SVG.n>) shapeList;
	}

}
