/*
 * Turns a block into a map of entries, which AbstractMapper keys by state.
 */
package app.strings;

import java.util.Map;

public interface Mapper
{
   Map map(final Block p0);
}
