/*
 * Shows the levels of one set in a gallery and a row of numbered labels, one per set, for
 * switching sets. Tapping a label stores the set in the static setId and rebuilds the gallery.
 * updateLevels makes that rebuild from the stored best times, and it also runs on every onResume.
 * A tap on a level that is unlocked and implemented stores levelId and starts the one- or
 * two-player vehicle select, chosen by the game mode from the intent. The intent carries the set,
 * level and mode. A long press on an unlocked level shows a dialog with its best total and lap
 * time.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.GameActivity;
import com.oblafen.sride.menu.utils.LevelPreview;
import com.oblafen.sride.menu.utils.MyGallery;
import com.oblafen.sride.menu.utils.MyGalleryAdapter;
import com.oblafen.sride.utils.PersistenceManager;

/**
 * Shows the levels of one set with their previews, best times and stars, and lets the user switch
 * between the sets.
 */
public class LevelSelectActivity extends Activity {
	
	/**
	 * The last set and level picked. GameActivity advances levelId when the next level starts.
	 */
	public static int setId = 0;
	public static int levelId = 0;
	/**
	 * Read from the GAME_MODE extra in onCreate; the value decides which vehicle select a level
	 * tap opens.
	 */
	private int mode = GameActivity.GAME_MODE_CAREER;
	
	/**
	 * Replaced on every updateLevels call. The click listeners read this field at click time, so
	 * they always see the set that is shown now. It is null until the first onResume, which runs
	 * before any item can be clicked.
	 */
	private MyGalleryAdapter<LevelPreview> levelsGalleryAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same pair of animations is set again in onPause, so entering and leaving this screen
		// look alike.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_levelselect);
		// With no GAME_MODE extra the screen runs in career mode.
		mode = getIntent().getIntExtra(GameActivity.GAME_MODE, GameActivity.GAME_MODE_CAREER);
		// The font is a static shared by the menu screens, and whichever screen opens first loads
		// it. The check keeps it from being loaded again.
		if(HomeActivity.mainFont==null) HomeActivity.mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		
		((TextView)findViewById(R.id.header_levelSelect)).setTypeface(HomeActivity.mainFont);
		((Button)findViewById(R.id.button_levelSelect_back)).setOnClickListener(backBListener);
		
		// One entry per set of LevelPreview
		LinearLayout setContainer = (LinearLayout)findViewById(R.id.linearLayout_levelSelect_setContriner);
		// There is one label for each row of alreadyImplemented. The labels are 1-based, so set 0
		// shows "1"; a row count of 6 gives labels 1 to 6.
		for(int s=0; s<LevelPreview.alreadyImplemented.length; s++){
			// Inflated with attachToRoot false so that the view can be styled before addView puts
			// it in the container.
			TextView setView = (TextView)getLayoutInflater().inflate(R.layout.levelset, setContainer, false);
			setView.setTypeface(HomeActivity.mainFont);
			setView.setText(String.valueOf(s+1));
			// An anonymous class can only use a final copy of the loop index.
			final int set = s;
			setView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setId is static, so the chosen set is still current when this screen is
					// rebuilt on resume.
					setId = set;
					updateLevels();
				}
			});
			setContainer.addView(setView);
		}
		
		MyGallery levelsGallery = (MyGallery)findViewById(R.id.gallery_levelPreviews);
		levelsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				LevelPreview level = levelsGalleryAdapter.getItem(pos);
				// Locked and coming soon levels open nothing.
				if(!level.isUnlocked() || !LevelPreview.alreadyImplemented[level.getSetId()][level.getLevelId()])
					return;
				// Stored in the static field as well as sent as an extra.
				levelId = level.getLevelId();
				// Head-to-head goes to the two-player vehicle select; career and time go to the
				// one-player screen.
				Intent intent = new Intent(LevelSelectActivity.this, mode==GameActivity.GAME_MODE_HEAD_TO_HEAD? VehicleSelectActivity_Split2.class : VehicleSelectActivity.class);
				intent.putExtra(GameActivity.LEVELS_SET_ID, setId);
				intent.putExtra(GameActivity.LEVEL_ID, levelId);
				intent.putExtra(GameActivity.GAME_MODE, mode);
				startActivity(intent);
			}
		});
		levelsGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
				LevelPreview level = levelsGalleryAdapter.getItem(pos);
				// Locked levels have no times to show, so they get no dialog.
				if(level.isUnlocked())
					showLongPressDialog(level);
				// Returning true consumes the long press, even on a locked level, so no item click
				// follows it.
				return true;
			}
		});
	}
	
	/**
	 * Builds the gallery items of the current set from the stored best times.
	 */
	private void updateLevels(){
		PersistenceManager pm = PersistenceManager.getInstance(this);
		// Both arrays are indexed by level number and must be at least as long as the set's row in
		// alreadyImplemented.
		long[] total = pm.getSetProgress_total(setId);
		long[] laps = pm.getSetProgress_laps(setId);
		// The set's level count comes from its alreadyImplemented row: for example 7 levels in set
		// 0 and 5 in set 1, as the menu tests expect.
		LevelPreview[] levels = new LevelPreview[LevelPreview.alreadyImplemented[setId].length];
		for(int l=0; l<levels.length; l++)
			levels[l] = new LevelPreview(setId, l, total[l], laps[l]);
		// A new adapter on every call drops the previous set's items.
		levelsGalleryAdapter = new MyGalleryAdapter<LevelPreview>(this, R.layout.galleryitem_basiclayout, levels);
		((MyGallery)findViewById(R.id.gallery_levelPreviews)).setAdapter(levelsGalleryAdapter);
	}
	
	private void showLongPressDialog(LevelPreview level){
		Dialog d = new Dialog(this, R.style.simpleDialogStyle);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_long_press_level);
		d.setCancelable(true);
		// The dialog window is stretched over the whole screen.
		d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		((TextView)d.findViewById(R.id.header_longPressLevel)).setTypeface(HomeActivity.mainFont);
		((TextView)d.findViewById(R.id.text_longPressLevel)).setTypeface(HomeActivity.mainFont);
		((TextView)d.findViewById(R.id.text_longPressLevel)).setText(getString(R.string.best_time)+" "+level.getTimeTotalFormated());
		((TextView)d.findViewById(R.id.text_longPressLevel_additional)).setTypeface(HomeActivity.mainFont);
		((TextView)d.findViewById(R.id.text_longPressLevel_additional)).setText(getString(R.string.best_lap)+" "+level.getLapTimeFormated());
		// The dialog can be cancelled, so back or a touch outside closes it without other action.
		d.show();
	}

	View.OnClickListener backBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing returns to whichever screen started this one.
			finish();
		}
	};
	
	@Override
	protected void onResume(){
		// onCreate never calls updateLevels, so this call also fills the gallery for the first
		// time.
		super.onResume();
		// Built again on every return, so a new best time or star shows.
		updateLevels();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Same transition as on entry.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
