package net.meldatec.SM4SDK.log;

import android.util.Log;

public class MeldatecLog {

	public static boolean DEBUG = false;


	public static void d(String tag) {
		String hint = "JNSECSM4SDK Debug--";
		if (DEBUG) {
			Log.d(hint, tag);
		}
	}

	public static void e(String tag) {
		String hint = "JNSECSM4SDK Error--";
		if (DEBUG) {
			Log.e(hint, tag);
		}
	}

	public static void i(String tag) {
		String hint = "JNSECSM4SDK Info--";
		if (DEBUG) {
			Log.i(hint, tag);
		}
	}
}
