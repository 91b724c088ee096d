/*
 * Loads the game activity under Robolectric for each level and checks the map and the race it sets
 * up. The GameTest helpers open a controller for a level and mode, reach its GameUpdater and
 * players, and step the update loop. CheckpointsManager.checkpoints is a static array read after
 * each load, so each check reads the level just opened.
 */
package com.oblafen.sride.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblafen.sride.game.mechanics.Vector2;
import com.oblafen.sride.menu.utils.LevelPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	/** Every level of set 0 loads in both modes with the player on the track; its rivals drive laps. */
	@Test
	public void everyLevelLoadsAndItsRivalsDriveLaps() throws Exception {
		// Levels 0 to 6 are run, each once in time mode and once in career mode.
		for (int level = 0; level < 7; level++) {
			for (int mode : new int[]{GameActivity.GAME_MODE_TIME, GameActivity.GAME_MODE_CAREER}) {
				ActivityController<GameActivity> controller = GameTest.open(level, mode);
				GameUpdater updater = GameTest.updater(controller.get());
				Player[] players = GameTest.players(updater);
				assertTrue(CheckpointsManager.checkpoints.length > 50);
				for (Player p : players)
					assertTrue("level " + level, updater.getTerrain().pointOnTrack(p.getPosition()));
				if (mode == GameActivity.GAME_MODE_CAREER) {
					// Career mode adds one player per AI vehicle listed for this level of set 0,
					// after the human at index 0.
					assertEquals(1 + LevelPreview.AI_vehicles[0][level].length, players.length);
					GameTest.step(updater, 80 + 1500);
					// Index 0 is the human player, so only the rivals must reach lap 3 within the
					// stepped span.
					for (int ai = 1; ai < players.length; ai++)
						assertTrue("level " + level + " rival " + ai, players[ai].actLap >= 3);
				}
				// The activity is paused before the next level is opened in a fresh controller.
				controller.pause();
			}
		}
	}

	/** Level 2's map: two walls around the checkpoints, and a speed zone that pushes the car on. */
	@Test
	public void level2HasWallsCheckpointsAndASpeedZone() throws Exception {
		ActivityController<GameActivity> controller = GameTest.open(2, GameActivity.GAME_MODE_TIME);
		GameUpdater updater = GameTest.updater(controller.get());
		Terrain terrain = updater.getTerrain();
		Player player = GameTest.players(updater)[0];
		GameTest.step(updater, 80);
		Vector2 centre = new Vector2();
		for (TerrainPointsLink checkpoint : CheckpointsManager.checkpoints) {
			checkpoint.getCenter(centre);
			assertTrue(terrain.pointOnTrack(centre));
			// Each checkpoint's two ends must name each other as checkpoint friends.
			assertTrue(checkpoint.pointA.checkpointFriend == checkpoint.pointB);
		}
		assertFalse(terrain.pointOnTrack(new Vector2(0, 0)));
		assertFalse(terrain.pointOnTrack(new Vector2(5000, 0)));

		float[] speeds = new float[2];
		// Positions 30% and 10% along the checkpoint list; with 100 checkpoints these are 30 and
		// 10.
		int[] places = {CheckpointsManager.checkpoints.length * 3 / 10, CheckpointsManager.checkpoints.length / 10};
		for (int i = 0; i < 2; i++) {
			CheckpointsManager.checkpoints[places[i]].getCenter(centre);
			player.setPosition(centre.x, centre.y);
			// Stopping the body first means any speed after one step comes from the map itself.
			player.rigidbody.stop();
			GameTest.step(updater, 1);
			speeds[i] = player.rigidbody.velocity.magnitude();
		}
		// At the first place the car stays still, while at the second a speed zone gives it more
		// than 0.3.
		assertEquals(0, speeds[0], .01f);
		assertTrue(speeds[1] > .3f);
		controller.pause();
	}
}
