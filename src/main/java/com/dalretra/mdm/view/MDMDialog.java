/*
 * An AlertDialog that shows a centered message, optionally with a progress spinner, and can
 * dismiss itself after a delay. The constructors store the values and center the window. onCreate
 * later inflates the layout by resource name and applies them, so the values must be set before
 * the dialog is first shown.
 */
package com.dalretra.mdm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalretra.mdm.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MDMDialog extends AlertDialog
{
	private int dialogType = 0;
    private String mLoadingBarText; 
    private int inDuration=0;
	
	public MDMDialog(Context context,String mLoadingBarText) {
		super(context);	
		this.mLoadingBarText=mLoadingBarText;
		setProperty() ;
	}
	
	public MDMDialog(Context context,String type,String mLoadingBarText, int inDuration){
		super(context);
		this.mLoadingBarText=mLoadingBarText;
		this.inDuration=inDuration;
		// type must be a decimal integer string, or Integer.valueOf throws NumberFormatException;
		// type 0 hides the progress bar and any other value keeps it.
		dialogType=Integer.valueOf(type);
		setProperty() ;
	}

	private void setProperty() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		 dialogWindow.setAttributes(lp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater() ;
		View v = inflater.inflate(ResourcesUtil.getLayoutResIndentifier("downloading_dialog"), null);
		
		ProgressBar progressBar = (ProgressBar)v.findViewById( ResourcesUtil.getIDResIndentifier("loading_bar_progress"));
		if (dialogType == 0)
		{	
			progressBar.setVisibility(View.GONE);
		}
		
		TextView textView=(TextView)v.findViewById(ResourcesUtil.getIDResIndentifier("loading_bar_text"));
		textView.setText(mLoadingBarText);
		getWindow().setContentView(v);
		// inDuration is in milliseconds, as Timer.schedule takes it, and 0 means no auto-dismiss;
		// the task dismisses the dialog, then cancels the timer so its thread ends.
		if (inDuration!=0) {
			final Timer timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					MDMDialog.this.dismiss();
					timer.cancel();
				}
			}, inDuration);
		}
			
		
	}
}
