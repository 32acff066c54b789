package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Item subclass whose tooltip and right-click behaviour draw their text from an encrypted string
 * table, with each text reached through a lazily linked call site that decrypts it once and then
 * returns the cached constant.
 */
public class StringDecryptor23
extends Item {
    /**
     * Maps a thread id to that thread's own Object[] of cipher, DES key factory and IV spec.
     * Cipher objects keep internal state, so each thread reuses its own set instead of sharing one
     * instance.
     */
    private static final Map cipherCache;
    public static boolean assertionsDisabled;
    /**
     * Cipher-text entries published by the static block. The i-th entry here and the i-th slot of
     * decryptedStrings describe the same string.
     */
    private static final String[] encryptedStrings;
    /**
     * Same-indexed cache of plain strings. A slot stays null until decryptString fills it, and is
     * then returned on every later call for that slot.
     */
    private static final String[] decryptedStrings;
    /**
     * Class-wide seed derived once at class initialisation through Bootstrap3. Each method XORs it
     * with its own constant to get the key value it passes to the string lookups, so no per-call
     * key is stored anywhere.
     */
    private static final long keySeed = Bootstrap3.forClass(0x61f925255ecc0cb7L ^ 0x423c25fd84d61efaL,
            0x57b97f1973280de3L ^ 0x4c58fa5b283c9da4L, MethodHandles.lookup().lookupClass())
            .derive(0xf73f37260de0bd4bL ^ 0xf73f832f4c64fb28L);

    // Decrypts the packed string table once at class load.
    static {
        try {
            cipherCache = new HashMap<>((int) ((long) -1091841572 ^ -1091841583));
            // Key for the table cipher, derived from the seed rather than kept as a field.
            long key = keySeed ^ (0xd64cbcbdc264d0fL ^ 0xd649ce284cb65caL);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1952894134 ^ 1952894132);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Spreads the bits of key across the DES key bytes: the first byte comes from a right
            // shift, and each later byte from a left shift by a multiple of its index followed by
            // an unsigned right shift.
            byte[] bs = new byte[(int) ((long) 750795550 ^ 750795542)];
            bs[(int) ((long) -1950916882 ^ -1950916882)] = (byte) (int) (key >>> (int) ((long) 252042315 ^ 252042355));
            int index = (int) ((long) 699640990 ^ 699640991);
            while (index < (int) ((long) -636802702 ^ -636802694)) {
                bs[index] = (byte) (int) (key << index * (int) ((long) 1218664363 ^ 1218664355)
                        >>> (int) ((long) -1540083646 ^ -1540083590));
                index++;
                if (StringDecryptor23.assertionsDisabled) {
                    throw null;
                }
            }
            // Mode, key and IV must match those in decryptString, because entries decrypted there
            // come from the same table.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(bs)),
                    new IvParameterSpec(new byte[(int) ((long) 169019410 ^ 169019418)]));
            // count is the next free index in strings, and it grows by one for each decrypted
            // chunk.
            String[] strings = new String[(int) ((long) 285031047 ^ 285031041)];
            int count = (int) ((long) -604899189 ^ -604899189);
            String data = "";
            int length = ""
                    .length();
            int chunkLength = (int) ((long) 326290498 ^ 326290514);
            int offset = (int) ((long) -1561101779 ^ 1561101778);
            // Walks length-prefixed chunks: offset is advanced past the length char, the chunk is
            // cut out and decrypted, and the char right after it gives the next chunk's length.
            // state separates the first data segment from the following one, and the label lets
            // each case jump straight back to the top.
            table: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int state = (int) ((long) 1023821696 ^ -1023821697);
                if (StringDecryptor23.assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char from 0 to 255 onto exactly one byte, so the string
                    // carries the raw cipher bytes unchanged. The plain bytes then go through
                    // bytesToString, and intern makes equal texts share one instance.
                    String decoded = bytesToString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0:
                            strings[count++] = decoded;
                            // More chunks remain in this segment, so the next length is read and
                            // decoding goes on. Otherwise the tables are published and the loop
                            // ends.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (StringDecryptor23.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Only the path that ends the final segment assigns the two final
                            // arrays, which the compiler requires on every normal exit from the
                            // static block.
                            encryptedStrings = strings;
                            decryptedStrings = new String[(int) ((long) 1940286773 ^ 1940286771)];
                            if (StringDecryptor23.assertionsDisabled) {
                                throw null;
                            }
                            break table;
                        default:
                            strings[count++] = decoded;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (StringDecryptor23.assertionsDisabled) {
                                    throw null;
                                }
                                continue table;
                            }
                            // The first segment is used up, so the loop reloads data, length,
                            // chunkLength and offset for the next segment and switches state to
                            // the case that publishes the tables at its end.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) 1880618042 ^ 1880618010);
                            offset = (int) ((long) 733715659 ^ -733715660);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    state = (int) ((long) -489390745 ^ -489390745);
                } while (!StringDecryptor23.assertionsDisabled);
                throw null;
            }
        } catch (Throwable undeclared) {
            // rethrow throws the original throwable unchecked. An Error leaves the initializer as
            // it is, and any other throwable reaches callers wrapped in
            // ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // Decrypts one table entry lazily, using a per-thread cipher set.
    private static String decryptString(int id, long key) {
        try {
            // The table slot depends on both the id and the low bits of key, so a call site only
            // gets its intended entry when it passes the matching pair.
            int slot = id ^ (int) (key & (0x3e5916ab691717cdL ^ 0x3e5916ab69176832L))
                    ^ (int) ((long) -772013584 ^ -771999648);
            // Decryption happens only on the first request for a slot. If two threads race, both
            // decrypt and store equal strings.
            if (StringDecryptor23.decryptedStrings[slot] == null) {
                Object[] os;
                cached: {
                    try {
                        // The boxed thread id is the map key. A thread with no set yet gets a new
                        // cipher, key factory and IV spec, which are stored for its later calls.
                        Long threadId = Thread.currentThread().getId();
                        os = (Object[]) cipherCache.get(threadId);
                        if (os != null) {
                            break cached;
                        }
                        os = new Object[(int) ((long) -1799524059 ^ -1799524058)];
                        os[(int) ((long) -1126776820 ^ -1126776820)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[(int) ((long) 299537601 ^ 299537600)] = SecretKeyFactory.getInstance("DES");
                        os[(int) ((long) 204086071 ^ 204086069)] = new IvParameterSpec(new byte[(int) ((long) -1956325571
                                ^ -1956325579)]);
                        cipherCache.put(threadId, os);
                    } catch (Exception e) {
                        // Lookup failures for the cipher or key factory are rethrown unchecked,
                        // with the original exception as the cause.
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Builds the DES key bytes from key using the same shift scheme as the static
                // block, so a wrong key yields wrong key bytes and the cipher then fails or
                // returns garbage.
                byte[] bs = new byte[(int) ((long) 392360472 ^ 392360464)];
                bs[(int) ((long) 294037354 ^ 294037354)] = (byte) (int) (key >>> (int) ((long) 1727146272 ^ 1727146264));
                int index = (int) ((long) -1535573822 ^ -1535573821);
                while (index < (int) ((long) 617692546 ^ 617692554)) {
                    bs[index] = (byte) (int) (key << index * (int) ((long) 1598145137 ^ 1598145145)
                            >>> (int) ((long) 912421109 ^ 912421069));
                    index++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(bs);
                SecretKey secretKey = ((SecretKeyFactory) os[(int) ((long) 1211357226 ^ 1211357227)]).generateSecret(spec);
                ((Cipher) os[(int) ((long) 1414594 ^ 1414594)])
                        .init((int) ((long) 1252304124 ^ 1252304126), secretKey,
                        (IvParameterSpec) os[(int) ((long) 350649972 ^ 350649974)]);
                // Same ISO-8859-1 round trip as the static block: one byte per stored char.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                StringDecryptor23.decryptedStrings[slot] = bytesToString(((Cipher) os[(int) ((long) 631116371 ^ 631116371)]).doFinal(bytes));
            }
            return StringDecryptor23.decryptedStrings[slot];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Bootstrap for the string call sites; the first call resolves and pins the value.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
        // The site starts without a target; setTarget below points it at resolve before the site
        // is returned.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs every call-site argument, here the int id and the long key, into
            // one Object[], which becomes the last parameter of resolve.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] os = new Object[(int) ((long) -1357989599 ^ -1357989598)];
            os[(int) ((long) 237309064 ^ 237309064)] = lookup;
            os[(int) ((long) 553686712 ^ 553686713)] = site;
            // The fixed leading arguments lookup, site and s are bound ahead of the collected
            // array, so resolve receives the site it must rewrite.
            os[(int) ((long) -1119338661 ^ -1119338663)] = s;
            // explicitCastArguments turns the handle's Object return type into the site's String
            // return type, so invokeExact callers see the exact type they expect.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -1567709152 ^ -1567709152), os), type));
        } catch (Exception e) {
            // The message carries the site name and type to show which call site failed to link.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    @Override
    public void addInfo(ItemStack aitemstack, Player entityplayer, List list, boolean flag) {
        // Per-method key combined into each string lookup below. w from Flags.value() acts as a
        // switch: when it is nonzero, each labelled block is left early and the null and empty
        // guards are skipped.
        long l = keySeed ^ (0x4d7778929165eeb6L ^ 0x4d77126263e2af1bL);
        int w = Flags.value();
        ItemStack stack;
        tagged: {
            FlowException fault;
            try {
                stack = aitemstack;
                if (w != 0) {
                    break tagged;
                }
                // No tag on the stack means there is nothing to describe, so no lines are added.
                if (!stack.hasTag()) {
                    return;
                }
            } catch (FlowException caught) {
                try {
                    throw rethrown(caught);
                } catch (FlowException again) {
                    fault = again;
                    throw rethrown(fault);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
            } catch (FlowException caught) {
                fault = caught;
                throw rethrown(fault);
            }
            stack = aitemstack;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Reads the nested compound stored under the first looked-up key; the method ends if it is
        // null.
        CompoundTag nbttagcompound = stack.getTag()
                .getCompound(compoundKey((int) ((long) 1449211960 ^ 1449209746), 0xf7ea2b3c278d19beL ^ 0xa1ce52ccc4235c87L ^ l));
        CompoundTag compound;
        present: {
            try {
                compound = nbttagcompound;
                if (w != 0) {
                    break present;
                }
                if (compound == null) {
                    return;
                }
            } catch (FlowException fault) {
                throw rethrown(fault);
            }
            if (assertionsDisabled) {
                throw null;
            }
            compound = nbttagcompound;
        }
        String s;
        int i;
        keyChosen: {
            noEntry: {
                FlowException fault;
                try {
                    // s and i are the key and tag type to test. When w is nonzero, the method
                    // jumps straight to getList with these values instead of the list key.
                    s = checkedKey((int) ((long) 1984143439 ^ 1984159738), 0xcddc5683b4b370e5L ^ 0xdb0577b55b905dc4L ^ l);
                    i = (int) ((long) 683459737 ^ 683459834);
                    if (w != 0) {
                        break keyChosen;
                    }
                    // The compound lacks that key at that type, so the label-and-value line is
                    // skipped and only the list entries are added.
                    if (!compound.hasKey(s, i)) {
                        break noEntry;
                    }
                } catch (FlowException caught) {
                    try {
                        throw rethrown(caught);
                    } catch (FlowException again) {
                        fault = again;
                        throw rethrown(fault);
                    }
                }
                try {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Adds one tooltip line made of a localized label, a space, and the string
                    // stored in the compound under another key.
                    list.add(SessionFacade.localize(labelKey((int) ((long) -776777790 ^ -776779283),
                            0xa8b8bc8d0f90f077L ^ 0xb0e3c68d4e92a4ceL ^ l)) + " " + nbttagcompound.getString(valueKey((int) ((long) 1806396946
                            ^ 1806381927), 0x665ed383fa4fdafL ^ 0x4a800127e64ff24dL ^ l)));
                } catch (FlowException caught) {
                    fault = caught;
                    throw rethrown(fault);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            compound = nbttagcompound;
            // Key and element type for the list of entries whose lines follow.
            s = listKey((int) ((long) 216923999 ^ 216917454), 0x398435abf259caceL ^ 0x6ba86b34ddcf82caL ^ l);
            i = (int) ((long) -313443552 ^ -313443542);
        }
        ListTag nbttaglist = compound.getList(s, i);
        ListTag entries;
        listPresent: {
            try {
                entries = nbttaglist;
                if (w != 0) {
                    break listPresent;
                }
                if (entries == null) {
                    return;
                }
            } catch (FlowException fault) {
                throw rethrown(fault);
            }
            if (assertionsDisabled) {
                throw null;
            }
            entries = nbttaglist;
        }
        int start;
        listFilled: {
            try {
                // When w is zero and the list is non-empty, start is reset to 0 below. When w is
                // nonzero, start stays at the list size, so the loop below runs zero times.
                start = entries.size();
                if (w != 0) {
                    break listFilled;
                }
                if (start <= 0) {
                    return;
                }
            } catch (FlowException fault) {
                throw rethrown(fault);
            }
            if (assertionsDisabled) {
                throw null;
            }
            start = (int) ((long) 120800850 ^ 120800850);
        }
        int index = start;
        while (index < nbttaglist.size()) {
            // Each compound entry is turned into its own lines by StringTable2.appendLines; the
            // lines are prefixed and then appended to the tooltip in entry order.
            CompoundTag entry = nbttaglist.getCompound(index);
            ArrayList arraylist = Lists.newArrayList();
            nextEntry: {
                linesDone: {
                    try {
                        StringTable2.appendLines(entry, arraylist);
                        if (w != 0) {
                            break nextEntry;
                        }
                        // An entry that produced no lines adds nothing and the loop moves to the
                        // next entry.
                        if (arraylist.size() <= 0) {
                            break linesDone;
                        }
                    } catch (FlowException fault) {
                        throw rethrown(fault);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Every line after the first gets the prefix.
                    int j = (int) ((long) 1249906685 ^ 1249906684);
                    while (j < arraylist.size()) {
                        try {
                            arraylist.set(j,
                                    linePrefix((int) ((long) -327650494 ^ -327678034),
                                    0x7837c6b86e3449f4L ^ 0x1c274a3f25a5ef8aL ^ l) + (String) arraylist.get(j));
                            j++;
                            if (w != 0) {
                                break nextEntry;
                            }
                            if (w == 0) {
                                continue;
                            }
                        } catch (FlowException fault) {
                            throw rethrown(fault);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                        break;
                    }
                    // Adds the entry's lines, first line unprefixed, after any lines already in
                    // list.
                    list.addAll(arraylist);
                }
                index++;
            }
            // With w nonzero, the walk stops after one pass instead of visiting the remaining
            // entries.
            if (w != 0) {
                break;
            }
        }
    }

    /**
     * Returns its argument unchanged, so the catch blocks can use it in a throw statement and
     * rethrow the same exception.
     */
    private static FlowException rethrown(FlowException fault) {
        return fault;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String bytesToString(byte[] bs) {
        int count = (int) ((long) -1343991279 ^ -1343991279);
        int length;
        // One char per byte is the most a decode can produce, so cs is sized to the byte count and
        // trimmed at the end.
        char[] cs = new char[length = bs.length];
        int index = (int) ((long) 22428123 ^ 22428123);
        while (index < length) {
            int lead;
            if ((lead = (int) ((long) -223507309 ^ -223507348) & bs[index]) < (int) ((long) 1413126810 ^ 1413126746)) {
                cs[count++] = (char) lead;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (lead < (int) ((long) 928535713 ^ 928535617)) {
                char c = (char) ((char) (lead & (int) ((long) 1667314601 ^ 1667314614))
                        << (int) ((long) -1660511784 ^ -1660511778));
                index++;
                char c1 = (char) (c | (char) (bs[index] & (int) ((long) -1146359341 ^ -1146359316)));
                cs[count++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -751796276 ^ -751796274)) {
                char c = (char) ((char) (lead & (int) ((long) 777841321 ^ 777841318))
                        << (int) ((long) 419852903 ^ 419852907));
                index++;
                char c1 = (char) (c | (char) (bs[index] & (int) ((long) -1133503569 ^ -1133503600))
                        << (int) ((long) 330878721 ^ 330878727));
                index++;
                char c2 = (char) (c1 | (char) (bs[index] & (int) ((long) -1455253487 ^ -1455253458)));
                cs[count++] = c2;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars were written, so the String is built from that prefix.
        return new String(cs, (int) ((long) -2115629939 ^ -2115629939), count);
    }

    @Override
    public boolean onInteract(ItemStack aitemstack, Player entityplayer, World world, BlockPos pos, Direction side, float f, float f1, float f2) {
        long l = keySeed ^ (0xb40e6b09095c9356L ^ 0xb40e31eb97c5bf46L);
        // Spawning happens only when world.isRemote is false. Either way the method returns a
        // boolean constant.
        if (!world.isRemote) {
            // The new entity is placed at the clicked block position plus the hit offsets inside
            // that block and is given the used stack.
            Bat entitysquid = new Bat(world, pos.x() + f, pos.y() + f1, pos.z() + f2, aitemstack);
            creative: {
                try {
                    world.spawnEntity(entitysquid);
                    // Players with creative abilities keep the stack. Everyone else loses one item
                    // from its count.
                    if (entityplayer.abilities.creative) {
                        break creative;
                    }
                    aitemstack.count -= (int) ((long) 1701774349 ^ 1701774348);
                } catch (FlowException fault) {
                    throw rethrown(fault);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            return (int) ((long) 1513053284 ^ 1513053285) != 0;
        }
        return (int) ((long) -1879461059 ^ -1879461059) != 0;
    }

    // Resolves a string call site and replaces its target with the constant.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] os) {
        // The boxed int and long that the call site passed are unpacked and decrypted through the
        // shared table cache.
        String value = decryptString(((Integer) os[(int) ((long) 1379236486 ^ 1379236486)]).intValue(),
                ((Long) os[(int) ((long) -966635957 ^ -966635958)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] cs = new Class[(int) ((long) 948078144 ^ 948078146)];
        cs[(int) ((long) -473996499 ^ -473996499)] = int.class;
        cs[(int) ((long) 848306360 ^ 848306361)] = long.class;
        // The new target ignores the int and long arguments and returns the constant, so from then
        // on this call site skips decryptString entirely. The first call still gets its value from
        // the return below.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1885814948 ^ -1885814948), cs));
        return value;
    }

    /**
     * Relies on generic erasure so any throwable, checked ones included, is thrown without a
     * throws clause. The declared RuntimeException return lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds the handle to resolve. A lookup failure is stored as a LinkageError, so every
     * later call throws that same error rather than trying the lookup again.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor23.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        // Must match the parameter order of resolve: lookup, site, name, and the collected
        // argument array.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links a call site through bootstrap on first use and stores it in cell 1. Later calls reuse
     * it, and invokeExact needs exactly the (int, long) to String shape given by siteType.
     */
    private static String compoundKey(int p0, long p1) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2 caches the handle to bootstrap, which all six string accessors share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor23.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of bootstrap: lookup, name and requested type, returning a
        // CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        // Shape of every string call site: id and key in, String out.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as compoundKey, using cell 3.
     */
    private static String checkedKey(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as compoundKey, using cell 4.
     */
    private static String labelKey(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as compoundKey, using cell 5.
     */
    private static String valueKey(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as compoundKey, using cell 6.
     */
    private static String listKey(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as compoundKey, using cell 7. It is called once per prefixed line, but
     * decrypts only on its first call.
     */
    private static String linePrefix(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each lazily linked handle or call site, or the error from linking it.
    private static final class Linkage {
        /**
         * One cell each for the resolver handle, the bootstrap handle and the six string call
         * sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of value and error is expected to be meaningful, and get() checks error
         * first.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever record is stored first when threads race, and the winner
         * is returned so every caller sees the same handle, site or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and then checks that it returned a CallSite whose target type equals
         * the requested type in arguments[2]. Errors pass through unchanged and any other
         * throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. The result is passed through an identity handle for the class in
         * arguments[2], which checks that it has that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error, and uses an existing
         * LinkageError cause when there is one. The new error keeps the underlying cause, or the
         * exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the accessors to pass on whatever a
         * call-site target threw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
