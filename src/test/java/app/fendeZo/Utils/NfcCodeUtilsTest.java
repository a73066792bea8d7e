/*
 * Checks NfcCodeUtils under Robolectric: the vCard NDEF message it builds from a contact map, NFC
 * detection through the package manager, and taking and releasing foreground dispatch through the
 * shadow NFC adapter.
 */
package app.fendeZo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcCodeUtilsTest {

	@Test
	public void vCardIsOneMimeRecordOfVersion21WithCrlfLines() {
		HashMap<String, String> contact = new HashMap<String, String>();
		contact.put(AppConstants.key_name, "Anna Berg");
		contact.put(AppConstants.key_cell_number, "111");
		contact.put(AppConstants.key_work_number, "222");
		contact.put(AppConstants.key_home_number, "333");
		contact.put(AppConstants.key_org, "Berg Design");
		contact.put(AppConstants.key_email, "anna@example.com");
		contact.put(AppConstants.key_website, "www.anna.example");
		contact.put(AppConstants.key_address, "Storgatan 12");

		NdefRecord[] records = NfcCodeUtils.generateContactVCard(contact).getRecords();

		assertEquals(1, records.length);
		assertEquals("text/x-vcard", records[0].toMimeType());
		// The expected payload fixes the field order and format: vCard 2.1 with every line ending
		// in CRLF, the three numbers tagged CELL, Work and HOME, and the address as the third ADR
		// component after two empty ones.
		assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Anna Berg\r\nTEL;CELL:111\r\nTEL;Work:222\r\nTEL;HOME:333\r\n"
				+ "ORG:Berg Design\r\nEMAIL;INTERNET:anna@example.com\r\nURL:www.anna.example\r\n"
				+ "ADR;POSTAL;WORK:;;Storgatan 12\r\nEND:VCARD\r\n", new String(records[0].getPayload()));
	}

	@Test
	public void nfcIsFoundOnlyWithTheFeature() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// A null activity gives false rather than an exception.
		assertFalse(NfcCodeUtils.isDeviceContainNFC(null));

		// The feature flag is read from the activity's package manager, so flipping it on the
		// shadow changes the answer without a new activity.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
		assertFalse(NfcCodeUtils.isDeviceContainNFC(activity));

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		assertTrue(NfcCodeUtils.isDeviceContainNFC(activity));
	}

	@Test
	public void dispatchIsTakenAndReleasedOnlyWhenTheAdapterCan() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

		assertTrue(NfcCodeUtils.enableNFC(activity));
		// ShadowNfcAdapter records the activity passed to enableForegroundDispatch and
		// disableForegroundDispatch, which is how these checks see that dispatch was taken and
		// then released.
		assertSame(activity, shadowOf(adapter).getEnabledActivity());
		assertTrue(NfcCodeUtils.disableNFC(activity));
		assertSame(activity, shadowOf(adapter).getDisabledActivity());

		assertFalse(NfcCodeUtils.enableNFC(null));
		assertFalse(NfcCodeUtils.disableNFC(null));
		// With the hardware marked absent, both calls report false, just as they do for a null
		// activity.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		assertFalse(NfcCodeUtils.enableNFC(activity));
		assertFalse(NfcCodeUtils.disableNFC(activity));
	}
}
