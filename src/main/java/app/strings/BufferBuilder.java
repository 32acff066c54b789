/*
 * Collects vertex data for rendering into one native byte buffer, which is also seen through int
 * and float views, and keeps a VertexFormat that gains elements as position, UV, depth, color and
 * normal setters are first used. A caller runs begin (which calls flush to reset counts and
 * format), then setters and writeVertex or addVertexData per vertex, and then prepareBuffer, which
 * ends building and limits the byte buffer to the bytes written. When a draw mode is set and quad
 * textures are enabled, one TileLayer is recorded per four vertices, and flushQuads binds each
 * texture and issues glDrawArrays over runs of matching quads. sortedSnapshot reorders quads with
 * VertexCentroidComparator into a CanvasState, and restoreSnapshot loads one back. Log and
 * exception texts come from DES-encrypted strings, which are decrypted once through mutable call
 * sites cached in CallSiteCell.
 */
package app.strings;

import app.strings.Slot6.Mode;
import app.strings.Slot6.Owner;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL11;

public class BufferBuilder {
   /**
    * Thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, filled lazily by decryptString so
    * each thread reuses its own cipher objects.
    */
   private static final Map threadResources;
   /**
    * Base key fixed at class initialisation; each method XORs it with its own constants to form
    * the key it passes to the string sites.
    */
   private static final long cipherKey = Bootstrap3.create(0x56ea196e12452226L ^ 0xd95989817c92f345L, 0x1ac3c5ddc7337ecL ^ 0xf74824b1cd458f4cL, MethodHandles.lookup().lookupClass()).scale(0xe334a1c41e044b8dL ^ 0xe334c0faf6aacfaeL);
   /**
    * One decrypted string per slot, filled on first use by decryptString; it has the same length
    * as encryptedStrings.
    */
   private static final String[] decryptCache;
   private static boolean assertionsOff;
   /**
    * Ciphertexts produced by the static initializer, indexed by the slot that decryptString
    * computes.
    */
   private static final String[] encryptedStrings;
   /**
    * Incremented once per written vertex, not once per quad, so the quad index is quadCount / 4.
    */
   public int quadCount;
   /**
    * View over byteBuffer; grow replaces it, so references held by other code go stale after
    * growth.
    */
   public FloatBuffer floatBuffer;
   /**
    * Size in ints; the byte buffer always holds capacity * 4 bytes.
    */
   private int capacity;
   /**
    * Written as a single int for a UV element whose level is not 0.
    */
   private int depth;
   /**
    * Packed color written for COLOR elements, arranged by setRgba so the bytes in memory read R,
    * G, B, A.
    */
   private int colorBits;
   public IntBuffer intBuffer;
   /**
    * Three signed bytes from the normal setters, packed x in the low byte; written for NORMAL
    * elements.
    */
   private int packedColor;
   /**
    * When null, per-quad texture tracking is off; flush reads this to decide whether to allocate
    * quads.
    */
   private EnumBlockRenderType drawMode = null;
   /**
    * Next write index in ints, advanced by one vertex stride per vertex.
    */
   public int position;
   /**
    * Added to every position written and to the sort origin in sortedSnapshot.
    */
   private double offsetX;
   private double offsetY;
   private double offsetZ;
   /**
    * Current texture coordinate, copied into each later vertex that has a level 0 UV element.
    */
   private double coordX;
   private double coordY;
   private VertexFormat attributes;
   /**
    * Per-layer flags for one flushQuads pass, indexed by TileLayer.getDepth and enlarged when the
    * layer count reaches its length.
    */
   private boolean[] visited = new boolean[256];
   /**
    * One entry per quad (four vertices), or null while tracking is off.
    */
   private TileLayer[] quads = null;
   /**
    * Previous quads array, kept so that turning tracking back on reuses it instead of allocating.
    */
   private TileLayer[] backupQuads = null;
   /**
    * Texture given to each vertex added through addVertexWithCoord; reset to null by flush.
    */
   private TileLayer currentTexture = null;
   /**
    * Bytes of vertex data, set by prepareBuffer.
    */
   private int mappedLimit;
   /**
    * True between begin and prepareBuffer; each of them throws if called in the wrong state.
    */
   private boolean building;
   /**
    * GL primitive mode passed to glDrawArrays.
    */
   public int primitiveType;
   /**
    * While true, setRgba does nothing and setVertexColor writes -1.
    */
   private boolean paused;
   public MeshBatch hooks;
   private ByteBuffer byteBuffer;

   /**
    * capacity is counted in ints; with batching it is doubled, so 1000 becomes 2000 ints and 8000
    * bytes.
    */
   public BufferBuilder(int capacity) {
      if (Config.isBatchingEnabled()) {
         capacity *= 2;
      }

      this.capacity = capacity;
      this.byteBuffer = DisplayListUtil.allocateNativeBuffer(capacity * 4);
      this.intBuffer = this.byteBuffer.asIntBuffer();
      this.floatBuffer = this.byteBuffer.asFloatBuffer();
      this.attributes = new VertexFormat();
      // A new builder always starts with the three-float position element.
      this.attributes.add(new Slot6(0, Owner.FLOAT, Mode.POSITION, 3));
      // Runs last so the batch sees the finished buffers and format.
      MeshBatch.initBatch(this);
   }

   /**
    * Stores the texture for the quad holding the last written vertex: quadCount 8 gives i = 2 and
    * slot 1. It needs at least four vertices written first.
    */
   public void storeQuad(TileLayer texture) {
      if (this.quads != null) {
         int i = this.quadCount / 4;
         this.quads[i - 1] = texture;
      }
   }

   /**
    * When the format has no index 1, index 0 is added first if it is missing, so the plain UV
    * element comes before the short depth element.
    */
   public void setDepth(int z) {
      if (!this.attributes.hasIndex(1)) {
         if (!this.attributes.hasIndex(0)) {
            this.attributes.add(new Slot6(0, Owner.FLOAT, Mode.UV, 2));
         }

         Slot6 element = new Slot6(1, Owner.SHORT, Mode.UV, 2);
         this.attributes.add(element);
      }

      this.depth = z;
   }

   /**
    * increase is in bytes and capacity grows by increase / 4 ints, so grow(2097152) adds 524288
    * ints, or 1048576 ints when batching doubles the request.
    */
   private void grow(int increase) {
      long key = cipherKey ^ (0xfc14689e8a9e7274L ^ 0xfc144b4f365817dfL);
      if (Config.isBatchingEnabled()) {
         increase *= 2;
      }

      // The warning shows the old size in bytes and the requested new size.
      LogManager.getLogger().warn(stringSite0(-1300737579 ^ -1300753359, 0xf4a08eb3782aa31eL ^ 0x91c299c91d45b711L ^ key) + this.capacity * 4 + stringSite1(1291862688 ^ 1291848615, 0x6eccb8c181f5cc47L ^ 0x72f00aacdb0fd4a8L ^ key) + (this.capacity * 4 + increase) + stringSite2(-1460151313 ^ -1460143797, 0xcbe14e6fe37ca7f1L ^ 0x85e37826fd8dd4bfL ^ key));
      this.capacity += increase / 4;
      ByteBuffer bytebuffer = DisplayListUtil.allocateNativeBuffer(this.capacity * 4);
      // Rewinds so the bulk put copies from int 0 and keeps every vertex already written.
      this.intBuffer.position(0);
      bytebuffer.asIntBuffer().put(this.intBuffer);
      this.byteBuffer = bytebuffer;
      // Both views are rebuilt because the old ones still point at the discarded buffer.
      this.intBuffer = this.byteBuffer.asIntBuffer();
      this.floatBuffer = this.byteBuffer.asFloatBuffer();
      // The per-quad array is resized to the new quad capacity, and the backup is dropped so it
      // cannot later replace the larger array.
      if (this.quads != null) {
         TileLayer[] oldQuads = this.quads;
         this.quads = new TileLayer[this.computeCapacity()];
         System.arraycopy(oldQuads, 0, this.quads, 0, Math.min(oldQuads.length, this.quads.length));
         this.backupQuads = null;
      }
   }

   /**
    * Sets the normal and adds a three-byte NORMAL element plus one padding byte, so the normal
    * fills a whole int.
    */
   public void setColor(float r, float g, float b) {
      if (!this.attributes.hasTail()) {
         Slot6 element = new Slot6(0, Owner.BYTE, Mode.NORMAL, 3);
         this.attributes.add(element);
         this.attributes.add(new Slot6(0, Owner.UBYTE, Mode.PADDING, 1));
      }

      // Each component is scaled by 127 and masked to a byte: 1.0 gives 127, and -1.0 gives -127 &
      // 255 = 129.
      int i = (int)(r * 127.0F) & 255;
      int j = (int)(g * 127.0F) & 255;
      int k = (int)(b * 127.0F) & 255;
      this.packedColor = i | j << 8 | k << 16;
   }

   public ByteBuffer getByteBuffer() {
      return this.byteBuffer;
   }

   public int getQuadCount() {
      return this.quadCount;
   }

   /**
    * When a texture is active and tracking is on, u and v are remapped into the tile and divided
    * by 16, and the texture is recorded for quad quadCount / 4, the quad this vertex joins.
    */
   public void addVertexWithCoord(double x, double y, double z, double u, double v) {
      if (this.currentTexture != null && this.quads != null) {
         u = this.currentTexture.toTileX((float)u) / 16.0D;
         v = this.currentTexture.toTileY((float)v) / 16.0D;
         this.quads[this.quadCount / 4] = this.currentTexture;
      }

      // setCoord runs first so a UV element exists before writeVertex walks the format.
      this.setCoord(u, v);
      this.writeVertex(x, y, z);
   }

   public void addTexturedQuad(double x, double y, double z, double u, double v) {
      this.addVertexWithCoord(x, y, z, u, v);
   }

   public void addVertexWithUV(double x, double y, double z, double u, double v) {
      this.addVertexWithCoord(x, y, z, u, v);
   }

   public void addVertex(double x, double y, double z) {
      this.writeVertex(x, y, z);
   }

   public void vertex(double x, double y, double z) {
      this.writeVertex(x, y, z);
   }

   public void setColor(float red, float green, float blue, float alpha) {
      this.setRgbaFloat(red, green, blue, alpha);
   }

   public void color(float red, float green, float blue, float alpha) {
      this.setRgbaFloat(red, green, blue, alpha);
   }

   /**
    * Writes one vertex by walking the format's elements, then advances position by one stride.
    * With a Flags state of 0 it may grow the buffer first and counts the vertex; with any other
    * state no element is written, but position still advances and MeshBatch.storeEntry is called.
    */
   public void writeVertex(double x, double y, double z) {
      int state = Flags.state();
      int limitCheck = Config.isBatchingEnabled() ? 1 : 0;
      if (state == 0) {
         if (limitCheck != 0) {
            // With batching on, the batch header is checked before the space test.
            MeshBatch.ensureHeader(this);
         }

         limitCheck = this.position;
      }

      // a non-zero state compares the flag value instead of the write position
      if (limitCheck >= this.capacity - this.attributes.getTotalLength()) {
         // Grows while less than one vertex stride remains.
         this.grow(2097152);
      }

      List list = this.attributes.getElements();
      int i = 0;
      int j = list.size();

      while(i < j) {
         Slot6 element = (Slot6)list.get(i);
         // getCount() shifted right by two gives this element's int offset inside the vertex: 12
         // becomes 3.
         int k = element.getCount() >> 2;
         int l = this.position + k;
         if (state != 0) {
            break;
         }

         switch(element.getMode()) {
         case POSITION:
            this.intBuffer.put(l, Float.floatToRawIntBits((float)(x + this.offsetX)));
            this.intBuffer.put(l + 1, Float.floatToRawIntBits((float)(y + this.offsetY)));
            this.intBuffer.put(l + 2, Float.floatToRawIntBits((float)(z + this.offsetZ)));
            break;
         case COLOR:
            this.intBuffer.put(l, this.colorBits);
            break;
         case UV:
            // A level 0 UV takes two floats; any other level takes the single depth int set by
            // setDepth.
            if (element.getLevel() == 0) {
               this.intBuffer.put(l, Float.floatToRawIntBits((float)this.coordX));
               this.intBuffer.put(l + 1, Float.floatToRawIntBits((float)this.coordY));
            } else {
               this.intBuffer.put(l, this.depth);
            }
            break;
         case NORMAL:
            this.intBuffer.put(l, this.packedColor);
         }

         ++i;
      }

      // getTotalLength() is in bytes, so 28 bytes advances position by 7 ints.
      this.position += this.attributes.getTotalLength() >> 2;
      // In state 0, storeEntry is reached only when batching is enabled.
      if (state == 0) {
         ++this.quadCount;
         if (!Config.isBatchingEnabled()) {
            return;
         }
      }

      MeshBatch.storeEntry(this);
   }

   /**
    * Appends already-encoded vertices. The vertex count is buffer.length divided by the ints per
    * vertex, so 28 ints at 7 ints per vertex adds 4.
    */
   public void addVertexData(int[] buffer) {
      if (Config.isBatchingEnabled()) {
         // The batch unpacks indices before the copy and handles the previous entry after it.
         MeshBatch.unpackIndices(this, buffer);
      }

      int i = this.attributes.getTotalLength() / 4;
      this.quadCount += buffer.length / i;
      this.intBuffer.position(this.position);
      this.intBuffer.put(buffer);
      this.position += buffer.length;
      if (Config.isBatchingEnabled()) {
         MeshBatch.processPrevious(this);
      }

   }

   static {
      // Fills encryptedStrings by DES/CBC/PKCS5Padding decryption in opmode 2 (decrypt) with a
      // zero IV and a key built from seed. It walks the packed data in chunks, each chunk's length
      // read from the character after the previous chunk. Any failure is rethrown unchecked.
      try {
         threadResources = new HashMap(13);
         long seed = cipherKey ^ (0x99cdeda278ea813aL ^ 0x99cdd899e05a0aeeL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int opmode = 2;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] keyb = new byte[8];
         // Key bytes are taken from seed most significant byte first: 0x0102030405060708 gives
         // bytes 1 through 8.
         keyb[0] = (byte)((int)(seed >>> 56));

         for(int b = 1; b < 8; b++) {
            keyb[b] = (byte)((int)(seed << b * 8 >>> 56));
         }

         cipher.init(opmode, skf.generateSecret(new DESKeySpec(keyb)), new IvParameterSpec(new byte[8]));
         String[] arr = new String[5];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 16;
         int offset = -1;

         outer:
         while(true) {
            ++offset;
            String part = data.substring(offset, offset + chunk);
            int stage = -1;

            do {
               // ISO-8859-1 maps each char to one byte, so the packed text round-trips to the
               // original ciphertext bytes.
               String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  arr[count++] = decoded;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     break;
                  }

                  break outer;
               default:
                  arr[count++] = decoded;
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     continue outer;
                  }

                  data = "";
                  length = "".length();
                  chunk = 24;
                  offset = -1;
               }

               ++offset;
               part = data.substring(offset, offset + chunk);
               stage = 0;
            } while(!assertionsOff);

            throw null;
         }

         encryptedStrings = arr;
         decryptCache = new String[5];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Starts building with GL mode 7.
    */
   public void beginDefault() {
      this.begin(7);
   }

   /**
    * The type parameter is inferred as unchecked, so a checked Throwable escapes without a throws
    * clause; returning RuntimeException lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * flush runs before the new mode is stored, so every build starts with an empty buffer and a
    * position-only format.
    */
   public void begin(int glMode) {
      long key = cipherKey ^ (0xd4ad676333def527L ^ 0xd4ad66bce71cccd9L);
      if (this.building) {
         throw new IllegalStateException(stringSite3(246156299 ^ 246154328, 0xe0cb259aeef96032L ^ 0x992123a6f8ca65daL ^ key));
      } else {
         this.building = true;
         this.flush();
         this.primitiveType = glMode;
         this.paused = false;
      }
   }

   /**
    * Makes a MutableCallSite whose target is the bootstrapHandle1 handle with lookup, site and
    * name pre-bound. The call's remaining arguments are collected into an Object[], and the result
    * is cast to the site's type, so that handle can later replace the target itself.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   /**
    * Alpha is fixed at 255.
    */
   public void setRgb(int red, int green, int blue) {
      this.setRgba(red, green, blue, 255);
   }

   /**
    * Derives a slot from index and the low bits of key XORed with fixed constants. On first use it
    * decrypts that slot's ciphertext with a DES key built from key's eight bytes, using this
    * thread's cached cipher objects, and later calls return the cached string.
    */
   private static String decryptString(int index, long key) {
      try {
         int slot = index ^ (int)(key & (0xe0d33aedc7935edcL ^ 0xe0d33aedc7932123L)) ^ (1403339799 ^ 1403346808);
         if (decryptCache[slot] == null) {
            Object[] resources;
            label35: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  resources = (Object[])threadResources.get(threadId);
                  if (resources != null) {
                     break label35;
                  }

                  // Cipher objects are created once per thread id and reused.
                  resources = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  threadResources.put(threadId, resources);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            byte[] keyb = new byte[8];
            keyb[0] = (byte)((int)(key >>> 56));

            for(int b = 1; b < 8; b++) {
               keyb[b] = (byte)((int)(key << b * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyb);
            SecretKey secretKey = ((SecretKeyFactory)resources[1]).generateSecret(spec);
            ((Cipher)resources[0]).init(2, secretKey, (IvParameterSpec)resources[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptCache[slot] = decodeUtf8(((Cipher)resources[0]).doFinal(bytes));
         }

         return decryptCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reorders the buffer quad by quad using VertexCentroidComparator, built from the float view
    * and the point shifted by the offsets, then returns a snapshot of the reordered data.
    * getTotalLength() bytes per vertex equals the ints in a four-vertex quad, so stride steps one
    * quad: 7 ints per vertex gives a stride of 28.
    */
   public CanvasState sortedSnapshot(float x, float y, float z) {
      long key = cipherKey ^ (0x5b3a7c76b5d00628L ^ 0x5b3a7059d81f6edbL);
      int[] data = new int[this.position];
      PriorityQueue queue = new PriorityQueue(this.position, new VertexCentroidComparator(this.floatBuffer, (float)(x + this.offsetX), (float)(y + this.offsetY), (float)(z + this.offsetZ), this.attributes.getTotalLength() / 4));
      int stride = this.attributes.getTotalLength();
      TileLayer[] sortedQuads = null;
      int intsPerVertex = this.attributes.getTotalLength() / 4;
      int quadStride = intsPerVertex * 4;
      if (this.quads != null) {
         sortedQuads = new TileLayer[this.quadCount / 4];
      }

      // Each queue entry is the start index of one quad.
      for(int start = 0; start < this.position; start += stride) {
         queue.add(start);
      }

      int target;
      for(target = 0; !queue.isEmpty(); target += stride) {
         int source = ((Integer)queue.remove()).intValue();
         int k = 0;

         while(k < stride) {
            data[target + k] = this.intBuffer.get(source + k);
            ++k;
         }

         // Each quad's texture moves with its vertices, so the per-quad array stays aligned with
         // the sorted data.
         if (sortedQuads != null) {
            int quadIndex = source / quadStride;
            sortedQuads[target / quadStride] = this.quads[quadIndex];
         }
      }

      // The sorted data replaces the buffer contents in place, from index 0.
      this.intBuffer.clear();
      this.intBuffer.put(data);
      if (this.quads != null) {
         System.arraycopy(sortedQuads, 0, this.quads, 0, sortedQuads.length);
      }

      // The format is copied, so later format changes do not alter the snapshot.
      return new CanvasState(this, data, this.position, this.quadCount, new VertexFormat(this.attributes), sortedQuads);
   }

   /**
    * Resets counts and the format for a new build. Tracking is on only when a draw mode is set and
    * quad textures are enabled; the kept backup array is reused when it is large enough, and
    * otherwise a new one is allocated. Turning tracking off keeps the array as the backup.
    */
   public void flush() {
      this.quadCount = 0;
      this.position = 0;
      this.attributes.clear();
      this.attributes.add(new Slot6(0, Owner.FLOAT, Mode.POSITION, 3));
      if (this.drawMode != null && Config.isQuadTexturesEnabled()) {
         if (this.quads == null) {
            this.quads = this.backupQuads;
         }

         if (this.quads == null || this.quads.length < this.computeCapacity()) {
            this.quads = new TileLayer[this.computeCapacity()];
         }
      } else {
         if (this.quads != null) {
            this.backupQuads = this.quads;
         }

         this.quads = null;
      }

      this.currentTexture = null;
   }

   public void pause() {
      this.paused = true;
   }

   /**
    * Binds texture and draws each run of consecutive quads from start whose entry is this texture.
    * It returns the first quad after start where another texture follows a drawn run, or the quad
    * count when there is none. In ORDERED mode it returns as soon as the first run ends. For
    * [A,A,B,A] from 0 with A, quads 0 to 2 and 3 to 4 are drawn and 2 is returned.
    */
   private int flushTexture(TileLayer texture, int start) {
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, ((ConfigSource2)texture).textureId);
      int i = -1;
      int j = -1;
      int k = this.quadCount / 4;

      for(int l = start; l < k; ++l) {
         if (this.quads[l] == texture) {
            if (j < 0) {
               j = l;
            }
         } else if (j >= 0) {
            this.drawArrays(j, l);
            if (this.drawMode == EnumBlockRenderType.ORDERED) {
               return l;
            }

            j = -1;
            if (i < 0) {
               i = l;
            }
         }
      }

      if (j >= 0) {
         this.drawArrays(j, k);
      }

      if (i < 0) {
         i = k;
      }

      return i;
   }

   /**
    * Vertex indices 1 to 4 count back from the end, so this colors the last quad.
    */
   public void setColorRange(float r1, float g1, float b1) {
      for(int i = 0; i < 4; ++i) {
         this.setColorVertex(r1, g1, b1, i + 1);
      }

   }

   /**
    * Splits 0xRRGGBB into components, ignoring the high byte.
    */
   public void setPackedColor(int packedColor) {
      this.setRgb(packedColor >> 16 & 255, packedColor >> 8 & 255, packedColor & 255);
   }

   public void setOffset(double x, double y, double z) {
      this.offsetX = x;
      this.offsetY = y;
      this.offsetZ = z;
   }

   /**
    * start and end are quad indices, multiplied by 4 vertices: quads 2 to 5 draw from vertex 8
    * with count 12.
    */
   private void drawArrays(int start, int end) {
      int i = end - start;
      if (i > 0) {
         GL11.glDrawArrays(this.primitiveType, start * 4, i * 4);
      }

   }

   private static IllegalStateException unwrap(IllegalStateException e) {
      return e;
   }

   /**
    * Clamps each component to 0..255 and adds a four-byte color element on first use. The int is
    * packed so the bytes in memory read R, G, B, A in both byte orders; a big-endian host falls
    * through to the assignment after the try.
    */
   public void setRgba(int red, int green, int blue, int alpha) {
      long key = cipherKey ^ (0x77304a9073150532L ^ 0x7730142f5d9862b1L);
      try {
         if (this.paused) {
            return;
         }

         if (red > 255) {
            red = 255;
         }

         if (green > 255) {
            green = 255;
         }

         if (blue > 255) {
            blue = 255;
         }

         if (alpha > 255) {
            alpha = 255;
         }

         if (red < 0) {
            red = 0;
         }

         if (green < 0) {
            green = 0;
         }

         if (blue < 0) {
            blue = 0;
         }

         if (alpha < 0) {
            alpha = 0;
         }

         if (!this.attributes.hasHead()) {
            Slot6 element = new Slot6(0, Owner.UBYTE, Mode.COLOR, 4);
            this.attributes.add(element);
         }

         if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            this.colorBits = alpha << 24 | blue << 16 | green << 8 | red;
            return;
         }
      } catch (IllegalStateException e) {
         throw unwrap(e);
      }

      this.colorBits = red << 24 | green << 16 | blue << 8 | alpha;
   }

   /**
    * Adds a level 0 UV element only when neither UV index is present, so setDepth's layout is
    * kept.
    */
   public void setCoord(double i, double j) {
      long key = cipherKey ^ (0x46d98c80992d6677L ^ 0x46d99d38fc75b50eL);
      if (!this.attributes.hasIndex(0) && !this.attributes.hasIndex(1)) {
         Slot6 element = new Slot6(0, Owner.FLOAT, Mode.UV, 2);
         this.attributes.add(element);
      }

      this.coordX = i;
      this.coordY = j;
   }

   /**
    * Components are scaled by 255 and clamped, so 1.2 becomes 255, and alpha is written as 255.
    */
   public void setColorVertex(float r, float g, float b, int index) {
      int vertexIndex = this.indexOf(index);
      this.putPackedQuad(vertexIndex, MathHelper.clamp((int)(r * 255.0F), 0, 255), MathHelper.clamp((int)(g * 255.0F), 0, 255), MathHelper.clamp((int)(b * 255.0F), 0, 255), 255);
   }

   public boolean hasQuads() {
      long key = cipherKey ^ (0xd4e4b7384c42d079L ^ 0xd4e4b2d1b824fca7L);
      return this.quads != null;
   }

   public void setRgbFloat(float red, float green, float blue) {
      this.setRgb((int)(red * 255.0F), (int)(green * 255.0F), (int)(blue * 255.0F));
   }

   /**
    * Ignored while tracking is off.
    */
   public void setTexture(TileLayer texture) {
      long key = cipherKey ^ (0xffddb700853907b5L ^ 0xffddb37c3544fef0L);
      if (this.quads != null) {
         this.currentTexture = texture;
      }

   }

   /**
    * null turns tracking off at once; a non-null mode allocates the array only at the next flush.
    */
   public void setDrawMode(EnumBlockRenderType drawMode) {
      this.drawMode = drawMode;
      if (drawMode == null) {
         if (this.quads != null) {
            this.backupQuads = this.quads;
         }

         this.quads = null;
         this.currentTexture = null;
      }
   }

   /**
    * Bytes are masked to unsigned, so (byte)-1 becomes 255.
    */
   public void setColorVertexRgb(byte r, byte g, byte b) {
      this.setRgb(r & 255, g & 255, b & 255);
   }

   public VertexFormat getAttributes() {
      return this.attributes;
   }

   /**
    * Links the call site in slot 6 on first use, or stores the linkage error, which is rethrown on
    * every later call. The first invocation runs the bootstrap, which decrypts the string and pins
    * it as the site's constant.
    */
   private static String stringSite4(int index, long key) {
      CallSiteCell cell = CallSiteCell.array.get(6);
      if (cell == null) {
         try {
            CallSite candidate = (CallSite)CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
            cell = CallSiteCell.keep(6, candidate, null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same scheme as stringSite4, using slot 5; begin uses it for its exception text.
    */
   private static String stringSite3(int index, long key) {
      CallSiteCell cell = CallSiteCell.array.get(5);
      if (cell == null) {
         try {
            CallSite candidate = (CallSite)CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
            cell = CallSiteCell.keep(5, candidate, null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Type of the handle that bootstrapCallSite looks up: lookup, site, name and the collected
    * arguments, returning Object.
    */
   private static MethodType bootstrapType2() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Draws the tracked quads grouped by texture. Each texture, found by its layer depth, is drawn
    * once through flushTexture, and the loop resumes where flushTexture stopped. Quads on the
    * overlay layer are held back and drawn last from their first index. In ORDERED mode no layer
    * is marked, so a texture can be drawn again for later runs.
    */
   public void flushQuads() {
      long key = cipherKey ^ (0x64b3eeb1e38889c0L ^ 0x64b3b052d86c7342L);
      if (this.quads != null) {
         int max = Config.getTextureSource().getLayerCount();
         if (this.visited.length <= max) {
            this.visited = new boolean[max + 1];
         }

         Arrays.fill(this.visited, false);
         int i = 0;
         int overlayStart = -1;
         int k = this.quadCount / 4;

         for(int l = 0; l < k; ++l) {
            TileLayer texture = this.quads[l];
            if (texture != null) {
               int layer = texture.getDepth();
               if (!this.visited[layer]) {
                  if (texture == GraphicsUtil.overlayLayer) {
                     // After the first overlay quad is found, later overlay quads are skipped
                     // here.
                     if (overlayStart >= 0) {
                        continue;
                     }

                     overlayStart = l;
                  } else {
                     // Minus one because the loop's increment follows.
                     l = this.flushTexture(texture, l) - 1;
                     ++i;
                     if (this.drawMode == EnumBlockRenderType.ORDERED) {
                        continue;
                     }

                     this.visited[layer] = true;
                  }
               }
            }
         }

         if (overlayStart >= 0) {
            this.flushTexture(GraphicsUtil.overlayLayer, overlayStart);
            ++i;
         }

      }
   }

   /**
    * Same scheme using slot 3; it provides the last part of grow's warning.
    */
   private static String stringSite2(int index, long key) {
      CallSiteCell cell = CallSiteCell.array.get(3);
      if (cell == null) {
         try {
            CallSite candidate = (CallSite)CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
            cell = CallSiteCell.keep(3, candidate, null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Scales the existing color of a vertex counted from the end. On little-endian hosts alpha is
    * kept and each other channel is multiplied, so red 200 times 0.5 becomes 100.
    */
   public void setVertexColor(float r, float g, float b, int vertex) {
      int index = this.indexOf(vertex);
      int c = this.intBuffer.get(index);
      int r1;
      int g1;
      int b1;
      int c1;
      if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
         int a = c >> 24 & 255;
         b1 = c >> 16 & 255;
         g1 = c >> 8 & 255;
         r1 = c & 0xFF;
         c1 = a << 24 | (int)((float)b1 * b) << 16 | (int)((float)g1 * g) << 8 | (int)((float)r1 * r);
      } else {
         r1 = this.colorBits >> 24 & 255;
         g1 = this.colorBits >> 16 & 255;
         b1 = this.colorBits >> 8 & 255;
         c1 = c & 255 | (int)((float)r1 * r) << 24 | (int)((float)g1 * g) << 16 | (int)((float)b1 * b) << 8;
      }

      if (this.paused) {
         // -1 sets every byte to 255.
         c1 = -1;
      }

      this.intBuffer.put(index, c1);
   }

   /**
    * Applies writeVertex's space test and growth on its own.
    */
   public void ensureSpace() {
      long key = cipherKey ^ (0xa32e62ef915819a9L ^ 0xa32e5fde68516fa7L);
      if (this.position >= this.capacity - this.attributes.getTotalLength()) {
         this.grow(2097152);
      }

   }

   /**
    * Reads the index and key passed to the string site, decrypts the string once, and sets the
    * site's target to a constant that ignores the int and long arguments, so later calls skip
    * decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      int index = (Integer)arguments[0];
      long key = (Long)arguments[1];
      String value = decryptString(index, key);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
      return value;
   }

   /**
    * vertexIndex counts back from the end (1 is the last vertex) and getHead() adds a byte offset.
    * With quadCount 8, index 1, 28 bytes and head 12, the result is (7 * 28 + 12) / 4 = 52.
    */
   public int indexOf(int vertexIndex) {
      int i = this.quadCount - vertexIndex;
      int j = this.attributes.getTotalLength();
      int k = i * j + this.attributes.getHead();
      return k / 4;
   }

   /**
    * Same scheme using slot 2; it provides the middle part of grow's warning.
    */
   private static String stringSite1(int index, long key) {
      CallSiteCell cell = CallSiteCell.array.get(2);
      if (cell == null) {
         try {
            CallSite candidate = (CallSite)CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
            cell = CallSiteCell.keep(2, candidate, null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   public boolean isPaused() {
      return this.paused;
   }

   /**
    * Color comes from the low 24 bits and alpha separately; setRgba clamps alpha.
    */
   public void setRgbaPacked(int packedColor, int packedAlpha) {
      this.setRgba(packedColor >> 16 & 255, packedColor >> 8 & 255, packedColor & 255, packedAlpha);
   }

   /**
    * Writes the same normal into the last four vertices at the tail element's offset; 0.5 gives 63
    * and -0.5 gives -63 & 255 = 193.
    */
   public void fillColor(float r, float g, float b) {
      int ir = (byte)((int)(r * 127.0F));
      int ig = (byte)((int)(g * 127.0F));
      int ib = (byte)((int)(b * 127.0F));
      int stride = this.attributes.getTotalLength() >> 2;
      int index = (this.quadCount - 4) * stride + this.attributes.getTail() / 4;
      this.packedColor = ir & 255 | (ig & 255) << 8 | (ib & 255) << 16;
      this.intBuffer.put(index, this.packedColor);
      this.intBuffer.put(index + stride, this.packedColor);
      this.intBuffer.put(index + stride * 2, this.packedColor);
      this.intBuffer.put(index + stride * 3, this.packedColor);
   }

   /**
    * color is read as ARGB and applied to each of the last four vertices.
    */
   public void fillVertexColor(int color) {
      long key = cipherKey ^ (0x29a4f26eafd6063cL ^ 0x29a4ab0d4f8d22c4L);

      for(int i = 0; i < 4; ++i) {
         this.writeVertexColor(color, i + 1);
      }

   }

   /**
    * Ends building and returns the bytes of vertex data. Position and limit are set only when at
    * least one vertex was written; 112 ints gives 448 bytes.
    */
   public int prepareBuffer() {
      long key = cipherKey ^ (0x4e8ff1f086c23d81L ^ 0x4e8fd48c9565201eL);
      if (!this.building) {
         throw new IllegalStateException(stringSite4(2083722402 ^ 2083738410, 0x8bf6ce678d1dc065L ^ 0xc91eac39a8662e30L ^ key));
      } else {
         this.building = false;
         if (this.quadCount > 0) {
            this.byteBuffer.position(0);
            this.byteBuffer.limit(this.position * 4);
         }

         this.mappedLimit = this.position * 4;
         return this.mappedLimit;
      }
   }

   /**
    * Equals the intBuffer capacity divided by the bytes per vertex, which is the number of whole
    * quads: 2800 ints at 28 bytes gives 100.
    */
   private int computeCapacity() {
      return 4 * this.intBuffer.capacity() / (this.attributes.getTotalLength() * 4);
   }

   public int getPrimitiveType() {
      return this.primitiveType;
   }

   public int getMappedLimit() {
      return this.mappedLimit;
   }

   /**
    * Adds x, y and z plus the offsets to the first three ints of each of the last four vertices,
    * where the position element is stored.
    */
   public void translate(double x, double y, double z) {
      long key = cipherKey ^ (0x3ae4eedc5d032d55L ^ 0x3ae4beb6be346eeaL);
      if (this.position >= this.capacity - this.attributes.getTotalLength()) {
         this.grow(2097152);
      }

      int stride = this.attributes.getTotalLength() / 4;
      int base = (this.quadCount - 4) * stride;

      for(int vertex = 0; vertex < 4; ++vertex) {
         int i = base + vertex * stride;
         int j = i + 1;
         int k = j + 1;
         this.intBuffer.put(i, Float.floatToRawIntBits((float)(x + this.offsetX) + Float.intBitsToFloat(this.intBuffer.get(i))));
         this.intBuffer.put(j, Float.floatToRawIntBits((float)(y + this.offsetY) + Float.intBitsToFloat(this.intBuffer.get(j))));
         this.intBuffer.put(k, Float.floatToRawIntBits((float)(z + this.offsetZ) + Float.intBitsToFloat(this.intBuffer.get(k))));
      }

   }

   /**
    * 1.0 scales to 255; 1.5 gives 382, which setRgba clamps to 255.
    */
   public void setRgbaFloat(float red, float green, float blue, float alpha) {
      this.setRgba((int)(red * 255.0F), (int)(green * 255.0F), (int)(blue * 255.0F), (int)(alpha * 255.0F));
   }

   /**
    * Copies the given format so later changes to elements do not reach this builder.
    */
   public void setAttributes(VertexFormat elements) {
      long key = cipherKey ^ (0x78b16476a18e0238L ^ 0x78b16dea4aaf6142L);
      this.attributes = new VertexFormat(elements);
      if (Config.isBatchingEnabled()) {
         MeshBatch.readHeader(this);
      }

   }

   /**
    * Finds and caches, in slot 4, the handle that bootstrapCallSite pre-binds; reflective failures
    * are stored as the matching LinkageError.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteCell cell = CallSiteCell.array.get(4);
      if (cell == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(BufferBuilder.class, "", bootstrapType2());
            cell = CallSiteCell.keep(4, handle, null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(4, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(4, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Writes one int per vertex of the last quad at the byte offset of index 1, spaced one vertex
    * stride apart.
    */
   public void putQuad(int first, int second, int third, int fourth) {
      int vertex = this.quadCount - 4;
      int j = this.attributes.getTotalLength() / 4;
      int k = this.attributes.getIndex(1) / 4;
      int l = vertex * j + k;
      int stride = this.attributes.getTotalLength() >> 2;
      this.intBuffer.put(l, first);
      this.intBuffer.put(l + stride, second);
      this.intBuffer.put(l + stride * 2, third);
      this.intBuffer.put(l + stride * 3, fourth);
   }

   /**
    * index is an int position; the packing puts the bytes in memory in R, G, B, A order on either
    * byte order.
    */
   public void putPackedQuad(int index, int red, int green, int blue, int alpha) {
      if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
         this.intBuffer.put(index, alpha << 24 | blue << 16 | green << 8 | red);
      } else {
         this.intBuffer.put(index, red << 24 | green << 16 | blue << 8 | alpha);
      }

   }

   /**
    * Type of every string site: (int, long) returning String.
    */
   private static MethodType bootstrapType1() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme using slot 0; it provides the first part of grow's warning.
    */
   private static String stringSite0(int index, long key) {
      CallSiteCell cell = CallSiteCell.array.get(0);
      if (cell == null) {
         try {
            CallSite candidate = (CallSite)CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
            cell = CallSiteCell.keep(0, candidate, null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)cell.get()).getTarget();
         return (String)target.invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Finds and caches, in slot 1, the bootstrap handle with the standard (Lookup, String,
    * MethodType) to CallSite signature.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteCell cell = CallSiteCell.array.get(1);
      if (cell == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(BufferBuilder.class, "", bootstrapType0());
            cell = CallSiteCell.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType0() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Loads a snapshot's data, counts and format. It grows once when the data exceeds the int
    * capacity, and quad tracking follows whether the snapshot carries quads.
    */
   public void restoreSnapshot(CanvasState state) {
      long key = cipherKey ^ (0x6f28bfa359ac4750L ^ 0x6f28c5e0468c3116L);
      if (state.getData().length > this.intBuffer.capacity()) {
         this.grow(2097152);
      }

      this.intBuffer.clear();
      this.intBuffer.put(state.getData());
      this.position = state.getPosition();
      this.quadCount = state.getQuadCount();
      this.attributes = new VertexFormat(state.getAttributes());
      if (state.quads != null) {
         if (this.quads == null) {
            this.quads = this.backupQuads;
         }

         if (this.quads == null || this.quads.length < this.computeCapacity()) {
            this.quads = new TileLayer[this.computeCapacity()];
         }

         // Copies only the snapshot's quads; entries beyond them keep their old values.
         System.arraycopy(state.quads, 0, this.quads, 0, state.quads.length);
      } else {
         if (this.quads != null) {
            this.backupQuads = this.quads;
         }

         this.quads = null;
      }

   }

   /**
    * Decodes one-, two- and three-byte sequences; a lead byte below 192 is taken as a char as it
    * stands. 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, and a three-byte lead without two following
    * bytes is dropped.
    */
   private static String decodeUtf8(byte[] data) {
      int count = 0;
      int len;
      char[] chars = new char[len = data.length];

      for(int offset = 0; offset < len; ++offset) {
         int v = data[offset] & 255;
         if (v < 192) {
            chars[count++] = (char)v;
         } else if (v < 224) {
            char high = (char)((char)(v & 31) << 6);
            ++offset;
            chars[count++] = (char)(high | (char)(data[offset] & 63));
         } else if (offset < len - 2) {
            char high = (char)((char)(v & 15) << 12);
            ++offset;
            char mid = (char)(high | (char)(data[offset] & 63) << 6);
            ++offset;
            chars[count++] = (char)(mid | (char)(data[offset] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * color is ARGB, so alpha comes from the top byte.
    */
   private void writeVertexColor(int color, int vertex) {
      this.putPackedQuad(this.indexOf(vertex), color >> 16 & 255, color >> 8 & 255, color & 255, color >> 24 & 255);
   }

   /**
    * One of seven shared slots holding a linked value or the error met while linking it. keep uses
    * compareAndSet, so the first stored cell wins and every thread then sees that value or
    * rethrows that error.
    */
   private static final class CallSiteCell {
      static final AtomicReferenceArray<CallSiteCell> array = new AtomicReferenceArray(7);
      final Object value;
      final LinkageError error;

      /**
       * Runs a bootstrap whose first parameter is Lookup and casts its result to the class in
       * arguments[2]; any other shape gives BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object result = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(result);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static CallSiteCell keep(int index, Object value, LinkageError error) {
         array.compareAndSet(index, null, new CallSiteCell(value, error));
         return (CallSiteCell)array.get(index);
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      /**
       * Maps a reflective exception to a LinkageError, preferring a LinkageError cause; later
       * checks override the IncompatibleClassChangeError default.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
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
         }

         return error;
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Accepts the bootstrap result only when it is a CallSite whose target type equals the
       * requested type in arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
