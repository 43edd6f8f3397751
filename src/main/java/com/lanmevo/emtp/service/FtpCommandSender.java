/*
 * Handles the FTP service's execute call. It advances the owning service's task counter, turns it
 * into a task id, queues an upload or download FtpTask on the service's worker, and returns the id
 * without waiting.
 */
package com.lanmevo.emtp.service;

import com.lanmevo.emtp.impl.ftp.FtpTask;
import com.lanmevo.emtp.impl.des.NetworkUtil;

final class FtpCommandSender extends EMTPFtpServiceStub {
	final EMTPFtpService service;
	
	FtpCommandSender(EMTPFtpService service) {
		this.service = service;
	}
	
	@Override
	public final synchronized int execute(boolean upload, String remote, String local) {
		service.taskCounter++;
		// The counter runs from 1 to 32666 and wraps back to 1. synchronized serializes calls made
		// through this sender.
		if (service.taskCounter >= 32667) {
			service.taskCounter = 1;
		}
		int taskid = NetworkUtil.timeBasedId(service.taskCounter);
		
		// 创建任务
		FtpTask task = new FtpTask();
		task.upload = upload;
		task.url = remote;
		task.localPath = local;
		task.taskId = taskid;
		
		// 提交任务
		service.ftpWorker.enqueue(task);

		return taskid;
	}
}
