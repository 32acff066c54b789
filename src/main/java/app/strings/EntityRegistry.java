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

    /** The kinds are registered by the entity classes' part; this keeps the place where it starts. */
    public static void initialize() {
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

    private static Entity2 create(Class entityClass, World world) {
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

    /** The spawn egg of one kind: its entity id, its two colours and the statistics of its kills. */
    public static class EntityInfo {
        public final int blockX;
        public final int blockY;
        public final int blockZ;
        public final Unit primaryKey;
        public final Unit secondaryKey;

        public EntityInfo(int id, int primaryColor, int secondaryColor) {
            this.blockX = id;
            this.blockY = primaryColor;
            this.blockZ = secondaryColor;
            this.primaryKey = Registry.createNamed(this);
            this.secondaryKey = Registry.createEntity(this);
        }
    }
}
