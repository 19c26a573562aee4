package com.elvorix.yiyuanpay.utils;

/**
 * App-wide constants.
 */
public class Constant {

	/** Name of the app's own settings file (holds "is_wel_show"), apart from the login files. */
	public static final String SP = "app_config";
}
