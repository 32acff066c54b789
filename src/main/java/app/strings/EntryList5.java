/*
 * Lists the entries from the screen's loader in a scrolling list, one 18-pixel row per entry,
 * keyed by each entry's path and kept in the loader's sorted order. Choosing a row in drawSlot
 * makes its entry the loader's selection and the settings' language, reloads the client's
 * resources, updates the font's bidi and shaping flags, relabels the screen's two buttons and
 * saves the settings. The second button's label comes from formatKey, which the static initializer
 * decrypts with DES using a key derived from key.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.strings.Context2.EntryType;

class EntryList5 extends ScrollList {
   private static final String formatKey;
   private static final long key = Bootstrap3.create(0xe4e4cb102b1382feL ^ 0x76b11f8cb552a0d7L,  0xb5befc14826f1b7cL ^ 0x466eecf9b362ca35L,  MethodHandles.lookup().lookupClass()).scale(0x8a6c3007f74df92dL ^ 0x8a6cd771cc3ddadbL);
   public static boolean assertionsDisabled;
   final ScrollScreen outer;
   private final Map entriesByKey;
   private final List keys = Lists.newArrayList();

   static {
      try {
         long seed = key ^ (0x1275654ad55c2a95L ^ 0x12751edbc78dab1eL);
         Cipher cipher;
         (cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)((int)(seed >>> 56)), (byte)((int)(seed << 8 >>> 56)), (byte)((int)(seed << 16 >>> 56)), (byte)((int)(seed << 24 >>> 56)), (byte)((int)(seed << 32 >>> 56)), (byte)((int)(seed << 40 >>> 56)), (byte)((int)(seed << 48 >>> 56)), (byte)((int)(seed << 56 >>> 56))})), new IvParameterSpec(new byte[8]));
         // The decrypted bytes are decoded by decodeBytes and interned; any failure is rethrown
         // unchanged by rethrow, so loading this class fails.
         formatKey = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   @Override
   protected boolean isSlotSelected(int index) {
      // A row is drawn as selected when its path equals the path of the loader's selected entry.
      return ((String)this.keys.get(index)).equals(ScrollScreen.getLoader(this.outer).getSelectedEntry().getPath());
   }

   @Override
   protected void drawHeader() {
      this.outer.refresh();
   }

   @Override
   protected void drawSlotContent(int index, int left, int top, int slotHeight, int mouseX, int mouseY) {
      this.outer.fontRenderer.setArabicShaping(true);
      this.outer.drawString(this.outer.fontRenderer, ((ResourceName)this.entriesByKey.get(this.keys.get(index))).toString(), (float)(this.width / 2), (float)(top + 1), 16777215);
      // Shaping is forced on only while this row is drawn, then set back from the selected entry.
      this.outer.fontRenderer.setArabicShaping(ScrollScreen.getLoader(this.outer).getSelectedEntry().usesShaping());
   }

   @Override
   protected int getSlotCount() {
      return this.keys.size();
   }

   // Decodes one-, two- and three-byte UTF-8 style sequences into characters.
   private static String decodeBytes(byte[] bytes) {
      int j = 0;
      char[] decodedChars = new char[bytes.length];
      int i = 0;
      for (int l = decodedChars.length; i < l; i++) {
         int v;
         if ((v = bytes[i] & 0xff) < 192)
            decodedChars[j++] = (char) v;
         else if (v < 224)
            decodedChars[j++] = (char) ((v & 0x1f) << 6 | bytes[++i] & 0x3f);
         else if (i < decodedChars.length - 2)
            decodedChars[j++] = (char) ((v & 0xf) << 12 | (bytes[++i] & 0x3f) << 6 | bytes[++i] & 0x3f);
      }

      return new String(decodedChars, 0, j);
   }

   @Override
   protected void drawSlot(int index, boolean repeated, int x, int y) {
      long seed = key ^ (0x69fe6f20cc8d1284L ^ 0x69fe71cc1613dfc3L);
      int flags = Flags.get();
      ResourceName item = (ResourceName)this.entriesByKey.get(this.keys.get(index));
      ScrollScreen.getLoader(this.outer).selectEntry(item);
      ScrollScreen.getSettings(this.outer).language = item.getPath();
      boolean rtl = false;
      try {
         this.client.reloadResources();
         // The bidi flag is set when the loader reports ready, or, with Flags.get() returning 0,
         // when the TOGGLE setting is non-zero.
         rtl = ScrollScreen.getLoader(this.outer).isReady() || flags == 0 && ScrollScreen.getSettings(this.outer).getValue(EntryType.TOGGLE) != 0.0F;
      } catch (PayloadException exception) {
         // passThrough returns the exception itself, so it is rethrown unchanged.
         throw passThrough(exception);
      }

      this.outer.fontRenderer.setBidiFlag(rtl);
      this.outer.fontRenderer.setArabicShaping(ScrollScreen.getLoader(this.outer).hasValidSelection());
      ScrollScreen.getSecondButton(this.outer).text = Strings2.format(formatKey,  new Object[0]);
      ScrollScreen.getFirstButton(this.outer).text = ScrollScreen.getSettings(this.outer).getValueString(EntryType.TOGGLE);
      ScrollScreen.getSettings(this.outer).save();
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   @Override
   protected int getContentHeight() {
      // Matches the 18-pixel slot height given to the superclass constructor.
      return this.getSlotCount() * 18;
   }

   public EntryList5(ScrollScreen screen, GameClient minecraft) {
      // The list spans from y 32 to screen.height - 61; with a height of 240 it ends at 179.
      super(minecraft, screen.width, screen.height, 32, screen.height - 65 + 4, 18);
      long seed = key ^ (0x15080278794919f0L ^ 0x15083457e05fcf09L);
      this.outer = screen;
      int flags = Flags.get();
      this.entriesByKey = Maps.newHashMap();

      for (ResourceName entry : (SortedSet<ResourceName>)ScrollScreen.getLoader(screen).getSortedEntries()) {
         this.entriesByKey.put(entry.getPath(), entry);
         this.keys.add(entry.getPath());
         // When Flags.get() is non-zero the loop stops after the first entry, so the list holds
         // one row; with five entries and a non-zero flag, keys has length one.
         if (flags != 0) {
            break;
         }
      }

   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }
}
