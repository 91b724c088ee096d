/*
 * Runs a two-player split-screen vehicle picker: each player chooses a vehicle and a colour from
 * galleries, and when both press their ready buttons the game starts if the collected stars unlock
 * both vehicles, otherwise a locked-vehicle dialog appears. onCreate reads the level set, level
 * and mode from the launching intent and wires fonts and buttons once. onResume resets both ready
 * flags, reloads the four saved choices from PersistenceManager and rebuilds all four galleries.
 * onPause writes the choices back, and that saved state is what carries them forward, since the
 * game intent holds only set, level and mode.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.game.GameActivity;
import com.oblafen.sride.menu.utils.MyGallery;
import com.oblafen.sride.menu.utils.MyGalleryAdapter;
import com.oblafen.sride.menu.utils.VehicleColorPreview;
import com.oblafen.sride.menu.utils.VehiclePreview;
import com.oblafen.sride.utils.PersistenceManager;

public class VehicleSelectActivity_Split2 extends Activity {

	/**
	 * Static, so every instance shares them; each onCreate overwrites them with the values from
	 * its intent.
	 */
	public static int setId = 0, levelId = 0;
	Intent intentIn = null;
	/**
	 * The selected fields hold vehicle and colour ids taken from the preview items, not gallery
	 * positions, so reversing an adapter's order does not change what is stored.
	 */
	private int mode = GameActivity.GAME_MODE_CAREER, selectedVehicle = 0, selectedVehicleColor = 0,
			selectedVehicle2 = 0, selectedVehicleColor2 = 0;
	private MyGalleryAdapter<VehiclePreview> vehiclesGalleryAdapter,
			vehiclesGalleryAdapter2;
	private MyGalleryAdapter<VehicleColorPreview> vehicleColorsGalleryAdapter,
			vehicleColorsGalleryAdapter2;
	private MyGallery vehiclesGallery = null, vehiclesGallery2 = null,
			vehicleColorsGallery = null, vehicleColorsGallery2 = null;
	private TextView acceleration, speed, weight, acceleration2, speed2,
			weight2;
	/**
	 * Set by the start buttons and cleared in onResume, so after returning from a game both
	 * players must press ready again.
	 */
	private boolean player1Ready = false, player2Ready = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

		setContentView(R.layout.activity_vehicleselect_split2);

		// init intent data
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none; a missing key inside the extras yields 0.
		setId = extras.getInt(GameActivity.LEVELS_SET_ID);
		levelId = extras.getInt(GameActivity.LEVEL_ID);
		mode = extras.getInt(GameActivity.GAME_MODE);

		// main font
		if (HomeActivity.mainFont == null) {
			// The typeface is created lazily once and kept in the static HomeActivity.mainFont, so
			// later screens and the locked dialog reuse it.
			HomeActivity.mainFont = Typeface.createFromAsset(getAssets(),
					"MainF");
		}

		((TextView) findViewById(R.id.textView_vehicleSelect_acceleration_label))
				.setTypeface(HomeActivity.mainFont);
		((TextView) findViewById(R.id.textView_vehicleSelect_speed_label))
				.setTypeface(HomeActivity.mainFont);
		((TextView) findViewById(R.id.textView_vehicleSelect_weight_label))
				.setTypeface(HomeActivity.mainFont);

		((TextView) findViewById(R.id.textView_vehicleSelect_acceleration2_label))
				.setTypeface(HomeActivity.mainFont);
		((TextView) findViewById(R.id.textView_vehicleSelect_speed2_label))
				.setTypeface(HomeActivity.mainFont);
		((TextView) findViewById(R.id.textView_vehicleSelect_weight2_label))
				.setTypeface(HomeActivity.mainFont);

		acceleration = (TextView) findViewById(R.id.textView_vehicleSelect_acceleration);
		speed = (TextView) findViewById(R.id.textView_vehicleSelect_speed);
		weight = (TextView) findViewById(R.id.textView_vehicleSelect_weight);
		acceleration.setTypeface(HomeActivity.mainFont);
		speed.setTypeface(HomeActivity.mainFont);
		weight.setTypeface(HomeActivity.mainFont);

		acceleration2 = (TextView) findViewById(R.id.textView_vehicleSelect_acceleration2);
		speed2 = (TextView) findViewById(R.id.textView_vehicleSelect_speed2);
		weight2 = (TextView) findViewById(R.id.textView_vehicleSelect_weight2);
		acceleration2.setTypeface(HomeActivity.mainFont);
		speed2.setTypeface(HomeActivity.mainFont);
		weight2.setTypeface(HomeActivity.mainFont);

		// back button
		((Button) findViewById(R.id.button_vehicleSelect_back))
				.setOnClickListener(backBListener);

		// go button
		((ImageView) findViewById(R.id.button_vehicleSelect_start))
				.setOnClickListener(newStartBListener(
						(ImageView) findViewById(R.id.button_vehicleSelect_start), 1));
		((ImageView) findViewById(R.id.button_vehicleSelect_start2))
				.setOnClickListener(newStartBListener(
						(ImageView) findViewById(R.id.button_vehicleSelect_start2), 2));
	}

	/**
	 * Builds one start listener per player; the image view is captured so the click can swap that
	 * button to its ready image, and playerId selects which flag to set (any value other than 1
	 * counts as player 2).
	 */
	private View.OnClickListener newStartBListener(
			final ImageView startButtonView, final int playerId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// on click
				if (playerId == 1) {
					player1Ready = true;
					startButtonView.setImageResource(R.drawable.button_ready_p1);
				} else {
					player2Ready = true;
					startButtonView.setImageResource(R.drawable.button_ready_p2);
				}

				// if both are ready
				if (player1Ready && player2Ready) {
					// The launch check runs only once both flags are true, whichever button is
					// pressed second.
					int numStars = PersistenceManager.getInstance(
							VehicleSelectActivity_Split2.this)
							.getNumStarsCollected();

					// Both vehicles must be unlocked: with 5 stars and vehicles needing 0 and 8,
					// the second test fails and the dialog opens instead of the game.
					if (numStars >= VehiclePreview
							.getNumStarsRequired(selectedVehicle)
							&& numStars >= VehiclePreview
									.getNumStarsRequired(selectedVehicle2)) {

						// starting game directly

						Intent intent = new Intent(
								VehicleSelectActivity_Split2.this,
								GameActivity.class);
						// The vehicle and colour choices are not placed in the intent; they reach
						// persistence through onPause, which runs as this activity is left.
						intent.putExtra(GameActivity.LEVELS_SET_ID, setId);
						intent.putExtra(GameActivity.LEVEL_ID, levelId);
						intent.putExtra(GameActivity.GAME_MODE, mode);
						startActivity(intent);
					} else {

						// OPEN LOCKED DIALOG
						showLockedDialog();
					}
				}
			}
		};
	};

	private void showLockedDialog() {
		// An anonymous Dialog subclass that dismisses on any touch and consumes the event, so one
		// tap anywhere closes it.
		Dialog dialog = new Dialog(this, R.style.simpleDialogStyle) {
			@Override
			public boolean onTouchEvent(MotionEvent motion) {
				dismiss();
				return true;
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_locked);
		dialog.setCancelable(true);

		// Full-screen layout makes the whole screen the dialog's touch area for the tap-to-dismiss
		// behaviour.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		((TextView) dialog.findViewById(R.id.header_lockedDialog))
				.setTypeface(HomeActivity.mainFont);
		((TextView) dialog.findViewById(R.id.header_lockedDialog))
				.setText("You selected locked vehicle");

		dialog.show();
	}

	View.OnClickListener backBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing still triggers onPause, so the current selections are saved even when
			// backing out.
			VehicleSelectActivity_Split2.this.finish();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Applies the same transition animation when this screen is left.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

		// Four separate saves, one per selection; the matching keys and a default of 0 are read
		// back in onResume.
		PersistenceManager.getInstance(this).saveInt(PersistenceManager.KEY_PLAYER1_VEHICLE,
				selectedVehicle);
		PersistenceManager.getInstance(this).saveInt(
				PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, selectedVehicleColor);
		PersistenceManager.getInstance(this).saveInt(PersistenceManager.KEY_PLAYER2_VEHICLE,
				selectedVehicle2);
		PersistenceManager.getInstance(this).saveInt(
				PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, selectedVehicleColor2);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Ready state and button images are reset on every resume, including the first one after
		// onCreate.
		player1Ready = false;
		player2Ready = false;
		((ImageView) findViewById(R.id.button_vehicleSelect_start))
				.setImageResource(R.drawable.button_ready_p1_pre);
		((ImageView) findViewById(R.id.button_vehicleSelect_start2))
				.setImageResource(R.drawable.button_ready_p2_pre);

		// load saved data
		selectedVehicle = PersistenceManager.getInstance(this).loadInt(
				PersistenceManager.KEY_PLAYER1_VEHICLE, 0);
		// Each load falls back to 0 when nothing has been saved yet.
		selectedVehicleColor = PersistenceManager.getInstance(this).loadInt(
				PersistenceManager.KEY_PLAYER1_VEHICLECOLOR, 0);
		selectedVehicle2 = PersistenceManager.getInstance(this).loadInt(
				PersistenceManager.KEY_PLAYER2_VEHICLE, 0);
		selectedVehicleColor2 = PersistenceManager.getInstance(this).loadInt(
				PersistenceManager.KEY_PLAYER2_VEHICLECOLOR, 0);

		// initialize galleries

		// 1st -----------------------------------------------------------------
		// vehicles
		vehiclesGalleryAdapter = new MyGalleryAdapter<VehiclePreview>(this,
				R.layout.galleryitem_basiclayout, VehiclePreview.getAll(this));
		// Player 1's list is reversed, so the saved id is mirrored into a position below: with 4
		// vehicles, saved id 1 selects position 3 - 1 = 2.
		vehiclesGalleryAdapter.reverseOrder();
		vehiclesGalleryAdapter.setRot(0);
		vehiclesGallery = (MyGallery) findViewById(R.id.gallery_vehicles);
		vehiclesGallery.setAdapter(vehiclesGalleryAdapter);
		vehiclesGallery.setSelection((VehiclePreview.NUM_VEHICLES - 1)
				- selectedVehicle);

		// The gallery's existing listener is kept and called first inside the new one, so its own
		// selection behaviour still runs; this relies on MyGallery having installed a listener
		// before this point.
		final AdapterView.OnItemSelectedListener oisl = vehiclesGallery
				.getOnItemSelectedListener();
		vehiclesGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						oisl.onItemSelected(adapterView, view, position, id);
						// The item is looked up by the row id cast to int, and its vehicle id is
						// stored, so the reversed order does not affect the saved value.
						selectedVehicle = vehiclesGalleryAdapter.getItem(
								(int) id).getVehicleId();
						updateVehiclePreviews();

					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {

					}
				});

		// 2nd -----------------------------------------------------------------
		// vehicles 2
		vehiclesGalleryAdapter2 = new MyGalleryAdapter<VehiclePreview>(this,
				R.layout.galleryitem_basiclayout, VehiclePreview.getAll(this));
		// Player 2's vehicle list is not reversed, so the saved id is used directly as the gallery
		// position.
		vehiclesGalleryAdapter2.setRot(2);
		vehiclesGallery2 = (MyGallery) findViewById(R.id.gallery_vehicles2);
		vehiclesGallery2.setAdapter(vehiclesGalleryAdapter2);
		vehiclesGallery2.setSelection(selectedVehicle2);

		final AdapterView.OnItemSelectedListener oisl2 = vehiclesGallery2
				.getOnItemSelectedListener();
		vehiclesGallery2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						oisl2.onItemSelected(adapterView, view, position, id);
						selectedVehicle2 = vehiclesGalleryAdapter2.getItem(
								(int) id).getVehicleId();
						updateVehiclePreviews2();

					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {

					}
				});

		// 3rd -----------------------------------------------------------------
		// vehicle colors
		vehicleColorsGalleryAdapter = new MyGalleryAdapter<VehicleColorPreview>(
				this, R.layout.galleryitem_basiclayout,
				VehicleColorPreview.getAll());
		vehicleColorsGalleryAdapter.reverseOrder();
		vehicleColorsGallery = (MyGallery) findViewById(R.id.gallery_vehicleColors);
		vehicleColorsGallery.setAdapter(vehicleColorsGalleryAdapter);
		// Mirrored like player 1's vehicles because this colour adapter is also reversed: with 5
		// colours, saved id 0 selects position 4.
		vehicleColorsGallery.setSelection((VehicleColorPreview.NUM_COLORS - 1)
				- selectedVehicleColor);

		final AdapterView.OnItemSelectedListener oisl3 = vehicleColorsGallery
				.getOnItemSelectedListener();
		vehicleColorsGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						oisl3.onItemSelected(adapterView, view, position, id);
						// Colour choices only update the stored id; no stat labels depend on them.
						selectedVehicleColor = vehicleColorsGalleryAdapter
								.getItem((int) id).getVehicleColorId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {

					}
				});

		// 4th -----------------------------------------------------------------
		// vehicle colors 2
		vehicleColorsGalleryAdapter2 = new MyGalleryAdapter<VehicleColorPreview>(
				this, R.layout.galleryitem_basiclayout,
				VehicleColorPreview.getAll());
		vehicleColorsGallery2 = (MyGallery) findViewById(R.id.gallery_vehicleColors2);
		vehicleColorsGallery2.setAdapter(vehicleColorsGalleryAdapter2);
		// Not reversed, so the saved colour id is the position.
		vehicleColorsGallery2.setSelection(selectedVehicleColor2);

		final AdapterView.OnItemSelectedListener oisl4 = vehicleColorsGallery2
				.getOnItemSelectedListener();
		vehicleColorsGallery2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						oisl4.onItemSelected(adapterView, view, position, id);
						selectedVehicleColor2 = vehicleColorsGalleryAdapter2
								.getItem((int) id).getVehicleColorId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {

					}
				});
	}

	/**
	 * Concatenating with an empty string passes a String to setText; passing an int would make
	 * TextView treat it as a string resource id.
	 */
	private void updateVehiclePreviews() {
		acceleration.setText(VehiclePreview.getAcceleration(selectedVehicle)
				+ "");
		speed.setText(VehiclePreview.getSpeed(selectedVehicle) + "");
		weight.setText(VehiclePreview.getWeight(selectedVehicle) + "");
	}

	/**
	 * Same as updateVehiclePreviews, but reads player 2's selection and fills the second set of
	 * stat labels.
	 */
	private void updateVehiclePreviews2() {
		acceleration2.setText(VehiclePreview.getAcceleration(selectedVehicle2)
				+ "");
		speed2.setText(VehiclePreview.getSpeed(selectedVehicle2) + "");
		weight2.setText(VehiclePreview.getWeight(selectedVehicle2) + "");
	}
}
