// Stand-in for the Facebook SDK's photo share: holds the photos that would be shared.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        /**
         * Returns the same content each time, so photos added after build still join it, unlike
         * the SDK's builder.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
