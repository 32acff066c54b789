/*
 * Keeps a registry of Task2 commands under their names and aliases and routes text command lines
 * to them. register fills both the name map and the task set. countOf splits a line, looks the
 * task up, checks the sender and runs it through runCommand, either once or once per entity that a
 * template argument selects; runCommand turns exceptions into error chat messages. find supplies
 * completions and listFor filters the task set by sender. Error texts come from a five-entry table
 * filled at class load; each decryptSiteN call links a call site on first use, decrypts one entry
 * with a DES cipher, then rebinds the site to return the cached string.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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

public class CommandDispatcher implements Catalog {
    /**
     * Cache parallel to encryptedStrings: slot i stays null until decryptString first decrypts
     * entry i, and then holds the plain text for every later lookup.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple, so a
     * thread reuses one cipher instead of creating one per decryption.
     */
    private static final Map threadCiphers;
    private static final Logger logger;
    /**
     * Encrypted entries as ISO-8859-1 strings, one per byte, filled by the static initializer and
     * indexed by the value decryptString computes.
     */
    private static final String[] encryptedStrings;
    // Per-class key from which the string decryption keys are derived
    private static final long key = Bootstrap3.forClass(0x4d6f0012037dca79L ^ 0xed8cc091fa006c31L,
            0x87d83f7df71d093eL ^ 0x4cec0e3e53608dffL, MethodHandles.lookup().lookupClass())
            .derive(0x1e482bf9a0b3fa09L ^ 0x1e48e203434eabdeL);
    /**
     * Maps every primary name and alias to its task; several keys can point at one task.
     */
    private final Map commandsByName = Maps.newHashMap();
    /**
     * Holds each registered task once, regardless of how many aliases it has, so listFor never
     * reports duplicates.
     */
    private final Set commands;

    // Decrypts the encrypted string table, which is stored in two segments
    static {
        try {
            threadCiphers = new HashMap<>(13);
            // The table key is the class key mixed with a fixed value, unlike the per-message
            // seeds that callers pass to decryptString.
            final long seed = key ^ (0x681cb54789aeb943L ^ 0x681cb45f47c5f222L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the seed into eight bytes, most significant first; seed 0x0102030405060708
            // gives {01, 02, 03, 04, 05, 06, 07, 08}, the 8-byte key DES requires.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            final String[] table = new String[5];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk of a segment has a fixed length of 48 chars and no length prefix;
            // offset starts at -1 so that the increment at the top of the loop lands on 0.
            int chunkLength = 48;
            int offset = -1;
            boolean lastSegment = false;
            while (true) {
                // On later passes this increment steps over the length char read at the end of the
                // previous pass.
                ++offset;
                final String chunk = data.substring(offset, offset + chunkLength);
                table[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < dataLength) {
                    // each further chunk is prefixed by its length
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // The loop walks two segments: after the first ends it resets the cursor state,
                // sets lastSegment, and stops when the second one ends.
                if (lastSegment) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = 48;
                offset = -1;
                lastSegment = true;
            }
            encryptedStrings = table;
            decryptedStrings = new String[5];
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            // rethrow passes the original Throwable through unchanged, so a failure here surfaces
            // as the class failing to initialise.
            throw rethrow(t);
        }
    }

    public CommandDispatcher() {
        this.commands = Sets.newHashSet();
    }

    @Override
    public Map getIndex() {
        // Returns the live map rather than a copy, so callers see later registrations and any
        // change they make alters dispatch.
        return this.commandsByName;
    }

    public Task2 register(final Task2 task) {
        // The primary name always overwrites an existing entry, so a later task with the same name
        // replaces the earlier one for lookups, while both stay in the commands set.
        this.commandsByName.put(task.getName(), task);
        this.commands.add(task);
        final Iterator iterator = task.getEntries().iterator();
        while (iterator.hasNext()) {
            final String alias = (String) iterator.next();
            final Task2 existing = (Task2) this.commandsByName.get(alias);
            // An alias may displace another task's alias but never a key that is that task's own
            // primary name; if alias "tp" is already held by a task named "tp", it stays there.
            if (existing == null || !existing.getName().equals(alias)) {
                this.commandsByName.put(alias, task);
            }
        }
        return task;
    }

    @Override
    public int countOf(final CommandSender context, final String s) {
        // Per-call seed base; each message site below mixes it with its own constant to form the
        // seed that decryptString uses.
        final long localKey = key ^ (0x4f56a7ea50105fffL ^ 0x4f56d975027b60ffL);
        String line = s.trim();
        if (line.startsWith("")) {
            line = line.substring(1);
        }
        // The first word selects the command; dropFirst leaves only its arguments, so argument
        // indices below count from the first argument.
        String[] split = line.split(" ");
        final String name = split[0];
        split = dropFirst(split);
        final Task2 task = (Task2) this.commandsByName.get(name);
        // Computed before the null check; findFirstUnmatched returns -1 for a null task, so this
        // call is harmless when the name is unknown.
        final int targetIndex = this.findFirstUnmatched(task, split);
        int successCount = 0;
        // An unknown name or a refused sender reports an error and leaves successCount at 0; both
        // slots are still written at the end.
        if (task == null) {
            final ChatMessage chatMessage = new ChatMessage(decryptSite0(-735730623 ^ -735720790, 0x7581a8ad7f2bdecaL ^ 0x2ef5a7676c674ffeL ^ localKey), new Object[0]);
            chatMessage.getStyle().setFormat(ChatFormat.ERROR);
            context.setHandler(chatMessage);
        }
        else if (!task.accepts(context)) {
            final ChatMessage chatMessage = new ChatMessage(decryptSite1(-1641757233 ^ -1641765888, 0x5ae221ea6f47855aL ^ 0x4e58f8d68e831b4bL ^ localKey), new Object[0]);
            chatMessage.getStyle().setFormat(ChatFormat.ERROR);
            context.setHandler(chatMessage);
        }
        else if (targetIndex > -1) {
            // run the command once for every entity the argument selects
            final List targets = TemplateParser.findAll(context, split[targetIndex], Entity2.class);
            final String original = split[targetIndex];
            context.setSlot(ChangeKind.AFFECTED_ENTITIES, targets.size());
            for (final Entity2 entity : (List<Entity2>) targets) {
                // Each run sees the entity's UUID in place of the template, so the task handles a
                // single concrete target; with three matches the task runs three times and
                // successCount counts only the runs that returned normally.
                split[targetIndex] = entity.getUniqueID().toString();
                if (this.runCommand(context, split, task, line)) {
                    ++successCount;
                }
            }
            // Restores the template so the caller's split array ends as it began.
            split[targetIndex] = original;
        }
        else {
            context.setSlot(ChangeKind.AFFECTED_ENTITIES, 1);
            if (this.runCommand(context, split, task, line)) {
                ++successCount;
            }
        }
        context.setSlot(ChangeKind.SUCCESS_COUNT, successCount);
        return successCount;
    }

    /**
     * Returns the first argument index that the task reports via matches and that also parses as a
     * template; -1 means the command runs once with its arguments untouched.
     */
    private int findFirstUnmatched(final Task2 task, final String[] array) {
        if (task == null) {
            return -1;
        }
        for (int i = 0; i < array.length; ++i) {
            if (task.matches(array, i) && TemplateParser.isValidTemplate(array[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public List find(final CommandSender context, final String s, final BlockPos blockPos) {
        // The limit -1 keeps trailing empty strings, so "give " yields ["give", ""] and completes
        // arguments instead of command names.
        final String[] split = s.split(" ", -1);
        final String name = split[0];
        // With only one word, offers every registered key, aliases included, that
        // BaseCommand.startsWith accepts against the typed prefix and whose task accepts the
        // sender.
        if (split.length == 1) {
            final ArrayList<String> list = Lists.newArrayList();
            for (final Map.Entry<String, Task2> entry : (Set<Map.Entry<String, Task2>>) this.commandsByName.entrySet()) {
                if (BaseCommand.startsWith(name, entry.getKey()) && entry.getValue().accepts(context)) {
                    list.add(entry.getKey());
                }
            }
            return list;
        }
        if (split.length > 1) {
            final Task2 task = (Task2) this.commandsByName.get(name);
            if (task != null && task.accepts(context)) {
                return task.collect(context, dropFirst(split), blockPos);
            }
        }
        // null, not an empty list, when the named task is missing or refuses the sender.
        return null;
    }

    /**
     * Requires at least one element; an empty array would give a negative array size.
     */
    private static String[] dropFirst(final String[] array) {
        final String[] rest = new String[array.length - 1];
        System.arraycopy(array, 1, rest, 0, array.length - 1);
        return rest;
    }

    @Override
    public List listFor(final CommandSender context) {
        final ArrayList<Task2> list = Lists.newArrayList();
        // Iterates the set rather than the map, so a task with aliases appears once.
        for (final Task2 task : (Set<Task2>) this.commands) {
            if (task.accepts(context)) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Returns true only when execute completes normally; every failure is reported to the sender
     * as an ERROR-formatted message and yields false, so countOf's count reflects successful runs
     * only.
     */
    protected boolean runCommand(final CommandSender context, final String[] array, final Task2 task, final String s) {
        final long localKey = key ^ (0x75ebd563a82217a6L ^ 0x75eb8d6dd6b14f3fL);
        try {
            task.execute(context, array);
            return true;
        }
        catch (EncryptedMessageVariant encryptedMessageVariant) {
            // Wraps the exception's own message and arguments as the single argument of an outer
            // translated message.
            final ChatMessage chatMessage = new ChatMessage(decryptSite2(1863698071 ^ 1863683496, 0x8e8069d24aa4ea8bL ^ 0x9afa1031df2ab9f4L ^ localKey), new Object[] { new ChatMessage(encryptedMessageVariant.getMessage(), encryptedMessageVariant.getArgs()) });
            chatMessage.getStyle().setFormat(ChatFormat.ERROR);
            context.setHandler(chatMessage);
        }
        catch (CommandException ex) {
            final ChatMessage chatMessage2 = new ChatMessage(ex.getMessage(), ex.getArgs());
            chatMessage2.getStyle().setFormat(ChatFormat.ERROR);
            context.setHandler(chatMessage2);
        }
        catch (Throwable t) {
            // Any other failure gets a generic message; the full Throwable and the raw command
            // line s go to the log, not to the sender.
            final ChatMessage chatMessage3 = new ChatMessage(decryptSite3(1258872172 ^ 1258869388, 0x8c1263f488445b9L ^ 0x137f3175ffabd21dL ^ localKey), new Object[0]);
            chatMessage3.getStyle().setFormat(ChatFormat.ERROR);
            context.setHandler(chatMessage3);
            CommandDispatcher.logger.error(decryptSite4(1037081151 ^ 1037083787, 0x400a7e20bd6cc664L ^ 0x56550db96983e095L ^ localKey) + s + "", t);
        }
        return false;
    }

    // Bootstrap for the string call sites: links each site to the constant bootstrap
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        // The first target collects the call's arguments into an Object[] and prepends lookup,
        // this site and the name, so the first invocation runs bootstrapConstant;
        // explicitCastArguments adapts its Object result to the site's (int, long)String type.
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception e) {
            throw new RuntimeException("" + "" + s + "" + methodType.toString(), e);
        }
        return mutableCallSite;
    }

    // Decrypts the string on first use and rebinds the call site to the result
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array[0] and array[1] are the int and long that the caller passed, boxed by the
        // collector.
        final String value = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, value);
        final Class[] parameterTypes = { Integer.TYPE, Long.TYPE };
        // Rebinding to a constant that ignores its (int, long) arguments means later calls through
        // this site skip decryption and always return this value, so each site must stand for one
        // string only.
        mutableCallSite.setTarget(MethodHandles.dropArguments(target, 0, parameterTypes));
        return value;
    }

    private static String decryptString(final int id, final long seed) {
        try {
            // Reduces the id and the low 15 bits of the seed to a table index; the same seed also
            // supplies the DES key below, so the pair must match the entry it was made for.
            final int index = id ^ (int) (seed & 0x7FFFL) ^ 0x6092;
            if (CommandDispatcher.decryptedStrings[index] == null) {
                Object[] cipherState;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[]) CommandDispatcher.threadCiphers.get(threadId);
                    // Created on a thread's first decryption and reused afterwards; the key is
                    // rebuilt from the seed on every call because it differs per entry.
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        CommandDispatcher.threadCiphers.put(threadId, cipherState);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey generateSecret = ((SecretKeyFactory) cipherState[1]).generateSecret(desKeySpec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec) cipherState[2]);
                final byte[] bytes = CommandDispatcher.encryptedStrings[index].getBytes("ISO-8859-1");
                // The result is stored before returning, so each entry is decrypted at most once
                // while it stays cached.
                CommandDispatcher.decryptedStrings[index] = decodeUtf8(((Cipher) cipherState[0]).doFinal(bytes));
            }
            return CommandDispatcher.decryptedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes UTF-8 style byte sequences of up to three bytes
    private static String decodeUtf8(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int lead;
            // Lead bytes below 0xC0 become one char unchanged, including 0x80 to 0xBF continuation
            // bytes that appear on their own.
            if ((lead = (0xFF & bytes[i])) < 192) {
                chars[count++] = (char) lead;
            }
            else if (lead < 224) {
                // Two-byte form: 0xC3 0xA9 gives ((0x03 << 6) | 0x29) = 0xE9.
                chars[count++] = (char) (((char) (lead & 0x1F) << 6) | (char) (bytes[++i] & 0x3F));
            }
            else if (i < length - 2) {
                chars[count++] = (char) (((char) (lead & 0xF) << 12) | (char) ((char) (bytes[++i] & 0x3F) << 6) | (char) (bytes[++i] & 0x3F));
            }
        }
        // chars was sized to the byte count, which is an upper bound because every char consumes
        // at least one byte; count trims it.
        return new String(chars, 0, count);
    }

    /**
     * Looks up the call-site bootstrap once and keeps it in slot 1; a lookup failure is stored as
     * a LinkageError, so every later call rethrows that same error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CommandDispatcher.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * Same lazy scheme as bootstrapHandle, in slot 3, for the handle that bootstrap places at the
     * front of each new call site.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(CommandDispatcher.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the shape of bootstrap.
     */
    private static MethodType bootstrapType() {
        final Class[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object, the shape of bootstrapConstant; the
     * trailing Object[] receives the collected call arguments.
     */
    private static MethodType constantType() {
        final Class[] array = new Class[4];
        array[0] = MethodHandles.Lookup.class;
        array[1] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Slot 0 holds this site's CallSite; each decryptSiteN owns a separate slot, because after its
     * first call a site returns one fixed string.
     */
    private static String decryptSite0(final int n, final long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type; the casts and primitive
            // arguments match the type stringType gives, which site has already checked.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Same as decryptSite0, using slot 2.
     */
    private static String decryptSite1(final int n, final long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.<RuntimeException>pass(t);
        }
    }

    /**
     * (int, long)String, the type every message call site must have.
     */
    private static MethodType stringType() {
        final Class[] array = new Class[2];
        array[0] = Integer.TYPE;
        array[1] = Long.TYPE;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Same as decryptSite0, using slot 4.
     */
    private static String decryptSite2(final int n, final long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Same as decryptSite0, using slot 5.
     */
    private static String decryptSite3(final int n, final long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Same as decryptSite0, using slot 6.
     */
    private static String decryptSite4(final int n, final long seed) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n, seed);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.<RuntimeException>pass(t);
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, propagate without being wrapped; the
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * A write-once cell holding either a value or the LinkageError raised while making it; slots 0
     * to 6 of cells are each used by exactly one method of the enclosing class.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored result when threads race, and reading the slot
            // back makes every racer return that same winner.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap and rejects its result unless it is a CallSite whose target type equals
         * arguments[2], the requested MethodType; Errors pass through as they are and anything
         * else becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first; the
                // result is passed through identity for the class in arguments[2], which casts it
                // to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Converts a reflective exception into the matching linkage error: IllegalAccessException
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, anything else to IncompatibleClassChangeError; an existing
         * LinkageError cause is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by the decryptSiteN methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            // Seven slots, one for each lazily created handle or call site.
            cells = new AtomicReferenceArray<CallSiteLinkage>(7);
        }
    }
}
