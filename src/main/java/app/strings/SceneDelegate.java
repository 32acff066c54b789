package app.strings;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

import paulscode.sound.SoundSystem;

/**
 * The sound manager: loads the sound system on its own thread (SoundSetupTask), plays sounds through
 * it at the volume of their group, counts down delayed sounds and moves the sounds that follow an
 * entity, once a tick.
 */
public class SceneDelegate {
   private static final Logger LOGGER = LogManager.getLogger();
   private static final Marker TAG = MarkerManager.getMarker("SOUNDS");
   // The rolloff that paulscode names ATTENUATION_LINEAR, and the distance a sound carries.
   private static final int ATTENUATION_LINEAR = 2;
   private static final float SOUND_DISTANCE = 16.0F;

   private SoundSystem system;
   private boolean enabled;
   private final Volumes volumes = new Volumes();
   private int ticks;
   private final Map<String, Scrollbar> playing = new HashMap<>();
   private final Map<Scrollbar, Integer> delayed = new HashMap<>();

   public SceneDelegate() {
      Thread loader = new Thread(new SoundSetupTask(this), "Sound Library Loader");
      loader.setDaemon(true);
      loader.start();
   }

   public static Logger getLogger() {
      return LOGGER;
   }

   public static Marker getTag() {
      return TAG;
   }

   static void setSystem(SceneDelegate scene, SoundSystem system) {
      scene.system = system;
   }

   static SoundSystem getSystem(SceneDelegate scene) {
      return scene.system;
   }

   static void setEnabled(SceneDelegate scene, boolean enabled) {
      scene.enabled = enabled;
   }

   static Volumes getVolumes(SceneDelegate scene) {
      return scene.volumes;
   }

   public void play(Scrollbar sound) {
      if (!this.enabled || sound == null) {
         return;
      }
      URL url = urlOf(sound.getSoundLocation());
      if (url == null) {
         LOGGER.warn(TAG, "Unable to play unknown sound {}", sound.getSoundLocation());
         return;
      }
      float volume = MathHelper.clampFloat(sound.getVolume() * this.volumes.volumeFor(BlendMode.DEFAULT), 0.0F, 1.0F);
      if (volume <= 0.0F && !(sound instanceof MovingEntitySound)) {
         return;
      }
      String name = UUID.randomUUID().toString();
      this.system.newSource(false, name, url, url.toString(), false, sound.getX(), sound.getY(), sound.getZ(),
            sound.isAttenuated() ? ATTENUATION_LINEAR : 0, SOUND_DISTANCE);
      this.system.setPitch(name, MathHelper.clampFloat(sound.getPitch(), 0.5F, 2.0F));
      this.system.setVolume(name, volume);
      this.system.play(name);
      this.playing.put(name, sound);
   }

   // Plays the sound the given number of ticks from now.
   public void playDelayed(Scrollbar sound, int delay) {
      this.delayed.put(sound, this.ticks + delay);
   }

   // Once a tick: moves the following sounds, drops the finished ones and starts the delayed ones that are due.
   public void update() {
      ++this.ticks;
      if (!this.enabled) {
         return;
      }
      for (Iterator<Map.Entry<String, Scrollbar>> it = this.playing.entrySet().iterator(); it.hasNext();) {
         Map.Entry<String, Scrollbar> entry = it.next();
         String name = entry.getKey();
         Scrollbar sound = entry.getValue();
         if (sound instanceof MovingEntitySound) {
            MovingEntitySound follower = (MovingEntitySound) sound;
            follower.update();
            if (follower.isDonePlaying()) {
               this.system.stop(name);
            } else {
               this.system.setVolume(name, MathHelper.clampFloat(follower.getVolume() * this.volumes.volumeFor(BlendMode.DEFAULT), 0.0F, 1.0F));
               this.system.setPitch(name, MathHelper.clampFloat(follower.getPitch(), 0.5F, 2.0F));
               this.system.setPosition(name, follower.getX(), follower.getY(), follower.getZ());
            }
         }
         if (!this.system.playing(name)) {
            this.system.removeSource(name);
            it.remove();
         }
      }
      for (Iterator<Map.Entry<Scrollbar, Integer>> it = this.delayed.entrySet().iterator(); it.hasNext();) {
         Map.Entry<Scrollbar, Integer> entry = it.next();
         if (this.ticks >= entry.getValue()) {
            it.remove();
            this.play(entry.getKey());
         }
      }
   }

   // assets/<namespace>/sounds/<name with dots as folders>.ogg on the class path.
   private static URL urlOf(ResourceIdentifier location) {
      String path = "assets/" + location.getNamespace() + "/sounds/" + location.getPath().replace('.', '/') + ".ogg";
      return SceneDelegate.class.getClassLoader().getResource(path);
   }

   // The volume of each sound group, as the settings hold it; a group they don't list plays at full volume.
   static class Volumes {
      float volumeFor(BlendMode mode) {
         GameClient client = GameClient.getInstance();
         if (client != null && client.settings != null) {
            for (SoundCategory category : SoundCategory.values()) {
               if (category.getName().equals(mode.getName())) {
                  return client.settings.getLevel(category);
               }
            }
         }
         return 1.0F;
      }
   }
}
