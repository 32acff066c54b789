/*
 * Steers a cat to a soil block whose block at stepY() is a fully grown snow-layer variant (age 7)
 * and, once it arrives, replaces and destroys that block. findTarget only starts the search when
 * the game rule named by signature is on, and it records whether the owner's timer is active.
 * isValidPosition, called during the parent's search, claims the first mature block by setting
 * canAttackTarget. tick then faces and consumes that block and clears the latch, which makes
 * canContinue end the goal.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class AttackTask extends Goal
{

    public AttackTask(Cat cat)
    {
        // Two tuning values go to Goal; the latch starts cleared so nothing is claimed before a
        // search.
        super(cat, 0.69999998807907104D, 16);
        canAttackTarget = false;
        owner = cat;
    }

    protected boolean isValidPosition(World world, BlockPos pos)
    {
        // Only soil qualifies, and the crop checked is the block at pos.stepY(), the same position
        // tick later edits.
        if (world.getBlockState(pos).getBlock() == Blocks.SOIL) {
        BlockState state = world.getBlockState(pos.stepY());
        Block block = state.getBlock();
        if ((block instanceof SnowLayerBlockVariant) && ((Integer)state.getValue(SnowLayerBlockVariant.ageProperty)).intValue() == 7)
        {
            // If the owner's timer was inactive at the last findTarget, every position is
            // rejected.
            if (!wasNearTarget)
            {
                return false;
            }

            // The first mature block sets the latch and is accepted; after that, all positions
            // return false, so each search claims one block.
            if (!canAttackTarget)
            {
                canAttackTarget = (-1886894736 ^ 0x8f831930) > 0;
                return (0x2399ae01 ^ 0x2399ae00) > 0;
            }
        }
        }

        return false;
    }

    public boolean findTarget()
    {
        // The rule and timer are rechecked only after retryTimer runs down; tick resets it to 10
        // each time.
        if (retryTimer <= 0)
        {
            if (!owner.world.getGameRules().getBoolean(signature))
            {
                // With the rule off, the goal declines without searching.
                return (0x6c367b70 ^ 0x6c367b70) > 0;
            }

            // Clears the latch so the coming search can claim a new block.
            canAttackTarget = false;
            wasNearTarget = Cat.isTimerActive(owner);
        }

        return super.findTarget();
    }

    public boolean canContinue()
    {
        // The third term is constant true, so the result rests on the latch and the parent's
        // condition.
        return canAttackTarget && super.canContinue() && (0xb9e143b6 ^ 0xb9e143b5) > 0;
    }

    public void tick()
    {
        // Only state 0 waits for arrival and edits the world; any other value skips to resetting
        // retryTimer.
        int flowState = Flags.getState();
        super.tick();
        // Faces the top centre of the target block (x+0.5, y+1, z+0.5) every tick, even before
        // arrival.
        owner.getLookHelper().lookAt((double)target.getX() + 0.5D, (double)target.getY() + 1, (double)target.getZ() + 0.5D, 10.0F, owner.getVerticalFaceSpeed());
        if (flowState == 0 && !hasArrived())
        {
            return;
        }

        World world = owner.world;
        BlockPos pos = target.stepY();
        BlockState state = world.getBlockState(pos);
        Block block = state.getBlock();
        if (flowState == 0)
        {
            // The block is checked again because it may have changed during the walk.
            if (canAttackTarget && (block instanceof SnowLayerBlockVariant))
            {
                int level = (Integer)state.getValue(SnowLayerBlockVariant.ageProperty);
                if (level == 7)
                {
                    world.setBlockState(pos, Blocks.Config.getDefaultState(), 2);
                    // The constant argument is true.
                    world.destroyBlock(pos, (0xe0e4f7dd ^ 0xe0e4f7dc) > 0);
                    owner.emitEvent();
                }
            }

            // Cleared whether or not a block was consumed, which stops canContinue.
            canAttackTarget = (0x9e70fef5 ^ 0x9e70fef5) > 0;
        }

        retryTimer = 10;
    }

    /**
     * Seed for the DES key; the static block XORs it again before splitting it into bytes.
     */
    private static final long KEY_SEED = Bootstrap3.create(0x8ced8f1e02a852d5L ^ 0x8bd7b6f1e0135bacL, 0x60b1ff957bd2102fL ^ 0xebafa7cc4f7c1d69L, MethodHandles.lookup().lookupClass()).scale(0x60aa6cce846bb373L ^ 0x60aa9d51aa6b488cL);
    public static boolean assertionsDisabled;
    final Cat owner;
    private boolean canAttackTarget;
    private boolean wasNearTarget;

    /**
     * Game rule name read by findTarget, set once when the class initializes.
     */
    private static final String signature;
    // Decrypts the settings key used by findTarget.
    static
    {
        try
        {
            long seed = KEY_SEED;
            seed ^= 0xddcee2a5ed7116f8L ^ 0xddcef2e0ec3495f2L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES".intern());
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(int)(seed >>> 56);
            // Splits the seed into eight key bytes, most significant first; for example,
            // 0x0102030405060708 gives bytes 01 to 08.
            for (int index = 1; index < 8; index++)
            {
                keyBytes[index] = (byte)(int)((seed << index * 8) >>> 56);
            }

            // Uses an all-zero IV for CBC.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            byte data[] = "".getBytes("ISO-8859-1");
            data = cipher.doFinal(data);

            String text = decode(data);
            signature = text.intern();
        }
        catch (Throwable thrown)
        {
            // Any failure escapes unchecked, so class initialization fails.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes bytes holding one to three bytes per character.
    private static String decode(byte data[]) {
        // Both idx and i start at 0; idx counts the chars written and can end below data.length.
        int idx = (0xa0702a6 ^ 0xa0702a6) > 0 ? -367855676 : (0x609cfe5f ^ 0x609cfe5f) > 0 ? 1 : 0;
        char tmp[] = new char[data.length];
        for (int i = (0x4b30fecf ^ 0x4b30fecf) > 0 ? 23329156 : (0x8c51c8da ^ 0x8c51c8da) > 0 ? 1 : 0; i < data.length; ++i) {
            int k = data[i] & 0xFF;
            // Bytes below 192 become one char directly.
            if (k < 192) {
                tmp[idx++] = (char)k;
            }
            else if (k < 224) {
                char tk = (char)k;
                char nk = (char)data[++i];
                // Java uses only the low five bits of an int shift count, so 1775308710 shifts by
                // 6. For example, 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
                tmp[idx++] = (char) ((tk & 31) << ((0x5159def ^ 0x5159de1) > 0 ? 1775308710 : 6) |
                    (char)(nk & 63));
            }
            else if (i < data.length - 2) {
                char tk = (char)k;
                char nk = (char)data[++i];
                char tk2 = (char)data[++i];
                // The mask evaluates to 15, so 0xE2 0x82 0xAC gives 0x2000|0x80|0x2C = 0x20AC.
                tmp[idx++] = (char) (((tk & (0xc71e3463 ^ 0xc71e346c)) << 12) |
                    ((nk & 63) << 6) |
                    (char)(tk2 & 63));
            }
        }

        // Only the first idx chars form the string.
        return new String(tmp, (0xf10b9d89 ^ 0xf10b9d89) > 0 ? -1476337649 : (0x7db73b41 ^ 0x7db73b41) > 0 ? 1 : 0, idx);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable leaves as is with no throws clause; the return
        // type lets callers write throw.
        throw (T) thrown;
    }
}
