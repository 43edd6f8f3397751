package com.lanmevo.emtp.impl.ftp;

public final class UrlParser {
	public static FtpTarget parse(String url) {
		FtpTarget target = new FtpTarget();
		int offset = 0;
		if (url.indexOf("ftp://") == 0) {
			offset = 6;
			target.parsed = true;
		} else if (url.indexOf("ftps://") == 0) {
			offset = 7;
			target.parsed = true;
		} else {
			return null;
		}
		String host;
		// Everything from the first slash after the scheme becomes the path; with no slash, path
		// stays empty.
		int idx = url.indexOf('/', offset);
		if (idx > 0) {
			target.path = url.substring(idx, url.length());
			host = url.substring(offset, idx);
		} else {
			host = url.substring(offset);
		}
		//the scheme is already stripped from host
		int startAt = 0;
		idx = host.indexOf('@', startAt);
		if (idx >= 0) {
			String leftPart = host.substring(0, idx);
			host = host.substring(idx + 1);
			// Example: "u:p@h:2121" gives user u, password p, host h and port 2121; a user part
			// without a colon keeps the anonymous defaults.
			idx = leftPart.lastIndexOf(':');
			if (idx >= 0) {
				target.password = leftPart.substring(idx + 1);
				target.user = leftPart.substring(0, idx);
			}
		}
		startAt = 0;
		idx = host.indexOf(':', startAt);
		if (idx >= 0) {
			String portStr = host.substring(idx + 1);
			target.host = host.substring(0, idx);
			// A port that is not numeric throws NumberFormatException.
			target.port = Integer.parseInt(portStr);
		} else {
			target.host = host;
		}
		return target;
	}
}
