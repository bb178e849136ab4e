/*
 * Static Android logging helpers for the debug, error and info levels; every message is dropped
 * unless the public mutable DEBUG flag is true.
 */
package net.meldatec.SM4SDK.log;

import android.util.Log;

public class MeldatecLog {

	public static boolean DEBUG = false;


	public static void d(String msg) {
		String hint = "JNSECSM4SDK Debug--";
		if (DEBUG) {
			Log.d(hint, msg);
		}
	}

	public static void e(String msg) {
		String hint = "JNSECSM4SDK Error--";
		if (DEBUG) {
			Log.e(hint, msg);
		}
	}

	public static void i(String msg) {
		String hint = "JNSECSM4SDK Info--";
		if (DEBUG) {
			Log.i(hint, msg);
		}
	}
}
