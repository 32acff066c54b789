/*
 * Defines a thin pane block that links to neighbouring blocks on four horizontal sides and keeps
 * those links as four boolean state properties. The static initializer decrypts the four property
 * names with DES and creates the properties. The constructor, createStateDefinition and the state
 * methods all depend on them, so class initialization must finish before any instance exists.
 * canConnectTo is the one link test: getActualState, setBoundsForNeighbors and addCollisionBoxes
 * each ask it about the same four neighbours and turn the answers into state values, a selection
 * box or collision boxes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaneBlock4 extends Block
{
	public static final BooleanProperty northProperty;
	public static final BooleanProperty southProperty;
	public static final BooleanProperty westProperty;
	public static final BooleanProperty eastProperty;
	private final boolean collidable;
	/**
	 * Key material for the string decryption below; the initializer XORs it with a further
	 * constant before use, so changing either value changes every decrypted name.
	 */
	private static final long stringKey = Bootstrap3.create(0xa6e22444cc9951bfL ^ 0xcbf15822c1a8066cL, 0x18db0181de7132d3L ^ 0xa4d6f3ed004a18fcL, MethodHandles.lookup().lookupClass()).scale(0x979dd68073064173L ^ 0x979d56497acf10f5L);
	static
	{
		try
		{
			// decrypts the property names from two encrypted blocks
			long key = stringKey ^ (0xcc6c44014f76e79dL ^ 0xcc6c6032b769b1caL);
			Cipher cipher = Cipher.getInstance("");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Unpacks the 64-bit key big-endian into the eight DES key bytes: byte 0 is the top
			// byte, and shifting left by index*8 then right by 56 isolates byte index, so index 1
			// yields bits 55 to 48.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for(int index = 1; index < 8; index++)
				keyBytes[index] = (byte) (key << index * 8 >>> 56);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] values = new String[4];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int chunkLength = 8;
			// offset starts at -1 because the loop pre-increments it; every chunk after the first
			// is preceded by one char holding its length, which the loop reads at offset and then
			// steps over on the next pass.
			int offset = -1;
			boolean secondBlock = false;
			while(true)
			{
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				// Each decrypted name is interned and stored in order, so values fills indices 0
				// to 3 across both blocks; more than four chunks in total would overrun the array.
				values[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes(""))).intern();
				offset += chunkLength;
				if(offset < dataLength)
				{
					chunkLength = data.charAt(offset);
					continue;
				}
				// When the first block runs out, the state is reset for the second block; the loop
				// ends only after the second block is also consumed.
				if(secondBlock)
					break;
				secondBlock = true;
				data = "";
				dataLength = "".length();
				chunkLength = 8;
				offset = -1;
			}
			// Decrypted names are assigned in the order north, west, south, east, which differs
			// from the field declaration order.
			northProperty = BooleanProperty.create(values[0]);
			westProperty = BooleanProperty.create(values[1]);
			southProperty = BooleanProperty.create(values[2]);
			eastProperty = BooleanProperty.create(values[3]);
		}
		catch(Throwable thrown)
		{
			// sneakyThrow lets checked exceptions from the crypto calls leave the initializer
			// without being declared or wrapped here.
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public boolean attachesToSelf(WorldAccess world, BlockPos pos, Direction side)
	{
		// When the block at pos is this very block it reports no attachment; for any other block
		// the superclass decides.
		if(world.getInventory(pos).getBlock() == this)
			return 0 != 0;
		else
			return super.attachesToSelf(world, pos, side);
	}
	
	@Override
	public boolean isFullBlock()
	{
		return 0 != 0;
	}
	
	@Override
	public boolean isSideSolid()
	{
		return 0 != 0;
	}
	
	@Override
	protected boolean canSilkHarvest()
	{
		return true;
	}
	
	@Override
	public BlockState getActualState(BlockState state, WorldAccess world, BlockPos pos)
	{
		// Links are computed from the neighbours on every call rather than stored: north reads
		// pos.stepX(), south pos.stepNegativeX(), east pos.stepNegativeZ() and west
		// pos.stepSouth().
		return state.put(northProperty, Boolean.valueOf(canConnectTo(world.getInventory(pos.stepX()).getBlock()))).put(southProperty, Boolean.valueOf(canConnectTo(world.getInventory(pos.stepNegativeX()).getBlock()))).put(eastProperty, Boolean.valueOf(canConnectTo(world.getInventory(pos.stepNegativeZ()).getBlock()))).put(westProperty, Boolean.valueOf(canConnectTo(world.getInventory(pos.stepSouth()).getBlock())));
	}
	
	@Override
	public int getLightOpacity(BlockState state)
	{
		return 0;
	}
	
	@Override
	public EnumBlockRenderType getRenderShape()
	{
		return EnumBlockRenderType.MODEL;
	}
	
	protected PaneBlock4(Modifier modifier, boolean collidable)
	{
		super(modifier);
		// All four links start false, so a fresh default state is unconnected until getActualState
		// fills them in.
		setDefaultState(stateContainer.getBaseState().put(northProperty, Boolean.valueOf(0 != 0)).put(westProperty, Boolean.valueOf(0 != 0)).put(southProperty, Boolean.valueOf(0 != 0)).put(eastProperty, Boolean.valueOf(0 != 0)));
		this.collidable = collidable;
		setCreativeTab(Category4.SECOND);
	}
	
	@Override
	public void setBoundsForNeighbors(WorldAccess world, BlockPos pos)
	{
		// Starts from the central post, 0.4375 to 0.5625 on X and Z, and widens each axis to the
		// block edge for each link.
		float minX = 0.4375F;
		float maxX = 0.5625F;
		float minZ = 0.4375F;
		float maxZ = 0.5625F;
		boolean north = canConnectTo(world.getInventory(pos.stepX()).getBlock());
		boolean south = canConnectTo(world.getInventory(pos.stepNegativeX()).getBlock());
		boolean east = canConnectTo(world.getInventory(pos.stepNegativeZ()).getBlock());
		boolean west = canConnectTo(world.getInventory(pos.stepSouth()).getBlock());
		boolean none = !east && !west && !north && !south;
		// Links on both X sides, or no links at all, span the full X width; east alone moves minX
		// to 0 and west alone moves maxX to 1, so east only gives X from 0.0 to 0.5625.
		if(east && west || none)
		{
			minX = 0.0F;
			maxX = 1.0F;
		}
		else if(east)
			minX = 0.0F;
		else if(west)
			maxX = 1.0F;
		// Z is widened the same way from the north and south links, independently of X.
		if(north && south || none)
		{
			minZ = 0.0F;
			maxZ = 1.0F;
		}
		else if(north)
			minZ = 0.0F;
		else if(south)
			maxZ = 1.0F;
		setBounds(minX, 0.0F, minZ, maxX, 1.0F, maxZ);
	}
	
	@Override
	public void setFullBoundingBox()
	{
		setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
	}
	
	@Override
	public void addCollisionBoxes(World world, BlockPos pos, BlockState state, BoundingBox mask, List list, Entity2 entity)
	{
		boolean north = canConnectTo(world.getInventory(pos.stepX()).getBlock());
		boolean south = canConnectTo(world.getInventory(pos.stepNegativeX()).getBlock());
		int mode = Flags.getMode();
		boolean east = canConnectTo(world.getInventory(pos.stepNegativeZ()).getBlock());
		boolean west = canConnectTo(world.getInventory(pos.stepSouth()).getBlock());
		// a set mode flag skips the regular box selection
		if(mode != 0)
		{
			if(east)
			{
				setBounds(0.4375F, 0.0F, 0.5F, 0.5625F, 1.0F, 1.0F);
				super.addCollisionBoxes(world, pos, state, mask, list, entity);
				setBounds(0.4375F, 0.0F, 0.0F, 0.5625F, 1.0F, 1.0F);
				super.addCollisionBoxes(world, pos, state, mask, list, entity);
			}
			return;
		}
		boolean none = !east && !west && !north && !south;
		// setBounds must come before each super call, because the superclass adds a box from the
		// bounds just set; east alone gives X 0.0 to 0.5, west alone 0.5 to 1.0.
		if(east && west || none)
		{
			setBounds(0.0F, 0.0F, 0.4375F, 1.0F, 1.0F, 0.5625F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
		else if(east)
		{
			setBounds(0.0F, 0.0F, 0.4375F, 0.5F, 1.0F, 0.5625F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
		else if(west)
		{
			setBounds(0.5F, 0.0F, 0.4375F, 1.0F, 1.0F, 0.5625F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
		// The Z arms are added independently of the X arms, so a corner produces two boxes.
		if(north && south || none)
		{
			setBounds(0.4375F, 0.0F, 0.0F, 0.5625F, 1.0F, 1.0F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
		else if(north)
		{
			setBounds(0.4375F, 0.0F, 0.0F, 0.5625F, 1.0F, 0.5F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
		else if(south)
		{
			setBounds(0.4375F, 0.0F, 0.5F, 0.5625F, 1.0F, 1.0F);
			super.addCollisionBoxes(world, pos, state, mask, list, entity);
		}
	}
	
	public final boolean canConnectTo(Block block)
	{
		// A neighbour links when it is a full block, this block, glass, stained glass, a barrier
		// or any PaneBlock4; everything else returns false.
		if(!block.fullBlock && block != this && block != Blocks.GLASS && block != Blocks.STAINED_GLASS && block != Blocks.BARRIER && !(block instanceof PaneBlock4))
			return 0 != 0;
		else
			return true;
	}
	
	@Override
	public Item getDropItem(BlockState state, Random random, int fortune)
	{
		// With collidable false the block drops nothing; the flag is final and set only in the
		// constructor.
		if(!collidable)
			return null;
		else
			return super.getDropItem(state, random, fortune);
	}
	
	@Override
	protected BlockStateContainer createStateDefinition()
	{
		return new BlockStateContainer(this, new Property3[]
		{
		    northProperty, westProperty, eastProperty, southProperty
		});
	}
	
	private static String decodeUtf8(byte[] bytes)
	{
		// Decodes modified UTF-8 by hand: bytes below 192 map straight to chars, 192 to 223 start
		// a two-byte sequence and higher values a three-byte one. For example, 0xC3 0xA9 gives
		// (0x03<<6)|0x29 = 0xE9.
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int index = 0;
		while(index < length)
		{
			int value = 0xFF & bytes[index];
			if(value < 192)
				chars[count++] = (char) value;
			else if(value < 224)
			{
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
			}
			else if(index < length - 2)
			{
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			index++;
		}
		return new String(chars, 0, count);
	}
	
	/**
	 * An unchecked cast to the type variable lets a checked exception be thrown without a throws
	 * clause; the RuntimeException return type lets callers write throw sneakyThrow(...), and the
	 * method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
