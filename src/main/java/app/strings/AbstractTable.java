/*
 * Base for Table implementations that computes per-instance values (key set, hash, size, count)
 * from the factory Block or Block's static helpers on first request and caches them. Null or
 * negative sentinels mark a value as not yet computed. withRow moves a property to its next value
 * through cycleValue and put, and toString prints the registry name followed by the bracketed
 * property map.
 */
package app.strings;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractTable implements Table {
	
	/**
	 * Shared by all instances; joins the formatted entries with commas in toString.
	 */
	private static final Joiner joiner;
	private static final Function entryFormatter;
	private ResourceIdentifier cachedKeySet;
	private int count;
	private int hash;
	private int cachedSize = -1;
	private static final long seed = Bootstrap3.create(0xf6ffd8734cf967d2L ^ 0x5ef31097a130ac72L, 0xb3f112866e603c6aL ^ 0x1a9bdd21b21759eaL, MethodHandles.lookup().lookupClass()).scale(0x2a1be011009b8e85L ^ 0x2a1b12c997f28bfdL);

	static {
		joiner = Joiner.on(',');
		entryFormatter = new EntryFormatter();
	}

	// Returns the element following the given one, wrapping around to the first
	protected static Object cycleValue(Collection values, Object current) {
		int flags = Flags.flags();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().equals(current)) {
				if (flags != 0) {
					return iterator;
				}
				if (iterator.hasNext()) {
					return iterator.next();
				}
				// For example, values [a, b, c] with current c have no next element, so a fresh
				// iterator yields a.
				return values.iterator().next();
			}
		}
		// If current is absent, the loop has already exhausted the iterator, so this next() throws
		// NoSuchElementException.
		return iterator.next();
	}

	public ResourceIdentifier getKeySet() {
		if (cachedKeySet == null) {
			cachedKeySet = (ResourceIdentifier) Block.registry.getByValue(getFactory());
		}
		return cachedKeySet;
	}

	public AbstractTable() {
		// -1 marks hash and count as not yet computed; a negative result from a lookup is
		// recomputed on every call.
		hash = -1;
		count = -1;
		cachedKeySet = null;
	}

	public int computeHash() {
		if (hash < 0) {
			hash = Block.indexOf(this);
		}
		return hash;
	}

	@Override
	public String toString() {
		int flags = Flags.flags();
		StringBuilder builder = new StringBuilder();
		StringBuilder result = builder.append(Block.registry.getByValue(getFactory()));
		if (flags == 0) {
			if (!toMap().isEmpty()) {
				builder.append("[");
				joiner.appendTo(builder, Iterables.transform(toMap().entrySet(), entryFormatter));
				builder.append("]");
			}
			result = builder;
		}
		return result.toString();
	}

	public int getSize() {
		if (cachedSize < 0) {
			cachedSize = Block.idOf(getFactory());
		}
		return cachedSize;
	}

	@Override
	public Table withRow(Property3 property) {
		// Reads the property's current value, picks the one after it, and returns whatever put
		// produces for that value.
		return put(property, (Comparable) cycleValue(property.getValues(), getValue(property)));
	}

	public int getCount() {
		if (count < 0) {
			count = getFactory().getPowerLevel(this);
		}
		return count;
	}

	public ImmutableTable createTable() {
		return null;
	}

}
