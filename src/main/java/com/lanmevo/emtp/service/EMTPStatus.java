package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务状态: 通话和登录.
 */
public class EMTPStatus implements Parcelable, Cloneable {

	public static final Parcelable.Creator CREATOR = new EMTPStatusCreator(); // Parcel序列化支持

	public int callState; // 0 空闲, 1 来电振铃, 2 呼出, 3 通话, 4 摄像头测试
	public boolean isVideo;
	public boolean isGroup;
	public String groupName = "";
	public String speakerId = ""; // 组呼当前讲话人
	public String memberStates = ""; // 组呼成员状态
	public String members = ""; // 组呼成员, 逗号分隔
	public String speakerName = "";
	public String peerId = ""; // 对方号码
	public String peerName = "";
	public String localId = ""; // 通话中本方标识
	public String tel = ""; // 本机号码
	public String nick = "";
	public int loginStatus = -1; // 登录结果: -1 未登录, 0 成功, 401, 410, 424, 601 ...
	public boolean sending; // 本方发送视频
	public long regTime; // 注册时间(毫秒)
	public long expiryTime; // 有效期(毫秒)
	public long startTime; // 状态改变时间(毫秒)
	public int audioRoute; // 0 扬声器, 1 听筒, 2 蓝牙
	public boolean muted;
	public boolean incoming; // 来电
	public String logMessage = "";
	public String displayMessage = "";

	public EMTPStatus() {
	}

	/* Parcel序列化支持, 与 writeToParcel 同序 */
	public EMTPStatus(Parcel in) {
		this.callState = in.readInt();
		this.isVideo = in.readInt() != 0;
		this.isGroup = in.readInt() != 0;
		this.groupName = in.readString();
		this.speakerId = in.readString();
		this.memberStates = in.readString();
		this.members = in.readString();
		this.speakerName = in.readString();
		this.peerId = in.readString();
		this.peerName = in.readString();
		this.localId = in.readString();
		this.tel = in.readString();
		this.nick = in.readString();
		this.loginStatus = in.readInt();
		this.sending = in.readInt() != 0;
		this.regTime = in.readLong();
		this.expiryTime = in.readLong();
		this.startTime = in.readLong();
		this.audioRoute = in.readInt();
		this.muted = in.readInt() != 0;
		this.incoming = in.readInt() != 0;
		this.logMessage = in.readString();
		this.displayMessage = in.readString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.callState);
		dest.writeInt(this.isVideo ? 1 : 0);
		dest.writeInt(this.isGroup ? 1 : 0);
		dest.writeString(this.groupName);
		dest.writeString(this.speakerId);
		dest.writeString(this.memberStates);
		dest.writeString(this.members);
		dest.writeString(this.speakerName);
		dest.writeString(this.peerId);
		dest.writeString(this.peerName);
		dest.writeString(this.localId);
		dest.writeString(this.tel);
		dest.writeString(this.nick);
		dest.writeInt(this.loginStatus);
		dest.writeInt(this.sending ? 1 : 0);
		dest.writeLong(this.regTime);
		dest.writeLong(this.expiryTime);
		dest.writeLong(this.startTime);
		dest.writeInt(this.audioRoute);
		dest.writeInt(this.muted ? 1 : 0);
		dest.writeInt(this.incoming ? 1 : 0);
		dest.writeString(this.logMessage);
		dest.writeString(this.displayMessage);
	}
}
