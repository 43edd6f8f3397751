/*
 * Settings page that lets the user pick one of three ring modes with radio buttons and applies the
 * choice through EmtpClient. The constructor reads ringType from the client's config to preselect
 * a button. OK writes the chosen value back into that same config object, passes it to setRing and
 * returns to the parent page. The return button and Back go back without writing anything.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.view.View;
import android.widget.RadioButton;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPCfg;
import com.lanmevo.emtp.ui.R;

public final class RingTypeSetting extends BaseLayout implements View.OnClickListener
{
    private RadioButton    soundRadio;
    private RadioButton    vibrateRadio;
    private RadioButton    bothRadio;
    private BaseLayout     parentPage;
    private EMTPCfg config;

    public RingTypeSetting(BaseLayout parent)
    {
        super(parent.getMainActivity(), R.layout.func_setting_ring_type);
        this.parentPage = parent;
        
        this.findViewById(R.id.func_setting_return_btn).setOnClickListener(this);
        this.findViewById(R.id.func_setting_ok_btn).setOnClickListener(this);
        
        this.soundRadio   = (RadioButton)this.findViewById(R.id.func_setting_ring_type_by_sound);
        this.vibrateRadio = (RadioButton)this.findViewById(R.id.func_setting_ring_type_by_zezo);
        this.bothRadio    = (RadioButton)this.findViewById(R.id.func_setting_ring_type_by_both);
        this.config = EmtpClient.getOrCreate(getContext()).getConfig();
        
        // Preselection: 1 checks the sound button and 2 the vibrate button; any other value,
        // including 3 or 0, checks the both button.
        if(this.config.ringType == 1)
        {
            this.soundRadio.setChecked(true);
        }
        else if(this.config.ringType == 2)
        {
            this.vibrateRadio.setChecked(true);
        }
        else
        {
            this.bothRadio.setChecked(true);
        }
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void onDestroy()
    {
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.func_setting_return_btn:
                this.getMainActivity().switchPage(parentPage, 1);
                break;
            case R.id.func_setting_ok_btn:
                // This reverses the constructor's mapping: sound gives 1, vibrate gives 2, and
                // anything else gives 3, so a screen with no button checked also saves 3.
                if(this.soundRadio.isChecked())
                {
                    this.config.ringType = 1;
                }
                else if(this.vibrateRadio.isChecked())
                {
                    this.config.ringType = 2;
                }
                else
                {
                    this.config.ringType = 3;
                }
                // setRing receives the ringType just stored together with the config's current
                // ringFile, which this page never changes.
                EmtpClient.getOrCreate(getContext()).setRing(this.config.ringType,
                		this.config.ringFile);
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
        // performClick returns true when a click listener ran, and the constructor attached this
        // page as that listener, so Back is reported as handled and nothing is saved.
        return findViewById(R.id.func_setting_return_btn).performClick();
    }
}
