/*
 * Builds an SSLContext by reading a key block and a trust block from a class resource, loading
 * them into two KeyStores, and initialising key and trust manager factories from them. Most
 * helpers in the class bind their real target lazily through the private bootstrap method, which
 * decodes a character payload into an owner class, a method name and a descriptor. Each binding is
 * stored once in a shared CallSiteCache cell and reused. The constructor calls the helpers in a
 * fixed order because the two byte blocks are read one after the other from a single input and
 * each step consumes the previous step's result. ReflectiveAccess holds a second set of helpers
 * that find targets by walking a class's superclass chain and cache the Method objects they find.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import resource.stream.ResourceInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Does all of its work in the constructor, and finish receives the built SSLContext. Construction
 * either completes every step or throws.
 */
public final class SslContextLoader extends LauncherBase {
	/**
	 * Holds the caller's array by reference, so changes the caller makes to it later are visible
	 * here.
	 */
	private char[] password;
	private Launcher launcher;

	/**
	 * The password is passed to the key store load and to key manager initialisation. The trust
	 * store is loaded with a null password instead.
	 */
	public SslContextLoader (Launcher launcher, String name, char[] password) {
		super(launcher, name);
		this.launcher = launcher;
		this.password = password;

		try {
			// Both byte blocks below come from this one input in sequence, so the key block must
			// be read before the trust block. Swapping the two calls would put each block's bytes
			// into the wrong buffer.
			SettingsDataInput input = new SettingsDataInput(this, openResource(getClass(), StringDecoder.decode("")));

			// The buffer is sized exactly, and the helper fills it from the input. The following
			// read then starts right after these bytes.
			byte[] keys = new byte[2485];
			loadKeys(input, keys);

			// Read directly after the key block, so its offset in the resource is the key block's
			// length.
			byte[] trust = new byte[3663];
			loadTrust(input, trust);

			// Called only after both fixed-size blocks have been consumed from the input.
			prepare(input);

			KeyStore keyStore = newKeyStore(StringDecoder.decode(""));
			// Wraps the key bytes in a fresh ByteArrayInputStream so the store is loaded from
			// memory rather than from the resource stream.
			initKeyStore(keyStore,new ByteArrayInputStream(keys), password);

			KeyManagerFactory keyManagerFactory = newKeyManagerFactory(keyAlgorithm());
			// Initialises the factory from the store loaded above, using the same password array,
			// so the store has to be loaded first.
			initKeyManagers(keyManagerFactory,keyStore, password);

			KeyStore trustStore = newTrustStore(StringDecoder.decode(""));
			// Loaded with a null password, unlike the key store.
			loadTrustStore(trustStore,new ByteArrayInputStream(trust), null);

			TrustManagerFactory trustManagerFactory = newTrustManagerFactory(trustAlgorithm());
			initTrustManagers(trustManagerFactory,trustStore);

			SSLContext sslContext = newContext(StringDecoder.decode(""));
			// The helpers return Object, so the casts to the manager array types happen here. The
			// last argument is null and is passed on unchanged.
			initContext(sslContext, (KeyManager[]) keyManagers(keyManagerFactory), (TrustManager[]) trustManagers(trustManagerFactory),null);

			// Hands the finished context on only after initContext has returned.
			finish(sslContext);
			
		} catch (Exception e) {
			// Checked exceptions from any step, including ones thrown through the rethrow helpers,
			// are wrapped here. Errors such as LinkageError or BootstrapMethodError are not
			// Exceptions, so they pass through unwrapped.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens the named resource relative to cls through openStream, then wraps the result in a
	 * ResourceInputStream.
	 */
	static InputStream openResource (Class cls, String filename) throws IOException {
		InputStream stream = openStream(cls, filename);
		return new ResourceInputStream(stream);
	}

	/** Decodes the owner, name and descriptor of the call target from the encoded argument and binds a constant call site to it. */
	private static Object bootstrap (Object lookupObject, Object nameObject, Object typeObject, Object encodedObject) {
		MethodHandle handle;
		try {
			char[] key;
			try {
				// A char[] is used directly; any other value raises ClassCastException, which is
				// caught, and the value is then treated as a String. A value that is neither ends
				// up in the outer catch.
				key = (char[]) nameObject;
			} catch (Exception notChars) {
				key = ((String) nameObject).toCharArray();
			}
			// Needs at least eight key chars, or indexing fails and surfaces as
			// BootstrapMethodError. Each seed word packs two chars with the odd index in the high
			// half, e.g. key[0]=0x0041 and key[1]=0x0042 give 0x00420041.
			int[] seed = new int[4];
			seed[0] = key[1] << 16 | key[0];
			seed[1] = key[3] << 16 | key[2];
			seed[2] = key[5] << 16 | key[4];
			seed[3] = key[7] << 16 | key[6];

			char[] data;
			try {
				// Same char[]-or-String handling as the key. When a char[] is passed it is decoded
				// in place, so the caller's array is overwritten.
				data = (char[]) encodedObject;
			} catch (Exception notChars) {
				data = ((String) encodedObject).toCharArray();
			}

			// Four running state words start at zero for every call, so the same key and payload
			// always decode to the same chars.
			int first = 0;
			int second = 0;
			int third = 0;
			int fourth = 0;
			int length = data.length;
			for (int i = 0; i < length; i++) {
				// the key stream is remixed every eight chars
				if (i % 8 == 0) {
					// Runs 48 mixing rounds before chars 0, 8, 16 and so on. The state carries
					// over between blocks, so each block gets fresh values that depend on all
					// earlier rounds.
					for (int round = 0; round <= 47; round++) {
						second += first + (first << 6 ^ first >> 8) + (seed[round % 4] + round);
						first += second + (second << 6 ^ second >> 8) + (seed[round % 4] + round);
						fourth += third + (third << 6 ^ third >> 8) + (seed[round % 4] + round);
						third += fourth + (fourth << 6 ^ fourth >> 8) + (seed[round % 4] + round);
					}
				}
				// The slot within each block of eight chooses the state word and half: slots 0 and
				// 4 use the top 16 bits of first, slots 1 and 5 the low 16 bits of second, slots 2
				// and 6 the top of third, and slots 3 and 7 the low bits of fourth. The (char)
				// cast keeps only 16 bits.
				switch (i % 8) {
				case 0:
					data[i] = (char) (first >> 16 ^ data[i]);
					break;
				case 1:
					data[i] = (char) (second ^ data[i]);
					break;
				case 2:
					data[i] = (char) (third >> 16 ^ data[i]);
					break;
				case 3:
					data[i] = (char) (fourth ^ data[i]);
					break;
				case 4:
					data[i] = (char) (first >> 16 ^ data[i]);
					break;
				case 5:
					data[i] = (char) (second ^ data[i]);
					break;
				case 6:
					data[i] = (char) (third >> 16 ^ data[i]);
					break;
				case 7:
					data[i] = (char) (fourth ^ data[i]);
					break;
				default:
					break;
				}
			}

			// Decoded layout: data[0] is the kind, data[1] is the owner name length n, and the
			// owner name follows at index 2. For n=5, the owner fills indexes 2..6 and data[7]
			// holds the method name length m.
			Class owner = Class.forName(new String(data, 2, data[1]));
			MethodHandle found;
			switch (data[0]) {
			case '\u00b8':
				found = ((MethodHandles.Lookup) lookupObject).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
						MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
								data.length - (data[1] + data[data[1] + 2] + 3)), SslContextLoader.class.getClassLoader()));
				break;
			default:
				// The method name starts at n+3, and the descriptor runs from n+m+3 to the end.
				// For n=5 and m=3, the name is at indexes 8..10 and the descriptor starts at 11.
				// The descriptor is resolved with this class's loader.
				found = ((MethodHandles.Lookup) lookupObject).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
						MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
								data.length - (data[1] + data[data[1] + 2] + 3)), SslContextLoader.class.getClassLoader()));
				break;
			}
			// Adapts the found handle to the call site's requested type, so callers can pass
			// Object where the target declares a narrower type. This fails if no such conversion
			// exists.
			handle = found.asType((MethodType) typeObject);
		} catch (Exception e) {
			// Every failure, whether a bad cast, a short key, a missing class or method, or a type
			// mismatch, is reported as a BootstrapMethodError without a cause.
			throw new BootstrapMethodError();
		}
		// The call site is constant, so its target never changes once linked.
		return new ConstantCallSite(handle);
	}

	private static void loadKeys(Object object, byte[] buf) {
		// Cell 0 belongs only to this helper. A null cell means it has not been linked yet.
		CallSiteCache slot = CallSiteCache.cells.get(0);
		if (slot == null) {
			try {
				// Links through bootstrap with a lookup of this class and the (Object, byte[])void
				// type. CallSiteCache.site checks that the returned target has exactly that type.
				slot = CallSiteCache.keep(0,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyBytesType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				// A linking failure is stored in place of a site, so later calls rethrow the same
				// error instead of linking again.
				slot = CallSiteCache.keep(0, null, bootstrapFailure);
			}
		}
		// invokeExact needs the call's static types to match the target type exactly, which is why
		// the parameters are declared as Object and byte[] to mirror keyBytesType.
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object, buf);
		} catch (Throwable error) {
			// Rethrows any Throwable unchanged, checked ones included, without wrapping.
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 1 caches the handle to the bootstrap method itself, which all other cells use to link.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache slot = CallSiteCache.cells.get(1);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(1,
						MethodHandles.lookup().findStatic(SslContextLoader.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException handleFailure) {
				// A ReflectiveOperationException is converted to the matching LinkageError so it
				// can be stored and rethrown the same way as linking errors.
				slot = CallSiteCache.keep(1, null, CallSiteCache.failure(handleFailure));
			} catch (LinkageError handleFailure) {
				slot = CallSiteCache.keep(1, null, handleFailure);
			}
		}
		// Throws the stored error if the lookup failed.
		return (MethodHandle) slot.get();
	}

	/**
	 * All four parameters are Object, so bootstrap can take its lookup, name, type and payload in
	 * any form it casts itself.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
	}

	/**
	 * Shared by loadKeys and loadTrust, whose call sites have the same shape.
	 */
	private static MethodType keyBytesType() {
		return MethodType.methodType(void.class, Object.class, byte[].class);
	}

	/**
	 * Works like loadKeys, but uses cell 2, so its site is linked separately and can bind a
	 * different target.
	 */
	private static void loadTrust(Object object, byte[] buf) {
		CallSiteCache slot = CallSiteCache.cells.get(2);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(2,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyBytesType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(2, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object, buf);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 3. The target is called with the object as its only argument and returns nothing.
	 */
	private static void prepare(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(3);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(3,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectVoidType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(3, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType objectVoidType() {
		return MethodType.methodType(void.class, Object.class);
	}

	/**
	 * Cell 4. It shares keyStoreInitType with initKeyManagers and loadTrustStore, but each keeps
	 * its own cell and payload.
	 */
	private static void initKeyStore(Object object, Object value, char[] password) {
		CallSiteCache slot = CallSiteCache.cells.get(4);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(4,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreInitType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(4, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object, value, password);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType keyStoreInitType() {
		return MethodType.methodType(void.class, Object.class, Object.class, char[].class);
	}

	/**
	 * Cell 5. The target returns KeyStore exactly, because invokeExact requires the cast on the
	 * result to match the site type.
	 */
	private static KeyStore newKeyStore(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(5);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(5,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(5, null, bootstrapFailure);
			}
		}
		try {
			// The (KeyStore) cast is part of the exact invocation's type, not a conversion after
			// the call.
			return (KeyStore) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType keyStoreType() {
		return MethodType.methodType(KeyStore.class, Object.class);
	}

	/**
	 * Cell 6. The call is made with a (factory, store, password) argument list.
	 */
	private static void initKeyManagers(Object factory, Object store, char[] password) {
		CallSiteCache slot = CallSiteCache.cells.get(6);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(6,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreInitType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(6, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(factory, store, password);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 7. Returns KeyManagerFactory exactly, for the same invokeExact reason as newKeyStore.
	 */
	private static KeyManagerFactory newKeyManagerFactory(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(7);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(7,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyManagerFactoryType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(7, null, bootstrapFailure);
			}
		}
		try {
			return (KeyManagerFactory) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType keyManagerFactoryType() {
		return MethodType.methodType(KeyManagerFactory.class, Object.class);
	}

	/**
	 * Cell 8. The target takes no arguments and returns a String, which the constructor passes to
	 * newKeyManagerFactory.
	 */
	private static String keyAlgorithm() {
		CallSiteCache slot = CallSiteCache.cells.get(8);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(8,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", algorithmType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(8, null, bootstrapFailure);
			}
		}
		try {
			// The empty argument list and the (String) cast must match algorithmType exactly.
			return (String) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType algorithmType() {
		return MethodType.methodType(String.class);
	}

	/**
	 * Cell 9. It shares keyStoreInitType with initKeyStore; the constructor passes null as the
	 * char array.
	 */
	private static void loadTrustStore(Object object, Object value, char[] password) {
		CallSiteCache slot = CallSiteCache.cells.get(9);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(9,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreInitType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(9, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object, value, password);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 10. Returns KeyStore exactly, like newKeyStore, but is linked through its own cell.
	 */
	private static KeyStore newTrustStore(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(10);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(10,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(10, null, bootstrapFailure);
			}
		}
		try {
			return (KeyStore) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 11. The target takes two Object arguments and returns nothing.
	 */
	private static void initTrustManagers(Object factory, Object store) {
		CallSiteCache slot = CallSiteCache.cells.get(11);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(11,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pairVoidType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(11, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(factory, store);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType pairVoidType() {
		return MethodType.methodType(void.class, Object.class, Object.class);
	}

	/**
	 * Cell 12. Returns TrustManagerFactory exactly.
	 */
	private static TrustManagerFactory newTrustManagerFactory(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(12);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(12,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", trustManagerFactoryType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(12, null, bootstrapFailure);
			}
		}
		try {
			return (TrustManagerFactory) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType trustManagerFactoryType() {
		return MethodType.methodType(TrustManagerFactory.class, Object.class);
	}

	/**
	 * Cell 13. Returns a String, which the constructor passes to newTrustManagerFactory.
	 */
	private static String trustAlgorithm() {
		CallSiteCache slot = CallSiteCache.cells.get(13);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(13,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", algorithmType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(13, null, bootstrapFailure);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 14. The manager arrays keep their array types in the site type, while the context and
	 * the last argument stay Object.
	 */
	private static void initContext(Object context, KeyManager[] keyManagers, TrustManager[] trustManagers, Object random) {
		CallSiteCache slot = CallSiteCache.cells.get(14);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(14,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", contextInitType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(14, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(context, keyManagers, trustManagers, random);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType contextInitType() {
		return MethodType.methodType(void.class, Object.class, KeyManager[].class, TrustManager[].class, Object.class);
	}

	/**
	 * Cell 15. Returns SSLContext exactly.
	 */
	private static SSLContext newContext(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(15);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(15,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", sslContextType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(15, null, bootstrapFailure);
			}
		}
		try {
			return (SSLContext) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	private static MethodType sslContextType() {
		return MethodType.methodType(SSLContext.class, Object.class);
	}

	/**
	 * Cell 16. Returns Object, so the constructor casts the result to KeyManager[] itself.
	 */
	private static Object keyManagers(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(16);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(16,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(16, null, bootstrapFailure);
			}
		}
		try {
			return (Object) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Shared by keyManagers and trustManagers.
	 */
	private static MethodType objectType() {
		return MethodType.methodType(Object.class, Object.class);
	}

	/**
	 * Cell 17. Same shape as keyManagers; the constructor casts the result to TrustManager[].
	 */
	private static Object trustManagers(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(17);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(17,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(17, null, bootstrapFailure);
			}
		}
		try {
			return (Object) ((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 18. Receives the finished SSLContext from the constructor as its only argument.
	 */
	private static void finish(Object object) {
		CallSiteCache slot = CallSiteCache.cells.get(18);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(18,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectVoidType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(18, null, bootstrapFailure);
			}
		}
		try {
			((CallSite) slot.get()).getTarget().invokeExact(object);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Cell 19, the last of the 20 cells. openResource calls it with the class and the decoded
	 * resource name.
	 */
	private static InputStream openStream(Object target, Object resourceName) {
		CallSiteCache slot = CallSiteCache.cells.get(19);
		if (slot == null) {
			try {
				slot = CallSiteCache.keep(19,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""),
						null);
			} catch (LinkageError bootstrapFailure) {
				slot = CallSiteCache.keep(19, null, bootstrapFailure);
			}
		}
		try {
			return (InputStream) ((CallSite) slot.get()).getTarget().invokeExact(target, resourceName);
		} catch (Throwable error) {
			throw CallSiteCache.rethrow(error);
		}
	}

	/**
	 * Both parameters are Object, so the class and the name reach the target untyped.
	 */
	private static MethodType streamType() {
		return MethodType.methodType(InputStream.class, Object.class, Object.class);
	}

	/**
	 * Each helper finds one declared method by walking a class and its superclasses, and stores it
	 * in its own fixed cache index.
	 */
	private static class ReflectiveAccess {
		/**
		 * Sixteen indexes, one per helper, from 0 to 15. A null entry means the method has not
		 * been found yet.
		 */
		private static volatile Object[] cache = new Object[16];
		/**
		 * Shared empty parameter list for lookups of methods without arguments.
		 */
		private static volatile Class[] noParams = new Class[0];

		static Object keyManagerArray(Object target) {
			try {
				Class c = null;
				// The loop runs until the index is filled. Each NoSuchMethodException moves c up
				// one superclass, and running past the root rethrows the last exception.
				while (cache[3] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[3] = c.getDeclaredMethod(StringDecoder.decode(""),
								noParams);
						((Method) cache[3]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						// Declared methods are searched only on the exact class, so inherited ones
						// are found by moving up the chain.
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (KeyManager[]) ((Method) cache[3]).invoke(target);
				} catch (InvocationTargetException e) {
					// Unwraps InvocationTargetException so callers see the target's own exception.
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				// Passes the Throwable on unchanged through the generic rethrow, whether it is
				// checked or not.
				throw rethrow(undeclared);
			}
		}

		static SSLContext sslContextOf(Object argument) {
			try {
				Class c = null;
				while (cache[6] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[6] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[6]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					// Invoked with a null receiver, so the found method is called statically.
					return (SSLContext) ((Method) cache[6]).invoke(null, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void invokeNoArg(Object target) {
			try {
				Class c = null;
				while (cache[1] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[1] = c.getDeclaredMethod(StringDecoder.decode(""), noParams);
						((Method) cache[1]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[1]).invoke(target);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static KeyManagerFactory keyManagerFactoryOf(Object argument) {
			try {
				Class c = null;
				while (cache[5] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[5] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[5]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (KeyManagerFactory) ((Method) cache[5]).invoke(null, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static String algorithmName() {
			try {
				Class c = null;
				while (cache[11] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[11] = c.getDeclaredMethod(StringDecoder.decode(""),
								noParams);
						((Method) cache[11]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (String) ((Method) cache[11]).invoke(null);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void invokeWithChars(Object target, Object argument, char[] chars) {
			try {
				Class c = null;
				while (cache[9] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[9] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[9]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[9]).invoke(target, argument, chars);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void invokeWithArg(Object target, Object argument) {
			try {
				Class c = null;
				while (cache[0] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[0] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[0]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[0]).invoke(target, argument);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static String otherAlgorithmName() {
			try {
				Class c = null;
				while (cache[10] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[10] = c.getDeclaredMethod(StringDecoder.decode(""),
								noParams);
						((Method) cache[10]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (String) ((Method) cache[10]).invoke(null);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void applyWithChars(Object target, Object argument, char[] chars) {
			try {
				Class c = null;
				while (cache[4] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[4] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[4]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[4]).invoke(target, argument, chars);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static KeyStore keyStoreOf(Object argument) {
			try {
				Class c = null;
				while (cache[14] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[14] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[14]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (KeyStore) ((Method) cache[14]).invoke(null, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void readBytes(Object target, byte[] bytes) {
			try {
				Class c = null;
				while (cache[15] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[15] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[15]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[15]).invoke(target, new Object[]{bytes});
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static Object trustManagerArray(Object target) {
			try {
				Class c = null;
				while (cache[12] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[12] = c.getDeclaredMethod(StringDecoder.decode(""),
								noParams);
						((Method) cache[12]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (TrustManager[]) ((Method) cache[12]).invoke(target);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static InputStream streamOf(Object target, Object argument) {
			try {
				Class c = null;
				while (cache[7] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[7] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[7]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (InputStream) ((Method) cache[7]).invoke(target, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void invokeStatic(Object argument) {
			try {
				Class c = null;
				while (cache[8] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[8] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[8]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[8]).invoke(null, argument);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static TrustManagerFactory trustManagerFactoryOf(Object argument) {
			try {
				Class c = null;
				while (cache[13] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[13] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[13]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					return (TrustManagerFactory) ((Method) cache[13]).invoke(null, argument);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		static void initSslContext(Object target, KeyManager[] keyManagers, TrustManager[] trustManagers, Object extra) {
			try {
				Class c = null;
				while (cache[2] == null) {
					try {
						if (c == null) {
							c = Class.forName(StringDecoder.decode(""));
						}
						cache[2] = c.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")),
								Class.forName(StringDecoder.decode("")));
						((Method) cache[2]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
						if (c == null) {
							throw e;
						}
					}
				}
				try {
					((Method) cache[2]).invoke(target, keyManagers, trustManagers, extra);
					return;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		/**
		 * Casting to the type variable T lets a checked Throwable be thrown without being
		 * declared. The RuntimeException return type only lets callers write throw.
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
			throw (T) error;
		}
	}

	/**
	 * One immutable link result: either a value or the LinkageError that stopped linking.
	 */
	private static final class CallSiteCache {
		/**
		 * Twenty cells, indexes 0 to 19, each owned by one helper method above.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
		final Object value;
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first result stored in a cell is kept. If another thread fills the cell first,
		 * the compareAndSet fails and that thread's result is returned instead, so all callers see
		 * the same entry.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error on every call, so a failed link keeps failing the same way.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Calls the bootstrap handle with the lookup, name, type and payload in that order.
		 * arguments[2] is therefore the expected MethodType.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				// Rejects a call site whose target type is not exactly the requested one, because
				// the later invokeExact calls depend on that.
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				// Errors pass through unwrapped, so a BootstrapMethodError from bootstrap is not
				// wrapped again.
				throw error;
			} catch (Throwable error) {
				throw new BootstrapMethodError(error);
			}
		}

		/**
		 * Requires a bootstrap handle with at least two parameters, the first being
		 * MethodHandles.Lookup. Its result goes through an identity handle on the class given at
		 * arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				// invoke on the identity handle casts the bootstrap result to the requested class,
				// so a value of the wrong type fails here.
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable error) {
				throw new BootstrapMethodError(error);
			}
		}

		/**
		 * Returns the cause directly if it is already a LinkageError. Otherwise it picks the
		 * LinkageError subtype that matches the reflective failure.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError)
				return (LinkageError) error.getCause();
			LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
			// Later checks override earlier ones. Any exception type not listed keeps
			// IncompatibleClassChangeError.
			if (error instanceof IllegalAccessException)
				linkageError = new IllegalAccessError(error.getMessage());
			if (error instanceof NoSuchMethodException)
				linkageError = new NoSuchMethodError(error.getMessage());
			if (error instanceof NoSuchFieldException)
				linkageError = new NoSuchFieldError(error.getMessage());
			// The cause is the original exception's own cause if there is one, otherwise the
			// original exception itself.
			linkageError.initCause(error.getCause() == null ? error : error.getCause());
			return linkageError;
		}

		/**
		 * Same generic rethrow as in ReflectiveAccess, used by the wrapper methods to pass on
		 * anything thrown by invokeExact.
		 */
		static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
			throw (T) error;
		}
	}
}
