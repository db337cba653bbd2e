/*
 * Answers the sharing library's configuration callbacks by reading each value from the share-kit
 * section of the ConfigurationFetcher singleton on every call, so each answer reflects the
 * configuration held at that moment.
 */
package com.alsavio.fitnessfamily.Helpers;

import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.f22share.callbacks.ConfigurationFetcherDelegate;

public class ShareKitConfigDelegate implements ConfigurationFetcherDelegate {
    @Override
    public String getFlickrQueryUrl() {
        return ConfigurationFetcher.getInstance().getShareKitConfiguration().getFlickrURL();
    }

    @Override
    public String getFlickrUserInfoGetString() {
        return ConfigurationFetcher.getInstance().getShareKitConfiguration().getUserInfoGetString();
    }

    @Override
    public String getFacebookShareType() {
        // A null Facebook type from configuration falls back to "FacebookShareType_SDK".
        return ConfigurationFetcher.getInstance().getShareKitConfiguration().getFacebookType() == null
                ? "FacebookShareType_SDK": ConfigurationFetcher.getInstance().getShareKitConfiguration().getFacebookType();
    }

    @Override
    public boolean shouldShowLocationCategory() {
        return ConfigurationFetcher.getInstance().getShareKitConfiguration().isShouldShowLocationCategory();
    }
}
