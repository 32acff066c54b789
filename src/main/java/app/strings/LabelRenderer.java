/*
 * Draws a banner-style tile entity. renderLabel picks standing or wall placement, sets position,
 * rotation and a time-based sway, then binds a layered texture from getResource and animates the
 * helper model. getResource keeps up to 256 textures keyed by the tag's summary and refreshes an
 * entry's last-use time on every hit; when the map is full, it deletes entries idle for more than
 * a minute. Text constants are DES-decrypted on demand by decryptString from a table filled in the
 * static initializer. decryptSite0 to decryptSite2 reach decryptString through MutableCallSites
 * made by bootstrap, and resolve relinks each site to a constant after its first call. When halted
 * is true, the checks spread through the code throw a NullPointerException.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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

public class LabelRenderer extends AbstractRenderer {

   /**
    * Model whose body visibility and wing angle renderLabel sets before calling animate.
    */
   private ModelSquid helper = new ModelSquid();
   /**
    * Ciphertext for each slot, filled once in the static block and read as ISO-8859-1 bytes by
    * decryptString.
    */
   private static final String[] encryptedStrings;
   /**
    * Base texture given to every LayeredTexture that getResource builds; its name comes from
    * decrypted slot data at class load.
    */
   private static final ResourceIdentifier CAP;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, reused by decryptString.
    */
   private static final Map cipherCache;
   public static boolean halted;
   /**
    * Class-wide base value; each method XORs it with its own constant to get the local key it
    * passes to the decrypt sites.
    */
   private static final long seed = Bootstrap3.create(0xf7e54a07862fa644L ^ 0x1989e4a0ec17a8f0L,
         0x97268c5170f08787L ^ 0xa7dee07cb3f4ee48L, MethodHandles.lookup().lookupClass())
         .derive(0x4037b835201e1f84L ^ 0x40377a9dcdfa1954L);
   /**
    * Plaintext cache, indexed by the same slot as encryptedStrings and filled lazily.
    */
   private static final String[] decryptedStrings;
   /**
    * Summary string to CacheEntry map used only by getResource, capped at 256 entries.
    */
   private static final Map cache;

   static {
      try {
         long key = seed ^ (0x65a5d881d98f09b4L ^ 0x65a5df09a7b47c92L);
         cipherCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // DES key taken from the eight bytes of the derived key, high byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         int index = 1;

         while(index < 8) {
            // The left shift drops the bytes already taken and >>> 56 keeps the next one; for a
            // key of 0x0102030405060708, index 1 gives 0x02 and index 7 gives 0x08.
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            ++index;
            if(halted) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Three slots, so any slot decryptString computes must fall in 0 to 2.
         String[] strings = new String[3];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 48;
         int offset = -1;

         // each chunk is preceded by a char giving the length of the next one
         while(true) {
            // offset starts at -1, so the first increment lands on 0; on later passes the
            // increment steps past the length char just read.
            ++offset;
            String part = data.substring(offset, offset + chunk);
            int marker = -1;
            if(halted) {
               throw null;
            }

            // Interned so that equal decrypted text shares one String instance.
            String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if(halted) {
               throw null;
            }

            strings[count++] = decoded;
            // Ends once the offset reaches or passes the end of the data; otherwise the char at
            // the new offset gives the next chunk length.
            if((offset += chunk) >= length) {
               break;
            }

            chunk = data.charAt(offset);
            if(halted) {
               throw null;
            }
         }

         encryptedStrings = strings;
         decryptedStrings = new String[3];
         if(halted) {
            throw null;
         }

         cache = Maps.newHashMap();
         // Runs last because decryptSite0 reads encryptedStrings and decryptedStrings, which must
         // already be assigned.
         CAP = new ResourceIdentifier(decryptSite0(26422, 0xfaf9585a401f682eL ^ 0xd6716852a56e163aL ^ key));
      } catch (Throwable undeclared) {
         // Rethrows checked exceptions such as a missing algorithm without wrapping; escaping a
         // static initializer, they surface as ExceptionInInitializerError.
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Returns null for an empty summary, or when the map is still full after eviction. On a hit it
    * returns the cached identifier. On a miss it registers a LayeredTexture built from CAP, one
    * name per TagKind and the tag's values. Every non-null return first refreshes the entry's
    * timestamp.
    */
   private ResourceIdentifier getResource(StringDecryptTag tag) {
      long key = seed ^ (0xc11f1e78c9a52491L ^ 0xc11f7939deaf2dddL);
      String summary = tag.getSummary();

      try {
         if(summary.isEmpty()) {
            return null;
         }
      } catch (PayloadException exception) {
         // passThrough returns its argument unchanged, so the same exception is rethrown.
         throw passThrough(exception);
      }

      CacheEntry entry = (CacheEntry)cache.get(summary);

      label1: {
         label2: {
            try {
               if(entry != null) {
                  break label1;
               }

               // Below 256 entries a miss goes straight to building a texture, without eviction.
               if(cache.size() < 256) {
                  break label2;
               }
            } catch (PayloadException exception) {
               throw passThrough(exception);
            }

            if(halted) {
               throw null;
            }

            // cache is full: drop textures not used for a minute
            long now = System.currentTimeMillis();
            Iterator iterator = cache.keySet().iterator();

            while(iterator.hasNext()) {
               String name = (String)iterator.next();
               CacheEntry old = (CacheEntry)cache.get(name);

               label3: {
                  try {
                     // Entries used within the last 60000 ms, inclusive, are kept; with now at
                     // 100000 and a timestamp of 30000, the gap is 70000, so that texture is
                     // deleted.
                     if(now - old.timestamp <= 60000L) {
                        break label3;
                     }

                     GameClient.getInstance().getTextureManager().deleteTexture(old.resource);
                     // Removing through the iterator avoids a ConcurrentModificationException
                     // while walking keySet.
                     iterator.remove();
                  } catch (PayloadException exception) {
                     throw passThrough(exception);
                  }

                  if(halted) {
                     throw null;
                  }
               }

               if(halted) {
                  throw null;
               }
            }

            try {
               // If no entry was idle long enough, the texture is skipped and renderLabel draws
               // nothing for this call.
               if(cache.size() >= 256) {
                  return null;
               }
            } catch (PayloadException exception) {
               throw passThrough(exception);
            }
         }

         List items = tag.getItems();
         List values = tag.getValues();
         ArrayList names = Lists.newArrayList();

         for(TagKind kind : (List<TagKind>)items) {
            // Each layer name is the kind's name placed between two decrypted strings.
            names.add(decryptSite1(2216, 0x8c3b0a192d60a9fcL ^ 0x8fb91db4263e441eL ^ key)
                  + kind.getName()
                  + decryptSite2(17930, 0x957de7ba81793fbL ^ 0x1d2e4f5ff7bb30b8L ^ key));
            if(halted) {
               throw null;
            }
         }

         entry = new CacheEntry();
         // The identifier is built from the summary itself, so equal summaries map to the same
         // texture identifier.
         entry.resource = new ResourceIdentifier(summary);
         GameClient.getInstance().getTextureManager().loadTexture(entry.resource, new LayeredTexture(CAP, names, values));
         // Stored only after loadTexture returns, so a failed load leaves no entry behind.
         cache.put(summary, entry);
      }

      // Refreshed on hits and misses alike, which protects the entry from eviction for the next 60
      // seconds.
      entry.timestamp = System.currentTimeMillis();
      return entry.resource;
   }

   /**
    * Rebuilds chars from bytes. A byte below 0xC0 is one char; a lead below 0xE0 joins 5 bits with
    * 6 from the next byte; other leads join 4+6+6 bits over three bytes. For example, 0xC3 0xA9
    * gives (3 << 6) | 0x29 = 0xE9. A three-byte lead in the last two positions yields no char.
    */
   private static String decodeBytes(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int index = 0;
      int count = 0;

      // modified UTF-8 style decoding of one, two and three byte sequences
      while(index < chars.length) {
         int value = 255 & bytes[index];
         // Bytes 0x80 to 0xBF standing alone are also copied as single chars.
         if(value < 192) {
            chars[count++] = (char)value;
            if(halted) {
               throw null;
            }
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
            if(halted) {
               throw null;
            }
         } else if(index < chars.length - 2) {
            char combined = (char)((char)(value & 15) << 12);
            ++index;
            combined = (char)(combined | (char)(bytes[index] & 63) << 6);
            ++index;
            combined = (char)(combined | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         ++index;
         if(halted) {
            throw null;
         }
      }

      // count can be smaller than bytes.length, since multi-byte sequences yield one char each, so
      // only the filled part is used.
      return new String(chars, 0, count);
   }

   /**
    * Makes a MutableCallSite of the requested type. Its first target is resolverHandle with
    * lookup, site and name bound in front and the call's own arguments gathered into an Object[].
    * explicitCastArguments adapts the int and long arguments and the Object result to the site's
    * type, so the first call through the site runs resolve.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception exception) {
         // The message carries the name and type to show which site failed to link.
         throw new RuntimeException(String.valueOf((new StringBuilder("")).append(" : ").append(name).append(" : ").append(type.toString())), exception);
      }

      if(halted) {
         throw null;
      }

      return site;
   }

   @Override
   public void render(TileEntity entity, double x, double y, double z, float partialTicks, int destroyStage) {
      // Any entity that is not a StringDecryptTag fails here with a ClassCastException.
      this.renderLabel((StringDecryptTag)entity, x, y, z, partialTicks, destroyStage);
   }

   /**
    * Decrypts using the boxed index and key from the call, then retargets the site to a constant
    * handle that ignores its int and long arguments. Later calls through this site return that
    * string without decrypting again.
    */
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      MethodHandle dropped = MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(dropped);
      return value;
   }

   /**
    * With no world, standing is 1 and rotation and worldTime are 0. With a world, standing is 1
    * only for the standing banner block, rotation comes from getCachedIndex and worldTime from the
    * world.
    */
   public void renderLabel(StringDecryptTag tag, double x, double y, double z, float partialTicks, int destroyStage) {
      long key = seed ^ (0x7578e6853bd38b39L ^ 0x75789ddf3293b980L);

      int hasWorld;
      try {
         if(tag.getWorld() != null) {
            hasWorld = 1;
            if(halted) {
               throw null;
            }
         } else {
            hasWorld = 0;
         }
      } catch (PayloadException exception) {
         throw passThrough(exception);
      }

      int standing;
      label1: {
         label2: {
            label3: {
               try {
                  // With no world, control jumps to the assignment of 1, so a detached tag renders
                  // as standing.
                  standing = hasWorld;

                  if(standing == 0) {
                     break label3;
                  }

                  if(halted) {
                     throw null;
                  }

                  if(tag.getBlockType() != Blocks.STANDING_BANNER) {
                     standing = 0;
                     break label1;
                  }

                  if(halted) {
                     throw null;
                  }
               } catch (PayloadException exception) {
                  throw passThrough(exception);
               }
            }

            standing = 1;
            if(halted) {
               throw null;
            }
         }

         if(halted) {
            throw null;
         }
      }

      int rotation;
      label4: {
         label5: {
            try {
               rotation = hasWorld;

               if(rotation == 0) {
                  rotation = 0;
                  break label4;
               }

               if(halted) {
                  throw null;
               }

               // Used as a sixteenth-turn step when standing and as a facing index when wall
               // mounted.
               rotation = tag.getCachedIndex();
            } catch (PayloadException exception) {
               throw passThrough(exception);
            }

            if(halted) {
               throw null;
            }
         }

         if(halted) {
            throw null;
         }
      }

      long worldTime;
      try {
         if(hasWorld != 0) {
            worldTime = tag.getWorld().getTotalTime();
            if(halted) {
               throw null;
            }
         } else {
            worldTime = 0L;
         }
      } catch (PayloadException exception) {
         throw passThrough(exception);
      }

      // Matched by the popMatrix at the end, so the transforms below do not leak to later renders.
      GlStateManager.pushMatrix();
      // Two-thirds scale, also used to size the vertical offsets.
      float scale = 0.6666667F;

      label6: {
         label7: {
            int angle;
            label8: {
               try {
                  angle = standing;

                  if(angle == 0) {
                     break label7;
                  }

                  if(halted) {
                     throw null;
                  }

                  // Centres the model in the block and raises it by 0.75 * scale, that is 0.5.
                  GlStateManager.translate((float)x + 0.5F, (float)y + 0.75F * scale, (float)z + 0.5F);
                  // The angle is rotation * 360 / 16; rotation 4 gives 1440 / 16.0 = 90 degrees,
                  // applied as -90 about Y.
                  angle = rotation * 360;
               } catch (PayloadException exception) {
                  throw passThrough(exception);
               }

               if(halted) {
                  throw null;
               }
            }

            GlStateManager.rotate(-(angle / 16.0F), 0.0F, 1.0F, 0.0F);
            // The body part is drawn only for the standing form.
            this.helper.body.showModel = true;
            break label6;
         }

         // wall mounted: turn according to the facing index
         float wallAngle = 0.0F;
         int facing;
         int expected;

         label9: {
            label10: {
               try {
                  facing = rotation;
                  expected = 2;

                  // Facing 2 gives 180, 4 gives 90 and 5 gives -90; any other value keeps 0.
                  if(facing != expected) {
                     break label10;
                  }
               } catch (PayloadException exception) {
                  throw passThrough(exception);
               }

               if(halted) {
                  throw null;
               }

               wallAngle = 180.0F;
            }

            facing = rotation;
            expected = 4;
         }

         label11: {
            label12: {
               try {

                  if(facing != expected) {
                     break label12;
                  }
               } catch (PayloadException exception) {
                  throw passThrough(exception);
               }

               if(halted) {
                  throw null;
               }

               wallAngle = 90.0F;
            }

            facing = rotation;
            expected = 5;
         }

         if(facing == expected) {
            wallAngle = -90.0F;
         }

         // Lowers the model by 0.25 * scale; the offset after the rotation moves it in the turned
         // frame, so it follows the facing.
         GlStateManager.translate((float)x + 0.5F, (float)y - 0.25F * scale, (float)z + 0.5F);
         GlStateManager.rotate(-wallAngle, 0.0F, 1.0F, 0.0F);
         GlStateManager.translate(0.0F, -0.3125F, -0.4375F);
         // The body is hidden in the wall form.
         this.helper.body.showModel = false;
      }

      // sway phase depends on position and time
      BlockPos pos = tag.getPosition();
      // Position weights give each block its own phase; at (1, 2, 3) this is 7 + 18 + 39 = 64,
      // plus world time and partialTicks.
      float wave = (float)(pos.getX() * 7 + pos.getY() * 9 + pos.getZ() * 13) + worldTime + partialTicks;
      // The wing angle is (-0.0125 + 0.01 * cos(...)) * PI, with the argument growing by 0.02 * PI
      // per unit of wave.
      this.helper.wing.rotateAngleX = (-0.0125F + 0.01F * MathUtil.cos(wave * 3.1415927F * 0.02F)) * 3.1415927F;
      GlStateManager.enableRescaleNormal();
      // May be null; then only the colour reset and the final matrix pop run.
      ResourceIdentifier texture = this.getResource(tag);

      label13: {
         try {

            if(texture == null) {
               break label13;
            }
         } catch (PayloadException exception) {
            throw passThrough(exception);
         }

         try {
            if(halted) {
               throw null;
            }

            this.bindTexture(texture);
            GlStateManager.pushMatrix();
            // Negative y and z scale flip the model; the inner push/pop keeps this scale off the
            // outer matrix.
            GlStateManager.scale(scale, -scale, -scale);
            this.helper.animate();
            GlStateManager.popMatrix();
         } catch (PayloadException exception) {
            throw passThrough(exception);
         }

         if(halted) {
            throw null;
         }
      }

      // Resets the colour to opaque white before the outer pop.
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.popMatrix();
   }

   /**
    * Identity; lets a catch write throw passThrough(e) and rethrow the same object.
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * The slot is index XOR the low 15 bits of key XOR 8009 and must land in 0 to 2. On the first
    * request for a slot, it builds a DES key from key's bytes, most significant first, decrypts
    * that slot's ciphertext and stores the decoded text. Later requests return the stored string.
    */
   private static String decryptString(int index, long key) {
      try {
         int slot = index ^ (int)(key & 32767L) ^ 8009;
         if(decryptedStrings[slot] == null) {
            Object[] cipherParts;
            label1: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  // Cipher objects are reused per thread, since one Cipher instance holds state
                  // across init and doFinal.
                  cipherParts = (Object[])cipherCache.get(threadId);
                  if(cipherParts != null) {
                     break label1;
                  }

                  cipherParts = new Object[3];
                  cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[1] = SecretKeyFactory.getInstance("DES");
                  cipherParts[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cipherParts);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }

               if(halted) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int position = 1;

            while(position < 8) {
               keyBytes[position] = (byte)(key << position * 8 >>> 56);
               ++position;
               if(halted) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
            ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher)cipherParts[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * The cast to T is erased, so any throwable, checked or not, leaves without being declared. It
    * never returns; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 lazily holds a call site made through bootstrapHandle for the (int, long) String type.
    * A LinkageError is stored instead and rethrown on every call through get. invokeExact needs
    * that exact type, which the int and long arguments and the String cast supply.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the bootstrap method handle, found by findStatic with bootstrapType. A
    * reflective failure is turned into a LinkageError by failure and stored, so every later call
    * rethrows it.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LabelRenderer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Lookup, name and type, matching the signature of bootstrap.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      // int index and long key returning String, matching the decrypt sites.
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as decryptSite0, but in cell 2; each decrypt site has its own cell, so each
    * caches its own constant.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme again, in cell 3.
    */
   private static String decryptSite2(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4 caches the handle for the resolver, found with resolverType; failures are stored as in
    * bootstrapHandle.
    */
   private static MethodHandle resolverHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(LabelRenderer.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      // Matches resolve: lookup, site and name, then the gathered call arguments.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * One write-once slot per linked object, holding either a value or the LinkageError hit while
    * making it.
    */
   private static final class CallSiteLinkage {

      /**
       * Cells 0, 2 and 3 hold call sites, cell 1 the bootstrap handle and cell 4 the resolver
       * handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;


      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first writer fills an empty cell; racing threads drop their own object and all
         // return the stored one.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            // A stored failure is thrown again on every access rather than retried.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with the given arguments and accepts the result only if it is a
       * CallSite whose target type equals arguments[2]. Errors pass through; any other throwable
       * is wrapped in a BootstrapMethodError.
       */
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
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            // Requires at least two parameters with a Lookup first; the result is cast through an
            // identity handle for the class in arguments[2].
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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
       * Returns the cause if it is already a LinkageError. Otherwise maps IllegalAccess,
       * NoSuchMethod and NoSuchField exceptions to their matching errors, defaulting to
       * IncompatibleClassChangeError, and keeps the cause, or the exception itself when there is
       * none.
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

      /**
       * Same erased-cast rethrow as sniffThrow in the outer class, so invokeExact failures leave
       * unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
