/*
 * Robolectric tests of the vehicle select screens, one- and two-player, started on set 0 level 0.
 * They pick gallery items and idle the looper so selection listeners run. They check the locked
 * previews, the stats, the locked and feedback dialogs and the race intent, and that the choices
 * are stored on pause and restored on return.
 */
package com.oblafen.sride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.sride.game.GameActivity;
import com.oblafen.sride.menu.VehicleSelectActivity;
import com.oblafen.sride.menu.VehicleSelectActivity_Split2;
import com.oblafen.sride.menu.utils.MyGallery;
import com.oblafen.sride.utils.PersistenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleSelectTest {

	/**
	 * Extras for set 0, level 0 in the given mode.
	 */
	private static Intent level0(int mode) {
		return new Intent().putExtra(GameActivity.LEVELS_SET_ID, 0).putExtra(GameActivity.LEVEL_ID, 0).putExtra(GameActivity.GAME_MODE, mode);
	}

	private static void choose(Activity a, int galleryId, int position) {
		((MyGallery)a.findViewById(galleryId)).setSelection(position);
		// Running the main looper lets the gallery deliver the selection, so texts and stored
		// choices update before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/**
	 * Resource id of the preview image in a fresh item view for that position.
	 */
	private static int preview(MyGallery gallery, int position) {
		ImageView image = (ImageView)gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.imageView_mygallery_preview);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Job 8: vehicles locked by stars, their stats, start or the locked dialog, the saved choice. */
	@Test
	public void onePlayerPicksAnUnlockedVehicleToRace() {
		ActivityController<VehicleSelectActivity> controller = Robolectric.buildActivity(VehicleSelectActivity.class, level0(GameActivity.GAME_MODE_CAREER)).setup();
		VehicleSelectActivity select = controller.get();
		MyGallery vehicles = (MyGallery)select.findViewById(R.id.gallery_vehicles);
		// Five vehicles; on a fresh store only the first is unlocked.
		assertEquals(5, vehicles.getAdapter().getCount());
		assertEquals(R.drawable.vehicle_01, preview(vehicles, 0));
		for (int v = 1; v < 5; v++)
			assertEquals(R.drawable.locked, preview(vehicles, v));

		choose(select, R.id.gallery_vehicles, 2);
		// Stats are shown for a locked vehicle too.
		assertEquals("7/10 5/10 7/10", text(select, R.id.textView_vehicleSelect_acceleration) + " "
				+ text(select, R.id.textView_vehicleSelect_speed) + " " + text(select, R.id.textView_vehicleSelect_weight));
		select.findViewById(R.id.button_vehicleSelect_start).performClick();
		// Starting with a locked vehicle opens the locked dialog, which names the stars needed,
		// and starts no race.
		assertEquals("Win 6 stars in races\nto unlock this vehicle", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.header_lockedDialog)).getText().toString());
		assertNull(shadowOf(select).getNextStartedActivity());

		choose(select, R.id.gallery_vehicles, 0);
		// Vehicle 0 is open, and colour 3 is the choice that should be saved.
		choose(select, R.id.gallery_vehicleColors, 3);
		select.findViewById(R.id.button_vehicleSelect_start).performClick();
		Intent race = shadowOf(select).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), race.getComponent().getClassName());
		assertEquals(0, race.getIntExtra(GameActivity.LEVELS_SET_ID, -1));
		assertEquals(0, race.getIntExtra(GameActivity.LEVEL_ID, -1));
		assertEquals(GameActivity.GAME_MODE_CAREER, race.getIntExtra(GameActivity.GAME_MODE, -1));

		// Stopping the screen stores the colour choice.
		controller.pause().stop();
		assertEquals(3, PersistenceManager.getInstance(select).loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, -1));
		// After restart and resume the stored colour is selected again. Idling lets the gallery
		// settle first.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((MyGallery)select.findViewById(R.id.gallery_vehicleColors)).getSelectedItemPosition());
	}

	/** The feedback dialog shows once, after set 0's fifth level is unlocked. */
	@Test
	public void feedbackDialogShowsOnceLevel5IsUnlocked() {
		// With fresh progress no dialog opens.
		Robolectric.buildActivity(VehicleSelectActivity.class, level0(GameActivity.GAME_MODE_CAREER)).setup();
		assertNull(ShadowDialog.getLatestDialog());
		// A result for level 3 with the flag true; the test's name ties the dialog to set 0's
		// fifth level being unlocked.
		PersistenceManager.getInstance(RuntimeEnvironment.getApplication()).updateLevelStatus(0, 3, 3000, 600, true);
		Robolectric.buildActivity(VehicleSelectActivity.class, level0(GameActivity.GAME_MODE_CAREER)).setup();
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertEquals("Provide feedback please", ((TextView)feedback.findViewById(R.id.header_exitDialog)).getText().toString());
		feedback.dismiss();
		Robolectric.buildActivity(VehicleSelectActivity.class, level0(GameActivity.GAME_MODE_CAREER)).setup();
		// The third opening shows no new dialog: the latest is still the one dismissed above.
		assertTrue(feedback == ShadowDialog.getLatestDialog());
	}

	/** Job 9: the race starts once both players are ready; a locked pick shows the locked dialog. */
	@Test
	public void twoPlayersStartWhenBothAreReady() {
		ActivityController<VehicleSelectActivity_Split2> controller = Robolectric.buildActivity(VehicleSelectActivity_Split2.class, level0(GameActivity.GAME_MODE_HEAD_TO_HEAD)).setup();
		VehicleSelectActivity_Split2 select = controller.get();
		// Player 2 alone being ready starts nothing.
		select.findViewById(R.id.button_vehicleSelect_start2).performClick();
		assertNull(shadowOf(select).getNextStartedActivity());
		// Once player 1 is ready too, the race starts in head-to-head mode.
		select.findViewById(R.id.button_vehicleSelect_start).performClick();
		Intent race = shadowOf(select).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), race.getComponent().getClassName());
		assertEquals(GameActivity.GAME_MODE_HEAD_TO_HEAD, race.getIntExtra(GameActivity.GAME_MODE, -1));

		// Player 1's gallery is reversed: position 3 is vehicle 1, which needs three stars.
		controller.pause().resume();
		choose(select, R.id.gallery_vehicles, 3);
		// Player 1's colour gallery is reversed as well: position 0 is stored below as colour 5.
		choose(select, R.id.gallery_vehicleColors, 0);
		// Player 2's galleries are not reversed, so position 4 is stored as 4.
		choose(select, R.id.gallery_vehicleColors2, 4);
		select.findViewById(R.id.button_vehicleSelect_start).performClick();
		select.findViewById(R.id.button_vehicleSelect_start2).performClick();
		// One locked pick is enough to block the start.
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals("You selected locked vehicle", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.header_lockedDialog)).getText().toString());

		// Pausing stores both players' choices.
		controller.pause();
		PersistenceManager pm = PersistenceManager.getInstance(select);
		// Reversed position 3 in five vehicles gives 5 - 1 - 3 = 1.
		assertEquals(1, pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE, -1));
		assertEquals(5, pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, -1));
		// Player 2's vehicle was not changed and stays at 0.
		assertEquals(0, pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLE, -1));
		assertEquals(4, pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, -1));
	}
}
