/*
 * Diagnostics settings page showing the running-trace list, the device's IPv4 addresses, a
 * log-writing checkbox and two timer fields. The constructor fills the list through RunLogAdapter,
 * sets the checkbox from the client's enableWriteLog and builds the IP text once via
 * getAllLocalIp. Nothing is saved until the return button or Back is pressed. Then the checkbox
 * state is always sent, the timers only when both fields parse to positive integers, and the page
 * switches back to its parent.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.R;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class RunLogSetting extends BaseLayout implements View.OnClickListener
{
    private EditText   keepAliveTimerInput;
    private EditText   rtcTimerInput;
    private TextView   ipText         = null;
    private CheckBox   logEnabledBox;
    private ListView   logList;
    private BaseLayout parentPage;

    public RunLogSetting(BaseLayout parent)
    {
        super(parent.getMainActivity(), R.layout.func_setting_runlog);
        this.parentPage = parent;

        this.findViewById(R.id.func_setting_return_btn).setOnClickListener(this);

        logList = (ListView)this.findViewById(R.id.func_setting_runlog_listview);
        
        logList.setAdapter(new RunLogAdapter(this.getContext()));
        logList.setScrollingCacheEnabled(false);

        this.logEnabledBox = (CheckBox)this.findViewById(R.id.func_setting_runlog_enableLogCbx);
        this.rtcTimerInput = (EditText)this.findViewById(R.id.func_setting_runlog_editRtcTimer);
        this.keepAliveTimerInput = (EditText)this.findViewById(R.id.func_setting_runlog_editNetKeepTimer);
        this.ipText = (TextView)this.findViewById(R.id.func_setting_runlog_curIps);
        
        // Any enableWriteLog above 0 checks the box; 0 or a negative value leaves it unchecked.
        this.logEnabledBox.setChecked(EmtpClient.getOrCreate(this.getContext()).getConfig().enableWriteLog > 0);
        
        this.ipText.setText("IP:" + getAllLocalIp());    
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void onDestroy()
    {
    }
    
    
    /**
     * Walks every network interface and each of its addresses. For each IPv4 address that is not
     * wildcard, loopback or link-local, it appends a "DisplayName:" line and an "ip:" line. Both
     * the site-local and the other branch append the same text, so private and public IPv4
     * addresses both appear, and IPv6 addresses never do. An interface with two matching addresses
     * has its name listed twice. A SocketException is logged, and whatever was gathered so far is
     * returned.
     */
    public final String getAllLocalIp()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();)
			{
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();)
				{
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isAnyLocalAddress()
							&& !inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress())
					{
						
						if (inetAddress.isSiteLocalAddress())
						{
							// 192.168.0.0 to 192.168.255.255 Private
							// 172.16.0.0 to 172.31.255.255 Private
							// 10.0.0.0 to 10.255.255.255 Private

							if (inetAddress instanceof Inet4Address)
							{
								sb.append("DisplayName:").append(intf.getDisplayName())
										.append("\n");
								sb.append("ip:").append(inetAddress.getHostAddress())
										.append("\n");
							}
							else if (inetAddress instanceof Inet6Address)
							{
							}
						}
						else
						{
							if (inetAddress instanceof Inet4Address)
							{
								sb.append("DisplayName:").append(intf.getDisplayName())
										.append("\n");
								sb.append("ip:").append(inetAddress.getHostAddress())
										.append("\n");
							}
						}
					}
				}
			}

			Log.e("WifiPreferenceIpAddress", sb.toString());
		}
		catch (SocketException ex)
		{
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		return sb.toString();
	}

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.func_setting_return_btn:
                // The checkbox is sent as 1 or 0 on every return, whatever the timer fields hold.
                EmtpClient.getOrCreate(this.getContext()).setWriteLog(this.logEnabledBox.isChecked() ? 1 : 0);

                String rtcString = this.rtcTimerInput.getText().toString();
                String kaString = this.keepAliveTimerInput.getText().toString();
                // Both fields must be non-empty, parse as int and be above zero, or neither timer
                // is changed. A parse failure is caught and printed, and the page still switches
                // back. The keep-alive value is multiplied by 1000 before sending while the other
                // is sent as typed, so entering 30 sends 30000.
                if (!TextUtils.isEmpty(rtcString) && !TextUtils.isEmpty(kaString))
                {
                    try
                    {
                        int rtct = Integer.parseInt(rtcString);
                        int kat = Integer.parseInt(kaString);
                        if (rtct > 0 && kat > 0)
                        {
                            EmtpClient.getOrCreate(this.getContext()).setTimers(rtct, kat * 1000);
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }

                this.getMainActivity().switchPage(parentPage, 1);
                break;
            default :
                break;
        }
    }

    /**
     * Back does what the return button does.
     */
    @Override
    public final boolean onBackPressed() {
        // Routing Back through onClick saves the log flag and the timers exactly as the return
        // button does.
        return findViewById(R.id.func_setting_return_btn).performClick();
    }
}
