/*
 * Checks that after a full start the first child of the content frame is the NewsSelfStock list.
 */
package com.evtanix.optimize;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.evtanix.android.component.NewsSelfStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsNewsList() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof NewsSelfStock);
	}
}
