/*
 * The first task queued on SoundPlayer's executor. It names the single worker thread and lowers it
 * to background priority, catching failures so the tasks queued after it still run.
 */
package com.lanmevo.emtp.impl.audio;

final class SoundThreadInitTask implements Runnable {

    final SoundPlayer owner;

    SoundThreadInitTask(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Thread.currentThread().setName("EMTPServiceStubBgThread");
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
