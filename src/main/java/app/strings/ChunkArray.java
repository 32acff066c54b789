/*
 * Keeps a fixed number of item stacks in an array, where null marks an empty slot, and tells
 * registered listeners through tick after most changes. Callers read slots with getSlot, take them
 * out with getStack or getStackAt, and write them with sendStack, which caps each stack's count at
 * getRevision. coalesce copies an incoming stack, then fills the first empty slot or merges into
 * matching stacks until nothing is left. getSettings turns the label into a TextMessage when the
 * container is writable, and otherwise into a ChatMessage with no arguments.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class ChunkArray implements ItemContainer {

	/**
	 * When true, the guarded steps run throw null, which raises a NullPointerException instead of
	 * going on.
	 */
	public static boolean assertionsDisabled;

	/**
	 * Raw list that stays null until the first addListener call; tick skips notification while it
	 * is null.
	 */
	private List listeners;
	private ItemStack[] slots;
	private boolean writable;
	private String label;

	/**
	 * Built once per class by Bootstrap3 and mixed by XOR with a per-method constant into each
	 * method's local key.
	 */
	private static final long seed = Bootstrap3
		.create(0x44c3fe209d0fc721L ^ 0xa7cb6e6c4bb14ecfL,
				0x72c81f3defd27566L ^ 0x496d5321bc7baa01L,
				MethodHandles.lookup().lookupClass())
		.scale(0x123cf1d9ca69c890L ^ 0x123c6f83399673c1L);

	/**
	 * Set once in the constructor to the array length, so getSize and the coalesce loop cover
	 * exactly the allocated slots.
	 */
	private int capacity;

	public ChunkArray(String label, boolean writable, int capacity) {
		this.label = label;
		this.writable = writable;
		this.capacity = capacity;
		this.slots = new ItemStack[capacity];
	}

	/**
	 * Uses the source's kind as the label and a fixed writable flag.
	 */
	public ChunkArray(Node source, int capacity) {
		this(source.getKind(),
				(int) ((long) -1477618726
						^ -1477618725) != 0,
				capacity);

	}

	@Override
	public void swapSlots(int a, int b) {

	}

	@Override
	public ItemStack getSlot(int index) {

		long key = seed ^ (0x2da7c05cce41bc8fL ^ 0x2da7de8a84c200bdL);

		try {
			// An index outside the array falls through to return null instead of throwing.
			if (index >= 0 && index < this.slots.length) {

				if (assertionsDisabled) {
					throw null;
				}

				ItemStack stack = this.slots[index];

				if (assertionsDisabled) {
					throw null;
				}

				return stack;
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		return null;
	}

	@Override
	public ItemStack getStack(int index) {

		long key = seed ^ (0xbaf6b6939e463403L ^ 0xbaf69e422b72fb72L);

		// This method has no bounds check, so a bad index throws ArrayIndexOutOfBoundsException.
		// It empties the slot and does not call tick.
		if (this.slots[index] != null) {
			ItemStack s = this.slots[index];
			this.slots[index] = null;
			return s;

		}

		return null;
	}

	@Override
	public int getRevision() {
		return (int) ((long) 453554371
				^ 453554307);
	}

	@Override
	public int getSize() {
		return this.capacity;
	}

	@Override
	public int getSlotCount() {
		return (int) ((long) -211969761
				^ -211969761);
	}

	@Override
	public ItemStack getStackAt(int index, int revision) {

		long key = seed ^ (0xa77ed31278782ca5L ^ 0xa77ebf257ba32fc2L);

		if (this.slots[index] == null) {
			return null;
		}

		try {
			// A slot holding 5 with a request of 8 is handed over whole. A request of 3 goes to
			// split, and the slot is cleared only if its count reaches 0.
			if (this.slots[index].count <= revision) {
				if (assertionsDisabled) {
					throw null;
				}

				ItemStack s = this.slots[index];

				this.slots[index] = null;

				this.tick();
				return s;
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		{
			ItemStack s = this.slots[index].split(revision);

			if (this.slots[index].count == 0) {
				this.slots[index] = null;

				if (assertionsDisabled) {
					throw null;
				}
			}

			this.tick();
			return s;
		}
	}

	@Override
	public boolean setStack(int index, ItemStack stack) {

		return (int) ((long) -1836604784
				^ -1836604783) != 0;
	}

	@Override
	public void sendStack(int index, ItemStack stack) {

		long key = seed ^ (0xe6653b533ab78bbbL ^ 0xe6657a4d880fd625L);

		try {
			// The caller's stack object is stored itself, so the count cap below also changes the
			// caller's stack.
			this.slots[index] = stack;
			if (stack != null && stack.count > this.getRevision()) {
				if (assertionsDisabled) {
					throw null;
				}

				stack.count = this.getRevision();

				if (assertionsDisabled) {
					throw null;
				}
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		this.tick();
	}

	// Puts a copy of the stack into free or mergeable slots; returns null when all of it fits, else the rest.
	public ItemStack coalesce(ItemStack stack) {

		long key = seed ^ (0x66a8b1892797fd2bL ^ 0x66a8fc84642cd032L);

		// A nonzero flag makes the loop return the first slot's content at once, and makes the
		// tail return the remainder without a tick.
		int flags = Flags.getFlag();
		// Works on a copy so the argument's count stays as it was, which the final comparison
		// needs.
		ItemStack n = stack.copy();

		for (int i = (int) ((long) 927901939 ^ 927901939); i < this.capacity; i++) {
			ItemStack s = this.getSlot(i);

			try {
				if (flags != 0) {
					return s;
				}

				if (assertionsDisabled) {
					throw null;
				}

				// The first empty slot takes the whole remainder, because sendStack also caps it
				// and notifies listeners.
				if (s == null) {
					if (assertionsDisabled) {
						throw null;
					}

					this.sendStack(i, n);
					this.tick();
					return null;
				}

			} catch (PayloadException p) {
				throw consider0(p);
			}

			{
				boolean mergeable = ItemStack.canMerge(s, n);

				int revision = 0;

				if (mergeable) {
					if (assertionsDisabled) {
						throw null;
					}

					int limit = Math.min(this.getRevision(), s.getMaxCount());

					if (assertionsDisabled) {
						throw null;
					}

					// The limit is the smaller of the container cap and the stack's own maximum.
					// For example, a limit of 16, a slot holding 10 and an incoming 20 move 6,
					// which leaves 14 for the later slots.
					revision = Math.min(n.count, limit - s.count);
				}

				if (revision > 0) {
					if (assertionsDisabled) {
						throw null;
					}

					s.count += revision;
					n.count -= revision;

					if (assertionsDisabled) {
						throw null;
					}

					if (n.count > 0) {
						continue;
					}

					if (assertionsDisabled) {
						throw null;
					}

					this.tick();
					return null;
				}
			}
		}

		ItemStack rest = n;

		try {
			if (flags != 0) {
				return rest;
			}

			// Listeners are notified only if some items were placed, which the changed count
			// shows.
			if (rest.count != stack.count) {
				if (assertionsDisabled) {
					throw null;
				}

				this.tick();

				if (assertionsDisabled) {
					throw null;
				}
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		return rest;
	}

	public void addListener(ContainerCallback l) {

		long key = seed ^ (0x57ef58680854b401L ^ 0x57ef20e85003ffb0L);

		if (this.listeners == null) {
			this.listeners = Lists.newArrayList();

			if (assertionsDisabled) {
				throw null;
			}
		}

		this.listeners.add(l);
	}

	public void removeListener(ContainerCallback l) {
		// Expects addListener to have run first, because the list is created there.
		this.listeners.remove(l);
	}

	@Override
	public void markDirty() {

		long key = seed ^ (0x8f44bb74e0b8ccc9L ^ 0x8f44a8858d8d6204L);

		// Empties every slot but does not call tick.
		for (int i = (int) ((long) -1669234599
				^ -1669234599); i < this.slots.length; i++) {
			try {
				this.slots[i] = null;

				if (assertionsDisabled) {
					throw null;
				}

			} catch (PayloadException p) {
				throw consider0(p);
			}
		}
	}

	@Override
	public void tick() {

		long key = seed ^ (0x3bc9e65c57c421c0L ^ 0x3bc9aa7ac26f0c0bL);

		// Listeners are called in the order they were added, and each one receives this container.
		if (this.listeners != null) {
			for (int i = (int) ((long) -799181673
					^ -799181673); i < this.listeners.size(); i++) {
				try {
					((ContainerCallback) this.listeners.get(i)).handle(this);

					if (assertionsDisabled) {
						throw null;
					}

				} catch (PayloadException p) {
					throw consider0(p);
				}
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return this.writable;
	}

	@Override
	public int getComparatorValue(int index) {

		return (int) ((long) 1264974526
				^ 1264974526);
	}

	@Override
	public void closeInventory(Player viewer) {

	}

	@Override
	public void openInventory(Player viewer) {

	}

	@Override
	public boolean isUsableByPlayer(Player player) {

		return (int) ((long) -1635194331
				^ -1635194332) != 0;
	}

	@Override
	public String getTitle() {
		return this.label;
	}

	public void setLabel(String l) {
		// Also resets writable to a fixed value, which changes what isEnabled and getSettings
		// return.
		this.writable = (int) ((long) -1184076926
				^ -1184076925) != 0;
		this.label = l;
	}

	@Override
	public Node getSettings() {

		long key = seed ^ (0x81491c1355195249L ^ 0x81493487fe66cb09L);

		try {
			if (this.isEnabled()) {
				TextMessage _tmp = new TextMessage(this.getTitle());

				if (assertionsDisabled) {
					throw null;
				}

				return _tmp;
			}

		} catch (PayloadException p) {
			throw consider0(p);
		}

		Object[] empty = new Object[(int) ((long) 27665220
				^ 27665220)];

		ChatMessage _tmp = new ChatMessage(this.getTitle(), empty);

		return _tmp;
	}

	/**
	 * Returns the exception unchanged so callers can write throw consider0(p).
	 */
	private static PayloadException consider0(PayloadException ch) {
		return ch;
	}

}
