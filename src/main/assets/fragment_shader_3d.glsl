precision mediump float;
uniform sampler2D uTexture;
uniform vec4 uColor;
varying vec2 vTexCoord;
varying float vLight;

void main() {
	vec4 c = texture2D(uTexture, vTexCoord) * uColor;
	gl_FragColor = vec4(c.rgb * vLight, c.a);
}
