/*
 * Implements an item that either launches an EnderEye toward a position found near the player, or
 * sets an eye into an end portal frame and fills a three-by-three area with END_PORTAL once every
 * frame around it holds an eye. The strings passed to findNearby and playSoundAt come from a
 * DES-encrypted table that the static initializer unpacks into encryptedStrings. decryptString74
 * decrypts an entry the first time it is asked for and keeps the result in decodedStrings.
 * decryptFirst and decryptSecond reach it through MutableCallSites whose targets become constant
 * handles after the first call, and CallSiteLinkage keeps each handle, site or linkage failure in
 * one of four slots.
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
 * Every instance is placed in Category4.MISC by the constructor; all other state is static and
 * shared by every instance.
 */
public class StringDecryptor22 extends Item {
    /**
     * Checked before each throw null below. While it is false, which is its default, those
     * branches never run; if any code sets it to true, the next such check throws
     * NullPointerException.
     */
    public static boolean $assertionsDisabled$;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec as built in
     * decryptString74, so each thread reuses its own Cipher instead of sharing one.
     */
    private static final Map callerCache;
    /**
     * Lazy cache parallel to encryptedStrings: a slot stays null until decryptString74 first
     * decrypts the matching entry.
     */
    private static final String[] decodedStrings;
    /**
     * Second-layer ciphertext, one ISO-8859-1 string per entry, filled by the static initializer;
     * decryptString74 decrypts an entry again with a key taken from its long argument.
     */
    private static final String[] encryptedStrings;
    /**
     * Base value for every key in this class: each method XORs it with its own constant, so every
     * key and table index depends on what Bootstrap3.create(...).scale(...) returns.
     */
    private static final long key120 = Bootstrap3.create(0xea1a3f9cb5a5c594L ^ 0x5081b17453038a6cL, 0xd0dc21f05132a45cL ^ 0x2e059289a5c47733L, MethodHandles.lookup().lookupClass()).scale(0x7fd18065899385cfL ^ 0x7fd1eab73790e61dL);

    // Decrypts the packed string table with DES; each chunk is prefixed by its length.
    static {
        try {
            callerCache = new HashMap<>((1730435946)^1730435943);
            // The eight DES key bytes are cut from this 64-bit value.
            long k = key120 ^ (0x6910f981f6b27db0L ^ 0x6910d3649fcfe397L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n3 = 2134193873 ^ 2134193875;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes run from the most significant part of k downward: byte 0 takes the top
            // bits by an unsigned shift, and each later byte i shifts k left by a multiple of i
            // before shifting it down.
            byte[] dArray = new byte[-438037505 ^ -438037513];
            dArray[1759862422 ^ 1759862422] = (byte) (k >>> (-737938337 ^ -737938329));
            for (int i = 442734548 ^ 442734549; i < (-15056482 ^ -15056490); ++i) {
                dArray[i] = (byte) (k << i * (1835362076 ^ 1835362068) >>> (1729025555 ^ 1729025579));
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // n3 selects the cipher mode; the key comes from the bytes just built.
            cipher.init(n3, keyFactory.generateSecret(new DESKeySpec(dArray)),
                    new IvParameterSpec(new byte[780543172 ^ 780543180]));

            String[] strings = new String[669268382 ^ 669268380];
            int n4 = 336672275 ^ 336672275;
            String string = "";
            int n5 = "".length();
            // Each record is one length char followed by that many data chars. chunkLength starts
            // with the first record's length, and offset is advanced at the top of each pass to
            // the first data char.
            int chunkLength = 1110048356 ^ 1110048380;
            int offset = 1409870430 ^ -1409870431;
            while (true) {
                offset++;
                String string2 = string.substring(offset, offset + chunkLength);
                if ($assertionsDisabled$) {
                    throw null;
                }
                // ISO-8859-1 turns each char back into exactly one byte, so the chars carry the
                // ciphertext bytes unchanged; the plaintext is decoded by decodeBytes and
                // interned.
                String string4 = StringDecryptor22.decodeBytes(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
                if ($assertionsDisabled$) {
                    throw null;
                }
                strings[n4++] = string4;
                // offset now points at the next length char; the loop ends once it reaches n5, the
                // length of the packed text.
                if ((offset += chunkLength) >= n5) {
                    break;
                }
                // Reads the next record's length, which the increment at the top of the loop then
                // steps past.
                chunkLength = string.charAt(offset);
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // Only the decrypted chunks are stored here; decodedStrings starts empty and is filled
            // on demand.
            encryptedStrings = strings;
            decodedStrings = new String[1898430787 ^ 1898430785];
            if ($assertionsDisabled$) {
                throw null;
            }
        } catch (Throwable throwable) {
            // Checked exceptions from the crypto calls escape unchanged through rethrow, and the
            // JVM reports any non-Error as ExceptionInInitializerError, which leaves the class
            // unusable.
            throw rethrow(throwable);
        }
    }

    public StringDecryptor22() {
        setGroup(Category4.MISC);
    }

    /**
     * Decodes one, two or three bytes into each char depending on the range of the lead byte, and
     * counts written chars in n, so the returned String can be shorter than the input array.
     */
    private static String decodeBytes(byte[] dArray) {
        int n = 295003922 ^ 295003922;
        int length;
        char[] cArray = new char[length = dArray.length];
        int i = -1011308810 ^ -1011308810;
        while (i < length) {
            int n3;
            // The lead byte is masked before comparing so that negative byte values land in the
            // multi-byte ranges instead of the one-byte case.
            if ((n3 = (-557623472 ^ -557623377) & dArray[i]) < (1172307488 ^ 1172307680)) {
                cArray[n++] = (char) n3;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (n3 < (-1539418169 ^ -1539418329)) {
                char c = (char) ((char) (n3 & (-1031144243 ^ -1031144238)) << (1205341358 ^ 1205341352));
                i++;
                // The low bits of the lead byte form the high part of the char and the masked next
                // byte forms its low part; i was advanced so the outer i++ moves past both bytes.
                char c2 = (char) (c | (char) (dArray[i] & (-1756199936 ^ -1756199873)));
                cArray[n++] = c2;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (i < length - (597119203 ^ 597119201)) {
                char c = (char) ((char) (n3 & (280781605 ^ 280781610)) << (554564518 ^ 554564522));
                i++;
                char c3 = (char) (c | (char) (dArray[i] & (-1835085764 ^ -1835085821)) << (465297601 ^ 465297607));
                i++;
                char c4 = (char) (c3 | (char) (dArray[i] & (-1059150633 ^ -1059150616)));
                cArray[n++] = c4;
            }
            i++;
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        // Only the first n chars are used, dropping the unused tail of cArray.
        return new String(cArray, 1339268024 ^ 1339268024, n);
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into one Object[]
     * and has the lookup, the site and the name bound in front, matching bootstrapType. A call
     * with (int, long) thus reaches bootstrapConstant(lookup, site, name, {int, long}), and
     * explicitCastArguments fits the result back to methodType.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = StringDecryptor22.bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[307919991 ^ 307919988];
            objectArray[-714121567 ^ -714121567] = lookup;
            objectArray[-1785980289 ^ -1785980290] = mutableCallSite;
            objectArray[-2071594478 ^ -2071594480] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(methodHandle, -742274585 ^ -742274585, objectArray), methodType));
        } catch (Exception exception) {
            // Lookup or binding failures are wrapped with the name and type in the message.
            throw new RuntimeException("" + " : " + name + " : " + methodType.toString(), exception);
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Turns (n, l) into a table index by XORing n with the masked low bits of l and a constant,
     * decrypts that entry with a DES key cut from l the first time it is needed, and returns the
     * cached text from then on.
     */
    private static String decryptString74(int n, long l) {
        try {
            int n2 = n ^ (int) (l & (0x67e152e7674a9dcL ^ 0x67e152e7674d623L)) ^ (102378180 ^ 102383732);
            if (decodedStrings[n2] == null) {
                Object[] objectArray;
                cached: {
                    try {
                        // Crypto objects are cached per thread id, so each thread creates them
                        // once and later calls reuse them.
                        Long l3 = Thread.currentThread().getId();
                        objectArray = (Object[]) callerCache.get(l3);
                        if (objectArray != null) {
                            break cached;
                        }
                        objectArray = new Object[17271360 ^ 17271363];
                        objectArray[-1476235403 ^ -1476235403] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[-914187479 ^ -914187480] = SecretKeyFactory.getInstance("DES");
                        objectArray[827618833 ^ 827618835] = new IvParameterSpec(new byte[891365012 ^ 891365020]);
                        callerCache.put(l3, objectArray);
                    } catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                // Key bytes are cut from l the same way the static initializer cuts them from k.
                byte[] dArray = new byte[768525380 ^ 768525388];
                dArray[1313388568 ^ 1313388568] = (byte) (l >>> (-1211936916 ^ -1211936940));
                for (int i = -712883398 ^ -712883397; i < (-72975535 ^ -72975527); ++i) {
                    dArray[i] = (byte) (l << i * (-539694872 ^ -539694880) >>> (1032099911 ^ 1032099967));
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(dArray);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[-1543511984 ^ -1543511983]).generateSecret(keySpec);
                ((Cipher) objectArray[-1015843016 ^ -1015843016]).init(-579669675 ^ -579669673, secretKey,
                        (IvParameterSpec) objectArray[-2067445953 ^ -2067445955]);
                // ISO-8859-1 maps each stored char back to exactly one ciphertext byte.
                byte[] dArray2 = encryptedStrings[n2].getBytes("ISO-8859-1");
                decodedStrings[n2] = StringDecryptor22.decodeBytes(((Cipher) objectArray[-1493127700 ^ -1493127700]).doFinal(dArray2));
            }
            return decodedStrings[n2];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Runs on the first call through a site: it decrypts with the int and long from the collected
     * arguments, then retargets the site so later calls skip decryption. The returned String
     * answers that first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] objectArray) {
        String string = StringDecryptor22.decryptString74(((Integer) objectArray[1838537940 ^ 1838537940]).intValue(),
                ((Long) objectArray[-2132115852 ^ -2132115851]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, string);
        Class[] classArray = new Class[866340589 ^ 866340591];
        classArray[-32717086 ^ -32717086] = int.class;
        classArray[1012221924 ^ 1012221925] = long.class;
        // The constant handle gains ignored (int, long) parameters so its type still matches the
        // site's.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 1192358035 ^ 1192358035, classArray));
        return string;
    }

    /**
     * Returns the stack unchanged when the player aims at an end portal frame, leaving the frame
     * to onInteract. On the server only, it looks up a position near the player and, if one is
     * found, spawns an EnderEye aimed at it, plays a sound, fires world event 1002 and uses up one
     * item unless the player is in creative mode.
     */
    @Override
    public ItemStack onAdded(ItemStack stack, World world, Player entityPlayer) {
        // Each decrypt call below XORs its own constants with l, so the long reaching
        // decryptString74 depends on key120.
        long l = key120 ^ (0x4e121dd8ea4b6bd6L ^ 0x4e1262dd861f4b13L);
        Context hitResult = this.raycast(world, entityPlayer, false);
        if (hitResult != null && hitResult.mode == Context.Mode.BLOCK) {
            if ($assertionsDisabled$) {
                throw null;
            }
            if (world.getBlockState(hitResult.getPosition()).getFactory() == Blocks.endPortalFrame) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                return stack;
            }
        }
        // Clients skip the search, the spawn and the stack change.
        if (!world.isRemote) {
            BlockPos nearbyPos = world.findNearby(
                    decryptFirst(-1790663454 ^ -1790663173, 0x8f046956e85b2ddaL ^ 0xdc68d03bd57ac901L ^ l),
                    new BlockPos(entityPlayer));
            if (nearbyPos != null) {
                EnderEye pig = new EnderEye(world, entityPlayer.posX, entityPlayer.posY, entityPlayer.posZ);
                pig.setTarget(nearbyPos);
                world.spawnEntity(pig);
                // Pitch is 0.4 divided by a value in [0.8, 1.2), giving about 0.33 up to 0.5.
                world.playSoundAt((Entity2) entityPlayer,
                        decryptSecond(2022982041 ^ 2022972869, 0x7143c4e749bf54d9L ^ 0x30c795ab20316d46L ^ l),
                        0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
                world.playEvent((Player) null, 1002, new BlockPos(entityPlayer), 0);
                if (!entityPlayer.abilities.creative) {
                    // The count is lowered here without any check for reaching zero.
                    stack.count -= 1;
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                entityPlayer.addStat(Registry.blockRow[Item.idOf(this)]);
            }
        }
        return stack;
    }

    /**
     * Sets an eye into an empty frame at pos and, when that completes the ring, fills its inside.
     * A non-zero control flag returns placeable at once. Otherwise it returns false if the player
     * may not edit the neighbouring position, the block is not a frame, or the frame already holds
     * an eye; clients return true without changing anything.
     */
    @Override
    public boolean onInteract(ItemStack stack, Player entityPlayer, World world, BlockPos pos, Direction direction, float f, float f2, float f3) {
        long l = key120 ^ (0x68225f0035681c6aL ^ 0x682267829c80b566L);
        int flag = Flags.getControlFlag();
        BlockState blockState = world.getBlockState(pos);
        // Editing is checked at the position next to pos in the clicked direction, not at pos
        // itself.
        boolean placeable = entityPlayer.canEdit(pos.offsetByDirection(direction), direction, stack);
        if (flag != 0) {
            return placeable;
        }
        if (!placeable) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        if (blockState.getFactory() != Blocks.endPortalFrame) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        if (((Boolean) blockState.getValue(PortalFrameBlock.EYE)).booleanValue()) {
            return false;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        boolean remote = world.isRemote;
        if ($assertionsDisabled$) {
            throw null;
        }
        if (remote) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return true;
        }
        // The eye stays placed whether or not the ring turns out to be complete.
        world.setBlockState(pos, blockState.withValue(PortalFrameBlock.EYE, true), 2);
        world.notifyNeighbors(pos, Blocks.endPortalFrame);
        stack.count -= 1;
        // Sixteen smoke particles spread over x and z offsets from 5/16 to 11/16 of the block, at
        // a height of 13/16.
        for (int n2 = 0; n2 < 16; ++n2) {
            double d = pos.getX() + (5.0f + random.nextFloat() * 6.0f) / 16.0f;
            double d2 = pos.getY() + 0.8125f;
            double d3 = pos.getZ() + (5.0f + random.nextFloat() * 6.0f) / 16.0f;
            world.spawnParticle(ParticleType.SMOKE, d, d2, d3, 0.0, 0.0, 0.0, new int[0]);
        }

        // facing points from this frame across the ring; side runs along the frame's own row,
        // clockwise from facing.
        Direction facing = (Direction) blockState.getValue(PortalFrameBlock.FACING);
        int left = 0;
        int right = 0;
        boolean foundLeft = false;
        boolean complete = true;
        Direction side = facing.rotateClockwise();

        // Frames beside the clicked one, along the side axis
        for (int j = -2; j <= 2; ++j) {
            // left keeps the first offset holding a frame and right the last; a frame without an
            // eye ends the scan with complete false. With filled frames at -1, 0 and 1, left is -1
            // and right is 1; blocks that are not frames are skipped.
            BlockState frame = world.getBlockState(pos.offset(side, j));
            if ($assertionsDisabled$) {
                throw null;
            }
            if (frame.getFactory() == Blocks.endPortalFrame) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                boolean filled = ((Boolean) frame.getValue(PortalFrameBlock.EYE)).booleanValue();
                if ($assertionsDisabled$) {
                    throw null;
                }
                if (!filled) {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    complete = false;
                    break;
                }
                right = j;
                if ($assertionsDisabled$) {
                    throw null;
                }
                if (!foundLeft) {
                    left = j;
                    foundLeft = true;
                }
            }
        }
        // Both early returns after this point report success, because the eye has already been
        // placed.
        if (!complete) {
            return true;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        // The row must span exactly three columns, e.g. left -1 and right 1.
        if (right != left + 2) {
            return true;
        }
        if ($assertionsDisabled$) {
            throw null;
        }

        // Opposite row of frames
        BlockPos farRow = pos.offset(facing, 4);
        // Every position from left to right in the row four blocks ahead must be a frame holding
        // an eye.
        for (int j = left; j <= right; ++j) {
            BlockState frame = world.getBlockState(farRow.offset(side, j));
            if ($assertionsDisabled$) {
                throw null;
            }
            if (frame.getFactory() == Blocks.endPortalFrame) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                boolean filled = ((Boolean) frame.getValue(PortalFrameBlock.EYE)).booleanValue();
                if ($assertionsDisabled$) {
                    throw null;
                }
                if (filled) {
                    continue;
                }
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // Reached only when the block is not a frame or its frame has no eye.
            complete = false;
            break;
        }

        // The two side rows of frames
        for (int j = left - 1; j <= right + 1; j += 4) {
            BlockPos column = pos.offset(side, j);
            for (int k = 1; k <= 3; ++k) {
                BlockState frame = world.getBlockState(column.offset(facing, k));
                if ($assertionsDisabled$) {
                    throw null;
                }
                if (frame.getFactory() == Blocks.endPortalFrame) {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    boolean filled = ((Boolean) frame.getValue(PortalFrameBlock.EYE)).booleanValue();
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    if (filled) {
                        continue;
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                complete = false;
                // This break leaves only the inner loop; the other side is still scanned, but
                // complete stays false.
                break;
            }
        }
        // Failures from both the far row and the side rows are caught by this single check.
        if (!complete) {
            return true;
        }
        if ($assertionsDisabled$) {
            throw null;
        }

        // Fill the inner area
        for (int j = left; j <= right; ++j) {
            BlockPos column = pos.offset(side, j);
            for (int k = 1; k <= 3; ++k) {
                world.setBlockState(column.offset(facing, k), Blocks.END_PORTAL.getDefaultState(), 2);
            }
        }
        return true;
    }

    /**
     * The cast to E is erased, so the throwable is thrown as it is, checked or not, without
     * wrapping; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    /**
     * Slot 0 holds the handle found by findStatic with bootstrapType. A failed lookup is stored as
     * a LinkageError, so every later call rethrows it instead of trying the lookup again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor22.class, "", StringDecryptor22.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Matches the signature of bootstrapConstant: lookup, site, name and collected arguments,
     * returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Slot 1 holds a call site built by calling the callSiteHandle handle with a lookup, the name
     * and stringType. Each call invokes the site's current target exactly with (n, l), so the
     * argument types must match stringType. Errors from the target are passed on unwrapped.
     */
    private static String decryptFirst(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(StringDecryptor22.callSiteHandle(), MethodHandles.lookup(), "", StringDecryptor22.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 2 caches the same way as bootstrapHandle, but looks up a method of type callSiteType,
     * which matches bootstrapCallSite.
     */
    private static MethodHandle callSiteHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor22.class, "", StringDecryptor22.callSiteType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType callSiteType() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType stringType() {
        Class<?>[] classArray = {int.class, long.class};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Uses slot 3 for a call site separate from decryptFirst's, so each method binds its own
     * constant after the first call.
     */
    private static String decryptSecond(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(StringDecryptor22.callSiteHandle(), MethodHandles.lookup(), "", StringDecryptor22.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Write-once cells: keep only fills an empty slot through compareAndSet and then returns
     * whatever that slot holds. When two threads race, both use the first stored entry and the
     * other is dropped.
     */
    private static final class CallSiteLinkage {
        /**
         * Four slots, used by bootstrapHandle (0), decryptFirst (1), callSiteHandle (2) and
         * decryptSecond (3).
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A stored error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with the given arguments and checks that the result is a
         * CallSite whose target type equals objectArray[2]. Errors pass through as they are, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup, then passes its
         * result through an identity handle for the Class in objectArray[2], which checks the
         * result's type. Errors are handled the same way as in site.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the exception
         * kind picks the subtype, with IncompatibleClassChangeError as the default, and the new
         * error's cause is the original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null
                    ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Works the same way as rethrow: erasure lets any throwable escape unwrapped from the
         * invokeExact calls.
         */
        static <E extends Throwable> RuntimeException pass(Throwable throwable) throws E {
            throw (E) throwable;
        }
    }

}
