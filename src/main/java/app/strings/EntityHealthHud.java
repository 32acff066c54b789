/*
 * Draws a floating tag above every other living player, showing the name with optional prefixes
 * and the health rounded to half points, and scales it with distance. Its literal strings come
 * from a table decrypted with DES in the static initializer. Each literal is then decrypted again
 * on first use, with a per-thread cipher keyed from a 64-bit seed, and cached by index. Each
 * decodeSiteN method lazily links its own call site and memoizes the result in a shared cell
 * array. Static fields initialize in textual order, so cipherKey exists before the static block
 * reads it.
 */
package app.strings;

import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class EntityHealthHud extends Feature {
	/**
	 * Built in the constructor from a decoded pattern; used to render both the current and the
	 * maximum health.
	 */
	private final DecimalFormat healthFormat;

	/**
	 * Excludes a missing entity, the local player and dead entities, so the tag is never drawn on
	 * the viewer or a corpse.
	 */
	private boolean isInvalidTarget(Entity2 entity) {
		return entity == null || entity == minecraft.player || entity.isDead;
	}

	// Returns the ARGB colour for the entity: white by default, yellow or red otherwise
	public int getRenderPriority(LivingEntity entity) {
		// The value -1 is also the "no special colour" marker that renderHealthTag compares
		// against. Team membership is checked first, so a sneaking teammate still gets the team
		// colour.
		int priority = -1;
		if (entity.getTeam() != null && entity.getTeam().sameAs(minecraft.player.getTeam())) {
			priority = 0xFFFFE600;
		} else if (entity.isSneaking()) {
			priority = 0xFFFF0000;
		}

		return priority;
	}

	@Subscribe
	public void onRender(FloatBox event) {
		// The players list is cast unchecked. Each valid player's drawing is handed to
		// RenderHelper as a callback rather than run here.
		for (Player player : (List<Player>) minecraft.world.players) {
			if (!this.isInvalidTarget(player)) {
				RenderHelper.renderEntityInView(minecraft, player, () -> {
					this.renderHealthTag(player);
				});
			}
		}

	}

	private void renderHealthTag(Player player) {
		// Derives this method's decoding key from the class-wide cipherKey. Every call site below
		// mixes it into its seed.
		long key = cipherKey ^ (0x6f0b1e4c0909a027L ^ 0x6f0b715a3f64b284L);
		String name = player.getDisplayName().getText();
		// Formatting is stripped only when getRenderPriority found a team or sneak colour.
		if (this.getRenderPriority(player) != -1) {
			name = ChatFormat.stripMatches(name);
		}

		// Each prefix is prepended, so the last applied one, the distance prefix, ends up
		// leftmost.
		if (player.state.visible) {
			name = decodeSite0(257128602 ^ 257100869, 0x8a2c7eb178ae72c4L ^ 0xb271db89b7cc341fL ^ key) + name;
		}

		if (player.state.highlighted) {
			name = decodeSite1(-778925262 ^ -778909803, 0xe63bbf9b63080e67L ^ 0xa490dd9d7e0870c6L ^ key) + name;
		}

		if (player.getDistanceToEntity(minecraft.player) >= 64.0F) {
			name = decodeSite2(-1548622051 ^ -1548627203, 0x9199438f9c3fec7aL ^ 0xd21732e93cdf6b9fL ^ key) + name;
		}

		// Health is halved into points of two units each. The percentage divides by the halved
		// maximum too, so the halving cancels out.
		double health = player.getHealth() / 2.0F;
		double percentOfHealth = 100.0D * (health / (player.getMaxHealth() / 2.0F));
		String healthStatus = percentOfHealth > 75.0D ? "" : (percentOfHealth > 50.0D ? "" : (percentOfHealth > 25.0D ? "" : ""));
		// Rounds to the nearest half point: health 7.3 gives floor(7.55 / 0.5) = 15, times 0.5 is
		// 7.5.
		String healthString = this.healthFormat.format(Math.floor((health + 0.25D) / 0.5D) * 0.5D);
		this.healthFormat.format(Math.floor((player.getMaxHealth() + 0.25D) / 0.5D) * 0.5D);
		String tagContent = String.format(decodeSite3(412811433 ^ 412822087, 0x25d7af40d9efd65aL ^ 0x6baaa6789160ceb7L ^ key), name, healthStatus, healthString);
		float distance = minecraft.player.getDistanceToEntity(player);
		// f is distance / 5, but never below 2. At distance 30, f = 6 and scale = 6 / 60 = 0.1.
		// Closer than 10 blocks the tag keeps a fixed size.
		float f = distance / 5.0F <= 2.0F ? 2.0F : distance / 5.0F;
		float scale = 0.016666668F * (f * 1.0F);
		GlStateManager.pushMatrix();
		GlStateManager.translate(0.0F, player.posY + 0.5F, 0.0F);
		// View mode 2 uses the opposite pitch axis, so the tag still faces the camera.
		if (minecraft.settings.thirdPersonView == 2) {
			GlStateManager.rotate(-minecraft.getRenderManager().playerViewYaw, 0.0F, 1.0F, 0.0F);
			GlStateManager.rotate(minecraft.getRenderManager().playerViewPitch, -1.0F, 0.0F, 0.0F);
		} else {
			GlStateManager.rotate(-minecraft.getRenderManager().playerViewYaw, 0.0F, 1.0F, 0.0F);
			GlStateManager.rotate(minecraft.getRenderManager().playerViewPitch, 1.0F, 0.0F, 0.0F);
		}

		// The negative x and y scale flip the text to read upright in world space. The extra
		// division by 3 makes the distance-30 scale 0.0333.
		GlStateManager.scale(-scale / 3.0F, -scale / 3.0F, scale / 3.0F);
		// Vertical text offset: +4 when sneaking, then minus distance / 5, clamped at -8. At
		// distance 30 it is -6; at distance 60 it would be -12 and becomes -8.
		int j = 0;
		if (player.isSneaking()) {
			j += 4;
		}

		j = (int)(j - distance / 5.0F);
		if (j < -8) {
			j = -8;
		}

		// Half the text width, used as a negative x so the tag is centred on the player.
		float nameLen = FontRenderer2.font20.getWidth(tagContent) / 2.0F;
		int n = (int)nameLen;
		Color c = new Color(25, 209, 101);
		FontRenderer2.font20.drawString(tagContent, -n, j, c.getRGB());
		GL11.glPopMatrix();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Subscribe
	public void onToggle(Measurement event) {
		// Sets the event's enabled flag to true on every event, whatever its incoming state.
		event.setEnabled(true);
	}

	public EntityHealthHud(Descriptor info) {
		super(info);
		// Same key derivation as renderHealthTag but with different constants. The health pattern
		// is decoded before any rendering uses healthFormat.
		long key = cipherKey ^ (0x35c1df3c45d9b8e8L ^ 0x35c1c20b79afd9dbL);
		this.healthFormat = new DecimalFormat(decodeSite4(1788280111 ^ 1788257663, 0x56557c41d55feb04L ^ 0x225fe7681f9bf2c3L ^ key));
	}

	// CallSiteLinker, bootstrap, decode routine and its cache
	private static final String[] stringTable;
	/**
	 * Holds one slot per table entry; decodeString fills a slot on the first lookup and returns it
	 * afterwards.
	 */
	private static final String[] decodedCache;
	/**
	 * Computed before the static block because static initializers run in textual order, and that
	 * block derives its DES key from this value.
	 */
	private static final long cipherKey = Bootstrap3.forClass(0x6f8ae168d5b6de00L ^ 0xa85e2543ef17b6f4L, 0xc44e480394a6f30aL ^ 0x1504dd8bb0d0b42L, MethodHandles.lookup().lookupClass()).derive(0x13b332b2a53604efL ^ 0x13b3d43d5f791062L);
	/**
	 * Maps a thread id to that thread's Cipher, key factory and zero IV. A Cipher holds state
	 * between init and doFinal, so each thread reuses its own instead of sharing one.
	 */
	private static final Map threadCipherCache = new HashMap<>(13);

	private static final class CallSiteLinker {
		/**
		 * Seven memo cells. Index 1 holds the bootstrap handle, 6 the constant handle, and 0 and
		 * 2–5 the five decode sites.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray(7);
		final Object value;
		final LinkageError error;
		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		/**
		 * compareAndSet keeps only the first stored result, so racing threads all read back the
		 * same value or error.
		 */
		static CallSiteLinker keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinker(value, error));
			return cells.get(index);
		}
		Object get() {
			// A stored linkage failure is rethrown on every later access instead of retrying the
			// lookup.
			if (this.error != null) throw this.error;
			return this.value;
		}
		static Object site(MethodHandle boot, Object... args) {
			try {
				Object result = boot.invokeWithArguments(args);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				// Rejects a call site whose target type differs from the requested MethodType in
				// args[2], since invokeExact would fail on a mismatch.
				if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return result;
			} catch (Throwable t) {
				if (t instanceof Error) throw (Error) t;
				throw new BootstrapMethodError(t);
			}
		}
		static Object constant(MethodHandle boot, Object... args) {
			try {
				// The bootstrap must take at least two parameters with a Lookup first. Otherwise
				// it fails before being invoked.
				if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class) args[2]).invoke(boot.invokeWithArguments(args));
			} catch (Throwable t) {
				if (t instanceof Error) throw (Error) t;
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Turns a reflective exception into the matching LinkageError subtype, or reuses its cause
		 * if that already is one. The original cause is chained.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError result = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
			result.initCause(e.getCause() == null ? (Throwable) e : e.getCause());
			return result;
		}
		/**
		 * The unchecked cast to T lets checked throwables escape without a throws clause. The
		 * RuntimeException return type lets callers write "throw".
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Decodes once, then replaces the site's target with a constant that ignores its int and long
	 * arguments, so later calls through the site skip decryption.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
		String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, value);
		target = MethodHandles.dropArguments(target, 0, new Class[]{Integer.TYPE, Long.TYPE});
		callSite.setTarget(target);
		return value;
	}

	/**
	 * The initial target gathers the call's arguments into an Object[] and prepends lookup, site
	 * and name. explicitCastArguments then adapts the Object result to the site's String type.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
			MethodHandle bound = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, callSite, name});
			bound = MethodHandles.explicitCastArguments(bound, type);
			callSite.setTarget(bound);
		} catch (Exception e) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), e);
		}
		return callSite;
	}

	private static String decodeString(int key, long seed) {
		try {
			// The table index comes from XORing the call id with the low bits of the seed and two
			// constants. The result must fall within the five table slots.
			int cacheIndex = key ^ (int)(seed & (0x73930ef7bfb5e4f5L ^ 0x73930ef7bfb59b0aL)) ^ 917577854 ^ 917578155;
			String result = decodedCache[cacheIndex];
			if (result == null) {
				Object[] state;
				try {
					Long threadId = Thread.currentThread().getId();
					state = (Object[]) threadCipherCache.get(threadId);
					if (state == null) {
						state = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
						threadCipherCache.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] keyBytes = new byte[8];
				// Unpacks the seed big-endian into the eight DES key bytes: seed
				// 0x0102030405060708 yields bytes 01 through 08. Byte k is shifted to the top and
				// then down by 56 bits.
				keyBytes[0] = (byte)(seed >>> 56);
				for (int k = 1; k < 8; ++k) {
					keyBytes[k] = (byte)(seed << k * 8 >>> 56);
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key2 = ((SecretKeyFactory) state[1]).generateSecret(keySpec);
				((Cipher) state[0]).init(2, key2, (IvParameterSpec) state[2]);
				// ISO-8859-1 maps each char of the stored string back to exactly one byte.
				byte[] encrypted = stringTable[cacheIndex].getBytes("ISO-8859-1");
				result = bytesToString(((Cipher) state[0]).doFinal(encrypted));
				decodedCache[cacheIndex] = result;
			}

			return decodedCache[cacheIndex];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Decodes UTF-8-style sequences into chars. Bytes below 0xC0 map directly to chars, 0xC0–0xDF
	 * start two-byte sequences and higher bytes start three-byte ones. Example: 0xC3 0xA9 gives
	 * (0x03 << 6) | 0x29 = 0xE9.
	 */
	private static String bytesToString(byte[] bytes) {
		int length = bytes.length;
		char[] chars = new char[length];
		int i, j;
		for (i = 0, j = 0; i < length; i++) {
			int val = bytes[i] & 0xFF;
			if (val < 0xC0) {
				chars[j++] = (char) val;
			} else if (val < 0xE0) {
				val = val & 0x1F;
				char c = (char) (val << 6);
				val = bytes[++i] & 0x3F;
				c = (char) (c | val);
				chars[j++] = c;
			} else if (i < length - 2) {
				val = val & 0xF;
				char c = (char) (val << 12);
				val = bytes[++i] & 0x3F;
				c = (char) (c | (char) (val << 6));
				val = bytes[++i] & 0x3F;
				c = (char) (c | val);
				chars[j++] = c;
			}
		}
		return new String(chars, 0, j);
	}

	private static MethodHandle bootstrapHandle() {
		// Memoized in cell 1 with the standard Lookup, String, MethodType bootstrap signature.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(1);
		if (wrapper == null) {
			try {
				MethodHandle target = MethodHandles.lookup().findStatic(EntityHealthHud.class, "", bootstrapType());
				wrapper = CallSiteLinker.keep(1, target, null);
			} catch (ReflectiveOperationException e) {
				wrapper = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(1, null, e);
			}
		}
		return (MethodHandle) wrapper.get();
	}

	private static MethodType bootstrapType() {
		Class[] p = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, p);
	}

	private static MethodType stringSiteType() {
		Class[] p = new Class[]{Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, p);
	}

	private static MethodHandle constantHandle() {
		// Memoized in cell 6 with the signature from constantType, which matches
		// bootstrapConstant's parameters.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(6);
		if (wrapper == null) {
			try {
				MethodHandle target = MethodHandles.lookup().findStatic(EntityHealthHud.class, "", constantType());
				wrapper = CallSiteLinker.keep(6, target, null);
			} catch (ReflectiveOperationException e) {
				wrapper = CallSiteLinker.keep(6, null, CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(6, null, e);
			}
		}
		return (MethodHandle) wrapper.get();
	}

	private static MethodType constantType() {
		Class[] p = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, p);
	}

	// Decrypts the length-prefixed blocks of the string table
	static {
		try {
			// Derives this block's key from cipherKey the same way each method does, with its own
			// constants.
			long key = cipherKey ^ (0x8dc78f7c4443516fL ^ 0x8dc7bb58d6aa4260L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) ((int) (key >>> 56));
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
			}

			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(mode, secretKey, iv);

			String[] table = new String[5];
			int tableIndex = 0;

			String encrypted = "";
			int length = "".length();
			// The first block is 16 chars long. After each block, the char at the new position
			// gives the next block's length.
			int cipherBlock = 16;
			int pos = -1;
		L_pos:
			while (true) {
				++pos;
				String block = encrypted.substring(pos, pos + cipherBlock);
				int segment = -1;
				while (true) {
					String decoded = bytesToString(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
					// Segment -1 marks the first source. When that source is exhausted it switches
					// to a second source with a 32-char first block, and segment 0 then ends the
					// loop at that source's end.
					switch (segment) {
						case 0:
							table[tableIndex++] = decoded;
							if ((pos += cipherBlock) >= length) {
								break L_pos;
							}
							cipherBlock = encrypted.charAt(pos);
							break;
						default:
							table[tableIndex++] = decoded;
							if ((pos += cipherBlock) < length) {
								cipherBlock = encrypted.charAt(pos);
								continue L_pos;
							}
							encrypted = "";
							length = "".length();
							cipherBlock = 32;
							pos = -1;
							break;
					}
					++pos;
					block = encrypted.substring(pos, pos + cipherBlock);
					segment = 0;
				}
			}
			stringTable = table;
			// The cache is sized to match the five-entry table, so a table index is also a cache
			// index.
			decodedCache = new String[5];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static String decodeSite0(int callId, long contextKey) {
		// Each decodeSite method owns one cell (0, 2, 3, 4 or 5), so each literal's site is linked
		// at most once.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(0);
		if (wrapper == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				wrapper = CallSiteLinker.keep(0, site, null);
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(0, null, e);
			}
		}

		try {
			// invokeExact requires this exact (int, long) to String shape, which the site's type
			// from stringSiteType provides.
			return (String) ((CallSite) wrapper.get()).getTarget().invokeExact(callId, contextKey);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	private static String decodeSite1(int callId, long contextKey) {
		// Same linking as decodeSite0, memoized in cell 2.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(2);
		if (wrapper == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				wrapper = CallSiteLinker.keep(2, site, null);
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(2, null, e);
			}
		}

		try {
			return (String) ((CallSite) wrapper.get()).getTarget().invokeExact(callId, contextKey);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	private static String decodeSite2(int callId, long contextKey) {
		// Same linking as decodeSite0, memoized in cell 3.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(3);
		if (wrapper == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				wrapper = CallSiteLinker.keep(3, site, null);
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(3, null, e);
			}
		}

		try {
			return (String) ((CallSite) wrapper.get()).getTarget().invokeExact(callId, contextKey);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	private static String decodeSite3(int callId, long contextKey) {
		// Same linking as decodeSite0, memoized in cell 4. Its result is the format used for the
		// whole tag.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(4);
		if (wrapper == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				wrapper = CallSiteLinker.keep(4, site, null);
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(4, null, e);
			}
		}

		try {
			return (String) ((CallSite) wrapper.get()).getTarget().invokeExact(callId, contextKey);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}

	private static String decodeSite4(int callId, long contextKey) {
		// Same linking as decodeSite0, memoized in cell 5. It is first reached from the
		// constructor.
		CallSiteLinker wrapper = CallSiteLinker.cells.get(5);
		if (wrapper == null) {
			try {
				Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				wrapper = CallSiteLinker.keep(5, site, null);
			} catch (LinkageError e) {
				wrapper = CallSiteLinker.keep(5, null, e);
			}
		}

		try {
			return (String) ((CallSite) wrapper.get()).getTarget().invokeExact(callId, contextKey);
		} catch (Throwable e) {
			throw CallSiteLinker.pass(e);
		}
	}
}
