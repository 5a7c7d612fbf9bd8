/*
 * Runs a two-step phone number change. The user enters the registered number and a new number,
 * each with a country code picked on a separate screen, and the entries are checked locally
 * against the stored preferences. On confirm, a GET asks the server about the new number with page
 * id 2. If its JSON result is "ok", a second GET sends an SMS with the stored random number to the
 * new number with page id 1, and that reply opens the confirmation screen. Both calls report back
 * through onHttpResponse or onError, told apart only by page id.
 */
package com.cynolix.yaye.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ChangeNumberActionBar;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.list.CountryCodeList;
import com.cynolix.yaye.model.CountyCodeModel;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import java.util.Iterator;

import org.json.JSONObject;

public class ChangeNumberRequestActivity extends BaseActivity implements AsyncTaskListener
{
	/**
	 * The code views hold the country codes returned from the picker, and the phone fields hold
	 * the typed digits. The two are joined with no separator wherever a full number is needed.
	 */
	private TextView register_user_code1, register_user_code2;
	private EditText register_user_phone1, register_user_phone2;
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which of the
	 * two code views the picked country belongs to.
	 */
	private static final int SELECT_COUNTRY_CODE_REQUEST1 = 0;
	private static final int SELECT_COUNTRY_CODE_REQUEST2 = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom action bar is installed before setContentView, and its back view is wired to
		// onBackClick, which acts like the system back button.
		ChangeNumberActionBar.addAction(this);
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ChangeNumberRequestActivity.this.onBackClick(v);
					}
				});
		setContentView(R.layout.change_number_request);
		
		register_user_code1 = (TextView) findViewById(R.id.register_user_code1);
		register_user_code2 = (TextView) findViewById(R.id.register_user_code2);
		register_user_phone1 = (EditText) findViewById(R.id.register_user_phone1);
		register_user_phone2 = (EditText) findViewById(R.id.register_user_phone2);
		
		CountryCodeList codeList = CountryCodeList.getInstance();
		// The list is a shared singleton, so clearing it first stops a second copy of every
		// country being added each time this screen is created.
		codeList.clear();
		JSONObject jsonObject = Util.loadJSONobjectOfCountriesWithCountryName(this);
		// Each key is a country name and its string value is the dialling code. The name also
		// serves as the flag image name.
		Iterator<String> iterator = jsonObject.keys();

		while (iterator.hasNext())
		{
			try
			{
				String countryName = iterator.next();
				CountyCodeModel countyCodeModel = new CountyCodeModel();
				countyCodeModel.setCountryName(countryName);       
				countyCodeModel.setFlagImageName(countryName);
				countyCodeModel.setCountryCode(jsonObject.getString(countryName));
				codeList.add(countyCodeModel);
			}
			catch(Exception e)
			{
				// A bad entry is logged and skipped, so the rest of the list still loads.
				e.printStackTrace();
			}
		}
	}
	
	public void onBackClick(View view)
	{
		onBackPressed();
	}
	
	public void onSelectCountryClick1(View view)
	{
		Intent county_code = new Intent(getApplicationContext(), CountyCodeActivity.class);
		startActivityForResult(county_code, SELECT_COUNTRY_CODE_REQUEST1);
	}
	
	public void onSelectCountryClick2(View view)
	{
		Intent county_code = new Intent(getApplicationContext(), CountyCodeActivity.class);
		startActivityForResult(county_code, SELECT_COUNTRY_CODE_REQUEST2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with data updates a code view. Cancelling the picker leaves the
		// previous code in place.
		if (requestCode == SELECT_COUNTRY_CODE_REQUEST1 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				String country_name = data.getStringExtra(CountyCodeActivity.COUNTRY_NAME);
				String country_code = data.getStringExtra(CountyCodeActivity.COUNTRY_CODE);
				register_user_code1.setText(country_code);
			}
		}
		else if (requestCode == SELECT_COUNTRY_CODE_REQUEST2 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				String country_name = data.getStringExtra(CountyCodeActivity.COUNTRY_NAME);
				String country_code = data.getStringExtra(CountyCodeActivity.COUNTRY_CODE);
				register_user_code2.setText(country_code);
			}
		}
	}
	public void onConfirmClick(View View)
	{
		// Nothing is sent unless validate passes, and validate shows its own toast when it fails.
		if(validate())
		{
			if (Util.haveNetworkConnection(ChangeNumberRequestActivity.this))
			{
				String new_number_byuser = register_user_code2.getText().toString().trim() + register_user_phone2.getText().toString().trim();
				// Page id 2 routes the reply to the user-check branch of onHttpResponse. The full
				// new number, code then digits, is appended to the URL unencoded.
				GetCall call = new GetCall(Urls.HAVE_USER+new_number_byuser, null, ChangeNumberRequestActivity.this, 2);
				call.execute();
			}
			else
			{
				ViewUtil.callToast(getApplicationContext(), "No internet connection !");
			}
		}
	}
	/**
	 * Checks run in order and stop at the first failure, which shows one toast. Both numbers must
	 * be non-empty and at least RegisterUserActivity.NUMBERCOUNT characters, the new number must
	 * differ from the old, and the old must equal the stored pair. For example, code "+1" with
	 * number "5550100" gives "+15550100". Any exception is logged and counts as invalid.
	 */
	private boolean validate()
	{
		boolean isValid = false;
		try
		{
			if(register_user_phone1.getText().toString().trim().equals(""))
			{
				ViewUtil.callToast(getApplicationContext(), "Enter your Registered mobile number");
			}
			else if(register_user_phone1.getText().toString().trim().length()<RegisterUserActivity.NUMBERCOUNT)
			{
				ViewUtil.callToast(getApplicationContext(), "Enter a valid Registered mobile number");
			}
			else if(register_user_phone2.getText().toString().trim().equals(""))
			{
				ViewUtil.callToast(getApplicationContext(), "Enter your new mobile number");
			}
			else if(register_user_phone2.getText().toString().trim().length() < RegisterUserActivity.NUMBERCOUNT)
			{
				ViewUtil.callToast(getApplicationContext(), "Enter a valid new mobile number");
			}
			else
			{
				String new_number_byuser = register_user_code2.getText().toString().trim() + register_user_phone2.getText().toString().trim();
				String oldnumber_by_user = register_user_code1.getText().toString() + register_user_phone1.getText().toString();
				if(new_number_byuser.equals(oldnumber_by_user))
				{
					ViewUtil.callToast(getApplicationContext(), "new number is same as old number");
				}
				else
				{
					YayePrefrences prefrences = YayePrefrences.getInstance(ChangeNumberRequestActivity.this);
					// The stored country code and mobile number are joined the same way as the
					// typed ones, so a plain string equality decides the match.
					String old_number =   prefrences.getCountryCode() + prefrences.getMobileNumber();
					if(old_number.equals(oldnumber_by_user))
					{
						isValid = true;
					}
					else
					{
						ViewUtil.callToast(getApplicationContext(), "Incorect Registered Number");	
					}
				}
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;
	}
	@Override
	public void onHttpResponse(String callResponse, int pageId)
	{
		try
		{
			//sms response page id
			if (pageId == 1)
			{
				// SMS reply: its body is not inspected. The dialog opened before the SMS call is
				// closed, and the confirmation screen gets the new number both whole and split
				// into code and digits.
				ViewUtil.closeDialog();
				String new_number_byuser = register_user_code2.getText().toString().trim() + register_user_phone2.getText().toString().trim();
				Intent intent = new Intent(ChangeNumberRequestActivity.this, ConfirmCodeChangeNumberActivity.class);
				intent.putExtra("USER_NAME",new_number_byuser );
				intent.putExtra("COUNTRY_CODE", register_user_code2.getText().toString().trim());
				intent.putExtra("NUMBER", register_user_phone2.getText().toString().trim());
				overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
				startActivity(intent);
			}
			//check user already
			else if (pageId == 2)
			{
				// User check: only a "result" of "ok" continues. Any other value becomes the toast
				// text, and a missing key throws and is logged.
				JSONObject jsnObj = new JSONObject(callResponse);
				String result = jsnObj.getString("result");
				ViewUtil.closeDialog();
				if(result.equals("ok"))
				{
					ViewUtil.showDialog(ChangeNumberRequestActivity.this);
					// The stored random number is sent as the SMS text. The recipient is
					// URI-encoded so a leading "+" survives the query string, and page id 1 routes
					// the reply to the branch above.
					String randomNumber = YayePrefrences.getInstance(ChangeNumberRequestActivity.this).getRandomNumber()+"";
					String new_number_byuser = register_user_code2.getText().toString().trim() + register_user_phone2.getText().toString().trim();
					GetCall call = new GetCall(Urls.SEND_SMS + "&to="+Uri.encode(new_number_byuser)+"&text=" + randomNumber, null, ChangeNumberRequestActivity.this, 1);
					call.execute();
				}
				else
				{
					ViewUtil.callToast(getApplicationContext(), result);
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	@Override
	public void onError(String error, int pageId)
	{
		// Any failed call, whatever its page id, closes the progress dialog and shows one generic
		// message.
		ViewUtil.closeDialog();
		ViewUtil.callToast(getApplicationContext(), "Something went wrong, please try again");
	}
}
