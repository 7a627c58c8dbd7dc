package unnamed;

public class Color {
	// red, green, blue, alpha components
	public float red;
	public float green;
	public float blue;
	public float alpha;

	// initialize color as opaque white
	public Color() {
		red = 1;
		green =1;
		blue = 1;
		alpha = 1;
	}
	// initialize color with custom components
	public Color(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}
	// initialize opaque color with components from 0 to 255
	public Color(int r, int g, int b) {
		// Integer 0 to 255 maps to 0.0 to 1.0, e.g. 128 becomes about 0.502.
		red = r / 255.0f;
		green = g / 255.0f;
		blue = b / 255.0f;
		alpha = 1.0f;
	}
	// set color components from 0 to 255
	public void setColor(int r, int g, int b, int a) {
		red = r / 255.0f;
		green = g / 255.0f;
		blue = b / 255.0f;
		alpha = a / 255.0f;
	}
	// for use with pixel array creation: get packed opaque RGB from separate 0 to 255 values
	public static int packOpaqueRgb(int r, int g, int b) {
		// Alpha is forced to 0xff; inputs outside 0 to 255 spill into neighbouring channels, e.g.
		// r = 256 sets the alpha's low bit instead of red.
		return (0xff000000) | (r << 16) | (g << 8) | b;
	}
}
