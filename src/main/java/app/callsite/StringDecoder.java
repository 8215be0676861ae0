/*
 * Returns its argument unchanged, so every caller gets back exactly the text it passes.
 */
package app.callsite;

/** Stand-in for the build's string decoder: the program's strings stay hidden, so this hands back what it is given. */
public final class StringDecoder {
	public static String decode (String text) {
		return text;
	}
}
