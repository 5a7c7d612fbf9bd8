package fensalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: crops the picture at IMAGE_PATH to the largest centred area of the ratio ASPECT_X:ASPECT_Y,
 * writes it back to the same file and returns RESULT_OK with IMAGE_PATH; RESULT_CANCELED when the picture
 * can't be read or written.
 */
public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";

	public static final String SCALE = "scale";

	public static final String ASPECT_X = "aspectX";

	public static final String ASPECT_Y = "aspectY";

	private static final String TAG = "CropImage";

	/** Pictures are read at no more than this many pixels a side */
	private static final int IMAGE_MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		// A missing ratio reads as 0 and skips cropping, but the picture is still re-encoded and
		// written back.
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		Bitmap bitmap = load(path);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// The products are taken in long to avoid int overflow. A picture wider than the ratio
			// loses width, e.g. 1024x768 at 1:1 gives cropWidth 768.
			if ((long) width * aspectY > (long) height * aspectX) {
				cropWidth = height * aspectX / aspectY;
			} else {
				cropHeight = width * aspectY / aspectX;
			}
		}
		// Centred offsets: in the 1024x768 example, x starts at 128 and y at 0.
		Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth,
				cropHeight);
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Always writes JPEG at quality 90 over the original file, whatever its format was.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Can't write " + path, e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra(IMAGE_PATH, path);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Decodes the picture, halving its size until no side is above IMAGE_MAX_SIZE.
	 */
	private Bitmap load(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Decodes bounds only, with no pixels. An unreadable file gives negative sizes, so
		// sampleSize stays 1 and the decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Powers of two only, e.g. 4000x3000 needs 4, giving 1000x750.
		while (options.outWidth / sampleSize > IMAGE_MAX_SIZE || options.outHeight / sampleSize > IMAGE_MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
