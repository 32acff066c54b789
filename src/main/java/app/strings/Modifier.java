/*
 * Ties a Category2 entry to a set of flags: mode, strict, lenient, deferred, sticky and
 * enabledByDefault. Each marker sets one flag and returns this, so markers chain at construction.
 * Subclasses override the base queries isExplicit, isOptional, isActive and isReady, and the
 * derived queries build on these. The shared instances at the end are built this way when the
 * class initializes, and they read Category2 constants, so loading Modifier initializes Category2
 * too.
 */
package app.strings;

public class Modifier {
    private final Category2 type;
    /**
     * 0 until asPrimary sets 1 or asSecondary sets 2; the last call wins.
     */
    private int mode;
    private boolean strict;
    private boolean lenient;
    private boolean deferred;
    private boolean sticky;
    /**
     * Starts true, and only markLenient clears it.
     */
    private boolean enabledByDefault = true;

    public Modifier(Category2 category) {
        this.type = category;
    }

    public boolean isExplicit() {
        return true;
    }

    public boolean isOptional() {
        return true;
    }

    protected Modifier markStrict() {
        this.strict = true;
        return this;
    }

    /**
     * Clears enabledByDefault; the lenient field is set by markLenient2 instead.
     */
    protected Modifier markLenient() {
        this.enabledByDefault = false;
        return this;
    }

    protected Modifier markLenient2() {
        this.lenient = true;
        return this;
    }

    protected Modifier asSecondary() {
        this.mode = 2;
        return this;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public Category2 getType() {
        return this.type;
    }

    public int getMode() {
        return this.mode;
    }

    // A deferred modifier is never explicit.
    public boolean isImmediateExplicit() {
        if (this.deferred) {
            return false;
        }
        return this.isExplicit();
    }

    public boolean isActive() {
        return true;
    }

    protected Modifier asPrimary() {
        this.mode = 1;
        return this;
    }

    /**
     * Private, so only this class's own initializers can defer a modifier. Deferral makes
     * isImmediateExplicit false even when isExplicit is true.
     */
    private Modifier markDeferred() {
        this.deferred = true;
        return this;
    }

    public Modifier markSticky() {
        this.sticky = true;
        return this;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public boolean isEnabledByDefault() {
        return this.enabledByDefault;
    }

    /**
     * Base default; only FixedModifier among the shown subclasses returns true.
     */
    public boolean isReady() {
        return false;
    }

    // The same properties under the names that the features, paths and fences ask them by.
    public boolean isSolid() {
        return this.isExplicit();
    }

    public boolean isLiquid() {
        return this.isReady();
    }

    public boolean blocksMovement() {
        return this.isActive();
    }

    /** Opaque: it blocks movement and is not marked see-through. */
    public boolean isOpaque() {
        return !this.isSticky() && this.isActive();
    }

    /**
     * A LockedModifier on noColor: sticky, inactive, not explicit, mode 0.
     */
    public static final Modifier lenientDefault = new LockedModifier(Category2.noColor);

    public static final Modifier plainColor1 = new Modifier(Category2.color1);

    public static final Modifier plainColor10 = new Modifier(Category2.color10);

    public static final Modifier strictColor13 = new Modifier(Category2.color13).markStrict();

    public static final Modifier lenientColor11 = new Modifier(Category2.color11).markLenient();

    public static final Modifier lenientColor6 = new Modifier(Category2.color6).markLenient();

    /**
     * asSecondary runs last, so mode is 2.
     */
    public static final Modifier lenientSecondaryColor6 = new Modifier(Category2.color6).markLenient().asSecondary();

    /**
     * FixedModifier already calls asPrimary, so this call leaves mode at 1.
     */
    public static final Modifier fixedColor12 = new FixedModifier(Category2.color12).asPrimary();

    public static final Modifier fixedColor4 = new FixedModifier(Category2.color4).asPrimary();

    public static final Modifier strictDeferredColor7 = new Modifier(Category2.color7).markStrict().markDeferred().asPrimary();

    public static final Modifier readOnlyColor7 = new ReadOnlyModifier(Category2.color7).asPrimary();

    /**
     * ReadOnlyModifier already sets lenient. markSticky adds stickiness, and isOpaque stays false
     * because isActive is false.
     */
    public static final Modifier readOnlyStrictColor7 = new ReadOnlyModifier(Category2.color7).markStrict().asPrimary().markSticky();

    public static final Modifier plainColor3 = new Modifier(Category2.color3);

    public static final Modifier strictColor3 = new Modifier(Category2.color3).markStrict();

    public static final Modifier lockedPrimaryNoColor = new LockedModifier(Category2.noColor).asPrimary();

    public static final Modifier plainColor2 = new Modifier(Category2.color2);

    public static final Modifier readOnlyPrimaryNoColor = new ReadOnlyModifier(Category2.noColor).asPrimary();

    public static final Modifier readOnlyStrictColor3 = new ReadOnlyModifier(Category2.color3).markStrict();

    public static final Modifier deferredLenient2NoColor = new Modifier(Category2.noColor).markDeferred().markLenient2();

    public static final Modifier lenient2NoColor = new Modifier(Category2.noColor).markLenient2();

    public static final Modifier strictDeferredColor4 = new Modifier(Category2.color4).markStrict().markDeferred();

    public static final Modifier primaryColor7 = new Modifier(Category2.color7).asPrimary();

    public static final Modifier deferredLenient2Color5 = new Modifier(Category2.color5).markDeferred().markLenient2();

    public static final Modifier lenient2Color5 = new Modifier(Category2.color5).markLenient2();

    /**
     * Ends sticky, deferred, lenient (from ReadOnlyModifier), not enabled by default, and mode 1.
     */
    public static final Modifier readOnlyStickyColor8 = new ReadOnlyModifier(Category2.color8).markSticky().markDeferred().markLenient().asPrimary();

    public static final Modifier lenientColor8 = new Modifier(Category2.color8).markLenient();

    public static final Modifier deferredPrimaryColor7 = new Modifier(Category2.color7).markDeferred().asPrimary();

    public static final Modifier plainColor9 = new Modifier(Category2.color9);

    /**
     * Built the same way as primaryColor7 but a separate object, so identity comparison tells them
     * apart.
     */
    public static final Modifier secondPrimaryColor7 = new Modifier(Category2.color7).asPrimary();

    public static final Modifier thirdPrimaryColor7 = new Modifier(Category2.color7).asPrimary();

    public static final Modifier nullSecondaryNoColor = new NullModifier(Category2.noColor).asSecondary();

    public static final Modifier primaryNoColor = new Modifier(Category2.noColor).asPrimary();

    /**
     * Anonymous subclass that overrides only isExplicit. It stays optional and active, so
     * blocksMovement is true while isSolid and isImmediateExplicit are false.
     */
    public static final Modifier notExplicitColor3 = new Modifier(Category2.color3){

        @Override
        public boolean isExplicit() {
            return false;
        }
    }.markLenient().asPrimary();

    public static final Modifier secondaryColor11 = new Modifier(Category2.color11).asSecondary();

    public static final Modifier lenientSecondaryNoColor = new Modifier(Category2.noColor).markLenient().asSecondary();
}
