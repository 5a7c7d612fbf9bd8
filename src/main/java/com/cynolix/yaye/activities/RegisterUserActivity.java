package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.RegisterUserAction;
import com.cynolix.yaye.http.SendSms;
import com.cynolix.yaye.list.CountryCodeList;
import com.cynolix.yaye.model.CountyCodeModel;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Launcher: a registered user goes home, a user whose SMS code is awaited goes
 * back to ConfirmCodeActivity, a new user picks a country, types a number and
 * gets the code by SMS.
 */
public class RegisterUserActivity extends BaseActivity {

	/** minimum length of a national phone number */
	public static final int NUMBERCOUNT = 7;

	private static final int SELECT_COUNTRY_CODE_REQUEST = 0;

	private TextView register_user_code;
	private TextView register_user_country;
	private EditText register_user_phone;
	private YayePrefrences prefrences;
	private boolean receiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefrences = YayePrefrences.getInstance(this);
		if (prefrences.isRegistered()) {
			Intent intent = new Intent(this, MessageListActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.register_user);
		RegisterUserAction.addAction(this);

		register_user_code = (TextView) findViewById(R.id.register_user_code);
		register_user_country = (TextView) findViewById(R.id.register_user_country);
		register_user_phone = (EditText) findViewById(R.id.register_user_phone);
		register_user_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectCountryClick(v);
			}
		});
		register_user_country.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectCountryClick(v);
			}
		});
		findViewById(R.id.register_user_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClick(v);
			}
		});

		CountryCodeList codeList = CountryCodeList.getInstance();
		codeList.clear();
		JSONObject jsonObject = Util.loadJSONobjectOfCountriesWithCountryName(this);
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			try {
				String countryName = iterator.next();
				CountyCodeModel countyCodeModel = new CountyCodeModel();
				countyCodeModel.setCountryName(countryName);
				countyCodeModel.setFlagImageName(countryName);
				countyCodeModel.setCountryCode(jsonObject.getString(countryName));
				codeList.add(countyCodeModel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		IntentFilter intentFilter = new IntentFilter("ACTION_USER_REGISTERED_ACTIVITY");
		registerReceiver(registeredReceiver, intentFilter);
		receiverRegistered = true;

		if (prefrences.isVerifing()) {
			// the code was sent already: back to the code screen, this one stays below it
			register_user_code.setText(prefrences.getCountryCode());
			register_user_phone.setText(prefrences.getMobileNumber());
			Intent intent = new Intent(this, ConfirmCodeActivity.class);
			startActivity(intent);
		}
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	public void onSelectCountryClick(View view) {
		Intent county_code = new Intent(getApplicationContext(), CountyCodeActivity.class);
		startActivityForResult(county_code, SELECT_COUNTRY_CODE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_COUNTRY_CODE_REQUEST && resultCode == RESULT_OK) {
			if (data != null) {
				String country_name = data.getStringExtra(CountyCodeActivity.COUNTRY_NAME);
				String country_code = data.getStringExtra(CountyCodeActivity.COUNTRY_CODE);
				register_user_country.setText(country_name);
				register_user_code.setText(country_code);
			}
		}
	}

	public void onConfirmClick(View view) {
		if (validate()) {
			if (Util.haveNetworkConnection(this)) {
				String countryCode = register_user_code.getText().toString().trim();
				String number = register_user_phone.getText().toString().trim();
				prefrences.setCountryCode(countryCode);
				prefrences.setMobileNumber(number);

				SendSms sendSms = new SendSms(Urls.SEND_SMS + "&to=" + Uri.encode(countryCode + number) + "&text=" + prefrences.getRandomNumber());
				WorkQueue workQueue = WorkQueue.getInstance();
				workQueue.execute(sendSms);

				Intent intent = new Intent(this, ConfirmCodeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			} else {
				ViewUtil.callToast(getApplicationContext(), "No internet connection !");
			}
		}
	}

	private boolean validate() {
		boolean isValid = false;
		String number = register_user_phone.getText().toString().trim();
		if (register_user_code.getText().toString().trim().equals("")) {
			ViewUtil.callToast(getApplicationContext(), "Select your country");
		} else if (number.equals("")) {
			ViewUtil.callToast(getApplicationContext(), "Enter your mobile number");
		} else if (number.length() < NUMBERCOUNT) {
			ViewUtil.callToast(getApplicationContext(), "Enter a valid mobile number");
		} else {
			isValid = true;
		}
		return isValid;
	}

	private BroadcastReceiver registeredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(registeredReceiver);
		}
	}
}
