/*
 * Fills GROUP_CHAT_TABLE with two image rows for group "77" and checks that MediaActivity pages
 * through them. The picture helper writes a plain PNG of a given size where the app reads that
 * image, then inserts the matching row. shownSize reads the bitmap back from a pager page, so each
 * page's width and height show which file it holds. The header shows the sender: the row's local
 * name for a "FROM" row, or "You" for a "TO" row.
 */
package com.cynolix.yaye.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MediaActivityTest extends YayeTestCase {

	@Test
	public void pagesThroughTheGroupsImages() throws Exception {
		// a photo received from Ann and a photo of my own exercise post, as the chat stores them
		picture("m1", null, "FROM", "Ann", Type.IMAGE, PhotoUtils.getChatImagePath("m1"), 30, 40);
		picture("m2", "a2", "TO", "", Type.ACTIVITY, PhotoUtils.getActivityImagePath("a2"), 40, 30);

		Intent intent = new Intent(app, MediaActivity.class).putExtra("grpupid", "77").putExtra("groupName", "Walkers");
		MediaActivity album = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.albumScroller);
		assertEquals(2, pager.getAdapter().getCount());
		// a tap on the first thumb of the grid opens the pager on it
		GridView grid = (GridView) album.findViewById(R.id.list_album);
		// The first child of the grid is the first thumbnail; a tap on it opens the pager.
		grid.getChildAt(0).findViewById(R.id.Images1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, album.findViewById(R.id.expandMe).getVisibility());
		assertEquals("30x40", shownSize(pager, 0));
		assertTrue(((TextView) album.findViewById(R.id.imageHeader)).getText().toString().startsWith("Ann/ "));

		// Moving to the second page switches the header to that image's sender.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40x30", shownSize(pager, 1));
		assertTrue(((TextView) album.findViewById(R.id.imageHeader)).getText().toString().startsWith("You/ "));
	}

	private void picture(String messageId, String activityId, String direction, String name, String type, String path, int width,
			int height) throws Exception {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(path));
		ContentValues values = new ContentValues();
		values.put("MESSAGEID", messageId);
		values.put("ACTIVITYID", activityId);
		values.put("GROUP_ID", "77");
		// nanoTime grows during one run, so the second row gets a later timestamp than the first.
		values.put("TIMESTAMP", "" + System.nanoTime());
		values.put("TYPE", type);
		values.put("DIRECTION", direction);
		values.put("STATUS", "DOWNLOADED");
		values.put("FROM_ID", "919800000000");
		values.put("FROM_LOCAL_NAME", name);
		new DataBase(app).Insert("GROUP_CHAT_TABLE", values);
	}

	/** the size of the picture the pager's page at that position shows */
	private static String shownSize(ViewPager pager, int position) {
		// The cast holds only if the pager's adapter builds its pages as fragments.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		ImageView image = (ImageView) page.getView().findViewById(R.id.media_pager_image);
		BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
		return drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
	}
}
