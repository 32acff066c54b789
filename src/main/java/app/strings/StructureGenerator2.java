/*
 * Builds a straight strip piece of a generated structure and saves its length. The constructor
 * sets the box and orientation and records the longer horizontal side as reach. addChildren walks
 * that reach, placing pieces on both sides, and may attach rooms at either end. generate lays
 * gravel over cobblestone beneath the top solid block of each column in the box. The tag name
 * under which reach is saved is fetched through decryptSiteA or decryptSiteB. Each of these links
 * a call site once, and the site then yields a DES-decrypted entry from the table that the static
 * initializer loads, with Linkage cells keeping each linked handle or linkage error.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StructureGenerator2 extends AbstractPiece {
   /**
    * Every key below is SEED XORed with a constant. Static fields initialize in textual order, so
    * SEED is set before the static block reads it.
    */
   private static final long SEED = Bootstrap3.create(0xb2f01ec5082b3043L ^ 0x45914f6ebec4f746L,
         0xe430c3c529188e85L ^ 0x2e8399c2c7666623L, MethodHandles.lookup().lookupClass())
         .scale(0x72228f0b61a642f7L ^ 0x7222289cf74118d0L);
   // per-thread cipher, key factory and IV used by decrypt
   private static final Map CIPHERS = new HashMap<>(13);
   /**
    * Ciphertext entries, one per slot; decrypt turns each back into bytes with ISO-8859-1, so each
    * char maps to exactly one byte.
    */
   private static final String[] ENCRYPTED;
   /**
    * Longer horizontal side of the bounding box. addChildren stops placing side pieces 8 short of
    * it, and it is saved with the piece so a restored piece expands the same way.
    */
   private int reach;
   /**
    * Same length as the table; a slot stays null until decrypt fills it, and after that the cached
    * plaintext is returned.
    */
   private static final String[] DECODED;

   // loads the string table, decrypted with a key derived from SEED
   static {
      try {
         long key = SEED ^ (0xb5af5bb838827729L ^ 0xb5af01ece5a2a119L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the long into eight bytes, most significant first. Shifting left by i*8 and then
         // unsigned right by 56 leaves byte i in the low position.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // The table holds two entries, and DECODED is sized to match.
         String[] values = new String[2];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 16;
         int offset = -1;
         while (true) {
            offset++;
            // The first record is 16 chars long. After each record, the char at the new offset
            // gives the next record's length, and the increment at the top of the loop steps past
            // that length char.
            String part = data.substring(offset, offset + chunk);
            // intern makes equal decoded strings share one instance.
            String value = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            values[count++] = value;
            if ((offset += chunk) >= length) {
               break;
            }
            chunk = data.charAt(offset);
         }
         ENCRYPTED = values;
         DECODED = new String[2];
      } catch (Throwable thrown) {
         // rethrow lets the original exception escape unwrapped, so a cipher failure stops class
         // initialization rather than leaving the table unset.
         throw rethrow(thrown);
      }
   }

   public StructureGenerator2(StructureStart start, int genDepth, Random random, Box bb, Direction direction) {
      super(start, genDepth);
      this.orientation = direction;
      this.boundingBox = bb;
      // For example, a box 3 wide and 21 long gives a reach of 21, whichever axis the strip runs
      // along.
      this.reach = Math.max(bb.getSizeX(), bb.getSizeZ());
   }

   /**
    * Leaves reach at 0 until readAdditional sets it from stored data.
    */
   public StructureGenerator2() {}

   @Override
   protected void writeAdditional(CompoundTag data) {
      long key = StructureGenerator2.SEED ^ (0xf8f3e678aa8c7bf4L ^ 0xf8f38523b0aa6552L);
      super.writeAdditional(data);
      // Writes reach under the name resolved through cell 2. readAdditional reads it through cell
      // 0, so both must resolve to the same name for a stored piece to get its reach back.
      data.putInt(decryptSiteB(345105273 ^ 345104734, 0x79e916a3382c2912L ^ 0x3d0b8a39be349ac8L ^ key), this.reach);
   }

   @Override
   protected void readAdditional(CompoundTag data) {
      long key = StructureGenerator2.SEED ^ (0xb2ce86bbf5ee2e00L ^ 0xb2ceebd2f8187ae9L);
      super.readAdditional(data);
      this.reach = data.getInt(decryptSiteA(-401863837 ^ -401846411, 0x78f87914197de2d3L ^ 0x5fd955db50ae5d76L ^ key));
   }

   @Override
   public void addChildren(StructurePiece structurestart, List list, Random random) {
      // Set when either side placed at least one piece; rooms at the ends are tried only if it is
      // true.
      boolean placed = false;
      int vn6 = Flags.defaultFlags();
      // a non-zero flag stops each side after its first lookup and skips the side roads
      for (int offset = random.nextInt(5); offset < this.reach - 8; offset += 2 + random.nextInt(5)) {
         StructurePiece structurepiece = findPiece((StructureStart)structurestart, list, random, 0, offset);
         if (vn6 != 0) {
            break;
         }

         if (structurepiece != null) {
            // Skipping past the placed piece's longer side keeps the next lookup from starting
            // inside it.
            offset += Math.max(structurepiece.boundingBox.getSizeX(), structurepiece.boundingBox.getSizeZ());
            placed = true;
         }
      }

      // The same walk for the other side, with fresh random offsets.
      for (int offset = random.nextInt(5); offset < this.reach - 8; offset += 2 + random.nextInt(5)) {
         StructurePiece structurepiece1 = findOtherPiece((StructureStart)structurestart, list, random, 0, offset);
         if (vn6 != 0) {
            break;
         }

         if (structurepiece1 != null) {
            offset += Math.max(structurepiece1.boundingBox.getSizeX(), structurepiece1.boundingBox.getSizeZ());
            placed = true;
         }
      }

      if (vn6 != 0) {
         return;
      }

      // Each end is tried with chance 2/3, because nextInt(3) is above zero for 1 or 2. It also
      // needs a placed side piece and a non-null orientation.
      if (placed && random.nextInt(3) > 0 && this.orientation != null) {
         // The ordinal map turns the orientation into cases 1 to 4. This block puts a room just
         // outside the minimum X or Z edge, facing WEST or NORTH, at this piece's depth. An
         // orientation with no case places nothing.
         switch(BqOrdinalMap.$SwitchMap$app$strings$Direction[this.orientation.ordinal()]) {
         case 1:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.minX - 1, this.boundingBox.minY, this.boundingBox.minZ, Direction.WEST, this.getGenDepth());
            break;
         case 2:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.minX - 1, this.boundingBox.minY, this.boundingBox.maxZ - 2, Direction.WEST, this.getGenDepth());
            break;
         case 3:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.minX, this.boundingBox.minY, this.boundingBox.minZ - 1, Direction.NORTH, this.getGenDepth());
            break;
         case 4:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.maxX - 2, this.boundingBox.minY, this.boundingBox.minZ - 1, Direction.NORTH, this.getGenDepth());
            break;
         }
      }

      // An independent roll for the opposite end. Here rooms go just past maximum X or Z, facing
      // EAST or SOUTH.
      if (placed && random.nextInt(3) > 0 && this.orientation != null) {
         switch(BqOrdinalMap.$SwitchMap$app$strings$Direction[this.orientation.ordinal()]) {
         case 1:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY, this.boundingBox.minZ, Direction.EAST, this.getGenDepth());
            break;
         case 2:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.maxX + 1, this.boundingBox.minY, this.boundingBox.maxZ - 2, Direction.EAST, this.getGenDepth());
            break;
         case 3:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.minX, this.boundingBox.minY, this.boundingBox.maxZ + 1, Direction.SOUTH, this.getGenDepth());
            break;
         case 4:
            RoomGenerator2.placeRoom((StructureStart)structurestart, list, random, this.boundingBox.maxX - 2, this.boundingBox.minY, this.boundingBox.maxZ + 1, Direction.SOUTH, this.getGenDepth());
            break;
         }
      }

   }

   /**
    * Tries lengths from seven times randomIntRange(random, 3, 5) downward in steps of 7 and
    * returns the first box, 3 wide and 3 high, that overlaps no existing piece. For example,
    * starting at 28 it tests 28, 21, 14 and 7, and it returns null if all of them collide.
    */
   public static Box tryPlace(StructureStart start, List pieces, Random random, int minX, int minY, int minZ, Direction orientation) {
      for(int length = 7 * MathHelper.randomIntRange(random, 3, 5); length >= 7; length -= 7) {
         Box box = Box.createRotated(minX, minY, minZ, 0, 0, 0, 3, 3, length, orientation);

         try {
            if (StructurePiece.findIntersecting(pieces, box) == null) {
               return box;
            }
         } catch (RuntimeException ruset) {
            // createExceptionFor returns its argument, so the exception propagates unchanged.
            throw createExceptionFor(ruset);
         }
      }

      return null;
   }

   @Override
   public boolean generate(World flags, Random random, Box mbb) {
      // The gravel state goes at the surface and the cobblestone state one block below it.
      Table iblockstate = translateState((Blocks.GRAVEL).getDefaultState());
      Table iblockstate1 = translateState((Blocks.cobblestone).getDefaultState());

      // zp steps through X and xp through Z. The fixed y of 64 serves the containment test against
      // mbb, so only columns inside the area being generated are written.
      for(int zp = this.boundingBox.minX; zp <= this.boundingBox.maxX; ++zp) {
         for(int xp = this.boundingBox.minZ; xp <= this.boundingBox.maxZ; ++xp) {
            BlockPos blockpos = new BlockPos(zp, 64, xp);
            if (mbb.containsPoint(blockpos)) {
               // Stepping one below the top solid position replaces that block itself.
               blockpos = flags.getTopSolid(blockpos).stepDown();
               flags.setBlockState(blockpos, iblockstate, 2);
               flags.setBlockState(blockpos.stepDown(), iblockstate1, 2);
            }
         }
      }

      // Returns true in every case.
      return true;
   }

   // second decryption stage; results are cached per slot
   private static String decrypt(int index, long key) {
      try {
         // The low 15 bits of the key are XORed with the index and a constant to choose the slot,
         // so the same index used with a different key lands elsewhere.
         int slot = index ^ (int) (key & 0x7fffL) ^ (1009689633 ^ 1009709131);
         if (DECODED[slot] == null) {
            Object[] state;
            try {
               // Each thread id gets its own cipher, key factory and IV, because a Cipher holds
               // state between init and doFinal.
               Long thread = Thread.currentThread().getId();
               state = (Object[]) CIPHERS.get(thread);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  CIPHERS.put(thread, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            // Uses the same byte split as the static initializer, applied to the caller's key
            // instead of SEED.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) state[2]);
            byte[] bytes = ENCRYPTED[slot].getBytes("ISO-8859-1");
            DECODED[slot] = decode(((Cipher) state[0]).doFinal(bytes));
         }
         return DECODED[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // turns one-, two- and three-byte sequences back into chars
   private static String decode(byte[] bytes) {
      int count = 0;
      int length;
      // The byte count is the most chars the input can produce; count tracks how many are actually
      // filled.
      char[] chars = new char[length = bytes.length];
      int i = 0;
      while (i < length) {
         int value;
         // Values below 192 become a single char, continuation bytes included. 192 to 223 start a
         // two-byte char, and 224 and above start a three-byte char.
         if ((value = 0xff & bytes[i]) < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            char high = (char) ((char) (value & 0x1f) << 6);
            i++;
            // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29, which is 0xE9.
            chars[count++] = (char) (high | (char) (bytes[i] & 0x3f));
         } else if (i < length - 2) {
            char high = (char) ((char) (value & 0x0f) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 0x3f) << 6);
            i++;
            chars[count++] = (char) (middle | (char) (bytes[i] & 0x3f));
         }
         i++;
      }
      return new String(chars, 0, count);
   }

   // resolves a string on first call and binds the site to the constant
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // Decrypts using the call's int and long arguments. It then retargets the site to a constant
      // that ignores those two arguments, so later calls through the site skip decrypt.
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   /**
    * The site's first target is the handle from bootstrapStringHandle, with lookup, the site and
    * name bound in front and the call's own arguments gathered into an Object[].
    * explicitCastArguments boxes those arguments and casts the Object result so the handle matches
    * type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] prefix = new Object[3];
         prefix[0] = lookup;
         prefix[1] = site;
         prefix[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
      } catch (Exception e) {
         // The message carries name and type so that a failing site can be told apart.
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      return site;
   }

   /**
    * The cast to T is erased, so any Throwable, checked or not, escapes unwrapped. Callers write
    * throw rethrow(...) only so the compiler sees a throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 holds this method's linked site or the LinkageError from linking it, and get throws
    * that error again on every later call instead of retrying. invokeExact needs a target type of
    * exactly (int, long)String, which Linkage.site checks.
    */
   private static String decryptSiteA(int index, long cipher) {
      Linkage site = Linkage.cells.get(0);
      if (site == null) {
         try {
            site = Linkage.keep(0, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkage) {
            site = Linkage.keep(0, null, linkage);
         }
      }

      try {
         return (String)((CallSite)site.get()).getTarget().invokeExact(index, cipher);
      } catch (Throwable pass) {
         throw Linkage.pass(pass);
      }
   }

   /**
    * Works like decryptSiteA but through cell 2, so it links its own site and caches its own
    * string.
    */
   private static String decryptSiteB(int index, long cipher) {
      Linkage site = Linkage.cells.get(2);
      if (site == null) {
         try {
            site = Linkage.keep(2, Linkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError linkage) {
            site = Linkage.keep(2, null, linkage);
         }
      }

      try {
         return (String)((CallSite)site.get()).getTarget().invokeExact(index, cipher);
      } catch (Throwable pass) {
         throw Linkage.pass(pass);
      }
   }

   /**
    * Cell 1 caches the static lookup of type bootstrapSiteType. A failed lookup is stored as a
    * LinkageError built by failure and thrown on each later call.
    */
   private static MethodHandle bootstrapSiteHandle() {
      Linkage handle = Linkage.cells.get(1);
      if (handle == null) {
         try {
            MethodHandle factory = MethodHandles.lookup().findStatic(StructureGenerator2.class, "", bootstrapSiteType());
            handle = Linkage.keep(1, factory, null);
         } catch (ReflectiveOperationException reflective) {
            handle = Linkage.keep(1, null, Linkage.failure(reflective));
         } catch (LinkageError linkage) {
            handle = Linkage.keep(1, null, linkage);
         }
      }

      return (MethodHandle)handle.get();
   }

   /**
    * Same pattern through cell 3 for the handle of type bootstrapStringType, which bootstrap uses.
    */
   private static MethodHandle bootstrapStringHandle() {
      Linkage handle = Linkage.cells.get(3);
      if (handle == null) {
         try {
            MethodHandle factory = MethodHandles.lookup().findStatic(StructureGenerator2.class, "", bootstrapStringType());
            handle = Linkage.keep(3, factory, null);
         } catch (ReflectiveOperationException reflective) {
            handle = Linkage.keep(3, null, Linkage.failure(reflective));
         } catch (LinkageError linkage) {
            handle = Linkage.keep(3, null, linkage);
         }
      }

      return (MethodHandle)handle.get();
   }

   private static MethodType bootstrapSiteType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   private static MethodType bootstrapStringType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
   }

   private static RuntimeException createExceptionFor(RuntimeException cause) {
      return cause;
   }

   /**
    * A write-once entry per cell index, holding either a value or the error from producing it.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int index, Object value, LinkageError error) {
         // compareAndSet fills only an empty cell, so when two threads race, the first result wins
         // and both return it.
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      /**
       * Maps reflective failures to the matching LinkageError and keeps an existing LinkageError
       * cause as it is. For example, NoSuchMethodException becomes NoSuchMethodError, and unlisted
       * types fall back to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError linkage = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               linkage = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               linkage = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               linkage = new NoSuchFieldError(cause.getMessage());
            }

            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself.
            linkage.initCause(cause.getCause() == null ? cause : cause.getCause());
            return linkage;
         }
      }

      static Object constant(MethodHandle factory, Object... arguments) {
         try {
            // Accepts only a factory whose first of at least two parameters is Lookup, and passes
            // its result through identity for the class in arguments[2].
            if (factory.type().parameterCount() >= 2 && factory.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(factory.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error ruset) {
            throw ruset;
         } catch (Throwable bme) {
            throw new BootstrapMethodError(bme);
         }
      }

      /**
       * Rejects a result that is not a CallSite or whose target type differs from arguments[2],
       * the type callers invoke it with.
       */
      static Object site(MethodHandle factory, Object... arguments) {
         try {
            Object instance = factory.invokeWithArguments(arguments);
            if (!(instance instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)instance).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return instance;
            }
         } catch (Error ruset) {
            throw ruset;
         } catch (Throwable bme) {
            throw new BootstrapMethodError(bme);
         }
      }

      /**
       * A stored error is thrown on every call, so a cell that failed once keeps failing the same
       * way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Uses the same erased rethrow as the outer class, so failures from invokeExact reach
       * callers unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
         throw (T) cause;
      }
   }
}
