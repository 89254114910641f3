/*
 * Runs the registration request on the calling thread and posts the outcome through plugin.post,
 * so the ServerCallback runs where the plugin posts rather than on the worker. The three form
 * values go into the request as given.
 */
package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.RegisterInfo;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

/**
 * Registers an account (POST account/register) and answers the callback on the main thread with a
 * RegisterInfo. With isDefaultNick "1" the server picks the nickname (quick login).
 */
final class RegisterTask implements Runnable {
    final UserPlugin plugin;
    final String isDefaultNick;
    final String nickname;
    final String password;
    final ServerCallback callback;

    RegisterTask(UserPlugin plugin, String isDefaultNick, String nickname, String password, ServerCallback callback) {
        this.plugin = plugin;
        this.isDefaultNick = isDefaultNick;
        this.nickname = nickname;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nickname);
        params.put("password", password);
        params.put("is_default_nick", isDefaultNick);
        // Result is final so the posted runnable can read it. It is either a ServerError or a
        // RegisterInfo built from the answer, which callbacks can cast without parsing.
        final Object result = TaskExecutor.request("POST", "account/register", params, 0x1101, RegisterInfo.class, 15000L);
        plugin.post(new Runnable() {
            public void run() {
                if (result instanceof ServerError) {
                    callback.onError((ServerError) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
