/*
 * Tracks the player's progress around a closed loop of checkpoint links held in the static
 * checkpoints array, and draws those links as GL line segments. The array must be filled before
 * construction. updateCheckpoints moves actCheckpoint forward when the player enters the quad
 * between two consecutive links, and reports when a lap is completed. updateGraphics runs on every
 * render and rewrites the shared coordinate arrays; a separate window of numVisibleCheckpoints
 * links follows actCheckpoint one step per call. prepareResourcesForRendering must run on the GL
 * thread before render, because it creates the direct buffers that render passes to
 * SimpleGraphics.
 */
package com.oblafen.sride.game;

import android.opengl.GLES20;

import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CheckpointsManager implements RenderableObject
{
    /**
     * Shared by every instance, and the constructor reads its length, so it must be assigned
     * first. Links are visited in index order and wrap from the last one back to index 0.
     */
    public static TerrainPointsLink[] checkpoints;

    /**
     * Four floats per link (two x,y endpoints), with slot i belonging to checkpoints[i].
     */
    private float[] allCheckpointsCoords = null; //souřadnice na účely vykreslení
    /**
     * Four floats per visible slot. Slot 0 holds the link at actCheckpoint_rendering and later
     * slots hold the links after it, wrapping around the loop.
     */
    private float[] activeCheckpointsCoords = null; //souřadnice na účely vykreslení
    /**
     * Two RGBA vertices per visible slot, built once in the constructor and never changed.
     */
    private float[] activeCheckpointsColors = null; //barva na účely vykreslení

    int numVisibleCheckpoints;
    int numCheckpoints;

    FloatBuffer fbAllCheckpointsVertices;
    FloatBuffer fbAllCheckpointsColors;
    FloatBuffer fbActiveCheckpointsVertices;
    FloatBuffer fbActiveCheckpointsColors;

    public int actCheckpoint; //obecné sledování
    /**
     * Lags behind actCheckpoint until updateGraphics catches up one link per call, so the
     * highlighted window slides instead of jumping.
     */
    int actCheckpoint_rendering; //rendrování kruhu

    public CheckpointsManager(int visibleCheckpoints)
    {
        numVisibleCheckpoints = visibleCheckpoints;
        numCheckpoints = checkpoints.length;
        actCheckpoint = 0;
        actCheckpoint_rendering = actCheckpoint;

        activeCheckpointsColors = new float[numVisibleCheckpoints * 2 * 4];
        // i counts vertices in pairs, so i*4 is the float offset of a link's first vertex, and
        // both of that link's vertices get the same colour.
        for(int i = 0; i < numVisibleCheckpoints * 2; i+=2)
        {
            activeCheckpointsColors[i * 4] = 0.686f;
            activeCheckpointsColors[i * 4 + 1] = 0.882f;
            activeCheckpointsColors[i * 4 + 2] = 255f / 255;
            // The blend factor peaks at 0.5 where i equals numVisibleCheckpoints. For example,
            // with 4 visible links i runs 0, 2, 4, 6 and the factor is 0, 0.25, 0.5, 0.25, so the
            // middle of the window is the most opaque.
            float alpha = Mathf2D.lerp(0, 1, (1 - Math.abs(1 - (float)i / numVisibleCheckpoints)) * .5f);
            activeCheckpointsColors[i * 4 + 3] = alpha;
            activeCheckpointsColors[i * 4 + 4] = 0.686f;
            activeCheckpointsColors[i * 4 + 5] = 0.882f;
            activeCheckpointsColors[i * 4 + 6] = 255f / 255;
            activeCheckpointsColors[i * 4 + 7] = alpha;
        }

        activeCheckpointsCoords = new float[numVisibleCheckpoints * 4];

        allCheckpointsCoords = new float[checkpoints.length * 4];

        // Fills both coordinate arrays, so they already hold data before the first render.
        updateGraphics();
    }

    @Override
    public void prepareResourcesForRendering()
    {
        // Uses four bytes per float, in native order as GL expects. The vertex buffers are left
        // empty here; render hands them to SimpleGraphics together with the coordinate arrays.
        ByteBuffer bbVertices_allCheckpoints = ByteBuffer.allocateDirect(allCheckpointsCoords.length * 4);
        bbVertices_allCheckpoints.clear();
        bbVertices_allCheckpoints.order(ByteOrder.nativeOrder());
        fbAllCheckpointsVertices = bbVertices_allCheckpoints.asFloatBuffer();

        float[] allCheckpointsColors = new float[numCheckpoints * 2 * 4];
        for(int i = 0; i < numCheckpoints * 2 * 4; i+=4)
        {
            // i is a float offset that steps one vertex at a time, so i <= 4 matches offsets 0 and
            // 4. Those are the two vertices of checkpoints[0], which gets a higher alpha than the
            // rest of the track.
            if(i <= 4) {
                allCheckpointsColors[i] = 0.686f;
                allCheckpointsColors[i + 1] = 255f/255;
                allCheckpointsColors[i + 2] = 255f / 255;
                allCheckpointsColors[i + 3] = 0.3f;
            } else {
                allCheckpointsColors[i] = 0.686f;
                allCheckpointsColors[i + 1] = 0.882f;
                allCheckpointsColors[i + 2] = 255f / 255;
                allCheckpointsColors[i + 3] = 0.1f;
            }
        }

        ByteBuffer bbColors_allCheckpoints = ByteBuffer.allocateDirect(allCheckpointsColors.length * 4);
        bbColors_allCheckpoints.clear();
        bbColors_allCheckpoints.order(ByteOrder.nativeOrder());
        fbAllCheckpointsColors = bbColors_allCheckpoints.asFloatBuffer();
        fbAllCheckpointsColors.put(allCheckpointsColors);
        // Rewinds the buffer so that reading starts at the first colour.
        fbAllCheckpointsColors.position(0);


        ByteBuffer bbVertices_activeCheckpoints = ByteBuffer.allocateDirect(activeCheckpointsCoords.length * 4);
        bbVertices_activeCheckpoints.clear();
        bbVertices_activeCheckpoints.order(ByteOrder.nativeOrder());
        fbActiveCheckpointsVertices = bbVertices_activeCheckpoints.asFloatBuffer();

        ByteBuffer bbColors_activeCheckpoints = ByteBuffer.allocateDirect(activeCheckpointsColors.length * 4);
        bbColors_activeCheckpoints.clear();
        bbColors_activeCheckpoints.order(ByteOrder.nativeOrder());
        fbActiveCheckpointsColors = bbColors_activeCheckpoints.asFloatBuffer();
        fbActiveCheckpointsColors.put(activeCheckpointsColors);
        fbActiveCheckpointsColors.position(0);
    }

    public boolean updateCheckpoints(Player player, long totalTime_frames)
    {
        boolean newRound = false;
        //kontrola zda okruh opustit
        for(int i = 0; i < numVisibleCheckpoints >> 1; i++)
        {
            // Only the first half of the visible window ahead is searched, and the first matching
            // quad wins. Entering the quad between link k and link k+1 makes k+1 the current
            // checkpoint.
            if(pointBetweenCheckpoints(player.getPosition(),
                    checkpoints[(actCheckpoint + i) % numCheckpoints],
                    checkpoints[(actCheckpoint + i + 1) % numCheckpoints]))
            {
                int oldCheckpoint = actCheckpoint;
                actCheckpoint = (actCheckpoint + i + 1) % numCheckpoints;
                // Tested on the unwrapped index, so a lap counts only when the step crosses the
                // end of the array. For example, with 10 links, actCheckpoint 8 and i = 1, the
                // quad lies between links 9 and 0, actCheckpoint becomes 0, and 8+1+1 >= 10 flags
                // a new round.
                if((oldCheckpoint + i + 1) >= numCheckpoints)
                    newRound = true;
                break;
            }
        }

        return newRound;

    }

    private boolean pointBetweenCheckpoints(Vector2 position, TerrainPointsLink cp1, TerrainPointsLink cp2)
    {
        // The vertices go A1, B1, B2, A2, so the outline runs around the quad instead of crossing
        // itself.
        return Mathf2D.pointInPolygon(position, false,
                cp1.pointA.getX(), cp1.pointA.getY(),
                cp1.pointB.getX(), cp1.pointB.getY(),
                cp2.pointB.getX(), cp2.pointB.getY(),
                cp2.pointA.getX(), cp2.pointA.getY());
    }

    public void updateGraphics()
    {
        //výpočet souřadnic

        //přesouvá se okruh
        if(actCheckpoint_rendering != actCheckpoint){
            // Moves at most one link per call, so a jump of several links in updateCheckpoints is
            // shown over several frames.
            actCheckpoint_rendering = (actCheckpoint_rendering + 1) % numCheckpoints;
        }

        for (int i = 0; i < numVisibleCheckpoints; i++)
        {
            // Each link writes into its own slot i of the target array. The visible window uses a
            // narrower pair of fractions than the full-track pass below.
            checkpoints[(actCheckpoint_rendering + i) % numCheckpoints].update(activeCheckpointsCoords, i, .3333f, .6666f);
        }

        for (int i = 0; i < numCheckpoints; i++)
        {
            checkpoints[i].update(allCheckpointsCoords, i, .1666f, .8333f);
        }
    }

    @Override
    public void render(float[] mvpMatrix, GameRenderer renderer, SimpleGraphics sg, float sizeMultiplier) {
        // Coordinates are refreshed every frame before drawing, and this also advances the
        // rendering window.
        updateGraphics();
        // Line width scales with sizeMultiplier, which the renderer lowers as the view zooms out.
        GLES20.glLineWidth(4*sizeMultiplier);
        sg.drawShape(allCheckpointsCoords, fbAllCheckpointsVertices, fbAllCheckpointsColors, mvpMatrix, GLES20.GL_LINES);
        // Drawn after the full track, so the visible window lies on top of it.
        sg.drawShape(activeCheckpointsCoords, fbActiveCheckpointsVertices, fbActiveCheckpointsColors, mvpMatrix, GLES20.GL_LINES);
    }

    public void getCheckpointCenter(Vector2 position, int index)
    {
        // index is an offset from the current checkpoint, wrapped around the loop. With 10 links,
        // actCheckpoint 9 and index 2, it reads checkpoints[1].
        index = (actCheckpoint + index) % numCheckpoints;
        checkpoints[index].getCenter(position);
    }

    public float getCheckpointCenter(boolean x, int index)
    {
        index = (actCheckpoint + index) % numCheckpoints;
        return checkpoints[index].getCenter(x);
    }

    /**
     * koeficient l udává polohu bodu na spojnici
     */
    public void getPositionOnCheckpoint(Vector2 position, float l, int index)
    {
        // Uses the same offset rule as getCheckpointCenter, and l is passed to the link unchanged.
        index = (actCheckpoint + index) % numCheckpoints;
        checkpoints[index].getPointOnLink(position, l);
    }

    public float getPositionOnCheckpoint(boolean x, float l, int index)
    {
        index = (actCheckpoint + index) % numCheckpoints;
        return checkpoints[index].getPointOnLink(x, l);
    }
}
