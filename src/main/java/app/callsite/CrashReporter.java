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

final class CrashReporter extends Thread {
	private String message;
	private String detail;
	private Throwable cause;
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
			HttpURLConnection connection = (HttpURLConnection) openConnection(new URL(StringDecoder.decode("")));
			setDoOutput(connection, true);
			setDoInput(connection, true);
			setUseCaches(connection, false);
			setRequestProperty(connection, StringDecoder.decode(""), StringDecoder.decode(""));
			setRequestMethod(connection, StringDecoder.decode(""));

			connect(connection);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(getOutputStream(connection)), 1024);
			writeLine(writer, StringDecoder.decode(""));
			if (message != null) {
				writeValue(writer, encodeValue(message, StringDecoder.decode("")));
			} else {
				writeText(writer, formatValue(StringDecoder.decode(""), StringDecoder.decode("")));
			}

			String error;
			if (Launcher.instance != null && (error = readSetting(Launcher.instance, Launcher.class, StringDecoder.decode(""), null, true, true)) != null) {
				writeTitle(writer, StringDecoder.decode(""));
				writeBody(writer, encodeBody(error, StringDecoder.decode("")));
			}
			writeFooter(writer, StringDecoder.decode(""));
			writeSeparator(writer, formatText(StringDecoder.decode(""), StringDecoder.decode("")));
			writeNewline(writer, StringDecoder.decode(""));
			writeJoined(writer, joinValue(toText(appendPart(appendLine(appendSection(appendRest(appendText (
				new StringBuilder(),
				textOfPart(StringDecoder.decode(""))
			), StringDecoder.decode("")), textOfRest(StringDecoder.decode(""))), StringDecoder.decode("")),
			textOf(StringDecoder.decode("")))),
			StringDecoder.decode("")));
			writeEnd(writer, StringDecoder.decode(""));

			writeFinal(writer, joinEnd(textEnd(appendMore(appendAgain(appendAll(appendFinal(appendEnd (
				new StringBuilder(),
				textTail(StringDecoder.decode(""))
			), StringDecoder.decode("")), textStop(StringDecoder.decode(""))), StringDecoder.decode("")), textLast(StringDecoder.decode("")))),
			StringDecoder.decode("")));

			writeAll(writer, StringDecoder.decode(""));
			writeDetail(writer, formatAll(detail, StringDecoder.decode("")));

			if (cause != null) {
				StringWriter buffer = new StringWriter(1024);
				printStackTrace(cause, new PrintWriter(buffer));
				String trace = toTextAgain(buffer);
				writeLast(writer, StringDecoder.decode(""));
				writeTrace(writer, formatTrace(trace, StringDecoder.decode("")));
			}
			close(writer);

			BufferedInputStream reader = new BufferedInputStream(getInputStream(connection), 0x100);
			byte[] buffer = new byte[0x100];
			// Drain the response before disconnecting.
			while (read(reader, buffer) != -1) {}
			closeStream(reader);

			disconnect(connection);

		} catch (Throwable throwable) {
			if (exitOnFailure) {
				exitWith(runtime(), 1);
			}
			return;
		}
		if (exitOnFailure) {
			exitAgain(runtimeAgain(), 1);
		}
	}

	/**
	 * Bootstrap for the call sites below: the call site name is the key that decodes the owner class,
	 * member name and descriptor of the target method from the encoded data.
	 */
	private static Object bootstrap (Object lookup, Object name, Object type, Object data) {
		MethodHandle handle;
		try {
			int hashHigh = 0;
			int hashLow = 0;
			int otherHigh = 0;
			int otherLow = 0;
			int[] seed = new int[0b100];
			char[] key;
			try {
				key = (char[])name;
			} catch (Exception notChars) {
				key = ((String)name).toCharArray();
			}
			seed[0] = key[1] << 16 | key[0];
			seed[1] = key[3] << 16 | key[2];
			seed[2] = key[5] << 16 | key[4];
			seed[3] = key[7] << 16 | key[6];
			char[] text;
			try {
				text = (char[])data;
			} catch (Exception notChars) {
				text = ((String)data).toCharArray();
			}
			int length = text.length;

			for (int index = 0; index < length; index++) {
				if (0b000 == index % 0b1000) {
					for (int round = 0b00; round <= 0b101111; round++) {
						hashLow += hashHigh + ((hashHigh << 0b110) ^ (hashHigh >> 0b1000)) + (seed[round % 0b100] + round);
						hashHigh += hashLow + ((hashLow << 0b110) ^ (hashLow >> 0b1000)) + (seed[round % 0b100] + round);
						otherLow += otherHigh + ((otherHigh << 0b110) ^ (otherHigh >> 0b1000)) + (seed[round % 0b100] + round);
						otherHigh += otherLow + ((otherLow << 0b110) ^ (otherLow >> 0b1000)) + (seed[round % 0b100] + round);
					}
				}
				switch (index % 0b1000) {
					case 0b000 -> text[index] = (char) ((hashHigh >> 0b10000) ^ text[index]);
					case 0b001 -> text[index] = (char) (hashLow ^ text[index]);
					case 0b010 -> text[index] = (char) ((otherHigh >> 0b10000) ^ text[index]);
					case 0b011 -> text[index] = (char) (otherLow ^ text[index]);
					case 0b100 -> text[index] = (char) ((hashHigh >> 0b10000) ^ text[index]);
					case 0b101 -> text[index] = (char) (hashLow ^ text[index]);
					case 0b110 -> text[index] = (char) ((otherHigh >> 0b10000) ^ text[index]);
					case 0b111 -> text[index] = (char) (otherLow ^ text[index]);
				}
			}
			Class<?> owner = Class.forName(new String(text, 0b10, text[1]));
			MethodHandle found;
			switch (text[0]) {
				case '\u00b8': {
					found = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(text, text[1] + 0b11, text[text[1] + 0b10]), MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 0b10] + 0b11, text.length - (text[1] + text[text[1] + 0b10] + 0b11)), CrashReporter.class.getClassLoader()));
					break;
				}
				default: {
					found = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(text, text[1] + 0b11, text[text[1] + 0b10]), MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 0b10] + 0b11, text.length - (text[1] + text[text[1] + 0b10] + 0b11)), CrashReporter.class.getClassLoader()));
					break;
				}
			}
			handle = found.asType((MethodType)type);
		} catch (Exception failure) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	private static void setDoOutput (Object arg0, boolean arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType1(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000000, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle () {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000001,
					MethodHandles.lookup().findStatic(
						CrashReporter.class,
						"",
						callType0()
					),
					null
				);
			} catch (ReflectiveOperationException error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000001, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000001, null, error);
			}
		}
		return ((MethodHandle)cache.get());
	}

	private static MethodType callType0 () {
		Class<?>[] classes = new Class<?>[0b0100];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		classes[3] = Object.class;
		return MethodType.methodType(Object.class, classes);
	}

	private static MethodType callType1 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = boolean.class;
		return MethodType.methodType(void.class, classes);
	}

	private static URLConnection openConnection (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType2(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000010, null, error);
			}
		}
		try {
			return ((URLConnection)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static MethodType callType2 () {
		Class<?>[] classes = new Class<?>[0b001];
		classes[0] = Object.class;
		return MethodType.methodType(URLConnection.class, classes);
	}

	private static void setDoInput (Object arg0, boolean arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType1(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000011, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void setUseCaches (Object arg0, boolean arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType1(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000100, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void setRequestProperty (Object arg0, Object arg1, Object arg2) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType3(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000101, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType3 () {
		Class<?>[] classes = new Class<?>[0b0011];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	private static void setRequestMethod (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000110, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType4 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	private static void connect (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000000111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000000111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType5(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000000111, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType5 () {
		Class<?>[] classes = new Class<?>[0b0001];
		classes[0] = Object.class;
		return MethodType.methodType(void.class, classes);
	}

	private static void writeLine (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001000, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static OutputStream getOutputStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType6(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001001, null, error);
			}
		}
		try {
			return ((OutputStream)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	private static MethodType callType6 () {
		Class<?>[] classes = new Class<?>[0b0001];
		classes[0] = Object.class;
		return MethodType.methodType(OutputStream.class, classes);
	}

	private static void writeValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001010, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String encodeValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001011, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	private static MethodType callType7 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(String.class, classes);
	}

	private static void writeText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001100, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String formatValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001101, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String readSetting (Object arg0, Object arg1, Object arg2, Object arg3, boolean arg4, boolean arg5) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType8(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001110, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3, arg4, arg5));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType8 () {
		Class<?>[] classes = new Class<?>[0b0110];
		classes[0] = Object.class;
		classes[1] = Object.class;
		classes[2] = Object.class;
		classes[3] = Object.class;
		classes[4] = boolean.class;
		classes[5] = boolean.class;
		return MethodType.methodType(String.class, classes);
	}

	private static void writeTitle (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000001111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000001111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000001111, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeBody (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010000, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String encodeBody (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010001, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeFooter (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010010, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeSeparator (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010011, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String formatText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010100, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeNewline (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010101, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeJoined (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010110, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String joinValue (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000010111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000010111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000010111, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String toText (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011000, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType callType9 () {
		Class<?>[] classes = new Class<?>[0b0001];
		classes[0] = Object.class;
		return MethodType.methodType(String.class, classes);
	}

	private static StringBuilder appendPart (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011001, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType callType10 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = Object.class;
		return MethodType.methodType(StringBuilder.class, classes);
	}

	private static StringBuilder appendLine (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011010, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static StringBuilder appendSection (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011011, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static StringBuilder appendRest (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011100, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static StringBuilder appendText (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011101, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String textOfPart (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011110, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static String textOfRest (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000011111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000011111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000011111, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String textOf (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100000, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	private static void writeEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100001, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void writeFinal (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100010, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static String joinEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100011, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String textEnd (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100100, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static StringBuilder appendMore (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100101, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static StringBuilder appendAgain (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100110, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static StringBuilder appendAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000100111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000100111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000100111, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	private static StringBuilder appendFinal (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101000, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static StringBuilder appendEnd (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType10(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101001, null, error);
			}
		}
		try {
			return ((StringBuilder)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String textTail (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101010, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static String textStop (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101011, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static String textLast (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101100, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void writeAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101101, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void writeDetail (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101110, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable propagating) {
			throw CallSiteCache.pass(propagating);
		}
	}

	private static String formatAll (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000101111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000101111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000101111, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void printStackTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110000, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String toTextAgain (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType9(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110001, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void writeLast (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110010, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void writeTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType4(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110011, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static String formatTrace (Object arg0, Object arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType7(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110100, null, error);
			}
		}
		try {
			return ((String)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static void close (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType5(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110101, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static InputStream getInputStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110110);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110110,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType11(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110110, null, error);
			}
		}
		try {
			return ((InputStream)((CallSite)cache.get()).getTarget().invokeExact(arg0));
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType11 () {
		Class<?>[] classes = new Class<?>[0b0001];
		classes[0] = Object.class;
		return MethodType.methodType(InputStream.class, classes);
	}

	private static int read (Object arg0, byte[] arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000110111);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000110111,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType12(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000110111, null, error);
			}
		}
		try {
			return ((int)((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1));
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodType callType12 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = byte[].class;
		return MethodType.methodType(int.class, classes);
	}

	private static void closeStream (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111000);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111000,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType5(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111000, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static void disconnect (Object arg0) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111001);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111001,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType5(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111001, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0);
		} catch (Throwable caught) {
			throw CallSiteCache.pass(caught);
		}
	}

	private static void exitWith (Object arg0, int arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111010);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111010,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType13(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111010, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType13 () {
		Class<?>[] classes = new Class<?>[0b0010];
		classes[0] = Object.class;
		classes[1] = int.class;
		return MethodType.methodType(void.class, classes);
	}

	private static Runtime runtime () {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111011);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111011,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType14(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111011, null, error);
			}
		}
		try {
			return ((Runtime)((CallSite)cache.get()).getTarget().invokeExact());
		} catch (Throwable throwable) {
			throw CallSiteCache.pass(throwable);
		}
	}

	private static MethodType callType14 () {
		Class<?>[] classes = new Class<?>[0b0000];
		return MethodType.methodType(Runtime.class, classes);
	}

	private static void exitAgain (Object arg0, int arg1) {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111100);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111100,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType13(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111100, null, error);
			}
		}
		try {
			((CallSite)cache.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	private static Runtime runtimeAgain () {
		CallSiteCache cache = CallSiteCache.cells.get(0b000000000000000000000000111101);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(
					0b000000000000000000000000111101,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						callType14(),
						""
					),
					null
				);
			} catch (LinkageError error) {
				cache = CallSiteCache.keep(0b000000000000000000000000111101, null, error);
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
		private transient static volatile Object[] methodCache = new Object[0b10111];
		private transient static volatile Class[] noClasses = new Class[0b0];

		static void callExit (Object target, int code) {
			try {
				Class owner = null;
				while (methodCache[6] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[6] = owner.getDeclaredMethod(StringDecoder.decode(""), int.class);
						((Method)methodCache[6]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					((Method)methodCache[6]).invoke(target, code);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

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
					return (String)((Method)methodCache[21]).invoke(null, first, second, third, fourth, firstFlag, secondFlag);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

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
					return (Integer)((Method)methodCache[2]).invoke(target, new Object[] {buffer});
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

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
			throw (T)throwable;
		}
	}

	/**
	 * Holds each linked call site or handle, or the error from linking it, by cell index.
	 */
	private static final class CallSiteCache {
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(0b000000000000000000000000111110);

		final Object value;
		final LinkageError error;

		CallSiteCache (Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCache keep (int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		Object get () {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site (MethodHandle bootstrap, Object... values) {
			try {
				Object made = bootstrap.invokeWithArguments(values);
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
				throw new BootstrapMethodError(thrown);
			}
		}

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
			result.initCause(error.getCause() == null ? error : error.getCause());
			return result;
		}

		static <T extends Throwable> RuntimeException pass (Throwable throwable) throws T {
			throw (T)throwable;
		}
	}
}
