/*
 * Wraps another EntryValue as a read-only view. Every getter overridden here forwards to the
 * wrapped delegate, while every setter overridden here has an empty body. Writes made through this
 * object are therefore dropped, and reads keep showing the delegate's values. Because each read
 * goes to the delegate on every call, changes made directly to the delegate show up here at once.
 */
package app.strings;

public class DelegatingPathState extends EntryValue {
    /**
     * Source of every value this view reports. It is final and set only in the constructor, with
     * no null check, so a null delegate fails with a NullPointerException on the first forwarded
     * call.
     */
    private final EntryValue delegate;
    public static boolean $assertionsDisabled$;

    /**
     * Serialises by returning the delegate's tag rather than the empty tag given to the
     * superclass, so saving this view writes the delegate's data.
     */
    @Override
    public CompoundTag toTag() {
        return delegate.toTag();
    }

    @Override
    public long getSeed() {
        return delegate.getSeed();
    }

    @Override
    public Channel2 getChannel() {
        return delegate.getChannel();
    }

    /**
     * The body is empty, so the channel does not change: calling setChannel(x) and then
     * getChannel() still returns the delegate's channel.
     */
    @Override
    public void setChannel(Channel2 value) {
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public void setVersion(int value) {
    }

    @Override
    public String getGeneratorOptions() {
        return delegate.getGeneratorOptions();
    }

    @Override
    public int getSpawnX() {
        return delegate.getSpawnX();
    }

    @Override
    public int getSpawnY() {
        return delegate.getSpawnY();
    }

    @Override
    public int getSpawnZ() {
        return delegate.getSpawnZ();
    }

    /**
     * Spawn changes are discarded, and getSpawnX, getSpawnY and getSpawnZ keep returning the
     * delegate's coordinates.
     */
    @Override
    public void setSpawn(BlockPos value) {
    }

    @Override
    public long getTotalTime() {
        return delegate.getTotalTime();
    }

    @Override
    public void setTotalTime(long value) {
    }

    @Override
    public long getTimeOfDay() {
        return delegate.getTimeOfDay();
    }

    @Override
    public void setTimeOfDay(long value) {
    }

    @Override
    public long getLastPlayed() {
        return delegate.getLastPlayed();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public void setName(String value) {
    }

    @Override
    public int getDimension() {
        return delegate.getDimension();
    }

    @Override
    public boolean isRaining() {
        return delegate.isRaining();
    }

    @Override
    public void setRaining(boolean value) {
    }

    @Override
    public int getRainTime() {
        return delegate.getRainTime();
    }

    @Override
    public void setRainTime(int value) {
    }

    @Override
    public int getThunderTime() {
        return delegate.getThunderTime();
    }

    @Override
    public void setThunderTime(int value) {
    }

    @Override
    public int getClearWeatherTime() {
        return delegate.getClearWeatherTime();
    }

    @Override
    public void setClearWeatherTime(int value) {
    }

    @Override
    public boolean isThundering() {
        return delegate.isThundering();
    }

    @Override
    public void setThundering(boolean value) {
    }

    @Override
    public ConfigEntry getMode() {
        return delegate.getMode();
    }

    @Override
    public void setMode(ConfigEntry value) {
    }

    @Override
    public boolean isPersistent() {
        return delegate.isPersistent();
    }

    @Override
    public boolean isHardcore() {
        return delegate.isHardcore();
    }

    @Override
    public boolean areCommandsAllowed() {
        return delegate.areCommandsAllowed();
    }

    @Override
    public boolean isInitialized() {
        return delegate.isInitialized();
    }

    @Override
    public void setInitialized(boolean value) {
    }

    @Override
    public Difficulty getDifficulty() {
        return delegate.getDifficulty();
    }

    @Override
    public void setDifficulty(Difficulty value) {
    }

    @Override
    public Settings getGameRules() {
        return delegate.getGameRules();
    }

    public DelegatingPathState(EntryValue delegate) {
        // The superclass receives a fresh empty CompoundTag. None of the getters overridden above
        // read superclass state, so that tag does not affect their results.
        super(new CompoundTag());
        this.delegate = delegate;
    }
}
