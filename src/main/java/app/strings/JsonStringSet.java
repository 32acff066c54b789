/*
 * Keeps a set of strings that converts to and from a JSON array, with every set operation
 * forwarded to an internal HashSet. setJson adds the string form of each array element, and
 * getJson writes the current items out as string primitives.
 */
package app.strings;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Sets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Set;

public class JsonStringSet extends ForwardingSet implements JsonHolder {
   private final Set items = Sets.newHashSet();
   public static boolean assertionsDisabled;
   private static final long key = Bootstrap3.create(0x7d8b45d4ad760bbL ^ 0x4d2f9eea725bfc7aL, 0x5ec4c34ed6f0b313L ^ 0xf5e7e973dbb69a5dL, MethodHandles.lookup().lookupClass()).scale(0xe5daa9a2b47fdd7aL ^ 0xe5dae24a3e1cc834L);

   @Override
   public void setJson(JsonElement json) {
      long key2 = key ^ (0x720a76d04d92e455L ^ 0x720a0ef68e171e8cL);
      // Input that is not an array leaves the set unchanged; existing items are never cleared, so
      // repeated calls accumulate.
      if (!json.isJsonArray()) {
         return;
      }
      if (assertionsDisabled) {
         throw null;
      }

      for (Iterator iterator = json.getAsJsonArray().iterator(); iterator.hasNext();) {
         JsonElement ks = (JsonElement)iterator.next();
         // A number element such as 3 is stored as the string "3", and duplicates collapse into
         // one item.
         this.add(ks.getAsString());
      }
   }

   private static PayloadException rethrow(PayloadException failure) {
      return failure;
   }

   @Override
   public JsonElement getJson() {
      long key2 = key ^ (0x4283d4fcaa1a8c42L ^ 0x4283fd96fecea412L);
      JsonArray arr = new JsonArray();

      for (Iterator iterator = this.iterator(); iterator.hasNext();) {
         // Every item must be a String for this cast to succeed.
         String it = (String)iterator.next();
         arr.add(new JsonPrimitive(it));
      }

      return arr;
   }

   @Override
   protected Set delegate() {
      return this.items;
   }
}
