/*
 * A process-wide singleton that holds one Activity and hands it, with each gift code, to the
 * LibGiftCode SDK.
 */
package com.dalbeza.runningman3;

import android.app.Activity;

import com.gameley.lib.opevents.giftcode.LibGiftCode;

public class LibGiftCodeSdk {

	private static LibGiftCodeSdk mInstance = new LibGiftCodeSdk();
	private Activity mActivity;

	public static LibGiftCodeSdk getInstance(){
		return mInstance;
	}

	public void setActivity(Activity activity){
		mActivity = activity;
	}

	/**
	 * setActivity must run first, or mActivity is still null when it is passed on.
	 */
	public void sendCode(String code){
		LibGiftCode.getInstance().sendCode(mActivity, code);
	}
}
