package fensalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	/** A 400x200 picture cropped as the chat screen asks (3:4) is written back as 150x200; an unreadable one is refused. */
	@Test
	public void cropsToTheAskedRatio() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CropImage crop = Robolectric.buildActivity(CropImage.class, new Intent()
				.putExtra(CropImage.IMAGE_PATH, file.getPath()).putExtra(CropImage.SCALE, true)
				.putExtra(CropImage.ASPECT_X, 3).putExtra(CropImage.ASPECT_Y, 4)).setup().get();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra(CropImage.IMAGE_PATH));
		Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
		assertEquals(150, cropped.getWidth());
		assertEquals(200, cropped.getHeight());

		CropImage missing = Robolectric.buildActivity(CropImage.class, new Intent()
				.putExtra(CropImage.IMAGE_PATH, new File(file.getParent(), "none.png").getPath())
				.putExtra(CropImage.ASPECT_X, 3).putExtra(CropImage.ASPECT_Y, 3)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
	}
}
