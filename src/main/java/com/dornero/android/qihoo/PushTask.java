/*
 * Defers a push to whatever thread runs this task. The "user_qihoo_sns" plugin is looked up and
 * cast to QihooSnsInterface at run time, not at construction. All five fields pass through
 * unchanged, and the PushCallback receives the SDK's answer.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.QihooSnsInterface;

/**
 * Posted by Skynet.pushMessage; sends the message through the "user_qihoo_sns" plugin.
 */
final class PushTask implements Runnable {
    final Activity activity;
    final String content;
    final String qid;
    final String type;
    final PushCallback callback;

    PushTask(Activity activity, String content, String qid, String type, PushCallback callback) {
        this.activity = activity;
        this.content = content;
        this.qid = qid;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ((QihooSnsInterface) PluginManager.getInstance((Context) null).getPlugin("user_qihoo_sns"))
                .pushMessage(this.activity, this.content, this.qid, this.type, this.callback);
    }
}
