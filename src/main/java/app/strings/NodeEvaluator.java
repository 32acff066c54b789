/*
 * Provides a base tool item whose mining speed, damage and durability rules come from a
 * ToolMaterial plus a block set, both supplied by a subclass through the protected constructor.
 * getSpeed returns the material's efficiency only for blocks in that set. createAttributes reports
 * attack damage as the subclass's base damage plus the material's damage. A static initializer
 * DES-decrypts and decodes modifierName once, and that name labels the attack-damage attribute
 * entry. Breaking hard blocks and hitting entities both wear the stack through damageItem.
 */
package app.strings;

import com.google.common.collect.Multimap;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NodeEvaluator extends Item {

    /**
     * Per-class key built by Bootstrap3 from this class's lookup; the static initializer and
     * several methods XOR it with constants to derive their own values.
     */
    private static final long key111 = Bootstrap3.create(0xc2bab627acab0731L ^ 0xcb1057df18b242b2L,
            0xd89afc0232fa4b6dL ^ 0x255277b13f0140eL, MethodHandles.lookup().lookupClass())
            .scale(0x6c8de2dfb3f3d4c6L ^ 0x6c8d1140292b0835L);

    /**
     * Blocks this tool mines efficiently; membership is tested with contains, so the Set's own
     * equality rules decide what matches.
     */
    private Set blocks;

    protected ToolMaterial material;

    private float attackDamage;

    /**
     * Starts at 4.0, but the constructor overwrites it with the material's efficiency.
     */
    protected float efficiency = 2.0F * 2.0F;

    /**
     * Assigned once, in the static block; because it is final, every failure there has to throw.
     */
    private static final String modifierName;

    /**
     * Public mutable flag that defaults to false; setting it to true makes every guarded throw
     * null raise NullPointerException.
     */
    public static boolean assertionsDisabled;

    // Decrypts the modifier name with a DES key derived from the class key
    static {
        try {
            long keySeed = key111 ^ (0xeac555761b89f8cdL ^ 0xeac53531b6f5c4f9L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = -156401183 ^ -156401181;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[1751700479 ^ 1751700471];
            // The first key byte is a right shift of keySeed, and each later byte takes a
            // different slice of the seed through an index-scaled left shift followed by a right
            // shift; DESKeySpec reads the first eight bytes.
            keyBytes[1431647995 ^ 1431647995] = (byte) (keySeed >>> (-1700376523 ^ -1700376563));
            for (int index = -1931701442 ^ -1931701441; index < (-1435461497 ^ -1435461489); index++) {
                keyBytes[index] = (byte) (keySeed << index * (-72596437 ^ -72596445)
                        >>> (642859017 ^ 642859057));
            }
            cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[-1212416177 ^ -1212416185]));
            // Decoded as modified UTF-8 and interned, so all uses share one canonical String.
            modifierName = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable failure) {
            // Checked and unchecked failures alike propagate through rethrow, so class
            // initialization fails rather than leaving modifierName unset.
            throw rethrow(failure);
        }
    }

    @Override
    public float getSpeed(ItemStack stack, Block block) {
        long methodKey = key111 ^ (0xb5132371b72952b7L ^ 0xb5134b050bc1f361L);
        // Blocks outside the set mine at 1.0; blocks inside it get the material's efficiency, for
        // example 6.0 for a material reporting 6.0.
        if (!this.blocks.contains(block)) {
            return 1.0F;
        }
        if (assertionsDisabled) {
            throw null;
        }
        float speed = this.efficiency;
        if (assertionsDisabled) {
            throw null;
        }
        return speed;
    }

    // Decodes modified UTF-8 bytes
    private static String decodeChars(byte[] data) {
        // count tracks the chars written and may end below data.length, since multi-byte sequences
        // collapse into one char.
        int count = 1084719541 ^ 1084719541;
        int length;
        char[] chars = new char[length = data.length];
        int index = -395104053 ^ -395104053;

        while (index < length) {
            int lead;
            // The masked lead byte selects the one-, two- or three-byte form; each branch advances
            // index over the bytes it consumes, and the shared index++ below finishes the step.
            if ((lead = (869317368 ^ 869317127) & data[index]) < (1446795138 ^ 1446795074)) {
                chars[count++] = (char) lead;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (lead < (1183312991 ^ 1183313087)) {
                char high = (char) ((char) (lead & (406450226 ^ 406450221))
                        << (-584507325 ^ -584507323));
                index++;
                char combined = (char) (high | (char) (data[index] & (-1864797293 ^ -1864797268)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (-721981261 ^ -721981263)) {
                char high = (char) ((char) (lead & (1019246054 ^ 1019246057))
                        << (-401440527 ^ -401440515));
                index++;
                char middle = (char) (high | (char) (data[index] & (-1560435351 ^ -1560435370))
                        << (-41169961 ^ -41169967));
                index++;
                char combined = (char) (middle | (char) (data[index] & (1107197697 ^ 1107197758)));
                chars[count++] = combined;
            }

            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, -1621479634 ^ -1621479634, count);
    }

    @Override
    public Multimap createAttributes() {
        long methodKey = key111 ^ (0x5b5d0a78159f1b2bL ^ 0x5b5d1698a7d180f4L);
        Multimap attributes = super.createAttributes();
        // Adds an attack-damage entry to the inherited map, worth baseDamage plus the material's
        // damage; for example, base 1.0 and material 2.0 give 3.0.
        attributes.put(AttributeCodec.attackDamage.getName(), new Profile2(this.registryId, modifierName, this.attackDamage, 1472868735 ^ 1472868735));
        return attributes;
    }

    @Override
    public boolean canInteractWith(ItemStack stack, World flags, Block block, BlockPos pos, LivingEntity entity) {
        long methodKey = key111 ^ (0x29f684ce91186266L ^ 0x29f6886a5386e214L);
        // Hardness is reduced to its sign, and only exactly zero skips wear, so negative hardness
        // still damages the stack; both returns use the same constant, so the result does not
        // depend on which path runs.
        double hardness = block.getHardness(flags, pos);
        int sign = hardness > 0.0 ? 1 : hardness == 0.0 ? 0 : -1;
        if (sign == 0) {
            return (-1299038161 ^ -1299038162) != 0;
        }

        if (assertionsDisabled) {
            throw null;
        }
        stack.damageItem(1708201029 ^ 1708201028, entity);
        if (assertionsDisabled) {
            throw null;
        }
        return (-1299038161 ^ -1299038162) != 0;
    }

    @Override
    public boolean canMerge(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each hit wears the attacker's stack by a fixed amount, regardless of the target.
        stack.damageItem(1988886292 ^ 1988886294, attacker);
        return (-1382507798 ^ -1382507797) != 0;
    }

    @Override
    public boolean matches(ItemStack stack, ItemStack repairStack) {
        long methodKey = key111 ^ (0x88cabc6a3ea4b90eL ^ 0x88cafcdd6f151b3cL);
        // The repair item is matched by identity against the material's; otherwise the inherited
        // rule decides.
        if (this.material.getRepairItem() == repairStack.getItem()) {
            if (assertionsDisabled) {
                throw null;
            }
            return (1617076491 ^ 1617076490) != 0;
        }
        return super.matches(stack, repairStack);
    }

    @Override
    public boolean ability2() {
        return (-1217537091 ^ -1217537092) != 0;
    }

    public ToolMaterial getToolMaterial() {
        return this.material;
    }

    /**
     * Subclasses pass their base damage and block set; only the reference to the set is kept, so
     * later changes to that set change what getSpeed matches.
     */
    protected NodeEvaluator(float baseDamage, ToolMaterial material, Set blocks) {
        this.material = material;
        this.blocks = blocks;
        // Fixed maximum stack size; level, efficiency and attack damage below all derive from the
        // material.
        this.maxStackSize = 556862697 ^ 556862696;
        this.setLevel(material.getLevel());
        this.efficiency = material.getEfficiency();
        this.attackDamage = baseDamage + material.getDamage();
        this.setOwner(Category4.SIXTH);
    }

    @Override
    public int enchantability() {
        // Enchantability is the category value reported by the material.
        return this.material.getCategory();
    }

    public String getMaterialName() {
        return this.material.toString();
    }

    /**
     * The unchecked cast throws any Throwable without declaring it; the RuntimeException return
     * type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
        throw (T) failure;
    }
}
