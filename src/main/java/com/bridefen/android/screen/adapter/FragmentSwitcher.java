/*
 * Switches fragments inside a container as a RadioGroup's checked button changes. The constructor
 * adds the first fragment and registers itself as the group's listener. On each change the checked
 * button's child index picks the fragment, which is added or resumed and then shown while every
 * other fragment is hidden.
 */
package com.bridefen.android.screen.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {

	private Activity activity;
	private List<Fragment> fragments;
	private int containerId;
	private RadioGroup radioGroup;

	/**
	 * Public and starting at 0, matching the fragment the constructor adds.
	 */
	public int selectedIndex = 0;

	public FragmentSwitcher(Activity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
		super();
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.radioGroup = radioGroup;

		// Only fragment 0 is added here; the others are added the first time their button is
		// checked.
		FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		fragmentTransaction.add(containerId, fragments.get(selectedIndex));
		fragmentTransaction.commitAllowingStateLoss();
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The child index of the checked button is used as the fragment index, so group children
		// and the fragment list must be in the same order.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = beginTransaction(i);
				// selectedIndex still holds the previous tab here, because showOnly updates it
				// later, so the fragment being left is the one paused.
				getSelectedFragment().onPause();
				if (fragment.isAdded()) {
					fragment.onResume();
				} else {
					ft.add(containerId, fragment);
				}
				// showOnly commits its own transactions, one per fragment, before the transaction
				// holding any add is committed.
				showOnly(i);
				ft.commitAllowingStateLoss();
			}
		}
	}

	private void showOnly(int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// A separate transaction is begun and committed for each fragment.
			FragmentTransaction ft = beginTransaction(index);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		// Set last, so getSelectedFragment returns the new fragment only after all show and hide
		// commits.
		selectedIndex = index;
	}

	private FragmentTransaction beginTransaction(int index) {
		return activity.getFragmentManager().beginTransaction();
	}

	public Fragment getSelectedFragment() {
		return fragments.get(selectedIndex);
	}

}
