/*
 * Final intro page: the start button finishes the intro only when the terms box is checked, and
 * the terms link opens the service terms page.
 */
package com.lanmevo.emtp.impl.ui.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

public final class IntroStartPage extends BaseLayout implements View.OnClickListener {

    private CheckBox             acceptTerms;

    public IntroStartPage(final EasyMediaMainActivity activity) {
        super(activity, R.layout.func_intro_2);
        this.findViewById(R.id.func_intro_btn_start).setOnClickListener(this);
        this.findViewById(R.id.func_intro_tv_show_service_terms).setOnClickListener(this);
        this.acceptTerms = (CheckBox) this.findViewById(R.id.func_intro_cbx_accept_service_terms);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
        case R.id.func_intro_btn_start:
            // With the box unchecked the button does nothing. Finishing drops the cached intro
            // pages, stores isShowIntro as 0 in the private "emtp_sys" preferences, then starts
            // initialization and switches to the standby page.
            if(this.acceptTerms.isChecked()) {
                IntroFirstPage.clearPages();
                final SharedPreferences preference = this.getMainActivity().getSharedPreferences("emtp_sys", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preference.edit();
                editor.putInt("isShowIntro", 0);
                // commit writes synchronously, so the flag is stored before initialization starts.
                editor.commit();
                this.getMainActivity().startInit();
                this.getMainActivity().switchPage(StandbyPage.obtain(this.getMainActivity()), -1);
            }
            break;
        case R.id.func_intro_tv_show_service_terms:
            // A new terms page is built on each tap, and it returns through
            // IntroFirstPage.getPages to the cached start page.
            this.getMainActivity().switchPage(new ServiceTermsPage(this.getMainActivity()), -1);
            break;
        }
    }
}
