/*
 * A texture whose constructor immediately runs load with no content provider; load creates a
 * buffer through Camera and uploads it into this texture.
 */
package app.strings;

public class ConfigApplier extends AbstractTexture {
   public static boolean assertionsDisabled;

   public ConfigApplier() {
      this.load((ContentProvider)null);
   }

   @Override
   public void load(ContentProvider manager) {
      int[] buffer = Camera.createBuffer(1820517387 ^ 1820517386, -1770500790 ^ 1770500789);
      Camera.upload(this.getTexture(), buffer, 1738926937 ^ 1738926936, -1917747779 ^ -1917747780, (1607721770 ^ 1607721770) != 0, (-1934503815 ^ -1934503815) != 0);
   }
}
