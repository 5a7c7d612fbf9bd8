/*
 * Shows one row per group member with that member's progress, from JSON strings passed in the
 * fragment arguments under "userData" (member rows) and "groupJson" (group totals). The "header"
 * argument picks both the layout and which value each row shows on the right. onCreateView parses
 * the arguments and inflates the layout, and onViewCreated binds the views and installs
 * DetailAdapter, which builds each row by position. A row whose jid matches the current user takes
 * its name and image from preferences; other rows take them from the database and thumbnail files.
 * The back button returns to the progress list through the shared ProgressFragmentContainer
 * instance.
 */
package com.cynolix.yaye.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressDetailFragment extends Fragment {

	private Activity activity;
	private DataBase dataBase;
	private TextView header,totalGoals;
	private ListView dataList;
	private String headerText;
	private JSONArray userData;
	private JSONObject groupJson;
	private YayePrefrences prefrences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		// The arguments are attached by ProgressFragmentContainer.switchToDetail before its
		// commit; a parse failure below is only printed and leaves userData or groupJson unset.
		Bundle bundle = getArguments();
		headerText = bundle.getString("header");

		try {
			String userDataString = bundle.getString("userData");
			String groupJsonString = bundle.getString("groupJson");
			Log.i("PgogressDetail", userDataString);
			Log.i("groupJson",groupJsonString);

			userData = new JSONArray(userDataString);
			groupJson = new JSONObject(groupJsonString);

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		View rootView;
		// "EXERCISE TIME" and "WEEKLY GOALS" get their own layouts; any other header, such as
		// "STEPS TODAY", falls back to the exercise layout.
		switch (headerText) {
		case "EXERCISE TIME":
			rootView = inflater.inflate(R.layout.fragment_progress_detail_exercise, container, false);
			break;
		case "WEEKLY GOALS":
			rootView = inflater.inflate(R.layout.fragment_progress_detail_goal, container, false);
			break;
	    default:
	    	rootView = inflater.inflate(R.layout.fragment_progress_detail_exercise, container, false);
			break;
		}

		// These are set here, before onViewCreated installs the adapter that reads them for every
		// row.
		activity = getActivity();
		dataBase = new DataBase(activity);
		prefrences = YayePrefrences.getInstance(activity);

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		header = (TextView) view.findViewById(R.id.progressHeader);
		totalGoals = (TextView) view.findViewById(R.id.totalGoals);
		dataList  = (ListView)view.findViewById(R.id.dataList);
		
		header.setText(headerText);
		
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressFragmentContainer.getInstance().switchToProgress();
			}
		});

		// The adapter reads headerText, userData, activity, dataBase and prefrences, so it must be
		// installed after onCreateView has set them.
		dataList.setAdapter(new DetailAdapter());
	}

	/**
	 * Count follows userData.length(); getItem and getItemId return fixed placeholders, so rows
	 * are known only by position.
	 */
	public class DetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userData.length();
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			final ViewHolder holder;
			View view = convertView;

			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflator.inflate(R.layout.item_progress_view, parentView, false);
				holder = new ViewHolder();
				holder.leftText = (TextView) view.findViewById(R.id.leftText);
				holder.rightText = (TextView) view.findViewById(R.id.rightText);
				holder.yaye_contact_image = (ImageView) view.findViewById(R.id.yaye_contact_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			try {
				JSONObject jsonObject = userData.getJSONObject(position);
				// The current user's jid is the stored country code plus mobile number plus a
				// fixed domain; a matching row shows the user's own nickname and profile
				// thumbnail.
				String myJid = prefrences.getCountryCode()+prefrences.getMobileNumber()+"@chat.example";
				String jid = jsonObject.getString("jid");
				String name = dataBase.getName(jid);
				
				if(jid.equals(myJid)){
					holder.leftText.setText(prefrences.getNickName());
					
					String path = PhotoUtils.getMyProfileThumbUriPath();
					File file = new File(path);
					// Without a thumbnail file, a bitmap drawn from the nickname is used instead.
					if(file.exists()){
						setImageRequiredBitmap(file, holder.yaye_contact_image);
					}
					else{
						Bitmap bitmap = ViewUtil.drawTextToBitmap(getActivity(), Util.getRandomNumber(1000, 9999), prefrences.getNickName());
						holder.yaye_contact_image.setImageBitmap(bitmap);
					}
				}
				else{
					// Keeps the text from the first '~' onward, e.g. "abc~Sam" becomes "~Sam".
					if(name.contains("~"))
						name = name.substring(name.indexOf('~'));
					holder.leftText.setText(name);
					
					File file = new File(PhotoUtils.getUserThumbUriPath(Util.getUserName(jid)));
					if(file.exists()){
						setImageRequiredBitmap(file, holder.yaye_contact_image);
					}
					else{
						Bitmap bitmap = ViewUtil.drawTextToBitmap(getActivity(), Util.getRandomNumber(1000, 9999), name);
						holder.yaye_contact_image.setImageBitmap(bitmap);
					}
				}
				
				// These reads come before the switch, so a missing key throws into the catch and
				// the right text is not set for this bind.
				jsonObject.getInt("exerciseCount");
				String activity = jsonObject.getString("activity");
				String stepCount = jsonObject.getString("stepCount");
				int time = jsonObject.getInt("timeCount");
				
				
				// stepCount arrives as a string; "STEPS TODAY" shows only its integer part, e.g.
				// "1234.7" shows 1234.
				Double stepsDouble = Double.parseDouble(stepCount);
				
			    switch (headerText) {
			    case "EXERCISE TIME":
					holder.rightText.setText(""+Util.getTime(time));

					break;
				case "STEPS TODAY":
					if(jid.equals(myJid)){
						// For the current user, the step count stored in preferences is shown
						// instead of the one in userData.
						holder.rightText.setText(prefrences.getStepCount());
					}else{
						holder.rightText.setText(""+stepsDouble.intValue());
					}
					break;
				case "WEEKLY GOALS":
					holder.rightText.setText(""+activity);
					// The total label is rewritten on every row bind from group-level counts, e.g.
					// foodCount 3, exerciseCount 2 and totalGroupAcivities 10 show "5/10".
					totalGoals.setText((groupJson.getInt("foodCount")+groupJson.getInt("exerciseCount"))+"/"+groupJson.getInt("totalGroupAcivities"));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;

		}

	}
	
	public static class ViewHolder {
		public TextView leftText, rightText;
		public ImageView yaye_contact_image;
	}
	
	/**
	 * Decodes the file sampled toward the view's layout width in both dimensions and puts the
	 * result on the view, adjusting the layout params. It always returns 0, and failures are only
	 * printed.
	 */
	public int setImageRequiredBitmap(File file,ImageView imageView)  {
		try {
			LayoutParams lay = imageView.getLayoutParams();

			float imageWidthDynamic=lay.width;

			float imageHeightDynamic=lay.width;
			
			Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), Math.round(imageWidthDynamic), Math.round(imageWidthDynamic));
			int width=bitmap.getWidth();
			int height=bitmap.getHeight();
			// ratio compares the decoded width with the view width. E.g. a 100-wide view and an
			// 80x120 bitmap give 0.8, so the first branch crops 20 rows off the top and bottom to
			// an 80x80 square.
			float ratio=width/imageWidthDynamic;

			if(ratio<=1.0f){
				// crop the bitmap to a centered square
				if(height>width){
					int diffHalf=(height-width)/2;
					bitmap=Bitmap.createBitmap(bitmap, 0, diffHalf, width, width);
				}else{
					int diffHalf=(width-height)/2;
					bitmap=Bitmap.createBitmap(bitmap, diffHalf, 0, height, height);
				}

				imageWidthDynamic=Math.round(imageWidthDynamic);
				// Both sides come from the rounded layout width, so the view is set to a square.
				imageHeightDynamic=Math.round(imageWidthDynamic);
				
				imageView.setScaleType(ScaleType.FIT_XY);
				lay.width=Math.round(imageWidthDynamic);
				lay.height=Math.round(imageHeightDynamic);

			}else{
				// When the bitmap is wider than the view, it is left uncropped and CENTER_CROP
				// fills the view.
				imageHeightDynamic=Math.round(imageHeightDynamic);

				imageView.setScaleType(ScaleType.CENTER_CROP);

				lay.width=Math.round(imageWidthDynamic);
				lay.height=Math.round(imageHeightDynamic);
			}
			imageView.setImageBitmap(bitmap);
		
			
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return 0;
	}

}
