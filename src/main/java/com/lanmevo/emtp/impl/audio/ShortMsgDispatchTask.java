/*
 * Runnable that hands one short message to the owner's dataManager.trySend with the flag false, on
 * whatever thread runs it.
 */
package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.ShortMsgModel;

final class ShortMsgDispatchTask implements Runnable {

    final ServiceImpl owner;
    private final ShortMsgModel model;

    ShortMsgDispatchTask(ServiceImpl owner, ShortMsgModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public final void run() {
        owner.dataManager.trySend(model, false);
    }

}
