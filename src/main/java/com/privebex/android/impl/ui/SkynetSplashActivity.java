/*
 * Entry activity that reads the "pay" value from SdkEnvironment and decides how to reach the game.
 * For "cm" and "cu" it loads a billing welcome activity by reflection, starts it in a new task and
 * finishes itself. For "ct" and "baidu_dk" it builds a ViewAnimator holding one ImageView and
 * hands that view to a splash loader. Any other value goes straight to startGameAndFinish, which
 * reads the game activity's class name from the string resource g_class_name, so the app must ship
 * that resource.
 */
package com.privebex.android.impl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;

import java.lang.reflect.Field;

public class SkynetSplashActivity extends Activity {

	static {
		// Runs once when the class loads, so LogConfig.init always comes before the LogConfig.load
		// call in onCreate.
		LogConfig.init();
	}

	// 闪屏图片的切换容器
	ViewAnimator animator;

	/**
	 * 启动游戏的任务
	 */
	Runnable delayedStarter = new GameStartRunnable(this);

	/**
	 * 开始游戏,finish当前activity
	 */
	final void startGameAndFinish() {
		try {
			String pkgName = getPackageName();
			// getIdentifier returns 0 when the name is not in the resource table; only then is the
			// generated R$string class read by reflection.
			int rid = getResources().getIdentifier("g_class_name", "string",
					pkgName);
			if (rid == 0) {
				// The generated field is a public static int, so getInt(null) reads it without an
				// instance.
				Class<?> stringClass = Class.forName(pkgName + ".R$string");
				Field classField = stringClass.getField("g_class_name");
				rid = classField.getInt(null);
			}
			Intent intent = new Intent();
			// The string's value is the full class name of the game activity in this package, so
			// the component is addressed explicitly.
			intent.setComponent(new ComponentName(pkgName, getString(rid)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Finishing after the launch removes the splash, so pressing back does not return to
			// it.
			finish();
		} catch (Throwable e1) {
			e1.printStackTrace();
			// A missing resource, missing R class, bad class name or a failed launch all end here,
			// and the activity crashes instead of staying on an empty screen.
			throw new RuntimeException("does your package include file "
					+ "res/values/g_strings.xml?");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogConfig.load();

		// The value is compared case-insensitively, so "CT" picks the same branch as "ct"; it must
		// not be null.
		String payType = SdkEnvironment.getInstance(this)
				.getConfigValue("pay");
		Class<?> clz;
		if (payType.equalsIgnoreCase("cm")) { //移动
			Intent intent;
			try {
				try {
					// Two package locations are tried in order; only when both fail does
					// ClassNotFoundException reach the outer catch.
					clz = Class.forName("cn.cmgame.billing.ui.GameOpenActivity");
				} catch (Exception e) {
					clz = Class.forName("cn.cmgame.billing.api.GameOpenActivity");
				}
				intent = new Intent(this, clz);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("cm jar not found");
			}
		} else if (payType.equalsIgnoreCase("ct")) {//电信
			// setAnimateFirstView(true) makes even the first and only child slide in.
			animator = new ViewAnimator(this);
			setContentView(animator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			animator.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			animator.setAnimateFirstView(true);
			ImageView ctView = new ImageView(this);
			ctView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			animator.addView(ctView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// The loader receives this activity and the still-empty ImageView.
			new TelecomSplashLoader(this, ctView).start();
		} else if (payType.equalsIgnoreCase("baidu_dk")) {//百度多酷
			animator = new ViewAnimator(this);
			setContentView(animator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			animator.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right));
			animator.setAnimateFirstView(true);
			ImageView baiduView = new ImageView(this);
			baiduView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			animator.addView(baiduView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Same setup as the "ct" branch; only the loader class differs.
			new BaiduSplashLoader(this, baiduView).start();
		} else if (payType.equalsIgnoreCase("cu")) {//联通
			try {
				Intent intent;
				try {
					clz = Class.forName("com.unicom.dcLoader.welcomeview");
				} catch (Exception e) {
					clz = Class.forName("com.unicom.dcLoader.welcomeview");
				}
				intent = new Intent(this, clz);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// As in the "cm" branch, the welcome activity runs in a new task and the splash
				// finishes.
				startActivity(intent);
				finish();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("cu jar not found");
			}
		} else {
			// Any other pay value, including an unknown one, skips the splash and opens the game
			// directly.
			startGameAndFinish();
		}
	}
}
