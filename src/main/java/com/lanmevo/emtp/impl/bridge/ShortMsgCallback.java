/*
 * Callback for short-message events: reset, plus receive and send with a ShortMsgModel.
 */
package com.lanmevo.emtp.impl.bridge;

import com.lanmevo.emtp.service.ShortMsgModel;

public interface ShortMsgCallback {
    void onReset();
	void onReceive(ShortMsgModel msg);
	void onSend(ShortMsgModel msg);
}
