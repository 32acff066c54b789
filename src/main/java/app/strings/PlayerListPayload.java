package app.strings;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A ban of an address: when and by whom it was made, when it ends (never, without a date) and why. */
public class PlayerListPayload extends JsonSerializable {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    public PlayerListPayload(String address, Date created, String source, Date expires, String reason) {
        super(address);
        this.created = created == null ? new Date() : created;
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public PlayerListPayload(JsonObject json) {
        this(text(json, "ip"), date(json, "created"), text(json, "source"), date(json, "expires"), text(json, "reason"));
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : null;
    }

    // A date as written by serialize; "forever" and what doesn't parse give null.
    private static Date date(JsonObject json, String name) {
        try {
            return json.has(name) ? DATE_FORMAT.parse(json.get(name).getAsString()) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    boolean isActive() {
        return this.expires != null && this.expires.before(new Date());
    }

    @Override
    protected void serialize(JsonObject json) {
        if (this.getProfile() == null) {
            return;
        }
        json.addProperty("ip", (String) this.getProfile());
        json.addProperty("created", DATE_FORMAT.format(this.created));
        json.addProperty("source", this.source);
        json.addProperty("expires", this.expires == null ? "forever" : DATE_FORMAT.format(this.expires));
        json.addProperty("reason", this.reason);
    }
}
