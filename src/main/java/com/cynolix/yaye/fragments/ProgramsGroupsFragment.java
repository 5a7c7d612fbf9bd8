/*
 * Fetches the program groups for the signed-in user and lists them. Tapping a group opens
 * ProgramsListFragment for that group. onViewCreated wires up the host activity, preferences, list
 * and image loader, then sends the request. The reply reaches onHttpResponse, which stores the
 * "result" array in steps, rewrites the saved exercise and food program preferences from
 * "user_programs", and only then attaches the adapter. The adapter and the click listener both
 * read the shared steps array by row position.
 */
package com.cynolix.yaye.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.ProgramsActivity;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramsGroupsFragment extends Fragment implements AsyncTaskListener {

    private ProgramsActivity programsActivity;

    private ListView stepsList;
    /**
     * Holds the groups array from the latest successful response and stays null until then; rows
     * and clicks exist only after it is assigned, because the adapter is set after it.
     */
    private JSONArray steps;
    /**
     * Request code handed to PostCall and echoed back as pageId; neither callback here branches on
     * it.
     */
    private static int PROGRAM_GROUPS = 1;
    private ImageLoader imageLoader;

    private YayePrefrences prefrences;

    public YayePrefrences getPrefrences() {
        return prefrences;
    }

    public void setPrefrences(YayePrefrences prefrences) {
        this.prefrences = prefrences;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program_groups, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a ProgramsActivity, otherwise a ClassCastException is
        // thrown.
        programsActivity = (ProgramsActivity) getActivity();
        setPrefrences(YayePrefrences.getInstance(programsActivity));
        programsActivity.programName.setText("Programs");
        stepsList = (ListView) view.findViewById(R.id.stepsList);
        imageLoader = new ImageLoader(programsActivity, true);
        getProgramGroups();

        onGroupClick();
    }

    public void onGroupClick() {

        stepsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Row position indexes steps directly, because the adapter draws rows in steps
                    // order.
                    JSONObject jsonObject = steps.getJSONObject(position);
                    Fragment programList = new ProgramsListFragment();
                    FragmentTransaction ft = programsActivity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, programList, "programs").addToBackStack("programs");

                    String programId = jsonObject.getString("id");
                    String name = jsonObject.getString("name");


                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    // The key "grpupid" is the one ProgramsListFragment reads to build its
                    // request, so both spellings must stay identical.
                    bundle.putString("grpupid", programId);

                    // Arguments are attached before commit so the new fragment can read them in
                    // onViewCreated.
                    programList.setArguments(bundle);
                    ft.commit();

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }

    public void getProgramGroups() {

        // Without a connection only a toast is shown; no dialog opens and the list stays empty.
        if (Util.haveNetworkConnection(programsActivity)) {

            try {

                ViewUtil.showDialog(programsActivity);
                JSONObject jsonObject = new JSONObject();
                // The username is the country code followed by the mobile number, e.g. "91" +
                // "5550100" gives "915550100".
                jsonObject.put("username", getPrefrences().getCountryCode() + getPrefrences().getMobileNumber());

                // The reply comes back through onHttpResponse or onError on this fragment.
                PostCall getCall = new PostCall(Urls.PROGRAM_GROUPS, jsonObject.toString(), null, ProgramsGroupsFragment.this, PROGRAM_GROUPS);
                getCall.execute();
            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            ViewUtil.callToast(programsActivity, getString(R.string.no_internet_connectiion));

        }

    }

    @Override
    public void onHttpResponse(String callResponse, int pageId) {
        try {
            // The dialog is closed before parsing, so a malformed reply still dismisses it.
            ViewUtil.closeDialog();
            JSONObject jsonObject = new JSONObject(callResponse);

            steps = jsonObject.getJSONArray("result");

            JSONObject userPrograms = jsonObject.getJSONObject("user_programs");


            if (userPrograms.getString("result_type").equals("enrolled")) {

                // Both saved programs are cleared first, so a type missing from the enrolled list
                // ends empty. Any type other than "exercise" is stored as the food program, and if
                // two entries share a type the later one wins.
                getPrefrences().setMyExerciseProgram("");
                getPrefrences().setMyFoodProgram("");
                JSONArray enrolled = userPrograms.getJSONArray("result");

                for (int i = 0; i < enrolled.length(); i++) {

                    JSONObject jsonObject1 = enrolled.getJSONObject(i);

                    if (jsonObject1.getString("type").equals("exercise")) {

                        getPrefrences().setMyExerciseProgram(jsonObject1.toString());
                    } else {
                        getPrefrences().setMyFoodProgram(jsonObject1.toString());

                    }

                }

            } else {
                // Any result_type other than "enrolled" clears both saved programs.
                getPrefrences().setMyExerciseProgram("");
                getPrefrences().setMyFoodProgram("");
            }


            // A fresh adapter is built per response; it must come after steps is assigned because
            // getCount reads it.
            ProgramsGroups programsGroups = new ProgramsGroups();
            stepsList.setAdapter(programsGroups);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int pageId) {
        ViewUtil.closeDialog();
        ViewUtil.callToast(programsActivity, error);


    }


    public class ProgramsGroups extends BaseAdapter {

        @Override
        public int getCount() {
            return steps.length();
        }

        @Override
        public Object getItem(int position) {
            // Placeholder values; the click listener resolves rows through position instead.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // A new row inflates its views once and caches them in a ViewHolder tag; recycled rows
            // reuse the tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.view_program_group_item, null, true);

                viewHolder = new ViewHolder();
                viewHolder.programItemImage = (ImageView) rowView.findViewById(R.id.stepImage);
                viewHolder.programItemTittle = (TextView) rowView.findViewById(R.id.stepNumber);
                viewHolder.overlay = rowView.findViewById(R.id.overlay);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            try {

                JSONObject jsonObject = steps.getJSONObject(position);

                String tittle = jsonObject.getString("name");
                JSONObject jsonImage = jsonObject.getJSONObject("image");
                String url = "";

                // Picks an image size by screen density: low, medium and high use "s", xhigh uses
                // "m", and xxhigh, xxxhigh and every other density (such as 420 or 560 dpi) use
                // "l".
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

                // Each row's image and overlay take a sixth of the screen height, e.g. 1920 px
                // gives 320 px.
                int screenHeight = size.y ;
                imageLoader.DisplayImage(url, viewHolder.programItemImage);
                viewHolder.programItemImage.setMinimumHeight(screenHeight / 6);
                viewHolder.programItemTittle.setText(tittle);
                viewHolder.overlay.getLayoutParams().height = screenHeight / 6;


            } catch (Exception e) {
                // A missing key stops the binding partway, and the row is returned showing
                // whatever it had before.
                e.printStackTrace();
            }

            return rowView;
        }

    }

    private static class ViewHolder {
        public ImageView programItemImage;
        public TextView programItemTittle;
        public View overlay;

    }

}
