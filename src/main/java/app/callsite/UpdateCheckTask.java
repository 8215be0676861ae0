/*
 * Runs as a timer task that starts one update check per execution. run() creates a fresh
 * AtomicBoolean, hands it to the launcher's running slot only when the launcher reports pending
 * work, and passes a new UpdateCheckThread to invokeSite. invokeSite reaches its target through a
 * call site linked on first use: resolveHandle finds the bootstrap method and caches it in
 * CallSiteLinkage cell 1, site() invokes it, and cell 0 keeps the resulting call site or the
 * linkage error for every later run. bootstrapCallSite decodes a char payload with a key into an
 * owner class, member name and descriptor. ReflectiveInvoker separately finds and caches a
 * no-argument method by walking up superclasses.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * run() is the entry point the timer calls for each execution; the constructor only stores its
 * arguments.
 */
public final class UpdateCheckTask extends TimerTask {
	/**
	 * Source of the hasPending flag read in run() and target of the running assignment;
	 * UpdateCheckThread receives this task and can reach it through it.
	 */
	final Launcher launcher;
	/**
	 * Fixed at construction and final, so every execution of this task uses the same two values.
	 */
	final int connectTimeout, readTimeout;

	public UpdateCheckTask (Launcher source, int connectTimeout, int readTimeout) {
		launcher = source;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override public final void run() {
		// A new flag for every execution, so cancelling one check never affects a later one;
		// UpdateResultTask tests its owner's flag before touching launcher state.
		final AtomicBoolean cancelFlag = new AtomicBoolean();
		// Without pending work the launcher never sees this flag, and the check can only be
		// cancelled through the thread object that holds it.
		if (launcher.hasPending) {
			launcher.running = cancelFlag;
		}
		// The thread object is passed as a single Object to the linked call site, whose type is
		// (Object)void from invokeType; this method does not start it itself.
		invokeSite(new UpdateCheckThread(this, StringDecoder.decode(""), cancelFlag));
	}

	/**
	 * Bootstrap method for invokeSite's call site: decodes the payload with a key built from name,
	 * looks up the member it describes, and binds it into a ConstantCallSite adapted to type.
	 * Every exception inside the try becomes a BootstrapMethodError with no cause, so a bad key or
	 * payload shows only that error.
	 */
	private static Object bootstrapCallSite(Object lookup, Object name, Object type,
			Object encoded) {
		MethodHandle handle;
		try {
			char[] keyChars;
			try {
				// Accepts the key as either a char[] or a String; the failed cast falls through to
				// toCharArray. Only the first eight characters are read, and fewer than eight
				// throw an index error that ends as BootstrapMethodError.
				keyChars = (char[]) name;
			} catch (ClassCastException notChars) {
				keyChars = ((String) name).toCharArray();
			}
			// Each key word is built from two consecutive characters
			int[] keys = new int[4];
			for (int offset = 0; offset < keys.length; offset++) {
				// Characters at offset*2 and offset*2+1 form the low and high halves; for example
				// 'a' (0x61) followed by 'b' (0x62) gives 0x00620061.
				keys[offset] = (keyChars[offset * 2 + 1] << 16) | (keyChars[offset * 2]);
			}
			char[] chars;
			try {
				// A char[] payload is decoded in place, so the caller's own array is overwritten;
				// a String payload is copied by toCharArray first.
				chars = (char[]) encoded;
			} catch (ClassCastException notChars) {
				chars = ((String) encoded).toCharArray();
			}
			int len = chars.length;
			// The four accumulators start at zero on every call, so the same key and payload
			// always decode to the same characters.
			int a = 0, b = 0, c = 0, d = 0;
			for (int i = 0; i < len; i++) {
				// The key stream is advanced once every eight characters
				if (i % 8 == 0) {
					// Each refresh runs 48 rounds and mixes keys[round % 4] plus the round number
					// into every step; int overflow wraps silently and is part of the mixing, and
					// >> keeps the sign bit.
					for (int round = 0; round <= 47; round++) {
						b += a + ((a << 6) ^ (a >> 8)) + (keys[round % 4] + round);
						a += b + ((b << 6) ^ (b >> 8)) + (keys[round % 4] + round);
						d += c + ((c << 6) ^ (c >> 8)) + (keys[round % 4] + round);
						c += d + ((d << 6) ^ (d >> 8)) + (keys[round % 4] + round);
					}
				}
				// Even positions take the high 16 bits of a or c, odd positions take b or d, whose
				// high bits the char cast drops; positions 4 to 7 reuse the same values because no
				// refresh happens between them.
				switch (i % 8) {
					case 0:
						chars[i] = (char) (chars[i] ^ (a >> 16));
						break;
					case 1:
						chars[i] = (char) (chars[i] ^ (b));
						break;
					case 2:
						chars[i] = (char) (chars[i] ^ (c >> 16));
						break;
					case 3:
						chars[i] = (char) (chars[i] ^ (d));
						break;
					case 4:
						chars[i] = (char) (chars[i] ^ (a >> 16));
						break;
					case 5:
						chars[i] = (char) (chars[i] ^ (b));
						break;
					case 6:
						chars[i] = (char) (chars[i] ^ (c >> 16));
						break;
					case 7:
						chars[i] = (char) (chars[i] ^ (d));
						break;
					// Unreachable, since i is never negative and i % 8 is always 0 to 7.
					default:
						break;
				}
			}
			// Decoded layout: kind, owner length, owner, name length, name, descriptor
			Class ownerClass = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle found;
			switch (chars[0]) {
				case '\u00b8':
					found = ((MethodHandles.Lookup) lookup).findStatic(ownerClass,
							new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars,
									chars[1] + chars[chars[1] + 2] + 3,
									chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
									UpdateCheckTask.class.getClassLoader()));
					break;
				default:
					found = ((MethodHandles.Lookup) lookup).findVirtual(ownerClass,
							new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars,
									chars[1] + chars[chars[1] + 2] + 3,
									chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
									UpdateCheckTask.class.getClassLoader()));
					break;
			}
			// asType adapts the found handle to the type the call site asked for; an incompatible
			// type throws WrongMethodTypeException, which the catch turns into
			// BootstrapMethodError.
			handle = found.asType((MethodType) type);
		} catch (Exception failed) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	/**
	 * Resolves one parameterless declared method the first time invoke runs and keeps it in a
	 * one-slot array, so later calls skip the lookup and invoke directly.
	 */
	private static class ReflectiveInvoker
	{
		private static volatile Object[] cachedMethod = new Object[1];
		private static volatile Class[] noParams = new Class[0];

		static void invoke(Object target) {
			try {
				Class ownerClass = null;
				// Walk up the class hierarchy until the declared method is found
				while (cachedMethod[0] == null) {
					try {
						if (ownerClass == null) {
							ownerClass = Class.forName(StringDecoder.decode(""));
						}
						cachedMethod[0] = ownerClass.getDeclaredMethod(StringDecoder.decode(""), noParams);
						((Method) cachedMethod[0]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						ownerClass = ownerClass.getSuperclass();
						if (ownerClass == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cachedMethod[0]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					// Unwraps the reflective wrapper so the caller sees the invoked method's own
					// exception.
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				// rethrow$ throws the argument itself through an unchecked generic cast, so
				// checked exceptions pass out unwrapped; the throw keyword only satisfies the
				// compiler because rethrow$ never returns.
				throw rethrow$(undeclared);
			}
		}

		private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T { throw (T)t; }
	}

	/**
	 * Holds the outcome of one linking step, either a value or the LinkageError it produced; cell
	 * 0 keeps the call site and cell 1 the bootstrap method handle.
	 */
	private static final class CallSiteLinkage
	{
		static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
				new java.util.concurrent.atomic.AtomicReferenceArray<>(2);

		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			if (this.error != null) {
				// A stored error is rethrown on every later get, so a failed link is reported each
				// time and never retried.
				throw this.error;
			}
			return this.value;
		}

		static CallSiteLinkage keep(int cellIndex, Object value, LinkageError error)
		{
			// Only the first writer for a cell succeeds; a thread that lost the race returns the
			// stored outcome, so all callers share one result even though each may have linked
			// independently.
			cells.compareAndSet(cellIndex, null, new CallSiteLinkage(value,error));
			return cells.get(cellIndex);
		}

		/**
		 * Converts a reflective exception into a LinkageError: a LinkageError cause is returned as
		 * is, IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
		 * matching errors, and anything else becomes IncompatibleClassChangeError, with the
		 * underlying cause or the exception itself attached.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError)cause.getCause();
			}

			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException)
				error = new IllegalAccessError(cause.getMessage());
			if (cause instanceof NoSuchMethodException)
				error = new NoSuchMethodError(cause.getMessage());
			if (cause instanceof NoSuchFieldException)
				error = new NoSuchFieldError(cause.getMessage());
			error.initCause(cause.getCause()==null?cause:cause.getCause());
			return error;
		}

		/**
		 * Invokes the bootstrap with lookup, name, type and payload; the result must be a CallSite
		 * whose target type equals bootArgs[2], the requested type. Errors propagate unchanged and
		 * any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle boot, Object... bootArgs) {
			try {
				final Object site = boot.invokeWithArguments(bootArgs);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)site).getTarget().type().equals(bootArgs[2])) {
					throw new java.lang.invoke.WrongMethodTypeException();
				}
				return site;
			} catch (Error err) {
				throw err;
			} catch (Throwable thr) {
				throw new BootstrapMethodError(thr);
			}
		}

		/**
		 * Used only when the bootstrap takes at least two parameters and the first is a Lookup;
		 * identity on the class in bootArgs[2] forces the bootstrap result through that type. Any
		 * other bootstrap shape ends in a BootstrapMethodError without a cause.
		 */
		static Object constant(MethodHandle boot, Object... bootArgs) {
			try {
				if (boot.type().parameterCount() >= 2
						&& boot.type().parameterType(0) == MethodHandles.Lookup.class)
				{
					return MethodHandles.identity((Class<?>)bootArgs[2]).invoke(boot.invokeWithArguments(bootArgs));
				}
			} catch (Error err) {
				throw err;
			} catch (Throwable thr) {
				throw new BootstrapMethodError(thr);
			}
			throw new BootstrapMethodError();
		}

		/**
		 * Same unchecked rethrow as rethrow$: the throwable leaves unwrapped whatever its checked
		 * status.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
	}

	private static void invokeSite(Object p0)
	{
		// Once cell 0 holds an outcome, every later call skips linking entirely.
		CallSiteLinkage ref = CallSiteLinkage.cells.get(0);
		// The four bootstrap arguments are this class's lookup, a name, invokeType() and a
		// payload, matching the four Object parameters of bootstrapType.
		if (ref == null) try { ref = CallSiteLinkage.keep(0,CallSiteLinkage.site(resolveHandle(),MethodHandles.lookup(),new String(""),invokeType(),new String("")),null);
		} catch (LinkageError err) { ref = CallSiteLinkage.keep(0,null,err);
		}
		// invokeExact needs the call shape to equal (Object)void exactly, which holds because p0
		// is declared Object and no result is used; exceptions from the target leave unwrapped
		// through pass.
		try { ((CallSite)ref.get()).getTarget().invokeExact(p0);
		} catch (Throwable thr) { throw CallSiteLinkage.pass(thr);
		}
	}

	private static MethodHandle resolveHandle()
	{
		CallSiteLinkage ref = CallSiteLinkage.cells.get(1);
		if (ref == null) {
			// The lookup belongs to this class, so a private static method with bootstrapType's
			// four-Object signature, the shape of bootstrapCallSite, is visible to findStatic.
			try { ref = CallSiteLinkage.keep(1,MethodHandles.lookup().findStatic(UpdateCheckTask.class,new String(""),bootstrapType()),null);
			} catch (ReflectiveOperationException err) { ref = CallSiteLinkage.keep(1,null,CallSiteLinkage.failure(err));
			} catch (LinkageError err) { ref = CallSiteLinkage.keep(1,null,err);
			}
		}
		return (MethodHandle)ref.get();
	}

	private static MethodType bootstrapType()
	{
		// Four Object parameters and an Object return, the exact shape of bootstrapCallSite;
		// site() passes four arguments to match.
		Class<?>[] args = new Class<?>[4];
		args[0] = Object.class;
		args[1] = Object.class;
		args[2] = Object.class;
		args[3] = Object.class;
		return MethodType.methodType(Object.class, args);
	}

	private static MethodType invokeType()
	{
		// One Object parameter and no result, the type invokeSite's call site is checked against
		// in site().
		Class<?>[] args = new Class<?>[1];
		args[0] = Object.class;
		return MethodType.methodType(void.class, args);
	}
}
