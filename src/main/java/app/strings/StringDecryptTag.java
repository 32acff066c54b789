/*
 * Keeps a block entity's count and a list of compound entries, loads them from item stacks and tag
 * data, writes them back, and lazily derives parallel kind and value lists plus a text summary
 * from them. Every tag key it uses is produced at run time: each method XORs the class-wide seed
 * with its own constant pair and passes an id and that key to a decryptSiteN method. That method
 * links a call site on first use, decrypts the string through decodeString, and then pins the
 * result as a constant. The static initializer has to fill encodedStrings before any lookup runs.
 * readFrom or readFromNbt must set dirty for the getters to rebuild the derived lists.
 */
package app.strings;

import com.google.common.collect.Lists;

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

public class StringDecryptTag extends TileEntity {

    /**
     * Base count. readFrom takes it from the stored int or from the low four bits of the stack
     * damage, and load turns it into the first element of values.
     */
    private int count;
    /**
     * Stored list of compound entries; load reads a kind byte and an int value from each. When it
     * is null, load adds nothing after the base count and writeToNbt writes no list key.
     */
    private ListTag entries;
    /**
     * Set to true by readFrom and readFromNbt. load rebuilds the derived lists only while it is
     * true; otherwise load just sets summary to the empty string.
     */
    private boolean dirty;
    /**
     * Concatenation of the count and each entry's label and value, built by load. A null here, or
     * a null items or values list, makes the next getter run load again.
     */
    private String summary;
    /**
     * Derived list of TagKind values, kept parallel to values. It starts with TagKind.DEFAULT for
     * the base count.
     */
    private List items;
    /**
     * Derived list parallel to items, holding BlockTypes.fromMask of the count and of each
     * accepted entry's int.
     */
    private List values;
    /**
     * Computed once while the class initializes. Each method XORs it with its own constant pair to
     * get the key it passes to its decryptSite calls, and the static block derives the table key
     * from it the same way.
     */
    private static final long seed = Bootstrap3.create(0x81a1d1ab28beb9e8L ^ 0x864ece667607f1a8L,
            0x13dc58ad054956d8L ^ 0xdbf4f944b6391490L, MethodHandles.lookup().lookupClass())
            .scale(0x85829c7bcea84e2L ^ 0x858d7f44d3f24bfL);
    public static boolean debugFlag;
    /**
     * Plaintext cache with one slot per index of encodedStrings. A slot stays null until
     * decodeString first decrypts it.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread ID to that thread's Cipher, SecretKeyFactory and IV. A Cipher instance is
     * stateful, so each thread gets its own objects instead of sharing them.
     */
    private static final Map decodeCache = new HashMap(13);
    /**
     * Per-string ciphertexts held one char per byte. The static initializer fills them, and
     * decodeString decrypts them again with a key taken from the caller's seed.
     */
    private static final String[] encodedStrings;

    /**
     * load runs first so the list reflects the latest readFrom or readFromNbt. The list can still
     * be null when load returns early because dirty is false.
     */
    public List getItems() {
      load();
      return items;
    }

    /**
     * Returns the plaintext for one table slot and decrypts each slot at most once. The slot index
     * is built from id, the low 15 bits of seed and a fixed mask, so the id and seed must together
     * select a slot inside the eight-entry arrays. Any failure, checked or not, leaves through
     * rethrow unchanged.
     */
    private static String decodeString(int id, long seed) {
      try {
        // For example, a seed ending in 0x9ABC contributes 0x9ABC & 0x7FFF = 0x1ABC, which is then
        // XORed with id and 0x14B7.
        final int idx = id ^ (int)(seed & 0x7FFFL) ^ 0x14B7;
        if (decodedStrings[idx] == null) {
          Object[] ciphers;
          created: {
            try {
              // This thread's cipher objects are reused when present; otherwise they are created
              // and stored. A creation failure becomes a RuntimeException that carries the cause.
              Long tid = Thread.currentThread().getId();
              ciphers = (Object[]) decodeCache.get(tid);
              if (ciphers != null) {
                break created;
              }
              ciphers = new Object[3];
              ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
              ciphers[1] = SecretKeyFactory.getInstance("DES");
              ciphers[2] = new IvParameterSpec(new byte[8]);
              decodeCache.put(tid, ciphers);
            } catch (Exception e) {
              throw new RuntimeException("", e);
            }
            if (debugFlag) {
              throw null;
            }
          }
          // Splits seed big-endian into the eight DES key bytes, so a seed of 0x0102030405060708
          // would yield the bytes 01 through 08.
          byte[] keyBytes = new byte[8];
          keyBytes[0] = (byte)((seed >>> 56) & 0xFF);
          for (int i=1; i < 8; i++) {
            // Shifting left by 8*i drops the higher bytes, and the unsigned shift by 56 then
            // leaves byte i in the low eight bits.
            keyBytes[i] = (byte)((seed << (i * 8) >>> 56) & 0xFF);
            if (debugFlag) {
              throw null;
            }
          }
          DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
          // The cipher is initialised again on every cache miss because the key depends on the
          // seed of the current call.
          SecretKey key = ((SecretKeyFactory)ciphers[1]).generateSecret(desKeySpec);
          ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)ciphers[2]);
          // ISO-8859-1 maps each char from 0 to 255 back to exactly one byte, which recovers the
          // ciphertext bytes from the stored string.
          byte[] bytes = encodedStrings[idx].getBytes("ISO-8859-1");
          // The plaintext is stored in its slot before returning, so later calls for the same
          // index skip the cipher entirely.
          decodedStrings[idx] = decodeUtf(((Cipher)ciphers[0]).doFinal(bytes));
        }
        return decodedStrings[idx];
      } catch (Throwable throwable) {
        throw rethrow(throwable);
      }
    }

    /**
     * Reads an int field from a named sub-tag of the stack and falls back to the stack damage when
     * the sub-tag is null or does not contain the field. PayloadException is rethrown unchanged
     * through wrap.
     */
    public static int readCount(ItemStack stack) {
      // Key for this method's call sites. Each site keeps the string from its first call, so the
      // same id and key must be passed every time.
      long key = seed ^ (0x31771b23f460827fL ^ 0x317746e5e504faafL);
      CompoundTag tag = stack.getSubTag(decryptSite0(1887005484 ^ 1886999763,
          0xaa890682001a071eL ^ 0x8082289a8cbc46d1L ^ key), false);
      try {
        if (tag == null || !tag.contains(decryptSite1(-1101883112 ^ -1101874436,
            0x50cfdac5f2a2376L ^ 0x505238c9edc2fea4L ^ key))) {
            return stack.getDamage();
        }
        if (debugFlag) {
          throw null;
        }
        int value = tag.getInt(decryptSite2(-2128483923 ^ -2128491959,
            0x2f3ebbf8afdd0e61L ^ 0x7a607e9d1d35d3b3L ^ key));
        if (debugFlag) {
          throw null;
        }
        return value;
      } catch (PayloadException e) { throw wrap(e); }
    }

    // Decodes the UTF-8-like byte encoding used by the string table.
    private static String decodeUtf(byte[] bytes) {
      // The output never has more chars than the input has bytes, so bytes.length is a sufficient
      // size and the string is cut to out at the end.
      char[] chars = new char[bytes.length];
      int out = 0;
      for (int in = 0; in < bytes.length; in++) {
        int ch = 255 & bytes[in];
        // Bytes 0 to 191 become one char each; this includes stray continuation bytes from 128 to
        // 191.
        if (ch < 192) {
          chars[out++] = (char) ch;
        } else if (ch < 224) {
          // Two-byte form. For example, C3 A9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 | 41 =
          // 233.
          chars[out++] = (char) ((ch & 31) << 6 | (bytes[++in] & 63));
        } else if (in < bytes.length - 2) {
          // Three-byte form, taken only when at least two bytes follow; a lead byte with fewer
          // bytes left is dropped. For example, E2 82 AC gives (2 << 12) | (2 << 6) | 44 = 8364.
          chars[out++] = (char) ((ch & 15) << 12 | (bytes[++in] & 63) << 6 | (bytes[++in] & 63));
        }
        if (debugFlag) {
          throw null;
        }
      }
      return new String(chars, 0, out);
    }

    @Override
    public Packet getInventory() {
      CompoundTag tag = new CompoundTag();
      writeToNbt(tag);
      return new SlotPacket2(position, 6, tag);
    }

    /**
     * Replaces this object's state from an item stack's tag. entries is cleared first, so a stack
     * without the named compound leaves no entries. The stored list is the result of copy() rather
     * than the stack's own list.
     */
    public void readFrom(ItemStack stack) {
      long key = seed ^ (0xf33f3cdc849ab440L ^ 0xf33f67cd027d40a4L);
      try {
        this.entries = null;
        if (stack.hasTag() && stack.getTag().hasType(decryptSite3(-1008750282 ^ -1008759095,
            0xdcdc013b35dfa96eL ^ 0xf6d729f42efa6495L ^ key), 10)) {
          if (debugFlag) {
            throw null;
          }
          CompoundTag tag = stack.getTag().getCompound(decryptSite4(-2002272421 ^ -2002288476,
              0x32c6ef4f15a6ccc1L ^ 0x18cdc7800e83013aL ^ key));
          if (tag.contains(decryptSite5(-619260270 ^ -619261245,
              0xa6844383084ebc92L ^ 0xacbea537cd0acac5L ^ key))) {
              this.entries = (ListTag)tag.getList(decryptSite6(1919127466 ^ 1919126523,
                  0xf90edf8f65993c97L ^ 0xf334393ba0dd4ac0L ^ key), 10).copy();
              if (debugFlag) {
                throw null;
              }
          }
          if (tag.hasType(decryptSite7(-721088284 ^ -721079552,
              0x10fd494fa65b4672L ^ 0x45a38afd83301794L ^ key), 99)) {
            this.count = tag.getInt(decryptSite8(-976199827 ^ -976192375,
                0xbf6b2f10066784d5L ^ 0xea35eca2230cd533L ^ key));
            if (debugFlag) {
              throw null;
            }
          } else {
            // Keeps only the low four bits, so the count is 0 to 15. For example, damage 18 gives
            // 2.
            this.count = stack.getDamage() & 15;
          }
          if (debugFlag) {
            throw null;
          }
        } else {
          this.count = stack.getDamage() & 15;
        }
        // Drops the derived lists and sets dirty so the next getter rebuilds them. Setting summary
        // to "" does not stop that rebuild, because load also checks whether items is null.
        this.items = null;
        this.values = null;
        this.summary = "";
        this.dirty = true;
      } catch (PayloadException e) { throw wrap(e); }
    }

    /**
     * Returns the number of elements in the list under the named sub-tag, or 0 when the sub-tag or
     * the field is missing.
     */
    public static int readTotal(ItemStack stack) {
      long key = seed ^ (0xc5041a63d12e766aL ^ 0xc504486494c1c6a0L);
      CompoundTag tag = stack.getSubTag(decryptSite9(-1577432504 ^ -1577431146,
          0x99498000233b1860L ^ 0xbc7b04d90f7a2b95L ^ key), false);
      try {
        if (tag == null || !tag.contains(decryptSite10(-2032514282 ^ -2032519344,
            0x974c09a0e8ed2546L ^ 0x8c450952dbc0ef29L ^ key))) return 0;
        if (debugFlag) {
          throw null;
        }
        int total = tag.getList(decryptSite11(185375237 ^ 185376340,
            0x4790f1192f9b5064L ^ 0x4daa1ebb29d7621dL ^ key), 10).size();
        if (debugFlag) {
          throw null;
        }
        return total;
      } catch (PayloadException e) { throw wrap(e); }
    }

    public int getCount() {
        return count;
    }

    // Rebuilds the cached kind and value lists and the summary after they were invalidated.
    private void load() {
      long key = seed ^ (0x6537f6ad01d4e464L ^ 0x6537c9b4aa4c7961L);
      int i;
      // The cached result is kept only when items, values and summary are all non-null; any single
      // null leads on to the dirty check.
      if (this.items != null) {
        if (debugFlag) {
          throw null;
        }
        if (this.values != null) {
          if (debugFlag) {
            throw null;
          }
          if (this.summary != null) {
            return;
          }
        }
      }
      if (debugFlag) {
        throw null;
      }
      // Without dirty there is nothing to rebuild from, so only summary is reset, and items or
      // values may stay null for the caller.
      if (!this.dirty) {
        if (debugFlag) {
          throw null;
        }
        this.summary = "";
        return;
      }
      // New lists are created on each rebuild, so lists returned by earlier getters are not
      // changed.
      this.items = Lists.newArrayList();
      this.values = Lists.newArrayList();
      // Index 0 always pairs TagKind.DEFAULT with the base count, keeping both lists at least one
      // element long.
      this.items.add(TagKind.DEFAULT);
      this.values.add(BlockTypes.fromMask(this.count));
      if (debugFlag) {
        throw null;
      }
      // The summary starts as the decimal count; for example, count 3 gives "3".
      this.summary = "" + this.count;
      if (this.entries == null) {
        return;
      }
      if (debugFlag) {
        throw null;
      }
      i = 0;
      // Entries whose kind byte TagKind.fromId maps to null are skipped in both lists. items and
      // values therefore stay the same length but can be shorter than entries plus one.
      while (i < this.entries.size()) {
        CompoundTag tag = this.entries.getCompound(i);
        TagKind kind = TagKind.fromId(tag.getByte(decryptSite12(961891174 ^ 961876971,
            0x454ef2b5600e48f2L ^ 0x4d83ae54a7d38b9eL ^ key)));
        if (kind != null) {
          if (debugFlag) {
            throw null;
          }
          this.items.add(kind);
          int value = tag.getInt(decryptSite13(-1980653528 ^ -1980646975,
              0x12c8876860605b8dL ^ 0xa27778bfda0d986L ^ key));
          this.values.add(BlockTypes.fromMask(value));
          // For example, with count 3 and one entry whose kind label is L and whose value is 5,
          // the summary becomes "3L5".
          this.summary = this.summary + kind.getLabel() + value;
        }
        i++;
      }
    }

    public List getValues() {
        // load runs first, under the same conditions as in getItems.
        load();
        return values;
    }

    public String getSummary() {
        // load runs first. The summary is the empty string when dirty is false and a derived field
        // was missing.
        load();
        return summary;
    }

    /**
     * Creates a mutable call site of the requested type. Its first target gathers the call's
     * arguments into an Object[] and forwards them, after lookup, site and name, to the handle
     * from constantBootstrapHandle. Its signature matches bootstrapType.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
        // asCollector packs the trailing parameterCount arguments into one array; for the
        // (int,long)String type that is two arguments.
        MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
        handle = MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name });
        // explicitCastArguments boxes the int and long to Object and casts the Object result to
        // String. This gives the target exactly the site's type, which the invokeExact calls in
        // the decryptSite methods require.
        MethodHandle target = MethodHandles.explicitCastArguments(handle, type);
        site.setTarget(target);
      } catch (Exception e) {
        // The failure message carries the site name and type so a linking error can be traced to
        // its call.
        throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
      if (debugFlag) {
        throw null;
      }
      return site;
    }

    /**
     * Removes the last element of the list under a named sub-tag. When the list then reports
     * isEnd, the key from decryptSite17 is removed from the root tag, and if the root also reports
     * isEnd the stack's tag is set to null. Nothing changes when the sub-tag is null, the field
     * fails the type check, or the list has no elements.
     */
    public static void removeFirstEntry(ItemStack itemStack) {
      long key = seed ^ (0xeacb4f023eb7fb66L ^ 0xeacb71b34124796eL);
      CompoundTag compoundTag = itemStack.getSubTag(decryptSite14(-479962733 ^ -479959444,
          0x4f22a766c7f61180L ^ 0x6529ea0925a7aa97L ^ key), false);
      try {
        if (compoundTag == null || !compoundTag.hasType(decryptSite15(2013219811 ^ 2013220786,
            0x4aaf2a1df48ffd92L ^ 0x4095a909c8bffd29L ^ key), 9)) return;
      } catch (PayloadException e) { throw wrap(e); }
      if (debugFlag) {
        throw null;
      }
      ListTag list = compoundTag.getList(decryptSite16(1738248713 ^ 1738249816,
          0x31d4fddf0b685548L ^ 0x3bee7ecb375855f3L ^ key), 10);
      try {
        if (list.size() <= 0) return;
      } catch (PayloadException e) { throw wrap(e); }
      // size() - 1 selects the last element, so a list with one element is emptied here.
      list.remove(list.size() - 1);
      try {
        if (list.isEnd()) {
          if (debugFlag) {
            throw null;
          }
          itemStack.getTag().remove(decryptSite17(-1992695708 ^ -1992695909,
              0xb7995404e2482a3aL ^ 0x9d92196b0019912dL ^ key));
          // The stack's tag is cleared only after the key removal has left the root tag reporting
          // isEnd.
          if (itemStack.getTag().isEnd()) {
            if (debugFlag) {
              throw null;
            }
            itemStack.setTag(null);
            if (debugFlag) {
              throw null;
            }
          }
        }
      } catch (PayloadException e) { throw wrap(e); }
    }

    /**
     * Runs on a site's first invocation, when objects holds the boxed id and seed. It decodes the
     * string and retargets the site to a constant handle that ignores its int and long arguments.
     * Later calls therefore skip decoding and return this first string whatever arguments they
     * pass.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String string, Object[] objects) {
      String decoded = decodeString((Integer) objects[0], (Long) objects[1]);
      MethodHandle con = MethodHandles.constant(String.class, decoded);
      // dropArguments restores the (int,long)String type so that setTarget accepts the constant
      // handle on the site.
      con = MethodHandles.dropArguments(con, 0, new Class[] {int.class, long.class});
      callSite.setTarget(con);
      return decoded;
    }

    /**
     * Returns the same instance, so throw wrap(e) rethrows e unchanged.
     */
    private static PayloadException wrap(PayloadException e) {
       return e;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        long key = seed ^ (0x42927e5140402af3L ^ 0x42927e378fe73915L);
        try {
          super.writeToNbt(tag);
          tag.putInt(decryptSite18(-236301288 ^ -236315260,
              0x5b11ded802563d30L ^ 0x39612750b790e1afL ^ key), this.count);
          if (this.entries == null) return;
          tag.put(decryptSite19(639434633 ^ 639433688,
              0x1bcd649ce246f469L ^ 0x11f7d95f6e42653cL ^ key), this.entries);
        } catch (PayloadException e) { throw wrap(e); }
        if (debugFlag) {
          throw null;
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
      long key = seed ^ (0xa8c5270bf0c01854L ^ 0xa8c5602dcf9d6e60L);
      super.readFromNbt(tag);
      this.count = tag.getInt(decryptSite20(-2135210680 ^ -2135202132,
          0xd0507644e3f1683L ^ 0x585bd8e1d2eec5b5L ^ key));
      this.entries = tag.getList(decryptSite21(-1555545128 ^ -1555544183,
          0x98730090ac2fae6L ^ 0x3bdca8a763c0e61L ^ key), 10);
      this.items = null;
      this.values = null;
      this.summary = null;
      this.dirty = true;
    }

    // Decrypts the packed string table into encodedStrings.
    static {
      try {
        // Uses the same DES/CBC/PKCS5Padding setup as decodeString, but with a key derived from
        // seed and this block's own constants. It runs once, when the class initializes.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        int mode = Cipher.DECRYPT_MODE;
        long key = seed ^ (0x73ef081e725e3321L ^ 0x73ef2b8bd2c39813L);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        byte[] keyBytes = new byte[8];
        // Same big-endian split of the key into eight bytes as in decodeString.
        keyBytes[0] = (byte)((key >>> 56) & 0xFF);
        for (int i=1; i < 8; i++) {
          keyBytes[i] = (byte)((key << (i * 8) >>> 56) & 0xFF);
          if (debugFlag) {
            throw null;
          }
        }
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = skf.generateSecret(desKeySpec);
        cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
        // The packed text is read in chunks. The first chunk is 16 chars long, and after each
        // chunk the next char, when present, gives the length of the following chunk. Each chunk
        // is decrypted, decoded, interned and stored in the next slot of strings.
        int i = 0;
        String tmp = "";
        String strings[] = new String[8];
        int len = tmp.length();
        int n = 16;
        int t = -1;
        chunks: while (true) {
          t++;
          // t is incremented past the length char before each substring. For example, after a
          // 16-char chunk at 0 to 15, t becomes 16; if 16 < len, n = charAt(16) and the next chunk
          // spans 17 to 17 + n.
          String temp = tmp.substring(t, t + n);
          int nl = -1;
          if (debugFlag) {
            throw null;
          }
          do {
            byte[] bstmp = cipher.doFinal(temp.getBytes("ISO-8859-1"));
            String str = decodeUtf(bstmp).intern();
            // While nl is -1, the default branch handles the first packed text. When that text
            // runs out, tmp is reassigned to the second text with a first chunk length of 32, and
            // nl becomes 0. The case 0 branch leaves the outer loop once the second text also runs
            // out.
            switch (nl) {
              case 0:
                strings[i++] = str;
                t = t + n;
                if (t < len) {
                  n = tmp.charAt(t);
                  if (debugFlag) {
                    throw null;
                  }
                  break;
                }
                if (debugFlag) {
                  throw null;
                }
                break chunks;
              default:
                strings[i++] = str;
                t = t + n;
                if (t < len) {
                  n = tmp.charAt(t);
                  if (debugFlag) {
                    throw null;
                  }
                  continue chunks;
                }
                tmp = "";
                len = tmp.length();
                n = 32;
                t = -1;
                break;
            }
            t++;
            temp = tmp.substring(t, t + n);
            nl = 0;
          } while (!debugFlag);
          throw null;
        }
        // These first-layer results are themselves ciphertexts, which decodeString decrypts again
        // per slot with the key from its caller.
        encodedStrings = strings;
        // The plaintext cache is sized to match strings, one slot per entry.
        decodedStrings = new String[8];
      } catch (Throwable e) {
      // Any failure here is rethrown unchanged and ends class initialization, so no method of the
      // class can be used afterwards.
      throw rethrow(e);
      }
    }

    /**
     * This is the exact (int,long)String type that every decryptSite target must have for
     * invokeExact to succeed.
     */
    private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class[]{ int.class, long.class });
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is erased, so checked exceptions
     * pass through unchanged. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
    }

    /**
     * Holds one linked result per fixed index in a shared 24-cell array, either a value or the
     * LinkageError raised while linking it. Cell 1 holds the handle from bootstrapHandle, cell 15
     * the handle from constantBootstrapHandle, and every other cell the call site of one
     * decryptSite method.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells
                = new AtomicReferenceArray<CallSiteCache>(24);

        /**
         * Non-null only on success; keep is always called with exactly one of value or error set.
         */
        final Object  value;

        final LinkageError  error;

        CallSiteCache(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the cached error on every call, so a failed link fails the same way each time
         * without being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell. The first thread to store wins, a losing
            // thread's entry is discarded, and every caller reads back the same entry for the
            // index.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Calls the bootstrap handle with the lookup, name and requested type; args[2] is that
         * MethodType. The result must be a CallSite whose target has exactly that type. Errors
         * pass through, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 ||
                    mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2])
                    .invoke(mh.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError. A LinkageError
         * cause is returned as it is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts, and any other exception maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The new error's cause is set to the failure's own cause when there is one, and
            // otherwise to the failure itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for use by the cache users.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Returns the string for the id and seed through the call site in cell 0, linking it on first
     * use. decryptSite1 to decryptSite21 repeat this pattern using cells 2 to 14 and 16 to 23. A
     * link failure is cached and rethrown on every later call.
     */
    private static String decryptSite0(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(0, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, (Object) null, error);
            }
        }
        try {
            // getTarget is read on each call, so once bootstrapString has retargeted the site this
            // returns the pinned constant. The String cast and the int and long arguments match
            // decryptType, as invokeExact requires.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Looks up a static method of this class with bootstrapType once and caches the handle in cell
     * 1. A reflective failure is turned into a LinkageError by failure, so later calls rethrow it
     * through get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(StringDecryptTag.class, "",
                    StringDecryptTag.bootstrapType());
                cache = CallSiteCache.keep(1, handle, (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                cache = CallSiteCache.keep(1, (Object) null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, (Object) null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * This is the (Lookup, String, MethodType)CallSite type, which bootstrapCallSite's signature
     * matches.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Same as decryptSite0, but cached in cell 2.
     */
    private static String decryptSite1(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(2, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite2(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(3, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite3(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(4, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite4(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(5, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite5(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(6, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite6(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(7, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite7(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(8, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite8(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(9, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(9, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite9(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(10, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite10(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(11, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite11(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(12, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite12(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(13, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 14. The next decryptSite method skips cell 15, which constantBootstrapHandle
     * holds.
     */
    private static String decryptSite13(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(14, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(14, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Like bootstrapHandle, but looks up the method with constantBootstrapType and caches the
     * handle in cell 15; bootstrapCallSite uses this handle as each new site's first target.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(StringDecryptTag.class, "",
                    StringDecryptTag.constantBootstrapType());
                cache = CallSiteCache.keep(15, handle, (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                cache = CallSiteCache.keep(15, (Object) null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(15, (Object) null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * This is the (Lookup, MutableCallSite, String, Object[])Object type, which bootstrapString's
     * signature matches.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class,
            MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Same as decryptSite0, but cached in cell 16, the first cell after the one
     * constantBootstrapHandle holds.
     */
    private static String decryptSite14(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(16, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(16, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite15(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(17, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(17, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite16(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(18, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(18, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite17(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(19, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(19, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite18(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(20, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(20, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite19(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(21, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(21, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite20(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(22, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(22, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 23, the last of the 24 cells in CallSiteCache.cells.
     */
    private static String decryptSite21(int id, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                Object site = CallSiteCache.site(StringDecryptTag.bootstrapHandle(), MethodHandles.lookup(), "",
                    StringDecryptTag.decryptType());
                cache = CallSiteCache.keep(23, site, (LinkageError) null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(23, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
}
