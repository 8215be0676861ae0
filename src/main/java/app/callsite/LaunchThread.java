/*
 * A thread that, while the launcher's working flag is set, makes two linked calls in turn: first
 * one taking a long, then one taking a LaunchLabelTask built from this thread, checking the flag
 * again between them. Each call goes through a call site that is built on first use. The bootstrap
 * method handle is run with a lookup, a key, the site's type and a spec. The bootstrap decrypts
 * the spec to find the target method and wraps it in a ConstantCallSite. Either that site or the
 * linkage error from building it is stored once in a shared atomic slot, so later calls reuse the
 * site or throw the same error again.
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

public final class LaunchThread extends Thread {
  /**
   * Package-private so the flag can be read here and the task built in run can reach this thread's
   * state.
   */
  final Launcher launcher;
  final String label;

  public LaunchThread(Launcher launcher, String name, String label) {
    super(name);
    this.launcher = launcher;
    this.label = label;
  }

  @Override
  public final void run () {
    if (!launcher.working) return;
    try {
      if (false) {
        throw (InterruptedException) null;
      }
      callSiteLong(1852L);
    } catch (InterruptedException e) { }
    // The flag is read again because the first call may run long enough for the launcher to stop
    // working.
    if (!launcher.working) return;
    callSiteObject(new LaunchLabelTask(this));
  }

  /*
    Resolves an encrypted call target: the spec is decrypted with the key and holds
    the kind of call, the owner class, the method name and the method descriptor.
  */
  private static Object bootstrap(Object lookup, Object name, Object type, Object spec) {
    // Any exception below lands in the catch, whose continue leaves the loop because attempt is
    // already 2, so every resolution failure ends in a BootstrapMethodError with no cause.
    int attempt = 0;
    while (attempt == 0) {
      MethodHandle h;
      try {
        attempt = 2;
        int mix0 = 0;
        int mix1 = 0;
        int mix2 = 0;
        int mix3 = 0;
        int[] key = new int[4];
        int keyTries = 0;
        char[] keyChars;
        // The key may come as a char array or as a string.
        while (true) {
          if (keyTries != 0) {
            keyChars = ((String) name).toCharArray();
            break;
          }
          try {
            keyTries = 2;
            keyChars = (char[]) name;
          } catch (Exception e1) {
            continue;
          }
          break;
        }
        // Each key word packs two chars, low char first: chars 0x0001 then 0x0002 give 0x00020001.
        // The key must have at least eight chars.
        key[0] = keyChars[1] << 16 | keyChars[0];
        key[1] = keyChars[3] << 16 | keyChars[2];
        key[2] = keyChars[5] << 16 | keyChars[4];
        key[3] = keyChars[7] << 16 | keyChars[6];
        int specTries = 0;
        char[] specChars;
        // A char[] spec is decrypted in place, so the caller's array is changed; a String spec is
        // decrypted in a copy made by toCharArray.
        while (true) {
          if (specTries != 0) {
            specChars = ((String) spec).toCharArray();
            break;
          }
          try {
            specTries += 2;
            specChars = (char[]) spec;
          } catch (Exception e1) {
            continue;
          }
          break;
        }
        int length = specChars.length;
        for (int k = 0; k < length; k++) {
          // The keystream is remixed every eight characters.
          if (k % 8 == 0) {
            // The mix words are never reset, so each block of eight chars depends on every block
            // before it as well as on the key.
            for (int r = 0; r <= 47; r++) {
              mix1 += mix0 + (mix0 << 6 ^ mix0 >> 8) + (key[r % 4] + r);
              mix0 += mix1 + (mix1 << 6 ^ mix1 >> 8) + (key[r % 4] + r);
              mix3 += mix2 + (mix2 << 6 ^ mix2 >> 8) + (key[r % 4] + r);
              mix2 += mix3 + (mix3 << 6 ^ mix3 >> 8) + (key[r % 4] + r);
            }
          }
          // Even slots take the high half of mix0 or mix2 and odd slots the low half of mix1 or
          // mix3; the cast keeps only 16 bits.
          switch (k % 8) {
          case 0:
            specChars[k] = (char)(mix0 >> 16 ^ specChars[k]);
            break;
          case 1:
            specChars[k] = (char)(mix1 ^ specChars[k]);
            break;
          case 2:
            specChars[k] = (char)(mix2 >> 16 ^ specChars[k]);
            break;
          case 3:
            specChars[k] = (char)(mix3 ^ specChars[k]);
            break;
          case 4:
            specChars[k] = (char)(mix0 >> 16 ^ specChars[k]);
            break;
          case 5:
            specChars[k] = (char)(mix1 ^ specChars[k]);
            break;
          case 6:
            specChars[k] = (char)(mix2 >> 16 ^ specChars[k]);
            break;
          case 7:
            specChars[k] = (char)(mix3 ^ specChars[k]);
            break;
          default:
            break;
          }
        }

        // Plain layout: [0] call kind, [1] owner name length n, then the owner name, [n+2] method
        // name length m, then the name, then the descriptor. With n=3 and m=4 the owner spans 2 to
        // 4, the name 6 to 9, and the descriptor starts at 10.
        Class owner = Class.forName(new String(specChars, 2, specChars[1]));
        MethodHandle found;
        // 0xB8 is the invokestatic opcode; anything else is looked up as a virtual method.
        switch (specChars[0]) {
        case '\u00b8':
          found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(specChars, specChars[1] + 3, specChars[specChars[1] + 2]), MethodType.fromMethodDescriptorString(new String(specChars, specChars[1] + specChars[specChars[1] + 2] + 3, specChars.length - (specChars[1] + specChars[specChars[1] + 2] + 3)), LaunchThread.class.getClassLoader()));
          break;
        default:
          found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(specChars, specChars[1] + 3, specChars[specChars[1] + 2]), MethodType.fromMethodDescriptorString(new String(specChars, specChars[1] + specChars[specChars[1] + 2] + 3, specChars.length - (specChars[1] + specChars[specChars[1] + 2] + 3)), LaunchThread.class.getClassLoader()));
          break;
        }

        // asType adapts the found handle to the type the call site asks for, for example (J)V for
        // the long site; an incompatible type throws and ends in the error path.
        h = found.asType((MethodType) type);
      } catch (Exception e1) {
        continue;
      }
      return new ConstantCallSite(h);
    }
    throw new BootstrapMethodError();
  }

  private static void callSiteLong(long p0) {
    // Slot 0 holds the long site, slot 1 the bootstrap handle and slot 2 the object site.
    CallLinkage linked = CallLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0,
            CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longSiteType(),
            ""),
            null);
      } catch (LinkageError error) {
        // BootstrapMethodError is a LinkageError, so a failed bootstrap is stored and thrown again
        // on every later call instead of being retried.
        linked = CallLinkage.keep(0, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(p0);
    } catch (Throwable thrown) {
      // Throwables from the target, checked ones included, leave unchanged because pass throws
      // them without wrapping.
      throw CallLinkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallLinkage linked = CallLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(LaunchThread.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective lookup failures are changed into the matching LinkageError so they can be
        // stored like other linkage failures.
        linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, null, error);
      }
    }
    // get throws the stored error if the lookup failed.
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType longSiteType() {
    Class<?>[] parameters = {long.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static void callSiteObject(Object p0) {
    CallLinkage linked = CallLinkage.cells.get(2);
    if (linked == null) {
      try {
        // The same steps as the long site, but the site is typed (Object)void so that invokeExact
        // accepts the task argument.
        linked = CallLinkage.keep(2,
            CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectSiteType(),
            ""),
            null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(p0);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  private static MethodType objectSiteType() {
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static class ReflectiveCalls {
    private static volatile Object[] methodCache = new Object[2];
    private static volatile Class[] classCache = new Class[0];

    static void invokeObject(Object o) {
      try {
        Class c = null;
        while (methodCache[1] == null) {
          try {
            if (c == null) {
              c = Class.forName(StringDecoder.decode(""));
            }
            methodCache[1] = c.getDeclaredMethod(StringDecoder.decode(""),
                Class.forName(StringDecoder.decode("")));
            ((Method) methodCache[1]).setAccessible(true);
          } catch (NoSuchMethodException e) {
            c = c.getSuperclass();
            if (c == null) {
              throw e;
            }
          }
        }
        try {
          ((Method) methodCache[1]).invoke(null, o);
          return;
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    }

    static void invokeLong(long value) {
      try {
        Class c = null;
        while (methodCache[0] == null) {
          try {
            if (c == null) {
              c = Class.forName(StringDecoder.decode(""));
            }
            methodCache[0] = c.getDeclaredMethod(StringDecoder.decode(""), long.class);
            ((Method) methodCache[0]).setAccessible(true);
          } catch (NoSuchMethodException e) {
            c = c.getSuperclass();
            if (c == null) {
              throw e;
            }
          }
        }
        try {
          ((Method) methodCache[0]).invoke(null, value);
          return;
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
    }
  }

  /*
    Lazy initialization of call sites
  */
  private static final class CallLinkage {
    /**
     * Each slot is written at most once; a slot that is still null means not yet linked.
     */
    static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * When two threads link at once, compareAndSet lets only the first result stay, and each of
     * them returns that stored value.
     */
    static CallLinkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallLinkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    /**
     * The arguments are lookup, name, type and spec, so index 2 is the call site type, which the
     * target must match exactly for the later invokeExact calls.
     */
    static Object site(MethodHandle bsm, Object... staticArgs) {
      try {
        Object site = bsm.invokeWithArguments(staticArgs);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        } else {
          if (!((CallSite) site).getTarget().type().equals(staticArgs[2])) {
            throw new WrongMethodTypeException();
          }

          return site;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bsm, Object... staticArgs) {
      try {
        if (bsm.type().parameterCount() >= 2 && bsm.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>) staticArgs[2]).invoke(bsm.invokeWithArguments(staticArgs));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A cause that is already a LinkageError is returned as is.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      } else {
        // Later checks override earlier ones, so a NoSuchMethodException becomes a
        // NoSuchMethodError, and any type not listed falls back to IncompatibleClassChangeError.
        LinkageError error = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
          error = new IllegalAccessError(e.getMessage());
        }

        if (e instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(e.getMessage());
        }

        if (e instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(e.getMessage());
        }

        // The cause is the original cause if there is one, otherwise the exception itself.
        error.initCause(e.getCause() == null ? e : e.getCause());
        return error;
      }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
