package com.privebex.lib.internal;

import com.privebex.lib.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Deferred method calls: queued by name and run in order, by reflection, on flush. */
public class TaskPoller {
    private static final String TAG = "TaskPoller";
    private final List<Object[]> pending = new ArrayList<Object[]>();

    public TaskPoller() {
    }

    /** Queues target.method(args), the method looked up on cls (or its superclasses) by name and parameter types. */
    public synchronized void enqueue(Class<?> cls, Object target, String method, Class<?>[] types, Object[] args) {
        pending.add(new Object[]{cls, target, method, types, args});
    }

    /** Runs and removes the queued calls in the order they were queued. */
    public void flush() {
        List<Object[]> calls;
        synchronized (this) {
            calls = new ArrayList<Object[]>(pending);
            pending.clear();
        }
        for (Object[] c : calls) {
            try {
                Method m = find((Class<?>) c[0], (String) c[2], (Class<?>[]) c[3]);
                m.setAccessible(true);
                m.invoke(c[1], (Object[]) c[4]);
            } catch (Exception e) {
                LogUtil.error(TAG, "deferred call " + c[2] + " failed: " + e);
            }
        }
    }

    private static Method find(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = cls; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
