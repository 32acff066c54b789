package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The kinds of entity by saved name and by network id: makes an entity of a kind, loads one from its
 * saved tag, and keeps the spawn egg colours of the kinds that have eggs.
 */
public class EntityRegistry {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Map<String, Class> classByName = Maps.newHashMap();
    private static final Map<Class, String> nameByClass = Maps.newHashMap();
    private static final Map<Integer, Class> classById = Maps.newHashMap();
    private static final Map<Class, Integer> idByClass = Maps.newHashMap();
    private static final Map<String, Integer> idByName = Maps.newHashMap();
    /** The spawn eggs by entity id. */
    public static final Map<Integer, EntityInfo> registryInfo = Maps.newLinkedHashMap();

    /** Registers every kind of entity that can be made from its world alone, under its class's name. */
    public static void initialize() {
        register(Animal.class, "Animal", 1, 0xE6E6E6, 0xF0B4B4);
        register(AnimatedLimb.class, "AnimatedLimb", 2, 0x2C3E5A, 0x6A7E9A);
        register(Arrow2.class, "Arrow2", 4, 0xA8A8A8, 0xE02020);
        register(ArrowEntity.class, "ArrowEntity", 5);
        register(AttackingCreature.class, "AttackingCreature", 6, 0x0FA020, 0x101010);
        register(Baby.class, "Baby", 7);
        register(Bat.class, "Bat", 8);
        register(BiomeTypeC.class, "BiomeTypeC", 9, 0xC0C0C0, 0x484848);
        register(Blaze.class, "Blaze", 10);
        register(Boat.class, "Boat", 11);
        register(Boat2.class, "Boat2", 12);
        register(Cat.class, "Cat", 13, 0x9A7650, 0x6A4A30);
        register(WanderingMob2.class, "WanderingMob2", 14);
        register(Creeper.class, "Creeper", 15);
        register(Dolphin.class, "Dolphin", 16, 0x5A8A80, 0xE07820);
        register(DroppedItemEntity.class, "DroppedItemEntity", 17);
        register(EndCrystal.class, "EndCrystal", 19);
        register(EnderEye.class, "EnderEye", 20);
        register(EntityBat.class, "EntityBat", 21, 0xD0CCC4, 0x6A8A4A);
        register(EntityBlaze.class, "EntityBlaze", 22, 0xF0A000, 0xFFF070);
        register(EntityCow.class, "EntityCow", 23, 0xF0A0A0, 0xD07878);
        register(EntityEnderman.class, "EntityEnderman", 24, 0xE09090, 0x4A6A30);
        register(EntityFishHook.class, "EntityFishHook", 27, 0xF4F8FC, 0xE08A20);
        register(EntityGhast.class, "EntityGhast", 28, 0xF4F4F4, 0xB0B0B0);
        register(EntityHost.class, "EntityHost", 29, 0x00A8A8, 0x6A8A50);
        register(EntityItem.class, "EntityItem", 30, 0x707070, 0x484848);
        register(EntitySheep.class, "EntitySheep", 31, 0x403020, 0xB0B0B0);
        register(EntitySquid.class, "EntitySquid", 32, 0x483828, 0x141414);
        register(EntityWitch.class, "EntityWitch", 33, 0x008888, 0x587848);
        register(EntityXpOrb.class, "EntityXpOrb", 34, 0x161616, 0x6E6E6E);
        register(ExperienceDropper.class, "ExperienceDropper", 35);
        register(FishHook.class, "FishHook", 38);
        register(Ghast.class, "Ghast", 39);
        register(Horse.class, "Horse", 40);
        register(HostileCreature.class, "HostileCreature", 41, 0x302820, 0xA01010);
        register(LeashKnotEntity.class, "LeashKnotEntity", 43);
        register(Minecart.class, "Minecart", 44);
        register(MinecartEntity.class, "MinecartEntity", 45);
        register(Minion.class, "Minion", 46);
        register(OrbitingFireMob.class, "OrbitingFireMob", 47);
        register(PassiveCreature.class, "PassiveCreature", 50);
        register(Player2.class, "Player2", 51);
        register(RandomWalker.class, "RandomWalker", 52, 0x380000, 0xF0D000);
        register(Sheep.class, "Sheep", 54);
        register(Slime.class, "Slime", 55);
        register(SlimeEntity.class, "SlimeEntity", 56, 0x58A040, 0x80C070);
        register(SpawnerMob.class, "SpawnerMob", 58, 0x340040, 0x50A030);
        register(Squid.class, "Squid", 59);
        register(TargetingMob.class, "TargetingMob", 60, 0x161616, 0xC070F0);
        register(ThrownProjectile.class, "ThrownProjectile", 61);
        register(TrackedEntity.class, "TrackedEntity", 62);
        register(VariantEntity.class, "VariantEntity", 63);
        register(Wolf.class, "Wolf", 64);
        register(SegmentedFlyingBoss.class, "SegmentedFlyingBoss", 65);
        register(Endermite.class, "Endermite", 66, 0x0C4050, 0xA01010);
        register(EntityChicken.class, "EntityChicken", 67, 0xA01818, 0xB8B8B8);
        register(EntityHostile.class, "EntityHostile", 68, 0xE8D080, 0x5A4830);
        register(EntityCreeper.class, "EntityCreeper", 69, 0xDCD8D4, 0xC8B8A8);
        register(EntityVillager.class, "EntityVillager", 70, 0x5A3C2C, 0xB08870);
        register(Vehicle.class, "Vehicle", 71, 0xA07840, 0xE8D8B0);
        register(HopperMinecart.class, "HopperMinecart", 72);
    }

    static void register(Class entityClass, String name, int id) {
        if (classByName.containsKey(name)) {
            throw new IllegalArgumentException("ID is already registered: " + name);
        }
        if (classById.containsKey(id)) {
            throw new IllegalArgumentException("ID is already registered: " + id);
        }
        classByName.put(name, entityClass);
        nameByClass.put(entityClass, name);
        classById.put(id, entityClass);
        idByClass.put(entityClass, id);
        idByName.put(name, id);
    }

    static void register(Class entityClass, String name, int id, int primaryColor, int secondaryColor) {
        register(entityClass, name, id);
        registryInfo.put(id, new EntityInfo(id, primaryColor, secondaryColor));
    }

    static Entity2 create(Class entityClass, World world) {
        if (entityClass == null) {
            return null;
        }
        try {
            return (Entity2) entityClass.getConstructor(World.class).newInstance(world);
        } catch (Exception e) {
            LOGGER.warn("Could not create entity of " + entityClass, e);
            return null;
        }
    }

    public static Entity2 createByName(String name, World world) {
        return create(classByName.get(name), world);
    }

    /** The entity that the tag describes, read from it; null when its kind is unknown. */
    public static Entity2 loadEntity(CompoundTag tag, World world) {
        Entity2 entity = create(classByName.get(tag.getString("id")), world);
        if (entity != null) {
            entity.readFromNBT(tag);
        } else {
            LOGGER.warn("Skipping Entity with id " + tag.getString("id"));
        }
        return entity;
    }

    public static Entity2 createById(int id, World world) {
        Entity2 entity = create(classById.get(id), world);
        if (entity == null) {
            LOGGER.warn("Skipping Entity with id " + id);
        }
        return entity;
    }

    public static int idOf(Entity2 entity) {
        Integer id = idByClass.get(entity.getClass());
        return id == null ? 0 : id;
    }

    public static Class classById(int id) {
        return classById.get(id);
    }

    public static String nameById(int id) {
        Class entityClass = classById.get(id);
        return entityClass == null ? null : nameByClass.get(entityClass);
    }

    public static String nameOf(Entity2 entity) {
        return nameByClass.get(entity.getClass());
    }

    /** Whether the entity is of the kind with that name. */
    public static boolean isNamed(Entity2 entity, String name) {
        return name.equals(nameOf(entity));
    }

    public static boolean isKnownName(String name) {
        return classByName.containsKey(name);
    }

    public static List<String> listNamesOf() {
        return Lists.newArrayList(classByName.keySet());
    }

    /** The name most callers use for CoordinateHolder, the spawn egg of one kind. */
    public static class EntityInfo extends CoordinateHolder {
        public EntityInfo(int id, int primaryColor, int secondaryColor) {
            super(id, primaryColor, secondaryColor);
        }
    }
}
