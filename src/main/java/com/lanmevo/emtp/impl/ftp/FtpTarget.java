/*
 * Connection details parsed from a task URL, defaulting to anonymous login on port 21.
 */
package com.lanmevo.emtp.impl.ftp;

public final class FtpTarget {
	public String host = "";
	public int port = 21;
	public String user = "anonymous";
	public String password = "anonymous";
	public String path = "";
	public boolean parsed;
}
