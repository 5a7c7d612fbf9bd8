/*
 * Covers sign-up from the launcher screen: picking a country, sending the number, and getting the
 * SMS code. The code is then either typed in or filled in from an incoming SMS, followed by the
 * hand-off to the profile screen and the chat login. Screens are built one at a time with
 * Robolectric and chained by passing the intent each one started into the next build. The checks
 * on the number, and the launcher's routing on the saved sign-up state, each have their own test.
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

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.model.CountyCodeModel;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.setprofile.SetProfileAdmin;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import yayeserver.YayeServer;

public class RegisterUserActivityTest extends YayeTestCase {

	@Test
	public void newUserSignsUpWithTheSmsCode() {
		RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();

		// country: the picker's row "India", then done
		register.findViewById(R.id.register_user_country).performClick();
		IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		CountyCodeActivity countries = Robolectric.buildActivity(CountyCodeActivity.class, pick.intent).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.county_code_list);
		// Rows are searched by country name rather than a fixed position, so reordering the list
		// does not break the test; if India is missing, getItem runs past the end and the test
		// fails.
		int india = 0;
		while (!"India".equals(((CountyCodeModel) list.getAdapter().getItem(india)).getCountryName()))
			india++;
		// The row view comes from the adapter, so the click listener receives a real view,
		// position and id.
		list.performItemClick(list.getAdapter().getView(india, null, list), india, india);
		countries.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
		// The picker's result is handed back explicitly, because Robolectric does not deliver one
		// built activity's result to another by itself.
		shadowOf(register).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());

		// number, then the code by SMS
		((EditText) register.findViewById(R.id.register_user_phone)).setText("9800001001");
		register.findViewById(R.id.register_user_next).performClick();
		// The expected server log line is +, country code 91, the number, and the code the app
		// saved in prefs.
		String sms = "SMS to +919800001001: " + prefs().getRandomNumber();
		waitFor(sms, () -> YayeServer.sent().contains(sms));
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(ConfirmCodeActivity.class.getName(), next.getComponent().getClassName());

		// the code typed in (the screen's 60 s wait for the SMS to arrive by itself is over):
		// registered, profile next, the launcher closed, logged in to the chat server
		prefs().setSmsVerifing(true);
		ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class, next).setup().get();
		typeCode(confirm);
		waitFor("registration", confirm::isFinishing);
		assertTrue(prefs().isRegistered());
		assertEquals(SetProfileAdmin.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
		// The service is started through the application context, so it is read from the app's
		// shadow rather than the screen's.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MessageReceiver.class.getName(), service.getComponent().getClassName());
		// Only create and a single startCommand run, with no flags and start id 1.
		Robolectric.buildService(MessageReceiver.class, service).create().startCommand(0, 1);
		waitFor("XMPP login", () -> XmppConnection.getInstance().getConnection() != null
				&& XmppConnection.getInstance().getConnection().isAuthenticated());
		XMPPConnection connection = XmppConnection.getInstance().getConnection();
		assertEquals("919800001001@chat.example/yaye", connection.getUser());
		// The connection comes from a shared instance, so it is closed here and a later test does
		// not find it still logged in.
		connection.disconnect();
	}

	@Test
	public void theCodesSmsConfirmsByItself() {
		prefs().setCountryCode("91");
		prefs().setMobileNumber("9800001002");
		prefs().setSmsVerifing(true);
		ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class).setup().get();

		// A text that is not the code reaches exactly one manifest receiver, and must neither open
		// a screen nor broadcast ACTION_VERIFICATION.
		assertEquals(1, deliverToManifestReceivers(smsReceived("Your ride is here")));
		assertNull(shadowOf(confirm).getNextStartedActivity());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(sent -> "ACTION_VERIFICATION".equals(sent.getAction())));

		// the server's SMS: the code alone
		deliverToManifestReceivers(smsReceived(String.valueOf(prefs().getRandomNumber())));
		waitFor("registration", confirm::isFinishing);
		assertTrue(YayeServer.profile("919800001002") != null && prefs().isRegistered());
		assertEquals(SetProfileAdmin.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrShortNumberIsRefused() {
		RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		// Here the picker is opened from the code field and answered directly with India and 91.
		register.findViewById(R.id.register_user_code).performClick();
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(CountyCodeActivity.COUNTRY_NAME, "India").putExtra(CountyCodeActivity.COUNTRY_CODE, "91"));
		EditText phone = (EditText) register.findViewById(R.id.register_user_phone);

		register.findViewById(R.id.register_user_next).performClick();
		assertEquals("Enter your mobile number", ShadowToast.getTextOfLatestToast());

		phone.setText("980000");
		register.findViewById(R.id.register_user_next).performClick();
		assertEquals("Enter a valid mobile number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		// The number stays empty in prefs, so refused input is never saved.
		assertEquals("", prefs().getMobileNumber());
	}

	@Test
	public void launcherRoutesOnTheSignUpState() {
		// While verifying, the launcher forwards straight to the code screen.
		prefs().setVerifing(true);
		RegisterUserActivity awaiting = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		assertEquals(ConfirmCodeActivity.class.getName(), shadowOf(awaiting).getNextStartedActivity().getComponent().getClassName());

		// Once registered, it forwards to the message list and finishes itself.
		prefs().setRegistered(true);
		RegisterUserActivity registered = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		assertEquals(MessageListActivity.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
		assertTrue(registered.isFinishing());
	}

	/** Types the prefs' SMS code into the code boxes, each digit into the box that has the focus, as the keyboard does. */
	private void typeCode(ConfirmCodeActivity confirm) {
		// Six boxes, one per digit of the code.
		int[] boxes = { R.id.confirm_code_code1, R.id.confirm_code_code2, R.id.confirm_code_code3, R.id.confirm_code_code4,
				R.id.confirm_code_code5, R.id.confirm_code_code6 };
		confirm.findViewById(boxes[0]).requestFocus();
		// Each digit goes to whichever box has the focus, so the test relies on the screen moving
		// focus forward after each digit; without that, every digit would land in the first box.
		for (char digit : String.valueOf(prefs().getRandomNumber()).toCharArray())
			for (int box : boxes)
				if (confirm.findViewById(box).hasFocus()) {
					((EditText) confirm.findViewById(box)).append(String.valueOf(digit));
					// The break keeps one digit from being added to more than one box.
					break;
				}
	}

	// the broadcast the phone makes of an incoming SMS: one SMS-DELIVER PDU (GSM 03.40) from +15550100, its text in 7 bits
	private static Intent smsReceived(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0, 0x04, 7, (byte) 0x91, 0x51, 0x55, 0x10, (byte) 0xf0, 0, 0, 0x62, 0x21, 0x11, 0, 0, 0, 0 });
		// The user-data length is the number of characters, which are 7-bit septets, not the
		// number of bytes that follow.
		pdu.write(text.length());
		int bits = 0;
		int septets = 0;
		for (char c : text.toCharArray()) {
			// Each character's 7 bits go above the bits still pending. For text 12: '1' (0x31)
			// leaves 7 pending bits; then '2' shifted by 7 gives 0x1931 with 14 bits, so 0x31 is
			// written and 0x19 stays with 6 bits.
			septets |= c << bits;
			bits += 7;
			// write(int) keeps only the low 8 bits, so bytes go out low byte first, and the shift
			// drops what was just sent.
			while (bits >= 8) {
				pdu.write(septets);
				septets >>= 8;
				bits -= 8;
			}
		}
		// Leftover bits, such as the 6 bits of 0x19 in the example, fill one final byte.
		if (bits > 0)
			pdu.write(septets);
		// The PDU array under pdus and the 3gpp format are what the platform's SMS parsing reads
		// from this broadcast.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() })
				.putExtra("format", "3gpp");
	}
}
