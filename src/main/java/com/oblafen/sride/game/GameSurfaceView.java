/*
 * A GLSurfaceView that runs GameRenderer on an OpenGL ES 2.0 context and turns touches into
 * normalized positions for the player's PlayerController. setOrientation turns the camera through
 * the renderer and also decides how onTouchEvent rotates touch coordinates. setPlayer must be
 * called before any touch arrives, because onTouchEvent passes every event to the controller it
 * stores. With RENDERMODE_WHEN_DIRTY, frames are drawn only when a render is requested.
 */
package com.oblafen.sride.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblafen.sride.game.mechanics.PlayerController;
import com.oblafen.sride.game.mechanics.RenderableObject;

public class GameSurfaceView extends GLSurfaceView
{
    private GameRenderer gameRenderer;
    /**
     * Each value selects a camera up vector in setOrientation and a touch rotation in
     * onTouchEvent.
     */
    public static final int ORIENTATION_UP = 0;
    public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_DOWN = 2;
    public static final int ORIENTATION_RIGHT = 3;
    private int orientation = ORIENTATION_UP;

    private PlayerController playerController;

    public GameSurfaceView(Context context)
    {
        super(context);
        initGLView();
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGLView();
    }

    private void initGLView()
    {
        // Must come before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);

        gameRenderer = new GameRenderer();

        setRenderer(gameRenderer);

        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
        //podle orientace displaye se určí orientace kamery
        //proto jsou všechny souřadnice od uživatele vloženy jako jednotkové
        switch (orientation)
        {
            case ORIENTATION_UP:
                gameRenderer.setCamRot(0,1);
                break;
            case ORIENTATION_LEFT:
                gameRenderer.setCamRot(-1,0);
                break;
            case ORIENTATION_DOWN:
                gameRenderer.setCamRot(0,-1);
                break;
            case ORIENTATION_RIGHT:
                gameRenderer.setCamRot(1,0);
                break;
        }
    }

    public void addRenderable(RenderableObject ro)
    {
        if(gameRenderer == null)
            initGLView();
        gameRenderer.addObject(ro);
    }

    public void setPlayer(Player player) {
        playerController = player.playerController;
        gameRenderer.setCamTarget(player);
    }

    public void updateCamPos()
    {
        gameRenderer.updateCamPos();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the pointer at the highest index is read, so with several fingers down the last one
        // in the list steers.
        int numTouches = event.getPointerCount();
        float x = event.getX(numTouches-1);
        float y = event.getY(numTouches-1);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if(numTouches == 1)
                {
                    // Float.MIN_VALUE in both coordinates means no finger is down. It skips the
                    // rotation below and reaches the controller unchanged.
                    x = Float.MIN_VALUE;
                    y = x;
                } else
                {
                    // If the lifted pointer is the one at the last index, the position of the
                    // pointer before it is used instead.
                    if(event.getActionIndex() == numTouches-1)
                    {
                        x = event.getX(numTouches-2);
                        y = event.getY(numTouches-2);
                    }
                    // Dividing by the view size turns pixel positions into 0..1 values that do not
                    // depend on screen resolution.
                    x /= getWidth();
                    y /= getHeight();
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                x /= getWidth();
                y /= getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                x /= getWidth();
                y /= getHeight();
                break;
        }

        //provedení rotace
        if(x != Float.MIN_VALUE)
        {
            // aux keeps the original x, which the RIGHT and LEFT cases need after x is
            // overwritten. For example, (0.2, 0.9) becomes (0.9, 0.8) under ORIENTATION_RIGHT,
            // (0.1, 0.2) under ORIENTATION_LEFT and (0.8, 0.1) under ORIENTATION_DOWN.
            float aux = x;
            switch (orientation)
            {
                case ORIENTATION_DOWN:
                    x = 1 - x;
                    y = 1 - y;
                    break;
                case ORIENTATION_RIGHT:
                    x = y;
                    y = 1 - aux;
                    break;
                case ORIENTATION_LEFT:
                    x = 1 - y;
                    y = aux;
                    break;
            }
        }
        playerController.setActualTouchPosition(x, y);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops onDrawFrame from drawing objects until onSurfaceCreated prepares their resources
        // again, since pausing can discard the GL context.
        gameRenderer.resourcesReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
