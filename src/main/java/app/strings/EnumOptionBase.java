/*
 * Defines a block base whose state holds one property whose values are NameResolver entries,
 * filtered to those whose kind equals the subclass's getMode. Item and state metadata both come
 * from that entry's getMeta, and stateFromMeta maps a number back through NameResolver.fromMeta.
 * The static initializer derives the property's name once by decrypting bytes with DES and
 * decoding them with bytesToText.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.google.common.base.Predicate;

public abstract class EnumOptionBase extends PoweredBlock {

    /**
     * Computed once at class load; the static block and several methods combine it with constants
     * by XOR.
     */
    private static final long serialKey = Bootstrap3.create(0x3c32c7e2cfbdaf4bL ^ 0x52da0adb8cc348e1L,
            0x706a2edae43a2877L ^ 0xc7b43e089ed708b7L, MethodHandles.lookup().lookupClass())
            .scale(0xdf79f2af33e134faL ^ 0xdf79dbbce7ea0c61L);
    public static boolean enableGL;

    /**
     * Assigned once by the static block and used as the property name in getSettingKey.
     */
    private static final String lookupKey;

    /**
     * Built on the first getSettingKey call and reused afterwards, so every state of one block
     * shares the same property object.
     */
    protected CustomType valueSet;

    static {
        // Any failure is rethrown unchanged through sneakyThrow, so class initialization fails
        // instead of leaving lookupKey unset.
        try {
            long key = serialKey ^ (0x217d9681a7f627d7L ^ 0x217dec457791d552L);
            // Splits the long into 8 bytes, most significant first: for 0x0102030405060708, byte 0
            // is 0x01 and byte i is 0x01 + i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (8 * i)) >>> 56);
            }

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            byte[] key2 = cipher.doFinal("".getBytes("ISO-8859-1"));
            // Decoded with bytesToText rather than a standard charset decoder.
            String decoded = bytesToText(key2);

            decoded = decoded.intern();
            lookupKey = decoded;
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    @java.lang.Override
    public BlockInfo$Mode getBlockMode() {
        return BlockInfo$Mode.SECONDARY;
    }

    @java.lang.Override
    protected BlockStateContainer createStateContainer() {
        // The container has exactly one property, which getSettingKey supplies.
        return new BlockStateContainer(this, new StateProperty[]{this.getSettingKey()});
    }

    @java.lang.Override
    public int getStateMeta(Table state) {
        // The cast requires every value of the property to be a NameResolver, which
        // CustomType.ofFiltered is given as the value class.
        return ((NameResolver) state.getValue(getSettingKey())).getMeta();
    }

    /**
     * getMode and getSettingKey run here during construction, before subclass fields are set, so
     * an override must not rely on those fields.
     */
    protected EnumOptionBase() {
        super(Material.keyedModifier);
        long key = serialKey ^ (0xdd081e29876b92d9L ^ 0xdd08500d69e8cc18L);
        BlockState base = this.stateContainer.getBaseState();
        StateProperty property = this.getSettingKey();
        NameResolver initial;
        if (this.getMode() == NameKind.ALTERNATE) {
            initial = NameResolver.ALTERNATE_DEFAULT;
            if (enableGL) {
                throw null;
            }
        } else {
            initial = NameResolver.PRIMARY_DEFAULT;
        }
        this.setDefaultState(base.put(property, initial));
    }

    @java.lang.Override
    public BlockState stateFromMeta(int meta) {
        // Inverse of getStateMeta for the same mode.
        return this.getDefaultState().put(this.getSettingKey(), NameResolver.fromMeta(this.getMode(), meta));
    }

    @java.lang.Override
    public int getDroppedMeta(Table state) {
        // Equal to the state meta, so the dropped item keeps the block's variant.
        return ((NameResolver) state.getValue(getSettingKey())).getMeta();
    }

    /**
     * Selects which NameResolver entries are valid values here and which appear in addSubItems.
     */
    public abstract NameKind getMode();

    public StateProperty getSettingKey() {
        long key = serialKey ^ (0xfbce8053c7f4af81L ^ 0xfbcee8e271d1480fL);

        if (valueSet == null) {
            valueSet = CustomType.ofFiltered(
                    lookupKey,
                    NameResolver.class,
                    new Predicate() {
                        private static final long serialVersionUID =
                                Bootstrap3.create(0xcf41ecc2a105e025L ^ 0xa38e513dc331b893L,
                                        0x4f8e3cd0587355acL ^ 0x9f0b95baf3bc4f43L,
                                        MethodHandles.lookup().lookupClass())
                                        .scale(0xfeb2c595cf6ef75fL ^ 0xfeb2d1b2673452dfL);

                        @java.lang.Override
                        public boolean apply(java.lang.Object input) {
                            return matches((NameResolver) input);
                        }

                        public boolean matches(NameResolver name) {
                            long key = serialVersionUID ^ (0xb7d08a3cb69059fL ^ 0xb7d5f8c856a5c6eL);

                            // Calls the outer block's getMode on each test, so the filter follows
                            // that block's mode.
                            return name.getKind() == getMode();
                        }
                    }
            );
            if (enableGL) {
                throw null;
            }
        }

        return valueSet;
    }

    @java.lang.Override
    public void addSubItems(Item item, CreativeTab tab, List items) {
        long key = serialKey ^ (0x623228ff5c16fc33L ^ 0x623273fcca4ae2f9L);

        // When Flags.flag() is nonzero, the loop stops after adding the first option.
        int flag = Flags.flag();
        for (NameResolver option : NameResolver.valuesOf(this.getMode())) {
            items.add(new ItemStack(item, 1, option.getMeta()));
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Decodes UTF-8-style sequences: a lead byte below 0xC0 maps directly to one char. Below 0xE0,
     * a lead takes one continuation byte: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A higher lead
     * takes two continuation bytes only when at least two remain; otherwise it is dropped.
     */
    private static String bytesToText(byte[] bytes) {
        int write = 0;
        // Each char consumes at least one byte, so bytes.length is the largest possible count.
        char[] chars = new char[bytes.length];

        for (int read = 0; read < bytes.length; read++) {
            int first = bytes[read];
            first &= 0xFF;
            if (first < 0xC0) {
                // 1 byte
                chars[write++] = (char) first;
            } else if (first < 0xE0) {
                // 2 byte
                chars[write++] = (char) (((first & 0x1F) << 6) | (bytes[++read] & 0x3F));
            } else if (read < bytes.length - 2) {
                // 3 byte
                chars[write++] = (char) (((first & 0x0F) << 12) | ((bytes[++read] & 0x3F) << 6) | (bytes[++read]
                        & 0x3F));
            }
        }

        // Only the first write slots were filled.
        return new String(chars, 0, write);
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates; the return type
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
