/*
 * Writes a contact, found by the id in AppConstants, to an NFC tag as a vCard. onCreate loads the
 * fade animations and starts FetchContactsFromPhone. That task shows a blocking dialog and reads
 * email, website, address and organization from the contacts provider in the background into
 * AppConstants; it then sets isReadyToWrite and starts the looping image animation. onResume and
 * onPause claim and release NFC foreground dispatch, so tags reach onNewIntent through a
 * single-top pending intent. onNewIntent builds the NdefMessage from AppConstants, writes it to an
 * Ndef tag or formats a formattable one, then sets the result, vibrates and finishes.
 */
package app.mivaria.fendezo;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.fendeZo.Utils.AppConstants;
import app.fendeZo.Utils.AppLog;
import app.fendeZo.Utils.NfcCodeUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Relies on AppConstants.id, name and the three phone numbers being set before launch; this
 * activity fills in only email, website, org and address.
 */
public class TelneNorActivity extends FragmentActivity {
    /**
     * doAnimationViews shows and fades only the first three of these images.
     */
    private ImageView img_nfc_1, img_nfc_2, img_nfc_3, img_nfc_4;
    private Animation animFadeIn;
    /**
     * All three fades start in the same UI pass, so any stagger between the images comes from the
     * delay set in each animation resource.
     */
    private Animation animFadeInDelay, animFadeInDelayMore;
    /**
     * Holds the value passed to setResult; it starts at Activity.RESULT_FIRST_USER and only a
     * successful write, to an Ndef tag or by formatting a blank one, sets it to Activity.RESULT_OK.
     */
    int resultCode = Activity.RESULT_FIRST_USER;
    private Runnable runnable;
    /**
     * Set to true only in onPostExecute, on the UI thread, once AppConstants holds the looked-up
     * details; onNewIntent reads it on the same thread.
     */
    private boolean isReadyToWrite = false;
    /**
     * Static and public, so the last vCard built outlives this activity instance; it is rebuilt on
     * each onNewIntent call.
     */
    public static NdefMessage nfc_payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_writer);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_blue)));
        img_nfc_1 = (ImageView) findViewById(R.id.nfc_1);
        img_nfc_2 = (ImageView) findViewById(R.id.nfc_2);
        img_nfc_3 = (ImageView) findViewById(R.id.nfc_3);
        img_nfc_4 = (ImageView) findViewById(R.id.nfc_4);

        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);


        animFadeInDelay = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_delay);
        animFadeInDelayMore = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_delay_more);

        // The lookup begins as soon as the layout is set. Its dialog is not cancelable, so the
        // screen stays blocked until onPostExecute dismisses it.
        new FetchContactsFromPhone().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is released on pause and claimed again in onResume; both calls must
        // stay paired with the activity's visible lifetime. isReadyToWrite stays as it is: a tag
        // intent comes to onNewIntent while the activity is paused.
        nfc_disable();
    }


    /**
     * Each message received restarts process(), which after the delay sends another message, so
     * the animation loops until the activity finishes.
     */
    private Handler animationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This check ends the loop once finish() has been called, after at most the one cycle
            // already in flight.
            if (!isFinishing()) {
                process();
            }
        }
    };

    /**
     * Each call starts a fresh thread that posts the fades to the UI thread, sleeps, then messages
     * animationHandler, which calls process() again. A single chain of threads results, each
     * living about one cycle.
     */
    private void process() {

        runnable = new Runnable() {

            @Override
            public void run() {
                Message ms = new Message();
                try {
                    doAnimationViews();
                    // This 1700 ms sleep runs off the UI thread and sets the loop period. An
                    // interrupt only cuts the wait short, and the message is still sent.
                    Thread.sleep(1700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                animationHandler.sendMessage(ms);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Runs the contact lookup off the UI thread, between a blocking dialog and the start of the
     * write phase. Its results travel through AppConstants, not through its return value.
     */
    class FetchContactsFromPhone extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            generateWaitingDialog("Loading Details of " + AppConstants.name + ". \nPlease wait . . . .");
        }

        private void generateWaitingDialog(String message) {
            progressDialog = new ProgressDialog(TelneNorActivity.this);
            progressDialog.setTitle("PrintTap");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("", "Contact Id is  : " + AppConstants.id);
            // Runs on the worker thread. The four AppConstants fields it writes are used for a tag
            // write only after onPostExecute sets isReadyToWrite.
            getContactDetailFromPhone(AppConstants.id);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            // Writing is allowed, and the animation loop starts, only after the details are in
            // AppConstants and the dialog is gone.
            isReadyToWrite = true;
            process();

        }

        /**
         * Walks the contact's phone rows. For each row whose HAS_PHONE_NUMBER parses above zero,
         * it reruns the email, website, address and organization queries, so with several phone
         * rows the last pass wins. The fields start empty, so a contact with no phone rows stores
         * four empty strings.
         */
        private void getContactDetailFromPhone(String id) {
            String email = "", web = "", org = "", address = "";
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{id}, null);

            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    if (Integer
                            .parseInt(cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor emailCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                        + " = ?", new String[]{id}, null);
                        // Every email row overwrites the previous one, so with rows a then b, b is
                        // kept.
                        while (emailCur.moveToNext()) {
                            email = emailCur.getString(emailCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        }
                        emailCur.close();
                        String webWhere = ContactsContract.Data.CONTACT_ID
                                + " = ? AND "
                                + ContactsContract.Data.MIMETYPE + " = ?";
                        String[] webWhereParams = new String[]{id,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
                        Cursor webLinkCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                                webWhere, webWhereParams, null);
                        // Only the first website row is read.
                        if (webLinkCur.moveToFirst()) {
                            web = webLinkCur.getString(webLinkCur.getColumnIndex(ContactsContract
                                    .CommonDataKinds.Website.URL));
                        }
                        webLinkCur.close();

                        // The id must be decimal text, because Long.parseLong throws
                        // NumberFormatException otherwise. The rows come sorted by country in
                        // ascending order and the loop keeps the last, so the address is the DATA4
                        // (street) of the row whose country sorts last.
                        Cursor addCursor = detailsCursor(Long.parseLong(id));
                        while (addCursor.moveToNext()) {
                            address = addCursor.getString(addCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
                        }
                        addCursor.close();

                        // *** Get Organization Details
                        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                        String[] orgWhereParams = new String[]{id,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                        Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                                orgWhere, orgWhereParams, null);
                        // Only the first organization row's company name is kept.
                        if (orgCur.moveToFirst()) {
                            org = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));

                        }
                        orgCur.close();

                    }

                }

            }

            // These are static fields shared with onNewIntent, which puts them into the vCard.
            AppConstants.email = email;
            AppConstants.website = web;
            AppConstants.org = org;
            AppConstants.address = address;
            Log.e("", "Email Id : " + email);
            Log.e("", "Web Link : " + web);
            Log.e("", "Organization : " + org);
            Log.e("", "Address :" + address);
            cur.close();
        }

        /**
         * Builds the selection with the numeric id and the MIME type written inline, then asks for
         * postal rows ordered by country ascending; getContactDetailFromPhone reads only the DATA4
         * column from the result.
         */
        private Cursor detailsCursor(long id) {
            String where = ContactsContract.Data.CONTACT_ID + " = " +
                    id + " AND " + ContactsContract.Data.MIMETYPE +
                    " = '" +
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE +
                    "'";
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.StructuredPostal.DATA4,
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                    ContactsContract.CommonDataKinds.StructuredPostal.DATA4,
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY};
            return getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    where,
                    null,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
                            + " asc");
        }

    }

    private void doAnimationViews() {

        // Called from the animation thread. View changes must run on the UI thread, so each cycle
        // posts this block, which makes three images visible and restarts their fades.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                img_nfc_1.setVisibility(View.VISIBLE);
                img_nfc_1.startAnimation(animFadeIn);
                img_nfc_2.setVisibility(View.VISIBLE);
                img_nfc_2.startAnimation(animFadeInDelay);
                img_nfc_3.setVisibility(View.VISIBLE);
                img_nfc_3.startAnimation(animFadeInDelayMore);


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, while the loading dialog may still be
        // showing.
        nfc_enable();
    }

    /**
     * Builds the vCard again on every new intent from the current AppConstants values before
     * checking the action; the "" + prefix turns null fields into the text "null". A tag that comes
     * before the details have loaded is left unwritten.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.e("", "On new Intent");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(AppConstants.key_name, "" + AppConstants.name);
        data.put(AppConstants.key_cell_number, "" + AppConstants.cell_number);
        data.put(AppConstants.key_work_number, "" + AppConstants.work_number);
        data.put(AppConstants.key_home_number, "" + AppConstants.home_number);
        data.put(AppConstants.key_org, "" + AppConstants.org);
        data.put(AppConstants.key_email, "" + AppConstants.email);
        data.put(AppConstants.key_website, "" + AppConstants.website);
        data.put(AppConstants.key_address, "" + AppConstants.address);

        nfc_payload = NfcCodeUtils.generateContactVCard(data);

        AppLog.print_error(this, "NFCPayload Created");
        String action = intent.getAction();
        // With null filters in nfc_enable, dispatched tags arrive as ACTION_TAG_DISCOVERED; the
        // NDEF action is accepted too. Other actions, and any tag that comes before loading ends,
        // return without setting a result or finishing.
        if (isReadyToWrite && (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = Ndef.get(tag);
            // Both sizes are in bytes. For example, a 300-byte vCard on a tag whose getMaxSize is
            // 144 shows the size toast and keeps resultCode at RESULT_FIRST_USER, and the activity
            // still finishes.
            int payload_length = nfc_payload.getByteArrayLength();
            if (ndef != null) {
                try {
                    int tag_size = ndef.getMaxSize();
                    if (tag_size >= payload_length) {
                        // connect must come before the write; the finally block closes the
                        // connection whatever happened.
                        ndef.connect();
                        ndef.writeNdefMessage(nfc_payload);
                        resultCode = Activity.RESULT_OK;
                    } else {
                        Toast.makeText(getApplicationContext(), "NFC size is small\n" + "Message size: " + payload_length +
                                " Tag size: " + tag_size, Toast.LENGTH_LONG).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.print_error(this, "IOExceptionWrite");
                    Toast.makeText(getApplicationContext(), "Insufficient storage in Tag\nMessage Size : " + payload_length, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    AppLog.print_error(this, "NullPointerWrite");
                    Toast.makeText(getApplicationContext(), "Insufficient storage in Tag\nMessage Size : " + payload_length, Toast.LENGTH_SHORT).show();
                } catch (FormatException e) {
                    e.printStackTrace();
                    AppLog.print_error(this, "FormatExceptionWrite");
                    Toast.makeText(getApplicationContext(), "Insufficient storage in Tag\nMessage Size : " + payload_length, Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        ndef.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A tag without Ndef support is written by formatting it with the vCard as its
                // first message. If it is not formattable either, nothing is written and
                // resultCode is unchanged.
                NdefFormatable format = NdefFormatable.get(tag);
                MifareClassic mifareTag = MifareClassic.get(tag);

                if (mifareTag != null) {
                    mifareTag.getSize();
                }
                if (format != null) {
                    try {
                        format.connect();
                        format.format(nfc_payload);
                        resultCode = Activity.RESULT_OK;
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLog.print_error(this, "IOExceptionFormat");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        AppLog.print_error(this, "NullPointerFormat");
                    } catch (FormatException e) {
                        e.printStackTrace();
                        AppLog.print_error(this, "FormatExceptionFormat");
                    } finally {
                        try {
                            format.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Reached for either discovered action, once the details have loaded, whether or not the
            // write worked, so the activity always vibrates and closes after one tag.
            setResult(resultCode);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        resultCode = Activity.RESULT_FIRST_USER;
        super.onBackPressed();
    }

    private void nfc_disable() {

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

        adapter.disableForegroundDispatch(this);
    }

    private void nfc_enable() {

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // The intent targets this class with FLAG_ACTIVITY_SINGLE_TOP, so a scanned tag is
        // delivered to the running instance through onNewIntent instead of starting a new one.
        PendingIntent pending_intent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Null filters and tech lists make every scanned tag come here while the activity is in
        // the foreground.
        adapter.enableForegroundDispatch(this, pending_intent, null, null);
    }

}
