/*
 * Handles crash reporting and log capture: redirectLogs installs an uncaught-exception handler and
 * tees standard output and error into one log file, handleUncaught and reportFailure either hand
 * the Throwable to a static method found on handlerClass or print it and start a LaunchTask or
 * CrashReporter, and refreshFrame with findDisplayDevice recovers from an
 * ArrayIndexOutOfBoundsException raised while querying screen devices. Almost every library call
 * goes through a private wrapper that links a ConstantCallSite through bootstrap on first use and
 * caches it, or the LinkageError raised while linking it, in that wrapper's own slot of
 * CallLinkage.cells. bootstrap builds a key from the call-site name, unscrambles the info argument
 * into an owner, method name and descriptor, and resolves the target with the caller's Lookup.
 * ReflectiveCalls offers the same operations through java.lang.reflect.Method objects cached in a
 * slot array of its own.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JFrame;

/**
 * Static-only holder; handlerClass and reporting are the only mutable state shared by the
 * reporting paths, and both are volatile so a value written on one thread is seen by a crash
 * handled on another.
 */
public final class CrashHandler {
    /**
     * When non-null, handleUncaught and reportFailure resolve a method on this class by a decoded
     * name and call it with a null receiver; if the lookup or the call throws, they fall back to
     * the built-in report.
     */
    static volatile Class handlerClass;
    /**
     * Set to true by the first crash that reaches the report stage of handleUncaught; nothing in
     * this class sets it back to false, so later crashes return early and only that first one is
     * reported.
     */
    private static volatile boolean reporting;

    /**
     * Must run before output is written that should reach the log file, since the tee streams only
     * exist after setOut and setErr have run.
     */
    public static void redirectLogs() {
        // Runs first and outside the try, so the handler stays in place even if opening the log
        // file fails; an exception from this call itself is not caught and leaves redirectLogs.
        installHandler(new UncaughtHandler());
        try {
            // openLogFile receives a decoded value and false; the single FileOutputStream is
            // shared by both tees below, so output and error lines land in one file in the order
            // they are written.
            FileOutputStream fos = new FileOutputStream(openLogFile(StringDecoder.decode(""), false));
            // System.out is read before setOut replaces it, so the tee writes to the previous
            // console stream and to the file; autoflush true pushes each println through to both
            // at once.
            setOut(new PrintStream(new TeeOutputStream(System.out, fos), true));
            // System.err is read here as well, before setErr swaps it, which keeps console error
            // output alive next to the file copy.
            setErr(new PrintStream(new TeeOutputStream(System.err, fos), true));
        } catch (Throwable t) {
            // On any Throwable the streams stay as they are at that point, for example output
            // already teed but error not if only setErr failed; the message and stack trace go to
            // whatever System.out now is.
            printOut(System.out, StringDecoder.decode(""));
            printStackTrace(t);
        }
        // Runs whether or not redirection worked, so this line reaches the log file only when
        // setOut succeeded.
        printOutLine(System.out, StringDecoder.decode(""));
    }

    /**
     * Entry point for uncaught exceptions; it either routes a matching
     * ArrayIndexOutOfBoundsException to refreshFrame, skips the report because one was already
     * made, delegates to handlerClass, or prints the trace and then exits or starts a LaunchTask.
     */
    public static void handleUncaught(Throwable e) {
        // This filter runs before the reporting latch, so a matching exception is always passed to
        // refreshFrame, even after another crash has already been reported, and it never sets the
        // latch.
        if (e instanceof ArrayIndexOutOfBoundsException) {
            StackTraceElement[] stack = (StackTraceElement[]) getStackTrace(e);
            // At least two frames are required although only stack[0] is compared, so a one-frame
            // trace falls through to the normal report; both the class name and the method name of
            // that frame must match decoded values.
            if (stack.length > 1
                    && matches(getClassName(stack[0]), StringDecoder.decode(""))
                    && matchesMethod(getMethodName(stack[0]), StringDecoder.decode(""))) {
                refreshFrame();
                return;
            }
        }
        // Skips any crash after the first reported one; the check and the assignment below are two
        // separate steps on a volatile field.
        if (reporting) {
            return;
        }
        reporting = true;
        if (handlerClass != null) {
            try {
                // The handler method is resolved by a decoded name with one Throwable parameter; a
                // missing method or an exception thrown by the handler is swallowed by the catch
                // below, and the built-in report then runs with reporting already true.
                Method m = lookupMethod(handlerClass, StringDecoder.decode(""), new Class[] { Throwable.class });
                invokeMethod(m, null, new Object[] { e });
                return;
            } catch (Throwable t) {
                // fall back to the built-in report
            }
        }
        // Built-in report: a decoded message and the full stack trace go to System.out, which
        // after redirectLogs also reaches the log file.
        printOutText(System.out, StringDecoder.decode(""));
        dumpStackTrace(e);
        // With the exitOnCrash flag set, the Runtime and status 1 are passed to exit; only if that
        // call returns does the code go on to start the LaunchTask.
        if (Launcher.flags.exitOnCrash) {
            exit(getRuntime(), 1);
        }
        // The task receives the exception together with the version string read from Launcher at
        // this moment.
        String version = Launcher.version;
        startTask(new LaunchTask(e, version));
    }

    /**
     * Reports a failure described by what; the delegated handler receives what, error and flush,
     * while flushable is only passed to the built-in CrashReporter. It does not read or set the
     * reporting latch, so every call reports.
     */
    public static void reportFailure(String what, Throwable error, String flushable, boolean flush) {
        if (handlerClass != null) {
            try {
                // Resolved with String, Throwable and boolean parameters; flush is boxed through
                // boxBoolean because the arguments travel in an Object array.
                Method m = findMethod(handlerClass, StringDecoder.decode(""), new Class[] { String.class, Throwable.class, boolean.class });
                invokeHandler(m, null, new Object[] { what, error, boxBoolean(flush) });
                return;
            } catch (Throwable t) {
                // fall back to the built-in report
            }
        }
        // Fallback, used when no handlerClass is set and also when lookup or invocation above
        // throws.
        reportCrash(new CrashReporter(flushable, what, error, flush));
    }

    /**
     * Recovery path for the filtered ArrayIndexOutOfBoundsException: reset the display device,
     * call a static no-argument method, then reapply window state on the frame returned by
     * findFrame.
     */
    private static void refreshFrame() {
        try {
            // Called for its side effects only; it may replace the GraphicsEnvironment before the
            // frame is touched, and its returned device is dropped.
            findDisplayDevice();
            // Resolves a method on a class named by a decoded string with a null parameter-type
            // array, then invokes it with a null receiver and null arguments.
            invokeStatic(getMethod(forName(StringDecoder.decode("")), StringDecoder.decode(""), null), null, null);
            Frame frame = findFrame();
            // The frame is only adjusted when isPresent accepts it and it is a JFrame; other Frame
            // subclasses are left untouched.
            if (isPresent(frame) && frame instanceof JFrame) {
                int state = getState(frame);
                // was is true only when the state equals MAXIMIZED_BOTH exactly, which is 6,
                // horizontal 2 plus vertical 4; an iconified and maximized frame has state 7 and
                // counts as not maximized.
                boolean was = state == Frame.MAXIMIZED_BOTH;
                if (!was) {
                    // A frame that was not maximized gets MAXIMIZED_BOTH here, before
                    // setCloseOperation, and keeps it, because the second state call below runs
                    // only on the other branch.
                    setState(frame, Frame.MAXIMIZED_BOTH);
                }
                // Runs on both branches with the value 0, between the two state calls.
                setCloseOperation(frame, 0);
                if (was) {
                    // Only a frame that was maximized beforehand has MAXIMIZED_BOTH applied again
                    // after setCloseOperation.
                    restoreState(frame, Frame.MAXIMIZED_BOTH);
                }
            }
        } catch (Exception e) {
            // Only Exception is caught; an Error, including a LinkageError rethrown by a wrapper,
            // leaves refreshFrame and reaches handleUncaught.
            printOutMsg(System.out, StringDecoder.decode(""));
            logStackTrace(e);
        }
    }

    /**
     * Returns a screen device in up to three tries: the default device of the current environment,
     * then a fallback device after the environment has been reset and fetched again, then entry 0
     * of the full device list. Only ArrayIndexOutOfBoundsException moves on to the next try; other
     * exceptions propagate.
     */
    private static GraphicsDevice findDisplayDevice() {
        // Fetched once; ge is reassigned only if the reset below gets as far as
        // refreshEnvironment.
        GraphicsEnvironment ge = getEnvironment();
        try {
            return getDefaultDevice(ge);
        } catch (ArrayIndexOutOfBoundsException x) {
            printErrMsg(System.err, StringDecoder.decode(""));
            try {
                // A declared field of GraphicsEnvironment named by a decoded string is made
                // accessible and set to null with a null owner, so the write only succeeds on a
                // static field; if any of these steps throws, the outer catch keeps the old ge.
                Field f = getDeclaredField(GraphicsEnvironment.class, StringDecoder.decode(""));
                makeAccessible(f, true);
                setStatic(f, null, null);
                // Two classes and two static fields are resolved by decoded names; f2 receives the
                // object getValue returns for ai and 20, and f3 is set to 0. A failure here skips
                // the remaining writes but still reaches refreshEnvironment.
                try {
                    Class<?> local = findClass(StringDecoder.decode(""));
                    Class<?> ai = resolveClass(StringDecoder.decode(""));
                    Field f2 = getField(local, StringDecoder.decode(""));
                    setAccessible(f2, true);
                    setField(f2, null, getValue(ai, 20));
                    Field f3 = findField(local, StringDecoder.decode(""));
                    allowAccess(f3, true);
                    setInt(f3, null, 0);
                } catch (Exception e) {
                    // best effort; the environment is recreated anyway
                }
                // Fetched again after the reset so the next device query runs against the new
                // environment object.
                ge = refreshEnvironment();
            } catch (Exception e2) {
                // keep the current environment
            }
            try {
                // Second try, on the refreshed environment when the reset worked, otherwise on the
                // original one.
                return getFallbackDevice(ge);
            } catch (ArrayIndexOutOfBoundsException x2) {
                printErrNotice(System.err, StringDecoder.decode(""));
                // Last try reads the whole device array; an empty array ends the search with a
                // RuntimeException carrying a decoded message, otherwise index 0 is returned.
                GraphicsDevice[] devices = (GraphicsDevice[]) getScreenDevices(ge);
                if (devices.length == 0) {
                    throw new RuntimeException(StringDecoder.decode(""));
                }
                return devices[0];
            }
        }
    }

    // Decodes the owner, name and descriptor of a call target and links it as a constant call site.
    private static Object bootstrap(Object lookupObj, Object nameObj, Object typeObj, Object infoObj) {
        // stage becomes 2 at the start of the first pass, so the outer loop runs once: success
        // returns a ConstantCallSite, while any Exception is stored in pending and the continue
        // re-tests the condition, now false, which leads to the BootstrapMethodError at the end.
        int stage = 0;
        Exception pending = null;
        while (stage == 0) {
            MethodHandle handle;
            try {
                stage = 2;
                // s0 to s3 are the running state of the key stream; they start at zero on each
                // link and are not reset between 8-char blocks, so the mask for a block depends on
                // all mixing before it.
                int s0 = 0;
                int s1 = 0;
                int s2 = 0;
                int s3 = 0;
                // Four 32-bit key words built from the first eight chars of the name argument.
                int[] key = new int[4];
                int stage1 = 0;
                char[] seed;
                // Accepts the name either as char[] or as String: the first pass tries the cast, a
                // ClassCastException sets stage1 to 2 and continues, and the second pass takes
                // toCharArray. The seed is only read, never changed.
                while (true) {
                    if (stage1 != 0) {
                        seed = ((String) nameObj).toCharArray();
                        break;
                    }
                    try {
                        stage1 = 2;
                        seed = (char[]) nameObj;
                    } catch (Exception x) {
                        continue;
                    }
                    break;
                }
                // Each key word packs two chars, the odd-indexed one in the high 16 bits; chars
                // 0x0041 and 0x0042 at seed[0] and seed[1] give key[0] = 0x00420041. A name
                // shorter than eight chars throws ArrayIndexOutOfBoundsException here, which ends
                // in BootstrapMethodError.
                key[0] = seed[1] << 16 | seed[0];
                key[1] = seed[3] << 16 | seed[2];
                key[2] = seed[5] << 16 | seed[4];
                key[3] = seed[7] << 16 | seed[6];
                int stage2 = 0;
                char[] d2;
                // Same char[]-or-String handling for the info argument; a char[] is unscrambled in
                // place, while a String yields a fresh array from toCharArray and is left as it
                // was.
                while (true) {
                    if (stage2 != 0) {
                        d2 = ((String) infoObj).toCharArray();
                        break;
                    }
                    try {
                        stage2 += 2;
                        d2 = (char[]) infoObj;
                    } catch (Exception x) {
                        continue;
                    }
                    break;
                }
                int dl = d2.length;
                // Each char is XORed with 16 bits of state; the state advances by 48 rounds before
                // chars 0, 8, 16 and so on, so a 20-char info argument mixes three times, at i =
                // 0, 8 and 16.
                for (int i = 0; i < dl; i++) {
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            // Each round feeds s0 into s1 and back, and s2 into s3 and back, using
                            // shifts, XOR and key word j mod 4 plus j; the output depends on int
                            // arithmetic wrapping on overflow and on >> keeping the sign.
                            s1 += s0 + (s0 << 6 ^ s0 >> 8) + (key[j % 4] + j);
                            s0 += s1 + (s1 << 6 ^ s1 >> 8) + (key[j % 4] + j);
                            s3 += s2 + (s2 << 6 ^ s2 >> 8) + (key[j % 4] + j);
                            s2 += s3 + (s3 << 6 ^ s3 >> 8) + (key[j % 4] + j);
                        }
                    }
                    // Positions 0 and 4 use the high half of s0, 1 and 5 the low half of s1, 2 and
                    // 6 the high half of s2, 3 and 7 the low half of s3; the char cast keeps the
                    // low 16 bits. The default branch is never taken, since i is non-negative and
                    // i % 8 is 0 to 7.
                    switch (i % 8) {
                        case 0: {
                            d2[i] = (char) (d2[i] ^ s0 >> 16);
                            break;
                        }
                        case 4: {
                            d2[i] = (char) (d2[i] ^ s0 >> 16);
                            break;
                        }
                        case 1:
                        case 5: {
                            d2[i] = (char) (d2[i] ^ s1);
                            break;
                        }
                        case 2:
                        case 6: {
                            d2[i] = (char) (d2[i] ^ s2 >> 16);
                            break;
                        }
                        case 3:
                        case 7: {
                            d2[i] = (char) (d2[i] ^ s3);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Unscrambled layout: d2[0] picks the lookup kind, d2[1] is the owner name length
                // n, chars 2 to n+1 the owner, d2[n+2] the method name length m, chars n+3 to
                // n+m+2 the name, and the rest the descriptor. With n = 5 and m = 3 the name takes
                // 8 to 10 and the descriptor starts at 11. Class.forName loads through the loader
                // of CrashHandler.
                Class<?> ownerClass = Class.forName(new String(d2, 2, d2[1]));
                MethodHandle linkage;
                switch (d2[0]) {
                    // invokestatic opcode
                    case '\u00b8':
                        // The descriptor string is turned into a MethodType with CrashHandler's
                        // class loader, so classes it names must be visible to that loader; a
                        // static method keeps its parameter list as declared.
                        linkage = ((MethodHandles.Lookup) lookupObj)
                                .findStatic(ownerClass, new String(d2, d2[1] + 3, d2[d2[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(d2, d2[1] + d2[d2[1] + 2] + 3,
                                d2.length - (d2[1] + d2[d2[1] + 2] + 3)), CrashHandler.class.getClassLoader()));
                        break;
                    // Any other first char links a virtual method, whose handle takes the receiver
                    // as an extra leading parameter, which is why wrappers pass the target object
                    // first.
                    default:
                        linkage = ((MethodHandles.Lookup) lookupObj)
                                .findVirtual(ownerClass, new String(d2, d2[1] + 3, d2[d2[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(d2, d2[1] + d2[d2[1] + 2] + 3,
                                d2.length - (d2[1] + d2[d2[1] + 2] + 3)), CrashHandler.class.getClassLoader()));
                        break;
                }
                // asType adapts the exact target type to the call-site type, casting or boxing as
                // needed, so wrappers declared with Object parameters reach methods with concrete
                // types; a conversion that cannot be made throws and ends in BootstrapMethodError.
                handle = linkage.asType((MethodType) typeObj);
            } catch (Exception x) {
                pending = x;
                continue;
            }
            // A ConstantCallSite never changes its target, so the site cached by a wrapper keeps
            // calling the same method for the life of the class.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Wrapper pattern shared by the methods below: check its slot of CallLinkage.cells, link
     * through bootstrap on first use, then invoke. Slot 0 has type (Object)void, so the argument
     * stays typed as Object for invokeExact to match; redirectLogs passes the UncaughtHandler.
     */
    private static void installHandler(Object s) {
        // A null slot means not linked yet; keep stores with compareAndSet, so when two threads
        // link at once both continue with whichever result was stored first.
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(0, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable ex) {
            // pass rethrows the target's exception unchanged, checked or not, without wrapping;
            // the throw keyword only satisfies the compiler, since pass never returns.
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 1 caches the handle to bootstrap itself rather than a call site; findStatic resolves it
     * by a name argument and the four-Object signature of bootstrapType, and every other wrapper
     * calls this while linking.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(CrashHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            } catch (LinkageError me) {
                linkage = CallLinkage.keep(1, null, me);
            }
        }
        // Throws the cached error instead of returning when linking the handle failed, so a
        // wrapper's own catch of LinkageError caches that same error in its slot too.
        return (MethodHandle) linkage.get();
    }

    /**
     * (Object, Object, Object, Object)Object, matching the lookup, name, type and info order in
     * which CallLinkage.site passes its arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object)void, shared by every wrapper that takes one argument and returns nothing.
     */
    private static MethodType voidObjectType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2, type (Object, boolean)File; redirectLogs passes a decoded value and false, and the
     * File it gets back is opened as a FileOutputStream.
     */
    private static File openLogFile(Object m, boolean b) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(2, null, failure);
            }
        }
        try {
            // The cast to File makes the static call type match the site's return type, which
            // invokeExact requires; any other declared type throws WrongMethodTypeException.
            return (File) ((CallSite) linkage.get()).getTarget().invokeExact(m, b);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, boolean)File; the boolean stays primitive so false goes through without boxing.
     */
    private static MethodType fileType() {
        Class<?>[] parameters = { Object.class, boolean.class };
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Slot 3, (Object)void; redirectLogs passes the PrintStream that copies output to the console
     * and the log file.
     */
    private static void setOut(Object s) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(3, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 4, (Object)void; redirectLogs passes the PrintStream that copies error output to the
     * console and the log file.
     */
    private static void setErr(Object s) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(4, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 5, (Object, Object)void; redirectLogs calls it with System.out and a decoded message
     * when redirection fails.
     */
    private static void printOut(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(5, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object)void, shared by the five wrappers that take a stream and a message.
     */
    private static MethodType voidPairType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6, (Object)void; redirectLogs passes the Throwable that stopped redirection.
     */
    private static void printStackTrace(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(6, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 7, (Object, Object)void; redirectLogs calls it once at the end with System.out and a
     * decoded message.
     */
    private static void printOutLine(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(7, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 8, (Object)Object; handleUncaught passes the exception and casts the result to
     * StackTraceElement[].
     */
    private static Object getStackTrace(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(8, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object)Object, shared by the two wrappers whose caller casts the result itself.
     */
    private static MethodType objectType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 9, (Object, Object)boolean; the boolean cast on the result keeps the exact primitive
     * return type invokeExact needs.
     */
    private static boolean matches(Object actual, Object expected) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(9, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(actual, expected);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object)boolean, shared by slots 9 and 11.
     */
    private static MethodType booleanPairType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 10, (Object)String; handleUncaught passes the top stack frame.
     */
    private static String getClassName(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object)String, shared by slots 10 and 12.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 11; same type as matches but linked separately, so the two can resolve to different
     * targets.
     */
    private static boolean matchesMethod(Object actual, Object expected) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(11, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(actual, expected);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 12, (Object)String; handleUncaught passes the same top frame it gave getClassName.
     */
    private static String getMethodName(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 13, (Object, Object, Object[])Object; handleUncaught passes the handler Method, a null
     * receiver and the Throwable in a one-element array.
     */
    private static Object invokeMethod(Object m, Object receiver, Object[] args) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(13, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(m, receiver, args);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object, Object[])Object, shared by slots 13, 20 and 24.
     */
    private static MethodType invokeType() {
        Class<?>[] parameters = { Object.class, Object.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 14, (Object, Object, Class[])Method; handleUncaught passes handlerClass, a decoded name
     * and a one-element parameter-type array.
     */
    private static Method lookupMethod(Object owner, Object name, Class[] params) {
        CallLinkage linkage = CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodLookupType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(14, null, failure);
            }
        }
        try {
            return (Method) ((CallSite) linkage.get()).getTarget().invokeExact(owner, name, params);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object, Class[])Method, shared by slots 14, 21 and 25.
     */
    private static MethodType methodLookupType() {
        Class<?>[] parameters = { Object.class, Object.class, Class[].class };
        return MethodType.methodType(Method.class, parameters);
    }

    /**
     * Slot 15, (Object, Object)void; the first output of the built-in crash report.
     */
    private static void printOutText(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(15, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 16, (Object)void; handleUncaught passes the crash exception right after the report
     * header.
     */
    private static void dumpStackTrace(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(16, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 17, (Object, int)void; the int stays primitive, so the status 1 from handleUncaught
     * passes through without boxing.
     */
    private static void exit(Object runtime, int code) {
        CallLinkage linkage = CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(17, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(runtime, code);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, int)void, shared by slots 17, 30, 31 and 32.
     */
    private static MethodType voidObjectIntType() {
        Class<?>[] parameters = { Object.class, int.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 18, ()Runtime; invokeExact is called with no arguments to match the empty parameter
     * list.
     */
    private static Runtime getRuntime() {
        CallLinkage linkage = CallLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(18, null, failure);
            }
        }
        try {
            return (Runtime) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * ()Runtime, used only by slot 18.
     */
    private static MethodType runtimeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Runtime.class, parameters);
    }

    /**
     * Slot 19, (Object)void; handleUncaught passes a LaunchTask holding the exception and the
     * version.
     */
    private static void startTask(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(19, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 20; same type as invokeMethod but linked separately, used by reportFailure with the
     * three-element argument array.
     */
    private static Object invokeHandler(Object m, Object receiver, Object[] args) {
        CallLinkage linkage = CallLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(20, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(m, receiver, args);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 21; reportFailure uses it to resolve the three-parameter handler method.
     */
    private static Method findMethod(Object owner, Object name, Class[] params) {
        CallLinkage linkage = CallLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodLookupType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(21, null, failure);
            }
        }
        try {
            return (Method) ((CallSite) linkage.get()).getTarget().invokeExact(owner, name, params);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 22, (boolean)Boolean; reportFailure boxes flush through it before placing it in the
     * argument array.
     */
    private static Boolean boxBoolean(boolean b) {
        CallLinkage linkage = CallLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(22, null, failure);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(b);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (boolean)Boolean, used only by slot 22.
     */
    private static MethodType boxType() {
        Class<?>[] parameters = { boolean.class };
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 23, (Object)void; reportFailure passes the CrashReporter built as its fallback.
     */
    private static void reportCrash(Object r) {
        CallLinkage linkage = CallLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(23, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(r);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 24; refreshFrame passes the resolved Method with a null receiver and a null argument
     * array.
     */
    private static Object invokeStatic(Object m, Object receiver, Object[] args) {
        CallLinkage linkage = CallLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(24, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(m, receiver, args);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 25; refreshFrame passes a null parameter-type array.
     */
    private static Method getMethod(Object owner, Object name, Class[] params) {
        CallLinkage linkage = CallLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodLookupType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(25, null, failure);
            }
        }
        try {
            return (Method) ((CallSite) linkage.get()).getTarget().invokeExact(owner, name, params);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 26, (Object)Class; refreshFrame passes a decoded class name.
     */
    private static Class forName(Object name) {
        CallLinkage linkage = CallLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(26, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(26, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object)Class, shared by slots 26, 41 and 42.
     */
    private static MethodType classType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Slot 27, (Object)boolean; refreshFrame gates all frame changes on its result.
     */
    private static boolean isPresent(Object o) {
        CallLinkage linkage = CallLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(27, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(27, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object)boolean, used only by slot 27.
     */
    private static MethodType booleanObjectType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 28, ()Frame; refreshFrame checks the result with isPresent and instanceof JFrame before
     * use.
     */
    private static Frame findFrame() {
        CallLinkage linkage = CallLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(28, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", frameType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(28, null, failure);
            }
        }
        try {
            return (Frame) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * ()Frame, used only by slot 28.
     */
    private static MethodType frameType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Frame.class, parameters);
    }

    /**
     * Slot 29, (Object)int; refreshFrame compares the result against MAXIMIZED_BOTH.
     */
    private static int getState(Object x) {
        CallLinkage linkage = CallLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(29, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(29, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(x);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, int)int would not match; this is (Object)int, used only by slot 29.
     */
    private static MethodType intObjectType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 30, (Object, int)void; refreshFrame calls it only for a frame that was not maximized.
     */
    private static void setState(Object x, int n) {
        CallLinkage linkage = CallLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(30, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(30, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(x, n);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 31, (Object, int)void; refreshFrame calls it on both branches with 0.
     */
    private static void setCloseOperation(Object x, int n) {
        CallLinkage linkage = CallLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(31, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(31, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(x, n);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 32, (Object, int)void; refreshFrame calls it only for a frame that was already
     * maximized.
     */
    private static void restoreState(Object x, int n) {
        CallLinkage linkage = CallLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(32, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(32, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(x, n);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 33, (Object, Object)void; refreshFrame's error output, written before the stack trace.
     */
    private static void printOutMsg(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(33, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(33, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 34, (Object)void; refreshFrame passes the Exception it caught.
     */
    private static void logStackTrace(Object t) {
        CallLinkage linkage = CallLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(34, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(34, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(t);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 35, ()GraphicsEnvironment; findDisplayDevice calls it once at the start.
     */
    private static GraphicsEnvironment getEnvironment() {
        CallLinkage linkage = CallLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(35, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(35, null, failure);
            }
        }
        try {
            return (GraphicsEnvironment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * ()GraphicsEnvironment, shared by slots 35 and 50.
     */
    private static MethodType environmentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(GraphicsEnvironment.class, parameters);
    }

    /**
     * Slot 36, (Object)GraphicsDevice; an ArrayIndexOutOfBoundsException from the target passes
     * through pass unchanged, which is what findDisplayDevice catches to start its recovery.
     */
    private static GraphicsDevice getDefaultDevice(Object ge) {
        CallLinkage linkage = CallLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(36, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deviceType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(36, null, failure);
            }
        }
        try {
            return (GraphicsDevice) ((CallSite) linkage.get()).getTarget().invokeExact(ge);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object)GraphicsDevice, shared by slots 36 and 51.
     */
    private static MethodType deviceType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(GraphicsDevice.class, parameters);
    }

    /**
     * Slot 37, (Object, Object)void; findDisplayDevice writes to System.err through it when the
     * first device query fails.
     */
    private static void printErrMsg(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(37, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(37, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 38, (Object, boolean)void; findDisplayDevice passes the field it is about to clear and
     * true.
     */
    private static void makeAccessible(Object f, boolean b) {
        CallLinkage linkage = CallLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(38, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBoolType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(38, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, b);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, boolean)void, shared by slots 38, 43 and 47.
     */
    private static MethodType voidObjectBoolType() {
        Class<?>[] parameters = { Object.class, boolean.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 39, (Object, Object)Field; findDisplayDevice passes GraphicsEnvironment.class and a
     * decoded field name.
     */
    private static Field getDeclaredField(Object cls, Object name) {
        CallLinkage linkage = CallLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(39, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(39, null, failure);
            }
        }
        try {
            return (Field) ((CallSite) linkage.get()).getTarget().invokeExact(cls, name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object)Field, shared by slots 39, 44 and 48.
     */
    private static MethodType fieldType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(Field.class, parameters);
    }

    /**
     * Slot 40, (Object, Object, Object)void; findDisplayDevice passes the field, a null owner and
     * a null value.
     */
    private static void setStatic(Object f, Object owner, Object value) {
        CallLinkage linkage = CallLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(40, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTripleType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(40, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, owner, value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object, Object)void, shared by slots 40 and 45.
     */
    private static MethodType voidTripleType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 41; findDisplayDevice uses the class it returns as the owner of both fields it then
     * writes.
     */
    private static Class findClass(Object name) {
        CallLinkage linkage = CallLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(41, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(41, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 42; its class result is handed to getValue, not searched for fields.
     */
    private static Class resolveClass(Object name) {
        CallLinkage linkage = CallLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(42, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(42, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 43, (Object, boolean)void; applied to f2 before it is written.
     */
    private static void setAccessible(Object f, boolean b) {
        CallLinkage linkage = CallLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(43, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBoolType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(43, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, b);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 44, (Object, Object)Field; findDisplayDevice passes the class from findClass and a
     * decoded name.
     */
    private static Field getField(Object cls, Object name) {
        CallLinkage linkage = CallLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(44, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(44, null, failure);
            }
        }
        try {
            return (Field) ((CallSite) linkage.get()).getTarget().invokeExact(cls, name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 45, (Object, Object, Object)void; the owner is null, so the target field must be
     * static.
     */
    private static void setField(Object f, Object owner, Object value) {
        CallLinkage linkage = CallLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(45, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTripleType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(45, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, owner, value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 46, (Object, int)Object; findDisplayDevice passes the class from resolveClass and 20.
     */
    private static Object getValue(Object enumClass, int n) {
        CallLinkage linkage = CallLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(46, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(46, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(enumClass, n);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, int)Object, used only by slot 46.
     */
    private static MethodType objectIntType() {
        Class<?>[] parameters = { Object.class, int.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 47, (Object, boolean)void; applied to f3 before its int value is set.
     */
    private static void allowAccess(Object f, boolean b) {
        CallLinkage linkage = CallLinkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(47, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBoolType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(47, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, b);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 48, (Object, Object)Field; the second field lookup in the best-effort block of
     * findDisplayDevice.
     */
    private static Field findField(Object cls, Object name) {
        CallLinkage linkage = CallLinkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(48, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(48, null, failure);
            }
        }
        try {
            return (Field) ((CallSite) linkage.get()).getTarget().invokeExact(cls, name);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 49, (Object, Object, int)void; the int stays primitive, so findDisplayDevice passes 0
     * without boxing.
     */
    private static void setInt(Object f, Object owner, int n) {
        CallLinkage linkage = CallLinkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(49, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectIntType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(49, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(f, owner, n);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object, Object, int)void, used only by slot 49.
     */
    private static MethodType voidObjectObjectIntType() {
        Class<?>[] parameters = { Object.class, Object.class, int.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 50; same type as getEnvironment but linked separately, called after the static field
     * has been cleared.
     */
    private static GraphicsEnvironment refreshEnvironment() {
        CallLinkage linkage = CallLinkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(50, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(50, null, failure);
            }
        }
        try {
            return (GraphicsEnvironment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 51, (Object)GraphicsDevice; findDisplayDevice's second device query, whose
     * ArrayIndexOutOfBoundsException moves on to the device list.
     */
    private static GraphicsDevice getFallbackDevice(Object ge) {
        CallLinkage linkage = CallLinkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(51, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deviceType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(51, null, failure);
            }
        }
        try {
            return (GraphicsDevice) ((CallSite) linkage.get()).getTarget().invokeExact(ge);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 52, (Object, Object)void; findDisplayDevice writes to System.err before its last try.
     */
    private static void printErrNotice(Object stream, Object m) {
        CallLinkage linkage = CallLinkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(52, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(52, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(stream, m);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Slot 53, the highest index, so cells needs 54 entries; findDisplayDevice casts the result to
     * GraphicsDevice[].
     */
    private static Object getScreenDevices(Object ge) {
        CallLinkage linkage = CallLinkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(53, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError failure) {
                linkage = CallLinkage.keep(53, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(ge);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    // Reflective variants of the call sites; each resolved method is cached in its slot.
    private static class ReflectiveCalls {
        /**
         * 32 slots, each owned by exactly one method below; a slot stays null until its Method is
         * first resolved, and after that the cached Method is reused.
         */
        private static volatile Object[] methods = new Object[32];
        /**
         * Shared empty array passed to getDeclaredMethod for methods that take no parameters.
         */
        private static volatile Class[] noParameters = new Class[0];

        /**
         * Pattern shared by every method here: load a class named by a decoded string, look for a
         * declared method with the given parameter types, walking up superclasses until found,
         * make it accessible, cache it in its slot, then invoke it. This one uses slot 12 and
         * calls an instance method on o with i boxed to Integer.
         */
        static void setState(Object o, int i) {
            try {
                Class c = null;
                while (methods[12] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[12] = c.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) methods[12]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        // On NoSuchMethodException the search moves to the superclass; once
                        // getSuperclass returns null the last exception is rethrown and the slot
                        // stays null, so the next call searches again from the start.
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[12]).invoke(o, i);
                    return;
                } catch (InvocationTargetException e) {
                    // Unwraps the target's own exception so callers see it instead of the
                    // InvocationTargetException that Method.invoke wraps it in.
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                // Passes any Throwable on unchanged, checked ones included, through rethrow, which
                // never returns.
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 13; a no-argument instance method on o whose result is cast to String.
         */
        static String getMethodName(Object o) {
            try {
                Class c = null;
                while (methods[13] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[13] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[13]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[13]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 18; both parameter types are classes named by decoded strings, and the method is
         * called on o with o1 and o2.
         */
        static void setField(Object o, Object o1, Object o2) {
            try {
                Class c = null;
                while (methods[18] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[18] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[18]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[18]).invoke(o, o1, o2);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 15; the null receiver means the resolved method is called as a static method with o
         * as its only argument.
         */
        static void setOut(Object o) {
            try {
                Class c = null;
                while (methods[15] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[15] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[15]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[15]).invoke(null, o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 16; static call with o as the only argument, like setOut but with its own slot and
         * decoded names.
         */
        static void setErr(Object o) {
            try {
                Class c = null;
                while (methods[16] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[16] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[16]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[16]).invoke(null, o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 26; static call with o, result cast to Class.
         */
        static Class forName(Object o) {
            try {
                Class c = null;
                while (methods[26] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[26] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[26]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Class) ((Method) methods[26]).invoke(null, o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 31; instance call on o with o1, result cast to Field.
         */
        static Field getDeclaredField(Object o, Object o1) {
            try {
                Class c = null;
                while (methods[31] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[31] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[31]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Field) ((Method) methods[31]).invoke(o, o1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 23; no-argument instance call whose Boolean result is unboxed on return, so a null
         * result throws NullPointerException, which rethrow passes on.
         */
        static boolean isPresent(Object o) {
            try {
                Class c = null;
                while (methods[23] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[23] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[23]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[23]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 24; static call with o and i, the first parameter type named by a decoded string
         * and the second int.
         */
        static Object getValue(Object o, int i) {
            try {
                Class c = null;
                while (methods[24] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[24] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                int.class);
                        ((Method) methods[24]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return ((Method) methods[24]).invoke(null, o, i);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 10; instance call on o with z boxed to Boolean.
         */
        static void setAccessible(Object o, boolean z) {
            try {
                Class c = null;
                while (methods[10] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[10] = c.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class);
                        ((Method) methods[10]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[10]).invoke(o, z);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 3; static no-argument call, result cast to GraphicsEnvironment.
         */
        static GraphicsEnvironment getEnvironment() {
            try {
                Class c = null;
                while (methods[3] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[3] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (GraphicsEnvironment) ((Method) methods[3]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 29; no-argument instance call whose Integer result is unboxed, with the same null
         * behaviour as isPresent.
         */
        static int getState(Object o) {
            try {
                Class c = null;
                while (methods[29] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[29] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[29]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) methods[29]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 1; instance call on o with o1 and cs, where cs travels as one argument because two
         * values follow the receiver.
         */
        static Method getMethod(Object o, Object o1, Class[] cs) {
            try {
                Class c = null;
                while (methods[1] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[1] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Method) ((Method) methods[1]).invoke(o, o1, cs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 27; no-argument instance call on o with no return value.
         */
        static void printStackTrace(Object o) {
            try {
                Class c = null;
                while (methods[27] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[27] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[27]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[27]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 9; static call with o as the only argument.
         */
        static void installHandler(Object o) {
            try {
                Class c = null;
                while (methods[9] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[9] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[9]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[9]).invoke(null, o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 8; same shape as getMethod but with its own slot and decoded names.
         */
        static Method findMethod(Object o, Object o1, Class[] cs) {
            try {
                Class c = null;
                while (methods[8] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[8] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[8]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Method) ((Method) methods[8]).invoke(o, o1, cs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 21; static no-argument call, result cast to Frame.
         */
        static Frame findFrame() {
            try {
                Class c = null;
                while (methods[21] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[21] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[21]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Frame) ((Method) methods[21]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 22; no-argument instance call on o.
         */
        static void dumpStackTrace(Object o) {
            try {
                Class c = null;
                while (methods[22] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[22] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[22]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[22]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 6; static call with o as the only argument.
         */
        static void startTask(Object o) {
            try {
                Class c = null;
                while (methods[6] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[6] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[6]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[6]).invoke(null, o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 17; no-argument instance call, result cast to GraphicsDevice[] and returned as
         * Object.
         */
        static Object getScreenDevices(Object o) {
            try {
                Class c = null;
                while (methods[17] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[17] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[17]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (GraphicsDevice[]) ((Method) methods[17]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 11; no-argument instance call, result cast to GraphicsDevice.
         */
        static GraphicsDevice getDefaultDevice(Object o) {
            try {
                Class c = null;
                while (methods[11] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[11] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[11]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (GraphicsDevice) ((Method) methods[11]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 5; static call with z boxed, result cast back to Boolean.
         */
        static Boolean boxBoolean(boolean z) {
            try {
                Class c = null;
                while (methods[5] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[5] = c.getDeclaredMethod(StringDecoder.decode(""), boolean.class);
                        ((Method) methods[5]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[5]).invoke(null, z);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 7; no-argument instance call on o.
         */
        static void logStackTrace(Object o) {
            try {
                Class c = null;
                while (methods[7] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[7] = c.getDeclaredMethod(StringDecoder.decode(""), noParameters);
                        ((Method) methods[7]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[7]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 0; static no-argument call, result cast to Runtime.
         */
        static Runtime getRuntime() {
            try {
                Class c = null;
                while (methods[0] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[0] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Runtime) ((Method) methods[0]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 19; instance call on o with o1 and i, the first parameter type named by a decoded
         * string.
         */
        static void setInt(Object o, Object o1, int i) {
            try {
                Class c = null;
                while (methods[19] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[19] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                int.class);
                        ((Method) methods[19]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[19]).invoke(o, o1, i);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 30; no-argument instance call, result cast to StackTraceElement[].
         */
        static Object getStackTrace(Object o) {
            try {
                Class c = null;
                while (methods[30] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[30] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[30]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (StackTraceElement[]) ((Method) methods[30]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 2; no-argument instance call, result cast to String.
         */
        static String getClassName(Object o) {
            try {
                Class c = null;
                while (methods[2] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[2] = c.getDeclaredMethod(StringDecoder.decode(""),
                                noParameters);
                        ((Method) methods[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) methods[2]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 20; instance call on o with o1 and os, where os is passed as a single argument
         * rather than spread.
         */
        static Object invokeMethod(Object o, Object o1, Object[] os) {
            try {
                Class c = null;
                while (methods[20] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[20] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[20]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return ((Method) methods[20]).invoke(o, o1, os);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 14; instance call on o with o1, Boolean result unboxed.
         */
        static boolean matches(Object o, Object o1) {
            try {
                Class c = null;
                while (methods[14] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[14] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[14]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methods[14]).invoke(o, o1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 4; instance call on o with i boxed to Integer.
         */
        static void exit(Object o, int i) {
            try {
                Class c = null;
                while (methods[4] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[4] = c.getDeclaredMethod(StringDecoder.decode(""),
                                int.class);
                        ((Method) methods[4]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[4]).invoke(o, i);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 28; static call with o and z, result cast to File.
         */
        static File openLogFile(Object o, boolean z) {
            try {
                Class c = null;
                while (methods[28] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[28] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                boolean.class);
                        ((Method) methods[28]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (File) ((Method) methods[28]).invoke(null, o, z);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Slot 25; instance call on o with o1.
         */
        static void printOut(Object o, Object o1) {
            try {
                Class c = null;
                while (methods[25] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methods[25] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methods[25]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methods[25]).invoke(o, o1);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Generic erasure makes the cast to T unchecked, so any Throwable, checked or not, is
         * thrown without a throws clause; the RuntimeException return type only lets callers write
         * throw rethrow(x).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * One cached linking result: either a value or the LinkageError raised while producing it,
     * never replaced once stored.
     */
    private static final class CallLinkage {
        /**
         * 54 slots indexed by the wrapper methods, 0 to 53; slot 1 holds the bootstrap handle and
         * each other slot a call site. AtomicReferenceArray gives each slot its own
         * compare-and-set.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(54);
        /**
         * The linked CallSite, or for slot 1 the bootstrap MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get() then throws it on every call.
         */
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the slot is still empty, then returns what the slot holds, so
         * a thread that loses the race gets the winner's entry and drops its own.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the same cached LinkageError instance on every call, so a failed link is never
         * retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with args, which the wrappers supply as lookup, name, type
         * and info, and checks that the result is a CallSite whose target type equals args[2].
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The type must match exactly, because the wrappers call the target with
                // invokeExact and a different type would only fail there.
                if (!((CallSite) o).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error ex) {
                // Errors pass unchanged, so a LinkageError such as BootstrapMethodError reaches
                // the wrappers' catch blocks as it is.
                throw ex;
            } catch (Throwable ex) {
                // Any other Throwable, including the ClassCastException and
                // WrongMethodTypeException thrown above, becomes a BootstrapMethodError with it as
                // cause.
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Calls a bootstrap that must take at least two parameters, the first a Lookup, and
         * converts its result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // MethodHandles.identity for that class followed by invoke casts the result to it,
                // so a value of another type throws and is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a ReflectiveOperationException to the LinkageError the JVM would raise for the same
         * problem, reusing a LinkageError cause when there is one.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IllegalAccessException becomes IllegalAccessError and anything else
            // IncompatibleClassChangeError, unless one of the two checks below picks a more
            // specific error.
            LinkageError error = ex instanceof IllegalAccessException ? new IllegalAccessError(ex.getMessage()) : (LinkageError) new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when present, otherwise the reflective exception
            // itself; the new error was built without a cause, so initCause can set it.
            error.initCause(ex.getCause() != null ? ex.getCause() : ex);
            return error;
        }

        /**
         * Same unchecked rethrow as ReflectiveCalls.rethrow; used by every wrapper so exceptions
         * from call-site targets reach callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
