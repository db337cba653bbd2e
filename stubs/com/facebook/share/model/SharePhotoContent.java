// Stand-in for the Facebook SDK (not served here): the photos of one share; the stand-in dialog
// shares nothing, so the content keeps nothing.
package com.facebook.share.model;

public final class SharePhotoContent {

    private SharePhotoContent() {
    }

    public static final class Builder {

        /**
         * Photo is not kept.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
