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
    DRIP_SOLID, DRIP_AIR, CAMPFIRE_SMOKE, BLOCK_DUST, BARRIER, LARGE_EXPLOSION, HUGE_EXPLOSION,
    IMPACT, BLOCK_PARTICLE, BLOCK_AURA, SPAWN_TYPE;

    // Names that some callers use for the same types.
    public static final ParticleType heart = HEART;
    public static final ParticleType smoke = SMOKE;
    public static final ParticleType largeSmoke = LARGE_SMOKE;
    public static final ParticleType spark = SPARK;
    public static final ParticleType crit = CRIT;
    public static final ParticleType waterBubble = WATER_BUBBLE;
    public static final ParticleType witchMagic = WITCH;
    public static final ParticleType largeExplosion = LARGE_EXPLOSION;
    public static final ParticleType hugeExplosion = HUGE_EXPLOSION;
    public static final ParticleType impact = IMPACT;
    public static final ParticleType blockParticle = BLOCK_PARTICLE;
    public static final ParticleType blockAura = BLOCK_AURA;
    public static final ParticleType spawnType = SPAWN_TYPE;

    public int getId() {
        return this.ordinal();
    }
}
