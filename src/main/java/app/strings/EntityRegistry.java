/*
 * Keeps five static maps in step so that an entity kind can be found by saved name, class or
 * network id. It builds instances by reflection through a public constructor taking only a World.
 * initialize must run once before any lookup: until then every map is empty, so the create methods
 * return null and idOf returns 0, and a second run throws on the first repeated name. Kinds
 * registered with colours also get an EntityInfo in registryInfo, keyed by the same id and kept in
 * registration order.
 */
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
    /**
     * Only register writes these maps; names and ids are checked for repeats but classes are not,
     * so a class registered twice would map back to its later name and id.
     */
    private static final Map<String, Class> classByName = Maps.newHashMap();
    private static final Map<Class, String> nameByClass = Maps.newHashMap();
    private static final Map<Integer, Class> classById = Maps.newHashMap();
    private static final Map<Class, Integer> idByClass = Maps.newHashMap();
    private static final Map<String, Integer> idByName = Maps.newHashMap();
    /** The spawn eggs by entity id. */
    public static final Map<Integer, EntityInfo> registryInfo = Maps.newLinkedHashMap();

    /**
     * Registers every kind of entity that can be made from its world alone, under its class's name; the living
     * kinds get a spawn egg, coloured with the white that CropBlock5 gives a kind it knows nothing of (no file
     * shows a mob's own egg colours).
     */
    public static void initialize() {
        // The ids skip some numbers (3, 18, 25, 26, 36, 37, 42, 48, 49, 53, 57); createById on any
        // of them logs a warning and returns null.
        register(Animal.class, "Animal", 1, 0xFFFFFF, 0xFFFFFF);
        register(AnimatedLimb.class, "AnimatedLimb", 2, 0xFFFFFF, 0xFFFFFF);
        register(Arrow2.class, "Arrow2", 4, 0xFFFFFF, 0xFFFFFF);
        register(ArrowEntity.class, "ArrowEntity", 5);
        register(AttackingCreature.class, "AttackingCreature", 6, 0xFFFFFF, 0xFFFFFF);
        register(Baby.class, "Baby", 7);
        register(Bat.class, "Bat", 8);
        register(BiomeTypeC.class, "BiomeTypeC", 9, 0xFFFFFF, 0xFFFFFF);
        register(Blaze.class, "Blaze", 10);
        register(Boat.class, "Boat", 11);
        register(Boat2.class, "Boat2", 12);
        register(Cat.class, "Cat", 13, 0xFFFFFF, 0xFFFFFF);
        register(WanderingMob2.class, "WanderingMob2", 14);
        register(Creeper.class, "Creeper", 15);
        register(Dolphin.class, "Dolphin", 16, 0xFFFFFF, 0xFFFFFF);
        register(DroppedItemEntity.class, "DroppedItemEntity", 17);
        register(EndCrystal.class, "EndCrystal", 19);
        register(EnderEye.class, "EnderEye", 20);
        register(EntityBat.class, "EntityBat", 21, 0xFFFFFF, 0xFFFFFF);
        register(EntityBlaze.class, "EntityBlaze", 22, 0xFFFFFF, 0xFFFFFF);
        register(EntityCow.class, "EntityCow", 23, 0xFFFFFF, 0xFFFFFF);
        register(EntityEnderman.class, "EntityEnderman", 24, 0xFFFFFF, 0xFFFFFF);
        register(EntityFishHook.class, "EntityFishHook", 27, 0xFFFFFF, 0xFFFFFF);
        register(EntityGhast.class, "EntityGhast", 28, 0xFFFFFF, 0xFFFFFF);
        register(EntityHost.class, "EntityHost", 29, 0xFFFFFF, 0xFFFFFF);
        register(EntityItem.class, "EntityItem", 30, 0xFFFFFF, 0xFFFFFF);
        register(EntitySheep.class, "EntitySheep", 31, 0xFFFFFF, 0xFFFFFF);
        register(EntitySquid.class, "EntitySquid", 32, 0xFFFFFF, 0xFFFFFF);
        register(EntityWitch.class, "EntityWitch", 33, 0xFFFFFF, 0xFFFFFF);
        register(EntityXpOrb.class, "EntityXpOrb", 34, 0xFFFFFF, 0xFFFFFF);
        register(ExperienceDropper.class, "ExperienceDropper", 35);
        register(FishHook.class, "FishHook", 38);
        register(Ghast.class, "Ghast", 39);
        register(Horse.class, "Horse", 40);
        register(HostileCreature.class, "HostileCreature", 41, 0xFFFFFF, 0xFFFFFF);
        register(LeashKnotEntity.class, "LeashKnotEntity", 43);
        register(Minecart.class, "Minecart", 44);
        register(MinecartEntity.class, "MinecartEntity", 45);
        register(Minion.class, "Minion", 46);
        register(OrbitingFireMob.class, "OrbitingFireMob", 47);
        register(PassiveCreature.class, "PassiveCreature", 50);
        register(Player2.class, "Player2", 51);
        register(RandomWalker.class, "RandomWalker", 52, 0xFFFFFF, 0xFFFFFF);
        register(Sheep.class, "Sheep", 54);
        register(Slime.class, "Slime", 55);
        register(SlimeEntity.class, "SlimeEntity", 56, 0xFFFFFF, 0xFFFFFF);
        register(SpawnerMob.class, "SpawnerMob", 58, 0xFFFFFF, 0xFFFFFF);
        register(Squid.class, "Squid", 59);
        register(TargetingMob.class, "TargetingMob", 60, 0xFFFFFF, 0xFFFFFF);
        register(ThrownProjectile.class, "ThrownProjectile", 61);
        register(TrackedEntity.class, "TrackedEntity", 62);
        register(VariantEntity.class, "VariantEntity", 63);
        register(Wolf.class, "Wolf", 64);
        register(SegmentedFlyingBoss.class, "SegmentedFlyingBoss", 65);
        register(Endermite.class, "Endermite", 66, 0xFFFFFF, 0xFFFFFF);
        register(EntityChicken.class, "EntityChicken", 67, 0xFFFFFF, 0xFFFFFF);
        register(EntityHostile.class, "EntityHostile", 68, 0xFFFFFF, 0xFFFFFF);
        register(EntityCreeper.class, "EntityCreeper", 69, 0xFFFFFF, 0xFFFFFF);
        register(EntityVillager.class, "EntityVillager", 70, 0xFFFFFF, 0xFFFFFF);
        register(Vehicle.class, "Vehicle", 71, 0xFFFFFF, 0xFFFFFF);
        register(HopperMinecart.class, "HopperMinecart", 72);
    }

    static void register(Class entityClass, String name, int id) {
        // Both checks come before any put, so a rejected call leaves all five maps as they were.
        if (classByName.containsKey(name)) {
            throw new IllegalArgumentException("An entity kind is registered under this name already: " + name);
        }
        if (classById.containsKey(id)) {
            throw new IllegalArgumentException("An entity kind is registered under this number already: " + id);
        }
        classByName.put(name, entityClass);
        nameByClass.put(entityClass, name);
        classById.put(id, entityClass);
        idByClass.put(entityClass, id);
        idByName.put(name, id);
    }

    static void register(Class entityClass, String name, int id, int primaryColor, int secondaryColor) {
        // The base register runs first, so a repeated name or id throws before an egg entry is
        // stored.
        register(entityClass, name, id);
        registryInfo.put(id, new EntityInfo(id, primaryColor, secondaryColor));
    }

    static Entity2 create(Class entityClass, World world) {
        if (entityClass == null) {
            return null;
        }
        try {
            // getConstructor finds only a public (World) constructor; a missing one, an abstract
            // class, a throwing constructor or a class that is not an Entity2 all land in the
            // catch and give null.
            return (Entity2) entityClass.getConstructor(World.class).newInstance(world);
        } catch (Exception e) {
            LOGGER.warn("Could not create entity of " + entityClass, e);
            return null;
        }
    }

    public static Entity2 createByName(String name, World world) {
        // An unknown name gives a null class, and create returns null for it without logging.
        return create(classByName.get(name), world);
    }

    /** The entity that the tag describes, read from it; null when its kind is unknown. */
    public static Entity2 loadEntity(CompoundTag tag, World world) {
        // The tag's id string must be a registered name; the fields are read only after
        // construction succeeds.
        Entity2 entity = create(classByName.get(tag.getString("id")), world);
        if (entity != null) {
            entity.readFromNBT(tag);
        } else {
            LOGGER.warn("No entity kind is known by the id " + tag.getString("id"));
        }
        return entity;
    }

    public static Entity2 createById(int id, World world) {
        // The same warning is logged whether the id is unknown or its constructor failed.
        Entity2 entity = create(classById.get(id), world);
        if (entity == null) {
            LOGGER.warn("No entity kind is known by the id " + id);
        }
        return entity;
    }

    public static int idOf(Entity2 entity) {
        // Looks up the exact runtime class, so an unregistered subclass gives 0; initialize hands
        // out no id 0, which keeps 0 free to mean unknown.
        Integer id = idByClass.get(entity.getClass());
        return id == null ? 0 : id;
    }

    public static Class classById(int id) {
        return classById.get(id);
    }

    public static String nameById(int id) {
        Class entityClass = classById.get(id);
        // Goes through classById and then nameByClass, so it gives null for an unknown id.
        return entityClass == null ? null : nameByClass.get(entityClass);
    }

    public static String nameOf(Entity2 entity) {
        return nameOf(entity.getClass());
    }

    public static String nameOf(Class entityClass) {
        return nameByClass.get(entityClass);
    }

    /** Whether the entity is of the kind with that name. */
    public static boolean isNamed(Entity2 entity, String name) {
        // Calls equals on the given name, so an entity of an unregistered kind, whose nameOf is
        // null, gives false.
        return name.equals(nameOf(entity));
    }

    public static boolean isKnownName(String name) {
        return classByName.containsKey(name);
    }

    public static List<String> listNamesOf() {
        // Returns a fresh list in the hash map's unspecified order; changing it does not touch the
        // registry.
        return Lists.newArrayList(classByName.keySet());
    }

    /** The name most callers use for CoordinateHolder, the spawn egg of one kind. */
    public static class EntityInfo extends CoordinateHolder {
        public EntityInfo(int id, int primaryColor, int secondaryColor) {
            super(id, primaryColor, secondaryColor);
        }
    }
}
