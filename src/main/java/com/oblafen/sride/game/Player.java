/*
 * Models one racing vehicle, human or AI-driven, as a physics game object that also draws itself
 * and pushes nearby objects through the Repel interface. Construction derives acceleration, top
 * speed, repel values, mass and drag from the chosen vehicle's attributes. It also tints the
 * vehicle's shapes and trail with the chosen color, adds a rigidbody and circle collider, and
 * places the car on a starting checkpoint for the current game mode. Each update turns the
 * controller's direction into a force, tests collisions, softly caps speed, turns the body, shifts
 * the trail and runs a respawn countdown. prepareResourcesForRendering must run after construction
 * and before render, which rebuilds world coordinates from the transform every frame;
 * updateCheckpoints keeps lap times as frame counts.
 */
package com.oblafen.sride.game;

import android.opengl.GLES20;
import android.util.FloatMath;

import com.oblafen.sride.game.mechanics.CircleCollider;
import com.oblafen.sride.game.mechanics.GameObject;
import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.PlayerController;
import com.oblafen.sride.game.mechanics.PlayerController_AI;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.Repel;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Vector2;
import com.oblafen.sride.menu.utils.VehiclePreview;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Player extends GameObject implements RenderableObject, Repel
{
    /**
     * init interpolates between each MIN and MAX pair using the vehicle's attribute divided by 10,
     * so an attribute of 5 lands halfway, e.g. acceleration 4 and max speed 17.5.
     */
    private static final float STATS_MIN_ACCELERATION = 2f;
    private static final float STATS_MAX_ACCELERATION = 6f;
    private static final float STATS_MIN_MAXSPEED = 10f;
    /**
     * Public, and also used by inCollisionWith to scale collision pushes by speed relative to this
     * value.
     */
    public static final float STATS_MAX_MAXSPEED = 25f;
    private static final float STATS_MIN_REPELRADIUS = 75f;
    private static final float STATS_MAX_REPELRADIUS = 150f;
	private static final float STATS_MIN_REPELINTENSITY = .9f;
	private static final float STATS_MAX_REPELINTENSITY = 1.1f;
    private static final float STATS_MIN_MASS = 2.5f;
    private static final float STATS_MAX_MASS = 11f;
    private static final float STATS_MIN_DRAG = .05f;
    private static final float STATS_MAX_DRAG = .2f;

    /**
     * Number of points in the trail, and also the number of updates a respawn waits after
     * offTrack.
     */
    private static final int TAIL_LENGTH = 40;

    /**
     * Model-space outline of the translucent base drawn under each vehicle as a triangle fan, one
     * row of x,y pairs per vehicle id; playerVehicleId must index a row here and in the three
     * arrays below, and each row's vertex count must match its color row.
     */
    static final float defaultVertexCoordsBase[][] =
	{
			{
				-27.5f, 20, -20, 27.5f, 25, 5, 25, -5, -20, -27.5f, -27.5f, -20
			},
			{
				25, 5, 25, -5, -20, -27.5f, -27.5f, -20, -15, -5, -15, 5, -27.5f, 20, -20, 27.5f
			},
			{
				-18, 0, -27.5f, 20, -20, 27.5f, 25, 5, 25, -5, -20, -27.5f, -27.5f, -20
			},
			{
				25, 5, 25, -5, -20, -27.5f, -27.5f, -20, -15, -5, -15, 5, -27.5f, 20, -20, 27.5f
			},
            {
				-18, 0, -27.5f, 20, -20, 27.5f, 25, 5, 25, -5, -20, -27.5f, -27.5f, -20
			}
	};
	
	/**
	 * Model-space outline of the vehicle body, one row per vehicle id, rotated and translated by
	 * applyTransform each frame.
	 */
	static final float defaultVertexCoords[][] = 
	{
			{
					-10, 0, -20, 5, -20, 20.0f, 20.0f, 0, -20, -20, -20, -5,
			},
			{
					20, 0, -20, -20, -7.5f, -7.5f, -7.5f, 7.5f, -20, 20,
			},
			{
					-10, 0, -20, 20, 20, 0, -20, -20,
			},
			{
					20, 0, -20, -20, -7.5f, -7.5f, -7.5f, -2.5f, 2.5f, 0, -7.5f, 2.5f, -7.5f, 7.5f, -20, 20,
			},
            {
					20, 0, -20, -20, -12.5f, -2.5f, 10, 0, -12.5f, 2.5f, -20, 20,
			},
	};

	/**
	 * ARGB tints selected by playerColorId; init and initTrail split each into channels divided by
	 * 255, so an id outside 0..5 throws.
	 */
	static final int vehicleColors[] = 
	{
		0xFF80D5FF,
		0xFFAA80FF,
		0xFFFF80D5,
		0xFFFFAA80,
		0xFFD5FF80,
		0xFF80FFAA,
	};
	/**
	 * Base colors as RGBA, four floats per base vertex; init multiplies each channel by the tint,
	 * so alpha stays 0.4 with a fully opaque tint.
	 */
	float defaultVertexColorsBase[][] = 
	{
		{
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f,
		},
		{
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f,
		},
		{
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f,
				1, 1, 1, .4f,
		},
		{
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f,
		},
		{
				1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f, 1, 1, 1, .4f,
				1, 1, 1, .4f,
		},
	};
    /**
     * Body colors, four floats per body vertex; the 1.75 factor is multiplied by each tint
     * channel, so a channel of 0x80 becomes about 0.88 and 0xFF becomes 1.75.
     */
    float defaultVertexColors[][] =
    {
            {
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
            },
            {
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
            },
            {
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f,
            },
            {
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
            },
            {
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
                    1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f,
            },
    };

	/**
	 * Supplies start positions, headings, respawn points and lap detection; the camera-target
	 * player also renders it.
	 */
	private final CheckpointsManager checkpointsManager;
	/**
	 * May be null, in which case update applies no acceleration.
	 */
	PlayerController playerController;

	boolean updateScoreInActivity;

	/**
	 * When set, the next update skips the speed cap once; update clears it again afterwards.
	 */
	boolean skipVelocityCheck = false;

	private int playerColor = 0;
	private int playerVehicle = 0;
	
	/**
	 * These defaults are replaced by init for every vehicle.
	 */
	private float acceleration = 5;
    private float maxSpeed = 25;
    private float repelRadius = 100;
	private float repelIntensity = 10;

    /**
     * Direct native-order buffers built by prepareResourcesForRendering; the vertex ones are only
     * allocated there and are passed with the current coordinate arrays to drawShape, while the
     * color ones are filled once.
     */
    FloatBuffer fbBodyVerticesBase;
    FloatBuffer fbBodyVertices;
    FloatBuffer fbBodyColorsBase;
	FloatBuffer fbBodyColors;
	
	/**
	 * World-space copies of the outlines, recomputed by applyTransform, and the tinted color
	 * arrays built once in init.
	 */
	float[] vertexCoordsBase;
	float[] vertexCoords;
	float[] vertexColorsBase;
	float[] vertexColors;
	
	/**
	 * Last controller direction scaled by acceleration; it also steers updateRotation.
	 */
	Vector2 accelerationVector = new Vector2();

	/**
	 * Trail points newest-first as x,y pairs, plus RGBA per point; rebuilt by initTrail at start
	 * and on respawn.
	 */
	private float trailCoords[] = null;
	private float trailColors[] = null;
	FloatBuffer fbTrailVertices;
	FloatBuffer fbTrailColors;
	
	/**
	 * Lap timing in frames: when the last lap ended, the last lap's length and the best one, where
	 * 0 means no lap finished yet.
	 */
	long lastTimeLapFinished_frames = 0;
	long lastLapTime_frames = 0;
	long bestLapTime_frames = 0;

	/**
	 * Current lap, starting at 1 and increased once per completed lap.
	 */
	int actLap = 1;

	boolean isAI = false;

	public Player(CheckpointsManager chpm, PlayerController pc, boolean updateScoreInActivity, int playerVehicleId, int playerColorId)
	{
		this.checkpointsManager = chpm;

		init(pc, updateScoreInActivity, playerVehicleId, playerColorId);
	}
	
	/**
	 * Applies the orientation to the controller after init, so pc must not be null here.
	 */
	public Player(CheckpointsManager chpm, PlayerController pc, boolean updateScoreInActivity, int playerVehicleId, int playerColorId, int orientation)
	{
		this.checkpointsManager = chpm;

		init(pc, updateScoreInActivity, playerVehicleId, playerColorId);
		pc.setOrientation(orientation);
	}

	/**
	 * All stats, including AI multipliers, are final before addRigidbody receives mass and drag,
	 * and initTrail runs only after the start position is set so the whole trail begins at the
	 * car.
	 */
	private void init(PlayerController pc, boolean updateScoreInActivity, int playerVehicleId, int playerColorId)
	{
		this.updateScoreInActivity = updateScoreInActivity;

		playerVehicle = playerVehicleId;
		playerColor = playerColorId;

		// The weight factor drives repel radius, repel intensity, mass and drag together.
		float vAccMul = VehiclePreview.getAcceleration(playerVehicleId)/10f;
		float vSpdMul = VehiclePreview.getSpeed(playerVehicleId)/10f;
		float vWghtMul = VehiclePreview.getWeight(playerVehicleId)/10f;

		// interpolate these using player vehicle attributes
		acceleration = Mathf2D.lerp(STATS_MIN_ACCELERATION, STATS_MAX_ACCELERATION, vAccMul);
		maxSpeed = Mathf2D.lerp(STATS_MIN_MAXSPEED, STATS_MAX_MAXSPEED, vSpdMul);
		repelRadius = Mathf2D.lerp(STATS_MIN_REPELRADIUS, STATS_MAX_REPELRADIUS, vWghtMul);
		repelIntensity = Mathf2D.lerp(STATS_MIN_REPELINTENSITY, STATS_MAX_REPELINTENSITY, vWghtMul);
		float mass = Mathf2D.lerp(STATS_MIN_MASS, STATS_MAX_MASS, vWghtMul);
		float drag = Mathf2D.lerp(STATS_MIN_DRAG, STATS_MAX_DRAG, 1f-vWghtMul);// 1-weight, because heavy vehicles get less drag

		// AI modifiers
		if(pc instanceof PlayerController_AI)
		{
			// AI multipliers apply after interpolation, so they can push values past the MIN and
			// MAX ranges; repel values are left unscaled.
			isAI = true;
			PlayerController_AI pc_ = (PlayerController_AI)pc;

			acceleration *= pc_.accMultiplier;

            maxSpeed *= pc_.spdMultiplier;

			mass *= pc_.massMultiplier;
			drag *= pc_.dragMultiplier;
		}

		addRigidbody(mass, drag);

		// Set PlayerController
		if(pc instanceof PlayerController_AI)
		{
			PlayerController_AI pc_ = (PlayerController_AI)pc;
			pc_.setPlayer(this);
		}

		// init vertices by the number of vertices of each vehicle
		vertexCoordsBase = new float[defaultVertexCoordsBase[playerVehicle].length];
		vertexCoords = new float[defaultVertexCoords[playerVehicle].length];

		vertexColorsBase = new float[defaultVertexColorsBase[playerVehicle].length];
		vertexColors = new float[defaultVertexColors[playerVehicle].length];

		// Tint channels from ARGB: e.g. 0xFF80D5FF gives red 128/255 about 0.50, green 213/255
		// about 0.84, blue 1 and alpha 1.
		float rMultiplier = ((vehicleColors[playerColor] >> 16) & 0xFF) / 255f;
		float gMultiplier = ((vehicleColors[playerColor] >> 8) & 0xFF) / 255f;
		float bMultiplier = (vehicleColors[playerColor] & 0xFF) / 255f;
		float aMultiplier = ((vehicleColors[playerColor] >> 24) & 0xFF) / 255f;

		int i;

		// Steps one RGBA vertex at a time, so each color row length must be a multiple of four.
		for(i = 0; i < vertexColorsBase.length; i+=4)
		{
			vertexColorsBase[i] = defaultVertexColorsBase[playerVehicle][i] * rMultiplier;
			vertexColorsBase[i+1] = defaultVertexColorsBase[playerVehicle][i+1] * gMultiplier;
			vertexColorsBase[i+2] = defaultVertexColorsBase[playerVehicle][i+2] * bMultiplier;
			vertexColorsBase[i+3] = defaultVertexColorsBase[playerVehicle][i+3] * aMultiplier;
		}

		for(i = 0; i < vertexColors.length; i+=4)
		{
			vertexColors[i] = defaultVertexColors[playerVehicle][i] * rMultiplier;
			vertexColors[i+1] = defaultVertexColors[playerVehicle][i+1] * gMultiplier;
			vertexColors[i+2] = defaultVertexColors[playerVehicle][i+2] * bMultiplier;
			vertexColors[i+3] = defaultVertexColors[playerVehicle][i+3] * aMultiplier;
		}

		addCollider(new CircleCollider(this, 35, false));

		playerController = pc;

		// game mode
		int startCheckp = 0;

		switch(GameActivity.mode)
		{
			case GameActivity.GAME_MODE_HEAD_TO_HEAD:
				// In head-to-head, even ids start at checkpoint 0 and odd ids at checkpoint 2. In
				// career, ids cycle through 0, 2, 4 and 6, so id 3 starts at 6. Other modes start
				// at 0.
				startCheckp = id % 2 * 2;
				break;
			case GameActivity.GAME_MODE_CAREER:
				startCheckp = id % 4 * 2;
				break;
            case GameActivity.GAME_MODE_TIME:
                startCheckp = 0;
                break;
			default:
				break;
		}

		// set rotation according to checkpoints
		float dX = checkpointsManager.getCheckpointCenter(true,2) - checkpointsManager.getCheckpointCenter(true,0);
		float dY = checkpointsManager.getCheckpointCenter(false,2) - checkpointsManager.getCheckpointCenter(false,0);
		transform.rotation = (float)Math.toDegrees( Math.atan2(dY, dX) );

		// Even ids sit at fraction 0.3333 and odd ids at 0.6666 of the starting checkpoint, so two
		// players sharing it get different spots.
		checkpointsManager.getPositionOnCheckpoint(transform.position, (id%2 + 1) * 0.3333f, startCheckp);

		initTrail();

		// Clears any velocity so the race starts from rest.
		rigidbody.velocity.set(0, 0);
	}

	@Override
	public void update(GameObject[] gameObjects)
	{
		// reset acceleration vector
		if(playerController != null)
		{
			// The controller returns a direction for the current position; it is clamped to length
			// 1 and then scaled, so no controller can exceed this vehicle's acceleration.
			accelerationVector = playerController.getAccelerationDirection(transform.position);
		}
		else accelerationVector.set(0, 0);

		accelerationVector.clampMagnitude(1.0f);
		accelerationVector.mul(acceleration);

		// add acceleration force to the rigidbody
		rigidbody.addForce(accelerationVector);

		super.update(gameObjects);

        // test collisions with other gameObjects - obstacles and players
        this.testCollisionsWithObjects(gameObjects);

        // clamp velocity to max speed, special checks to reset boolean
        if (!skipVelocityCheck && rigidbody.velocity.magnitude() > maxSpeed)
        {
            // Soft cap: speed above maxSpeed shrinks by 5% per update instead of being cut, e.g.
            // 30 with a cap of 25 takes four updates (30 times 0.95 to the fourth is about 24.4)
            // to drop below.
            rigidbody.velocity.mul(0.95f);
        }
        skipVelocityCheck = false;

        // Turns toward the acceleration direction, not toward the velocity.
        this.updateRotation(accelerationVector);

        // The trail shifts every update, so its 40 points cover the last 40 updates.
        this.updateTrail();

        // Respawn countdown started by offTrack; at zero the car goes to checkpoint 0's center,
        // its trail is rebuilt there, its speed is cleared and it faces checkpoint 5's center.
        if (respawnTimer > 0)
        {
            respawnTimer--;
            if (respawnTimer <= 0)
            {
                checkpointsManager.getCheckpointCenter(transform.position, 0);
                initTrail();
                rigidbody.velocity.set(0, 0);
                transform.rotation = (float) Math.toDegrees( Math.atan2(checkpointsManager.getCheckpointCenter(false, 5) - transform.position.y, checkpointsManager.getCheckpointCenter(true, 5) - transform.position.x) );
            }
        }
	}

    /**
     * Tests this collider against every other object that has one, skipping itself; relies on the
     * collider added in init.
     */
    private void testCollisionsWithObjects(GameObject[] gameObjects)
    {
        for(GameObject go : gameObjects)
        {
            if (go != this && go.collider != null)
            {
                this.collider.testCollisionWith(go.collider);
            }
        }
    }

    /**
     * Returns true when the manager reports a completed lap; e.g. finishing at frame 1500 after a
     * previous finish at 600 records 900, which also becomes the best lap if none was set yet.
     */
    public boolean updateCheckpoints(long totalTime_frames)
    {
        if(checkpointsManager.updateCheckpoints(this, totalTime_frames))
        {
            lastLapTime_frames = totalTime_frames - lastTimeLapFinished_frames;
            lastTimeLapFinished_frames = totalTime_frames;

            bestLapTime_frames = (bestLapTime_frames <= 0)? lastLapTime_frames : Math.min(bestLapTime_frames, lastLapTime_frames);

            actLap++;

            return true;
        }

        return false;
    }
	
	/**
	 * Shifts every point two slots toward the end, dropping the oldest, then writes the current
	 * position at the front; builds the trail first if it does not exist.
	 */
	private void updateTrail()
	{
		if(trailCoords == null || trailColors == null)
			initTrail();
		
		// Runs from the end downward so each pair is copied before it is overwritten.
		for(int i = TAIL_LENGTH*2-1; i >= 2; i--)
			trailCoords[i] = trailCoords[i-2];
		
		// set new position
		trailCoords[0] = transform.position.x;
		trailCoords[1] = transform.position.y;
	}
	
	/**
	 * Must run after init, which creates every array sized here; initTrail later rebuilds trail
	 * arrays of the same length and colors, so these buffers stay valid after a respawn.
	 */
	@Override
	public void prepareResourcesForRendering()
	{
		checkpointsManager.prepareResourcesForRendering();
		
		// vertices
		ByteBuffer bbVertices_body = ByteBuffer.allocateDirect(vertexCoordsBase.length * 4); // float = 4 bytes
		bbVertices_body.clear();
        // Native byte order is set before the float view is taken, because GL reads the raw bytes.
        bbVertices_body.order(ByteOrder.nativeOrder());
        
        fbBodyVerticesBase = bbVertices_body.asFloatBuffer();
        
        bbVertices_body = ByteBuffer.allocateDirect(vertexCoords.length * 4); // float = 4 bytes
        bbVertices_body.clear();
        bbVertices_body.order(ByteOrder.nativeOrder());
        
        fbBodyVertices = bbVertices_body.asFloatBuffer();
        
        // colors
        ByteBuffer bbColors_body = ByteBuffer.allocateDirect(vertexColorsBase.length * 4); // float = 4 bytes
        bbColors_body.clear();
        bbColors_body.order(ByteOrder.nativeOrder());
        
        fbBodyColorsBase = bbColors_body.asFloatBuffer();
        fbBodyColorsBase.put(vertexColorsBase);
        // Rewinds so drawing reads from the first color.
        fbBodyColorsBase.position(0);

        // colors
        bbColors_body = ByteBuffer.allocateDirect(vertexColors.length * 4); // float = 4 bytes
        bbColors_body.clear();
        bbColors_body.order(ByteOrder.nativeOrder());

        fbBodyColors = bbColors_body.asFloatBuffer();
        fbBodyColors.put(vertexColors);
        fbBodyColors.position(0);
        
        // vertices
 		ByteBuffer bbVertices_trail = ByteBuffer.allocateDirect(trailCoords.length * 4); // float = 4 bytes
 		bbVertices_trail.clear();
        bbVertices_trail.order(ByteOrder.nativeOrder());
         
        fbTrailVertices = bbVertices_trail.asFloatBuffer();
         
        // colors
        ByteBuffer bbColors_trail = ByteBuffer.allocateDirect(trailColors.length * 4); // float = 4 bytes
        bbColors_trail.clear();
        bbColors_trail.order(ByteOrder.nativeOrder());
         
        fbTrailColors = bbColors_trail.asFloatBuffer();
        fbTrailColors.put(trailColors);
        fbTrailColors.position(0);
	}

    /**
     * Only the camera target draws the checkpoints, so they are drawn by one player rather than by
     * each.
     */
    @Override
    public void render(float[] mvpMatrix, GameRenderer renderer, SimpleGraphics sg, float sizeMultiplier)
    {
        // render checkpoints
        if(this == renderer.camTarget)
            checkpointsManager.render(mvpMatrix, renderer, sg, sizeMultiplier);

        // World coordinates are refreshed before any shape is drawn; while paused, the camera
        // target's base is hidden whenever pauseTimer/7 is odd, e.g. 7 to 13, so it toggles every
        // 7 ticks.
        this.applyTransform();

        // the camera target's base blinks while the game is paused
        if(!(this == renderer.camTarget && GameUpdater.pauseTimer > 0 && (GameUpdater.pauseTimer/7)%2 == 1))
            sg.drawShape(vertexCoordsBase, fbBodyVerticesBase, fbBodyColorsBase, mvpMatrix, GLES20.GL_TRIANGLE_FAN);

        // render tail
        GLES20.glLineWidth(4f*sizeMultiplier);
        // Drawn after the base and before the body, so the body covers both.
        sg.drawShape(trailCoords, fbTrailVertices, fbTrailColors, mvpMatrix, GLES20.GL_LINE_STRIP);

        // render body
        sg.drawShape(vertexCoords, fbBodyVertices, fbBodyColors, mvpMatrix, GLES20.GL_TRIANGLE_FAN);
	}

    /**
     * Eases rotation a quarter of the way to the acceleration heading per call, taking the shorter
     * way round: at 170 toward -170 the target becomes 190, giving 175. A zero vector leaves
     * rotation unchanged, and the result is reduced modulo 360 with Java's sign rules.
     */
    public void updateRotation(Vector2 acc)
    {
        if (acc.x != 0 || acc.y != 0)
        {
            float targetRot = (float) Math.toDegrees(Math.atan2(acc.y, acc.x));

            if (targetRot - transform.rotation > 180)
                targetRot = targetRot - 360;
            if (transform.rotation - targetRot > 180)
                targetRot = targetRot + 360;

            transform.rotation = Mathf2D.lerp(transform.rotation, targetRot, 0.25f) % 360;
        }
    }

	/**
	 * Moves the car without touching velocity; an existing trail keeps its old points, and only a
	 * missing trail is built at the new spot.
	 */
	public void setPosition(float pX, float pY)
	{
        transform.position.x = pX;
        transform.position.y = pY;
		if(trailCoords == null || trailColors == null)
			initTrail();
	}

    /**
     * Counts down in update; 0 means no respawn is pending.
     */
    private int respawnTimer = 0;
    /**
     * Starts a 40-update respawn countdown unless one is already running, so repeated calls don't
     * push it back.
     */
    public void offTrack()
    {
        if (respawnTimer <= 0)
            respawnTimer = TAIL_LENGTH;
    }

    /**
     * Cancels a pending respawn.
     */
    public void onTrack()
    {
        respawnTimer = 0;
    }

    /*
     * Initialize vector position and color of tail
     * 80 = 40 vertices * (x + y)
     */
    private void initTrail()
    {
        // Every point starts at the current position, so the trail has no visible length at first.
        trailCoords = new float[TAIL_LENGTH*2];
        trailColors = new float[TAIL_LENGTH*4];
        
        int i;
        for(i = 0; i < trailCoords.length; i+=2)
        {
            trailCoords[i] = transform.position.x;
            trailCoords[i+1] = transform.position.y;
        }

        // Tint without alpha; alpha is set per point below.
        float rMultiplier = ((vehicleColors[playerColor] >> 16) & 0xFF) / 255f;
        float gMultiplier = ((vehicleColors[playerColor] >> 8) & 0xFF) / 255f;
        float bMultiplier = (vehicleColors[playerColor] & 0xFF) / 255f;

        for(i = 0; i < trailColors.length; i+=4)
        {
            trailColors[i] = rMultiplier;
            trailColors[i+1] = gMultiplier;
            trailColors[i+2] = bMultiplier;
            // Alpha peaks at 0.5 mid-trail and falls toward 0 at both ends: with 160 entries, i=0
            // gives 0, i=80 gives 0.5 and i=156 about 0.025.
            trailColors[i+3] = 0.5f - Math.abs((2f*i/trailColors.length-1f)) * 0.5f;
        }
    }

	/**
	 * Rotates each model-space point by the heading about the model origin, then adds the
	 * position: at 90 degrees, model point (20,0) lands 20 units along +y from the car.
	 */
	private void applyTransform()
	{
		float rad = (float)Math.toRadians(transform.rotation);
		float c = FloatMath.cos(rad);
        float s = FloatMath.sin(rad);

		float x, y;

		for(int i = 0; i < vertexCoords.length; i+=2)
		{
			x = defaultVertexCoords[playerVehicle][i];
			y = defaultVertexCoords[playerVehicle][i+1];
            vertexCoords[i] = transform.position.x + x * c - y * s;
            vertexCoords[i+1] = transform.position.y + x * s + y * c;
		}
		
		for(int i = 0; i < vertexCoordsBase.length; i+=2)
		{
			x = defaultVertexCoordsBase[playerVehicle][i];
			y = defaultVertexCoordsBase[playerVehicle][i+1];
            vertexCoordsBase[i] = transform.position.x + x * c - y * s;
            vertexCoordsBase[i+1] = transform.position.y + x * s + y * c;
		}
	}
    /**
     * Returns the transform's own vector rather than a copy, so changing it moves the car.
     */
    public Vector2 getPosition()
    {
        return transform.position;
    }
    @Override
    public float getRepelPosition(boolean axis)
    {
        // true selects x, false selects y.
        return axis ? transform.position.x : transform.position.y;
    }
    @Override
    public float getRepelRadius()
    {
        return repelRadius;
    }
	@Override
	public float getRepelIntensity() { return repelIntensity; }

	public float getIdealCamCenter(boolean axis)
	{
	    // x follows the car, while y leads by 25 times vertical velocity capped at plus or minus
	    // 375, e.g. velocity.y 20 gives 500, clamped to 375.
	    return axis ? transform.position.x : transform.position.y + Mathf2D.clamp(rigidbody.velocity.y * 25, -375, 375);
	}

	/**
	 * Trigger colliders get the event handed to them instead. Solid contact with another Player
	 * pushes each car along the offset from the other's position, each push scaled by the other's
	 * speed: 45 at speed 25, 18 at speed 10. Non-player bodies and objects without a rigidbody get
	 * no push here.
	 */
	@Override
	public void inCollisionWith(GameObject other)
	{
		if(other.collider.trigger)
		{
			other.inCollisionWith(this);
		}
		else
		{
			if(other.rigidbody != null)
			{
				if(other instanceof  Player)
				{
					Player p2 = (Player)other;

					rigidbody.addForce(
							transform.position.x - p2.transform.position.x,
							transform.position.y - p2.transform.position.y,
							45f * p2.rigidbody.velocity.magnitude()/STATS_MAX_MAXSPEED);

					p2.rigidbody.addForce(
							p2.transform.position.x - transform.position.x,
							p2.transform.position.y - transform.position.y,
							45f * rigidbody.velocity.magnitude()/STATS_MAX_MAXSPEED);
				}
			}
		}
	}
}
