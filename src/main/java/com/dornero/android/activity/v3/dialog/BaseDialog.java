/*
 * Dialog shell that fills the window with a RelativeLayout as its content view; subclasses fetch
 * that layout through getLayout and add their own views to it.
 */
package com.dornero.android.activity.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseDialog extends Dialog {
	private RelativeLayout layout;
	 private BaseDialog(Context context) {
		super(context);
		initLayout(context);
	}
	
	public BaseDialog(Context context, int theme) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		initLayout(context);
	}
	
	private void initLayout(Context context){
		layout = new RelativeLayout(context);
		// -1 is MATCH_PARENT for both width and height, so the layout fills the dialog.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		layout.setLayoutParams(params);
		setContentView(layout);
	}
	
	private void dismissSelf(){
		dismiss();
	}
	
	public final View getLayout(){
		return layout;
	}
	
}
