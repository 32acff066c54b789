/*
 * Declares lookups that a CommandSender drives: searching by query and BlockPos, an index map, a
 * per-sender list and a per-query count.
 */
package app.strings;

import java.util.List;
import java.util.Map;

public interface Catalog {
    List find(CommandSender commandSender, String query, BlockPos blockPos);

    Map getIndex();

    List listFor(CommandSender commandSender);

    int countOf(CommandSender commandSender, String query);
}
