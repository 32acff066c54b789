/*
 * Registers one recipe per material and product from a table of items, and the row strings handed
 * to each recipe are produced at run time by DES decryption of stored text. Each decryptSiteN call
 * links a MutableCallSite once, through a bootstrap handle. Its first invocation runs
 * bootstrapConstant, which decrypts the string and rebinds the site to a constant handle, so later
 * calls skip decryption. CallSiteLinker.cells caches the linked handles, sites and linkage errors
 * per slot, so every caller of a slot reuses its first outcome, success or failure. The static
 * initializer must finish first: it derives a DES key from seed, decrypts packed chunks into
 * encrypted, and sizes the decrypted cache that decrypt fills lazily.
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

public class CipherStrings6 {
  /**
   * Every key below is seed XORed with constants, so seed must be set before the static block
   * runs, which the textual order of the static initializers ensures.
   */
  private static final long seed = Bootstrap3.create(0x6bb0faa1da4ad00fL ^ 0x9e536f58a9ea36efL, 0x82ae3a1b1e551681L ^ 0x680e257fd61f96acL, MethodHandles.lookup().lookupClass()).getSeed(0xb572ab224edf4104L ^ 0xb572a9362ecdc0c1L);

  /**
   * Shape (int, long)String shared by every decrypt site; CallSiteLinker.site rejects a bootstrap
   * result whose target type differs from it.
   */
  private static MethodType decryptType() {
    return MethodType.methodType(String.class, new Class[] { int.class, long.class });
  }

  /**
   * Bootstrap shape (Lookup, String, MethodType) returning a CallSite, used to find the static
   * method that bootstrapSiteHandle caches.
   */
  private static MethodType bootstrapSiteType() {
    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }
  
  /**
   * Resolves and caches in slot 2 the static method of this class whose type is bootstrapSiteType.
   * A lookup failure becomes a LinkageError and is cached too, so later calls throw that same
   * error from get instead of retrying.
   */
  private static MethodHandle bootstrapSiteHandle() {
    CallSiteLinker linked = CallSiteLinker.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(CipherStrings6.class, "", bootstrapSiteType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinker.keep(2, null, CallSiteLinker.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(2, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * Slot 1 holds this site's CallSite, built once by calling the bootstrap handle with a lookup, a
   * name and decryptType. The target is fetched on every call, so after the first call rebinds it,
   * invokeExact returns the stored string and ignores var and key. invokeExact needs the exact
   * (int, long)String shape, which the cast and argument types supply. Any throwable is rethrown
   * unchanged through pass.
   */
  private static String decryptSite0(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(1, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(1, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * Same linking as decryptSite0 but kept in slot 3; slots 4 to 11 serve decryptSite2 to
   * decryptSite9 in order, so no two sites share a slot.
   */
  private static String decryptSite1(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(3, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite2(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(4, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite3(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(5, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite4(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(6, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite5(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(7, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite6(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(8, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite7(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(9, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite8(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(10, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }
  
  private static String decryptSite9(int var, long key) {
    CallSiteLinker linked = CallSiteLinker.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(11, null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(var, key);
    } catch (Throwable thrown) {
      throw CallSiteLinker.pass(thrown);
    }
  }

  /**
   * For each column x of grid, row 0 gives the material and each row y+1 a product; addRecipe gets
   * that product, the strings of names[y], then 'X' and the material. For example, x = 1 and y = 0
   * register grid[1][1] with names[0] and grid[0][1]. names needs at least grid.length - 1 rows,
   * here four rows for five grid rows.
   */
  public void applyToPairs(ActionRegistry action) {
    long key = seed ^ (0xdd5ab3739e0fdf1bL ^ 0xdd5afa178723cfe0L);
    for (int x = 0; x < this.grid[0].length; x++) {
      Item prev = this.grid[0][x];
      for (int y = 0; y < this.grid.length - 1; y++) {
        Item item = this.grid[y + 1][x];
        action.addRecipe(new ItemStack(item), new Object[] { 
              this.names[y], 
              'X', prev });
        if ($assertionsOff) {
          throw null;
        }
      } 
      if ($assertionsOff) {
        throw null;
      }
    } 
  }

  /**
   * Each string comes from its own decryptSite method, with int and long arguments folded with
   * seed so decrypt can recover the slot index. The sites and the cache are static, so later
   * instances reuse the strings decoded for the first one.
   */
  private String[][] names = new String[][] {
      new String[] { decryptSite0(1236322595 ^ 1236317485, 0x7b74d7535778d632L ^ 0x6e32f9dc4e0f5d98L ^ seed ^ 0x7b8cd8e36f98L), decryptSite1(1309484509 ^ 1309488133, 0x6f6c9daff9c4f92bL ^ 0x5e678c23384e1f55L ^ seed ^ 0x7b8cd8e36f98L) }, 
      new String[] { decryptSite2(-1097696586 ^ -1097708276, 0x57490fb64e4e5c6eL ^ 0x197a58730aa41c73L ^ seed ^ 0x7b8cd8e36f98L), decryptSite3(246311068 ^ 246297024, 0x50b75d800f162cd3L ^ 0x3950e45c99ab822aL ^ seed ^ 0x7b8cd8e36f98L), decryptSite4(1802048530 ^ 1802063182, 0x81d83b7e2f938e96L ^ 0xe83f82a2b92e206fL ^ seed ^ 0x7b8cd8e36f98L) }, 
      new String[] { decryptSite5(-65328493 ^ -65309745, 0x9c65d8a6cc2c2327L ^ 0xf582617a5a918ddeL ^ seed ^ 0x7b8cd8e36f98L), decryptSite6(942598016 ^ 942592058, 0xa9adc929289bf1b3L ^ 0xe79e9eec6c71b1aeL ^ seed ^ 0x7b8cd8e36f98L), decryptSite7(-910311148 ^ -910297426, 0x9b2d06aeb9548b0cL ^ 0xd51e516bfdbecb11L ^ seed ^ 0x7b8cd8e36f98L) }, 
      new String[] { decryptSite8(1358424117 ^ 1358421903, 0xd3e58da9ea45cd17L ^ 0x9dd6da6caeaf8d0aL ^ seed ^ 0x7b8cd8e36f98L), decryptSite9(1717038339 ^ 1717033657, 0xf3f64b5a6bbc292L ^ 0x410c3370e251828fL ^ seed ^ 0x7b8cd8e36f98L) } }; 

  /**
   * Filled by the static initializer with one first-stage string per chunk; decrypt reads entry
   * idx as ISO-8859-1 bytes and decrypts it again.
   */
  private static final String[] encrypted;

  /**
   * Lazy cache parallel to encrypted; a null entry means that slot is not decrypted yet.
   */
  private static final String[] decrypted;

  // First row holds the materials; each further row holds what one pattern makes from them
  private Item[][] grid = new Item[][] { new Item[] { Items.leather, Items.ironIngot, Items.diamond, Items.goldIngot }, new Item[] { Items.leatherHelmet, Items.ironHelmet, Items.diamondHelmet, Items.goldHelmet }, new Item[] { Items.leatherChestplate, Items.ironChestplate, Items.diamondChestplate, Items.goldChestplate }, new Item[] { Items.leatherLeggings, Items.ironLeggings, Items.diamondLeggings, Items.goldLeggings }, new Item[] { Items.leatherBoots, Items.ironBoots, Items.diamondBoots, Items.goldBoots } };

  /**
   * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id, so each thread reinitialises
   * its own Cipher rather than another thread's.
   */
  private static final Map threadCiphers = new HashMap<Object, Object>(13);

  /**
   * Never assigned in this class, so it stays false: the throw null branches do not run, and the
   * do-while below repeats until a break leaves it.
   */
  private static boolean $assertionsOff;

  static {
    try {
      // First-stage key, separate from the per-string keys that decrypt receives.
      long key = seed ^ (0x7134ddbfb665da24L ^ 0x7134d851437a0b64L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      // Bytes are taken most significant first: for key 0x0102030405060708, keyBytes becomes 01
      // through 08, since shifting left by 8*i and then right by 56 isolates byte i.
      keyBytes[0] = (byte)(int)(key >>> 56);
      for (int i0 = 1; i0 < 8; i0++) {
        keyBytes[i0] = (byte)(int)(key << i0 * 8 >>> 56);
        if ($assertionsOff) {
          throw null;
        }
      }
      // CBC with an eight-byte zero IV; doFinal strips the PKCS5 padding, so each chunk's byte
      // length must be a multiple of eight.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Only four slots, so the two blocks together may hold at most four chunks.
      String[] strings = new String[4];
      int count = 0;
      String data = "";
      int length = data.length();
      // The first chunk of each block is 16 characters long; later lengths come from the data
      // itself.
      int chunk = 16;
      int pos = -1;
      // Two packed blocks of encrypted chunks; every chunk after the first is preceded by its length
      outer: while (true) {
        // pos starts at -1 so this lands on 0 for the first chunk; for later chunks it skips the
        // length character just read.
        pos++;
        String piece = data.substring(pos, pos + chunk);
        // -1 marks the first block, which the default branch handles; 0 marks the second.
        int block = -1;
        if ($assertionsOff) {
          throw null;
        }
        do {
          String value = bytesToString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
          switch (block) {
            case 0:
              strings[count++] = value;
              if ((pos += chunk) < length) {
                // Example: after a 16-character first chunk at 0, pos is 16, the character there
                // gives the next length, say 24, and after the increment the next piece spans 17
                // to 40.
                chunk = data.charAt(pos);
                if ($assertionsOff) {
                  throw null;
                }
                break;
              }
              // End of the second block: publishes the chunks and a same-sized cache, assigning
              // each final field exactly once.
              encrypted = strings;
              decrypted = new String[4];
              if ($assertionsOff) {
                throw null;
              }
              break outer;
            default:
              strings[count++] = value;
              if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                if ($assertionsOff) {
                  throw null;
                }
                continue outer;
              }
              // First block used up: switch to the second and reset the cursor, so the steps after
              // the switch read its 16-character first chunk with block set to 0.
              data = "";
              length = data.length();
              chunk = 16;
              pos = -1;
              break;
          }
          pos++;
          piece = data.substring(pos, pos + chunk);
          block = 0;
        } while (!$assertionsOff);
        throw null;
      }
    } catch (Throwable thrown) {
      // Failures leave through rethrow unchanged; the JVM then wraps any that are not Errors in
      // ExceptionInInitializerError.
      throw rethrow(thrown);
    }
  }

  private static String decrypt(int var, long key) {
    try {
      // Only the low 15 bits of key enter the index: for var 25515 and a key ending in 0x0001, idx
      // = 25515 ^ 1 ^ 25512 = 2.
      int idx = var ^ (int)(key & 0x7FFFL) ^ 25512;
      if (decrypted[idx] == null) {
        Cipher cipher;
        SecretKeyFactory keyFactory;
        IvParameterSpec iv;
        try {
          Long t = Long.valueOf(Thread.currentThread().getId());
          Object[] ctx = (Object[])threadCiphers.get(t);
          // A thread's first call builds its cipher objects; its later calls reuse them.
          if (ctx == null) {
            ctx = new Object[] { 
                Cipher.getInstance("DES/CBC/PKCS5Padding"), 

                SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
            threadCiphers.put(t, ctx);
          } 
          cipher = (Cipher)ctx[0];
          keyFactory = (SecretKeyFactory)ctx[1];
          iv = (IvParameterSpec)ctx[2];
        } catch (Exception e) {
          throw new RuntimeException("", e);
        } 
        if ($assertionsOff) {
          throw null;
        }
        byte[] keyBytes = new byte[8];
        // Same byte order as in the static initializer, but taken from the per-call key.
        keyBytes[0] = (byte)(int)(key >>> 56);
        for (int i0 = 1; i0 < 8; i0++) {
          keyBytes[i0] = (byte)(int)(key << i0 * 8 >>> 56);
          if ($assertionsOff) {
            throw null;
          }
        } 
        DESKeySpec keySpec = (new DESKeySpec(keyBytes));
        SecretKey key0 = (keyFactory).generateSecret(keySpec);
        // Reinitialising with this call's key detaches the reused Cipher from the previous call's
        // key.
        cipher.init(Cipher.DECRYPT_MODE, key0, iv);
        byte[] data = encrypted[idx].getBytes("ISO-8859-1");
        // Storing the result makes later calls with the same idx skip all cipher work.
        decrypted[idx] = bytesToString(cipher.doFinal(data));
      } 
      return decrypted[idx];
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static String bytesToString(byte[] bytes) {
    int p = 0;
    char[] chars = new char[bytes.length];
    int len = bytes.length;
    for (int i = 0; i < len; i++) {
      // Masking to 0..255 undoes sign extension; values under 192, including 128 to 191, each
      // become one char.
      int c = 255 & bytes[i];
      if (c < 192) {
        chars[p++] = (char)c;
        if ($assertionsOff) {
          throw null;
        }
      } else if (c < 224) {
        // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        chars[p++] = (char)((c & 31) << 6 | bytes[++i] & 63);
        if ($assertionsOff) {
          throw null;
        }
      } else if (i < len - 2) {
        // Three-byte form, used only when two more bytes follow; a lead byte of 224 or more near
        // the end is dropped.
        chars[p++] = (char)((c & 15) << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
      } 
      if ($assertionsOff) {
        throw null;
      }
    } 
    // p can be smaller than bytes.length because multi-byte forms consume several bytes per char.
    return new String(chars, 0, p);
  }

  /**
   * asCollector packs the call arguments into one Object[], and insertArguments puts lookup, the
   * site itself and name in front. explicitCastArguments then fits the result to methodType, so
   * the callee can replace the target of the very site it was called through.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
    CallSite site = new MutableCallSite(methodType);
    try {
      MethodHandle target = bootstrapHandle();
      target = target.asCollector(Object[].class, methodType.parameterCount());
      target = MethodHandles.insertArguments(target, 0, new Object[] { lookup, site, name });
      target = MethodHandles.explicitCastArguments(target, methodType);
      site.setTarget(target);
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder(String.valueOf("")).append("").append(name).append("").append(methodType.toString()).toString(), e);
    } 
    if ($assertionsOff) {
      throw null;
    }
    return site;
  }

  /**
   * Slot 0 caches the static method of this class matching bootstrapType, or its lookup error,
   * just as bootstrapSiteHandle uses slot 2.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinker linked = CallSiteLinker.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(CipherStrings6.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinker.keep(0, null, CallSiteLinker.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinker.keep(0, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameterTypes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * args holds the boxed int and long of the first call. dropArguments gives the constant handle
   * the (int, long) parameters the site type needs. Once it is set, later calls through that site
   * return value without calling decrypt; the first call returns value directly.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
    String value = decrypt(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
    MethodHandle methodHandle = MethodHandles.constant(String.class, value);
    Class[] parameterTypes = { int.class, long.class };
    methodHandle = MethodHandles.dropArguments(methodHandle, 0, parameterTypes);
    callSite.setTarget(methodHandle);
    return value;
  }

  /**
   * T is erased, so the cast is unchecked and thrown leaves as it is, checked or not; callers
   * write throw rethrow(t) so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

  private static final class CallSiteLinker {
    final Object value;

    final LinkageError error;

    /**
     * Twelve slots: 0 for bootstrapHandle, 2 for bootstrapSiteHandle, and 1 and 3 to 11 for the
     * ten decrypt sites.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);

    CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps whichever outcome is stored first, and reading the cell back makes
     * racing threads all return that winner.
     */
    static CallSiteLinker keep(int idx, Object value, LinkageError error) {
      cells.compareAndSet(idx, null, new CallSiteLinker(value, error));
      return cells.get(idx);
    }

    /**
     * A cached error is rethrown on every get, so a failed link fails the same way each time.
     */
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }

    /**
     * args[2] must be the expected MethodType; a result that is not a CallSite, or whose target
     * has another type, is rejected. Errors pass through, and other throwables become
     * BootstrapMethodError.
     */
    static Object site(MethodHandle target, Object... args) {
      try {
        Object object = target.invokeWithArguments(args);
        if (!(object instanceof CallSite))
          throw new ClassCastException(); 
        if (!((CallSite)object).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }

    static Object constant(MethodHandle target, Object... args) {
      try {
        if (target.type().parameterCount() < 2 || 
          target.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        // identity of the class in args[2] casts the target's result to that type.
        return MethodHandles.identity((Class)args[2]).invoke(target.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }

    /**
     * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException get their matching error, and anything else
     * gets IncompatibleClassChangeError. The cause is the original cause or, if none, the
     * exception itself.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError)
        return (LinkageError)exception.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException)
        error = new IllegalAccessError(exception.getMessage()); 
      if (exception instanceof NoSuchMethodException)
        error = new NoSuchMethodError(exception.getMessage()); 
      if (exception instanceof NoSuchFieldException)
        error = new NoSuchFieldError(exception.getMessage()); 
      error.initCause((exception.getCause() != null) ? exception.getCause() : exception);
      return error;
    }

    /**
     * Same unchecked throw as rethrow, for use inside the linker.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }
  }
}
