package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.cynolix.yaye.YayeTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;

@Config(shadows = SendSmsActivityTest.RecordingSmsManager.class)
public class SendSmsActivityTest extends YayeTestCase {

	/** ShadowSmsManager keeps only the last text; this keeps them all (on a manager made under this shadow). */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		static final List<String> sent = new ArrayList<>();

		@Implementation
		protected static SmsManager getDefault() {
			return Shadow.newInstanceOf(SmsManager.class);
		}

		@Implementation
		@Override
		protected void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
			RecordingSmsManager.sent.add(to + ": " + text);
			super.sendTextMessage(to, from, text, sent, delivered);
		}
	}

	@Test
	public void sendsOneInviteToEachInviteeAndFinishes() {
		RecordingSmsManager.sent.clear();
		Intent intent = new Intent(app, SendSmsActivity.class)
				.putExtra("TO_NAMES", "[\"Ann\",\"Bob\"]")
				.putExtra("TO_NUMBERS", "[\"+919800003001\",\"+919800003002\"]")
				.putExtra("groupName", "Runners");

		SendSmsActivity activity = Robolectric.buildActivity(SendSmsActivity.class, intent).create().get();

		assertEquals(2, RecordingSmsManager.sent.size());
		assertTrue(RecordingSmsManager.sent.get(0), RecordingSmsManager.sent.get(0).matches("\\+919800003001: Hi Ann.*Runners.*"));
		assertTrue(RecordingSmsManager.sent.get(1), RecordingSmsManager.sent.get(1).matches("\\+919800003002: Hi Bob.*Runners.*"));
		assertTrue(activity.isFinishing());
	}
}
