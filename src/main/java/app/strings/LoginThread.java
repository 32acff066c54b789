/*
 * Checks an account token against a web service on its own thread and, when the reply approves it,
 * signs the shared StreamManager's controller and session into that account. run builds a URL from
 * the token, reads one nested JSON object and ends in one of three outcomes: connected, REJECTED
 * or, on an I/O error, ERROR. Every text it uses comes from an encrypted table unpacked by the
 * static initializer. Each text getter links a call site whose first call decrypts its entry
 * through decryptString and then rebinds the site to the plain constant.
 */
package app.strings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;

import tv.twitch.AuthToken;

class LoginThread
  extends Thread
{
  /**
   * Encrypted entries, indexed by the slot that decryptString computes; each string's characters
   * are the ciphertext bytes read back as ISO-8859-1.
   */
  private static final String[] strings;
  final StreamManager stream;
  /**
   * Plaintext cache parallel to strings; a null slot means that entry has not been decrypted yet.
   */
  private static final String[] decryptedStrings;
  private static boolean assertionsDisabled;
  /**
   * Base value mixed into the seeds and DES keys of this class; run and the initializer each XOR
   * it with their own constant before use.
   */
  private static final long key = Bootstrap3.forClass(0xf7e0b707a8722ac5L ^ 0x6e905f0fcc2870d0L,
      0xa1e79ec074b0e3b9L ^ 0x7a3f27f60bac457L, MethodHandles.lookup().lookupClass())
      .derive(0x5350f3a14c853331L ^ 0x5350c072abda543fL);
  /**
   * Per-thread cipher objects keyed by thread id, so each thread gets its own Cipher,
   * SecretKeyFactory and IV rather than sharing one.
   */
  private static final Map threadCiphers = new HashMap<>((int) ((long) -254503913 ^ -254503910));
  /**
   * Holds the token: its value is URL-encoded into the request and later copied into the AuthToken
   * used to log in.
   */
  final Property tokenProperty;

  // Decrypts the encrypted string table
  static
  {
    // Any failure, checked or not, is rethrown unchanged through rethrow; the JVM then wraps an
    // exception from a static initializer in ExceptionInInitializerError and the class cannot be
    // used.
    try
    {
      long l = key ^ (0x7ea1eed3a44b91f3L ^ 0x7ea19841e9b1f05eL);
      Cipher desCipher;
      // One cipher instance decrypts every chunk, since doFinal returns it to its initialized
      // state for the next call.
      Cipher cipher = desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = (int) ((long) -815482733 ^ -815482735);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[(int) ((long) 160115556 ^ 160115564)];
      // The key bytes are cut from the long l: the first from its top bits with an unsigned shift,
      // each later one by shifting l left so the wanted bits reach the top and then right so only
      // they remain. decryptString builds its keys the same way.
      keyBytes[(int) ((long) 1817062791 ^ 1817062791)] = (byte) (int) (l >>> (int) ((long) -75355259 ^ -75355203));
      int index = (int) ((long) 672660549 ^ 672660548);
      while (index < (int) ((long) 51912875 ^ 51912867)) {
        keyBytes[index] = (byte) (int) (l << index * (int) ((long) 1433709060 ^ 1433709068)
            >>> (int) ((long) -577490929 ^ -577490889));
        index++;
        if (assertionsDisabled) {
          throw null;
        }
      }
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[(int) ((long) -1134783473 ^ -1134783481)]));
      String[] table = new String[(int) ((long) 166161294 ^ 166161284)];
      int count = (int) ((long) 2058424344 ^ 2058424344);
      String data = "";
      int length = ""
          .length();
      // Every chunk after the first is preceded by one length character; offset is incremented
      // before each read to step past it, while chunkLength starts as the first chunk's length.
      int chunkLength = (int) ((long) 2087320574 ^ 2087320534);
      int offset = (int) ((long) -1935477405 ^ 1935477404);
      decode: while (true) {
        offset++;
        String chunk = data.substring(offset, offset + chunkLength);
        int section = (int) ((long) 2064293385 ^ -2064293386);
        if (assertionsDisabled) {
          throw null;
        }
        do {
          // ISO-8859-1 turns each character back into exactly one byte, giving the ciphertext; the
          // plaintext bytes are then decoded by bytesToString and interned.
          String decoded = bytesToString(desCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
          // Two data sources are read in turn: the default branch fills table from the first and,
          // once it is used up, resets data, length, chunkLength and offset to the second. section
          // then sends the rest through case 0, which on exhaustion publishes table as strings,
          // allocates the cache and leaves the loop.
          switch (section) {
            case 0:
              table[count++] = decoded;
              // While the new offset is still inside data, the character there is the next chunk's
              // length; break exits only the switch, so the do loop reads that chunk.
              if ((offset += chunkLength) < length) {
                chunkLength = data.charAt(offset);
                if (assertionsDisabled) {
                  throw null;
                }
                break;
              }
              strings = table;
              decryptedStrings = new String[(int) ((long) -339364945 ^ -339364955)];
              if (assertionsDisabled) {
                throw null;
              }
              break decode;
            default:
              table[count++] = decoded;
              // continue decode restarts the outer loop, whose first step moves offset past the
              // length character.
              if ((offset += chunkLength) < length) {
                chunkLength = data.charAt(offset);
                if (assertionsDisabled) {
                  throw null;
                }
                continue decode;
              }
              data = "";
              length = ""
                  .length();
              chunkLength = (int) ((long) -2062436044 ^ -2062435980);
              offset = (int) ((long) -2000504983 ^ 2000504982);
              break;
          }
          offset++;
          chunk = data.substring(offset, offset + chunkLength);
          section = (int) ((long) -412375149 ^ -412375149);
        } while (!assertionsDisabled);
        throw null;
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  /**
   * Only stores its arguments; the login work runs once the thread is started.
   */
  LoginThread(StreamManager stream, String name, Property tokenProperty)
  {
    super(name);
    this.stream = stream;
    this.tokenProperty = tokenProperty;
  }

  // Decodes modified UTF-8 bytes into a string
  private static String bytesToString(byte[] bytes)
  {
    int count = (int) ((long) -1711764721 ^ -1711764721);
    int length;
    // Each character takes at least one byte, so a buffer as long as the input suffices; only the
    // first count characters go into the result.
    char[] chars = new char[length = bytes.length];
    int index = (int) ((long) 1762152716 ^ 1762152716);
    while (index < length) {
      int value;
      // The byte is first masked to an unsigned value, and its range picks the form: a single byte
      // copied as is, a lead byte joined with one continuation byte, or a lead byte joined with
      // two.
      if ((value = (int) ((long) -1966243845 ^ -1966244092) & bytes[index]) < (int) ((long) -1200055400 ^ -1200055464)) {
        chars[count++] = (char) value;
        if (assertionsDisabled) {
          throw null;
        }
      } else if (value < (int) ((long) -641400680 ^ -641400712)) {
        char high = (char) ((char) (value & (int) ((long) -1534868930 ^ -1534868959))
            << (int) ((long) -1599972711 ^ -1599972705));
        index++;
        char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1035246940 ^ 1035246947)));
        chars[count++] = combined;
        if (assertionsDisabled) {
          throw null;
        }
      } else if (index < length - (int) ((long) -438229713 ^ -438229715)) {
        // The lead byte's low bits become the top of the character, and each continuation byte
        // supplies the next lower group of bits.
        char high = (char) ((char) (value & (int) ((long) 974933199 ^ 974933184))
            << (int) ((long) -359019080 ^ -359019084));
        index++;
        char middle = (char) (high | (char) (bytes[index] & (int) ((long) 2117876031 ^ 2117875968))
            << (int) ((long) 1738310566 ^ 1738310560));
        index++;
        char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1942583796 ^ -1942583757)));
        chars[count++] = combined;
      }
      index++;
      if (assertionsDisabled) {
        throw null;
      }
    }
    return new String(chars, (int) ((long) 937878153 ^ 937878153), count);
  }

  /**
   * Links each text call site: the site's first target collects the int and long call arguments
   * into an Object[] and passes them, after the lookup, site and name, to the resolver, which
   * rebinds the site once it has the value.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try {
      MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[(int) ((long) 1381623305 ^ 1381623306)];
      leading[(int) ((long) -1142625222 ^ -1142625222)] = lookup;
      leading[(int) ((long) 1756921112 ^ 1756921113)] = site;
      leading[(int) ((long) 1372121437 ^ 1372121439)] = name;
      // explicitCastArguments adapts the resolver's Object result and Object[] input to the exact
      // String(int, long) type the site was created with; setTarget rejects a handle of any other
      // type.
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
          (int) ((long) 1869200388 ^ 1869200388), leading), type));
    } catch (Exception e) {
      // Any failure while building the handle is reported with the name and type being linked.
      throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
          .append(type.toString()).toString(), e);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return site;
  }

  // Decrypts one entry of the string table and caches it
  private static String decryptString(int id, long l)
  {
    try {
      // The slot comes from id, bits of l picked by a mask, and a fixed constant, so an id only
      // means something together with the seed run passes for it.
      int slot = id ^ (int) (l & (0x989952a1fdbae423L ^ 0x989952a1fdba9bdcL))
          ^ (int) ((long) 1948978289 ^ 1948985393);
      // Decryption happens once per slot; later calls read the cached plaintext directly.
      if (decryptedStrings[slot] == null) {
        Object[] cryptoState;
        cached: {
          try {
            // A thread's first call creates its Cipher, SecretKeyFactory and IV and stores them
            // under its id; later calls by the same thread reuse them.
            Long threadId = Thread.currentThread().getId();
            cryptoState = (Object[]) LoginThread.threadCiphers.get(threadId);
            if (cryptoState != null) {
              break cached;
            }
            cryptoState = new Object[(int) ((long) 568064102 ^ 568064101)];
            cryptoState[(int) ((long) -941784143 ^ -941784143)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cryptoState[(int) ((long) -1644211244 ^ -1644211243)] = SecretKeyFactory.getInstance("DES");
            cryptoState[(int) ((long) -1554453091 ^ -1554453089)] = new IvParameterSpec(new byte[(int) ((long) 1765432755
                ^ 1765432763)]);
            LoginThread.threadCiphers.put(threadId, cryptoState);
          } catch (Exception e) {
            // Creation failures, such as an unavailable algorithm, are wrapped unchecked.
            throw new RuntimeException("", e);
          }
          if (assertionsDisabled) {
            throw null;
          }
        }
        // The key is derived from the seed l, so it can differ per call; that is why the Cipher is
        // initialized again on every decryption.
        byte[] keyBytes = new byte[(int) ((long) 1407687953 ^ 1407687961)];
        keyBytes[(int) ((long) 1598739473 ^ 1598739473)] = (byte) (int) (l >>> (int) ((long) 689399055 ^ 689399095));
        int index = (int) ((long) 1842209428 ^ 1842209429);
        while (index < (int) ((long) -970537339 ^ -970537331)) {
          keyBytes[index] = (byte) (int) (l << index * (int) ((long) 342745639 ^ 342745647)
              >>> (int) ((long) 1244323668 ^ 1244323692));
          index++;
          if (assertionsDisabled) {
            throw null;
          }
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cryptoState[(int) ((long) 1435316084 ^ 1435316085)]).generateSecret(spec);
        ((Cipher) cryptoState[(int) ((long) 1120802082 ^ 1120802082)])
            .init((int) ((long) -2055351380 ^ -2055351378), secretKey,
            (IvParameterSpec) cryptoState[(int) ((long) 2118340140 ^ 2118340142)]);
        // The entry is turned back into ciphertext bytes with ISO-8859-1, one byte per character,
        // as in the static initializer.
        byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
        decryptedStrings[slot] = bytesToString(((Cipher) cryptoState[(int) ((long) 274231738 ^ 274231738)]).doFinal(encrypted));
      }
      return decryptedStrings[slot];
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Returns the exception unchanged so the callers in run can throw it again.
   */
  private static IOException ioException(IOException e)
  {
    return e;
  }

  @Override
  public void run()
  {
    // l is mixed into every seed passed to the text getters below; each getter's id and seed pair
    // selects and decrypts one entry.
    long l = key ^ (0x62e1724b3442d818L ^ 0x62e1515005edf164L);
    // flag steers the branches below: at zero the normal approve or reject logic runs, and any
    // other value jumps straight to logging the rejection message.
    int flag = Flags.value();
    authenticated: {
      try {
        // The token value is URL-encoded with the charset name from urlCharset and appended to the
        // text from urlPrefix; the fetched reply text is parsed as JSON.
        String response = HttpClient.fetch(new URL(urlPrefix((int) ((long) -783718791 ^ -783737485),
            0xc2c9d071acda79b8L ^ 0xe651d685c159cec8L ^ l) + URLEncoder.encode(this.tokenProperty.getValue(),
            urlCharset((int) ((long) -1748544791 ^ -1748542927), 0x702cdf4f819ac6fcL ^ 0x38038bf090b10255L ^ l))));
        // asObject and getObject, with keys from outerMember and innerMember, narrow the parsed
        // reply to the nested object that the checks below read.
        JsonObject object = JsonHelper.getObject(JsonHelper.asObject(new JsonParser().parse(response),
            outerMember((int) ((long) 62972015 ^ 62957124), 0x16cb550ac2026ea3L ^ 0x7553a9a79f19e4f8L ^ l)),
            innerMember((int) ((long) 711225316 ^ 711220378), 0xdf64aa1e41c67cf0L ^ 0xa5deafe6db3e03fcL ^ l));
        logRejection: {
          IOException e;
          markInvalid: {
            try {
              if (false) {
                throw (IOException) null;
              }
              if (flag != 0) {
                break logRejection;
              }
              // A false value under the flagMember key means the token was refused: control jumps
              // to setting REJECTED and then logging the error.
              if (!JsonHelper.getBoolean(object,
                  flagMember((int) ((long) -699770769 ^ -699783261),
                  0x597b7cc186a97d6cL ^ 0x4b09af0c83e64ed6L ^ l))) {
                break markInvalid;
              }
            } catch (IOException ex) {
              throw ioException(ex);
            }
            if (assertionsDisabled) {
              throw null;
            }
            // Reached only when that boolean is true; the account name read here is logged at
            // debug level as the single format argument.
            String account = JsonHelper.getString(object,
                accountMember((int) ((long) 238276968 ^ 238256529),
                0x2f3b038076d76eecL ^ 0x6a9d9bbb44f4f261L ^ l));
            Logger logger = StreamManager.logger();
            Marker marker = StreamManager.MARKER;
            String format = successFormat((int) ((long) -1784570786 ^ -1784562781),
                0xd19ad2f2e26a82c2L ^ 0x84d7cb0eb57a694aL ^ l);
            Object[] args = new Object[(int) ((long) 171599566 ^ 171599567)];
            args[(int) ((long) 978782230 ^ 978782230)] = account;
            logger.debug(marker, format, args);
            // The token value travels in one new AuthToken, so the controller and the session
            // receive the same object.
            AuthToken token = new AuthToken();
            try {
              if (false) {
                throw (IOException) null;
              }
              token.data = this.tokenProperty.getValue();
              // The controller starts before it logs in: only a started controller takes the account's token.
              StreamManager.controller(stream).initialize();
              StreamManager.controller(stream).login(account, token);
              StreamManager.session(stream).setAccount(account);
              StreamManager.session(stream).setToken(token);
              // The hook is added only after login, so at JVM exit ShutdownThread shuts down this
              // stream.
              Runtime.getRuntime()
                  .addShutdownHook(new ShutdownThread(this,
                  hookThreadName((int) ((long) -993739913 ^ -993729859),
                  0x75c6769139454626L ^ 0x6f1da9e9ffd7d39fL ^ l)));
              // Connecting comes last, after the session holds both the account and the token.
              StreamManager.session(stream).connect();
              // With flag zero this is the success exit; run then ends without setting any failure
              // state.
              if (flag == 0) {
                break authenticated;
              }
            } catch (IOException ex) {
              e = ex;
              throw ioException(e);
            }
          }
          try {
            if (false) {
              throw (IOException) null;
            }
            // Marks the manager as rejected before the error below is logged.
            StreamManager.setFailure(stream, StreamingListener.REJECTED);
          } catch (IOException ex) {
            e = ex;
            throw ioException(e);
          }
          if (assertionsDisabled) {
            throw null;
          }
        }
        // Reached by the rejection paths and by a non-zero flag; the latter logs this error
        // without setting any failure state.
        StreamManager.logger()
            .error(StreamManager.MARKER,
            rejectedMessage((int) ((long) -1858620696 ^ -1858614611), 0x7ca123ee364152c7L ^ 0x350ea4d0802fe6f5L ^ l));
      } catch (IOException e) {
        // Any IOException raised in the block above sets ERROR, logs the cause and returns.
        StreamManager.setFailure(stream, StreamingListener.ERROR);
        StreamManager.logger()
            .error(StreamManager.MARKER,
            failureMessage((int) ((long) -1407280138 ^ -1407256264), 0x1383dc1a93cc033cL ^ 0x5642f1abe9382d89L ^ l),
            e);
        return;
      }
    }
    if (assertionsDisabled) {
      throw null;
    }
  }

  // Resolves a string call site once and binds it to the decrypted constant
  private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args)
  {
    // args holds the int id and long seed collected from the call site, in that order.
    String value = decryptString(((Integer) args[(int) ((long) 1959424351 ^ 1959424351)]).intValue(),
        ((Long) args[(int) ((long) 1280803582 ^ 1280803583)]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    Class[] dropped = new Class[(int) ((long) -1162074909 ^ -1162074911)];
    dropped[(int) ((long) 746373049 ^ 746373049)] = int.class;
    dropped[(int) ((long) -1551800378 ^ -1551800377)] = long.class;
    // The site is rebound to a constant handle that ignores the int and long arguments, so later
    // calls return the text without reaching decryptString; this first call returns the value
    // itself.
    site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1212929857 ^ -1212929857), dropped));
    return value;
  }

  /**
   * Throws any Throwable without a throws clause: the cast to T is erased, so checked exceptions
   * pass through unwrapped; the return type only lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T) thrown;
  }

  private static MethodHandle resolverHandle()
  {
    // Cell 0 holds the handle of a static method of resolverType's shape; the first stored lookup
    // result is kept, and a stored error is thrown again by get on each later call.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(LoginThread.class, "", resolverType()), null);
      } catch (ReflectiveOperationException error) {
        // failure turns the reflective exception into the matching LinkageError so it can be
        // stored.
        linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType resolverType()
  {
    // The shape matches resolveString and the arguments bootstrap inserts: lookup, site, name,
    // then the collected call arguments.
    Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static String urlPrefix(int id, long seed)
  {
    // Cell 1 caches the CallSite made by running bootstrap once; invokeExact needs the exact (int,
    // long) String type, which CallSiteLinkage.site has already checked. The result is the text
    // run places before the encoded token.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      // Errors from the call, including a stored linkage error, propagate unchanged through pass.
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle()
  {
    // Cell 2 caches the handle of a static method of bootstrapType's shape, shared by every text
    // getter.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(LoginThread.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType()
  {
    // Same shape as bootstrap: lookup, name and type in, CallSite out.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType stringSiteType()
  {
    // The type of every text call site: an int id and a long seed in, the String out.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String urlCharset(int id, long seed)
  {
    // Cell 3, same pattern as urlPrefix; gives the charset name passed to URLEncoder.encode.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String outerMember(int id, long seed)
  {
    // Cell 4; the key run uses to take an object from the parsed root.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String innerMember(int id, long seed)
  {
    // Cell 5; the key of the nested object whose members run checks.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String flagMember(int id, long seed)
  {
    // Cell 6; the key of the boolean that decides between approval and rejection.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String accountMember(int id, long seed)
  {
    // Cell 7; the key of the account name.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String successFormat(int id, long seed)
  {
    // Cell 8; the debug format for a successful check, given the account as its one argument.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String hookThreadName(int id, long seed)
  {
    // Cell 9; the name given to the shutdown hook thread.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String rejectedMessage(int id, long seed)
  {
    // Cell 10; the error logged when the token is rejected.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String failureMessage(int id, long seed)
  {
    // Cell 11, the last of the twelve cells; the error logged together with an I/O failure.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Storage for linkage results, where each slot of cells holds either a value or the LinkageError
   * its creation raised.
   */
  private static final class CallSiteLinkage
  {
    /**
     * Twelve slots, one per lazily resolved item in LoginThread: 0 and 2 hold method handles, the
     * rest call sites.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error)
    {
      // Only the first stored value wins; if two threads resolve at once, the later result is
      // dropped and both return the stored one.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    Object get()
    {
      // A stored failure is thrown again on every access, so a slot that failed to link keeps
      // failing.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        // Runs the bootstrap with the given lookup, name and type; the result must be a CallSite
        // whose target has exactly the requested type, and anything other than an Error is wrapped
        // in BootstrapMethodError.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
        // Accepts only a bootstrap taking a Lookup first and at least two arguments, then passes
        // its result through an identity handle of the class in arguments[2], which casts it to
        // that type.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
     * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is,
     * otherwise the error type follows the exception type, defaulting to
     * IncompatibleClassChangeError. For example, a NoSuchMethodException without a cause becomes a
     * NoSuchMethodError whose cause is that exception.
     */
    static LinkageError failure(ReflectiveOperationException thrown)
    {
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
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Same unchecked rethrow as LoginThread.rethrow, used by the text getters.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown)
      throws T
    {
      throw (T) thrown;
    }
  }
}
