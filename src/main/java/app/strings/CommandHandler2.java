/*
 * Implements a command that parses its first argument into an entry, applies it to the server and
 * to each player in the server's world, and reports the result. All of its text comes from a
 * DES-encrypted string table. Each text use goes through a stringSite method, which links a call
 * site through bootstrap on first use. The site's first call runs bootstrapString9, which decrypts
 * the entry via lookupString and then relinks the site to return that constant. LinkageCell slots
 * hold each linked site or handle, or the error from linking it, so that work happens once per
 * slot, and the static initializer fills the string tables before any lookup.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandHandler2 extends GameModeCommand {

    /**
     * When true, each check on it throws a NullPointerException through throw null, so the code
     * paths below only complete while it stays false.
     */
    public static boolean debugChecks = false;

    /**
     * Applies the entry to the server, then sets it as game mode on each player of the chosen
     * server's world and clears their fall distance. A nonzero Flags.getFlags() value adds a step:
     * if the server is not ready after apply, the method returns before touching any player;
     * otherwise it fetches Server.getInstance() again and uses that. Any throwable, checked or
     * not, leaves unchanged through rethrow.
     */
    protected void resetAll(ConfigEntry entry) {
      try {
         long key = key67 ^ 0x4f4e91c4a921L;
         int flags = Flags.getFlags();
         Server server = Server.getInstance();
         int mode = flags;
         Server current;
         check: {
            ServerException error;
            try {
               server.apply(entry);
               current = server;
               // With flags 0 the readiness check and the second instance lookup are skipped, so
               // the players come from the same server that apply ran on.
               if (mode == 0) {
                  break check;
               }
               if (!current.isReady()) {
                  return;
               }
            } catch (ServerException e) {
               // passException returns its argument, so this rethrows the original ServerException
               // unchanged.
               try {
                  throw passException(e);
               } catch (ServerException rethrown) {
                  error = rethrown;
                  throw passException(error);
               }
            }
            try {
               if (debugChecks) {
                  throw null;
               }
               current = Server.getInstance();
            } catch (ServerException e) {
               error = e;
               throw passException(error);
            }
            if (debugChecks) {
               throw null;
            }
         }

         for (ServerPlayer player : (List<ServerPlayer>) current.getWorld().players) {
            player.setGameMode(entry);
            player.fallDistance = 0.0F;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
    
    @Override
    public void execute(CommandSender context, String[] args) throws CommandException {
        try {
            long key = key67 ^ 0x20ee92c02c16L;
            try {
                // An empty argument array fails with an EncryptedMessageVariant, caught here as a
                // CommandException, carrying an empty argument array.
                if (args.length <= 0) {
                    throw new EncryptedMessageVariant(CommandHandler2.stringSite0(15864, 0x44929a9c9f9cff0aL ^ key), new Object[0]);
                }
            } catch (CommandException e) {
                throw passException(e);
            }
            ConfigEntry entry = this.parseGameMode(context, args[0]);
            this.resetAll(entry);
            this.logFeedback(context, this, CommandHandler2.stringSite1(11489, 0x16c60024e29eee14L ^ key), new Object[]{new ChatMessage(CommandHandler2.stringSite2(14491, 0x05df0ec64a997a68L ^ key) + entry.getName(), new Object[0])});
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Bootstrap for the string call sites: links each site to bootstrapString9.
    private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
        // Mutable so that bootstrapString9 can later replace this target with a constant.
        MutableCallSite site = new MutableCallSite(type);

        try {
           // The target gathers the site's own parameters (index and key) into an Object[] and
           // prepends lookup, site and name, matching bootstrapString9's four parameters;
           // explicitCastArguments then adapts the Object result back to the site's String return
           // type.
           MethodHandle handle = CommandHandler2.bootstrapString9Handle().asCollector(Object[].class, type.parameterCount());
           site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
        } catch (Exception e) {
           throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (debugChecks) {
           throw null;
        }
        return site;
    }

    @Override
    public String describe(CommandSender context) {
        // Returns the decrypted table string picked by this index and key pair.
        return stringSite3(19930, 0x7473e36839b903ddL ^ (key67 ^ 0x37380ddd20e1L));
    }

    @Override
    public String getName() {
        // Returns the decrypted table string picked by this index and key pair.
        return stringSite4(20832, 0x41782b856aa95a3aL ^ (key67 ^ 0x1e940553e5bdL));
    }

    
    /**
     * Holds one lazily linked value per numbered slot. Slots 0, 2, 3, 5 and 6 hold the call sites
     * of stringSite0 to stringSite4, slot 1 the bootstrap handle, and slot 4 the bootstrapString9
     * handle. A cell records either the value or the LinkageError from producing it, so a failed
     * link is remembered and thrown again on each later use.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
           this.value = value;
           this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
           // compareAndSet stores only into an empty slot, so when threads race the first cell
           // wins, and each caller gets back the cell actually stored rather than necessarily the
           // one it built.
           cells.compareAndSet(cell, (Object)null, new LinkageCell(value, error));
           return (LinkageCell)cells.get(cell);
        }

        Object get() {
           if (this.error != null) {
              throw this.error;
           } else {
              return this.value;
           }
        }
        /**
         * Throws any throwable, checked or not, without declaring it; the RuntimeException return
         * type only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
         }
     
        /**
         * Runs a call-site bootstrap with arguments (lookup, name, type) and accepts the result
         * only if it is a CallSite whose target type equals arguments[2]. Errors propagate as they
         * are; any other throwable is wrapped in BootstrapMethodError, as invokedynamic linkage
         * reports failures.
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
          * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
          * returned as is. IllegalAccessException becomes IllegalAccessError,
          * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
          * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
          */
         static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            if (thrown.getCause() instanceof LinkageError) {
               error = (LinkageError)thrown.getCause();
               return error;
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
     
               // The underlying cause is kept when there is one; otherwise the reflective
               // exception itself becomes the cause.
               error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
               return error;
            }
         }
     }

    /**
     * Per-thread decryption state keyed by thread id: a DES/CBC cipher, a DES key factory and an
     * IV, created on a thread's first cache miss.
     */
    private static final Map threadArgs;
    /**
     * Cache of decrypted strings, parallel to encodedStrings; a null entry means the entry has not
     * been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Source value from which each string key and the initializer's DES key are derived by XOR
     * with constants.
     */
    private static final long key67 = Bootstrap3.create(0x44c3a29a50461fefL, 0xb165b83a6de1188cL, MethodHandles.lookup().lookupClass()).scale(0x8a6492fadc84L);
    /**
     * Entries produced by the initializer's pass; lookupString decrypts each of them a second
     * time.
     */
    private static final String[] encodedStrings;
    
    // Decrypts the packed string table once; the entries are decrypted again on lookup.
    static {
        threadArgs = new HashMap(13);

        try {
           long keyBits = key67 ^ 0x45bf79413d79L;
           Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
           // Mode 2 is Cipher.DECRYPT_MODE.
           int mode = 2;
           SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
           byte[] keyBytes = new byte[8];
           // The eight key bytes are the long's bytes from most to least significant: shifting
           // left by i*8 and then right by 56 isolates byte i.
           keyBytes[0] = (byte)((int)(keyBits >>> 56));

           for(int i = 1; i < 8; ++i) {
              keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
              if (debugChecks) {
                 throw null;
              }
           }

           DESKeySpec keySpec = new DESKeySpec(keyBytes);
           SecretKey secretKey = keyFactory.generateSecret(keySpec);
           cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
           String[] strings = new String[5];
           int count = 0;
           String data = "";
           int length = data.length();
           // The data is a chain of chunks. The first chunk is chunkLength chars long, and each
           // later chunk is preceded by one char holding its length. For example, offset starts at
           // -1 and is bumped to 0, so the first chunk is chars 0 to 23; offset then moves to 24,
           // the char there gives the next length n, and after the next bump the chunk is chars 25
           // to 24+n.
           int chunkLength = 24;
           int offset = -1;

           outer:
           while(true) {
              ++offset;
              String chunk = data.substring(offset, offset + chunkLength);
              int state = -1;
              if (debugChecks) {
                 throw null;
              }

              do {
                 // Chunk chars map back to bytes one to one under ISO-8859-1, then are decrypted,
                 // decoded and interned.
                 String value = decodeBytes17(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                 // state is -1 while reading the first data string and 0 while reading the second;
                 // both passes append to the same five-slot array.
                 switch (state) {
                 case 0:
                    strings[count++] = value;
                    if ((offset += chunkLength) < length) {
                       chunkLength = data.charAt(offset);
                       if (debugChecks) {
                          throw null;
                       }
                       break;
                    }

                    // The tables are published only once the second data string is used up, with
                    // decodedStrings left empty so that each entry is filled on its first lookup.
                    encodedStrings = strings;
                    decodedStrings = new String[5];
                    if (debugChecks) {
                       throw null;
                    }
                    break outer;
                 default:
                    strings[count++] = value;
                    if ((offset += chunkLength) < length) {
                       chunkLength = data.charAt(offset);
                       if (debugChecks) {
                          throw null;
                       }
                       continue outer;
                    }

                    // The first data string is exhausted, so reading switches to the second, whose
                    // first chunk is 56 chars, restarting offset at -1.
                    data = "";
                    length = "".length();
                    chunkLength = 56;
                    offset = -1;
                 }

                 ++offset;
                 chunk = data.substring(offset, offset + chunkLength);
                 state = 0;
              } while (!debugChecks);

              throw null;
           }
        } catch (Throwable thrown) {
           throw rethrow(thrown);
        }
     }

    /**
     * Same unchecked rethrow as LinkageCell.pass, used by the command methods, the lookup and the
     * static initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
    }

    /**
     * Returns its argument unchanged, so throw passException(e) rethrows e itself.
     */
    private static Exception passException(Exception e) {
        return e;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes17(byte[] bytes) {
       // Each char consumes at least one byte, so a char array of the byte length is large enough,
       // and count trims it.
       int count = 0;
       int length = bytes.length;
       char[] chars = new char[length];
       int index = 0;
 
       while(index < length) {
          int value = bytes[index] & 255;
          // Below 0xC0 the byte becomes one char as is, including values 0x80 to 0xBF.
          if (value < 192) {
             chars[count++] = (char)value;
             if (debugChecks) {
                throw null;
             }
          } else if (value < 224) {
             // Two-byte form takes the low five bits of the lead byte, then six bits from the next
             // byte; for example, 0xC3 0xA9 gives 0x03<<6 | 0x29 = 0xE9.
             chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[++index] & 63));
             if (debugChecks) {
                throw null;
             }
          } else if (index < length - 2) {
             chars[count++] = (char)((char)(value & 15) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
          }
 
          ++index;
          if (debugChecks) {
             throw null;
          }
       }
 
       return new String(chars, 0, count);
    }

    // Decrypts and caches the string table entry selected by the index and key.
    private static String lookupString(int index, long key) {
      try {
         // The slot comes from XORing the index with the low 15 bits of the key and a fixed
         // constant; it must land in 0 to 4, the size of both tables.
         int slot = index ^ (int)(key & 32767L) ^ 27719;
         // Only a cache miss decrypts; later calls for this slot return the cached string whatever
         // key they pass.
         if (decodedStrings[slot] == null) {
            Object[] state = null;

            try {
               // Each thread keeps its own Cipher, because a Cipher holds state between init and
               // doFinal.
               Long threadId = Thread.currentThread().getId();
               state = (Object[])threadArgs.get(threadId);
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadArgs.put(threadId, state);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            if (debugChecks) {
               throw null;
            }

            // Same big-endian key byte layout as in the static initializer, but taken from the
            // caller's key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
               if (debugChecks) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)(state[1])).generateSecret(keySpec);
            ((Cipher)state[0]).init(2, secretKey, (IvParameterSpec)(state[2]));
            byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeBytes17(((Cipher)(state[0])).doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

     // Resolves the string once, then fixes the call site to a constant.
     private static Object bootstrapString9(Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the boxed int index and long key collected by bootstrap's target.
        String value = lookupString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // dropArguments restores the (int, long) parameters, so the new target still matches the
        // site type that invokeExact in the stringSite methods expects.
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
     }
  
    private static MethodHandle bootstrapHandle() {
       // Slot 1 caches the bootstrap handle or the error from finding it, so a failed lookup is
       // not retried.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(1);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CommandHandler2.class, "", bootstrapType()), (LinkageError)null);
          } catch (ReflectiveOperationException e) {
             cell = LinkageCell.keep(1, (Object)null, LinkageCell.failure(e));
          } catch (LinkageError error) {
             cell = LinkageCell.keep(1, (Object)null, error);
          }
       }
 
       return (MethodHandle)cell.get();
    }
  
    /**
     * Signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
       Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
       return MethodType.methodType(CallSite.class, parameters);
    }
  
    /**
     * Type of each string call site: (int index, long key) returning String, matching the
     * stringSite methods' invokeExact calls.
     */
    private static MethodType stringType() {
       Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
       return MethodType.methodType(String.class, parameters);
    }
  
    private static MethodHandle bootstrapString9Handle() {
       // Same caching as bootstrapHandle, in slot 4, for the bootstrapString9 handle.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(4);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(4, MethodHandles.lookup().findStatic(CommandHandler2.class, "", bootstrapString9Type()), (LinkageError)null);
          } catch (ReflectiveOperationException e) {
             cell = LinkageCell.keep(4, (Object)null, LinkageCell.failure(e));
          } catch (LinkageError error) {
             cell = LinkageCell.keep(4, (Object)null, error);
          }
       }
 
       return (MethodHandle)cell.get();
    }
  
    /**
     * Signature of bootstrapString9, which bootstrap adapts to the string site type.
     */
    private static MethodType bootstrapString9Type() {
       Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
       return MethodType.methodType(Object.class, parameters);
    }
  
    private static String stringSite0(int index, long key) {
       // First use links a call site through bootstrap and keeps it in slot 0. Its first
       // invocation decrypts the string and relinks the site to a constant, so later calls skip
       // decryption.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(0);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
          } catch (LinkageError error) {
             cell = LinkageCell.keep(0, (Object)null, error);
          }
       }
 
       try {
          // invokeExact needs the static types (int, long) and the String cast to match stringType
          // exactly, or it throws WrongMethodTypeException.
          return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
       } catch (Throwable thrown) {
          // pass rethrows whatever the target threw, unchanged.
          throw LinkageCell.pass(thrown);
       }
    }
  
    private static String stringSite1(int index, long key) {
       // Same as stringSite0, but with its own call site in slot 2.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(2);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
          } catch (LinkageError error) {
             cell = LinkageCell.keep(2, (Object)null, error);
          }
       }
 
       try {
          return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
       } catch (Throwable thrown) {
          throw LinkageCell.pass(thrown);
       }
    }
  
    private static String stringSite2(int index, long key) {
       // Same as stringSite0, but with its own call site in slot 3.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(3);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
          } catch (LinkageError error) {
             cell = LinkageCell.keep(3, (Object)null, error);
          }
       }
 
       try {
          return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
       } catch (Throwable thrown) {
          throw LinkageCell.pass(thrown);
       }
    }

  
    private static String stringSite3(int index, long key) {
       // Same as stringSite0, but with its own call site in slot 5.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(5);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
          } catch (LinkageError error) {
             cell = LinkageCell.keep(5, (Object)null, error);
          }
       }
 
       try {
          return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
       } catch (Throwable thrown) {
          throw LinkageCell.pass(thrown);
       }
    }
  
    private static String stringSite4(int index, long key) {
       // Same as stringSite0, but with its own call site in slot 6.
       LinkageCell cell = (LinkageCell)LinkageCell.cells.get(6);
       if (cell == null) {
          try {
             cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
          } catch (LinkageError error) {
             cell = LinkageCell.keep(6, (Object)null, error);
          }
       }
 
       try {
          return (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);
       } catch (Throwable thrown) {
          throw LinkageCell.pass(thrown);
       }
    }
}
