/*
 * Walks one user's phone-number change through the real screens, from the intro screen through the
 * request screen and its two country-code pickers to the SMS code screen, and checks the result on
 * the device and on the test server. The second test opens the code screen directly for a number
 * that is already taken. It also checks that the screen's broadcast receiver is unregistered once
 * the screen is destroyed. Both tests read the expected SMS code from the stored preferences
 * rather than from the sent message.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.list.CountryCodeList;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.xmpp.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/** A user moves his account to a new phone number: a number already on Yaye is refused, a free one confirmed by SMS. */
public class ChangeNumberTest extends YayeTestCase {

	/**
	 * The six one-digit boxes of the code screen, in order: digit i of the code goes into box i,
	 * so the code must have six digits.
	 */
	private static final int[] BOXES = { R.id.confirm_code_code1, R.id.confirm_code_code2, R.id.confirm_code_code3,
			R.id.confirm_code_code4, R.id.confirm_code_code5, R.id.confirm_code_code6 };

	@Test
	public void accountMovesToAFreeNumberConfirmedBySms() throws Exception {
		// 01 belongs to the group and should be told of the change, 09 is the number that must be
		// refused, and 00 is the user who moves.
		registerOtherPhone("91", "9817100001");
		registerOtherPhone("91", "9817100009");
		registerUser("91", "9817100000");
		myGroup("9817100", "Hikers", "919817100001");

		ChangeNumberActivity intro = Robolectric.buildActivity(ChangeNumberActivity.class).setup().get();
		intro.onConfirmClick(null);
		ChangeNumberRequestActivity request = startedBy(intro, ChangeNumberRequestActivity.class);
		// Both pickers are set because the request screen takes a country code for the old number
		// and one for the new number.
		pickIndia(request, R.id.register_user_code1);
		pickIndia(request, R.id.register_user_code2);
		assertEquals("91", ((TextView) request.findViewById(R.id.register_user_code2)).getText().toString());
		((EditText) request.findViewById(R.id.register_user_phone1)).setText("9817100000");

		// a number already on Yaye is refused
		((EditText) request.findViewById(R.id.register_user_phone2)).setText("9817100009");
		request.onConfirmClick(null);
		waitFor("the refusal", () -> "This number is already registered".equals(ShadowToast.getTextOfLatestToast()));
		// No screen started means the refusal stopped the flow before any SMS code was sent.
		assertNull(shadowOf(request).peekNextStartedActivity());

		((EditText) request.findViewById(R.id.register_user_phone2)).setText("9817100005");
		request.onConfirmClick(null);
		waitFor("the code's screen", () -> shadowOf(request).peekNextStartedActivity() != null);
		// The same stored number is what the server reports sending by SMS, so its decimal text is
		// the code the user would type.
		String code = "" + prefs().getRandomNumber();
		assertTrue(YayeServer.sent().contains("SMS to +919817100005: " + code));
		ConfirmCodeChangeNumberActivity confirm = startedBy(request, ConfirmCodeChangeNumberActivity.class);
		confirm.onResendClick(null);
		// A count of two proves that resending repeats the same code to the new number instead of
		// making a new one.
		waitFor("the code sent again to the new number",
				() -> YayeServer.sent().stream().filter(("SMS to +919817100005: " + code)::equals).count() == 2);
		// Emptying the queue of started services first makes the later wait see only the service
		// started again after the change.
		while (shadowOf(app).getNextStartedService() != null)
			; // (the chat service started at registration)
		for (int i = 0; i < 6; i++)
			((EditText) confirm.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
		waitFor("the number changed", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		// The change ends by opening the message list for a result, and the stored country code
		// and number are by then the new ones.
		assertEquals(MessageListActivity.class.getName(), nextStartedForResult(confirm).intent.getComponent().getClassName());
		assertEquals("91", prefs().getCountryCode());
		assertEquals("9817100005", prefs().getMobileNumber());

		// The new JID stands where the old one stood, first in the member list, and the other
		// member's place is unchanged.
		assertEquals("[\"919817100005\",\"919817100001\"]", new JSONObject(YayeServer.group("9817100")).getJSONArray("members").toString());
		assertTrue(YayeServer.sent().toString().contains("PUSH to 919817100001: {\"type\":\"changeNumber\",\"oldJid\":\"919817100000@chat.example\",\"newJid\":\"919817100005@chat.example\""));

		// the app logs in again, now under the new number (same SMS-code password)
		// the old connection closed, then the chat service started again
		waitFor("the chat service restarted", () -> shadowOf(app).peekNextStartedService() != null);
		// The old connection is already dropped before the restarted service has run.
		assertNull(XmppConnection.getInstance().getConnection());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MessageReceiver.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built from
		// the captured intent and given start id 1.
		Robolectric.buildService(MessageReceiver.class, service).create().startCommand(0, 1);
		waitFor("the login as the new number", () -> {
			XMPPConnection connection = XmppConnection.getInstance().getConnection();
			return connection != null && connection.isAuthenticated() && connection.getUser().startsWith("919817100005@chat.example");
		});
	}

	@Test
	public void aNumberTakenBeforeTheCodeIsEnteredIsRefused() throws Exception {
		registerOtherPhone("91", "9817200009");
		registerUser("91", "9817200000");
		// The code screen gets, as extras, a number another phone already holds, so the refusal
		// must come when the code is entered.
		Intent toConfirm = new Intent(app, ConfirmCodeChangeNumberActivity.class).putExtra("USER_NAME", "919817200009")
				.putExtra("COUNTRY_CODE", "91").putExtra("NUMBER", "9817200009");
		ActivityController<ConfirmCodeChangeNumberActivity> controller = Robolectric.buildActivity(ConfirmCodeChangeNumberActivity.class,
				toConfirm).setup();
		ConfirmCodeChangeNumberActivity confirm = controller.get();
		String code = "" + prefs().getRandomNumber();
		for (int i = 0; i < 6; i++)
			((EditText) confirm.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
		waitFor("the refusal", () -> "This number is already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("9817200000", prefs().getMobileNumber());

		// the screen closed lets go of its receiver
		Object receiver = ReflectionHelpers.getField(confirm, "actionDel");
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() == receiver));
	}

	/** The country-code screen, India ticked, then done */
	private static void pickIndia(Activity request, int codeView) {
		// Tapping the code view starts the country list for a result.
		request.findViewById(codeView).performClick();
		IntentForResult toCodes = nextStartedForResult(request);
		CountyCodeActivity codes = Robolectric.buildActivity(CountyCodeActivity.class, toCodes.intent).setup().get();
		ListView list = (ListView) codes.findViewById(R.id.county_code_list);
		// The list's index for India is found by scanning the shared country list by name, and the
		// adapter's view at that index is clicked.
		int india = 0;
		while (!CountryCodeList.getInstance().get(india).getCountryName().equals("India"))
			india++;
		list.performItemClick(list.getAdapter().getView(india, null, list), india, 0);
		codes.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
		// The two screens are built separately, so the list's result is handed back to the request
		// screen by hand.
		shadowOf(request).receiveResult(toCodes.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
	}
}
