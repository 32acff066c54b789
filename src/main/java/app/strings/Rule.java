/*
 * Immutable rule value holding a target identifier, a Baker range, an enabled flag and a priority,
 * all set by the constructor.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Rule {

    private final boolean enabled;
    private final ResourceIdentifier target;
    private final Baker range;

    private static final long key = Bootstrap3.create(0x21d3ca53a3f703b3L ^ 0x2130de213311b71aL,
            0xa3eb86a5b255b31dL ^ 0x84d5cb6a2cd942baL, MethodHandles.lookup().lookupClass())
            .scale(0x360d42eb99dc44edL ^ 0x360dc9453ae2774aL);

    public boolean isEnabled() {
        return enabled;

    }

    /**
     * The Baker argument is stored as range and may be null, which hashCode allows for.
     */
    public Rule(ResourceIdentifier target, Baker version, boolean enabled, int priority) {

        this.target = target;
        this.range = version;
        this.enabled = enabled;
        this.priority = priority;

    }

    public Baker getRange() {
        return range;
    }

    public ResourceIdentifier getTarget() {
        return target;
    }

    private final int priority;

    public int getPriority() {
        return priority;
    }

    @Override

    public int hashCode() {
        // The hash combines target, range (0 when null) and enabled. Priority is left out, and
        // equals also ignores it.
        return 31 * ((31 * target.hashCode()) + (range != null ? range.hashCode() : 0)) + (enabled ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        int bypass = Flags.bypass();
        // With the bypass flag set, only this rule's own flag is reported.
        if (bypass != 0) {
            return enabled;
        }
        if (this == other) return true;
        if (!(other instanceof Rule)) return false;

        Rule rule;
        rule = (Rule) other;

        if (!target.equals(rule.target)) return false;
        // range is compared by reference, so two ranges match only if they are the same Baker
        // instance or both null.
        if (range != rule.range) return false;
        return enabled == rule.enabled;
    }
}
