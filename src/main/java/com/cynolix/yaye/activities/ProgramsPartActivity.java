/*
 * Shows one of three screens depending on the launching intent: a group's program list, one
 * program's steps, or a grid of the user's enrolled programs fetched from the server. For the
 * grid, getMyProgram posts the user's country code plus mobile number. onHttpResponse then either
 * fills the grid through the inner adapter or, for any result type other than "enrolled", hands
 * off to ProgramsActivity and finishes. The adapter reads the shared array field by position, and
 * while binding rows it saves active programs into preferences and sets haveProgram. Tapping a row
 * swaps ProgramStepsFragment into the container view.
 */
package com.cynolix.yaye.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProgramesActionBar;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.fragments.ProgramStepsFragment;
import com.cynolix.yaye.fragments.ProgramsListFragment;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramsPartActivity extends BaseActivity implements
        AsyncTaskListener {

    /**
     * Becomes true the first time the adapter binds a row whose is_active is non-zero.
     */
    private boolean haveProgram;
    /**
     * Holds the records from the last "enrolled" response. The adapter reads it at bind and click
     * time, so it must be assigned before an adapter is attached.
     */
    private JSONArray array;
    private GridView programGrid;
    /**
     * Request id handed to PostCall together with this activity as the listener.
     */
    private int GET_MY_PROGRAMS = 1;
    /**
     * Title view inside the action bar's custom view. onResume sets it to the programs label, and
     * an enrolled response replaces that with "Enrolled Programs".
     */
    public TextView programName;

    private YayePrefrences yayePrefrences;
    private ImageLoader imageLoader;

    /**
     * The progress dialog is closed first, so it also goes away when the JSON is malformed or
     * lacks result_type. Either failure is only logged, leaving the grid empty.
     */
    @Override
    public void onHttpResponse(String callResponse, int pageId) {
        try {
            ViewUtil.closeDialog();
            JSONObject jsonObject = new JSONObject(callResponse);
            if (jsonObject.getString("result_type").equals("enrolled")) {
                array = jsonObject.getJSONArray("result");
                // A new adapter is built on each response. The array is assigned just before,
                // because getCount reads it as soon as the grid queries the adapter.
                programGrid.setAdapter(new ProgramesAdapter());
                programName.setText("Enrolled Programs");
            } else {
                openProgrames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the dialog opened by getMyProgram and shows the error text as a toast. The grid is
     * left as it was.
     */
    @Override
    public void onError(String error, int pageId) {
        ViewUtil.closeDialog();
        ViewUtil.callToast(getApplicationContext(), error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs_part);
        setYayePrefrences(YayePrefrences.getInstance(this));
        ProgramesActionBar.addAction(this);
        // The back button and title are looked up in this custom view, so it has to be in place
        // once ProgramesActionBar.addAction has run.
        View customNav = getSupportActionBar().getCustomView();
        programGrid = (GridView) findViewById(R.id.programGrid);
        imageLoader = new ImageLoader(this, true);
        customNav.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgramsPartActivity.this.onBackPressed();
                    }
                });
        this.programName = (TextView) customNav
                .findViewById(R.id.programName);
        Intent intent = getIntent();
        // The group flag is checked before programId because both branches carry a programId
        // extra. For example, programId "7" with programName "Yoga" and no group flag hides the
        // grid and opens the steps for 7. With neither extra, the enrolled list is requested
        // instead.
        if (intent.hasExtra("openPgogamGroup")) {
            String programName = getIntent().getStringExtra("programName");
            String programId = getIntent().getStringExtra("programId");
            openProgramGroup(programId, programName);
        } else if (intent.hasExtra("programId")) {
            // Only the steps fragment is shown on this path. The group path leaves the grid
            // visible but with no adapter.
            programGrid.setVisibility(View.GONE);
            String programName = getIntent().getStringExtra("programName");
            String programId = getIntent().getStringExtra("programId");

            openProgrameStep(programId, programName);
        } else {
            getMyProgram();
            // The fragment container stays hidden until a row is tapped; openProgrameStep makes it
            // visible again.
            findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs after onCreate and on every return to the activity, so it overwrites any "Enrolled
        // Programs" title set earlier by a response.
        this.programName.setText(getString(R.string.programs_lable));
    }

    /**
     * finish removes this activity, so Back from ProgramsActivity does not come back here.
     */
    public void openProgrames() {
        Intent intent = new Intent(this, ProgramsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Arguments are attached after replace but before commit, which is still in time because the
     * transaction only runs on commit. The transaction is not added to the back stack, so Back
     * leaves the activity rather than returning to the grid. Replacing under the tag "steps" swaps
     * out any previous steps fragment instead of stacking them.
     */
    public void openProgrameStep(String progId, String name) {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("id", progId);
        bundle.putString("name", name);
        Fragment programsFragment = new ProgramStepsFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, programsFragment, "steps");
        programsFragment.setArguments(bundle);
        transaction.commit();
    }

    /**
     * The username is the country code and mobile number joined with no separator. If building the
     * JSON throws, no request is sent and no dialog is shown. Otherwise the dialog stays up until
     * onHttpResponse or onError closes it.
     */
    public void getMyProgram() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("username", getYayePrefrences().getCountryCode()
                    + getYayePrefrences().getMobileNumber());
            PostCall getProgram = new PostCall(Urls.USER_PROGRAM,
                    jsonData.toString(), null, this, GET_MY_PROGRAMS);
            getProgram.execute();
            ViewUtil.showDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public YayePrefrences getYayePrefrences() {
        return yayePrefrences;
    }

    public void setYayePrefrences(YayePrefrences yayePrefrences) {
        this.yayePrefrences = yayePrefrences;
    }

    /**
     * getItem and getItemId return fixed values, so rows and clicks work only through the position
     * index into array.
     */
    public class ProgramesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {

            return "";
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Child views are looked up once per inflated row and cached in its tag. Recycled rows
            // reuse them, so each bind has to reset what the previous row set.
            ViewHolder viewHolder;
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) ProgramsPartActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null root the attach flag has no effect, and the row is returned without
                // parent layout params.
                rowView = inflater.inflate(R.layout.view_program_list_item,
                        null, true);
                viewHolder = new ViewHolder();
                viewHolder.programItemImage = (ImageView) rowView
                        .findViewById(R.id.programItemImage);
                viewHolder.overlay = rowView.findViewById(R.id.overlay);
                viewHolder.programItemTittle = (TextView) rowView
                        .findViewById(R.id.programItemTittle);
                viewHolder.programItemStepsCount = (TextView) rowView
                        .findViewById(R.id.programItemStepsCount);
                viewHolder.active = (RelativeLayout) rowView
                        .findViewById(R.id.active);
                viewHolder.weeks = (TextView) rowView.findViewById(R.id.weeks);
                viewHolder.enrolledPerson = (LinearLayout) rowView
                        .findViewById(R.id.enrolledPerson);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // A missing key or a failed parse is logged and ends the bind early. The click
            // listener is still attached because it sits outside this try.
            try {
                JSONObject jSONObject = array.getJSONObject(position);
                String name = jSONObject.getString("name");
                String stepsCount = jSONObject.getString("total_steps");
                String weeks = jSONObject.getString("duration");
                // is_active arrives as a string; a non-numeric value throws and is caught below.
                int active = Integer.parseInt(jSONObject
                        .getString("is_active"));
                JSONArray enArray = jSONObject.getJSONArray("enrolled_by");
                JSONObject jsonObject = jSONObject.getJSONObject("image");
                String type = jSONObject.getString("type");
                String imageUrl;
                // pick the image size matching the screen density
                switch (getResources().getDisplayMetrics().densityDpi) {
                    // Low, medium and high density take "s", extra-high takes "m", and the two
                    // highest take "l".
                    case DisplayMetrics.DENSITY_LOW:
                        imageUrl = jsonObject.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        imageUrl = jsonObject.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        imageUrl = jsonObject.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        imageUrl = jsonObject.getString("m");
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        imageUrl = jsonObject.getString("l");
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        imageUrl = jsonObject.getString("l");
                        break;
                    // Any density not listed, such as 420 or 560 dpi, falls back to the large
                    // image.
                    default:
                        imageUrl = jsonObject.getString("l");
                        break;
                }
                // The image and overlay get a minimum height of a third of the screen height in
                // pixels, so they line up. For example, a 1920 px tall display gives 640 px.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                imageLoader.DisplayImage(imageUrl, viewHolder.programItemImage);
                viewHolder.programItemImage
                        .setMinimumHeight((int) (height / 3));
                viewHolder.overlay.setMinimumHeight((int) (height / 3));
                viewHolder.programItemTittle.setText(name);
                viewHolder.programItemStepsCount.setText(stepsCount
                        + " steps");
                if (!weeks.equals("")) {
                    viewHolder.weeks.setText(weeks);
                }
                // For an active row, the badge is shown and the whole program JSON is saved as the
                // exercise program when type is "exercise", otherwise as the food program. Saving
                // happens only when a row is bound. With several active programs of one type, the
                // last one bound is the one saved.
                if (active == 0) {
                    viewHolder.active.setVisibility(View.GONE);
                } else {
                    viewHolder.active.setVisibility(View.VISIBLE);
                    if (type.equals("exercise")) {
                        getYayePrefrences().setMyExerciseProgram(
                                jSONObject.toString());
                    } else {
                        getYayePrefrences().setMyFoodProgram(
                                jSONObject.toString());
                    }
                    haveProgram = true;
                }
                // Recycled rows keep their earlier avatars, so they are cleared before adding one
                // per entry in enrolled_by.
                viewHolder.enrolledPerson.removeAllViews();
                for (int i = 0; i < enArray.length(); i++) {
                    addEnrolledItem(enArray.getString(i),
                            viewHolder.enrolledPerson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener is set on each bind. It captures the final position and reads id and
            // name from array when the row is clicked.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jSONObject = array.getJSONObject(position);
                        String id = jSONObject.getString("id");
                        String name = jSONObject.getString("name");
                        openProgrameStep(id, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return rowView;
        }
    }

    /**
     * Opens ProgramsListFragment under the tag "programs", passing the group name and id under the
     * keys "name" and "grpupid". It does not touch the grid.
     */
    public void openProgramGroup(String groupId, String groupName) {
        findViewById(R.id.container).setVisibility(View.VISIBLE);

        Fragment fragment = new ProgramsListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "programs");

        Bundle bundle = new Bundle();
        bundle.putString("name", groupName);
        bundle.putString("grpupid", groupId);
        fragment.setArguments(bundle);
        fragmentTransaction.commit();

    }

    /**
     * Cached child views of one grid cell, stored in the row's tag.
     */
    private static class ViewHolder {
        public ImageView programItemImage;
        public View overlay;
        public TextView programItemTittle;
        public TextView programItemStepsCount;
        private RelativeLayout active;
        public TextView weeks;
        public LinearLayout enrolledPerson;
    }

    /**
     * Builds a 30 dp circular avatar for one enrolled number and appends it to parentLayout. A
     * number equal to the user's own country code plus mobile number uses the user's profile
     * thumbnail, or a bitmap drawn from their nickname. Any other number uses that user's
     * thumbnail file, or a bitmap drawn from the name stored in the local database.
     */
    public void addEnrolledItem(String number, LinearLayout parentLayout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CircleImageView enrolledImage = (CircleImageView) inflater.inflate(
                R.layout.view_enrolled_item, null, true);
        if (number.equals(getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber())) {
            String path = PhotoUtils.getMyProfileThumbUriPath();
            File file = new File(path);
            if (file.exists()) {
                // The thumbnail is decoded at a 40 dp target size and then shown in the 30 dp view
                // set below.
                Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(
                        file.getAbsolutePath(), ViewUtil.convertDpToPixel(40, this),
                        ViewUtil.convertDpToPixel(40, this));
                enrolledImage.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = ViewUtil.drawTextToBitmap(this,
                        Util.getRandomNumber(1000, 9999), getYayePrefrences().getNickName(), 15, R.drawable.elipse_rectangle_program);
                enrolledImage.setImageBitmap(bitmap);
            }
        } else {
            File file;
            file = new File(PhotoUtils.getUserThumbUriPath(number));
            if (file.exists()) {
                Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(
                        file.getAbsolutePath(), ViewUtil.convertDpToPixel(40, this),
                        ViewUtil.convertDpToPixel(40, this));
                enrolledImage.setImageBitmap(bitmap);
            } else {
                String userName;
                DataBase dataBase = new DataBase(this);
                // The database is queried with the number plus a fixed domain suffix, so names
                // must be stored under that full id to be found.
                userName = dataBase.getName(number + "@chat.example");
                Bitmap bitmap = ViewUtil.drawTextToBitmap(this,
                        Util.getRandomNumber(1000, 9999), userName, 15, R.drawable.elipse_rectangle_program);
                enrolledImage.setImageBitmap(bitmap);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtil.convertDpToPixel(30, this),
                ViewUtil.convertDpToPixel(30, this));
        enrolledImage.setLayoutParams(params);
        parentLayout.addView(enrolledImage);
        // addView already requests a layout pass; invalidate also asks for the parent to be
        // redrawn.
        parentLayout.invalidate();

    }
}
