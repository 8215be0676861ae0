/*
 * Drives a pending launcher check from a toolbar button's reset step: it clears the launcher's
 * running flag, then expires and cleans up, starts a fetch, or restarts, depending on the download
 * URL and the elapsed time. Every outward call in reset goes through a private static stub that
 * links a call site lazily through bootstrap3, which decrypts a target description and resolves a
 * static or virtual method handle. The stubs cache their linkage in LinkCell slots, so the first
 * call per slot does the lookup and later calls reuse the site or rethrow the stored error.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateCheckWidget extends ToolbarButton {
	private Launcher launcher;

	public UpdateCheckWidget(Launcher launcher, String message, int x, int y, int width, int height) {
		// The bounds handed to the superclass are the fixed values 319, 283, 57 and 23; only
		// launcher and message are forwarded from the arguments.
		super(launcher, message, 319, 283, 57, 23);
		this.launcher = launcher;
	}

	@Override
	final void reset() {
		// Nothing happens unless the launcher reports pending work.
		if (!launcher.hasPending) return;
		// The field is read once into a local so the null test and the later storeFlag call see
		// the same object.
		final AtomicBoolean running = launcher.running;
		if (running != null) {
			// Clearing the field before acting means a second reset finds null and takes the
			// message branch instead of repeating the work.
			launcher.running = null;
			// Passes the captured flag object and true to the target linked in slot 0.
			storeFlag(running, true);
			// With a download URL the elapsed-time test picks the branch: the condition holds when
			// currentTime() minus toMillis(lastCheckTime) exceeds 8720352000 - 1023481 =
			// 8719328519, so a difference of exactly 8719328519 still fetches. On the expiring
			// path, expire runs before cleanUp.
			if (launcher.downloadUrl != null) {
				// Past the time limit: expire and clean up instead of fetching.
				if (currentTime() - toMillis(launcher.lastCheckTime) + 1023481L > 8720352000L) {
					expire(launcher);
					cleanUp(launcher);
				} else
					startFetch(launcher, null);
			} else {
				// Without a download URL the launcher is restarted instead.
				restart(launcher);
			}
		} else {
			// When no running flag is present, the launcher message is replaced by StringDecoder's
			// result.
			launcher.message = StringDecoder.decode("");
		}
	}
	// Decrypts the target description with the given key and links a constant call site to it.
	private static Object bootstrap3(Object lookup, Object desc, Object types, Object original) {
		MethodHandle mh;
		try {
			// Accepts either a char[] or a String; a failed cast falls through to the String
			// conversion.
			char[] encdata; try { encdata = (char[])desc; } catch (Exception ex) { encdata = ((String)desc).toCharArray(); }
			int k0 = 0;
			int k1 = 0;
			int k2 = 0;
			int k3 = 0;
			// Packs the first eight chars of desc into four 32-bit key words, high char shifted by
			// 16: chars 0x0001 and 0x0002 give (2 << 16) | 1 = 0x00020001. A desc shorter than
			// eight chars throws here, which ends as a BootstrapMethodError.
			int[] k = {(encdata[1] << 16) | encdata[0],
				(encdata[3] << 16) | encdata[2], (encdata[5] << 16) | (encdata[4]),(encdata[7] << 16) | (encdata[6])};
			// A char[] argument is decrypted in place, while a String yields a fresh array from
			// toCharArray.
			char[] data; try { data = (char[])original; } catch (Exception ex) { data = ((String)original).toCharArray(); }
			for (int tn=0,t=data.length;tn<t;tn++) {
				// At the start of each eight-char block, 48 rounds mix the key words into k0 to
				// k3. The state carries over between blocks, so each block gets a different
				// keystream.
				if (tn % 8 == 0) {
					for (int i=0;i<=47;i++) {
						k1 += k0 + ((k0 << 6) ^ (k0 >> 8)) + (k[i % 4] + i);
						k0 += k1 + ((k1 << 6) ^ (k1 >> 8)) + (k[i % 4] + i);
						k3 += k2 + ((k2 << 6) ^ (k2 >> 8)) + (k[i % 4] + i);
						k2 += k3 + ((k3 << 6) ^ (k3 >> 8)) + (k[i % 4] + i);
					}
				}
				// The position in the block picks a state word: even positions use its high 16
				// bits, and odd positions its low 16 bits through the char cast. Because XOR
				// undoes itself, the same routine both encrypts and decrypts.
				switch (tn % 8) {
					case 0:
					data[tn] = (char)((k0 >> 16) ^ data[tn]);
					break;
					case 1:
					data[tn] = (char)(k1 ^ data[tn]);
					break;
					case 2:
					data[tn] = (char)((k2 >> 16) ^ data[tn]);
					break;
					case 3:
					data[tn] = (char)(k3 ^ data[tn]);
					break;
					case 4:
					data[tn] = (char)((k0 >> 16) ^ data[tn]);
					break;
					case 5:
					data[tn] = (char)(k1 ^ data[tn]);
					break;
					case 6:
					data[tn] = (char)((k2 >> 16) ^ data[tn]);
					break;
					case 7:
					data[tn] = (char)(k3 ^ data[tn]);
					break;
				}
			}
			// The decrypted layout is: data[0] the call kind, data[1] the class-name length with
			// the name from index 2, then a method-name length, the method name, and the
			// descriptor filling the rest. For a class-name length of 5, the name spans indices 2
			// to 6, its length sits at 7 and the method name starts at 8.
			Class cl = Class.forName(new String(data,2,data[1]));
			switch (data[0]) {
				// 184 is the JVM invokestatic opcode, so that kind resolves a static method. Every
				// other kind resolves a virtual one, whose receiver becomes the first parameter.
				case 184:
				{
					mh = ((MethodHandles.Lookup)lookup).findStatic(cl,new String(data,data[1]+3,data[data[1]+2]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[data[1]+2]+3,data.length - (data[1]+data[data[1]+2]+3)),UpdateCheckWidget.class.getClassLoader()));
				}
				break;
				default:
				{
					mh = ((MethodHandles.Lookup)lookup).findVirtual(cl,new String(data,data[1]+3,data[data[1]+2]),MethodType.fromMethodDescriptorString(new String(data,data[1]+data[data[1]+2]+3,data.length - (data[1]+data[data[1]+2]+3)),UpdateCheckWidget.class.getClassLoader()));
				}
				break;
			}
			// Adapts the handle to the call-site type so the stubs can call it with invokeExact on
			// Object-typed parameters.
			mh = mh.asType((MethodType)types);
		} catch (Exception ex) {
			// Any failure, such as a short key, an unknown class or a refused lookup, is reported
			// as a BootstrapMethodError without a cause.
			throw new BootstrapMethodError();
		}
		// A constant site keeps its target for good, so each slot resolves its method once.
		return new ConstantCallSite(mh);
	}
	/**
	 * Slot 0 caches the linked site. The callSite arguments map in order onto bootstrap3's lookup,
	 * desc, types and original, and a LinkageError is stored in place of the site so later calls
	 * rethrow it without relinking.
	 */
	private static void storeFlag(Object arg0, boolean arg1) {
		LinkCell cs = LinkCell.cache.get(0);
		if (cs == null) {
			try {
				cs = LinkCell.store(0,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",storeFlagType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(0,null,le);
			}
		}
		// invokeExact needs the exact (Object, boolean)void type, which is why the stub's
		// parameters are Object. sneaky lets checked exceptions from the target escape unwrapped.
		try {((CallSite)cs.get()).getTarget().invokeExact(arg0,arg1);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	/**
	 * Slot 1 caches the handle to the four-Object bootstrap method; reflective failures pass
	 * through toError so that the stored failure is always a LinkageError.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkCell cs = LinkCell.cache.get(1);
		if (cs == null) {
			try {
				cs = LinkCell.store(1,MethodHandles.lookup().findStatic(UpdateCheckWidget.class,"",bootstrapType()),null);
			} catch (ReflectiveOperationException roe) {
				cs = LinkCell.store(1,null,LinkCell.toError(roe));
			} catch (LinkageError le) {
				cs = LinkCell.store(1,null,le);
			}
		}
		return (MethodHandle)cs.get();
	}
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,Object.class,Object.class,Object.class,Object.class);
	}
	private static MethodType storeFlagType() {
		return MethodType.methodType(void.class,Object.class,boolean.class);
	}
	private static long currentTime() {
		LinkCell cs = LinkCell.cache.get(2);
		if (cs == null) {
			try {
				cs = LinkCell.store(2,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",currentTimeType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(2,null,le);
			}
		}
		// The (long) cast gives invokeExact the long return type that currentTimeType declares.
		try {return (long)((CallSite)cs.get()).getTarget().invokeExact();} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	private static MethodType currentTimeType() {
		return MethodType.methodType(long.class);
	}
	private static long toMillis(Object arg0) {
		// Slot 3 links a method taking one Object and returning long; reset applies it to
		// lastCheckTime.
		LinkCell cs = LinkCell.cache.get(3);
		if (cs == null) {
			try {
				cs = LinkCell.store(3,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",toMillisType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(3,null,le);
			}
		}
		try {return (long)((CallSite)cs.get()).getTarget().invokeExact(arg0);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	private static MethodType toMillisType() {
		return MethodType.methodType(long.class,Object.class);
	}
	private static void expire(Object arg0) {
		// Slot 4. expire, cleanUp and restart share voidObjectType but use separate slots, so each
		// links its own target.
		LinkCell cs = LinkCell.cache.get(4);
		if (cs == null) {
			try {
				cs = LinkCell.store(4,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",voidObjectType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(4,null,le);
			}
		}
		try {((CallSite)cs.get()).getTarget().invokeExact(arg0);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	private static MethodType voidObjectType() {
		return MethodType.methodType(void.class,Object.class);
	}
	private static void cleanUp(Object arg0) {
		LinkCell cs = LinkCell.cache.get(5);
		if (cs == null) {
			try {
				cs = LinkCell.store(5,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",voidObjectType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(5,null,le);
			}
		}
		try {((CallSite)cs.get()).getTarget().invokeExact(arg0);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	private static void startFetch(Object arg0, Object arg1) {
		// Slot 6 takes two Object arguments; reset passes null as the second.
		LinkCell cs = LinkCell.cache.get(6);
		if (cs == null) {
			try {
				cs = LinkCell.store(6,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",startFetchType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(6,null,le);
			}
		}
		try {((CallSite)cs.get()).getTarget().invokeExact(arg0,arg1);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}
	private static MethodType startFetchType() {
		return MethodType.methodType(void.class,Object.class,Object.class);
	}
	private static void restart(Object arg0) {
		// Slot 7, used by reset when there is no download URL.
		LinkCell cs = LinkCell.cache.get(7);
		if (cs == null) {
			try {
				cs = LinkCell.store(7,LinkCell.callSite(bootstrapHandle(),MethodHandles.lookup(),"",voidObjectType(),""),null);
			} catch (LinkageError le) {
				cs = LinkCell.store(7,null,le);
			}
		}
		try {((CallSite)cs.get()).getTarget().invokeExact(arg0);} catch (Throwable ex) { throw LinkCell.sneaky(ex); }
	}

	private static class Reflector {
		private static volatile Object[] methodCache = new Object[6];
		private static volatile Class[] emptyTypes = new Class[0];

		static void invokeNoArgMethod(Object target) {
			try {
				Class c = null;
				while (methodCache[2] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[2] = c.getDeclaredMethod(StringDecoder.decode(""), emptyTypes);
						((Method) methodCache[2]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) methodCache[2]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		static void invokeOtherNoArgMethod(Object target) {
			try {
				Class c = null;
				while (methodCache[4] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[4] = c.getDeclaredMethod(StringDecoder.decode(""), emptyTypes);
						((Method) methodCache[4]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) methodCache[4]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		static long invokeStaticLongMethod(Object argument) {
			try {
				Class c = null;
				while (methodCache[5] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[5] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[5]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (Long) ((Method) methodCache[5]).invoke(null, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		static void invokeOneArgMethod(Object target, Object argument) {
			try {
				Class c = null;
				while (methodCache[1] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[1] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[1]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) methodCache[1]).invoke(target, argument);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		static void invokeBooleanMethod(Object target, boolean value) {
			try {
				Class c = null;
				while (methodCache[0] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[0] = c.getDeclaredMethod(StringDecoder.decode(""), boolean.class);
						((Method) methodCache[0]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) methodCache[0]).invoke(target, value);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		static long invokeStaticLongGetter() {
			try {
				Class c = null;
				while (methodCache[3] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						methodCache[3] = c.getDeclaredMethod(StringDecoder.decode(""),
								emptyTypes);
						((Method) methodCache[3]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (Long) ((Method) methodCache[3]).invoke(null);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
			throw (T)throwable;
		}
	}

	/**
	 * Holds either a linked value or the LinkageError that linking produced.
	 */
	private static final class LinkCell {
		/**
		 * Eight slots, indexed 0 to 7 by the stubs above.
		 */
		final static java.util.concurrent.atomic.AtomicReferenceArray<LinkCell> cache = new java.util.concurrent.atomic.AtomicReferenceArray<LinkCell>(8);
		final Object value;
		final LinkageError error;
		LinkCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		static LinkCell store(int cell, Object value, LinkageError error) {
			// compareAndSet installs a cell only into an empty slot, so when threads race the
			// first cell wins and every caller gets that cell back by rereading. A stored error
			// stays in its slot permanently.
			cache.compareAndSet(cell,null,new LinkCell(value,error));
			return cache.get(cell);
		}
		Object get() {
			// A cached failure is rethrown on every call.
			if (error != null) throw error;
			return value;
		}
		/**
		 * Runs the bootstrap with the given arguments, then checks that it returned a CallSite
		 * whose target type equals args[2]. Errors pass through unchanged, and any other throwable
		 * is wrapped in a BootstrapMethodError.
		 */
		static Object callSite(MethodHandle bootstrap, Object... args) {
			try {
				final Object cs = bootstrap.invokeWithArguments(args);
				if (!(cs instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite)cs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return cs;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		static Object constantSite(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
					return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
				throw new BootstrapMethodError();
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError, keeping the cause
		 * or the exception itself as cause.
		 */
		static LinkageError toError(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
			error.initCause((e.getCause() == null) ? e : e.getCause());
			return error;
		}
		/**
		 * The cast to T is erased, so the throwable is thrown as it is without a checked-exception
		 * declaration. The RuntimeException return type lets callers write throw before the call.
		 */
		static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
			throw (T)t;
		}
	}
}
