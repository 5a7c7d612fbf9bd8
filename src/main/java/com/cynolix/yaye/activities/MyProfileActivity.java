/*
 * Shows the user's profile picture, nickname, age, gender, height and weight from YayePrefrences,
 * and lets each one be changed through another activity started for a result. A picture edit moves
 * from the camera screen or the gallery into a temporary file at mUri, then through CropImage. It
 * is then copied to the profile thumbnail path, uploaded with ChangeUserImagePutCall and redrawn.
 * Other edits start a ChangeUserProfilePutCall and refresh their text. Tapping an existing picture
 * zooms it into an overlay; zoomImageFromThumb stores the bounds, scale and thumbnail that
 * onExpendedImageClick later needs to shrink it back, so a zoom must run before any close.
 */
package com.cynolix.yaye.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.MyProfileActionBar;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeUserImagePutCall;
import com.cynolix.yaye.http.ChangeUserProfilePutCall;
import com.cynolix.yaye.setprofile.ChangeAge;
import com.cynolix.yaye.setprofile.ChangeGenderActivity;
import com.cynolix.yaye.setprofile.ChangeHeight;
import com.cynolix.yaye.setprofile.ChangeWeightActivity;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import fensalix.CropImage;

@SuppressLint("NewApi")
public class MyProfileActivity extends BaseActivity implements
		AsyncTaskListener {
	/**
	 * Request codes told apart in onActivityResult; each must differ from the others, including
	 * NICK_NAME declared further down.
	 */
	private static final int IMAGE_CAMERA = 0;
	private static final int IMAGE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP_IMAGE = 2;
	private static final int AGE_CHANGE = 4;
	private static final int GENDER_CHANGE = 5;
	private static final int HEIGHT_CHANGE = 6;
	private static final int WEIGHT_CHANGE = 7;
	private static final int ACTIVITY_CHANGE = 8;
	/**
	 * Used by both the Instagram and Facebook shares; onActivityResult has no branch for it, so
	 * those results are not acted on.
	 */
	private static final int INSTAGRAM_POST_COMPLETED = 9;

	/**
	 * URI of the temporary file for the picture being taken, picked or cropped; it is set before
	 * the camera or gallery starts and read by later result branches, so it is saved in
	 * onSaveInstanceState and restored in onCreate.
	 */
	private Uri mUri;
	private ImageView set_profile_picture;

	private TextView Gender_text;
	private TextView height_text;
	private TextView weight_text;
	private TextView age_text;

	private RelativeLayout profileParent;
	private LinearLayout expandMe;
	private RelativeLayout groupinfo_parent;
	private ImageView expandedImageView;
	private RelativeLayout expandedImageViewParent;
	private ProgressBar expanded_image_progress;

	/**
	 * Zoom state written by zoomImageFromThumb and read by onExpendedImageClick; the bounds are
	 * relative to profileParent, and mCurrentAnimator holds the running animation so a new one can
	 * cancel it first.
	 */
	private Rect finalBounds;
	private Point globalOffset;
	private View thumbView;
	private float startScaleFinal;
	private Rect startBounds;
	private Animator mCurrentAnimator;
	/**
	 * Duration in milliseconds of both the zoom-in and zoom-out animations.
	 */
	private long mShortAnimationDuration = 200;
	private TextView set_profile_nickname;
	private static final int NICK_NAME = 3;

	/**
	 * Offers the stored profile thumbnail through the system chooser to any app that accepts
	 * images.
	 */
	public void onShareClick(View v) {
		File file = new File(PhotoUtils.getMyProfileThumbUriPath());
		Uri bmpUri = Uri.fromFile(file);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "eample");
		shareIntent.putExtra(Intent.EXTRA_TITLE, "example");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "example");
		shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		Intent chooser = Intent.createChooser(shareIntent, "Share Profile pic");
		startActivity(chooser);
	}

	/**
	 * When Instagram is installed the image is sent straight to it; otherwise its store listing
	 * opens.
	 */
	public void onShareInstagramClick(View v) {
		if (Util.isInstagramInstalled(this)) {
			try {
				File file = new File(PhotoUtils.getMyProfileThumbUriPath());
				Uri bmpUri = Uri.fromFile(file);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.putExtra(Intent.EXTRA_TITLE, "");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				// Restricting the intent to one package skips the chooser; any failure here is
				// only printed.
				shareIntent.setPackage("com.instagram.android");
				startActivityForResult(shareIntent, INSTAGRAM_POST_COMPLETED);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			// The market: scheme needs a store app; if none handles it, ActivityNotFoundException
			// falls through to the web page of the same listing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.instagram.android")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
			}
		}
	}

	/**
	 * Same flow as the Instagram share, aimed at the Facebook app.
	 */
	public void onShareFacebookClick(View v) {
		if (Util.isFacebookInstalled(this)) {
			try {

				File file = new File(PhotoUtils.getMyProfileThumbUriPath());
				Uri bmpUri = Uri.fromFile(file);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.putExtra(Intent.EXTRA_TITLE, "");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.setPackage("com.facebook.katana");
				startActivityForResult(shareIntent, INSTAGRAM_POST_COMPLETED);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.facebook.katana")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
			}
		}
	}

	/**
	 * Collapses the zoomed picture using the bounds saved by the last zoomImageFromThumb.
	 */
	public void onCloseClick(View v) {
		onExpendedImageClick(set_profile_picture);
	}

	/**
	 * Starts the camera first and then collapses the overlay, so the picture returns to its
	 * thumbnail while the camera screen opens; without a network only a toast is shown.
	 */
	public void onEditClick(View v) {
		if (Util.haveNetworkConnection(this)) {
			onImageCameraClick(v);
			onExpendedImageClick(set_profile_picture);
		} else {
			ViewUtil.callToast(
					this,
					getResources().getString(
							R.string.no_internet_connectiion));
		}
	}

	/**
	 * Reuses ConfirmBoxActivity for the nickname, passing the current text under "groupName"; the
	 * NICK_NAME result reads the new name back from the same key.
	 */
	public void onEditNickName(View v) {
		Intent i = new Intent(this, ConfirmBoxActivity.class);
		i.putExtra("SUBJECT", "Change Nick Name");
		i.putExtra("groupName", set_profile_nickname.getText().toString());
		startActivityForResult(i, NICK_NAME);
		overridePendingTransition(R.anim.abc_slide_in_bottom,
				R.anim.abc_fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else, so a camera, gallery or crop result delivered after
		// recreation still finds the temporary file.
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		setContentView(R.layout.my_profile);
		set_profile_picture = (ImageView) findViewById(R.id.set_profile_picture);
		set_profile_nickname = (TextView) findViewById(R.id.set_profile_nickname);
		age_text = (TextView) findViewById(R.id.age_text);
		Gender_text = (TextView) findViewById(R.id.Gender_text);
		height_text = (TextView) findViewById(R.id.height_text);
		weight_text = (TextView) findViewById(R.id.weight_text);
		profileParent = (RelativeLayout) findViewById(R.id.profileParent);
		expandMe = (LinearLayout) findViewById(R.id.expandMe);
		expandedImageViewParent = (RelativeLayout) findViewById(R.id.expanded_image);
		groupinfo_parent = (RelativeLayout) findViewById(R.id.groupinfo_parent);
		expanded_image_progress = (ProgressBar) findViewById(R.id.expanded_image_progress);
		// The overlay's image view is the first child of the expanded_image layout, so that child
		// order must be kept.
		expandedImageView = (ImageView) expandedImageViewParent.getChildAt(0);
		MyProfileActionBar.addAction(this);
		// The back button lives in the custom action bar view added just above, so it can only be
		// looked up after MyProfileActionBar.addAction.
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackClick(v);
					}
				});
		// The picture is drawn only if the thumbnail file already exists; otherwise the view keeps
		// its layout image.
		File myPic = new File(PhotoUtils.getMyProfileThumbUriPath());
		if (myPic.exists()) {
			setImageRequiredBitmap(myPic, set_profile_picture);
		}
		// Every text comes from YayePrefrences, the same source the result handlers re-read after
		// an edit.
		set_profile_nickname.setText(YayePrefrences.getInstance(this)
				.getNickName());
		age_text.setText(YayePrefrences.getInstance(MyProfileActivity.this)
				.getAge());

		Gender_text.setText(YayePrefrences.getInstance(
				MyProfileActivity.this).getGender());

		height_text.setText(YayePrefrences.getInstance(
				MyProfileActivity.this).getTallShow());
		weight_text.setText(YayePrefrences.getInstance(
				MyProfileActivity.this).getWeightShow());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}

	public void onBackClick(View layout) {
		onBackPressed();
	}

	/**
	 * Tapping the picture zooms it when one exists, and otherwise goes straight to the camera.
	 */
	public void onImageClick(View v) {
		File myPic = new File(PhotoUtils.getMyProfileThumbUriPath());
		if (myPic.exists()) {
			zoomImageFromThumb(v, PhotoUtils.getMyProfileThumbUriPath());
		} else {
			onImageCameraClick(v);
		}
	}

	/**
	 * Enlarges the picture into the expandMe overlay, animating position and scale from
	 * startBounds to the full bounds of profileParent.
	 */
	public void zoomImageFromThumb(final View thumbView, String picPath) {
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		this.thumbView = thumbView;
		// Clearing first drops the old bitmap before the file at picPath is decoded again.
		expandedImageView.setImageBitmap(null);
		expandedImageView.setImageBitmap(BitmapFactory.decodeFile(picPath));
		startBounds = new Rect();

		finalBounds = new Rect();
		globalOffset = new Point();
		// Both rectangles are shifted by profileParent's global offset so they are in the
		// coordinates that the overlay's X and Y properties use.
		profileParent.getGlobalVisibleRect(finalBounds, globalOffset);

		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		float startScale;
		// Compares aspect ratios: if the final area is relatively wider, the scale follows height
		// and the start rectangle is widened evenly on both sides; otherwise it follows width and
		// the rectangle is made taller, so both rectangles share one aspect ratio and a single
		// scale fits.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
				.width() / startBounds.height()) {
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else {
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}
		// The thumbnail is hidden while the overlay is shown; onExpendedImageClick restores its
		// alpha.
		thumbView.setAlpha(0f);
		expandMe.setVisibility(View.VISIBLE);
		// Pivot at the top-left corner so scaling grows from the animated X and Y position instead
		// of from the centre.
		expandMe.setPivotX(0f);
		expandMe.setPivotY(0f);

		AnimatorSet set = new AnimatorSet();
		set.play(
				ObjectAnimator.ofFloat(expandMe, View.X, startBounds.left,
						finalBounds.left))
				.with(ObjectAnimator.ofFloat(expandMe, View.Y, startBounds.top,
						finalBounds.top))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_X,
						startScale, 1f))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_Y,
						startScale, 1f));
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		// Clearing the field on end or cancel tells the next zoom or close that no animation is
		// running.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		set.start();
		mCurrentAnimator = set;
		// Kept so onExpendedImageClick can scale back to the same start value.
		startScaleFinal = startScale;

	}

	/**
	 * The four change handlers below share one pattern: with a network they start their editor for
	 * a result, otherwise they show a no-connection toast.
	 */
	public void onAgeChange(View v) {
		if (Util.haveNetworkConnection(MyProfileActivity.this)) {
			Intent intent = new Intent(this, ChangeAge.class);
			startActivityForResult(intent, AGE_CHANGE);
		} else {
			ViewUtil.callToast(
					getApplicationContext(),
					getResources().getString(
							R.string.no_internet_connectiion));
		}
	}

	public void onGenderChange(View v) {
		if (Util.haveNetworkConnection(MyProfileActivity.this)) {
			Intent intent = new Intent(this, ChangeGenderActivity.class);
			startActivityForResult(intent, GENDER_CHANGE);
		} else {
			ViewUtil.callToast(
					getApplicationContext(),
					getResources().getString(
							R.string.no_internet_connectiion));
		}
	}

	public void onHeightChange(View v) {
		if (Util.haveNetworkConnection(MyProfileActivity.this)) {
			Intent intent = new Intent(this, ChangeHeight.class);
			startActivityForResult(intent, HEIGHT_CHANGE);
		} else {
			ViewUtil.callToast(
					getApplicationContext(),
					getResources().getString(
							R.string.no_internet_connectiion));
		}
	}

	public void onWeightChange(View v) {
		if (Util.haveNetworkConnection(MyProfileActivity.this)) {
			Intent intent = new Intent(this, ChangeWeightActivity.class);
			startActivityForResult(intent, WEIGHT_CHANGE);
		} else {
			ViewUtil.callToast(
					getApplicationContext(),
					getResources().getString(
							R.string.no_internet_connectiion));
		}
	}

	/**
	 * Dispatches on request code and result; every branch except the canceled-camera one requires
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {
			// The angle is read from a static field on ImageCleanupTask rather than from the
			// returned intent and passed to PhotoUtils.rotate before cropping; if rotate throws,
			// the crop never starts.
			int drigree_ = ImageCleanupTask.imageOrientation;
			String path = mUri.getPath();
			try {
				PhotoUtils.rotate(path, mUri, drigree_, this);
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {
			// The camera screen may hand over to the gallery instead of taking a picture
			boolean chooseFromGallery = false;
			// The camera screen marks the switch with a boolean "fromGallery" extra; a plain
			// cancel leaves the flag false and nothing happens.
			if (returnedIntent != null) {
				chooseFromGallery = returnedIntent.getBooleanExtra(
						"fromGallery", false);
			}
			if (chooseFromGallery) {
				// Same steps as onImageGalleryClick, so the gallery branch below finds mUri set.
				mUri = PhotoUtils.getMyProfileThumbUriTemp();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}

		} else if (requestCode == IMAGE_GALLERY
				&& resultCode == RESULT_OK) {
			InputStream inputStream;
			try {
				// The chosen content is copied into the temporary file at mUri so CropImage can
				// work on a file path; any failure is only printed and no crop starts.
				inputStream = getContentResolver().openInputStream(
						returnedIntent.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mUri.getPath());
				Util.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == AGE_CHANGE
				&& resultCode == RESULT_OK) {
			// No value is read from the returned intent: the call is made with page id 2 and the
			// key built from country code plus mobile number, then the shown age is re-read from
			// YayePrefrences.
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null,
					MyProfileActivity.this, 2, yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(),
					MyProfileActivity.this).execute();
			age_text.setText(YayePrefrences.getInstance(MyProfileActivity.this)
					.getAge());
		} else if (requestCode == GENDER_CHANGE
				&& resultCode == RESULT_OK) {
			// Gender, height and weight below repeat the age steps, each refreshing its own text
			// from YayePrefrences.
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null,
					MyProfileActivity.this, 2, yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(),
					MyProfileActivity.this).execute();
			Gender_text.setText(YayePrefrences.getInstance(
					MyProfileActivity.this).getGender());

		} else if (requestCode == HEIGHT_CHANGE
				&& resultCode == RESULT_OK) {
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null,
					MyProfileActivity.this, 2, yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(),
					MyProfileActivity.this).execute();
			height_text
					.setText(YayePrefrences.getInstance(MyProfileActivity.this)
							.getTallShow());
		} else if (requestCode == WEIGHT_CHANGE
				&& resultCode == RESULT_OK) {
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null,
					MyProfileActivity.this, 2, yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(),
					MyProfileActivity.this).execute();
			weight_text
					.setText(YayePrefrences.getInstance(MyProfileActivity.this)
							.getWeightShow());
		} else if (requestCode == ACTIVITY_CHANGE
				&& resultCode == RESULT_OK) {
			// Sends the profile only; no text on this screen is refreshed for this code.
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null,
					MyProfileActivity.this, 2, yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(),
					MyProfileActivity.this).execute();
		}

		else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {
			// Goes ahead only when CropImage returns an "image-path" extra; the cropped picture
			// itself is read from mUri's path, the same path passed in startCropImage.
			String path = returnedIntent.getStringExtra("image-path");
			if (path != null) {
				YayePrefrences yayePrefrences = YayePrefrences
						.getInstance(MyProfileActivity.this);
				InputStream inputStream;
				try {
					// Copies the crop over the profile thumbnail; a failed copy is only printed,
					// so the upload and redraw below still run with whatever thumbnail exists.
					inputStream = new FileInputStream(mUri.getPath());
					FileOutputStream fileOutputStream = new FileOutputStream(
							PhotoUtils.getMyProfileThumbUriPath());
					Util.copyStream(inputStream, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike the profile calls, this one gets no listener argument.
				new ChangeUserImagePutCall(Urls.FILE_UPLOAD, null,
						MyProfileActivity.this, 2, yayePrefrences
								.getCountryCode()
								+ yayePrefrences.getMobileNumber()).execute();
				File myPic = new File(PhotoUtils.getMyProfileThumbUriPath());
				if (myPic.exists()) {
					setImageRequiredBitmap(myPic, set_profile_picture);
				}
			}

		} else if (requestCode == NICK_NAME
				&& resultCode == RESULT_OK) {
			// The new nickname is shown and saved to YayePrefrences before the call with page id 7
			// starts, so the preference already holds the new value when it runs.
			String nickName = returnedIntent.getStringExtra("groupName");
			set_profile_nickname.setText(nickName);
			YayePrefrences yayePrefrences = YayePrefrences
					.getInstance(MyProfileActivity.this);
			yayePrefrences.setNickName(nickName);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null, this, 7,
					yayePrefrences.getCountryCode()
							+ yayePrefrences.getMobileNumber(), this).execute();

		}
	}

	/**
	 * A fresh temporary URI is stored in mUri and passed as EXTRA_OUTPUT, so the IMAGE_CAMERA
	 * branch reads the picture back from the same path.
	 */
	public void onImageCameraClick(View v) {
		Intent i = new Intent(this, YayeImageCamera.class);
		mUri = PhotoUtils.getMyProfileThumbUriTemp();
		i.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		i.putExtra("return-data", true);
		startActivityForResult(i, IMAGE_CAMERA);
	}

	/**
	 * Picks an image from any app that handles ACTION_GET_CONTENT; the IMAGE_GALLERY branch copies
	 * it into the temporary file at mUri.
	 */
	public void onImageGalleryClick(View v) {
		mUri = PhotoUtils.getMyProfileThumbUriTemp();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, IMAGE_GALLERY);
	}

	/**
	 * Sends the temporary file's path to CropImage with a 3 by 3 aspect, which is a square crop;
	 * the result returns under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Reverses the zoom, animating the overlay back to startBounds and startScaleFinal;
	 * startBounds is null until zoomImageFromThumb has run once.
	 */
	public void onExpendedImageClick(View v) {
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(expandMe, View.X, startBounds.left))
				.with(ObjectAnimator.ofFloat(expandMe, View.Y, startBounds.top))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_X,
						startScaleFinal))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_Y,
						startScaleFinal));
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		// End and cancel both restore the thumbnail and hide the overlay, so an interrupted close
		// still leaves the overlay hidden and the thumbnail visible.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				thumbView.setAlpha(1f);
				expandMe.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				thumbView.setAlpha(1f);
				expandMe.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}
		});
		set.start();
		mCurrentAnimator = set;

	}

	/**
	 * Successful responses are ignored; only errors reach the user.
	 */
	@Override
	public void onHttpResponse(String callResponce, int pageId) {

	}

	/**
	 * Every error, whatever its page id or text, shows the same time-out toast.
	 */
	@Override
	public void onError(String error, int pageId) {
		ViewUtil.callToast(getApplicationContext(), "Server time out");
	}

	/**
	 * Decodes the file at about the view's layout width and fits it into a square of that width.
	 * If the bitmap is no wider than the layout width, it is cropped to a centred square and
	 * stretched with FIT_XY; otherwise the view is squared and CENTER_CROP trims the bitmap.
	 */
	public int setImageRequiredBitmap(File file, ImageView imageView) {
		try {
			ViewGroup.LayoutParams lay = imageView.getLayoutParams();
			float finalWidth = lay.width;
			Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(
					file.getAbsolutePath(), Math.round(finalWidth),
					Math.round(finalWidth));
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float ratio = (float) width / finalWidth;
			if (ratio <= 1) {
				// Crop to a centered square
				if (height > width) {
					// For a 200 by 300 bitmap in a 250 wide view, the ratio is 0.8 and the offset
					// is (300 - 200) / 2 = 50. The 200 by 200 square taken from y = 50 is
					// stretched to 250 by 250.
					int offSet = (height - width) / 2;
					bitmap = Bitmap.createBitmap(bitmap, 0, offSet, width,
							width);
				} else {
					int offSet = (width - height) / 2;
					bitmap = Bitmap.createBitmap(bitmap, offSet, 0, height,
							height);
				}
				// Setting the layout height equal to the width makes the view square.
				lay.width = Math.round(finalWidth);
				lay.height = Math.round(finalWidth);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				float finalHeight = Math.round(finalWidth);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lay.width = Math.round(finalWidth);
				lay.height = Math.round(finalHeight);
			}
			imageView.setImageBitmap(bitmap);
			// The return value is 0 on every path; any exception is only printed, and the view
			// stays as it was when the failure happened.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
