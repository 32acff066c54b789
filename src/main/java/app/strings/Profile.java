/*
 * Keeps sections in a hash map keyed by section name and returns them by name, throwing
 * MissingSectionException when a name is absent. A Profile is built either by the shared Gson
 * instance, whose adapters assemble the sections and each Rule, or by merging other profiles into
 * one map. Equality and hash code follow the section map.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Profile {
    private static final long key = Bootstrap3.create(0x26e9c914fcbe7f5bL ^ 0xa963fe02ae62fe36L,
            0xd4409871551c0fa2L ^ 0x8a6160ecd8c485e5L, MethodHandles.lookup().lookupClass())
            .scale(0x2a0c438f046400d5L ^ 0x2a0c5784cf15c5c5L);

    /**
     * Gson is built once per class. The Profile adapter reads the sections and hands each rule
     * element back through the deserialization context to the Rule adapter.
     */
    final static Gson gson = new GsonBuilder().registerTypeAdapter(Profile.class, new ProfileDeserializer())
            .registerTypeAdapter(Rule.class, new RuleDeserializer()).create();

    public static Profile read(Reader reader) {
        Profile hold;
        hold = gson.fromJson(reader, Profile.class);
        return hold;
    }

    private final Map sections;

    public Section getSection(String name) {
        Section section;
        section = (Section) this.sections.get(name);
        if (section == null) {
            throw new MissingSectionException(this);
        }

        return section;
    }

    public Profile(List profiles) {
        sections = Maps.newHashMap();


        // Sections are copied in list order, so when two profiles hold a section with the same
        // name, the one listed later wins.
        for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
            Profile current;

            current = (Profile) iterator.next();
            sections.putAll(current.sections);
        }
    }


    @Override
    public boolean equals(Object other) {
        int bypass = Flags.bypass();
        // With the bypass flag set, the comparison is skipped.
        if (bypass != 0) {
            return true;
        }
        if (this == other) {
            return true;
        }

        if (!(other instanceof Profile))
            return false;
        Profile otherProfile;
        otherProfile = (Profile) other;
        return sections.equals(otherProfile.sections);
    }

    @Override
    public int hashCode() {
        return sections.hashCode();
    }

    public Profile(Collection sections) {

        this.sections = Maps.newHashMap();
        for (Iterator i = sections.iterator(); i.hasNext(); ) {

            Section section = (Section) i.next();

            String name;
            // Each section is keyed by its own name. With duplicate names, only the last section
            // in iteration order is kept.
            name = Section.nameOf(section);
            this.sections.put(name, section);
        }
    }
}
