/*
 * Robolectric tests that drive the home activity's options menu and check what each item shows:
 * the settings toggle that posts and clears an ongoing notification and saves its state in shared
 * preferences, the about and disclaimer pages loaded from app assets, the share chooser, and the
 * content fragment that renders HTML as plain text. Each test starts from AppStart.home(). The
 * helpers open and toggle reopen the settings page, so each check reads the view of the fragment
 * shown now.
 */
package in.eldevio.ocha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.fragments.ContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The home menu's pages, sharing the app, and the content page. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Asserts that the menu click was handled, then drains the main looper so the fragment
	 * transaction it posted has run before the fragment in R.id.content is looked up.
	 */
	static Fragment open(ExplorationActivity home, int item) {
		assertTrue(shadowOf(home).clickMenuItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Opens settings again on every call, so the toggle returned belongs to the page as now shown
	 * and its checked state comes from what was saved.
	 */
	static ToggleButton toggle(ExplorationActivity home) {
		return (ToggleButton) open(home, R.id.menu_settings).getView().findViewById(R.id.notification_toggle);
	}

	@Test
	public void settingsToggleShowsAndClearsTheNotificationAndIsRemembered() throws Exception {
		ExplorationActivity home = AppStart.home();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(NotificationManager.class));
		ToggleButton toggle = toggle(home);
		assertFalse(toggle.isChecked());
		// Turning it on must post an ongoing notification whose tap intent targets SplashActivity
		// and store true under persistant_notification.
		toggle.performClick();
		Notification shown = notifications.getNotification(6848);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(home.getSharedPreferences("Ocha_Pref", 0).getBoolean("persistant_notification", false));

		// A fresh settings page must come up checked from the saved preference, not from the old
		// view.
		toggle = toggle(home);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// Turning it off cancels the notification, so the shadow holds nothing under that id.
		assertNull(notifications.getNotification(6848));
		assertFalse(toggle(home).isChecked());
	}

	@Test
	public void aboutAndDisclaimerShowTheirBundledPages() throws Exception {
		ExplorationActivity home = AppStart.home();
		int[] items = { R.id.menu_about, R.id.menu_disclaimer };
		String[] pages = { "aboutus.html", "disc.html" };
		// Menu items and asset pages are paired by index.
		for (int i = 0; i < 2; i++) {
			WebView web = (WebView) open(home, items[i]).getView().findViewById(R.id.webView1);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			// Opening the asset proves the page the WebView was pointed at is bundled, since open
			// throws for a missing asset.
			home.getAssets().open(pages[i]).close();
		}
	}

	@Test
	public void shareOffersTheAppTextToAChooser() throws Exception {
		ExplorationActivity home = AppStart.home();
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_item_share));
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(home.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contentShowsPlainTextAndIsReplaced() throws Exception {
		ExplorationActivity home = AppStart.home();
		ContentFragment page = ContentFragment.newInstance();
		Bundle args = new Bundle();
		args.putString(constants.CONTENT_KEY, "<p><b>Hello</b> there</p>");
		page.setArguments(args);
		// commitNow runs the transaction at once, so the fragment's view exists on the next line.
		home.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commitNow();
		TextView text = (TextView) page.getView().findViewById(R.id.content);
		// The tags are dropped, so <p><b>Hello</b> there</p> reads Hello there; trim allows for
		// whitespace the paragraph leaves.
		assertEquals("Hello there", text.getText().toString().trim());
		// setContent replaces the text in the same TextView rather than building a new one.
		page.setContent("<i>Bye</i>");
		assertEquals("Bye", text.getText().toString());
	}
}
