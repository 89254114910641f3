/*
 * Keeps event lines in a private SharedPreferences file and sends them to a count URL. Events
 * travel as newline-separated text. addEvent joins the pending lines and hands them to a
 * SubmitTask on a lazily created single-thread executor. upload posts text through
 * HttpClientHelper.requestAsync, or queues a SaveEventTask that appends it to the stored text when
 * the network is down. uploadSavedEvents reads the stored text back and re-sends it in batches of
 * nine lines. The singleton is built from the context of the first getInstance call, and later
 * contexts are ignored.
 */
package com.privebex.lib.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @description 本地事件对象
 *
 */
public final class EventStore {
    /**
     * Log tag, also read by SaveEventTask.
     */
    String tag = "CountStore";
    //本地存储CountStore文件名
    private String prefsName = "countstore";
    /**
     * Preferences key whose value is the saved newline-separated event text; SaveEventTask reads
     * and rewrites it.
     */
    String eventsKey = "statistics_event";
    /**
     * Static and shared: addEvent drains it on every call, and SaveEventTask appends to it when
     * prefs is null, so those lines leave with the next addEvent.
     */
    static List<String> pendingEvents = new ArrayList<String>();
    private static EventStore instance = null;
    SharedPreferences prefs = null;
    private Context context = null;
    /**
     * Created by whichever method first needs it; having one thread means tasks run in the order
     * they were submitted.
     */
    private static ExecutorService executor = null;
    
    private String defaultCountUrl = "http://sdklog.example/";

    /**
     * With a null context, both prefs and context stay null for the life of the singleton:
     * uploadSavedEvents then sees empty storage, and upload skips the network check and posts
     * directly.
     */
    private EventStore(Context context) {
        if (context != null) {
        	LogUtil.debug(tag, "context is not empty");
            this.context = context;
            this.prefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        } else {
        	LogUtil.error(tag, "context is empty");
        }
    }
    
    /**
     * Not synchronized; the first caller's context fixes prefs and context for good.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }

        return instance;
    }

    /**
     * Re-sends stored lines in groups; this method itself does not remove the stored text.
     */
    public final void uploadSavedEvents() {
        // A missing prefs object is treated as empty storage.
        String local_event = this.prefs == null ?"":this.prefs.getString(eventsKey, "");
        LogUtil.debug(tag, "local eventlength "+ local_event.length());
       
        if (!TextUtils.isEmpty(local_event)) {
        	// String.split drops trailing empty strings, so the final newline adds no empty line.
        	String[] arry =  local_event.split("\n");
        	StringBuilder sb = new StringBuilder();
        	for(int i = 0;i < arry.length;i++){
        		sb.append(arry[i]).append("\n");
        		int num = i+1;
        		if(num%9 == 0){
        			upload(sb.toString());
        			sb.delete(0, sb.length());
        		}
        	}
        	
        	upload(sb.toString());
        	
        }
    }
    /**
     * Synchronized on the instance so concurrent callers do not interleave their drains of
     * pendingEvents.
     */
    public final synchronized void addEvent(String local_content) {
		LogUtil.debug(tag, "add =" + local_content);
		// The trailing newline keeps one event per line once the pending entries are concatenated.
		pendingEvents.add(local_content + "\n");
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = pendingEvents.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
		}
		LogUtil.debug(tag, "sb =" + sb.toString());

		// The Thread is never started; the executor calls its run method, which runs the
		// SubmitTask with the text joined above.
		Thread thread = new Thread(new SubmitTask(this, sb.toString()));
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}

		executor.execute(thread);

		// Cleared only after the snapshot is in sb, so each submitted text holds exactly what was
		// pending at that moment.
		pendingEvents.clear();

	}
    /**
     * Queues a FlushTask behind every task already submitted to the executor.
     */
    public final void flushPending() {
        Thread thread = new Thread(new FlushTask(this));
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(thread);
    }
    /**
     * Uses the count_url config value, falling back to defaultCountUrl; empty content sends
     * nothing.
     */
    public final void upload(final String content) {
        String countUrl = SdkEnvironment.getInstance()
                .getConfigValue("count_url");

        LogUtil.debug(tag, "countUrl == " + countUrl);

        LogUtil.debug(tag, " upload Event == " + content);
        
        if (TextUtils.isEmpty(countUrl)) {
            // 读取默认地址
            countUrl = defaultCountUrl;
            LogUtil.debug(tag, " use default count url == " + countUrl);
        }

        final String url = countUrl;
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
        	// Offline with a known context: the text is saved for later. Otherwise it is posted on
        	// HttpClientHelper's pool, and UploadCallback receives the same content.
        	if(context != null && NetworkUtils.isNetworkAvailable(context)==false){

        		Thread thread = new Thread(new SaveEventTask(this, content));
        		if (executor == null) {
        			executor = Executors.newSingleThreadExecutor();
        		}

        		executor.execute(thread);
        		
        	}else{

        		HttpClientHelper.requestAsync(url, "POST", content, new UploadCallback(this, content));
        
        	}

        }
    }
    /** Runs a task on the store's single thread, after the tasks before it. */
    final void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }
  //保存事件
    public final void storeEvent(String new_content) {
        // Runs after any earlier tasks, so saves and submissions keep their order.
        Thread thread = new Thread(new SaveEventTask(this, new_content));
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(thread);
    }
   

}
