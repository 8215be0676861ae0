/*
 * Runs a stored Runnable from a timer and routes any failure to a second handler, both through
 * lazily linked call sites. run() passes the task to execute; if anything is thrown, it passes the
 * throwable to report. Each of the two sites is linked once, on first use, by calling a static
 * method of this class found by bootstrapHandle. That method decodes an encoded details string
 * with a key stream seeded from the name and resolves a static or virtual method handle. The
 * resulting ConstantCallSite and any linkage failure are cached in LinkageCell slots shared by all
 * instances.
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
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class LauncherTimerTask extends TimerTask {

    private static class ReflectiveCaller {
        /**
         * Slot 0 caches the one-argument static method and slot 1 the no-argument instance method;
         * each is looked up independently.
         */
        private static volatile Object[] cachedMethods = new Object[2];
        private static volatile Class[] NO_PARAMS = new Class[0];

        // Looks up the no-argument target method once, walking up the superclasses, then calls it reflectively
        static void invoke(Object target) {
            try {
                Class c = null;
                // Keeps searching until a method is cached. Each NoSuchMethodException moves the
                // search one class up.
                while (cachedMethods[1] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[1] = c.getDeclaredMethod(StringDecoder.decode(""),
                                NO_PARAMS);
                        ((Method) cachedMethods[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        // Running out of superclasses rethrows the last NoSuchMethodException.
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cachedMethods[1]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    // Surfaces the target's own exception instead of the reflective wrapper.
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        // Looks up the one-argument static target method once, walking up the superclasses, then calls it reflectively
        static void invokeStatic(Object argument) {
            try {
                Class c = null;
                while (cachedMethods[0] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[0] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cachedMethods[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cachedMethods[0]).invoke(null, argument);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Because the cast to T is erased, any Throwable is thrown without a throws clause. The
         * return type only lets callers write throw.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T)t;
        }
    }

    /**
     * Holds one cached linkage outcome: a value, or the LinkageError met while producing it.
     */
    private static final class LinkageCell {

        /**
         * Slot 0 holds the execute site, slot 1 the bootstrap handle and slot 2 the report site.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(3);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot. Concurrent first callers all get back whichever
         * cell was stored first.
         */
        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown again on each call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap and checks that the result is a CallSite whose target type equals
         * details[2]. Errors propagate as they are; other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... details) {
            try {
                Object result = bootstrap.invokeWithArguments(details);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(details[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... details) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)details[2]).invoke(bootstrap.invokeWithArguments(details));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a lookup exception into the LinkageError of the same kind, e.g.
         * IllegalAccessException becomes IllegalAccessError. A LinkageError cause is reused
         * directly, and unmatched kinds become IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Lets the call-site wrappers rethrow any Throwable from invokeExact unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }

    }

    private Launcher launcher;
    private Runnable task;

    public LauncherTimerTask(Launcher launcher, Runnable task) {
        super();
        this.launcher = launcher;
        this.task = task;
    }

    @Override
    public final void run() {
        // A throwable from the task, or from linking its site, goes to report. A throwable raised
        // by report itself escapes run.
        try { execute(task); } catch (Throwable t) { report(t); }
    }

    /**
     * Builds a call site of type (Object)void. name provides the key and info the encoded owner,
     * method name and descriptor, each given as a char[] or a String.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        // Setting attempt to 2 before the work means any exception leaves the loop and ends in
        // BootstrapMethodError without a second pass.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int state0 = 0; int state1 = 0; int state2 = 0; int state3 = 0;
                int[] seed = new int[4];
                char[] seedChars;
                int seedAttempt = 0;
                // A failed char[] cast retries with seedAttempt already set, which selects the
                // String conversion.
                for (;;) {
                    if (seedAttempt != 0) {
                        seedChars = ((String)name).toCharArray();
                        break;
                    }
                    try {
                        seedAttempt = 2;
                        seedChars = (char[])name;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // Four ints are built from name's first eight chars, low half from the even index:
                // chars 'x','y' give 0x00790078. Fewer than eight chars throws and ends in
                // BootstrapMethodError.
                seed[0] = ((0xFFFF & seedChars[1]) << 16) | (0xFFFF & seedChars[0]);
                seed[1] = ((0xFFFF & seedChars[3]) << 16) | (0xFFFF & seedChars[2]);
                seed[2] = ((0xFFFF & seedChars[5]) << 16) | (0xFFFF & seedChars[4]);
                seed[3] = ((0xFFFF & seedChars[7]) << 16) | (0xFFFF & seedChars[6]);
                char[] infoChars;
                int infoAttempt = 0;
                for (;;) {
                    if (infoAttempt != 0) {
                        infoChars = ((String)info).toCharArray();
                        break;
                    }
                    try {
                        infoAttempt += 2;
                        // A char[] passed in is decoded in place, so the caller's array is
                        // overwritten.
                        infoChars = (char[])info;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                int CT = infoChars.length;
                // XOR the descriptor in place with a key stream refreshed every eight characters
                for (int I = 0; I < CT; ++I) {
                    // The state words are remixed with 48 rounds at each multiple of eight, so the
                    // key stream is fixed by the seed and position alone.
                    if (I % 8 == 0) {
                        for (int i = 0; i <= 47; i++) {
                            state1 += (state0 + ((state0 << 6) ^ (state0 >> 8)) + (seed[i % 4] + i));
                            state0 += (state1 + ((state1 << 6) ^ (state1 >> 8)) + (seed[i % 4] + i));
                            state3 += (state2 + ((state2 << 6) ^ (state2 >> 8)) + (seed[i % 4] + i));
                            state2 += (state3 + ((state3 << 6) ^ (state3 >> 8)) + (seed[i % 4] + i));
                        }
                    }
                    // Even slots XOR in the high half of state0 or state2, and odd slots the low
                    // 16 bits of state1 or state3.
                    switch (I % 8) {
                    case 0:
                        infoChars[I] = (char)((state0 >> 16) ^ infoChars[I]);
                        break;
                    case 1:
                        infoChars[I] = (char)(state1 ^ infoChars[I]);
                        break;
                    case 2:
                        infoChars[I] = (char)((state2 >> 16) ^ infoChars[I]);
                        break;
                    case 3:
                        infoChars[I] = (char)(state3 ^ infoChars[I]);
                        break;
                    case 4:
                        infoChars[I] = (char)((state0 >> 16) ^ infoChars[I]);
                        break;
                    case 5:
                        infoChars[I] = (char)(state1 ^ infoChars[I]);
                        break;
                    case 6:
                        infoChars[I] = (char)((state2 >> 16) ^ infoChars[I]);
                        break;
                    case 7:
                        infoChars[I] = (char)(state3 ^ infoChars[I]);
                        break;
                    }
                }
                // Layout: [0] lookup kind, [1] owner length, owner, method name length, method name, descriptor
                Class<?> owner = Class.forName(new String(infoChars, 2, infoChars[1]));
                // Example: owner length 4 puts the owner at indices 2 to 5, the name length at 6
                // and the name from 7. A name length of 2 starts the descriptor at 9.
                MethodHandle out;
                // 0xB8 picks findStatic. Every other kind picks findVirtual, whose handle adds the
                // receiver as a leading parameter.
                switch (0xFFFF & infoChars[0]) {
                case 0xB8: // invokestatic opcode
                    out = ((MethodHandles.Lookup)lookup).findStatic(owner, // owner
                                                                    new String(infoChars, infoChars[1] + 3, infoChars[infoChars[1] + 2]), // name
                                                                    MethodType.fromMethodDescriptorString(new String(infoChars, infoChars[1] + infoChars[infoChars[1] + 2] + 3, infoChars.length - (infoChars[1] + infoChars[infoChars[1] + 2] + 3)), LauncherTimerTask.class.getClassLoader())); // type
                    break;
                default:
                    out = ((MethodHandles.Lookup)lookup).findVirtual(owner, // owner
                                                                     new String(infoChars, infoChars[1] + 3, infoChars[infoChars[1] + 2]), // name
                                                                     MethodType.fromMethodDescriptorString(new String(infoChars, infoChars[1] + infoChars[infoChars[1] + 2] + 3, infoChars.length - (infoChars[1] + infoChars[infoChars[1] + 2] + 3)), LauncherTimerTask.class.getClassLoader())); // type
                    break;
                }
                // Converts the handle to the site's (Object)void type. This fails, and so ends in
                // BootstrapMethodError, when the parameter or return types cannot be adapted.
                handle = out.asType((MethodType)type);
            } catch (Exception e) {
                continue;
            }
            // The constant site's target is fixed, so the handle resolved here is used for every
            // later call.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Links the site in slot 0 on first use and then invokes it with the task.
     */
    private static void execute(Object task) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                 Object site = (LinkageCell.site(bootstrapHandle(),
                                                 MethodHandles.lookup(), // lookup
                                                 "", // name
                                                 voidObjectType(), // type
                                                 "")); // details
                 cell = LinkageCell.keep(0, site, null);
            } catch (LinkageError e) {
                 // Bootstrap failures reach here as BootstrapMethodError and are cached like any
                 // other LinkageError.
                 cell = LinkageCell.keep(0, null, e);
            }
        }
        // The argument is declared Object and the call is a statement, so the static types match
        // (Object)void exactly, as invokeExact needs.
        try {
             ((CallSite)cell.get()).getTarget().invokeExact(task);
        } catch (Throwable _t) {
             throw LinkageCell.pass(_t);
        }
    }

    /**
     * Finds and caches in slot 1 a static method of this class of bootstrapType. Reflective
     * exceptions are converted through failure before being cached.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                 MethodHandle mh0 = (MethodHandles.lookup().findStatic(LauncherTimerTask.class,
                                                                        "", // name
                                                                        bootstrapType())); // type
                 cell = LinkageCell.keep(1, mh0, null);
            } catch (ReflectiveOperationException e) {
                 cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                 cell = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * Matches bootstrap's four Object parameters and Object result.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Both the execute and report sites use this type. site rejects a bootstrap result of any
     * other type.
     */
    private static MethodType voidObjectType() {
        Class<?>[] args = {Object.class};
        return MethodType.methodType(void.class, args);
    }

    /**
     * Links a separate site in slot 2, independent of execute's, and calls it with the throwable.
     */
    private static void report(Object err) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                 Object site = (LinkageCell.site(bootstrapHandle(),
                                                 MethodHandles.lookup(), // lookup
                                                 "", // name
                                                 voidObjectType(), // type
                                                 "")); // details
                 cell = LinkageCell.keep(2, site, null);
            } catch (LinkageError e) {
                 cell = LinkageCell.keep(2, null, e);
            }
        }
        try {
             ((CallSite)cell.get()).getTarget().invokeExact(err);
        } catch (Throwable _t) {
             // Anything thrown while reporting propagates out of run unchanged.
             throw LinkageCell.pass(_t);
        }
    }

}
