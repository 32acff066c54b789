/*
 * Turns a JSON object into a Registry2 with an enabled flag, a SoundCategory target and a list of
 * SourceConfig items. Each item comes from a bare string or from an object with optional mode,
 * volume, pitch, priority and looping settings. Every property key and validation message is
 * fetched at run time from an encrypted table. Class initialization decrypts that table with a key
 * derived from FakeCipher. Each decryptSite method links a call site once; its first call decrypts
 * one entry with a per-call seed and then pins the result as a constant. Linkage holds the linked
 * sites and handles in 25 shared atomic cells.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

/**
 * Gson calls deserialize, which forwards to fromJson; fromJson is public, so callers can also get
 * the Registry2 type directly.
 */
public class ConfigDeserializer implements JsonDeserializer {

    // String Decryption
    private static final String decodedStrings[];
    /**
     * Computed at class load before the static block below, which needs it. The table key and the
     * seed base in fromJson are both this value XORed with constants, so any change to it changes
     * every key.
     */
    private static final long FakeCipher = Bootstrap3.create(0xc4223f4998502a6l ^ 0x59e4ab392eb9e82bl, 0x293b6d8c9bb3c329l ^  0xb52bfac7c5e7288fl, MethodHandles.lookup().lookupClass()).scale(0x3f55dcb7c1e1f0d2l ^ 0x3f5550f175185b1bL);
    static {
        try {
            // The second decryption in decryptString uses the same transformation and the same
            // zero IV.
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            // The key bytes are taken big-endian. For example, a cipherKey of 0x0102030405060708
            // gives key[0]=0x01; for i=1 the left shift gives 0x0203040506070800, and >>>56 leaves
            // 0x02; the pattern continues up to key[7]=0x08.
            long cipherKey = FakeCipher ^ (0xc6c28ca05f79b2abL ^ 0xc6c2f27fb94c9570L);
            key[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((cipherKey << (i * 8)) >>> 56);
            }
            DESKeySpec secretKeySpec = new DESKeySpec(key);
            SecretKey secretKey = keyFactory.generateSecret(secretKeySpec);
            c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // There are 23 slots, one per decryptSite method (0 through 22). decryptString indexes
            // this array, so every derived index must fall in 0..22.
            String[] strings = new String[23];
            int stringIndex = 0;
            // The data comes in two parts, each a run of chunks whose length is stored in the char before them
            String data = "";
            int len = data.length();
            int chunkLength = 16;
            // off starts at -1 because each pass pre-increments it. For the first chunk that
            // yields 0; for every later chunk it skips the length char that precedes it.
            int off = -1;
            boolean lastPart = false;
            while (true) {
                off++;
                // Trace: the first chunk covers chars 0–15 and off becomes 16. The char at 16 is
                // read as the next length, say 24, and the next pass takes chars 17 through 40.
                String chunk = data.substring(off, off + chunkLength);
                // Each decrypted chunk is interned and stored in order. Its text is not final:
                // decryptString turns it back into bytes and decrypts it again.
                strings[stringIndex++] = decodeBytes(c.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((off += chunkLength) < len) {
                    chunkLength = data.charAt(off);
                    continue;
                }
                // When the first part runs out, the code below resets data, length, chunk length
                // and offset for the second part and loops once more. lastPart ends the loop after
                // that part.
                if (lastPart) {
                    break;
                }
                lastPart = true;
                data = "";
                len = data.length();
                chunkLength = 16;
                off = -1;
            }
            // The table is published only after both parts decode. Any failure skips this and ends
            // class initialization through the catch below.
            decodedStrings = strings;
            decodedCache = new String[23];
        } catch (Throwable t) {
            // rethrow lets a checked crypto exception leave the initializer unwrapped. The JVM
            // then reports any non-Error as ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    /**
     * Decodes bytes in a UTF-8-like form. Lead bytes below 0xC0 map straight to one char,
     * 0xC0–0xDF start two-byte sequences, and 0xE0 and up start three-byte ones. Examples: 0xC3
     * 0xA9 gives (0x03<<6)|0x29 = 0xE9; 0xE2 0x82 0xAC gives 0x2000|0x80|0x2C = 0x20AC. The char
     * array is sized to the byte count because a sequence never yields more chars than bytes.
     */
    private static String decodeBytes(byte[] data) {
        int charOffset = 0;
        char[] charArr = new char[data.length];
        for (int j = 0; j < data.length; j++) {
            int elem = 0xFF & data[j];
            if (elem < 0b1100_0000) {
                charArr[charOffset++] = (char) elem;
            } else if (elem < 0b1110_0000) {
                char cha = (char) ((elem & 0b0001_1111) << 6);
                // ++j consumes the continuation byte, and the mask keeps its low six bits.
                char chb = (char) (data[++j] & 0b0011_1111);
                charArr[charOffset++] = (char) (cha | chb);
            } else {
                // If fewer than two bytes follow a three-byte lead, only that lead byte is
                // dropped. The remaining bytes are then read as lead bytes on later passes.
                if (j >= data.length - 2) continue;
                char cha = (char) ((elem & 0b1111) << 12);
                char chb = (char) ((data[++j] & 0b111111) << 6);
                char chc = (char) ((data[++j] & 0b111111));
                charArr[charOffset++] = (char) (cha | chb | chc);
            }
        }
        // Only the filled prefix becomes the string, since multi-byte sequences leave the tail of
        // charArr unused.
        return new String(charArr, 0, charOffset);
    }

    /**
     * Maps a thread id (boxed Long) to an Object[3] of Cipher, SecretKeyFactory and IV. It is
     * assigned in the later static block.
     */
    private static final Map cipherStateByThread;

    // Decrypts a string once with a key taken from the seed, caching the result by index
    private static String decryptString(int ordinal, long seed) {
        try {
            // Only the low 15 bits of seed affect the index. For example, ordinal 0x2597 with
            // those bits zero gives 0x2597 ^ 0x2596 = 1.
            int i = (ordinal ^ (int) (0x7fffL & seed)) ^ 0x2596;
            // Two threads racing here may both decrypt the same entry. Each stores the same text,
            // because the input and key are the same.
            if (decodedCache[i] == null) {
                Cipher cipher;
                SecretKeyFactory keyFactory;
                IvParameterSpec iv;

                Object[] state;
                try {
                    // Each thread keeps its own Cipher, since init and doFinal change a Cipher's
                    // state.
                    long threadId = Thread.currentThread().getId();
                    state = (Object[]) cipherStateByThread.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[0] = cipher;
                        keyFactory = SecretKeyFactory.getInstance("DES");
                        state[1] = keyFactory;
                        iv = new IvParameterSpec(new byte[8]);
                        state[2] = iv;
                        cipherStateByThread.put(threadId, state);
                    } else {
                        cipher = (Cipher) state[0];
                        keyFactory = (SecretKeyFactory) state[1];
                        iv = (IvParameterSpec) state[2];
                    }
                } catch (Exception e) {
                    // A failure to obtain the algorithms, such as NoSuchAlgorithmException,
                    // becomes a RuntimeException with the original as its cause.
                    throw new RuntimeException("", e);
                }
                // The key has the same big-endian byte layout as the table key, but it is taken
                // from this call's seed.
                byte[] k = new byte[8];
                k[0] = (byte) (seed >>> 56);
                for (int j = 1; j < 8; j++) {
                    k[j] = (byte) ((seed << (j * 8)) >>> 56);
                }
                DESKeySpec dks = new DESKeySpec(k);
                SecretKey sk = keyFactory.generateSecret(dks);
                cipher.init(Cipher.DECRYPT_MODE, sk, iv);
                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the table text turns
                // back into the stored ciphertext bytes.
                byte[] newData = decodedStrings[i].getBytes("ISO-8859-1");
                decodedCache[i] = decodeBytes(cipher.doFinal(newData));
            }
            // Later calls for a filled index skip decryption and key derivation entirely. A
            // different seed that maps to the same index gets the cached text.
            return decodedCache[i];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Declared here but assigned in the first static block, with 23 slots parallel to
     * decodedStrings.
     */
    private static final String[] decodedCache;

    static {
        // Static blocks run in textual order, so this runs after the table block. That block never
        // calls decryptString.
        cipherStateByThread = new HashMap(13);
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // fromJson reads only json; typeOfT and context are passed along but not used there.
        return fromJson(json, typeOfT, context);
    }

    /**
     * args arrive as [ordinal, seed], boxed by the adapter that bootstrapStringSite builds. The
     * method returns ldcVal so the very first call also gets its string.
     */
    private static Object linkStringConstant(MethodHandles.Lookup caller, MutableCallSite site, String string, Object[] args) {
        int ordinal = (int) args[0];
        long seed = (long) args[1];
        Object ldcVal = decryptString(ordinal, seed);
        MethodHandle handle = MethodHandles.constant(String.class, (String) ldcVal);
        // dropArguments makes the constant accept and ignore (int, long), matching the site's
        // type, as setTarget requires. From then on the site returns the constant without calling
        // decryptString.
        handle = MethodHandles.dropArguments(handle, 0, int.class, long.class);
        site.setTarget(handle);
        return ldcVal;
    }

    private static PayloadException wrapException(PayloadException typedReadFailure) {
        // Returns its argument unchanged.
        return typedReadFailure;
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
     * as is. The RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable typedReadFailure) throws T {
        throw (T) typedReadFailure;
    }

    public Registry2 fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Base for every seed below. Each site's seed is two constants XORed with it, so all keys
        // depend on FakeCipher.
        long readStandardV2String = FakeCipher ^ (0xecaf6ea10ab040deL ^ 0xecaf39e1a0e5cc55L);
        // Each decryptSite call takes an ordinal (an XOR of two ints) and a seed. Together these
        // pick and decrypt one fixed table entry: a key or a message.
        JsonObject jsonObject = JsonFields.asObject(json, decryptSite0(495312968 ^ 495306106, 0xf7ba70bf0b21bffL ^ 0x12890a826203809eL ^ readStandardV2String));

        Registry2 descriptor = new Registry2();
        // The enabled flag is false when its key is absent.
        descriptor.setEnabled(JsonFields.getBooleanOr(jsonObject, decryptSite1(-1730091172 ^ -1730116494, 0xa1dc9f7984ca4da0L ^ 0xcb034e8bcc1510dcL ^ readStandardV2String), false));
        // A missing category falls back to MASTER's name. If fromName yields null,
        // Validate.notNull below throws NullPointerException carrying the decrypted message.
        SoundCategory category = SoundCategory.fromName(JsonFields.getStringOr(jsonObject, decryptSite2(648840055 ^ 648866827, 0x415f7c53297006b2L ^ 0x1936477491b6d78eL ^ readStandardV2String), SoundCategory.MASTER.getName()));
        descriptor.setTarget(category);
        Validate.notNull(category, decryptSite3(882321796 ^ 882327068, 0xa44b169d140592bcL ^ 0xf19bbe7c459b3b79L ^ readStandardV2String));
        // The item array is optional; when it is absent, no items are added.
        if (jsonObject.has(decryptSite4(596926419 ^ 596909677, 0x78df2f7e7d672051L ^ 0x7291407bbf90dfbeL ^ readStandardV2String))) {
            JsonArray array = JsonFields.requireArray(jsonObject, decryptSite5(-1649425658 ^ -1649425694, 0x54eda0f6a6c9b1e5L ^ 0x2af28f8e4dd0e5dL ^ readStandardV2String));
            for (int i = 0; i < array.size(); i++) {
                JsonElement sample = array.get(i);
                SourceConfig track = new SourceConfig();
                // A string element sets only the name; all other settings stay at SourceConfig's
                // defaults.
                if (JsonFields.isJsonString(sample)) {
                    track.setName(JsonFields.asString(sample, decryptSite6(-1974629984 ^ -1974606411, 0x41c1962cab783351L ^ 0x6b6b4b7fb5d26107L ^ readStandardV2String)));
                } else {
                    // Any non-string element must be an object. Its name is required, and each of
                    // the settings checked below is optional.
                    JsonObject sampleJson = JsonFields.asObject(sample, decryptSite7(-893589769 ^ -893592836, 0x39d972b1b20039bbL ^ 0x62cbb320a473bbe7L ^ readStandardV2String));
                    track.setName(JsonFields.requireString(sampleJson, decryptSite8(447107354 ^ 447091230, 0x69b616a37ae15fbaL ^ 0xd09cbf02d55a2ffL ^ readStandardV2String)));
                    if (sampleJson.has(decryptSite9(1524289069 ^ 1524288956, 0xbe13b36f4c0a3b10L ^ 0x9a0494bb83c206c3L ^ readStandardV2String))) {
                        // A mode name that fromName cannot resolve to non-null is rejected by the
                        // notNull check.
                        LoadMode loadMode = LoadMode.fromName(JsonFields.requireString(sampleJson, decryptSite10(596053559 ^ 596080176, 0x7810458992753c9fL ^ 0x36409a1e16037ac8L ^ readStandardV2String)));
                        Validate.notNull(loadMode, decryptSite11(-785947822 ^ -785940972, 0x72bd68c07e05cb5eL ^ 0x84718bbd2646842L ^ readStandardV2String));
                        track.setMode(loadMode);
                    }
                    if (sampleJson.has(decryptSite12(-614860707 ^ -614871227, 0xbe48c22d870650b3L ^ 0x9110921a88b6d9edL ^ readStandardV2String))) {
                        float gain = JsonFields.requireFloatProperty(sampleJson, decryptSite13(1502607837 ^ 1502600870, 0x9813aa361a164efcL ^ 0x813cb557cb2ad7dcL ^ readStandardV2String));
                        // Validate.isTrue throws IllegalArgumentException unless the value is
                        // strictly positive. For example, 0.5 passes, while 0, negatives and NaN
                        // fail, because NaN > 0 is false.
                        Validate.isTrue(gain > 0.0f, decryptSite14(45979990 ^ 46001681, 0x763634ac56be4f90L ^ 0x326399f728ae068eL ^ readStandardV2String));
                        track.setVolume(gain);
                    }
                    if (sampleJson.has(decryptSite15(-1293986544 ^ -1293976759, 0xf7dbe1eed57583c9L ^ 0x9adc2ff7f71e13d5L ^ readStandardV2String))) {
                        float frequencyBoost = JsonFields.requireFloatProperty(sampleJson, decryptSite16(-1239552270 ^ -1239563289, 0xa33e7630f1d12e3L ^ 0x49ac87186adc01a9L ^ readStandardV2String));
                        // Pitch follows the same strictly-positive rule as volume.
                        Validate.isTrue(frequencyBoost > 0.0f, decryptSite17(-1145129807 ^ -1145133263, 0xb4f5d5ff211a9877L ^ 0xc2fc6a1770b2b5a2L ^ readStandardV2String));
                        track.setPitch(frequencyBoost);
                    }
                    if (sampleJson.has(decryptSite18(1225865350 ^ 1225862241, 0xb450b4bd783cdaa1L ^ 0xa49f25b828d97010L ^ readStandardV2String))) {
                        int weight = JsonFields.requireInt(sampleJson, decryptSite19(-1654960165 ^ -1654948026, 0x3b1a11ec45591581L ^ 0x38f43943d6801b44L ^ readStandardV2String));
                        // Priority must be at least 1; zero and negatives are rejected.
                        Validate.isTrue(weight > 0, decryptSite20(1635003812 ^ 1635009931, 0x78bc4ab9d1906fefL ^ 0x6dc83782bb63987L ^ readStandardV2String));
                        track.setPriority(weight);
                    }
                    if (sampleJson.has(decryptSite21(-2038397845 ^ -2038367809, 0xc870357e79eb4e05L ^ 0x9d7f5e54b9fb8d85L ^ readStandardV2String))) {
                        // Looping is taken as given, with no range check.
                        track.setLooping(JsonFields.requireBooleanProperty(sampleJson, decryptSite22(1401220583 ^ 1401216471, 0x535c263431e27c29L ^ 0x400b790524dbf247L ^ readStandardV2String)));
                    }
                }
                // Items are appended in array order, and duplicate names are kept.
                descriptor.getItems().add(track);
            }
        }
        return descriptor;
    }

    // Bootstrap for the string call sites: routes the first call through linkStringConstant
    private static CallSite bootstrapStringSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's trailing parameters (int and long for string sites)
            // into an Object[]. insertArguments fixes lookup, site and name in front.
            // explicitCastArguments boxes the primitives and casts the Object result to String, so
            // the handle has exactly the site type.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The failure message includes the site's name and type, with the original exception
            // as cause.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    private static String decryptSite0(int arg0, long arg1) {
        // Cell 0 belongs to this site, which is linked once and reused by later calls. A linking
        // failure is stored in the cell and rethrown from get() on every call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // bind runs the bootstrap with this class's lookup, a name and stringSiteType, and
                // checks the returned site's type.
                linked = Linkage.promote(0, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type; the primitive arguments and the
            // String cast provide it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            // Rethrows whatever the target threw, checked or not, without wrapping.
            throw Linkage.wrapThrowable(th);
        }
    }

    // Holds a lazily linked call site or method handle, or the error raised while linking it
    private static final class Linkage {

        /**
         * Exactly one of value or error is meant to matter: get() checks error first.
         */
        final Object value;
        final LinkageError error;
        /**
         * Cell 0 and cells 2–23 serve decryptSite0–22, cell 1 serves bootstrapHandle, and cell 24
         * serves constantBootstrapHandle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage promote(int cellIndex, Object value, LinkageError err) {
            // compareAndSet keeps the first Linkage stored. A thread that loses the race discards
            // its own and returns the winner's, so every caller sees one value per cell even if
            // linking ran twice.
            cells.compareAndSet(cellIndex, null, new Linkage(value, err));
            return cells.get(cellIndex);
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is permanent: every later use of the cell throws the same
                // error.
                throw this.error;
            }
            return this.value;
        }

        static CallSite bind(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads args as lookup, name and type.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) result;
                // args[2] is the requested MethodType. A site of any other type is rejected with
                // WrongMethodTypeException, which the catch below wraps as BootstrapMethodError.
                if (callSite.getTarget().type().equals(args[2])) {
                    return callSite;
                }
                throw new WrongMethodTypeException();
            } catch (Error th) {
                throw th;
            } catch (Throwable th2) {
                throw new BootstrapMethodError(th2);
            }
        }

        static Object interop(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters and a leading Lookup. The
                // identity handle's invoke converts the result to the class in args[2].
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error th) {
                throw th;
            } catch (Throwable th2) {
                throw new BootstrapMethodError(th2);
            }
        }

        static LinkageError wrapFailure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is, not wrapped again.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // The checks below overwrite this default in turn. For example, NoSuchFieldException
            // becomes NoSuchFieldError with the same message, and any unmatched type stays
            // IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is e's own cause if it has one, otherwise e itself.
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        static <T extends Throwable> RuntimeException wrapThrowable(Throwable thrown) throws T {
            // Same unchecked rethrow as the outer class's rethrow.
            throw ((T) thrown);
        }
    }

    /**
     * Cell 1 holds a static method of this class whose type is bootstrapType. Reflective failures
     * are converted by wrapFailure and stored, so later calls rethrow them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ConfigDeserializer.class, "", bootstrapType());
                linked = Linkage.promote(1, handle, null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.promote(1, null, Linkage.wrapFailure(e));
            } catch (LinkageError e2) {
                linked = Linkage.promote(1, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrapStringSite's parameters and return type.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        // The type of every string site: ordinal and seed in, text out.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same steps as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.promote(2, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite2(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.promote(3, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite3(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.promote(4, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite4(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.promote(5, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite5(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.promote(6, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    /**
     * Cell 7; links independently of the other sites, so a failure here leaves other cells
     * unaffected.
     */
    private static String decryptSite6(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.promote(7, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite7(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.promote(8, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite8(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.promote(9, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite9(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.promote(10, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite10(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.promote(11, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    /**
     * Cell 12; like every site, it shares the bootstrap handle held in cell 1.
     */
    private static String decryptSite11(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.promote(12, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite12(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.promote(13, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite13(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.promote(14, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite14(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.promote(15, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite15(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.promote(16, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    /**
     * Cell 17; after linking, calls go straight to the site's current target.
     */
    private static String decryptSite16(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.promote(17, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite17(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.promote(18, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite18(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.promote(19, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite19(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.promote(20, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite20(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.promote(21, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static String decryptSite21(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.promote(22, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    /**
     * Cell 23, the last string site; the table's 23 entries match sites 0 through 22.
     */
    private static String decryptSite22(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.promote(23, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.promote(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable th) {
            throw Linkage.wrapThrowable(th);
        }
    }

    private static MethodHandle constantBootstrapHandle() {
        // Cell 24 holds the handle that bootstrapStringSite wraps for each new site, with the same
        // failure handling as bootstrapHandle.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ConfigDeserializer.class, "", constantBootstrapType());
                linked = Linkage.promote(24, handle, null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.promote(24, null, Linkage.wrapFailure(e));
            } catch (LinkageError e2) {
                linked = Linkage.promote(24, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        // Matches linkStringConstant's parameters and return type.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
}
