/*
 * Checks the app's entry screens under Robolectric: the splash's timed hand-off to FirstActivity,
 * the home screen's buttons and action bar, the rating prompt driven by the shared visit counter
 * and the "perfil" preferences, a gallery image floated over another app through WidgetsWindow,
 * and leaving home. Home visits advance the static RateIncrement.cont, so firstVisit zeroes it
 * before each test. pick plays the gallery round trip through the MediaStore, click presses a
 * dialog button and drains the main looper, and assertNoPromptOnNextVisit checks that a later
 * visit stays quiet.
 */
package com.dorlatec.adam.aplicacion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatec.adam.aplicacion.FloattingWindow.WidgetsWindow;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Package the picked image is floated over; one test registers a launcher activity for it.
	 */
	static final String GAME = "com.supercell.clashofclans";

	@Before
	public void firstVisit() {
		// Zero visits, so each test counts home visits from the start.
		RateIncrement.cont = 0;
	}

	@Test
	public void splashOpensHomeAfterTwoSeconds() {
		// The launch intent for the app's package must resolve to Splash.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorlatec.adam.aplicacion");
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// Splash's content is a single TextView showing the app name.
		TextView firstscreen = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), firstscreen.getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
		// Nothing is started until the main looper has been run two seconds forward.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashRecreatedOpensHomeOnceAndLeftOpensNothing() {
		// recreate builds a second Splash, as on rotation; after two seconds exactly one start is
		// recorded on it, so the delayed start is not doubled.
		ActivityController<Splash> turned = Robolectric.buildActivity(Splash.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
		assertNull(shadowOf(turned.get()).getNextStartedActivity());

		// A splash left with back and destroyed before the delay starts nothing once the two
		// seconds pass.
		ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
		left.get().onBackPressed();
		assertTrue(left.get().isFinishing());
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void homeShowsItsButtonsUnderAnUntitledActionBar() {
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.upload).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.database).getVisibility());
		// The title flag is cleared in the support action bar's display options.
		assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Test
	public void ratePromptOnTheThirdVisitUntilRated() {
		// Two visits from zero bring no prompt; the third does.
		Robolectric.setupActivity(FirstActivity.class);
		Robolectric.setupActivity(FirstActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		// Positive stores "no" under "activar" and opens the store page for the app's own package.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("no", home.getSharedPreferences("perfil", 0).getString("activar", ""));
		assertEquals("market://details?id=com.dorlatec.adam.aplicacion", shadowOf(home).getNextStartedActivity().getDataString());
		assertNoPromptOnNextVisit();
	}

	@Test
	public void notNowAsksAgainAndDontShowItAgainStops() {
		// Two earlier visits, so this setup is the third and shows the prompt.
		RateIncrement.cont = 2;
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		// Negative writes nothing, so the next visit asks again; neutral then stores the same "no"
		// as rating does.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.getSharedPreferences("perfil", 0).contains("activar"));
		Robolectric.setupActivity(FirstActivity.class);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("no", home.getSharedPreferences("perfil", 0).getString("activar", ""));
		assertNoPromptOnNextVisit();
	}

	@Test
	public void pickedImageFloatsOverTheGame() throws Exception {
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = GAME;
		game.activityInfo.name = GAME + ".GameApp";
		// Registers a launcher activity for the game's package, so a launch intent for it
		// resolves.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
		pick(home, Activity.RESULT_OK);

		// The 5x3 image from pick is decoded into the static FirstActivity.imageFromUser, which
		// WidgetsWindow reads in onCreate.
		assertEquals(5, FirstActivity.imageFromUser.getWidth());
		assertEquals(GAME, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(home.isFinishing());
		// The service is built from the start intent home recorded; create adds the image view to
		// the window manager.
		ServiceController<WidgetsWindow> window = Robolectric.buildService(WidgetsWindow.class,
				shadowOf(home.getApplication()).getNextStartedService()).create();
		List<View> views = shadow(window.get()).getViews();
		// The floating view is taken as the last view added.
		ImageView floating = (ImageView) views.get(views.size() - 1);
		assertSame(FirstActivity.imageFromUser, ((BitmapDrawable) floating.getDrawable()).getBitmap());
		// A tap stops the service, and destroy then removes the view.
		floating.performClick();
		assertTrue(shadowOf(window.get()).isStoppedBySelf());
		window.destroy();
		assertFalse(shadow(window.get()).getViews().contains(floating));
	}

	@Test
	public void missingGameKeepsHomeAndCancelledPickResets() throws Exception {
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		// No launcher activity is registered here, so the pick ends in a toast with home still
		// open and validateAction at 1; a cancelled pick sets it back to 0.
		pick(home, Activity.RESULT_OK);
		assertEquals("Please install Clash of Clans", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		assertEquals(1, FirstActivity.validateAction);
		pick(home, Activity.RESULT_CANCELED);
		assertEquals(0, FirstActivity.validateAction);
	}

	@Test
	public void backLeavesHomeAndShowsTheInterstitial() {
		FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// The idle lets the interstitial's load report; its log line shows which ad unit id was
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show " + home.getString(R.string.interstitial_ad_unit_id3), ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}

	// Upload, then the gallery answers with a MediaStore image of 5x3 pixels.
	static void pick(FirstActivity home, int result) throws Exception {
		// Upload must start ACTION_PICK on the external images collection with request code 2.
		home.findViewById(R.id.upload).performClick();
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		assertEquals(2, gallery.requestCode);
		// A real MediaStore row and PNG are written so the app can decode the Uri it gets back.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "base.png");
		Uri image = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = home.getContentResolver().openOutputStream(image)) {
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result goes back with the result code under test and the image Uri as data.
		shadowOf(home).receiveResult(gallery.intent, result, new Intent().setData(image));
	}

	static ShadowWindowManagerImpl shadow(WidgetsWindow window) {
		// The service's window service, read through its Robolectric shadow, whose views list
		// shows what was added.
		return Shadow.extract(window.getSystemService(WidgetsWindow.WINDOW_SERVICE));
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper after the press so whatever the press posted has run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertNoPromptOnNextVisit() {
		// Reset first, so a dialog from earlier in the test is not mistaken for a new prompt.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(FirstActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
