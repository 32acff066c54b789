/*
 * Implements a server command that reads an idle timeout from its arguments, applies it to the
 * server and reports back, with every text it shows decrypted at run time from DES ciphertext. The
 * static initializer derives a DES key from seed, decrypts the packed string table into
 * encodedStrings and sizes the decodedStrings cache. Each text accessor (nameSite, describeSite,
 * usageSite, feedbackSite) builds a MutableCallSite through bootstrap on first use. The site's
 * first call runs linkString, which decrypts one entry with decodeString and then rebinds the site
 * to a constant. Linkage keeps each built site or handle, or the linking error, in a shared atomic
 * array.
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

public class EncryptedStrings9
  extends BaseCommand
{
  /**
   * Maps a boxed thread id to that thread's Object[] of Cipher, SecretKeyFactory and
   * IvParameterSpec, filled lazily by decodeString.
   */
  private static final Map cipherCache;
  /**
   * Every check of this flag throws null when it is set, so the decoding loops only complete while
   * it stays false.
   */
  public static boolean assertionsDisabled;
  /**
   * Ciphertext entries in table order, each read back as ISO-8859-1 bytes and indexed by the value
   * decodeString derives.
   */
  private static final String[] encodedStrings;
  /**
   * Built once from Bootstrap3; each caller XORs it with its own constants to form the long that
   * carries both a DES key and an index.
   */
  private static final long seed = Bootstrap3.create(0xf1b41931e57ce2a4L ^ 0x44beaed6ce2c9974L,
      0xaf09139c5c61755dL ^ 0xff542186dfb40d38L, MethodHandles.lookup().lookupClass())
      .scale(0x91e1ba907a9c4c22L ^ 0x91e1c80833103e90L);
  /**
   * Plaintext cache parallel to encodedStrings; a null slot means that entry has not been
   * decrypted yet.
   */
  private static final String[] decodedStrings;

  static
  {
    try
    {
      cipherCache = new HashMap<>((int) ((long) -12130326 ^ -12130329));
      // Key material for decrypting the packed table during class initialization.
      long l = seed ^ (0xacf8ad419bd0aea5L ^ 0xacf8f09e5b587c28L);
      Cipher instance;
      Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // Evaluates to 2, the value of Cipher.DECRYPT_MODE.
      int i1 = (int) ((long) -1079491401 ^ -1079491403);
      SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
      // Eight bytes, the DES key length that DESKeySpec reads.
      byte[] bs = new byte[(int) ((long) 1687627491 ^ 1687627499)];
      // Byte 0 is the top byte of l (shift right by 56).
      bs[(int) ((long) 564756473 ^ 564756473)] = (byte) (int) (l >>> (int) ((long) -294221778 ^ -294221802));
      int i2 = (int) ((long) 1455772516 ^ 1455772517);
      while (i2 < (int) ((long) -652492272 ^ -652492264))
      {
        // For i2 from 1 to 7, shifting left by 8*i2 and then right by 56 isolates byte i2 counted
        // from the top, so bs holds l in big-endian order; for example, i2 = 1 yields bits 55..48.
        bs[i2] = (byte) (int) (l << i2 * (int) ((long) 558746902 ^ 558746910)
            >>> (int) ((long) -75457649 ^ -75457609));
        i2++;
        if (EncryptedStrings9.assertionsDisabled) {
          throw null;
        }
      }
      cipher.init(i1, instance1.generateSecret(new DESKeySpec(bs)),
          new IvParameterSpec(new byte[(int) ((long) 312817733 ^ 312817741)]));
      // Collects the decrypted entries in table order; i3 is the next free slot.
      String[] ss = new String[(int) ((long) -1140638427 ^ -1140638431)];
      int i3 = (int) ((long) -1044240091 ^ -1044240091);
      String s = "";
      int length = ""
          .length();
      int i4 = (int) ((long) 21311343 ^ 21311319);
      int i5 = (int) ((long) 948284683 ^ -948284684);
      // Each pass decrypts one chunk s1 of i4 chars that starts just after index i5.
      l1: while (true)
      {
        i5++;
        String s1 = s.substring(i5, i5 + i4);
        // Evaluates to -1, so the first source string is handled by the default branch.
        int i6 = (int) ((long) -1697641691 ^ 1697641690);
        if (EncryptedStrings9.assertionsDisabled) {
          throw null;
        }
        do
        {
          // ISO-8859-1 maps each char from 0 to 255 to one byte, so chunk chars turn back into raw
          // ciphertext bytes; the plaintext is decoded and interned.
          String s2 = decodeBytes(instance.doFinal(s1.getBytes("ISO-8859-1"))).intern();
          switch (i6)
          {
            case 0:
              ss[i3++] = s2;
              // Moves past the chunk; the char found there gives the length of the next chunk.
              if ((i5 += i4) < length)
              {
                i4 = s.charAt(i5);
                if (EncryptedStrings9.assertionsDisabled) {
                  throw null;
                }
                break;
              }
              // Publishes the tables only after the final chunk of the second source has been
              // decrypted.
              encodedStrings = ss;
              decodedStrings = new String[(int) ((long) 1783537711 ^ 1783537707)];
              if (EncryptedStrings9.assertionsDisabled) {
                throw null;
              }
              break l1;
            default:
              ss[i3++] = s2;
              if ((i5 += i4) < length)
              {
                i4 = s.charAt(i5);
                if (EncryptedStrings9.assertionsDisabled) {
                  throw null;
                }
                continue l1;
              }
              // The first source is exhausted, so s, length, chunk length and start index are
              // reset for the second source.
              s = "";
              length = ""
                  .length();
              i4 = (int) ((long) 350433474 ^ 350433522);
              i5 = (int) ((long) -614557797 ^ 614557796);
              break;
          }
          i5++;
          s1 = s.substring(i5, i5 + i4);
          // Marks that the second source is being read, so its end falls into case 0.
          i6 = (int) ((long) -1299200329 ^ -1299200329);
        } while (!EncryptedStrings9.assertionsDisabled);
        throw null;
      }
    }
    catch (Throwable undeclared)
    {
      // rethrow passes any checked exception on unchanged, without wrapping.
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns its argument unchanged; execute routes its throws through it.
   */
  private static CommandException unwrap(CommandException paramCommandException)
  {
    return paramCommandException;
  }

  @Override
  public String getName()
  {
    // The long mixes seed with constants and becomes the DES key and index material that
    // decodeString receives.
    return nameSite((int) ((long) 955786277 ^ 955782602),
        0x62a445132d75269cL ^ 0x62d0a770fe169e8L ^ (seed ^ (0x7d6e8eb317ebd343L ^ 0x7d6ead291ec278b2L)));
  }

  // Links a string call site to the resolving method with the lookup, site and name bound in front
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try
    {
      // linkHandle targets linkString; asCollector gathers the site's trailing arguments (int and
      // long here) into its Object[] parameter.
      MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
      // Three bound values, lookup, site and name, fill linkString's leading parameters in that
      // order.
      Object[] os = new Object[(int) ((long) -1232530541 ^ -1232530544)];
      os[(int) ((long) -2015326039 ^ -2015326039)] = lookup;
      os[(int) ((long) -1752445347 ^ -1752445348)] = site;
      os[(int) ((long) 1934496003 ^ 1934496001)] = s;
      // insertArguments binds them at position 0, and explicitCastArguments adapts the Object
      // result to the site's String return.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
          (int) ((long) -1270341565 ^ -1270341565), os), type));
    }
    catch (Exception e)
    {
      throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
          .append(type.toString()).toString(), e);
    }
    if (assertionsDisabled) {
      throw null;
    }
    // The returned site still targets linkString until its first call rebinds it.
    return site;
  }

  @Override
  public String describe(CommandSender paramCommandSource)
  {
    // Same scheme as getName with a different index and key.
    return describeSite((int) ((long) -1596172424 ^ -1596188209),
        0x9062195a8e837ef8L ^ 0xc7ee7a2b77248b8aL ^ (seed ^ (0xd772228ef0858c45L ^ 0xd77228b8f122e2e8L)));
  }

  // Decrypts the string at the derived index once, with a cipher kept per thread
  private static String decodeString(int paramInt, long paramLong)
  {
    try
    {
      // The index mixes paramInt, the low 15 bits of paramLong and a constant, so both halves of
      // the call-site arguments select the entry.
      int i1 = paramInt ^ (int) (paramLong & (0xa8e0ade4e524a3cL ^ 0xa8e0ade4e5235c3L)) ^ (int) ((long) 1161790232 ^ 1161796255);
      // Decrypts at most once per slot on the normal path; later calls return the cached
      // plaintext.
      if (decodedStrings[i1] == null)
      {
        Object[] os;
        l1: {
          try
          {
            // A Cipher holds state between init and doFinal, so each thread reuses its own set,
            // keyed by thread id.
            Long l1 = Thread.currentThread().getId();
            os = (Object[]) cipherCache.get(l1);
            if (os != null) {
              break l1;
            }
            // Slot 0 holds the cipher, slot 1 the key factory, slot 2 the IV.
            os = new Object[(int) ((long) -1695632190 ^ -1695632191)];
            os[(int) ((long) -1647077080 ^ -1647077080)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            os[(int) ((long) 997114211 ^ 997114210)] = SecretKeyFactory.getInstance("DES");
            os[(int) ((long) -2050847874 ^ -2050847876)] = new IvParameterSpec(new byte[(int) ((long) -1434191565
                ^ -1434191557)]);
            cipherCache.put(l1, os);
          }
          catch (Exception e)
          {
            throw new RuntimeException("", e);
          }
          if (assertionsDisabled) {
            throw null;
          }
        }
        // Same big-endian byte extraction as the static initializer, here applied to paramLong, so
        // the caller's long is the DES key.
        byte[] bs = new byte[(int) ((long) 2080842836 ^ 2080842844)];
        bs[(int) ((long) -437601010 ^ -437601010)] = (byte) (int) (paramLong >>> (int) ((long) 1427828097 ^ 1427828153));
        int i2 = (int) ((long) 558632780 ^ 558632781);
        while (i2 < (int) ((long) 1243329046 ^ 1243329054))
        {
          bs[i2] = (byte) (int) (paramLong << i2 * (int) ((long) 711905940 ^ 711905948)
              >>> (int) ((long) 245926605 ^ 245926645));
          i2++;
          if (assertionsDisabled) {
            throw null;
          }
        }
        DESKeySpec spec = new DESKeySpec(bs);
        SecretKey key = ((SecretKeyFactory) os[(int) ((long) -1573095808 ^ -1573095807)]).generateSecret(spec);
        ((Cipher) os[(int) ((long) 1349973699 ^ 1349973699)])
            .init((int) ((long) 1241191591 ^ 1241191589), key,
            (IvParameterSpec) os[(int) ((long) 1137667958 ^ 1137667956)]);
        byte[] bytes = encodedStrings[i1].getBytes("ISO-8859-1");
        decodedStrings[i1] = decodeBytes(((Cipher) os[(int) ((long) 594412411 ^ 594412411)]).doFinal(bytes));
      }
      return decodedStrings[i1];
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  @Override
  public int getPermissionLevel()
  {
    // Evaluates to 3.
    return (int) ((long) 1865306133 ^ 1865306134);
  }

  // Resolves the string once and then fixes the call site to that constant
  private static Object linkString(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    // Slots 0 and 1 of the collected array hold the site's int and long arguments.
    String str = decodeString(((Integer) paramArrayOfObject[(int) ((long) 1612243906 ^ 1612243906)]).intValue(),
        ((Long) paramArrayOfObject[(int) ((long) -80317490 ^ -80317489)]).longValue());
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
    Class[] cs = new Class[(int) ((long) -518689421 ^ -518689423)];
    cs[(int) ((long) 2080071520 ^ 2080071520)] = int.class;
    cs[(int) ((long) 857672459 ^ 857672458)] = long.class;
    // Dropping the (int, long) parameters from a constant handle gives type (int, long)String,
    // matching the site, so later invokeExact calls return the string directly.
    paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, (int) ((long) 1999995597 ^ 1999995597), cs));
    // The first call returns the freshly decrypted string itself.
    return str;
  }

  // Decodes modified UTF-8 bytes
  private static String decodeBytes(byte[] bs)
  {
    // i counts chars written; multi-byte sequences make the output shorter than the input, so the
    // String uses only the first i chars.
    int i = (int) ((long) -1008299379 ^ -1008299379);
    int length;
    char[] cs = new char[length = bs.length];
    int i1 = (int) ((long) 548306356 ^ 548306356);
    while (i1 < length)
    {
      int i2;
      // i2 is the byte masked to 0..255; values below 0xC0 become one char directly, for example
      // 0x41 gives 'A'.
      if ((i2 = (int) ((long) 794948345 ^ 794948102) & bs[i1]) < (int) ((long) 2046483422 ^ 2046483230))
      {
        cs[i++] = (char) i2;
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i2 < (int) ((long) -965705230 ^ -965705454))
      {
        // Lead bytes 0xC0 to 0xDF combine their low 5 bits, shifted left by 6, with the next
        // byte's low 6 bits; for example C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        char c = (char) ((char) (i2 & (int) ((long) 1245019114 ^ 1245019125))
            << (int) ((long) 1269251441 ^ 1269251447));
        i1++;
        char c1 = (char) (c | (char) (bs[i1] & (int) ((long) 86630154 ^ 86630197)));
        cs[i++] = c1;
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i1 < length - (int) ((long) -2113860186 ^ -2113860188))
      {
        // Lead bytes from 0xE0 take low 4 bits shifted by 12, then 6 bits shifted by 6, then 6
        // bits; for example E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC; with fewer than two
        // bytes left, the lead byte is skipped without output.
        char c = (char) ((char) (i2 & (int) ((long) -361787698 ^ -361787711))
            << (int) ((long) -1542076590 ^ -1542076578));
        i1++;
        char c1 = (char) (c | (char) (bs[i1] & (int) ((long) 1480404126 ^ 1480404129))
            << (int) ((long) -29071280 ^ -29071274));
        i1++;
        char c2 = (char) (c1 | (char) (bs[i1] & (int) ((long) -2083650172 ^ -2083650117)));
        cs[i++] = c2;
      }
      // Steps past the last byte the branch consumed.
      i1++;
      if (assertionsDisabled) {
        throw null;
      }
    }
    return new String(cs, (int) ((long) -1697456626 ^ -1697456626), i);
  }

  @Override
  public void execute(CommandSender paramCommandSource, String[] paramArrayOfString)
    throws CommandException
  {
    // Key material for the usage and feedback texts.
    long l = seed ^ (0x6698ef3399c635d9L ^ 0x6698f2d3077c5783L);
    // A nonzero state skips the argument check and parsing, so the argument count itself becomes
    // the timeout.
    int w = Flags.state();
    int length;
    l1: {
      l2: {
        CommandException t;
        try
        {
          if (false) {
            throw (CommandException) null;
          }
          length = paramArrayOfString.length;
          if (w != 0) {
            break l1;
          }
          // Exactly one argument goes on to parsing; any other count falls through to the usage
          // failure.
          if (length == (int) ((long) 1149529870 ^ 1149529871)) {
            break l2;
          }
        }
        catch (CommandException t1)
        {
          try
          {
            throw unwrap(t1);
          }
          catch (CommandException t2)
          {
            t = t2;
            throw unwrap(t);
          }
        }
        try
        {
          if (assertionsDisabled) {
            throw null;
          }
          // The failure is built from the decrypted usage text with no format arguments, then
          // caught below and thrown again through unwrap.
          throw new CommandFailure(usageSite((int) ((long) 2069340880 ^ 2069341519),
              0x3e6a6d1e82c3887aL ^ 0x91f9c4f8a9cb8d4L ^ l),
              new Object[(int) ((long) 709565802 ^ 709565802)]);
        }
        catch (CommandException t1)
        {
          t = t1;
        }
        throw unwrap(t);
      }
      // Parses the single argument, passing 0 as the second value.
      length = parseIntMin(paramArrayOfString[(int) ((long) 1784305793 ^ 1784305793)], (int) ((long) -429440767 ^ -429440767));
    }
    int i = length;
    Server.getInstance().setIdleTimeout(i);
    String s = feedbackSite((int) ((long) 1769634959 ^ 1769624299), 0xeb51d14b5a8b927aL ^ 0xd9863c1d432c0b2dL ^ l);
    // One format argument, the timeout that was applied.
    Object[] os = new Object[(int) ((long) 1919475543 ^ 1919475542)];
    os[(int) ((long) 1123297688 ^ 1123297688)] = i;
    logFeedback(paramCommandSource, this, s, os);
  }

  /**
   * Erasure makes the cast to T unchecked, so a checked Throwable escapes without wrapping; the
   * declared return lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * Cell 0 keeps the site or its linking error, so a failed link rethrows the same error on each
   * later call; invokeExact needs exactly (int, long)String, the type from decodeType.
   */
  private static String nameSite(int p0, long p1)
  {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(0, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 keeps the handle to the bootstrap method; reflective failures become LinkageError
   * through failure.
   */
  private static MethodHandle bootstrapHandle()
  {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings9.class, "", bootstrapType()), null);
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

  private static MethodType bootstrapType()
  {
    // Matches bootstrap's parameters: Lookup, name and requested type.
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType decodeType()
  {
    // The type of every string site: an int and a long in, a String out.
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType(String.class, parameters);
  }

  private static MethodHandle linkHandle()
  {
    // Cell 2 keeps the handle that each site's first call runs, with bootstrapHandle's error
    // handling.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings9.class, "", linkType()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType linkType()
  {
    // Matches linkString's parameter list.
    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, parameters);
  }

  private static String describeSite(int p0, long p1)
  {
    // Same as nameSite, using cell 3.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(3, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String usageSite(int p0, long p1)
  {
    // Same as nameSite, using cell 4.
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(4, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  private static String feedbackSite(int p0, long p1)
  {
    // Same as nameSite, using cell 5.
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(5, null, error);
      }
    }
    try
    {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    }
    catch (Throwable thrown)
    {
      throw Linkage.pass(thrown);
    }
  }

  // Holds each lazily linked call site or handle, or the error that linking gave
  private static final class Linkage
  {
    /**
     * Six cells, one for each index 0 to 5 used by the accessors above.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error)
    {
      // Stores only into an empty cell and returns whatever the cell holds, so threads that race
      // all see the first result stored, even if each built its own.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get()
    {
      // A stored error is thrown again on every call.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        // Runs the bootstrap with lookup, name and type.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the requested MethodType; a site with any other target type is rejected.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error)
      {
        // Errors pass through unchanged; any other Throwable is wrapped in BootstrapMethodError.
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
        // Requires a bootstrap that takes at least two parameters with a Lookup first.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Passing the result through an identity handle for the Class in arguments[2] converts it
        // to that type.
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

    static LinkageError failure(ReflectiveOperationException thrown)
    {
      // A cause that is already a LinkageError is returned as it is; otherwise
      // IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their Error
      // forms, and anything else becomes IncompatibleClassChangeError.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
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
      // The new error's cause is the original cause, or the exception itself when it has none.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
    {
      // Same unchecked rethrow as the outer class's rethrow.
      throw (T) thrown;
    }
  }
}
