package com.lanmevo.emtp.service;

public class EMTPYuv {
	
	/**
	 * This stays false if the native library failed to load. Callers then get -1 instead of an
	 * UnsatisfiedLinkError.
	 */
	static boolean loaded = false;
	static {
		try {
			System.loadLibrary("emtpyuv");
			loaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * YUV420转rgb565
	 * @param in 输入流
	 * @param width 图像的宽度
	 * @param height 图像的高度
	 * @param rgb 输出流
	 * @param len 帧的数据长度
	 * @return 库未加载时返回-1
	 */
	static public int convertToRgb565(byte[] in, int width, int height, byte[] rgb, int len) {
		return loaded ? yuv420ToRGB565(in, width, height, rgb, len) : -1;
	}
		
	static private native int yuv420ToRGB565(byte[] in, int width, int height, byte[] rgb, int len);
}
