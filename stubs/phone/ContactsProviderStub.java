/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. An in-memory SQLite database answers the contacts, phone, email and data URIs
 * with the columns that the app reads; selection, arguments and sort order go to SQLite as given.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers a new, empty provider for the contacts authority. */
	public static ContactsProviderStub register() {
		return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
	}

	/** Adds one contact with its data rows through the content resolver; empty values are left out. */
	public static void addContact(ContentResolver cr, long id, String name, String number,
			String email, String website, String company, String street) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts._ID, id);
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		String[][] rows = { { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number },
				{ Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email },
				{ Website.CONTENT_ITEM_TYPE, Website.URL, website },
				{ Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company },
				{ StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, street } };
		for (String[] row : rows) {
			if (row[2] != null && !row[2].isEmpty()) {
				ContentValues data = new ContentValues();
				data.put(ContactsContract.Data.CONTACT_ID, id);
				data.put(ContactsContract.Data.MIMETYPE, row[0]);
				data.put(row[1], row[2]);
				cr.insert(ContactsContract.Data.CONTENT_URI, data);
			}
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
				+ " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
				+ " WHERE contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')"
				+ " AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW data_view AS SELECT data.*, contacts_view.has_phone_number FROM data"
				+ " JOIN contacts_view ON data.contact_id = contacts_view._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		}
		String mimetype = mimetypeOf(uri);
		if (mimetype == null) {
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		}
		String where = ContactsContract.Data.MIMETYPE + " = ?"
				+ (selection == null ? "" : " AND (" + selection + ")");
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = mimetype;
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return db.query("data_view", projection, where, args, null, null, sortOrder);
	}

	private static String mimetypeOf(Uri uri) {
		if (uri.equals(Phone.CONTENT_URI)) {
			return Phone.CONTENT_ITEM_TYPE;
		}
		if (uri.equals(Email.CONTENT_URI)) {
			return Email.CONTENT_ITEM_TYPE;
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Contacts rows are inserted directly here, whereas the real provider does not allow a
		// contact to be created through the contacts URI.
		String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "data";
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the real provider returns the MIME type for each of its URIs.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// delete changes nothing and reports zero rows, and update below does the same, unlike the
		// real provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
