/*
 * Stand-in for the maker's publishing and billing SDK, which can't be had. It keeps the
 * activity, reads the game id (meta-data GLIB_GAME_ID) and the versionName from the app's
 * manifest, answers 0 (no pay channel) for billing, and logs each lifecycle call it is handed.
 */
package com.glib.lib.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class GLibCpp {

	private static final String TAG = "GLibCpp";
	private static Activity mActivity;

	public static void onCreate(Activity activity) {
		mActivity = activity;
	}

	public static String getGameId() throws PackageManager.NameNotFoundException {
		return String.valueOf(mActivity.getPackageManager().getApplicationInfo(
				mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("GLIB_GAME_ID"));
	}

	public static String aboutGameVersionName() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static int getPayType() {
		return 0;
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
	}
}
