/*
 * Subclass of LabelInfo whose formatText and toLabel each return a string taken from a
 * DES-encrypted table through a call site that is linked once. The static block decrypts the
 * packed table into encryptedStrings; decryptString20 then decrypts one entry again with the key
 * passed in and caches it. formatTextSite and toLabelSite each build their own site through
 * bootstrapCallSite5, whose target is bound to the handle from bootstrapConstantHandle; that
 * method is looked up by the same signature as bootstrapConstant25, which decrypts on the first
 * call and relinks the site to a constant. CallSiteLinkage keeps every linked site, handle or
 * linkage failure in one of four cells, so all later calls reuse the first result.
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

/**
 * Adds no state of its own; the constructor passes all three values straight to LabelInfo.
 */
final class StringDecryptor28 extends LabelInfo
{

    /**
     * Class-wide base key; the table key and the key arguments in formatText and toLabel are each
     * this value XORed with a literal.
     */
    private static final long cipherKey = Bootstrap3.forClass(0x3c470ad88219e4cbL ^ 0x2653b9836190f6f7L,
            0x80f078e32686f284L ^ 0xfbc05442d1a716e2L, MethodHandles.lookup().lookupClass())
            .derive(0xf57a8838159efb3aL ^ 0xf57a5dc24182cc9cL);
    /**
     * Thread id to that thread's cipher, key factory and IV; decryptString20 creates the set on a
     * thread's first cache miss.
     */
    private static final Map cipherCache;
    /**
     * Lazily filled; a null slot means that entry has not been decrypted yet.
     */
    private static final String decryptedCache[];
    private static final String encryptedStrings[];
    public static boolean assertionsDisabled;

    // Decrypts the packed string table once when the class is loaded
    static 
    {
        String str;
        Cipher cipher1;
        int i;
        int k1;
        int l1;
        String s1;
        int i2;
        int j2;
        try
        {
            String s = "";
            // Created before anything else so it exists before any call can reach decryptString20.
            cipherCache = new HashMap(-1206901466 ^ -1206901461);
            // The table key is derived from cipherKey, so changing either one breaks every entry.
            long l = cipherKey ^ (0xb020674841ee5fa0L ^ 0xb020084e5d1afdb7L);
            Cipher cipher;
            cipher1 = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            i = 1451467985 ^ 1451467987;
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            // The DES key bytes are taken from the long, most significant byte first
            byte abyte0[] = new byte[-2087451891 ^ -2087451899];
            // The leading key byte comes from a right shift of the long.
            abyte0[1925085702 ^ 1925085702] = (byte)(int)(l >>> (690754463 ^ 690754471));
            int k;
            for(k = -954494017 ^ -954494018; k < (-1809443535 ^ -1809443527); k++)
            {
                // Each later byte shifts the long left by an amount that grows with k, then back
                // right, taking a different part of the long.
                abyte0[k] = (byte)(int)(l << k * (427874989 ^ 427874981) >>> (338524573 ^ 338524581));
                if(assertionsDisabled)
                {
                    throw null;
                }
            }

            // Initialises the table cipher with mode i, the DES key built above and the IV.
            cipher1.init(i, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[-287430351 ^ -287430343]));
            encryptedStrings = new String[1146448043 ^ 1146448041];
            k1 = -400365248 ^ -400365248;
            str = s;
            l1 = str.length();
            // Length of the first chunk, which has no length char in front of it.
            i2 = -732905288 ^ -732905320;
            // The increment at the top of the loop skips each length char, so j2 starts one step
            // before the first chunk.
            j2 = 411995367 ^ -411995368;
            // Each chunk is followed by a char holding the length of the next chunk
            do
            {
                // Steps over the length char, or onto the start for the first chunk.
                j2++;
                s1 = str.substring(j2, j2 + i2);
                int j = -702599680 ^ 702599679;
                if(assertionsDisabled)
                {
                    throw null;
                }
                // Decrypts one chunk, decodes it to chars and interns it as one table entry.
                String s2 = decodeModifiedUtf8(cipher1.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                if(assertionsDisabled)
                {
                    throw null;
                }
                encryptedStrings[k1++] = s2;
                // Advances j2 past the chunk to the next length char; reaching the end of str ends
                // the loop.
                if((j2 = j2 + i2) >= l1)
                {
                    break;
                }
                // The next chunk's length is the numeric value of this char.
                i2 = str.charAt(j2);
                if(assertionsDisabled)
                {
                    throw null;
                }
            } while(true);
            // The cache is separate from the table and starts empty.
            decryptedCache = new String[-2057203821 ^ -2057203823];
            if(assertionsDisabled)
            {
                throw null;
            }
        }
        catch(Throwable t)
        {
            // Any failure leaves the static block unchanged, so the class fails to initialise.
            throw rethrow(t);
        }
    }

    StringDecryptor28(String s, float f, float f1)
    {
        super(s, f, f1);
    }

    /**
     * Turns decrypted bytes into chars using one-, two- and three-byte sequences.
     */
    private static String decodeModifiedUtf8(byte abyte0[])
    {
        // Counts the chars written so far; the result is trimmed to this count.
        int i = -1029095917 ^ -1029095917;
        char ac[] = new char[abyte0.length];
        for(int j = -877470333 ^ -877470333; j < ac.length; j++)
        {
            int k;
            // Masking makes the byte unsigned; below the first threshold it is a char by itself.
            if((k = abyte0[j] & (-865898698 ^ -865898551)) < (1894794182 ^ 1894793990))
            {
                ac[i++] = (char)k;
            } else
            if(k < (-619785145 ^ -619785049))
            {
                // Two-byte lead: its low bits form the high part and the following byte the low
                // part.
                char c = (char)((char)(k & (364733435 ^ 364733412)) << (2038173003 ^ 2038173005));
                j++;
                char c2 = (char)(c | (char)(abyte0[j] & (106181186 ^ 106181245)));
                ac[i++] = c2;
            } else
            if(j < abyte0.length - (-135561487 ^ -135561485))
            {
                // Three-byte lead, decoded only when two more bytes remain; otherwise the bytes
                // are skipped and no char is written.
                char c1 = (char)((char)(k & (-169433051 ^ -169433046)) << (-1830658304 ^ -1830658292));
                j++;
                c1 |= (char)((char)(abyte0[j] & (71048875 ^ 71048852)) << (715120145 ^ 715120151));
                j++;
                char c3 = (char)(c1 | (char)(abyte0[j] & (214643327 ^ 214643264)));
                ac[i++] = c3;
            }
            if(assertionsDisabled)
            {
                throw null;
            }
        }

        // Uses only the i chars actually written.
        return new String(ac, -1653053204 ^ -1653053204, i);
    }

    private static String decryptString20(int i, long l)
    {
        try
        {
            // The slot is the index XORed with the low bits of the key and a constant, so the pair
            // from the caller must match.
            int j = i ^ (int)(l & (0x4a29b4aad1934f77L ^ 0x4a29b4aad1933088L)) ^ (-232692499 ^ -232693197);
            // Each slot is decrypted once; later calls go straight to the cached string.
            if(decryptedCache[j] == null)
            {
                Object aobj[];
label0:
                {
                    // Cipher objects are cached per thread
                    try
                    {
                        // Cipher objects are kept per thread, looked up by the current thread's
                        // id.
                        Long long1 = Long.valueOf(Thread.currentThread().getId());
                        aobj = (Object[])cipherCache.get(long1);
                        if(aobj != null)
                        {
                            // When this thread already has its set, creating a new one is skipped.
                            break label0;
                        }
                        // The array holds the cipher, key factory and IV at the positions read
                        // back below.
                        aobj = new Object[-1046321986 ^ -1046321987];
                        aobj[1986615958 ^ 1986615958] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[-316598441 ^ -316598442] = SecretKeyFactory.getInstance("DES");
                        aobj[-2124758417 ^ -2124758419] = new IvParameterSpec(new byte[-766368026 ^ -766368018]);
                        cipherCache.put(long1, aobj);
                    }
                    catch(Exception exception)
                    {
                        // A missing algorithm or provider is wrapped as one unchecked failure.
                        throw new RuntimeException("", exception);
                    }
                    if(assertionsDisabled)
                    {
                        throw null;
                    }
                }
                // Key bytes from the key argument, using the same layout as in the static block.
                byte abyte0[] = new byte[-854389708 ^ -854389700];
                abyte0[1178703298 ^ 1178703298] = (byte)(int)(l >>> (-1728688770 ^ -1728688826));
                for(int k = -1365080226 ^ -1365080225; k < (18246672 ^ 18246680); k++)
                {
                    abyte0[k] = (byte)(int)(l << k * (775203700 ^ 775203708) >>> (-534982304 ^ -534982312));
                    if(assertionsDisabled)
                    {
                        throw null;
                    }
                }

                // Key and cipher are set up again on every miss, because each slot has its own
                // key.
                DESKeySpec deskeyspec = new DESKeySpec(abyte0);
                SecretKey secretkey = ((SecretKeyFactory)aobj[889022380 ^ 889022381]).generateSecret(deskeyspec);
                ((Cipher)aobj[-1864273944 ^ -1864273944]).init(689769471 ^ 689769469, secretkey, (IvParameterSpec)aobj[1615514666 ^ 1615514664]);
                // ISO-8859-1 turns each stored char back into exactly one ciphertext byte.
                byte abyte1[] = encryptedStrings[j].getBytes("ISO-8859-1");
                // The decoded string is cached, so the cipher work runs only once per slot.
                decryptedCache[j] = decodeModifiedUtf8(((Cipher)aobj[1050689378 ^ 1050689378]).doFinal(abyte1));
            }
            // Returns the cached string whether it was just decrypted or already there.
            return decryptedCache[j];
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    @Override
    public String formatText()
    {
        // Passes an index and a key derived from cipherKey; once the site has been relinked, these
        // arguments are ignored.
        return formatTextSite(665227761 ^ 665242585, 0xacf7d1997da1ef9cL ^ 0x97cb438ad2e9e022L ^ (cipherKey ^ (0x72cc4d3e3bc90d93L ^ 0x72cc4178e82e2582L)));
    }

    private static CallSite bootstrapCallSite5(MethodHandles.Lookup lookup, String s, MethodType methodtype)
    {
        // A mutable site so bootstrapConstant25 can replace its target after the first call.
        MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
        try
        {
            // A handle to a static method with bootstrapConstant25's signature, cached in cell 3.
            MethodHandle methodhandle = bootstrapConstantHandle();
            // Packs the site's own arguments into the trailing Object[].
            methodhandle = methodhandle.asCollector(Object[].class, methodtype.parameterCount());
            // The lookup, the site and the name are bound in front, in the order the target method
            // declares them.
            Object aobj[] = new Object[264108805 ^ 264108806];
            aobj[1329707260 ^ 1329707260] = lookup;
            aobj[1641048656 ^ 1641048657] = mutablecallsite;
            aobj[-18150528 ^ -18150526] = s;
            MethodHandle methodhandle1 = MethodHandles.insertArguments(methodhandle, 1929936673 ^ 1929936673, aobj);
            // Adapts the bound handle to the site's declared (int, long) to String type.
            methodhandle1 = MethodHandles.explicitCastArguments(methodhandle1, methodtype);
            mutablecallsite.setTarget(methodhandle1);
        }
        catch(Exception exception)
        {
            // Failures are wrapped with the site's name and type in the message.
            throw new RuntimeException((new StringBuilder()).append("").append("").append(s).append("").append(methodtype.toString()).toString(), exception);
        }
        if(assertionsDisabled)
        {
            throw null;
        }
        return mutablecallsite;
    }

    /**
     * The unchecked cast throws the original throwable as it is; the return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
        throws T
    {
        throw (T)t;
    }

    private static String formatTextSite(int i, long l)
    {
        // Cell 0 holds the site used by formatText.
        CallSiteLinkage callsitelinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if(callsitelinkage == null)
        {
            try
            {
                // Runs the bootstrap handle with a lookup, a name and the (int, long) to String
                // type; site rejects any result that is not a CallSite of that type.
                Object obj = CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType());
                // keep stores only into an empty cell, so threads racing on the first call all end
                // up with the same site.
                callsitelinkage = CallSiteLinkage.keep(0, obj, null);
            }
            catch(LinkageError linkageerror)
            {
                // A linkage failure is stored instead of a site, so every later call rethrows it
                // rather than retrying.
                callsitelinkage = CallSiteLinkage.keep(0, null, linkageerror);
            }
        }
        try
        {
            // invokeExact needs exactly (int, long) returning String, which matches the type
            // checked in site.
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            // Any throwable, checked or not, passes through unchanged.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapCallSiteHandle()
    {
        // Cell 1 holds the bootstrap handle that both sites share.
        CallSiteLinkage callsitelinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if(callsitelinkage == null)
        {
            try
            {
                MethodHandle methodhandle = MethodHandles.lookup().findStatic(StringDecryptor28.class, "", bootstrapCallSiteType());
                callsitelinkage = CallSiteLinkage.keep(1, methodhandle, null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                // Reflective failures become the matching LinkageError before they are stored.
                callsitelinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(1, null, linkageerror);
            }
        }
        // get throws the stored error if linking failed.
        return (MethodHandle)callsitelinkage.get();
    }

    private static MethodType bootstrapCallSiteType()
    {
        Class aclass[] = {
            MethodHandles.Lookup.class, String.class, MethodType.class
        };
        // Signature of the bootstrap method: lookup, name and type in, CallSite out.
        return MethodType.methodType(CallSite.class, aclass);
    }

    private static MethodType decryptStringType()
    {
        Class aclass[] = {
            Integer.TYPE, Long.TYPE
        };
        // The type every string site has: int index and long key in, String out.
        return MethodType.methodType(String.class, aclass);
    }

    private static String toLabelSite(int i, long l)
    {
        // Cell 2 is toLabel's own site, kept apart from formatText's so each caches its own
        // string.
        CallSiteLinkage callsitelinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
        if(callsitelinkage == null)
        {
            try
            {
                Object obj = CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType());
                callsitelinkage = CallSiteLinkage.keep(2, obj, null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(2, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapConstantHandle()
    {
        // Cell 3 holds the handle that bootstrapCallSite5 binds as each site's first target.
        CallSiteLinkage callsitelinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
        if(callsitelinkage == null)
        {
            try
            {
                MethodHandle methodhandle = MethodHandles.lookup().findStatic(StringDecryptor28.class, "", bootstrapConstantType());
                callsitelinkage = CallSiteLinkage.keep(3, methodhandle, null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                callsitelinkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(3, null, linkageerror);
            }
        }
        return (MethodHandle)callsitelinkage.get();
    }

    private static MethodType bootstrapConstantType()
    {
        Class aclass[] = {
            MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
        };
        // Matches bootstrapConstant25: lookup, site, name and the collected arguments.
        return MethodType.methodType(Object.class, aclass);
    }

    // Resolves the string on first call and relinks the call site to a constant
    private static Object bootstrapConstant25(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object aobj[])
    {
        // The collected arguments are the site's int index followed by its long key.
        String obj = decryptString20(((Integer)aobj[730749256 ^ 730749256]).intValue(), ((Long)aobj[-1158374587 ^ -1158374588]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, obj);
        Class aclass[] = new Class[-1639888261 ^ -1639888263];
        aclass[747975097 ^ 747975097] = Integer.TYPE;
        aclass[63217240 ^ 63217241] = Long.TYPE;
        // Dropping both parameters gives a constant target of the site's type, so later calls skip
        // decryption.
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, -524580992 ^ -524580992, aclass));
        // The first call returns the string directly; only later calls use the new target.
        return obj;
    }

    @Override
    public String toLabel()
    {
        // Same path as formatText, but through its own site and with its own index and key.
        return toLabelSite(-764647044 ^ -764654539, 0xfc2a68935edb9db9L ^ 0x8cc7b8c002f70d72L ^ (cipherKey ^ (0x64b758a6cdf55915L ^ 0x64b74925e4579111L)));
    }

    /**
     * Holds one linked value or the error from linking it; instances are never changed after
     * creation.
     */
    private static final class CallSiteLinkage
    {

        /**
         * Four cells: 0 formatText's site, 1 the bootstrap handle, 2 toLabel's site, 3 the
         * first-call handle.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        static CallSiteLinkage keep(int i, Object obj, LinkageError linkageerror)
        {
            // compareAndSet only replaces null, so a thread that loses the race reads back the
            // winner's entry.
            cells.compareAndSet(i, null, new CallSiteLinkage(obj, linkageerror));
            return (CallSiteLinkage)cells.get(i);
        }

        Object get()
        {
            // A stored error is thrown on every access, not only the first.
            if(error != null)
            {
                throw error;
            } else
            {
                return value;
            }
        }

        static Object site(MethodHandle methodhandle, Object... aobj)
        {
            Object obj;
            try
            {
                // aobj holds the lookup, name and expected type; the bootstrap's result is checked
                // against the type at index 2.
                Object obj1 = methodhandle.invokeWithArguments(aobj);
                if(!(obj1 instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type exactly, or linking fails.
                if(!((CallSite)obj1).getTarget().type().equals(aobj[2]))
                {
                    throw new WrongMethodTypeException();
                }
                obj = obj1;
            }
            catch(Error error1)
            {
                // Errors pass through as they are; any other throwable is wrapped as a
                // BootstrapMethodError.
                throw error1;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
            return obj;
        }

        static Object constant(MethodHandle methodhandle, Object... aobj)
        {
            Object obj;
            try
            {
                // Requires the handle to take at least two parameters with a Lookup first, then
                // casts its result through the identity of the class at args[2].
                if(methodhandle.type().parameterCount() < 2 || methodhandle.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                Object obj1 = methodhandle.invokeWithArguments(aobj);
                Class class1 = (Class)aobj[2];
                Object obj2 = MethodHandles.identity(class1).invoke(obj1);
                obj = obj2;
            }
            catch(Error error1)
            {
                throw error1;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
            return obj;
        }

        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception)
        {
            // A cause that is already a LinkageError is returned as it is.
            if(reflectiveoperationexception.getCause() instanceof LinkageError)
            {
                return (LinkageError)reflectiveoperationexception.getCause();
            }
            // Starts from a general IncompatibleClassChangeError and replaces it with the error
            // that fits the kind of reflective failure.
            LinkageError linkageerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
            if(reflectiveoperationexception instanceof IllegalAccessException)
            {
                linkageerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
            }
            if(reflectiveoperationexception instanceof NoSuchMethodException)
            {
                linkageerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
            }
            if(reflectiveoperationexception instanceof NoSuchFieldException)
            {
                linkageerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
            }
            Throwable throwable;
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            if(reflectiveoperationexception.getCause() != null)
            {
                throwable = reflectiveoperationexception.getCause();
            } else
            {
                throwable = reflectiveoperationexception;
            }
            linkageerror.initCause(throwable);
            return linkageerror;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T
        {
            // Same unchecked rethrow as in the outer class.
            throw (T)throwable;
        }

        CallSiteLinkage(Object obj, LinkageError linkageerror)
        {
            value = obj;
            error = linkageerror;
        }
    }

}
