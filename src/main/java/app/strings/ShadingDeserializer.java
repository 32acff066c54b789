/*
 * Gson deserializer that turns a JSON object into a FieldValue by reading three keyed float arrays
 * (offset, scale, tint), falling back to per-field defaults when a key is absent. The key names
 * and error text are not literals: each stringSite method passes an int and a long to a lazily
 * linked call site, whose first call goes through bootstrap and bootstrapConstant into
 * decryptString and then relinks the site to return that string directly. decryptString reads
 * entries that the static initializer has already put into encryptedStrings, so the class must
 * finish static initialization before any string is fetched. Linkage cells cache each call site
 * and method handle, or the error from building it, so linking happens once per cell.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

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

class ShadingDeserializer implements JsonDeserializer
{
    /**
     * Maps a thread id to an Object[] of Cipher, SecretKeyFactory and IvParameterSpec, built on
     * that thread's first cache miss in decryptString so threads do not share one Cipher instance.
     */
    private static final Map threadCiphers;
    /**
     * Cache of decrypted entries with the same indexes as encryptedStrings; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    private static final javax.vecmath.Q defaultScale;
    /**
     * Table filled by the static initializer; each entry is still ciphertext, read back as
     * ISO-8859-1 bytes in decryptString.
     */
    private static final String[] encryptedStrings;
    private static final javax.vecmath.Q defaultOffset;
    /**
     * Never assigned in this class, so it keeps its default false and every branch guarded by it
     * that throws null is not taken.
     */
    private static boolean assertionsOff;
    /**
     * Class key computed once from Bootstrap3 and this class; parseShading, readVector and the
     * static initializer each XOR it with their own constant.
     */
    private static final long key = Bootstrap3.create(0x7101e0bbfa49661cL ^ 0x3934c39dfeebb8f6L, 0xc23c98b75cfe6195L ^ 0x8cb37cd5583d9493L, MethodHandles.lookup().lookupClass()).scale(0x9f7b36f03dbb7204L ^ 0x9f7bb3df3c07e6e4L);
    private static final javax.vecmath.Q defaultTint;

    // Decrypts the string table with a DES key derived from the class key.
    static
    {
        try
        {
            threadCiphers = new HashMap(-527276773 ^ -527276778);
            // The eight bytes of this mixed key become the DES key for the first decryption pass.
            long l = key ^ (0xf996846184b22a96L ^ 0xf9968c92541b7f4fL);
            Cipher localCipher1;
            Cipher localCipher2 = localCipher1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = -902098133 ^ -902098135;
            SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrayOfByte = new byte[-1872712373 ^ -1872712381];
            // The first key byte is the top byte of l, taken with an unsigned shift so no sign
            // bits are added.
            arrayOfByte[(-1097666420 ^ -1097666420)] = ((byte)(int)(l >>> (-1944165107 ^ -1944165067)));
            int j = -1191501391 ^ -1191501392;
            while (j < (-373243933 ^ -373243925))
            {
                // Each later slot shifts l left by j times a fixed step and then takes the top
                // byte, so the bytes are read from the high end of l downward.
                arrayOfByte[j] = ((byte)(int)(l << j * (-1416146164 ^ -1416146172) >>> (1591154824 ^ 1591154864)));
                j++;
                if (assertionsOff)
                    throw null;
            }
            // The IV is a new byte array, so Java fills it with zeros, and the same IV is used for
            // every entry.
            localCipher2.init(i, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[914278992 ^ 914279000]));
            String[] arrayOfString = new String[1691749309 ^ 1691749304];
            int k = 193176467 ^ 193176467;
            String str1 = "";
            int m = "".length();
            int n = -426944783 ^ -426944815;
            int i1 = 1665554373 ^ -1665554374;
            // Each pass steps past a length char, takes the next n chars as one ciphertext,
            // decrypts it into slot k and moves i1 forward by n; if text remains, the char at i1
            // gives the length of the next entry.
            loop:
            while (true)
            {
                i1++;
                String str2 = str1.substring(i1, i1 + n);
                int i2 = 1891306317 ^ -1891306318;
                if (assertionsOff)
                    throw null;
                do
                {
                    // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come
                    // back unchanged; decodeBytes then turns the plaintext bytes into chars.
                    String str3 = decodeBytes(localCipher1.doFinal(str2.getBytes("ISO-8859-1"))).intern();
                    // i2 tells which source string is being walked: the default branch handles the
                    // first source and, when it runs out, loads the second; case 0 handles the
                    // second and finishes the tables.
                    switch (i2)
                    {
                    case 0:
                        arrayOfString[(k++)] = str3;
                        if ((i1 += n) < m)
                        {
                            n = str1.charAt(i1);
                            if (assertionsOff)
                                throw null;
                            break;
                        }
                        // encryptedStrings is published only after every entry is stored, and
                        // decryptedStrings starts with every slot null.
                        encryptedStrings = arrayOfString;
                        decryptedStrings = new String[2021402337 ^ 2021402340];
                        if (assertionsOff)
                            throw null;
                        // Fallbacks for readVector: offset and scale start as zero vectors and
                        // tint as all ones.
                        defaultOffset = new javax.vecmath.Q(0.0F, 0.0F, 0.0F);
                        defaultScale = new javax.vecmath.Q(0.0F, 0.0F, 0.0F);
                        defaultTint = new javax.vecmath.Q(1.0F, 1.0F, 1.0F);
                        break loop;
                    default:
                        arrayOfString[(k++)] = str3;
                        if ((i1 += n) < m)
                        {
                            n = str1.charAt(i1);
                            if (assertionsOff)
                                throw null;
                            continue loop;
                        }
                        str1 = "";
                        m = "".length();
                        n = 1374620268 ^ 1374620276;
                        i1 = -1161837584 ^ 1161837583;
                        break;
                    }
                    i1++;
                    str2 = str1.substring(i1, i1 + n);
                    i2 = -529040812 ^ -529040812;
                } while (!assertionsOff);
                throw null;
            }
        }
        catch (Throwable localThrowable)
        {
            // rethrow lets checked exceptions from Cipher and SecretKeyFactory leave the static
            // block unwrapped; the JVM still reports them as an ExceptionInInitializerError.
            throw rethrow(localThrowable);
        }
    }

    /**
     * Reads offset, scale and tint in that order; getAsJsonObject fails with Gson's
     * IllegalStateException when the element is not a JSON object.
     */
    public FieldValue parseShading(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
    {
        // Each key's long argument is its own constant XORed with l, so the value that reaches
        // decryptString depends on the class key.
        long l = key ^ (0x328ff3755c7fe6b9L ^ 0x328f83a811fadedcL);
        JsonObject localJsonObject = paramJsonElement.getAsJsonObject();
        javax.vecmath.Q localQ1 = readVector(localJsonObject, stringSite0(473450783 ^ 473456259, 0x74c1977df8dd2ca5L ^ 0x7c88b750b071fc16L ^ l), defaultOffset);
        javax.vecmath.Q localQ2 = readVector(localJsonObject, stringSite1(1417705332 ^ 1417677079, 0x47fd031dabe8eeacL ^ 0x23ecc803d65e57e2L ^ l), defaultScale);
        localQ2.a(0.0625F);
        MathHelper.clampDouble(localQ2.a, -1.5D, 1.5D);
        MathHelper.clampDouble(localQ2.b, -1.5D, 1.5D);
        MathHelper.clampDouble(localQ2.c, -1.5D, 1.5D);
        javax.vecmath.Q localQ3 = readVector(localJsonObject, stringSite2(46711082 ^ 46723317, 0xceb25894df76c31bL ^ 0xf5519c3a4124b5eaL ^ l), defaultTint);
        MathHelper.clampDouble(localQ3.a, -1.5D, 1.5D);
        MathHelper.clampDouble(localQ3.b, -1.5D, 1.5D);
        MathHelper.clampDouble(localQ3.c, -1.5D, 1.5D);
        // FieldValue passes each of the three vectors to a new Q.
        return new FieldValue(localQ1, localQ2, localQ3);
    }

    // Decodes byte sequences of one to three bytes in UTF-8 form into chars.
    private static String decodeBytes(byte[] paramArrayOfByte)
    {
        // i is the write index and k the read index; a multi-byte sequence makes one char, so i
        // ends up at most the input length.
        int i = 398730568 ^ 398730568;
        int j = paramArrayOfByte.length;
        // Sized to the byte count, which is an upper bound on the number of chars.
        char[] arrayOfChar = new char[j];
        int k = -78366377 ^ -78366377;
        while (k < j)
        {
            int m;
            // The lead byte is masked to its unsigned value; small values map straight to one
            // char.
            if ((m = (-1025904494 ^ -1025904531) & paramArrayOfByte[k]) < (1523072049 ^ 1523072241))
            {
                arrayOfChar[(i++)] = (char)m;
                if (assertionsOff)
                    throw null;
            }
            else if (m < (-1085953999 ^ -1085953839))
            {
                // Two-byte form: the lead byte's low bits are shifted up and ORed with the low
                // bits of the next byte, which ++k consumes.
                char c = (char)(m & (1685699556 ^ 1685699579));
                c = (char)(c << (1619929320 ^ 1619929326));
                int i1 = paramArrayOfByte[(++k)] & (-1455989214 ^ -1455989219);
                c = (char)(c | i1);
                arrayOfChar[(i++)] = c;
                if (assertionsOff)
                    throw null;
            }
            else if (k < j - (1652793691 ^ 1652793689))
            {
                // Three-byte form runs only when enough bytes remain after k; otherwise this lead
                // byte is skipped and produces no char.
                char c = (char)(m & (-710042447 ^ -710042434));
                c = (char)(c << (136116423 ^ 136116427));
                int i1 = paramArrayOfByte[(++k)] & (-28682906 ^ -28682919);
                c = (char)(c | i1 << (1607213127 ^ 1607213121));
                i1 = paramArrayOfByte[(++k)] & (-422176594 ^ -422176623);
                c = (char)(c | i1);
                arrayOfChar[(i++)] = c;
            }
            k++;
            if (assertionsOff)
                throw null;
        }
        // Only the first i slots hold chars, so the rest of the array is dropped.
        return new String(arrayOfChar, 555571439 ^ 555571439, i);
    }

    /**
     * Gson entry point; with the raw JsonDeserializer type the result is returned as Object.
     */
    public Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
    {
        return parseShading(paramJsonElement, paramType, paramJsonDeserializationContext);
    }

    /**
     * Returns its argument unchanged, so readVector rethrows the very exception it caught.
     */
    private static JsonParseException passThrough(JsonParseException paramException)
    {
        return paramException;
    }

    /**
     * Target of each string site until its first call: args hold the site's int and long, the
     * string is decrypted once, and the site is relinked to a constant so later calls skip
     * decryption.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
    {
        String str = decryptString(((Integer)paramArrayOfObject[(-1911006051 ^ -1911006051)]).intValue(), ((Long)paramArrayOfObject[(1269053170 ^ 1269053171)]).longValue());
        MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
        Class[] arrayOfClass = new Class[-1749909346 ^ -1749909348];
        arrayOfClass[(-1017952336 ^ -1017952336)] = Integer.TYPE;
        arrayOfClass[(1167563475 ^ 1167563474)] = Long.TYPE;
        // The int and long parameters are dropped at position 0 so the constant handle matches the
        // site's (int, long) String type.
        paramMutableCallSite.setTarget(MethodHandles.dropArguments(localMethodHandle, -1616071526 ^ -1616071526, arrayOfClass));
        return str;
    }

    // Decrypts one table entry on first use, with a cipher kept per thread.
    private static String decryptString(int paramInt, long paramLong)
    {
        try
        {
            // The table index is paramInt XORed with the low bits of paramLong and a fixed
            // constant, so both arguments must match the site's pair.
            int i = paramInt ^ (int)(paramLong & (0x44ea3dc5d5581c6bL ^ 0x44ea3dc5d5586394L)) ^ (-1047064260 ^ -1047064091);
            Object[] arrayOfObject;
            byte[] arrayOfByte;
            byte[] arrayOfByte1;
            // Decrypts only on a cache miss; later calls with the same index return the stored
            // string.
            if (decryptedStrings[i] == null)
            {
                try
                {
                    // Cipher objects are keyed by the current thread's id.
                    Long localLong1 = Long.valueOf(Thread.currentThread().getId());
                    if ((arrayOfObject = (Object[])threadCiphers.get(localLong1)) == null)
                    {
                        arrayOfObject = new Object[634066862 ^ 634066861];
                        arrayOfObject[(-1059892225 ^ -1059892225)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arrayOfObject[(2102558400 ^ 2102558401)] = SecretKeyFactory.getInstance("DES");
                        arrayOfObject[(682906097 ^ 682906099)] = new IvParameterSpec(new byte[1893205287 ^ 1893205295]);
                        threadCiphers.put(localLong1, arrayOfObject);
                    }
                }
                catch (Exception localException1)
                {
                    throw new RuntimeException("", localException1);
                }
                // Builds the second-pass key from paramLong, byte by byte, the same way the static
                // block builds its key from l.
                arrayOfByte = new byte[-391642695 ^ -391642703];
                arrayOfByte[(274108485 ^ 274108485)] = ((byte)(int)(paramLong >>> (840970678 ^ 840970638)));
                int j = -1030889120 ^ -1030889119;
                while (j < (-475526198 ^ -475526206))
                {
                    arrayOfByte[j] = ((byte)(int)(paramLong << j * (113013192 ^ 113013184) >>> (403749620 ^ 403749580)));
                    j++;
                    if (assertionsOff)
                        throw null;
                }
                DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
                SecretKey localSecretKey = ((SecretKeyFactory)arrayOfObject[(943466195 ^ 943466194)]).generateSecret(localDESKeySpec);
                ((Cipher)arrayOfObject[(-372651055 ^ -372651055)]).init(-317844364 ^ -317844362, localSecretKey, (IvParameterSpec)arrayOfObject[(1801186441 ^ 1801186443)]);
                arrayOfByte1 = encryptedStrings[i].getBytes("ISO-8859-1");
                // The second pass reuses decodeBytes on the DES plaintext and fills the cache
                // slot.
                decryptedStrings[i] = decodeBytes(((Cipher)arrayOfObject[(1206263274 ^ 1206263274)]).doFinal(arrayOfByte1));
            }
            return decryptedStrings[i];
        }
        catch (Throwable localThrowable)
        {
            throw rethrow(localThrowable);
        }
    }

    /**
     * Returns the default object itself, not a new one, when the key is absent; otherwise the
     * value must be a JSON array of exactly the expected size.
     */
    private javax.vecmath.Q readVector(JsonObject paramJsonObject, String paramString, javax.vecmath.Q paramQ)
    {
        long l = key ^ (0xe7b7d7872b523ffL ^ 0xe7b2446cb510b73L);
        try
        {
            if (!paramJsonObject.has(paramString))
            {
                if (assertionsOff)
                    throw null;
                return paramQ;
            }
        }
        catch (JsonParseException localJsonParseException1)
        {
            try
            {
                throw passThrough(localJsonParseException1);
            }
            catch (JsonParseException localJsonParseException2)
            {
                throw passThrough(localJsonParseException2);
            }
        }
        // Passes the key to JsonUtil.requireArray and works on the JsonArray it returns.
        JsonArray localJsonArray = JsonUtil.requireArray(paramJsonObject, paramString);
        int j;
        try
        {
            j = localJsonArray.size();
            if (j != (-1647262361 ^ -1647262364))
            {
                if (assertionsOff)
                    throw null;
                // The message joins two decrypted fragments around the key name and the actual
                // array size.
                throw new JsonParseException(stringSite3(1373826876 ^ 1373821305, 0xb6e3372488fc2b69L ^ 0xcb1eb5a50c64cae9L ^ l) + paramString + stringSite4(1727521166 ^ 1727517793, 0x47815a52df547188L ^ 0x36ba0f670f6313a6L ^ l) + localJsonArray.size());
            }
            // j is reset to the fixed element count used to size the float array.
            j = 1905826699 ^ 1905826696;
        }
        catch (JsonParseException localJsonParseException3)
        {
            try
            {
                throw passThrough(localJsonParseException3);
            }
            catch (JsonParseException localJsonParseException4)
            {
                throw passThrough(localJsonParseException4);
            }
        }
        float[] arrayOfFloat = new float[j];
        int k = 1635713873 ^ 1635713873;
        while (k < arrayOfFloat.length)
        {
            // Each element goes through JsonUtil.requireFloat with a label built from the key and
            // the index k.
            arrayOfFloat[k] = JsonUtil.requireFloat(localJsonArray.get(k), paramString + "" + k + "");
            k++;
        }
        return new javax.vecmath.Q(arrayOfFloat);
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is the bootstrapHandle1
     * method, with lookup, site and name bound in front and the call's own arguments collected
     * into an Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
    {
        MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
        try
        {
            // asCollector packs the site's trailing arguments (here the int and long) into the
            // Object[] parameter.
            MethodHandle localMethodHandle = bootstrapHandle1().asCollector(Object[].class, paramMethodType.parameterCount());
            Object[] arrayOfObject = new Object[-750781943 ^ -750781942];
            arrayOfObject[(-935267513 ^ -935267513)] = paramLookup;
            arrayOfObject[(-1927208711 ^ -1927208712)] = localMutableCallSite;
            arrayOfObject[(-812999290 ^ -812999292)] = paramString;
            // insertArguments binds the three leading values, and explicitCastArguments adapts the
            // Object return and boxed arguments to the site's exact type.
            localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle, -1122843356 ^ -1122843356, arrayOfObject), paramMethodType));
        }
        catch (Exception localException)
        {
            throw new RuntimeException("" + "" + paramString + "" + paramMethodType.toString(), localException);
        }
        if (assertionsOff)
            throw null;
        return localMutableCallSite;
    }

    /**
     * T is inferred as RuntimeException at each call site and the cast is erased, so the original
     * throwable, checked or not, is thrown as is; the declared return lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
            throws T
    {
        throw (T)paramThrowable;
    }

    /**
     * Cell 0 caches the site; on first use it is built by calling the bootstrapHandle0 method with
     * a lookup, a name and the (int, long) String type, and a LinkageError is cached instead so
     * later calls throw the same error.
     */
    private static String stringSite0(int paramInt, long paramLong)
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(0);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(0, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(0, null, localLinkageError);
            }
        try
        {
            // invokeExact needs exactly an int, a long and a String result, which the cast and
            // argument types here supply.
            return (String)((CallSite)localLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the bootstrapType0 signature;
     * reflective failures are converted to a LinkageError by failure.
     */
    private static MethodHandle bootstrapHandle0()
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(1);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ShadingDeserializer.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException localReflectiveOperationException)
            {
                localLinkage = Linkage.keep(1, null, Linkage.failure(localReflectiveOperationException));
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(1, null, localLinkageError);
            }
        MethodHandle localMethodHandle = (MethodHandle)localLinkage.get();
        return localMethodHandle;
    }

    /**
     * The shape (Lookup, String, MethodType) CallSite, which bootstrap has.
     */
    private static MethodType bootstrapType0()
    {
        Class[] arrayOfClass = new Class[0xf8567425 ^ 0xf8567426];
        arrayOfClass[(0x7aed95df ^ 0x7aed95df)] = MethodHandles.Lookup.class;
        int i = 0x1f316aa7 ^ 0x1f316aa6;
        arrayOfClass[i] = String.class;
        arrayOfClass[(0x45a91a97 ^ 0x45a91a95)] = MethodType.class;
        MethodType localMethodType = MethodType.methodType(CallSite.class, arrayOfClass);
        return localMethodType;
    }

    /**
     * The shape (int, long) String shared by every stringSite method and by the relinked constant
     * target.
     */
    private static MethodType bootstrapType1()
    {
        Class[] arrayOfClass = new Class[0xce690d29 ^ 0xce690d2b];
        arrayOfClass[(0xc66675b8 ^ 0xc66675b8)] = Integer.TYPE;
        arrayOfClass[(0x76b772de ^ 0x76b772df)] = Long.TYPE;
        MethodType localMethodType = MethodType.methodType(String.class, arrayOfClass);
        return localMethodType;
    }

    /**
     * Same scheme as stringSite0, cached in cell 2.
     */
    private static String stringSite1(int paramInt, long paramLong)
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(2);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(2, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(2, null, localLinkageError);
            }
        try
        {
            return (String)((CallSite)localLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Same scheme as stringSite0, cached in cell 3.
     */
    private static String stringSite2(int paramInt, long paramLong)
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(3);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(3, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(3, null, localLinkageError);
            }
        try
        {
            return (String)((CallSite)localLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Same scheme as stringSite0, cached in cell 4.
     */
    private static String stringSite3(int paramInt, long paramLong)
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(4);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(4, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(4, null, localLinkageError);
            }
        try
        {
            return (String)((CallSite)localLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Same scheme as stringSite0, cached in cell 5.
     */
    private static String stringSite4(int paramInt, long paramLong)
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(5);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(5, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(5, null, localLinkageError);
            }
        try
        {
            return (String)((CallSite)localLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Cell 6 caches a handle to the static method with the bootstrapType2 signature, which
     * bootstrap adapts for each call site.
     */
    private static MethodHandle bootstrapHandle1()
    {
        Linkage localLinkage = (Linkage)Linkage.cells.get(6);
        if (localLinkage == null)
            try
            {
                localLinkage = Linkage.keep(6, MethodHandles.lookup().findStatic(ShadingDeserializer.class, "", bootstrapType2()), null);
            }
            catch (ReflectiveOperationException localReflectiveOperationException)
            {
                localLinkage = Linkage.keep(6, null, Linkage.failure(localReflectiveOperationException));
            }
            catch (LinkageError localLinkageError)
            {
                localLinkage = Linkage.keep(6, null, localLinkageError);
            }
        MethodHandle localMethodHandle = (MethodHandle)localLinkage.get();
        return localMethodHandle;
    }

    /**
     * The shape (Lookup, MutableCallSite, String, Object[]) Object, which bootstrapConstant has.
     */
    private static MethodType bootstrapType2()
    {
        Class[] arrayOfClass = new Class[0x3fab7f96 ^ 0x3fab7f92];
        arrayOfClass[(0xb288c456 ^ 0xb288c456)] = MethodHandles.Lookup.class;
        arrayOfClass[(0x3f063c42 ^ 0x3f063c43)] = MutableCallSite.class;
        arrayOfClass[(0xdaed6eaa ^ 0xdaed6ea8)] = String.class;
        arrayOfClass[(0xe0aeb742 ^ 0xe0aeb741)] = Object[].class;
        MethodType localMethodType = MethodType.methodType(Object.class, arrayOfClass);
        return localMethodType;
    }

    // Lazily linked call sites and method handles, one cell each.
    private static final class Linkage
    {
        /**
         * keep builds each instance with either a value and a null error or a null value and an
         * error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object paramObject, LinkageError paramLinkageError)
        {
            this.value = paramObject;
            this.error = paramLinkageError;
        }

        static Linkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
        {
            // compareAndSet lets only the first writer fill a cell; a thread that lost the race
            // gets the stored instance, so all callers see the same call site or error.
            cells.compareAndSet(paramInt, null, new Linkage(paramObject, paramLinkageError));
            return (Linkage)cells.get(paramInt);
        }

        Object get()
        {
            // A stored error is thrown again on every get, not just the first.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle paramMethodHandle, Object... paramArrayOfObject)
        {
            try
            {
                Object localObject = paramMethodHandle.invokeWithArguments(paramArrayOfObject);
                if (!(localObject instanceof CallSite))
                    throw new ClassCastException();
                // paramArrayOfObject[2] is the MethodType passed after the lookup and name, and
                // the new site's target must have exactly that type.
                if (!((CallSite)localObject).getTarget().type().equals(paramArrayOfObject[2]))
                    throw new WrongMethodTypeException();
                return localObject;
            }
            catch (Error localError)
            {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw localError;
            }
            catch (Throwable localThrowable)
            {
                throw new BootstrapMethodError(localThrowable);
            }
        }

        static Object constant(MethodHandle paramMethodHandle, Object... paramArrayOfObject)
        {
            try
            {
                if ((paramMethodHandle.type().parameterCount() < (0x37b1db45 ^ 0x37b1db47)) || (paramMethodHandle.type().parameterType(0x7d0f9fdd ^ 0x7d0f9fdd) != MethodHandles.Lookup.class))
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class)paramArrayOfObject[(0xf7071174 ^ 0xf7071176)]).invoke(paramMethodHandle.invokeWithArguments(paramArrayOfObject));
            }
            catch (Error localError)
            {
                throw localError;
            }
            catch (Throwable localThrowable)
            {
                throw new BootstrapMethodError(localThrowable);
            }
        }

        /**
         * Uses a cause that is already a LinkageError as is; otherwise picks the matching error
         * for illegal access, missing method or missing field, with IncompatibleClassChangeError
         * for any other case.
         */
        static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
        {
            Object localObject;
            if ((paramReflectiveOperationException.getCause() instanceof LinkageError))
                return (LinkageError)paramReflectiveOperationException.getCause();
            localObject = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
            if ((paramReflectiveOperationException instanceof IllegalAccessException))
                localObject = new IllegalAccessError(paramReflectiveOperationException.getMessage());
            if ((paramReflectiveOperationException instanceof NoSuchMethodException))
                localObject = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
            if ((paramReflectiveOperationException instanceof NoSuchFieldException))
                localObject = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
            ((LinkageError)localObject).initCause((paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause()));
            return (LinkageError)localObject;
        }

        static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
                throws T
        {
            // Same unchecked rethrow as the outer rethrow, used after a failed invokeExact.
            throw (T)paramThrowable;
        }

        /**
         * Seven cells: 0 and 2 to 5 hold call sites for the string sites, 1 and 6 hold bootstrap
         * method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(7);
    }

}
