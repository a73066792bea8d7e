/*
 * Checks for NFC hardware, turns foreground NFC dispatch to an activity on or off, and builds a
 * vCard 2.1 NDEF message from a contact map keyed by AppConstants. The enable and disable calls
 * return false on a null activity or on any exception, which they log through AppLog. enableNFC
 * routes dispatched tags back to the same activity class with FLAG_ACTIVITY_CLEAR_TOP.
 */
package app.fendeZo.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.util.Log;

import java.util.HashMap;

/*
 *	NFC code Utils Class
 */

public class NfcCodeUtils {

	/**
	 * Returns true only when the context is non-null and the package manager reports the NFC
	 * system feature.
	 */
	public static boolean isDeviceContainNFC(Context aoContext) {
		boolean lisNFCExist = false;

		if (aoContext != null) {
			if (aoContext.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_NFC)) {
				lisNFCExist = true;
			} else
				lisNFCExist = false;
		} else
			lisNFCExist = false;
		return lisNFCExist;
	}
	
	public static boolean enableNFC(Activity aoActivity) {

		boolean lisNFCEnabled = false;

		if (aoActivity != null) {
			try {
				// getDefaultAdapter returns null on devices without NFC, so the dispatch call
				// below then throws, is caught, and false is returned.
				NfcAdapter NfcAdap = NfcAdapter.getDefaultAdapter(aoActivity);
				Intent NfcIntent = new Intent(aoActivity, aoActivity.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent lPendingIntent = PendingIntent.getActivity(
						aoActivity, 0, NfcIntent, 0);
				// Null filters and tech lists send every tag found while this activity is in the
				// foreground to the pending intent.
				NfcAdap.enableForegroundDispatch(aoActivity, lPendingIntent,
						null, null);
				lisNFCEnabled = true;
			} catch (Exception aoException) {
				AppLog.print_error(aoActivity,
						"Exception : " + aoException);
				lisNFCEnabled = false;
			}

		} else {
			Log.wtf("NfcCodeUtils", "Activity Null in EnableNFC");
			lisNFCEnabled = false;
		}

		return lisNFCEnabled;
	}

	public static boolean disableNFC(Activity aoActivity) {
		// The result starts as true and stays true on success; false comes only from a null
		// activity or a thrown exception.
		boolean lisNFCEnabled = true;

		if (aoActivity != null) {
			try {
				NfcAdapter NfcAdap = NfcAdapter.getDefaultAdapter(aoActivity);
				NfcAdap.disableForegroundDispatch(aoActivity);
				lisNFCEnabled = true;
			} catch (Exception aoException) {
				AppLog.print_error(aoActivity,
						"Exception: Disable NFC : " + aoException);
				lisNFCEnabled = false;
			}

		} else {
			Log.wtf("NfcCodeUtils", "Activity Null inDisableNFC");
			lisNFCEnabled = false;
		}

		return lisNFCEnabled;
	}

	/**
	 * Absent keys are not skipped: get returns null and the text "null" is written, so a map
	 * without an email yields the line EMAIL;INTERNET:null.
	 */
	public static NdefMessage generateContactVCard(HashMap<String, String> aoContactHashMap) {
		
		String lsVCardContentString = "BEGIN:VCARD\r\n";
		lsVCardContentString += "VERSION:2.1\r\n";
		lsVCardContentString += "N:" + aoContactHashMap.get(AppConstants.key_name)+ "\r\n";
		lsVCardContentString += "TEL;CELL:" + aoContactHashMap.get(AppConstants.key_cell_number) + "\r\n";
		lsVCardContentString += "TEL;Work:" + aoContactHashMap.get(AppConstants.key_work_number) + "\r\n";
		lsVCardContentString += "TEL;HOME:" + aoContactHashMap.get(AppConstants.key_home_number)+ "\r\n";
		lsVCardContentString += "ORG:" + aoContactHashMap.get(AppConstants.key_org)+ "\r\n";
		lsVCardContentString += "EMAIL;INTERNET:" + aoContactHashMap.get(AppConstants.key_email)+ "\r\n";
		lsVCardContentString += "URL:" + aoContactHashMap.get(AppConstants.key_website)+ "\r\n";
		// The two leading semicolons leave the post-office-box and extended-address parts empty,
		// so the stored address lands in the street part, e.g. ADR;POSTAL;WORK:;;Main St.
		String lsAddress = "ADR;POSTAL;WORK:";
		lsAddress += ";";
		lsAddress += ";";
		lsAddress += aoContactHashMap.get(AppConstants.key_address);
		lsVCardContentString += lsAddress + "\r\n";
		
		// END:VCARD closes the card last; getBytes encodes with the platform default charset.
		byte[] lsPayload = (lsVCardContentString  + "END:VCARD\r\n").getBytes();

		// The whole card becomes one MIME record of type text/x-vCard inside a one-record NDEF
		// message.
		NdefRecord loVCARDRecord = NdefRecord.createMime("text/x-vCard",lsPayload);

		return new NdefMessage(loVCARDRecord);
	}

}
