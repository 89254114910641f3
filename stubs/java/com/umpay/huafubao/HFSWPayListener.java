/*
 * Stand-in for Umpay's Huafubao SDK: the listener HFSWPay tells the result.
 */
package com.umpay.huafubao;

public interface HFSWPayListener {
    void onResult(boolean success);
}
