/*
 * Keeps a save's level data in plain fields, filled either from a CompoundTag or from the settings
 * of a new world, and turned back into a tag by toTag. The tag constructor and toTag use the same
 * keys, so fields read from a tag are written back under the keys they came from, apart from
 * lastPlayed, which toTag stamps afresh. Getters and setters read and write the fields directly
 * with no checks, so one instance is shared state for all who hold it.
 */
package app.strings;

/**
 * What a save keeps about its world besides the chunks: seed, kind of terrain, spawn point, times,
 * weather, difficulty, game mode and rules, and the level's name.
 */
public class EntryValue {
   private long seed;
   private Channel2 terrainType;
   /**
    * Starts as the empty string, but both constructors overwrite it: the tag constructor from
    * generatorOptions, the settings constructor from the settings' label.
    */
   private String generatorOptions = "";
   private int spawnX;
   private int spawnY;
   private int spawnZ;
   private long totalTime;
   private long timeOfDay;
   /**
    * Holds the value read from a tag and is not changed by any method here; toTag writes the
    * current clock in its place.
    */
   private long lastPlayed;
   private long sizeOnDisk;
   private String levelName;
   private int version;
   private int dimension;
   private boolean raining;
   private int rainTime;
   private boolean thundering;
   private int clearWeatherTime;
   private int thunderTime;
   private ConfigEntry gameType;
   private boolean mapFeatures;
   private boolean hardcore;
   private boolean commandsAllowed;
   private boolean initialized;
   /**
    * NORMAL is what a settings-built world keeps; the tag constructor replaces it with whatever
    * Difficulty.byId gives for the stored byte.
    */
   private Difficulty difficulty = Difficulty.NORMAL;
   private boolean difficultyLocked;
   /**
    * A new Settings for each instance; neither the tag constructor nor toTag reads or writes it,
    * so rules set on it do not go into the tag.
    */
   private Settings gameRules = new Settings();

   public EntryValue(CompoundTag tag) {
      this.seed = tag.getLong("seed");
      // Terrain is stored as its name and turned back into a Channel2 by byName; toTag writes
      // getName, or an empty string when the field is null.
      this.terrainType = Channel2.byName(tag.getString("terrain"));
      this.generatorOptions = tag.getString("generatorOptions");
      // Game mode is stored as an int id and mapped through SpriteOptions.modeOf; toTag writes
      // getId, or 0 when the mode is null.
      this.gameType = SpriteOptions.modeOf(tag.getInt("gameType"));
      this.mapFeatures = tag.getBoolean("mapFeatures");
      this.spawnX = tag.getInt("spawnX");
      this.spawnY = tag.getInt("spawnY");
      this.spawnZ = tag.getInt("spawnZ");
      this.totalTime = tag.getLong("totalTime");
      this.timeOfDay = tag.getLong("timeOfDay");
      this.lastPlayed = tag.getLong("lastPlayed");
      this.sizeOnDisk = tag.getLong("sizeOnDisk");
      this.levelName = tag.getString("levelName");
      this.version = tag.getInt("version");
      this.dimension = tag.getInt("dimension");
      this.raining = tag.getBoolean("raining");
      this.rainTime = tag.getInt("rainTime");
      this.thundering = tag.getBoolean("thundering");
      this.thunderTime = tag.getInt("thunderTime");
      this.clearWeatherTime = tag.getInt("clearWeatherTime");
      this.hardcore = tag.getBoolean("hardcore");
      this.commandsAllowed = tag.getBoolean("commandsAllowed");
      this.initialized = tag.getBoolean("initialized");
      this.difficulty = Difficulty.byId(tag.getByte("difficulty"));
      this.difficultyLocked = tag.getBoolean("difficultyLocked");
   }

   /**
    * Sets only the choices made when creating a world, and the name; spawn, times, weather,
    * version, dimension and initialized keep Java defaults of 0 or false, and lastPlayed and
    * sizeOnDisk stay 0.
    */
   public EntryValue(SpriteOptions settings, String levelName) {
      this.seed = settings.getExpiryTime();
      this.gameType = settings.getMode();
      this.mapFeatures = settings.isPersistent();
      this.hardcore = settings.isVisible();
      this.terrainType = settings.getAnchor();
      this.generatorOptions = settings.getLabel();
      this.commandsAllowed = settings.isLocked();
      this.levelName = levelName;
   }

   public CompoundTag toTag() {
      CompoundTag tag = new CompoundTag();
      tag.putLong("seed", this.seed);
      tag.putString("terrain", this.terrainType == null ? "" : this.terrainType.getName());
      tag.putString("generatorOptions", this.generatorOptions);
      tag.putInt("gameType", this.gameType == null ? 0 : this.gameType.getId());
      tag.putBoolean("mapFeatures", this.mapFeatures);
      tag.putInt("spawnX", this.spawnX);
      tag.putInt("spawnY", this.spawnY);
      tag.putInt("spawnZ", this.spawnZ);
      tag.putLong("totalTime", this.totalTime);
      tag.putLong("timeOfDay", this.timeOfDay);
      // Stamped with the wall clock in milliseconds on each call, so two calls give different
      // values; the lastPlayed field keeps the value it was loaded with.
      tag.putLong("lastPlayed", System.currentTimeMillis());
      tag.putLong("sizeOnDisk", this.sizeOnDisk);
      tag.putString("levelName", this.levelName);
      tag.putInt("version", this.version);
      tag.putInt("dimension", this.dimension);
      tag.putBoolean("raining", this.raining);
      tag.putInt("rainTime", this.rainTime);
      tag.putBoolean("thundering", this.thundering);
      tag.putInt("thunderTime", this.thunderTime);
      tag.putInt("clearWeatherTime", this.clearWeatherTime);
      tag.putBoolean("hardcore", this.hardcore);
      tag.putBoolean("commandsAllowed", this.commandsAllowed);
      tag.putBoolean("initialized", this.initialized);
      // difficulty must not be null here, since getId is called on it; the cast keeps only the low
      // eight bits, so an id of 300 would be stored as 44.
      tag.putByte("difficulty", (byte) this.difficulty.getId());
      tag.putBoolean("difficultyLocked", this.difficultyLocked);
      return tag;
   }

   public long getSeed() {
      return this.seed;
   }

   public Channel2 getChannel() {
      return this.terrainType;
   }

   public void setChannel(Channel2 terrainType) {
      this.terrainType = terrainType;
   }

   /** The version of the format the save was written in. */
   public int getVersion() {
      return this.version;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public String getGeneratorOptions() {
      return this.generatorOptions;
   }

   public int getSpawnX() {
      return this.spawnX;
   }

   public int getSpawnY() {
      return this.spawnY;
   }

   public int getSpawnZ() {
      return this.spawnZ;
   }

   /**
    * Copies the three coordinates into ints; the position object itself is not kept.
    */
   public void setSpawn(BlockPos pos) {
      this.spawnX = pos.getX();
      this.spawnY = pos.getY();
      this.spawnZ = pos.getZ();
   }

   public long getTotalTime() {
      return this.totalTime;
   }

   public void setTotalTime(long time) {
      this.totalTime = time;
   }

   public long getTimeOfDay() {
      return this.timeOfDay;
   }

   public void setTimeOfDay(long time) {
      this.timeOfDay = time;
   }

   /**
    * The time from the loaded tag, or 0 for a settings-built world; toTag does not update it.
    */
   public long getLastPlayed() {
      return this.lastPlayed;
   }

   /** Size of the save on disk, as the save records it; the world list shows it. */
   public long getSize() {
      return this.sizeOnDisk;
   }

   public String getName() {
      return this.levelName;
   }

   public void setName(String name) {
      this.levelName = name;
   }

   public int getDimension() {
      return this.dimension;
   }

   public boolean isRaining() {
      return this.raining;
   }

   public void setRaining(boolean raining) {
      this.raining = raining;
   }

   public int getRainTime() {
      return this.rainTime;
   }

   public int getThunderTime() {
      return this.thunderTime;
   }

   public void setRainTime(int time) {
      this.rainTime = time;
   }

   public void setThunderTime(int time) {
      this.thunderTime = time;
   }

   public int getClearWeatherTime() {
      return this.clearWeatherTime;
   }

   /** Ticks of clear weather left before rain may start. */
   public void setClearWeatherTime(int time) {
      this.clearWeatherTime = time;
   }

   public boolean isThundering() {
      return this.thundering;
   }

   public void setThundering(boolean thundering) {
      this.thundering = thundering;
   }

   public ConfigEntry getMode() {
      return this.gameType;
   }

   public void setMode(ConfigEntry gameType) {
      this.gameType = gameType;
   }

   public boolean isPersistent() {
      return this.mapFeatures;
   }

   public boolean isHardcore() {
      return this.hardcore;
   }

   public boolean areCommandsAllowed() {
      return this.commandsAllowed;
   }

   /**
    * False for a settings-built world until setInitialized(true) is called; otherwise the value
    * read from the tag.
    */
   public boolean isInitialized() {
      return this.initialized;
   }

   public void setInitialized(boolean initialized) {
      this.initialized = initialized;
   }

   public Difficulty getDifficulty() {
      return this.difficulty;
   }

   public void setDifficulty(Difficulty difficulty) {
      this.difficulty = difficulty;
   }

   /** Whether the difficulty is locked, so that it can no longer be changed. */
   public boolean isLocked() {
      return this.difficultyLocked;
   }

   public void setLocked(boolean locked) {
      this.difficultyLocked = locked;
   }

   /**
    * Returns the held object itself, so changes made through it are seen by every later caller of
    * this instance.
    */
   public Settings getGameRules() {
      return this.gameRules;
   }
}
