/*
 * Shows rows from DataHelper's EPT list in a list screen. Clicking a row opens a dialog with that
 * row's name, address, country text, language and time, with " AM" added after the time. Choosing
 * yes starts an ACTION_VIEW intent for a URI built from string resources and the row's name and
 * address. The cursor and DataHelper are static fields, released in onDestroy.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.calvaro.android.MalaysiaPrayer.DB.DataHelper;

public class EidPTimeActivity extends ListActivity {
	/**
	 * Static and passed into getEPTList, then replaced by the adapter's own cursor, so its value
	 * outlives a single activity instance.
	 */
	public static Cursor mCursor;
	static DataHelper mDH;
	ListAdapter mListAdapter;
	long mID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		mDH = new DataHelper(getApplicationContext());
		mListAdapter = mDH.getEPTList(mCursor);
		// The cast requires getEPTList to return a SimpleCursorAdapter.
		mCursor = ((SimpleCursorAdapter) mListAdapter).getCursor();
		this.setListAdapter(mListAdapter);
	}
	/*
	 * On any case activity is close (Rotation, App close, back press ...) 
	 */
	@Override
	protected void onDestroy() {
		// always call superclass first
		super.onDestroy();
		// closeCursor skips a cursor that is null or already closed.
		closeCursor(mCursor);
		if (mDH != null) {
			mDH.closeDB();
			mDH = null;
		}
	}
	private void closeCursor(Cursor cursor)
	{
		if (cursor != null) {
			if (cursor.isClosed() == false)
				cursor.close();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The adapter's row id is used as the DataHelper row key for every lookup in the dialog.
		showDialog(id);
	}
	
	void showDialog(long id){
		String mname = mDH.getMNameByRow(id);
		String maddress = mDH.getMAddressByRow(id);
		String mlanguage = mDH.getMLanguageByRow(id);
		String mtime = mDH.getMTimeByRow(id);
		// Kept in a field because the dialog listener's own int id parameter hides this method's
		// id.
		mID = id;

		String textCountry=getString(R.string.alert_country);
		String textLanguage=getString(R.string.alert_language);
		String textTime=getString(R.string.alert_time);
		String textQuestion=getString(R.string.alert_question);
	    
	    DialogInterface.OnClickListener yesListener =new DialogInterface.OnClickListener(){   
	           @Override
	           public void onClick(DialogInterface dialog, int id){
	                    showOnMap(mID);
	             }
	    };
	    android.app.AlertDialog.Builder builder= new android.app.AlertDialog.Builder(this); 
	    builder.setTitle(mname); 
	    builder.setMessage(mname + "\n"+ maddress + "\n"+ textCountry + "\n\n"+ textLanguage +mlanguage + "\n"+ textTime +mtime +" AM\n\n" + textQuestion);
	    builder.setPositiveButton(getString(R.string.button_yes), yesListener); 
	    builder.setNegativeButton(getString(R.string.button_no), null);                        
	    AlertDialog alert=builder.create();
	    alert.show();
	}
	
	void showOnMap(long id){
		//TODO: make this more efficient later.
		Uri geoUri = Uri.parse(getString(R.string.map_header)+ mDH.getMNameAndAddressByRow(id) + getString(R.string.map_country));
		Intent mapCall  = new Intent(Intent.ACTION_VIEW, geoUri);
		startActivity(mapCall);

	}
}
