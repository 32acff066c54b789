package app.strings;

/**
 * One rule of a mob's texture variants: which variant numbers it picks from (with optional weights),
 * and the biomes and heights where it applies. Variant n of "cow.png" is "cow" + n + ".png"; variant 1
 * is the base texture itself.
 */
public class RouteRule {
   private final ResourceIdentifier base;
   private final int[] variants;
   private final int[] weights;
   private final Biome[] biomes;
   private final RangeList heights;
   private int weightSum;

   public RouteRule(ResourceIdentifier base, int[] variants, int[] weights, Biome[] biomes, RangeList heights) {
      this.base = base;
      this.variants = variants;
      this.weights = weights;
      this.biomes = biomes;
      this.heights = heights;
      if (weights != null) {
         for (int weight : weights) {
            this.weightSum += weight;
         }
      }
   }

   /** Whether the mob stands in one of the rule's biomes and heights (a rule without them matches all). */
   public boolean matches(Creature creature) {
      BlockPos pos = new BlockPos(creature);
      if (this.biomes != null) {
         Biome here = creature.world.getBiome(pos);
         boolean found = false;
         for (Biome biome : this.biomes) {
            if (biome == here) {
               found = true;
               break;
            }
         }
         if (!found) {
            return false;
         }
      }
      return this.heights == null || this.heights.contains(pos.getY());
   }

   /** The texture variant for the entity of the given id, picked by weight when weights are given. */
   public ResourceIdentifier resolve(ResourceIdentifier resource, int entityId) {
      int index = Math.abs(entityId) % this.variants.length;
      if (this.weights != null && this.weights.length == this.variants.length && this.weightSum > 0) {
         int roll = Math.abs(entityId) % this.weightSum;
         for (index = 0; index < this.weights.length - 1 && roll >= this.weights[index]; ++index) {
            roll -= this.weights[index];
         }
      }
      return variant(resource, this.variants[index]);
   }

   /** Whether every texture variant of the rule exists; logs the first one missing. */
   public boolean isValid(String owner) {
      if (this.variants == null || this.variants.length == 0) {
         Config.warn("No texture variants in " + owner);
         return false;
      }
      for (int variant : this.variants) {
         if (!Config.exists(variant(this.base, variant))) {
            Config.warn("Texture variant not found: " + variant(this.base, variant) + " in " + owner);
            return false;
         }
      }
      return true;
   }

   private static ResourceIdentifier variant(ResourceIdentifier resource, int number) {
      if (number <= 1) {
         return resource;
      }
      String path = resource.getPath();
      int dot = path.lastIndexOf('.');
      String name = dot < 0 ? path + number : path.substring(0, dot) + number + path.substring(dot);
      return new ResourceIdentifier(resource.getNamespace(), name);
   }
}
