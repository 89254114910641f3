/*
 * WebView preset for dialog pages: the constructor turns on JavaScript, an app cache, a database,
 * DOM storage and form saving under the app's private data directory, and uses reflection for two
 * settings found only on newer API levels. Long presses are swallowed by a
 * ConsumeLongClickListener, and dispatchTouchEvent drops rapid repeated finger lifts so quick
 * double taps don't reach the page.
 */
package com.dornero.android.activity.v3.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public final class CustomWebView extends WebView {
	
	/**
	 * Time in ms of the last ACTION_UP seen by dispatchTouchEvent, including lifts that were
	 * consumed; starting at 0 lets the first lift always pass.
	 */
	long lastTapTime = 0;
	
    public CustomWebView(Context context) {
        super(context);
        
        //设置WebView滚动条样式
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        //启用JavaScript
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        //启用应用缓存,最大5M
        webSettings.setAppCacheEnabled(true);
        // Paths are built from the package name, e.g. /data/data/<package>/activity/cache, so
        // storage stays inside the app's own directory.
        webSettings.setAppCachePath("/data/data/" + context.getApplicationInfo().packageName + "/activity/cache");
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        
        //启用数据库
     	webSettings.setDatabaseEnabled(true);
     	//设置数据库路径
        webSettings.setDatabasePath("/data/data/" + context.getApplicationInfo().packageName + "/activity/database");
        
        //关闭内置缩放控制
        webSettings.setBuiltInZoomControls(false);
        
        //设置渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        //开启页面切换过渡效果
        if (Build.VERSION.SDK_INT > 14)
        {
        	// SDK_INT > 14 means level 15 and up; the call goes through reflection, so a device
        	// without the method throws, the error is printed and the view is still built.
        	try 
        	{
        		Class<?> clazz = Class.forName("android.webkit.WebSettings");
        		Method method = clazz.getMethod("setEnableSmoothTransition", boolean.class);
        		method.invoke(webSettings, true);
        	} 
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
      	}
        
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        
        //保存表单数据
        webSettings.setSaveFormData(true);
        
        //禁止file协议的页面跨域访问
        if (Build.VERSION.SDK_INT >= 16)
        {
	        // Reflection again, for API level 16 and up; any failure is printed and the setting
	        // keeps its default.
	        try 
	        {
	          Class<?> clazz = Class.forName("android.webkit.WebSettings");
	          Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
	          method.invoke(webSettings, false);
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
	    }
        
        //屏蔽长按事件
        this.setOnLongClickListener(new ConsumeLongClickListener(this));
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void applySettings(Context context)
    {
    	//启用JavaScript
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        //启用应用缓存,最大5M
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath("/data/data/" + context.getApplicationInfo().packageName + "/activity/cache");
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        
        //启用数据库
     	webSettings.setDatabaseEnabled(true);
     	//设置数据库路径
        webSettings.setDatabasePath("/data/data/" + context.getApplicationInfo().packageName + "/activity/database");
        
        //关闭内置缩放控制
        webSettings.setBuiltInZoomControls(false);
        
        //设置渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        //开启页面切换过渡效果
        if (Build.VERSION.SDK_INT > 14)
        {
        	try 
        	{
        		Class<?> clazz = Class.forName("android.webkit.WebSettings");
        		Method method = clazz.getMethod("setEnableSmoothTransition", boolean.class);
        		method.invoke(webSettings, true);
        	} 
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
      	}
        
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        
        //保存表单数据
        webSettings.setSaveFormData(true);
        
        //禁止file协议的页面跨域访问
        if (Build.VERSION.SDK_INT >= 16)
        {
	        try 
	        {
	          Class<?> clazz = Class.forName("android.webkit.WebSettings");
	          Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
	          method.invoke(webSettings, false);
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
	    }
    }
    
    /**
     * Only ACTION_UP is filtered; downs and moves always reach super. Example with a 300 ms
     * timeout: lifts at 1000, 1200 and 1450 ms; the first passes (1000 - 0 > 300), the second is
     * consumed (200), and the third is consumed too (250) because the consumed lift also moved
     * lastTapTime forward.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) 
    {
    	//在双击间隔内的连续抬起事件直接消费掉
    	if (ev.getAction() == MotionEvent.ACTION_UP)
    	{
    		long currentTime = System.currentTimeMillis();
    		if(currentTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) 
    		{
    			lastTapTime = currentTime;
    			// Returning true reports the event as handled without passing it to the WebView.
    			return true;
            }
    		lastTapTime = currentTime;
    	}
        return super.dispatchTouchEvent(ev);
    }
}
