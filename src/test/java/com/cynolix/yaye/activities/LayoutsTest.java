package com.cynolix.yaye.activities;

import static org.junit.Assert.assertTrue;

import java.io.File;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cynolix.yaye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutOfTheAppInflates() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		FrameLayout parent = new FrameLayout(activity);
		String[] files = new File("src/main/res/layout").list();
		assertTrue(files != null && files.length > 0);
		for (String file : files) {
			String name = file.substring(0, file.indexOf('.'));
			int id = R.layout.class.getField(name).getInt(null);
			try {
				inflater.inflate(id, parent, false);
			} catch (Throwable e) {
				throw new AssertionError("layout " + name + " failed to inflate", e);
			}
		}
	}
}
