/*
 * Poses and draws an eight-part jointed creature model whose texture and box names are
 * DES-decrypted at run time. Each frame, renderExtra reads the entity's sneaking, sprinting and
 * hidden flags, moves rotation points and stores the pose in phase. render then calls
 * setRotationAngles, which reads phase to pick a gait, and draws the parts, scaled in pushed
 * matrices when showModel is set. Each name comes through a stringSite method that links a mutable
 * call site once through bootstrapHandle and LinkageCell.site. resolveString decrypts a value via
 * decryptString and rebinds a site so it returns that value directly.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class ModelEnderman extends ModelBase {
   ModelPart rightFrontLeg;
   ModelPart leftFrontLeg;
   ModelPart head;
   ModelPart neck;
   ModelPart body;
   ModelPart tail;
   ModelPart leftHindLeg;
   ModelPart rightHindLeg;
   /**
    * Pose chosen by the last renderExtra call and read by setRotationAngles: 0 sneaking, 1
    * default, 2 sprinting, 3 hidden; it starts at 1 so the default gait applies before any
    * renderExtra call.
    */
   int phase = 1;
   /**
    * Lazily filled cache of second-pass results by slot; a null slot means decryptString has not
    * yet run for that index.
    */
   private static final String[] decryptedStrings;
   /**
    * Nine strings produced by the static initializer's first decryption pass; decryptString
    * decrypts these again with a key built from each call's seed.
    */
   private static final String[] encryptedStrings;
   /**
    * Per-thread Cipher, SecretKeyFactory and zero IV, keyed by thread id, so each thread reuses
    * one set of cipher objects instead of creating them on every call.
    */
   private static final Map cipherCache;
   /**
    * Computed once during class initialization; every DES key seed and every name seed in this
    * class is this value XORed with a constant.
    */
   private static final long baseKey = Bootstrap3.forClass(0xa75428d8401d79a1L, 0x1b55a5f69c507b88L, MethodHandles.lookup().lookupClass()).derive(0x7F8636E0E583L);
   public static boolean assertionsDisabled;

   static {
      try {
         cipherCache = new HashMap(13);
         // The key is the eight bytes of this long, most significant first; e.g. a seed of
         // 0x0102030405060708 gives key bytes 01 02 03 04 05 06 07 08.
         long seed = baseKey ^ 0x646E12D9EA27L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         // Byte n is moved to the top by << n*8 and then down to the low byte by >>> 56, which is
         // why byte 0 needs only the right shift.
         for(int n = 1; n < 8; ++n) {
            keyBytes[n] = (byte)((int)(seed << n * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the DES block size,
         // and is the same for every piece.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Nine slots, one per string the constructor requests through stringSite0 to stringSite8,
         // so the packed data must yield at most nine pieces.
         String[] table = new String[9];
         int count = 0;
         // Two packed blocks; every entry after the first carries its length in a leading char.
         String packed = "";
         int packedLength = packed.length();
         // The first piece of the first block is 16 characters; every later length is read from
         // the data.
         int chunk = 16;
         // Starts at -1 because the loop pre-increments, so the first piece starts at 0; for later
         // pieces the same increment steps over the length char.
         int pos = -1;
         boolean secondBlock = false;

         while(true) {
            ++pos;
            String piece = packed.substring(pos, pos + chunk);
            // ISO-8859-1 maps each char 0-255 to one byte, turning the packed text back into
            // ciphertext bytes; intern makes equal results share one String instance.
            table[count++] = decode(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
            // Example: with a 16-char first piece at 0, pos becomes 16; if the block is longer,
            // the char at 16 gives the next length and that piece starts at 17.
            if ((pos += chunk) < packedLength) {
               chunk = packed.charAt(pos);
               continue;
            }

            // After the second block is exhausted the loop ends; after the first, it switches to
            // the second block, whose first piece is 32 characters.
            if (secondBlock) {
               break;
            }

            packed = "";
            packedLength = packed.length();
            chunk = 32;
            pos = -1;
            secondBlock = true;
         }

         encryptedStrings = table;
         decryptedStrings = new String[9];
      } catch (Throwable thrown) {
         // Checked cipher or encoding exceptions leave unwrapped through rethrow; the JVM then
         // reports any non-Error as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns the string for a slot chosen by id and seed, decrypting it on first use with a DES
    * key built from the seed and caching the result in decryptedStrings.
    */
   private static String decryptString(int id, long seed) {
      try {
         // The seed's low 15 bits and a fixed mask are XORed into id to pick the slot; e.g. id
         // 28306 with seed low bits 0 gives 28306 ^ 28305 = 3, and the result must fall in 0-8.
         int index = id ^ (int)(seed & 32767L) ^ 28305;
         if (decryptedStrings[index] == null) {
            Object[] state;
            try {
               // A Cipher holds its init state between calls, so each thread gets its own set,
               // found by the boxed thread id.
               Long threadId = Thread.currentThread().getId();
               state = (Object[])cipherCache.get(threadId);
               if (state == null) {
                  state = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  cipherCache.put(threadId, state);
               }
            } catch (Exception e) {
               // Failure to create the cipher objects is wrapped in a RuntimeException with the
               // original as its cause.
               throw new RuntimeException("", e);
            }

            // Key bytes are the seed's eight bytes, high byte first, built the same way as in the
            // static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int n = 1; n < 8; ++n) {
               keyBytes[n] = (byte)((int)(seed << n * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is re-initialized on every decryption because the key depends on this
            // call's seed.
            SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
            ((Cipher)state[0]).init(2, secretKey, (IvParameterSpec)state[2]);
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            // Storing the result here makes later calls for the same slot return it without
            // touching the cipher.
            decryptedStrings[index] = decode(((Cipher)state[0]).doFinal(bytes));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         // Padding or key failures and an out-of-range slot propagate unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Turns decrypted bytes into chars using one-, two- and three-byte sequences in the UTF-8 bit
    * layout; the char array is sized to the byte count because each char consumes at least one
    * byte.
    */
   private static String decode(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];

      int value;
      for(int pos = 0; pos < bytes.length; ++pos) {
         value = 255 & bytes[pos];
         // Bytes below 0xC0, including 0x80-0xBF, become a char of the same value.
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            // Two-byte form: low five bits of the lead byte, then six bits of the next; e.g. C3 A9
            // gives (3 << 6) | 0x29 = 0xE9.
            chars[count++] = (char)(((value & 31) << 6 | bytes[++pos] & 63) & '\uffff');
         } else if (pos < bytes.length - 2) {
            // Example: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
            chars[count++] = (char)((char)(((value & 15) << 12 | (bytes[++pos] & 63) << 6) & '\uffff') | (char)(bytes[++pos] & 63));
         }
      }

      // Only the count chars written are kept, so multi-byte sequences make the string shorter
      // than the byte array.
      return new String(chars, 0, count);
   }

   /**
    * Registers named texture offsets and builds each part's boxes at the rest positions that
    * renderExtra restores on every call.
    */
   public ModelEnderman() {
      super();
      // Each name call passes an id and a seed made by XORing a per-call constant with this key;
      // decryptString turns these into a slot and a DES key.
      long key = baseKey ^ 0x6AD46D8EA4C1L;
      // Four texture offsets are registered under decrypted names before the head's named boxes
      // are added.
      this.setTextureOffset(stringSite0(24687, 0x1f0377d83b50a548L ^ key), 0, 0);
      this.setTextureOffset(stringSite1(27741, 0x1022091d622e297bL ^ key), 0, 24);
      this.setTextureOffset(stringSite2(7413, 0x3e2bfc73153759dcL ^ key), 0, 10);
      this.setTextureOffset(stringSite3(7527, 0x1be4bc46e08fd845L ^ key), 6, 10);
      this.head = new ModelPart(this, stringSite4(27255, 0x74505d8716acaf53L ^ key));
      this.head.addNamedBox(stringSite5(17400, 0x7b5dac14107186d8L ^ key), -2.5F, -2.0F, -3.0F, 5, 4, 5);
      this.head.addNamedBox(stringSite6(31865, 0x6f650191af6a395cL ^ key), -1.5F, 0.0F, -4.0F, 3, 2, 2);
      this.head.addNamedBox(stringSite7(21065, 0x14e67a3329379768L ^ key), -2.0F, -3.0F, 0.0F, 1, 1, 2);
      this.head.addNamedBox(stringSite8(32689, 0x10931becb015ba92L ^ key), 1.0F, -3.0F, 0.0F, 1, 1, 2);
      // These rotation points equal the values renderExtra writes back at the start of each call.
      this.head.setRotationPoint(0.0F, 15.0F, -9.0F);
      // The remaining parts take explicit u/v texture coordinates; both front legs share 8,13 and
      // both hind legs share 40,0.
      this.neck = new ModelPart(this, 20, 0);
      this.neck.addBoxF(-2.0F, 3.0F, -8.0F, 4, 16, 6, 0.0F);
      this.neck.setRotationPoint(0.0F, 12.0F, -10.0F);
      this.tail = new ModelPart(this, 0, 15);
      this.tail.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1);
      this.tail.rotateAngleX = 0.9F;
      this.tail.setRotationPoint(0.0F, 15.0F, 8.0F);
      this.body = new ModelPart(this, 4, 15);
      this.body.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1);
      this.body.setRotationPoint(0.0F, 20.0F, 14.0F);
      this.rightFrontLeg = new ModelPart(this, 8, 13);
      this.rightFrontLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 6, 2);
      this.rightFrontLeg.setRotationPoint(1.1F, 18.0F, 5.0F);
      this.leftFrontLeg = new ModelPart(this, 8, 13);
      this.leftFrontLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 6, 2);
      this.leftFrontLeg.setRotationPoint(-1.1F, 18.0F, 5.0F);
      this.rightHindLeg = new ModelPart(this, 40, 0);
      this.rightHindLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 10, 2);
      this.rightHindLeg.setRotationPoint(1.2F, 13.8F, -5.0F);
      this.leftHindLeg = new ModelPart(this, 40, 0);
      this.leftHindLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 10, 2);
      this.leftHindLeg.setRotationPoint(-1.2F, 13.8F, -5.0F);
   }

   /**
    * Sets the pose first, then draws the head and the other parts in separately scaled matrices
    * when showModel is set, or all eight unscaled otherwise.
    */
   @Override
   public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // Angles are set before drawing so this frame uses the phase left by the last renderExtra
      // call.
      this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
      if (this.showModel) {
         // With a divisor of 2 the head is drawn at 1.5 / 2 = 0.75 and the other parts at 1 / 2 =
         // 0.5.
         float scaleDivisor = 2.0F;
         GlStateManager.pushMatrix();
         GlStateManager.scale(1.5F / scaleDivisor, 1.5F / scaleDivisor, 1.5F / scaleDivisor);
         // Translates by (24 - 14) = 10 units in y and 4 in z, each times scale, inside the
         // already scaled matrix.
         GlStateManager.translate(0.0F, (float)(24 - 14) * scale, 4.0F * scale);
         this.head.render(scale);
         // Popping restores the matrix so the head's scale and offset don't reach the other parts.
         GlStateManager.popMatrix();
         GlStateManager.pushMatrix();
         GlStateManager.scale(1.0F / scaleDivisor, 1.0F / scaleDivisor, 1.0F / scaleDivisor);
         GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
         this.neck.render(scale);
         this.rightFrontLeg.render(scale);
         this.leftFrontLeg.render(scale);
         this.rightHindLeg.render(scale);
         this.leftHindLeg.render(scale);
         this.tail.render(scale);
         this.body.render(scale);
         GlStateManager.popMatrix();
      } else {
         // Without showModel every part is drawn directly, with no push, scale or translate.
         this.head.render(scale);
         this.neck.render(scale);
         this.tail.render(scale);
         this.body.render(scale);
         this.rightFrontLeg.render(scale);
         this.leftFrontLeg.render(scale);
         this.rightHindLeg.render(scale);
         this.leftHindLeg.render(scale);
      }

   }

   /**
    * Turns the head to follow yaw and pitch, then swings legs and body by limbSwing according to
    * phase; phase 3 keeps the pose renderExtra set.
    */
   @Override
   public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
      // Dividing by 57.295776, which is 180/π, converts degrees to radians.
      this.head.rotateAngleX = headPitch / 57.295776F;
      this.head.rotateAngleY = netHeadYaw / 57.295776F;
      // Hidden pose: returning here keeps the neck, leg and body angles that renderExtra wrote.
      if (this.phase == 3) {
         return;
      }

      // The neck is held at π/2 in every phase except 3.
      this.neck.rotateAngleX = 1.5707964F;
      if (this.phase == 2) {
         // Sprint gait: the front legs are 0.3 rad apart and each hind leg is π away from one
         // front leg.
         this.rightFrontLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
         this.leftFrontLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F + 0.3F) * 1.0F * limbSwingAmount;
         this.rightHindLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F + 3.1415927F + 0.3F) * 1.0F * limbSwingAmount;
         this.leftHindLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.0F * limbSwingAmount;
         // The body swings around 1.7278761 rad with amplitude 0.31415927 times limbSwingAmount;
         // e.g. limbSwing 0 and amount 1 give 1.7278761 + 0.3141593 = 2.0420354 rad.
         this.body.rotateAngleX = 1.7278761F + 0.31415927F * MathUtil.fastCos(limbSwing) * limbSwingAmount;
         return;
      }

      // Walk gait for phases 0 and 1: diagonal legs share a phase (right front with left hind,
      // left front with right hind) and the two pairs are π apart.
      this.rightFrontLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
      this.leftFrontLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.0F * limbSwingAmount;
      this.rightHindLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.0F * limbSwingAmount;
      this.leftHindLeg.rotateAngleX = MathUtil.fastCos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
      // Phase 1 swings the body with amplitude π/4; phase 0 uses the smaller 0.47123894.
      if (this.phase == 1) {
         this.body.rotateAngleX = 1.7278761F + 0.7853982F * MathUtil.fastCos(limbSwing) * limbSwingAmount;
      } else {
         this.body.rotateAngleX = 1.7278761F + 0.47123894F * MathUtil.fastCos(limbSwing) * limbSwingAmount;
      }

   }

   /**
    * Resets all rotation points and the tail angle to rest, then applies the first matching pose
    * among sneaking, sprinting and hidden and records it in phase for setRotationAngles.
    */
   @Override
   public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
      // The entity must be an EntityHostile; any other LivingEntity fails this cast with
      // ClassCastException.
      EntityHostile mob = (EntityHostile)entity;
      // The reset is needed because the pose branches adjust these values with +=; without it the
      // offsets would pile up on every call.
      this.neck.rotationPointY = 12.0F;
      this.neck.rotationPointZ = -10.0F;
      this.head.rotationPointY = 15.0F;
      this.head.rotationPointZ = -9.0F;
      this.tail.rotationPointY = 15.0F;
      this.tail.rotationPointZ = 8.0F;
      this.body.rotationPointY = 20.0F;
      this.body.rotationPointZ = 14.0F;
      this.rightHindLeg.rotationPointY = this.leftHindLeg.rotationPointY = 13.8F;
      this.rightHindLeg.rotationPointZ = this.leftHindLeg.rotationPointZ = -5.0F;
      this.rightFrontLeg.rotationPointY = this.leftFrontLeg.rotationPointY = 18.0F;
      this.rightFrontLeg.rotationPointZ = this.leftFrontLeg.rotationPointZ = 5.0F;
      this.tail.rotateAngleX = 0.9F;
      // Order matters: sneaking wins over sprinting and sprinting over hidden, because each branch
      // returns.
      boolean pose = mob.isSneaking();
      if (pose) {
         // Example: the neck's y goes from 12 to 13, the head's from 15 to 17 and the body's from
         // 20 to 16.
         ++this.neck.rotationPointY;
         this.head.rotationPointY += 2.0F;
         ++this.tail.rotationPointY;
         this.body.rotationPointY += -4.0F;
         this.body.rotationPointZ += 2.0F;
         this.tail.rotateAngleX = 1.5707964F;
         this.body.rotateAngleX = 1.5707964F;
         this.phase = 0;
         return;
      }

      pose = mob.isSprinting();

      if (pose) {
         // The body's y is copied from the tail, 15 after the reset, instead of being offset.
         this.body.rotationPointY = this.tail.rotationPointY;
         this.body.rotationPointZ += 2.0F;
         this.tail.rotateAngleX = 1.5707964F;
         this.body.rotateAngleX = 1.5707964F;
         this.phase = 2;
         return;
      }

      pose = mob.isHidden();

      if (pose) {
         // This neck angle survives because phase 3 makes setRotationAngles return before it sets
         // the neck to π/2.
         this.neck.rotateAngleX = 0.7853982F;
         this.neck.rotationPointY -= 4.0F;
         this.neck.rotationPointZ += 5.0F;
         this.head.rotationPointY -= 3.3F;
         this.head.rotationPointZ += 1.0F;
         this.tail.rotationPointY += 8.0F;
         this.tail.rotationPointZ += -2.0F;
         this.body.rotationPointY += 2.0F;
         this.body.rotationPointZ += -0.8F;
         this.tail.rotateAngleX = 1.7278761F;
         this.body.rotateAngleX = 2.670354F;
         // Leg angles written here are also kept, since in phase 3 setRotationAngles returns
         // before touching the legs.
         this.rightHindLeg.rotateAngleX = this.leftHindLeg.rotateAngleX = -0.15707964F;
         this.rightHindLeg.rotationPointY = this.leftHindLeg.rotationPointY = 15.8F;
         this.rightHindLeg.rotationPointZ = this.leftHindLeg.rotationPointZ = -7.0F;
         this.rightFrontLeg.rotateAngleX = this.leftFrontLeg.rotateAngleX = -1.5707964F;
         this.rightFrontLeg.rotationPointY = this.leftFrontLeg.rotationPointY = 21.0F;
         this.rightFrontLeg.rotationPointZ = this.leftFrontLeg.rotationPointZ = 1.0F;
         this.phase = 3;
         return;
      }

      // No flag is set, so the default gait is used.
      this.phase = 1;
   }

   /**
    * Decrypts with the call's id and seed, then rebinds the site to a constant handle that ignores
    * its int and long arguments, so later calls through it skip decryption.
    */
   private static Object resolveString(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString((Integer)args[0], (Long)args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments gives the constant handle the site's (int, long) String type, which
      // setTarget requires.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Returns a resolver handle of resolveString's type from slot 10, looking it up once; a lookup
    * failure is stored as a LinkageError and thrown again by get on each later call.
    */
   private static MethodHandle resolverHandle() {
      LinkageCell cell = LinkageCell.cells.get(10);
      if (cell == null) {
         try {
            MethodType type = MethodType.methodType(Object.class, Lookup.class, MutableCallSite.class, String.class, Object[].class);
            cell = LinkageCell.keep(10, MethodHandles.lookup().findStatic(ModelEnderman.class, "", type), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(10, (Object)null, error);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError before being stored.
            cell = LinkageCell.keep(10, (Object)null, LinkageCell.failure(error));
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Creates a mutable call site of the requested type whose first target gathers the call's
    * arguments into an Object[] and hands them, after lookup, site and name, to the handle from
    * resolverHandle.
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the site's parameters, here an int and a long, into the trailing
         // Object[] parameter.
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
         // explicitCastArguments adapts the Object return and the boxing to the exact site type,
         // so invokeExact in the stringSite methods matches.
         site.setTarget(MethodHandles.explicitCastArguments(handle, type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   /**
    * Throws any Throwable, checked ones included, without wrapping; the RuntimeException return
    * type lets callers write throw rethrow(x) to end a path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns its argument unchanged.
    */
   private static PayloadException relay(PayloadException failure) {
      return failure;
   }

   /**
    * Uses slot 0 for the first texture-offset name; the call site is built on the first call
    * through bootstrapHandle and LinkageCell.site and reused afterwards.
    */
   private static String stringSite0(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs exact static types, so the int and long arguments and the String cast
         // must match stringType.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // Any failure, including a stored LinkageError rethrown by get, leaves unwrapped.
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern in slot 2, since slot 1 holds the bootstrap handle; supplies the second
    * texture-offset name.
    */
   private static String stringSite1(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(2);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 3; supplies the third texture-offset name.
    */
   private static String stringSite2(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 4; supplies the fourth texture-offset name.
    */
   private static String stringSite3(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(4);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 5; supplies the name passed when creating the head part.
    */
   private static String stringSite4(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(5);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 6; supplies the first head box name.
    */
   private static String stringSite5(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(6);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 7; supplies the second head box name.
    */
   private static String stringSite6(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(7);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 8; supplies the third head box name.
    */
   private static String stringSite7(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(8);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 9; supplies the fourth head box name, leaving slot 10 for resolverHandle.
    */
   private static String stringSite8(int id, long seed) {
      LinkageCell cell = LinkageCell.cells.get(9);
      if (cell == null) {
         try {
            cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringType()}), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Returns the call-site factory handle from slot 1, with the same look-up-once and
    * stored-failure behaviour as resolverHandle.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell cell = LinkageCell.cells.get(1);
      if (cell == null) {
         try {
            // The type (Lookup, String, MethodType) CallSite matches bootstrap's signature.
            MethodType type = MethodType.methodType(CallSite.class, Lookup.class, String.class, MethodType.class);
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ModelEnderman.class, "", type), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(1, (Object)null, error);
         } catch (ReflectiveOperationException error) {
            cell = LinkageCell.keep(1, (Object)null, LinkageCell.failure(error));
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * The (int, long) String type shared by every string site; LinkageCell.site checks each new
    * site's target against it.
    */
   private static MethodType stringType() {
      return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
   }

   /**
    * Immutable holder for one linkage result: either a value or the LinkageError met while
    * producing it.
    */
   private static final class LinkageCell {
      /**
       * Eleven slots: 0 and 2-9 for string call sites, 1 for the bootstrap handle, 10 for the
       * resolver handle.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(11);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills only an empty slot, so when threads race the first stored cell wins
       * and every caller gets that cell back from the second read.
       */
      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return (LinkageCell)cells.get(cell);
      }

      /**
       * A stored error is thrown on each call, so a failed link fails every later use the same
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
       * Invokes the bootstrap handle with lookup, name and type, and accepts only a CallSite whose
       * target type equals the requested type in arguments[2].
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
       * Runs a bootstrap whose first of at least two parameters is a Lookup, and passes its result
       * through an identity handle for the class in arguments[2], which converts the value to that
       * type or fails.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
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
       * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is;
       * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
       * their Error counterparts and anything else to IncompatibleClassChangeError.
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

         // The cause is the original exception's cause when it has one, else the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Like rethrow: throws any Throwable unwrapped while typed as returning RuntimeException for
       * use in throw statements.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
