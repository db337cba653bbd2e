/*
 * Lets a dialog tell its owner which button the user pressed, by identifier string.
 */
package com.nortedex.rateusmanager;

import android.app.Dialog;

public interface RateUsCallback {
    void buttonWithIdentifierClicked(Dialog rateUsDialog, String buttonIdentifier);
}
