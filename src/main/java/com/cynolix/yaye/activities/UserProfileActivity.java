/*
 * Shows a user's profile picture when one is cached. The user name comes in the userId extra; if
 * Util.userImageExsists reports a stored image, its thumbnail is decoded with a 100 by 100 target
 * and set on the image view, otherwise the layout's default image stays.
 */
package com.cynolix.yaye.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;

public class UserProfileActivity extends BaseActivity {

	private ImageView user_profile_profilepic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		user_profile_profilepic = (ImageView) findViewById(R.id.user_profile_profilepic);
		String userName = getIntent().getStringExtra("userId");

		if (Util.userImageExsists(userName)) {
			Bitmap thumbBmp = PhotoUtils.decodeSampledBitmapFromFile(PhotoUtils.getUserThumbUriPath(userName),
					100, 100);
			user_profile_profilepic.setImageBitmap(thumbBmp);
		}
	}

}
