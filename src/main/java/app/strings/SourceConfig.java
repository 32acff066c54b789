/*
 * Settings record for a sound source: name, volume, pitch, priority, load mode and looping flag.
 * Each has a getter and a setter, with no range checks.
 */
package app.strings;

public class SourceConfig {
   private String name;
   private float volume;
   private float pitch;
   private int priority;
   private LoadMode mode;
   private boolean looping;

   public void setMode(LoadMode mode) {
      this.mode = mode;
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void setPitch(float pitch) {
      this.pitch = pitch;
   }

   public String getName() {
      return this.name;
   }

   public float getPitch() {
      return this.pitch;
   }

   public int getPriority() {
      return this.priority;
   }

   public float getVolume() {
      return this.volume;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   /**
    * Defaults are full volume and normal pitch at 1.0, priority 1, LoadMode.DEFAULT and no
    * looping. The name stays null until set.
    */
   public SourceConfig() {
      this.volume = 1.0F;
      this.pitch = 1.0F;
      this.priority = 1;
      this.mode = LoadMode.DEFAULT;
      this.looping = false;
   }

   public boolean isLooping() {
      return this.looping;
   }

   public void setVolume(float volume) {
      this.volume = volume;
   }

   public LoadMode getMode() {
      return this.mode;
   }
}
