/*
 * Draws a rectangle of any size from nine images: four corners at their own size, four edges
 * stretched along one axis and a center stretched along both. Each image comes from a call that
 * takes the launcher and a tile name built from the given base name. Every image, string, builder,
 * measurement and graphics operation goes through a small static wrapper that links a method
 * handle call site on first use and caches it in a shared slot table. The constructor must load
 * the corner and edge images before measuring them, and draw relies on the four border sizes
 * measured there. The bootstrap method turns a site's name and data into an owner class, member
 * name and descriptor, and two nested helpers hold the slot cache and a set of reflective
 * accessors.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Graphics;
import java.awt.Image;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class NinePatch {
	/**
	 * The nine images form a three-by-three grid; corners get only a position in draw, while the
	 * four edges and the center also get a target width and height.
	 */
	private Image topLeft;
	private Image topEdge;
	private Image topRight;
	private Image leftEdge;
	private Image center;
	private Image rightEdge;
	private Image bottomLeft;
	private Image bottomEdge;
	private Image bottomRight;
	
	/**
	 * Border sizes measured once in the constructor: leftWidth from topLeft, rightWidth from
	 * topRight, topHeight from topEdge and bottomHeight from bottomEdge. draw uses these four
	 * values for every tile in that column or row, so bottomLeft and leftEdge are placed as if
	 * they were leftWidth wide too.
	 */
	private int leftWidth;
	private int rightWidth;
	private int topHeight;
	private int bottomHeight;
	
	private Launcher launcher;
	
	public NinePatch(Launcher launcher, String name) {
		// Each tile name is built the same way: a new StringBuilder receives the base name, then
		// the result of StringDecoder.decode, is turned into a String, and that String is passed
		// with the launcher to the image call. The nesting fixes this order, innermost call first.
		this.launcher = launcher;
		
		// Top-left uses cells 4, 3, 2 and 0 in that order (base, suffix, name, image); each later
		// tile uses its own four cells in the same pattern.
		topLeft = loadTopLeft(launcher, nameTopLeft(appendSuffixTopLeft(appendBaseTopLeft(new StringBuilder(), name), StringDecoder.decode(""))));
		topEdge = loadTopEdge(launcher, nameTopEdge(appendSuffixTopEdge(appendBaseTopEdge(new StringBuilder(), name), StringDecoder.decode(""))));
		topRight = loadTopRight(launcher, nameTopRight(appendSuffixTopRight(appendBaseTopRight(new StringBuilder(), name), StringDecoder.decode(""))));
		
		// Middle row: left edge, center and right edge, whose wrappers occupy cells 13 to 24.
		leftEdge = loadLeftEdge(launcher, nameLeftEdge(appendSuffixLeftEdge(appendBaseLeftEdge(new StringBuilder(), name), StringDecoder.decode(""))));
		center = loadCenter(launcher, nameCenter(appendSuffixCenter(appendBaseCenter(new StringBuilder(), name), StringDecoder.decode(""))));
		rightEdge = loadRightEdge(launcher, nameRightEdge(appendSuffixRightEdge(appendBaseRightEdge(new StringBuilder(), name), StringDecoder.decode(""))));
		
		// Bottom row, whose wrappers occupy cells 25 to 36.
		bottomLeft = loadBottomLeft(launcher, nameBottomLeft(appendSuffixBottomLeft(appendBaseBottomLeft(new StringBuilder(), name), StringDecoder.decode(""))));
		bottomEdge = loadBottomEdge(launcher, nameBottomEdge(appendSuffixBottomEdge(appendBaseBottomEdge(new StringBuilder(), name), StringDecoder.decode(""))));
		bottomRight = loadBottomRight(launcher, nameBottomRight(appendSuffixBottomRight(appendBaseBottomRight(new StringBuilder(), name), StringDecoder.decode(""))));
		
		// The measurements must follow the loads above because they read the image fields; each
		// passes null as its second argument. For example, a topLeft that measures 12 gives
		// leftWidth 12 for the whole left column.
		leftWidth = measureLeftWidth(topLeft, null);
		rightWidth = measureRightWidth(topRight, null);
		topHeight = measureTopHeight(topEdge, null);
		bottomHeight = measureBottomHeight(bottomEdge, null);
	}
	
	/**
	 * Splits the target rectangle into three columns and three rows. Example: x=10, y=20,
	 * width=100, height=60 with borders left 8, right 6, top 5 and bottom 7 gives a middle width
	 * of 86 and a middle height of 48, columns starting at 10, 18 and 104 and rows starting at 20,
	 * 25 and 73, so the right column ends at 110 and the bottom row at 80.
	 */
	public final void draw(Graphics g, int x, int y, int width, int height) {
		// If width is smaller than leftWidth plus rightWidth this goes negative and is passed on
		// unchanged to the stretch calls; no clamping is done here, and the same holds for
		// horizontalHeight.
		int verticalWidth = width - leftWidth - rightWidth;
		int horizontalHeight = height - topHeight - bottomHeight;
		// Equals x + width - rightWidth, the left side of the right column.
		int verticalRight = x + leftWidth + (width - leftWidth - rightWidth);
		int horizontalBottom = y + height - bottomHeight;
		int verticalInside = x + leftWidth;
		int horizontalInside = y + topHeight;
		
		// Left column: corners take only a position, the edge also takes leftWidth and the middle
		// height. The trailing null fills the last parameter, and every boolean result is
		// discarded.
		drawTopLeft(g, topLeft, x, y, null);
		drawLeftEdge(g, leftEdge, x, horizontalInside, leftWidth, horizontalHeight, null);
		drawBottomLeft(g, bottomLeft, x, horizontalBottom, null);
		
		// Middle column: the top and bottom edges are stretched to verticalWidth horizontally, and
		// the center is stretched on both axes.
		drawTopEdge(g, topEdge, verticalInside, y, verticalWidth, topHeight, null);
		drawCenter(g, center, verticalInside, horizontalInside, verticalWidth, horizontalHeight, null);
		drawBottomEdge(g, bottomEdge, verticalInside, horizontalBottom, verticalWidth, bottomHeight, null);
		
		// The right column starts at verticalRight, so its right side lands on x + width.
		drawTopRight(g, topRight, verticalRight, y, null);
		drawRightEdge(g, rightEdge, verticalRight, horizontalInside, rightWidth, horizontalHeight, null);
		drawBottomRight(g, bottomRight, verticalRight, horizontalBottom, null);
	}
	
	// Decodes owner class, member name and descriptor from the encoded data, keyed by the call name, and links the target.
	private static Object bootstrap(Object lookup, Object name, Object type, Object data) {
		// Any failure in decoding, class loading or lookup is caught below and replaced by a
		// BootstrapMethodError with no cause, so the original reason is not kept.
		MethodHandle target;
		try {
			// a to d are the running keystream state. They are never reset between blocks, so data
			// must be decoded from index 0 in order.
			int a = 0;
			int b = 0;
			int c = 0;
			int d = 0;
			// Key words pack the first eight name characters in pairs, the odd-indexed one in the
			// high half: keys[0] = all[1] << 16 | all[0]. A name shorter than eight characters
			// throws ArrayIndexOutOfBoundsException, which ends as BootstrapMethodError.
			int[] keys = new int[4];
			char[] all;
			// name and data may arrive as char[] or String. For a String the cast throws
			// ClassCastException, and the fallback uses toCharArray.
			try {
				all = (char[]) name;
			} catch (Exception ex) {
				all = ((String) name).toCharArray();
			}
			keys[0] = all[1] << 16 | all[0];
			keys[1] = all[3] << 16 | all[2];
			keys[2] = all[5] << 16 | all[4];
			keys[3] = all[7] << 16 | all[6];
			char[] chars;
			try {
				// When data is a char[] it is decoded in place, so the caller's array is changed;
				// a String yields a fresh array from toCharArray.
				chars = (char[]) data;
			} catch (Exception ex) {
				chars = ((String) data).toCharArray();
			}
			// At the start of every eight-character block the state is stirred for 48 rounds,
			// round j mixing in keys[j % 4] + j, before that block is XORed.
			for (int i = 0; i < chars.length; i++) {
				if (i % 8 == 0) {
					for (int j = 0; j <= 8 * 6 - 1; j++) {
						b += a + (a << 6 ^ a >> 8) + (keys[j % 4] + j);
						a += b + (b << 6 ^ b >> 8) + (keys[j % 4] + j);
						d += c + (c << 6 ^ c >> 8) + (keys[j % 4] + j);
						c += d + (d << 6 ^ d >> 8) + (keys[j % 4] + j);
					}
				}
				// Block positions 0 and 4 take bits 16 to 31 of a, 1 and 5 the low 16 bits of b, 2
				// and 6 bits 16 to 31 of c, and 3 and 7 the low 16 bits of d. A compound XOR on a
				// char keeps only the low 16 bits of the int result.
				switch (i % 8) {
					case 0:
						chars[i] ^= a >> 16;
						break;
					case 1:
						chars[i] ^= b;
						break;
					case 2:
						chars[i] ^= c >> 16;
						break;
					case 3:
						chars[i] ^= d;
						break;
					case 4:
						chars[i] ^= a >> 16;
						break;
					case 5:
						chars[i] ^= b;
						break;
					case 6:
						chars[i] ^= c >> 16;
						break;
					case 7:
						chars[i] ^= d;
						break;
				}
			}
			// Decoded layout: chars[0] selects the lookup kind and chars[1] is the owner name
			// length n. The owner name fills 2..n+1, chars[n+2] is the member name length m, the
			// member name starts at n+3, and the descriptor takes the rest. Example: n=5 and m=3
			// put the owner at 2..6, m at 7, the name at 8..10 and the descriptor from 11 onward.
			Class owner = Class.forName(new String(chars, 2, chars[1]));
			int nameStart = chars[1] + 3;
			int nameLength = chars[chars[1] + 2];
			int descriptorStart = nameStart + nameLength;
			String memberName = new String(chars, nameStart, nameLength);
			// The descriptor is resolved with this class's loader, so every type it names must be
			// visible to that loader.
			MethodType signature = MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), NinePatch.class.getClassLoader());
			// 184 is the invokestatic opcode
			switch (chars[0]) {
				case 184:
					target = ((MethodHandles.Lookup) lookup).findStatic(owner, memberName, signature);
					break;
				// Any other kind value links an instance method, whose handle takes the receiver
				// as its first parameter.
				default:
					target = ((MethodHandles.Lookup) lookup).findVirtual(owner, memberName, signature);
					break;
			}
			// asType adapts the found handle to the call site's type, such as widening to the
			// Object parameters the wrappers use. An impossible conversion throws and becomes a
			// BootstrapMethodError.
			target = target.asType((MethodType) type);
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}
		// A ConstantCallSite fixes the target permanently, and CallSiteLinker caches it per slot,
		// so each site is linked at most once per successful store.
		return new ConstantCallSite(target);
	}
	
	private static Image loadTopLeft(Object arg1, Object arg2) {
		// Slot 0 holds this site. On the first call the site is built through the bootstrap handle
		// with a lookup, a name, imageType and data, and then stored. A LinkageError is stored
		// instead if linking fails, so every later call rethrows it.
		CallSiteLinker linker = CallSiteLinker.cells.get(0);
		if (linker == null) {
			try {
				// keep may return another thread's entry if that thread stored first; the returned
				// entry is the one used either way.
				linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the call's static type, (Object, Object) Image from the argument
			// types and the cast, to equal the target type exactly; site has already checked it
			// against imageType.
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			// pass rethrows any Throwable, checked or not, without wrapping, and never returns.
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodHandle bootstrapHandle() {
		// Slot 1 caches the handle of the static four-Object bootstrap method in this class, which
		// every other slot uses. A failed lookup is converted to the matching LinkageError and
		// cached.
		CallSiteLinker linker = CallSiteLinker.cells.get(1);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(NinePatch.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(1, null, e);
			}
		}
		// Once the lookup has failed, this throws the cached error on every call.
		return (MethodHandle) linker.get();
	}
	
	private static MethodType bootstrapType() {
		// Matches the bootstrap's declared signature of four Object parameters and an Object
		// result, because findStatic needs an exact match.
		Class[] arguments = new Class[4];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		arguments[2] = Object.class;
		arguments[3] = Object.class;
		return MethodType.methodType(Object.class, arguments);
	}
	
	private static MethodType imageType() {
		// Type of the image sites, matching the (Image) cast and the two Object arguments in the
		// load wrappers.
		Class[] arguments = new Class[2];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		return MethodType.methodType(Image.class, arguments);
	}
	
	private static String nameTopLeft(Object arg) {
		// Slot 2: a one-argument String site whose result is the top-left tile name passed to
		// loadTopLeft.
		CallSiteLinker linker = CallSiteLinker.cells.get(2);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodType stringType() {
		// (Object) String, the type used by every name wrapper.
		Class[] arguments = new Class[1];
		arguments[0] = Object.class;
		return MethodType.methodType(String.class, arguments);
	}
	
	private static StringBuilder appendSuffixTopLeft(Object arg1, Object arg2) {
		// Slot 3: a two-argument StringBuilder site that takes the builder and the decoded suffix;
		// the builder it returns goes to nameTopLeft.
		CallSiteLinker linker = CallSiteLinker.cells.get(3);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(3, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodType builderType() {
		// (Object, Object) StringBuilder, shared by all base and suffix wrappers.
		Class[] arguments = new Class[2];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		return MethodType.methodType(StringBuilder.class, arguments);
	}
	
	private static StringBuilder appendBaseTopLeft(Object arg1, Object arg2) {
		// Slot 4: first step of the top-left name, given an empty new builder and the base name;
		// the builder it returns goes to appendSuffixTopLeft.
		CallSiteLinker linker = CallSiteLinker.cells.get(4);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(4, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadTopEdge(Object arg1, Object arg2) {
		// Slot 5: top edge image, with the same linking and failure caching as loadTopLeft; its
		// measured height becomes topHeight.
		CallSiteLinker linker = CallSiteLinker.cells.get(5);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(5, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameTopEdge(Object arg) {
		// Slot 6: turns the top edge builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(6);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixTopEdge(Object arg1, Object arg2) {
		// Slot 7: adds the suffix to the top edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(7);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(7, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseTopEdge(Object arg1, Object arg2) {
		// Slot 8: adds the base name to a fresh top edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(8);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(8, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadTopRight(Object arg1, Object arg2) {
		// Slot 9: top right image; its measured width becomes rightWidth.
		CallSiteLinker linker = CallSiteLinker.cells.get(9);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(9, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameTopRight(Object arg) {
		// Slot 10: turns the top right builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(10);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(10, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixTopRight(Object arg1, Object arg2) {
		// Slot 11: adds the suffix to the top right builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(11);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(11, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseTopRight(Object arg1, Object arg2) {
		// Slot 12: adds the base name to a fresh top right builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(12);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(12, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadLeftEdge(Object arg1, Object arg2) {
		// Slot 13: left edge image, which draw later stretches to leftWidth by the middle height.
		CallSiteLinker linker = CallSiteLinker.cells.get(13);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(13, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameLeftEdge(Object arg) {
		// Slot 14: turns the left edge builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(14);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(14, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixLeftEdge(Object arg1, Object arg2) {
		// Slot 15: adds the suffix to the left edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(15);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(15, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseLeftEdge(Object arg1, Object arg2) {
		// Slot 16: adds the base name to a fresh left edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(16);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(16, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadCenter(Object arg1, Object arg2) {
		// Slot 17: center image, the only tile stretched on both axes in draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(17);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(17, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameCenter(Object arg) {
		// Slot 18: turns the center builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(18);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(18, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixCenter(Object arg1, Object arg2) {
		// Slot 19: adds the suffix to the center builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(19);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(19, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseCenter(Object arg1, Object arg2) {
		// Slot 20: adds the base name to a fresh center builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(20);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(20, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadRightEdge(Object arg1, Object arg2) {
		// Slot 21: right edge image, stretched to rightWidth by the middle height.
		CallSiteLinker linker = CallSiteLinker.cells.get(21);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(21, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameRightEdge(Object arg) {
		// Slot 22: turns the right edge builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(22);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(22, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixRightEdge(Object arg1, Object arg2) {
		// Slot 23: adds the suffix to the right edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(23);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(23, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseRightEdge(Object arg1, Object arg2) {
		// Slot 24: adds the base name to a fresh right edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(24);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(24, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadBottomLeft(Object arg1, Object arg2) {
		// Slot 25: bottom left image, drawn at its own size at the start of the bottom row.
		CallSiteLinker linker = CallSiteLinker.cells.get(25);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(25, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameBottomLeft(Object arg) {
		// Slot 26: turns the bottom left builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(26);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(26, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixBottomLeft(Object arg1, Object arg2) {
		// Slot 27: adds the suffix to the bottom left builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(27);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(27, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseBottomLeft(Object arg1, Object arg2) {
		// Slot 28: adds the base name to a fresh bottom left builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(28);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(28, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadBottomEdge(Object arg1, Object arg2) {
		// Slot 29: bottom edge image; its measured height becomes bottomHeight.
		CallSiteLinker linker = CallSiteLinker.cells.get(29);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(29, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameBottomEdge(Object arg) {
		// Slot 30: turns the bottom edge builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(30);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(30, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixBottomEdge(Object arg1, Object arg2) {
		// Slot 31: adds the suffix to the bottom edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(31);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(31, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseBottomEdge(Object arg1, Object arg2) {
		// Slot 32: adds the base name to a fresh bottom edge builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(32);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(32, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static Image loadBottomRight(Object arg1, Object arg2) {
		// Slot 33: bottom right image, the last tile loaded by the constructor.
		CallSiteLinker linker = CallSiteLinker.cells.get(33);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(33, null, e);
			}
		}
		try {
			return (Image) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static String nameBottomRight(Object arg) {
		// Slot 34: turns the bottom right builder into its tile name.
		CallSiteLinker linker = CallSiteLinker.cells.get(34);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(34, null, e);
			}
		}
		try {
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(arg);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendSuffixBottomRight(Object arg1, Object arg2) {
		// Slot 35: adds the suffix to the bottom right builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(35);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(35, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static StringBuilder appendBaseBottomRight(Object arg1, Object arg2) {
		// Slot 36: adds the base name to a fresh bottom right builder.
		CallSiteLinker linker = CallSiteLinker.cells.get(36);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(36, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static int measureLeftWidth(Object arg1, Object arg2) {
		// Slot 37: measures leftWidth. The (int) cast on invokeExact makes the call type return
		// int, which must match intType exactly.
		CallSiteLinker linker = CallSiteLinker.cells.get(37);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(37, null, e);
			}
		}
		try {
			return (int) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodType intType() {
		// (Object, Object) int, the type of the four measurement sites.
		Class[] arguments = new Class[2];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		return MethodType.methodType(int.class, arguments);
	}
	
	private static int measureRightWidth(Object arg1, Object arg2) {
		// Slot 38: measures rightWidth from topRight.
		CallSiteLinker linker = CallSiteLinker.cells.get(38);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(38, null, e);
			}
		}
		try {
			return (int) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static int measureTopHeight(Object arg1, Object arg2) {
		// Slot 39: measures topHeight from topEdge.
		CallSiteLinker linker = CallSiteLinker.cells.get(39);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(39, null, e);
			}
		}
		try {
			return (int) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static int measureBottomHeight(Object arg1, Object arg2) {
		// Slot 40: measures bottomHeight from bottomEdge.
		CallSiteLinker linker = CallSiteLinker.cells.get(40);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(40, null, e);
			}
		}
		try {
			return (int) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawTopLeft(Object arg1, Object arg2, int arg3, int arg4, Object arg5) {
		// Slot 41: the top-left corner draw. The boolean return must be declared even though draw
		// discards it, because invokeExact and site both compare the full type.
		CallSiteLinker linker = CallSiteLinker.cells.get(41);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(41, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodType drawType() {
		// Position-only draw type used by the four corner wrappers: two objects, x, y and a
		// trailing object.
		Class[] arguments = new Class[5];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		arguments[2] = int.class;
		arguments[3] = int.class;
		arguments[4] = Object.class;
		return MethodType.methodType(boolean.class, arguments);
	}
	
	private static boolean drawLeftEdge(Object arg1, Object arg2, int arg3, int arg4, int arg5, int arg6, Object arg7) {
		// Slot 42: the left edge draw, with a width and a height after the position.
		CallSiteLinker linker = CallSiteLinker.cells.get(42);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawStretchType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(42, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static MethodType drawStretchType() {
		// Draw type with a width and height added after the position, used by the edge and center
		// wrappers.
		Class[] arguments = new Class[7];
		arguments[0] = Object.class;
		arguments[1] = Object.class;
		arguments[2] = int.class;
		arguments[3] = int.class;
		arguments[4] = int.class;
		arguments[5] = int.class;
		arguments[6] = Object.class;
		return MethodType.methodType(boolean.class, arguments);
	}
	
	private static boolean drawBottomLeft(Object arg1, Object arg2, int arg3, int arg4, Object arg5) {
		// Slot 43: the bottom-left corner draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(43);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(43, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawTopEdge(Object arg1, Object arg2, int arg3, int arg4, int arg5, int arg6, Object arg7) {
		// Slot 44: the top edge draw, stretched to the middle width.
		CallSiteLinker linker = CallSiteLinker.cells.get(44);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawStretchType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(44, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawCenter(Object arg1, Object arg2, int arg3, int arg4, int arg5, int arg6, Object arg7) {
		// Slot 45: the center draw, stretched to the middle width and height.
		CallSiteLinker linker = CallSiteLinker.cells.get(45);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawStretchType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(45, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawBottomEdge(Object arg1, Object arg2, int arg3, int arg4, int arg5, int arg6, Object arg7) {
		// Slot 46: the bottom edge draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(46);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(46, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawStretchType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(46, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawTopRight(Object arg1, Object arg2, int arg3, int arg4, Object arg5) {
		// Slot 47: the top-right corner draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(47);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(47, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(47, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawRightEdge(Object arg1, Object arg2, int arg3, int arg4, int arg5, int arg6, Object arg7) {
		// Slot 48: the right edge draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(48);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(48, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawStretchType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(48, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	private static boolean drawBottomRight(Object arg1, Object arg2, int arg3, int arg4, Object arg5) {
		// Slot 49, the last of the fifty cells: the bottom-right corner draw.
		CallSiteLinker linker = CallSiteLinker.cells.get(49);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(49, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", drawType(), ""), null);
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(49, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) linker.get()).getTarget().invokeExact(arg1, arg2, arg3, arg4, arg5);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
	
	// Reflective accessors that resolve each target method once, walking up superclasses, and cache it.
	private static class ReflectionAccessors {
		/**
		 * One slot per accessor: 0 append, 1 toText, 2 imageExtent, 3 drawImage, 4 imageSize, 5
		 * loadImage, 6 drawScaledImage. A slot stays null until its method is found.
		 */
		private static volatile Object[] methodCache = new Object[7];
		/**
		 * Empty parameter list for the no-argument lookup in toText.
		 */
		private static volatile Class[] noParameterTypes = new Class[0];
		
		static boolean drawScaledImage(Object receiver, Object arg1, int arg2, int arg3, int arg4, int arg5, Object arg6) {
			// Resolution starts at a named class and retries on each superclass after
			// NoSuchMethodException, because getDeclaredMethod only sees methods declared on that
			// exact class. When the chain reaches null, the last NoSuchMethodException is thrown.
			try {
				Class owner = null;
				// Looping on the cache slot means a call that finds the slot already filled skips
				// the lookup entirely.
				while (methodCache[6] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						// setAccessible lets the found method be invoked even when it is not
						// public.
						methodCache[6] = owner.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								int.class, int.class, int.class, int.class,
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[6]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					// The Boolean result is unboxed for the boolean return.
					return (Boolean) ((Method) methodCache[6]).invoke(receiver, arg1, arg2, arg3, arg4, arg5, arg6);
				} catch (InvocationTargetException e) {
					// Unwrapping InvocationTargetException makes callers see the target's own
					// exception.
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				// sneakyThrow rethrows checked exceptions unchanged, so the accessor needs no
				// throws clause.
				throw sneakyThrow(thrown);
			}
		}
		
		static Image loadImage(Object receiver, Object arg) {
			// Same superclass walk, caching in slot 5, for a one-parameter method whose result is
			// cast to Image.
			try {
				Class owner = null;
				while (methodCache[5] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[5] = owner.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[5]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (Image) ((Method) methodCache[5]).invoke(receiver, arg);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		static String toText(Object receiver) {
			// No-argument lookup, cached in slot 1, whose result is cast to String.
			try {
				Class owner = null;
				while (methodCache[1] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[1] = owner.getDeclaredMethod(StringDecoder.decode(""), noParameterTypes);
						((Method) methodCache[1]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (String) ((Method) methodCache[1]).invoke(receiver);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		static StringBuilder append(Object receiver, Object arg) {
			// One-parameter lookup cached in slot 0, whose result is cast to StringBuilder.
			try {
				Class owner = null;
				while (methodCache[0] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[0] = owner.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[0]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (StringBuilder) ((Method) methodCache[0]).invoke(receiver, arg);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		static boolean drawImage(Object receiver, Object arg1, int arg2, int arg3, Object arg4) {
			// Slot 3: a method taking an object, two ints and another object, whose Boolean result
			// is unboxed.
			try {
				Class owner = null;
				while (methodCache[3] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[3] = owner.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")),
								int.class, int.class,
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
					return (Boolean) ((Method) methodCache[3]).invoke(receiver, arg1, arg2, arg3, arg4);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		static int imageSize(Object receiver, Object arg) {
			// Slot 4: a one-parameter method whose Integer result is unboxed to int.
			try {
				Class owner = null;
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
					return (Integer) ((Method) methodCache[4]).invoke(receiver, arg);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		static int imageExtent(Object receiver, Object arg) {
			// Slot 2: same shape as imageSize but cached separately, so the two resolve
			// independently.
			try {
				Class owner = null;
				while (methodCache[2] == null) {
					try {
						if (owner == null) {
							owner = Class.forName(StringDecoder.decode(""));
						}
						methodCache[2] = owner.getDeclaredMethod(StringDecoder.decode(""),
								Class.forName(StringDecoder.decode("")));
						((Method) methodCache[2]).setAccessible(true);
					} catch (NoSuchMethodException e) {
						owner = owner.getSuperclass();
						if (owner == null) {
							throw e;
						}
					}
				}
				try {
					return (Integer) ((Method) methodCache[2]).invoke(receiver, arg);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}
		
		/**
		 * The cast to T is erased, so the Throwable is thrown as is. The RuntimeException return
		 * type only lets callers write throw sneakyThrow(e).
		 */
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tt) throws T {throw (T) tt;}
	}
	
	// Lazily links each call site once and remembers either the result or the linkage error.
	private static final class CallSiteLinker {
		/**
		 * Fifty slots, indices 0 to 49: slot 1 holds the bootstrap handle and each other slot one
		 * call site. A slot is written at most once.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(50);
		/**
		 * Only one of value and error is meaningful; value is null when error is set.
		 */
		final Object value;
		final LinkageError error;
		
		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static CallSiteLinker keep(int index, Object value, LinkageError error) {
			// compareAndSet from null means the first stored entry wins. A losing thread discards
			// its own entry and returns the winner's, so all callers agree on one entry per slot,
			// although a bootstrap may run more than once during a race.
			cells.compareAndSet(index, null, new CallSiteLinker(value, error));
			return cells.get(index);
		}
		
		Object get() {
			// A stored error is rethrown on every call, so a failed link is never retried.
			if (error != null) throw error;
			return value;
		}
		
		static Object site(MethodHandle bootstrap, Object... arguments) {
			// arguments arrive in bootstrap order (lookup, name, type, data), which is why
			// arguments[2] is the expected type.
			try {
				Object call = bootstrap.invokeWithArguments(arguments);
				// The result must be a CallSite whose target type equals the requested type
				// exactly; otherwise ClassCastException or WrongMethodTypeException is raised and
				// then wrapped below.
				if (!(call instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) call).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return call;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
		
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires a bootstrap with at least two parameters whose first is a Lookup. It
				// then invokes the bootstrap and passes the result through identity of type
				// arguments[2], which casts it or fails on a mismatch.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
		
		static LinkageError failure(ReflectiveOperationException e) {
			// A LinkageError cause is returned as is. Otherwise the default
			// IncompatibleClassChangeError is replaced by the error matching the exception kind,
			// checked in order: access, missing method, missing field.
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError linked = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) linked = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) linked = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) linked = new NoSuchFieldError(e.getMessage());
			// The new error's cause is the exception's own cause when present, else the exception
			// itself.
			linked.initCause(e.getCause() == null ? e : e.getCause());
			return linked;
		}
		
		/**
		 * Same unchecked rethrow as sneakyThrow: it never returns, and callers write throw pass(e)
		 * to satisfy the compiler.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {throw (T) t;}
	}
}
