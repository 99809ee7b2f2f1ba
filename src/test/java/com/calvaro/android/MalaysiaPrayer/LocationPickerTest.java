/*
 * Robolectric tests of the location picker, ActivityListMain, started with state 0 and zone 2 as
 * the current choice. Its states list sits in the fragment tagged 1 and its zones list in the one
 * tagged 2. Picking a state refills the zones, and leaving by Back or by the cancel item finishes
 * with or without a result.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.widget.ListView;

import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

	private static ActivityController<ActivityListMain> build() {
		Intent intent = new Intent(TestData.context(), ActivityListMain.class)
				.putExtra(AppConstants.KEY_PREF_STATE_INDEX, 0).putExtra(AppConstants.KEY_PREF_ZONE_INDEX, 2);
		return Robolectric.buildActivity(ActivityListMain.class, intent);
	}

	private ActivityListMain start() {
		return build().setup().get();
	}

	private static ListView list(ActivityListMain a, String tag) {
		return ((FragmentStateList) a.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	@Test
	public void pickingAStateRefillsTheZonesAndClosingTheModeReturnsBoth() {
		ActivityListMain a = start();
		ListView states = list(a, "1"), zones = list(a, "2");
		assertEquals(14, states.getCount());
		assertEquals("Johor", states.getItemAtPosition(0));
		assertEquals(4, zones.getCount());
		// Zone 2 of Johor, Kluang, Pontian, starts checked, taken from the extra.
		assertEquals(2, zones.getCheckedItemPosition());

		shadowOf(states).performItemClick(10);
		// Sarawak, index 10, has 9 zones, and the check falls back to the first.
		assertEquals(9, zones.getCount());
		assertEquals("Miri, Niah, Bekenu, Sibuti, Marudi", zones.getItemAtPosition(1));
		assertEquals(0, zones.getCheckedItemPosition());
		shadowOf(zones).performItemClick(7);

		// A full Back press, down then up, closes the selection and ends the activity with both
		// indexes.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(10, result.getIntExtra(AppConstants.VALUE_UNOIQUE_CODE_STATE, -1));
		assertEquals(7, result.getIntExtra(AppConstants.VALUE_UNOIQUE_CODE_ZONE, -1));
	}

	@Test
	public void listsKeepTheirRowsAndChoiceWhenRotatedOrRestored() {
		ActivityController<ActivityListMain> c = build().setup();
		// recreate goes through the same teardown and rebuild as a rotation.
		c.recreate();
		assertEquals(2, list(c.get(), "2").getCheckedItemPosition());

		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		// A new activity built from the saved bundle gets its rows and its choice back.
		ActivityListMain restored = build().setup(saved).get();
		assertEquals(14, list(restored, "1").getCount());
		assertEquals(2, list(restored, "2").getCheckedItemPosition());
	}

	@Test
	public void cancelItemReturnsNoSelection() {
		ActivityListMain a = start();
		shadowOf(list(a, "1")).performItemClick(3);
		// The action mode started by the state click is read from the window's decor view by
		// reflection, and its cancel item is invoked directly.
		ActionMode mode = ReflectionHelpers.getField(a.getWindow().getDecorView(), "mPrimaryActionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_selection_cancel, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// Cancel sets RESULT_CANCELED with no intent, so no selection reaches the caller.
		assertNull(shadowOf(a).getResultIntent());
	}
}
