/*
 * Runs on its own thread to send a report, built from a message, a detail string and an optional
 * Throwable's stack trace, over an HttpURLConnection; it then drains the response and disconnects.
 * Almost every library call in run goes through a small static wrapper that links a call site
 * once, keeps it in a shared CallSiteCache cell and invokes it with invokeExact. The bootstrap
 * method works out each site's owner class, member name and descriptor by XOR-ing encoded data
 * with a keystream seeded from the site name. ReflectionInvoker gives a second route that finds
 * methods by decoded names through reflection and caches them. When exitOnFailure is set, the
 * thread calls an exit wrapper with status 1 after the send, whether it finished or threw.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A Thread subclass, so the report is sent off the caller's thread; start() runs run() once, and
 * only the constructor sets the four fields.
 */
final class CrashReporter extends Thread {
	/**
	 * Selects between the two branches at the top of the body: when non-null it goes through
	 * encodeValue and writeValue, and when null a fixed formatted piece is written in its place.
	 */
	private String message;
	/**
	 * Written on every run through formatAll and writeDetail, unlike message and cause, which are
	 * checked for null first.
	 */
	private String detail;
	/**
	 * Optional; only when it is non-null is its stack trace captured and appended as the last
	 * section of the body.
	 */
	private Throwable cause;
	/**
	 * When true, both the failure path and the normal end of run call an exit wrapper with status
	 * 1; when false, the thread simply returns.
	 */
	private boolean exitOnFailure;

	CrashReporter (String message, String detail, Throwable cause, boolean exitOnFailure) {
		super();

		this.message = message;
		this.detail = detail;
		this.cause = cause;
		this.exitOnFailure = exitOnFailure;
	}

	@Override
	public final void run () {
		try {
			// The cast needs the wrapper to return an HttpURLConnection; any other URLConnection
			// subclass throws ClassCastException, which the catch-all below handles like every
			// other failure.
			HttpURLConnection connection = (HttpURLConnection) openConnection(new URL(StringDecoder.decode("")));
			// These settings come before connect below and must stay there, since a
			// java.net.URLConnection rejects such setters once it is connected.
			setDoOutput(connection, true);
			setDoInput(connection, true);
			setUseCaches(connection, false);
			setRequestProperty(connection, StringDecoder.decode(""), StringDecoder.decode(""));
			setRequestMethod(connection, StringDecoder.decode(""));

			// Connects before the output stream is requested, so the request settings above are
			// fixed by this point.
			connect(connection);
			// OutputStreamWriter without a charset argument uses the platform default charset, and
			// the 1024-char buffer means little reaches the stream until it fills or close is
			// called.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(getOutputStream(connection)), 1024);
			writeLine(writer, StringDecoder.decode(""));
			// The two branches write different pieces, so the body keeps the same part order
			// whether or not a message was given.
			if (message != null) {
				writeValue(writer, encodeValue(message, StringDecoder.decode("")));
			} else {
				writeText(writer, formatValue(StringDecoder.decode(""), StringDecoder.decode("")));
			}

			String error;
			// readSetting is reached only when Launcher.instance is non-null, thanks to
			// short-circuit evaluation; it receives that instance, Launcher.class, a decoded
			// string, null and two true flags, and a null result skips the two writes below.
			if (Launcher.instance != null && (error = readSetting(Launcher.instance, Launcher.class, StringDecoder.decode(""), null, true, true)) != null) {
				writeTitle(writer, StringDecoder.decode(""));
				writeBody(writer, encodeBody(error, StringDecoder.decode("")));
			}
			// These three writes are unconditional and come between the optional launcher section
			// and the assembled text below, so their place in the body does not depend on message
			// or launcher state.
			writeFooter(writer, StringDecoder.decode(""));
			writeSeparator(writer, formatText(StringDecoder.decode(""), StringDecoder.decode("")));
			writeNewline(writer, StringDecoder.decode(""));
			// The nesting is evaluated from the inside out: appendText gets a fresh StringBuilder
			// and textOfPart's result, then appendRest, appendSection (with textOfRest),
			// appendLine and appendPart (with textOf) each take the builder returned by the
			// previous step, and toText, joinValue and writeJoined run last.
			writeJoined(writer, joinValue(toText(appendPart(appendLine(appendSection(appendRest(appendText (
				new StringBuilder(),
				textOfPart(StringDecoder.decode(""))
			), StringDecoder.decode("")), textOfRest(StringDecoder.decode(""))), StringDecoder.decode("")),
			textOf(StringDecoder.decode("")))),
			StringDecoder.decode("")));
			writeEnd(writer, StringDecoder.decode(""));

			// Built the same way as the block above: appendEnd with textTail runs first, then
			// appendFinal, appendAll with textStop, appendAgain and appendMore with textLast, and
			// then textEnd, joinEnd and writeFinal.
			writeFinal(writer, joinEnd(textEnd(appendMore(appendAgain(appendAll(appendFinal(appendEnd (
				new StringBuilder(),
				textTail(StringDecoder.decode(""))
			), StringDecoder.decode("")), textStop(StringDecoder.decode(""))), StringDecoder.decode("")), textLast(StringDecoder.decode("")))),
			StringDecoder.decode("")));

			writeAll(writer, StringDecoder.decode(""));
			// detail is passed to formatAll as it stands, with no null check here.
			writeDetail(writer, formatAll(detail, StringDecoder.decode("")));

			if (cause != null) {
				// The StringWriter starts with room for 1024 chars and grows as needed, so a long
				// trace is not cut off.
				StringWriter buffer = new StringWriter(1024);
				// The PrintWriter wraps the StringWriter, so printStackTrace's output lands in
				// memory and is read back by toTextAgain below.
				printStackTrace(cause, new PrintWriter(buffer));
				String trace = toTextAgain(buffer);
				writeLast(writer, StringDecoder.decode(""));
				writeTrace(writer, formatTrace(trace, StringDecoder.decode("")));
			}
			// Closing the writer flushes what is left in its buffer to the connection's output
			// stream; every write must come before this, and the response is read only after it.
			close(writer);

			// The reader and the scratch array are both 0x100 (256) bytes; the bytes read are
			// thrown away, and only reaching end of stream matters.
			BufferedInputStream reader = new BufferedInputStream(getInputStream(connection), 0x100);
			byte[] buffer = new byte[0x100];
			// Drain the response before disconnecting.
			while (read(reader, buffer) != -1) {}
			// The input stream is closed after it is fully drained and before disconnect.
			closeStream(reader);

			disconnect(connection);

		} catch (Throwable throwable) {
			// Every Throwable from the body lands here, Errors and a failed cast included, so the
			// report is dropped without any message and only the exit flag decides what follows.
			if (exitOnFailure) {
				exitWith(runtime(), 1);
			}
			// The return skips the exit call at the end of run, so exit is requested at most once
			// on either path.
			return;
		}
		// Reached only when the body completed; it passes the same status 1 as the failure path,
		// through separate wrappers and cells 60 and 61.
		if (exitOnFailure) {
			exitAgain(runtimeAgain(), 1);
		}
	}

	/**
	 * Bootstrap for the call sites below: the call site name is the key that decodes the owner class,
	 * member name and descriptor of the target method from the encoded data.
	 */
	private static Object bootstrap (Object lookup, Object name, Object type, Object data) {
		// The four parameters are in the order CallSiteCache.site passes them: a
		// MethodHandles.Lookup, the site name used as key, the requested MethodType and the
		// encoded text.
		MethodHandle handle;
		try {
			// Four 32-bit mixing accumulators that start at zero, so the keystream depends only on
			// the seed and on how many 8-char blocks have been processed.
			int hashHigh = 0;
			int hashLow = 0;
			int otherHigh = 0;
			int otherLow = 0;
			// Four ints made from the first eight chars of the key; a key shorter than eight chars
			// throws ArrayIndexOutOfBoundsException, which the outer catch turns into
			// BootstrapMethodError.
			int[] seed = new int[4];
			char[] key;
			// The key may come as a char[] or a String; a failed cast to char[] throws
			// ClassCastException, and the String path is taken instead.
			try {
				key = (char[])name;
			} catch (Exception notChars) {
				key = ((String)name).toCharArray();
			}
			// Two chars fill each seed word, the odd one in the high half; with key chars 0x61 at
			// index 0 and 0x62 at index 1, seed[0] is 0x62 << 16 | 0x61, which is 0x00620061.
			seed[0] = key[1] << 16 | key[0];
			seed[1] = key[3] << 16 | key[2];
			seed[2] = key[5] << 16 | key[4];
			seed[3] = key[7] << 16 | key[6];
			char[] text;
			try {
				// A char[] argument is decrypted in place, so the caller's array is changed; a
				// String is copied by toCharArray, so the String itself stays the same.
				text = (char[])data;
			} catch (Exception notChars) {
				text = ((String)data).toCharArray();
			}
			int length = text.length;

			// Decrypts one char per step, keeping the mixing state from block to block, so each
			// 8-char block gets its own key material.
			for (int index = 0; index < length; index++) {
				// At indices 0, 8, 16 and so on, 48 mixing rounds run before the char is decoded;
				// for example index 8 refreshes the state and then uses case 0, while index 9
				// reuses that state with case 1.
				if (0 == index % 8) {
					for (int round = 0; round <= 47; round++) {
						// Each round mixes one accumulator into its partner with shifts and XOR,
						// plus seed[round % 4] + round, so the four seed words take turns over the
						// 48 rounds; int overflow simply wraps.
						hashLow += hashHigh + ((hashHigh << 6) ^ (hashHigh >> 8)) + (seed[round % 4] + round);
						hashHigh += hashLow + ((hashLow << 6) ^ (hashLow >> 8)) + (seed[round % 4] + round);
						otherLow += otherHigh + ((otherHigh << 6) ^ (otherHigh >> 8)) + (seed[round % 4] + round);
						otherHigh += otherLow + ((otherLow << 6) ^ (otherLow >> 8)) + (seed[round % 4] + round);
					}
				}
				// Even positions XOR with the high 16 bits of hashHigh or otherHigh (the shift by
				// 16 followed by the char cast), odd positions with the low 16 bits of hashLow or
				// otherLow taken by the cast; positions 4 to 7 reuse the masks of 0 to 3.
				switch (index % 8) {
					case 0 -> text[index] = (char) ((hashHigh >> 16) ^ text[index]);
					case 1 -> text[index] = (char) (hashLow ^ text[index]);
					case 2 -> text[index] = (char) ((otherHigh >> 16) ^ text[index]);
					case 3 -> text[index] = (char) (otherLow ^ text[index]);
					case 4 -> text[index] = (char) ((hashHigh >> 16) ^ text[index]);
					case 5 -> text[index] = (char) (hashLow ^ text[index]);
					case 6 -> text[index] = (char) ((otherHigh >> 16) ^ text[index]);
					case 7 -> text[index] = (char) (otherLow ^ text[index]);
				}
			}
			// Decrypted layout: text[0] is the kind flag, text[1] the owner name length, the owner
			// name starts at index 2, text[text[1] + 2] holds the member name length, and the
			// descriptor fills the rest; with text[1] = 5 and a name length of 3, the owner is
			// text[2..6], the name text[8..10], and the descriptor starts at 11.
			Class<?> owner = Class.forName(new String(text, 2, text[1]));
			MethodHandle found;
			// The flag char picks a static lookup for one value and a virtual lookup for every
			// other value, so an unknown flag is treated as virtual.
			switch (text[0]) {
				case '\u00b8': {
					// The descriptor's types are resolved with this class's class loader, so every
					// class it names must be visible from there.
					found = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(text, text[1] + 3, text[text[1] + 2]), MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 2] + 3, text.length - (text[1] + text[text[1] + 2] + 3)), CrashReporter.class.getClassLoader()));
					break;
				}
				default: {
					// A virtual handle takes the receiver as its first parameter, which is why the
					// wrapper types below begin with an Object for the target.
					found = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(text, text[1] + 3, text[text[1] + 2]), MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 2] + 3, text.length - (text[1] + text[text[1] + 2] + 3)), CrashReporter.class.getClassLoader()));
					break;
				}
			}
			// asType adapts the handle's exact types to the requested type, such as Object to the
			// real receiver class; an unsuitable mismatch throws WrongMethodTypeException, which
			// is caught below.
			handle = found.asType((MethodType)type);
		} catch (Exception failure) {
			// Any Exception during the lookup becomes a BootstrapMethodError with no cause
			// attached, so the original reason is not kept.
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite's target never changes, which matches the wrappers caching the site
		// once for good.
		return new ConstantCallSite(handle);
	}

	/**
	 * Cell 0, type (Object, boolean)void; run calls it with the connection and true. Every wrapper
	 * below follows this pattern: read its cell, link on first use through site() and the
	 * bootstrap handle, store the result or the LinkageError, then invokeExact.
	 */
	private static void setDoOutput (Object arg0, boolean arg1) {
		// A null cell means no thread has linked this site yet; once filled, a cell is never
		// replaced.
		CallSiteCache cache = CallSiteCache.cells.get(0);
		if (cache == null) {
			try {
				// site() calls the bootstrap with these values in order (lookup, name, type,
				// data); if two threads race here, keep stores only the first result and both
				// threads use it.
				cache = CallSiteCache.keep(
					0,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidBooleanType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				// The LinkageError is cached, so every later call rethrows the same error from
				// cache.get() instead of linking again.
				cache = CallSiteCache.keep(0, null, error);
			}
		}
		// invokeExact needs the call's symbolic type, here (Object, boolean)void, to equal the
		// target type exactly; site() has already checked that the target type equals
		// voidBooleanType().
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			// pass throws the target's exception as it is, checked ones included, without wrapping
			// it.
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 1 holds the MethodHandle for this class's own static bootstrap method, found with
	 * findStatic and bootstrapType; each wrapper calls this before linking its own site.
	 */
	private static MethodHandle bootstrapHandle () {
		CallSiteCache cache = CallSiteCache.cells.get(1);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					1,
					MethodHandles.lookup().findStatic(
						CrashReporter.class,
						"",
						bootstrapType()
					),
					null
				);
			} catch (ReflectiveOperationException error) {
				// A reflective failure such as a missing or inaccessible method is turned into the
				// matching LinkageError by failure and cached like the others.
				cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(1, null, error);
			}
		}
		// Returns the cached handle, or throws the cached LinkageError from get() on every call
		// after a failed lookup.
		return ((MethodHandle)cache.get());
	}

	/**
	 * (Object, Object, Object, Object)Object, which must match the bootstrap method's declared
	 * signature exactly for findStatic to find it.
	 */
	private static MethodType bootstrapType () {
		Class<?>[] classes = new Class<?>[4];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		classes[3] = Object.class;
		return MethodType.methodType(Object.class, classes);
	}

	/**
	 * (Object, boolean)void, shared by the cells of setDoOutput, setDoInput and setUseCaches.
	 */
	private static MethodType voidBooleanType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = boolean.class;
		return MethodType.methodType(void.class, classes);
	}

	/**
	 * Cell 2, type (Object)URLConnection; run passes a new URL built from a decoded string and
	 * casts the result to HttpURLConnection.
	 */
	private static URLConnection openConnection (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(2);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					2,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						connectionType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(2, null, error);
			}
		}
		try {
			// The cast to URLConnection is part of the symbolic type of invokeExact, so removing
			// it would change the call's type and make invokeExact throw WrongMethodTypeException.
			return ((URLConnection)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * (Object)URLConnection; the return class must match the cast in openConnection, or site()
	 * rejects the target type.
	 */
	private static MethodType connectionType () {
		Class<?>[] classes = new Class<?>[1];
		classes[0] = Object.class;
		return MethodType.methodType(URLConnection.class, classes);
	}

	/**
	 * Cell 3, same type as setDoOutput; run passes the connection and true.
	 */
	private static void setDoInput (Object arg0, boolean arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(3);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					3,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidBooleanType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(3, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 4, same type as setDoOutput; run passes the connection and false.
	 */
	private static void setUseCaches (Object arg0, boolean arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(4);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					4,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidBooleanType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(4, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 5, type (Object, Object, Object)void; run passes the connection and two decoded
	 * strings.
	 */
	private static void setRequestProperty (Object arg0, Object arg1, Object arg2) {
		CallSiteCache cache = CallSiteCache.cells.get(5);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					5,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidTripleType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(5, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object, Object, Object)void, used only by setRequestProperty's cell.
	 */
	private static MethodType voidTripleType () {
		Class<?>[] classes = new Class<?>[3];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	/**
	 * Cell 6, type (Object, Object)void; run passes the connection and one decoded string.
	 */
	private static void setRequestMethod (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(6);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					6,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(6, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object, Object)void, the type shared by every two-argument void wrapper here, including the
	 * writer calls and printStackTrace.
	 */
	private static MethodType voidPairType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	/**
	 * Cell 7, type (Object)void; run calls it once, after the settings and before the output
	 * stream is requested.
	 */
	private static void connect (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(7);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					7,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(7, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object)void, used by connect, close, closeStream and disconnect.
	 */
	private static MethodType voidObjectType () {
		Class<?>[] classes = new Class<?>[1];
		classes[0] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	/**
	 * Cell 8; the first write to the buffered writer, made before either message branch.
	 */
	private static void writeLine (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(8);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					8,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(8, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 9, type (Object)OutputStream; its result is wrapped in the OutputStreamWriter and
	 * BufferedWriter that every later write goes through.
	 */
	private static OutputStream getOutputStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(9);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					9,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						outputStreamType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(9, null, error);
			}
		}
		try {
			return ((OutputStream)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	/**
	 * (Object)OutputStream, matching the cast in getOutputStream.
	 */
	private static MethodType outputStreamType () {
		Class<?>[] classes = new Class<?>[1];
		classes[0] = Object.class;
		return MethodType.methodType(OutputStream.class, classes);
	}

	/**
	 * Cell 10; run calls it only when message is non-null, passing the writer and the result of
	 * encodeValue.
	 */
	private static void writeValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(10);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					10,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(10, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 11, type (Object, Object)String; it receives message and a decoded string, and its
	 * result goes to writeValue.
	 */
	private static String encodeValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(11);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					11,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(11, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	/**
	 * (Object, Object)String, the type shared by the encode, format and join wrappers.
	 */
	private static MethodType stringPairType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(String.class, classes);
	}

	/**
	 * Cell 12; the null-message counterpart of writeValue, writing formatValue's result.
	 */
	private static void writeText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(12);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					12,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(12, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 13; called only when message is null, with two decoded strings.
	 */
	private static String formatValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(13);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					13,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(13, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 14, the only six-argument site: four Object parameters and two booleans, returning
	 * String.
	 */
	private static String readSetting (Object arg0, Object arg1, Object arg2, Object arg3, boolean arg4, boolean arg5) {
		CallSiteCache cache = CallSiteCache.cells.get(14);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					14,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						readSettingType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(14, null, error);
			}
		}
		try {
			// The six arguments are passed through in order, and the (String) cast fixes the
			// return part of the exact type.
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3, arg4, arg5));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object, Object, Object, Object, boolean, boolean)String, which must list the same primitive
	 * booleans as readSetting's last two parameters.
	 */
	private static MethodType readSettingType () {
		Class<?>[] classes = new Class<?>[6];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		classes[3] = Object.class;
		classes[4] = boolean.class;
		classes[5] = boolean.class;
		return MethodType.methodType(String.class, classes);
	}

	/**
	 * Cell 15; written only when readSetting returned a non-null value.
	 */
	private static void writeTitle (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(15);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					15,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(15, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 16; writes encodeBody's result right after writeTitle in the launcher section.
	 */
	private static void writeBody (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(16);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					16,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(16, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 17; it receives the readSetting result and a decoded string.
	 */
	private static String encodeBody (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(17);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					17,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(17, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 18; the first of the three unconditional writes after the optional launcher section.
	 */
	private static void writeFooter (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(18);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					18,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(18, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 19; writes formatText's result.
	 */
	private static void writeSeparator (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(19);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					19,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(19, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 20; called with two decoded strings for writeSeparator.
	 */
	private static String formatText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(20);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					20,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(20, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 21; written just before the first assembled builder text.
	 */
	private static void writeNewline (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(21);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					21,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(21, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 22; writes joinValue's result, the end product of the first builder chain.
	 */
	private static void writeJoined (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(22);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					22,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(22, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 23; combines toText's result with a decoded string.
	 */
	private static String joinValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(23);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					23,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(23, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 24, type (Object)String; it receives the builder returned by appendPart, the last
	 * append of the first chain.
	 */
	private static String toText (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(24);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					24,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(24, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * (Object)String, shared by the one-argument text wrappers and by toTextAgain.
	 */
	private static MethodType stringType () {
		Class<?>[] classes = new Class<?>[1];
		classes[0] = Object.class;
		return MethodType.methodType(String.class, classes);
	}

	/**
	 * Cell 25, type (Object, Object)StringBuilder; the outermost append of the first chain, taking
	 * textOf's result.
	 */
	private static StringBuilder appendPart (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(25);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					25,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(25, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * (Object, Object)StringBuilder; every append wrapper has this type, so each step returns the
	 * builder the next step receives.
	 */
	private static MethodType builderType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(StringBuilder.class, classes);
	}

	/**
	 * Cell 26; appends a decoded string between appendSection and appendPart.
	 */
	private static StringBuilder appendLine (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(26);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					26,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(26, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 27; appends textOfRest's result.
	 */
	private static StringBuilder appendSection (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(27);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					27,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(27, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 28; appends a decoded string to the builder returned by appendText.
	 */
	private static StringBuilder appendRest (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(28);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					28,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(28, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 29; the innermost and first-run step of the first chain, given the new StringBuilder
	 * and textOfPart's result.
	 */
	private static StringBuilder appendText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(29);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					29,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(29, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 30; evaluated before any append of the first chain, since it is an argument of the
	 * innermost call.
	 */
	private static String textOfPart (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(30);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					30,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(30, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * Cell 31; its result feeds appendSection.
	 */
	private static String textOfRest (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(31);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					31,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(31, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 32; its result feeds appendPart.
	 */
	private static String textOf (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(32);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					32,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(32, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	/**
	 * Cell 33; written between the two assembled texts.
	 */
	private static void writeEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(33);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					33,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(33, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 34; writes joinEnd's result, the end product of the second builder chain.
	 */
	private static void writeFinal (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(34);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					34,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(34, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * Cell 35; combines textEnd's result with a decoded string.
	 */
	private static String joinEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(35);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					35,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(35, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 36; receives the builder returned by appendMore, the last append of the second chain.
	 */
	private static String textEnd (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(36);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					36,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(36, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 37; the outermost append of the second chain, taking textLast's result.
	 */
	private static StringBuilder appendMore (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(37);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					37,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(37, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 38; appends a decoded string between appendAll and appendMore.
	 */
	private static StringBuilder appendAgain (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(38);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					38,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(38, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 39; appends textStop's result.
	 */
	private static StringBuilder appendAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(39);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					39,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(39, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	/**
	 * Cell 40; appends a decoded string to the builder returned by appendEnd.
	 */
	private static StringBuilder appendFinal (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(40);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					40,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(40, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * Cell 41; the first-run step of the second chain, given a new StringBuilder and textTail's
	 * result.
	 */
	private static StringBuilder appendEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(41);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					41,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						builderType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(41, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 42; evaluated before any append of the second chain.
	 */
	private static String textTail (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(42);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					42,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(42, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * Cell 43; its result feeds appendAll.
	 */
	private static String textStop (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(43);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					43,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(43, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 44; its result feeds appendMore.
	 */
	private static String textLast (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(44);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					44,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(44, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 45; written just before the detail section.
	 */
	private static void writeAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(45);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					45,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(45, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 46; writes formatAll's result, which is built from detail.
	 */
	private static void writeDetail (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(46);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					46,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(46, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	/**
	 * Cell 47; receives detail, possibly null, and a decoded string.
	 */
	private static String formatAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(47);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					47,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(47, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 48, type (Object, Object)void; run passes cause and the PrintWriter over the
	 * StringWriter.
	 */
	private static void printStackTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(48);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					48,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(48, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 49; reads the captured trace back from the StringWriter as a String.
	 */
	private static String toTextAgain (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(49);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					49,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(49, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 50; written only when cause is non-null, ahead of the trace itself.
	 */
	private static void writeLast (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(50);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					50,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(50, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 51; writes formatTrace's result as the last piece before close.
	 */
	private static void writeTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(51);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					51,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(51, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 52; receives the captured trace text and a decoded string.
	 */
	private static String formatTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(52);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					52,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						stringPairType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(52, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 53, type (Object)void; run calls it on the BufferedWriter once all pieces are written.
	 */
	private static void close (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(53);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					53,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(53, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * Cell 54, type (Object)InputStream; called on the connection only after the writer is closed.
	 */
	private static InputStream getInputStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(54);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					54,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						inputStreamType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(54, null, error);
			}
		}
		try {
			return ((InputStream)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object)InputStream, matching the cast in getInputStream.
	 */
	private static MethodType inputStreamType () {
		Class<?>[] classes = new Class<?>[1];
		classes[0] = Object.class;
		return MethodType.methodType(InputStream.class, classes);
	}

	/**
	 * Cell 55, type (Object, byte[])int; the drain loop in run stops when it returns -1.
	 */
	private static int read (Object arg0, byte[] arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(55);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					55,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						readType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(55, null, error);
			}
		}
		try {
			// The (int) cast gives invokeExact a primitive int return, which must match readType;
			// casting to Integer would change the call type.
			return ((int)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * (Object, byte[])int; byte[].class must match the wrapper's second parameter exactly.
	 */
	private static MethodType readType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = byte[].class;
		return MethodType.methodType(int.class, classes);
	}

	/**
	 * Cell 56; closes the buffered input stream after draining.
	 */
	private static void closeStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(56);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					56,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(56, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 57; the last step of a successful send.
	 */
	private static void disconnect (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(57);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					57,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						voidObjectType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(57, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	/**
	 * Cell 58, type (Object, int)void; reached from the catch block with runtime()'s result and 1.
	 */
	private static void exitWith (Object arg0, int arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(58);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					58,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						exitType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(58, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * (Object, int)void, shared by exitWith and exitAgain.
	 */
	private static MethodType exitType () {
		Class<?>[] classes = new Class<?>[2];
		classes[0] = Object.class;
		classes[1] = int.class;
		return MethodType.methodType(void.class, classes);
	}

	/**
	 * Cell 59, a zero-argument site returning Runtime, used on the failure path.
	 */
	private static Runtime runtime () {
		CallSiteCache cache = CallSiteCache.cells.get(59);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					59,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						runtimeType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(59, null, error);
			}
		}
		try {
			// invokeExact with no arguments matches the empty parameter list of runtimeType.
			return ((Runtime)((CallSite)cache.get()).getTarget().invokeExact());
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	/**
	 * ()Runtime; the empty Class array gives a method type with no parameters.
	 */
	private static MethodType runtimeType () {
		Class<?>[] classes = new Class<?>[0];
		return MethodType.methodType(Runtime.class, classes);
	}

	/**
	 * Cell 60; same type as exitWith but its own cell, used on the success path.
	 */
	private static void exitAgain (Object arg0, int arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(60);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					60,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						exitType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(60, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Cell 61, the highest index in the 62-cell table; used with exitAgain on the success path.
	 */
	private static Runtime runtimeAgain () {
		CallSiteCache cache = CallSiteCache.cells.get(61);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					61,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						runtimeType(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(61, null, error);
			}
		}
		try {
			return ((Runtime)((CallSite)cache.get()).getTarget().invokeExact());
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Reflective invokers that look up their target methods by decoded names, walking up the class
	 * hierarchy, and cache them.
	 */
	private static class ReflectionInvoker {
		/**
		 * One slot per invoker, indices 0 to 22, each holding a resolved Method; a slot stays null
		 * until its first successful lookup, then is reused.
		 */
		private static volatile Object[] methodCache = new Object[23];
		/**
		 * An empty parameter list for the lookups of no-argument methods.
		 */
		private static volatile Class[] noClasses = new Class[0];

		/**
		 * Slot 6; looks up a method with a single int parameter, caches it and invokes it on
		 * target with code.
		 */
		static void callExit (Object target, int code) {
			try {
				Class owner = null;
				// The loop keeps climbing the class hierarchy until a declared method is found; it
				// leaves only through a found method or a thrown exception.
				while (methodCache[6] == null) {
					try {
						if (owner == null) {
							// The starting class is loaded once; later passes use the superclass
							// set in the catch below.
							owner = Class.forName(StringDecoder.decode(""));
						}
						// getDeclaredMethod sees only methods declared on that exact class, which
						// is why a miss moves on to the superclass; setAccessible allows
						// non-public methods to be called.
						methodCache[6] = owner.getDeclaredMethod(StringDecoder.decode(""), int.class);
						((Method)methodCache[6]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						// Moves up one level and tries again on the next pass of the loop.
						owner = owner.getSuperclass();
						if (owner == null) {
							// Past the top of the hierarchy, the NoSuchMethodException is thrown
							// out to the outer catch.
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[6]).invoke(target, code);
					// Returns right after the call, so the InvocationTargetException handler runs
					// only when the target itself threw.
					return;
				} catch (InvocationTargetException e) {
					// Unwraps the exception so callers see the target's own Throwable, not the
					// reflection wrapper.
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				// rethrow throws the Throwable as it is without declaring it; the throw keyword is
				// only there so the compiler sees the method end.
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 13; looks up a method taking one boolean.
		 */
		static void callSetDoOutput (Object target, boolean value) {
			try {
				Class owner = null;
				while (methodCache[13] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[13] = owner.getDeclaredMethod(StringDecoder.decode(""),
							boolean.class);
						((Method)methodCache[13]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[13]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 17; looks up a no-argument method and invokes it on target.
		 */
		static void callConnect (Object target) {
			try {
				Class owner = null;
				while (methodCache[17] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[17] = owner.getDeclaredMethod(StringDecoder.decode(""), noClasses);
						((Method)methodCache[17]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[17]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 14; same shape as callSetDoOutput but with its own slot.
		 */
		static void callSetDoInput (Object target, boolean value) {
			try {
				Class owner = null;
				while (methodCache[14] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[14] = owner.getDeclaredMethod(StringDecoder.decode(""),
							boolean.class);
						((Method)methodCache[14]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[14]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 0; the single parameter type is loaded by name, so a ClassNotFoundException there
		 * leaves the loop through the outer catch and is not treated as a miss.
		 */
		static void callSetRequestMethod (Object target, Object value) {
			try {
				Class owner = null;
				while (methodCache[0] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[0] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[0]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[0]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 21; the looked-up method takes four parameters whose classes are loaded by name,
		 * plus two booleans.
		 */
		static String callReadSetting (Object first, Object second, Object third, Object fourth, boolean firstFlag, boolean secondFlag) {
			try {
				Class owner = null;
				while (methodCache[21] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[21] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")),
							Class.forName(StringDecoder.decode("")),
							Class.forName(StringDecoder.decode("")),
							Class.forName(StringDecoder.decode("")),
							boolean.class, boolean.class);
						((Method)methodCache[21]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					// The receiver is null, so this works only if the cached method is static; a
					// null receiver for an instance method makes invoke throw
					// NullPointerException.
					return (String)((Method)methodCache[21]).invoke(null, first, second, third, fourth, firstFlag, secondFlag);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 1; a no-argument lookup whose result is cast to URLConnection.
		 */
		static URLConnection callOpenConnection (Object target) {
			try {
				Class owner = null;
				while (methodCache[1] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
							noClasses);
						((Method)methodCache[1]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (URLConnection)((Method)methodCache[1]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 5; a no-argument call on target.
		 */
		static void callClose (Object target) {
			try {
				Class owner = null;
				while (methodCache[5] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[5] = owner.getDeclaredMethod(StringDecoder.decode(""), noClasses);
						((Method)methodCache[5]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[5]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 12; a no-argument call on target with its own slot, apart from callClose.
		 */
		static void callCloseStream (Object target) {
			try {
				Class owner = null;
				while (methodCache[12] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[12] = owner.getDeclaredMethod(StringDecoder.decode(""), noClasses);
						((Method)methodCache[12]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[12]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 8; the result is cast to InputStream, and a different return type fails with
		 * ClassCastException, passed on by rethrow.
		 */
		static InputStream callGetInputStream (Object target) {
			try {
				Class owner = null;
				while (methodCache[8] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[8] = owner.getDeclaredMethod(StringDecoder.decode(""),
							noClasses);
						((Method)methodCache[8]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (InputStream)((Method)methodCache[8]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 18; a no-argument call on target.
		 */
		static void callDisconnect (Object target) {
			try {
				Class owner = null;
				while (methodCache[18] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[18] = owner.getDeclaredMethod(StringDecoder.decode(""),
							noClasses);
						((Method)methodCache[18]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[18]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 15; two parameters whose classes are loaded by name, receiving key and value in
		 * that order.
		 */
		static void callSetRequestProperty (Object target, Object key, Object value) {
			try {
				Class owner = null;
				while (methodCache[15] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[15] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[15]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[15]).invoke(target, key, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 7; a no-argument call on target whose result is cast to String.
		 */
		static String callBuilderToString (Object target) {
			try {
				Class owner = null;
				while (methodCache[7] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[7] = owner.getDeclaredMethod(StringDecoder.decode(""), noClasses);
						((Method)methodCache[7]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (String)((Method)methodCache[7]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 22; a static no-argument method, invoked with a null receiver.
		 */
		static Runtime callGetRuntime () {
			try {
				Class owner = null;
				while (methodCache[22] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[22] = owner.getDeclaredMethod(StringDecoder.decode(""),
							noClasses);
						((Method)methodCache[22]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (Runtime)((Method)methodCache[22]).invoke(null);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 2; the parameter class is loaded by name, so it must name the array type that
		 * matches byte[].
		 */
		static int callRead (Object target, byte[] buffer) {
			try {
				Class owner = null;
				while (methodCache[2] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[2] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[2]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					// The buffer is wrapped in an Object array so it is passed as one argument and
					// not spread as varargs; the Integer result is unboxed to int, so a null
					// return would throw NullPointerException.
					return (Integer)((Method)methodCache[2]).invoke(target, new Object[] {buffer});
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 19; a no-argument lookup whose result is cast to OutputStream.
		 */
		static OutputStream callGetOutputStream (Object target) {
			try {
				Class owner = null;
				while (methodCache[19] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[19] = owner.getDeclaredMethod(StringDecoder.decode(""),
							noClasses);
						((Method)methodCache[19]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (OutputStream)((Method)methodCache[19]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 3; a no-argument call on target returning String, kept apart from
		 * callBuilderToString's slot 7.
		 */
		static String callWriterToString (Object target) {
			try {
				Class owner = null;
				while (methodCache[3] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[3] = owner.getDeclaredMethod(StringDecoder.decode(""), noClasses);
						((Method)methodCache[3]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (String)((Method)methodCache[3]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 4; a static two-parameter method, invoked with null as the receiver.
		 */
		static String callEncodeValue (Object value, Object format) {
			try {
				Class owner = null;
				while (methodCache[4] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[4] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[4]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (String)((Method)methodCache[4]).invoke(null, value, format);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 20; a one-parameter call on target with no result.
		 */
		static void callWrite (Object target, Object value) {
			try {
				Class owner = null;
				while (methodCache[20] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[20] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[20]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[20]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 9; a static one-parameter method returning String.
		 */
		static String callTextOf (Object value) {
			try {
				Class owner = null;
				while (methodCache[9] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[9] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[9]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (String)((Method)methodCache[9]).invoke(null, value);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 16; calls the one-parameter method on target with writer as the argument.
		 */
		static void callPrintStackTrace (Object target, Object writer) {
			try {
				Class owner = null;
				while (methodCache[16] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[16] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[16]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[16]).invoke(target, writer);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 10; a boolean-parameter lookup, same shape as slots 13 and 14.
		 */
		static void callSetUseCaches (Object target, boolean value) {
			try {
				Class owner = null;
				while (methodCache[10] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[10] = owner.getDeclaredMethod(StringDecoder.decode(""),
							boolean.class);
						((Method)methodCache[10]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[10]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Slot 11; a one-parameter call whose result is cast to StringBuilder, so calls can be
		 * chained.
		 */
		static StringBuilder callAppend (Object target, Object value) {
			try {
				Class owner = null;
				while (methodCache[11] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[11] = owner.getDeclaredMethod(StringDecoder.decode(""),
							Class.forName(StringDecoder.decode("")));
						((Method)methodCache[11]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (StringBuilder)((Method)methodCache[11]).invoke(target, value);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Allow exceptions to be always rethrown, regardless of declaration
		 */
		private static <T extends Throwable> RuntimeException rethrow (Throwable throwable) throws T {
			// Because T is erased, the cast performs no check, and any Throwable, checked or not,
			// leaves the method as it is.
			throw (T)throwable;
		}
	}

	/**
	 * Holds each linked call site or handle, or the error from linking it, by cell index.
	 */
	private static final class CallSiteCache {
		/**
		 * Sized 62 to cover cell indices 0 to 61; the atomic array lets threads fill cells without
		 * locks.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(62);

		/**
		 * A linked CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
		 */
		final Object value;
		/**
		 * Non-null only when linking failed; then get() throws it on every call.
		 */
		final LinkageError error;

		CallSiteCache (Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores the new entry only if the cell is still empty, and the read that
		 * follows returns whichever entry won, so racing threads all share one result.
		 */
		static CallSiteCache keep (int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		/**
		 * Callers cast the result to CallSite or MethodHandle according to the cell, so each cell
		 * must only ever hold that one kind.
		 */
		Object get () {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * values must be in bootstrap parameter order; values[2] is the requested MethodType,
		 * which the linked target's type must equal exactly for invokeExact in the wrappers to
		 * succeed.
		 */
		static Object site (MethodHandle bootstrap, Object... values) {
			try {
				Object made = bootstrap.invokeWithArguments(values);
				// A bootstrap result that is not a CallSite is rejected here, before any wrapper
				// casts it.
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)made).getTarget().type().equals(values[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error throwable) {
				throw throwable;
			} catch (Throwable thrown) {
				// Any other Throwable is wrapped in a BootstrapMethodError with the original as
				// cause, which is still a LinkageError and so gets cached.
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Treats the bootstrap result as a constant: it requires at least two parameters with a
		 * Lookup first, then passes the result through an identity handle for the class in
		 * values[2], which checks that it has that type.
		 */
		static Object constant (MethodHandle bootstrap, Object... values) {
			try {
				if (bootstrap.type().parameterCount() < 2
				|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)values[2]).invoke(bootstrap.invokeWithArguments(values));
			} catch (Error throwable) {
				throw throwable;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A LinkageError cause is returned as it is; otherwise the default is
		 * IncompatibleClassChangeError, and the checks below replace it, with the last match
		 * winning.
		 */
		static LinkageError failure (ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError)error.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				result = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(error.getMessage());
			}
			// Sets the new error's cause to the original cause when there is one, else to the
			// reflective exception, so the lookup failure stays visible in the stack trace.
			result.initCause(error.getCause() == null ? error : error.getCause());
			return result;
		}

		/**
		 * Same erasure trick as ReflectionInvoker.rethrow: the wrappers throw a target's checked
		 * exceptions unchanged while keeping their undeclared signatures.
		 */
		static <T extends Throwable> RuntimeException pass (Throwable throwable) throws T {
			throw (T)throwable;
		}
	}
}
