/*
 * Lets the user change who belongs to an existing group chat. The group's stored member list is
 * matched against the app's contacts so current members start checked. Taps and a name search then
 * edit shared JSON objects that sit in both members (what is shown) and members_temp (the full
 * list). On save, checked contacts with a JID are invited to the multi-user chat and sent to the
 * server, while numbers without one go to the SMS screen; the server's reply then rewrites the
 * stored member list. Contacts added through the system editor are stored, looked up on the server
 * and merged back into the list.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.UpdateContactAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Queries;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeGroupMemberPutCall;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.model.GroupItemModel;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchUserImage;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for its own HTTP calls: pageId 1 is the member update and pageId 2 is
 * a number lookup for a newly added contact.
 */
public class UpdateGroupParticipantsActivity extends BaseActivity implements AsyncTaskListener {

	/**
	 * Passed to the contacts editor so it returns to this screen once the new contact is saved.
	 */
	public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";

	/***
	 * ListView
	 */
	private ListView yaye_contact_list_container;

	private YayePrefrences prefrences;

	/***
	 * Tag
	 */
	private static String TAG;

	/**
	 * Request code for the contacts editor; onActivityResult does not check it and handles any OK
	 * result that carries data.
	 */
	private static final int ON_ADD_ACTIVITY = 100;

	private EditText searchfield;

	private BaseAdapter adapter;

	private RelativeLayout add_contact_action_footer_layout;

	/**
	 * Conference JID built in onCreate from groupId, used for both the multi-user chat and the
	 * server update.
	 */
	private String groupJid;

	private String groupId;

	/**
	 * Rows currently shown; replaced by a filtered array while a search is active.
	 */
	private JSONArray members;
	/**
	 * Full contact list. Filtered arrays hold the same JSONObject instances, so a check made in a
	 * filtered view is also set here, which onCreateClick relies on.
	 */
	private JSONArray members_temp;
	private JSONArray groupItemModelsSelected;
	/**
	 * Parsed from GROUP_INFO.group_members before editing; used to start rows checked, to block
	 * unchecking them and in the analytics threshold.
	 */
	private JSONArray oldMembers;
	private JSONArray inviteNumbes;
	private JSONArray toNumbers;
	private JSONArray toNames;
	/**
	 * JIDs sent in the update; onHttpResponse appends the owner and stores the result as the new
	 * group_members.
	 */
	private JSONArray memberAdded;
	/**
	 * Taps that checked minus taps that unchecked, shown in the footer; it starts at 0 however
	 * many members start checked.
	 */
	int i = 0;
	private DataBase base;
	private TextView groupchat_selected;
	/**
	 * Written on a background thread in onCreate and read on the UI thread in onCreateClick, hence
	 * volatile; stays null while there is no XMPP connection, and invites are then skipped.
	 */
	protected volatile MultiUserChat mChat;

	/**
	 * Caches a row's views via setTag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView yaye_contact_name;
		public TextView yaye_contact_number;
		public ImageView yaye_contact_image;
		public ImageView yaye_contact__check;
		public CheckBox yaye_contact_checked;
		public ImageView yaye_logo;
		public TextView no_image;
	}

	/**
	 * Closes this screen when an ACTION_GROUP_CREATED broadcast arrives; registered at the end of
	 * onCreate.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast; leaving the receiver registered would keep the activity
		// referenced after it is gone.
		unregisterReceiver(groupReceiver);
	}

	/**
	 * Opens the system editor for a new, blank contact; the result comes back in onActivityResult.
	 */
	public void onAddContactClick(View view) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Set while the editor is open and cleared in onActivityResult whatever the result.
		AddGroupParticipantsActivity.addingContact = true;
		intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
		startActivityForResult(intent, ON_ADD_ACTIVITY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaye_contact_list);
		yaye_contact_list_container = (ListView) findViewById(R.id.yaye_contact_list_container);
		UpdateContactAction.addAction(this);
		View view = getSupportActionBar().getCustomView();
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddContactClick(v);
			}
		});
		// The group id arrives under the key grpupid, so the launching code must use this exact
		// key.
		this.groupId = getIntent().getStringExtra("grpupid");
		this.groupJid = groupId + "@conference.chat.example";
		add_contact_action_footer_layout = (RelativeLayout) findViewById(R.id.add_contact_action_footer_layout);
		// The footer with the selection count stays hidden until the first tap on a row.
		add_contact_action_footer_layout.setVisibility(View.GONE);
		groupchat_selected = (TextView) findViewById(R.id.groupchat_selected);
		this.prefrences = YayePrefrences.getInstance(this);
		TAG = this.getClass().getName();
		toNumbers = new JSONArray();
		toNames = new JSONArray();
		inviteNumbes = new JSONArray();
		// Must run after groupId is set, since it loads that group's members.
		registerAdapter();
		// The MultiUserChat is built off the UI thread; until it exists onCreateClick sends no
		// invites.
		new Thread() {
			public void run() {
				if (XmppConnection.getInstance().getConnection() != null) {
					mChat = new MultiUserChat(XmppConnection.getInstance().getConnection(), groupJid);
				}

			}
		}.start();
		// searchUser needs the adapter created by registerAdapter, because each edit calls
		// notifyDataSetChanged on it.
		searchUser();
		registerBroadcast();

	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter("ACTION_GROUP_CREATED");
		registerReceiver(groupReceiver, intentFilter);
	}

	private void searchUser() {
		this.searchfield = (EditText) findViewById(R.id.searchfield);

		this.searchfield.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps in a filtered array but keeps the same adapter, which reads members on
				// every call.
				UpdateGroupParticipantsActivity.this.members = selectSearchItems(s.toString());
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Case-insensitive substring match on CONTACTS_NAME over the full list: searching an keeps
	 * Anna and Dan, and an empty string matches every entry, restoring the whole list. If
	 * getString throws on an entry, the matches found before it are returned.
	 */
	public JSONArray selectSearchItems(String search) {
		JSONArray search_array = new JSONArray();
		try {
			for (int i = 0; i < members_temp.length(); i++) {

				JSONObject jsonObject = members_temp.getJSONObject(i);
				String name = jsonObject.getString("CONTACTS_NAME");

				if (name.toLowerCase().contains(search.toLowerCase())) {
					search_array.put(jsonObject);
				}

			}
			return search_array;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return search_array;
	}

	private void registerAdapter() {
		try {
			base = new DataBase(this);
			JSONObject groupinfo = base.selectGroupInfo(groupId);
			// group_members holds a JSON array of JIDs stored as text.
			oldMembers = new JSONArray(groupinfo.getString("group_members"));
			members = base.selectYayeContacts();
			// Same array, not a copy: both fields point at one list until a search replaces
			// members.
			members_temp = members;
			for (int i = 0; i < members.length(); i++) {
				JSONObject jsonObject = members.getJSONObject(i);
				for (int j = 0; j < oldMembers.length(); j++) {
					String string = oldMembers.getString(j);
					if (jsonObject.has("JID")) {
						// Both sides go through Util.getBareJid before comparing, so the match
						// ignores whatever that call strips.
						if (Util.getBareJid(string).equals(Util.getBareJid(jsonObject.getString("JID")))) {
							jsonObject.put("checked", true);
						}
					}
				}
			}
			this.adapter = new ContectAdapter();
			yaye_contact_list_container.setAdapter(adapter);

			yaye_contact_list_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Position indexes members, the possibly filtered list on screen.
						JSONObject jsonObject = members.getJSONObject(position);
						RelativeLayout l = (RelativeLayout) view;
						// The row's hidden CheckBox holds the state bound by getView and decides
						// whether this tap checks or unchecks.
						CheckBox group_member_checked = (CheckBox) l.findViewById(R.id.yaye_contact_checked);
						if (group_member_checked.isChecked()) {
							// Membership is tested as a substring of the old list's JSON text, so
							// existing members cannot be unchecked.
							String old = oldMembers.toString();
							if (jsonObject.has("JID")) {

								// Existing group members stay selected
								if (!(jsonObject.has("JID") && old.contains(jsonObject.getString("JID")))) {
									group_member_checked.setChecked(false);
									jsonObject.put("checked", false);
									add_contact_action_footer_layout.setVisibility(View.VISIBLE);
									// Count drops by one; 0 and 1 use the singular label, so 2
									// becomes 1 Member.
									i--;
									if (i == 0 || i == 1)
										groupchat_selected.setText(i + " Member");
									else
										groupchat_selected.setText(i + " Members");
								}
							} else {
								// A contact without a JID is never an existing member, so it can
								// always be unchecked.
								group_member_checked.setChecked(false);
								jsonObject.put("checked", false);
								add_contact_action_footer_layout.setVisibility(View.VISIBLE);
								i--;
								if (i == 0 || i == 1)
									groupchat_selected.setText(i + " Member");
								else
									groupchat_selected.setText(i + " Members");
							}

						} else {
							// Unchecked row: check it and raise the count, so 1 becomes 2 Members.
							group_member_checked.setChecked(true);
							jsonObject.put("checked", true);
							add_contact_action_footer_layout.setVisibility(View.VISIBLE);
							i++;
							if (i == 0 || i == 1)
								groupchat_selected.setText(i + " Member");
							else
								groupchat_selected.setText(i + " Members");
						}

						// Redraws so the check mark image follows the JSON checked flag.
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads members at call time, so replacing that field and calling notifyDataSetChanged is
	 * enough to show a new list.
	 */
	public class ContectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = members.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View rowView = convertView;
			final ViewHolder contectView;
			// Views are inflated and cached only for a new row; recycled rows reuse the ViewHolder
			// from their tag.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.yaye_contact_item, null, true);
				contectView = new ViewHolder();
				contectView.yaye_contact_name = (TextView) rowView.findViewById(R.id.yaye_contact_name);
				Util.setBlockFont(contectView.yaye_contact_name, UpdateGroupParticipantsActivity.this);
				contectView.yaye_contact_image = (ImageView) rowView.findViewById(R.id.yaye_contact_image);
				contectView.yaye_contact__check = (ImageView) rowView.findViewById(R.id.yaye_contact__check);
				contectView.yaye_contact_checked = (CheckBox) rowView.findViewById(R.id.yaye_contact_checked);
				contectView.yaye_logo = (ImageView) rowView.findViewById(R.id.yaye_logo);
				contectView.yaye_contact_number = (TextView) rowView.findViewById(R.id.yaye_contact_number);
				contectView.no_image = (TextView) rowView.findViewById(R.id.no_image);

				rowView.setTag(contectView);
			} else {
				contectView = (ViewHolder) rowView.getTag();
			}
			try {
				JSONObject jsonObject = members.getJSONObject(position);
				// Branches below set visibility explicitly so a recycled row does not show the
				// previous contact's photo or initials.
				contectView.yaye_contact_number.setVisibility(View.VISIBLE);
				String name = jsonObject.getString("CONTACTS_NAME");
				String number_or = jsonObject.getString("CONTACTS_NUMBER_OR");
				String type = jsonObject.getString("TYPE");
				// Shows the original number with its type label, such as 5550100 (Mobile).
				contectView.yaye_contact_number.setText(number_or + " (" + type + ")");

				String jid = null;
				contectView.yaye_logo.setVisibility(View.GONE);
				if (jsonObject.has("JID")) {
					jid = jsonObject.getString("JID");
					contectView.yaye_contact_checked.setChecked(false);
					contectView.no_image.setVisibility(View.GONE);

					if (jid != null) {
						contectView.yaye_logo.setVisibility(View.VISIBLE);
						String userNumber = Util.getUserName(jid);
						// Uses the cached thumbnail if Util.userImageExsists finds one, decoded
						// with a 100 by 100 target; otherwise shows the text from Util.getName in
						// place of a photo.
						if (Util.userImageExsists(userNumber)) {
							contectView.no_image.setVisibility(View.GONE);
							contectView.yaye_contact_image.setVisibility(View.VISIBLE);
							Bitmap thumbBmp = PhotoUtils.decodeSampledBitmapFromFile(
									PhotoUtils.getUserThumbUriPath(userNumber), 100, 100);
							contectView.yaye_contact_image.setImageBitmap(thumbBmp);
						} else {
							contectView.yaye_contact_image.setVisibility(View.GONE);
							contectView.no_image.setVisibility(View.VISIBLE);
							contectView.no_image.setText(Util.getName(name));
						}
					} else {
						contectView.yaye_contact_image.setVisibility(View.GONE);
						contectView.no_image.setVisibility(View.VISIBLE);
						contectView.no_image.setText(Util.getName(name));
					}
				} else {
					contectView.yaye_contact_image.setVisibility(View.GONE);
					contectView.no_image.setVisibility(View.VISIBLE);
					contectView.no_image.setText(Util.getName(name));
				}

				contectView.yaye_contact__check.setVisibility(View.GONE);
				// The check mark image follows the JSON flag, and the hidden CheckBox is set true
				// for checked rows.
				if (jsonObject.getBoolean("checked")) {
					contectView.yaye_contact_checked.setChecked(true);
					BitmapDrawable bitmap_ = ((BitmapDrawable) getResources().getDrawable(R.drawable.check_mark));
					contectView.yaye_contact__check.setVisibility(View.VISIBLE);
					contectView.yaye_contact__check.setImageBitmap(bitmap_.getBitmap());
				} else {
					contectView.yaye_contact__check.setVisibility(View.GONE);
				}
				contectView.yaye_contact_name.setText(name);

				GroupItemModel model = new GroupItemModel();
				model.setJid(jid);
				// The CheckBox stays hidden; only its state is used, by the click handler.
				contectView.yaye_contact_checked.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return rowView;
		}
	}

	/**
	 * Scans members_temp rather than members, so selections hidden by an active search are still
	 * sent.
	 */
	public void onCreateClick(View view) {
		// Output lists are rebuilt on each press so a second press does not send entries twice.
		memberAdded = new JSONArray();
		toNumbers = new JSONArray();
		toNames = new JSONArray();
		inviteNumbes = new JSONArray();
		try {
			groupItemModelsSelected = new JSONArray();
			for (int i = 0; i < members_temp.length(); i++) {
				JSONObject jsonObject = members_temp.getJSONObject(i);
				if (jsonObject.getBoolean("checked")) {
					groupItemModelsSelected.put(jsonObject);

					if (jsonObject.has("JID")) {
						// Existing members stay checked, so memberAdded ends up as the whole new
						// member list, not only newcomers.
						memberAdded.put(jsonObject.getString("JID"));
						MultiUserChat chat = mChat;
						if (chat != null) {
							// Invites go out before the server call, and only if the chat object
							// was ready.
							chat.invite(jsonObject.getString("JID"), "added");
						}
					} else {

						// Contacts without a JID get an SMS instead: the original number and name
						// feed the message, the stored CONTACTS_NUMBER goes to the server.
						toNumbers.put(jsonObject.getString("CONTACTS_NUMBER_OR"));
						toNames.put(jsonObject.getString("CONTACTS_NAME"));
						inviteNumbes.put(jsonObject.getString("CONTACTS_NUMBER"));
					}
				}
			}
			// Built from the stored country code and mobile number.
			String ownerJid = prefrences.getCountryCode() + prefrences.getMobileNumber()
					+ "@chat.example";
			// Tags the analytics event when selections exceed the old member count less one: with
			// 4 old members, 3 JIDs plus 1 number gives 4 > 3 and fires it, while 3 JIDs alone
			// does not.
			if (inviteNumbes.length() + memberAdded.length() > oldMembers.length() - 1) {
				localaticsFriendsInvitedAfterSignUp();
			}

			// The SMS screen opens right away, before the server update is sent, and needs the
			// group name from GROUP_INFO.
			if (toNumbers.length() > 0) {
				Intent sendSMSIntent = new Intent(getApplicationContext(), SendSmsActivity.class);
				sendSMSIntent.putExtra("TO_NAMES", toNames.toString());
				sendSMSIntent.putExtra("TO_NUMBERS", toNumbers.toString());
				JSONObject groupinfo = base.selectGroupInfo(groupId);
				sendSMSIntent.putExtra("groupName", groupinfo.getString("group_name"));
				startActivity(sendSMSIntent);
			}

			// The update is sent only with a network connection; the dialog shown here is closed
			// in onHttpResponse or onError.
			if (Util.haveNetworkConnection(getApplicationContext())) {
				ViewUtil.showDialog(this);
				String url = Urls.FILE_UPLOAD;
				// pageId 1 routes the reply to the member-list write in onHttpResponse.
				ChangeGroupMemberPutCall call = new ChangeGroupMemberPutCall(url, null, this, 1,
						groupJid, ownerJid, memberAdded, inviteNumbes);
				call.execute();
			} else {
				ViewUtil.callToast(getApplicationContext(), getString(R.string.no_internet_connectiion));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Dispatches on the pageId given to the call: 1 saves the new member list and closes the
	 * screen, 2 merges a number lookup into the contacts.
	 */
	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		ViewUtil.closeDialog();
		if (pageId == 1) {
			DataBase base = new DataBase(this);
			String ownerJid = prefrences.getCountryCode() + prefrences.getMobileNumber()
					+ "@chat.example";
			// The owner's JID is appended only for the local copy, after the request has gone out.
			memberAdded.put(ownerJid);
			// Single quotes in the JSON are doubled so the text stays one SQL string literal, and
			// the group id is quoted with sqlEscapeString.
			String query = "UPDATE GROUP_INFO SET group_members='" + memberAdded.toString().replace("'", "''")
					+ "' WHERE group_id=" + DatabaseUtils.sqlEscapeString(groupId);
			base.Update(query);

			finish();
		} else if (pageId == 2) {
			try {
				JSONObject jsonObject = new JSONObject(callResponse);
				// The lookup reply is an object whose result array holds one entry per match.
				JSONArray array = jsonObject.getJSONArray("result");

				for (int i = 0; i < array.length(); i++) {
					jsonObject = array.getJSONObject(i);
					String createdTime = jsonObject.getString("createdTime");
					String jid = jsonObject.getString("jid");
					String userData = jsonObject.getString("userData");
					String number = jsonObject.getString("number");
					long imageUpdateTime = 0;
					if (jsonObject.has("imageUpdateTime"))
						imageUpdateTime = jsonObject.getLong("imageUpdateTime");

					// userData is itself JSON text; its NICKNAME replaces it as the name stored
					// for the contact.
					if (userData != null && !userData.equals("")) {
						JSONObject userDataJSONObject = new JSONObject(userData);
						userData = userDataJSONObject.getString("NICKNAME");

						// Separate try so a missing PICTURE flag or a failure here does not stop
						// the contact update below.
						try {
							Boolean picture = userDataJSONObject.getBoolean("PICTURE");
							if (picture && Util.haveNetworkConnection(getApplicationContext())) {
								// Fetches a photo only when none is cached yet, handing the job to
								// WorkQueue.
								if (!Util.userImageExsists(Util.getUserName(jid))) {

									FetchUserImage fetchUserImage = new FetchUserImage(
											Util.getUserName(jid), UpdateGroupParticipantsActivity.this);
									WorkQueue.getInstance().execute(fetchUserImage);

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Writes the server's data onto the local contact row.
					String contact = Queries.updateContact(jid, createdTime, userData, number,
							imageUpdateTime);

					DataBase base = new DataBase(this);

					base.Update(contact);
					// The full list is reloaded and shown for each entry, which also drops any
					// search filter; Util.keepChecked gets the old and reloaded lists before
					// members_temp is replaced.
					members = base.selectYayeContacts();
					Util.keepChecked(members_temp, members);
					members_temp = members;
					adapter = new ContectAdapter();
					yaye_contact_list_container.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onError(String result, int pageId) {
		ViewUtil.closeDialog();
		ViewUtil.callToast(getApplicationContext(), getString(R.string.server_time_out));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cleared before the result is checked, so a cancelled editor also resets it.
		AddGroupParticipantsActivity.addingContact = false;
		if (intent != null && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			DataBase base = new DataBase(this);
			if (uri != null) {
				try {
					ContentResolver cr = getContentResolver();

					Cursor phonesCursor = null;
					// The returned URI points at the new contact; each row gives its id and
					// display name.
					Cursor cur = getContentResolver().query(uri, null, null,
							null, null);
					if (cur != null && cur.getCount() > 0) {
						while (cur.moveToNext()) {
							String id = cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts._ID));
							String name = cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

							// Loads every phone row for that contact id; each number is stored and
							// looked up on its own.
							phonesCursor = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?",
											new String[] { id }, null);
							String numberPhon = "";
							while ((phonesCursor != null && phonesCursor
									.moveToNext())) {
								numberPhon = phonesCursor
										.getString(phonesCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Keeps the number as typed for display and SMS before it is
								// normalized.
								String CONTACTS_NUMBER_OR = numberPhon;
								String contactId = phonesCursor
										.getString(phonesCursor
												.getColumnIndex(ContactsContract.Data._ID));
								String version = phonesCursor
										.getString(phonesCursor
												.getColumnIndex(ContactsContract.RawContacts.VERSION));

								int NUMBER_Type = phonesCursor
										.getInt(phonesCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String customLabel = phonesCursor
										.getString(phonesCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

								// Turns the phone type into a readable label, using the custom
								// label for custom types.
								String label = (String) ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(getResources(),
												NUMBER_Type, customLabel);

								numberPhon = Util.getRequiredNumber(numberPhon);

								YayePrefrences prefrence = YayePrefrences
										.getInstance(this);

								String mobilephonenumber = prefrence
										.getMobileNumber();

								// Skip short numbers and the user's own number
								if (numberPhon.trim().length() < 6
										|| (numberPhon
												.contains(mobilephonenumber) && !mobilephonenumber
												.equals(""))) {
									// The empty-string guard matters because every string contains
									// the empty string, so with no stored mobile number every
									// contact would be skipped; a normalized number of 5
									// characters is dropped too.
									continue;
								}

								ContentValues values = new ContentValues();
								values.put("CONTACTS_NUMBER", numberPhon);
								values.put("CONTACTS_NAME", name);
								values.put("TYPE", label);
								values.put("VERSION", version);
								values.put("CONTACTID", contactId);
								values.put("CONTACTS_NUMBER_OR",
										CONTACTS_NUMBER_OR);
								// Inserted before the lookup, so the contact is stored even when
								// offline.
								base.Insert("CONTACT", values);

								if (Util.haveNetworkConnection(getApplicationContext())) {
									StringBuilder url = new StringBuilder();
									url.append(Urls.SEARCH_NUMBER);
									url.append(numberPhon);
									// pageId 2 sends the reply to the lookup branch of
									// onHttpResponse.
									GetCall call = new GetCall(url.toString(),
											null, this, 2);
									call.execute();
								} else {
									ViewUtil.callToast(
											getApplicationContext(),
											getString(R.string.no_internet_connectiion));
								}

							}
						}
					}
					// Reloads and shows the full list, clearing any search filter;
					// Util.keepChecked receives the previous and reloaded lists before the swap.
					members = base.selectYayeContacts();
					Util.keepChecked(members_temp, members);
					members_temp = members;
					adapter = new ContectAdapter();
					yaye_contact_list_container.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts use members.length(), the size of the list being shown, not the selection: 10 shown
	 * contacts and 2 invite numbers report 10, 2 and 12.
	 */
	public void localaticsFriendsInvitedAfterSignUp() {
		Map<String, String> values = new HashMap<String, String>();
		values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, "" + members.length());
		values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, "" + inviteNumbes.length());
		values.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, ""
				+ (members.length() + inviteNumbes.length()));
		Localytics.tagEvent(Constants.LocalaticsEvents.FRIENDS_INVITED_AFTER_SIGN_UP, values);
	}
}
