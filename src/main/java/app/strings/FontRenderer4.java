/*
 * Times nested, named sections and turns the totals into percentage reports. start pushes a
 * section path and a System.nanoTime() value onto two parallel stacks, and stop pops them and adds
 * the elapsed nanoseconds to a map keyed by that path. summarize reads the map to build sorted
 * ProfileEntry rows for one section's children, then scales every stored total down to 95% so
 * older work fades. start also switches PerfGraph timers and the RenderState.enabled flag when the
 * section name matches certain string constants. Those constants are kept DES-encrypted: the
 * static initializer decrypts a table, and each decodeStringN method reaches decrypt through its
 * own call site, which caches the result once resolved.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FontRenderer4
{
    /**
     * Copied into enabled at construction, on every reset and at the start of every summarize
     * call, so changing it takes effect at those points.
     */
    public boolean defaultEnabled = true;
    /**
     * start and stop record nothing unless this is true; no code in this class assigns it.
     */
    public boolean active;
    /**
     * Stack of full section paths, one per open start, with the innermost section last; stop
     * restores currentName from its new top.
     */
    private final List names = Lists.newArrayList();
    /**
     * Parallel stack of start timestamps in nanoseconds; it stays the same length as names as long
     * as every start is matched by one stop.
     */
    private final List startTimes = Lists.newArrayList();
    /**
     * Accumulated nanoseconds per full section path; stop adds to it and summarize multiplies
     * every value by 950/1000.
     */
    private final Map timings = Maps.newHashMap();
    /**
     * Path of the innermost open section. start extends it, and stop replaces it with the parent
     * path or the empty path.
     */
    private String currentName = "";
    private boolean enabled = defaultEnabled;
    private static final Logger logger;
    private static final String[] strings, encryptedStrings;
    /**
     * Static initializers run in textual order, so this value is set before the static block below
     * reads it; each method XORs it with its own constant to form keys.
     */
    private static final long keySeed = Bootstrap3.create(0x0329024C1341DA8FL, 0xEFA29CBCC5DCCA0EL, MethodHandles.lookup().lookupClass()).scale(0x06BC1ED25F89L);
    static
    {
        try
        {
            // j is both the DES key for the table below and the value XORed into the keys for the
            // constants resolved at the end of this block.
            final long j = keySeed ^ 0x155C3246ED21L;
            // Must exist before any decodeStringN call, because decrypt reads it and the decodes
            // at the end of this block reach decrypt.
            threadBuffers = new HashMap(13);
            final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits j into 8 big-endian bytes: byte 0 is the top 8 bits, and byte i is (j << 8i)
            // >>> 56. For j = 0x0102030405060708 the key bytes are 01 02 03 04 05 06 07 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(j >>> 56);
            for(int i=1; i<8; ++i)
            {
                keyBytes[i] = (byte)(j << (i * 8) >>> 56);
            }
            final SecretKey key = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // The IV is eight zero bytes, the same IV decrypt uses for its second pass.
            decipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            // One slot per table entry; strings below has the same size, and decrypt uses one
            // index into both.
            final String[] decoded = new String[22];
            int count = 0;
            // two blocks of encrypted chunks; the length of each following chunk is stored in the character before it
            String data = "";
            int dataLength = data.length();
            // The first chunk of the first block is 32 characters. Because i starts at -1 and is
            // incremented first, the chunk is read from offset 0.
            int step = 32;
            int i = -1;
            boolean lastBlock = false;
            while(true)
            {
                ++i;
                // ISO-8859-1 turns each char back into one byte. The result is still ciphertext
                // for the second pass in decrypt, which uses a per-call key; intern lets equal
                // entries share one instance.
                decoded[count++] = bytesToString(decipher.doFinal(data.substring(i, i + step).getBytes("ISO-8859-1"))).intern();
                // After a chunk, i points at the length char of the next chunk; the following ++i
                // skips it. With a 32-char chunk, the next length sits at offset 32 and the next
                // chunk starts at 33.
                if((i += step) < dataLength)
                {
                    step = data.charAt(i);
                    continue;
                }
                // When the first block runs out, the loop switches once to the second block, whose
                // first chunk is 16 chars; lastBlock ends the loop when the second block is used
                // up.
                if(lastBlock)
                {
                    break;
                }
                data = "";
                dataLength = data.length();
                step = 16;
                i = -1;
                lastBlock = true;
            }
            encryptedStrings = decoded;
            // Cache of fully decrypted constants, filled lazily by decrypt; a null slot means the
            // entry has not been decrypted yet.
            strings = new String[22];
            prefix = decodeString0(0x36B8, 0x1260909F599E4E58L ^ j);
            suffix = decodeString1(0x5AF0, 0x6870CC0666012212L ^ j);
            separator = decodeString2(0x647A, 0x0A07F7B102FD9C94L ^ j);
            warnText = decodeString3(0x6739, 0x71FCECBEB9711FD5L ^ j);
            label = decodeString4(0x4158, 0x5F905B03E747B9BFL ^ j);
            logger = LogManager.getLogger();
            // Only the hash is stored. start compares hashes first and then decodes and calls
            // equals, so a hash collision alone cannot trigger a branch.
            startHash = decodeString5(0xABF, 0x7B817C2414C7724EL ^ j).hashCode();
            pauseHash = decodeString6(0x2D64, 0x3CF82F1C8FE4D594L ^ j).hashCode();
            resetHash = decodeString7(0x2A7D, 0x328A3E0D8F92D297L ^ j).hashCode();
            summaryHash = decodeString8(0x7505, 0x0A9AFEA2C8E30DF7L ^ j).hashCode();
            stopHash = decodeString9(0x050E, 0x5BEAA28432E2FDEAL ^ j).hashCode();
        }
        catch (Throwable e) {throw rethrow(e);}
    }

    /**
     * Runs on the first call through a call site made by bootstrap. It decrypts the constant, then
     * retargets the site to a handle that ignores its (int, long) arguments and returns that
     * string, so later calls skip decrypt and ignore whatever index and key they pass.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] argt)
    {
        final String value = decrypt(((Integer) argt[0]).intValue(), ((Long) argt[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments at position 0 makes the constant handle accept (int, long), matching the
        // site type, so setTarget accepts it.
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is bootstrapConstant with
     * lookup, the site itself and name bound in front. The call's own arguments are collected into
     * one Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        final MutableCallSite site = new MutableCallSite(type);
        try
        {
            // asCollector gathers all of the site's parameters (int and long for stringSiteType)
            // into the trailing Object[] argt.
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments adapts the Object result of bootstrapConstant to the site's
            // String return type, and unboxes nothing else.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch (Exception e)
        {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Returns the constant for slot i ^ (j & 0x7FFF) ^ 0x49D1 in the 0..21 table, decrypting it
     * with key j on first use. For example, if j & 0x7FFF equals 0x49D1, the slot is i. A slot
     * outside the table throws ArrayIndexOutOfBoundsException, which is rethrown unchanged.
     */
    private static String decrypt(final int i, final long j)
    {
        try
        {
            final int arrayIndex = i ^ (int) (j & 0x7FFF) ^ 0x49D1;
            // Each slot is decrypted at most once on this path; after that the cached string is
            // returned whatever key is passed.
            if (strings[arrayIndex] == null)
            {
                Object[] attribs;
                try
                {
                    // Cipher objects keep state between init and doFinal, so each thread id gets
                    // its own Cipher, key factory and IV, created on its first miss and reused
                    // later.
                    final Long key = Thread.currentThread().getId();
                    attribs = (Object[]) threadBuffers.get(key);
                    if (attribs == null)
                    {
                        attribs = new Object[3];
                        attribs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        attribs[1] = SecretKeyFactory.getInstance("DES");
                        attribs[2] = new IvParameterSpec(new byte[8]);
                        threadBuffers.put(key, attribs);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("", e);
                }
                // Same big-endian byte layout as the key built in the static initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(j >>> 56);
                for(int i2=1; i2<8; ++i2)
                {
                    keyBytes[i2] = (byte)(j << (i2 * 8) >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key2 = ((SecretKeyFactory) attribs[1]).generateSecret(keySpec);
                ((Cipher) attribs[0]).init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) attribs[2]);
                // ISO-8859-1 maps each char 0..255 back to exactly one byte, which recovers the
                // ciphertext bytes stored in the table.
                final byte[] data = encryptedStrings[arrayIndex].getBytes("ISO-8859-1");
                strings[arrayIndex] = bytesToString(((Cipher) attribs[0]).doFinal(data));
            }
            return strings[arrayIndex];
        }
        catch (Throwable e) {throw rethrow(e);}
    }

    public FontRenderer4()
    {
    }

    /**
     * Opens a section, after first checking the name against five constants. Three of them drive
     * PerfGraph timers, and two set RenderState.enabled. Those checks run even when recording is
     * off.
     */
    public void start(final String section)
    {
        // Per-method seed; each decodeString call below XORs it with its own constant to form that
        // call's key.
        final long seed = keySeed ^ 0x64E1BC2751F6L;
        try
        {
            if (PerfGraph.isEnabled())
            {
                // The int compare rejects most names cheaply; equals runs only on a hash match.
                final int hash = section.hashCode();
                if (hash == startHash && section.equals(decodeString10(0x1826, 0x5618FAEE8863DC02L ^ seed)))
                {
                    PerfGraph.gameTimer.begin();
                }
                else if (hash == pauseHash && section.equals(decodeString11(0x749B, 0x5F199024B27DB0AAL ^ seed)) && Config.isDrawTimingEnabled())
                {
                    PerfGraph.gameTimer.end();
                    PerfGraph.drawTimer.begin();
                }
                else if (hash == resetHash && section.equals(decodeString12(0x7238, 0x0BABE2DA595F3604L ^ seed)))
                {
                    PerfGraph.drawTimer.end();
                }
            }

            // Render toggling runs on its own flag, independent of PerfGraph.isEnabled().
            if (Config.isRenderToggleEnabled())
            {
                final int hash = section.hashCode();
                if (hash == summaryHash && section.equals(decodeString13(0x200C, 0x0B684E91C84C6432L ^ seed)))
                {
                    RenderState.enabled = false;
                }
                else if (hash == stopHash && section.equals(decodeString14(0x22B7, 0x07AF56593D3BE695L ^ seed)))
                {
                    RenderState.enabled = true;
                }
            }

            // Recording needs both enabled and active; when either is false, neither stack
            // changes.
            if (!enabled)
            {
                return;
            }

            if (!active)
            {
                return;
            }

            // A nested section extends the parent path instead of replacing it, so each timings
            // key holds its whole chain of parents.
            if (currentName.length() > 0)
            {
                this.currentName += "";
            }

            this.currentName += section;
            // Pushes the path and the time together. stop pops both, which keeps the two stacks
            // aligned.
            names.add(this.currentName);
            startTimes.add(System.nanoTime());
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Closes the innermost open section and adds its elapsed time to that section's full path.
     * With enabled and active set, calling stop with no open section calls remove(-1) on an empty
     * list, which throws IndexOutOfBoundsException.
     */
    public void stop()
    {
        final long seed = keySeed ^ 0x1211BD0E5A3FL;
        try
        {
            if (!enabled || !active)
            {
                return;
            }

            final long curSys = System.nanoTime();
            final long startTime = (Long) startTimes.remove(startTimes.size() - 1);
            names.remove(names.size() - 1);
            // currentName still names the section being closed here, so the time is added to that
            // path; it is moved to the parent only at the end.
            final long compDiff = curSys - startTime;
            if (timings.containsKey(currentName))
            {
                timings.put(currentName, (Long) timings.get(currentName) + compDiff);
            }
            else
            {
                timings.put(currentName, compDiff);
            }

            // 100 ms in nanoseconds
            if (compDiff > 100000000L)
            {
                logger.warn(decodeString15(0x1C5C, 0x0CCE1E8C177BD3AAL ^ seed) + currentName + decodeString16(0x2288, 0x025C0B47D2F96D7BL ^ seed) + compDiff / 1000000.0D + decodeString17(0x0B8A, 0x01879BDD2758C460L ^ seed));
            }

            // Restores the parent path from the new top of names, or the empty path when nothing
            // is open.
            this.currentName = (names.isEmpty() ? "" : (String) names.get(names.size() - 1));
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Builds a report for the direct children of section. Mode 0, from Flags.summaryFlag(), gives
     * the full report; any other mode skips the child scan and only decays at most one entry.
     * Returns null when recording is not active, so callers must handle null.
     */
    public List summarize(String section)
    {
        final long seed = keySeed ^ 0xBD2238CE59L;
        try
        {
            final int mode = Flags.summaryFlag();
            // Resets enabled from defaultEnabled on each call, so a report also re-enables or
            // disables recording.
            this.enabled = defaultEnabled;
            boolean check = this.enabled;

            if (mode == 0)
            {
                if (!check)
                {
                    // When disabled, the report is one entry with both percentages 0.
                    return new ArrayList<>(Arrays.asList(new ProfileEntry(decodeString18(0x6608, 0x2C5148E3FCC6BD93L ^ seed), 0.0D, 0.0D)));
                }
                check = active;
                if (!check)
                {
                    return null;
                }
                // check now says whether the root key has a total; when it doesn't,
                // rootTimeElapsed starts at 0 and is raised below.
                check = timings.containsKey(decodeString19(0x6EE8, 0x5BF593851A963575L ^ seed));
            }

            long rootTimeElapsed = check ? (Long) timings.get(decodeString20(0x6EE8, 0x5BF593851A963575L ^ seed)) : 0L;

            // In mode 0, -1 marks a section with no recorded time, so it never raises the total
            // below.
            final long sectionTimeElapsed = mode != 0 || timings.containsKey(section) ? (Long) timings.get(section) : -1L;

            final List profileEntries = Lists.newArrayList();

            if (mode == 0 && section.length() > 0)
            {
                section = section + "";
            }

            long totalTimeElapsed = 0L;

            // Sums the times of keys that start with section, are longer than it and pass the
            // indexOf test. These are the entries listed below as children.
            for (final String key : (Set<String>) timings.keySet())
            {
                final int length = key.length();
                if (mode == 0 && length > section.length() && key.startsWith(section) && key.indexOf("", section.length() + 1) < 0)
                {
                    totalTimeElapsed += (Long) timings.get(key);
                }
                // In any other mode the loop stops after the first key, so the total stays 0.
                if (mode != 0)
                {
                    break;
                }
            }

            // Keeps the children's sum before it is raised, so the unaccounted remainder can be
            // reported later.
            final float totalAtStart = (float) totalTimeElapsed;

            if (mode == 0)
            {
                // The total is at least the section's own time, and the root is at least the
                // total, which keeps both percentages at 100 or below. Example: children 30,
                // section 50, root 40 gives a total of 50 and a root of 50.
                if (totalTimeElapsed < sectionTimeElapsed)
                {
                    totalTimeElapsed = sectionTimeElapsed;
                }
                if (rootTimeElapsed < totalTimeElapsed)
                {
                    rootTimeElapsed = totalTimeElapsed;
                }
            }
            else if (totalTimeElapsed < sectionTimeElapsed)
            {
                rootTimeElapsed = totalTimeElapsed;
            }

            Iterator iterator = timings.keySet().iterator();
            int keyLength = 0;
            boolean stoppedEarly = false;
            while (iterator.hasNext())
            {
                final String s = (String) iterator.next();
                keyLength = s.length();
                if (mode != 0)
                {
                    stoppedEarly = true;
                    break;
                }
                if (keyLength <= section.length() || !s.startsWith(section) || s.indexOf("", section.length() + 1) >= 0)
                {
                    continue;
                }

                // d0 is the child's share of the section total, and d1 its share of the root. With
                // time 25, total 50 and root 200, that gives 50% and 12.5%. The label drops the
                // section prefix.
                final long time = (Long) timings.get(s);
                final double d0 = time * 100.0D / totalTimeElapsed;
                final double d1 = time * 100.0D / rootTimeElapsed;
                profileEntries.add(new ProfileEntry(s.substring(section.length()), d0, d1));
            }

            // recorded times slowly fade so older sections weigh less
            if (stoppedEarly)
            {
                if (keyLength != 0)
                {
                    final String s = (String) iterator.next();
                    timings.put(s, (Long) timings.get(s) * 950L / 1000L);
                    return profileEntries;
                }
            }
            else
            {
                iterator = timings.keySet().iterator();
                while (iterator.hasNext())
                {
                    final String s = (String) iterator.next();
                    // Integer math truncates: 1000 becomes 950, but 19 becomes 18, and a total
                    // below 20 shrinks by one each call until it reaches 0.
                    timings.put(s, (Long) timings.get(s) * 950L / 1000L);
                }
            }

            // Reports the part of the total not covered by any child. With total 50, children 30
            // and root 50, the remainder is 20, which is 40% of both.
            if (mode == 0 && totalTimeElapsed > totalAtStart)
            {
                profileEntries.add(new ProfileEntry(decodeString21(0x47B4, 0x7EB883F335091C2DL ^ seed), (totalTimeElapsed - totalAtStart) * 100.0D / totalTimeElapsed, (totalTimeElapsed - totalAtStart) * 100.0D / rootTimeElapsed));
            }

            // Sorting uses ProfileEntry.compareTo, so the largest share comes first. The section's
            // own header row is then put at index 0, outside the sort.
            Collections.sort(profileEntries);
            profileEntries.add(0, new ProfileEntry(section, 100.0D, totalTimeElapsed * 100.0D / rootTimeElapsed));
            return profileEntries;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Decodes UTF-8-style bytes into chars. Bytes below 0xC0 become one char each, 0xC0 to 0xDF
     * start a two-byte sequence, and higher bytes start a three-byte sequence only when at least
     * two bytes follow. A three-byte lead without two following bytes is dropped.
     */
    private static String bytesToString(byte[] b)
    {
        char[] chars = new char[b.length];
        int length = 0;
        for(int i=0; i<b.length; ++i)
        {
            int value = b[i] & 0xFF;
            if(value < 0xC0)
            {
                chars[length++] = (char)value;
            }
            else if(value < 0xE0)
            {
                // Takes 5 bits from the lead byte and 6 from the next byte. For example, 0xC3 0xA9
                // gives (0x03 << 6) | 0x29 = 0xE9.
                chars[length++] = (char)((char)(value & 0x1F) << 6 |
                (char)(b[++i] & 0x3F));
            }
            else if(i < b.length - 2)
            {
                chars[length++] = (char)((char)(value & 0x0F) << 12 |
                (char)(b[++i] & 0x3F) << 6 |
                (char)(b[++i] & 0x3F));
            }
        }
        return new String(chars, 0, length);
    }

    /**
     * Returns the innermost open path, or a decoded constant when no section is open.
     */
    public String currentSection()
    {
        final long seed = keySeed ^ 0x1B5608269E1DL;
        try
        {
            return names.size() == 0 ? decodeString22(0x5087, 0x5BE436BEB1E55B54L ^ seed) : (String) names.get(names.size() - 1);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Closes the current section, then opens name as its sibling under the same parent, but only
     * when enabled. When active is false, stop records nothing, while start still runs its name
     * checks.
     */
    public void switchTo(String name)
    {
        try
        {
            if (!enabled)
            {
                return;
            }

            stop();
            start(name);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Clears the totals, the path stack and the current path, and re-reads defaultEnabled. Any
     * open section's timestamps are left on startTimes.
     */
    public void reset()
    {
        timings.clear();
        this.currentName = "";
        names.clear();
        this.enabled = defaultEnabled;
    }

    /**
     * Hashes of decrypted constants, set in the static block and compared in start.
     */
    private static final int summaryHash, stopHash, startHash, resetHash, pauseHash;
    private static final String warnText;
    private static final String label;
    private static final String prefix, suffix, separator;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple for
     * decrypt.
     */
    private static final Map threadBuffers;

    /**
     * A memoized linkage result, either a value or a LinkageError, held in one of 25 shared slots.
     * Slot 1 holds the bootstrap handle, slot 16 the constant-bootstrap handle, and the other
     * slots one call site per decodeStringN method.
     */
    private static final class LinkageCell
    {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first cell stored in a slot. When threads race, all of them
         * read back that same cell, and a failure becomes as permanent as a success.
         */
        static LinkageCell keep(int index, Object value, LinkageError error)
        {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return (LinkageCell) cells.get(index);
        }

        /**
         * A cached failure is thrown again on every use, so each later call fails the same way
         * instead of retrying.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (((CallSite) value).getTarget().type().equals(arguments[2]))
                {
                    return value;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable boot)
            {
                throw new BootstrapMethodError(boot);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup, and
         * passes its result through an identity handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
                {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }

                throw new BootstrapMethodError();
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable boot)
            {
                throw new BootstrapMethodError(boot);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as it is; otherwise the default is IncompatibleClassChangeError, replaced by
         * the specific error type when one matches.
         */
        static LinkageError failure(ReflectiveOperationException exception)
        {
            if (exception.getCause() instanceof LinkageError)
            {
                return (LinkageError) exception.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());

            if (exception instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets any throwable, checked or not, leave without a throws
         * clause. Callers write throw pass(e) so the compiler sees that the path ends.
         */
        static <T extends Throwable> RuntimeException pass(Throwable halt) throws T
        {
            throw (T) halt;
        }
    }

    /**
     * Same rethrow trick, used by every try block in this class, so exceptions keep their original
     * type.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable collapse) throws T
    {
        throw (T) collapse;
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException wrap(PayloadException node)
    {
        return node;
    }

    /**
     * (int, long) to String: the exact shape every decodeStringN call site must have for
     * invokeExact to succeed.
     */
    private static MethodType stringSiteType()
    {
        return MethodType.methodType(String.class, (new Class[]{int.class, long.class}));
    }

    /**
     * Matches bootstrapConstant: lookup, site, name, and the call's collected arguments.
     */
    private static MethodType constantBootstrapType()
    {
        return MethodType.methodType(Object.class, (new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}));
    }

    /**
     * Resolves the call-site bootstrap handle once into slot 1. A failed lookup is stored as a
     * LinkageError and thrown again on every call.
     */
    private static MethodHandle bootstrapHandle()
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(1);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(FontRenderer4.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure)
            {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Same as bootstrapHandle, but for the handle bootstrap binds, cached in slot 16.
     */
    private static MethodHandle constantBootstrapHandle()
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(16);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(16, MethodHandles.lookup().findStatic(FontRenderer4.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException failure)
            {
                cell = LinkageCell.keep(16, null, LinkageCell.failure(failure));
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(16, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Type of the call-site bootstrap: (Lookup, String, MethodType) to CallSite.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType(CallSite.class, (new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}));
    }

    /**
     * Links the slot 0 call site once, then calls it with (index, key). The first call runs
     * bootstrapConstant, which decrypts; after that the site is fixed to that string, so this
     * method returns the same value for any arguments.
     */
    private static String decodeString0(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(0);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Same pattern with slot 2. Slot 1 belongs to bootstrapHandle, so the decodeString number and
     * the slot number differ from here on.
     */
    private static String decodeString1(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(2);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 3; used once in the static block, so the later site caching only matters if it is
     * called again.
     */
    private static String decodeString2(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(3);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 4; each decodeStringN has its own site, so two of them never share a cached string.
     */
    private static String decodeString3(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(4);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 5; a failure to link is cached and thrown on every later call.
     */
    private static String decodeString4(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(5);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 6; its result is used only for its hashCode.
     */
    private static String decodeString5(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(6);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 7; the hash source for the pause branch in start.
     */
    private static String decodeString6(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(7);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 8; the hash source for the branch in start that ends the draw timer.
     */
    private static String decodeString7(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(8);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 9; the hash source for the branch that turns RenderState.enabled off.
     */
    private static String decodeString8(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(9);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 10; the hash source for the branch that turns RenderState.enabled on.
     */
    private static String decodeString9(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(10);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(10, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 11; called by start only after the hash matches, so the site is linked on the first
     * matching call.
     */
    private static String decodeString10(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(11);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(11, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 12; the equals check behind the pause hash in start.
     */
    private static String decodeString11(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(12);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(12, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 13; the equals check behind the reset hash in start.
     */
    private static String decodeString12(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(13);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 14; the equals check behind the summary hash in start.
     */
    private static String decodeString13(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(14);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(14, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 15; after this, slot 16 is taken by constantBootstrapHandle, so the numbers shift by
     * two.
     */
    private static String decodeString14(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(15);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(15, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 17; the first part of the slow-section warning built in stop.
     */
    private static String decodeString15(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(17);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(17, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 18; the text placed between the path and the milliseconds in that warning.
     */
    private static String decodeString16(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(18);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(18, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 19; the text after the milliseconds in that warning.
     */
    private static String decodeString17(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(19);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(19, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 20; the label of the single row returned while profiling is disabled.
     */
    private static String decodeString18(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(20);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(20, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 21; the root key checked in summarize. It has a separate site from decodeString20 but
     * receives the same arguments.
     */
    private static String decodeString19(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(21);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(21, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 22; reads the root total that decodeString19 checked for.
     */
    private static String decodeString20(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(22);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(22, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 23; the label of the remainder row in summarize.
     */
    private static String decodeString21(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(23);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(23, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

    /**
     * Slot 24, the last of the 25 slots; the result currentSection returns when no section is
     * open.
     */
    private static String decodeString22(int index, long key)
    {
        LinkageCell cell = (LinkageCell) LinkageCell.cells.get(24);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error)
            {
                cell = LinkageCell.keep(24, null, error);
            }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); }
    }

}
