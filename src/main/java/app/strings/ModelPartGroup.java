/*
 * Builds and draws a stacked cube model. The constructor creates a base and a top part, plus an
 * extra part when withBase is set. render draws them under one pushed matrix with spin, bob and
 * diagonal tilts. The string passed to each ModelPart comes from an encrypted table that the
 * static initializer fills by DES-decrypting packed chunks. Each site method links its own
 * MutableCallSite once through CallSiteLinkage. The site's first call decrypts the entry, and the
 * site is then retargeted to a constant, so later calls skip decryption.
 */
package app.strings;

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

/**
 * The three ModelPart fields are set in the constructor, except that extraPart stays null when
 * withBase is false.
 */
public class ModelPartGroup extends ModelBase {

   /**
    * Per-slot results of decryptString, filled lazily; a null entry means that slot has not been
    * decrypted yet.
    */
   private static final String[] decryptedCache;
   private ModelPart topPart;
   private ModelPart extraPart;
   private ModelPart basePart;
   /**
    * Each keyMask in this class is this value XORed with a per-method constant, so it feeds every
    * derived DES key and slot index. It is declared before the static block that reads it, so
    * textual order initializes it first.
    */
   private static final long key = Bootstrap3.forClass(0x4222f2225ed2368fL ^ 0x14be39bcccda78e1L, 0x76cdf4f94e6498a2L ^ 0x91bbf9ca527466aeL, MethodHandles.lookup().lookupClass()).deriveKey(0x6e8610a18276e53eL ^ 0x6e869b9cac09b0dcL);
   /**
    * Encrypted strings indexed by slot; their chars are turned back into bytes with ISO-8859-1,
    * which maps each char from 0 to 255 to one byte.
    */
   private static final String[] stringTable;
   /**
    * Each throw null in this class is guarded by this flag and runs only when it is true.
    */
   public static boolean assertionsDisabled;
   /**
    * Per-thread crypto objects keyed by thread id; each value holds the Cipher at 0, the
    * SecretKeyFactory at 1 and the IV spec at 2.
    */
   private static final Map threadCache = new HashMap((int)(2090484953L ^ 2090484948L));


   // Decrypts an entry of the string table with a DES key built from the given long; each thread keeps its own cipher objects.
   private static String decryptString(int index, long keyMask) {
      try {
         // XORs the caller's index with the low bits of keyMask and a constant, so the same index
         // with a different keyMask lands on a different slot.
         int slot = index ^ (int)(keyMask & (0x9142a0b2bb54b714L ^ 0x9142a0b2bb54c8ebL)) ^ (int)(1731123325L ^ 1731125961L);
         // Decrypts only on a slot's first request; later calls return the cached string.
         if(decryptedCache[slot] == null) {
            byte[] keyBytes;
            Object[] cryptoState;
            cached: {
               try {
                  // Keying by thread id gives each thread its own Cipher, whose state between init
                  // and doFinal is therefore not shared across threads here.
                  Long threadId = Long.valueOf(Thread.currentThread().getId());
                  cryptoState = (Object[])threadCache.get(threadId);
                  if(cryptoState != null) {
                     break cached;
                  }

                  // First use on this thread: the three objects are created once and stored before
                  // being used.
                  cryptoState = new Object[(int)(987212868L ^ 987212871L)];
                  cryptoState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cryptoState[1] = SecretKeyFactory.getInstance("DES");
                  cryptoState[2] = new IvParameterSpec(new byte[(int)(349287769L ^ 349287761L)]);
                  threadCache.put(threadId, cryptoState);
               } catch (Exception e) {
                  // A provider lookup failure becomes an unchecked exception carrying the cause.
                  throw new RuntimeException("", e);
               }

               if(assertionsDisabled) {
                  throw null;
               }
            }

            // The first key byte comes from a right shift of keyMask. In the loop, each later byte
            // shifts keyMask left by an amount that grows with pos, then shifts right, so a
            // different byte lands in the low bits.
            keyBytes = new byte[(int)(608127011L ^ 608127019L)];
            keyBytes[0] = (byte)((int)(keyMask >>> (int)(1789589746L ^ 1789589706L)));

            for(int pos = (int)(1281566060L ^ 1281566061L); pos < (int)(-1246911427L ^ -1246911435L); ++pos) {
               keyBytes[pos] = (byte)((int)(keyMask << pos * (int)(-1466975417L ^ -1466975409L) >>> (int)(-39975584L ^ -39975592L)));
               if(assertionsDisabled) {
                  throw null;
               }
            }

            // DESKeySpec uses the first eight bytes. The key is rebuilt and the cipher
            // re-initialized on every cache miss because keyMask can differ between calls.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cryptoState[(int)(-604798476L ^ -604798475L)]).generateSecret(spec);
            ((Cipher)cryptoState[(int)(1293905542L ^ 1293905542L)]).init((int)(340400406L ^ 340400404L), secretKey, (IvParameterSpec)cryptoState[(int)(2127469651L ^ 2127469649L)]);
            byte[] encrypted = stringTable[slot].getBytes("ISO-8859-1");
            // doFinal strips the PKCS5 padding, and decodeUtf turns the plaintext bytes into the
            // string that is cached.
            decryptedCache[slot] = decodeUtf(((Cipher)cryptoState[(int)(1065597504L ^ 1065597504L)]).doFinal(encrypted));
         }

         return decryptedCache[slot];
      } catch (Throwable thrown) {
         // Rethrows the original throwable unchanged, checked or not, instead of wrapping it.
         throw rethrow(thrown);
      }
   }

   // Resolves the string once, then pins the call site to a constant handle.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args holds the site's own arguments as bootstrapCallSite collected them: the boxed Integer
      // index, then the boxed Long keyMask.
      String value = decryptString(((Integer)args[(int)(1620709881L ^ 1620709881L)]).intValue(), ((Long)args[(int)(-2084185829L ^ -2084185830L)]).longValue());
      // dropArguments adds leading int and long parameters so the constant handle matches the
      // site's (int, long) to String type. Later invokeExact calls then return the string without
      // decrypting.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)(550797621L ^ 550797623L)];
      dropped[(int)(-1799637801L ^ -1799637801L)] = Integer.TYPE;
      dropped[(int)(-1228779671L ^ -1228779672L)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, (int)(616484915L ^ 616484915L), dropped));
      // This first call still returns the value directly, since the new target only serves later
      // calls.
      return value;
   }

   /**
    * Returns its argument unchanged; the catch blocks in render and the constructor rethrow
    * ControlFlowException through it.
    */
   private static ControlFlowException passThrough(ControlFlowException exception) {
      return exception;
   }

   @Override
   public void render(Entity2 entity, float swing, float spin, float bob, float yaw, float pitch, float scale) {
      long keyMask = key ^ (0x31ca39d47ecd1d41L ^ 0x31ca1940358ed414L);
      // With a zero state: extraPart (if present), then basePart twice and topPart at shrinking
      // scales. With a nonzero state: extraPart takes the first basePart's place and the spin, bob
      // and first tilt before it are skipped.
      int state = Flags.getState();
      // All transforms below compound inside this push, and the one popMatrix at the end restores
      // the caller's matrix.
      GlStateManager.pushMatrix();
      GlStateManager.scale(2.0F, 2.0F, 2.0F);
      int flag = state;
      ModelPart part;
      positioned: {
         baseDone: {
            ControlFlowException caught;
            try {
               // Applied after the doubling, so -0.5 here moves one full unit down in the caller's
               // space.
               GlStateManager.translate(0.0F, -0.5F, 0.0F);
               part = this.extraPart;
               // A nonzero state jumps to the shared renderPart call with part still set to
               // extraPart, bypassing the spin, bob and tilt.
               if(flag != 0) {
                  break positioned;
               }

               // On the zero path a missing extraPart is skipped rather than drawn.
               if(part == null) {
                  break baseDone;
               }
            } catch (ControlFlowException first) {
               try {
                  throw passThrough(first);
               } catch (ControlFlowException second) {
                  caught = second;
                  throw passThrough(caught);
               }
            }

            try {
               if(assertionsDisabled) {
                  throw null;
               }

               // Drawn after the downward shift but before the spin and bob, so this part neither
               // rotates nor bobs.
               this.extraPart.renderPart(scale);
            } catch (ControlFlowException thrown) {
               caught = thrown;
               throw passThrough(caught);
            }

            if(assertionsDisabled) {
               throw null;
            }
         }

         GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
         // With bob 0.1 the lift is 0.9, so the net offset after the earlier -0.5 is 0.4 scaled
         // units, or 0.8 after the doubling.
         GlStateManager.translate(0.0F, 0.8F + bob, 0.0F);
         // 0.7071 is about 1/sqrt(2), making the X-Z diagonal axis unit length; the tilt is 60
         // degrees about it.
         GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
         part = this.basePart;
      }

      // Draws basePart on the zero path and extraPart on the nonzero path.
      part.renderPart(scale);
      // Each step multiplies by 0.875 on top of the previous one. The second basePart is at 0.875
      // of the first and topPart at 0.875 × 0.875 = 0.765625, or 1.53125 after the doubling. Each
      // step also adds another tilt and spin.
      float shrink = 0.875F;
      GlStateManager.scale(shrink, shrink, shrink);
      GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
      GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
      this.basePart.renderPart(scale);
      GlStateManager.scale(shrink, shrink, shrink);
      GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
      GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
      this.topPart.renderPart(scale);
      GlStateManager.popMatrix();
   }

   public ModelPartGroup(float modelSize, boolean withBase) {
      super();
      long keyMask = key ^ (0x8956467f2dc4b627L ^ 0x89561e4bcbe15181L);
      // Each part gets its string from its own site method; the int and long pick and key the
      // table slot, tied to the class key through keyMask.
      this.basePart = new ModelPart(this, site0((int)(-2006063529L ^ -2006072371L), 0x4c12e657b4fea321L ^ 0x3b02682fa7b832f3L ^ keyMask));
      // basePart and topPart boxes both start at corner (-4, -4, -4) but use different texture
      // offsets.
      this.basePart.setTextureOffset((int)(-334848085L ^ -334848085L), (int)(-1798208734L ^ -1798208734L)).addBox(-4.0F, -4.0F, -4.0F, (int)(-1930125232L ^ -1930125224L), (int)(1641573440L ^ 1641573448L), (int)(-1067849155L ^ -1067849163L));
      this.topPart = new ModelPart(this, site1((int)(2089748501L ^ 2089763054L), 0xb7707d9c8749cbf0L ^ 0xe09a7d23a81eb741L ^ keyMask));
      built: {
         ControlFlowException caught;
         try {
            this.topPart.setTextureOffset((int)(803307048L ^ 803307016L), (int)(-782860624L ^ -782860624L)).addBox(-4.0F, -4.0F, -4.0F, (int)(-630569639L ^ -630569647L), (int)(-1558764181L ^ -1558764189L), (int)(-2077667147L ^ -2077667139L));
            // Without withBase the constructor returns here and extraPart stays null, which
            // render's zero-state null check allows for.
            if(!withBase) {
               return;
            }
         } catch (ControlFlowException first) {
            try {
               throw passThrough(first);
            } catch (ControlFlowException second) {
               caught = second;
               throw passThrough(caught);
            }
         }

         try {
            if(assertionsDisabled) {
               throw null;
            }

            this.extraPart = new ModelPart(this, site2((int)(-1423437690L ^ -1423426099L), 0xb2d62c40ab2225b4L ^ 0xd058465da0bbbcb6L ^ keyMask));
         } catch (ControlFlowException thrown) {
            caught = thrown;
            throw passThrough(caught);
         }

         if(assertionsDisabled) {
            throw null;
         }
      }

      // extraPart's box starts at (-6, 0, -6), lower and farther out than the cube corners at -4.
      this.extraPart.setTextureOffset((int)(-1486171597L ^ -1486171597L), (int)(273722218L ^ 273722234L)).addBox(-6.0F, 0.0F, -6.0F, (int)(214852700L ^ 214852688L), (int)(603547597L ^ 603547593L), (int)(-271661075L ^ -271661087L));
   }

   // Decrypts the packed, length-prefixed chunks into the string table.
   static {
      try {
         // This block's own keyMask; the DES key bytes are built with the same shift pattern as in
         // decryptString.
         long keyMask = key ^ (0x71c0f4dd73a8ba12L ^ 0x71c0a482775130abL);
         Cipher cipher;
         // cipher and initCipher name one object; it is initialized once and then used for every
         // chunk.
         Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = (int)(1174346023L ^ 1174346021L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(-1354095032L ^ -1354095040L)];
         keyBytes[0] = (byte)((int)(keyMask >>> (int)(-1014520112L ^ -1014520088L)));
         int pos = (int)(-216832091L ^ -216832092L);
         while(pos < (int)(-1424892677L ^ -1424892685L)) {
            keyBytes[pos] = (byte)((int)(keyMask << pos * (int)(-311867107L ^ -311867115L) >>> (int)(46138960L ^ 46138984L)));
            pos++;
            if(assertionsDisabled) {
               throw null;
            }
         }

         // One init serves the whole table, because doFinal resets the cipher to its initialized
         // state for the next chunk.
         initCipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(-1514373141L ^ -1514373149L)]));
         String[] table = new String[(int)(580242984L ^ 580242987L)];
         int count = (int)(1934416247L ^ 1934416247L);
         String packed = "";
         int packedLength = "".length();
         // The first chunk's length is this fixed value; each later length is read from the char
         // just before its chunk.
         int chunkLength = (int)(-2041705121L ^ -2041705137L);
         int offset = (int)(1168506883L ^ -1168506884L);

         while(true) {
            // Incremented before each read so the length char in front of a chunk is skipped.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int spare = (int)(-1868749114L ^ 1868749113L);
            if(assertionsDisabled) {
               throw null;
            }

            // intern() lets equal decrypted strings share one instance.
            String decoded = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if(assertionsDisabled) {
               throw null;
            }

            table[count++] = decoded;
            // Moves past the chunk; reaching packedLength ends the loop. For example, a 16-char
            // chunk starting at 0 puts the next length char at 16, so a next length of 8 reads
            // chars 17 to 24.
            if((offset += chunkLength) >= packedLength) {
               break;
            }

            chunkLength = packed.charAt(offset);
            if(assertionsDisabled) {
               throw null;
            }
         }

         stringTable = table;
         // Sized on its own, apart from stringTable; decryptString indexes both arrays with the
         // same slot.
         decryptedCache = new String[(int)(-810601803L ^ -810601802L)];
         if(assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes (one to three bytes per char).
   private static String decodeUtf(byte[] bytes) {
      // count tracks chars written, which is fewer than bytes whenever multi-byte sequences occur;
      // chars is sized to the byte count, the most it can need.
      int count = (int)(1685552240L ^ 1685552240L);
      int length;
      char[] chars = new char[length = bytes.length];
      int pos = (int)(2147411140L ^ 2147411140L);

      while(pos < length) {
         int value;
         // The lead byte is masked to an unsigned value and compared with thresholds to choose a
         // one-, two- or three-byte sequence.
         if((value = (int)(-924196684L ^ -924196789L) & bytes[pos]) < (int)(1712476295L ^ 1712476231L)) {
            chars[count++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int)(888748164L ^ 888748132L)) {
            // Two-byte case: the lead byte's payload bits are shifted up and ORed with the
            // continuation byte's payload bits.
            char high = (char)((char)(value & (int)(-116786597L ^ -116786620L)) << (int)(-1468288582L ^ -1468288580L));
            ++pos;
            char combined = (char)(high | (char)(bytes[pos] & (int)(-699429120L ^ -699429057L)));
            chars[count++] = combined;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(pos < length - (int)(1161232882L ^ 1161232880L)) {
            char high = (char)((char)(value & (int)(-803336641L ^ -803336656L)) << (int)(-609108205L ^ -609108193L));
            ++pos;
            char middle = (char)(high | (char)(bytes[pos] & (int)(-1200532133L ^ -1200532124L)) << (int)(1914587465L ^ 1914587471L));
            ++pos;
            char full = (char)(middle | (char)(bytes[pos] & (int)(-1806870123L ^ -1806870102L)));
            chars[count++] = full;
         }

         // All branches reach this, so pos steps past the last byte each one consumed.
         ++pos;
         if(assertionsDisabled) {
            throw null;
         }
      }

      // Returns only the count chars written, not the whole buffer.
      return new String(chars, (int)(193035668L ^ 193035668L), count);
   }

   /**
    * The cast to T is erased, so even checked throwables leave without a throws clause. The
    * RuntimeException return type only lets callers write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static MethodHandle handle0() {
      // Cell 0 caches the looked-up handle whose type matches bootstrapConstant's signature.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      // The lookup happens once. keep stores either the handle or the error, and later calls
      // return the handle or rethrow that error.
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ModelPartGroup.class, "", type0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // failure converts the reflective exception into the matching LinkageError so it can
            // be cached.
            linked = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts unlinked; its target is set below.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the site's own parameters, for type2 the int and long, into the
         // trailing Object[]. insertArguments then fixes lookup, site and name as the first three.
         MethodHandle handle = handle0().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[(int)(2037825232L ^ 2037825235L)];
         bound[(int)(2082296768L ^ 2082296768L)] = lookup;
         bound[(int)(281926716L ^ 281926717L)] = site;
         bound[(int)(1764466295L ^ 1764466293L)] = name;
         // explicitCastArguments adapts the Object result to the site type's return type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(1324873361L ^ 1324873361L), bound), type));
      } catch (Exception e) {
         // The message carries the name and the type to identify the site that failed to link.
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return site;
   }

   private static MethodHandle handle1() {
      // Cell 2 holds the handle with bootstrapCallSite's signature, shared by all three site
      // methods.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ModelPartGroup.class, "", type1()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type1() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType type2() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String site0(int index, long keyMask) {
      // site0, site1 and site2 use cells 1, 3 and 4, so each has its own call site and cached
      // constant; a shared cell would make one string answer for all.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            // site invokes the bootstrap with the lookup, name and type2, then checks the result.
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type, which site checked against the
         // target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyMask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String site1(int index, long keyMask) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyMask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String site2(int index, long keyMask) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyMask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Holds each lazily linked handle or call site, or the error that linking raised.
   private static final class CallSiteLinkage {

      final Object value;
      /**
       * Five cells: 0 and 2 hold method handles, and 1, 3 and 4 hold call sites.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final LinkageError error;


      /**
       * A stored error is thrown on every call, so a failed link fails the same way each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first writer win; a thread that loses the race returns the
         // stored entry, so all threads see the same result.
         cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // Reuses a LinkageError cause as is. Otherwise the later instanceof checks replace the
         // default IncompatibleClassChangeError with a closer subclass.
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

            // The cause is the original cause if there is one, or the exception itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged, and anything else is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            // Accepts only bootstraps with at least two parameters and a Lookup first. identity on
            // arguments[2]'s class casts the result, and a mismatch surfaces as a wrapped
            // BootstrapMethodError.
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object result = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(result);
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
       * When error is non-null, get throws it whatever value holds.
       */
      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Same unchecked rethrow as rethrow, used by the site methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
