/*
 * Encrypts and decrypts strings with textbook RSA using fixed exponents E and D and modulus N. The
 * message integer is split into blocks small enough for the modulus. The ciphertext is packed as
 * one big integer and carried as Base64 text, and decrypt undoes encrypt block by block.
 */
package com.aldetec.cheesetower.other;

import com.doodlemobile.gamecenter.utils.Base64;

import java.math.BigInteger;

public class RSA 
{
	private static final BigInteger E = new BigInteger("139");
	private static final BigInteger N = new BigInteger("4030117739");
	private static final BigInteger D = new BigInteger("550857763");
	
	public static String encrypt(String str)
	{
		BigInteger m = new BigInteger(str.getBytes());
		BigInteger c = new BigInteger("0");
		// N has 32 bits, so plaintext is cut into 31-bit blocks, each below N, while each
		// encrypted block takes a 32-bit slot.
		BigInteger bitmask = new BigInteger("2").pow(N.bitLength() - 1).subtract(new BigInteger("1"));
		int cnt = 0;
		// compareTo returns 1 only when strictly greater, so the last block, at most the mask, is
		// handled after the loop.
		while (m.compareTo(bitmask) == 1)
		{
			c = m.and(bitmask).modPow(E, N).shiftLeft(N.bitLength() * cnt).or(c);
			m = m.shiftRight(N.bitLength() - 1);
			cnt++;
		}
		
		c = m.modPow(E, N).shiftLeft(N.bitLength() * cnt).or(c);
		
		String result = new String(Base64.encode(c.toByteArray()));
		return result;
	}
	
	public static String decrypt(String cryptstr)
	{
		BigInteger c = new BigInteger(Base64.decode(cryptstr.getBytes()));
		BigInteger m = new BigInteger("0");
		// This is a full 32-bit mask, matching the slot width that encrypt wrote.
		BigInteger bitmask = new BigInteger("2").pow(N.bitLength()).subtract(new BigInteger("1"));
		int cnt = 0;
		while (c.compareTo(bitmask) == 1)
		{
			// Decrypted blocks go back at 31-bit steps, the width encrypt took them from.
			m = c.and(bitmask).modPow(D, N).shiftLeft((N.bitLength() - 1) * cnt).or(m);
			c = c.shiftRight(N.bitLength());
			cnt++;
		}
		
		m = c.modPow(D, N).shiftLeft((N.bitLength() - 1) * cnt).or(m);
		String result = new String(m.toByteArray());
		System.out.println(m);
		return result;
	}
}
