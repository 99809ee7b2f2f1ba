/*
 * Lets the user pick a state and then a zone from two lists, and returns both chosen indices to
 * the caller as the activity result. On first creation, onCreate builds two FragmentStateList
 * instances from the intent's indices: the state list from state_name_visible, and the zone list
 * from zone_names_visible of the chosen state. After recreation it finds the existing fragments by
 * tag and reads their current selections instead. The fragments report clicks through
 * onSelectionChanged, and choosing a state resets the zone to 0 and refills the zone list. The
 * action mode's cancel item calls finishActivity(false), and ending the action mode calls
 * finishActivity(true).
 */
package com.calvaro.android.MalaysiaPrayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

public class ActivityListMain extends SherlockFragmentActivity implements FragmentStateList.OnSelectionChange {

	// Two fragments main and zone

	int mStateFragmentCode = 1;
	int mZoneFragmentCode = 2;
	/**
	 * Tags must match the ones passed to replace() so findFragmentByTag can recover both fragments
	 * after recreation.
	 */
	String mStateFragmentTag = "1";
	String mZoneFragmentTag = "2";
	FragmentStateList mFragmentStateList;
	FragmentStateList mFragmentZoneList;
	FrameLayout mFragmentListMainPlaceholder;
	FrameLayout mFragmentListPlaceholder;

	/**
	 * The two indices finishActivity returns, kept in step with the fragments' clicks.
	 */
	int mStateIndex;
	int mZoneIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_main);
		if (savedInstanceState == null) {
			// First Time initialization


			mStateIndex = getIntent().getIntExtra(AppConstants.KEY_PREF_STATE_INDEX, AppConstants.VALUE_DEFAULT_STATE_INDEX);
			mZoneIndex = getIntent().getIntExtra(AppConstants.KEY_PREF_ZONE_INDEX, AppConstants.VALUE_DEFAULT_ZONE_INDEX);

			// Add each list fragment only if its placeholder exists in the layout
			mFragmentListMainPlaceholder = (FrameLayout) findViewById(R.id.fragmentListMain_placeholder);
			if (mFragmentListMainPlaceholder != null) {
				Bundle argument = new Bundle();
				argument.putInt(AppConstants.KEY_ARGUMENTS_UNOIQUE_CODE, mStateFragmentCode);
				argument.putStringArray(AppConstants.KEY_ARGUMENTS_ARRAY, AppConstants.state_name_visible);
				argument.putInt(AppConstants.KEY_ARGUMENTS_INDEX, mStateIndex);

				mFragmentStateList = new FragmentStateList();
				mFragmentStateList.setArguments(argument);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragmentListMain_placeholder, mFragmentStateList, mStateFragmentTag);
				ft.commit();
			}
			mFragmentListPlaceholder = (FrameLayout) findViewById(R.id.fragmentList_placeholder);
			if (mFragmentListPlaceholder != null) {
				Bundle argument = new Bundle();
				argument.putInt(AppConstants.KEY_ARGUMENTS_UNOIQUE_CODE, mZoneFragmentCode);
				// The zone array is picked by state index, so mStateIndex must be a valid index
				// into zone_names_visible.
				argument.putStringArray(AppConstants.KEY_ARGUMENTS_ARRAY, AppConstants.zone_names_visible[mStateIndex]);
				argument.putInt(AppConstants.KEY_ARGUMENTS_INDEX, mZoneIndex);

				mFragmentZoneList = new FragmentStateList();
				mFragmentZoneList.setArguments(argument);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragmentList_placeholder, mFragmentZoneList, mZoneFragmentTag);
				ft.commit();
			}
		} else {
			// Selections are read back from the recovered fragments rather than from the saved
			// bundle.
			mFragmentStateList = (FragmentStateList) getSupportFragmentManager().findFragmentByTag(mStateFragmentTag);
			mFragmentZoneList = (FragmentStateList) getSupportFragmentManager().findFragmentByTag(mZoneFragmentTag);
			mStateIndex = mFragmentStateList.getCurrentSelection();
			mZoneIndex = mFragmentZoneList.getCurrentSelection();
		}
		// Start the Custom action mode
		startActionMode(new ActionModeCB());
	}

	// Callback implementation for change in selection from fragment.
	// this is how fragment communicate to activity.
	@Override
	public void onSelectionChanged(int unique_code, int index) {
		try {
			// Example: clicking the state at position 3 sets mStateIndex=3 and mZoneIndex=0, and
			// refills the zone list with zone_names_visible[3].
			if (unique_code == mStateFragmentCode) {
				mStateIndex = index;
				// The zone index is reset because the old value pointed into the previous state's
				// zone list.
				mZoneIndex = 0;
				mFragmentZoneList.changeContent(AppConstants.zone_names_visible[mStateIndex]);
			} else if (unique_code == mZoneFragmentCode) {
				mZoneIndex = index;
			}
		} catch (NullPointerException e) {
			// if fragment is null by mistake, ignore it
			if (mFragmentZoneList == null) {
			}
		}
	}

	/**
	 * When flag_ok is true, both indices go back as extras under the state and zone code keys with
	 * RESULT_OK; otherwise the result is RESULT_CANCELED with no data.
	 */
	public void finishActivity(boolean flag_ok) {
		if (flag_ok) {
			Intent output = new Intent();
			output.putExtra(AppConstants.VALUE_UNOIQUE_CODE_STATE, mStateIndex);
			output.putExtra(AppConstants.VALUE_UNOIQUE_CODE_ZONE, mZoneIndex);
			setResult(RESULT_OK, output);
		} else {
			setResult(RESULT_CANCELED, null);
		}
		finish();
	}

	private final class ActionModeCB implements ActionMode.Callback {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			getSupportMenuInflater().inflate(R.menu.fragment_list_selection, menu);
			mode.setTitle(R.string.select_location);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_selection_cancel: {
				finishActivity(false);
				break;
			}
			}
			// Returns false for every item, including cancel.
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving the action mode in any way reaches this line, and it confirms the current
			// selection.
			finishActivity(true);
		}

	}

}
