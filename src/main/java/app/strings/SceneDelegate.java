package app.strings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

import paulscode.sound.SoundSystem;

/**
 * The sound manager: loads the sound system on its own thread (SoundSetupTask), reads the sound events of
 * every pack's sounds.json on each reload, plays a sound as one of its event's entries, read through the packs,
 * at the volume of the event's category, counts down delayed and repeating sounds, ticks the sounds that move
 * (Viewable) and keeps the listener at the view entity, once a tick.
 */
public class SceneDelegate implements ReloadListener {
   private static final Logger LOGGER = LogManager.getLogger();
   private static final Marker TAG = MarkerManager.getMarker("SOUNDS");
   // The rolloff that paulscode names ATTENUATION_LINEAR, and the distance a sound carries.
   private static final int ATTENUATION_LINEAR = 2;
   private static final float SOUND_DISTANCE = 16.0F;
   private static final Type EVENTS_TYPE = new TypeToken<Map<String, Registry2>>() {}.getType();

   private SoundSystem system;
   private boolean enabled;
   private final Volumes volumes = new Volumes();
   private final Random random = new Random();
   private int ticks;
   private final Map<ResourceIdentifier, Registry2> events = new HashMap<>();
   private final Map<String, Channel> playing = new HashMap<>();
   private final Map<Metrics, Integer> delayed = new HashMap<>();

   public SceneDelegate() {
      Thread loader = new Thread(new SoundSetupTask(this), "Sound setup");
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

   // Reads the sound events of each namespace's sounds.json, lower packs first; a list marked to replace
   // drops the entries that the lower packs gave the event.
   @Override
   public void onReload(ContentProvider provider) {
      this.events.clear();
      Gson gson = new GsonBuilder().registerTypeAdapter(Registry2.class, new ConfigDeserializer()).create();
      for (Object namespace : provider.getNames()) {
         List sources;
         try {
            sources = provider.listEntries(new ResourceIdentifier((String) namespace, "sounds.json"));
         }
         catch (IOException e) {
            continue;
         }
         for (Object source : sources) {
            try (InputStreamReader reader = new InputStreamReader(((ResourceSource2) source).openStream(), StandardCharsets.UTF_8)) {
               Map<String, Registry2> lists = gson.fromJson(reader, EVENTS_TYPE);
               for (Map.Entry<String, Registry2> entry : lists.entrySet()) {
                  ResourceIdentifier name = new ResourceIdentifier((String) namespace, entry.getKey());
                  Registry2 known = this.events.get(name);
                  if (known == null || entry.getValue().isEnabled()) {
                     this.events.put(name, entry.getValue());
                  }
                  else {
                     known.getItems().addAll(entry.getValue().getItems());
                  }
               }
            }
            catch (IOException | RuntimeException e) {
               LOGGER.warn(TAG, "Invalid sounds.json in " + ((ResourceSource2) source).getName(), e);
            }
         }
      }
   }

   public void play(Metrics sound) {
      if (!this.enabled || sound == null) {
         return;
      }
      Registry2 event = this.events.get(sound.getBounds());
      SourceConfig entry = event == null ? null : this.pick(event, sound.getBounds().getNamespace());
      if (entry == null) {
         LOGGER.warn(TAG, "No sound event {} is known, so nothing plays", sound.getBounds());
         return;
      }
      Channel channel = new Channel(sound, event.getTarget(), entry);
      float volume = channel.volume();
      if (volume <= 0.0F && !(sound instanceof Viewable)) {
         return;
      }
      ResourceIdentifier name = new ResourceIdentifier(entry.getName());
      if (!entry.getName().contains(":")) {
         name = new ResourceIdentifier(sound.getBounds().getNamespace(), entry.getName());
      }
      URL url = urlOf(new ResourceIdentifier(name.getNamespace(), "sounds/" + name.getPath() + ".ogg"));
      String source = UUID.randomUUID().toString();
      boolean loop = sound.isActive() && sound.getMode() == 0;
      int attenuation = sound.getAnchor() ? ATTENUATION_LINEAR : 0;
      // an entry marked to stream (isLooping) is read as it plays, not loaded whole
      if (entry.isLooping()) {
         this.system.newStreamingSource(false, source, url, url.toString(), loop, sound.getX(), sound.getY(), sound.getWidth(), attenuation, SOUND_DISTANCE);
      }
      else {
         this.system.newSource(false, source, url, url.toString(), loop, sound.getX(), sound.getY(), sound.getWidth(), attenuation, SOUND_DISTANCE);
      }
      this.system.setPitch(source, MathHelper.clampFloat(sound.getAlpha() * entry.getPitch(), 0.5F, 2.0F));
      this.system.setVolume(source, volume);
      this.system.play(source);
      this.playing.put(source, channel);
   }

   // One entry of the event, by weight (its priority); an entry that names another event picks from that one.
   private SourceConfig pick(Registry2 event, String namespace) {
      int total = 0;
      for (Object item : event.getItems()) {
         total += ((SourceConfig) item).getPriority();
      }
      if (total <= 0) {
         return null;
      }
      int chosen = this.random.nextInt(total);
      for (Object item : event.getItems()) {
         SourceConfig entry = (SourceConfig) item;
         chosen -= entry.getPriority();
         if (chosen < 0) {
            if (entry.getMode() != LoadMode.EVENT) {
               return entry;
            }
            ResourceIdentifier other = entry.getName().contains(":") ? new ResourceIdentifier(entry.getName()) : new ResourceIdentifier(namespace, entry.getName());
            Registry2 next = this.events.get(other);
            return next == null ? null : this.pick(next, other.getNamespace());
         }
      }
      return null;
   }

   // Plays the sound the given number of ticks from now.
   public void playDelayed(Metrics sound, int delay) {
      this.delayed.put(sound, this.ticks + delay);
   }

   // A volume of the settings changed: the master volume goes to the sound system, a category's to its
   // playing sounds.
   public void setLevel(SoundCategory category) {
      if (!this.enabled) {
         return;
      }
      if (category == SoundCategory.MASTER) {
         this.system.setMasterVolume(this.volumes.volumeFor(category));
         return;
      }
      for (Map.Entry<String, Channel> entry : this.playing.entrySet()) {
         if (entry.getValue().category == category) {
            this.system.setVolume(entry.getKey(), entry.getValue().volume());
         }
      }
   }

   // Once a tick: keeps the listener at the view entity, ticks the moving sounds, drops the finished ones,
   // plays the repeating ones again after their delay and starts the delayed ones that are due.
   public void update() {
      ++this.ticks;
      if (!this.enabled) {
         return;
      }
      Entity2 view = GameClient.getInstance() == null ? null : GameClient.getInstance().getViewEntity();
      if (view != null) {
         this.system.setListenerPosition((float) view.posX, (float) view.posY + view.getEyeHeight(), (float) view.posZ);
      }
      for (Iterator<Map.Entry<String, Channel>> it = this.playing.entrySet().iterator(); it.hasNext();) {
         Map.Entry<String, Channel> entry = it.next();
         String name = entry.getKey();
         Metrics sound = entry.getValue().sound;
         if (sound instanceof Viewable) {
            Viewable moving = (Viewable) sound;
            moving.tick();
            if (moving.isVisible()) {
               this.system.stop(name);
            }
            else {
               this.system.setVolume(name, entry.getValue().volume());
               this.system.setPitch(name, MathHelper.clampFloat(sound.getAlpha() * entry.getValue().entry.getPitch(), 0.5F, 2.0F));
               this.system.setPosition(name, sound.getX(), sound.getY(), sound.getWidth());
            }
         }
         if (!this.system.playing(name)) {
            this.system.removeSource(name);
            it.remove();
            boolean done = sound instanceof Viewable && ((Viewable) sound).isVisible();
            if (sound.isActive() && sound.getMode() > 0 && !done) {
               this.playDelayed(sound, sound.getMode());
            }
         }
      }
      for (Iterator<Map.Entry<Metrics, Integer>> it = this.delayed.entrySet().iterator(); it.hasNext();) {
         Map.Entry<Metrics, Integer> entry = it.next();
         if (this.ticks >= entry.getValue()) {
            it.remove();
            this.play(entry.getKey());
         }
      }
   }

   // A sound file read through the resource packs (ResourceStreamHandler opens a ResourceConnection to it).
   private static URL urlOf(ResourceIdentifier location) {
      try {
         return new URL(null, "resource:" + location.getNamespace() + ":" + location.getPath(), new ResourceStreamHandler(location));
      }
      catch (MalformedURLException e) {
         throw new IllegalStateException(e);
      }
   }

   // A playing sound, the category of its event and the event's entry (its volume and pitch).
   private final class Channel {
      final Metrics sound;
      final SoundCategory category;
      final SourceConfig entry;

      Channel(Metrics sound, SoundCategory category, SourceConfig entry) {
         this.sound = sound;
         this.category = category;
         this.entry = entry;
      }

      // The master volume is the sound system's own, so a category other than MASTER scales the sound.
      float volume() {
         float level = this.category == SoundCategory.MASTER ? 1.0F : SceneDelegate.this.volumes.volumeFor(this.category);
         return MathHelper.clampFloat(this.sound.getScale() * this.entry.getVolume() * level, 0.0F, 1.0F);
      }
   }

   // The volume of each sound category, as the settings hold it; with no settings every category plays at full volume.
   static class Volumes {
      float volumeFor(SoundCategory category) {
         GameClient client = GameClient.getInstance();
         return client != null && client.settings != null ? client.settings.getLevel(category) : 1.0F;
      }
   }
}
