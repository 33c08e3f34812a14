/*
 * Stand-in for the JDK's sun.misc.BASE64Encoder, which Java 9 removed and Android never had.
 * It holds only what FreeFlowUtilBase calls and hands the work on to java.util.Base64.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] bytes) {
		// No line breaks here; the JDK class breaks its output every 76 characters.
		return Base64.getEncoder().encodeToString(bytes);
	}
}
