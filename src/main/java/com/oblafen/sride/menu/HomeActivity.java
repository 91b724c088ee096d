/*
 * Runs the main menu. onCreate wires buttons that open the mode, profile and controls screens or
 * external links, and loops two animations on the play button. It also starts a set of decorative
 * chains over a grid of small views. Each chain, via startBRAnim, picks a random view not in the
 * shared visibleBRs list, marks it visible and animates it. When the animation ends the view is
 * hidden and freed, and the chain restarts on another random view. Back opens a confirmation
 * dialog that can end the process.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.utils.PersistenceManager;
import com.oblafen.sride.utils.Settings;

import java.util.LinkedList;

public class HomeActivity extends Activity {
	
	/**
	 * Shared with the other menu activities, which reuse it instead of reloading the asset.
	 */
	public static Typeface mainFont = null;
	
	/**
	 * 54 view ids in 6 rows of 9, all candidates for the decorative animations.
	 */
	private static final int[] brIds = new int[]{R.id.br11, R.id.br12, R.id.br13, R.id.br14, R.id.br15, R.id.br16, R.id.br17, R.id.br18, R.id.br19,
												 R.id.br21, R.id.br22, R.id.br23, R.id.br24, R.id.br25, R.id.br26, R.id.br27, R.id.br28, R.id.br29,
												 R.id.br31, R.id.br32, R.id.br33, R.id.br34, R.id.br35, R.id.br36, R.id.br37, R.id.br38, R.id.br39,
												 R.id.br41, R.id.br42, R.id.br43, R.id.br44, R.id.br45, R.id.br46, R.id.br47, R.id.br48, R.id.br49,
												 R.id.br51, R.id.br52, R.id.br53, R.id.br54, R.id.br55, R.id.br56, R.id.br57, R.id.br58, R.id.br59,
												 R.id.br61, R.id.br62, R.id.br63, R.id.br64, R.id.br65, R.id.br66, R.id.br67, R.id.br68, R.id.br69};
	/**
	 * 21 entries, so onCreate starts 21 independent chains, each repeatedly using one of three
	 * animations.
	 */
	private static final int[] brAnimIds = new int[]{R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3,
													 R.anim.home_branim_1, R.anim.home_branim_2, R.anim.home_branim_3};
	/**
	 * Indices into brIds that currently show, so no two chains use the same view. It is static, so
	 * onCreate clears it for each new activity instance.
	 */
	private static final LinkedList<Integer> visibleBRs = new LinkedList<Integer>();
	
	/**
	 * Refreshed from persistence on every onCreate.
	 */
	public static boolean feedbackDialogShown = false;
	public static final int NUM_LEVELS_FOR_RATE_BUTTON = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_home);
				
		if(mainFont==null) mainFont = Typeface.createFromAsset(getAssets(), "MainF");
				
		((ImageView)findViewById(R.id.button_home_play)).setOnClickListener(playBListener);
		((Button)findViewById(R.id.button_home_facebook)).setOnClickListener(facebookBListener);
		((Button)findViewById(R.id.button_home_twitter)).setOnClickListener(twitterBListener);
		((Button)findViewById(R.id.button_home_android)).setOnClickListener(androidBListener);

		((TextView)findViewById(R.id.header_home)).setTypeface(mainFont);
		((Button)findViewById(R.id.button_home_profile)).setOnClickListener(profileBListener);
		((Button)findViewById(R.id.button_home_controls)).setOnClickListener(controlsBListener);
		
		startAnim(findViewById(R.id.imageView_home_playHighlight), R.anim.rot_play_highlight);
		startAnim(findViewById(R.id.button_home_play), R.anim.fade_play);
		
		PersistenceManager.getInstance(this).loadSettings();
		
		// Every grid view is hidden and the list emptied before the chains start. Each chain then
		// shows only the view it picks.
		visibleBRs.clear();
		for(int id:brIds)
			findViewById(id).setVisibility(View.INVISIBLE);
		for(int animId:brAnimIds)
			startBRAnim(animId);
		
		feedbackDialogShown = PersistenceManager.getInstance(this).isTrue(PersistenceManager.KEY_FEEDBACK_DIALOG_SHOWN);
	}
	
	// Shows a random not yet visible br view with the given animation and picks another one when it ends.
	private void startBRAnim(final int animId){
		// The result is used directly as an index into brIds. At most 21 indices are ever held at
		// once out of 54, so the retry loop always has free views to find.
		int candidate = Mathf2D.randomInt(brIds.length, false);
		while(true){
			if(!visibleBRs.contains(candidate)){
				final int brId = candidate;
				Animation anim = AnimationUtils.loadAnimation(this, animId);
				// A random start delay staggers the chains so they do not all animate in step.
				anim.setStartOffset(Mathf2D.randomInt(2500, false));
				final View br = findViewById(brIds[brId]);
				br.setVisibility(View.VISIBLE);
				// Recorded before the animation starts, so chains started later in the same
				// onCreate loop skip this view.
				visibleBRs.add(brId);
				anim.setAnimationListener(new Animation.AnimationListener() {					
					@Override
					public void onAnimationStart(Animation a){}
					
					@Override
					public void onAnimationRepeat(Animation a){}
					
					@Override
					public void onAnimationEnd(Animation a){
						br.setVisibility(View.INVISIBLE);
						// The cast selects remove(Object), which removes the value brId. Passing a
						// bare int would call remove(int) and delete the element at that position
						// instead.
						visibleBRs.remove((Integer)brId);
						// Restarts the chain from the end callback rather than in a loop, so each
						// chain continues for as long as its animations keep ending.
						startBRAnim(animId);
					}
				});
				br.startAnimation(anim);
				return;
			}
			candidate = Mathf2D.randomInt(brIds.length, false);
		}
	}
	
	private void startAnim(final View view, final int animId){
		Animation anim = AnimationUtils.loadAnimation(this, animId);
		// A repeat count of -1 loops the animation. If it still ends, the listener loads a fresh
		// copy and restarts it.
		anim.setRepeatCount(-1);
		anim.setAnimationListener(new Animation.AnimationListener() {					
			@Override
			public void onAnimationStart(Animation a){}
			
			@Override
			public void onAnimationRepeat(Animation a){}
			
			@Override
			public void onAnimationEnd(Animation a){
				Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, animId);
				// The new animation reuses this listener, so every later end restarts it again.
				animation.setAnimationListener(this);
				view.startAnimation(animation);
			}
		});
		view.startAnimation(anim);
	}
	
	@Override
	public void onBackPressed(){
		// Back does not close the menu directly; it asks for confirmation first.
		showExitDialog();
	}
	
	private void showExitDialog(){
		final Dialog dialog = new Dialog(this, R.style.simpleDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		dialog.setCancelable(true);
		// Stretches the dialog window to fill the screen.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		((TextView)dialog.findViewById(R.id.header_exitDialog)).setTypeface(mainFont);
		
		// Cancelling, via back or the cancelable setting above, only dismisses the dialog and
		// keeps the menu open.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d){
				d.dismiss();
			}
		});
		((ImageButton)dialog.findViewById(R.id.button_exitDialog_yes)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
				finish();
				// Ends the whole process after finishing, rather than only leaving this activity.
				System.exit(0);
			}
		});
		((ImageButton)dialog.findViewById(R.id.button_exitDialog_no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	View.OnClickListener playBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(v.getContext(), ModeActivity.class));
		}
	};
	
	View.OnClickListener profileBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(v.getContext(), ProfileActivity.class));
		}
	};
	
	View.OnClickListener controlsBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(v.getContext(), ControlsActivity.class));
		}
	};
	
	View.OnClickListener facebookBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the configured address with ACTION_VIEW, leaving it to whatever app handles
			// that link.
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.FACEBOOK_URL));
			startActivity(browse);
		}
	};
	
	View.OnClickListener twitterBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.TWITTER_URL));
			startActivity(browse);
		}
	};
	
	View.OnClickListener androidBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.MARKET_URL));
			startActivity(browse);
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		// Repeats the transition override so leaving the menu animates the same way as entering
		// it.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
