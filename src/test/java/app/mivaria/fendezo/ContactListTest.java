package app.mivaria.fendezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.PhoneLauncher.cells;
import static phone.PhoneLauncher.launch;
import static phone.PhoneLauncher.nextStarted;
import static phone.PhoneLauncher.openContactList;
import static phone.PhoneLauncher.text;
import static phone.PhoneLauncher.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import phone.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	/**
	 * Five contacts are added but only three cells are expected. Anna Berg shows once with 111
	 * though she also has 222, and Andy Bell, who shares 111, does not show at all. The initial is
	 * upper case even for zoe.
	 */
	private static final List<String> ALL = Arrays.asList("[A] Anna Berg  111", "[Z] zoe Quinn  333",
			"[J] Julia Roth  444");

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// register gives a new, empty provider, so contacts never carry over from one test to the
		// next.
		ContactsProviderStub.register();
		ContactsProviderStub.addContact(app.getContentResolver(), 1, "Anna Berg", "111", null, null, null, null);
		ContactsProviderStub.addContact(app.getContentResolver(), 2, "Anna Berg", "222", null, null, null, null);
		ContactsProviderStub.addContact(app.getContentResolver(), 3, "Andy Bell", "111", null, null, null, null);
		ContactsProviderStub.addContact(app.getContentResolver(), 4, "zoe Quinn", "333", null, null, null, null);
		ContactsProviderStub.addContact(app.getContentResolver(), 5, "Julia Roth", "444", null, null, null, null);
	}

	private Activity openList() throws Exception {
		return openContactList(new Intent(app, PhoneContactList.class));
	}

	/**
	 * Builds a fresh cell for the position with no view to reuse and reads its background, which
	 * must be a plain ColorDrawable or the cast fails.
	 */
	private int cellColour(Activity list, int position) {
		GridView grid = (GridView) list.findViewById(R.id.grid_contacts);
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((ColorDrawable) cell.findViewById(R.id.layout_grid_item).getBackground()).getColor();
	}

	@Test
	public void launchShowsSplashThenOpensContactListAndFinishes() throws Exception {
		// The launcher intent comes from the manifest. It must name SplashActivity, which starts
		// the list and finishes itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = launch(launch);
		assertEquals(SplashActivity.class, splash.getClass());

		Intent next = nextStarted(splash);
		assertEquals(PhoneContactList.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void listShowsEachContactOnceAndColoursCellsByInitial() throws Exception {
		Activity list = openList();

		// The expected colours pin both the A and Z cells to sea green and the J cell to dark
		// blue.
		assertEquals(ALL, cells(list));
		assertEquals(app.getColor(R.color.color_sea_green), cellColour(list, 0));
		assertEquals(app.getColor(R.color.color_sea_green), cellColour(list, 1));
		assertEquals(app.getColor(R.color.color_dark_blue), cellColour(list, 2));
	}

	@Test
	public void searchKeepsPrefixMatchesInAnyCaseAndClearingShowsAll() throws Exception {
		Activity list = openList();
		EditText search = (EditText) list.findViewById(R.id.et_search);

		// ZO matches zoe in any case and as a prefix of the name. Emptying the box brings all
		// three cells back in their first order.
		search.setText("ZO");
		assertEquals(Arrays.asList("[Z] zoe Quinn  333"), cells(list));

		search.setText("");
		assertEquals(ALL, cells(list));
	}

	@Test
	public void helpMenuOpensTwoPagesAndItsButtonClosesIt() throws Exception {
		Activity list = openList();
		assertTrue(shadowOf(list).clickMenuItem(R.id.root_menu));
		// The menu item only asks for HelpActivity to start, so the activity is built here from
		// that intent.
		Intent next = nextStarted(list);
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, next).setup();
		Activity help = controller.get();

		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(2, pages.getCount());
		// Pages get their views only once the pager lays them out, so the looper runs until the
		// second page has one.
		waitFor(() -> pages.getItem(1).getView() != null);
		assertTrue(text(pages.getItem(0).getView(), R.id.tv_matter).toString().startsWith("Choose contact"));
		assertEquals("Tap the NFC card on the back of the Phone.", text(pages.getItem(1).getView(), R.id.tv_matter));

		// Recreated, as after a rotation: the restored first page keeps its text.
		Activity recreated = controller.recreate().get();
		waitFor(() -> recreated.findViewById(R.id.tv_matter) != null);
		assertTrue(text(recreated.findViewById(R.id.pager), R.id.tv_matter).toString().startsWith("Choose contact"));

		recreated.findViewById(R.id.button1).performClick();
		assertTrue(recreated.isFinishing());
	}
}
