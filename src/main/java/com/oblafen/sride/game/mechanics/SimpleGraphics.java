package com.oblafen.sride.game.mechanics;

import android.opengl.GLES20;

import com.oblafen.sride.game.GameRenderer;

import java.nio.FloatBuffer;

/**
 * Singleton holding two GL programs: one with per-vertex colors, one with a single uniform color.
 * prepareResourcesForRendering must run on the GL thread before any draw; until then both program
 * handles are 0.
 */
public class SimpleGraphics {
	private int mProgram_vertexColored;
	private int mProgram_uniformColor;
	
	// number of coordinates per vertex; a vertex is a coordinates pair (x, y)
	private static final int COORDS_PER_VERTEX = 2;
	/**
	 * Bytes from one vertex to the next: 4-byte floats times 2 coordinates = 8.
	 */
	private static final int VERTEX_COORDS_STRIDE = 4 * COORDS_PER_VERTEX;
	// number of colors per vertex; a color has 4 channels (R, G, B, A)
	private static final int COLORS_PER_VERTEX = 4;
	/**
	 * 4-byte floats times 4 channels = 16.
	 */
	private static final int VERTEX_COLORS_STRIDE = 4 * COLORS_PER_VERTEX;
	
	// handle of the projectionview matrix
	private int mMVPMatrixHandle;
	// handle of the position vector
	private int mPositionHandle;
	// handle of the color
	private int mColorHandle;
	
	private SimpleGraphics() {
		
	}
	
	// OpenGL Graphics (triangles and other stuff) code
	private final String vertexShader_vertexColored = 
		  "uniform mat4 uMVPMatrix;"
		+ "varying vec4 vColor;"
		+ "attribute vec4 aPosition;"
		+ "attribute vec4 aColor;"
		+ "void main() {"
		+ "  gl_Position = uMVPMatrix * aPosition;"
		+ "  vColor = aColor;"
		+ "}";
	private final String fragmentShader_vertexColored =
		  "precision mediump float;"
		+ "varying vec4 vColor;"
		+ "void main() {"
		+ "  gl_FragColor = vColor;"
		+ "}";
	private final String vertexShader_uniformColor =
			  "uniform mat4 uMVPMatrix;"
			+ "attribute vec4 aPosition;"
			+ "void main() {"
			+ "  gl_Position = uMVPMatrix * aPosition;"
			+ "}";
	private final String fragmentShader_uniformColor =
			  "precision mediump float;"
			+ "uniform vec4 aColor;"
			+ "void main() {"
			+ "  gl_FragColor = aColor;"
			+ "}";
	
	public void prepareResourcesForRendering() {
		int vertexShader_vColored = GameRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader_vertexColored);
		int fragmentShader_vColored = GameRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader_vertexColored);
		mProgram_vertexColored = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram_vertexColored, vertexShader_vColored);
        GLES20.glAttachShader(mProgram_vertexColored, fragmentShader_vColored);
        // Attribute locations only take effect when the program is linked, so binding happens
        // before glLinkProgram below.
        GLES20.glBindAttribLocation(mProgram_vertexColored, 0, "aPosition");
        GLES20.glBindAttribLocation(mProgram_vertexColored, 1, "aColor");
        
        int vertexShader_uColor = GameRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader_uniformColor);
		int fragmentShader_uColor = GameRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader_uniformColor);
		mProgram_uniformColor = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram_uniformColor, vertexShader_uColor);
        GLES20.glAttachShader(mProgram_uniformColor, fragmentShader_uColor);
        GLES20.glBindAttribLocation(mProgram_uniformColor, 0, "aPosition");
        GLES20.glBindAttribLocation(mProgram_uniformColor, 1, "aColor");
        
        // Alpha blending is global GL state, set once here for every later draw.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
		// create OpenGL program executables
		GLES20.glLinkProgram(mProgram_vertexColored);
		GLES20.glLinkProgram(mProgram_uniformColor);
	}
	
	private static SimpleGraphics instance = null;
	public synchronized static SimpleGraphics getInstance() {
		if (instance == null)
			instance = new SimpleGraphics();
		return instance;
	}
	
	/**
	 * Synchronized because the handle fields are shared between calls. colorBuffer needs 4 floats
	 * per vertex and is read from its current position. A null array or buffer draws nothing. The
	 * vertex count is coords.length / 2, so 6 floats draw 3 vertices.
	 */
	public synchronized void drawShape(float[] coords, FloatBuffer vertexBuffer, FloatBuffer colorBuffer,
			float[] mvpMatrix, int GL_mode) {
		if (coords == null || vertexBuffer == null || colorBuffer == null)
			return;
		
		// Add program to OpenGL environment
        GLES20.glUseProgram(mProgram_vertexColored);

        // Prepare the triangle data
        mPositionHandle = GLES20.glGetAttribLocation(mProgram_vertexColored, "aPosition");
        mColorHandle = GLES20.glGetAttribLocation(mProgram_vertexColored, "aColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram_vertexColored, "uMVPMatrix");
        
		// Fill the vertexBuffer with the vertex data
		vertexBuffer.put(coords);
		// put advances the position. Rewinding makes GL read from the first coordinate, and the
		// next call's put overwrite from the start. vertexBuffer must hold at least coords.length
		// floats.
		vertexBuffer.position(0);
        
        // Send the vertex data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
        		VERTEX_COORDS_STRIDE, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Send the color data
        GLES20.glVertexAttribPointer(mColorHandle, COLORS_PER_VERTEX, GLES20.GL_FLOAT, false,
        		VERTEX_COLORS_STRIDE, colorBuffer);
        GLES20.glEnableVertexAttribArray(mColorHandle);
        
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        
        // Draw the geometric shape
        GLES20.glDrawArrays(GL_mode, 0, coords.length / COORDS_PER_VERTEX);
        
        // Clean up
        GLES20.glDisableVertexAttribArray(mColorHandle);
        // Leaves the attribute arrays disabled for the next draw, which may use the other program.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
	
	/**
	 * Draws every vertex in one RGBA color, with the same null handling and vertex count as the
	 * other overload.
	 */
	public synchronized void drawShape(float[] coords, FloatBuffer vertexBuffer, float r, float g, float b, float a,
			float[] mvpMatrix, int GL_mode) {
		if (coords == null || vertexBuffer == null)
			return;
		
		// Add program to OpenGL environment
        GLES20.glUseProgram(mProgram_uniformColor);

        // prepare rendering data
        mPositionHandle = GLES20.glGetAttribLocation(mProgram_uniformColor, "aPosition");
        // In this program aColor is a uniform, so its location comes from glGetUniformLocation and
        // its value is set with glUniform4f.
        mColorHandle = GLES20.glGetUniformLocation(mProgram_uniformColor, "aColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram_uniformColor, "uMVPMatrix");
        
		// Fill the vertexBuffer with the vertex data
		vertexBuffer.put(coords);
		vertexBuffer.position(0);
        
        // Send the vertex data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
        		VERTEX_COORDS_STRIDE, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Send the color
        GLES20.glUniform4f(mColorHandle, r, g, b, a);
        
        // apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        
        // Draw the geometric shape
        GLES20.glDrawArrays(GL_mode, 0, coords.length / COORDS_PER_VERTEX);
        
        // clean up
        GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
}
