/*
 * Provides the base for toggleable features that are bound to a Descriptor. The constructor copies
 * the descriptor's index into mode and then calls setup. reset then moves the instance between
 * registered and unregistered: it subscribes to or unsubscribes from the shared event bus, and
 * runs tick or end, followed by onToggle. Subclasses override these empty hooks. All instances
 * share one static client handle and one Random.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class Feature implements Lifecycle
{
    /**
     * Fetched once when the class loads and shared by every subclass instance.
     */
    protected static final GameClient minecraft = GameClient.getInstance();
    private final Descriptor host;
    private boolean registered;
    private int mode;
    protected static final Random random = new Random();
    private static final long serialVersionKey = Bootstrap3.forClass(0x656cb1c2bbfb05b6L ^ 0x41d08aec3974c6fdL, 0x835b99178f1f6990L ^ 0xf654e62f3d7fe6d9L, MethodHandles.lookup().lookupClass()).derive(0x3a1483c1d71dbb19L ^ 0x3a1403602dd09b56L);
    public static boolean assertionsDisabled;

    /**
     * Stores the mode, then calls refresh on each resource the registry returns; setModeQuietly
     * stores the same value without that pass.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        Services.Registry.getResources().getAll().forEach(Resource::refresh);
    }

    public void onToggle() {}

    public void setModeQuietly(int mode)
    {
        this.mode = mode;
    }

    public void setup() {}

    public Descriptor getHost()
    {
        return this.host;
    }

    /**
     * setup runs inside this constructor, before any subclass constructor body, so subclass fields
     * assigned in their own constructors still hold defaults when setup sees them.
     */
    public Feature(Descriptor host)
    {
        this.host = host;
        this.mode = host.getIndex();
        this.setup();
    }

    @Override
    public void begin() {}

    public void end() {}

    public boolean isRegistered()
    {
        return this.registered;
    }

    /**
     * Order matters here: the registered flag is settled first, then the timer scale is reset,
     * then bus registration changes, and onToggle runs last, after tick or end.
     */
    @Override
    public void reset()
    {
        long keyMix = (long)serialVersionKey ^ (0x404d94d294b3411aL ^ 0x404d9ee7d2e5269aL);
        int flag = Flags.primary();
        boolean enabled = this.registered;

        // Flips the registered state unless the flag is set
        if (flag == 0 && enabled)
        {
            enabled = ((int)((long)1281103832 ^ 1281103832) != 0);
        }
        else
        {
            if (flag == 0)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }

                enabled = ((int)((long)1547740189 ^ 1547740188) != 0);
            }

            if (assertionsDisabled)
            {
                throw null;
            }
        }

        this.registered = enabled;
        // The timer scale goes back to 1.0 on every call, whichever direction the toggle went.
        minecraft.timer.scale = 1.0F;

        // Enabling subscribes and ticks once immediately; any other outcome runs end and stops
        // sprinting, but it only unsubscribes when the flag is 0.
        if (flag == 0 && this.registered)
        {
            if (assertionsDisabled)
            {
                throw null;
            }

            Services.Registry.getEventBus().register(this);
            this.tick();
        }
        else
        {
            if (flag == 0)
            {
                Services.Registry.getEventBus().unregister(this);

                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            this.end();
            minecraft.player.setSprinting((int)((long) -2018631096 ^ -2018631096) != 0);
        }

        this.onToggle();
    }

    public String getTitle()
    {
        return null;
    }

    public int getMode()
    {
        return this.mode;
    }

    @Override
    public void tick() {}
}
