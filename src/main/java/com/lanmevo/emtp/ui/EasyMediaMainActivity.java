/*
 * Hosts the app's paged main screen: a SlidingContainer shows one BaseLayout page at a time, and
 * changePage and onPageChanged keep currentPage and the pages' onHide/onShow calls in step. Status
 * from EmtpClient is re-read at each foreground lifecycle step and fed to refreshStatus, which
 * updates the standby page and shows at most one login tip per status change. startInit, run once,
 * registers MainActivityReceiver, and onDestroy unregisters it. Depending on exitRequested and the
 * call state, onDestroy then schedules the process to end.
 */
package com.lanmevo.emtp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.CrashHandler;
import com.lanmevo.emtp.impl.ui.RestartAppThread;
import com.lanmevo.emtp.impl.ui.contact.ContactManager;
import com.lanmevo.emtp.impl.ui.intro.IntroFirstPage;
import com.lanmevo.emtp.impl.ui.msg.VoiceMsgPage;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.call.EasyMediaCallingActivity;
import com.lanmevo.emtp.ui.comm.OnSlidingListener;
import com.lanmevo.emtp.ui.comm.SlidingContainer;

public class EasyMediaMainActivity extends Activity implements OnSlidingListener {

    private SlidingContainer slidingContainer;
    /**
     * Page on screen. Key and Back handling ask it first, so it must change together with the
     * container.
     */
    BaseLayout currentPage = null;

    /**
     * Latest status snapshot from emtpService. It can be null, and every reader checks for that
     * before using loginStatus or callState.
     */
    EMTPStatus status;
    EmtpClient emtpService;
    /**
     * Set by exit so that onDestroy takes the exit path instead of the call-state check.
     */
    private boolean exitRequested = false;
    /**
     * A key present here marks a continue tip the user chose to skip; showContinueTip only tests
     * whether the key exists.
     */
    SharedPreferences skipTipPrefs = null;
    private RestartAppThread restartThread;
    private BroadcastReceiver loginReceiver = new MainActivityReceiver(this);

    /**
     * Guards startInit so the receiver is registered once, and tells onDestroy whether to
     * unregister it.
     */
    private boolean initialized = false;

    private ContactManager contactManager;

    /**
     * Time of the last login or fee tip in milliseconds. The 410 case and DailFailDialogTask
     * reason 7 both write it, and the 410 case reads it to hold back repeats for an hour.
     */
    long lastTipTime = 0;

    /**
     * Posted by MainActivityReceiver one second after each login result.
     */
    Runnable statusChecker = new MainActivityRefreshRunnable(this);

    private ConnectivityManager connectivityManager;

    /**
     * The single login tip dialog on screen, kept so that a newer status can dismiss it.
     */
    private AlertDialog tipDialog;
    /**
     * Starts at -1 so that the first refresh always handles whatever loginStatus it sees.
     */
    private int lastStatus = -1;

    /**
     * The standby page is updated on every call, but the dialog logic runs only when loginStatus
     * differs from the last value handled. Example: 401 followed by 401 returns early and the
     * first dialog stays; 401 followed by 0 dismisses it and shows nothing.
     */
    final void refreshStatus() {
        StandbyPage standbyPage = StandbyPage.obtain(this);
        standbyPage.updateStatus(status);
        if (status == null || lastStatus == status.loginStatus) {
            return;
        }
        lastStatus = status.loginStatus;

        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        // Status 0 clears any tip and shows none.
        if (status.loginStatus == 0) {
            return;
        }
        switch (status.loginStatus) {

            case 401: {
                tipDialog = UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                        .setTitle(getString(R.string.LoginTipDlgTitle))
                        .setMessage(getString(R.string.LoginTipDlg_msg_usr_not_exist))
                        .setPositiveButton(getString(R.string.btn_yes),
                                new ShowPanelClickListener(this))
                        .setNegativeButton(getString(R.string.btn_no), null));

            }
            break;

            case 410: {
                // 一小时内不重复弹出提示对话框
                if (System.currentTimeMillis() - lastTipTime > 3600000) {
                    lastTipTime = System.currentTimeMillis();
                    tipDialog = UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                            .setTitle(getString(R.string.LoginTipDlgTitle))
                            .setMessage(getString(R.string.LoginTipDlg_msg_usr_loss_Expiry))
                            .setPositiveButton(getString(R.string.btn_ok), null));

                }
            }
            break;

            case 419: {
                tipDialog = UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                        .setTitle(getString(R.string.LoginTipDlgTitle))
                        .setMessage(getString(R.string.LoginTipDlg_msg_usr_pause_service))
                        .setPositiveButton(getString(R.string.btn_ok), null));
            }
            break;

            case 601: {
                tipDialog = UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                        .setTitle(getString(R.string.LoginTipDlgTitle))
                        .setMessage(getString(R.string.LoginTipDlg_msg_usr_not_sim))
                        .setPositiveButton(getString(R.string.btn_ok), null));
            }
            break;
            // Any other nonzero status shows a tip only when no network is connected. With a
            // connected network the old dialog has already been dismissed and nothing replaces it.
            default: {
                NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
                if (!(networkinfo != null && networkinfo.isConnected())) {
                    tipDialog = UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                            .setTitle(getString(R.string.LoginTipDlgTitle))
                            .setMessage(getString(R.string.LoginTipDlg_msg_go_net_setting))
                            .setPositiveButton(getString(R.string.btn_yes),
                                    new OpenDialogClickListener(this))
                            .setNegativeButton(getString(R.string.btn_no), null));
                }
            }
            break;

        }
    }

    /**
     * Runs once per activity instance. onCreate calls it directly when the intro is off and does
     * not call it on the intro path.
     */
    public final void startInit() {
        if (initialized) {
            return;
        }
        initialized = true;

        try {
            IntentFilter intentFilter = new IntentFilter("com.lanmevo.emtp.login_result");
            intentFilter.addAction("com.lanmevo.emtp.dail_fail_resean");
            intentFilter.addAction("com.lanmevo.emtp.new_version");
            // Registration errors are logged, not rethrown, so the status refresh and the delayed
            // load still happen.
            registerReceiver(loginReceiver, intentFilter);
        } catch (Throwable e) {
            UiHelper.logException("ex.cr", e, EasyMediaMainActivity.this);
        }
        status = emtpService.getStatus();
        refreshStatus();

        // The data load is posted on the container's view queue and runs two seconds later.
        slidingContainer.postDelayed(new LoadDataRunnable(this), 2000);
    }

    public final void switchPage(BaseLayout page, int direction) {
        changePage(null, page, direction);
    }

    /**
     * Sends the call to peer through showContinueTip under the key SkipGSMCallTip.
     * ProcessCommandRunnable runs at once if that key is already stored.
     */
    public final void showSkipGsmTip(final String peer) {
        Runnable runnable = new ProcessCommandRunnable(this, peer);
        String msg = this.getString(R.string.alert_msg_gsm_call);
        showContinueTip("SkipGSMCallTip", getString(R.string.alert_title_op_tip), msg, runnable);
    }

    /**
     * Either runs continueRunnable at once or shows a dialog whose Continue button hands the
     * checkbox, key and runnable to RememberChoiceClickListener; Cancel runs nothing. skipTipPrefs
     * must already have been set by onCreate.
     */
    public final void showContinueTip(final String tipIdentify, String title, String msg, final Runnable continueRunnable) {

        if (skipTipPrefs.contains(tipIdentify)) {
            continueRunnable.run();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_continue, null);
        TextView tv = (TextView) layout.findViewById(R.id.alert_continue_msg_tv);
        tv.setText(msg);
        final CheckBox cbx = (CheckBox) layout.findViewById(R.id.alert_continue_skip_tip_cbx);
        UiHelper.showDialog(new AlertDialog.Builder(EasyMediaMainActivity.this)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(getString(R.string.btn_continue), new RememberChoiceClickListener(this, cbx, tipIdentify, continueRunnable))
                .setNegativeButton(getString(R.string.btn_cancel), null));
    }

    private boolean pageSwitching = false;

    /**
     * Switches the container to page, optionally with a new page set. A direction below zero
     * slides toward the next page, above zero toward the previous one, and zero swaps pages
     * without animation.
     */
    public final void changePage(BaseLayout[] pages, BaseLayout page, int direction) {
        // Nothing to do when page is already the only child shown.
        if (currentPage == page && slidingContainer.getChildCount() == 1) {
            return;
        }
        // A nested call, for example one made from a page's onHide or onShow, is dropped while a
        // switch is under way; isSlidingEnabled also reports false during this window.
        if (pageSwitching) {
            return;
        }
        pageSwitching = true;
        UiHelper.cancelToast();
        BaseLayout lastPage = currentPage;
        currentPage = page;

        // 如果没有上一页、方向为0或页面相同，不进行滑动切换效果
        if (lastPage == null || ((direction == 0) || (lastPage == page))) {
            slidingContainer.setPages(pages, page);
        } else {
            if (direction < 0) {
                slidingContainer.slideToNext(lastPage, pages, page);
            } else {
                slidingContainer.slideToPrevious(lastPage, pages, page);
            }
        }
        // 有可能直接就是需要切换到的页面，这时不回调onHide方法了
        if (lastPage != page) {
            if (lastPage != null) {
                lastPage.onHide();
            }
            currentPage.onShow();

        }
        pageSwitching = false;
    }

    /**
     * Tears down the standby page, the contacts and the client core, each guarded so that one
     * failure does not stop the rest, then finishes. onDestroy sees exitRequested and posts
     * ExitProcessRunnable.
     */
    public final void exit() {
        exitRequested = true;
        StandbyPage _inst = StandbyPage.getInstance();
        if (_inst != null) {
            _inst.onDestroy();
        }
        try {
            contactManager.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            emtpService.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
            UiHelper.logException("ex.cr", e, EasyMediaMainActivity.this.getApplicationContext());
        }

        this.finish();
    }

    @Override
    public final boolean isSlidingEnabled() {
        // Lets the container refuse user swipes while changePage is running.
        return !pageSwitching;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (currentPage != null && currentPage.dispatchKeyEvent(event)) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA: // 屏蔽拍照键
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The page showing handles Back first, e.g. a sub-page returns to its parent.
        if (currentPage != null && currentPage.onBackPressed()) {
            return;
        }
        status = emtpService.getStatus();
        // Back closes the activity only when idle, with callState 0. During a call, or with no
        // status, the task moves to the background and the activity stays alive.
        if (status != null && status.callState == 0) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys on this screen adjust the ring stream.
        setVolumeControlStream(AudioManager.STREAM_RING);

        CrashHandler.getInstance().init(getApplicationContext());
        // Must be set before any showContinueTip call.
        skipTipPrefs = getSharedPreferences("skipable_tip", MODE_PRIVATE);

        restartThread = new RestartAppThread(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            setContentView(R.layout.em_main);
            slidingContainer = (SlidingContainer) findViewById(R.id.funcMain_funcPanel);
            slidingContainer.setOnSlidingListener(this);

            emtpService = EmtpClient.getOrCreate(this);
            contactManager = ContactManager.getInstance(this);
        } catch (Throwable e1) {
            UiHelper.logException("ex.cr", e1, EasyMediaMainActivity.this);
        }

        status = emtpService.getStatus();
        int showIntro = 1;
        BaseLayout[] pages;

        SharedPreferences sharedPreferences = getSharedPreferences("emtp_sys", Context.MODE_PRIVATE);
        try {
            // A missing key reads as 1, which shows the intro pages.
            showIntro = sharedPreferences.getInt("isShowIntro", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With the intro off, initialization runs now and the standby page opens without
        // animation. With the intro on, the first intro page is shown and startInit is not called
        // here.
        if (showIntro != 1) {
            startInit();
            pages = null;
            BaseLayout page = StandbyPage.obtain(this);
            changePage(pages, page, 0);
        } else {
            pages = IntroFirstPage.getPages(this);
            changePage(pages, pages[0], 0);
        }


        // A pending number opens its message view through ShowMessageRunnable 500 ms later.
        if (getIntent() != null) {
            final String token = emtpService.takePendingNumber();
            if (!TextUtils.isEmpty(token)) {
                UiHelper.postDelayed(new ShowMessageRunnable(this, token), 500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (initialized) // startInit registered it
                unregisterReceiver(loginReceiver);
            emtpService.release();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable ex) {
                ex.printStackTrace();
                UiHelper.logException("ex.cr", ex, EasyMediaMainActivity.this.getApplicationContext());
                return;
            }
        }
        try {
            if (currentPage != null) {
                currentPage.onDestroy();
                currentPage = null;
            }
            slidingContainer.removeAllViews();
            super.onDestroy();

            // After an explicit exit, ExitProcessRunnable is posted for 600 ms later and the
            // call-state check is skipped.
            if (exitRequested) {
                UiHelper.postDelayed(new ExitProcessRunnable(this), 600);
                return;
            }

            // When idle, the standby page is destroyed, sound is stopped and KillProcessRunnable
            // is posted for 600 ms later. During a call nothing further is scheduled.
            if (status != null && status.callState == 0) {
                StandbyPage page = StandbyPage.getInstance();
                if (page != null) {
                    page.onDestroy();
                }
                emtpService.stopSound();
                UiHelper.postDelayed(new KillProcessRunnable(this), 600);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            UiHelper.logException("ex.cr", e, EasyMediaMainActivity.this.getApplicationContext());
        }
    }

    /**
     * A pending number opens a VoiceMsgPage whose parent is the standby page, unless a
     * VoiceMsgPage for the same number is already showing. The switch uses direction 0, so there
     * is no slide.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        final String token = emtpService.takePendingNumber();
        if (!TextUtils.isEmpty(token)) {
            if (currentPage instanceof VoiceMsgPage) {
                if (!token.equals(((VoiceMsgPage) currentPage).getTelno())) {
                    final BaseLayout page = new VoiceMsgPage(StandbyPage.obtain(this), token);
                    changePage(null, page, 0);
                }
            } else {
                final BaseLayout page = new VoiceMsgPage(StandbyPage.obtain(this), token);
                changePage(null, page, 0);
            }
        }
    }

    /**
     * Called by the container after a user swipe. It mirrors changePage's hide/show pairing so
     * that currentPage matches what is on screen.
     */
    @Override
    public void onPageChanged(View basePage) {
        if (currentPage != basePage) {
            currentPage.onHide();
            currentPage = (BaseLayout) basePage;
            currentPage.onShow();
        }
    }

    @Override
    protected void onRestart() {
        // Status is re-read before each refresh, and lastStatus keeps these repeated calls from
        // reopening the same dialog.
        status = emtpService.getStatus();
        refreshStatus();
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        status = emtpService.getStatus();
        refreshStatus();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        status = emtpService.getStatus();
        refreshStatus();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        status = emtpService.getStatus();
        // While callState is 1, 2 or 3, the calling screen is brought up over this one each time
        // the activity starts.
        if (status != null && (status.callState == 1 || status.callState == 2 || status.callState == 3)) {
            Intent callingAct = new Intent(this.getApplicationContext(), EasyMediaCallingActivity.class);
            callingAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callingAct);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
