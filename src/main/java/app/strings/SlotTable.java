/*
 * Holds one VertexBatch per render type, indexed by enum ordinal; only four types get a batch, and
 * the slots of any other types stay null.
 */
package app.strings;

public class SlotTable {
	private final VertexBatch[] slots = new VertexBatch[EnumBlockRenderType.values().length];
	  
	public SlotTable() {
	  // SOLID gets 2097152, sixteen times the 131072 given to each cutout type; TRANSLUCENT gets
	  // 262144.
	  this.slots[EnumBlockRenderType.SOLID.ordinal()] = new VertexBatch(2097152);
	    this.slots[EnumBlockRenderType.CUTOUT.ordinal()] = new VertexBatch(131072);
	    this.slots[EnumBlockRenderType.CUTOUT_MIPPED.ordinal()] = new VertexBatch(131072);
	    this.slots[EnumBlockRenderType.TRANSLUCENT.ordinal()] = new VertexBatch(262144);
	  }

	  public VertexBatch getSlot(EnumBlockRenderType type)
	  {
	    return this.slots[type.ordinal()];
	  }

	  public VertexBatch getSlotAt(int index)
	  {
	    // The index is an ordinal, and a value outside the array throws
	    // ArrayIndexOutOfBoundsException.
	    return this.slots[index];
	  }
	}
