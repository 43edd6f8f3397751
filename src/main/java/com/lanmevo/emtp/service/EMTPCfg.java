/*
 * Holds the whole service configuration as public fields and moves it between processes as one
 * Parcel: the Parcel constructor reads every field in exactly the order writeToParcel writes it,
 * strings with readString and the rest as ints. clone gives a field-by-field copy, which for these
 * String and int fields is independent of the original because Strings can't change. The field
 * initializers hold only for the no-argument constructor; a parcelled copy takes whatever the
 * sender had.
 */
package com.lanmevo.emtp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务配置. ConfigStore 负责保存和读取, 其默认值也在那里.
 */
public class EMTPCfg implements Parcelable, Cloneable {

	public static final Parcelable.Creator CREATOR = new EMTPCfgCreator(); // Parcel序列化支持

	public String myTel; // 本机号码
	public int ringType; // 振铃方式: 1 声音, 2 振动, 3 两者
	public String ringFile; // 铃声文件, 空为默认铃声
	public String imei1; // SIM1 标识(IMSI, 或设备号)
	public String imei2; // SIM2 标识
	public String tel1; // SIM1 号码
	public String tel2; // SIM2 号码
	public String nick1; // SIM1 昵称
	public String nick2; // SIM2 昵称
	public int videoCodec; // 视频编码
	public int videoWidth;
	public int videoHeight;
	public int videoBitRate;
	public int videoFrameRate;
	public int videoHasMp4Config;
	public int audioEcho; // 回声消除
	public int audioNsLevel; // 降噪等级
	public int audioPlayGain; // 播放增益
	public int audioAgc; // 自动增益
	public String newVersion; // 服务器上的新版本
	public String newVersionUrl;
	public int tipNewVersion; // 是否提示新版本
	public int videoRenderType; // 1 系统, 2 ffmpeg, 3 硬件
	public int videoCaptureType; // 1 系统, 2 ffmpeg, 3 硬件; 1 时通话界面用 SurfacePreview
	public int supportDeviceEncoder; // 硬件编码(采集)可用时 >0
	public int supportDeviceDecoder; // 硬件解码(渲染)可用时 >0
	public int cycleRegisterTime; // 重新注册周期(秒)
	public int rtpOutputFormat; // MediaRecorder 输出格式
	public int supportRotateWhenVideo; // 视频通话自动旋转
	public int autoAcceptBaseCall; // 单呼自动接听
	public int autoAcceptGroupCall; // 组呼自动接听
	public int baseCallAudioDevice; // 单呼音频设备: 0 扬声器, 1 听筒, 2 蓝牙
	public int groupCallAudioDevice; // 组呼音频设备
	public int videoCallAudioDevice; // 视频通话音频设备
	public int fecLevel;
	public int enableWriteLog;
	public int enableProximity; // 距离感应模式 0-3
	public int enableSleep; // 休眠时段
	public int beginSleepTime; // 分钟
	public int endSleepTime; // 分钟
	public int serverFlag; // 服务器下发的开关(事件37)
	public String simpleBlueKeyAddr; // 蓝牙按键: "名称\n地址"
	public String lastGroupCallName; // 最近一次组呼
	public String lastGroupCallMembers;
	public int bluetoothKeyStatus; // 蓝牙按键已连接时 >0
	public int chargeMode = 1; // 1 时显示有效期
	public int payMode = 1; // 1 时显示充值
	public int activationMode; // 1 时注册成功提示开通
	public int sendVideo = 1; // <=0 时通话中暂停本地视频

	public EMTPCfg() {
	}

	/* Parcel序列化支持, 与 writeToParcel 同序 */
	public EMTPCfg(Parcel in) {
		// A string written as null reads back as null.
		this.myTel = in.readString();
		this.ringType = in.readInt();
		this.ringFile = in.readString();
		this.imei1 = in.readString();
		this.imei2 = in.readString();
		this.tel1 = in.readString();
		this.tel2 = in.readString();
		this.nick1 = in.readString();
		this.nick2 = in.readString();
		// Ten ints in a row, videoCodec through audioAgc; swapping two of them still parcels
		// without error but mixes their values, since nothing in the data names the field.
		this.videoCodec = in.readInt();
		this.videoWidth = in.readInt();
		this.videoHeight = in.readInt();
		this.videoBitRate = in.readInt();
		this.videoFrameRate = in.readInt();
		this.videoHasMp4Config = in.readInt();
		this.audioEcho = in.readInt();
		this.audioNsLevel = in.readInt();
		this.audioPlayGain = in.readInt();
		this.audioAgc = in.readInt();
		// newVersion and newVersionUrl are strings between runs of ints; reading either as an int
		// would shift every later field.
		this.newVersion = in.readString();
		this.newVersionUrl = in.readString();
		this.tipNewVersion = in.readInt();
		this.videoRenderType = in.readInt();
		this.videoCaptureType = in.readInt();
		this.supportDeviceEncoder = in.readInt();
		this.supportDeviceDecoder = in.readInt();
		this.cycleRegisterTime = in.readInt();
		this.rtpOutputFormat = in.readInt();
		this.supportRotateWhenVideo = in.readInt();
		this.autoAcceptBaseCall = in.readInt();
		this.autoAcceptGroupCall = in.readInt();
		this.baseCallAudioDevice = in.readInt();
		this.groupCallAudioDevice = in.readInt();
		this.videoCallAudioDevice = in.readInt();
		this.fecLevel = in.readInt();
		this.enableWriteLog = in.readInt();
		this.enableProximity = in.readInt();
		this.enableSleep = in.readInt();
		this.beginSleepTime = in.readInt();
		this.endSleepTime = in.readInt();
		this.serverFlag = in.readInt();
		// These three strings come after serverFlag; any new field must go at the same place here
		// and in writeToParcel.
		this.simpleBlueKeyAddr = in.readString();
		this.lastGroupCallName = in.readString();
		this.lastGroupCallMembers = in.readString();
		this.bluetoothKeyStatus = in.readInt();
		this.chargeMode = in.readInt();
		this.payMode = in.readInt();
		this.activationMode = in.readInt();
		// sendVideo is read last, so a new trailing field must also be written last in
		// writeToParcel.
		this.sendVideo = in.readInt();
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
		// Mirrors the Parcel constructor line for line; the two lists must change together.
		dest.writeString(this.myTel);
		dest.writeInt(this.ringType);
		dest.writeString(this.ringFile);
		dest.writeString(this.imei1);
		dest.writeString(this.imei2);
		dest.writeString(this.tel1);
		dest.writeString(this.tel2);
		dest.writeString(this.nick1);
		dest.writeString(this.nick2);
		dest.writeInt(this.videoCodec);
		dest.writeInt(this.videoWidth);
		dest.writeInt(this.videoHeight);
		dest.writeInt(this.videoBitRate);
		dest.writeInt(this.videoFrameRate);
		dest.writeInt(this.videoHasMp4Config);
		dest.writeInt(this.audioEcho);
		dest.writeInt(this.audioNsLevel);
		dest.writeInt(this.audioPlayGain);
		dest.writeInt(this.audioAgc);
		dest.writeString(this.newVersion);
		dest.writeString(this.newVersionUrl);
		dest.writeInt(this.tipNewVersion);
		dest.writeInt(this.videoRenderType);
		dest.writeInt(this.videoCaptureType);
		dest.writeInt(this.supportDeviceEncoder);
		dest.writeInt(this.supportDeviceDecoder);
		dest.writeInt(this.cycleRegisterTime);
		dest.writeInt(this.rtpOutputFormat);
		dest.writeInt(this.supportRotateWhenVideo);
		dest.writeInt(this.autoAcceptBaseCall);
		dest.writeInt(this.autoAcceptGroupCall);
		dest.writeInt(this.baseCallAudioDevice);
		dest.writeInt(this.groupCallAudioDevice);
		dest.writeInt(this.videoCallAudioDevice);
		dest.writeInt(this.fecLevel);
		dest.writeInt(this.enableWriteLog);
		dest.writeInt(this.enableProximity);
		dest.writeInt(this.enableSleep);
		dest.writeInt(this.beginSleepTime);
		dest.writeInt(this.endSleepTime);
		dest.writeInt(this.serverFlag);
		dest.writeString(this.simpleBlueKeyAddr);
		dest.writeString(this.lastGroupCallName);
		dest.writeString(this.lastGroupCallMembers);
		dest.writeInt(this.bluetoothKeyStatus);
		dest.writeInt(this.chargeMode);
		dest.writeInt(this.payMode);
		dest.writeInt(this.activationMode);
		dest.writeInt(this.sendVideo);
	}
}
