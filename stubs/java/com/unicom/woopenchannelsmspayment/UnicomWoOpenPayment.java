/*
 * Stand-in for China Unicom's WoPlus open payment SDK: the class whose presence tells that the SDK is there.
 */
package com.unicom.woopenchannelsmspayment;

public class UnicomWoOpenPayment {
}
