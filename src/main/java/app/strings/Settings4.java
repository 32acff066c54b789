package app.strings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.invoke.MethodHandles;

/**
 * Mutable holder for tunable game values, serialized to and from JSON by Gson.
 * Every field is public and is listed in four places: its initializer, resetDefaults, equals and
 * hashCode. A field added to only some of these gives defaults or equality that silently disagree.
 */
public class Settings4 {
    private static final long key;

    static {
        // This block runs when the class is initialized, before gson below is created, because
        // static initializers run in source order. The lookup class passed in is Settings4 itself.
        Bootstrap3 b = Bootstrap3.create(0x35d0aa35bf01591bL ^ 0x8fd75cfa972cdf1bL, 0x6d5e62d0d791f82fL ^ 0xf981925880502b08L, MethodHandles.lookup().lookupClass());
        long v = b.scale(0xec5ce234bd59ab74L ^ 0xec5cda7180168384L);
        // Being static final, key must be assigned exactly once, and only in this block.
        key = v;
    }

    /**
     * These defaults are set twice: once here, then again by the constructor through
     * resetDefaults. The values in both places must match, or a new instance will not look like
     * the declarations.
     */
    public float tileWidth = 512f;
    public float tileHeight = 512f;
    public float boxWidth = 200f;
    public float boxHeight = 200f;
    public float scale = 0.5f;
    public float offsetY = 80f;
    public float gravity = 160f;
    public float jumpHeight = 80f;
    public float strokeWidth = 8.5f;
    public float labelSize = 12f;
    public float margin = 1f;
    public float nudge = 0f;
    public float volumeFactor = 1f;
    public float padding = 0f;
    public int baseScore = 63;
    public boolean musicEnabled = true;
    public boolean fullscreen = true;
    public int bonusLimit = 8;
    public boolean vibrate = true;
    public boolean autoSave = true;
    public boolean soundEnabled = true;
    public boolean pauseOnFocusLoss = true;
    public boolean showHints = true;
    public boolean loopMusic = true;
    public boolean useTouch = true;
    public int cursorIndex = 4;
    public boolean invertY = true;
    public int damageBase = 80;
    public boolean debugMode = false;
    public int extraLives = -1;
    public int fuseTicks = 4;
    public int levelStart = 4;
    public int hitBonus = 33;
    public int itemLimit = 10;
    public int jumpCount = 0;
    public int kickDelay = 256;
    public int lineWidth = 33;
    public int mapWidth = 8;
    public int nestLevel = 0;
    public int slotCount = 256;
    public int pointsPerHit = 33;
    public int queueLimit = 10;
    public int rowCount = 0;
    public int shieldTicks = 80;
    public int tickRate = 33;
    public int bonusCount = 10;
    public int volumeLevel = 0;
    public int waveCount = 80;
    public int xOffset = 33;
    public int yOffset = 10;
    public int zoneCount = 0;
    public int comboLimit = 80;
    public int startDelay = 17;
    public int cooldown = 20;
    public int depthLimit = 0;
    public int energyCap = 128;
    public int fuseTicks2 = 9;
    public int gemCount = 20;
    public int hudScale = 0;
    public int slotSpacing = 64;
    public int jitter = 9;
    public int keyRepeat = 2;
    public int chainLength = 0;
    public int maxLevel = 32;
    public int nodeLimit = 8;
    public int outlineWidth = 8;
    public int penaltyPoints = 0;
    public int queueSize = 16;
    public int rankCap = 8;
    public int spawnRate = 1;
    public int timerLimit = 0;
    public int unitCount = 16;
    public int verticalSpeed = 7;
    public int lives = 1;
    public int xStep = 16;
    public int yStep = 16;
    public float maxWidth = 684.412F;
    public float maxHeight = 684.412F;
    /**
     * One shared instance serves every call. Gson instances can be used from several threads at
     * once. The JSON holds the public fields by name.
     */
    static final Gson gson = new GsonBuilder().create();

    public Settings4() {
        // This overwrites the field initializers with the same values, so the two lists must stay
        // in step.
        resetDefaults();
    }

    /**
     * Restores every field to its default in place, leaving the object identity unchanged. Holders
     * of this instance see the change at once.
     */
    public void resetDefaults() {
        maxWidth = 684.412F;
        maxHeight = 684.412F;
        tileWidth = 512f;
        tileHeight = 512f;
        boxWidth = 200f;
        boxHeight = 200f;
        scale = 0.5f;
        offsetY = 80f;
        gravity = 160f;
        jumpHeight = 80f;
        strokeWidth = 8.5f;
        labelSize = 12f;
        margin = 1f;
        nudge = 0f;
        volumeFactor = 1f;
        padding = 0f;
        baseScore = 63;
        musicEnabled = true;
        fullscreen = true;
        bonusLimit = 8;
        vibrate = true;
        autoSave = true;
        soundEnabled = true;
        pauseOnFocusLoss = true;
        showHints = true;
        loopMusic = true;
        useTouch = true;
        cursorIndex = 4;
        invertY = true;
        damageBase = 80;
        debugMode = false;
        extraLives = -1;
        fuseTicks = 4;
        levelStart = 4;
        hitBonus = 33;
        itemLimit = 10;
        jumpCount = 0;
        kickDelay = 256;
        lineWidth = 33;
        mapWidth = 8;
        nestLevel = 0;
        slotCount = 256;
        pointsPerHit = 33;
        queueLimit = 10;
        rowCount = 0;
        shieldTicks = 80;
        tickRate = 33;
        bonusCount = 10;
        volumeLevel = 0;
        waveCount = 80;
        xOffset = 33;
        yOffset = 10;
        zoneCount = 0;
        comboLimit = 80;
        startDelay = 17;
        cooldown = 20;
        depthLimit = 0;
        energyCap = 128;
        fuseTicks2 = 9;
        gemCount = 20;
        hudScale = 0;
        slotSpacing = 64;
        jitter = 9;
        keyRepeat = 2;
        chainLength = 0;
        maxLevel = 32;
        nodeLimit = 8;
        outlineWidth = 8;
        penaltyPoints = 0;
        queueSize = 16;
        rankCap = 8;
        spawnRate = 1;
        timerLimit = 0;
        unitCount = 16;
        verticalSpeed = 7;
        lives = 1;
        xStep = 16;
        yStep = 16;
    }

    /**
     * Returns defaults for empty input and for any input that makes parsing throw. A caller cannot
     * tell a reset caused by bad JSON from a stored default.
     */
    public static Settings4 fromJson(String json) {
        // This check runs outside the try. A null argument throws NullPointerException here
        // instead of falling back to defaults.
        if (json.length() == 0) {
            return new Settings4();
        }

        try {
            // Fields missing from the JSON keep their defaults.
            return gson.fromJson(json, Settings4.class);
        } catch (Exception e) {
            return new Settings4();
        }
    }

    @Override
    public String toString() {
        // Produces the same JSON that fromJson accepts, so fromJson(s.toString()) round-trips
        // through the adapter.
        return gson.toJson(this);
    }

    /**
     * Compares every field. Equal objects must also agree in hashCode, which reads the same
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of any subclass is never equal to a
        // plain Settings4.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Settings4 hmSettings = (Settings4) o;
        if (this.yOffset != hmSettings.yOffset) return false;
        if (this.comboLimit != hmSettings.comboLimit) return false;
        if (this.zoneCount != hmSettings.zoneCount) return false;
        if (this.xOffset != hmSettings.xOffset) return false;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f.
        // That keeps equals reflexive and consistent with hashCode.
        if (Float.compare(hmSettings.strokeWidth, this.strokeWidth) != 0) return false;
        if (Float.compare(hmSettings.nudge, this.nudge) != 0) return false;
        if (Float.compare(hmSettings.margin, this.margin) != 0) return false;
        if (Float.compare(hmSettings.padding, this.padding) != 0) return false;
        if (Float.compare(hmSettings.volumeFactor, this.volumeFactor) != 0) return false;
        if (this.fuseTicks != hmSettings.fuseTicks) return false;
        if (this.cooldown != hmSettings.cooldown) return false;
        if (this.energyCap != hmSettings.energyCap) return false;
        if (this.depthLimit != hmSettings.depthLimit) return false;
        if (this.startDelay != hmSettings.startDelay) return false;
        if (Float.compare(hmSettings.maxWidth, this.maxWidth) != 0) return false;
        if (Float.compare(hmSettings.scale, this.scale) != 0) return false;
        if (Float.compare(hmSettings.boxWidth, this.boxWidth) != 0) return false;
        if (Float.compare(hmSettings.boxHeight, this.boxHeight) != 0) return false;
        if (this.spawnRate != hmSettings.spawnRate) return false;
        if (this.unitCount != hmSettings.unitCount) return false;
        if (this.timerLimit != hmSettings.timerLimit) return false;
        if (this.rankCap != hmSettings.rankCap) return false;
        if (this.bonusCount != hmSettings.bonusCount) return false;
        if (this.waveCount != hmSettings.waveCount) return false;
        if (this.volumeLevel != hmSettings.volumeLevel) return false;
        if (this.tickRate != hmSettings.tickRate) return false;
        if (this.itemLimit != hmSettings.itemLimit) return false;
        if (this.kickDelay != hmSettings.kickDelay) return false;
        if (this.jumpCount != hmSettings.jumpCount) return false;
        if (this.hitBonus != hmSettings.hitBonus) return false;
        if (this.bonusLimit != hmSettings.bonusLimit) return false;
        if (this.extraLives != hmSettings.extraLives) return false;
        if (this.keyRepeat != hmSettings.keyRepeat) return false;
        if (this.maxLevel != hmSettings.maxLevel) return false;
        if (this.chainLength != hmSettings.chainLength) return false;
        if (this.jitter != hmSettings.jitter) return false;
        if (this.queueLimit != hmSettings.queueLimit) return false;
        if (this.shieldTicks != hmSettings.shieldTicks) return false;
        if (this.rowCount != hmSettings.rowCount) return false;
        if (this.pointsPerHit != hmSettings.pointsPerHit) return false;
        if (this.mapWidth != hmSettings.mapWidth) return false;
        if (this.slotCount != hmSettings.slotCount) return false;
        if (this.nestLevel != hmSettings.nestLevel) return false;
        if (this.lineWidth != hmSettings.lineWidth) return false;
        if (Float.compare(hmSettings.maxHeight, this.maxHeight) != 0) return false;
        if (this.gemCount != hmSettings.gemCount) return false;
        if (this.slotSpacing != hmSettings.slotSpacing) return false;
        if (this.hudScale != hmSettings.hudScale) return false;
        if (this.fuseTicks2 != hmSettings.fuseTicks2) return false;
        if (this.xStep != hmSettings.xStep) return false;
        if (this.lives != hmSettings.lives) return false;
        if (this.verticalSpeed != hmSettings.verticalSpeed) return false;
        if (this.yStep != hmSettings.yStep) return false;
        if (this.damageBase != hmSettings.damageBase) return false;
        if (Float.compare(hmSettings.tileHeight, this.tileHeight) != 0) return false;
        if (Float.compare(hmSettings.offsetY, this.offsetY) != 0) return false;
        if (Float.compare(hmSettings.gravity, this.gravity) != 0) return false;
        if (Float.compare(hmSettings.jumpHeight, this.jumpHeight) != 0) return false;
        if (this.outlineWidth != hmSettings.outlineWidth) return false;
        if (this.queueSize != hmSettings.queueSize) return false;
        if (this.penaltyPoints != hmSettings.penaltyPoints) return false;
        if (this.nodeLimit != hmSettings.nodeLimit) return false;
        if (this.levelStart != hmSettings.levelStart) return false;
        if (this.baseScore != hmSettings.baseScore) return false;
        if (Float.compare(hmSettings.labelSize, this.labelSize) != 0) return false;
        if (Float.compare(hmSettings.tileWidth, this.tileWidth) != 0) return false;
        if (this.musicEnabled != hmSettings.musicEnabled) return false;
        if (this.fullscreen != hmSettings.fullscreen) return false;
        if (this.invertY != hmSettings.invertY) return false;
        if (this.debugMode != hmSettings.debugMode) return false;
        if (this.soundEnabled != hmSettings.soundEnabled) return false;
        if (this.loopMusic != hmSettings.loopMusic) return false;
        if (this.vibrate != hmSettings.vibrate) return false;
        if (this.pauseOnFocusLoss != hmSettings.pauseOnFocusLoss) return false;
        if (this.showHints != hmSettings.showHints) return false;
        if (this.autoSave != hmSettings.autoSave) return false;
        if (this.useTouch != hmSettings.useTouch) return false;
        return this.cursorIndex == hmSettings.cursorIndex;
    }

    @Override
    public int hashCode() {
        // Maps both 0.0f and -0.0f to 0. That is allowed, because objects that equals treats as
        // unequal may still share a hash. Other values use their bit pattern. For example, scale
        // 0.5f contributes 0x3F000000 (1056964608) before mixing.
        int hash = (this.maxWidth != 0.0f ? Float.floatToIntBits(this.maxWidth) : 0);
        hash = 31 * hash + (this.maxHeight != 0.0f ? Float.floatToIntBits(this.maxHeight) : 0);
        hash = 31 * hash + (this.tileWidth != 0.0f ? Float.floatToIntBits(this.tileWidth) : 0);
        hash = 31 * hash + (this.tileHeight != 0.0f ? Float.floatToIntBits(this.tileHeight) : 0);
        hash = 31 * hash + (this.boxWidth != 0.0f ? Float.floatToIntBits(this.boxWidth) : 0);
        hash = 31 * hash + (this.boxHeight != 0.0f ? Float.floatToIntBits(this.boxHeight) : 0);
        hash = 31 * hash + (this.scale != 0.0f ? Float.floatToIntBits(this.scale) : 0);
        hash = 31 * hash + (this.offsetY != 0.0f ? Float.floatToIntBits(this.offsetY) : 0);
        hash = 31 * hash + (this.gravity != 0.0f ? Float.floatToIntBits(this.gravity) : 0);
        hash = 31 * hash + (this.jumpHeight != 0.0f ? Float.floatToIntBits(this.jumpHeight) : 0);
        hash = 31 * hash + (this.strokeWidth != 0.0f ? Float.floatToIntBits(this.strokeWidth) : 0);
        hash = 31 * hash + (this.labelSize != 0.0f ? Float.floatToIntBits(this.labelSize) : 0);
        hash = 31 * hash + (this.margin != 0.0f ? Float.floatToIntBits(this.margin) : 0);
        hash = 31 * hash + (this.nudge != 0.0f ? Float.floatToIntBits(this.nudge) : 0);
        hash = 31 * hash + (this.volumeFactor != 0.0f ? Float.floatToIntBits(this.volumeFactor) : 0);
        hash = 31 * hash + (this.padding != 0.0f ? Float.floatToIntBits(this.padding) : 0);
        // Integer overflow while multiplying by 31 wraps around silently. That is intended for a
        // hash and never throws.
        hash = 31 * hash + this.baseScore;
        // A boolean contributes 1 or 0. Flipping any single flag changes the hash.
        hash = 31 * hash + (this.musicEnabled ? 1 : 0);
        hash = 31 * hash + (this.fullscreen ? 1 : 0);
        hash = 31 * hash + this.bonusLimit;
        hash = 31 * hash + (this.vibrate ? 1 : 0);
        hash = 31 * hash + (this.autoSave ? 1 : 0);
        hash = 31 * hash + (this.soundEnabled ? 1 : 0);
        hash = 31 * hash + (this.pauseOnFocusLoss ? 1 : 0);
        hash = 31 * hash + (this.showHints ? 1 : 0);
        hash = 31 * hash + (this.loopMusic ? 1 : 0);
        hash = 31 * hash + (this.useTouch ? 1 : 0);
        hash = 31 * hash + this.cursorIndex;
        hash = 31 * hash + (this.invertY ? 1 : 0);
        hash = 31 * hash + this.damageBase;
        hash = 31 * hash + (this.debugMode ? 1 : 0);
        hash = 31 * hash + this.extraLives;
        hash = 31 * hash + this.fuseTicks;
        hash = 31 * hash + this.levelStart;
        hash = 31 * hash + this.hitBonus;
        hash = 31 * hash + this.itemLimit;
        hash = 31 * hash + this.jumpCount;
        hash = 31 * hash + this.kickDelay;
        hash = 31 * hash + this.lineWidth;
        hash = 31 * hash + this.mapWidth;
        hash = 31 * hash + this.nestLevel;
        hash = 31 * hash + this.slotCount;
        hash = 31 * hash + this.pointsPerHit;
        hash = 31 * hash + this.queueLimit;
        hash = 31 * hash + this.rowCount;
        hash = 31 * hash + this.shieldTicks;
        hash = 31 * hash + this.tickRate;
        hash = 31 * hash + this.bonusCount;
        hash = 31 * hash + this.volumeLevel;
        hash = 31 * hash + this.waveCount;
        hash = 31 * hash + this.xOffset;
        hash = 31 * hash + this.yOffset;
        hash = 31 * hash + this.zoneCount;
        hash = 31 * hash + this.comboLimit;
        hash = 31 * hash + this.startDelay;
        hash = 31 * hash + this.cooldown;
        hash = 31 * hash + this.depthLimit;
        hash = 31 * hash + this.energyCap;
        hash = 31 * hash + this.fuseTicks2;
        hash = 31 * hash + this.gemCount;
        hash = 31 * hash + this.hudScale;
        hash = 31 * hash + this.slotSpacing;
        hash = 31 * hash + this.jitter;
        hash = 31 * hash + this.keyRepeat;
        hash = 31 * hash + this.chainLength;
        hash = 31 * hash + this.maxLevel;
        hash = 31 * hash + this.nodeLimit;
        hash = 31 * hash + this.outlineWidth;
        hash = 31 * hash + this.penaltyPoints;
        hash = 31 * hash + this.queueSize;
        hash = 31 * hash + this.rankCap;
        hash = 31 * hash + this.spawnRate;
        hash = 31 * hash + this.timerLimit;
        hash = 31 * hash + this.unitCount;
        hash = 31 * hash + this.verticalSpeed;
        hash = 31 * hash + this.lives;
        hash = 31 * hash + this.xStep;
        return 31 * hash + this.yStep;
    }

    /**
     * Builds a separate Settings2 object from this one. It shares no identity with this instance.
     */
    public Settings2 copy() {
        return new Settings2(this);
    }
}
