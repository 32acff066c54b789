/*
 * Static numeric helpers: clamping, floor and ceiling variants, ranged random draws, colour
 * packing, coordinate hashing, angle wrapping and tolerant string parsing. The static initializer
 * fills two sine tables before any method can read them. fastSin and fastCos pick the 4096-entry
 * coarse table or the 65536-entry fine table according to the mutable useLookupTable flag.
 * ceilLog2 reaches the de Bruijn table through log2OfNextPowerOfTwo, which in turn relies on
 * isPowerOfTwo and nextPowerOfTwo. The block at the end forwards alias names to the main helpers.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;
import java.util.UUID;

public class MathHelper {
	public static final float sqrtTwo;
	private static final int tableBits = 12;
	/**
	 * Maps the top five bits of a de Bruijn product to the position of the single set bit, giving
	 * log2 of a power of two.
	 */
	private static final int[] deBruijnTable;
	public static final float pi = 3.1415927F;
	public static final float tau = 6.2831855F;
	public static final float halfPi = 1.5707964F;
	private static final int sinTableSize = 4096;
	/**
	 * 65536 samples of sin over one full turn, entry i holding sin(i * 2π / 65536).
	 */
	private static final float[] sinTableFine;
	/**
	 * 4096 samples of sin, each taken at the centre of its slot, with the four quarter-turn slots
	 * overwritten afterwards.
	 */
	private static final float[] sinTableCoarse;
	// table entries per radian for the coarse table
	private static final float coarseTableScale = 651.8986F;
	// table entries per degree for the coarse table
	private static final float degreeToIndexScale = 11.377778F;
	public static final float degToRad = 0.017453292F;
	/**
	 * Starts false, so fastSin and fastCos read the fine table until a caller sets it to true.
	 */
	public static boolean useLookupTable;
	private static final float fullCircleDegrees = 360.0F;
	private static final float twoPi = 6.2831855F;
	private static final int sinTableMask = 4095;
	private static boolean assertionsOff;
	private static final long key;

	static {
		key = Bootstrap3
			.create(0x82571b159318d207L ^ 0x95df6daaf6b90f4dL, 0x6080de2bbb542bd4L ^ 0x60c93d2e339b5533L, MethodHandles.lookup().lookupClass())
			.scale(0x35e2fbbff0a61dc8L ^ 0x35e2f667e64d3dbcL);
		sqrtTwo = MathHelper.sqrt(2.0F);
		sinTableCoarse = new float[4096];
		useLookupTable = false;
		sinTableFine = new float[65536];
		int i = 0;
		try {
			while (i < 65536) {
				// Entry 16384 is a quarter turn, so it holds 1, and fastCos reads 16384 slots
				// ahead for that reason.
				sinTableFine[i] = (float) Math.sin((double) i * Math.PI * 2.0D / 65536.0D);
				i++;
				if (assertionsOff)
					throw null;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		deBruijnTable = new int[] { 0, 1, 28, 2, 29, 14, 24, 3, 30, 22, 20, 15, 25, 17, 4, 8, 31, 27, 13, 23, 21, 19, 16, 7, 26, 12, 18, 6, 11, 5, 10, 9 };
		int j = 0;
		try {
			while (j < 4096) {
				// Sampling at j + 0.5 centres each value in its slot, so a truncated index reads
				// the sine near the middle of the angle range it covers.
				sinTableCoarse[j] = (float) Math.sin((j + 0.5F) / sinTableSize * twoPi);
				j++;
				if (assertionsOff)
					throw null;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		// exact values at the quarter turns
		int k = 0;
		try {
			while (k < 360) {
				// k takes the values 0, 90, 180 and 270. At 11.377778 slots per degree these land
				// on indices 0, 1024, 2048 and 3072, which are then computed from the degree angle
				// instead of the slot centre.
				sinTableCoarse[(int) (k * degreeToIndexScale) & sinTableMask] = (float) Math.sin(k * degToRad);
				k += 90;
				if (assertionsOff)
					throw null;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	/**
	 * Tests min first: clamp(15, 0, 10) gives 10. If min exceeds max, any number below min returns
	 * min and every other number returns max.
	 */
	public static int clamp(int number, int min, int max) {
		long methodKey = key ^ (0x96aed8f63e597245L ^ 0x96aebc28120b2608L);
		int result = 0;
		do {
			try {
				if (number < min) {
					result = min;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			try {
				if (number > max) {
					result = max;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = number;
		} while (false);
		return result;
	}

	public static int parseIntOrDefault(String in, int defaultValue) {
		try {
			// Catching Throwable makes null, empty or malformed text, and values beyond int range,
			// all return defaultValue.
			return Integer.parseInt(in);
		} catch (Throwable t) {
			return defaultValue;
		}
	}

	private static PayloadException rethrow(PayloadException e) {
		return e;
	}

	/**
	 * Compares magnitudes and returns the larger magnitude rather than the signed input, so
	 * maxAbs(-3, 2) gives 3.
	 */
	public static double maxAbs(double value, double compare) {
		long methodKey = key ^ (0xd2824e75129c6c6aL ^ 0xd2820ec98351c5abL);
		if (value < 0.0D)
			value = -value;
		if (compare < 0.0D)
			compare = -compare;
		try {
			if (value > compare) {
				if (assertionsOff)
					throw null;
				return value;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		return compare;
	}

	/**
	 * Spreads the highest set bit of v - 1 into every lower bit, then adds one, and the decrement
	 * keeps exact powers unchanged. For 5: 4 (binary 100) spreads to 7 and the method returns 8.
	 * For 8: 7 returns 8. For 0: the value wraps to -1 with all bits set and comes back as 0.
	 */
	public static int nextPowerOfTwo(int v) {
		--v;
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v++;
		return v;
	}

	public static float sqrtOfDouble(double v) {
		return (float) Math.sqrt(v);
	}

	public static int ceilLog2(int value) {
		long methodKey = key ^ (0x9d00351d13d1e526L ^ 0x9d006b003813ec9eL);
		int log;
		try {
			// For 5, log2OfNextPowerOfTwo works on 8 and returns 3, so the result is the ceiling
			// of log2; an exact power such as 8 also gives 3.
			log = log2OfNextPowerOfTwo(value);
			if (isPowerOfTwo(value)) {
				if (assertionsOff)
					throw null;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		return log;
	}

	public static int randomIntRange(Random random, int min, int max) {
		long methodKey = key ^ (0x1b74cea0b654cfcbL ^ 0x1b74d280eb24252fL);
		int result = 0;
		do {
			try {
				if (min >= max) {
					result = min;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			// The bound max - min + 1 makes both ends reachable: min 3 and max 5 draw 0 to 2 and
			// return 3, 4 or 5. The guard above returns min rather than calling nextInt when max
			// does not exceed min.
			result = random.nextInt(max - min + 1) + min;
		} while (false);
		return result;
	}

	public static int packRgb(int r, int g, int b) {
		// Shifts r, then g, up a byte at a time and adds, so packRgb(1, 2, 3) gives 0x010203. No
		// masking is done, so a component above 255 carries into its neighbour.
		return ((r << 8) + g << 8) + b;
	}

	public static long hashCoord(Vector3i vector) {
		return hashCoords(vector.getX(), vector.getY(), vector.getZ());
	}

	public static int packColor(float r, float g, float b) {
		// Scales unit floats to 0–255 with floor: (1.0, 0.5, 0.0) gives 255, 127 and 0, packed as
		// 0xFF7F00.
		return packRgb(floor(r * 255.0F), floor(g * 255.0F), floor(b * 255.0F));
	}

	public static float clampFloat(float value, float min, float max) {
		long methodKey = key ^ (0xcb7eb5dc3ec81f8L ^ 0xcb7db7c95f4a751L);
		float result;
		try {
			if (value < min) {
				result = min;
				if (assertionsOff)
					throw null;
				return result;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		try {
			if (value > max) {
				result = max;
				if (assertionsOff)
					throw null;
				return result;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		// NaN fails both comparisons above and is returned unchanged.
		result = value;
		return result;
	}

	public static float randomFloatRange(Random random, float min, float max) {
		long methodKey = key ^ (0x8511358cf791f717L ^ 0x851157dbf3f9508fL);
		float result = 0;
		do {
			try {
				if (min >= max) {
					result = min;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			// nextFloat lies in [0, 1), so the result lies in [min, max), apart from float
			// rounding.
			result = random.nextFloat() * (max - min) + min;
		} while (false);
		return result;
	}

	public static double clampDouble(double value, double min, double max) {
		long methodKey = key ^ (0x15249506bf758644L ^ 0x1524ed0cfb54ed1dL);
		double result;
		try {
			if (value < min) {
				result = min;
				if (assertionsOff)
					throw null;
				return result;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		try {
			if (value > max) {
				result = max;
				if (assertionsOff)
					throw null;
				return result;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		result = value;
		return result;
	}

	public static float fastSin(float v) {
		long methodKey = key ^ (0x10327b0f1ee41bb9L ^ 0x103277c2d1808d7aL);
		float result;
		if (useLookupTable) {
			// Masking with 4095 wraps angles beyond one turn, negatives included, because the low
			// twelve bits of a two's complement int repeat every 4096.
			result = sinTableCoarse[(int) (v * coarseTableScale) & sinTableMask];
			if (assertionsOff)
				throw null;
			return result;
		}
		// 65536 entries per full turn
		result = sinTableFine[(int) (v * 10430.378F) & 65535];
		return result;
	}

	public static int floorDiv(int x, int y) {
		long methodKey = key ^ (0x6e63655ff4dc0a17L ^ 0x6e6365b9a0f21eb0L);
		int result = 0;
		do {
			try {
				if (x < 0) {
					// Rounds toward negative infinity instead of toward zero. For x = -7 and y = 2
					// this gives -(6 / 2) - 1 = -4, while -7 / 2 in Java is -3.
					result = -((-x - 1) / y) - 1;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = x / y;
		} while (false);
		return result;
	}

	/**
	 * The cast truncates toward zero, so only values above their truncation step up: 1.2 gives 2,
	 * while -1.2 truncates to -1 and stays there.
	 */
	public static int ceil(float v) {
		long methodKey = key ^ (0xd795bee821bd032fL ^ 0xd795d9bd58b3706eL);
		int truncated = (int) v;
		try {
			if (v > truncated) {
				if (assertionsOff)
					throw null;
				return truncated + 1;
			}
		} catch (PayloadException failure) {
			throw rethrow(failure);
		}
		return truncated;
	}

	public static int floorMod(int x, int y) {
		// Adding y before the second modulo lifts Java's negative remainders: floorMod(-7, 3) is
		// (-1 + 3) % 3 = 2.
		return (x % y + y) % y;
	}

	public static int abs(int value) {
		long methodKey = key ^ (0x144036fb4c94a7c6L ^ 0x14403ee4289c107fL);
		int result = 0;
		do {
			try {
				if (value >= 0) {
					result = value;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			// Negating Integer.MIN_VALUE overflows back to itself, so that input comes back
			// negative.
			result = -value;
		} while (false);
		return result;
	}

	public static double parseDoubleOrDefault(String in, double defaultValue) {
		try {
			// Double.parseDouble throws on null and on malformed text, and the Throwable catch
			// turns both into defaultValue.
			return Double.parseDouble(in);
		} catch (Throwable t) {
			return defaultValue;
		}
	}

	/**
	 * For -1.5 the cast gives -1, which is above the input, so -2 is returned; non-negative values
	 * keep their truncation.
	 */
	public static int floor(float v) {
		long methodKey = key ^ (0xfcfd8854de26ddc7L ^ 0xfcfdd2cd7d475ecfL);
		int floored = (int) v;
		try {
			if (v < floored) {
				if (assertionsOff)
					throw null;
				return floored - 1;
			}
		} catch (PayloadException failure) {
			throw rethrow(failure);
		}
		return floored;
	}

	/**
	 * Returns 0 for a zero multiple and the multiple itself for a zero value.
	 */
	public static int roundUpToMultiple(int value, int multiple) {
		long methodKey = key ^ (0xf3923607cf64f476L ^ 0xf3920e178259502fL);
		int current = multiple;
		if (current == 0) {
			if (assertionsOff)
				throw null;
			return 0;
		}
		current = value;
		if (current == 0) {
			if (assertionsOff)
				throw null;
			return multiple;
		}
		if (current < 0) {
			if (assertionsOff)
				throw null;
			// Flipping the sign of multiple to match value makes negatives round away from zero.
			// For -7 with multiple 4, the remainder is -3 and the result is -7 - 4 + 3 = -8.
			multiple *= -1;
		}
		current = value % multiple;
		int remainder = current;
		int result = remainder;
		if (result == 0) {
			if (assertionsOff)
				throw null;
			return value;
		}
		// For 7 with multiple 4, the remainder is 3, giving 7 + 4 - 3 = 8. A value already on a
		// multiple returned just above.
		result = value + multiple;
		return result - remainder;
	}

	/**
	 * Keeps the top byte of base and scales each lower channel as a fraction of 255, truncating.
	 * For example, channel 200 against 128 gives 200 * 128 / 255 ≈ 100.4, stored as 100.
	 */
	public static int multiplyColor(int base, int added) {
		return base & 0xFF000000
			| (int) ((float) ((base & 0xFF0000) >> 16) * ((added & 0xFF0000) >> 16) / 255.0F) << 16
			| (int) ((float) ((base & 0xFF00) >> 8) * ((added & 0xFF00) >> 8) / 255.0F) << 8
			| (int) ((float) (base & 0xFF) * (added & 0xFF) / 255.0F);
	}

	public static int ceilDouble(double v) {
		long methodKey = key ^ (0xfdfa0d79792ced6fL ^ 0xfdfa2298dc434049L);
		int truncated = (int) v;
		try {
			if (v > truncated) {
				if (assertionsOff)
					throw null;
				return truncated + 1;
			}
		} catch (PayloadException failure) {
			throw rethrow(failure);
		}
		return truncated;
	}

	// random version 4 UUID with the IETF variant bits
	public static UUID randomUuid(Random random) {
		// Clearing bits 12 to 15 and setting 0x4000 writes version 4 into the high word.
		long i = random.nextLong() & 0xFFFFFFFFFFFF0FFFL | 0x0000000000004000L;
		// Keeping the low 62 bits and setting the top bit leaves the top two bits as binary 10.
		long j = random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L;
		return new UUID(i, j);
	}

	public static float absFloat(float value) {
		long methodKey = key ^ (0x6214619b7bbb7537L ^ 0x62140c6eb28b66a9L);
		float result = 0;
		do {
			try {
				if (value >= 0.0F) {
					result = value;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = -value;
		} while (false);
		return result;
	}

	public static double wrapDegrees(double d) {
		long methodKey = key ^ (0x1c737c157c2199e7L ^ 0x1c7350f6a8fff959L);
		// Java's % keeps the sign of d, so results start in (-360, 360) and the two steps fold
		// them into [-180, 180). For example, 540 becomes 180 and then -180, and -190 becomes 170.
		d = d % 360.0D;
		if (d >= 180.0D)
			d -= 360.0D;
		if (d < -180.0D)
			d += 360.0D;
		return d;
	}

	public static double lerp(double a, double b, double alpha) {
		long methodKey = key ^ (0xd062e2ccc4d99288L ^ 0xd0629e543f04d755L);
		double result = 0;
		do {
			try {
				// alpha is clamped to [0, 1] before blending, so lerp(10, 20, 1.5) gives 20 and
				// lerp(10, 20, 0.25) gives 12.5.
				if (alpha < 0.0D) {
					result = a;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			try {
				if (alpha > 1.0D) {
					result = b;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = a + (b - a) * alpha;
		} while (false);
		return result;
	}

	public static long hashCoords(int x, int y, int z) {
		// x is multiplied in int arithmetic and may wrap before widening, while z is widened first
		// and multiplied as a long. The mixed value is then squared and scaled, and long overflow
		// wraps.
		long i = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
		return i * i * 42317861L + i * 11L;
	}

	public static float wrapDegreesFloat(float value) {
		long methodKey = key ^ (0xf976c625346f943aL ^ 0xf9768a9583763a98L);
		value %= 360.0F;
		if (value >= 180.0F)
			value -= 360.0F;
		if (value < -180.0F)
			value += 360.0F;
		return value;
	}

	public static double randomDoubleRange(Random random, double min, double max) {
		long methodKey = key ^ (0x6c8381ccca153bbdL ^ 0x6c83ccb22d3a83fbL);
		double result = 0;
		do {
			try {
				if (min >= max) {
					result = min;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = random.nextDouble() * (max - min) + min;
		} while (false);
		return result;
	}

	private static int log2OfNextPowerOfTwo(int value) {
		long methodKey = key ^ (0x8cab1b6dd27de42fL ^ 0x8cab32733a91857bL);
		int index = 0;
		do {
			try {
				// A power of two is used as it is and any other value goes up to the next power,
				// so for positive input index holds a single set bit.
				if (isPowerOfTwo(value)) {
					index = value;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			index = nextPowerOfTwo(value);
		} while (false);
		// de Bruijn multiplication maps the single set bit to its position
		return deBruijnTable[(int) (index * 125613361L >> 27) & 31];
	}

	public static int floorDouble(double d) {
		long methodKey = key ^ (0xdc812d928870e18bL ^ 0xdc81134856d1feb6L);
		int result = 0;
		// Applies the same truncate-then-correct rule as floor, on doubles: -0.5 truncates to 0
		// and returns -1.
		int i = (int) d;
		do {
			try {
				if (d < i) {
					result = i - 1;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = i;
		} while (false);
		return result;
	}

	public static int floorToPositive(double input) {
		long methodKey = key ^ (0x512da90b0a851e00L ^ 0x512dba0aca31c2ffL);
		double result;
		try {
			if (input >= 0.0D) {
				result = input;
				if (assertionsOff)
					throw null;
			} else {
				// Negative inputs are negated and raised by one before truncation: -2.5 becomes
				// 3.5 and returns 3, while 2.5 returns 2.
				result = -input + 1.0D;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		return (int) result;
	}

	public static int fastFloor(double x) {
		// Shifting by 1024 makes inputs above -1024 positive, where truncation equals floor. For
		// -2.5 that gives 1021.5, which truncates to 1021 and returns -3.
		return (int) (x + 1024.0D) - 1024;
	}

	public static long floorLong(double input) {
		long methodKey = key ^ (0xa10289a967619a42L ^ 0xa1028bdadd3ecdd0L);
		long result = 0;
		long truncated = (long) input;
		do {
			try {
				if (input < truncated) {
					result = truncated - 1L;
					if (assertionsOff)
						throw null;
					break;
				}
			} catch (PayloadException v) {
				throw rethrow(v);
			}
			result = truncated;
		} while (false);
		return result;
	}

	public static float fastCos(float value) {
		long methodKey = key ^ (0xbaea3d12b352a399L ^ 0xbaea1bc6c048b2e0L);
		float cur;
		if (useLookupTable) {
			// Adding halfPi to the angle reads the sine a quarter turn ahead, which equals the
			// cosine.
			cur = sinTableCoarse[(int) ((value + halfPi) * coarseTableScale) & sinTableMask];
			if (assertionsOff)
				throw null;
			return cur;
		}
		// a quarter turn ahead in the 65536 entry table
		cur = sinTableFine[(int) (value * 10430.378F + 16384.0F) & 65535];
		return cur;
	}

	public static double averageLong(long[] values) {
		long methodKey = key ^ (0x1b345a5fdc0bfa98L ^ 0x1b3427070c416953L);
		long total = 0L;
		int flag = Flags.loopFlag();
		for (int i = 0; i < values.length; i++) {
			total += values[i];
			if (flag != 0)
				break;
		}
		// An empty array gives 0 divided by 0, which is NaN.
		return (double) total / values.length;
	}

	public static boolean approxEquals(float a, float b) {
		long methodKey = key ^ (0x42482aa024a5f1c7L ^ 0x424805a58f88c97dL);
		try {
			// Uses an absolute tolerance of 1.0E-5 that does not scale with magnitude. A NaN
			// difference fails the test, so NaN never counts as equal.
			if (absFloat(b - a) < 1.0E-5F) {
				if (assertionsOff)
					throw null;
				return true;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		return false;
	}

	private static boolean isPowerOfTwo(int input) {
		long methodKey = key ^ (0x5bac376ca64477a0L ^ 0x5bac5791301d5a01L);
		try {
			// input & (input - 1) clears the lowest set bit and leaves zero only when exactly one
			// bit was set; zero itself is excluded.
			if (input != 0 && (input & input - 1) == 0) {
				if (assertionsOff)
					throw null;
				return true;
			}
		} catch (PayloadException v) {
			throw rethrow(v);
		}
		return false;
	}

	public static double parseDoubleAtLeast(String in, double fallback, double min) {
		// The lower bound applies to the fallback as well: parseDoubleAtLeast("x", 2, 5) gives 5.
		return Math.max(min, parseDoubleOrDefault(in, fallback));
	}

	public static int parseIntAtLeast(String in, int fallback, int min) {
		return Math.max(min, parseIntOrDefault(in, fallback));
	}

	// The same helpers under the names that the renderers, goals and commands call them by.
	public static float sin(float v) {
		// These aliases inherit the table resolution that useLookupTable selects for fastSin and
		// fastCos.
		return fastSin(v);
	}

	public static float cos(float v) {
		return fastCos(v);
	}

	public static float sqrtDouble(double v) {
		return sqrtOfDouble(v);
	}

	public static double wrapAngle(double d) {
		return wrapDegrees(d);
	}

	public static float wrapAngle(float f) {
		return wrapDegreesFloat(f);
	}

	public static int randomIntBetween(Random random, int min, int max) {
		return randomIntRange(random, min, max);
	}

	public static float randomFloatBetween(Random random, float min, float max) {
		return randomFloatRange(random, min, max);
	}

	public static int parseInt(String in, int fallback, int min) {
		return parseIntAtLeast(in, fallback, min);
	}

	public static float toFloat(double d) {
		return (float) d;
	}

	public static float ceilFloat(float f) {
		// Returns the ceiling as a float, while ceil returns an int.
		return (float) Math.ceil(f);
	}
}
