package com.torbenix.fenvevio.browser;

import android.view.View;

/**
 * Bar shown with the in-game browser; BrowserDialogFragment drives it through these calls.
 */
public interface BrowserNavbar {
    void setTitle(String title);

    void setOnCloseButtonClickListener(View.OnClickListener listener);

    void showCloseBtn(boolean show);
}
