package com.oblafen.sride.game.mechanics;

public interface Repel {
	public float getRepelIntensity();
	public float getRepelRadius();
	/**
	 * Returns one coordinate of the repel centre: x when forAxisX is true, otherwise y.
	 */
	public float getRepelPosition(boolean forAxisX);
}
