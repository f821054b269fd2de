/*
 * Stand-in for the maker's gift-code SDK, which can't be had. Its cipher is replaced by plain
 * Base64, a reversible encoding that hides nothing. The gift-code server is not rebuilt:
 * sendCode shows a Toast on the activity naming the code that it was sent.
 */
package com.gameley.lib.opevents.giftcode;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

public class LibGiftCode {

	private static LibGiftCode mInstance = new LibGiftCode();

	public static LibGiftCode getInstance() {
		return mInstance;
	}

	public String encrypt(String msg) {
		return encrypt_byte(msg.getBytes());
	}

	public static String encrypt_byte(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public void sendCode(Activity activity, String code) {
		Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
	}
}
