/*
 * Implements a player-head item whose behaviour is keyed by stack metadata. On use it places a
 * skull block, fills the new tile entity's owner profile or mode from the stack's tag, and
 * consumes one item. Its display name, description and creative-tab variants come from labels and
 * tag keys. Those strings are produced by lazily linked call sites: each site calls resolve once,
 * which decrypts a DES ciphertext from encodedStrings and rebinds the site to the plain value. The
 * static initializer must fill encodedStrings and decodedStrings before the five label sites run,
 * because resolve reads those arrays.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerHeadItem extends Item {
    /**
     * Maps a boxed thread id to an Object[3] of Cipher, SecretKeyFactory and IvParameterSpec.
     * decrypt creates an entry the first time a thread needs one and reuses it after that.
     */
    private static final Map cipherPerThread;
    /**
     * Cache of plain strings, indexed like encodedStrings. A slot stays null until decrypt first
     * fills it, and later calls return the cached value.
     */
    private static final String[] decodedStrings;
    /**
     * One ciphertext per index, stored as ISO-8859-1 characters so that each char maps back to
     * exactly one byte.
     */
    private static final String[] encodedStrings;
    /**
     * Checked throughout the class. When it is true, the `throw null` statements raise a
     * NullPointerException and abort the current operation. The shown code only reads this flag.
     */
    public static boolean tampered;
    /**
     * Base key, computed once from Bootstrap3 with this class. Each method XORs it with its own
     * constant to get a local key, and the call-site arguments are then folded from that local
     * key.
     */
    private static final long key116 = Bootstrap3.forClass(0xeaabdd425a064ac1L ^ 0xa003c3a04ec571d8L,
            0x683256409026a605L ^ 0x75a805e9ef952c20L, MethodHandles.lookup().lookupClass())
            .scale(0xbbd474b9916dcc6aL ^ 0xbbd41707a1261603L);
    /**
     * Five suffixes indexed by metadata. getRawName appends one to the name, and addItems uses
     * their count as the number of variants to list.
     */
    private static final String[] labels;

    static {
        // Any Throwable here is rethrown unchecked by sneakyThrow, so class initialization fails
        // with the original exception rather than a wrapped one.
        try {
            long key = key116 ^ (0x706320cb15b8a9c5L ^ 0x70635c6ca7703c0fL);
            cipherPerThread = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the long key into eight big-endian bytes. Byte k is isolated by shifting left
            // k*8 bits and then unsigned-right 56. For example, 0x0102030405060708L gives the
            // bytes 01,02,...,08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int k = 1;
            while (k < 8) {
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
                k++;
                if (tampered) {
                    throw null;
                }
            }
            // The IV is eight zero bytes, the same one decrypt builds for each thread's cipher.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] encoded = new String[11];
            int count = 0;
            // The data is read as length-prefixed chunks. After each chunk, the char at the next
            // position gives the next chunk's length, and the chunk then starts one position
            // further on.
            String data = "";
            int dataLength = "".length();
            int chunkLength = 32;
            int pos = -1;
            // The label lets the inner switch either restart the outer loop for another chunk or
            // leave both loops once the data is used up.
            chunks:
            while (true) {
                pos++;
                // pos starts at -1 and is incremented first, so the first chunk covers chars 0 to
                // chunkLength-1.
                String chunk = data.substring(pos, pos + chunkLength);
                // phase -1 sends each chunk of the first block to the default branch. When that
                // block ends, phase becomes 0, so case 0 handles the second block and its end
                // leaves the outer loop.
                int phase = -1;
                if (tampered) {
                    throw null;
                }
                do {
                    String decoded = deobfuscate(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase) {
                        case 0: {
                            encoded[count++] = decoded;
                            // pos now points at the length char that follows the chunk. For
                            // example, a 32-char chunk at 0..31 makes pos 32; if the char there is
                            // 16, the increment at the loop top moves pos to 33 and the next chunk
                            // is 33..48.
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                if (tampered) {
                                    throw null;
                                }
                                break;
                            }
                            // This is the only normal exit. It leaves both loops once the second
                            // block is exhausted.
                            break chunks;
                        }
                        default:
                            encoded[count++] = decoded;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                if (tampered) {
                                    throw null;
                                }
                                // Goes back to the pos++ at the loop top, which skips the length
                                // char just read.
                                continue chunks;
                            }
                            // the second block of encrypted data
                            data = "";
                            dataLength = "".length();
                            // The second block's first chunk is 16 chars. pos is reset to -1 so
                            // the increment below starts it at 0.
                            chunkLength = 16;
                            pos = -1;
                            break;
                    }
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    phase = 0;
                } while (!tampered);
                throw null;
            }
            // Holds at most 11 decrypted entries. A twelfth chunk would throw
            // ArrayIndexOutOfBoundsException at the count++ store.
            encodedStrings = encoded;
            decodedStrings = new String[11];
            if (tampered) {
                throw null;
            }
            // Each label call links its own call site on first use. Its (int, long) arguments are
            // XOR-folded with the local key so that decrypt can derive the index and the DES key.
            final String[] labels2 = new String[5];
            labels2[0] = firstLabel(-1521239553 ^ -1521235573, 0x11a4d0ab7f58facL ^ 0x5f38da67b5dcfef7L ^ key);
            labels2[1] = secondLabel(147993725 ^ 148002002, 0x71853cb3c0c208d0L ^ 0x461a59ee5291e954L ^ key);
            labels2[2] = thirdLabel(-1113916700 ^ -1113929615, 0x48e64b90e514d301L ^ 0x7458e25355aa60bcL ^ key);
            labels2[3] = fourthLabel(671334385 ^ 671330138, 0x9a95c2066d0464beL ^ 0xe5b8634412fa7535L ^ key);
            labels2[4] = fifthLabel(-1557824287 ^ -1557825168, 0x4d7d011d025d6216L ^ 0x2d86145dc8a3e6a5L ^ key);
            labels = labels2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Configures the item through inherited setters: owner Category4.SECOND, level 0, enabled.
     */
    public PlayerHeadItem() {
        super();
        this.setOwner(Category4.SECOND);
        this.setLevel(0);
        this.setEnabled(true);
        return;
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        long key = key116 ^ (0x1d87bc06863a7b73L ^ 0x1d87b4bce164a29cL);
        // Clicking the bottom face never places a head.
        if (side == Direction.DOWN) {
            return false;
        }
        // A replaceable block at pos is overwritten in place. Otherwise the head goes into the
        // neighbouring block on the clicked side, but only when the clicked block's material is
        // solid.
        boolean replaceable = world.getBlockState(pos).getBlock().isReplaceable(world, pos);
        if (!replaceable) {
            if (tampered) {
                throw null;
            }
            boolean solid = world.getBlockState(pos).getBlock().getMaterial().isSolid();
            if (tampered) {
                throw null;
            }
            if (!solid) {
                if (tampered) {
                    throw null;
                }
                return false;
            }
            pos = pos.offsetByDirection(side);
        }
        // The permission check runs on the final position, after any shift to the neighbour.
        if (!player.canEdit(pos, side, stack)) {
            if (tampered) {
                throw null;
            }
            return false;
        }
        if (!Blocks.skullBlock.canPlaceBlockAt(world, pos)) {
            if (tampered) {
                throw null;
            }
            return false;
        }
        // The remote side reports success without touching the world or the stack, so placement
        // and consumption happen only where isRemote is false.
        if (world.isRemote) {
            return true;
        }
        if (tampered) {
            throw null;
        }
        // The clicked side is stored in the skull block's PaneBlock3.connection property, and flag
        // 3 is passed through to setBlockState.
        world.setBlockState(pos, Blocks.skullBlock.getDefaultState().withProperty(PaneBlock3.connection, side), 3);
        int rotation = 0;
        if (side == Direction.UP) {
            // Only heads placed on top get a rotation: yaw is mapped onto 16 steps. For example,
            // yaw 90 gives 90*16/360+0.5 = 4.5, floored to 4. Yaw -90 gives -3.5, floored to -4,
            // and -4 & 15 = 12.
            rotation = MathHelper.floorDouble(player.yaw * 16.0F / 360.0F + 0.5) & 15;
        }
        TileEntity tileEntity = world.getTileEntity(pos);
        // If the tile entity is not an OwnerProfile, the block stays placed and the item is still
        // consumed below.
        if (tileEntity instanceof OwnerProfile) {
            if (tampered) {
                throw null;
            }
            if (tampered) {
                throw null;
            }
            OwnerProfile owner = (OwnerProfile) tileEntity;
            // Metadata 3 carries an owner profile from the tag. Any other value is stored on the
            // tile entity as its mode.
            if (stack.getMetadata() == 3) {
                GameProfile fill = null;
                if (stack.hasTag()) {
                    if (tampered) {
                        throw null;
                    }
                    if (tampered) {
                        throw null;
                    }
                    CompoundTag tag = stack.getTag();
                    // A compound entry (tag type 10) takes precedence over a plain name string
                    // (tag type 8).
                    if (tag.hasKey(ownerCompoundKey(-111355258 ^ -111363346,
                            0xcc0c72a5b8d847f3L ^ 0xece0f97580946a94L ^ key), 10)) {
                        if (tampered) {
                            throw null;
                        }
                        fill = ProfileUtil.readProfile(tag.getCompound(ownerCompoundReadKey(-740418974 ^ -740394486,
                                0x16e8a4db9e1f38aeL ^ 0x36042f0ba65315c9L ^ key)));
                        if (tampered) {
                            throw null;
                        }
                    } else if (tag.hasKey(ownerNameKey(-210204464 ^ -210179912,
                            0x1792068b90bb961L ^ 0x2195abb881479406L ^ key), 8)) {
                        if (tampered) {
                            throw null;
                        }
                        int length = tag.getString(ownerNameLengthKey(-2142641164 ^ -2142665828,
                                0xd4c7d7878d37a37L ^ 0x2da0f6a8409f5750L ^ key)).length();
                        if (tampered) {
                            throw null;
                        }
                        // An empty name leaves fill null, so the tile entity receives a null
                        // profile.
                        if (length > 0) {
                            // The profile is built from the name alone, with a null UUID.
                            fill = new GameProfile((UUID) null, tag.getString(ownerNameReadKey(-86554691 ^ -86562859,
                                    0xbb96deac4be4bf1dL ^ 0x9b7a557c73a8927aL ^ key)));
                        }
                    }
                }
                owner.setProfile(fill);
            } else {
                owner.setMode(stack.getMetadata());
                if (tampered) {
                    throw null;
                }
            }
            // rotation is 0 unless the head was placed on an upward face.
            owner.setVersion(rotation);
            Blocks.skullBlock.placeTileEntity(world, pos, owner);
        }
        // Runs on every non-remote placement that gets this far, whatever the metadata or tile
        // entity.
        stack.count -= 1;
        return true;
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into an Object[]
     * and passes them to resolve, with lookup, site and name prepended. explicitCastArguments
     * adapts resolve's Object result to the site's String return type. resolve later replaces this
     * target with a constant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] prefix = new Object[3];
            prefix[0] = lookup;
            prefix[1] = site;
            prefix[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
        } catch (Exception e) {
            // The site name and type are put into the message so a failed link can be traced to
            // its call site.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (tampered) {
            throw null;
        }
        return site;
    }

    /**
     * Only metadata 3 with a tag gets a custom description. A string entry (type 8) is tried
     * first, then a compound (type 10) that holds a string. Any other case falls back to the
     * superclass text.
     */
    @Override
    public String describe(ItemStack stack) {
        long key = key116 ^ (0x763cf2e39f8e50a0L ^ 0x763cfdbee40cb497L);
        if ((stack.getMetadata() == 3) && (stack.hasTag())) {
            if (tampered) {
                throw null;
            }
            if (stack.getTag().hasKey(describeTextKey(-562373515 ^ -562381795,
                    0x13becbb61c8e3a5fL ^ 0x33524781381e2ae0L ^ key), 8)) {
                if (tampered) {
                    throw null;
                }
                // The localized format receives the tag string as its single argument.
                return SessionFacade.localize(describeTextFormat(586687049 ^ 586696696,
                        0xbb7f568d85f3443fL ^ 0xbd308b2bed28515dL ^ key), new Object[] {stack.getTag().getString(
                        describeTextReadKey(713489570 ^ 713465034, 0x7b1120969ab14972L ^ 0x5bfdaca1be2159cdL ^ key))});
            } else if (stack.getTag().hasKey(describeCompoundKey(-865227532 ^ -865219428,
                    0xe006612053f18a73L ^ 0xc0eaed1777619accL ^ key), 10)) {
                var owner = stack.getTag().getCompound(describeCompoundReadKey(-1494387583 ^ -1494412055,
                        0x191ea3160ae884d2L ^ 0x39f22f212e78946dL ^ key));
                // If the compound has no matching string entry, the code falls through to
                // super.describe.
                if (owner.hasKey(describeInnerTextKey(948079163 ^ 948108507,
                        0xde0afa8e3fcd93e5L ^ 0xd8f2a0929c9695d5L ^ key), 8)) {
                    return SessionFacade.localize(describeInnerTextFormat(1754917343 ^ 1754915946,
                            0xd53628e577b8cba0L ^ 0x888b09d17384b6c4L ^ key), new Object[] {owner.getString(
                            describeInnerTextReadKey(-72059646 ^ -72077185, 0x97237977f4cca04bL ^ 0xc2c5c846e4cc15e8L ^ key))});
                }
            }
        }
        return super.describe(stack);
    }

    @Override
    public int score(int i) {
        // Returns its argument unchanged.
        return i;
    }

    @Override
    public String getRawName(ItemStack stack) {
        long key = key116 ^ (0x4ad2443b6633c169L ^ 0x4ad2691dc8ebca14L);
        var index = stack.getMetadata();
        // Out-of-range metadata falls back to label 0. With five labels, both metadata 7 and -2
        // use index 0.
        if (index < 0) {
            index = 0;
        } else if (index >= PlayerHeadItem.labels.length) {
            if (tampered) {
                throw null;
            }
            index = 0;
        }
        // The result is the superclass description followed directly by the label for this
        // metadata.
        return super.getDescription() + "" + PlayerHeadItem.labels[index];
    }

    @Override
    public void addItems(Item i, Category4 ct, List l) {
        long key = key116 ^ (0x7b08195d3ba24c6cL ^ 0x7b08344b90eb8f64L);
        var index = 0;
        // Adds one stack of count 1 per label, with metadata 0 up to labels.length-1. The
        // Category4 argument is not consulted.
        while (index < PlayerHeadItem.labels.length) {
            l.add(new ItemStack(i, 1, index));
            index++;
            if (tampered) {
                throw null;
            }
        }
        return;
    }

    // first call of a string site: decrypts the value and binds the site to it as a constant
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // The collector boxes the site's int and long arguments, so they arrive here as Integer
        // and Long.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // dropArguments makes the constant accept and ignore (int, long), which keeps the site's
        // type. Later calls return the cached string without reaching decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static String decrypt(int id, long seed) {
        try {
            // The cache index comes from id, XOR the low bits of seed selected by a mask, XOR a
            // fixed int. An index outside 0..10 throws ArrayIndexOutOfBoundsException, which is
            // rethrown unchecked.
            int index = id ^ (int) (seed & (0x660aeaf78d702965L ^ 0x660aeaf78d70569aL)) ^ (1578229008 ^ 1578210981);
            if (PlayerHeadItem.decodedStrings[index] == null) {
                Object[] parts;
                try {
                    // A Cipher carries state between init and doFinal, so each thread gets its own
                    // set of objects, keyed by its id.
                    Long threadId = Thread.currentThread().getId();
                    parts = (Object[]) cipherPerThread.get(threadId);
                    if (parts == null) {
                        parts = new Object[3];
                        parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[1] = SecretKeyFactory.getInstance("DES");
                        parts[2] = new IvParameterSpec(new byte[8]);
                        cipherPerThread.put(threadId, parts);
                        if (tampered) {
                            throw null;
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // The DES key is built from seed with the same big-endian byte split as in the
                // static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int k = 1;
                while (k < 8) {
                    keyBytes[k] = (byte) (seed << k * 8 >>> 56);
                    k++;
                    if (tampered) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) parts[1]).generateSecret(spec);
                ((Cipher) parts[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) parts[2]);
                // ISO-8859-1 turns each stored char back into the one byte it encodes before
                // decryption.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                PlayerHeadItem.decodedStrings[index] = deobfuscate(((Cipher) parts[0]).doFinal(bytes));
            }
            return PlayerHeadItem.decodedStrings[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The superclass canStart is called first and its result ignored. The method returns false
     * unless the tag has a non-empty string entry (type 8). If it does, it builds a profile from
     * that name through OwnerProfile.fillProfile, stores it as a compound under another key, and
     * returns true.
     */
    @Override
    public boolean canStart(CompoundTag ct) {
        long key = key116 ^ (0xa9fd2162446517b7L ^ 0xa9fd42b77b7f6956L);
        super.canStart(ct);
        if (!ct.hasKey(startNameKey(1208207375 ^ 1208196655, 0x2615050ddfd0a26dL ^ 0x32c2f39e1dac1e4fL ^ key), 8)
                || ct.getString(startNameLengthKey(1836718379 ^ 1836742979,
                0xdce6da3695c23e18L ^ 0xfc0a3a89f5cab471L ^ key)).length() <= 0) {
            return false;
        }
        if (tampered) {
            throw null;
        }
        // The new GameProfile starts with only the name and a null UUID. filling it in is left to
        // OwnerProfile.fillProfile.
        var profile = OwnerProfile.fillProfile(new GameProfile((UUID) null,
                ct.getString(startNameReadKey(132650539 ^ 132675139, 0x86e9c3a957d46a20L ^ 0xa605231637dce049L ^ key))));
        ct.put(startOwnerKey(1071897820 ^ 1071889588, 0x8cc8a9355b56766L ^ 0x28206a2c35bded0fL ^ key),
                ProfileUtil.writeProfile(new CompoundTag(), profile));
        return true;
    }

    // decodes modified UTF-8 style byte sequences
    private static String deobfuscate(byte[] bytes) {
        // index counts the chars written, and it can be smaller than the byte count because
        // multi-byte sequences produce one char. The result is cut to index.
        int index = 0;
        final int count = bytes.length;
        final char[] characters = new char[count];
        for (int pos = 0, curChar; pos < count; pos++) {
            // Bytes below 0xC0 become one char each. This includes 0x80..0xBF, which are copied as
            // they are rather than rejected.
            if ((curChar = 0x00FF & bytes[pos]) < 0xC0) {
                characters[index++] = (char) curChar;
                if (tampered) {
                    throw null;
                }
            } else if (curChar < 0xE0) {
                // Two-byte form: 5 bits from the lead byte and 6 from the next. For example, C3 A9
                // gives (0x03<<6)|0x29 = 0xE9. A two-byte lead as the final byte throws
                // ArrayIndexOutOfBoundsException.
                final int code = (curChar & 0x1F) << 6;
                final int dataByte = bytes[pos + 1] & 0x3F;
                characters[index++] = (char) (code | dataByte);
                pos++;
                if (tampered) {
                    throw null;
                }
            } else if (pos < count - 2) {
                final int code = (curChar & 0x0F) << 12;
                final int dataByte = (bytes[pos + 1] & 0x3F) << 6;
                final int dataByte2 = bytes[pos + 2] & 0x3F;
                characters[index++] = (char) (code | dataByte | dataByte2);
                pos += 2;
            }
            if (tampered) {
                throw null;
            }
        }

        return new String(characters, 0, index);
    }

    /**
     * The unchecked cast to T is erased, so a checked Throwable escapes without being declared.
     * The RuntimeException return type only lets callers write `throw sneakyThrow(...)`.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this site. The first call links it through bootstrapHandle with the lookup,
     * name and siteType. A LinkageError is stored in the cell so later calls rethrow the same
     * error instead of linking again. invokeExact needs the exact (int, long)String shape, which
     * siteType and the (String) cast supply. Other throwables pass through unchanged via
     * Linkage.pass.
     */
    private static String firstLabel(int id, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class, looked up by the given name with
     * bootstrapType. A reflective failure is converted into the matching LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerHeadItem.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every string site has this type, and Linkage.site rejects a site whose target differs from
     * it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as firstLabel, using cell 2.
     */
    private static String secondLabel(int id, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as firstLabel, using cell 3.
     */
    private static String thirdLabel(int id, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as firstLabel, using cell 4.
     */
    private static String fourthLabel(int id, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as firstLabel, using cell 5. This is the last of the five label sites
     * the static initializer calls.
     */
    private static String fifthLabel(int id, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key for the compound owner entry that onInteract tests for; cell 6.
     */
    private static String ownerCompoundKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key used to read that compound owner entry in onInteract; cell 7.
     */
    private static String ownerCompoundReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key for the owner-name string that onInteract tests for; cell 8.
     */
    private static String ownerNameKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read to check that the name is non-empty in onInteract; cell 9.
     */
    private static String ownerNameLengthKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read for the name that goes into the new GameProfile; cell 10.
     */
    private static String ownerNameReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11 caches a handle to a static method looked up with resolverType, the handle bootstrap
     * wraps. Failures are cached like those in bootstrapHandle.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, MethodHandles.lookup().findStatic(PlayerHeadItem.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(11, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches resolve's signature: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Key for the string entry that describe tests for first; cell 12.
     */
    private static String describeTextKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Format passed to SessionFacade.localize for the string entry; cell 13.
     */
    private static String describeTextFormat(int id, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read for that string entry's value; cell 14.
     */
    private static String describeTextReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key for the compound entry that describe tests for second; cell 15.
     */
    private static String describeCompoundKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key used to read that compound; cell 16.
     */
    private static String describeCompoundReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key for the string tested inside that compound; cell 17.
     */
    private static String describeInnerTextKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Format used for the inner string; cell 18.
     */
    private static String describeInnerTextFormat(int id, long seed) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read for the inner string's value; cell 19.
     */
    private static String describeInnerTextReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key tested by canStart; cell 20.
     */
    private static String startNameKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read by canStart for the length check; cell 21.
     */
    private static String startNameLengthKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key read by canStart for the profile name; cell 22.
     */
    private static String startNameReadKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Key under which canStart stores the written profile; cell 23, the last cell.
     */
    private static String startOwnerKey(int id, long seed) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // lazily linked call sites and method handles, one cell each
    private static final class Linkage {
        /**
         * Cells 1 and 11 hold method handles, and every other cell holds one string call site, for
         * 24 in total.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(24);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first value stored. If two threads link at once, both get the
         * same winning Linkage back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link rethrows its cached error on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through as they are, and any other
         * throwable is wrapped in BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup. The result is
         * passed through identity on the class in arguments[2], which casts it to that type.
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
         * A LinkageError cause is returned as it is. Otherwise the exception type selects
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default.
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
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable unchecked, like sneakyThrow, so link callers can write `throw
         * Linkage.pass(...)`.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
