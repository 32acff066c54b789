/*
 * Parses text into an EntryTable holding an ordered list of ChunkSection layers, an int version
 * and a map from names to option maps, and writes it back out with toString. parse splits the text
 * into sections, parseEntries and parseEntry turn the layer section into ChunkSections with
 * running offsets, and layoutEntries recomputes those offsets. Text constants come from
 * decodeSite0 to decodeSite3, which link a MutableCallSite through CallSiteLinkage to
 * bootstrapString. bootstrapString decrypts the text with decryptString, then fixes the site to a
 * constant. decryptString needs encodedStrings and decodedStrings, which only the static
 * initializer fills, so it works once class loading has finished.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntryTable {
    /**
     * Each method XORs this seed with its own constant to form the key it passes to the decodeSite
     * methods, so every call site gets its own key.
     */
    private static final long seedKey = Bootstrap3.create(0x366a8108f7c368e5L ^ 0x24d894437611ea28L ,0x9e72d740701335ccL ^ 0xa76ca878e8eb9d07L ,MethodHandles.lookup( ) .lookupClass( ) ) .scale(0x94cc208fa9f751deL ^ 0x94ccf93a45ea544fL ) ;
    private static boolean assertionsOff ;
    /**
     * Layers in stacking order; layoutEntries and parseEntries give each one an offset equal to
     * the sum of the counts before it.
     */
    private final List entries = Lists.newArrayList() ;
    /**
     * Per-thread crypto objects for decryptString, keyed by Thread id; each value is a three-slot
     * array of Cipher, SecretKeyFactory and IvParameterSpec.
     */
    private final static Map threadCache = new HashMap( (int)(1008543860 ^ 1008543865) ) ;
    /**
     * Table names mapped to their option maps. parse and createDefault fill it and toString writes
     * it.
     */
    private final Map tables = Maps.newHashMap();
    /**
     * Filled by the static initializer with the strings it decrypted; decryptString decrypts these
     * a second time when a string is first asked for.
     */
    private final static String[] encodedStrings;
    /**
     * Lazily filled cache with the same indexes as encodedStrings; a null slot means that string
     * has not been decrypted yet.
     */
    private final static String[] decodedStrings;
    /**
     * Holds the biome id that parse or createDefault stores through setVersion, not the format
     * version read by parse.
     */
    private int version;
    
    // Decrypts the packed string table once when the class loads.
    static {
        try {
            // The first-stage key comes only from seedKey, so the table decrypts the same way on
            // every load.
            long key = seedKey ^ (0x9e0032d7c24d0d6dL ^ 0x9e002babd46ff03dL) ;
            
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" ) ;
            int mode = (int)(1251383635 ^ 1251383633) ;
            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" ) ;
            // The DES key bytes are cut one at a time from the 64-bit key by shifting, so the
            // cipher key depends only on key.
            byte[] keyBytes = new byte[ (int)(-218573207 ^ -218573215) ] ;
            keyBytes[(int)(1118070253 ^ 1118070253) ] = (byte) ((int)(key >>> (int)(-628571744 ^ -628571752)));
            int keyIndex = (int)(270054891 ^ 270054890) ;
            
            while(keyIndex < (int)(673587357 ^ 673587349) ) {
               keyBytes[ keyIndex ] = (byte) ((int)(key << keyIndex * (int)(-276862225 ^ -276862233) >>> (int)(-537696045 ^ -537696021)));
               ++keyIndex ;
               if( assertionsOff ) {
                  throw null;
               }
            }
            
            // The IV is a fresh array, so the result of each doFinal call depends only on keyBytes
            // and the chunk.
            cipher.init( mode, factory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ (int)(-1266217482 ^ -1266217474) ] ) ) ;
            String[] strings = new String[ (int)(-753344575 ^ -753344571) ] ;
            int count = (int)(-1351764649 ^ -1351764649) ;
            
            // data holds length-prefixed chunks: the char just before each chunk gives its length,
            // and the first chunkLength is set directly instead.
            String data = "" ;
            int length = ""
                    .length();
            int chunkLength = (int)(-1999214954 ^ -1999214970) ;
            // position starts one before the first chunk because every loop pass adds one before
            // cutting the chunk.
            int position = (int)(-1449357805 ^ 1449357804) ;
            
            outer:
            while( true ) {
               position += 1 ;
               
               String chunk = data.substring( position, position + chunkLength );
               // segment starts nonzero, so chunks of the first data string take the default
               // branch; after the switch to the second string it becomes zero at the bottom of
               // the do loop.
               int segment = (int)(544290212 ^ -544290213) ;
               if( assertionsOff ) {
                  throw null;
               }
               
               do {
                  // Each chunk is read back as one byte per char with ISO-8859-1, decrypted,
                  // decoded by decodeUtf8 and interned.
                  String decoded = decodeUtf8( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern();
                  switch( segment ) {
                  case 0:
                     strings[ count++ ] = decoded;
                     // After a chunk, if text remains, the char at the new position is the next
                     // chunk's length and the loop goes on with it.
                     if( (position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if( assertionsOff ) {
                           throw null;
                        }
                        break;
                     }
                     // Only when the second data string runs out are the arrays published;
                     // decodedStrings starts all null so decryptString fills it lazily.
                     encodedStrings = strings;
                     decodedStrings = new String[(int)(144425813 ^ 144425809)];
                     if( assertionsOff ) {
                        throw null;
                     }
                     break outer;
                  default:
                     strings[ count++ ] = decoded;
                     if( (position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if( assertionsOff ) {
                           throw null;
                        }
                        continue outer;
                     }
                     
                     // When the first data string runs out, the loop switches to the second one
                     // and resets chunkLength and position so the next pass starts at its
                     // beginning.
                     data = "" ;
                     length = ""
                             .length() ;
                     chunkLength = (int)(1843366560 ^ 1843366576) ;
                     position = (int)(-537106316 ^ 537106315) ;
                     break;
                  }
                  
                  position += 1 ;
                  chunk = data.substring( position, position + chunkLength ) ;
                  segment = (int)(1813707357 ^ 1813707357) ;
               } while( !assertionsOff );
               throw null;
            }
         } catch (Throwable thrown) {
            // rethrow lets any failure, checked or not, leave the initializer unchanged, and the
            // JVM then reports it as an initializer error.
            throw rethrow(thrown);
         }
    }
    
    /**
     * Returns the default table for null text, an out-of-range format version, or a layer section
     * that fails to parse; otherwise entries, biome id and tables come from successive sections.
     */
    public static EntryTable parse(String version) {
        long key = seedKey ^ (0x5c8840b5b85d6605L ^ 0x5c8839a0b7274d9eL) ;
        
        if(version == null) {
           return createDefault();
        }
        
        String[] sections = version.split("", (int)(-2034986812 ^ 2034986811));
        int formatVersion;
        // A single section means no version prefix: the format version is zero, and the layer
        // section below is section zero. Otherwise section zero is parsed as the version, with
        // zero on failure.
        if(sections.length == (int)(-844787427 ^ -844787428)) {
           formatVersion = (int)(-98859738 ^ -98859738) ;
        } else {
           formatVersion = MathHelper.parseIntOrDefault(sections[(int)(-1535472979 ^ -1535472979)] ,(int)(-847235660 ^ -847235660)) ;
        }
        
        if(formatVersion < 0) {
           return createDefault();
        }
        
        // Only format versions zero through three are accepted; anything larger falls back to the
        // default table.
        if(formatVersion > (int)(1381054936 ^ 1381054939)) {
           return createDefault();
        }
        
        EntryTable table = new EntryTable() ;
        
        int index;
        // With more than one section, index starts at one to skip the version section; each later
        // read moves index on, so sections are taken in order.
        if(sections.length != (int)(-2044161473 ^ -2044161474)) {
           index = (int)(1039229639 ^ 1039229638) ;
        } else {
           index = (int)(-509136502 ^ -509136502) ;
        }
        
        // The format version is passed as parseEntry's damage argument and picks between id-based
        // and name-based block parsing.
        List entries = parseEntries( formatVersion ,sections[index ++ ]) ;
        if(entries == null || entries.isEmpty()) {
           return createDefault();
        }
        
        table.getEntries().addAll(entries) ;
        // Recomputes every offset after the entries are copied, so offsets always follow the list
        // order.
        table.layoutEntries() ;
        int biome = Biome.sandMesa.id;
        
        // Format zero has no biome section; version one and above read it, keeping
        // Biome.sandMesa.id if it is missing or does not parse.
        if(formatVersion > 0 && sections.length > index) {
           biome = MathHelper.parseIntOrDefault(sections[index ++ ], biome);
        }
        
        table.setVersion(biome);
        
        if(formatVersion > 0 && sections.length > index) {
           // Each structure is split at most once into a name and its option text; a structure
           // with an empty name is skipped.
           String[] structures = sections[index ++ ].toLowerCase().split( "" );
           int structureIndex = (int)(797032447 ^ 797032447) ;
           while(structureIndex < structures.length) {
              String[] parts = structures[structureIndex].split( decodeSite0((int)(1128075374 ^ 1128073750) ,0x97aa8e1dada73a8fL ^ 0xd18f06c84f34c861L ^ key) ,(int)(797137118 ^ 797137116));
              HashMap options = Maps.newHashMap();
              
              if(parts[(int)(1843379274 ^ 1843379274)].length() > 0) {
                 // The option map is stored before it is filled; later puts land in the same map
                 // object, so the table sees them.
                 table.getTables().put( parts[(int)(1908182918 ^ 1908182918)] ,options ) ;
                 
                 // Option text is kept only when the second part ends in the expected marker and
                 // has more than one char; the substring drops that last char.
                 if(parts.length > (int)(1924164865 ^ 1924164864)
                         && parts[(int)(649006767 ^ 649006766)].endsWith( "" )
                         && parts[(int)(794699996 ^ 794699997)].length() > (int)(134573923 ^ 134573922)) {
                    String optionText = parts[(int)(-1772869386 ^ -1772869385)].substring( (int)(-246562887 ^ -246562887 ) ,parts[(int)(360337840 ^ 360337841)].length() - (int)(1166904944 ^ 1166904945));
                    String[] pairs = optionText.split( " " );
                    int pairIndex = (int)(1340735496 ^ 1340735496) ;
                    // Pairs are split on spaces and each pair at most once; only exact two-part
                    // pairs are stored, and a repeated key keeps its last value.
                    while(pairIndex < pairs.length) {
                       String[] pair = pairs[pairIndex].split( "" ,(int)(-1077130859 ^ -1077130857));
                       if(pair.length == (int)(852518013 ^ 852518015)) {
                          options.put( pair[(int)(1452271663 ^ 1452271663)] ,pair[(int)(136359971 ^ 136359970)] ) ;
                       }
                       
                       if( assertionsOff ) {
                          throw null;
                       }
                       ++pairIndex;
                    }
                 }
              }
              
              ++structureIndex;
           }
           
           // In this branch, if every structure name was empty the tables map stays empty.
           return table;
        }
        
        // Without a structures section, one decoded table name is added with empty options.
        table.getTables().put( decodeSite1((int)(-1727661126 ^ -1727667207) ,0x324ba1da459a1ef2L ^ 0x21531638a779ee25L ^ key) ,Maps.newHashMap() );
        if( assertionsOff ) {
           throw null;
        }
        return table;
     }
     
     private static Throwable identity(Throwable thrown) {
        return thrown;
     }
    
     public Map getTables() {
        return this.tables;
     }
     
     /**
      * Runs on the first call through a linked site: arguments hold the Integer id and Long key.
      * The site target is then swapped for a constant handle that drops the int and long
      * arguments, so later calls return the same string without decrypting again.
      */
     private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer)arguments[(int)(1849036730 ^ 1849036730)]).intValue(), ((Long)arguments[(int)(1287982342 ^ 1287982343)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameters = new Class[(int)(910126423 ^ 910126421)] ;
        parameters[(int)(-417006573 ^ -417006573)] = int.class ;
        parameters[(int)(600764834 ^ 600764835)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)(-1906272686 ^ -1906272686), parameters));
        return value;
     }
     
     public void setVersion(int version) {
        this.version = version;
     }
     
     /**
      * Builds a MutableCallSite whose first target is bootstrapString. asCollector packs the
      * call's arguments into an Object array, insertArguments puts lookup, site and name in front,
      * and explicitCastArguments boxes the int and long so the handle fits the requested type.
      */
     private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        
        try {
           MethodHandle handle = linkHandle1().asCollector(Object[].class, type.parameterCount());
           Object[] leading = new Object[(int)(1077710702 ^ 1077710701)];
           leading[(int)(-441691689 ^ -441691689)] = lookup;
           leading[(int)(-2033589139 ^ -2033589140)] = site;
           leading[(int)(-1713092764 ^ -1713092762)] = name;
           site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)(-205940411 ^ -205940411), leading), type));
        } catch (Exception e) {
           // Any linking failure is wrapped with the site name and type in its message.
           throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                   .append(type.toString()).toString(), e);
        }
        
        if( assertionsOff ) {
           throw null;
        }
        
        return site;
     }
     
     public List getEntries() {
        return this.entries;
     }
     
     /**
      * Decodes modified UTF-8 style bytes: a byte below the first threshold becomes one char, a
      * lead byte below the second combines its low bits with the next byte, and otherwise three
      * bytes form one char. The char array is sized to the byte count, which is always enough
      * because each char uses at least one byte, and the result is cut to count.
      */
     private static String decodeUtf8(byte[] bytes) {
        int count = (int)(1441170601 ^ 1441170601) ;
        int length ;
        char[] chars = new char[length = bytes.length];
        int i = (int)(-567083783 ^ -567083783) ;
        
        while(i < length) {
           int value;
           if((value = (int)(-1568089273 ^ -1568089160) & bytes[i]) < (int)(1327321806 ^ 1327321614)) {
              chars[count++ ] = (char) value;
              if(assertionsOff) {
                 throw null;
              }
           } else if(value < (int)(684422217 ^ 684422313) ) {
              char high = (char)((char)(value & (int)(-977661345 ^ -977661376)) << (int)(1488092723 ^ 1488092725));
              ++i;
              char decoded = (char)(high | (char)(bytes[i] & (int)(-737870630 ^ -737870619)));
              chars[count++ ] = decoded;
              if(assertionsOff) {
                 throw null;
              }
           } else if(i < length - (int)(-1603025708 ^ -1603025706)) {
              char high = (char)((char)(value & (int)(895568689 ^ 895568702)) << (int)(289594607 ^ 289594595));
              ++i;
              char middle = (char)(high | (char)(bytes[i] & (int)(1313308469 ^ 1313308426)) << (int)(-842896371 ^ -842896373));
              ++i;
              char decoded = (char)(middle | (char)(bytes[i] & (int)(-1392106552 ^ -1392106505)));
              chars[count++ ] = decoded;
           }
           
           ++i ;
           if(assertionsOff) {
              throw null;
           }
        }
        
        return new String(chars, (int)(1713914528 ^ 1713914528) ,count);
     }
     
     /**
      * Builds the table parse falls back to: biome Biome.sandMesa.id, three sections on bedrock,
      * fillBlock and surfaceBlock in that order, and one decoded table name with no options.
      */
     public static EntryTable createDefault() {
        long key = seedKey ^ (0x5ad41c815c33ee1L ^ 0x5ad3f1e578a5a53L);
        EntryTable table = new EntryTable();
        table.setVersion(Biome.sandMesa.id);
        table.getEntries().add(new ChunkSection((int)(297003303 ^ 297003302), Blocks.bedrock));
        table.getEntries().add(new ChunkSection((int)(-1562777651 ^ -1562777649), Blocks.fillBlock));
        table.getEntries().add(new ChunkSection((int)(78029114 ^ 78029115), Blocks.surfaceBlock));
        table.layoutEntries();
        table.getTables().put(decodeSite2((int)(1479363979 ^ 1479357282), 0xfc23e0c8cabc0a28L ^ 0xb305e26fa15e537fL ^ key), Maps.newHashMap());
        return table;
     }
     
     /**
      * Gives each entry an offset equal to the sum of the counts before it; for counts 1, 2 and 1
      * the offsets become 0, 1 and 3.
      */
     public void layoutEntries() {
        long key = seedKey ^ (0xf757d50e3c6016c1L ^ 0xf7579d4fa4d12c4cL) ;
        int offset = (int)(2001782879 ^ 2001782879);
        
        for(ChunkSection entry : (List<ChunkSection>) this.entries) {
           entry.setDamage(offset);
           offset += entry.getCount();
           if( assertionsOff ) {
              throw null;
           }
        }
     }
     
     /**
      * Writes a leading format number, each entry's own text, the version, then each table name
      * lowercased with its key and value pairs separated by spaces. Table and option order follow
      * HashMap iteration, so it is not fixed.
      */
     @Override
     public String toString() {
        long key = seedKey ^ (0x71e67851cbf963c6L ^ 0x71e622495d0aaf47L) ;
        StringBuilder builder = new StringBuilder();
        // The leading number equals three, the highest format version parse accepts.
        builder.append((int)(525822452 ^ 525822455));
        builder.append("");
        
        for(int i = (int)(1045569386 ^ 1045569386); i < this.entries.size(); ++i) {
           if(i > 0) {
              builder.append("");
           }
           
           builder.append(((ChunkSection) this.entries.get(i)).toString());
           if( assertionsOff ) {
              throw null;
           }
        }
        
        builder.append("");
        builder.append(this.version);
        
        if(!this.tables.isEmpty()) {
           builder.append("");
           int tableCount = (int)(-1605617922 ^ -1605617922) ;
           
           for(Map.Entry entry : (Set<Map.Entry>) this.tables.entrySet()) {
              if(tableCount++ > 0) {
                 builder.append("");
              }
              
              builder.append(((String)entry.getKey()).toLowerCase());
              Map options = (Map) entry.getValue();
              if(!options.isEmpty()) {
                 builder.append("");
                 int optionCount = (int) (1677966618 ^ 1677966618) ;
                 
                 for(Map.Entry option : (Set<Map.Entry>) options.entrySet()) {
                    if(optionCount++ > 0) {
                       builder.append(" ");
                    }
                    
                    builder.append((String) option.getKey());
                    builder.append("");
                    builder.append((String) option.getValue());
                 }
                 
                 builder.append("");
              }
           }
        } else {
           builder.append("");
        }
        
        return builder.toString();
     }
     
     /**
      * The slot index comes from the id, the low bits of the key and a constant, so a string is
      * found only with its matching id and key pair. The first request for a slot decrypts
      * encodedStrings at that index and caches the result in decodedStrings; later requests return
      * the cached string.
      */
     private static String decryptString(int id, long key) {
        try {
           int index = id ^ (int)(key & (0x801faeb00cefe399L ^ 0x801faeb00cef9c66L)) ^ (int)(-874306106 ^ -874306457) ;
           
           if(decodedStrings[index] == null) {
              Object[] cached;
              try {
                 // Cipher objects keep state between init and doFinal, so each thread builds and
                 // reuses its own set instead of sharing one.
                 Long threadId = Thread.currentThread().getId() ;
                 cached = (Object[]) threadCache.get(threadId);
                 if(cached == null) {
                    cached = new Object[(int)(-788963377 ^ -788963380)] ;
                    cached[(int)(-532178140 ^ -532178140)] = Cipher.getInstance( "DES/CBC/PKCS5Padding" ) ;
                    cached[(int)(-1010155215 ^ -1010155216)] = SecretKeyFactory.getInstance( "DES" ) ;
                    cached[(int)(-396962516 ^ -396962514)] = new IvParameterSpec( new byte[ (int)(1085989931 ^ 1085989923) ] ) ;
                    threadCache.put( threadId ,cached ) ;
                 }
              } catch (Exception e) {
                 throw new RuntimeException( "" , e ) ;
              }
              
              byte[] keyBytes = new byte[ (int)(903713110 ^ 903713118) ] ;
              keyBytes[(int)(-292701928 ^ -292701928)] = (byte) (int)(key >>> (int)(-2023747905 ^ -2023747961));
              int keyIndex = (int)(-1054974395 ^ -1054974396) ;
              
              while(keyIndex < (int)(1428284290 ^ 1428284298)) {
                 keyBytes[keyIndex] = (byte) (int)(key << keyIndex * (int)(1312435352 ^ 1312435344) >>> (int)(207947338 ^ 207947378));
                 ++keyIndex;
                 if(assertionsOff) {
                    throw null;
                 }
              }
              
              // The key is rebuilt on every miss because it depends on the caller's key; the
              // cipher is initialized again before each decryption.
              DESKeySpec spec = new DESKeySpec(keyBytes);
              SecretKey secretKey = ((SecretKeyFactory) cached[(int)(1965558864 ^ 1965558865)]).generateSecret(spec);
              ((Cipher) cached[(int)(255224544 ^ 255224544)]).init((int) (1671277133 ^ 1671277135), secretKey, (IvParameterSpec) cached[(int)(1527837431 ^ 1527837429)]);
              
              byte[] bytes = encodedStrings[index].getBytes( "ISO-8859-1" );
              decodedStrings[index] = decodeUtf8( ((Cipher)cached[(int)(-1500629733 ^ -1500629733)]).doFinal(bytes));
           }
           
           return decodedStrings[index];
        } catch (Throwable thrown) {
           throw rethrow(thrown);
        }
     }
     
     /**
      * Parses one layer. damage is the format version and len is the offset of this layer, so the
      * count is capped to keep len plus count at most 256. For example, with len 250 and count 10
      * the count becomes 6, and a negative result becomes 0. Returns null for a bad count or an
      * unknown block name.
      */
     private static ChunkSection parseEntry(int damage, String data, int len) {
        long key = seedKey ^ (0xcb5e301fedf72cf6L ^ 0xcb5e52067ebedbedL) ;
        
        String[] parts;
        // Format three and above use a decoded separator between count and block; older formats
        // use a literal one. Both allow at most two parts.
        if(damage >= (int)(-90100005 ^ -90100008)) {
           parts = data.split(decodeSite3((int)(1669881403 ^ 1669876338) ,0xfdc4ca6c43bf9c37L ^ 0xc916882fbd06bc6bL ^ key) ,(int)(600549118 ^ 600549116));
        } else {
           parts = data.split("",(int)(1001156789 ^ 1001156791));
        }
        
        // A layer with no count prefix has count one; a two-part layer takes its count from the
        // first part.
        int count = (int)(-61788557 ^ -61788558) ;
        int meta = (int)(699544768 ^ 699544768) ;
        if(parts.length == (int)(1661711079 ^ 1661711077)) {
           try {
              count = Integer.parseInt(parts[(int)(-1776974945 ^ -1776974945)]);
              if(len + count >= (int)(-180276940 ^ -180277196)) {
                 count = (int)(-1395134772 ^ -1395134516) - len;
              }
              
              if(count < 0) {
                 count = (int)(1394284093 ^ 1394284093) ;
              }
           } catch (Throwable e) {
              return null;
           }
        }
        
        Block block;
        try {
           String blockText = parts[parts.length-(int)(1545803710 ^ 1545803711)];
           // Formats below three give a numeric block id with an optional meta value; newer ones
           // give a block name.
           if(damage < (int)(120848996 ^ 120848999)) {
              String[] blockParts = blockText.split( "" ,(int)(2051388034 ^ 2051388032) ) ;
              if(blockParts.length > (int)(-144644125 ^ -144644126)) {
                 meta = Integer.parseInt(blockParts[(int)(-454120386 ^ -454120385)]);
              }
              
              block = Block.byId(Integer.parseInt(blockParts[(int)(-1560152945 ^ -1560152945)]));
           } else {
              String[] blockParts = blockText.split( "",(int)(-531810418 ^ -531810419));
              // First tries the first two parts joined as one name, with meta from the third part;
              // if no block matches, it tries the first part alone, with meta from the second.
              if(blockParts.length > (int)(299511533 ^ 299511532)) {
                 block = Block.byName(blockParts[(int)(-1045783375 ^ -1045783375)] + "" + blockParts[(int)(55510581 ^ 55510580)]);
              } else {
                 block = null;
              }
              
              if(block != null) {
                 if(blockParts.length > (int)(1874759739 ^ 1874759737)) {
                    meta = Integer.parseInt(blockParts[(int)(-1935975528 ^ -1935975526)]);
                 } else {
                    meta = (int)(114805177 ^ 114805177) ;
                 }
              } else {
                 block = Block.byName( blockParts[ (int) (1762322190 ^ 1762322190) ]) ;
                 if(block != null) {
                    if(blockParts.length > (int)(-555224598 ^ -555224597)) {
                       meta = Integer.parseInt(blockParts[(int) (-814018218 ^ -814018217)]);
                    } else {
                       meta = (int)(-960192830 ^ -960192830) ;
                    }
                 }
              }
              
              if(block == null) {
                 return null;
              }
           }
           
           // plainBlock always gets meta zero, and any meta outside 0 to 15 is also reset to zero.
           if(block == Blocks.plainBlock) {
              meta = (int)(-1847744462 ^ -1847744462) ;
           }
           
           if(meta < 0 || meta > (int)(-1470266304 ^ -1470266289)) {
              meta = (int)(-1486960104 ^ -1486960104) ;
           }
        } catch (Throwable e) {
           return null;
        }
        
        ChunkSection section = new ChunkSection(damage, count, block, meta);
        // The running offset is stored right away, matching what layoutEntries would later
        // compute.
        section.setDamage(len);
        return section;
     }
     
     public int getVersion() {
        return this.version;
     }
    
     /**
      * Returns null for null or too-short text, or if any layer fails, so parse falls back to the
      * default table. The offset passed to each layer grows by the count of the one before, and
      * this drives the cap in parseEntry.
      */
     private static List parseEntries(int damage, String version) {
        long key = seedKey ^ (0x556d179dcb6609f5L ^ 0x556d5b24b277bf83L) ;
        
        if(version == null || version.length() < (int)(2062414069 ^ 2062414068)) {
           return null;
        }
        
        ArrayList entries = Lists.newArrayList();
        String[] layers = version.split("");
        int offset = (int) (-1470910937 ^ -1470910937) ;
        int index = (int) (-1353260162 ^ -1353260162) ;
        
        while(index < layers.length) {
           ChunkSection entry = parseEntry(damage, layers[index], offset);
           if(entry == null) {
              return null;
           }
           
           entries.add(entry);
           offset += entry.getCount();
           ++index;
           if(assertionsOff) {
              throw null;
           }
        }
        
        return entries;
     }
     
     /**
      * The unchecked cast to T lets a checked Throwable be thrown without declaring it; the
      * RuntimeException return type lets callers write throw rethrow(x).
      */
     private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
     }
     
     /**
      * Slot 0 links once, through linkHandle0 and CallSiteLinkage.site, to a call site whose first
      * call runs bootstrapString. A LinkageError is stored so every later call rethrows it.
      * invokeExact needs the exact types int, long and String, and decryptType gives them.
      */
     private static String decodeSite0(int id, long key) {
         CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
         if (linked == null) {
            try {
               linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
               linked = CallSiteLinkage.keep(0, null, e);
            }
         }

         try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
         } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
         }
      }

      /**
       * Slot 1 caches a handle to the static method with bootstrapCallSite's signature; a lookup
       * failure becomes a stored LinkageError, so get rethrows it on every later call.
       */
      private static MethodHandle linkHandle0() {
         CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
         if (linked == null) {
            try {
               linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntryTable.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException e) {
               linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
               linked = CallSiteLinkage.keep(1, null, e);
            }
         }

         return (MethodHandle) linked.get();
      }

      /**
       * The signature of bootstrapCallSite, which the slot 1 lookup looks for.
       */
      private static MethodType bootstrapCallSiteType() {
         Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
         return MethodType.methodType(CallSite.class, parameters);
      }

      /**
       * The type every string call site has, and the target type that CallSiteLinkage.site checks.
       */
      private static MethodType decryptType() {
         Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
         return MethodType.methodType(String.class, parameters);
      }

   /**
    * Same as decodeSite0 but with slot 2, so this caller links its own call site.
    */
   private static String decodeSite1(int id, long key) {
       CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", decryptType()), null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(2, null, e);
          }
       }

       try {
          return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
       } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
       }
   }

   /**
    * Slot 3 caches a handle to the static method with bootstrapString's signature, which
    * bootstrapCallSite uses as each site's first target.
    */
   private static MethodHandle linkHandle1() {
       CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(EntryTable.class, "", bootstrapConstantType()), null);
          } catch (ReflectiveOperationException e) {
             linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(3, null, e);
          }
       }

       return (MethodHandle) linked.get();
    }

    /**
     * The signature of bootstrapString, which the slot 3 lookup looks for.
     */
    private static MethodType bootstrapConstantType() {
       Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
       return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as decodeSite0 but with slot 4, so this caller links its own call site.
     */
    private static String decodeSite2(int id, long key) {
       CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", decryptType()), null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(4, null, e);
          }
       }

       try {
          return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
       } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
       }
    }

    /**
     * Same as decodeSite0 but with slot 5, so this caller links its own call site.
     */
    private static String decodeSite3(int id, long key) {
       CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
       if (linked == null) {
          try {
             linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", decryptType()), null);
          } catch (LinkageError e) {
             linked = CallSiteLinkage.keep(5, null, e);
          }
       }

       try {
          return (String)((CallSite) linked.get()).getTarget().invokeExact(id, key);
       } catch (Throwable t) {
          throw CallSiteLinkage.pass(t);
       }
    }

    /**
     * Holds a linked value or the LinkageError from linking it, in one of six slots shared by the
     * decodeSite and linkHandle methods.
     */
    private static final class CallSiteLinkage {
       static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
       final Object value;
       final LinkageError error;

       CallSiteLinkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
       }

       /**
        * compareAndSet keeps only the first result stored in a slot; a thread that loses the race
        * gets the winner's result, so all callers see one call site per slot.
        */
       static CallSiteLinkage keep(int index, Object value, LinkageError error) {
          cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
          return cells.get(index);
       }

       Object get() {
          if (this.error != null) {
             throw this.error;
          } else {
             return this.value;
          }
       }

       /**
        * args are the lookup, name and expected type; the result must be a CallSite whose target
        * has exactly that type. Errors pass through unchanged, and any other throwable becomes a
        * BootstrapMethodError.
        */
       static Object site(MethodHandle bootstrap, Object... args) {
          try {
             Object obj = bootstrap.invokeWithArguments(args);
             if (!(obj instanceof CallSite)) {
                throw new ClassCastException();
             } else if (((CallSite)obj).getTarget().type().equals(args[2])) {
                return obj;
             } else {
                throw new WrongMethodTypeException();
             }
          } catch (Error e) {
             throw e;
          } catch (Throwable t) {
             throw new BootstrapMethodError(t);
          }
       }

       static Object constant(MethodHandle bootstrap, Object... args) {
          try {
             if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
             } else {
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
             }
          } catch (Error e) {
             throw e;
          } catch (Throwable t) {
             throw new BootstrapMethodError(t);
          }
       }

       /**
        * Maps a reflective exception to the matching LinkageError. IllegalAccessException,
        * NoSuchMethodException and NoSuchFieldException each get their own error, and others get
        * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
        */
       static LinkageError failure(ReflectiveOperationException thrown) {
          if (thrown.getCause() instanceof LinkageError) {
             return (LinkageError)thrown.getCause();
          } else {
             LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
             if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
             }

             if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
             }

             if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
             }

             error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
             return error;
          }
       }

       /**
        * Same unchecked rethrow as EntryTable.rethrow, so decodeSite callers see the original
        * throwable.
        */
       static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
          throw (T) thrown;
       }
    }
   }
