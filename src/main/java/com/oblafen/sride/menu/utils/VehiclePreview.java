/*
 * A gallery item for one vehicle. It is unlocked once the player's collected stars reach that
 * vehicle's threshold, and locked vehicles show the locked drawable. Static tables indexed by
 * vehicle id hold acceleration, speed and weight ratings and the star thresholds. getAll reads the
 * star count once from PersistenceManager and builds an item for each preview.
 */
package com.oblafen.sride.menu.utils;

import android.content.Context;

import com.oblafen.sride.R;
import com.oblafen.sride.utils.PersistenceManager;

public class VehiclePreview extends MyGalleryItem {
	private static final int PREVIEW_LOCKED = R.drawable.locked;
	private static final int[] PREVIEW_IDS = {
		R.drawable.vehicle_01,
		R.drawable.vehicle_02,
		R.drawable.vehicle_03,
		R.drawable.vehicle_04,
		R.drawable.vehicle_05
	};

	public static final int NUM_VEHICLES = PREVIEW_IDS.length;
	
	private static final int[] acceleration = {
		4,3,7,9,8
	};
	private static final int[] speed = {
		6,7,5,4,9
	};
	private static final int[] weight = {
		5,3,7,4,8
	};
	
	/**
	 * Indexed by vehicle id; 7 stars unlock ids 0 to 2 (thresholds 0, 3 and 6) but not id 3, which
	 * needs 12.
	 */
	private static final int[] starsRequiredToUnlock = {
			0, 3, 6, 12, 24, 48
	};
	
	private int vehicleId;
	private boolean unlocked;
	
	public VehiclePreview(int vehicleId, Context applicationContext, int numStarsCollected) {
		this.vehicleId = vehicleId;
		// Inclusive, so reaching the threshold exactly is enough.
		unlocked = numStarsCollected>=getNumStarsRequired(vehicleId);
	}
	
	public int getVehicleId() { return vehicleId; }
	public boolean isUnlocked() { return unlocked; }
	
	@Override
	public int getPreviewDrawableId() {
		if(!unlocked)
			return PREVIEW_LOCKED;
		return PREVIEW_IDS[vehicleId];
	}

	public static int getAcceleration(int id) { return acceleration[id]; }
	public static int getSpeed(int id) { return speed[id]; }
	public static int getWeight(int id) { return weight[id]; }
	public static int getNumStarsRequired(int id) { return starsRequiredToUnlock[id]; }
	
	public static VehiclePreview[] getAll(Context applicationContext) {
		VehiclePreview[] result = new VehiclePreview[PREVIEW_IDS.length];
		// Read once, so every item is compared against the same count.
		int numStarsCollected = PersistenceManager.getInstance(applicationContext).getNumStarsCollected();
		for(int vId=0; vId<PREVIEW_IDS.length; vId++)
			result[vId] = new VehiclePreview(vId, applicationContext, numStarsCollected);
		return result;
	}
}
