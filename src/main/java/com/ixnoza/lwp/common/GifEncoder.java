package com.ixnoza.lwp.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF89a. Every frame gets its own 256-colour local table from ColorQuantizer;
 * the logical screen takes the first frame's size.
 */
public class GifEncoder
{
	private OutputStream out;
	private int repeat = 0;
	private int delay = 0;
	private boolean firstFrame = true;

	private ByteArrayOutputStream data;
	private int bitBuffer;
	private int bitCount;

	public void start(OutputStream os) throws IOException
	{
		out = os;
		out.write("GIF89a".getBytes("US-ASCII"));
	}

	/**
	 * The loop count of the NETSCAPE2.0 extension; 0 loops forever.
	 */
	public void setRepeat(int repeat)
	{
		this.repeat = repeat;
	}

	/**
	 * The frame delay is kept in hundredths of a second, e.g. 5 fps gives 20.
	 */
	public void setFrameRate(float fps)
	{
		delay = Math.round(100f / fps);
	}

	public void addFrame(Bitmap bitmap) throws IOException
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		if (firstFrame)
		{
			// Logical screen descriptor: no global colour table, 8 bits per primary colour.
			writeShort(w);
			writeShort(h);
			out.write(0x70);
			out.write(0);
			out.write(0);

			// NETSCAPE2.0 application extension with the loop count.
			out.write(0x21);
			out.write(0xff);
			out.write(11);
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(3);
			out.write(1);
			writeShort(repeat);
			out.write(0);

			firstFrame = false;
		}

		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);

		// The quantizer takes packed 3-byte pixels; fed as r,g,b its colour map comes out in
		// the same order, as the GIF colour table needs.
		byte[] rgb = new byte[argb.length * 3];
		for (int i = 0; i < argb.length; i++)
		{
			rgb[3 * i] = (byte)(argb[i] >> 16);
			rgb[3 * i + 1] = (byte)(argb[i] >> 8);
			rgb[3 * i + 2] = (byte)argb[i];
		}
		ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, 10);
		byte[] colorTable = quantizer.quantize();

		byte[] indices = new byte[argb.length];
		for (int i = 0; i < argb.length; i++)
			indices[i] = (byte)quantizer.findClosest(rgb[3 * i] & 0xff, rgb[3 * i + 1] & 0xff, rgb[3 * i + 2] & 0xff);

		// Graphic control extension: no disposal method, no transparency, the frame delay.
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0);
		writeShort(delay);
		out.write(0);
		out.write(0);

		// Image descriptor at 0,0 with a local colour table of 2^(7+1) = 256 entries.
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(w);
		writeShort(h);
		out.write(0x87);
		out.write(colorTable);

		// LZW minimum code size 8, then the compressed data in sub-blocks of up to 255 bytes.
		out.write(8);
		byte[] compressed = compress(indices);
		for (int pos = 0; pos < compressed.length; pos += 255)
		{
			int len = Math.min(255, compressed.length - pos);
			out.write(len);
			out.write(compressed, pos, len);
		}
		out.write(0);
	}

	public void finish() throws IOException
	{
		out.write(0x3b);
		out.flush();
	}

	/**
	 * LZW with 8-bit roots: clear code 256, end code 257, codes from 9 up to 12 bits. A full
	 * table (4096 codes) is answered with a clear code and a fresh start.
	 */
	private byte[] compress(byte[] indices)
	{
		data = new ByteArrayOutputStream();
		bitBuffer = 0;
		bitCount = 0;

		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int codeSize = 9;
		int nextCode = 258;

		writeCode(256, codeSize);
		int prefix = indices[0] & 0xff;
		for (int i = 1; i < indices.length; i++)
		{
			int k = indices[i] & 0xff;
			Integer code = table.get((prefix << 8) | k);
			if (code != null)
			{
				prefix = code;
				continue;
			}

			writeCode(prefix, codeSize);
			if (nextCode < 4096)
			{
				table.put((prefix << 8) | k, nextCode++);
				// The decoder adds each entry one code later, so the width grows only once
				// the code 2^codeSize itself has been assigned.
				if (nextCode > (1 << codeSize))
					codeSize++;
			}
			else
			{
				writeCode(256, codeSize);
				table.clear();
				codeSize = 9;
				nextCode = 258;
			}
			prefix = k;
		}
		writeCode(prefix, codeSize);
		writeCode(257, codeSize);

		if (bitCount > 0)
			data.write(bitBuffer);

		return data.toByteArray();
	}

	/**
	 * Packs codes least significant bit first.
	 */
	private void writeCode(int code, int size)
	{
		bitBuffer |= code << bitCount;
		bitCount += size;
		while (bitCount >= 8)
		{
			data.write(bitBuffer & 0xff);
			bitBuffer >>= 8;
			bitCount -= 8;
		}
	}

	private void writeShort(int value) throws IOException
	{
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
