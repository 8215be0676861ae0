/*
 * Turns mouse presses and releases on a ToolbarButton into calls made through method handles that
 * are linked on first use. mousePressed and mouseReleased update the button's shared pressed flag
 * and then call private static helpers, each of which owns one fixed slot in CallSiteCell.cells.
 * On its first run a helper gets a handle to bootstrap from bootstrapHandle; bootstrap decodes a
 * target descriptor, looks the method up and wraps it in a ConstantCallSite. The helper stores the
 * resulting site, or the LinkageError raised while linking, in its slot and reuses it on every
 * later call. ReflectAccess offers the same operations through core reflection, with its own
 * method cache.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Reads and writes the same ToolbarButton flags as HoverTracker. HoverTracker sets hovered and
 * clears pressed as the pointer moves; this class turns a press and release on that state into
 * dispatches.
 */
final class ClickHandler extends MouseAdapter {

    private Launcher launcher;
    private ToolbarButton button;

    ClickHandler(ToolbarButton button, Launcher launcher) {
        super();
        this.button = button;
        this.launcher = launcher;
    }

    /**
     * A press takes effect only while the button is visible and pressed differs from hovered. With
     * hovered=true and pressed=false, it sets pressed to true and passes the button's launcher to
     * the slot-0 target. A second press while both flags are already true does nothing.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        if (button.visible && button.pressed != button.hovered) {
            button.pressed = button.hovered;
            dispatchPress(button.launcher);
        }
    }

    /**
     * Only a release that ends a recorded press acts. pressed is cleared before the slot-2 target
     * runs, so a second release without a new press finds false and stops.
     */
    @Override
    public final void mouseReleased(MouseEvent event) {
        // When the pointer is dragged off the button, HoverTracker has already cleared pressed, so
        // that release triggers neither the release nor the click dispatch.
        if (button.pressed) {
            button.pressed = false;
            dispatchRelease(button.launcher);

            // The event position is shifted by the launcher's origin before the hit test. With
            // event x 120 and originX 20, the bounds are tested at x 100. dispatchClick gets the
            // button itself, and only when the release lands inside those bounds.
            if (containsPoint(button.bounds, eventX(event) - button.launcher.originX, eventY(event) - button.launcher.originY)) {
                dispatchClick(button);
            }
        }
    }

    /**
     * Has an all-Object signature so that bootstrapHandle can find it with bootstrapType. name is
     * the key for decode and encoded holds the descriptor. The handle found is adapted with asType
     * to handleType, so that CallSiteCell.site's exact type check passes. Any exception from
     * decoding, class loading or lookup surfaces as a BootstrapMethodError with no cause attached.
     */
    private static Object bootstrap(Object lookup, Object name, Object handleType, Object encoded) {
        MethodHandle handle;
        try {
            char[] decoded = decode(name, encoded);
            // asType may box, unbox or cast. An incompatible handleType throws
            // WrongMethodTypeException, which the catch turns into the BootstrapMethodError.
            handle = findTarget(decoded, (MethodHandles.Lookup) lookup).asType((MethodType) handleType);
        } catch (Exception exception) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target cannot change after this, and the cell that stores it is
        // never replaced either.
        return new ConstantCallSite(handle);
    }

    /**
     * A char array is returned as is, so changes to it are visible to the caller. A String is
     * copied through toCharArray. null fails with NullPointerException and any other type with
     * ClassCastException.
     */
    private static char[] toChars(Object value) {
        if (value instanceof char[]) {
            return (char[]) value;
        }
        return ((String) value).toCharArray();
    }

    /**
     * Builds four 32-bit key words from the first eight seed chars and XORs every char of encoded
     * with a keystream derived from them. Each word takes an odd-index char as its high half and
     * the char before it as its low half; for example, chars 0x0001 at index 0 and 0x0002 at index
     * 1 give mask[0] = 0x00020001. The seed must hold at least eight chars or
     * ArrayIndexOutOfBoundsException is thrown, and chars after the eighth are ignored.
     */
    private static char[] decode(Object input, Object encoded) {
        char[] seed = toChars(input);
        int[] mask = new int[4];
        mask[0] = (seed[1] << 16) | seed[0];
        mask[1] = (seed[3] << 16) | seed[2];
        mask[2] = (seed[5] << 16) | seed[4];
        mask[3] = (seed[7] << 16) | seed[6];

        // Decoded in place; the keystream is refreshed every eight characters.
        char[] chars = toChars(encoded);
        // The four words are never reset between blocks, so each char's keystream depends on its
        // position. A suffix decoded on its own would therefore not give the same chars.
        int va1 = 0;
        int va2 = 0;
        int va3 = 0;
        int va4 = 0;
        // For a 10-char input the refresh runs at pos 0 and again at pos 8, so positions 8 and 9
        // use the words produced by the second round of mixing.
        for (int pos = 0; pos < chars.length; ++pos) {
            if (pos % 8 == 0) {
                // Each of the 48 rounds updates the pairs (va1, va2) and (va3, va4) in turn. Each
                // update adds the partner word, a shifted mix of that partner, and the mask word
                // for the round plus i. Int overflow wraps, and >> keeps the sign bit.
                for (int i = 0; i <= 47; ++i) {
                    va2 += va1 + ((va1 << 6) ^ (va1 >> 8)) + (mask[i % 4] + i);
                    va1 += va2 + ((va2 << 6) ^ (va2 >> 8)) + (mask[i % 4] + i);
                    va4 += va3 + ((va3 << 6) ^ (va3 >> 8)) + (mask[i % 4] + i);
                    va3 += va4 + ((va4 << 6) ^ (va4 >> 8)) + (mask[i % 4] + i);
                }
            }
            // Positions 0 and 4 take the high 16 bits of va1, 1 and 5 the low 16 bits of va2, 2
            // and 6 the high half of va3, and 3 and 7 the low half of va4; the char cast drops the
            // other bits. Because XOR undoes itself, the same routine both encodes and decodes.
            switch (pos % 8) {
                case 0:
                    chars[pos] = (char) ((va1 >> 16) ^ chars[pos]);
                    break;
                case 1:
                    chars[pos] = (char) (va2 ^ chars[pos]);
                    break;
                case 2:
                    chars[pos] = (char) ((va3 >> 16) ^ chars[pos]);
                    break;
                case 3:
                    chars[pos] = (char) (va4 ^ chars[pos]);
                    break;
                case 4:
                    chars[pos] = (char) ((va1 >> 16) ^ chars[pos]);
                    break;
                case 5:
                    chars[pos] = (char) (va2 ^ chars[pos]);
                    break;
                case 6:
                    chars[pos] = (char) ((va3 >> 16) ^ chars[pos]);
                    break;
                case 7:
                    chars[pos] = (char) (va4 ^ chars[pos]);
                    break;
                default:
                    break;
            }
        }
        return chars;
    }

    /**
     * id[1] is the class name length L, and the class name occupies id[2] onward for L chars.
     * id[L+2] holds the member name length M, the member name starts at L+3, and everything from
     * L+M+3 to the end is a method descriptor. Example: with L=5 and M=3, the class name is chars
     * 2 to 6, M sits at 7, the name is at 8 to 10 and the descriptor starts at 11. An array too
     * short for these lengths throws IndexOutOfBoundsException.
     */
    private static MethodHandle findTarget(char[] id, MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // Class.forName uses the loader that defined ClickHandler and initializes the class; the
        // descriptor below is also resolved against that loader.
        Class<?> owner = Class.forName(new String(id, 2, id[1]));
        String name = new String(id, id[1] + 3, id[id[1] + 2]);
        MethodType exact = MethodType.fromMethodDescriptorString(
            new String(id, id[1] + id[id[1] + 2] + 3, id.length - (id[1] + id[id[1] + 2] + 3)),
            ClickHandler.class.getClassLoader()
        );
        // Every kind other than the static one goes to findVirtual. findVirtual adds the receiver
        // as the first parameter, so the descriptor must leave the receiver out.
        switch (id[0]) {
            // 184 is the invokestatic opcode
            case 184:
                return lookup.findStatic(owner, name, exact);
            default:
                return lookup.findVirtual(owner, name, exact);
        }
    }

    /**
     * Links call-site slot 0 on first use with type (Object)void and invokes its target with the
     * given object. Concurrent first calls may each run the bootstrap, but keep's compareAndSet
     * lets only the first cell stay, and every caller uses that one. A LinkageError during linking
     * is stored in the cell, so each later call rethrows that same error instead of retrying.
     */
    private static void dispatchPress(Object arg0) {
        final int site = 0;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        // invokeExact needs the call's static type to equal the target's type. arg0 is declared
        // Object and no result is used, which matches consumerType, the type site already checked.
        // Changing either gives WrongMethodTypeException. Whatever the target throws, checked or
        // not, leaves unchanged through pass.
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Caches in slot 1 the handle to this class's static bootstrap method, which every linking
     * helper here shares. failure turns reflective errors into the matching LinkageError, so a
     * missing method is cached and rethrown as NoSuchMethodError on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        final int site = 1;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, MethodHandles.lookup().findStatic(ClickHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                cell = CallSiteCell.keep(site, null, CallSiteCell.failure(reflective));
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        return (MethodHandle) cell.get();
    }

    /**
     * Must match bootstrap's four Object parameters and Object return, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Gives the type of every void, one-argument site; site also checks the bootstrapped target
     * against it.
     */
    private static MethodType consumerType() {
        return MethodType.methodType(void.class, Object.class);
    }

    /**
     * Links and invokes exactly like dispatchPress, but in slot 2. Each slot links its own site,
     * so a failure here leaves the press and click sites untouched.
     */
    private static void dispatchRelease(Object arg0) {
        final int site = 2;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Links slot 3 with type (Object, int, int)boolean and returns the target's answer for the
     * given point. The int parameters and the boolean cast form the exact invocation type, so they
     * must stay in step with boolIntIntType.
     */
    private static boolean containsPoint(Object arg0, int arg1, int arg2) {
        final int site = 3;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", boolIntIntType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodType boolIntIntType() {
        return MethodType.methodType(boolean.class, Object.class, int.class, int.class);
    }

    /**
     * Uses slot 4 with type (Object)int, and the (int) cast on the result is part of the exact
     * call type. eventY has the same type, so the two differ only in the target the bootstrap
     * binds.
     */
    private static int eventX(Object arg0) {
        final int site = 4;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodType intGetterType() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Shares intGetterType with eventX but owns slot 5, so it keeps its own cached site or
     * failure.
     */
    private static int eventY(Object arg0) {
        final int site = 5;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intGetterType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Uses slot 6, the last index of the seven-element cells array. A new site would need a larger
     * array, because AtomicReferenceArray throws IndexOutOfBoundsException past its length.
     */
    private static void dispatchClick(Object arg0) {
        final int site = 6;

        CallSiteCell cell = CallSiteCell.cells.get(site);

        if (cell == null) {
            try {
                cell = CallSiteCell.keep(site, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consumerType(), ""), null);
            } catch (LinkageError fatal) {
                cell = CallSiteCell.keep(site, null, fatal);
            }
        }

        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Reflective counterparts of the dispatch methods, resolving their targets by decoded names.
     */
    private static class ReflectAccess {

        /**
         * Resolved methods, one slot per accessor.
         */
        private static volatile Object[] cache = new Object[5];

        /**
         * Empty parameter list for no-argument lookups.
         */
        private static volatile Class[] noParams = new Class[0];

        /**
         * Resolves its method once into cache[4]. It loads the class named by the decoded string,
         * then tries getDeclaredMethod on it and on each superclass until a no-argument match
         * appears. The method found is made accessible, so private or package members can be
         * invoked too. Indices are fixed per method: 4 here, 0 for dispatchRelease, 3 for
         * containsPoint, and 1 and 2 for eventX and eventY.
         */
        static void dispatchPress(Object target) {
            try {
                Class<?> type = null;
                while (cache[4] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[4] = type.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cache[4]).setAccessible(true);
                    } catch (NoSuchMethodException missing) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw missing;
                        }
                    }
                }
                // The InvocationTargetException is unwrapped, so callers see the target's own
                // exception, which rethrow passes on unchecked.
                try {
                    ((Method) cache[4]).invoke(target);
                } catch (InvocationTargetException invocation) {
                    throw invocation.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses the same superclass walk as dispatchPress but fills cache[0]. Once that slot is
         * set, later calls go straight to invoke.
         */
        static void dispatchRelease(Object target) {
            try {
                Class<?> type = null;
                while (cache[0] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[0] = type.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cache[0]).setAccessible(true);
                    } catch (NoSuchMethodException missing) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw missing;
                        }
                    }
                }
                try {
                    ((Method) cache[0]).invoke(target);
                } catch (InvocationTargetException invocation) {
                    throw invocation.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Matches only a declared method with exactly two int parameters. invoke autoboxes x and
         * y, and the Boolean result is unboxed on return.
         */
        static boolean containsPoint(Object target, int x, int y) {
            try {
                Class<?> type = null;
                while (cache[3] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[3] = type.getDeclaredMethod(StringDecoder.decode(""), int.class,
                                int.class);
                        ((Method) cache[3]).setAccessible(true);
                    } catch (NoSuchMethodException missing) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw missing;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) cache[3]).invoke(target, x, y);
                } catch (InvocationTargetException invocation) {
                    throw invocation.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Caches into cache[1]. The value from invoke is cast to Integer, so a method with another
         * return type fails with ClassCastException, which rethrow passes on.
         */
        static int eventX(Object target) {
            try {
                Class<?> type = null;
                while (cache[1] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[1] = type.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cache[1]).setAccessible(true);
                    } catch (NoSuchMethodException missing) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw missing;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cache[1]).invoke(target);
                } catch (InvocationTargetException invocation) {
                    throw invocation.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Works like eventX but resolves into cache[2], so the two accessors never share a Method.
         */
        static int eventY(Object target) {
            try {
                Class<?> type = null;
                while (cache[2] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[2] = type.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cache[2]).setAccessible(true);
                    } catch (NoSuchMethodException missing) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw missing;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cache[2]).invoke(target);
                } catch (InvocationTargetException invocation) {
                    throw invocation.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Rethrows a checked throwable through an unchecked carrier.
         *
         * @param thrown throwable to rethrow
         * @param <T>    erased failure type
         * @return never returns normally
         * @throws T always rethrows the supplied throwable
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Shared call-site resolution cell that preserves JVM-required resolution failures.
     */
    private static final class CallSiteCell {

        /**
         * Thread-safe fixed-size cell store.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(7);

        /**
         * Resolved value, if resolution succeeded.
         */
        final Object value;

        /**
         * Resolution failure to rethrow later, if resolution failed.
         */
        final LinkageError error;

        /**
         * get checks error first, so when error is set, value is never returned.
         */
        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new cell only if the slot is still empty, then returns whatever the slot holds.
         * The first thread to store wins, and a later failure cannot replace an earlier success,
         * nor a success a failure.
         */
        static CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));

            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Runs the bootstrap with args laid out as lookup, name, type, extra. It accepts only a
         * CallSite whose target type equals args[2], which is what lets callers use invokeExact
         * with that type without a mismatch.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error error) {
                // Errors pass through unchanged. The ClassCastException, WrongMethodTypeException
                // or any other non-Error thrown above is wrapped in BootstrapMethodError, a
                // LinkageError that callers then cache.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Produces a constant rather than a call site. The bootstrap must take at least two
         * parameters with a Lookup first, and its result goes through an identity handle for the
         * class in args[2], which converts or unboxes it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the error type follows the
         * exception: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself. A NoSuchMethodException with no cause thus yields a
            // NoSuchMethodError whose cause is that exception.
            error.initCause(thrown.getCause() == null
                    ? thrown
                    : thrown.getCause());

            return error;
        }

        /**
         * Rethrows a checked throwable through an unchecked carrier.
         *
         * @param thrown throwable to rethrow
         * @param <T>    erased failure type
         * @return never returns normally
         * @throws T always rethrows the supplied throwable
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
