/*
 * Performs one HTTP exchange with a remote endpoint on its own thread, using the timeouts and
 * launcher state of the owning UpdateCheckTask. run configures the connection, writes a body of
 * lines built from optional launcher values and the host platform, flushes it, reads the whole
 * reply into memory and dispatches either a result task or an error handler. Each library call
 * passes through a static wrapper that links a CallSite once through bootstrap, keeps it or its
 * LinkageError in a CallSiteLinker slot, and invokes it with invokeExact. The shared cancel flag
 * suppresses any dispatch, and the launcher's working flag is cleared on every exit.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Sends a request to the server on its own thread, then dispatches either the error or the response.
 */
final class UpdateCheckThread extends Thread {
    /**
     * Cancellation signal shared with the creator of this thread. run reads it right after
     * connecting and again when an exception is caught; whenever it reads as set, run returns
     * without reporting anything.
     */
    final AtomicBoolean cancelFlag;
    /**
     * Source of the connect and read timeouts and of the launcher whose downloadUrl and clientId
     * feed the request body and whose working flag run clears when it finishes.
     */
    final UpdateCheckTask owner;

    /**
     * Creates a worker thread for a specific launcher state object.
     */
    UpdateCheckThread(UpdateCheckTask owner, String name, AtomicBoolean cancelFlag) {
        // Both fields are final and assigned here, and Thread.start orders these writes before
        // run, so the started thread sees them without further synchronisation.
        super(name);
        this.owner = owner;
        this.cancelFlag = cancelFlag;
    }

    /**
     * Sends the request and reads the whole response, then dispatches the result or the error.
     */
    @Override
    public final void run() {
        // Assigned only when the try block completes; every catch path returns, so the dispatch
        // after the finally always sees a value and the compiler accepts it as definitely
        // assigned.
        String response;
        try {
            // The wrapper returns a plain URLConnection; the cast to HttpURLConnection throws
            // ClassCastException for any other kind, and that failure is handled by the catch
            // below like any network error.
            HttpURLConnection urlConnection = (HttpURLConnection) openConnection(new URL(StringDecoder.decode("")));
            // The owner's timeouts are passed straight through to the linked setters; run itself
            // never checks their range.
            applyConnectTimeout(urlConnection, this.owner.connectTimeout);
            applyReadTimeout(urlConnection, this.owner.readTimeout);
            // Output and input are both enabled and caching disabled, matching the exchange below,
            // which writes a body and then reads a reply.
            setDoOutput(urlConnection, true);
            setDoInput(urlConnection, true);
            setUseCaches(urlConnection, false);
            // Three request headers, each a decoded name and value pair, go through three separate
            // call sites (slots 7, 8 and 9) that share the (Object, Object, Object) void shape.
            setHeaderOne(urlConnection, StringDecoder.decode(""), StringDecoder.decode(""));
            setHeaderTwo(urlConnection, StringDecoder.decode(""), StringDecoder.decode(""));
            setHeaderThree(urlConnection, StringDecoder.decode(""), StringDecoder.decode(""));
            // The request method is set last among the settings, still before the connection is
            // opened.
            setRequestMethod(urlConnection, StringDecoder.decode(""));
            // Opening happens before any body is written; an exception from it is handled by the
            // catch below.
            connect(urlConnection);
            // Cancellation is checked only once before writing: if set here, the connection is
            // dropped and run returns with no dispatch, though the finally block still clears the
            // working flag.
            if (isCancelled(this.cancelFlag)) {
                disconnect(urlConnection);
                return;
            }
            // The connection's output stream is wrapped first by EncodingWriter and then by
            // BufferingWriter, with 1024 passed as the buffer size; lines written below are only
            // pushed to the connection once flushWriter runs.
            BufferedWriter bufferedWriter = new BufferingWriter(this, new EncodingWriter(this, getOutputStream(urlConnection), null), 1024, null);
            writeFirstLine(bufferedWriter, StringDecoder.decode(""));
            // The integer literal is turned into text and joined with a decoded suffix before
            // being written as one line of the body.
            writeRequestLine(bufferedWriter, joinFirst(intToString(13), StringDecoder.decode("")));
            // Optional entries: each block writes its key and value only when the source value is
            // non-null, so a missing downloadUrl, clientId or extraValue shortens the body rather
            // than writing an empty entry.
            if (this.owner.launcher.downloadUrl != null) {
                writeSeparator(bufferedWriter, StringDecoder.decode(""));
                writeDownloadUrl(bufferedWriter, joinUrl(this.owner.launcher.downloadUrl, StringDecoder.decode("")));
            }
            if (Launcher.enabled) {
                // Written only when Launcher.enabled is true. The number appended to the decoded
                // prefix is the linked nextInt result plus one; if that call behaves like
                // Random.nextInt(8) and returns 0..7, the written value lies in 1..8, so a draw of
                // 5 is written as 6.
                writeRandomId(bufferedWriter, builderToString(appendInt(new StringBuilder(StringDecoder.decode("")), nextInt(new Random(), 8) + 1)));
            }
            if (this.owner.launcher.clientId != null) {
                writeClientKeyName(bufferedWriter, StringDecoder.decode(""));
                writeClientId(bufferedWriter, joinClientId(this.owner.launcher.clientId, StringDecoder.decode("")));
            }
            if (Launcher.options.extraValue != null) {
                writeOptionKey(bufferedWriter, StringDecoder.decode(""));
                writeOptionValue(bufferedWriter, joinOption(Launcher.options.extraValue, StringDecoder.decode("")));
            }
            writeKey(bufferedWriter, StringDecoder.decode(""));
            // Exactly one platform line is written, tested in the order Linux, Windows, macOS; if
            // none of the three flags is set, the RuntimeException thrown below is caught and
            // reported through dispatchError like a network failure, unless cancellation was
            // requested.
            if (NativeSupport.isLinux) writePlatformLinux(bufferedWriter, StringDecoder.decode(""));
            else if (NativeSupport.isWindows) writePlatformWindows(bufferedWriter, StringDecoder.decode(""));
            else if (NativeSupport.isMacOs) {
                writePlatformMac(bufferedWriter, StringDecoder.decode(""));
            } else {
                throw new RuntimeException(StringDecoder.decode(""));
            }
            // Pushes the buffered body to the connection; the reply is read only after this point.
            flushWriter(bufferedWriter);
            // The reply is read in 512-byte chunks into a growable in-memory buffer, so the whole
            // body is held at once with no upper bound on its size.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(getInputStream(urlConnection), 512);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
            // n first sizes the chunk array and is then reused as the count of bytes returned by
            // each read.
            int n = 512;
            byte[] array = new byte[n];
            // Only the first n bytes of each chunk are copied, since a read may fill the array
            // partly; a return of -1 ends the loop. For a 1200-byte reply read in full chunks the
            // counts would be 512, 512, 176 and then -1.
            while ((n = readInto(bufferedInputStream, array)) != -1) {
                writeBytes(byteArrayOutputStream, array, 0, n);
            }
            // The reply stream is closed before disconnect, and both happen before the bytes are
            // turned into text.
            closeStream(bufferedInputStream);
            disconnect(urlConnection);
            // The collected bytes become a String through the String(byte[]) constructor, which
            // uses the platform default charset.
            response = new String((byte[])toByteArray(byteArrayOutputStream));
        } catch (Throwable t) {
            // A failure after cancellation is dropped silently: no stack trace and no error
            // dispatch.
            if (isCancelledNow(this.cancelFlag)) {
                return;
            }
            // Otherwise the trace is printed and a NetworkErrorHandler wrapping this thread and
            // the throwable goes to dispatchError; since the catch takes Throwable, errors as well
            // as exceptions arrive here.
            printStackTrace(t);
            dispatchError(new NetworkErrorHandler(this, t));
            return;
        } finally {
            // Runs on every exit, including the early returns after cancellation and after an
            // error, so the working flag is cleared before a result is dispatched and also when
            // nothing is dispatched.
            this.owner.launcher.working = false;
        }
        // Reached only when the try block finished normally; the response text and this thread go
        // into an UpdateResultTask that dispatchResult receives.
        dispatchResult(new UpdateResultTask(this, response));
    }

    /**
     * Links a call site: decodes the packed owner class, member name and descriptor, then resolves a static or
     * virtual handle adapted to the requested type.
     */
    private static Object bootstrap(Object lookup, Object key, Object type, Object payload) {
        // attempt becomes 2 as soon as the body starts, so the loop body runs once: success
        // returns from inside it, while a caught exception continues into a false loop test and
        // the method falls through to throw BootstrapMethodError.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                // Four mixing words, all starting at zero and carried across every 8-character
                // block of the payload rather than reset per block.
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                int[] keyWords = new int[4];
                // key and payload arrive either as char[] or as String
                int keyTried = 0;
                char[] keyChars;
                while (true) {
                    if (keyTried != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyTried = 2;
                        keyChars = (char[]) key;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // The first eight key characters are packed in pairs into four 32-bit words, the
                // odd-indexed character in the high half; characters 0x0001 and 0x0002 at
                // positions 0 and 1 give the word 0x00020001. A key shorter than eight characters
                // throws here and the bootstrap fails.
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                // Same char[]-then-String resolution as for the key. When the payload is a char[],
                // the loop below rewrites that very array in place; a String payload is first
                // copied by toCharArray.
                int payloadTried = 0;
                char[] chars;
                while (true) {
                    if (payloadTried != 0) {
                        chars = ((String) payload).toCharArray();
                        break;
                    }
                    try {
                        payloadTried += 2;
                        chars = (char[]) payload;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // Each character is XORed with 16 bits taken from the mixing words. At the start
                // of every 8-character block (index 0, 8, 16, ...) the four words go through 48
                // rounds, each adding shifted copies of its partner word and a key word chosen by
                // round % 4 plus the round number; all sums wrap on int overflow.
                int length = chars.length;
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 of a block use the high half of state0, 1 and 5 the low
                    // half of state1, 2 and 6 the high half of state2, 3 and 7 the low half of
                    // state3. The char cast keeps the low 16 bits of each XOR, and the default
                    // branch is unreachable because index is never negative.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded text is laid out as chars[0] a kind tag, chars[1] the class-name
                // length L, the class name from index 2, chars[L+2] the member-name length M, the
                // name from L+3, and the descriptor from L+M+3 to the end. For L = 5, M = 3 and 20
                // characters, the class name is 2..6, the member name 8..10 and the descriptor
                // 11..19.
                Class target = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle resolved;
                // Only the tag tested in the first case selects findStatic; every other tag
                // resolves a virtual method on the target class. Both branches read name and
                // descriptor from the same offsets and resolve the descriptor's classes with this
                // class's loader.
                switch (chars[0]) {
                    case '\u00b8':
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findStatic(target, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateCheckThread.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findVirtual(target, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), UpdateCheckThread.class.getClassLoader()));
                        break;
                }
                // asType adapts the resolved handle to the requested call-site type, for example
                // accepting Object where the method's receiver or parameter is narrower by
                // inserting casts; when no such conversion exists it throws, and the catch turns
                // that into BootstrapMethodError.
                handle = resolved.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // ConstantCallSite fixes the target permanently, so each site is resolved once and
            // never relinked.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Calls through slot 0 with the (Object, int) void shape. On first use the site is linked via
     * bootstrapHandle and stored with keep; a LinkageError from linking is stored in the same slot
     * instead, so every later call rethrows that error from get without trying again. invokeExact
     * needs the argument types to match the linked type exactly, and anything the target throws,
     * checked or not, leaves through pass unchanged.
     */
    private static void applyConnectTimeout(Object connection, int timeout) {
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        // A null slot means not yet linked; two threads may both link here, but keep's
        // compare-and-set lets only the first stored cell survive and both go on to use it.
        if (linker == null) {
            try {
                // link checks that the result is a CallSite whose target type equals the requested
                // type, and wraps any non-Error failure in BootstrapMethodError, which this catch
                // receives as a LinkageError.
                linker = CallSiteLinker.keep(0,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, timeout);
        } catch (Throwable t) {
            // pass throws t itself; the throw keyword in front only satisfies the compiler's flow
            // checks.
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Resolves and caches in slot 1 the handle of this class's static method with the four-Object,
     * Object-returning shape that bootstrap has; every other wrapper fetches it here on its first
     * call. A failed lookup is converted by failure into a LinkageError and cached, so later calls
     * throw that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(UpdateCheckThread.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linker.get();
    }

    /**
     * Four Object parameters returning Object, matching the lookup, name, type and payload
     * arguments that link forwards to the bootstrap handle.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootParams = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, bootParams);
    }

    /**
     * Shape for setters taking a target and a primitive int; shared by both timeout wrappers.
     */
    private static MethodType voidObjIntType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Integer.TYPE});
    }

    /**
     * Slot 2: takes the URL as Object and returns a URLConnection. The (URLConnection) cast is
     * part of the exact call shape rather than a runtime narrowing, so changing it to another type
     * makes invokeExact throw WrongMethodTypeException.
     */
    private static URLConnection openConnection(Object urlObj) {
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(2,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", urlConnectionType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (URLConnection) ((CallSite) linker.get()).getTarget().invokeExact(urlObj);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * URLConnection from a single Object; must stay equal to the cast used with invokeExact in
     * openConnection.
     */
    private static MethodType urlConnectionType() {
        return MethodType.methodType(URLConnection.class, new Class[]{Object.class});
    }

    /**
     * Slot 3, the same shape and linking path as applyConnectTimeout but its own site, so the two
     * calls are resolved independently.
     */
    private static void applyReadTimeout(Object connection, int timeout) {
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(3,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, timeout);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 4: a boolean setter on the connection, invoked with the (Object, boolean) void shape.
     */
    private static void setDoOutput(Object connection, boolean flag) {
        CallSiteLinker linker = CallSiteLinker.cells.get(4);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(4,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjBoolType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, flag);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 5, the same boolean-setter shape as slot 4 with a separate site.
     */
    private static void setDoInput(Object connection, boolean flag) {
        CallSiteLinker linker = CallSiteLinker.cells.get(5);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(5,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjBoolType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, flag);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 6, the third boolean setter; run passes false here while slots 4 and 5 receive true.
     */
    private static void setUseCaches(Object connection, boolean flag) {
        CallSiteLinker linker = CallSiteLinker.cells.get(6);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(6,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjBoolType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, flag);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Shape shared by the three boolean setters in slots 4 to 6.
     */
    private static MethodType voidObjBoolType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Boolean.TYPE});
    }

    /**
     * Slot 7, first of three header wrappers that each take the connection plus a key and a value.
     */
    private static void setHeaderOne(Object connection, Object k, Object v) {
        CallSiteLinker linker = CallSiteLinker.cells.get(7);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(7,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj3Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, k, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Three Object parameters, no result; used by slots 7, 8 and 9.
     */
    private static MethodType voidObj3Type() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class, Object.class});
    }

    /**
     * Slot 8, the second header wrapper, linked like slot 7 but with its own site.
     */
    private static void setHeaderTwo(Object connection, Object k, Object v) {
        CallSiteLinker linker = CallSiteLinker.cells.get(8);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(8,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj3Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, k, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 9, the third header wrapper; run sets its headers in the order slot 7, 8, 9.
     */
    private static void setHeaderThree(Object connection, Object k, Object v) {
        CallSiteLinker linker = CallSiteLinker.cells.get(9);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(9,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj3Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, k, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 10: applies the request method given as Object, linked with the two-Object void shape
     * the body-writing wrappers also use.
     */
    private static void setRequestMethod(Object connection, Object method) {
        CallSiteLinker linker = CallSiteLinker.cells.get(10);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(10,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection, method);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Two Object parameters, no result; used by the request-method wrapper and by every
     * line-writing wrapper.
     */
    private static MethodType voidObj2Type() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 11: opens the connection; in run it is the last step before the first cancellation
     * check.
     */
    private static void connect(Object connection) {
        CallSiteLinker linker = CallSiteLinker.cells.get(11);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(11,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * One Object parameter, no result; used for connect, flush, close, disconnect, stack printing
     * and both dispatch wrappers.
     */
    private static MethodType voidObjType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class});
    }

    /**
     * Slot 12: reads the cancel flag right after connecting. The (boolean) cast fixes the exact
     * return type that invokeExact requires.
     */
    private static boolean isCancelled(Object flag) {
        CallSiteLinker linker = CallSiteLinker.cells.get(12);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(12,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", boolObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(flag);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * boolean from one Object; used by both cancellation checks, slots 12 and 42.
     */
    private static MethodType boolObjType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class});
    }

    /**
     * Slot 13: writes the first body line through the buffered writer.
     */
    private static void writeFirstLine(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(13);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(13,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 14: obtains the stream that receives the request body; the (OutputStream) cast is part
     * of the exact call shape.
     */
    private static OutputStream getOutputStream(Object connection) {
        CallSiteLinker linker = CallSiteLinker.cells.get(14);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(14,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", outputStreamType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (OutputStream) ((CallSite) linker.get()).getTarget().invokeExact(connection);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * OutputStream from one Object; must match the cast in getOutputStream exactly.
     */
    private static MethodType outputStreamType() {
        return MethodType.methodType(OutputStream.class, new Class[]{Object.class});
    }

    /**
     * Slot 15: writes the line built from the converted literal and its suffix.
     */
    private static void writeRequestLine(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(15);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(15,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 16: joins two values into a String; run passes the converted literal first and a
     * decoded suffix second.
     */
    private static String joinFirst(Object str, Object str2) {
        CallSiteLinker linker = CallSiteLinker.cells.get(16);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(16,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(str, str2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * String from two Objects; used by the four join wrappers in slots 16, 20, 27 and 30.
     */
    private static MethodType stringObj2Type() {
        return MethodType.methodType(String.class, new Class[]{Object.class, Object.class});
    }

    /**
     * Slot 17: converts an int to text; the int stays primitive in the linked type, so no boxing
     * happens at this call.
     */
    private static String intToString(int value) {
        CallSiteLinker linker = CallSiteLinker.cells.get(17);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(17,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * String from a single primitive int; a virtual handle always takes its receiver as the first
     * parameter, so only a static target can fit this shape after asType.
     */
    private static MethodType stringIntType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE});
    }

    /**
     * Slot 18: writes the separator that precedes the download URL entry; called only when
     * downloadUrl is non-null.
     */
    private static void writeSeparator(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(18);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(18,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 19: writes the download URL value joined with its suffix.
     */
    private static void writeDownloadUrl(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(19);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(19,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 20: joins downloadUrl with a decoded suffix.
     */
    private static String joinUrl(Object str, Object str2) {
        CallSiteLinker linker = CallSiteLinker.cells.get(20);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(20,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(str, str2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 21: writes the prefixed random number line, reached only when Launcher.enabled is true.
     */
    private static void writeRandomId(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(21);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(21,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 22: turns the builder into a String; the result cast fixes the exact return type.
     */
    private static String builderToString(Object sb) {
        CallSiteLinker linker = CallSiteLinker.cells.get(22);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(22,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * String from one Object; used by builderToString.
     */
    private static MethodType stringObjType() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Slot 23: appends an int to the builder and returns a StringBuilder, which run passes
     * straight to builderToString.
     */
    private static StringBuilder appendInt(Object sb, int value) {
        CallSiteLinker linker = CallSiteLinker.cells.get(23);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(23,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderObjIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * StringBuilder from an Object and an int; the return type must match the cast in appendInt.
     */
    private static MethodType stringBuilderObjIntType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Integer.TYPE});
    }

    /**
     * Slot 24: draws a number from the Random passed as Object, bounded by the int argument; run
     * passes a fresh Random and 8.
     */
    private static int nextInt(Object random, int bound) {
        CallSiteLinker linker = CallSiteLinker.cells.get(24);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(24,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", intObjIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linker.get()).getTarget().invokeExact(random, bound);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * int from an Object and an int; used only by nextInt.
     */
    private static MethodType intObjIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class, Integer.TYPE});
    }

    /**
     * Slot 25: writes the key that precedes the client id value.
     */
    private static void writeClientKeyName(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(25);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(25,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 26: writes the client id joined with its suffix.
     */
    private static void writeClientId(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(26);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(26,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 27: joins clientId with a decoded suffix.
     */
    private static String joinClientId(Object str, Object str2) {
        CallSiteLinker linker = CallSiteLinker.cells.get(27);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(27,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(str, str2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 28: writes the key that precedes the extra option value.
     */
    private static void writeOptionKey(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(28);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(28,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 29: writes the option value joined with its suffix.
     */
    private static void writeOptionValue(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(29);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(29,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 30: joins Launcher.options.extraValue with a decoded suffix.
     */
    private static String joinOption(Object str, Object str2) {
        CallSiteLinker linker = CallSiteLinker.cells.get(30);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(30,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", stringObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(str, str2);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 31: writes the key that precedes the platform value; run writes it before testing the
     * platform, so on an unknown platform the failure comes after this key is already buffered.
     */
    private static void writeKey(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(31);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(31,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 32: platform line used when NativeSupport.isLinux is set; it keeps its own site even
     * though its shape matches slots 33 and 34.
     */
    private static void writePlatformLinux(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(32);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(32,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 33: platform line used when NativeSupport.isWindows is set and isLinux is not.
     */
    private static void writePlatformWindows(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(33);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(33,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 34: platform line used only when neither earlier flag is set and isMacOs is.
     */
    private static void writePlatformMac(Object writer, Object text) {
        CallSiteLinker linker = CallSiteLinker.cells.get(34);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(34,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObj2Type(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 35: flushes the buffered writer so the whole body reaches the connection before the
     * reply is requested.
     */
    private static void flushWriter(Object writer) {
        CallSiteLinker linker = CallSiteLinker.cells.get(35);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(35,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(writer);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 36: obtains the reply stream, which run wraps in a 512-byte BufferedInputStream.
     */
    private static InputStream getInputStream(Object connection) {
        CallSiteLinker linker = CallSiteLinker.cells.get(36);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(36,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", inputStreamType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(36, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linker.get()).getTarget().invokeExact(connection);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * InputStream from one Object; must equal the cast in getInputStream.
     */
    private static MethodType inputStreamType() {
        return MethodType.methodType(InputStream.class, new Class[]{Object.class});
    }

    /**
     * Slot 37: reads into the given array and returns the count, with -1 meaning end of stream, as
     * run's loop test assumes.
     */
    private static int readInto(Object stream, byte[] buffer) {
        CallSiteLinker linker = CallSiteLinker.cells.get(37);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(37,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", intObjBytesType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(37, null, error);
            }
        }
        try {
            return (int) ((CallSite) linker.get()).getTarget().invokeExact(stream, buffer);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * int from an Object and a byte[]; the array parameter type is exact, so a byte[] must be
     * passed, not an Object.
     */
    private static MethodType intObjBytesType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class, byte[].class});
    }

    /**
     * Slot 38: copies length bytes of data starting at offset into the in-memory buffer; run
     * always passes offset 0.
     */
    private static void writeBytes(Object stream, byte[] data, int offset, int length) {
        CallSiteLinker linker = CallSiteLinker.cells.get(38);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(38,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjBytesIntIntType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(stream, data, offset, length);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * No result from an Object, a byte[] and two ints, the widest shape in this class.
     */
    private static MethodType voidObjBytesIntIntType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, byte[].class, Integer.TYPE, Integer.TYPE});
    }

    /**
     * Slot 39: closes the reply stream on the success path.
     */
    private static void closeStream(Object stream) {
        CallSiteLinker linker = CallSiteLinker.cells.get(39);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(39,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(stream);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 40: disconnects; called both after a cancelled connect and after a complete read.
     */
    private static void disconnect(Object connection) {
        CallSiteLinker linker = CallSiteLinker.cells.get(40);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(40,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(connection);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 41: returns the collected bytes typed as Object; run casts the result to byte[] before
     * building the String, and any other runtime type would throw ClassCastException there.
     */
    private static Object toByteArray(Object stream) {
        CallSiteLinker linker = CallSiteLinker.cells.get(41);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(41,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", objectObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(41, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linker.get()).getTarget().invokeExact(stream);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Object from one Object; used by toByteArray, whose caller does the byte[] cast.
     */
    private static MethodType objectObjType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class});
    }

    /**
     * Slot 42: the second cancellation check, made from the catch block, with a site separate from
     * slot 12.
     */
    private static boolean isCancelledNow(Object flag) {
        CallSiteLinker linker = CallSiteLinker.cells.get(42);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(42,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", boolObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(flag);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 43: prints the caught throwable before the error is dispatched.
     */
    private static void printStackTrace(Object throwable) {
        CallSiteLinker linker = CallSiteLinker.cells.get(43);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(43,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(throwable);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 44: hands the NetworkErrorHandler to the dispatch target; an exception thrown here
     * escapes run's catch block, with the finally still clearing the working flag.
     */
    private static void dispatchError(Object runnable) {
        CallSiteLinker linker = CallSiteLinker.cells.get(44);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(44,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(runnable);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Slot 45: hands the UpdateResultTask to the dispatch target after the working flag is
     * cleared; an exception here ends the thread as an uncaught exception from run.
     */
    private static void dispatchResult(Object runnable) {
        CallSiteLinker linker = CallSiteLinker.cells.get(45);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(45,
                        CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", voidObjType(), ""),
                        null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linker.get()).getTarget().invokeExact(runnable);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Reflective counterparts of the linked calls; each finds its method once, walking up the superclasses,
     * and keeps it in the cache.
     */
    private static class ReflectionBridge {
        /**
         * One Method per reflective call, indexed 0 to 25, each index owned by exactly one method
         * below; a null entry means not yet resolved. The array reference is volatile but element
         * writes are plain, so two threads may each resolve a method and store it.
         */
        private static volatile Object[] cache = new Object[26];
        /**
         * Shared empty parameter list for the getDeclaredMethod lookups of no-argument methods.
         */
        private static volatile Class[] noParamTypes = new Class[0];

        /**
         * Resolves cache[11] on first use: starting from the class named by the decoded string,
         * getDeclaredMethod is tried with one boolean parameter; because it sees only methods
         * declared on that class, a NoSuchMethodException moves the search to the superclass, and
         * running past the top rethrows it. The found method is made accessible and invoked on
         * target with the boxed value.
         */
        static void reflectSetDoOutput(Object target, boolean value) {
            try {
                Class type = null;
                while (cache[11] == null) {
                    try {
                        if (type == null) {
                            // Loaded only on the first pass; later passes keep the superclass set
                            // by the catch.
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[11] = type.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class);
                        ((Method) cache[11]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[11]).invoke(target, value);
                    return;
                } catch (InvocationTargetException e) {
                    // Unwrapping InvocationTargetException lets the caller see the invoked
                    // method's own exception rather than the reflective wrapper.
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                // rethrow throws any Throwable unchecked, so checked exceptions from the lookup or
                // the call leave this method without being declared.
                throw rethrow(thrown);
            }
        }

        /**
         * Same walk for a no-argument method in cache[25]; the Boolean result is unboxed on
         * return, which throws NullPointerException if the call returned null.
         */
        static boolean reflectIsCancelled(Object target) {
            try {
                Class type = null;
                while (cache[25] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[25] = type.getDeclaredMethod(StringDecoder.decode(""), noParamTypes);
                        ((Method) cache[25]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) cache[25]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[22], one int parameter; returns the builder that the invoked method returns.
         */
        static StringBuilder reflectAppendInt(Object target, int value) {
            try {
                Class type = null;
                while (cache[22] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[22] = type.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) cache[22]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (StringBuilder) ((Method) cache[22]).invoke(target, value);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[17], no parameters and no result.
         */
        static void reflectConnect(Object target) {
            try {
                Class type = null;
                while (cache[17] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[17] = type.getDeclaredMethod(StringDecoder.decode(""), noParamTypes);
                        ((Method) cache[17]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[17]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[14], the same boolean-parameter lookup as reflectSetDoOutput in its own slot.
         */
        static void reflectSetDoInput(Object target, boolean value) {
            try {
                Class type = null;
                while (cache[14] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[14] = type.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class);
                        ((Method) cache[14]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[14]).invoke(target, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[16]: the parameter type is itself loaded by name, so Class.forName can throw
         * ClassNotFoundException inside the loop; that is not a NoSuchMethodException, so it skips
         * the superclass walk and goes straight to rethrow.
         */
        static void reflectWriteText(Object target, Object text) {
            try {
                Class type = null;
                while (cache[16] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[16] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[16]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[16]).invoke(target, text);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[21], no parameters; the result is cast to URLConnection, throwing
         * ClassCastException for any other type.
         */
        static URLConnection reflectOpenConnection(Object target) {
            try {
                Class type = null;
                while (cache[21] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[21] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[21]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (URLConnection) ((Method) cache[21]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[9], no parameters and no result.
         */
        static void reflectFlush(Object target) {
            try {
                Class type = null;
                while (cache[9] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[9] = type.getDeclaredMethod(StringDecoder.decode(""), noParamTypes);
                        ((Method) cache[9]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[9]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[24], no parameters and no result.
         */
        static void reflectClose(Object target) {
            try {
                Class type = null;
                while (cache[24] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[24] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[24]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[24]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[4]: the result is cast to byte[] before being returned as Object, so a non-array
         * result fails here rather than in the caller.
         */
        static Object reflectToByteArray(Object target) {
            try {
                Class type = null;
                while (cache[4] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[4] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[4]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (byte[]) ((Method) cache[4]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[12], no parameters and no result.
         */
        static void reflectDisconnect(Object target) {
            try {
                Class type = null;
                while (cache[12] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[12] = type.getDeclaredMethod(StringDecoder.decode(""), noParamTypes);
                        ((Method) cache[12]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[12]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[5]: invoked with a null target, so the found method must be static; Method.invoke
         * throws NullPointerException for an instance method with a null target.
         */
        static String reflectIntToString(int value) {
            try {
                Class type = null;
                while (cache[5] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[5] = type.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) cache[5]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) cache[5]).invoke(null, value);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[1], no parameters, returning an InputStream.
         */
        static InputStream reflectGetInputStream(Object target) {
            try {
                Class type = null;
                while (cache[1] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[1] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (InputStream) ((Method) cache[1]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[19], no parameters and no result.
         */
        static void reflectPrintStackTrace(Object target) {
            try {
                Class type = null;
                while (cache[19] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[19] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[19]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[19]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[6]: the parameter type is loaded by name and the call uses a null target, so the
         * resolved method must be static.
         */
        static void reflectDispatch(Object runnable) {
            try {
                Class type = null;
                while (cache[6] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[6] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[6]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[6]).invoke(null, runnable);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[2]: two parameter types loaded by name; key and value are passed unchanged as the
         * two arguments.
         */
        static void reflectSetRequestProperty(Object target, Object key, Object value) {
            try {
                Class type = null;
                while (cache[2] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[2] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[2]).invoke(target, key, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[7]: the buffer is placed in an explicit Object[] so it arrives as the single
         * argument, and the Integer result is unboxed on return.
         */
        static int reflectReadInto(Object target, byte[] buffer) {
            try {
                Class type = null;
                while (cache[7] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[7] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[7]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cache[7]).invoke(target, new Object[]{buffer});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[23], no parameters, returning an OutputStream.
         */
        static OutputStream reflectGetOutputStream(Object target) {
            try {
                Class type = null;
                while (cache[23] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[23] = type.getDeclaredMethod(StringDecoder.decode(""),
                                noParamTypes);
                        ((Method) cache[23]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (OutputStream) ((Method) cache[23]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[3], no parameters, returning a String.
         */
        static String reflectBuilderToString(Object target) {
            try {
                Class type = null;
                while (cache[3] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[3] = type.getDeclaredMethod(StringDecoder.decode(""), noParamTypes);
                        ((Method) cache[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) cache[3]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[18]: two parameter types loaded by name, invoked statically with null as target.
         */
        static String reflectJoin(Object first, Object second) {
            try {
                Class type = null;
                while (cache[18] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[18] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[18]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (String) ((Method) cache[18]).invoke(null, first, second);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[13], one int parameter; the Integer result is unboxed on return.
         */
        static int reflectNextInt(Object target, int bound) {
            try {
                Class type = null;
                while (cache[13] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[13] = type.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) cache[13]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cache[13]).invoke(target, bound);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[15]: the array type is loaded by name while the two int parameters are given as
         * int.class, so the declared signature must use primitive ints.
         */
        static void reflectWriteBytes(Object target, byte[] data, int offset, int length) {
            try {
                Class type = null;
                while (cache[15] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[15] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")), int.class, int.class);
                        ((Method) cache[15]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[15]).invoke(target, data, offset, length);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[20], one int parameter.
         */
        static void reflectSetConnectTimeout(Object target, int value) {
            try {
                Class type = null;
                while (cache[20] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[20] = type.getDeclaredMethod(StringDecoder.decode(""),
                                int.class);
                        ((Method) cache[20]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[20]).invoke(target, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[10], one parameter whose type is loaded by name.
         */
        static void reflectSetRequestMethod(Object target, Object method) {
            try {
                Class type = null;
                while (cache[10] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[10] = type.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) cache[10]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[10]).invoke(target, method);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[0], one boolean parameter.
         */
        static void reflectSetUseCaches(Object target, boolean value) {
            try {
                Class type = null;
                while (cache[0] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[0] = type.getDeclaredMethod(StringDecoder.decode(""),
                                boolean.class);
                        ((Method) cache[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[0]).invoke(target, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * cache[8], one int parameter.
         */
        static void reflectSetReadTimeout(Object target, int value) {
            try {
                Class type = null;
                while (cache[8] == null) {
                    try {
                        if (type == null) {
                            type = Class.forName(StringDecoder.decode(""));
                        }
                        cache[8] = type.getDeclaredMethod(StringDecoder.decode(""),
                                int.class);
                        ((Method) cache[8]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        type = type.getSuperclass();
                        if (type == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) cache[8]).invoke(target, value);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
         * return type exists only so callers can write throw rethrow(t).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * One cached outcome of a link or lookup, holding either a value or the LinkageError it
     * produced, stored per slot in cells.
     */
    private static final class CallSiteLinker {
        /**
         * 46 slots, indices 0 to 45, each used by exactly one wrapper above; slot 1 holds the
         * bootstrap handle and every other slot a CallSite.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(46);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new cell only while the slot is empty, and the following get
         * returns whichever cell won, so racing first callers all proceed with the same value or
         * error.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on every call instead of returning the value, the same
         * instance each time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args go to the bootstrap handle in the order lookup, name, type, payload, so args[2] is
         * the requested MethodType, and the result must be a CallSite whose target type equals it.
         * Errors propagate unchanged, while anything else, including the ClassCastException and
         * WrongMethodTypeException thrown here, is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is MethodHandles.Lookup,
         * then passes its result through an identity handle of the class in args[2], which
         * converts it to that type or throws; failures are wrapped as in link.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a LinkageError cause is returned as
         * is; otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map
         * to their Error counterparts and anything else to IncompatibleClassChangeError. The new
         * error's cause is the original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The same unchecked throw as ReflectionBridge.rethrow: t is thrown unchanged, and the
         * RuntimeException return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
