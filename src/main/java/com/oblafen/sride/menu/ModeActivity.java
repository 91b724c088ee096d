/*
 * Lets the user pick a game mode, career, time or head-to-head, with one button each. Every button
 * starts LevelSelectActivity with its mode in the GAME_MODE extra, and that screen reads it back.
 * The back button finishes this screen.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.GameActivity;

public class ModeActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_mode);
		// Loads the shared menu font if no earlier screen has loaded it.
		if(HomeActivity.mainFont==null) HomeActivity.mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		
		((TextView)findViewById(R.id.header_mode)).setTypeface(HomeActivity.mainFont);
		((Button)findViewById(R.id.button_mode_back)).setOnClickListener(backBListener);
		((Button)findViewById(R.id.button_mode_career)).setOnClickListener(newModeListener(GameActivity.GAME_MODE_CAREER));
		((Button)findViewById(R.id.button_mode_time)).setOnClickListener(newModeListener(GameActivity.GAME_MODE_TIME));
		((Button)findViewById(R.id.button_mode_headToHead)).setOnClickListener(newModeListener(GameActivity.GAME_MODE_HEAD_TO_HEAD));
	}
	
	// Opens the level select with the chosen game mode.
	private View.OnClickListener newModeListener(final int gameMode){
		// Each listener keeps its own gameMode, so one factory serves all three buttons.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's context is this activity.
				Intent intent = new Intent(v.getContext(), LevelSelectActivity.class);
				intent.putExtra(GameActivity.GAME_MODE, gameMode);
				startActivity(intent);
			}
		};
	}

	View.OnClickListener backBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		// Same transition as in onCreate.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
