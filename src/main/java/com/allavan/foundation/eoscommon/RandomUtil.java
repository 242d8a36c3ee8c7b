/*
 * Generates random strings from one shared SecureRandom, choosing the alphabet by a type code
 * passed on to RandomStringUtils.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.system.annotation.Bizlet;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

/*
 * 功能: RandomUtil.
 */
@Bizlet("Random tools")
public class RandomUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	* 数字中加入大/小写字母和下划线
	*/
	private static String DIGIT_LETTER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";

	/**
	 * Type 0 gives digits, 1 letters, 2 letters and digits, and 3 characters from DIGIT_LETTER.
	 * Any other type falls back to digits only, so getRandomString(6, 9) yields six digits.
	 */
	@Bizlet(" Get random string")
	public static String getRandomString(int count, int type) {
		switch (type) {
		case 0:
			return RandomStringUtils.random(count, 0, 0, false, true, null, RANDOM);
		case 1:
			return RandomStringUtils.random(count, 0, 0, true, false, null, RANDOM);
		case 2:
			return RandomStringUtils.random(count, 0, 0, true, true, null, RANDOM);
		case 3:
			// The end bound DIGIT_LETTER.length() makes every character of the array selectable,
			// including the final underscore.
			return RandomStringUtils.random(count, 0, DIGIT_LETTER.length(), false, false, DIGIT_LETTER.toCharArray(), RANDOM);
		}
		return RandomStringUtils.random(count, 0, 0, false, true, null, RANDOM);
	}
}
