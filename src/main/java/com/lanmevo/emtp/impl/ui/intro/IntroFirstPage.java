/*
 * First of the two intro pages. A static array holds both pages, so this page, the terms page and
 * the start button share one start-page instance until clearPages drops the array when the intro
 * finishes.
 */
package com.lanmevo.emtp.impl.ui.intro;

import android.view.View;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

public final class IntroFirstPage extends BaseLayout implements View.OnClickListener {

    /**
     * Built lazily and set back to null by clearPages, so the next getPages call builds new pages.
     */
    private static BaseLayout[]      pages = null;

    public static BaseLayout[] getPages(final EasyMediaMainActivity mainActivity) {
        if (pages == null) {
            pages = new BaseLayout[2];
            pages[0] = new IntroFirstPage(mainActivity);
            pages[1] = new IntroStartPage(mainActivity);
        }
        return pages;
    }

    public static void clearPages() {
        pages = null;
    }

    private IntroFirstPage(final EasyMediaMainActivity activity) {
        super(activity, R.layout.func_intro_1);
        this.findViewById(R.id.func_intro_btn_next).setOnClickListener(this);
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
        case R.id.func_intro_btn_next:
            final BaseLayout[] pages = getPages(this.getMainActivity());
            // pages[1] is the start page; the last argument is -1 here, while the terms page
            // passes 1.
            this.getMainActivity().changePage(pages, pages[1], -1);
            break;
        }
    }
}
