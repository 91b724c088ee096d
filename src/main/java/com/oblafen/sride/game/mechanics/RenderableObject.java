/*
 * Contract for drawable objects: prepare GL resources, then render with an MVP matrix, shared
 * graphics and a meters-to-pixels scale.
 */
package com.oblafen.sride.game.mechanics;

import com.oblafen.sride.game.GameRenderer;

public interface RenderableObject {
	public void prepareResourcesForRendering();
	public void render(float[] mvpMatrix, GameRenderer renderer, SimpleGraphics graphicsInstance, float metersToPixels);
}
