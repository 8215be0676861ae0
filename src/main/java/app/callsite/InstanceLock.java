/*
 * Lets only one process hold a lock file at a time. acquire opens the lock file, takes a lock on
 * its channel and stores both in static fields that release clears, with both methods synchronized
 * on the class. When the lock is held elsewhere and commands were given, acquire writes them to a
 * temporary file, renames it to a second file and exits. Library calls go through private
 * wrappers: on first use each one links a ConstantCallSite through bootstrap, which decrypts a
 * char payload into owner class, method name and descriptor. LinkageCell caches each result, or
 * the linkage error it failed with, in its own slot.
 */
package app.callsite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * All state and behaviour are static, and instances carry nothing.
 */
public class InstanceLock {

    /**
     * Set by acquire and cleared by release. While it is non-null, acquire returns at once.
     */
    private static FileChannel lockChannel;
    /**
     * Null before acquire runs and after release; acquire also stores null here when tryLock
     * reports that the lock is taken.
     */
    private static FileLock lock;


    // If the lock cannot be taken, the commands are handed over through the command file and the process exits.
    public static synchronized void acquire(String commands) {
        // Repeated calls while a channel is recorded do nothing, so the lock file is never opened
        // twice by one holder.
        if (lockChannel != null) {
            return;
        }

        // Both command-file locations are resolved and deleted before the lock is tried. The
        // delete results are ignored, so a missing file is not an error.
        File commandTempFile = resolveFile(StringDecoder.decode(""), false);
        deleteFile(commandTempFile);
        File permanentCommandFile = resolveFile2(StringDecoder.decode(""), false);
        deleteFile2(permanentCommandFile);
        // The lock file is resolved with the same (name, false) call shape as the two command
        // files, but through its own call-site slot.
        File lockFile = resolveFile3(StringDecoder.decode(""), false);

        try {
            // Opening a FileOutputStream creates or truncates the lock file. The channel taken
            // from it is what the lock is placed on, so it must stay open while the lock is held.
            FileOutputStream stream = new FileOutputStream(lockFile);
            lockChannel = channelOf(stream);
            // A null FileLock is the case where another holder already has the lock.
            lock = tryLock(lockChannel);

            if (lock == null) {
                // With no lock obtained, the channel has nothing to keep alive and is closed.
                closeChannel(lockChannel);
                // Without commands, the call returns and the process carries on without the lock.
                // With commands, it hands them over and ends.
                if (commands != null) {
                    printLine(System.out, StringDecoder.decode(""));
                    // The writer is closed in the finally block, so the text is flushed, or the
                    // writer is released on failure, before any rename is attempted.
                    FileWriter writer = new FileWriter(commandTempFile);
                    try {
                        writeText(writer, commands);
                    } finally {
                        closeWriter(writer);
                    }
                    // The rename runs only after the close, so the permanent name appears with the
                    // complete text. Its boolean result is not checked.
                    renameTo(commandTempFile, permanentCommandFile);
                    // Ends the process with status 0 after a successful handover.
                    exit(getRuntime(), 0);
                }
            }
        } catch (Throwable error) {
            // Any Throwable, including IO errors on the lock or command files, is printed and the
            // partial state is undone through release.
            printStackTrace(error);
            release();
        }
    }

    public static synchronized void release() {
        try {
            // Each teardown step has its own try, so a failing lock release still lets the channel
            // close.
            if (lock != null) releaseLock(lock);
        } catch (Throwable ignored) {
            printStackTrace2(ignored);
        }

        try {
            if (lockChannel != null) closeChannel2(lockChannel);
        } catch (Throwable ignored) {
            printStackTrace3(ignored);
        }

        // Clearing both fields re-arms the early-return check in acquire, so a later acquire
        // starts over.
        lock = null;
        lockChannel = null;
    }


    // Decodes the payload into owner class, method name and descriptor, then links a static or virtual handle.
    private static Object bootstrap(Object lookup, Object encKey, Object desc, Object encPayload) {
        // One catch covers the whole body: any Exception, such as a key shorter than 8 chars or a
        // malformed descriptor, ends in a BootstrapMethodError with no cause.
        try {
            // v0 to v3 are the keystream state. They start at zero on every call and are never
            // reset between blocks, so each block's keystream depends on every block before it.
            int v0 = 0, v1 = 0, v2 = 0, v3 = 0;
            int[] key = new int[4];

            char[] kb;
            // The key and the payload may arrive either as char[] or as String. A failed cast
            // falls back to String.toCharArray.
            try {
                kb = (char[]) encKey;
            } catch (ClassCastException notArray) {
                kb = ((String) encKey).toCharArray();
            }
            // Eight chars pack into four ints, with the even index as the low 16 bits and the odd
            // index as the high 16 bits. For example, kb[0]=0x0001 and kb[1]=0x0002 give
            // key[0]=0x00020001.
            key[0] = (kb[0] | (kb[1] << 16));
            key[1] = (kb[2] | (kb[3] << 16));
            key[2] = (kb[4] | (kb[5] << 16));
            key[3] = (kb[6] | (kb[7] << 16));

            char[] payload;
            try {
                payload = (char[]) encPayload;
            } catch (ClassCastException notArray) {
                payload = ((String) encPayload).toCharArray();
            }
            // Decrypts in place. A String payload is first copied by toCharArray, but a char[]
            // argument is overwritten directly.
            for (int i = 0, n = payload.length; i < n; ++i) {
                // A new keystream is made every 8 chars by 48 mixing rounds, each adding key word
                // k%4 plus k. For a 10-char payload, the rounds run at i=0 and again at i=8.
                if ((i % 8) == 0) {
                    for (int k = 0; k <= 47; ++k) {
                        v1 += v0 + ((v0 << 6) ^ (v0 >> 8)) + (key[(k % 4)] + k);
                        v0 += v1 + ((v1 << 6) ^ (v1 >> 8)) + (key[(k % 4)] + k);
                        v3 += v2 + ((v2 << 6) ^ (v2 >> 8)) + (key[(k % 4)] + k);
                        v2 += v3 + ((v3 << 6) ^ (v3 >> 8)) + (key[(k % 4)] + k);
                    }
                }
                // Even positions XOR with the high 16 bits of v0 or v2. Odd positions XOR with v1
                // or v3, narrowed to their low 16 bits by the compound assignment to char.
                // Positions 4 to 7 reuse the values of 0 to 3, since the state only changes at
                // block start.
                switch (i % 8) {
                    case 0: payload[i] ^= (v0 >> 16); break;
                    case 1: payload[i] ^= v1;          break;
                    case 2: payload[i] ^= (v2 >> 16);  break;
                    case 3: payload[i] ^= v3;          break;
                    case 4: payload[i] ^= (v0 >> 16);  break;
                    case 5: payload[i] ^= v1;          break;
                    case 6: payload[i] ^= (v2 >> 16);  break;
                    case 7: payload[i] ^= v3;          break;
                }
            }

            // Decrypted layout: [0] is the call kind, [1] is the class name length L, and the
            // class name fills positions 2 to L+1.
            Class<?> cls = Class.forName(new String(payload, 2, payload[1]));

            // Example: L=5 puts the class name at 2..6 and the method name length at 7, with the
            // name starting at 8. If that length is 3, the descriptor runs from 11 to the end.
            int nameStart = payload[1] + 3;
            int nameLen = payload[payload[1] + 2];
            String mName = new String(payload, nameStart, nameLen);

            int descStart = nameStart + nameLen;
            String descStr = new String(payload, descStart, payload.length - descStart);

            // Class names in the descriptor are resolved with this class's loader, not the
            // caller's.
            MethodType mt = MethodType.fromMethodDescriptorString(descStr, InstanceLock.class.getClassLoader());

            MethodHandle mh;
            // Only the invokestatic marker gives a static handle. Any other value looks up a
            // virtual method, whose handle takes the receiver as its first parameter.
            switch (payload[0]) {
                // 0xB8 is the invokestatic opcode
                case '\u00b8':
                    mh = ((MethodHandles.Lookup) lookup).findStatic(cls, mName, mt);
                    break;
                default:
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(cls, mName, mt);
                    break;
            }

            // asType adapts the found handle to the call-site type passed in desc. For example, a
            // virtual (File)boolean handle becomes (Object)boolean, with a cast on the receiver.
            // The ConstantCallSite keeps that target for good.
            return new ConstantCallSite(mh.asType((MethodType) desc));
        } catch (Exception ignored) {
        }
        // Reached only after a caught Exception, since the try block otherwise always returns.
        throw new BootstrapMethodError();
    }



    /**
     * Invokes a call site of type (Object)boolean that is linked once into cell 0. acquire passes
     * it a File and ignores the result.
     */
    private static boolean deleteFile(Object file) {
        // If the slot is empty, linking happens now. A LinkageError is stored in place of the
        // site, so every later call rethrows that same error without linking again.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact call-site type: the Object argument and the (boolean)
            // cast match objectToBoolean, and any mismatch throws WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, unchanged. The throw
            // keyword is only there for the compiler.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Returns a handle to this class's static method with the signature from bootstrapType. It is
     * cached in cell 1 and used by every wrapper's linking step.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(InstanceLock.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Object,Object,Object,Object)Object matches bootstrap's parameters in order: lookup, key,
     * call-site type and payload.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call-site type for one-argument wrappers that return a boolean.
     */
    private static MethodType objectToBoolean() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2 holds an (Object,boolean)File site. acquire calls it with a decoded name and false.
     */
    private static File resolveFile(Object prefix, boolean flags) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanToFile(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            // The argument types, Object and primitive boolean, match objectBooleanToFile exactly,
            // as invokeExact requires.
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(prefix, flags);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * The boolean stays primitive, so the call site carries no boxing.
     */
    private static MethodType objectBooleanToFile() {
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Same shape as deleteFile but uses cell 3, so its call site is linked and cached separately.
     */
    private static boolean deleteFile2(Object file) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 4 holds the File resolver used for the second command file.
     */
    private static File resolveFile2(Object prefix, boolean flags) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanToFile(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(prefix, flags);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 6 holds the File resolver used for the lock file.
     */
    private static File resolveFile3(Object prefix, boolean flags) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBooleanToFile(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(prefix, flags);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 7 returns a FileLock. acquire passes its channel and treats null as not acquired.
     */
    private static FileLock tryLock(Object channel) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileLock(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (FileLock) ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType objectToFileLock() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(FileLock.class, parameters);
    }

    /**
     * Cell 8 turns the FileOutputStream opened by acquire into the FileChannel stored in
     * lockChannel.
     */
    private static FileChannel channelOf(Object stream) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileChannel(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (FileChannel) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType objectToFileChannel() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(FileChannel.class, parameters);
    }

    /**
     * Cell 9 returns void. acquire uses it to close the channel when the lock was not obtained.
     */
    private static void closeChannel(Object channel) {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }
        // Without a cast, the invokeExact call's return type is void, which matches objectToVoid.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType objectToVoid() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 10 takes two Objects and returns void. acquire passes System.out and a decoded message.
     */
    private static void printLine(Object stream, Object text) {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, text);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType twoObjectsToVoid() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 11 takes the writer and the commands text and returns void.
     */
    private static void writeText(Object writer, Object text) {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(writer, text);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 12 is called from acquire's finally block, so it runs even when writing fails.
     */
    private static void closeWriter(Object writer) {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(writer);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 13 takes source and destination Files and returns a boolean that acquire ignores.
     */
    private static boolean renameTo(Object srcFile, Object dstFile) {
        LinkageCell linked = LinkageCell.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(13,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(srcFile, dstFile);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType twoObjectsToBoolean() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 14: the exit code stays an int, so the exact type (Object,int)void matches.
     */
    private static void exit(Object runtime, int code) {
        LinkageCell linked = LinkageCell.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(14,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(runtime, code);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType objectIntToVoid() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 15 takes no arguments and returns a Runtime that acquire passes straight to exit.
     */
    private static Runtime getRuntime() {
        LinkageCell linked = LinkageCell.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(15,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noneToRuntime(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(15, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType noneToRuntime() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Runtime.class, parameters);
    }

    /**
     * Cell 16 prints errors caught in acquire. A failure inside it escapes acquire.
     */
    private static void printStackTrace(Object error) {
        LinkageCell linked = LinkageCell.cells.get(16);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(16,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError linkError) {
                linked = LinkageCell.keep(16, null, linkError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }



    /**
     * Cell 17 is called by release on the stored FileLock.
     */
    private static void releaseLock(Object fileLock) {
        LinkageCell linked = LinkageCell.cells.get(17);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(17,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(fileLock);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 18 prints a failure from releaseLock, in its own slot apart from the other two
     * printers.
     */
    private static void printStackTrace2(Object error) {
        LinkageCell linked = LinkageCell.cells.get(18);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(18,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError linkError) {
                linked = LinkageCell.keep(18, null, linkError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 19 closes the channel during release, apart from cell 9, which acquire uses.
     */
    private static void closeChannel2(Object channel) {
        LinkageCell linked = LinkageCell.cells.get(19);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(19,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Cell 20 is the last of LinkageCell's 21 slots and prints a failure from closing the channel.
     */
    private static void printStackTrace3(Object error) {
        LinkageCell linked = LinkageCell.cells.get(20);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(20,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""),
                        null);
            } catch (LinkageError linkError) {
                linked = LinkageCell.keep(20, null, linkError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }


    // Reflective counterparts of the linked call sites; each method is looked up once and cached.
    private static class ReflectiveAccess {
        /**
         * Each slot holds one Method after its first successful lookup. The 13 slots are numbered
         * independently of LinkageCell's cells.
         */
        private static volatile Object[] methodCache = new Object[13];

        /**
         * A shared empty parameter list for lookups of no-argument methods.
         */
        private static volatile Class[] NO_PARAMS = new Class[0];

        static void closeChannel(Object o) {
            try {
                Class c = null;
                // Walks from the decoded class up through its superclasses until getDeclaredMethod
                // finds the method, since that call does not search inherited ones. Two threads
                // may both do the lookup, and each then stores a Method in the slot.
                while (methodCache[9] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[9] = c.getDeclaredMethod(StringDecoder.decode(""), NO_PARAMS);
                        ((Method) methodCache[9]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        // Once the walk passes the root class, getSuperclass gives null and the
                        // last NoSuchMethodException is rethrown.
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[9]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    // Unwrapping means the caller sees the invoked method's own exception, not
                    // InvocationTargetException.
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                // rethrow passes any Throwable on unchanged without declaring it.
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 12. The no-argument result is cast to FileChannel, so a different return type
         * throws ClassCastException.
         */
        static FileChannel channelOf(Object o) {
            try {
                Class c = null;
                while (methodCache[12] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[12] = c.getDeclaredMethod(StringDecoder.decode(""),
                                NO_PARAMS);
                        ((Method) methodCache[12]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (FileChannel) ((Method) methodCache[12]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 6 and calls a no-argument method on the writer.
         */
        static void closeWriter(Object o) {
            try {
                Class c = null;
                while (methodCache[6] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[6] = c.getDeclaredMethod(StringDecoder.decode(""),
                                NO_PARAMS);
                        ((Method) methodCache[6]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[6]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 0. Its single parameter type is also resolved from a decoded class name.
         */
        static boolean renameTo(Object o, Object o1) {
            try {
                Class c = null;
                while (methodCache[0] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[0] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methodCache[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    // The Boolean result is auto-unboxed, so a null result would throw
                    // NullPointerException.
                    return (Boolean) ((Method) methodCache[0]).invoke(o, o1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 11 and looks up a one-parameter method whose parameter class is loaded by
         * name.
         */
        static void printLine(Object o, Object o1) {
            try {
                Class c = null;
                while (methodCache[11] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[11] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methodCache[11]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[11]).invoke(o, o1);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 1. invoke(null) means the found method must be static.
         */
        static Runtime getRuntime() {
            try {
                Class c = null;
                while (methodCache[1] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[1] = c.getDeclaredMethod(StringDecoder.decode(""),
                                NO_PARAMS);
                        ((Method) methodCache[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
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
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 8. A null result passes through as a null FileLock.
         */
        static FileLock tryLock(Object o) {
            try {
                Class c = null;
                while (methodCache[8] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[8] = c.getDeclaredMethod(StringDecoder.decode(""), NO_PARAMS);
                        ((Method) methodCache[8]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (FileLock) ((Method) methodCache[8]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 3 and calls a one-parameter method with the text.
         */
        static void writeText(Object o, Object o1) {
            try {
                Class c = null;
                while (methodCache[3] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[3] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")));
                        ((Method) methodCache[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[3]).invoke(o, o1);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 5 and calls a no-argument method on the Throwable.
         */
        static void printStackTrace(Object o) {
            try {
                Class c = null;
                while (methodCache[5] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[5] = c.getDeclaredMethod(StringDecoder.decode(""), NO_PARAMS);
                        ((Method) methodCache[5]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[5]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 2. The result is unboxed as for renameTo.
         */
        static boolean deleteFile(Object o) {
            try {
                Class c = null;
                while (methodCache[2] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[2] = c.getDeclaredMethod(StringDecoder.decode(""), NO_PARAMS);
                        ((Method) methodCache[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) methodCache[2]).invoke(o);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 4. The method is static with parameters (decoded class, boolean), and z is
         * boxed for invoke.
         */
        static File resolveFile(Object o, boolean z) {
            try {
                Class c = null;
                while (methodCache[4] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[4] = c.getDeclaredMethod(StringDecoder.decode(""),
                                Class.forName(StringDecoder.decode("")),
                                boolean.class);
                        ((Method) methodCache[4]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (File) ((Method) methodCache[4]).invoke(null, o, z);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 7 and calls a no-argument method on the lock.
         */
        static void releaseLock(Object o) {
            try {
                Class c = null;
                while (methodCache[7] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[7] = c.getDeclaredMethod(StringDecoder.decode(""), NO_PARAMS);
                        ((Method) methodCache[7]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[7]).invoke(o);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Uses slot 10 and looks the method up with an int parameter. invoke boxes i and the
         * reflective call unboxes it again.
         */
        static void exit(Object o, int i) {
            try {
                Class c = null;
                while (methodCache[10] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        methodCache[10] = c.getDeclaredMethod(StringDecoder.decode(""), int.class);
                        ((Method) methodCache[10]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    ((Method) methodCache[10]).invoke(o, i);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables pass without
         * a throws clause. The method never returns.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }


    /**
     * Records the outcome of one linking attempt: a value, or the LinkageError that linking failed
     * with.
     */
    private static final class LinkageCell {
        /**
         * Slots 0 to 20, one per wrapper, with slot 1 holding the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(21);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot. When threads race, the first stored cell wins,
         * and every caller gets that cell back even if its own attempt produced something else.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        /**
         * A failed cell throws the same error instance on every call.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args are passed to the bootstrap as given. args[2] is the expected call-site type, and
         * the result must be a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors from the bootstrap, such as BootstrapMethodError, pass through as they
                // are. The ClassCastException and WrongMethodTypeException thrown above are not
                // Errors, so they are wrapped as BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Links a plain value instead of a call site. The bootstrap must take at least two
         * parameters, with Lookup first.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                // Applying the identity handle for the Class in args[2] checks that the result
                // converts to that type. A mismatch throws and is wrapped as BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError, as the linker would report
         * it.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is, with no extra wrapping.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }

            // The default is IncompatibleClassChangeError, replaced for known subtypes. For
            // example, a NoSuchMethodException with message m becomes a NoSuchMethodError with
            // message m.
            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the wrapped exception's own cause when it has one, otherwise the
            // exception itself.
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        /**
         * Callers write throw pass(t), so the compiler sees the method end there. pass itself
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
