/*
 * Stand-in shadow for android.nfc.tech.BasicTagTechnology. Robolectric's own shadow turns
 * connect() and close() into a flag, so the framework's Ndef and NdefFormatable refuse to write
 * ("Call connect() first!"); this one runs the framework's own calls against the stand-in tag.
 */
package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTagTechnology {

	@RealObject
	private Object realObject;

	@Implementation
	protected void connect() throws IOException {
		reflector(TagTechnologyReflector.class, realObject).connect();
	}

	@Implementation
	protected void close() throws IOException {
		reflector(TagTechnologyReflector.class, realObject).close();
	}

	@Implementation
	protected boolean isConnected() {
		return reflector(TagTechnologyReflector.class, realObject).isConnected();
	}

	@ForType(className = "android.nfc.tech.BasicTagTechnology")
	interface TagTechnologyReflector {
		@Direct
		void connect() throws IOException;

		@Direct
		void close() throws IOException;

		@Direct
		boolean isConnected();
	}
}
