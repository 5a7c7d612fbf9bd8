/*
 * Lets the user attach a tag to the contact whose jid came in the launching intent, with
 * suggestions from the relation string array. A non-blank tag is written to the database and the
 * screen returns RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.cynolix.yaye.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;

@SuppressLint("NewApi")
public class ConfirmTag extends Activity {

	private AutoCompleteTextView group_info_tag;
	private String jid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_tag);
		group_info_tag = (AutoCompleteTextView) findViewById(R.id.group_info_tag);
		jid = getIntent().getStringExtra("jid");
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(false);
		
		String relation []= getResources().getStringArray(R.array.relation);
		// The suggestions come from a fixed resource array, but any typed text is accepted as the
		// tag.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, relation);
		adapter.setNotifyOnChange(true);		
		group_info_tag.setAdapter(adapter);
	}
	
	public void onAddClick(View v) {
		if(validate()){
			setResult(RESULT_OK);
			DataBase db = new DataBase(this);
			// The text is trimmed before it is stored, so "  Friend " is saved as "Friend".
			db.updateContact(jid,group_info_tag.getText().toString().trim());
			finish();
		}
	}
	
	private boolean validate(){
		boolean success = true;
		// Whitespace-only input counts as empty; it keeps the screen open with a toast and sets no
		// result.
		if(group_info_tag.getText().toString().trim().equals("")){
			success = false;
			ViewUtil.callToast(getApplicationContext(), "Add a tag or cancel"); 
		}
		return success;
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
