// Stand-in for the Facebook Android SDK (a sign-in service not available here): one photo of a share.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto {

	private SharePhoto(Builder builder) {
	}

	public static class Builder {
		/**
		 * The setters store nothing, unlike the SDK's, so a built photo carries no image or
		 * caption.
		 */
		public Builder setBitmap(Bitmap bitmap) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public Builder setCaption(String caption) {
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
