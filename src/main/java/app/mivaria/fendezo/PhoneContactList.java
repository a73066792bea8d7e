/*
 * Lists the phone's contacts in a searchable grid and, when a tile is tapped, hands that contact
 * to TelneNorActivity for writing to an NFC card. onCreate wires up the search box and then starts
 * an AsyncTask. The task reads the contacts provider off the UI thread into rowItems, dropping
 * repeated display names and numbers, and on completion binds the grid and installs the tap
 * handler. Typing rebuilds filtered_item and the adapter by name prefix. Taps always index
 * filtered_item, so it must mirror whatever the grid shows. NFC support and enablement are checked
 * on each tap, with dialogs for each failure and for the write result.
 */
package app.mivaria.fendezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fendeZo.Utils.AppConstants;
import app.telnenor.models.ContactHolder;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactList extends FragmentActivity {

	/**
	 * Display names and phone numbers already seen by getContactsFromPhone; created in the
	 * constructor and cleared in finish.
	 */
	private ArrayList<String> checkNumbers, checkContacts;

	/**
	 * Every contact loaded from the phone, in provider order; the unfiltered source for each
	 * search.
	 */
	private List<ContactHolder> rowItems;

	private GridView contact_grid;

	private CustomListView adapter;

	/**
	 * Contacts currently shown in the grid. The click handler resolves a tapped position against
	 * this list, so it is replaced on every search and seeded with all of rowItems after loading.
	 */
	private List<ContactHolder> filtered_item;

	private EditText et_search;

	public PhoneContactList() {
		checkNumbers = new ArrayList<String>();
		checkContacts = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.color_dark_blue)));
		initUIComponents();
		// initUIComponents must run first, because the task appends to rowItems and filtered_item,
		// which it creates.
		new FetchContactsFromPhone().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.home_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.root_menu) {
			Intent help = new Intent().setClass(this, HelpActivity.class);
			startActivity(help);
		}
		return true;
	}

	private void initUIComponents() {
		filtered_item = new ArrayList<ContactHolder>();
		rowItems = new ArrayList<ContactHolder>();
		contact_grid = (GridView) findViewById(R.id.grid_contacts);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters the full list by the box's whole current text.
				setFilterDataInGridView(s + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private boolean isContainNFC(){
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
	}
	/**
	 * Case-insensitive prefix match on the display name: with value "jo", "John" and "joan" match
	 * but "Ajoy" does not. A new list and a new adapter are built each time, so positions in the
	 * grid and in filtered_item stay aligned.
	 */
	private void setFilterDataInGridView(String value) {
		filtered_item = new ArrayList<ContactHolder>();
		for (int i = 0; i < rowItems.size(); i++) {
			if (rowItems.get(i).getUser_name().toLowerCase().startsWith(value.toLowerCase()))
				filtered_item.add(rowItems.get(i));
		}
		adapter = new CustomListView(this, filtered_item);
		contact_grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the AsyncTask worker thread and only appends to rowItems; the grid is bound later on
	 * the UI thread.
	 */
	private void getContactsFromPhone() {

		String user_name="", user_phone="";
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// Reset for each contact so a contact without a phone number does not inherit the
				// previous contact's values.
				user_name="";user_phone="";
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// A contact whose display name was already seen is skipped entirely, so only the
				// first of several same-named contacts appears.
				if (!checkContacts.contains(name)) {
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[] { id }, null);
						// When a contact has several numbers, each overwrites the last, so only
						// the final row's number is kept.
						while (pCur.moveToNext()) {
							user_name = name;
							user_phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						pCur.close();
					}
					// A contact without a number reaches here with both fields empty. The empty
					// number is then recorded, so at most one such entry is added; any contact
					// whose number matches an earlier one is also left out.
					if (!checkNumbers.contains(user_phone)) {
						ContactHolder item = new ContactHolder(id, user_name, user_phone);
                       
						rowItems.add(item);
					}
					checkNumbers.add(user_phone);
					checkContacts.add(name);

				}

			}
		}
		cur.close();
	}

	/**
	 * Shows a non-cancelable alert with an OK button. With isSettings true it also offers a
	 * Settings button that opens the system NFC settings screen.
	 */
	private void generateInfoDialog(String msg, boolean isSettings) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhoneContactList.this);

		alertDialogBuilder.setTitle("PrintTap");

		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});
		if(isSettings){
		alertDialogBuilder.setNegativeButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
					}
				});
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Its only caller runs it after isContainNFC has confirmed the NFC feature, so the default
	 * adapter is expected to exist.
	 */
	public boolean isNfcEnableInDevice(Context context) {
		boolean isNfcEnabled = false;
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		if (nfcAdapter.isEnabled()) {
			isNfcEnabled = true;

		}
		return isNfcEnabled;
	}

	/**
	 * Shows a title-less dialog from the sample layout with a success or failure icon and the
	 * message; its button only dismisses it.
	 */
	private void generateDialog(String text, boolean isSuccess) {

		final Dialog d = new Dialog(PhoneContactList.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.sample);

		Button click = (Button) d.findViewById(R.id.click);
		ImageView icon = (ImageView) d.findViewById(R.id.iv_icon);

		if (isSuccess)
			icon.setBackgroundResource(R.drawable.sucess);
		else
			icon.setBackgroundResource(R.drawable.failure);

		TextView tv_mesg = (TextView) d.findViewById(R.id.tv_message);
		tv_mesg.setText(text);
		

		click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});
		d.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked, and any result other than OK or CANCELED shows no
		// dialog.
		if (resultCode == Activity.RESULT_OK)
			generateDialog("Contact sucessfully written to NFC card.", true);
		else if (resultCode == Activity.RESULT_CANCELED)
			generateDialog("Error in writing contact to NFC card. Please try Again.", false);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Drops the recorded names and numbers before the activity closes.
		checkNumbers.clear();
		checkContacts.clear();
		super.finish();
	}

	/**
	 * Grid adapter over its own copy of the given list, so later changes to that list do not reach
	 * it; a new adapter is made for each filter pass.
	 */
	public class CustomListView extends BaseAdapter {
		private Context context;
		private ArrayList<ContactHolder> row_item;

		public CustomListView(Context context, List<ContactHolder> objects) {

			this.context = context;
			row_item = new ArrayList<ContactHolder>();
			row_item.addAll(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutinflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Viewholder holder;
			// A tile is inflated only when no recycled view is offered. Recycled tiles carry their
			// Viewholder as the tag, so the child lookups run once per tile.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.inflate_contact_grid_item, null);
				holder = new Viewholder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.phoneNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.initialLetter = (TextView) convertView
						.findViewById(R.id.tv_initial_character);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			ContactHolder rowitem = row_item.get(position);
			holder.name.setText(rowitem.getUser_name());

			holder.phoneNumber.setText(rowitem.getUser_cell_phoneno());

			// The name is upper-cased before its first character is taken, so "alice" shows "A"
			// and gets the colour for A.
			String name = rowitem.getUser_name().toUpperCase();

			if (name.length() > 0) {
				holder.initialLetter.setText(name.charAt(0) + "");

				setBackgroundColor(name.charAt(0), holder.layout);

			} else {

				// An empty name shows "#", and '*' falls to the default colour in
				// setBackgroundColor.
				holder.initialLetter.setText("#");
				setBackgroundColor('*', holder.layout);

			}

			return convertView;
		}

		/**
		 * sets a background color chosen by the initial letter
		 */
		private void setBackgroundColor(char value, LinearLayout layout) {

			// J, L, Q, digits and any other character use the default dark blue. Several letters
			// share a colour; for example B, F, N and Y all map to indian red.
			switch (value) {
			case 'A':
			case 'I':
			case 'Z':
				layout.setBackgroundColor(getResources().getColor(R.color.color_sea_green));
				break;
			case 'B':
			case 'N':
			case 'Y':
				layout.setBackgroundColor(getResources().getColor(R.color.color_indian_red));
				break;
			case 'C':
			case 'O':
			case 'X':
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_yellow));
				break;

			case 'D':
			case 'M':
			case 'U':
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_pink));
				break;

			case 'E':
			case 'R':
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_orange));
				break;

			case 'F':
				layout.setBackgroundColor(getResources().getColor(R.color.color_indian_red));
				break;

			case 'G':
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_blue_grey));
				break;

			case 'H':
			case 'W':
				layout.setBackgroundColor(getResources().getColor(R.color.color_light_leafy_green));
				break;

			case 'K':
				layout.setBackgroundColor(getResources().getColor(R.color.color_orange));
				break;

			case 'P':
				layout.setBackgroundColor(getResources().getColor(R.color.color_peach_puff));
				break;

			case 'S':
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_blue_grey));
				break;
			case 'T':
			case 'V':
				layout.setBackgroundColor(getResources().getColor(R.color.color_chocklate));
				break;

			default:
				layout.setBackgroundColor(getResources().getColor(R.color.color_dark_blue));
				break;
			}

		}

		@Override
		public int getCount() {
			return row_item.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the contact; the tap handler reads contacts from
			// filtered_item instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a tile's child views and is stored as that tile's tag.
		 */
		private class Viewholder {
			TextView name;
			TextView initialLetter;
			TextView phoneNumber;
			LinearLayout layout;
		}
	}

	/**
	 * Loads contacts behind a non-cancelable progress dialog. onPreExecute and onPostExecute run
	 * on the UI thread around doInBackground on a worker.
	 */
	class FetchContactsFromPhone extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			generateWaitingDialog("Loading contacts from Phone. \nPlease wait . . . .");

		}

		private void generateWaitingDialog(String message) {

			progressDialog = new ProgressDialog(PhoneContactList.this);

			progressDialog.setTitle("PrintTap");
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			getContactsFromPhone();
			return null;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Seeds the filter list with all contacts so that taps before any search map to the
			// right entry. The adapter below keeps its own copy of rowItems.
			filtered_item.addAll(rowItems);

			adapter = new CustomListView(PhoneContactList.this, rowItems);
			contact_grid.setAdapter(adapter);
			contact_grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					// The feature check comes first because the enabled check reads the default
					// NFC adapter.
					if(isContainNFC()){
					if (isNfcEnableInDevice(PhoneContactList.this)) {

						Intent writer = new Intent().setClass(PhoneContactList.this,
								TelneNorActivity.class);
						Log.e("", "name is : "+filtered_item.get(position).getUser_name());
						// The chosen contact is passed to TelneNorActivity through static fields
						// on AppConstants, not intent extras, so they must be set before starting
						// it.
						AppConstants.name = filtered_item.get(position).getUser_name();
						AppConstants.cell_number = filtered_item.get(position)
								.getUser_cell_phoneno();
						AppConstants.id = filtered_item.get(position).getUser_id();

						// The write result comes back through onActivityResult, which shows the
						// success or failure dialog.
						startActivityForResult(writer, 1000);

					} else
						 generateInfoDialog("NFC Disabled: Please Enable NFC from settings menu",true);
					}
					else{
						generateInfoDialog("Your Phone does not support NFC.",false);	
					}

				}
			});
		}
	}
}
