/*
 * An invisible emitter that, for a few ticks, sprays particles of a chosen type outward from the
 * middle of a source entity. The constructor places it at the source's mid-height and runs tick
 * once straight away, so the first burst happens at construction; later ticks repeat the burst
 * until tickCount reaches spawnLimit. render draws nothing, so only the spawned particles are
 * seen.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ParticleSpawner extends Particle {
    
    private Entity2 source;
    private int spawnLimit;
    private static final long key = Bootstrap3.create(0x800cb3a4e47f7e67L ^ 0xaf51bad370495c5fL, 0xfacebf8f11551ca5L ^ 0x3135de77a864e744L, MethodHandles.lookup().lookupClass()).scale(0x23fdc2ae2bf3ff80L ^ 0x23fd32027a42d157L);
    private ParticleType particleType;
    private int tickCount;
    
    @Override
    public void tick() {
        long l = key ^ (0x884c58cc7f51b43L ^ 0x884a7f3babe32cdL);
        int check = Flags.opaqueB();
        // Sixteen points are drawn in the cube [-1, 1) on each axis and only those inside the unit
        // sphere are used, which spreads directions evenly; about 52% pass on average.
        for (int i = 0; i < 16; i++) {
            double x = this.rand.nextFloat() * 2.0F - 1.0F;
            double y = this.rand.nextFloat() * 2.0F - 1.0F;
            double z = this.rand.nextFloat() * 2.0F - 1.0F;
            
            // a non-zero check value ends the spawner after the first draw
            if (check != 0) {
                break;
            }
            
            if (x * x + y * y + z * z <= 1.0D) {
                // Spawn points lie within a quarter of the source's width and height of its
                // centre, and each particle takes the point's offset as velocity plus 0.2 upward.
                double spawnPosX = this.source.posX + x * source.width / 4.0D;
                double spawnPosY = this.source.getBoundingBox().minY + (this.source.height / 2.0F) + y * source.height / 4.0D;
                double spawnPosZ = this.source.posZ + z * source.width / 4.0D;
                
                this.world.spawnParticle(this.particleType, spawnPosX, spawnPosY, spawnPosZ, x * 1.0D, y * 1.0D + 0.2D, z * 1.0D, new int[0]);
            }
        }
        tickCount++;
        
        if (check != 0) {
            this.setDead();
            return;
        }
        // The constructor's own call counts as the first of the three bursts allowed by spawnLimit
        // 3.
        if (tickCount >= this.spawnLimit) {
            this.setDead();
        }
    }
    
    @Override
    public int getRenderPass() {
        return 3;
    }
    
    @Override
    public void render(BufferBuilder worldRendererIn, Entity2 entityIn, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
        
    }
    
    public ParticleSpawner(World flags, Entity2 source, ParticleType particleType) {
        super(flags, source.posX, source.getBoundingBox().minY + source.height / 2.0F, source.posZ, source.motionX, source.motionY, source.motionZ);
        this.source = source;
        this.spawnLimit = 3;
        this.particleType = particleType;
        // tick reads source, particleType and spawnLimit, so it must follow their assignment; with
        // spawnLimit still 0 the spawner would die after its first burst.
        tick();
    }
    
}
