/*
 * Defines a zone over a chain of terrain links that pushes or slows game objects inside it and
 * draws itself as a translucent triangle strip. The constructor fills the coordinate array through
 * updateGraphics. prepareResourcesForRendering must run before render, because render passes the
 * vertex and color buffers that method creates. render refreshes the coordinates from the links on
 * every call, while affectObject tests an object's position against each quad formed by two
 * adjacent links.
 */
package com.oblafen.sride.game;

import android.util.FloatMath;

import com.oblafen.sride.game.mechanics.GameObject;
import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpeedZone implements RenderableObject
{
    public TerrainPointsLink[] links;
    int numLinks;
	private float[] allLinksCoords = null;
    FloatBuffer fbAllLinksVertices;
    FloatBuffer fbAllLinksColors;
    float acceleration = 1.0f;

    public SpeedZone(TerrainPointsLink[] points_links, float acceleration)
    {
        this.links = points_links;

        numLinks = links.length;
        this.acceleration = acceleration;
        // Four floats per link: two points with x and y each, e.g. 3 links give 12 floats.
        allLinksCoords = new float[links.length * 4];

        updateGraphics();
    }

    @Override
    public void prepareResourcesForRendering()
    {
        //  Allocate vertex buffer.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(allLinksCoords.length * 4);
        bbVertices.clear();
        bbVertices.order(ByteOrder.nativeOrder());
        fbAllLinksVertices = bbVertices.asFloatBuffer();

        //  Create color buffer.
        float[] allLinksColors = new float[numLinks * 2 * 4];
        // Two vertices per link with RGBA each, so 3 links give 24 floats; only the tint depends
        // on the sign of acceleration, and alpha is always 0.2.
        for(int i = 0; i < numLinks*2*4; i += 4)
        {
			if(acceleration > 0)
			{
				allLinksColors[ i ]   = 0.686f;
				allLinksColors[i+1]   = 0.882f;
				allLinksColors[i+2]   = 1.0f;
			}
			else
			{
				allLinksColors[ i ]   = 1.0f;
				allLinksColors[i+1]   = 0.8f;
				allLinksColors[i+2]   = 0.6f;
			}

            allLinksColors[i+3]   = 0.2f;
        }
        //  Allocate buffer.
        ByteBuffer bbColors = ByteBuffer.allocateDirect(allLinksColors.length * 4);
        bbColors.clear();
        //  Load data.
        bbColors.order(ByteOrder.nativeOrder());
        fbAllLinksColors = bbColors.asFloatBuffer();
        fbAllLinksColors.put(allLinksColors);
        // Rewinds so the drawing call reads the colors from the first float.
        fbAllLinksColors.position(0);
    }

    public void affectObject(GameObject go)
    {
        if(go.rigidbody == null)
        {
            return;
        }

        // Fewer than two links means no quads and no effect; the break below applies the effect at
        // most once per call.
        for(int j = numLinks - 2; j >= 0; j--)
        {
            if(pointBetweenLines(go.transform.position,links[j],links[j+1]))
            {
                if(acceleration > 0)
				{
					float rads = (float)Math.toRadians(go.transform.rotation);
					// Force points along the object's rotation (degrees) with magnitude 3 +
					// acceleration, e.g. acceleration 2 gives 5.
					go.rigidbody.addForce((3.0f + acceleration) * FloatMath.cos(rads),
										  (3.0f + acceleration) * FloatMath.sin(rads));
				}
				else
				{
					// Zero or negative acceleration instead damps velocity by 5% per call.
					go.rigidbody.velocity.mul(0.95f);
				}

                if(go instanceof Player)
                ((Player)go).skipVelocityCheck = true;
                break;
            }
        }
    }

    private boolean pointBetweenLines(Vector2 pointCoords, TerrainPointsLink c1, TerrainPointsLink c2)
    {
        // Corners go A1, B1, B2, A2 so the polygon's edges run around the quad instead of
        // crossing.
        return Mathf2D.pointInPolygon(pointCoords, false, c1.pointA.getX(), c1.pointA.getY(), c1.pointB.getX(), c1.pointB.getY(),c2.pointB.getX(), c2.pointB.getY(),c2.pointA.getX(), c2.pointA.getY());
    }

    public void updateGraphics()
    {
        for(int i = 0; i < numLinks; i++)
        {
            links[i].update(allLinksCoords, i, 0.0f, 1.0f);
        }
    }

    @Override
    public void render(float[] matrixProjectionAndView, GameRenderer renderer, SimpleGraphics sg, float gameScale)
    {
        updateGraphics();
        sg.drawShape(allLinksCoords, fbAllLinksVertices, fbAllLinksColors, matrixProjectionAndView, GL10.GL_TRIANGLE_STRIP);
    }
}
