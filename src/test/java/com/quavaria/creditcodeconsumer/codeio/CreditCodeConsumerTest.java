package com.quavaria.creditcodeconsumer.codeio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request codes and refused vendor codes through CreditCodeConsumer with the real Cryptor.
 * Robolectric only because the code logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCodeConsumerTest {

	private static final byte[] INSTANCE_ID = {1, 2, 3, 4, 5, 6, 7, 8};
	private CreditCodeConsumer consumer;
	private byte[] requestNumber;

	@Before
	public void setUp() throws InstantiationException {
		consumer = new CreditCodeConsumer(INSTANCE_ID);
		requestNumber = consumer.createNewRequestNumber();
	}

	@Test
	public void requestCodeIsSixteenEncryptedBytesShownAsHexGroupsOfFour() {
		byte[] code = consumer.generateActivationRequestCode(requestNumber);
		byte[] otherNumber = consumer.createNewRequestNumber();

		assertEquals(4, requestNumber.length);
		assertFalse(Arrays.equals(requestNumber, otherNumber));
		assertEquals(16, code.length);
		// Encrypted: the instance id does not show in clear.
		assertFalse(Arrays.equals(INSTANCE_ID, Arrays.copyOf(code, 8)));
		assertFalse(Arrays.equals(code, consumer.generateActivationRequestCode(otherNumber)));
		String shown = CodeFormatter.formReadGroups(4, CodeFormatter.bytesToHex(code), "-");
		assertTrue(shown, shown.matches("[0-9A-F]{4}(-[0-9A-F]{4}){7}"));
	}

	@Test
	public void wrongLengthAndRandomCodesAreRefused() {
		assertNull(consumer.resolveVendorActivationCode(null, requestNumber));
		assertNull(consumer.resolveVendorActivationCode(new byte[16], requestNumber));
		assertNull(consumer.resolveVendorActivationCode(new byte[33], requestNumber));
		Random random = new Random(4);
		byte[] code = new byte[32];
		for (int i = 0; i < 200; i++) {
			random.nextBytes(code);
			assertNull(consumer.resolveVendorActivationCode(code, requestNumber));
		}
	}
}
