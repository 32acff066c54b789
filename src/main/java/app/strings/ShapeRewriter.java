/*
 * Loads six resolvers by name when initRoots runs, remembers the entry list of each, and builds an
 * expanded copy of each in which every direction's list also holds a block-reversed duplicate of
 * its first entry; canonicalize later swaps a resolver for its expanded copy when its entry list
 * is one of the remembered lists. The names and log texts are kept encrypted in a table built by
 * the static block. Each siteString method links a call site on first use through bootstrap and
 * linkString, and the site then decrypts its entry once and keeps it as a constant. Linked sites
 * and linking errors are shared across threads in the Linkage cells.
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

public class ShapeRewriter
{
   /**
    * Resolves the six roots, then reads their entry lists, then builds their expanded copies, so
    * every later step sees the roots as resolveNode left them. A null root is tolerated, because
    * childrenOf and expand both return null for null. The errors list gathers a note for each root
    * whose loose entries were moved, and it is logged once at the end.
    */
   public static void initRoots()
   {
      // Each siteString call gets its long argument from this key, which is derived from SEED, so
      // the strings depend on SEED being set before this runs.
      long key = SEED ^ (0xa066537a7364fd8bL ^ 0xa06615ca09acae06L);
      List<String> errors = new ArrayList<String>();
      rootA = resolveNode(siteString12(-1654740380 ^ -1654733192, 0x4cc47f638da3cd13L ^ 0x58621fa1a144750cL ^ key), errors);
      rootB = resolveNode(siteString13(-1204193139 ^ -1204206493, 0x8f8655f1f05266e5L ^ 0xdd38fe4591ce0e0dL ^ key), errors);
      rootC = resolveNode(siteString14(1106497109 ^ 1106480965, 0x401430b5ab7f1acaL ^ 0x13897f7ea4548fd6L ^ key), errors);
      rootD = resolveNode(siteString15(-236859291 ^ -236868358, 0xc49d5ceb987b0ca9L ^ 0x94b143e3c16f2434L ^ key), errors);
      rootE = resolveNode(siteString16(-984586973 ^ -984604206, 0x7259425436bb1637L ^ 0x1042624d99f806cbL ^ key), errors);
      rootF = resolveNode(siteString17(1880869752 ^ 1880869119, 0x7a84c613d149449fL ^ 0x7769ec94028f9303L ^ key), errors);
      // The lists are captured after resolveNode has moved and cleared the loose entries;
      // canonicalize compares against these exact list objects.
      listA = childrenOf(rootA);
      listB = childrenOf(rootB);
      listC = childrenOf(rootC);
      listD = childrenOf(rootD);
      listE = childrenOf(rootE);
      listF = childrenOf(rootF);
      // The expanded copy is stored apart from the root, so the root and its remembered list stay
      // as they are.
      nodeG = expand(rootA);
      nodeH = expand(rootB);
      nodeI = expand(rootC);
      nodeJ = expand(rootD);
      nodeK = expand(rootE);
      nodeL = expand(rootF);
      if (errors.size() > 0)
      {
         Config.log(siteString18(235120617 ^ 235141646, 0xe3c06f025ebb99a2L ^ 0xc03ca465075b9040L ^ key) + Config.arrayToString(errors.toArray()));
      }
   }

   /**
    * Returns null for a null resolver, and returns the resolver unchanged after a warning when it
    * still has loose entries or when some direction does not hold the required number of entries.
    * Otherwise it returns a copy made by ModelDumper in which every direction list gains one
    * extra, block-reversed entry.
    */
   private static Resolver2 expand(Resolver2 resolver)
   {
      long key = SEED ^ (0x84b6acb350e40a11L ^ 0x84b6c179fe89ac41L);
      if (resolver == null)
      {
         return null;
      }
      // Loose entries are expected to have been moved by resolveNode already; any that remain stop
      // the expansion, and the warning gives their count.
      if (resolver.getEntries().size() > 0)
      {
         Config.warn(siteString0(385210632 ^ 385217327, 0xb26b94b2b50e12e5L ^ 0x8d3d99cf2b5a191fL ^ key) + resolver.getEntries().size() + siteString1(-416560080 ^ -416548698, 0x3d828fa02429ac50L ^ 0x5f57eb2190edb914L ^ key) + resolver);
         return resolver;
      }
      Direction[] directions = Direction.values();
      // All directions are checked before anything is copied, so one bad direction leaves the
      // result unexpanded as a whole instead of half changed.
      for (Direction direction : directions)
      {
         List<Callback2> buffers = resolver.findAll(direction);
         // The second loop reads the first entry of every list without checking its size, so this
         // count check is what keeps that read in range.
         if (buffers.size() != (1332336722 ^ 1332336723))
         {
            Config.warn(siteString2(-85260359 ^ -85258747, 0x6b46035613de0eedL ^ 0x21f43569ea8a2695L ^ key) + direction + siteString3(-924752056 ^ -924776980, 0xc9413421eaa00019L ^ 0xcaae746e48d1436bL ^ key) + buffers.size() + siteString4(865695727 ^ 865695408, 0xf983a5283757b93bL ^ 0xddeee998823099a1L ^ key) + resolver);
            return resolver;
         }
      }
      // Changes are made only to the lists that findAll returns for the copy; the original
      // resolver is what gets returned on every earlier exit.
      Resolver2 mirror = ModelDumper.copyModel(resolver);
      for (int i = (int) 0xffffffff384e4fc9L ^ (int) 0xffffffff384e4fc9L; i < directions.length; i++)
      {
         List<Callback2> entries = mirror.findAll(directions[i]);
         Callback2 original = entries.get((int) 0xffffffff8ea03a0bL ^ (int) 0xffffffff8ea03a0bL);
         // The int array is cloned before it is rewritten, so the reversal works on the copy's own
         // array and not on the original entry's.
         Callback2 copy = new Callback2(original.getData().clone(), original.getCount(), original.getOwner(), original.getBounds());
         int[] data = copy.getData();
         int[] reversed = data.clone();
         // Integer division sets the block size: with 12 ints each block holds 3, so ints 0 to 2
         // move to positions 9 to 11 and ints 9 to 11 move to positions 0 to 2.
         int partLength = data.length / (1070396974 ^ 1070396970);
         // the copy gets its four equal parts in reverse order
         System.arraycopy(data, 0 * partLength, reversed, 3 * partLength, partLength);
         System.arraycopy(data, 1 * partLength, reversed, 2 * partLength, partLength);
         System.arraycopy(data, 2 * partLength, reversed, 1 * partLength, partLength);
         System.arraycopy(data, 3 * partLength, reversed, 0 * partLength, partLength);
         // The reversed array is built as a separate buffer and only then copied back, so no block
         // is overwritten before it has been read.
         System.arraycopy(reversed, 0, data, 0, reversed.length);
         // Added after the original, so the list then holds the original entry first and its
         // reversed copy second.
         entries.add(copy);
      }
      return mirror;
   }

   /**
    * Returns null when there is no provider, when either of the two resource identifiers built
    * from the name is not served by the default source, or when the provider gives null or its own
    * resolver. It also returns null when the loose-entry count is neither zero nor the allowed
    * count, or when an entry's direction already has an entry. A resolver with no loose entries is
    * returned as it is. Otherwise the loose entries are moved to their owners' direction lists and
    * a note is added to errors.
    */
   static Resolver2 resolveNode(String name, List<String> errors)
   {
      long key = SEED ^ (0xc75c8241bbb6d4b6L ^ 0xc75cad9eb1870c7dL);
      ResolverProvider provider = Config.getResolverProvider();
      if (provider == null)
      {
         return null;
      }
      ResourceIdentifier meshId =
            new ResourceIdentifier(siteString5(-640389483 ^ -640395141, 0xef469b76f9992356L ^ 0xe7bd1c761c794af6L ^ key) + name + siteString6(1173132824 ^ 1173152649, 0xc3af5c2a49d3b72dL ^ 0xfb9d0d0b0f3e9df4L ^ key));
      // Both identifiers are checked against the default source by reference; an identifier served
      // by any other source makes the whole name unresolved.
      if (Config.getSource(meshId) != Config.getDefaultSource())
      {
         return null;
      }
      ResourceIdentifier meshId2 =
              new ResourceIdentifier(siteString7(1269289529 ^ 1269299429, 0x1bb64689c0e03ae4L ^ 0xeeb0cf8991dcf77L ^ key) + name + siteString8(1886655009 ^ 1886675638, 0x4f33663e05d5ab0dL ^ 0x69e1a638ab84d6L ^ key));
      if (Config.getSource(meshId2) != Config.getDefaultSource())
      {
         return null;
      }
      Resolver2 resolver = provider.resolve(new Response(name + siteString9(-564723866 ^ -564730387, 0x8def463bd721ec21L ^ 0x97d5bb8e6d9929edL ^ key), siteString10(1767309690 ^ 1767340405, 0xbc4d7214954d6beL ^ 0x13d0d521f8f771f3L ^ key)));
      // Getting back the provider's own resolver counts as not finding the name, so it is treated
      // like null.
      if (resolver == null || resolver == provider.getResolver())
      {
         return null;
      }
      List<Callback2> buffers = resolver.getEntries();
      if (buffers.size() == 0)
      {
         return resolver;
      }
      else if (buffers.size() != (399565791 ^ 399565785))
      {
         return null;
      }
      // loose entries are moved into the list of their own direction
      for (Callback2 buffer : buffers)
      {
         // Two loose entries with the same owner are rejected: the first is added to the owner's
         // list, and when the second is reached that list is no longer empty, so the method
         // returns null.
         List<Callback2> ownerEntries = resolver.findAll(buffer.getOwner());
         if (ownerEntries.size() > 0)
         {
            return null;
         }
         else
         {
            ownerEntries.add(buffer);
         }
      }
      // The list is cleared only after the for-each loop, because removing entries from the list
      // while iterating over it would throw a ConcurrentModificationException.
      buffers.clear();
      errors.add(name + siteString11(-1867210516 ^ -1867193018, 0x5b5367721bcc2b1cL ^ 0x19fcc877a93fb1f7L ^ key));
      return resolver;
   }

   /**
    * Returns its argument when the feature is off or when no remembered list matches. If expand
    * gave back the root unchanged, the stored node is that same root, so the result is the input.
    */
   public static Resolver2 canonicalize(Resolver2 resolver)
   {
      if (!Config.isEnabled())
      {
         return resolver;
      }
      List<Callback2> list = resolver.getEntries();
      // Matching uses ==, so only the exact list object of a resolved root matches; a different
      // list with equal contents does not.
      if (list == listA) return nodeG;
      if (list == listB) return nodeH;
      if (list == listC) return nodeI;
      if (list == listD) return nodeJ;
      if (list == listE) return nodeK;
      if (list == listF) return nodeL;
      return resolver;
   }

   /**
    * Gives null for a null resolver, so an unresolved root leaves its remembered list null.
    */
   private static List childrenOf(Resolver2 resolver)
   {
      List result = null;
      if (resolver != null)
      {
         result = resolver.getEntries();
      }
      return result;
   }

   /**
    * Computed once when the class initialises. Static initialisers run in textual order, so SEED
    * is set before the static block below reads it.
    */
   private static final long SEED =
         Bootstrap3.create(0xdf67b74d9a53f4b2L ^ 0xe4cb52fdab1201b1L, 0xd09a14e9d7bb9f3aL ^ 0x9a38738198151ef2L,
               MethodHandles.lookup().lookupClass()).scale(0xb080a8a423d3b557L ^ 0xb0809477fa784c3bL);

   /**
    * Holds, for each thread id, an array with the cipher, the key factory and the IV, so that each
    * thread reuses its own objects on later decryptions.
    */
   private final static Map threadCache = new HashMap(-1232073348 ^ -1232073359);

   // Decrypts one table entry with a key taken from the seed; the cipher objects are cached per thread.
   private static String decryptString(int i, long seed)
   {
      try
      {
         // The index comes from the call's int mixed with the low bits of the seed and a fixed
         // constant, so a wrong seed selects a different entry.
         int idx = i ^ (int) (seed & (0x6cd648b5a01fe686L ^ 0x6cd648b5a01f9979L)) ^ (-713931709 ^ -713946799);
         // Each entry is decrypted at most once per slot; later calls return the stored string
         // from decodedNames.
         if (decodedNames[idx] == null)
         {
            Object[] ctx = null;
            Long threadId = Thread.currentThread().getId();
            ctx = (Object[]) threadCache.get(threadId);
            if (ctx == null)
            {
               try
               {
                  ctx = new Object[-833101335 ^ -833101334];
                  ctx[-1167933326 ^ -1167933326] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ctx[-1338817444 ^ -1338817443] = SecretKeyFactory.getInstance("DES");
                  ctx[-769731461 ^ -769731463] = new IvParameterSpec(new byte[-101359235 ^ -101359243]);
                  threadCache.put(threadId, ctx);
               }
               catch (Exception e)
               {
                  throw new RuntimeException("", e);
               }
            }
            // The key bytes come from shifts of the passed seed, taking successive bytes from the
            // top of the seed, like the key bytes in the static block.
            byte[] keyBytes = new byte[-409044147 ^ -409044155];
            keyBytes[-83337787 ^ -83337787] = (byte) (seed >>> (1314699518 ^ 1314699462));
            for (int i2 = -835727986 ^ -835727985; i2 < (-683857692 ^ -683857684); i2++)
            {
               keyBytes[i2] =
                     (byte) (seed << i2 * (-973270943 ^ -973270935) >>> (1533759853 ^ 1533759829));
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory) ctx[1092880641 ^ 1092880640]).generateSecret(spec);
            ((Cipher) ctx[0 ^ 0]).init(1445668732 ^ 1445668734, key,
                  (IvParameterSpec) ctx[1310671670 ^ 1310671668]);
            // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the stored string
            // carries one cipher byte per char.
            byte[] bytes = encodedNames[idx].getBytes("ISO-8859-1");
            decodedNames[idx] = decodeModifiedUtf8(((Cipher) ctx[-1 ^ -1]).doFinal(bytes));
         }
         return decodedNames[idx];
      }
      catch (Throwable thrown)
      {
         // Rethrows the original throwable unwrapped, checked exceptions included, because
         // sneakyThrow needs no throws clause.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars. The char array is sized by the byte
    * count, which is always enough, and the result is cut to the number of chars written.
    */
   private static String decodeModifiedUtf8(byte[] bytes)
   {
      {
         int c = (-155954078 ^ -155954079);
         char[] chars = new char[-574658532 ^ -574658532 ^ bytes.length];
         int char2 = (-146417675 ^ -146417675 ^ 0);
         int x = (-575014794 ^ -575014794 ^ 0);
         while (x < bytes.length)
         {
            int b = ((-2002318799 ^ -2002318642) & bytes[x]);
            if (b < (-148638942 ^ -148638750))
            {
               chars[char2++] = (char) b;
            }
            else if (b < (202055270 ^ 202055302))
            {
               c = (b & 31);
               x++;
               byte char3 = bytes[x];
               // In the two-byte branch the bytes 0xC3 and 0xA9 give (3 << 6) | 41 = 233.
               c = ((c << 6) | (char3 & 63));
               chars[char2++] = (char) c;
            }
            else if (x < (bytes.length - (-1276242193 ^ -1276242195)))
            {
               c = (b & 15);
               x++;
               byte char3 = bytes[x];
               c = ((c << 6) | (char3 & 63));
               x++;
               byte char4 = bytes[x];
               c = ((c << 6) | (char4 & 63));
               // In the three-byte branch the low four bits of the lead byte come first, followed
               // by six bits from each of the next two bytes.
               chars[char2++] = (char) c;
            }
            x++;
         }
         return new String(chars, 0, char2);
      }
   }

   /**
    * Runs on the first call through a site. It decrypts the string and then points the site at a
    * constant handle, so later calls return the stored value without decrypting again.
    */
   private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
   {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // The int and long parameters are dropped at position 0, so the new target keeps the site's
      // (int, long) to String type that invokeExact needs.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * Creates a mutable site whose first target is linkHandle. The lookup, site and name are bound
    * in front, and the call's own arguments are gathered into an Object array.
    * explicitCastArguments adapts the boxing and the Object return to the site's exact type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
   {
      MutableCallSite site = new MutableCallSite(type);
      try
      {
         MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      }
      catch (Exception e)
      {
         // Any failure while building the target is wrapped with the name and the type, to show
         // which site failed.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }
      return site;
   }

   /**
    * Assigned only in the static block below; decryptString reads entries from it by index.
    */
   private static final String[] encodedNames;

   /**
    * Filled lazily by decryptString, one slot for each index it computes.
    */
   static private final String[] decodedNames = new String[-1172983317 ^ -1172983304];

   // Builds the encrypted table: two segments, the first entry of each has a fixed length
   // and every following entry is prefixed by its length.
   static
   {
      try
      {
         // The key is split with the top byte first: for key 0x0102030405060708 the bytes are
         // 0x01, 0x02, up to 0x08, since (key << 8*i) >>> 56 isolates byte i.
         long key = SEED ^ (0x7c397c14d3693847L ^ 0x7c3975d77923dfc1L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++)
         {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] names = new String[19];
         int count = 0;
         String packed = "";
         int length = packed.length();
         // The first entry of a segment has the fixed length set here. After each entry, the char
         // at the next position gives the length of the following entry.
         int partLength = 24;
         int index = -1;
         boolean lastSegment = false;
         while (true)
         {
            // The increment skips the length char: the first part covers chars 0 to 23, char 24
            // holds the next length n, and the next part covers chars 25 to 24+n.
            index++;
            String part = packed.substring(index, index + partLength);
            // Each part is decrypted, decoded and interned before being stored, and count moves to
            // the next slot.
            names[count++] = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((index += partLength) < length)
            {
               partLength = packed.charAt(index);
               continue;
            }
            // After the first segment ends, the state is reset for the second segment; the loop
            // stops when the second segment ends.
            if (lastSegment)
            {
               break;
            }
            packed = "";
            length = packed.length();
            partLength = 32;
            index = -1;
            lastSegment = true;
         }
         encodedNames = names;
      }
      catch (Throwable thrown)
      {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so any throwable, checked ones included, leaves without a throws
    * clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)".
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

    /**
     * Links on first use and keeps the site in cell 0. A LinkageError during linking is kept
     * instead, so every later call rethrows that same error. invokeExact needs the exact (int,
     * long) to String type, which the String cast and the primitive arguments supply. Used by
     * expand for its loose-entry warning.
     */
    private static String siteString0(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern as siteString0, using cell 2; it gives the second half of expand's loose-entry
     * warning.
     */
    private static String siteString1(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; it gives the first part of expand's per-direction warning.
     */
    private static String siteString2(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; it gives the text placed between the direction and the entry count in expand's
     * warning.
     */
    private static String siteString3(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; it gives the text placed before the resolver in expand's per-direction warning.
     */
    private static String siteString4(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; it gives the prefix of resolveNode's first resource identifier.
     */
    private static String siteString5(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; it gives the suffix of resolveNode's first resource identifier.
     */
    private static String siteString6(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; it gives the prefix of resolveNode's second resource identifier.
     */
    private static String siteString7(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; it gives the suffix of resolveNode's second resource identifier.
     */
    private static String siteString8(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; it gives the suffix added to the name in the Response passed to the provider.
     */
    private static String siteString9(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; it gives the second argument of that Response.
     */
    private static String siteString10(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; it gives the suffix of the note that resolveNode adds to errors.
     */
    private static String siteString11(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, skipping cell 13, which linkHandle uses; it gives the name of the first root.
     */
    private static String siteString12(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; it gives the name of the second root.
     */
    private static String siteString13(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; it gives the name of the third root.
     */
    private static String siteString14(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; it gives the name of the fourth root.
     */
    private static String siteString15(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; it gives the name of the fifth root.
     */
    private static String siteString16(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; it gives the name of the sixth root.
     */
    private static String siteString17(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, the last of the 21 cells; it gives the prefix of the log line that initRoots
     * writes.
     */
    private static String siteString18(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

   /**
    * Kept in cell 1. A ReflectiveOperationException is turned into a LinkageError by failure, so
    * it can be stored and rethrown like any other linking error.
    */
   private static MethodHandle bootstrapHandle()
   {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null)
      {
         try
         {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ShapeRewriter.class, "", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error)
         {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         }
         catch (LinkageError error)
         {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Kept in cell 13, and built the same way as bootstrapHandle but with the type of linkString.
    */
   private static MethodHandle linkHandle()
   {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null)
      {
         try
         {
            linked = Linkage.keep(13, MethodHandles.lookup().findStatic(ShapeRewriter.class, "", linkType()), null);
         }
         catch (ReflectiveOperationException error)
         {
            linked = Linkage.keep(13, null, Linkage.failure(error));
         }
         catch (LinkageError error)
         {
            linked = Linkage.keep(13, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches the parameters of bootstrap: lookup, name and the site type.
    */
   private static MethodType bootstrapType()
   {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type that every siteString site must have: an int and a long in, a String out.
    */
   private static MethodType stringSiteType()
   {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Matches linkString, with the call's own arguments gathered into a trailing Object array.
    */
   private static MethodType linkType()
   {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Holds a linked call site or the error of linking it; each cell is filled once.
   private static final class Linkage
   {
      /**
       * Indexes 0 to 20 are each used by exactly one method, so the size of 21 covers every cell.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error)
      {
         this.value = value;
         this.error = error;
      }

      /**
       * When two threads link the same cell, compareAndSet keeps the first value stored, and both
       * threads get that value back through cells.get.
       */
      static Linkage keep(int cell, Object value, LinkageError error)
      {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link fails the same way each time.
       */
      Object get()
      {
         if (error != null)
         {
            throw error;
         }
         return value;
      }

      /**
       * The bootstrap gets its arguments in the order lookup, name, type. The result must be a
       * CallSite whose target type equals that third argument. Errors pass through unchanged, and
       * other throwables are wrapped in a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite))
            {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2]))
            {
               throw new WrongMethodTypeException();
            }
            return made;
         }
         catch (Error error)
         {
            throw error;
         }
         catch (Throwable thrown)
         {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments)
      {
         try
         {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
            {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         }
         catch (Error error)
         {
            throw error;
         }
         catch (Throwable thrown)
         {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Reuses a LinkageError cause as it is. Otherwise it maps IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException to the matching error, and anything else to
       * IncompatibleClassChangeError. The cause is set to the original cause, or to the exception
       * itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown)
      {
         if (thrown.getCause() instanceof LinkageError)
         {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException)
         {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException)
         {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException)
         {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow, used by the siteString methods.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
      {
         throw (T) thrown;
      }
   }


   /**
    * Identity keys for canonicalize; each one stays null while its root is unresolved.
    */
   private static List listA = null;
   private static List listB = null;
   private static List listC = null;
   private static List listD = null;
   private static List listE = null;
   private static List listF = null;

   /**
    * Set by initRoots from resolveNode; null when a name did not resolve.
    */
   private static Resolver2 rootA = null;
   private static Resolver2 rootB = null;
   private static Resolver2 rootC = null;
   private static Resolver2 rootD = null;
   private static Resolver2 rootE = null;
   private static Resolver2 rootF = null;

   /**
    * The results of expand for the matching root: the expanded copy, the root itself when
    * expansion was refused, or null.
    */
   private static Resolver2 nodeG = null;
   private static Resolver2 nodeH = null;
   private static Resolver2 nodeI = null;
   private static Resolver2 nodeJ = null;
   private static Resolver2 nodeK = null;
   private static Resolver2 nodeL = null;
}
