/*
 * Binds each Map row of the data list to the views of one layout. getView inflates the layout only
 * when no recycled row is given, then for each index i puts the value under key mFrom[i] into the
 * view with id mTo[i]. A ViewBinder set through setViewBinder sees every value first and can take
 * it over.
 */
package sr.ryap.steps.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Like android.widget.SimpleAdapter, but the binder also gets the row
 * position and the data can be replaced.
 */
public class SimpleListAdapter extends BaseAdapter {

	public static interface ViewBinder {
		boolean setViewValue(View view, Object data, int position);
	}

	private List<? extends Map<String, ?>> mData;
	private final int mResource;
	/**
	 * Paired with mTo by index: it must hold at least as many keys as mTo holds ids.
	 */
	private final String[] mFrom;
	private final int[] mTo;
	private final LayoutInflater mInflater;
	private ViewBinder mViewBinder;

	public SimpleListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	public void setData(List<? extends Map<String, ?>> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(mResource, parent, false);
		}
		Map<String, ?> item = mData.get(position);
		for (int i = 0; i < mTo.length; i++) {
			View v = row.findViewById(mTo[i]);
			if (v == null) {
				continue;
			}
			Object data = item.get(mFrom[i]);
			// A binder returning true has set the view itself. False falls through to the default,
			// which sets text only on TextViews, null as empty text, and leaves other views as
			// they are.
			if (mViewBinder != null && mViewBinder.setViewValue(v, data, position)) {
				continue;
			}
			if (v instanceof TextView) {
				((TextView) v).setText(data == null ? "" : data.toString());
			}
		}
		return row;
	}
}
