/*
 * Robolectric tests that launch runningman3 and check what it worked out at start by reading its
 * static getters: spree settings, cheat-app detection, operator from the IMSI and the user-id
 * fallback chain. Each launch overwrites the statics of the one before, so any static changed by
 * hand is reset by reflection or in a finally block. Several expectations rest on the stubs:
 * lifecycle calls are read back from the GLibCpp log tag, gift codes from the latest Toast, and
 * encoded strings are plain Base64.
 */
package com.dalbeza.runningman3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class runningman3Test {

	/**
	 * setup() runs create, start and resume, so all work done at start is finished before any
	 * getter is read.
	 */
	private static runningman3 launch(){
		return Robolectric.buildActivity(runningman3.class).setup().get();
	}

	@Test
	public void startReadsSettingsAndShowsGlView(){
		runningman3 activity = launch();

		assertEquals("http://127.0.0.1:8888/pcGamePt", runningman3.getSpreeHostUrl());
		assertEquals("1,1,1,1", runningman3.getSpreeSwitcher());
		assertTrue(runningman3.getHasSpreeAnim());
		assertEquals("8701001", runningman3.getSpreeServerId());
		// Child 0 of the content frame is the view from onCreateView, which the Cocos2dxActivity
		// stub passes to setContentView.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	/**
	 * Registers the package with the shadow PackageManager, so the next launch sees it as
	 * installed.
	 */
	private static void install(String packageName){
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void cheatAppIsFoundAtStart(){
		// The check runs at launch, so each package is installed before launch(). An unrelated
		// package leaves the flag false, and com.xxassistant turns it true on the next start.
		install("com.example.notes");
		launch();
		assertFalse(runningman3.hasCheatAppStatic());

		install("com.xxassistant");
		launch();
		assertTrue(runningman3.hasCheatAppStatic());
	}

	@Test
	public void lifecycleIsHandedToGLibCpp(){
		ActivityController<runningman3> controller = Robolectric.buildActivity(runningman3.class).setup();
		controller.get().onActivityResult(1, 2, null);
		controller.pause().stop().destroy();

		List<String> calls = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLibCpp")){
			calls.add(item.msg);
		}
		// setup() already gave onStart and onResume, and the direct call plus pause, stop and
		// destroy add the rest in order. onCreate is absent because the GLibCpp stub only stores
		// the activity there.
		assertEquals("[onStart, onResume, onActivityResult, onPause, onStop, onDestroy]", calls.toString());
	}

	private static void launchWithImsi(String imsi){
		// The subscriber id is set on the shadow before setup(), because the IMSI is read during
		// start.
		ActivityController<runningman3> controller = Robolectric.buildActivity(runningman3.class);
		TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		controller.setup();
	}

	@Test
	public void operatorComesFromImsiPrefix(){
		// Only the leading digits differ: 46001 gives info "1" and code 2, 46003 gives "2" and
		// code 3, and 31026 gives "0".
		launchWithImsi("460010123456789");
		assertEquals("1", runningman3.getOpInfo());
		assertEquals(2, runningman3.getOpCode());

		launchWithImsi("460030123456789");
		assertEquals("2", runningman3.getOpInfo());
		assertEquals(3, runningman3.getOpCode());

		launchWithImsi("310260123456789");
		assertEquals("0", runningman3.getOpInfo());

		// With the phone-state permission withdrawn, the IMSI that gave "1" now gives "0".
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		launchWithImsi("460010123456789");
		assertEquals("0", runningman3.getOpInfo());
	}

	private static String freshUserId() throws Exception {
		// Clearing the static userId by reflection makes getUserId_2 work the id out again instead
		// of returning the value an earlier call stored.
		Field cached = runningman3.class.getDeclaredField("userId");
		cached.setAccessible(true);
		cached.set(null, null);
		return runningman3.getUserId_2();
	}

	@Test
	public void userIdFallsBackFromAndroidIdToDeviceIdToSavedUuid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		launch();

		// First, a plain ANDROID_ID is used as it stands. With this second ANDROID_ID value, a set
		// device id wins. With neither, a 36-character UUID is saved under UserID in
		// UserRecord_PREFS and returned again after the cache is cleared.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", freshUserId());

		tm.setDeviceId("867530912345678");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("867530912345678", freshUserId());

		tm.setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		String uuid = freshUserId();
		assertEquals(36, uuid.length());
		assertEquals(uuid, app.getSharedPreferences("UserRecord_PREFS", 0).getString("UserID", null));
		assertEquals(uuid, freshUserId());
	}

	@Test
	public void giftCodeReachesSdkOnMainThread(){
		launch();
		runningman3.sendGiftCode("SPRING2026");
		// The main looper is drained so that the task posted to the main thread runs before the
		// Toast from the LibGiftCode stub is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SPRING2026", ShadowToast.getTextOfLatestToast());
	}

	private static byte[] decoded(String data){
		// NO_WRAP matches LibGiftCode.encrypt_byte, so decoding gives back exactly the bytes
		// handed to the stub.
		return Base64.decode(data, Base64.NO_WRAP);
	}

	@Test
	public void competitionDataIsShuffledAndEncoded(){
		// "1-5" becomes {3,0,5,1,0,0} and "2-ab" becomes {3,'b',0,2,'a',2,0,0}. A non-numeric part
		// before the dash gives an empty string, not an exception.
		assertArrayEquals(new byte[]{3, 0, 5, 1, 0, 0}, decoded(runningman3.getCompetitionData("1-5")));
		assertArrayEquals(new byte[]{3, 'b', 0, 2, 'a', 2, 0, 0}, decoded(runningman3.getCompetitionData("2-ab")));
		assertEquals("", runningman3.getCompetitionData("x-5"));
		assertEquals("hello", new String(decoded(runningman3.enCodeMessage("hello"))));
	}

	@Test
	public void intBytesAreBigEndian(){
		// 258 is 0x0102, so big-endian order puts 1 and 2 in the last two bytes, and bytesToInt at
		// offset 0 reads back 258.
		byte[] bytes = runningman3.IntToBytes(258);
		assertArrayEquals(new byte[]{0, 0, 1, 2}, bytes);
		assertEquals(258, runningman3.bytesToInt(bytes, 0));
	}

	@Test
	public void versionDropsDots(){
		launch();
		// The version name without its dots is expected as 100, both with and without hasGlibCpp.
		// The finally block restores the static so that a failed assert cannot leak it into other
		// tests.
		assertEquals(100, runningman3.getVersion());
		runningman3.hasGlibCpp = false;
		try{
			assertEquals(100, runningman3.getVersion());
		}finally{
			runningman3.hasGlibCpp = true;
		}
	}

	@Test
	public void signIsMd5OfFirstCertificate(){
		Context app = RuntimeEnvironment.getApplication();
		launch();
		// With no signatures the sign is empty. After one Signature of the bytes of "abc", it is
		// the lowercase hex MD5 of those bytes.
		assertEquals("", runningman3.getSign());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{ new Signature("abc".getBytes()) };
		assertEquals("900150983cd24fb0d6963f7d28e17f72", runningman3.getSign());
	}
}
