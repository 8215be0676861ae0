/*
 * Copies every write, flush and close to each wrapped stream in array order, locking each stream
 * only while it is used. Writes do not call the streams directly. dispatchWriteByte and
 * dispatchWrite take a CallSite from the shared CallSiteCache cells and build it on first use from
 * the static handle that resolveWriteHandle caches. decodeCallSite decrypts a packed member
 * reference and binds it as a ConstantCallSite. A cache cell is set only once, so a failed link is
 * kept and rethrown on every later call. StreamMethodInvoker offers a reflective route to the same
 * kind of call.
 */
package app.callsite;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class TeeOutputStream extends OutputStream {
    /**
     * The caller's varargs array is kept as it is, and its order is the order in which every
     * operation visits the streams.
     */
    private final OutputStream[] streams;

    public TeeOutputStream(final OutputStream... streams) {
        super();
        this.streams = streams;
    }

    @Override
    public final void write(final int b) {
        // The lock covers one stream's write only, so an exception from one stream ends the loop
        // and the streams after it never get this byte.
        for (final OutputStream stream : this.streams) {
            synchronized (stream) {
                dispatchWriteByte(stream, b);
            }
        }
    }

    @Override
    public final void write(final byte[] b, final int off, final int len) {
        // Same per-stream locking as the single-byte write; off and len are passed through
        // unchecked, and each stream applies its own range rules.
        for (final OutputStream stream : this.streams) {
            synchronized (stream) {
                dispatchWrite(stream, b, off, len);
            }
        }
    }

    @Override
    public final void flush() throws IOException {
        // flush and close call the streams directly, so an IOException from one stream skips the
        // streams after it.
        for (final OutputStream stream : this.streams) {
            synchronized (stream) {
                stream.flush();
            }
        }
    }

    @Override
    public final void close() throws IOException {
        for (final OutputStream stream : this.streams) {
            synchronized (stream) {
                stream.close();
            }
        }
    }

    // Bootstrap for the dynamic call sites: decrypts the packed member reference and binds it.
    private static Object decodeCallSite(final Object caller, final Object keyChars, final Object type, final Object encryptedChars) {
        // The loop body runs once. Success returns, and any Exception breaks out to the
        // BootstrapMethodError below, which carries no cause.
        while (true) {
            try {
                int key0 = 0;
                int key1 = 0;
                int rand0 = 0;
                int rand1 = 0;
                final int[] key = new int[4];
                char[] chars;
                try {
                    // The key may arrive as a char[] or as a String. If the String cast also
                    // fails, that exception reaches the outer catch and the bootstrap fails.
                    chars = (char[]) keyChars;
                } catch (final Exception ee) {
                    chars = ((String) keyChars).toCharArray();
                }
                // The first eight key chars form four 32-bit words, low half first; for example
                // chars 0x41, 0x42 give key[0] = 0x00420041. With fewer than eight chars the
                // indexing throws, which ends in BootstrapMethodError.
                key[0] = chars[1] << 16 | chars[0];
                key[1] = chars[3] << 16 | chars[2];
                key[2] = chars[5] << 16 | chars[4];
                key[3] = chars[7] << 16 | chars[6];
                try {
                    chars = (char[]) encryptedChars;
                } catch (final Exception ee) {
                    chars = ((String) encryptedChars).toCharArray();
                }
                // Decryption works in place, so a char[] payload is overwritten, while a String
                // payload is first copied by toCharArray.
                final int tc = chars.length;
                int repeat0 = 0;
                while (repeat0 < tc) {
                    // At the start of each block of eight chars, the four state words go through
                    // 48 mixing rounds with the key words. State carries over between blocks, so
                    // every block gets a new keystream.
                    if (repeat0 % 8 == 0) {
                        int repeat1 = 0;
                        while (repeat1 <= 47) {
                            key1 += key0 + (key0 << 6 ^ key0 >> 8) + (key[repeat1 % 4] + repeat1);
                            key0 += key1 + (key1 << 6 ^ key1 >> 8) + (key[repeat1 % 4] + repeat1);
                            rand1 += rand0 + (rand0 << 6 ^ rand0 >> 8) + (key[repeat1 % 4] + repeat1);
                            rand0 += rand1 + (rand1 << 6 ^ rand1 >> 8) + (key[repeat1 % 4] + repeat1);
                            repeat1++;
                        }
                    }
                    // Block positions 0 to 7 XOR with the high half of key0, then key1, the high
                    // half of rand0 and rand1, and this repeats. For example, index 9 gives 9 % 8
                    // = 1 and so uses key1. The char cast keeps only the low 16 bits.
                    switch (repeat0 % 8) {
                        case 0:
                            chars[repeat0] = (char) (chars[repeat0] ^ key0 >> 16);
                            break;
                        case 1:
                            chars[repeat0] = (char) (chars[repeat0] ^ key1);
                            break;
                        case 2:
                            chars[repeat0] = (char) (chars[repeat0] ^ rand0 >> 16);
                            break;
                        case 3:
                            chars[repeat0] = (char) (chars[repeat0] ^ rand1);
                            break;
                        case 4:
                            chars[repeat0] = (char) (chars[repeat0] ^ key0 >> 16);
                            break;
                        case 5:
                            chars[repeat0] = (char) (chars[repeat0] ^ key1);
                            break;
                        case 6:
                            chars[repeat0] = (char) (chars[repeat0] ^ rand0 >> 16);
                            break;
                        case 7:
                            chars[repeat0] = (char) (chars[repeat0] ^ rand1);
                            break;
                    }
                    repeat0++;
                }
                // The decrypted layout is: [0] the call kind, [1] the class-name length n, then n
                // name chars, [2+n] the member-name length m, then m chars, then the descriptor to
                // the end. For example, n=3 and m=4 put the member name at 6..9 and the descriptor
                // from 10.
                final int count = chars[1];
                final Class c = Class.forName(new String(chars, 2, count));
                final int state = 3 + count;
                final int packed = chars[2 + count];
                final int keys = state + packed;
                final MethodHandle mh;
                switch (chars[0]) {
                    // 0xB8 is the invokestatic opcode
                    case '\u00b8':
                        mh = ((MethodHandles.Lookup) caller).findStatic(c, new String(chars, state, packed), MethodType.fromMethodDescriptorString(new String(chars, keys, chars.length - keys), TeeOutputStream.class.getClassLoader()));
                        break;
                    default:
                        mh = ((MethodHandles.Lookup) caller).findVirtual(c, new String(chars, state, packed), MethodType.fromMethodDescriptorString(new String(chars, keys, chars.length - keys), TeeOutputStream.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the call site asked for. If it
                // cannot, it throws and the bootstrap fails.
                final MethodHandle target = mh.asType((MethodType) type);
                return new ConstantCallSite(target);
            } catch (final Exception ex) {
                break;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Calls the bound single-byte target on out through cell 0, with exactly the (Object,int)void
     * shape from writeByteType, because invokeExact rejects any other.
     */
    private static void dispatchWriteByte(final Object out, final int b) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        // Two threads may both build a call site. store keeps the first one, and both threads use
        // it.
        if (cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.createCallSite(resolveWriteHandle(), MethodHandles.lookup(), "", writeByteType(), ""), null);
            } catch (final LinkageError e) {
                // A link failure is cached, so each later write rethrows the same error instead of
                // trying to link again.
                cache = CallSiteCache.store(0, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(out, b);
        } catch (final Throwable th) {
            // Rethrows any Throwable unchanged, even a checked IOException, although write
            // declares none.
            throw CallSiteCache.rethrowUnchecked(th);
        }
    }

    /**
     * Finds, once, the static method of this class that has the decodeCallSiteType signature, and
     * caches it in cell 1, which both dispatch methods share.
     */
    private static MethodHandle resolveWriteHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(1, MethodHandles.lookup().findStatic(TeeOutputStream.class, "", decodeCallSiteType()), null);
            } catch (final ReflectiveOperationException refEx) {
                // A reflective lookup failure is turned into a matching LinkageError so that it
                // can be cached and thrown like any link error.
                cache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(refEx));
            } catch (final LinkageError linkEx) {
                cache = CallSiteCache.store(1, null, linkEx);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Four Object parameters and an Object result, the same shape as decodeCallSite's (lookup,
     * key, type, payload).
     */
    private static MethodType decodeCallSiteType() {
        final var types = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    private static MethodType writeByteType() {
        final var types = new Class[]{Object.class, int.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Works like dispatchWriteByte, but for the array write, using cell 2 and the
     * (Object,byte[],int,int)void type.
     */
    private static void dispatchWrite(final Object out, final byte[] bytes, final int off, final int len) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(2, CallSiteCache.createCallSite(resolveWriteHandle(), MethodHandles.lookup(), "", writeArrayType(), ""), null);
            } catch (final LinkageError e) {
                cache = CallSiteCache.store(2, null, e);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(out, bytes, off, len);
        } catch (final Throwable th) {
            throw CallSiteCache.rethrowUnchecked(th);
        }
    }

    private static MethodType writeArrayType() {
        final var types = new Class[]{Object.class, byte[].class, int.class, int.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Write-once slots: cell 0 holds the byte-write call site, cell 1 the bootstrap handle and
     * cell 2 the array-write call site. Each entry holds either a value or the LinkageError to
     * throw.
     */
    private static final class CallSiteCache {
        final static AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(3);

        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(final int key, final Object value, final LinkageError error) {
            // compareAndSet fills only an empty cell, and reading the cell back returns whichever
            // entry won, so racing callers end up with the same entry.
            cells.compareAndSet(key, null, new CallSiteCache(value, error));
            return cells.get(key);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type, extra), then checks that the result is a
         * CallSite whose target type equals parameters[2]. Errors pass through unchanged; any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object createCallSite(final MethodHandle initializer, final Object... parameters) {
            try {
                final Object callSite = initializer.invokeWithArguments(parameters);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first. It invokes the handle
         * and passes the result through identity on parameters[2], which casts it to that class.
         */
        static Object createConstant(final MethodHandle initializer, final Object... parameters) {
            try {
                if (initializer.type().parameterCount() < 2)
                    throw new BootstrapMethodError();
                if (initializer.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) parameters[2]).invoke(initializer.invokeWithArguments(parameters));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception maps to the matching
         * error type, with IncompatibleClassChangeError as the default, and the cause is chained,
         * or the exception itself when it has no cause.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException refEx) {
            if (refEx.getCause() instanceof LinkageError) {
                return (LinkageError) refEx.getCause();
            }
            LinkageError linkEx = new IncompatibleClassChangeError(refEx.getMessage());
            if (refEx instanceof IllegalAccessException) {
                linkEx = new IllegalAccessError(refEx.getMessage());
            }
            if (refEx instanceof NoSuchMethodException) {
                linkEx = new NoSuchMethodError(refEx.getMessage());
            }
            if (refEx instanceof NoSuchFieldException) {
                linkEx = new NoSuchFieldError(refEx.getMessage());
            }
            linkEx.initCause(refEx.getCause() == null ? refEx : refEx.getCause());
            return linkEx;
        }

        /**
         * The unchecked generic cast lets any Throwable leave a method that declares none. The
         * RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable th) throws T {
            throw (T) th;
        }
    }

    /**
     * Finds a method reflectively, starting from a class named at run time and walking up through
     * its superclasses. It caches the result, slot 0 for the array form and slot 1 for the int
     * form, makes it accessible and invokes it on the target.
     */
    private static class StreamMethodInvoker {
        private static volatile Object[] methodCache = new Object[2];
        private static volatile Class[] noClasses = new Class[]{};

        // Resolves the (int) target method reflectively (walking up superclasses) and calls it on the target.
        static void invokeWithInt(final Object target, final int value) {
            try {
                Class c = null;
                // Each time getDeclaredMethod finds nothing, the search moves to the superclass.
                // Once the superclass is null, the NoSuchMethodException is rethrown.
                while (methodCache[1] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[1] = c.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) methodCache[1]).setAccessible(true);
                    } catch (final NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[1]).invoke(target, value);
                    return;
                } catch (final InvocationTargetException e) {
                    // Unwraps InvocationTargetException so that callers see the target's own
                    // exception, rethrown unchecked below.
                    throw e.getCause();
                }
            } catch (final Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Resolves the (array, int, int) target method reflectively (walking up superclasses) and calls it on the target.
        static void invokeWithBytes(final Object target, final byte[] bytes, final int off, final int len) {
            try {
                Class c = null;
                // The same superclass walk as invokeWithInt, matching an (array, int, int)
                // signature whose array class is also loaded by name.
                while (methodCache[0] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[0] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")), int.class, int.class);
                        ((Method) methodCache[0]).setAccessible(true);
                    } catch (final NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[0]).invoke(target, bytes, off, len);
                    return;
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (final Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(final Throwable th) throws T {
            throw (T) th;
        }
    }
}
