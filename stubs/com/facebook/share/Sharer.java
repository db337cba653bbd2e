// Stand-in for the Facebook SDK (not served here): the outcome type of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
