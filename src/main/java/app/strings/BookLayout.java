/*
 * Builds a layered view description from a JSON resource. load first registers named pages, then
 * for each page entry creates a Scene bound to two pages, fills it with pages or textures, and
 * writes up to four floats into named quads of that scene. The constructor runs load at once, so
 * construction either yields a fully loaded layout or throws. Afterwards resize rebuilds the
 * transform and hands it to every scene, update advances a wrapping scroll phase and draws each
 * scene with it, and dispose releases pages and scenes. JSON keys and error texts come from
 * decrypt, which decrypts entries of a static table on demand and caches them.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.lwjgl.opengl.GL11;

public class BookLayout
{

    /**
     * Every field is set before load runs because loading reads viewWidth, viewHeight, viewport
     * and resources. initTransform also has to run first, since it reads the viewport's texture
     * size rather than its view size.
     */
    public BookLayout(Pipeline t, Application resources, Page p, ResourceLocation spw)
            throws LoadException
    {
        pagesByName = Maps.<String, Page> newHashMap();
        pages = Lists.<Page> newArrayList();
        this.resources = resources;
        viewport = p;
        // Both start at zero, so the first update adds its whole delta: a first delta of 0.3 gives
        // a scrollOffset of 0.3.
        scrollOffset = 0f;
        lastScroll = 0f;
        viewWidth = p.viewWidth;
        viewHeight = p.viewHeight;
        // getName returns this string form of the resource location.
        name = spw.toString();
        initTransform();
        load(t, spw);
    }

    public List<Page> getPages()
    {
        return pages;
    }

    /**
     * Every page goes into pagesByName, and a later call with the same name replaces the map
     * entry. Only loadEntry's object form rejects such duplicates.
     */
    public void addPage(String name, int width, int height)
    {
        final Page page = new Page(width, height, true);
        // The clear color has alpha 0, so the page clears to transparent.
        page.setClearColor(0f, 0f, 0f, 0f);
        pagesByName.put(name, page);
        // Only pages exactly at the current view size join pages, and resize later resizes only
        // those. A 256x256 page in an 800x600 view keeps its size.
        if(width == viewWidth && height == viewHeight)
            pages.add(page);
    }

    private void loadPage(Pipeline t, JsonElement json)
            throws LoadException
    {
        // Each method derives a local key as cipherkey XOR two constants, then passes decrypt an
        // index and that key XOR a per-call constant.
        final long key = cipherkey ^ 0x431747cf71e94bd8L ^ 0x431749be7e6cfcb3L;
        final JsonObject o = JsonFields.asObject(json, decrypt(1071502032 ^ 1071508023, 0x75d45bdb9452b187L ^ 0x4899006b785f877bL ^ key));
        final String name = JsonFields.requireString(o, decrypt(1642249292 ^ 1642260632, 0x7ecf5a249f0baa4dL ^ 0x5733da8c1b21709fL ^ key));
        final String onScreen = JsonFields.requireString(o, decrypt(1302797884 ^ 1302819736, 0x57bd234503732c12L ^ 0x132c48be6278cf8bL ^ key));
        final String offScreen = JsonFields.requireString(o, decrypt(-653410411 ^ -653403394, 0xe53a7b8c31edf154L ^ 0xeb1452deed0c9a36L ^ key));
        // findPage maps one reserved name to the viewport and looks up every other name in
        // pagesByName. That is why pages must be declared before this entry is read.
        final Page pageNormal = findPage(onScreen);
        final Page pageCustomSize = findPage(offScreen);
        if(pageNormal == null)
            throw new LoadException(decrypt(2140560140 ^ 2140557971, 0x1b7f1bce751ee321L ^ 0x6b222cfdd75d64bdL ^ key) + onScreen
                    + decrypt(1325454166 ^ 1325448796, 0xdcdd38969d68490aL ^ 0x81106baf202daa18L ^ key));
        if(pageCustomSize == null)
            throw new LoadException(decrypt(-604459925 ^ -604469700, 0x9d07c7630cffd767L ^ 0x81dc826be6eb7332L ^ key) + offScreen
                    + decrypt(-1326029454 ^ -1326038237, 0xdfc2375db30811cbL ^ 0xbc209cd8bcaab980L ^ key));
        // addSection appends, so this scene is the last one in sections until the next loadPage.
        // loadSection relies on that.
        final Scene sview = addSection(name, pageNormal, pageCustomSize);
        // The entries array is optional; when it is absent the default is null and the loop is
        // skipped.
        final JsonArray entries = JsonFields.getArrayOr(o, decrypt(-1233899219 ^ -1233884208, 0x6b7c3fb737583bc1L ^ 0x28eb216f03f36f04L ^ key), (JsonArray) null);
        if(entries != null)
        {
            int itemIndex = 0;
            // itemIndex counts elements from zero and is only used to label an error line.
            for(final Iterator iterator = entries.iterator(); iterator.hasNext(); itemIndex++)
            {
                final JsonElement elem = (JsonElement) iterator.next();
                try
                {
                    final JsonObject jobject = JsonFields.asObject(elem, decrypt(-1501481881 ^ -1501479572, 0xb3350636cc6ee394L ^ 0xd0e9f05fb932e488L ^ key));
                    final String nameEntry = JsonFields.requireString(jobject, decrypt(1804803658 ^ 1804815006, 0x9ca3124c3e4cf16L ^ 0x2036b18c47ce15c4L ^ key));
                    final String view = JsonFields.requireString(jobject, decrypt(-924967687 ^ -924948256, 0x6e77063057ce296L ^ 0x6631985495aa189fL ^ key));
                    // A view that names no known page is treated as a texture instead.
                    final Page page = findPage(view);
                    if(page == null)
                    {
                        // The texture location is the view name placed between two decrypted
                        // parts.
                        final ResourceLocation texture = new ResourceLocation(decrypt(-534351911 ^ -534369773, 0x55d10138c051ff8bL ^ 0x6d6a7c665352b454L ^ key) + view
                                + decrypt(-2108038179 ^ -2108043414, 0xeae03193ae6d96c8L ^ 0xd60c6ce568b03477L ^ key));
                        try
                        {
                            // Opening the entry only checks that it exists, turning a
                            // FileNotFoundException into a LoadException that names the view.
                            resources.openEntryFor(texture);
                        }
                        catch(FileNotFoundException e)
                        {
                            throw new LoadException(decrypt(1811918325 ^ 1811930202, 0x27ee1550410ed87dL ^ 0x7f3ffca2a21527e9L ^ key) + view
                                    + decrypt(38731910 ^ 38741719, 0x3fee6f8fe3b0c2fL ^ 0x601c4d7df199a464L ^ key));
                        }
                        t.activate(texture);
                        Texture2 handler = t.getHandler(texture);
                        int width = JsonFields.requireInt(jobject, decrypt(1338623848 ^ 1338627125, 0xd2354115b4787550L ^ 0xf9b601e7d7f6681eL ^ key));
                        int height = JsonFields.requireInt(jobject, decrypt(-477462787 ^ -477467685, 0x34cf500f6040f0fdL ^ 0x5300f1175832ebd7L ^ key));
                        // width, height and the boolean are all required for a texture entry, and
                        // a missing one throws into the catch below.
                        boolean smooth = JsonFields.requireBooleanProperty(jobject, decrypt(-1999992376 ^ -1999964136, 0x842602d02c46d054L ^ 0xbc92dd6d3a222fbdL ^ key));
                        if(smooth)
                        {
                            // OpenGL constants: with smooth, the 2D texture min and mag filters
                            // become GL_LINEAR (9729); otherwise GL_NEAREST (9728). They act on
                            // whatever texture is bound to the 2D target at this point, after
                            // activate.
                            GL11.glTexParameteri(3553, 10241, 9729);
                            GL11.glTexParameteri(3553, 10240, 9729);
                        } else
                        {
                            GL11.glTexParameteri(3553, 10241, 9728);
                            GL11.glTexParameteri(3553, 10240, 9728);
                        }
                        // A texture is added by its id, boxed as Integer, with the size from JSON.
                        // A page is added with its own view size.
                        sview.add(nameEntry, Integer.valueOf(handler.getTextureId()), width, height);
                    } else
                    {
                        sview.add(nameEntry, page, page.viewWidth, page.viewHeight);
                    }
                }
                catch(Exception e)
                {
                    // The original failure is wrapped and tagged with the element's position. If
                    // the third entry fails, the line ends in 2.
                    final LoadException wrapper = LoadException.wrap(e);
                    wrapper.addLine(decrypt(-1953999600 ^ -1954014112, 0x5e13f39d7ed98f49L ^ 0x727217a99f5b482dL ^ key) + itemIndex + "");
                    throw wrapper;
                }
            }
        }

        // This second optional array is applied after all entries, each item targeting a quad in
        // the scene built above.
        final JsonArray sectionArray = JsonFields.getArrayOr(o, decrypt(-1915323984 ^ -1915341022, 0x605426b9881390d2L ^ 0xcc64bca0522d052L ^ key), (JsonArray) null);
        if(sectionArray != null)
        {
            int itemIndex = 0;
            for(final Iterator iterator = sectionArray.iterator(); iterator.hasNext(); itemIndex++)
            {
                final JsonElement item = (JsonElement) iterator.next();
                try
                {
                    loadSection(item);
                }
                catch(Exception e)
                {
                    final LoadException wrapper = LoadException.wrap(e);
                    wrapper.addLine(decrypt(960012241 ^ 960019607, 0x8a277c8a74b672e4L ^ 0xbe9c1ec74a265fa3L ^ key) + itemIndex + "");
                    throw wrapper;
                }
            }

        }
    }

    public Page getPage(String name)
    {
        return (Page) pagesByName.get(name);
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Parses the whole resource, then handles two optional top-level arrays in a fixed order: page
     * declarations through loadEntry, then page entries through loadPage.
     */
    public void load(Pipeline t, ResourceLocation spw)
            throws LoadException
    {
        final long key = cipherkey ^ 0x995e2057ec8e7494L ^ 0x995e1d873486d28dL;
        final JsonParser parser = new JsonParser();
        InputStream inputStream = null;
        try
        {
            inputStream = resources.openEntryFor(spw).openStream();
            // The stream is read completely as UTF-8 before parsing.
            final JsonElement jsonElement = parser.parse(IOUtils.toString(inputStream, Charsets.UTF_8));
            // A top-level value that is not an object throws IllegalStateException here, which the
            // outer catch wraps.
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            if(JsonFields.isArrayProperty(jsonObject, decrypt(-94837360 ^ -94843880, 0xccfdb7b6731d2ffcL ^ 0x9c398dac2b9c993cL ^ key)))
            {
                final JsonArray array = jsonObject.getAsJsonArray(decrypt(-2100988800 ^ -2101011852, 0x5a04a546504d5f94L ^ 0x3e0d95c47de62e0eL ^ key));
                int itemIndex = 0;
                // itemIndex is only advanced after an item loads, so it is the zero-based position
                // of the failing item.
                for(final Iterator iterator = array.iterator(); iterator.hasNext();)
                {
                    final JsonElement item = (JsonElement) iterator.next();
                    try
                    {
                        loadEntry(item);
                    }
                    catch(Exception e)
                    {
                        final LoadException wrapper = LoadException.wrap(e);
                        wrapper.addLine(decrypt(139276931 ^ 139270329, 0x190aed76200fe867L ^ 0x3625d1813a835d36L ^ key) + itemIndex + "");
                        throw wrapper;
                    }
                    itemIndex++;
                }

            }
            // This runs after the first array, so every page declared there can be resolved by
            // findPage.
            if(JsonFields.isArrayProperty(jsonObject, decrypt(-400291504 ^ -400277475, 0xb033b209eb633800L ^ 0x90e2edd95d15ee30L ^ key)))
            {
                final JsonArray array = jsonObject.getAsJsonArray(decrypt(1295821156 ^ 1295842331, 0x70d0cf7525ea9ac4L ^ 0x17bd54cd17bc50c2L ^ key));
                int itemIndex = 0;
                for(final Iterator iterator1 = array.iterator(); iterator1.hasNext();)
                {
                    final JsonElement item = (JsonElement) iterator1.next();
                    try
                    {
                        loadPage(t, item);
                    }
                    catch(Exception e)
                    {
                        final LoadException wrapper = LoadException.wrap(e);
                        wrapper.addLine(decrypt(1599929093 ^ 1599924043, 0xaeb051035425f93dL ^ 0x86266044f04a7a1fL ^ key) + itemIndex + "");
                        throw wrapper;
                    }
                    itemIndex++;
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including LoadExceptions already wrapped in the loops, is wrapped
            // again and given a section named by the resource path.
            final LoadException wrapper = LoadException.wrap(e);
            wrapper.startSection(spw.getPath());
            throw wrapper;
        }
        finally
        {
            // inputStream stays null if openEntryFor failed, and closeQuietly then does nothing.
            IOUtils.closeQuietly((InputStream) inputStream);
        }
    }

    /**
     * Releases every page in pagesByName, which includes every page in pages. Then it disposes
     * each scene and empties sections, while both page collections keep their entries.
     */
    public void dispose()
    {
        for(final Iterator iterator = pagesByName.values().iterator(); iterator.hasNext();)
        {
            final Page page = (Page) iterator.next();
            page.release();
        }

        for(final Iterator iterator1 = sections.iterator(); iterator1.hasNext();)
        {
            ((Scene) iterator1.next()).dispose();
        }

        sections.clear();
    }

    /**
     * Reads a quad name and a numeric array, then writes the values into that quad of the most
     * recently added scene.
     */
    private void loadSection(JsonElement element)
            throws LoadException
    {
        final long key = cipherkey ^ 0x12545f717b617a58L ^ 0x12541ec55a12f06eL;
        final JsonObject object = JsonFields.asObject(element, decrypt(-85235587 ^ -85231603, 0xe823b43b45d30098L ^ 0x8749dd07e36623b0L ^ key));
        final String quadName = JsonFields.requireString(object, decrypt(1028223325 ^ 1028203913, 0xb3325329f7cc7229L ^ 0x9ace9c445d1095a6L ^ key));
        // sections is never empty here when called from loadPage, because addSection ran first.
        final Scene current = (Scene) sections.get(sections.size() - 1);
        final VertexWriter quad = current.getLayers().findQuad(quadName);
        if(quad == null)
        {
            throw new LoadException(decrypt(904990053 ^ 905004726, 0xc229af5f1d80ec3bL ^ 0xeb8431fd335794b8L ^ key) + quadName
                    + decrypt(1856407279 ^ 1856413886, 0xd23d5b583ae5dd6fL ^ 0xb1dfbf181bb14879L ^ key));
        } else
        {
            // At most four values fit. A fifth makes the assignment throw inside the try, so it is
            // reported with index 4.
            final float components[] = new float[4];
            int distinctValues = 0;
            for(final Iterator iterator = JsonFields.requireArray(object, decrypt(1959773489 ^ 1959784519, 0xbc0339a975015d59L ^ 0x8df34c21d8c6db63L ^ key)).iterator(); iterator.hasNext();)
            {
                final JsonElement item = (JsonElement) iterator.next();
                try
                {
                    components[distinctValues] = JsonFields.requireFloat(item, decrypt(1757344437 ^ 1757337507, 0x9ed74c8a618f183aL ^ 0xf5165fa88d268e71L ^ key));
                }
                catch(Exception e)
                {
                    final LoadException wrapper = LoadException.wrap(e);
                    wrapper.addLine(decrypt(1561607494 ^ 1561622576, 0x15819e93c61449deL ^ 0x28b59c00e836bffbL ^ key) + distinctValues + "");
                    throw wrapper;
                }
                distinctValues++;
            }

            // The count picks the write method: [1, 0, 0] calls putVector3(1, 0, 0), and an empty
            // array writes nothing.
            switch(distinctValues)
            {
            case 1:
                quad.putFloat(components[0]);
                break;

            case 2:
                quad.putVector2(components[0], components[1]);
                break;

            case 3:
                quad.putVector3(components[0], components[1], components[2]);
                break;

            case 4:
                quad.putVector4(components[0], components[1], components[2], components[3]);
                break;
            }
        }
    }

    /**
     * The new view size is taken from the viewport's texture size, not from the arguments. The
     * arguments only go to the pages.
     */
    public void resize(int width, int height)
    {
        viewWidth = viewport.textureWidth;
        viewHeight = viewport.textureHeight;
        // initTransform creates a new transform object, which is then handed to every scene.
        initTransform();
        for(final Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            final Scene section = (Scene) iterator.next();
            section.setTransform(transform);
        }

        for(final Iterator iterator1 = pages.iterator(); iterator1.hasNext();)
        {
            final Page page = (Page) iterator1.next();
            page.resize(width, height);
        }

    }

    /**
     * delta is treated as a phase in [0, 1) that wraps. Going from 0.9 to 0.1 counts as a wrap and
     * adds (1 - 0.9) + 0.1 = 0.2; going from 0.3 to 0.5 adds 0.2.
     */
    public void update(float delta)
    {
        if(delta < lastScroll)
        {
            scrollOffset += 1.0f - lastScroll;
            scrollOffset += delta;
        } else
        {
            scrollOffset += delta - lastScroll;
        }
        lastScroll = delta;
        // Subtracting 20 keeps the offset at 20 or below: 21.5 becomes 1.5, and each scene draws
        // with 1.5 / 20 = 0.075.
        for(; scrollOffset > 20f; scrollOffset -= 20f);
        for(final Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            final Scene section = (Scene) iterator.next();
            section.draw(scrollOffset / 20f);
        }

    }

    public List<Scene> getSections()
    {
        return sections;
    }

    /**
     * resources must also be a ContentProvider, or the cast throws ClassCastException. Adding at
     * index size appends the scene.
     */
    public Scene addSection(String name, Page normal, Page custom)
            throws LoadException
    {
        final Scene section = new Scene((ContentProvider) resources, name, normal, custom);
        sections.add(sections.size(), section);
        return section;
    }

    /**
     * A null name yields null, which the callers turn into a LoadException or a texture lookup.
     */
    private Page findPage(String onScreen)
    {
        final long key = cipherkey ^ 0xa64183c35a22f610L ^ 0xa64191952db267c4L;
        Page onscreenPage = null;
        if(onScreen == null)
            return null;
        if(onScreen.equals(decrypt(283542786 ^ 283568107, 0xdbe0c943c1dd0974L ^ 0xd16bca82cf8c4325L ^ key)))
        {
            onscreenPage = viewport;
        } else
        {
            onscreenPage = (Page) pagesByName.get(onScreen);
        }
        return onscreenPage;
    }

    /**
     * A bare JSON string declares a view-sized page without the duplicate check. An object may
     * give its own width and height, each defaulting to the view size.
     */
    private void loadEntry(JsonElement element)
            throws LoadException
    {
        final long key = cipherkey ^ 0xafbee19539b2fb9aL ^ 0xafbe9cde1576259bL;
        if(JsonFields.isJsonString(element))
        {
            final String view = element.getAsString();
            addPage(view, viewWidth, viewHeight);
            return;
        }
        final JsonObject object = JsonFields.asObject(element, decrypt(-2141356941 ^ -2141370915, 0x6ebb6ed743e3f9e5L ^ 0x381469e6dcdfa737L ^ key));
        final String name = JsonFields.requireString(object, decrypt(-1522342983 ^ -1522365195, 0x9e047f154616e4baL ^ 0xef3ebac0aca9ec83L ^ key));
        final int width = JsonFields.getIntOr(object, decrypt(-1192660942 ^ -1192671135, 0x4937fbfda08ae521L ^ 0x5aca75ff08093a05L ^ key), viewWidth);
        final int height = JsonFields.getIntOr(object, decrypt(-1370077080 ^ -1370080878, 0x3cba127f44ae9e6L ^ 0x540fb51a9bb97f72L ^ key), viewHeight);
        // A repeated name is rejected before addPage could overwrite the existing entry.
        if(pagesByName.containsKey(name))
            throw new LoadException((new StringBuilder()).append(name)
                    .append(decrypt(-1765504483 ^ -1765495069, 0xc3b29b60f29b91c2L ^ 0xb7249b6123bcd25cL ^ key)).toString());
        addPage(name, width, height);
    }

    /**
     * Builds a new transform from the viewport's texture size. With an 800x600 texture, a = 2/800
     * = 0.0025 and f = -2/600 ≈ -0.00333, and d and h are set to -1 and 1.
     */
    private void initTransform()
    {
        transform = new javax.vecmath.l();
        transform.a_5();
        transform.a = 2.0f / (float) viewport.textureWidth;
        transform.f = 2.0F / (float) (-viewport.textureHeight);
        transform.k = -0.0020001999F;
        transform.p = 1.0f;
        transform.d = -1f;
        transform.h = 1.0f;
        transform.l = -1.0001999F;
    }

    // Call-site bootstrap that routes an encrypted string lookup through link().
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        // A MutableCallSite is needed so that link can later replace the target.
        final MutableCallSite site = new MutableCallSite(type);
        try
        {
            // asCollector packs all the call's own arguments into the Object[] parameter of link.
            final MethodHandle handle = MethodHandles.lookup().findStatic(BookLayout.class, "link",
                    MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class))
                    .asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // The lookup, site and name are bound in front, and explicitCastArguments adapts
            // link's Object return and arguments to the call's declared type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        }
        catch(Exception e)
        {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return site;
    }

    // Resolves the string once and rebinds the call site to return it as a constant.
    private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
    {
        // The call's arguments arrive in decrypt's order: the int index first, then the long key.
        final String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // The new target ignores the int and long and returns the constant, so later runs of this
        // call site skip decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    // Decrypts the table entry selected by index and key with a per-thread DES cipher and caches the result.
    private static String decrypt(int index, long key)
    {
        try
        {
            // The slot mixes the index with the low 15 bits of the key and 23986. If key & 0x7fff
            // equals 23986, the slot is the index itself.
            final int slot = index ^ (int) (key & 0x7fffL) ^ 23986;
            // Each slot is decrypted at most once, unless two threads reach an empty slot
            // together; after that the cached string is returned.
            if(STRINGS[slot] == null)
            {
                Object[] cipherState;
                try
                {
                    // Cipher objects are kept per thread id in a static HashMap, so each thread
                    // creates and reuses its own set.
                    final Long threadId = Thread.currentThread().getId();
                    cipherState = ciphers.get(threadId);
                    if(cipherState == null)
                    {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        ciphers.put(threadId, cipherState);
                    }
                }
                catch(Exception e)
                {
                    throw new RuntimeException("", e);
                }
                final byte[] keyBytes = new byte[8];
                // The key's eight bytes are taken most significant first: 0x0102030405060708 gives
                // bytes 01 through 08.
                keyBytes[0] = (byte) (key >>> 56);
                for(int i = 1; i < 8; i++)
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherState[2]);
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, giving back the
                // stored ciphertext bytes.
                final byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
                STRINGS[slot] = decode(((Cipher) cipherState[0]).doFinal(bytes));
            }
            return STRINGS[slot];
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into chars.
    private static String decode(byte[] bytes)
    {
        int count = 0;
        final int length = bytes.length;
        // Each char uses at least one byte, so length chars is always enough, and count marks how
        // many are used.
        final char[] chars = new char[length];
        int i = 0;
        while(i < length)
        {
            // Bytes below 0xC0 are copied as is. A lead byte from 0xC0 to 0xDF takes five bits
            // plus six from the next byte, so C3 A9 gives (3 << 6) | 0x29 = 0xE9.
            final int b = 0xff & bytes[i];
            if(b < 0xc0)
            {
                chars[count++] = (char) b;
            } else
            if(b < 0xe0)
            {
                final char high = (char) ((char) (b & 0x1f) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3f));
            } else
            if(i < length - 2)
            {
                final char high = (char) ((char) (b & 0x0f) << 12);
                i++;
                final char middle = (char) (high | (char) (bytes[i] & 0x3f) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3f));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The caller infers T as RuntimeException, so checked throwables pass without being
        // declared. The return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * The transform built by initTransform and handed to scenes by resize.
     */
    private javax.vecmath.l transform;
    /**
     * The delta given to the previous update, used to detect a wrap.
     */
    private float lastScroll;
    /**
     * Accumulated scroll, kept at 20 or below after each update.
     */
    private float scrollOffset;
    /**
     * Maps a thread id to its Cipher, SecretKeyFactory and IvParameterSpec, in that order.
     */
    private static final Map<Long, Object[]> ciphers;
    /**
     * Scenes in creation order; the last one receives quad values from loadSection.
     */
    private final List<Scene> sections = Lists.newArrayList();
    /**
     * The view size, used for default page sizes and to decide which pages join pages.
     */
    private int viewWidth;
    private int viewHeight;
    private Page viewport;
    private Application resources;
    /**
     * Every declared page by name; findPage and dispose use it.
     */
    private final Map<String, Page> pagesByName;
    /**
     * Only pages created at the view size; these are the ones resize resizes.
     */
    public final List<Page> pages;
    private String name;
    /**
     * Holds 37 slots filled by the static block. STRINGS caches their decrypted form under the
     * same slot numbers.
     */
    private static final String ENCRYPTED_STRINGS[];
    private static final String STRINGS[];
    /**
     * Declared before the static block, so it is already computed when the block derives its key
     * from it.
     */
    private static final long cipherkey = Bootstrap3.create(0x3a3cfb306cd7ce16L ^ 0x68e2f14bd4d5a97aL, 0xb2aed0fd111ce27aL ^ 0x60fdc493b8f7f5fL, MethodHandles.lookup().lookupClass()).derive(0xec0ad2f8f4c9086fL ^ 0xec0ac3c75c9336f4L);


    static
    {
        try
        {
            // ciphers is created first because it is final and only assigned here.
            ciphers = new HashMap<>(13);
            final long key = cipherkey ^ 0x8218503e19387bd5L ^ 0x8218391a404c5407L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for(int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table is stored in two parts, each a run of chunks whose lengths precede them.
            final String[] encrypted = new String[37];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk of each part has a fixed size: 32 in the first part and 16 in the
            // second.
            int size = 32;
            int offset = -1;
            boolean lastPart = false;
            while(true)
            {
                // The increment starts the first chunk at 0 and skips each length char after it.
                // Chunk one spans [0, 32), the char at 32 gives the next size n, and chunk two
                // spans [33, 33 + n).
                offset++;
                final String chunk = data.substring(offset, offset + size);
                // Each chunk is decrypted whole, decoded, and interned into the next slot.
                encrypted[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                offset += size;
                if(offset < length)
                {
                    size = data.charAt(offset);
                    continue;
                }
                // When the second part runs out the loop ends; after the first part it switches
                // data and resets size and offset.
                if(lastPart)
                    break;
                lastPart = true;
                data = "";
                length = data.length();
                size = 16;
                offset = -1;
            }
            ENCRYPTED_STRINGS = encrypted;
            STRINGS = new String[37];
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
}
