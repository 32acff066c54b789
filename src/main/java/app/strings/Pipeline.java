/*
 * Maps resource identifiers to handlers, keeps the reloadable entries in the order they were
 * added, and counts generated identifiers per realm. Every path that stores a handler goes through
 * registerHandler, which loads the handler against the content provider. If that load throws an
 * IOException, it logs a warning and maps the identifier to TextureUploader.atlas. Any other
 * throwable becomes a crash report thrown as PayloadException. Lookups such as activate and flush
 * read that map, and onReload drops one group of entries by path prefix and re-registers the rest.
 * Constant strings come from per-slot cached call sites whose bootstrap decrypts a DES-encrypted
 * table entry once and then binds the site to that constant.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Pipeline implements Reloadable, ReloadListener {
   private static final Logger log;
   /**
    * Only entries whose first registration loaded successfully are kept here, and reload() visits
    * them in insertion order.
    */
   private final List entries = Lists.newArrayList();
   private ContentProvider context;
   /**
    * Holds either the handler that was passed in or, after a failed load, the atlas fallback under
    * the same identifier.
    */
   private final Map handlers = Maps.newHashMap();
   /**
    * Last number issued per realm by newHandle; absent means none issued yet, so the first
    * identifier of a realm gets 1.
    */
   private final Map counters = Maps.newHashMap();
   public static boolean assertionsDisabled;
   /**
    * Per-thread decryption tools keyed by thread id: a Cipher, a SecretKeyFactory and an IV spec,
    * created on a thread's first decryption.
    */
   private static final Map cipherByThread;
   /**
    * Encrypted table entries indexed by slot; decodedStrings holds the matching plain values,
    * filled lazily on first use.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;
   /**
    * Class-wide seed; each method combines it with its own constant into the salt passed to the
    * decryptSite methods.
    */
   private static final long key = Bootstrap3.create(0xbff947afcce294b7L ^ 0xb268d0cb5a28b1dbL,
         0xf92b073bea7cc435L ^ 0xc8bcd6aeeeaca036L, MethodHandles.lookup().lookupClass())
         .scale(0x2e6872e71609913fL ^ 0x2e681119b8219980L);

   // Decrypts the class's string table (two length-prefixed blobs) with a DES key derived from the class seed.
   static {
      try {
         cipherByThread = new HashMap<>(13);
         long seed = key ^ (0x8d68adca6820d377L ^ 0x8d68d53eaffab177L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs the 64-bit seed into eight key bytes, most significant first; for example,
         // 0x0102030405060708 gives bytes 01 through 08.
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, so each record read below is decrypted with CBC and
         // PKCS5 padding.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[10];
         int count = 0;
         String blob = "";
         int length = blob.length();
         int chunk = 40;
         int offset = -1;
         boolean secondBlob = false;

         // Each record after the first is a length char followed by that many chars; offset starts
         // at -1 so the increment skips the length char. With chunk 40, the first record is chars
         // 0..39, then charAt(40) gives the next length and reading resumes at 41.
         while(true) {
            ++offset;
            String part = blob.substring(offset, offset + chunk);
            strings[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            // When the first blob is used up, reading switches once to the second blob with a
            // first record length of 16; the end of the second blob stops the loop.
            if ((offset += chunk) < length) {
               chunk = blob.charAt(offset);
               continue;
            }

            if (secondBlob) {
               break;
            }

            blob = "";
            length = blob.length();
            chunk = 16;
            offset = -1;
            secondBlob = true;
         }

         encodedStrings = strings;
         decodedStrings = new String[10];
         log = LogManager.getLogger();
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   @Override
   public void reload() {
      long key = this.key ^ (0x997e9778787eea41L ^ 0x997eb5c5e7b68b04L);

      // Reloads entries in the order addEntry accepted them; handlers registered only through
      // registerHandler or newHandle are not visited.
      for(Reloadable handler : (List<Reloadable>)this.entries) {
         handler.reload();
         if (assertionsDisabled) {
            throw null;
         }
      }

   }

   /**
    * An unknown identifier returns without selecting anything; PayloadException from the selection
    * passes through unchanged.
    */
   public void flush(ResourceIdentifier loc) {
      long key = this.key ^ (0x1a48894229947654L ^ 0x1a48f49329219c48L);
      Texture2 handler = this.getHandler(loc);

      try {
         if (handler == null) {
            return;
         }

         TextureUploader.selectTexture(handler.getTextureId());
      } catch (PayloadException e) {
         throw checked(e);
      }

      if (assertionsDisabled) {
         throw null;
      }

   }

   /**
    * Runs on the first call through a site built by bootstrap: args holds that call's int index
    * and long salt. The new target is a constant that ignores both arguments, so later calls
    * return the cached String without decrypting.
    */
   private static Object bootstrapString(
      MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args
   ) {
      String value = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle target = MethodHandles.constant(String.class, value);
      target = MethodHandles.dropArguments(target, 0, new Class[]{int.class, long.class});
      site.setTarget(target);
      return value;
   }

   public Pipeline(ContentProvider manager) {
      this.context = manager;
   }

   /**
    * Returns null when no handler is registered for the identifier.
    */
   public Texture2 getHandler(ResourceIdentifier loc) {
      return (Texture2)this.handlers.get(loc);
   }

   /**
    * A failed load still maps the identifier to the atlas fallback, but the reloadable is then
    * left out of the entries list, so reload() never reaches it.
    */
   public boolean addEntry(ResourceIdentifier loc, ReloadableTexture reloadable) {
      long key = this.key ^ (0x23116b316eee64b2L ^ 0x231174e2e4809b8dL);

      try {
         if (this.registerHandler(loc, reloadable)) {
            this.entries.add(reloadable);
            return true;
         } else {
            return false;
         }
      } catch (PayloadException e) {
         throw checked(e);
      }
   }

   /**
    * Returns true and stores the given handler when load succeeds. Returns false after an
    * IOException, with the atlas fallback stored instead. Any other throwable is thrown as
    * PayloadException and stores nothing.
    */
   public boolean registerHandler(ResourceIdentifier loc, Texture2 handler) {
      long key = this.key ^ (0xf7a85cb349ace041L ^ 0xf7a8410769eb6947L);
      boolean loaded = true;
      Texture2 resolved = handler;

      try {
         handler.load(this.context);
      } catch (IOException e) {
         log.warn(decryptSite0(-1516755854 ^ -1516744633, 0xd2da4c3dca74a3ecL ^ 0x80111a3bba34db65L ^ key) + loc, e);
         resolved = TextureUploader.atlas;
         this.handlers.put(loc, resolved);
         loaded = false;
         if (assertionsDisabled) {
            throw null;
         }

         this.handlers.put(loc, resolved);
         return loaded;
      } catch (Throwable t) {
         // The report gets a category holding the identifier and a deferred entry, Pipeline$1,
         // that reports the handler's class name only when the report is written.
         CrashReport report = ErrorReport.fromThrowable(t,
               decryptSite1(-595310504 ^ -595310462, 0xed7e7b329efb7514L ^ 0xb4f7dde62ac7f976L ^ key));
         CrashReportCategory category = report.addCategory(
               decryptSite2(-1409586956 ^ -1409604340, 0xb2c04159b354f45dL ^ 0xb4660e0bc10d351aL ^ key));
         category.addEntry(decryptSite3(-1908584650 ^ -1908589556, 0xa6b0ca0cdada7e4L ^ 0x36c420f2569dd864L ^ key), loc);
         category.recordCall(decryptSite4(-1126104912 ^ -1126099111, 0x37798947bb3f39aaL ^ 0x2f484f6f300f22fdL ^ key),
               new Pipeline$1(this, handler));
         throw new PayloadException(report);
      }

      if (assertionsDisabled) {
         throw null;
      }

      this.handlers.put(loc, resolved);
      return loaded;
   }

   /**
    * Returns its argument unchanged so callers can write throw checked(e) in catch blocks.
    */
   private static PayloadException checked(PayloadException e) {
      return e;
   }

   public ResourceIdentifier newHandle(String realm, PixelTexture handler) {
      long key = this.key ^ (0xf71027c211a09adeL ^ 0xf71018df2d5a9327L);
      // For one particular realm, the handler is first passed through Config.adjustTexture before
      // it is registered.
      if (realm.equals(decryptSite5(-550513162 ^ -550511394, 0xbf3956b8c5d69781L ^ 0xa64a85d07de812e0L ^ key))) {
         handler = (PixelTexture) Config.adjustTexture(handler);
      }

      // Counters increase per realm: the first call for a realm yields 1, the second 2, and so on,
      // and the pair is formatted into the new identifier.
      Integer counter = (Integer)this.counters.get(realm);
      if (counter == null) {
         counter = 1;
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         counter = counter + 1;
      }

      this.counters.put(realm, counter);
      ResourceIdentifier loc = new ResourceIdentifier(
         String.format(decryptSite6(1641660373 ^ 1641671048, 0x386b6cce740de884L ^ 0x14a64f214ba6329bL ^ key),
               new Object[]{realm, counter})
      );
      // The registration result is ignored, so the identifier is returned even when loading failed
      // and it now maps to the atlas fallback.
      this.registerHandler(loc, handler);
      return loc;
   }

   @Override
   public void onReload(ContentProvider provider) {
      long key = this.key ^ (0x40eeb57fae0d2b16L ^ 0x40eec1c0fd187892L);
      Config.log(decryptSite7(15410066 ^ 15427693, 0x63ee59e5e794f0dL ^ 0x7ef4f3fd2493d2c7L ^ key));
      Config.logDetail(decryptSite8(1016342494 ^ 1016361619, 0x6136f55ade75e224L ^ 0x57f6bf21aee4e150L ^ key)
            + Config.getStatus());
      // The first pass removes, through iter.remove, every identifier whose path starts with a
      // fixed prefix, releasing AbstractTexture handlers on the way; removing through the map
      // inside the loop would break the iteration.
      Iterator iter = this.handlers.keySet().iterator();

      while(iter.hasNext()) {
         ResourceIdentifier loc = (ResourceIdentifier)iter.next();
         if (loc.getPath().startsWith(decryptSite9(-2097027556 ^ -2097044094, 0x33a0be3de637b335L ^ 0x38b2af3e050a690L ^ key))) {
            if (assertionsDisabled) {
               throw null;
            }

            Texture2 handler = (Texture2)this.handlers.get(loc);
            if (handler instanceof AbstractTexture) {
               if (assertionsDisabled) {
                  throw null;
               }

               ((AbstractTexture)handler).release();
            }

            iter.remove();
         }
      }

      // The second pass re-registers every remaining handler. registerHandler only replaces values
      // under existing keys, which is not a structural change to the HashMap, so iterating
      // entrySet can continue. A handler that now fails to load is replaced by the atlas fallback.
      Iterator pending = this.handlers.entrySet().iterator();

      while(pending.hasNext()) {
         Map.Entry entry = (Map.Entry)pending.next();
         this.registerHandler((ResourceIdentifier)entry.getKey(), (Texture2)entry.getValue());
      }

   }

   /**
    * When resolving is enabled, the identifier is first mapped through
    * ConfigLoader.resolveResource, and all lookups use the resolved identifier.
    */
   public void activate(ResourceIdentifier loc) {
      long key = this.key ^ (0x897a72679c0419ecL ^ 0x897a767abc02ed4dL);
      if (Config.isResolveEnabled()) {
         loc = ConfigLoader.resolveResource(loc);
      }

      Texture2 handler = (Texture2)this.handlers.get(loc);
      // An unknown identifier gets a new LoadingEntry, registered before binding. The local
      // variable keeps that LoadingEntry even if its load fails and the map holds the fallback.
      if (handler == null) {
         handler = new LoadingEntry(loc);
         this.registerHandler(loc, handler);
      }

      try {
         // Camera binding takes the whole handler and ends the method; otherwise only the
         // handler's texture id is bound through TextureUploader.
         if (Config.useCameraBinding()) {
            Camera.bindTexture(handler);
            if (assertionsDisabled) {
               throw null;
            }

            return;
         }
      } catch (PayloadException e) {
         throw checked(e);
      }

      TextureUploader.bindTexture(handler.getTextureId());
   }

   /**
    * Builds a mutable call site of the requested type, for example (int,long)String. The collector
    * packs a call's arguments into Object[], and the three inserted leading values mean each call
    * runs bootstrapString(caller, cs, name, {index, salt}). explicitCastArguments adapts the
    * Object result to the site's return type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite cs = new MutableCallSite(type);

      try {
         MethodHandle target = stringBootstrapHandle();
         MethodHandle collector = target.asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{caller, cs, name};
         MethodHandle fixed = MethodHandles.insertArguments(collector, 0, arguments);
         cs.setTarget(MethodHandles.explicitCastArguments(fixed, type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return cs;
   }

   /**
    * The slot comes from the index XOR-ed with low bits of the salt and a constant. Only the first
    * request for a slot decrypts; later requests return the cached plain string.
    */
   private static String decryptString(int index, long salt) {
      try {
         int slot = index ^ (int)(salt & (0xf866f13373a3911L ^ 0xf866f13373a46eeL)) ^ (1905663334 ^ 1905682188);
         if (decodedStrings[slot] == null) {
            // Tools are looked up by the current thread's id, so each thread initialises its own
            // Cipher and never reinitialises another thread's.
            Object[] tools = (Object[])cipherByThread.get(Thread.currentThread().getId());
            if (tools == null) {
               try {
                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  tools[2] = new IvParameterSpec(new byte[8]);
                  cipherByThread.put(Thread.currentThread().getId(), tools);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Same big-endian packing as the static block, here taking the key from the salt
            // instead of the class seed.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(salt >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(salt << i * 8 >>> 56));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)tools[1]).generateSecret(spec);
            ((Cipher)tools[0]).init(2, secretKey, (IvParameterSpec)tools[2]);
            // ISO-8859-1 maps each char to exactly one byte (0 to 255), which restores the raw
            // ciphertext bytes stored in the string table.
            byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeBytes(((Cipher)tools[0]).doFinal(encrypted));
         }

         return decodedStrings[slot];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   // Decodes one-, two- and three-byte character sequences.
   private static String decodeBytes(byte[] bytes) {
      // A char buffer sized to the byte count always suffices, because every decoded char consumes
      // at least one byte.
      int count = 0;
      char[] chars = new char[bytes.length];
      int pos = 0;

      for(int length = bytes.length; pos < length; ++pos) {
         // Lead bytes below 192 are copied as they are. Lead bytes 192..223 take 5 bits plus 6
         // bits from the next byte: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9. Higher lead bytes take
         // 4+6+6 bits: 0xE2 0x82 0xAC gives 0x20AC.
         int first = 255 & bytes[pos];
         if (first < 192) {
            chars[count++] = (char)first;
         } else if (first < 224) {
            chars[count++] = (char)((char)(first & 31) << 6 | (char)(bytes[++pos] & 63));
         } else if (pos < length - 2) {
            chars[count++] =
               (char)((char)(first & 15) << 12 | (char)(bytes[++pos] & 63) << 6 | (char)(bytes[++pos] & 63));
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * The generic cast lets a checked throwable leave without a throws clause, and the return type
    * lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 caches the linked call site. The first call links it through CallSiteCache.site. A
    * LinkageError from linking is cached too, so every later call rethrows the same error instead
    * of retrying. invokeExact needs the exact (int,long)String type from decryptType.
    */
   private static String decryptSite0(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle of the static bootstrap method. A reflective failure is turned into
    * the matching LinkageError and cached like a link error.
    */
   private static MethodHandle callSiteBootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(Pipeline.class, "", callSiteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType callSiteBootstrapType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, int.class, long.class);
   }

   /**
    * Same linking and caching as decryptSite0, using cell 2.
    */
   private static String decryptSite1(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 3.
    */
   private static String decryptSite2(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 4.
    */
   private static String decryptSite3(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 5.
    */
   private static String decryptSite4(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 6.
    */
   private static String decryptSite5(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 7.
    */
   private static String decryptSite6(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 8.
    */
   private static String decryptSite7(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 9.
    */
   private static String decryptSite8(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 10.
    */
   private static String decryptSite9(int index, long salt) {
      CallSiteCache linked = CallSiteCache.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(10, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 11 caches the handle that bootstrap collects arguments into, typed by
    * stringBootstrapType.
    */
   private static MethodHandle stringBootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(11, MethodHandles.lookup().findStatic(Pipeline.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(11, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(11, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType stringBootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
   }

   /**
    * Stores one link result per slot: a value, or the LinkageError that ends every later get on
    * that slot. Cells 0 and 2..10 hold call sites; cells 1 and 11 hold method handles.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(12);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int slot, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result when threads race, and every caller gets
         // back whatever actually sits in the slot.
         cells.compareAndSet(slot, null, new CallSiteCache(value, error));
         return (CallSiteCache)cells.get(slot);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
       * type equals arguments[2]. Errors pass through as they are; other throwables are wrapped in
       * BootstrapMethodError.
       */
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

      /**
       * Requires a bootstrap whose first parameter is a Lookup, then casts its result to the class
       * given as arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * A LinkageError cause is returned directly. Otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError, and anything else to IncompatibleClassChangeError, with the underlying
       * cause attached.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
         }

         if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
         }

         if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
         }

         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as Pipeline.rethrow, used after invokeExact, which is declared to
       * throw Throwable.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
