/*
 * Shows a set of SVG maps as swipeable pages, with a row of name tabs, a company info dialog and
 * buttons that call into the web page through WebViewUtil.executeJS. setSelectedId starts
 * LoadSvgTask, which parses svgjson into svgList and fills each item's svgData from the SD-card
 * cache. If anything is missing and the network is up, LoadSvgTask hands over to mhandler
 * (SvgLoadHandler), which downloads items one at a time and then calls setupViewFlow; otherwise
 * setupViewFlow runs at once. Tab clicks and pageFlip keep selectedIndex, the adapter's current
 * index and the ViewFlow position in step. doSearch and fetchThumbnails each read a cached reply
 * when offline, or else make a request whose handler caches the reply, and reset cancels loading
 * and clears the shared lists.
 */
package com.dalretra.mdm.svg.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.svg.SvgBean;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.JSConfigJson;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.ToastUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.shoppingwidget.greendroid.util.Md5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.ViewFlow;

public class SvgUIGroupRelative extends RelativeLayout implements
		View.OnClickListener, IsvgCallback {

	// 退出（返回）按钮
	ImageView backButton;

	ImageView searchButton;
	private ViewFlow viewFlow;
	/**
	 * Recreated by each setupViewFlow call and null before the first one, so putTagList only
	 * pushes marks to it once pages exist.
	 */
	SvgAsyncAdapter pagerAdapter;
	/**
	 * Compared with each item's mapid, ignoring case, when parseSvgList runs.
	 */
	String selectedId;

	/**
	 * Null until parseSvgList first runs. SvgLoadHandler writes downloaded content into it at
	 * downIdx, and reset clears it without setting it to null.
	 */
	ArrayList<SvgBean> svgList;

	ArrayList<String> pendingKeys;

	/**
	 * Maps a key to its tag list; the whole map goes to the adapter on each build and on each
	 * putTagList.
	 */
	HashMap<String, ArrayList<String>> tagMap;

	HorizontalScrollView tabScroll;
	LinearLayout tabContainer;
	/**
	 * Holds one tab per svgList entry at the same index, built by setupViewFlow. The tab listener
	 * is attached only then, and the rightArr branch of onClick also reads this array.
	 */
	TextView[] tabViews;
	ViewGroup rootView, dialogView,spareContainer;
	TextView infoText;
	Button gotoButton,snapButton;
	ImageView closeImage,rightArrow;
	ProgressBar prgloading;
	TextView emptyLabel;
	TextView dialogTitle;
	/**
	 * downIdx is the svgList index that SvgLoadHandler is downloading; the fetched content is
	 * stored at that index.
	 */
	int pageCount, tabCount, scrollOffset,loadedCount,downIdx;
	ViewGroup arrowContainer;

	/**
	 * Set by parseSvgList to the first item whose id equals selectedId, ignoring case. It keeps
	 * its previous value, initially 0, when nothing matches. A tab or a flip sets the page shown.
	 */
	public int selectedIndex;

	public final int modeDefault = 0x00, modeTop = 0x03, modeBottom = 0x04;

	public String baseUrl, companyUrl, thumbnailsUrl;

	/**
	 * Holds the id from the last parsed company reply, whether online or cached; the gotoBtn click
	 * passes it to the page.
	 */
	String companyId;

	int lastSelected = -1;

	static final String mapForSearchCompanyIpKey = "mapForSearchCompanyIP";

	String svgjson;

	/**
	 * Set only by the two constructors that take svgjson; the AttributeSet constructor leaves both
	 * ctx and svgjson null.
	 */
	Context ctx;

	public SvgUIGroupRelative(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);

	}

	public SvgUIGroupRelative(Context context, String svgjson) {
		super(context);
		this.ctx = context;
		initViews(context);
		this.svgjson = svgjson;
	}

	LoadSvgTask loadTask;

	/**
	 * Stores the selection and the tags without loading anything; loading starts when
	 * setSelectedId is called.
	 */
	public SvgUIGroupRelative(Context context, String svgjson, String selectedid,
			HashMap<String, ArrayList<String>> tags) {
		super(context);
		this.ctx = context;
		initViews(context);
		this.svgjson = svgjson;
		this.selectedId = selectedid;
		tagMap = tags;
	}
	
	/**
	 * The id only picks the start page while svgList is empty. Once the list is loaded,
	 * loadSvgData returns early and selectedIndex stays as it was.
	 */
	public void setSelectedId(String id){
		this.selectedId = id;
		loadSvgData();
	}

	/**
	 * Replaces any list already under the key. Once pages exist, the whole tagMap is pushed to the
	 * adapter and the adapter is refreshed.
	 */
	public void putTagList(String key, ArrayList<String> list) {
		if (tagMap == null)
			tagMap = new HashMap<String, ArrayList<String>>();
		tagMap.put(key, list);
		if (pagerAdapter != null) {
			pagerAdapter.addMarks(tagMap);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any earlier task is cancelled first, and a cancelled AsyncTask skips onPostExecute, so only
	 * the latest task goes on to build or download.
	 */
	private void loadSvgData() {
		if (svgList != null && svgList.size() > 0)
			return;

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadSvgTask();
		loadTask.execute();

	}

	/**
	 * Each entry goes through putTagList, so the adapter is refreshed once per entry.
	 */
	public void putAllTags(HashMap<String, ArrayList<String>> tags) {
		Iterator<Entry<String, ArrayList<String>>> itr = tags.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Entry<String, ArrayList<String>> next = itr.next();
			putTagList(next.getKey(), next.getValue());
		}
	}

	private void checkJsonArray(String json) {
		try {
			JSONArray ar = new JSONArray(json);

			if (ar != null && ar.length() > 0) {
				for (int i = 0; i < ar.length(); i++) {
					String str = ar.getString(i);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills svgData from cached files and returns true when some item still needs downloading.
	 * parseSvgList appends, so the guard in loadSvgData keeps a second run from duplicating
	 * entries.
	 */
	class LoadSvgTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// views are touched on the main thread only
			prgloading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean needDownload = false;

			parseSvgList(svgjson);

			if (svgList != null && svgList.size() > 0) {
				for (int i = 0; i < svgList.size(); i++) {
					SvgBean item = svgList.get(i);
					// Items that already have content are skipped, so only items with null svgData
					// are looked up in the cache.
					if (item.svgData == null) {
						String result = "";
						try {
							// Cache files are named by the MD5 of the item's SVG URL, under the
							// SD-card base directory.
							result = FileUtils.getFromSDcard(SDCardUtil
									.getSDCardDir()
									+ "/"
									+ ImageSDcardCache.BASE_FILE_DIRECTORY
									+ Md5Util.md5(item.getSvgUrl()));

						} catch (Exception e) {
							needDownload = true;
						}

						// A null read means there is no cached file. The item stays null, so
						// SvgLoadHandler's scan picks it for download.
						if (result != null) {
							svgList.get(i).svgData = result;
						} else {
							needDownload = true;
						}

					}
				}

			}

			return needDownload;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Without a network, or with nothing missing, pages are built from whatever content is
			// present.
			if (result && NetUtils.isNetworkAvailable(ctx)) {

				// Codes 3 and 4 make SvgLoadHandler show the sdcard_not_found or
				// sdcard_small_memery text. setupViewFlow is not called in these cases, so the
				// progress bar stays visible.
				if (!SDCardUtil.isAvailable()) {
					Message msg = Message.obtain(mhandler);
					msg.what = 3;
					msg.sendToTarget();
					return;
				}

				if (!SDCardUtil.isEnoughSpace()) {
					Message msg2 = Message.obtain(mhandler);
					msg2.what = 4;
					msg2.sendToTarget();
					return;
				}

				// what 0 with no obj makes SvgLoadHandler scan svgList for the first item lacking
				// content and download it.
				Message msg2 = Message.obtain(mhandler);
				msg2.what = 0;
				msg2.sendToTarget();

			} else {
				setupViewFlow();
			}
		}

	}

	public void initViews(Context context) {
		// Inflates the layout into this view and attaches it, then looks up each child by resource
		// name through ResourcesUtil.
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(
				ResourcesUtil.getLayoutResIndentifier("float_svg_group"), this,
				true);
		prgloading = (ProgressBar) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("emptyProgress"));
		viewFlow = (ViewFlow) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("viewflow"));
		emptyLabel = (TextView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("emptyText"));
		backButton = (ImageView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("back"));

		searchButton = (ImageView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("search"));
		tabScroll = (HorizontalScrollView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("ll_viewpager"));
		tabContainer = (LinearLayout) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("tittle_outer"));
		dialogView = (ViewGroup) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("showDialog"));
		dialogTitle = (TextView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("dialogtittle"));
		infoText = (TextView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("info"));
		closeImage = (ImageView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("close"));
		gotoButton = (Button) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("gotoBtn"));

		arrowContainer = (ViewGroup) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("arrout"));
		rightArrow = (ImageView) rootView.findViewById(ResourcesUtil
				.getIDResIndentifier("rightArr"));
		snapButton = (Button) rootView.findViewById(ResourcesUtil.getIDResIndentifier("snapBtn"));

		// Every listener here is this view, so onClick dispatches on the clicked view's id.
		closeImage.setOnClickListener(this);
		gotoButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		rootView.setOnClickListener(this);
		snapButton.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		// baseUrl comes from the mapForSearchCompanyIpKey entry in www/MDMConfig.json. companyUrl,
		// thumbnailsUrl and the image links built in openImageBrowser all start with it.
		baseUrl = JSConfigJson.getConfigValue(context, "www/MDMConfig.json",
				mapForSearchCompanyIpKey);

		companyUrl = baseUrl + "/epg/company.do";
		thumbnailsUrl = baseUrl + "/epg/getThumbnails.do?appid=YOUR_APP_ID";
	}

	final void setupViewFlow() {
		// The adapter gets the view's current size, which is 0 by 0 if this runs before layout.
		int width = getWidth();
		int height = getHeight();
		prgloading.setVisibility(View.GONE);
		// A fresh adapter is made on each call, so earlier pages and marks are dropped.
		pagerAdapter = new SvgAsyncAdapter(ctx, svgList, tagMap, this,
				width, height);
		if (svgList != null && svgList.size() > 0) {
			// Old tabs are removed first so that a rebuild does not add a second row.
			tabContainer.removeAllViews();
			tabViews = new TextView[svgList.size()];

			for (int i = 0; i < svgList.size(); i++) {
				tabViews[i] = new TextView(ctx);
				tabViews[i].setText(svgList.get(i).name);
				tabViews[i].setTextColor(Color.GRAY);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				tabViews[i].setPadding(10, 2, 10, 2);
				tabViews[i].setGravity(Gravity.CENTER);
				tabContainer.addView(tabViews[i], lp);
				tabViews[i].setOnClickListener(tabClickListener);
			}
			// The highlight, the adapter index and the ViewFlow start page all use the same
			// selectedIndex.
			highlightTab(selectedIndex);
		}

		pagerAdapter.setCurIdx(selectedIndex);
		viewFlow.setAdapter(pagerAdapter, selectedIndex);
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finds the clicked tab by identity and selects it; the loop checks every tab.
			for (int i = 0; i < tabViews.length; i++) {
				if (v == tabViews[i]) {
					selectTab(i);
					highlightTab(i);
				}
			}

			// The last tab's left edge on screen shows whether the row runs past the view, which
			// decides whether the arrow is shown.
			int position[] = new int[2];
			tabViews[tabViews.length - 1].getLocationOnScreen(position);

			int x = position[0];

			updateArrowVisibility(x);
		}
	};

	/**
	 * The selected tab is red and the rest are gray; an index outside the array leaves all tabs
	 * gray.
	 */
	private void highlightTab(int selectedIdx) {
		for (int i = 0; i < tabViews.length; i++) {
			if (selectedIdx == i) {
				tabViews[i].setTextColor(Color.RED);
			} else {
				tabViews[i].setTextColor(Color.GRAY);
			}

		}

	}

	/**
	 * x is a screen coordinate compared with this view's width. For example, with width 720, a
	 * last tab at x 800 shows the arrow, while x 600 hides it but keeps its space.
	 */
	private void updateArrowVisibility(int x) {
		if (x > getWidth()) {
			arrowContainer.setVisibility(View.VISIBLE);
		} else {
			arrowContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void parseSvgList(String json) {
		// A null json leaves svgList as it was.
		if (json != null) {
			try {
				// New items are appended to an existing list rather than replacing it.
				if (svgList == null) {

					svgList = new ArrayList<SvgBean>();
				}

				JSONArray ar = new JSONArray(json);
				if (ar != null && ar.length() > 0) {
					for (int i = 0; i < ar.length(); i++) {
						JSONObject resObject = ar.getJSONObject(i);
						// getString throws when a key is missing, which ends the loop; items
						// already added stay in the list.
						String url = resObject.getString(SvgBean.urlTag);
						String id = resObject.getString(SvgBean.mapidTag);
						String name = resObject.getString(SvgBean.nameTag);
						SvgBean svgitem = new SvgBean(name, id, url);
						svgList.add(svgitem);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (svgList != null && svgList.size() > 0) {
				for (int i = 0; i < svgList.size(); i++) {
					if (selectedId != null
							&& selectedId.equalsIgnoreCase(svgList.get(i).mapid)) {
						selectedIndex = i;
						break;
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getIDResIndentifier("back")) {
			// Closes through ComponentRegistry, then reset drops the data so that a later
			// setSelectedId parses again.
			ComponentRegistry.closeSvgView();
			reset();

		}

		if (v.getId() == ResourcesUtil.getIDResIndentifier("search")) {
			// Sends the current page's mapid to SVGKit.cbSearch; an empty list sends nothing.
			if (svgList != null && svgList.size() > 0) {
				String id = svgList.get(selectedIndex).mapid;
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
						+ "SVGKit.cbSearch(" + toJsArgument(id) + ")");
			}

		}

		if (v.getId() == ResourcesUtil.getIDResIndentifier("close")) {
			hideDialog();
		}

		if (v.getId() == ResourcesUtil.getIDResIndentifier("gotoBtn")) {
			hideDialog();
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "SVGKit.cbOpenCDetail(" + toJsArgument(companyId) + ")");
		}

		// Scrolls the tab row on by one average tab width. For example, widths 80, 100 and 120
		// give 300 / 3 = 100, so scrollBy(100, 0).
		if (v.getId() == ResourcesUtil.getIDResIndentifier("rightArr")) {
			int position[] = new int[2];
			tabViews[tabViews.length - 1].getLocationOnScreen(position);

			int x = position[0];
			Log.i("LastTittleX", x + "tittleHorizon" + tabScroll.getWidth());
			// Scrolls only when the last tab starts beyond the scroll view's width, that is, while
			// tabs are still hidden to the right.
			if (x > tabScroll.getWidth()) {

				int offset = 0;
				for (int i = 0; i < tabViews.length; i++) {
					offset += tabViews[i].getWidth();
				}

				// This is integer division; tabViews has at least one entry whenever it exists.
				int avgWidth = offset / tabViews.length;

				tabScroll.scrollBy(avgWidth, 0);

			}
		}

		if (v.getId() == ResourcesUtil.getIDResIndentifier("snapBtn")) {
			fetchThumbnails();
		}

	}

	/**
	 * Turns a value into a JS argument. null gives null, text that parses as a long stays bare,
	 * and anything else is quoted by JSONObject.quote. For example, "42" gives 42 and A12 gives
	 * "A12" in quotes.
	 */
	private static String toJsArgument(String value) {
		if (value == null) {
			return "null";
		}
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return JSONObject.quote(value);
		}
	}

	/**
	 * The cache file name is the MD5 of thumbnailsUrl. ThumbnailsHandler saves under the same name,
	 * so the offline branch reads what the last online call stored. It always returns "".
	 */
	private String fetchThumbnails() {

		String thumbnailsFileName = Md5Util.md5(thumbnailsUrl);

		String localUrl = SDCardUtil.getSDCardDir() + "/"
				+ ImageSDcardCache.BASE_FILE_DIRECTORY + thumbnailsFileName;

		if (!NetUtils.isNetworkAvailable(ctx)) {
			String bigImgResult = FileUtils.getFromSDcard(localUrl);

			if (bigImgResult != null)
				openImageBrowser(bigImgResult);
			else
				ToastUtil.promptLongTime(ctx, "展馆分布图获取失败");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();

			client.get(ctx, thumbnailsUrl, new ThumbnailsHandler(this,thumbnailsFileName));

		}

		return "";
	}
	
	/**
	 * The Handler's no-argument constructor binds it to the looper of the thread that creates this
	 * view. It reaches back into svgList, downIdx and setupViewFlow.
	 */
	Handler mhandler = new SvgLoadHandler(this);
		

	Handler imageHandler = new ImageBrowseHandler(this);

	/**
	 * Expects {"result":{"file_path":...}} and opens baseUrl + "/img/" + file_path. For example,
	 * file_path h1.png gives baseUrl/img/h1.png. An empty path or a JSON error opens nothing.
	 */
	final void openImageBrowser(String jsonResult) {
		String bigImgUri = "";
		try {
			JSONObject result = new JSONObject(jsonResult).getJSONObject(
					"result");
			bigImgUri = result.getString("file_path");

			if (bigImgUri != null && !bigImgUri.equalsIgnoreCase("")) {
				bigImgUri = baseUrl + "/img/" + bigImgUri;

				String[] sets = new String[] { bigImgUri };

				Intent intent = new Intent(ctx, ImageBrowseActivity.class);
				intent.putExtra("typeId", "netImg");
				intent.putExtra("activeIndex", "0");
				intent.putExtra("showFlag", 1);

				intent.putExtra("imageUrlSet", sets);

				((Activity) ctx).startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTouchSvg(final String id, SvgBean item, final SVG svg, final SVGImageView svgIv,
			View rootView, MotionEvent ev) {
	}

	public void onSvgSelected(String id) {
	}

	@Override
	public void cpOpenCDetail(String companyId) {
		// Makes the same JS call as the gotoBtn click, but with the given id instead of companyId.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "SVGKit.cbOpenCDetail(" + toJsArgument(companyId) + ")");
	}

	@Override
	public void doSearch(String hallId, final String boothNo) {

		// A null or empty booth number does nothing.
		if (boothNo != null && !boothNo.equalsIgnoreCase("")) {

			// The hash input is only a cache key, not the request URL. For example, hallId H1 and
			// boothNo A12 hash companyUrl + "?action=companyNamehallId=H1boothNoA12". The online
			// branch passes the same fileName to CompanyInfoHandler, so the offline read finds
			// what it saved.
			final String fileName = Md5Util.md5(companyUrl + "?action="
					+ "companyName" + "hallId=" + hallId + "boothNo"
					+ boothNo);

			if (!NetUtils.isNetworkAvailable(ctx)) {
				String result = FileUtils.getFromSDcard(SDCardUtil
						.getSDCardDir()
						+ "/"
						+ ImageSDcardCache.BASE_FILE_DIRECTORY + fileName);

				// A missing or empty cache file shows no dialog at all.
				if (result != null && !result.equalsIgnoreCase("")) {

					try {
						JSONObject object = new JSONObject(result).getJSONObject("result");
						companyId = object.getString("id");
						String companyName = object.getString("companyName");
						if (companyName != null
								&& !companyName.equalsIgnoreCase("")) {
							showDialog(boothNo, companyName, true);
						} else {
							showDialog(
									boothNo,
									getResources().getString(
											ResourcesUtil
													.getStringResIndentifier("svg_no_company")),
									false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						showDialog(
								boothNo,
								getResources().getString(
										ResourcesUtil
												.getStringResIndentifier("svg_no_company")),
								false);
					}

				}

			} else {

				// Online, CompanyInfoHandler caches the reply and shows the dialog when the reply
				// arrives.
				RequestParams params = new RequestParams();

				params.put("action", "companyName");

				params.put("hallId", hallId);

				params.put("boothNo", boothNo);

				AsyncHttpClient client = new AsyncHttpClient();

				client.get(companyUrl, params, new CompanyInfoHandler(this,fileName,boothNo));
			}

		}

	}

	final void showDialog(String title, String info, boolean isOpenDetail) {
		dialogView.setVisibility(View.VISIBLE);

		dialogTitle.setText(title);

		infoText.setText(info);

		// isOpenDetail shows or hides the goto button; the title and text are always replaced.
		if (!isOpenDetail) {
			gotoButton.setVisibility(View.GONE);
		} else {
			gotoButton.setVisibility(View.VISIBLE);
		}
	}

	private void hideDialog() {
		dialogView.setVisibility(View.GONE);
	}

	@Override
	public void pageFlip(int direction) {
		Log.i("FLIP", direction + "FLIP");
		// This is the position before any move.
		int nextIndex = viewFlow.getSelectedItemPosition();
		int nextTabIdx = 0;
		// direction 1 moves forward and -1 moves back; any other value moves nothing. With three
		// maps at position 2, direction 1 stays on 2.
		if (direction == 1) {
			if (nextIndex < svgList.size() - 1 && svgList.size() > 1) {
				nextTabIdx = nextIndex + 1;
				pagerAdapter.setCurIdx(nextTabIdx);
				viewFlow.setSelection(nextTabIdx);
			}
		} else if (direction == -1) {
			if (nextIndex > 0 && svgList.size() > 1) {
				nextTabIdx = nextIndex - 1;

				pagerAdapter.setCurIdx(nextTabIdx);
				viewFlow.setSelection(nextTabIdx);
			}
		}
		// Read back from ViewFlow so that selectedIndex follows the page actually shown.
		selectedIndex = viewFlow.getSelectedItemPosition();

		// Resets SvgAsyncAdapter's static focus state after each flip, as selectTab does.
		SvgAsyncAdapter.hasFocusRect = false;
		SvgAsyncAdapter.nowRc = new RectF();
	}

	/**
	 * Uses the same order as pageFlip: index, then adapter, then ViewFlow, then the focus state
	 * reset.
	 */
	private void selectTab(int index) {
		selectedIndex = index;
		pagerAdapter.setCurIdx(index);
		viewFlow.setSelection(index);

		SvgAsyncAdapter.hasFocusRect = false;
		SvgAsyncAdapter.nowRc = new RectF();
	}

	public void reset() {
		// Cancelling keeps onPostExecute from running if it has not run yet, so no build or
		// download starts from that task after reset.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		if(svgList != null){
			// The list is cleared rather than nulled, so the guard in loadSvgData lets the next
			// setSelectedId parse into the same list.
			svgList.clear();
		}
		
		if(pendingKeys != null){
			pendingKeys.clear();
		}
		
		// Tags are dropped as well, so they must be put again after a reset.
		if(tagMap != null)
			tagMap.clear();
		
		// The adapter object itself is kept; the next setupViewFlow replaces it.
		if(pagerAdapter != null){
			pagerAdapter.stop();
			pagerAdapter.clean();
		}
	}

	/**
	 * Does the same cache fill and sends the same follow-up messages as LoadSvgTask.
	 */
	class AsyLoadData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			prgloading.setVisibility(View.VISIBLE);

			parseSvgList(svgjson);

			boolean needDownload = false;

			if (svgList != null && svgList.size() > 0) {
				for (int i = 0; i < svgList.size(); i++) {
					SvgBean item = svgList.get(i);
					if (item.svgData == null) {
						String result = "";
						try {
							result = FileUtils.getFromSDcard(SDCardUtil
									.getSDCardDir()
									+ "/"
									+ ImageSDcardCache.BASE_FILE_DIRECTORY
									+ Md5Util.md5(item.getSvgUrl()));

						} catch (Exception e) {
							needDownload = true;
						}

						if (result != null) {
							svgList.get(i).svgData = result;
						} else {
							needDownload = true;
						}

					}
				}

			}

			return needDownload;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result && NetUtils.isNetworkAvailable(ctx)) {

				if (!SDCardUtil.isAvailable()) {
					Message msg = Message.obtain(mhandler);
					msg.what = 3;
					msg.sendToTarget();
					return;
				}

				if (!SDCardUtil.isEnoughSpace()) {
					Message msg2 = Message.obtain(mhandler);
					msg2.what = 4;
					msg2.sendToTarget();
					return;
				}

				Message msg2 = Message.obtain(mhandler);
				msg2.what = 0;
				msg2.sendToTarget();

			} else {
				setupViewFlow();
			}
		}

	}

}
