/*
 * A server command: args[0] picks an action by case-insensitive match against decrypted keywords,
 * args[1] names a unit from Registry, and an optional args[2] names the target player. Grant adds
 * a stat for the unit after first adding its missing parent chain; revoke calls handleSlotUpdate
 * on held entries and then on the unit. With an empty unit name, either action covers every entry
 * in Achievements.entries. Message texts and keywords come from decryptString0 to decryptString13,
 * which link a call site once through CallSiteLinkage and decrypt on first use. Flags.getState()
 * switches execute into a narrower mode.
 */
package app.strings;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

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

public class ChatCommand extends BaseCommand {
   @Override
   public int getPermissionLevel() {
      // XORing the two numbers gives 2, so this command needs permission level 2.
      return (int)((long)-977359650 ^ (long)-977359652);
   }

   @Override
   public String getName() {
      // seed is key72 mixed with a per-method constant. Inside decrypt, that value picks the table
      // slot and also supplies every byte of the DES key.
      long seed = key72 ^ (0x3e62e7f5baabfefcL ^ 0x3e62cbe9279aa56eL);
      return decryptString2((int)((long)920111446 ^ (long)920099741), 0x8a0163f47038f63aL ^ 0xba82ea4756e2eb30L ^ seed);
   }

   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      try {
         long seed = key72 ^ (0x38d1a9bee5103749L ^ 0x38d1e5cb8a41f2baL);
         try {
            if (args.length == (int)((long)340012290 ^ (long)340012291)) {
               String[] toSkip = new String[]{
                  decryptString0((int)((long)-2068812433 ^ (long)-2068822889), 0xa82e7888ad719aacL ^ 0xe5bbb70634f662faL ^ seed),
                  decryptString1((int)((long)-86310458 ^ (long)-86283542), 0x5026bc8b943a8d74L ^ 0x7430a6ed8926b7f7L ^ seed)
               };
               return filterSuggestions(args, toSkip);
            }
         } catch (PayloadException e) {
            throw passThrough(e);
         }

         try {
            if (args.length == (int)((long)846886772 ^ (long)846886774)) {
               List<String> names = Lists.newArrayList();

               // Every pending unit contributes its name field, and filterSuggestions receives the
               // whole list.
               for (Unit u : (List<Unit>) Registry.pendingEntries) {
                  names.add(u.name);
                  // Each throw null check raises a NullPointerException only while the static
                  // assertionsDisabled flag is true; with its default false the code falls
                  // through.
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               return filterSuggestions(args, names);
            } else if (args.length != (int)((long)1860251247 ^ (long)1860251244)) {
               return null;
            } else {
               if (assertionsDisabled) {
                  throw null;
               }
               List players = filterSuggestions(args, Server.getInstance().getPlayerList().getPlayerNames());
               if (assertionsDisabled) {
                  throw null;
               }
               return players;
            }
         } catch (PayloadException e) {
            throw passThrough(e);
         }
      } catch (Throwable t) {
         // rethrow throws the caught Throwable itself, checked or not, so exceptions from the body
         // reach the caller unchanged.
         throw rethrow(t);
      }
   }

   @Override
   public boolean matches(String[] args, int index) {
      try {
         long seed = key72 ^ (0xfac46350967d06e5L ^ 0xfac47270e5c6ddbcL);

         try {
            if (index == (int)((long)1611287807 ^ (long)1611287805)) {
               if (assertionsDisabled) {
                  throw null;
               }
               return (int)((long)-855495700 ^ (long)-855495699) != 0;
            }
         } catch (PayloadException e) {
            throw passThrough(e);
         }

         return (int)((long)-1763297867 ^ (long)-1763297867) != 0;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      long seed = key72 ^ (0x32f0bd9e9b620aaL ^ 0x32f19bfe314b293L);
      // The state is read once per call. Zero selects the full mode; any other value selects a
      // mode where only a grant on a single RegistryEntry has an effect.
      int state = Flags.getState();
      // In the full mode, fewer than two arguments is a usage error. It is thrown before args[1]
      // is read.
      if (state == 0 && args.length < (int)((long)-1260015340 ^ (long)-1260015338)) {
         if (assertionsDisabled) {
            throw null;
         }
         throw new CommandFailure(
            decryptString3((int)((long)-1196534477 ^ (long)-1196544453), 0xc79fe540f1f2782bL ^ 0x8e8804d86bca8544L ^ seed),
            new Object[(int)((long)2071585097 ^ (long)2071585097)]
         );
      }

      // args[1] is looked up by name, and null means no unit has that name.
      Unit unit = Registry.getByName(args[(int)((long)1291014748 ^ (long)1291014749)]);
      // Holds the argument count; with a non-zero state and no unit it keeps the match flag instead.
      int argCount;
      if (unit == null) {
         // With no unit found, argCount first becomes 1 if args[1] is empty and 0 otherwise. In
         // the full mode, a non-empty unknown name is rejected with an error naming it, and an
         // empty name goes on as all entries with argCount reset to the real length. In the
         // narrower mode the 0 or 1 stays, which is below 3, so the sender's player is used.
         argCount = args[(int)((long)1639431849 ^ (long)1639431848)].equals("") ? 1 : 0;
         if (state == 0) {
            if (assertionsDisabled) {
               throw null;
            }
            if (argCount == 0) {
               throw new CommandException(
                  decryptString4((int)((long)-1824318872 ^ (long)-1824310750), 0x3741a2128d50c58eL ^ 0x3f2ca0d8b41163afL ^ seed),
                  new Object[]{args[(int)((long)-800320272 ^ (long)-800320271)]}
               );
            }
            argCount = args.length;
         }
      } else {
         argCount = args.length;
      }

      ServerPlayer player;
      // With three or more arguments, args[2] picks the player through resolvePlayer; otherwise
      // requirePlayer(sender) supplies it. Example: arguments "a b" have length 2, so the sender's
      // player is the target.
      if (argCount >= (int)((long)1512201469 ^ (long)1512201470)) {
         player = resolvePlayer(sender, args[(int)((long)434805930 ^ (long)434805928)]);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         player = requirePlayer(sender);
      }

      // Both flags compare args[0] case-insensitively with decrypted keywords. In the full mode,
      // if neither matches, execute returns without changing anything.
      boolean grant = args[(int)((long)1615260485 ^ (long)1615260485)]
         .equalsIgnoreCase(decryptString5((int)((long)1896292666 ^ (long)1896300378), 0x296de4d493f9786eL ^ 0x764847b2a6d4e063L ^ seed));
      boolean revoke = args[(int)((long)2022162712 ^ (long)2022162712)]
         .equalsIgnoreCase(decryptString6((int)((long)1090462590 ^ (long)1090483420), 0x73eac563ad56d396L ^ 0x37e4a064daa1025bL ^ seed));

      // With a non-zero state only a grant on an entry goes on, and it revokes that entry.
      if (state != 0) {
         if (!grant || !(unit instanceof RegistryEntry)) {
            return;
         }

         // Despite the grant keyword, this mode calls handleSlotUpdate, the same call the revoke
         // paths use, and it logs with the same decryptString12 message as the single-entry
         // revoke.
         player.handleSlotUpdate(unit);
         logFeedback(sender, this, decryptString12((int)((long)-1243409526 ^ (long)-1243410672), 0x8214dfce15b46e8cL ^ 0x8abda977db9cf477L ^ seed), new Object[]{unit.derive(), player.getName()});
         if (assertionsDisabled) {
            throw null;
         }
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }
      if (!grant && !revoke) {
         return;
      }

      // In the full mode, unit is null here only when args[1] was empty, so the action applies to
      // every entry.
      if (unit == null) {
         if (grant) {
            for (RegistryEntry entry : (List<RegistryEntry>) Achievements.entries) {
               // Each entry in Achievements.entries gets addStat with amount 1, in list order.
               player.addStat(entry, 1);
            }

            logFeedback(sender, this, decryptString7((int)((long)-2048310775 ^ (long)-2048324724), 0xbf830a0b8f385661L ^ 0xfd0e8adc91999984L ^ seed), new Object[]{player.getName()});
            return;
         }

         if (revoke) {
            // Revoking everything walks the same list backwards, the reverse of the order used to
            // grant.
            for (RegistryEntry entry : Lists.reverse((List<RegistryEntry>) Achievements.entries)) {
               player.handleSlotUpdate(entry);
            }

            logFeedback(sender, this, decryptString8((int)((long)539254701 ^ (long)539255536), 0x52d85d850edc24d7L ^ 0x3c153ab677709fecL ^ seed), new Object[]{player.getName()});
         }
         return;
      } else if (unit instanceof RegistryEntry) {
         RegistryEntry target = (RegistryEntry)unit;
         if (grant) {
            // Granting an entry the player already holds is an error. The message carries the
            // player name and unit.derive().
            if (player.getChunkWatcher().contains(target)) {
               throw new CommandException(
                  decryptString9((int)((long)123231399 ^ (long)123220200), 0xc99bf37d49053f25L ^ 0xa54fad35f9f8d506L ^ seed),
                  new Object[]{player.getName(), unit.derive()}
               );
            }

            // queue gathers ancestors nearest-first, and the reversed loop adds the farthest one
            // first, so each parent is added before its child. Example: for chain A, B, C where
            // only A is held, granting C queues B, stops at A, adds B, and C itself is added at
            // the end.
            ArrayList<RegistryEntry> queue = Lists.newArrayList();

            // Collect the missing parents up to the first one already held.
            while (target.parent != null) {
               if (player.getChunkWatcher().contains(target.parent)) {
                  break;
               }

               queue.add(target.parent);
               target = target.parent;
            }

            for (RegistryEntry g : Lists.reverse(queue)) {
               player.addStat(g, 1);
            }
         } else if (revoke) {
            // Revoking an entry the player does not hold is an error with the player name and
            // unit.derive().
            if (!player.getChunkWatcher().contains(target)) {
               throw new CommandException(
                  decryptString10((int)((long)942659275 ^ (long)942637773), 0xf2a07a7a42a98600L ^ 0xa6df3c7654385464L ^ seed),
                  new Object[]{player.getName(), unit.derive()}
               );
            }

            // queue starts as every entry in Achievements.entries that the player holds, except
            // the target itself, as filtered by ChatCommand$1.
            List<RegistryEntry> queue = Lists.newArrayList(Iterators.filter(((List<RegistryEntry>) Achievements.entries).iterator(), new ChatCommand$1(this, player, unit)));

            // Keep the held parents of the target.
            while (target.parent != null) {
               if (!player.getChunkWatcher().contains(target.parent)) {
                  break;
               }

               // Each held ancestor is taken out of queue, so the target's held parent chain
               // survives; the walk stops at the first parent not held. Everything left in queue,
               // including held entries outside that chain, then goes through handleSlotUpdate.
               queue.remove(target.parent);
               target = target.parent;
            }

            for (RegistryEntry g : queue) {
               player.handleSlotUpdate(g);
            }
         }
      }

      // Both entry branches end here: grant adds the unit itself after its parents, and revoke
      // removes it after the others. A unit that is not a RegistryEntry reaches this point
      // directly.
      if (grant) {
         player.addStat(unit, 1);
         logFeedback(
            sender, this, decryptString11((int)((long)1587400517 ^ (long)1587388725), 0xa4155fa7b7062eb8L ^ 0x98e27edf87fcc6abL ^ seed), new Object[]{player.getName(), unit.derive()}
         );
         return;
      }

      if (revoke) {
         player.handleSlotUpdate(unit);
         logFeedback(sender, this, decryptString12((int)((long)-1243409526 ^ (long)-1243410672), 0x8214dfce15b46e8cL ^ 0x8abda977db9cf477L ^ seed), new Object[]{unit.derive(), player.getName()});
      }
   }

   @Override
   public String describe(CommandSender sender) {
      // Returns a fixed decrypted usage text. The sender is not used.
      long seed = key72 ^ (0x75a8f457315954deL ^ 0x75a8f1e7a4e6ca10L);
      return decryptString13((int)((long)157119378 ^ (long)157100616), 0xb1dc9bd41b4c8c9eL ^ 0x81bc9d2c645c5fddL ^ seed);
   }

    /**
     * Computed during class initialisation from Bootstrap3 and this class. Every seed in the class
     * is key72 XORed with a per-site constant, and static initialisers run in textual order, so
     * this is set before the static block below reads it.
     */
    private static final long key72 = Bootstrap3.create(0x629e654b3f778daeL ^ 0xe8838f46cc4a8c5bL,
            0x6e263060c2263f28L ^ 0x66c7702ef69e4127L, MethodHandles.lookup().lookupClass()).scale(0xa6f17a8871cf698bL ^ 0xa6f1967532cc615dL);

    /**
     * Returns its argument so callers can write throw passThrough(e) and rethrow the same
     * exception object.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so decrypt
     * builds these once per thread.
     */
    private static final Map decryptCache;
    /**
     * Holds the table the static block produces, one slot per string. decryptedStrings keeps each
     * slot's final plaintext after decrypt first produces it.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    /**
     * Decodes bytes laid out as one-, two- or three-byte UTF-8 into chars. A lead byte below 192
     * is one whole char; below 224 it supplies 5 bits and the next byte 6, e.g. C3 A9 gives
     * (3<<6)|41 = 233. Otherwise three bytes give 4+6+6 bits when at least two bytes follow, and a
     * lead byte without them is dropped.
     */
    private static String decodeBytes20(final byte[] b) {
        final int L = (int) b.length;
        final char[] dest = new char[L];
        int len = 0;
        for (int idx = (int) 0; idx < L; idx++) {
            final int b0;
            if ((b0 = b[idx] & 0xFF) < (int) 192) {
                dest[len++] = (char) b0;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b0 < (int) 224) {
                final char c0 = (char) ((char) (b0 & (int)31) << 6);
                dest[len++] = (char) (c0 | (char) (b[++idx] & (int)63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (idx < L - (int) 2) {
                final char c1 = (char) ((char) (b0 & (int)15) << 12);
                final char c2 = (char) ((char) (b[++idx] & (int)63) << 6);
                final char c3 = (char) (b[++idx] & (int)63);
                dest[len++] = (char) (c1 | c2 | c3);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first len chars form the string, because multi-byte sequences leave the end of
        // dest unused.
        return new String(dest, (int) 0, len);
    }

    static {
        try {
                // Sets up a DES/CBC/PKCS5Padding decryptor with a zero IV. Its key is the eight
                // bytes of a seed derived from key72.
                decryptCache = new HashMap<Object, Object>(13);
                long seed = key72 ^ (0x33e3b7b57cdaffdbL ^ 0x33e3e0230e2433b4L);
                final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                int cipherMode = Cipher.DECRYPT_MODE;
                final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                final byte[] desKey = new byte[8];
                // The seed is split most significant byte first. For seed 0x0102030405060708,
                // desKey becomes 01 02 03 04 05 06 07 08.
                desKey[0] = (byte) (seed >>> 56);
                int i = 1;
                while (i < 8) {
                    desKey[i] = (byte) (seed << i * 8 >>> 56);
                    i++;
                    if (ChatCommand.assertionsDisabled) {
                        throw null;
                    }
                }
                cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));

                // The table is read from two inputs: chunks whose lengths follow each chunk.
                final String[] result = new String[14];
                int count = 0;
                String input = "";
                int l = input.length();
                // The first chunk is 56 chars long. After each chunk, the next char gives the
                // following chunk's length, and from++ at the loop head steps past that length
                // char.
                int chunkLength = 56;
                int from = -1;
                boolean lastInput = false;
                while (true) {
                    from++;
                    final String s = input.substring(from, from + chunkLength);
                    if (ChatCommand.assertionsDisabled) {
                        throw null;
                    }
                    // Each chunk maps back to bytes one-to-one through ISO-8859-1, is decrypted,
                    // decoded and interned into the next slot. The chunks must total at most 14,
                    // the size of result.
                    final String output = decodeBytes20(cipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
                    result[count++] = output;
                    if ((from += chunkLength) < l) {
                        chunkLength = input.charAt(from);
                        if (ChatCommand.assertionsDisabled) {
                            throw null;
                        }
                        continue;
                    }
                    if (lastInput) {
                        if (ChatCommand.assertionsDisabled) {
                            throw null;
                        }
                        break;
                    }
                    // Once the first input is used up, the loop switches exactly once to the
                    // second input, whose first chunk is 64 chars. lastInput then ends the loop at
                    // that input's end.
                    input = "";
                    l = input.length();
                    chunkLength = 64;
                    from = -1;
                    lastInput = true;
                }
                // These slots hold the output of this first decryption. decrypt decrypts each one
                // again with a key built from the caller's seed.
                encryptedStrings = result;
                decryptedStrings = new String[14];
        } catch (final Throwable t) {
                throw rethrow(t);
        }
    }

    /**
     * Casting to the type parameter lets a checked Throwable leave without a throws clause. The
     * method never returns normally; its return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns the plaintext of one table slot. The first request for a slot decrypts it with the
     * calling thread's cached cipher and a DES key built from all 64 bits of seed; later requests
     * return the stored string.
     */
    private static String decrypt(final int index, final long seed) {
        try {
                // The slot must land in 0 to 13. Example: index 3 with seed & 0x7FFF equal to
                // 10449 gives 3 ^ 10449 ^ 10449 = 3.
                final int i = index ^ (int) (seed & 0x7FFFL) ^ 10449;
                if (decryptedStrings[i] == null) {
                        Object[] ctx;
                        cached: {
                                try {
                                        // The lookup is keyed by thread id, so each thread creates
                                        // its own cipher objects on first use. init below rekeys
                                        // the shared cipher for this call.
                                        final Long threadId = Thread.currentThread().getId();
                                        ctx = (Object[]) decryptCache.get(threadId);
                                        if (ctx != null) {
                                                break cached;
                                        }
                                        ctx = new Object[3];
                                        ctx[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                        ctx[1] = SecretKeyFactory.getInstance("DES");
                                        ctx[2] = new IvParameterSpec(new byte[8]);
                                        decryptCache.put(threadId, ctx);
                                } catch (final Exception e) {
                                        // Failure to get the cipher or key factory surfaces as a
                                        // RuntimeException with the original exception as cause.
                                        throw new RuntimeException("", e);
                                }
                                if (assertionsDisabled) {
                                        throw null;
                                }
                        }
                        final byte[] desKey = new byte[8];
                        desKey[0] = (byte) (seed >>> 56);
                        int k = 1;
                        while (k < 8) {
                                desKey[k] = (byte) (seed << k * 8 >>> 56);
                                k++;
                                if (assertionsDisabled) {
                                        throw null;
                                }
                        }
                        final DESKeySpec spec = new DESKeySpec(desKey);
                        final SecretKey key = ((SecretKeyFactory) ctx[1]).generateSecret(spec);
                        ((Cipher) ctx[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ctx[2]);
                        // ISO-8859-1 turns each char back into one byte, matching how the static
                        // block produced these strings.
                        final byte[] b = encryptedStrings[i].getBytes("ISO-8859-1");
                        decryptedStrings[i] = decodeBytes20(((Cipher) ctx[0]).doFinal(b));
                }
                return decryptedStrings[i];
        } catch (final Throwable t2) {
                throw rethrow(t2);
        }
    }

    /**
     * The shape (Lookup, MutableCallSite, String, Object[]) returning Object, the same parameters
     * as bootstrapConstant.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Resolves, once, the static method of this class with bootstrapType's signature and stores it
     * in cell 0. A lookup failure is stored as a LinkageError, so every later call rethrows that
     * same error through get().
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        0,
                        MethodHandles.lookup().findStatic(ChatCommand.class, "", bootstrapType()),
                        null
                );
            } catch (final ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Runs on the first call through a site. It decrypts args[0] as index and args[1] as seed,
     * then retargets the site to a constant handle that ignores its int and long arguments. Later
     * calls on that site therefore return the same string without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt((Integer)args[0], (Long)args[1]);
        MethodHandle decrypt = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(decrypt, 0, int.class, long.class));
        return value;
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target collects the call's
     * arguments into an Object[] and calls the method from bootstrapHandle() with lookup, site and
     * name in front. explicitCastArguments adapts the Object result to the site's String return.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The message includes the site name and its type to identify which link failed.
            throw new RuntimeException("" + name + "" + type.toString(), e);
        }

        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Uses the same caching scheme as bootstrapHandle but in cell 2, for the static method with
     * siteBootstrapType's signature, the shape of bootstrapCallSite.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        2,
                        MethodHandles.lookup().findStatic(ChatCommand.class, "", siteBootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Each decryptStringN owns one cell: 1 here, then 3 to 15 in order for the others. That cell
     * holds a CallSite built once through siteBootstrapHandle, and a LinkageError during linking
     * is stored there so later calls rethrow it. Because the site becomes a constant after its
     * first call, each helper returns one fixed string from then on, whatever arguments follow.
     */
    private static String decryptString0(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        try {
            // invokeExact requires the static call type (int, long) returning String exactly,
            // which is why the cast and argument types match siteType().
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, as the same object.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme as decryptString0, using cell 3.
     */
    private static String decryptString1(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using cell 4; getName relies on it.
     */
    private static String decryptString2(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5, for the usage error thrown when too few arguments are given.
     */
    private static String decryptString3(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6, for the unknown-name error.
     */
    private static String decryptString4(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString5(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString6(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString7(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString8(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString9(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString10(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptString11(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        13, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 14. Both the narrower mode and the single-entry revoke call it, so both log
     * through the same call site.
     */
    private static String decryptString12(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        14, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 15, the last of the sixteen cells, for the usage text returned by describe.
     */
    private static String decryptString13(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        15, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null
                );
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The type (int, long) returning String. Every decryptStringN site is created with it, and
     * CallSiteLinkage.site checks the site's target against it.
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * The type (Lookup, String, MethodType) returning CallSite, matching bootstrapCallSite's
     * parameters.
     */
    private static MethodType siteBootstrapType() {
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The flag read by every throw null check in the class. It is not assigned here, so it stays
     * false unless set from outside.
     */
    public static boolean assertionsDisabled;

    /**
     * Holds the outcome of one linkage step, either a value or the LinkageError it failed with, in
     * one of 16 shared cells. Cells 0 and 2 hold bootstrap handles, and cells 1 and 3 to 15 hold
     * the fourteen decryptString call sites.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored result wins. A thread that loses the race
         * discards its own result and returns the stored one, so all callers see the same linkage.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link keeps failing the same way
         * and is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type. It then checks that the result is a
         * CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
         * through unchanged; any other Throwable becomes a BootstrapMethodError.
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
         * Accepts only a bootstrap with at least two parameters and Lookup first. It invokes the
         * bootstrap and passes the result through identity on the class given as arguments[2],
         * which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
         * Turns a reflective exception into a LinkageError: its own LinkageError cause if it has
         * one, otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception
         * type, or IncompatibleClassChangeError for any other kind. The cause is set to the
         * exception's cause, or to the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError) thrown.getCause();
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

                error.initCause(thrown.getCause() == null ? thrown : (Throwable)thrown.getCause());
                return error;
            }
        }

        /**
         * The same unchecked rethrow as the outer rethrow, available to the call-site helpers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
