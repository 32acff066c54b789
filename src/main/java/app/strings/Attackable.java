package app.strings;

/** A creature made of several parts (NamedWidget): a hit on any part is handed to the whole. */
public interface Attackable {
   World getTicker();

   boolean update(NamedWidget part, ExprNode source, float amount);
}
