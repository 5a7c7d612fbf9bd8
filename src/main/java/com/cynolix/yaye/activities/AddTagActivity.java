package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.AddTagActionBar;
import com.cynolix.yaye.database.DataBase;

/**
 * Tags a group member with a relation: by jid when the caller has it, else by
 * the contact's number.
 */
public class AddTagActivity extends BaseActivity {

	private AutoCompleteTextView group_info_tag;
	private TextView done;
	private String jid;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tag);
		AddTagActionBar.addAction(this);

		jid = getIntent().getStringExtra("jid");
		number = getIntent().getStringExtra("number");

		TextView add_tag_name = (TextView) findViewById(R.id.add_tag_name);
		add_tag_name.setText(getIntent().getStringExtra("CONTACTS_NAME"));

		group_info_tag = (AutoCompleteTextView) findViewById(R.id.group_info_tag);
		String relation[] = getResources().getStringArray(R.array.relation);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, relation);
		group_info_tag.setAdapter(adapter);

		done = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneClick(v);
			}
		});
		group_info_tag.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				done.setVisibility(s.toString().trim().equals("") ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void onDoneClick(View view) {
		String tag = group_info_tag.getText().toString().trim();
		DataBase dataBase = new DataBase(this);
		if (jid != null) {
			dataBase.updateContact(jid, tag);
		} else {
			dataBase.updateContactWithNumber(number, tag);
		}
		setResult(RESULT_OK);
		finish();
	}
}
