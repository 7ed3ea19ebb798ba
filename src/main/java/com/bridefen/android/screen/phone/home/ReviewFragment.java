/*
 * Shows a rating-and-comment form for one content id and submits it on a background thread. The id
 * is stored in the fragment arguments, so it survives recreation, and read back in onCreate. A
 * click on the submit button goes to SubmitClickListener. submitComment starts
 * CommentSubmitThread, whose results return through CommentResultHandler.
 */
package com.bridefen.android.screen.phone.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridefen.android.screen.phone.BaseFragment;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.DialogUtils;

public class ReviewFragment extends BaseFragment{

	int contentId;
	RatingBar ratingBar;
	EditText commentEdit;
	private Button submitButton;
	private static final String CONTENT_ID_KEY = "contentId";
	protected static final int REQUEST_CODE = 17;
	
	
	/**
	 * Use this instead of the constructor so the id lives in the arguments bundle, which the
	 * system restores when it recreates the fragment.
	 */
	static ReviewFragment newInstance(int contentId){
		ReviewFragment fragment = new ReviewFragment();
		Bundle args = new Bundle();
		args.putInt(CONTENT_ID_KEY, contentId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if(arguments != null){
			
			contentId = arguments.getInt(CONTENT_ID_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters of the root come from the layout alone.
		View view = inflater.inflate(R.layout.layout_poput_review, null);
		ratingBar = (RatingBar) view.findViewById(R.id.commit_ratingBar2);
		commentEdit = (EditText) view.findViewById(R.id.commentText);
		submitButton = (Button) view.findViewById(R.id.commentCommintBtn);
		submitButton.setOnClickListener(submitListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void hideKeyboard(View view){
		InputMethodManager systemService = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the input method manager reports itself active, using the
		// window token of the given view.
		if (systemService.isActive()) {
			systemService.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	public View.OnClickListener submitListener = new SubmitClickListener(this);
	
	protected void submitComment() {
		// Runs the submission off the main thread, so a slow network call does not block the UI.
		new CommentSubmitThread(this).start();
	}
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper.
	 */
	Handler handler = new CommentResultHandler(this);
	
	public void showExitDialog() {

		// Uses getActivity(), so the fragment must be attached when this is called.
		DialogUtils.showConfirmDialog(getActivity(), getActivity().getString(R.string.dialog_prompt),
				getActivity().getString(R.string.dialog_exit_user), true, true, new ExitDialogListener(this));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
