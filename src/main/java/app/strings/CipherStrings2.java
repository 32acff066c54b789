/*
 * Runs DES over a table of stored strings, resolving each entry lazily by index and serving the
 * results through dynamically linked call sites that rebind themselves to a constant after the
 * first lookup. The static initializer runs a packed string through a cipher keyed from keySeed to
 * fill encryptedStrings. decryptString then ciphers one entry again with a key taken from its
 * caller and caches the text in decryptedStrings. stringSite0, stringSite1 and stringSite2 link
 * sites through bootstrap and resolveConstant, initResolvers uses them to build three resolvers,
 * and filterList picks one of those resolvers from the surrounding blocks. initResolvers must run
 * before filterList, or the resolvers are still null.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherStrings2 {
   /**
    * Holds one array per thread id with a Cipher, a SecretKeyFactory and an IV, so threads do not
    * share a Cipher while it is initialized and finished.
    */
   private static final Map threadCipherCache = new HashMap(1885645506 ^ 1885645519);
   private static Resolver2 primaryResolver;
   private static Resolver2 secondaryResolver;
   /**
    * keySeed is mixed with a different constant in each method that needs a key, so each key
    * depends on the value Bootstrap3 derives here.
    */
   private static final long keySeed = Bootstrap3.create(0xbdf5daac87c9135L ^ 0x14294dc7ffc1dc3bL, 0x7b44479fad3ad0b7L ^ 0x15dac956f39ee65fL, MethodHandles.lookup().lookupClass()).derive(0xef5884509d2bef3dL ^ 0xef58ca2d5f78c0aaL);
   private static final String[] encryptedStrings;
   private static final String[] decryptedStrings;
   private static Resolver2 tertiaryResolver;
   private static Resolver2 defaultContext;
   private static boolean assertionsOff;

   /**
    * Returns the cached text for an entry if there is one; otherwise it builds a DES key from key,
    * ciphers encryptedStrings[index] and stores the result. Repeat calls with the same id and key
    * return the same cached String.
    */
   private static String decryptString(int id, long key) {
      try {
         // The slot index depends on both id and the low bits of key, so the same id reached with
         // a different key lands on a different slot.
         int index = id ^ (int)(key & (0x7d293f367526a6c0L ^ 0x7d293f367526d93fL)) ^ (-493601795 ^ -493591886);
         if (decryptedStrings[index] == null) {
            Object[] cipherParts;
            try {
               Long threadId = Thread.currentThread().getId();
               Object[] cached = (Object[])threadCipherCache.get(threadId);
               // The first call on each thread creates and stores that thread's cipher objects;
               // later calls on the thread reuse them.
               if (cached == null) {
                  cached = new Object[4 ^ 7];
                  cached[16 ^ 16] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[15 ^ 14] = SecretKeyFactory.getInstance("DES");
                  cached[46 ^ 44] = new IvParameterSpec(new byte[246215324 ^ 246215316]);
                  threadCipherCache.put(threadId, cached);
               }

               cipherParts = cached;
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // The first key byte comes from the top bits of key; each later byte i comes from key
            // shifted left by a multiple of i and then right. DESKeySpec reads the first eight
            // bytes as the DES key.
            byte[] keyBytes = new byte[1579806559 ^ 1579806551];
            keyBytes[10223569 ^ 10223569] = (byte)((int)(key >>> (1251868403 ^ 1251868363)));

            for(int i = 1310275031 ^ 1310275030; i < (1156036739 ^ 1156036747); ++i) {
               keyBytes[i] = (byte)((int)(key << (1536736806 ^ 1536736814) * i >>> (880642866 ^ 880642826)));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1 ^ 0]).generateSecret(keySpec);
            ((Cipher)cipherParts[6 ^ 6]).init(1 ^ 3, secretKey, (IvParameterSpec)cipherParts[7 ^ 5]);
            // ISO-8859-1 maps each char below 256 to exactly one byte, so the stored string turns
            // back into the raw ciphertext bytes.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = decodeChars(((Cipher)cipherParts[11 ^ 11]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw wrapException(thrown);
      }
   }

    private static PayloadException passThrough(PayloadException exception) {
        return exception;
    }

   /**
    * Links a call site whose first call reaches the main bootstrap handle. That call receives the
    * lookup, the site and the name, then all call arguments packed into one Object[], so the
    * handler can rebind the site it was called through.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         MethodHandle handle = mainBootstrapHandle();
         // asCollector gathers every parameter of the call type into the trailing Object[] the
         // handler expects.
         handle = handle.asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[1856606467 ^ 1856606464];
         leading[5 ^ 5] = lookup;
         leading[6 ^ 7] = callSite;
         leading[11 ^ 9] = name;
         handle = MethodHandles.insertArguments(handle, 1055801027 ^ 1055801027, leading);
         // explicitCastArguments adapts the Object-returning handle to the exact call type;
         // without it, setTarget would reject the mismatched type.
         callSite.setTarget(MethodHandles.explicitCastArguments(handle, type));
         return callSite;
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }
   }

    /**
     * Picks which resolver, if any, replaces list, based on the block type, the flow state, the
     * config flag and nearby blocks. Example: flow state 0, a PoweredDelayBlock, config on,
     * COVER_BLOCK above, and the neighbor in direction is COVER_LAYER; this returns
     * secondaryResolver.findAll(direction).
     */
    public static List filterList(WorldAccess world, Block block, BlockPos pos, Direction direction, List list) {
        long seed = keySeed ^ (0x2daa03c0ff6a4806L ^ 0x2daa7f0b7dff0118L);
        // a non-zero flow state skips several of the checks below
        int flowState = Flags.current();
        // UP returns the list unchanged whatever the flow state is.
        if (direction == Direction.UP) {
            return list;
        }
        // DOWN returns early only at flow state 0; with a non-zero state it goes on to the checks
        // below.
        if (flowState == 0 && direction == Direction.DOWN) {
            return list;
        }

        boolean listKind = block instanceof DripBlock;
        // At flow state 0 a DripBlock goes to primaryResolver, except that with config on it also
        // needs LIST_KIND_BLOCK beside the position given by stepYOpposite. Only a
        // PoweredDelayBlock gets past this point. With a non-zero state only a DripBlock gets
        // past.
        if (flowState == 0) {
            if (listKind) {
                if (Config.isEnabled()) {
                    if (lookupKind(pos.stepYOpposite(), direction, world) == Blocks.LIST_KIND_BLOCK) {
                        return primaryResolver.findAll(direction);
                    }

                    return list;
                }

                return primaryResolver.findAll(direction);
            }

            if (!(block instanceof PoweredDelayBlock)) {
                return list;
            }
        } else if (!listKind) {
            return list;
        }

        Block above = world.getInventory(pos.stepY()).getBlock();
        // COVER_LAYER above counts as covering only at flow state 0, while COVER_BLOCK counts at
        // any state.
        boolean covered = above == Blocks.COVER_BLOCK || flowState == 0 && above == Blocks.COVER_LAYER;

        boolean enabled = Config.isEnabled();
        if (flowState == 0 && !enabled) {
            if (covered) {
                return secondaryResolver.findAll(direction);
            }

            return tertiaryResolver.findAll(direction);
        }

        // At flow state 0, enabled is already true here, so the test is on covered; with a
        // non-zero state the test is on the config flag alone.
        if (flowState == 0 ? covered : enabled) {
            if (lookupKind(pos, direction, world) != Blocks.COVER_LAYER) {
                return list;
            }

            return secondaryResolver.findAll(direction);
        } else {
            return lookupKind(pos.stepYOpposite(), direction, world) == Blocks.POWERED_DELAY_BLOCK ? tertiaryResolver.findAll(direction) : list;
        }
    }

   /**
    * Fetches a name through each string site and builds the three resolvers from it. filterList
    * dereferences these fields, so this must run first.
    */
   public static void initResolvers() {
      long seed = keySeed ^ (0x37718a260a115a44L ^ 0x3771e302f6ca1122L);
      tertiaryResolver = ModelFactory.createNamed(stringSite0(470155042 ^ 470146312, 0x2555c2b0c56e5f32L ^ 0x5c959a5c9fdcecb7L ^ seed), -713591618 ^ -713591618);
      secondaryResolver = ModelFactory.createNamed(stringSite1(2124906351 ^ 2124896675, 0xffec303fc71bb85L ^ 0x4f666e286e520ce4L ^ seed), -188724965 ^ 188724964);
      primaryResolver = ModelFactory.createNamed(stringSite2(1221198787 ^ 1221216890, 0x209b605c73c6caaaL ^ 0x1c8144ae57df92bdL ^ seed), 129116202 ^ -129116203);
   }

   static {
      try {
         // Uses the same key-byte layout as decryptString, but the key comes from keySeed alone.
         long seed = keySeed ^ (0x1c5607804ec7294dL ^ 0x1c563481ffab9334L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1320449156 ^ -1320449154;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-261975766 ^ -261975774];
         keyBytes[81584562 ^ 81584562] = (byte)((int)(seed >>> (837930751 ^ 837930695)));

         for(int i = 978886068 ^ 978886069; i < (2013602200 ^ 2013602192); ++i) {
            keyBytes[i] = (byte)((int)(seed << (959460662 ^ 959460670) * i >>> (-527811068 ^ -527811012)));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1651141764 ^ -1651141772]));
         String[] decoded = new String[168487473 ^ 168487474];
         int count = 1255025577 ^ 1255025577;
         String packed = "";
         int packedLength = "".length();
         // The first chunk length is fixed; each later length is the char just before its chunk,
         // read at the end of each loop pass.
         int chunkLength = -1064764425 ^ -1064764473;
         int offset = 1015156683 ^ -1015156684;

         // each chunk is preceded by its length
         while (true) {
            // Stepping over the length char puts offset on the first char of the chunk.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each chunk becomes one interned entry of encryptedStrings; those entries are still
            // ciphertext for decryptString to process.
            decoded[count++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= packedLength) {
               break;
            }

            chunkLength = packed.charAt(offset);
         }

         encryptedStrings = decoded;
         // Every slot starts as null, so decryptString fills each one on its first request.
         decryptedStrings = new String[582450137 ^ 582450138];
         defaultContext = new RuleSet(new ArrayList(), new ArrayList(), false, false, (TileLayer)null, (FallbackSource)null);
         // The resolvers stay null until initResolvers assigns them.
         primaryResolver = (Resolver2)null;
         secondaryResolver = (Resolver2)null;
         tertiaryResolver = (Resolver2)null;
      } catch (Throwable thrown) {
         throw wrapException(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeChars(byte[] bytes) {
      // A char array as long as the input is always big enough, because each branch turns one to
      // three bytes into one char.
      char[] chars = new char[bytes.length];
      int count = 0 ^ 1201742743 ^ 1201742743;

      for(int i = 0; i < bytes.length; ++i) {
         int value;
         // Masking with the byte first keeps sign extension out of value, so the thresholds
         // compare the unsigned byte.
         if ((value = (1834521279 ^ 1834521152) & bytes[i]) < (2109890410 ^ 2109890474)) {
            chars[count++] = (char)value;
         } else if (value < (-344390313 ^ -344390217)) {
            chars[count++] = (char)((char)(value & (-370787296 ^ -370787265)) << (135737056 ^ 135737062) | (char)(bytes[++i] & (-624386175 ^ -624386114)));
         } else if (i < bytes.length - (1686288016 ^ 1686288018)) {
            chars[count++] = (char)((char)(value & (-1858783320 ^ -1858783321)) << (246284071 ^ 246284075) | (char)(bytes[++i] & (-2133353963 ^ -2133353942)) << (-119166613 ^ -119166611) | (char)(bytes[++i] & (-1456430261 ^ -1456430220)));
         }
      }

      // count can be smaller than bytes.length; for example, three bytes forming one char give
      // count 1, and only that much of the array is used.
      return new String(chars, -1636771693 ^ -1636771693, count);
   }

   /**
    * Returns the block at the neighbor of pos in direction.
    */
   private static Block lookupKind(BlockPos pos, Direction direction, WorldAccess world) {
      BlockPos neighbor = pos.offsetByDirection(direction);
      Block kind = world.getInventory(neighbor).getBlock();
      return kind;
   }

    /**
     * Looks the handler up once and keeps it in cell 0. A failed lookup is kept as a LinkageError,
     * which is thrown again on every later call.
     */
    private static MethodHandle mainBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(CipherStrings2.class, "", mainBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType mainBootstrapType() {
        Class[] parameters = new Class[]{
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links its own call site once in cell 1. The first invocation runs resolveConstant, which
     * rebinds the site to a constant, so later calls return the string without ciphering it again.
     */
    private static String stringSite0(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the static types int and long with a String result to match
            // stringSiteType exactly; otherwise it throws WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Kept in cell 2 and shared by all three string sites; its type matches bootstrap's signature.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(CipherStrings2.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType siteBootstrapType() {
        Class[] parameters = new Class[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class[] parameters = new Class[]{
                Integer.TYPE,
                Long.TYPE
        };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Ciphers the entry named by the int id and long key the call carried, then replaces the
     * site's target with a handle that returns that string. It also returns the string as the
     * result of this first call.
     */
    private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[(7 >> 2 & ((12 >> 5 & (8 >> 1)) << 2) & 4 ^ 3) & 4]).intValue(), ((Long)arguments[1 ^ 0]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[250428148 ^ 250428150];
      dropped[1998176665 ^ 1998176665] = Integer.TYPE;
      dropped[3 ^ 2] = Long.TYPE;
      // Dropping the leading int and long parameters gives the constant handle the site's type,
      // which setTarget requires.
      handle = MethodHandles.dropArguments(handle, -774469654 ^ -774469654, dropped);
      callSite.setTarget(handle);
      return value;
   }

    /**
     * Works like stringSite0 but keeps its site in cell 3, so it caches its own constant.
     */
    private static String stringSite1(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Works like stringSite0 but keeps its site in cell 4.
     */
    private static String stringSite2(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException wrapException(Throwable thrown) throws T {
        // Because the declared return type is RuntimeException, callers can write throw
        // wrapException(thrown), and checked exceptions pass up without being wrapped.
        throw (T)thrown;
    }

    /**
     * Keeps one linking result per cell: cell 0 holds the main handler, cell 2 the site bootstrap
     * handle, and cells 1, 3 and 4 the three string call sites. Each cell holds either a value or
     * the error raised while producing it.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first stored result counts; a thread that loses the race gets the winner's
            // result from the returned read, so every caller shares one site or handle.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap and accepts its result only if it is a CallSite whose target type
         * equals the requested type in arguments[2]. An Error is rethrown unchanged, and any other
         * throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
         * result through identity so it is checked against the class given in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError: illegal access, missing
         * method or missing field, otherwise IncompatibleClassChangeError. If the failure's own
         * cause is already a LinkageError, that cause is returned.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows without wrapping, just as wrapException does.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
