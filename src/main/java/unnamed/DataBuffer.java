package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer read and written in order, big-endian ints, as the level asset and the saved game use it.
 */
public class DataBuffer {

	private byte[] data;
	private int position = 0;
	private ByteArrayOutputStream out;

	public DataBuffer() {
		out = new ByteArrayOutputStream();
		data = new byte[0];
	}

	public DataBuffer(byte[] bytes) {
		this();
		data = bytes != null ? bytes : new byte[0];
		// The given bytes are copied into the output first, so writes append after them.
		out.write(data, 0, data.length);
	}

	public int readInt() {
		return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
	}

	public byte readByte() {
		// Reading past the end gives 0 rather than failing, so readInt there gives 0.
		return position < data.length ? data[position++] : 0;
	}

	public void writeInt(int value) {
		writeByte((byte)(value >> 24));
		writeByte((byte)(value >> 16));
		writeByte((byte)(value >> 8));
		writeByte((byte)value);
	}

	public void writeByte(byte value) {
		out.write(value);
		data = out.toByteArray();
	}

	/** The number of bytes the buffer holds, read or not. */
	public int available() {
		return data.length;
	}

	public void skip(int count) {
		// This may move past the end; later reads then give 0.
		position += count;
	}

	public byte[] toByteArray() {
		return data;
	}
}
