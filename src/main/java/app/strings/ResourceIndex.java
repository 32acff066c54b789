/*
 * Loads a JSON index file from a base directory into a map from entry names to files, and produces
 * every literal it needs at run time by DES-decrypting stored ciphertext. Each decryptStringN
 * accessor links a MutableCallSite through bootstrap. The site's first call runs
 * constantBootstrap, which calls decrypt and then swaps the site's target for a constant handle
 * returning that string. CallSiteLinker keeps the linked sites and method handles in a shared
 * nine-slot array, where the first stored result for each slot, or its LinkageError, is reused.
 * The static initializer must finish first, because decrypt reads the encrypted table it fills.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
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

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceIndex {

private static final Logger logger = LogManager.getLogger();
/**
 * Name-to-file map, filled only by the constructor. On a null index name, a parse error, a missing
 * file or a nonzero flow state it stays empty or holds only the entries added before the failure.
 */
private final Map files = Maps.newHashMap();

/**
 * Reads baseDir/prefix+indexName+suffix as JSON, takes one nested object of entries, and maps each
 * entry key to a file under filesDir. A later entry with the same name replaces an earlier one,
 * because the map's put overwrites.
 */
public ResourceIndex(File baseDir, String indexName) {
   // Every decryptStringN call below XORs its key argument with this seed, so the keys actually
   // used depend on the class-wide key.
   long seed = key ^ (0x3643bda298a348c6L ^ 0x3643f3635ff87effL);
   int flowState = Flags.state();
   if(indexName != null) {
      File filesDir = new File(baseDir, decryptString0(19600394 ^ 19620197, 0x9147f533e781b9fdL ^ 0x8164a8420aef712cL ^ seed));
      File indexFile = new File(baseDir, decryptString1(-1122887600 ^ -1122890276, 0xd27969b7a4cbb2adL ^ 0xcae6a75912b19a99L ^ seed) + indexName + decryptString2(1881356135 ^ 1881364749, 0xcad2035a3a932045L ^ 0xebc1c14f663af394L ^ seed));
      BufferedReader reader = null;

      try {
         reader = Files.newReader(indexFile, Charsets.UTF_8);
         JsonObject root = (new JsonParser()).parse(reader).getAsJsonObject();
         // A missing section yields null rather than an exception; the null check further down
         // then leaves the map empty.
         JsonObject entries = JsonUtils.getObjectOr(root, decryptString3(-1450466110 ^ -1450469956, 0x3c34099a2b6a4ddcL ^ 0x41bfaab35779411fL ^ seed), (JsonObject)null);
         // a nonzero flow state leaves the index empty
         if(flowState != 0) {
            // Returning here still runs the finally block, so the reader is closed.
            return;
         }
         if(entries != null) {
            Iterator iterator = entries.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               // The cast expects each entry value to be a JSON object; any other value raises
               // ClassCastException, which is not caught here and escapes the constructor.
               JsonObject object = (JsonObject)entry.getValue();
               String[] parts = ((String) entry.getKey()).split("", 2);
               String name;
               if(parts.length == 1) {
                  name = parts[0];
               } else {
                  name = parts[0] + "" + parts[1];
               }

               String fileName = JsonUtils.requireString(object, decryptString4(-1459976842 ^ -1459965992, 0x3e61a1101c5708deL ^ 0x34a8b941f9cf9fc9L ^ seed));
               // The first two characters of the stored name form a subdirectory level in front of
               // the full name, so "ab12cd" lands in a folder starting with "ab". A name shorter
               // than two characters throws StringIndexOutOfBoundsException.
               File file = new File(filesDir, fileName.substring(0, 2) + "" + fileName);
               this.files.put(name, file);
            }
         }
      } catch (JsonParseException e) {
         // Logs the message together with the index path and returns; entries put before the
         // failure stay in the map.
         logger.error((String)decryptString5(1528584154 ^ 1528575295, 0xf2669b0318084397L ^ 0xd800d9fe33a51cc8L ^ seed) + indexFile);
         return;
      } catch (FileNotFoundException e) {
         logger.error((String)decryptString6(121823013 ^ 121817305, 0xc2c94f56d7230266L ^ 0x8dfc7f4f001aa825L ^ seed) + indexFile);
         return;
      } finally {
         // Also runs when newReader failed and reader is still null.
         IOUtils.closeQuietly(reader);
      }
   }

}

/**
 * Returns the live map, so changes made by callers alter this index.
 */
public Map getFiles() {
   return this.files;
}

/**
 * Maps the scrambled index n to a slot 0..6 by XORing it with the low 15 bits of keyEncoded and a
 * constant. It decrypts that slot's ciphertext with an 8-byte DES key taken from keyEncoded and
 * caches the plaintext in decrypted, so each slot hits the cipher only until its first result is
 * stored. A slot outside 0..6 throws ArrayIndexOutOfBoundsException.
 */
private static String decrypt(int n, long keyEncoded) {
  try {
    n ^= (int) (keyEncoded & 0x7fffL) ^ 0x12f0;
        if (decrypted[n] == null) {
      Object[] ctx;
      try {
            long tid = Thread.currentThread().getId();
            // The Cipher, key factory and IV are kept per thread id, because a Cipher holds state
            // between init and doFinal.
            ctx = (Object[]) threadCiphers.get(tid);
            if (ctx == null) {
          ctx = new Object[] {
              Cipher.getInstance("DES/CBC/PKCS5Padding"),
              SecretKeyFactory.getInstance("DES"),
              new IvParameterSpec(new byte[8])
          };
          threadCiphers.put(tid, ctx);
            }
      } catch (Exception e) {
            throw new RuntimeException("", e);
      }
            byte[] key = new byte[8];
        for (int i = 0; i < 8; i++)
        {
              // Takes the bytes of keyEncoded from high to low: i=0 shifts by 0 and keeps bits
              // 63..56, i=7 shifts by 56 and keeps bits 7..0.
              key[i] = (byte)(keyEncoded << i * 8 >>> 56);
              if (assertionsOff) {
                throw null;
              }
        }
        SecretKey keySpec = ((SecretKeyFactory) ctx[1]).generateSecret(new DESKeySpec(key));
        Cipher cipher = ((Cipher) ctx[0]);
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, keySpec, (IvParameterSpec) ctx[2]);
        // ISO-8859-1 maps each char 0..255 to exactly one byte, so the stored string gives back
        // the original ciphertext bytes.
        byte[] input = encrypted[n].getBytes("ISO-8859-1");
        decrypted[n] = bytesToString(cipher.doFinal(input));
    }
    return decrypted[n];
  } catch (Throwable e) {
    // rethrow passes checked exceptions on unchanged, without wrapping them.
    throw rethrow(e);
  }
}

/**
 * Decodes UTF-8-style bytes into chars. A byte below 0xC0 becomes one char, a lead byte in
 * 0xC0..0xDF joins the next byte, and a higher lead byte joins the next two only when two bytes
 * remain. Example: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. The output never holds more chars than
 * there are input bytes.
 */
private static String bytesToString(byte[] b) {
  char[] c = new char[b.length];
  int d = 0;
  for (int i = 0, l = b.length; i < l; i++)
  {
    int j = 255 & b[i];
    if (j < 0xC0) {
      c[d++] = (char) j;
    } else if (j < 0xE0) {
      c[d++] = (char) ( ( (j & 0x1F) << 6) | (b[++i] & 0x3F) );
    } else if (i < l - 2) {
      c[d++] = (char) ( ( (j & 0x1F) << 12) | ( (b[++i] & 0x3F) << 6) | (b[++i] & 0x3F));
    }
    if (assertionsOff) {
      throw null;
    }
  }
  return new String(c, 0, d);
}

/**
 * Plaintext cache, indexed the same way as encrypted.
 */
private static final String[] decrypted = new String[7];
private static final Map threadCiphers = new HashMap(13);
private static final String[] encrypted;
/**
 * Declared before the static block, so it is set before that block reads it; Java runs static
 * initializers in source order.
 */
private static final long key = Bootstrap3.create(
          0x8f34fe91ae20a7ddL ^ 0x182f303865dc907bL,
          0x246a9235efb55639L ^ 0x7531759ac8ea5576L,
            MethodHandles.lookup().lookupClass()
      ).
scale(0xd7e39b60442eb691L ^ 0xd7e3dec0567cecaeL);

private static boolean assertionsOff;

static {
  try {
    // The block key for the ciphertext table is derived from the class key.
    long blockKey = key ^ (0xc61edf01104883efL ^ 0xc61ec7cccbdb8496L);
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
    byte[] keyBytes = new byte[8];
    for (int i = 0; i < 8; i++) {
      keyBytes[i] = (byte) (blockKey << i * 8 >>> 56);
      if (assertionsOff) {
        throw null;
      }
    }
    cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
    // two blocks of encrypted strings; each segment is followed by the length of the next one
    String buf = "";
    String[] s = new String[7];
    int index = 0;
    // The first segment is 16 chars long. After each segment, the char that follows it gives the
    // next segment's length. Example: with i=-1, the segment taken is chars 0..15, i becomes 16,
    // seg = charAt(16), and the next segment starts at index 17.
    int next = buf.length();
    int seg = 16;
    int i = -1;
    boolean lastBlock = false;
    while (true) {
      i++;
      String z = buf.substring(i, i + seg);
      // Each decrypted segment fills the next of the seven slots of s, so the two blocks together
      // may hold at most seven segments.
      s[index++] = bytesToString(cipher.doFinal(z.getBytes("ISO-8859-1"))).intern();
      if ((i += seg) < next) {
        seg = buf.charAt(i);
      } else if (!lastBlock) {
        buf = "";
        next = buf.length();
        i = -1;
        seg = 16;
        lastBlock = true;
      } else {
        break;
      }
      if (assertionsOff) {
        throw null;
      }
    }
    encrypted = s;
  } catch (Throwable e) {
    throw rethrow(e);
  }
}

/**
 * Creates a site of the requested type. Its target is constantHandle with lookup, site and name
 * bound first and the caller's arguments gathered into an Object[]. explicitCastArguments then
 * adapts the Object result to String and boxes the int and long.
 */
private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
  MutableCallSite site = new MutableCallSite(type);
  try {
    // For the (int,long) call type, the collector builds an Object[2] holding an Integer and a
    // Long, which constantBootstrap unboxes.
    MethodHandle handle = ResourceIndex.constantHandle().asCollector(Object[].class, type.parameterCount());
    Object[] args = new Object[3];
    args[0] = lookup;
    args[1] = site;
    args[2] = name;
    site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
  } catch (Exception e) {
    throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
        .append(type.toString()).toString(), e);
  }
  if (assertionsOff) {
    throw null;
  }
  return site;
}

/**
 * Links slot 0 on first use and invokes it with exactly (int,long)String, the type from
 * decryptType. A LinkageError is stored in the slot, so every later call rethrows the same error.
 */
private static String decryptString0(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get(0);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        0,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep(0, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Resolves bootstrap as a handle in slot 1. A lookup failure is converted by failure and cached
 * like a successful result.
 */
private static MethodHandle bootstrapHandle() {
  CallSiteLinker next = CallSiteLinker.cells.get(1);
  if (next == null) {
    try {
      next = CallSiteLinker.keep(
          1,
          MethodHandles.lookup().findStatic(ResourceIndex.class,
                                            "",
                                            ResourceIndex.bootstrapType()),
          null);
    } catch (ReflectiveOperationException e) {
      next = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
    } catch (LinkageError e) {
      next = CallSiteLinker.keep(1, null, e);
    }
  }

  return (MethodHandle) next.get();
}

/**
 * (Lookup, String, MethodType) returning CallSite, the shape that CallSiteLinker.site invokes
 * bootstrap with.
 */
private final static MethodType bootstrapType() {
  final Class<?>[] classes = new Class<?>[3];
  classes[ + +0] = MethodHandles.Lookup.class;
  classes[ + +1] = String.class;
  classes[ + +2] = MethodType.class;
  return MethodType.methodType(CallSite.class,
                               classes);
}

/**
 * The (int,long)String type shared by decrypt and every decryptStringN accessor.
 */
private static MethodType decryptType() {
  final Class<?>[] classes = new Class<?>[+2];
  classes[+0] = int.class;
  classes[+1] = long.class;
  return MethodType.methodType(String.class, classes);
}

/**
 * Same linking as decryptString0, using slot 2; the constructor uses it for the index file name's
 * prefix.
 */
private static String decryptString1(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get(+2);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        +2,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep(+2, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Slot 3; supplies the index file name's suffix.
 */
private static String decryptString2(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get( + + +3);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        +3,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep( + + +3, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Slot 4; supplies the key of the entries object.
 */
private static String decryptString3(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get( + + + +4);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        + + + +4,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep(+4, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Slot 5; supplies the key of each entry's name field.
 */
private static String decryptString4(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get( + +5);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        +5,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep( + +5, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Slot 6; supplies the parse-error log message.
 */
private static String decryptString5(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get(+6);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        +6,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep(+6, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Slot 7; supplies the missing-file log message.
 */
private static String decryptString6(int n, long keyEncoded) {
  CallSiteLinker site = CallSiteLinker.cells.get( + + + + + +7);
  if (site == null) {
    try {
      site = CallSiteLinker.keep(
        + + + + + +7,
        CallSiteLinker.site(
          ResourceIndex.bootstrapHandle(),
          MethodHandles.lookup(),
          "",
          ResourceIndex.decryptType()),
        null);
    } catch (LinkageError e) {
      site = CallSiteLinker.keep( + + + + + +7, null, e);
    }
  }

  try {
    return (String) ( (CallSite) site.get()).getTarget().invokeExact(n, keyEncoded);
  } catch (Throwable e) {
    throw CallSiteLinker.pass(e);
  }
}

/**
 * Resolves constantBootstrap as a handle in slot 8, with the same error caching as
 * bootstrapHandle.
 */
private static MethodHandle constantHandle() {
  CallSiteLinker link = CallSiteLinker.cells.get( + + +8);
  if (link == null) {
    try {
      link = CallSiteLinker.keep(
        + + +8,
        MethodHandles.lookup().findStatic(ResourceIndex.class,
                                          "",
                                          ResourceIndex.constantType()),
        null);
    } catch (ReflectiveOperationException e) {
      link = CallSiteLinker.keep( + + +8, null, CallSiteLinker.failure(e));
    } catch (LinkageError e) {
      link = CallSiteLinker.keep( + + +8, null, e);
    }
  }

  return (MethodHandle) link.get();
}

/**
 * Matches constantBootstrap: three bound arguments plus the collected argument array.
 */
private final static MethodType constantType() {
  final Class<?>[] classes = new Class<?>[4];
  classes[ + + 0] = MethodHandles.Lookup.class;
  classes[+1] = MutableCallSite.class;
  classes[+ + + +2] = String.class;
  classes[ + +3] = Object[].class;
  return MethodType.methodType(Object.class,
                               classes);
}

/**
 * The first call through a site decrypts and returns the string, then retargets the site to a
 * constant that drops the (int,long) arguments. Later calls therefore ignore their arguments, so
 * each site must always be called with the same pair, as the constructor's constant arguments are.
 */
private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite concat,
                                        String recipe, Object[] args) {
  String s = decrypt(((Integer) args[0]).intValue(), ( (Long) args[1]).longValue());
  MethodHandle mh = MethodHandles.constant(String.class, s);
  Class[] arrayOfClass = new Class[2];
  arrayOfClass[+0] = int.class;
  arrayOfClass[ + +1] = long.class;
  concat.setTarget(MethodHandles.dropArguments(mh, +0, arrayOfClass));

  return s;
}

/**
 * Nine slots: 0 and 2..7 hold the decrypt call sites, 1 holds the bootstrap handle and 8 the
 * constant handle.
 */
private final static class CallSiteLinker {
  final static AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray(9);
  final Object site;
  final LinkageError error;

  CallSiteLinker(Object site, LinkageError e) {
    this.site = site;
    this.error = e;
  }

  /**
   * compareAndSet keeps the first holder stored in a slot. A thread that loses the race receives
   * the winner's holder from cells.get, so all threads share one result.
   */
  static CallSiteLinker keep(int n, Object site, LinkageError error) {
    cells.
    compareAndSet(n, null, new CallSiteLinker(site, error));

    return cells.get(n);
  }

  Object get() {
    if (error != null) {
      throw error;
    }
    return site;
  }

  /**
   * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a CallSite
   * whose target type equals args[2]. Errors pass through unchanged; any other throwable is
   * wrapped in BootstrapMethodError.
   */
  static Object site(MethodHandle bootstrap, Object ... args) {
    try {
      Object result = bootstrap.invokeWithArguments(args);
      if (!(result instanceof CallSite)) {
        throw new ClassCastException();
      }
      if (! ( (CallSite) result).getTarget().type().equals(args[+2])) {
        throw new WrongMethodTypeException();
      }

      return result;
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }

  static Object constant(MethodHandle bootstrap, Object ... args) {
    try {
      if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }

      return MethodHandles.identity((Class) args[+2]).
             invoke(bootstrap.invokeWithArguments(args));
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new BootstrapMethodError(t);
    }
  }

  /**
   * Converts a reflective failure to a LinkageError. A LinkageError cause is returned as is;
   * IllegalAccess, NoSuchMethod and NoSuchField map to their Error forms, and anything else to
   * IncompatibleClassChangeError. The cause is the original cause if there is one, otherwise the
   * exception itself.
   */
  static LinkageError failure(ReflectiveOperationException knownCause) {
    if (knownCause.getCause() instanceof LinkageError) {
      return (LinkageError) knownCause.getCause();
    }

    LinkageError errorncovertible = new IncompatibleClassChangeError(knownCause.getMessage());
    if (knownCause instanceof IllegalAccessException) {
      errorncovertible = new IllegalAccessError(knownCause.getMessage());
    }
    if (knownCause instanceof NoSuchMethodException) {
      errorncovertible = new NoSuchMethodError(knownCause.getMessage());
    }
    if (knownCause instanceof NoSuchFieldException) {
      errorncovertible = new NoSuchFieldError(knownCause.getMessage());
    }

    errorncovertible.initCause(knownCause.getCause() != null ? knownCause.getCause() : knownCause);

    return errorncovertible;
  }

  /**
   * The unchecked cast to T lets any throwable leave without being declared, and the
   * RuntimeException return type lets callers write throw pass(e).
   */
  static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
    throw (T) t;
  }
}

private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
  throw (T) t;
}
}
