/*
 * Connects web page calls to a camera monitoring session and reports results back through
 * JavaScript callbacks. login registers SessionHandler and logs in on the UI thread. Its events
 * either report a failure message or, on success, walk the node tree into the camera list and set
 * the login flag. getMonitorList serializes that list, so it only has entries after a successful
 * login. The session, flag, list and context are static, so every instance shares them.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaNode;
import com.ancda.sdk.AncdaSession;
import com.dalretra.mdm.activity.MyCameraShowActivity;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.MonitorLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 
 * <p>Description:艾安达监控功能</p>
 */
public class MonitorCallback extends BaseCallback{
	private final static String LogTag = "AncdaLog";
	/**
	 * Each constructor overwrites this, so all instances do their UI work with the most recently
	 * supplied context.
	 */
	static Context ctx;
	public static AncdaSession m_Session = AncdaSession.shareInstance();
	
	public static boolean m_bLogin = false;
	/**
	 * A camera's position here is the id that getMonitorList reports to the page.
	 */
	public static ArrayList<AncdaCamera> m_lstCamera = new ArrayList<AncdaCamera>();
	MonitorLayout  monitorView;
	
	public MonitorCallback(Context context) {
		super(context);
		ctx = context;
	}

	public MonitorCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		ctx = context;
	}

	public void openCamera() {
		Intent intent = new Intent(this.context, MyCameraShowActivity.class);
		this.context.startActivity(intent);
	}

	public void login(final String host, final String port, final String user,
			final String pwd) {
		try {
			// A non-numeric port throws here before anything is posted; the catch reports it.
			final int portNumber = Integer.parseInt(port);
			ActivityUtil.runOnUIThread(ctx, new Runnable() {
				@Override
				public void run() {
					// Resets the flag and list and detaches SessionHandler before it is added
					// again for this login.
					logout();
					
					m_Session.addHandler(SessionHandler);
					m_Session.Login(host, (short) portNumber, user, pwd);
				}
			});
		} catch (Exception e) {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Monitor.cbLogin(0,'出现无法预知的错误，请和开发商联系。')");
		}
	}

	public void logout() {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				MonitorCallback.m_bLogin = false;
				MonitorCallback.m_lstCamera.clear();
				m_Session.removeHandler(SessionHandler);
				m_Session.Logout();
			}
		});
	}

	public void getMonitorList() {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				// A missing list and an empty list both give code 0 with the text of an empty
				// array, and no JSON is built.
				if (MonitorCallback.m_lstCamera == null || MonitorCallback.m_lstCamera.isEmpty())
					WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Monitor.cbGetCameraList(0,'[]')");
				else
				{
					try {
						JSONArray json = new JSONArray();	
						int count = MonitorCallback.m_lstCamera.size();
						for (int i = 0; i < count; ++i) {
							JSONObject item = new JSONObject();
							// Ids are list positions, so three cameras give
							// [{"id":0,...},{"id":1,...},{"id":2,...}].
							item.put("id", i);
							item.put("name", MonitorCallback.m_lstCamera.get(i).Name);
							json.put(item);
						}
						
						System.out.println(json.toString());
						// The JSON text is passed as a quoted JavaScript string, so the page
						// receives a string to parse rather than an object literal.
						WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Monitor.cbGetCameraList(1," + toJsString(json.toString()) + ")");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void openMonitorForID(final String id) {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				if (monitorView == null)
					monitorView = new MonitorLayout(ctx);
				if(monitorView != null){
					monitorView.setVisibility(View.VISIBLE);
					monitorView.openMonitorForID(id,ctx);
					//添加到组件列表
					// The view is attached whenever back() has taken it off the page; its name is
					// recorded once.
					if (monitorView.getParent() == null) {
						monitorView.setLayoutParams(Constants.LINEAR_FULL_SCREEN_PARAMS);
						ComponentRegistry.getRootLayout().addView(monitorView, Constants.RELATIVE_FULL_SCREEN_PARAMS);
					}
					if (!ComponentRegistry.getInstance().getComponentNames().contains("monitorView")) {
						ComponentRegistry.getInstance().addComponentName("monitorView");
					}
				}
			}
		});
	}
	
	/**
	 * Session events arrive as a Bundle: "event" selects the branch, and "wparam" and "lparam"
	 * carry the details.
	 */
	Handler SessionHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			switch (b.getInt("event")) {
			case 771: {

				logout();

				String resultMsg = "";
				switch (b.getInt("wparam")) {
				case 1025:
					resultMsg = "无法连接到服务器，请检查网络是否工作正常。";
					break;
				case 1026:
					// Only for this wparam does the lparam value choose the message, through
					// GetErrorDesc.
					resultMsg = GetErrorDesc(b.getInt("lparam"));
					break;
				case 1028:
					resultMsg = "用户已经过期，请进行续费处理。";
					break;
				default:
					resultMsg = "出现无法预知的错误，请和开发商联系。";
					break;
				}
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Monitor.cbLogin(0,'" + resultMsg + "')");
			}
				break;
			case 773: {
				// The list is filled before the flag is set and the page is told, so the success
				// callback can already read the cameras.
				loadAllCamera();
				m_bLogin = true;
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Monitor.cbLogin(1,'登录完成')");
			}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029 are
	 * escaped too, because JavaScript source treats them as line terminators and they would break
	 * the evaluated literal.
	 */
	private static String toJsString(String s) {
		return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	// 获取错误码分析
	final String GetErrorDesc(int errorCode) {
		// A code not listed below keeps this text with the number inserted, e.g. code 42 yields a
		// message containing (42).
		String resultMsg = String.format("未预知的错误(%d)，请稍后重试！", errorCode);
		switch (errorCode) {
		case 7:
			resultMsg = "用户名或者密码错误，请重新输入！";
			break;
		case 18:
			resultMsg = "用户已经过期，请进行续费！";
			break;
		case 23:
			resultMsg = "用户已经达到同时登录上限，请稍后重试！";
			break;
		case 3:
			resultMsg = "用户已经在别处登录，请稍后再试！";
			break;
		case 21:
			resultMsg = "客户端版本错误，请重新下载安装！";
			break;
		case 9:
		case 10:
		case 24:
			resultMsg = "网络正忙，请稍后再试！";
			break;
		}
		return resultMsg;
	}

	void loadAllCamera() {
		// Clearing first keeps repeated successful logins from appending duplicate cameras.
		m_lstCamera.clear();
		fillChildrenForNode("");
	}

	/**
	 * Depth-first walk: a node's own cameras are appended before each child's subtree, so list
	 * order follows the tree. Null arrays from the session are skipped.
	 */
	void fillChildrenForNode(String key) {
		AncdaCamera[] cameras = m_Session.GetCamera(key);
		AncdaNode[] nodes = m_Session.GetNode(key);

		if (cameras != null) {
			for (AncdaCamera camera : cameras) {
				m_lstCamera.add(camera);
				Log.d(LogTag, "CameraName:" + camera.Name);
			}
		}
		if (nodes != null) {
			for (AncdaNode node : nodes) {
				fillChildrenForNode(node.Key);
				Log.d(LogTag, "NodeName:" + node.Name);
			}
		}
	}
}
