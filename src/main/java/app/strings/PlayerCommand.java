/*
 * Implements a server command that looks up a player by name in the operator list, applies that
 * profile through the player list and reports the result, with every user-visible string stored as
 * ciphertext. The static initializer decrypts a packed text into encodedStrings, and decodeString
 * decrypts each entry again on demand. Each lookup method links its own call site through
 * CallSiteLinkage and bootstrapSite; the first call through a site runs bootstrapConstant and
 * decodeString and then pins the decoded text as a constant. The seeds in describe, getName and
 * execute are mixed with classKey, which must be set before the static block runs.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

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

public class PlayerCommand extends BaseCommand {

  /**
   * Derived once during class initialization. As the first static field it is assigned before the
   * static block at the end of the class reads it. The lookup seeds in describe, getName and
   * execute are XORed with it, so changing it changes the strings they resolve.
   */
  private static final long classKey = Bootstrap3.create(0x88016b13a62903c6L ^ 0x59f8d5f5299ac7f2L, 0x31e6bee6f25f2b98L ^ 0x671062088eaab318L, MethodHandles.lookup().lookupClass()).scale(0x70cea6dd1bdc7bd3L ^ 0x70cea5901b0a0f27L);

  /**
   * Per-slot plaintext cache that decodeString fills lazily; a null entry means that slot has not
   * been decrypted yet. The static block sizes it after encodedStrings is built.
   */
  private static final String[] decodedStrings;

  /**
   * Maps a boxed thread id to an Object[] holding a Cipher, a SecretKeyFactory and an IV. Each
   * thread therefore reuses its own Cipher, whose init and doFinal state would otherwise be shared
   * between threads mid-use.
   */
  private static final Map threadCipherCache = new HashMap((int)((long)117599494 ^ 117599499));

  /**
   * Table built by the static block: each entry is ciphertext held as a string whose chars are
   * ISO-8859-1 bytes. It uses the same slot index as decodedStrings.
   */
  private static final String[] encodedStrings;

  @Override
  public int getPermissionLevel() {
    // Fixed permission level needed to run this command, computed from a constant expression.
    return (int)((long)2036935520 ^ 2036935523);
  }

  /**
   * Runs on the first invocation of a call site made by bootstrapSite, with args holding that
   * call's int id and long seed. It decodes the string once, then retargets the site to a constant
   * handle that ignores both parameters, so later calls through the same site return the cached
   * String without using the cipher. The value is also returned so that this first call yields it.
   */
  private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] args) {
    String decoded = decodeString(((Integer)args[(int)((long)1229800630 ^ 1229800630)]).intValue(), ((Long)args[(int)((long)196817842 ^ 196817843)]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, decoded);
    // The dropped types must rebuild the site's exact (int, long) shape, because setTarget rejects
    // a handle of any other type.
    Class[] paramTypes = new Class[(int)((long)-1377470143 ^ -1377470141)];
    paramTypes[(int)((long)1477701175 ^ 1477701175)] = int.class;
    paramTypes[(int)((long)92438542 ^ 92438543)] = long.class;
    site.setTarget(MethodHandles.dropArguments(handle, (int)((long)62099980 ^ 62099980), paramTypes));
    return decoded;
  }

  // Decodes one-, two- and three-byte UTF-8 style sequences into characters.
  private static String decodeBytes(byte[] bytes) {
    // n counts characters written. It falls behind i whenever a multi-byte sequence yields one
    // char, so the result is trimmed to n at the end.
    int n = (int)((long)807048827 ^ 807048827);
    int length = bytes.length;
    char[] buffer = new char[length];

    int i;
    for(i = (int)((long)1034006822 ^ 1034006822); i < length; ++i) {
      int value;
      if((value = bytes[i] & (int)((long)333886974 ^ 333886721)) < (int)((long)-509390983 ^ -509390919)) {
         buffer[n++] = (char)value;
         continue;
      }

      // Two-byte lead: its low bits become the high part of the char and the following byte
      // supplies the rest.
      if(value < (int)((long)-1112509210 ^ -1112509434)) {
         char first = (char)((char)(value & (int)((long)1028781328 ^ 1028781327)) << (int)((long)1907344699 ^ 1907344701));
         ++i;
         char second = (char)(bytes[i] & (int)((long)1388505849 ^ 1388505798));
         buffer[n++] = (char)(first | second);
         continue;
      }

      // Three-byte sequences are decoded only when enough bytes remain for both continuation
      // bytes; otherwise the lead byte is passed over and yields no character.
      if(i < length - (int)((long)1483222840 ^ 1483222842)) {
         char first = (char)((char)(value & (int)((long)135178318 ^ 135178305)) << (int)((long)-1793263625 ^ -1793263621));
         ++i;
         char second = (char)((char)(bytes[i] & (int)((long)-1644692164 ^ -1644692221)) << (int)((long)-1541470446 ^ -1541470444));
         ++i;
         char third = (char)(bytes[i] & (int)((long)1771392947 ^ 1771392908));
         buffer[n++] = (char)(first | second | third);
      }
    }

    return new String(buffer, (int)((long)1673856154 ^ 1673856154), n);
  }

  // Decrypts a string table entry on first use, with a DES cipher cached per thread.
  private static String decodeString(int key, long seed) {
    try {
      // The slot mixes the call's key with the low bits of its seed, so a caller must pass the
      // exact id and seed pair its entry was encoded under. An out-of-range slot throws, and the
      // catch below passes that on.
      int slot = key ^ (int)(seed & (0xf99573997dfa2d04L ^ 0xf99573997dfa52fbL)) ^ (int)((long)-149618475 ^ -149605898);
      // Slots that are already decoded return straight from the cache.
      if(decodedStrings[slot] == null) {
         Long threadId = Thread.currentThread().getId();
         Object[] entry = (Object[])threadCipherCache.get(threadId);
         Object[] ciphers;
         if(entry != null) {
            ciphers = entry;
         } else {
            try {
               // The entry layout is Cipher, key factory, IV, in that order; the code below reads
               // each back from the same position.
               Object[] newEntry = new Object[(int)((long)155522791 ^ 155522788)];
               newEntry[(int)((long)1219856146 ^ 1219856146)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
               newEntry[(int)((long)1170715851 ^ 1170715850)] = SecretKeyFactory.getInstance("DES");
               newEntry[(int)((long)1411381012 ^ 1411381014)] = new IvParameterSpec(new byte[(int)((long)1483177005 ^ 1483176997)]);
               ciphers = newEntry;
               threadCipherCache.put(threadId, ciphers);
            } catch (Exception e) {
               // Provider lookup failures are wrapped as unchecked so decodeString needs no throws
               // clause.
               throw new RuntimeException("", e);
            }
         }

         // The DES key bytes come from the seed: the first from its top bits, the rest from the
         // seed shifted left by growing multiples and read from the top. A given seed therefore
         // always yields the same key.
         byte[] k = new byte[(int)((long)687513062 ^ 687513070)];
         k[(int)((long)1558348315 ^ 1558348315)] = (byte)((int)(seed >>> (int)((long)1019801355 ^ 1019801395)));

         for(int i = (int)((long)746271200 ^ 746271201); i < (int)((long)1784104165 ^ 1784104173); ++i) {
            k[i] = (byte)((int)(seed << i * (int)((long)-972865774 ^ -972865766) >>> (int)((long)-466829229 ^ -466829205)));
         }

         // DESKeySpec uses the first eight bytes of the array as the key.
         DESKeySpec spec = new DESKeySpec(k);
         SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-763066306 ^ -763066305)]).generateSecret(spec);
         ((Cipher)ciphers[(int)((long)650152442 ^ 650152442)]).init((int)((long)-361742409 ^ -361742411), secretKey, (IvParameterSpec)ciphers[(int)((long)1335515194 ^ 1335515192)]);
         // ISO-8859-1 turns each char back into a single byte, restoring the raw ciphertext held
         // in the string.
         byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
         // The plaintext bytes go through decodeBytes rather than a charset, so only the one- to
         // three-byte forms it handles come out as text.
         decodedStrings[slot] = decodeBytes(((Cipher)ciphers[(int)((long)2109852538 ^ 2109852538)]).doFinal(bytes));
      }

      return decodedStrings[slot];
    } catch (Throwable t) {
      // rethrow passes any failure on unchanged, checked ones included, without wrapping it.
      throw rethrow(t);
    }
  }

  /**
   * Builds the call site for a string lookup. The site starts out pointing at bootstrapConstant,
   * with lookup, site and name pre-bound and the remaining call arguments gathered into an
   * Object[], so the first invocation decodes the string and retargets the site.
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String s, MethodType type) {
    MutableCallSite site = new MutableCallSite(type);
    try {
      // asCollector packs the site's trailing arguments into the Object[] that bootstrapConstant
      // takes as its last parameter.
      MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
      Object[] args = new Object[(int)((long)791939346 ^ 791939345)];
      args[(int)((long)-732841269 ^ -732841269)] = lookup;
      args[(int)((long)-637563385 ^ -637563386)] = site;
      args[(int)((long)1406741342 ^ 1406741340)] = s;
      // explicitCastArguments boxes the (int, long) arguments and casts the Object result to the
      // site's own return type, which setTarget requires to match exactly.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1527334595 ^ -1527334595), args), type));
    } catch(Exception e) {
      throw new RuntimeException("" + "" + s + "" + type.toString(), e);
    }

    return site;
  }

  private static Exception unwrapException(Exception e) {
    // Returns the exception unchanged, so callers that write throw unwrapException(e) rethrow the
    // caught object itself.
    return e;
  }

  @Override
  public String describe(CommandSender sender) {
    // The id and the seed constants must match the slot this text was encoded under. The seed also
    // folds in classKey, so both must change together.
    return lookupDescription((int)((long)1636686985 ^ 1636687680), 0x1998b9ca012e69fdL ^ 0x69125989cc69f952L ^ (classKey ^ (0x2556a66d683b8547L ^ 0x2556cdee365f9b32L)));
  }

  @Override
  public String getName() {
    return lookupName((int)((long)-2122137655 ^ -2122144984), 0x19ddf184eb657f0bL ^ 0x45e2c502dc74b5d7L ^ (classKey ^ (0xa2c81c8527c7e56L ^ 0xa2cc3e70496a57fL)));
  }

  @Override
  public void execute(CommandSender sender, String[] args) throws CommandException {
    try {
      // Seed base shared by every lookup in this method; each call XORs it with its own constant.
      long seedout = classKey ^ (0x3d3bf14d45c387f5L ^ 0x3d3b8d1884ba9577L);
      // Arguments are validated and acted on only when flag is zero. With any other value, control
      // reaches the final throw, after at most one profile lookup.
      int flag = Flags.value();

      try {
        int length = args.length;
        // With flag zero, the argument count must equal the expected count. length is then reused
        // to hold the first argument's character count, so an empty name fails the check below.
        if(flag != 0 || length == (int)((long)1435781852 ^ 1435781853)) {
          if(flag == 0) {
            length = args[(int)((long)1437598783 ^ 1437598783)].length();
          }

          if(length > 0) {
            Server server = Server.getInstance();
            // Only operator profiles are searched, and an absent name gives null.
            GameProfile profile = server.getPlayerList().getOperators().getProfileByName(args[(int)((long)916020509 ^ 916020509)]);
            if(flag == 0) {
              if(profile == null) {
                // An unknown name is reported with that name as the message's single format
                // argument.
                String msg = lookupMessage((int)((long)736504343 ^ 736503766), 0xd6812e4785bb7ebL ^ 0x657df6d1457525beL ^ seedout);
                Object[] fmtArgs = new Object[(int)((long)-1738977676 ^ -1738977675)];
                fmtArgs[(int)((long)-274241847 ^ -274241847)] = args[(int)((long)-923045832 ^ -923045832)];
                throw new CommandException(msg, fmtArgs);
              }

              // The found profile is applied, and feedback naming the player is logged to the
              // sender before returning.
              server.getPlayerList().applyProfile(profile);
              String usage = lookupUsage((int)((long)563201564 ^ 563199357), 0xe5e80daad45450f3L ^ 0x9d0003efa8173407L ^ seedout);
              Object[] usageArgs = new Object[(int)((long)-1790287970 ^ -1790287969)];
              usageArgs[(int)((long)-600551661 ^ -600551661)] = args[(int)((long)1951098448 ^ 1951098448)];
              logFeedback(sender, this, usage, usageArgs);
              return;
            }
          }
        }

        // Reached for a wrong argument count, an empty name or a non-zero flag; the message takes
        // no format arguments.
        throw new EncryptedMessageVariant(lookupError((int)((long)244859726 ^ 244862751), 0xa4905e9ac3bfd996L ^ 0x8044bbbd444dca50L ^ seedout), new Object[(int)((long)-1897463634 ^ -1897463634)]);
      } catch (CommandException e) {
        // CommandException is passed on as is; the outer catch rethrows anything else unchanged.
        throw unwrapException(e);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public List collect(CommandSender sender, String[] args, BlockPos pos) {
    try {
      long seed = classKey ^ (0xd1788b94e6d8cea1L ^ 0xd178a9d242528be9L);

      try {
        // Suggestions are offered only for the matching argument count, filtered from the operator
        // list's keys; otherwise null is returned.
        if(args.length == (int)((long)-1266025743 ^ -1266025744)) {
          return filterSuggestions(args, Server.getInstance().getPlayerList().getOperators().getKeys());
        }
      } catch (PayloadException e) {
        throw unwrapException(e);
      }

      return null;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Resolves the static method of type constantBootstrapType once and stores it in cell 0. A
   * resolution failure is stored too, so later calls rethrow the same LinkageError instead of
   * retrying.
   */
  private static MethodHandle constantBootstrapHandle() {
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(PlayerCommand.class, "", constantBootstrapType()), null);
       } catch (ReflectiveOperationException e) {
          linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(0, null, e);
       }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType constantBootstrapType() {
    // Builds (Lookup, MutableCallSite, String, Object[]) returning Object, which matches
    // bootstrapConstant's signature.
    Class[] parameters = new Class[(int)((long)627653627 ^ 627653631)];
    int idx = (int)((long)-1532859767 ^ -1532859767);
    parameters[idx++] = MethodHandles.Lookup.class;
    parameters[idx++] = MutableCallSite.class;
    parameters[idx++] = String.class;
    parameters[idx++] = Object[].class;
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Links cell 1 once to a site built by bootstrapSite with type (int, long)String, then invokes
   * its current target. After the first call that target is a constant, so the id and seed are
   * ignored.
   */
  private static String lookupDescription(int id, long seed) {
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), null);
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(1, null, e);
       }
    }

    try {
       // invokeExact needs the exact (int, long)String shape, so the cast and the primitive
       // argument types must stay as written.
       return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable e) {
       throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Resolves the handle of type siteBootstrapType into cell 2, which all five lookup methods
   * share. Failures are kept the same way as in constantBootstrapHandle.
   */
  private static MethodHandle siteBootstrapHandle() {
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(PlayerCommand.class, "", siteBootstrapType()), null);
       } catch (ReflectiveOperationException e) {
          linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(2, null, e);
       }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType siteBootstrapType() {
    // Matches bootstrapSite's (Lookup, String, MethodType)CallSite signature.
    Class[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType stringValueType() {
    // The (int, long)String type that every lookup site, and bootstrapConstant's retargeted
    // handle, must share.
    Class[] parameters = new Class[(int)((long)888612616 ^ 888612618)];
    int idx = (int)((long)-2126686055 ^ -2126686055);
    parameters[idx++] = int.class;
    parameters[idx++] = long.class;
    return MethodType.methodType(String.class, parameters);
  }

  private static String lookupName(int id, long seed) {
    // Same linking pattern as lookupDescription, using cell 3. Each cell owns a separate call
    // site, so each string is decoded and pinned on its own.
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), null);
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(3, null, e);
       }
    }

    try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable e) {
       throw CallSiteLinkage.pass(e);
    }
  }

  private static String lookupMessage(int id, long seed) {
    // Same linking pattern as lookupDescription, using cell 4.
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), null);
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(4, null, e);
       }
    }

    try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable e) {
       throw CallSiteLinkage.pass(e);
    }
  }

  private static String lookupUsage(int id, long seed) {
    // Same linking pattern as lookupDescription, using cell 5.
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), null);
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(5, null, e);
       }
    }

    try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable e) {
       throw CallSiteLinkage.pass(e);
    }
  }

  private static String lookupError(int id, long seed) {
    // Same linking pattern as lookupDescription, using cell 6.
    CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
    if(linked == null) {
       try {
          linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringValueType()), null);
       } catch (LinkageError e) {
          linked = CallSiteLinkage.keep(6, null, e);
       }
    }

    try {
       return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable e) {
       throw CallSiteLinkage.pass(e);
    }
  }

  // Decrypts the encoded string table into encodedStrings.
  static {
    try {
       // Key base for the table cipher; key bytes are derived from it the same way decodeString
       // derives them from a seed.
       long localKeyBase = classKey ^ (0x91143b966268c691L ^ 0x911470a1d150045eL);
       Cipher localCipher;
       Cipher staticCipher = localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
       int cipherMode = (int)((long)-892040864 ^ -892040862);
       SecretKeyFactory localFactory = SecretKeyFactory.getInstance("DES");
       byte[] localKeyBytes = new byte[(int)((long)263085327 ^ 263085319)];
       localKeyBytes[(int)((long)206605857 ^ 206605857)] = (byte)((int)(localKeyBase >>> (int)((long)-1608217520 ^ -1608217496)));

       for(int j = (int)((long)-1994377063 ^ -1994377064); j < (int)((long)52648004 ^ 52648012); ++j) {
          localKeyBytes[j] = (byte)((int)(localKeyBase << j * (int)((long)-778228074 ^ -778228066) >>> (int)((long)1471758626 ^ 1471758618)));
       }

       DESKeySpec localKeySpec = new DESKeySpec(localKeyBytes);
       localCipher.init(cipherMode, localFactory.generateSecret(localKeySpec), new IvParameterSpec(new byte[(int)((long)2060511428 ^ 2060511436)]));
       String[] cipherResults = new String[(int)((long)155616824 ^ 155616829)];
       int resultIndex = (int)((long)1771346989 ^ 1771346989);
       String encodedText = "";
       int textLength = "".length();
       // offset is the length of the next chunk. After each chunk, the char at the current
       // position gives the length of the one that follows, so the packed text is a run of
       // length-prefixed ciphertext chunks.
       int offset = (int)((long)-1712091072 ^ -1712091032);
       int i = (int)((long)405392550 ^ -405392551);

       l1: while(true) {
          ++i;
          String chunk = encodedText.substring(i, i + offset);
          // switchKey picks between two packed texts. The default branch reads the first, then
          // resets encodedText, textLength and offset for the second; case 0 reads the second and
          // ends the loop by publishing the results.
          int switchKey = (int)((long)1737549463 ^ -1737549464);

          while(true) {
             // Every chunk is decrypted with the single table cipher, decoded with decodeBytes and
             // interned.
             String decoded = decodeBytes(localCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
             switch(switchKey) {
             case 0:
                cipherResults[resultIndex++] = decoded;
                i += offset;
                if(i >= textLength) {
                   // Both fields are final, so this is the one place they are assigned.
                   encodedStrings = cipherResults;
                   decodedStrings = new String[(int)((long)122838940 ^ 122838937)];
                   break l1;
                }

                offset = encodedText.charAt(i);
                break;
             default:
                cipherResults[resultIndex++] = decoded;
                i += offset;
                if(i >= textLength) {
                   encodedText = "";
                   textLength = "".length();
                   offset = (int)((long)-61350359 ^ -61350343);
                   i = (int)((long)50616947 ^ -50616948);
                   break;
                }

                offset = encodedText.charAt(i);
                continue l1;
             }

             ++i;
             chunk = encodedText.substring(i, i + offset);
             switchKey = (int)((long)1597135373 ^ 1597135373);
          }
       }
    } catch (Throwable t) {
       // Any cipher or decoding failure leaves class initialization unchanged.
       throw rethrow(t);
    }
  }

  /**
   * Throws t unchanged while the compiler treats it as unchecked: T is inferred as a
   * RuntimeException at each call site and the cast is erased. The return type exists only so
   * callers can write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * Keeps one-time resolution results in seven slots, one per linked handle or call site. Each
   * slot holds either a value or the LinkageError that resolving it raised.
   */
  private static final class CallSiteLinkage {

    static final AtomicReferenceArray<CallSiteLinkage> cells;

    final Object value;

    final LinkageError error;

    static {
      // Cells 0 and 2 hold bootstrap handles, and cells 1 and 3 to 6 hold the string lookup sites.
      cells = new AtomicReferenceArray<>(7);
    }

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first result stored for a cell. For example, if two threads
      // link cell 1 at once, both build a site, only one is stored, and both return and use that
      // one.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored failure is rethrown on every call, so a failed link keeps failing the same way.
      if(this.error != null) {
         throw this.error;
      }

      return this.value;
    }

    /**
     * Invokes a bootstrap and checks that it returned a CallSite whose target type equals args[2],
     * the requested MethodType. Errors pass through, and other throwables become
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
         Object site = bootstrap.invokeWithArguments(args);
         if(!(site instanceof CallSite)) {
            throw new ClassCastException();
         }

         if(!((CallSite)site).getTarget().type().equals(args[2])) {
            throw new WrongMethodTypeException();
         }

         return site;
      } catch (Error e) {
         throw e;
      } catch (Throwable e) {
         throw new BootstrapMethodError(e);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
         if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
            return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
         }

         throw new BootstrapMethodError();
      } catch (Error e) {
         throw e;
      } catch (Throwable e) {
         throw new BootstrapMethodError(e);
      }
    }

    /**
     * Turns a reflective failure into the matching LinkageError. For example, a
     * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message and
     * the exception itself as its cause; a cause that is already a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if(e.getCause() instanceof LinkageError) {
         return (LinkageError)e.getCause();
      }

      LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
      if(e instanceof IllegalAccessException) {
         failure = new IllegalAccessError(e.getMessage());
      }

      if(e instanceof NoSuchMethodException) {
         failure = new NoSuchMethodError(e.getMessage());
      }

      if(e instanceof NoSuchFieldException) {
         failure = new NoSuchFieldError(e.getMessage());
      }

      Throwable cause = e.getCause() == null ? e : e.getCause();
      failure.initCause(cause);
      return failure;
    }

    /**
     * Same rethrow technique as the outer class, letting invokeExact's Throwable leave the lookup
     * methods without a throws clause.
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }
}
