/*
 * Provides the base for a scrolling list on a settings screen: three sortable header buttons,
 * per-row captions, header tooltips and right-aligned value cells. Clicking a header button calls
 * setSortColumn, which cycles the sort state and re-sorts items with the subclass comparator;
 * drawOverlay then draws the pressed button and the sort arrow from sortColumn, sortMode and
 * clickState. The click-sound resource and the caption suffix come from DES-decrypted strings.
 * Each is reached through a mutable call site that linkClickString or linkCaptionString builds on
 * first use and stores in a CallSiteLinker cell. After the first decryption, the site's target is
 * replaced with a constant, so later calls return the cached text.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Mouse;

/**
 * Subclasses must set items and comparator before the list is counted or sorted, and items must
 * hold KeyedEntry objects, because getItem casts each element.
 */
abstract class ListWidget extends ScrollList {

   /**
    * Screen that supplies the list size at construction, plus the fonts, drawing helpers and
    * refresh call used by the methods below.
    */
   final SettingsScreen owner;

   /**
    * Receives the whole list on every header click; the sort fields are updated before the sort
    * runs, so a comparator reading them sees the new state.
    */
   protected Comparator comparator;

   protected List items;

   /**
    * -1 means no sort column; 0 to 2 pick one of the three header buttons.
    */
   protected int sortColumn = -1;
   /**
    * -1 and 1 are the two directions; a reset sets 0.
    */
   protected int sortMode;
   /**
    * Header button currently held down, or -1; drawOverlay clears it once mouse button 0 is
    * released.
    */
   protected int clickState = -1;

   /**
    * Lazily filled by decryptString, one entry per slot.
    */
   private static final String[] decryptedStrings;
   /**
    * One string per slot whose chars each carry one byte, read back with ISO-8859-1.
    */
   private static final String[] encryptedStrings;
   /**
    * This initializer runs before the static block below, which already uses the value; every
    * string lookup XORs it with its own constant to get the per-string key.
    */
   private static final long STRING_KEY = Bootstrap3.create(0xdccffd2f7679bb50L, 0x60375610cd0e4c64L,
         MethodHandles.lookup().lookupClass()).derive(0x00006ebeb91160baL);
   // per-thread cipher, key factory and IV, keyed by thread id
   private static final Map cipherCache = new HashMap<>(13);

   // decrypts the packed string table once when the class loads
   static {
      try {
         // Key for the whole table, derived the same way as per-string keys.
         long key = STRING_KEY ^ 0x00005da16b94964eL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the long big-endian: shifting left by 8·i and then unsigned right by 56 isolates
         // byte i, so 0x0102030405060708 yields bytes 01 through 08.
         keyBytes[0] = (byte) (key >>> 56);
         for (int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[2];
         int count = 0;
         String packed = "";
         int length = "".length();
         // The first segment is 48 chars long; each later segment is preceded by one char holding
         // its length, which the pre-increment below steps over.
         int chunk = 48;
         int position = -1;
         while (true) {
            ++position;
            String part = packed.substring(position, position + chunk);
            table[count++] = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            // The loop stops once the read position reaches the end of the packed text.
            if ((position += chunk) >= length) {
               break;
            }
            chunk = packed.charAt(position);
         }
         encryptedStrings = table;
         decryptedStrings = new String[2];
      } catch (Throwable thrown) {
         // Rethrows unchanged; a non-Error thrown from a static initializer surfaces as
         // ExceptionInInitializerError, so the class becomes unusable.
         throw sneakyThrow(thrown);
      }
   }

   protected ListWidget(SettingsScreen owner, GameClient client) {
      // Sizes are read from the owner once, at construction time.
      super(client, owner.width, owner.height, 32, owner.height - 64, 20);
      this.owner = owner;
      this.setHighlightEnabled(false);
      this.setHeader(true, 20);
   }

   @Override
   protected final int getSlotCount() {
      // Throws if a subclass has not assigned items.
      return this.items.size();
   }

   @Override
   protected boolean isSlotSelected(int slot) {
      // No row is ever drawn as selected.
      return false;
   }

   protected final KeyedEntry getItem(int slot) {
      // Throws ClassCastException if the element is not a KeyedEntry.
      return (KeyedEntry) this.items.get(slot);
   }

   @Override
   protected void drawHeader() {
      this.owner.refresh();
   }

   @Override
   protected void drawSlot(int slot, boolean selected, int mouseX, int mouseY) {}

   /**
    * Cycles the sort state. Clicking a new column sets it with mode -1; clicking the same column
    * again sets mode 1; a third click resets to column -1 and mode 0. For example: column 1 →
    * (1,-1), column 1 → (1,1), column 1 → (-1,0).
    */
   protected void setSortColumn(int column) {
      if (column != this.sortColumn) {
         this.sortColumn = column;
         this.sortMode = -1;
      } else if (this.sortMode == -1) {
         this.sortMode = 1;
      } else {
         this.sortColumn = -1;
         this.sortMode = 0;
      }

      // Runs on every click, including a reset, so the comparator alone decides the order for
      // column -1; the list must be modifiable.
      Collections.sort(this.items, this.comparator);
   }

   @Override
   protected void onEmptyClick(int mouseX, int mouseY) {
      this.clickState = -1;
      // Each button area is 36 px wide, starting at 79, 129 or 179, the same offsets drawOverlay
      // uses for the arrow; for example, mouseX 140 selects button 1.
      if (mouseX >= 79 && mouseX < 115) {
         this.clickState = 0;
      } else if (mouseX >= 129 && mouseX < 165) {
         this.clickState = 1;
      } else if (mouseX >= 179 && mouseX < 215) {
         this.clickState = 2;
      }

      if (this.clickState >= 0) {
         this.setSortColumn(this.clickState);
         // The sound plays only when a button was hit.
         this.client.getSoundHandler().play(Scrollbar.createNarrow(new ResourceIdentifier(linkClickString(9376, STRING_KEY ^ 0x6c80ca9a9e225fdcL)), 1.0F));
      }

   }

   @Override
   protected void onMouseClick(int mouseX, int mouseY) {
      // Ignores clicks outside the list's vertical bounds.
      if (mouseY >= this.top && mouseY <= this.bottom) {
         int slot = this.getSlotAt(mouseX, mouseY);
         // Anchors hit areas to the centre: with width 400, left = 200 − 92 − 16 = 92, so the row
         // caption area spans x 132 to 152.
         int left = this.width / 2 - 92 - 16;
         if (slot >= 0) {
            if (mouseX >= left + 40 && mouseX <= left + 60) {
               this.drawCaption(this.getItem(slot), mouseX, mouseY);
            }
            // Any click on a row ends here, so header tooltips appear only when no row is under
            // the pointer.
            return;
         }

         String key;
         // These inclusive ranges, 19 px wide, start where drawOverlay draws the buttons (x + 97,
         // x + 147, x + 197).
         if (mouseX >= left + 97 && mouseX <= left + 115) {
            key = this.getItemText(0);
         } else if (mouseX >= left + 147 && mouseX <= left + 165) {
            key = this.getItemText(1);
         } else if (mouseX >= left + 197 && mouseX <= left + 215) {
            key = this.getItemText(2);
         } else {
            return;
         }

         String tooltip = ("" + I18n.format(key)).trim();
         // A key that translates to empty or blank text shows no tooltip.
         if (tooltip.length() > 0) {
            int x = mouseX + 12;
            int y = mouseY - 12;
            int textWidth = SettingsScreen.tooltipWidthFont(this.owner).getStringWidth(tooltip);
            // The box reaches 3 px beyond the text on every side, with the text height taken as 8.
            SettingsScreen.drawBoxAt(this.owner, x - 3, y - 3, x + textWidth + 3, y + 8 + 3, -1073741824, -1073741824);
            SettingsScreen.tooltipFont(this.owner).drawString(tooltip, x, y, -1);
         }
      }
   }

   @Override
   protected void drawOverlay(int x, int y, Tessellator renderer) {
      // Keeps the pressed look only while button 0 is held.
      if (!Mouse.isButtonDown(0)) {
         this.clickState = -1;
      }

      // Texture v 0 draws the pressed button, v 18 the released one; the x offsets are 97, 147 and
      // 197.
      if (this.clickState == 0) {
         SettingsScreen.drawPanelAt(this.owner, x + 115 - 18, y + 1, 0, 0);
      } else {
         SettingsScreen.drawPanelAt(this.owner, x + 115 - 18, y + 1, 0, 18);
      }

      if (this.clickState == 1) {
         SettingsScreen.drawPanelAt(this.owner, x + 165 - 18, y + 1, 0, 0);
      } else {
         SettingsScreen.drawPanelAt(this.owner, x + 165 - 18, y + 1, 0, 18);
      }

      if (this.clickState == 2) {
         SettingsScreen.drawPanelAt(this.owner, x + 215 - 18, y + 1, 0, 0);
      } else {
         SettingsScreen.drawPanelAt(this.owner, x + 215 - 18, y + 1, 0, 18);
      }

      if (this.sortColumn != -1) {
         // Offsets match the onEmptyClick hit ranges, so the arrow sits over the clicked button.
         int offset = 79;
         // texture column of the sort arrow, depending on the sort direction
         int iconU = 18;
         if (this.sortColumn == 1) {
            offset = 129;
         } else if (this.sortColumn == 2) {
            offset = 179;
         }

         if (this.sortMode == 1) {
            iconU = 36;
         }

         SettingsScreen.drawPanelAt(this.owner, x + offset, y + 1, iconU, 0);
      }

   }

   /**
    * Returns the translation key for header column 0, 1 or 2, shown as that button's tooltip.
    */
   protected abstract String getItemText(int column);

   /**
    * Builds the caption from the display name of a stack of the entry's source plus a decrypted
    * suffix, translates it, and draws it like a header tooltip; a null entry draws nothing.
    */
   protected void drawCaption(KeyedEntry entry, int mouseX, int mouseY) {
      if (entry != null) {
         Item source = entry.getSource();
         String name = (new ItemStack(source)).getDisplayName();
         String caption = ("" + I18n.format(name + linkCaptionString(31, STRING_KEY ^ 0x0ea21fdea668fb62L))).trim();
         if (caption.length() > 0) {
            int x = mouseX + 12;
            int y = mouseY - 12;
            int textWidth = SettingsScreen.captionWidthFont(this.owner).getStringWidth(caption);
            SettingsScreen.drawCaptionBoxAt(this.owner, x - 3, y - 3, x + textWidth + 3, y + 8 + 3, -1073741824, -1073741824);
            SettingsScreen.captionFont(this.owner).drawString(caption, x, y, -1);
         }

      }
   }

   /**
    * Right-aligns the text so it ends at x: a 30 px string with x = 200 starts at 170. A null unit
    * shows "-", and highlighted picks the first colour (0xFFFFFF) over 0x909090.
    */
   protected void drawEntry(Unit unit, int x, int y, boolean highlighted) {
      String text;
      if (unit != null) {
         text = unit.decorate(SettingsScreen.resourcesOf(this.owner).readValue(unit));
         this.owner.drawText(SettingsScreen.valueFont(this.owner), text, x - SettingsScreen.valueWidthFont(this.owner).getStringWidth(text), y + 5, highlighted ? 16777215 : 9474192);
      } else {
         text = "-";
         this.owner.drawText(SettingsScreen.placeholderFont(this.owner), text, x - SettingsScreen.placeholderWidthFont(this.owner).getStringWidth(text), y + 5, highlighted ? 16777215 : 9474192);
      }

   }

   // replaces the call site target with a constant holding the decrypted string
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments[0] is the string index and arguments[1] its key, the two values passed through
      // the call site.
      String text = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, text);
      Class[] dropped = new Class[2];
      dropped[0] = Integer.TYPE;
      dropped[1] = Long.TYPE;
      // Dropping the int and long parameters lets the constant handle match the site's type, so
      // later calls return the text without decrypting again.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return text;
   }

   private static String decryptString(int index, long key) {
      try {
         // Slot index mixes the index with the key's low 15 bits; for example, index 5 with low
         // bits 1271 gives 5 ^ 1271 ^ 1271 = 5.
         int slot = index ^ (int)(key & 0x7fffL) ^ 1271;
         if (decryptedStrings[slot] == null) {
            Object[] tools;
            try {
               // Cipher instances are not thread-safe, so each thread id gets its own cipher, key
               // factory and IV.
               Long threadId = Thread.currentThread().getId();
               tools = (Object[])cipherCache.get(threadId);
               if (tools == null) {
                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  tools[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, tools);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as the static block.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)tools[1]).generateSecret(spec);
            ((Cipher)tools[0]).init(2, secretKey, (IvParameterSpec)tools[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeModifiedUtf8(((Cipher)tools[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes a modified-UTF-8 form. Bytes below 0xC0 map straight to chars; 0xC0 to 0xDF combine 5
    * bits with the next byte's 6 bits, so C3 A9 gives (3<<6)|0x29 = 0xE9; higher lead bytes take
    * 4+6+6 bits, but only when two bytes follow, and are skipped otherwise.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int position = 0; position < length; ++position) {
         int value = 255 & bytes[position];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char twoByte = (char)((value & 31) << 6);
            ++position;
            twoByte = (char)(twoByte | bytes[position] & 63);
            chars[count++] = twoByte;
         } else if (position < length - 2) {
            char threeByte = (char)((value & 15) << 12);
            ++position;
            threeByte = (char)(threeByte | (bytes[position] & 63) << 6);
            ++position;
            threeByte = (char)(threeByte | bytes[position] & 63);
            chars[count++] = threeByte;
         }
      }

      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Creates a site whose first target packs all call arguments into an Object[] and calls
    * bootstrapConstant with the lookup, the site and the name; explicitCastArguments adapts the
    * Object result to the site's String return.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = constantBootstrapMethod().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // The message carries the name and type to identify the failing site.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      return site;
   }

   /**
    * Cell 0 holds this string's site. The first caller builds it, and a LinkageError is stored so
    * every later call rethrows it. invokeExact needs exactly (int, long)String, which decryptType
    * supplies.
    */
   private static String linkCaptionString(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle for the site-creating method, whose shape is given by bootstrapType;
    * a lookup failure is kept as a LinkageError.
    */
   private static MethodHandle bootstrapMethod() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ListWidget.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameters and result of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The (int, long) → String shape of every string call site.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2 caches the handle for the method with the constantBootstrapType shape, which bootstrap
    * spreads call arguments into.
    */
   private static MethodHandle constantBootstrapMethod() {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(ListWidget.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(2, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameters and result of bootstrapConstant.
    */
   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[4];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same as linkCaptionString but in cell 3, so this string keeps its own site and constant.
    */
   private static String linkClickString(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   // lazily linked call sites and method handles, remembering a linkage failure once it happened
   private static final class CallSiteLinker {

      /**
       * Cells: 0 caption site, 1 bootstrap handle, 2 constant bootstrap handle, 3 click-sound
       * site.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets the first writer win a race; returning the stored cell makes every
         // thread share one result.
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is thrown on each access rather than retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap handle must take at least two parameters, with a Lookup first; the
            // result is converted to the class given in arguments[2].
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError, reusing a LinkageError cause
       * when one exists; later checks override IncompatibleClassChangeError, and the original
       * cause is kept.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
