/*
 * Runs one race screen: it reads the level set, level and game mode from the launching intent,
 * loads the level text from assets, and builds either one game view or two split-screen game views
 * around a shared GameUpdater and Terrain. Players are built from saved preferences for controls,
 * vehicle and colour, and career mode adds AI opponents. The GameUpdater calls back into
 * updateLaps, updateTime and updateNotifications, which post every view change through a Handler
 * created in onCreate, so the changes run on the main thread. A pause dialog and a finished or
 * failed dialog control pausing, restarting, advancing and leaving, and the exitting flag keeps
 * finishing from reopening the pause dialog or resuming play.
 */
package com.oblafen.sride.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.mechanics.PlayerController_AI;
import com.oblafen.sride.game.mechanics.PlayerController_FollowFinger;
import com.oblafen.sride.game.mechanics.PlayerController_VirtualJoystick;
import com.oblafen.sride.menu.LevelSelectActivity;
import com.oblafen.sride.menu.VehicleSelectActivity;
import com.oblafen.sride.menu.VehicleSelectActivity_Split2;
import com.oblafen.sride.menu.utils.LevelPreview;
import com.oblafen.sride.menu.utils.VehicleColorPreview;
import com.oblafen.sride.menu.utils.VehiclePreview;
import com.oblafen.sride.utils.PersistenceManager;
import com.oblafen.sride.utils.Settings;
import com.oblafen.sride.utils.VirtualJoystickView;

import java.io.InputStream;
import java.io.InputStreamReader;

public class GameActivity extends Activity {	
	
	// Incoming info

	public static final String LEVELS_SET_ID = "levelsSetId";
	public static final String LEVEL_ID = "levelId";
	public static final int GAME_MODE_HEAD_TO_HEAD = 0;
	public static final int GAME_MODE_CAREER = 1;
	public static final int GAME_MODE_TIME= 2;
	public static final String GAME_MODE = "gameMode";
	
	/**
	 * Static copies of the intent extras, overwritten by each onCreate and read later by the
	 * posted finish logic and the dialog buttons.
	 */
	public static int setId;
	public static int levelId;
	public static int mode;
	
	/**
	 * Loaded once in onCreate before initGUI, which applies it to every HUD text view; the dialogs
	 * reuse it.
	 */
	Typeface mainFont = null;
	
	// Display

	private GameSurfaceView[] gameViews;
	/**
	 * HUD arrays indexed by player id, sized by initGUI to 1 or 2, so a playerId passed from the
	 * game updater must be below that size.
	 */
	private TextView[] tv_time;
	private TextView[] tv_laps;
	private TextView[] tv_notifications_big;
	private TextView[] tv_notifications_small;
	
	/**
	 * True while the running timer is still visible; set false only when its fade-out animation
	 * ends.
	 */
	private boolean[] displayingTime;
	/**
	 * Last string resource id shown as the big notification per player, so the same id is not
	 * posted again; starts at Integer.MIN_VALUE so the first id always shows.
	 */
	private int[] lastSetNotificationsStringId;
	
	// Game actions
	
	private static Handler handler;
	/**
	 * Owns the level, terrain, players and game views; it is paused and resumed by the dialogs and
	 * lifecycle methods.
	 */
	private GameUpdater gameUpdater;
	
	// Dialogs
	
	private Dialog finishedDialog = null;
	private Dialog pauseDialog = null;
	/**
	 * Makes the pause dialog's key listener ignore the first menu-key event it receives, so the
	 * event from the same press that opened the dialog does not close it.
	 */
	private boolean pauseDialogJustShown = true;
	/**
	 * Set when a button or cancel is about to finish the activity; it stops showPauseDialog from
	 * opening during the following onPause and stops the pause dialog's dismiss listener from
	 * resuming the game.
	 */
	private boolean exitting = false;
	/**
	 * Kept so Restart and Next can relaunch this activity with the same (or edited) extras, and so
	 * the menu exits can return it as the result.
	 */
	private Intent intentIn = null;
	
	/**
	 * Sets up the screen in a fixed order: read extras, inflate the layout for the mode, load the
	 * font, create the Handler, find the HUD views, build the GameUpdater from the level text,
	 * create players, then load the level and start updating.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Transitions
		
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		
		// Incoming intent
		
		intentIn = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry the three
		// extras; a missing int key reads as 0, which is head-to-head mode and set or level 0.
		Bundle extras = intentIn.getExtras();
        setId = extras.getInt(LEVELS_SET_ID);
        levelId = extras.getInt(LEVEL_ID);
        mode = extras.getInt(GAME_MODE);
        
        // GUI
		
		if (mode == GAME_MODE_HEAD_TO_HEAD) {
			// Must run before initGUI and the initGame methods, since they look up views by id in
			// this layout; the split layout is the one with the second set of ids.
			setContentView(R.layout.activity_game_split2);
		} else {
			setContentView(R.layout.activity_game);
		}
		
		if (mainFont == null) {
			mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		}
        // Created on the main thread inside onCreate, so everything later posted to it runs on the
        // main thread whatever thread the GameUpdater calls from.
        handler = new Handler();
        initGUI(mode==GAME_MODE_HEAD_TO_HEAD ? 2 : 1);

		// Game
		
        String lvlString = getLevelString(setId, levelId);
        gameUpdater = new GameUpdater(lvlString);
        // Players are created after the GameUpdater exists because they need its Terrain's
        // checkpoints manager.
        if (mode == GAME_MODE_HEAD_TO_HEAD) {        	
        	initGame_splitScreen2();
        } else {
        	initGame_single();
    	}
	    // The activity is registered before loading and resuming, so the updater's HUD callbacks
	    // have a target from the first update.
	    gameUpdater.setGameActivity(this);
        gameUpdater.loadLevel(lvlString);
	    gameUpdater.resume();
	    
	}

	/**
	 * Allocates the per-player HUD arrays and binds them to the layout's views; numPlayers of 2
	 * additionally binds the views with the "2" ids, which only the split layout provides.
	 */
	private void initGUI(int numPlayers) {
		lastSetNotificationsStringId = new int[numPlayers];
		displayingTime = new boolean[numPlayers];
        tv_time = new TextView[numPlayers];
        tv_laps = new TextView[numPlayers];
        tv_notifications_big = new TextView[numPlayers];
        tv_notifications_small = new TextView[numPlayers];
        tv_time[0] = (TextView)findViewById(R.id.textView_game_time);
        tv_laps[0] = (TextView)findViewById(R.id.textView_game_lap);
        tv_notifications_big[0] = (TextView)findViewById(R.id.textView_game_notificationsBig);
        tv_notifications_small[0] = (TextView)findViewById(R.id.textView_game_notificationsSmall);
        if (numPlayers >= 2) {
	        tv_time[1] = (TextView)findViewById(R.id.textView_game_time2);
	        tv_laps[1] = (TextView)findViewById(R.id.textView_game_lap2);
	        tv_notifications_big[1] = (TextView)findViewById(R.id.textView_game_notificationsBig2);
	        tv_notifications_small[1] = (TextView)findViewById(R.id.textView_game_notificationsSmall2);
        }
        for (int i=0; i<numPlayers; i++) {
        	displayingTime[i] = true;
        	// The sentinel makes the first updateNotifications(int, int, boolean) call differ from
        	// the stored id whatever string id it uses.
        	lastSetNotificationsStringId[i] = Integer.MIN_VALUE;
        	tv_time[i].setTypeface(mainFont);
        	tv_laps[i].setTypeface(mainFont);
        	tv_notifications_big[i].setTypeface(mainFont);
        	tv_notifications_small[i].setTypeface(mainFont);
        	// Notifications stay hidden until updateNotifications makes them visible.
        	tv_notifications_big[i].setVisibility(View.INVISIBLE);
        	tv_notifications_small[i].setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Builds two human players for head-to-head, each with its own controller from preferences,
	 * and gives each game view the same terrain and both players to draw while following its own
	 * player.
	 */
	private void initGame_splitScreen2() {
		gameViews = new GameSurfaceView[2];
        gameViews[0] = (GameSurfaceView)findViewById(R.id.gameView_game);
        gameViews[1] = (GameSurfaceView)findViewById(R.id.gameView_game2);
    	// Player 1's view and Player both take ORIENTATION_RIGHT, player 2's both ORIENTATION_LEFT.
    	gameViews[0].setOrientation(GameSurfaceView.ORIENTATION_RIGHT);
    	gameViews[1].setOrientation(GameSurfaceView.ORIENTATION_LEFT);
	    Terrain terrain = gameUpdater.getTerrain();
        PersistenceManager pm = PersistenceManager.getInstance(GameActivity.this);
        Player player;
        
        VirtualJoystickView vj;
        
    	vj = (VirtualJoystickView)findViewById(R.id.controls_virtualJoystick);
        // Saved controls value 0 or 1 shows the on-screen joystick docked at one edge, and any
        // other value hides it and uses finger following; vehicle and colour default to 0 when
        // nothing is saved.
        switch (pm.loadInt(PersistenceManager.KEY_PLAYER1_CONTROLS, 0)) {
	        case 0:
	        	vj.setVisibility(View.VISIBLE);
	        	((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.BOTTOM;
	        	player = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_RIGHT);
	        	break;
	        case 1:
	        	vj.setVisibility(View.VISIBLE);
	        	((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.TOP;
	        	player = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_RIGHT);
	        	break;
	        // GONE rather than INVISIBLE so the hidden joystick takes no layout space.
	        default:
	        	vj.setVisibility(View.GONE);
	        	player = new Player(terrain.getCheckpointsManager(), new PlayerController_FollowFinger(), true, pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_RIGHT);
	        	break;
        }
        
        vj= (VirtualJoystickView)findViewById(R.id.controls_virtualJoystick2);
        Player player2;
        // Player 2's gravity values are the mirror of player 1's: controls 0 docks at TOP here but
        // at BOTTOM for player 1, matching the opposite view orientation.
        switch (pm.loadInt(PersistenceManager.KEY_PLAYER2_CONTROLS, 0)) {
	        case 0:
	        	vj.setVisibility(View.VISIBLE);
	        	((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.TOP;
	        	player2 = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_LEFT);
	        	break;
	        case 1:
	        	vj.setVisibility(View.VISIBLE);
	        	((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.BOTTOM;
	        	player2 = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_LEFT);
	        	break;
	        default:
	        	vj.setVisibility(View.GONE);
	        	player2 = new Player(terrain.getCheckpointsManager(), new PlayerController_FollowFinger(), true, pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLE, 0), pm.loadInt(PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, 0), GameSurfaceView.ORIENTATION_LEFT);
	        	break;
        }
        
        // Both players are registered with the terrain, the updater's object and player lists, and
        // both views; leaving out one of these steps leaves a player unmoved, unchecked or
        // undrawn.
        terrain.registerRepel(player);
        terrain.registerRepel(player2);
        gameUpdater.addObject(player);
        gameUpdater.addObject(player2);
        gameUpdater.addPlayer(player);
        gameUpdater.addPlayer(player2);
        gameUpdater.addGameView(gameViews[0]);
        gameUpdater.addGameView(gameViews[1]);
        // Each view draws the terrain and both cars; setPlayer picks which car that view follows.
        gameViews[0].addRenderable(terrain);
        gameViews[0].addRenderable(player);
        gameViews[0].addRenderable(player2);
        gameViews[0].setPlayer(player);
        gameViews[1].addRenderable(terrain);
        gameViews[1].addRenderable(player);
        gameViews[1].addRenderable(player2);
        gameViews[1].setPlayer(player2);
	}

	/**
	 * Builds the one-view game: one human player with the saved controls, vehicle and colour, plus
	 * AI opponents in career mode only.
	 */
	private void initGame_single() {
		gameViews = new GameSurfaceView[1];
		gameViews[0] = (GameSurfaceView)findViewById(R.id.gameView_game);
		Terrain terrain = gameUpdater.getTerrain();
		PersistenceManager pm = PersistenceManager.getInstance(GameActivity.this);
		Player player;
		VirtualJoystickView vj = (VirtualJoystickView)findViewById(R.id.controls_virtualJoystick);
		// Colour is read once because the AI colours below are derived from it.
		int playerColor = pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, 0);
		int playerVehicle = pm.loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE, 0);
		// Same controls encoding as split screen, but the joystick docks at RIGHT for 0 and LEFT
		// for 1.
		switch (pm.loadInt(PersistenceManager.KEY_PLAYER1_CONTROLS, 0)) {
			case 0:
				vj.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.RIGHT;
				player = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, playerVehicle, playerColor);
				break;
			case 1:
				vj.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams)vj.getLayoutParams()).gravity = Gravity.LEFT;
				player = new Player(terrain.getCheckpointsManager(), new PlayerController_VirtualJoystick(vj), true, playerVehicle, playerColor);
				break;
			default:
				vj.setVisibility(View.GONE);
				player = new Player(terrain.getCheckpointsManager(), new PlayerController_FollowFinger(), true, playerVehicle, playerColor);
				break;
		}
        terrain.registerRepel(player);
        gameUpdater.addObject(player);
        gameUpdater.addPlayer(player);
        gameUpdater.addGameView(gameViews[0]);
        gameViews[0].addRenderable(terrain);
        gameViews[0].addRenderable(player);
        gameViews[0].setPlayer(player);
        if (mode == GAME_MODE_CAREER) {
        	// The number of AI players is the length of the AI vehicle table entry for this set
        	// and level; each AI takes its vehicle from column 0 of its row and its index i is
        	// passed to its controller.
        	Player aiPlayers[] = new Player[LevelPreview.AI_vehicles[setId][levelId].length];
        	for (int i=0; i<aiPlayers.length; i++) {
        		CheckpointsManager chpm = terrain.getCheckpointsManager();
        		// AI colours fan out around the player's colour plus 3: the offset ((i+1)/2)*(±1)
        		// gives 0, +1, -1, +2, -2 for i = 0..4, so with playerColor 0 the AIs get colours
        		// 3, 4, 2, 5, 1 modulo NUM_COLORS.
        		aiPlayers[i] = new Player(
        				chpm,  
        				new PlayerController_AI(chpm, setId, levelId, i),
        				false,
        				LevelPreview.AI_vehicles[setId][levelId][i][0],
        				(playerColor + 3 + ((i+1)/2)*(2*(i%2)-1)) % VehicleColorPreview.NUM_COLORS
        				);
        	}
        	// AI players are added to the updater and drawn, but no view follows them.
        	for (Player aip : aiPlayers) {
        		terrain.registerRepel(aip);
        		gameUpdater.addObject(aip);
    	        gameUpdater.addPlayer(aip);
    	        gameViews[0].addRenderable(aip);
        	}
        }
	}
	
	/**
	 * Back opens the pause dialog instead of leaving; leaving goes through the dialog's menu
	 * button.
	 */
	@Override
	public void onBackPressed() {
		showPauseDialog();
	}
	
	/**
	 * The menu key toggles the pause dialog: it closes a shown one and otherwise opens one;
	 * returning true keeps the default menu handling from running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (pauseDialog != null && pauseDialog.isShowing()) {
				pauseDialog.dismiss();
			} else {
				showPauseDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Opens the pause dialog whenever the activity loses focus (showPauseDialog skips this when
	 * exitting or when a dialog is already up), and pauses the updater and each view regardless of
	 * whether the dialog opened.
	 */
	@Override
	protected void onPause() {
		super.onPause();

    	overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		// Because the dialog is up after returning, play resumes only when the user dismisses it,
		// not in onResume.
		showPauseDialog();
	
		// Pause game
		
		gameUpdater.pause();
		for (GameSurfaceView gv : gameViews) {
			gv.onPause();
		}
	}
	/**
	 * Views are resumed here but the GameUpdater is not; it restarts from the pause dialog's
	 * dismiss listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Cleared so that a later pause, such as after a restart that kept this instance, can show
    	// the dialog again.
    	exitting = false;
		// Resume game
		
		for (GameSurfaceView gv : gameViews) {
			gv.onResume();
		}
	}

	/**
	 * Swaps a dialog button's background drawable; used for the sounds on/off icon.
	 */
	private void updateButtonIco(Dialog dialog, int ButtonID, int ico) {
		((Button)dialog.findViewById(ButtonID)).setBackgroundResource(ico);
	}
	
	/**
	 * Reads assets/set_<setId>/level_<levelId>.map as UTF-8 into one string, e.g. setId 2 and
	 * levelId 5 read "set_2/level_5.map".
	 */
	@SuppressWarnings("resource")
	private String getLevelString(int setId, int levelId) {
		StringBuffer sb = new StringBuffer();		
		String s = "";
		InputStream is = null;
		try {
			is = getResources().getAssets().open("set_"+setId+"/level_"+levelId+".map");
			// Reading one char at a time lets the loop drop characters individually; the reader
			// wraps the stream closed in finally.
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		    int charCode = isr.read();
		    while (charCode != -1) {
		    	char c = (char)charCode;
		    	// Skip line breaks and tabs
		    	if (c!='\n' && c!='\r' && c!='\f' && c!='\t') {
		    		// Spaces are kept; only \n, \r, \f and \t are dropped, so "ab\n\tc d" becomes
		    		// "abc d".
		    		sb.append(c);
		    	}
		    	charCode = isr.read();
		    }
		    // s is assigned only after the whole file is read, so any exception returns the
		    // initial empty string rather than partial text.
		    s = sb.toString();
		} catch (Exception e) {
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
		return s;
	}
	
	/**
	 * Called per player when a lap changes: actLap up to lapsTotal updates the HUD, and actLap ==
	 * lapsTotal + 1 means this player finished, e.g. with lapsTotal 3 the call with actLap 4 saves
	 * results and opens a dialog.
	 */
	public void updateLaps(int playerId, int actLap, int lapsTotal, long lapTime, long totalTime, long bestLapTime, int numPlayersFinished) {
		// The running timer starts fading once the second lap begins, if it is still showing.
		if (displayingTime[playerId] && actLap>1) fadeOutTimer(playerId);
		if (actLap <= lapsTotal) {
			updateTextView(tv_laps[playerId], String.format("%d/%d", actLap, lapsTotal));
			updateNotifications(tv_notifications_big[playerId], GameUpdater.framesToTimeString(lapTime), true);
			// The bracketed total is shown only when it exceeds the lap time, which skips the case
			// where both are equal.
			if (totalTime > lapTime)
				updateNotifications(tv_notifications_small[playerId], "["+GameUpdater.framesToTimeString(totalTime)+"]", true);
		} else if (actLap == lapsTotal + 1) {
			// Saving and the dialogs run on the main thread; the captured times and place are the
			// values passed into this call.
			handler.post(new Runnable() {
					@Override
					public void run() {
						// Stars are counted before and after saving to detect whether this result
						// earned any.
						int numStarsPre = PersistenceManager.getInstance(GameActivity.this).getNumStarsCollected();
						// Head-to-head results are never saved; the last argument is true only in
						// career mode when this player was the first to finish.
						if (mode != GAME_MODE_HEAD_TO_HEAD) {
							PersistenceManager.getInstance(GameActivity.this).updateLevelStatus(setId, levelId, totalTime, bestLapTime, mode == GAME_MODE_CAREER && numPlayersFinished == 1);
						}
						int numStarsPost = PersistenceManager.getInstance(GameActivity.this).getNumStarsCollected();
						boolean newVehicleUnlocked = false;
						if (numStarsPre != numStarsPost) {
							for (int i=0; i<VehiclePreview.NUM_VEHICLES; i++) {
								// Reports an unlock when the new star total is at least the
								// vehicle 1 threshold and equals some vehicle's threshold or that
								// threshold plus one, e.g. a post total equal to
								// getNumStarsRequired(i) + 1 for any i counts.
								if (numStarsPost >= VehiclePreview.getNumStarsRequired(1) && 
										(numStarsPost == VehiclePreview.getNumStarsRequired(i) || numStarsPost == VehiclePreview.getNumStarsRequired(i) + 1)) {
									newVehicleUnlocked = true;
								}
							}
						}
						// A win dialog is shown in head-to-head, in time trial, or when this
						// player finished first; otherwise the failed dialog shows the place
						// reached.
						if (mode == GAME_MODE_HEAD_TO_HEAD || mode == GAME_MODE_TIME || numPlayersFinished == 1) {
							showFinishedDialog(lapTime, totalTime, bestLapTime, playerId, newVehicleUnlocked);
						} else {
							showFailedDialog(numPlayersFinished, newVehicleUnlocked);
						}
					}
			});
		}
	}
	
	/**
	 * Writes the total time into every still-visible timer; head-to-head has two timers, other
	 * modes one.
	 */
	public void updateTime(long totalTime) {
		int numPlayers = (mode == GAME_MODE_HEAD_TO_HEAD) ? 2 : 1;
		for (int i=0; i<numPlayers; i++) {
			if (displayingTime[i]) {
				// When totalTime is exactly 160 the timer fade starts; the text keeps updating
				// while it fades.
				if (totalTime == 160) fadeOutTimer(i);
				updateTextView(tv_time[i], GameUpdater.framesToTimeString(totalTime));
			}
		}
	}
	/**
	 * Fades out one player's timer and marks it hidden at the end; if called again before the
	 * animation ends, the check still passes and the animation is restarted.
	 */
	private void fadeOutTimer(final int id) {
		if (displayingTime[id])
			handler.post(new Runnable() {
				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.fadeout3s);
					// displayingTime is cleared only in onAnimationEnd, so the flag stays true for
					// the whole fade.
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							tv_time[id].setVisibility(View.INVISIBLE);
							displayingTime[id] = false;
						}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override public void onAnimationStart(Animation animation) {}
					});
					tv_time[id].startAnimation(anim);
				}
			});
	}
	
	/**
	 * Shows a string resource as a player's big notification, skipping the post when it is the
	 * same id as the last one shown for that player.
	 */
	public void updateNotifications(int playerId, int stringId, boolean fadeOut) {
		if (stringId != lastSetNotificationsStringId[playerId]) {
			lastSetNotificationsStringId[playerId] = stringId;
			updateNotifications(tv_notifications_big[playerId], getString(stringId), fadeOut);
		}
	}
	/**
	 * Sets the text and makes the view visible; with fadeOut it also plays the fade animation,
	 * whose end hides the view again, while without it the text stays on screen.
	 */
	public void updateNotifications(final TextView notificationTextView, final String text, final boolean fadeOut) {
		handler.post(new Runnable() {
				@Override
				public void run() {
					notificationTextView.setText(text);
					if (fadeOut) {
						Animation anim = AnimationUtils.loadAnimation(GameActivity.this, R.anim.fadeout1s);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								notificationTextView.setVisibility(View.INVISIBLE);
							}
							@Override public void onAnimationRepeat(Animation animation) {}
							@Override public void onAnimationStart(Animation animation) {}
						});
						notificationTextView.startAnimation(anim);
					}
					// Runs after startAnimation, so a view hidden by an earlier fade becomes
					// visible again for the new text.
					notificationTextView.setVisibility(View.VISIBLE);
				}
			});
	}
	/**
	 * Posts the text change so it runs on the main thread whatever thread calls it.
	 */
	private void updateTextView(final TextView tv, final String text) {
		handler.post(new Runnable() {
				@Override
				public void run() {
					tv.setText(text);
				}
			});
	}
	
	/**
	 * Menu: marks exitting before dismissing so the dismiss listener does not resume play, then
	 * returns the incoming intent as an OK result and finishes.
	 */
	Button.OnClickListener pauseDialogMenuBListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
			exitting = true;
			pauseDialog.dismiss();
			GameActivity.this.setResult(RESULT_OK, intentIn);
			GameActivity.this.finish();
	    }
	};
	/**
	 * Resume: dismissing alone restarts the game, through the dismiss listener.
	 */
	Button.OnClickListener pauseDialogResumeBListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
			pauseDialog.dismiss();
	    }
	};
	/**
	 * Restart: finishes and relaunches this activity with the same intent, which reloads the same
	 * level; exitting is set first for the same reason as Menu.
	 */
	Button.OnClickListener pauseDialogRestartBListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
			exitting = true;
	    	pauseDialog.dismiss();
			GameActivity.this.finish();
			GameActivity.this.startActivity(intentIn);
	    }
	};
	/**
	 * Sounds: toggles the setting and redraws the button icon to the new state; the dialog stays
	 * open.
	 */
	Button.OnClickListener pauseDialogSoundsBListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
			Settings.switchSounds(GameActivity.this);
			updateButtonIco(pauseDialog, R.id.button_menu_sounds, Settings.getSoundsEnabled() ? R.drawable.button_sounds_on : R.drawable.button_sounds_off);
	    }
	};
	/**
	 * Opens a new full-screen pause dialog and pauses the game, unless the activity is exiting or
	 * the finished or pause dialog is already showing; each call builds a fresh dialog and
	 * replaces the field.
	 */
	private void showPauseDialog() {
		if (!exitting && (finishedDialog == null || !finishedDialog.isShowing()) && (pauseDialog == null || !pauseDialog.isShowing())) {

			// Paused before showing, so the game stays still whatever later closes the dialog.
			gameUpdater.pause();
			
			pauseDialog = new Dialog(GameActivity.this, R.style.pauseMenuStyle);
			pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pauseDialog.setContentView(R.layout.dialog_pause);
			pauseDialog.setCancelable(true);
			pauseDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Reset on every new dialog so its first menu-key event is again ignored.
			pauseDialogJustShown = true;
			
			pauseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						// Once the first event has been skipped, each further menu-key event
						// closes the dialog; returning false leaves the dialog's own key handling
						// in place.
						if (!pauseDialogJustShown) {
							if (pauseDialog.isShowing()) {
								pauseDialog.dismiss();
							}
						} else {
							pauseDialogJustShown = false;
						}
					}
					return false;
				}
			});
			
			// Sounds button
			
			updateButtonIco(pauseDialog, R.id.button_menu_sounds, Settings.getSoundsEnabled() ? R.drawable.button_sounds_on : R.drawable.button_sounds_off);
			// Cancelling (back key) dismisses, which goes through the same dismiss listener as the
			// buttons.
			pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// Every way of closing the dialog ends here; play resumes unless a button set exitting
			// to leave or restart.
			pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Resume game
					if (!exitting)
						gameUpdater.resume();
				}
			});
			
			((LinearLayout)pauseDialog.findViewById(R.id.layout_pauseDialog)).setOnClickListener(new View.OnClickListener() {
				// Tapping the area outside the dialog body closes the dialog and resumes.
				@Override
				public void onClick(View v) {
					pauseDialog.dismiss();
				}
			});
			((RelativeLayout)pauseDialog.findViewById(R.id.layout_pauseDialog_body)).setOnClickListener(new View.OnClickListener() {
				// An empty handler makes taps on the body itself get consumed rather than falling
				// through and closing the dialog.
				@Override
				public void onClick(View v) {
				}
			});
			((Button)pauseDialog.findViewById(R.id.button_menu_menu)).setOnClickListener(pauseDialogMenuBListener);
			((Button)pauseDialog.findViewById(R.id.button_menu_resume)).setOnClickListener(pauseDialogResumeBListener);
			((Button)pauseDialog.findViewById(R.id.button_menu_restart)).setOnClickListener(pauseDialogRestartBListener);
			((Button)pauseDialog.findViewById(R.id.button_menu_sounds)).setOnClickListener(pauseDialogSoundsBListener);
			
			// The button listeners are fields that read pauseDialog when clicked, so they act on
			// this latest dialog.
			pauseDialog.show();
		}
	}
	
	/**
	 * Builds the win or finished dialog unless one is already showing; the header says a vehicle
	 * was unlocked, "finished", or in head-to-head which player won, counting winnerId from 0.
	 */
	private void showFinishedDialog(long lapTime, long totalTime, long bestLapTime, int winnerId, boolean newVehicleUnlocked) {
		if (finishedDialog == null || !finishedDialog.isShowing()) {
			// Closing the pause dialog triggers its dismiss listener, which resumes the updater
			// unless exitting is set.
			if (pauseDialog != null) {
				pauseDialog.dismiss();
			}
			finishedDialog = new Dialog(GameActivity.this, R.style.simpleDialogStyle);
			finishedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			finishedDialog.setContentView(R.layout.dialog_finished);
			((TextView)finishedDialog.findViewById(R.id.header_finished_score)).setTypeface(mainFont);
			((TextView)finishedDialog.findViewById(R.id.header_finished_score)).setVisibility(View.INVISIBLE);
			((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setTypeface(mainFont);
			if (newVehicleUnlocked) {
				((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setText(this.getString(R.string.new_vehicle_unlocked));
			} else if (mode != GAME_MODE_HEAD_TO_HEAD) {
				((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setText(this.getString(R.string.finished));
			} else {
				((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setText(this.getString(R.string.player)+" "+(winnerId+1)+" "+this.getString(R.string.won));
			}
			((TextView)finishedDialog.findViewById(R.id.header_finished_level)).setTypeface(mainFont);
			((TextView)finishedDialog.findViewById(R.id.header_finished_level)).setVisibility(View.INVISIBLE);
			// Back cancels, and cancel leaves to the caller like the menu button.
			finishedDialog.setCancelable(true);
			finishedDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
			((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_menu)).setTypeface(mainFont);
			((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_next)).setTypeface(mainFont);
			((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_restart)).setTypeface(mainFont);
			
			finishedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					exitting = true;
					finishedDialog.dismiss();
					GameActivity.this.setResult(RESULT_OK, intentIn);
					GameActivity.this.finish();
				}
			});
			
			// Index 0 is Menu, 1 is Next and 2 is Restart; each sets exitting first so the finish
			// does not reopen the pause dialog.
			View.OnClickListener finishedOnClickListeners[] = new View.OnClickListener[4];
			finishedOnClickListeners[0] = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitting = true;
					finishedDialog.dismiss();
					GameActivity.this.setResult(RESULT_OK, intentIn);
					GameActivity.this.finish();
				}
			};
			finishedOnClickListeners[1] = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitting = true;
					finishedDialog.dismiss();
					// Next moves to the following level only while levelId is below 6, editing the
					// incoming intent and relaunching; otherwise it returns to the caller like
					// Menu.
					if (levelId < 6) {
						intentIn.putExtra(LEVELS_SET_ID, setId);
						intentIn.putExtra(LEVEL_ID, levelId+1);
						// The static level counters of the selection activities are bumped too,
						// keeping them in step with the relaunched level.
						VehicleSelectActivity.levelId++;
						VehicleSelectActivity_Split2.levelId++;
						LevelSelectActivity.levelId++;
						GameActivity.this.finish();
						GameActivity.this.startActivity(intentIn);
					} else {
						GameActivity.this.setResult(RESULT_OK, intentIn);
						GameActivity.this.finish();
					}
				}
			};
			finishedOnClickListeners[2] = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitting = true;
					finishedDialog.dismiss();
					GameActivity.this.finish();
					GameActivity.this.startActivity(intentIn);
				}
			};
			finishedDialog.findViewById(R.id.button_finishedDialog_menu).setOnClickListener(finishedOnClickListeners[0]);
			finishedDialog.findViewById(R.id.button_finishedDialog_next).setOnClickListener(finishedOnClickListeners[1]);
			finishedDialog.findViewById(R.id.button_finishedDialog_restart).setOnClickListener(finishedOnClickListeners[2]);
			
			finishedDialog.show();
		}
	}
	
	/**
	 * Builds the career dialog for a player who did not finish first: it shows the place reached
	 * or an unlock message and offers only Menu and Restart.
	 */
	private void showFailedDialog(int numPlayersFinished, boolean newVehicleUnlocked) {

		// As in showFinishedDialog, this dismissal runs the pause dialog's dismiss listener.
		if (pauseDialog != null) {
			pauseDialog.dismiss();
		}
		finishedDialog = new Dialog(GameActivity.this, R.style.simpleDialogStyle);
		finishedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		finishedDialog.setContentView(R.layout.dialog_finished);
		((TextView)finishedDialog.findViewById(R.id.header_finished_score)).setTypeface(mainFont);
		((TextView)finishedDialog.findViewById(R.id.header_finished_score)).setVisibility(View.INVISIBLE);
		((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setTypeface(mainFont);
		if (newVehicleUnlocked) {
			((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setText(this.getString(R.string.new_vehicle_unlocked));
		} else {
			// numPlayersFinished must be 1 to 8 to index this table; 2 gives "2nd".
			String order[] = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th"};
			((TextView)finishedDialog.findViewById(R.id.header_finishedDialog)).setText(this.getString(R.string.youve_finished)+" "+order[numPlayersFinished-1]);
		}
		((TextView)finishedDialog.findViewById(R.id.header_finished_level)).setTypeface(mainFont);
		((TextView)finishedDialog.findViewById(R.id.header_finished_level)).setVisibility(View.INVISIBLE);
		finishedDialog.setCancelable(true);
		finishedDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_menu)).setTypeface(mainFont);
		((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_next)).setVisibility(View.INVISIBLE);
		// Next is removed, so a failed race can only be retried or left.
		finishedDialog.findViewById(R.id.button_finishedDialog_next).setVisibility(View.GONE);
		((TextView)finishedDialog.findViewById(R.id.textView_finishedDialog_restart)).setTypeface(mainFont);
		
		finishedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exitting = true;
				finishedDialog.dismiss();
				GameActivity.this.setResult(RESULT_OK, intentIn);
				GameActivity.this.finish();
			}
		});
		
		// Slots match showFinishedDialog, 0 for Menu and 2 for Restart, with the same exit
		// behaviour.
		View.OnClickListener finishedOnClickListeners[] = new View.OnClickListener[4];
		finishedOnClickListeners[0] = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitting = true;
				finishedDialog.dismiss();
				GameActivity.this.setResult(RESULT_OK, intentIn);
				GameActivity.this.finish();
			}
		};
		finishedOnClickListeners[2] = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitting = true;
				finishedDialog.dismiss();
				GameActivity.this.finish();
				GameActivity.this.startActivity(intentIn);
			}
		};
		finishedDialog.findViewById(R.id.button_finishedDialog_menu).setOnClickListener(finishedOnClickListeners[0]);
		finishedDialog.findViewById(R.id.button_finishedDialog_restart).setOnClickListener(finishedOnClickListeners[2]);
		
		finishedDialog.show();
	}

}
