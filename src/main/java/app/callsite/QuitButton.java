/*
 * Toolbar button whose reset obtains a Runtime through one call site and passes it, with the value
 * 0, to a method reached through a second call site, unless the launcher has something pending.
 * Both call sites are linked lazily by a private bootstrap that decodes its member text with a key
 * stream and looks the member up. The bootstrap handle and both sites are cached once in a
 * three-slot atomic array; if linking fails, the LinkageError is cached in the same slot instead.
 * Anything thrown while calling through a site is rethrown unchanged via passThrough.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class QuitButton extends ToolbarButton {
    /**
     * Kept so reset can read the launcher's hasPending flag.
     */
    private Launcher launcher;

    public QuitButton(Launcher launcher, String text, int x, int y, int width, int height) {
        super(launcher, text, 319, 283, 57, 23);
        this.launcher = launcher;
    }

    @Override
    final void reset() {
        // While hasPending is true the reset does nothing, so no call site is linked or called.
        if (this.launcher.hasPending) {
            return;
        }
        // Invokes the linked int-taking method on the linked Runtime instance.
        runVoid(currentRuntime(), 0);
    }

    // Decodes the member description with the key and links a constant call site to that member.
    private static Object bootstrap(Object lookup, Object keyData, Object siteType, Object memberData) {
        // attempted is set to 2 before any work. A failure anywhere in the body therefore
        // continues the loop, finds the condition false and falls through to the
        // BootstrapMethodError below, so the body runs at most once.
        int attempted = 0;
        while (attempted == 0) {
            MethodHandle handle;
            try {
                attempted = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                int[] key = new int[4];
                // keyAttempted is set before the cast, so a failed cast leads to exactly one
                // retry, which takes the String path.
                int keyAttempted = 0;
                char[] keyChars;
                while (true) {
                    // Falls back to a String once the char[] cast has failed.
                    if (keyAttempted != 0) {
                        keyChars = ((String) keyData).toCharArray();
                        break;
                    }
                    try {
                        keyAttempted = 2;
                        keyChars = (char[]) keyData;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Each key word packs two characters with the odd-indexed one in the high half, so
                // keyData needs at least eight characters; characters 0x0001 and 0x0002 give
                // 0x00020001.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempted = 0;
                char[] data;
                while (true) {
                    if (dataAttempted != 0) {
                        data = ((String) memberData).toCharArray();
                        break;
                    }
                    try {
                        // Same single-retry pattern as the key; a char[] member text is decoded in
                        // place and is therefore changed for the caller.
                        dataAttempted += 2;
                        data = (char[]) memberData;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // The state words start at zero on each call and persist across blocks, so
                // characters must be decoded strictly in order.
                int length = data.length;
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // Every eight characters, 48 rounds fold all four key words into the two
                        // state pairs, with int additions wrapping on overflow.
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Within a block, positions 0 and 4 take the high 16 bits of state0, 1 and 5
                    // the low 16 bits of state1, 2 and 6 the high bits of state2, and 3 and 7 the
                    // low bits of state3. XOR makes encoding and decoding the same operation.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (state0 >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (state1 ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (state2 >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (state3 ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (state0 >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (state1 ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (state2 >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (state3 ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded layout is kind, owner length n, owner, name length m at index n+2,
                // name, then the descriptor from n+m+3. With n = 5 and m = 4, the name is
                // characters 8 to 11 and the descriptor starts at 12.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle found;
                switch (data[0]) {
                    case '\u00b8':
                        // The types in the descriptor are resolved with QuitButton's class loader.
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), QuitButton.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), QuitButton.class.getClassLoader()));
                        break;
                }
                // asType adapts the member to the site type, for instance (Object,int)void or
                // ()Runtime, and fails when the shapes cannot be converted.
                handle = found.asType((MethodType) siteType);
            } catch (Exception linkFailure) {
                continue;
            }
            // A ConstantCallSite never changes its target, so each site is linked only once.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Cell 0 caches the (Object,int)void call site, or the LinkageError raised while linking it,
     * so a failed link is never retried.
     */
    private static void runVoid(Object receiver, int value) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0,
                        CallSiteCache.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            CallSite site = (CallSite) cached.get();
            // invokeExact requires the argument and result types to match voidSiteType exactly,
            // which is why receiver is typed Object.
            site.getTarget().invokeExact(receiver, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by both call sites; a reflective failure is stored
     * as the LinkageError that toLinkageError builds from it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(QuitButton.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) cached.get();
    }

    /**
     * Must match bootstrap's declared signature exactly, since findStatic looks the method up by
     * this type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType voidSiteType() {
        return MethodType.methodType(void.class, new Class[]{Object.class, int.class});
    }

    /**
     * Cell 2 caches the ()Runtime call site, linked through the same bootstrap handle as cell 0.
     */
    private static Runtime currentRuntime() {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2,
                        CallSiteCache.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", runtimeSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            // The (Runtime) cast forms part of the exact call shape; without it the shape would
            // end in Object and would not match runtimeSiteType.
            return (Runtime) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    private static MethodType runtimeSiteType() {
        return MethodType.methodType(Runtime.class, new Class[]{});
    }

    private static class ReflectionAccess {
        private static volatile Object[] methodCache = new Object[2];
        private static volatile Class[] emptyParams = new Class[0];

        static Runtime fetchRuntime() {
            try {
                Class<?> owner = null;
                // Walks up the class hierarchy until the method is found.
                while (methodCache[1] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                emptyParams);
                        ((Method) methodCache[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Runtime) ((Method) methodCache[1]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        static void invokeIntMethod(Object target, int value) {
            try {
                Class<?> owner = null;
                while (methodCache[0] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[0] = owner.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) methodCache[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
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
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static final class CallSiteCache {
        /**
         * Slot 0 holds the void call site, slot 1 the bootstrap handle and slot 2 the Runtime call
         * site.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // Only the first stored entry survives; a losing thread gets the winner's entry back,
            // so all threads share one result, success or failure.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError, the same instance each time, instead of returning a
         * value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap and checks that it produced a CallSite whose target type equals
         * arguments[2], the requested site type. Errors pass through as thrown, and every other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object bootstrap(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(made);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError subtype, falling back to
         * IncompatibleClassChangeError. A LinkageError cause is returned directly; otherwise the
         * new error's cause is the original cause, or the exception itself when there is none.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else if (thrown instanceof IllegalAccessException) {
                return (LinkageError) (new IllegalAccessError(thrown.getMessage())).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            } else if (thrown instanceof NoSuchMethodException) {
                return (LinkageError) (new NoSuchMethodError(thrown.getMessage())).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            } else if (thrown instanceof NoSuchFieldException) {
                return (LinkageError) (new NoSuchFieldError(thrown.getMessage())).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            } else {
                return (LinkageError) (new IncompatibleClassChangeError(thrown.getMessage())).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            }
        }

        /**
         * Rethrows any Throwable without a checked declaration; callers put throw in front only to
         * satisfy the compiler, and that throw is never reached.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
