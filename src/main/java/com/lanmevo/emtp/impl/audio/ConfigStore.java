/*
 * Stores call, audio and video settings in the private SharedPreferences file "emtp_config", along
 * with a phone number and a nick for each IMSI. Every write goes through the one Editor made in
 * the constructor, so put calls are only staged until commit() or the commit at the end of
 * saveConfig. Integers are saved as strings and parsed back, and the default is used when parsing
 * fails. loadConfig fills an EMTPCfg from these keys, then overrides the video codec according to
 * the capture type and picks an RTP output format by reflection; saveConfig writes the same keys
 * back.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.lanmevo.emtp.service.EMTPCfg;

import java.lang.reflect.Field;

public final class ConfigStore {

    private SharedPreferences prefs = null;
    /**
     * Shared by every put method, saveTel and saveNick; staged entries from any of them are
     * written together by the next commit.
     */
    private SharedPreferences.Editor editor = null;

    public ConfigStore(Context context) {
        prefs = context.getSharedPreferences("emtp_config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Ints are kept as strings, so getInt must parse them back; the same key must not also be
     * written with a different type.
     */
    private void putInt(String key, int value) {
        editor.putString(key, String.valueOf(value));
    }

    /**
     * Example: a stored "abc" makes parseInt throw, so defVal is returned. A value stored under
     * the key with a non-string type makes getString throw, which also falls back to defVal.
     */
    private int getInt(String key, int defVal) {
        int value;
        try {
            value = Integer.parseInt(prefs.getString(key, String.valueOf(defVal)));
        } catch (Throwable e) {
            e.printStackTrace();
            value = defVal;
        }
        return value;
    }

    /**
     * Passes str to NativeBridge.digest and reads the result as a NUL-terminated string
     * from a 256-byte buffer. A -1 result yields "".
     */
    private static String digest(String str) {
        // The native call writes into this fixed 256-byte buffer; the string ends at the index
        // NativeBridge.findNullTerminator gives, not at the returned length.
        byte[] outbuf = new byte[256];
        int len = NativeBridge.digest(str, outbuf);
        if (len == -1) {
            return "";
        }
        return new String(outbuf, 0, NativeBridge.findNullTerminator(outbuf));
    }

    private void putString(String key, String value) {
        editor.putString(key, value);
    }

    private String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * Needed after saveTel, saveNick or any direct put; until then the values are only staged in
     * the editor.
     */
    public final void commit() {
        editor.commit();
    }

    /**
     * One try wraps every read, so a throw from a getString stops the remaining reads. Fields read
     * before it keep their new values and later ones keep whatever recvConfig already held; the
     * codec and RTP steps below still run.
     */
    public final void loadConfig(EMTPCfg recvConfig) {
        try {
            recvConfig.myTel = getString("myTel", "");
            recvConfig.ringType = getInt("ringType", 3);
            recvConfig.ringFile = getString("ringFile", "");
            recvConfig.videoCodec = getInt("video_codec", 3);
            recvConfig.videoWidth = getInt("video_w_5", 320);
            recvConfig.videoHeight = getInt("video_h_5", 240);
            recvConfig.videoBitRate = getInt("video_bitRate1", 0);
            recvConfig.videoFrameRate = getInt("video_frameRate", 15);
            recvConfig.videoHasMp4Config = getInt("video_hasMp4Config", 0);
            recvConfig.audioEcho = getInt("audio_bEcho", 1);
            recvConfig.audioNsLevel = getInt("audio_nslevel", 3);
            recvConfig.audioPlayGain = getInt("audio_playGain", 100);
            recvConfig.audioAgc = getInt("audio_bAgc", 1);
            recvConfig.newVersion = getString("newVersion", "");
            recvConfig.newVersionUrl = getString("newVersionUrl", "");
            recvConfig.tipNewVersion = getInt("tip_newVersion", 1);
            recvConfig.videoRenderType = getInt("videoRenderType", 2);
            recvConfig.videoCaptureType = getInt("videoCaptureType", 1);
            recvConfig.supportDeviceEncoder = getInt("isSurportDeviceEncoder", -1);
            recvConfig.supportDeviceDecoder = getInt("isSurportDeviceDecoder", -1);
            recvConfig.cycleRegisterTime = getInt("cycle_Register_time", 120);
            recvConfig.supportRotateWhenVideo = getInt("isSuportRocateWhenVideo", 0);
            recvConfig.autoAcceptBaseCall = getInt("isAutoAcceptBaseCall", 0);
            recvConfig.autoAcceptGroupCall = getInt("isAutoAcceptGroupCall", 0);
            recvConfig.baseCallAudioDevice = getInt("baseCallAudioDevice", 1);
            recvConfig.groupCallAudioDevice = getInt("groupCallAudioDevice", 0);
            recvConfig.videoCallAudioDevice = getInt("videoCallAudioDevice", 0);
            recvConfig.fecLevel = getInt("fecLevel_5", 2);
            recvConfig.enableWriteLog = getInt("isEnableWriteLog", 0);
            recvConfig.enableProximity = getInt("isEnableProximity_3", 1);
            recvConfig.enableSleep = getInt("isEnableSleep", 0);
            recvConfig.beginSleepTime = getInt("beginSleepTime", 30);
            // 60 * 5 + 30 = 330.
            recvConfig.endSleepTime = getInt("endSleepTime", 60 * 5 + 30);
            recvConfig.simpleBlueKeyAddr = getString("simpleBlueKeyAddr", "");
            recvConfig.lastGroupCallName = getString("lastGCall_name", "");
            recvConfig.lastGroupCallMembers = getString("lastGCall_members", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // the capture type decides the video codec
        switch (recvConfig.videoCaptureType) {
            case 1:
                if (Build.VERSION.SDK_INT >= 9) {
                    recvConfig.videoCodec = 3;
                } else {
                    recvConfig.videoCodec = 1;
                }
                break;
            case 3:
                recvConfig.videoCodec = 3;
                break;
            case 2:
                recvConfig.videoCodec = 1;
                break;
            default:
                break;
        }

        // The default is 1. On SDK 9 and later the MediaRecorder.OutputFormat constant
        // OUTPUT_FORMAT_RTP_AVP is read by reflection, and if it is absent or unreadable the value
        // stays 1.
        if (Build.VERSION.SDK_INT >= 9) {
            recvConfig.rtpOutputFormat = 1;
            try {
                Field outfmtRtp = MediaRecorder.OutputFormat.class.getDeclaredField("OUTPUT_FORMAT_RTP_AVP");
                outfmtRtp.setAccessible(true);
                recvConfig.rtpOutputFormat = outfmtRtp.getInt(null);
            } catch (Throwable e) {
            }
        } else {
            recvConfig.rtpOutputFormat = 1;
        }
    }

    /**
     * As in loadConfig, one try covers every put, so a throw skips the rest. The commit still runs
     * afterwards and writes whatever was staged, including earlier saveTel or saveNick entries.
     */
    public final void saveConfig(EMTPCfg saveConfig) {
        try {
            putString("myTel", saveConfig.myTel);
            putInt("ringType", saveConfig.ringType);
            putString("ringFile", saveConfig.ringFile);
            putInt("video_codec", saveConfig.videoCodec);
            putInt("video_w_5", saveConfig.videoWidth);
            putInt("video_h_5", saveConfig.videoHeight);
            putInt("video_bitRate1", saveConfig.videoBitRate);
            putInt("video_frameRate", saveConfig.videoFrameRate);
            putInt("video_hasMp4Config", saveConfig.videoHasMp4Config);
            putInt("audio_bEcho", saveConfig.audioEcho);
            putInt("audio_nslevel", saveConfig.audioNsLevel);
            putInt("audio_playGain", saveConfig.audioPlayGain);
            putInt("audio_bAgc", saveConfig.audioAgc);
            putString("newVersion", saveConfig.newVersion);
            putString("newVersionUrl", saveConfig.newVersionUrl);
            putInt("tip_newVersion", saveConfig.tipNewVersion);
            putInt("videoRenderType", saveConfig.videoRenderType);
            putInt("videoCaptureType", saveConfig.videoCaptureType);
            putInt("isSurportDeviceEncoder", saveConfig.supportDeviceEncoder);
            putInt("isSurportDeviceDecoder", saveConfig.supportDeviceDecoder);
            putInt("cycle_Register_time", saveConfig.cycleRegisterTime);
            putInt("isSuportRocateWhenVideo", saveConfig.supportRotateWhenVideo);
            putInt("isAutoAcceptBaseCall", saveConfig.autoAcceptBaseCall);
            putInt("isAutoAcceptGroupCall", saveConfig.autoAcceptGroupCall);
            putInt("baseCallAudioDevice", saveConfig.baseCallAudioDevice);
            putInt("groupCallAudioDevice", saveConfig.groupCallAudioDevice);
            putInt("videoCallAudioDevice", saveConfig.videoCallAudioDevice);
            putInt("fecLevel_5", saveConfig.fecLevel);
            putInt("isEnableWriteLog", saveConfig.enableWriteLog);
            putInt("isEnableProximity_3", saveConfig.enableProximity);
            putInt("isEnableSleep", saveConfig.enableSleep);
            putInt("beginSleepTime", saveConfig.beginSleepTime);
            putInt("endSleepTime", saveConfig.endSleepTime);
            putString("simpleBlueKeyAddr", saveConfig.simpleBlueKeyAddr);
            putString("lastGCall_name", saveConfig.lastGroupCallName);
            putString("lastGCall_members", saveConfig.lastGroupCallMembers);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Returns the stored number only if its stored check value equals digest of "tel_md5_" + number +
     * imsi. A missing entry, a mismatch or an empty digest gives "".
     */
    public final String getTel(String imsi) {
        // Number and check value are both keyed by the IMSI; a missing entry reads as "".
        String md5 = prefs.getString("tel_md5_" + imsi, "");
        String value = prefs.getString("tel_" + imsi, "");
        // The check value is recomputed from the stored number, so a number changed without its
        // matching check value is rejected.
        String toMd5 = digest("tel_md5_" + value + imsi);
        if (TextUtils.isEmpty(toMd5)) {
            value = "";
        } else if (!md5.equals(toMd5)) {
            value = "";
        }
        return value;
    }

    /**
     * The number and its check value are staged together and still need commit().
     */
    public final void saveTel(String imsi, String tel) {
        editor.putString("tel_" + imsi, tel);
        editor.putString("tel_md5_" + imsi, digest("tel_md5_" + tel + imsi));
    }

    /**
     * Unlike getTel, no check value is compared here.
     */
    public final String getNick(String imsi) {
        return prefs.getString("nick_" + imsi, "");
    }

    public final void saveNick(String imsi, String name) {
        // Staged only; call commit() to persist.
        editor.putString("nick_" + imsi, name);
    }

}
