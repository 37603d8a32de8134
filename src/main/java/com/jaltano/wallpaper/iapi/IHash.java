/*
 * Contract for hashing a string with either MD5 or SHA-256.
 */
package com.jaltano.wallpaper.iapi;

public interface IHash {
	String md5(String s);
	String sha256(String s);
}
