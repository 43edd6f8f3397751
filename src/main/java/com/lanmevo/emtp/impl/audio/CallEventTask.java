package com.lanmevo.emtp.impl.audio;

/**
 * Defers one DataManager.onCallEvent call; all arguments are fixed when the task is built, not when it runs.
 */
final class CallEventTask
    implements Runnable
{

    CallEventTask(DataManager manager, int type, String number, String members, long time, int simSlot)
    {
        this.manager = manager;
        this.type = type;
        this.number = number;
        this.members = members;
        this.time = time;
        this.simSlot = simSlot;
    }

    @Override
    public final void run()
    {
        DataManager.onCallEvent(manager, type, number, members, time, simSlot);
    }

    final DataManager manager;
    private final String number;
    private final String members;
    private final int type;
    private final long time;
    private final int simSlot;
}
