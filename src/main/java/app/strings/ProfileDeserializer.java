/*
 * Turns a JSON object into a Profile. The sections object is found under a key string that the
 * static initializer produces by DES/CBC decryption, using a key derived from a per-class long; if
 * that decryption fails, the class fails to load. Each entry of that object becomes a Section
 * named by the entry key. Each entry value, either one object or an array of them, is passed back
 * to the Gson context to build Rule instances. deserialize forwards to parseProfile, which wraps
 * the collected sections in a Profile keyed by name.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProfileDeserializer implements JsonDeserializer {

    protected List readSections(JsonDeserializationContext context, JsonObject containerObject) {


        JsonObject sectionsObject;
        // The field is looked up with sectionsKey, which the static initializer sets during class
        // initialization, before any instance method can run.
        sectionsObject = JsonFields.requireObject(containerObject, sectionsKey);

        ArrayList sections;
        sections = Lists.newArrayList();

        // Entries are visited in the JsonObject's own order, and the returned list keeps that
        // order.
        for (Iterator iterator = sectionsObject.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry sectionEntry;
            sectionEntry = (Map.Entry) iterator.next();
            Section parsedSection;

            parsedSection = this.readSection(context, sectionEntry);
            sections.add(parsedSection);
        }

        return sections;
    }

    protected Section readSection(JsonDeserializationContext context, Map.Entry sectionEntry) {


        String sectionName;
        sectionName = (String) sectionEntry.getKey();

        ArrayList rules;

        rules = Lists.newArrayList();
        JsonElement value;
        value = (JsonElement) sectionEntry.getValue();
        // A value that is not an array is read as one rule and gives a one-element list. An empty
        // array gives a section with no rules.
        boolean isArray = value.isJsonArray();
        if (isArray) {
            for (Iterator iterator = value.getAsJsonArray().iterator(); iterator.hasNext(); ) {

                JsonElement element;
                element = (JsonElement) iterator.next();
                Rule deserializedRule;

                deserializedRule = context.deserialize(element, Rule.class);
                rules.add(deserializedRule);
            }
        } else {

            rules.add((Rule) context.deserialize(value, Rule.class));
        }

        return new Section(sectionName, rules);
    }

    private static final long key = Bootstrap3.create(0x228c3dc5580a9d04L ^ 0xc465773bc3edffaeL,
            0x3689c31632590df6L ^ 0x2274af5f29da58ddL, MethodHandles.lookup().lookupClass())
            .scale(0xf99a3a2f89836731L ^ 0xf99a8165738bdfc3L);

    private static final String sectionsKey;

    // Decrypts the key of the sections object.
    static {
        try {
            long seed = key ^ (0x2ad559902b132e1L ^ 0x2ad7c1e5f56767aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The 64-bit seed is split big-endian into the eight DES key bytes. Byte i is taken by
            // shifting left 8*i bits and then right 56, so seed 0x0102030405060708 gives bytes 01
            // through 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            sectionsKey = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // rethrow uses an erased generic cast, so the original Throwable, checked or not,
            // escapes unchanged as the cause of the failed initialization.
            throw rethrow(thrown);
        }
    }

    public Profile parseProfile(JsonElement element, Type type, JsonDeserializationContext context) {
        JsonObject containerObject;

        containerObject = element.getAsJsonObject();

        List sections;
        sections = this.readSections(context, containerObject);
        return new Profile((Collection) sections);
    }

    // Decodes the modified UTF-8 form of the decrypted bytes.
    private static String decodeBytes(byte[] data) {
        // Each input byte yields at most one char, so a buffer of the input length is always large
        // enough, and count records how many chars were written.
        int count = 0;
        int length = data.length;
        char[] buffer = new char[length];
        int j = 0;

        while (j < length) {
            int ch = 0xFF & data[j];
            // Bytes below 0xC0 map straight to a char. A lead byte from 0xC0 to 0xDF starts a
            // two-byte form: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
            if (ch < 0xC0) {
                buffer[count++] = (char) ch;
            } else if (ch < 0xE0) {
                char high = (char) ((char) (ch & 0x1F) << 6);
                j++;
                buffer[count++] = (char) (high | (char) (data[j] & 0x3F));
            } else if (j < length - 2) {
                char high = (char) ((char) (ch & 0x0F) << 12);
                j++;
                char middle = (char) (high | (char) (data[j] & 0x3F) << 6);
                j++;
                buffer[count++] = (char) (middle | (char) (data[j] & 0x3F));
            }
            j++;
        }

        return new String(buffer, 0, count);
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return parseProfile(jsonElement, type, jsonDeserializationContext);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
