/*
 * Wires the buttons of a sliding menu's menu view to click handlers, keeping the menu and the
 * context passed to bindMenu for those handlers to use. Most handlers start an activity from that
 * context and apply a slide-in transition. The account handler picks the login or logout screen
 * from PaperReader.user, refresh reloads channels only inside a PaperReader, and clear cache shows
 * a dialog. bindMenu must run before any click, because every listener reads the fields it sets.
 */
package com.bridefen.android.vcpaper.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.slidingmenu.lib.SlidingMenu;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.dialog.ClearCacheDialog;
import com.bridefen.android.vcpaper.FaviateListActivity;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.android.vcpaper.SearchNewsActivity;
import com.bridefen.android.vcpaper.ShareSettingActivity;
import com.bridefen.android.vcpaper.UserLoginActivity;
import com.bridefen.android.vcpaper.UserLogoutActivity;

public class MenuController {

	private SlidingMenu slidingMenu;
	private Context context;

	private View.OnClickListener closeMenuListener = new View.OnClickListener() {

		public void onClick(View v) {
			slidingMenu.d();

		}
	};

	/**
	 * Every navigation handler casts the context to Activity to set the transition, so bindMenu
	 * must receive an Activity.
	 */
	private View.OnClickListener favouriteListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(context, FaviateListActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(context, ShareSettingActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					0);
		}
	};

	private View.OnClickListener accountListener = new View.OnClickListener() {

		public void onClick(View v) {
			// A null user and an empty user id both count as signed out and lead to the login
			// screen; any other id leads to the logout screen.
			if (PaperReader.user == null||TextUtils.isEmpty(PaperReader.user.getUserId())) {
				Intent intent = new Intent(context, UserLoginActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, 0);
			}else{
				Intent intent = new Intent(context,
						UserLogoutActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, 0);
			}

		}
	};
	
	private View.OnClickListener searchListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(context, SearchNewsActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in, 0);

		}
	};
	
	private View.OnClickListener refreshListener = new View.OnClickListener() {

		public void onClick(View v) {
			// In any other context the tap is ignored, so the refresh icon only acts inside
			// PaperReader.
			if(context instanceof PaperReader){
				((PaperReader)context).loadChannels();
			}

		}
	};
	
	private View.OnClickListener clearCacheListener = new View.OnClickListener() {

		public void onClick(View v) {
			new ClearCacheDialog(context,R.style.shareDilog).show();
		}
	};
	

	/**
	 * The menu view must contain all seven ids with these view types, since each lookup is cast
	 * and used without a null check.
	 */
	public void bindMenu(SlidingMenu m, Context ctx) {
		context = ctx;
		this.slidingMenu = m;
		View menu = m.getMenu();

		Button contentButton = (Button) menu.findViewById(R.id.content);
		Button favouriteButton = (Button) menu.findViewById(R.id.favourite);
		Button shareButton = (Button) menu.findViewById(R.id.share_config);
		Button searchButton = (Button) menu.findViewById(R.id.search);
		Button accountButton = (Button) menu.findViewById(R.id.account);
		Button clearCacheButton = (Button) menu.findViewById(R.id.clear_cache);
		ImageView refreshButton =(ImageView) menu.findViewById(R.id.refresh);
		
		
		// The content button gets the listener that calls the stored menu's d() rather than
		// opening a screen.
		contentButton.setOnClickListener(closeMenuListener);
		favouriteButton.setOnClickListener(favouriteListener);
		shareButton.setOnClickListener(shareListener);
		searchButton.setOnClickListener(searchListener);
		accountButton.setOnClickListener(accountListener);
		clearCacheButton.setOnClickListener(clearCacheListener);
		refreshButton.setOnClickListener(refreshListener);

	}
}
