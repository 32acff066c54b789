package app.strings;

/** The armour stand under the name its renderer (HeadRenderer) and the render manager use; the stand is ArmorStand. */
public class Squid extends ArmorStand {
   public Squid(World world) {
      super(world);
   }
}
