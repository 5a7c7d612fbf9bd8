/*
 * Shows one picture inside a pager page. If the sparky flag is set, the page shows the
 * running_chunks drawable; otherwise it decodes the image file at the stored path, sized to the
 * screen. The setters write into the fragment's arguments bundle, and onCreateView reads that
 * bundle back each time the view is built, so a page that is re-created keeps its values.
 */
package com.cynolix.yaye.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.PhotoUtils;

/**
 * One full-size picture of the group album (MediaActivity's pager). The values
 * set before it is added are kept in its arguments, so a re-created page has them.
 */
public class MediaPagerFragment extends Fragment {

	private static final String SPARKY = "sparky";
	private static final String PATH = "path";

	public MediaPagerFragment() {
	}

	/**
	 * Creates an empty arguments bundle on first use, so neither the setters nor onCreateView ever
	 * meet null arguments.
	 */
	private Bundle getArgs() {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		return getArguments();
	}

	public void setSparky(boolean sparky) {
		getArgs().putBoolean(SPARKY, sparky);
	}

	public void setPath(String path) {
		getArgs().putString(PATH, path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.media_pager_item, container, false);
		ImageView media_pager_image = (ImageView) rootView.findViewById(R.id.media_pager_image);
		// Defaults to false, so a page that was never flagged decodes its path.
		if (getArgs().getBoolean(SPARKY, false)) {
			media_pager_image.setImageResource(R.drawable.running_chunks);
		} else {
			// The display's width and height in pixels are the target size handed to the decoder.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			media_pager_image.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(getArgs().getString(PATH),
					metrics.widthPixels, metrics.heightPixels));
		}
		return rootView;
	}
}
