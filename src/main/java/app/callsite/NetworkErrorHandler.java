/*
 * Handles a failed request for an update-check session by updating the session owner's launcher
 * and showing a status that depends on the error. run first stops on a cancelled session, then
 * either reports a status and clears two launcher flags, or clears a pending download within a
 * time limit, or resets the launcher and picks a status call by exception type before calling
 * finish. Calls such as isCancelled, reportStatus and finish go through private static wrappers
 * that link a call site once, through resolveHandle and CallSiteLinker.site, and cache it, or its
 * LinkageError, in a fixed CallSiteLinker cell. resolveHandle decodes the owner class, method name
 * and descriptor from an encoded char sequence and returns a static or virtual handle.
 * ReflectiveInvoker offers the same operations through java.lang.reflect.Method objects held in a
 * cache array.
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
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Built from a session and a Throwable; both fields are set once in the constructor and only read
 * in run.
 */
final class NetworkErrorHandler
implements Runnable {

    private UpdateCheckThread session;
    private Throwable error;

    /**
     * Neither argument is checked here, so a null session fails with a NullPointerException on the
     * first line of run.
     */
    NetworkErrorHandler(UpdateCheckThread session, Throwable error) {
        super();
        this.session = session;
        this.error = error;
    }

    @Override
    public final void run() {
        // The cancel check comes before everything else, so a cancelled session changes no
        // launcher state and shows no status.
        if (isCancelled(this.session.cancelFlag))
            return;

        // recovered is not reassigned anywhere in run, so finish at the end receives false;
        // message stays null until the error's text is read further down.
        boolean recovered = false;
        String message = null;

        // When Launcher.a is true, a status is reported with the negated result of
        // floatToInt(10.0F) as its int argument, the launcher's hasPending and busy fields are
        // cleared, and run returns before the download and error handling below.
        if (Launcher.a) {
            reportStatus(
                this.session.owner.launcher,
                null,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                -floatToInt(10.0F));
            this.session.owner.launcher.hasPending = false;
            this.session.owner.launcher.busy = false;
            return;
        }

        // The elapsed-time check and the possible download clearing run only when downloadUrl is
        // set; otherwise control goes straight to reading the error text.
        if (this.session.owner.launcher.downloadUrl != null) {
            // The launcher's message field is overwritten only when useLocalCopy is false; with a
            // local copy the existing message is kept.
            if (!this.session.owner.launcher.useLocalCopy)
                this.session.owner.launcher.message = StringDecoder.decode("");
            // The elapsed value is currentTime() minus toTime(lastCheckTime); adding 1023481 and
            // comparing with 8720352000 means the download is cleared when that difference is at
            // most 8719328519, so a difference of 0 clears it and 8719328520 falls through to
            // resetLauncher.
            if (currentTime()
                - toTime(this.session.owner.launcher.lastCheckTime)
                + 1023481L
                <= 8720352000L) {
                // message has not been assigned yet on this path, so clearDownload receives null;
                // returning here skips both the status calls and finish.
                clearDownload(this.session.owner.launcher, message);
                return;
            }
            // Past the limit the launcher is reset and control continues, so on this path both
            // resetLauncher and one of the three status calls below run.
            resetLauncher(this.session.owner.launcher);
        }

        // pick the status by exception type
        if (messageOf(this.error) != null)
            message = messageText(this.error);
        else
            message = "";
        // A null message from messageOf is replaced by the empty string above, so matches never
        // receives null. Branches are tried in order: a ConnectException whose text passes matches
        // gets showConnectError, any SocketTimeoutException gets showTimeoutError, and everything
        // else, including a ConnectException whose text does not match, gets showGenericError.
        if (this.error instanceof ConnectException
            && matches(message, StringDecoder.decode("")))
            showConnectError(
                this.session.owner.launcher,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                0);
        else if (this.error instanceof SocketTimeoutException)
            showTimeoutError(
                this.session.owner.launcher,
                null,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                timeoutValue(-10.0F));
        else
            showGenericError(
                this.session.owner.launcher,
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                0);

        // Reached only when neither earlier return was taken, after exactly one of the three
        // status calls; its arguments are the launcher, false and true.
        finish(
            this.session.owner.launcher,
            recovered,
            true);
    }

    // Bootstrap for the call sites below: decodes the owner class, method name and descriptor.
    private static Object resolveHandle(Object lookup, Object keySource, Object type, Object encodedSource) {
        // attempted becomes true at the start of the try, so an exception leads to continue, the
        // loop test then fails and BootstrapMethodError is thrown; the body runs at most once per
        // call.
        boolean attempted = false;

        while (!attempted) {
            MethodHandle handle;
            try {
                // The four state words start at zero on each call and carry over from one
                // eight-char block to the next, so each block's mask depends on all rounds before
                // it.
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                attempted = true;

                // keySource may be a char[] or a String: casting a String to char[] throws
                // ClassCastException, which is caught and replaced by its chars. Indices 0 to 7
                // are read, so a key shorter than eight chars throws, and through the outer catch
                // ends in BootstrapMethodError.
                char[] keyChars;
                try {
                    keyChars = (char[]) keySource;
                } catch (Exception e) {
                    keyChars = ((String) keySource).toCharArray();
                }

                // Split a 128-bit key into four 32-bit integers.
                int[] key = new int[4];
                // The odd-index char goes in the high half of each word, e.g. 0x0041 at index 0
                // and 0x0042 at index 1 give 0x00420041.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];

                // Handled like the key; a String yields a fresh array from toCharArray, while a
                // char[] argument is overwritten in place by the loop below.
                char[] data;
                try {
                    data = (char[]) encodedSource;
                } catch (Exception e) {
                    data = ((String) encodedSource).toCharArray();
                }

                // Each char is XORed with 16 bits taken from one of the four state words; the
                // states are refreshed only at indices 0, 8, 16 and so on.
                for (int i1 = 0; i1 < data.length; ++i1) {
                    // Advance the key stream every eight characters.
                    if ((i1 % 8 == 0)) {
                        // Each refresh runs 48 rounds, cycling through the key words by round % 4
                        // and adding the round number; A and B update each other, as do C and D,
                        // and int overflow simply wraps.
                        for (int round = 0; round <= 47; round += 1) {
                            stateB = stateB + (stateA + (stateA << 6 ^ stateA >> 8) + (key[round%4] + round));
                            stateA = stateA + (stateB + (stateB << 6 ^ stateB >> 8) + (key[round%4] + round));
                            stateD = stateD + (stateC + (stateC << 6 ^ stateC >> 8) + (key[round%4] + round));
                            stateC = stateC + (stateD + (stateD << 6 ^ stateD >> 8) + (key[round%4] + round));
                        }
                    }
                    // Decrypt the input buffer in-place.
                    switch (i1 % 8) {
                        // Cases 0 and 4 take the high 16 bits of stateA, 2 and 6 those of stateC,
                        // while 1, 3, 5 and 7 keep the low 16 bits of stateB or stateD through the
                        // char cast; the states do not change inside a block, so positions 4 to 7
                        // repeat the masks of 0 to 3.
                        case 0:
                            data[i1] = (char) (stateA >> 16 ^ data[i1]);
                            break;
                        case 1:
                            data[i1] = (char) (stateB ^ data[i1]);
                            break;
                        case 2:
                            data[i1] = (char) (stateC >> 16 ^ data[i1]);
                            break;
                        case 3:
                            data[i1] = (char) (stateD ^ data[i1]);
                            break;
                        case 4:
                            data[i1] = (char) (stateA >> 16 ^ data[i1]);
                            break;
                        case 5:
                            data[i1] = (char) (stateB ^ data[i1]);
                            break;
                        case 6:
                            data[i1] = (char) (stateC >> 16 ^ data[i1]);
                            break;
                        case 7:
                            data[i1] = (char) (stateD ^ data[i1]);
                            break;
                    }
                }

                // Layout of the decoded chars: data[0] selects the lookup kind, data[1] is the
                // class name length with the name starting at index 2, the char after the name
                // holds the method name length, the name follows, and the rest is the descriptor.
                // With data[1] = 5 the class name fills indices 2 to 6, its method name length
                // sits at 7, the name starts at 8, and a length of 3 puts the descriptor at 11.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                handle = ((data[0] == '\u00b8') ? ((MethodHandles.Lookup) lookup).findStatic(owner,
                        new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(
                                new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                NetworkErrorHandler.class.getClassLoader())) : ((MethodHandles.Lookup) lookup).findVirtual(owner,
                                        new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(
                                                new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)),
                                                NetworkErrorHandler.class.getClassLoader())))
                                                .asType((MethodType) type);
            } catch (Exception e) {
                // Any failure here, such as a missing class or method, an access error or a bad
                // descriptor, ends in the BootstrapMethodError below rather than a second attempt.
                continue;
            }
            // A ConstantCallSite's target cannot change, so the handle found here serves every
            // later call made through the cell that caches it.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Uses cell 0. When the cell is empty it links a call site through bootstrapHandle and site
     * and stores it with keep; a LinkageError is stored instead, and get then throws it on this
     * and every later call. invokeExact needs the exact static type (Object)boolean, which the
     * (boolean) cast and the Object parameter supply.
     */
    private static boolean isCancelled(Object p0) {
        int n = 0; // isCancelled

        // Several threads may find the cell empty and link at once; keep installs only the first
        // linker, and each of them continues with that one.
        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.isCancelledType(), ""),
                    null);
            } catch (LinkageError e) {
                // BootstrapMethodError, WrongMethodTypeException aside, is a LinkageError, so
                // failures raised by resolveHandle or site are cached here as well.
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            // pass rethrows whatever the target throws unchanged, checked exceptions included,
            // without declaring them.
            return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by all the wrappers. A failed findStatic is turned
     * into a LinkageError by failure and cached, so any wrapper that links afterwards fails with
     * that same error.
     */
    private static MethodHandle bootstrapHandle() {
        int n = 1; // bootstrapHandle

        CallSiteLinker linker = CallSiteLinker.cells.get(n);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                        MethodHandles.lookup().findStatic(NetworkErrorHandler.class, "", NetworkErrorHandler.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(n, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    /**
     * findStatic requires this type to match the bootstrap method's declared signature exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameterArray);
    }

    /**
     * site compares the linked target's type with this value, so a target of another type raises
     * WrongMethodTypeException, wrapped in BootstrapMethodError.
     */
    private static MethodType isCancelledType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class};
        return MethodType.methodType(boolean.class, parameterArray);
    }

    /**
     * Uses cell 2; the receiver and the three Object arguments are passed on as they are.
     */
    private static void reportStatus(Object p0, Object p1, Object p2, Object p3, int p4) {
        int n = 2; // reportStatus

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.reportStatusType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Shared by reportStatus, showConnectError, showTimeoutError and showGenericError, so a change
     * here changes the type that all four link with.
     */
    private static MethodType reportStatusType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class, Object.class, Object.class, Object.class, int.class};
        return MethodType.methodType(void.class, parameterArray);
    }

    /**
     * Uses cell 3; run negates its result before passing it to reportStatus.
     */
    private static int floatToInt(float p0) {
        int n = 3; // floatToInt

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.floatToIntType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (int) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Also used by timeoutValue, which links its own site in cell 13.
     */
    private static MethodType floatToIntType() {
        Class<?>[] parameterArray = new Class<?>[] {float.class};
        return MethodType.methodType(int.class, parameterArray);
    }

    /**
     * Uses cell 4; the site takes no arguments, and the (long) cast matches the long return type
     * that invokeExact expects.
     */
    private static long currentTime() {
        int n = 4; // currentTime

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.currentTimeType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (long) ((CallSite) linker.get()).getTarget().invokeExact();
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    private static MethodType currentTimeType() {
        Class<?>[] parameterArray = new Class<?>[] {};
        return MethodType.methodType(long.class, parameterArray);
    }

    /**
     * Uses cell 5; run subtracts its result from currentTime to get the elapsed value.
     */
    private static long toTime(Object p0) {
        int n = 5; // toTime

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.toTimeType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (long) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    private static MethodType toTimeType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class};
        return MethodType.methodType(long.class, parameterArray);
    }

    /**
     * Uses cell 6; the second argument is null on the only path in run that calls it.
     */
    private static void clearDownload(Object p0, Object p1) {
        int n = 6; // clearDownload

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.clearDownloadType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    private static MethodType clearDownloadType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(void.class, parameterArray);
    }

    /**
     * Uses cell 7; run calls it only once the elapsed-time limit has been exceeded.
     */
    private static void resetLauncher(Object p0) {
        int n = 7; // resetLauncher

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.resetLauncherType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    private static MethodType resetLauncherType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class};
        return MethodType.methodType(void.class, parameterArray);
    }

    /**
     * Uses cell 8; run tests its result for null before calling messageText.
     */
    private static String messageOf(Object p0) {
        int n = 8; // messageOf

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.messageType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Serves both messageOf and messageText, so both link with type (Object)String.
     */
    private static MethodType messageType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    /**
     * Uses cell 9, separate from messageOf, so it links and caches its own call site even though
     * the types match.
     */
    private static String messageText(Object p0) {
        int n = 9; // messageText

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.messageType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Uses cell 10; run passes the error text as the first argument.
     */
    private static boolean matches(Object p0, Object p1) {
        int n = 10; // matches

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.matchesType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Two Object arguments and a boolean result; the (boolean) cast in matches must agree with it.
     */
    private static MethodType matchesType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameterArray);
    }

    /**
     * Uses cell 11 with reportStatusType.
     */
    private static void showConnectError(Object p0, Object p1, Object p2, Object p3, int p4) {
        int n = 11; // showConnectError

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.reportStatusType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Uses cell 12 with reportStatusType; its int argument comes from timeoutValue.
     */
    private static void showTimeoutError(Object p0, Object p1, Object p2, Object p3, int p4) {
        int n = 12; // showTimeoutError

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.reportStatusType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Uses cell 13; run calls it with -10.0F.
     */
    private static int timeoutValue(float p0) {
        int n = 13; // timeoutValue

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.floatToIntType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            return (int) ((CallSite) linker.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Uses cell 14; it handles every error that neither of the two branches before it takes.
     */
    private static void showGenericError(Object p0, Object p1, Object p2, Object p3, int p4) {
        int n = 14; // showGenericError

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.reportStatusType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1, p2, p3, p4);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * Uses cell 15, the last index; cells holds 16 entries, so another wrapper needs a larger
     * array.
     */
    private static void finish(Object p0, boolean p1, boolean p2) {
        int n = 15; // finish

        CallSiteLinker linker = CallSiteLinker.cells.get(n);

        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(n,
                    CallSiteLinker.site(NetworkErrorHandler.bootstrapHandle(), MethodHandles.lookup(), "", NetworkErrorHandler.finishType(), ""),
                    null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(n, null, e);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) { throw CallSiteLinker.pass(e); }
    }

    /**
     * The receiver as Object plus two booleans, matching the primitive arguments that finish
     * passes to invokeExact.
     */
    private static MethodType finishType() {
        Class<?>[] parameterArray = new Class<?>[] {Object.class, boolean.class, boolean.class};
        return MethodType.methodType(void.class, parameterArray);
    }

    // Reflective calls, each caching its resolved Method in a slot of cache.
    private static class ReflectiveInvoker {

        /**
         * Each slot belongs to one method: finish 0, messageOf 1, clearDownload 2, floatToInt 3,
         * toTime 4, isCancelled 5, matches 6, reportStatus 7, currentTime 8, resetLauncher 9;
         * sharing a slot would hand one method another's Method.
         */
        private static volatile Object[] cache = new Object[10];
        /**
         * Empty parameter list handed to getDeclaredMethod for lookups of methods that take no
         * arguments.
         */
        private static volatile Class[] emptyTypes = new Class[0];

        /**
         * Uses slot 8 and invokes with a null receiver, so the resolved method must be static; the
         * Long result is unboxed to long.
         */
        static long currentTime() {
            try {
                Class<?> owner = null;
                // The loop ends once the slot holds a Method; callers racing here may each resolve
                // one, and the last store stays.
                while (cache[8] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[8] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                emptyTypes);
                        ((Method) cache[8]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        // getDeclaredMethod sees only the class's own methods, so the search moves
                        // up one superclass at a time and rethrows once it passes Object.
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    // InvocationTargetException is unwrapped so callers see the target's own
                    // exception.
                    return (Long) ((Method) cache[8]).invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                // rethrow passes the target's exception, or a lookup failure such as
                // ClassNotFoundException, on unchanged.
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 3; a static method taking a float, whose Integer result is unboxed to int.
         */
        static int floatToInt(float p0) {
            try {
                Class<?> owner = null;
                while (cache[3] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[3] = owner.getDeclaredMethod(StringDecoder.decode(""), float.class);
                        ((Method) cache[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cache[3]).invoke(null, p0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 7; an instance method called on p0 with three parameter classes loaded by name
         * plus an int.
         */
        static void reportStatus(Object p0, Object p1, Object p2, Object p3, int p4) {
            try {
                Class<?> owner = null;
                while (cache[7] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        // Only NoSuchMethodException is caught inside the loop, so a parameter
                        // class that fails to load ends the call through rethrow instead of moving
                        // to the superclass.
                        cache[7] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")),
                                int.class);
                        ((Method) cache[7]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[7]).invoke(p0, p1, p2, p3, p4);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 9; a method with no parameters called on p0.
         */
        static void resetLauncher(Object p0) {
            try {
                Class<?> owner = null;
                while (cache[9] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[9] = owner.getDeclaredMethod(StringDecoder.decode(""), emptyTypes);
                        ((Method) cache[9]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[9]).invoke(p0);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 5; a method with no parameters called on p0, whose Boolean result is unboxed.
         */
        static boolean isCancelled(Object p0) {
            try {
                Class<?> owner = null;
                while (cache[5] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[5] = owner.getDeclaredMethod(StringDecoder.decode(""), emptyTypes);
                        ((Method) cache[5]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) cache[5]).invoke(p0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 2; an instance method called on p0 with one parameter whose class is loaded by
         * name.
         */
        static void clearDownload(Object p0, Object p1) {
            try {
                Class<?> owner = null;
                while (cache[2] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[2] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[2]).invoke(p0, p1);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 4; a static method with one parameter, invoked with a null receiver, whose
         * Long result is unboxed.
         */
        static long toTime(Object p0) {
            try {
                Class<?> owner = null;
                while (cache[4] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[4] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[4]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Long) ((Method) cache[4]).invoke(null, p0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 0; the two boolean arguments are boxed for invoke and unboxed again by
         * reflection.
         */
        static void finish(Object p0, boolean p1, boolean p2) {
            try {
                Class<?> owner = null;
                while (cache[0] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[0] = owner.getDeclaredMethod(StringDecoder.decode(""), boolean.class, boolean.class);
                        ((Method) cache[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[0]).invoke(p0, p1, p2);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 1; a method with no parameters called on p0, returning a String.
         */
        static String messageOf(Object p0) {
            try {
                Class<?> owner = null;
                while (cache[1] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                emptyTypes);
                        ((Method) cache[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) cache[1]).invoke(p0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Uses slot 6; called on p0 with p1 as its single argument, whose Boolean result is
         * unboxed.
         */
        static boolean matches(Object p0, Object p1) {
            try {
                Class<?> owner = null;
                while (cache[6] == null) {
                    try {
                        if (owner == null) {
                            owner = Class.forName(StringDecoder.decode(""));
                        }
                        cache[6] = owner.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[6]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        owner = owner.getSuperclass();
                        if (owner == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) cache[6]).invoke(p0, p1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * The unchecked cast lets T be inferred as RuntimeException, so any Throwable can be
         * thrown without being declared; the RuntimeException return type lets callers write throw
         * rethrow(x). It never returns normally.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
            throw (T) error;
        }

    }

    // One lazily linked call site (or its linkage error) per cell.
    private final static class CallSiteLinker {

        /**
         * Indices 0 to 15 each belong to one wrapper; a cell stays null until that wrapper is
         * first called.
         */
        final static AtomicReferenceArray<CallSiteLinker> cells =
            new AtomicReferenceArray<>(16);

        /**
         * Every keep call in this class passes either a value with a null error or a null value
         * with an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new linker only into an empty cell, and reading the cell back
         * returns whichever linker got there first, so there is one per index.
         */
        static CallSiteLinker keep(int n, Object value, LinkageError error) {
            CallSiteLinker.cells.compareAndSet(n, null,
                new CallSiteLinker(value, error));

            return CallSiteLinker.cells.get(n);
        }

        /**
         * A stored error is thrown again on each call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the MethodType each wrapper passes. A result that is not a CallSite
         * raises ClassCastException and a target of another type raises WrongMethodTypeException,
         * both wrapped in BootstrapMethodError, while any Error, one from resolveHandle included,
         * passes through unchanged.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);

                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, and passes its
         * result through an identity handle for the class in arguments[2], which casts it to that
         * class; failures other than Errors become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0)
                        != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).
                    invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise NoSuchMethodException becomes
         * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError,
         * NoSuchFieldException becomes NoSuchFieldError, and any other type becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException)
                r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                r = new NoSuchFieldError(e.getMessage());

            // The new error is built from a message only, so its cause is still unset and
            // initCause can attach e's cause or, failing that, e itself.
            return (LinkageError) r.initCause(
                (e.getCause() == null) ? e : e.getCause());
        }

        /**
         * Same unchecked-cast rethrow as ReflectiveInvoker.rethrow, used by every wrapper's catch
         * block.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }

}
