/*
 * Defines a sword item whose stats come from the ToolMaterial passed to the constructor. Attack
 * damage is 4 plus the material's damage, and the level, enchantability and repair-item check also
 * read the material. A static initializer builds modifierName once by DES-decrypting bytes and
 * passing them through decodeChars; createAttributes later uses that name to label the
 * attack-damage entry. getSpeed and acceptsItem give Blocks.SWORD_MINEABLE special treatment. The
 * use, hit and block-break callbacks either start item use or wear the stack down through
 * damageItem.
 */
package app.strings;

import com.google.common.collect.Multimap;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemSword extends Item {

    /**
     * Per-class key built by Bootstrap3 from this class's lookup; the static initializer and
     * several methods XOR it with constants to get their own derived values.
     */
    private static final long key126 = Bootstrap3.create(0x6e1edb530328987cL ^ 0x1eb0ccf283f8b964L,
            0x2bc2d6a4d3ac3ac5L ^ 0x830283d8b5a13cc6L, MethodHandles.lookup().lookupClass())
            .scale(0x20e54c09b70dc096L ^ 0x20e5d005ba5aef84L);

    private final ToolMaterial material;

    private float attackDamage;
    /**
     * Assigned exactly once, in the static block; because it is final, every failure path there
     * has to throw rather than leave it unassigned.
     */
    private static final String modifierName;

    /**
     * Public mutable flag that defaults to false; once set to true, each throw null guard it
     * controls raises NullPointerException, breaking every method that checks it.
     */
    public static boolean assertionsDisabled;

    // Decrypts the modifier name with a DES key derived from the class key
    static {
        try {
            long keySeed = key126 ^ (0x7e2ccd700f46abe5L ^ 0x7e2c947f729c7485L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = -977986559 ^ -977986557;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[628932579 ^ 628932587];
            // The first key byte takes a right shift of keySeed, and each later byte shifts
            // keySeed left by a multiple of its index before shifting right, so each byte comes
            // from a different slice of the 64-bit seed; DESKeySpec then reads the first eight
            // bytes.
            keyBytes[760195248 ^ 760195248] = (byte) (keySeed >>> (-2095735648 ^ -2095735656));
            for (int index = -712302199 ^ -712302200; index < (-1525247718 ^ -1525247726); index++) {
                keyBytes[index] = (byte) (keySeed << index * (690799595 ^ 690799587)
                        >>> (243631648 ^ 243631640));
            }
            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[-1021808602 ^ -1021808594]));
            // The decrypted bytes are decoded as modified UTF-8 and interned, so the shared name
            // is one canonical String.
            modifierName = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable failure) {
            // Any failure, checked or not, escapes through rethrow, so class initialization fails
            // instead of leaving modifierName unset.
            throw rethrow(failure);
        }
    }

    public String getMaterialName() {
        return this.material.toString();
    }

    @Override
    public float getSpeed(ItemStack stack, Block block) {
        long methodKey = key126 ^ (0x3b128d61283c1e7fL ^ 0x3b12c6f09eb92827L);
        // The sword-mineable block is matched by identity and is checked before any of the
        // modifier tests below.
        if (block == Blocks.SWORD_MINEABLE) {
            if (assertionsDisabled) {
                throw null;
            }
            return 15.0F;
        }

        // Identity checks against five Material modifiers: a match on any of them gives 1.5,
        // anything else gives 1.0. For example, a block whose modifier is Material.lazyModifier
        // returns 1.5, and a block with an unlisted modifier returns 1.0.
        Modifier modifier = block.getModifier();
        Modifier lastChecked = Material.keyedModifier;
        if (modifier == Material.keyedModifier) {
            return 1.5F;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (modifier == Material.lazyModifier) {
            return 1.5F;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (modifier == Material.validModifier) {
            return 1.5F;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (modifier == Material.joinedModifier) {
            return 1.5F;
        }
        if (assertionsDisabled) {
            throw null;
        }
        lastChecked = Material.cachedModifier;

        if (modifier != lastChecked) {
            if (assertionsDisabled) {
                throw null;
            }
            return 1.0F;
        }
        return 1.5F;
    }

    @Override
    public int weight(ItemStack stack) {
        // Fixed use duration; onAdded passes it straight to setItemInUse, so changing it changes
        // how long the item stays in use.
        return -1975055492 ^ -1975119300;
    }

    @Override
    public Multimap createAttributes() {
        long methodKey = key126 ^ (0xa7d95b82ad82e1a6L ^ 0xa7d9648715a1edf7L);
        // Adds to the inherited map rather than replacing it; the entry's last argument is a value
        // XORed with itself, so it is zero. With a material damage of 3, the entry carries 7.0.
        Multimap attributes = super.createAttributes();
        attributes.put(AttributeCodec.attackDamage.getName(), new Profile2(this.registryId, modifierName, this.attackDamage, -1866703820 ^ -1866703820));
        return attributes;
    }

    @Override
    public boolean canInteractWith(ItemStack stack, World flags, Block block, BlockPos pos, LivingEntity entity) {
        long methodKey = key126 ^ (0x1908936c3719c84fL ^ 0x1908bc2dffeadfb3L);
        // Only blocks with non-zero hardness wear the stack; zero-hardness blocks leave durability
        // untouched.
        if (block.getHardness(flags, pos) != 0.0) {
            stack.damageItem(1403673432 ^ 1403673434, entity);
            if (assertionsDisabled) {
                throw null;
            }
        }
        return (616522511 ^ 616522510) != 0;
    }

    // Decodes modified UTF-8 bytes
    private static String decodeChars(byte[] data) {
        // count is the number of chars written and can end below data.length, because a multi-byte
        // sequence collapses into one char; the array is sized to the byte count because no byte
        // yields more than one char.
        int count = 1382348036 ^ 1382348036;
        int length;
        char[] chars = new char[length = data.length];
        int index = -701051818 ^ -701051818;

        while (index < length) {
            int lead;
            // The masked lead byte selects the one-, two- or three-byte form by range; each branch
            // moves index past the continuation bytes it reads, and the shared index++ below steps
            // past the last one.
            if ((lead = (390359789 ^ 390359570) & data[index]) < (1423021310 ^ 1423021118)) {
                chars[count++] = (char) lead;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (lead < (-1557455798 ^ -1557455702)) {
                char high = (char) ((char) (lead & (-749157296 ^ -749157297))
                        << (-1560436302 ^ -1560436300));
                index++;
                char combined = (char) (high | (char) (data[index] & (-284800271 ^ -284800306)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (1007515822 ^ 1007515820)) {
                char high = (char) ((char) (lead & (1997881228 ^ 1997881219))
                        << (-1600545518 ^ -1600545506));
                index++;
                char middle = (char) (high | (char) (data[index] & (-2005071147 ^ -2005071126))
                        << (1033369184 ^ 1033369190));
                index++;
                char combined = (char) (middle | (char) (data[index] & (-186617015 ^ -186616970)));
                chars[count++] = combined;
            }

            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only the first count chars form the result; the rest of the array is ignored.
        return new String(chars, 648224866 ^ 648224866, count);
    }

    @Override
    public EffectCategory useCategory(ItemStack stack) {
        return EffectCategory.SWORD;
    }

    /**
     * The unchecked cast lets any Throwable be thrown without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(...) so flow analysis treats
     * the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
        throw (T) failure;
    }

    @Override
    public ItemStack onAdded(ItemStack stack, World flags, Player player) {
        // Starts using the stack for the duration given by weight, then returns the same stack
        // unchanged.
        player.setItemInUse(stack, this.weight(stack));
        return stack;
    }

    @Override
    public boolean ability2() {
        return (-28052289 ^ -28052290) != 0;
    }

    @Override
    public boolean matches(ItemStack stack, ItemStack repairStack) {
        long methodKey = key126 ^ (0xc177cfc5a6ce0cbeL ^ 0xc177ac97fd123902L);
        // Repair items are compared by identity with the material's repair item; only when they
        // differ does the inherited rule decide.
        if (this.material.getRepairItem() == repairStack.getItem()) {
            if (assertionsDisabled) {
                throw null;
            }
            return (-118731421 ^ -118731422) != 0;
        }
        return super.matches(stack, repairStack);
    }

    public ItemSword(ToolMaterial material) {
        this.material = material;
        // Stack size is a fixed constant, and the level comes from the material. Attack damage is
        // fixed here, so createAttributes sees the value set at construction; for example, a
        // material damage of 2 gives 6.0.
        this.maxStackSize = -1108512612 ^ -1108512611;
        this.setLevel(material.getLevel());
        this.setOwner(Category4.TWELFTH);
        this.attackDamage = 4.0F + material.getDamage();
    }

    public float getMaterialDamage() {
        return this.material.getDamage();
    }

    @Override
    public boolean acceptsItem(Block block) {
        long methodKey = key126 ^ (0xc240e9c5188426c3L ^ 0xc240c2fc86e5e11fL);
        // Only Blocks.SWORD_MINEABLE is accepted; every other block returns false, because a value
        // XORed with itself is zero.
        if (block == Blocks.SWORD_MINEABLE) {
            if (assertionsDisabled) {
                throw null;
            }
            return (1349423850 ^ 1349423851) != 0;
        }
        return (-1009339179 ^ -1009339179) != 0;
    }

    @Override
    public int enchantability() {
        // Enchantability is whatever the material reports as its category.
        return this.material.getCategory();
    }

    @Override
    public boolean canMerge(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit wears the attacker's stack by a fixed amount, whatever the target.
        stack.damageItem(-1841661983 ^ -1841661984, attacker);
        return (-1162432470 ^ -1162432469) != 0;
    }
}
