/*
 * Stand-in for the JFB SDK's handle (see JFBMain): it keeps the custom parameters it is given.
 */
package com.xj.jfbsdk;

import java.util.HashMap;
import java.util.Map;

public class JFBHandle {
    private final Map<String, String> customParameters = new HashMap<>();

    public void puCustomParameters(String key, String value) {
        customParameters.put(key, value);
        JFBMain.log("puCustomParameters " + key + "=" + value);
    }
}
