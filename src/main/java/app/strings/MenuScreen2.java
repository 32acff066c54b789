/*
 * Builds and draws a screen listing usage-data entries from the snooper as label/value rows, under
 * a title and wrapped intro text, with a button bound to an option and a button that returns to
 * the parent screen. buildLayout fills labels, values and entries, adds the two buttons and
 * creates listView, so it must run before render or dispose. MenuList reads the rows through
 * getLabels and getValues. Displayed strings are stored encrypted: each decryptX helper links a
 * call site once through bootstrap and linkConstant, and its first call decrypts with DES and then
 * swaps the site's target for a constant. CallLinkage slots keep each linked handle, or the
 * linkage error, so later calls reuse it.
 */
package app.strings;

import app.strings.Context2.CodecMode;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MenuScreen2 extends Screen
{
    private final Context2 options;
    private String title;
    private MenuList listView;
    private String[] entries;
    /**
     * Holds the trimmed values and is kept parallel to labels, so entry i of both lists forms one
     * row.
     */
    private final List values;
    /**
     * The left button, whose text is re-read from the options after a click.
     */
    private Element selectedItem;
    private final Screen parent;
    public static boolean assertionsDisabled;
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so each thread reuses its own
     * Cipher instance in decrypt.
     */
    private static final Map cipherCache;
    /**
     * Holds the row labels, each optionally prefixed, in the same order as values.
     */
    private final List labels;
    /**
     * The base value that the static block and every method XOR with their own constants to derive
     * DES keys. It is declared above the static block because static initializers run in textual
     * order, so it is already set when the block reads it.
     */
    private static final long cipherSeed = Bootstrap3.create(0xd668418a35ca0fc4L ^ 0x259267b1d45bb691L,
            0x845589aee876971cL ^ 0xba184da054af6354L, MethodHandles.lookup().lookupClass())
            .scale(0xd8269f0128ab7367L ^ 0xd82661dc95c75040L);
    /**
     * Holds the strings from the first decryption pass. decrypt treats them as ciphertexts and
     * decrypts them again with a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Memoizes the decrypt results by the same index as encodedStrings, so each string is
     * decrypted at most once.
     */
    private static final String[] decodedCache;

    static 
    {
        try 
        {
            cipherCache = new HashMap<>(13);
            // XORs the base seed with a fixed mask to get this block's 64-bit key material.
            long seed = cipherSeed ^ (0x18b1380249747ddfL ^ 0x18b135565dbdad2cL);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            // Splits the seed into key bytes, most significant first; for example,
            // 0x0102030405060708 gives the bytes 01 through 08.
            keyBytes[0] = (byte)(int)(seed >>> 56);
            for(int i = 1; i < 8; i++)
                keyBytes[i] = (byte)(int)(seed << i * 8 >>> 56);

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte ivBytes[] = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            // Mode 2 is Cipher.DECRYPT_MODE.
            desCipher.init(2, key, ivSpec);

            // Two blocks of encrypted chunks; every chunk after the first of a block is preceded by its length.
            String[] decoded = new String[5];
            int count = 0;
            String classData = "";
            int dataLength = classData.length();
            int chunkLength = 40;
            int pos = -1;
            // Each pass decrypts chunkLength chars starting at pos and then moves pos past them.
            // If data remains, the char at pos gives the next chunk's length, and the
            // pre-increment at the top of the loop steps over that length char.
            while(true)
            {
                pos++;
                String chunk = classData.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps each char to a single byte, so the chars' codes survive as raw
                // ciphertext bytes.
                decoded[count++] = bytesToString(desCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if((pos += chunkLength) >= dataLength)
                    break;
                chunkLength = classData.charAt(pos);
            }

            classData = "";
            dataLength = classData.length();
            chunkLength = 16;
            pos = -1;
            while(true)
            {
                pos++;
                String chunk = classData.substring(pos, pos + chunkLength);
                decoded[count++] = bytesToString(desCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if((pos += chunkLength) >= dataLength)
                    break;
                chunkLength = classData.charAt(pos);
            }

            // Results are stored in decoding order, and that order defines the indices that
            // decrypt uses.
            encodedStrings = decoded;
            decodedCache = new String[5];
        }
        catch(Throwable throwable)
        {
            // Throws the original checked or unchecked exception from the cipher setup unchanged.
            throw rethrow(throwable);
        }
        
    }
    
	/**
	 * Decodes UTF-8-style bytes into chars. A byte below 0xC0 becomes one char. A lead byte from
	 * 0xC0 to 0xDF takes five bits and joins six bits from the next byte; for example, C3 A9 gives
	 * (0x03<<6)|0x29 = 0xE9. A higher lead byte takes four bits plus six bits from each of the
	 * next two bytes, but only when two bytes still follow it; otherwise no char is written for
	 * it.
	 */
	private static String bytesToString(byte arr[]) {
		int l = 0;
		int j;
		char[] cArr = new char[j = arr.length];
		for (int i = 0; i < j;) {
			int k;
			if ((k = 0xff & arr[i]) < 0xc0) {
				cArr[l++] = (char) k;
			} else if (k < 0xe0) {
				char c = (char) ((char) (k & 0x1f) << 6);
				i++;
				cArr[l++] = (char) (c | (char) (arr[i] & 0x3f));
			} else if (i < j - 2) {
				char c = (char) ((char) (k & 0x0f) << 12);
				i++;
				c = (char) (c | (char) (arr[i] & 0x3f) << 6);
				i++;
				cArr[l++] = (char) (c | (char) (arr[i] & 0x3f));
			}
			i++;
			if (assertionsDisabled)
				throw null;
		}
		// Only the first l chars are used, because multi-byte sequences produce fewer chars than
		// bytes.
		return new String(cArr, 0, l);
	}

    public MenuScreen2(Screen parent, Context2 options)
    {
        values = Lists.newArrayList();
        labels = Lists.newArrayList();
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void buildLayout()
    {
        // Derives this method's key material, which is XORed into each decryptX call so the final
        // key depends on both the call-site constant and cipherSeed.
        long seed = cipherSeed ^ (0x65495b102b408a23L ^ 0x65492cc76d5ef1b8L);
        // When the flag is non-zero, the layout is cut short in several places below.
        int flag = Flags.flag();
        this.title = LocalizationHub.format(decryptTitle(0x50E6, 0x10268f3f1cef0a51L ^ 0x13d0fc41a93363e5L ^ seed), new Object[0]);
        String intro = LocalizationHub.format(decryptIntro(0x3558, 0x6ad65a66c9b75923L ^ 0x401d560a246ed52bL ^ seed), new Object[0]);
        List introLines = Lists.newArrayList();
        boolean layoutSkipped = false;
        // Wraps the intro to the screen width minus 30, giving 15 pixels of margin on each side.
        for(Iterator lineIterator = this.fontRenderer.splitIntoLines(intro, this.width - 30).iterator(); lineIterator.hasNext(); ) {
            String line = (String)lineIterator.next();
            introLines.add(line);
            // a set flag keeps only the first line and leaves the buttons out
            if(flag != 0) {
                layoutSkipped = true;
                break;
            }
        }

        if(!layoutSkipped) {
            this.entries = ((String[])introLines.toArray(new String[0]));
            this.labels.clear();
            this.values.clear();
            // Button id 1 is placed left of centre and labelled with the current LANGUAGE option
            // value; actionPerformed tells the buttons apart by that id.
            this.elements.add(this.selectedItem = new Element(1, this.width / 2 - 152, this.height - 30, 150, 20, this.options.getValue(CodecMode.LANGUAGE)));
            // Button id 2 sits just right of centre, and both buttons are 150 by 20 pixels and 30
            // pixels above the bottom edge.
            this.elements.add(new Element(2, this.width / 2 + 2, this.height - 30, 150, 20, LocalizationHub.format(decryptButtonLabel(0x4915, 0x5e6b3ea0f6d96907L ^ 0x66aab4e340db1946L ^ seed), new Object[0])));
        }

        ProxyServer server = this.stateBuilder.getIntegratedServer();
        boolean isServer;
        // isServer is true only when an integrated server exists and its snooper is non-null; it
        // decides whether the prefixes and the second entry list are added.
        if(flag == 0 && server == null) {
            isServer = false;
        } else {
            if(flag == 0) {
                if(assertionsDisabled) {
                    throw null;
                }
                server = this.stateBuilder.getIntegratedServer();
            }
            isServer = server.getSnooper() != null;
            if(isServer && assertionsDisabled) {
                throw null;
            }
        }

        // Copying the entries into a TreeMap sorts the rows by key, which keeps their order stable
        // from one layout to the next.
        Iterator entryIterator = (new TreeMap(this.stateBuilder.getSnooper().getEntries())).entrySet().iterator();
        Map.Entry entry;
        StringBuilder prefix;
        List target;
        while(entryIterator.hasNext()) {
            entry = (Map.Entry)entryIterator.next();
            target = this.labels;
            prefix = new StringBuilder();
            if(flag != 0) {
                // a set flag adds one empty label and ends the layout here
                target.add(prefix.toString());
                // Values are trimmed to the width minus 220 so they fit to the right of the value
                // column that MenuList starts at x 230.
                this.values.add(this.fontRenderer.trimText((String)entry.getValue(), this.width - 220));
                return;
            }
            // Client entries get a decrypted prefix only when server entries will also be listed;
            // otherwise the label is the bare key.
            String label = isServer ? decryptPrefix(0x45E4, 0x52e206ac4e4577aaL ^ 0x65d4dcac04588b1dL ^ seed) : "";

            target.add(prefix.append(label).append((String)entry.getKey()).toString());
            this.values.add(this.fontRenderer.trimText((String)entry.getValue(), this.width - 220));
        }

        if(isServer) {
            // Server entries are appended after all client entries, with their own sorted order
            // and prefix.
            entryIterator = (new TreeMap(this.stateBuilder.getIntegratedServer().getSnooper().getEntries())).entrySet().iterator();

            while(entryIterator.hasNext()) {
                entry = (Map.Entry)entryIterator.next();
                target = this.labels;
                prefix = new StringBuilder().append(decryptEntryPrefix(0x527D, 0x7fe261dae883fd1dL ^ 0x31cb49eb85ad1631L ^ seed)).append((String)entry.getKey());

                target.add(prefix.toString());
                this.values.add(this.fontRenderer.trimText((String)entry.getValue(), this.width - 220));
                if(flag != 0) {
                    return;
                }
            }
        }

        // The list is created last because its constructor reads the screen's size and font, and
        // its rows read the now-filled lists.
        this.listView = new MenuList(this);
    }

    @Override
    protected void actionPerformed(Element item) throws IOException {
        long out = cipherSeed ^ (0x16cd350dcce80843L ^ 0x16cd3374eb154cd0L);        
        if(item.visible) {
            // Button 2 flushes the options and returns to the parent screen.
            if(item.layer == 2) {
                if(assertionsDisabled) {
                    throw null;
                }
                this.options.flush();
                this.options.flush();
                this.stateBuilder.attach(this.parent);
            }

            if(item.layer == 1) {
                // Passes 1 to setValue for LANGUAGE and then re-reads the value, so the button
                // text matches whatever the options now hold.
                this.options.setValue(CodecMode.LANGUAGE, 1);
                this.selectedItem.text = this.options.getValue(CodecMode.LANGUAGE);
                if(assertionsDisabled) {
                    throw null;
                }
            }
        }
    }

    /**
     * Decrypts the encodedStrings entry chosen by the index and caches the result. The key is the
     * 64-bit keyValue split into bytes, most significant first.
     */
    private static String decrypt(int sIndex, long keyValue)
    {
        try
        {
            // The XOR of sIndex, the low 15 bits of keyValue and 0x77a7 must fall between 0 and 4,
            // the range of slots in encodedStrings and decodedCache.
            int index = sIndex ^ (int)(keyValue & 0x7fffL) ^ 0x77a7;
            if(decodedCache[index] == null)
            {
                // Looks up this thread's cipher trio by thread id and creates it on first use, so
                // concurrent threads do not share one Cipher's state.
                Object entry[] = (Object[])cipherCache.get(Long.valueOf(Thread.currentThread().getId()));
                if(entry == null)
                {
                    try
                    {
                        entry = new Object[3];
                        entry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        entry[1] = SecretKeyFactory.getInstance("DES");
                        entry[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(Long.valueOf(Thread.currentThread().getId()), entry);
                    }
                    catch(Exception e)
                    {
                        // Wraps setup failures from the cipher provider in an unchecked exception
                        // that keeps the cause.
                        throw new RuntimeException("", e);
                    }
                }
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte)(int)(keyValue >>> 56);
                for(int i = 1; i < 8; i++)
                    keyBytes[i] = (byte)(int)(keyValue << i * 8 >>> 56);
                if(assertionsDisabled)
                    throw null;

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The key factory is reused from the cache, but a new key is generated on every
                // miss because keyValue differs per call.
                SecretKey key = ((SecretKeyFactory)entry[1]).generateSecret(keySpec);
                ((Cipher)entry[0]).init(2, key, (IvParameterSpec)entry[2]);
                // ISO-8859-1 turns each stored char back into the byte it came from before the
                // second decryption.
                byte b[] = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = bytesToString(((Cipher)entry[0]).doFinal(b));
            }
            return decodedCache[index];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    private static Exception unwrap(Exception exception) {
        return exception;
    }

    /**
     * Returns a mutable call site whose first target routes the call's arguments to linkConstant.
     * linkConstant then retargets the same site, so only the first invocation does the decryption.
     */
    private static CallSite bootstrap(Lookup caller, String name, MethodType type)
    {
        MutableCallSite callSite = new MutableCallSite(type);
        try
        {
            // asCollector packs the call's parameterCount() arguments into an Object[] to match
            // the last parameter of constantBootstrapType.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // Prepends the caller, the call site itself and the name, so the handle receives
            // linkConstant's four parameters with the site it should retarget.
            handle = MethodHandles.insertArguments(handle, 0, new Object[] {
                caller, callSite, name
            });
            // Adapts the handle to the requested type, such as (int, long)String, so that
            // invokeExact in the decryptX methods matches it.
            handle = MethodHandles.explicitCastArguments(handle, type);
            callSite.setTarget(handle);
        }
        catch(Exception e)
        {
            // The message carries the name and type that failed to link.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if(assertionsDisabled)
            throw null;
        return callSite;
    }

    @Override
    public void dispose() throws IOException {
        super.dispose();
        this.listView.handleMouse();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        long out = cipherSeed ^ (0x15fe9eaf168e19beL ^ 0x15febcbbaa9144a7L);        
        // The list is drawn before the title and intro so they appear on top of it.
        refresh();
        this.listView.drawScreen(mouseX, mouseY, partialTicks);
        // Draws the title centred at y 8 in white (16777215 is 0xFFFFFF).
        this.drawText(this.fontRenderer, this.title, (float)(this.width / 2), 8.0F, 16777215);
        int height = 22;
        String[] lines = this.entries;
        int lineCount = lines.length;

        // Draws the intro lines centred in gray (8421504 is 0x808080), starting at y 22 and moving
        // one line height each time; with a line height of 9 they land at 22, 31 and 40.
        for(int index = 0; index < lineCount; ++index) {
            String line = lines[index];
            this.drawText(this.fontRenderer, line, (float)(this.width / 2), (float)height, 8421504);
            height += this.fontRenderer.lineHeight;
            if(assertionsDisabled) {
                throw null;
            }
        }

        // The parent's render runs last, drawing the buttons over the list and text.
        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * Static accessors give MenuList read access to the private lists of a given screen.
     */
    static List getLabels(MenuScreen2 screen)
    {
        return screen.labels;
    }

    static List getValues(MenuScreen2 screen)
    {
        return screen.values;
    }

    /**
     * Throws the given throwable as an unchecked type so checked exceptions pass through without
     * being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }

    /**
     * Uses slot 0 to link a call site once with the (int, long)String type and then calls its
     * current target. A linkage failure is stored in the slot as well, so every later call
     * rethrows the same error.
     */
    private static String decryptTitle(int index, long seed) {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(0);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                cached = CallLinkage.keep(0, (Object) null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String call type, which the String cast and
            // the primitive arguments supply.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, a static method of this class with bootstrapType's signature and caches the
     * handle, or the failure, in slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(1);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(1, MethodHandles.lookup().findStatic(MenuScreen2.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException thrown) {
                cached = CallLinkage.keep(1, (Object) null, CallLinkage.failure(thrown));
            } catch (LinkageError error) {
                cached = CallLinkage.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Works like decryptTitle but uses slot 2, so the intro text has its own call site and
     * constant.
     */
    private static String decryptIntro(int index, long seed) {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(2);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                cached = CallLinkage.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Uses slot 3 for the right button's label.
     */
    private static String decryptButtonLabel(int index, long seed) {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(3);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                cached = CallLinkage.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Uses slot 4 for the prefix of client entries.
     */
    private static String decryptPrefix(int index, long seed) {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(4);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                cached = CallLinkage.keep(4, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Uses slot 5 for the prefix of server entries.
     */
    private static String decryptEntryPrefix(int index, long seed) {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(5);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                cached = CallLinkage.keep(5, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, a static method with the (Lookup, MutableCallSite, String, Object[])Object
     * type that linkConstant has, and caches it in slot 6.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallLinkage cached = (CallLinkage) CallLinkage.cells.get(6);
        if(cached == null) {
            try {
                cached = CallLinkage.keep(6, MethodHandles.lookup().findStatic(MenuScreen2.class, "", constantBootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException thrown) {
                cached = CallLinkage.keep(6, (Object) null, CallLinkage.failure(thrown));
            } catch (LinkageError error) {
                cached = CallLinkage.keep(6, (Object) null, error);
            }
        }

        return (MethodHandle) cached.get();
    }

    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Decrypts using the int and long packed in args, then points the call site at a constant
     * handle that ignores both arguments. Later calls therefore return the same string without
     * decrypting, while this first call returns it directly.
     */
    private static Object linkConstant(Lookup caller, MutableCallSite callSite, String name, Object args[]) {
        String decrypted = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, decrypted);
        callSite.setTarget(MethodHandles.dropArguments(target, 0, new Class[] {
            Integer.TYPE, Long.TYPE
        }));
        return decrypted;
    }

    /**
     * Holds one linkage result per slot: either a linked value or the LinkageError hit while
     * linking it.
     */
    private static final class CallLinkage {

        /**
         * There are seven slots, indices 0 to 6, one per cached helper above.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet lets only the first result stored in a slot win; a racing thread gets
            // that winner back instead of its own value.
            cells.compareAndSet(slot, (Object) null, new CallLinkage(value, error));
            return (CallLinkage) cells.get(slot);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Rejects bootstraps with fewer than two parameters or a first parameter other than
         * Lookup. It invokes the bootstrap and passes the result through an identity handle of the
         * class in args[2], which checks the result's type. Errors pass through, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Invokes the bootstrap and accepts the result only if it is a CallSite whose target type
         * equals the MethodType in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ex = bootstrap.invokeWithArguments(args);
                if(!(ex instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite) ex).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return ex;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError, or reuses the cause when that
         * is already a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if(ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
                Object failure = new IncompatibleClassChangeError(ex.getMessage());
                if(ex instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(ex.getMessage());
                }

                if(ex instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(ex.getMessage());
                }

                if(ex instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(ex.getMessage());
                }

                ((LinkageError) failure).initCause(ex.getCause() == null?ex:ex.getCause());
                return (LinkageError) failure;
            }
        }

        /**
         * Throws the given throwable unchanged as an unchecked type, so callers can write throw
         * pass(t) in methods that declare no checked exceptions.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
