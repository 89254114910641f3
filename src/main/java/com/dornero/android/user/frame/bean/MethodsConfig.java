package com.dornero.android.user.frame.bean;

import java.util.ArrayList;
import java.util.List;

/** The methods of skynet/user/user_config.xml with their default flag. */
public class MethodsConfig {
    public int defaultFlag;
    public List<MethodInfo> methods = new ArrayList<MethodInfo>();
}
