/*
 * One queued transfer; status 1 means pending, 2 failed, 3 succeeded.
 */
package com.lanmevo.emtp.impl.ftp;

public final class FtpTask {
	public int taskId;
	public String localPath;
	public String url;
	public int status = 1;//pending
	public boolean upload;
}
