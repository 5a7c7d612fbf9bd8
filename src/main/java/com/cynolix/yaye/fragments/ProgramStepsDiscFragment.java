/*
 * Shows one step of a program: its number, name, description and picture, read from the argument
 * keys "stepNumber", "name", "description" and "image". onViewCreated fills the inflated layout,
 * and the picture is fetched by URL through ImageLoader with disk caching on.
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
 * One step of a program (args description, name, image, stepNumber).
 */
public class ProgramStepsDiscFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_program_steps_disc, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		ImageView stepDiscImage = (ImageView) view.findViewById(R.id.stepDiscImage);
		TextView stepDiscNumber = (TextView) view.findViewById(R.id.stepDiscNumber);
		TextView stepDiscName = (TextView) view.findViewById(R.id.stepDiscName);
		TextView stepDiscText = (TextView) view.findViewById(R.id.stepDiscText);
		// stepNumber is read with getString, so it must be stored as a string; a value stored
		// under that key as an int reads back as null and shows as "Step null".
		stepDiscNumber.setText("Step " + bundle.getString("stepNumber"));
		stepDiscName.setText(bundle.getString("name"));
		stepDiscText.setText(bundle.getString("description"));
		new ImageLoader(getActivity(), true).DisplayImage(bundle.getString("image"), stepDiscImage);
	}
}
