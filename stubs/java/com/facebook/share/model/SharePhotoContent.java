// Stand-in for the Facebook Android SDK (a sign-in service not available here): a share made of photos.
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {

	private SharePhotoContent(Builder builder) {
	}

	public static class Builder {
		public Builder addPhoto(SharePhoto photo) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
