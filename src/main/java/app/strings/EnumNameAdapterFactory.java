/*
 * Gson adapter factory that turns every enum type into an adapter writing each constant as its
 * lower-cased name and reading strings back by looking them up among those names. For a non-enum
 * type it returns null, so Gson moves on to other factories. The name map is built once per enum
 * type when the adapter is created, and both directions go through the same enumName method, so
 * the written form and the lookup key always match. A JSON null reads as null, and a string that
 * matches no constant also reads as null.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Locale;

public class EnumNameAdapterFactory implements TypeAdapterFactory {
   private static boolean assertionsOff;
   /**
    * Class-wide value that each method turns into its local key by XOR with its own constant.
    */
   private static final long seed = Bootstrap3.create(0x91669a24c05e5764L ^ 0x2c5cf5325b155dadL, 0xe026f4aafea0ddf0L ^ 0x3081fad1c354ec12L, MethodHandles.lookup().lookupClass()).scale(0xed9af95d3d716920L ^ 0xed9aa249df33245aL);

   /**
    * Gson calls this once per requested type and caches the adapter, so the name map below is
    * built once per enum class.
    */
   public TypeAdapter create(Gson gson, TypeToken token) {
      long key = seed ^ (0x3d033db4295a1e36L ^ 0x3d033dea75eb50beL);
      Class rawType = token.getRawType();

      try {
         // Returning null is the TypeAdapterFactory contract for "not handled here", which lets
         // other factories or Gson's defaults serialize the type.
         if(!rawType.isEnum()) {
            return null;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // Maps each lower-cased name to its constant; two constants whose names differ only in case
      // get the same key, and the one declared later replaces the earlier one.
      HashMap names = Maps.newHashMap();
      Object[] constants = rawType.getEnumConstants();
      int count = constants.length;
      int index = (int)(-1594184988L ^ -1594184988L);

      while(index < count) {
         Object constant = constants[index];
         // Uses the same naming as write, so a constant FIRE_ARROW is stored under "fire_arrow"
         // and reading "fire_arrow" returns it.
         names.put(this.enumName(constant), constant);
         ++index;
      }

      return new TypeAdapter() {
         private static final long seed = Bootstrap3.create(0xabada60747b71fbeL ^ 0xc876e96833cd7f17L, 0x33d07f09438ce8fdL ^ 0x503de87d2d9d301eL, MethodHandles.lookup().lookupClass()).scale(0x5071020ad26de387L ^ 0x50717e0150cc0ce1L);
         private static boolean assertionsOff;

         public Object read(JsonReader reader) throws IOException {
            long key = seed ^ (0x4b2a9fbe0f846f1fL ^ 0x4b2adc8c1a6ec9e7L);
            int state = Flags.branchState();
            Object token = reader.peek();
            if(state != 0) {
               return token;
            }

            // A JSON null has to be consumed with nextNull before returning, or the reader would
            // stay on that token.
            if(token == JsonToken.NULL) {
               if(assertionsOff) {
                  throw null;
               }

               reader.nextNull();
               return null;
            }

            // JsonReader.nextString also accepts a number token as text; a string with no matching
            // name yields null from the map.
            return names.get(reader.nextString());
         }

         public void write(JsonWriter writer, Object value) throws IOException {
            long key = seed ^ (0xb19a6869533c2037L ^ 0xb19a7afc9cc731e8L);
            int state = Flags.branchState();
            // A null value is written as JSON null instead of being passed to enumName, which
            // would call toString on it.
            if(state == 0 && value == null) {
               if(assertionsOff) {
                  throw null;
               }

               writer.nullValue();
               if(assertionsOff) {
                  throw null;
               }

               return;
            }

            // Writes the same lower-cased name that the read map uses as its key.
            writer.value(EnumNameAdapterFactory.this.enumName(value));
            if(assertionsOff) {
               throw null;
            }
         }
      };
   }

   /**
    * Gives the lower-cased name of an enum constant, or of toString for other values; create and
    * the adapter's write both use it.
    */
   private String enumName(Object value) {
      long key = seed ^ (0x1c49c3a14c22c258L ^ 0x1c49b9e6a588c41dL);
      int state = Flags.branchState();
      Object target = value;

      try {
         if(state == 0 && target instanceof Enum) {
            if(assertionsOff) {
               throw null;
            }

            String name = ((Enum)value).name().toLowerCase(Locale.US);
            if(assertionsOff) {
               throw null;
            }

            return name;
         }
      } catch (PayloadException e) {
         throw unwrap(e);
      }

      // Fallback for values that are not Enum instances.
      return target.toString().toLowerCase(Locale.US);
   }

   /**
    * Returns the exception unchanged so callers can write "throw unwrap(e)".
    */
   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }
}
