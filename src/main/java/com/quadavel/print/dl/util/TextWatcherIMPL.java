package com.quadavel.print.dl.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty methods, so a caller overrides only the callback it needs.
 */
public class TextWatcherIMPL implements TextWatcher {

    /**
     * All three bodies are empty, so a subclass that overrides nothing watches without effect.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Edits made to s here fire the callbacks again.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
