/*
 * Draws every registered renderable object each frame through an orthographic camera that follows
 * a Player, turns with the device orientation and zooms out as the player speeds up. GL resources
 * are prepared in onSurfaceCreated for objects already added, and right away in addObject for
 * objects added later. resourcesReady gates drawing, so objects are not drawn before that
 * preparation or after GameSurfaceView.onPause clears the flag. updateCamPos is called from
 * outside the GL callbacks; it eases targetPos and speedMultiplier, which onDrawFrame reads to
 * build the view and projection.
 */
package com.oblafen.sride.game;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Vector2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
    /**
     * Starts empty rather than null, and each addObject replaces it with a copy one element
     * longer.
     */
    private RenderableObject[] renderableObjects = new RenderableObject[0];

    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjMatrix = new float[16];
    private final float[] mVMatrix = new float[16];

    Player camTarget = null;
    private Vector2 targetPos = new Vector2();
    private boolean surfaceReady = false; //pro zjištění, zda už je možno rendrovat objekty při přidávání
    private Vector2 camRot = new Vector2(0,1); //základní pozice nahoru
    public boolean resourcesReady = false;

    private int width = 800, height = 480;
    /**
     * Scales the surface size into world half-extents; onSurfaceChanged recomputes it from the
     * surface height.
     */
    private float camHeightMultiplier_half = 1.5f;

    /**
     * Values above 1 widen the visible area. updateCamPos eases it toward a speed-based target.
     */
    private float speedMultiplier = 1;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        // The shared SimpleGraphics is prepared before any object, because objects draw through
        // it.
        SimpleGraphics.getInstance().prepareResourcesForRendering();
        for(RenderableObject ro : renderableObjects)
            ro.prepareResourcesForRendering();

        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        surfaceReady = true;
        resourcesReady = true;
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        //překreslení obrazu
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The half-extents in world units grow with both surface size and speed; at a
        // speedMultiplier of 1.75 the view covers 75% more of the world in each direction.
        float left = -width*camHeightMultiplier_half*speedMultiplier;
        float right = width*camHeightMultiplier_half*speedMultiplier;
        float bottom = -height*camHeightMultiplier_half*speedMultiplier;
        float top = height*camHeightMultiplier_half*speedMultiplier;

        // top and bottom are passed in each other's positions, so world y increases toward the
        // bottom of the screen.
        Matrix.orthoM(mProjMatrix, 0, left, right, top, bottom, 0.1f, 200);

        // The eye sits 100 units above the target and looks down the z axis. camRot is the up
        // vector, so the orientation setting rotates the whole view.
        Matrix.setLookAtM(mVMatrix, 0, targetPos.x, targetPos.y, 100f, targetPos.x, targetPos.y, 0f, camRot.x, camRot.y, 0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        if(resourcesReady) {
            SimpleGraphics sg = SimpleGraphics.getInstance();
            // Passed as sizeMultiplier so that line widths shrink as the view zooms out and keep
            // their size relative to the world.
            float coef = 1 / speedMultiplier;
            for (RenderableObject ro : renderableObjects) {
                ro.render(mMVPMatrix, this, sg, coef);
            }
        }
    }

    public void setCamRot(float x, float y)
    {
        camRot.set(x, y);
    }

    public void updateCamPos()
    {
        if(camTarget != null)
        {
            // x follows the target directly, while y eases 10% of the way per call, which smooths
            // vertical jumps.
            targetPos.x = camTarget.getIdealCamCenter(true);
            targetPos.y = Mathf2D.lerp(targetPos.y, camTarget.getIdealCamCenter(false), .1f);
            // The target zoom is blended from 1 to 1.75 by the ratio of the velocity magnitude to
            // Player.STATS_MAX_MAXSPEED.
            float realSpeedMultiplier =  Mathf2D.lerp(1,1.75f, camTarget.rigidbody.velocity.magnitude() / Player.STATS_MAX_MAXSPEED);
            // Zooming out eases at 2.5% per call and zooming back in at 7.5%, so the view widens
            // slowly and recovers quickly.
            if(realSpeedMultiplier > speedMultiplier)
                speedMultiplier = Mathf2D.lerp(speedMultiplier, realSpeedMultiplier, .025f);
            else
                speedMultiplier = Mathf2D.lerp(speedMultiplier, realSpeedMultiplier, .075f);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        this.width = width;
        this.height = height;

        // For a 480-pixel-tall surface the blend factor is 0.5, halfway between 2 and 1, and
        // halving gives 0.75. Taller surfaces push the value toward 0.5, so they show fewer world
        // units per pixel.
        camHeightMultiplier_half = Mathf2D.lerp(2,1, (float)height / 480 - 0.5f) / 2;

        // Adjust the viewport based on geometry changes,
        // such as screen rotation
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Needs a current GL context, so it can only be used on the GL thread, for example during
     * onSurfaceCreated.
     */
    public static int loadShader(int type, String shaderCode)
    {

        // vytvoření vertex shaderu typu GLES20.GL_VERTEX_SHADER
        // nebo shaderu fragmentu typu  GLES20.GL_FRAGMENT_SHADER
        int shader = GLES20.glCreateShader(type);

        // přidá zdojový kód ke shaderu a zkompiluje ho
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public void addObject(RenderableObject newObject)
    {
        // Objects added after onSurfaceCreated has run are prepared here; objects added earlier
        // are prepared in onSurfaceCreated.
        if(surfaceReady)
            newObject.prepareResourcesForRendering();

        if(renderableObjects == null) {
            renderableObjects = new RenderableObject[1];
        } else {
            RenderableObject[] aux = renderableObjects;
            renderableObjects = new RenderableObject[aux.length + 1];
            for (int i = aux.length - 1; i >= 0; i--) {
                renderableObjects[i] = aux[i];
            }
        }
        renderableObjects[renderableObjects.length - 1] = newObject;
    }

    public void setCamTarget(Player player)
    {
        camTarget = player;
        // Snaps the camera onto the player so it does not ease in from its old position. The
        // player must not be null.
        targetPos.set(camTarget.getPosition());
    }
}
