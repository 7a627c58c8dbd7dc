uniform mat4 uMatrix;
attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
varying float vLight;

void main() {
	vTexCoord = aTexCoord;
	vLight = 0.6 + 0.4 * max(dot(normalize(aNormal), vec3(0.0, 0.0, 1.0)), 0.0);
	gl_Position = uMatrix * aPosition;
}
