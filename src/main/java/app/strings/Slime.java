/*
 * A projectile that, on impact, damages the entity it hit, may set that entity on fire, and may
 * place a block next to the impact point before removing itself. Which steps run depends on
 * Flags.branchMode(). The static initializer derives a DES key from the class key and decrypts the
 * game-rule name that gates block placement. The entity also rejects incoming attacks and
 * collisions by fixed return values.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A small projectile that damages what it hits and may place a block where it lands.
 */
public class Slime extends BaseEntity {

    /**
     * Class-level key built by Bootstrap3 from this class and then scaled; the static initializer
     * reads it as the seed for the DES key bytes.
     */
    private static final long key = Bootstrap3.create(0xd30463fdd52c413aL ^ 0xcc43f585ad78c68bL,
            0x84d7b50b9c8ae1ccL ^ 0xf1c6b5807760b988L, MethodHandles.lookup().lookupClass())
            .scale(0x6f8d2a94401e372bL ^ 0x6f8de0fb2192180eL);
    /**
     * Decrypted and interned in the static initializer, then used as the game-rule name that is
     * checked when a Creature fired the projectile.
     */
    private static final String lookupName;
    // When set, the code of this class throws a NullPointerException at fixed points.
    public static boolean tripped;

    /**
     * Under mode 0 it runs server-side only: it attacks the host, and if the hit lands, it applies
     * the shooter's enchantments and ignites a host that is not fire-immune. A missing host leads
     * instead to block placement. Under any other mode it attacks itself and ignites the host
     * without the null or immunity checks. On every path that does not return early or throw, it
     * ends with setDead().
     */
    @Override
    protected void onHit(Context context) {
        // Any mode other than 0 takes the alternative path through this method.
        int mode = Flags.branchMode();
        Entity2 hit = this;
        if (mode == 0) {
            if (this.world.isRemote) return;
            if (tripped) throw null;
            hit = context.host;
            if (tripped) throw null;
        }
        boolean placeBlock = false;
        if (mode != 0 || hit != null) {
            if (mode == 0) {
                if (tripped) throw null;
                hit = context.host;
                if (tripped) throw null;
            }
            // The damage source is a burning projectile tied to this entity and its shooter, with
            // a fixed 5.0 damage.
            boolean result = hit.attackEntityFrom(ExprNode.burningProjectile(this, this.shooter), 5.0F);
            if (mode != 0 || result) {
                if (mode == 0) {
                    if (tripped) throw null;
                    if (this.shooter != null) this.shooter.applyEnchantments(this.shooter, context.host);
                    result = context.host.isImmuneToFire();
                    if (tripped) throw null;
                }
                if (!result) {
                    context.host.setFire(5);
                    if (mode != 0) {
                        if (tripped) throw null;
                        placeBlock = true;
                    }
                }
            }
        } else {
            placeBlock = true;
        }
        // Placement is allowed under a non-zero mode only for a Creature shooter. Under mode 0 it
        // is allowed with no shooter or a non-Creature shooter; a Creature shooter defers to the
        // game rule named by lookupName.
        if (placeBlock) {
            boolean allowed;
            LivingEntity shooter = this.shooter;
            if (mode != 0) {
                allowed = shooter instanceof Creature;
            } else if (shooter == null) {
                allowed = true;
            } else {
                if (tripped) throw null;
                shooter = this.shooter;
                if (tripped) throw null;
                if (shooter instanceof Creature) {
                    if (tripped) throw null;
                    allowed = this.world.getGameRules().getBoolean(lookupName);
                } else {
                    allowed = true;
                }
            }
            if (allowed) {
                // Targets the block next to the hit position, offset in the direction given by
                // context.route.
                BlockPos pos = context.getPosition().offset(context.route);
                // The block is only written under mode 0, and only if that position is loaded.
                if (mode == 0 && this.world.isBlockLoaded(pos)) {
                    if (tripped) throw null;
                    this.world.setBlockState(pos, BlockTypes.block.getDefaultState());
                    if (tripped) throw null;
                }
            }
        }
        setDead();
    }

    /**
     * All three constructors give the projectile the same 0.3125 square hitbox after the
     * superclass sets position or motion.
     */
    public Slime(World world, LivingEntity shooter, double x, double y, double z) {
        super(world, shooter, x, y, z);
        this.setSize(0.3125F, 0.3125F);
    }

    public Slime(World world) {
        super(world);
        this.setSize(0.3125F, 0.3125F);
    }

    public Slime(World world, double x, double y, double z, double vx, double vy, double vz) {
        super(world, x, y, z, vx, vy, vz);
        this.setSize(0.3125F, 0.3125F);
    }

    static {
        try {
            // Derives a DES key from the class key and decrypts the lookup name.
            long seed = key ^ (0x81429a87372c2609L ^ 0x8142d3f4261dd309L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = (int) ((long) -1053870225 ^ (long) -1053870227);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The first key byte comes from one right shift of the seed, and the loop fills the
            // remaining bytes from successively shifted copies of it.
            byte[] keyBytes = new byte[(int) ((long) 2138157311 ^ (long) 2138157303)];
            keyBytes[(int) ((long) -1384228081 ^ (long) -1384228081)] = (byte) (seed >>> (int) ((long) 919442144 ^ (long) 919442136));
            for (int i = (int) ((long) 1657026025 ^ (long) 1657026024); i < (int) ((long) 289097493 ^ (long) 289097501); i++) {
                keyBytes[i] = (byte) (seed << i * (int) ((long) -1341021914 ^ (long) -1341021906) >>> (int) ((long) -704878220 ^ (long) -704878260));
                if (tripped) throw null;
            }
            cipher.init(opmode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1957864562 ^ (long) -1957864570)]));
            if (tripped) throw null;
            String decoded = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (tripped) throw null;
            lookupName = decoded;
            if (tripped) throw null;
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged, so loading the class fails.
            throw sneakyThrow(t);
        }
    }

    // Decodes UTF-8 style sequences of one to three bytes into chars.
    private static String decodeChars(byte[] s) {
        int length = (int) ((long) 1354253380 ^ (long) 1354253380);
        char[] chars = new char[s.length];
        // Single-byte units are copied directly, and two-byte forms merge the lead byte's bits
        // with the next byte. A three-byte form is decoded only when at least two more bytes
        // remain; otherwise that unit writes no char.
        for (int i = (int) ((long) -1001984971 ^ (long) -1001984971); i < s.length; ++i) {
            int unit = s[i] & (int) ((long) 1508849140 ^ (long) 1508848907);
            if (unit < (int) ((long) 1188199575 ^ (long) 1188199511)) {
                chars[length++] = (char) unit;
                if (tripped) throw null;
            } else if (unit < (int) ((long) -1574117693 ^ (long) -1574117853)) {
                char c = (char) (((char) (unit & (int) ((long) 1526543770 ^ (long) 1526543749))) << (int) ((long) 833849691 ^ (long) 833849693));
                chars[length++] = (char) (c | (char) (s[++i] & (int) ((long) 2117449153 ^ (long) 2117449214)));
                if (tripped) throw null;
            } else if (i < s.length - (int) ((long) 1482561505 ^ (long) 1482561507)) {
                char c = (char) (((char) (unit & (int) ((long) -695232930 ^ (long) -695232943))) << (int) ((long) -2133001755 ^ (long) -2133001751));
                chars[length++] = (char) (c | ((char) (s[++i] & (int) ((long) -1803034767 ^ (long) -1803034802))) << (int) ((long) -1255926237 ^ (long) -1255926235) | ((char) (s[++i] & (int) ((long) 25284599 ^ (long) 25284552))));
            }
            if (tripped) throw null;
        }
        // The array was sized for the worst case, so only the chars actually written are kept.
        return new String(chars, (int) ((long) 1988429650 ^ (long) 1988429650), length);
    }

    @Override
    public boolean attackEntityFrom(ExprNode entity, float range) {
        return (int) ((long) 799559103 ^ (long) 799559103) != 0;
    }

    @Override
    public boolean canBeCollidedWith() {
        return (int) ((long) -132659350 ^ (long) -132659350) != 0;
    }

    /**
     * Because the type parameter is erased, the cast never checks anything, so checked exceptions
     * escape undeclared; the return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
