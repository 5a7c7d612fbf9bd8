/*
 * Shows the height step of profile setup as a wheel that switches between a centimetre list and a
 * feet-and-inches list, and saves the choice to preferences. onCreate builds the wheel in
 * centimetre mode from the stored height and registers a receiver that closes the screen. nextTask
 * handles each button: the two unit buttons rebuild the wheel through selectedRadioButton and
 * selectedWheel, and the next button converts the pick to centimetres before opening the weight
 * step. isSelected and selectedVal carry the unit and the wheel index between these calls.
 */
package com.cynolix.yaye.setprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

public class SetUpMyProfileTallActivity extends BaseActivity{
	
	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileTallActivity";
	
	public static final String Tag = SetUpMyProfileTallActivity.class.getSimpleName();
	
	private TextView title_text;
	
	private Button cmButton;
	
	private Button ftButton;
	private AbstractWheel oldWheel;
	/**
	 * True while the wheel shows the centimetre list and false for the feet list; the unit
	 * switches and the save step both branch on it.
	 */
	private boolean isSelected= true;
	private YayePrefrences prefrences;
	private String tallString;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty,
				R.anim.slide_left_to_right);
	}
	
	/**
	 * Click handler for the layout's buttons, chosen by view id; ids that match no case are
	 * ignored.
	 */
	public void nextTask(View v){
		switch(v.getId()){
		case R.id.cm_gender:
			// Must be read before isSelected is overwritten, so the index is only rescaled when
			// the wheel really was showing feet; pressing cm again just redraws at the current
			// index.
			boolean fromFt = !isSelected;
			isSelected = true;
			selectedRadioButton(isSelected);
			if (fromFt) {
				// feet list index back to a centimetre index (inverse of the cm to feet mapping)
				selectedVal = Math.round(selectedVal * 2.54f);
				selectedWheel(isSelected, selectedVal);
			}
			break;
			
		case R.id.ft_gender:
			isSelected = false;
			selectedRadioButton(isSelected);
			break;
			
		// Opens the previous setup step, then closes this one with the same slide-out animation as
		// the back key.
		case R.id.home_login_btn:
			Util.GoToSetProfileOldActivity(this);
			onBackPressed();
			break;
		case R.id.home_learn_more_btn:
			String selectedValue ="";
			int selected_value = 0;
			if(!isSelected){
			// The wheel's current index must be in range for the feet array, since it indexes it
			// directly.
			selectedValue = Constants.SET_POFILE_NAMES.TALL_FT[oldWheel.getCurrentItem()];
				// feet'inches" converted to an approximate height in cm
				String[] value = selectedValue.split("'");
				if(value.length>1){
					String va = value[1].replace("\"", "");
					// For an entry such as 5'10" the split gives "5" and "10", and 5*30 + 10*2.5 =
					// 175; the int cast truncates any half centimetre.
					selected_value  = (int) ((Integer.parseInt(value[0])*30)+(Integer.parseInt(va)*2.5));
				}else{
					// A bare entry with no inch part, such as 6, gives 6*30 = 180.
					selected_value = Integer.parseInt(value[0])*30;
				}
				prefrences.setTallShow(selectedValue+"");
			}else{
				// Centimetre entries must parse as integers; the same entry with " cm" appended is
				// stored as the display text.
				selected_value = Integer.parseInt(Constants.SET_POFILE_NAMES.TALL_CM[oldWheel.getCurrentItem()]);
				selectedValue = Constants.SET_POFILE_NAMES.TALL_CM[oldWheel.getCurrentItem()];
				prefrences.setTallShow(selectedValue + " cm");
			}
			// Both branches leave selected_value in centimetres, so the stored height does not
			// depend on the unit shown.
			prefrences.setTall(selected_value);
			Util.GoToSetProfileWeightActivity(this);
			overridePendingTransition(R.anim.abc_right_to_left,R.anim.abc_fade_out);
			break;
		}
	}
	
	/**
	 * The wheel index captured just before a unit switch, so the rebuilt list can highlight or
	 * convert from it.
	 */
	private int selectedVal = 0 ;
	/**
	 * Captures the current index before rebuilding, swaps the two radio drawables, then redraws
	 * the wheel in the unit given by isSelected.
	 */
	private  void  selectedRadioButton(boolean isCM){
		selectedVal = oldWheel.getCurrentItem();
		if(isCM){
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
					0, 0, 0);
			selectedWheel(isSelected,selectedVal);
			
		}else{
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
					0, 0, 0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
			selectedWheel(isSelected,selectedVal);
			
		}
	}
	
	/**
	 * Replaces the wheel's adapter with the list for the unit, highlighting pos in the selection
	 * colour; only the centimetre path and the overflow feet path also move the current item.
	 */
	private  void selectedWheel(boolean isCM ,int pos){
		int current = oldWheel.getCurrentItem();
		if(isCM){
			CommonViewAdapter adapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.TALL_CM,pos);
			adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(adapter);
			oldWheel.setCurrentItem(pos);
		}else{
			int j = Constants.SET_POFILE_NAMES.TALL_FT.length;
			// When pos is beyond the feet array's length, the highlight falls back to 10 and the
			// current centimetre index is scaled down, e.g. index 80 / 2.54 = 31.5, rounded to 31;
			// an index of 0 goes to 10.
			if(j<pos){
				CommonViewAdapter adapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.TALL_FT,10);
				adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(adapter);
				if(current > 0){
					oldWheel.setCurrentItem(Math.round(current /2.54f));
				}else{
					oldWheel.setCurrentItem(10);
				}
			}else{
				CommonViewAdapter adapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.TALL_FT,pos );
				adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(adapter);
			}
		}
	}
	
	/**
	 * Finishes this screen when ACTION_USER_PROFILE_ACTIVITY is broadcast, which the weight step
	 * sends after saving.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_tall_screen);
		ProfileSetUpAction.addAction(this);
		
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);

		
		title_text = (TextView) findViewById(R.id.title_text);
		Util.setBlockFont(title_text, this);

		
		cmButton = (Button) findViewById(R.id.cm_gender);
		ftButton = (Button) findViewById(R.id.ft_gender);

		
		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
		
		prefrences = YayePrefrences.getInstance(this);
		tallString = prefrences.getTall()+"";

		title_text.append(" you "+prefrences.getNickName()+" ?");
		
		oldWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// Rebuilds the adapter on every wheel movement so the highlight follows the
				// current item.
				selectedWheel(isSelected,oldWheel.getCurrentItem());
			}
		});

		if(tallString!=null && tallString.length()>0){
			int tall = Integer.parseInt(tallString);
			// Heights from 90 up to 259 select index tall - 90, e.g. 170 gives index 80; any other
			// value falls back to index 85.
			if(tall>=90 && tall<260){
				selectedVal = tall - 90;
				oldWheel.setViewAdapter(new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.TALL_CM,selectedVal));
				oldWheel.setCurrentItem(selectedVal);
			}else{
				isSelected = true;
				selectedWheel(isSelected, 85);
			}
		}else{
			isSelected = true;
			selectedWheel(isSelected, 85);
		}
	
		IntentFilter intentFilter = new IntentFilter(
				"ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);
		// isSelected is true on every path above, so the screen always opens in centimetre mode
		// with the cm radio checked.
		selectedVal = oldWheel.getCurrentItem();
		cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
				0, 0, 0);
		ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
				0, 0, 0);
		selectedWheel(isSelected,selectedVal);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(activityReceiver);
	}
}
