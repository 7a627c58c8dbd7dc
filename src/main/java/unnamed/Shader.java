/*
 * Builds a GL program: load() reads both shader sources from the assets as UTF-8, compiles each
 * into a shader object, attaches both to a new program and links it, leaving the program id in the
 * public field. An asset that can't be read stops load() with an unchecked exception.
 */
package unnamed;

import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GL program linked from a vertex and a fragment shader read from the assets.
 */
public class Shader {
	public int program;

	public void load(String vertexAsset, String fragmentAsset) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, readAsset(vertexAsset)));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, readAsset(fragmentAsset)));
		GLES20.glLinkProgram(program);
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static String readAsset(String name) {
		try (InputStream in = GameEngine.instance.getActivity().getAssets().open(name)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
