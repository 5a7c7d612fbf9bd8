package com.cynolix.yaye.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void jidsGiveNumberGroupAndSender() {
		// a user's JID as XmppConnection logs in
		String user = "919876543210@chat.example/yaye";
		assertEquals("919876543210", Util.getUserName(user));
		assertEquals("919876543210@chat.example", Util.getBareJid(user));
		// the national part matched against address-book numbers (CheckGroupInfo, SycServerData)
		assertEquals("9876543210", Util.getPhoneNumber(user));
		assertEquals("5551234", Util.getPhoneNumber("5551234@chat.example"));
		// a room occupant as ConferenceReceiver joins (nick = my JID + "/yaye") and the archive gives it back
		String occupant = "1450000000000@conference.chat.example/919876543210@chat.example/yaye";
		assertEquals("1450000000000", Util.getGroupId(occupant));
		assertEquals("919876543210@chat.example", Util.getGroupFrom(occupant));
		assertEquals("1450000000000", Util.getUserName("1450000000000@conference.chat.example"));
	}

	@Test
	public void dayAndWeekBoundaries() throws Exception {
		long now = System.currentTimeMillis();
		long startOfDay = Util.getStartOfDay_();
		assertTrue(startOfDay <= now);
		// UpdateSteps sends today's TIME as getStartOfDay_, DataBase as the date's millis: the same day key
		String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		assertEquals(startOfDay, Util.getDateToMilliSeconds(today));

		// the weekly food alarm starts at the week's end: next Monday's midnight, within the coming 7 days
		long weekEnd = Util.getMilliTillWeekEnd();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfDay);
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		assertTrue(weekEnd > now && weekEnd <= calendar.getTimeInMillis());
		calendar.setTimeInMillis(weekEnd);
		assertEquals(Calendar.MONDAY, calendar.get(Calendar.DAY_OF_WEEK));
		assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)
				+ calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND));
	}
}
