/*
 * Builds a compound tag in which each child builder's result is stored under that child's name.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

/**
 *	Creates an nbt compound
 */
class MapBuilder extends NamedBuilder {

	/**
	 * Raw list of NamedBuilder children, cast back in build.
	 */
	protected List children = Lists.newArrayList();
	
	public MapBuilder(String name) {
		this.name = name;
	}
	
	@Override
	public Tag build() {
		CompoundTag data = new CompoundTag();
		
		for (NamedBuilder child : (List<NamedBuilder>) children) {
			data.put(child.name, child.build());
		}
		return data;
	}
}
