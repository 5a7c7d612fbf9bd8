/*
 * Runs a six-box verification screen for switching the account to a new phone number. One text
 * watcher, this activity, moves focus between the digit boxes, and once six digits are in it
 * checks them against the code stored in preferences. A match sends a GET request with the old and
 * new usernames. On an "ok" reply the new country code and number are stored, the message list
 * opens, and a background thread drops the XMPP connection and restarts the message service. A
 * receiver registered in onCreate and removed in onDestroy clears the previous box on back-key
 * broadcasts.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.RegisterUserAction;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.http.SendSms;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.BackKeyEdit;
import com.cynolix.yaye.xmpp.XmppConnection;

import org.json.JSONObject;

public class ConfirmCodeChangeNumberActivity extends BaseActivity implements
		AsyncTaskListener, TextWatcher {
	
	/**
	 * Page id passed to GetCall and checked in onHttpResponse, so only the reply to the
	 * change-number request is handled.
	 */
	private static final int REGISTER_PAGEID = 0;
	/**
	 * Length of the edited box before and after one edit, set by beforeTextChanged and
	 * afterTextChanged; a larger after length means a digit was typed, otherwise one was deleted.
	 */
	int beforelength,afterlength;
	private BackKeyEdit confirm_code_code1;
	private BackKeyEdit confirm_code_code2;
	private BackKeyEdit confirm_code_code3;
	private BackKeyEdit confirm_code_code4;
	private BackKeyEdit confirm_code_code5;
	private BackKeyEdit confirm_code_code6;
	private TextView confirm_code_text1;
	private String TAG;
	private YayePrefrences prefrences;

	/**
	 * Click handler from the layout that falls through to the normal back behaviour.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getName();
		setContentView(R.layout.confirm_code);
		RegisterUserAction.addAction(this);
		// Confirmation still happens without it: afterTextChanged calls onConfirmClick once all
		// six digits are entered.
		findViewById(R.id.confirm_layout).setVisibility(View.GONE);
		confirm_code_code1 = (BackKeyEdit) findViewById(R.id.confirm_code_code1);
		confirm_code_code2 = (BackKeyEdit) findViewById(R.id.confirm_code_code2);
		confirm_code_code3 = (BackKeyEdit) findViewById(R.id.confirm_code_code3);
		confirm_code_code4 = (BackKeyEdit) findViewById(R.id.confirm_code_code4);
		confirm_code_code5 = (BackKeyEdit) findViewById(R.id.confirm_code_code5);
		confirm_code_code6 = (BackKeyEdit) findViewById(R.id.confirm_code_code6);
		confirm_code_text1 = (TextView) findViewById(R.id.confirm_code_text1);
		Util.setBlockFont(confirm_code_text1, this);
		// All six boxes share this one watcher, so its callbacks can't tell which box changed and
		// rely on focus and the combined text instead.
		addTextChangeListener();
		prefrences = YayePrefrences.getInstance(this);
		registerReceivers();
	}
	
	/**
	 * On a "BACK_KEY_EVENT" broadcast, empties the box before the focused one and focuses it; for
	 * example, with focus in box 4, box 3 is cleared and focused. Nothing happens while box 1 has
	 * focus.
	 */
	private BroadcastReceiver actionDel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (confirm_code_code2.hasFocus()) {
				confirm_code_code1.setText("");
				confirm_code_code1.requestFocus();
			} else if (confirm_code_code3.hasFocus()) {
				confirm_code_code2.setText("");
				confirm_code_code2.requestFocus();
			} else if (confirm_code_code4.hasFocus()) {
				confirm_code_code3.setText("");
				confirm_code_code3.requestFocus();
			} else if(confirm_code_code5.hasFocus()){
				confirm_code_code4.setText("");
				confirm_code_code4.requestFocus();
			}else if(confirm_code_code6.hasFocus()){
				confirm_code_code5.setText("");
				confirm_code_code5.requestFocus();
			}
		}
	};

	private void registerReceivers() {
		IntentFilter intentFilter_actionMessage = new IntentFilter(
				"BACK_KEY_EVENT");
		registerReceiver(actionDel, intentFilter_actionMessage);
	}
	
	private void addTextChangeListener() {
		confirm_code_code1.addTextChangedListener(this);
		confirm_code_code2.addTextChangedListener(this);
		confirm_code_code3.addTextChangedListener(this);
		confirm_code_code4.addTextChangedListener(this);
		confirm_code_code5.addTextChangedListener(this);
		confirm_code_code6.addTextChangedListener(this);
	}
	
	/**
	 * The old username is the stored country code followed by the stored mobile number, and the
	 * new one is the USER_NAME extra. The reply reaches onHttpResponse under REGISTER_PAGEID,
	 * where the dialog shown here is closed, or is closed in onError.
	 */
	public void onConfirmClick(View view) {
		if (validate()) {
			YayePrefrences prefrences = YayePrefrences.getInstance(this);
			String username = getIntent().getStringExtra("USER_NAME");
			String old_number = prefrences.getCountryCode() + prefrences.getMobileNumber();
			GetCall call = new GetCall(Urls.CHANGE_NUMBER + "username="
					+ old_number + "&newusername=" + username, null, this,
					REGISTER_PAGEID);
			call.execute();
			ViewUtil.showDialog(this);
		}
	}
	
	/**
	 * Resends the same stored code, not a fresh one, to the URI-encoded USER_NAME extra on the
	 * shared work queue; the toast appears at once without waiting for a result.
	 */
	public void onResendClick(View view) {
		YayePrefrences prefrences = YayePrefrences.getInstance(this);

		SendSms sendSms = new SendSms(Urls.SEND_SMS + "&to="
				+ Uri.encode(getIntent().getStringExtra("USER_NAME"))
				+ "&text=" + prefrences.getRandomNumber());
		WorkQueue queue = WorkQueue.getInstance();
		queue.execute(sendSms);
		ViewUtil.callToast(this, "sent");
	}
	
	/**
	 * Both failure branches empty all six boxes, but only a wrong code sends focus back to box 1.
	 * The stored number goes through String.valueOf, so 123456 must equal the trimmed boxes joined
	 * as "123456".
	 */
	private boolean validate() {
		boolean valid = false;
		String s1 = confirm_code_code1.getText().toString().trim();
		String s2 = confirm_code_code2.getText().toString().trim();
		String s3 = confirm_code_code3.getText().toString().trim();
		String s4 = confirm_code_code4.getText().toString().trim();
		String s5 = confirm_code_code5.getText().toString().trim();
		String s6 = confirm_code_code6.getText().toString().trim();

		// The network check comes first, so no code is compared while offline.
		if (!Util.haveNetworkConnection(this)) {
			ViewUtil.callToast(getApplicationContext(), "No Internet Connection");
			confirm_code_code1.setText("");
			confirm_code_code2.setText("");
			confirm_code_code3.setText("");
			confirm_code_code4.setText("");
			confirm_code_code5.setText("");
			confirm_code_code6.setText("");
		} else if (!String.valueOf(prefrences.getRandomNumber()).equals(s1 + s2 + s3
				+ s4 + s5 + s6)) {
			ViewUtil.callToast(getApplicationContext(),
					"Enter a valid code on the sms");
			confirm_code_code1.setText("");
			confirm_code_code2.setText("");
			confirm_code_code3.setText("");
			confirm_code_code4.setText("");
			confirm_code_code5.setText("");
			confirm_code_code6.setText("");
			confirm_code_code1.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}
	
	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		if (callResponse != null) {
			if (pageId == REGISTER_PAGEID) {
				try {
					JSONObject res = new JSONObject(callResponse);
					String result = res.getString("result");
					// If "result" is missing, getString throws and the catch routes to onError,
					// which also closes the dialog.
					ViewUtil.closeDialog();
					if (result.equals("ok")) {
						String cc = getIntent().getStringExtra("COUNTRY_CODE");
						String mn = getIntent().getStringExtra("NUMBER");
						YayePrefrences prefrences = YayePrefrences.getInstance(this);
						// The COUNTRY_CODE and NUMBER extras become the stored identity, so later
						// old-number values in onConfirmClick are built from them.
						prefrences.setCountryCode(cc);
						prefrences.setMobileNumber(mn);
						
						Intent intent = new Intent(ConfirmCodeChangeNumberActivity.this,
								MessageListActivity.class);
						startActivity(intent);
						// Runs off the main thread; a failed disconnect is retried once, then the
						// connection is cleared and the message service is started again.
						Thread netThread = new Thread() {
							public void run() {
								
								
								if (XmppConnection.getInstance() != null	&& XmppConnection.getInstance().getConnection() != null) {
									try {
										XmppConnection.getInstance().getConnection().disconnect();
									} catch (Exception e) {
										e.printStackTrace();
										try {
											XmppConnection.getInstance().getConnection().disconnect();
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									}
								}
								XmppConnection.getInstance().setConnection(null);
								
								Intent messageService = new Intent(
										ConfirmCodeChangeNumberActivity.this,
										MessageReceiver.class);
								startService(messageService);
								
							}
						};

						netThread.start();
					} else {
						// Any result other than "ok" is shown as the toast text as it stands.
						ViewUtil.callToast(getApplicationContext(), result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(e.getMessage(), pageId);
				}
			}
		} 
	}
	
	@Override
	public void onError(String erroMeesage, int pageId) {
		// The error message is ignored; the user sees only a generic toast.
		ViewUtil.closeDialog();
		ViewUtil.callToast(getApplicationContext(), "Something went wrong, please try again");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceivers in onCreate.
		unregisterReceiver(actionDel);
	}
	
	@Override
	public void afterTextChanged(Editable e) {
		// Compared with beforelength, recorded for the same edit by beforeTextChanged.
		afterlength = e.length();
		if(beforelength<afterlength){
			String s1 = confirm_code_code1.getText().toString().trim();
			String s2 = confirm_code_code2.getText().toString().trim();
			String s3 = confirm_code_code3.getText().toString().trim();
			String s4 = confirm_code_code4.getText().toString().trim();
			String s5 = confirm_code_code5.getText().toString().trim();
			String s6 = confirm_code_code6.getText().toString().trim();
			// The next focus depends on the total digit count, not on the box that changed; for
			// example, three filled boxes give length 3 and focus moves to box 4.
			String s = s1 + s2 + s3 + s4 + s5 + s6;
			if (s.length() == 1) {
				confirm_code_code2.requestFocus();
			} else if (s.length() == 2) {
				confirm_code_code3.requestFocus();
			} else if (s.length() == 3) {
				confirm_code_code4.requestFocus();
			} else if (s.length() == 4) {
				confirm_code_code5.requestFocus();
			} else if (s.length() == 5) {
				confirm_code_code6.requestFocus();
			}
			else if(s.length() == 6) {

				// A sixth digit submits straight away, going through the same validation as a
				// click.
				onConfirmClick(confirm_code_code1);
			}
		} else {
			// On deletion, focus steps back one box without clearing any text.
			if (confirm_code_code2.hasFocus()) {
				confirm_code_code1.requestFocus();
			} else if (confirm_code_code3.hasFocus()) {
				confirm_code_code2.requestFocus();
			} else if(confirm_code_code4.hasFocus()){
				confirm_code_code3.requestFocus();
			} else if(confirm_code_code5.hasFocus()){
				confirm_code_code4.requestFocus();
			} else if(confirm_code_code6.hasFocus()){
				confirm_code_code5.requestFocus();
			}
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Saves the pre-edit length for afterTextChanged.
		beforelength = s.length();
	}
	
	/**
	 * Required by TextWatcher; all the work is done in the before and after callbacks.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		
	}

}
