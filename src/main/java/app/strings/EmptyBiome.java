/*
 * Biome with no creature spawns whose precipitation group is always NONE.
 */
package app.strings;

public class EmptyBiome extends Biome {

   public EmptyBiome(int id) {
      super(id);
      this.creatureSpawns.clear();
   }

   @Override
   public Precipitation getTemperatureGroup() {
      return Precipitation.NONE;
   }
}
