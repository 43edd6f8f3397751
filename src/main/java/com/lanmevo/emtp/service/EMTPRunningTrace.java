/*
 * Records one running period. The constructor stamps wall-clock, uptime and elapsed-realtime start
 * values, and finish stamps the matching end values with a reason. toString renders a readable
 * report with durations and a battery drain rate. The fields cross Binder through writeToParcel
 * and the Parcel constructor, which must keep the same order, and they also support Java
 * serialization and shallow cloning.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EMTPRunningTrace implements Parcelable, Serializable, Cloneable {
	public static final Parcelable.Creator CREATOR = new EMTPRunningTraceCreator(); // Parcel序列化支持
	
	public long createdAt = 0;		// 创建时间
	/**
	 * uptimeMillis stops while the device is in deep sleep, whereas elapsedRealtime keeps counting
	 * through it.
	 */
	public long startUptime = 0;	// 开始启动时间
	public long startElapsed = 0;	// 开始开机时间
	public String exitReason = "";	// 退出原因
	public long endTime = 0;		// 结束时间
	public long endUptime = 0;		// 结束启动时间
	public long endElapsed = 0;		// 结束开机时间
	/**
	 * -1 means the level was never recorded; toString prints the drain rate only when both levels
	 * are above 0.
	 */
	public int batteryStart = -1;	// 开始电量
	public int batteryEnd = -1;		// 结束电量
	public int wakeTimer = 10;		// 定时唤醒时间
	/**
	 * Defaults to 120000 (2 × 60 × 1000); toString prints the raw number.
	 */
	public int networkWakeTime = 2 * 60 * 1000; // 网络唤醒时间
	
	/* 格式化时间 */
	private static String formatDuration(long time) {
		// Drops the leftover milliseconds and prints hours and minutes only when they are
		// non-zero, but always prints seconds. For example, 3725000 ms gives 1小时2分钟5秒, and 500 ms
		// gives 0秒.
		long seconds = time / 1000;		// 总秒数
		long hours = seconds / 3600;	// 小时数
		seconds -= hours * 3600;		// 剩余秒数
		long minutes = seconds / 60;	// 分钟数
		seconds -= minutes * 60;		// 剩余秒数
		StringBuffer sb = new StringBuffer();
		if (hours > 0) {
			sb.append(hours);
			sb.append("小时");
		}
		if (minutes > 0) {
			sb.append(minutes);
			sb.append("分钟");
		}
		sb.append(seconds);
		sb.append("秒");
		return sb.toString();
	}
	
	/**
	 * The end fields stay 0 until finish runs.
	 */
	public EMTPRunningTrace() {
		this.createdAt = System.currentTimeMillis();
		this.startUptime = SystemClock.uptimeMillis();
		this.startElapsed = SystemClock.elapsedRealtime();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later value.
	 */
	public EMTPRunningTrace(Parcel in) {
		this.createdAt = in.readLong();
		this.startUptime = in.readLong();
		this.startElapsed = in.readLong();
		this.exitReason = in.readString();
		this.endTime = in.readLong();
		this.endUptime = in.readLong();
		this.endElapsed = in.readLong();
		this.batteryStart = in.readInt();
		this.batteryEnd = in.readInt();
		this.wakeTimer = in.readInt();
		this.networkWakeTime = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	// 已完成
	public final void finish(String reason) {
		this.exitReason = reason;
		// A second call to finish overwrites the reason and end stamps with the later values.
		this.endTime = System.currentTimeMillis();
		this.endUptime = SystemClock.uptimeMillis();
		this.endElapsed = SystemClock.elapsedRealtime();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy; the only reference field is the immutable exitReason string.
		return super.clone();
	}
	
	@Override
	public String toString() {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads; it formats in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		StringBuffer sb = new StringBuffer();
		sb.append("定时唤醒时间:" + this.wakeTimer).append("\n");
		sb.append("网络唤醒时间:" + this.networkWakeTime).append("\n");
		sb.append("开始时间:").append(sdf.format(new Date(this.createdAt))).append("\n");
		if (this.endTime != 0) {
			sb.append("结束时间:").append(sdf.format(new Date(this.endTime))).append("\n");
		} else {
			sb.append("结束时间:未知\n");
		}
		sb.append("退出原因:").append(this.exitReason).append("\n");
		sb.append("电量:");
		sb.append(this.batteryStart).append("% - ").append(this.batteryEnd).append("% \n");
		// 活动时长 uses uptime, so it excludes deep sleep. 运行时长 uses elapsed realtime. 开机时长 is
		// endElapsed alone, the time since boot when finish ran.
		if (this.endElapsed != 0 && this.endUptime != 0) {
			sb.append("活动时长:").append(formatDuration(this.endUptime - this.startUptime)).append("\n");
			sb.append("运行时长:").append(formatDuration(this.endElapsed - this.startElapsed)).append("\n");		
			sb.append("开机时长:").append(formatDuration(this.endElapsed)).append("\n");
		}
		if (this.batteryStart > 0 && this.batteryEnd > 0 && this.endElapsed > this.startElapsed) {
			// Battery change per 30 minutes. For 80% to 70% over 3600000 ms: 10 × 1800000 /
			// 3600000 = 5. The division truncates, and the check endElapsed > startElapsed keeps
			// the divisor positive.
			long eng = Math.abs(this.batteryEnd - this.batteryStart) * 30 * 60 * 1000 / (this.endElapsed - this.startElapsed); // 30M用多少电
			sb.append("单位用电(30M):").append(eng).append("\n");
		}
		sb.append("\n");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor, field by field.
		dest.writeLong(this.createdAt);
		dest.writeLong(this.startUptime);
		dest.writeLong(this.startElapsed);
		dest.writeString(this.exitReason);
		dest.writeLong(this.endTime);
		dest.writeLong(this.endUptime);
		dest.writeLong(this.endElapsed);
		dest.writeInt(this.batteryStart);
		dest.writeInt(this.batteryEnd);
		dest.writeInt(this.wakeTimer);
		dest.writeInt(this.networkWakeTime);
	}
}
