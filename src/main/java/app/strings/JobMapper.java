/*
 * Guava Function whose apply casts to Job and calls toTransform.
 */
package app.strings;

import com.google.common.base.Function;

public interface JobMapper extends Function {
	@Override default Object apply(Object t) {
		return toTransform((Job) t);
	}
	TransformImpl toTransform(Job t);
}
