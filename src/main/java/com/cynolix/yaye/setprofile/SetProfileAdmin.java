/*
 * Collects a nickname, an optional email and a profile picture during profile setup, then moves to
 * the next step once the nickname passes validation. The picture passes through a chain of
 * activity results that share mUri as a working file. It starts at the camera screen, or at a
 * gallery pick when the camera screen cancels with fromGallery, then goes through rotation and a
 * square crop. It is then copied to the profile thumbnail path and shown. A Facebook login can
 * prefill both text fields and queue a picture download, and two broadcast receivers close the
 * screen or reload the thumbnail.
 */
package com.cynolix.yaye.setprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.facebook.FacebookResponse;
import com.cynolix.yaye.facebook.NewFacebookIntegration;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;
import com.cynolix.yaye.xmpp.FetchMyImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fensalix.CropImage;

public class SetProfileAdmin extends BaseActivity implements FacebookResponse {

	private static final int IMAGE_CAMERA = 0;

	private static final int IMAGE_GALLERY = 1;

	private static final int REQUEST_CODE_CROP_IMAGE = 2;

	private ImageView set_profile_picture, home_learn_more_btn;

	private TextView text_profile_picture, facebooklogin;

	/**
	 * Working file for the picture chain: set before the camera or gallery starts, read by every
	 * later result branch and by startCropImage, and saved in onSaveInstanceState.
	 */
	private Uri mUri;

	private EditText set_profile_nickname, email_optional;

	private YayePrefrences prefrences;

	private String TAG;

	private NewFacebookIntegration mNewFacebookIntegration;
	private CallbackManager callbackManager;

	/**
	 * Closes this screen on an "ACTION_USER_PROFILE_ACTIVITY" broadcast; registered in onCreate,
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Reloads the thumbnail into the picture view on "ACTION_MY_IMAGE"; nothing changes if the
	 * thumbnail file does not exist yet.
	 */
	private BroadcastReceiver myPicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = PhotoUtils.getMyProfileThumbUriPath();
			File file = new File(path);
			if (file.exists())
				setImageRequiredBitmap(file, set_profile_picture);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so a camera, gallery or crop result delivered to a
		// recreated activity still finds its working file.
		if (savedInstanceState != null)
			mUri = savedInstanceState.getParcelable("mUri");
		try {
			TAG = getClass().getName();
			prefrences = YayePrefrences.getInstance(this);
			setContentView(R.layout.set_profile);
			ProfileSetUpAction.addAction(this);

			set_profile_picture = (ImageView) findViewById(R.id.set_profile_picture);
			text_profile_picture = (TextView) findViewById(R.id.text_profile_picture);
			home_learn_more_btn = (ImageView) findViewById(R.id.home_learn_more_btn);
			Util.setBlockFont(text_profile_picture, this);

			set_profile_nickname = (EditText) findViewById(R.id.set_profile_nickname);
			email_optional = (EditText) findViewById(R.id.email_optional);

			findViewById(R.id.home_login_btn).setVisibility(View.GONE);

			facebooklogin = (TextView) findViewById(R.id.facebook_login);
			findViewById(R.id.home_login_btn).setVisibility(View.GONE);
			// This manager must also receive every activity result (see onActivityResult) for the
			// login started from facebooklogin to complete.
			callbackManager = CallbackManager.Factory.create();
			mNewFacebookIntegration = new NewFacebookIntegration(this,
					callbackManager, false);
			facebooklogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mNewFacebookIntegration.loginWithNewFacebookSDK();
				}
			});

			String path = PhotoUtils.getMyProfileThumbUriPath();
			File file = new File(path);
			if (file.exists())
				setImageRequiredBitmap(file, set_profile_picture);

			IntentFilter intentFilter = new IntentFilter(
					"ACTION_USER_PROFILE_ACTIVITY");
			registerReceiver(activityReceiver, intentFilter);

			
			IntentFilter intentFilter_my_pic = new IntentFilter(
					"ACTION_MY_IMAGE");
			registerReceiver(myPicReceiver,intentFilter_my_pic );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
		unregisterReceiver(myPicReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}

	/**
	 * The camera screen is told to write into the temporary thumbnail uri, which becomes mUri for
	 * every later step.
	 */
	public void onImageClick(View view) {
		Intent intent = new Intent(SetProfileAdmin.this, YayeImageCamera.class);
		mUri = PhotoUtils.getMyProfileThumbUriTemp();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded first and unconditionally so Facebook login results reach the SDK; the chain
		// below then checks only this screen's own request codes.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {
			// The rotation angle comes from a static field on ImageCleanupTask, so it holds
			// whatever value the last capture left there.
			int drigree_ = ImageCleanupTask.imageOrientation;
			String path = mUri.getPath();
			try {
				PhotoUtils.rotate(path, mUri, drigree_, this);
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {
			// A cancel from the camera screen only switches to the gallery when it carries
			// fromGallery=true; a plain cancel does nothing here.
			boolean fromGallery = false;
			if (data != null) {
				fromGallery = data.getBooleanExtra("fromGallery", false);
			}
			if (fromGallery) {
				mUri = PhotoUtils.getMyProfileThumbUriTemp();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {
			try {
				// Copies the picked content into mUri's file so the crop always works on a local
				// path; any failure, including null data, is swallowed and no crop starts.
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mUri
						.getPath());
				Util.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception exception) {
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {
			// The returned path only gates the copy; the bytes copied come from mUri's file, the
			// same path passed to the crop as image-path.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			try {
				InputStream inputStream = new FileInputStream(mUri.getPath());
				FileOutputStream fileOutputStream = new FileOutputStream(
						PhotoUtils.getMyProfileThumbUriPath());
				Util.copyStream(inputStream, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			setImageRequiredBitmap(new File(PhotoUtils
					.getMyProfileThumbUriPath()), set_profile_picture);

			// After one second, moves focus to the nickname field and shows the keyboard.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					set_profile_nickname.requestFocus();
					ViewUtil.showKeyBord(set_profile_nickname,
							SetProfileAdmin.this);
				}
			}, 1000);

		} else {
			// Any request/result pair not matched above, such as a cancelled crop or gallery pick,
			// deletes the temporary picture file.
			String path = PhotoUtils.getMyProfileThumbUriTemp().getPath();
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Start crop image activity for the given image.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		// Equal aspectX and aspectY give a square crop, matching the square view set up in
		// setImageRequiredBitmap.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Returns true only when the trimmed nickname is non-empty and passes Util.validateString;
	 * each failure shows its own toast.
	 */
	private boolean validate() {
		boolean flag = false;
		if (set_profile_nickname.getText().toString().trim().equals("")) {
			ViewUtil.callToast(getApplicationContext(), "Enter your Nick Name");
		} else if (!Util.validateString(set_profile_nickname.getText()
				.toString().trim())) {
			ViewUtil.callToast(getApplicationContext(),
					"Enter a valid string");
		} else {
			flag = true;
		}
		return flag;
	}

	public void nextTask(View view) {
		switch (view.getId()) {
		case R.id.home_learn_more_btn:
			if (validate()) {
				// An empty email fails the address pattern and falls to the next branch, which
				// saves only the nickname and leaves any stored email as it was; a non-empty
				// malformed email stops with a toast.
				if (isEmailValid(email_optional.getText().toString().trim())) {
					prefrences.setNickName(set_profile_nickname.getText()
							.toString().trim());
					prefrences.setEmailOptional(email_optional.getText()
							.toString().trim());
					Util.GoToActivityCount(this, true);
					Localytics
							.tagEvent(Constants.LocalaticsEvents.PROFILE_NAME_ENTERED);
				} else if (email_optional.getText().toString().trim()
						.equals("")) {
					prefrences.setNickName(set_profile_nickname.getText()
							.toString().trim());
					Util.GoToActivityCount(this, true);

					Localytics
							.tagEvent(Constants.LocalaticsEvents.PROFILE_NAME_ENTERED);

				} else {
					ViewUtil.callToast(SetProfileAdmin.this, "Invalid Email");
				}

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Uses the view's layout width as the target side, with newC = bitmap width / view width. At
	 * or below 1, the bitmap is cut to a centred square of its shorter side: a 200x300 bitmap in a
	 * 250-wide view gives newC 0.8 and y = (300-200)/2 = 50, so a 200x200 square from row 50 is
	 * stretched with FIT_XY. Above 1, the bitmap is kept whole and CENTER_CROP fills the view.
	 * Both branches make the view square. Exceptions, such as decodeFile returning null, are
	 * printed and ignored, and the result is always 0.
	 */
	public int setImageRequiredBitmap(File file, ImageView imageView) {
		try {
			ViewGroup.LayoutParams lay = imageView.getLayoutParams();
			float imageWidthDynamic = lay.width;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			int x, y;
			float newC = bitmapWidth / imageWidthDynamic;
			if (newC <= 1) {
				if (bitmapHeight > bitmapWidth) {
					y = (bitmapHeight - bitmapWidth) / 2;
					bitmap = Bitmap.createBitmap(bitmap, 0, y, bitmapWidth,
							bitmapWidth);
				} else {
					x = (bitmapWidth - bitmapHeight) / 2;
					bitmap = Bitmap.createBitmap(bitmap, x, 0, bitmapHeight,
							bitmapHeight);
				}
				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageWidthDynamic);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				float imageHeightDynamic;
				imageHeightDynamic = Math.round(imageWidthDynamic);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageHeightDynamic);
			}
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void getUserProfile(JSONObject response, GraphResponse rawResponse) {
		// Both "name" and "email" are read before either field is set, so a response lacking
		// either key throws JSONException and leaves both fields untouched.
		if (Util.haveNetworkConnection(this)) {
			try {
				String username = response.getString("name");
				String email = response.getString("email");
				set_profile_nickname.setText(username);
				email_optional.setText(email);
				System.out.println("response json" + response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ViewUtil.callToast(this, getString(R.string.no_internet_connectiion));
		}
	}

	@Override
	public void getUserProfilePic(String url) {
		if (Util.haveNetworkConnection(this)) {
			// Queues FetchMyImage on the shared WorkQueue rather than fetching here; with no
			// connection only a toast is shown.
			FetchMyImage fetchMyImage = new FetchMyImage(this, url);
			WorkQueue workQueue = WorkQueue.getInstance();
			workQueue.execute(fetchMyImage);
			System.out.println("url" + url);
		} else {
			ViewUtil.callToast(this, getString(R.string.no_internet_connectiion));
		}

	}

	/**
	 * The remaining FacebookResponse callbacks are empty, so those events are ignored on this
	 * screen.
	 */
	@Override
	public void getUserFriendsProfile(JSONArray object, GraphResponse response) {

	}

	@Override
	public void getFBAccessToken(AccessToken accessToken) {

	}

	@Override
	public void getShareResponse(boolean isShareSuccess) {

	}

	@Override
	public void getUserFeedsProfile(JSONObject object, GraphResponse response) {

	}

	@Override
	public void getUserFeeds(GraphResponse response) {
		
	}

	@Override
	public void getInvitableFriends(GraphResponse object) {

	}
}
