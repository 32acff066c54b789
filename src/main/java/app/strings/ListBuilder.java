/*
 * Builds a list tag from child builders, building each child in insertion order; the children's
 * names are ignored.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

/**
 *	A builder that creates a nbt list
 */
class ListBuilder extends NamedBuilder {
	
	/**
	 * Raw list of NamedBuilder children, cast back when building.
	 */
	protected List children = Lists.newArrayList();
	
	public ListBuilder(String name) {
		this.name = name;
	}

	@Override
	public Tag build() {
		
		ListTag data = new ListTag();
		
		for (NamedBuilder child : (List<NamedBuilder>) children) {
			data.add(child.build());
		}
		
		return data;
	}

}
