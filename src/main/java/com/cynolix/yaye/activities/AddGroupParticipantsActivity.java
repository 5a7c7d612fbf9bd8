/*
 * Shows the device's contacts from the local database as a searchable list, lets the user tick
 * participants, and passes the ticked rows as JSON to AddedGroupParticipantsActivity together with
 * the group id and name. members is the list on screen and members_temp the full list; the search
 * filter fills members with the same row objects, so a tick made on either one changes both. The
 * user can also open the system contact editor; on return the new contact's numbers are stored,
 * each is looked up over HTTP, and the response updates the rows and rebuilds the list. Two
 * broadcasts close the screen or reload it after a contact sync.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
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

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.AddContactAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Queries;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.model.GroupItemModel;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchUserImage;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own GetCall lookups, so onHttpResponse and onError receive the
 * results of the searches started in onActivityResult.
 */
public class AddGroupParticipantsActivity extends BaseActivity implements
		AsyncTaskListener {

	/**
	 * Extra sent to the contact editor asking it to return here once the new contact is saved.
	 */
	public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";

	/**
	 * Request code passed to startActivityForResult; onActivityResult does not check it, so any
	 * returning result is handled the same way.
	 */
	private static final int ON_ADD_ACTIVITY = 0;

	private static String TAG;
	/**
	 * Rows the adapter is showing: the whole list, or the search matches; onItemClick positions
	 * index into this array.
	 */
	private JSONArray members;
	/**
	 * Full contact list; search, selection sync and onCreateClick all read from it, so ticks
	 * hidden by an active filter are still kept.
	 */
	private JSONArray members_temp;
	private BaseAdapter adapter;
	private ListView yaye_contact_list_container;
	private RelativeLayout add_contact_action_footer_layout;
	private TextView groupchat_selected, create_group_instruction_1,
			create_group_instruction_2;
	private YayePrefrences prefrences;

	/**
	 * Set while the contact editor is open and cleared by any returning result.
	 */
	public static boolean addingContact = false;
	private String groupId;
	private EditText searchfield;
	private JSONArray groupItemModelsSelected;
	private String groupName;

	/**
	 * Count of ticked contacts shown in the footer label; taps change it by one, and keepChecked
	 * replaces it with Util.keepChecked's result.
	 */
	int i = 0;

	@Override
	protected void onDestroy() {
		// Both receivers are registered in onCreate, so each unregister here has a matching
		// registration.
		super.onDestroy();
		unregisterReceiver(groupReceiver);
		unregisterReceiver(actionContactSync);
	}

	/**
	 * Closes this screen when ACTION_GROUP_CREATED is broadcast.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public void onAddContactClick(View v) {

		Intent onSaveIntent = new Intent(Intent.ACTION_INSERT);
		onSaveIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		addingContact = true;
		// Empty name and phone open a blank insert form; the result arrives in onActivityResult.
		onSaveIntent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED,
				true);
		onSaveIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
		onSaveIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
		startActivityForResult(onSaveIntent, ON_ADD_ACTIVITY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaye_contact_list);

		yaye_contact_list_container = ((ListView) this
				.findViewById(R.id.yaye_contact_list_container));

		// Sets up the custom action bar view whose back and next buttons are wired just below;
		// "next" opens the contact editor, not the create step.
		AddContactAction.addAction(this);

		View c = getSupportActionBar().getCustomView();

		c.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});

		c.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddContactClick(v);
			}
		});

		Intent intent = getIntent();
		// The key is spelled "grpupid"; the sender must use the same key or groupId is null and
		// gets forwarded as null.
		groupId = intent.getStringExtra("grpupid");
		groupName = intent.getStringExtra("groupName");

		add_contact_action_footer_layout = ((RelativeLayout) this
				.findViewById(R.id.add_contact_action_footer_layout));
		// The footer stays hidden until the first tick; no other line in this class hides it
		// again.
		add_contact_action_footer_layout.setVisibility(View.GONE);
		groupchat_selected = ((TextView) this
				.findViewById(R.id.groupchat_selected));
		prefrences = YayePrefrences.getInstance(this);
		create_group_instruction_1 = (TextView) findViewById(R.id.create_group_instruction_1);
		create_group_instruction_2 = (TextView) findViewById(R.id.create_group_instruction_2);
		Util.setHeavyFont(create_group_instruction_1, this);
		Util.setHeavyFont(create_group_instruction_2, this);

		// Order matters: registerAdapter must set an adapter before searchUser, because every text
		// change calls adapter.notifyDataSetChanged().
		TAG = this.getClass().getName();
		registerAdapter();
		searchUser();
		registerBroadcast();
		// The contact sync runs only when prefrences.isInstalled() is false.
		if (!prefrences.isInstalled())
			ViewUtil.syncContacts(this);

	}

	/**
	 * Reloads the list after an ACTION_CONTACTSYNC broadcast, keeping the ticks, and closes the
	 * dialog opened through ViewUtil.
	 */
	private BroadcastReceiver actionContactSync = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			DataBase d = new DataBase(AddGroupParticipantsActivity.this);
			// keepChecked runs before members_temp is replaced, so Util.keepChecked receives the
			// old full list along with the freshly loaded one.
			members = keepChecked(d.selectYayeContacts());
			members_temp = members;
			adapter = new ContectAdapter();
			yaye_contact_list_container.setAdapter(adapter);
			ViewUtil.closeDialog();
		}
	};

	/**
	 * Receivers are matched by plain action strings, so senders must broadcast exactly
	 * "ACTION_GROUP_CREATED" and "ACTION_CONTACTSYNC".
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter_actionGroupCreated = new IntentFilter(
				"ACTION_GROUP_CREATED");
		registerReceiver(groupReceiver, intentFilter_actionGroupCreated);

		IntentFilter intentFilter_actionMessage = new IntentFilter(
				"ACTION_CONTACTSYNC");
		registerReceiver(actionContactSync, intentFilter_actionMessage);

	}

	private void searchUser() {
		searchfield = (EditText) findViewById(R.id.searchfield);

		searchfield.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each edit re-filters from the full list rather than the current matches, so deleting
			// characters widens the results again.
			public void afterTextChanged(Editable s) {
				members = selectSearchItems(s.toString());
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Does a case-insensitive substring match on CONTACTS_NAME; an empty query matches every row,
	 * since every string contains "". For example, "an" matches both "Anna" and "Dan". A row
	 * without CONTACTS_NAME throws, which ends the loop and returns only the matches found before
	 * it.
	 */
	public JSONArray selectSearchItems(String s) {
		JSONArray jsarr = new JSONArray();
		try {

			for (int k = 0; k < members_temp.length(); k++) {

				JSONObject jsobj = members_temp.getJSONObject(k);
				String name = jsobj.getString("CONTACTS_NAME");

				if (name.toLowerCase().contains(s.toLowerCase())) {
					jsarr.put(jsobj);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsarr;
	}

	/**
	 * Loads the first list straight from the database, without keepChecked, because no earlier
	 * selection exists yet.
	 */
	private void registerAdapter() {
		DataBase d = new DataBase(this);
		members = d.selectYayeContacts();
		members_temp = members;
		adapter = new ContectAdapter();
		yaye_contact_list_container.setAdapter(adapter);
		// Toggles a tick on the tapped row and copies the new state to every row in the full list
		// that has the same CONTACTS_NUMBER.
		yaye_contact_list_container
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long l) {

						try {

							// position refers to the filtered members array, not the full list.
							JSONObject jobject = members.getJSONObject(position);

							RelativeLayout r = (RelativeLayout) view;
							CheckBox c = (CheckBox) r
									.findViewById(R.id.yaye_contact_checked);
							// The CheckBox is hidden (GONE) but still carries the row's state,
							// which getView sets from the "checked" flag.
							if (c.isChecked()) {
								c.setChecked(false);
								jobject.put("checked", false);

								// Matching by number also marks duplicate entries of the same
								// number, such as the same number listed under two contacts.
								for (int k = 0; k < members_temp.length(); k++) {

									JSONObject jobjcntemp = members_temp
											.getJSONObject(k);

									String numbertemp = jobjcntemp
											.getString("CONTACTS_NUMBER");
									String numberreal = jobject
											.getString("CONTACTS_NUMBER");

									if (numbertemp.equals(numberreal)) {
										jobjcntemp.put("checked", false);
									}
								}

								// Pre-decrement so the label shows the new count; for example, 3
								// ticked becomes "2 Selected".
								groupchat_selected.setText((--i) + " Selected");

							} else {
								c.setChecked(true);
								jobject.put("checked", true);
								// Shows the footer with the count label and, from the layout,
								// presumably the create button that calls onCreateClick.
								add_contact_action_footer_layout
										.setVisibility(View.VISIBLE);

								groupchat_selected.setText((++i) + " Selected");

								for (int k = 0; k < members_temp.length(); k++) {

									JSONObject jobjcntemp = members_temp
											.getJSONObject(k);

									String numbertemp = jobjcntemp
											.getString("CONTACTS_NUMBER");
									String numberreal = jobject
											.getString("CONTACTS_NUMBER");

									if (numbertemp.equals(numberreal)) {
										jobjcntemp.put("checked", true);
									}
								}
							}

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Collects the ticked rows from the full list and opens the next screen with them as a JSON
	 * string. getBoolean throws if any row lacks a "checked" value; the catch then swallows the
	 * error and no screen opens.
	 */
	public void onCreateClick(View v) {

		try {

			groupItemModelsSelected =new JSONArray();

			for (int i = 0; i < members_temp.length(); i++) {
				JSONObject jobj = members_temp.getJSONObject(i);
				if (jobj.getBoolean("checked")) {
					groupItemModelsSelected.put(jobj);
				}
			}

			String MY_JID = prefrences.getCountryCode()
					+ prefrences.getMobileNumber() + "@chat.example/mobile";

			Intent addedIntent = new Intent(this,
					AddedGroupParticipantsActivity.class);
			// The extra key is the literal text "String ADDED_PARTICIPANTS", and the receiving
			// screen must read that exact key.
			addedIntent.putExtra("String ADDED_PARTICIPANTS",
					groupItemModelsSelected.toString());
			addedIntent.putExtra("MY_JID", MY_JID);
			addedIntent.putExtra("grpupid", groupId);
			addedIntent.putExtra("groupName", groupName);
			startActivity(addedIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter over members; it reads the field on every call, so replacing members and calling
	 * notifyDataSetChanged is enough to show a new filter.
	 */
	public class ContectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.length();
		}

		@Override
		public Object getItem(int i) {
			Object obj = null;
			try {

				obj = members.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Reuses the row view through the ViewHolder kept in its tag, then fills it with name,
		 * masked number and type, an avatar or initials, and a check mark.
		 */
		@Override
		public View getView(final int i, View rowView, ViewGroup viewGroup) {

			ViewHolder holder = null;
			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.yaye_contact_item, null,
						true);
				holder = new ViewHolder();
				holder.yaye_contact_name = (TextView) rowView
						.findViewById(R.id.yaye_contact_name);
				Util.setBlockFont(holder.yaye_contact_name,
						AddGroupParticipantsActivity.this);
				holder.yaye_contact_image = (ImageView) rowView
						.findViewById(R.id.yaye_contact_image);
				holder.yaye_contact__check = (ImageView) rowView
						.findViewById(R.id.yaye_contact__check);
				holder.yaye_contact_checked = (CheckBox) rowView
						.findViewById(R.id.yaye_contact_checked);
				holder.yaye_logo = (ImageView) rowView
						.findViewById(R.id.yaye_logo);
				holder.yaye_contact_number = (TextView) rowView
						.findViewById(R.id.yaye_contact_number);
				holder.no_image = (TextView) rowView
						.findViewById(R.id.no_image);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// Every reused row is reset explicitly, because a recycled view keeps the visibility
			// set for its previous contact.
			holder.yaye_contact_number.setVisibility(View.VISIBLE);
			try {

				JSONObject jobject = members.getJSONObject(i);

				String contact_name = jobject.getString("CONTACTS_NAME");
				jobject.getString("CONTACTS_NUMBER");
				String contact_number_mask = jobject
						.getString("CONTACTS_NUMBER_OR");
				String type = jobject.getString("TYPE");

				holder.yaye_contact_number.setText(contact_number_mask + " ("
						+ type + ")");

				String jid = null;

				holder.yaye_logo.setVisibility(View.GONE);

				// Only rows that have a JID get the logo and a stored thumbnail; the others show
				// the text from Util.getName in place of a picture.
				if (jobject.has("JID")) {
					jid = jobject.getString("JID");

					holder.yaye_contact_checked.setChecked(false);
					holder.no_image.setVisibility(View.GONE);

					if (jid != null) {
						holder.yaye_logo.setVisibility(View.VISIBLE);

						String userName = Util.getUserName(jid);

						if (Util.userImageExsists(userName)) {
							holder.no_image.setVisibility(View.GONE);
							holder.yaye_contact_image
									.setVisibility(View.VISIBLE);
							setImageRequiredBitmap(
									new File(
											PhotoUtils
													.getUserThumbUriPath(userName)),
									holder.yaye_contact_image);
						} else {
							holder.yaye_contact_image.setVisibility(View.GONE);
							holder.no_image.setVisibility(View.VISIBLE);
							holder.no_image
									.setText(Util.getName(contact_name));
						}
					} else {
						holder.yaye_contact_image.setVisibility(View.GONE);
						holder.no_image.setVisibility(View.VISIBLE);
						holder.no_image.setText(Util.getName(contact_name));
					}

				} else {
					holder.yaye_contact_image.setVisibility(View.GONE);
					holder.no_image.setVisibility(View.VISIBLE);
					holder.no_image.setText(Util.getName(contact_name));
				}

				holder.yaye_contact__check.setVisibility(View.GONE);

				// The check mark image is shown from the row's "checked" flag; the CheckBox itself
				// is hidden on the next lines but keeps its state for onItemClick.
				if (jobject.getBoolean("checked")) {
					holder.yaye_contact_checked.setChecked(true);

					final BitmapDrawable bitmap_ = (BitmapDrawable) getResources()
							.getDrawable(R.drawable.check_mark);

					holder.yaye_contact__check.setVisibility(View.VISIBLE);

					holder.yaye_contact__check.setImageBitmap(bitmap_
							.getBitmap());

				} else {
					holder.yaye_contact__check.setVisibility(View.GONE);
				}

				holder.yaye_contact_name.setText(contact_name);

				GroupItemModel gItemModel = new GroupItemModel();
				gItemModel.setJid(jid);

				holder.yaye_contact_checked.setVisibility(View.GONE);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rowView;
		}

	}

	public class ViewHolder {
		public TextView yaye_contact_number;
		public TextView yaye_contact_name;
		public ImageView yaye_contact_image;
		public CheckBox yaye_contact_checked;
		public ImageView yaye_contact__check;
		public ImageView yaye_logo;
		public TextView no_image;
	}

	public void onBackClick(View o) {
		onBackPressed();
	}

	/**
	 * Reads the contact just created in the editor, stores each of its usable phone numbers in the
	 * CONTACT table, starts a server lookup for each one, and rebuilds the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		addingContact = false;

		// A cancelled editor returns a result code other than RESULT_OK, so nothing is stored.
		if (data != null && resultCode == RESULT_OK) {

			Uri uri = data.getData();
			DataBase dbAdapter = new DataBase(this);

			if (uri != null) {

				try {
					ContentResolver cr = getContentResolver();
					Cursor retcur = getContentResolver().query(uri, null, null,
							null, null);
					if (retcur != null && retcur.getCount() > 0) {

						while (retcur.moveToNext()) {

							String id = retcur.getString(retcur
									.getColumnIndex(ContactsContract.Contacts._ID));

							String name = retcur
									.getString(retcur
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

							// Fetches every phone row of this contact, so a contact with two
							// numbers gives two inserts and two lookups.
							Cursor pCur = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id },
											null);

							while (pCur != null && pCur.moveToNext()) {

								String contact_number = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								// Keeps the number as typed for display (CONTACTS_NUMBER_OR);
								// CONTACTS_NUMBER and the lookup use the form returned by
								// Util.getRequiredNumber.
								String contact_number_mask = contact_number;

								String CONTACTID = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

								String VERSION = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.RawContacts.VERSION));

								int type = pCur
										.getInt(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String customLabel = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
								String TYPE = (String) ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(getResources(), type,
												customLabel);

								contact_number = (Util
										.getRequiredNumber(contact_number));
								YayePrefrences p = YayePrefrences
										.getInstance(this);

								String registeredNumber = p.getMobileNumber();

								// Skips numbers shorter than 6 characters and the user's own
								// number. Every string contains "", so without the equals("")
								// clause an empty registered number would reject every number.
								if ((contact_number.trim().length() >= 6)
										&& ((!contact_number
												.contains(registeredNumber)) || registeredNumber
												.equals(""))) {

									ContentValues addContLinevalues = new ContentValues();
									addContLinevalues.put(
											"CONTACTS_NUMBER",
											contact_number);
									addContLinevalues.put(
											"CONTACTS_NAME", name);

									addContLinevalues.put("TYPE", TYPE);
									addContLinevalues
											.put("VERSION", VERSION);
									addContLinevalues
											.put("CONTACTID", CONTACTID);
									addContLinevalues.put(
											"CONTACTS_NUMBER_OR",
											contact_number_mask);
									dbAdapter.Insert("CONTACT",
											addContLinevalues);

									// Request code 1; onHttpResponse ignores status, so all
									// lookups are handled the same way.
									GetCall getCall = new GetCall(
											Urls.SEARCH_NUMBER
													+ contact_number, null,
											this, 1);
									getCall.execute();

								}

							}
						}
					}

					// The list is rebuilt before any lookup answers; onHttpResponse rebuilds it
					// again as results arrive. Exceptions in this block are silently ignored.
					members = keepChecked(dbAdapter.selectYayeContacts());
					members_temp = members;
					adapter = new ContectAdapter();
					yaye_contact_list_container.setAdapter(adapter);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Each result entry updates one contact row with its JID, created time, nickname, number and
	 * image time, then reloads the list, so the list is rebuilt once per entry.
	 */
	@Override
	public void onHttpResponse(String result, int status) {

		try {
			JSONObject jobject = new JSONObject(result);
			JSONArray jsonArray = jobject.getJSONArray("result");

			for (int i = 0; i < jsonArray.length(); i++) {

				jobject = jsonArray.getJSONObject(i);
				String createdTime = jobject.getString("createdTime");
				String jid = jobject.getString("jid");
				String userData = jobject.getString("userData");
				String num = jobject.getString("number");
				long imgUpdatedTime = 0;

				// imageUpdateTime is optional and defaults to 0 when it is absent.
				if (jobject.has("imageUpdateTime")) {
					imgUpdatedTime = jobject.getLong("imageUpdateTime");
				}

				// userData is a nested JSON string; its NICKNAME replaces it before the database
				// update.
				if (userData != null && !userData.equals("")) {
					JSONObject j = new JSONObject(userData);
					userData = j.getString("NICKNAME");

					// A missing PICTURE key throws here and is caught locally, so the contact row
					// is still updated.
					try {

						Boolean hasImage = j.getBoolean("PICTURE");
						if (hasImage) {
							FetchUserImage fImage = new FetchUserImage(
									Util.getUserName(jid), this);
							WorkQueue.getInstance().execute(fImage);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				String q = Queries.updateContact(jid, createdTime, userData,
						num, imgUpdatedTime);
				DataBase d = new DataBase(this);
				d.Update(q);
				// keepChecked carries the ticks over from the old full list, so a user's selection
				// survives the reload.
				members = keepChecked(d.selectYayeContacts());
				members_temp = members;
				adapter = new ContectAdapter();
				yaye_contact_list_container.setAdapter(adapter);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must be called before members_temp is replaced, because it compares the old full list with
	 * fresh; fresh is then returned for assignment.
	 */
	private JSONArray keepChecked(JSONArray fresh) {
		i = Util.keepChecked(members_temp, fresh);
		groupchat_selected.setText(i + " Selected");
		return fresh;
	}

	/**
	 * Failed lookups are ignored; the inserted contact stays in the list without server data.
	 */
	@Override
	public void onError(String reason, int status) {

	}

	/**
	 * Decodes the file near the ImageView's layout width and sizes the view to match.
	 */
	public int setImageRequiredBitmap(File file, ImageView imageView) {
		int imageHeight = 0;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;

			ViewGroup.LayoutParams lay = imageView.getLayoutParams();

			// The target size comes from the layout params width, so the view needs a fixed pixel
			// width set in the layout.
			float imageWidthDynamic = lay.width;
			float imageHeightDynamic = 0;

			Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(
					file.getAbsolutePath(), Math.round(imageWidthDynamic),
					Math.round(imageWidthDynamic));

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// Above 1 the decoded image is wider than the target; at 1 or below it is no wider.
			float ratio = bitmapWidth / imageWidthDynamic;

			// Example: target 100 and bitmap 80x120 give ratio 0.8, so top = (120-80)/2 = 20, an
			// 80x80 crop is taken from y = 20, and FIT_XY stretches it to 100x100.
			if (ratio <= 1) {
				// Crop the bitmap to a centered square
				if (bitmapHeight > bitmapWidth) {
					int top = (bitmapHeight - bitmapWidth) / 2;
					bitmap = Bitmap.createBitmap(bitmap, 0, top, bitmapWidth,
							bitmapWidth);
				} else {
					int left = (bitmapWidth - bitmapHeight) / 2;
					bitmap = Bitmap.createBitmap(bitmap, left, 0, bitmapHeight,
							bitmapHeight);
				}

				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageWidthDynamic);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {

				// Example: target 100 and bitmap 200x300 give ratio 2 and height 150; that exceeds
				// 100, so the height is clamped to 100 and CENTER_CROP trims the overflow.
				imageHeightDynamic = bitmapHeight / ratio;

				if (imageHeightDynamic > imageWidthDynamic) {
					imageHeightDynamic = Math.round(imageWidthDynamic);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageHeightDynamic);
			}

			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageHeight;
	}

}
