/*
 * Turns decoded I420 frames into a drawn GL image. initialize builds the program and three
 * textures tied to units 0 to 2. updateFrame uploads each plane to its unit, reallocating only
 * when that plane's size changes. draw maps texture corners from the rotation and draws the quad.
 * Uploads and draws return early until initialize succeeds, and again after release.
 */
package com.lanmevo.emtp.impl.bridge;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an I420 frame with OpenGL ES 2.0 for RemoteVideoView: the Y, U and V planes go into three
 * luminance textures and a shader turns them into RGB (BT.601) on a quad filling the viewport,
 * turned clockwise by the rotation. initialize, updateFrame and draw run on the GL thread,
 * setRotation on any thread; release only marks the renderer done, since it runs on the UI thread
 * where no GL context is current: the GL objects go with the GLSurfaceView's context.
 */
public final class YuvRenderer {

	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * Y is stretched from the video range: 0.0625 is 16/255 and 1.164 is 255/219, so a Y byte of
	 * 235 gives about 1.0. U and V are centred on 0.5.
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D yTexture;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "uniform sampler2D vTexture;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";

	/** The quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
	private static final float[] POSITIONS = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/** Which screen corner each strip vertex is, counted clockwise from the top-left. */
	private static final int[] SCREEN_CORNERS = { 3, 2, 0, 1 };
	/** The texture's corners clockwise from the top-left of the image. */
	private static final float[][] IMAGE_CORNERS = { { 0f, 0f }, { 1f, 0f }, { 1f, 1f }, { 0f, 1f } };

	private final FloatBuffer positions = floatBuffer(POSITIONS.length);
	private final FloatBuffer texCoords = floatBuffer(8);
	/**
	 * Texture names for the Y, U and V planes; textures[i] is always bound on unit i and read by
	 * the matching sampler.
	 */
	private final int[] textures = new int[3];
	/**
	 * The size each texture was last allocated with, 0 before the first upload; updateFrame
	 * compares against it to choose between reallocating and overwriting.
	 */
	private final int[] planeWidths = new int[3];
	private final int[] planeHeights = new int[3];

	private int program = 0;
	private int positionHandle;
	private int texCoordHandle;
	/**
	 * Set by the first upload and cleared by initialize, so draw never samples textures that have
	 * no storage yet.
	 */
	private boolean hasFrame = false;
	/**
	 * Always 0, 90, 180 or 270 once setRotation has normalized it; volatile so a rotation set on
	 * another thread is seen by the next draw.
	 */
	private volatile int rotation = 0;
	private volatile boolean released = false;

	public YuvRenderer() {
		// Rewinding matters: glVertexAttribPointer reads from the buffer's current position, which
		// put left at the end.
		this.positions.put(POSITIONS).position(0);
	}

	/**
	 * A float takes 4 bytes; the buffer is direct and in native order, the form GLES20's pointer
	 * calls read from.
	 */
	private static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * False also when the program belongs to a GL context that is gone, so a new context gets a
	 * new one.
	 */
	public boolean isInitialized() {
		return this.program != 0 && GLES20.glIsProgram(this.program);
	}

	/**
	 * Needs a current GL context. On a link failure the program is deleted and program goes back
	 * to 0, so isInitialized stays false and updateFrame and draw keep returning; a compile
	 * failure throws before any program exists.
	 */
	public void initialize() {
		int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		this.program = GLES20.glCreateProgram();
		GLES20.glAttachShader(this.program, vertexShader);
		GLES20.glAttachShader(this.program, fragmentShader);
		GLES20.glLinkProgram(this.program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] == 0) {
			String log = GLES20.glGetProgramInfoLog(this.program);
			GLES20.glDeleteProgram(this.program);
			this.program = 0;
			throw new RuntimeException("YUV program: " + log);
		}
		this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
		this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "aTexCoord");

		GLES20.glUseProgram(this.program);
		GLES20.glGenTextures(3, this.textures, 0);
		String[] samplers = { "yTexture", "uTexture", "vTexture" };
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Ties sampler i to texture unit i, the unit that updateFrame and draw bind
			// textures[i] to.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, samplers[i]), i);
			// Fresh textures have no storage, so forgetting the old sizes makes the next upload
			// allocate with glTexImage2D.
			this.planeWidths[i] = 0;
			this.planeHeights[i] = 0;
		}
		this.hasFrame = false;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("YUV shader: " + log);
		}
		return shader;
	}

	/**
	 * Uploads the planes of a width by height frame; U and V are half as wide and high.
	 */
	public void updateFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
		if (this.released || this.program == 0)
			return;
		ByteBuffer[] planes = { y, u, v };
		// Plane rows are tightly packed, whatever their width.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		for (int i = 0; i < 3; i++) {
			// Chroma planes take integer halves, so a 641 by 481 frame gives U and V planes of 320
			// by 240; each buffer must hold w times h bytes from its position.
			int w = i == 0 ? width : width / 2;
			int h = i == 0 ? height : height / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
			// A size change, the first frame included, reallocates the texture; frames of the same
			// size only overwrite the pixels.
			if (w != this.planeWidths[i] || h != this.planeHeights[i]) {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
						GLES20.GL_UNSIGNED_BYTE, planes[i]);
				this.planeWidths[i] = w;
				this.planeHeights[i] = h;
			} else {
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES20.GL_LUMINANCE,
						GLES20.GL_UNSIGNED_BYTE, planes[i]);
			}
		}
		this.hasFrame = true;
	}

	public void draw() {
		if (this.released || this.program == 0 || !this.hasFrame)
			return;
		// Screen corner i shows the image corner i - k, k being the rotation in quarter turns.
		int quarters = (this.rotation / 90) % 4;
		// Example for 90 degrees: quarters is 1, so strip vertex 2, screen corner 0 at the
		// top-left, gets image corner 3, the image's bottom-left (0, 1), turning the picture a
		// quarter clockwise. An angle between quarters rounds down, so 100 gives 1.
		for (int j = 0; j < 4; j++) {
			float[] corner = IMAGE_CORNERS[(SCREEN_CORNERS[j] - quarters + 4) % 4];
			this.texCoords.put(j * 2, corner[0]).put(j * 2 + 1, corner[1]);
		}
		GLES20.glUseProgram(this.program);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
		}
		GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.positions);
		GLES20.glEnableVertexAttribArray(this.positionHandle);
		GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
		GLES20.glEnableVertexAttribArray(this.texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(this.positionHandle);
		GLES20.glDisableVertexAttribArray(this.texCoordHandle);
	}

	/**
	 * Takes 0, 90, 180 or 270, negative ones included.
	 */
	public void setRotation(int degrees) {
		// Maps any angle into 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 + 360)
		// % 360 = 90.
		this.rotation = (degrees % 360 + 360) % 360;
	}

	public void release() {
		this.released = true;
	}
}
