/*
 * Implements a screen for editing key bindings and codec values, whose labels are decrypted from
 * an encrypted string table when first needed. The static initializer must run first: it decrypts
 * the table into strings and fixes the order of modes. begin builds the buttons and one widget per
 * mode. The input handlers give the binding held in segment its next key or mouse button, and
 * update redraws the screen and shows the reset button only when some binding has moved off its
 * default. Each label passes through a stringSite method, which links a call site through
 * bootstrap and link once, calls decryptString and caches the text in decoded; Linkage keeps each
 * linked site, handle or error in its own cell.
 */
package app.strings;

import app.strings.Context2.CodecMode;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherWriter extends Screen {

   /**
    * Base value for every seed in this class: each method XORs it with its own constant, so a
    * change here changes every derived DES key and every slot that decryptString computes.
    */
   private static final long key = Bootstrap3.create(0x6054aa98085cce62L ^ 0x785c39bfa65118cfL,
           0x834f22b7ddc3dcdcL ^ 0x6f7a2da7a591c019L, MethodHandles.lookup().lookupClass())
           .derive(0x58e544b9ac5880d2L ^ 0x58e5a492cd64f742L);
   /**
    * Holds the encrypted table entries as ISO-8859-1 text, one per slot, filled once by the static
    * initializer and read by decryptString.
    */
   private static final String[] strings;



   /**
    * Caches the plain text for each slot; a null entry means decryptString has not yet decoded
    * that slot.
    */
   private static final String[] decoded;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher carries
    * state between init and doFinal.
    */
   private static final Map threadParams = new HashMap<>((int)((long)510653916 ^ 510653905));
   /**
    * Screen shown again when the button matched first in actionPerformed is pressed.
    */
   private Screen parent;
   protected String label;
   /**
    * List widget that draws the entries and gets the first chance at left-button clicks and
    * releases.
    */
   private EntryList2 tracker;
   /**
    * Reset button; update shows it only when at least one binding's index differs from its id.
    */
   private Element pending;
   /**
    * Supplies the bindings scanned by update, the display strings for slot widgets, and the values
    * set by slot clicks.
    */
   private Context2 codec;
   /**
    * Binding waiting for its next key or mouse button; keyTyped and mouseClicked assign to it and
    * then clear it to null.
    */
   public KeyBinding segment;
   /**
    * Tick recorded by keyTyped each time it assigns a key to the waiting binding.
    */
   public long lastFlush;
   /**
    * Mode order fixed by the static initializer; begin lays out one widget per entry in this
    * order.
    */
   private static final CodecMode[] modes;


   // Decrypts the encrypted string table and builds the list of modes shown on this screen.
   static {
      try {
         // This seed must match the one decryptString gets for the same table, or the DES key and
         // padding check fail.
         long seed = key ^ (0x5473882bbcbeb9a0L ^ 0x54739d017b1449faL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1466338278 ^ 1466338276);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[((int)((long)2028481456 ^ 2028481464))];
         // The first key byte comes from the top bits of the seed and each later byte from the
         // seed shifted left by a multiple of its position; decryptString builds its key the same
         // way.
         keyBytes[(int)((long)274187896 ^ 274187896)] = (byte)(seed >>> (int)((long)1368501164 ^ 1368501140));

         for(int index = (int)((long)1867950986 ^ 1867950987); index < (int)((long)178702131 ^ 178702139); ++index) {
            keyBytes[index] = (byte)(seed << index * (int)((long)1918661605 ^ 1918661613) >>> (int)((long)-674416384 ^ -674416328));
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[((int)((long)302031988 ^ 302031996))]));
         // Sized to hold every piece from both blocks; count is the next free index.
         String[] parts = new String[((int)((long)-1715832535 ^ -1715832531))];
         int count = (int)((long)1847317198 ^ 1847317198);
         String data = "";
         int length = "".length();
         // Length of the first piece; each later piece takes its length from the char just before
         // it.
         int chunk = (int)((long)131402779 ^ 131402811);
         int position = (int)((long)-1137322817 ^ 1137322816);
         boolean lastBlock = false;

         // Each block holds length-prefixed encrypted pieces; the second block follows the first.
         while(true) {
            // Steps past the length char, so the substring starts at the piece itself.
            ++position;
            String piece = data.substring(position, position + chunk);
            // ISO-8859-1 maps each char to one byte, so the piece becomes the raw ciphertext; the
            // decrypted text is interned before it is stored.
            String text = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
            parts[count++] = text;
            // After a piece, if data remains, the char at the new position gives the next piece's
            // length and the loop steps over it.
            if((position += chunk) < length) {
               chunk = data.charAt(position);
               continue;
            }

            if(lastBlock) {
               break;
            }

            // The first block is used up, so the state is reset to read the second block, and
            // lastBlock makes the next exhaustion end the loop.
            data = "";
            length = "".length();
            chunk = (int)((long)2119147281 ^ 2119147321);
            position = (int)((long)1033881287 ^ -1033881288);
            lastBlock = true;
         }

         strings = parts;
         // One cache entry per slot, all null until decryptString fills them.
         decoded = new String[((int)((long)-264438411 ^ -264438415))];
         CodecMode[] list = new CodecMode[((int)((long)240901213 ^ 240901214))];
         list[(int)((long)-1453870035 ^ -1453870035)] = CodecMode.PRIMARY;
         list[(int)((long)-1318228736 ^ -1318228735)] = CodecMode.SECONDARY;
         list[(int)((long)1612040302 ^ 1612040300)] = CodecMode.TERTIARY;
         modes = list;
      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping, so the class fails to initialize with
         // the real cause.
         throw rethrow(thrown);
      }
   }


    @Override
    public void begin() {
      // Each stringSite call gets an index and a long mixed with this seed; decryptString turns
      // the pair into a slot and a DES key.
      long seed = key ^ (0x91ac6a3a15526550L ^ 0x91ac6c6b8fd7a861L);
      this.tracker = new EntryList2(this, stateBuilder);
        // The first constructor argument of each Element is the id that actionPerformed compares
        // with region.layer; the positions are offsets from the screen's width and height.
        this.elements.add(new Element((int) ((long) 1849200665 ^ 1849200849), this.width / ((int) ((long) -1440849435 ^ -1440849433)) - ((int) ((long) -1301690287 ^ -1301690166)), this.height - ((int) ((long) 153921677 ^ 153921680)), (int) ((long) -1272989213 ^ -1272989323), (int) ((long) 1006202943 ^ 1006202923), LocalizationHub.format(stringSite0((int) ((long) -168189368 ^ -168169160), 0x152349e6dfe2f25dL ^ 0x7666695591ab925dL ^ seed), new Object[0])));
        // Kept in pending so update can hide it when all bindings are at their defaults.
        this.elements.add(this.pending = new Element((int) ((long) 834033655 ^ 834033470), this.width / ((int) ((long) 452559316 ^ 452559318)) - ((int) ((long) -1970065918 ^ -1970065767)) + ((int) ((long) -256695023 ^ -256694863)), this.height - ((int) ((long) 832795857 ^ 832795852)), (int) ((long) 519679207 ^ 519679089), (int) ((long) -455862055 ^ -455862067), LocalizationHub.format(stringSite1((int) ((long) -1098054792 ^ -1098051588), 0x9852fbcade133874L ^ 0xc93e365494d68781L ^ seed), new Object[0])));
        // Replaces the label set by the constructor; update draws it centered at the top.
        this.label = LocalizationHub.format(stringSite2((int) ((long) 2005511907 ^ 2005507145), 0x3193230374cc32d3L ^ 0x2fd68ef753f6330bL ^ seed), new Object[0]);
      // Counts the modes placed so far: index modulo a constant picks the column and index shifted
      // right picks the row.
      int index = ((int)((long)179711069 ^ 179711069));
        for (CodecMode mode : modes) {
            // Enabled modes get a slider; the rest get a slot widget whose text comes from
            // codec.getDisplayString.
            if (mode.isEnabled()) {
                this.elements.add(new SliderWidget2(mode.getLabel(), this.width / ((int) ((long) -1289391589 ^ -1289391591)) - ((int) ((long) 1578463964 ^ 1578463815)) + index % ((int) ((long) 143438328 ^ 143438330)) * ((int) ((long) -294904579 ^ -294904739)), ((int) ((long) 1126785880 ^ 1126785866)) + ((int) ((long) 1851804745 ^ 1851804753)) * (index >> ((int) ((long) -1692355902 ^ -1692355901))), mode));
            } else {
                this.elements.add(new SlotWidget(mode.getLabel(), this.width / ((int) ((long) -2132679689 ^ -2132679691)) - ((int) ((long) 1514000420 ^ 1514000575)) + index % ((int) ((long) -980726863 ^ -980726861)) * ((int) ((long) -264438348 ^ -264438508)), ((int) ((long) -1108837903 ^ -1108837917)) + ((int) ((long) -1066010427 ^ -1066010403)) * (index >> ((int) ((long) 1659199594 ^ 1659199595))), mode, this.codec.getDisplayString(mode)));
            }

            ++index;
        }

    }

   /**
    * Makes a MutableCallSite whose first target runs link with the lookup, the site and the name
    * bound in front, and the call's own arguments gathered into one Object array.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's (int, long) arguments into the Object[] that link expects
         // as its last parameter.
         MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[(int)((long)-873673769 ^ -873673772)];
         args[(int)((long)-708349440 ^ -708349440)] = lookup;
         args[(int)((long)-633312981 ^ -633312982)] = site;
         args[(int)((long)1039258015 ^ 1039258013)] = name;
         // explicitCastArguments adapts link's Object result and parameter types to the site's
         // type, which Linkage.site then checks.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                 (int)((long)1261060342 ^ 1261060342), args), type));
      } catch (Exception e) {
         // The wrapped error names the site and its method type, so a failed link can be traced to
         // its call.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                 .append(type.toString()).toString(), e);
      }
      return site;
   }

    @Override
    protected void actionPerformed(Element region) throws IOException {
        // This id returns to the parent screen without touching any binding.
        if (region.layer == (int) ((long) 64317100 ^ 64317028)) {
            this.stateBuilder.display(this.parent);
            return;
        }

        if (region.layer == (int) ((long) -164580532 ^ -164580475)) {
            // Reset every binding to its default.
            for (KeyBinding entry : this.stateBuilder.settings.bindings) {
                // Sets each binding's index to its id; update compares the same two values to
                // decide whether pending is shown.
                entry.setIndex(entry.getId());
            }

            // Called once after the loop rather than once per binding.
            KeyBinding.reindexAll();
            return;
        }

        // Only slot widgets below this layer bound change a codec value; their text is then
        // re-read from the codec for the mode whose id equals the layer.
        if (region.layer < (int) ((long) 871263718 ^ 871263618) && region instanceof SlotWidget) {
            this.codec.setValue(((SlotWidget) region).getSlot(), (int) ((long) -2103389334 ^ -2103389333));
            region.text = this.codec.getDisplayString(CodecMode.byId(region.layer));
        }
    }

   // Resolves the string once and then pins the call site to a constant.
   private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the index and seed that the site was called with, so link decrypts the same
      // slot that decryptString would.
      String value = decryptString(((Integer) args[(int)((long)-1125624288 ^ -1125624288)]).intValue(),
              ((Long) args[(int)((long)-1589359895 ^ -1589359896)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant handle accept and ignore (int, long), keeping the site's
      // type, so later calls return the text without decrypting again.
      Class[] types = new Class[(int)((long)13384071 ^ 13384069)];
      types[(int)((long)-1328912670 ^ -1328912670)] = int.class;
      types[(int)((long)73100343 ^ 73100342)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-252897104 ^ -252897104), types));
      return value;
   }


    @Override
    protected void mouseReleased(int start, int end, int kind) {
      // Because of short-circuiting, paintEntries runs only for button kind 0, and the base
      // handler is skipped when it returns true.
      if(kind == 0 && this.tracker.paintEntries(start, end, kind)) {
         ;
      } else {
         super.mouseReleased(start, end, kind);
      }
   }

   @Override
   public void update(int x, int y, float delta) {
      // refresh runs before drawing, and super.update comes last, so the base class draws the
      // elements on top with the visibility set here.
      this.refresh();
      this.tracker.draw(x, y, delta);
      drawCenteredString(this.fontRenderer, this.label, (float)(this.width / ((int)((long)2113105433 ^ 2113105435))), 8.0F, (int)((long)1974066740 ^ 1968579019));
      boolean allDefault = ((int)((long)639653765 ^ 639653764)) != 0;
      KeyBinding[] bindings = this.codec.bindings;
      int length = bindings.length;

      // Stops at the first binding whose index differs from its id; the flag then becomes false
      // and pending is shown.
      for(int index = (int)((long)-669887952 ^ -669887952); index < length; ++index) {
         KeyBinding entry = bindings[index];
         if(entry.getIndex() != entry.getId()) {
            allDefault = ((int)((long)108188142 ^ 108188142)) != 0;
            break;
         }
      }

      // With no bindings in the codec the loop never runs and the flag keeps its first value.
      this.pending.visible = !allDefault;
      super.update(x, y, delta);
   }

   /**
    * Rebuilds chars from variable-length byte sequences: a lead byte below the first bound is a
    * char by itself, one below the second bound is combined with the next byte, and a larger one
    * is combined with the next two bytes when two bytes remain.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = (int)((long)-1204819038 ^ -1204819038);
      char[] chars = new char[bytes.length];
      int length = chars.length;
      int index = (int)((long)-1677381828 ^ -1677381828);

      while(index < length) {
         // The mask turns the signed byte into an unsigned value before it is compared with the
         // bounds.
         int value = (int)((long)657552258 ^ 657552253) & bytes[index];
         if(value < (int)((long)-1305510071 ^ -1305510007)) {
            chars[count++] = (char)value;
         } else {
            char ch;
            if(value < (int)((long)-1614200541 ^ -1614200381)) {
               ch = (char)((char)(value & (int)((long)-489599024 ^ -489599025)) << (int)((long)-2018893510 ^ -2018893508));
               ++index;
               chars[count++] = (char)(ch | (char)(bytes[index] & (int)((long)1440584853 ^ 1440584874)));
            } else if(index < length - (int)((long)918729515 ^ 918729513)) {
               ch = (char)((char)(value & (int)((long)127308154 ^ 127308149)) << ((int)((long)791628 ^ 791616)));
               ++index;
               ch = (char)(ch | (char)(bytes[index] & (int)((long)-340656337 ^ -340656368)) << (int)((long)-390187088 ^ -390187082));
               ++index;
               ch = (char)(ch | (char)(bytes[index] & (int)((long)1883754208 ^ 1883754207)));
               chars[count++] = ch;
            }
         }

         ++index;
      }

      // Only the first count chars are used, since multi-byte sequences fill fewer chars than
      // there are bytes.
      return new String(chars, (int)((long)-1919061575 ^ -1919061575), count);
   }

    @Override
    public void finish() throws IOException {
        // The base class handles input first, then the tracker reads mouse input.
        super.finish();
        this.tracker.handleMouse();
    }

   public CipherWriter(Screen parent, Context2 codec) {
      long seed = key ^ (0xa04678bc0b5ba401L ^ 0xa04604d3aa71cbecL);
      // Sets a first label from the encrypted table; begin later replaces it with a localized one.
      this.label = stringSite3((int) ((long) -300386067 ^ -300392489), 0x3411b5a920831571L ^ 0x3b52791132f1a3e4L ^ seed);
      this.segment = null;
      this.parent = parent;
      this.codec = codec;
   }

    @Override
    protected void keyTyped(char typed, int code) throws IOException {
        // While a binding is waiting, the key is used for that binding and not passed to the base
        // class.
        if (this.segment != null) {
            if (code == (int) ((long) 1721704603 ^ 1721704602)) {
                // One particular code clears the binding by setting index 0; any other nonzero
                // code is stored as given.
                this.segment.setIndex((int) ((long) -1959360570 ^ -1959360570));
            } else if (code != 0) {
                this.segment.setIndex(code);
            } else if (typed > 0) {
                // With code 0 but a positive char, the char plus a fixed offset is stored, keeping
                // these indexes apart from plain key codes.
                this.segment.setIndex(typed + (int) ((long) 480096681 ^ 480096425));
            }

            // Clearing segment ends the wait; the tick and reindexAll follow each assignment.
            this.segment = null;
            this.lastFlush = GameClient.currentTick();
            KeyBinding.reindexAll();
        } else {
            super.keyTyped(typed, code);
        }

    }

   private static String decryptString(int index, long seed) {
      try {
         // The slot mixes the index, the low bits of the seed and a constant, so each stringSite
         // call's fixed pair always selects the same entry.
         int slot = index ^ (int)(seed & (0xd9cc3297ac44ce1aL ^ 0xd9cc3297ac44b1e5L)) ^ (int)((long)1126274408 ^ 1126295788);
         // A cached slot returns at once, without any cipher work.
         if(decoded[slot] == null) {
            Object[] params;
            try {
               // One cipher set per thread.
               Long threadId = Thread.currentThread().getId();
               params = (Object[])threadParams.get(threadId);
               if(params == null) {
                  params = new Object[((int)((long)585404559 ^ 585404556))];
                  params[(int)((long)-1535335543 ^ -1535335543)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  params[(int)((long)-768874456 ^ -768874455)] = SecretKeyFactory.getInstance("DES");
                  params[(int)((long)1168348609 ^ 1168348611)] = new IvParameterSpec(new byte[((int)((long)1931726516 ^ 1931726524))]);
                  threadParams.put(threadId, params);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[((int)((long)-1477427397 ^ -1477427405))];
            // Same key derivation as the static initializer, here from the caller's seed.
            keyBytes[(int)((long)-2047699795 ^ -2047699795)] = (byte)(seed >>> (int)((long)-556366595 ^ -556366651));

            for(int position = (int)((long)-1729215059 ^ -1729215060); position < (int)((long)1029023829 ^ 1029023837); ++position) {
               keyBytes[position] = (byte)(seed << position * (int)((long)639284036 ^ 639284044) >>> (int)((long)-470519504 ^ -470519544));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)params[(int)((long)433226982 ^ 433226983)]).generateSecret(spec);
            ((Cipher)params[(int)((long)2017599013 ^ 2017599013)]).init((int)((long)1318431668 ^ 1318431670), secret, (IvParameterSpec)params[(int)((long)-1523217176 ^ -1523217174)]);
            // ISO-8859-1 turns the stored chars back into the exact ciphertext bytes.
            byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
            decoded[slot] = decodeBytes(((Cipher)params[(int)((long)345786221 ^ 345786221)]).doFinal(encrypted));
         }

         return decoded[slot];
      } catch (Throwable thrown) {
         // Rethrows the cipher or encoding failure unchanged to the stringSite caller.
         throw rethrow(thrown);
      }
   }

    /**
     * Returns its argument unchanged.
     */
    private static Exception unwrap(Exception error) {
        return error;
    }


    @Override
    protected void mouseClicked(int start, int end, int kind) throws IOException {
        if (this.segment != null) {
            // A mouse button is stored as a fixed offset plus the button kind, so each button gets
            // its own index.
            this.segment.setIndex((int) ((long) 1813317998 ^ -1813317902) + kind);
            this.segment = null;
            KeyBinding.reindexAll();
        } else if (kind != 0 || !this.tracker.hitTest(start, end, kind)) {
            super.mouseClicked(start, end, kind);
        }

    }

    /**
     * The unchecked cast to T lets a checked throwable leave without a throws clause; it never
     * returns, and the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Cell 0 keeps this call site once linked; a LinkageError is kept as well and rethrown by get
     * on every later call instead of relinking.
     */
    private static String stringSite0(int index, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's exact (int, long) to String type, which nameType
            // gives and Linkage.site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle for the bootstrap method, found by name and bootstrapType in this
     * class; a reflective failure is turned into a LinkageError by Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CipherWriter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap method's (Lookup, String, MethodType) to CallSite signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every string site; Linkage.site rejects a site whose target type differs from
     * it.
     */
    private static MethodType nameType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as stringSite0, using cell 2.
     */
    private static String stringSite1(int index, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme as stringSite0, using cell 3.
     */
    private static String stringSite2(int index, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 caches the handle for link that bootstrap binds into each new call site.
     */
    private static MethodHandle linkHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(CipherWriter.class, "", linkType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match link's parameters, with the trailing Object[] that asCollector fills.
     */
    private static MethodType linkType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same scheme as stringSite0, using cell 5; the constructor is its only caller.
     */
    private static String stringSite3(int index, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    // Lazily linked call sites and method handles, one cell each.
    private static final class Linkage {
        /**
         * Six cells: 0, 2, 3 and 5 hold call sites, 1 holds the bootstrap handle and 4 holds the
         * link handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is read back, so threads that
         * race all use the first value stored.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type; arguments[2] is the expected MethodType,
         * compared with the new site's target type.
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
         * Rejects a bootstrap without a leading Lookup or with fewer than two parameters; the
         * identity handle for the class in arguments[2] casts the result to that class.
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
         * A LinkageError cause is returned as is; otherwise the exception kind picks the error,
         * the later checks overriding IncompatibleClassChangeError.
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
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so the stringSite methods can throw
         * whatever the call site raised.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
