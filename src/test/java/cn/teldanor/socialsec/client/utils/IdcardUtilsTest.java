/*
 * Checks that getMaskDisplayString keeps the first six and last four characters and stars the
 * rest: 18 characters give eight stars, 11 give one, 10 give none, and null gives null.
 */
package cn.teldanor.socialsec.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IdcardUtilsTest {

	@Test
	public void masksAllButTheFirstSixAndLastFourCharacters() {
		assertEquals("110101********123X", IdcardUtils.getMaskDisplayString("11010119900101123X"));
		assertEquals("123456*8901", IdcardUtils.getMaskDisplayString("12345678901"));
		assertEquals("1234567890", IdcardUtils.getMaskDisplayString("1234567890"));
		assertNull(IdcardUtils.getMaskDisplayString(null));
	}
}
