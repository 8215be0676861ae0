/*
 * Advances a Launcher's offset by one step per run and then makes an indirect call with that
 * launcher through a lazily linked call site. Unlike a ticker that also moves progress, run only
 * adds the reciprocal of period to offset and sets repaint to 1 before calling dispatch. dispatch
 * gets the bootstrap handle from resolveHandle, builds the site through CallSiteCell2.site and
 * keeps the first result or LinkageError in a shared two-slot array. createCallSite turns key and
 * data into a class, method name and descriptor and returns a ConstantCallSite of the requested
 * type.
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

/**
 * One run is one step. With period 4, each run adds 0.25, so four runs add 1 to offset.
 */
public final class StepTicker implements Runnable {

   /**
    * Divisor for the step. Zero yields Infinity in float division, not an exception.
    */
   private float period;
   private Launcher launcher;

   public StepTicker(Launcher launcher, float period) {
      this.launcher = launcher;
      this.period = period;
   }

   @Override
   public final void run() {
      // Advances regardless of the launcher's idle state, and progress is left untouched.
      launcher.offset += 1F/period;
      launcher.repaint = 1;
      // Called after the updates, so the launcher passed on already holds the new offset and
      // repaint flag.
      dispatch(launcher);
   }

   // Bootstrap: derives a keystream from the key, decodes owner, name and descriptor, and binds a constant call site.
   private static Object createCallSite(Object lookup, Object key, Object type, Object data) {
      char[] scratch = null;
      int first = 0;
      int second = 0;
      Object spare = null;
      int attempt = 0;
      Exception failure = null;
      // Executes once. attempt is set to 2 on entry, so after a caught failure the loop exits into
      // BootstrapMethodError.
      while (attempt == 0) {
         MethodHandle handle;
         try {
            attempt = 2;
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int[] forKey = new int[4];
            int keyAttempt = 0;
            Exception keyFailure = null;
            char[] keyChars;
            // Reads the key as char[] and, if that cast throws, as a String on the second pass.
            // The key needs eight chars, otherwise the index error is caught by the outer handler.
            while (true) {
               if (keyAttempt != 0) {
                  Exception cause = keyFailure;
                  keyChars = ((String) key).toCharArray();
                  break;
               }
               try {
                  keyAttempt = 2;
                  keyChars = (char[]) key;
               } catch (Exception ex) {
                  keyFailure = ex;
                  continue;
               }
               break;
            }
            // Each word holds two key chars, the higher index in the top half. For example, 0x0010
            // and 0x0020 give 0x00200010.
            forKey[0] = keyChars[1] << 16 | keyChars[0];
            forKey[1] = keyChars[3] << 16 | keyChars[2];
            forKey[2] = keyChars[5] << 16 | keyChars[4];
            forKey[3] = keyChars[7] << 16 | keyChars[6];
            int dataAttempt = 0;
            Exception dataFailure = null;
            char[] chars;
            // data gets the same fallback. A char[] argument is overwritten in place, since
            // casting does not copy.
            while (true) {
               if (dataAttempt != 0) {
                  Exception cause = dataFailure;
                  chars = ((String) data).toCharArray();
                  break;
               }
               try {
                  dataAttempt += 2;
                  chars = (char[]) data;
               } catch (Exception ex) {
                  dataFailure = ex;
                  continue;
               }
               break;
            }
            int length = chars.length;
            for (int i = 0; i < length; ++i) {
               // Every eighth char triggers 48 rounds that stir s0..s3 with key word round % 4
               // plus the round number. State persists across blocks, giving each block new
               // values.
               if (i % 8 == 0) {
                  for (int round = 0; round <= 47; ++round) {
                     s1 += s0 + (s0 << 6 ^ s0 >> 8) + (forKey[round % 4] + round);
                     s0 += s1 + (s1 << 6 ^ s1 >> 8) + (forKey[round % 4] + round);
                     s3 += s2 + (s2 << 6 ^ s2 >> 8) + (forKey[round % 4] + round);
                     s2 += s3 + (s3 << 6 ^ s3 >> 8) + (forKey[round % 4] + round);
                  }
               }
               // XOR with the top 16 bits of s0 or s2, or the low 16 bits of s1 or s3. The second
               // half of each block repeats the first half's words.
               switch (i % 8) {
               case 0:
                  chars[i] = (char) (s0 >> 16 ^ chars[i]);
                  break;
               case 1:
                  chars[i] = (char) (s1 ^ chars[i]);
                  break;
               case 2:
                  chars[i] = (char) (s2 >> 16 ^ chars[i]);
                  break;
               case 3:
                  chars[i] = (char) (s3 ^ chars[i]);
                  break;
               case 4:
                  chars[i] = (char) (s0 >> 16 ^ chars[i]);
                  break;
               case 5:
                  chars[i] = (char) (s1 ^ chars[i]);
                  break;
               case 6:
                  chars[i] = (char) (s2 >> 16 ^ chars[i]);
                  break;
               case 7:
                  chars[i] = (char) (s3 ^ chars[i]);
                  break;
               default:
                  break;
               }
            }
            // Layout after decoding: kind at 0, owner length n at 1, owner name at 2..n+1, name
            // length m at n+2, name from n+3, descriptor after. With n=4 and m=2, the descriptor
            // starts at index 9.
            Class owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            switch (chars[0]) {
            // 0xb8 is the invokestatic opcode
            case '\u00b8':
               found =
                  ((MethodHandles.Lookup) lookup).findStatic(owner,
                                                             new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                                             MethodType.fromMethodDescriptorString(new String(chars,
                                                                                                              chars[1] + chars[chars[1] + 2] + 3,
                                                                                                              chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                                                                                   StepTicker.class.getClassLoader()));
               break;
            // Any kind but 0xb8 looks up an instance method, whose handle takes the receiver
            // first.
            default:
               found =
                  ((MethodHandles.Lookup) lookup).findVirtual(owner,
                                                              new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                                              MethodType.fromMethodDescriptorString(new String(chars,
                                                                                                               chars[1] + chars[chars[1] + 2] + 3,
                                                                                                               chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                                                                                                    StepTicker.class.getClassLoader()));
               break;
            }
            // Converts to the requested call type, (Object)void for dispatch, casting the receiver
            // to the owner on each call. Incompatible types throw and are caught.
            handle = found.asType((MethodType) type);
         } catch (Exception ex) {
            failure = ex;
            continue;
         }
         // The constant target means the decoding runs only when the site is linked.
         return new ConstantCallSite(handle);
      }
      Exception last = failure;
      throw new BootstrapMethodError();
   }

   // Links the call site on first use, then invokes it with the launcher.
   private static void dispatch(Object receiver) {
      // Slot 0 caches the call site. Racing threads may each build one, but keep keeps only the
      // first.
      CallSiteCell2 linkCell = CallSiteCell2.cells.get(0);
      if (linkCell == null) {
         try {
            linkCell =
               CallSiteCell2.keep(0, CallSiteCell2.site(resolveHandle(), MethodHandles.lookup(), "",
                                                        dispatchMethodType(), ""), null);
         } catch (LinkageError err) {
            // The error is cached, so each later step rethrows it from get.
            linkCell = CallSiteCell2.keep(0, null, err);
         }
      }
      try {
         ((CallSite) linkCell.get()).getTarget().invokeExact(receiver);
         return;
      } catch (Throwable thrown) {
         // Rethrows the original Throwable without wrapping or declaring it.
         throw CallSiteCell2.pass(thrown);
      }
   }

   private static MethodHandle resolveHandle() {
      // Slot 1 caches the bootstrap handle. Reflective failures are converted by failure and
      // cached too.
      CallSiteCell2 linkCell = CallSiteCell2.cells.get(1);
      if (linkCell == null) {
         try {
            linkCell =
               CallSiteCell2.keep(1, MethodHandles.lookup().findStatic(StepTicker.class, "",
                                                                       bootstrapMethodType()), null);
         } catch (ReflectiveOperationException roe) {
            linkCell = CallSiteCell2.keep(1, null, CallSiteCell2.failure(roe));
         } catch (LinkageError err) {
            linkCell = CallSiteCell2.keep(1, null, err);
         }
      }
      return (MethodHandle) linkCell.get();
   }

   /**
    * Four Object parameters returning Object, the exact shape findStatic must match for
    * createCallSite.
    */
   private static MethodType bootstrapMethodType() {
      return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class,
                                                                });
   }

   /**
    * (Object)void. It must equal the built target's type for site and invokeExact to accept it.
    */
   private static MethodType dispatchMethodType() {
      return MethodType.methodType(void.class, new Class<?>[] { Object.class,
                                                                });
   }

   // Finds a no-argument method by its decoded name up the class hierarchy, caches it and calls it.
   private static class ReflectiveInvoker2 {
      /**
       * Caches the found Method. The volatile applies to the array reference only.
       */
      private static volatile Object[] cachedMethod = new Object[1];
      private static volatile Class[] noArgTypes = new Class[0];

      static void invoke(Object target) {
         try {
            Class owner = null;
            // Climbs superclasses until one declares the method. Passing the top of the hierarchy
            // rethrows NoSuchMethodException.
            while (cachedMethod[0] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  cachedMethod[0] = owner.getDeclaredMethod(StringDecoder.decode(""), noArgTypes);
                  ((Method) cachedMethod[0]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) cachedMethod[0]).invoke(target);
               return;
            } catch (InvocationTargetException e) {
               // Throws the invoked method's own exception instead of the reflective wrapper.
               throw e.getCause();
            }
         } catch (Throwable t) {
            throw sneakyThrow(t);
         }
      }

      /**
       * Relies on erasure so a checked Throwable escapes undeclared.
       */
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
         throw (T) t;
      }
   }

   /**
    * Immutable per-slot result: a linked value or the LinkageError that prevented it.
    */
   private static final class CallSiteCell2 {
      static final AtomicReferenceArray<CallSiteCell2> cells = new AtomicReferenceArray<CallSiteCell2>(2);
      final Object value;
      final LinkageError error;

      CallSiteCell2(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first cell. The returned one may come from another thread.
       */
      static CallSiteCell2 keep(int idx, Object value, LinkageError error) {
         cells.compareAndSet(idx, null, new CallSiteCell2(value, error));
         return cells.get(idx);
      }

      Object get() {
         // Throws the stored error anew on each call.
         if (this.error != null) throw error;
         return this.value;
      }

      /**
       * args[2] is the call type. The result must be a CallSite whose target has exactly that
       * type. Errors propagate and other throwables become BootstrapMethodError.
       */
      static Object site(MethodHandle bsm, Object... args) {
         try {
            Object made = bsm.invokeWithArguments(args);
            if (!(made instanceof CallSite)) throw new ClassCastException();
            if (!(((CallSite) made).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
            return made;
         } catch (Error err) {
            throw err;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Checks for a Lookup first parameter and at least two parameters, then casts the bootstrap
       * result to the class in args[2] via identity.
       */
      static Object constant(MethodHandle bsm, Object... args) {
         try {
            if (bsm.type().parameterCount() < 2 ||
                   bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
         } catch (Error err) {
            throw err;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * A LinkageError cause is returned directly. Otherwise the matching error type is chosen,
       * for example NoSuchFieldException to NoSuchFieldError, defaulting to
       * IncompatibleClassChangeError, with the cause or the exception itself attached.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
         if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
         LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
         if (ex instanceof IllegalAccessException) le = new IllegalAccessError(ex.getMessage());
         if (ex instanceof NoSuchMethodException) le = new NoSuchMethodError(ex.getMessage());
         if (ex instanceof NoSuchFieldException) le = new NoSuchFieldError(ex.getMessage());
         le.initCause(ex.getCause() == null ? ex : ex.getCause());
         return le;
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
