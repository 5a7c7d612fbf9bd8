/*
 * Hosts the progress screens in one child container and swaps between ProgressFragment and
 * ProgressDetailFragment with replace transactions, tracking in onDeial whether the detail is
 * shown. The static instance from getInstance is the one that ProgressDetailFragment's back button
 * calls, so the switch methods act on that instance's child fragment manager. onViewCreated adds
 * ProgressFragment only when the container is empty; otherwise it derives onDeial from the
 * fragment already there.
 */
package com.cynolix.yaye.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynolix.yaye.R;

public class ProgressFragmentContainer extends Fragment {

	public boolean onDeial;
	/**
	 * Created lazily by getInstance and not cleared anywhere here.
	 */
	private static ProgressFragmentContainer progressFragmentContainer;

	public static ProgressFragmentContainer getInstance() {
		progressFragmentContainer = progressFragmentContainer == null ? new ProgressFragmentContainer() : progressFragmentContainer;
		return progressFragmentContainer;
	}

	public void switchToDetail(Bundle bundle) {
		FragmentManager fMan = getChildFragmentManager();
		FragmentTransaction fTran = fMan.beginTransaction();
		ProgressDetailFragment progressDetailFragment = new ProgressDetailFragment();
		fTran.replace(R.id.progressContainer, progressDetailFragment);

		// Setting the arguments before the commit puts them in place before the detail fragment's
		// onCreateView reads them.
		progressDetailFragment.setArguments(bundle);
		onDeial = true;
		fTran.commit();
	}

	public void switchToProgress() {
		onDeial = false;

		FragmentManager fMan = getChildFragmentManager();
		FragmentTransaction fTran = fMan.beginTransaction();
		ProgressFragment progressFragment = new ProgressFragment();
		fTran.replace(R.id.progressContainer, progressFragment);
		fTran.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_progress_container, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager fMan = getChildFragmentManager();
		Fragment current = fMan.findFragmentById(R.id.progressContainer);
		// A restored fragment may already fill the container; adding another would stack a second
		// one, so only onDeial is refreshed.
		if (current != null) {
			onDeial = current instanceof ProgressDetailFragment;
			return;
		}
		FragmentTransaction fTran = fMan.beginTransaction();
		ProgressFragment progressFragment = new ProgressFragment();
		fTran.add(R.id.progressContainer, progressFragment);
		fTran.commit();
	}
}
