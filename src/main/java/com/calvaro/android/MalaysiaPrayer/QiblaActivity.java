/*
 * Shows a compass whose dial turns against the device heading and whose needle points toward the
 * Qibla, with bearing and coordinate text below it. Compass and Qibla are created with this
 * activity as their listener. They report through compassChangeEventListener and
 * qiblaChangeEventListener, which cache the latest heading and Qibla bearing in fields, so each
 * event redraws the needle from the newest pair. Both sources are started in onStart and onResume
 * and stopped in onPause and onStop. Redraws are animated, and needle changes of half a degree or
 * less are skipped unless the angle is whole.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvaro.android.MalaysiaPrayer.Qibla.Compass;
import com.calvaro.android.MalaysiaPrayer.Qibla.CompassChangeEventListener;
import com.calvaro.android.MalaysiaPrayer.Qibla.Qibla;
import com.calvaro.android.MalaysiaPrayer.Qibla.QiblaChangeEventListener;

public class QiblaActivity extends SherlockActivity implements
                                                      QiblaChangeEventListener,
                                                      CompassChangeEventListener {

    private Compass mCompass;
    private Qibla mQibla;
    
    private TextView mTextTop;
    private TextView mTextQiblaBearing;
    private TextView mTextQiblaCoord;
    private TextView mTextCurrentCoord;
    
    private ImageView mCompassNeedle;
    private ImageView mCompassDial;
    /**
     * Rotation the needle was last animated to. The next animation starts from here, and it
     * changes only when an animation is actually started.
     */
    private double mCurrentNeedleAngle;
    /**
     * Last heading from the compass. It is stored even when the dial view is missing, so the
     * needle math can still use it.
     */
    private double mCurrentDialAngle;
    /**
     * Last Qibla bearing. It stays 0 until the first Qibla event, so until then the needle angle
     * is just minus the heading.
     */
    private double mCurrentQiblaAngle;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla_compass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Set flag to keep screen awake permanently
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
 
        // Both objects receive this activity as context and as listener, and they must exist
        // before onStart calls start on them.
        mCompass = new Compass(this, this);
        mQibla = new Qibla(this, this);

        mCompassDial = (ImageView) findViewById(R.id.compass_dial);
        mCompassNeedle = (ImageView) findViewById(R.id.compass_needle);
        mTextTop = (TextView) findViewById(R.id.TV1);
        mTextQiblaBearing = (TextView) findViewById(R.id.textQiblaBearing);
        mTextQiblaCoord = (TextView) findViewById(R.id.textQiblaCoord);
        mTextCurrentCoord = (TextView) findViewById(R.id.textCurrentCoord);

    }

    
    @Override
    public void onStart() {
        super.onStart();
        mCompass.start();
        mQibla.start();
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        mCompass.stop();
        mQibla.stop();     
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // On a fresh launch onStart has already started both sources, so start runs a second time
        // here. After a pause, this is where they are restarted.
        mCompass.start();
        mQibla.start();
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping again after onPause keeps both sources off while the activity is not visible.
        mCompass.stop();
        mQibla.stop();   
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
            QiblaActivity.this.finish();
        } else if (id == R.id.menu_main_about) {
            Intent i = new Intent(this, About.class);
            startActivity(i);
            QiblaActivity.this.finish();
        } else if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, MainActivity.class);
            NavUtils.navigateUpTo(this, intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    private void drawCompassDial(double new_angle){    
          // Without a dial view, only the heading is recorded so the needle calculation still has
          // it.
          if (mCompassDial == null) {
              mCurrentDialAngle = new_angle;
          }
          else {
              // Negated angles turn the dial opposite to the heading so its markings stay fixed to
              // the world. For example, a heading of 30 turns the dial 30 degrees
              // counter-clockwise about its centre.
              Animation animate = new RotateAnimation((float) -mCurrentDialAngle,
                                                      (float) -new_angle,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.5f,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.5f);
              // Recorded before the animation runs so the next call animates from this angle.
              mCurrentDialAngle = new_angle;
              animate.setDuration(500);
              animate.setRepeatCount(0);
              // Holds the view at the end rotation after the 500 ms animation; without it the dial
              // would snap back.
              animate.setFillAfter(true);
              mCompassDial.startAnimation(animate);
          }
    }
    
    
    private void drawCompassNeedle(double new_qibla_angle, double new_dial_angle){
        
        if (mCompassNeedle != null) {
            // Perform rounding to at most 2 decimal points
            double new_angle = new_qibla_angle - new_dial_angle;
            new_angle = Math.round(new_angle * 100);
            new_angle /= 100;
            
            // From 282.35, a new 282.60 is skipped, and since mCurrentNeedleAngle is not updated,
            // small drifts add up until they pass 0.5. The text bar below is refreshed only when
            // this test passes.
            if (Math.abs(mCurrentNeedleAngle - new_angle) > 0.5 || new_angle % 1 == 0) {
                Animation animate = new RotateAnimation((float) mCurrentNeedleAngle, 
                                                        (float) new_angle,
                                                        Animation.RELATIVE_TO_SELF,
                                                        0.5f,
                                                        Animation.RELATIVE_TO_SELF,
                                                        0.5f);
                mCurrentNeedleAngle = new_angle;
                animate.setDuration(500);
                animate.setRepeatCount(0);
                animate.setFillAfter(true);
                
                // Update textview information bar
                // Hide text view if location is not avaialbe
                if (mQibla.isLocationAvaialbe()) {
                    mTextTop.setVisibility(View.GONE);
                    // The bearing shown is the needle's dial-relative angle, not the raw Qibla
                    // bearing.
                    mTextQiblaBearing.setText(String.format("%.2f", new_angle) + getString(R.string.symbol_degrees));
                    // Makkah latitude and longitude
                    mTextQiblaCoord.setText(String.format("%.2f%s, %.2f%s", Qibla.KAABA_LATITUDE, getString(R.string.symbol_degrees),
                                                                            Qibla.KAABA_LONGITUDE, getString(R.string.symbol_degrees)));
                    // A position of exactly 0,0 is treated as no fix, and the previous coordinate
                    // text is left unchanged.
                    if (mQibla.getCurrentLatitude() != 0 || mQibla.getCurrentLongitude() != 0) {                                                                              
                        mTextCurrentCoord.setText(String.format("%.2f%s, %.2f%s", mQibla.getCurrentLatitude(), getString(R.string.symbol_degrees),
                                                                                  mQibla.getCurrentLongitude(), getString(R.string.symbol_degrees)));
                    }
                }
                else {
                    mTextTop.setVisibility(View.VISIBLE);
                }
                                
                mCompassNeedle.startAnimation(animate);
            }
        }
    }
    
    
    public void qiblaChangeEventListener(double qiblaBearing) {
        // Cached so later compass events can redraw the needle with this bearing.
        mCurrentQiblaAngle = qiblaBearing;
        drawCompassNeedle(qiblaBearing, mCurrentDialAngle);
    }
    
    
    public void compassChangeEventListener(double compassBearing) {
        // drawCompassDial records the heading in mCurrentDialAngle. The needle is given the
        // heading directly, together with the cached Qibla bearing.
        drawCompassDial(compassBearing);
        drawCompassNeedle(mCurrentQiblaAngle, compassBearing);
    }
    
}
