/*
 * Defines a biome with a fixed fog colour, dirt top and filler layers, a MobSpawner surface
 * builder and one TargetingMob monster entry as its only spawn.
 */
package app.strings;

public class TypedPlan extends Biome
{
    @Override
    public int getFogColor(float f) {
        return (int)((long)-1626410987 ^ -1626410987L);
    }
    
    public TypedPlan(int i)
    {
        super(i);
        // All four spawn lists are cleared so the entry added below is the only spawn.
        this.monsterSpawns.clear();
        this.creatureSpawns.clear();
        this.waterCreatureSpawns.clear();
        this.ambientSpawns.clear();
        // The ClassBinding arguments are the weight, then level, then slot.
        this.monsterSpawns.add(new ClassBinding(TargetingMob.class, (int)((long)-1992576483 ^ -1992576489), (int)((long)1144824060 ^ 1144824056), (int)((long)-603966677 ^ -603966673)));
        this.topBlock = Blocks.dirt.defaultState();
        this.fillerBlock = Blocks.dirt.defaultState();
        this.surfaceBuilder = new MobSpawner();
    }

}
