package com.dornero.android.activity.v3.jsv2;

import java.lang.reflect.Method;
import java.util.Map;

final class ActionRunnable implements Runnable {
    final WebBaseJs owner;
    final String actionUri;

    ActionRunnable(WebBaseJs owner, String paramString) {
        this.owner = owner;
        this.actionUri = paramString;
    }

    @Override
    public final void run() {
        Map localMap = owner.parseJson(this.actionUri);
        if ((localMap != null) && (!localMap.isEmpty())) {
            String str = (String) localMap.get("actionName");
            try {
                // Calls the public method named by "actionName", passing the whole parsed map.
                Method localMethod = owner.getTargetClass().getMethod(str, new Class[]{Map.class});
                Object localObject = owner.getTarget();
                Object[] arrayOfObject = new Object[1];
                arrayOfObject[0] = localMap;
                localMethod.invoke(localObject, arrayOfObject);
                return;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }
}
