/*
 * Lets the user name a new group and optionally attach a square picture, then hands off to the
 * admin participant screen and records an analytics event. A picture comes from the camera screen
 * or, when that screen reports a switch, from the content picker. It is written to the file at
 * mUri, cropped, and decoded into create_room_pic. mUri links these steps and survives recreation
 * through the instance state. Two broadcasts, ACTION_GROUP_CREATED and
 * ACTION_USER_PROFILE_ACTIVITY, each close the screen; both receivers are registered in onCreate
 * and unregistered in onDestroy.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.NewGroupAction;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import fensalix.CropImage;

public class CreateGroupAdminActivity extends BaseActivity {
	private ImageView create_room_pic;
	private EditText create_room_name;
	private TextView text_profile_picture;
	/**
	 * Time-based id created in onCreate. It is sent to the next screen and keys the thumbnail
	 * file. It is not kept in the instance state, so recreation produces a new value.
	 */
	private String groupId;
	/**
	 * Path shared by the capture, gallery copy and crop steps. The result branches read it, so it
	 * has to be set before they run.
	 */
	private Uri mUri;

	/**
	 * Request codes that onActivityResult uses to tell results apart; each must be unique.
	 */
	private static final int IMAGE_CAMERA = 0;
	private static final int IMAGE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP_IMAGE = 2;

	private static String TAG;

	public void onBackClick(View view) {
		onBackPressed();
		ViewUtil.hideKeyBord(create_room_name, this);
	}

	public void onNextClick(View view) {

		if (validate()) {
			String groupName = create_room_name.getText().toString().trim();
			// Trimming happens before encoding, so surrounding whitespace never reaches the
			// participant screen.
			groupName = Util.encodeString(groupName);
			Intent intent = new Intent(CreateGroupAdminActivity.this,
					AddGroupParticipantsAdminActivity.class);
			intent.putExtra("groupName", groupName);
			intent.putExtra("grpupid", groupId);
			startActivity(intent);

			// The event is tagged only after validation passes and the next screen has been
			// started.
			Localytics.tagEvent(Constants.LocalaticsEvents.GROUP_NAME_ENTERED);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Brings back the working file location so that a result arriving after recreation can
			// still reach the picture.
			mUri = savedInstanceState.getParcelable("mUri");
		}
		setContentView(R.layout.create_room);

		NewGroupAction.addAction(this);
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackClick(v);

					}
				});

		TAG = this.getClass().getName();

		create_room_pic = (ImageView) findViewById(R.id.create_room_pic);
		create_room_name = (EditText) findViewById(R.id.create_room_name);

		groupId = (System.currentTimeMillis() - Util.getTimeZoneMilies()) + "";
		text_profile_picture = (TextView) findViewById(R.id.text_profile_picture);
		Util.setBlockFont(text_profile_picture, this);

		create_room_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Text is centered while the field holds at least one character and left-aligned
				// when it is empty.
				if (s.length() >= 1) {
					create_room_name.setGravity(Gravity.CENTER);
				} else if (s.length() == 0) {
					create_room_name.setGravity(Gravity.LEFT);
				}
			}
		});

		// Must stay paired with the two unregisterReceiver calls in onDestroy, since both
		// receivers are registered here.
		registerBroadcast();

	}

	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter("ACTION_GROUP_CREATED");
		registerReceiver(groupReceiver, intentFilter);

		IntentFilter intentFilterprofile = new IntentFilter(
				"ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilterprofile);
	}

	public void onCameraClick(View view) {

		Intent intent = new Intent(CreateGroupAdminActivity.this,
				YayeImageCamera.class);
		// Passing the same groupId means each retake writes to the same thumbnail location.
		mUri = PhotoUtils.getThumbUri(this, groupId);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, IMAGE_CAMERA);
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		// The cropper works on a file path, so mUri must point at a file. An aspectX and aspectY
		// of 3 and 3 request a square crop.
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {

			// The rotation is read from a static field that the camera code sets for the latest
			// capture. The file is rotated in place, and an exception skips the crop step.
			int rotation = ImageCleanupTask.imageOrientation;
			String imagePath = mUri.getPath();

			try {
				PhotoUtils.rotate(imagePath, mUri, rotation, this);
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {

			// The camera screen reports a switch to the gallery through this extra
			boolean isCameraCancelClicked = false;

			if (data != null) {
				isCameraCancelClicked = data.getBooleanExtra("fromGallery",
						false);

			}

			// The picker opens only if the camera screen set fromGallery; an ordinary cancel does
			// nothing.
			if (isCameraCancelClicked) {

				mUri = PhotoUtils.getThumbUri(
						CreateGroupAdminActivity.this, groupId);
				Intent intent = new Intent();

				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {

			try {
				// The chosen image is copied into the file at mUri so the cropper has a path to
				// read. Cropping begins only when the copy and both closes succeed.
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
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

			String path = data.getStringExtra("image-path");

			if (path != null) {

				setImageRequiredBitmap(new File(path), create_room_pic);

				// After 1000 ms the name field gets focus and the keyboard appears, inviting a
				// name once the picture is set.
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						create_room_name.requestFocus();
						ViewUtil.showKeyBord(create_room_name,
								CreateGroupAdminActivity.this);
					}
				}, 1000);

			}

		} else {

			// Every other result, for instance a cancelled crop or gallery pick, deletes the file
			// at mUri when one exists.
			if (mUri != null) {
				File file = new File(mUri.getPath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	private boolean validate() {
		// Only the first failing check shows a toast: a name that is blank after trimming is
		// caught before Util.validateString is consulted.
		boolean done = true;

		if (create_room_name.getText().toString().trim().equals("")) {
			done = false;
			ViewUtil.callToast(getApplicationContext(),
					getString(R.string.enter_group_name));
		}
		else if (!Util.validateString(create_room_name.getText().toString()
				.trim())) {
			done = false;
			ViewUtil.callToast(getApplicationContext(), "Enter a valid string");
		}
		return done;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(groupReceiver);
		unregisterReceiver(activityReceiver);
	}

	/**
	 * Handles two buttons. One behaves as back; the other repeats the validation, hand-off and
	 * event tagging of onNextClick.
	 */
	public void nextTask(View v) {

		switch (v.getId()) {
		case R.id.home_login_btn:
			onBackClick(v);
			break;
		case R.id.home_learn_more_btn:
			if (validate()) {
				String groupName = create_room_name.getText().toString().trim();
				groupName = Util.encodeString(groupName);
				Intent intent = new Intent(CreateGroupAdminActivity.this,
						AddGroupParticipantsAdminActivity.class);
				intent.putExtra("groupName", groupName);
				intent.putExtra("grpupid", groupId);
				startActivity(intent);
				Localytics
						.tagEvent(Constants.LocalaticsEvents.GROUP_NAME_ENTERED);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Decodes the cropped file at roughly the view's layout width, using lay.width for both target
	 * sides. If the decoded width is at most that width, a centered square is cut out. For
	 * example, a layout width of 240 and a 400x240 bitmap give w_plus of 80, so columns 80 to 319
	 * are kept and shown with FIT_XY. A bitmap wider than 240 keeps its shape and is shown with
	 * CENTER_CROP. The layout ends up square either way, and the method returns 0 on every path.
	 */
	public int setImageRequiredBitmap(File imageFile, ImageView imageView) {

		try {

			Bitmap bitmap;
			ViewGroup.LayoutParams lay;

			lay = imageView.getLayoutParams();
			float Img_width = (float) lay.width;
			float Img_height = (float) lay.width;

			bitmap = PhotoUtils.decodeSampledBitmapFromFile(
					imageFile.getAbsolutePath(), Math.round(Img_width),
					Math.round(Img_height));

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			if ((width / Img_width) <= 1) {

				if (height > width) {

					int h_plus = (height - width) / 2;
					bitmap = Bitmap.createBitmap(bitmap, 0, h_plus, width,
							width);

				} else {

					int w_plus = (width - height) / 2;
					bitmap = Bitmap.createBitmap(bitmap, w_plus, 0, height,
							height);
				}
				imageView.setScaleType(ScaleType.FIT_XY);
				lay.width = Math.round(Img_width);
				lay.height = Math.round(Img_width);
			} else {
				Img_height = Math.round(Img_width);
				imageView.setScaleType(ScaleType.CENTER_CROP); // centerCrop
				lay.width = Math.round(Img_width);
				lay.height = Math.round(Img_height);
			}

			imageView.setImageBitmap(bitmap);

			return (0);

		} catch (Exception e) {
			e.printStackTrace();
			return (0);
		}
	}

}
