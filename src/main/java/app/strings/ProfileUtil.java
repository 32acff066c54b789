/*
 * Serializes a GameProfile's name, UUID and multi-valued, optionally signed properties into a
 * CompoundTag, and reads one back. Each tag key comes from a stringSite method rather than a
 * literal. On its first call, a site links a MutableCallSite through bootstrap. That target runs
 * bootstrapConstant, which decrypts one table entry with decryptString and rebinds the site to a
 * constant. The static initializer must fill strings and cache before any site runs. Linkage
 * results live once per slot in CallSiteLinkage.cells, so racing first calls on several threads
 * settle on a single outcome.
 */
package app.strings;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holder of static members only; nothing here keeps per-instance state.
 */
final public class ProfileUtil {
    // Base value from which the table key and the per-site keys are derived
    static private final long key = Bootstrap3.create(0xbb56831d3536fd7L ^ 0xd17808cd95e78f72L, 0xce2d79ffc447d25aL ^ 0x8c3b1b9d43d82b1aL, MethodHandles.lookup().lookupClass()).scale(0xf86525e3304d746fL ^ 0xf86509f2cc10825fL);
    // Per-thread cipher, key factory and IV used for lazy decryption
    static private final Map<Long, Object[]> callCache = new HashMap<>(13);
    /**
     * Holds the output of the initializer's table pass, indexed 0 to 9; decryptString runs each
     * entry through a second DES pass with a key supplied by the calling site.
     */
    private static final String[] strings;
    /**
     * Same length as strings; a slot stays null until decryptString first resolves that index,
     * then serves every later call for it.
     */
    private static final String[] cache;

    // Decrypts one table entry on first use, keyed by the site's long argument
    private static String decryptString(int idx, long key) {
        try {
            // The low bits of the site's long are XORed into the caller's int, so the pair
            // together must produce an index from 0 to 9; any other result throws out of bounds
            // and is rethrown through unwrap.
            idx ^= ((int) (key & (0xe83f54177c387168L ^ 0xe83f54177c380e97L))) ^ (-657563500 ^ -657579241);
            // No lock guards this check, so two threads may both decrypt the same entry; DES
            // decryption is deterministic, so both store equal strings.
            if (cache[idx] == null) {
                Object[] objects;
                try {
                    // Keyed by thread id so each thread reuses its own stateful Cipher rather than
                    // reinitializing a shared one mid-use.
                    long threadId = Thread.currentThread().getId();
                    if ((objects = callCache.get(threadId)) == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        // An all-zero IV of 8 bytes, one DES block, matching the static
                        // initializer so both passes use the same CBC setup.
                        objects[2] = new IvParameterSpec(new byte[8]);
                        callCache.put(threadId, objects);
                    }
                } catch (Exception e) {
                    // The checked NoSuchAlgorithm and NoSuchPadding exceptions from the factories
                    // surface here as an unchecked wrapper.
                    throw new RuntimeException("", e);
                }
                byte[] encoded = new byte[8];
                // Splits the long big-endian into 8 key bytes: each pass shifts byte i to the top
                // and moves it down to the bottom, so 0x0102030405060708 yields 01,02,...,08.
                encoded[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    encoded[i] = (byte) ((key << i * 8) >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(encoded);
                SecretKey key2 = ((SecretKeyFactory) objects[1]).generateSecret(spec);
                ((Cipher) objects[0]).init(2, key2, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the stored string
                // carries the raw ciphertext bytes unchanged.
                byte[] result_aux = strings[idx].getBytes("ISO-8859-1");
                cache[idx] = bytesToString(((Cipher) objects[0]).doFinal(result_aux));
            }
            return cache[idx];
        } catch (Throwable t) {
            // Rethrows the original throwable itself, checked or not, rather than a wrapper.
            throw unwrap(t);
        }
    }

    // Decodes one-, two- and three-byte character sequences
    private static String bytesToString(byte[] array) {
        int len = array.length;
        int index = 0;
        // Sized to the byte count because every decoded char consumes at least one byte; index
        // tracks how many slots are really used.
        char[] charArray = new char[len];
        for (int i = 0; i < len; i++) {
            int byteValue = 0xff & array[i];
            // Bytes below 0xc0 become one char directly, including 0x80 to 0xbf, which standard
            // UTF-8 would treat only as continuation bytes.
            if (byteValue < 0xc0) {
                charArray[index++] = ((char) byteValue);
            } else if (byteValue < 0xe0) {
                // Two-byte form: for 0xc3 0xa9, (0x03 << 6) | 0x29 gives 0xe9, the char é.
                charArray[index++] = (char) (((byteValue & 0x1f) << 6) | (array[++i] & 0x3f));
            } else if (i < array.length - 2) {
                charArray[index++] = (char) (((byteValue & 0xf) << 12) | ((array[++i] & 0x3f) << 6) | (array[++i] & 0x3f));
            }
        }
        // Trims to the chars actually produced, which can be fewer than the byte count.
        return new String(charArray, 0, index);
    }

    static {
        try {
            // The table key is a fixed XOR of key, so it differs from every per-site key derived
            // in writeProfile and readProfile.
            long tableKey = key ^ (0xf7cb81f3ccc6eb2fL ^ 0xf7cbb12b51f2ab27L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (tableKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Same big-endian split as in decryptString, applied here to tableKey.
                keyBytes[i] = (byte) ((tableKey << i * 8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            IvParameterSpec spec = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, spec);
            // Two packed tables: the first chunk has a fixed length, every later
            // chunk's length is the character that follows the previous chunk
            String[] decoded = new String[10];
            int count = 0;
            String input = "";
            int length = input.length();
            // The first chunk of the first table is a fixed 16 bytes, two DES blocks; every later
            // chunk length is read from the input itself.
            int chunk = 16;
            // Starts at -1 because each chunk read begins with a pre-increment past the length
            // character.
            int pos = -1;
            outer:
            while (true) {
                pos++;
                String part = input.substring(pos, pos + chunk);
                int stage = -1;
                while (true) {
                    // Each chunk decrypts independently with doFinal, which resets the cipher, and
                    // is interned so equal entries share one instance.
                    decoded[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // After a chunk, pos sits on the next length character; its char value becomes
                    // the next chunk size when input remains.
                    if ((pos += chunk) < length) {
                        chunk = input.charAt(pos);
                        // stage is -1 while reading the first table, so control jumps to the outer
                        // loop; its pos++ steps past the length character.
                        if (stage != 0) {
                            continue outer;
                        }
                    } else if (stage == 0) {
                        break outer;
                    } else {
                        // Running out of the first table switches to the second table, whose first
                        // chunk is a fixed 32 bytes, and restarts pos at -1.
                        input = "";
                        length = input.length();
                        chunk = 32;
                        pos = -1;
                    }
                    // In the second table, the inner loop does its own step past the length
                    // character and sets stage to 0 so later chunks stay in this branch.
                    pos++;
                    part = input.substring(pos, pos + chunk);
                    stage = 0;
                }
            }
            // decoded has 10 slots, so the two tables together must hold at most 10 chunks or the
            // write at count overflows.
            strings = decoded;
            cache = new String[10];
        } catch (Throwable throwable) {
            // Any failure aborts class initialization; the JVM wraps non-Error throwables in
            // ExceptionInInitializerError.
            throw unwrap(throwable);
        }
    }

    /**
     * The unchecked cast to E is erased, so it never throws ClassCastException; at a throw site E
     * infers as an unchecked type, letting checked exceptions escape undeclared.
     */
    static private final <E extends Throwable> E unwrap(Throwable e) throws E {
        return (E)e;
    }

    public static CompoundTag writeProfile(CompoundTag tag, GameProfile profile) {
        // key2 is XORed into each site's long argument; the site decrypts correctly only when the
        // combined value matches what the table expects, so changing the constant breaks every key
        // lookup below.
        long key2 = key ^ (0xbfca99d7adf7048fL ^ 0xbfcaff6a491d0e5eL);
        // The name is written only if StringDecoder2.isEmpty rejects it as empty; otherwise the
        // tag gets no name key.
        if (!StringDecoder2.isEmpty(profile.getName())) {
            tag.putString(stringSite0(1753188665 ^ 1753216823, 0x1b2d6cbc53f47ec6L ^ 0x7dffd434a20ceda9L ^ key2), profile.getName());
        }
        // A null id writes no id key; a present UUID is stored in its canonical string form.
        if (profile.getId() != null) {
            tag.putString(stringSite1(702786190 ^ 702791305, 0x3803fe11edc22374L ^ 0x35194fac0190da10L ^ key2), profile.getId().toString());
        }
        // Properties are written only when at least one exists, so an empty map leaves no
        // properties key for readProfile to find.
        if (!profile.getProperties().isEmpty()) {
            CompoundTag propertiesTag = new CompoundTag();
            // Iterates distinct property names; get(propertyName) below returns every value stored
            // under that name, so multiple values per name become one list.
            Iterator iterator = profile.getProperties().keySet().iterator();
            while (iterator.hasNext()) {
                String propertyName = (String) iterator.next();
                NbtList list = new NbtList();
                Iterator iterator2 = profile.getProperties().get(propertyName).iterator();
                while (iterator2.hasNext()) {
                    Property property = (Property) iterator2.next();
                    CompoundTag propertyTag = new CompoundTag();
                    // The value is written for every property, while the signature is written only
                    // when hasSignature reports one, which readProfile uses to tell signed from
                    // unsigned.
                    propertyTag.putString(stringSite2(-1942857037 ^ -1942866657, 0x54eeb558bf4b1e56L ^ 0x713a977416939c9cL ^ key2), property.getValue());
                    if (property.hasSignature()) {
                        propertyTag.putString(stringSite3(204625581 ^ 204606679, 0x17f79d7b361bbe4bL ^ 0x7a17dda379ce8954L ^ key2), property.getSignature());
                    }
                    list.add(propertyTag);
                }
                propertiesTag.put(propertyName, list);
            }
            // The properties compound is attached only after all lists are filled; the same tag
            // instance passed in is mutated and returned.
            tag.put(stringSite4(-2046661 ^ -2058650, 0xf632f8472aaa3505L ^ 0x91b236cfcd820b3aL ^ key2), propertiesTag);
        }
        return tag;
    }

    public static GameProfile readProfile(CompoundTag tag) {
        // Uses a different XOR constant from writeProfile, so these sites' long arguments are
        // tuned to this key2.
        long key2 = key ^ (0x99aac189cee53160L ^ 0x99aaa1e6e3673af2L);
        String name = null;
        String nameKey = stringSite5(-1738525792 ^ -1738510388, 0xd625a25c4493a21L ^ 0x3b8eeb63f39f8a6eL ^ key2);
        // Type 8 is the NBT string tag id, so a name stored under another tag type is ignored.
        if (tag.contains(nameKey, 8)) {
            // A separate site resolves the same key again; each site caches its own constant after
            // its first call.
            name = tag.getString(stringSite6(593939999 ^ 593932305, 0x6d67b7327bc6d4d9L ^ 0xbb50968435646f5L ^ key2));
        }
        String id = null;
        String idKey = stringSite7(-475901931 ^ -475896920, 0x5a4c91541e3df590L ^ 0x735861d36b0faa04L ^ key2);
        // Same string-type check for the id as for the name.
        if (tag.contains(idKey, 8)) {
            id = tag.getString(stringSite8(787559689 ^ 787554574, 0x120efc6a34b9652cL ^ 0x1f144b0511839d0bL ^ key2));
        }
        // A profile is returned only if it has a name or an id; with neither, the result is null.
        if (StringDecoder2.isEmpty(name) && StringDecoder2.isEmpty(id)) {
            return null;
        }
        UUID uuid;
        try {
            // A missing id passes null here, which UUID.fromString rejects like a malformed
            // string; either failure is caught below.
            uuid = UUID.fromString(id);
        } catch (Throwable t) {
            // A missing or malformed id leaves the profile without a UUID
            uuid = null;
        }
        GameProfile profile = new GameProfile(uuid, name);
        String propertiesKey = stringSite9(726701038 ^ 726721460, 0xe7f66e1000e85627L ^ 0xe6e980500faeca59L ^ key2);
        // Type 10 is the NBT compound tag id; without a compound under this key the profile is
        // returned without properties.
        if (!tag.contains(propertiesKey, 10)) {
            return profile;
        }
        propertiesKey = stringSite10(750304488 ^ 750317493, 0x5addc6e32bb2eb2eL ^ 0x3d5d0eb905f2d452L ^ key2);
        CompoundTag properties = tag.getCompound(propertiesKey);
        Iterator iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            String propertyName = (String) iterator.next();
            // Asks for a list of compounds (type 10), so each element can be read with
            // getCompound.
            NbtList list = properties.getList(propertyName, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag propertyTag = list.getCompound(i);
                String value = propertyTag.getString(ProfileUtil.stringSite11(1781596131 ^ 1781573067, 0x6feb5147436760f3L ^ 0x40bdfe538678d6fcL ^ key2));
                // A signature string under its key marks the property as signed.
                boolean signed = propertyTag.contains(stringSite12(-341032702 ^ -341035614, 0x435d6786e3cfd40eL ^ 0x4ebec774892acc86L ^ key2), 8);
                if (signed) {
                    // put adds to the property map rather than replacing, so every list entry
                    // under one name is kept.
                    profile.getProperties().put(propertyName, new Property(propertyName, value, propertyTag.getString(ProfileUtil.stringSite13(245021873 ^ 245032651, 0x4e293305c7a24725L ^ 0x23c9750f411f7179L ^ key2))));
                } else {
                    profile.getProperties().put(propertyName, new Property(propertyName, value));
                }
            }
        }
        return profile;
    }

    /**
     * Runs once per site via CallSiteLinkage.site and returns a MutableCallSite whose first target
     * feeds into bootstrapConstant.
     */
    static private CallSite bootstrap(MethodHandles.Lookup caller, String names, MethodType type) {
        MutableCallSite csite = new MutableCallSite(type);
        try {
            // asCollector packs the site's (int, long) arguments into an Object[], the last
            // parameter of constantBootstrapType.
            MethodHandle target = ProfileUtil.constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // Prepends caller, the site itself and names, so bootstrapConstant can rebind the same
            // site it was invoked from.
            target = MethodHandles.insertArguments(target, 0, new Object[] { caller, csite, names });
            // Adapts the handle to the site's exact type, (int, long)String here, casting the
            // Object result to String; setTarget rejects any other type.
            target = MethodHandles.explicitCastArguments(target, type);
            csite.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException("" + "" + names + "" + type.toString(), e);
        }
        return csite;
    }

    /**
     * Links slot 0 lazily through CallSiteLinkage.site, then calls the current target; the first
     * call decrypts, and later calls hit the constant bootstrapConstant installed.
     */
    static private String stringSite0(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(0);
        if(_linkage==null)
            try {
                // A LinkageError during linking is stored in the slot rather than retried, and
                // get() below rethrows it on this and every later call.
                _linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(0, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            // invokeExact requires the call's static types, int and long in and String out, to
            // equal the target's type exactly, or it throws WrongMethodTypeException.
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            // pass rethrows the throwable unchanged, so exceptions from the target reach the
            // caller unwrapped.
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Resolves the bootstrap handle once into slot 1, shared by all fourteen string sites.
     */
    static private MethodHandle bootstrapHandle() {
        CallSiteLinkage _linkage = CallSiteLinkage.cells.get(1);
        if(_linkage==null)
            try {
                // Looks up a static method of this class by the given name and bootstrapType.
                _linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ProfileUtil.class, "", ProfileUtil.bootstrapType()), null);
            } catch (ReflectiveOperationException _ignored) {
                // A reflective failure is turned into the matching LinkageError and cached, so the
                // lookup is not repeated.
                _linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(_ignored));
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(1, null, _linkageError);
            }
        return (MethodHandle)_linkage.get();
    }

    static private MethodType bootstrapType() {
        // Matches bootstrap's parameter list, (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    static private MethodType stringSiteType() {
        // The single type every string site and its target share; bootstrap and invokeExact both
        // depend on it.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same scheme as stringSite0, cached in slot 2; slots 2 to 14 follow the site number plus one,
     * since slot 1 holds bootstrapHandle.
     */
    static private String stringSite1(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(2);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(2, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 3.
     */
    static private String stringSite2(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(3);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(3, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 4.
     */
    static private String stringSite3(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(4);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(4, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 5.
     */
    static private String stringSite4(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(5);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(5, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 6.
     */
    static private String stringSite5(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(6);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(6, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 7.
     */
    static private String stringSite6(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(7);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(7, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 8.
     */
    static private String stringSite7(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(8);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(8, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 9.
     */
    static private String stringSite8(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(9);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(9, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 10.
     */
    static private String stringSite9(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(10);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(10, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 11.
     */
    static private String stringSite10(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(11);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(11, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 12.
     */
    static private String stringSite11(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(12);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(12, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 13.
     */
    static private String stringSite12(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(13);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(13, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Slot 14, the last string site.
     */
    static private String stringSite13(int index, long key) {
        String x;
        CallSiteLinkage _linkage= CallSiteLinkage.cells.get(14);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(ProfileUtil.bootstrapHandle(), MethodHandles.lookup(), "", ProfileUtil.stringSiteType()), null);
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(14, null, _linkageError);
            }
        CallSite cs = (CallSite)_linkage.get();
        MethodHandle target = cs.getTarget();
        try {
            x = (String)target.invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
        return x;
    }

    /**
     * Resolved into slot 15, the last of the 16 cells; bootstrap binds it as each site's first
     * target.
     */
    static private MethodHandle constantBootstrapHandle() {
        CallSiteLinkage _linkage = CallSiteLinkage.cells.get(15);
        if(_linkage==null)
            try {
                _linkage = CallSiteLinkage.keep(15, MethodHandles.lookup().findStatic(ProfileUtil.class, "", ProfileUtil.constantBootstrapType()), null);
            } catch (ReflectiveOperationException _ignored) {
                _linkage = CallSiteLinkage.keep(15, null, CallSiteLinkage.failure(_ignored));
            } catch (LinkageError _linkageError) {
                _linkage = CallSiteLinkage.keep(15, null, _linkageError);
            }
        return (MethodHandle)_linkage.get();
    }

    static private MethodType constantBootstrapType() {
        // Matches the parameters bootstrap prepends (Lookup, MutableCallSite, String) plus the
        // collected Object[].
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    // Resolves the string once, then binds the call site to a constant
    static private Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite csite, String names, Object[] infos) {
        // infos holds the boxed int and long collected from the site's arguments, in that order.
        int index = ((Integer)infos[0]).intValue();
        long key = ((Long)infos[1]).longValue();
        String value = decryptString(index, key);
        MethodHandle value2 = MethodHandles.constant(String.class, value);
        // Dropping the (int, long) parameters gives the constant the site's exact type, which
        // setTarget requires.
        value2 = MethodHandles.dropArguments(value2, 0,
                new Class[] { int.class, long.class });
        // Later calls return the cached string without decrypting; only this first call pays for
        // decryption.
        csite.setTarget(value2);
        // The first call still needs a result, so the decrypted value is returned directly as
        // well.
        return (Object) value;
    }

    /**
     * Records either a resolved object or the LinkageError raised while resolving it, one record
     * per cell.
     */
    static private final class CallSiteLinkage {
        /**
         * 0x83 ^ 0x93 is 16, covering slots 0 to 15 used above.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(0x83 ^ 0x93);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first writer's record is installed; a thread that loses the race returns
            // the winner's record, so every caller sees one outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on each access, so a failed link fails the same way every
            // time.
            if(error != null)
                throw error;
            else
                return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrapHandle, Object... args) {
            try {
                Object result = bootstrapHandle.invokeWithArguments(args);
                if(!(result instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapHandle, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup; 0x8 ^
                // 0x8 is index 0.
                if(bootstrapHandle.type().parameterCount() < 2 || bootstrapHandle.type().parameterType(0x8 ^ 0x8) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passes the bootstrap result through identity for the class in args[2], which
                // casts it to that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapHandle.invokeWithArguments(args));
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already carried as the cause is returned as is.
            if(cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            // Defaults to IncompatibleClassChangeError; the checks below replace it with the more
            // specific error for access, method or field failures.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if(cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if(cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // Chains the underlying cause, or the reflective exception itself when it has none.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as unwrap; callers write throw pass(e), which never completes
         * normally.
         */
        static <E extends Throwable> RuntimeException pass(Throwable throwable) throws E {
            throw (E)throwable;
        }

    }

}
