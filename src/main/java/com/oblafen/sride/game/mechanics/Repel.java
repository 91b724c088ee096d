package com.oblafen.sride.game.mechanics;

public interface Repel {
	public float getRepelIntensity();
	public float getRepelRadius();
	/**
	 * Returns one coordinate of the repel centre: y when forAxisY is true, otherwise x.
	 */
	public float getRepelPosition(boolean forAxisY);
}
