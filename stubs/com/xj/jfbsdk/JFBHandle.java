/*
 * Stand-in for the JFB SDK's handle (see JFBMain): it logs the custom parameters it is given.
 */
package com.xj.jfbsdk;

public class JFBHandle {
    public void puCustomParameters(String key, String value) {
        JFBMain.log("puCustomParameters " + key + "=" + value);
    }
}
