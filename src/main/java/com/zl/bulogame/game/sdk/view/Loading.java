package com.zl.bulogame.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a hint line, shown in a dialog while its content loads.
 */
public class Loading extends LinearLayout {

	private TextView mHint;

	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		mHint = new TextView(context);
		addView(mHint);
	}

	public void setHintContent(String hint) {
		mHint.setText(hint);
	}

	/**
	 * Hides the view once the content is there.
	 */
	public void dismiss() {
		setVisibility(GONE);
	}
}
