/*
 * Lets each of two players choose among three control schemes, each shown as a preview image.
 * onCreate reads both saved indices from PersistenceManager and shows the matching previews. Each
 * preview and its arrow buttons get listeners from newChangeControlsListener. Tapping the preview
 * or the down arrow steps forward, and the up arrow steps back, wrapping at both ends. Every
 * change is saved at once and the preview is redrawn from the updated field.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.utils.PersistenceManager;

public class ControlsActivity extends Activity {
	
	/**
	 * The array length sets the number of schemes. A stored index is used directly as a position
	 * here, so it must lie between 0 and length-1.
	 */
	private static final int[] controlPreviews = new int[]{R.drawable.controls_01, R.drawable.controls_02, R.drawable.controls_03};
	private int player1Controls = 0, player2Controls = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_controls);
		if(HomeActivity.mainFont==null) HomeActivity.mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		
		((TextView)findViewById(R.id.header_controls)).setTypeface(HomeActivity.mainFont);
		((TextView)findViewById(R.id.textView_controls_player1)).setTypeface(HomeActivity.mainFont);
		((TextView)findViewById(R.id.textView_controls_player2)).setTypeface(HomeActivity.mainFont);
		((Button)findViewById(R.id.button_controls_back)).setOnClickListener(backBListener);
		
		// Index 0 is used when nothing has been saved yet.
		player1Controls = PersistenceManager.getInstance(this).loadInt(PersistenceManager.KEY_PLAYER1_CONTROLS, 0);
		player2Controls = PersistenceManager.getInstance(this).loadInt(PersistenceManager.KEY_PLAYER2_CONTROLS, 0);
		
		ImageView p1 = (ImageView)findViewById(R.id.imageView_controls_player1);
		p1.setImageResource(controlPreviews[player1Controls]);
		// The preview gets the same forward-stepping listener as the down button.
		p1.setOnClickListener(newChangeControlsListener(1, true, p1));
		((ImageView)findViewById(R.id.button_controls_down1)).setOnClickListener(newChangeControlsListener(1, true, p1));
		((ImageView)findViewById(R.id.button_controls_up1)).setOnClickListener(newChangeControlsListener(1, false, p1));
		ImageView p2 = (ImageView)findViewById(R.id.imageView_controls_player2);
		p2.setImageResource(controlPreviews[player2Controls]);
		p2.setOnClickListener(newChangeControlsListener(2, true, p2));
		((ImageView)findViewById(R.id.button_controls_down2)).setOnClickListener(newChangeControlsListener(2, true, p2));
		((ImageView)findViewById(R.id.button_controls_up2)).setOnClickListener(newChangeControlsListener(2, false, p2));
	}
	
	// Cycles the player's control scheme forward or backward, saves it and updates the preview.
	private View.OnClickListener newChangeControlsListener(final int playerId, final boolean next, final ImageView previewView){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(playerId==1){
					// Adding the length before subtracting keeps the value non-negative, because
					// Java's % can return negatives. With length 3, forward from 2 gives (2+1)%3 =
					// 0, and backward from 0 gives (0+3-1)%3 = 2.
					player1Controls = next? (player1Controls+1)%controlPreviews.length : (player1Controls + controlPreviews.length - 1)%controlPreviews.length;
					PersistenceManager.getInstance(v.getContext()).saveInt(PersistenceManager.KEY_PLAYER1_CONTROLS, player1Controls);
				}
				else{
					player2Controls = next? (player2Controls+1)%controlPreviews.length : (player2Controls + controlPreviews.length - 1)%controlPreviews.length;
					PersistenceManager.getInstance(v.getContext()).saveInt(PersistenceManager.KEY_PLAYER2_CONTROLS, player2Controls);
				}
				// The image is chosen after the update so it shows the scheme that was just saved.
				previewView.setImageResource(controlPreviews[playerId==1? player1Controls:player2Controls]);
			};
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Back simply finishes, returning to whichever screen started this one.
	 */
	View.OnClickListener backBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		// Overriding again on pause applies the same transition animation when leaving this
		// screen.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
