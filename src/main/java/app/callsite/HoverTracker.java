/*
 * Tracks pointer motion over a ToolbarButton and keeps its hovered and pressed flags in step with
 * the pointer position, requesting a repaint only when either flag changes. mouseMoved and
 * mouseDragged share one hit test. Its helpers reach their targets through method handles linked
 * on first use into the five slots of this class's own CallSiteCell store. The first helper to run
 * fetches a handle to bootstrap through slot 1; bootstrap decodes the target descriptor, finds the
 * method and returns a ConstantCallSite, and the result or failure stays cached. MethodCache holds
 * reflective counterparts that resolve methods by decoded name and cache them per index.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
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
 * Keeps the button and launcher it was built with. The handlers read all state through owner,
 * whose visible, hovered, pressed and bounds fields ClickHandler also reads and writes.
 */
final class HoverTracker extends MouseMotionAdapter {

    private Launcher launcher;
    private ToolbarButton owner;

    HoverTracker(ToolbarButton owner, Launcher launcher) {
        this.owner = owner;
        this.launcher = launcher;
    }

    /**
     * Takes a copy of both flags before the hit test so that a repaint happens only on a change.
     * The pointer is shifted by the launcher's origin before the test against bounds. Example:
     * moving out of the bounds while pressed sets both flags to false, so repaint runs once; the
     * next motion outside changes nothing and repaints nothing.
     */
    @Override
    public final void mouseMoved(MouseEvent event) {
        boolean prevHovered = owner.hovered;
        boolean prevPressed = owner.pressed;
        if (owner.visible && contains(owner.bounds, eventX(event) - owner.launcher.originX, eventY(event) - owner.launcher.originY)) {
            owner.hovered = true;
        } else {
            owner.hovered = false;
            owner.pressed = false;
        }
        if (prevHovered != owner.hovered || prevPressed != owner.pressed) {
            repaint(owner.launcher);
        }
    }

    /**
     * Drags go through the same hover logic, so dragging off a pressed button clears pressed
     * before the mouse is released.
     */
    @Override public final void mouseDragged(MouseEvent event) {
        mouseMoved(event);
    }
    /**
     * Decodes and looks up in one method, with the same keystream and layout as ClickHandler's
     * bootstrap. key supplies the eight key chars, encoded holds the descriptor, and the handle
     * found is adapted to type before it is wrapped in a ConstantCallSite. Any Exception is kept
     * in ex and turned into a BootstrapMethodError after the loop.
     */
    private static Object bootstrap(Object lookup, Object key, Object type, Object encoded) {
        boolean ok = false;
        Exception ex = null;
        Object out = null;
        char data[] = null , xorKey[] = null;
        do try {
            // ok is set before anything can throw, so the do-while body runs exactly once whether
            // or not it fails.
            ok = true;
            MethodHandle mh = null;
            int[] xor = new int[4];
            // The char[] cast is tried first; its ClassCastException falls back to treating key as
            // a String. A char[] key is used directly, without copying.
            try {xorKey = (char[])key;}catch (Exception e){xorKey = ((String)key).toCharArray();}
            xor[0] = xorKey[1] << 0x10 | xorKey[0];
            xor[1] = xorKey[3] << 0x10 | xorKey[2];
            xor[2] = xorKey[5] << 0x10 | xorKey[4];
            xor[3] = xorKey[7] << 0x10 | xorKey[6];
            // A char[] encoded is decoded in place and so altered for the caller, while a String
            // is first copied by toCharArray.
            try {data = (char[])encoded;}catch (Exception e){data = ((String)encoded).toCharArray();}
            /* data is decoded in place with a key stream refreshed every 8 chars; decoded layout:
             * kind, class name length, class name, member name length, member name, descriptor */
            int n0 = 0 , n1 = 0 , n2 = 0 , n3 = 0;
            // Every eighth char reruns 48 mixing rounds that start from the previous state, so a
            // 12-char input is keyed by two refreshes, at 0 and at 8.
            for (int i = 0; i < data.length; i++) {
                if(i % 8 == 0) {
                    for(int j = 0; j <= 47; j++) {
                        n1+=(n0 + ((n0 << 6) ^ (n0 >> 8)) + (xor[j % 4] + j)); n0+=(n1 + ((n1 << 6) ^ (n1 >> 8)) + (xor[j % 4] + j));
                        n3+=(n2 + ((n2 << 6) ^ (n2 >> 8)) + (xor[j % 4] + j)); n2+=(n3 + ((n3 << 6) ^ (n3 >> 8)) + (xor[j % 4] + j));
                    }
                }
                // The (char) casts keep the low 16 bits: positions 0 and 4 use the top half of n0,
                // 1 and 5 the bottom of n1, 2 and 6 the top of n2, and 3 and 7 the bottom of n3.
                switch(i % 8) {
                    case 0: data[i] ^= (char)(n0 >> 16); break;
                    case 1: data[i] ^= (char)n1; break;
                    case 2: data[i] ^= (char)(n2 >> 16); break;
                    case 3: data[i] ^= (char)n3; break;
                    case 4: data[i] ^= (char)(n0 >> 16); break;
                    case 5: data[i] ^= (char)n1; break;
                    case 6: data[i] ^= (char)(n2 >> 16); break;
                    case 7: data[i] ^= (char)n3; break;
                }
            }
            /* kind 0xB8 (invokestatic) selects a static lookup, anything else a virtual one */
            switch(data[0]) {
                // With L = data[1] and M = data[L+2], for example L=4 and M=2, the class name is
                // data[2] to data[5], M sits at 6, the name is data[7] to data[8], and the
                // descriptor starts at 9. The descriptor is parsed with HoverTracker's class
                // loader.
                case 0xB8 : {
                    mh = ((MethodHandles.Lookup) lookup).findStatic( Class.forName(new String(data, 2, data[1])), new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString (new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), HoverTracker.class.getClassLoader())).asType((MethodType) type);
                } break;
                // findVirtual adds the receiver as the first parameter, so the first Object in
                // type receives the instance the method runs on.
                default : {
                    mh = ((MethodHandles.Lookup) lookup).findVirtual( Class.forName(new String(data, 2, data[1])), new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString (new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), HoverTracker.class.getClassLoader())).asType((MethodType) type);
                }
            }
            out = new ConstantCallSite(mh);
        } catch (Exception e) {ex = e;} while(!ok);
        // ex alone decides between returning the site and throwing; the cause is not attached to
        // the error.
        if (ex == null) return out;
        throw new BootstrapMethodError();
    }

    /**
     * Holds this class's linked sites and cached failures, apart from ClickHandler's seven slots.
     * The slots are 0 contains, 1 bootstrap handle, 2 eventX, 3 eventY and 4 repaint.
     */
    private static final class CallSiteCell {
        final static AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<CallSiteCell>(5);
        final Object value;
        final LinkageError error;
        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet fills only an empty slot, so racing first calls end up with whichever cell
         * landed first. That cell, success or failure, is kept for the life of the class.
         */
        static CallSiteCell store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }
        /**
         * Calls the bootstrap with lookup, name, type and extra, and accepts only a CallSite whose
         * target type equals bottomLayer[2], so helpers can use invokeExact with that type.
         * Non-Error failures, including these two checks, come back wrapped in
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bootRef, Object... bottomLayer) {
            try {
                Object ret = bootRef.invokeWithArguments(bottomLayer);
                if (!(ret instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)ret).getTarget().type().equals(bottomLayer[2]))
                    throw new WrongMethodTypeException();
                return ret;
            } catch (Error ex) {
                 throw ex;
            } catch (Throwable thr) {
                 throw new BootstrapMethodError(thr);
            }
        }
        /**
         * Accepts only bootstraps that take at least two parameters with a Lookup first. It
         * converts the bootstrap's result to the class in bottomLayer[2] through an identity
         * handle.
         */
        static Object constantLink(MethodHandle bootRef, Object... bottomLayer) {
            try {
                if (bootRef.type().parameterCount() >= 2 &&
                    bootRef.type().parameterType(0) == MethodHandles.Lookup.class)
                    return MethodHandles.identity((Class<?>)bottomLayer[2]).invoke(bootRef.invokeWithArguments(bottomLayer));
                throw new BootstrapMethodError();
            } catch (Error ex) {
                 throw ex;
            } catch (Throwable thr) {
                 throw new BootstrapMethodError(thr);
            }
        }
        /**
         * Converts a lookup exception into a LinkageError to cache. An existing LinkageError cause
         * wins; otherwise the error type follows the exception type and defaults to
         * IncompatibleClassChangeError. The original cause, or the exception itself, is attached.
         */
        static LinkageError failureOf(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError)ex.getCause();
            LinkageError ret = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                ret = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                ret = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                ret = new NoSuchFieldError(ex.getMessage());
            ret.initCause(ex.getCause() == null ? ex : ex.getCause());
            return ret;
        }
        /* rethrows any throwable without declaring it */
        static <T extends Throwable> RuntimeException passThrough(Throwable ex) throws T {
            throw (T)ex;
        }
    }
    /**
     * Slot 1 caches the handle to bootstrap, found by findStatic with bootstrapType. Every other
     * helper calls this inside its linking try, so a failure here is also stored in that helper's
     * own slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null)
            try {
                cell = CallSiteCell.store(1, MethodHandles.lookup().findStatic(HoverTracker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                cell = CallSiteCell.store(1, null, CallSiteCell.failureOf(ex));
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(1, null, ex);
            }
        return (MethodHandle) cell.get();
    }

    /**
     * Mirrors bootstrap's signature of four Object parameters returning Object, so the two must
     * change together.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses slot 0 with type (Object, int, int)boolean. The arguments' static types and the boolean
     * cast must equal containsType for invokeExact to accept the call. A linking failure is stored
     * and thrown again on every motion event.
     */
    private static boolean contains(Object bounds, int x, int y) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null)
            try {
                cell = CallSiteCell.store(0, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(0, null, ex);
            }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(bounds,x,y);
        } catch (Throwable t) {
            throw CallSiteCell.passThrough(t);
        }
    }

    private static MethodType containsType() {
        Class<?>[] parameters = { Object.class /*bounds*/, int.class /*x*/, int.class /*y*/ };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses slot 2 and shares coordinateType with eventY, yet links on its own. The (int) cast is
     * part of the exact call type.
     */
    private static int eventX(Object event) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null)
            try {
                cell = CallSiteCell.store(2, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", coordinateType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(2, null, ex);
            }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw CallSiteCell.passThrough(t);
        }
    }

    private static MethodType coordinateType() {
        Class<?>[] parameters = { Object.class /*event*/ };
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Uses slot 3, linked and cached apart from eventX, so a failure in one leaves the other
     * untouched.
     */
    private static int eventY(Object event) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null)
            try {
                cell = CallSiteCell.store(3, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", coordinateType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(3, null, ex);
            }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(event);
        } catch (Throwable t) {
            throw CallSiteCell.passThrough(t);
        }
    }

    /**
     * Uses slot 4 with type (Object)void; mouseMoved calls it with the owner's launcher only when
     * a flag changed. Anything the target throws leaves unchanged through passThrough.
     */
    private static void repaint(Object target) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null)
            try {
                cell = CallSiteCell.store(4, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError ex) {
                cell = CallSiteCell.store(4, null, ex);
            }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw CallSiteCell.passThrough(t);
        }
    }

    private static MethodType voidType() {
        Class<?>[] parameters = { Object.class /*target*/ };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Methods are cached by fixed index: 1 callVoid, 2 callCheck, 3 callFirstInt and 0
     * callSecondInt. A filled slot skips the lookup loop entirely.
     */
    private static class MethodCache {
        private static volatile Object[] cachedMethods = new Object[4];
        private static volatile Class[] noParams = new Class[0];

        /* each call resolves its method once, walking up the superclasses until it is declared */
        static void callVoid(Object target) {
            // The class is loaded from the decoded name only on the first pass. After that, each
            // NoSuchMethodException moves c one superclass up.
            try {
                Class c = null;
                while (cachedMethods[1] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[1] = c.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cachedMethods[1]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        // Once the search passes the top of the hierarchy, the last
                        // NoSuchMethodException escapes through sneakyRethrow.
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                // invoke returns null for a void method and the value is ignored. An
                // InvocationTargetException is unwrapped so callers see the target's own
                // exception.
                try {
                    ((Method) cachedMethods[1]).invoke(target);
                    return;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        /**
         * Matches only a declared method with exactly two int parameters, and the Boolean result
         * is unboxed on return.
         */
        static boolean callCheck(Object target, int x, int y) {
            try {
                Class c = null;
                while (cachedMethods[2] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[2] = c.getDeclaredMethod(StringDecoder.decode(""), int.class,
                                int.class);
                        ((Method) cachedMethods[2]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Boolean) ((Method) cachedMethods[2]).invoke(target, x, y);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        /**
         * Resolves into slot 3. A result that is not an Integer fails the cast with
         * ClassCastException, which sneakyRethrow passes on.
         */
        static int callFirstInt(Object target) {
            try {
                Class c = null;
                while (cachedMethods[3] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[3] = c.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cachedMethods[3]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cachedMethods[3]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        /**
         * Works like callFirstInt but is cached in slot 0, so the two accessors never share a
         * resolved method.
         */
        static int callSecondInt(Object target) {
            try {
                Class c = null;
                while (cachedMethods[0] == null) {
                    try {
                        if (c == null) {
                            c = Class.forName(StringDecoder.decode(""));
                        }
                        cachedMethods[0] = c.getDeclaredMethod(StringDecoder.decode(""), noParams);
                        ((Method) cachedMethods[0]).setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        c = c.getSuperclass();
                        if (c == null) {
                            throw e;
                        }
                    }
                }
                try {
                    return (Integer) ((Method) cachedMethods[0]).invoke(target);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked or not, escapes without a
         * throws clause. The throw at each call site tells the compiler that control ends there.
         */
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T)t; }
    }
}
