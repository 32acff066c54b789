/*
 * Builds a page of player head entries from the players known to the connection, ordered by
 * profile UUID and leaving out any whose game mode is HIDDEN. The page serves those entries as its
 * items and, when accepted, installs itself as the history's document. Its primary and secondary
 * labels come from a string table that the static initializer decrypts once with DES and that
 * decode decrypts a second time per string, caching each result. Each label method links a mutable
 * call site on first use; the site's first call decodes the string and then rebinds itself to
 * return that string as a constant.
 */
package app.strings;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@java.lang.SuppressWarnings("all")
public class PlayerList3 implements Controller, Provider {
    private final List entries;
    /**
     * Orders only by profile UUID; two entries with the same UUID compare as equal and keep their
     * input order, since sortedCopy is a stable sort.
     */
    private static final Ordering sorter = Ordering.from(new Comparator() {

        public int compare(Object first, Object second) {
            PlayerInfoEntry firstEntry = (PlayerInfoEntry) first;
            PlayerInfoEntry secondEntry = (PlayerInfoEntry) second;
            return ComparisonChain.start().compare(firstEntry.getProfile().getId(), secondEntry.getProfile().getId()).result();
        }
    });

    @Override
    public List getItems() {
        return this.entries;
    }

    @Override
    public boolean isReady() {
        // False when there were no players or when every player was HIDDEN, because only
        // non-hidden players are added.
        return !this.entries.isEmpty();
    }

    @Override
    public void accept(EditHistory history) {
        history.setDocument(this);
    }

    public PlayerList3() {
        this(sorter.sortedCopy(GameClient.getInstance().getConnection().getPlayers()));
    }

    @Override
    public Node getPrimary() {
        // Each label derives its own decode key by XORing the class-wide key with a fixed mask.
        long e = key ^ (0x9b800a6418cc6c98L ^ 0x9b8057535dbabd05L);
        return new TextMessage(primaryText(-546697909 ^ -546698703, 0x7e714afa53ce4634L ^ 0x2cdba191701afb67L ^ e));
    }

    @Override
    public Node getSecondary() {
        long e = key ^ (0x41f56df25b18d6e3L ^ 0x41f525e08a94c7d4L);
        return new TextMessage(secondaryText(1050939035 ^ 1050945398, 0x7b45e9bb04c42f0aL ^ 0x289e43e98f2cfc65L ^ e));
    }
    
    @Override
    public void adjust(float brightness, int alpha) {
        // Draws the shared slot texture from ScrollList2 as this page's background.
        GameClient.getInstance().getTextureManager().bindTexture(ScrollList2.slotTexture);
        DrawHelper.drawScaledTexture(-1616524965 ^ -1616524965, -810122506 ^ -810122506, 0.0F, 0.0F, 488927958 ^ 488927942, 543595363 ^ 543595379, 256.0F, 256.0F);
    }

    /**
     * The list is filled once here and never changes afterwards, so later joins or leaves do not
     * appear until a new page is built.
     */
    public PlayerList3(Collection players) {

        this.entries = Lists.newArrayList();
        Iterator iterator = sorter.sortedCopy(players).iterator();

        while (iterator.hasNext()) {
            PlayerInfoEntry player = (PlayerInfoEntry) iterator.next();

            // HIDDEN players are dropped rather than shown, so the item count can be smaller than
            // the player collection.
            if (player.getGameMode() != ConfigEntry.HIDDEN) {
                this.entries.add(new PlayerHeadEntry(player.getProfile()));
            }
        }
    }

    /**
     * The class-wide long that every decode key is derived from. It is declared before the static
     * block, and static initializers run in textual order, so it is set before that block reads
     * it.
     */
    private static final long key = Bootstrap3.create(0x7b5877a6477d5a46L ^ 0x872aebab4265dcacL, 0x4a5775b9b9800d8bL ^ 0xf8a50cb58aeb9508L, MethodHandles.lookup().lookupClass() ).scale(0x8a9181ef9314da78L ^ 0x8a916eb3103513b9L);

    static {
        try {
        // Uses the first-stage DES key, derived from the class-wide key by XOR.
        long seed = key ^ (0xcb720be16bb9c4c1L ^ 0xcb726e3acec0af2aL);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        int mode = (-1881161601 ^ -1881161603);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        byte[] keyBytes = new byte[889838354 ^ 889838362];
        keyBytes[(-1837353257 ^ -1837353257)] = (byte)(seed >>> (1112945564 ^ 1112945572));
        // Each remaining key byte is cut from the seed by shifting, so the whole DES key depends
        // only on the seed.
        for (int i = (1756445320 ^ 1756445321); i < (509440644 ^ 509440652); i++) keyBytes[i] = (byte)(seed << i * (-1434193453 ^ -1434193445) >>> (-717319283 ^ -717319243));
        cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(-648971587 ^ -648971595)]));
        String packed = "";
        int length = packed.length();
        int chunk = (-1525774973 ^ -1525774933);
        int pos = (785147797 ^ -785147798);
        String[] parts = new String[1082362984 ^ 1082362986];
        int idx = 1147642698 ^ 1147642698;
        // every chunk after the first is preceded by a char holding its length
        while (true) {
          pos++;
          String part = packed.substring(pos, pos + chunk);
          // ISO-8859-1 turns each char into exactly one byte (0–255), undoing how the ciphertext
          // was packed into the string; the result is interned.
          String s1 = PlayerList3.fromModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
          parts[idx++] = s1;
          if ((pos += chunk) >= length) break;
          chunk = packed.charAt(pos);
        }
        // These first-stage results are still ciphertext; decode decrypts each one again with its
        // own key before use.
        PlayerList3.encodedNames = parts;
        // Starts empty and is filled lazily by decode, one slot per string index.
        PlayerList3.decodedNames = new String[-930761455 ^ -930761453];
        } catch (Throwable t) {
          // Throws the original checked exception unchanged; a failure here surfaces as an
          // ExceptionInInitializerError for the class.
          throw rethrowUnchecked(t);
        }
      }

    private static String decode(int p, long k) {
        try {
        // The caller's index is unmasked with the low bits of its key, so the same index and key
        // always select the same slot.
        p ^= (int) (k & (0xf2f7a6dfeccbb2a9L ^ 0xf2f7a6dfeccbcd56L)) ^ (-1460662940 ^ -1460634990);
        // Only the first request for a slot does cipher work; later requests return the cached
        // string.
        if (PlayerList3.decodedNames[p] == null) {
          Object[] c = null;
          try {
            Long lt = Thread.currentThread().getId();
            // Each thread keeps its own cipher, key factory and IV, looked up by thread id, so
            // threads do not share one Cipher's state.
            c = (Object[]) PlayerList3.threadCiphers.get(lt);
            if (c == null) {
              c = new Object[1070138820 ^ 1070138823];
              c[573604935 ^ 573604935] = Cipher.getInstance("DES/CBC/PKCS5Padding");
              c[-481952361 ^ -481952362] = SecretKeyFactory.getInstance("DES");
              c[1784857356 ^ 1784857358] = new IvParameterSpec(new byte[1481805729 ^ 1481805737]);
              PlayerList3.threadCiphers.put(lt, c);
            }
          }
          catch (Exception ex) {
            throw new RuntimeException("", ex);
          }
          byte[] b = new byte[472920065 ^ 472920073];
          b[-130416049 ^ -130416049] = (byte)(k >>> (-1389112118 ^ -1389112078));
          // Builds the DES key from the caller's long in the same way as the static initializer
          // builds its key from the seed.
          for (int i = -1185657220 ^ -1185657219; i < (-78297839 ^ -78297831); i++) b[i] = (byte)(k << i * (701233375 ^ 701233367) >>> (485867459 ^ 485867515));
          DESKeySpec desKeySpec = new DESKeySpec(b);
          SecretKey skey = ((SecretKeyFactory) c[2134569265 ^ 2134569264]).generateSecret(desKeySpec);
          ((Cipher) c[1846243163 ^ 1846243163]).init(1850880294 ^ 1850880292, skey, (IvParameterSpec) c[213836397 ^ 213836399]);
          // The stored string is turned back into bytes with ISO-8859-1, one byte per char, before
          // decrypting.
          byte[] encB = PlayerList3.encodedNames[p].getBytes("ISO-8859-1");
          PlayerList3.decodedNames[p] = PlayerList3.fromModifiedUtf8(((Cipher) c[632912598 ^ 632912598]).doFinal(encB));
        }
        return PlayerList3.decodedNames[p];
        } catch (Throwable t) {
          throw rethrowUnchecked(t);
        }
      }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType mType) {
        MutableCallSite site = new MutableCallSite(mType);
        MethodHandle demangler;
        try {
          // The resolver takes its trailing arguments as one Object[], so asCollector gathers
          // however many parameters the site type has into that array.
          demangler = bootstrapHandle().asCollector(Object[].class, mType.parameterCount());
          // Prepends the lookup, the site itself and the name, then casts to the site type, so the
          // first call reaches the resolver while keeping the site's (int, long) signature.
          site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(demangler, (-993479994 ^ -993479994), new Object[] { lookup, site, s }), mType));
        } catch (Exception cause) {
          throw new RuntimeException("" + " : " + s + " : " + mType.toString(), cause);
        }
        return site;
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] parameters) {
        String s = decode((int) parameters[1605035330 ^ 1605035330], (long) parameters[-238539238 ^ -238539237]);
        // Rebinds the site to a constant that ignores its int and long arguments, so later calls
        // return this string with no further decoding; this first call returns it directly.
        site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, s), (324333657 ^ 324333657), int.class, long.class));
        return s;
    }

    /**
     * The unchecked cast lets a checked exception leave a method that declares none, without
     * wrapping it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCells linked = LinkageCells.cells.get(0);
        if (linked == null) {
          try {
            // Caches the resolver handle in cell 0; its type from resolverType matches
            // bootstrapString's parameter list.
            linked = LinkageCells.keep(0, MethodHandles.lookup().findStatic(PlayerList3.class, "", resolverType()), null);
          } catch (ReflectiveOperationException error) {
            // A failed lookup is stored as a LinkageError, so every later call rethrows the same
            // error instead of retrying.
            linked = LinkageCells.keep(0, null, LinkageCells.failure(error));
          } catch (LinkageError error) {
            linked = LinkageCells.keep(0, null, error);
          }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String primaryText(int p0, long p1) {
        LinkageCells linked = LinkageCells.cells.get(1);
        if (linked == null) {
          try {
            linked = LinkageCells.keep(1, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
          } catch (LinkageError error) {
            linked = LinkageCells.keep(1, null, error);
          }
        }
        try {
          // invokeExact needs the exact (int, long) to String type, which matches decoderType and
          // the call site built for it.
          return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
          throw LinkageCells.pass(thrown);
        }
    }

    private static MethodHandle siteBootstrapHandle() {
        LinkageCells linked = LinkageCells.cells.get(2);
        if (linked == null) {
          try {
            // Caches in cell 2 the bootstrap handle of type bootstrapType, which both label
            // methods use to build their call sites.
            linked = LinkageCells.keep(2, MethodHandles.lookup().findStatic(PlayerList3.class, "", bootstrapType()), null);
          } catch (ReflectiveOperationException error) {
            linked = LinkageCells.keep(2, null, LinkageCells.failure(error));
          } catch (LinkageError error) {
            linked = LinkageCells.keep(2, null, error);
          }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secondaryText(int p0, long p1) {
        LinkageCells linked = LinkageCells.cells.get(3);
        if (linked == null) {
          try {
            linked = LinkageCells.keep(3, LinkageCells.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
          } catch (LinkageError error) {
            linked = LinkageCells.keep(3, null, error);
          }
        }
        try {
          return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
          throw LinkageCells.pass(thrown);
        }
    }

    /**
     * Holds each lazily linked handle or call site together with any error from linking it, one
     * cell per index, so linking is attempted at most once per cell.
     */
    private static final class LinkageCells {
        static final AtomicReferenceArray<LinkageCells> cells = new AtomicReferenceArray<LinkageCells>(4);
        final Object value; final LinkageError error;
        LinkageCells(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
        }
        static LinkageCells keep(int i, Object v, LinkageError e) {
          // compareAndSet keeps the first stored result; a thread that loses the race gets the
          // winner's cell back from get.
          LinkageCells.cells.compareAndSet(i, null, new LinkageCells(v, e));
          return LinkageCells.cells.get(i);
        }
        Object get() {
          if (error != null) throw error;
          return value;
        }
        static Object site(MethodHandle h, Object... o) {
          try {
            Object site = h.invokeWithArguments(o);
            if (!(site instanceof CallSite)) throw new ClassCastException();
            // Rejects a call site whose target type differs from the requested type, which is the
            // third argument passed in.
            if (!((CallSite) site).getTarget().type().equals(o[2])) throw new WrongMethodTypeException();
            return site;
          } catch (Error e) {
            throw e;
          } catch (Throwable t) {
            // Errors pass through as they are; any other throwable from the bootstrap is wrapped
            // in BootstrapMethodError.
            throw new BootstrapMethodError(t);
          }
        }
        static Object constant (MethodHandle h, Object... o) {
          try {
            // Refuses a handle that cannot take a Lookup as its first of at least two parameters.
            if (h.type().parameterCount() < 2 || h.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            Object constant = MethodHandles.identity((Class < ? >) o[2]).invoke(h.invokeWithArguments(o));
            return constant;
          } catch (Error e) {
            throw e;
          } catch (Throwable t) {
            throw new BootstrapMethodError(t);
          }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
          // An underlying LinkageError cause is returned as it is; otherwise the reflective
          // exception is mapped to the matching error type, with IncompatibleClassChangeError for
          // any other kind.
          if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
          LinkageError err = new IncompatibleClassChangeError(cause.getMessage());
          if (cause  instanceof IllegalAccessException) err = new IllegalAccessError(cause.getMessage());
          if (cause instanceof NoSuchMethodException) err = new NoSuchMethodError(cause.getMessage());
          if (cause instanceof NoSuchFieldException) err = new NoSuchFieldError(cause.getMessage());
          err.initCause(cause.getCause() == null ? cause : cause.getCause());
          return err;
        }
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
          throw (T) thrown;
        }
      }

    /**
     * Maps a thread id to that thread's cipher, key factory and IV; entries are added on a
     * thread's first decode.
     */
    private static final Map threadCiphers = new HashMap<Long,Object[]>( (529181149 ^ 529181136) );

    private static String[] decodedNames;

    private static String[] encodedNames;

    private static String fromModifiedUtf8(byte[] arr)
    {
        int len = 1148125172 ^ 1148125172;
        // Sized to the byte count, since each char uses at least one byte; len counts how many are
        // actually filled.
        final char[] dec = new char[arr.length];

        for (int i = 0, arrLength = arr.length; i < arrLength; i++) {
            int b = arr[i] & 0xFF;

            // Values below 0xC0 stand for themselves
            if (b < 0xC0) {
                // This branch also takes 0x80–0xBF, so a stray continuation byte becomes the char
                // of the same value.
                dec[len++] = (char) b;
            }

            // Two-byte sequences
            else if (b < 0xE0) {
                char c1 = (char) ((char) (b & 0x1F) << 6);
                // For example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                dec[len++] = (char) (c1 | (char) (arr[++i] & 0x3F));
            }

            // Three-byte sequences, skipped when cut off at the end
            else if (i < arr.length - 2) {
                char c2 = (char) ((char) (b & 0x0F) << 12);
                char c3 = (char) (c2 | (char) (arr[++i] & 0x3F) << 6);
                // For example 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                char c4 = (char) (c3 | (char) (arr[++i] & 0x3F));
                dec[len++] = c4;
            }
        }

        return new String(dec, (1988338360 ^ 1988338360) , len);
    }

}
