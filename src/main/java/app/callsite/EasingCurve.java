package app.callsite;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Computes a two-segment easing curve over a progress value, with a knee point fixed per instance
 * that splits it into a lower and an upper segment. Each segment is shifted by a baseline and
 * scaled by a normalizer taken in the constructor. The numeric helpers reach their targets through
 * call sites that are linked lazily. The bootstrap rebuilds a method reference from an encoded
 * string keyed by the call site name. Link results, errors included, are cached in a five-slot
 * atomic array: four slots for the helpers and one for the bootstrap handle.
 */
public final class EasingCurve {
    private float lowerExponent;
    private float upperExponent;
    /**
     * Helper result for the pair (lowerExponent, -upperExponent), subtracted in both branches of
     * evaluate.
     */
    private float baseline;
    /**
     * Scale factor 1/(1 - baseline); a baseline of exactly 1 makes it infinite under float rules.
     */
    private float normalizer;
    /**
     * Instance initializers run before the constructor body, so the knee is fixed before baseline
     * is computed. If nextKnee returns r in [0,1], the knee lies in [0.6,0.8]; r = 0.5 gives 0.7 +
     * 0.1 - 0.1 = 0.7.
     */
    private float kneePoint = 0.7f + nextKnee(new Random()) * 0.2f - 0.1f;
    /**
     * Must follow kneePoint, since it reads that field; a knee of 0.7 leaves a span of 0.3.
     */
    private float tailSpan = 1.0f - kneePoint;

    public EasingCurve(float lowerExponent, float upperExponent) {
        this.lowerExponent = lowerExponent;
        this.upperExponent = upperExponent;
        baseline = (float) baselineValue(lowerExponent, -upperExponent);
        normalizer = 1.0f / (1.0f - baseline);
    }

    /**
     * Progress at or below the knee takes the lower segment, anything above takes the upper one;
     * no clamping is done, so values outside [0,1] are still computed.
     */
    public final float evaluate(float progress) {
        if (progress <= kneePoint) {
            // progress/kneePoint maps [0,kneePoint] onto [0,1], and the result is scaled back by
            // kneePoint; with knee 0.7 and progress 0.35, the exponent argument is -upperExponent
            // * 0.5.
            return (1.0f - normalizer * ((float) lowerPower(lowerExponent, -upperExponent * progress / kneePoint) - baseline)) * kneePoint;
        } else {
            // (progress - kneePoint)/tailSpan - 1 runs from -1 to 0 over the tail; knee 0.7 and
            // progress 0.85 give 0.5 - 1 = -0.5. The result is then scaled by tailSpan and offset
            // by kneePoint.
            return ((float) upperPower(lowerExponent, upperExponent * ((progress - kneePoint) / tailSpan - 1.0f)) - baseline) * normalizer * tailSpan + kneePoint;
        }
    }

    private static Object bootstrap(Object caller, Object methodName, Object type, Object encodedInfo) {
        try {
            // The key is taken from the first eight characters of the call site name.
            char[] keyChars = methodName instanceof char[] ? (char[]) methodName : ((String) methodName).toCharArray();
            // Each int packs two consecutive name characters, the odd-indexed one in the high 16
            // bits; a name shorter than eight characters makes these reads throw, which ends in
            // BootstrapMethodError.
            int[] keyParts = new int[4];
            keyParts[0] = (keyChars[1] << 16) | keyChars[0];
            keyParts[1] = (keyChars[3] << 16) | keyChars[2];
            keyParts[2] = (keyChars[5] << 16) | keyChars[4];
            keyParts[3] = (keyChars[7] << 16) | keyChars[6];
            // A char[] argument is decoded in place, while a String is first copied by
            // toCharArray.
            char[] decoded = encodedInfo instanceof char[] ? (char[]) encodedInfo : ((String) encodedInfo).toCharArray();
            // Four 32-bit state words start at zero, so the output depends only on the key parts
            // and the character position.
            int a = 0, b = 0, c = 0, d = 0;
            // The keystream state is remixed before every block of eight characters.
            for (int i = 0; i < decoded.length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        b += a + ((a << 6) ^ (a >> 8)) + (keyParts[j % 4] + j);
                        a += b + ((b << 6) ^ (b >> 8)) + (keyParts[j % 4] + j);
                        d += c + ((c << 6) ^ (c >> 8)) + (keyParts[j % 4] + j);
                        c += d + ((d << 6) ^ (d >> 8)) + (keyParts[j % 4] + j);
                    }
                }
                // Each position in a block of eight XORs with 16 bits of one state word, either
                // its high half or its low half, so decoding is the same operation as encoding.
                switch (i % 8) {
                    case 0: decoded[i] ^= (char) (a >> 16); break;
                    case 1: decoded[i] ^= (char) b; break;
                    case 2: decoded[i] ^= (char) (c >> 16); break;
                    case 3: decoded[i] ^= (char) d; break;
                    case 4: decoded[i] ^= (char) (a >> 16); break;
                    case 5: decoded[i] ^= (char) b; break;
                    case 6: decoded[i] ^= (char) (c >> 16); break;
                    case 7: decoded[i] ^= (char) d; break;
                }
            }
            // Layout: kind, owner length, owner, name length, name, descriptor.
            int typeLen = decoded[1];
            char r = decoded[0];
            // The owner is loaded through Class.forName, which uses this class's loader and may
            // initialize the owner.
            Class<?> cls = Class.forName(new String(decoded, 2, typeLen));
            // Example layout with owner length 5: owner occupies indices 2 to 6, the name length
            // sits at 7, and the name starts at 8.
            String name = new String(decoded, typeLen + 3, decoded[typeLen + 2]);
            // The descriptor takes every remaining character after kind, both lengths, owner and
            // name.
            String desc = new String(decoded, typeLen + decoded[typeLen + 2] + 3, decoded.length - (typeLen + decoded[typeLen + 2] + 3));
            MethodType mt = MethodType.fromMethodDescriptorString(desc, EasingCurve.class.getClassLoader());
            MethodHandle mh;
            // One kind marker selects a static lookup and every other kind a virtual one, whose
            // handle takes the receiver as first argument.
            if (r == '\u00b8') {
                mh = ((MethodHandles.Lookup) caller).findStatic(cls, name, mt);
            } else {
                mh = ((MethodHandles.Lookup) caller).findVirtual(cls, name, mt);
            }
            // asType adapts the handle to the exact type requested at the call site, and the
            // constant site fixes that target permanently.
            return new ConstantCallSite(mh.asType((MethodType) type));
        } catch (Exception e) {
            // Every failure, including a short or malformed decoded string, surfaces as one
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }


    // Holds the result of linking each call site, failures included.
    private static final class LinkCell {
        /**
         * Slots 0, 2, 3 and 4 hold helper call sites and slot 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        LinkCell(Object v, LinkageError e) { value = v; error = e; }

        /**
         * compareAndSet keeps only the first result stored, so when threads race, every caller
         * reads back the same cell.
         */
        static LinkCell keep(int slot, Object v, LinkageError e) {
            cells.compareAndSet(slot, null, new LinkCell(v, e));
            return cells.get(slot);
        }

        /**
         * A stored error is rethrown on each access, so a failed link fails the same way every
         * time instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] is the requested method type, and the target of the returned site must match it
         * exactly; Errors pass through unchanged, other throwables are wrapped.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
            }
            catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            Object value;
            try {
                // The bootstrap must take a Lookup first and at least one more argument.
                if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class)
                    throw new  BootstrapMethodError();
                // Passing the result through an identity handle of the requested class casts it,
                // so a value of the wrong class fails here.
                value = MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
           return value;
        }

        /**
         * Maps reflective exceptions to the matching linkage error. A cause that is already a
         * LinkageError is returned as is, and other cases default to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException err) {
            if (err.getCause() instanceof LinkageError) return (LinkageError) err.getCause();
            LinkageError wrapped = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) wrapped = new IllegalAccessError(err.getMessage());
            if (err instanceof NoSuchMethodException) wrapped = new NoSuchMethodError(err.getMessage());
            if (err instanceof NoSuchFieldException) wrapped = new NoSuchFieldError(err.getMessage());
            wrapped.initCause(err.getCause() == null ? err : err.getCause());
            return wrapped;
        }

        /**
         * Rethrows any throwable, checked ones included, without declaring it; the
         * RuntimeException return type lets callers write throw pass(t) so the compiler sees the
         * branch end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static double baselineValue(double min, double max) {
        LinkCell cell = LinkCell.cells.get(0);
        // Concurrent first calls may each link, and keep decides which result remains.
        if (cell == null) try {
            cell = LinkCell.keep(0,
                    LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleBinaryType(),
                            ""), null);
        } catch (LinkageError e) {
            cell = LinkCell.keep(0, null, e);
        }
        try {
            // invokeExact needs the call types to match (double,double)double exactly, so the
            // double cast and both double arguments must stay as written or a
            // WrongMethodTypeException follows.
            return (double) ((CallSite) cell.get()).getTarget().invokeExact(min, max);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }

    }

    /**
     * The handle is cached in slot 1 and shared by all four helper sites; a lookup failure is
     * stored and rethrown on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell cell = LinkCell.cells.get(1);
        if (cell == null) try {
            cell = LinkCell.keep(1, MethodHandles.lookup().findStatic(EasingCurve.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            cell = LinkCell.keep(1, null, LinkCell.failure(e));
        } catch (LinkageError e) {
            cell = LinkCell.keep(1, null, e);
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Four Object parameters and an Object result, the same shape as bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType doubleBinaryType() {
        Class<?>[] params = {double.class, double.class};
        return MethodType.methodType(double.class, params);
    }

    /**
     * Linked with type (Object)float, so the Random is passed as a plain Object and the result
     * cast to float must stay exact.
     */
    private static float nextKnee(Object random) {
        LinkCell cell = LinkCell.cells.get(2);
        if (cell == null) try {
            cell = LinkCell.keep(2,
                    LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFloatType(),
                            ""), null);
        } catch (LinkageError e) {
            cell = LinkCell.keep(2, null, e);
        }
        try {
            return (float) ((CallSite) cell.get()).getTarget().invokeExact(random);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }

    }

    private static MethodType objectToFloatType() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(float.class, params);
    }

    /**
     * Uses slot 3 with the same (double,double)double type as baselineValue, but a separate call
     * site.
     */
    private static double lowerPower(double base, double exp) {
        LinkCell cell = LinkCell.cells.get(3);
        if (cell == null) try {
            cell = LinkCell.keep(3,
                    LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleBinaryType(),
                            ""), null);
        } catch (LinkageError e) {
            cell = LinkCell.keep(3, null, e);
        }
        try {
            return (double) ((CallSite) cell.get()).getTarget().invokeExact(base, exp);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }
    }

    /**
     * Uses slot 4, so the upper segment links and caches independently of the lower one.
     */
    private static double upperPower(double base, double exp) {
        LinkCell cell = LinkCell.cells.get(4);
        if (cell == null) try {
            cell = LinkCell.keep(4,
                    LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleBinaryType(),
                            ""), null);
        } catch (LinkageError e) {
            cell = LinkCell.keep(4, null, e);
        }
        try {
            return (double) ((CallSite) cell.get()).getTarget().invokeExact(base, exp);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }
    }

    // Reflective fallbacks that resolve their target methods once and cache them.
    private static class ReflectionBridge {
        /**
         * Index 0 caches the two-double static method and index 1 the no-argument method returning
         * a float.
         */
        private static volatile Object[] cachedArgs = new Object[2];
        /**
         * An empty parameter list, used to look up the no-argument method.
         */
        private static volatile Class[] cachedTypes = new Class[0];

        static float callFloatMethod(Object target) {
            try {
                Class<?> owner = null;
                // The loop repeats until the slot is filled; on NoSuchMethodException it walks up
                // the superclasses, and it throws once none remain.
                while (cachedArgs[1] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cachedArgs[1] = owner.getDeclaredMethod(StringDecoder.decode(""), cachedTypes);
                        ((Method) cachedArgs[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    // The result is unboxed from Float; the method is invoked on the given target.
                    return (Float) ((Method) cachedArgs[1]).invoke(target);
                } catch (InvocationTargetException e) {
                    // Unwrapping rethrows the target's own exception rather than the reflective
                    // wrapper.
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        static double callStaticDoubleMethod(double first, double second) {
            try {
                Class<?> owner = null;
                while (cachedArgs[0] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cachedArgs[0] = owner.getDeclaredMethod(StringDecoder.decode(""), double.class, double.class);
                        ((Method) cachedArgs[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    // A null receiver is passed because the cached method is static.
                    return (Double) ((Method) cachedArgs[0]).invoke(null, first, second);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        /**
         * Same unchecked rethrow as pass, used so reflective checked exceptions leave these
         * methods undeclared.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }

    }
}
