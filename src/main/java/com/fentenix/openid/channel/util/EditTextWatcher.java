/*
 * Adapts Android's TextWatcher to a single no-argument callback fired after every change, so
 * screens recheck their fields without handling the change details.
 */
package com.fentenix.openid.channel.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框内容变化后通知 TextChangeListener
 */
public class EditTextWatcher implements TextWatcher {

    public interface TextChangeListener {
        void onTextChanged();
    }

    private final TextChangeListener listener;

    public EditTextWatcher(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for programmatic setText as well as for typing.
        listener.onTextChanged();
    }
}
