/*
 * Lets a dialog report which identified button was clicked.
 */
package com.alsavio.fitnessfamily.Managers.RateUs;

import android.app.Dialog;

public interface RateUsCallback {
    void buttonWithIdentifierClicked(Dialog alertDialog, String identifier);
}
