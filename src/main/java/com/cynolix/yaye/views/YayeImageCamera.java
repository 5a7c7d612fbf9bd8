package com.cynolix.yaye.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.IOException;

/**
 * Photo screen started for a result: the user takes a picture with the device's camera app into the
 * MediaStore.EXTRA_OUTPUT Uri (RESULT_OK, its rotation in ImageCleanupTask.imageOrientation), or asks for the
 * gallery (RESULT_CANCELED with "fromGallery": the caller opens it), or skips when "request_skip" is 1
 * (RESULT_CANCELED with "skip_pressed"). Backing out gives a plain RESULT_CANCELED.
 */
public class YayeImageCamera extends Activity {

	private static final String TAG = "YayeImageCamera";

	private static final int TAKE_PICTURE = 1;

	private Uri outputUri;

	/** The camera app is open: on re-creation wait for its result instead of asking again */
	private boolean pictureRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This Uri is both the camera's output target and the file whose EXIF is read afterwards.
		outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The activity can be re-created while the camera app is open. The saved flag keeps the
		// dialog from showing again before the result arrives.
		pictureRequested = savedInstanceState != null && savedInstanceState.getBoolean("picture_requested");
		if (!pictureRequested) {
			showChoices();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("picture_requested", pictureRequested);
	}

	private void showChoices() {
		// The third choice exists only with request_skip 1, so index 2 always means skip.
		final boolean skip = getIntent().getIntExtra("request_skip", 0) == 1;
		String[] choices = skip ? new String[] { "Take photo", "Choose from gallery", "Skip" }
				: new String[] { "Take photo", "Choose from gallery" };
		new AlertDialog.Builder(this).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePicture();
				} else if (which == 1) {
					// The flag is stored before finishing, so the caller sees it when it handles
					// the result.
					YayePrefrences.getInstance(YayeImageCamera.this).setFromGallery(true);
					cancelWith("fromGallery");
				} else {
					cancelWith("skip_pressed");
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}).show();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		pictureRequested = true;
		startActivityForResult(intent, TAKE_PICTURE);
	}

	private void cancelWith(String extra) {
		Intent data = new Intent();
		data.putExtra(extra, true);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			// The rotation reaches the caller through a static field, not the result Intent. The
			// result carries no data.
			ImageCleanupTask.imageOrientation = readOrientation(outputUri.getPath());
			setResult(RESULT_OK);
		} else {
			// A cancelled capture, or any other request code, gives a plain RESULT_CANCELED.
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Clockwise rotation, in degrees, the picture's EXIF data asks for.
	 */
	private int readOrientation(String path) {
		try {
			// A missing orientation tag reads as ORIENTATION_NORMAL, giving 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Normal, flipped and transposed values all give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.e(TAG, "Can't read the orientation of " + path, e);
			// An unreadable file means no rotation.
			return 0;
		}
	}
}
