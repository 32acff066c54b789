/*
 * A list widget for a settings screen that shows only the tool entries the screen's resources
 * hold, either directly or through the item-table or tool-row entry for the same item id, and
 * draws three columns per row with matching panels. Its three header texts come from a small
 * string table that the static initializer builds with DES/CBC; decryptString then decrypts each
 * entry again with a caller-supplied key and keeps the result. Each of getItemText's three
 * branches reaches decryptString through its own lazily linked call site, whose target becomes a
 * constant handle after its first call. keySeed, the per-thread cipher cache, both string arrays
 * and CallSiteLinkage.cells are static state shared by these paths, so the static initializer must
 * finish before any of them run.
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("unchecked")
class DesStringTable extends ListWidget {
    public static boolean assertionsDisabled;

    /**
     * Holds the strings produced by the static initializer's first decryption pass; decryptString
     * decrypts an entry a second time, indexed by the slot it derives.
     */
    private static final String[] encryptedStrings;

    final SettingsScreen parent;

    /**
     * Maps a thread id to an Object[3] of cipher, key factory and zero IV, so each thread reuses
     * its own cipher objects.
     */
    private static final Map cipherCache;
    /**
     * Set once in the static initializer; every seed passed to the string sites is this value
     * XORed with per-method and per-branch constants.
     */
    private static final long keySeed;
    /**
     * Memo of decryptString results, the same length as encryptedStrings; a null slot means not
     * yet decrypted.
     */
    private static final String[] decryptedStrings;

    /**
     * Keeps an entry when the screen's resources count more than zero of the entry itself, else of
     * Registry.itemTable[id], else of Registry.toolRow[id]. The chain stops at the first hit, and
     * null table slots are skipped before countOf is called.
     */
    public DesStringTable(SettingsScreen settings, GameClient minecraft) {
        super(settings, minecraft);
        this.parent = settings;
        this.items = Lists.newArrayList();
        Iterator iterator = Registry.toolEntries.iterator();

        int owned;
        while(iterator.hasNext()) {
            KeyedEntry entry = (KeyedEntry)iterator.next();
            owned = 0;
            Item item = entry.getSource();
            int itemId = Item.idOf(item);
            if (SettingsScreen.resourcesOf(settings).countOf(entry) > 0) {
                owned = 1;
            } else if (Registry.itemTable[itemId] != null && SettingsScreen.resourcesOf(settings).countOf(Registry.itemTable[itemId]) > 0) {
                owned = 1;
            } else if (Registry.toolRow[itemId] != null && SettingsScreen.resourcesOf(settings).countOf(Registry.toolRow[itemId]) > 0) {
                owned = 1;
            }

            if (owned != 0) {
                this.items.add(entry);
            }
        }

        // Set only after items is filled.
        this.comparator = new ReverseRowComparator(this, settings);
    }

    @Override
    protected void drawSlotContent(int index, int x, int y, int width, int mouseX, int mouseY) {
        long seed = keySeed ^ 0x3C923EC3D65FL;
        KeyedEntry entry = this.getItem(index);
        Item item = entry.getSource();
        SettingsScreen.clickEntry(this.parent, x + 40, y, item);
        int itemId = Item.idOf(item);
        this.drawEntry(Registry.itemTable[itemId], x + 115, y, index % 2 == 0);
        this.drawEntry(Registry.toolRow[itemId], x + 165, y, index % 2 == 0);
        this.drawEntry(entry, x + 215, y, index % 2 == 0);
    }

    /**
     * The slot is key XOR the low 15 bits of the second argument XOR a fixed constant, and it must
     * land inside the three-entry arrays or the access throws. The 8-byte DES key is the second
     * argument's bytes.
     */
    private static String decryptString(int key, long creationStackTrace) {
        try {
            int ka = key;
            long kb = creationStackTrace;
            ka ^= (int)(kb & 0x7FFFL);
            ka ^= 23078;
            if (decryptedStrings[ka] == null) {
                Object[] cache;
                // Cipher objects keep state between init and doFinal, so each thread gets its own
                // set. The set is created on that thread's first call.
                long threadStackTrace = Thread.currentThread().getId();
                if ((cache = (Object[])cipherCache.get(threadStackTrace)) == null) {
                    try {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadStackTrace, cache);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }

                byte[] decodedKey = new byte[8];

                for(int i = 0; i < 8; ++i) {
                    // Shifting left by 8*i moves byte i to the top and >>> 56 isolates it, so
                    // decodedKey[0] is the highest byte: big-endian order.
                    decodedKey[i] = (byte)((int)(kb << (i << 3) >>> 56));
                }

                DESKeySpec keySpec = new DESKeySpec(decodedKey);
                SecretKeyFactory factory = (SecretKeyFactory)cache[1];

                ((Cipher)cache[0]).init(2, factory.generateSecret(keySpec), (IvParameterSpec)cache[2]);

                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string turns
                // back into its raw bytes.
                byte[] bytes = encryptedStrings[ka].getBytes("ISO-8859-1");
                decryptedStrings[ka] = bytesToString(((Cipher)cache[0]).doFinal(bytes));
            }
            return decryptedStrings[ka];
        } catch (Throwable t) {
            // Crypto exceptions leave unwrapped, checked ones included.
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes UTF-8-style bytes. Bytes below 0xC0 become one char; leads 0xC0–0xDF add six bits
     * from one following byte; higher leads add two following bytes, but only when two bytes
     * remain after the lead. Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9. buf is sized to the byte
     * count because each char uses at least one byte, and pos trims it.
     */
    private static String bytesToString(byte[] bytes) {
        char[] buf = new char[bytes.length];
        int pos = 0;

        for (int i = 0, bl = bytes.length; i < bl; i++) {
            int i0;
            if ((i0 = 255 & bytes[i]) < 0xc0) {
                buf[pos++] = (char)i0;
            } else if (i0 < 0xe0) {
                char c0;
                c0 = (char)((i0 & 31) << 6);
                buf[pos++] = (char)(c0 | bytes[++i] & 63);
            } else if (i < bl - 2) {
                char c0;
                c0 = (char)((i0 & 15) << 12);
                c0 = (char)(c0 | (bytes[++i] & 63) << 6);
                buf[pos++] = (char)(c0 | bytes[++i] & 63);
            }
        }
        return new String(buf, 0, pos);
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the original throwable leaves unchanged. The RuntimeException return
        // type lets callers write throw sneakyThrow(t), which the compiler accepts as a statement.
        throw (T)thrown;
    }

    @Override
    protected String getItemText(int i) {
        long seed = keySeed ^ 0x2534047E989DL;
        if (i == 1) {
            return stringSite0(7959, seed ^ 0x167ED15E930280A4L);
        } else if (i == 2) {
            return stringSite1(15713, seed ^ 0x0E80272B699A22D3L);
        } else {
            return stringSite2(4648, seed ^ 0x50702CC50DD30D99L);
        }
    }

    @Override
    protected void drawOverlay(int x, int y, Tessellator tessellator) {
        long seed = keySeed ^ 0x584A45DB326DL;
        int state = Flags.getState();
        super.drawOverlay(x, y, tessellator);
        if (state == 0 && this.clickState == 0) {
            SettingsScreen.drawPanelAt(this.parent, x + 115 - 18 + 1, y + 1 + 1, 72, 18);
        } else {
            SettingsScreen.drawPanelAt(this.parent, x + 115 - 18, y + 1, 72, 18);
        }

        if (state == 0 && this.clickState == 1) {
            SettingsScreen.drawPanelAt(this.parent, x + 165 - 18 + 1, y + 1 + 1, 18, 18);
        } else {
            SettingsScreen.drawPanelAt(this.parent, x + 165 - 18, y + 1, 18, 18);
        }

        if (state == 0 && this.clickState == 2) {
            SettingsScreen.drawPanelAt(this.parent, x + 215 - 18 + 1, y + 1 + 1, 36, 18);
        } else {
            SettingsScreen.drawPanelAt(this.parent, x + 215 - 18, y + 1, 36, 18);
        }
    }

    /**
     * Write-once result slots. Index 0 holds the bootstrapConstant handle, index 2 the bootstrap
     * handle, and indices 1, 3 and 4 the three string call sites. A slot stores either a value or
     * a LinkageError, so a failed link fails the same way on every later call.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(5);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first compareAndSet from null wins; every caller reads back the winner, so
            // racing threads share one object per index.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through; other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
               Object made = bootstrap.invokeWithArguments(args);
               if (made instanceof CallSite) {
                  if (((CallSite)made).getTarget().type().equals(args[2])) {
                     return made;
                  } else {
                     throw new WrongMethodTypeException();
                  }
               } else {
                  throw new ClassCastException();
               }
            } catch (Error error) {
               throw error;
            } catch (Throwable thrown) {
               throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts a bootstrap only if it has at least two parameters and takes a Lookup first. Its
         * result passes through an identity handle of type args[2], which checks it against that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
           try {
              if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                 return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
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
		 * Converts a reflective lookup failure to the matching LinkageError subclass, with
		 * IncompatibleClassChangeError as the default. A LinkageError already wrapped as the cause
		 * is returned unchanged.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError)
				return (LinkageError) cause.getCause();
			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException)
				error = new IllegalAccessError(cause.getMessage());
			if (cause instanceof NoSuchMethodException)
				error = new NoSuchMethodError(cause.getMessage());
			if (cause instanceof NoSuchFieldException)
				error = new NoSuchFieldError(cause.getMessage());
			error.initCause(cause.getCause() == null ? cause : cause.getCause());
			return error;
		}

        /**
         * Rethrows unchanged, like sneakyThrow, for use in the call-site methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T)x;
        }
    }

    /**
     * The first target packs every call argument into an Object[] and calls bootstrapConstant with
     * lookup, site and name in front. explicitCastArguments turns its Object return into the
     * site's String. For a call like (7959, seed), args becomes {7959, seed}.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
       MutableCallSite site = new MutableCallSite(type);

       try {
          MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
          handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
          site.setTarget(MethodHandles.explicitCastArguments(handle, type));
       } catch (Exception e) {
          throw new RuntimeException((new StringBuilder()).append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
       }

       return site;
    }

    /**
     * Rebinds the site to a constant handle that drops the int and long arguments, so later calls
     * on this site skip decryptString. The text is also returned for the call that triggered the
     * link.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
       Object text = decryptString((Integer)args[0], (Long)args[1]);
       MethodHandle handle = MethodHandles.constant(String.class, text);
       handle = MethodHandles.dropArguments(handle, 0, int.class, long.class);
       site.setTarget(handle);
       return text;
    }

    private static MethodType bootstrapType() {
       // Same shape as bootstrap: (Lookup, String, MethodType) to CallSite.
       return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle bootstrapHandle() {
       // Resolved at most once into cell 2. A lookup failure is stored too, so get() rethrows it
       // on every call.
       CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(DesStringTable.class, "", bootstrapType()), (LinkageError)null);
          } catch (ReflectiveOperationException e) {
             linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(e));
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(2, (Object)null, e);
          }
       }

       return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapConstantType() {
       // Same shape as bootstrapConstant's parameters and Object return.
       return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static MethodHandle bootstrapConstantHandle() {
       CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(DesStringTable.class, "", bootstrapConstantType()), (LinkageError)null);
          } catch (ReflectiveOperationException e) {
             linked = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(e));
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(0, (Object)null, e);
          }
       }

       return (MethodHandle)linked.get();
    }

    private static MethodType stringSiteType() {
       // The (int, long) to String type that each site is linked to and called with through
       // invokeExact.
       return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Uses cell 1. invokeExact needs the exact (int, long) to String type, which the arguments and
     * the String cast supply.
     */
    private static String stringSite0(int key, long seed) {
       CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(1, (Object)null, e);
          }
       }

       try {
          return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
       } catch (Throwable thrown) {
          throw CallSiteLinkage.pass(thrown);
       }
    }

    /**
     * Works like stringSite0 but uses cell 3, so the second branch of getItemText keeps its own
     * constant.
     */
    private static String stringSite1(int key, long seed) {
       CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(3, (Object)null, e);
          }
       }

       try {
          return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
       } catch (Throwable thrown) {
          throw CallSiteLinkage.pass(thrown);
       }
    }

    /**
     * Uses cell 4, the site for getItemText's default branch.
     */
    private static String stringSite2(int key, long seed) {
       CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(4, (Object)null, e);
          }
       }

       try {
          return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
       } catch (Throwable thrown) {
          throw CallSiteLinkage.pass(thrown);
       }
    }

    static {
        try {
            // Computed once here; this class is passed as the lookup class.
            keySeed = Bootstrap3.create(0xD3A98DC18A0DE4D9L, 0x13C8C9110C919888L, MethodHandles.lookup().lookupClass()).scale(0xF4E22FDAED39L);
            // Created here, before any decryptString call can reach it.
            cipherCache = new HashMap(13);
            long keyBits = keySeed ^ 0x6B4BB0979391L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Same big-endian split of a long into eight key bytes as in decryptString.
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Initialized once for the whole loop: decrypt mode, zero IV.
            cipher.init(2, secretKey, iv);
            // Three slots, one for each string site.
            String[] table = new String[3];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 32;
            // Starting at -1 means the first ++offset reads from 0. Example: the first chunk is
            // chars 0–31 and offset becomes 32; if more data follows, charAt(32) is the next
            // length n, and the next chunk is chars 33 to 33+n.
            int offset = -1;

            // Each chunk after the first is prefixed by a char holding its length
            while (true) {
               ++offset;
               String chunk = data.substring(offset, offset + chunkLength);
               // Each chunk is decrypted as its own block run and interned.
               table[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               if ((offset += chunkLength) >= length) {
                  break;
               }
               chunkLength = data.charAt(offset);
            }

            encryptedStrings = table;
            decryptedStrings = new String[3];
         } catch (Throwable e) {
            // Any failure here aborts class initialization.
            throw sneakyThrow(e);
         }
    }
}
