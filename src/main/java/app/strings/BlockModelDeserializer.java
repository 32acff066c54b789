/*
 * Turns a JSON object into a BlockModel for Gson. parseModel reads two three-float vectors, each
 * bounded to [-16, 32], an optional transform object, a non-empty face map deserialized through
 * the Gson context, and a uv-lock flag that defaults to true; any violation throws
 * JsonParseException. Every member name and error message comes from a string table that the
 * static initializer decrypts with DES. Each lookup goes through a lazily linked MutableCallSite
 * whose first call decrypts the entry again with a per-call key and then rebinds the site to
 * return that string as a constant.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.vecmath.Q;

class BlockModelDeserializer implements JsonDeserializer {
   /**
    * Class-wide seed. Each method XORs it with its own constant into a local key, and each string
    * lookup XORs that key again to form the long passed to decryptString.
    */
   private static final long seed = Bootstrap3.forClass(0xdfa0552bf6e5d562L ^ 0x49f605ee641000c4L,
         0x729bb2261400c1d4L ^ 0xf2d91f20ba3e9537L, MethodHandles.lookup().lookupClass())
         .derive(0xad078938198c4ea4L ^ 0xad077ff1b39f5883L);
   /**
    * Entries as left by the static initializer's pass; decryptString decrypts them once more on
    * demand.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so cipher objects are
    * reused per thread.
    */
   private static final Map cipherCache;
   /**
    * Plaintext per table index, filled lazily; a null slot means the entry has not been decrypted
    * yet.
    */
   private static final String[] decryptCache;
   
   /**
    * The raw interface returns Object, so this only forwards to parseModel.
    */
   public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
      return this.parseModel(jsonElement, type, context);
   }
   
   /**
    * Parsing order is fixed: from, to, transform, faces, then uv lock. The first failing step's
    * JsonParseException ends the call.
    */
   public BlockModel parseModel(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
      long key = seed ^ (0xa07c24c363c2c89aL ^ 0xa07c2e55e9d56430L);
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      Q from = this.parseVectorInRange(jsonObject);
      Q to = this.parseBoundedVector(jsonObject);
      Placement3 transform = this.parseTransform(jsonObject);
      Map<Direction, Descriptor2> parsedFaces = this.parseFaces(context, jsonObject);
      // A uv-lock member that is present must be a boolean; the default of true applies only when
      // the member is absent.
      if (jsonObject.has(uvLockKey(693274019 ^ 693300839, 0xf625a5b64e604955L ^ 0x93174dfb827db1cbL ^ key))) {
         if (!JsonFields.isBoolean(jsonObject, uvLockCheckKey(-1088380112 ^ -1088359183, 0xe9daabdd50b8fef8L ^ 0xa6dc5cd4e3c7ba6dL ^ key))) {
            throw new JsonParseException(uvLockTypeMessage(232708925 ^ 232701960, 0xa942a0653b7cce4bL ^ 0xb42cc513f7aa4636L ^ key));
         }
      }
      
      boolean uvLock = JsonFields.getBooleanOr(jsonObject, uvLockReadKey(106978033 ^ 106958128, 0x5d025c941c1f9abfL ^ 0x1204ab9daf60de2aL ^ key), true);
      return new BlockModel(from, to, parsedFaces, transform, uvLock);
   }
   
   /**
    * Requires exactly three elements; for any other size the message joins the member name and the
    * actual size. Each element is read by JsonFields.requireFloat, labelled with the member name
    * and its index.
    */
   private Q parseVector(JsonObject object, String memberName) {
      long key = seed ^ (0xf9ecd8acc4c6156fL ^ 0xf9ecc9ebf93bd46fL);
      JsonArray array = JsonFields.requireArray(object, memberName);
      if (array.size() != 3) {
         throw new JsonParseException(vectorSizeMessage(932076587 ^ 932055540, 0xf85b4f10f2c1eb80L ^ 0xead9add536d440adL ^ key) + memberName
               + vectorSizeSeparator(109704240 ^ 109700382, 0x56231c6e5328e9d5L ^ 0x746e30f6079d860aL ^ key) + array.size());
      } else {
         float[] fourItemFloat = new float[array.size()];
         
         for (int i = 0; i < fourItemFloat.length; i++) {
            fourItemFloat[i] = JsonFields.requireFloat(array.get(i), memberName + "" + i + "");
         }
         
         return new Q(fourItemFloat);
      }
   }
   
   /**
    * Reads the vector named by fromKey and rejects it if any coordinate lies outside [-16, 32],
    * appending the vector to the message.
    */
   private Q parseVectorInRange(JsonObject object) {
      long key = seed ^ (0xf74464f5ff801a4dL ^ 0xf7445ed26ac1c86aL);
      Q vector = this.parseVector(object, fromKey(-906690461 ^ -906662898, 0x6cca5489637136acL ^ 0x7e871d154c9cb71bL ^ key));
      // Every coordinate must lie within [-16, 32]; NaN counts as out of range
      boolean hasViolations = !(vector.a >= -16.0F)
            || !(vector.b >= -16.0F)
            || !(vector.c >= -16.0F)
            || !(vector.a <= 32.0F)
            || !(vector.b <= 32.0F)
            || !(vector.c <= 32.0F);
      
      if (hasViolations) {
         throw new JsonParseException(fromRangeMessage(1706773773 ^ 1706759415, 0xb5da4435067b6c8eL ^ 0x9755e93a007ed8b0L ^ key) + vector);
      } else {
         return vector;
      }
   }
   
   /**
    * Same bounds as parseVectorInRange, applied to the member named by toKey and written as nested
    * checks. A NaN fails its comparison and falls through to the throw, so NaN or 33 in any
    * coordinate is rejected.
    */
   private Q parseBoundedVector(JsonObject object) {
      long key = seed ^ (0xdf27cffde28c462bL ^ 0xdf27a29b97dbd655L);
      Q vector = this.parseVector(object, toKey(-1171131815 ^ -1171139127, 0x96f85606b39e9450L ^ 0xfb0bca2d40c11c5aL ^ key));
      if (vector.a >= -16.0F) {
         if (vector.b >= -16.0F) {
            if (vector.c >= -16.0F) {
               if (vector.a <= 32.0F) {
                  if (vector.b <= 32.0F) {
                     if (vector.c <= 32.0F) {
                        return vector;
                     }
                  }
               }
            }
         }
      }
      
      throw new JsonParseException(toRangeMessage(1144795950 ^ 1144786994, 0xd705ce8e66997fa4L ^ 0xccff67ea52717330L ^ key) + vector);
   }
   
   /**
    * Accepts only 0, ±22.5 and ±45. For example, -22.5 passes because its absolute value is 22.5,
    * while 30 fails both absolute checks and throws with the angle in the message. Negative zero
    * equals 0.0F and passes.
    */
   private float parseRotationAngle(JsonObject object) {
      long key = seed ^ (0xd82ece2d51f8624dL ^ 0xd82e8347a4950866L);
      float angle = JsonFields.requireFloatProperty(object, angleKey(1700986036 ^ 1700958340, 0x50e3575e2384339aL ^ 0x2122a141aa010a76L ^ key));
      if (!(angle == 0.0F)) {
         if (!(MathHelper.absFloat(angle) == 22.5F)) {
            if (!(MathHelper.absFloat(angle) == 45.0F)) {
               throw new JsonParseException(angleMessage(-3197275 ^ -3207451, 0x1d6c92b68c46ad1L ^ 0x2199fe915aa38743L ^ key) + angle
                     + angleMessageSuffix(1303957388 ^ 1303964134, 0xc14ef10bc92e2c2aL ^ 0xbc4928efec3edf97L ^ key));
            }
         }
      }
      
      return angle;
   }
   
   /**
    * Lowercases the value before matching, so X and x give the same axis; the error message shows
    * the name as written.
    */
   private Direction.Axis parseFacing(JsonObject object) {
      long key = seed ^ (0x32b14823998829b4L ^ 0x32b105d2940c2f0aL);
      String name = JsonFields.requireString(object, shapeKey(591640656 ^ 591632876, 0xef42c9d5d238d08fL ^ 0xded133e93a4cc878L ^ key));
      Direction.Axis facing = axisByName(name.toLowerCase());
      if (facing == null) {
         throw new JsonParseException(unknownShapeMessage(364734663 ^ 364715645, 0xbdc8d6bf83ed1b9cL ^ 0xa752b2fce368d478L ^ key) + name);
      } else {
         return facing;
      }
   }
   
   // the axis named x, y or z; null for any other name
   private static Direction.Axis axisByName(String name) {
      for (Direction.Axis axis : Direction.Axis.values()) {
         if (axis.getName().equals(name)) {
            return axis;
         }
      }
      return null;
   }

   /**
    * Returns null when the transform member is absent, and BlockModel then stores a null
    * transform. When present, the nested object must hold a vector, an axis and an allowed angle.
    * Its own uv-lock flag defaults to false, unlike the top-level one.
    */
   private Placement3 parseTransform(JsonObject object) {
      long key = seed ^ (0xb3f6397fdf380e26L ^ 0xb3f653ceb62f4f85L);
      Placement3 transform = null;
      if (object.has(transformKey(572150342 ^ 572142235, 0xdc9c5391e9180141L ^ 0xe233177ae28c1fcbL ^ key))) {
         JsonObject transformObject = JsonFields.requireObject(object, transformObjectKey(-1395730580 ^ -1395741887, 0x20e182d0cac9a42cL ^ 0x439c37cf0c94a651L ^ key));
         Q vector = this.parseVector(transformObject, transformVectorKey(-2030780741 ^ -2030770567, 0xc4ffa4d79ad611f6L ^ 0xf0b4ec31efd2b76fL ^ key));
         vector.a(0.0625F);
         Direction.Axis facing = this.parseFacing(transformObject);
         float rotationAngle = this.parseRotationAngle(transformObject);
         boolean isUvLocking = JsonFields.getBooleanOr(transformObject, transformUvLockKey(2102846596 ^ 2102841610, 0xf49303a3b7093eb8L ^ 0xe628146f735c756aL ^ key), false);
         transform = new Placement3(vector, facing, rotationAngle, isUvLocking);
      }
      
      return transform;
   }
   
   /**
    * Builds an EnumMap, so iteration follows Direction's declaration order rather than JSON order.
    * Each member name becomes a Direction through parseFace, and each value is deserialized as
    * Descriptor2 by the Gson context. If two names resolve to the same direction, put keeps the
    * later one.
    */
   private Map parseFaceMap(JsonDeserializationContext context, JsonObject object) {
      long key = seed ^ (0x9736821e1e4c34c0L ^ 0x97369a0beea9a7ecL);
      Map<Direction, Descriptor2> faceMap = Maps.newEnumMap(Direction.class);
      JsonObject facesObject = JsonFields.requireObject(object, facesKey(911905371 ^ 911913941, 0x98d27fa83eaf65deL ^ 0x8633b77b5799e886L ^ key));
      Iterator<Map.Entry<String, JsonElement>> iterator = facesObject.entrySet().iterator();
      
      while (iterator.hasNext()) {
         Map.Entry<String, JsonElement> entry = iterator.next();
         faceMap.put(this.parseFace(entry.getKey()), (Descriptor2)context.deserialize(entry.getValue(), Descriptor2.class));
      }
      
      return faceMap;
   }
   
   /**
    * An empty faces object is an error, so every BlockModel built here has at least one face to
    * receive UVs.
    */
   private Map parseFaces(JsonDeserializationContext context, JsonObject object) {
      long key = seed ^ (0xc683f038ac4fa078L ^ 0xc6839a8984b8785dL);
      Map<Direction, Descriptor2> faces = this.parseFaceMap(context, object);
      if (faces.isEmpty()) {
         throw new JsonParseException(noFacesMessage(-1583178249 ^ -1583174042, 0xd402eb655ceadc9bL ^ 0xd6f988fc774688d4L ^ key));
      } else {
         return faces;
      }
   }
   
   /**
    * Unknown names throw with the name appended instead of returning null, so the face map never
    * receives a null key.
    */
   private Direction parseFace(String name) {
      long key = seed ^ (0x91a3a96f83161d65L ^ 0x91a3be152bca1707L);
      Direction direction = Direction.byName(name);
      if (direction == null) {
         throw new JsonParseException(unknownFaceMessage(-883734006 ^ -883730732, 0xed8c120a2290941bL ^ 0xb6c66159d2a0bd46L ^ key) + name);
      } else {
         return direction;
      }
   }
   
   // Decrypts the string table from its two encrypted blocks
   static {
      try {
         cipherCache = new HashMap(13);
         long key = seed ^ (0xe56f6eae032dc443L ^ 0xe56f76c1580d6bb7L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is the eight bytes of the long, most significant first: 0x0102030405060708
         // gives bytes 1 through 8. Mode 2 is Cipher.DECRYPT_MODE.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) ((int)(key >>> 56));
         
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) ((int)(key << i * 8 >>> 56));
         }
         
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[21];
         int count = 0;
         String block = "";
         int blockLength = "".length();
         int chunkLength = 16;
         int offset = -1;
         boolean secondBlock = false;
         
         // Each block is a run of chunks. The first chunk's length is fixed (16 in the first
         // block, 88 in the second), and each later chunk is preceded by one char whose code is
         // that chunk's length. offset starts at -1 and is incremented before each substring so
         // that it steps over that length char.
         while (true) {
            offset++;
            String chunk = block.substring(offset, offset + chunkLength);
            // Entries are interned and stored in chunk order across both blocks, which fixes the
            // table indexes.
            strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) < blockLength) {
               chunkLength = block.charAt(offset);
               continue;
            }
            
            // Once the second block is exhausted the loop ends; otherwise the state resets to read
            // the second block.
            if (secondBlock) {
               break;
            }
            
            block = "";
            blockLength = "".length();
            chunkLength = 88;
            offset = -1;
            secondBlock = true;
         }
         
         encryptedStrings = strings;
         decryptCache = new String[21];
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions leave the initializer undeclared, so class
         // initialization fails with them.
         throw rethrow(thrown);
      }
   }
   
   /**
    * Decodes a UTF-8-like byte form. A byte below 192 is one char; 192 to 223 starts a two-byte
    * char; higher starts a three-byte char, which is decoded only when two more bytes follow.
    * Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233. Bytes 128 to 191 are copied as single chars.
    */
   private static String bytesToString(byte[] input) {
      int idx = 0;
      int size = input.length;
      char[] buffer = new char[size];
      int index = 0;
      int c1;
      
      while (index < size) {
         c1 = 255 & input[index];
         if (c1 < 192) {
            buffer[idx++] = (char) c1;
         } else if (c1 < 224) {
            buffer[idx++] = (char) ((31 & c1) << 6 | 63 & input[++index]);
         } else if (index < size - 2) {
            buffer[idx++] = (char) ((15 & c1) << 12 | (63 & input[++index]) << 6 | (63 & input[++index]));
         }
         
         ++index;
      }
      
      return new String(buffer, 0, idx);
   }
   
   // Decrypts the string at the index derived from id and key, caching the result
   private static String decryptString(int id, long key) {
      try {
         // The slot index mixes id with the low 15 bits of key and a fixed constant. The same key
         // also supplies the DES key bytes, so a given id and key pair always reaches the same
         // slot and key.
         int index = id ^ (int) (key & 0x7fffL) ^ 0x4083;
         if (decryptCache[index] == null) {
            Object[] ciphers;
            try {
               // Cipher objects are kept per thread id, so one thread's init does not reset
               // another thread's decryption in progress.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[])cipherCache.get(threadId);
               
               if (ciphers == null) {
                  ciphers = new Object[] {Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  cipherCache.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int)(key >>> 56));
            
            for (int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte) ((int)(key << i * 8 >>> 56));
            }
            
            SecretKey secret = ((SecretKeyFactory)ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
            ((Cipher)ciphers[0]).init(2, secret, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 turns each char back into one byte, recovering the bytes the static
            // initializer stored.
            byte[] encryptedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptCache[index] = bytesToString(((Cipher)ciphers[0]).doFinal(encryptedBytes));
         }
         
         return decryptCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
   
   /**
    * Links a call site of type (int, long) String. The resolver handle collects all call arguments
    * into an Object[] and has lookup, site and name prepended, so the site's first call runs
    * resolve.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[] {lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      
      return site;
   }
   
   // Resolves a call site to the decrypted string and binds it as a constant
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // After rebinding, later calls return the constant without decrypting; dropArguments keeps
      // the site's (int, long) signature.
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[] {int.class, long.class};
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }
   
   /**
    * Declared to return RuntimeException so callers can write throw rethrow(x). It never returns
    * and throws x unchanged, whether checked or not.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
   
   /**
    * cell picks which call site to use. The first call links it and stores it, or stores the
    * LinkageError so that every later call rethrows that same error. invokeExact needs the exact
    * (int, long) String shape, hence the String cast.
    */
   private static String linkedString(int cell, int id, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(cell);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(cell, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(cell, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }
   
   /**
    * Each one-line accessor owns a fixed cell. Cells 1 and 3 are not used by accessors because
    * they cache the bootstrap and resolver handles.
    */
   private static String facesKey(int id, long key) {
      return linkedString(0, id, key);
   }
   
   /**
    * Caches in cell 1 the handle of the static method matching bootstrapType. Reflective failures
    * are converted to a LinkageError and stored the same way.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(BlockModelDeserializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }
   
   /**
    * (Lookup, String, MethodType) CallSite, the shape of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }
   
   /**
    * (int, long) String, the shape every string accessor calls with.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }
   
   private static String noFacesMessage(int id, long key) {
      return linkedString(2, id, key);
   }
   
   /**
    * Same caching as bootstrapHandle, in cell 3, for the method matching resolverType.
    */
   private static MethodHandle resolverHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(BlockModelDeserializer.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(3, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }
   
   /**
    * (Lookup, MutableCallSite, String, Object[]) Object, the shape of resolve.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }
   
   private static String transformKey(int id, long key) {
      return linkedString(4, id, key);
   }
   
   private static String transformObjectKey(int id, long key) {
      return linkedString(5, id, key);
   }
   
   private static String transformVectorKey(int id, long key) {
      return linkedString(6, id, key);
   }
   
   private static String transformUvLockKey(int id, long key) {
      return linkedString(7, id, key);
   }
   
   private static String vectorSizeMessage(int id, long key) {
      return linkedString(8, id, key);
   }
   
   private static String vectorSizeSeparator(int id, long key) {
      return linkedString(9, id, key);
   }
   
   private static String unknownFaceMessage(int id, long key) {
      return linkedString(10, id, key);
   }
   
   private static String toKey(int id, long key) {
      return linkedString(11, id, key);
   }
   
   private static String toRangeMessage(int id, long key) {
      return linkedString(12, id, key);
   }
   
   private static String shapeKey(int id, long key) {
      return linkedString(13, id, key);
   }
   
   private static String unknownShapeMessage(int id, long key) {
      return linkedString(14, id, key);
   }
   
   private static String uvLockKey(int id, long key) {
      return linkedString(15, id, key);
   }
   
   private static String uvLockCheckKey(int id, long key) {
      return linkedString(16, id, key);
   }
   
   private static String uvLockTypeMessage(int id, long key) {
      return linkedString(17, id, key);
   }
   
   private static String uvLockReadKey(int id, long key) {
      return linkedString(18, id, key);
   }
   
   private static String fromKey(int id, long key) {
      return linkedString(19, id, key);
   }
   
   private static String fromRangeMessage(int id, long key) {
      return linkedString(20, id, key);
   }
   
   private static String angleKey(int id, long key) {
      return linkedString(21, id, key);
   }
   
   private static String angleMessage(int id, long key) {
      return linkedString(22, id, key);
   }
   
   private static String angleMessageSuffix(int id, long key) {
      return linkedString(23, id, key);
   }
   
   /**
    * Holds either one linked value or the error from linking it. cells has 24 slots, indexes 0 to
    * 23, covering every accessor cell and both handle cells.
    */
   private static final class CallSiteLinker {
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(24);
      final Object value;
      final LinkageError error;
      
      CallSiteLinker(Object object, LinkageError linkageError) {
         this.value = object;
         this.error = linkageError;
      }
      
      /**
       * compareAndSet stores only into an empty slot, and the slot is then re-read, so threads
       * racing to link the same cell all use whichever result was stored first.
       */
      static CallSiteLinker keep(int index, Object object, LinkageError linkageError) {
         cells.compareAndSet(index, null, new CallSiteLinker(object, linkageError));
         return cells.get(index);
      }
      
      /**
       * A stored error is thrown on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }
      
      /**
       * Runs a bootstrap method and checks that it returned a CallSite whose target type equals
       * args[2], the requested MethodType. Errors pass through unchanged; anything else becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         Object value;
         try {
            value = bootstrap.invokeWithArguments(args);
            if (!(value instanceof CallSite))
               throw new ClassCastException();
            
            if (!((CallSite)value).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
         }
         catch (Error e) {
            throw e;
         }
         catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
         
         return value;
      }
      
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // Accepts only a bootstrap whose first parameter is a Lookup and that takes at least
            // two parameters. Its result goes through identity for the class in args[2], which
            // casts it to that type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            
            throw new BootstrapMethodError();
         }
         catch (Error e) {
            throw e;
         }
         catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }
      
      /**
       * Maps a reflective failure to the matching LinkageError: IllegalAccessException to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
       * already a LinkageError is returned as is.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         LinkageError result;
         if (e.getCause() instanceof LinkageError) {
            result = (LinkageError)e.getCause();
         } else {
            result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
               result = new IllegalAccessError(e.getMessage());
               
            if (e instanceof NoSuchMethodException)
               result = new NoSuchMethodError(e.getMessage());
               
            if (e instanceof NoSuchFieldException)
               result = new NoSuchFieldError(e.getMessage());
               
            result.initCause((e.getCause() == null) ? e : e.getCause());
         }
         return result;
      }
      
      /**
       * Same unchecked rethrow as the outer rethrow, used for failures from invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
