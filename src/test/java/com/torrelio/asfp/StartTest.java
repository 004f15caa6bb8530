/*
 * Starts the app from its launcher, expects the guide screen with its skip button, and checks that
 * skipping opens the city choice screen.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torrelio.asfp.host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void launcherShowsTheGuideAndSkipGoesToTheCityChoice() {
		Device device = app.start();
		assertEquals(LeadPageActivity.class, device.current().getClass());
		assertTrue(device.describe().contains("lead_skip"));
		device.tap("lead_skip");
		assertEquals(OptCityActivity.class, device.current().getClass());
	}
}
