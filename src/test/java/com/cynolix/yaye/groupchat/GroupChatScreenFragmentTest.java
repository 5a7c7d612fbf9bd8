/*
 * Tests the group chat screen between the app's user ("me") and the second device ("other") set up
 * by GroupChatTestCase. Each test opens the chat with openChat and acts on the screen. It then
 * reads what the other side received with nextMessage and body, and what the screen lists with
 * shown, one "sender: text" line per row. The first test covers text both ways, a tap on the
 * other's message, and delivery by push once the app's connection is dropped. The second checks
 * that blank text is not sent but a clap is. The third follows a photo out through camera, crop
 * and upload, and the other side's photo back as a thumbnail.
 */
package com.cynolix.yaye.groupchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.UserProfileActivity;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.views.YayeImageCamera;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import fensalix.CropImage;
import yayeserver.YayeServer;

public class GroupChatScreenFragmentTest extends GroupChatTestCase {

	@Test
	public void textIsStoredForTheOtherAndShown() throws Exception {
		GroupChatScreenActivity chat = openChat();
		type(chat, "Walk at 7?");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("{\"type\":\"text\",\"text\":\"Walk at 7?\"}", body(nextMessage()).toString());

		// Each message from the other side gets its own packet id, the group id with a letter in
		// front ("r", "s", "p"), so pushes and stored rows can be matched to it.
		sendFromOther("r" + groupId, "{\"type\":\"text\",\"text\":\"See you there\"}");
		// endsWith lets earlier rows stand; the app's own text is listed under "You", the other's
		// under his id.
		waitFor("both texts shown, mine sent", () -> shown(chat).endsWith("You: Walk at 7?\n" + other + ": See you there\n"));
		// a tap on the other's text shows his picture
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The last row is the other side's text, which has just arrived.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other, profile.getStringExtra("userId"));

		// while my phone is offline the server pushes the message instead
		XmppConnection.getInstance().getConnection().disconnect();
		waitFor("my phone offline", () -> !YayeServer.online(me));
		sendFromOther("s" + groupId, "{\"type\":\"text\",\"text\":\"Bring water\"}");
		// The id "s" + groupId picks out the push for this message among all the server has sent.
		deliverPush("\"messageid\":\"s" + groupId + "\"");
		waitFor("the pushed text shown", () -> shown(chat).endsWith(other + ": Bring water\n"));
	}

	@Test
	public void clapIsSentAndEmptyTextIsNot() throws Exception {
		GroupChatScreenActivity chat = openChat();
		String before = shown(chat);
		// Three spaces only, which must count as empty.
		type(chat, "   ");
		chat.findViewById(R.id.chat_send).performClick();
		// The list is unchanged, so the blank text was not shown either.
		assertEquals(before, shown(chat));

		chat.findViewById(R.id.chat_clap).performClick();
		// the first message the other side gets is the clap: the blank text was not sent
		assertEquals("{\"type\":\"whistle\"}", body(nextMessage()).toString());
		// equals, not endsWith: exactly one row was added, the clap, listed as "Yaye!".
		waitFor("the clap shown as sent", () -> shown(chat).equals(before + "You: Yaye!\n"));
	}

	@Test
	public void photoReachesTheServerAndTheOtherSideFetchesIt() throws Exception {
		GroupChatScreenActivity chat = openChat();
		ShadowActivity screen = shadowOf(chat);
		chat.findViewById(R.id.chat_photo).performClick();
		Intent camera = screen.getNextStartedActivityForResult().intent;
		assertEquals(YayeImageCamera.class.getName(), camera.getComponent().getClassName());
		// The camera intent names in EXTRA_OUTPUT the file it should write; the test writes a
		// 30x40 PNG there itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// The crop result gives back the same file's path under IMAGE_PATH, which is what the app
		// then sends.
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.IMAGE_PATH, photo.getPath()));

		Message image = nextMessage();
		assertEquals("{\"type\":\"image\"}", body(image).toString());
		// The server keeps the upload under the message's packet id plus ".png"; the bytes must
		// match the photo exactly.
		try (InputStream in = new URL(Urls.FILE_DOWNLOAD + "?type=download&mime=image&name=" + image.getPacketID() + ".png").openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
		// The message's row in GROUP_CHAT_TABLE gets STATUS "SENT" after the upload.
		waitFor("my photo sent", () -> "SENT".equals(row(image.getPacketID()).getAsString("STATUS")));

		// the other side's photo: uploaded, announced, and its thumb fetched by my phone
		File theirs = File.createTempFile("theirs", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", theirs);
		// The file is uploaded before it is announced, so it is already on the server when the app
		// fetches it.
		assertEquals("{\"result\":\"ok\"}", post(Urls.FILE_UPLOAD, theirs, "messageId", "p" + groupId, "type", "image"));
		sendFromOther("p" + groupId, "{\"type\":\"image\"}");
		// An incoming photo is listed with the text "Tap to download".
		waitFor("their photo shown", () -> shown(chat).endsWith(other + ": Tap to download\n"));
		File thumb = new File(PhotoUtils.getThumbUri(app, "p" + groupId).getPath());
		// Byte equality shows the thumbnail stored for "p" + groupId is the uploaded file,
		// unchanged.
		assertArrayEquals(Files.readAllBytes(theirs.toPath()), Files.readAllBytes(thumb.toPath()));
	}
}
