/*
 * Defines a numeric attribute with inclusive lower and upper bounds and an optional label. The
 * constructor rejects bounds where min exceeds max, or a default outside them. It takes each
 * exception message from an encrypted string table, and sanitizeValue passes incoming values to
 * MathHelper.clampDouble with the stored bounds. The static initializer fills the table once, and
 * decryptString decrypts each entry again lazily. Callers reach it through method-handle call
 * sites that CallSiteCache keeps per slot, so each site links once and then returns its string as
 * a constant.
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

public class RangedAttribute extends AbstractTaggedValue {

   public static boolean assertionsDisabled;
   /**
    * Inclusive bounds, fixed at construction and checked so that min does not exceed max.
    */
   private final double min;
   private final double max;
   /**
    * Optional label, null until setLabel is called.
    */
   private String label;
   
   /**
    * Returns this so the call can be chained onto construction.
    */
   public RangedAttribute setLabel(final String label) {
       this.label = label;
       return this;
   }
   
   /**
    * Takes the base attribute, name, default d0, min d1 and max d2. Checks run in order: with
    * d1=0, d2=20 and d0=25, the first two pass and the third throws. NaN bounds or a NaN default
    * pass every check, since every comparison with NaN is false.
    */
   public RangedAttribute(final IAttribute aattributebase, final String s, final double d0, final double d1, final double d2) {
        super(aattributebase, s, d0);
      // Per-class key mixed into each decryptSite call; the int and long passed together select
      // the entry and the DES key that decryptString uses.
      final long key = RangedAttribute.seed ^ (0x234a333034cf3979L ^ 0x234a0eb53d35cb09L);
      this.min = d1;
      this.max = d2;
      if (d1 > d2) {
     throw new IllegalArgumentException(RangedAttribute.decryptSite0(-1353275700 ^ -1353276042, 0x5869fffcc933177cL ^ 0x77fd9f303c90cba3L ^ key));
      } else if (d0 < d1) {
     throw new IllegalArgumentException(RangedAttribute.decryptSite1(-1402907957 ^ -1402909752, 0xa074f2426bee0107L ^ 0xf49ddb9559424763L ^ key));
      } else if (d0 > d2) {
     throw new IllegalArgumentException(RangedAttribute.decryptSite2(-917612779 ^ -917607645, 0x15e0cf92b9f8e244L ^ 0x6e98213685860114L ^ key));
      }
   }
   
   @Override
   public double sanitizeValue(final double d0) {
      // Hands the value and the stored bounds to MathHelper.clampDouble.
      return MathHelper.clampDouble(d0, this.min, this.max);
   }
   
   public String getLabel() {
       return label;
   }
   
      /**
       * encryptedStrings holds the table after the static initializer's DES pass; decryptedStrings
       * caches each entry's second decryption and stays null until that entry is first requested.
       */
      private static final String[] decryptedStrings, encryptedStrings;
      /**
       * Computed once at class load from Bootstrap3; it feeds the static initializer's key and the
       * constructor's key.
       */
      private static final long seed = Bootstrap3.create(0x52aad71a3078348cL ^ 0xf17b77dcc26ac7caL, 0x9c4b6d9e1fb97d37L ^ 0x25b68fb80fa02178L, MethodHandles.lookup().lookupClass()).scale(0xaba96d3fdf7ccceaL ^ 0xaba900c06530c679L);
      /**
       * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id, so each thread initialises
       * and reuses its own cipher objects.
       */
      private static final Map threadState = new HashMap(13);

      static {
          try {
              final long key = seed ^ (0xa4d0477c1deeb0f1L ^ 0xa4d0232a17c14e9eL);
              final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
              final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
              // The key bytes are the long's eight bytes, most significant first:
              // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
              final byte[] dk = new byte[8];
              dk[0] = (byte)(key >>> 56);
              for (int i = 1; i < 8; ++i) {
                  dk[i] = (byte)(key << i * 8 >>> 56);
              }
              // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the IV
              // decryptString uses.
              cipher.init(2, keyFactory.generateSecret(new DESKeySpec(dk)), new IvParameterSpec(new byte[8]));
              final String[] strings = new String[3];
              int count = 0;
              final String data = "";
              final int length = data.length();
              // The first chunk length is fixed. pos starts at -1 because each pass first steps
              // over one char, which is the length prefix for every chunk after the first.
              int chunk = 88;
              int pos = -1;
              // each chunk is followed by the length of the next one
              while (true) {
                  pos++;
                  final String part = data.substring(pos, pos + chunk);
                  // The chunk is Latin-1 encoded so each char maps back to one byte, then
                  // decrypted, decoded and interned; count must stay within the table size of
                  // three.
                  strings[count++] = decodeModifiedUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                  if ((pos += chunk) >= length) {
                      break;
                  }
                  chunk = data.charAt(pos);
              }
              encryptedStrings = strings;
              decryptedStrings = new String[3];
          } catch (Throwable t) {
              // Rethrown without wrapping; the JVM then reports it as a failure to initialise this
              // class.
              throw rethrow(t);
          }
      }

      /**
       * Links a call site of the requested type. Its first target collects the caller's arguments
       * into an Object[] and calls bootstrapConstant with lookup, the site and name prepended.
       * explicitCastArguments adapts the Object return to the site's type.
       */
      private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
          final MutableCallSite site = new MutableCallSite(type);
          try {
              final MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
              site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name }), type));
          } catch (Exception ex) {
              throw new RuntimeException("" + " : " + name + " : " + type.toString(), ex);
          }
          return site;
      }
      /**
       * Runs on the first call through a site. It decrypts the entry chosen by the int and long
       * arguments, then retargets the site to a constant that drops both arguments. Later calls
       * return the same string without decrypting or looking at their arguments.
       */
      private static Object bootstrapConstant(final MethodHandles.Lookup mlookup, final MutableCallSite mcallsite, final String name, final Object[] param) {
            final String res = RangedAttribute.decryptString(((Integer)param[0]).intValue(), ((Long)param[1]).longValue());
            final MethodHandle constant = MethodHandles.constant(String.class, res);
            mcallsite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { int.class, long.class }));
            return res;
        }
      private static String decryptString(final int mi, final long key) {
          try {
              // The index is mi XOR the low bits of key XOR a fixed constant, so the int and long
              // arguments select an entry only in combination.
              final int index = mi ^ ((int)(key & (0x1663f0e6bf38d112L ^ 0x1663f0e6bf38aeedL))) ^ (200085456 ^ 200087499);
              // Decryption happens only while the cached slot is null; afterwards the stored
              // string is returned directly.
              if(RangedAttribute.decryptedStrings[index] == null) {
                  Object[] state;
                  final Long threadId;
                  try {
                      threadId = Thread.currentThread().getId();
                      state = (Object[])RangedAttribute.threadState.get(threadId);
                      if (state == null) {
                          state = new Object[3];
                          state[0x8f48 ^ 0x8f48] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                          state[0xe40a ^ 0xe40b] = SecretKeyFactory.getInstance("DES");
                          state[0xb5c3 ^ 0xb5c1] = new IvParameterSpec(new byte[0x89ef ^ 0x89e7]);
                          RangedAttribute.threadState.put(threadId, state);
                      }
                  }
                  catch (Exception ex) {
                      throw new RuntimeException("", ex);
                  }
                  // Same byte order as the static initializer, but built from the per-call key.
                  final byte[] dk = new byte[8];
                  dk[0] = (byte)(key >>> 56);
                  for (int i = 0x1 ^ 0x0; i < (0xe5d9 ^ 0xe5d1); ++i) {
                      dk[i] = (byte)(key << i * 8 >>> 56);
                  }
                  final DESKeySpec desKeySpec = new DESKeySpec(dk);
                  final SecretKey des = ((SecretKeyFactory)state[1]).generateSecret(desKeySpec);
                  ((Cipher)state[0xa5dc ^ 0xa5dc]).init(0x8ed2 ^ 0x8ed0, des, (IvParameterSpec)state[0x9edf ^ 0x9edd]);
                  // Latin-1 turns each stored char back into exactly one byte, undoing how the
                  // table was built.
                  final byte[] encrypted = RangedAttribute.encryptedStrings[index].getBytes("ISO-8859-1");
                  RangedAttribute.decryptedStrings[index] = decodeModifiedUtf(((Cipher)state[0xe53a ^ 0xe53a]).doFinal(encrypted));
              }
              return RangedAttribute.decryptedStrings[index];
          } catch (Throwable t) {
              throw rethrow(t);
          }
      }
      /**
       * Declared to return RuntimeException so callers can write throw rethrow(t) and the compiler
       * sees the path end; it never actually returns.
       */
      private static RuntimeException rethrow(final Throwable ex) {
          return rt(ex);
      } 
      /**
       * The unchecked generic cast lets any Throwable, checked ones included, be thrown without
       * being declared or wrapped.
       */
      static private <T extends Throwable> RuntimeException rt(final Throwable t) throws T { 
          throw (T)t;
      }
   
      /**
       * Looks up the static method of type bootstrapConstantType in this class once and keeps it
       * in cell 0. A lookup failure is stored as a LinkageError and thrown on every later call.
       */
      private static MethodHandle bootstrapConstantHandle() {
          CallSiteCache bs = CallSiteCache.cells.get(0x2b24 ^ 0x2b24); if (bs == null) {try {bs = CallSiteCache.keep(0x6d4b ^ 0x6d4b, MethodHandles.lookup().findStatic(RangedAttribute.class, "", bootstrapConstantType()), null);} catch (ReflectiveOperationException ex) {bs = CallSiteCache.keep(0xf2eb ^ 0xf2eb, null, CallSiteCache.failure(ex));} catch (LinkageError err) {bs = CallSiteCache.keep(0x3012 ^ 0x3012, null, err);}} return (MethodHandle)bs.get();}
      /**
       * Signature of bootstrapConstant: lookup, site, name and the collected arguments, returning
       * Object.
       */
      private static MethodType bootstrapConstantType() {return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});}
      /**
       * Links its call site on first use and caches it in its own cell. Each call then invokes the
       * site's current target with (i, l), which reaches bootstrapConstant the first time and the
       * constant string afterwards.
       */
      private static String decryptSite0(int i, long l) {CallSiteCache h = CallSiteCache.cells.get(1); if (h == null) {try {h = CallSiteCache.keep(1, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);} catch (LinkageError err) {h = CallSiteCache.keep(1, null, err);}} try {return (String)((CallSite)h.get()).getTarget().invokeExact(i,l);} catch (Throwable throwable) {throw CallSiteCache.pass(throwable);}}
      private static MethodHandle bootstrapHandle() {
          // Works like bootstrapConstantHandle, but resolves a method with bootstrap's signature
          // and keeps it in a separate cell.
          CallSiteCache bs = CallSiteCache.cells.get(0x938d ^ 0x938f); if (bs == null) {try {bs = CallSiteCache.keep(0xf643 ^ 0xf641, MethodHandles.lookup().findStatic(RangedAttribute.class, "", bootstrapType()), null);} catch (ReflectiveOperationException ex) {bs = CallSiteCache.keep(0xd480 ^ 0xd482, null, CallSiteCache.failure(ex));} catch (LinkageError err) {bs = CallSiteCache.keep(0xfb4d ^ 0xfb4f, null, err);}} return (MethodHandle)bs.get();}
      private static MethodType bootstrapType() {return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});}
      private static MethodType decryptType() {return MethodType.methodType(String.class, new Class[]{int.class, long.class});}
      /**
       * Same as decryptSite0 with its own cell, so this exception message gets its own call site
       * and cached string.
       */
      private static String decryptSite1(int i, long l) {CallSiteCache h = CallSiteCache.cells.get(0x8ff4 ^ 0x8ff7); if (h == null) {try {h = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);} catch (LinkageError err) {h = CallSiteCache.keep(0xfbaf ^ 0xfbac, null, err);}} try {return (String)((CallSite)h.get()).getTarget().invokeExact(i,l);} catch (Throwable throwable) {throw CallSiteCache.pass(throwable);}}
      /**
       * Same as decryptSite0 with its own cell, used for the default-above-max message.
       */
      private static String decryptSite2(int i, long l) {CallSiteCache h = CallSiteCache.cells.get(4); if (h == null) {try {h = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);} catch (LinkageError err) {h = CallSiteCache.keep(4, null, err);}} try {return (String)((CallSite)h.get()).getTarget().invokeExact(i,l);} catch (Throwable throwable) {throw CallSiteCache.pass(throwable);}}
      /**
       * Decodes one-, two- and three-byte UTF-8 style sequences. The char array is sized by byte
       * count, an upper bound because each char consumes at least one byte.
       */
      private static String decodeModifiedUtf(final byte[] bytearr) {
      int count = 0, l; char[] result = new char[l = bytearr.length];
      int i = 0x10df ^ 0x10df;
      while (i < l) {
          int chk;
          // Bytes below 192, including stray continuation bytes, map straight to one char.
          if ((chk = 255 & bytearr[i]) < 192) {
              result[count++] = (char)chk;
          }
          else if (chk < 224) {
              // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 41 = 233.
              result[count++] = (char)((char)(chk & 31) << 6 | (char)(bytearr[++i] & 63));
          }
          else if(i < l - 2) {
              // A three-byte lead with fewer than two bytes after it is skipped rather than
              // decoded.
              char c = (char)((char)(chk & 15) << 12 | (char)(bytearr[++i] & 63) << 6 | (char)(bytearr[++i] & 63));
              result[count++] = c;
          }
          i++;
      }
      return new String(result, 0x2d3b ^ 0x2d3b, count);
      }
      /**
       * Write-once cells shared by the link helpers. Each holds either a value or the LinkageError
       * that stopped it being computed.
       */
      static final private class CallSiteCache {
          final Object value;
          final LinkageError error;
          /**
           * Five slots, and each helper method that caches owns one index.
           */
          static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(0x8570 ^ 0x8575);
          CallSiteCache(Object value, LinkageError error) {
              this.value = value;
              this.error = error;
          }
          static CallSiteCache keep(int i, Object value, LinkageError error) {
              // compareAndSet keeps the first value stored. A thread that loses the race gets the
              // winner's entry back, so all threads share one result.
              cells.compareAndSet(i, null, new CallSiteCache(value, error));
              return (CallSiteCache)cells.get(i);
          }
          Object get() {
              // A cached failure is thrown again on each access instead of being retried.
              if (this.error != null) throw this.error;
              return this.value;
          }
          /**
           * Maps a reflective exception to the matching LinkageError subtype and keeps its cause.
           * A LinkageError cause is returned as is.
           */
          static LinkageError failure(ReflectiveOperationException ex) {
              if (ex.getCause() instanceof LinkageError) {return (LinkageError)ex.getCause();}
              LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
              if (ex instanceof IllegalAccessException) {err = new IllegalAccessError(ex.getMessage());}
              if (ex instanceof NoSuchMethodException) {err = new NoSuchMethodError(ex.getMessage());}
              if (ex instanceof NoSuchFieldException) {err = new NoSuchFieldError(ex.getMessage());}
              err.initCause(ex.getCause() == null ? ex : ex.getCause()); return err;
          }
          static Object site(MethodHandle b, Object ... args) {
              try {
                  Object o;
                  if (!((o = b.invokeWithArguments(args)) instanceof CallSite)) {throw new ClassCastException();}
                  // args[2] is the expected MethodType; a site whose target has any other type is
                  // rejected.
                  if (!((CallSite)o).getTarget().type().equals(args[(0x926f ^ 0x926f)|(0xd300 ^ 0xd302)])) {throw new WrongMethodTypeException();}
                  return o;
              }
              catch (Error  e) {throw e;}
              catch (Throwable  e) {throw new BootstrapMethodError(e);}
          }
          /**
           * Requires a bootstrap with at least two parameters whose first is Lookup. It invokes
           * the bootstrap and passes the result through an identity handle for the class given in
           * args[2].
           */
          static Object constant(MethodHandle b, Object ... args) {
              try {
                  if (b.type().parameterCount() < (0xb9bf ^ 0xb9bd) || b.type().parameterType((0x3804 ^ 0x3804)) != MethodHandles.Lookup.class) {throw new BootstrapMethodError();}
                  return MethodHandles.identity((java.lang.Class<?>)args[0x7774 ^ 0x7776]).invoke(b.invokeWithArguments(args));
              }
              catch (Error  e) {throw e;}
              catch (Throwable  e) {throw new BootstrapMethodError(e);}
          }
          /**
           * Same undeclared rethrow as rt, used when a linked target throws.
           */
          static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
              throw (T)x;
          }
      }
   
}
