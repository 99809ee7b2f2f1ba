package com.calvaro.android.MalaysiaPrayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single-choice list built from its arguments: unique code, string array and initial index. Clicks
 * go to the host, which must be ActivityListMain because of the cast below.
 */
public class FragmentStateList extends SherlockListFragment {

	// Interface to communicate with parent Activity. In our case activity.
	// Must be implemented by the parent activity
	public interface OnSelectionChange {
		public void onSelectionChanged(int unique_code, int index);
	}

	Activity mActivity;
	int mUniqueCode = 0;
	int mInputIndex = 0;
	String[] mInputStringList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so mInputIndex survives rotation; the host reads it back through
		// getCurrentSelection.
		setRetainInstance(true);

		// Get Unique code, String List and Index from the arguments
		try {
			mUniqueCode = getArguments().getInt(AppConstants.KEY_ARGUMENTS_UNOIQUE_CODE);
			mInputStringList = getArguments().getStringArray(AppConstants.KEY_ARGUMENTS_ARRAY);
			mInputIndex = getArguments().getInt(AppConstants.KEY_ARGUMENTS_INDEX);
		} catch (NullPointerException e) {
			Toast.makeText(getActivity(), "List not found in the input", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		// Built on first creation, and again when the fragment comes back from saved state with
		// no adapter, as after process death.
		if (savedInstanceState == null || getListAdapter() == null) {
			// If activity recreated with its retained adapter there is no need to reload list
			// Put the input list into a array list
			// Create a array adaptor
			// Associate the array adaptor
			// Select the current saved selection
			try {
				ArrayList<String> temp_list = new ArrayList<String>();
				// Items are copied into an ArrayList because changeContent calls clear and add,
				// which an adapter backed by Arrays.asList cannot do.
				int array_size = Arrays.asList(mInputStringList).size();
				for (int i = 0; i < array_size; i++)
					temp_list.add(Arrays.asList(mInputStringList).get(i));

				// Set Adaptor
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_activated_1, temp_list);
				setListAdapter(adapter);

				// Set choice and selection
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				getListView().setItemChecked(mInputIndex, true);
			} catch (NullPointerException e) {
				Toast.makeText(getActivity(), "List not found in the input", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		//Notify activity.
		//Activity will redraw and mInputIndex will be updated to current

		((ActivityListMain) mActivity).onSelectionChanged(mUniqueCode, position);
		mInputIndex = position;
	}

	/**
	 * Replaces all items and always selects the first row, index 0.
	 */
	public void changeContent(String inputStringList[]) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getListAdapter();
		if (adapter != null) {
			adapter.clear();
			int array_size = Arrays.asList(inputStringList).size();
			for (int i = 0; i < array_size; i++)
				adapter.add(Arrays.asList(inputStringList).get(i));

			adapter.notifyDataSetChanged();
		}
		mInputStringList = inputStringList;
		mInputIndex = 0;
		getListView().setItemChecked(mInputIndex, true);
	}

	public int getCurrentSelection() {
		return mInputIndex;
	}
}
