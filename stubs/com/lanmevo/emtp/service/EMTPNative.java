package com.lanmevo.emtp.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native VoIP engine (the JNI class over libemtpfroyo1) and its call and
 * registration server, in Java, with the static members NativeBridge calls. Each command is answered
 * with the events ServiceImpl handles for it, built from the command's arguments and delivered
 * through the registered CallbackForwarder on the engine's own thread, in order. What the server
 * keeps (registrations by SIM identity, open payment orders) stays in memory for the process.
 * The remote side (the server, the peer) is played through {@link #playRemote}, the peer's
 * picture through its "video frame" event. No paid period is
 * granted: the expiry stays unknown (0), whatever a payment report says. The upload directory of event 34 comes from the system property
 * {@code emtp.ftp.url} (an {@code ftp://user:pass@127.0.0.1:port/} base).
 */
public final class EMTPNative {

	private static final String CAMERA_TEST = "CameraTest";

	private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "EMTPNative");
		thread.setDaemon(true);
		return thread;
	});

	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, Account> orders = new HashMap<>();
	private static int orderCount = 0;

	private static volatile CallbackForwarder events;
	private static VideoRenderForwarder video;
	/** The video frame rate of command 40, which the engine hands on with each frame. */
	private static int frameRate = 15;
	private static Account self;
	private static Call call;

	public static synchronized int callCmd1(int cmd, String s1, String s2, String s3, int i1, int i2,
			int i3, int i4, int i5) {
		switch (cmd) {
		case 40:
			// video width i1, height i2, bit rate i3, frame rate i4, codec i5
			frameRate = i4;
			return 0;
		case 60:
			return login(s1, s2, s3);
		case 80:
			return register(s1, s2, s3);
		case 100:
			return dial(s1, "", i1 > 0, false);
		case 101:
			return dial(s1, s2, i1 > 0, true);
		case 110:
			return order(s3, i1);
		case 130:
			if (call == null) {
				return -1;
			}
			String peer = call.peer;
			closeCall();
			emit(7, 0, 0, 0, peer, "", "");
			return 0;
		case 140:
			if (call == null || !call.incoming || call.connected) {
				return -1;
			}
			connect(call.video ? 1 : 0, call.group ? 1 : 0, call.video ? 1 : 0, call.peer, "", call.name);
			return 0;
		case 180:
			self = null;
			call = null;
			return 0;
		case 220:
			return payReport(s1);
		case 273:
			return floor(true);
		case 274:
			return floor(false);
		case 300:
			if (call != null) {
				return -1;
			}
			call = new Call(CAMERA_TEST, "", true, false, false);
			emit(31, 1, 0, 0, CAMERA_TEST, "", "");
			return 0;
		case 301:
			if (call == null || !CAMERA_TEST.equals(call.peer)) {
				return -1;
			}
			call = null;
			emit(7, 0, 0, 0, CAMERA_TEST, "", "");
			return 0;
		case 302:
			// s1 tel, s2 text or remote path, i1 type, i2 sendFlag, i3 length
			emit(32, self == null ? 401 : 0, i2, 0, s1, "", "");
			return 0;
		case 303: {
			// s1 tel, i1 sendFlag: the directory the voice file is uploaded to
			String base = System.getProperty("emtp.ftp.url", "");
			int result = self == null ? 401 : base.isEmpty() ? 503 : 0;
			String dir = result != 0 ? "" : base.endsWith("/") ? base : base + "/";
			emit(34, result, i1, 0, s1, dir, "");
			return 0;
		}
		default:
			return 0;
		}
	}

	public static int callCmd2(int cmd, byte[] buf, int i1, int i2, int i3, int i4, int i5) {
		switch (cmd) {
		case 170: {
			// playout: 20 ms of silence at rate i4, 16 bit, stereo when i5 is 1, at most i3 bytes
			int n = Math.min(i3, i4 * 2 * (i5 > 0 ? 2 : 1) / 50);
			Arrays.fill(buf, 0, n, (byte) 0);
			return n;
		}
		case 190: {
			// digest of the first i1 bytes, written back NUL-terminated
			byte[] hex = md5Hex(Arrays.copyOf(buf, Math.min(i1, buf.length))).getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(hex, 0, buf, 0, hex.length);
			buf[hex.length] = 0;
			return hex.length;
		}
		default:
			return 0;
		}
	}

	public static synchronized int callCmd3(int cmd, Object callback, String s1, String s2, String s3,
			int i1, int i2, int i3, int i4, int i5) {
		if (cmd == 30) {
			events = (CallbackForwarder) callback;
			self = null;
			call = null;
		} else if (cmd == 10) {
			video = (VideoRenderForwarder) callback;
		}
		return 0;
	}

	public static int EMTPVersion(byte[] info) {
		byte[] version = "java stand-in".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(version, 0, info, 0, version.length);
		info[version.length] = 0;
		return version.length;
	}

	/**
	 * Plays the remote side: sends the event the server would send (5 incoming call: p1 video, p2
	 * group, s4 tel or group name, s6 name or members; 6 the remote answered; 7 the remote hung up,
	 * p2 reason; 27 someone else takes (s4 tel, s5 nick) or frees the floor of a group call, s6 member
	 * states; 33 incoming message: p1 0 text / 1 voice, p2 time s, p3 length, s4 tel, s5 nick,
	 * s6 text or FTP path of the voice file; 21 new version s4 at URL s5; any other event as given)
	 * and returns the app's answer once it and the engine's own follow-ups are handled. An incoming
	 * call also rings; an answer stops the tone and opens the audio device; a hang-up closes it.
	 * Not to be called from inside the app's event handler.
	 */
	public static int playRemote(int type, long p1, long p2, long p3, String s4, String s5, String s6) {
		Future<Integer> answer;
		Future<Integer> handled;
		synchronized (EMTPNative.class) {
			if (type == 5) {
				call = new Call(s4, s6, p1 > 0, p2 > 0, true);
				answer = emit(5, p1, p2, p3, s4, s5, s6);
				emit(14, 1, 0, 0, "", "", "");
			} else if (type == 6) {
				answer = connect(p1, p2, p3, s4, s5, s6);
			} else {
				if (type == 7) {
					closeCall();
				} else if (type == 27 && call != null) {
					call.floor = s4;
					call.states = s6;
				}
				answer = emit(type, p1, p2, p3, s4, s5, s6);
			}
			handled = engine.submit(() -> 0);
		}
		try {
			handled.get();
			return answer.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException("event " + type + " failed", e);
		}
	}

	/**
	 * Plays the peer's picture, the remote event "video frame": during a connected video call the
	 * frame (width x height; RGB565 when yuvFlag is 0, YUV otherwise) goes to the video callback of
	 * command 10 as (width, height, length, frame rate, yuvFlag, bytes), as the engine hands on each
	 * decoded frame, and the callback's answer is returned. Refused (-1, nothing sent) when no video
	 * call is connected.
	 */
	public static int playRemote(int width, int height, int yuvFlag, byte[] frame) {
		Future<Integer> answer;
		synchronized (EMTPNative.class) {
			VideoRenderForwarder target = video;
			if (call == null || !call.connected || !call.video || target == null) {
				return -1;
			}
			int rate = frameRate;
			answer = engine.submit(() -> target.onVideoRender(width, height, frame.length, rate, yuvFlag, frame));
		}
		try {
			return answer.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException("video frame failed", e);
		}
	}

	private static int login(String id1, String nick, String id2) {
		Account account = accounts.get(id1);
		if (account == null) {
			account = accounts.get(id2);
		}
		self = account;
		if (account == null) {
			emit(10, 401, 0, 0, "not registered", "", "");
		} else {
			if (!nick.isEmpty()) {
				account.nick = nick;
			}
			emit(10, 0, account.regTime, 0, "", account.tel, account.nick);
		}
		return 0;
	}

	private static int register(String tel, String id, String nick) {
		int result = (tel == null || tel.isEmpty()) ? 409 : 0;
		for (Map.Entry<String, Account> entry : accounts.entrySet()) {
			if (entry.getValue().tel.equals(tel) && !entry.getKey().equals(id)) {
				result = 404;
			}
		}
		if (result == 0) {
			Account account = accounts.computeIfAbsent(id, key -> new Account());
			account.tel = tel;
			account.nick = nick;
			account.regTime = System.currentTimeMillis() / 1000;
		}
		emit(11, result, 0, 0, result == 404 ? "tel registered to another SIM" : "", "", "");
		return 0;
	}

	private static int dial(String peer, String members, boolean isVideo, boolean group) {
		if (call != null) {
			return -1;
		}
		if (self == null) {
			emit(7, 0, 401, 0, peer, "", "");
			return 0;
		}
		call = new Call(peer, members, isVideo, group, false);
		emit(4, isVideo ? 1 : 0, group ? 1 : 0, 0, peer, "", members);
		emit(14, 2, 0, 0, "", "", "");
		return 0;
	}

	private static Future<Integer> connect(long p1, long p2, long p3, String s4, String s5, String s6) {
		emit(15, 0, 0, 0, "", "", "");
		Future<Integer> answer = emit(6, p1, p2, p3, s4, s5, s6);
		emit(1, 0, 0, 0, "", "", "");
		if (call != null) {
			call.connected = true;
			if (call.group && self != null) {
				// the own id in the group call, which the floor events name when the floor is ours
				emit(8, 0, 0, 0, self.tel, "", "");
			}
		}
		return answer;
	}

	/**
	 * The floor of a connected group call: a request is granted when nobody else holds it, a release
	 * frees it when it is ours; each change goes out as event 27 (speaker tel, nick, member states).
	 */
	private static int floor(boolean request) {
		if (call == null || !call.group || !call.connected || self == null) {
			return -1;
		}
		if (request ? !call.floor.isEmpty() && !call.floor.equals(self.tel) : !call.floor.equals(self.tel)) {
			return -1;
		}
		call.floor = request ? self.tel : "";
		emit(27, 0, 0, 0, call.floor, request ? self.nick : "", call.states);
		return 0;
	}

	/** Stops the tone or closes the audio device of the call before its event 7. */
	private static void closeCall() {
		if (call != null && !CAMERA_TEST.equals(call.peer)) {
			emit(call.connected ? 2 : 15, 0, 0, 0, "", "", "");
		}
		call = null;
	}

	private static int order(String tel, int months) {
		Account payer = null;
		for (Account account : accounts.values()) {
			if (account.tel.equals(tel)) {
				payer = account;
			}
		}
		if (payer == null) {
			emit(19, 401, 0, 0, "tel not registered", "", "");
			return 0;
		}
		String number = String.valueOf(++orderCount);
		String order = "out_trade_no=\"" + number + "\"&subject=\"" + months + " months\"&body=\"" + tel + "\"";
		orders.put(number, payer);
		emit(19, 0, 0, 0, order, md5Hex(order.getBytes(StandardCharsets.UTF_8)), "");
		return 0;
	}

	/** The billing result of one of this server's orders: paid only with success="true". */
	private static int payReport(String result) {
		String info = String.valueOf(result);
		Matcher matcher = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(info);
		Account payer = matcher.find() ? orders.get(matcher.group(1)) : null;
		if (payer == null) {
			emit(20, 409, 0, 0, "unknown order", "", "");
		} else if (!info.contains("success=\"true\"")) {
			emit(20, 414, 0, 0, "not paid", "", "");
		} else {
			// The report is acknowledged, but the stand-in grants no paid period: expiry stays unknown.
			orders.remove(matcher.group(1));
			emit(20, 0, 0, 0, "", "", "");
		}
		return 0;
	}

	private static Future<Integer> emit(int type, long p1, long p2, long p3, String s4, String s5, String s6) {
		return engine.submit(() -> {
			CallbackForwarder target = events;
			try {
				return target == null ? -1 : target.onEmtpCallback(type, p1, p2, p3, s4, s5, s6);
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
		});
	}

	private static String md5Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class Account {
		String tel;
		String nick;
		long regTime;
	}

	private static final class Call {
		final String peer;
		final String name;
		final boolean video;
		final boolean group;
		final boolean incoming;
		boolean connected;
		/** Who holds the floor of a group call ("" nobody), and the member states last sent. */
		String floor = "";
		String states = "";

		Call(String peer, String name, boolean video, boolean group, boolean incoming) {
			this.peer = peer;
			this.name = name;
			this.video = video;
			this.group = group;
			this.incoming = incoming;
		}
	}
}
