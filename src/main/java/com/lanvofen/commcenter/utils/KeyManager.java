/*
 * Provides a TEA-style block cipher over 32-bit words held in longs, plus a chained byte-array
 * mode built on it. xEncryptWithKey pads the input, packs it into little-endian words with
 * byteToULong, encrypts 8-byte blocks with tinyEncrypt while chaining each block to the one
 * before, and unpacks with ulongToByte. xDecryptWithKey reverses these steps with tinyDecrypt and
 * then strips the padding. UIFILTER keeps every intermediate within 32 bits, and the 16-byte key
 * becomes four words.
 */
package com.lanvofen.commcenter.utils;

public class KeyManager {

	/**
	 * Stored as a negative int, so adding it to a long sign-extends it, but the 32-bit mask after
	 * each addition makes the sum wrap like unsigned arithmetic.
	 */
	public static int TEA_DELTA =(int) 0x9e3779b9;
	public static int TEA_SUM = (int) 0xe3779b9 * 16;
	public static Long UIFILTER = Long.decode("0xFFFFFFFF");
	public static Short UBFILTER = Short.decode("0xFF");

	/*
	 * Encrypt data with TEA algorithm.
	 */
	protected static long[] tinyEncrypt(long[] data, long[] key, int _count) {
		long y = 0, z = 0, sun = 0;

		// The round count is a power of two; every caller here passes 4, which gives 16 rounds.
		int loopCount = 1 << _count;
		int DELTA = TEA_DELTA;

		int index;
		long a = 0, b = 0, c = 0, d = 0;

		long[] ret = new long[2];
		y = data[0];
		z = data[1];

		a = key[0];
		b = key[1];
		c = key[2];
		d = key[3];

		sun = 0;

		// Each round advances the sum, updates y from z, then updates z from the new y, masking
		// after every step so values stay in 0..2^32-1 and the right shift behaves as an unsigned
		// shift.
		for (index = 0; index < loopCount; index++) {
			sun += DELTA;
			sun &= UIFILTER;
			y += ((z << 4) + a) ^ (z + sun) ^ ((z >> 5) + b);
			y &= UIFILTER;
			z += ((y << 4) + c) ^ (y + sun) ^ ((y >> 5) + d);
			z &= UIFILTER;
		}

		ret[0] = y;
		ret[1] = z;

		return ret;
	}

	/*
	 * Decrypt with TEA algorithm
	 */
	public static long[] tinyDecrypt(long[] data, long[] key, int _count) {
		long y = 0, z = 0, sun = 0;

		long[] ret = new long[2];

		int loopCount = 1 << _count;
		int DELTA = TEA_DELTA;
		long a = 0, b = 0, c = 0, d = 0;

		// Starts at the sum reached after 1 << _count encryption rounds (delta times 16, masked to
		// 32 bits, for _count 4) and steps back by delta each round.
		sun = (DELTA << _count) & UIFILTER;
		y = data[0] & UIFILTER;
		z = data[1] & UIFILTER;

		a = key[0];
		b = key[1];
		c = key[2];
		d = key[3];

		int index = 0;

		// Undoes the rounds in reverse order: z before y, with the sum lowered only after both,
		// mirroring tinyEncrypt.
		for (index = 0; index < loopCount; ++index) {
			z -= ((y << 4) + c) ^ (y + sun) ^ ((y >> 5) + d);
			z &= UIFILTER;
			y -= ((z << 4) + a) ^ (z + sun) ^ ((z >> 5) + b);
			y &= UIFILTER;
			sun -= DELTA;
			sun &= UIFILTER;
		}

		ret[0] = y;
		ret[1] = z;

		return ret;
	}

	/*
	 * Decrypt with key
	 */
	public static byte[] xDecryptWithKey(byte[] binary, byte[] binningKey) {
		if (binary.length == 0)
			return null;
		// Input must be whole 8-byte blocks, at least two of them, and the key must be 16 bytes;
		// anything else returns null.
		if (binary.length < 16 || binary.length % 8 != 0)
			return null;
		if (binningKey.length != 16)
			return null;

		long[] key = byteToULong(binningKey);

		long[] edata = byteToULong(binary);

		// One spare word beyond the input, so the later shift by padding can read up to realbinlen
		// + padding without leaving the array.
		long[] ddata = new long[binary.length / 4 + 1];
		long[] _iv = { 0, 0 };
		long[] _ov = { 0, 0 };
		// The first block was encrypted without chaining, so it decrypts directly, and its output
		// seeds _iv.
		long[] hdata = tinyDecrypt(edata, key, 4);

		_iv[0] = hdata[0];
		_iv[1] = hdata[1];

		ddata[0] = hdata[0];
		ddata[1] = hdata[1];
		int j = 2;

		// For each block, XOR the ciphertext with the previous decrypted value, decrypt, then XOR
		// with the previous ciphertext block; this inverts the chain built by xEncryptWithKey.
		for (j = 2; j < binary.length / 4; j += 2) {

			_ov[0] = edata[j] ^ _iv[0];
			_ov[1] = edata[j + 1] ^ _iv[1];

			hdata = tinyDecrypt(_ov, key, 4);

			_iv[0] = hdata[0];
			_iv[1] = hdata[1];

			ddata[j] = hdata[0] ^ edata[j - 2];
			ddata[j + 1] = hdata[1] ^ edata[j - 1];

		}

		byte[] result = {};
		// the low 3 bits of the first byte hold the padding length
		int padding = (ulongToByte(ddata))[0] & 7;
		// Skips the header byte and padding run, 3 to 10 bytes; e.g. a 16-byte input whose low
		// bits are 2 gives padding 5 and, after the 7 trailing bytes are also dropped, a 4-byte
		// result.
		padding += 3;
		if (binary.length - padding - 7 < 0)
			return null;
		int realbinlen = (binary.length / 4 + 1) * 4 - padding;

		result = ulongToByte(ddata);

		for (j = 0; j < realbinlen; j += 1)
			result[j] = result[j + padding];

		byte[] ret = new byte[(int) (binary.length - padding - 7)];
		for (j = 0; j < ret.length; j += 1) {
			ret[j] = result[j];
		}

		return ret;
	}

	/*
	 * Encrypt with key
	 */

	public static byte[] xEncryptWithKey(byte[] toCheck, byte[] binningKey) {

		short[] PADDING_DATA = { 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD, 0xAD,
				0xAD, 0xAD };

		int j = 0;

		long[] key = byteToULong(binningKey);

		long[] edata = byteToULong(toCheck);

		short[] _edata;

		long previousData[] = { 0, 0 };
		long previousBuff[] = { 0, 0 };

		int paddfactor = toCheck.length;

		if (paddfactor < 1)
			return null;

		long untransformed[] = { 0, 0 };

		// Chooses padding so length + padding + 7 is a multiple of 8: a 5-byte input gives
		// (5+10)%8=7, 8-7=1, plus 3 is 4, and 5+4+7=16.
		paddfactor = (paddfactor + 10) % 8;

		if (paddfactor != 0)
			paddfactor = 8 - paddfactor;

		paddfactor += 3;
		int sizeofslice = (int) ((toCheck.length + paddfactor + 7) / 4);
		long[] paddedLong = new long[sizeofslice];
		_edata = ulongToShort(paddedLong);

		// first byte carries the padding length, followed by padding bytes
		_edata[0] = (short) (0xA8 | (paddfactor - 3));
		for (j = 0; j < paddfactor - 1; j++)
			_edata[j + 1] = PADDING_DATA[j];

		short[] message = ulongToShort(edata);

		for (j = 0; j < toCheck.length; j++)
			_edata[paddfactor + j] = message[j];

		// Zeroes the last seven bytes, which decryption removes from the output length.
		for (j = _edata.length - 1; j > _edata.length - 8; j--) {
			_edata[j] = 0;
		}

		long[] _rPaddedlong = byteToULong(_edata);
		// Each 8-byte block is XORed with the previous output block before encryption, and the
		// cipher result is XORed with the previous pre-encryption block; both start at zero for
		// the first block.
		for (j = 0; j < _rPaddedlong.length; j += 2) {
			untransformed[0] = _rPaddedlong[j] ^ previousBuff[0];
			untransformed[1] = _rPaddedlong[j + 1] ^ previousBuff[1];

			untransformed[1] = untransformed[1] & UIFILTER;

			long[] transformed = tinyEncrypt(untransformed, key, 4);

			transformed[0] = transformed[0] & UIFILTER;
			transformed[1] = transformed[1] & UIFILTER;

			previousBuff[0] = transformed[0];

			_rPaddedlong[j] = transformed[0] ^ previousData[0];
			_rPaddedlong[j + 1] = transformed[1] ^ previousData[1];

			_rPaddedlong[j] &= UIFILTER;
			_rPaddedlong[j + 1] &= UIFILTER;

			previousBuff[0] = _rPaddedlong[j];
			previousBuff[1] = _rPaddedlong[j + 1];

			previousData[0] = untransformed[0];
			previousData[1] = untransformed[1];
		}

		byte[] result = ulongToByte(_rPaddedlong);

		return result;
	}

	/**
	 * Packs bytes into little-endian 32-bit words, zero-padding to a multiple of 4, so bytes 01 02
	 * 03 04 become 0x04030201.
	 */
	public static long[] byteToULong(byte[] b) {
		int i;
		int j = 0;

		j = b.length / 4;
		j += b.length % 4 == 0 ? 0 : 1;

		if (b.length % 4 > 0) {
			byte[] nb = new byte[b.length + (4 - (b.length % 4))];
			for (i = 0; i < nb.length; i++) {
				if (i < b.length)
					nb[i] = b[i];
				else
					nb[i] = 0;
			}

			b = nb;
		}

		long[] out = new long[j];

		for (i = 0; i < j; i++)
			out[i] = Long.parseLong("0");

		for (i = 0; i < j; i++) {
			for (int k = 0; k < 4; k++) {
				out[i] = out[i] << 8;
				// The mask turns the signed byte into 0..255 before it is added.
				out[i] += (short) b[i * 4 + (3 - k)] & (short) UBFILTER;
			}
		}

		return out;
	}

	/**
	 * Uses the same little-endian packing for shorts, taking only each short's low 8 bits, so
	 * sign-extended values from ulongToShort pack correctly and a short tail leaves the high bytes
	 * zero.
	 */
	public static long[] byteToULong(short[] b) {
		int i = 0;
		int j = 0;

		j = b.length % 4 == 0 ? 0 : 1;
		j = b.length / 4 + j;

		long[] out = new long[j];

		for (i = 0; i < j; i++) {
			for (int k = 0; k < 4; k++) {
				if (i * 4 + k >= b.length)
					break;
				out[i] |= (long) (((short) b[i * 4 + k] & (short) UBFILTER) << (k * 8));
			}
		}

		return out;
	}

	/**
	 * Inverse of byteToULong: each word yields four bytes, lowest first, and bits above 32 are
	 * dropped.
	 */
	public static byte[] ulongToByte(long[] l) {
		byte[] out = new byte[l.length * 4];

		for (int i = 0; i < l.length; i++) {
			out[i * 4] = (byte) (l[i] >> 0);
			out[i * 4 + 1] = (byte) (l[i] >> 8);
			out[i * 4 + 2] = (byte) (l[i] >> 16);
			out[i * 4 + 3] = (byte) (l[i] >> 24);
		}

		return out;
	}

	/**
	 * Like ulongToByte, but each byte is sign-extended into a short.
	 */
	public static short[] ulongToShort(long[] l) {
		short[] out = new short[l.length * 4];

		for (int i = 0; i < l.length; i++) {
			out[i * 4] = (short) (byte) (l[i] >> 0);
			out[i * 4 + 1] = (short) (byte) (l[i] >> 8);
			out[i * 4 + 2] = (short) (byte) (l[i] >> 16);
			out[i * 4 + 3] = (short) (byte) (l[i] >> 24);
		}

		return out;
	}

}
