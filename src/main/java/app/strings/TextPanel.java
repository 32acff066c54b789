/*
 * Runs a settings screen that lays out one button per parsed option record in a grid, changes or
 * resets a record when its button is pressed, and shows a wrapped description box once the pointer
 * rests over an entry. Display strings come from an encrypted table: the static initializer
 * decrypts it into decodedNames, and each decodeStringN links a call site whose first run decrypts
 * one slot through decryptString and then pins the result as a constant. initGui builds the grid
 * and the two bottom buttons, and drawScreen tracks pointer rest and calls placeElements.
 * actionPerformed and mouseClicked change records, set dirty and refresh captions through
 * updateLineText. Closing through the id-200 button calls Shaders.refresh and Shaders.flush only
 * when dirty, then returns to the owner screen.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends Screen and uses its width, height, elements, fontRenderer and stateBuilder members,
 * which are not declared here. Every instance method wraps its body so that any throwable leaves
 * unchanged through rethrow.
 */
public class TextPanel extends Screen {
   /**
    * Pointer position recorded the last time drawScreen saw a move of more than 5 pixels on either
    * axis. It starts at 0, as lastY does.
    */
   private int lastX = (int) ((long) -1459309587 ^ -1459309587);
   /**
    * Encrypted entries, one per slot, set once by the static initializer. decryptString reads
    * decodedNames[slot] as ISO-8859-1 bytes and never writes it.
    */
   private static final String[] decodedNames;
   /**
    * Decrypted text per slot. decryptString fills it on the first request for a slot and returns
    * the stored string after that.
    */
   private static final String[] decodedCache;
   /**
    * Per-thread decryption objects keyed by Thread.getId. Each value is an Object[3] holding the
    * Cipher at 0, the SecretKeyFactory at 1 and an 8-byte zero IV at 2, created on that thread's
    * first miss.
    */
   private static final Map cipherCache;
   public static final String ROOT_TITLE;
   private int lastY = (int) ((long) 430900831 ^ 430900831);
   /**
    * Every guarded throw null in this class raises a NullPointerException once this public flag is
    * true. It starts false, and the loops in the static initializer depend on that.
    */
   public static boolean assertionsDisabled;
   /**
    * Base value that each method XORs with its own constant to form the key local it passes to
    * decodeStringN. decryptString uses that value both to pick the slot and as the DES key, so the
    * constants at a call site must change together with the index beside them.
    */
   private static final long cipherKey = Bootstrap3.create(0xb65b2a5002e818f1L ^ 0xa6ef4e94421a9ae6L,
         0x3b5302074aa6cff4L ^ 0xee5a464685013974L, MethodHandles.lookup().lookupClass())
         .scale(0x46d52d38a305320L ^ 0x46d15ea37d3f8fdL);
   /**
    * Name this panel was opened for. initGui passes it to Shaders.parse to get the records shown,
    * and a null label leaves tooltip null, so drawScreen falls back to text.
    */
   private String label;
   /**
    * Heading drawn when tooltip is null. The constructor sets a decoded default, and initGui
    * replaces it with a localized string.
    */
   protected String text;
   /**
    * Passed on unchanged to each child panel opened from a NamedDescriptor entry.
    */
   private Context2 parent;
   /**
    * Time in milliseconds of the last recorded pointer move. placeElements draws nothing until 700
    * ms after it.
    */
   private long lastUpdate = 0x2119534af662a26L ^ 0x2119534af662a26L;
   private String tooltip;
   /**
    * Screen pushed back onto stateBuilder when the id-200 button is pressed.
    */
   private Screen owner;
   public static final String EMPTY_TEXT = "";
   public static final String ROOT_NAME;
   /**
    * Set after any record value changes on this panel. On close it decides whether Shaders.refresh
    * and Shaders.flush run.
    */
   private boolean dirty;

   // Decrypts the packed string table and resolves the two public constants.
   static {
      try {
         cipherCache = new HashMap<>((int) ((long) -1933771990 ^ -1933771993));
         long seed = cipherKey ^ (0x21c90b0a4455d10bL ^ 0x21c96aede8a26f1fL);
         Cipher instance;
         // A single Cipher decrypts every chunk here. decryptString later builds its own instances
         // for each thread.
         Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Value 2, which is Cipher.DECRYPT_MODE.
         int mode = (int) ((long) -1470772691 ^ -1470772689);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1263267397 ^ 1263267405)];
         // The DES key is the seed split big-endian: byte 0 is seed >>> 56, and for i from 1 to 7,
         // byte i is (seed << 8*i) >>> 56. Decryption uses CBC with an 8-byte zero IV.
         keyBytes[(int) ((long) 258701531 ^ 258701531)] = (byte) (int) (seed >>> (int) ((long) -1553210828 ^ -1553210868));
         int keyIndex = (int) ((long) -243340076 ^ -243340075);
         while (keyIndex < (int) ((long) 1978416684 ^ 1978416676)) {
            keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -48379525 ^ -48379533)
                  >>> (int) ((long) -2017886557 ^ -2017886565));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) 1554552187 ^ 1554552179)]));
         // Room for 16 decrypted entries, the same size as decodedCache. A table with more chunks
         // would throw on the store.
         String[] names = new String[(int) ((long) -921235747 ^ -921235763)];
         int count = (int) ((long) 1604140142 ^ 1604140142);
         String packed = "";
         int packedLength = ""
               .length();
         int chunkLength = (int) ((long) 1603550901 ^ 1603550869);
         // offset starts at -1 so that the increment before the first substring gives 0. After
         // that, each chunk's length is read from the char just before it, which the next
         // increment skips.
         int offset = (int) ((long) -2045391841 ^ 2045391840);
         decode: while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // A nonzero pass sends the first segment through the default branch. When that segment
            // runs out, the packed text, length and offset are reset and pass becomes 0 for the
            // second segment.
            int pass = (int) ((long) 490315635 ^ -490315636);
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // Each chunk is decrypted, decoded as modified UTF-8 and interned before it is
               // stored at the next free position.
               String decoded = bytesToString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     names[count++] = decoded;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // Publishing decodedNames and allocating decodedCache must come before the
                     // two constants below, because decodeString0 and decodeString1 end in
                     // decryptString, which reads both arrays.
                     decodedNames = names;
                     decodedCache = new String[(int) ((long) 1094452322 ^ 1094452338)];
                     ROOT_NAME = decodeString0((int) ((long) 1674669508 ^ 1674649465),
                           0x1cfde83678093df1L ^ 0x6365c171b7b56140L ^ seed);
                     ROOT_TITLE = decodeString1((int) ((long) -1280013613 ^ -1279999773),
                           0x7e0c86c7717c77f1L ^ 0x3ae6fb3a617113c0L ^ seed);
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break decode;
                  default:
                     names[count++] = decoded;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue decode;
                     }
                     packed = "";
                     packedLength = ""
                           .length();
                     chunkLength = (int) ((long) 302559308 ^ 302559324);
                     offset = (int) ((long) 720911948 ^ -720911949);
                     break;
               }
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               pass = (int) ((long) -1440385476 ^ -1440385476);
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves through rethrow unchanged, so initialization of the
         // class fails with it.
         throw rethrow(thrown);
      }
   }

   /**
    * Delegates to the two-argument constructor first, so text, owner and parent are set before
    * label. The tooltip is a decoded prefix followed by the label, handed with the label to
    * Shaders.buildTooltip. It stays null when label is null.
    */
   public TextPanel(Screen owner, Context2 parent, String label) {
      this(owner, parent);
      long key = cipherKey ^ (0x3541ec3c2c97a680L ^ 0x3541a1f5e9d8a862L);
      this.label = label;
      if (label != null) {
         this.tooltip = Shaders.buildTooltip(decodeString8((int) ((long) 1665637882 ^ 1665630418),
               0xd4a5866135fede4dL ^ 0xeb0f1e2643d95d9cL ^ key) + label, label);
      }
   }

   /**
    * Starts with no label, no tooltip and dirty false. text gets a decoded default until initGui
    * replaces it.
    */
   public TextPanel(Screen owner, Context2 parent) {
      super();
      long key = cipherKey ^ (0xcc9974161920750dL ^ 0xcc99185afe3a7d4cL);
      this.label = null;
      this.tooltip = null;
      this.dirty = (int) ((long) 374046371 ^ 374046371) != 0;
      this.text = decodeString9((int) ((long) 1238916090 ^ 1238919427), 0x74611936af873406L ^ 0x14cb9d559c769eaeL ^ key);
      this.owner = owner;
      this.parent = parent;
   }

   /**
    * Turns a description into display lines. The text is expanded with StringUtil.expand and split
    * on a decoded pattern, and each piece is trimmed, given a decoded prefix and cleaned. An empty
    * string yields a zero-length array rather than one empty line.
    */
   private String[] splitLines(String s) {
      try {
         long key = cipherKey ^ (0xea7d8ee5e153f2d5L ^ 0xea7de4f216ae596aL);
         try {
            if (s.length() <= 0) {
               return new String[(int) ((long) -480562492 ^ -480562492)];
            }
         } catch (PayloadException e) {
            throw wrapException(e);
         }
         String[] lines = StringUtil.expand(s,
               decodeString3((int) ((long) -1947267062 ^ -1947260565), 0x6e6ef42a9c681be8L ^ 0x16e34cb03b961922L ^ key))
               .split(decodeString2((int) ((long) 1204377138 ^ 1204382790), 0x2ab6972be159cde1L ^ 0x7a9710dc0cc5cc37L ^ key));
         int i = (int) ((long) 1030764070 ^ 1030764070);
         try {
            while (i < lines.length) {
               lines[i] = decodeString4((int) ((long) -958846819 ^ -958844068),
                     0x174187eb9a15a8cbL ^ 0x5f4a3b108c5d88a2L ^ key) + lines[i].trim();
               lines[i] = StringUtil.clean(lines[i], "");
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // The same array is returned, with its elements replaced in place.
            return lines;
         } catch (PayloadException e) {
            throw wrapException(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Draws the description box of the hovered entry once the pointer has rested long enough.
   private void placeElements(int mouseX, int mouseY, List regions) {
      try {
         long key = cipherKey ^ (0xcab7e3c368d12290L ^ 0xcab79652cbc6e0baL);
         // Nothing is drawn until 700 ms have passed since lastUpdate. drawScreen only calls this
         // while the pointer is still, so the box appears after a rest of that length.
         if (System.currentTimeMillis() >= lastUpdate + (int) ((long) 583066055 ^ 583066491)) {
            // The box is 300 pixels wide and centred: left is width/2 - 150, and right is left +
            // 150 + 150. top starts at height/6 - 7.
            int left = width / (int) ((long) -439511466 ^ -439511468) - (int) ((long) -1212912580 ^ -1212912470);
            int top = height / (int) ((long) -14034707 ^ -14034709) - (int) ((long) -594378927 ^ -594378922);
            shift: {
               try {
                  // If the pointer is at or above top + 98, the box moves down by 105 so it does
                  // not sit under the pointer. Example: height 480 gives top 73; a pointer at y
                  // 120 is within 171, so top becomes 178 and bottom 272.
                  if (mouseY > top + (int) ((long) 1176326981 ^ 1176326951)) {
                     break shift;
                  }
               } catch (PayloadException e) {
                  throw wrapException(e);
               }
               top += 105;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            int right = left + (int) ((long) 519833096 ^ 519833246) + (int) ((long) 820492189 ^ 820492043);
            // The box height is 84 + 10 = 94 pixels, however many lines there are.
            int bottom = top + (int) ((long) 515083430 ^ 515083506) + (int) ((long) 446698353 ^ 446698363);
            // The hovered element comes from elementAt, which scans elements in list order.
            Element region = elementAt(mouseX, mouseY);
            if (region instanceof ItemHolder) {
               // Lines are wrapped to the 300-pixel box width. A ConfigGroup record yields null,
               // and nothing is drawn.
               String[] lines = buildEntryLines(((ItemHolder) region).getRecord(), right - left);
               try {
                  if (lines == null) {
                     return;
                  }
               } catch (PayloadException e) {
                  throw wrapException(e);
               }
               drawGradientRect(left, top, right, bottom, (int) ((long) 471910907 ^ -64960005), (int) ((long) 105555935 ^ -431314977));
               int i = (int) ((long) 2127757804 ^ 2127757804);
               while (i < lines.length) {
                  String line = lines[i];
                  int color = (int) ((long) 585244983 ^ 574618858);
                  if (line.endsWith("")) {
                     color = (int) ((long) -1086463672 ^ -1077755544);
                  }
                  fontRenderer.drawString(line, left + (int) ((long) -1905390113 ^ -1905390118),
                        top + (int) ((long) -1536290976 ^ -1536290971)
                        + i * (int) ((long) 1551730891 ^ 1551730880), color);
                  i++;
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Wraps each entry to maxWidth with the shared renderer's splitIntoLines and flattens the
    * pieces into one array. Null and empty entries are dropped rather than kept as blank rows, so
    * an empty description line takes no space in the hover box.
    */
   private String[] expandLines(int maxWidth, List lines) {
      try {
         long key = cipherKey ^ (0xd14501508f23ee83L ^ 0xd145554ec0aa1515L);
         FontRenderer renderer = Config.getInstance().fontRenderer;
         ArrayList result = new ArrayList<>();
         int i = (int) ((long) 678046864 ^ 678046864);
         while (i < lines.size()) {
            String line = (String) lines.get(i);
            wrap: {
               try {
                  if (line == null || line.length() <= 0) {
                     break wrap;
                  }
               } catch (PayloadException e) {
                  throw wrapException(e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               for (String part : (List<String>) renderer.splitIntoLines(line, maxWidth)) {
                  result.add(part);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         return (String[]) result.toArray(new String[result.size()]);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Bootstrap target: decrypts the string once, then pins the call site to a constant.
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args[0] is the int index and args[1] the long key, gathered by the call site from a
      // decodeStringN call.
      String value = decryptString(((Integer) args[(int) ((long) -1746200453 ^ -1746200453)]).intValue(),
            ((Long) args[(int) ((long) -1467092278 ^ -1467092277)]).longValue());
      // After the first decryption, the site's target becomes a constant that drops both (int,
      // long) arguments, so later calls through the same site return the stored string without
      // decrypting. This first call returns the value directly.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[(int) ((long) -276470798 ^ -276470800)];
      types[(int) ((long) 690927206 ^ 690927206)] = int.class;
      types[(int) ((long) -1547581614 ^ -1547581613)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1143583944 ^ -1143583944), types));
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts out targeting constantHandle, whose type (Lookup, MutableCallSite, String,
      // Object[]) -> Object matches resolveString. asCollector gathers the call's own parameters
      // into the trailing Object[], insertArguments fills the first three with lookup, site and
      // name, and explicitCastArguments adapts the result to the requested type.
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[(int) ((long) -1068036078 ^ -1068036079)];
         args[(int) ((long) -1847022414 ^ -1847022414)] = lookup;
         args[(int) ((long) 913695339 ^ 913695338)] = site;
         args[(int) ((long) 2080453713 ^ 2080453715)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
               (int) ((long) 1674921309 ^ 1674921309), args), type));
      } catch (Exception e) {
         // A failure while building the target is reported with the requested name and type in the
         // message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * Returns the first element, in list order, whose rectangle contains the point, or null when
    * none do. Left and top edges count as inside; right and bottom edges count as outside. The
    * horizontal extent comes from Painter.getSlotHeight and the vertical extent from
    * Painter.getSlotIndex. Example: an element at (232, 50) with extents 190 and 20 contains (232,
    * 50) but not (422, 50).
    */
   private Element elementAt(int x, int y) {
      try {
         long key = cipherKey ^ (0xcf6172dd5ca7f87L ^ 0xcf6593b366d2937L);
         int i = (int) ((long) 537196704 ^ 537196704);
         while (i < elements.size()) {
            Element region = (Element) elements.get(i);
            int regionWidth = Painter.getSlotHeight(region);
            int regionHeight = Painter.getSlotIndex(region);
            try {
               if (x >= region.x && y >= region.y) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  if (x < region.x + regionWidth) {
                     if (assertionsDisabled) {
                        throw null;
                     }
                     if (y < region.y + regionHeight) {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        return region;
                     }
                  }
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         return null;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks up a static method of this class with the bootstrap signature (Lookup, String,
    * MethodType) -> CallSite once and keeps it in cell 1. A lookup failure is stored as a
    * LinkageError, converted by CallLinker.failure where needed, so every later call rethrows the
    * same error instead of retrying.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinker linked = CallLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinker.keep(1, MethodHandles.lookup().findStatic(TextPanel.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinker.keep(1, null, CallLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallLinker.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type (int, long) -> String, shared by every decodeStringN call site. CallLinker.site rejects
    * a site whose target has any other type.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Links its call site on first use and keeps it in cell 0. decodeString1 to 12 use cells 2 to
    * 13, and decodeString13 to 18 use cells 15 to 20, leaving cells 1 and 14 for the two method
    * handles; all 21 cells are used. Called by the static initializer for ROOT_NAME.
    */
   private static String decodeString0(int index, long key) {
      CallLinker linked = CallLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinker.keep(0, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the static types to be exactly (int, long) returning String, which
         // the parameters and the cast supply. Widening either argument would raise
         // WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Errors from linking or decryption pass through unchanged, checked ones included.
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Same scheme with cell 2. Called by the static initializer for ROOT_TITLE.
    */
   private static String decodeString1(int index, long key) {
      CallLinker linked = CallLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinker.keep(2, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 3. splitLines uses it for the split pattern.
    */
   private static String decodeString2(int index, long key) {
      CallLinker linked = CallLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinker.keep(3, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 4. splitLines uses it for the argument to StringUtil.expand.
    */
   private static String decodeString3(int index, long key) {
      CallLinker linked = CallLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinker.keep(4, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 5. splitLines uses it for the prefix given to each line.
    */
   private static String decodeString4(int index, long key) {
      CallLinker linked = CallLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinker.keep(5, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 6. buildEntryText uses it for the suffix of a NamedDescriptor caption.
    */
   private static String decodeString5(int index, long key) {
      CallLinker linked = CallLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinker.keep(6, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 7. buildEntryText uses it for the text whose width is reserved beside the label.
    */
   private static String decodeString6(int index, long key) {
      CallLinker linked = CallLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinker.keep(7, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 8. buildEntryText uses it for the separator between label and value.
    */
   private static String decodeString7(int index, long key) {
      CallLinker linked = CallLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinker.keep(8, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 9. The labelled constructor uses it for the tooltip prefix.
    */
   private static String decodeString8(int index, long key) {
      CallLinker linked = CallLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinker.keep(9, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 10. The two-argument constructor uses it for the default text.
    */
   private static String decodeString9(int index, long key) {
      CallLinker linked = CallLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinker.keep(10, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 11. initGui uses it for the localized heading.
    */
   private static String decodeString10(int index, long key) {
      CallLinker linked = CallLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinker.keep(11, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 12. initGui uses it for the caption of button 201.
    */
   private static String decodeString11(int index, long key) {
      CallLinker linked = CallLinker.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinker.keep(12, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 13. initGui uses it for the caption of button 200.
    */
   private static String decodeString12(int index, long key) {
      CallLinker linked = CallLinker.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLinker.keep(13, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 14 keeps a static method handle of type constantType, with failures stored and rethrown
    * as in bootstrapHandle.
    */
   private static MethodHandle constantHandle() {
      CallLinker linked = CallLinker.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLinker.keep(14, MethodHandles.lookup().findStatic(TextPanel.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinker.keep(14, null, CallLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallLinker.keep(14, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 15. buildEntryLines uses it for the heading of the name line.
    */
   private static String decodeString13(int index, long key) {
      CallLinker linked = CallLinker.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLinker.keep(15, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 16. buildEntryLines uses it between the name heading and the name.
    */
   private static String decodeString14(int index, long key) {
      CallLinker linked = CallLinker.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLinker.keep(16, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 17. buildEntryLines uses it for the heading of the items line.
    */
   private static String decodeString15(int index, long key) {
      CallLinker linked = CallLinker.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLinker.keep(17, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 18. buildEntryLines uses it between the items heading and the list.
    */
   private static String decodeString16(int index, long key) {
      CallLinker linked = CallLinker.cells.get(18);
      if (linked == null) {
         try {
            linked = CallLinker.keep(18, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 19. buildEntryLines uses it for the text shown in place of a disabled value.
    */
   private static String decodeString17(int index, long key) {
      CallLinker linked = CallLinker.cells.get(19);
      if (linked == null) {
         try {
            linked = CallLinker.keep(19, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   /**
    * Cell 20. buildEntryLines uses it between the description heading and the value.
    */
   private static String decodeString18(int index, long key) {
      CallLinker linked = CallLinker.cells.get(20);
      if (linked == null) {
         try {
            linked = CallLinker.keep(20, CallLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallLinker.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinker.pass(thrown);
      }
   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      try {
         long key = cipherKey ^ (0xa515ba95d341fedbL ^ 0xa515e7c52a3c4f18L);
         // The tooltip is the heading when present; otherwise text is drawn. Both are centred at x
         // = width/2, y = 15.
         title: {
            try {
               drawDefaultBackground();
               if (this.tooltip != null) {
                  drawCenteredString(fontRenderer, this.tooltip, (float) (width / (int) ((long) 1685318345 ^ 1685318347)), 15.0F,
                        (int) ((long) -1176968041 ^ -1188619416));
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break title;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            drawCenteredString(fontRenderer, text, (float) (width / (int) ((long) -414502588 ^ -414502586)), 15.0F,
                  (int) ((long) 642728488 ^ 649117143));
         }
         moved: {
            try {
               // The superclass draws the elements before the hover box, so the box paints over
               // them.
               super.drawScreen(mouseX, mouseY, partialTicks);
               // A move of more than 5 pixels on either axis from the recorded position counts as
               // movement: position and time are recorded again and no box is drawn this frame.
               // Within 5 pixels, placeElements uses lastUpdate to decide whether the rest has
               // lasted long enough. Example: recorded (100, 100) and pointer at (104, 106) is a
               // move, because 6 > 5.
               if (Math.abs(mouseX - this.lastX) > (int) ((long) 1273620051 ^ 1273620054)) {
                  break moved;
               }
               if (Math.abs(mouseY - this.lastY) > (int) ((long) 177758622 ^ 177758619)) {
                  break moved;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            try {
               if (assertionsDisabled) {
                  throw null;
               }
               placeElements(mouseX, mouseY, elements);
               if (assertionsDisabled) {
                  throw null;
               }
               return;
            } catch (PayloadException e) {
               throw wrapException(e);
            }
         }
         // The comparison is against the last recorded position, not the previous frame, so slow
         // drift still resets the timer once it adds up to more than 5 pixels.
         this.lastX = mouseX;
         this.lastY = mouseY;
         lastUpdate = System.currentTimeMillis();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void initGui() {
      try {
         long key = cipherKey ^ (0xf7a9939382b63079L ^ 0xf7a99b0081caa738L);
         // text becomes a localized heading formatted with no arguments.
         text = LocalizationHub.format(decodeString10((int) ((long) 2040580779 ^ 2040582771), 0x98e45114f4596d68L ^ 0xdafe0d0fcca372eeL ^ key),
               new Object[(int) ((long) 597938989 ^ 597938989)]);
         // Entry ids start at 100 plus the record's index, so index 3 gets id 103. Ids 200 and 201
         // belong to the bottom buttons, and actionPerformed treats 200 and above as non-entries.
         int firstId = (int) ((long) 1591815055 ^ 1591815147);
         int columnOffset = (int) ((long) -1736123770 ^ -1736123770);
         // Rows start at y 30 and are 20 pixels apart; buttons are 120 by 20.
         int startY = (int) ((long) 1196133863 ^ 1196133881);
         int rowHeight = (int) ((long) -2122749204 ^ -2122749192);
         int rightEdge = width - (int) ((long) 436917473 ^ 436917347);
         int buttonWidth = (int) ((long) 1664168160 ^ 1664168088);
         int flags = Flags.getFlags();
         int buttonHeight = (int) ((long) -2069382012 ^ -2069382000);
         int columns = (int) ((long) 1353221505 ^ 1353221507);
         CipherString[] records = Shaders.parse(label);
         // A nonzero result from Flags.getFlags returns before any element is added, leaving the
         // screen with neither entries nor bottom buttons.
         if (flags != 0) {
            return;
         }
         if (records != null) {
            if (assertionsDisabled) {
               throw null;
            }
            if (assertionsDisabled) {
               throw null;
            }
            // Up to 18 records use 2 columns. Above that the count is length / 9 + 1, so 20
            // records give 3 columns and 27 give 4.
            if (records.length > (int) ((long) -704531735 ^ -704531717)) {
               if (assertionsDisabled) {
                  throw null;
               }
               columns = records.length / (int) ((long) 1397037211 ^ 1397037202)
                     + (int) ((long) 473181841 ^ 473181840);
            }
            int index = (int) ((long) -838738200 ^ -838738200);
            while (index < records.length) {
               CipherString record = records[index];
               if (assertionsDisabled) {
                  throw null;
               }
               if (record != null) {
                  if (assertionsDisabled) {
                     throw null;
                  }
                  // Only records whose isIgnoreCase returns true get a button. Skipped and null
                  // records still use up their index, leaving a gap at their grid position.
                  boolean shown = record.isIgnoreCase();
                  if (assertionsDisabled) {
                     throw null;
                  }
                  if (shown) {
                     if (assertionsDisabled) {
                        throw null;
                     }
                     // Cells are filled row by row. cellWidth is width/columns capped at 200, and
                     // the grid is centred by adding half the unused width plus 5. Example: width
                     // 854 and 2 columns give cellWidth 200 and margin 227, so column 0 sits at x
                     // 232 and column 1 at 432; index 3 lands in row 1 at y 50.
                     int column = index % columns;
                     if (assertionsDisabled) {
                        throw null;
                     }
                     int row = index / columns;
                     int cellWidth = Math.min(width / columns, (int) ((long) 1649931998 ^ 1649931798));
                     int x = column * cellWidth + (int) ((long) -119310219 ^ -119310224)
                           + (width - cellWidth * columns) / (int) ((long) 503432988 ^ 503432990);
                     int y = startY + row * rowHeight;
                     // Buttons are 10 pixels narrower than their cell, and the caption is trimmed
                     // to that width.
                     int itemWidth = cellWidth - (int) ((long) -1852279795 ^ -1852279801);
                     String caption = buildEntryText(record, itemWidth);
                     ItemHolder holder = new ItemHolder(firstId + index, x, y, itemWidth, buttonHeight, record, caption);
                     // Disabled records still get a button, but it is hidden.
                     holder.visible = record.isEnabled();
                     elements.add(holder);
                  }
               }
               index++;
            }
         }
         // Id 201 ends 20 pixels left of centre and id 200 starts 20 pixels right of it, both at
         // height/6 + 179. actionPerformed makes 201 reset all records and 200 close the panel.
         elements.add(new Element((int) ((long) 551743967 ^ 551743766),
               width / (int) ((long) 1318343659 ^ 1318343657) - buttonWidth - (int) ((long) -723080165 ^ -723080177),
               height / (int) ((long) 369088407 ^ 369088401) + (int) ((long) -1075287455 ^ -1075287351)
               + (int) ((long) -1895064616 ^ -1895064621), buttonWidth, buttonHeight,
               LocalizationHub.format(decodeString11((int) ((long) 1649630905 ^ 1649623564), 0xb8fbb4c9b2d9950dL ^ 0xcc94345a47420eeaL ^ key),
               new Object[(int) ((long) 657054769 ^ 657054769)])));
         elements.add(new Element((int) ((long) -1784341053 ^ -1784341237),
               width / (int) ((long) -1961534844 ^ -1961534842) + (int) ((long) 1595939478 ^ 1595939458),
               height / (int) ((long) 1266189003 ^ 1266189005) + (int) ((long) -794480699 ^ -794480787)
               + (int) ((long) -279332998 ^ -279333007), buttonWidth, buttonHeight,
               LocalizationHub.format(decodeString12((int) ((long) 125620083 ^ 125623346), 0xf87a00b277735964L ^ 0xb537e5c9ac6fcd76L ^ key),
               new Object[(int) ((long) -32857771 ^ -32857771)])));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Recomputes every entry caption after a value change. A ConfigGroup record is rebuilt first so
    * its caption shows the new state. The width used is the holder's own, as in initGui.
    */
   private void updateLineText() {
      long key = cipherKey ^ (0xb0a2cc28e254cb6L ^ 0xb0a11619c524fd4L);
      for (Element region : (List<Element>) elements) {
         if (region instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) region;
            CipherString record = holder.getRecord();
            if (record instanceof ConfigGroup) {
               ((ConfigGroup) record).rebuild();
            }
            holder.text = buildEntryText(record, holder.getWidth());
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   @Override
   protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
      try {
         long key = cipherKey ^ (0x4e01489299e7c9adL ^ 0x4e01124025c9ed7cL);
         super.mouseClicked(mouseX, mouseY, button);
         // Only button 1 is handled here, after the superclass has processed the click. On an
         // entry whose record is modified, it passes the sound handler to holder.attach, resets
         // the record, marks dirty and refreshes captions. An unmodified record is left alone.
         if (button == (int) ((long) 561290805 ^ 561290804)) {
            Element region = elementAt(mouseX, mouseY);
            if (region instanceof ItemHolder) {
               ItemHolder holder = (ItemHolder) region;
               CipherString record = holder.getRecord();
               if (!record.isModified()) {
                  return;
               }
               holder.attach(stateBuilder.getSoundHandler());
               record.resetValue();
               this.dirty = (int) ((long) -701774905 ^ -701774906) != 0;
               updateLineText();
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged, so every PayloadException catch rethrows the same exception.
    */
   private static Exception wrapException(Exception e) {
      return e;
   }

   /**
    * Recovers the slot by XORing index with the low bits of key and a fixed constant; the result
    * must fall in 0..15 or the array access throws. The first request decrypts decodedNames[slot]
    * with a key built from key as the static initializer builds its key from seed, decodes it and
    * stores it. Later requests return the stored string.
    */
   private static String decryptString(int index, long key) {
      try {
         int slot = index ^ (int) (key & (0x497792bd4aa0e7aL ^ 0x497792bd4aa7185L))
               ^ (int) ((long) -2146788810 ^ -2146774123);
         if (decodedCache[slot] == null) {
            Object[] state;
            cached: {
               try {
                  // Cipher objects are reused per thread id and created the first time a thread
                  // misses. A creation failure surfaces as a RuntimeException wrapping the cause.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[]) cipherCache.get(threadId);
                  if (state != null) {
                     break cached;
                  }
                  state = new Object[(int) ((long) -551528405 ^ -551528408)];
                  state[(int) ((long) 1165791175 ^ 1165791175)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[(int) ((long) 1215210779 ^ 1215210778)] = SecretKeyFactory.getInstance("DES");
                  state[(int) ((long) 464821757 ^ 464821759)] = new IvParameterSpec(new byte[(int) ((long) -1992047415
                        ^ -1992047423)]);
                  cipherCache.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[(int) ((long) 945940479 ^ 945940471)];
            keyBytes[(int) ((long) -486571391 ^ -486571391)] = (byte) (int) (key >>> (int) ((long) 950652379 ^ 950652387));
            int i = (int) ((long) 81933339 ^ 81933338);
            while (i < (int) ((long) 1723885209 ^ 1723885201)) {
               keyBytes[i] = (byte) (int) (key << i * (int) ((long) -205808793 ^ -205808785)
                     >>> (int) ((long) 466079431 ^ 466079487));
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            // init runs on every miss because the key depends on the caller's key value, not only
            // on the thread.
            SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 1396376948 ^ 1396376949)]).generateSecret(spec);
            ((Cipher) state[(int) ((long) 1105987624 ^ 1105987624)])
                  .init((int) ((long) -2653466 ^ -2653468), secretKey,
                  (IvParameterSpec) state[(int) ((long) -1238279084 ^ -1238279082)]);
            byte[] bytes = decodedNames[slot].getBytes("ISO-8859-1");
            decodedCache[slot] = bytesToString(((Cipher) state[(int) ((long) -331308161 ^ -331308161)]).doFinal(bytes));
         }
         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a button caption. A NamedDescriptor gets its label plus a decoded suffix with no width
    * check. Other records reserve the width of a decoded string followed by MappingLoader.getName,
    * plus 5 pixels. The label is then trimmed, and the caption adds a separator, the default text
    * when the record is modified (empty otherwise) and the formatted current option.
    */
   private String buildEntryText(CipherString record, int maxWidth) {
      try {
         long key = cipherKey ^ (0x6dda415aa11282c9L ^ 0x6dda12a7ccfcd891L);
         String name = record.buildLabel();
         if (record instanceof NamedDescriptor) {
            NamedDescriptor named = (NamedDescriptor) record;
            return name + decodeString5((int) ((long) -1072584245 ^ -1072585746),
                  0x5ffb1625018c02d3L ^ 0x47a74502dc03c2b4L ^ key);
         }
         FontRenderer renderer = Config.getInstance().fontRenderer;
         int suffixWidth = renderer.getStringWidth(decodeString6((int) ((long) -1166646292 ^ -1166651847),
               0x23e684c33afd6709L ^ 0x3f2c60a4ee5a009dL ^ key) + MappingLoader.getName()) + (int) ((long) 1148666825 ^ 1148666828);
         // Trim the label one character at a time until it fits beside the suffix.
         while (true) {
            try {
               // Stops once label width plus the reserved width is strictly below maxWidth, or the
               // label is empty. Example: maxWidth 190 with 60 reserved keeps removing characters
               // until the label measures under 130 pixels.
               if (renderer.getStringWidth(name) + suffixWidth < maxWidth || name.length() <= 0) {
                  break;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
            name = name.substring((int) ((long) -1988587088 ^ -1988587088),
                  name.length() - (int) ((long) 960447491 ^ 960447490));
            if (assertionsDisabled) {
               throw null;
            }
         }
         String defaultText;
         try {
            if (record.isModified()) {
               defaultText = record.getDefaultText(record.getCurrent());
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               defaultText = "";
            }
         } catch (PayloadException e) {
            throw wrapException(e);
         }
         String changedText = defaultText;
         String option = record.formatOption(record.getCurrent());
         return name + decodeString7((int) ((long) -746626945 ^ -746644494), 0xf2aada1b09332217L ^ 0xf37c30df190913d3L ^ key)
               + changedText + option;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   protected void actionPerformed(Element region) {
      try {
         long key = cipherKey ^ (0x9abd6b37730d3009L ^ 0x9abd120a11929840L);
         toggle: {
            try {
               // Hidden elements ignore presses entirely.
               if (!region.visible) {
                  return;
               }
               // Ids 200 and above skip the entry logic. Below 200, only ItemHolder elements act.
               if (region.layer >= (int) ((long) 1670295526 ^ 1670295342)) {
                  break toggle;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            try {
               if (assertionsDisabled) {
                  throw null;
               }
               if (!(region instanceof ItemHolder)) {
                  break toggle;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
            CipherString record = ((ItemHolder) region).getRecord();
            // A NamedDescriptor entry opens a new TextPanel for its name, with this panel as owner
            // so the child's close button returns here. Nothing else happens.
            if (record instanceof NamedDescriptor) {
               String name = record.getName();
               TextPanel panel = new TextPanel(this, parent, name);
               stateBuilder.push(panel);
               return;
            }
            // Other entries move to their next value, then captions are refreshed and dirty is
            // set. Control falls through the id checks below, which match neither 201 nor 200, so
            // the method returns there.
            record.selectNext();
            updateLineText();
            this.dirty = (int) ((long) 1640390756 ^ 1640390757) != 0;
         }
         // Id 201 resets every record parsed from Shaders.currentSource, sets dirty only when at
         // least one record exists, and refreshes captions.
         if (region.layer == (int) ((long) 391819173 ^ 391819116)) {
            CipherString[] records = Shaders.parse(Shaders.currentSource());
            int i = (int) ((long) -1242623647 ^ -1242623647);
            while (i < records.length) {
               records[i].resetValue();
               this.dirty = (int) ((long) 949131545 ^ 949131544) != 0;
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            updateLineText();
         }
         close: {
            try {
               // Only id 200 closes the panel. It calls Shaders.refresh and then Shaders.flush if
               // dirty, and in either case pushes owner back onto stateBuilder.
               if (region.layer != (int) ((long) 1484254229 ^ 1484254429)) {
                  return;
               }
               if (!this.dirty) {
                  break close;
               }
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            try {
               if (assertionsDisabled) {
                  throw null;
               }
               Shaders.refresh();
               Shaders.flush();
            } catch (PayloadException e) {
               throw wrapException(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
         }
         stateBuilder.push(this.owner);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Assembles the hover text in a fixed order: label, description lines, then optional lines for
    * the name, the items and the value. All of them are wrapped to maxWidth. A ConfigGroup yields
    * null, so placeElements draws nothing.
    */
   private String[] buildEntryLines(CipherString record, int maxWidth) {
      try {
         long key = cipherKey ^ (0xf5c58f82d1d7e199L ^ 0xf5c594497bbba4c6L);
         try {
            if (record instanceof ConfigGroup) {
               return null;
            }
         } catch (PayloadException e) {
            throw wrapException(e);
         }
         String name = record.buildLabel();
         // The description comes from Config.readText on the record's encoded form, trimmed; an
         // empty result adds no lines.
         String[] description = splitLines(Config.readText(record.buildEncoded()).trim());
         String nameLine = null;
         // Shown only when the built label differs from getName, so the plain name stays visible.
         if (!name.equals(record.getName())) {
            nameLine = MappingLoader.lookup(decodeString13((int) ((long) 322901875 ^ 322903819), 0xda737c80254e71c2L ^ 0xc16ade53b09aacf9L ^ key))
                  + decodeString14((int) ((long) 966835272 ^ 966838213), 0x27eec81b8c05e011L ^ 0x26386ae95bbdced2L ^ key)
                  + record.getName();
         }
         String itemsLine = null;
         // Items are joined by Config.joinArray and placed after a looked-up heading.
         if (record.getItems() != null) {
            itemsLine = MappingLoader.lookup(decodeString15((int) ((long) -552084201 ^ -552102503), 0xf9cb4a4bb29be073L ^ 0xf58b536329cb7db4L ^ key))
                  + decodeString16((int) ((long) 1317920771 ^ 1317903246), 0x86fcb0a1f610e14dL ^ 0x872a125321a8cf8eL ^ key)
                  + Config.joinArray((Object[]) record.getItems());
         }
         String valueLine = null;
         value: {
            String valueText;
            formatted: {
               disabled: {
                  try {
                     // A null value leaves out the value line. An enabled record shows its
                     // formatted value; a disabled one shows a looked-up text instead.
                     if (record.getValue() == null) {
                        break value;
                     }
                     if (!record.isEnabled()) {
                        break disabled;
                     }
                  } catch (PayloadException e) {
                     throw wrapException(e);
                  }
                  try {
                     if (assertionsDisabled) {
                        throw null;
                     }
                     valueText = record.formatOption(record.getValue());
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break formatted;
                  } catch (PayloadException e) {
                     throw wrapException(e);
                  }
               }
               valueText = MappingLoader.lookup(decodeString17((int) ((long) 325226459 ^ 325247568),
                     0x55c1f3323ded5d5dL ^ 0x1445bd9e0ca2e597L ^ key));
            }
            String shownValue = valueText;
            valueLine = MappingLoader.getDescription()
                  + decodeString18((int) ((long) 1408574232 ^ 1408587925), 0xc82e6f30b85670ebL ^ 0xc9f8cdc26fee5e28L ^ key)
                  + shownValue;
         }
         ArrayList lines = new ArrayList<>();
         try {
            lines.add(name);
            lines.addAll(Arrays.asList(description));
            if (nameLine != null) {
               lines.add(nameLine);
               if (assertionsDisabled) {
                  throw null;
               }
            }
            if (itemsLine != null) {
               lines.add(itemsLine);
               if (assertionsDisabled) {
                  throw null;
               }
            }
            if (valueLine != null) {
               lines.add(valueLine);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (PayloadException e) {
            throw wrapException(e);
         }
         return expandLines(maxWidth, lines);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = (int) ((long) -87534007 ^ -87534007);
      int length;
      char[] chars = new char[length = bytes.length];
      int i = (int) ((long) -136987783 ^ -136987783);
      while (i < length) {
         int value;
         // value is the byte as 0..255. Below 192 it becomes one char directly. From 192 to 223 it
         // starts a two-byte form: its low 5 bits go above the next byte's low 6 bits. At 224 and
         // above it starts a three-byte form, only when two more bytes remain.
         if ((value = (int) ((long) -36926461 ^ -36926212) & bytes[i]) < (int) ((long) -375085767 ^ -375085575)) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int) ((long) 925889476 ^ 925889316)) {
            char high = (char) ((char) (value & (int) ((long) -402282614 ^ -402282603))
                  << (int) ((long) -2111617086 ^ -2111617084));
            i++;
            // Example: bytes 0xC3 0xA9 give (3 << 6) | 41 = 233.
            char decoded = (char) (high | (char) (bytes[i] & (int) ((long) -1139499949 ^ -1139499924)));
            chars[count++] = decoded;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (i < length - (int) ((long) 1456537233 ^ 1456537235)) {
            // The lead's low 4 bits shift left by 12, the next byte's low 6 bits by 6, and the
            // last byte's low 6 bits fill the bottom.
            char high = (char) ((char) (value & (int) ((long) 379201965 ^ 379201954))
                  << (int) ((long) -397604625 ^ -397604637));
            i++;
            char middle = (char) (high | (char) (bytes[i] & (int) ((long) 950735543 ^ 950735496))
                  << (int) ((long) 1818317005 ^ 1818317003));
            i++;
            char decoded = (char) (middle | (char) (bytes[i] & (int) ((long) 1976442761 ^ 1976442806)));
            chars[count++] = decoded;
         }
         i++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // count can be below the array length because each multi-byte form yields one char. Only the
      // filled prefix becomes the string.
      return new String(chars, (int) ((long) 1453110445 ^ 1453110445), count);
   }

   /**
    * The unchecked cast to T, inferred as RuntimeException at call sites, lets any throwable leave
    * without a throws clause, checked ones included. The RuntimeException return type only lets
    * callers write throw rethrow(x) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Holds one lazily linked result per cell: a method handle, a call site, or the LinkageError
    * met while making it. Each cell is written at most once, so every thread ends up with the same
    * outcome.
    */
   private static final class CallLinker {
      static final AtomicReferenceArray<CallLinker> cells = new AtomicReferenceArray<>(21);
      final Object value;
      final LinkageError error;

      CallLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null means the first stored entry wins. A thread that lost the
         // race returns the winner's entry and discards its own.
         cells.compareAndSet(cell, null, new CallLinker(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link is never retried.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap with (lookup, name, type). The result is accepted only if it is a
       * CallSite whose target type equals arguments[2], the requested type. Errors pass through as
       * they are; any other throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters, the first being a Lookup. It invokes
       * the bootstrap and passes the result through an identity handle for the class in
       * arguments[2], converting the value to that type. Failures follow the same rules as site.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
       * as it is. Otherwise the error starts as IncompatibleClassChangeError and is replaced by
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exception type.
       * Its cause is the original cause, or the exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      /**
       * Same unchecked rethrow as the outer rethrow. The decodeStringN methods use it so that what
       * invokeExact throws passes through unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
