package com.dornero.android.user.frame;

import com.dornero.android.user.frame.bean.MethodInfo;
import com.dornero.android.user.frame.bean.MethodsConfig;

import java.util.List;

/** Serves the method entries of the user configuration. */
interface UserConfigProvider {
    MethodInfo getMethod(int methodId);

    List<MethodInfo> getMethods();

    MethodsConfig getConfig();
}
