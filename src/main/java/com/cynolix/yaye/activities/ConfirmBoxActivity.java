/*
 * Shows a subject line and an editable field pre-filled with a group name, both taken from the
 * launching intent, and hands the edited name back to the caller. Cancel finishes with result 0
 * (RESULT_CANCELED). Next finishes with -1 (RESULT_OK) and a "groupName" extra, but only after the
 * text passes validation.
 */
package com.cynolix.yaye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;

public class ConfirmBoxActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String subjectName = getIntent().getStringExtra("SUBJECT");
		String groupName = getIntent().getStringExtra("groupName");
		setContentView(R.layout.confirm_box);
		getSupportActionBar().hide();
		subject = (TextView) findViewById(R.id.subject);
		add_subject_subject = (EditText) findViewById(R.id.add_subject_subject);
		subject.setText(subjectName);
		// append adds the group name after any text the layout already put in the field.
		add_subject_subject.append(groupName);
	}
	
	private TextView subject;
	private EditText add_subject_subject;
	
	public void onCancelClick(View view)
	{
		setResult(0);
		finish();
	}
	
	public void onNextClick(View view)
	{
		if(validate())
		{
			Intent intent = new Intent();
			intent.putExtra("groupName", add_subject_subject.getText().toString());
			setResult(-1, intent);
			finish();
		}
	}
	
	/**
	 * Empty or whitespace-only text fails first. Otherwise the trimmed text must pass
	 * Util.validateString, yet the caller receives the untrimmed text.
	 */
	private boolean validate()
	{
		boolean isValid = false;
		if(add_subject_subject.getText().toString().trim().equals(""))
		{
			ViewUtil.callToast(getApplicationContext(), "Please enter text");
		}
		else if(!Util.validateString(add_subject_subject.getText().toString().trim()))
		{
			ViewUtil.callToast(getApplicationContext(), "Enter a valid string");
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}
}
