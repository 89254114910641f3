/*
 * Installs one process-wide handler for uncaught exceptions. init creates the single instance, and
 * its constructor remembers the earlier default handler and puts itself in its place. On a crash,
 * handleException appends the stack trace to err.log in the app's report directory, which
 * ReportService later uploads. If that write fails, the earlier handler gets the exception;
 * otherwise the process waits five seconds and kills itself. The static d/e/i/w/v wrappers forward
 * to android.util.Log only while DEBUG is true.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** Debug Log */
	public static final boolean DEBUG = true;
	private static final String TAG = "CrashHandler";
	private static Lock mLock = new ReentrantLock();
	// CrashHandler实例
	private static CrashHandler mInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
	private Context mContext;

	private CrashHandler(Context context) {
		mContext = context;
		// The earlier handler is read before it is replaced, so uncaughtException can still
		// delegate to it; reading it afterwards would return this object.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		// Null until init has run.
		return mInstance;
	}

	/**
	 * 初始化CrashHandler实例
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Double-checked under the lock, so only the first call installs a handler; later calls,
		// even with another context, change nothing.
		if (mInstance == null) {
			mLock.lock();
			try {
				if (mInstance == null) {
					mInstance = new CrashHandler(context);
				}
			} finally {
				mLock.unlock();
			}
		}
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// The else branch also runs when the write failed and no earlier handler exists, so in
		// that case the process is killed as well.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果自定义的没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			boolean isNetWork = Tools.hasInternetConnection(mContext);
			try {
				Thread.sleep(5000);// 让程序继续运行5秒再退出
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息
	 * 
	 * @param ex
	 * @return true:处理了该异常信息;否则返回false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		FileWriter writer = null;
		try {
			ex.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);

			String reportDir = Tools.obtainDirPath(this.mContext, "report");
			// Opened in append mode, so traces from several crashes pile up, each followed by
			// three newlines, until a successful upload deletes the file.
			writer = new FileWriter(reportDir + "/err.log", true);
			writer.append(sw.toString() + "\n\n\n");
			writer.flush();
			return true;
		} catch (Exception e) {
			e(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e(e);
			}
		}
		return false;
	}

	/**
	 * 对系统log方法进行包装
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void e(Throwable e) {
		if (DEBUG) {
			e.printStackTrace();
		}
	}
}
