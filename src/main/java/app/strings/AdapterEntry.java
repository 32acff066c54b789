/*
 * Bundles a NamedDeserializer with the GsonRegistry owning it and its target Class, in fields
 * fixed at construction.
 */
package app.strings;

class AdapterEntry {
   final GsonRegistry owner;
   final NamedDeserializer adapter;
   final Class type;

   AdapterEntry(GsonRegistry o, NamedDeserializer a, Class t) {
      this.owner = o;
      this.adapter = a;
      this.type = t;
   }
}
