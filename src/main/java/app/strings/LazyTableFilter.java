/*
 * Guava predicate over LazyTable holders that applies the wrapped predicate to each holder's block
 * view.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class LazyTableFilter implements Predicate {

	private static final long seed = Bootstrap3.create(0x25503465c8102821L ^ 0x2f6065027714e802L, 0xd850c71eb0b08d92L ^ 0xcdf36c72349f549eL, MethodHandles.lookup().lookupClass()).scale(0xed1b2b60e2b64cecL ^ 0xed1bdf54f41adaf5L);
	final Predicate predicate;

	LazyTableFilter(Predicate predicate) {
		this.predicate = predicate;
	}

	@Override
	public boolean apply(Object table) {
		return test((LazyTable) table);
	}

	public boolean test(LazyTable table) {
		// A null holder fails. A non-null holder's view may be null while its block is unloaded,
		// and it is passed to the predicate as is.
		return table != null && predicate.apply(table.getView());
	}
}
