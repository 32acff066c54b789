package app.strings;

/**
 * The kinds of particle that the world can spawn. The id is the key under which ParticleManager
 * registers a factory; a type with no factory spawns nothing on the client.
 */
public enum ParticleType {
    GRAVITY, SMOKE, RAIN, FADING, SPIN, PARTICLE_SMOKE, FLAME, SPLASH, SPLASH_SPAWNER, CLOUD,
    LARGE_SMOKE, PLAIN_EXPLOSION, OFFSET_EXPLOSION, POSITIONED_EXPLOSION, SCALED_EXPLOSION,
    SHADED_EXPLOSION, BUBBLE, BUBBLE_A, WATER_SPLASH, BURST_FLAME, FLAME_B, HEART, NOTE, CRIT,
    ENCHANT, DROPLET, WITCH, FLAME_C, LAVA, TERRAIN_B, SPARK, TERRAIN_A, WATER_SPLASH_B, BILLBOARD,
    TERRAIN, SPAWNED, ITEM_DROP, PORTAL, CHIMNEY_SMOKE, TRAIL, ENTITY_MODEL,
    REDSTONE, WATER_WAKE, SMOKE_NORMAL, WATER_BUBBLE, SPELL_MOB, GROWTH, WALKER, SUSPENDED,
    SPAWN_PUFF, SMALL_GOLEM_SPAWN, LARGE_GOLEM_SPAWN, SLIME, POSITIVE, NEGATIVE, ITEM, FLAKE, DUST,
    DRIP_SOLID, DRIP_AIR, CAMPFIRE_SMOKE, BLOCK_DUST, BARRIER,
    IMPACT, BLOCK_PARTICLE, BLOCK_AURA;

    // Names that some callers use for the same types.
    public static final ParticleType heart = HEART;
    public static final ParticleType smoke = SMOKE;
    public static final ParticleType largeSmoke = LARGE_SMOKE;
    public static final ParticleType spark = SPARK;
    public static final ParticleType crit = CRIT;
    public static final ParticleType waterBubble = WATER_BUBBLE;
    // The witch's magic is the purple spell; the explosions are the factories registered under SPIN and
    // BUBBLE_A (the big one spawns the smaller ones around it).
    public static final ParticleType witchMagic = SHADED_EXPLOSION;
    public static final ParticleType largeExplosion = SPIN;
    public static final ParticleType hugeExplosion = BUBBLE_A;
    public static final ParticleType impact = IMPACT;
    public static final ParticleType blockParticle = BLOCK_PARTICLE;
    public static final ParticleType blockAura = BLOCK_AURA;
    public static final ParticleType spawnType = SPIN;

    public int getId() {
        return this.ordinal();
    }
}
