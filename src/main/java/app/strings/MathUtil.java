/*
 * Static facade in which each method forwards to one MathHelper static, passing its arguments
 * unchanged. Many names here differ from what the callee does: absFloat returns fastSin,
 * roundFloat fastCos, absInt nextPowerOfTwo, maxInt floorDiv, and signInt abs. Read the callee,
 * not the name. The last four overloads reuse methods resolved in this class or inherited from
 * MathHelper.
 */
package app.strings;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class MathUtil extends MathHelper {
    public static boolean isBlank(String text) {
        // StringUtils.isEmpty is true only for null or zero length, so text such as " " counts as
        // not blank.
        return StringUtils.isEmpty(text);
    }

    public static float absFloat(float f) {
        // Returns MathHelper.fastSin of f, not an absolute value.
        return MathHelper.fastSin(f);
    }

    public static float roundFloat(float f) {
        return MathHelper.fastCos(f);
    }

    public static float sqrtFloat(float f) {
        return MathHelper.absFloat(f);
    }

    public static float ceilFloat(float f) {
        return MathHelper.sqrt(f);
    }

    public static int floatToInt(float f) {
        // Calls MathHelper.ceil, so a value such as 1.2f rounds up to 2, not to the nearest
        // integer.
        return MathHelper.ceil(f);
    }

    public static int floorToInt(float f) {
        return MathHelper.floor(f);
    }

    public static double absDouble(double d) {
        return MathHelper.wrapDegrees(d);
    }

    public static double maxDouble(double d1, double d2) {
        return MathHelper.maxAbs(d1, d2);
    }

    public static double clampDouble(double d, double min, double max) {
        // Qualified with MathHelper on purpose: an unqualified clampDouble would resolve to this
        // same method and recurse.
        return MathHelper.clampDouble(d, min, max);
    }

    public static int absInt(int i) {
        return MathHelper.nextPowerOfTwo(i);
    }

    public static int maxInt(int i1, int i2) {
        return MathHelper.floorDiv(i1, i2);
    }

    public static float clampFloat(float num, float min, float max) {
        // Qualified for the same reason as clampDouble: the bare name would call this method
        // again.
        return MathHelper.clampFloat(num, min, max);
    }

    public static double clampDoubleRange(double num, double min, double max) {
        return MathHelper.clampDouble(num, min, max);
    }

    public static int clampInt(int value, int max) {
        // Forwards to roundUpToMultiple, so max is the multiple to round up to, not an upper
        // bound.
        return MathHelper.roundUpToMultiple(value, max);
    }

    public static int clampIntRange(int num, int min, int max) {
        return MathHelper.clamp(num, min, max);
    }

    public static int signInt(int i) {
        return MathHelper.abs(i);
    }

    public static double randomDouble(Random random, double min, double max) {
        return MathHelper.randomDoubleRange(random, min, max);
    }

    public static float randomFloat(Random random, float min, float max) {
        return MathHelper.randomFloatRange(random, min, max);
    }

    public static int randomInt(Random random, int min, int max) {
        return MathHelper.randomIntRange(random, min, max);
    }

    public static float toFloat(double d) {
        return MathHelper.toFloat(d);
    }

    public static double parseDoubleOr(String s, double defaultVal) {
        return MathHelper.parseDoubleOrDefault(s, defaultVal);
    }

    public static double parseDoubleRange(String s, double min, double max) {
        return MathHelper.parseDoubleAtLeast(s, min, max);
    }

    public static int parseIntOr(String s, int defaultVal) {
        return MathHelper.parseIntOrDefault(s, defaultVal);
    }

    public static int parseIntRange(String s, int min, int max) {
        return MathHelper.parseIntAtLeast(s, min, max);
    }

    public static int ceilToInt(double d) {
        // Calls floorToPositive, so the result follows a floor, despite the name.
        return MathHelper.floorToPositive(d);
    }

    public static int doubleToInt(double d) {
        return MathHelper.ceilDouble(d);
    }

    public static long doubleToLong(double d) {
        return MathHelper.floorLong(d);
    }

    public static int floorDoubleToInt(double d) {
        return MathHelper.floorDouble(d);
    }

    public static int roundToInt(double d) {
        // Uses fastFloor rather than rounding to the nearest integer.
        return MathHelper.fastFloor(d);
    }

    public static int ceilIntValue(int length) {
        return MathHelper.ceilLog2(length);
    }

    public static double averageLongs(long[] times) {
        return MathHelper.averageLong(times);
    }

    public static float wrapDegreesFloat(float degrees) {
        return MathHelper.wrapDegreesFloat(degrees);
    }

    public static int floor(double d) {
        // This class declares no floorDouble, so the call resolves to the inherited
        // MathHelper.floorDouble, the same callee that floorDoubleToInt uses.
        return floorDouble(d);
    }

    public static float sqrt(double d) {
        // sqrtOfDouble is inherited from MathHelper, and its result comes back as a float.
        return sqrtOfDouble(d);
    }

    public static float clamp(float num, float min, float max) {
        // Resolves to this class's clampFloat, which forwards to MathHelper.clampFloat.
        return clampFloat(num, min, max);
    }

    public static double clamp(double num, double min, double max) {
        // Resolves to this class's clampDouble, which in turn calls MathHelper.clampDouble.
        return clampDouble(num, min, max);
    }
}
