/*
 * Shows a program's description text and its picture, both taken from the arguments bundle under
 * "description" and "programImage". The layout is inflated in onCreateView and filled in
 * onViewCreated, where the picture is loaded by URL through ImageLoader with disk caching on.
 */
package com.cynolix.yaye.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.lazyloading.ImageLoader;

/**
 * A program's description and picture (args description, programImage).
 */
public class ProgramDiscFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_program_disc, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must have been set before the fragment is shown, because both values are
		// read from this bundle with no null check.
		Bundle bundle = getArguments();
		ImageView programDiscImage = (ImageView) view.findViewById(R.id.programDiscImage);
		TextView programDiscText = (TextView) view.findViewById(R.id.programDiscText);
		programDiscText.setText(bundle.getString("description"));
		new ImageLoader(getActivity(), true).DisplayImage(bundle.getString("programImage"), programDiscImage);
	}
}
