/*
 * Acts as a static front for the native engine. initNative loads the bundled libraries, and each
 * Java operation then becomes one EMTPNative.callCmd1, callCmd2 or callCmd3 call named by a
 * numeric command code. Arguments are packed into fixed string and int slots, with empty strings
 * and zeros in the unused slots. Nearly every wrapper returns -1 without touching native code
 * while nativeLoaded is false, so initNative must succeed first; isReady instead answers true in
 * that state. Engine return codes are passed through unchanged, except in digest.
 */
package com.lanmevo.emtp.impl.audio;

import lib.loader.core.NativeLibLoader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanmevo.emtp.service.CallbackForwarder;
import com.lanmevo.emtp.service.EMTPNative;
import com.lanmevo.emtp.service.VideoRenderForwarder;
import com.lanmevo.emtp.ui.R;

public final class NativeBridge {

	/**
	 * Set only by initNative, and checked at the top of the wrappers below.
	 */
	private static boolean nativeLoaded = false;
	
	/**
	 * initNative replaces this with "emtpfroyo1(" plus the engine's version text plus ")".
	 */
	private static String nativeVersion = "unkown";

	/**
	 * Removes commas, single and double quotes, then trims. For example, " 0,1'2 " becomes "012".
	 * A null argument throws NullPointerException.
	 */
	public static String cleanNumber(String s) {
		return s.replace(",", "").replace("'", "").replace("\"", "").trim();
	}

	static int setMuteFlag(boolean isMute) {
		if(!nativeLoaded){
			return -1;
		}
		// Booleans travel as 1 or 0 in the first int slot.
		return EMTPNative.callCmd1(270, "", "", "", (isMute ? 1 : 0), 0, 0, 0, 0);
	}

	static int setSpeakerState(boolean isOn) {
		return EMTPNative.callCmd1(305, "", "", "", (isOn ? 1 : 0), 0, 0, 0, 0);
	}
	
	static int setSpeakerWithName(boolean isOn, String devName) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(271, devName, "", "", (isOn ? 1 : 0), 0, 0, 0, 0);
	}

	static int setMute(int mute) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(210, "", "", "", mute, 0, 0, 0, 0);
	}

	static int setFecLevel(int l) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(291, "", "", "", l, 0, 0, 0, 0);
	}

	static int setCaptureType(int type) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(250, "", "", "", type, 0, 0, 0, 0);
	}

	static int setWriteLog(int v) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(90, "", "", "", v, 0, 0, 0, 0);
	}

	static int setRenderType(int i) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(240, "", "", "", i, 0, 0, 0, 0);
	}

	static int setCodec(int b) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(261, "", "", "", b, 0, 0, 0, 0);
	}

	static int writeMicAudio(byte[] inData, int inLen, int playoutDelay) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd2(150, inData, inLen, playoutDelay,
				0, 0, 0);
	}

	public static int writePacket(byte[] inData, int off, int len,
			int timestamp) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd2(160, inData, off, len, timestamp, 0, 0);
	}

	static int readPlayoutAudio(byte[] inData, int inLen, int stereo) {
		if(!nativeLoaded){
			return -1;
		}
		// Asks for up to inLen bytes of 8000 Hz playout audio in inData; stereo is 1 or 0.
		// AudioPlayer.onTick treats the result as a byte count for AudioTrack.write.
		return EMTPNative.callCmd2(170, inData, 100, 0, inLen,
				8000, stereo);
	}

	static int queryStatus() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(120, "", "", "", 0, 0, 0, 0, 0);
	}

	static int hangUp() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(130, "", "", "", 0, 0, 0, 0, 0);
	}

	static int answerCall() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(140, "", "", "", 0, 0, 0, 0, 0);
	}

	static int stopEngine() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(180, "", "", "", 0, 0, 0, 0, 0);
	}

	static int queryFlag() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(230, "", "", "", 0, 0, 0, 0, 0);
	}

	static int queryQuality() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(260, "", "", "", 3, 0, 0, 0, 0);
	}

	static int reportPayResult(String inString) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(220, inString, "", "", 0, 0, 0, 0, 0);
	}

	static int dialGroup(String inString, String number, int audioModel) {
		if(!nativeLoaded){
			return -1;
		}
		// Only the group string is cleaned; number is sent as given.
		final String phone = cleanNumber(inString);
		return EMTPNative.callCmd1(101, phone, number, "", audioModel, 0, 0, 0, 0);
	}

	static int requestPayOrder(String p1, String p2, int inType, String tag) {
		if(!nativeLoaded){
			return -1;
		}
		// At least one of p1 and p2 must be non-empty, otherwise -1 is returned. A null p1 takes
		// p2's value, so (null, "abc") sends ("abc", ""). A null p2 becomes "".
		if (!TextUtils.isEmpty(p1) || !TextUtils.isEmpty(p2)) {
			if (p1 == null) {
				p1 = p2;
				p2 = "";
			}
			if (p2 == null) {
				p2 = "";
			}
			return EMTPNative.callCmd1(110, p1, p2, tag, inType, 0, 0, 0, 0);
		} else {
			return -1;
		}
	}

	static int setAudioRoute(int i) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(200, "", "", "", i, 0, 0, 0, 0);
	}

	static int setVideoParams(int width, int height, int bitRate,
			int frameRate, int codec) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(40, "", "", "", width, height, bitRate,
				frameRate, codec);
	}

	static int setAudioParams(int echo, int nsLevel, int playGain,
			int agc) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(50, "", "", "", echo, nsLevel, playGain,
				agc, 0);
	}

	static int sendTextPacket(int packetType, int msgCount, String from,
			String text, int inOrder) {
		if(!nativeLoaded){
			return -1;
		}
		// On Android's UTF-8 default, text over 240 bytes is cut to its first 60 chars, which
		// encode to at most 180 bytes. A null text throws.
		if (text.getBytes().length > 240) {
			text = text.substring(0, 60);
		}
		return EMTPNative.callCmd1(302, from, text, "", packetType, msgCount,
				inOrder, 0, 0);
	}

	static int requestUploadDir(int sendFlag, String tel) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(303, tel, "", "", sendFlag, 0, 0, 0, 0);
	}

	static int setVideoCallback(VideoRenderForwarder renderer) {
		if(!nativeLoaded){
			return -1;
		}
		// callCmd3 is the variant that carries a Java object along with the usual string and int
		// slots.
		return EMTPNative.callCmd3(10, renderer, "", "", "", 0, 0, 0, 0, 0);
	}

	static int setEventCallback(CallbackForwarder mCallbackObj, String workDir) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd3(30, mCallbackObj, workDir, "",
				"", 0, 0, 0, 0, 0);
	}

	static int login(String imsi, String nick, String imsi2,
			int md5flag) {
		if(!nativeLoaded){
			return -1;
		}
		// The client string, SDK name and device model joined by "@", is sent before the IMSI
		// check, so it goes out even when login then returns -1.
		EMTPNative.callCmd1(306, CURRENT_SDK_NAME + "@"
				+ Build.MODEL, "", "", 0, 0, 0, 0, 0);
		if (TextUtils.isEmpty(imsi) && TextUtils.isEmpty(imsi2)) {
			return -1;
		}
		// A null imsi takes imsi2's value and imsi2 becomes "". nick must be non-null because
		// cleanNumber dereferences it.
		if (imsi == null) {
			imsi = imsi2;
			imsi2 = "";
		}
		if (imsi2 == null) {
			imsi2 = "";
		}
		return EMTPNative.callCmd1(60, imsi, cleanNumber(nick), imsi2, md5flag, 0, 0,
				0, 0);
	}

	static int registerNumber(String tel, String imsi, String nick) {
		if(!nativeLoaded){
			return -1;
		}
		// nick is passed through cleanNumber, so it must be non-null.
		return EMTPNative.callCmd1(80, tel, imsi, cleanNumber(nick), 0, 0,
				0, 0, 0);
	}

	static int digest(String input, byte[] data) {
		if(!nativeLoaded){
			return -1;
		}
		// Copies at most 256 bytes of input into a 256-byte buffer, has the engine write into that
		// same buffer, then copies min(data.length, 256) bytes into data. A 10-byte input sends
		// length 10, while a 300-byte input is cut to 256. The native result is ignored and 0 is
		// returned.
		byte[] dstId = input.getBytes();
		byte[] newName = new byte[256];
		for (int i = 0; i < Math.min(dstId.length, newName.length); i++) {
			newName[i] = dstId[i];
		}
		EMTPNative.callCmd2(190, newName, Math.min(dstId.length, newName.length), 0, 0, 0, 0);
		for (int i = 0; i < Math.min(data.length, newName.length); i++) {
			data[i] = newName[i];
		}
		return 0;
	}

	static int releaseFloor() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(274, "", "", "", 0, 0, 0, 0, 0);
	}

	static int setHold(int t) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(290, "", "", "", t, 0, 0, 0, 0);
	}
   
	static int requestFloor() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(273, "", "", "", 0, 0, 0, 0, 0);
	}

	static int setDeviceEncoder(int v) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(272, "", "", "", v, 0, 0, 0, 0);
	}
	
	static int stopCameraTest() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(301, "", "", "", 0, 0, 0, 0, 0);
	}
    
	public static int setVideoSurfaceState(int state) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(307, "", "", "", state, 0, 0, 0, 0);
	}

	static int startCameraTest() {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(300, "", "", "", 0, 0, 0, 0, 0);
	}
	
	static boolean isReady() {
		if(!nativeLoaded){
			// With no library loaded this answers true; otherwise ready means the engine replied
			// 0.
			return true;
		}
		if (EMTPNative.callCmd1(280, "", "", "", 0, 0, 0, 0, 0) == 0){
			return true;
		}else{
			return false;
		}
	}
	
	static int dial(String tel, int video) {
		if(!nativeLoaded){
			return -1;
		}
		return EMTPNative.callCmd1(100, tel, "", "", video, 0, 0, 0, 0);
	}

	/**
	 * Returns the index of the first zero byte, or 0 when there is none, so an unterminated
	 * version buffer yields an empty string.
	 */
	static int findNullTerminator(byte[] buf) {
		int offset = 0;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == 0) {
				offset = i;
				break;
			}
		}
		return offset;
	}

	static boolean initNative(Context context, boolean androidSDKFlag,
			int appVersion) {
		// The core and ffmpeg loads are not checked; only the emtpfroyo1 load decides the result.
		NativeLibLoader.loadLibrary(context, "emtpcore", R.raw.emtpcore, appVersion);
		NativeLibLoader.loadLibrary(context, "emtpffmpeg", R.raw.emtpffmpeg, appVersion);
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		boolean loaded = false;
		// On this path, a successful load reads the version but does not send command 304.
		if (androidSDKFlag) {
			loaded = NativeLibLoader.loadLibrary(context, "emtpfroyo1",R.raw.emtpfroyo1, appVersion);
			if (loaded) {
				nativeLoaded = true;
				byte[] info = new byte[512];
				EMTPNative.EMTPVersion(info);
				nativeVersion = new String(info, 0, findNullTerminator(info));
				nativeVersion = "emtpfroyo1" + "(" + nativeVersion + ")";
			}
		} 
		// This branch loads the library once more. When that fails too, the engine is not called,
		// nativeLoaded is false and initNative returns false.
		if(!loaded) {
			loaded = NativeLibLoader.loadLibrary(context, "emtpfroyo1",
					R.raw.emtpfroyo1, appVersion);
			if (loaded) {
				byte[] info = new byte[512];
				EMTPNative.EMTPVersion(info);
				nativeVersion = new String(info, 0, findNullTerminator(info));
				nativeVersion = "emtpfroyo1" + "(" + nativeVersion + ")" ;
				nativeLoaded = true;
				// Only the second path sends command 304 with argument 1 after loading.
				EMTPNative.callCmd1(304, "", "", "", 1, 0, 0, 0, 0);
			}
			nativeLoaded = loaded;
		}
		return loaded;
	}

	/**
	 * The client string is this name joined to Build.MODEL by "@" in login.
	 */
	private static String CURRENT_SDK_NAME = "Acmetel_V3.12.0";

}
