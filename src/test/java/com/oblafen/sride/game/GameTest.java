/*
 * Robolectric tests of the race. Each test opens GameActivity on set 0, takes its private
 * GameUpdater by reflection and stops its thread. It then runs frames one at a time through the
 * private updateObjects, idling the main looper so that HUD and dialog updates arrive. driveLap
 * moves a player from checkpoint to checkpoint to complete laps. The tests check the countdown,
 * the HUD, the stored results, the finish and pause dialogs, steering, collisions and the sounds
 * setting.
 */
package com.oblafen.sride.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.mechanics.Vector2;
import com.oblafen.sride.menu.HomeActivity;
import com.oblafen.sride.utils.PersistenceManager;
import com.oblafen.sride.utils.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Opens a race on set 0 with the given level and mode, run up to resume.
	 */
	static ActivityController<GameActivity> open(int levelId, int mode) {
		return Robolectric.buildActivity(GameActivity.class, new Intent().putExtra(GameActivity.LEVELS_SET_ID, 0)
				.putExtra(GameActivity.LEVEL_ID, levelId).putExtra(GameActivity.GAME_MODE, mode)).setup();
	}

	/** The game's updater, its thread stopped so that the test steps the frames; the countdown starts anew. */
	static GameUpdater updater(GameActivity game) throws Exception {
		// gameUpdater is private, so the test reaches it by reflection.
		Field field = GameActivity.class.getDeclaredField("gameUpdater");
		field.setAccessible(true);
		GameUpdater updater = (GameUpdater)field.get(game);
		// With the thread stopped, frames advance only through step, so the counts below are
		// exact.
		updater.pause();
		// The thread may have shown a notification already: as at a fresh start, none is shown.
		Field shown = GameActivity.class.getDeclaredField("lastSetNotificationsStringId");
		shown.setAccessible(true);
		Arrays.fill((int[])shown.get(game), Integer.MIN_VALUE);
		updater.setGameActivity(game);
		return updater;
	}

	static void step(GameUpdater updater, int frames) throws Exception {
		// updateObjects is private; one call is one game frame.
		Method update = GameUpdater.class.getDeclaredMethod("updateObjects");
		update.setAccessible(true);
		for (int i = 0; i < frames; i++)
			update.invoke(updater);
		// Frames post their UI changes to the main thread; idling applies them before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Player[] players(GameUpdater updater) throws Exception {
		Field field = GameUpdater.class.getDeclaredField("players");
		field.setAccessible(true);
		return (Player[])field.get(updater);
	}

	/** Moves the player through every checkpoint, a few a frame, once round the track. */
	static void driveLap(GameUpdater updater, Player player) throws Exception {
		// The checkpoints of the level now loaded.
		TerrainPointsLink[] checkpoints = CheckpointsManager.checkpoints;
		Vector2 a = new Vector2(), b = new Vector2();
		// Visits every fifth checkpoint and wraps round. With 20 checkpoints it sets the car at 5,
		// 10, 15 and then 0. The car is placed between checkpoint k and k+1 and stopped so that it
		// does not drift, and each position gets one frame.
		for (int k = 5; k < checkpoints.length + 5; k += 5) {
			checkpoints[k % checkpoints.length].getCenter(a);
			checkpoints[(k + 1) % checkpoints.length].getCenter(b);
			player.setPosition((a.x + b.x) / 2, (a.y + b.y) / 2);
			player.rigidbody.stop();
			step(updater, 1);
		}
	}

	static String text(Object viewHolder, int id) {
		View v = viewHolder instanceof Dialog ? ((Dialog)viewHolder).findViewById(id) : ((GameActivity)viewHolder).findViewById(id);
		return ((TextView)v).getText().toString();
	}

	/** Job 10: countdown, laps and time on the HUD, the result stored and the finished dialog. */
	@Test
	public void timeTrialCountsLapsAndStoresTheResult() throws Exception {
		GameActivity game = open(0, GameActivity.GAME_MODE_TIME).get();
		GameUpdater updater = updater(game);
		step(updater, 0);
		// Before any frame the HUD already shows lap 1 of 5.
		assertEquals("1/5", text(game, R.id.textView_game_lap));
		step(updater, 1);
		assertEquals("Ready", text(game, R.id.textView_game_notificationsBig));
		// Ready after frame 1, Set 40 frames later, Go! after 40 more. That makes 80 frames of
		// countdown, which other tests skip with step(updater, 80).
		step(updater, 39);
		assertEquals("Set", text(game, R.id.textView_game_notificationsBig));
		step(updater, 40);
		assertEquals("Go!", text(game, R.id.textView_game_notificationsBig));
		// 41 frames after Go! the clock reads 01:00.
		step(updater, 41);
		assertEquals("01:00", text(game, R.id.textView_game_time));

		Player player = players(updater)[0];
		driveLap(updater, player);
		assertEquals("2/5", text(game, R.id.textView_game_lap));
		// Finishing a lap shows that lap's time as the big notification.
		assertEquals(GameUpdater.framesToTimeString(player.lastLapTime_frames), text(game, R.id.textView_game_notificationsBig));
		for (int lap = 2; lap <= 5; lap++)
			driveLap(updater, player);
		Dialog finished = ShadowDialog.getLatestDialog();
		assertEquals("Finished", text(finished, R.id.header_finishedDialog));
		PersistenceManager pm = PersistenceManager.getInstance(game);
		// In time mode only level 0's result is stored; level 1 stays at -1.
		assertEquals(player.bestLapTime_frames, pm.getSetProgress_laps(0)[0]);
		assertTrue(pm.getSetProgress_total(0)[0] > 0);
		assertEquals(-1, pm.getSetProgress_total(0)[1]);

		finished.findViewById(R.id.button_finishedDialog_restart).performClick();
		// Restart relaunches level 0. Next launches level 1 in the same mode. Menu finishes the
		// screen and starts nothing.
		assertEquals(0, shadowOf(game).getNextStartedActivity().getIntExtra(GameActivity.LEVEL_ID, -1));
		finished.findViewById(R.id.button_finishedDialog_next).performClick();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(1, next.getIntExtra(GameActivity.LEVEL_ID, -1));
		assertEquals(GameActivity.GAME_MODE_TIME, next.getIntExtra(GameActivity.GAME_MODE, -1));
		finished.findViewById(R.id.button_finishedDialog_menu).performClick();
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}

	/** Both ways of steering move the car the way they point. */
	@Test
	public void joystickAndFollowFingerSteer() throws Exception {
		// Scheme 0 is the joystick and scheme 2 follows the finger.
		for (int scheme : new int[]{0, 2}) {
			PersistenceManager.getInstance(RuntimeEnvironment.getApplication()).saveInt(PersistenceManager.KEY_PLAYER1_CONTROLS, scheme);
			ActivityController<GameActivity> controller = open(0, GameActivity.GAME_MODE_TIME);
			GameUpdater updater = updater(controller.get());
			step(updater, 80);
			View touched = controller.get().findViewById(scheme == 0 ? R.id.controls_virtualJoystick : R.id.gameView_game);
			// The joystick is visible only in scheme 0.
			assertEquals(scheme == 0 ? View.VISIBLE : View.GONE, controller.get().findViewById(R.id.controls_virtualJoystick).getVisibility());
			long now = SystemClock.uptimeMillis();
			// A touch at the right edge, halfway down, points right. On a joystick wider than tall
			// the raw x offset is more than 1 and is held to the rim.
			touched.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, touched.getWidth(), touched.getHeight() / 2f, 0));
			step(updater, 10);
			Vector2 velocity = players(updater)[0].rigidbody.velocity;
			assertTrue("scheme " + scheme + " velocity " + velocity.x + "," + velocity.y, velocity.x > 2 && Math.abs(velocity.y) < 1);
			// Once the finger is lifted the car no longer accelerates.
			touched.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, touched.getWidth(), touched.getHeight() / 2f, 0));
			// The speed is kept as a float before more frames run.
			float speed = velocity.magnitude();
			step(updater, 5);
			assertTrue(players(updater)[0].rigidbody.velocity.magnitude() < speed);
			// Pauses this race before the next scheme opens another.
			controller.pause();
		}
	}

	/** Career: first place stores the times, unlocks the next level and here a vehicle too. */
	@Test
	public void careerWinUnlocksNextLevelAndVehicle() throws Exception {
		ActivityController<GameActivity> controller = open(0, GameActivity.GAME_MODE_CAREER);
		PersistenceManager pm = PersistenceManager.getInstance(controller.get());
		// A stored result for level 2. Together with the win below, the star count comes to the 3
		// asserted.
		pm.updateLevelStatus(0, 2, 99999, 1, false);
		GameUpdater updater = updater(controller.get());
		Player[] players = players(updater);
		// Career has the player and two rivals.
		assertEquals(3, players.length);
		step(updater, 80);
		for (int lap = 1; lap <= 5; lap++)
			driveLap(updater, players[0]);
		// actLap below 6 means a rival has not finished five laps, so the player came first.
		assertTrue(players[1].actLap < 6 && players[2].actLap < 6);
		assertEquals("New vehicle unlocked!", text(ShadowDialog.getLatestDialog(), R.id.header_finishedDialog));
		// 0 here, against -1 elsewhere, shows that the win unlocked level 1.
		assertEquals(0, pm.getSetProgress_total(0)[1]);
		assertEquals(3, pm.getNumStarsCollected());
		controller.pause();
	}

	/** Career: AI rivals drive their laps; behind one of them the race ends without a next level. */
	@Test
	public void careerBehindARivalShowsThePlace() throws Exception {
		ActivityController<GameActivity> controller = open(0, GameActivity.GAME_MODE_CAREER);
		GameUpdater updater = updater(controller.get());
		Player[] players = players(updater);
		step(updater, 80);
		// Runs frames until one rival has finished its five laps.
		while (players[1].actLap < 6 && players[2].actLap < 6)
			step(updater, 1);
		// The other rival stops where it is, so the player comes in second.
		players[players[1].actLap < 6 ? 1 : 2].playerController = null;
		for (int lap = 1; lap <= 5; lap++)
			driveLap(updater, players[0]);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("You've finished 2nd", text(failed, R.id.header_finishedDialog));
		// Coming second hides the next-level button and leaves level 1 locked.
		assertEquals(View.GONE, failed.findViewById(R.id.button_finishedDialog_next).getVisibility());
		assertEquals(-1, PersistenceManager.getInstance(controller.get()).getSetProgress_total(0)[1]);
		controller.pause();
	}

	/** Job 11: two views, each player steers its own car, the first to finish wins; nothing is stored. */
	@Test
	public void headToHeadFirstToFinishWins() throws Exception {
		ActivityController<GameActivity> controller = open(0, GameActivity.GAME_MODE_HEAD_TO_HEAD);
		GameActivity game = controller.get();
		// Head-to-head uses two game views.
		assertTrue(game.findViewById(R.id.gameView_game) instanceof GameSurfaceView);
		assertTrue(game.findViewById(R.id.gameView_game2) instanceof GameSurfaceView);
		GameUpdater updater = updater(game);
		Player[] players = players(updater);
		// Two players and no rivals.
		assertEquals(2, players.length);
		step(updater, 80);
		View stick2 = game.findViewById(R.id.controls_virtualJoystick2);
		long now = SystemClock.uptimeMillis();
		// Touches the right edge of player 2's joystick.
		stick2.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stick2.getWidth(), stick2.getHeight() / 2f, 0));
		step(updater, 10);
		assertTrue(players[1].rigidbody.velocity.magnitude() > 2);
		// Player 1 was not touched and stays almost still.
		assertTrue(players[0].rigidbody.velocity.magnitude() < .5f);
		// Cars overlap when their centres are closer than twice 35: the moving one pushes the other away.
		Vector2 ahead = players[1].getPosition();
		// 60 is less than 70, so the cars overlap. Player 1 is to the right, so it is pushed along
		// +x.
		players[0].setPosition(ahead.x + 60, ahead.y);
		step(updater, 1);
		assertTrue(players[0].rigidbody.velocity.x > .5f);

		for (int lap = 1; lap <= 5; lap++)
			driveLap(updater, players[1]);
		assertEquals("Player 2 won", text(ShadowDialog.getLatestDialog(), R.id.header_finishedDialog));
		// Head-to-head stores no times.
		assertEquals(-1, PersistenceManager.getInstance(game).getSetProgress_laps(0)[0]);
		controller.pause();
	}

	/** Job 12: back, the menu key and leaving the screen pause; resume, restart and menu. */
	@Test
	public void pauseStopsTheClockAndOffersResumeRestartMenu() throws Exception {
		ActivityController<GameActivity> controller = open(0, GameActivity.GAME_MODE_TIME);
		GameActivity game = controller.get();
		GameUpdater updater = updater(game);
		// 80 countdown frames and 41 more, so the clock reads 01:00.
		step(updater, 80 + 41);
		game.onBackPressed();
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		// Frames run while paused leave the clock and the Paused notice as they were.
		step(updater, 40);
		assertEquals("01:00", text(game, R.id.textView_game_time));
		assertEquals("Paused", text(game, R.id.textView_game_notificationsBig));

		// Sounds: each press flips the icon and the stored setting.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		// Sounds start on, and the presses turn them off, on and off. The default !on makes a
		// missing key fail the check.
		for (boolean on : new boolean[] { false, true, false }) {
			pause.findViewById(R.id.button_menu_sounds).performClick();
			assertEquals(on ? R.drawable.button_sounds_on : R.drawable.button_sounds_off, soundsIcon(pause));
			assertEquals(on, prefs.getBoolean("settings_sounds", !on));
		}

		// Resume: a new countdown, then the clock runs on.
		pause.findViewById(R.id.button_menu_resume).performClick();
		assertFalse(pause.isShowing());
		// Resume starts the updater's thread again, so the wait is in real time, at most 200 x 50
		// ms, until the clock moves.
		for (int wait = 0; wait < 200 && text(game, R.id.textView_game_time).equals("01:00"); wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A resumed race runs a new countdown that ends on Go!.
		assertEquals("Go!", text(game, R.id.textView_game_notificationsBig));
		assertFalse(text(game, R.id.textView_game_time).equals("01:00"));

		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		// The menu key opens the pause menu too, and the sounds icon stays off.
		assertEquals(R.drawable.button_sounds_off, soundsIcon(pause));
		// Restart relaunches level 0 and finishes this screen.
		pause.findViewById(R.id.button_menu_restart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restarted = shadowOf(game).getNextStartedActivity();
		assertEquals(0, restarted.getIntExtra(GameActivity.LEVEL_ID, -1));
		assertTrue(game.isFinishing());
		// The closing race stays paused, and leaving it opens no second pause menu.
		Field running = GameUpdater.class.getDeclaredField("running");
		running.setAccessible(true);
		// The closing race's updater is not running.
		assertFalse(running.getBoolean(updater));
		controller.pause();
		// Pausing the finishing activity opens no new dialog: the latest is still the one closed
		// by restart.
		assertSame(pause, ShadowDialog.getLatestDialog());
		assertFalse(pause.isShowing());

		ActivityController<GameActivity> left = open(0, GameActivity.GAME_MODE_TIME);
		updater(left.get());
		// Leaving a running race opens the pause menu.
		left.pause();
		pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		// Menu finishes the race and starts nothing.
		pause.findViewById(R.id.button_menu_menu).performClick();
		assertTrue(left.get().isFinishing());
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());

		// A new Home loads the stored setting.
		Settings.setSoundsEnabled(true);
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(Settings.getSoundsEnabled());
	}

	static int soundsIcon(Dialog pause) {
		// Resource id of the drawable behind the sounds button.
		return shadowOf(pause.findViewById(R.id.button_menu_sounds).getBackground()).getCreatedFromResId();
	}
}
