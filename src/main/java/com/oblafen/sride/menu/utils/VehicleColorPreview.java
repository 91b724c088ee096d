/*
 * A gallery item for one vehicle colour choice, mapping an index to a swatch drawable and a
 * translucent ARGB colour.
 */
package com.oblafen.sride.menu.utils;

import com.oblafen.sride.R;

public class VehicleColorPreview extends MyGalleryItem {
	private static final int[] PREVIEW_IDS = {
		R.drawable.color_01,
		R.drawable.color_02,
		R.drawable.color_03,
		R.drawable.color_04,
		R.drawable.color_05,
		R.drawable.color_06
	};
	/**
	 * ORs alpha 0x33 onto each RGB value, so the first entry is 0x3300aaff.
	 */
	private static final int[] COLORS = {
		0x33000000 | 0x0000aaff,
		0x33000000 | 0x005500ff,
		0x33000000 | 0x00ff00aa,
		0x33000000 | 0x00ff5500,
		0x33000000 | 0x00aaff00,
		0x33000000 | 0x0000ff55
	};

	public static final int NUM_COLORS = COLORS.length;
	
	private int vehicleColorId;
	
	public VehicleColorPreview(int vehicleId) {
		this.vehicleColorId = vehicleId;
	}
	
	public int getVehicleColorId() { return vehicleColorId; }
	
	@Override
	public int getPreviewDrawableId() {
		return PREVIEW_IDS[vehicleColorId];
	}
	
	public int getColor() {
		return COLORS[vehicleColorId];
	}
	/**
	 * Clamps the index, where the instance getColor does not: -3 gives entry 0 and 9 gives entry
	 * 5.
	 */
	public static int getColor(int c) {
		if(c<0) c = 0;
		else if(c>=COLORS.length) c = COLORS.length - 1;
		return COLORS[c];
	}
	
	public static VehicleColorPreview[] getAll() {
		// Sized from PREVIEW_IDS, which has the same six entries as COLORS.
		VehicleColorPreview[] result = new VehicleColorPreview[PREVIEW_IDS.length];
		for(int vId=0; vId<PREVIEW_IDS.length; vId++)
			result[vId] = new VehicleColorPreview(vId);
		return result;
	}
}
