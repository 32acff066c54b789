/*
 * Interface for a block's property table: put and withRow return a Table. The default methods
 * with, withProperty, get and getBlock are aliases that delegate to put, getValue and getFactory.
 */
package app.strings;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;

public interface Table {

	Table put(Property3 property, Comparable value);

	ImmutableMap toMap();

	Collection values();

	Block getFactory();

	default Block getBlock() {
		return this.getFactory();
	}

	Table withRow(Property3 property);

	Comparable getValue(Property3 property);

	default Table with(Property3 property, Comparable value) {
		return this.put(property, value);
	}

	default Table withProperty(Property3 property, Comparable value) {
		return this.put(property, value);
	}

	default Comparable get(Property3 property) {
		return this.getValue(property);
	}
}
