/*
 * Builds a segmented serpent model out of ModelPart boxes and animates it each frame from the
 * interpolated position history of a SegmentedFlyingBoss. Every name string passed to addBox, to
 * the ModelPart constructor and to addNamedBox comes from a DES-encrypted table. The static block
 * decodes that table with a key derived from seed. Each constructor call goes through its own
 * decryptSite method, which links a MutableCallSite through bootstrap on first use, so
 * bootstrapConstant resolves the string with decryptString and then pins the site to that
 * constant. Linkage keeps the lazily made handles and sites in atomic cells shared by all threads,
 * and renderExtra stores the partial tick that render later reads, so it has to run first for a
 * given frame.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModelSerpent extends ModelBase {
	private ModelPart body;
	private ModelPart head;
	/**
	 * tail is a single part that render reuses for every segment of both chains, so its angles and
	 * rotation point only ever hold the values of the last segment drawn.
	 */
	private ModelPart tail;
	private ModelPart jawUpper;
	private ModelPart jawLower;
	private ModelPart neck;
	private ModelPart finTop;
	private ModelPart finLeft;
	/**
	 * Static initializers run in textual order, so this value and cipherCache exist before the
	 * static block below runs. The static block, the constructor, render and wrapDegrees each XOR
	 * it with their own constant to get a local key.
	 */
	private static final long seed = Bootstrap3.create(0x6265075e19bb3431L ^ 0x4dc611678d95919bL, 0xd9a02926a70aec66L ^ 0x8919f31536473166L, MethodHandles.lookup().lookupClass()).scale(0xb2fb7cbd63560c2bL ^ 0xb2fbf4c25e94df82L);
	/**
	 * Cache of decoded entries indexed by slot. It is allocated at the end of the static block
	 * with the same length as encoded, and each slot stays null until decryptString first fills
	 * it.
	 */
	private static final String[] strings;
	/**
	 * When this public flag is true, each `if(assertionsDisabled) throw null;` check ends the
	 * current method with a NullPointerException, because throw null throws one. Nothing in this
	 * class assigns it, so it keeps its default false unless other code sets it.
	 */
	public static boolean assertionsDisabled;
	private ModelPart chest;
	private ModelPart spine;
	private ModelPart ribs;
	/**
	 * Per-thread cipher objects for decryptString, keyed by the thread id boxed as a Long. The
	 * initial capacity expression evaluates to 13.
	 */
	private static final Map cipherCache = new HashMap((int)((long)-897268275 ^ -897268288));
	private ModelPart tailBase;
	/**
	 * Written by renderExtra and read throughout render. As a float field it starts at 0, so until
	 * renderExtra first runs, flap in render equals prevWingFlap.
	 */
	private float partialTick;
	/**
	 * The raw cipher-text table, one entry per slot, which decryptString reads back as ISO-8859-1
	 * bytes. It is assigned once, at the end of the static block.
	 */
	private static final String[] encoded;

	// Decrypts the encoded string table with DES.
	static {
		try {
			// Only the 64 bits of key feed the DES key below; seed is already set here because its
			// initializer precedes this block.
			long key = seed ^ (0xd2c66630bda2a538L ^ 0xd2c6147aba14188dL);
			Cipher decryptCipher;
			// cipher and decryptCipher name the same object. It runs DES in CBC mode with PKCS5
			// padding, so each chunk fed to doFinal must be a whole number of 8-byte blocks.
			Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Evaluates to 2, the value of Cipher.DECRYPT_MODE.
			int cipherMode = (int)((long)-425346935 ^ -425346933);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int)((long)577777947 ^ 577777939)];
			// Byte 0 takes bits 56 to 63 of key, since the shift evaluates to 56.
			keyBytes[(int)((long)1971784305 ^ 1971784305)] = (byte)(int)(key >>> (int)((long)71567220 ^ 71567180));
			int byteIndex = (int)((long)-193818981 ^ -193818982);
			while(byteIndex < (int)((long)-1424781623 ^ -1424781631)) {
				// For bytes 1 to 7, shifting left by 8*i and then unsigned right by 56 isolates
				// byte i counted from the top, so the array holds key in big-endian order. For key
				// 0x0102030405060708 the bytes are 01 02 03 04 05 06 07 08.
				keyBytes[byteIndex] = (byte)(int)(key << byteIndex * (int)((long)-1452949222 ^ -1452949230) >>> (int)((long)51906285 ^ 51906261));
				byteIndex++;
				if(assertionsDisabled) throw null;
			}
			// The IV is eight zero bytes, the same as the IvParameterSpec that decryptString
			// builds. DESKeySpec reads the eight bytes of keyBytes as the key.
			cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-633666416 ^ -633666408)]));
			// Evaluates to 46 entries, the same length given to strings at the end of the block;
			// outIndex fills it across both sources.
			String[] decoded = new String[(int)((long)-1986089156 ^ -1986089198)];
			int outIndex = (int)((long)255862005 ^ 255862005);
			String source = "";
			int sourceLength = "".length();
			// The first chunk of the first source is 16 chars long and needs no length char in
			// front of it.
			int chunkLen = (int)((long)1083438468 ^ 1083438484);
			// Evaluates to -1, so the pos++ at the top of the loop lands on 0 for the first chunk.
			int pos = (int)((long)-1414553163 ^ 1414553162);
			// After each chunk the char at pos holds the next chunk's length, and a pos++ then
			// skips that char. With chunkLen 16 at pos 0, the chunk is chars 0 to 15, pos moves to
			// 16, the char there sets chunkLen, and the next chunk starts at 17.
			outer: while(true) {
				pos++;
				String chunk = source.substring(pos, pos + chunkLen);
				// Evaluates to -1, which matches no case label, so the first source goes through
				// the default branch; branch is set to 0 only after the switch to the second
				// source.
				int branch = (int)((long)-79123341 ^ 79123340);
				if(assertionsDisabled) throw null;
				do {
					// ISO-8859-1 turns each char below 256 into one byte, so the chunk's chars
					// become the cipher bytes. The decoded text is interned so that equal strings
					// share one instance.
					String value = bytesToString(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch(branch) {
						case 0:
							// Case 0 handles the second source. When its last chunk is consumed,
							// the filled array becomes encoded and strings is allocated, which
							// ends the loop and the initialization.
							decoded[outIndex++] = value;
							if((pos += chunkLen) < sourceLength) {
								chunkLen = source.charAt(pos);
								if(assertionsDisabled) {
									throw null;
								}
								break;
							}
							encoded = decoded;
							strings = new String[(int)((long)-1998293662 ^ -1998293684)];
							if(assertionsDisabled) throw null;
							break outer;
						case 1:
						default:
							// The default branch handles the first source. While chunks remain,
							// continue outer goes back to the pos++ that skips the length char.
							decoded[outIndex++] = value;
							if((pos += chunkLen) < sourceLength) {
								chunkLen = source.charAt(pos);
								if(assertionsDisabled) {
									throw null;
								}
								continue outer;
							}
							// The first source is used up, so the loop switches to the second
							// source. Its first chunk is 32 chars long and starts at pos 0 after
							// the pos++ below. outIndex keeps counting, so its entries follow
							// those of the first source in decoded.
							source = "";
							sourceLength = "".length();
							chunkLen = (int)((long)-1442911364 ^ -1442911396);
							pos = (int)((long)-154159501 ^ 154159500);
							break;
					}
					// This point is reached after case 0 has read a new length or after the
					// default branch has switched sources. The increment skips the length char or
					// moves -1 to 0, and branch 0 routes every later chunk through case 0.
					pos++;
					chunk = source.substring(pos, pos + chunkLen);
					branch = (int)((long)1043983610 ^ 1043983610);
				} while(!assertionsDisabled);
				throw null;
			}
		} catch(Throwable undeclared) {
			// Any failure, such as a missing algorithm or bad padding, is thrown on unchanged
			// through rethrow. Because it comes from a static initializer, the JVM reports it as
			// an ExceptionInInitializerError unless it is already an Error.
			throw rethrow(undeclared);
		}
	}

	@Override
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		long key = seed ^ (0xecb61dd071235bdfL ^ 0xecb61885158da468L);
		// This push is matched by the pop on the last line, so the translate and rotate below
		// apply to every part drawn in this call.
		GlStateManager.pushMatrix();
		// The cast throws ClassCastException for any entity that is not a SegmentedFlyingBoss.
		SegmentedFlyingBoss enderman = (SegmentedFlyingBoss)entity;
		// Linear interpolation between the last two flap values: prev 0.2, current 0.3 and
		// partialTick 0.5 give 0.25.
		float flap = enderman.prevWingFlap + (enderman.wingFlap - enderman.prevWingFlap) * partialTick;
		// One flap unit is one full sine period. At flap 0.25 the sine is 1 and ribs pitch to
		// (1+1)*0.2 = 0.4 rad; at flap 0.75 they return to 0.
		ribs.rotateAngleX = (float)(Math.sin(flap * 3.1415927F * 2.0F) + 1.0) * 0.2F;
		// wave lags the rib swing by 1 rad and lies in [0, 2].
		float wave = (float)(Math.sin(flap * 3.1415927F * 2.0F - 1.0F) + 1.0);
		// bob = 0.05*(wave²+2*wave) runs from 0 to 0.4. At flap 0.25, wave is about 1.540 and bob
		// is about 0.273.
		float bob = (wave * wave * 1.0F + wave * 2.0F) * 0.05F;
		int flags = Flags.current();
		// This lowers the model by 2 minus bob and moves it back 3; the next call tilts it about X
		// by twice bob.
		GlStateManager.translate(0.0F, bob - 2.0F, -3.0F);
		GlStateManager.rotate(bob * 2.0F, 1.0F, 0.0F, 0.0F);
		float baseYaw = -30.0F;
		float posX = 0.0F;
		float segmentScale = 1.5F;
		// rootPos is entry 6 of the position history. Each front segment's yaw and pitch are
		// measured against it.
		double[] rootPos = enderman.getInterpolatedPos((int)((long)-2120521228 ^ -2120521230), partialTick);
		// yawDiff is component 0 of entry 5 minus component 0 of entry 10, wrapped to [-180, 180).
		// For 170 and -170 the raw difference of 340 wraps to -20.
		float yawDiff = wrapDegrees(enderman.getInterpolatedPos((int)((long)-1468466092 ^ -1468466095), partialTick)[(int)((long)763188895 ^ 763188895)] - enderman.getInterpolatedPos((int)((long)-1378337919 ^ -1378337909), partialTick)[(int)((long)512199383 ^ 512199383)]);
		// tipPitch is the wrapped sum of entry 5's component 0 and half of yawDiff. Each segment's
		// roll is measured against it.
		float tipPitch = wrapDegrees(enderman.getInterpolatedPos((int)((long)-974044703 ^ -974044700), partialTick)[(int)((long)402381142 ^ 402381142)] + yawDiff / 2.0F);
		float yawOffset = baseYaw + 2.0F;
		int mode = flags;
		// phaseAngle is flap in radians. Adding segment*0.45 to it makes the wobble travel along
		// the chain.
		float phaseAngle = flap * 3.1415927F * 2.0F;
		// The front chain starts at (0, 20, -12).
		float posY = 20.0F;
		float posZ = -12.0F;
		int segment = (int)((long)749292982 ^ 749292982);
		while(true) {
			// The bound evaluates to 5, so up to five segments are drawn, reading history entries
			// 5 down to 1.
			if(segment < (int)((long)1100541053 ^ 1100541048)) {
				double[] segPos = enderman.getInterpolatedPos((int)((long)450421545 ^ 450421548) - segment, partialTick);
				float wobble = (float)Math.cos(segment * 0.45F + phaseAngle) * 0.15F;
				// Yaw is converted to radians and scaled by 1.5. A 20 degree difference from
				// rootPos becomes 0.349*1.5, about 0.524 rad.
				tail.rotateAngleY = wrapDegrees(segPos[(int)((long)-1111387903 ^ -1111387903)] - rootPos[(int)((long)1958219130 ^ 1958219130)]) * 3.1415927F / 180.0F * segmentScale;
				// Pitch uses component 1 without wrapping and scales it by 1.5*5 = 7.5, on top of
				// a wobble of at most ±0.15. A 2 degree difference adds about 0.262 rad.
				tail.rotateAngleX = wobble + (float)(segPos[(int)((long)-181868340 ^ -181868339)] - rootPos[(int)((long)414827424 ^ 414827425)]) * 3.1415927F / 180.0F * segmentScale * 5.0F;
				// Roll is the negated, wrapped difference of component 0 from tipPitch, scaled by
				// 1.5.
				tail.rotateAngleZ = -wrapDegrees(segPos[(int)((long)-405239733 ^ -405239733)] - tipPitch) * 3.1415927F / 180.0F * segmentScale;
				// Each segment pivots at the point where the previous one ended.
				tail.rotationPointY = posY;
				tail.rotationPointZ = posZ;
				tail.rotationPointX = posX;
				// The next point lies 10 units along the direction given by the angles just set.
				// With yaw and pitch 0, posZ drops by 10 per segment, so five straight segments
				// move it from -12 to -62. These lines read tail's fields, so they must come after
				// the angle assignments.
				posY = (float)(posY + Math.sin(tail.rotateAngleX) * 10.0);
				posZ = (float)(posZ - Math.cos(tail.rotateAngleY) * Math.cos(tail.rotateAngleX) * 10.0);
				posX = (float)(posX - Math.sin(tail.rotateAngleY) * Math.cos(tail.rotateAngleX) * 10.0);
				try {
					// Because one tail part draws every segment, its angles and point have to be
					// set before each renderPart call.
					tail.renderPart(scale);
					segment++;
					if(mode != 0) break;
					if(mode == 0) continue;
				} catch(PayloadException failure) {
					throw wrapException(failure);
				}
				if(assertionsDisabled) throw null;
			}
			// body is anchored at the end point of the front chain.
			body.rotationPointY = posY;
			body.rotationPointZ = posZ;
			body.rotationPointX = posX;
			break;
		}
		// tipPos is history entry 0. Body yaw and roll use a scale of 1 rather than the chain's
		// 1.5.
		double[] tipPos = enderman.getInterpolatedPos((int)((long)2039281456 ^ 2039281456), partialTick);
		body.rotateAngleY = wrapDegrees(tipPos[(int)((long)1493822212 ^ 1493822212)] - rootPos[(int)((long)1297992986 ^ 1297992986)]) * 3.1415927F / 180.0F * 1.0F;
		body.rotateAngleZ = -wrapDegrees(tipPos[(int)((long)-196267888 ^ -196267888)] - tipPitch) * 3.1415927F / 180.0F * 1.0F;
		body.renderPart(scale);
		// The inner push covers the neck and the two mirrored passes. It is popped after the pass
		// loop, so the X flip does not reach the rear chain.
		GlStateManager.pushMatrix();
		// Translating to y = 1, rotating, and translating back turns the neck about the line y = 1
		// rather than the origin, so the order of the three calls matters. The angle is
		// -yawDiff*1.5, so a yawDiff of -20 gives 30.
		GlStateManager.translate(0.0F, 1.0F, 0.0F);
		GlStateManager.rotate(-yawDiff * segmentScale * 1.0F, 0.0F, 0.0F, 1.0F);
		GlStateManager.translate(0.0F, -1.0F, 0.0F);
		// The neck's own roll is cleared each frame because the matrix rotation above already
		// supplies its turn.
		neck.rotateAngleZ = 0.0F;
		neck.renderPart(scale);
		int ringIndex = (int)((long)-285995282 ^ -285995282);
		int cullMode;
		while(true) {
			// The bound evaluates to 2. Pass 0 draws jawUpper, chest and tailBase and then flips
			// X, so pass 1 draws their mirror image on the other side with the same angles.
			if(ringIndex < (int)((long)2038194317 ^ 2038194319)) {
				// Culling is switched on in each pass and switched off only after the loop.
				GlStateManager.enableCull();
				float ringAngle = flap * 3.1415927F * 2.0F;
				block3: {
					PayloadException failure;
					PayloadException rethrown;
					block4: {
						try {
							// At ringAngle 0, jawUpper's pitch is 0.125-0.2 = -0.075 and its roll
							// is (0+0.125)*0.8 = 0.1. Both passes use the same angles, so the two
							// sides move in step.
							jawUpper.rotateAngleX = 0.125F - (float)Math.cos(ringAngle) * 0.2F;
							jawUpper.rotateAngleY = 0.25F;
							jawUpper.rotateAngleZ = (float)(Math.sin(ringAngle) + 0.125) * 0.8F;
							// finLeft's roll leads jawUpper's by 2 rad. finLeft is a child of
							// jawUpper and is not drawn directly here.
							finLeft.rotateAngleZ = -(float)(Math.sin(ringAngle + 2.0F) + 0.5) * 0.75F;
							// These offsets each add bob*0.1, and head subtracts it, so they sway
							// with the body bob. A bob of 0.273 shifts each by about 0.027 rad.
							tailBase.rotateAngleX = 1.0F + bob * 0.1F;
							spine.rotateAngleX = 0.5F + bob * 0.1F;
							jawLower.rotateAngleX = 0.75F + bob * 0.1F;
							chest.rotateAngleX = 1.3F + bob * 0.1F;
							head.rotateAngleX = -0.5F - bob * 0.1F;
							finTop.rotateAngleX = 0.75F + bob * 0.1F;
							// Only jawUpper, chest and tailBase are drawn directly. head, finTop,
							// spine, jawLower and finLeft are reached only as children added in
							// the constructor.
							jawUpper.renderPart(scale);
							chest.renderPart(scale);
							tailBase.renderPart(scale);
							// The flip comes after the draws, so it affects the next pass. The
							// second flip after pass 1 cancels the first, and the popMatrix below
							// restores the matrix anyway.
							GlStateManager.scale(-1.0F, 1.0F, 1.0F);
							if(mode != 0) break block3;
							// cullMode holds the pass index, so only pass 0, just before the
							// mirrored draw, sets the cull face below.
							cullMode = ringIndex;
							if(mode != 0) break;
						} catch(PayloadException caught) {
							try {
								throw wrapException(caught);
							} catch(PayloadException caught2) {
								failure = caught2;
								break block4;
							}
						}
						block5: {
							try {
								if(assertionsDisabled) throw null;
								if(cullMode != 0) break block5;
							} catch(PayloadException caught) {
								failure = caught;
								break block4;
							}
							try {
								if(assertionsDisabled) throw null;
								// Mirroring reverses the winding of faces, so the face to cull is
								// changed before the mirrored pass is drawn.
								GlStateManager.cullFace((int)((long)959321224 ^ 959320204));
							} catch(PayloadException caught) {
								rethrown = caught;
								throw wrapException(rethrown);
							}
							if(assertionsDisabled) throw null;
						}
						ringIndex++;
						break block3;
					}
					try {
						// wrapException returns its argument, so this throws the same
						// PayloadException that was caught.
						throw wrapException(failure);
					} catch(PayloadException caught) {
						rethrown = caught;
					}
					throw wrapException(rethrown);
				}
				if(mode == 0) continue;
			}
			// This ends the neck and mirrored section, restoring the matrix from before the
			// yawDiff rotation and the flips.
			GlStateManager.popMatrix();
			// After the loop, cullMode takes a second face constant, which is applied before
			// culling is switched off.
			cullMode = (int)((long)-1943903015 ^ -1943904036);
			break;
		}
		GlStateManager.cullFace(cullMode);
		GlStateManager.disableCull();
		// The sine is multiplied by 0.0, so finAngle starts at zero. It then accumulates across
		// segments instead of being reset.
		float finAngle = -(float)Math.sin(flap * 3.1415927F * 2.0F) * 0.0F;
		float finPhase = flap * 3.1415927F * 2.0F;
		// The rear chain starts at (0, 10, 60).
		float finPosY = 10.0F;
		float finPosZ = 60.0F;
		float finPosX = 0.0F;
		// baseAnchor is history entry 11, the reference for every rear segment's yaw and pitch.
		double[] baseAnchor = enderman.getInterpolatedPos((int)((long)585123871 ^ 585123860), partialTick);
		int finSegment = (int)((long)-1361417603 ^ -1361417603);
		// The bound evaluates to 12, so up to twelve segments are drawn, reading history entries
		// 12 to 23 in order.
		while(finSegment < (int)((long)249804248 ^ 249804244)) {
			double[] finPos = enderman.getInterpolatedPos((int)((long)1243978018 ^ 1243978030) + finSegment, partialTick);
			// Each segment adds 0.05*sin(i*0.45+phase) to finAngle, so the curl builds toward the
			// end. With phase 0, three segments give 0.05*(0+0.435+0.783), about 0.061.
			finAngle = (float)(finAngle + Math.sin(finSegment * 0.45F + finPhase) * 0.05000000074505806);
			// Adding 180 degrees before converting points this chain the opposite way, while the
			// yaw difference itself is still scaled by 1.5. A difference of 10 gives (15+180)
			// degrees, about 3.403 rad.
			tail.rotateAngleY = (wrapDegrees(finPos[(int)((long)-464158444 ^ -464158444)] - baseAnchor[(int)((long)810164479 ^ 810164479)]) * segmentScale + 180.0F) * 3.1415927F / 180.0F;
			tail.rotateAngleX = finAngle + (float)(finPos[(int)((long)39431953 ^ 39431952)] - baseAnchor[(int)((long)-1069250298 ^ -1069250297)]) * 3.1415927F / 180.0F * segmentScale * 5.0F;
			// Roll keeps its sign here, whereas the front chain negates it.
			tail.rotateAngleZ = wrapDegrees(finPos[(int)((long)-419736043 ^ -419736043)] - tipPitch) * 3.1415927F / 180.0F * segmentScale;
			tail.rotationPointY = finPosY;
			tail.rotationPointZ = finPosZ;
			tail.rotationPointX = finPosX;
			// The stepping is the same 10 units as the front chain. With yaw π from the added 180
			// and pitch 0, -cos(π)*10 = +10, so finPosZ grows from 60 to 70.
			finPosY = (float)(finPosY + Math.sin(tail.rotateAngleX) * 10.0);
			finPosZ = (float)(finPosZ - Math.cos(tail.rotateAngleY) * Math.cos(tail.rotateAngleX) * 10.0);
			finPosX = (float)(finPosX - Math.sin(tail.rotateAngleY) * Math.cos(tail.rotateAngleX) * 10.0);
			try {
				tail.renderPart(scale);
				finSegment++;
				if(mode != 0) return;
				if(mode == 0) continue;
			} catch(PayloadException failure) {
				throw wrapException(failure);
			}
			if(assertionsDisabled) throw null;
			break;
		}
		// This matches the push at the top of render.
		GlStateManager.popMatrix();
	}

	// Decodes modified UTF-8 bytes (one to three bytes per char) into a string.
	private static String bytesToString(byte[] bs) {
		int outIndex = (int)((long)-1220144735 ^ -1220144735);
		int len;
		// chars is sized to the byte count, the most chars the input can yield. Only the first
		// outIndex slots are used at the end.
		char[] chars = new char[len = bs.length];
		int inIndex = (int)((long)932372263 ^ 932372263);
		while(inIndex < len) {
			int value;
			// Masking with 0xFF turns the signed byte into 0..255 before the range tests.
			if((value = (int)((long)-1655178703 ^ -1655178546) & bs[inIndex]) < (int)((long)-1930674323 ^ -1930674259)) {
				chars[outIndex++] = (char)value;
				if(assertionsDisabled) {
					throw null;
				}
			} else if(value < (int)((long)-1864134027 ^ -1864133995)) {
				// Two-byte form: the low 5 bits of the lead byte are shifted left by 6 and ORed
				// with the low 6 bits of the next byte. Bytes 0xC3 0xA9 give (3<<6)|0x29 = 0xE9.
				char part = (char)((char)(value & (int)((long)-738256229 ^ -738256252)) << (int)((long)806057668 ^ 806057666));
				inIndex++;
				char combined = (char)(part | (char)(bs[inIndex] & (int)((long)31129076 ^ 31129035)));
				chars[outIndex++] = combined;
				if(assertionsDisabled) {
					throw null;
				}
			} else if(inIndex < len - (int)((long)-581333739 ^ -581333737)) {
				char part = (char)((char)(value & (int)((long)280635369 ^ 280635366)) << (int)((long)1113328032 ^ 1113328044));
				inIndex++;
				char part2 = (char)(part | (char)(bs[inIndex] & (int)((long)-1997320789 ^ -1997320812)) << (int)((long)435880947 ^ 435880949));
				inIndex++;
				char part3 = (char)(part2 | (char)(bs[inIndex] & (int)((long)1127173819 ^ 1127173764)));
				chars[outIndex++] = part3;
			}
			// This steps past the last byte used by whichever branch ran.
			inIndex++;
			if(assertionsDisabled) {
				throw null;
			}
		}
		// Only the filled prefix is returned; a three-byte sequence fills one slot.
		return new String(chars, (int)((long)940621678 ^ 940621678), outIndex);
	}

	// Wraps an angle in degrees into [-180, 180).
	private float wrapDegrees(double degrees) {
		long key = seed ^ (0xfa0a4575663b6a27L ^ 0xfa0a001b23247347L);
		// The loops subtract whole turns until the value is below 180, then add them until it is
		// at least -180. So 190 becomes -170, 540 becomes -180, and -180 stays. Each loop runs
		// once per turn removed, and NaN passes both tests and comes back as NaN.
		while(degrees >= 180.0) {
			degrees -= 360.0;
			if(assertionsDisabled) throw null;
		}
		while(degrees < -180.0) {
			degrees += 360.0;
			if(assertionsDisabled) throw null;
		}
		return (float)degrees;
	}

	// Decrypts one table entry on first use and caches it; cipher objects are kept per thread.
	private static String decryptString(int index, long seed) {
		try {
			// slot mixes index with the low 15 bits of seed (the mask evaluates to 0x7FFF) and a
			// fixed constant, so the same index maps to different slots under different seeds. A
			// result outside 0..45 throws ArrayIndexOutOfBoundsException, which the outer catch
			// rethrows.
			int slot = index ^ (int)(seed & (0xf490e2d001168891L ^ 0xf490e2d00116f76eL)) ^ (int)((long)-737458707 ^ -737452737);
			// Once a slot is filled it is returned without touching the cipher.
			if(strings[slot] == null) {
				Object[] ciphers;
				block: {
					try {
						// Cipher objects are kept per thread because a Cipher holds state between
						// init and doFinal. Each thread builds its array on its first miss.
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[])cipherCache.get(threadId);
						if(ciphers != null) {
							break block;
						}
						// The array holds three objects: the DES/CBC cipher at 0, the key factory
						// at 1, and an IV of eight zero bytes at 2.
						ciphers = new Object[(int)((long)1922683890 ^ 1922683889)];
						ciphers[(int)((long)-1099659869 ^ -1099659869)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int)((long)641008976 ^ 641008977)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int)((long)1360074427 ^ 1360074425)] = new IvParameterSpec(new byte[(int)((long)-29989926 ^ -29989934)]);
						cipherCache.put(threadId, ciphers);
					} catch(Exception e) {
						// Setup failures become a RuntimeException with an empty message and the
						// original exception as its cause.
						throw new RuntimeException("", e);
					}
					if(assertionsDisabled) throw null;
				}
				// The key uses the same big-endian layout as the static block, but it is built
				// from the seed argument, which shadows the field.
				byte[] keyBytes = new byte[(int)((long)809948579 ^ 809948587)];
				keyBytes[(int)((long)479129964 ^ 479129964)] = (byte)(int)(seed >>> (int)((long)-1049863584 ^ -1049863592));
				int byteIndex = (int)((long)386923189 ^ 386923188);
				while(byteIndex < (int)((long)-971124072 ^ -971124080)) {
					keyBytes[byteIndex] = (byte)(int)(seed << byteIndex * (int)((long)-178595774 ^ -178595766) >>> (int)((long)-648715669 ^ -648715693));
					byteIndex++;
					if(assertionsDisabled) throw null;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory)ciphers[(int)((long)-333593237 ^ -333593238)]).generateSecret(spec);
				((Cipher)ciphers[(int)((long)271498872 ^ 271498872)]).init((int)((long)-385721446 ^ -385721448), key, (IvParameterSpec)ciphers[(int)((long)-1059085284 ^ -1059085282)]);
				byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
				// The decoded string is stored before returning, so later calls for the same slot
				// skip decryption.
				strings[slot] = bytesToString(((Cipher)ciphers[(int)((long)-1924121038 ^ -1924121038)]).doFinal(bytes));
			}
			return strings[slot];
		} catch(Throwable undeclared) {
			// Checked exceptions such as BadPaddingException leave undeclared through rethrow.
			throw rethrow(undeclared);
		}
	}

	// Call site bootstrap that forwards every call to bootstrapConstant.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site is created with no usable target; the setTarget below replaces it before the
		// site is returned.
		MutableCallSite site = new MutableCallSite(type);
		try {
			// handle has the shape (Lookup, MutableCallSite, String, Object[]). asCollector packs
			// the call's own arguments, type.parameterCount() of them, into the trailing Object[].
			MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
			// The array has three slots, which take lookup, this site and name in that order.
			Object[] args = new Object[(int)((long)1028132805 ^ 1028132806)];
			args[(int)((long)-968133381 ^ -968133381)] = lookup;
			args[(int)((long)-748985016 ^ -748985015)] = site;
			args[(int)((long)874027009 ^ 874027011)] = name;
			// insertArguments binds those three at position 0, leaving only the collected
			// arguments. explicitCastArguments then fits the site's type, boxing int and long to
			// Integer and Long and casting the Object result to String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1722764698 ^ -1722764698), args), type));
		} catch(Exception e) {
			// The message is the name followed by the type's string form.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
		}
		if(assertionsDisabled) throw null;
		return site;
	}

	public ModelSerpent(float scale) {
		super();
		// Every decryptSite call below XORs its constant pair with key, so a different seed
		// changes every long passed in.
		long key = seed ^ (0xba3fb78c794e2e8L ^ 0xba3eb249bfbc93eL);
		textureOffsetX = (int)((long)-1382827362 ^ -1382827106);
		textureOffsetY = (int)((long)494896274 ^ 494896530);
		// These are nineteen addBox calls, one each for decryptSite0 to decryptSite18, each with a
		// resolved name and two ints.
		addBox(decryptSite0((int)((long)91833788 ^ 91817399), 0x7b80cd328921277fL ^ 0x5054cf9df0b88bc2L ^ key), (int)((long)2038864556 ^ 2038864556), (int)((long)1038144385 ^ 1038144385));
		addBox(decryptSite1((int)((long)-315173198 ^ -315166230), 0xcc5e9a6ac089feeeL ^ 0xd00da01795b03523L ^ key), (int)((long)1877295325 ^ -1877295339), (int)((long)395835948 ^ 395836020));
		addBox(decryptSite2((int)((long)1863754090 ^ 1863767408), 0x387519697336de5eL ^ 0x30033aee3ec0c6dfL ^ key), (int)((long)-888979634 ^ 888979590), (int)((long)-403810894 ^ -403811038));
		addBox(decryptSite3((int)((long)-1942017242 ^ -1942023813), 0x9511b3f95f6c5343L ^ 0xba8ca39af27b85bbL ^ key), (int)((long)1894696167 ^ 1894696167), (int)((long)-1474203661 ^ -1474203661));
		addBox(decryptSite4((int)((long)-431555021 ^ -431581141), 0x33a6ec34a97a1a4aL ^ 0x3922b2c5e30c90f1L ^ key), (int)((long)2119975191 ^ 2119975271), (int)((long)-1858807438 ^ -1858807438));
		addBox(decryptSite5((int)((long)-275756240 ^ -275747247), 0xe38fe652880798b6L ^ 0xb89e661edde45162L ^ key), (int)((long)1583678650 ^ 1583678590), (int)((long)2127570001 ^ 2127570001));
		addBox(decryptSite6((int)((long)-815019834 ^ -815026928), 0x1a268e62d1b3e28fL ^ 0x7ac1458ceb686bebL ^ key), (int)((long)1299787233 ^ 1299787153), (int)((long)-1462150958 ^ -1462150964));
		addBox(decryptSite7((int)((long)1929475917 ^ 1929468287), 0xed8582467ddac030L ^ 0x8c4ff446265782a3L ^ key), (int)((long)235619716 ^ 235619828), (int)((long)-1965492632 ^ -1965492688));
		addBox(decryptSite8((int)((long)-1518845407 ^ -1518832331), 0xc84cebd867a72dc6L ^ 0x8301159f8fd17669L ^ key), (int)((long)-1868512902 ^ -1868512822), (int)((long)581165682 ^ 581165662));
		addBox(decryptSite9((int)((long)-1528840817 ^ -1528856274), 0x4851a911c0941a0L ^ 0x7568b096f2f811a5L ^ key), (int)((long)509407132 ^ 509407020), (int)((long)718232295 ^ 718232230));
		addBox(decryptSite10((int)((long)1484212788 ^ 1484215894), 0xab09bc2294980131L ^ 0xc4ebdad901aa71ceL ^ key), (int)((long)-1731119972 ^ -1731119892), (int)((long)-20621081 ^ -20621169));
		addBox(decryptSite11((int)((long)1847254368 ^ 1847234097), 0xfc058730f9605f77L ^ 0xcf26eeeca725609eL ^ key), (int)((long)257982036 ^ 257981988), (int)((long)927262789 ^ 927262925));
		addBox(decryptSite12((int)((long)-338726709 ^ -338741257), 0x20db324d8fbf8ba6L ^ 0x539a490fa578a033L ^ key), (int)((long)-46425300 ^ -46425156), (int)((long)761048480 ^ 761048520));
		addBox(decryptSite13((int)((long)-1633356129 ^ -1633386401), 0xa91fce5d00948858L ^ 0xfa272e740c571208L ^ key), (int)((long)2041740453 ^ 2041740389), (int)((long)1975056133 ^ 1975056237));
		addBox(decryptSite14((int)((long)519382354 ^ 519394967), 0x806155f5ebb8ed8cL ^ 0xd0a1015d671d72d3L ^ key), (int)((long)-2055694191 ^ -2055694221), (int)((long)-69923620 ^ -69923754));
		addBox(decryptSite15((int)((long)959648138 ^ 959672636), 0x10a166f7f0c9e11bL ^ 0x23f1fc0c8e4fed07L ^ key), (int)((long)490526701 ^ 490526513), (int)((long)1517520419 ^ 1517520406));
		addBox(decryptSite16((int)((long)-250928233 ^ -250908239), 0x8b1bda16081a8d7bL ^ 0xbf1dacac0f1bb3e2L ^ key), (int)((long)-1214494141 ^ -1214494141), (int)((long)1928872704 ^ 1928872704));
		addBox(decryptSite17((int)((long)1214427432 ^ 1214442752), 0x1f21a5f7680eabdeL ^ 0x47ee5f081c789b48L ^ key), (int)((long)-335771216 ^ -335771264), (int)((long)809539765 ^ 809539765));
		addBox(decryptSite18((int)((long)-404420047 ^ -404405580), 0xf7b8fedff1940ef2L ^ 0x8a1c08789fbaaaeeL ^ key), (int)((long)-1786576043 ^ -1786576091), (int)((long)331703584 ^ 331703584));
		// zOffset shifts the body boxes and the ribs pivot 16 units toward -z; for example, the
		// first body box's z becomes -8-16 = -24.
		float zOffset = -16.0F;
		body = new ModelPart(this, decryptSite19((int)((long)1824231410 ^ 1824244879), 0x9cd04c4e3ac434aaL ^ 0xb37a8ccb05a51364L ^ key));
		body.addNamedBox(decryptSite20((int)((long)959976707 ^ 959997015), 0xe126b404e9f6974L ^ 0x1c5c03b23cb4f487L ^ key), -6.0F, -1.0F, -8.0F + zOffset, (int)((long)-460716511 ^ -460716499), (int)((long)983368474 ^ 983368479), (int)((long)-805629325 ^ -805629341));
		body.addNamedBox(decryptSite21((int)((long)1346956895 ^ 1346942826), 0xfaaafa7e1b6fc679L ^ 0xba7ccc3d186cf3e7L ^ key), -8.0F, -8.0F, 6.0F + zOffset, (int)((long)1993029927 ^ 1993029943), (int)((long)-1031245985 ^ -1031246001), (int)((long)878584683 ^ 878584699));
		// This evaluates to true, so the next two boxes are added while mirror is on. The
		// assignment at 419 evaluates to false for the rest.
		body.mirror = (int)((long)2028780830 ^ 2028780831) != 0;
		// This box and the one at 418 each have a twin, at 420 and 421, with the same y, z and
		// ints but x 3 instead of -5. Only these two are added while mirror is on.
		body.addNamedBox(decryptSite22((int)((long)1695963048 ^ 1695943123), 0xdfaae4ea3aef30a1L ^ 0xc971a27d74eb824bL ^ key), -5.0F, -12.0F, 12.0F + zOffset, (int)((long)1561860138 ^ 1561860136), (int)((long)-1798539069 ^ -1798539065), (int)((long)-1100240607 ^ -1100240601));
		body.addNamedBox(decryptSite23((int)((long)1993397856 ^ 1993385948), 0xf5dc4344cb213da7L ^ 0xfd56f7fadbd5a0a2L ^ key), -5.0F, -3.0F, -6.0F + zOffset, (int)((long)2081524489 ^ 2081524491), (int)((long)-976121550 ^ -976121552), (int)((long)-303260043 ^ -303260047));
		body.mirror = (int)((long)-795959820 ^ -795959820) != 0;
		body.addNamedBox(decryptSite24((int)((long)694582916 ^ 694571632), 0x107391b7f86158e6L ^ 0x599449302ff898a6L ^ key), 3.0F, -12.0F, 12.0F + zOffset, (int)((long)-2125775758 ^ -2125775760), (int)((long)-1796613493 ^ -1796613489), (int)((long)421431769 ^ 421431775));
		body.addNamedBox(decryptSite25((int)((long)-973025370 ^ -973032341), 0x6f20114afaa9bd99L ^ 0x20cf938ca16c2accL ^ key), 3.0F, -3.0F, -6.0F + zOffset, (int)((long)-656956077 ^ -656956079), (int)((long)111787903 ^ 111787901), (int)((long)-429678151 ^ -429678147));
		// The ribs pivot at (0, 4, -8) after zOffset, and ribs hang under body, whose pitch render
		// sets each frame from flap.
		ribs = new ModelPart(this, decryptSite26((int)((long)79726908 ^ 79738499), 0xd92ed56a442af14dL ^ 0xdf1d89a8269b2245L ^ key));
		ribs.setRotationPoint(0.0F, 4.0F, 8.0F + zOffset);
		ribs.addNamedBox(decryptSite27((int)((long)-1821047278 ^ -1821042900), 0xa82b175cb6cd9b36L ^ 0xff0d0c518fbae69fL ^ key), -6.0F, 0.0F, -16.0F, (int)((long)481016630 ^ 481016634), (int)((long)-400059793 ^ -400059797), (int)((long)-992867576 ^ -992867560));
		body.addChild(ribs);
		// tail gets no rotation point here because render overwrites it for every segment.
		tail = new ModelPart(this, decryptSite28((int)((long)1414332935 ^ 1414349906), 0x856b8d46569128b5L ^ 0x8c702ae6827a0250L ^ key));
		tail.addNamedBox(decryptSite29((int)((long)-1918003730 ^ -1918005140), 0x2396ccd79d5b2479L ^ 0x26da829c7fd54d67L ^ key), -5.0F, -5.0F, -5.0F, (int)((long)1956995061 ^ 1956995071), (int)((long)-1736641845 ^ -1736641855), (int)((long)876982561 ^ 876982571));
		tail.addNamedBox(decryptSite30((int)((long)966453587 ^ 966444455), 0x184fa40f246fc50L ^ 0x486322c725df3c10L ^ key), -1.0F, -9.0F, -3.0F, (int)((long)-959658399 ^ -959658397), (int)((long)683265414 ^ 683265410), (int)((long)-2145964583 ^ -2145964577));
		// neck pivots at (0, 4, 8) and is drawn inside the rotated neck matrix in render.
		neck = new ModelPart(this, decryptSite31((int)((long)2101627674 ^ 2101611396), 0x891b03d3166c886cL ^ 0x832c265f6aafa45aL ^ key));
		neck.setRotationPoint(0.0F, 4.0F, 8.0F);
		neck.addNamedBox(decryptSite32((int)((long)1314789136 ^ 1314788357), 0xa675f8947da46fb0L ^ 0xd642d02302dc0019L ^ key), -12.0F, 0.0F, -16.0F, (int)((long)583843166 ^ 583843142), (int)((long)-820914644 ^ -820914636), (int)((long)1792597657 ^ 1792597721));
		neck.addNamedBox(decryptSite33((int)((long)1896313167 ^ 1896308155), 0x3d5168ee8df17102L ^ 0x74b6b0695a68b142L ^ key), -1.0F, -6.0F, -10.0F, (int)((long)1864875479 ^ 1864875477), (int)((long)-1941362711 ^ -1941362705), (int)((long)1150297463 ^ 1150297467));
		neck.addNamedBox(decryptSite34((int)((long)-278894580 ^ -278903560), 0x2c2b3042fa650b10L ^ 0x65cce8c52dfccb50L ^ key), -1.0F, -6.0F, 10.0F, (int)((long)582718042 ^ 582718040), (int)((long)-1306509342 ^ -1306509340), (int)((long)2010891350 ^ 2010891354));
		neck.addNamedBox(decryptSite35((int)((long)1142391535 ^ 1142402587), 0xedd7a67808fbe794L ^ 0xa4307effdf6227d4L ^ key), -1.0F, -6.0F, 30.0F, (int)((long)-1600887329 ^ -1600887331), (int)((long)-1519823131 ^ -1519823133), (int)((long)-1286652948 ^ -1286652960));
		jawUpper = new ModelPart(this, decryptSite36((int)((long)712844808 ^ 712860113), 0xc9e3241b43ea6c00L ^ 0xbab9f707782bc746L ^ key));
		// jawUpper pivots at (-12, 5, 2), and finLeft is attached to it with a pivot of (-56, 0,
		// 0).
		jawUpper.setRotationPoint(-12.0F, 5.0F, 2.0F);
		jawUpper.addNamedBox(decryptSite37((int)((long)-1420201462 ^ -1420208185), 0x6161ea097150b14bL ^ 0x4f74f524388f7810L ^ key), -56.0F, -4.0F, -4.0F, (int)((long)-519127117 ^ -519127157), (int)((long)-661986704 ^ -661986696), (int)((long)1800404882 ^ 1800404890));
		jawUpper.addNamedBox(decryptSite38((int)((long)1761143045 ^ 1761119940), 0x3bdd7979fbaf227cL ^ 0x408a4da4fb3aa91fL ^ key), -56.0F, 0.0F, 2.0F, (int)((long)-1555752186 ^ -1555752130), (int)((long)-479802855 ^ -479802855), (int)((long)711619967 ^ 711619911));
		finLeft = new ModelPart(this, decryptSite39((int)((long)1337770656 ^ 1337755621), 0x35d733081de5561dL ^ 0x7b0fab0e840e7fe9L ^ key));
		finLeft.setRotationPoint(-56.0F, 0.0F, 0.0F);
		finLeft.addNamedBox(decryptSite40((int)((long)1161621609 ^ 1161609566), 0x2792c2f4787b9bbcL ^ 0x4f8ea361a10c462bL ^ key), -56.0F, -2.0F, -2.0F, (int)((long)1515145174 ^ 1515145198), (int)((long)-1328342458 ^ -1328342462), (int)((long)1459262434 ^ 1459262438));
		finLeft.addNamedBox(decryptSite41((int)((long)-927881832 ^ -927882108), 0xc70ac29a2b805e6aL ^ 0xb7171948919433ccL ^ key), -56.0F, 0.0F, 2.0F, (int)((long)1633806122 ^ 1633806098), (int)((long)-1290494411 ^ -1290494411), (int)((long)-1852098973 ^ -1852098981));
		jawUpper.addChild(finLeft);
		// chest, head and finTop form a chain through addChild; only chest is drawn directly in
		// render.
		chest = new ModelPart(this, decryptSite42((int)((long)1934799050 ^ 1934812416), 0x5cbcaef1a458f619L ^ 0x1c7cbd381fa2cf4dL ^ key));
		chest.setRotationPoint(-12.0F, 20.0F, 2.0F);
		chest.addNamedBox(decryptSite43((int)((long)-310032365 ^ -310028261), 0x64522191d0d83764L ^ 0x74b6a2cfba034bc3L ^ key), -4.0F, -4.0F, -4.0F, (int)((long)1879049076 ^ 1879049084), (int)((long)1088546428 ^ 1088546404), (int)((long)-508586251 ^ -508586243));
		head = new ModelPart(this, decryptSite44((int)((long)52378014 ^ 52369398), 0x641b940194ef568cL ^ 0x36541815428d9470L ^ key));
		head.setRotationPoint(0.0F, 20.0F, -1.0F);
		head.addNamedBox(decryptSite45((int)((long)-1308676818 ^ -1308671979), 0xb3674eeb8b068e2aL ^ 0x8d16634ef55b8facL ^ key), -3.0F, -1.0F, -3.0F, (int)((long)1058178681 ^ 1058178687), (int)((long)-1342557500 ^ -1342557476), (int)((long)-1865021959 ^ -1865021953));
		chest.addChild(head);
		finTop = new ModelPart(this, decryptSite46((int)((long)-325364901 ^ -325373408), 0x4c03a5f7999cb11aL ^ 0x49f638419f653cc7L ^ key));
		finTop.setRotationPoint(0.0F, 23.0F, 0.0F);
		finTop.addNamedBox(decryptSite47((int)((long)1604490451 ^ 1604516328), 0xd9c48ff28dd657feL ^ 0xe7b5a257f38b5678L ^ key), -4.0F, 0.0F, -12.0F, (int)((long)377405396 ^ 377405404), (int)((long)-1338975241 ^ -1338975245), (int)((long)-62375006 ^ -62374990));
		head.addChild(finTop);
		// tailBase, spine and jawLower form a chain through addChild; only tailBase is drawn
		// directly in render.
		tailBase = new ModelPart(this, decryptSite48((int)((long)-948620586 ^ -948628684), 0xe65c64aa5fc727c9L ^ 0xd4f71d7be74bea87L ^ key));
		tailBase.setRotationPoint(-16.0F, 16.0F, 42.0F);
		tailBase.addNamedBox(decryptSite49((int)((long)-570458342 ^ -570486239), 0x85fdf7c548890c71L ^ 0xbb8cda6036d40df7L ^ key), -8.0F, -4.0F, -8.0F, (int)((long)1119948407 ^ 1119948391), (int)((long)-697596757 ^ -697596789), (int)((long)-1303739838 ^ -1303739822));
		spine = new ModelPart(this, decryptSite50((int)((long)-1155948333 ^ -1155927889), 0x98e540fac6cf38c5L ^ 0xb5bea6bed3018417L ^ key));
		spine.setRotationPoint(0.0F, 32.0F, -4.0F);
		spine.addNamedBox(decryptSite51((int)((long)1084040325 ^ 1084049854), 0xfcf821f3f90498c4L ^ 0xc2890c5687599942L ^ key), -6.0F, -2.0F, 0.0F, (int)((long)-878948463 ^ -878948451), (int)((long)-750634432 ^ -750634400), (int)((long)1886927528 ^ 1886927524));
		tailBase.addChild(spine);
		jawLower = new ModelPart(this, decryptSite52((int)((long)-697774221 ^ -697787412), 0x6af247d4eec66940L ^ 0x21c730904f67d172L ^ key));
		jawLower.setRotationPoint(0.0F, 31.0F, 4.0F);
		jawLower.addNamedBox(decryptSite53((int)((long)141298386 ^ 141322217), 0x27b14c572c7c93d9L ^ 0x19c061f25221925fL ^ key), -9.0F, 0.0F, -20.0F, (int)((long)-771682039 ^ -771682021), (int)((long)2080463990 ^ 2080463984), (int)((long)803303141 ^ 803303165));
		spine.addChild(jawLower);
	}

	@Override
	public void renderExtra(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
		// render reads this field rather than taking a parameter, so this call has to come first
		// for render to interpolate with the current frame's value.
		this.partialTick = partialTick;
	}
	/**
	 * The argument is returned unchanged, so `throw wrapException(e)` rethrows the same
	 * PayloadException.
	 */
	private static PayloadException wrapException(PayloadException failure) {
		return failure;
	}

	// Resolves the string once and relinks the call site to return it as a constant.
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		// args[0] is the call's int and args[1] its long, boxed by the explicitCastArguments step
		// in bootstrap.
		String text = decryptString(((Integer)args[(int)((long)1705984334 ^ 1705984334)]).intValue(), ((Long)args[(int)((long)-240908309 ^ -240908310)]).longValue());
		// dropArguments puts int and long in front of this constant handle, giving it the site's
		// (int, long) to String type so that setTarget accepts it.
		MethodHandle handle = MethodHandles.constant(String.class, text);
		Class[] paramTypes = new Class[(int)((long)-2057482959 ^ -2057482957)];
		paramTypes[(int)((long)-1160861806 ^ -1160861806)] = Integer.TYPE;
		paramTypes[(int)((long)1047804610 ^ 1047804611)] = Long.TYPE;
		// After this, the site returns text for any arguments without calling decryptString again.
		// Racing first calls may each decrypt, but they set targets for the same text.
		site.setTarget(MethodHandles.dropArguments(handle, (int)((long)145993647 ^ 145993647), paramTypes));
		// Only the first call through the site gets its text from this return.
		return text;
	}
	/**
	 * The unchecked cast is erased to Throwable, so any throwable, checked or not, leaves
	 * unchanged. The RuntimeException return type lets callers write throw rethrow(x), and the
	 * method itself never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	/**
	 * Cell 0 holds the handle whose type bootstrapType0 gives. A failed lookup is stored as a
	 * LinkageError, which get throws on this and every later call.
	 */
	private static MethodHandle bootstrapHandle0() {
		Linkage linked = Linkage.cells.get(0);
		if(linked == null) {
			try {
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(ModelSerpent.class, "", bootstrapType0()), null);
			} catch(ReflectiveOperationException error) {
				// Reflective failures are turned into LinkageError subtypes by Linkage.failure
				// before they are stored.
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch(LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * The shape matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning
	 * Object.
	 */
	private static MethodType bootstrapType0() {
		Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}
	/**
	 * Cell 1 holds this method's own call site, made once by invoking bootstrapHandle1's handle
	 * with a lookup, a name and siteType(). Once its first call has run bootstrapConstant, the
	 * target is a constant, so this method must keep exactly one caller with fixed arguments; it
	 * is used only by the first addBox.
	 */
	private static String decryptSite0(int index, long seed) {
		Linkage linked = Linkage.cells.get(1);
		if(linked == null) {
			try {
				// When two threads link at once, the compareAndSet in keep lets the first stored
				// Linkage win, and both threads use it.
				linked = Linkage.keep(1, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			// The String cast and the int and long arguments make the call type (int, long) to
			// String, which invokeExact requires and Linkage.site has already checked.
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			// A stored LinkageError or anything the target throws leaves unchanged through pass.
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 2 holds the handle that every decryptSite method uses to make its call site; its type
	 * comes from bootstrapType1.
	 */
	private static MethodHandle bootstrapHandle1() {
		Linkage linked = Linkage.cells.get(2);
		if(linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ModelSerpent.class, "", bootstrapType1()), null);
			} catch(ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch(LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * (Lookup, String, MethodType) returning CallSite, the same shape as bootstrap.
	 */
	private static MethodType bootstrapType1() {
		Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}


	/**
	 * (int, long) returning String; Linkage.site compares each new site's target type against it.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, parameters);
	}
	/**
	 * Cell 3, reached only from the second addBox call.
	 */
	private static String decryptSite1(int index, long seed) {
		Linkage linked = Linkage.cells.get(3);
		if(linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 4, reached only from the third addBox call.
	 */
	private static String decryptSite2(int index, long seed) {
		Linkage linked = Linkage.cells.get(4);
		if(linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 5, reached only from the fourth addBox call.
	 */
	private static String decryptSite3(int index, long seed) {
		Linkage linked = Linkage.cells.get(5);
		if(linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 6, reached only from the fifth addBox call.
	 */
	private static String decryptSite4(int index, long seed) {
		Linkage linked = Linkage.cells.get(6);
		if(linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 7, reached only from the sixth addBox call.
	 */
	private static String decryptSite5(int index, long seed) {
		Linkage linked = Linkage.cells.get(7);
		if(linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 8, reached only from the seventh addBox call.
	 */
	private static String decryptSite6(int index, long seed) {
		Linkage linked = Linkage.cells.get(8);
		if(linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 9, reached only from the eighth addBox call.
	 */
	private static String decryptSite7(int index, long seed) {
		Linkage linked = Linkage.cells.get(9);
		if(linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 10, reached only from the ninth addBox call.
	 */
	private static String decryptSite8(int index, long seed) {
		Linkage linked = Linkage.cells.get(10);
		if(linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 11, reached only from the tenth addBox call.
	 */
	private static String decryptSite9(int index, long seed) {
		Linkage linked = Linkage.cells.get(11);
		if(linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 12, reached only from the eleventh addBox call.
	 */
	private static String decryptSite10(int index, long seed) {
		Linkage linked = Linkage.cells.get(12);
		if(linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 13, reached only from the twelfth addBox call.
	 */
	private static String decryptSite11(int index, long seed) {
		Linkage linked = Linkage.cells.get(13);
		if(linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 14, reached only from the thirteenth addBox call.
	 */
	private static String decryptSite12(int index, long seed) {
		Linkage linked = Linkage.cells.get(14);
		if(linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 15, reached only from the fourteenth addBox call.
	 */
	private static String decryptSite13(int index, long seed) {
		Linkage linked = Linkage.cells.get(15);
		if(linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 16, reached only from the fifteenth addBox call.
	 */
	private static String decryptSite14(int index, long seed) {
		Linkage linked = Linkage.cells.get(16);
		if(linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 17, reached only from the sixteenth addBox call.
	 */
	private static String decryptSite15(int index, long seed) {
		Linkage linked = Linkage.cells.get(17);
		if(linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 18, reached only from the seventeenth addBox call.
	 */
	private static String decryptSite16(int index, long seed) {
		Linkage linked = Linkage.cells.get(18);
		if(linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 19, reached only from the eighteenth addBox call.
	 */
	private static String decryptSite17(int index, long seed) {
		Linkage linked = Linkage.cells.get(19);
		if(linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 20, reached only from the nineteenth and last addBox call.
	 */
	private static String decryptSite18(int index, long seed) {
		Linkage linked = Linkage.cells.get(20);
		if(linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 21; it supplies the name for the body part.
	 */
	private static String decryptSite19(int index, long seed) {
		Linkage linked = Linkage.cells.get(21);
		if(linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 22; it supplies the first body box, at z -8 plus zOffset.
	 */
	private static String decryptSite20(int index, long seed) {
		Linkage linked = Linkage.cells.get(22);
		if(linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 23; it supplies the second body box, at z 6 plus zOffset.
	 */
	private static String decryptSite21(int index, long seed) {
		Linkage linked = Linkage.cells.get(23);
		if(linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 24; it supplies the first box added while mirror is on.
	 */
	private static String decryptSite22(int index, long seed) {
		Linkage linked = Linkage.cells.get(24);
		if(linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 25; it supplies the second box added while mirror is on.
	 */
	private static String decryptSite23(int index, long seed) {
		Linkage linked = Linkage.cells.get(25);
		if(linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 26; it supplies the unmirrored twin at x 3 of the first mirrored box.
	 */
	private static String decryptSite24(int index, long seed) {
		Linkage linked = Linkage.cells.get(26);
		if(linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 27; it supplies the unmirrored twin at x 3 of the second mirrored box.
	 */
	private static String decryptSite25(int index, long seed) {
		Linkage linked = Linkage.cells.get(27);
		if(linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 28; it supplies the name for the ribs part.
	 */
	private static String decryptSite26(int index, long seed) {
		Linkage linked = Linkage.cells.get(28);
		if(linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 29; it supplies the single ribs box.
	 */
	private static String decryptSite27(int index, long seed) {
		Linkage linked = Linkage.cells.get(29);
		if(linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 30; it supplies the name for the reused tail part.
	 */
	private static String decryptSite28(int index, long seed) {
		Linkage linked = Linkage.cells.get(30);
		if(linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 31; it supplies tail's first box, at (-5, -5, -5).
	 */
	private static String decryptSite29(int index, long seed) {
		Linkage linked = Linkage.cells.get(31);
		if(linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 32; it supplies tail's second box, at (-1, -9, -3).
	 */
	private static String decryptSite30(int index, long seed) {
		Linkage linked = Linkage.cells.get(32);
		if(linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 33; it supplies the name for the neck part.
	 */
	private static String decryptSite31(int index, long seed) {
		Linkage linked = Linkage.cells.get(33);
		if(linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 34; it supplies the first neck box, at (-12, 0, -16).
	 */
	private static String decryptSite32(int index, long seed) {
		Linkage linked = Linkage.cells.get(34);
		if(linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 35; it supplies the neck box at z -10.
	 */
	private static String decryptSite33(int index, long seed) {
		Linkage linked = Linkage.cells.get(35);
		if(linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 36; it supplies the neck box at z 10.
	 */
	private static String decryptSite34(int index, long seed) {
		Linkage linked = Linkage.cells.get(36);
		if(linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 37; it supplies the neck box at z 30.
	 */
	private static String decryptSite35(int index, long seed) {
		Linkage linked = Linkage.cells.get(37);
		if(linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 38; it supplies the name for the jawUpper part.
	 */
	private static String decryptSite36(int index, long seed) {
		Linkage linked = Linkage.cells.get(38);
		if(linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 39; it supplies jawUpper's first box, at y -4.
	 */
	private static String decryptSite37(int index, long seed) {
		Linkage linked = Linkage.cells.get(39);
		if(linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 40; it supplies jawUpper's second box, at y 0.
	 */
	private static String decryptSite38(int index, long seed) {
		Linkage linked = Linkage.cells.get(40);
		if(linked == null) {
			try {
				linked = Linkage.keep(40, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(40, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 41; it supplies the name for the finLeft part.
	 */
	private static String decryptSite39(int index, long seed) {
		Linkage linked = Linkage.cells.get(41);
		if(linked == null) {
			try {
				linked = Linkage.keep(41, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(41, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 42; it supplies finLeft's first box, at y -2.
	 */
	private static String decryptSite40(int index, long seed) {
		Linkage linked = Linkage.cells.get(42);
		if(linked == null) {
			try {
				linked = Linkage.keep(42, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(42, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 43; it supplies finLeft's second box, at y 0.
	 */
	private static String decryptSite41(int index, long seed) {
		Linkage linked = Linkage.cells.get(43);
		if(linked == null) {
			try {
				linked = Linkage.keep(43, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(43, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 44; it supplies the name for the chest part.
	 */
	private static String decryptSite42(int index, long seed) {
		Linkage linked = Linkage.cells.get(44);
		if(linked == null) {
			try {
				linked = Linkage.keep(44, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(44, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 45; it supplies the single chest box.
	 */
	private static String decryptSite43(int index, long seed) {
		Linkage linked = Linkage.cells.get(45);
		if(linked == null) {
			try {
				linked = Linkage.keep(45, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(45, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 46; it supplies the name for the head part.
	 */
	private static String decryptSite44(int index, long seed) {
		Linkage linked = Linkage.cells.get(46);
		if(linked == null) {
			try {
				linked = Linkage.keep(46, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(46, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 47; it supplies the single head box.
	 */
	private static String decryptSite45(int index, long seed) {
		Linkage linked = Linkage.cells.get(47);
		if(linked == null) {
			try {
				linked = Linkage.keep(47, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(47, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 48; it supplies the name for the finTop part.
	 */
	private static String decryptSite46(int index, long seed) {
		Linkage linked = Linkage.cells.get(48);
		if(linked == null) {
			try {
				linked = Linkage.keep(48, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(48, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 49; it supplies the single finTop box.
	 */
	private static String decryptSite47(int index, long seed) {
		Linkage linked = Linkage.cells.get(49);
		if(linked == null) {
			try {
				linked = Linkage.keep(49, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(49, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 50; it supplies the name for the tailBase part.
	 */
	private static String decryptSite48(int index, long seed) {
		Linkage linked = Linkage.cells.get(50);
		if(linked == null) {
			try {
				linked = Linkage.keep(50, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(50, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 51; it supplies the single tailBase box.
	 */
	private static String decryptSite49(int index, long seed) {
		Linkage linked = Linkage.cells.get(51);
		if(linked == null) {
			try {
				linked = Linkage.keep(51, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(51, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 52; it supplies the name for the spine part.
	 */
	private static String decryptSite50(int index, long seed) {
		Linkage linked = Linkage.cells.get(52);
		if(linked == null) {
			try {
				linked = Linkage.keep(52, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(52, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 53; it supplies the single spine box.
	 */
	private static String decryptSite51(int index, long seed) {
		Linkage linked = Linkage.cells.get(53);
		if(linked == null) {
			try {
				linked = Linkage.keep(53, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(53, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 54; it supplies the name for the jawLower part.
	 */
	private static String decryptSite52(int index, long seed) {
		Linkage linked = Linkage.cells.get(54);
		if(linked == null) {
			try {
				linked = Linkage.keep(54, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(54, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Cell 55, the last cell; it supplies the single jawLower box.
	 */
	private static String decryptSite53(int index, long seed) {
		Linkage linked = Linkage.cells.get(55);
		if(linked == null) {
			try {
				linked = Linkage.keep(55, Linkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", siteType()), null);
			} catch(LinkageError error) {
				linked = Linkage.keep(55, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
		} catch(Throwable thrown) {
			throw Linkage.<RuntimeException>pass(thrown);
		}
	}

	// Lazily linked method handles and call sites, one cell each; a link failure is kept and rethrown.
	private static final class Linkage {
		/**
		 * Cells 0 and 2 hold the two bootstrap handles, and cells 1 and 3 to 55 hold the call
		 * sites of decryptSite0 to decryptSite53.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;

		/**
		 * An instance holds either a linked object or the LinkageError that linking raised; the
		 * failure paths store a null value.
		 */
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet fills a cell only while it is empty, so the first Linkage stored wins and
		 * later ones are discarded. The read afterwards returns the winner even when this thread
		 * lost.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown again on every use, so a failed link fails each time rather
		 * than retrying.
		 */
		Object get() {
			if(error != null) {
				throw this.error;
			}
			return value;
		}

		/**
		 * The arguments are lookup, name and type. The result must be a CallSite whose target type
		 * equals arguments[2]; otherwise a ClassCastException or WrongMethodTypeException is
		 * thrown, and the catch below wraps it in a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if(!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch(Error error) {
				// Errors pass through as they are, including one raised inside the bootstrap; any
				// other throwable is wrapped.
				throw error;
			} catch(Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch(Error error) {
				throw error;
			} catch(Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise the exception type selects
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
		 * IncompatibleClassChangeError. The cause is set to the underlying cause, or to the
		 * exception itself when there is none.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if(thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if(thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if(thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if(thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown: thrown.getCause());
			return error;
		}

		/**
		 * This is the same erased-cast rethrow as the outer class's rethrow, used by the
		 * decryptSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}

		static {
			// The 56 cells are the two handle cells plus one cell for each of the 54 decryptSite
			// methods.
			cells = new AtomicReferenceArray(56);
		}
	}
}
