/*
 * A sortable list-entry widget that lives in one of its parent screen's entry lists and lets the
 * user move it between lists or reorder it by clicking regions of its icon. draw paints the icon,
 * hover controls, a trimmed title and a wrapped description, and contains maps a click's relative
 * position to the same kinds of regions and edits the parent's lists, calling markInitialized
 * after each change. Subclasses supply the title, group key, enabled state and refreshLayout. The
 * text constants are held DES-encrypted, are decrypted on demand and are cached per index. Each
 * call site is linked lazily into a shared cell that keeps either its result or the linkage error
 * from the first attempt.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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
 * Subclasses must provide getText, getGroupKey and refreshLayout, and may override isEnabled,
 * which gates clicks, hover controls and neighbours' move checks.
 */
public abstract class SortableWidget implements TreeEntry {
   /**
    * Taken from GameClient.getInstance at construction and used for settings, the texture manager
    * and the font renderer.
    */
   protected final GameClient context;
   /**
    * Decrypted strings, indexed like strings; a slot stays null until decodeString first fills it.
    */
   private static final String[] decodedCache;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so each thread has its own
    * Cipher instance.
    */
   private static final Map threadCiphers;
   /**
    * Computed once at class initialisation; every key in this class is this seed XORed with a
    * constant, so changing it breaks every decryption.
    */
   private static final long seed = Bootstrap3.create(0x6966b27e3accf1afL ^ 0x9f08fcaa3af9924fL, 0xf8d07b202c72aaf9L ^ 0x2804a33ec0dac435L, MethodHandles.lookup().lookupClass()).scale(0xa6247f46346ad2f7L ^ 0xa624fef94004f9b4L);
   /**
    * Bound before the hover controls are drawn; it is built in the static block through
    * decodeSite0, so strings and decodedCache must already be assigned there.
    */
   private static final ResourceIdentifier textureCache;
   /**
    * The screen that owns the entry lists; every move below reads and mutates its lists.
    */
   protected final ResourceListScreen parent;
   /**
    * Encrypted table filled by the static block and read by decodeString by index.
    */
   private static final String[] strings;

   /**
    * Exact negation of isInsideParent, so in contains and draw only one of the two branches ever
    * applies.
    */
   protected boolean canDetachFromParent() {
      return this.parent.containsEntry(this);
   }

   protected boolean canMoveDown() {
      // getEntriesFor returns the list this entry is in; indexOf gives -1 if it is absent.
      List entries = this.parent.getEntriesFor(this);
      int index = entries.indexOf(this);
      // A missing entry (-1) or one at the end of the list returns false before get is reached;
      // otherwise the answer is whether the neighbour below is enabled, so an entry never moves
      // past a disabled one.
      return index < 0 || index >= entries.size() - (int)((long)-1162070383 ^ -1162070384)?false:((SortableWidget)entries.get(index + (int)((long)1731926709 ^ 1731926708))).isEnabled();
   }

   protected boolean isInsideParent() {
      return !this.parent.containsEntry(this);
   }

   protected boolean canMoveUp() {
      List entries = this.parent.getEntriesFor(this);
      int index = entries.indexOf(this);
      // Index 0 or -1 returns false without reading the list; otherwise the neighbour above must
      // be enabled.
      return index <= 0?false:((SortableWidget)entries.get(index - (int)((long)220347950 ^ 220347951))).isEnabled();
   }

   @Override
   public boolean contains(int slot, int mouseX, int mouseY, int button, int relativeX, int relativeY) {
      if(!this.isEnabled() || relativeX > (int)((long)33448163 ^ 33448131)) {
         return (int)((long)-741097336 ^ -741097336) != 0;
      } else if(this.isInsideParent()) {
         // Removing before adding keeps the entry from sitting in two lists at once; position 0
         // puts it at the head of the secondary list.
         this.parent.getEntriesFor(this).remove(this);
         this.parent.getSecondaryEntries().add((int)((long)-82275035 ^ -82275035), this);
         // Each branch that edits a list calls markInitialized right after the edit.
         this.parent.markInitialized();
         return (int)((long)2026540313 ^ 2026540312) != 0;
      } else if(relativeX < (int)((long)-21573244 ^ -21573228) && this.canDetachFromParent()) {
         this.parent.getEntriesFor(this).remove(this);
         this.parent.getPrimaryEntries().add((int)((long)704658638 ^ 704658638), this);
         this.parent.markInitialized();
         return (int)((long)2114005151 ^ 2114005150) != 0;
      } else if(relativeX > (int)((long)-135838704 ^ -135838720) && relativeY < (int)((long)690062188 ^ 690062204) && this.canMoveUp()) {
         List entries = this.parent.getEntriesFor(this);
         // The index is read before remove, because remove shifts every later entry left and the
         // stored index is the reference point for the insert.
         int index = entries.indexOf(this);
         entries.remove(this);
         entries.add(index - (int)((long)1797073962 ^ 1797073963), this);
         this.parent.markInitialized();
         return (int)((long)1525892223 ^ 1525892222) != 0;
      } else if(relativeX > (int)((long)819773639 ^ 819773655) && relativeY > (int)((long)1195525038 ^ 1195525054) && this.canMoveDown()) {
         // After remove the list is one shorter, so inserting at the old index plus the step
         // places the entry just after its former lower neighbour.
         List entries = this.parent.getEntriesFor(this);
         int index = entries.indexOf(this);
         entries.remove(this);
         entries.add(index + (int)((long)957172120 ^ 957172121), this);
         this.parent.markInitialized();
         return (int)((long)2092808831 ^ 2092808830) != 0;
      } else {
         return (int)((long)-741097336 ^ -741097336) != 0;
      }
   }

   protected boolean isEnabled() {
      // The default is a fixed constant; subclasses override it to disable an entry.
      return (int)((long)-1632802499 ^ -1632802500) != 0;
   }

   public SortableWidget(ResourceListScreen parent) {
      this.parent = parent;
      this.context = GameClient.getInstance();
   }

   /**
    * Decodes a variable-length byte encoding: the lead byte's range selects a one-, two- or
    * three-byte sequence, and count tracks the chars written.
    */
   private static String bytesToString(byte[] bytes) {
      int count = (int)((long)264061165 ^ 264061165);
      int length;
      char[] chars = new char[length = bytes.length];

      for(int index = (int)((long)685784718 ^ 685784718); index < length; ++index) {
         int value;
         // The mask makes the signed Java byte unsigned before the range tests.
         if((value = (int)((long)338935522 ^ 338935325) & bytes[index]) < (int)((long)-1966937511 ^ -1966937447)) {
            chars[count++] = (char)value;
         } else if(value < (int)((long)611072123 ^ 611072155)) {
            char high = (char)((char)(value & (int)((long)-304442634 ^ -304442647)) << (int)((long)1657485747 ^ 1657485749));
            ++index;
            // Joins the lead byte's payload bits, shifted up, with the low bits of the next byte.
            chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)864533369 ^ 864533318)));
         } else if(index < length - (int)((long)165813537 ^ 165813539)) {
            char high = (char)((char)(value & (int)((long)-56945688 ^ -56945689)) << (int)((long)1412548714 ^ 1412548710));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)-1303025076 ^ -1303025037)) << (int)((long)-654774634 ^ -654774640));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)726144990 ^ 726144993)));
         }
      }

      // Only the first count chars are used, since multi-byte sequences yield fewer chars than
      // bytes.
      return new String(chars, (int)((long)1242354455 ^ 1242354455), count);
   }

   static {
      try {
         // Decrypts the class's string table with a DES key derived from the seed
         long key = seed ^ (0x30d05f9d12027150L ^ 0x30d0705c7e2b76d6L);
         // Created here because decodeString depends on it once linking starts.
         threadCiphers = new HashMap<>((int)((long)1888899713 ^ 1888899724));
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = (int)((long)-1663654263 ^ -1663654261);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)696838417 ^ 696838425)];
         // Key bytes are cut from the long, the first from a right shift and the rest in the loop
         // below, as DESKeySpec needs.
         keyBytes[(int)((long)612511883 ^ 612511883)] = (byte)(int)(key >>> (int)((long)-281930718 ^ -281930726));

         for(int index = (int)((long)-814907681 ^ -814907682); index < (int)((long)1490416128 ^ 1490416136); ++index) {
            keyBytes[index] = (byte)(int)(key << index * (int)((long)-1792345029 ^ -1792345037) >>> (int)((long)1674358937 ^ 1674358945));
         }

         cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-1331822039 ^ -1331822047)]));
         String[] decoded = new String[(int)((long)-1623368724 ^ -1623368721)];
         int count = (int)((long)-1075083803 ^ -1075083803);
         String packed = "";
         int length = "".length();
         int chunkLength = (int)((long)-1387373199 ^ -1387373215);
         int offset = (int)((long)-193560831 ^ 193560830);

         // Reads length-prefixed chunks: each is decrypted, decoded and interned, and the char
         // after it gives the next chunk's length, until offset reaches the end.
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive the
            // trip through a String.
            String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            decoded[count++] = value;
            if((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         // Assigned before textureCache because decodeSite0 ends in decodeString, which reads
         // strings and decodedCache.
         strings = decoded;
         decodedCache = new String[(int)((long)-1020521178 ^ -1020521179)];
         textureCache = new ResourceIdentifier(decodeSite0((int)((long)1218613160 ^ 1218612218), 0xe63ddb647afa11d1L ^ 0xee88f9b3bfdbf73cL ^ key));
      } catch (Throwable thrown) {
         // rethrow lets the original throwable leave the block unwrapped, so class initialisation
         // fails with the real cause.
         throw rethrow(thrown);
      }
   }

   /**
    * Drawn on the first text row and trimmed when it is too wide.
    */
   protected abstract String getText();

   @Override
   public void tick(int slot, int mouseX, int mouseY) {
   }

   private static PayloadException checkedThrow(PayloadException exception) {
      return exception;
   }

   @Override
   public void layout(int slot, int mouseX, int mouseY, int button, int relativeX, int relativeY) {
   }

   /**
    * The cast to the erased T is unchecked, so checked exceptions escape without a throws clause;
    * it never returns, and the RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Called at the start of every draw, before anything is painted.
    */
   protected abstract void refreshLayout();

   @Override
   public void draw(int slot, int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
      long key = seed ^ (0x851bdbe1ef8d2526L ^ 0x851bdb915221020bL);
      // Runs before any painting, so subclasses can update state that getText and getGroupKey then
      // read.
      this.refreshLayout();
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      DrawHelper.drawScaledTexture(x, y, 0.0F, 0.0F, (int)((long)1442684752 ^ 1442684784), (int)((long)1107602984 ^ 1107602952), 32.0F, 32.0F);
      boolean showControls = this.context.settings.touchMode;
      // Controls show in touch mode or on hover, but never for a disabled entry.
      showControls = (showControls || hovered) && this.isEnabled();

      if(showControls) {
         // The overlay sprites come from this texture; the fill and draws below depend on it being
         // bound first.
         this.context.getTextureManager().bindTexture(textureCache);
         DrawHelper.fillRect(x, y, x + (int)((long)386290351 ^ 386290319), y + (int)((long)-1664248954 ^ -1664248922), (int)((long)-1562482624 ^ 38729936));
         GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
         // Pointer position relative to the entry, in the same form contains receives.
         int relativeX = mouseX - x;
         int relativeY = mouseY - y;
         // An entry outside the parent's list gets one control: the v=32 sprite row when the
         // pointer is in the left region, the v=0 row otherwise.
         if(this.isInsideParent()) {
            if(relativeX < (int)((long)-823920925 ^ -823920957)) {
               DrawHelper.drawScaledTexture(x, y, 0.0F, 32.0F, (int)((long)627214734 ^ 627214766), (int)((long)-1292229400 ^ -1292229432), 256.0F, 256.0F);
            } else {
               DrawHelper.drawScaledTexture(x, y, 0.0F, 0.0F, (int)((long)2143290211 ^ 2143290179), (int)((long)1519359715 ^ 1519359683), 256.0F, 256.0F);
            }
         } else {
            // Inside the list, the detach, up and down controls each use their own sprite column
            // (u=32, 96 and 64) and are drawn only when that move is allowed.
            if(this.canDetachFromParent()) {
               if(relativeX < (int)((long)-9774652 ^ -9774636)) {
                  DrawHelper.drawScaledTexture(x, y, 32.0F, 32.0F, (int)((long)-1511939686 ^ -1511939654), (int)((long)1489409765 ^ 1489409733), 256.0F, 256.0F);
               } else {
                  DrawHelper.drawScaledTexture(x, y, 32.0F, 0.0F, (int)((long)-817886544 ^ -817886576), (int)((long)801291589 ^ 801291621), 256.0F, 256.0F);
               }
            }

            if(this.canMoveUp()) {
               // Highlighted only while the pointer is inside the upper-right region.
               if(relativeX < (int)((long)-1887308560 ^ -1887308592) && relativeX > (int)((long)486793875 ^ 486793859) && relativeY < (int)((long)-1454286424 ^ -1454286408)) {
                  DrawHelper.drawScaledTexture(x, y, 96.0F, 32.0F, (int)((long)993493950 ^ 993493918), (int)((long)761761303 ^ 761761335), 256.0F, 256.0F);
               } else {
                  DrawHelper.drawScaledTexture(x, y, 96.0F, 0.0F, (int)((long)314333348 ^ 314333316), (int)((long)976990989 ^ 976991021), 256.0F, 256.0F);
               }
            }

            if(this.canMoveDown()) {
               // Same as the up control, but for the lower-right region.
               if(relativeX < (int)((long)-892442514 ^ -892442546) && relativeX > (int)((long)-285276459 ^ -285276475) && relativeY > (int)((long)343704083 ^ 343704067)) {
                  DrawHelper.drawScaledTexture(x, y, 64.0F, 32.0F, (int)((long)315296769 ^ 315296801), (int)((long)1004707565 ^ 1004707533), 256.0F, 256.0F);
               } else {
                  DrawHelper.drawScaledTexture(x, y, 64.0F, 0.0F, (int)((long)81139494 ^ 81139462), (int)((long)-484498872 ^ -484498840), 256.0F, 256.0F);
               }
            }
         }
      }

      String text = this.getText();
      int textWidth = this.context.fontRenderer.getStringWidth(text);
      // Over-wide titles are cut to the limit minus the width of one decoded suffix string, and
      // then a second decoded string is appended.
      if(textWidth > (int)((long)887928246 ^ 887928107)) {
         text = this.context.fontRenderer.trimStringToWidth(text, (int)((long)-1712999253 ^ -1712999370) - this.context.fontRenderer.getStringWidth(decodeSite1((int)((long)-891461262 ^ -891461934), 0x7dce1d7deed20f26L ^ 0x24f0f368ea96f291L ^ key))) + decodeSite2((int)((long)188016546 ^ 188006254), 0xd0efb889bb5a5933L ^ 0xfaec46b5a09643eaL ^ key);
      }

      this.context.fontRenderer.drawString(text, x + (int)((long)110646500 ^ 110646468) + (int)((long)-871310816 ^ -871310814), y + (int)((long)644382347 ^ 644382346), (int)((long)-14724463 ^ -2052754));

      // Wraps the group key to a fixed width and draws up to a fixed number of lines, each row a
      // fixed step lower than the last.
      List lines = this.context.fontRenderer.wrapText(this.getGroupKey(), (int)((long)-71786954 ^ -71786837));
      for(int line = (int)((long)-229271813 ^ -229271813); line < (int)((long)134649090 ^ 134649088); ++line) {
         if(line >= lines.size()) {
            // Returning here ends draw early when the text has fewer lines; nothing else follows
            // the loop.
            return;
         }

         this.context.fontRenderer.drawString((String)lines.get(line), x + (int)((long)-545548229 ^ -545548261) + (int)((long)-1099878318 ^ -1099878320), y + (int)((long)821105174 ^ 821105178) + (int)((long)1818061201 ^ 1818061211) * line, (int)((long)1531969346 ^ 1540325314));
      }

   }

   protected abstract String getGroupKey();

   /**
    * Builds a MutableCallSite whose first target is the handle from bootstrapHandle1, with the
    * lookup, site and name pre-bound and the call's own arguments collected into an Object array;
    * that first call can then retarget the site.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int)((long)-394210704 ^ -394210701)];
         arguments[(int)((long)91836866 ^ 91836866)] = lookup;
         arguments[(int)((long)624462804 ^ 624462805)] = site;
         arguments[(int)((long)1553377145 ^ 1553377147)] = name;
         // explicitCastArguments adapts the collector handle to exactly the site's type, which
         // CallSiteLinkage.site later checks.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1221068623 ^ -1221068623), arguments), type));
      } catch (Exception exception) {
         // Any failure is rethrown with the name and type in the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
      }

      return site;
   }

   /**
    * On the first call it decrypts the string from the id and key arguments, then retargets the
    * site to a constant handle that drops both arguments, so later calls skip decryption; the
    * value is returned for this first call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decodeString(((Integer)arguments[(int)((long)173716809 ^ 173716809)]).intValue(), ((Long)arguments[(int)((long)1304619038 ^ 1304619039)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[(int)((long)-1108033130 ^ -1108033132)];
      parameterTypes[(int)((long)-192019990 ^ -192019990)] = int.class;
      parameterTypes[(int)((long)1656787962 ^ 1656787963)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)570282746 ^ 570282746), parameterTypes));
      return value;
   }

   private static String decodeString(int id, long key) {
      try {
         // The slot comes from the id and the low bits of the key, so repeated calls with the same
         // pair hit the same cache slot.
         int index = id ^ (int)(key & (0xd4f3de784790571cL ^ 0xd4f3de78479028e3L)) ^ (int)((long)-397951854 ^ -397936067);
         if(decodedCache[index] == null) {
            Object[] cipherState;
            try {
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])threadCiphers.get(threadId);
               // The cipher state is made once per thread and reused; the cipher is re-initialised
               // on each cache miss with the key from this call.
               if(cipherState == null) {
                  cipherState = new Object[(int)((long)649019112 ^ 649019115)];
                  cipherState[(int)((long)839356635 ^ 839356635)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int)((long)2128553039 ^ 2128553038)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int)((long)501630497 ^ 501630499)] = new IvParameterSpec(new byte[(int)((long)891403217 ^ 891403225)]);
                  threadCiphers.put(threadId, cipherState);
               }
            } catch (Exception exception) {
               // Failures to get the cipher or key factory are wrapped in a RuntimeException.
               throw new RuntimeException("", exception);
            }

            // Key bytes are cut from the long the same way as in the static block.
            byte[] keyBytes = new byte[(int)((long)319274594 ^ 319274602)];
            keyBytes[(int)((long)-1786798268 ^ -1786798268)] = (byte)(int)(key >>> (int)((long)793416859 ^ 793416867));

            for(int position = (int)((long)-1655962725 ^ -1655962726); position < (int)((long)949588397 ^ 949588389); ++position) {
               keyBytes[position] = (byte)(int)(key << position * (int)((long)1426064080 ^ 1426064088) >>> (int)((long)1906466803 ^ 1906466763));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[(int)((long)1183940193 ^ 1183940192)]).generateSecret(spec);
            ((Cipher)cipherState[(int)((long)-833426146 ^ -833426146)]).init((int)((long)382563263 ^ 382563261), secretKey, (IvParameterSpec)cipherState[(int)((long)-827710582 ^ -827710584)]);
            // The ISO-8859-1 round trip gives back the original ciphertext bytes.
            byte[] encrypted = strings[index].getBytes("ISO-8859-1");
            decodedCache[index] = bytesToString(((Cipher)cipherState[(int)((long)893702781 ^ 893702781)]).doFinal(encrypted));
         }

         return decodedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Links cell 0 once: it runs the call-site bootstrap with a lookup, name and the
    * (int,long)String type, and keep publishes the first result or records the LinkageError, which
    * every later call rethrows instead of retrying.
    */
   private static String decodeSite0(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the target's exact (int,long)String type, which CallSiteLinkage.site
         // checked when linking.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Caches the looked-up bootstrap method in cell 1; a ReflectiveOperationException is turned
    * into a LinkageError by failure, and the error is stored as well.
    */
   private static MethodHandle callSiteBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SortableWidget.class, "", callSiteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType callSiteBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decodeSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as decodeSite0 but with cell 2, so each call site links and fails on its own.
    */
   private static String decodeSite1(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern again, using cell 3.
    */
   private static String decodeSite2(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 4 the method handle whose (Lookup, MutableCallSite, String, Object[]) type
    * matches bootstrapConstant's; bootstrapCallSite uses it as each new site's first target.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(SortableWidget.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; one holder is stored per
    * cell, once.
    */
   private static final class CallSiteLinkage {

      /**
       * Five cells, indexes 0 to 4, one for each lazily linked site or handle above; a new site
       * needs a new index and a larger array.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells;
      final Object value;
      final LinkageError error;


      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
       * equals the requested type among the arguments; Errors pass through and any other throwable
       * becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(made instanceof CallSite) {
               if(((CallSite)made).getTarget().type().equals(arguments[(int)((long)1330055213 ^ 1330055215)])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is; otherwise it builds the matching subtype, where
       * later tests override earlier ones, and keeps the original cause, or else the exception
       * itself, as the cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      static {
         cells = new AtomicReferenceArray(5);
      }

      /**
       * Same unchecked rethrow trick as rethrow, so errors from invokeExact reach callers
       * unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      /**
       * A stored error is thrown on every call, so a failed link fails each time in the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs a holder only into an empty cell, so threads racing to link all
         // get the first stored holder and the others' results are dropped.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first; its result goes
       * through identity for the class given in the arguments, which casts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType((int)((long)1290477871 ^ 1290477871)) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[(int)((long)1330055213 ^ 1330055215)]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
   }
}
