/*
 * Parses a selector template and resolves it into matching entities. mainPattern splits a template
 * into a selector group and an attribute group, and parseAttributes turns the attribute group into
 * a name-to-value map. The build and collect helpers each turn part of that map into Guava
 * predicates. collectFor queries one world with their conjunction, and filterList sorts, narrows
 * and trims the merged result. findAll drives this path, while findFirst, findTyped and findValues
 * wrap it. Attribute names and the three patterns come from decryptStringN calls, which link once
 * through the bootstrap methods to decrypt, so the static initializer must fill the string table
 * before it compiles the patterns.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TemplateParser {

   /**
    * Finds the positional values at the front of the attribute text. Group 1 is the value; see
    * parseAttributes for how matches are named.
    */
   private static final Pattern pairPattern;
   /**
    * Finds name/value pairs in the attribute text left after the positional values. Group 1 is the
    * name and group 2 the value.
    */
   private static final Pattern tailPattern;
   /**
    * Table entries filled by the static initializer. decrypt reads the entry at its computed slot
    * and decrypts it again with a key taken from its own seed.
    */
   private static final String[] decodedStrings;
   /**
    * Per-slot results of decrypt, null until that slot is first requested. It has the same length
    * as decodedStrings, so a slot valid for one is valid for the other.
    */
   private static final String[] decodeCache;
   /**
    * Matches a whole template: group 1 is the selector and group 2 the attribute text.
    * parseAttributes accepts the null that Matcher.group returns when group 2 took no part in the
    * match.
    */
   private static final Pattern mainPattern;
   /**
    * Computed once at class load from Bootstrap3 and this class. Static initializers run in
    * textual order, so this is set before the static block reads it. Each method XORs it with its
    * own constant pair to get the key mixed into its decryptStringN seeds.
    */
   private static final long seedKey = Bootstrap3.create(0x3144e0488306c77eL ^ 0x2cadcc336e1aa839L, 0xc18dfbb63de9f800L ^ 0xb3088570ab94b8edL, MethodHandles.lookup().lookupClass()).derive(0x9ffb4088b820f91fL ^ 0x9ffbd83e3f2bb455L);
   /**
    * Attribute names whose presence limits the search to the context's own world instead of all
    * server elements. See hasRequiredKeys and buildDefaults.
    */
   private static final Set requiredKeys;
   /**
    * Per-thread cipher objects keyed by thread id, so each thread creates one Cipher, key factory
    * and IV and reuses them in decrypt.
    */
   private static final Map threadCache;

   /**
    * Returns true as soon as map contains any name from requiredKeys. It returns false when none
    * match or the set is empty, because the do-while checks hasNext before each next.
    */
   private static boolean hasRequiredKeys(Map map) {
      long key = seedKey ^ (0xa904995991c6d5f8L ^ 0xa904c4d9ec4763b1L);
      Iterator iterator = requiredKeys.iterator();

      do {
         if(!iterator.hasNext()) {
            return false;
         }
      } while(!map.containsKey((String)iterator.next()));

      return true;
   }

   /**
    * True only when the whole template matches mainPattern; no attribute is parsed or checked.
    */
   public static boolean matchesTemplate(String template) {
      return mainPattern.matcher(template).matches();
   }

   /**
    * Returns false for a template that does not match. Otherwise it parses the attributes, reads
    * the count attribute, and returns true unless that count is exactly 1.
    */
   public static boolean isValidTemplate(String template) {
      long key = seedKey ^ (0xdc36297635f08f97L ^ 0xdc365dd2b4f877aaL);
      Matcher matcher = mainPattern.matcher(template);
      if(!matcher.matches()) {
         return false;
      }

      Map attributes = parseAttributes(matcher.group(2));
      String selector = matcher.group(1);
      // The default count is 1 or 0 depending on how the selector compares with the literal
      // constant. An absent or unparsable count attribute takes this default.
      int defaultCount = !"".equals(selector) && !"".equals(selector) ? 1 : 0;
      return getIntOr(attributes, "", defaultCount) != 1;
   }

   /**
    * Builds up to two bound rules, each added when either of its two attribute names is present.
    * Missing bounds default to 0 and 359, and every bound passes through normalizeAngle, so -90
    * reaches the rule as 270 and 370 as 10.
    */
   private static List collectPairs(Map map) {
      long key = seedKey ^ (0x6ce6a3d2b8d6dec9L ^ 0x6ce6e2e3328c8b90L);
      ArrayList list = Lists.newArrayList();
      if(map.containsKey(decryptString7(-757161342 ^ -757157768, 0x31c2f351d92a99daL ^ 0x50c4714220d6b543L ^ key)) || map.containsKey(decryptString8(467984512 ^ 467991196, 0xe09d94a35824c722L ^ 0xe09865f7c4b86357L ^ key))) {
         int min = normalizeAngle(getIntOr(map, decryptString9(1109409099 ^ 1109405946, 0xd6eb34ff832c2821L ^ 0x83ed470b18879bfdL ^ key), 0));
         int max = normalizeAngle(getIntOr(map, decryptString10(-663375987 ^ -663378607, 0x93ae946ecf4ad8fcL ^ 0x8e04959c29c46c4fL ^ key), 359));
         list.add(new PairRule(min, max));
      }

      // When neither name of the second pair is present, only the first rule, if any, is returned.
      if(!map.containsKey(decryptString11(-203969854 ^ -203959911, 0x9c16de042a748e48L ^ 0xc62679017c07cb75L ^ key)) && !map.containsKey(decryptString12(1177850165 ^ 1177848263, 0x697b2fa19e2c1b06L ^ 0x5519a90e26393d86L ^ key))) {
         return list;
      }

      int min = normalizeAngle(getIntOr(map, decryptString13(1430368154 ^ 1430388729, 0xe68b3bcc93d06dfaL ^ 0xfa52b5caadd603fcL ^ key), 0));
      int max = normalizeAngle(getIntOr(map, decryptString14(-1067994583 ^ -1067983101, 0xdee91d0a59248b59L ^ 0xc416607486495811L ^ key), 359));
      list.add(new OffsetRule(min, max));
      return list;
   }

   /**
    * Returns the single match cast to ServerPlayer, or null unless findFirst found exactly one. A
    * single match of another class fails the cast.
    */
   public static ServerPlayer findTyped(Context3 context, String selector) {
      return (ServerPlayer)findFirst(context, selector, ServerPlayer.class);
   }

   /**
    * Adds one IndexRangePredicate when either bound was given. -1 marks an absent bound, so with
    * both absent the list stays empty.
    */
   private static List collectRanges(Map map) {
      long key = seedKey ^ (0x5eb1ba7304877945L ^ 0x5eb18a7a82d635b6L);
      ArrayList list = Lists.newArrayList();
      int min = getIntOr(map, decryptString15(-193361914 ^ -193361752, 0xe8440973d6688df8L ^ 0xf5ad177675122a94L ^ key), -1);
      int max = getIntOr(map, "", -1);
      if(min > -1 || max > -1) {
         list.add(new IndexRangePredicate(min, max));
      }

      return list;
   }

   /**
    * Each coordinate comes from its attribute when present, otherwise from origin. origin must be
    * non-null because its getters are always called for the fallbacks.
    */
   private static BlockPos adjustBounds(Map map, BlockPos origin) {
      return new BlockPos(getIntOr(map, "", origin.getX()), getIntOr(map, "", origin.getY()), getIntOr(map, "", origin.getZ()));
   }

   /**
    * Links a decryptStringN call site. The target is bootstrapStringHandle with lookup, the site
    * itself and name bound as leading arguments, and the call's own arguments gathered into an
    * Object[]. Passing the site lets bootstrapString replace this target after the first call.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call's trailing arguments, here the int index and long seed, into
         // the Object[] parameter. The arity is taken from the requested type.
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, site, name};
         // explicitCastArguments adapts the Object return of bootstrapString to the String return
         // the site type demands. Without it setTarget would reject the handle for a type
         // mismatch.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception exception) {
         // Any failure is wrapped together with the name and type, so the message identifies which
         // site failed to link.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
      }

      return site;
   }

   /**
    * Returns a StringMatchPredicate when a label attribute is present and the selector conditions
    * hold. Otherwise it returns an EmptyRule when the selector differs from the literal, or
    * nothing.
    */
   private static List buildLabels(Map map, String selector) {
      long key = seedKey ^ (0x976aaecbdbaa0222L ^ 0x976a80ab2266c14aL);
      ArrayList list = Lists.newArrayList();
      String label = getValue(map, decryptString16(-1857205862 ^ -1857216977, 0x58ec5a84b538055fL ^ 0x638534d324e57aa4L ^ key));
      // A value that starts with the marker literal sets negated and loses its first character
      // before matching, so the predicate sees the bare label.
      boolean negated = label != null && label.startsWith("");
      if(negated) {
         label = label.substring(1);
      }

      boolean explicit = !selector.equals("");
      boolean implicit = selector.equals("") && label != null;
      if(label != null && selector.equals("") || implicit) {
         list.add(new StringMatchPredicate(label, negated));
      } else if(explicit) {
         list.add(new EmptyRule());
      }

      return list;
   }

   /**
    * Returns null for an absent name; a value that is not a String fails the cast.
    */
   private static String getValue(Map map, String name) {
      return (String)map.get(name);
   }

   /**
    * Builds an inclusive box from origin stretching by dx, dy and dz, which may be negative. A
    * negative offset moves the minimum and a non-negative one moves the maximum. The +1 on each
    * maximum makes the far block part of the box: x 10 with dx -3 gives 7 to 11, and dx 4 gives 10
    * to 15.
    */
   private static BoundingBox offsetBox(BlockPos origin, int dx, int dy, int dz) {
      long key = seedKey ^ (0xb92454e2bcef637cL ^ 0xb9245f314c2dcf60L);
      boolean negativeX = dx < 0;
      boolean negativeY = dy < 0;
      boolean negativeZ = dz < 0;
      int minX = origin.getX() + (negativeX?dx:0);
      int minY = origin.getY() + (negativeY?dy:0);
      int minZ = origin.getZ() + (negativeZ?dz:0);
      int maxX = origin.getX() + (negativeX?0:dx) + 1;
      int maxY = origin.getY() + (negativeY?0:dy) + 1;
      int maxZ = origin.getZ() + (negativeZ?0:dz) + 1;
      return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
   }

   /**
    * Returns an empty list when the template does not match, when context.check fails, or when
    * sendError rejects the type attribute. Otherwise it searches each non-null world with a
    * freshly built filter list and merges the results. filterList then sorts and trims the merged
    * list once.
    */
   public static List findAll(Context3 context, String template, Class entityType) {
      long key = seedKey ^ (0xce896001ca96cc06L ^ 0xce895db7d448ec5dL);
      Matcher matcher = mainPattern.matcher(template);
      // matches() must run before group() is read below. With ||, the context check is skipped for
      // templates that do not match.
      if(!matcher.matches() || !context.check(1, "")) {
         return Collections.emptyList();
      }

      Map attributes = parseAttributes(matcher.group(2));
      if(!sendError(context, attributes)) {
         return Collections.emptyList();
      }

      String selector = matcher.group(1);
      // The origin is the context owner's position, with any coordinate attributes replacing
      // single components.
      BlockPos origin = adjustBounds(attributes, context.getOwner());
      List worlds = buildDefaults(context, attributes);
      ArrayList found = Lists.newArrayList();

      // Filters are rebuilt for every world, although they depend only on the attributes and
      // origin.
      for(World world : (List<World>)worlds) {
         if(world != null) {
            ArrayList filters = Lists.newArrayList();
            filters.addAll(buildLabels(attributes, selector));
            filters.addAll(collectRanges(attributes));
            filters.addAll(buildIntRule(attributes));
            filters.addAll(buildOptionalRule(attributes));
            filters.addAll(buildMapRule(attributes));
            filters.addAll(buildTaggedRule(attributes));
            filters.addAll(buildRanges(attributes, origin));
            filters.addAll(collectPairs(attributes));
            found.addAll(collectFor(attributes, entityType, filters, selector, world, origin));
         }
      }

      // Count limits apply to the merged list from all worlds, not to each world separately.
      return filterList(found, attributes, context, entityType, selector, origin);
   }

   /**
    * Runs on the first call through a linked site, with arguments holding the int index and long
    * seed. It decrypts and returns the string, and retargets the site to a constant handle that
    * ignores both arguments. Later calls through that site return the same string without
    * decrypting again.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   /**
    * Queries one world in one of three ways. If any of the three size attributes is present, it
    * searches offsetBox around origin. Otherwise, if radius is 0 or more, it searches a cube of
    * that radius. Otherwise it runs a selector-dependent scan with no box, which is also the only
    * way used when origin is null.
    */
   private static List collectFor(Map map, Class entityType, List filters, String selector, World world, BlockPos origin) {
      long key = seedKey ^ (0x59678fe2726f9d34L ^ 0x5967945726712ff0L);
      ArrayList list = Lists.newArrayList();
      String rawType = getValue(map, decryptString17(-1522247443 ^ -1522257351, 0x562c9e4092745a52L ^ 0x1723ea046dde963L ^ key));
      // The marker prefix is stripped so that typed reflects whether a type name itself was given.
      String type = rawType != null && rawType.startsWith("") ? rawType.substring(1) : rawType;
      boolean checkBounds = !selector.equals("");
      boolean typed = selector.equals("") && type != null;
      int dx = getIntOr(map, decryptString18(1940926730 ^ 1940944686, 0x183c5a764f5a26e3L ^ 0x7e4e26397c5e3926L ^ key), 0);
      int dy = getIntOr(map, decryptString19(-336269751 ^ -336267760, 0x1b5b3072252aa73dL ^ 0x496484174d6fe688L ^ key), 0);
      int dz = getIntOr(map, decryptString20(643428802 ^ 643420827, 0xdeb551af8b331479L ^ 0xec7f9d72051aeec7L ^ key), 0);
      // A radius of -1 means absent, which sends a query past the cube branch.
      int radius = getIntOr(map, "", -1);
      Predicate filter = Predicates.and(filters);
      // validFilter also requires Predicates2.IS_VALID. The first selector branch below uses
      // filter alone, without that check.
      Predicate validFilter = Predicates.and(Predicates2.IS_VALID, filter);
      if(origin != null) {
         int primaryCount = world.players.size();
         int secondaryCount = world.loadedEntities.size();
         // Integer division: 3 players against 100 entities gives 100/16 = 6, so fewPrimary is
         // true. With 7 players it is false.
         boolean fewPrimary = primaryCount < secondaryCount / 16;
         if(map.containsKey(decryptString21(1826059970 ^ 1826042086, 0x75d636d50bce4d30L ^ 0x13a44a9a38ca52f5L ^ key)) || map.containsKey(decryptString22(260707454 ^ 260705319, 0x87499e9b251d1991L ^ 0xd5762afe4d585824L ^ key)) || map.containsKey(decryptString23(-1261917453 ^ -1261925974, 0x8abb6c538767afdL ^ 0x3a617a18b65f8043L ^ key))) {
            BoundingBox box = offsetBox(origin, dx, dy, dz);
            // With a non-literal selector, few players and no type, it uses the world-wide
            // collectMatching with the box as an extra predicate. In every other case it asks
            // getEntitiesOfType for the box.
            if(checkBounds && fewPrimary && !typed) {
               BoxFilter boxFilter = new BoxFilter(box);
               list.addAll(world.collectMatching(entityType, Predicates.and(validFilter, boxFilter)));
            } else {
               list.addAll(world.getEntitiesOfType(entityType, box, validFilter));
            }

            return list;
         }

         if(radius >= 0) {
            // The cube spans origin minus radius to origin plus radius plus 1 on each axis. Radius
            // 2 at x 5 covers 3 up to 8, and radius 0 covers the origin block alone.
            BoundingBox box = new BoundingBox(origin.getX() - radius, origin.getY() - radius, origin.getZ() - radius, origin.getX() + radius + 1, origin.getY() + radius + 1, origin.getZ() + radius + 1);
            if(checkBounds && fewPrimary && !typed) {
               // This branch passes only validFilter, so the cube is not part of this query.
               list.addAll(world.collectMatching(entityType, validFilter));
            } else {
               list.addAll(world.getEntitiesOfType(entityType, box, validFilter));
            }

            return list;
         }
      }

      // Without a box or radius, the selector picks the scan. The first case keeps entities
      // failing IS_VALID, the second uses collectMatching, and the rest use collectAll, the latter
      // two with validFilter.
      if(selector.equals("")) {
         list.addAll(world.collectMatching(entityType, filter));
      } else if(selector.equals("") || selector.equals("") && !typed) {
         list.addAll(world.collectMatching(entityType, validFilter));
      } else {
         list.addAll(world.collectAll(entityType, validFilter));
      }

      return list;
   }

   // Decrypts the string table entry for the given index, caching the result.
   private static String decrypt(int index, long seed) {
      try {
         // The slot mixes index with the low 15 bits of seed and a constant, and must land inside
         // the 27 entries. The same slot serves every later call, so each entry is decrypted at
         // most once unless threads race on it.
         int slot = index ^ (int)(seed & 0x7FFFL) ^ 1116;
         if(decodeCache[slot] == null) {
            Object[] crypto;
            try {
               // Cipher objects are not shared between threads. Each thread creates its own set
               // once and stores it under its id.
               Long threadId = Thread.currentThread().getId();
               crypto = (Object[])threadCache.get(threadId);
               if(crypto == null) {
                  crypto = new Object[3];
                  crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  crypto[1] = SecretKeyFactory.getInstance("DES");
                  crypto[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, crypto);
               }
            } catch (Exception exception) {
               throw new RuntimeException("", exception);
            }

            byte[] keyBytes = new byte[8];
            // The key bytes are seed's eight bytes from most to least significant. Seed
            // 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte)(seed >>> 56);

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)(seed << position * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)crypto[1]).generateSecret(spec);
            ((Cipher)crypto[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)crypto[2]);
            // ISO-8859-1 maps each char of the stored string to one byte unchanged, recovering the
            // ciphertext bytes.
            byte[] encrypted = decodedStrings[slot].getBytes("ISO-8859-1");
            decodeCache[slot] = bytesToString(((Cipher)crypto[0]).doFinal(encrypted));
         }

         return decodeCache[slot];
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Maps any int into 0 to 359. Java's % keeps the sign, so the first step yields -359 to 359.
    * Values of 160 or more then drop by 360, and negatives rise by 360, so 200 becomes -160 and
    * then 200 again. For example, 370 becomes 10, -90 becomes 270 and 720 becomes 0.
    */
   public static int normalizeAngle(int angle) {
      long key = seedKey ^ (0xd2c35faea741db5eL ^ 0xd2c319e52cc178dfL);
      int wrapped = angle % 360;
      if(wrapped >= 160) {
         wrapped -= 360;
      }

      if(wrapped < 0) {
         wrapped += 360;
      }

      return wrapped;
   }

   /**
    * Collects every attribute whose name starts with the decrypted prefix and is longer than it,
    * keyed by the part after the prefix. Values are parsed with MathHelper.parseIntOrDefault and
    * fallback 1. The result is a new map, empty when nothing matches.
    */
   public static Map extractPrefixed(Map map) {
      long key = seedKey ^ (0x2c1984d3ace833eL ^ 0x2c18ebea4fdd9bbL);
      HashMap result = Maps.newHashMap();

      for(String name : (Set<String>)map.keySet()) {
         // The prefix is requested three times per name, but decrypt returns the cached copy after
         // the first.
         if(name.startsWith(decryptString24(-1411185773 ^ -1411169724, 0xf19a0df969b7dd8L ^ 0x55046c02ea250dbfL ^ key)) && name.length() > decryptString25(1268356382 ^ 1268357615, 0xe3b6327114fb86eL ^ 0x2115ffda046f0529L ^ key).length()) {
            result.put(name.substring(decryptString26(823052476 ^ 823051341, 0xc5e64c8eb48f5ecL ^ 0x2370f835fe6848abL ^ key).length()), MathHelper.parseIntOrDefault((String)map.get(name), 1));
         }
      }

      return result;
   }

   /**
    * Splits attribute text into a map. Leading pairPattern matches are positional: the first four
    * get fixed names in order, later ones are dropped, and an empty group 1 leaves its name unset.
    * tailPattern then runs on the text after the last positional match, or on all of it if none
    * matched, and each pair found replaces any value already stored under that name. Null text
    * gives an empty map.
    */
   private static Map parseAttributes(String text) {
      long key = seedKey ^ (0x6fce64ce91de8ad5L ^ 0x6fce5fbefa63672fL);
      HashMap attributes = Maps.newHashMap();
      if(text == null) {
         return attributes;
      }

      int position = 0;
      int end = -1;
      Matcher matcher = pairPattern.matcher(text);

      while(matcher.find()) {
         String name = null;
         switch(position++) {
            case 0:
               name = "";
               break;
            case 1:
               name = "";
               break;
            case 2:
               name = "";
               break;
            case 3:
               name = "";
               break;
            default:
               break;
         }

         if(name != null && matcher.group(1).length() > 0) {
            attributes.put(name, matcher.group(1));
         }

         // end records where the last positional match stopped, and stays -1 when none matched.
         end = matcher.end();
      }

      // When the positional values used the whole text, no named pairs can follow.
      if(end >= text.length()) {
         return attributes;
      }

      Pattern pattern = tailPattern;
      String rest = end == -1?text:text.substring(end);
      Matcher tailMatcher = pattern.matcher(rest);

      while(tailMatcher.find()) {
         attributes.put(tailMatcher.group(1), tailMatcher.group(2));
      }

      return attributes;
   }

   /**
    * Returns fallback when name is absent. Otherwise the stored value goes to
    * MathHelper.parseIntOrDefault with the same fallback.
    */
   private static int getIntOr(Map map, String name, int fallback) {
      long key = seedKey ^ (0xf2eb424a268cb4f5L ^ 0xf2eb304e5af5127aL);
      return map.containsKey(name)?MathHelper.parseIntOrDefault((String)map.get(name), fallback):fallback;
   }

   /**
    * Adds one CountingMatchPredicate covering all prefixed scores when at least one was found.
    */
   private static List buildMapRule(Map map) {
      long key = seedKey ^ (0x72c603a2f5d3aeebL ^ 0x72c65cf7df75952fL);
      ArrayList list = Lists.newArrayList();
      Map scores = extractPrefixed(map);
      if(scores != null && scores.size() > 0) {
         list.add(new CountingMatchPredicate(scores));
      }

      return list;
   }

   /**
    * ConfigEntry.HIDDEN's id serves as the absent marker, so a rule is added only for another
    * value. An attribute equal to that id adds nothing.
    */
   private static List buildIntRule(Map map) {
      long key = seedKey ^ (0x5d1ca099c4ee3593L ^ 0x5d1cf4b897b971d9L);
      ArrayList list = Lists.newArrayList();
      int value = getIntOr(map, "", ConfigEntry.HIDDEN.getId());
      if(value != ConfigEntry.HIDDEN.getId()) {
         list.add(new IntMatchPredicate(value));
      }

      return list;
   }

   /**
    * Searches only context.getRules() when any required key is present. Otherwise it searches
    * every entry of Server.getInstance().elements; findAll skips null entries.
    */
   private static List buildDefaults(Context3 context, Map map) {
      long key = seedKey ^ (0x54f9c5a89193ad4aL ^ 0x54f98b80ef7c282eL);
      ArrayList list = Lists.newArrayList();
      if(hasRequiredKeys(map)) {
         list.add(context.getRules());
         return list;
      }

      Collections.addAll(list, Server.getInstance().elements);
      return list;
   }

   /**
    * Orders, narrows and trims the merged matches. The count attribute defaults to 0 or 1
    * depending on the selector. Some selectors sort by BoxComparator around origin, and another
    * shuffles. When count is 1 and the sender is among the matches and of the requested type, only
    * the sender is kept, unless the selector equals the literal.
    */
   private static List filterList(List entities, Map map, Context3 context, Class entityType, String selector, BlockPos origin) {
      long key = seedKey ^ (0x223c9cdd896967daL ^ 0x223cf47341221c9eL);
      int defaultCount = selector.equals("") || selector.equals("")?0:1;
      int count = getIntOr(map, "", defaultCount);
      if(selector.equals("") || selector.equals("") || selector.equals("")) {
         if(origin != null) {
            // Sorting needs origin; when origin is null the order is left as found.
            Collections.sort(entities, new BoxComparator(origin));
         }
      } else if(selector.equals("")) {
         Collections.shuffle(entities);
      }

      Entity2 sender = context.getEntity();
      if(sender != null && entityType.isAssignableFrom(sender.getClass()) && count == 1 && entities.contains(sender) && !"".equals(selector)) {
         Entity2[] senderOnly = new Entity2[]{sender};
         entities = Lists.newArrayList(senderOnly);
      }

      // Count 0 returns every match in its current order.
      if(count == 0) {
         return entities;
      }

      if(count < 0) {
         // A negative count keeps abs(count) entries from the end. [a, b, c] with count -2 becomes
         // [c, b, a] and then [c, b].
         Collections.reverse(entities);
      }

      // subList returns a view, bounded so that a count beyond the size keeps everything: count 5
      // on three entries keeps all three.
      entities = entities.subList(0, Math.min(Math.abs(count), entities.size()));
      return entities;
   }

   /**
    * Returns null when nothing matches. Otherwise it returns one component that
    * BaseCommand.joinComponents builds from each match's getCustomName, in list order.
    */
   public static ChatMessage2 findValues(Context3 context, String template) {
      long key = seedKey ^ (0x6fe0f58ba8282a6L ^ 0x6fe5cf34652ec3cL);
      List entities = findAll(context, template, Entity2.class);
      if(entities.isEmpty()) {
         return null;
      }

      ArrayList names = Lists.newArrayList();

      for(Entity2 entity : (List<Entity2>)entities) {
         names.add(entity.getCustomName());
      }

      return (ChatMessage2) BaseCommand.joinComponents(names);
   }

   /**
    * Adds a NameMatchPredicate when the name attribute is present. A leading marker sets negated
    * and drops the first character.
    */
   private static List buildOptionalRule(Map map) {
      long key = seedKey ^ (0xe7f1511e25e31ccdL ^ 0xe7f106cff8266fb3L);
      ArrayList list = Lists.newArrayList();
      String name = getValue(map, decryptString27(-503036116 ^ -503038399, 0x265b56f234588c57L ^ 0x495e6a981c1fed6eL ^ key));
      boolean negated = name != null && name.startsWith("");
      if(negated) {
         name = name.substring(1);
      }

      if(name != null) {
         list.add(new NameMatchPredicate(name, negated));
      }

      return list;
   }

   /**
    * Returns the match only when there is exactly one. No match and several matches both give
    * null, so callers cannot tell them apart.
    */
   public static Entity2 findFirst(Context3 context, String template, Class entityType) {
      long key = seedKey ^ (0x672f5ca060a35d82L ^ 0x672f5d69574b228dL);
      List entities = findAll(context, template, entityType);
      return entities.size() == 1?(Entity2)entities.get(0):null;
   }

   /**
    * Returns true when no type attribute is given or its name, with the marker stripped, is known
    * to EntityRegistry. Otherwise it builds a ChatMessage from the decrypted message key with the
    * name as its one argument, colours it with DEFAULT_FORMAT, hands it to the context through
    * setHandler and returns false. findAll then returns an empty list.
    */
   private static boolean sendError(Context3 context, Map map) {
      long key = seedKey ^ (0x83cd87a4136b7851L ^ 0x83cdd40d3188249aL);
      String raw = getValue(map, decryptString28(1312310285 ^ 1312297912, 0x6837ebfd804ff013L ^ 0x535ef863cabd104bL ^ key));
      String name = raw != null && raw.startsWith("")?raw.substring(1):raw;
      if(name == null || EntityRegistry.isKnownName(name)) {
         return true;
      }

      String messageKey = decryptString29(1819230919 ^ 1819235279, 0x2886107e8c3ed098L ^ 0x3d8728f682f97679L ^ key);
      Object[] arguments = new Object[]{name};
      ChatMessage message = new ChatMessage(messageKey, arguments);
      message.getStyle().setColor(ChatFormat.DEFAULT_FORMAT);
      ((CommandSender) context).setHandler(message);
      return false;
   }

   /**
    * Adds a ScaledRule when origin is known and either bound is 0 or more; -1 marks an absent
    * bound. Squares are passed alongside the bounds, so min 3 and max 10 also supply 9 and 100.
    */
   private static List buildRanges(Map map, BlockPos origin) {
      long key = seedKey ^ (0x85b3353a0a5c501dL ^ 0x85b35c4b1363f6c6L);
      ArrayList list = Lists.newArrayList();
      int min = getIntOr(map, decryptString30(1842336555 ^ 1842345252, 0xc3cb66a99b06ca4eL ^ 0xfacdfb49d8c621a7L ^ key), -1);
      int max = getIntOr(map, "", -1);
      if(origin != null && (min >= 0 || max >= 0)) {
         list.add(new ScaledRule(origin, min, min * min, max, max * max));
      }

      return list;
   }

   /**
    * Adds a TaggedRule when the tag attribute is present. A leading marker sets negated and drops
    * the first character before the rule sees the tag.
    */
   private static List buildTaggedRule(Map map) {
      long key = seedKey ^ (0x537e2d177195fb72L ^ 0x537e4aa21e5ad957L);
      ArrayList list = Lists.newArrayList();
      String tag = getValue(map, decryptString31(1978490668 ^ 1978477561, 0xa85dfc22e1eee802L ^ 0x837fd01dfa1c55c5L ^ key));
      boolean negated = tag != null && tag.startsWith("");
      if(negated) {
         tag = tag.substring(1);
      }

      if(tag != null) {
         list.add(new TaggedRule(tag, negated));
      }

      return list;
   }

   // Decodes the modified UTF-8 bytes produced by the string decryption.
   private static String bytesToString(byte[] bytes) {
      int used = 0;
      int total = bytes.length;
      char[] chars = new char[total];

      for(int position = 0; position < total; ++position) {
         int value = 255 & bytes[position];
         // Bytes below 192 are copied as single chars, including the values 128 to 191.
         if(value < 192) {
            chars[used++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++position;
            chars[used++] = (char)(high | (char)(bytes[position] & 63));
         } else if(position < total - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++position;
            char middle = (char)(high | (char)(bytes[position] & 63) << 6);
            ++position;
            chars[used++] = (char)(middle | (char)(bytes[position] & 63));
         }
      }

      // used can be smaller than the byte count, since each multi-byte form produces one char.
      return new String(chars, 0, used);
   }

   /**
    * Throws thrown unchanged: the unchecked generic cast lets a checked exception pass without
    * being declared. The RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links cell 0 once by invoking the bootstrap handle through CallSiteLinker.site for a call
    * site of type (int, long) String, storing a LinkageError instead if linking fails. Each call
    * then invokes the site's current target, which returns the cached string after the first call.
    * This serves mainPattern.
    */
   private static String decryptString0(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly the (int, long) String type, which CallSiteLinker.site
         // checked before the site was stored.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Looks up once, in cell 1, the static method of this class with bootstrapType. Reflective
    * failures become LinkageErrors through failure and are cached, so every later call rethrows
    * the same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TemplateParser.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType) CallSite, the shape that bootstrap has.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) String, the type every decryptStringN call site must have.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking as decryptString0, in cell 2; serves pairPattern.
    */
   private static String decryptString1(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 3; serves tailPattern.
    */
   private static String decryptString2(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 4; supplies one requiredKeys entry during class initialization.
    */
   private static String decryptString3(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 5; supplies one requiredKeys entry.
    */
   private static String decryptString4(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 6; supplies one requiredKeys entry.
    */
   private static String decryptString5(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 7; supplies the last decrypted requiredKeys entry.
    */
   private static String decryptString6(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 8; supplies the first attribute name tested by collectPairs.
    */
   private static String decryptString7(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 9; supplies the second name of collectPairs' first pair.
    */
   private static String decryptString8(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 10; supplies the minimum bound name of collectPairs' first rule.
    */
   private static String decryptString9(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 11; supplies the maximum bound name of collectPairs' first rule.
    */
   private static String decryptString10(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 12; supplies a name that enables collectPairs' second rule.
    */
   private static String decryptString11(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 13; supplies the other name that enables collectPairs' second rule.
    */
   private static String decryptString12(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 14; supplies the minimum bound name of the OffsetRule.
    */
   private static String decryptString13(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 15; supplies the maximum bound name of the OffsetRule.
    */
   private static String decryptString14(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies the lower bound name read by collectRanges.
    */
   private static String decryptString15(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 17 holds the handle for the method of stringBootstrapType, found and cached like
    * bootstrapHandle. bootstrap gathers the call arguments into its Object[] parameter.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(17, MethodHandles.lookup().findStatic(TemplateParser.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(17, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(17, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) Object, the shape that bootstrapString has.
    */
   private static MethodType stringBootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 18; supplies the label attribute name for buildLabels.
    */
   private static String decryptString16(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 19; supplies the type attribute name read by collectFor.
    */
   private static String decryptString17(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 20; supplies the name of the dx offset.
    */
   private static String decryptString18(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 21; supplies the name of the dy offset.
    */
   private static String decryptString19(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 22; supplies the name of the dz offset.
    */
   private static String decryptString20(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 23; supplies the first of three names that select the box search.
    */
   private static String decryptString21(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(23);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 24; supplies the second box search name.
    */
   private static String decryptString22(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(24);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 25; supplies the third box search name.
    */
   private static String decryptString23(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(25);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 26; supplies the prefix tested in extractPrefixed.
    */
   private static String decryptString24(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(26);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 27; supplies the prefix whose length bounds the name check.
    */
   private static String decryptString25(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(27);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 28; supplies the prefix whose length is cut from each key.
    */
   private static String decryptString26(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(28);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 29; supplies the name attribute for buildOptionalRule.
    */
   private static String decryptString27(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(29);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 30; supplies the type attribute name checked by sendError.
    */
   private static String decryptString28(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(30);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 31; supplies the message key for sendError's ChatMessage.
    */
   private static String decryptString29(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(31);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 32; supplies the lower bound name for buildRanges.
    */
   private static String decryptString30(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(32);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 33; supplies the tag attribute name for buildTaggedRule.
    */
   private static String decryptString31(int index, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(33);
      if(linked == null) {
         try {
            linked = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   static {
      try {
         // This key decrypts the table below and is mixed into the seeds of the decryptString0 to
         // decryptString6 calls.
         long key = seedKey ^ (0x9c145f97cb58939aL ^ 0x9c14404b02758533L);
         // threadCache, decodedStrings and decodeCache must all be assigned before decryptString0
         // runs, because its first call reaches decrypt.
         threadCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The bytes are taken most significant first, in the same way decrypt derives its
         // per-slot keys.
         keyBytes[0] = (byte)(key >>> 56);

         for(int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte)(key << position * 8 >>> 56);
         }

         // Table entries are decrypted once here with this key, and decrypt later decrypts each
         // result again with a key taken from its own seed.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         // The encrypted table is stored in two blobs of length-prefixed chunks.
         String[] decoded = new String[27];
         // count is the index of the next free table entry.
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         // The first chunk of each blob has the fixed length 16. Each later chunk's length is
         // stored in the char just before it.
         int chunkLength = 16;
         int offset = -1;
         boolean lastBlob = false;

         while(true) {
            // The pre-increment steps past the length char. At the start, -1 becomes 0, because
            // the first chunk has no prefix.
            ++offset;
            String chunk = blob.substring(offset, offset + chunkLength);
            decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // After each chunk, offset points at the next length char if the blob has more.
            if((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
               continue;
            }

            // When the first blob runs out the loop switches to the second; when the second runs
            // out the table is complete.
            if(lastBlob) {
               break;
            }

            blob = "";
            blobLength = "".length();
            chunkLength = 16;
            offset = -1;
            lastBlob = true;
         }

         decodedStrings = decoded;
         // decodeCache is sized to match decodedStrings, so every slot has a cache entry.
         decodeCache = new String[27];
         // The three patterns are compiled from decrypted strings, so these lines must follow the
         // table setup.
         mainPattern = Pattern.compile(decryptString0(1047762267 ^ 1047769083, 0xc4bd169f77150c36L ^ 0xe5d01d90eee2cb18L ^ key));
         pairPattern = Pattern.compile(decryptString1(-50876597 ^ -50880300, 0xc81e5b34d42aa3bfL ^ 0xfb2ee591c1cb51adL ^ key));
         tailPattern = Pattern.compile(decryptString2(-934758079 ^ -934747414, 0x63f1f6329dd843e2L ^ 0x25072eedc57ce5d8L ^ key));
         // requiredKeys is built from eight entries, four of them decrypted; a HashSet keeps only
         // one of any repeated entry.
         String[] keys = new String[8];
         keys[0] = "";
         keys[1] = "";
         keys[2] = "";
         keys[3] = decryptString3(918399406 ^ 918420706, 0x8cc593cb434140f3L ^ 0xed7d1d3fe8e6e82fL ^ key);
         keys[4] = decryptString4(1805963584 ^ 1805945580, 0xbb51b40384b1d6bL ^ 0x660836103b833b4eL ^ key);
         keys[5] = decryptString5(-258237715 ^ -258236266, 0x122ee56acec41e6bL ^ 0x2162f8cb326d598bL ^ key);
         keys[6] = decryptString6(-2108254657 ^ -2108241259, 0x92496752f58ded5aL ^ 0xdeeeabb501434c67L ^ key);
         keys[7] = "";
         requiredKeys = Sets.newHashSet(keys);
      } catch (Throwable thrown) {
         // Failures leave class initialization unwrapped through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Holds one lazily computed link result per cell, either a value or the LinkageError raised
    * while creating it.
    */
   private static final class CallSiteLinker {
      /**
       * 34 cells: 0, 2 to 16 and 18 to 33 for decryptStringN sites, and 1 and 17 for the two
       * bootstrap handles.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(34);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps whichever result was stored first, so racing threads all use one
       * result. The stored cell is returned, which is not necessarily the one just built.
       */
      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is rethrown on every access, so a site that failed to link never retries.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         }

         return this.value;
      }

      /**
       * Invokes bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
       * target type equals arguments[2]. Errors pass through as thrown; anything else becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is Lookup. Its result goes
       * through an identity handle of class arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
       * otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
       * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and anything else
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The new error's cause is the exception's own cause, or the exception itself when it has
         // none.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * The same unchecked rethrow as the outer rethrow, used by the decryptStringN calls.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
