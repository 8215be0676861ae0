/*
 * A toolbar button bound to a launcher, whose constructor reads a value through a dynamically
 * linked call. On Linux, when that value is null, it writes a message to standard output and calls
 * an int-taking target with 1. Each call helper keeps its linked site in one slot of a shared
 * five-slot atomic table and builds it on first use by running the bootstrap through
 * CallSiteLoader.site. The bootstrap runs a keyed stream cipher over a char sequence to get a
 * class name, method name and descriptor, finds a static or virtual handle, adapts it to the
 * requested type and fixes it in a constant call site. A nested reflective helper offers the same
 * kinds of calls through cached Method objects.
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

public final class LauncherWindow extends ToolbarButton
{
   private Launcher launcher;

   public LauncherWindow(Launcher launcher, String label, int x, int y, int width, int height)
   {
      super(launcher, label, 256, 283, 57, 23);

      // The same launcher goes to the superclass and is kept here so reset can hand it on later.
      this.launcher = launcher;

      Object secret = lookupValue(StringDecoder.decode(""));

      // Both conditions must hold: a non-null value, or any platform other than Linux, skips the
      // output and the int call.
      if (secret == null && NativeSupport.isLinux)
      {
         writeToStream(System.out, StringDecoder.decode(""));
         invokeWithCode(1);
      }
   }

   @Override
   final void reset()
   {
      // Routes the launcher through the site in table slot 4. That target's return type is void.
      invokeOnTarget(launcher);
   }

   // Bootstrap for the call sites below: the key and the encoded target are either char arrays or strings.
   private static Object bootstrap(Object lookup, Object key, Object type, Object encoded)
   {
      // Set only when every step below succeeds. Otherwise control leaves through the catch before
      // the call site is built.
      MethodHandle handle;
      try
      {
         // The four accumulators start at zero on every bootstrap call, so the keystream depends
         // only on the key's first eight chars.
         int h0 = 0;
         int h1 = 0;
         int h2 = 0;
         int h3 = 0;
         int[] keyWords = new int[4];
         char[] keyChars;
         // The key may be a char array or a String. A failed cast is caught and the String path is
         // tried; a null key passes the cast and then fails at the indexing below.
         try
         {
            keyChars = (char[]) key;
         }
         catch (Exception notChars)
         {
            keyChars = ((String) key).toCharArray();
         }
         // Packs chars in pairs with the odd-indexed char in the high half, so chars 0x41 and 0x42
         // at positions 0 and 1 give 0x00420041. A key shorter than eight chars throws here and
         // ends as a BootstrapMethodError.
         keyWords[0] = keyChars[1] << 16 | keyChars[0];
         keyWords[1] = keyChars[3] << 16 | keyChars[2];
         keyWords[2] = keyChars[5] << 16 | keyChars[4];
         keyWords[3] = keyChars[7] << 16 | keyChars[6];
         char[] target;
         try
         {
            // A char array argument is decoded in place, so the caller's array is overwritten. A
            // String gives a fresh copy from toCharArray.
            target = (char[]) encoded;
         }
         catch (Exception notChars)
         {
            target = ((String) encoded).toCharArray();
         }
         int length = target.length;
         for (int index = 0; index < length; index++)
         {
            // the key stream is remixed every eight characters
            if (index % 8 == 0)
            {
               // Runs 48 rounds, so each key word is added 12 times, offset by the round number.
               // Int overflow simply wraps, which the mixing relies on being deterministic.
               for (int round = 0; round <= 47; round++)
               {
                  h1 += h0 + (h0 << 6 ^ h0 >> 8) + (keyWords[round % 4] + round);
                  h0 += h1 + (h1 << 6 ^ h1 >> 8) + (keyWords[round % 4] + round);
                  h3 += h2 + (h2 << 6 ^ h2 >> 8) + (keyWords[round % 4] + round);
                  h2 += h3 + (h3 << 6 ^ h3 >> 8) + (keyWords[round % 4] + round);
               }
            }
            // Even positions take bits 16 to 31 of h0 or h2, and odd positions take the low 16
            // bits of h1 or h3 through the char cast. Positions 4 to 7 reuse the words from 0 to
            // 3, since the state changes only at the next multiple of eight. XOR undoes itself, so
            // the same key both encodes and decodes.
            switch (index % 8)
            {
               case 0:
                  target[index] = (char) (h0 >> 16 ^ target[index]);
                  break;
               case 1:
                  target[index] = (char) (h1 ^ target[index]);
                  break;
               case 2:
                  target[index] = (char) (h2 >> 16 ^ target[index]);
                  break;
               case 3:
                  target[index] = (char) (h3 ^ target[index]);
                  break;
               case 4:
                  target[index] = (char) (h0 >> 16 ^ target[index]);
                  break;
               case 5:
                  target[index] = (char) (h1 ^ target[index]);
                  break;
               case 6:
                  target[index] = (char) (h2 >> 16 ^ target[index]);
                  break;
               case 7:
                  target[index] = (char) (h3 ^ target[index]);
                  break;
               // Unreachable, because a non-negative index modulo 8 is always 0 to 7.
               default:
                  break;
            }
         }
         // layout: kind, class name length, class name, method name length, method name, descriptor
         Class owner = Class.forName(new String(target, 2, target[1]));
         MethodHandle found;
         switch (target[0])
         {
            // Only this exact kind char selects a static lookup. Every other value is treated as
            // an instance method.
            case '\u00b8':
               found = ((MethodHandles.Lookup) lookup)
                     .findStatic(owner, new String(target, target[1] + 3, target[target[1] + 2]),
                     MethodType.fromMethodDescriptorString(new String(target, target[1] + target[target[1] + 2] + 3,
                     target.length - (target[1] + target[target[1] + 2] + 3)), LauncherWindow.class.getClassLoader()));
               break;
            default:
               found = ((MethodHandles.Lookup) lookup)
                     .findVirtual(owner, new String(target, target[1] + 3, target[target[1] + 2]),
                     MethodType.fromMethodDescriptorString(new String(target, target[1] + target[target[1] + 2] + 3,
                     target.length - (target[1] + target[target[1] + 2] + 3)), LauncherWindow.class.getClassLoader()));
               break;
         }
         // Adapts the found handle to the call site's type, for example adding a cast from Object
         // to a String parameter. An impossible conversion throws and becomes a
         // BootstrapMethodError.
         handle = found.asType((MethodType) type);
      }
      catch (Exception failed)
      {
         // Any Exception, whether from a bad cast, a short key, an unknown class or a missing
         // method, becomes a BootstrapMethodError with no cause attached. Errors are not caught
         // and pass through unchanged.
         throw new BootstrapMethodError();
      }
      // A constant site never changes target, so each slot resolves exactly one method.
      return new ConstantCallSite(handle);
   }

   /**
    * Uses slot 0 with type (Object)String. A LinkageError while linking is stored in the slot and
    * thrown again on every later call.
    */
   private static String lookupValue(Object p0)
   {
      CallSiteLoader linked = CallSiteLoader.cachedCallSiteTable.get(0);
      if (linked == null)
      {
         try
         {
            linked = CallSiteLoader.makeCallSiteLoader(0,
                  CallSiteLoader.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObjectType(),
                  ""),
                  null);
         }
         catch (LinkageError error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(0, null, error);
         }
      }
      try
      {
         // The Object parameter and the String cast make the symbolic type exactly (Object)String,
         // which invokeExact requires.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      }
      catch (Throwable thrown)
      {
         // Rethrows the target's exception as it is, checked or not, without wrapping.
         throw CallSiteLoader.pass(thrown);
      }
   }

   /**
    * Slot 1 holds a handle to the bootstrap method itself, found by name with the four-Object
    * signature. Reflective failures are turned into matching LinkageErrors and cached like the
    * others.
    */
   private static MethodHandle bootstrapHandle()
   {
      CallSiteLoader linked = CallSiteLoader.cachedCallSiteTable.get(1);
      if (linked == null)
      {
         try
         {
            linked = CallSiteLoader.makeCallSiteLoader(1, MethodHandles.lookup().findStatic(LauncherWindow.class, "", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(1, null, CallSiteLoader.failure(error));
         }
         catch (LinkageError error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Must match bootstrap's declared signature exactly, or findStatic fails.
    */
   private static MethodType bootstrapType()
   {
      Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringFromObjectType()
   {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Uses slot 2 with type (Object,Object)void. It links and calls the same way as lookupValue.
    */
   private static void writeToStream(Object p0, Object p1)
   {
      CallSiteLoader linked = CallSiteLoader.cachedCallSiteTable.get(2);
      if (linked == null)
      {
         try
         {
            linked = CallSiteLoader.makeCallSiteLoader(2,
                  CallSiteLoader.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwoObjectsType(),
                  ""),
                  null);
         }
         catch (LinkageError error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(2, null, error);
         }
      }
      try
      {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      }
      catch (Throwable thrown)
      {
         throw CallSiteLoader.pass(thrown);
      }
   }

   private static MethodType voidFromTwoObjectsType()
   {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses slot 3 with type (int)void, and p0 stays a primitive int for invokeExact.
    */
   private static void invokeWithCode(int p0)
   {
      CallSiteLoader linked = CallSiteLoader.cachedCallSiteTable.get(3);
      if (linked == null)
      {
         try
         {
            linked = CallSiteLoader.makeCallSiteLoader(3,
                  CallSiteLoader.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromIntType(),
                  ""),
                  null);
         }
         catch (LinkageError error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(3, null, error);
         }
      }
      try
      {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      }
      catch (Throwable thrown)
      {
         throw CallSiteLoader.pass(thrown);
      }
   }

   private static MethodType voidFromIntType()
   {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses slot 4 with type (Object)void, and is the path reset uses.
    */
   private static void invokeOnTarget(Object p0)
   {
      CallSiteLoader linked = CallSiteLoader.cachedCallSiteTable.get(4);
      if (linked == null)
      {
         try
         {
            linked = CallSiteLoader.makeCallSiteLoader(4,
                  CallSiteLoader.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObjectType(),
                  ""),
                  null);
         }
         catch (LinkageError error)
         {
            linked = CallSiteLoader.makeCallSiteLoader(4, null, error);
         }
      }
      try
      {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      }
      catch (Throwable thrown)
      {
         throw CallSiteLoader.pass(thrown);
      }
   }

   private static MethodType voidFromObjectType()
   {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Method slots are fixed: 0 holds a one-argument instance method, 1 a static method returning
    * String, 2 a no-argument instance method and 3 a static int-taking method. Each lookup climbs
    * superclasses until it finds the method, and rethrows once the chain is exhausted.
    */
   private static class ReflectiveAccess
   {
      /**
       * The array reference is volatile, but its elements are not. Concurrent first callers may
       * each do the lookup, and the last store wins.
       */
      private static volatile Object[] methodCache = new Object[4];
      private static volatile Class[] noParameterTypes = new Class[0];

      static String invokeStringMethod(Object o1)
      {
         try
         {
            Class owner = null;
            // Loops until the slot is filled. Each NoSuchMethodException moves owner one class up
            // the hierarchy.
            while (methodCache[1] == null)
            {
               try
               {
                  if (owner == null)
                  {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[1]).setAccessible(true);
               }
               catch (NoSuchMethodException e)
               {
                  owner = owner.getSuperclass();
                  if (owner == null)
                  {
                     throw e;
                  }
               }
            }
            try
            {
               // Passes a null receiver because the method is invoked as static.
               return (String) ((Method) methodCache[1]).invoke(null, o1);
            }
            catch (InvocationTargetException e)
            {
               // Unwraps the reflective wrapper so callers see the target's own exception.
               throw e.getCause();
            }
         }
         catch (Throwable undeclared)
         {
            // Lets checked exceptions escape a method that declares none.
            throw sneakyThrow(undeclared);
         }
      }

      static void invokeNoArgMethod(Object o1)
      {
         try
         {
            Class owner = null;
            while (methodCache[2] == null)
            {
               try
               {
                  if (owner == null)
                  {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[2] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameterTypes);
                  ((Method) methodCache[2]).setAccessible(true);
               }
               catch (NoSuchMethodException e)
               {
                  owner = owner.getSuperclass();
                  if (owner == null)
                  {
                     throw e;
                  }
               }
            }
            try
            {
               ((Method) methodCache[2]).invoke(o1);
               // The returned value of the invoked method is ignored.
               return;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         }
         catch (Throwable undeclared)
         {
            throw sneakyThrow(undeclared);
         }
      }

      static void invokeStaticIntMethod(int i)
      {
         try
         {
            Class owner = null;
            while (methodCache[3] == null)
            {
               try
               {
                  if (owner == null)
                  {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[3] = owner.getDeclaredMethod(StringDecoder.decode(""), int.class);
                  ((Method) methodCache[3]).setAccessible(true);
               }
               catch (NoSuchMethodException e)
               {
                  owner = owner.getSuperclass();
                  if (owner == null)
                  {
                     throw e;
                  }
               }
            }
            try
            {
               ((Method) methodCache[3]).invoke(null, i);
               // The int is boxed for Method.invoke and unboxed for the int parameter.
               return;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         }
         catch (Throwable undeclared)
         {
            throw sneakyThrow(undeclared);
         }
      }

      static void invokeOneArgMethod(Object o1, Object o2)
      {
         try
         {
            Class owner = null;
            // Same lookup as the others, but this target takes one argument of a named class type.
            while (methodCache[0] == null)
            {
               try
               {
                  if (owner == null)
                  {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[0] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[0]).setAccessible(true);
               }
               catch (NoSuchMethodException e)
               {
                  owner = owner.getSuperclass();
                  if (owner == null)
                  {
                     throw e;
                  }
               }
            }
            try
            {
               ((Method) methodCache[0]).invoke(o1, o2);
               return;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         }
         catch (Throwable undeclared)
         {
            throw sneakyThrow(undeclared);
         }
      }

      /**
       * At the call site T is inferred as RuntimeException, so the compiler accepts any throwable.
       * The return type lets callers write throw in front of the call.
       */
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
      {
         throw (T) t;
      }
   }

   private static final class CallSiteLoader
   {
      /**
       * Five slots, one for each linked call: 0 and 2 to 4 hold call sites, and 1 holds the
       * bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLoader> cachedCallSiteTable = new AtomicReferenceArray<CallSiteLoader>(5);

      final Object callSiteInstance;
      final LinkageError linkageError;

      CallSiteLoader(Object callSite, LinkageError linkageError)
      {
         this.callSiteInstance = callSite;
         this.linkageError = linkageError;
      }

      static CallSiteLoader makeCallSiteLoader(int indy, Object target, LinkageError linkageError)
      {
         // Installs only into an empty slot, and the re-read returns whichever entry won. Racing
         // threads therefore all share the first result, even when it is a cached error.
         cachedCallSiteTable.compareAndSet(indy, null, new CallSiteLoader(target, linkageError));
         return cachedCallSiteTable.get(indy);
      }

      Object get()
      {
         // A failed link fails the same way on every call rather than retrying.
         if (linkageError != null)
         {
            throw linkageError;
         }
         return callSiteInstance;
      }

      /**
       * Arguments are lookup, name, type and extra data, so arguments[2] is the requested
       * MethodType. The result must be a CallSite whose target type equals it exactly.
       */
      static Object site(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite))
            {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2]))
            {
               throw new WrongMethodTypeException();
            }
            return made;
         }
         catch (Error error)
         {
            // Errors such as BootstrapMethodError keep their own type. Any other throwable is
            // wrapped at 529.
            throw error;
         }
         catch (Throwable thrown)
         {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            // Requires a bootstrap whose first parameter is a Lookup and which takes at least two
            // parameters. arguments[2] must be a Class, and the identity handle casts the produced
            // value to it.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
            {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         }
         catch (Error error)
         {
            throw error;
         }
         catch (Throwable thrown)
         {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown)
      {
         // A LinkageError cause is returned directly. Otherwise the matching error is chosen, so
         // NoSuchMethodException becomes NoSuchMethodError and other types fall back to
         // IncompatibleClassChangeError.
         if (thrown.getCause() instanceof LinkageError)
         {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException)
         {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException)
         {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException)
         {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The chosen error's cause is the original cause when there is one, else the reflective
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Works like sneakyThrow, throwing unchecked without wrapping.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
      {
         throw (T) thrown;
      }
   }
}
