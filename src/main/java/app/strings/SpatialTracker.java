/*
 * Follows an entity's position against a grid of chunk renderers and keeps the set of renderer
 * origins near it. The caller drives the work through update. It throttles itself, compares the
 * new position with the stored prev values and level, and probes the block at the entity through
 * the reused buffer position. It then passes the center renderer and up to seven neighbours
 * through updateTile, and releaseTouched visits the origins left over from the previous pass. The
 * touched set carries state from one call to the next. String constants come from a DES-decrypted
 * table reached through call sites that CallSiteLinker links lazily.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpatialTracker {
   /**
    * Vertical offset added to the entity's Y; the constructor sets it to the entity's eye height.
    */
   private double offset;
   private double prevX;
   private boolean onGround;
   /**
    * Last level read from LightCache.entityLevel; a change counts as movement even when the
    * position holds still.
    */
   private int cellIndex;
   private Entity2 source;
   private long lastUpdate;
   private double prevY;
   /**
    * One mutable position reused for every block lookup, so update allocates none for it.
    */
   private OctreeNode buffer;
   /**
    * Origins of the renderers reached on the last pass; update replaces it with a new set on each
    * call that gets past the early returns.
    */
   private Set touched;
   private double prevZ;
   /**
    * Computed once at class load and mixed into the per-call key that toString passes to the
    * string lookups.
    */
   private static final long key = Bootstrap3.create(0x3ad32ac950daa27eL ^ 0x80dd69e13f48fe3fL, 0x2ad7ab49836955e7L ^ 0xd0bdf323f14e5264L, MethodHandles.lookup().lookupClass()).scale(0x49c744e749ee1838L ^ 0x49c7b40c39126330L);

   public boolean isOnGround() {
      return this.onGround;
   }

   // Decrypts a string constant with a per-thread DES cipher and caches the result.
   private static String decryptString(final int id, final long mix) {
      try {
         // Both id and mix shape the slot, so a call site must pass the exact pair it was built
         // with.
         int index = id ^ (int)(mix & (0x8b2438d55b09388cL ^ 0x8b2438d55b094773L)) ^ (int)(-1284413939L ^ -1284426751L);
         String cached = SpatialTracker.decodedCache[index];
         if (cached == null) {
            long threadId = Thread.currentThread().getId();
            // Ciphers are kept per thread id because a Cipher holds state between init and doFinal
            // and can't be shared across threads.
            Object[] ciphers = (Object[])((Object[])SpatialTracker.threadCipherCache.get(threadId));
            if (ciphers == null) {
               try {
                  ciphers = new Object[3];
                  Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[0] = cipher;
                  SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                  ciphers[1] = keyFactory;
                  byte[] iv = new byte[8];
                  ciphers[2] = new IvParameterSpec(iv);
                  SpatialTracker.threadCipherCache.put(threadId, ciphers);
               } catch (Exception error) {
                  throw new RuntimeException("", error);
               }
            }

            byte[] keyBytes = new byte[8];

            // Splits mix into key bytes from the top down: i = 0 takes bits 63..56 and i = 7 takes
            // bits 7..0.
            for(int i = 0; i < keyBytes.length; ++i) {
               keyBytes[i] = (byte)((int)((mix << i * 8) >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            byte[] bytes = SpatialTracker.encodedStrings[index].getBytes("ISO-8859-1");
            bytes = ((Cipher)ciphers[0]).doFinal(bytes);
            // Cached by slot, so later calls for the same slot return at once without touching the
            // cipher.
            SpatialTracker.decodedCache[index] = decodeUtf8Bytes(bytes);
         }

         return SpatialTracker.decodedCache[index];
      } catch (Throwable error) {
         throw rethrowUnchecked(error);
      }
   }

   public void releaseTouched(Options options) {
      Iterator iterator = this.touched.iterator();

      while(iterator.hasNext()) {
         BlockPos pos = (BlockPos)iterator.next();
         // Passing null sets means only the pause check in updateTile runs. By now update has
         // removed every origin still near the entity from touched, so only stale renderers reach
         // here.
         this.updateTile(options.nodeAt(pos), (Set)null, (Set)null);
      }

   }

   public double getOffset() {
      return this.offset;
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      int id = (Integer)arguments[0];
      long mix = (Long)arguments[1];
      String value = decryptString(id, mix);
      // The site's target becomes a constant that ignores its (int, long) arguments, so each site
      // decrypts only on its first call.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      handle = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   public Entity2 getSource() {
      return this.source;
   }

   @Override
   public String toString() {
      // The id and mix pairs must match the ones the string table was built with, or the wrong
      // slot or key is used.
      long mix = key ^ (0x94e6c0355316a1e4L ^ 0x94e6eea4f5ce4e6eL);
      return linkedString0(-1346513340 ^ -1346527701, 0xc847ca927d79c112L ^ 0xc70314887f19b76dL ^ mix) + this.source + linkedString1(1489440808 ^ 1489458397, 0xfe0590878544aa0fL ^ 0x96e0dec60889d0ebL ^ mix) + this.offset;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * Reads bytes as modified UTF-8. Below 192 a byte maps straight to a char. Below 224 it starts
    * a two-byte pair, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. Otherwise it starts a three-byte
    * group.
    */
   private static String decodeUtf8Bytes(byte[] data) {
      int count = 0;
      int length = data.length;
      char[] chars = new char[length];

      for(int i = 0; i < length; ++i) {
         int value;
         if ((value = 255 & data[i]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char c = (char)((char)(31 & value) << 6);
            ++i;
            c |= (char)(63 & data[i]);
            chars[count++] = c;
         } else if (i < length - 2) {
            char c = (char)((char)(15 & value) << 12);
            ++i;
            c |= (char)((char)(63 & data[i]) << 6);
            ++i;
            c |= (char)(63 & data[i]);
            chars[count++] = c;
         }
      }

      // count can fall short of length when multi-byte groups are merged, so only the filled
      // prefix is used.
      return new String(chars, 0, count);
   }

   public double getPrevX() {
      return this.prevX;
   }

   // Decrypts the packed string table once when the class loads.
   static {
      try {
         // Holds one entry per thread that has decrypted a string, keyed by thread id.
         threadCipherCache = new HashMap(894425568 ^ 894425581);
         long seed = key ^ (0x2b65a797eeebbc4L ^ 0x2b62312c4c94dd4L);
         Cipher cipher;
         Cipher initCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1505229460 ^ -1505229458;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-720229400 ^ -720229408];
         // The first key byte comes from a shift of seed. The loop then fills the rest with one
         // byte of seed each, in order from the high end.
         keyBytes[2001079981 ^ 2001079981] = (byte)((int)(seed >>> (858229129 ^ 858229169)));

         for(int index = -747174120 ^ -747174119; index < (-1336282968 ^ -1336282976); ++index) {
            keyBytes[index] = (byte)((int)(seed << index * (1701177951 ^ 1701177943) >>> (1740752014 ^ 1740752054)));
         }

         initCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1666735993 ^ 1666735985]));
         String[] decoded = new String[-193586540 ^ -193586538];
         int count = 2130702443 ^ 2130702443;
         String packed = "";
         int packedLength = "".length();
         int chunkLength = -675293865 ^ -675293833;
         int position = -867895469 ^ 867895468;

         // Each chunk is preceded by one char that gives the length of the next chunk. The first
         // length is fixed before the loop, and the ++position at the top steps over the length
         // char.
         while(true) {
            ++position;
            String chunk = packed.substring(position, position + chunkLength);

            try {
               // Interned, so equal decrypted constants share one String instance.
               chunk = decodeUtf8Bytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            } catch (Throwable error) {
               throw rethrowUnchecked(error);
            }

            decoded[count++] = chunk;
            if ((position += chunkLength) >= packedLength) {
               break;
            }

            chunkLength = packed.charAt(position);
         }

         // Kept in encrypted form here. decryptString decrypts again per slot with its own key and
         // fills decodedCache lazily.
         encodedStrings = decoded;
         decodedCache = new String[1781316570 ^ 1781316568];
      } catch (Throwable error) {
         throw rethrowUnchecked(error);
      }
   }

   public double getPrevZ() {
      return this.prevZ;
   }

   /**
    * The unchecked cast to T lets a checked exception escape without a throws clause. The
    * RuntimeException return type only lets callers write throw in front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * A null renderer is ignored. Otherwise its origin moves from removeFrom into addTo, and either
    * set may be null to skip that step.
    */
   private void updateTile(ChunkRenderer renderer, Set removeFrom, Set addTo) {
      if (renderer != null) {
         RuleContext plan = renderer.getPlan();
         // The paused flag is set only when the renderer has a plan and that plan is disabled.
         if (plan != null && !plan.isEnabled()) {
            renderer.setPaused((2041523924 ^ 2041523925) != 0);
         }

         BlockPos pos = renderer.getOrigin();
         if (removeFrom != null) {
            removeFrom.remove(pos);
         }

         if (addTo != null) {
            addTo.add(pos);
         }

      }
   }

   public void update(Options options) {
      // A non-zero flow key skips the movement check, the origin update and the neighbour refresh.
      int flowKey = Flags.current();
      // With Config enabled, work runs at most once per 500 ms. With lastUpdate = 1000, a call at
      // 1400 returns early and one at 1500 proceeds and stores 1500.
      if (Config.isEnabled()) {
         long now = System.currentTimeMillis();
         if (now < this.lastUpdate + 500L) {
            return;
         }

         this.lastUpdate = now;
      }

      // Shifting by 0.5 moves the point from the block corner to its center. With posY = 64.0 and
      // offset = 1.62, y becomes 65.12.
      double x = this.source.posX - 0.5D;
      double y = this.source.posY - 0.5D + this.offset;
      double z = this.source.posZ - 0.5D;
      int level = LightCache.entityLevel(this.source);
      double dx = x - this.prevX;
      double dy = y - this.prevY;
      double dz = z - this.prevZ;
      double threshold = 0.1D;
      if (flowKey == 0) {
         // Any axis moving more than 0.1 counts: prevX 10.0 and x 10.05 returns, while x 10.2
         // stores the new position.
         if (Math.abs(dx) > threshold || Math.abs(dy) > threshold || Math.abs(dz) > threshold || level != this.cellIndex) {
            this.prevX = x;
            this.prevY = y;
            this.prevZ = z;
            this.cellIndex = level;
            this.onGround = (1076791359 ^ 1076791359) != 0;
         } else {
            return;
         }
      }

      ResourceHolder callback;
      if ((callback = options.callback()) != null || flowKey != 0) {
         if (flowKey == 0) {
            // floorDouble turns the double position into the integer block the lookup uses.
            this.buffer.setOrigin(MathHelper.floorDouble(x), MathHelper.floorDouble(y), MathHelper.floorDouble(z));
         }

         Block block = callback.getBlockState(this.buffer).getBlock();
         // onGround is true only when the block at buffer is Blocks.emptyBlock.
         this.onGround = block == Blocks.emptyBlock;
      }

      // When flowKey is non-zero this stays empty and becomes touched, so the earlier origins are
      // replaced without passing through releaseTouched.
      Set newTouched = new HashSet();
      if (flowKey == 0) {
         // When level is 0 no renderer is added, releaseTouched visits every old origin, and
         // touched ends up empty.
         if (level > 0) {
            // The low four bits give the position inside a 16-block section. With x = 21.3, 21 &
            // 15 = 5 < 8, so EAST is picked. On Y and Z, values from 8 up pick UP and SOUTH.
            Direction picked = (MathHelper.floorDouble(x) & 15) < 8 ? Direction.EAST : Direction.WEST;
            Direction dirX = picked;
            picked = (MathHelper.floorDouble(y) & 15) >= 8 ? Direction.UP : Direction.DOWN;
            Direction dirY = picked;
            picked = (MathHelper.floorDouble(z) & 15) >= 8 ? Direction.SOUTH : Direction.NORTH;
            Direction dirZ = picked;
            BlockPos center = new BlockPos(x, y, z);
            ChunkRenderer node = options.nodeAt(center);
            ChunkRenderer nodeX = options.neighbor(node, dirX);
            ChunkRenderer nodeZ = options.neighbor(node, dirZ);
            // Diagonal neighbours are reached by chaining single steps, such as X then Z, so eight
            // calls cover a 2x2x2 block of renderers.
            ChunkRenderer nodeXZ = options.neighbor(nodeX, dirZ);
            ChunkRenderer nodeY = options.neighbor(node, dirY);
            ChunkRenderer nodeXY = options.neighbor(nodeY, dirX);
            ChunkRenderer nodeYZ = options.neighbor(nodeY, dirZ);
            ChunkRenderer nodeXYZ = options.neighbor(nodeXY, dirZ);
            // Each call takes a still-near origin out of the old set, so releaseTouched later sees
            // only origins no longer in range.
            this.updateTile(node, this.touched, newTouched);
            this.updateTile(nodeX, this.touched, newTouched);
            this.updateTile(nodeZ, this.touched, newTouched);
            this.updateTile(nodeXZ, this.touched, newTouched);
            this.updateTile(nodeY, this.touched, newTouched);
            this.updateTile(nodeXY, this.touched, newTouched);
            this.updateTile(nodeYZ, this.touched, newTouched);
            this.updateTile(nodeXYZ, this.touched, newTouched);
         }

         // Must run after the eight updateTile calls have pruned touched, or renderers still in
         // range would be visited as stale.
         this.releaseTouched(options);
      }

      this.touched = newTouched;
   }

   public SpatialTracker(Entity2 source) {
      this.source = null;
      this.offset = 0.0D;
      // Starting far away at -2147483648.0 on every axis means the first update counts as movement
      // unless the entity sits near that point.
      this.prevX = -2.147483648E9D;
      this.prevY = -2.147483648E9D;
      this.prevZ = -2.147483648E9D;
      this.cellIndex = 208254273 ^ 208254273;
      this.onGround = (-858927726 ^ -858927726) != 0;
      this.lastUpdate = 0L;
      this.touched = new HashSet();
      this.buffer = new OctreeNode(162370329 ^ 162370329, -1294264005 ^ -1294264005, 1165266873 ^ 1165266873);
      this.source = source;
      this.offset = source.getEyeHeight();
   }

   /**
    * Returns a MutableCallSite whose first target packs the call's arguments into an Object[]. It
    * then calls the handle from linkedHandle1 with lookup, site and name in front.
    * explicitCastArguments adapts that handle to the site's own type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = linkedHandle1().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
         return site;
      } catch (Exception error) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), error);
      }
   }

   public double getPrevY() {
      return this.prevY;
   }

   public int getCellIndex() {
      return this.cellIndex;
   }

   private static final String[] decodedCache;
   private static final String[] encodedStrings;
   private static final Map threadCipherCache;

   /**
    * Links slot 0 once, then calls the site with invokeExact. That needs the exact (int, long)
    * String type that linkedType1 describes.
    */
   private static String linkedString0(int id, long mix) {
      CallSiteLinker linked;
      if ((linked = (CallSiteLinker)CallSiteLinker.cells.get(0)) == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mix);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static MethodHandle linkedHandle0() {
      CallSiteLinker linked;
      if ((linked = (CallSiteLinker)CallSiteLinker.cells.get(1)) == null) {
         try {
            // Finds a static method of this class with the shape (Lookup, String, MethodType)
            // CallSite, which is the shape bootstrap has.
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(SpatialTracker.class, "", linkedType0()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, (Object)null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType linkedType0() {
      Class lookupClass = MethodHandles.Lookup.class;
      Class nameClass = String.class;
      Class typeClass = MethodType.class;
      Class[] parameters = new Class[]{lookupClass, nameClass, typeClass};
      MethodType type = MethodType.methodType(CallSite.class, parameters);
      return type;
   }

   private static MethodType linkedType1() {
      Class idClass = Integer.TYPE;
      Class mixClass = Long.TYPE;
      Class[] parameters = new Class[]{idClass, mixClass};
      MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Same as linkedString0 but uses slot 2, so each string site is linked and cached on its own.
    */
   private static String linkedString1(int id, long mix) {
      CallSiteLinker linked;
      if ((linked = (CallSiteLinker)CallSiteLinker.cells.get(2)) == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(linkedHandle0(), MethodHandles.lookup(), "", linkedType1()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, mix);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static MethodHandle linkedHandle1() {
      CallSiteLinker linked;
      if ((linked = (CallSiteLinker)CallSiteLinker.cells.get(3)) == null) {
         try {
            // Finds a static method with the shape (Lookup, MutableCallSite, String, Object[])
            // Object, which is the shape bootstrapString has.
            linked = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(SpatialTracker.class, "", linkedType2()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(3, (Object)null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType linkedType2() {
      Class lookupClass = MethodHandles.Lookup.class;
      Class siteClass = MutableCallSite.class;
      Class nameClass = String.class;
      Class argumentsClass = Object[].class;
      Class[] parameters = new Class[]{lookupClass, siteClass, nameClass, argumentsClass};
      MethodType type = MethodType.methodType(Object.class, parameters);
      return type;
   }

   /**
    * Holds either a linked value or the LinkageError from trying to link it. cells has four slots:
    * 0 and 2 hold string call sites, and 1 and 3 hold bootstrap handles.
    */
   private static final class CallSiteLinker {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteLinker> cells;

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static {
         cells = new AtomicReferenceArray(4);
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise the exception type picks a
         // matching error: an access failure gives IllegalAccessError, a missing method gives
         // NoSuchMethodError, a missing field gives NoSuchFieldError, and anything else gives
         // IncompatibleClassChangeError.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // arguments[2] is the requested MethodType, so the site's target must match it
            // exactly. Errors pass through unchanged and other throwables are wrapped in
            // BootstrapMethodError.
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
            // Requires a bootstrap with at least two parameters whose first is a Lookup. The
            // result goes through an identity handle of arguments[2]'s class, which casts it to
            // that type.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      Object get() {
         // A failed link stays failed: every later get rethrows the same stored error.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first value stored in a slot. Racing threads all get that
         // winner back from the following get.
         cells.compareAndSet(cell, (CallSiteLinker)null, new CallSiteLinker(value, error));
         return (CallSiteLinker)cells.get(cell);
      }
   }
}
