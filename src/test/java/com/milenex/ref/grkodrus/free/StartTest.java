/*
 * Checks first launch: with the download server closed, DbDownloadActivity ends on its copy error
 * text with the install button shown, and a MainActivity started afterwards opens on page 0 with
 * the search prompt in its empty list.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsInstallScreenAndMainShowsSearchPrompt() throws Exception {
		AppFixture.closedServer();
		DbDownloadActivity launcher = Robolectric.buildActivity(DbDownloadActivity.class).setup().get();
		final DbDownloadActivity screen = launcher;
		// The install button does not show at once, so the test waits for it before reading the
		// status text.
		AppFixture.waitUntil(() -> screen.installButton.getVisibility() == View.VISIBLE);
		assertEquals(launcher.getString(R.string.copydberror), launcher.statusText.getText().toString());

		MainActivity main = AppFixture.startMain();
		ListLayout list = main.pagerAdapter.readers.get(0).listLayout;
		assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
		assertEquals(main.getString(R.string.typewordtosearch), list.emptyText.getText().toString());
		assertTrue(main.pager.getCurrentItem() == 0);
	}
}
