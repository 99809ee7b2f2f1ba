/*
 * A checked exception with the four usual Exception constructors; PrayerManager.getTimeFromDB
 * throws it when a day has no row for the requested prayer.
 */
package com.calvaro.android.MalaysiaPrayer.Ex;

public class ExItemNotFound extends Exception {
 
        private static final long serialVersionUID = 8112166866569987810L;
 
        public ExItemNotFound() {
        }
 
        public ExItemNotFound(String msg) {
                super(msg);
        }
       
        public ExItemNotFound(String msg, Throwable t) {
                super(msg, t);
        }

        public ExItemNotFound(Throwable t) {
            super(t);
        }
        
}
