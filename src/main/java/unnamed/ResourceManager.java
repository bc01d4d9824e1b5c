/*
 * Loads game resources by numeric id into one shared buffer and turns them into images, strings
 * and streams, and stores records through CharMap. loadData caches the last id read into
 * dataBuffer, so loadImage, loadPaletteImage and openRecordStream all read that buffer, and a
 * later load replaces it. initResources must run first, because it allocates the buffers, the
 * fallback image returned when memory runs out and the CRC table that loadPaletteImage uses to
 * re-sign a recoloured palette chunk.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceManager {
	public static byte[] scratchBuffer;
	private static byte[] dataBuffer;
	private static int dataOffset;
	private static int dataLength;
	/**
	 * Id whose bytes are in dataBuffer; -1 after a failed load forces the next call to reread.
	 */
	private static int loadedId;
	private static long[] crcTable;
	static Bitmap fallbackImage;
	static ObjectCache cacheA;
	static ObjectCache cacheB;
	static ResourcePool objectPool;
	static Rect tableA;
	static Rect tableB;
	static PackedString textBuffer = new PackedString(2048);
	private static PackedString tempBuffer = new PackedString(2048);
	static PackedString spaceBuffer;
	private static byte[] sourceData = null;

	static {
		spaceBuffer = new PackedString(" ");
		new PackedString("");
	}

	final static void initResources() {
		// Each setup step runs only when Debug.isEnabled() returns true, and each reports its own
		// failure without stopping the later steps.
		if (Debug.isEnabled()) {
			try {
				scratchBuffer = new byte[8192];
				dataBuffer = new byte[10 * 8192];
				fallbackImage = createImage(4, 4);
				fallbackImage.graphics().setColor(16711935);
				fallbackImage.graphics().fillRect(0, 0, 3, 3);
				cacheA = new ObjectCache();
				cacheB = new ObjectCache();
				objectPool = new ResourcePool();
				tableA = new Rect();
				tableB = new Rect();
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("kaResMgr.java", 133);
			}
		}

		if (Debug.isEnabled()) {
			try {
				sourceData = Resources.readBytes(82);
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("kaResMgr.java", 136);
			}
		}

		if (Debug.isEnabled()) {
			try {
				CharMap.setup(sourceData);
				sourceData = null;
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("kaResMgr.java", 140);
			}
		}

		if (Debug.isEnabled()) {
			try {
				CharMap.setup(1);
				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("kaResMgr.java", 144);
			}
		}

		if (Debug.isEnabled()) {
			try {
				// CRC-32 lookup table used to re-sign patched PNG chunks
				crcTable = new long[256];

				// Each entry is the byte value shifted right eight times, with the reflected
				// polynomial XORed in whenever a 1 bit drops out; entry 0 stays 0.
				for (int i = 0; i < 256; ++i) {
					long crc = i;

					for (int bit = 0; bit < 8; ++bit) {
						if ((crc & 1L) != 0L) {
							crc = 0xedb88320L ^ crc >> 1;
						} else {
							crc >>= 1;
						}
					}

					crcTable[i] = crc;
				}

				GameHost.collectGarbage();
			} catch (Exception e) {
				Debug.report("kaResMgr.java", 147);
			}
		}

	}

	final static void copyResource(int id, PackedString dest) {
		CharMap.load(id, tempBuffer);
		dest.append(tempBuffer);
	}

	public final static PackedString loadBuffer(int id) {
		return CharMap.load(id, null);
	}

	/**
	 * Returns the shared tempBuffer, which the next text load through this class overwrites, so
	 * callers that keep the text must copy it.
	 */
	public final static PackedString loadTempBuffer(int id) {
		CharMap.load(id, tempBuffer);
		return tempBuffer;
	}

	public final static PackedString loadInto(int id, PackedString dest) {
		CharMap.load(id, tempBuffer);
		dest.setLength(0);
		dest.append(tempBuffer);
		return dest;
	}

	/**
	 * The resource is reread only when id differs from the cached one; with skipHeader the first
	 * two bytes stay in the buffer but fall outside the offset and length, so a 500-byte resource
	 * gives offset 2 and length 498.
	 */
	private static void loadData(int id, boolean skipHeader) {
		Resources resource = null;
		try {
			if (loadedId != id) {
				dataLength = (resource = new Resources(id)).size();
				resource.read(dataBuffer, 0, dataLength);
				if (skipHeader) {
					dataLength -= 2;
					dataOffset = 2;
				} else {
					dataOffset = 0;
				}

				loadedId = id;
			}
		} catch (Exception e) {
			// A failed load leaves nothing cached and nothing to read.
			loadedId = -1;
			dataLength = 0;
		} finally {
			if (resource != null)
				resource.close();
		}

	}

	private static Bitmap decodeImage(byte[] data, int offset, int length) {
		Object image = null;

		try {
			try {
				GameHost.collectGarbage();
				image = CharMap.decode(data, offset, length);
			} catch (OutOfMemoryError error) {
				// Locate the IHDR chunk to report the image dimensions
				int pos;
				// A miss leaves pos+3 at or past the end of the data, which the check below treats
				// as no header found.
				for (pos = offset; pos + 3 < offset + length && !(data[pos] == 73 && data[pos + 1] == 72 && data[pos + 2] == 68 && data[pos + 3] == 82); ++pos) {
					;
				}

				// The width and height are the two big-endian 32-bit values right after the tag.
				// Only the first failure is kept, because messageText is written only while empty.
				if (pos + 3 < offset + length) {
					int width = (data[pos + 4] & 255) << 24 | (data[pos + 5] & 255) << 16 | (data[pos + 6] & 255) << 8 | data[pos + 7] & 255;
					int height = (data[pos + 8] & 255) << 24 | (data[pos + 9] & 255) << 16 | (data[pos + 10] & 255) << 8 | data[pos + 11] & 255;
					if (GameMenu.messageText.size() == 0) {
						GameMenu.messageText.append("cI! ");
						GameMenu.messageText.appendInt(width);
						GameMenu.messageText.append(",");
						GameMenu.messageText.appendInt(height);
					}
				} else if (GameMenu.messageText.size() == 0) {
					GameMenu.messageText.append("cI! nd");
				}

				image = fallbackImage;
			}
		} catch (Exception e) {
			image = fallbackImage;
		}

		return (Bitmap) image;
	}

	public final static Bitmap createImage(int width, int height) {
		Object image = null;

		try {
			GameHost.collectGarbage();
			image = CharMap.create(width, height);
		} catch (OutOfMemoryError error) {
			image = fallbackImage;
			if (GameMenu.messageText.size() == 0) {
				GameMenu.messageText.append("cI! ");
				GameMenu.messageText.appendInt(width);
				GameMenu.messageText.append(",");
				GameMenu.messageText.appendInt(height);
			}
		}

		return (Bitmap) image;
	}

	public final static Bitmap loadImage(int id) {
		loadData(id, false);
		return decodeImage(dataBuffer, dataOffset, dataLength);
	}

	private static Bitmap loadPaletteImage(int id, byte[] palette, int paletteOffset, int tint) {
		Object result = null;
		// A palette load skips the two-byte header; a tinted load keeps the whole resource.
		loadData(id, palette != null);
		int len = dataLength;
		int start = dataOffset;
		byte[] src = dataBuffer;
		int p = start;

		// Locate the PLTE chunk
		int palIndex;
		while (true) {
			// The scan stops four bytes short of the end so the four-byte comparison stays in
			// bounds; with no PLTE tag nothing is decoded and null is returned.
			if (p >= start + len - 4) {
				palIndex = -1;
				break;
			}

			if (src[p] == 80 && src[p + 1] == 76 && src[p + 2] == 84 && src[p + 3] == 69) {
				palIndex = p;
				break;
			}

			++p;
		}

		int pos = palIndex;
		if (palIndex >= 0) {
			// The entry count is the chunk length, taken from the two bytes before the tag,
			// divided by three; a length of 48 gives 16 entries.
			int count = ((dataBuffer[pos - 2] & 255) << 8 | dataBuffer[pos - 1] & 255) / 3;
			int chunkStart = pos;
			int outStart = 0;
			byte[] scratch;
			// The saved bytes go after the data when dataBuffer is the scratch buffer and there is
			// room, into a new array when there is not, and otherwise to the start of
			// scratchBuffer.
			if (dataBuffer == scratchBuffer) {
				if (dataLength + count < 8192) {
					scratch = scratchBuffer;
					outStart = dataLength;
				} else {
					scratch = new byte[count];
				}
			} else {
				scratch = scratchBuffer;
			}

			pos += 4;

			int j;
			// One byte is saved per entry: consecutive bytes when an external palette is given, or
			// the first byte of each RGB triple when tinting; each saved byte is then used as an
			// index or an intensity.
			for (j = 0; j < count; ++j) {
				scratch[outStart + j] = dataBuffer[pos + (palette != null ? j : j * 3)];
			}

			for (j = 0; j < count; ++j) {
				int idx = scratch[outStart + j] & 255;
				// Each entry is rewritten as three bytes: the RGB triple at that index of palette,
				// or the intensity scaled by each tint channel, so intensity 200 with tint
				// 0xFF8000 gives 199, 100 and 0.
				if (palette != null) {
					dataBuffer[pos++] = palette[paletteOffset + idx * 3];
					dataBuffer[pos++] = palette[paletteOffset + idx * 3 + 1];
					dataBuffer[pos++] = palette[paletteOffset + idx * 3 + 2];
				} else {
					dataBuffer[pos++] = (byte) ((idx & 255) * (tint >> 16) >> 8);
					dataBuffer[pos++] = (byte) ((idx & 255) * (tint >> 8 & 255) >> 8);
					dataBuffer[pos++] = (byte) ((idx & 255) * (tint & 255) >> 8);
				}
			}

			// Recompute the CRC of the rewritten PLTE chunk
			int crcLen = 4 + count * 3;
			int crcStart = chunkStart;
			long crc = 4294967295L;

			for (int m = 0; m < crcLen; ++m) {
				crc = crcTable[(int) ((crc ^ dataBuffer[crcStart + m]) & 255L)] ^ crc >> 8;
			}

			int checksum = (int) (crc ^ 4294967295L);
			int crcIndex = crcStart + crcLen;
			dataBuffer[crcIndex] = (byte) (checksum >> 24);
			dataBuffer[crcIndex + 1] = (byte) (checksum >> 16);
			dataBuffer[crcIndex + 2] = (byte) (checksum >> 8);
			dataBuffer[crcIndex + 3] = (byte) checksum;
			GameHost.collectGarbage();
			result = decodeImage(dataBuffer, dataOffset, dataLength);
			GameHost.collectGarbage();
			int outPos = chunkStart + 4;

			// Restore the original palette bytes
			for (int q = 0; q < count; ++q) {
				dataBuffer[outPos] = scratch[outStart + q];
				outPos += palette != null ? 1 : 3;
			}
		}

		return (Bitmap) result;
	}

	public final static Bitmap loadImageWithPalette(int id, byte[] palette, int paletteOffset) {
		return loadPaletteImage(id, palette, paletteOffset, 0);
	}

	public final static Bitmap loadImageTinted(int id, int tint) {
		return loadPaletteImage(id, null, 0, tint);
	}

	/**
	 * Reads the w by h region into an int array with row stride w and builds a new image from it.
	 */
	public final static Bitmap cropImage(Bitmap src, int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		src.getRgb(pixels, w, x, y, w, h);
		return CharMap.fromRgb(pixels, w, h, 256);
	}

	public final static Bitmap copyImage(Bitmap src) {
		return cropImage(src, 0, 0, src.image.getWidth(), src.image.getHeight());
	}

	public final static int readRecordInto(int id, byte[] buffer, int offset) {
		Resources resource = null;
		try {
			int size = (resource = new Resources(id)).size();
			resource.skip(0L);
			return resource.read(buffer, 0, size);
		} catch (Exception e) {
			return 0;
		} finally {
			if (resource != null)
				resource.close();
		}
	}

	/**
	 * Returns null rather than throwing when the resource cannot be opened or read.
	 */
	public final static byte[] readRecordBytes(int id, int offset, int length) {
		try {
			Resources resource;
			byte[] data = new byte[length];
			(resource = new Resources(id)).skip(offset);
			resource.read(data, 0, length);
			resource.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public final static int recordSize(int id) {
		try {
			Resources resource;
			int size = (resource = new Resources(id)).size();
			resource.close();
			return size;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Each byte becomes one char without decoding, so values 0 to 255 map straight to chars.
	 */
	final static void readChars(DataInputStream stream, PackedString dest, int count) throws IOException {
		dest.setLength(count);

		for (int index = 0; index < count; ++index) {
			dest.setCharAt(index, (char) stream.readUnsignedByte());
		}

	}

	/**
	 * The stream reads dataBuffer directly, so loading a different id before the stream is
	 * consumed changes what it returns.
	 */
	public final static DataInputStream openRecordStream(int id) {
		try {
			loadData(id, false);
			return new DataInputStream(new ByteArrayInputStream(dataBuffer, dataOffset, dataLength));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first length bytes of data are copied into a fresh array, so CharMap.store gets its own
	 * array rather than the caller's buffer; any exception gives false.
	 */
	final static boolean writeRecord(int id, byte[] data, int offset, int length) {
		boolean result = true;

		try {
			byte[] copy = new byte[length];
			System.arraycopy(data, 0, copy, 0, length);
			CharMap.store(id, copy);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	final static boolean saveRecord(int id, byte[] data, int length) {
		return writeRecord(id, data, 0, length);
	}

	final static int copyRecordInto(int id, byte[] dest, int offset) {
		int len = 0;

		try {
			byte[] rec;
			len = (rec = CharMap.fetch(id)).length;
			System.arraycopy(rec, 0, dest, 0, len);
		} catch (Exception e) {
			;
		}

		return len;
	}

	final static boolean deleteRecord(int id) {
		boolean result = true;

		try {
			CharMap.remove(id);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	final static boolean isRecordMissing(int id) {
		if (!CharMap.exists(id)) {
			return true;
		} else {
			return false;
		}
	}
}
