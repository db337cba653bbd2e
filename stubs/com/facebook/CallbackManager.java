// Stand-in for the Facebook SDK (not served here): forwards activity results to Facebook dialogs;
// as no Facebook activity is ever started here, no result is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false: no result is handled.
                    return false;
                }
            };
        }
    }
}
