/*
 * Computes an MD5 digest incrementally, with four running state words, a total bit count and one
 * 64-byte block buffer as shared state. The updateHash overloads append bytes to the block, and
 * each time it fills, nextStep mixes it into the state through the four round helpers. getHash or
 * writeHash then pads the message, appends the bit count, runs the last step(s) and outputs the 16
 * state bytes. Both call clear afterwards, so the instance is ready for a new message without
 * reallocation.
 */
package com.sap.engine.lib.io.hash;

import com.sap.engine.lib.lang.Convert;

import java.util.Arrays;

/**
 * MD5 message digest implementation of the Hasher interface.
 */
public class MD5Hash implements Hasher {

	/**
	 * Digest length in bytes: four 32-bit state words.
	 */
	private static final int HASH_SIZE = 16;

	/**
	 * Running state words; clear sets them to the standard MD5 starting values.
	 */
	private int[] hashBuffer = null;

	/**
	 * Message length in bits; (bitsCount >>> 3) & 63 is the next free slot in inBuffer. For
	 * example, after 70 bytes it is 560, and 560 >>> 3 = 70, 70 & 63 = 6.
	 */
	private long bitsCount;

	/**
	 * The current partial 64-byte block; it is processed by nextStep as soon as it is full.
	 */
	private byte[] inBuffer = null;

	/**
	 * Scratch space for the 16 words that nextStep decodes from inBuffer.
	 */
	int[] inInt = null;

	/**
	 * Allocates the buffers and sets the initial state, so updateHash can be called at once.
	 */
	public MD5Hash() {
		init();
	}

	public void updateHash(int data) {
		// The slot is taken from the count before it is incremented; writing slot 63 completes the
		// block. The 64th byte, for example, has t = 63 and triggers nextStep.
		int t = (int)bitsCount;
		t = (t >>> 3) & 63;
		bitsCount += 8;
		inBuffer[t] = (byte)data;
		if (t == 63) {
			nextStep();
		}
	}

	public void updateHash(byte[] newBuff) {
		updateHash(newBuff, 0, newBuff.length);
	}

	public void updateHash(byte[] newBuff, int buffStart, int buffLength) {
		// The count is advanced for the whole input up front, so the early return below still
		// records the bytes it stores.
		int len = buffLength;
		int t = (int)bitsCount;
		bitsCount += (len << 3);
		t = (t >>> 3) & 63;
		// A partly filled block is topped up first. With 10 bytes buffered and 100 new ones, 54
		// complete the block, one step runs, and the remaining 46 fall through.
		if (t != 0) {
			int p = t;
			t = 64 - t;
			// If the input exactly fills the block, it takes the else branch, so that block is
			// processed immediately.
			if (len < t) {
				System.arraycopy(newBuff, buffStart, inBuffer, p, len);
				return;
			} else {
				System.arraycopy(newBuff, buffStart, inBuffer, p, t);
				nextStep();
				buffStart += t;
				len -= t;
			}//end of if lesser than required
		}//end of if not aligned
		while (len >= 64) {
			System.arraycopy(newBuff, buffStart, inBuffer, 0, 64);
			nextStep();
			buffStart += 64;
			len -= 64;
		}//end of while requires steps
		// The tail of fewer than 64 bytes goes to the block start; the next call finds its
		// position from bitsCount.
		System.arraycopy(newBuff, buffStart, inBuffer, 0, len);
	}

	public byte[] getHash() {
		byte[] rezult = new byte[HASH_SIZE];
		int p, t;

		// The message ends with the 0x80 marker byte. The last 8 bytes of the final block hold the
		// bit count, so if fewer than 8 bytes are then free the current block is zero-filled and
		// processed, and the count goes into one more block. With 60 bytes used, t is 3 and two
		// steps run.
		t = (int)((bitsCount >>> 3) & 63);
		p = t; inBuffer[p++] = (byte)0x80; t = 64 - p;
		if (t < 8) {
			Arrays.fill(inBuffer, p, inBuffer.length, (byte)0);
			nextStep();
			Arrays.fill(inBuffer, 0, 56, (byte)0);
		} else {
			Arrays.fill(inBuffer, p, 56, (byte)0);
		}//end of if/else
		// The bit count taken before padding fills the last 8 bytes, in the byte order
		// Convert.writeLongToByteArr uses.
		Convert.writeLongToByteArr(inBuffer, 56, bitsCount);
		nextStep();
		Convert.writeIntToByteArr(rezult, 0, hashBuffer[0]);
		Convert.writeIntToByteArr(rezult, 4, hashBuffer[1]);
		Convert.writeIntToByteArr(rezult, 8, hashBuffer[2]);
		Convert.writeIntToByteArr(rezult, 12, hashBuffer[3]);
		// Resetting here discards the message state, so calling getHash again returns the digest
		// of an empty message.
		clear();
		return rezult;
	}

	public void writeHash(byte[] target, int offset) {
		if (target == null) {
			throw new NullPointerException("Unable to write hash into a NULL byte[].");
		}
		// Both argument checks run before any state changes, so a rejected call leaves the running
		// hash intact.
		if ((offset + HASH_SIZE) > target.length) {
			throw new ArrayIndexOutOfBoundsException(
					"Target array not large enough to handle the hash (array length: " + target.length +
					"; offset: " + offset + ")");
		}//end of if not enough space in array

		int p, t;

		// Same padding and final block as in getHash, with the output written into the caller's
		// array.
		t = (int)((bitsCount >>> 3) & 63);
		p = t; inBuffer[p++] = (byte)0x80; t = 64 - p;
		if (t < 8) {
			Arrays.fill(inBuffer, p, inBuffer.length, (byte)0);
			nextStep();
			Arrays.fill(inBuffer, 0, 56, (byte)0);
		} else {
			Arrays.fill(inBuffer, p, 56, (byte)0);
		}//end of if/else
		Convert.writeLongToByteArr(inBuffer, 56, bitsCount);
		nextStep();

		Convert.writeIntToByteArr(target, offset, hashBuffer[0]);
		Convert.writeIntToByteArr(target, offset + 4, hashBuffer[1]);
		Convert.writeIntToByteArr(target, offset + 8, hashBuffer[2]);
		Convert.writeIntToByteArr(target, offset + 12, hashBuffer[3]);
		clear();
	}

	/**
	 * Allocates new arrays; clear writes into hashBuffer and inBuffer, so they must exist before
	 * it runs.
	 */
	public void init() {
		hashBuffer = new int[4];
		inBuffer = new byte[64];
		clear();
		inInt = new int[16];
	}

	/**
	 * Resets the state in place without allocating, and zeroes the block so stale bytes do not
	 * leak into padding.
	 */
	public void clear() {
		hashBuffer[0] = 0x67452301;
		hashBuffer[1] = 0xefcdab89;
		hashBuffer[2] = 0x98badcfe;
		hashBuffer[3] = 0x10325476;
		bitsCount = 0;
		Arrays.fill(inBuffer, (byte)0);
	}

	/**
	 * Each round helper adds a mixing function of x, y and z to w together with data, which the
	 * caller has already combined with that step's constant and message word. It then rotates left
	 * by s and adds x; the four helpers differ only in the mixing function.
	 */
	private int MD5Round1(int w, int x, int y, int z, int data, int s) {
		w += (z ^ (x & (y ^ z))) + data;
		w = (w << s) | (w >>> (32 - s));
		w += x;
		return w;
	}

	private int MD5Round2(int w, int x, int y, int z, int data, int s) {
		w += (y ^ (z & (x ^ y))) + data;
		w = (w << s) | (w >>> (32 - s));
		w += x;
		return w;
	}

	private int MD5Round3(int w, int x, int y, int z, int data, int s) {
		w += (x ^ y ^ z) + data;
		w = (w << s) | (w >>> (32 - s));
		w += x;
		return w;
	}

	private int MD5Round4(int w, int x, int y, int z, int data, int s) {
		w += (y ^ (x | ~z)) + data;
		w = (w << s) | (w >>> (32 - s));
		w += x;
		return w;
	}

	// processes the 64-byte block held in inBuffer
	private void nextStep() {
		// Decodes the block into 16 words, then runs four groups of 16 operations that rotate the
		// roles of a, b, c and d. Each group reads the words in its own order and uses its own
		// shift amounts.
		int i;
		int a, b, c, d;
		for (i = 0; i < 16; i++) {
			inInt[i] = Convert.byteArrToInt(inBuffer, (i * 4));
		}//end of for creating inInt
		a = hashBuffer[0];
		b = hashBuffer[1];
		c = hashBuffer[2];
		d = hashBuffer[3];
		a = MD5Round1(a, b, c, d, inInt[0] - 680876936, 7);
		d = MD5Round1(d, a, b, c, inInt[1] - 389564586, 12);
		c = MD5Round1(c, d, a, b, inInt[2] + 606105819, 17);
		b = MD5Round1(b, c, d, a, inInt[3] - 1044525330, 22);
		a = MD5Round1(a, b, c, d, inInt[4] - 176418897, 7);
		d = MD5Round1(d, a, b, c, inInt[5] + 1200080426, 12);
		c = MD5Round1(c, d, a, b, inInt[6] - 1473231341, 17);
		b = MD5Round1(b, c, d, a, inInt[7] - 45705983, 22);
		a = MD5Round1(a, b, c, d, inInt[8] + 1770035416, 7);
		d = MD5Round1(d, a, b, c, inInt[9] - 1958414417, 12);
		c = MD5Round1(c, d, a, b, inInt[10] - 42063, 17);
		b = MD5Round1(b, c, d, a, inInt[11] - 1990404162, 22);
		a = MD5Round1(a, b, c, d, inInt[12] + 1804603682, 7);
		d = MD5Round1(d, a, b, c, inInt[13] - 40341101, 12);
		c = MD5Round1(c, d, a, b, inInt[14] - 1502002290, 17);
		b = MD5Round1(b, c, d, a, inInt[15] + 1236535329, 22);

		a = MD5Round2(a, b, c, d, inInt[1] - 165796510, 5);
		d = MD5Round2(d, a, b, c, inInt[6] - 1069501632, 9);
		c = MD5Round2(c, d, a, b, inInt[11] + 643717713, 14);
		b = MD5Round2(b, c, d, a, inInt[0] - 373897302, 20);
		a = MD5Round2(a, b, c, d, inInt[5] - 701558691, 5);
		d = MD5Round2(d, a, b, c, inInt[10] + 38016083, 9);
		c = MD5Round2(c, d, a, b, inInt[15] - 660478335, 14);
		b = MD5Round2(b, c, d, a, inInt[4] - 405537848, 20);
		a = MD5Round2(a, b, c, d, inInt[9] + 568446438, 5);
		d = MD5Round2(d, a, b, c, inInt[14] - 1019803690, 9);
		c = MD5Round2(c, d, a, b, inInt[3] - 187363961, 14);
		b = MD5Round2(b, c, d, a, inInt[8] + 1163531501, 20);
		a = MD5Round2(a, b, c, d, inInt[13] - 1444681467, 5);
		d = MD5Round2(d, a, b, c, inInt[2] - 51403784, 9);
		c = MD5Round2(c, d, a, b, inInt[7] + 1735328473, 14);
		b = MD5Round2(b, c, d, a, inInt[12] - 1926607734, 20);

		a = MD5Round3(a, b, c, d, inInt[5] - 378558, 4);
		d = MD5Round3(d, a, b, c, inInt[8] - 2022574463, 11);
		c = MD5Round3(c, d, a, b, inInt[11] + 1839030562, 16);
		b = MD5Round3(b, c, d, a, inInt[14] - 35309556, 23);
		a = MD5Round3(a, b, c, d, inInt[1] - 1530992060, 4);
		d = MD5Round3(d, a, b, c, inInt[4] + 1272893353, 11);
		c = MD5Round3(c, d, a, b, inInt[7] - 155497632, 16);
		b = MD5Round3(b, c, d, a, inInt[10] - 1094730640, 23);
		a = MD5Round3(a, b, c, d, inInt[13] + 681279174, 4);
		d = MD5Round3(d, a, b, c, inInt[0] - 358537222, 11);
		c = MD5Round3(c, d, a, b, inInt[3] - 722521979, 16);
		b = MD5Round3(b, c, d, a, inInt[6] + 76029189, 23);
		a = MD5Round3(a, b, c, d, inInt[9] - 640364487, 4);
		d = MD5Round3(d, a, b, c, inInt[12] - 421815835, 11);
		c = MD5Round3(c, d, a, b, inInt[15] + 530742520, 16);
		b = MD5Round3(b, c, d, a, inInt[2] - 995338651, 23);

		a = MD5Round4(a, b, c, d, inInt[0] - 198630844, 6);
		d = MD5Round4(d, a, b, c, inInt[7] + 1126891415, 10);
		c = MD5Round4(c, d, a, b, inInt[14] - 1416354905, 15);
		b = MD5Round4(b, c, d, a, inInt[5] - 57434055, 21);
		a = MD5Round4(a, b, c, d, inInt[12] + 1700485571, 6);
		d = MD5Round4(d, a, b, c, inInt[3] - 1894986606, 10);
		c = MD5Round4(c, d, a, b, inInt[10] - 1051523, 15);
		b = MD5Round4(b, c, d, a, inInt[1] - 2054922799, 21);
		a = MD5Round4(a, b, c, d, inInt[8] + 1873313359, 6);
		d = MD5Round4(d, a, b, c, inInt[15] - 30611744, 10);
		c = MD5Round4(c, d, a, b, inInt[6] - 1560198380, 15);
		b = MD5Round4(b, c, d, a, inInt[13] + 1309151649, 21);
		a = MD5Round4(a, b, c, d, inInt[4] - 145523070, 6);
		d = MD5Round4(d, a, b, c, inInt[11] - 1120210379, 10);
		c = MD5Round4(c, d, a, b, inInt[2] + 718787259, 15);
		b = MD5Round4(b, c, d, a, inInt[9] - 343485551, 21);

		// The result is added to the previous state rather than replacing it, which chains each
		// block to all earlier ones.
		hashBuffer[0] += a;
		hashBuffer[1] += b;
		hashBuffer[2] += c;
		hashBuffer[3] += d;
	}

}
