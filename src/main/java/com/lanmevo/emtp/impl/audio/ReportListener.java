/*
 * What the parameters mean depends on type; the three longs and three strings carry whatever that
 * event needs.
 */
package com.lanmevo.emtp.impl.audio;

/**
 * Receives the engine's events (through CallbackForwarder, on the engine's thread); the result
 * goes back to the engine.
 */
public interface ReportListener {
	int onEvent(int type, long param1, long param2, long param3, String param4, String param5, String param6);
}
