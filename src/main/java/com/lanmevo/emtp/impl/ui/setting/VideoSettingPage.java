/*
 * Edits video pipeline settings: frame size, bitrate, frame rate, render type, capture type and
 * codec. The constructor reads the EmtpClient config once and builds the render and capture lists,
 * adding a hardware entry only when the device reports a decoder or encoder. It then maps each
 * stored code to a spinner position. OK maps positions back to codes, lets the codec and capture
 * choices override earlier values, and sends everything in one setVideoParams call with rotation
 * taken unchanged from config. It then returns to the previous page, while Return and Back leave
 * without sending.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

import java.util.ArrayList;

/**
 * 视频设置
 */
public final class VideoSettingPage extends BaseLayout implements
        View.OnClickListener {

    /**
     * Render and capture adapters hold 2 or 3 items, so position 2 exists only when the matching
     * hardware support flag is positive.
     */
    private ArrayAdapter renderAdapter = null;

    private ArrayAdapter captureAdapter = null;

    private BaseLayout previousPage;

    private Spinner renderSpinner;

    private Spinner sizeSpinner;

    private Spinner bitrateSpinner;

    private Spinner frameRateSpinner;

    private Spinner captureSpinner;

    private Spinner encodeSpinner;

    private EMTPCfg config = null;

    /**
     * previousPage supplies the main activity and is where both exit paths return.
     */
    public VideoSettingPage(BaseLayout previousPage) {
        super(previousPage.getMainActivity(), R.layout.func_setting_video);

        this.previousPage = previousPage;

        findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);

        renderSpinner = (Spinner) findViewById(R.id.func_setting_video_render_select);
        sizeSpinner = (Spinner) findViewById(R.id.func_setting_video_size_select);
        bitrateSpinner = (Spinner) findViewById(R.id.func_setting_video_bitrate_select);
        frameRateSpinner = (Spinner) findViewById(R.id.func_setting_video_frame_rate_select);
        captureSpinner = (Spinner) findViewById(R.id.func_setting_video_capture_select);
        encodeSpinner = (Spinner) findViewById(R.id.func_setting_video_encode_select);

        config = EmtpClient.getOrCreate(getContext()).getConfig();

        ArrayList<String> renderList = new ArrayList<String>();

        renderList.add(loadString(R.string.setting_video_render_item_sys));
        renderList.add(loadString(R.string.setting_video_render_item_ffmpeg));
        if (config.supportDeviceDecoder > 0) {
            renderList
                    .add(loadString(R.string.setting_video_render_item_hareware));
        }

        renderAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, renderList);

        renderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        renderSpinner.setAdapter(renderAdapter);

        // Codec positions run 1, 3, 2 by code: code 2 is position 2, and code 3 or any unknown
        // code is position 1.
        switch (config.videoCodec) {
            case 1:
                encodeSpinner.setSelection(0);
                break;

            case 2:
                encodeSpinner.setSelection(2);
                break;

            case 3:
            default:
                encodeSpinner.setSelection(1);
                break;
        }

        // Render type n is position n - 1. Type 3 without decoder support, and unknown types, fall
        // back to position 1.
        switch (config.videoRenderType) {
            case 1:
                renderSpinner.setSelection(0);
                break;

            case 2:
                renderSpinner.setSelection(1);
                break;

            case 3: {
                if (config.supportDeviceDecoder > 0) {
                    renderSpinner.setSelection(2);
                } else {
                    renderSpinner.setSelection(1);
                }
            }
                break;

            default:
                renderSpinner.setSelection(1);
                break;
        }

        ArrayList<String> captureList = new ArrayList<String>();

        captureList.add(loadString(R.string.setting_video_capture_item_sys));
        captureList.add(loadString(R.string.setting_video_capture_item_ffmpeg));

        if (config.supportDeviceEncoder > 0) {
            captureList
                    .add(loadString(R.string.setting_video_capture_item_hareware));
        }

        captureAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, captureList);

        captureAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        captureSpinner.setAdapter(captureAdapter);

        // Capture follows the same layout as render but is keyed on supportDeviceEncoder.
        switch (config.videoCaptureType) {
            case 1:
                captureSpinner.setSelection(0);
                break;

            case 2:
                captureSpinner.setSelection(1);
                break;

            case 3: {
                if (config.supportDeviceEncoder > 0) {
                    captureSpinner.setSelection(2);
                } else {
                    captureSpinner.setSelection(1);
                }

            }
                break;

            default:
                captureSpinner.setSelection(1);
                break;
        }

        // Widths 320 and 352 both show position 1, which OK saves as 352x288 unless the codec step
        // turns it into 320x240; other widths show position 0.
        switch (config.videoWidth) {
            case 176:
                sizeSpinner.setSelection(0);
                break;

            case 320:
            case 352:
                sizeSpinner.setSelection(1);
                break;

            default:
                sizeSpinner.setSelection(0);
                break;
        }

        // Buckets by upper bound with 0 as its own position. OK sends the bucket's bound, so 64000
        // comes back as 96000 and anything above 152000 as 180000.
        if (config.videoBitRate == 0) {
            bitrateSpinner.setSelection(0);
        } else if (config.videoBitRate <= 32000) {
            bitrateSpinner.setSelection(1);
        } else if (config.videoBitRate <= 96000) {
            bitrateSpinner.setSelection(2);
        } else if (config.videoBitRate <= 152000) {
            bitrateSpinner.setSelection(3);
        } else {
            bitrateSpinner.setSelection(4);
        }

        // Only 15 and 25 have entries; any other rate shows position 0 and is saved as 15.
        switch (config.videoFrameRate) {
            case 15:
                frameRateSpinner.setSelection(0);
                break;

            case 25:
                frameRateSpinner.setSelection(1);
                break;

            default:
                frameRateSpinner.setSelection(0);
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.func_setting_return_btn:
                getMainActivity().switchPage(previousPage, 1);
                break;

            case R.id.func_setting_ok_btn:
                // All seven values are overwritten by the switches below, whose default branches
                // cover every position.
                int nWidth = 0;
                int nHeight = 0;
                int nBitrate = 0;
                int nFrameRate = 0;
                int nRender = 0;
                int nVideoEncode = 0;
                int nVideoCapture = 0;

                switch (sizeSpinner.getSelectedItemPosition()) {
                    case 1:
                        nWidth = 352;
                        nHeight = 288;
                        break;

                    case 0:
                    default:
                        nWidth = 176;
                        nHeight = 144;
                        break;
                }

                switch (bitrateSpinner.getSelectedItemPosition()) {
                    case 1:
                        nBitrate = 32000;
                        break;

                    case 2:
                        nBitrate = 96000;
                        break;

                    case 3:
                        nBitrate = 152000;
                        break;

                    case 4:
                        nBitrate = 180000;
                        break;

                    case 0:
                    default:
                        nBitrate = 0;
                        break;
                }

                // Java matches case 1 even though it is written after default, so position 1 gives
                // 25 and every other position gives 15.
                switch (frameRateSpinner.getSelectedItemPosition()) {
                    case 0:
                    default:
                        nFrameRate = 15;
                        break;

                    case 1:
                        nFrameRate = 25;
                        break;
                }

                switch (renderSpinner.getSelectedItemPosition()) {
                    case 0:
                        nRender = 1;
                        break;

                    case 1:
                        nRender = 2;
                        break;

                    case 2:
                        nRender = 3;
                        break;

                    default:
                        nRender = 2;
                        break;
                }

                // Runs after the size switch because codec position 1 may change the size chosen
                // there.
                switch (encodeSpinner.getSelectedItemPosition()) {
                    case 0:
                        nVideoEncode = 1;
                        break;

                    case 1:
                        // this encoder takes 320x240 instead of 352x288
                        if (nWidth == 352 && nHeight == 288) {
                            nWidth = 320;
                            nHeight = 240;

                            // Example: size position 1 with codec position 1 sends 320x240 and
                            // codec 3. With size position 0 the case falls through to default and
                            // still sets 3, at 176x144.
                            nVideoEncode = 3;
                            break;
                        }
                        // falls through

                    default:
                        nVideoEncode = 3;
                        break;

                    // Written after default, but Java still matches position 2 here and sends
                    // codec 2.
                    case 2:
                        nVideoEncode = 2;
                        break;
                }

                // Runs last so its override wins: capture position 1 replaces the chosen codec
                // with 1, while a size already changed to 320x240 by the codec step stays.
                switch (captureSpinner.getSelectedItemPosition()) {
                    case 0:
                        nVideoCapture = 1;
                        break;

                    case 1:
                        nVideoCapture = 2;
                        nVideoEncode = 1;
                        break;

                    case 2:
                        nVideoCapture = 3;
                        break;

                    default:
                        nVideoCapture = 2;
                        break;
                }

                // Rotation is not edited on this page; config.supportRotateWhenVideo is sent back
                // as read in the constructor.
                EmtpClient.getOrCreate(getContext()).setVideoParams(
                        nWidth, nHeight,
                        nBitrate, nFrameRate, nRender,
                        nVideoCapture, nVideoEncode, config.supportRotateWhenVideo);

                getMainActivity().switchPage(previousPage, 1);
                break;
        }
    }

    /**
     * Back does what the return button does.
     */
    @Override
    public final boolean onBackPressed() {
        return findViewById(R.id.func_setting_return_btn).performClick();
    }
}
