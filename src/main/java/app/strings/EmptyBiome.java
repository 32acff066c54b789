package app.strings;

public class EmptyBiome extends Biome {

   public EmptyBiome(int id) {
      super(id);
      this.creatureSpawns.clear();
   }

   @Override
   public Precipitation getPrecipitationSettings() {
      return Precipitation.NONE;
   }
}
