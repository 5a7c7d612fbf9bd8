/*
 * Country picker. It lists the shared CountryCodeList entries under alphabetical section headers
 * with a fast-scroll index. The user taps a country, and pressing Done returns its name and code
 * through setResult. The selected position lives in preferences and is reset to -1 on create. The
 * adapter reads it to colour the chosen row pink and all other rows gray. The adapter builds a
 * first-letter index, mapping each upper-cased letter to its first list position and its section
 * number. The sorted letters become the fast-scroll labels.
 */
package com.cynolix.yaye.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.CountryCodeActionBar;
import com.cynolix.yaye.list.CountryCodeList;
import com.cynolix.yaye.model.CountyCodeModel;
import com.cynolix.yaye.model.SectionModel;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class CountyCodeActivity extends BaseActivity implements AbsListView.OnScrollListener{
	
	private Context mContext;
	/**
	 * Result extra keys written by onDoneClick; the caller reads the chosen country with these
	 * same keys.
	 */
	public static String COUNTRY_NAME ="country_name";
	public static String COUNTRY_CODE ="country_code";
	private String TAG;
	private ListView county_code_list;
	private LayoutInflater inflater;
	private InputStream inputStream;
	private ArrayList<CountyCodeModel> mCountyCodesModels;
	private CountryCodeListAdapter adapter;
	/**
	 * Maps each upper-cased first letter to its SectionModel. Filled once in the adapter
	 * constructor.
	 */
	HashMap<String, SectionModel> alphaIndexer;
	/**
	 * Sorted section letters used as fast-scroll labels. A section number passed to
	 * getPositionForSection is an index into this array.
	 */
	String[] sections;
	YayePrefrences prefrences;
	/**
	 * Cached from the tapped row's text. Both stay null until a row is tapped, and onDoneClick
	 * then falls back to the model.
	 */
	private String mCountryCode;
	private String mCountryName;
	private View mView;
	/**
	 * Header text that is updated whenever getSectionForPosition is called.
	 */
	private TextView sectionHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			TAG = this.getClass().getName();
			setContentView(R.layout.counry_code_list);
			CountryCodeActionBar.addAction(this);
			sectionHeader = (TextView)findViewById(R.id.sectionHeader);
			// The action bar's custom view, set up by CountryCodeActionBar. Its back and done
			// buttons are wired here.
			View view = getSupportActionBar().getCustomView();
			view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed(v);
				}
			});
			view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDoneClick(v);
				}
			});
			prefrences = YayePrefrences.getInstance(this);
			county_code_list = (ListView) findViewById(R.id.county_code_list);
			// Must be assigned before the adapter is built, because the constructor reads the list
			// to build the index.
			mCountyCodesModels = CountryCodeList.getInstance();
			adapter = new CountryCodeListAdapter();
			county_code_list.setAdapter(adapter);
			county_code_list.setOnScrollListener(CountyCodeActivity.this);
			county_code_list.setFastScrollEnabled(true);
			// Clears any earlier choice so no row is pink until a tap. onDoneClick treats -1 as
			// "nothing chosen".
			prefrences.setSelectedCountry(-1);
			
			// Colouring the tapped row directly gives instant feedback. On the redraw, getView
			// recolours every row against the position stored just after, so the earlier choice
			// turns gray.
			county_code_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					TextView country_name = (TextView)view.findViewById(R.id.county_code_list_item_country);
					TextView country_code = (TextView)view.findViewById(R.id.county_code_list_item_country_code);
					mCountryCode = country_code.getText().toString();
					mCountryName = country_name.getText().toString();
					mView = view;
					country_code.setTextColor(getResources().getColor(R.color.pink));
					country_name.setTextColor(getResources().getColor(R.color.pink));
					adapter.notifyDataSetChanged();
					prefrences.setSelectedCountry(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onBackPressed(View view) {
		onBackPressed();
	}
	
	
	/**
	 * Returns RESULT_OK in both cases, but with null data when nothing was chosen, so the caller
	 * must check the data. Otherwise the text cached from the tapped row is used, falling back to
	 * the model at the stored position.
	 */
	public void onDoneClick(View view) {
		try {
			Intent intent = new Intent();
			int item_selected = prefrences.getSelectedCountry();
			if (item_selected != -1) {
				ArrayList<CountyCodeModel> codes = CountryCodeList.getInstance();
				CountyCodeModel countyCodeModel = codes.get(item_selected);
				if(mCountryName!=null)
					intent.putExtra(COUNTRY_NAME, mCountryName);
				else 
					intent.putExtra(COUNTRY_NAME, countyCodeModel.getCountryName());
				if(mCountryCode!=null)
					intent.putExtra(COUNTRY_CODE, mCountryCode);
				else 
					intent.putExtra(COUNTRY_CODE, countyCodeModel.getCountryCode());
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_OK, null);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	public class CountryCodeListAdapter extends BaseAdapter implements SectionIndexer {
		
		/**
		 * Builds the index with one pass over the list. The first entry for each upper-cased
		 * letter records its position and a section number equal to the map size at that moment.
		 * For example, Afghanistan(0), Albania(1), Bahamas(2) give A at position 0, section 0, and
		 * B at position 2, section 1. Section numbers follow the order of first appearance while
		 * sections is sorted, so the two agree when the list is in name order.
		 */
		public CountryCodeListAdapter() {
			try {
				inflater = LayoutInflater.from(CountyCodeActivity.this);
				alphaIndexer = new HashMap<String, SectionModel>();
				for (int x = 0; x < mCountyCodesModels.size(); x++) {
					String ch = mCountyCodesModels.get(x).getCountryName()
							.substring(0, 1);
					ch = ch.toUpperCase();
					if (!alphaIndexer.containsKey(ch)) {
						SectionModel sectionModel = new SectionModel();
						sectionModel.setPosition(x);
						sectionModel.setSectionHeader(ch);
						sectionModel.setSectionPosition(alphaIndexer.size());
						alphaIndexer.put(ch, sectionModel);
					}
				}
				
				Set<String> sectionLetters = alphaIndexer.keySet();
				ArrayList<String> sectionList = new ArrayList<String>(
						sectionLetters);
				Collections.sort(sectionList);
				sections = new String[sectionList.size()];
				sections = sectionList.toArray(sections);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public int getCount() {
			return mCountyCodesModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mCountyCodesModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag. Every visual state
		 * is set on each call, so a recycled row does not keep the colours or header of its
		 * previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				CountyCodeModel codeModel = mCountyCodesModels
						.get(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.county_code_list_item, null);
					viewHolder.county_code_list_item_country = (TextView) convertView
							.findViewById(R.id.county_code_list_item_country);
					viewHolder.county_code_list_item_country_code = (TextView) convertView
							.findViewById(R.id.county_code_list_item_country_code);
					viewHolder.county_code_list_item_map = (ImageView) convertView
							.findViewById(R.id.county_code_list_item_map);
					viewHolder.county_code_list_item_country_check = (ImageView) convertView
							.findViewById(R.id.county_code_list_item_country_check);
					
					viewHolder.county_code_list_item_section_layout = (LinearLayout) convertView
							.findViewById(R.id.county_code_list_item_section_layout);
					viewHolder.county_code_list_item_section = (TextView) convertView
							.findViewById(R.id.county_code_list_item_section);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				viewHolder.county_code_list_item_country.setText(codeModel
						.getCountryName());
				viewHolder.county_code_list_item_country_code.setText(codeModel
						.getCountryCode());
				
				// The check icon stays hidden for every row, selected or not; the selection shows
				// only as pink text.
				viewHolder.county_code_list_item_country_check.setVisibility(View.GONE);
				
				int selected = prefrences.getSelectedCountry();
				if (selected == position) {
					viewHolder.county_code_list_item_country_check
							.setVisibility(View.GONE);
					viewHolder.county_code_list_item_country
							.setTextColor(getResources().getColor(
									R.color.pink));
					viewHolder.county_code_list_item_country_code
							.setTextColor(getResources().getColor(
									R.color.pink));
				} else {
					viewHolder.county_code_list_item_country
							.setTextColor(getResources().getColor(
									R.color.gray));
					viewHolder.county_code_list_item_country_code
							.setTextColor(getResources().getColor(
									R.color.gray));

				}
				
				
				// A row shows a header when it is the first row or when its first character
				// differs from the previous row's. For example, Albania then Bahamas gives Bahamas
				// a "B" header.
				String ch = codeModel.getCountryName().substring(0, 1);
				viewHolder.county_code_list_item_section.setText(ch);
				// Reset to GONE before the decision because a recycled view may still be VISIBLE.
				viewHolder.county_code_list_item_section_layout.setVisibility(View.GONE);
				
				if(position>0) {
					CountyCodeModel codeModel2 = mCountyCodesModels
							.get(position-1);
					String ch2 = codeModel2.getCountryName().substring(0, 1);
					if(ch2.equals(ch)) {
						viewHolder.county_code_list_item_section_layout.setVisibility(View.GONE);
					} else {
						viewHolder.county_code_list_item_section_layout.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.county_code_list_item_section_layout.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Turns a fast-scroll section number into the first list position for that letter through
		 * the sections array.
		 */
		public int getPositionForSection(int section) {
			Log.i(TAG, "getPositionForSection = " + section);
			return alphaIndexer.get(sections[section]).getPosition();
		}

		/**
		 * Turns a list position back into its section number. As a side effect it also sets the
		 * sectionHeader text to that row's letter.
		 */
		public int getSectionForPosition(int position) {
			CountyCodeModel codeModel = mCountyCodesModels
					.get(position);
			String ch = codeModel.getCountryName().substring(0, 1);
			Log.i(TAG, "getSectionForPosition = " + ch + " is ="
					+ alphaIndexer.get(ch).getSectionPosition());
			sectionHeader.setText(ch);
			return alphaIndexer.get(ch).getSectionPosition();
		}

		public Object[] getSections() {
			return sections;
		}
	}
	
	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	private static class ViewHolder {
		public LinearLayout county_code_list_item_section_layout;
		public TextView county_code_list_item_section;
		public TextView county_code_list_item_country;
		public TextView county_code_list_item_country_code;
		public ImageView county_code_list_item_map;
		public ImageView county_code_list_item_country_check;
	}
}
