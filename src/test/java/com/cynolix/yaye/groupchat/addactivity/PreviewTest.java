/*
 * Drives the add-activity wizard from a group chat's activity tab to the end: it picks the first
 * exercise type, keeps the default duration, answers the camera and crop requests with a written
 * photo, enters a caption, and posts from the preview. The body profile is stored in prefs before
 * the chat opens. The test then checks the preview's fields, the JSON the post sends, and that the
 * file server returns the same photo bytes under the activity id. Last, it checks that every
 * wizard screen closes and the chat shows the post.
 */
package com.cynolix.yaye.groupchat.addactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.groupchat.GroupChatTestCase;
import com.cynolix.yaye.utils.Urls;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

import fensalix.CropImage;

public class PreviewTest extends GroupChatTestCase {

	@Test
	public void exercisePostReachesTheGroup() throws Exception {
		prefs().setTall(175);
		prefs().setWeight(70);
		prefs().setAge("30");
		prefs().setGender("Male");
		GroupChatScreenActivity chat = openChat();
		chat.findViewById(R.id.tab_activity).performClick();
		// Running the main looper's queued tasks lets the tab switch finish before the container's
		// views are searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// an exercise or a food post, each of which names its activity: no bare camera or gallery post
		ArrayList<View> bare = new ArrayList<>();
		// findViewsWithText adds every view whose text contains the word, ignoring case, so both
		// searches fill one list and the assert needs it to stay empty.
		chat.findViewById(R.id.group_chat_container).findViewsWithText(bare, "Camera", View.FIND_VIEWS_WITH_TEXT);
		chat.findViewById(R.id.group_chat_container).findViewsWithText(bare, "Gallery", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(bare.isEmpty());
		click(chat.findViewById(R.id.group_chat_container), "Exercise");

		SelectExerciseActivity select = startedBy(chat, SelectExerciseActivity.class);
		ListView types = (ListView) select.findViewById(R.id.select_exercise_type);
		// The first row is built straight from the adapter, with no layout pass, and its activity
		// name is kept to compare with the preview and the posted JSON.
		View first = types.getAdapter().getView(0, null, types);
		String exercise = ((TextView) first.findViewById(R.id.yaye_activity_name)).getText().toString();
		types.performItemClick(first, 0, 0);
		click(select.getWindow().getDecorView(), "Next");

		// 45 minutes (the wheel's default), then a photo, cropped
		SetDuration duration = startedBy(select, SetDuration.class);
		click(duration.getWindow().getDecorView(), "Next");
		// The camera request carries an output Uri in EXTRA_OUTPUT; the test writes a 30 by 40 PNG
		// at that path as a camera would, and answers RESULT_OK with no data because the file's
		// place was fixed in advance.
		Intent camera = shadowOf(duration).getNextStartedActivityForResult().intent;
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(duration).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera's result must lead straight to CropImage; answering it with the same file
		// path under IMAGE_PATH passes the photo on unchanged.
		Intent crop = shadowOf(duration).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		shadowOf(duration).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.IMAGE_PATH, photo.getPath()));

		AddCaption caption = startedBy(duration, AddCaption.class);
		((EditText) caption.findViewById(R.id.add_subject_subject)).setText("Around the lake");
		click(caption.getWindow().getDecorView(), "Next");

		Preview preview = startedBy(caption, Preview.class);
		assertEquals(exercise, ((TextView) preview.findViewById(R.id.preview_name)).getText().toString());
		assertEquals("45 min", ((TextView) preview.findViewById(R.id.preview_time)).getText().toString());
		assertEquals("Around the lake", ((TextView) preview.findViewById(R.id.preview_caption)).getText().toString());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_image).getVisibility());
		click(preview.getWindow().getDecorView(), "Post");

		// The JSON body of the next message the chat sends is the post; time_spent holds the
		// integer 45 behind the preview's "45 min".
		JSONObject posted = body(nextMessage());
		assertEquals("activity", posted.getString("type"));
		assertEquals(exercise, posted.getString("name"));
		assertEquals(45, posted.getInt("time_spent"));
		assertEquals("Around the lake", posted.getString("caption"));
		assertTrue(posted.getBoolean("haveFile"));
		String activityId = posted.getString("activityId");
		// The upload is fetched back from the file server by the activity id plus .png, and it
		// must match the written photo byte for byte.
		try (InputStream in = new URL(Urls.FILE_DOWNLOAD + "?type=download&mime=image&name=" + activityId + ".png").openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}

		// the wizard has closed and the chat shows the post
		assertTrue(preview.isFinishing());
		// Only the preview's finishing is asserted at once; the other screens and the chat text
		// are awaited, the expected tail putting name and duration on one line and the caption on
		// the next.
		waitFor("the wizard closed and the post shown as sent", () -> select.isFinishing() && duration.isFinishing()
				&& caption.isFinishing() && shown(chat).endsWith("You: " + exercise + " - 45 min\nAround the lake\n"));
	}
}
