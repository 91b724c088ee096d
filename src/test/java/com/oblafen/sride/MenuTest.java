/*
 * Robolectric tests of the menu screens: the control schemes and their storage, the profile and
 * mode screens, and the level select. The level-select tests cover previews, stars and times, the
 * rebuild on resume, set switching and where a tap leads. Small helpers build level views from the
 * adapter, fire gallery listeners directly and read the dialog texts and the intents that were
 * started.
 */
package com.oblafen.sride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.sride.game.GameActivity;
import com.oblafen.sride.menu.ControlsActivity;
import com.oblafen.sride.menu.LevelSelectActivity;
import com.oblafen.sride.menu.ModeActivity;
import com.oblafen.sride.menu.ProfileActivity;
import com.oblafen.sride.menu.VehicleSelectActivity;
import com.oblafen.sride.menu.VehicleSelectActivity_Split2;
import com.oblafen.sride.menu.utils.MyGallery;
import com.oblafen.sride.utils.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Returns the resource id that the ImageView's drawable was created from, so it can be
	 * compared with R.drawable constants.
	 */
	private static int drawableOf(View v) {
		return shadowOf(((ImageView)v).getDrawable()).getCreatedFromResId();
	}

	/** Job 4: each player's scheme cycles through three and is kept. */
	@Test
	public void controlsCycleAndAreSaved() {
		// setup() runs the activity through create, start and resume.
		ControlsActivity controls = Robolectric.buildActivity(ControlsActivity.class).setup().get();
		// Each press of the first player's down button moves it to the next scheme. From a fresh 0
		// it goes 1, 2 and then wraps to 0.
		int[] expected = {1, 2, 0};
		for (int scheme : expected) {
			controls.findViewById(R.id.button_controls_down1).performClick();
			assertEquals(scheme, PersistenceManager.getInstance(controls).loadInt(PersistenceManager.KEY_PLAYER1_CONTROLS, -1));
		}
		// Up from 0 wraps the other way, to 2.
		controls.findViewById(R.id.button_controls_up1).performClick();
		assertEquals(2, PersistenceManager.getInstance(controls).loadInt(PersistenceManager.KEY_PLAYER1_CONTROLS, -1));
		// Player 2's scheme is stored apart from player 1's; one press of up also takes it from 0
		// to 2.
		controls.findViewById(R.id.button_controls_up2).performClick();
		assertEquals(2, PersistenceManager.getInstance(controls).loadInt(PersistenceManager.KEY_PLAYER2_CONTROLS, -1));
		// A fresh screen reads both stored schemes, and scheme 2 shows as controls_03.
		ControlsActivity again = Robolectric.buildActivity(ControlsActivity.class).setup().get();
		assertEquals(R.drawable.controls_03, drawableOf(again.findViewById(R.id.imageView_controls_player1)));
		assertEquals(R.drawable.controls_03, drawableOf(again.findViewById(R.id.imageView_controls_player2)));
	}

	/** Job 5: the profile screen opens and back closes it. */
	@Test
	public void profileBackCloses() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// isShown needs the view and all its ancestors to be visible and attached.
		assertTrue(profile.findViewById(R.id.textView_profile_toBeImplemented).isShown());
		profile.findViewById(R.id.button_profile_back).performClick();
		assertTrue(profile.isFinishing());
	}

	/** Job 6: each mode opens the level select with its game mode. */
	@Test
	public void modesOpenLevelSelect() {
		ModeActivity modes = Robolectric.buildActivity(ModeActivity.class).setup().get();
		int[][] buttons = {{R.id.button_mode_career, GameActivity.GAME_MODE_CAREER},
				{R.id.button_mode_time, GameActivity.GAME_MODE_TIME},
				{R.id.button_mode_headToHead, GameActivity.GAME_MODE_HEAD_TO_HEAD}};
		for (int[] b : buttons) {
			modes.findViewById(b[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop
			// checks only its own click.
			Intent started = shadowOf(modes).getNextStartedActivity();
			assertEquals(LevelSelectActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(b[1], started.getIntExtra(GameActivity.GAME_MODE, -1));
		}
		modes.findViewById(R.id.button_mode_back).performClick();
		assertTrue(modes.isFinishing());
	}

	/**
	 * Builds a level select with the given GAME_MODE extra.
	 */
	private static LevelSelectActivity openLevelSelect(int mode) {
		return Robolectric.buildActivity(LevelSelectActivity.class,
				new Intent().putExtra(GameActivity.GAME_MODE, mode)).setup().get();
	}

	private static View levelView(LevelSelectActivity levels, int level) {
		MyGallery gallery = (MyGallery)levels.findViewById(R.id.gallery_levelPreviews);
		// Asks the adapter for a fresh item view with no recycled view, so the check does not
		// depend on how the gallery laid out its children.
		return gallery.getAdapter().getView(level, null, gallery);
	}

	private static String longPress(LevelSelectActivity levels, int level) {
		MyGallery gallery = (MyGallery)levels.findViewById(R.id.gallery_levelPreviews);
		// Calls the listener directly with a null view, since the activity reads only the
		// position.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, level, level);
		return ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.text_longPressLevel)).getText() + " / "
				+ ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.text_longPressLevel_additional)).getText();
	}

	private static Intent tap(LevelSelectActivity levels, int level) {
		MyGallery gallery = (MyGallery)levels.findViewById(R.id.gallery_levelPreviews);
		// Fires the item click listener. The result is the intent that was started, or null when
		// the tap was ignored.
		gallery.performItemClick(null, level, level);
		return shadowOf(levels).getNextStartedActivity();
	}

	/** Job 7: set 0's levels, their best times and stars, and where a tap leads. */
	@Test
	public void levelSelectShowsProgressAndOpensVehicleSelect() {
		ActivityController<LevelSelectActivity> controller = Robolectric.buildActivity(LevelSelectActivity.class,
				new Intent().putExtra(GameActivity.GAME_MODE, GameActivity.GAME_MODE_CAREER)).setup();
		LevelSelectActivity levels = controller.get();
		MyGallery gallery = (MyGallery)levels.findViewById(R.id.gallery_levelPreviews);
		// Set 0 has seven levels, and on a fresh store only level 0 shows its preview.
		assertEquals(7, gallery.getAdapter().getCount());
		assertEquals(R.drawable.levelpreview_0_0, drawableOf(levelView(levels, 0).findViewById(R.id.imageView_mygallery_preview)));
		for (int l = 1; l < 7; l++)
			assertEquals(R.drawable.locked, drawableOf(levelView(levels, l).findViewById(R.id.imageView_mygallery_preview)));
		// The transparent star image marks a star not yet earned.
		assertEquals(R.drawable.img_perfect_small_transparent, drawableOf(levelView(levels, 0).findViewById(R.id.imageView_mygallery_star1)));
		// With no stored result both times show "- -".
		assertEquals("Best time - - / Best lap - -", longPress(levels, 0));

		// Tapping a locked level starts nothing.
		assertNull(tap(levels, 1));
		Intent started = tap(levels, 0);
		assertEquals(VehicleSelectActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra(GameActivity.LEVELS_SET_ID, -1));
		assertEquals(0, started.getIntExtra(GameActivity.LEVEL_ID, -1));
		assertEquals(GameActivity.GAME_MODE_CAREER, started.getIntExtra(GameActivity.GAME_MODE, -1));

		// A race's result shows once the screen comes back.
		PersistenceManager.getInstance(levels).updateLevelStatus(0, 0, 2000, 450, true);
		// Pause and resume trigger onResume, which rebuilds the gallery from the new result.
		controller.pause().resume();
		assertEquals("Best time 50:00 / Best lap 11:25", longPress(levels, 0));
		View level1 = levelView(levels, 0);
		// Two stars are earned and the third star view is hidden. The result also unlocks level 1,
		// whose preview now shows.
		assertEquals(R.drawable.img_perfect_small, drawableOf(level1.findViewById(R.id.imageView_mygallery_star1)));
		assertEquals(R.drawable.img_perfect_small, drawableOf(level1.findViewById(R.id.imageView_mygallery_star2)));
		assertEquals(View.GONE, level1.findViewById(R.id.imageView_mygallery_star3).getVisibility());
		assertEquals(R.drawable.levelpreview_0_1, drawableOf(levelView(levels, 1).findViewById(R.id.imageView_mygallery_preview)));

		// Set 1 has five levels, all locked.
		LinearLayout sets = (LinearLayout)levels.findViewById(R.id.linearLayout_levelSelect_setContriner);
		// One label for each of the six sets.
		assertEquals(6, sets.getChildCount());
		// The label at index 1 stands for set 1.
		sets.getChildAt(1).performClick();
		assertEquals(5, gallery.getAdapter().getCount());
		for (int l = 0; l < 5; l++)
			assertEquals(R.drawable.locked, drawableOf(levelView(levels, l).findViewById(R.id.imageView_mygallery_preview)));
		assertNull(tap(levels, 0));
		// Puts the static setId back to 0, because that field outlives this activity.
		sets.getChildAt(0).performClick();
	}

	/** Head-to-head leads to the two-player vehicle select. */
	@Test
	public void headToHeadLevelOpensSplitVehicleSelect() {
		// On a fresh store level 0 is open, so the tap always starts an activity.
		Intent started = tap(openLevelSelect(GameActivity.GAME_MODE_HEAD_TO_HEAD), 0);
		assertEquals(VehicleSelectActivity_Split2.class.getName(), started.getComponent().getClassName());
		assertEquals(GameActivity.GAME_MODE_HEAD_TO_HEAD, started.getIntExtra(GameActivity.GAME_MODE, -1));
	}
}
