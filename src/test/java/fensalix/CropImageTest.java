package fensalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	/** A picture that can't be read is refused. */
	@Test
	public void refusesAPictureItCannotRead() throws Exception {
		// Never created, so the path names no readable picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png");
		CropImage missing = Robolectric.buildActivity(CropImage.class, new Intent()
				.putExtra(CropImage.IMAGE_PATH, file.getPath())
				.putExtra(CropImage.ASPECT_X, 3).putExtra(CropImage.ASPECT_Y, 3)).setup().get();
		// Refused while setting up, with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
	}
}
