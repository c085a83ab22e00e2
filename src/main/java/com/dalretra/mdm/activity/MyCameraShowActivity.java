/*
 * Logs into a camera session, collects the account's cameras and streams the first one into a
 * player widget with talk controls. login attaches messageHandler to the session and then calls
 * Login. The handler shows progress, rebuilds the camera list and sets loggedIn when login
 * completes, and logs out on disconnect with an error toast. The widget reports its own states
 * through onPlayerState. logout detaches the handler, clears the list and stops playback, and it
 * runs before every login and on pause.
 */
package com.dalretra.mdm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ancda.player.OnPlayerWidgetListener;
import com.ancda.player.PlayerWidget;
import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaNode;
import com.ancda.sdk.AncdaSession;
import com.dalretra.mdm.util.ResourcesUtil;

import java.util.ArrayList;

public class MyCameraShowActivity extends Activity implements OnPlayerWidgetListener {

	private static final String logTag = "AncdaLog";
	private TextView statusText;
	/**
	 * login and logout add and remove messageHandler on this session object.
	 */
	private AncdaSession session = AncdaSession.shareInstance();
	PlayerWidget playerWidget = null;
	/**
	 * Filled only by refreshCameras and emptied by logout; playback uses only index 0.
	 */
	ArrayList<AncdaCamera> cameras = new ArrayList<AncdaCamera>();
	/**
	 * Set true only by the login-complete event and false only in logout.
	 */
	boolean loggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutResIndentifier("copyactivity_camera"));

		statusText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("txtState"));

		playerWidget = (PlayerWidget) findViewById(ResourcesUtil.getIDResIndentifier("playerWidget"));

		playerWidget.setOnPlayerWidgetListener(this);

		// 点击登录按钮，开始登录。
		Button btnLogin = (Button) findViewById(ResourcesUtil.getIDResIndentifier("btnLogin"));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		// 点击注销按钮，注销登录。
		Button btnLogout = (Button) findViewById(ResourcesUtil.getIDResIndentifier("btnLogout"));
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logout();
			}
		});

		// 点击开启按钮，开始接收。
		Button btnStartPlay = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("btnStartPlay"));
		btnStartPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: logged in, at least one camera, first camera online. Each
				// failure shows a toast and returns without touching the player.
				if (!loggedIn) {
					showToast("请先登录.");
					return;
				}

				if (cameras.isEmpty()) {
					showToast("账户没有绑定摄像机.");
					return;
				}

				AncdaCamera camera = cameras.get(0);

				if (!camera.isOnline) {
					showToast("摄像机" + camera.Name + "不在线！");
					return;
				}

				// The activity is passed as listener, so player states arrive in onPlayerState;
				// alarm and audio are switched off right after starting.
				playerWidget.SetCurrentNetwork(0);

				playerWidget.StartPlayer(camera.Name, camera.Key,
						MyCameraShowActivity.this);

				playerWidget.EnableAlarm(false);
				playerWidget.EnableAudio(false);
			}
		});

		// 点击停止按钮停止监听
		Button btnStopPlay = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("btnStopPlay"));
		btnStopPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops talk as well as playback, so one button ends both.
				playerWidget.StopTalk();
				playerWidget.StopPlay();
			}
		});

		// 点击开启按钮，开始对讲。
		Button btnStartTalk = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("btnStartTalk"));
		btnStartTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playerWidget.StartTalk();
			}
		});

		// 点击关闭按钮，停止对讲。
		Button btnStopTalk = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("btnStopTalk"));
		btnStopTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playerWidget.StopTalk();
			}
		});
	}

	@Override
	public void onCommandState(int classId, int paramId) {
		
	}

	@Override
	public void onPlayerState(int state, int errCode) {
		// Only the listed state codes change the UI; other states, and error codes without a case,
		// are ignored.
		switch (state) {
		case 267:
			showStatus("正在登录...");
			break;
		case 257:
			showStatus("正在连接...");
			break;
		case 263:
			showStatus("正在重连...");
			break;
		case 258:
			showStatus("正在打开...");
			break;
		case 260:
			showStatus("正在播放...");
			break;
		case 266:
			// 播放出错
			switch (errCode) {
			case 514:
				showToast("用户校验失败...");
				break;
			case 515:
				showToast("视频已经离线...");
				break;
			case 513:
				showToast("网络连接失败...");
				break;
			case 767:
				showToast("未知的错误...");
				break;
			}
			break;
		case 268:
			// 对讲状态
			switch(errCode){
			case 1:
				showToast("开始通话...");
				break;
			case 516:
				showToast("对讲通道使用中，请稍候再试。");
				break;
			case 517:
				showToast("本地音频设备给占用，请关闭其他音频程序。");
				// falls through
			case 0:
				showToast("对方停止通话。");
				break;
			default://其他错误
				
				break;
			}
			break;
		}
	}

	void showStatus(String text) {
		statusText.setText(text);
	}

	void showToast(String text) {
		Toast toast = Toast.makeText(MyCameraShowActivity.this, text,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * Adds the cameras under key, then recurses into each child node's key, so a node's cameras
	 * come before those of its sub-nodes. A null array from either call is skipped. Example: a key
	 * with camera A and node N holding camera B yields [A, B].
	 */
	void loadCameras(String key) {
		AncdaCamera[] deviceCamera = session.GetCamera(key);
		AncdaNode[] deviceNode = session.GetNode(key);
		if (deviceCamera != null) {
			for (AncdaCamera camera : deviceCamera) {
				cameras.add(camera);
				Log.d(logTag, "CameraName:" + camera.Name);
			}
		}
		if (deviceNode != null) {
			for (AncdaNode node : deviceNode) {
				loadCameras(node.Key);
				Log.d(logTag, "NodeName:" + node.Name);
			}
		}
	}

	void refreshCameras() {
		// Clears first because loadCameras only appends.
		cameras.clear();
		loadCameras("");
	}

	/**
	 * Maps the lParam of a disconnect with wParam 1026 to a message. Codes 9, 10 and 24 share one
	 * text, and unknown codes embed the number, so 42 gives the default text ending in (42).
	 */
	private String getErrorMessage(int code) {
		String errMsg = "";

		switch (code) {
		case 9:
		case 10:
		case 24:
			errMsg = "网络正忙，请稍后再试！";
			break;
		case 3:
			errMsg = "用户已经在别处登录，请稍后再试！";
			break;
		case 7:
			errMsg = "用户名或者密码错误，请重新输入！";
			break;
		case 18:
			errMsg = "用户已经过期，请进行续费！";
			break;
		case 23:
			errMsg = "用户已经达到同时登录上限，请稍后重试！";
			break;
		case 21:
			errMsg = "客户端版本错误，请重新下载安装！";
			break;
		default:
			errMsg = String.format("未预知的错误(%d)，请稍后重试！", code);
		}

		return errMsg;
	}

	/**
	 * The event code comes from the message's data bundle; wparam and lparam are read only on
	 * disconnect.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			int lParam, wParam;
			int lEvent = message.getData().getInt("event");

			switch (lEvent) {
			case 769:
				showStatus("正在连接. . .");
				break;
			case 772:
				showStatus("正在登录 . . .");
				break;
			case 773:
				// The camera list is rebuilt before loggedIn turns true.
				refreshCameras();
				showStatus("登录完成...");
				loggedIn = true;
				break;
			case 774:
				showStatus("正在更新列表. . .");
				break;
			case 771:
				// 连接断开
				logout();
				wParam = message
						.getData()
						.getInt("wparam");
				lParam = message
						.getData()
						.getInt("lparam");
				String errMessage = "";
				switch (wParam) {
				case 1025:
					errMessage = "无法连接到服务器，请检查网络是否工作正常。";
					break;

				case 1026:
					errMessage = getErrorMessage(lParam);
					break;

				case 1028:
					errMessage = "用户已经过期，请进行续费处理。";
					break;
				default:
					errMessage = "出现无法预知的错误，请和开发商联系。";
					break;
				}

				showToast(errMessage);
				break;
			}
		}
	};

	/**
	 * Clears local state first, then detaches the handler so no further events arrive, stops
	 * playback and ends the session.
	 */
	void logout() {
		loggedIn = false;
		cameras.clear();
		
		session.removeHandler(messageHandler);

		playerWidget.StopPlay();
		
		session.Logout();
	}

	void login() {
		// Logging out first keeps a single handler registration and empties the old camera list
		// before the new login.
		logout();

		session.addHandler(messageHandler);
		
		session.Login("d3.ancda.net", (short) 8116, "demo", "PASSWORD_PLACEHOLDER");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing ends the session, so the user must log in again after returning.
		logout();
	}
}
