package com.midabex.obamastandupAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/*** the app as the launcher starts it ***/
	private main start_app() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.midabex.obamastandupAds", main.class.getName());
		ActivityController<main> controller = Robolectric.buildActivity(main.class, launch).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void open_shows_title_all_clips_and_banner() {
		main activity = start_app();
		assertEquals("Obama Stand Up", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		ListView list = activity.getListView();
		assertEquals(32, list.getAdapter().getCount());
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.AdsLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}
}
