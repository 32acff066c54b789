package app.strings;

/** A river: water over the surface, where no animal is born. */
public class ColdTaigaBiome extends Biome {
   protected ColdTaigaBiome(int id) {
      super(id);
      this.creatureSpawns.clear();
   }
}
