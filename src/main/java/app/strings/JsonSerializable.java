package app.strings;

import com.google.gson.JsonObject;

/**
 * Base object for serializable objects.
 */

public class JsonSerializable
{
    // Attributes
    private final Object profile;

    // Constructor

    /**
     * Construct the base object from the base object.
     * 
     * @param profile an object to encapsulate.
     */

    public JsonSerializable(Object profile)
    {
        this.profile = profile;
    }

    /**
     * Serialize an object to JSON.
     * 
     * @param json a JsonObject into which to add a profile object.
     */

    protected void serialize( JsonObject json )
    {
    }

    /**
     * Always false for this base type.
     */

    boolean isActive()
    {
        return false;
    }

    /**
     * Construct the base object from a wrapped profile and a JSON object.
     * 
     * @param profile a wrapped profile object.
     * @param json    a JSON object.
     */

    protected JsonSerializable(Object profile, JsonObject json )
    {
        this.profile = profile;
    }

    /**
     * Get the attached profile.
     * 
     * @return the wrapped profile object.
     */

    Object getProfile()
    {
        return profile;
    }
}
