// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Public fields here stand in for the SDK's getters, such as getContentUrl.
 */
public class ShareLinkContent {
    public final String contentTitle;
    public final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String contentTitle;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
