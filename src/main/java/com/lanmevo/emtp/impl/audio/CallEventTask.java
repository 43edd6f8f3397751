package com.lanmevo.emtp.impl.audio;

/**
 * Defers one DataManager.onCallEvent call; all arguments are fixed when the task is built, not when it runs.
 */
final class CallEventTask
    implements Runnable
{

    CallEventTask(DataManager datamanager, int i, String s, String s1, long l, int j)
    {
        manager = datamanager;
        type = i;
        number = s;
        body = s1;
        time = l;
        simSlot = j;
    }

    @Override
    public final void run()
    {
        DataManager.onCallEvent(manager, type, number, body, time, simSlot);
    }

    final DataManager manager;
    private final String number;
    private final String body;
    private final int type;
    private final long time;
    private final int simSlot;
}
