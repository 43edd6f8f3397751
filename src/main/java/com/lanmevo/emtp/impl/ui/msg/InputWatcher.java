/*
 * Swaps the conversation page's footer buttons as the user types. The voice button shows while the
 * text field is empty, and the send button shows once the field holds any character.
 */
package com.lanmevo.emtp.impl.ui.msg;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class InputWatcher implements TextWatcher {
    final VoiceMsgPage page;

    InputWatcher(VoiceMsgPage page) {
        this.page = page;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 监听输入框。文字变化时
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is checked, not trimmed content, so a single space still shows the send button;
        // VoiceMsgPage trims on send and drops whitespace-only text.
        CharSequence text = page.inputEdit.getText();
        if (text.length() > 0) {
            page.voiceButton.setVisibility(View.GONE);
            page.sendButton.setVisibility(View.VISIBLE);
        } else {
            page.voiceButton.setVisibility(View.VISIBLE);
            page.sendButton.setVisibility(View.GONE);
        }
    }
}
