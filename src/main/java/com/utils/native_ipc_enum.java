/*
 * Integer codes that name the kinds of messages passed between native code and page script, such
 * as clipboard, orientation, back navigation and WebView events. The values run from 1 to 19 with
 * no repeats, so each code maps to exactly one message kind.
 */
package com.utils;

public class native_ipc_enum {
	//// Native Client Consts ////
	public static final int js2native_copystr = 1;
	public static final int native2js_androdi_back = 2;
	public static final int js2native_deviceid = 3;
	public static final int js2native_clipboard_content = 4;
	public static final int js2native_show_backbtn = 5;
	public static final int native2js_back_hall = 6;
	public static final int request_orientation = 7;
	public static final int orientation_changed = 8;
	/**
	 * Codes 9 to 11 request landscape, automatic and portrait orientation respectively.
	 */
	public static final int setorientation_landscape = 9;//to landscape
	public static final int setorientation_auto = 10;//to auto
	public static final int setorientation_portrait = 11;//to portrait
	public static final int request_initconfig = 12;
	public static final int installApk = 13;
	
	public static final int	OpenWebX5=14;
	public static final int	ShowHomeType=15;//显示显示返回首页
	
	public static final int JSBBackHome=16;
	public static final int CloseX5WebView = 17;
	public static final int X5WebViewPageFinished = 18;
	public static final int X5WebViewProgressChanged = 19;
}
