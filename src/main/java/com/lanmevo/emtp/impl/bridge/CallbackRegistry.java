/*
 * Keeps a small list of listener objects and lets one caller wait, for at most five seconds, until
 * the list is empty. removeListener wakes that waiter when the last listener leaves, and
 * waitAndClear then empties the list either way.
 */
package com.lanmevo.emtp.impl.bridge;

import java.util.ArrayList;

public final class CallbackRegistry {
	private ArrayList listeners = new ArrayList(2);

	public final void waitAndClear() {
		synchronized (listeners) {
			if (this.listeners.size() > 0) {
				try {
					listeners.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listeners.clear();
			}
		}
	}

	public final void addListener(Object listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public final void removeListener(Object listener) {
		synchronized (listeners) {
			listeners.remove(listener);
			if (listeners.size() <= 0)
				listeners.notifyAll();
		}
	}
}
