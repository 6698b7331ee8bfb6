/*
 * Wraps another DataInput and turns its big-endian number reads into little-endian ones by
 * reversing the bytes of each result. The unsigned, float and double reads are built on the
 * reversed short, int and long reads, so each value is reversed only once.
 */
package com.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * A DataInput that reads multi-byte numbers little-endian, the byte order of the frames the
 * network core and the devices send. Bytes, text lines and UTF strings are read as the wrapped
 * input reads them.
 */
public class ReverseDataInput implements DataInput {

	/**
	 * Every read goes through to this input, so its position moves with each call.
	 */
	private DataInput m_dataInput;

	public ReverseDataInput(DataInput in) {
		m_dataInput = in;
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		m_dataInput.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		m_dataInput.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return m_dataInput.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return m_dataInput.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return m_dataInput.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return m_dataInput.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		// Example: the bytes 0x34 0x12 read as 0x3412 big-endian, and reversing them gives 0x1234.
		return Short.reverseBytes(m_dataInput.readShort());
	}

	@Override
	public int readUnsignedShort() throws IOException {
		// The mask clears the sign bits of the reversed short, so the bytes 0xFF 0xFF give 65535
		// rather than -1.
		return readShort() & 0xFFFF;
	}

	@Override
	public char readChar() throws IOException {
		return Character.reverseBytes(m_dataInput.readChar());
	}

	@Override
	public int readInt() throws IOException {
		return Integer.reverseBytes(m_dataInput.readInt());
	}

	@Override
	public long readLong() throws IOException {
		return Long.reverseBytes(m_dataInput.readLong());
	}

	@Override
	public float readFloat() throws IOException {
		// The int is already reversed, so its bits are in the right order before they become a
		// float.
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	@SuppressWarnings("deprecation")
	public String readLine() throws IOException {
		return m_dataInput.readLine();
	}

	@Override
	public String readUTF() throws IOException {
		return m_dataInput.readUTF();
	}
}
