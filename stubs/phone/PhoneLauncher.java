/*
 * Start of the app on Robolectric, doing the phone's part and no more: it fills the contacts
 * stand-in from address_book.txt beside this file, starts the activity that the manifest names
 * as launcher, waits through the splash until the contact list has loaded, and prints the grid.
 * Run: mvn -q test -Dtest=PhoneLauncher
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mivaria.fendezo.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContactsProviderStub.register();
		long id = 1;
		for (String line : Files.readAllLines(Paths.get("stubs/phone/address_book.txt"))) {
			if (!line.startsWith("#")) {
				String[] f = line.split("\\|", -1);
				ContactsProviderStub.addContact(app.getContentResolver(), id++, f[0], f[1], f[2], f[3], f[4], f[5]);
			}
		}
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity list = openContactList(nextStarted(splash));
		List<String> cells = cells(list);
		System.out.println(list.getTitle() + ": " + cells.size() + " contacts");
		for (String cell : cells) {
			System.out.println(cell);
		}
	}

	/** What each cell of the contact grid shows: its initial, name and number. */
	public static List<String> cells(Activity list) {
		GridView grid = (GridView) list.findViewById(R.id.grid_contacts);
		ListAdapter adapter = grid.getAdapter();
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			cells.add("[" + text(cell, R.id.tv_initial_character) + "] " + text(cell, R.id.tv_name) + "  "
					+ text(cell, R.id.tv_number));
		}
		return cells;
	}

	public static CharSequence text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText();
	}

	/** Starts the activity that the intent names, as the system would. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the contact list from the intent and waits until its grid shows the contacts. */
	public static Activity openContactList(Intent intent) throws ClassNotFoundException {
		Activity list = launch(intent);
		waitFor(() -> ((GridView) list.findViewById(R.id.grid_contacts)).getAdapter() != null);
		return list;
	}

	/** Runs the main looper until the activity asks to start another, and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper, where the app's background work reports back, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
