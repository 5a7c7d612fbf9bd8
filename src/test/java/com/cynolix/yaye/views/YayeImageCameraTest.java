package com.cynolix.yaye.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.setprofile.SetProfile;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import fensalix.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YayeImageCameraTest {

	private SetProfile profile;

	private IntentForResult cameraScreen;

	@Before
	public void openCameraScreenFromProfile() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "android";
		home.activityInfo.name = "Home";
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// signed as on a device: the screen logs its key hash
		packageManager.getInternalMutablePackageInfo("com.cynolix.yaye").signatures = new Signature[] { new Signature("0a0b") };
		ImageCleanupTask.imageOrientation = 0;
		// targetSdk < 30: the platform hands a file:// camera output to MediaStore.scanFile, answered here as the media provider would
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		profile = Robolectric.buildActivity(SetProfile.class).setup().get();
		profile.findViewById(R.id.set_profile_picture).performClick();
		cameraScreen = shadowOf(profile).getNextStartedActivityForResult();
	}

	/** A picture taken sideways comes back to the profile screen, which turns it upright and sends it to the square crop. */
	@Test
	public void pictureTakenGoesToTheCrop() throws Exception {
		YayeImageCamera camera = Robolectric.buildActivity(YayeImageCamera.class, cameraScreen.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// the device's camera app writes a 40x20 picture with its EXIF rotation
		File picture = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ExifInterface exif = new ExifInterface(picture.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

		assertTrue(camera.isFinishing());
		assertEquals(90, ImageCleanupTask.imageOrientation);
		shadowOf(profile).receiveResult(cameraScreen.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());

		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(picture.getPath(), crop.getStringExtra(CropImage.IMAGE_PATH));
		assertEquals(3, crop.getIntExtra(CropImage.ASPECT_X, 0));
		assertEquals(3, crop.getIntExtra(CropImage.ASPECT_Y, 0));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), size);
		assertEquals(20, size.outWidth);
		assertEquals(40, size.outHeight);
	}

	/** "Choose from gallery" cancels with fromGallery, and the profile screen opens the picker. */
	@Test
	public void galleryChoiceOpensThePicker() {
		YayeImageCamera camera = Robolectric.buildActivity(YayeImageCamera.class, cameraScreen.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		shadowOf(profile).receiveResult(cameraScreen.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		Intent picker = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
	}

	/** MediaStore stand-in: scanning a file gives back its file Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
