/*
 * Toolbar button bound to the launcher whose reset passes the launcher to a linked call site.
 * invokeSite takes the bootstrap handle from resolveBootstrap. It builds a CallSite through
 * Linkage.makeSite and invokes its (Object)void target. bootstrapHandle decodes a class name,
 * method name and descriptor from encoded chars with a key and binds a ConstantCallSite to that
 * method. Link results and link errors are stored once in the shared Linkage.cells slots and
 * reused by every later call.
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

public final class LauncherHost extends ToolbarButton {
    private Launcher launcher;

    public LauncherHost(final Launcher launcher, final String label, final int x, final int y, final int width, final int height) {
        // The superclass always gets the fixed bounds 256, 283, 57 and 23, whatever x, y, width
        // and height are passed.
        super(launcher, label, 256, 283, 57, 23);
        this.launcher = launcher;
    }
    
    /**
     * Failures from linking or from the called method are not caught here and propagate unchecked
     * to whoever calls reset.
     */
    @Override
    final void reset() {
        invokeSite(launcher);
    }
    
    /**
     * Call-site bootstrap: decodes the target class, method name and method descriptor
     * from the encoded text with the key and links a constant call site to it.
     */
    private static Object bootstrapHandle(Object lookup, final Object key, final Object type, final Object encoded) {
        MethodHandle handle;
        try {
            // Four 32-bit mixing words starting at zero; they supply the XOR values.
            int h0 = 0;
            int h1 = 0;
            int h2 = 0;
            int h3 = 0;
            int[] keyWords = new int[4];
            char[] keyChars;
            // The key may be a char[] or, when the cast fails, a String. Only its first eight
            // chars are read, and a shorter key ends as BootstrapMethodError.
            try {
                keyChars = (char[]) key;
            } catch (Exception ex) {
                keyChars = ((String) key).toCharArray();
            }
            // Each int takes its odd-index char as the high half, e.g. 0x0001 and 0x0002 give
            // 0x00020001.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            // A char[] argument is decoded in place and overwritten. A String is copied by
            // toCharArray.
            try {
                chars = (char[]) encoded;
            } catch (Exception ex) {
                chars = ((String) encoded).toCharArray();
            }
            int length = chars.length;
            for (int pos = 0; pos < length; pos++) {
                // the key stream is remixed every eight chars
                if (pos % 8 == 0) {
                    // Each refresh runs 48 rounds, each adding shifted state plus the key word for
                    // round % 4 and the round number. The pairs h0/h1 and h2/h3 evolve separately.
                    for (int round = 0; round <= 47; round++) {
                        h1 += h0 + (h0 << 6 ^ h0 >> 8) + (keyWords[round % 4] + round);
                        h0 += h1 + (h1 << 6 ^ h1 >> 8) + (keyWords[round % 4] + round);
                        h3 += h2 + (h2 << 6 ^ h2 >> 8) + (keyWords[round % 4] + round);
                        h2 += h3 + (h3 << 6 ^ h3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // h0 and h2 give their high 16 bits, h1 and h3 their low 16 bits through the char
                // cast. Positions p and p + 4 in a block use the same value. pos % 8 is never
                // negative, so default is never taken.
                switch (pos % 8) {
                    case 0:
                        chars[pos] = (char) (h0 >> 16 ^ chars[pos]);
                        break;
                    case 1:
                        chars[pos] = (char) (h1 ^ chars[pos]);
                        break;
                    case 2:
                        chars[pos] = (char) (h2 >> 16 ^ chars[pos]);
                        break;
                    case 3:
                        chars[pos] = (char) (h3 ^ chars[pos]);
                        break;
                    case 4:
                        chars[pos] = (char) (h0 >> 16 ^ chars[pos]);
                        break;
                    case 5:
                        chars[pos] = (char) (h1 ^ chars[pos]);
                        break;
                    case 6:
                        chars[pos] = (char) (h2 >> 16 ^ chars[pos]);
                        break;
                    case 7:
                        chars[pos] = (char) (h3 ^ chars[pos]);
                        break;
                    default:
                        break;
                }
            }
            // layout: kind, class name length, class name, method name length, method name, descriptor
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // Any kind other than 0xB8 uses a virtual lookup, whose handle takes the receiver
            // first.
            switch (chars[0]) {
                // 0xB8 is the invokestatic opcode
                case '\u00b8':
                    // Descriptor types are resolved with this class's loader.
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), LauncherHost.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), LauncherHost.class.getClassLoader()));
                    break;
            }
            // An unconvertible type raises WrongMethodTypeException, which is caught below.
            handle = found.asType((MethodType) type);
        } catch (Exception ex) {
            // Exceptions from any step become a BootstrapMethodError with no cause, while Errors
            // pass through.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }
    
    /**
     * Slot 0 caches the site, or the LinkageError from building it, so a failed link is not
     * retried.
     */
    private static void invokeSite(Object target) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0, Linkage.makeSite(resolveBootstrap(), MethodHandles.lookup(), "", invokeType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0, null, linkageError);
            }
        }
        // invokeExact relies on the (Object)void type checked by makeSite, and throwables are
        // rethrown without wrapping.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable t) {
            throw Linkage.rethrowUnchecked(t);
        }
    }
    
    /**
     * Slot 1 caches the bootstrap handle found with bootstrapType, or the LinkageError that
     * reflective failures are mapped to.
     */
    private static MethodHandle resolveBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(LauncherHost.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.store(1, null, Linkage.toLinkageError(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    /**
     * Gives (Object, Object, Object, Object)Object, the shape of bootstrapHandle.
     */
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = new Class[4];
        ptypes[3] = Object.class;
        ptypes[2] = Object.class;
        ptypes[1] = Object.class;
        ptypes[0] = Object.class;
        return MethodType.methodType(Object.class, ptypes);
    }
    
    /**
     * Gives (Object)void, the target type that makeSite checks and invokeExact needs.
     */
    private static MethodType invokeType() {
        final Class<?>[] ptypes = new Class[1];
        ptypes[0] = Object.class;
        return MethodType.methodType(Void.TYPE, ptypes);
    }
    
    /**
     * Reflective call path caching its found method in the one-slot cachedMethod holder, shared by
     * all callers.
     */
    private static class MethodInvoker
    {
        private static volatile Object[] cachedMethod;
        private static volatile Class[] noArgs;
        
        static {
            MethodInvoker.cachedMethod = new Object[1];
            MethodInvoker.noArgs = new Class[0];
        }
        
        // looks the no-argument method up once, searching the superclasses, then calls it on the target
        static void invoke(Object target) {
            try {
                Class<?> owner = null;
                // Each NoSuchMethodException moves the search one class up; past the top of the
                // hierarchy the exception is rethrown.
                while (cachedMethod[0] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethod[0] = owner.getDeclaredMethod(StringDecoder.decode(""), noArgs);
                        ((Method) cachedMethod[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                // Unwraps InvocationTargetException so the method's own exception reaches the
                // caller.
                try {
                    ((Method) cachedMethod[0]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }
        
        /**
         * Unchecked generic cast that lets any Throwable escape unwrapped and undeclared.
         */
        private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
        }
    }
    
    /**
     * Write-once result cell holding a value or a LinkageError; slot 0 holds the site and slot 1
     * the bootstrap handle.
     */
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells;
        final LinkageError error;
        final Object value;
        
        static {
            cells = new AtomicReferenceArray<Linkage>(2);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Only an empty slot is written, and the value read back is returned, so racing callers
         * all share the first result.
         */
        static Linkage store(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows a stored error on every read.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Requires the bootstrap result to be a CallSite whose target type equals argument 2.
         * Throwables other than Errors are wrapped in BootstrapMethodError.
         */
        static Object makeSite(final MethodHandle methodHandle, Object... invokeWithArguments) {
            try {
                final Object made = methodHandle.invokeWithArguments(invokeWithArguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(invokeWithArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a Lookup as the first of at least two parameters and casts the result to the
         * class given at argument 2.
         */
        static Object makeConstant(final MethodHandle methodHandle, Object... invokeWithArguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)invokeWithArguments[2]).invoke(methodHandle.invokeWithArguments(invokeWithArguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Returns a LinkageError cause unchanged, or else maps the exception kind to the matching
         * Error, defaulting to IncompatibleClassChangeError, with the cause set.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * T is inferred as unchecked, so checked throwables escape undeclared.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
