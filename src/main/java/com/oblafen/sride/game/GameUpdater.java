/*
 * Runs a fixed-step game loop on its own thread: each tick advances the race through a state
 * machine (STARTING countdown, RUNNING simulation, FINISHING, PAUSED, RESUMING), then has every
 * attached surface view update its camera and request a render. The constructor builds the terrain
 * from the level string, and loadLevel adds gravity fields to the objects, the terrain and every
 * view, so views must be added before loadLevel. Players, views and objects live in arrays that
 * grow by one per add. Players must be added before setGameActivity, which starts the race; resume
 * launches the loop thread and pause stops and joins it.
 */
package com.oblafen.sride.game;

import com.oblafen.sride.R;
import com.oblafen.sride.game.mechanics.GameObject;
import com.oblafen.sride.game.mechanics.PlayerController_AI;
import com.oblafen.sride.menu.utils.LevelPreview;

public class GameUpdater implements Runnable {
	private static final int MILLIS_PER_FRAME = 25;
	/**
	 * 1000 / 25 gives 40 ticks per second.
	 */
	public static final int TARGET_FPS = (int)(1000.0f / MILLIS_PER_FRAME);
	/**
	 * Static, so the countdown value is shared by all instances; 2 * 40 = 80 ticks is two seconds.
	 */
	public static int pauseTimer = 2 * TARGET_FPS;
	
	private GameSurfaceView[] gameViews;
	
	private volatile boolean running = false;
	private Thread myThread;
	
	/**
	 * Starts empty rather than null, so the first addObject copies nothing and creates a one-slot
	 * array.
	 */
	private GameObject[] gameObjects = new GameObject[0];
	private Player[] players;
	
	private Terrain terrain;
	
	private GameActivity gameActivity;
	
	private long preUpdate = System.currentTimeMillis();
	private long postUpdate = System.currentTimeMillis();
	private long sleepTime = 0;
	
	private int lapsTotal = 3;
	
	private long totalTime_frames = 0;
	
	private GameState gameState = GameState.STARTING;
	
	/**
	 * Parallel to players: index i marks whether player i has completed all laps.
	 */
	private boolean[] playerFinished;
	
	/**
	 * Needs at least two '#'-separated fields; the third is optional and defaults to "".
	 */
	public GameUpdater(String lvlString) {
		String[] elements = lvlString.split("#");
		terrain = new Terrain(elements[0], elements[1], elements.length > 2 ? elements[2] : "");
		addObject(terrain);
	}
	
	public void loadLevel(String lvlString) {
		String[] elements = lvlString.split("#");
		String[] subElements;
		// Only the fourth '#' field (index 3) is read; any later fields are ignored.
		for (int i = 3; i < elements.length; i++) {
			switch (i) {
				case 3: // gravity fields: x,y,radius,intensity separated by '&'
					subElements = elements[3].split("&");
					for (int j=0;j<subElements.length;j++) {
						String[] px = subElements[j].split(",");
						// Each '&' entry must hold four comma-separated floats: "10,20,5,3"
						// becomes a field at (10,20) with radius 5 and intensity 3.
						Gravity g = new Gravity(Float.parseFloat(px[0]), Float.parseFloat(px[1]), Float.parseFloat(px[2]), Float.parseFloat(px[3]));
						addObject(g);
						terrain.registerRepel(g);
						for (GameSurfaceView gv : gameViews) {
							gv.addRenderable(g);
						}
					}
					break;
			}
		}
	}
	
	public void setGameActivity(GameActivity ga) {
		gameActivity = ga;
		start(GameActivity.setId, GameActivity.levelId);
	}
	
	public void addGameView(GameSurfaceView gsv) {
		if (gameViews == null) {
			gameViews = new GameSurfaceView[1];
		} else {
			GameSurfaceView[] temp = gameViews;
			gameViews = new GameSurfaceView[temp.length + 1];
	
			for (int i = temp.length - 1; i >= 0; i--)
				gameViews[i] = temp[i];
		}
		gameViews[gameViews.length-1] = gsv;
	}
	
	@Override
	public void run() {
		// running is volatile, so a pause() on another thread ends this loop after the current
		// tick.
		while(running) {
			preUpdate = System.currentTimeMillis();
			updateObjects();
			for (GameSurfaceView gv : gameViews) {
				gv.updateCamPos();
				gv.requestRender();
			}
			
			postUpdate = System.currentTimeMillis(); 
			// A tick that takes 10 ms sleeps 15 ms; one that takes over 25 ms skips sleeping, so
			// the game slows down instead of dropping ticks.
			sleepTime = MILLIS_PER_FRAME - (postUpdate - preUpdate);
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) { }
			}
		}
	}
	
	private void updateObjects() {
		switch (gameState) {
		case STARTING:
			// During the countdown only the terrain is updated; all other objects stay frozen.
			terrain.update(gameObjects);
			pauseTimer--;
			// pauseTimer is decremented first, so from 80 the players see "ready" for ticks
			// 79..41, "set" for 40..1 and "go" at 0, when the race switches to RUNNING.
			if (pauseTimer > TARGET_FPS) {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_ready, true);
			} else if (pauseTimer > 0) {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_set, true);
			} else {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_go, true);
				gameState = GameState.RUNNING;
			}
			break;
		case RUNNING:
			// The terrain is updated here too, because the constructor added it as the first
			// object.
			for (GameObject obj : gameObjects)
				obj.update(gameObjects);
			terrain.testCollisions(gameObjects);
			
			gameActivity.updateTime(totalTime_frames);
			
			for (int i = 0; i < players.length; i++) {
				Player p = players[i];
				// track check is spread over frames, one player per frame
				if (totalTime_frames % players.length == i) {
					if (!terrain.pointOnTrack(p.transform.position))
						p.offTrack();
					else
						p.onTrack();
				}
				if (p.updateCheckpoints(totalTime_frames))
					lapFinished(i);
			}
			
			// Race time counts only while RUNNING, so the countdown and pauses are not timed.
			totalTime_frames++;
			break;
		case FINISHING:
			terrain.update(gameObjects);
			terrain.testCollisions(gameObjects);
			break;
		case PAUSED:
			for (int i=0;i<players.length;i++)
				if (players[i].updateScoreInActivity)
					gameActivity.updateNotifications(i, R.string.paused, false);
			break;
		case RESUMING:
			// Same countdown as STARTING, but the terrain is not updated meanwhile.
			pauseTimer--;
			if (pauseTimer > TARGET_FPS) {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_ready, true);
			} else if (pauseTimer > 0) {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_set, true);
			} else {
				for (int i=0;i<players.length;i++)
					if (players[i].updateScoreInActivity)
						gameActivity.updateNotifications(i, R.string.starting_go, true);
				gameState = GameState.RUNNING;
			}
			break;
		}
	}
	
	public void lapFinished(int playerId) {
		Player p = players[playerId];
		// A player has finished once actLap passes lapsTotal: with 3 laps, at actLap 4. A finished
		// AI player has its controller cleared.
		if (p.actLap == lapsTotal + 1) {
			if (p.playerController instanceof PlayerController_AI)
				p.playerController = null;
			playerFinished[playerId] = true;
		}
		
		// Counted after the flag is set, so a player who just finished is included in the count
		// passed to the display.
		int numPlayersFinished = getNumPlayersFinished();
		
		if (players[playerId].updateScoreInActivity)
			gameActivity.updateLaps(playerId, p.actLap, lapsTotal, p.lastLapTime_frames, totalTime_frames, p.bestLapTime_frames, numPlayersFinished);
	}
	
	private int getNumPlayersFinished() {
		int result = 0;
		for (boolean b : playerFinished)
			if (b) result++;
		return result;
	}
	
	public void addObject(GameObject obj) {
		// The object is updated against the array before it is appended, so it sees all earlier
		// objects but not itself.
		obj.update(gameObjects);
		if (gameObjects == null) {
			gameObjects = new GameObject[1];
		} else {
			GameObject[] temp = gameObjects;
			gameObjects = new GameObject[temp.length + 1];
	
			for (int i = temp.length - 1; i >= 0; i--)
				gameObjects[i] = temp[i];
		}
		gameObjects[gameObjects.length-1] = obj;
    }
	
	public Terrain getTerrain() {
		return terrain;
	}
	
	/**
	 * Both arrays are grown together so they keep the same length and indices.
	 */
	public void addPlayer(Player plr) {
		if (players == null) {
			players = new Player[1];
			playerFinished = new boolean[1];
		} else {
			Player[] temp = players;
			boolean[] tempB = playerFinished;
			players = new Player[temp.length + 1];
			playerFinished = new boolean[tempB.length + 1];
	
			for (int i = temp.length - 1; i >= 0; i--) {
				players[i] = temp[i];
				playerFinished[i] = tempB[i];
			}
		}
		players[players.length-1] = plr;
		playerFinished[playerFinished.length-1] = false;
    }
	
	private void start(int setId, int lvlId) {
		// Resets the countdown and shows each score-tracking player the starting lap display with
		// zero finishers.
		lapsTotal = LevelPreview.getNumLaps(setId, lvlId);
		pauseTimer = 2 * TARGET_FPS;
		gameState = GameState.STARTING;
		
		for (int i=0;i<players.length;i++) {
			Player p = players[i];
			if (players[i].updateScoreInActivity)
				gameActivity.updateLaps(i, p.actLap, lapsTotal, p.lastLapTime_frames, totalTime_frames, p.bestLapTime_frames, 0);
		}
	}
	
	public void pause() {
		gameState = GameState.PAUSED;
		
		running = false;
		if (myThread != null && myThread.isAlive()) {
			boolean retry = true;
			// The join is retried after interruption, so pause never returns while the loop thread
			// is still alive.
			while (retry) {
				try {
					myThread.join();
					retry = false;
				} catch (InterruptedException ex) { }
			}
			myThread = null;
		}
	}
	
	public void resume() {
		pauseTimer = 2 * TARGET_FPS;
		// A pause during the initial countdown restarts that countdown in STARTING; any other
		// state resumes through RESUMING.
		if (gameState != GameState.STARTING)
			gameState = GameState.RESUMING;
		
		running = true;
		// A new thread is created only if none is alive, so repeated resume calls never start a
		// second loop.
		if (myThread == null || !myThread.isAlive()) {
			myThread = new Thread(this);
			myThread.start();
		}
	}
	
	public static String framesToTimeString(long frames) {
		// 2500 frames = 62500 ms = 62 s = 1 min, giving "1:02:50"; 100 frames = 2500 ms gives
		// "02:50". The last field is hundredths of a second.
		long millisTotal = frames * MILLIS_PER_FRAME;
		long secsTotal = millisTotal / 1000;
		long minsTotal = secsTotal / 60;
		if (minsTotal > 0) {
			return String.format("%d:%02d:%02d", minsTotal, secsTotal - minsTotal * 60,
					(millisTotal - secsTotal * 1000) / 10);
		} else {
			return String.format("%02d:%02d", secsTotal - minsTotal * 60,
					(millisTotal - secsTotal * 1000) / 10);
		}
	}
}
