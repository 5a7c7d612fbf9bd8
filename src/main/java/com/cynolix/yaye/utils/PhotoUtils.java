/*
 * Builds file locations under a fixed app folder on external storage, with one subfolder for each
 * kind of picture: profile, thumbnails, temp, user, activity, chat images and videos, food and big
 * food. It returns them as absolute paths or file Uris. Every lookup goes through getFile, which
 * creates the subfolder first. It also decodes an image file downsampled towards a requested size,
 * and writes a rotated JPEG copy of an image.
 */
package com.cynolix.yaye.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

public class PhotoUtils {

	/**
	 * Joined to the external storage root, giving
	 * <root>/Android/data/com.cynolix.yaye/files/<folder>/<name>.
	 */
	private static final String APP_FOLDER = "Android/data/com.cynolix.yaye/files";

	private static final String PROFILE = "Profile";
	private static final String THUMBS = "Thumbs";
	private static final String TEMP = "Temp";
	private static final String USER_IMAGES = "UserImages";
	private static final String ACTIVITY_IMAGES = "ActivityImages";
	private static final String CHAT_IMAGES = "ChatImages";
	private static final String CHAT_VIDEOS = "ChatVideos";
	private static final String FOOD = "Food";
	private static final String FOOD_BIG = "FoodBig";

	private static final String MY_PROFILE = "my_profile.png";
	private static final String MY_PROFILE_TEMP = "my_profile_temp.png";

	// the folder is made, so callers can write the file straight away
	private static File getFile(String folder, String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), folder);
		// The result of mkdirs is ignored; if the folder cannot be made, the File is still
		// returned and a later write fails.
		dir.mkdirs();
		return new File(dir, name);
	}

	private static String getImagePath(String folder, String name) {
		// ".png" is appended, so callers pass bare ids: getFoodPath("42") ends in Food/42.png.
		return getFile(folder, name + ".png").getAbsolutePath();
	}

	private static Uri getImageUri(String folder, String name) {
		return Uri.fromFile(getFile(folder, name + ".png"));
	}

	public static Uri getMyProfileThumbUri() {
		return Uri.fromFile(getFile(PROFILE, MY_PROFILE));
	}

	public static String getMyProfileThumbUriPath() {
		return getFile(PROFILE, MY_PROFILE).getAbsolutePath();
	}

	// the camera or gallery picture before it is cropped
	public static Uri getMyProfileThumbUriTemp() {
		return Uri.fromFile(getFile(PROFILE, MY_PROFILE_TEMP));
	}

	public static Uri getThumbUri(Context context, String name) {
		return getImageUri(THUMBS, name);
	}

	public static String getUserThumbUriPath(String userName) {
		return getImagePath(THUMBS, userName);
	}

	public static String getGroupThumbUriPath(String groupId) {
		return getImagePath(THUMBS, groupId);
	}

	// a group's picture before it is cropped
	public static Uri getThumbUriTemp(Context context, String name) {
		return getImageUri(TEMP, name);
	}

	public static Uri getUserImageUri(Context context, String name) {
		return getImageUri(USER_IMAGES, name);
	}

	public static String getUserImageUriPath(String name) {
		return getImagePath(USER_IMAGES, name);
	}

	public static Uri getActivityImageUri(String activityId) {
		return getImageUri(ACTIVITY_IMAGES, activityId);
	}

	public static String getActivityImagePath(String activityId) {
		return getImagePath(ACTIVITY_IMAGES, activityId);
	}

	public static Uri getChatImageUri(String messageId) {
		return getImageUri(CHAT_IMAGES, messageId);
	}

	public static String getChatImagePath(String messageId) {
		return getImagePath(CHAT_IMAGES, messageId);
	}

	public static Uri getChatVideoUri(String groupName, String messageId) {
		// Videos go one level deeper, under a subfolder named after the group, and end in .mp4.
		return Uri.fromFile(getFile(CHAT_VIDEOS + "/" + groupName, messageId + ".mp4"));
	}

	public static Uri getFoodUri(Context context, String foodId) {
		return getImageUri(FOOD, foodId);
	}

	public static String getFoodPath(String foodId) {
		return getImagePath(FOOD, foodId);
	}

	public static Uri getFoodBigUri(Context context, String foodId) {
		return getImageUri(FOOD_BIG, foodId);
	}

	public static String getFoodBigPath(String foodId) {
		return getImagePath(FOOD_BIG, foodId);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes no pixels; it only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Example: 4000x3000 with a 500x500 request doubles the sample size to 2, then to 4,
			// and stops because 3000 / 8 < 500. The result is 1000x750, and both sides stay at or
			// above the request. A zero or negative request keeps full size.
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void rotate(String path, Uri destination, int degrees, Context context) throws IOException {
		// Any multiple of 360, 0 included, returns without writing, so the destination keeps its
		// old content.
		if (degrees % 360 == 0) {
			return;
		}
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			throw new IOException("cannot decode " + path);
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap can return the source object itself, which is why the source is recycled
		// only when it differs.
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// The content is JPEG at quality 90, even when the destination name ends in .png like the
		// names built here.
		FileOutputStream outputStream = new FileOutputStream(destination.getPath());
		try {
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		} finally {
			// The stream is closed even if compress throws.
			outputStream.close();
		}
		if (rotated != source) {
			source.recycle();
		}
		// Neither bitmap is kept; the rotated image exists only in the written file.
		rotated.recycle();
	}
}
