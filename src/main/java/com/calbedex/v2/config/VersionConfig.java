/*
 * Holds the SDK version string that InitParamHandler reports as DlogSdkVersion.
 */
package com.calbedex.v2.config;

/**
 * SDK版本管理
 *
 */
public final class VersionConfig {

    public static final String VERSION = "1.3.0";

    public static final int VERSION_CODE = 1;
}
