/*
 * Collects a nickname, an optional email and a profile picture during profile set-up, and the
 * Facebook profile callback can fill in the text fields. The picture flow runs through
 * onActivityResult. onImageClick opens YayeImageCamera on a temporary file held in mUri, and a
 * camera result is rotated or a gallery pick is copied into that file. CropImage then crops it,
 * and the file is copied to the thumbnail path and shown by setImageRequiredBitmap. nextTask
 * validates the fields, stores them in YayePrefrences and moves on through Util.GoToActivityCount.
 * An "ACTION_USER_PROFILE_ACTIVITY" broadcast finishes the screen.
 */
package com.cynolix.yaye.setprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fensalix.CropImage;

public class SetProfile extends BaseActivity implements FacebookResponse {

	private YayePrefrences prefrences;
	private ImageView set_profile_picture;
	private EditText set_profile_nickname, email_optional;
	private static final int IMAGE_CAMERA = 0;
	private static final int IMAGE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP_IMAGE = 2;
	private String TAG;
	/**
	 * Temporary image location shared by the camera, gallery-copy and crop steps. It is saved in
	 * onSaveInstanceState and restored in onCreate, so a recreated activity can still finish the
	 * chain.
	 */
	private Uri mUri;
	private TextView text_profile_picture;
	public CallbackManager callbackManager;
	TextView facebooklogin;
	private NewFacebookIntegration mNewFacebookIntegration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		try {
			TAG = getClass().getName();
			prefrences = YayePrefrences.getInstance(this);
			setContentView(R.layout.set_profile);
			ProfileSetUpAction.addAction(this);
			set_profile_picture = (ImageView) findViewById(R.id.set_profile_picture);
			text_profile_picture = (TextView) findViewById(R.id.text_profile_picture);
			Util.setBlockFont(text_profile_picture, this);
			set_profile_nickname = (EditText) findViewById(R.id.set_profile_nickname);
			email_optional = (EditText) findViewById(R.id.email_optional);
			facebooklogin = (TextView) findViewById(R.id.facebook_login);
			findViewById(R.id.home_login_btn).setVisibility(View.GONE);

			   // The manager is passed to NewFacebookIntegration and also receives every result in
			   // onActivityResult, which is how login results reach it.
			   callbackManager = CallbackManager.Factory.create();
			    mNewFacebookIntegration = new NewFacebookIntegration(SetProfile.this, callbackManager, false);
			    facebooklogin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					  	mNewFacebookIntegration.loginWithNewFacebookSDK();
					  	
					}
				});
			
			printHashKey(this);
			IntentFilter filter = new IntentFilter(
					"ACTION_USER_PROFILE_ACTIVITY");
			registerReceiver(activityReceiver, filter);

			IntentFilter filter_my_pic = new IntentFilter("ACTION_MY_IMAGE");
			registerReceiver(myPicReceiver, filter_my_pic);

			// A thumbnail saved on an earlier visit is shown straight away.
			File file = new File(PhotoUtils.getMyProfileThumbUriPath());
			if (file.exists()) {
				setImageRequiredBitmap(file, set_profile_picture);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}}

	public void setupfacebook() {
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
		unregisterReceiver(myPicReceiver);
	}

	/**
	 * mUri is set before the launch because every later step of the picture flow reads or writes
	 * the file at that path.
	 */
	public void onImageClick(View view) {
		Intent intent = new Intent(this, YayeImageCamera.class);
		mUri = PhotoUtils.getMyProfileThumbUriTemp();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CAMERA);
		ViewUtil.hideKeyBord(set_profile_nickname, SetProfile.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Every result, whatever its request code, goes to the Facebook manager first; the
	    // branches below then pick out the picture steps.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {
			// The camera image is rotated in place by the angle held in
			// ImageCleanupTask.imageOrientation before cropping.
			int drigree_ = ImageCleanupTask.imageOrientation;
			String path = mUri.getPath();
			try {
				PhotoUtils.rotate(path, mUri, drigree_,
						SetProfile.this);
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {
			// A cancelled camera result that carries "fromGallery" true switches to the system
			// picker for any image type. Without that extra, nothing happens.
			boolean freeGallery = false;
			if (data != null) {
				freeGallery = data.getBooleanExtra("fromGallery", false);
			}
			if (freeGallery) {
				mUri = PhotoUtils.getMyProfileThumbUriTemp();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {
			// The picked content is copied into mUri's file so the crop step works on a local
			// path. Any exception ends this branch quietly, and no crop is started.
			try {
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mUri.getPath());
				Util.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {
			// Without "image-path" in the crop result, nothing is copied. Otherwise the file at
			// mUri is copied to the thumbnail path and shown. A Handler on the main thread then
			// moves focus to the nickname and opens the keyboard 1000 ms later.
			String path = data.getStringExtra("image-path");
			if (path != null) {
				try {
					InputStream inputStream = new FileInputStream(
							mUri.getPath());
					FileOutputStream fileOutputStream = new FileOutputStream(
							PhotoUtils.getMyProfileThumbUriPath());
					Util.copyStream(inputStream, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					inputStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

				setImageRequiredBitmap(
						new File(PhotoUtils.getMyProfileThumbUriPath()),
						set_profile_picture);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						set_profile_nickname.requestFocus();
						ViewUtil.showKeyBord(set_profile_nickname,
								SetProfile.this);
					}
				}, 1000);
			}
		} else {
			// Every other result deletes the temporary file if it exists. That includes cancelled
			// crops, cancelled gallery picks and results meant only for the Facebook manager.
			String path = PhotoUtils.getMyProfileThumbUriTemp().getPath();
			File temp_path = new File(path);
			if (temp_path.exists())
				temp_path.delete();
		}

	}

	/**
	 * Asks CropImage for a 3 by 3, that is square, crop of the file at mUri, with scaling on.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Reloads the thumbnail whenever an "ACTION_MY_IMAGE" broadcast arrives, as long as the file
	 * exists.
	 */
	private BroadcastReceiver myPicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = PhotoUtils.getMyProfileThumbUriPath();
			File file = new File(path);
			if (file.exists()) {
				setImageRequiredBitmap(file, set_profile_picture);
			}
		}
	};

	/**
	 * Returns true only when the trimmed nickname is non-empty and passes Util.validateString;
	 * each failure shows its own toast.
	 */
	private boolean validate() {
		boolean isMobileNumber = false;
		if (set_profile_nickname.getText().toString().trim().equals("")) {
			ViewUtil.callToast(getApplicationContext(), "Enter your Nick Name");
			isMobileNumber = false;
		}

		else if (!Util.validateString(set_profile_nickname.getText().toString().trim())) {
			ViewUtil.callToast(getApplicationContext(), "Enter a valid string");
			isMobileNumber = false;
		} else {
			isMobileNumber = true;
		}

		return isMobileNumber;
	}

	/**
	 * The email is checked for validity before emptiness. A valid address saves the nickname and
	 * email. An empty field saves only the nickname and leaves the stored email as it was.
	 * Anything else shows "Invalid Email" and saves nothing.
	 */
	public void nextTask(View view) {
		switch (view.getId()) {
		case R.id.home_learn_more_btn:
			if (validate()) {
				if(isEmailValid(email_optional.getText().toString().trim())){
					prefrences.setNickName(set_profile_nickname.getText().toString().trim());
					prefrences.setEmailOptional(email_optional.getText()
							.toString().trim());
					Util.GoToActivityCount(this, false);
					Localytics.tagEvent(Constants.LocalaticsEvents.PROFILE_NAME_ENTERED);
				}else if(email_optional.getText().toString().trim().equals("")){
					prefrences.setNickName(set_profile_nickname.getText().toString().trim());
					Util.GoToActivityCount(this, false);
					Localytics.tagEvent(Constants.LocalaticsEvents.PROFILE_NAME_ENTERED);
				}else{
					ViewUtil.callToast(this, "Invalid Email");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sizes the view to a square from its layout width, decodes the file downsampled toward that
	 * size and shows it. circledShadowWidth is never changed, so the method returns 0 on success
	 * and on error.
	 */
	public int setImageRequiredBitmap(File file, ImageView profile) {
		int circledShadowWidth = 0;
		try {

			android.view.ViewGroup.LayoutParams lay = profile.getLayoutParams();
			float w = lay.width;
			float h = w;

			int width = Math.round(w);
			int height = Math.round(h);

			Bitmap src = PhotoUtils.decodeSampledBitmapFromFile(
					file.getAbsolutePath(), width, height);

			int current_widht = src.getWidth();
			int current_height = src.getHeight();

			Bitmap dest = null;
			// This is float division because w is a float. A 300 by 400 bitmap in a 400-wide view
			// gives 0.75, so ch is 50 and a 300 by 300 square from y 50 is cut and stretched by
			// FIT_XY. A bitmap wider than the view is shown whole with CENTER_CROP.
			float rate_ = current_widht / w;

			if (rate_ <= 1) {
				// crop the bitmap to a centered square
				int cw = 0, ch = 0;
				if (current_height > current_widht) {

					ch = ((current_height - current_widht) / 2);
					dest = Bitmap.createBitmap(src, 0, ch, current_widht,
							current_widht);

				} else {
					cw = ((current_widht - current_height) / 2);
					dest = Bitmap.createBitmap(src, cw, 0, current_height,
							current_height);

				}
				lay.width = Math.round(w);
				lay.height = Math.round(h);
				profile.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				dest = src;
				profile.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lay.width = Math.round(w);
				lay.height = Math.round(h);
			}

			profile.setImageBitmap(dest);
			return circledShadowWidth;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return circledShadowWidth;
	}

	/**
	 * Logs, at debug level, the Base64 SHA-1 digest of each signing certificate of package
	 * com.cynolix.yaye. A missing package or algorithm is ignored.
	 */
	public static void printHashKey(Context context) {
		try {
			String TAG = "com.cynolix.yaye";
			PackageInfo info = context.getPackageManager().getPackageInfo(TAG, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d(TAG, "keyHash: " + hashKey);

			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Requires a full match of Patterns.EMAIL_ADDRESS, so an empty string returns false and
	 * nextTask then takes its empty-email branch.
	 */
	boolean isEmailValid(CharSequence email) {
	    return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void getUserProfile(JSONObject json,GraphResponse response) {
		
		// The fields are filled only when there is a network connection; offline, a toast is shown
		// instead. Both keys are read before either field is set, so a missing "name" or "email"
		// leaves both fields untouched.
		if (Util.haveNetworkConnection(this)) {
			try {
				String name = json.getString("name");
				String email = json.getString("email");
				
				set_profile_nickname.setText(name);
				email_optional.setText(email);
				System.out.println("response json" + json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			ViewUtil.callToast(SetProfile.this,
					SetProfile.this.getString(R.string.no_internet_connectiion));

		}
		
		
	}

	/**
	 * This and the next five callbacks are empty, so those Facebook responses are ignored here.
	 */
	@Override
	public void getUserFeedsProfile(JSONObject json, GraphResponse response) {
		
		
	}

	@Override
	public void getUserFeeds(GraphResponse response) {
		
		
	}

	@Override
	public void getInvitableFriends(GraphResponse rawResponse) {
		
		
	}

	@Override
	public void getUserFriendsProfile(JSONArray array, GraphResponse response) {
		
		
	}

	@Override
	public void getFBAccessToken(AccessToken accessToken) {
		
		
	}

	@Override
	public void getShareResponse(boolean canRequestPermission) {
		
		
	}

	@Override
	public void getUserProfilePic(String url) {
		 // The picture at url is handed to a FetchMyImage, which is queued on the WorkQueue
		 // instance.
		 FetchMyImage fetchMyImage = new FetchMyImage(SetProfile.this, url);
	        WorkQueue workQueue = WorkQueue.getInstance();
	        workQueue.execute(fetchMyImage);
		
	}
}
