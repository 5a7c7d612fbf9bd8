/*
 * Collects an exercise duration from a wheel and then runs a photo flow: the camera, with an
 * optional switch to the gallery or a skip, then a 3:4 crop, before AddCaption is launched with
 * the activity details and the duration (wheel position times five). mUri names the file that the
 * camera, the gallery copy and the crop share; it is set before each capture and saved in the
 * instance state, so a recreated activity can still find it. onActivityResult routes each
 * returning screen by request code and result code. The screen finishes when an ACTIVITY_ADDED
 * broadcast arrives.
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
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.setprofile.CommonViewAdapter;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import fensalix.CropImage;

public class SetDuration extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * returning screens apart.
     */
    private static final int IMAGE_CAMERA = 101;
    private static final int IMAGE_GALLERY = 100;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CODE_PREVIEW = 103;
    public static final String Tag = SetDuration.class.getSimpleName();
    private AbstractWheel weekName;
    /**
     * Starts as N/A and is set to Camera or Gallery as the photo source is chosen.
     */
    private String photoType = "N/A";
    private String activityId;
    private String activityType;
    private String activitySubject;
    private String activityName;
    private String programId;
    private String met;
    /**
     * Target file for the current photo, derived from activityId: the camera writes to it, a
     * gallery pick is copied into it, and its path is handed to the crop screen.
     */
    private Uri mUri;

    /**
     * Finishes this screen on an ACTIVITY_ADDED broadcast; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver actionDel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Keeps mUri across recreation, because Android may destroy this activity while the camera or
     * crop screen is in front; onCreate restores the value before any result is handled.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mUri", mUri);
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionDel);

    }

    private void registerReceivers() {
        IntentFilter intentFilter_actionMessage = new IntentFilter("ACTIVITY_ADDED");
        registerReceiver(actionDel, intentFilter_actionMessage);
    }

    /**
     * The wheel position times five is the duration: position 0 gives 0 and only shows a toast,
     * while the starting position 9 gives 45. A positive duration opens the camera and logs the
     * duration event to Localytics.
     */
    public void onNextClick(View view) {
        int time = weekName.getCurrentItem() * 5;
        if (time > 0) {
            onImageCameraClick(view);
            Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_DURATION);
        } else {
            ViewUtil.callToast(getApplicationContext(), "Add time");
        }
    }

    /**
     * A fresh mUri is computed for every capture and passed as EXTRA_OUTPUT so the camera screen
     * writes the image to that file; the other two extras are passed to YayeImageCamera unchanged.
     */
    public void onImageCameraClick(View view) {
        Intent intent = new Intent(this, YayeImageCamera.class);
        mUri = PhotoUtils.getActivityImageUri(activityId);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra("return-data", true);
        intent.putExtra("request_skip", 1);
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful capture is rotated by the orientation held in the static
        // ImageCleanupTask.imageOrientation and then cropped; a failed rotation is only logged,
        // and cropping still starts.
        if ((requestCode == IMAGE_CAMERA) && (resultCode == RESULT_OK) && (mUri != null)) {
            // rotate the image, then crop it
            int orientation = ImageCleanupTask.imageOrientation;
            String path = mUri.getPath();
            try {
                PhotoUtils.rotate(path, mUri, orientation, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startCropImage();
            photoType = "Camera";
        } else if ((requestCode == IMAGE_CAMERA) && (resultCode == RESULT_CANCELED)) {
            //Photo Activity removed from foreground for gallery or skip
            boolean gallery = false;
            boolean skip_pressed = false;
            // A cancelled camera result may carry fromGallery or skip_pressed in its extras; a
            // null intent leaves both false, so nothing happens.
            if (intent != null) {
                gallery = intent.getBooleanExtra("fromGallery", false);
                skip_pressed = intent.getBooleanExtra("skip_pressed", false);
            }
            // A skip deletes any file already at this activity's image path, so no image is left
            // there, and goes straight to AddCaption with an empty FOOD_ID and the wheel duration.
            if (skip_pressed) {
                try {
                    File file = new File(PhotoUtils.getActivityImagePath(activityId));
                    if (file.exists()) {
                        file.delete();
                    }

                    Intent intent1 = new Intent(this, AddCaption.class);
                    intent1.putExtra("activityId", activityId);
                    intent1.putExtra("activity_subject", activitySubject);
                    intent1.putExtra("FOOD_ID", "");
                    intent1.putExtra("activity_name", activityName);
                    if (programId != null) {
                        intent1.putExtra("programId", programId);
                    }
                    if (met != null) {
                        intent1.putExtra("met", met);
                    }
                    int time = weekName.getCurrentItem() * 5;
                    intent1.putExtra("activity_time", time);
                    localaticsExercisePhotoEntered();
                    intent1.putExtra("activityType", "exercise");
                    startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (gallery) {
                // The gallery copy needs a target file, so mUri is recomputed before the picker
                // opens; the pick returns under IMAGE_GALLERY.
                mUri = PhotoUtils.getActivityImageUri(activityId);
                Intent getPhotoIntent = new Intent();
                getPhotoIntent.setType("image/*");
                getPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(getPhotoIntent, IMAGE_GALLERY);
                photoType = "Gallery";
            }
        } else if ((requestCode == IMAGE_GALLERY) && (resultCode == RESULT_OK)) {
            // get the image from the Gallery
            try {
                // Copies the picked content into mUri's file so the crop screen, which takes a
                // file path, can read it. Any failure, including a null result intent, is logged
                // and no crop starts.
                InputStream inputStraem = this.getContentResolver().openInputStream(intent.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mUri.getPath());
                Util.copyStream(inputStraem, fileOutputStream);
                fileOutputStream.close();
                inputStraem.close();
                startCropImage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((requestCode == REQUEST_CODE_CROP_IMAGE) && (resultCode == RESULT_CANCELED)) {
            //Cropping cancelled, reopen the Camera Screen
            onImageCameraClick(new View(this));
        } else if ((requestCode == REQUEST_CODE_CROP_IMAGE) && (resultCode == RESULT_OK)) {
            // get the returned data
            String filePath = intent.getStringExtra("image-path");
            // The crop screen returns image-path, and the flow moves on only when it is present.
            // The AddCaption extras match the skip path above, so both routes carry the same
            // activity details and duration.
            if (filePath != null) {
                Intent intent1 = new Intent(this, AddCaption.class);
                intent1.putExtra("activityId", activityId);
                intent1.putExtra("activity_subject", activitySubject);
                intent1.putExtra("FOOD_ID", "");
                intent1.putExtra("activity_name", activityName);
                if (programId != null) {
                    intent1.putExtra("programId", programId);
                }
                if (met != null) {
                    intent1.putExtra("met", met);
                }
                int time = weekName.getCurrentItem() * 5;
                intent1.putExtra("activity_time", time);
                localaticsExercisePhotoEntered();
                intent1.putExtra("activityType", "exercise");
                startActivity(intent1);
            }
        } else if ((requestCode == REQUEST_CODE_CROP_IMAGE) && (resultCode == RESULT_CANCELED)) {
        onImageCameraClick(new View(this));
    } else if ((requestCode == REQUEST_CODE_PREVIEW) && (resultCode == RESULT_OK)) {
            // A returning preview either asks for another crop through CHECK_FOR_CROP or goes to
            // AddCaption with only the activity id and type.
            boolean crop = intent.getBooleanExtra("CHECK_FOR_CROP", false);
            if (crop) {
                startCropImage();
            } else {
                Intent intent1 = new Intent(this, AddCaption.class);
                intent1.putExtra("activityId", activityId);
                intent1.putExtra("activityId", activityId);
                intent1.putExtra("activityId", activityId);
                intent1.putExtra("activityType", "exercise");
                startActivity(intent1);
            }
        }
    }

    /**
     * Opens the crop screen on mUri's file with scaling on and a 3:4 width-to-height ratio; its
     * result returns as REQUEST_CODE_CROP_IMAGE, and mUri must be set before this is called.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mUri.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUri is restored before anything else so that a result delivered after recreation finds
        // its file.
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("mUri");
        }
        setContentView(R.layout.set_duration);
        getSupportActionBar().hide();
        registerReceivers();
        activityType = getIntent().getStringExtra("activityType");
        activityId = getIntent().getStringExtra("activityId");
        activitySubject = getIntent().getStringExtra("activity_subject");
        activityName = getIntent().getStringExtra("activity_name");
        // programId and met are optional and stay null when absent; the AddCaption intents add
        // them only when they are set.
        if (getIntent().hasExtra("programId")) {
            programId = getIntent().getStringExtra("programId");
        }
        if (getIntent().hasExtra("met")) {
            met = getIntent().getStringExtra("met");
        }
        weekName = (AbstractWheel) findViewById(R.id.duration);
        // The wheel starts at position 9, and the same index is passed to CommonViewAdapter as its
        // third argument.
        CommonViewAdapter adapter = new CommonViewAdapter(this, Util.getDurationArray(), 9);
        adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
        weekName.setViewAdapter(adapter);
        weekName.setCurrentItem(9);
        weekName.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateSelectedValues(wheel, oldValue, newValue);
            }
        });
    }

    /**
     * Rebuilds the adapter on every wheel change, passing the wheel's current position where
     * onCreate passed 9, so the adapter always receives the live position.
     */
    protected void updateSelectedValues(AbstractWheel wheel, int oldValue,
                                        int newValue) {
        CommonViewAdapter adapter = new CommonViewAdapter(this, Util.getDurationArray(), weekName.getCurrentItem());
        adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
        weekName.setViewAdapter(adapter);
    }

    /**
     * Logs the photo event to Localytics; it is called on the skip route and the crop route into
     * AddCaption.
     */
    private void localaticsExercisePhotoEntered() {
        Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_PHOTO);
    }


}
