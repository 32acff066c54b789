/*
 * Handles a command that puts an entity, or a spawn effect, at the sender's position or at parsed
 * coordinates, and suggests completions for its arguments. Each piece of user-visible text and
 * each tag key comes from a decryptSiteN call, which passes an index and a key mixed with key132
 * to a call site. On first use, CallSiteLinker, bootstrap and bootstrapConstant link that site; it
 * then decrypts one encryptedStrings entry with decryptString78 and rebinds itself to return the
 * result as a constant. The static initializer must run before any of this, since it fills
 * encryptedStrings and sizes decryptedStrings from key132, which the field initializer above it
 * computes. Checked exceptions leave through rethrow and pass as the same throwable, with no
 * wrapping.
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

public class CommandHandler9 extends BaseCommand {

    /**
     * Holds decrypted strings once they are computed, one slot per index k from decryptString78; a
     * null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Base key, computed once from Bootstrap3 while the class initializes. Every method XORs it
     * with constants to build the long it passes to decryptSiteN. Static field initializers and
     * the static block run in textual order, so this is set before the static block reads it.
     */
    private static final long key132 = Bootstrap3.create(0x96cdbf3dae050739L ^ 0xa67b3d44b73458b0L, 0xbde812288f698096L ^ 0x8eff5ee48701d81fL, MethodHandles.lookup().lookupClass()).scale(0x7842a4b57dcbbd5fL ^ 0x78426178cdbb9b74L);
    /**
     * Results of the static initializer's first decryption pass, which are still cipher text for
     * decryptString78's second pass. Their chars lie in 0-255, so ISO-8859-1 turns them back into
     * the exact bytes.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so each thread reuses its
     * own set and does not build a new one per decryption.
     */
    private static final Map<Long, Object[]> cipherCache = new HashMap<>((2017555115 ^ 2017555110));

    public CommandHandler9() {
    }

    /**
     * Returns the command name through call site cell 0; decryptString78 uses the long, built from
     * key132 and fixed constants, both to pick the slot and to build the DES key.
     */
    @Override
    public String getName() {
        return CommandHandler9.decryptSite0((-1285679930 ^ -1285655658), 0x5ee88f447c9cd7c7L ^ 0x2a56e38cb67480bdL ^ (key132 ^ (0xad948fe696cb17ffL ^ 0xad94d779f03e48d8L)));
    }

    /**
     * Returns a fixed decrypted usage text through cell 2 and does not read the sender.
     */
    @Override
    public String describe(CommandSender source) {
        return CommandHandler9.decryptSite1((-1570721989 ^ -1570708208), 0x5b7afd025a0181acL ^ 0x589f72ca4d80bef0L ^ (key132 ^ (0x256ba8ed4045b9c6L ^ 0x256bd9de2e3e23bdL)));
    }

    /**
     * The XOR expression evaluates to 2.
     */
    @Override
    public int getPermissionLevel() {
        return (-192446729 ^ -192446731);
    }

    /**
     * Completes by argument count. With 1 argument, the registry's entity names are filtered
     * against it. With 2 to 4, coordinates are suggested from pos starting at argument 1. With 0
     * or with 5 and more, null is returned. A RuntimeException is rethrown as the same object,
     * since unwrap returns its input.
     */
    @Override
    public List collect(CommandSender source, String[] args, BlockPos pos) {
        long i = CommandHandler9.key132 ^ (0x2dac2c83c7ef3eeL ^ 0x2dafa3ea8eb32a8L);

        try {
            if (args.length == (-2123137122 ^ -2123137121)) {
                List list = filterSuggestions(args, EntityRegistry.listNamesOf());

                // With assertionsDisabled at its default of false, these guards do nothing; see
                // the field.
                if (assertionsDisabled) {
                    throw null;
                }
                return list;
            }

            // The length-1 case has already returned, so only an empty args array gets null here;
            // the next check ends completion above 4 arguments.
            if (args.length <= (-1762905900 ^ -1762905899)) {
                return null;
            }
            if (args.length > (-831500924 ^ -831500928)) {
                return null;
            }
            if (assertionsDisabled) {
                throw null;
            }

            // Start index 1 is the first argument after the entity name, so arguments 1 to 3 are
            // completed against pos.
            List list = suggestCoordinates(args, (553743076 ^ 553743077), pos);

            if (assertionsDisabled) {
                throw null;
            }
            return list;
        } catch (RuntimeException runtimeexception) {
            throw CommandHandler9.rethrow(CommandHandler9.unwrap(runtimeexception));
        }
    }

    /**
     * Reads an entity name, then optional x y z (used only when there are 4 or more arguments),
     * then an optional tag component from index 4. With no arguments it throws CommandFailure. It
     * throws CommandException when the block is not loaded, the tag fails to parse, loading
     * throws, or loading returns null. Any throwable leaves through rethrow unchanged.
     */
    @Override
    public void execute(CommandSender source, String[] args) throws CommandException {
        try {
            long i = CommandHandler9.key132 ^ (0x3f3aad36b2b09a4bL ^ 0x3f3acbd343d60cc7L);

            // The XOR is 1, so only an empty args array fails here, with the decrypted usage
            // message.
            if (args.length < (1355771257 ^ 1355771256)) {
                if (assertionsDisabled) {
                    throw null;
                }
                throw new CommandFailure(CommandHandler9.decryptSite2((-693702253 ^ -693712635), 0x681e2701571b261aL ^ 0x3994fe76032d670eL ^ i), new Object[0]);
            }

            // Index 0 is the entity name; when no coordinates are given, the sender's block
            // position and vector are the defaults.
            String entityName = args[(732238977 ^ 732238977)];
            BlockPos blockpos = source.getOwner();
            Vector3 vector3 = source.getConfig();
            double x = vector3.x;
            double y = vector3.y;
            double z = vector3.z;

            // Coordinates are parsed only at 4 or more arguments, so with 2 or 3 the extra
            // arguments are ignored and the sender's position stays. Each value is parsed against
            // the sender's value, with the flag true for x and z and false for y. blockpos is
            // rebuilt so that the loaded check tests the new point.
            if (args.length >= (1166271630 ^ 1166271626)) {
                if (assertionsDisabled) {
                    throw null;
                }
                x = parseRelativeDouble(x, args[(-850158672 ^ -850158671)], (1906495473 ^ 1906495472) != 0);
                y = parseRelativeDouble(y, args[(1148263084 ^ 1148263086)], (1616065610 ^ 1616065610) != 0);
                z = parseRelativeDouble(z, args[(1312544634 ^ 1312544633)], (1668681278 ^ 1668681279) != 0);
                blockpos = new BlockPos(x, y, z);
            }

            World world = source.getRules();
            // The loaded check runs before any tag parsing or entity creation, so an unloaded
            // target causes no side effects.
            boolean flag1 = world.isBlockLoaded(blockpos);

            if (!flag1) {
                if (assertionsDisabled) {
                    throw null;
                }
                throw new CommandException(CommandHandler9.decryptSite3((956746382 ^ 956756616), 0xd9ebaebf1ed7f428L ^ 0xc2f6d98cf95db5a1L ^ i), new Object[0]);
            }
            // One decrypted name, matched exactly and case-sensitively by equals, places a
            // SpawnEffect at the point instead of an entity and returns at once; flag1 is reused
            // for this test.
            flag1 = CommandHandler9.decryptSite4((-1534055547 ^ -1534039305), 0x7a1748ab47726a9dL ^ 0x7a565d796e0f5265L ^ i).equals(entityName);

            if (flag1) {
                if (assertionsDisabled) {
                    throw null;
                }
                world.addEffect(new SpawnEffect(world, x, y, z));
                if (assertionsDisabled) {
                    throw null;
                }
                logFeedback(source, this, CommandHandler9.decryptSite5((-192268094 ^ -192270177), 0xc6b3473c92809eddL ^ 0xdab1a801e1f6ef09L ^ i), new Object[0]);
                return;
            }

            // Starts from an empty tag so that the name can always be written into it; tagGiven
            // records whether the user supplied a tag, which later decides whether Creature spawn
            // setup runs.
            CompoundTag tag = new CompoundTag();
            boolean tagGiven = false;

            // A tag is read only with 5 or more arguments, from the component starting at index 4.
            // A TagException becomes a CommandException that carries the parser's message as its
            // format argument.
            if (args.length >= (1663696250 ^ 1663696255)) {
                if (assertionsDisabled) {
                    throw null;
                }

                Node node = parseComponentAt(source, args, (-1952914573 ^ -1952914569));

                try {
                    tag = TagParser.compileSafe(node.getKind());
                    tagGiven = true;
                } catch (TagException error) {
                    String message = CommandHandler9.decryptSite6((-60741589 ^ -60733683), 0xa817c4febd10b172L ^ 0xb2f43b5b320027d9L ^ i);

                    throw new CommandException(message, new Object[]{error.getMessage()});
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The first argument is stored under a decrypted key, so the tag given to loadEntity
            // carries the name whether or not the user supplied a tag.
            tag.putString(CommandHandler9.decryptSite7((1388511245 ^ 1388532575), 0x24559168a793c217L ^ 0x3ce238bc34b868cbL ^ i), entityName);

            Entity2 entity;

            // Any RuntimeException from loading is replaced by a CommandException with a fixed
            // decrypted message and no format arguments.
            try {
                entity = EntityRegistry.loadEntity(tag, world);
            } catch (RuntimeException runtimeexception) {
                throw new CommandException(CommandHandler9.decryptSite8((1771412681 ^ 1771410207), 0x62e118cf896925cdL ^ 0x68a32528283ed397L ^ i), new Object[0]);
            }
            if (assertionsDisabled) {
                throw null;
            }

            if (entity == null) {
                if (assertionsDisabled) {
                    throw null;
                }
                throw new CommandException(CommandHandler9.decryptSite9((763821028 ^ 763794104), 0x12a0ffe9131d2d77L ^ 0x153f11d02fb23daeL ^ i), new Object[0]);
            }

            // Moves the entity to the parsed point but keeps its own yaw and pitch.
            entity.moveTo(x, y, z, entity.yaw, entity.pitch);
            // Creature setup runs only for entities built without a user tag; it passes the
            // difficulty at the entity's own block and null extra data.
            if (!tagGiven) {
                if (assertionsDisabled) {
                    throw null;
                }
                if (entity instanceof Creature) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    ((Creature) entity).onSpawn(world.getDifficultyAt(new BlockPos(entity)), (EntityData) null);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }

            // The base entity is spawned before any mount is loaded, so each mountEntity call
            // below joins two entities that are already spawned.
            world.spawnEntity(entity);

            Entity2 rider = entity;
            CompoundTag riderTag = tag;

            // Spawns the chain of nested entities stored under the tag and attaches each to the previous one
            while (rider != null) {
                // The chain goes on only while the current tag holds an entry of type 10 under
                // this decrypted key; otherwise spawning stops.
                String key = CommandHandler9.decryptSite10((-449216211 ^ -449189678), 0x4e442656ac0e6493L ^ 0x2346d5533aa274e4L ^ i);

                if (!riderTag.hasType(key, (204542189 ^ 204542183))) {
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                key = CommandHandler9.decryptSite11((760992222 ^ 760998329), 0x954ef5e955e36c53L ^ 0xfe46a02c58072db7L ^ i);
                if (assertionsDisabled) {
                    throw null;
                }

                // The nested compound is read under a second decrypted key. A RuntimeException
                // from this load is not turned into a CommandException; it leaves through rethrow.
                Entity2 mount = EntityRegistry.loadEntity(riderTag.getCompound(key), world);

                // If a nested tag yields null, nothing is spawned for it and rider becomes null,
                // so the loop ends after this pass with no error.
                if (mount != null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Each mount is placed at the same point as the base entity, keeps its own
                    // rotation, and is spawned before the rider is attached.
                    mount.moveTo(x, y, z, mount.yaw, mount.pitch);
                    world.spawnEntity(mount);
                    rider.mountEntity(mount);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Goes down one level; the next pass examines the compound read from riderTag
                // under a third decrypted key.
                rider = mount;
                riderTag = riderTag.getCompound(CommandHandler9.decryptSite12((477357103 ^ 477355080), 0xe18caf27166b3af2L ^ 0x8a84fae21b8f7b16L ^ i));
            }

            // Success feedback is sent only after the whole chain has been handled.
            logFeedback(source, this, CommandHandler9.decryptSite13((1915096700 ^ 1915104947), 0x62c2594793d8dfb0L ^ 0x7f26c4967fa806f4L ^ i), new Object[0]);
        } catch (Throwable throwable) {
            throw CommandHandler9.rethrow(throwable);
        }
    }

    // Decrypts the string at the index derived from both keys, keeping one cipher set per thread
    private static String decryptString78(int i, long j) {
        try {
            // The slot index XORs i with the low 15 bits of j (the mask evaluates to 0x7FFF) and a
            // constant. A mismatched pair selects another slot or an index outside the 13-entry
            // arrays.
            int k = i ^ (int) (j & (0xa731ff9908dab4d1L ^ 0xa731ff9908dacb2eL)) ^ (-731702989 ^ -731689460);

            // A slot is decrypted only while it is empty. Two threads may both decrypt the same
            // slot, but DES decryption is deterministic, so they store equal strings.
            if (CommandHandler9.decryptedStrings[k] == null) {
                Object[] aobject;

                cached:
                {
                    try {
                        // The thread id keys the cache because a Cipher holds state between init
                        // and doFinal and cannot serve two threads at once.
                        Long olong = Thread.currentThread().getId();

                        aobject = CommandHandler9.cipherCache.get(olong);
                        if (aobject != null) {
                            break cached;
                        }
                        // Three slots: index 0 holds the DES/CBC/PKCS5Padding cipher, index 1 the
                        // DES key factory, and index 2 an 8-byte IV.
                        aobject = new Object[(-1420916317 ^ -1420916320)];
                        aobject[(519107398 ^ 519107398)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobject[(2078373407 ^ 2078373406)] = SecretKeyFactory.getInstance("DES");
                        aobject[(1701560452 ^ 1701560454)] = new IvParameterSpec(new byte[(1009080025 ^ 1009080017)]);
                        CommandHandler9.cipherCache.put(olong, aobject);
                    } catch (Exception exception) {
                        // An algorithm that the platform lacks surfaces as a RuntimeException
                        // wrapping the cause.
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // The DES key is the 8 bytes of j in big-endian order. Byte 0 is j >>> 56, and
                // byte l is (j << 8l) >>> 56; for l = 1, shifting left by 8 drops the top byte and
                // >>> 56 keeps the next one.
                byte[] abyte = new byte[(-38561437 ^ -38561429)];

                abyte[(-2143933939 ^ -2143933939)] = (byte) (int) (j >>> (1757381894 ^ 1757381950));

                for (int l = (-1637018777 ^ -1637018778); l < (162347554 ^ 162347562); ++l) {
                    abyte[l] = (byte) (int) (j << l * (-1562245332 ^ -1562245340) >>> (814604451 ^ 814604443));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // The key is rebuilt, and the cipher re-initialized in mode 2 (DECRYPT_MODE), on
                // each decryption, because j can differ for each string.
                DESKeySpec desKeySpec = new DESKeySpec(abyte);
                Object object = ((SecretKeyFactory) aobject[(-82503549 ^ -82503550)]).generateSecret(desKeySpec);

                ((Cipher) aobject[(443359790 ^ 443359790)]).init((1520437483 ^ 1520437481), (SecretKey) object, (IvParameterSpec) aobject[(261584979 ^ 261584977)]);
                // ISO-8859-1 maps each char 0-255 to one byte, so the stored string turns back
                // into the exact cipher-text bytes.
                byte[] abyte1 = CommandHandler9.encryptedStrings[k].getBytes("ISO-8859-1");

                // The plaintext is decoded as modified UTF-8 by hand rather than through a
                // Charset, and the result is cached in the slot.
                CommandHandler9.decryptedStrings[k] = decodeModifiedUtf8(((Cipher) aobject[(1807858444 ^ 1807858444)]).doFinal(abyte1));
            }

            return CommandHandler9.decryptedStrings[k];
        } catch (Throwable throwable) {
            throw CommandHandler9.rethrow(throwable);
        }
    }

    /**
     * Defaults to false, which skips every if (assertionsDisabled) throw null guard. It is public
     * and not final; if it is set true, each guard throws a NullPointerException.
     */
    public static boolean assertionsDisabled;

    /**
     * Returns its argument as it is, so callers rethrow the original exception.
     */
    private static Exception unwrap(Exception type) {
        return type;
    }

    /**
     * Decodes modified UTF-8 by the lead byte: below 192 it takes one byte; below 224 it takes two
     * bytes (5 bits plus 6); otherwise it takes three bytes (4 bits, 6 and 6). For example, 0xC3
     * 0xA9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 192 + 41 = 233. A three-byte lead with
     * fewer than two bytes after it is skipped. Output never has more chars than input has bytes,
     * so the array is sized by the byte count.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int i = (-1708740898 ^ -1708740898);
        int j = bytes.length;
        char[] achar = new char[j];

        for (int k = (529585193 ^ 529585193); k < j; ++k) {
            // The mask evaluates to 0xFF, which turns Java's signed byte into 0-255 before the
            // range tests.
            int l = (-1277962945 ^ -1277962816) & bytes[k];

            if (l < (-709204885 ^ -709204821)) {
                achar[i++] = (char) l;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (l < (407891434 ^ 407891210)) {
                achar[i++] = (char) ((char) (l & (146579215 ^ 146579216)) << (-828005203 ^ -828005205) | (char) (bytes[++k] & (1456746968 ^ 1456746983)));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (k < j - (225326659 ^ 225326657)) {
                achar[i++] = (char) ((char) (l & (37995066 ^ 37995061)) << (647444260 ^ 647444264) | (char) (bytes[++k] & (1899339157 ^ 1899339178)) << (1804861264 ^ 1804861270) | (char) (bytes[++k] & (827763645 ^ 827763586)));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only the first i chars are kept, since multi-byte sequences give fewer chars than bytes.
        return new String(achar, (-393265833 ^ -393265833), i);
    }

    // Replaces the call site's target with a constant handle holding the decrypted string
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String s, Object[] aobject) {
        // aobject holds the collected call arguments: index 0 is the int and index 1 the long that
        // decryptSiteN passed to invokeExact.
        int i = (Integer) aobject[(1758939664 ^ 1758939664)];
        long j = (Long) aobject[(1045828022 ^ 1045828023)];
        String s1 = CommandHandler9.decryptString78(i, j);
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        // Dropping a leading int and long makes the constant handle match the site's (int,
        // long)String type, so setTarget accepts it and later calls return s1 without decrypting
        // again.
        MethodHandle methodhandle1 = MethodHandles.dropArguments(methodhandle, (1973880203 ^ 1973880203), new Class<?>[]{int.class, long.class});

        callsite.setTarget(methodhandle1);
        // The first call still gets the string through this return value, which bootstrap's cast
        // handle turns back into String.
        return s1;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target leads into constantHandle.
     * asCollector packs the call's arguments into an Object[], insertArguments puts lookup, the
     * site and the name in front, and explicitCastArguments adapts the Object result to the site
     * type. So the first invocation runs bootstrapConstant, which installs the constant target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodtype) {
        MutableCallSite mutablecallsite = new MutableCallSite(methodtype);

        try {
            MethodHandle methodhandle = constantHandle().asCollector(Object[].class, methodtype.parameterCount());
            MethodHandle methodhandle1 = MethodHandles.insertArguments(methodhandle, (1577581638 ^ 1577581638), new Object[]{lookup, mutablecallsite, s});
            MethodHandle methodhandle2 = MethodHandles.explicitCastArguments(methodhandle1, methodtype);

            mutablecallsite.setTarget(methodhandle2);
        } catch (Exception exception) {
            // The link failure message includes the name and the type, and the cause is attached.
            throw new RuntimeException("" + "" + s + "" + methodtype.toString(), exception);
        }

        if (assertionsDisabled) {
            throw null;
        }
        return mutablecallsite;
    }

    /**
     * Throws any throwable, checked ones included, without wrapping: the cast to T is erased, so
     * the compiler allows it, and callers write throw rethrow(x) to end control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static {
        // Decrypts every chunk of packed cipher text once at load time, with the same DES/CBC
        // scheme as decryptString78 but a key made from key132 XOR a constant. Each result is
        // stored for the second, per-string pass.
        try {
            long j = CommandHandler9.key132 ^ (0x75de4fc8a9eff9bfL ^ 0x75de250925354a1cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Evaluates to 2, Cipher.DECRYPT_MODE.
            int k = (1846512883 ^ 1846512881);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(585049431 ^ 585049439)];

            // Same big-endian split as decryptString78: bytes 0 to 7 are the bytes of j from most
            // to least significant.
            keyBytes[(1075274974 ^ 1075274974)] = (byte) (int) (j >>> (284975793 ^ 284975753));
            for (int index = (-1919504029 ^ -1919504030); index < (-131069433 ^ -131069425); index++) {
                keyBytes[index] = (byte) (int) (j << index * (-2027902978 ^ -2027902986) >>> (-926590245 ^ -926590237));
                if (assertionsDisabled) {
                    throw null;
                }
            }

            cipher.init(k, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(-560193308 ^ -560193300)]));
            // 13 slots, the same as decryptedStrings, so an index that is valid for one array is
            // valid for the other.
            String[] astring = new String[(-1795981490 ^ -1795981501)];
            int l = (795918856 ^ 795918856);
            String s = "";
            int length = "".length();
            // i1 is the length of the next chunk (40 for the first one) and j1 is the position
            // just before it. Starting j1 at -1 makes the increment before each read land on 0.
            int i1 = (-1489036672 ^ -1489036632);
            int j1 = (-640401164 ^ 640401163);

            // Each chunk is prefixed by its length; a second blob is read after the first one ends
            label64:
            while (true) {
                j1++;
                String s1 = s.substring(j1, j1 + i1);
                // A nonzero pass means the first blob is being read; zero means the second.
                int pass = (879526591 ^ -879526592);

                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    String s2 = decodeModifiedUtf8(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();

                    // After a chunk is stored, j1 moves past it, and if text remains, the char
                    // there gives the next chunk's length. For example, with the first chunk at
                    // 0..39, j1 becomes 40, i1 is the char at 40, and the next read starts at 41.
                    switch (pass) {
                        case 0:
                            astring[l++] = s2;
                            if ((j1 += i1) < length) {
                                i1 = s.charAt(j1);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // When the second blob is used up, decoding ends.
                            break label64;
                        default:
                            astring[l++] = s2;
                            if ((j1 += i1) < length) {
                                i1 = s.charAt(j1);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                // In the first blob, continue restarts the outer loop, which skips
                                // the length char and reads the next chunk with pass still
                                // nonzero.
                                continue label64;
                            }
                            // When the first blob is used up, reading switches to the second one
                            // with a first chunk length of 40 and j1 back at -1, then falls
                            // through to read with pass 0.
                            s = "";
                            length = "".length();
                            i1 = (423443508 ^ 423443484);
                            j1 = (364506467 ^ -364506468);
                            break;
                    }
                    // Chunks of the second blob are read here, skipping the length char just as
                    // the outer loop does.
                    j1++;
                    s1 = s.substring(j1, j1 + i1);
                    pass = (1024483066 ^ 1024483066);
                } while (!assertionsDisabled);
                throw null;
            }

            // encryptedStrings gets the interned first-pass results, and decryptedStrings starts
            // empty, so each entry is decrypted the second time on first use only.
            encryptedStrings = astring;
            decryptedStrings = new String[(-1885890285 ^ -1885890274)];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable throwable) {
            throw CommandHandler9.rethrow(throwable);
        }
    }

    // Links each call site once and keeps the result or the linkage error
    private final static class CallSiteLinker {

        /**
         * Cells 1 and 3 hold the bootstrap and constant method handles; cells 0, 2 and 4 to 15
         * each hold the call site of one decryptSiteN method.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(16);
        /**
         * When error is set, get throws it and value is ignored.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the re-read returns whichever entry
         * won. So threads that race all end up with the first stored result, success or failure.
         */
        static CallSiteLinker keep(int idx, Object value, LinkageError error) {
            CallSiteLinker.cells.compareAndSet(idx, (CallSiteLinker) null, new CallSiteLinker(value, error));
            return (CallSiteLinker) CallSiteLinker.cells.get(idx);
        }

        /**
         * A stored failure is thrown again on each later use, so a failed link is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2], the requested type. Errors pass through; any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object object = bootstrap.invokeWithArguments(args);

                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return object;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first; its result goes
         * through an identity handle for class args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map
         * to their Error counterparts, anything else maps to IncompatibleClassChangeError, and the
         * cause is set to the underlying cause or to the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                Object object = new IncompatibleClassChangeError(error.getMessage());

                if (error instanceof IllegalAccessException) {
                    object = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    object = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    object = new NoSuchFieldError(error.getMessage());
                }

                ((Throwable) object).initCause(error.getCause() == null ? error : error.getCause());
                return (LinkageError) object;
            }
        }

        /**
         * The same unchecked rethrow as rethrow, used by the decryptSiteN methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * The (Lookup, String, MethodType)CallSite type that bootstrapHandle looks up.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site, (int, long)String; it must match the invokeExact calls in
     * decryptSiteN exactly, or WrongMethodTypeException is thrown.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The (Lookup, MutableCallSite, String, Object[])Object type that constantHandle looks up; the
     * Object[] receives the collected call arguments.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links cell 0 on first use, then calls the site's current target: the first call runs the
     * decrypting target and later calls run the constant one. A link failure is stored, so each
     * later call rethrows the same LinkageError.
     */
    private static String decryptSite0(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(0, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Resolves the handle via findStatic with bootstrapType() and caches it in cell 1; a
     * reflective failure is cached as the LinkageError built by failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(CommandHandler9.class, "", CommandHandler9.bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException reflectiveoperationexception) {
                linked = CallSiteLinker.keep(1, (Object) null, CallSiteLinker.failure(reflectiveoperationexception));
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(1, (Object) null, linkageerror1);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Same pattern as decryptSite0, using cell 2, for the usage text.
     */
    private static String decryptSite1(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(2, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Works like bootstrapHandle but caches in cell 3 the constantType() handle that bootstrap
     * routes first calls into.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(CommandHandler9.class, "", CommandHandler9.constantType()), (LinkageError) null);
            } catch (ReflectiveOperationException reflectiveoperationexception) {
                linked = CallSiteLinker.keep(3, (Object) null, CallSiteLinker.failure(reflectiveoperationexception));
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(3, (Object) null, linkageerror1);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Same pattern with cell 4, for the message shown when no arguments are given.
     */
    private static String decryptSite2(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(4, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 5, for the unloaded-block error.
     */
    private static String decryptSite3(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(5, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 6, for the name that triggers the spawn effect.
     */
    private static String decryptSite4(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(6, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 7, for the spawn-effect feedback.
     */
    private static String decryptSite5(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(7, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 8, for the tag parse error format.
     */
    private static String decryptSite6(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(8, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 9, for the tag key that holds the entity name.
     */
    private static String decryptSite7(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(9, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 10, for the load-failure message.
     */
    private static String decryptSite8(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(10, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 11, for the null-entity message.
     */
    private static String decryptSite9(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(11, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 12, for the key checked on each pass of the nested-entity loop.
     */
    private static String decryptSite10(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(12, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 13, for the key whose compound the loop loads.
     */
    private static String decryptSite11(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(13, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 14, for the key the loop descends through.
     */
    private static String decryptSite12(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(14, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 15, for the success feedback.
     */
    private static String decryptSite13(int i, long j) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);

        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(CommandHandler9.bootstrapHandle(), MethodHandles.lookup(), "", CommandHandler9.stringType()), (LinkageError) null);
            } catch (LinkageError linkageerror1) {
                linked = CallSiteLinker.keep(15, (Object) null, linkageerror1);
            }
        }

        try {
            CallSite callsite = (CallSite) linked.get();
            MethodHandle methodhandle = callsite.getTarget();
            String s = (String) methodhandle.invokeExact(i, j);

            return s;
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
}
