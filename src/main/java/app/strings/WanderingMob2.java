package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WanderingMob2 extends Entity4 {

    public WanderingMob2(World type) {
        super(type);
    }

    public WanderingMob2(World type, LivingEntity owner) {
        super(type, owner);
    }

    public WanderingMob2(World type, double x, double y, double z) {
        super(type, x, y, z);
    }
    @Override
    protected void onHit(Context target) {
        LivingEntity shooter = this.getShooter();
        Entity2 entity = target.host;
        if (entity != null) {
            // Damage amount is 0.0f, with a source built from this projectile and its shooter.
            entity.attackEntityFrom(ExprNode.thrown(this, shooter), 0.0f);
        }
        for (int l = 0; l < 32; ++l) {
            // Each of the 32 particles starts 0 to 2 blocks above the projectile and gets Gaussian
            // x and z velocities with no vertical velocity.
            this.world.spawnParticle(ParticleType.impact, this.posX, this.posY + this.random.nextDouble() * 2.0, this.posZ, this.random.nextGaussian(), 0.0, this.random.nextGaussian(), new int[0]);
        }
        // Hit damage and particles run on both sides; everything below, including setDead, runs
        // only on the server.
        if (this.world.isRemote) {
            return;
        }
        if (shooter instanceof ServerPlayer) {
            ServerPlayer serverPlayerEntity = (ServerPlayer) shooter;
            if (serverPlayerEntity.connection.networkManager.isChannelOpen() && serverPlayerEntity.world == this.world && !serverPlayerEntity.isPlayerSleeping()) {
                // Small chance to spawn a mob at the shooter's position before teleporting
                if (this.random.nextFloat() < 0.05f && this.world.getGameRules().getBoolean(targetTag)) {
                    EntityXpOrb mob = new EntityXpOrb(this.world);
                    mob.setPersistent(true);
                    // The orb is placed at the shooter's current position and facing, before the
                    // teleport moves them.
                    mob.setLocationAndAngles(shooter.posX, shooter.posY, shooter.posZ, shooter.yaw, shooter.pitch);
                    this.world.spawnEntity(mob);
                }
                if (shooter.isRiding()) {
                    // Dismounting happens before connection.teleport, so the player is not riding
                    // anything when moved.
                    shooter.mountEntity((Entity2) null);
                }
                serverPlayerEntity.connection.teleport(this.posX, this.posY, this.posZ, shooter.yaw, shooter.pitch);
                // Fall distance is reset before the 5.0f damage, so any fall built up before the
                // teleport is not carried to the new position.
                shooter.fallDistance = 0.0f;
                shooter.attackEntityFrom(ExprNode.thirdPiercing, 5.0f);
            }
        }
        this.setDead();
    }


    @Override
    public void onUpdate() {
        LivingEntity livingEntity = this.getShooter();
        // The projectile is removed only when the shooter is non-null, is a Player and is not
        // alive; in every other case it updates normally.
        if (!(livingEntity == null || !(livingEntity instanceof Player) || livingEntity.isAlive())) {
            this.setDead();
        } else {
            super.onUpdate();
        }
    }

    /**
     * Computed from Bootstrap3 with this class as input; only the static initializer reads it.
     */
    private static final long seed = Bootstrap3.forClass(0xd7ccac405c535f10L ^ 0xd1c5a3b1c3e8798L,
            0x419b1dbe9a39ead8L ^ 0xfb71e2631a12825fL, MethodHandles.lookup().lookupClass())
            .derive(0xcd6551f6831903L ^ 0xcd40385f65ab81L);
    private static final String targetTag;

    // Decodes a modified UTF-8 style byte sequence into a string
    private static String decodeString(byte[] src) {
        // Works the same way as the one-, two- and three-byte decoding in PassiveCreature, cutting
        // the output to the chars written.
        int target = 0;
        char[] dest = new char[src.length];
        int i = 0;
        int length = src.length;
        while (i < length) {
            int ch = src[i] & 0xFF;
            if (ch < 192) {
                dest[target++] = (char) ch;
            } else if (ch < 224) {
                dest[target++] = (char) ((ch & 31) << 6 | src[++i] & 63);
            } else if (i < src.length - 2) {
                dest[target++] = (char) ((ch & 15) << 12 | (src[++i] & 63) << 6 | src[++i] & 63);
            }
            ++i;
        }
        return new String(dest, 0, target);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Decrypts targetTag with a DES key derived from seed
    static {
        try {
            // keyBits is split into eight DES key bytes below, most significant first, and used
            // with a zero IV.
            long keyBits = seed ^ (0x984cd49b97e96d5dL ^ 0x984ce148fca43ffbL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int t = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] k = new byte[8];
            k[0] = (byte) (keyBits >>> 56);
            int n = 1;
            while (n < 8) {
                k[n] = (byte) (keyBits << n * 8 >>> 56);
                ++n;
            }
            SecretKey key = factory.generateSecret(new DESKeySpec(k));
            cipher.init(t, key, new IvParameterSpec(new byte[8]));
            targetTag = WanderingMob2.decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable ex) {
            // Rethrows the original throwable through the generic cast, so targetTag stays
            // definitely assigned on the normal path.
            throw WanderingMob2.rethrow(ex);
        }
    }
}
