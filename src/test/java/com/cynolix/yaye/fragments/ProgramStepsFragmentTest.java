/*
 * Enrolls a user in a program from the Programs browser and checks that it becomes the single
 * entry on ProgramsPartActivity. The path goes from the list of program groups, to a group's grid
 * of programs, to the program's steps page. Each stage is found by its fragment tag, "programs"
 * and then "steps", and only after waiting for it. On the steps page the button changes from
 * "ENROLL" to "CANCEL PROGRAM" once enrolment is done.
 */
package com.cynolix.yaye.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.ProgramsActivity;
import com.cynolix.yaye.activities.ProgramsPartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProgramStepsFragmentTest extends YayeTestCase {

	@Test
	public void enrollingFromTheProgramPageListsItInMyPrograms() {
		registerUser("91", "9800001203");
		ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
		FragmentManager fragments = programs.getSupportFragmentManager();
		ListView groups = (ListView) programs.findViewById(R.id.stepsList);
		waitFor("the program groups", () -> groups.getAdapter() != null);
		groups.performItemClick(null, 0, 0); // Get Moving

		// The fragment may not be added yet, or its grid may not have an adapter yet, so both are
		// checked; the && stops a null fragment from being read.
		waitFor("the group's programs", () -> fragments.findFragmentByTag("programs") != null
				&& ((GridView) fragments.findFragmentByTag("programs").getView().findViewById(R.id.programGrid)).getAdapter() != null);
		GridView grid = (GridView) fragments.findFragmentByTag("programs").getView().findViewById(R.id.programGrid);
		// The item view is built by the adapter at position 1, the group's second program, and
		// clicked directly.
		grid.getAdapter().getView(1, null, grid).performClick(); // Daily Stretch

		waitFor("the program page", () -> fragments.findFragmentByTag("steps") != null
				&& "ENROLL".equals(enrol(fragments).getText().toString()));
		enrol(fragments).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the enrolment", () -> "CANCEL PROGRAM".equals(enrol(fragments).getText().toString()));

		// This activity is built only after the enrolment shows, so the list it loads includes the
		// new program.
		ProgramsPartActivity mine = Robolectric.buildActivity(ProgramsPartActivity.class).setup().get();
		GridView myPrograms = (GridView) mine.findViewById(R.id.programGrid);
		waitFor("my programs", () -> myPrograms.getAdapter() != null);
		assertEquals(1, myPrograms.getAdapter().getCount());
		TextView title = (TextView) myPrograms.getAdapter().getView(0, null, myPrograms).findViewById(R.id.programItemTittle);
		assertEquals("Daily Stretch", title.getText().toString());
	}

	/**
	 * The fragment is looked up again on every call; this throws NullPointerException if "steps"
	 * is not added yet, which is why the waits check it first.
	 */
	private static TextView enrol(FragmentManager fragments) {
		return (TextView) fragments.findFragmentByTag("steps").getView().findViewById(R.id.addOrRemove);
	}
}
