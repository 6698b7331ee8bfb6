package com.struct;

import java.io.DataInput;
import java.io.IOException;

/**
 * Header in front of each packet that the network core hands up: flag 0xAA55 (the bytes 55 AA),
 * command, body length and the serial number of the request the packet answers. Each is a 16-bit
 * value in the core's little-endian order, so it is read through ReverseDataInput. A length of
 * 0xFFFF marks a command that timed out; such a packet has no body.
 */
public class StructHeader {
	public static final int SIZE = 8; // Bytes of the header.
	public static final char FLAG = 0xAA55; // The bytes 55 AA in the stream.
	public static final char LENGTH_TIMEOUT = 0xFFFF; // Length of a timed-out command.
	
	private char m_u16Flag; // Packet flag.
	private char m_u16Command; // Command the packet answers.
	private char m_u16Length; // Body length after the header.
	private char m_u16Serial; // Serial number of the request, 0 when none.
	
	public void readObject(DataInput in) throws IOException {
		m_u16Flag = in.readChar();
		m_u16Command = in.readChar();
		m_u16Length = in.readChar();
		m_u16Serial = in.readChar();
	}
	
	public char getFlag() {
		return m_u16Flag;
	}
	
	public char getCommand() {
		return m_u16Command;
	}
	
	public char getLength() {
		return m_u16Length;
	}
	
	public char getSerial() {
		return m_u16Serial;
	}
}
