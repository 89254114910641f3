/*
 * Runs one action requested by the page: it parses the action string into a map, reads
 * "actionName" and reflectively calls the owner's public method of that name that takes a single
 * Map, passing it the whole map. Malformed JSON or an empty map means nothing runs, and lookup or
 * invocation exceptions are printed and then dropped.
 */
package com.dornero.android.activity.v3.jsv2;

import java.lang.reflect.Method;
import java.util.Map;

final class ActionRunnable implements Runnable {
    final WebBaseJs owner;
    final String actionUri;

    ActionRunnable(WebBaseJs owner, String actionUri) {
        this.owner = owner;
        this.actionUri = actionUri;
    }

    @Override
    public final void run() {
        // parseJson returns null for text that is not a JSON object, which the null check covers.
        Map message = owner.parseJson(this.actionUri);
        if ((message != null) && (!message.isEmpty())) {
            String actionName = (String) message.get("actionName");
            try {
                // Calls the public method named by "actionName", passing the whole parsed map.
                Method method = owner.getTargetClass().getMethod(actionName, new Class[]{Map.class});
                Object target = owner.getTarget();
                Object[] args = new Object[1];
                args[0] = message;
                method.invoke(target, args);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
