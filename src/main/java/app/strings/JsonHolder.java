/*
 * Lets an object hold a Gson JsonElement with a getter and setter.
 */
package app.strings;

import com.google.gson.JsonElement;

public interface JsonHolder {
   void setJson(JsonElement json);

   JsonElement getJson();
}
