/*
 * Holds view settings in static fields, all of them set together by applyConfig from a config and
 * a fullscreen flag.
 */
package app.strings;

public final class ViewState {
   public static float aspectRatio;
   public static int maxFps;
   public static String title;
   public static boolean useFullscreen;

   public static void applyConfig(Spawnable config, boolean fullscreen) {
      aspectRatio = config.getHeight() / config.getWidth();
      // The frame limit is fixed at 100 and does not come from the config.
      maxFps = 100;
      title = config.getBounds().getLabel();
      useFullscreen = fullscreen;
   }
}
