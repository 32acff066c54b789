/*
 * Supplies a label's texts from a table of DES/CBC-encrypted strings and binds each text, once
 * decrypted, as a constant on the call site that asked for it. The static block splits a packed
 * string into length-prefixed chunks, decrypts each chunk into encryptedStrings and allocates
 * decryptedStrings. toLabel and formatText each pass an int and a long to their own site method,
 * which links a MutableCallSite through bootstrap on first use. The first call runs link and
 * decryptString, and later calls hit the constant target. CallSiteLinker slots cache the resolved
 * handles and sites, or the LinkageError that resolving them raised.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * ObfuscatedTitle - label whose texts are stored DES/CBC-encrypted.
 *
 * The string table is decrypted in the static initializer; each entry is
 * decrypted a second time on first use and bound as a constant to the
 * call site that requested it.
 */
final class ObfuscatedTitle extends LabelInfo {
    /**
     * Per-class seed from Bootstrap3; both the static block's key and the long arguments built in
     * toLabel and formatText mix it in.
     */
    private static final long seedKey;
    /**
     * Plaintext cache indexed in step with encryptedStrings; an entry stays null until
     * decryptString first handles that index.
     */
    private static final String[] decryptedStrings;
    /**
     * Raw HashMap keyed by the boxed thread id; each value is a three-slot array of Cipher,
     * SecretKeyFactory and IvParameterSpec.
     */
    private static final Map decryptCache;
    /**
     * Output of the static block's decryption pass, which decryptString decrypts a second time
     * with a key taken from its long argument.
     */
    private static final String[] encryptedStrings;

    public static boolean assertionsDisabled;

    static {
        // Derived first, because keyValue inside the try block depends on it.
        seedKey = Bootstrap3.forClass(
          0x4e88a57d7a122f2L ^ 0x15d074eb530cb27bL,
          0xa94d8fbc8bec839fL ^ 0x62c47fb42d4e9ffaL,
          MethodHandles.lookup().lookupClass()
        ).deriveKey(0x9e77ba2ecb31499aL ^ 0x9e771c24a3a2ac4eL);
        decryptCache = new HashMap(
          0xcf07be12 ^
            0xcf07be1f
        );

        try {
            // DES/CBC decryption infrastructure initialization
            final long keyValue = seedKey ^
              (0xe1530b9b3182df4eL ^ 0xe15355c62353b6c6L);
            final Cipher desCipher = Cipher.getInstance(
              "DES/CBC/PKCS5Padding"
            );
            final byte[] keyBytes = new byte[
              0xb94e3bd7 ^
                0xb94e3bdf
            ];
            keyBytes[
              0x72c1e5a4 ^
                0x72c1e5a4
            ] =
              (byte) (keyValue >>>
                (0x4d8b1a30 ^
                  0x4d8b1a08));
            for (
              int m = 0x19e4c7b2 ^
                0x19e4c7b3;
              m <
                (0x27f03d51 ^
                  0x27f03d59);
              ++m
            ) {
                keyBytes[m] = (byte) (
                  keyValue <<
                    m *
                      (0x5ac8e214 ^
                        0x5ac8e21c) >>>
                    (0x63a7b9c0 ^
                      0x63a7b9f8)
                );
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key bytes are split from keyValue in the same
            // way as in decryptString.
            desCipher.init(
              2,
              SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(
                  keyBytes
                )
              ),
              new IvParameterSpec(
                new byte[
                  0x4e969232 ^
                    0x4e96923a
                ]
              )
            );

            // DES-encrypted string table - two entries
            final String[] table = new String[
              0xc921d93f ^
                0xc921d93d
            ];
            // Counts the table entries written so far and is the slot for the next decrypted
            // chunk.
            int idx = 0xa4636b72 ^
              0xa4636b72;
            final String raw =
              "";
            final int len = raw
              .length();
            // The first chunk has a fixed length; each later chunk's
            // length is stored in the character before it.
            int chunkLen = 0x5d3a1c40 ^
              0x5d3a1c60;
            // i starts one position before the first chunk because substring is called with ++i.
            int i = 0xdc2b143e ^
              0x23d4ebc1;
            while (true) {
                // The chunk's chars become bytes one-to-one through ISO-8859-1, so every char of
                // raw must be below 256 for the ciphertext to come through intact.
                final String chunk = raw.substring(
                  ++i,
                  i + chunkLen
                );
                if (assertionsDisabled) {
                    throw null;
                }
                // The decrypted chunk is interned and stored; it must itself be ISO-8859-1 text,
                // since decryptString later turns it back into bytes and decrypts it again.
                table[idx++] = decodeBytes(
                  desCipher.doFinal(
                    chunk.getBytes(
                      "ISO-8859-1"
                    )
                  )
                ).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                // After the chunk, i points at the next length prefix. Leaving when i reaches len
                // means the packed string must end exactly where its last chunk ends.
                if ((i += chunkLen) >= len) {
                    break;
                }
                // Worked trace: if a 16-char chunk starts at 1, i becomes 17, charAt(17) gives the
                // next length, and the next ++i makes that chunk start at 18.
                chunkLen = raw.charAt(i);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // Array initialization
            encryptedStrings = table;
            // decryptString reads this array and encryptedStrings with the same idx, so its slots
            // line up with the table.
            decryptedStrings = new String[
              0xb31deca3 ^
                0xb31deca1
            ];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (final Throwable t) {
            // Any failure here propagates unwrapped from the initializer, leaving the class
            // uninitialized.
            throw rethrow(t);
        }
    }

    /**
     * Has the usual bootstrap signature of Lookup, name and MethodType. It builds a
     * MutableCallSite whose first target packs the call's own arguments into an Object[] and hands
     * them, after the lookup, the site and the name, to the handle from resolveHandle.
     */
    private static CallSite bootstrap(
      final MethodHandles.Lookup lookup,
      final String name,
      final MethodType type
    ) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's parameterCount trailing arguments into one Object[],
            // which matches the last parameter declared by resolveType.
            final MethodHandle handle = resolveHandle().asCollector(
              Object[].class,
              type.parameterCount()
            );
            // The three leading values are placed in the order resolveType declares: Lookup,
            // MutableCallSite and then String.
            final Object[] args = new Object[
              0x2f61a3c0 ^
                0x2f61a3c3
            ];
            args[
              0x4c1d7e20 ^
                0x4c1d7e20
            ] = lookup;
            args[
              0x6b3e5a10 ^
                0x6b3e5a11
            ] = site;
            args[
              0x7f204c88 ^
                0x7f204c8a
            ] = name;
            // insertArguments binds the three leading values at position zero, and
            // explicitCastArguments adapts the remaining Object-typed handle to the site's exact
            // type so that invokeExact on it matches.
            site.setTarget(
              MethodHandles.explicitCastArguments(
                MethodHandles.insertArguments(
                  handle,
                  0x3e5d1b72 ^
                    0x3e5d1b72,
                  args
                ),
                type
              )
            );
        } catch (final Exception ex) {
            // A failure while building the target becomes a RuntimeException whose message
            // includes the name and the type, with the original exception as the cause.
            throw new RuntimeException(
              new StringBuilder()
                .append("")
                .append("")
                .append(name)
                .append("")
                .append(type.toString())
                .toString(),
              ex
            );
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The site is returned with its collecting target in place; link replaces that target on
        // the first invocation.
        return site;
    }

    // Decrypts the requested text and binds it as a constant to the site
    private static Object link(
      final MethodHandles.Lookup lookup,
      final MutableCallSite site,
      final String name,
      final Object[] args
    ) {
        // args holds the int and the long that toLabel or formatText passed; they are unboxed here
        // and handed to decryptString.
        final String text = decryptString(
          ((Integer) args[
            0x0b72e9c4 ^
              0x0b72e9c4
          ]).intValue(),
          ((Long) args[
            0x39d5a462 ^
              0x39d5a463
          ]).longValue()
        );
        // Wraps the text as a constant, and dropArguments adds ignored int and long parameters so
        // the type becomes (int, long)String again, the same as the site's.
        final MethodHandle handle = MethodHandles.constant(
          String.class,
          text
        );
        final Class[] dropped = new Class[
          0x5a17c3e4 ^
            0x5a17c3e6
        ];
        dropped[
          0x11c0ff3a ^
            0x11c0ff3a
        ] = int.class;
        dropped[
          0x2d4b8e16 ^
            0x2d4b8e17
        ] = long.class;
        // After retargeting, later invocations of this site return the text without entering link
        // or decryptString; this first call still returns the text itself.
        site.setTarget(
          MethodHandles.dropArguments(
            handle,
            0x6e93a0d5 ^
              0x6e93a0d5,
            dropped
          )
        );
        // Declared to return Object because the handle built in bootstrap expects that type, and
        // explicitCastArguments casts it to String for the caller.
        return text;
    }

    /**
     * Passes the given text and offsets to LabelInfo; they are unrelated to the encrypted table.
     */
    ObfuscatedTitle(
      final String text,
      final float yOffset,
      final float zOffset
    ) {
        // LabelInfo construction
        super(
          text,
          yOffset,
          zOffset
        );
    }

    /**
     * Lets any Throwable escape without a throws clause; callers write throw rethrow(t) only for
     * flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(
      final Throwable t
    ) throws T {
        throw (T) t;
    }

    /**
     * Same decoding as EmptyLabel's: one, two or three bytes per char chosen by the range of the
     * lead byte, with a truncated three-byte tail skipped, and only the filled prefix returned.
     */
    private static String decodeBytes(
      final byte[] data
    ) {
        int outIdx = 0xa3f1a840 ^
          0xa3f1a840;
        final int len = data.length;
        final char[] out = new char[len];
        int i = 0x95657147 ^
          0x95657147;

        // Each pass reads one lead byte, plus any continuation bytes through ++i inside its
        // branch.
        while (i < len) {
            final int b =
              (0x3da23220 ^
                0x3da232df)
                & data[i];
            if (
              b <
                (0xb01c9103 ^
                  0xb01c91c3)
            ) {
                out[outIdx++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (
              b <
                (0x8aa144d2 ^
                  0x8aa14432)
            ) {
                out[outIdx++] =
                  (char) (
                    (char) (
                      b &
                        (0x6bf865db ^
                          0x6bf865c4)
                    ) <<
                      (0x84635264 ^
                        0x84635262) |
                    (char) (
                      data[++i] &
                        (0x17928039 ^
                          0x17928006)
                    )
                  );
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (
              i <
                len -
                  (0xba080c25 ^
                    0xba080c27)
            ) {
                out[outIdx++] =
                  (char) (
                    (char) (
                      b &
                        (0x91f9c7f9 ^
                          0x91f9c7f6)
                    ) <<
                      (0x9efffdbe ^
                        0x9efffdb2) |
                    (char) (
                      data[++i] &
                        (0x858b7d0c ^
                          0x858b7d33)
                    ) <<
                      (0x9b83bf72 ^
                        0x9b83bf74) |
                    (char) (data[++i] &
                      (0xf5b95849 ^
                        0xf5b95876))
                  );
            }

            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only outIdx chars were written, so the unfilled tail of out is excluded.
        return new String(
          out,
          0x432553a7 ^
            0x432553a7,
          outIdx
        );
    }

    /**
     * Turns the int and long pair into a table index. On the first request for that index, it
     * decrypts encryptedStrings[idx] with a key built from the long and stores the plaintext in
     * decryptedStrings. Later requests with a pair that maps to the same index return the stored
     * string.
     */
    private static String decryptString(
      final int n,
      final long n2
    ) {
        try {
            // The index combines n with masked bits of n2 and a constant. A pair that yields an
            // index outside the arrays throws ArrayIndexOutOfBoundsException, which rethrow passes
            // on.
            final int idx = n ^
              (int) (n2 &
                (0x603ab31112ef54b8L ^
                  0x603ab31112ef2b47L)) ^
              (0xfaf95ca9 ^
                0xfaf9296e);
            if (decryptedStrings[idx] == null) {
                Object[] cipherInfo;
                // Cipher objects are cached per thread
                cache: {
                    try {
                        // The thread id is boxed to Long to key decryptCache, so each thread
                        // reuses its own Cipher; Cipher objects keep state between init and
                        // doFinal.
                        final Long tid = Thread.currentThread()
                          .getId();
                        cipherInfo =
                          (Object[]) decryptCache.get(
                            tid
                          );
                        // Breaking out of the labeled block skips creation and goes straight to
                        // key building with the cached array.
                        if (cipherInfo != null) {
                            break cache;
                        }
                        // Slot order is Cipher, SecretKeyFactory, IvParameterSpec, and the init
                        // call below reads them by those same positions.
                        cipherInfo = new Object[
                          0xd4742c99 ^
                            0xd4742c9a
                        ];
                        cipherInfo[
                          0xfcd25b1b ^
                            0xfcd25b1b
                        ] = Cipher.getInstance(
                          "DES/CBC/PKCS5Padding"
                        );
                        cipherInfo[
                          0xd2c24865 ^
                            0xd2c24864
                        ] = SecretKeyFactory.getInstance(
                          "DES"
                        );
                        cipherInfo[
                          0xd2708cd4 ^
                            0xd2708cd6
                        ] = new IvParameterSpec(
                          new byte[
                            0x8662b0e ^
                              0x8662b06
                          ]
                        );
                        decryptCache.put(
                          tid,
                          cipherInfo
                        );
                    } catch (final Exception ex) {
                        // Failures of the provider lookups become unchecked, with an empty message
                        // and the original exception as the cause.
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Unlike the static block, this key comes directly from n2, so each string's key
                // depends on the long its caller supplies.
                final byte[] keyBytes = new byte[
                  0x3dacb3a3 ^
                    0x3dacb3ab
                ];
                keyBytes[
                  0xf0176f2a ^
                    0xf0176f2a
                ] =
                  (byte) (n2 >>>
                    (0xaf913271 ^
                      0xaf913249));
                // Same slicing as the static block: each index takes a successive slice of n2 by a
                // left shift followed by an unsigned right shift.
                for (
                  int m = 0x62ba17e5 ^
                    0x62ba17e4;
                  m <
                    (0x637b1395 ^
                      0x637b139d);
                  ++m
                ) {
                    keyBytes[m] = (byte) (
                      n2 <<
                        m *
                          (0x8332d9d8 ^
                            0x8332d9d0) >>>
                        (0x37510f46 ^
                          0x37510f7e)
                    );
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // DES/CBC decryption
                ((Cipher) cipherInfo[
                  0x837179c8 ^ 0x837179c8
                ]).init(
                  0x57d7fee6 ^
                    0x57d7fee4,
                  ((SecretKeyFactory) cipherInfo[
                    0x88a765ee ^ 0x88a765ef
                  ]).generateSecret(
                    new DESKeySpec(keyBytes)
                  ),
                  (IvParameterSpec) cipherInfo[
                    0x2c12f350 ^ 0x2c12f352
                  ]
                );
                // The thread's Cipher was reinitialized just above with this call's key, so each
                // decryption uses its own key even though the Cipher object is reused.
                decryptedStrings[idx] =
                  decodeBytes(
                    ((Cipher) cipherInfo[
                      0x3e971ad6 ^
                        0x3e971ad6
                    ]).doFinal(
                      encryptedStrings[idx]
                        .getBytes(
                          "ISO-8859-1"
                        )
                    )
                  );
            }
            // Returns the cached entry, so every later call for this index returns the same String
            // instance.
            return decryptedStrings[idx];
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    // Returns the decrypted text resolved through its call site
    @Override
    public String toLabel() {
        // The int is fixed and the long mixes fixed constants with seedKey, so the pair that
        // reaches decryptString depends on the Bootstrap3 seed.
        return toLabelSite(
          1032302065 ^
            1032317008,
          (0x7317936b9c9114c6L ^
            0x7ad02b23918997fcL) ^
            (seedKey ^
              (0x5c2e2d94225f749bL ^
                0x5c2e594585d1913eL))
        );
    }

    // Returns the decrypted text resolved through its call site
    @Override
    public String formatText() {
        // Works like toLabel but through its own site and cell, with a different fixed argument
        // pair.
        return formatTextSite(
          -1234459351 ^
            -1234439286,
          (0x2bb20daaf01efb6bL ^
            0x6b598b538fdf8b47L) ^
            (seedKey ^
              (0x7aeb60ee72c0033bL ^
                0x7aeb09fa2f0b068bL))
        );
    }

    /**
     * Resolves once the handle that bootstrap's target feeds its collected arguments into, and
     * caches it in cell 0. A lookup failure is cached as a LinkageError, so every later call
     * rethrows that error instead of retrying.
     */
    private static MethodHandle resolveHandle() {
        CallSiteLinker cache = CallSiteLinker.cells.get(0);
        if (cache == null) {
            try {
                // keep uses compareAndSet, so when two threads race, both end up with whichever
                // entry was stored first.
                cache = CallSiteLinker.keep(
                  0,
                  MethodHandles.lookup()
                    .findStatic(
                        ObfuscatedTitle.class,
                        "",
                        resolveType()
                    ),
                  null
                );
            } catch (final ReflectiveOperationException ex) {
                // failure maps the reflective exception to a matching LinkageError before it is
                // cached.
                cache = CallSiteLinker.keep(
                  0,
                  null,
                  CallSiteLinker.failure(
                    ex
                  )
                );
            } catch (final LinkageError err) {
                cache = CallSiteLinker.keep(
                  0,
                  null,
                  err
                );
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Declares Lookup, MutableCallSite, String and Object[] returning Object, which is link's
     * parameter list.
     */
    private static MethodType resolveType() {
        final Class[] bootstrapParams = {
          MethodHandles.Lookup.class,
          MutableCallSite.class,
          String.class,
          Object[].class
        };
        return MethodType.methodType(
          Object.class,
          bootstrapParams
        );
    }

    /**
     * Acts in place of an invokedynamic instruction. On first use it runs the bootstrap handle
     * with a lookup, a name and the (int, long)String type, stores the resulting CallSite in cell
     * 1, and then invokes the site's current target with n and n2.
     */
    private static String toLabelSite(
      final int n,
      final long n2
    ) {
        CallSiteLinker cache = CallSiteLinker.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteLinker.keep(
                  1,
                  CallSiteLinker.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()
                  ),
                  null
                );
            } catch (final LinkageError err) {
                cache = CallSiteLinker.keep(
                  1,
                  null,
                  err
                );
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long)String, which
            // CallSiteLinker.site has already checked against decryptType.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(
              n,
              n2
            );
        } catch (final Throwable t) {
            // Whatever the target throws, including checked exceptions, is rethrown unwrapped.
            throw CallSiteLinker.pass(
              t
            );
        }
    }

    /**
     * Same caching pattern as resolveHandle, but in cell 2 and for the handle of bootstrap itself.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker cache = CallSiteLinker.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteLinker.keep(
                  2,
                  MethodHandles.lookup()
                    .findStatic(
                        ObfuscatedTitle.class,
                        "",
                        bootstrapType()
                    ),
                  null
                );
            } catch (final ReflectiveOperationException ex) {
                cache = CallSiteLinker.keep(
                  2,
                  null,
                  CallSiteLinker.failure(
                    ex
                  )
                );
            } catch (final LinkageError err) {
                cache = CallSiteLinker.keep(
                  2,
                  null,
                  err
                );
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Lookup, String and MethodType returning CallSite, the parameter list of bootstrap.
     */
    private static MethodType bootstrapType() {
        final Class[] bootstrapParams = {
          MethodHandles.Lookup.class,
          String.class,
          MethodType.class
        };
        return MethodType.methodType(
          CallSite.class,
          bootstrapParams
        );
    }

    /**
     * Type that every decrypting site must expose. It is passed as the bootstrap's third argument
     * and compared with the returned site's target type.
     */
    private static MethodType decryptType() {
        final Class[] decryptParams = {
          Integer.TYPE,
          Long.TYPE
        };
        return MethodType.methodType(
          String.class,
          decryptParams
        );
    }

    /**
     * Identical to toLabelSite except that it uses cell 3, so toLabel and formatText each get
     * their own site and their own bound constant.
     */
    private static String formatTextSite(
      final int n,
      final long n2
    ) {
        CallSiteLinker cache = CallSiteLinker.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteLinker.keep(
                  3,
                  CallSiteLinker.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()
                  ),
                  null
                );
            } catch (final LinkageError err) {
                cache = CallSiteLinker.keep(
                  3,
                  null,
                  err
                );
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(
              n,
              n2
            );
        } catch (final Throwable t) {
            throw CallSiteLinker.pass(
              t
            );
        }
    }


    // CallSiteLinker class for caching
    private static final class CallSiteLinker {
        // Array to store CallSiteLinker instances (4 elements)
        static final AtomicReferenceArray<CallSiteLinker> cells
          = new AtomicReferenceArray<CallSiteLinker>(0x8f9b0b9b ^ 0x8f9b0b9f);

        // Cached return value
        final Object value;

        // Linkage error exception (if exists)
        final LinkageError error;

        /**
         * Holds either the resolved object or the error that resolving it raised; get checks only
         * the error field to decide which to use.
         */
        CallSiteLinker(
          final Object value,
          final LinkageError error
        ) {
            this.value = value;
            this.error = error;
        }

        // Helper method to store instance in array using CAS
        static CallSiteLinker keep(
          final int post,
          final Object cand,
          final LinkageError err
        ) {
            // Store new instance only in empty slot (null) using CAS
            cells.compareAndSet(
              post,
              null,
              new CallSiteLinker(cand, err)
            );
            // Reading the slot back after compareAndSet returns whichever entry won, and no shown
            // code clears a slot, so every caller uses the first stored outcome.
            return cells.get(post);
        }

        // Return value (or throw exception)
        Object get() {
            // A cached error is thrown again on every call, so a failed resolution is never
            // retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        // Bootstrap method handle invocation and CallSite creation
        static Object site(
          final MethodHandle handle,
          final Object... mhi
        ) {
            // invokeWithArguments spreads mhi, so the bootstrap receives the lookup, the name and
            // the type in that order.
            try {
                // ClassCastException if the bootstrap did not return a CallSite
                final Object result = handle.invokeWithArguments(
                  mhi
                );
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // WrongMethodTypeException if type mismatch
                if (!((CallSite) result)
                  .getTarget()
                  .type()
                  .equals(mhi[2])) {
                    // mhi[2] is the MethodType the caller passed; the target must equal it exactly
                    // for the later invokeExact to succeed.
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (final Error err) {
                // Errors pass through unchanged. Any other throwable, including the
                // ClassCastException and WrongMethodTypeException thrown above, is wrapped in
                // BootstrapMethodError.
                throw err;
            } catch (final Throwable ex) {
                throw new BootstrapMethodError(
                  ex
                );
            }
        }

        // Function for calling bootstrap method
        static Object constant(
          final MethodHandle handle,
          final Object... mhi
        ) {
            // Requires a handle with at least two parameters and Lookup first, then invokes it
            // with mhi. The result goes through an identity handle for the class in mhi[2], which
            // converts it to that type.
            try {
                // Bootstrap method type validation
                if (
                  handle.type().parameterCount() < 2 ||
                    handle.type().parameterType(
                      0
                    ) !=
                      MethodHandles.Lookup.class
                ) {
                    throw new BootstrapMethodError();
                }

                // Identity function created by mhi[2]
                return MethodHandles.identity(
                  (Class<?>) mhi[2]
                )
                  .invoke(
                    handle.invokeWithArguments(
                      mhi
                    )
                  );
            } catch (final Error err) {
                throw err;
            } catch (final Throwable ex) {
                throw new BootstrapMethodError(
                  ex
                );
            }
        }

        // Convert reflection exception to Error
        static LinkageError failure(
          final ReflectiveOperationException ex
        ) {
            // Cause is already a LinkageError
            if (ex.getCause() instanceof LinkageError) {
                // A cause that is already a LinkageError is returned as is, with no new wrapper.
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for the
            // three reflective exception kinds that have a matching Error type.
            LinkageError err = new IncompatibleClassChangeError(
              ex.getMessage()
            );

            // Create specific Error type per exception type
            if (
              ex instanceof
                IllegalAccessException
            ) {
                err = new IllegalAccessError(
                  ex.getMessage()
                );
            }
            if (ex instanceof NoSuchMethodException) {
                err =
                  new NoSuchMethodError(
                    ex.getMessage()
                  );
            }
            if (ex instanceof NoSuchFieldException) {
                err =
                  new NoSuchFieldError(
                    ex.getMessage()
                  );
            }

            // Set original exception as cause
            err.initCause(
              ex.getCause() == null
                ? ex
                : ex.getCause()
            );
            // The returned error carries, as its cause, the reflective exception's own cause when
            // it has one, or otherwise the exception itself.
            return err;
        }

        // Rethrows any Throwable without declaring it
        static <T extends Throwable> RuntimeException pass(
          final Throwable t
        ) throws T {
            // Same unchecked rethrow as the outer class's rethrow, used for failures of
            // invokeExact.
            throw (T) t;
        }
    }
}
