/*
 * Follows a profile picture from the profile screen through the camera screen and back. The set-up
 * opens the camera screen for a result from the profile screen. Each test picks an entry in the
 * camera screen's choice dialog and hands the camera screen's result back to the profile screen.
 * It then checks which screen the profile starts next: the crop after a photo is taken, and the
 * system picker after the gallery choice.
 */
package com.cynolix.yaye.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.setprofile.SetProfile;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import fensalix.CropImage;

/**
 * Native graphics let BitmapFactory decode the real file and report its true size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YayeImageCameraTest extends YayeTestCase {

	private SetProfile profile;

	private IntentForResult cameraScreen;

	@Before
	public void openCameraScreenFromProfile() {
		// The rotation is a static field, so it is reset here; otherwise a value left by an
		// earlier test could pass the check for 90 degrees.
		ImageCleanupTask.imageOrientation = 0;
		useMediaStore();
		profile = Robolectric.buildActivity(SetProfile.class).setup().get();
		profile.findViewById(R.id.set_profile_picture).performClick();
		// The camera screen's launch intent, used both to build that screen and to send its result
		// back to the profile.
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
		// Rotate-90 in the file's EXIF data is what the camera screen must then report as 90
		// degrees.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Feeds the camera screen an OK result, as the camera app would on return; the screen must
		// then finish and record the picture's rotation.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

		assertTrue(camera.isFinishing());
		assertEquals(90, ImageCleanupTask.imageOrientation);
		// The profile screen gets exactly the code and intent the camera screen set as its result.
		shadowOf(profile).receiveResult(cameraScreen.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());

		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(picture.getPath(), crop.getStringExtra(CropImage.IMAGE_PATH));
		// An equal 3 by 3 aspect makes the crop square.
		assertEquals(3, crop.getIntExtra(CropImage.ASPECT_X, 0));
		assertEquals(3, crop.getIntExtra(CropImage.ASPECT_Y, 0));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Reads only the file's dimensions, without decoding its pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), size);
		assertEquals(20, size.outWidth);
		// The picture written 40 wide by 20 high now reads 20 by 40, so the file itself was turned
		// upright on disk.
		assertEquals(40, size.outHeight);
	}

	/** "Choose from gallery" cancels with fromGallery, and the profile screen opens the picker. */
	@Test
	public void galleryChoiceOpensThePicker() {
		YayeImageCamera camera = Robolectric.buildActivity(YayeImageCamera.class, cameraScreen.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery choice ends the camera screen with a cancelled result, yet the profile
		// screen still acts on it.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		shadowOf(profile).receiveResult(cameraScreen.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		Intent picker = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
	}
}
