/*
 * Fragment that drives adding an exercise or food entry with a photo. An exercise tap opens
 * SelectExerciseActivity; a food tap opens the in-app camera. onActivityResult then chains camera
 * or gallery, then CropImage, then AddCaption. The fields activityId, isExercise, mUri and
 * startTime are shared across these steps, so each step relies on an earlier one having set them.
 * Two receivers registered in onCreateView and removed in onDestroyView let broadcasts start
 * either flow.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.FileOutputStream;
import java.io.InputStream;

import fensalix.CropImage;

public class ActivityType extends Fragment  {

    private long startTime, endTime;
    /**
     * Per-tap millisecond timestamp string; it names the photo file through
     * PhotoUtils.getActivityImageUri and is passed to SelectExerciseActivity and AddCaption, so
     * every step of one entry shares it.
     */
    private String activityId;
    private static final int IMAGE_CAMERA = 101;
    private static final int IMAGE_GALLERY = 100;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CODE_PREVIEW = 103;
    /**
     * File URI for the current photo, set before the camera or gallery opens; startCropImage
     * dereferences it, so it must be set before any crop starts.
     */
    private Uri mUri;
    private boolean isExercise;
    private String photoType = "N/A";
    /**
     * Static so code outside this fragment can set it before the exercise broadcast; the receiver
     * acts only while it is true and then clears it, so each set triggers at most one flow.
     */
    public static boolean fromActivity = false;

    private void registerReceivers() {
        IntentFilter activityFilter = new IntentFilter("ACTIVITY_ADDED");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_type, container, false);
        IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY_EXERCISE");
        // Registration here and unregistration in onDestroyView must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(activityReceiverExercise, intentFilter);
        IntentFilter intentFilterfood = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY_FOOD");
        getActivity().registerReceiver(activityReceiverFood, intentFilterfood);
        return rootView;
    }

    private BroadcastReceiver activityReceiverExercise = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(fromActivity){
                onExerciseClick(new View(getActivity()));
                fromActivity = false;
            }
        }
    };

    private BroadcastReceiver activityReceiverFood = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Food broadcasts start the food flow every time, with no flag gate; a throwaway View
            // is passed only because the click handler takes one.
            onFoodClick(new View(getActivity()));
        }
    };


    /**
     * With a network connection, this creates a new activityId, marks the flow as exercise, opens
     * the picker with an empty subject and starts the timer read when the crop finishes. Without
     * one, it only shows a toast and leaves every field unchanged.
     */
    public void onExerciseClick(View view){
        if (Util.haveNetworkConnection(getActivity())) {
            activityId = ""+System.currentTimeMillis();
            isExercise = true;
            Intent intent = new Intent(getActivity(),SelectExerciseActivity.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("activityType", "exercise");
            intent.putExtra("activity_subject", "");
            startActivity(intent);
            Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_TAPPED);
            startTime = System.currentTimeMillis();
        }else {
            ViewUtil.callToast(getActivity().getApplicationContext(), "No internet connection");
        }
    }

    private BroadcastReceiver actionDel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(activityReceiverExercise);
        getActivity().unregisterReceiver(activityReceiverFood);
    }

    /**
     * Same network check, but isExercise is false and the flow goes straight to the camera instead
     * of a picker.
     */
    public void onFoodClick(View view){
        if (Util.haveNetworkConnection(getActivity())) {
            activityId = ""+System.currentTimeMillis();
            isExercise = false;
            onImageCameraClick(view);
            Localytics.tagEvent(Constants.LocalaticsEvents.FOOD_TAPPED);
        }else {
            ViewUtil.callToast(getActivity().getApplicationContext(), "No internet connection");
        }
    }

    //yayephoto picture capture code

    //camera
    public void onImageCameraClick(View v) {
        // mUri keeps the output file so the result handler can rotate and crop that same file. The
        // camera may instead return RESULT_CANCELED with fromGallery set.
        Intent intent = new Intent(getActivity(), YayeImageCamera.class);
        mUri = PhotoUtils.getActivityImageUri(activityId);
        intent.putExtra("output", mUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    //gallery
    public void onImageGalleryClick(View v) {
        mUri = PhotoUtils.getActivityImageUri(activityId);
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, IMAGE_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rotation uses the static ImageCleanupTask.imageOrientation; a rotation failure is only
        // logged, and cropping still runs on the file as it is.
        if (requestCode == IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (mUri != null) {
                int rotation = ImageCleanupTask.imageOrientation;
                String path = mUri.getPath();
                try {
                    PhotoUtils.rotate(path, mUri, rotation, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startCropImage();

                if (isExercise) {
                    photoType = "Camera";
                } else {
                    photoType = "Camera";
                }
            }
        } else if (requestCode == IMAGE_CAMERA && resultCode == Activity.RESULT_CANCELED) {
            // fromGallery true opens the gallery picker for the same activityId. Otherwise,
            // including when data is null, tab 2 is selected after 300 ms, which requires the host
            // to be a GroupChatScreenActivity.
            boolean fromGallery = false;
            if (data != null) {
                fromGallery = data.getBooleanExtra("fromGallery", false);
            }

            if (fromGallery) {
                mUri = PhotoUtils.getActivityImageUri(activityId);
                Intent intent = new Intent();
                // Show only images, no videos or anything else
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, IMAGE_GALLERY);

                if (isExercise) {
                    photoType = "Gallery";
                } else {
                    photoType = "Gallery";
                }

            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((GroupChatScreenActivity) getActivity()).changeTab(2);
                    }
                }, 300);
            }
        } else if (requestCode == IMAGE_GALLERY
                && resultCode == Activity.RESULT_OK) {
            // The picked image is copied into mUri's file so cropping works on a local path. Any
            // failure, including a null data intent, is logged and stops the flow before cropping.
            InputStream inputStream = null;
            try {
                inputStream = getActivity().getContentResolver()
                        .openInputStream(data.getData());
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
                && resultCode == Activity.RESULT_OK) {

            // AddCaption starts with the activityId and "exercise" or "food", and the time elapsed
            // since startTime goes to the matching analytics helper. Nothing happens if image-path
            // is missing.
            final String path = data.getStringExtra("image-path");
            if (path != null) {
                Intent intent = new Intent(getActivity(), AddCaption.class);
                intent.putExtra("activityId", activityId);
                if (isExercise) {
                    endTime = System.currentTimeMillis();
                    localaticsExercisePhotoEntered(endTime - startTime);
                    intent.putExtra("activityType", "exercise");
                } else {
                    endTime = System.currentTimeMillis();
                    localaticsFoodPhotoEntered(endTime - startTime);
                    intent.putExtra("activityType", "food");
                }
                startActivity(intent);
            }


        } else if (requestCode == REQUEST_CODE_CROP_IMAGE
                && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled crop restarts the whole flow, which creates a new activityId; for food,
            // the camera reopens.
            if (isExercise) {
                onExerciseClick(new View(getActivity()));
            } else {
                onFoodClick(new View(getActivity()));
            }

        } else if (requestCode == REQUEST_CODE_PREVIEW
                && resultCode == Activity.RESULT_OK) {
            // CHECK_FOR_CROP true sends the photo back through cropping; otherwise it goes
            // straight to AddCaption, with no timing event.
            boolean isCrop = data.getBooleanExtra("CHECK_FOR_CROP", false);
            if (isCrop) {
                startCropImage();
            } else {
                Intent intent = new Intent(getActivity(), AddCaption.class);
                intent.putExtra("activityId", activityId);
                if (isExercise) {
                    intent.putExtra("activityType", "exercise");
                } else {
                    intent.putExtra("activityType", "food");
                }
                startActivity(intent);
            }
        }
    }
    /**
     * Crops mUri's file with scaling at a 3:4 aspect ratio; a RESULT_OK from it must carry
     * image-path for the caption step to start.
     */
    private void startCropImage() {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", mUri.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void localaticsExercisePhotoEntered(long time) {
        Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_PHOTO);
    }

    private void localaticsFoodPhotoEntered(long time) {
        Localytics.tagEvent(Constants.LocalaticsEvents.FOOD_PHOTO);
    }
}
