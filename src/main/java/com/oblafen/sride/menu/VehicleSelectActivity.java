/*
 * Shows the pre-race screen where the player picks a vehicle and its color, then launches the
 * race. onCreate copies the level set, level and game mode from the incoming extras and styles the
 * labels. onResume restores the last saved vehicle and color, rebuilds both galleries and wraps
 * their selection listeners so the fields follow the user's choice; onPause writes both back to
 * PersistenceManager. Starting compares the stars collected with the selected vehicle's
 * requirement and either opens GameActivity with the same three extras or shows a locked dialog.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.GameActivity;
import com.oblafen.sride.menu.utils.MyGallery;
import com.oblafen.sride.menu.utils.MyGalleryAdapter;
import com.oblafen.sride.menu.utils.VehicleColorPreview;
import com.oblafen.sride.menu.utils.VehiclePreview;
import com.oblafen.sride.utils.PersistenceManager;
import com.oblafen.sride.utils.Settings;

/**
 * Activity that shows the various vehicles available.<br>
 * Allows the user to select a vehicle and its color.<br>
 * Each vehicle has its properties, acceleration, weight and top speed defined.
 */
public class VehicleSelectActivity extends Activity {

	/**
	 * Static, so the values are shared by every instance and overwritten each time onCreate reads
	 * the extras.
	 */
	public static int setId = 0;
	public static int levelId = 0;
	Intent intentIn = null;
	/**
	 * Career is only the default; onCreate replaces it with the GAME_MODE extra.
	 */
	int mode = GameActivity.GAME_MODE_CAREER;
	
	/**
	 * Holds a vehicle id from getVehicleId, yet onResume passes it to setSelection as a gallery
	 * position, so ids and adapter positions are expected to match.
	 */
	int selectedVehicle = 0;
	int selectedVehicleColor=0;
	
	private MyGalleryAdapter<VehiclePreview> vehiclesGalleryAdapter=null;
	private MyGalleryAdapter<VehicleColorPreview> vehicleColorsGalleryAdapter=null;
	private MyGallery vehiclesGallery=null,vehicleColorsGallery=null;
	
	private TextView acceleration,speed,weight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        
        this.setContentView(R.layout.activity_vehicleselect);
        
        // The launching intent must carry an extras bundle; getInt returns 0 for any of the three
        // keys that is missing.
        Bundle b = this.getIntent().getExtras();
        setId = b.getInt(GameActivity.LEVELS_SET_ID);
        levelId = b.getInt(GameActivity.LEVEL_ID);
        mode = b.getInt(GameActivity.GAME_MODE);
        
        // The font is created once and cached in the HomeActivity static field, so later screens
        // reuse it.
        if (HomeActivity.mainFont==null)
        	HomeActivity.mainFont = Typeface.createFromAsset(this.getAssets(), "MainF");
        
        ((TextView)this.findViewById(R.id.header_vehicleSelect)).setTypeface(HomeActivity.mainFont);
        ((TextView)this.findViewById(R.id.textView_vehicleSelect_acceleration_label)).setTypeface(HomeActivity.mainFont);
        ((TextView)this.findViewById(R.id.textView_vehicleSelect_speed_label)).setTypeface(HomeActivity.mainFont);
        ((TextView)this.findViewById(R.id.textView_vehicleSelect_weight_label)).setTypeface(HomeActivity.mainFont);
        
        acceleration = (TextView) this.findViewById(R.id.textView_vehicleSelect_acceleration);
        speed = (TextView) this.findViewById(R.id.textView_vehicleSelect_speed);
        weight = (TextView) this.findViewById(R.id.textView_vehicleSelect_weight);
        
        acceleration.setTypeface(HomeActivity.mainFont);
        speed.setTypeface(HomeActivity.mainFont);
        weight.setTypeface(HomeActivity.mainFont);
        
        ((Button)this.findViewById(R.id.button_vehicleSelect_back)).setOnClickListener(this.backBListener);
        ((Button)this.findViewById(R.id.button_vehicleSelect_start)).setOnClickListener(this.startBListener);
	}

	View.OnClickListener backBListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener startBListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Uses the total stars collected. For example, a vehicle needing 30 stars with 25
			// collected shows the locked dialog instead of starting.
			if (PersistenceManager.getInstance(VehicleSelectActivity.this).getNumStarsCollected()>=VehiclePreview.getNumStarsRequired(selectedVehicle))
				startGame();
			else
				showLockedDialog(selectedVehicle);
		}
	};
	
	/**
	 * Vehicle and color are not put in the intent; they reach storage through onPause, which runs
	 * when GameActivity covers this screen.
	 */
	private void startGame(){
		Intent intent = new Intent(this,GameActivity.class);
		intent.putExtra(GameActivity.LEVELS_SET_ID, setId);
		intent.putExtra(GameActivity.LEVEL_ID, levelId);
		intent.putExtra(GameActivity.GAME_MODE, mode);
		this.startActivity(intent);
	}
	
	private void showLockedDialog(int vehicleId){
		// Any touch that reaches the dialog closes it and is consumed.
		Dialog d = new Dialog(this,R.style.simpleDialogStyle){
			@Override public boolean onTouchEvent(MotionEvent event) {
				this.dismiss();
				return true;
			}
		};
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_locked);
		d.setCancelable(true);
		// Stretches the dialog window over the whole screen.
		d.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		((TextView)d.findViewById(R.id.header_lockedDialog)).setTypeface(HomeActivity.mainFont);
		((TextView)d.findViewById(R.id.header_lockedDialog)).setText("Win "+VehiclePreview.getNumStarsRequired(vehicleId)+" stars in races\nto unlock this vehicle");
		d.show();
	}
	
	private void showFeedbackDialog(){
		// Final so the "no" button's listener can dismiss it.
		final Dialog d = new Dialog(this,R.style.simpleDialogStyle);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_exit);
		d.setCancelable(true);
		d.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		((TextView)d.findViewById(R.id.header_exitDialog)).setTypeface(HomeActivity.mainFont);
		((TextView)d.findViewById(R.id.header_exitDialog)).setText("Provide feedback please");
		
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		((ImageButton)d.findViewById(R.id.button_exitDialog_yes)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens Settings.MARKET_URL in whatever app handles ACTION_VIEW; the dialog stays
				// open behind it.
				Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse(Settings.MARKET_URL));
         		VehicleSelectActivity.this.startActivity( browse );
			}
		});
		((ImageButton)d.findViewById(R.id.button_exitDialog_no)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		d.show();
	}
	
	/**
	 * Runs only for configuration changes the manifest declares as handled; it just defers to the
	 * base class, so the current views stay in place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Sets the transition again so that leaving this screen uses the same animations as
		// entering it.
		this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		// Saved on every pause, so the choice survives the race and later visits.
		PersistenceManager.getInstance(this).saveInt(PersistenceManager.KEY_PLAYER1_VEHICLE, selectedVehicle);
		PersistenceManager.getInstance(this).saveInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, selectedVehicleColor);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both default to 0 when nothing has been saved yet.
		selectedVehicle = PersistenceManager.getInstance(this).loadInt(PersistenceManager.KEY_PLAYER1_VEHICLE,0);
		selectedVehicleColor = PersistenceManager.getInstance(this).loadInt(PersistenceManager.KEY_PLAYER1_VEHICLECOLOR,0);
		
		//setup vehicle gallery
		vehiclesGalleryAdapter = new MyGalleryAdapter<VehiclePreview>(this, R.layout.galleryitem_basiclayout, VehiclePreview.getAll(this));
       	vehiclesGallery = (MyGallery) findViewById(R.id.gallery_vehicles);
       	vehiclesGallery.setAdapter(vehiclesGalleryAdapter);
       	vehiclesGallery.setSelection(selectedVehicle);
       	// Keeps MyGallery's own selection listener and calls it first, because setting a new
       	// listener replaces it.
       	final AdapterView.OnItemSelectedListener oisl = vehiclesGallery.getOnItemSelectedListener();
       	vehiclesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				oisl.onItemSelected(adapterView, view, position, id);
				// The row id is used as the adapter index to look up the preview, and its vehicle
				// id becomes the selection.
				selectedVehicle = vehiclesGalleryAdapter.getItem((int) id).getVehicleId();
				// The stat texts change only through this call, so they stay as the layout set
				// them until a selection event fires.
				updateVehiclePreviews();
			}
			public void onNothingSelected(AdapterView<?> av) {}
		});
       	// Tapping a locked vehicle explains its star requirement; tapping the vehicle already
       	// selected starts the race. Tapping any other unlocked vehicle does nothing here, because
       	// the selection listener has already moved the choice to it.
       	vehiclesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if(!vehiclesGalleryAdapter.getItem((int)id).isUnlocked())
					VehicleSelectActivity.this.showLockedDialog(vehiclesGalleryAdapter.getItem((int)id).getVehicleId());
				else if (selectedVehicle==vehiclesGalleryAdapter.getItem((int)id).getVehicleId())
					startGame();
			}
		});
       	
       	//setup vehicle colors gallery
       	vehicleColorsGalleryAdapter = new MyGalleryAdapter<VehicleColorPreview>(this, R.layout.galleryitem_basiclayout, VehicleColorPreview.getAll());
       	vehicleColorsGallery = (MyGallery) findViewById(R.id.gallery_vehicleColors);
       	vehicleColorsGallery.setAdapter(vehicleColorsGalleryAdapter);
       	vehicleColorsGallery.setSelection(selectedVehicleColor);
       	// Same wrapping as the vehicle gallery, but a color change leaves the stat texts alone.
       	final AdapterView.OnItemSelectedListener oisl2 = vehicleColorsGallery.getOnItemSelectedListener();
       	vehicleColorsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				oisl2.onItemSelected(adapterView, view, position, id);
				selectedVehicleColor = vehicleColorsGalleryAdapter.getItem((int) id).getVehicleColorId();
			}
			public void onNothingSelected(AdapterView<?> av) {}
		});
       	
       	// Shown at most once: the flag is set right after showing, so later resumes skip it. It
       	// also needs element 4 of set 0's total progress to be at least 0.
       	if (!PersistenceManager.getInstance(this).isTrue(PersistenceManager.KEY_BETA_FEEDBACK_SHOWN) && (PersistenceManager.getInstance(this).getSetProgress_total(0)[4]>=0)){
       		showFeedbackDialog();
       		PersistenceManager.getInstance(this).setBoolToTrue(PersistenceManager.KEY_BETA_FEEDBACK_SHOWN);
       	}
	}
	
	/**
	 * Each stat is shown out of 10; for example, a speed of 7 appears as "7/10".
	 */
	private void updateVehiclePreviews(){
		acceleration.setText(VehiclePreview.getAcceleration(selectedVehicle)+"/10");
		speed.setText(VehiclePreview.getSpeed(selectedVehicle)+"/10");
		weight.setText(VehiclePreview.getWeight(selectedVehicle)+"/10");
	}
}
