/*
 * Runs the photo step of adding an exercise or food activity: the user picks a type, takes a photo
 * with the custom camera (or picks one from the gallery), and the image is rotated, cropped to 3:4
 * and handed on to AddCaption. Every image is written to the file URI that PhotoUtils derives from
 * activityId. mUri, activityId and isExercise are set by the click handlers and read later by the
 * onActivityResult branches, so a click must come before its result. Each request code starts the
 * next step: camera or gallery leads to crop, and crop leads to the caption screen.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.groupchat.GroupChatScreenFragment;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.FileOutputStream;
import java.io.InputStream;

import fensalix.CropImage;

public class ActivityTypeNew extends BaseActivity {

	/**
	 * Target file for the current image; set before the camera or gallery is launched and read
	 * again when results arrive and in startCropImage.
	 */
	private Uri mUri;
	private static final int IMAGE_GALLERY = 100;
	private static final int IMAGE_CAMERA = 101;
	private static final int REQUEST_CODE_CROP_IMAGE = 102;
	private static final int REQUEST_CODE_PREVIEW = 103;
	/**
	 * Decides whether AddCaption receives "exercise" or "food" as activityType.
	 */
	private boolean isExercise = false;
	private String activityId;
	private BroadcastReceiver actionDel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};
	public static boolean fromActivity = false;

	private void registerReceivers() {
		IntentFilter intentFilter_actionMessage = new IntentFilter(
				"ACTIVITY_ADDED");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_type);
		// Decimal string of the current time in milliseconds. It is regenerated on each food or
		// exercise click, so each capture gets its own image URI.
		activityId = "" + System.currentTimeMillis();
		registerReceivers();
	}

	/**
	 * Called when the exercise button is clicked; opens the camera for an
	 * exercise activity.
	 * 
	 * @param v
	 *            : exercise button view
	 */
	public void onExerciseClick(View v) {
		activityId = "" + System.currentTimeMillis();
		isExercise = true;
		onImageCameraClick(v);
	}

	/**
	 * Called when the food button is clicked; opens the camera for a food
	 * activity.
	 * 
	 * @param v
	 *            : food button view
	 */
	public void onFoodClick(View v) {
		activityId = "" + System.currentTimeMillis();
		isExercise = false;
		onImageCameraClick(v);

	}

	/**
	 * Opens the custom camera activity.
	 * 
	 * @param v
	 *            : camera button view
	 */
	public void onImageCameraClick(View v) {
		// Static field shared with GroupChatScreenFragment, set to the current millis minus the
		// offset returned by Util.getTimeZoneMilies().
		GroupChatScreenFragment.messageId = "" + (System.currentTimeMillis()
				- Util.getTimeZoneMilies());
		Intent it = new Intent(this, YayeImageCamera.class);
		mUri = PhotoUtils.getActivityImageUri(activityId);
		// The camera is asked to write its photo straight to mUri, so the later rotate and crop
		// steps work on that file.
		it.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		it.putExtra("return-data", true);
		startActivityForResult(it, IMAGE_CAMERA);
	}

	/**
	 * Called when gallery button is clicked, it opens image gallery to
	 * select an image
	 * 
	 * @param v
	 */
	public void onImageGalleryClick(View v) {
		mUri = PhotoUtils.getActivityImageUri(activityId);
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(photoPickerIntent, IMAGE_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {
			// Orientation is read from a static field on ImageCleanupTask rather than from the
			// result intent. If rotation throws, the error is only logged and cropping still
			// starts on the unrotated file.
			int drigree_ = ImageCleanupTask.imageOrientation;
			String file = mUri.getPath();
			try {
				PhotoUtils.rotate(file, mUri, drigree_, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			startCropImage();
		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {
			// A cancelled camera whose result carries "fromGallery" = true falls back to the
			// gallery picker, as onImageGalleryClick does. Any other cancel ends the flow here.
			boolean fromGall = false;
			if (data != null) {
				fromGall = data.getBooleanExtra("fromGallery", false);
			}

			if (fromGall) {
				mUri = PhotoUtils.getActivityImageUri(activityId);
				Intent photoPickerIntent = new Intent();
				photoPickerIntent.setType("image/*");
				photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(photoPickerIntent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {
			try {
				// Copies the picked content into mUri's file so the cropper gets a local path. Any
				// exception is logged and no crop is started.
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mUri.getPath());
				Util.copyStream(inputStream, fileOutputStream);

				fileOutputStream.close();

				inputStream.close();

				startCropImage();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {
			// The caption screen is opened only when the cropper returns a path. AddCaption gets
			// only activityId and the type, not the path itself.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path != null) {
				Intent add_subject = new Intent(this, AddCaption.class);
				add_subject.putExtra("activityId", activityId);
				if (isExercise) {
					add_subject.putExtra("activityType", "exercise");
				} else {
					add_subject.putExtra("activityType", "food");
				}
				startActivity(add_subject);
			}

		} else if (requestCode == REQUEST_CODE_PREVIEW
				&& resultCode == RESULT_OK) {
			// With CHECK_FOR_CROP true the image goes back through cropping; otherwise the flow
			// skips straight to the caption screen.
			boolean cropImage = data.getBooleanExtra("CHECK_FOR_CROP", false);
			if (cropImage) {
				startCropImage();
			} else {
				Intent add_subject = new Intent(this, AddCaption.class);
				add_subject.putExtra("activityId", activityId);
				if (isExercise) {
					add_subject.putExtra("activityType", "exercise");
				} else {
					add_subject.putExtra("activityType", "food");
				}
				startActivity(add_subject);
			}
		}
	}

	/**
	 * Sends the file at mUri to CropImage with scaling on and a fixed 3:4 aspect ratio. The result
	 * returns under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mUri.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 4);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

}
