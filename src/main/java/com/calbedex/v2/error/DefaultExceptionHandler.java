/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler
 * that was there before. On a crash it builds a short text report, which CrashFlowHandler sends to
 * the event URL, then passes the exception on to the earlier handler.
 */
package com.calbedex.v2.error;

import android.content.Context;
import android.os.Looper;

import com.calbedex.v2.handler.CrashFlowHandler;

public class DefaultExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    private static Thread.UncaughtExceptionHandler mPrevHandler;

    /**
     * Guards init so repeated calls do not install the handler over itself and lose the real
     * previous handler.
     */
    private static boolean sHasInited = false;

    public static void init(Context context) {
        if (sHasInited) {
            return;
        }
        sHasInited = true;
        mPrevHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
    }


    /**
     * Report format is the message, then each stack frame prefixed by ";", cut to 500 characters.
     * A null message is appended as the text "null".
     */
    private void sendCrashReport(Throwable e) {
        StringBuffer messages = new StringBuffer();
        messages.append(e.getMessage());
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            messages.append(";");
            messages.append(elements[i].toString());
        }
        String info = messages.toString();
        if (info.length() > 500) {
            info = info.substring(0, 500);
        }
        
        CrashFlowHandler.doCrash(info);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable e) {

        e.printStackTrace();
        // On the main thread the report goes out on a new thread, and the handler sleeps one
        // second before passing the crash on. The send is not awaited beyond that second; on any
        // other thread it is sent inline.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sendCrashReport(e);
        } else {
            //create thread to send the crash report
            new Thread() {
                public void run() {
                    sendCrashReport(e);
                }
            }.start();

            //just wait.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }
        // Null when no default handler existed before init.
        if (mPrevHandler != null) {
            mPrevHandler.uncaughtException(thread, e);
        }
    }

}
