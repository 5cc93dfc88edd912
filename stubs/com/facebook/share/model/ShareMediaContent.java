// Stand-in for the Facebook SDK's ShareMediaContent (no Facebook app or server here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes photos only, unlike the SDK, which also takes videos; build gives the content its own
 * copy, so later additions don't change it.
 */
public final class ShareMediaContent extends ShareContent {
    private final List<SharePhoto> media;

    private ShareMediaContent(List<SharePhoto> media) {
        this.media = media;
    }

    public List<SharePhoto> getMedia() {
        return media;
    }

    public static final class Builder {
        private final List<SharePhoto> media = new ArrayList<>();

        public Builder addMedium(SharePhoto medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<>(media));
        }
    }
}
