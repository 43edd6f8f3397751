/*
 * Writes one ShortMsgModel, fixed when the task is built, to DataManager's store each time it
 * runs.
 */
package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.ShortMsgModel;

final class ShortMsgTask
    implements Runnable
{

    ShortMsgTask(DataManager manager, ShortMsgModel message)
    {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public final void run()
    {
        manager.store.updateShortMsg(message);
    }

    final DataManager manager;
    private final ShortMsgModel message;
}
