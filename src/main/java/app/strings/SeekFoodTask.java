/*
 * Selects the nearest filtered Player for a TargetingMob but holds it as pending before
 * committing. findTarget stores the best match in target3, and canContinue keeps the task alive
 * while that player stays attackable. After a short delay, tick moves it into target, starts the
 * base task, plays a sound and adds a speed modifier that clearTarget removes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SeekFoodTask extends TargetSearchTask {
	private static final long cipherKey = derivePayloadKey();
	private int attempts;
	private TargetingMob host;
	private int delay;
	final TargetingMob owner;
	public static boolean assertionsOff;
	private Player target3;
	/**
	 * Static fields initialize in textual order, so cipherKey is already set when this decode
	 * runs.
	 */
	private static final String sound = decodePayload();

	private static long derivePayloadKey() {
		return Bootstrap3.create(0xa0801632758fb69L ^ 0xe02f163502e48a77L, 0x2a88bf13c07d62ddL ^ 0x1709cf7f1073039L, MethodHandles.lookup().lookupClass()).scale(0x287f2148dfd91329L ^ 0x287fb1bc0d585cb9L);
	}

	// decrypts the DES-encrypted constant string
	private static String decodePayload() {
		try {
			long key = cipherKey ^ (0x2c32da0ee68a8b67L ^ 0x2c32bc05b368c0afL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				// Bytes are taken big-endian: each left shift moves the next byte into the top
				// eight bits before the unsigned shift extracts it.
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			return decodeChars(cipher.doFinal(""
					.getBytes("ISO-8859-1"))).intern();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// turns UTF-8 style one-, two- and three-byte sequences into chars
	private static String decodeChars(byte[] bytes) {
		int count = 0;
		int length;
		// Each byte yields at most one char, so sizing by byte count is enough and count trims the
		// result.
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = 0xFF & bytes[index]) < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				char combined = (char) (high | (char) (bytes[index] & 0x3F));
				chars[count++] = combined;
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				char combined = (char) (middle | (char) (bytes[index] & 0x3F));
				chars[count++] = combined;
			}
			index++;
		}
		return new String(chars, 0, count);
	}

	@Override
	public boolean findTarget() {
		long key = cipherKey ^ (0x2728625a7b060c4aL ^ 0x27280ee2c53e28b3L);
		double range = this.getMaxRange();
		List list = this.mob.world.getEntitiesOfType(Player.class,
				this.mob.getBoundingBox().expand(range, 4.0, range), this.filter);
		Collections.sort(list, this.comparator);
		if (list.isEmpty()) {
			return false;
		}
		// Only the first sorted match is kept, and only as pending; tick promotes it later.
		this.target3 = (Player) list.get(0);
		return true;
	}

	@Override
	public void start() {
		// With delay 5, tick returns early four times and commits on the fifth, when the decrement
		// reaches zero.
		this.delay = 5;
		this.attempts = 0;
	}

	@Override
	public void tick() {
		long key = cipherKey ^ (0xcefe457a3953c0ffL ^ 0xcefe4b1fe4c775bcL);
		int state = Flags.current();
		// a non-zero flag goes straight to the base behaviour
		if (state != 0) {
			super.tick();
			return;
		}
		if (this.target3 != null) {
			if (--this.delay > 0) {
				return;
			}
			this.target = this.target3;
			this.target3 = null;
			super.start();
			this.host.playSound(sound, 1.0F, 1.0F);
			this.host.setDataFlag(true);
			IAttributeInstance attribute = this.host.getAttribute(AttributeCodec.movementSpeed);
			attribute.addModifier(TargetingMob.getSpeedModifier());
			return;
		} else if (this.target != null) {
			if (this.target instanceof Player && TargetingMob.canAttackEntity(this.host, (Player) this.target)) {
				if (this.target.getDistanceSq(this.host) < 16.0D) {
					this.host.tryRandomMove();
				}
				this.attempts = 0;
			} else if (this.target.getDistanceSq(this.host) > 256.0D && this.attempts++ >= 30
					&& this.host.canHitTarget(this.target)) {
				this.attempts = 0;
			}
		}
		super.tick();
	}

	public SeekFoodTask(TargetingMob creature) {
		super(creature, Player.class, true);
		this.owner = creature;
		this.host = this.owner;
	}

	@Override
	public boolean canContinue() {
		long key = cipherKey ^ (0xc13ecefaa9949839L ^ 0xc13e80ce10bdba61L);
		// While a player is pending, only attackability decides continuation, and the host turns
		// toward it.
		if (this.target3 != null) {
			if (TargetingMob.canAttackEntity(this.host, this.target3)) {
				TargetingMob.setAggressive(this.host, true);
				this.host.faceEntity(this.target3, 10.0F, 10.0F);
				return true;
			}
			return false;
		}
		return super.canContinue();
	}

	@Override
	public void clearTarget() {
		// Undoes the data flag and speed modifier applied when tick committed the target.
		this.target3 = null;
		this.host.setDataFlag(false);
		IAttributeInstance attribute = this.host.getAttribute(AttributeCodec.movementSpeed);
		attribute.removeModifier(TargetingMob.getSpeedModifier());
		super.clearTarget();
	}

	/**
	 * The unchecked cast lets any Throwable escape unwrapped; the return type only allows callers
	 * to write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
