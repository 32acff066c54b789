package app.strings;

/**
 * This is a read-only view. Every getter forwards to the wrapped entry and every setter does
 * nothing. Writes through this wrapper never reach the delegate, and reads keep showing the
 * delegate's current values.
 */
public class DelegatingPathState extends EntryValue {
    private final EntryValue delegate;
    public static boolean $assertionsDisabled$;

    @Override
    public CompoundTag getMetadata() {
        return delegate.getMetadata();
    }

    /**
     * The value is ignored, like every setter in this class.
     */
    @Override
    public void setExpiry(long value) {
    }

    @Override
    public void setSticky(boolean value) {
    }

    @Override
    public long getRevision() {
        return delegate.getRevision();
    }

    @Override
    public void setHidden(boolean value) {
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public int getWeight() {
        return delegate.getWeight();
    }

    @Override
    public long getLastAccess() {
        return delegate.getLastAccess();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public void setLimit(int value) {
    }

    @Override
    public long getDeadline() {
        return delegate.getDeadline();
    }

    @Override
    public void setActive(boolean value) {
    }

    @Override
    public long getTimeout() {
        return delegate.getTimeout();
    }

    @Override
    public ConfigEntry getConfigEntry() {
        return delegate.getConfigEntry();
    }

    @Override
    public int getPriority() {
        return delegate.getPriority();
    }

    @Override
    public void setKey(String value) {
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public int getSlot() {
        return delegate.getSlot();
    }

    @Override
    public boolean isStale() {
        return delegate.isStale();
    }

    @Override
    public boolean isExplicit() {
        return delegate.isExplicit();
    }

    @Override
    public boolean isLocked() {
        return delegate.isLocked();
    }

    @Override
    public void setLocked(boolean value) {
    }

    @Override
    public void setChannel(Channel2 value) {
    }

    @Override
    public void setPosition(BlockPos value) {
    }

    @Override
    public void setTimestamp(long value) {
    }

    @Override
    public int getSize() {
        return delegate.getSize();
    }

    @Override
    public CompoundTag apply(CompoundTag playertag) {
        return delegate.apply(playertag);
    }

    @Override
    public void setTicks(int value) {
    }

    @Override
    public void setSlot(int value) {
    }

    @Override
    public void setCount(int value) {
    }

    @Override
    public void setSilent(boolean value) {
    }

    @Override
    public Difficulty getLevel() {
        return delegate.getLevel();
    }

    @Override
    public CompoundTag getData() {
        return delegate.getData();
    }

    @Override
    public void setWeight(int value) {
    }

    @Override
    public void setDepth(int value) {
    }

    @Override
    public void setLevel(Difficulty value) {
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public boolean isExpired() {
        return delegate.isExpired();
    }

    @Override
    public boolean isDirty() {
        return delegate.isDirty();
    }

    @Override
    public long getCreatedAt() {
        return delegate.getCreatedAt();
    }

    @Override
    public Channel2 getChannel() {
        return delegate.getChannel();
    }

    @Override
    public boolean isRequired() {
        return delegate.isRequired();
    }

    @Override
    public Settings getSettings() {
        return delegate.getSettings();
    }

    /**
     * The delegate is stored as given and not checked. A null delegate fails with a
     * NullPointerException on the first forwarded call.
     */
    public DelegatingPathState(EntryValue delegate) {
        this.delegate = delegate;
    }
}
