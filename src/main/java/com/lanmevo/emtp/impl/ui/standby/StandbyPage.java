/*
 * Main standby screen: a bar of five tabs for the dial, group list, call log, message and settings
 * pages sits above a SlidingContainer showing the selected page, with a title area reflecting
 * login status. A single shared instance is built through obtain and cleared by onDestroy. Each
 * tab view carries an Object[] tag of {page, task}; TabClickListener reads it and calls selectTab.
 * selectTab updates the highlights, hides the old page, slides or swaps to the new one, and shows
 * it only while this page is resumed. updateStatus maps a status object onto the title area, and
 * setBadgeCount sets a tab's number.
 */
package com.lanmevo.emtp.impl.ui.standby;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.addrlist.CallLogPage;
import com.lanmevo.emtp.impl.ui.contact.GroupListPage;
import com.lanmevo.emtp.impl.ui.dial.DialPadPage;
import com.lanmevo.emtp.impl.ui.msg.MessagePage;
import com.lanmevo.emtp.impl.ui.setting.SettingPage;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;
import com.lanmevo.emtp.ui.comm.OnSlidingListener;
import com.lanmevo.emtp.ui.comm.SlidingContainer;

public class StandbyPage extends BaseLayout implements OnSlidingListener
{

    /**
     * Shared instance: obtain creates it, getInstance reads it, and both lock on the class object.
     */
    private static StandbyPage instance;

    /**
     * True between onShow and onHide. selectTab shows a newly chosen page only while this is set;
     * otherwise onShow shows the current page later.
     */
    private boolean            resumed = false;

    private DialPadPage        dialTab;

    private GroupListPage      contactsTab;

    private CallLogPage        callLogTab;

    private SettingPage        settingTab;
    
    private SlidingContainer   slidingContainer;

    private LinearLayout       tabBar;

    private BaseLayout         currentPage;

    /**
     * Package-private because StandbyRefreshTask reaches it to call onBackPressed.
     */
    MessagePage      messageTab;

    private View        logoView;
    private TextView    logoText;
    private ProgressBar loginProgress;

    private StandbyPage(EasyMediaMainActivity activity)
    {
        super(activity, R.layout.em_standby);
        // Set before the tabs are built, so that the obtain call further down this constructor
        // returns this page instead of starting a second construction; obtain's lock is reentrant
        // on the same thread.
        instance = this;

        this.slidingContainer = (SlidingContainer) this.findViewById(R.id.standby_func_slidingContainer);
        this.tabBar = (LinearLayout) this.findViewById(R.id.standby_func_btnPanel);
        this.slidingContainer.setOnSlidingListener(this);

        this.dialTab = new DialPadPage(this.getMainActivity());
        this.addTab(this.dialTab, R.drawable.bg_tab_dail, this.loadString(R.string.dail_tab_name));

        this.contactsTab = new GroupListPage(this.getMainActivity());
        this.addTab(this.contactsTab,R.drawable.bg_tab_addr,this.loadString(R.string.group_tab_name));

        this.callLogTab = new CallLogPage(this.getMainActivity());
        this.addTab(this.callLogTab,R.drawable.bg_tab_calllog,this.loadString(R.string.calllog_tab_name));

        this.messageTab = new MessagePage(this.getMainActivity());
        this.addTab(this.messageTab, R.drawable.bg_tab_msg, this.loadString(R.string.msg_tab_name));
        
        this.settingTab = new SettingPage(this.getMainActivity());
        this.addTab(this.settingTab, R.drawable.bg_tab_setting, this.loadString(R.string.setting_tab_name));

        // currentPage is still null here, so the dial page is installed with setPages and no
        // slide, and it is not shown yet because resumed is false.
        this.selectTab(dialTab, false);

        this.messageTab.refreshBadge();
        
        // The value from getUnreadTotal becomes the call-log badge count. Any exception leaves that
        // badge as the layout has it.
        try
        {
            int unreadTotal = EmtpClient.getOrCreate(this.getMainActivity()).getUnreadTotal();
            StandbyPage.obtain(this.getMainActivity()).setBadgeCount(this.callLogTab, unreadTotal);
        }
        catch (Throwable t)
        {
        } 

        this.logoView = this.findViewById(R.id.func_title_logo_view);
        this.logoText = (TextView) this.findViewById(R.id.func_title_logo_text);
        this.loginProgress = (ProgressBar) this.findViewById(R.id.func_title_logining_progress);

        // Posting through the message tab's view runs StandbyRefreshTask about one second later on
        // the UI thread.
        this.messageTab.postDelayed(new StandbyRefreshTask(this), 1000);
    }

    /**
     * Lazy creation under the class lock. The activity argument is used only when no instance
     * exists, so later calls get the existing page whatever activity they pass.
     */
    public static StandbyPage obtain(EasyMediaMainActivity activity)
    {
        synchronized (StandbyPage.class)
        {
            if (instance == null)
            {
                instance = new StandbyPage(activity);
            }
            return instance;
        }
    }

    /**
     * Each call inflates one indicator into tabBar, so the tab order and selectTab's indices
     * follow the order of addTab calls. The tag's second slot holds a task that TabClickListener
     * would run instead of selecting the tab, and this method leaves it null.
     */
    private void addTab(BaseLayout tab, int icon, String desc)
    {
        View tabView = LayoutInflater.from(this.getContext()).inflate(R.layout.em_standby_tab_indicator, this.tabBar, false);

        ((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(icon);
        ((TextView)tabView.findViewById(R.id.tab_desc)).setText(desc);

        this.tabBar.addView(tabView);

        tabView.setTag(new Object[]{tab, null});
        tabView.setOnClickListener(new TabClickListener(this));
    }

    /**
     * Does nothing when tab is already current. One pass over the bar finds the old and new
     * indices and marks only the new tab as selected. If tab has no indicator, newIndex stays -1
     * and currentPage is kept.
     */
    void selectTab(BaseLayout tab, boolean withSliding)
    {
        int oldIndex = -1, newIndex = -1;

        if (this.currentPage != tab)
        {
            int size = this.tabBar.getChildCount();
            for (int i = 0; i < size; i++)
            {
                View view = this.tabBar.getChildAt(i);
                BaseLayout pg = (BaseLayout) ((Object[]) view.getTag())[0];
                if (this.currentPage == pg)
                {
                    oldIndex = i;
                }
                if (tab == pg)
                {
                    view.setSelected(true);
                    newIndex = i;
                }
                else
                {
                    view.setSelected(false);
                }
            }

            if (newIndex >= 0)
            {
                if (this.currentPage != null)
                {
                    this.currentPage.onHide();
                }

                BaseLayout oldTab = this.currentPage;
                this.currentPage = tab;

                // Sliding treats the bar as a ring. With 5 tabs, going from index 4 to 0 slides
                // forward and from 0 to 4 slides backward; otherwise 1 to 3 slides forward and 3
                // to 1 backward. Without sliding, or on the first selection, the container simply
                // receives the new page.
                if (withSliding && oldTab != null)
                {
                    int count = this.tabBar.getChildCount();
                    if (oldIndex == count - 1 && newIndex == 0)
                    {
                        this.slidingContainer.slideToNext(oldTab, null, this.currentPage);
                    }
                    else if (oldIndex == 0 && newIndex == count - 1)
                    {
                        this.slidingContainer.slideToPrevious(oldTab, null, this.currentPage);
                    }
                    else if (newIndex > oldIndex)
                    {
                        this.slidingContainer.slideToNext(oldTab, null, this.currentPage);
                    }
                    else if (newIndex < oldIndex)
                    {
                        this.slidingContainer.slideToPrevious(oldTab, null, this.currentPage);
                    }
                }
                else
                {
                    this.slidingContainer.setPages(null, tab);
                }

                if (this.resumed)
                {
                    this.currentPage.onShow();
                }
            }
        }
    }

    /**
     * Never creates a page, so it returns null before the first obtain and after onDestroy.
     */
    public static StandbyPage getInstance()
    {
        synchronized (StandbyPage.class)
        {
            return instance;
        }
    }

    @Override
    public void onPageChanged(View page)
    {
    }

    @Override
    public boolean isSlidingEnabled()
    {
        return true;
    }

    @Override
    public final void onShow()
    {
        this.resumed = true;
        if (this.currentPage != null)
        {
            this.currentPage.onShow();
        }
    }

    /**
     * Finds the tab whose tag holds this page and sets its indicator. Above 99 it reads "99+" (150
     * shows "99+"), 1 to 99 shows the number, and 0 or less hides the indicator, though its text
     * is still set. A page with no tab changes nothing.
     */
    public final void setBadgeCount(BaseLayout tab, int count)
    {
        int tabCount = this.tabBar.getChildCount();
        for (int i = 0; i < tabCount; i++)
        {
            View tabView = this.tabBar.getChildAt(i);

            Object[] infos = (Object[]) tabView.getTag();
            if (infos != null && infos.length > 0 && tab == infos[0])
            {
                TextView indicator = (TextView) tabView.findViewById(R.id.tab_indicator);
                indicator.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                if (count > 99)
                {
                    indicator.setText("99+");
                }
                else
                {
                    indicator.setText("" + count);
                }
            }
        }
    }

    /**
     * Icon by loginStatus: 0 and 410 show usr_login, 401 and 601 show usr_logout, and 424 shows
     * usr_logout_sleep, each with the progress bar hidden. Any other code hides the icon and shows
     * the progress bar. The text prefers displayMessage, then logMessage, then the app_name_desc
     * string.
     */
    public final void updateStatus(EMTPStatus Status)
    {
        int code = Status.loginStatus;
        String MsgLogStr = Status.logMessage;
        String ShowMsgStr = Status.displayMessage;
        
        if (0 == code || 410 == code)
        {
            this.logoView.setBackgroundResource(R.drawable.usr_login);
            this.logoView.setVisibility(View.VISIBLE);
            this.loginProgress.setVisibility(View.GONE);
        }
        else if (401 == code || 601 == code)
        {
            this.logoView.setBackgroundResource(R.drawable.usr_logout);
            this.logoView.setVisibility(View.VISIBLE);
            this.loginProgress.setVisibility(View.GONE);
        }
        else if (424 == code)
        {
            this.logoView.setBackgroundResource(R.drawable.usr_logout_sleep);
            this.logoView.setVisibility(View.VISIBLE);
            this.loginProgress.setVisibility(View.GONE);
        }
        else
        {
            this.logoView.setBackgroundResource(R.drawable.usr_logout);
            this.logoView.setVisibility(View.GONE);
            this.loginProgress.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(ShowMsgStr))
        {
            this.logoText.setText(ShowMsgStr);
        }
        else if (!TextUtils.isEmpty(MsgLogStr))
        {
            this.logoText.setText(MsgLogStr);
        }
        else
        {
            this.logoText.setText(this.loadString(R.string.app_name_desc));
        }

        // Once logged in, hide the registration entries of the settings tab
        SettingPage setting = this.settingTab;
        // Runs only for code 0, not 410, and only once because of the settings page's active flag.
        // Nothing here shows the entries again.
        if (!setting.active && Status.loginStatus == 0)
        {
            setting.active = true;
            setting.findViewById(R.id.func_setting_item_register_split).setVisibility(View.GONE);
            setting.findViewById(R.id.func_setting_item_register).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onHide()
    {
        // With resumed cleared, later tab switches hide the old page but show the new one only at
        // the next onShow.
        this.resumed = false;
        if (this.currentPage != null)
        {
            this.currentPage.onHide();
        }
    }

    @Override
    public final void onDestroy()
    {
        // Message and call-log tabs only have their adapters released. Clearing instance makes the
        // next obtain() build a new page; an older page, destroyed later by BaseLayout.finalize,
        // leaves the newer one in place.
        this.dialTab.onDestroy();
        this.settingTab.onDestroy();
        this.contactsTab.onDestroy();
        this.callLogTab.adapter.release();
        this.messageTab.adapter.release();
        synchronized (StandbyPage.class)
        {
            if (instance == this)
            {
                instance = null;
            }
        }
    }

    /**
     * Returns false, so this page takes no action of its own on Back.
     */
    @Override
    public final boolean onBackPressed()
    {
        return false;
    }
}
