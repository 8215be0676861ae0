/*
 * Draws a toolbar button for a launcher window and routes every scaling, drawing and listener call
 * through lazily linked call sites. The constructor scales the bounds and attaches two listeners.
 * paint then picks a background image from the pressed and hovered flags and centres the label,
 * caching its x position after the first paint. Each private static helper owns one slot in
 * CallSiteLinkage.cells. On first use it calls bootstrap, which decodes a data string into an
 * owner class, a method name and a descriptor, then resolves that method and stores the call site,
 * or the linkage error, for every later call. ReflectiveCalls offers the same kinds of calls
 * through core reflection, with its own method cache.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ToolbarButton {
    /**
     * Left x of the label. -1 means it has not been measured yet; paint sets it once and never
     * recomputes it, so a later change to bounds or label does not move it.
     */
    private int labelX;
    /**
     * Button rectangle already passed through the scale helpers; paint draws the background over
     * it and centres the label in it.
     */
    final Rectangle bounds;
    final Launcher launcher;

    private String label;

    /**
     * Read by paint: pressed takes priority over hovered when choosing the image, and pressed also
     * shifts the label down.
     */
    boolean hovered, pressed;
    /**
     * Defaults to false, so paint draws nothing until something sets it to true.
     */
    public boolean visible;
    /**
     * Each coordinate goes through its own call site (slots 0, 2, 3 and 4), so the first
     * construction links all four, and the two listener attachments link slots 5 and 6.
     */
    public ToolbarButton(Launcher launcher, String label, int x, int y, int w, int h) {
        this.launcher = launcher;
        // Sentinel checked in paint; any real left edge is expected to differ from -1.
        this.labelX = -1;
        this.label = label;
        bounds = new Rectangle(scaleX(x), scaleY(y), scaleWidth(w), scaleHeight(h));

        attachHoverTracker(launcher, new HoverTracker(this, launcher));
        attachClickHandler(launcher, new ClickHandler(this, launcher));
    }

    public final void paint (Graphics g) {
        if (!visible) return;
        setColor(g, Color.WHITE);
        // Pressed wins over hovered, so a press while hovering shows the pressed image.
        Object img = pressed ? launcher.pressedImage : hovered ? launcher.hoverImage : launcher.normalImage;
        drawBackground(img, g, bounds.x, bounds.y, bounds.width, bounds.height);
        // Measured on the first visible paint only. Example: bounds.x 100, bounds.width 80, text
        // width 31 gives 80/2 - 31/2 = 40 - 15 = 25 through integer division, then labelX = 100 +
        // toPixels(25).
        if (labelX == -1) {
            int w = stringWidth(launcher.font, label);
            labelX = bounds.x + toPixels(bounds.width / 2 - w / 2);
        }
        // Vertical centre plus half the font height gives the baseline. Example: y 10, height 30,
        // fontHeight 12 gives 10 + 15 + 6 = 31, less the converted offset of 2.
        int y = bounds.y + bounds.height / 2 + launcher.fontHeight / 2 - offsetY(2);
        // Moves the text down while pressed so the label appears to sink with the button.
        if (pressed) y += scaleNudge(1);
        drawString(g, label, labelX, y);
    }

    /**
     * Has no body, so calling it leaves the hover and press flags and the cached label position
     * unchanged.
     */
    void reset() {
    }

   // Decodes the call site data with a key taken from the name and links the described method.
   private static Object bootstrap(Object lookup, Object name, Object type, Object data) {
      MethodHandle handle;
      try {
         // Four running state words. They are never reset inside the loop, so the output for each
         // block depends on all earlier mixing and decoding has to start at index 0.
         int h0 = 0;
         int h1 = 0;
         int h2 = 0;
         int h3 = 0;
         int[] key = new int[4];
         char[] keyChars;
         try {
            // A failed cast throws ClassCastException, which is caught so the String form can be
            // tried. A value that is neither type fails the second cast, and the outer catch turns
            // that into BootstrapMethodError.
            keyChars = (char[]) name;
         } catch (Exception e) {
            keyChars = ((String) name).toCharArray();
         }

         // Packs the first eight chars into four ints, with the odd-indexed char in the high half.
         // For example, chars 0x61 and 0x62 give 0x00620061. A name shorter than eight chars
         // throws ArrayIndexOutOfBoundsException, which ends as BootstrapMethodError.
         key[0] = keyChars[1] << 16 | keyChars[0];
         key[1] = keyChars[3] << 16 | keyChars[2];
         key[2] = keyChars[5] << 16 | keyChars[4];
         key[3] = keyChars[7] << 16 | keyChars[6];

         char[] chars;
         try {
            chars = (char[]) data;
         } catch (Exception e) {
            chars = ((String) data).toCharArray();
         }

         // XORs each char in place with 16 bits of one state word. Applying the same pass again
         // restores the input. When data is a char[], the caller's array itself is overwritten.
         int length = chars.length;
         for (int i = 0; i < length; i++) {
            // the key state is mixed again before every block of eight chars
            if (i % 8 == 0) {
               // 48 rounds, each using key[round % 4] plus the round number. Together the rounds
               // cycle through every key word twelve times.
               for (int round = 0; round <= 47; round++) {
                  h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[round % 4] + round);
                  h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[round % 4] + round);
                  h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[round % 4] + round);
                  h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[round % 4] + round);
               }
            }

            // i is never negative, so i % 8 is always in 0 to 7 and the default branch is never
            // taken. Positions 0 and 4 both use the high half of h0, 1 and 5 the low half of h1,
            // and so on.
            switch (i % 8) {
               case 0:
                  chars[i] = (char) (h0 >> 16 ^ chars[i]);
                  break;
               case 1:
                  chars[i] = (char) (h1 ^ chars[i]);
                  break;
               case 2:
                  chars[i] = (char) (h2 >> 16 ^ chars[i]);
                  break;
               case 3:
                  chars[i] = (char) (h3 ^ chars[i]);
                  break;
               case 4:
                  chars[i] = (char) (h0 >> 16 ^ chars[i]);
                  break;
               case 5:
                  chars[i] = (char) (h1 ^ chars[i]);
                  break;
               case 6:
                  chars[i] = (char) (h2 >> 16 ^ chars[i]);
                  break;
               case 7:
                  chars[i] = (char) (h3 ^ chars[i]);
                  break;
               default:
                  break;
            }
         }

         // Decoded layout: chars[0] is a tag, chars[1] is the owner length n, and the owner name
         // follows from index 2. chars[n+2] is the method name length m, the name starts at n+3,
         // and the descriptor runs from n+m+3 to the end. Example: n 5, m 3 puts the owner in 2 to
         // 6, the length in 7, the name in 8 to 10 and the descriptor from 11.
         Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
         MethodHandle found;
         // tag 0xb8 selects a static method, any other tag a virtual one
         switch (chars[0]) {
            case '\u00b8':
               // A virtual handle takes the receiver as an extra first parameter, which is why the
               // two-Object helper types can target one-argument instance methods. The descriptor
               // is resolved with this class's loader.
               found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ToolbarButton.class.getClassLoader()));
               break;
            default:
               found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ToolbarButton.class.getClassLoader()));
               break;
         }

         // Adapts the found handle to the call site type, for example by casting Object arguments
         // to the real receiver and parameter types. If no such conversion exists, the exception
         // is caught and rethrown as BootstrapMethodError.
         handle = found.asType((MethodType) type);
      } catch (Exception e) {
         throw new BootstrapMethodError();
      }
      // ConstantCallSite fixes the target, so each slot keeps one method for the life of the
      // class.
      return new ConstantCallSite(handle);
   }

   /**
    * Linking pattern shared by every helper below: read the slot, link on first use, and cache
    * either the call site or the LinkageError so a failed link fails the same way on each later
    * call.
    */
   private static int scaleX(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            // Arguments are passed in the order bootstrap expects: lookup, name, call type, data.
            // link compares the resulting target type with the third argument.
            linked = CallSiteLinkage.cache(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(0, null, error);
         }
      }

      try {
         // The (int) cast and the float argument give invokeExact the symbolic type (float)int.
         // Changing either one makes the call throw WrongMethodTypeException at run time.
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         // Rethrows any Throwable unchanged, including checked ones, without wrapping it.
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 1 holds the handle to this class's static bootstrap method. Every helper calls this
    * before linking, so a failed lookup is cached once and then rethrown for every slot that still
    * needs linking.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(1, MethodHandles.lookup().findStatic(ToolbarButton.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Converts reflective failures such as NoSuchMethodException into the matching
            // LinkageError, so cache and get only ever handle LinkageError.
            linked = CallSiteLinkage.cache(1, null, CallSiteLinkage.toError(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // Four Object parameters returning Object, matching bootstrap's declared signature.
      // findStatic fails if the two differ.
      Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType floatToIntType() {
      // Call type for the float-to-int helpers, used by slots 0, 2, 3, 4, 10, 11 and 12.
      Class<?>[] parameters = {float.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Same steps as scaleX, using slot 2.
    */
   private static int scaleY(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(2, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Same steps as scaleX, using slot 3.
    */
   private static int scaleWidth(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(3, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Same steps as scaleX, using slot 4.
    */
   private static int scaleHeight(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(4, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 5. The invokeExact call stands alone as a statement, so its symbolic return type is
    * void, which matches twoObjectsToVoidType.
    */
   private static void attachHoverTracker(Object component, Object listener) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(5, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(component, listener);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   private static MethodType twoObjectsToVoidType() {
      // Shared by slots 5, 6 and 7. The parameters are declared Object, and bootstrap's asType
      // casts them back to the real types.
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Same steps as attachHoverTracker, using slot 6.
    */
   private static void attachClickHandler(Object component, Object listener) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(6, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(component, listener);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 7. Graphics and Color arrive as Object, so the exact call type stays
    * (Object,Object)void.
    */
   private static void setColor(Object graphics, Object color) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(7, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(graphics, color);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 8. The six arguments must keep this order and these static types to match
    * objectsAndRectToVoidType exactly.
    */
   private static void drawBackground(Object image, Object graphics, int x, int y, int width, int height) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsAndRectToVoidType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(8, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(image, graphics, x, y, width, height);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   private static MethodType objectsAndRectToVoidType() {
      Class<?>[] parameters = {Object.class, Object.class, int.class, int.class, int.class, int.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Slot 9. The (int) cast on the invoke result gives the call type (Object,Object)int.
    */
   private static int stringWidth(Object font, Object text) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(9, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(font, text);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   private static MethodType twoObjectsToIntType() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Slot 10, used only for the label x offset in paint.
    */
   private static int toPixels(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(10, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 11, used for the baseline adjustment in paint.
    */
   private static int offsetY(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(11, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 12, used for the downward shift of the label while pressed.
    */
   private static int scaleNudge(float value) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", floatToIntType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(12, null, error);
         }
      }

      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   /**
    * Slot 13 is the last index in cells. A new helper needs a new index, and cells must be
    * enlarged to hold it.
    */
   private static void drawString(Object graphics, Object text, int x, int y) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.cache(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsAndPointToVoidType(), ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.cache(13, null, error);
         }
      }

      try {
         ((CallSite) linked.get()).getTarget().invokeExact(graphics, text, x, y);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrow(thrown);
      }
   }

   private static MethodType objectsAndPointToVoidType() {
      Class<?>[] parameters = {Object.class, Object.class, int.class, int.class};
      return MethodType.methodType(void.class, parameters);
   }

   // Reflective calls that look their target method up once, walking up the superclasses, and cache it.
   private static class ReflectiveCalls {
      private static volatile Class[] paramTypes = new Class[0];
      /**
       * Each reflective method owns one index from 0 to 8. A slot stays null until its lookup
       * succeeds, so a failed lookup is tried again on the next call.
       */
      private static volatile Object[] methodCache = new Object[9];

      /**
       * Loads the owner class once, then looks for a declared method, moving to the superclass on
       * each NoSuchMethodException. Past the top of the hierarchy, owner becomes null and the last
       * exception is thrown. setAccessible lets non-public methods be invoked.
       */
      static void reflectAttachHoverTracker(Object target, Object argument) {
         try {
            Class<?> owner = null;
            while (methodCache[7] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[7] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[7]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) methodCache[7]).invoke(target, argument);
               return;
            } catch (InvocationTargetException e) {
               // Unwraps the target's own exception so callers see what the method threw rather
               // than the reflection wrapper.
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Same lookup and invoke steps as reflectAttachHoverTracker, using slot 8.
       */
      static void reflectAttachClickHandler(Object target, Object argument) {
         try {
            Class<?> owner = null;
            while (methodCache[8] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[8] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[8]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) methodCache[8]).invoke(target, argument);
               return;
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 1. The four int.class parameter types must match the target method exactly, because
       * getDeclaredMethod does no widening.
       */
      static void reflectDrawBackground(Object target, Object argument, int x, int y, int width, int height) {
         try {
            Class<?> owner = null;
            while (methodCache[1] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[1] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")),
                        int.class, int.class, int.class, int.class);
                  ((Method) methodCache[1]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) methodCache[1]).invoke(target, argument, x, y, width, height);
               return;
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 4. The Integer result of invoke is unboxed to int on return.
       */
      static int reflectStringWidth(Object target, Object argument) {
         try {
            Class<?> owner = null;
            while (methodCache[4] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[4] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[4]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               return (Integer) ((Method) methodCache[4]).invoke(target, argument);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 5. It is invoked with a null receiver, so the method found must be static.
       */
      static int reflectScale(float value) {
         try {
            Class<?> owner = null;
            while (methodCache[5] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[5] = owner.getDeclaredMethod(StringDecoder.decode(""), float.class);
                  ((Method) methodCache[5]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               return (Integer) ((Method) methodCache[5]).invoke(null, value);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 0, invoked as a static method in the same way as reflectScale.
       */
      static int reflectToPixels(float value) {
         try {
            Class<?> owner = null;
            while (methodCache[0] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[0] = owner.getDeclaredMethod(StringDecoder.decode(""), float.class);
                  ((Method) methodCache[0]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               return (Integer) ((Method) methodCache[0]).invoke(null, value);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 3, a one-argument instance method invoked on target.
       */
      static void reflectSetColor(Object target, Object argument) {
         try {
            Class<?> owner = null;
            while (methodCache[3] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[3] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")));
                  ((Method) methodCache[3]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) methodCache[3]).invoke(target, argument);
               return;
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 2. The argument's class comes first, followed by two int parameters.
       */
      static void reflectDrawString(Object target, Object argument, int x, int y) {
         try {
            Class<?> owner = null;
            while (methodCache[2] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[2] = owner.getDeclaredMethod(StringDecoder.decode(""),
                        Class.forName(StringDecoder.decode("")),
                        int.class, int.class);
                  ((Method) methodCache[2]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               ((Method) methodCache[2]).invoke(target, argument, x, y);
               return;
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * Slot 6, invoked as a static float-to-int method.
       */
      static int reflectOffsetY(float value) {
         try {
            Class<?> owner = null;
            while (methodCache[6] == null) {
               try {
                  if (owner == null) {
                     owner = Class.forName(StringDecoder.decode(""));
                  }
                  methodCache[6] = owner.getDeclaredMethod(StringDecoder.decode(""), float.class);
                  ((Method) methodCache[6]).setAccessible(true);
               } catch (NoSuchMethodException e) {
                  owner = owner.getSuperclass();
                  if (owner == null) {
                     throw e;
                  }
               }
            }
            try {
               return (Integer) ((Method) methodCache[6]).invoke(null, value);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         } catch (Throwable thrown) {
            throw rethrow(thrown);
         }
      }

      /**
       * T is inferred as RuntimeException at each call, so checked exceptions escape without being
       * declared. The return type lets callers write throw rethrow(...).
       */
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   // Holds each linked call site, or the error its linkage failed with, in a fixed slot.
   private static final class CallSiteLinkage {
      /**
       * Fourteen slots, 0 to 13, one per helper plus slot 1 for the bootstrap handle.
       * compareAndSet on this array keeps the first stored entry.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);
      final Object target;
      final LinkageError error;

      /**
       * Every caller sets exactly one of target and error and passes null for the other.
       */
      CallSiteLinkage(Object target, LinkageError error) {
         this.target = target;
         this.error = error;
      }

      /**
       * The first writer wins. A thread that loses the race gets the winner's entry, so all
       * threads share one call site per slot even when bootstrap ran more than once.
       */
      static CallSiteLinkage cache(int index, Object initializer, LinkageError init) {
         cells.compareAndSet(index, null, new CallSiteLinkage(initializer, init));
         return cells.get(index);
      }

      /**
       * A cached failure throws the same LinkageError instance on every call.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.target;
         }
      }

      /**
       * Expects its arguments as lookup, name, call type and data. Errors, including
       * BootstrapMethodError from bootstrap, pass through unchanged, while any other Throwable is
       * wrapped.
       */
      static Object link(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. Its result
       * goes through identity of args[2], which casts it to that class or unboxes it to that
       * primitive, and a mismatch ends as BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class<?>)args[2]);
               Object made = bootstrap.invokeWithArguments(args);
               return identity.invoke(made);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns a LinkageError cause as it is. Otherwise the later checks override the earlier
       * ones: IncompatibleClassChangeError by default, then IllegalAccessError, NoSuchMethodError
       * or NoSuchFieldError. Example: a NoSuchMethodException with no cause becomes a
       * NoSuchMethodError whose cause is that exception.
       */
      static LinkageError toError(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as in ReflectiveCalls, used by the call-site helpers.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
