/*
 * Builds a deformable track from encoded strings: closed lines of points, each point linked to the
 * point before and after it in its loop, plus checkpoint links and speed zones made from pairs of
 * points. Each update clears the points' forces, applies every registered Repel, adds forces
 * between points, then moves and smooths the points. testCollisions pushes non-trigger rigid
 * bodies against the points and lets each speed zone act on them. pointOnTrack tests a position
 * with an even-odd ray cast over the current point positions. prepareResourcesForRendering must
 * run before render, which draws each line as two line loops coloured per vertex.
 */
package com.oblafen.sride.game;

import android.opengl.GLES20;

import com.oblafen.sride.game.mechanics.GameObject;
import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.Repel;
import com.oblafen.sride.game.mechanics.Rigidbody;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Transform;
import com.oblafen.sride.game.mechanics.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class Terrain extends GameObject implements RenderableObject {

	/**
	 * Each row is one closed line stored as flattened x,y pairs, so point k of a row sits at
	 * indices 2k and 2k+1.
	 */
	private float[][] terrainPointPos = new float[][]{
			{18,-96,31,-92,31,-93,23,-89,29,-96,39,-103,39,-104,45,-118,61,-151,86,-183,97,-194,95,-190,96,-199,99,-204,99,-194,99,-193,91,-209,83,-226,79,-234,70,-245,58,-261,44,-278,29,-299,14,-323,3,-344,-11,-368,-26,-407,-35,-458,-29,-494,-23,-532,2,-579,27,-605,38,-615,45,-628,71,-662,110,-695,147,-712,183,-727,231,-736,273,-738,300,-736,325,-741,365,-744,412,-743,451,-734,490,-723,533,-703,564,-681,582,-668,601,-659,633,-643,667,-617,690,-593,714,-563,734,-523,742,-490,745,-476,748,-467,758,-445,767,-410,769,-378,769,-354,768,-327,764,-304,761,-286,759,-271,757,-258,756,-243,755,-222,753,-207,753,-200,752,-205,754,-203,758,-193,761,-189,767,-181,779,-165,792,-144,805,-121,816,-98,825,-75,836,-49,848,-13,855,30,854,66,854,101,844,146,830,180,820,201,814,220,802,255,776,299,747,327,716,352,670,372,633,378,616,380,601,385,570,394,525,397,491,392,460,386,422,373,391,356,368,343,344,329,323,315,306,304,288,293,273,283,267,280,263,278,244,275,229,269,231,270,235,268,227,273,215,276,216,276,210,282,193,302,173,317,167,322,161,329,151,342,140,355,131,366,123,378,114,395,103,415,90,440,70,471,50,494,28,519,-8,546,-42,561,-60,566,-79,575,-121,588,-172,590,-210,581,-243,572,-281,555,-307,538,-322,528,-337,523,-364,514,-396,500,-426,482,-457,458,-485,427,-500,401,-506,391,-516,379,-536,353,-555,313,-562,277,-563,244,-560,208,-553,185,-553,187,-554,183,-559,158,-561,119,-557,86,-547,47,-521,3,-491,-25,-476,-36,-463,-54,-434,-84,-394,-114,-356,-132,-317,-150,-267,-163,-215,-167,-172,-161,-137,-157,-97,-147,-61,-132,-33,-117,-11,-105,1,-98,4,-96},

			{-8,102,26,106,76,101,128,81,160,54,184,33,212,-3,226,-33,232,-46,237,-52,258,-75,280,-115,289,-144,298,-179,296,-229,284,-270,270,-296,262,-315,246,-343,229,-366,215,-384,203,-399,194,-412,187,-422,178,-441,167,-459,164,-464,165,-458,167,-465,165,-467,161,-456,168,-464,195,-490,212,-519,216,-525,215,-524,228,-529,240,-536,250,-537,273,-538,313,-537,350,-542,372,-545,385,-544,404,-539,421,-536,432,-530,449,-518,479,-497,512,-480,528,-472,534,-468,541,-460,547,-454,545,-456,547,-447,552,-421,563,-392,569,-378,570,-377,570,-373,570,-359,569,-350,567,-337,564,-319,560,-298,558,-275,557,-254,556,-239,554,-218,554,-189,559,-150,571,-122,579,-104,592,-80,607,-61,616,-48,621,-41,626,-32,631,-19,640,1,649,21,653,35,656,45,655,63,655,78,653,85,647,99,633,128,623,161,619,176,621,174,616,176,611,181,615,179,604,181,573,185,544,194,533,197,534,198,526,195,511,193,503,190,490,183,469,170,449,158,432,148,413,135,395,124,374,110,344,95,312,85,297,82,272,74,231,70,186,75,156,86,128,97,93,119,67,143,56,155,46,162,26,181,8,200,-3,215,-16,230,-31,251,-47,275,-60,298,-73,322,-82,341,-88,350,-100,363,-108,374,-105,371,-109,372,-133,379,-154,390,-156,391,-151,391,-161,388,-174,385,-182,380,-202,367,-235,349,-270,334,-293,327,-307,321,-315,317,-320,313,-322,310,-327,300,-343,274,-361,252,-367,246,-364,252,-363,254,-364,249,-363,247,-358,228,-353,187,-357,146,-362,129,-362,128,-360,121,-362,122,-366,130,-360,125,-333,102,-312,76,-301,64,-293,58,-271,48,-248,36,-234,33,-222,31,-201,35,-174,39,-160,43,-146,48,-130,57,-106,71,-75,86,-36,98}
	};
	/**
	 * RGBA per point, four floats each, used by the wide outline pass; its alpha is derived from
	 * the alpha in terrainPointColor.
	 */
	private float[][] terrainPointColorBase;
	private float[][] terrainPointColor;
	/**
	 * Global list over all lines in order; a point's index here equals the id it was built with.
	 */
	private TerrainPoint[] terrainPoints;
	private SpeedZone[] speedZones;

	private FloatBuffer[] fbTerrainPointVertices;
	private FloatBuffer[] fbTerrainPointColorsBase;
	private FloatBuffer[] fbTerrainPointColors;

	/**
	 * Starts empty rather than null, so the update loops run with no repel objects until
	 * registerRepel is called.
	 */
	private Repel[] repelObjects = new Repel[0];

	public Terrain(String allLines, String allCheckpoints, String allSpeedZones) {
		// Set first so that speedZones is still a valid empty array when parseTerrain returns
		// early on an empty speed-zone string.
		speedZones = new SpeedZone[0];
		parseTerrain(allLines, allCheckpoints, allSpeedZones);
	}
	private void parseTerrain(String allLines, String allCheckpoints, String allSpeedZones) {
		// Lines are separated by "@", points by "&", and each point is "x,y,height" in integers; a
		// value that is not an integer makes parseInt throw NumberFormatException.
		String[] lines = allLines.split("@");
		terrainPointPos = new float[lines.length][];
		terrainPointColorBase = new float[lines.length][];
		terrainPointColor = new float[lines.length][];
		for (int j = 0; j < lines.length; j++) {
			String[] points = lines[j].split("&");
			terrainPointPos[j] = new float[points.length * 2];
			terrainPointColorBase[j] = new float[points.length * 4];
			terrainPointColor[j] = new float[points.length * 4];
			for (int i = 0; i < points.length; i++) {
				//x,y,height
				String[] coords = points[i].split(",");
				terrainPointPos[j][i*2]=Integer.parseInt(coords[0]);
				terrainPointPos[j][i*2+1]=Integer.parseInt(coords[1]);
				//color: lighter -> higher
				terrainPointColor[j][i*4]=0.8f;
				terrainPointColor[j][i*4+1]=0.9f;
				terrainPointColor[j][i*4+2]=1;
				// Alpha grows with height: height 0 gives 15/115 ≈ 0.13 and height 100 gives 1.0.
				terrainPointColor[j][i*4+3]=(Integer.parseInt(coords[2]) + 15) / 115f;
				terrainPointColorBase[j][i*4+3]=0.266f;
				terrainPointColorBase[j][i*4]=0.686f;
				terrainPointColorBase[j][i*4+1]=0.882f;
				terrainPointColorBase[j][i*4+2]=1;
				// Base alpha is the average of the height alpha and 0.15, so height 100 gives
				// 0.575 and height 0 gives about 0.14.
				terrainPointColorBase[j][i*4+3] = (terrainPointColor[j][i*4+3]+0.15f) * 0.5f;
			}
		}
		// terrain points
		HashMap<String, Integer> links = new HashMap<String, Integer>();
		int numPoints = 0;
		for (float[] tpp : terrainPointPos) {
			numPoints += tpp.length / 2;
		}
		terrainPoints = new TerrainPoint[numPoints];
		int actPoint = 0;
		for (int j = 0; j < terrainPointPos.length; j++) {
			float[] tpp = terrainPointPos[j];
			for (int i = 0; i < tpp.length; i += 2) {
				links.put(j + ";" + (i / 2), actPoint);
				// i is the x index within this line's array, and the last argument is the height
				// alpha scaled by 100, passed to Mathf2D.lerp with 100 and 0.5.
				terrainPoints[actPoint] = new TerrainPoint(actPoint, i, tpp, Mathf2D.lerp(terrainPointColor[j][(i / 2) * 4 + 3] * 100, 100, 0.5f));
				actPoint++;
			}
		}
		actPoint = 0;
		for (int j = 0; j < terrainPointPos.length; j++) {
			float[] tpp = terrainPointPos[j];
			for (int i = 0; i < tpp.length; i += 2) {
				// Wraps around the loop. For a line of 4 points (length 8), i=0 gets previous
				// (8-2)%8/2=3 and next 2/2=1, while i=6 gets previous 2 and next 8%8/2=0, so the
				// first and last points close the loop.
				terrainPoints[actPoint].setNeighbours(new TerrainPoint[]{
						terrainPoints[links.get(j + ";" + ((tpp.length + i - 2) % tpp.length / 2))],
						terrainPoints[links.get(j + ";" + ((i + 2) % tpp.length / 2))]});
				actPoint++;
			}
		}
		// checkpoints
		String[] checkpointsData = allCheckpoints.split("&");
		// Written into a static field, so the checkpoints are shared through CheckpointsManager
		// rather than owned by this Terrain instance.
		CheckpointsManager.checkpoints = new TerrainPointsLink[checkpointsData.length];
		for (int i = 0; i < checkpointsData.length; i++) {
			String[] chpIds = checkpointsData[i].split(",");
			int p1LineId = Integer.parseInt(chpIds[0]);
			int p1PointId = Integer.parseInt(chpIds[1]);
			int p2LineId = Integer.parseInt(chpIds[2]);
			int p2PointId = Integer.parseInt(chpIds[3]);
			CheckpointsManager.checkpoints[i] = new TerrainPointsLink(
					terrainPoints[links.get(p1LineId+";"+p1PointId)],
					terrainPoints[links.get(p2LineId+";"+p2PointId)], true);
		}
		// speed zones
		if (allSpeedZones.length() <= 0) return;
		String[] speedZonesData = allSpeedZones.split("@");
		speedZones = new SpeedZone[speedZonesData.length];
		for (int i = 0; i < speedZonesData.length; i++) {
			// Zones are separated by "@"; within a zone the first "&" field is the float passed to
			// SpeedZone as acc, and every later field is a "line,point,line,point" link.
			String[] speedZoneData = speedZonesData[i].split("&");
			float acc = Float.parseFloat(speedZoneData[0]);
			TerrainPointsLink[] spdZLinks = new TerrainPointsLink[speedZoneData.length - 1];
			for (int j = 1; j < speedZoneData.length; j++) {
				String[] lpIds = speedZoneData[j].split(",");
				int p1LineId = Integer.parseInt(lpIds[0]);
				int p1PointId = Integer.parseInt(lpIds[1]);
				int p2LineId = Integer.parseInt(lpIds[2]);
				int p2PointId = Integer.parseInt(lpIds[3]);
				spdZLinks[j - 1] = new TerrainPointsLink(
						terrainPoints[links.get(p1LineId + ";" + p1PointId)],
						terrainPoints[links.get(p2LineId + ";" + p2PointId)], false);
			}
			speedZones[i] = new SpeedZone(spdZLinks, acc);
		}
	}
	/**
	 * Returns a new manager on every call; it does not rebuild the static checkpoint array filled
	 * by parseTerrain.
	 */
	public CheckpointsManager getCheckpointsManager() {
		return new CheckpointsManager(25);
	}
	public void registerRepel(Repel obj) {
		// Grows the array by one and copies the existing entries, so the repels keep the order in
		// which they were registered.
		if(repelObjects == null) {
			repelObjects = new Repel[1];
		} else {
			Repel[] temp = repelObjects;
			repelObjects = new Repel[temp.length + 1];
			for (int i = temp.length-1; i >= 0; i--) {
				repelObjects[i] = temp[i];
			}
		}
		repelObjects[repelObjects.length-1] = obj;
	}

	@Override
	public void update(GameObject[] gameObjects) {
		updateTerrainPoints();
	}
	private void updateTerrainPoints() {
		// Each pass runs over every point before the next pass begins, so no step sees a mix of
		// points that have and have not finished an earlier step.
		for (TerrainPoint tp : terrainPoints) {
			tp.resetForces();
		}
		for (Repel r : repelObjects) {
			for (TerrainPoint tp : terrainPoints) {
				tp.applyRepel(r);
			}
		}
		for (TerrainPoint tp : terrainPoints) {
			tp.applyInterpointForces();
		}
		for (TerrainPoint tp : terrainPoints) {
			tp.updatePosition();
		}
		for (TerrainPoint tp : terrainPoints) {
			tp.smoothen();
		}
	}
	public void testCollisions(GameObject[] gameObjects) {
		for (GameObject go : gameObjects) {
			// Only objects with a non-trigger collider and a rigidbody are pushed by the points,
			// and only those objects are passed to the speed zones.
			if(go.collider!=null && !go.collider.trigger && go.rigidbody != null) {
				testCollisionWith(go.transform, go.rigidbody);
				for (SpeedZone sz : speedZones) {
					sz.affectObject(go);
				}
			}
		}
	}
	/**
	 * Every point calls hitObject on the object before any point calls stopObjectsPass.
	 */
	public void testCollisionWith(Transform objTransform, Rigidbody objRigidbody) {
		for (TerrainPoint tp : terrainPoints) {
			tp.hitObject(objTransform, objRigidbody);
		}
		for (TerrainPoint tp : terrainPoints) {
			tp.stopObjectsPass(objTransform, objRigidbody);
		}
	}

	@Override
	public void inCollisionWith(GameObject other) {
	}

	/**
	 * Casts a ray from p towards +x and counts the edges it crosses; an odd count means p lies
	 * inside an odd number of loops, so with one loop nested in another a point between them
	 * counts as on track.
	 */
	public boolean pointOnTrack(Vector2 p) {
		int numIntersections = 0;
		for (TerrainPoint tp1 : terrainPoints) {
			float tp1X = tp1.getX();
			float tp1Y = tp1.getY();
			for (TerrainPoint tp2 : tp1.neighbours) {
				// Each point lists both of its neighbours, so every edge is seen from both ends;
				// keeping only the pair with tp1.id <= tp2.id counts it once.
				if(tp1.id <= tp2.id) {
					float tp2X = tp2.getX();
					float tp2Y = tp2.getY();
					// Skips edges lying wholly left of, above or below p; a horizontal edge away
					// from p.y is dropped here, which keeps the division below from dividing by
					// zero.
					if((tp1X < p.x && tp2X < p.x) || (tp1Y < p.y && tp2Y < p.y) || (tp1Y > p.y && tp2Y > p.y)) {
						continue;
					}
					// A vertex level with p counts as on track at once, which also avoids counting
					// a shared vertex twice.
					if(tp1Y == p.y || tp2Y == p.y) {
						return true;
					}
					// Example: p=(0,0) and an edge from (5,-1) to (5,1) give k=0.5, a crossing x
					// of 5 >= 0, so the edge is counted.
					float k = (p.y-tp1Y)/(tp2Y-tp1Y);
					if(tp1X + (tp2X-tp1X) * k >= p.x) {
						numIntersections++;
					}
				}
			}
		}
		return numIntersections % 2 == 1;
	}

	@Override
	public void prepareResourcesForRendering() {
		fbTerrainPointVertices = new FloatBuffer[terrainPointPos.length];
		fbTerrainPointColorsBase = new FloatBuffer[terrainPointPos.length];
		fbTerrainPointColors = new FloatBuffer[terrainPointPos.length];
		ByteBuffer bbVertices;
		ByteBuffer bbColors;
		for (int i = 0; i < terrainPointPos.length; i++) {
			// Four bytes per float; native byte order is needed for the buffers GLES20 reads.
			bbVertices = ByteBuffer.allocateDirect(terrainPointPos[i].length * 4);
			bbVertices.clear();
			bbVertices.order(ByteOrder.nativeOrder());
			// The vertex buffer is not filled here; render passes the position array to drawShape
			// next to it.
			fbTerrainPointVertices[i] = bbVertices.asFloatBuffer();

			bbColors = ByteBuffer.allocateDirect(terrainPointColor[i].length * 4);
			bbColors.clear();
			bbColors.order(ByteOrder.nativeOrder());
			fbTerrainPointColorsBase[i] = bbColors.asFloatBuffer();
			fbTerrainPointColorsBase[i].put(terrainPointColorBase[i]);
			// Rewinds the buffer so that reads start at the first colour.
			fbTerrainPointColorsBase[i].position(0);

			bbColors = ByteBuffer.allocateDirect(terrainPointColor[i].length * 4);
			bbColors.clear();
			bbColors.order(ByteOrder.nativeOrder());
			fbTerrainPointColors[i] = bbColors.asFloatBuffer();
			fbTerrainPointColors[i].put(terrainPointColor[i]);
			fbTerrainPointColors[i].position(0);
		}
		for(SpeedZone sz : speedZones) {
			sz.prepareResourcesForRendering();
		}
	}
	@Override
	public void render(float[] mvpMatrix, GameRenderer renderer, SimpleGraphics sg, float sizeMultiplier) {
		for (SpeedZone sz : speedZones) {
			sz.render(mvpMatrix, renderer, sg, sizeMultiplier);
		}
		// The wide pass uses the base colours and the narrow pass that follows uses the height
		// colours, so the thin line is drawn over the thick one; both widths scale with
		// sizeMultiplier.
		GLES20.glLineWidth(14 * sizeMultiplier);
		for (int j = 0; j < terrainPointPos.length; j++) {
			sg.drawShape(terrainPointPos[j], fbTerrainPointVertices[j], fbTerrainPointColorsBase[j], mvpMatrix, GLES20.GL_LINE_LOOP);
		}
		GLES20.glLineWidth(4 * sizeMultiplier);
		for (int j = 0; j < terrainPointPos.length; j++) {
			sg.drawShape(terrainPointPos[j], fbTerrainPointVertices[j], fbTerrainPointColors[j], mvpMatrix, GLES20.GL_LINE_LOOP);
		}
	}
}
