package com.lanmevo.emtp.service;

/**
 * 消息循环监听器
 */
public interface LooperListener {

	/**
	 * 开始
	 */
	public int onStart();
	
	/**
	 * 心跳
	 */
	public int onTick();
	
	/**
	 * 停止
	 */
	public int onStop();
}
