/*
 * Hosts the program list. It sets the layout and custom action bar, sends the action bar's back
 * view to onBackPressed, and places ProgramsGroupsFragment in the container.
 */
package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProgramesActionBar;
import com.cynolix.yaye.fragments.ProgramsGroupsFragment;

public class ProgramsActivity extends BaseActivity{


    /**
     * Public handle on the action bar's programName view; it is assigned in onCreate and stays
     * null before then.
     */
    public TextView programName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);

        ProgramesActionBar.addAction(this);
        View mActionBarCView = getSupportActionBar().getCustomView();
        mActionBarCView.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgramsActivity.this.onBackPressed();
                    }
                });
        programName = (TextView)mActionBarCView.findViewById(R.id.programName);
        openProgrames();
    }

    public void openProgrames() {
        Fragment programList = new ProgramsGroupsFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace without addToBackStack, so back leaves the activity rather than popping this
        // fragment; the tag "programList" allows a later lookup.
        ft.replace(R.id.container,programList, "programList");
        ft.commit();
    }


    @Override
    public void onBackPressed() {
       // Only delegates to the default back behaviour.
       super.onBackPressed();
    }
}
