/*
 * List adapter for the activity feed that also acts as its own view binder. setViewValue hides a
 * row view whose value is null and shows it otherwise, putting String values into TextViews. It
 * returns true for every view, including hidden ones.
 */
package sr.ryap.steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import sr.ryap.steps.util.SimpleListAdapter;

public class ActivityFeedAdapter extends SimpleListAdapter implements SimpleListAdapter.ViewBinder {
    private LayoutInflater inflater;
    private ActivityFeedAdapterCallback mCallback;
    private Context context;

    public ActivityFeedAdapter(Context context,
                               List<? extends Map<String, ?>> data, int resource, String[] from,
                               int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }


    public void setTimeLineAdapterCallback(ActivityFeedAdapterCallback callback) {
        mCallback = callback;
    }


    /**
     * Declares no methods; the screen registers itself through setTimeLineAdapterCallback.
     */
    public interface ActivityFeedAdapterCallback {


    }

    @Override
    public boolean setViewValue(View aview, Object data,
                                int position) {
        View v = aview;
        if (data == null) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);


            if (v instanceof TextView && data instanceof String) {
                String real = (String) data;
                ((TextView) v).setText(real);
            }
        }

        return true;
    }
}
