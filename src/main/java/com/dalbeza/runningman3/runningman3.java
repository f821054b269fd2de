/*
 * Hosts a Cocos2d-x game activity: it loads the native library, forwards each lifecycle callback
 * to GLibCpp when hasGlibCpp is set, and at onCreate copies resource settings, the carrier code
 * and an installed-package check into static fields that static getters return later. Static
 * helpers such as getUserId_2, getVersion, getSign and sendGiftCode depend on mContext or
 * mHandler, which are only assigned in onCreate, so they must not run before it.
 * getCompetitionData packs a typed text message into bytes, reorders them in blocks of three and
 * hands the result to LibGiftCode for encryption.
 */
package com.dalbeza.runningman3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gameley.lib.opevents.giftcode.LibGiftCode;
import com.glib.lib.cpp.GLibCpp;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class runningman3 extends Cocos2dxActivity{

	static{
		// Loaded in the static initializer so the native code is present before any instance
		// method or native call runs.
		System.loadLibrary("cocos2dcpp");	
	}
	
	private static Context mContext;

	static boolean hasGlibCpp = true;
	static boolean hasGiftCode = true;
	
	private static String userId = null;
	private static String _strOp = "-1";		
	private static Handler mHandler = null;
	private static boolean _hasSpreeAnim = false;
	/**
	 * These defaults hold only until onCreate overwrites them from resources; _spreeServerId keeps
	 * its default if the GLibCpp calls throw.
	 */
	private static String _spreeSwitcher = "1,1,1,1";
	private static String _spreeHostUrl = "http://203.0.113.10:8888/pcGamePt";
	private static String _spreeServerId = "8701001";
	private static String _competitionUrl = "http://top.game-rank.example/activity";
	private static String _endlessUrl = "http://test.game-rank.example/pcGamePt_paonan";
	private static boolean _isOfficial = false;
	private static boolean _mainmap_npc_gift = true;
	private static boolean _has_cheat_app = false;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		Log.e("sd card", "path = "+getExternalStoragePath());
		
		super.onCreate(savedInstanceState); 
		
		// findRes looks resources up by name; a missing name yields id 0 and getString then
		// throws, so each of these entries must exist in the package.
		_spreeHostUrl = getString(findRes("string", "spree_host_url"));
		_spreeSwitcher = getString(findRes("string", "spree_switcher"));
		_competitionUrl = getString(findRes("string", "competition_url"));
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
		// text gives false.
		_hasSpreeAnim = Boolean.parseBoolean(getString(findRes("bool", "spree_anim_on")));
		_isOfficial = Boolean.parseBoolean(getString(findRes("bool", "is_official")));
		_endlessUrl = getString(findRes("string", "rank_endless"));
		_mainmap_npc_gift = Boolean.parseBoolean(getString(findRes("bool", "mainmap_npc_gift")));
		_strOp = getCardPayMode();
		_has_cheat_app = hasCheatApp();
				
		// Created on the UI thread here, so runnables later posted through sendGiftCode run on
		// that thread.
		mHandler = new Handler();
		
		if(hasGlibCpp){
			try{
                GLibCpp.onCreate(this);
				_spreeServerId = GLibCpp.getGameId();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(hasGiftCode){
			LibGiftCodeSdk.getInstance().setActivity(this);
		}

        mContext = getApplicationContext();

    }
 
	public Cocos2dxGLSurfaceView onCreateView(){
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
 
        // Requests a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    } 

	@Override
	protected void onResume(){

		super.onResume();
		
		if(hasGlibCpp){
			GLibCpp.onResume();
		}
	}
	
	protected void onStart() {

		super.onStart();

		if(hasGlibCpp){
			GLibCpp.onStart();
		}
		
	}

	@Override
	protected void onPause() {

		super.onPause();

		if(hasGlibCpp){
			GLibCpp.onPause();
		}
		
	}

	protected void onStop() {
		
		super.onStop();
		
		if(hasGlibCpp){
			GLibCpp.onStop();
		}
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if(hasGlibCpp){
			GLibCpp.onDestroy();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if(hasGlibCpp){
			 GLibCpp.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().toString();
	}
	
	static boolean getHasGLibCpp(){
		return hasGlibCpp;
	}
	
	/**
	 * Resolves the id in this order: the cached field, the "userID" preference, the Android ID,
	 * the telephony device id, then the "UserID" preference or a new random UUID.
	 */
	public static String getUserId_2(){
		
		if(!isEmptyStr(userId)){
			return userId;
		}
		
	    // mContext is set at the end of onCreate, so calling this earlier throws a
	    // NullPointerException.
	    SharedPreferences userInfo_sp = mContext.getSharedPreferences("UserRecord_PREFS", Context.MODE_PRIVATE);
        userId = userInfo_sp.getString("userID", null);

        if (isEmptyStr(userId)) {
        	 
            String androidId = Settings.Secure.getString(
            		mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // An empty Android ID or one equal to this fixed value is not used, and the device id
            // is tried instead.
            if (isEmptyStr(androidId) || "9774d56d682e549c".equals(androidId)) {
            	
            	TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
            	String imeiStr= telephonyMgr.getDeviceId(); 

            	if (isEmptyStr(imeiStr)) {
                    userId = userInfo_sp.getString("UserID", "");
                    if (isEmptyStr(userId)) {
                        // Only the generated UUID is written back, under "UserID"; Android ID and
                        // device id results are kept in the static field alone and are recomputed
                        // in a new process.
                        userId = UUID.randomUUID().toString();
                        SharedPreferences.Editor editor = userInfo_sp.edit();
                        editor.putString("UserID", userId);
                        editor.commit();
                    }
                } else {
                    userId = imeiStr;
                }
            	
            }else {
                userId = androidId;
            }
            
        }

        Log.e("Z3", "userId = "+userId);

        return userId;    
	}
	
	public static boolean isEmptyStr(String str)
    {
        return str==null || str.equals("");
    }
	
	public static void LogMessage(String mess){
		Log.e("LogMessage", mess);
	}

	//0代表移动、1代表联通、2代表电信
	public String getCardPayMode(){
		String sop = "0";
		// The method name is built by replacing each x with e, then called by reflection; any
		// failure leaves imsi empty and the default "0" is returned.
		String methodName = ("gxtSubscribxrId").replace("x", "e");
	    String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            Method m=TelephonyManager.class.getMethod(methodName);
            imsi = (String)m.invoke(tm);
            Log.e("amazingrace","get imsi is OK "+imsi);
 
        } catch (Exception e) {
            Log.e("amazingrace","get imsi is faild ");
            e.printStackTrace();
        }
	    // Matching uses the first five digits of the subscriber id; an id with none of the listed
	    // prefixes also falls back to "0".
	    if(imsi!=null && !imsi.contentEquals("")) {
			if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
				sop = "0";
			}else if(imsi.startsWith("46001") || imsi.startsWith("46006")){
				sop = "1";
			}else if(imsi.startsWith("46003") || imsi.startsWith("46005")){
				sop = "2";
			}
		}
		return sop;
	}
	
	public static String getOpInfo(){
		return _strOp;
	}
	
	/**
	 * Outside official builds the carrier code is shifted up by one, so "0", "1", "2" become 1, 2,
	 * 3.
	 */
	public static int getOpCode(){
	
		int type = 0;
		
		if(_isOfficial){
			type = GLibCpp.getPayType();
		}else{
			type = Integer.parseInt(_strOp) + 1;
		}
		
		return type;

	}
	
	public static String getSpreeSwitcher(){	
		return _spreeSwitcher;
	}

	public static boolean getHasSpreeAnim(){	
		return _hasSpreeAnim;
	}
	
	public static String getSpreeHostUrl(){
		return _spreeHostUrl;
	}	
	
	public static String getSpreeServerId(){
		return _spreeServerId;
	}
	
	public static String getCompetitionUrl(){
		return _competitionUrl;
	}
	
	public static boolean getHasMainmapNpcGift(){
		return _mainmap_npc_gift;
	}
	
	public static String getEndlessUrl(){
		return _endlessUrl;
	}
	
	public static void sendGiftCode(final String giftCode){	
		if(hasGiftCode){
			// Posting lets callers on any thread reach the SDK on the UI thread; mHandler must
			// already exist, so onCreate has to have run.
			mHandler.post(new Runnable(){
				public void run(){
					LibGiftCodeSdk.getInstance().sendCode(giftCode);
				}
			});
		}
	}
	
	public int findRes(String type, String name) {  
	    return this.getResources().getIdentifier(name.trim(), type.trim(), this.getPackageName());  
	}
	
	final static String[] PN_CheatList =
	{
		"com.muzhiwan.gamehelper.memorymanager",
		"com.huluxia.gametools",
		"com.xiongmaoxia.gameassistant",
		"com.saitesoft.gamecheater",
		"cn.mc.sq",
		"com.paojiao.youxia",
		"org.sbtools.gamehack",
		"org.sbtools.gamespeed",
		"mobi.rimppi.ighjkq.ku",
		"com.kgfhjfdkfjfjj.model",
		"com.xxassistant",
	};
	
	/**
	 * Scans every installed package and stops at the first name found in PN_CheatList, logging
	 * each name it checks until then.
	 */
	public boolean hasCheatApp(){
        
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> list_package = pm.getInstalledPackages(0);
		for(int i = 0;i < list_package.size();i++){
			  PackageInfo info = list_package.get(i);
			  Log.e("Tag", "info.packageName = " + info.packageName);
			  for(int j = 0;j < PN_CheatList.length;j++){
				  if(info.packageName.equals(PN_CheatList[j])){
					  return true;
				  }
			  }
		}    	
		return false;
	}
 	
	/**
	 * Returns the result cached in onCreate, so a package installed afterwards is not seen until
	 * the activity is created again.
	 */
	public static boolean hasCheatAppStatic(){
		return _has_cheat_app;
	}
	
	public static String enCodeMessage(String msg)
	{
		return LibGiftCode.getInstance().encrypt(msg);
	}
	/**
	 * Each ";"-separated element is "type-value": type 1 adds byte 1 plus the value as a 4-byte
	 * big-endian int, type 2 adds byte 2, a 4-byte length and the value's bytes, other types add
	 * nothing. Example "1-5;2-ab" gives 01 00 00 00 05 02 00 00 00 02 61 62.
	 */
	public static String getCompetitionData(String speMsg){
		
		ArrayList<Byte> result_list = new ArrayList<Byte>();
		String[] stringElem;
		
		try{
			// A null speMsg throws here and the method returns an empty string.
			stringElem = speMsg.split(";");
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		
		try
		{
			for(String elem : stringElem){
				String[] stringPair = elem.split("-");
				int type = Integer.parseInt(stringPair[0]);
				if (type == 0)
				{
					Log.e("error", "未实现byte!!!!");
				}
				else
				{
					if (type == 1)
					{
						result_list.add(one);
						// A type 1 element without a value, or a non-numeric type or value, throws
						// and makes the whole result an empty string.
						int value = Integer.parseInt(stringPair[1]);
						byte[] int_buf = IntToBytes(value);
						for (byte b : int_buf)
						{
							result_list.add(b);
						}
					}
					else if (type == 2)
					{
						byte[] str_buf;
						result_list.add(two);
						// A type 2 element without exactly one "-" encodes an empty string, a
						// length of zero with no bytes after it.
						if(stringPair.length != 2){
							str_buf = "".getBytes();
						}else{
							str_buf = stringPair[1].getBytes();
						}
						byte[] int_buf = IntToBytes(str_buf.length);
						for (byte b : int_buf)
						{
							result_list.add(b);
						}
						for (byte b : str_buf)
						{
							result_list.add(b);
						}
					}	
					speMsg.substring(0, speMsg.indexOf("-"));
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
		byte[] buf = new byte[result_list.size()];
		int i = 0;
		for (i = 0; i < result_list.size(); i++)
		{
			buf[i] = result_list.get(i);
		}
		
		// The output starts with the block size, then the leftover tail bytes, then the full
		// 3-byte blocks from last to first, each keeping its inner order. With 7 bytes b0..b6,
		// more is 1 and count is 2, giving 3, b6, b3, b4, b5, b0, b1, b2.
		int shuff = 3;
		
		int length  = buf.length;
		int count   = length / shuff;
		int more    = length % shuff;
		
		byte[] shuff_buf = new byte[buf.length + 1];
		
		shuff_buf[0] = (byte) shuff;
		
		if(more != 0){
			System.arraycopy(buf, buf.length - more, shuff_buf, 1, more);
		}
		
		for(i = 0; i < count; i++){
			System.arraycopy(buf, buf.length - (shuff*i + shuff + more), shuff_buf, more + 1 + shuff*i, shuff);
		}
		
		return LibGiftCode.encrypt_byte(shuff_buf);
	}
	
	public static byte zero = 0x0;
	public static byte one = 0x1;
	public static byte two = 0x2;
	
	/**
	 * Writes the int most significant byte first; for example 258 becomes 00 00 01 02.
	 */
	public static byte[] IntToBytes(int value)
    {
        byte[] buff = new byte[4];
        buff[0] = (byte)((value >> 24) & 0xff);
        buff[1] = (byte)((value >> 16) & 0xff);
        buff[2] = (byte)((value >> 8) & 0xff);
        buff[3] = (byte)(value & 0xff);
        return buff;
    }
	
	/**
	 * Reverses IntToBytes by reading four bytes from offset, so src needs at least offset plus
	 * four bytes.
	 */
	public static int bytesToInt(byte[] src, int offset) {   
	    return ((src[offset] & 0xFF) << 24)   
	            | ((src[offset+1] & 0xFF) << 16)   
	            | ((src[offset+2] & 0xFF) << 8)   
	            | (src[offset+3] & 0xFF); 
	}  
	
	/**
	 * Drops every dot and parses the rest, so "1.2.3" gives 123; any other non-digit character
	 * makes parseInt throw.
	 */
	public static int getVersion(){
		String version = "0";
		if(hasGlibCpp){
			version = GLibCpp.aboutGameVersionName();
		}else{
			PackageManager manager = mContext.getPackageManager();  
		    try
		    {  
		        PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);  
		        version = info.versionName; 
            } 
		    catch (PackageManager.NameNotFoundException e)
		    {  
		        e.printStackTrace();  
		    } 
		}
		
		return Integer.parseInt(version.replaceAll("\\.", ""));
	}
	
	/**
	 * Hashes the first signing certificate with MD5 and returns 32 lowercase hex characters, or an
	 * empty string if any step throws.
	 */
	public static String getSign() 
    {

        String ret = "";
        try 
        {
            PackageManager pm = mContext.getPackageManager();  
            String pn = mContext.getPackageName();  
            PackageInfo pi = pm.getPackageInfo(pn,PackageManager.GET_SIGNATURES);  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            md.update(pi.signatures[0].toByteArray());  
            ret = toHex(md.digest());  
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return ret;
    } 
	
	private static String toHex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
            hex.append(String.format("%02x", bytes[i]));
        return hex.toString();
    }
}
