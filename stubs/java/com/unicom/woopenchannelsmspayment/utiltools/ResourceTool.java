/*
 * Stand-in for the resource constants of China Unicom's WoPlus open payment SDK: the request code of its payment
 * activity.
 */
package com.unicom.woopenchannelsmspayment.utiltools;

public class ResourceTool {
    public static final int SDK_DATA_REQ = 0x5750;
}
