/*
 * Builds and caches a Gson for reading node definitions from JSON. The constructor registers
 * adapters for Node, Preferences and enums. registerAdapter adds a named deserializer, stores its
 * target class under the deserializer's name, and drops the built Gson so the next read rebuilds
 * it. deserialize picks the entry whose name matches the requested key, reads the nested object as
 * that class and returns it as a LayerSource. Its error messages come from an encrypted string
 * table that is decrypted lazily per index and pinned through call sites held in LinkageCells.
 */
package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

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

public class GsonRegistry {
  /**
   * Collects every adapter; a Gson built from it only sees adapters registered before that build.
   */
  private final GsonBuilder builder;
  /**
   * Null until getGson builds it, and set back to null by registerAdapter.
   */
  private Gson gson;
  /**
   * Maps a deserializer's name to an AdapterEntry holding its target class, which deserialize
   * passes to fromJson.
   */
  private final KeyedCollection adapters;
  /**
   * Computed once at class load; the string table key and every per-method seed below are derived
   * from it by XOR.
   */
  private static final long key = Bootstrap3.forClass(0xadb061c0440e895aL ^ 0x43521eadad952550L, 0xed393bdd78964052L ^ 0xcce2246e4e3283fdL, MethodHandles.lookup().lookupClass()).derive(0xa6adebc9284cc70dL ^ 0xa6adbdb61249285bL);
  private static final String[] strings;
  /**
   * Same length as strings; a slot stays null until its first decryption.
   */
  private static final String[] decoded;

  /**
   * Keyed by thread id; each value is a three-slot array of Cipher, SecretKeyFactory and IV, so
   * each thread reuses its own Cipher.
   */
  private static final Map threadCache = new HashMap<>((int) ((long) 1493266509 ^ 1493266496));

  /**
   * The Gson itself is not built here; getGson builds it on the first read.
   */
  public GsonRegistry() {
    this.adapters = new BaseMap();
    this.builder = new GsonBuilder();
    this.builder.registerTypeHierarchyAdapter(Node.class, new NodeAdapter());
    this.builder.registerTypeHierarchyAdapter(Preferences.class, new PreferencesAdapter());
    this.builder.registerTypeAdapterFactory(new EnumNameAdapterFactory());
  }

  // decodes modified UTF-8 bytes into a string
  private static String decodeBytes(byte[] bytes) {
    // i counts characters written; each character takes at least one byte, so bytes.length chars
    // is always enough room.
    int i = (int) ((long) 2027221427 ^ 2027221427);
    char[] chars = new char[bytes.length];
    int pos = (int) ((long) -2039782073 ^ -2039782073);
    while (pos < bytes.length) {
      int b = bytes[pos] & (int) ((long) 1396513275 ^ 1396513028);
      // The lead byte picks one of three forms: a single-byte character, a two-byte form that
      // reads one more byte, or a three-byte form that reads two more.
      if (b < (int) ((long) 1047095206 ^ 1047095142)) {
        chars[i++] = (char) b;
      } else if (b < (int) ((long) 1950893379 ^ 1950893475)) {
        chars[i++] = (char) (((char) b & (int) ((long) 1776505461 ^ 1776505450)) << (int) ((long) -1913441915 ^ -1913441917) | (char) (bytes[++pos] & (int) ((long) 600128670 ^ 600128673)));
      } else if (pos < bytes.length - (int) ((long) 1260645561 ^ 1260645563)) {
        chars[i++] = (char) ((((char) b & (int) ((long) 601813602 ^ 601813613)) << (int) ((long) -913425815 ^ -913425819)) | (char) (bytes[++pos] & (int) ((long) 679821160 ^ 679821143)) << (int) ((long) -1701013145 ^ -1701013151) | (char) (bytes[++pos] & (int) ((long) -1661388006 ^ -1661387995)));
      }
      // Steps past the lead byte; the multi-byte branches have already stepped past their extra
      // bytes.
      ++pos;
    }
    // Only the first i characters are used, so the unused tail of chars is dropped.
    return new String(chars, (int) ((long) -2040921360 ^ -2040921360), i);
  }

  // decrypts the packed string table, stored as two length-prefixed chunk lists
  static {
    try {
      long seed = key ^ (0x5f198581b5264c93L ^ 0x5f19e6ffb37a31acL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // Spreads the seed into eight key bytes, most significant first: a seed of
      // 0x0102030405060708 gives the bytes 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (seed >>> 56);
      for (int b = 1; b < 8; b++) {
        keyBytes[b] = (byte) (seed << b * 8 >>> 56);
      }
      cipher.init((int) ((long) -1402528325 ^ -1402528327), keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -2143023499 ^ -2143023491)]));

      // Holds at most four entries; a fifth would throw ArrayIndexOutOfBoundsException.
      String[] values = new String[4];
      int count = 0;
      String packed = "";
      int length = "".length();
      int chunkLength = 64;
      int pos = -1;
      boolean secondPart = false;

      while (true) {
        pos++;
        String chunk = packed.substring(pos, pos + chunkLength);
        values[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        // After each chunk, the char that follows gives the next chunk's length; when the string
        // is used up the list ends.
        if ((pos += chunkLength) < length) {
          chunkLength = packed.charAt(pos);
          continue;
        }
        // The end of the first list switches to the second with its own starting length; the end
        // of the second leaves the loop.
        if (secondPart) {
          break;
        }
        secondPart = true;
        packed = "";
        length = "".length();
        chunkLength = 72;
        pos = -1;
      }

      // decoded matches strings in size, so an index valid for one is valid for the other.
      strings = values;
      decoded = new String[4];
    } catch (Throwable $ex) {
      // Passes any failure on as it is, checked or not, so initialisation of the class fails with
      // it.
      throw rethrow($ex);
    }
  }

  // bootstrap target: decrypts once, then pins the call site to the result
  private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
    String value = decryptString((Integer) args[0], (Long) args[1]);
    MethodHandle handle = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] {int.class, long.class}));
    return value;
  }

  /**
   * The initial target is resolveConstant with lookup, site and name bound in front and the
   * remaining arguments gathered into an Object array, cast to the site's type.
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] {lookup, site, name}), type));
    } catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
    return site;
  }

  /**
   * Works out the table index from both arguments, then returns the stored text or decrypts it
   * once with a key built from seed as in the static block.
   */
  private static String decryptString(int index, long seed) {
    try {
      index = index ^ (int) (seed & (0x58dee04c0f84a74eL ^ 0x58dee04c0f84d8b1L)) ^ (int) ((long) 1753347059 ^ 1753320860);

      // Only the first request for an index decrypts; later ones return the stored string.
      if (decoded[index] == null) {
        Object[] threadState;
        try {
          Long threadId = Thread.currentThread().getId();
          threadState = (Object[]) threadCache.get(threadId);

          // A thread's first decryption creates its own Cipher, key factory and IV and stores them
          // under its id.
          if (threadState == null) {
            threadState = new Object[3];
            threadState[(int) ((long) -634720263 ^ -634720263)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            threadState[(int) ((long) 617689585 ^ 617689584)] = SecretKeyFactory.getInstance("DES");
            threadState[(int) ((long) 22872238 ^ 22872236)] = new IvParameterSpec(new byte[(int) ((long) -1211708590 ^ -1211708582)]);
            threadCache.put(threadId, threadState);
          }
        } catch (Exception e) {
          throw new RuntimeException("", e);
        }

        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (seed >>> 56);
        for (int b = 1; b < 8; b++) {
          keyBytes[b] = (byte) (seed << b * 8 >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);

        // The key is rebuilt from seed on every decryption; only the Cipher, factory and IV are
        // reused.
        SecretKey secretKey = ((SecretKeyFactory) threadState[(int) ((long) 1958681538 ^ 1958681539)]).generateSecret(keySpec);
        ((Cipher) threadState[(int) ((long) 244364181 ^ 244364181)]).init((int) ((long) 1377685369 ^ 1377685371), secretKey, (IvParameterSpec) threadState[(int) ((long) 1069299068 ^ 1069299070)]);
        // ISO-8859-1 maps each char below 256 to one byte, giving back the raw encrypted bytes.
        byte[] encryptedBytes = strings[index].getBytes("ISO-8859-1");
        decoded[index] = decodeBytes(((Cipher) threadState[(int) ((long) 1505191163 ^ 1505191163)]).doFinal(encryptedBytes));
      }

      return decoded[index];
    } catch (Throwable $ex) {
      throw rethrow($ex);
    }
  }

  /**
   * Returns its argument as is, so deserialize rethrows the same exception object.
   */
  private static IllegalArgumentException unwrap(IllegalArgumentException ex) {
    return ex;
  }

  public void registerAdapter(NamedDeserializer namedDeserializer, Class clazz) {
    // The entry keeps this registry, the deserializer and the class; the class is what deserialize
    // later hands to fromJson.
    this.adapters.put(namedDeserializer.getName(), new AdapterEntry(this, namedDeserializer, clazz));
    this.builder.registerTypeAdapter(clazz, namedDeserializer);
    // Drops the built Gson, since it was created before this adapter was added.
    this.gson = null;
  }

  /**
   * The unchecked cast lets any Throwable leave a method that declares none; callers write throw
   * rethrow(x) only to satisfy the compiler, since it never returns.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }

  /**
   * Checks in order: a null key throws; a key absent from data returns null; a value that is not
   * an object throws with the key and value in the message; a key with no registered adapter
   * throws. For data {"a": {...}} with "a" registered, the inner object is read as that entry's
   * class.
   */
  public LayerSource deserialize(String nodeType, JsonObject data) {
    long seed = key ^ (0xa24962a2391c40fcL ^ 0xa2492eebb706e69cL);
    try {
      if (nodeType == null) {
        throw new IllegalArgumentException(decryptSite0((int) ((long) -1804397951 ^ -1804387316), 0x1b999371576bb5a9L ^ 0x277b3cfc1f464058L ^ seed));
      }

      // A null data throws NullPointerException here, not IllegalArgumentException.
      boolean isObject = data.has(nodeType);

      if (!isObject) {
        return null;
      }
      isObject = data.get(nodeType).isJsonObject();

      if (!isObject) {
        throw new IllegalArgumentException(decryptSite1((int) ((long) 993401516 ^ 993396705), 0xe2cc6c74c6bdf520L ^ 0xaaf7d5598cd63312L ^ seed) + nodeType + decryptSite2((int) ((long) -4576927 ^ -4554886), 0x59647c0f39834483L ^ 0x4967dd7058c7c9e5L ^ seed) + data.get(nodeType));
      }

      AdapterEntry entry = (AdapterEntry) this.adapters.get(nodeType);

      if (entry == null) {
        throw new IllegalArgumentException(decryptSite3((int) ((long) -2061310804 ^ -2061328332), 0xad34293cebab2e9aL ^ 0x83b8dcdca0a0317cL ^ seed) + nodeType + "");
      }

      // The cast throws ClassCastException if the registered class does not produce a LayerSource.
      return (LayerSource) this.getGson().fromJson(data.getAsJsonObject(nodeType), entry.type);
    } catch (IllegalArgumentException ex) {
      throw unwrap(ex);
    }
  }

  private Gson getGson() {
    long seed = key ^ (0xe892d72ce91a5697L ^ 0xe8928562bfb3d26bL);
    // Built on first use after construction or after any registerAdapter call.
    if (this.gson == null) {
      this.gson = this.builder.create();
    }
    return this.gson;
  }

  /**
   * Slot 0 keeps the handle or the linkage failure, so later calls return the same handle or throw
   * the same error.
   */
  private static MethodHandle constantBootstrapHandle() {
    LinkageCells cell = LinkageCells.cells.get(0);
    if (cell != null) {
      return (MethodHandle) cell.get();
    }
    try {
      MethodHandle target = MethodHandles.lookup().findStatic(GsonRegistry.class, "", constantBootstrapType());
      cell = LinkageCells.keep(0, target, null);
    } catch (ReflectiveOperationException e) {
      // Reflective failures are turned into the matching LinkageError before being stored.
      cell = LinkageCells.keep(0, null, LinkageCells.failure(e));
    } catch (LinkageError e) {
      cell = LinkageCells.keep(0, null, e);
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType constantBootstrapType() {
    return MethodType.methodType(
            Object.class,
            new Class<?>[] {
                    MethodHandles.Lookup.class,
                    MutableCallSite.class,
                    String.class,
                    Object[].class
            }
    );
  }

  /**
   * Slot 1 keeps this method's call site; invokeExact needs exactly the (int, long) to String type
   * that decryptType gives, which the cast and arguments match.
   */
  private static String decryptSite0(int id, long key) {
    LinkageCells cell = LinkageCells.cells.get(1);
    if (cell == null) {
      try {
        cell = LinkageCells.keep(1, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e) {
        cell = LinkageCells.keep(1, null, e);
      }
    }
    try {
      // Any throwable from the target, including a decryption failure, passes through unchanged.
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw LinkageCells.pass(t);
    }
  }

  /**
   * Slot 2 caches the bootstrap handle that all four decryptSite methods share.
   */
  private static MethodHandle siteBootstrapHandle() {
    LinkageCells cell = LinkageCells.cells.get(2);
    if (cell != null) {
      return (MethodHandle) cell.get();
    }
    try {
      MethodHandle target = MethodHandles.lookup().findStatic(GsonRegistry.class, "", siteBootstrapType());
      cell = LinkageCells.keep(2, target, null);
    } catch (ReflectiveOperationException e) {
      cell = LinkageCells.keep(2, null, LinkageCells.failure(e));
    } catch (LinkageError e) {
      cell = LinkageCells.keep(2, null, e);
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType siteBootstrapType() {
    return MethodType.methodType(
            CallSite.class,
            new Class<?>[] {
                    MethodHandles.Lookup.class,
                    String.class,
                    MethodType.class
            }
    );
  }

  private static MethodType decryptType() {
    return MethodType.methodType(
            String.class,
            new Class<?>[] {
                    Integer.TYPE,
                    Long.TYPE
            }
    );
  }

  /**
   * Same as decryptSite0, on slot 3 with its own call site.
   */
  private static String decryptSite1(int id, long key) {
    LinkageCells cell = LinkageCells.cells.get(3);
    if (cell == null) {
      try {
        cell = LinkageCells.keep(3, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e) {
        cell = LinkageCells.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw LinkageCells.pass(t);
    }
  }

  /**
   * Same as decryptSite0, on slot 4 with its own call site.
   */
  private static String decryptSite2(int id, long key) {
    LinkageCells cell = LinkageCells.cells.get(4);
    if (cell == null) {
      try {
        cell = LinkageCells.keep(4, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e) {
        cell = LinkageCells.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw LinkageCells.pass(t);
    }
  }

  /**
   * Same as decryptSite0, on slot 5 with its own call site.
   */
  private static String decryptSite3(int id, long key) {
    LinkageCells cell = LinkageCells.cells.get(5);
    if (cell == null) {
      try {
        cell = LinkageCells.keep(5, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError e) {
        cell = LinkageCells.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw LinkageCells.pass(t);
    }
  }

  /**
   * A slot's content: either a linked value or the LinkageError that stopped linking.
   */
  private static final class LinkageCells {
    /**
     * Six slots: 0 for the constant bootstrap handle, 2 for the site bootstrap handle, and 1, 3, 4
     * and 5 for the four decryptSite call sites.
     */
    static final AtomicReferenceArray<LinkageCells> cells = new AtomicReferenceArray<>(6);

    final Object value;
    final LinkageError error;

    LinkageCells(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkageCells keep(int id, Object target, LinkageError error) {
      // Only the first cell stored in a slot sticks; a thread that loses the race gets the
      // winner's cell, so all threads use one handle or site per slot.
      cells.compareAndSet(id, null, new LinkageCells(target, error));
      return (LinkageCells) cells.get(id);
    }

    Object get() {
      if (error != null) {
        // A failed link fails every later use with the same error object.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        // The bootstrap must return a CallSite whose target type equals the requested type, which
        // is args[2] in the calls above; Errors pass as they are and anything else is wrapped in
        // BootstrapMethodError.
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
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

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A cause that is already a LinkageError is returned directly; otherwise the most specific
      // error is chosen, later checks overriding IncompatibleClassChangeError, and its cause is
      // set to the original cause or the exception itself.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * Same unchecked-cast rethrow as rethrow, used by the decryptSite methods.
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
      throw (T) e;
    }
  }
}
