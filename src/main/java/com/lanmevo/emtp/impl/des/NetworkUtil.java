/*
 * Two static helpers: an int id built from the hours since boot and a sequence number, and the
 * device's first non-loopback IPv4 address packed into an int.
 */
package com.lanmevo.emtp.impl.des;

import android.content.Context;
import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Time-based ids and the local address that the engine asks for.
 */
public final class NetworkUtil {
	private NetworkUtil() {
	}

	/**
	 * A positive id unique among ids of the same hour since boot: the hours in the high bits and seq
	 * (1..0x7FFF) in the low 16 bits, as EmtpDatabase numbers its messages.
	 */
	public static int timeBasedId(int seq) {
		// elapsedRealtime counts from boot, deep sleep included. Masking hours to 15 bits keeps
		// bit 31 clear and wraps after 32768 hours. Example: 5 hours and seq 3 give (5 << 16) | 3
		// = 327683.
		int hours = (int) (SystemClock.elapsedRealtime() / 1000L / 60L / 60L);
		return ((hours & 0x7FFF) << 16) | (seq & 0xFFFF);
	}

	/**
	 * The first non-loopback IPv4 address of this device as an int with the first octet in the low
	 * byte (the order Android's WifiInfo uses), or 0 when there is none.
	 */
	public static int getIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Interfaces and their addresses are taken in enumeration order, and the first
					// match wins.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						byte[] b = address.getAddress();
						// Octets 1, 2, 3, 4 give 0x04030201; a last octet of 128 or more makes the
						// int negative.
						return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
