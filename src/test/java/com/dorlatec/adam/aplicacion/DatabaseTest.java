/*
 * Drives the bases database end to end under Robolectric: each test starts a local HTTP server
 * process, walks from the home screen through MainActivity's spinners to the listing, and checks
 * rows, paging footers, failed requests, the loading dialog and the base detail screen. The
 * helpers at the bottom share one path: choose builds the intent, listing starts the activity from
 * it, rows drains the main looper before reading the adapter, and footer reaches the two buttons
 * after the rows. Downloads run inline but deliver on the main looper, so each check of downloaded
 * data idles the looper first.
 */
package com.dorlatec.adam.aplicacion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Runs against the server stand-in, stubs/server.py, which each test starts and stops.
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Handle on the server process; set by startServer and ended by stopServer, which one test
	 * also calls midway to make requests fail.
	 */
	Process server;

	@Before
	public void startServer() throws Exception {
		// Downloads run as they are asked for; their results still come on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process for each test, with its output sent to the test's own output.
		server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
		// Polls port 80 until a connection succeeds: up to 101 attempts, 50 ms apart, about five
		// seconds in all, after which the last connect failure is rethrown and the test errors.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("localhost", 80)) {
				// A successful connect is enough to know the server listens; try-with-resources
				// closes the probe socket.
				return;
			} catch (Exception e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		// waitFor blocks until the process has exited, so the next test's server does not meet the
		// old one still running.
		server.destroy();
		server.waitFor();
	}

	@Test
	public void chosenLabelsOpenTheListing() {
		// Town position 8 shows as "Town Hall 9" and type position 0 as "Defense"; the extras
		// carry those labels unchanged.
		Intent open = choose(8, 0);
		assertEquals(ListadoAldeasActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Town Hall 9", open.getStringExtra("TH"));
		assertEquals("Defense", open.getStringExtra("TIPO"));
	}

	@Test
	public void listingPagesThroughTheBases() {
		ListadoAldeasActivity listing = listing(8, 0);
		assertEquals("Town Hall 9", ((TextView) listing.findViewById(R.id.textView2)).getText().toString());
		assertRows(listing, "Town Hall 9 base 1", 5);
		// getView starts the row's image download, and the idle lets its result land before the
		// author and the 16-pixel-wide bitmap are read.
		View row = rows(listing).getView(0, null, listing.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ana", ((TextView) row.findViewById(R.id.author)).getText().toString());
		assertEquals(16, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		// Previous (footer 1) is hidden on the first page.
		assertEquals(View.INVISIBLE, footer(listing, 1).getVisibility());

		// Next gives the second page, two bases from base 6, and shows Previous; Previous then
		// returns to page one and hides again.
		footer(listing, 0).performClick();
		assertRows(listing, "Town Hall 9 base 6", 2);
		assertEquals(View.VISIBLE, footer(listing, 1).getVisibility());
		footer(listing, 1).performClick();
		assertRows(listing, "Town Hall 9 base 1", 5);
		assertEquals(View.INVISIBLE, footer(listing, 1).getVisibility());
	}

	@Test
	public void typeLabelsMapToTheServersCodes() {
		// Each type position leads to a different result set; the counts 2, 2 and 1 are what the
		// server holds for those town and type pairs.
		assertRows(listing(8, 1), "Town Hall 9 base 1", 2);
		assertRows(listing(9, 2), "Town Hall 10 base 1", 2);
		assertRows(listing(7, 3), "Town Hall 8 base 1", 1);
	}

	@Test
	public void answerThatIsNotJsonKeepsTheListAndItsPage() throws Exception {
		ListadoAldeasActivity listing = listing(8, 0);
		ListAdapter shown = rows(listing);
		// With the server gone the Next request fails: the listing must keep the very same adapter
		// object, show a toast and stay on page one.
		stopServer();
		footer(listing, 0).performClick();
		assertSame(shown, rows(listing));
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(View.INVISIBLE, footer(listing, 1).getVisibility());
		// After a restart the same Next tap reaches page two, so the failed attempt left the page
		// where it was.
		startServer();
		footer(listing, 0).performClick();
		assertRows(listing, "Town Hall 9 base 6", 2);
	}

	@Test
	public void cancellingTheFirstLoadClosesAndBackCounts() {
		// Only create is run, and the loading dialog the listing puts up is then the latest
		// dialog.
		ListadoAldeasActivity listing = Robolectric.buildActivity(ListadoAldeasActivity.class, choose(8, 0)).create().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Cancelling the dialog, once the looper has run, finishes the listing.
		loading.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listing.isFinishing());

		listing = listing(8, 0);
		// RateIncrement.cont is static and shared across tests, so back is checked against the
		// value read just before it.
		int visits = RateIncrement.cont;
		listing.onBackPressed();
		assertTrue(listing.isFinishing());
		assertEquals(visits + 1, RateIncrement.cont);
	}

	@Test
	public void rowTapShowsThatBase() {
		ListadoAldeasActivity listing = listing(8, 1);
		// Position 1 is the second row, base 2 of the type-1 listing.
		listing.list.performItemClick(null, 1, 0);
		// The intent the tap started is fed straight into the detail screen, and idling lets its
		// image download deliver.
		VisualizarAldeaActivity base = Robolectric.buildActivity(VisualizarAldeaActivity.class,
				shadowOf(listing).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Town Hall 9 base 2", ((TextView) base.findViewById(R.id.name)).getText().toString());
		assertEquals(16, ((BitmapDrawable) ((ImageView) base.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void missingImageShowsNoimage() {
		// An image URL the server does not have; the view must fall back to the noimage drawable.
		Intent intent = new Intent().putExtra("name", "gone").putExtra("imagen", "http://apps.townhall.example/coc/img/gone.png");
		VisualizarAldeaActivity base = Robolectric.buildActivity(VisualizarAldeaActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.noimage, shadowOf(((ImageView) base.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
	}

	// Home's database button, then MainActivity with the town and type at these spinner positions:
	// the intent its button starts.
	static Intent choose(int town, int type) {
		// The intent home records for the database button is used to build MainActivity, so the
		// flow follows the app's own navigation.
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		home.findViewById(R.id.database).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((Spinner) main.findViewById(R.id.town)).setSelection(town);
		((Spinner) main.findViewById(R.id.type)).setSelection(type);
		// The search button's intent is returned without launching the listing.
		main.findViewById(R.id.search).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static ListadoAldeasActivity listing(int town, int type) {
		// setup runs the listing to resume; its rows appear once the main looper is idled, as rows
		// does.
		return Robolectric.buildActivity(ListadoAldeasActivity.class, choose(town, type)).setup().get();
	}

	static ListAdapter rows(ListadoAldeasActivity listing) {
		// Idles first so any pending download result has been applied; the list's adapter wraps
		// the rows with footer views, so the inner adapter is unwrapped.
		shadowOf(Looper.getMainLooper()).idle();
		return ((HeaderViewListAdapter) listing.list.getAdapter()).getWrappedAdapter();
	}

	static void assertRows(ListadoAldeasActivity listing, String first, int count) {
		ListAdapter rows = rows(listing);
		// Checks the row count and the name in the first row only.
		assertEquals(count, rows.getCount());
		assertEquals(first, ((TextView) rows.getView(0, null, listing.list).findViewById(R.id.name)).getText().toString());
	}

	// The footer buttons: 0 is Next, 1 is Previous.
	static View footer(ListadoAldeasActivity listing, int which) {
		ListAdapter all = listing.list.getAdapter();
		// The footers are the wrapper's last two entries: with 7 entries, Next is at index 5 and
		// Previous at 6.
		return all.getView(all.getCount() - 2 + which, null, listing.list);
	}
}
