/*
 * Shows a dialog with a title, a message and two text buttons, built from a layout in the
 * constructor so that every setter works right after construction. A click on either button first
 * dismisses the dialog and then calls the matching method on the listener given to
 * setOnClickListener, if one is set. The left button is held in mBtnConfirm and the right one in
 * mBtnCancel.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.free.hot.novel.R;

public class CustomAlertDialog extends Dialog{
	
	private TextView mTitleView;
	private TextView mContentView;
	private TextView mBtnConfirm;
	private TextView mBtnCancel;
	
	
	public CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialog);
		initContentView();
	}
	
	/**
	 * Called from the constructor, and each setter relies on the views it finds here. Calling it
	 * again inflates a fresh layout and rebinds all four fields to the new views.
	 */
	public  void initContentView(){
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.nv_custom_alert_dialog, null);
		setContentView(dialogView);
		mTitleView = (TextView) dialogView.findViewById(R.id.title);
		mContentView = (TextView) dialogView.findViewById(R.id.content);
		mBtnConfirm = (TextView) dialogView.findViewById(R.id.btn_left);
		mBtnCancel = (TextView) dialogView.findViewById(R.id.btn_right);
		mBtnConfirm.setOnClickListener(mOnBtnClickListener);
		mBtnCancel.setOnClickListener(mOnBtnClickListener);
	}
	
	public void setTitle(String message){
		mTitleView.setText(message);
	}
	
	@Override
	public void setTitle(int resId){
		mTitleView.setText(resId);
	}
	
	public void setContent(String text){
		mContentView.setText(text);
	}
	
	public void setContent(int resId){
		mContentView.setText(resId);
	}
	
	public void setLeftBtnText(String text){
		mBtnConfirm.setText(text);
	}
	public void setLeftBtnText(int resId){
		mBtnConfirm.setText(resId);
	}
	
	public void setRightBtnlText(String text){
		mBtnCancel.setText(text);
	}
	
	public void setRightBtnlText(int resId){
		mBtnCancel.setText(resId);
	}
	
	/**
	 * Both branches dismiss before calling the listener, so the dialog closes even when no
	 * listener is set. A view with any other id does nothing.
	 */
	private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_left){
				dismiss();
				if(mOnClickListener != null){
					mOnClickListener.onLeftBtnClick();
				}
			}else if(v.getId() == R.id.btn_right){// 取消
				dismiss();
				if(mOnClickListener != null){
					mOnClickListener.onRightBtnClick();
				}
			}
		}
	};
	
	
	/**
	 * Stays null until setOnClickListener is called, and while it is null the buttons only
	 * dismiss.
	 */
	private OnClickListener mOnClickListener;
	
	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}


	/**
	 * onLeftBtnClick answers btn_left and onRightBtnClick answers btn_right, whatever text those
	 * buttons show.
	 */
	public interface OnClickListener{
		void onLeftBtnClick();
		void onRightBtnClick();
	}
	
	
}
