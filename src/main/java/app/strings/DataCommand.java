/*
 * Implements a command that checks a block in the world against a position, a block name, an
 * optional metadata value and an optional tag pattern. It throws a CommandException at the first
 * mismatch, or logs feedback when everything matches. Its message strings are decrypted at run
 * time. The static initializer fills encoded, and each decryptStringN accessor lazily links a
 * MutableCallSite through bootstrapCallSite and bootstrapString. That path decrypts one entry with
 * decrypt and then pins the call site to the resulting constant. Linkage caches each linked
 * handle, or its LinkageError, in a fixed slot, and every later call sees the first stored result.
 */
package app.strings;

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

public class DataCommand extends BaseCommand {

    /**
     * Computed once at class initialization; each method XORs it with its own constant to get the
     * local key that its decryptStringN calls combine with per-string constants.
     */
    private static final long KEY = Bootstrap3.forClass(0xe1f13b5dc46d1744L ^ 0x25132801cd8b2aceL,
            0x4af3a8428d7b2523L ^ 0x573f8dcee706f928L, MethodHandles.lookup().lookupClass())
            .derive(0xc2aa7ba6f83453c8L ^ 0xc2aa9ecaf9c52522L);

    /**
     * Maps a thread id to a three-slot array: slot 0 holds the Cipher, slot 1 the SecretKeyFactory
     * and slot 2 the IvParameterSpec, as read back below.
     */
    private static final Map cipherByThread = new HashMap<>(727791220 ^ 727791225);

    /**
     * Assigned by the static initializer: eleven table entries, each still ciphertext for decrypt
     * to open with a per-call key.
     */
    private static final String[] encoded;

    /**
     * Parallel cache for encoded; a null entry means that index has not been decrypted yet.
     */
    private static final String[] decoded;



    // Decrypts the table entry selected by index and key, caching the result.
    private static String decrypt(int index, long key) {

        try {

            // The table index is recovered from the caller's index mixed with the low bits of key
            // and a constant, so only the matching index and key pair reaches the intended entry.
            int i = index ^ (int) (key & (0xbc016aad8bb4160bL ^ 0xbc016aad8bb469f4L)) ^ (444083691 ^ 444072143);

            // Decryption runs at most once per successful entry; later calls skip straight to the
            // cached string.
            if (decoded[i] == null) {

                Object[] ciphers;

                try {

                    // Crypto objects are kept per thread because a Cipher carries state between
                    // init and doFinal and cannot be shared across concurrent calls.
                    Long threadId = Thread.currentThread().getId();

                    ciphers = (Object[]) cipherByThread.get(threadId);

                    if (ciphers == null) {

                        ciphers = new Object[(-1236212003 ^ -1236212002)];

                        ciphers[(-684231205 ^ -684231205)] = Cipher.getInstance("DES/CBC/PKCS5Padding");

                        ciphers[(-1392689985 ^ -1392689986)] = SecretKeyFactory.getInstance("DES");

                        // The IV comes from a fresh byte array and is reused for every entry this
                        // thread decrypts.
                        ciphers[(-845806654 ^ -845806656)] = new javax.crypto.spec.IvParameterSpec(new byte[(-667687575 ^ -667687583)]);

                        cipherByThread.put(threadId, ciphers);

                    }

                } catch (Exception e) {

                    throw new RuntimeException("", e);

                }

                // Builds the 8-byte DES key big-endian from the 64-bit key: byte n is (key << 8n)
                // >>> 56. For example, byte 0 is the top byte and byte 3 is the fourth-highest.
                byte[] keyStream = new byte[(-76500832 ^ -76500824)];

                keyStream[(109469399 ^ 109469399)] = (byte) (key >>> (1284897835 ^ 1284897811));

                for (int n = (1134045403 ^ 1134045402); n < (1042247310 ^ 1042247302); ++ n) {

                    keyStream[n] = (byte) (key << n * (-672758783 ^ -672758775) >>> (-664968937 ^ -664968913));

                }

                SecretKey secretKey = ((SecretKeyFactory) ciphers[(1263541207 ^ 1263541206)])

                        .generateSecret(new javax.crypto.spec.DESKeySpec(keyStream));

                ((Cipher) ciphers[(1547742401 ^ 1547742401)]).init(

                        (764997946 ^ 764997944),

                        secretKey,

                        (javax.crypto.spec.IvParameterSpec) ciphers[(-1322178881 ^ -1322178883)]);

                // ISO-8859-1 maps each char 0–255 to exactly one byte, so ciphertext stored in a
                // String round-trips unchanged.
                byte[] bytes = encoded[i].getBytes("ISO-8859-1");

                decoded[i] = decodeUtf8(((Cipher) ciphers[(-1277777315 ^ -1277777315)]).doFinal(bytes));

            }

            return decoded[i];

        } catch (Throwable t) {

            // Checked exceptions propagate as they are, without being wrapped.
            throw rethrow(t);

        }

    }

    /**
     * Runs on the first invocation of a linked call site. args holds the call's int index and long
     * key, boxed by asCollector.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite,  String name, Object[] args ) {
        Object value = decrypt((int)args[(1336109632 ^ 1336109632)], (long)args[(-392188750 ^ -392188749)]);
        MethodHandle result = MethodHandles.constant(String.class, value);
        Class params[] = new Class[(-174509350 ^ -174509352)];
        params[(-1015910489 ^ -1015910489)] = int.class;
        params[(-384176324 ^ -384176323)] = long.class;
        // Drops the leading (int, long) parameters so the constant handle still fits the site's
        // type. Later calls return the cached string without calling decrypt again.
        mutableCallSite.setTarget(MethodHandles.dropArguments(result, (-1703123130 ^ -1703123130), params));
        return value;
    }

    /**
     * Resolves the handle to bootstrapString once and caches it in Linkage slot 11. A lookup
     * failure is cached too and rethrown by get on every later call.
     */
    private static MethodHandle stringBootstrapHandle(){
        Linkage site;
        site = Linkage.cells.get(11);
        if (site == null) {
            try {
                site = Linkage.keep(11,
                        MethodHandles.lookup().findStatic(DataCommand.class, "", createBootstrapStringType()),
                        null);
            } catch (ReflectiveOperationException e) {
                site = Linkage.keep(11, null, Linkage.failure(e));
            } catch (LinkageError e) {
                site = Linkage.keep(11, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType createBootstrapStringType() {
        Class<?>[] params = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
return MethodType.methodType(Object.class, params);
    }

    /**
     * Same caching scheme as stringBootstrapHandle, but for bootstrapCallSite in slot 1.
     */
    private static MethodHandle bootstrapHandle(){
        Linkage site;
        site = Linkage.cells.get(1);
        if (site == null) {
            try {
                site = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(DataCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                site = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                site = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }
    /**
     * Builds a call site whose first target gathers the call arguments into an Object[] after a
     * prefix of lookup, call site and name. That is exactly bootstrapString's parameter list, and
     * bootstrapString then replaces the target.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle target = stringBootstrapHandle();
            target = target.asCollector(Object[].class, type.parameterCount());
            Object[] params = new Object[(189043143 ^ 189043140)];
                params[(20432777 ^ 20432777)] = lookup;
                params[(-366066338 ^ -366066337)] = callSite;
                params[(1536814987 ^ 1536814985)] = name;
            MethodHandle cast = MethodHandles.insertArguments(target, (1954890918 ^ 1954890918), params);
            // Casts boxed Object arguments and the Object result back to the site's own types, for
            // example (int, long)String.
            cast = MethodHandles.explicitCastArguments(cast, type);
            callSite.setTarget(cast);
        } catch (Exception e) {
        // Adds the name and the requested type to the failure message so a broken link can be
        // traced.
        throw new RuntimeException("" + "" + name + "" + type.toString(), e);
    }
        return callSite;
    }
    private static MethodType bootstrapType(){
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Holds one linked value or one LinkageError per slot. Slot 1 is bootstrapHandle, slot 11 is
     * stringBootstrapHandle, and slots 0, 2–10 and 12 are the decryptStringN accessors.
     */
    private static final class Linkage{

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {

            this.value = value;

            this.error = error;

        }

        /**
         * compareAndSet installs only into an empty slot. Threads that race on linking all get
         * whichever entry landed first, not necessarily their own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {

            cells.compareAndSet(cell, null, new Linkage(value, error));

            return cells.get(cell);

        }

        /**
         * A cached failure is thrown again on each access rather than retried.
         */
        Object get() {

            if (error != null) {throw error;}

            return value;

        }
        /**
         * Requires a factory whose first of at least two parameters is a Lookup. It invokes the
         * factory with args and passes the result through an identity handle typed by args[2],
         * which must be a Class.
         */
        static Object constant(MethodHandle factory, Object... args) {
            try {
                if ((factory.type().parameterCount() < (1629166257 ^ 1629166259)) || (factory
                        .type().parameterType((610504795 ^ 610504795)) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // Errors pass through unchanged, while any other Throwable is wrapped as
                // BootstrapMethodError.
                return MethodHandles.identity((Class) args[(-1006019379 ^ -1006019377)]).invoke(factory.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * args[2] must be the expected MethodType. The factory's result has to be a CallSite whose
         * target has exactly that type, or linking fails.
         */
        static Object site(MethodHandle factory, Object... args) {
            try {
                Object ret = factory.invokeWithArguments(args);

                if (!(ret instanceof CallSite)) {throw new ClassCastException();}

                if (!((CallSite) ret).getTarget().type().equals(args[(-302584606 ^ -302584608)]))
                { throw new WrongMethodTypeException(); }
                return ret;

            } catch (Error e) {

                throw e;

            } catch (Throwable e) {

                throw new BootstrapMethodError(e);

            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass: access, method or
         * field. It keeps the original cause or the exception itself as cause. Any other type
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if ((e.getCause() instanceof LinkageError))
                return (LinkageError) e.getCause();
            LinkageError error = (new IncompatibleClassChangeError(e.getMessage()));
            if (e instanceof IllegalAccessException) error = (new IllegalAccessError(e.getMessage()));
            if (e instanceof NoSuchMethodException) error = (new NoSuchMethodError(e.getMessage()));
            if (e instanceof NoSuchFieldException) error = (new NoSuchFieldError(e.getMessage()));
            error.initCause((e.getCause() == null) ? (Throwable) e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }

    /**
     * Must match the accessors' invokeExact(int, long) with a String cast exactly; any difference
     * raises WrongMethodTypeException.
     */
    private static MethodType decryptStringType (){
        Class<?>[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }


    // Decrypts the packed string tables once when the class is loaded.
    static {

        try {

            // The key bytes below use the same big-endian layout as in decrypt, and opmode 2
            // selects decryption.
            long key = KEY ^ (0xf792c2543d61c1dcL ^ 0xf792ecc095ef9b9cL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            int opmode = (-607839785 ^ -607839787);

            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");

            byte[] keyStream = new byte[(-1788512742 ^ -1788512750)];

            keyStream[427829409 ^ 427829409] = (byte) (key >>>  (-929259259 ^ -929259203));

            for (int n = 866699451 ^ 866699450; n < (-477744103 ^ -477744111); ++ n) {

                keyStream[n] = (byte) (key << n * (2084217765 ^ 2084217773) >>> (-1506674290 ^ -1506674250));

            }

            SecretKey secretKey = secretkeyfactory.generateSecret(new DESKeySpec(keyStream));

            cipher.init(

                    opmode,

                    secretKey,

                    new IvParameterSpec(new byte[(2101165906 ^ 2101165914)]));

                String[] strings = new String[(1023885066 ^ 1023885057)];

                int index = 387682630 ^ 387682630;

                String s = "";
                int size  = s.length();
                int chunk = 1666300270 ^ 1666300246;
                // pos starts at -1 so the pos++ at the top of the loop makes the first piece begin
                // at 0. The first piece has a fixed length of 56 chars.
                int pos = -1540987193 ^ 1540987192;
                outer:
                while (true) {
                    pos++;
                    String piece = s.substring(pos, pos + chunk);
                    // the first table is read with part -1, the second with part 0
                    int part = 1412065875 ^ -1412065876;
                    while (true) {
                        // Interned so that equal decrypted strings share one instance.
                        String decrypted = decodeUtf8(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                        switch (part) {

                            case 0:

                                strings[index ++] = decrypted;

                                // After each piece, the char at pos gives the length of the next
                                // piece, and the pos++ that follows steps past that length char.
                                if ((pos += chunk) < size) {chunk = s.charAt(pos); break;}

                                // Publishes both tables only after the second table has been fully
                                // consumed.
                                encoded = strings; decoded = new String[1038077913 ^ 1038077906]; break outer;

                            default:

                                strings[index ++] = decrypted;

                                if ((pos += chunk) < size) {chunk = s.charAt(pos); continue outer;}

                                // When the first table runs out, the reader switches to the second
                                // one with the same starting chunk and pos, and the inner loop
                                // then reads it as part 0.
                                s = ""; size = s.length(); chunk = 718603125 ^ 718603085; pos = -1809278334 ^ 1809278333;

                                break;

                        }
                        pos++;
                        piece = s.substring(pos, pos + chunk);
                        part = 371619140 ^ 371619140;
                    }
                }

        } catch (Throwable t) {

            throw rethrow(t);

        }

    }

    /**
     * Decodes UTF-8-style bytes. b is the byte masked to 0–255, and count tracks how many chars
     * were produced, so the returned String is trimmed to that count.
     */
    private static String decodeUtf8(byte[] bytes) {

        int count = -1464649148 ^ -1464649148; char[] chars = new char[bytes.length];

        for (int pos = 724105141 ^ 724105141; pos < bytes.length; pos++) {
            int b;
            // Bytes below 0xC0 become one char each. Bytes below 0xE0 combine with one more byte,
            // for example C3 A9 gives (3 << 6) | 0x29 = 233. Bytes from 0xE0 up combine with two
            // more bytes, using shifts of 12 and 6.
            if ((b = (1214392999 ^ 1214392920) & bytes[pos]) < (1014115125 ^ 1014115317)) {
                chars[count++] = (char) b;
            } else if (b < (2088604628 ^ 2088604468)) {
                chars[count++] = (char) (((char) (b & (1171608294 ^ 1171608313)) << (-2068959824 ^ -2068959818)) | (char) (bytes[++pos] & (-111150698 ^ -111150679)));
            } else if (pos < bytes.length - (-2006337657 ^ -2006337659)) {
                chars[count++] = (char) (((char) (b & (-827146140 ^ -827146133)) << (-1890098145 ^ -1890098157)) | 
                    (char) (((char) (bytes[++pos] & (-1585137170 ^ -1585137199)) << (-404591786 ^ -404591792)) |
                        (char) (bytes[++pos] & (860380553 ^ 860380598))));
            }
        }

        return new String(chars, -461551043 ^ -461551043, count);

    }

    /**
     * Returns true when a and b are the same reference, false when either is null or their classes
     * differ. Anything that is neither compound nor a compared list falls back to equals.
     */
    public static boolean deepEquals(Tag a, Tag b, boolean compareLists) {

        try {

            long key = KEY ^ (0xdea808882f967832L ^ 0xdea877fbd860abf0L);

            if (a == b) {return true;}

            if (a == null) {return false;}

            if (b == null) {return false;}

            if (!a.getClass().equals(b.getClass())) {return false;}

            if (a instanceof CompoundTag) {

                CompoundTag ac = (CompoundTag) a;

                CompoundTag bc = (CompoundTag) b;

                // Checks only a's keys, so b may carry extra keys. A key missing from b compares
                // a's tag against whatever getTag returns for it.
                for (String name : ac.keySet()) {if (!deepEquals(ac.getTag(name), bc.getTag(name), compareLists)) {return false;}}

                return true;

            }

            if (a instanceof ListTag && compareLists) {

                ListTag al = (ListTag) a; ListTag bl = (ListTag) b;

                // Lists are compared only when compareLists is true, and then order is ignored.
                // Each element of a must match some element of b, and one element of b may satisfy
                // several elements of a. An empty a matches only an empty b.
                if (al.size() == 0) {return bl.size() == 0;}

                for (int i = -1422102346 ^ -1422102346; i < al.size(); i++) {

                    Tag aTag = al.get(i); boolean found = false;

                    for (int j = -208155107 ^ -208155107; j < bl.size(); j++) {

                        if (deepEquals(aTag, bl.get(j), compareLists))
                        { found = true; break; }

                    }

                    if (!found) {return false;}

                }

                return true;

            } else {

                return a.equals(b);

            }

        } catch (Throwable t) {

            throw rethrow(t);

        }

    }



    /**
     * In mode 0, args are x y z block [meta [tag...]]. At least 4 args are required, and meta must
     * lie in -1..15, where -1 disables the metadata check. The tag pattern, read from args[5]
     * onward, applies only when 6 or more args are given and the named block has a block entity.
     */
    @Override

    public void execute(CommandSender ctx, String[] args) throws CommandException {

        try {

            long key = KEY ^ (0x3343b19935e43da7L ^ 0x33438823a810d2fbL);

            int mode = Flags.mode();

            if (mode == 0) {

                if (args.length < (-845966626 ^ -845966630)) {throw new EncryptedMessage2(decryptString0((221564043 ^ 221566906), 0x2097c85bddff5568L ^ 0x2b54cf68230b4dcbL ^ key), new Object[(1086301098 ^ 1086301098)]); }

                ctx.setSlot(ChangeKind.AFFECTED_BLOCKS, -16109755 ^ -16109755);

            }

            BlockPos pos = parsePosition(ctx, args, (-697104185 ^ -697104185), false);

            Block block;

            if ((block = Block.byName(args[(2060540613 ^ 2060540614)])) == null) {

                throw new LocalizedException(decryptString1((1003842661 ^ 1003844870), 0xb52dc0f909389be5L ^ 0xb996c33887fb0111L ^ key), new Object[] {args[(601388593 ^ 601388594)]});

            }

            int expectedMeta = -1182459480 ^ 1182459479;

            // In a nonzero mode, expectedMeta, readTag and check are all taken from args.length
            // instead of being parsed.
            if (mode != 0) {expectedMeta = args.length;}

            else if (args.length >= (1933701454 ^ 1933701451)) {expectedMeta = parseIntInRange(args[(956589328 ^ 956589332)], 949964616 ^ -949964617, 1045729966 ^ 1045729953);}

            World blocks = ctx.getRules();

            // Stops before reading any state at a position that is not loaded.
            if (!blocks.isBlockLoaded(pos)) {throw new CommandException(decryptString2((-1679105355 ^ -1679101628), 0xa14c28c85f2f2da7L ^ 0xd1e08c611ec23dc3L ^ key),

                    new Object[(1224123419 ^ 1224123419)]);}

            Table state;

            CompoundTag test = new CompoundTag();

            String input;

            int compareTag = -105773549 ^ -105773549;

            int readTag;

            if (mode != 0) {readTag = args.length;}

            else if (args.length >= (-1055426609 ^ -1055426615)) {readTag = block.hasBlockEntity() ? 1 : 0;}

            else {readTag = 0;}

            if (readTag != 0) {

                input = parseComponentAt(ctx, args, (-201802603 ^ -201802608)).toPlainText();

                try {

                    test = PatternParser.compile(input);

                    compareTag = (1972091327 ^ 1972091326);

                } catch (TagException e) {

                    throw new CommandException(

                            decryptString3((-990444793 ^ -990416166), 0x50870bca69e2178aL ^ 0x3ee4d37b79bf65c3L ^ key),

                            new Object[] {(e.getMessage())});

                }

            }

            state = blocks.getBlockState(pos);

            Block found = state.getFactory();

            // Block identity is compared by reference. The message reports the position, the block
            // found and the block expected.
            if (found != block) {

                throw new CommandException(decryptString4((-1859567665 ^ -1859570121), 0xad34ccee45040337L ^ 0xbd343cb868788955L ^ key),

                        new Object[] {pos.getX(), pos.getY(),

                                pos.getZ(), found.getName(),

                                block.getName()});

            }

            int check;

            if (mode != 0) {

                check = expectedMeta;

            } else {

                if (expectedMeta > (747855371 ^ -747855372)) {

                    int isVal = state.getFactory().getMetadata(state);

                    // This check runs only when a metadata value of 0 or more was given.
                    if (isVal != expectedMeta) {

                        throw new CommandException(decryptString5((-1422358083 ^ -1422354388), 0x5563c779e66772f8L ^ 0x267d316b6d3f60f8L ^ key),

                                new Object[] {pos.getX(), pos.getY(),
                                        pos.getZ(), isVal, expectedMeta});

                    }

                }

                check = compareTag;

            }

            if (check != 0) {

                TileEntity entity;

                if ((entity = blocks.getTileEntity(pos)) == null) {

                    throw new CommandException(decryptString6((-845257205 ^ -845262403), 0x167f194033dc9118L ^ 0x6cbafcf612102536L ^ key),

                            new Object[] {pos.getX(), pos.getY(),
                                    pos.getZ()});

                }

                CompoundTag entityTag = new CompoundTag();

                entity.writeToNbt(entityTag);

                // In a nonzero mode, the method returns here without comparing tags and without
                // feedback. Otherwise the pattern is matched as a subset of the entity's written
                // tag, with list order ignored.
                if (mode != 0) return; if (!deepEquals(test, entityTag, true)) {

                    throw new CommandException(decryptString7((-929760970 ^ -929767027), 0x550b67bfa6117645L ^ 0x636c7ee2239fed6eL ^ key),

                            new Object[] {pos.getX(), pos.getY(),
                                    pos.getZ()});

                }

            }

            ctx.setSlot(ChangeKind.AFFECTED_BLOCKS, -209447154 ^ -209447153);

            logFeedback(ctx, this, decryptString8((-899506250 ^ -899491494), 0xad1f7f5a2824b7f4L ^ 0xb877a80347ed728eL ^ key),

                    new Object[] {pos.getX(), pos.getY(),
                            pos.getZ()});

        } catch (Throwable t) {

            // CommandException and every other throwable leave the method unchanged through
            // rethrow.
            throw rethrow(t);

        }

    }



    @Override

    public String getName() {

        long key = KEY ^ (0x11a518f42f83606cL ^ 0x11a51f3425e4469bL);

        // The name, like the usage text from describe, comes from the cached call sites rather
        // than from a literal.
        return decryptString10((53867120 ^ 53860471), key ^ (0x7d598223b435a4d4L ^ 0x29095d97d3cbc4ebL));

    }



    @Override

    public int getPermissionLevel() {

        // Always requires permission level 2.
        return (1857234450 ^ 1857234448);

    }



    @Override

    public String describe(CommandSender ctx) {

        long key = KEY ^ (0xaabe70738f825a9eL ^ 0xaabe5e1f8d6bb935L) ^ (0x994bdda22f186b5L ^ 0x2e9a0b2a63b8d15cL);

        return decryptString9((-893254635 ^ -893231984), key);

    }

    @Override

    public List collect(CommandSender ctx, String[] args, BlockPos target) {

        try {

            long key = KEY ^ (0x31ed6da600d75bbfL ^ 0x31ed0a0ff8d0e329L);

            // One to three args complete coordinates starting at index 0, and a fourth arg
            // completes block registry names. Any other count returns null.
            if (args.length > 0 && args.length <= (1669319034 ^ 1669319033)) {

                return suggestCoordinates(args, -2028736367 ^ -2028736367, target);

            }

            if (args.length == (-235630479 ^ -235630475)) {

                return filterSuggestions(args, Block.REGISTRY.keys());

            }

            return null;

        } catch (Throwable t) {

            throw rethrow(t);

        }

    }
    private static Exception rethrowable(Exception ex) {
        return ex;
    }
    /**
     * The unchecked cast lets checked throwables escape undeclared. The RuntimeException return
     * type lets callers write throw rethrow(t) so the compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links slot 0 on first use through bootstrapHandle and Linkage.site, then calls the site's
     * target with invokeExact. The other accessors follow the same pattern, each with its own
     * slot.
     */
    private static String decryptString0(int index, long key) {
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                // A link failure is cached so later calls throw the same error without retrying.
                site = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Passes the target's throwables on unchanged, including checked ones.
            throw Linkage.pass(t);
        }
    }

    private static String decryptString1(int index, long key) {
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                site = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 12, the last of Linkage's 13 cells.
     */
    private static String decryptString10(int index, long key) {
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                site = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString2(int index, long key) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString3(int index, long key) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString4(int index, long key) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString5(int index, long key) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString6(int index, long key) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString7(int index, long key) {
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                site = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString8(int index, long key) {
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                site = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decryptString9(int index, long key) {
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                site = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                site = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    public static boolean assertionsDisabled;
}
