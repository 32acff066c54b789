package app.strings;

/**
 * The spawn categories a biome keeps its spawn lists under: the base type of the mobs counted in
 * each, how many of them may live per 289 chunks near the players, whether they are harmless, and
 * whether they are animals (which spawn only now and then).
 */
public enum CreatureType {
    MONSTER(Bossable.class, 70, false, false),
    CREATURE(Animal3.class, 10, true, true),
    WATER_CREATURE(AbstractStep.class, 5, true, false),
    AMBIENT(MobBase.class, 15, true, false);

    private final Class creatureClass;
    private final int cap;
    private final boolean peaceful;
    private final boolean animal;

    CreatureType(Class creatureClass, int cap, boolean peaceful, boolean animal) {
        this.creatureClass = creatureClass;
        this.cap = cap;
        this.peaceful = peaceful;
        this.animal = animal;
    }

    public Class getCreatureClass() {
        return this.creatureClass;
    }

    public int getCap() {
        return this.cap;
    }

    public boolean isPeaceful() {
        return this.peaceful;
    }

    public boolean isAnimal() {
        return this.animal;
    }
}
