/*
 * Stand-in for an NFC tag, a device that Robolectric does not have. It builds a real
 * android.nfc.Tag through the hidden constructor and serves it as the NFC service would: it keeps
 * what is written to it, an Ndef tag up to its capacity, or a blank NdefFormatable tag that
 * formatting turns into an Ndef one.
 */
package phone;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class StubTag extends INfcTag.Stub {

	private final int[] techList;
	private final int capacity;
	private boolean formatted;
	private NdefMessage message;
	private final Tag tag;

	/** A formatted, writable Ndef tag holding at most capacity bytes. */
	public static StubTag ndef(int capacity) {
		return new StubTag(TagTechnology.NDEF, capacity);
	}

	/** A blank tag that has to be formatted before it holds a message. */
	public static StubTag formatable(int capacity) {
		return new StubTag(TagTechnology.NDEF_FORMATABLE, capacity);
	}

	private StubTag(int tech, int capacity) {
		this.techList = new int[] { tech };
		this.capacity = capacity;
		this.formatted = tech == TagTechnology.NDEF;
		Bundle extras = new Bundle();
		if (formatted) {
			extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
			extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
			extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		}
		tag = new Tag(new byte[] { 4, 1, 2, 3 }, techList, new Bundle[] { extras }, 1, 0, this);
	}

	public Tag getTag() {
		return tag;
	}

	@Override
	public int connect(int handle, int tech) {
		return tag.hasTech(tech) ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public boolean isNdef(int handle) {
		return formatted;
	}

	@Override
	public int ndefWrite(int handle, NdefMessage msg) {
		if (!formatted || msg.getByteArrayLength() > capacity) {
			return ErrorCodes.ERROR_IO;
		}
		message = msg;
		return ErrorCodes.SUCCESS;
	}

	@Override
	public int formatNdef(int handle, byte[] key) {
		formatted = true;
		return ErrorCodes.SUCCESS;
	}

	@Override
	public NdefMessage ndefRead(int handle) {
		return message;
	}

	@Override
	public boolean ndefIsWritable(int handle) {
		return formatted;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	/**
	 * The tag never leaves the field here: isPresent is always true, where the NFC service reports
	 * false once the tag is out of range.
	 */
	@Override
	public boolean isPresent(int handle) {
		return true;
	}

	@Override
	public int[] getTechList(int handle) {
		return techList;
	}

	@Override
	public int reconnect(int handle) {
		return ErrorCodes.SUCCESS;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		return null;
	}

	@Override
	public int ndefMakeReadOnly(int handle) {
		return ErrorCodes.ERROR_NOT_SUPPORTED;
	}

	@Override
	public Tag rediscover(int handle) {
		return tag;
	}

	@Override
	public int setTimeout(int technology, int timeout) {
		return ErrorCodes.SUCCESS;
	}

	@Override
	public int getTimeout(int technology) {
		return 0;
	}

	@Override
	public void resetTimeouts() {
	}

	@Override
	public boolean canMakeReadOnly(int ndefType) {
		return false;
	}

	@Override
	public int getMaxTransceiveLength(int technology) {
		return 0;
	}

	@Override
	public boolean getExtendedLengthApdusSupported() {
		return false;
	}
}
