/*
 * Maps blend-mode names and numeric kinds to render-state settings, and gets the names it compares
 * against by decrypting DES-encrypted table entries through lazily linked call sites. The static
 * initializers derive a 64-bit seed, build a DES key from it and decrypt the packed table into
 * strings. decryptString then decrypts one entry again with a key taken from its data argument and
 * caches the result. Each decryptSiteN links a MutableCallSite once, and LinkCell keeps that call
 * site, or the linkage error, in a shared atomic array. The site's first call decrypts the string
 * and then relinks the site to return it as a constant.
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

public class StringDecryptor4 {
    /**
     * These are the codes that lookupKind returns and drawFaded switches on. kindAlt has the same
     * value 1 as kindFirst, so only kindFirst is used as a case label.
     */
    public static final int kindFirst = 1;
    public static final int kindAlt = 1;
    public static final int kindSecond = 2;
    public static final int kindThird = 3;
    public static final int kindFourth = 4;
    public static final int kindFifth = 5;
    public static final int kindSixth = 6;
    public static final int kindSeventh = 7;
    public static final int kindEighth = 8;
    public static final int kindNone = 0;

    /**
     * Holds the table after the first decryption pass. decryptString decrypts each entry a second
     * time, indexed by the key it computes.
     */
    private static final String[] strings;

    /**
     * Holds the fully decrypted strings, one slot per table index, filled lazily by decryptString.
     * Its length of 10 bounds the valid key range to 0..9.
     */
    private static final String[] cache;

    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple.
     * decryptString creates the triple the first time it runs on a given thread.
     */
    private static final Map<Long, Object[]> threadKeys;

    /**
     * Both the static table key and the mask in lookupKind are derived from this value, so a
     * different seed yields different keys.
     */
    private static final long seed;
    static {
        // Each operand is written as the XOR of two literals, and only the folded values reach
        // Bootstrap3. lookupClass() passes this class in as well.
        long t = 0xbfdef35b69601e2L ^ 0x527e36dd07ba0ac7L;
        long ac = 0xef0d29a399b7834cL ^ 0x955bbff861331d4bL;
        long cm = 0xcc4313f039cf9a0dL ^ 0xcc431af9cfc28f14L;
        seed = Bootstrap3.create(t, ac, MethodHandles.lookup().lookupClass())
                .scale(cm);
    }

    // 시드로 DES 키를 만들어 암호화된 문자열 테이블을 복호화
    static {
        try {
            threadKeys = new HashMap<>(13);
            long sd = seed ^ (0x8e9e505d84e7fb50L ^ 0x8e9e0f386a80de87L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is the value of Cipher.DECRYPT_MODE.
            int decryptMode = 2;
            SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
            byte[] kb = new byte[8];
            // Splits sd big-endian into key bytes. Shifting left by i*8 and then unsigned right by
            // 56 isolates byte i counted from the top. For example, 0x0102030405060708 gives
            // {1,2,3,4,5,6,7,8}.
            kb[0] = (byte)(sd >>> 56);
            for(int i=1;i<8;i++) {
                kb[i] = (byte)(sd << (i*8) >>> 56);
            }
            DESKeySpec ks = new DESKeySpec(kb);
            // The IV is all zero bytes, so each string decrypts on its own with no chaining from
            // earlier strings.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            SecretKey key = kf.generateSecret(ks);
            cipher.init(decryptMode, key, iv);

            int i = 0;
            String[] results = new String[10];
            String input = "";
            int inputLen = input.length();
            // The first record's length is fixed here. Each later record is one length char
            // followed by that many chars, which are read as ISO-8859-1 bytes.
            int length = 24;
            for (int j = 0; ; j++) {
                String decoded = input.substring(j, j + length);
                // Despite its name, enc holds the decrypted text. It is interned so that equal
                // entries share one instance.
                String enc =  decodeChars(cipher.doFinal(decoded.getBytes("ISO-8859-1"))).intern();
                // i is not reset between the two loops, so the second segment continues filling
                // results where the first stopped. Both segments together must fit the 10 slots.
                results[i++] = enc;
                j += length;
                if (j >= inputLen) break;
                // After j += length, j points at the next length char. The loop's j++ then steps
                // past that char before the next substring is taken.
                length = input.charAt(j);
            }

            // 두 번째 구간도 같은 방식으로 이어서 복호화
            input = "";
            inputLen = input.length();
            // The second segment uses the same record format, but its first record is 16 chars
            // long.
            length = 16;
            for (int j = 0; ; j++) {
                String decoded = input.substring(j, j + length);
                String enc =  decodeChars(cipher.doFinal(decoded.getBytes("ISO-8859-1"))).intern();
                results[i++] = enc;
                j += length;
                if (j >= inputLen) break;
                length = input.charAt(j);
            }
            strings = results;
            cache = new String[10];
        } catch (Throwable e) {
            // An exception from a static initializer that is not an Error reaches callers wrapped
            // in ExceptionInInitializerError. After that, the class cannot be used.
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets the blend factors and color for a kind, then calls RenderState.apply. When
     * Flags.state() is nonzero it returns early and applies nothing. Kinds 0, 1 and 8 put alpha
     * into the color's alpha channel. Kinds 2 and 4 to 7 put it into RGB with alpha 1, and kind 3
     * puts it into all four channels.
     */
    public static void drawFaded(int type, float alpha) {
        // 상태 값이 0이 아니면 아무것도 하지 않음
        int state = Flags.state();
        if (state != 0) return;
        
        switch (type) {
            case kindNone:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(770, 771);
                RenderState.color(1f, 1f, 1f, alpha);
                break;
            case kindFirst:
                // kindFirst takes the same steps as the other blending cases, but with
                // prepareDraw's blend factors.
                prepareDraw(alpha);
                break;
            case kindSecond:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(775, 0);
                RenderState.color(alpha, alpha, alpha, 1f);
                break;
            case kindThird:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(774, 771);
                RenderState.color(alpha, alpha, alpha, alpha);
                break;
            case kindFourth:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(1, 1);
                RenderState.color(alpha, alpha, alpha, 1f);
                break;
            case kindFifth:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(0, 769);
                RenderState.color(alpha, alpha, alpha, 1f);
                break;
            case kindSixth:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(1, 769);
                RenderState.color(alpha, alpha, alpha, 1f);
                break;
            case kindSeventh:
                RenderState.beginBlend();
                RenderState.enableBlend();
                RenderState.blendFunc(774, 768);
                RenderState.color(alpha, alpha, alpha, 1f);
                break;
            case kindEighth:
                // Only kindEighth turns blending off, using the end and disable counterparts of
                // the calls made in the other cases.
                RenderState.endBlend();
                RenderState.disableBlend();
                RenderState.color(1f, 1f, 1f, alpha);
                break;
            default:
        }
        
        // Runs for every type when state is 0, including unknown types, which change nothing
        // before this call.
        RenderState.apply();
    }
    
    /**
     * Returns the first kind whose decrypted name equals the lowercased, trimmed input. Because
     * the checks run in order, a name matching two entries gets the earlier kind. null, and any
     * unmatched name, yields 1.
     */
    public static int lookupKind(String name) {
        // mask carries the seed into every data argument below, so the per-string keys come out
        // right only with the same seed the initializer used.
        long mask = seed ^ (0xda58af8f0a8de54aL ^ 0xda58aa0a5f04046aL);
        if (name == null) return 1;
        name = name.toLowerCase().trim();

        // Each call's id and data are XOR-folded literals. decryptString combines id with the low
        // 15 bits of data to pick the table slot, and uses all 64 bits of data as the DES key.
        if (name.equals(decryptSite0(-94848195 ^ -94852066, 0xd4c03c62e62e76ebL ^ 0xd5545e2ed303f73cL ^ mask))) return 0;
        if (name.equals(decryptSite1(878885290 ^ 878887529, 0x982d91b0a6f81902L ^ 0x92c715fe63837437L ^ mask))) return 1;
        if (name.equals(decryptSite2(1438996862 ^ 1439001618, 0x2990a230ad03263L ^ 0x7fa71581095b91faL ^ mask))) return 2;
        if (name.equals(decryptSite3(-1140194699 ^ -1140173007, 0x948c6a050ca7f98bL ^ 0xfdd2d47f58543a3eL ^ mask))) return 3;
        if (name.equals(decryptSite4(-244551330 ^ -244555497, 0xcbe848037bfd5064L ^ 0x8acc43736922d6d4L ^ mask))) return 4;
        if (name.equals(decryptSite5(-281242377 ^ -281235133, 0x754494b2450e111cL ^ 0x2a1532e36aad225bL ^ mask))) return 5;
        if (name.equals(decryptSite6(934026528 ^ 934028092, 0x25a6f25834cf5828L ^ 0x2797992bd6eb70c4L ^ mask))) return 6;
        if (name.equals(decryptSite7(-1790727902 ^ -1790711289, 0x1b280e5c6380125cL ^ 0x5a0ae1f0b4b2478bL ^ mask))) return 7;
        if (name.equals(decryptSite8(-2094347871 ^ -2094358814, 0x5cd661dbd0b7f992L ^ 0x3b6c5e394a10b829L ^ mask))) return 8;

        // 알 수 없는 이름은 기록하고 1로 처리
        Config.log(decryptSite9(497571145 ^ 497569068, 0x7e473a6fd8089b10L ^ 0x340d8d8f50441582L ^ mask) + name);
        
        return 1; 
    }
    
    /**
     * Decodes one-, two- and three-byte sequences in the UTF-8 style. A lead byte below 0xC0,
     * including 0x80 to 0xBF, becomes a single char. For example, C3 A9 gives ((0x03<<6)|0x29) =
     * 0xE9, and E2 82 AC gives 0x20AC.
     */
    private static String decodeChars(byte[] rawBytes) {
        int i = 0;
        int len = rawBytes.length;
        // The output never has more chars than the input has bytes, so len is enough capacity.
        char[] chars = new char[len];
        char c1;

        for (int j = 0; j < len; ) {
            c1 = (char) (rawBytes[j] & 0xff);

            if (c1 < 0xc0) {
                j++;
                chars[i++] = c1;
            } else if (c1 < 0xe0) {
                j++;
                char c2 = (char) (rawBytes[j] & 0xff);

                j++;
                chars[i++] = (char) (((c1 & 0x1f) << 6) | (c2 & 0x3f));
            } else {
                // A three-byte lead with fewer than two bytes after it produces no char. Only the
                // lead byte is skipped.
                if (j < len - 2) {
                    j++;
                    char c2 = (char) (rawBytes[j] & 0xff);
                    j++;
                    char c3 = (char) (rawBytes[j] & 0xff);
                    chars[i++] = (char) (((c1 & 0x0f) << 12) | ((c2 & 0x3f) << 6) | (c3 & 0x3f));
                }
                j++;
            }
        }

        return new String(chars, 0, i);
    }

    // 호출 지점을 복호화된 상수 문자열로 연결
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Builds a call site whose first target collects the call's arguments into an Object[] and
        // prepends lookup, site and name. explicitCastArguments boxes the int and long arguments
        // and casts the Object result back to the site's type.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            // The exception message includes the call-site name and type, and the original failure
            // is kept as the cause.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // The first call through a site decrypts the string. The site is then retargeted to a
        // constant that ignores both arguments, so later calls through that site return this value
        // without decrypting again.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] dropped = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    private static String decryptString(int id, long data) {
        try {
            // key = id ^ (data & 0x7fff) ^ a folded constant. The result must index both strings
            // and cache, so it has to fall in 0..9.
            int key = id ^ (int) (data & 0x7fffL) ^ (1575194411 ^ 1575206554);
            // A filled slot returns at once, before any cipher work.
            if (cache[key] == null) {
                Object[] rObj;
                // 스레드마다 암호화 객체를 따로 둠
                try {
                    Long tId = Thread.currentThread().getId();
                    rObj = threadKeys.get(tId);
                    if(rObj == null) {
                        rObj = new Object[3];
                        rObj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        rObj[1] = SecretKeyFactory.getInstance("DES");
                        rObj[2] = new IvParameterSpec(new byte[8]);
                        threadKeys.put(tId, rObj);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                
                byte[] kb = new byte[8];
                // This is the same big-endian split as in the static block, but applied to data,
                // so each entry has its own key.
                kb[0] = (byte)(data >>> 56);
                for(int i=1;i<8;i++) {
                    kb[i] = (byte)(data << (i*8) >>> 56);
                }
                DESKeySpec ks = new DESKeySpec(kb);
                SecretKey key2= ((SecretKeyFactory)rObj[1]).generateSecret(ks);
                ((Cipher)rObj[0]).init(2, key2, (IvParameterSpec)rObj[2]);
                byte[] bytes = strings[key].getBytes("ISO-8859-1");
                // Unlike the static table, this result is not interned.
                cache[key] = decodeChars(((Cipher)rObj[0]).doFinal(bytes));
            }
            return cache[key];
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * These describe the shapes of bootstrap, of the (int,long)String sites, and of resolve.
     * LinkCell.site compares the linked target against decryptType.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }
    private static MethodType constantType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
    /**
     * The cast to T is erased at runtime, so checked throwables pass through without a throws
     * clause. The RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Used directly and as the kindFirst path. It sets the same state as the other blending cases,
     * with its own factors and full-white color.
     */
    public static void prepareDraw(float alpha) {
        RenderState.beginBlend();
        RenderState.enableBlend();
        RenderState.blendFunc(770, 1);
        RenderState.color(1f, 1f, 1f, alpha);
    }
    
    /**
     * Slot 0 caches this site's CallSite. Linking happens only while the slot is empty, and a
     * LinkageError is stored in the slot, so a failed link is rethrown by get() rather than
     * retried.
     */
    private static String decryptSite0(int id, long data) {
        LinkCell ci = LinkCell.cells.get(0);
        if (ci == null) {
            try {
                ci = LinkCell.keep(0, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(0, null, e); }
        }
        try{
            // invokeExact needs the exact type (int,long)String. The (String) cast and the
            // primitive argument types make up that signature.
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            // pass rethrows the throwable unchanged, keeping checked types unchecked.
            throw LinkCell.pass(e);
        }
    }
    /**
     * Same steps as decryptSite0, using slot 2. decryptSite2 to decryptSite9 continue with slots 3
     * to 10.
     */
    private static String decryptSite1(int id, long data) {
        LinkCell ci = LinkCell.cells.get(2);
        if (ci == null) {
            try {
                ci = LinkCell.keep(2, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(2, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite2(int id, long data) {
        LinkCell ci = LinkCell.cells.get(3);
        if (ci == null) {
            try {
                ci = LinkCell.keep(3, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(3, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite3(int id, long data) {
        LinkCell ci = LinkCell.cells.get(4);
        if (ci == null) {
            try {
                ci = LinkCell.keep(4, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(4, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite4(int id, long data) {
        LinkCell ci = LinkCell.cells.get(5);
        if (ci == null) {
            try {
                ci = LinkCell.keep(5, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(5, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite5(int id, long data) {
        LinkCell ci = LinkCell.cells.get(6);
        if (ci == null) {
            try {
                ci = LinkCell.keep(6, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(6, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite6(int id, long data) {
        LinkCell ci = LinkCell.cells.get(7);
        if (ci == null) {
            try {
                ci = LinkCell.keep(7, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(7, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite7(int id, long data) {
        LinkCell ci = LinkCell.cells.get(8);
        if (ci == null) {
            try {
                ci = LinkCell.keep(8, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(8, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    private static String decryptSite8(int id, long data) {
        LinkCell ci = LinkCell.cells.get(9);
        if (ci == null) {
            try {
                ci = LinkCell.keep(9, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(9, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    /**
     * Slot 10 is the last of the call-site slots. lookupKind uses this site for its log prefix.
     */
    private static String decryptSite9(int id, long data) {
        LinkCell ci = LinkCell.cells.get(10);
        if (ci == null) {
            try {
                ci = LinkCell.keep(10, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) { ci = LinkCell.keep(10, null, e); }
        }
        try{
            return (String)((CallSite)ci.get()).getTarget().invokeExact(id, data);
        } catch(Throwable e) {
            throw LinkCell.pass(e);
        }
    }
    /**
     * Slot 11 holds a handle to a static method with resolve's signature. A reflective lookup
     * failure is stored as the matching LinkageError.
     */
    private static MethodHandle constantHandle() {
        LinkCell ci = LinkCell.cells.get(11);
        if (ci == null) {
            try {
                ci = LinkCell.keep(11, MethodHandles.lookup().findStatic(StringDecryptor4.class, "", constantType()), null);
            } catch (ReflectiveOperationException e) { ci = LinkCell.keep(11, null, LinkCell.failure(e)); } 
              catch (LinkageError e) { ci = LinkCell.keep(11, null, e); }
        }
        return (MethodHandle)ci.get();
    }
    /**
     * Slot 1 holds a handle to a static method with bootstrap's signature. Every decryptSiteN
     * links through it.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell ci = LinkCell.cells.get(1);
        if (ci == null) {
            try {
                ci = LinkCell.keep(1, MethodHandles.lookup().findStatic(StringDecryptor4.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) { ci = LinkCell.keep(1, null, LinkCell.failure(e)); } 
              catch (LinkageError e) { ci = LinkCell.keep(1, null, e); }
        }
        return (MethodHandle)ci.get();
    }
    /**
     * Holds either a linked value or the LinkageError raised while producing it. Both fields are
     * final.
     */
    private static final class LinkCell {
        /**
         * Of the 12 slots, 0 and 2 to 10 are call sites, 1 is the bootstrap handle and 11 is the
         * constant handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;
        LinkCell(Object value, LinkageError error) { this.value = value; this.error = error; }
        static LinkCell keep(int idx, Object value, LinkageError error) {
            // When threads race, each may build a cell, but only the first one stored is kept.
            // Every caller returns that stored cell.
            cells.compareAndSet(idx, null, new LinkCell(value, error));
            return cells.get(idx);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args arrive as (lookup, name, type). The result must be a CallSite whose target
                // type equals args[2], otherwise linking fails.
                Object v = bootstrap.invokeWithArguments(args);
                if (!(v instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)v).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return v;
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects bootstraps with fewer than two parameters or whose first parameter is
                // not Lookup. The result is passed through identity of the class in args[2], so a
                // value of the wrong type fails with a cast error that ends up wrapped in
                // BootstrapMethodError.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static LinkageError failure(ReflectiveOperationException r) {
            // A LinkageError cause is returned as it is. Otherwise IllegalAccess, NoSuchMethod and
            // NoSuchField become their Error counterparts, and any other exception becomes
            // IncompatibleClassChangeError. The cause is set to the original cause, or to r itself
            // if it has none.
            if (r.getCause() instanceof LinkageError) return (LinkageError)r.getCause();
            LinkageError e = new IncompatibleClassChangeError(r.getMessage());
            if (r instanceof IllegalAccessException) e = new IllegalAccessError(r.getMessage());
            if (r instanceof NoSuchMethodException) e = new NoSuchMethodError(r.getMessage());
            if (r instanceof NoSuchFieldException) e = new NoSuchFieldError(r.getMessage());
            e.initCause(r.getCause() == null ? r : r.getCause());
            return e;
        }
        /**
         * This uses the same erasure trick as sneakyThrow and always throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T)e; }
    }
}
