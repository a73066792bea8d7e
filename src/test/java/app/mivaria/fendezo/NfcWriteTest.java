/*
 * Follows a contact from the grid to a tag. The list checks NFC and starts TelneNorActivity for
 * result, and the writer loads the contact into the static AppConstants fields and animates. A tag
 * delivered by newIntent is then written, and the list shows the outcome in a dialog. Tags come
 * from StubTag, and ShadowTagTechnology lets the framework's Ndef and NdefFormatable really
 * connect to them.
 */
package app.mivaria.fendezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.PhoneLauncher.openContactList;
import static phone.PhoneLauncher.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import app.fendeZo.Utils.AppConstants;
import phone.ContactsProviderStub;
import phone.ShadowTagTechnology;
import phone.StubTag;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTagTechnology.class)
public class NfcWriteTest {

	private Application app;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The AppConstants fields are static and outlive a test, so they are blanked first.
		// Otherwise values left by an earlier test could satisfy the checks on what the writer
		// loads.
		AppConstants.id = AppConstants.name = AppConstants.cell_number = "";
		AppConstants.email = AppConstants.website = AppConstants.org = AppConstants.address = "";
		ContactsProviderStub.register();
		ContactsProviderStub.addContact(app.getContentResolver(), 7, "Anna Berg", "+46 70 123", "anna@example.com",
				"www.anna.example", "Berg Design", "Storgatan 12");
		list = openContactList(new Intent(app, PhoneContactList.class));
	}

	/**
	 * The adapter is only looked up when the feature is on, so the enabled state applies only
	 * then.
	 */
	private void nfc(boolean feature, boolean enabled) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, feature);
		if (feature) {
			shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
		}
	}

	private void pickFirstContact() {
		GridView grid = (GridView) list.findViewById(R.id.grid_contacts);
		// Clicks position 0 with a freshly built cell and id 0, as a touch on the first cell
		// would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	/** Picks the contact and opens the writer it starts. */
	private ActivityController<TelneNorActivity> startWriter() {
		nfc(true, true);
		pickFirstContact();
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The list must start the writer for result with request code 1000.
		assertEquals(1000, started.requestCode);
		return Robolectric.buildActivity(TelneNorActivity.class, started.intent).setup();
	}

	/** Opens the writer and waits until it has loaded the details. */
	private ActivityController<TelneNorActivity> openWriter() {
		ActivityController<TelneNorActivity> writer = startWriter();
		// Precondition: the writer shows a dialog while it loads. With none, getLatestDialog gives
		// null and this line throws.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return writer;
	}

	/** Hands a tag to the writer, then its result back to the list. */
	private int tap(ActivityController<TelneNorActivity> writer, String action, StubTag tag) {
		writer.newIntent(new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag.getTag()));
		assertTrue(writer.get().isFinishing());
		int result = shadowOf(writer.get()).getResultCode();
		// The writer and the list are built separately, so the writer's result code is handed to
		// the list by hand.
		shadowOf(list).receiveResult(new Intent(app, TelneNorActivity.class), result, null);
		return result;
	}

	/** Runs the main looper for a while, so that the writer's animation rounds can report back. */
	private void pause(long millis) {
		// This is a wall-clock wait inside waitFor; 2000 ms stays well under its 10000 ms limit,
		// beyond which it throws.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void pickingAContactNeedsNfcPresentAndOn() {
		nfc(false, false);
		pickFirstContact();
		// Without the feature, an alert refuses the pick. With the feature on but NFC switched
		// off, the alert's negative button opens the NFC settings.
		assertEquals("Your Phone does not support NFC.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		nfc(true, false);
		pickFirstContact();
		AlertDialog disabled = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(disabled).getMessage().toString().startsWith("NFC Disabled"));
		disabled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's effect is posted, so the main looper is run before checking. The assertNull
		// after it shows that only one activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void writerLoadsTheContactAnimatesAndTakesNfcDispatchWhileShown() {
		ActivityController<TelneNorActivity> writer = openWriter();

		// The id is read back as the string 7, and every detail added in setUp lands in
		// AppConstants.
		assertEquals("7", AppConstants.id);
		assertEquals("Anna Berg", AppConstants.name);
		assertEquals("+46 70 123", AppConstants.cell_number);
		assertEquals("anna@example.com", AppConstants.email);
		assertEquals("www.anna.example", AppConstants.website);
		assertEquals("Berg Design", AppConstants.org);
		assertEquals("Storgatan 12", AppConstants.address);
		waitFor(() -> !shadowOf((View) writer.get().findViewById(R.id.nfc_1)).getAnimations().isEmpty());
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		assertSame(writer.get(), shadowOf(adapter).getEnabledActivity());

		// Foreground dispatch is held only while the writer is resumed, and pausing releases it.
		writer.pause();
		assertSame(writer.get(), shadowOf(adapter).getDisabledActivity());
	}

	@Test
	public void ndefTagGetsTheVCardAndListShowsSuccess() {
		StubTag tag = StubTag.ndef(1024);
		assertEquals(Activity.RESULT_OK, tap(openWriter(), NfcAdapter.ACTION_NDEF_DISCOVERED, tag));

		NdefMessage written = tag.ndefRead(0);
		assertEquals(1, written.getRecords().length);
		assertEquals("text/x-vcard", written.getRecords()[0].toMimeType());
		String card = new String(written.getRecords()[0].getPayload());
		for (String line : new String[] { "N:Anna Berg", "TEL;CELL:+46 70 123", "EMAIL;INTERNET:anna@example.com",
				"URL:www.anna.example", "ORG:Berg Design", "ADR;POSTAL;WORK:;;Storgatan 12" }) {
			// Each field must appear as a whole CRLF-terminated line; their order is not checked
			// here.
			assertTrue(line, card.contains(line + "\r\n"));
		}
		assertEquals("Contact sucessfully written to NFC card.", dialogMessage());
	}

	@Test
	public void tooSmallTagIsLeftUnwritten() {
		StubTag tag = StubTag.ndef(32);
		// A 32-byte tag cannot hold this vCard, so StubTag refuses the write. The writer ends with
		// code 1, which is neither RESULT_OK (-1) nor RESULT_CANCELED (0), and shows a toast.
		assertEquals(1, tap(openWriter(), NfcAdapter.ACTION_NDEF_DISCOVERED, tag));

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NFC size is small"));
		assertNull(tag.ndefRead(0));
	}

	@Test
	public void blankTagIsFormattedWithTheVCard() {
		StubTag tag = StubTag.formatable(1024);
		// A blank formatable tag arrives by ACTION_TAG_DISCOVERED. The writer formats it, and the
		// vCard can then be read back from it.
		assertEquals(Activity.RESULT_OK, tap(openWriter(), NfcAdapter.ACTION_TAG_DISCOVERED, tag));

		assertTrue(new String(tag.ndefRead(0).getRecords()[0].getPayload()).contains("N:Anna Berg\r\n"));
		assertEquals("Contact sucessfully written to NFC card.", dialogMessage());
	}

	@Test
	public void tagTappedWhileDetailsLoadIsLeftUnwritten() {
		// The paused executor holds back AsyncTask work, so the details never load. The tapped tag
		// must then be ignored: the writer stays open and the tag stays empty.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ActivityController<TelneNorActivity> writer = startWriter();
		StubTag tag = StubTag.ndef(1024);
		writer.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.getTag()));

		assertFalse(writer.get().isFinishing());
		assertNull(tag.ndefRead(0));
	}

	@Test
	public void backFromTheWriterShowsTheErrorAndStopsTheAnimation() {
		ActivityController<TelneNorActivity> writer = openWriter();
		writer.get().onBackPressed();
		ShadowView nfc1 = shadowOf((View) writer.get().findViewById(R.id.nfc_1));
		pause(2000);
		// The animations are cleared after two seconds, and none are found two seconds later. This
		// shows that no further round was started once back was pressed.
		nfc1.clearAnimations();
		pause(2000);
		assertTrue(nfc1.getAnimations().isEmpty());

		assertEquals(Activity.RESULT_CANCELED, shadowOf(writer.get()).getResultCode());
		shadowOf(list).receiveResult(new Intent(app, TelneNorActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("Error in writing contact to NFC card. Please try Again.", dialogMessage());
	}
}
