/*
 * Resolves an application directory, shared when Launcher.sharedDirectories allows it and
 * otherwise under a fallback path, and sets a UI scale factor from the platform when the class
 * initializes. Nearly every operation goes through a private static helper. On its first call the
 * helper links a ConstantCallSite into its own CallSiteCache slot by running the bootstrap method
 * over a name key and an encoded target description; later calls invoke that site's target
 * exactly. The fields isWindows, isLinux and isMacOs are computed first, and the static block then
 * reads them to adjust uiScale. resolveDirectory reads them again to pick a layout and a base
 * path, and resolveFile builds on resolveDirectory. ReflectiveAccess offers a separate set of
 * reflective calls, each cached in a slot of its own.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** Small helpers for platform-specific file and UI behavior. */
public final class NativeSupport {
    /**
     * Platform flags. Each comes from a linked two-argument boolean call (slots 0, 3 and 5), fed
     * with the String from a one-argument linked call (slots 2, 4 and 6) and a second decoded
     * string. These fields run before the static block because they appear before it in the text,
     * so the uiScale adjustment can read them. A LinkageError from any slot here aborts class
     * initialization.
     */
    public static boolean isWindows = matchesWindows(osNameText(StringDecoder.decode("")),
            StringDecoder.decode("")), isLinux = matchesLinux(
            osNameText2(StringDecoder.decode("")), StringDecoder.decode("")),
	isMacOs = matchesMac(osNameText3(StringDecoder.decode("")),
                StringDecoder.decode(""));
    /**
     * Scale factor for UI sizes. It starts at 1 and only the static block below overwrites it, so
     * it stays 1 on any platform where neither adjustment applies. The field is public and
     * mutable, so other code may change it as well.
     */
    public static float uiScale = 1f;

    static {
        // 96 DPI is treated as a scale of 1
        if (isLinux)
            uiScale =  dpiValue(
                    defaultToolkit()) / 96f;
        // Holds the raw value returned by lookupValue. It is typed Object because the value is
        // used only after the instanceof Float test below.
        Object scale;
        // Short-circuit order matters here. lookupValue and fallbackToolkit run only when
        // isWindows is set, and scaleValue sees scale only once it is known to be a Float, so a
        // null or non-Float result leaves uiScale unchanged. Only a scaleValue result of exactly 2
        // selects scale 2; a result of 1 or 3 keeps the earlier value.
        if (isWindows && (scale = lookupValue(
                fallbackToolkit(),
                StringDecoder.decode(""))) instanceof Float && scaleValue(
                (Float) scale) == 2)
            uiScale = 2;
    }

    /**
     * Returns a File named name inside an application directory. When shared survives the Launcher
     * check, the directory is taken from a platform base on Windows or Linux, and it is used only
     * if a probe write there succeeds. Otherwise, and on other systems, the path from homeDir is
     * used. The directory is created if missing, but the returned child is not.
     */
    public static File resolveDirectory(String name, boolean shared) {
        // The caller's request alone is not enough: shared stays true only when
        // Launcher.sharedDirectories is also true. The final value later decides whether
        // permissions are set.
        if (shared)
            shared = Launcher.sharedDirectories;
        // layout is one of three decoded strings, chosen by testing isMacOs, then isWindows, and
        // otherwise taking the third. path stays null until a usable directory is confirmed.
        String layout = (isMacOs) ? StringDecoder.decode("") : ((isWindows) ? StringDecoder.decode("") : StringDecoder
                .decode("")), path = null;
		if (shared) {
			File layoutDir = null;
			File base = null;
			// On Windows base itself is the layout directory, and the layout string is not
			// appended here.
			if (isWindows) {
				base = new File(joinPath(
						StringDecoder.decode(""), ""), StringDecoder
						.decode(""));
				layoutDir = base;
			} else if (isLinux) {
				// On Linux the layout string is appended under the base returned by homePath.
				base = new File(homePath(StringDecoder.decode("")));
				layoutDir = new File(base, layout);
			}
			// On a platform that is neither Windows nor Linux, layoutDir is null, so the shared
			// steps are skipped and the fallback path below applies.
			if (layoutDir != null) {
				// Creation runs only for a missing directory. Both creation calls run in order,
				// and neither result is checked.
				if (!fileExists(layoutDir)) {
					createDirs(layoutDir);
					createDir(layoutDir);
				}
				// Read and write settings are applied again on every shared call, even to a
				// directory that already exists.
				setReadable(layoutDir, true, false);
				setWritable(layoutDir, true, false);
				if (canWriteFile(layoutDir)) {
					// a probe file is created and removed again to check that writing works
					File verify = new File(layoutDir,
							StringDecoder.decode(""));
					try {
						// Opening the FileOutputStream creates or truncates the probe file. If
						// opening fails, control jumps to the catch before writeTo or pathOf run,
						// so path stays null.
						writeTo(new FileOutputStream(verify));
						// path is set only after the write completes; that is what marks the
						// shared directory as usable.
						path = pathOf(base);
						// On Windows base already equals layoutDir, so dropping layout makes the
						// final directory base itself. On Linux path is base and layout is
						// appended again, which gives layoutDir. Either way the result is the
						// directory that was probed.
						if (isWindows)
							layout = null;
					} catch (Exception e) {
						// On failure a message is built from a decoded prefix plus the base path
						// and printed, then the exception goes to reportError; path remains null.
						printLine(System.out,
								toText(appendText(new StringBuilder(
										StringDecoder.decode("")),
										pathText(base))));
						reportError(e);
					} finally {
						// Runs on success and failure alike, so deletion of the probe file is
						// always attempted.
						deleteFile(verify);
					}
				} else {
					// When the directory is not writable, no probe is attempted and a similar
					// message goes to System.out through printError.
					printError(System.out, toText2(appendText2(
							new StringBuilder(StringDecoder.decode("")),
							pathText2(base))));
				}
			}
		}
		// Reached when shared is off, the platform has no shared base, the directory was not
		// writable, or the probe failed.
		if (path == null) {
			path = homeDir(StringDecoder.decode(""));
		}
		// layout is null only after a successful Windows probe; in every other case it is appended
		// to path.
		File file;
		if (layout != null)
			file = new File(path, layout);
		else
			file = new File(path);
		// The final directory is created whenever isDirectory reports false, including when the
		// fallback path was chosen.
		if (!isDirectory(file)) {
			makeDirs(file);
			makeDir(file);
		}
		// Only a File object is built here; nothing is created at the child path.
		File target = new File(file, name);
		// This uses the final shared flag, so permissions are set even when the shared directory
		// failed and the fallback path was used.
		if (shared) {
        	setReadableDir(file, true, false);
        	setWritableDir(file, true, false);
        	setReadableFile(target, true, false);
        	setWritableFile(target, true, false);
        }
        return target;
    }

    /**
     * Returns a child of the subdirectory that resolveDirectory gives for a decoded name, always
     * asking for shared placement. resolveDirectory creates only the parent, so this method
     * creates the subdirectory when it is missing.
     */
    public static File resolveFile(String name) {
        // shared is passed as true, but resolveDirectory still applies Launcher.sharedDirectories,
        // so the result may be the fallback location.
        File file = resolveDirectory(StringDecoder.decode(""), true);
        if (!dirExists(file)) {
            makeDirs2(file);
            makeDir2(file);
        }
        // The returned file itself is not created.
        return new File(file, name);
    }

    /**
     * Bootstrap for the call sites linked in this class. caller is the Lookup created inside
     * NativeSupport, name supplies the key characters, type is the MethodType the site must
     * present, and info holds the encoded target description. All four parameters are Object so
     * that the handle can be invoked through invokeWithArguments.
     */
    private static Object bootstrap(Object caller, Object name, Object type, Object info) {
        try {
            // Four 32-bit key words, each packing two characters with the odd-indexed one in the
            // high half. For example, characters 0x0041 and 0x0042 at positions 0 and 1 give
            // key[0] = 0x00420041.
            int[] key = new int[4];
            char[] keyChars;
            // name may arrive as a char[] or as a String. For a String the cast throws
            // ClassCastException, and the catch converts it with toCharArray. With fewer than
            // eight characters the indexing below throws, and that ends as a BootstrapMethodError.
            try {
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            // info gets the same dual handling. A char[] argument is transformed in place, while a
            // String is first copied by toCharArray, so the String itself is left unchanged.
            try {
                data = (char[]) info;
            } catch (Exception e) {
                data = ((String) info).toCharArray();
            }
            // Four running accumulators. They are never reset between blocks, so each block's key
            // stream depends on every earlier refresh, and the transform has to run from index 0.
            int mixA = 0;
            int mixB = 0;
            int mixC = 0;
            int mixD = 0;
            int length = data.length;
            for (int i = 0; i < length; i++) {
                // the key stream is refreshed every eight characters
                if (i % 8 == 0) {
                    // Each refresh runs 48 rounds that stir the accumulators in two pairs, A/B and
                    // C/D. Every round adds the key word chosen by round % 4 plus the round
                    // number, so each key word feeds a refresh twelve times. Int overflow wraps as
                    // Java defines it, so the result is deterministic.
                    for (int round = 0; round <= 47; round++) {
                        mixB += mixA + (mixA << 6 ^ mixA >> 8) + (key[round % 4] + round);
                        mixA += mixB + (mixB << 6 ^ mixB >> 8) + (key[round % 4] + round);
                        mixD += mixC + (mixC << 6 ^ mixC >> 8) + (key[round % 4] + round);
                        mixC += mixD + (mixD << 6 ^ mixD >> 8) + (key[round % 4] + round);
                    }
                }
                // Each position in the block XORs with a 16-bit slice: the high halves of mixA and
                // mixC through >> 16, and the low halves of mixB and mixD through the char cast.
                // For example, i = 5 uses mixB's low 16 bits and i = 6 uses mixC's high 16 bits.
                // Applying the same key stream twice restores the input.
                switch (i % 8) {
                    case 0:
                    case 4:
                        data[i] = (char) (mixA >> 16 ^ data[i]);
                        break;
                    case 1:
                    case 5:
                        data[i] = (char) (mixB ^ data[i]);
                        break;
                    case 2:
                    case 6:
                        data[i] = (char) (mixC >> 16 ^ data[i]);
                        break;
                    default:
                        data[i] = (char) (mixD ^ data[i]);
                        break;
                }
            }
            // decoded layout: kind, owner length, owner, member name length, member name, descriptor
            Class owner = Class.forName(new String(data, 2, data[1]));
            // The member-name length sits right after the owner, at data[n+2], and the name starts
            // at n+3. For example, n = 5 with a length of 3 reads the name from indices 8 to 10.
            String memberName = new String(data, data[1] + 3, data[data[1] + 2]);
            // The descriptor begins after the kind, both length characters, the owner and the
            // member, at n + m + 3 (11 in the example above), and runs to the end of the array.
            int descriptorStart = data[1] + data[data[1] + 2] + 3;
            // The class names in the descriptor are resolved through NativeSupport's loader. An
            // unknown class or a malformed descriptor throws, which becomes a
            // BootstrapMethodError.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart),
                    NativeSupport.class.getClassLoader());
            MethodHandle handle;
            // '\u00b8' marks a static target; anything else is looked up as a virtual method
            if (data[0] == '\u00b8')
                handle = ((MethodHandles.Lookup) caller).findStatic(owner, memberName, methodType);
            else
                handle = ((MethodHandles.Lookup) caller).findVirtual(owner, memberName, methodType);
            // asType adapts the found handle to the site type, which can accept Object where the
            // target declares a narrower type and inserts a cast on each call. For a virtual
            // target the receiver becomes the first parameter.
            handle = handle.asType((MethodType) type);
            // A ConstantCallSite fixes the target permanently, so each site is resolved once and
            // CallSiteCache never relinks it.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any Exception, including a failed lookup or cast, is replaced by a
            // BootstrapMethodError with no cause attached. Errors are not caught here and
            // propagate unchanged.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Linked call in slot 0 with type (Object, Object)boolean; it produces isWindows from
     * osNameText's string and a decoded string. Every helper below has the same shape: read the
     * slot, link it once if it is empty, then invoke the target.
     */
    private static boolean matchesWindows(Object textWindows, Object textWindows2) {
        // A null cell means the slot was never linked. A non-null cell holds either a CallSite or
        // a stored LinkageError.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // site runs the bootstrap with this class's Lookup, the name and info strings, and
                // booleanOfTwo as the required type. keep publishes the result; if another thread
                // stored first, that thread's cell is returned instead.
                cache = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                // A link failure is stored too, so later calls rethrow the same error from get()
                // instead of relinking. This also covers a failure already stored for the
                // bootstrap handle in slot 1.
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target exactly. Here the
            // (boolean) cast and the two Object arguments form (Object, Object)boolean, which the
            // bootstrap secured through asType. Dropping the cast would change that type and fail
            // with WrongMethodTypeException.
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    textWindows, textWindows2);
        } catch (Throwable exception) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it, so
            // callers see the target's own exception.
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Static method handle of type bootstrapType, looked up on NativeSupport and cached in slot 1.
     * CallSiteCache.site invokes it to link every other slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(
                                NativeSupport.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError by failure.
                // That lets them fit the cell's error field and be rethrown by get().
                cache = CallSiteCache.keep(1, null,
                        CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        // get() either returns the handle or throws the stored error. The calling helper's catch
        // of LinkageError then caches that error in its own slot as well.
        return (MethodHandle) cache.get();
    }

    /**
     * Four Object parameters returning Object, which matches bootstrap's declared signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class,
            Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Site type for the two-argument boolean calls in slots 0, 3 and 5. It is built only while a
     * slot is being linked, so its cost is paid once per slot.
     */
    private static MethodType booleanOfTwo() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 2, type (Object)String. Its result is the first argument to matchesWindows during
     * static initialization.
     */
    private static String osNameText(Object textOsName) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textOsName);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object)String, used by slots 2, 4, 6, 13, 21, 23, 25, 29, 31 and 32.
     */
    private static MethodType stringOfOne() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 3, with the same (Object, Object)boolean shape as slot 0. It decides isLinux, which is
     * read by the DPI branch of the static block and by the Linux base path in resolveDirectory.
     */
    private static boolean matchesLinux(Object textLinux, Object textLinux2) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    textLinux, textLinux2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 4 supplies the text that matchesLinux compares. It links its own call site, separate
     * from slot 2.
     */
    private static String osNameText2(Object textOsName2) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textOsName2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 5 sets isMacOs, which is read only by the layout choice in resolveDirectory.
     */
    private static boolean matchesMac(Object textMac, Object textMac2) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textMac, textMac2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 6 produces the first argument to matchesMac.
     */
    private static String osNameText3(Object textOsName3) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textOsName3);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 7, type (Object)int. It receives the Toolkit from defaultToolkit, and its result
     * divided by 96f gives the Linux scale; for example, 192 gives 2.0 and 120 gives 1.25.
     */
    private static int dpiValue(Object dpi) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", intOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (int) ((CallSite) cache.get()).getTarget()
                    .invokeExact(dpi);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object)int, shared by slots 7 and 11. The (int) casts in dpiValue and scaleValue must match
     * this primitive return type for invokeExact.
     */
    private static MethodType intOfOne() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 8, type ()Toolkit with no arguments. It is called only on the Linux branch of the
     * static block.
     */
    private static Toolkit defaultToolkit() {
        CallSiteCache cache = CallSiteCache.cells
                .get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", toolkitOfNone(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (Toolkit) ((CallSite) cache.get()).getTarget()
                    .invokeExact();
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Takes no parameters and returns Toolkit; used by slots 8 and 10.
     */
    private static MethodType toolkitOfNone() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Toolkit.class, parameters);
    }

    /**
     * Slot 9, type (Object, Object)Object. It takes a Toolkit and a decoded key and returns an
     * untyped value, which the static block uses only when it is a Float.
     */
    private static Object lookupValue(Object toolkit2, Object valueName) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", objectOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (Object) ((CallSite) cache.get()).getTarget().invokeExact(
                    toolkit2, valueName);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Used only by slot 9; the Object return type leaves the type check to the caller.
     */
    private static MethodType objectOfTwo() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 10 has the same ()Toolkit shape as slot 8 but is a separately linked site, used on the
     * Windows branch.
     */
    private static Toolkit fallbackToolkit() {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", toolkitOfNone(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (Toolkit) ((CallSite) cache.get()).getTarget()
                    .invokeExact();
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 11, type (Object)int. It turns the Float from lookupValue into an int, and only a
     * result of exactly 2 changes uiScale.
     */
    private static int scaleValue(Object scale) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", intOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (int) ((CallSite) cache.get()).getTarget()
                    .invokeExact(scale);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 12, type (Object, Object)String. On Windows its result is the parent path of the shared
     * base directory.
     */
    private static String joinPath(Object textJoinPath, Object textJoinPath2) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(
                    textJoinPath, textJoinPath2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Used only by slot 12.
     */
    private static MethodType stringOfTwo() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 13. Its String becomes the Linux shared base, under which the layout directory is
     * placed.
     */
    private static String homePath(Object textHomePath) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textHomePath);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 14, type (Object)boolean. A false result for the layout directory triggers the two
     * creation calls in resolveDirectory.
     */
    private static boolean fileExists(Object existsDirectory) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(existsDirectory);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object)boolean, used by slots 14, 15, 16, 19, 27, 33, 34, 35, 40, 41 and 42.
     */
    private static MethodType booleanOfOne() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 15 is the first of the two creation calls on the shared layout directory.
     * resolveDirectory ignores its result, so a failure shows up only at the later writability
     * check.
     */
    private static boolean createDirs(Object makeDirectories) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(15, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDirectories);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 16 runs right after slot 15 on the same directory, and its result is also ignored.
     */
    private static boolean createDir(Object makeDir) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(16, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDir);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 17, type (Object, boolean, boolean)boolean. resolveDirectory passes true and false to
     * it for the layout directory on every shared call, whether or not the directory was just
     * created.
     */
    private static boolean setReadable(Object readable, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(17, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    readable, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object, boolean, boolean)boolean, for slots 17, 18 and 36 to 39. The flag parameters stay
     * primitive so they pass through invokeExact without boxing.
     */
    private static MethodType booleanOfFlags() {
        Class<?>[] parameters = {Object.class, boolean.class, boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 18 takes the same flags as slot 17 and runs right after it, before the slot 19 check.
     */
    private static boolean setWritable(Object writable, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(18, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    writable, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 19. A false result skips the probe and logs through printError, which leaves path null
     * so the fallback directory is used.
     */
    private static boolean canWriteFile(Object verifyWrite) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(19, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(verifyWrite);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 20, type (Object)void. It receives the FileOutputStream opened on the probe file, and
     * any exception it raises reaches resolveDirectory's catch, which leaves path null.
     */
    private static void writeTo(Object writeStream) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(20,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", voidOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(20, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(writeStream);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object)void, for slots 20 and 26; void sites are invoked without a result cast.
     */
    private static MethodType voidOfOne() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 21 turns the shared base File into the String path that resolveDirectory keeps. It runs
     * only after the probe write succeeds.
     */
    private static String pathOf(Object pathFrom) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(21,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(pathFrom);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 22, type (Object, Object)void. It is given System.out and the assembled message when
     * the probe fails.
     */
    private static void printLine(Object printOut, Object printText) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(22,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", voidOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(22, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(printOut,
                    printText);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * (Object, Object)void, for slots 22 and 28.
     */
    private static MethodType voidOfTwo() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 23 turns the StringBuilder from appendText into the String that printLine prints.
     */
    private static String toText(Object textTo) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(23,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textTo);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 24, type (Object, Object)StringBuilder. It combines a builder seeded with a decoded
     * prefix and the base path text. toText receives the builder this call returns, not the
     * argument.
     */
    private static StringBuilder appendText(Object textAppend,
            Object textPath) {
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(24,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", builderOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(24, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textAppend, textPath);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Used by slots 24 and 30.
     */
    private static MethodType builderOfTwo() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 25 supplies the base directory text for the probe-failure message.
     */
    private static String pathText(Object textPath2) {
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(25,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textPath2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 26, type (Object)void. It receives the probe's exception after the message is printed.
     */
    private static void reportError(Object errorReport) {
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(26,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", voidOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(26, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(errorReport);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 27 is called from the finally block, so it targets the probe file even when opening or
     * writing it failed. Its result is ignored.
     */
    private static boolean deleteFile(Object deleteFile) {
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(27,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(27, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(deleteFile);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 28 prints the message for a layout directory that failed the writability check, writing
     * to System.out as printLine does.
     */
    private static void printError(Object printError, Object printErrorText) {
        CallSiteCache cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(28,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", voidOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(28, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(printError,
                    printErrorText);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 29 is the toText counterpart for the printError message, linked separately from slot
     * 23.
     */
    private static String toText2(Object textTo2) {
        CallSiteCache cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(29,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textTo2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 30 builds the printError message from a decoded prefix and pathText2's text.
     */
    private static StringBuilder appendText2(Object textAppend2,
            Object textPath2) {
        CallSiteCache cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(30,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", builderOfTwo(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(30, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textAppend2, textPath2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 31 supplies the base directory text for the printError message.
     */
    private static String pathText2(Object textPath2) {
        CallSiteCache cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(31,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(textPath2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 32 supplies the fallback path used when no shared path was settled.
     */
    private static String homeDir(Object homeDir) {
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(32,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", stringOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(32, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget()
                    .invokeExact(homeDir);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 33 tests the final directory, whichever route produced it, before the creation calls in
     * slots 34 and 35.
     */
    private static boolean isDirectory(Object isDirectory) {
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(33,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(33, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(isDirectory);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 34 is the first creation call on the final directory; its result is ignored.
     */
    private static boolean makeDirs(Object makeDirs) {
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(34,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(34, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDirs);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 35 follows slot 34 on the same File.
     */
    private static boolean makeDir(Object makeDirsOne) {
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(35,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(35, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDirsOne);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 36 is applied to the final directory with true and false when shared is still true.
     */
    private static boolean setReadableDir(Object setReadable, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(36,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(36, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    setReadable, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 37 is the write counterpart of slot 36 and acts on the same directory.
     */
    private static boolean setWritableDir(Object setWritable, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(37,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(37, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    setWritable, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 38 is applied to the returned child File, which resolveDirectory does not create
     * itself.
     */
    private static boolean setReadableFile(Object setReadableFile, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(38);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(38,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(38, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    setReadableFile, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 39 is the write counterpart of slot 38 for the same child.
     */
    private static boolean setWritableFile(Object setWritableFile, boolean enabled,
            boolean ownerOnly) {
        CallSiteCache cache = CallSiteCache.cells.get(39);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(39,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfFlags(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(39, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact(
                    setWritableFile, enabled, ownerOnly);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 40 is checked by resolveFile on the directory that resolveDirectory returns, since
     * resolveDirectory creates only that directory's parent.
     */
    private static boolean dirExists(Object existsFile) {
        CallSiteCache cache = CallSiteCache.cells.get(40);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(40,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(40, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(existsFile);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 41 is the first creation call in resolveFile.
     */
    private static boolean makeDirs2(Object makeDirs2) {
        CallSiteCache cache = CallSiteCache.cells.get(41);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(41,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(41, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDirs2);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /**
     * Slot 42, the last of the 43 cells, follows slot 41 on the same directory.
     */
    private static boolean makeDir2(Object makeDirsTwo) {
        CallSiteCache cache = CallSiteCache.cells.get(42);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(42,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "", booleanOfOne(), ""),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(42, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget()
                    .invokeExact(makeDirsTwo);
        } catch (Throwable exception) {
            throw CallSiteCache.pass(exception);
        }
    }

    /** Reflective calls; each target method is looked up once by decoded name and cached in its slot. */
    private static class ReflectiveAccess {
        /**
         * One entry per reflective method, indexed as in the method names; a null entry means the
         * method has not been looked up yet. The array reference is volatile, but writes to its
         * elements are plain stores.
         */
        private static volatile Object[] methods = new Object[20];
        /**
         * Shared empty parameter list for looking up no-argument methods.
         */
        private static volatile Class[] noParameters = new Class[0];

        /**
         * Looks up a no-argument method for slot 13, calls it on target and returns the unboxed
         * Boolean. Every method in this class follows this same lookup loop and error handling.
         */
        static boolean booleanFromSlot13(Object target) {
            try {
                Class owner = null;
                // Loops until the slot is filled. The owner class is loaded once, and each
                // NoSuchMethodException moves the search to the superclass, so a method declared
                // by a parent is found on the next pass. Concurrent first calls may each perform
                // the lookup and store an equal result.
                while (methods[13] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        // getDeclaredMethod sees only the class's own methods, including
                        // non-public ones, which is why the superclass walk and setAccessible are
                        // needed.
                        methods[13] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[13]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        // A null superclass means no class in the chain declares the method, and
                        // the last NoSuchMethodException is rethrown.
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    // Method.invoke wraps exceptions thrown by the target; unwrapping the cause
                    // below lets callers see the target's own exception.
                    return (Boolean) ((Method) methods[13]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                // rethrow lets checked throwables escape this method's non-throwing signature
                // unchanged.
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 3: a one-argument method whose parameter class is loaded by decoded name, called on
         * target with argument.
         */
        static boolean booleanFromSlot3(Object target, Object argument) {
            try {
                Class owner = null;
                while (methods[3] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[3] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[3]).invoke(target, argument);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 12: a no-argument instance method whose Integer result is unboxed.
         */
        static int intFromSlot12(Object target) {
            try {
                Class owner = null;
                while (methods[12] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[12] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[12]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) methods[12]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 17: a one-parameter method invoked with a null receiver, so it has to be static;
         * its String result is returned.
         */
        static String stringFromSlot17(Object argument) {
            try {
                Class owner = null;
                while (methods[17] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[17] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[17]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[17]).invoke(null, argument);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 11: a one-parameter instance method whose result is returned without a cast.
         */
        static Object objectFromSlot11(Object target, Object argument) {
            try {
                Class owner = null;
                while (methods[11] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[11] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[11]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return ((Method) methods[11]).invoke(target, argument);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 1: an instance method taking two primitive booleans, matched with boolean.class.
         * invoke boxes the arguments and unboxes them for the target.
         */
        static boolean booleanFromSlot1(Object target, boolean first, boolean second) {
            try {
                Class owner = null;
                while (methods[1] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class, boolean.class);
                        ((Method) methods[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[1]).invoke(target, first, second);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 9: a no-argument instance method returning String.
         */
        static String stringFromSlot9(Object target) {
            try {
                Class owner = null;
                while (methods[9] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[9] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[9]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[9]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 16: a no-argument instance method called for its effect; any return value is
         * discarded.
         */
        static void runSlot16(Object target) {
            try {
                Class owner = null;
                while (methods[16] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[16] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[16]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[16]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 2: a static no-argument method whose result is cast to Toolkit.
         */
        static Toolkit toolkitFromSlot2() {
            try {
                Class owner = null;
                while (methods[2] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[2] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Toolkit) ((Method) methods[2]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 5: the same two-boolean shape as slot 1, but a separately resolved method.
         */
        static boolean booleanFromSlot5(Object target, boolean first, boolean second) {
            try {
                Class owner = null;
                while (methods[5] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[5] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class, boolean.class);
                        ((Method) methods[5]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[5]).invoke(target, first, second);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 7: a no-argument instance method returning String.
         */
        static String stringFromSlot7(Object target) {
            try {
                Class owner = null;
                while (methods[7] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[7] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[7]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[7]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 0: a no-argument instance method returning an unboxed Integer.
         */
        static int intFromSlot0(Object target) {
            try {
                Class owner = null;
                while (methods[0] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[0] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) methods[0]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 6: a no-argument instance method returning an unboxed Boolean.
         */
        static boolean booleanFromSlot6(Object target) {
            try {
                Class owner = null;
                while (methods[6] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[6] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[6]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[6]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 14: a no-argument instance method called for its effect.
         */
        static void runSlot14(Object target) {
            try {
                Class owner = null;
                while (methods[14] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[14] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[14]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[14]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 15: a static one-parameter method whose parameter class is loaded by decoded name.
         */
        static String stringFromSlot15(Object argument) {
            try {
                Class owner = null;
                while (methods[15] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[15] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[15]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[15]).invoke(null, argument);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 19: a static two-parameter method; each parameter class is loaded by decoded name
         * before the lookup.
         */
        static String stringFromSlot19(Object first, Object second) {
            try {
                Class owner = null;
                while (methods[19] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[19] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[19]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[19]).invoke(null, first, second);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 4: a one-parameter instance method called for its effect.
         */
        static void runSlot4(Object target, Object argument) {
            try {
                Class owner = null;
                while (methods[4] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[4] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[4]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[4]).invoke(target, argument);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 18: a one-parameter instance method whose result is cast to StringBuilder.
         */
        static StringBuilder builderFromSlot18(Object target, Object argument) {
            try {
                Class owner = null;
                while (methods[18] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[18] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[18]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (StringBuilder) ((Method) methods[18]).invoke(target, argument);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 10: a no-argument instance method returning boolean.
         */
        static boolean booleanFromSlot10(Object target) {
            try {
                Class owner = null;
                while (methods[10] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[10] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[10]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[10]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Slot 8: a no-argument instance method returning boolean.
         */
        static boolean booleanFromSlot8(Object target) {
            try {
                Class owner = null;
                while (methods[8] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methods[8] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[8]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[8]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * The generic cast erases to Throwable, so the throw rethrows the argument unchanged
         * without a checked-exception declaration. The RuntimeException return type lets callers
         * write throw rethrow(...), so the compiler treats that path as ending.
         */
        private static <T extends Throwable> RuntimeException rethrow(
                Throwable outcome) throws T {
            throw (T) outcome;
        }
    }

    /**
     * Write-once cell per linked site. value holds the CallSite or MethodHandle, and error holds a
     * LinkageError from linking; in every use shown here exactly one of the two is non-null.
     */
    private static final class CallSiteCache {
        /**
         * 43 cells, indices 0 to 42, one per helper in NativeSupport; slot 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(
                43);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new cell only while the slot is still empty, so the first
         * linker wins. Reading the slot back returns the winner's entry to every thread, including
         * losers whose own result is dropped.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is rethrown as the same instance on each call, so a failed site keeps
         * failing without running the bootstrap again.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap with the given arguments, which the helpers pass as Lookup, name,
         * MethodType and info. It then checks that the result is a CallSite whose target type
         * equals parameters[2], the requested type.
         */
        static Object site(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(parameters);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(parameters[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Variant for bootstrap methods that produce a plain value. It requires at least two
         * parameters with a Lookup first, invokes the bootstrap, then passes the result through
         * identity on the class in parameters[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2
                        || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) parameters[2])
                        .invoke(bootstrapMethod.invokeWithArguments(parameters));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective exception onto the LinkageError subclass of the same meaning, for
         * example NoSuchMethodException to NoSuchMethodError. Anything unmatched becomes
         * IncompatibleClassChangeError, and a cause that is already a LinkageError is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError)
                return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
                error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException)
                error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException)
                error = new NoSuchFieldError(failure.getMessage());
            // The new error's cause is the wrapped cause when one is present, and otherwise the
            // reflective exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as ReflectiveAccess.rethrow; every helper uses it to surface
         * its target's exceptions.
         */
        static <T extends Throwable> RuntimeException pass(Throwable outcome) throws T {
            throw (T) outcome;
        }
    }
}
