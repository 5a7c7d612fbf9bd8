/*
 * Shows one program's description, cover image and numbered steps fetched from the server, and
 * lets the user enroll in it or cancel it. When the view is created it reads "name" and "id" from
 * the arguments, wires the click handlers and, if the device is online, posts a request whose
 * reply arrives in onHttpResponse; that handler fills the views and builds the ProgramSteps
 * adapter. The text of the addOrRemove button ("ENROLL" or "CANCEL PROGRAM") is the state that
 * decides which dialog a click opens. A confirmed choice posts an enroll or cancel request, and
 * its reply updates the stored preferences and writes a notification row for every group in the
 * local database. The three request codes passed to PostCall come back as pageId, which routes
 * each reply to its branch.
 */
package com.cynolix.yaye.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.ProgramsActivity;
import com.cynolix.yaye.activities.ProgramsPartActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.setprofile.ChangeActivity;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by either ProgramsActivity or ProgramsPartActivity; onCreateView sets exactly one of the
 * two host fields, and onViewCreated uses whichever is set to show the program name in the host's
 * programName view.
 */
public class ProgramStepsFragment extends Fragment implements AsyncTaskListener {

    /**
     * Request codes handed to PostCall and returned as pageId; they must stay distinct so
     * onHttpResponse can tell the replies apart, while onError ignores them.
     */
    private int GET_PROGRAM_STEPS = 1, ENROLL_PROGRAM = 2, CANCEL_PROGRAM = 3;
    ProgramsActivity programsActivity;
    ProgramsPartActivity programsPartActivity;
    /**
     * Holds the "result" object of the latest program-info reply; the enroll reply reads
     * required_weekly_activities from it and stores its string form, so enrolling depends on the
     * info reply having arrived first.
     */
    private JSONObject programs;
    /**
     * weeklyGoal fills the enroll dialog text; description and programImage are forwarded
     * unchanged to ProgramDiscFragment when the description area is tapped.
     */
    private String weeklyGoal, description, programImage;
    private TextView programDisc, discriptionButton, addOrRemove;
    private ImageLoader imageLoader;
    private ListView stepsList;
    private String programType;
    private ImageView progamImage;
    /**
     * The steps array from the reply; both the adapter and the row click handler index into it by
     * list position, so it stays null until the info reply arrives.
     */
    private JSONArray steps;
    /**
     * One-based number of the user's next step from the server: a row with index below
     * current_step - 1 is drawn as done, and the row equal to it shows the next-step marker. The
     * default of 0 marks no row, and a cancel sets -1.
     */
    private int current_step;

    /**
     * Keeps the most recently shown dialog so the negative buttons can dismiss it; each new dialog
     * overwrites it.
     */
    private AlertDialog alertDialog;
    /**
     * Program id taken from the arguments; it is sent as "id" in the info request and as
     * "program_id" in the enroll and cancel requests.
     */
    private String id;
    private boolean isActive;
    private YayePrefrences yayePrefrences;
    String name;

    /**
     * Request code for ChangeActivity; onActivityResult compares against it to know the exercise
     * cancel flow has returned.
     */
    public static int CANCEL_EXERCISE = 0;

    public YayePrefrences getYayePrefrences() {
        return yayePrefrences;
    }

    public void setYayePrefrences(YayePrefrences yayePrefrences) {
        this.yayePrefrences = yayePrefrences;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program_steps, container, false);
        Activity activity = getActivity();
        // The host decides which field is set; the else branch assumes any host that is not a
        // ProgramsActivity is a ProgramsPartActivity.
        if (activity instanceof ProgramsActivity) {
            programsActivity = (ProgramsActivity) getActivity();
        } else {
            programsPartActivity = (ProgramsPartActivity) getActivity();
        }
        // Preferences must be set here, before onViewCreated, because getProgramSteps reads the
        // username from them.
        setYayePrefrences(YayePrefrences.getInstance(activity));
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageLoader = new ImageLoader(getActivity(), true);
        Bundle bundle = getArguments();
        // The arguments must carry "name" and "id"; name is kept in a field because the
        // notification bodies and the analytics event use it later.
        name = bundle.getString("name");
        String id = bundle.getString("id");
        if (programsActivity != null)
            programsActivity.programName.setText(name);
        else
            programsPartActivity.programName.setText(name);
        progamImage = (ImageView) view.findViewById(R.id.progamImage);
        programDisc = (TextView) view.findViewById(R.id.programDisc);
        discriptionButton = (TextView) view.findViewById(R.id.discriptionButton);
        stepsList = (ListView) view.findViewById(R.id.stepsList);
        addOrRemove = (TextView) view.findViewById(R.id.addOrRemove);
        // Copied into the field because the dialog callbacks and onActivityResult run later and
        // read this.id; the local variable above shadows it.
        this.id = id;
        // Without a connection no request is sent, so steps stays null and the views keep their
        // layout defaults, but the handlers below are still wired.
        if (Util.haveNetworkConnection(getActivity()))
            getProgramSteps(id);
        onStepClick();
        onEnrollClick();
        onDescClick(view);
    }


    public void onDescClick(View view) {
        // description and programImage are read when the click happens, so they are still null if
        // the info reply has not arrived yet.
        view.findViewById(R.id.onDescClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment programStepsDiscFragment = new ProgramDiscFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // replace plus addToBackStack lets Back return to this fragment; the arguments are
                // set before commit, so the new fragment has them when it is created.
                ft.replace(R.id.container, programStepsDiscFragment, "programDisc").addToBackStack("programDisc");
                Bundle bundle = new Bundle();
                bundle.putString("description", description);
                bundle.putString("programImage", programImage);
                programStepsDiscFragment.setArguments(bundle);
                ft.commit();
            }
        });
    }

    public void onEnrollClick() {
        addOrRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the button label, which only onHttpResponse sets; if neither label
                // matches, the click does nothing.
                if (addOrRemove.getText().equals("ENROLL")) {
                    // programType selects the exercise or the food preference; an empty stored
                    // program means the user has none of that type, so the first dialog warns
                    // about the goal change and the second asks whether to switch.
                    if (programType.equals("exercise")) {
                        if (getYayePrefrences().getMyExerciseProgram().equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            // For example, a weeklyGoal of "3" gives "...change your exercise
                            // goals to 3 times a week".
                            alertDialogBuilder.setMessage("Enrolling in this program will change your exercise goals to " + weeklyGoal + " times a week");
                            alertDialogBuilder.setTitle("Message");
                            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                            alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    enrollProgram(id);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            // A non-empty stored exercise program means the user is already
                            // enrolled; confirming still calls enrollProgram, and the reply
                            // replaces the stored program.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage("You are already enrolled in a program, Do you want to change your program?");
                            alertDialogBuilder.setTitle("Message");
                            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                            alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    enrollProgram(id);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                        // The food branch mirrors the exercise branch, but checks the stored food
                        // program instead.
                        if (getYayePrefrences().getMyFoodProgram().equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage("Enrolling in this program will change your food goals to " + weeklyGoal + " times a week");
                            alertDialogBuilder.setTitle("Message");
                            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                            alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    enrollProgram(id);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage("You are already enrolled in a program, Do you want to change your program?");
                            alertDialogBuilder.setTitle("Message");
                            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                            alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    enrollProgram(id);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                } else if (addOrRemove.getText().equals("CANCEL PROGRAM")) {
                    // Confirmation for leaving the currently active program.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Are you sure you want to cancel this program?");
                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // An exercise cancel first opens ChangeActivity, and onActivityResult
                            // then calls cancelProgram; a food cancel is posted right away.
                            if (programType.equals("exercise")) {
                                Intent intent = new Intent(getActivity(), ChangeActivity.class);
                                startActivityForResult(intent, CANCEL_EXERCISE);
                            } else {
                                cancelProgram(id);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }


    public void onStepClick() {
        stepsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The row position maps straight to an index in steps, because the adapter
                    // reports steps.length rows in the same order.
                    JSONObject jsonObject = steps.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String description = jsonObject.getString("description");
                    JSONObject image = jsonObject.getJSONObject("image");
                    String stepNumber = jsonObject.getString("step_number");
                    // The image URL under the "6p" key is passed on as "image"; any missing key
                    // throws, the catch below logs it, and no navigation happens.
                    String type = image.getString("6p");
                    Bundle bundle = new Bundle();
                    bundle.putString("description", description);
                    bundle.putString("name", name);
                    bundle.putString("image", type);
                    bundle.putString("stepNumber", stepNumber);
                    Fragment programStepsDiscFragment = new ProgramStepsDiscFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, programStepsDiscFragment, "stepDisc").addToBackStack("stepDisc");
                    programStepsDiscFragment.setArguments(bundle);
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getProgramSteps(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The username is the stored country code and mobile number joined with no separator;
            // the same form is used as FROM_ID in the notification rows.
            jsonObject.put("username", getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber());
            jsonObject.put("id", id);
            // The reply is delivered to this fragment's onHttpResponse, or to onError, with
            // GET_PROGRAM_STEPS as pageId.
            PostCall postCall = new PostCall(Urls.GET_PROGRAME_INFO, jsonObject.toString(), null, this, GET_PROGRAM_STEPS);
            postCall.execute();
            // The progress dialog opened here is closed at the start of both onHttpResponse and
            // onError.
            ViewUtil.showDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the enrollment; the ENROLL_PROGRAM reply branch updates the label, the preferences and
     * the group notifications.
     */
    public void enrollProgram(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber());
            jsonObject.put("program_id", id);
            PostCall postCall = new PostCall(Urls.ENROLL_PROGRAM, jsonObject.toString(), null, this, ENROLL_PROGRAM);
            postCall.execute();
            ViewUtil.showDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cancellation; the CANCEL_PROGRAM reply branch resets the label, the preferences
     * and the step list.
     */
    public void cancelProgram(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber());
            jsonObject.put("program_id", id);
            PostCall postCall = new PostCall(Urls.CANCEL_PROGRAM, jsonObject.toString(), null, this, CANCEL_PROGRAM);
            postCall.execute();
            ViewUtil.showDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code coming back from ChangeActivity
        // goes on to cancelProgram.
        if (requestCode == CANCEL_EXERCISE) {
            cancelProgram(id);
        }
    }

    @Override
    public void onHttpResponse(String response, int pageId) {
        // The dialog is closed before parsing, so it closes even when the reply fails to parse and
        // the catch below swallows the error.
        ViewUtil.closeDialog();
        try {
            if (pageId == GET_PROGRAM_STEPS) {
                programs = new JSONObject(response);
                Log.i("ProgramSteps", programs.toString());
                // The reply wraps the program in a "result" object; the field is replaced with
                // that inner object, and the enroll branch later stores it.
                programs = programs.getJSONObject("result");
                programType = programs.getString("type");
                description = programs.getString("description");
                weeklyGoal = programs.getString("required_weekly_activities");
                // The cover image URL comes from the "6p" key of the image object.
                programImage = programs.getJSONObject("image").getString("6p");
                programDisc.setText(description);
                discriptionButton.setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(programImage, progamImage);
                steps = programs.getJSONArray("steps");
                // is_active chooses the label; current_step is sent as a string, so "3" parses to
                // 3, which marks rows 0 and 1 as done and row 2 as next. When the program is
                // inactive, current_step keeps its earlier value.
                isActive = programs.getBoolean("is_active");
                if (isActive) {
                    current_step = Integer.parseInt(programs.getString("current_step"));
                    addOrRemove.setText("CANCEL PROGRAM");
                } else
                    addOrRemove.setText("ENROLL");
                // A new adapter is set for every info reply, so the list is redrawn from the new
                // steps and current_step.
                stepsList.setAdapter(new ProgramSteps());
            } else if (pageId == ENROLL_PROGRAM) {
                // The label flips without asking the server again, and current_step is not
                // changed, so the list's done and next markers stay as they were.
                addOrRemove.setText("CANCEL PROGRAM");
                if (programType.equals("exercise")) {
                    // Stores the weekly goal as the activity count and the whole program JSON as
                    // the stored program; that non-empty value is what the enroll click later
                    // reads as "already enrolled".
                    getYayePrefrences().setActivityCount(Integer.parseInt(programs.getString("required_weekly_activities")));
                    getYayePrefrences().setMyExerciseProgram(programs.toString());
                } else {
                    getYayePrefrences().setFoodCount(Integer.parseInt(programs.getString("required_weekly_activities")));
                    getYayePrefrences().setMyFoodProgram(programs.toString());
                }

                // Same joined country code and number as the request username, written as the
                // sender of each notification row.
                String myId = getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber();
                DataBase base = new DataBase(getActivity());
                // One notification row per group id; an empty array inserts nothing.
                JSONArray groups = base.selectAllGroupIds();
                String body = "enrolled in the " + name + " program";
                for (int k = 0; k < groups.length(); k++) {
                    try {
                        String groupId = groups.getString(k);
                        ContentValues values = new ContentValues();
                        values.put("BODY", body);
                        values.put("DIRECTION", "NOTIFICATION");
                        values.put("GROUP_ID", groupId);
                        values.put("FROM_ID", myId);

                        // MESSAGEID is the current time in milliseconds minus
                        // Util.getTimeZoneMilies(), while TIMESTAMP below is the unadjusted
                        // current time.
                        Long tsLong = System.currentTimeMillis() - Util.getTimeZoneMilies();
                        String ts = tsLong.toString();

                        values.put("MESSAGEID", "" + ts);
                        values.put("TIMESTAMP", System.currentTimeMillis() + "");
                        values.put("TYPE", "notification");
                        // Each row is written as a NOTIFICATION of type "notification", marked as
                        // sent and as read.
                        values.put("STATUS", "SENT");
                        values.put("IS_READ", 1);
                        base.Insert("GROUP_CHAT_TABLE", values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Only enrollment is reported to analytics; the cancel branch sends no event.
                localaticsprogramenrolled(name);

            } else if (pageId == CANCEL_PROGRAM) {
                addOrRemove.setText("ENROLL");
                // Cancelling an exercise program clears only the stored program, while a food
                // cancel also resets the food count to 0.
                if (programType.equals("exercise"))
                    getYayePrefrences().setMyExerciseProgram("");
                else {
                    getYayePrefrences().setMyFoodProgram("");
                    getYayePrefrences().setFoodCount(0);
                }
                // With -1, current_step - 1 is -2, which no row index equals or exceeds, so every
                // row is drawn as not done and no next-step marker shows.
                current_step = -1;
                stepsList.setAdapter(new ProgramSteps());

                // Posts a "cancelled the ... program" notification to every group, built the same
                // way as the enroll rows.
                String myId = getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber();
                DataBase base = new DataBase(getActivity());
                JSONArray groups = base.selectAllGroupIds();
                String body = "cancelled the " + name + " program";
                for (int k = 0; k < groups.length(); k++) {
                    try {
                        String groupId = groups.getString(k);
                        ContentValues values = new ContentValues();
                        values.put("BODY", body);
                        values.put("DIRECTION", "NOTIFICATION");
                        values.put("GROUP_ID", groupId);
                        values.put("FROM_ID", myId);

                        Long tsLong = System.currentTimeMillis() - Util.getTimeZoneMilies();
                        String ts = tsLong.toString();

                        values.put("MESSAGEID", "" + ts);
                        values.put("TIMESTAMP", System.currentTimeMillis() + "");
                        values.put("TYPE", "notification");
                        values.put("STATUS", "SENT");
                        values.put("IS_READ", 1);
                        base.Insert("GROUP_CHAT_TABLE", values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, int pageId) {
        ViewUtil.closeDialog();
    }

    /**
     * Adapter over the steps array; getCount needs steps to be non-null, which holds because the
     * adapter is only set after a reply has filled it.
     */
    public class ProgramSteps extends BaseAdapter {

        @Override
        public int getCount() {
            return steps.length();
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            final ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_program_step_item, null, true);
                viewHolder = new ViewHolder();
                viewHolder.programItemImage = (ImageView) view.findViewById(R.id.stepImage);
                viewHolder.programItemTittle = (TextView) view.findViewById(R.id.stepNumber);
                viewHolder.programItemStepsCount = (TextView) view.findViewById(R.id.stepDisc);
                viewHolder.program_check = (ImageView) view.findViewById(R.id.program_check);
                viewHolder.overlay = view.findViewById(R.id.overlay);
                viewHolder.nextStepLayout = (LinearLayout) view.findViewById(R.id.nextStepLayout);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
            try {
                JSONObject jsonObject = steps.getJSONObject(i);
                String stepNumber = jsonObject.getString("step_number");
                String name = jsonObject.getString("name");
                JSONObject image = jsonObject.getJSONObject("image");
                String imageStr;

                // Pick the image size that fits the screen density
                switch (getResources().getDisplayMetrics().densityDpi) {

                    case DisplayMetrics.DENSITY_LOW:
                        imageStr = image.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        imageStr = image.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        imageStr = image.getString("s");
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        imageStr = image.getString("m");
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        imageStr = image.getString("l");
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        imageStr = image.getString("l");
                        break;
                    default:
                        imageStr = image.getString("l");
                        break;
                }

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The row height follows the screen: a 1920-pixel-tall display gives 1920 / 6 =
                // 320 for both the image's minimum height and the overlay height.
                int screenHeight = size.y;
                imageLoader.DisplayImage(imageStr, viewHolder.programItemImage);
                viewHolder.programItemImage.setMinimumHeight(screenHeight / 6);
                viewHolder.overlay.getLayoutParams().height = screenHeight / 6;
                viewHolder.programItemTittle.setText("Step : " + stepNumber);
                viewHolder.programItemStepsCount.setText(name);
                // With current_step 3, rows 0 and 1 get the light overlay and gray text, and every
                // other row gets the dark overlay; text colors are not reset here, so a recycled
                // row keeps the gray color once it has been set.
                if (current_step - 1 > i) {
                    viewHolder.overlay.setBackgroundColor(getResources().getColor(R.color.white_tran_overlay));
                    viewHolder.programItemStepsCount.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.programItemTittle.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    viewHolder.overlay.setBackgroundColor(getResources().getColor(R.color.black_tran_overlay));
                }
                // Only the row at index current_step - 1 shows the next-step layout; with
                // current_step 3 that is row 2.
                if (current_step - 1 == i)
                    viewHolder.nextStepLayout.setVisibility(View.VISIBLE);
                else viewHolder.nextStepLayout.setVisibility(View.GONE);

                // Uses the same test as the overlay, so the check mark appears exactly on the rows
                // drawn as done.
                if (i < current_step - 1)
                    viewHolder.program_check.setVisibility(View.VISIBLE);
                else
                    viewHolder.program_check.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Caches the child views of one step row so getView can reuse them for recycled rows.
     */
    private static class ViewHolder {
        public ImageView programItemImage, program_check;
        public TextView programItemTittle, programItemStepsCount;
        public LinearLayout nextStepLayout;
        public View overlay;
    }

    /**
     * Tags a Localytics program-enrolled event with the program name as its only attribute.
     */
    private void localaticsprogramenrolled(String programName) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Constants.LocalaticsEventsAttributes.Program_Name, programName);
        Localytics.tagEvent(Constants.LocalaticsEvents.Program_Enrolled, attributes);
    }
}
