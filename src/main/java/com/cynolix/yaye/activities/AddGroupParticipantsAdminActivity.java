/*
 * Shows the phone's registered contacts from the local database as a searchable list where each
 * row can be ticked, and hands the ticked contacts to the next screen. It can instead skip member
 * selection and create the XMPP multi-user chat room straight away. Two arrays share the same
 * JSONObject rows: members_temp is the full list and members is the search-filtered view the
 * adapter reads, so a "checked" flag set on either is seen by both. Contacts added through the
 * system editor are inserted into the database and looked up over HTTP, and each response updates
 * the database and rebuilds the list. Broadcast receivers finish the screen or reload the list.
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

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.AddContactAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Queries;
import com.cynolix.yaye.http.AsyncTaskListener;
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
import com.cynolix.yaye.xmpp.SubmitGroupInfo;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskListener so the number lookups started in onActivityResult report back
 * through onHttpResponse and onError.
 */
public class AddGroupParticipantsAdminActivity extends BaseActivity implements AsyncTaskListener{

	/**
	 * Count shown as "N Selected"; row taps change it by one, and keepChecked recomputes it after
	 * every reload.
	 */
	int selectedCount = 0;
	private EditText searchfield;
	private String myJid;
	private RelativeLayout coachMarkLayout,add_contact_action_footer_layout;
	private TextView create_group_instruction_1,create_group_instruction_2;
	/**
	 * groupItemModelsSelected is rebuilt in onCreateClick and passed to SubmitGroupInfo in
	 * createGroup; when the user skips, it is still the empty array made in onCreate.
	 */
	private JSONArray groupItemModelsSelected,members,members_temp;
	/**
	 * Static, and set to the runtime class name in onCreate.
	 */
	private static String TAG ;
	public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";
	/**
	 * Request code for the contact insert screen opened by onAddContactClick.
	 */
	private static final int ON_ADD_ACTIVITY = 0;
	private ListView yaye_contact_list_container;
	private BaseAdapter adapter;
	private YayePrefrences prefrences;
	private MultiUserChat muc;
	private TextView groupchat_selected;
	private String groupId;
	private String groupName;
	
	/**
	 * createGroup sends ACTION_GROUP_CREATED itself, so this receiver closes the screen once the
	 * congratulations screen has been started.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context agr0, Intent arg1) {
			finish();

		}
	};
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three receivers are registered in onCreate through registerBroadcast, so each one is
		// released here; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		unregisterReceiver(groupReceiver);
		unregisterReceiver(actionContactSync);
		unregisterReceiver(activityReceiver);
	}
	
	/**
	 * Wired to the action bar's "next" button in onCreate; it opens the system editor for a new
	 * contact, and the result comes back in onActivityResult.
	 */
	public void onAddContactClick(View view){
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Static flag on the other participants screen; onActivityResult clears it whatever the
		// result.
		AddGroupParticipantsActivity.addingContact = true;
		// If the intent is sent from within an app, the app must manage the behavior
        // of the new contact
        intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
        // Empty name and phone extras open the editor with blank fields.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
        startActivityForResult(intent,ON_ADD_ACTIVITY);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaye_contact_list);
		groupItemModelsSelected = new JSONArray();
		yaye_contact_list_container = (ListView) findViewById(R.id.yaye_contact_list_container);
		AddContactAction.addAction(this);
		View view = (View) getSupportActionBar().getCustomView();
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

		Intent intent = getIntent();
		// Extra key "grpupid" is used as written here, and it is forwarded under the same key to
		// the next screens.
		groupId = intent.getStringExtra("grpupid");
		groupName = intent.getStringExtra("groupName");
		add_contact_action_footer_layout = (RelativeLayout) findViewById(R.id.add_contact_action_footer_layout);
		// The footer stays hidden until the first row is ticked; the item click handler makes it
		// visible.
		add_contact_action_footer_layout.setVisibility(View.GONE);
		findViewById(R.id.skip_adding_friends).setVisibility(View.VISIBLE);
		groupchat_selected = (TextView) findViewById(R.id.groupchat_selected);
		prefrences = YayePrefrences.getInstance(this);
		// Own XMPP address built from country code and mobile number with a fixed domain and
		// resource; createGroup uses it as the room nickname, and it is forwarded to the next
		// screen.
		myJid = prefrences.getCountryCode()+prefrences.getMobileNumber()+"@chat.example"+"/yaye";
		TAG = this.getClass().getName();
		create_group_instruction_1 = (TextView) findViewById(R.id.create_group_instruction_1);
		create_group_instruction_2 = (TextView) findViewById(R.id.create_group_instruction_2);
		Util.setHeavyFont(create_group_instruction_1, this);
		Util.setHeavyFont(create_group_instruction_2, this);
		// Order matters: registerAdapter sets members, members_temp and adapter, which the search
		// watcher reads on every edit.
		registerAdapter();
		searchUser();
		registerBroadcast();
		
		/*Sync contacts while the app is not yet marked as installed*/
		if(!prefrences.isInstalled()){

			// When an ACTION_CONTACTSYNC broadcast arrives, the actionContactSync receiver
			// rebuilds the list and calls ViewUtil.closeDialog.
			ViewUtil.syncContacts(this);

		}
		
	}
	
	/**
	 * The action strings are plain custom names and must match the senders exactly; for example,
	 * createGroup sends ACTION_GROUP_CREATED.
	 */
	private void registerBroadcast() {
		
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GROUP_CREATED");
		this.registerReceiver(groupReceiver, intentFilter);
		
		IntentFilter intentFilter_actionMessage = new IntentFilter();
		intentFilter_actionMessage.addAction("ACTION_CONTACTSYNC");
		this.registerReceiver(actionContactSync, intentFilter_actionMessage);
		
		IntentFilter intentFilterprofile = new IntentFilter();
		intentFilterprofile.addAction("ACTION_USER_PROFILE_ACTIVITY");
		this.registerReceiver(activityReceiver	, intentFilterprofile);

	}
	
	/**
	 * Reloads contacts from the database. The fresh list replaces any search filter, because
	 * members is set to the full list.
	 */
	private BroadcastReceiver actionContactSync = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			DataBase base = new DataBase(AddGroupParticipantsAdminActivity.this);
			// keepChecked has to run before members_temp is reassigned, because it reads the
			// previous full list to carry ticks over into the fresh rows.
			members = keepChecked(base.selectYayeContacts());
			members_temp = members;
			adapter = new ContectAdapter();
			yaye_contact_list_container.setAdapter(adapter);
			ViewUtil.closeDialog();

		}
	};
	
	/**
	 * Closes this screen when ACTION_USER_PROFILE_ACTIVITY is broadcast.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	private void searchUser() {
		
		searchfield = (EditText) findViewById(R.id.searchfield);
		
		searchfield.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Each edit filters members_temp again from scratch. An empty string is contained
				// in every name, so clearing the field restores the full list. Only the data is
				// swapped, because the adapter reads members on every call.
				members = selectSearchItems(s.toString());
				adapter.notifyDataSetChanged();
				
			}
		});
	}
	
	/**
	 * Case-insensitive substring match on CONTACTS_NAME; for example, "an" keeps "Anna" and "Dan"
	 * but not "Bob". Matching rows are the same objects as in members_temp, not copies. If an
	 * exception occurs, the scan stops and returns the matches found so far.
	 */
	public JSONArray selectSearchItems(String search){
		 JSONArray filtergroup = new JSONArray();
		try {
			for (int i = 0; i < members_temp.length(); i++) {

	            JSONObject member = members_temp.getJSONObject(i);
	            String name = member.getString("CONTACTS_NAME");
	            if (name.toLowerCase().contains(search.toLowerCase())) {
	            	filtergroup.put(member);
	            }
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return filtergroup;
	}

	/**
	 * Initial load: members and members_temp start as the same array, and the click handler is
	 * attached once for the life of the list.
	 */
	private void registerAdapter(){
		
		DataBase base = new DataBase(this);
		members = base.selectYayeContacts();
		members_temp = members;
		adapter = new ContectAdapter();
		yaye_contact_list_container.setAdapter(adapter);
		yaye_contact_list_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				try {
					// The position refers to the shown, possibly filtered, list, so the row is
					// looked up in members.
					JSONObject jsonObject = members.getJSONObject(arg2);
					RelativeLayout layout = (RelativeLayout) arg1;
					CheckBox checkBox = (CheckBox) layout.findViewById(R.id.yaye_contact_checked);
					// The current state is read from the row's hidden checkbox, which getView has
					// set from the row's "checked" flag.
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						jsonObject.put("checked", false);
						
						// Every row in the full list with the same CONTACTS_NUMBER gets the new
						// flag, so repeated entries for one number stay in step.
						for (int i = 0; i < members_temp.length(); i++) {
							JSONObject member = members_temp.getJSONObject(i);
							String member_number = member.getString("CONTACTS_NUMBER");
							String jsonObject_number = jsonObject.getString("CONTACTS_NUMBER");
							if(member_number.equals(jsonObject_number)){
								member.put("checked", false);
							
							}
							
						}
						
						// The footer is not hidden again when the count falls back to zero.
						selectedCount--;
						groupchat_selected.setText(selectedCount +" Selected");
						
						
					}else{
						checkBox.setChecked(true);
						jsonObject.put("checked", true);
						add_contact_action_footer_layout.setVisibility(View.VISIBLE);
						selectedCount++;
						groupchat_selected.setText(selectedCount +" Selected");
						
						for (int i = 0; i < members_temp.length(); i++) {
							JSONObject member = members_temp.getJSONObject(i);
							String member_number = member.getString("CONTACTS_NUMBER");
							String jsonObject_number = jsonObject.getString("CONTACTS_NUMBER");
							if(member_number.equals(jsonObject_number)){
								member.put("checked", true);

							}
							
							}
					}
					
					
					// Redraws the rows so the check mark image follows the updated flags.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Passes the old full list and the fresh rows to Util.keepChecked, whose int result becomes
	 * the selected count. It returns fresh so callers can assign it to members.
	 */
	private JSONArray keepChecked(JSONArray fresh) {
		selectedCount = Util.keepChecked(members_temp, fresh);
		groupchat_selected.setText(selectedCount +" Selected");
		return fresh;
	}

	/**
	 * Scans the full list, not the filtered one, so ticks on rows hidden by the search are still
	 * sent on.
	 */
	public void onCreateClick(View view){
		
		try {
			
			groupItemModelsSelected = new JSONArray();
			for (int i = 0; i < members_temp.length(); i++) {
				JSONObject jsonObject = members_temp.getJSONObject(i);
			    boolean checked = jsonObject.getBoolean("checked");
			    if(checked){
			    	groupItemModelsSelected.put(jsonObject);
			    }
				
			}

			Intent intent = new Intent(this, AddedGroupParticipantsAdminActivity.class);
			// The extra key "String ADDED_PARTICIPANTS", space included, must match what the
			// receiving screen reads; the value is the JSON text of the ticked rows.
			intent.putExtra("String ADDED_PARTICIPANTS", groupItemModelsSelected.toString());
			intent.putExtra("MY_JID", myJid);
			intent.putExtra("grpupid", groupId);
			intent.putExtra("groupName", groupName);
			startActivity(intent);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Caches a row's child views in the view's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {

		public TextView yaye_contact_name;
		public ImageView yaye_contact_image;
		public ImageView yaye_contact__check;
		public CheckBox yaye_contact_checked;
		public ImageView yaye_logo;
		public TextView yaye_contact_number;
		public TextView no_image;
	}

	/**
	 * Reads the field members on every call, so reassigning members and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	public class ContectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = members.get(position);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row layout is inflated only when no recycled view is offered; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.yaye_contact_item, null, true);
				holder = new ViewHolder();
				holder.yaye_contact_name = (TextView) convertView
						.findViewById(R.id.yaye_contact_name);
				Util.setBlockFont(holder.yaye_contact_name, AddGroupParticipantsAdminActivity.this);
				holder.yaye_contact_image = (ImageView) convertView.findViewById(R.id.yaye_contact_image);
				holder.yaye_contact__check = (ImageView) convertView.findViewById(R.id.yaye_contact__check);
				holder.yaye_contact_checked = (CheckBox) convertView.findViewById(R.id.yaye_contact_checked);
				holder.yaye_logo = (ImageView) convertView.findViewById(R.id.yaye_logo);
				holder.yaye_contact_number = (TextView) convertView.findViewById(R.id.yaye_contact_number);
				holder.no_image = (TextView) convertView.findViewById(R.id.no_image);

				convertView.setTag(holder);
				} else {
				holder = (ViewHolder) convertView.getTag();
				}
			
			try {
				JSONObject member      = members.getJSONObject(position);
				holder.yaye_contact_number.setVisibility(View.VISIBLE);
				String name            = member.getString("CONTACTS_NAME");
				member.getString("CONTACTS_NUMBER");
				String number_or       = member.getString("CONTACTS_NUMBER_OR");
				String type            = member.getString("TYPE");
				// Shows the original number followed by its type label; for example, number "0123"
				// of type "Home" reads "0123 (Home)".
				holder.yaye_contact_number.setText(number_or +" ("+type+")");
				String jid = null;
				holder.yaye_logo.setVisibility(View.GONE);
				// A row with a JID gets the logo, plus the stored thumbnail if a file exists for
				// the user name. Without a thumbnail, or without a JID, the row shows the text
				// from Util.getName in place of the picture.
				if(member.has("JID")){
				
					jid = member.getString("JID");
					// Resets a possibly recycled checkbox; the real state is applied from the
					// "checked" flag further down.
					holder.yaye_contact_checked.setChecked(false);
					
					holder.no_image.setVisibility(View.GONE);
					if(jid != null){
						holder.yaye_logo.setVisibility(View.VISIBLE);

						String userName = Util.getUserName(jid);
						if(Util.userImageExsists(userName)){
							holder.no_image.setVisibility(View.GONE);
							holder.yaye_contact_image.setVisibility(View.VISIBLE);
						

							setImageRequiredBitmap(new File(PhotoUtils.getUserThumbUriPath(userName)), holder.yaye_contact_image);

						}else{
							holder.yaye_contact_image.setVisibility(View.GONE);
							holder.no_image.setVisibility(View.VISIBLE);
							holder.no_image.setText(Util.getName(name));
						}
					
					}else{
						holder.yaye_contact_image.setVisibility(View.GONE);
						holder.no_image.setVisibility(View.VISIBLE);
						holder.no_image.setText(Util.getName(name));
					}
				
				}else{
					holder.yaye_contact_image.setVisibility(View.GONE);
					holder.no_image.setVisibility(View.VISIBLE);
					holder.no_image.setText(Util.getName(name));

				}
				
				 // The check mark is hidden first and shown only for flagged rows, because a
				 // recycled view may still show the previous row's mark.
				 holder.yaye_contact__check.setVisibility(View.GONE);
				 boolean checked = member.getBoolean("checked");
				 if(checked){
					 holder.yaye_contact_checked.setChecked(true);
					 BitmapDrawable bitmap_ = (BitmapDrawable)getResources().getDrawable(R.drawable.check_mark);
					 holder.yaye_contact__check.setVisibility(View.VISIBLE);
					 holder.yaye_contact__check.setImageBitmap(bitmap_.getBitmap());
				 }else{
					 holder.yaye_contact__check.setVisibility(View.GONE);
				 }
				
				
				holder.yaye_contact_name.setText(name);
				GroupItemModel groupItemModel = new GroupItemModel();
				groupItemModel.setJid(jid);

				// The checkbox only holds state; the tick the user sees is the check mark image.
				holder.yaye_contact_checked.setVisibility(View.GONE);

			
			} catch (JSONException e) {

				e.printStackTrace();
			}

			


			return convertView;
		}

		
		
	}
	

    public void onBackClick(View view){

        onBackPressed();
    }
    
    /**
     * The static adding flag is cleared before the result is checked, so a cancelled edit also
     * resets it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		AddGroupParticipantsActivity.addingContact = false;
        if(data != null && resultCode == RESULT_OK){
           Uri  uri=data.getData();
          DataBase base = new DataBase(this);

            if(null!=uri){
                try {
                    ContentResolver cr = getContentResolver();
                    // The returned URI names the new contact. Its rows give the id and name, and
                    // then its phone rows are queried by CONTACT_ID.
                    Cursor cur = getContentResolver().query(uri, null, null, null, null);
                    if (cur != null && cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            String id =cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur.getString(cur.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",
                                new String[]{id}, null);
                            while (null!=pCur && pCur.moveToNext()) {
								String phone = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								String phoneOriginal = phone;
								String contact_id = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
								String version = pCur.getString(pCur
										.getColumnIndex(ContactsContract.RawContacts.VERSION));
								int intPhoneTypes = pCur
										.getInt(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String strPhoneTypeLabel = pCur.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
								String phoneType = (String) ContactsContract.CommonDataKinds.Phone
										.getTypeLabel(getResources(),
												intPhoneTypes, strPhoneTypeLabel);

								// Only numbers of at least 6 characters are kept, and a number
								// containing the user's own mobile number is dropped unless that
								// number is empty. With own number 12345, "0012345" is dropped and
								// "9876" is dropped as too short.
								phone = Util.getRequiredNumber(phone);
								YayePrefrences preferences = YayePrefrences
										.getInstance(this);
								String mobile_number = preferences
										.getMobileNumber();
								if (phone.trim().length() >= 6
										&& (!phone.contains(mobile_number) || mobile_number
										.equals(""))) {
									ContentValues values = new ContentValues();
									values.put("CONTACTS_NUMBER", phone);
									values.put("CONTACTS_NAME", name);
									values.put("TYPE", phoneType);
									values.put("VERSION", version);
									values.put("CONTACTID", contact_id);
									values.put("CONTACTS_NUMBER_OR",
											phoneOriginal);
									// Stores the row, then looks the number up with page id 1; the
									// answer arrives in onHttpResponse.
									base.Insert("CONTACT", values);
									GetCall call = new GetCall(Urls.SEARCH_NUMBER+ phone,
											null, this, 1);
									call.execute();
								}
							}
                            
                        }
                    }
                    
                    // Rebuilds the list right after the inserts, before any lookup has answered;
                    // keepChecked keeps the user's ticks.
                    members = keepChecked(base.selectYayeContacts());
            		members_temp = members;
            		adapter = new ContectAdapter();
            		yaye_contact_list_container.setAdapter(adapter);
            		
                }catch(Exception e){
                	e.printStackTrace();
                }
            }

   
    }
    }

    /**
     * Expects {"result":[...]} whose entries carry createdTime, jid, userData, number and
     * imageUpdatedTime; pageId is not read. Each entry updates its contact row, and the list is
     * reloaded and rebound inside the loop, once per entry.
     */
    @Override
    public void onHttpResponse(String callResponse, int pageId) {
    	 try {	
    		 JSONObject roaster_ = new JSONObject(callResponse);
    		 JSONArray roaster_array = roaster_.getJSONArray("result");
    		 
    		 
    		 for (int i = 0; i < roaster_array.length(); i++) {
 				JSONObject roaster_item = roaster_array.getJSONObject(i);
 				String create_time = roaster_item.getString("createdTime");
 				String jid = roaster_item.getString("jid");
 				String userData = roaster_item.getString("userData");
 				String number = roaster_item.getString("number");
 				long imageUpdateTime = roaster_item.getLong("imageUpdatedTime");			
 				// userData is itself JSON text, and its NICKNAME replaces it before the update; an
 				// empty value is passed on unchanged.
 				if(userData != null && !userData.equals("")){
 					JSONObject userData_ = new JSONObject(userData);
 					userData = userData_.getString("NICKNAME");
 					// Inner try so that a missing PICTURE key only skips the image fetch, not the
 					// database update.
 					try {
 						if(userData_.getBoolean("PICTURE")){
 							FetchUserImage	fetchUserImage = new FetchUserImage(Util.getUserName(jid),this);
 							WorkQueue.getInstance().execute(fetchUserImage);
 						}
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
 				}

 				String updateContact = Queries.updateContact(jid, create_time, userData, number, imageUpdateTime);
 				DataBase base = new DataBase(AddGroupParticipantsAdminActivity.this);
 				base.Update(updateContact);
 				members = keepChecked(base.selectYayeContacts());
 				members_temp = members;
 				adapter = new ContectAdapter();
 				yaye_contact_list_container.setAdapter(adapter);
    		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

    /**
     * Failed lookups are ignored; the inserted contact row keeps no JID until a later update.
     */
    @Override
    public void onError(String error, int pageId) {
    }
    
    /**
     * Decodes the file sampled to the view's layout width and sizes the view to match. With width
     * 100 and an 80x120 bitmap, the scale is 0.8, so a centered 80x80 square is cut from y 20 and
     * the view becomes 100x100 with FIT_XY. A 200x300 bitmap has scale 2, giving height 150, which
     * is capped to 100 with CENTER_CROP. It returns 0.
     */
    public int setImageRequiredBitmap(File imagePath, ImageView imageView){

    	int i = 0;

    	try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;

			ViewGroup.LayoutParams lay = imageView.getLayoutParams();
			float imageWidthDynamic = lay.width;

			Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(imagePath.getAbsolutePath(), Math.round(imageWidthDynamic),Math.round(imageWidthDynamic) );
			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			float scaleValue = imageWidth / imageWidthDynamic;
			float imageHeightDynamic = 0;

			if(scaleValue <= 1){

				// Crop to a centered square
				if(imageHeight > imageWidth){

					int y = (imageHeight - imageWidth) / 2;

					bitmap = Bitmap.createBitmap(bitmap, 0, y, imageWidth, imageWidth);

				}else{

					int x = (imageWidth - imageHeight) / 2;

					bitmap = Bitmap.createBitmap(bitmap, x, 0, imageHeight, imageHeight);

				}

				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageWidthDynamic);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);		

			}else{

				// Keeps the aspect ratio at the layout width; any height above that width is
				// capped below.
				imageHeightDynamic = imageHeight / scaleValue;

				if(imageHeightDynamic > imageWidthDynamic){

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

    	return i;

    }

    /**
     * Needs a network connection. It stores the skip flag and the group id in preferences, creates
     * the room, and tags the analytics event with skip "Yes"; without a connection it only shows a
     * toast.
     */
    public void onSkipAddingFriends(View view){

    	if(Util.haveNetworkConnection(this)){

    		prefrences.setSkipGroupMembers(true);
    		prefrences.setSkipGroupMembersGroupId(groupId);

    		createGroup(groupName, groupId, myJid);
    		localyticsGroupInstructionalEvent(true);

    	} else{

    		ViewUtil.callToast(getApplicationContext(), getString(R.string.no_internet_connectiion));

    	}

    }

    /**
     * Creates the room at the group id plus the conference domain and configures it with a
     * submitted form. It then queues SubmitGroupInfo, opens the congratulations screen and
     * broadcasts ACTION_GROUP_CREATED. An XMPPException at any step skips everything after it,
     * including the navigation.
     */
    private void createGroup(String groupName,String mGroupId,String myJid){

		try {
			String groupId = mGroupId + "@conference.chat.example";
			muc = new MultiUserChat(XmppConnection.getInstance().getConnection(),groupId);
			muc.create(myJid);
			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();
			for (Iterator<FormField> fields =  form.getFields(); fields.hasNext();)
			{
				FormField field =  fields.next();
				// Hidden fields and fields without a variable name are left out; every other field
				// gets its default answer.
				if(!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null)
				{
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}
			List<String> owners = new ArrayList<String>();
			owners.add(XmppConnection.getInstance().getConnection().getUser());//Listing the user's owner
			// Makes the connection's current user the only listed room owner before the form is
			// sent.
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			muc.sendConfigurationForm(submitForm);
			SubmitGroupInfo groupInfo  = new SubmitGroupInfo(groupName, mGroupId, groupItemModelsSelected, this, myJid, muc,true);
			WorkQueue    workQueue  = WorkQueue.getInstance();
			workQueue.execute(groupInfo);
			Intent i = new Intent(this,CongratulationsAdminActivity.class);
			i.putExtra("grpupid", mGroupId);
			i.putExtra("groupName",  Util.decodeMessage(groupName));
			startActivity(i);

			Intent registerBroadCast = new Intent();
			registerBroadCast.setAction("ACTION_GROUP_CREATED");
			sendBroadcast(registerBroadCast);

		} catch (XMPPException e) {
			e.printStackTrace();
		}

    }

    /**
     * Maps the flag to "Yes" or "No" for the INVITE_LATER attribute of the instructional event.
     */
    private void localyticsGroupInstructionalEvent(boolean isSkip) {
    	String skip  = "";
    	if(isSkip){
    		skip = "Yes";
    	}
    	else
    	{
    		skip = "No";
    	}
		Map<String,String> values_verify = new HashMap<String,String>();
		values_verify.put(Constants.LocalaticsEventsAttributes.INVITE_LATER, skip);
		Localytics.tagEvent(Constants.LocalaticsEvents.GROUP_INSTRUCTIONAL, values_verify);
	}

}
