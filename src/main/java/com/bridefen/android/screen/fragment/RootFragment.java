package com.bridefen.android.screen.fragment;

import android.app.Fragment;

/**
 * Root of the home screen's fragments (android.app.Fragment, which FragmentSwitcher swaps).
 */
public abstract class RootFragment extends Fragment {
}
