/*
 * Hosts a camera viewer. initUI inflates a layout into this view, wires a PlayerWidget, a back
 * button and four pan/tilt buttons, and registers for player events. openMonitorForID reads a
 * camera index string and checks it against the login flag and camera list held statically by
 * MonitorCallback. For an online camera it starts playback, and either way it reports the outcome
 * to page script through openInfoCallback. Player state and error codes become short toast
 * messages, and stopPlayer runs before each open and on back.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ancda.player.OnPlayerWidgetListener;
import com.ancda.player.PlayerWidget;
import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaPlayer;
import com.dalretra.mdm.callback.MonitorCallback;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.WebViewUtil;

public class MonitorLayout extends LinearLayout implements OnPlayerWidgetListener
{
	private ViewGroup cameraView;
	TextView camNameTxt;
	PlayerWidget m_Player = null;
	Context ctx;

	public MonitorLayout(Context context)
	{
		super(context);
		ctx = context;
		initUI();
	}
	
	public MonitorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
		initUI();
	}
	
	public void initUI() {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// With attachToRoot true the layout is added to this view and the returned group is this
		// view itself, so the lookups below search the inflated children.
		cameraView = (ViewGroup) inflater.inflate(
				ResourcesUtil.getLayoutResIndentifier("activity_camera"),
				MonitorLayout.this, true);
		camNameTxt = (TextView) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("camName"));
		
		m_Player = (PlayerWidget) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("playerWidget"));
		// Routes player events to onPlayerState and onCommandState below.
		m_Player.setOnPlayerWidgetListener(this);
		
		ImageView backIv = (ImageView) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("back"));
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the stream before navigating back so playback does not keep running.
				stopPlayer();
				ComponentRegistry.back();	
			}
		});
		
		ImageButton left = (ImageButton) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("left"));
		left.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts a continuous left pan and releasing sends the matching stop
				// code, passed as the enum ordinal. Returning false leaves the event unconsumed,
				// so the button keeps its normal pressed handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//左转停
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzLeftStop.ordinal());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//左转
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzLeft.ordinal());
				}
				return false;
			}
		});
		
		ImageButton right = (ImageButton) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("right"));
		right.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press and release pattern as the left button, for right.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//右转停
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzRightStop.ordinal());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//右转
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzRight.ordinal());
				}
				return false;
			}
		});
		
		ImageButton up = (ImageButton) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("up"));
		up.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press and release pattern, for tilting up.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//上停
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzUpStop.ordinal());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//上 
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzUp.ordinal());
				}
				return false;
			}
		});
		
		ImageButton down = (ImageButton) cameraView.findViewById(ResourcesUtil.getIDResIndentifier("down"));
		down.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press and release pattern, for tilting down.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//下停
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzDownStop.ordinal());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//下 
					m_Player.PtzCommand(AncdaPlayer.PtzCode.ptzDown.ordinal());
				}
				return false;
			}
				});
		
	}
	
	public void getMonitorList() {}
	

	public void openMonitorForID(String monitorId, Context context) {
		
		// Stopping first means a failed open also leaves no earlier stream running.
		stopPlayer();
		if (monitorId == null) {
			openInfoCallback(false);
		} else {
			int cameraIndex;
			try {
				// A non-numeric id such as "abc" fails parsing and reports 0 to the page.
				cameraIndex = Integer.parseInt(monitorId);
			} catch (Exception e) {
				openInfoCallback(false);
				return;
			}
			if (!MonitorCallback.m_bLogin) {
				openInfoCallback(false);
				return;
			}
			// The id is a zero-based index into the camera list: with 3 cameras "2" is accepted,
			// while "3" or "-1" report failure.
			if (!MonitorCallback.m_lstCamera.isEmpty()
					&& cameraIndex >= 0
					&& cameraIndex < MonitorCallback.m_lstCamera.size()) {
				AncdaCamera camera = MonitorCallback.m_lstCamera
						.get(cameraIndex);
				String camName = MonitorCallback.m_lstCamera.get(cameraIndex).Name; 
				if (camera.isOnline == true) {
					camNameTxt.setText(camName);
					m_Player.SetCurrentNetwork(0);
					// Playback uses the camera's Name and Key, and alarm and audio are turned off
					// right after the start.
					m_Player.StartPlayer(camera.Name, camera.Key, ctx);
					m_Player.EnableAlarm(false);
					m_Player.EnableAudio(false);
					openInfoCallback(true);
					return;
				} else {
					openInfoCallback(false);
					return;
				}
				
			} else {
				openInfoCallback(false);
				return;
			}
		}
		
		}

	/**
	 * Builds a call to Monitor.cbOpenMonitorForID on the page's script object, passing 1 after
	 * playback starts and 0 on any failure, and runs it through WebViewUtil.
	 */
	public void openInfoCallback (boolean valid ){
		String openInfoRes = "";
		if (valid) {
			openInfoRes = Constants.JS_OBJECT_PREFIX + "Monitor.cbOpenMonitorForID(1)";
		}else {
			openInfoRes =  Constants.JS_OBJECT_PREFIX + "Monitor.cbOpenMonitorForID(0)";
		}
		WebViewUtil.executeJS(openInfoRes);
	}
	
	private void setFullScreenPort ()
	{
	}
	
	final void stopPlayer()
	{
		//停止播放
		if (m_Player != null) {
			m_Player.StopPlay();
		}
	}

	@Override
	public void onCommandState(int classId, int paramId) {
	}

	@Override
	public void onPlayerState(int state, int error) {
		// Play-failed (0x010A) and intercom (0x010C) states are refined by the error code; any
		// state or code not listed shows nothing.
		switch(state)
		{
			case 0x0107:  // 正在重连
				updatMessage("正在重连...");
				break;
			case 0x010A:  // 播放失败
				switch(error)
			{
				case 0x0203:   // 设备已经离线
					showMessage("视频已经离线...");
					break;
				case 0x0202:   // 用户校验失败
					showMessage("用户校验失败...");
					break;
				case 0x02ff:   // 未知的错误
					showMessage("未知的错误...");
					break;
				case 0x0201:   // 网络连接失败
					showMessage("网络连接失败...");
					break;
				default:break;
			}
				break;
			case 0x010C:  // 对讲状态
				switch(error)
			{
				case 0x0000:   // 对方停止通话
					showMessage("对方停止通话。");
					break;
				case 0x0001:   // 开始通话
					showMessage("开始通话...");
					break;
				case 0x0204:   // 对端对讲通道占用
					showMessage("对讲通道使用中，请稍候再试。");
					break;
				case 0x0205:   // 本地音频设备给占用
					showMessage("本地音频设备给占用，请关闭其他音频程序。");
					showMessage("对方停止通话。");
					break;
				default:break;
			}
				break;
			default:break;
		}
	}
	/**
	 * Forwards to showMessage, so reconnect notices show as the same short toast.
	 */
	void updatMessage(String msg){
		showMessage(msg);
	}
	void showMessage(String msg){
		// Each message is a short toast anchored at the bottom edge with no offset.
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);  
		toast.setGravity(Gravity.BOTTOM, 0, 0);  
		toast.show(); 
	}
}
