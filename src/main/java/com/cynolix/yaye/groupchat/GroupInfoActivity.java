/*
 * Shows one group chat's details screen: its name, its picture, up to four recent group images and
 * a member list built from the local group record, followed by any invited numbers. onCreate wires
 * the views and derives the room address and the user's own address; onResume reloads the name,
 * picture and members from the database every time the screen returns. Changes go through
 * sub-activities whose results arrive in onActivityResult (camera or gallery, crop, preview,
 * rename, tag) and through HTTP calls whose replies arrive in onHttpResponse, told apart by a page
 * id: 1 exit, 2 name or picture change, 3 member removal. Four broadcast receivers are registered
 * in onCreate and unregistered in onDestroy; they refresh the screen or close it.
 * zoomImageFromThumb and onExpendedImageClick share bounds, scale and the running animator, so a
 * close reverses the last zoom.
 */
package com.cynolix.yaye.groupchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.GroupInfoActionBar;
import com.cynolix.yaye.activities.AddTagActivity;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.activities.ConfirmBoxActivity;
import com.cynolix.yaye.activities.SendSmsActivity;
import com.cynolix.yaye.activities.UpdateGroupParticipantsActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeGroupImagePutCall;
import com.cynolix.yaye.http.ChangeGroupNamePutCall;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.http.RemoveGroupMemberPutCall;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.model.UserModel;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;
import com.cynolix.yaye.xmpp.CheckGroupInfo;
import com.cynolix.yaye.xmpp.FetchUserBigImage;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fensalix.CropImage;

@SuppressLint("NewApi")
public class GroupInfoActivity extends BaseActivity implements AsyncTaskListener
{

	/**
	 * Request codes for startActivityForResult; onActivityResult tells results apart only by these
	 * values, so each must stay distinct from the others, ADD_TAG included.
	 */
	private static final int CONFIRM_BOX = 5;

	/**
	 * Used as the request code for both app-specific share intents; onActivityResult has no branch
	 * for it, so those results are ignored.
	 */
	private static final int INSTAGRAM_POST_COMPLETED = 6;

	private static final int REQUEST_CODE_CROP_IMAGE = 3;

	private static final int REQUEST_CODE_PREVIEW = 4;

	private static final int IMAGE_GALLERY = 2;

	private static final int IMAGE_CAMERA = 1;

	/**
	 * On a successful result with this code, every listed member's tag is read again from the
	 * database.
	 */
	protected static final int ADD_TAG = 0;

	/**
	 * Room handle created on a background thread in onCreate, and only when a connection exists;
	 * it can stay null, so the exit reply checks it before leaving the room.
	 */
	protected MultiUserChat mChat;

	private TextView groupinfo_name;

	private RelativeLayout groupinfo_parent;

	/**
	 * Container moved and scaled by the zoom; its visibility decides whether back closes the zoom
	 * or leaves the screen.
	 */
	private LinearLayout expandMe;

	private ListView group_info_member;

	private ImageView setGroupImage;

	/**
	 * Own bare address built from the stored country code and mobile number; compared with the
	 * admin's bare address to gate admin-only actions.
	 */
	private String myJid;

	/**
	 * Room address formed from the group id, sent with every group HTTP call.
	 */
	private String groupJid;

	/**
	 * Numbers invited but not yet joined, set only by the member-updated broadcast; while non-null
	 * the list shows them after the members.
	 */
	private JSONArray invitedMembers;

	private RelativeLayout expandedImageViewParent;

	private YayePrefrences prefrences;

	/**
	 * Member rows rebuilt by setAdapter; list positions below its size are members, and positions
	 * at or above it index invitedMembers.
	 */
	private List<UserModel> users;

	private BaseAdapter usersAdapter;

	/**
	 * Database handle reassigned by setAdapter and read by the adapter to look up names of invited
	 * numbers.
	 */
	private DataBase base;

	/**
	 * Admin address from the group record; it may carry a resource part, so every comparison uses
	 * its bare form.
	 */
	private String admin;

	private String mGroupId;

	private String mGroupName;

	/**
	 * Scale the zoomed view started from in the last zoom; the close animation shrinks back to it.
	 */
	private float startScaleFinal;

	/**
	 * Length in milliseconds of both the zoom-in and zoom-out animations.
	 */
	private long mShortAnimationDuration = 200;

	/**
	 * Running zoom animation; canceled before a new one starts so two sets never drive expandMe at
	 * once, and cleared when one ends or is canceled.
	 */
	private Animator mCurrentAnimator;

	/**
	 * Thumbnail hidden during a zoom and made opaque again when the close animation ends or is
	 * canceled.
	 */
	private View thumbView;

	private ImageView expandedImageView;

	/**
	 * Bounds written by zoomImageFromThumb and read by onExpendedImageClick; they stay null until
	 * the first zoom, and the close method's try block catches the exception that causes.
	 */
	private Rect startBounds;

	private Rect finalBounds;

	private Point globalOffset;

	/**
	 * Member picked in the long-press dialog; the page-3 reply reads it to filter the stored list,
	 * so it must stay set until that reply arrives.
	 */
	private UserModel toBeRemoved;

	private TextView onAddParticipantsClick;

	private ProgressBar expanded_image_progress;

	/**
	 * Temp file for the group picture: set before the camera or gallery opens, switched to a file
	 * named after the group id, handed to the cropper, then copied to the group thumbnail; saved
	 * in onSaveInstanceState so a recreated activity still has it.
	 */
	private Uri mUri;

	/**
	 * Last confirmation dialog built; both No buttons dismiss through this field.
	 */
	private AlertDialog alertDialog;

	/**
	 * Path the share actions send; set whenever an image is zoomed, pointing at the big image when
	 * it exists and otherwise at the thumbnail.
	 */
	private String sharePath;

	public String getSharePath()
	{
		return sharePath;
	}

	public void setSharePath(String sharePath)
	{
		this.sharePath = sharePath;
	}

	/**
	 * This is to show past Image in group
	 * 
	 * @param view
	 */
	public void onMediaClick(View view)
	{
		// The key is spelled "grpupid" in every intent and broadcast in this class, so any reader
		// must use the same spelling.
		Intent in = new Intent(GroupInfoActivity.this, MediaActivity.class);
		in.putExtra("grpupid", mGroupId);
		in.putExtra("groupName", mGroupName);
		startActivity(in);
	}

	/**
	 * On image zoomed Close
	 * 
	 * @param view
	 */
	public void onCloseClick(View view)
	{
		// Closing reuses the zoom-out animation; the view argument is not used by it.
		onExpendedImageClick(view);
	}

	/**
	 * On Edit name click to edit name
	 * 
	 * @param view
	 */
	public void onEditNameClick(View view)
	{
		// The confirm screen returns the new name under "groupName" with request code CONFIRM_BOX,
		// handled in onActivityResult.
		Intent in = new Intent(this, ConfirmBoxActivity.class);
		in.putExtra("SUBJECT", "Change Group Name");
		in.putExtra("groupName", groupinfo_name.getText().toString());
		startActivityForResult(in, CONFIRM_BOX);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
	}

	/**
	 * Click from edit icon
	 * 
	 * @param view
	 */
	public void onEditClick(View view)
	{
		// The chosen picture is uploaded afterwards, so without a connection only a toast shows
		// and nothing opens.
		if (Util.haveNetworkConnection(GroupInfoActivity.this))
			onImageCameraClick(view);
		else
			ViewUtil.callToast(this, getResources().getString(R.string.no_internet_connectiion));
	}

	/**
	 * Click on camera
	 * 
	 * @param view
	 */
	public void onImageCameraClick(View view)
	{
		Intent intent = new Intent(this, YayeImageCamera.class);
		// The timestamp gives each shot its own temp file name; onActivityResult rotates this file
		// and copies it into the group-named temp.
		mUri = PhotoUtils.getThumbUriTemp(this, System.currentTimeMillis() + "");
		intent.putExtra("output", mUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CAMERA);
	}

	/**
	 * Click on Gallery
	 * 
	 * @param view
	 */
	public void onImageGalleryClick(View view)
	{
		// This mUri is replaced by the group-named temp when the gallery result arrives, so only
		// the URI the gallery returns is read.
		mUri = PhotoUtils.getThumbUriTemp(this, System.currentTimeMillis() + "");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, IMAGE_GALLERY);
	}

	/**
	 * Common method to crop image
	 */
	private void startCropImage()
	{
		// The cropper gets a file path, not a URI, and asks for a square via equal aspect values;
		// the crop branch of onActivityResult then copies the file at mUri, so mUri must still
		// name the same file when the result arrives.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the temp picture path so a camera or crop result that arrives after recreation
		// still finds its file.
		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("mUri");
		}
		getSupportActionBar().show();
		setContentView(R.layout.group_info);
		onAddParticipantsClick = (TextView) findViewById(R.id.onAddParticipantsClick);
		expandMe = (LinearLayout) findViewById(R.id.expandMe);
		// Group id and name come from the starting intent; everything below keys on mGroupId.
		mGroupId = getIntent().getStringExtra("grpupid");
		mGroupName = getIntent().getStringExtra("groupName");
		group_info_member = (ListView) findViewById(R.id.group_info_member);
		groupJid = mGroupId + "@conference.chat.example";
		prefrences = YayePrefrences.getInstance(this);
		myJid = prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example";
		expandedImageViewParent = (RelativeLayout) findViewById(R.id.expanded_image);
		groupinfo_parent = (RelativeLayout) findViewById(R.id.groupinfo_parent);
		expanded_image_progress = (ProgressBar) findViewById(R.id.expanded_image_progress);
		// The zoom image view is taken as the first child of the expanded container, so the layout
		// must keep it first.
		expandedImageView = (ImageView) expandedImageViewParent.getChildAt(0);
		setGroupImage = (ImageView) findViewById(R.id.setGroupImage);
		groupinfo_name = (TextView) findViewById(R.id.groupinfo_name);
		// A local handle, distinct from the base field that setAdapter assigns later.
		DataBase base = new DataBase(this);
		List<MessageModel> messageModels = base.selectGroupChatImages(mGroupId);
		ImageView image1 = (ImageView) findViewById(R.id.image1);
		ImageView image2 = (ImageView) findViewById(R.id.image2);
		ImageView image3 = (ImageView) findViewById(R.id.image3);
		ImageView image4 = (ImageView) findViewById(R.id.image4);
		// Fills up to four preview slots, one per index, from the group images in the order the
		// database returns them; slots past the list size keep their layout default.
		MessageModel messageModel = new MessageModel();
		if (messageModels.size() > 0)
		{
			messageModel = messageModels.get(0);
			// Messages from one fixed sender name show a bundled drawable instead of a stored
			// file.
			if (messageModel.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)"))
			{
				image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.running_chunks));
				image1.setBackgroundColor(getResources().getColor(R.color.pink));
			} else
			{
				String path = "";
				// Plain image messages are stored by message id and other types by activity id;
				// either file is decoded sampled toward 30x30.
				if (messageModel.getTYPE().equals("image"))
					path = PhotoUtils.getChatImagePath(messageModel.getMESSAGEID());
				else
					path = PhotoUtils.getActivityImagePath(messageModel.getACTIVITY_ID());
				image1.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(path, 30, 30));
				image1.setBackgroundColor(getResources().getColor(R.color.pink));
			}
		}
		if (messageModels.size() > 1)
		{
			messageModel = messageModels.get(1);
			if (messageModel.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)"))
			{
				image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.running_chunks));
				image2.setBackgroundColor(getResources().getColor(R.color.pink));
			} else
			{
				String path = "";
				if (messageModel.getTYPE().equals("image"))
					path = PhotoUtils.getChatImagePath(messageModel.getMESSAGEID());
				else
					path = PhotoUtils.getActivityImagePath(messageModel.getACTIVITY_ID());
				image2.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(path, 30, 30));
				image2.setBackgroundColor(getResources().getColor(R.color.pink));
			}
		}
		if (messageModels.size() > 2)
		{
			messageModel = messageModels.get(2);
			if (messageModel.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)"))
			{
				image3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.running_chunks));
				image3.setBackgroundColor(getResources().getColor(R.color.pink));
			} else
			{
				String path = "";
				if (messageModel.getTYPE().equals("image"))
					path = PhotoUtils.getChatImagePath(messageModel.getMESSAGEID());
				else
					path = PhotoUtils.getActivityImagePath(messageModel.getACTIVITY_ID());
				image3.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(path, 30, 30));
				image3.setBackgroundColor(getResources().getColor(R.color.pink));
			}
		}
		if (messageModels.size() > 3)
		{
			messageModel = messageModels.get(3);
			if (messageModel.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)"))
			{
				image4.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.running_chunks));
				image4.setBackgroundColor(getResources().getColor(R.color.pink));
			} else
			{
				String path = "";
				if (messageModel.getTYPE().equals("image"))
					path = PhotoUtils.getChatImagePath(messageModel.getMESSAGEID());
				else
					path = PhotoUtils.getActivityImagePath(messageModel.getACTIVITY_ID());
				image4.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(path, 30, 30));
				image4.setBackgroundColor(getResources().getColor(R.color.pink));
			}
		}
		// Creating the room object works on the network connection, so it runs off the main
		// thread; mChat stays null until it finishes, or for good when no connection exists.
		new Thread()
		{
			public void run()
			{
				if (XmppConnection.getInstance().getConnection() != null)
					mChat = new MultiUserChat(XmppConnection.getInstance().getConnection(), groupJid);
			}
		}.start();
		// The long-press removal listener is attached once here; the list adapter itself is set in
		// onResume.
		getOverflowMenu();
		registerBroadcasts();
		removeMembers();
	}

	/**
	 * Method to remove Member from group
	 */
	private void removeMembers()
	{
		// Long press offers removal only to the admin and never on the user's own row; the server
		// call's reply is handled as page 3.
		group_info_member.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Positions at or past users.size() are invited numbers, which this dialog never
				// offers to remove.
				if (position < users.size())
				{
					toBeRemoved = users.get(position);
					final String name = toBeRemoved.getLocalName();
					// The own row is recognised by the local name "you"; the admin check compares
					// bare addresses, so an admin stored as "x/res" matches "x".
					if (!name.equals("you") && Util.getBareJid(admin).equals(myJid))
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupInfoActivity.this);
						alertDialogBuilder.setMessage("Do you want to remove " + name + " from this group ?");
						alertDialogBuilder.setIcon(R.drawable.ic_launcher);
						alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (Util.haveNetworkConnection(GroupInfoActivity.this))
								{
									// Page id 3 routes the reply to the removal branch of
									// onHttpResponse, which drops the member from the stored
									// record and rebuilds the list.
									RemoveGroupMemberPutCall call = new RemoveGroupMemberPutCall(Urls.FILE_UPLOAD, null,
											GroupInfoActivity.this, 3, groupJid, myJid, toBeRemoved.getJid());
									call.execute();
								} else
								{
									ViewUtil.callToast(GroupInfoActivity.this.getApplicationContext(), getResources()
											.getString(R.string.no_internet_connectiion));
								}
							}
						});
						alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								alertDialog.dismiss();
							}
						});
						alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				// Returning true consumes the long press even when no dialog was shown.
				return true;
			}
		});
	}

	/**
	 * This is to check all Profile pic of group members in the background
	 */
	private void checkMembersImage()
	{
		// Queued on the shared work queue on every onResume; any error while building the task is
		// logged and the check is skipped.
		CheckGroupInfo group;
		try
		{
			group = new CheckGroupInfo(mGroupId, GroupInfoActivity.this);
			WorkQueue workQueue = WorkQueue.getInstance();
			workQueue.execute(group);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * registering broadcasts of this activity
	 */
	private void registerBroadcasts()
	{
		// Actions are plain strings, so senders must use exactly these names; each receiver
		// registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("ACTION_USER_BIG_IMAGE");
		registerReceiver(actionUserImageDownloaded, filter);
		filter = new IntentFilter("ACTION_GROUP_NAME_CHANGE");
		registerReceiver(actionGroupNameChange, filter);
		filter = new IntentFilter("ACTION_GROUP_MEMBER_UPDATED");
		registerReceiver(actionGroupMemberUpdated, filter);
		filter = new IntentFilter("ACTION_GROUP_YOU_KICKED");
		registerReceiver(actionKicked, filter);
	}

	public void onBackClick(View view)
	{
		// Same rule as the system back key: an open zoom is closed first, and only then does the
		// screen go back.
		if (expandMe.getVisibility() == View.VISIBLE)
			onExpendedImageClick(expandedImageView);
		else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mUri", mUri);
	}

	@Override
	public void onBackPressed()
	{
		if (expandMe.getVisibility() == View.VISIBLE)
			onExpendedImageClick(expandedImageView);
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, so edits made in the tag, participant or crop
		// screens appear; setAdapter also fills users, which the long-press handler needs.
		setGroupName(mGroupName);
		setGroupImage();
		setAdapter();
		checkMembersImage();
	}

	/**
	 * This will set Adapter on Layout
	 */
	private void setAdapter()
	{
		base = new DataBase(this);
		try
		{
			// Members are stored as a JSON array string; a missing key or bad JSON jumps to the
			// catch, leaving the previous list and adapter in place.
			JSONObject info = base.selectGroupInfo(mGroupId);
			JSONArray members = new JSONArray(info.getString("group_members"));
			admin = info.getString("group_admin");
			// Add participants is shown to the admin; nothing here hides it again.
			if (Util.getBareJid(admin).equals(myJid))
				onAddParticipantsClick.setVisibility(View.VISIBLE);
			users = new ArrayList<UserModel>();
			for (int i = 0; i < members.length(); i++)
			{
				UserModel model = new UserModel();
				String jid = members.getString(i);
				// A resource part is stripped so lookups and comparisons use the bare address.
				if (jid.contains("/"))
					jid = Util.getBareJid(jid);
				String name = null;
				// A member whose address contains the stored mobile number is treated as the user
				// and named "you"; for others a contact record missing "name" or "tag" aborts the
				// whole rebuild.
				if (!jid.contains(prefrences.getMobileNumber()))
				{
					JSONObject object = base.getTagAndName(jid);
					name = object.getString("name");
					String tag = object.getString("tag");
					// The tag is kept only when the record has a type, and the number then reads
					// e.g. "+441234 (work)" for user part "441234" and type "work".
					if (object.has("type"))
					{
						String tipo = object.getString("type");
						model.setTag(tag);
						model.setContactNumber("+" + Util.getUserName(jid) + " (" + tipo + ")");
					} else
						model.setContactNumber("+" + Util.getUserName(jid));
				} else
				{
					name = "you";
					model.setContactNumber("+" + Util.getUserName(jid));
				}
				model.setLocalName(name);
				model.setJid(jid);
				model.setInContactList(base.isIncontactList(jid));
				users.add(model);
			}
			// A new adapter each time, so the list redraws from the freshly built users.
			usersAdapter = new UsersAdapter();
			group_info_member.setAdapter(usersAdapter);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This is to set group name on layout
	 * 
	 * @param groupName
	 */
	private void setGroupName(String groupName)
	{
		// The custom action bar is rebuilt on each call, so the back handler is attached again to
		// its new view.
		groupinfo_name.setText(groupName);
		GroupInfoActionBar.addAction(GroupInfoActivity.this, groupName);
		getSupportActionBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackClick(v);
			}
		});
	}

	/**
	 * It will open UpdateGroupParticipantsActivity from where we can select
	 * users to be added to this group
	 * 
	 * @param view
	 */
	public void onAddParticipantsClick(View view)
	{
		// The member list is reloaded in onResume when this screen comes back.
		Intent in = new Intent(this, UpdateGroupParticipantsActivity.class);
		in.putExtra("grpupid", mGroupId);
		in.putExtra("groupName", mGroupName);
		startActivity(in);
	}

	/**
	 * A chooser dialog will open and ask to share the image at sharePath via
	 * different media.
	 * 
	 * @param view
	 */
	public void onShareClick(View view)
	{
		// sharePath is set when an image is zoomed, so this acts on the image last zoomed; empty
		// text, title and subject go along with the image stream.
		File imageFileToShare = new File(getSharePath());
		Uri uri = Uri.fromFile(imageFileToShare);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "");
		shareIntent.putExtra(Intent.EXTRA_TITLE, "");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// A chooser is shown every time, even when only one app can handle the share.
		Intent Itent = Intent.createChooser(shareIntent, "Share Image");
		startActivity(Itent);
	}

	/**
	 * Shares the image at sharePath with Instagram, or opens its store page if
	 * it is not installed
	 * 
	 * @param view
	 */
	public void onShareInstagramClick(View view)
	{
		// check weather Instagram is installed or not
		if (Util.isInstagramInstalled(GroupInfoActivity.this))
		{
			// Setting the package sends straight to that app without a chooser; any failure is
			// logged and nothing else happens.
			try
			{
				File imageFileToShare = new File(getSharePath());
				Uri uri = Uri.fromFile(imageFileToShare);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.putExtra(Intent.EXTRA_TITLE, "");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setPackage("com.instagram.android");
				startActivityForResult(shareIntent, INSTAGRAM_POST_COMPLETED);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		} else
		{
			try
			{
				// The store app link is tried first; the web store page opens only when no app
				// handles that link.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
			} catch (ActivityNotFoundException anfe)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
			}
		}
	}

	/**
	 * Shares the image at sharePath with Facebook, or opens its store page if
	 * it is not installed
	 * 
	 * @param view
	 */
	public void onShareFacebookClick(View view)
	{
		// Same flow as the other app-specific share, with a different package and the same request
		// code.
		if (Util.isFacebookInstalled(GroupInfoActivity.this))
		{
			try
			{
				File imageFileToShare = new File(getSharePath());
				Uri uri = Uri.fromFile(imageFileToShare);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.putExtra(Intent.EXTRA_TITLE, "");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setPackage("com.facebook.katana");
				startActivityForResult(shareIntent, INSTAGRAM_POST_COMPLETED);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		} else
		{
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
			} catch (ActivityNotFoundException anfe)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
			}
		}
	}

	/**
	 * Shows the group image zoomed, or lets the user pick one if none exists
	 */
	public void onImageClick(View v)
	{
		// No thumbnail means the group has no picture yet, so picking one starts; with a big image
		// it is zoomed at once, otherwise the thumbnail is zoomed while the big one downloads and
		// its broadcast later replaces the bitmap.
		if (Util.userImageExsists(mGroupId))
		{
			// If Large Image exsists
			if (Util.userBigImageExsists(mGroupId))
			{
				setSharePath(PhotoUtils.getUserImageUriPath(mGroupId));
				findViewById(R.id.editButton).setVisibility(View.VISIBLE);
				zoomImageFromThumb(v, PhotoUtils.getUserImageUriPath(mGroupId));
				expanded_image_progress.setVisibility(View.GONE);
			} else
			{
				// downloading image in background
				if (Util.hasICS())
				{
					FetchUserBigImage image = new FetchUserBigImage(mGroupId, this);
					WorkQueue workQueue = WorkQueue.getInstance();
					workQueue.execute(image);
					setSharePath(PhotoUtils.getUserThumbUriPath(mGroupId));
					findViewById(R.id.editButton).setVisibility(View.VISIBLE);
					zoomImageFromThumb(v, PhotoUtils.getUserThumbUriPath(mGroupId));
				}
			}
		} else
		{
			onEditClick(v);
		}
	}

	private void setGroupImage()
	{
		// The thumbnail is shown only when its file exists; otherwise the view keeps its layout
		// default.
		String filePath = PhotoUtils.getGroupThumbUriPath(mGroupId);
		File file = new File(filePath);
		if (file.exists())
			setImageRequiredBitmap(file, setGroupImage);
	}

	/**
	 * Forces the overflow menu to show even on devices with a hardware menu key
	 */
	private void getOverflowMenu()
	{

		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reads a private framework field by reflection; if it cannot be found or set, the
			// exception is logged and the menu key behaves as the device defines.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * this broadcast is listened to update the Image on UI
	 */
	private BroadcastReceiver actionUserImageDownloaded = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The finished download is decoded sampled toward 300x300 into the zoom view and the
			// progress bar is hidden.
			String userName = intent.getStringExtra("userId");
			String path = PhotoUtils.getUserImageUriPath(userName);
			expandedImageView.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(path, 300, 300));
			expanded_image_progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Broadcast to handle group name Change
	 */
	private BroadcastReceiver actionGroupNameChange = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts for other groups are ignored.
			String groupId = intent.getStringExtra("grpupid");
			if (groupId.equals(mGroupId))
			{
				mGroupName = intent.getStringExtra("groupName");
				setGroupName(mGroupName);
			}
		}
	};

	/**
	 * Stores the invited numbers carried by the broadcast and rebuilds the list; a broadcast
	 * without them, or with unparsable ones, keeps the previous invited list.
	 */
	private BroadcastReceiver actionGroupMemberUpdated = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String groupId = intent.getStringExtra("grpupid");
			if (groupId.equals(mGroupId))
			{
				String invited = intent.getStringExtra("invitedMembers");
				if (invited != null)
				{
					try
					{
						invitedMembers = new JSONArray(invited);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				setAdapter();
			}
		}
	};

	/**
	 * Handles results of tagging, picking, cropping and previewing the group
	 * image, and renaming the group
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_TAG && resultCode == RESULT_OK)
		{
			// Any member's tag may have changed, so each member's tag is read again; a record
			// without "tag" is logged and skipped, and notifyDataSetChanged runs once per member.
			for (UserModel userModel : users)
			{
				DataBase base = new DataBase(this);
				JSONObject object = base.getTagAndName(userModel.getJid());
				try
				{
					userModel.setTag(object.getString("tag"));
					usersAdapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK)
		{
			// The rotation angle comes from a static field set by the camera code; the shot is
			// rotated in place, then copied into the group-named temp that later steps use.
			int drigree_ = ImageCleanupTask.imageOrientation;
			String f = mUri.getPath();
			try
			{
				PhotoUtils.rotate(f, mUri, drigree_, this);
				final InputStream in = getContentResolver().openInputStream(mUri);
				// mUri is switched after the input stream opens, so the copy runs from the
				// timestamped file to the group-named one.
				mUri = PhotoUtils.getThumbUriTemp(this, mGroupId);
				FileOutputStream outStream = new FileOutputStream(mUri.getPath());
				Util.copyStream(in, outStream);
				outStream.close();
				in.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cropping starts even if the copy failed; the old big group image is deleted so the
			// next zoom falls back to the thumbnail and downloads a new one.
			startCropImage();
			File file = new File(PhotoUtils.getUserImageUriPath(mGroupId));
			if (file.exists())
				file.delete();
		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED)
		{
			// A canceled camera with "fromGallery" set means the camera screen asked for the
			// gallery instead, so the gallery opens with the group temp ready.
			boolean fromGallery = false;
			if (data != null)
				fromGallery = data.getBooleanExtra("fromGallery", false);
			if (fromGallery)
			{
				mUri = PhotoUtils.getThumbUriTemp(this, mGroupId);
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK)
		{
			try
			{
				// The picked content is copied into a local file before cropping, because the
				// cropper takes a file path.
				mUri = PhotoUtils.getThumbUriTemp(this, mGroupId);
				final InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream outStream = new FileOutputStream(mUri.getPath());
				Util.copyStream(in, outStream);
				outStream.close();
				in.close();
				startCropImage();
				File file = new File(PhotoUtils.getUserImageUriPath(mGroupId));
				if (file.exists())
					file.delete();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK)
		{
			{
				// The crop only counts when the cropper returns a path; the cropped temp is then
				// copied to the group thumbnail, the zoom closes and the upload is sent with page
				// id 2.
				String imagePath = data.getStringExtra("image-path");
				if (imagePath != null)
				{
					InputStream in;
					try
					{
						in = new FileInputStream(mUri.getPath());
						FileOutputStream outStream = new FileOutputStream(PhotoUtils.getThumbUri(this, mGroupId).getPath());
						Util.copyStream(in, outStream);
						outStream.close();
						in.close();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// The view argument is not used; the call just runs the zoom-out animation.
					onExpendedImageClick(groupinfo_name);
					ChangeGroupImagePutCall call = new ChangeGroupImagePutCall(Urls.FILE_UPLOAD, null, this, 2, groupJid, myJid);
					call.execute();
				}
			}
		} else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK)
		{
			// "CHECK_FOR_CROP" asks to crop again; otherwise the image is uploaded as it stands.
			boolean doItAgain = data.getBooleanExtra("CHECK_FOR_CROP", false);
			if (doItAgain)
			{
				startCropImage();
			} else
			{
				onExpendedImageClick(groupinfo_name);
				ChangeGroupImagePutCall call = new ChangeGroupImagePutCall(Urls.FILE_UPLOAD, null, this, 2, groupJid, myJid);
				call.execute();
			}
		} else if (requestCode == CONFIRM_BOX && resultCode == RESULT_OK)
		{
			// The new name is decoded, shown, copied to the chat screen's static field, stored
			// locally and only then sent to the server, so the local copy changes even if the call
			// later fails.
			String groupName = Util.decodeMessage(data.getStringExtra("groupName"));
			groupinfo_name.setText(groupName);
			GroupChatScreenActivity.mGroupName = groupName;
			mGroupName = groupName;
			DataBase base = new DataBase(this);
			// values are written as quoted SQL string literals
			String escapedName = DatabaseUtils.sqlEscapeString(String.valueOf(groupName));
			base.Update("UPDATE GROUP_INFO SET group_name =" + escapedName + " WHERE group_id="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(mGroupId)));
			ChangeGroupNamePutCall call = new ChangeGroupNamePutCall(Urls.FILE_UPLOAD, null, this, 2, groupJid, myJid,
					groupinfo_name.getText().toString());
			call.execute();
		}
	}

	/**
	 * Handles the responses of the HTTP calls started from this screen
	 */
	@Override
	public void onHttpResponse(String callResponse, int pageId)
	{
		try
		{
			// Page 1 is exit: on "ok" the room is left, the local group deleted, the deletion
			// broadcast and the screen closed; any other result only closes the progress dialog.
			if (pageId == 1)
			{
				ViewUtil.closeDialog();
				JSONObject object = new JSONObject(callResponse);
				String result = object.getString("result");
				if (result.equals("ok"))
				{
					if (mChat != null)
						mChat.leave();
					DataBase base = new DataBase(this);
					base.deleteGroup(mGroupId);
					Intent intent = new Intent();
					// The action name is sent exactly as written, so listeners must match its
					// spelling.
					intent.setAction("ACTION_GROUP_DETETED");
					sendBroadcast(intent);
					finish();
				}
			} else if (pageId == 2)
			{
				// Page 2 covers name and picture changes; a "sucess" result needs no further work
				// here.
				JSONObject object = new JSONObject(callResponse);
				String result = object.getString("result");
				if (result.equals("sucess"))
				{

				}
			} else if (pageId == 3)
			{
				// Page 3 is member removal: on "sucess" the member is filtered out of the stored
				// array by bare address, so an entry "x/phone" is removed for "x".
				JSONObject object = new JSONObject(callResponse);
				String result = object.getString("result");
				if (result.equals("sucess"))
				{
					String toBeRemovedJid = toBeRemoved.getJid();
					DataBase base = new DataBase(this);
					JSONObject object1 = base.selectGroupInfo(mGroupId);
					JSONArray members = new JSONArray(object1.getString("group_members"));
					JSONArray newArray = new JSONArray();
					for (int i = 0; i < members.length(); i++)
					{
						String member_ = members.getString(i);
						if (!Util.getBareJid(member_).equals(Util.getBareJid(toBeRemovedJid)))
							newArray.put(member_);
					}
					base.Update("UPDATE GROUP_INFO SET group_members=" + DatabaseUtils.sqlEscapeString(newArray.toString())
							+ " WHERE group_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(mGroupId)));
				}
				// Runs for any page-3 reply that parsed, so the list always shows what is stored.
				setAdapter();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String errorMessage, int pageId)
	{
		// Only the progress dialog is closed; no message appears and local state stays as it was
		// before the call.
		ViewUtil.closeDialog();
	}

	/**
	 * Zooms the image at path from the given thumbnail view
	 * 
	 * @param thumbView
	 * @param path
	 */
	public void zoomImageFromThumb(final View thumbView, String path)
	{
		// The action bar is hidden for the zoom and shown again by onExpendedImageClick.
		getSupportActionBar().hide();
		if (mCurrentAnimator != null)
			mCurrentAnimator.cancel();
		this.thumbView = thumbView;
		// The previous bitmap is cleared before the new file is decoded at full size.
		expandedImageView.setImageBitmap(null);
		expandedImageView.setImageBitmap(BitmapFactory.decodeFile(path));
		// startBounds is not filled from the thumbnail, so it stays an empty rect; its ratio is
		// 0/0, which is NaN, the comparison below is false, and startScale comes out 0.
		startBounds = new Rect();
		finalBounds = new Rect();
		globalOffset = new Point();
		// finalBounds becomes the parent's visible area in window coordinates; subtracting
		// globalOffset moves both rects into the parent's own coordinates.
		groupinfo_parent.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		float startScale;
		// Keeps the start rect at the final aspect ratio, centring the change; e.g. final
		// 1000x2000 and start 100x100 take the else branch: scale 0.1, height 200, top moves up 50
		// and bottom down 50.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height())
		{
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		} else
		{
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}
		// The thumbnail is hidden while its enlarged copy is on screen.
		thumbView.setAlpha(0f);
		expandMe.setVisibility(View.VISIBLE);
		// The pivot sits at the top-left so scaling and the X/Y moves share one origin.
		expandMe.setPivotX(0f);
		expandMe.setPivotY(0f);
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(expandMe, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(expandMe, View.Y, startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_X, startScale, 1f))
				.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_Y, startScale, 1f));
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				mCurrentAnimator = null;
			}
		});
		set.start();
		// Stored so a close or another zoom can cancel it; startScaleFinal keeps the scale for the
		// reverse animation.
		mCurrentAnimator = set;
		startScaleFinal = startScale;
	}

	/**
	 * This is to Stop image Zoom Animation
	 * 
	 * @param view
	 */
	public void onExpendedImageClick(final View view)
	{
		try
		{
			getSupportActionBar().show();
			// A running zoom is canceled first; its cancel listener clears mCurrentAnimator before
			// the new set is stored below.
			if (mCurrentAnimator != null)
			{
				mCurrentAnimator.cancel();
			}
			AnimatorSet set = new AnimatorSet();
			// Animates from the current values back to the last zoom's start position and scale.
			set.play(ObjectAnimator.ofFloat(expandMe, View.X, startBounds.left))
					.with(ObjectAnimator.ofFloat(expandMe, View.Y, startBounds.top))
					.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_X, startScaleFinal))
					.with(ObjectAnimator.ofFloat(expandMe, View.SCALE_Y, startScaleFinal));
			set.setDuration(mShortAnimationDuration);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// End and cancel both restore the thumbnail and hide the container, so an
					// interrupted close still leaves the screen usable.
					thumbView.setAlpha(1f);
					expandMe.setVisibility(View.GONE);
					mCurrentAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					thumbView.setAlpha(1f);
					expandMe.setVisibility(View.GONE);
					mCurrentAnimator = null;
				}
			});
			set.start();
			mCurrentAnimator = set;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the four registrations in registerBroadcasts, one for one.
		unregisterReceiver(actionUserImageDownloaded);
		unregisterReceiver(actionGroupNameChange);
		unregisterReceiver(actionGroupMemberUpdated);
		unregisterReceiver(actionKicked);
	}

	private BroadcastReceiver actionKicked = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Closes this screen only when the removal concerns the group shown here.
			String groupId = intent.getStringExtra("grpupid");
			if (groupId.equals(mGroupId))
				finish();
		}
	};

	/**
	 * Exit from group
	 * 
	 * @param view
	 */
	public void onExitClick(View view)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupInfoActivity.this);
		alertDialogBuilder.setMessage("Do you want to exit from this group ?");
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Exit is sent as a GET with page id 1 and a progress dialog that onHttpResponse
				// or onError closes; offline the dialog closes with no message.
				if (Util.haveNetworkConnection(GroupInfoActivity.this))
				{
					GetCall call = new GetCall(Urls.EXIT_GROUP + "groupJid=" + groupJid + "&jid=" + myJid, null, GroupInfoActivity.this, 1);
					call.execute();
					ViewUtil.showDialog(GroupInfoActivity.this);
				}
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * This is to calculate best Bitmap for required dimensions of a Image View
	 * 
	 * @param file
	 * @param imageView
	 * @return always 0
	 */
	public int setImageRequiredBitmap(File file, ImageView imageView)
	{
		try
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			ViewGroup.LayoutParams lay = imageView.getLayoutParams();
			// The layout width is used for both target sides, so the view ends up square.
			float imageWidthDynamic = lay.width;
			Bitmap bitMapImageDynamic = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), Math.round(imageWidthDynamic),
					Math.round(imageWidthDynamic));
			int width = bitMapImageDynamic.getWidth();
			int height = bitMapImageDynamic.getHeight();
			// If the decoded width is at most the view width, the bitmap is cropped to a centred
			// square of its shorter side and shown FIT_XY; e.g. 80x120 into width 100 gives an
			// 80x80 crop starting at y=20.
			if ((width / imageWidthDynamic) <= 1.000)
			{
				if (height > width)
				{
					int temp = (height - width) / 2;
					Bitmap bitmap = Bitmap.createBitmap(bitMapImageDynamic, 0, temp, width, width);
					bitMapImageDynamic = bitmap;
				} else
				{
					int temp = (width - height) / 2;
					Bitmap bitmap = Bitmap.createBitmap(bitMapImageDynamic, temp, 0, height, height);
					bitMapImageDynamic = bitmap;
				}
				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageWidthDynamic);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else
			{
				// A wider bitmap is kept whole and CENTER_CROP trims it to the square view.
				float imageHeightDynamic = Math.round(imageWidthDynamic);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lay.width = Math.round(imageWidthDynamic);
				lay.height = Math.round(imageHeightDynamic);
			}
			imageView.setImageBitmap(bitMapImageDynamic);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The result is always 0; callers rely on the side effects.
		return 0;
	}

	/**
	 * Pager adapter over the group images with at most one page, and only when any image exists;
	 * each page inflates the thumb layout with no data bound to it.
	 */
	class SplashAdapter extends PagerAdapter
	{
		List<MessageModel> messageModels;

		public SplashAdapter()
		{
			DataBase base = new DataBase(GroupInfoActivity.this);
			messageModels = base.selectGroupChatImages(mGroupId);
		}

		@Override
		public int getCount()
		{
			int ret = 0;
			if (messageModels.size() > 0)
				ret = 1;
			return ret;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			View itemView = LayoutInflater.from(GroupInfoActivity.this).inflate(R.layout.thumb, container, false);
			((ViewPager) container).addView(itemView, 0);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Rows are members first and invited numbers after them; getCount adds the invited count only
	 * when invitedMembers is set.
	 */
	class UsersAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			if (invitedMembers != null)
				return users.size() + invitedMembers.length();
			else
				return users.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Indexes users only, so it answers for member positions.
			return users.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; ids are not used.
			return 0;
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent)
		{
			try
			{
				final ViewHolder holder;
				// A new row is inflated when no holder can be reused, and always for the first
				// invited row, because that row gets a header added and its tag cleared.
				if (row == null || row.getTag() == null || position == users.size())
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.group_info_item_, null, true);
					holder = new ViewHolder();
					holder.yaye_contact_name = (TextView) row.findViewById(R.id.yaye_contact_name);
					holder.yaye_contact_image = (ImageView) row.findViewById(R.id.yaye_contact_image);
					holder.group_info_tag = (ImageView) row.findViewById(R.id.group_info_tag);
					holder.tagText = (TextView) row.findViewById(R.id.tagText);
					holder.yaye_contact_is_admin = (TextView) row.findViewById(R.id.yaye_contact_is_admin);
					holder.yaye_contact_number = (TextView) row.findViewById(R.id.yaye_contact_number);
					holder.tag_layout = (RelativeLayout) row.findViewById(R.id.tag_layout);
					holder.no_image = (TextView) row.findViewById(R.id.no_image);
					row.setTag(holder);
				} else
				{
					holder = (ViewHolder) row.getTag();
				}
				if (position < users.size())
				{
					UserModel user = users.get(position);
					// Tag views are reset first because rows are recycled; contacts show the tag
					// icon, a non-empty tag replaces it with text, and the own row hides both
					// further down.
					holder.group_info_tag.setVisibility(View.GONE);
					holder.tagText.setVisibility(View.GONE);
					if (user.isInContactList())
					{
						holder.group_info_tag.setVisibility(View.VISIBLE);
						holder.tagText.setVisibility(View.VISIBLE);
					} else
					{
						holder.group_info_tag.setVisibility(View.GONE);
						holder.tagText.setVisibility(View.GONE);
					}
					String tag = user.getTag();
					holder.tagText.setText("");
					if (tag != null && !tag.equals(""))
					{
						holder.tagText.setText(tag);
						holder.group_info_tag.setVisibility(View.GONE);
						holder.tagText.setVisibility(View.VISIBLE);
					}
					final String jid = user.getJid();
					final String number = user.getContactNumber();
					final String localName = user.getLocalName();
					holder.yaye_contact_number.setText(number);
					// Shows the admin label when the row's bare address matches the admin's.
					if (Util.getBareJid(jid).equals(Util.getBareJid(admin)))
					{
						{
							holder.yaye_contact_is_admin.setVisibility(View.VISIBLE);
						}
					} else
					{
						{
							holder.yaye_contact_is_admin.setVisibility(View.GONE);
						}
					}
					// Picture files are keyed by the user part of the address.
					String name2 = Util.getUserName(jid);
					if (user.getLocalName().equals("you"))
					{
						File file = new File(PhotoUtils.getMyProfileThumbUriPath());
						if (file.exists())
						{
							setImageRequiredBitmap(new File(PhotoUtils.getMyProfileThumbUriPath()), holder.yaye_contact_image);
							holder.yaye_contact_image.setVisibility(View.VISIBLE);
							holder.no_image.setVisibility(View.GONE);
						} else
						{
							holder.yaye_contact_image.setVisibility(View.GONE);
							holder.no_image.setVisibility(View.VISIBLE);
							// The own row with no profile picture shows the letter "Y".
							holder.no_image.setText("Y");
						}
						holder.group_info_tag.setVisibility(View.GONE);
						holder.tagText.setVisibility(View.GONE);
					} else if (Util.userImageExsists(name2))
					{
						setImageRequiredBitmap(new File(PhotoUtils.getUserThumbUriPath(name2)), holder.yaye_contact_image);
						holder.yaye_contact_image.setVisibility(View.VISIBLE);
						holder.no_image.setVisibility(View.GONE);
					} else
					{
						holder.yaye_contact_image.setVisibility(View.GONE);
						holder.no_image.setVisibility(View.VISIBLE);
						holder.no_image.setText(Util.getName(localName));
					}
					holder.yaye_contact_name.setText(localName);
					// Tapping a member picture zooms it with the edit button hidden, using the
					// same big-image-or-download rule as the group picture.
					holder.yaye_contact_image.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							UserModel user = users.get(position);
							String jid = user.getJid();
							String userName = Util.getUserName(jid);
							if (Util.userImageExsists(userName))
							{
								// If Large Image exsists
								if (Util.userBigImageExsists(userName))
								{
									setSharePath(PhotoUtils.getUserImageUriPath(userName));
									findViewById(R.id.editButton).setVisibility(View.GONE);
									zoomImageFromThumb(v, PhotoUtils.getUserImageUriPath(userName));
									expanded_image_progress.setVisibility(View.GONE);
								} else
								{
									// downloading image in background
									if (Util.hasICS())
									{
										FetchUserBigImage image = new FetchUserBigImage(Util.getUserName(jid), GroupInfoActivity.this);
										WorkQueue workQueue = WorkQueue.getInstance();
										workQueue.execute(image);
										setSharePath(PhotoUtils.getUserThumbUriPath(userName));
										findViewById(R.id.editButton).setVisibility(View.GONE);
										zoomImageFromThumb(v, PhotoUtils.getUserThumbUriPath(userName));
									}
								}
							}
						}
					});
				} else
				{
					// The first invited row gets the invite header inserted at the top, the
					// contact block laid out below it, and extra top padding on the tag area.
					if (position - users.size() == 0)
					{
						LinearLayout yaye_contact_layout = (LinearLayout) row.findViewById(R.id.yaye_contact_layout);
						RelativeLayout layout = (RelativeLayout) row;
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.invite_header, null, true);
						layout.addView(view, 0);
						// Clearing the tag keeps this header row from being handed back as an
						// ordinary recycled row.
						row.setTag(null);
						android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						p.addRule(RelativeLayout.BELOW, view.getId());
						yaye_contact_layout.setLayoutParams(p);
						holder.tag_layout.setPadding(0, ViewUtil.convertDpToPixel(33, GroupInfoActivity.this),
								ViewUtil.convertDpToPixel(20, GroupInfoActivity.this), 0);
					}
					// When the stored name equals the formatted number no contact name is known,
					// so "Invited User" is shown.
					String name = base.getNameFromNumber(invitedMembers.getString(position - users.size()));
					String phonenumber = invitedMembers.getString(position - users.size());
					phonenumber = Util.getRequiredNumber(phonenumber);
					if (name.equalsIgnoreCase(phonenumber))
						name = "Invited User";
					holder.yaye_contact_name.setText(name);
					holder.yaye_contact_number.setText(phonenumber);
					holder.yaye_contact_image.setVisibility(View.GONE);
					// The admin label view is made visible but given empty text.
					holder.yaye_contact_is_admin.setVisibility(View.VISIBLE);
					holder.no_image.setVisibility(View.VISIBLE);
					holder.no_image.setText(Util.getName(name));
					holder.yaye_contact_is_admin.setText("");
					// For invited rows the tag icon becomes a reinvite button, visible to the
					// admin only.
					holder.group_info_tag.setBackground(getResources().getDrawable(R.drawable.btn_reinvite));
					if (Util.getBareJid(admin).equals(myJid))
						holder.group_info_tag.setVisibility(View.VISIBLE);
					else
						holder.group_info_tag.setVisibility(View.GONE);
				}
				// Tapping the tag area opens tagging for a member, returning as ADD_TAG, or an SMS
				// invite for an invited number, with that single name and number passed as JSON
				// arrays.
				holder.tag_layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (position < users.size())
						{
							UserModel user = users.get(position);
							Intent intent = new Intent(GroupInfoActivity.this, AddTagActivity.class);
							intent.putExtra("jid", user.getJid());
							intent.putExtra("number", user.getContactNumber());
							intent.putExtra("CONTACTS_NUMBER", user.getContactNumber());
							intent.putExtra("CONTACTS_NAME", user.getLocalName());
							startActivityForResult(intent, ADD_TAG);
						} else
						{
							try
							{
								String name = base.getNameFromNumber(invitedMembers.getString(position - users.size()));
								JSONArray names = new JSONArray();
								names.put(name);
								JSONArray numbers = new JSONArray();
								numbers.put(invitedMembers.getString(position - users.size()));
								Intent intent = new Intent(GroupInfoActivity.this, SendSmsActivity.class);
								intent.putExtra("TO_NAMES", names.toString());
								intent.putExtra("TO_NUMBERS", numbers.toString());
								intent.putExtra("groupName", mGroupName);
								startActivity(intent);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return row;
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip repeated findViewById calls.
	 */
	public class ViewHolder
	{
		public TextView yaye_contact_name;

		public ImageView yaye_contact_image;

		public ImageView group_info_tag;

		public TextView tagText;

		public TextView yaye_contact_is_admin;

		public TextView yaye_contact_number;

		public RelativeLayout tag_layout;

		public TextView no_image;
	}
}
