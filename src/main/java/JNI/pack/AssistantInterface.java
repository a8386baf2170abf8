/*
 * Declares native calls that send a message string and fetch an info string.
 */
package JNI.pack;

public class AssistantInterface {
	public static native int sendMessage(String Message);
	
	public static native String getAssistantInfo();
}
