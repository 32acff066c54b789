/*
 * Joins two Stateful containers into one whose slots run through the first half and then the
 * second. Lifecycle calls and setState go to both halves, while getState, getRevision and getName
 * read only the first. Slot-based calls compare the index with the first half's size, then either
 * keep it or shift it down and send it to the second half. The constructor fills a missing half
 * with the other one and copies a ready half's state into its partner, so both start out with the
 * same state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ConcatSource implements Stateful {
	private static final long keySeed = Bootstrap3.create(0x134744d1f6096c0dL ^ 0x24204264a169deefL, 0x784e8d318c84a384L ^ 0xcecdedcfb2f6da67L,
			MethodHandles.lookup().lookupClass()).scale(0xb1bb9ff5894b8928L ^ 0xb1bbeea75407f5e4L);

	private Stateful first;
	private Stateful second;
	private String name;

	/** Whether the container is one of the two halves. */
	public boolean acceptsFrom(Object container) {
		return this.first == container || this.second == container;
	}

	@Override
	public void closeInventory(Player viewer) {
		this.first.closeInventory(viewer);
		this.second.closeInventory(viewer);
	};

	@Override
	public void openInventory(Player viewer) {
		this.first.openInventory(viewer);
		this.second.openInventory(viewer);
	};

	@Override
	public boolean isUsableByPlayer(Player viewer) {
		// The pair is usable only when both halves are.
		return this.first.isUsableByPlayer(viewer) && this.second.isUsableByPlayer(viewer);
	};

	@Override
	public int getSlotCount() {
		return 0;
	};

	@Override
	public boolean isEnabled() {
		// The pair counts as enabled if either half is, and getTitle checks the halves in the same
		// order.
		return this.first.isEnabled() || this.second.isEnabled();
	};

	/**
	 * Precondition: at least one of first and second is non-null, because the readiness checks
	 * below dereference both.
	 */
	public ConcatSource(String name, Stateful first, Stateful second) {
		this.name = name;

		// A missing half is replaced by the other one
		if (first == null) {
			first = second;
		}

		if (second == null) {
			// When one object fills both halves, each forwarded call reaches it twice and getSize
			// counts its slots twice.
			second = first;
		}

		this.first = first;
		this.second = second;

		// Share the state of whichever half is ready
		if (first.isReady()) {
			// If both halves are ready, the first one's state wins and the second's is
			// overwritten.
			second.setState(first.getState());
		} else if (second.isReady()) {
			first.setState(second.getState());
		}
	};

	@Override
	public SecretText getState() {
		// Reading only the first half is enough because setState writes the same value into both
		// halves.
		return this.first.getState();
	};

	@Override
	public void setState(SecretText state) {
		this.first.setState(state);
		this.second.setState(state);
	};

	@Override
	public int getRevision() {
		return this.first.getRevision();
	};

	@Override
	public void swapSlots(int slot1, int slot2) {
	};

	@Override
	public boolean isReady() {
		return this.first.isReady() || this.second.isReady();
	};

	@Override
	public int getSize() {
		// The total spans both halves; the first half's size is the boundary used for routing
		// indices.
		return this.first.getSize() + this.second.getSize();
	};

	@Override
	public void tick() {
		this.first.tick();
		this.second.tick();
	};

	@Override
	public void markDirty() {
		this.first.markDirty();
		this.second.markDirty();
	};

	@Override
	public int getComparatorValue(int inventory) {
		return 0;
	};

	@Override
	public ItemStack getStack(int slot) {
		// Example: with 27 slots in the first half, slot 30 becomes slot 3 of the second half and
		// slot 26 stays in the first. Indices are not range-checked here.
		if (slot >= this.first.getSize()) {
			return this.second.getStack(slot - this.first.getSize());
		}

		return this.first.getStack(slot);
	};

	@Override
	public ItemStack getStackAt(int x, int y) {
		// Only x is shifted across the boundary; y passes through unchanged.
		if (x >= this.first.getSize()) {
			return this.second.getStackAt(x - this.first.getSize(), y);
		}

		return this.first.getStackAt(x, y);
	};

	@Override
	public ItemStack getSlot(int slot) {
		if (slot >= this.first.getSize()) {
			return this.second.getSlot(slot - this.first.getSize());
		}

		return this.first.getSlot(slot);
	};

	@Override
	public void sendStack(int slot, ItemStack stack) {
		if (slot >= this.first.getSize()) {
			this.second.sendStack(slot - this.first.getSize(), stack);
			// Returning here keeps the stack from also being written into the first half.
			return;
		}

		this.first.sendStack(slot, stack);
	};

	@Override
	public boolean setStack(int slot, ItemStack stack) {
		return true;
	};

	@Override
	public String getName() {
		return this.first.getName();
	};

	@Override
	public String getTitle() {
		if (this.first.isEnabled()) {
			return this.first.getTitle();
		}

		if (this.second.isEnabled()) {
			return this.second.getTitle();
		}

		// The constructor's name is used only when neither half is enabled.
		return this.name;
	};

	@Override
	public Container createRenderer(PlayerInventory level, Player player) {
		return new TiledLayout(level, this, player);
	};

	@Override
	public Node getSettings() {
		// The enabled state picks the message type, and getTitle supplies the text for both kinds.
		if (this.isEnabled()) {
			return new TextMessage(this.getTitle());
		}

		return new ChatMessage(this.getTitle(), new Object[757675884 ^ 757675884]);
	};

	public boolean containsInventory(ItemContainer search) {
		return (this.first == search) || (this.second == search);
	};
}
