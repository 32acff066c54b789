/*
 * Defines a note block whose tile entity is a StringDecryptor: redstone changes, neighbour changes
 * and clicks call into that entity, and the block event plays a pitched sound and spawns a note
 * particle. The sound names are strings decrypted in two DES layers. The static initializer strips
 * the outer layer from packed blocks into encryptedStrings. Each string is then fetched through a
 * lazily linked call site whose first call decrypts the inner layer with a per-call key and swaps
 * in a constant target. All of this state is static. The initializer must finish before
 * getSoundName or onBlockEvent run, since both read soundNames.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class NoteBlock extends PlantBlockBase {
   // Guard flag: while it is false, the "throw null" branches are never taken
   public static boolean assertionsDisabled;
   /**
    * Five sound names, in the order linkSite0 to linkSite4 produced them during class
    * initialization; getSoundName indexes into this list.
    */
   private static final List soundNames;
   /**
    * Per-thread cipher objects keyed by thread id; each value is an Object[3] holding a Cipher, a
    * SecretKeyFactory and a zero IV, built on a thread's first decrypt call and reused after that.
    */
   private static final Map threadCiphers;
   /**
    * Class-wide long from which each method derives its own key by XOR with a method-specific
    * constant; the call-site arguments built from those keys only work with this exact value.
    */
   private static final long key = Bootstrap3.create(0x64bdd5080feb4de6L ^ 0x4bc796b27ef68e14L, 0x4d1722cfc869eb73L ^ 0xd4d7407ef565f971L, MethodHandles.lookup().lookupClass()).scale(0x6aca08150e1db8e6L ^ 0x6acaae93607682c9L);
   /**
    * Outputs of the first decryption layer, indexed by the value decrypt computes; each entry is
    * still ciphertext for the second layer.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazy cache parallel to encryptedStrings: a null slot means that string has not been decrypted
    * yet.
    */
   private static final String[] decryptedStrings;

   static {
      // Any failure here, checked or not, is rethrown as is through rethrow, so the class fails to
      // initialize rather than running with null arrays.
      try {
         long mixedKey = key ^ (0xe1f3d4e87555490dL ^ 0xe1f3a9f2cdfaf430L);
         threadCiphers = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken big-endian: for mixedKey 0x0102030405060708 the loop yields bytes
         // 01, 02, ... 08, because shifting left by i*8 and then right by 56 isolates byte i.
         keyBytes[0] = (byte)(mixedKey >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte)(mixedKey << keyIndex * 8 >>> 56);
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[6];
         int count = 0;
         // The encrypted strings come in two packed blocks; every chunk after the first is preceded by its length
         String packed = "";
         int length = packed.length();
         // Worked trace: offset starts at -1, so the first pass reads [0, 24) and leaves offset at
         // 24; if more data follows, charAt(24) gives the next length n, and the next loop's
         // increment skips that length char so the chunk is [25, 25+n).
         int chunkLength = 24;
         int offset = -1;
         boolean lastBlock = false;
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }
            // The chunk text is converted with ISO-8859-1 so that each char becomes exactly one
            // byte; strings holds six slots, so the two blocks together must not contain more than
            // six chunks.
            strings[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) < length) {
               chunkLength = packed.charAt(offset);
               if (assertionsDisabled) {
                  throw null;
               }
               continue;
            }
            if (lastBlock) {
               break;
            }
            // The second block restarts the same scan with a first chunk length of 16; lastBlock
            // makes the loop exit after that block is used up.
            packed = "";
            length = packed.length();
            chunkLength = 16;
            offset = -1;
            lastBlock = true;
         }
         encryptedStrings = strings;
         decryptedStrings = new String[6];
         if (assertionsDisabled) {
            throw null;
         }
         String[] names = new String[5];
         // Each linkSite call gets an id and a key, both masked by XOR, and returns a fully
         // decrypted name; together they fill the five soundNames entries in order.
         names[0] = linkSite0(1095916924 ^ 1095917350, 0x5f28b1d8610be394L ^ 0x38356f84bf1b160eL ^ mixedKey);
         names[1] = linkSite1(1515225341 ^ 1515231342, 0x455e8986066329b4L ^ 0x4edaf2e3cd9346e3L ^ mixedKey);
         names[2] = linkSite2(202806284 ^ 202808444, 0x51e9c9cb07a84f91L ^ 0x52db0f9604483020L ^ mixedKey);
         names[3] = linkSite3(48877662 ^ 48860011, 0x99bdaab8f61f4420L ^ 0xc14519a687dbe8d3L ^ mixedKey);
         names[4] = linkSite4(-2127005298 ^ -2127034803, 0xa7a23b09b188d58fL ^ 0xed860e78cba3dd89L ^ mixedKey);
         soundNames = Lists.newArrayList(names);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Maps a sound index from a block event to a name; any index outside the list, negative or too
    * large, falls back to entry 0, so a bad event parameter still plays a sound.
    */
   private String getSoundName(int index) {
      long mixedKey = key ^ (0xbbf94a48d57cbde6L ^ 0xbbf94ba3c6495471L);
      boolean inRange;

      try {
         inRange = index >= 0 && index < soundNames.size();
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      if (!inRange) {
         if (index >= 0 && assertionsDisabled) {
            throw null;
         }
         index = 0;
      }

      return (String)soundNames.get(index);
   }

   /**
    * Creates a mutable call site whose target packs the caller's arguments into an Object[] and
    * passes them, after lookup, the site itself and the name, to the handle from bootstrapHandle1.
    * Because the site is passed along, that handle can later replace the target. Link errors are
    * wrapped with the name and type in the message.
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * First-call target of a string call site: decrypts using the (int id, long key) pair, then
    * retargets the site to a constant handle that ignores both arguments, so every later call
    * returns the cached string without decrypting again.
    */
   private static Object bootstrapConstant(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt((Integer)args[0], (Long)args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Server side only: if the tile at pos is a StringDecryptor, its updateState is run; any other
    * tile, or none, is ignored.
    */
   @Override
   public void onNeighborChange(World flags, BlockPos pos, Player player) {
      long mixedKey = key ^ (0xc85e2db38603637fL ^ 0xc85e20c5ba588523L);
      if (!flags.isRemote) {
         TileEntity entity = flags.getEntity(pos);

         try {
            if (!(entity instanceof StringDecryptor)) {
               return;
            }

            ((StringDecryptor)entity).updateState(flags, pos);
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   /**
    * Returns its argument unchanged, so each catch block rethrows the same PayloadException
    * object.
    */
   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }

   /**
    * Decodes modified-UTF-8 style bytes by hand. Values below 192 map straight to one char. Values
    * 192 to 223 start a two-byte form: C3 A9 gives (3<<6)|41 = 233. Values of 224 and up take the
    * three-byte form: E2 82 AC gives (2<<12)|(2<<6)|44 = 8364. A three-byte lead with fewer than
    * two bytes after it is skipped and adds no char.
    */
   private static String decodeUtf(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            chars[count++] = (char)((value & 31) << 6 | bytes[++index] & 63);
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            chars[count++] = (char)((value & 15) << 12 | (bytes[++index] & 63) << 6 | bytes[++index] & 63);
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Reacts to redstone: the StringDecryptor's dirty field holds the last powered state seen. With
    * a zero flow flag, updateState runs only on a change from unpowered to powered. A steady
    * signal or a falling edge only records the new state.
    */
   @Override
   public void updatePowered(World flags, BlockPos pos, Table table, Block block) {
      long mixedKey = key ^ (0xff4a2db49340f8d2L ^ 0xff4a4d4c25fca985L);
      int flowFlag = Flags.flowFlag();
      boolean powered = flags.isBlockPowered(pos);
      TileEntity entity = flags.getEntity(pos);

      // A non-zero flow flag skips the type and state checks
      if (flowFlag == 0) {
         try {
            if (!(entity instanceof StringDecryptor)) {
               return;
            }
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      StringDecryptor decryptor = (StringDecryptor)entity;
      boolean play;

      try {
         play = decryptor.dirty;
         // Returning here when the stored state equals the current one keeps a steady signal from
         // replaying the note on every update.
         if (flowFlag == 0 && play == powered) {
            return;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      if (flowFlag == 0) {
         if (assertionsDisabled) {
            throw null;
         }
         play = powered;
      }

      // With a non-zero flow flag, play keeps the stored dirty value, so the update follows the
      // previous state rather than the current power.
      if (play) {
         try {
            decryptor.updateState(flags, pos);
         } catch (PayloadException e) {
            throw unwrap(e);
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Stored in every case that gets this far, so the next update compares against this call's
      // power state.
      decryptor.dirty = powered;
   }

   @Override
   public int getRenderType() {
      return 3;
   }

   /**
    * Second decryption layer. The slot index is id XOR the low 15 bits of mixedKey XOR a fixed
    * mask, so an id only works together with the key it was issued with. The DES key is mixedKey's
    * eight bytes, big-endian, as in the static initializer. The result is stored in
    * decryptedStrings, so later calls for the same slot skip the cipher work.
    */
   private static String decrypt(int id, long mixedKey) {
      try {
         int index = id ^ (int)(mixedKey & 0x7FFFL) ^ 23151;
         if (decryptedStrings[index] == null) {
            Object[] ciphers;

            // The labelled block lets the cached path jump past cipher creation while still
            // reaching the shared key-building code below.
            cached: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(mixedKey >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte)(mixedKey << keyIndex * 8 >>> 56);
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 turns each char back into one byte, undoing the conversion made when the
            // first layer was stored as a String.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decodeUtf(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * On the client this returns true and changes nothing. On the server the note entity advances
    * its phase first and then runs updateState, so the update uses the new phase. The result is
    * true whether or not the tile is a StringDecryptor.
    */
   @Override
   public boolean canReplace(World flags, BlockPos pos, Table table, Player player, Direction direction, float hitX, float hitY, float hitZ) {
      long mixedKey = key ^ (0xa17b1a188cb34f75L ^ 0xa17b10537b428807L);
      try {
         if (flags.isRemote) {
            if (assertionsDisabled) {
               throw null;
            }
            return true;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      TileEntity entity = flags.getEntity(pos);
      boolean isNoteEntity = entity instanceof StringDecryptor;

      if (isNoteEntity) {
         if (assertionsDisabled) {
            throw null;
         }

         StringDecryptor decryptor = (StringDecryptor)entity;
         decryptor.advancePhase();
         decryptor.updateState(flags, pos);
      }

      return true;
   }

   /**
    * Gives every note block its own StringDecryptor; the event handlers above act only when the
    * tile at pos has this type.
    */
   @Override
   public TileEntity createSlot(World flags, int meta) {
      return new StringDecryptor();
   }

   public NoteBlock() {
      super(Material.defaultModifier);
      this.setCategory(Category4.TENTH);
   }

   /**
    * Pitch is 2^((pitchStep - 12) / 12), a factor of 2 per twelve steps: step 0 gives 0.5, step 12
    * gives 1.0, step 24 gives 2.0. The sound name is the string from linkSite5 followed by the
    * name for soundIndex. The particle's first velocity argument is pitchStep / 24, so step 12
    * passes 0.5.
    */
   @Override
   public boolean onBlockEvent(World flags, BlockPos pos, Table table, int soundIndex, int pitchStep) {
      long mixedKey = key ^ (0x49d62004dab39ff2L ^ 0x49d66df2e3b4299aL);
      float pitch = (float)Math.pow(2.0D, (double)(pitchStep - 12) / 12.0D);
      flags.playSound((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D, linkSite5(1134051558 ^ 1134040834, 0x657de7e3f98ac12bL ^ 0x4fd1224e5e31ea5dL ^ mixedKey) + this.getSoundName(soundIndex), 3.0F, pitch);
      flags.spawnParticle(ParticleType.NOTE, (double)pos.getX() + 0.5D, (double)pos.getY() + 1.2D, (double)pos.getZ() + 0.5D, (double)pitchStep / 24.0D, 0.0D, 0.0D, new int[0]);
      return true;
   }

   /**
    * Rethrows any Throwable unchanged, checked ones included, by an unchecked generic cast. The
    * RuntimeException return type only lets callers write throw rethrow(x); no value is ever
    * returned.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links on first use and then reuses the call site stored in cell 0, so only the first call
    * reaches the bootstrap method. If linking fails, that LinkageError is stored and thrown again
    * on every later call. linkSite1 to linkSite5 follow the same pattern with cells 2, 3, 4, 5 and
    * 7; cells 1 and 6 hold the bootstrap handles.
    */
   private static String linkSite0(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method of this class with the shape (Lookup, String, MethodType) to
    * CallSite. The result, or the failure mapped to a LinkageError, is cached in cell 1.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NoteBlock.class, "", bootstrapType0()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType0() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type that every string call site must expose: (int id, long key) to String, which is also
    * what CallSiteLinkage.site checks the target against.
    */
   private static MethodType bootstrapType1() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkSite1(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkSite2(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkSite3(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkSite4(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 6 a static method of this class with the shape (Lookup, MutableCallSite,
    * String, Object[]) to Object, the same shape as bootstrapConstant; bootstrap wraps it as the
    * initial call-site target.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(NoteBlock.class, "", bootstrapType2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType2() {
      Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String linkSite5(int id, long mixedKey) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mixedKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Write-once cells for linkage results. Each slot holds either a value or the LinkageError met
    * while producing it, so a failed link gives the same error on every call.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null means the first thread to store wins; a thread that loses the
         // race gets the stored winner back and drops its own result.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle with (lookup, name, type). The result must be a CallSite whose
       * target type equals arguments[2], the requested type. Errors pass through unchanged; any
       * other throwable is wrapped in BootstrapMethodError.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() > 1 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Converts a reflective failure into the matching LinkageError. If the cause is already a
       * LinkageError it is returned as is. Otherwise access, missing-method and missing-field
       * failures get their own error types, and any other failure becomes
       * IncompatibleClassChangeError. The new error's cause is the original cause, or the
       * exception itself when there is none.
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

      /**
       * Same unchecked rethrow as rethrow, so errors raised inside a call site's target reach the
       * caller with their original type.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
