/*
 * Provides a game menu screen whose labels come from a DES-encrypted string table built in the
 * static initializer. Each label is fetched through its own MutableCallSite. On the first call,
 * bootstrapConstant asks decrypt for the string, using a key derived from the class-wide seed, and
 * then rebinds the site to a constant so later calls return that string directly. Linkage caches
 * the handles and call sites in an atomic array and keeps the first value or error stored in each
 * cell. populate builds the buttons, actionPerformed reacts to them by layer, and render draws the
 * title and then the children.
 */
package app.strings;

import java.io.IOException;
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

/**
 * Overrides the populate, actionPerformed, advance and render hooks of ComponentBase.
 */
public class StringCipher3 extends ComponentBase {

    // When set, every guarded path throws a NullPointerException.
    public static boolean halted;
    /**
     * Every method XORs seed with its own constant to get a local key, so the ids and keys handed
     * to decrypt only reach the right table entries while seed keeps the value computed here.
     */
    private static final long seed = Bootstrap3.create(0xe4e95623d233441fL ^ 0x3177b4fa70a48e13L, 0xa7633807aabb910eL ^ 0xb294d6d5a6ec4065L, MethodHandles.lookup().lookupClass()).scale(0x692bc71886d18324L ^ 0x692bf8d30296a0fbL);
    /**
     * Incremented once per advance call and not read elsewhere in this class.
     */
    private int tick;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. A Cipher keeps state
     * between init and doFinal, so this keeps decrypt from sharing one instance between threads.
     */
    private static final Map argCache = new HashMap<>((int) ((long) -1309743764 ^ -1309743775));
    /**
     * Reset by populate and not read elsewhere in this class.
     */
    private int pending;

    /**
     * Lazy cache of finished strings, indexed by the unmasked id computed in decrypt; an entry
     * stays null until its first lookup.
     */
    private static final String[] decoded;
    /**
     * Table entries after the first decryption pass; decrypt turns each one into its final string
     * on demand.
     */
    private static final String[] encoded;

    // Unpacks the DES-encrypted string table; each entry is decrypted again on demand by decrypt().
    static {
        try {
            // Local key for the first-pass DES key; only its bytes are used, so any change to seed
            // changes the whole table.
            long key = seed ^ (0x7aec616251d771bL ^ 0x7aedd989858cfeaL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -216545676 ^ -216545674);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -1455450247 ^ -1455450255)];
            // Each key byte is cut from the local key, the first by a right shift and each later
            // one by a left shift scaled by b followed by a right shift, so every byte takes a
            // different slice of the long.
            keyBytes[(int) ((long) 294205594 ^ 294205594)] = (byte) (int) (key >>> (int) ((long) -359545173 ^ -359545197));
            int b = (int) ((long) -1110429259 ^ -1110429260);
            while (b < (int) ((long) 1700196093 ^ 1700196085)) {
                keyBytes[b] = (byte) (int) (key << b * (int) ((long) -1680683540 ^ -1680683548)
                        >>> (int) ((long) -1693733581 ^ -1693733621));
                b++;
                if (halted) {
                    throw null;
                }
            }
            // The IV is a freshly allocated array, which Java fills with zeros, and the cipher is
            // reused for every piece via separate doFinal calls.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 719502816 ^ 719502824)]));
            String[] r = new String[(int) ((long) -248792935 ^ -248792943)];
            int i = (int) ((long) 1369282397 ^ 1369282397);
            String data = "";
            int l = "".length();
            // k is the length of the piece about to be cut and j sits just before its start; after
            // each piece, data holds one char giving the length of the next piece.
            int k = (int) ((long) 1795178490 ^ 1795178466);
            int j = (int) ((long) -2055289818 ^ 2055289817);
            outer:
            while (true) {
                j++;
                String piece = data.substring(j, j + k);
                // pass is nonzero here, so the first block of data goes through the default
                // branch; once that block ends, pass is set to zero and the second block goes
                // through case 0.
                int pass = (int) ((long) 757071243 ^ -757071244);
                if (halted) {
                    throw null;
                }
                do {
                    // Each piece is decrypted, turned into chars by encode and interned, so equal
                    // table entries share one String instance.
                    String plain = encode(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            r[i++] = plain;
                            // When more data follows, the next length is read and the switch is
                            // left so the do loop cuts the next piece.
                            if ((j += k) < l) {
                                k = data.charAt(j);
                                if (halted) {
                                    throw null;
                                }
                                break;
                            }
                            // encoded is published only after the second block ends, so decrypt
                            // never sees a half-filled table; decoded gets its own array for the
                            // lazy cache.
                            encoded = r;
                            decoded = new String[(int) ((long) 717067681 ^ 717067689)];
                            if (halted) {
                                throw null;
                            }
                            break outer;
                        default:
                            r[i++] = plain;
                            // In the first block, continue outer goes back to the outer loop,
                            // whose j++ skips the length char before the next substring.
                            if ((j += k) < l) {
                                k = data.charAt(j);
                                if (halted) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // When the first block runs out, data, l, k and j are reset for the
                            // second block, while i is kept so its pieces land after the first
                            // block's in r.
                            data = "";
                            l = "".length();
                            k = (int) ((long) -1026373802 ^ -1026373810);
                            j = (int) ((long) -1653735610 ^ 1653735609);
                            break;
                    }
                    // Moves j past the length char (or off its start value right after a reset)
                    // before cutting; the do loop is left only through break outer or when halted
                    // is set.
                    j++;
                    piece = data.substring(j, j + k);
                    pass = (int) ((long) -182168199 ^ -182168199);
                } while (!halted);
                throw null;
            }
        } catch (Throwable x) {
            // Any failure, including checked crypto exceptions, leaves class initialisation
            // unchanged through rethrow.
            throw rethrow(x);
        }
    }

    /**
     * First-call target of every string call site. args holds the int id and the long key given to
     * the stringSite method. The decrypted string becomes a constant handle, the int and long
     * parameters are dropped in front, and the site is rebound to it, so later calls skip decrypt;
     * the return value serves this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        String u = decrypt(((Integer) args[(int) ((long) -1037281137 ^ -1037281137)]).intValue(), ((Long) args[(int) ((long) -1995569033 ^ -1995569034)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, u);
        Class[] types = new Class[(int) ((long) -1693195551 ^ -1693195549)];
        types[(int) ((long) -718092286 ^ -718092286)] = int.class;
        types[(int) ((long) 1193180318 ^ 1193180319)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 219260261 ^ 219260261), types));
        return u;
    }

    /**
     * Creates the MutableCallSite for one string site. Its first target collects the site's
     * arguments into an Object[] and calls the bootstrapHandle0 handle with the lookup, the site
     * itself and the name inserted in front. explicitCastArguments adapts the Object result to the
     * String return type, and a failure is wrapped with the name and type in the message.
     */
    private static CallSite bootstrap(MethodHandles.Lookup orig, String n, MethodType t) {
        MutableCallSite u = new MutableCallSite(t);
        try {
            MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, t.parameterCount());
            Object[] bound = new Object[(int) ((long) 2018200405 ^ 2018200406)];
            bound[(int) ((long) 1889408864 ^ 1889408864)] = orig;
            bound[(int) ((long) 346000457 ^ 346000456)] = u;
            bound[(int) ((long) 354660760 ^ 354660762)] = n;
            u.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -990458204 ^ -990458204), bound), t));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(n).append("").append(t.toString()).toString(), e);
        }
        if (halted) {
            throw null;
        }
        return u;
    }

    @Override
    protected void actionPerformed(Element paramInt) throws IOException {

        try {
            long key = seed ^ (0x43d9986882438f48L ^ 0x43d99be527c1f1ffL);

            try {
                if (false) {
                    throw (IOException) null;
                }
                // Dispatches on the layer of the pressed element; each case that opens a screen
                // returns at once, while case 1 and unknown layers fall through to the halted
                // check.
                switch (paramInt.layer) {
                case 0:
                    this.stateBuilder.setScreen(new CachedRowsPanel(this, this.stateBuilder.settings));
                    if (halted) {
                        throw null;
                    }
                    return;
                case 1:
                    // x ^ x is zero, so the pressed element becomes invisible; the world is then
                    // disconnected and the holder cleared before the TitleScreen is set.
                    paramInt.visible = (int) ((long) 1185573040 ^ 1185573040) != 0;
                    this.stateBuilder.world.disconnect();
                    this.stateBuilder.setHolder((ResourceHolder) null);
                    this.stateBuilder.setScreen(new TitleScreen());
                    break;
                case 4:
                    // Case 4 clears the screen reference and then calls clearScreen.
                    this.stateBuilder.setScreen((ComponentBase) null);
                    this.stateBuilder.clearScreen();
                    if (halted) {
                        throw null;
                    }
                    return;
                case 5:
                    // Both the map screen and the settings screen get the player's stats as read
                    // at the moment of the click.
                    this.stateBuilder.setScreen(new WorldMapScreen(this, this.stateBuilder.player.getStats()));
                    if (halted) {
                        throw null;
                    }
                    return;
                case 6:
                    this.stateBuilder.setScreen(new SettingsScreen(this, this.stateBuilder.player.getStats()));
                    if (halted) {
                        throw null;
                    }
                    return;
                case 7:
                    this.stateBuilder.setScreen(new StatusPanel(this));
                    return;
                default:
                    break;
                }
            } catch (IOException IO) {
                // unchanged returns its argument, so the same IOException is thrown again.
                throw unchanged(IO);
            }
            if (halted) {
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked and unchecked throwables leave the method as they are, without
            // wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Returning the argument lets callers write throw unchanged(e) to throw the same object again.
     */
    private static Exception unchanged(Exception exception) {
        return exception;
    }

    @Override
    public void populate() {

        try {
            // key feeds the long argument of every stringSite call below, tying each label's key
            // to seed.
            long key = seed ^ (0x330211ddd7877e0dL ^ 0x330263fe13e63fb2L);

            pending = (int) ((long) 1719320696 ^ 1719320696);
            // The list is cleared first, so a repeated populate call does not add the elements
            // twice.
            this.dataWatcher.clear();
            // i is added to the y of every element below, so changing it shifts the whole group
            // vertically.
            int i = (int) ((long) -599134965 ^ 599134971), k = (int) ((long) 556601198 ^ 556601199);
            try {
                // Each element's x is a fraction of width plus or minus an offset, and its y is a
                // fraction of height plus a row offset and i.
                this.dataWatcher.add(new Element((int) ((long) -554345567 ^ -554345568),
                        width / (int) ((long) 410467053 ^ 410467055) - (int) ((long) 1608447383 ^ 1608447475),
                        height / (int) ((long) -73328674 ^ -73328678) + (int) ((long) 1735644536 ^ 1735644416) + i,
                        Translation.format(stringSite0((int) ((long) 1854640763 ^ 1854646623),
                                0xcb29a0643a5c060eL ^ 0x86f637b3b2fdd97fL ^ key),
                                new Object[(int) ((long) 221027709 ^ 221027709)])));
                // If the state builder is not ready, the first element gets a different label; it
                // sits at index 0 because the list was just cleared.
                boolean ready = this.stateBuilder.isReady();
                if (!ready) {
                    if (halted) {
                        throw null;
                    }
                    ((Element) this.dataWatcher.get((int) ((long) 1665826088 ^ 1665826088))).text = Translation.format(stringSite1((int) ((long) 247455934 ^ 247436809),
                            0xcfa1c0a5fc70667aL ^ 0x97fe47194ea5749eL ^ key),
                            new Object[(int) ((long) -474078379 ^ -474078379)]);
                    if (halted) {
                        throw null;
                    }
                }
                this.dataWatcher.add(new Element((int) ((long) -317392943 ^ -317392939),
                        width / (int) ((long) -497575288 ^ -497575286) - (int) ((long) 577322932 ^ 577322960),
                        height / (int) ((long) -548533618 ^ -548533622) + (int) ((long) 977295545 ^ 977295521) + i,
                        Translation.format(stringSite2((int) ((long) 1486407403 ^ 1486396808),
                                0xd9dccc350bcf8601L ^ 0xa1f1c2c6d36eb932L ^ key),
                                new Object[(int) ((long) -71753163 ^ -71753163)])));
                this.dataWatcher.add(new Element((int) ((long) -674252712 ^ -674252712),
                        width / (int) ((long) -1939842568 ^ -1939842566) - (int) ((long) 152412307 ^ 152412407),
                        height / (int) ((long) 1069396599 ^ 1069396595) + (int) ((long) 471440639 ^ 471440543) + i,
                        (int) ((long) 1283911536 ^ 1283911442), (int) ((long) -577767868 ^ -577767856),
                        Translation.format(stringSite3((int) ((long) 1642960443 ^ 1642985374),
                                0x628e6a19b1b526c7L ^ 0x2fe1423bb759a336L ^ key),
                                new Object[(int) ((long) 414607961 ^ 414607961)])));
            } catch (PayloadException failure) {
                throw unchanged(failure);
            }
            // pauseButton is kept in a local so its visibility can be set once paused and the
            // session state are known.
            Element pauseButton = new Element((int) ((long) -2107887164 ^ -2107887165),
                    width / (int) ((long) 646891063 ^ 646891061) + (int) ((long) 413230656 ^ 413230658),
                    height / (int) ((long) -1804816684 ^ -1804816688) + (int) ((long) 880074288 ^ 880074320) + i,
                    (int) ((long) -1235063081 ^ -1235063115), (int) ((long) -145959710 ^ -145959690),
                    Translation.format(stringSite4((int) ((long) -839191033 ^ -839213137),
                            0x7f332160e9571bedL ^ 0x57d85830dee51613L ^ key),
                            new Object[(int) ((long) -1369415962 ^ -1369415962)]));
            boolean paused;
            try {
                this.dataWatcher.add(pauseButton);
                this.dataWatcher.add(new Element((int) ((long) -747948464 ^ -747948459),
                        width / (int) ((long) 114005262 ^ 114005260) - (int) ((long) 1583183890 ^ 1583183990),
                        height / (int) ((long) -521331257 ^ -521331261) + (int) ((long) -1126367604 ^ -1126367556) + i,
                        (int) ((long) 2064363155 ^ 2064363249), (int) ((long) -1272634513 ^ -1272634501),
                        Translation.format(stringSite5((int) ((long) -974992060 ^ -975010364),
                                0xbba0a04e0cdf7d0eL ^ 0x87bf9fa1f78dd1dcL ^ key),
                                new Object[(int) ((long) -1121927303 ^ -1121927303)])));
                this.dataWatcher.add(new Element((int) ((long) 967649356 ^ 967649354),
                        width / (int) ((long) -835677390 ^ -835677392) + (int) ((long) 1344725393 ^ 1344725395),
                        height / (int) ((long) -1675539466 ^ -1675539470) + (int) ((long) 1871481298 ^ 1871481314) + i,
                        (int) ((long) 1711894541 ^ 1711894639), (int) ((long) 506357319 ^ 506357331),
                        Translation.format(stringSite6((int) ((long) 2095147371 ^ 2095134491),
                                0x830efc6681f94bedL ^ 0x8a1e14b7794a71ccL ^ key),
                                new Object[(int) ((long) 1062545650 ^ 1062545650)])));
                // paused is read only after every element has been added.
                paused = this.stateBuilder.isPaused();
            } catch (PayloadException failure) {
                throw unchanged(failure);
            }
            // The button is hidden when not paused, and also when paused with an active session,
            // because both branches assign x ^ x != 0, which is false; only a paused, inactive
            // session uses the other constant.
            if (!paused) {
                pauseButton.visible = (int) ((long) -1446113402 ^ -1446113402) != 0;
            } else {
                if (halted) {
                    throw null;
                }
                boolean active;
                try {
                    active = this.stateBuilder.getSession().isActive();
                } catch (PayloadException failure) {
                    throw unchanged(failure);
                }
                if (halted) {
                    throw null;
                }
                if (active) {
                    pauseButton.visible = (int) ((long) -1446113402 ^ -1446113402) != 0;
                } else {
                    if (halted) {
                        throw null;
                    }
                    pauseButton.visible = (int) ((long) -1719929906 ^ -1719929905) != 0;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void advance() {
        // The base class advances before tick is counted.
        super.advance();
        this.tick += (int) ((long) 1670022869 ^ 1670022868);
    }

    @Override
    public void render(int paramInt1, int paramInt2, float paramFloat) {
        long key = seed ^ (0xc71d935b22cbab15L ^ 0xc71db4bb1cabcc28L);

        // The background is drawn first, then the title, and super.render paints the children last
        // so they appear on top.
        drawDefaultBackground();
        // The title comes from the eighth string site; its x is width divided by a constant and
        // its y is fixed at 40.
        drawCenteredString(this.fontRenderer, Translation.format(stringSite7((int) ((long) -938301648 ^ -938300872), 0x6aacc9c4f97de37dL ^ 0x1b16abf6b257aca0L ^ key),
                new Object[(int) ((long) -1535809636 ^ -1535809636)]),
                (float) (width / (int) ((long) 540632775 ^ 540632773)), 40.0F, (int) ((long) 981996523 ^ 980937748));
        super.render(paramInt1, paramInt2, paramFloat);
    }

    // Decrypts one table entry with the calling thread's cipher set and caches the result.
    private static String decrypt(int id, long key) {
        try {
            // The id is unmasked with the low bits of key and a constant, so an id only reaches
            // its slot together with the matching key.
            id ^= (int) (key & (0xbf655227324e56dbL ^ 0xbf655227324e2924L)) ^ (int) ((long) 1596208957 ^ 1596202397);
            // Each entry is decrypted once and later calls return the cached string.
            if (decoded[id] == null) {
                Object[] o;
                cached: {
                    try {
                        // A thread's Cipher, factory and IV are created on its first call and
                        // reused on every later call from the same thread.
                        Long threadId = Thread.currentThread().getId();
                        o = (Object[]) argCache.get(threadId);
                        if (o != null) {
                            break cached;
                        }
                        o = new Object[(int) ((long) 1206947180 ^ 1206947183)];
                        o[(int) ((long) 914256429 ^ 914256429)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[(int) ((long) 991651622 ^ 991651623)] = SecretKeyFactory.getInstance("DES");
                        o[(int) ((long) -475460770 ^ -475460772)] = new IvParameterSpec(new byte[(int) ((long) -800208137 ^ -800208129)]);
                        argCache.put(threadId, o);
                    } catch (Exception e) {
                        // Failing to obtain the DES algorithms is wrapped in a RuntimeException
                        // with an empty message.
                        throw new RuntimeException("", e);
                    }
                    if (halted) {
                        throw null;
                    }
                }
                // The DES key is rebuilt from this call's key argument with the same byte slicing
                // as the static initializer, so each entry can use its own key.
                byte[] keyBytes = new byte[(int) ((long) 416160633 ^ 416160625)];
                keyBytes[(int) ((long) 296186586 ^ 296186586)] = (byte) (int) (key >>> (int) ((long) 77335969 ^ 77335961));
                int b = (int) ((long) 180008561 ^ 180008560);
                while (b < (int) ((long) 1984087864 ^ 1984087856)) {
                    keyBytes[b] = (byte) (int) (key << b * (int) ((long) 404222727 ^ 404222735)
                            >>> (int) ((long) -1996285505 ^ -1996285561));
                    b++;
                    if (halted) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) o[(int) ((long) -829984853 ^ -829984854)]).generateSecret(spec);
                ((Cipher) o[(int) ((long) -2022101006 ^ -2022101006)]).init((int) ((long) 839586687 ^ 839586685), secret, (IvParameterSpec) o[(int) ((long) -1684383567 ^ -1684383565)]);
                // ISO-8859-1 turns each char of the stored entry into one byte for the cipher.
                byte[] bytes = encoded[id].getBytes("ISO-8859-1");
                decoded[id] = encode(((Cipher) o[(int) ((long) 364388294 ^ 364388294)]).doFinal(bytes));
            }
            return decoded[id];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String encode(byte[] data) {
        // The char array is as long as the input, which is enough because each branch emits at
        // most one char per byte it reads.
        char[] encoded = new char[data.length];
        int i = (int) ((long) 1685021005 ^ 1685021005), j = (int) ((long) -1016525705 ^ -1016525705);
        while (j < data.length) {
            int value = (int) ((long) -164626662 ^ -164626459) & data[j];
            // Lead values below the first limit give one char from one byte, values below the
            // second limit are combined with the next byte, and larger values are combined with
            // the next two.
            if (value < (int) ((long) 1268912837 ^ 1268912645)) {
                encoded[i++] = (char) value;
                if (halted) {
                    throw null;
                }
            }
            else if (value < (int) ((long) -1149266993 ^ -1149267153)) {
                encoded[i++] = (char) (((char) (value & (int) ((long) -1406151626 ^ -1406151639)) << (int) ((long) -392132543 ^ -392132537)) | ((char) (data[++j] & (int) ((long) -1169075589 ^ -1169075644))));
                if (halted) {
                    throw null;
                }
            }
            else if (j < data.length - (int) ((long) 1538549657 ^ 1538549659)) {
                encoded[i++] = (char) (((char) (value & (int) ((long) 2085509874 ^ 2085509885)) << (int) ((long) -2011916771 ^ -2011916783))
                        | ((char) (data[++j] & (int) ((long) 681086123 ^ 681086100)) << (int) ((long) -1207264231 ^ -1207264225))
                        | ((char) (data[++j] & (int) ((long) -1772794565 ^ -1772794620))));
            }
            j++;
            if (halted) {
                throw null;
            }
        }
        // Only the first i chars are used, since multi-byte forms give fewer chars than bytes.
        return new String(encoded, (int) ((long) 1338554129 ^ 1338554129), i);
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is thrown as it is; the
     * RuntimeException return type lets callers write throw rethrow(x) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapHandle0() {
        // Cell 0 caches the handle; a lookup failure is turned into a LinkageError and stored, so
        // later calls throw the same error instead of retrying.
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                l = Linkage.keep(0, MethodHandles.lookup().findStatic(StringCipher3.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                l = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                l = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType0() {
        // Matches bootstrapConstant's parameters and its Object result.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite0(int paramInt, long paramLong) {
        // Each stringSite method owns its own cell, so each keeps its own call site and its own
        // cached string.
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                // Linkage.site runs bootstrap with the lookup, the name and stringType, and checks
                // that the resulting target has the (int, long) String type that invokeExact below
                // requires.
                l = Linkage.keep(1, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            // Throwables from the target pass through unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, MethodHandles.lookup().findStatic(StringCipher3.class, "", bootstrapType1()), null);
            } catch (ReflectiveOperationException error) {
                l = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                l = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType1() {
        // Matches bootstrap's parameters and its CallSite result.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        // The (int, long) String type shared by every string call site.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * stringSite1 to stringSite7 repeat stringSite0, using cells 3 to 9 respectively.
     */
    private static String stringSite1(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite2(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite3(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.keep(5, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite4(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite5(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.keep(7, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite6(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite7(int paramInt, long paramLong) {
        Linkage l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.keep(9, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                l = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(paramInt, paramLong);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked method handles and call sites, one cell each.
    private static final class Linkage {

        /**
         * Ten cells: 0 and 2 hold the two bootstrap handles, and 1 and 3 to 9 hold the call sites
         * of the eight stringSite methods.
         */
        static final AtomicReferenceArray<Linkage> cells
            = new AtomicReferenceArray<>(10);
        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet stores only the first Linkage in a cell; a thread that loses the race
            // returns the winner's entry, so all callers share one handle or site.
            cells.compareAndSet(i,null,new Linkage(value,error));
            return cells.get(i);
        }

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error){
            this.value=value;
            this.error=error;
        }

        Object get() {
            // A stored error is thrown on every get, so a failed link stays failed.
            if(error!=null)throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap,Object... args){
            try{
                // The result must be a CallSite whose target type equals args[2], the requested
                // MethodType; Errors pass through and any other throwable is wrapped in
                // BootstrapMethodError.
                Object result=bootstrap.invokeWithArguments(args);
                if(!(result instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            }catch (Error e){
                throw e;
            }catch (Throwable e){
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap,Object... args){
            try{
                // A bootstrap with fewer than two parameters, or without a Lookup first, is
                // rejected; otherwise its result goes through an identity handle of the class in
                // args[2], which converts it to that type.
                if(bootstrap.type().parameterCount()<2||
                    bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke
                    (bootstrap.invokeWithArguments(args));
            }catch (Error e){
                throw e;
            }catch (Throwable e){
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e){
            // A cause that is already a LinkageError is returned as it is.
            if (e.getCause() instanceof LinkageError){
                return (LinkageError) e.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it with the error matching the
            // exception type; the cause is set to the exception's own cause when it has one, else
            // to the exception.
            LinkageError v=new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                v=new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                v=new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                v=new NoSuchFieldError(e.getMessage());
            v.initCause(e.getCause()==null?e:e.getCause());
            return v;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the stringSite methods.
         */
        static <T extends Throwable>RuntimeException pass(Throwable e)throws T {throw (T)e;}

    }

}
