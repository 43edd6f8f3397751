/*
 * Runs queued uploads and downloads one at a time on its own thread, using a single FTPS client
 * that is reused from task to task. run takes tasks from the manager and picks upload or download
 * by the task's flag. It keeps the last target so connectAndLogin can skip reconnecting when the
 * server and login match. Each blocking step is bracketed by stampSlot and clearStamp so the guard
 * can break it. Once the queue has stayed empty for 5 seconds the thread exits, releases its slot
 * and schedules a dispatch.
 */
package com.lanmevo.emtp.impl.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public final class FtpWorker implements Runnable {
	FtpManager manager = null;
	int index = 0;
	private Thread thread = null;
	private FtpTask currentTask;
	private FTPSClient client = new WorkerClient(this);

	public FtpWorker(FtpManager manager, int index) {
		this.manager = manager;
		this.index = index;
	}

	/**
	 * Returns the parsed target even when the task fails, so run can keep it as lastTarget; an
	 * exception during the transfer disconnects, which forces a fresh connection next time.
	 */
	private FtpTarget upload(FtpTarget lastTarget, FtpTask task) {
		FtpTarget currentTarget = UrlParser.parse(task.url);
		if (currentTarget == null || isCancelled()) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		if (task.localPath == null) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		File file = new File(task.localPath);
		if (!file.exists() || !file.isFile()) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		boolean success = connectAndLogin(currentTarget, lastTarget, client);
		if (!success) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		try {
			if (!uploadFile(client, currentTarget.path, file)) {
				task.status = 2;//TASK_FAILED
				manager.broadcastResult(task);
			}
			else {
				task.status = 3;//TASK_SUCCESS
				manager.broadcastResult(task);
			}
		}
		catch (Throwable e) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			try {
				client.disconnect();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return currentTarget;
	}

	private static String encodePath(String path, FTPClient ftpClient) throws UnsupportedEncodingException {
		String serverCharset = ftpClient.getControlEncoding();
		// When the control encoding is not UTF-8, the path's GBK bytes are reinterpreted as
		// ISO-8859-1 characters, so under an ISO-8859-1 control encoding the server receives the
		// GBK bytes unchanged.
		return (!"UTF-8".equals(serverCharset)) ? new String(path.getBytes("GBK"), "iso-8859-1") : path;
	}

	private boolean uploadFile(FTPClient ftpClient, String remotePath, File localFile) throws IOException {
		FileInputStream input = null;
		try {
			input = new FileInputStream(localFile);
			// The stamp gives the guard this stream to close if storeFile stalls.
			manager.guard.stampSlot(index, input);
			return ftpClient.storeFile(encodePath(remotePath, ftpClient), input);
		}
		finally {
			manager.guard.clearStamp(index);
			if (input != null) {
				input.close();
			}
		}
	}

	private boolean connectAndLogin(FtpTarget currentTarget, FtpTarget lastTarget, FTPSClient client) {
		try {
			// An open connection is reused only when the parsed flag, host, port, user and
			// password all match the last target; the path may differ.
			if (client.isConnected()) {
				//if targets are same
				if (lastTarget != null && ((currentTarget != null && currentTarget.parsed == lastTarget.parsed)
					&& ((lastTarget.host != null) ? lastTarget.host.equals(currentTarget.host) : currentTarget.host == null)
					&& (lastTarget.port == currentTarget.port)
					&& ((lastTarget.password != null) ? lastTarget.password.equals(currentTarget.password) : currentTarget.password == null)
					&& ((lastTarget.user != null) ? lastTarget.user.equals(currentTarget.user) : currentTarget.user == null))) {
					return true;
				}
				client.disconnect();
			}
			// Allows 30 s to connect and 60 s as the default socket timeout; once connected, reads
			// on the control socket time out after 30 s.
			client.setConnectTimeout(30000);
			client.setDefaultTimeout(60000);
			client.connect(currentTarget.host, currentTarget.port);
			client.setSoTimeout(30000);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				client.disconnect();
				return false;
			}

			// Re-stamping before each blocking step makes the guard's 61-second limit apply to
			// each step, not to the whole login.
			manager.guard.stampSlot(index, null);
			if (!client.login(currentTarget.user, currentTarget.password)) {
				client.disconnect();
				return false;
			}
			manager.guard.stampSlot(index, null);
			client.enterLocalPassiveMode();
			manager.guard.stampSlot(index, null);
			client.setFileType(FTP.BINARY_FILE_TYPE);
			// PBSZ 0 and PROT P ask the server to protect the data channel as well as the control
			// channel.
			client.execPBSZ(0);
			client.execPROT("P");
			return true;
		}
		catch (Throwable e) {
			// Any failure, including a disconnect forced by the guard, gives false; the finally
			// block still clears the stamp.
			return false;
		}
		finally {
			manager.guard.clearStamp(index);
		}
	}

	private FtpTarget download(FtpTarget lastTarget, FtpTask task) {
		FtpTarget currentTarget = UrlParser.parse(task.url);
		if (currentTarget == null || isCancelled()) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		if (task.localPath == null) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		File file = new File(task.localPath);
		file.getParentFile().mkdirs();
		// A local file that already exists and has content counts as done, without any contact
		// with the server.
		if (file.exists() && file.isFile() && file.length() > 0L) {
			task.status = 3;//TASK_SUCCESS
			manager.broadcastResult(task);
			return currentTarget;
		}
		boolean ok = connectAndLogin(currentTarget, lastTarget, client);
		if (!ok) {
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			return currentTarget;
		}
		try {
			if (!downloadFile(client, currentTarget.path, file)) {
				// A part file would pass the check above as a finished download when the task
				// comes again.
				file.delete();
				task.status = 2;//TASK_FAILED
				manager.broadcastResult(task);
			}
			else {
				task.status = 3;//TASK_SUCCESS
				manager.broadcastResult(task);
			}
		}
		catch (Throwable e) {
			file.delete();
			task.status = 2;//TASK_FAILED
			manager.broadcastResult(task);
			try {
				client.disconnect();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return currentTarget;
	}

	private boolean isCancelled() {
		synchronized (manager.lock) {
			return (currentTask == null);
		}
	}

	private boolean downloadFile(FTPClient ftpClient, String remotePath, File localFile) throws IOException {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(localFile);
			manager.guard.stampSlot(index, output);
			// After a successful retrieve the remote file is deleted, so a download moves the file
			// off the server; the result of deleteFile is not checked.
			boolean ok = ftpClient.retrieveFile(encodePath(remotePath, ftpClient), output);
			if (ok) {
				ftpClient.deleteFile(encodePath(remotePath, ftpClient));
			}
			return ok;
		}
		finally {
			manager.guard.clearStamp(index);
			if (output != null) {
				output.close();
			}
		}
	}

	private void logout() {
		try {
			manager.guard.stampSlot(index, null);
			client.logout();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			manager.guard.clearStamp(index);
		}
	}

	/**
	 * Holding manager.lock makes the null check and thread creation one step, so each worker has
	 * at most one thread; a running thread is interrupted instead, which ends its idle sleep.
	 */
	final void start() {//called by manager when enqueue and dispatch
		synchronized (manager.lock) {
			if (thread == null) {
				thread = new Thread(this);
				thread.setName("FtpTaskThread");
				thread.start();
			}
			else
				thread.interrupt();
		}
	}

	public final void run() {
		FtpTarget lastTarget = null;
		Thread.currentThread().setName("FtpTask_" + index);

		client.setConnectTimeout(45000);
		client.setDefaultTimeout(45000);
		client.setAutodetectUTF8(true);

		// Registers the client with the guard and marks this slot busy; the first worker to find
		// no guard thread starts one.
		synchronized (manager.guard.lock) {
			manager.guard.slots[index].client = client;
			manager.guard.slots[index].idle = false;
			if (manager.guard.guardThread == null) {
				manager.guard.guardThread = new Thread(manager.guard);
				manager.guard.guardThread.setName("FtpTaskGuard_" + index);
				manager.guard.guardThread.start();
			}
		}
		try {
			while (true) {
				FtpTask task = manager.dequeue();
				if (task == null) {
					//an interrupt from start() means new tasks arrived
					try {
						// If no interrupt arrives within 5 seconds, the thread exits through
						// finally; an interrupt sends it back to dequeue.
						Thread.sleep(5000L);
						return;
					}
					catch (InterruptedException e) {
					}
					continue;
				}
				synchronized (manager.lock) {
					currentTask = task;
				}
				if (task.upload) {
					FtpTarget target = upload(
						lastTarget,
						task);
					// A null target from a bad URL leaves the previous one in place, so the open
					// connection can still be reused.
					if (target != null) {
						lastTarget = target;
					}
				}
				else {
					FtpTarget target = download(lastTarget, task);
					if (target != null) {
						lastTarget = target;
					}
				}
			}
		}
		finally {
			// Closes the session and releases the slot, which may join the guard thread. It then
			// clears thread so start can create a new one, and schedules a dispatch for tasks that
			// arrived after the last dequeue.
			try {
				if (client.isConnected()) {
					logout();
				}
				client.disconnect();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			manager.guard.releaseSlot(index);
			synchronized (manager.lock) {
				thread = null;
			}
			//restart workers if tasks remain
			manager.scheduleDispatch();
		}
	}
}
