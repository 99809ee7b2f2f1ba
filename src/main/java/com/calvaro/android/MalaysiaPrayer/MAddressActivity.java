/*
 * Lists rows from the DataHelper database and, on a tap, shows a dialog with that row's name and
 * address whose Yes button sends a geo query to a map app. onCreate opens the helper and builds
 * the cursor adapter. The row id passed to onListItemClick is the key for every later lookup.
 * onDestroy closes the cursor and then the database. The helper and cursor are static fields, so
 * every instance of this activity shares them.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvaro.android.MalaysiaPrayer.DB.DataHelper;

public class MAddressActivity extends SherlockListActivity {
    static DataHelper mDH;
    /**
     * Static, so the value handed to getMAddressList in onCreate is whatever an earlier instance
     * left here (null on first use). It is then replaced by the adapter's own cursor.
     */
    public static Cursor mCursor;
    /**
     * Row id of the last tapped item. It is kept in a field because the dialog listener's own id
     * parameter, the button index, hides the showDialog argument.
     */
    long mID = 0;
    ListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDH = new DataHelper(getApplicationContext());
        mListAdapter = mDH.getMAddressList(mCursor);  
        // Kept so onDestroy can close the same cursor the adapter reads from.
        mCursor = ((SimpleCursorAdapter) mListAdapter).getCursor();
        setListAdapter(mListAdapter);
    }
    
    // On activity destroy, close the cursor and the data helper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The cursor is closed before the database it was read from.
        closeCursor(mCursor);                             
        if (mDH != null) {
            mDH.closeDB();
            mDH = null;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_main_settings) {
            Intent i = new Intent(this, Settings.class);            
            startActivity(i);
            // Settings and About replace this screen rather than stacking on it, and the call
            // still falls through to super.
            MAddressActivity.this.finish();
        } else if (id == R.id.menu_main_about) {
            Intent i = new Intent(this, About.class);
            startActivity(i);
            MAddressActivity.this.finish();
        } else if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, MainActivity.class);
            // navigateUpTo returns to MainActivity and finishes this activity in the same step.
            NavUtils.navigateUpTo(this, intent);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Close cursor
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With a cursor adapter, id is the row's _id value rather than the list position, so the
        // helper lookups do not depend on display order.
        showDialog(id);
    }
    
    void showDialog(long id) {
        String mname = mDH.getMNameByRow(id);
        String maddress = mDH.getMAddressByRow(id);
        mID = id;
        String textCountry = getString(R.string.alert_country);
        String textQuestion = getString(R.string.alert_question);

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showOnMap(mID);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(mname);
        builder.setMessage(mname + "\n" + maddress + "\n" + textCountry + "\n\n" + textQuestion);
        builder.setPositiveButton(getString(R.string.button_yes), yesListener);
        builder.setNegativeButton(getString(R.string.button_no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    void showOnMap(long id) {
        // The query is built as map_header, then the row's name and address, then the map_country
        // suffix.
        Uri geoUri = Uri.parse(getString(R.string.map_header) + mDH.getMNameAndAddressByRow(id) + getString(R.string.map_country)); 
        Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, geoUri);  
 
        try {
            startActivity(mapCall);  
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.warning_mapapp), Toast.LENGTH_LONG).show();    
        }
        catch(Exception e) {
            Toast.makeText(this, e.toString(),Toast.LENGTH_LONG).show();
        }
    }
}
