/*
 * Settings screen with five clickable table rows: font colour, factory reset, restoring alarm
 * schedules, layout size and Hijri date display. Each row's listener either opens a dialog or acts
 * directly, then saves the choice through AlarmPrefManager and refreshes the matching value label
 * with one of the update methods. Size and Hijri choices also set the layout-changed flag.
 * onCreate must set mContext and create the managers before any row can be clicked, since every
 * listener reads them. onDestroy closes the schedule manager's database.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmScheduleManager;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

import de.devmil.common.ui.color.ColorSelectorDialog;

public class Settings extends SherlockActivity {
    
    AlarmPrefManager mAPM;
    AlarmScheduleManager mASM;
    UtilManager mUM;
    /**
     * The activity itself, set in onCreate. The anonymous listeners use it to build their dialogs.
     */
    Context mContext;

    CheckBox mCB4;
    CheckBox mCB5;

    TableRow mRow1;
    TableRow mRow2;
    TableRow mRow3;
    TableRow mRow4;
    TableRow mRow5;
    TextView mText;
    
    TextView mTextDisplayHijriDate;
    TextView mTextFontSize;
    TextView mTextFontColor;

    /**
     * Font colour row: opens a colour picker seeded with the saved colour.
     */
    private OnClickListener mListenerRow1 = new OnClickListener() {
        public void onClick(View v) {

            int colorCurrent = mAPM.getPrefColor();
            // A stored 0 means no colour has been saved yet, so the picker starts at opaque black.
            if (colorCurrent == 0) {
                colorCurrent = Color.BLACK;
            }
            
            ColorSelectorDialog dlg = new ColorSelectorDialog(mContext, 
                      new ColorSelectorDialog.OnColorChangedListener() {
                      public void colorChanged(int color) {
                          // 0 is fully transparent black in ARGB and also serves as the unset
                          // marker. It is refused with a message instead of being saved.
                          if (color == 0) {                          
                              AlertDialog.Builder builder = new AlertDialog.Builder(mContext);                              
                              builder.setMessage("Please select a valid color.");
                              builder.setCancelable(false);                              
                              builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface arg0, int arg1) {
                                  }
                              });                              
                              AlertDialog alert = builder.create();
                              alert.show();
                              
                          } else {
                              // The label, the main screen and the stored preference are all
                              // updated, so they agree without a reload.
                              updateTextFontColor(color);
                              MainActivity.changeFontColor(color);
                              mAPM.savePrefColor(color);
                          }
                      }
                  },
                  colorCurrent);
            dlg.setTitle("Select new color");
            dlg.show();
         }
    };

    /**
     * Factory reset row: nothing happens until the user confirms with Yes.
     */
    private OnClickListener mListenerRow2 = new OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.question_factory_reset)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User data is cleared first, so the labels refreshed at the end re-read
                       // whatever defaults AlarmPrefManager now returns. A cleared colour of 0
                       // shows as #000000, while the main screen is set to black text explicitly.
                       mAPM.clearUserdata();
                       mAPM.setClearUserDataFlag();
                       // All alarm schedules are removed along with the data, and the main
                       // screen's alarm-enable flags are reset to match.
                       mASM.removeScheduleAll();
                       mUM.showDiaglogClearUserData();
                       MainActivity.updateActivityOnClearData(mContext);
                       MainActivity.changeFontColor(Color.BLACK);
                       MainActivity.resetAlarmAllEnableFlag();
                       mAPM.setLayoutChanged(true);
                       updateTextDisplayHijriDate(mAPM.getDisplayHijriDate());
                       updateTextFontSize(mAPM.getLayoutSize());
                       updateTextFontColor(mAPM.getPrefColor());
                   }
               })
               .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
               }});
            AlertDialog alert = builder.create();
            alert.show();
        }
    };
    
    private OnClickListener mListenerRow3 = new OnClickListener() {
        public void onClick(View v) {
            // Re-creates every alarm schedule and then confirms with a dialog. No confirmation is
            // asked before acting.
            mASM.restoreScheduleAll();
            mUM.showDiaglogRestoreScheduleAll();
        }
    };
    
    private OnClickListener mListenerRow4 = new OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.setting_layoutsize);
            // The item index follows array_normal_small: 0 is normal (false) and any other index
            // is small (true), the same order updateTextFontSize reads.
            builder.setItems(R.array.array_normal_small, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        updateTextFontSize(false);
                        mAPM.setLayoutSize(false); // false = normal size
                        
                    } else {
                        updateTextFontSize(true);     
                        mAPM.setLayoutSize(true); // true = small size
                    }  
                    
                    // Mark layout as changed so the UI gets reinitialized
                    mAPM.setLayoutChanged(true);
                    } 
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };
    
    private OnClickListener mListenerRow5 = new OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.setting_displayhijridate);
            // Index 0 of array_yes_no is Yes and maps to true, matching the order
            // updateTextDisplayHijriDate uses for its label.
            builder.setItems(R.array.array_yes_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        updateTextDisplayHijriDate(true);
                        mAPM.setDisplayHijriDate(true); // true = display hijri date
                    } else {
                        updateTextDisplayHijriDate(false);
                        mAPM.setDisplayHijriDate(false);
                    }
                    
                    // Mark layout as changed so the UI gets reinitialized
                    mAPM.setLayoutChanged(true);
                }  
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any row can be clicked, since every dialog is built on it.
        mContext = this;

        mAPM = new AlarmPrefManager(this); // Alarm preference manager instance
        mASM = new AlarmScheduleManager(this); // Alarm schedule manager instance
        mUM = new UtilManager(this);

        setContentView(R.layout.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are wired after setContentView, because findViewById needs the inflated layout.
        mRow1 = (TableRow)findViewById(R.id.tableRow1);
        mRow1.setOnClickListener(mListenerRow1);
                
        mRow2 = (TableRow)findViewById(R.id.tableRow2);
        mRow2.setOnClickListener(mListenerRow2);
        
        mRow3 = (TableRow)findViewById(R.id.tableRow3);
        mRow3.setOnClickListener(mListenerRow3);
        
        mRow4 = (TableRow)findViewById(R.id.tableRow4);
        mRow4.setOnClickListener(mListenerRow4);
        
        mRow5 = (TableRow)findViewById(R.id.tableRow5);
        mRow5.setOnClickListener(mListenerRow5);
             
        mTextDisplayHijriDate = (TextView)findViewById(R.id.textDisplayHijriDate);
        mTextFontSize = (TextView)findViewById(R.id.textFontSize);
        mTextFontColor = (TextView)findViewById(R.id.textFontColor);

        // The labels start from the stored preferences, so they show saved choices on every open.
        updateTextDisplayHijriDate(mAPM.getDisplayHijriDate());
        updateTextFontSize(mAPM.getLayoutSize());
        updateTextFontColor(mAPM.getPrefColor());
    }
    
    
    // On activity destroy, close the schedule manager's database
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mASM != null) {
            // Nulled after closing, so a repeated call skips the close.
            mASM.closeDB();
            mASM = null;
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
            // Already in settings; nothing to do
        } else if (id == R.id.menu_main_about) {
            Intent i = new Intent(this, About.class);
            startActivity(i);
            // About replaces this screen instead of stacking on it.
            Settings.this.finish();
        } else if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, MainActivity.class);
            // navigateUpTo returns to MainActivity and finishes this activity in the same step.
            NavUtils.navigateUpTo(this, intent);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    
    void updateTextDisplayHijriDate(boolean flag) {
        // The label text comes from the same array the Hijri dialog lists, so both always show the
        // same wording.
        final String[] arrayYesNo = getResources().getStringArray(R.array.array_yes_no);
        if (flag) {
            mTextDisplayHijriDate.setText(arrayYesNo[0]);
        } else {
            mTextDisplayHijriDate.setText(arrayYesNo[1]);
        }
    }
    
    
    void updateTextFontSize(boolean flag) {
        final String[] arrayNormalSmall = getResources().getStringArray(R.array.array_normal_small);
        // true means small and is stored at index 1; false means normal at index 0.
        if (flag) {
            mTextFontSize.setText(arrayNormalSmall[1]);
        } else {
            mTextFontSize.setText(arrayNormalSmall[0]);
        }
    }
    
    
    void updateTextFontColor(int color) {
        // Alpha is masked off and the hex is left-padded with zeros to six digits. For example,
        // 0xFF00FF00 masks to 0x0000FF00, giving ff00, then FF00, then "  FF00", and finally
        // #00FF00.
        String hex = Integer.toHexString((color & 0x00FFFFFF)).toUpperCase();
        mTextFontColor.setText("#" + String.format("%6s", hex).replace(' ', '0'));
    }
}
