// Stand-in for the Crashlytics SDK (not served here): the core kit's settings; it reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private CrashlyticsCore() {
    }

    public static class Builder {
        /**
         * Argument ignored here.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
