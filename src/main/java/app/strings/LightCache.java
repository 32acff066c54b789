/*
 * Keeps a map of SpatialTracker objects keyed by entity id and turns them into light levels.
 * update, limited by the clock, rescans the loaded entities from the options' ResourceHolder: it
 * adds a tracker for each entity whose entityLevel is above zero, removes and releases trackers
 * for the rest, and then updates every tracker. lightLevelAt reads each tracker's previous
 * position and cell index to get a distance-weighted level at a block. clampLevel folds a level
 * into a masked field of a packed int. Every method that reads or changes the map synchronizes on
 * the map itself.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LightCache {
    /**
     * Millisecond clock value of the last update that ran; update compares the current time
     * against it to skip calls that come too soon.
     */
    private static long lastUpdate = 0x65f47d03680be767L ^ 0x65f47d03680be767L;
    private static final long key = Bootstrap3.create(0x476cad3b39926213L ^ 0x3216b685c40f71f3L, 0x353ac629e3ec4688L ^ 0xee2fa3a70b2b10abL, MethodHandles.lookup().lookupClass()).scale(0xd22ef67a0d455972L ^ 0xd22e8c55634429edL);

    /**
     * Entity id to tracker. Only scanEntities touches it without locking, and it relies on its
     * caller, update, holding the lock on this map.
     */
    private static Map<Integer, SpatialTracker> entries = new HashMap<>();

    public static double lightLevelAt(BlockPos blockPos) {
        long perturb = key ^ (0x47a285fc81e7e57eL ^ 0x47a2879548583263L);
        double level = 0.0D;
        // A nonzero flag count makes the loop run once, on the first tracker only.
        int n = Flags.flagCount();
        synchronized (entries) {
            int flag = n;
            Iterator iterator = entries.values().iterator();

            while (iterator.hasNext() || flag != 0) {
                SpatialTracker entry = (SpatialTracker) iterator.next();
                int lightLevel = entry.getCellIndex();
                // The cell index serves as the tracker's light level; trackers at zero or below
                // add nothing.
                if (lightLevel > 0) {
                    double middleX = entry.getPrevX();
                    double middleY = entry.getPrevY();
                    double middleZ = entry.getPrevZ();
                    double dx = blockPos.getX() - middleX;
                    double dy = blockPos.getY() - middleY;
                    double dz = blockPos.getZ() - middleZ;
                    double distSq = dx * dx + dy * dy + dz * dz;
                    if (flag != 0) {
                        // a set flag takes only the first entry, without the distance limit or the comparison
                        if (!entry.isOnGround()) {
                            // This value is not checked against the distance limit, so it can be
                            // negative: with distSq 100 the factor is 1 - 10/7.5, about -0.33. The
                            // clamp at the end then raises the result to 0.
                            level = (1.0D - Math.sqrt(distSq) / 7.5D) * lightLevel;
                        }
                    } else {
                        // Trackers on the ground, while Config is inactive, get a reduced and
                        // clamped level, and their squared distance is doubled. That shrinks their
                        // reach from 7.5 to about 5.3 blocks.
                        if (entry.isOnGround() && !Config.isActive()) {
                            lightLevel = Config.clamp(lightLevel - (int) ((long) -737290493 ^ -737290495), (int) ((long) -1795642364 ^ -1795642364), (int) ((long) 638825722 ^ 638825717));
                            distSq *= 2.0D;
                        }

                        // 56.25 is 7.5 squared, so inside this limit the distance factor stays
                        // between 0 and 1. For example, a distance of 3 gives 1 - 3/7.5 = 0.6, and
                        // a level of 10 becomes 6.
                        if (distSq <= 56.25D) {
                            double dist = Math.sqrt(distSq);
                            double distFactor = 1.0D - dist / 7.5D;
                            double newLevel = lightLevel * distFactor;
                            // Keeps the strongest contribution across trackers rather than summing
                            // them.
                            if (newLevel > level) {
                                level = newLevel;
                            }
                        }
                    }
                }

                if (flag != 0) {
                    break;
                }
            }
        }

        // Limits the result to the 0 to 15 range used by the light levels here.
        return Config.clamp(level, 0.0D, 15.0D);
    }

    public static ItemStack itemStack(Creeper ie) {
        return ie.getStack();
    }

    /**
     * Must run while the caller holds the lock on entries. A null ResourceHolder leaves the map
     * unchanged.
     */
    private static void scanEntities(Options options) {
        long perturb = key ^ (0xf97f495300116f71L ^ 0xf97f5703f382fd5eL);
        ResourceHolder level = options.getCallback();
        if (level != null) {
            Iterator iterator = level.loadedEntities.iterator();

            while (iterator.hasNext()) {
                Entity2 entity = (Entity2) iterator.next();
                if (entityLevel(entity) > 0) {
                    Integer entityIdObj = IntegerCache.valueOf(entity.getId());
                    SpatialTracker tracker = entries.get(entityIdObj);
                    // Adds a tracker only when none exists, so repeated scans keep each tracker's
                    // state.
                    if (tracker == null) {
                        tracker = new SpatialTracker(entity);
                        entries.put(entityIdObj, tracker);
                    }
                } else {
                    Integer entityIdObj = IntegerCache.valueOf(entity.getId());
                    SpatialTracker tracker = entries.remove(entityIdObj);
                    if (tracker != null) {
                        // A removed tracker is released with the same options so it can undo what
                        // it touched.
                        tracker.releaseTouched(options);
                    }
                }
            }

        }
    }

    /**
     * Scales adjust by 16, so a level of 15 gives 240. It writes that into the masked field of
     * color only if it is larger than the value already there. Zero or negative input returns
     * color unchanged.
     */
    public static int clampLevel(double adjust, int color) {
        long perturb = key ^ (0x94e2f57dd6d0c64cL ^ 0x94e2bd40cfa1e258L);
        if (adjust > 0.0D) {
            int newLevel = (int) (adjust * 16.0D);
            int oldLevel = color & (int) ((long) 2144832675 ^ 2144832604);
            if (newLevel > oldLevel) {
                color = color & (int) ((long) 1056915907 ^ -1056915773) | newLevel;
            }
        }

        return color;
    }

    /**
     * The first matching rule wins. The view entity (when not paused) and invisible players are
     * decided before any type check, and burning entities before the subclass checks.
     */
    public static int entityLevel(Entity2 entity) {
        long perturb = key ^ (0x4953ebc32f4fcef9L ^ 0x4953f86b8bfc60e4L);
        // The view entity gets its own fixed level while the game is not paused, before any other
        // rule is checked.
        if (entity == Config.currentGame().viewEntity() && !Config.isPaused()) {
            return (int) ((long) 511177845 ^ 511177845);
        }

        if (entity instanceof Player) {
            Player player = (Player) entity;
            if (player.isInvisible()) {
                return (int) ((long) 1698625303 ^ 1698625303);
            }
        }

        if (entity.isBurning()) {
            return (int) ((long) 1769834393 ^ 1769834390);
        }

        if (entity instanceof BaseEntity) {
            return (int) ((long) -602439809 ^ -602439824);
        }

        if (entity instanceof DroppedItemEntity) {
            return (int) ((long) -1577050995 ^ -1577051006);
        }

        if (entity instanceof EntityBlaze) {
            EntityBlaze day = (EntityBlaze) entity;
            return day.isOnFire() ? (int) ((long) 1964706417 ^ 1964706430) : (int) ((long) 1601812884 ^ 1601812894);
        }

        if (entity instanceof RandomWalker) {
            RandomWalker dragon = (RandomWalker) entity;
            return dragon.squish > 0.6 ? (int) ((long) -1472663667 ^ -1472663680) : (int) ((long) 790382898 ^ 790382906);
        }

        if (entity instanceof AttackingCreature) {
            AttackingCreature painting = (AttackingCreature) entity;
            if (painting.getAttackProgress(0.0F) > 0.001) {
                return (int) ((long) -1520027711 ^ -1520027698);
            }
        }

        // Living entities take the larger of the levels of their held item and one equipment slot.
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            return Math.max(itemLevel(living.getHeldItem()), itemLevel(living.getEquipmentInSlot((int) ((long) 757142188 ^ 757142184))));
        }

        if (entity instanceof Creeper) {
            return itemLevel(itemStack((Creeper) entity));
        }

        return (int) ((long) 1901374768 ^ 1901374768);
    }

    public static int applyEntityLevel(Entity2 entity, int color) {
        return clampLevel(entityLevel(entity), color);
    }

    public static int applyLightLevelAt(BlockPos blockPos, int color) {
        return clampLevel(lightLevelAt(blockPos), color);
    }

    /**
     * Block items with a non-null block use that block's lightValue. Other items fall through to a
     * fixed list, and a null stack returns a fixed level.
     */
    public static int itemLevel(ItemStack item) {
        long perturb = key ^ (0x254230566d57b8b0L ^ 0x2542769c3937938bL);

        if (item == null) {
            return (int) ((long) -1123829363 ^ -1123829363);
        }

        Item itemType = item.getItem();
        if (itemType instanceof BlockItem) {
            Block block = ((BlockItem) itemType).getBlock();

            if (block != null) {
                return block.lightValue;
            }
        }

        if (itemType == Items.blockLightItem) {
            return Blocks.blockLightSource.lightValue;
        } else if (itemType == Items.brightItem) {
            return (int) ((long) -202676181 ^ -202676191);
        } else if (itemType == Items.secondBrightItem) {
            return (int) ((long) -202676181 ^ -202676191);
        } else if (itemType == Items.glowItem) {
            return (int) ((long) -226459784 ^ -226459792);
        } else if (itemType == Items.secondGlowItem) {
            return (int) ((long) -1873192328 ^ -1873192336);
        } else if (itemType == Items.thirdGlowItem) {
            return (int) ((long) 436688191 ^ 436688183);
        } else if (itemType == Items.halfLightItem) {
            // This item reports a fraction of its source block's lightValue, using integer
            // division.
            return Blocks.halfLightSource.lightValue / (int) ((long) -1203686184 ^ -1203686182);
        } else {
            return (int) ((long) 1294824916 ^ 1294824916);
        }
    }

    public static int size() {
        synchronized (entries) {
            return entries.size();
        }
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * The time check comes first and lastUpdate is set before scanning. Calls inside the interval
     * therefore do nothing, including rescanning and tracker updates.
     */
    public static void update(Options options) {
        long perturb = key ^ (0xbb241bdeecea0c75L ^ 0xbb240605586aeeb9L);
        long now = System.currentTimeMillis();
        if (now >= lastUpdate + (0x7d73337685331b2fL ^ 0x7d73337685331b1dL)) {
            lastUpdate = now;
            synchronized (entries) {
                scanEntities(options);
                // After scanEntities has added and dropped trackers, every remaining tracker is
                // updated.
                if (entries.size() > 0) {
                    Iterator iterator = entries.values().iterator();

                    while (iterator.hasNext()) {
                        SpatialTracker tracker = (SpatialTracker) iterator.next();
                        tracker.update(options);
                    }
                }

            }
        }
    }

    public static void touchEntity(Entity2 entity, Options options) {
    }

    public static void releaseAll(Options options) {
        long perturb = key ^ (0xd26701283da1252eL ^ 0xd267414ebc016677L);
        synchronized (entries) {
            Iterator iterator = entries.values().iterator();

            // Each tracker is removed through the iterator before it is released, so the map ends
            // empty.
            while (iterator.hasNext()) {
                SpatialTracker tracker = (SpatialTracker) iterator.next();
                iterator.remove();
                tracker.releaseTouched(options);
            }

        }
    }

    public static void remove(Entity2 entity, Options options) {
        long perturb = key ^ (0x61df3eba4cbb57b7L ^ 0x61df6f6cf327d2f0L);
        synchronized (entries) {
            // The map lookup is by the entity's id, so an entity that was never tracked is a
            // no-op.
            SpatialTracker tracker = entries.remove(IntegerCache.valueOf(entity.getId()));
            if (tracker != null) {
                tracker.releaseTouched(options);
            }
        }
    }
}
