package app.strings;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list entry that records when it was made, by whom, why, and when it runs out (never when the
 * end date is null). Its dates are written to JSON in one fixed format.
 */
public class TimedEntry extends JsonSerializable {
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
   private final Date created;
   private final String source;
   private final Date expires;
   private final String reason;

   public TimedEntry(Object value, Date created, String source, Date expires, String reason) {
      super(value);
      this.created = created == null ? new Date() : created;
      this.source = source;
      this.expires = expires;
      this.reason = reason;
   }

   protected TimedEntry(Object value, JsonObject json) {
      super(value, json);
      this.created = readDate(json, "created", new Date());
      this.source = json.has("source") ? json.get("source").getAsString() : null;
      this.expires = readDate(json, "expires", null);
      this.reason = json.has("reason") ? json.get("reason").getAsString() : null;
   }

   private static Date readDate(JsonObject json, String member, Date fallback) {
      if (!json.has(member)) {
         return fallback;
      }
      try {
         return DATE_FORMAT.parse(json.get(member).getAsString());
      } catch (ParseException e) {
         return fallback;
      }
   }

   // An entry counts as active once its end date has passed, so that the list drops it.
   @Override
   boolean isActive() {
      return this.expires != null && this.expires.before(new Date());
   }

   @Override
   protected void serialize(JsonObject json) {
      json.addProperty("created", DATE_FORMAT.format(this.created));
      json.addProperty("source", this.source);
      if (this.expires != null) {
         json.addProperty("expires", DATE_FORMAT.format(this.expires));
      }
      json.addProperty("reason", this.reason);
   }
}
