/*
 * Raw ArrayList subtype that adds no behaviour of its own.
 */
package app.strings;

import java.util.ArrayList;

class EntityList extends ArrayList {
}
