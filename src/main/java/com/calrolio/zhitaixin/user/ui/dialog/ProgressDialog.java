/*
 * Wraps an AlertDialog that shows a custom layout with a title and a ProgressBar, and displays it
 * as soon as it is constructed. Callers either set progress directly with setmProgress, or report
 * lengths with setTotalLen and setCurrentLen, which lenthToHundrad scales into the bar's 0 to mMax
 * range. progressStart launches a background loop that keeps pushing mProgress to the bar and
 * dismisses the dialog once mProgress reaches 100.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;

public class ProgressDialog {
	private Context context;
	private AlertDialog mDialog;
	private AlertDialog.Builder mBuilder;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private String title;
	/**
	 * Starts at 1 so lenthToHundrad can divide before setTotalLen is called; setting it to 0 makes
	 * that division throw ArithmeticException.
	 */
	private int totalLen = 1;
	private int currentLen = 0;
	private int mProgress = 0 , mSecondaryProgress = 0 , mMax = 100 , mVisibility = View.VISIBLE;

	@SuppressLint("InflateParams")
	public ProgressDialog(Context context, String title) {  
		this.context = context ;  
		this.title = title ;
		mBuilder = new AlertDialog.Builder(context, R.style.dialogNoDim);
		mDialog = mBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before the layout is set on its window, so the custom view replaces
		// the content AlertDialog builds on first show; the views are looked up only after that.
		mDialog.show(); 
		View view = LayoutInflater.from(context).inflate(R.layout.my_prgdlg_layout, null);
		Window window = mDialog.getWindow();
		window.setContentView(view);
		mProgressBar = (ProgressBar) window.findViewById(R.id.progressBar) ;
		mTextView = (TextView) window.findViewById(R.id.progressTitle) ;
		mTextView.setText(title);
	}  

	public void dismiss() {  
		mDialog.dismiss();  
	}  
	
	public int getCurrentLen() {
		return currentLen;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalLen() {
		return totalLen;
	}

	public int getmMax() {
		return mMax;
	}

	public int getmProgress() {
		return mProgress;
	}
	
	public int getmSecondaryProgress() {
		return mSecondaryProgress;
	}

	public int lenthToHundrad(int currentLen) {
		// Widens to long before multiplying so large lengths do not overflow int, then truncates:
		// with mMax 100, totalLen 2048 and currentLen 512, 100 * 512 / 2048 gives 25.
		return (int) ((long) this.mMax * currentLen / this.totalLen);
	}
	/**
	 * Loops re-applying mProgress to the bar until it reaches 100, whatever mMax is, then
	 * dismisses; other calls must advance mProgress for the loop to end.
	 */
	private Thread progressRun = new Thread() {
		@Override
		public void run() {
			while(mProgress < 100) {
				mProgressBar.setProgress(mProgress);  
			}
			dismiss();
		}
	};

	/**
	 * Counts mProgress up by one every 100 ms until 100, about ten seconds from 0, then dismisses.
	 */
	private Thread progressCount = new Thread() {
		@Override
		public void run() {
			while(mProgress < 100) {
				mProgress++;  
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dismiss();
		}
	};

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void progressStart() {  
		progressRun.start();
	}  

	public void setCancelable(boolean flag) {  
		mDialog.setCancelable(flag);  
	} 
	
	public void setCurrentLen(int currentLen) {
		this.currentLen = currentLen;
		setmProgress(lenthToHundrad(currentLen));
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {  
		mDialog.setOnCancelListener(cancelListener);  
	}  

	public void setTitle(String title) {  
		this.title = title;
		mTextView.setText(title);  
	}  
	
	/**
	 * Changes only the divisor used by setCurrentLen; the bar's maximum is re-applied with the
	 * existing mMax.
	 */
	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
		setmMax(this.mMax);
	}
	
	public void setmMax(int mMax) {
		this.mMax = mMax;
		mProgressBar.setMax(this.mMax);
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
		mProgressBar.setProgress(this.mProgress);
	}
	
	public void setmSecondaryProgress(int mSecondaryProgress) {
		this.mSecondaryProgress = mSecondaryProgress;
		mProgressBar.setSecondaryProgress(this.mSecondaryProgress);;
	}

	public void show() {  
		mDialog.show();  
	}  
}
