/*
 * Shows the contacts picked for a new group chat and, on confirm, creates the group. The picked
 * members arrive as a JSON array string in the launching intent; that array backs the list adapter
 * and gets its TAG entries updated in place after AddTagActivity returns. On confirm,
 * CreateGroupUsingSocket calls createGroup off the main thread, which creates and configures the
 * multi-user chat room and stores it in the muc field. On the UI thread it then opens
 * CongratulationsAdminActivity, queues SubmitGroupInfo on the WorkQueue, finishes and broadcasts
 * ACTION_GROUP_CREATED. Two broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, track connectivity and close the screen.
 */
package com.cynolix.yaye.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.AddedContactAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.xmpp.SubmitGroupInfo;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddedGroupParticipantsAdminActivity extends BaseActivity {

	private ListView added_list;
	/**
	 * Member JSONObjects read by the adapter through the keys CONTACTS_NAME, CONTACTS_NUMBER,
	 * CONTACTS_NUMBER_OR and TYPE, plus the optional JID and TAG; onActivityResult writes TAG into
	 * these same objects, so the list reflects it after notifyDataSetChanged.
	 */
	private JSONArray groupItemModelsSelected;
	protected static final int ADD_TAG = 0;
	private TextView next;
	/**
	 * Written by createGroup on the task's background thread and read in onPostExecute; null there
	 * means room creation failed with an XMPPException.
	 */
	private MultiUserChat muc;
	private String myJid;
	private BaseAdapter adapter;
	private String groupName;
	private String groupId;
	/**
	 * Seeded from Util.validateConnection in onCreate and then overwritten by every
	 * ACTION_CONNECTION broadcast.
	 */
	private boolean connected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {

			AddedContactAction.addAction(this);

			ActionBar actionBar = getSupportActionBar();

			// The custom view comes from AddedContactAction.addAction, so that call must run
			// before this lookup or getCustomView has nothing to search.
			next = (TextView) actionBar.getCustomView().findViewById(R.id.next);

			getSupportActionBar().getCustomView()
					.findViewById(R.id.back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AddedGroupParticipantsAdminActivity.this
									.onBackClick(v);
						}
					});

			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AddedGroupParticipantsAdminActivity.this.onCreateClick(v);
				}
			});

			setContentView(R.layout.added_group_participants);

			added_list = (ListView) findViewById(R.id.added_list);

			// Extra keys must match the sender's spelling exactly, including "String
			// ADDED_PARTICIPANTS" and "grpupid"; a missing participants extra makes the JSONArray
			// constructor throw, and the catch below leaves the screen with no adapter set.
			String addedParticipants = getIntent().getStringExtra(
					"String ADDED_PARTICIPANTS");
			myJid = getIntent().getStringExtra("MY_JID");
			groupName = getIntent().getStringExtra("groupName");
			groupId = getIntent().getStringExtra("grpupid");
			groupItemModelsSelected = new JSONArray(addedParticipants);

			adapter = new ContectAdapter();
			added_list.setAdapter(adapter);

			if (Util.validateConnection(this)) {
				connected = true;
			} else {
				connected = false;
			}

			registerBroadCasts();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerBroadCasts() {

		IntentFilter intentConnection = new IntentFilter(
				"ACTION_CONNECTION");
		registerReceiver(actionConection, intentConnection);

		IntentFilter intentFilterprofile = new IntentFilter(
				"ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilterprofile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionConection);
		unregisterReceiver(activityReceiver);
	}

	public void onAddMoreParticipants(View view) {

		onBackClick(view);
	}

	public void onCreateClick(View view) {
		// Create needs three things in turn: the cached connected flag, at least one member, and a
		// fresh Util.validateConnection; if only the fresh check fails, nothing happens and no
		// toast is shown.
		if (connected) {
			if (groupItemModelsSelected.length() > 0) {
				if (Util.validateConnection(this)) {
					CreateGroupUsingSocket createGroup = new CreateGroupUsingSocket(
							groupName, groupId, myJid);

					createGroup.execute();
				}
			} else {
				ViewUtil.callToast(getApplicationContext(),
						getString(R.string.add_group_participants));
			}
		} else {
			ViewUtil.callToast(getApplicationContext(),
					getString(R.string.no_internet_connectiion));
		}
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground does the blocking
	 * XMPP work, and onPostExecute closes the dialog and acts on the muc field that the background
	 * step left behind.
	 */
	class CreateGroupUsingSocket extends AsyncTask<Void, Void, Void> {
		private String mGroupName;
		private String mGroupId;
		private String myJid;

		public CreateGroupUsingSocket(String groupName, String groupId,
				String myJid) {
			mGroupName = groupName;
			mGroupId = groupId;
			this.myJid = myJid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtil.showDialog(AddedGroupParticipantsAdminActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			createGroup(mGroupName, mGroupId, myJid);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ViewUtil.closeDialog();
			if (muc == null) {
				ViewUtil.callToast(getApplicationContext(),
						getString(R.string.no_internet_connectiion));
				return;
			}

			Intent intent = new Intent(
					AddedGroupParticipantsAdminActivity.this,
					CongratulationsAdminActivity.class);
			intent.putExtra("grpupid", mGroupId);
			// The decoded name goes into both the intent and SubmitGroupInfo, while createGroup
			// was handed the raw value.
			mGroupName = Util.decodeMessage(mGroupName);
			intent.putExtra("groupName", mGroupName);
			// isAdmin returns true in this class, so the congratulations screen always opens here
			// unless a subclass overrides it; the same value is passed on to SubmitGroupInfo.
			if (isAdmin())
				startActivity(intent);
			Log.e("checkcontacts", "checksubmitinfo");
			SubmitGroupInfo groupInfo = new SubmitGroupInfo(mGroupName,
					mGroupId, groupItemModelsSelected,
					AddedGroupParticipantsAdminActivity.this, myJid, muc, isAdmin());
			WorkQueue queue = WorkQueue.getInstance();

			queue.execute(groupInfo);
			// The screen finishes right after the submit job is queued, so SubmitGroupInfo runs on
			// the WorkQueue independently of this activity.
			finish();
			Intent registerBroadCast = new Intent();
			registerBroadCast.setAction("ACTION_GROUP_CREATED");
			sendBroadcast(registerBroadCast);

		}

	}

	/**
	 * Runs on the AsyncTask worker thread. The room must be created before its configuration form
	 * is requested, since that form belongs to the new room; any XMPPException along the way
	 * resets muc to null so onPostExecute reports failure.
	 */
	private void createGroup(String groupName, String mGroupId, String myJid) {

		try {
			// Only the local parameter gains the conference-service suffix; the task's mGroupId
			// stays bare and is what gets passed to the next screens.
			mGroupId = mGroupId + "@conference.chat.example";
			muc = new MultiUserChat(XmppConnection.getInstance()
					.getConnection(), mGroupId);
			muc.create(myJid);

			Form form = muc.getConfigurationForm();

			// Create a new form submission based on the original form
			Form submitForm = form.createAnswerForm();

			// Add default answers to the form to submit
			for (Iterator<FormField> fields = form.getFields(); fields
					.hasNext();) {
				FormField field = fields.next();
				// Hidden fields and fields without a variable name are left out of the answer
				// form; every other field takes its server default.
				if (!FormField.TYPE_HIDDEN.equals(field.getType())
						&& field.getVariable() != null) {
					// Sets the default value as the answer
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}

			List<String> owners = new ArrayList<String>();

			owners.add(XmppConnection.getInstance().getConnection().getUser());

			// The connected user's full JID is set as the only room owner, replacing whatever
			// owner default the form carried.
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			// Send the completed form (with default values) to the server to
			// configure
			// the room
			muc.sendConfigurationForm(submitForm);

		} catch (XMPPException e) {
			e.printStackTrace();
			muc = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after AddTagActivity returns OK. The returned intent is not read; instead each
		// member's tag is looked up again from the database by CONTACTS_NUMBER. A member whose
		// lookup lacks "tag" throws JSONException and is skipped without stopping the loop.
		if (requestCode == ADD_TAG && resultCode == Activity.RESULT_OK) {
			for (int i = 0; i < groupItemModelsSelected.length(); i++) {
				try {
					DataBase dataBase = new DataBase(this);
					String number = groupItemModelsSelected.getJSONObject(i)
							.getString("CONTACTS_NUMBER");
					JSONObject groupTag = dataBase
							.getTagAndNameWithNumber(number);
					JSONObject object = groupItemModelsSelected
							.getJSONObject(i);
					object.put("TAG", groupTag.getString("tag"));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

	private BroadcastReceiver actionConection = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as connected, because the default is true.
			boolean connection = intent.getBooleanExtra(
					"ACTION_CONNECTION", true);
			if (connection) {
				connected = true;
			} else {
				connected = false;
			}
		}
	};

	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any ACTION_USER_PROFILE_ACTIVITY broadcast closes this screen.
			finish();

		}
	};

	/**
	 * Hook for subclasses; here every group created from this screen is treated as admin-created.
	 */
	protected boolean isAdmin() {
		return true;
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * Adapter over groupItemModelsSelected; getItemId returns 0 for all rows, so rows have no
	 * stable ids.
	 */
	public class ContectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupItemModelsSelected.length();
		}

		@Override
		public Object getItem(int position) {

			Object item = null;
			try {
				item = groupItemModelsSelected.get(position);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored as the view tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.group_info_item, null, true);
				holder = new ViewHolder();

				holder.yaye_contact_name = (TextView) view
						.findViewById(R.id.yaye_contact_name);

				holder.yaye_contact_image = (ImageView) view
						.findViewById(R.id.yaye_contact_image);

				holder.group_info_tag = (ImageView) view
						.findViewById(R.id.group_info_tag);

				holder.tagText = (TextView) view.findViewById(R.id.tagText);

				holder.yaye_contact_number = (TextView) view
						.findViewById(R.id.yaye_contact_number);

				holder.no_image = (TextView) view.findViewById(R.id.no_image);

				holder.tag_layout = (RelativeLayout) view
						.findViewById(R.id.tag_layout);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				JSONObject member = groupItemModelsSelected
						.getJSONObject(position);
				holder.yaye_contact_number.setVisibility(View.VISIBLE);

				String contactName = member.getString("CONTACTS_NAME");
				member.getString("CONTACTS_NUMBER");
				String contactNumberOr = member.getString("CONTACTS_NUMBER_OR");
				String contactType = member.getString("TYPE");
				// Example: CONTACTS_NUMBER_OR "12345" and TYPE "home" show as "12345(home)".
				holder.yaye_contact_number.setText(contactNumberOr + "("
						+ contactType + ")");
				String contactTag = null;
				if (member.has("TAG")) {
					contactTag = member.getString("TAG");
				}

				holder.no_image.setText(Util.getName(contactName));

				// The thumbnail is shown only when the member has a JID and a stored thumbnail
				// exists for its user part; every other case hides the image view and shows
				// initials from Util.getName.
				if (member.has("JID")) {

					String jid = member.getString("JID");
					if (jid != null) {
						String jidUser = Util.getUserName(jid);
						if (Util.userImageExsists(jidUser)) {
							holder.yaye_contact_image.setVisibility(View.VISIBLE);
							holder.no_image.setVisibility(View.GONE);
							setImageRequiredBitmap(
									new File(PhotoUtils
											.getUserThumbUriPath(jidUser)),
									holder.yaye_contact_image);

						} else {
							holder.yaye_contact_image.setVisibility(View.GONE);
							holder.no_image.setVisibility(View.VISIBLE);
							holder.no_image.setText(Util.getName(contactName));
						}
					} else {
						holder.yaye_contact_image.setVisibility(View.GONE);
						holder.no_image.setVisibility(View.VISIBLE);
						holder.no_image.setText(Util.getName(contactName));
					}
				} else {
					holder.yaye_contact_image.setVisibility(View.GONE);
					holder.no_image.setVisibility(View.VISIBLE);
					holder.no_image.setText(Util.getName(contactName));
				}
				holder.yaye_contact_name.setText(contactName);
				// Cleared first because a recycled row may still carry the previous member's tag
				// text.
				holder.tagText.setText("");
				if (contactTag != null && !contactTag.equals("")) {
					holder.tagText.setText(contactTag);
					holder.group_info_tag.setVisibility(View.GONE);
					holder.tagText.setVisibility(View.VISIBLE);
				}

				// The listener captures position and re-reads the member when clicked; the result
				// comes back to onActivityResult under ADD_TAG.
				holder.tag_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							JSONObject member = groupItemModelsSelected
									.getJSONObject(position);
							String contactNumber = member
									.getString("CONTACTS_NUMBER");
							Intent intent = new Intent(
									AddedGroupParticipantsAdminActivity.this,
									AddTagActivity.class);
							intent.putExtra("number", contactNumber);
							intent.putExtra("CONTACTS_NUMBER", contactNumber);
							intent.putExtra("CONTACTS_NAME",
									member.getString("CONTACTS_NAME"));
							startActivityForResult(intent, ADD_TAG);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	public class ViewHolder {

		public TextView yaye_contact_name;
		public ImageView yaye_contact_image;
		public ImageView group_info_tag;
		public TextView tagText, yaye_contact_number;
		public TextView no_image;
		public RelativeLayout tag_layout;
	}

	/**
	 * Fits a thumbnail into an ImageView whose layout width, in pixels, is the target size. The
	 * decode is sampled to that size; if the bitmap is no wider than the target it is cropped to a
	 * centred square and stretched to fill a target-sized square, otherwise its height is scaled
	 * down and capped at the target width.
	 */
	public int setImageRequiredBitmap(File file, ImageView view) {
		int imageHeight = 0;
		try {

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			ViewGroup.LayoutParams lay = view.getLayoutParams();
			float imageWidthDynamic = lay.width;
			Bitmap img = PhotoUtils.decodeSampledBitmapFromFile(file
					.getAbsolutePath(), Math.round(imageWidthDynamic), Math
					.round(imageWidthDynamic));
			int view_width = img.getWidth();
			int height = img.getHeight();

			float scale;

			scale = view_width / imageWidthDynamic;

			if (scale <= 1) {

				// crop the bitmap to a centered square
				if (height > view_width) {
					// Example: a 80x120 bitmap gives strip (120-80)/2 = 20, so rows 20 to 99 form
					// an 80x80 square.
					int strip = (height - view_width) / 2;
					img = Bitmap.createBitmap(img, 0, strip, view_width,
							view_width);
				} else {
					int strip = (view_width - height) / 2;
					img = Bitmap.createBitmap(img, strip, 0, height, height);
				}

				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageWidthDynamic);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			else {

				// Example: target 100 and a 200x300 bitmap give scale 2 and scaledHeight 150,
				// which exceeds 100, so the height is capped at 100 and CENTER_CROP trims it; a
				// 200x100 bitmap gives a 100x50 view instead.
				float scaledHeight = height / scale;
				if (scaledHeight > imageWidthDynamic) {
					scaledHeight = Math.round(imageWidthDynamic);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(scaledHeight);
			}

			view.setImageBitmap(img);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return imageHeight;
	}

}
