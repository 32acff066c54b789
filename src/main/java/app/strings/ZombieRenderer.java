/*
 * Chooses a texture identifier for an entity cast to Cat, and produces the strings it needs by
 * decrypting them at run time. The static initializer derives a DES key from seedKey and decrypts
 * chunks of a packed string into encodedStrings. It then builds the eight ResourceIdentifier
 * fields through the stringSite methods. Each stringSite links a MutableCallSite once; on first
 * use that site's target calls bootstrapConstant, which decrypts the entry through decryptString
 * and rebinds the site to a constant. CallSiteLinkage keeps the linked sites and handles in shared
 * slots, and resolve only reads identifiers that are already built.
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

public class ZombieRenderer extends EntityRenderer {
  private static final ResourceIdentifier keyedA;
  private static final ResourceIdentifier keyedB;
  private static final ResourceIdentifier keyedC;
  /**
   * Entries produced by the first decryption pass; decryptString decrypts an entry again under a
   * key taken from its seed argument, so these are not yet readable text.
   */
  private static final String[] encodedStrings;
  private static final ResourceIdentifier keyedD;
  /**
   * Every key in this class is seedKey XORed with a per-use constant, so any change to how it is
   * derived changes every decrypted string.
   */
  private static final long seedKey = Bootstrap3.forClass(0x5b5fa5c759cbcfe5L ^ 0xe1e20496e84e743eL, 0xc22df85acf243f0bL ^ 0xc51f3562e6d7b925L, MethodHandles.lookup().lookupClass()).deriveKey(0x1e6329c98e9407eL ^ 0x1e660a82c90cd06L);
  private static final ResourceIdentifier keyedE;
  /**
   * Maps a thread id to that thread's cipher, key factory and IV, so each thread inits and runs
   * its own Cipher and never touches one whose state another thread is changing.
   */
  private static final Map threadParams;
  private static final ResourceIdentifier keyedF;
  /**
   * Cache parallel to encodedStrings by index; a slot stays null until decryptString first
   * decrypts it.
   */
  private static final String[] decodedStrings;
  private static final ResourceIdentifier keyedG;
  private static final ResourceIdentifier keyedH;

  public static boolean assertionsDisabled;

  // Decrypts the packed string table and builds the resource identifiers
  static {
    try {
      long key = seedKey ^ (0xec9a4bd89524efe7L ^ 0xec9a5a6167067fe4L);
      threadParams = new HashMap<>((int) ((long) -211387261 ^ -211387250));
      Cipher sharedCipher;
      // The same Cipher decrypts every chunk; doFinal returns it to its initialized state, so each
      // chunk is decrypted under the same key and IV.
      Cipher cipher = sharedCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = (int) ((long) 1482813191 ^ 1482813189);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // the DES key is the bytes of the derived key, high byte first
      byte[] keyBytes = new byte[(int) ((long) -1400853798 ^ -1400853806)];
      keyBytes[(int) ((long) 767973384 ^ 767973384)] = (byte) (int) (key >>> (int) ((long) 1070445455 ^ 1070445495));
      int i = (int) ((long) 1974007674 ^ 1974007675);
      while (i < (int) ((long) 2095453217 ^ 2095453225)) {
        keyBytes[i] = (byte) (int) (key << i * (int) ((long) -389212110 ^ -389212102)
            >>> (int) ((long) -1094988341 ^ -1094988301));
        i++;
        if (assertionsDisabled) {
          throw null;
        }
      }

      // The cipher must be initialized before the loop, because the loop calls doFinal on it
      // straight away.
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[(int) ((long) 977368277 ^ 977368285)]));
      // The array size is fixed, and any slot the loop never reaches stays null.
      String[] results = new String[(int) ((long) 969368113 ^ 969368120)];
      int charPosition = (int) ((long) -1027780506 ^ -1027780506);
      String packed = "";
      int stringLength = "".length();
      int chunkLength = (int) ((long) -1564371214 ^ -1564371278);
      // After each chunk, position sits on the char that holds the next chunk's length, and the
      // pre-increment at the top of the loop steps past that char.
      int position = (int) ((long) 1233655428 ^ -1233655429);
      l1:
      while (true) {
        position++;
        // If a chunk runs past the end of packed, substring throws, and the outer catch rethrows
        // that exception unchanged.
        String currentChunk = packed.substring(position, position + chunkLength);
        int validity = (int) ((long) 908419113 ^ -908419114);
        if (assertionsDisabled) {
          throw null;
        }
        do {
          // ISO-8859-1 turns each char into exactly one byte, so ciphertext stored in a String
          // reaches the cipher unchanged; interning shares equal entries.
          String entry = bytesToString(sharedCipher.doFinal(currentChunk.getBytes("ISO-8859-1"))).intern();
          // Case 0 finishes the work and builds the identifiers; any other validity value stores
          // the entry and either continues or moves to the next packed segment.
          switch (validity) {
          case 0:
            results[charPosition++] = entry;
            if ((position += chunkLength) < stringLength) {
              chunkLength = packed.charAt(position);
              if (assertionsDisabled) {
                throw null;
              }
              break;
            }
            // Both arrays are assigned before any stringSite call, because decryptString indexes
            // encodedStrings and decodedStrings by the same index.
            encodedStrings = results;
            decodedStrings = new String[(int) ((long) 1413709506 ^ 1413709515)];
            if (assertionsDisabled) {
              throw null;
            }
            // Each identifier takes a string id plus a key mixed with this method's key, and the
            // stringSite call decrypts the text on its first call.
            keyedH = new ResourceIdentifier(stringSite0((int) ((long) 624830617 ^ 624846044), 0xf40709d51703c3dbL ^ 0xd2c1c714bc8d6a76L ^ key));
            keyedF = new ResourceIdentifier(stringSite1((int) ((long) -1892371357 ^ -1892368316), 0x10faed53691c7e11L ^ 0x233b7acc4f1f6fddL ^ key));
            keyedB = new ResourceIdentifier(stringSite2((int) ((long) 818459228 ^ 818450293), 0x17aaa37c656ef156L ^ 0x231917286996a993L ^ key));
            keyedE = new ResourceIdentifier(stringSite3((int) ((long) 324953371 ^ 324946516), 0xa98425d4b18a8f1aL ^ 0xa62818d6cdc945b1L ^ key));
            keyedA = new ResourceIdentifier(stringSite4((int) ((long) -235109105 ^ -235101258), 0x75ca9074058d472aL ^ 0x1f0138218f9f0479L ^ key));
            keyedC = new ResourceIdentifier(stringSite5((int) ((long) -1962993476 ^ -1962983324), 0xa18b8a74f7d17693L ^ 0xb05c49ab77decba4L ^ key));
            keyedD = new ResourceIdentifier(stringSite6((int) ((long) -220601871 ^ -220599506), 0x9dbb0e66054ba81cL ^ 0xa2c4439ddb1ec72dL ^ key));
            keyedG = new ResourceIdentifier(stringSite7((int) ((long) 964317099 ^ 964308155), 0xcf1f3ef7a6b26f7L ^ 0x1f9d187904df200eL ^ key));
            break l1;
          default:
            results[charPosition++] = entry;
            if ((position += chunkLength) < stringLength) {
              chunkLength = packed.charAt(position);
              if (assertionsDisabled) {
                throw null;
              }
              continue l1;
            }

            // Once the current packed string runs out, the default branch loads the next segment
            // and resets the length and position to read from its start.
            packed = "";
            stringLength = "".length();
            chunkLength = (int) ((long) -1928278810 ^ -1928278866);
            position = (int) ((long) 780162908 ^ -780162909);
            break;
          }

          position++;
          currentChunk = packed.substring(position, position + chunkLength);
          // Zeroing validity sends the end of the next segment to case 0, which publishes the
          // arrays.
          validity = (int) ((long) 1251744817 ^ 1251744817);
        } while (!assertionsDisabled);

        throw null;
      }
    } catch (Throwable thrown) {
      // rethrow throws the caught Throwable itself, checked exceptions included, so class
      // initialization fails with the original cause.
      throw rethrow(thrown);
    }
  }

  // Uses the named identifier when the entity's name matches, else the one for its variant
  protected ResourceIdentifier resolve(Cat entity) {
    // Key for the one string that this method decrypts.
    long key = seedKey ^ (0xd16579ea527e76a2L ^ 0xd1656cd9c549bc47L);
    String name = ChatFormat.stripFormatting(entity.getCustomName());
    int variant;
    chosen: {
      byVariant: {
        try {
          // A null stripped name skips the name test and falls through to the variant switch.
          if (name == null) {
            break byVariant;
          }
        } catch (PayloadException e) {
          // passThrough returns its argument, so the same PayloadException propagates unchanged.
          throw passThrough(e);
        }
        if (assertionsDisabled) {
          throw null;
        }
        try {
          // variant briefly serves as a match flag; a name equal to the decrypted string returns
          // keyedD whatever the entity's variant.
          variant = name.equals(stringSite8((int) ((long) -1712793792 ^ -1712790233), 0x14db76b0578f506bL ^ 0x605d6e0c41375d07L ^ key)) ? 1 : 0;
          if (variant == 0) {
            break byVariant;
          }
        } catch (PayloadException e) {
          throw passThrough(e);
        }
        try {
          if (assertionsDisabled) {
            throw null;
          }
          return keyedD;
        } catch (PayloadException e) {
          throw passThrough(e);
        }
      }
      // Reached when there is no name or the name does not match; only here does variant hold the
      // entity's real variant.
      variant = entity.getVariant();
    }
    // For example, variant 3 returns keyedC, 99 returns keyedG, and 0 or 7 falls to keyedH.
    switch (variant) {
    case 1:
      return keyedF;
    case 2:
      return keyedB;
    case 3:
      return keyedC;
    case 4:
      return keyedE;
    case 5:
      return keyedA;
    case 99:
      return keyedG;
    default:
      return keyedH;
    }
  }

  public ZombieRenderer(EntityRenderManager renderManager, ModelBase model, float shadowSize) {
    super(renderManager, model, shadowSize);
  }

  /**
   * Builds one char from a one-, two- or three-byte sequence, choosing the length by the value of
   * the lead byte. A lead byte that needs three bytes is dropped when too few bytes remain, so
   * count can end below bytes.length.
   */
  private static String bytesToString(byte[] bytes) {
    int count = (int) ((long) 1339712048 ^ 1339712048);
    int length;
    char[] chars = new char[length = bytes.length];
    int index = (int) ((long) -439694097 ^ -439694097);
    while (index < length) {
      int value;
      // Masking turns the signed byte into an unsigned value before it is compared with the two
      // bounds.
      if ((value = (int) ((long) 1813514436 ^ 1813514299) & bytes[index]) < (int) ((long) 1285597721 ^ 1285597913)) {
        chars[count++] = (char) value;
        if (assertionsDisabled) {
          throw null;
        }
      } else if (value < (int) ((long) -778495144 ^ -778495048)) {
        // The high bits of the lead byte are shifted up and joined with the masked bits of the
        // next byte, which consumes two bytes.
        char high = (char) ((char) (value & (int) ((long) -327779208 ^ -327779225))
            << (int) ((long) 2067552776 ^ 2067552782));
        index++;
        char combined = (char) (high | (char) (bytes[index] & (int) ((long) -819336447 ^ -819336386)));
        chars[count++] = combined;
        if (assertionsDisabled) {
          throw null;
        }
      } else if (index < length - (int) ((long) -1793345354 ^ -1793345356)) {
        char high = (char) ((char) (value & (int) ((long) 2059392842 ^ 2059392837))
            << (int) ((long) -356808633 ^ -356808629));
        index++;
        char middle = (char) (high | (char) (bytes[index] & (int) ((long) 33320110 ^ 33320081))
            << (int) ((long) -1987682416 ^ -1987682410));
        index++;
        char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -2129887669 ^ -2129887628)));
        chars[count++] = combined;
      }
      index++;
      if (assertionsDisabled) {
        throw null;
      }
    }

    // Only the first count chars are used, so slots left unfilled by dropped bytes never appear.
    return new String(chars, (int) ((long) 930610378 ^ 930610378), count);
  }

  /**
   * Runs on the first call through a site that bootstrap linked, taking that call's boxed Integer
   * id and Long seed from args. It returns the decrypted string for that call, then rebinds the
   * site to a constant that ignores the int and long arguments, so later calls skip decryption
   * altogether.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
    String value = decryptString(((Integer) args[(int) ((long) -2064599888 ^ -2064599888)]).intValue(), ((Long) args[(int) ((long) -158732866 ^ -158732865)]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[(int) ((long) 778883447 ^ 778883445)];
    dropped[(int) ((long) -1917068031 ^ -1917068031)] = Integer.TYPE;
    dropped[(int) ((long) -24858861 ^ -24858862)] = Long.TYPE;
    callSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -287063083 ^ -287063083), dropped));
    return value;
  }

  private static String decryptString(int id, long seed) {
    try {
      // The same id and seed always give the same index; an index outside decodedStrings throws,
      // and the catch rethrows it.
      int index = id ^ (int) (seed & (0xda59709570944bfL ^ 0xda5970957093b40L))
          ^ (int) ((long) -1394140399 ^ -1394141650);

      if (decodedStrings[index] == null) {
        Object[] params;
        cached: {
          try {
            // The boxed thread id is the map key, so each thread finds only the params it created.
            Long threadId = Thread.currentThread().getId();
            params = (Object[]) threadParams.get(threadId);
            if (params != null) {
              break cached;
            }
            // Slots hold the Cipher, the SecretKeyFactory and the IvParameterSpec, in the order
            // that the casts below read them back.
            params = new Object[(int) ((long) 925698191 ^ 925698188)];
            params[(int) ((long) 953745150 ^ 953745150)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            params[(int) ((long) -1959830162 ^ -1959830161)] = SecretKeyFactory.getInstance("DES");
            params[(int) ((long) 653270291 ^ 653270289)] = new IvParameterSpec(new byte[(int) ((long) 1389422370 ^ 1389422378)]);
            threadParams.put(threadId, params);
          } catch (Exception e) {
            throw new RuntimeException("", e);
          }

          if (assertionsDisabled) {
            throw null;
          }
        }

        // The key bytes are taken from seed the same way the static initializer takes them from
        // its key, high byte first.
        byte[] keyBytes = new byte[(int) ((long) 132218415 ^ 132218407)];
        keyBytes[(int) ((long) -638475320 ^ -638475320)] = (byte) (int) (seed >>> (int) ((long) -420472705 ^ -420472761));

        int i = (int) ((long) 1567592341 ^ 1567592340);

        while (i < (int) ((long) 1891245336 ^ 1891245328)) {
          keyBytes[i] = (byte) (int) (seed << i * (int) ((long) -981317172 ^ -981317180)
              >>> (int) ((long) -92246543 ^ -92246583));
          ++i;
          if (assertionsDisabled) {
            throw null;
          }
        }

        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) params[(int) ((long) -1413443571 ^ -1413443572)]).generateSecret(spec);
        ((Cipher) params[(int) ((long) -1472082712 ^ -1472082712)]).init((int) ((long) -1683790105 ^ -1683790107), secretKey, (IvParameterSpec) params[(int) ((long) -109092521 ^ -109092523)]);
        byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
        // Two threads that miss the same slot at once both decrypt the entry and both store their
        // result.
        decodedStrings[index] = bytesToString(((Cipher) params[(int) ((long) -117652635 ^ -117652635)]).doFinal(encrypted));
      }

      return decodedStrings[index];
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Returning the exception lets callers write throw passThrough(e), so the compiler sees a throw
   * statement.
   */
  private static PayloadException passThrough(PayloadException e) {
    return e;
  }

  @Override
  protected ResourceIdentifier getEntityTexture(Entity2 entity) {
    // Any entity that is not a Cat fails this cast with ClassCastException.
    return this.resolve((Cat) entity);
  }

  /**
   * Links a call site of the requested type. The target is the constant bootstrap handle, with
   * lookup, site and name fixed as its leading arguments and the call's own arguments collected
   * into an Object[]. The first call through the site therefore reaches that handle, which is
   * expected to rebind the site.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);

    try {
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[(int) ((long) -984670322 ^ -984670323)];
      leading[(int) ((long) -1361640066 ^ -1361640066)] = lookup;
      leading[(int) ((long) 1277841532 ^ 1277841533)] = callSite;
      leading[(int) ((long) 2126500478 ^ 2126500476)] = name;
      // explicitCastArguments adapts the handle's Object return to the site's declared type, such
      // as String for stringSiteType.
      callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 712144764 ^ 712144764), leading), type));
    } catch (Exception e) {
      throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }

    if (assertionsDisabled) {
      throw null;
    } else {
      return callSite;
    }
  }

  /**
   * T is inferred as an unchecked type at each call site, so any Throwable can be thrown without a
   * throws clause; the method never returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Links slot 0 once and then reuses it. A LinkageError is stored in the slot, so every later
   * call rethrows it, and invokeExact requires the target's type to be exactly (int, long) String.
   */
  private static String stringSite0(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(0);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(0, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(0, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Slot 1 holds the handle that every stringSite passes to CallSiteLinkage.site, looked up by
   * bootstrapType; a reflective failure becomes a LinkageError through failure.
   */
  private static MethodHandle stringBootstrapHandle() {
    CallSiteLinkage site = CallSiteLinkage.cells.get(1);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ZombieRenderer.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException x) {
        site = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(x));
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(1, null, x);
      }
    }
    return (MethodHandle) site.get();
  }
  /**
   * Eleven slots, each filled once: slot 0 and slots 2 to 9 for the stringSite methods, slot 1 for
   * stringBootstrapHandle, and slot 10 for constantBootstrapHandle.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells =
        new AtomicReferenceArray<CallSiteLinkage>(11);
    final Object value;
    final LinkageError error;
    private CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    /**
     * The first writer wins. For example, if two threads link slot 3 at once, only the first
     * object is stored and both return it, so every caller shares one site.
     */
    static CallSiteLinkage keep(int i, Object value, LinkageError error) {
      cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
      return cells.get(i);
    }
    /**
     * Rethrows a stored linkage failure on every access instead of retrying the lookup.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
    /**
     * Invokes the bootstrap and accepts only a CallSite whose target type equals args[2], the
     * requested MethodType. Errors pass through unchanged, and any other failure is wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error x) {
        throw x;
      } catch (Throwable x) {
        throw new BootstrapMethodError(x);
      }
    }
    /**
     * Accepts only a bootstrap whose first parameter is a Lookup and that has at least two
     * parameters; the result is passed through identity for the class in args[2], which casts it
     * to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() >= 2
            && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
        }
        throw new BootstrapMethodError();
      } catch (Error x) {
        throw x;
      } catch (Throwable x) {
        throw new BootstrapMethodError(x);
      }
    }
    /**
     * Maps a reflective exception to the matching LinkageError and prefers a LinkageError that is
     * already its cause; for example, a NoSuchMethodException becomes a NoSuchMethodError with
     * that exception set as its cause.
     */
    static LinkageError failure(ReflectiveOperationException x) {
      if (x.getCause() instanceof LinkageError) {
        return (LinkageError) x.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(x.getMessage());
      if (x instanceof IllegalAccessException) {
        error = new IllegalAccessError(x.getMessage());
      }
      if (x instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(x.getMessage());
      }
      if (x instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(x.getMessage());
      }
      error.initCause(x.getCause() == null ? x : x.getCause());
      return error;
    }
    /**
     * Same unchecked rethrow as the outer rethrow, used when a site invocation fails.
     */
    static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
      throw (T) x;
    }
  }
  /**
   * The parameter shape (Lookup, String, MethodType) returning CallSite matches bootstrap's
   * parameters.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[3];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = String.class;
    parameters[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, parameters);
  }
  /**
   * The type that each stringSite passes to its bootstrap and that site() checks the target
   * against.
   */
  private static MethodType stringSiteType() {
    Class<?>[] parameters = new Class<?>[2];
    parameters[0] = int.class;
    parameters[1] = long.class;
    return MethodType.methodType(String.class, parameters);
  }
  /**
   * Same as stringSite0 but uses slot 2.
   */
  private static String stringSite1(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(2);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(2, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(2, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 3.
   */
  private static String stringSite2(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(3);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(3, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(3, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 4.
   */
  private static String stringSite3(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(4);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(4, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(4, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 5.
   */
  private static String stringSite4(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(5);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(5, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(5, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 6.
   */
  private static String stringSite5(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(6);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(6, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(6, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 7.
   */
  private static String stringSite6(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(7);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(7, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(7, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 8.
   */
  private static String stringSite7(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(8);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(8, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(8, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Same linking pattern, using slot 9; resolve calls this one for its name test.
   */
  private static String stringSite8(int i, long k) {
    CallSiteLinkage site = CallSiteLinkage.cells.get(9);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(9, CallSiteLinkage.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(9, null, x);
      }
    }
    try {
      return (String) ((CallSite) site.get()).getTarget().invokeExact(i, k);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }
  /**
   * Slot 10 holds the handle that bootstrap collects and binds; constantSiteType matches the
   * parameters of bootstrapConstant.
   */
  private static MethodHandle constantBootstrapHandle() {
    CallSiteLinkage site = CallSiteLinkage.cells.get(10);
    if (site == null) {
      try {
        site = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(ZombieRenderer.class, "", constantSiteType()), null);
      } catch (ReflectiveOperationException x) {
        site = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(x));
      } catch (LinkageError x) {
        site = CallSiteLinkage.keep(10, null, x);
      }
    }
    return (MethodHandle) site.get();
  }

  /**
   * The parameter shape (Lookup, MutableCallSite, String, Object[]) returning Object matches
   * bootstrapConstant.
   */
  private static MethodType constantSiteType() {
    Class<?>[] parameters = new Class<?>[4];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = MutableCallSite.class;
    parameters[2] = String.class;
    parameters[3] = Object[].class;
    return MethodType.methodType(Object.class, parameters);
  }

}
