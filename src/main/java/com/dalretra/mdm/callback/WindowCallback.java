/*
 * Exposes window, popover, dialog, animation and bounce-view operations to the page in the
 * WebView, and forwards each one to a single ComponentRegistry built from the same context and
 * WebView. The one exception is openHttp, which goes to an XmlHttpRequestManager instead. Calls
 * that change views are posted through ActivityUtil.runOnUIThread. Toast, the animation setters,
 * script evaluation, exit and several bounce calls run on the caller's thread. The string form of
 * open turns blank trailing arguments into "0" and packs all eight values into an array. The array
 * form checks that array, parses the numbers and posts the open to the UI thread.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.component.XmlHttpRequestManager;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.LogUtil;

public class WindowCallback extends BaseCallback {
    private final static String TAG = WindowCallback.class.getSimpleName();
    /**
     * Used only by openHttp; all other operations go through windowMgr.
     */
    final XmlHttpRequestManager xmlHttpMgr;
    /**
     * Every window, popover, dialog, animation and bounce call in this class goes through this one
     * registry instance.
     */
    final ComponentRegistry windowMgr;

	/**
	 * Both managers are created once here and are never replaced, so every call on this callback
	 * shares the same registry state.
	 */
	public WindowCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		xmlHttpMgr = new XmlHttpRequestManager(context);
		windowMgr = new ComponentRegistry(context,currentWebView);
	}

    /**
     * 打开一个Http连接
     */
    public void openHttp(int id, String strMethod, String strUrl, int timeoutInSeconds) {
        // Any exception from open is caught and only logged, so the caller gets no signal that
        // opening failed.
        try {
        	xmlHttpMgr.open(id, strMethod, strUrl, timeoutInSeconds);
        } catch (Exception e) {
            LogUtil.e(TAG,"\u7f51\u7edc\u5b58\u5728\u5f02\u5e38," + e.getMessage());
        }
    }

    /**
     * 当前页面前进
     */
    public void goForward() {
        windowMgr.goForward();
    }

    /**
     * Native提供接口给js层，打印日志。
     */
	public void sendLog(String log) {
		log(log);
	}
	
	/**
     * 关闭当前窗口
     */
    public void close(final int hiddenKeyboard) {
        // The registry's back() runs on the UI thread here, just as in back(), so this call and
        // back() reach the registry the same way.
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                windowMgr.back();
            }
        });
    }

    /**
     * 打开一个actionSheet菜单
     */
	public void actionSheet(String url, String cancelLabel, String[] buttonLabels) {
		windowMgr.actionSheet(url, cancelLabel, buttonLabels);
	}

    /**
     * 显示系统提示信息气泡。参数：
     * @param msg 提示内容
     * @param duration 提示显示时长
     * @param gravity 提示位置
     * @param offset 从设定的位置开始偏移的偏移量
     */
	public void toast(String msg, int duration, String gravity, int offset) {
		// The registry call gets a fixed "0" and 0 before msg and duration, and the remaining
		// parameters are not passed on.
		windowMgr.toast("0", 0, msg, duration);
	}
	
    /**
     * 关闭已显示的toast气泡
     */
	public void closeToast() {
		windowMgr.closeToast();
	}

    /**
     * 从webview自身的historyBack中返回
     */
	public void historyBack(final String windowName, final String popName) {
		// Both history calls are posted to the UI thread with the window and popover names
		// unchanged, so the registry picks the target.
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.historyBack(windowName,popName);
			}
		});
	}

    /**
     * 从webview自身的historyForward进入
     */ 
	public void historyForward(final String windowName, final String popName) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.historyForward(windowName,popName);
			}
		});
	}

    /**
     * 打开一个窗口，后四个参数为空时按"0"处理
     */
	public void open(String windowName, String dataType, String url,
			String aniId, String width, String height, String flag,
			String animDuration) {
        // Eight slots match the exact length that open(String[]) requires, otherwise the array
        // form would discard the call.
        String[] arrays=new String[8];
        arrays[0]=windowName;
        arrays[1]=dataType;
        arrays[2]=url;
        arrays[3]=aniId;
        
        // A null or empty value becomes "0" so that Integer.parseInt in the array form succeeds;
        // for example width "" becomes "0" and the window opens with width 0. aniId gets no such
        // default.
        if(null!=width && !width.equalsIgnoreCase("")){
            arrays[4]=width;
        }else{
            arrays[4]="0";
        }
        if(null!=height && !height.equalsIgnoreCase("")){
            arrays[5]=height;
        }else{
            arrays[5]="0";
        }
        if(null!=flag && !flag.equalsIgnoreCase("")){
            arrays[6]=flag;
        }else{
            arrays[6]="0";
        }
        if(null!=animDuration && !animDuration.equalsIgnoreCase("")){
            arrays[7]=animDuration;
        }else{
            arrays[7]="0";
        }
        // Delegates to the array form, which does the parsing and the UI-thread dispatch.
        open(arrays);
	}

	public void open(String[] arguments) {
		// A null array, or one with any length other than 8, is dropped silently with no error
		// reported back.
		if (arguments == null || arguments.length != 8) {
            return;
        }
		
		// All four numbers are parsed on the caller's thread before anything is posted. A value
		// such as "abc" throws NumberFormatException, its stack trace is printed, and no window is
		// opened.
		try {
            final String inWndName=arguments[0];
            final String inUrl=arguments[2];
			final String inAniID=arguments[3];
			final int inWidth = Integer.parseInt(arguments[4]);
			final int inHeight = Integer.parseInt(arguments[5]);
			
			final int inFlag=Integer.parseInt(arguments[6]);
			final int animDuration = Integer.parseInt(arguments[7]);
			
			// The parsed values are final locals so the Runnable can capture them; the registry
			// then receives 0 as its second argument.
			ActivityUtil.runOnUIThread(context,new Runnable(){
				@Override
				public void run() {
					windowMgr.open(inWndName,0,inUrl,inAniID,inWidth,inHeight,inFlag,animDuration);
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

    /**
     * 窗口返回
     */
    public void back() {
        ActivityUtil.runOnUIThread(context,new Runnable(){
            @Override
            public void run() {
                windowMgr.back();
            }
        });
    }

    /**
     * 调用当前窗口js/html的方法,用于相邻窗口数据的交换
     */
    public void evaluateScript(String target, String type, String jscode) {
        // Both script calls go straight to the registry on the caller's thread, unlike most window
        // operations.
        windowMgr.evaluateScript(target, type, jscode);
	}

	public void evaluatePopoverScript(String target, String popName, String jscode) {
        windowMgr.evaluatePopoverScript(target, popName, jscode);
	}

    /**
     * 打印日志
     */
	public void log(String msg) {
		LogUtil.d(TAG, msg);
	}

    /**
     * 弹出警告窗口
     */
	public void alert(final String msg) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				// The one-argument alert is the three-argument form with an empty title and "ok"
				// as the button label.
				windowMgr.alert("", msg, "ok");
			}
		});
	}

    /**
     * 弹出确认窗口
     */
	public void confirm(final String inTitle, final String inMessage, final String[] inButtonLables) {
		// The label array is handed over as is, so changes the caller makes to it before the
		// Runnable runs would be seen.
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.confirm(inTitle, inMessage, inButtonLables);
			}
		});
	}

    /**
     * 打开一个弹出窗口
     */
    public void openPopover(final String inPopName, final String inDataType, final String url,
			final String data, final int x, final int y, final int width, final int height,
			final int fontSize, final String flag) {
		// All ten popover arguments are captured and passed through unchanged once the UI thread
		// runs the task.
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.openPopover(inPopName, inDataType, url, data, x, y, width, height, fontSize, flag);
			}
		});
	}

	public void closePopover(final String inPopName) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.closePopover(inPopName);
			}
		});
	}

    /**
     * 弹出警告窗口
     */
	public void alert(final String inTitle, final String inMessage, final String inButtonLable) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.alert(inTitle, inMessage, inButtonLable);
			}
		});
	}

    /**
     * 打开一个兄弟窗口
     */
	public void openSlibing(final String inType, final String inDataType, final String inUrl, final String inData, final int inWidth, final int inHeight) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.openSlibing(inType, inDataType, inUrl, inData, inWidth, inHeight);
			}
		});
	}

    /**
     * 显示/影藏某个指定的兄弟窗口。
     */
	public void showSlibing(final String inType) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.showSlibing(inType);
			}
		});
	}

    /**
     * 退回到指定的打开的窗口
     */
    public void goBackTo(final String windowName) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                windowMgr.goBackTo(windowName);
            }
        });
    }

    /**
     * 用于退出应用
     */
	public void exitApp() {
		// Both exit calls reach the registry directly, without being posted to the UI thread.
		windowMgr.exitApp();
	}

    /**
     * 通过dialog方式退出应用，在退出时，会提示是否退出
     */
	public void exitAppWithDialog(){
        windowMgr.exitAppWithDialog();
	}

	/**
	 * The only method here that returns a value, taken synchronously from the registry on the
	 * caller's thread.
	 */
	public String getUrlQuery() {
		return windowMgr.getUrlQuery();
	}

    /**
     * 设置是否上报按键
     * @param keyCode 0 返回键，1 菜单键
     * @param enable 1 开启，0 关闭
     */
    public void setReportKey(int keyCode, int enable) {
        // Values are passed through unchecked; per the doc above, keyCode 0 means back and 1 means
        // menu, and enable 1 turns reporting on.
        windowMgr.setReportKey(keyCode, enable);
    }

    /**
     * 设置popover的位置
     * @param inPopName 弹出窗口标识
     * @param inX
     * @param inY
     * @param inWidth
     * @param inHeight
     */
	public void setPopoverFrame(final String inPopName,final int inX,final int inY,final int inWidth,final int inHeight){
		// Popover position and size are applied on the UI thread, with the name choosing which
		// popover.
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.setPopoverFrame(inPopName,inX,inY,inWidth,inHeight);
			}
		});
	}

    /**
     * 你可以调此方法把当前window 放在最前面
     */
	public void bringToFront(){
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.bringToFront();
			}
		});
	}

	/**
	 * The animation methods from here to commitAnimition run on the caller's thread and pass their
	 * arguments unchanged; any required order between begin, the setters and commit is left to the
	 * registry.
	 */
	public void beginAnimition() {
		windowMgr.beginAnimation();
	}

	public void setAnimitionDelay(int delay) {
        windowMgr.setAnimationDelay(delay);
	}

	public void setAnimitionDuration(int duration) {
        windowMgr.setAnimationDuration(duration);
	}

	public void setAnimitionRepeatCount(int repeatCount) {
        windowMgr.setAnimationRepeatCount(repeatCount);
	}

	public void setAnimitionAutoReverse(int autoReverse) {
        windowMgr.setAnimationAutoReverse(autoReverse);
	}

	public void makeTranslation(int translateWidth, int translateHeight, int translateDepth) {
        windowMgr.makeTranslation(translateWidth, translateHeight, translateDepth);
	}

	public void makeScale(float xScale, float yScale, float zScale) {
		windowMgr.makeScale(xScale, yScale, zScale);
	}

	public void makeRotate(int rotateAngle, int x, int y, int z) {
		windowMgr.makeRotate(rotateAngle, x, y, z);
	}

	public void makeAlpha(float alpha) {
		windowMgr.makeAlpha(alpha);
	}

	public void commitAnimition() {
		windowMgr.commitAnimation();
	}

	/** 为下拉刷新上拉加载添加bounce */
	public void setBounce(String type) {
        // setBounce, notifyBounceEvent and hiddenBounceView call the registry directly, while
        // showBounceView, setBounceParams and resetBounceView are posted to the UI thread.
        windowMgr.setBounce(type);
	}

    /**
     * @param inType  widget.setBounce方法的第一个参数
     * @param inColor
     * @param inFlag
     */
    public void showBounceView(final String inType, final String inColor, final String inFlag) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                windowMgr.showBounceView(inType, inColor, inFlag);
            }
        });
	}

    /**
     * 主动通知bouncing view 事件
     * @param type：Bounce View的事件类型
     * @param eventValue：事件的返回值
     */
    public void notifyBounceEvent(String type, String eventValue) {
        windowMgr.notifyBounceEvent(type, eventValue);
	}

	public void hiddenBounceView(String type) {
        windowMgr.hiddenBounceView(type);
	}

    public void setBounceParams(final String inType, final String inJson) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                windowMgr.setBounceParams(inType, inJson);
            }
        });
	}
	
    /**
     * 主动重置bouncing view
     * @param inType：widget.setBounce方法的第一个参数
     */
	public void resetBounceView(final String inType) {
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.resetBounceView(inType);
			}
		});
	}

    /**
     * 通知H5加载数据完成
     */
	public void finishLoadIndexData() {
		// The completion notice is posted to the UI thread, like the other view-changing calls.
		ActivityUtil.runOnUIThread(context,new Runnable(){
			@Override
			public void run() {
				windowMgr.finishLoadIndexData();
			}
		});
	}
}
