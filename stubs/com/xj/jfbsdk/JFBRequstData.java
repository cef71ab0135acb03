/*
 * Stand-in for the JFB SDK's request data (see JFBMain): empty, as no JFB server is here.
 */
package com.xj.jfbsdk;

public class JFBRequstData {
    public String url = "";
    public String injectJs = "";
}
