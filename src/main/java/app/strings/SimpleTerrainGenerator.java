/*
 * Builds a biome whose spawn lists hold only three monster entries, leaving the creature, water
 * and ambient lists empty.
 */
package app.strings;

public class SimpleTerrainGenerator extends Biome {

    public SimpleTerrainGenerator(int i) {
        super(i);
        // The lists are cleared after super(i), so only the entries added below remain.
        monsterSpawns.clear();
        creatureSpawns.clear();
        waterCreatureSpawns.clear();
        ambientSpawns.clear();
        monsterSpawns.add(new ClassBinding(EntityGhast.class, 50, 4, 4));
        monsterSpawns.add(new ClassBinding(EntityEnderman.class, 100, 4, 4));
        monsterSpawns.add(new ClassBinding(RandomWalker.class, 1, 4, 4));
    }

}
