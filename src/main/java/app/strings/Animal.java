/*
 * Defines a living creature whose color and one flag are packed into watched byte 16. That byte is
 * saved to and loaded from NBT, and the color is set at spawn or mixed from both parents when
 * breeding. A countdown in timer drives getSwingOffset and getWalkAngle; it is started by status
 * byte 10 or taken from lookControl in prepareGoals. Using shears sets the flag and drops wool,
 * and death drops wool unless the flag is set. Its strings come from a DES-encrypted table: each
 * lookupString method links a call site on first use that decrypts one entry and then pins itself
 * to the result, with CallLinkage caching each link or linkage failure.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Animal extends Animal3 
{
	/**
	 * Two-slot recipe grid backed by an AnimalContainer; chooseColor writes both parents' dye
	 * damage into it to find a mixed color.
	 */
	private final ActionList brain2;
	/**
	 * The same object is registered as goal 5 and read by prepareGoals, so the goal and the
	 * countdown share state.
	 */
	private LookHelper lookControl;
	/**
	 * Countdown in ticks; 40 after status byte 10, decremented to 0 on the client, and reloaded
	 * from lookControl on the server.
	 */
	private int timer;
	/**
	 * Three floats per color, filled once in the static initializer and never replaced.
	 */
	private static final Map terrainWeights;
	/**
	 * Encrypted table entries, read as ISO-8859-1 bytes by decryptString.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Base for every key argument: each method XORs it with its own constants before calling a
	 * lookupString method.
	 */
	private static final long key = Bootstrap3.create(0x3c5af8003bc44762L ^ 0xc0e50ecbfadbf7e5L,
			0x2f9c44e18977abc5L ^ 0xe32bd7486289f8eeL, MethodHandles.lookup().lookupClass())
			.derive(0x60e43c44d3e4aa3dL ^ 0x60e4ea861a70ae94L);
	/**
	 * Lazily filled plaintext per table index; null means not yet decrypted.
	 */
	private static final String[] decodedStrings;
	/**
	 * Per-thread cipher objects keyed by thread id, so each thread reuses its own Cipher, key
	 * factory and IV.
	 */
	private static final Map cipherCache;
	public static boolean assertionsDisabled;
	
	@Override
	protected String getAmbientSound()
	{
		// Both arguments are built by XOR; decryptString turns the int and the low bits of the
		// long into a table index and the whole long into the DES key.
		return Animal.lookupString0(877980485 ^ 877970688, 0x6602d82e3c659615L ^ 0x260fb08a3c3b5a22L ^ (Animal.key ^ (0xef4b5fbaedcfd385L ^ 0xef4b1758463e63f3L)));
	}
	
	@Override
	protected String getHurtSound()
	{
		return Animal.lookupString4(-632303291 ^ -632319443, 0x747dc92a37e1d21dL ^ 0x4652d597670c9935L ^ (Animal.key ^ (0x38bd30edbdfe1222L ^ 0x38bd4aebbfb4c862L)));
	}
	
	@Override
	protected String getDeathSound()
	{
		return Animal.lookupString3(1346571464 ^ 1346588576, 0xed155367f1f90fbfL ^ 0xdf3a2d01f6d7f5fdL ^ (Animal.key ^ (0x3c5e42fe6726e766L ^ 0x3c5e5a2332af8c4cL)));
	}
	
	@Override
	protected Item getDefaultLootTable()
	{
		return Item.fromBlock(Blocks.wool);
	}
	
	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		// Health and speed are base values, so modifiers added elsewhere still stack on top.
		this.getAttribute(Attributes3.maxHealth).setBaseValue(8.0);
		this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.23000000417232513);
	}
	
	@Override
	protected void entityInit()
	{
		super.entityInit();
		// Starts at 0, meaning color 0 and flag clear, until onSpawn or readEntityFromNBT sets it.
		this.dataWatcher.register(16, new Byte((byte)0));
	}
	
	// The low four bits of watched byte 16 hold the color
	public void setColor(final BitMasks n) {
		final byte d0 = this.dataWatcher.getByte(16);
		// Example: byte 0x1A with a color id of 3 gives (0x1A & 0xF0) | 3 = 0x13, keeping the flag
		// bit.
		this.dataWatcher.update(16, (byte)((d0 & 240) | (n.getId() & 15)));
	}
	
	public BitMasks getVariant() {
		// Only the low four bits are read, so the index passed is always 0 to 15.
		return BlockTypes.fromIndex(this.dataWatcher.getByte(16) & 15);
	}
	
	@Override
	public void readEntityFromNBT(final CompoundTag tag) {
		// Mixed into both tag-name lookups below so each call gets a different key argument.
		final long methodKey = Animal.key ^ (0x6abbcf12d570125eL ^ 0x6abbc198f7f296d6L);
		super.readEntityFromNBT(tag);
		// Order does not matter here because setFlag and setColor each keep the other's bits.
		this.setFlag(tag.getBoolean(Animal.lookupString1(345549680 ^ 345546982, 0x335185eaf3bf3ceL ^ 0x641016ab0f0c2ed1L ^ methodKey)));
		this.setColor(BlockTypes.fromIndex(tag.getByte(Animal.lookupString2(-1987864736 ^ -1987859307, 0xba5cb31836a0d886L ^ 0xabd15d00db12b5f8L ^ methodKey))));
	}
	
	@Override
	public void writeEntityToNBT(final CompoundTag tag) {
		final long methodKey = Animal.key ^ (0x81b66daa8e9633d4L ^ 0x81b63d662ffa7e97L);
		super.writeEntityToNBT(tag);
		tag.setBoolean(Animal.lookupString7(-1291523652 ^ -1291527716, 0x91e7a884fc766564L ^ 0x95119f37c1ec4a45L ^ methodKey), this.isFlagSet());
		// Stores the variant's id as a byte, which setColor masks back to four bits on load.
		tag.setByte(Animal.lookupString8(-1924364159 ^ -1924335417, 0x183c92a4779b2badL ^ 0x6707cc78e9eac4aeL ^ methodKey), (byte)this.getVariant().getId());
	}
	
	@Override
	public void handleStatusUpdate(final byte b0) {
		final long methodKey = Animal.key ^ (0x1a443f9a15121134L ^ 0x1a441cf5b2d9f23dL);
		// Status 10 starts a 40-tick countdown for the animation methods; other codes go to the
		// parent.
		if (b0 == 10) {
			this.timer = 40;
		}
		else {
			super.handleStatusUpdate(b0);
		}
	}
	
	@Override
	public void onLivingUpdate() {
		final long methodKey = Animal.key ^ (0x5e78969cf27f19c8L ^ 0x5e78a54c33d80b2cL);
		if (this.world.isRemote) {
			// Only the client counts down, clamped so the timer never goes negative.
			this.timer = Math.max(0, this.timer - 1);
		}
		super.onLivingUpdate();
	}
	
	@Override
	public EntityData onSpawn(final DaylightLevel dd, final EntityData km) {
		final EntityData km2 = super.onSpawn(dd, km);
		// Replaces any color chosen by super.onSpawn with a random weighted one.
		this.setColor(pickRandomType(this.world.random));
		return km2;
	}
	
	// Bit 16 of watched byte 16
	public boolean isFlagSet() {
		final long methodKey = Animal.key ^ (0x2604f6c8be912b56L ^ 0x2604de9452289b15L);
		// Tests the mask value 16 (0x10), just above the four color bits.
		return (this.dataWatcher.getByte(16) & 16) != 0x0;
	}
	
	public void setFlag(final boolean b0) {
		final long methodKey = Animal.key ^ (0x5889c70186050fdaL ^ 0x58899a4cfd1f5b81L);
		final byte d0 = this.dataWatcher.getByte(16);
		if (b0) {
			this.dataWatcher.update(16, (byte)(d0 | 16));
		}
		else {
			// The mask 0xFFFFFFEF clears only the 0x10 bit and leaves the color intact.
			this.dataWatcher.update(16, (byte)(d0 & 0xFFFFFFEF));
		}
	}
	
	@Override
	protected void prepareGoals() {
		// Loads the countdown from the shared goal before the parent runs the goals.
		this.timer = this.lookControl.getAttempts();
		super.prepareGoals();
	}
	
	public float getSwingOffset(final float float1) {
		final long methodKey = Animal.key ^ (0xe93250e21b1008dL ^ 0xe931481dc690eb6L);
		// Ramps 0 to 1 over the first four ticks, holds 1 from 36 to 4, then ramps down: timer 38
		// with partial 0.5 gives -(38-40-0.5)/4 = 0.625; timer 2 gives (2-0.5)/4 = 0.375.
		return (this.timer <= 0) ? 0.0f : ((this.timer >= 4 && this.timer <= 36) ? 1.0f : ((this.timer < 4) ? ((this.timer - float1) / 4.0f) : (-(this.timer - 40 - float1) / 4.0f)));
	}
	
	public float getWalkAngle(final float float1) {
		final long methodKey = Animal.key ^ (0x46aad322e919773dL ^ 0x46aa9d5dbed86ec2L);
		// Outside 5 to 36 the angle is a fixed 36 degrees (pi/5 radians), or the yaw in radians
		// once the timer is 0; inside it oscillates, e.g. timer 20, partial 0 gives pi/5 + 0.2199
		// * sin(16/32 * 28.7).
		return (this.timer <= 4 || this.timer > 36) ? ((this.timer > 0) ? 0.62831855f : (this.yaw / 57.295776f)) : (0.62831855f + 0.2199115f * MathHelper.fastSin((this.timer - 4 - float1) / 32.0f * 28.7f));
	}
	
	public void tickLiving()
	{
		final long methodKey = Animal.key ^ (0x5a7a45e8a7adc9ceL ^ 0x5a7a5f5b7e9b3588L);
		// Always clears the flag first; only when isFinished() is true does step(60) run.
		this.setFlag(false);
		if (this.isFinished()) {
			this.step(60);
		}
	}
	
	public Animal(final World world) {
		super(world);
		// Built before the goals so the container and grid exist for chooseColor.
		this.brain2 = new ActionList(new AnimalContainer(this), 2, 1);
		this.lookControl = new LookHelper(this);
		this.setSize(0.9f, 1.3f);
		((NavigatorHolder)this.getView()).setAvoidWater(true);
		// Goals are registered with indices 0 to 8; lookControl is inserted at 5 so prepareGoals
		// can read it.
		this.sensor.add(0, new GoalFloat(this));
		this.sensor.add(1, new MoveToPositionTask(this, 1.25));
		this.sensor.add(2, new BreedAnimalGoal(this, 1.0));
		this.sensor.add(3, new PursueTargetGoal(this, 1.1, Items.wheat, false));
		this.sensor.add(4, new FollowTargetGoal(this, 1.1));
		this.sensor.add(5, this.lookControl);
		this.sensor.add(6, new MoveToPositionGoal(this, 1.0));
		this.sensor.add(7, new TargetNearestGoal(this, Player.class, 6.0f));
		this.sensor.add(8, new RandomWanderGoal(this));
		// Preloads both slots with dye stacks so chooseColor only has to change their damage.
		this.brain2.sendStack(0, new ItemStack(Items.dye, 1, 0));
		this.brain2.sendStack(1, new ItemStack(Items.dye, 1, 0));
	}
	
	// Mixes both parents' colors as a recipe; falls back to one parent's color at random
	private BitMasks chooseColor(final Creature creature1, final Creature creature2) {
		final long methodKey = Animal.key ^ (0x4c7c420e41bf989fL ^ 0x4c7c2705d2e7c773L);
		// Both casts assume the parents are Animal; any other Creature throws ClassCastException.
		final int i = ((Animal)creature1).getVariant().getDyeDamage();
		final int j = ((Animal)creature2).getVariant().getDyeDamage();
		this.brain2.getSlot(0).setItemDamage(i);
		this.brain2.getSlot(1).setItemDamage(j);
		// Resolved with the first parent's world; a null result or a non-dye item falls through to
		// the random pick.
		final ItemStack itemstack = ActionRegistry.instance().resolveAction(this.brain2, ((Animal)creature1).world);
		if (itemstack != null && itemstack.getItem() == Items.dye) {
			final int k = itemstack.getData();
			return BlockTypes.fromId(k);
		}
		// Picks one parent's dye damage with equal odds.
		final int i2 = (this.world.random.nextBoolean() ? i : j) ^ 0;
		return BlockTypes.fromId(i2);
	}
	
	public static BitMasks pickRandomType(final Random random) {
		final long methodKey = Animal.key ^ (0x579f645efbd9d069L ^ 0x579f6fc27566684dL);
		// Out of 100: 0-4 black, 5-9 gray, 10-14 silver, 15-17 brown; the remaining 82 roll again
		// below.
		final int i = random.nextInt(100);
		if (i < 5) {
			return BitMasks.BLACK;
		}
		if (i < 10) {
			return BitMasks.GRAY;
		}
		if (i < 15) {
			return BitMasks.SILVER;
		}
		if (i < 18) {
			return BitMasks.BROWN;
		}
		// 1 in 500 of the remaining rolls, so pink overall is 0.82 * 0.002 = 0.164% and white
		// about 81.8%.
		if (random.nextInt(500) == 0) {
			return BitMasks.PINK;
		}
		return BitMasks.WHITE;
	}
	
	@Override
	public boolean canUseItem(final Player entityhuman) {
		final long methodKey = Animal.key ^ (0x7e9cdaef2b632962L ^ 0x7e9ca548f4cee0edL);
		final ItemStack itemstack = entityhuman.inventory.getCurrent();
		if (itemstack != null && itemstack.getItem() == Items.shears) {
			boolean flagDisabled = this.isFlagSet();
			// Shearing needs the flag clear and isFinished() false; otherwise nothing happens
			// before the parent call.
			if (!flagDisabled) {
				flagDisabled = this.isFinished();
				if (!flagDisabled) {
					// Only the server sets the flag and spawns drops; the client still runs the
					// tool damage and sound below.
					if (!this.world.isRemote) {
						this.setFlag(true);
						// Drops 1 to 3 items, each given a small random push.
						for (int i = 1 + this.random.nextInt(3), j = 0; j < i; ++j) {
							final Creeper entityitem = this.dropItem(new ItemStack(Item.fromBlock(Blocks.wool), 1, this.getVariant().getId()), 1.0f);
							entityitem.motionX += this.random.nextFloat() * 0.05f;
							entityitem.motionY += (this.random.nextFloat() - this.random.nextFloat()) * 0.1f;
							entityitem.motionZ += (this.random.nextFloat() - this.random.nextFloat()) * 0.1f;
						}
					}
					// Costs one durability point per shear.
					itemstack.damageItem(1, entityhuman);
					this.playSound(Animal.lookupString6(-1168650273 ^ -1168663468, 0xdb6a40a66c2c54bcL ^ 0xe8eb8880055e1cbfL ^ methodKey), 1.0f, 1.0f);
				}
			}
		}
		// Reached on every path, so the parent's handling always runs too.
		return super.canUseItem(entityhuman);
	}
	
	@Override
	protected void playStepSound(final BlockPos dt, final Block world) {
		this.playSound(Animal.lookupString5(-252743949 ^ -252753926, 0x1364c26a4a8dabadL ^ 0x3819af898b2a0ff6L ^ (Animal.key ^ (0x6902f457d7a2d1d2L ^ 0x6902c3f179f80e85L))), 0.15f, 1.0f);
	}
	
	@Override
	protected void spawnPages(final boolean flag, final int i) {
		final long methodKey = Animal.key ^ (0x8c5fa8a1b822e7f5L ^ 0x8c5fdbeb312c1978L);
		if (!this.isFlagSet()) {
			// Wool drops only when the flag is clear, in the current color.
			this.dropItem(new ItemStack(Item.fromBlock(Blocks.wool), 1, this.getVariant().getId()), 0.0f);
		}
		// Count is 1-2 plus 0..i, e.g. i = 2 gives 1 to 4 pieces; cooked ones while burning.
		for (int j = this.random.nextInt(2) + 1 + this.random.nextInt(1 + i), k = 0; k < j; ++k) {
			if (this.isBurning()) {
				this.dropItem(Items.cookedMutton, 1);
			}
			else {
				this.dropItem(Items.mutton, 1);
			}
		}
	}
	
	@Override
	public Animal findTarget(final AgeableMob p0) {
		// The partner must be an Animal; the child gets a color mixed from this and the partner.
		final Animal entityalienhorse = (Animal)p0;
		final Animal entityalienhorse2 = new Animal(this.world);
		final BitMasks n = this.chooseColor(this, entityalienhorse);
		entityalienhorse2.setColor(n);
		return entityalienhorse2;
	}
	
	public static float[] getWeights(final BitMasks n) {
		// Returns the stored array itself, so callers that write into it change the table.
		return (float[])terrainWeights.get(n);
	}
	
	static {
		try {
			cipherCache = new HashMap<>(13);
			// The DES key is the top-to-bottom bytes of this long; e.g. 0x0102030405060708 gives
			// bytes 01 to 08.
			final long desKey = key ^ (0x7fbbeed4f2411ff7L ^ 0x7fbbccb123f63cd2L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(desKey >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] strings = new String[8];
			int count = 0;
			// Two blobs of length-prefixed encrypted chunks, read one after the other
			String blob = "";
			int length = "".length();
			int chunkLength = 16;
			// Pre-incremented, so each later chunk starts one char past the char holding its
			// length.
			int index = -1;
			outer:
			while (true) {
				index++;
				String chunk = blob.substring(index, index + chunkLength);
				// -1 while reading the first blob, 0 while reading the second.
				int pass = -1;
				while (true) {
					// Interned so equal strings share one instance.
					final String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					if (pass == 0) {
						strings[count++] = decoded;
						if ((index += chunkLength) >= length) {
							break outer;
						}
						chunkLength = blob.charAt(index);
					}
					else {
						strings[count++] = decoded;
						if ((index += chunkLength) < length) {
							chunkLength = blob.charAt(index);
							continue outer;
						}
						// Switches to the second blob, whose first chunk has a fixed length of 24.
						blob = "";
						length = "".length();
						chunkLength = 24;
						index = -1;
					}
					index++;
					chunk = blob.substring(index, index + chunkLength);
					pass = 0;
				}
			}
			// Eight entries; decodedStrings has the same size, so valid indices are 0 to 7.
			encryptedStrings = strings;
			decodedStrings = new String[8];
			terrainWeights = Maps.newEnumMap(BitMasks.class);
			terrainWeights.put(BitMasks.WHITE, new float[] { 1.0f, 1.0f, 1.0f });
			terrainWeights.put(BitMasks.ORANGE, new float[] { 0.85f, 0.5f, 0.2f });
			terrainWeights.put(BitMasks.MAGENTA, new float[] { 0.7f, 0.3f, 0.85f });
			terrainWeights.put(BitMasks.LIGHT_BLUE, new float[] { 0.4f, 0.6f, 0.85f });
			terrainWeights.put(BitMasks.YELLOW, new float[] { 0.9f, 0.9f, 0.2f });
			terrainWeights.put(BitMasks.LIME, new float[] { 0.5f, 0.8f, 0.1f });
			terrainWeights.put(BitMasks.PINK, new float[] { 0.95f, 0.5f, 0.65f });
			terrainWeights.put(BitMasks.GRAY, new float[] { 0.3f, 0.3f, 0.3f });
			terrainWeights.put(BitMasks.SILVER, new float[] { 0.6f, 0.6f, 0.6f });
			terrainWeights.put(BitMasks.CYAN, new float[] { 0.3f, 0.5f, 0.6f });
			terrainWeights.put(BitMasks.PURPLE, new float[] { 0.5f, 0.25f, 0.7f });
			terrainWeights.put(BitMasks.BLUE, new float[] { 0.2f, 0.3f, 0.7f });
			terrainWeights.put(BitMasks.BROWN, new float[] { 0.4f, 0.3f, 0.2f });
			terrainWeights.put(BitMasks.GREEN, new float[] { 0.4f, 0.5f, 0.2f });
			terrainWeights.put(BitMasks.RED, new float[] { 0.6f, 0.2f, 0.2f });
			terrainWeights.put(BitMasks.BLACK, new float[] { 0.1f, 0.1f, 0.1f });
		}
		catch (Throwable t) {
			// Rethrows the original throwable unwrapped; a failure here fails initialization of
			// the whole class.
			throw rethrow(t);
		}
	}
	
	private static String lookupString0(final int n, final long n2) {
		// Each lookupString method owns one cell; cell 0 belongs to this one.
		CallLinkage callLinkage = CallLinkage.cells.get(0);
		if (callLinkage == null) {
			try {
				// First call links a call site through the bootstrap handle; racing threads settle
				// on one stored result via keep.
				callLinkage = CallLinkage.keep(0, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				// A linkage failure is stored so every later call throws the same error.
				callLinkage = CallLinkage.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs the target to be exactly (int, long) to String, which site has
			// already checked.
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static MethodHandle bootstrapMethod() {
		// Cell 1 caches the bootstrap handle shared by all lookupString methods.
		CallLinkage callLinkage = CallLinkage.cells.get(1);
		if (callLinkage == null) {
			try {
				// Finds a static method of this class with the signature from bootstrapType.
				callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(Animal.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				// Reflective failures are turned into the matching LinkageError before caching.
				callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(ex));
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle)callLinkage.get();
	}
	
	private static MethodType bootstrapType() {
		final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
		// Signature (Lookup, String, MethodType) to CallSite, as bootstrap declares.
		return MethodType.methodType(CallSite.class, array);
	}
	
	private static MethodType lookupType() {
		final Class<?>[] array = { int.class, long.class };
		// (int, long) to String, the type every lookupString call site must have.
		return MethodType.methodType(String.class, array);
	}
	
	private static String lookupString1(final int n, final long n2) {
		// Same as lookupString0, using cell 2.
		CallLinkage callLinkage = CallLinkage.cells.get(2);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(2, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(2, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString2(final int n, final long n2) {
		// Same as lookupString0, using cell 3.
		CallLinkage callLinkage = CallLinkage.cells.get(3);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(3, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(3, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static MethodHandle constantBootstrapMethod() {
		// Cell 4 caches the handle that performs the first decryption through a linked site.
		CallLinkage callLinkage = CallLinkage.cells.get(4);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(4, MethodHandles.lookup().findStatic(Animal.class, "", constantBootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				callLinkage = CallLinkage.keep(4, null, CallLinkage.failure(ex));
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(4, null, linkageError);
			}
		}
		return (MethodHandle)callLinkage.get();
	}
	
	private static MethodType constantBootstrapType() {
		// Matches the parameters of bootstrapConstant: Lookup, the site, a name and the collected
		// arguments.
		final Class<?>[] array = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, array);
	}
	
	private static String lookupString3(final int n, final long n2) {
		// Same as lookupString0, using cell 5.
		CallLinkage callLinkage = CallLinkage.cells.get(5);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(5, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(5, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString4(final int n, final long n2) {
		// Same as lookupString0, using cell 6.
		CallLinkage callLinkage = CallLinkage.cells.get(6);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(6, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(6, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString5(final int n, final long n2) {
		// Same as lookupString0, using cell 7.
		CallLinkage callLinkage = CallLinkage.cells.get(7);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(7, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(7, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString6(final int n, final long n2) {
		// Same as lookupString0, using cell 8.
		CallLinkage callLinkage = CallLinkage.cells.get(8);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(8, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(8, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString7(final int n, final long n2) {
		// Same as lookupString0, using cell 9.
		CallLinkage callLinkage = CallLinkage.cells.get(9);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(9, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(9, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static String lookupString8(final int n, final long n2) {
		// Same as lookupString0, using cell 10.
		CallLinkage callLinkage = CallLinkage.cells.get(10);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(10, CallLinkage.site(bootstrapMethod(), MethodHandles.lookup(), "", lookupType()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(10, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallLinkage.pass(t);
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		// The unchecked generic cast lets any throwable escape without wrapping; callers write
		// throw rethrow(t) only to satisfy the compiler.
		throw (T)t;
	}
	
	// Decrypts the string once, then pins the call site to the constant result
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
		// The array holds the boxed int and long collected by the site's first target.
		final String lookupString = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, lookupString);
		final Class<?>[] parameterTypes = { int.class, long.class };
		// dropArguments keeps the site type (int, long) to String while ignoring both values, so
		// later calls skip decryption.
		mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, parameterTypes));
		// The first call returns the value directly, before the new target is used.
		return lookupString;
	}
	
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
		final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			// The first target collects the two arguments into an Object[], prepends lookup, site
			// and name, and casts the Object result back to String.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantBootstrapMethod().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
		}
		catch (Exception ex) {
			// Builds a message from the name and the site type.
			throw new RuntimeException("" + "" + s + "" + methodType.toString(), ex);
		}
		return mutableCallSite;
	}
	
	// DES-decrypts an entry of the string table with a key taken from the second argument, caching per thread
	private static String decryptString(final int n, final long n2) {
		try {
			// The table index comes from the int, the low 15 bits of the long, and a fixed
			// constant.
			final int index = n ^ (int)(n2 & 0x7FFFL) ^ 2901;
			if (Animal.decodedStrings[index] == null) {
				Object[] cipherState;
				try {
					// Keyed by thread id so each thread has its own cipher.
					final Long threadId = Thread.currentThread().getId();
					cipherState = (Object[])Animal.cipherCache.get(threadId);
					if (cipherState == null) {
						cipherState = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
						Animal.cipherCache.put(threadId, cipherState);
					}
				}
				catch (Exception e) {
					throw new RuntimeException("", e);
				}
				final byte[] keyBytes = new byte[8];
				// Same top-to-bottom byte split as in the static initializer, here using the full
				// second argument as the key.
				keyBytes[0] = (byte)(n2 >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte)(n2 << i * 8 >>> 56);
				}
				final DESKeySpec spec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
				((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
				final byte[] bytes = Animal.encryptedStrings[index].getBytes("ISO-8859-1");
				// Cached, so each index is decrypted at most once unless threads race on it.
				Animal.decodedStrings[index] = decodeBytes(((Cipher)cipherState[0]).doFinal(bytes));
			}
			return Animal.decodedStrings[index];
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	// Decodes one-, two- and three-byte sequences into chars
	private static String decodeBytes(final byte[] array) {
		int n = 0;
		final int length = array.length;
		final char[] array2 = new char[length];
		for (int i = 0; i < length; ++i) {
			final int n2 = array[i] & 255;
			// Bytes below 0xC0, including 0x80-0xBF, each become one char.
			if (n2 < 192) {
				array2[n++] = (char)n2;
			}
			else if (n2 < 224) {
				// Two-byte form: e.g. C3 A9 gives (3 << 6) | 0x29 = 0xE9.
				array2[n++] = (char)(((char)(n2 & 31) << 6) | (char)(array[++i] & 63));
			}
			else if (i < length - 2) {
				array2[n++] = (char)(((char)(n2 & 15) << 12) | (char)(array[++i] & 63) << 6 | (char)(array[++i] & 63));
			}
		}
		return new String(array2, 0, n);
	}
	
	private static PayloadException wrapException(final PayloadException cause) {
		// Returns its argument unchanged.
		return cause;
	}
	
	@Override
	public float getEyeHeight()
	{
		// With the height of 1.3 set in the constructor, this gives 1.235.
		return 0.95f * this.height;
	}
	
	/**
	 * Immutable result of one link attempt, holding either a value or the LinkageError that
	 * replaced it.
	 */
	private static final class CallLinkage
	{
		final Object value;
		final LinkageError error;
		/**
		 * Shared slots indexed 0 to 10, filled once each by keep.
		 */
		static final AtomicReferenceArray<CallLinkage> cells;
		
		Object get() {
			if (this.error != null) {
				// A stored failure is thrown on every call, never retried.
				throw this.error;
			}
			return this.value;
		}
		
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			// Same unchecked rethrow as Animal.rethrow.
			throw (T)t;
		}
		
		static LinkageError failure(final ReflectiveOperationException ex) {
			// Reuses a LinkageError cause as-is; otherwise later checks override the default
			// IncompatibleClassChangeError with the closest subtype.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}
		
		static CallLinkage keep(final int index, final Object value, final LinkageError error) {
			// compareAndSet lets only the first writer win; every caller then returns whatever is
			// stored.
			CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
			return CallLinkage.cells.get(index);
		}
		
		static {
			// Eleven cells: nine lookupString sites plus the two bootstrap handles.
			cells = new AtomicReferenceArray<>(11);
		}
		
		CallLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static Object constant(final MethodHandle methodHandle, final Object... args) {
			try {
				// Requires at least two parameters with Lookup first.
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Invokes the handle with args, then passes the result through an identity handle
				// of the class in args[2], which throws if it does not fit.
				return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
			}
			catch (Error error) {
				// Errors pass through; any other throwable becomes a BootstrapMethodError.
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static Object site(final MethodHandle methodHandle, final Object... args) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
				// The handle must return a CallSite whose target type equals the requested type in
				// args[2].
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
	}
}
