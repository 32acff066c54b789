package app.strings;

class AdapterEntry {
   final Settings2 owner;
   final NamedDeserializer adapter;
   final Class type;

   AdapterEntry(Settings2 o, NamedDeserializer a, Class t) {
      this.owner = o;
      this.adapter = a;
      this.type = t;
   }
}
