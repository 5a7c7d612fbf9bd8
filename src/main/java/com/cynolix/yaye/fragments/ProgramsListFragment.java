/*
 * Shows the programs of one group in a grid and opens a program's steps when its cell is tapped.
 * It reads the "name" and "grpupid" arguments set by ProgramsGroupsFragment, shows the name as the
 * host activity's title, and, when online, posts the username and group id. The reply's
 * "result.programs" array is kept in array, which the adapter reads for every cell. Binding a cell
 * shows its image, step count, duration, active badge and enrolled-user avatars built by
 * addEnrolledItem. For an active program, binding also stores that program in preferences. A tap
 * passes the program's id and name to ProgramStepsFragment.
 */
package com.cynolix.yaye.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.cynolix.yaye.activities.ProgramsActivity;
import com.cynolix.yaye.activities.ProgramsPartActivity;
import com.cynolix.yaye.database.DataBase;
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

public class ProgramsListFragment extends Fragment implements AsyncTaskListener {

    private GridView programGrid;

    /**
     * Request code passed to PostCall; the callbacks ignore the echoed pageId.
     */
    private int GET_PROGRAMS = 1;

    /**
     * Null until a response is parsed; the adapter is only created after it is set.
     */
    private JSONArray array;
    private ImageLoader imageLoader;

    private YayePrefrences yayePrefrences;
    private Activity programsActivity;

    /**
     * False while a fetch is pending, true when offline, and set true whenever an active program's
     * cell is bound; the shown code never reads it.
     */
    private boolean haveProgram = false;

    public YayePrefrences getYayePrefrences() {
        return yayePrefrences;
    }

    public void setYayePrefrences(YayePrefrences yayePrefrences) {
        this.yayePrefrences = yayePrefrences;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setYayePrefrences(YayePrefrences.getInstance(getActivity()));

        programsActivity = getActivity();

        // The host must be either ProgramsActivity or ProgramsPartActivity, since any other
        // activity fails the cast in the else branch. The arguments bundle must also be present.
        if(programsActivity instanceof ProgramsActivity) {
            ((ProgramsActivity) programsActivity).programName.setText(getArguments().getString("name"));
        }else{
            ((ProgramsPartActivity) programsActivity).programName.setText(getArguments().getString("name"));
        }
        programGrid = (GridView) view.findViewById(R.id.programGrid);

        imageLoader = new ImageLoader(getActivity(), true);

        // Offline, no request is sent and no message shown, so the grid stays empty.
        if (Util.haveNetworkConnection(getActivity())) {
            haveProgram = false;
            getProgrames();
        }else{
            haveProgram = true;
        }

    }

    public void getProgrames() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber());
            jsonObject.put("group_id", getArguments().getString("grpupid"));
            PostCall postCall = new PostCall(Urls.GROUP_PROGRAMS, jsonObject.toString(), null, ProgramsListFragment.this, GET_PROGRAMS);
            postCall.execute();

            // The dialog opens after execute is called; onHttpResponse and onError both close it.
            ViewUtil.showDialog(getActivity());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onHttpResponse(String callResponse, int pageId) {

        // Closed outside the try so a parse failure cannot leave the dialog showing.
        ViewUtil.closeDialog();
        try {

            Log.v("callResponse", callResponse);

            JSONObject jsonObject = new JSONObject(callResponse);
            // The programs array sits inside the nested "result" object, so the variable is
            // rebound to that object first.
            jsonObject = jsonObject.getJSONObject("result");

            array = jsonObject.getJSONArray("programs");

            ProgramesAdapter programesAdapter = new ProgramesAdapter();
            programGrid.setAdapter(programesAdapter);


        } catch (Exception e) {

            e.printStackTrace();
        }
        
    }

    @Override
    public void onError(String error, int pageId) {
        // Errors only close the dialog; unlike the groups screen, no message is shown.
        ViewUtil.closeDialog();


    }

    /**
     * Returns its input unchanged; it is applied to the own-avatar bitmaps and the text fallbacks,
     * but not to another user's decoded photo.
     */
    public Bitmap updateBitMap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Builds one circular avatar for an enrolled username and appends it to the given row. The
     * user's own number uses the local profile thumbnail, or else a text bitmap of the nickname.
     * Other users use their thumbnail file, or else a text bitmap of the name stored in DataBase.
     * Bitmaps are decoded at 40 dp but laid out at 30 dp.
     */
    public void addEnrolledItem(String string, LinearLayout linearLayout) {


        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CircleImageView rowView = (CircleImageView) inflater.inflate(R.layout.view_enrolled_item, null, true);

        // Matches the same country code + mobile number string that is sent as the username in
        // requests.
        if (string.equals(getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber())) {

            String myPhotoPath = PhotoUtils.getMyProfileThumbUriPath();

            File file = new File(myPhotoPath);

            if (file.exists()) {

                Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(),
                        ViewUtil.convertDpToPixel(40, programsActivity), ViewUtil.convertDpToPixel(40, programsActivity));

                bitmap = updateBitMap(bitmap);

                rowView.setImageBitmap(bitmap);
            } else {
                // Util.getRandomNumber(1000, 9999) is called again on every bind and its result
                // passed to drawTextToBitmap along with the text and the drawable.
                Bitmap bitmap = ViewUtil.drawTextToBitmap(getActivity(), Util.getRandomNumber(1000, 9999), getYayePrefrences().getNickName(), 15, R.drawable.elipse_rectangle_program);
                bitmap = updateBitMap(bitmap);
                rowView.setImageBitmap(bitmap);
            }


        } else {

            String myPhotoPath = PhotoUtils.getUserThumbUriPath(string);

            File file = new File(myPhotoPath);

            if (file.exists()) {

                Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(),
                        ViewUtil.convertDpToPixel(40, programsActivity), ViewUtil.convertDpToPixel(40, programsActivity));
                rowView.setImageBitmap(bitmap);
            } else {
                DataBase dataBase = new DataBase(programsActivity);
                // The username is replaced by the name looked up for username + "@chat.example",
                // and that name becomes the avatar text.
                string = dataBase.getName(string + "@chat.example");

                Bitmap bitmap = ViewUtil.drawTextToBitmap(getActivity(), Util.getRandomNumber(1000, 9999), string, 15, R.drawable.elipse_rectangle_program);
                bitmap = updateBitMap(bitmap);
                rowView.setImageBitmap(bitmap);
            }
        }
        rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.convertDpToPixel(30, programsActivity),
                ViewUtil.convertDpToPixel(30, programsActivity)));

        // Each call adds one child, so the caller must clear the row before rebinding.
        linearLayout.addView(rowView);
        linearLayout.invalidate();
    }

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
        public View getView(final int position, View rowView, ViewGroup parent) {

            final ViewHolder viewHolder;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.view_program_list_item, null, true);

                viewHolder = new ViewHolder();
                viewHolder.programItemImage = (ImageView) rowView.findViewById(R.id.programItemImage);
                viewHolder.overlay = rowView.findViewById(R.id.overlay);
                viewHolder.programItemTittle = (TextView) rowView.findViewById(R.id.programItemTittle);
                viewHolder.programItemStepsCount = (TextView) rowView.findViewById(R.id.programItemStepsCount);

                viewHolder.active = (RelativeLayout) rowView.findViewById(R.id.active);
                viewHolder.weeks = (TextView) rowView.findViewById(R.id.weeks);
                viewHolder.enrolledPerson = (LinearLayout) rowView.findViewById(R.id.enrolledPerson);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            try {

                JSONObject jsonObject = array.getJSONObject(position);
                String name = jsonObject.getString("name");
                String steps = jsonObject.getString("total_steps");
                String duration = jsonObject.getString("duration");

                // is_active arrives as a string; a non-numeric value throws, and the catch below
                // leaves the rest of the cell unbound.
                int isActive = Integer.parseInt(jsonObject.getString("is_active"));

                JSONArray enrolled_by = jsonObject.getJSONArray("enrolled_by");
                JSONObject jsonImage = jsonObject.getJSONObject("image");
                String programType = jsonObject.getString("type");
                String url = "";

                // Same density choice as the groups list: low to high use "s", xhigh uses "m", and
                // everything else uses "l".
                switch (getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        url = jsonImage.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        url = jsonImage.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        url = jsonImage.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        url = jsonImage.getString("m");
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        url = jsonImage.getString("l");
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        url = jsonImage.getString("l");
                        break;
                    default:
                        url = jsonImage.getString("l");
                }

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int screenHeight = size.y;
                imageLoader.DisplayImage(url, viewHolder.programItemImage);
                // Cells are at least a third of the screen tall, e.g. 640 px on a 1920 px screen.
                viewHolder.programItemImage.setMinimumHeight(screenHeight / 3);
                viewHolder.overlay.setMinimumHeight(screenHeight / 3);
                viewHolder.programItemTittle.setText(name);
                viewHolder.programItemStepsCount.setText(steps + " steps");

                // An empty duration leaves the weeks text as it was, which is the layout default
                // or the text from a recycled cell.
                if(!duration.equals("")){
                    viewHolder.weeks.setText(duration);
                }

                // An active cell overwrites the saved exercise or food program each time it is
                // bound. Types other than "exercise" count as food, so the last active cell drawn
                // of each kind wins.
                if(isActive == 0){
                    viewHolder.active.setVisibility(View.GONE);
                }else{
                    viewHolder.active.setVisibility(View.VISIBLE);

                    if(programType.equals("exercise")){
                        getYayePrefrences().setMyExerciseProgram(jsonObject.toString());
                    }else{
                        getYayePrefrences().setMyFoodProgram(jsonObject.toString());
                    }
                    haveProgram=true;
                }

                // Recycled cells still hold the previous avatars, so they are removed before the
                // enrolled list is added again.
                viewHolder.enrolledPerson.removeAllViews();
                for (int i = 0; i < enrolled_by.length(); i++) {

                 addEnrolledItem(enrolled_by.getString(i), viewHolder.enrolledPerson);

                }



            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener replaces the old one on every bind, capturing this call's final
            // position.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Reads array at click time, so it reflects the latest response.
                        JSONObject jsonObject = array.getJSONObject(position);

                        String progId = jsonObject.getString("id");
                        String name = jsonObject.getString("name");

                        Bundle bundle = new Bundle();
                        bundle.putString("id", progId);
                        bundle.putString("name", name);

                        Fragment programStepsFragment = new ProgramStepsFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.container, programStepsFragment, "steps").addToBackStack("steps");

                        // Arguments are set before commit so ProgramStepsFragment has them when
                        // its view is created.
                        programStepsFragment.setArguments(bundle);

                        ft.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            return rowView;
        }

    }

    /**
     * Caches one cell's views; the private active field is still reachable from the enclosing
     * class and the adapter.
     */
    private static class ViewHolder {
        public ImageView programItemImage;
        public View overlay;
        public TextView programItemTittle, programItemStepsCount, weeks;
        public LinearLayout enrolledPerson;
        private RelativeLayout active;

    }

}
