/*
 * Robolectric tests of the start screens. They resolve the launcher activity as the system would
 * and check that it turns down the nicknames tried. They run the splash's delayed hand-over to
 * Home by moving the main looper clock. They also check that each Home button starts its screen or
 * opens its link, and that back asks before leaving.
 */
package com.oblafen.sride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.EditText;

import com.oblafen.sride.menu.BStart;
import com.oblafen.sride.menu.ControlsActivity;
import com.oblafen.sride.menu.HomeActivity;
import com.oblafen.sride.menu.ModeActivity;
import com.oblafen.sride.menu.ProfileActivity;
import com.oblafen.sride.menu.SplashActivity;
import com.oblafen.sride.utils.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Job 1: the launcher, started as Android starts it, refuses every nickname here. */
	@Test
	public void launcherRefusesNicknamesTheBetaServerDoesNotConfirm() throws Exception {
		// Builds the intent the home screen sends and resolves it, so whatever the manifest
		// declares as launcher is what gets checked.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.oblafen.sride");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(BStart.class.getName(), found.get(0).activityInfo.name);
		for (String nick : new String[]{"", "tester"}) {
			// A fresh activity for each nickname, built from the resolved class name.
			Activity start = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class)).setup().get();
			((EditText)start.findViewById(R.id.editText_bstart_nick)).setText(nick);
			start.findViewById(R.id.button_bstart_activate).performClick();
			System.out.println("[" + nick + "] toast: " + ShadowToast.getTextOfLatestToast());
			// For both the empty and the sample nickname, the same toast appears and the screen
			// finishes without starting anything or setting the promo flag.
			assertEquals("Your nickname is not registered (or no internet access available)", ShadowToast.getTextOfLatestToast());
			assertTrue(start.isFinishing());
			assertEquals(null, shadowOf(start).getNextStartedActivity());
			assertFalse(PersistenceManager.getInstance(start).isPromoActivated());
		}
	}

	/** Job 2: the splash shows the logo, then opens Home and closes. */
	@Test
	public void splashOpensHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.findViewById(R.id.imageView_splash_logo).isShown());
		// Before the delay runs out nothing has been started.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Moves the paused main looper clock past the 2000 ms delay, which runs the posted task.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Job 3: Home's buttons open their screens and links, back asks before leaving. */
	@Test
	public void homeButtonsAndExitDialog() {
		// Home's animations repeat forever: frames run only as the clock is moved on.
		ShadowChoreographer.setPaused(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Object[][] buttons = {
				{R.id.button_home_play, ModeActivity.class.getName()},
				{R.id.button_home_profile, ProfileActivity.class.getName()},
				{R.id.button_home_controls, ControlsActivity.class.getName()},
				{R.id.button_home_facebook, "http://a.d.cn"},
				{R.id.button_home_twitter, "http://a.d.cn"},
				{R.id.button_home_android, "market://details?id=com.oblafen.sride"}};
		for (Object[] b : buttons) {
			home.findViewById((Integer)b[0]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			// Screen buttons start explicit intents with a component. Link buttons start
			// ACTION_VIEW intents whose data is the link.
			if (started.getComponent() != null)
				assertEquals(b[1], started.getComponent().getClassName());
			else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(b[1], started.getData().toString());
			}
		}
		// Back opens a confirmation dialog instead of finishing Home.
		home.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ImageButton)ShadowDialog.getLatestDialog().findViewById(R.id.button_exitDialog_no)).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Choosing no closes the dialog and leaves Home open.
		assertFalse(home.isFinishing());
	}
}
