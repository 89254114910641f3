/*
 * Stand-in for the message configuration of China Unicom's multimode SMS billing SDK: nothing to load.
 */
package com.infinit.multimode_billing5.net;

public class MultimodeConfig {
    public static void initMessage() {
    }
}
