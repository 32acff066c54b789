/*
 * Keeps two pairs of lookup maps, one pair for layout node classes and one for structure piece
 * classes, each mapping a saved name to its class and back. createNode and createPiece read a name
 * from a tag, find the class, build it with its no-argument constructor and let the instance load
 * its own state from the same tag. Every name and log text comes from a string table that the
 * static initializer decrypts with DES in CBC mode. The initializer then creates the maps,
 * registers six node types and calls other classes' registrars, so it must finish before any other
 * method here is used. String accessors call mutable call sites that are created once and kept in
 * CallSiteLinkage cells.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Maps layout node and structure piece classes to their saved names and recreates them from tags.
public class TypeRegistry {
   /**
    * Saved name to layout node class. It is filled by registerType during class initialization and
    * read by createNode.
    */
   private static Map classByName;
   private static boolean assertionsOff;
   /**
    * Encrypted string table built by the static initializer. decryptString turns each entry back
    * into bytes through ISO-8859-1 and decrypts it.
    */
   private static final String[] strings;
   private static final Logger logger;
   /**
    * Structure piece class to saved name. It is filled only through registerClass and read by
    * getPieceName.
    */
   private static Map registeredNames;
   /**
    * Saved name to structure piece class, read by createPiece. A repeated name replaces the
    * earlier class.
    */
   private static Map registeredClasses;
   /**
    * Decrypted strings, indexed by the same slot as strings. A null slot means that entry has not
    * been decrypted yet.
    */
   private static final String[] decodedCache;
   /**
    * Base key fixed when the class is initialized. Each method XORs it with its own constants, so
    * the per-call string keys depend on this value.
    */
   private static final long keySeed = Bootstrap3.create(0xbf0d1de7040b9d9bL ^ 0xf55fde0676925076L,
         0x712ef00645f90b6L ^ 0xa6dcd6a2a1732d52L, MethodHandles.lookup().lookupClass())
         .scale(0x7ec61b83f61d3064L ^ 0x7ec6ca3b691f0f6dL);
   // Per-thread cipher, key factory and IV, keyed by thread id.
   private static final Map threadCiphers;
   /**
    * Layout node class to saved name, the reverse of classByName. getNodeName reads it.
    */
   private static Map nameByClass;

   static {
      // Any failure here, checked or not, is rethrown unchanged through rethrow, so a broken table
      // or missing cipher stops class initialization.
      try {
         // The key for the initial table is derived from keySeed in the same way the per-method
         // keys are derived.
         long seed = keySeed ^ (0xad1c28d7a4338a7bL ^ 0xad1c6f4de39b9377L);
         // Holds one set of crypto objects per thread. decryptString fills it lazily.
         threadCiphers = new HashMap<>((int)((long)-1182809475 ^ -1182809488));
         Cipher decryptor;
         // decryptor and cipher are the same Cipher object. It is initialized once below and
         // reused for every chunk.
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)695315766 ^ 695315764);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key bytes come from seed. The first byte comes from a right shift of seed, and each
         // later byte comes from shifting seed left by a multiple of its index and keeping the top
         // bits.
         byte[] keyBytes = new byte[(int)((long)-397925485 ^ -397925477)];
         keyBytes[(int)((long)-1803900479 ^ -1803900479)] = (byte)(int)(seed >>> (int)((long)-676850516 ^ -676850540));
         int index = (int)((long)-646500000 ^ -646499999);
         while(index < (int)((long)2135493747 ^ 2135493755)) {
            keyBytes[index] = (byte)(int)(seed << index * (int)((long)127626163 ^ 127626171)
                  >>> (int)((long)-1922471446 ^ -1922471470));
            index++;
            if(assertionsOff) {
               throw null;
            }
         }
         // The IV is a freshly allocated byte array, so every chunk is decrypted with the same IV
         // under the same key.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int)((long)131544322 ^ 131544330)]));
         // Receives one decrypted string per chunk, in chunk order. Its index is the slot later
         // used by decryptString.
         String[] values = new String[(int)((long)685578568 ^ 685578564)];
         // count starts at zero, because both operands are equal. Each decrypted chunk advances it
         // by one.
         int count = (int)((long)1438929652 ^ 1438929652);
         String packed = "";
         int packedLength = ""
               .length();
         int chunkLength = (int)((long)580175570 ^ 580175594);
         int offset = (int)((long)-1510371820 ^ 1510371819);
         // Each chunk of the packed text is decrypted into one entry of the string table.
         chunks: while(true) {
            // Moves past the current position before slicing. After each chunk, offset points at
            // the character that holds the next chunk's length.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = (int)((long)-1672398427 ^ 1672398426);
            if(assertionsOff) {
               throw null;
            }
            do {
               // The chunk's characters become bytes through ISO-8859-1, are decrypted, decoded
               // with decodeUtf8 and interned, so equal strings share one instance.
               String value = decodeUtf8(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // pass selects which packed source is being read. The default case moves on to the
               // next source when the current one runs out, and case 0 ends the loop once the
               // final source is exhausted.
               switch(pass) {
               case 0:
                  values[count++] = value;
                  // When text remains, the character at offset is read as the length of the next
                  // chunk and the loop continues with it.
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     break;
                  }
                  // The table is published only after every chunk is decoded. decryptString
                  // indexes strings, so it must not run before this assignment.
                  strings = values;
                  decodedCache = new String[(int)((long)1683360270 ^ 1683360258)];
                  if(assertionsOff) {
                     throw null;
                  }
                  // The logger and the four maps are created before any registration. registerType
                  // and registerClass would fail on a null map.
                  logger = LogManager.getLogger();
                  classByName = Maps.newHashMap();
                  nameByClass = Maps.newHashMap();
                  registeredClasses = Maps.newHashMap();
                  registeredNames = Maps.newHashMap();
                  // Each name is fetched through its accessor, which reaches the decrypted table.
                  // That is why strings and decodedCache are assigned first.
                  registerType(CorridorStart.class,
                        corridorStartName((int)((long)26961014 ^ 26959544),
                        0x59e6cccb521f1f3fL ^ 0x2bc593337ffba43fL ^ seed));
                  registerType(ChunkView.class,
                        chunkViewName((int)((long)460607875 ^ 460608263),
                        0xf76fa27fc0ff2d1eL ^ 0xad4eda683e00ae59L ^ seed));
                  registerType(LayerGenerator.class,
                        layerGeneratorName((int)((long)126217280 ^ 126210991),
                        0x718e8fc788467b83L ^ 0x1cded31e6d54c5adL ^ seed));
                  registerType(RoomBuilder.class,
                        layoutStartNodeName((int)((long)-1716089465 ^ -1716076276),
                        0x143f3683c7b67832L ^ 0x3343c37a6b81b57bL ^ seed));
                  registerType(Region.class,
                        regionName((int)((long)-1547368048 ^ -1547367894),
                        0x182fb689b296520dL ^ 0x6398a0d4afb7507aL ^ seed));
                  registerType(RandomizedPlacer.class,
                        randomizedPlacerName((int)((long)820664117 ^ 820661808),
                        0xef55863c08b26468L ^ 0xc97f72d2b9affcadL ^ seed));
                  // These registrars run after all four maps exist, so any call they make to
                  // registerClass finds registeredClasses and registeredNames ready.
                  StringPool.register();
                  RoomGenerator2.registerRoomTypes();
                  StringDecoder3.registerSites();
                  WeightedFactories.registerAll();
                  StringDecryptor3.registerClasses();
                  NestedClassRegistry.registerNestedClasses();
                  // Leaves the chunk loop, which completes class initialization.
                  break chunks;
               default:
                  // Same storing and length-reading step as case 0. The difference is what happens
                  // once this source is used up.
                  values[count++] = value;
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     continue chunks;
                  }
                  // Switches to the next packed source and resets chunkLength and offset for it.
                  // pass is then set to zero, so that source ends in case 0.
                  packed = "";
                  packedLength = ""
                        .length();
                  chunkLength = (int)((long)49396027 ^ 49395995);
                  offset = (int)((long)1042139822 ^ -1042139823);
                  break;
               }
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               // Both operands are equal, so pass becomes zero and the next round of the inner
               // loop runs case 0.
               pass = (int)((long)-956181997 ^ -956181997);
            } while(!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow throws the original throwable. The throw keyword here only satisfies the
         // compiler, since the method returns a value.
         throw rethrow(thrown);
      }
   }

   /**
    * Records both directions for a piece class. If a name is registered again, the name map points
    * to the new class, but the old class keeps its reverse entry in registeredNames.
    */
   static void registerClass(Class type, String name) {
      registeredClasses.put(name, type);
      registeredNames.put(type, name);
   }

   // Decodes modified UTF-8 bytes (one to three bytes per char).
   private static String decodeUtf8(byte[] bytes) {
      int count = (int)((long)-1371677357 ^ -1371677357);
      int length;
      // The output array has one char per input byte, which is always enough because each char
      // consumes at least one byte. The result is trimmed to count.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)2070198505 ^ 2070198505);
      while(index < length) {
         int lead;
         // The lead byte is masked to its unsigned value, then compared against two thresholds to
         // choose the one-byte, two-byte or three-byte form.
         if((lead = (int)((long)661110779 ^ 661110532) & bytes[index]) < (int)((long)-908213037 ^ -908213229)) {
            chars[count++] = (char)lead;
            if(assertionsOff) {
               throw null;
            }
         } else if(lead < (int)((long)219307020 ^ 219307244)) {
            // Two-byte form. The low bits of the lead become the high part, and the next byte's
            // low bits fill the rest.
            char high = (char)((char)(lead & (int)((long)1483834086 ^ 1483834105))
                  << (int)((long)-449582845 ^ -449582843));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)72070718 ^ 72070657)));
            chars[count++] = combined;
            if(assertionsOff) {
               throw null;
            }
         } else if(index < length - (int)((long)1695392207 ^ 1695392205)) {
            char high = (char)((char)(lead & (int)((long)-1385990617 ^ -1385990616))
                  << (int)((long)641501908 ^ 641501912));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)1170529523 ^ 1170529484))
                  << (int)((long)-834405245 ^ -834405243));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)-1271237365 ^ -1271237324)));
            chars[count++] = combined;
         }
         // Moves past the last byte consumed by the branch that ran. The multi-byte branches have
         // already advanced index over their earlier bytes.
         index++;
         if(assertionsOff) {
            throw null;
         }
      }
      return new String(chars, (int)((long)-1266957804 ^ -1266957804), count);
   }

   // Resolves the string once, then rebinds the call site to a constant.
   private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The collected call arguments carry the string's int id and long key, in the order the call
      // site received them.
      String value = decryptString(((Integer)arguments[(int)((long)-1639224356 ^ -1639224356)]).intValue(),
            ((Long)arguments[(int)((long)-589231068 ^ -589231067)]).longValue());
      // Builds a handle that always returns value. The int and long parameters are dropped so the
      // handle keeps the site's (int, long) String type.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)256558535 ^ 256558533)];
      dropped[(int)((long)-104588075 ^ -104588075)] = int.class;
      dropped[(int)((long)1754971470 ^ 1754971471)] = long.class;
      // After this rebinding, later calls through the site return the constant without decrypting
      // again. This first call still returns value directly.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1237641315 ^ -1237641315), dropped));
      return value;
   }

   /**
    * Matches the exact runtime class only, with no lookup of superclasses. It returns null for a
    * class that was never registered.
    */
   public static String getNodeName(LayoutNode node) {
      return (String)nameByClass.get(node.getClass());
   }

   /**
    * Private counterpart of registerClass for layout nodes. It is called only from the static
    * initializer.
    */
   private static void registerType(Class<?> type, String name) {
      classByName.put(name, type);
      nameByClass.put(type, name);
   }

   /**
    * Exact runtime class lookup in registeredNames. It returns null for unregistered piece
    * classes.
    */
   public static String getPieceName(StructurePiece piece) {
      return (String)registeredNames.get(piece.getClass());
   }

   /**
    * Returns the same exception so the caller can throw it with a throw statement.
    */
   private static Exception passThrough(Exception e) {
      return e;
   }

   /**
    * Creates a mutable call site of the requested type. Its first target sends every call to the
    * linker handle, with lookup, site and name fixed in front of the call's own arguments.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the call's arguments into one Object[], so the linker receives them
         // as its last parameter regardless of how many the site type has.
         MethodHandle handle = linkerHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int)((long)1015278643 ^ 1015278640)];
         arguments[(int)((long)-857749684 ^ -857749684)] = lookup;
         arguments[(int)((long)2127189830 ^ 2127189831)] = site;
         arguments[(int)((long)542435368 ^ 542435370)] = name;
         // explicitCastArguments adapts the linker's Object-returning shape to the exact site
         // type, for example (int, long) String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
               (int)((long)2022642694 ^ 2022642694), arguments), type));
      } catch (Exception e) {
         // A failure while building the site is wrapped with the name and type in the message, so
         // the failing site can be identified.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      if(assertionsOff) {
         throw null;
      }
      return site;
   }

   // Decrypts and caches the string table entry selected by id and key.
   private static String decryptString(int id, long key) {
      try {
         // The slot mixes id with the low bits of key and a fixed mask, so the same id used with a
         // different key selects a different entry.
         int slot = id ^ (int)(key & (0xbaa73a2a379d064aL ^ 0xbaa73a2a379d79b5L))
               ^ (int)((long)-528584608 ^ -528586412);
         // Two threads can both see an empty slot and both decrypt it. Each writes the same
         // string, so the last write simply overwrites an equal value.
         if(decodedCache[slot] == null) {
            Object[] tools;
            cached: {
               try {
                  // A Cipher instance is not thread-safe, so each thread gets its own cipher, key
                  // factory and IV, keyed by thread id. Entries are never removed.
                  Long threadId = Thread.currentThread().getId();
                  tools = (Object[])threadCiphers.get(threadId);
                  if(tools != null) {
                     break cached;
                  }
                  // Slot layout of tools: cipher, key factory, then IV. Later code reads the slots
                  // by these positions.
                  tools = new Object[(int)((long)1217840353 ^ 1217840354)];
                  tools[(int)((long)671836876 ^ 671836876)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[(int)((long)1998244163 ^ 1998244162)] = SecretKeyFactory.getInstance("DES");
                  tools[(int)((long)-903633207 ^ -903633205)] = new IvParameterSpec(new byte[(int)((long)1414621412
                        ^ 1414621420)]);
                  threadCiphers.put(threadId, tools);
               } catch (Exception e) {
                  // Wraps lookup failures for the DES algorithms in an unchecked exception.
                  throw new RuntimeException("", e);
               }
               if(assertionsOff) {
                  throw null;
               }
            }
            // Key bytes come from key using the same shift scheme the static initializer applies
            // to its seed. A different key therefore gives a different DES key.
            byte[] keyBytes = new byte[(int)((long)-1819841553 ^ -1819841561)];
            keyBytes[(int)((long)-656034742 ^ -656034742)] = (byte)(int)(key >>> (int)((long)118752317 ^ 118752261));
            int index = (int)((long)2063696028 ^ 2063696029);
            while(index < (int)((long)-317536765 ^ -317536757)) {
               keyBytes[index] = (byte)(int)(key << index * (int)((long)-1978658060 ^ -1978658052)
                     >>> (int)((long)231674587 ^ 231674595));
               index++;
               if(assertionsOff) {
                  throw null;
               }
            }
            // The cipher is re-initialized on every miss, because each call may carry a different
            // key.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)tools[(int)((long)-1715698286 ^ -1715698285)]).generateSecret(spec);
            ((Cipher)tools[(int)((long)-1228454312 ^ -1228454312)])
                  .init((int)((long)-2119039586 ^ -2119039588), secretKey,
                  (IvParameterSpec)tools[(int)((long)1114261468 ^ 1114261470)]);
            // ISO-8859-1 maps each char from 0 to 255 to a single byte, so the stored characters
            // turn back into the exact ciphertext bytes.
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            decodedCache[slot] = decodeUtf8(((Cipher)tools[(int)((long)-1289841928 ^ -1289841928)]).doFinal(bytes));
         }
         // Later calls with the same slot return the cached string without touching the cipher.
         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Rebuilds a layout node from a tag. It returns null when the saved name is unknown or
    * construction fails, and it lets exceptions from loadState propagate.
    */
   public static LayoutNode createNode(CompoundTag tag, World flags) {
      try {
         // Per-method key. Each string accessor call below mixes it with its own constant.
         long key = keySeed ^ (0x636e154b0770fb63L ^ 0x636e746322602700L);
         LayoutNode node = null;
         lookup: {
            try {
               // Reads the saved name from the tag and looks up its class. If the name is unknown,
               // type is null and no instance is made.
               Class type = (Class)classByName.get(tag.getString(nodeIdKey((int)((long)-1954813126 ^ -1954827107),
                     0x649619b2a3f9f86fL ^ 0x74e2d57d66a1e362L ^ key)));
               if(type != null) {
                  // Needs an accessible no-argument constructor. Class.newInstance also lets
                  // exceptions thrown by that constructor escape, and the catch below handles
                  // them.
                  node = (LayoutNode)type.newInstance();
               }
            } catch (Exception e) {
               // When construction fails, the warning includes the tag's saved name and the stack
               // trace is printed. node stays null, so the not-found warning below is also logged.
               logger.warn(nodeErrorText((int)((long)874769468 ^ 874758262), 0xd9ff7e11221ef11fL ^ 0xd5049a26c6a999f5L ^ key)
                     + tag.getString(nodeErrorIdKey((int)((long)1023735717 ^ 1023715330),
                     0x6be0b7d4650adca6L ^ 0x7b947b1ba052c7abL ^ key)));
               e.printStackTrace();
               break lookup;
            }
            if(assertionsOff) {
               throw null;
            }
         }
         try {
            if(node != null) {
               // The new node reads its state from the same tag, using the passed World. A failure
               // here is rethrown, not logged.
               node.loadState(flags, tag);
               if(assertionsOff) {
                  throw null;
               }
               return node;
            }
         } catch (Exception e) {
            throw passThrough(e);
         }
         // Reached only when no node was made, covering both an unknown name and a failed
         // construction. It logs the saved name and returns null.
         logger.warn(nodeMissingText((int)((long)371101051 ^ 371098699), 0x969e3fb1ff1e694bL ^ 0xdb3e2ae6ef1124d0L ^ key)
               + tag.getString(nodeMissingIdKey((int)((long)1275383851 ^ 1275367308),
               0xf43be13c8362948L ^ 0x1f3772dc0d6e3245L ^ key)));
         return node;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Piece counterpart of createNode. It uses registeredClasses and readTag, and it returns null
    * with a warning when no piece can be made.
    */
   public static StructurePiece createPiece(CompoundTag tag, World flags) {
      try {
         long key = keySeed ^ (0xa3a1e71ca5ec2154L ^ 0xa3a1a139d90ab62fL);
         StructurePiece piece = null;
         lookup: {
            noType: {
               try {
                  // Looks up the piece class by the name saved in the tag.
                  Class type = (Class)registeredClasses.get(tag.getString(pieceIdKey((int)((long)-1653937354 ^ -1653946050),
                        0x93939b41c129ca14L ^ 0x8e7470cbbbe7e7acL ^ key)));
                  Object created;
                  assign: {
                     instantiated: {
                        Exception failure;
                        try {
                           created = type;
                           try {
                              if(created != null) {
                                 if(assertionsOff) {
                                    throw null;
                                 }
                                 created = type.newInstance();
                                 break instantiated;
                              }
                              // An unknown name leaves piece null and skips to the not-found
                              // handling below, without logging a construction error.
                              break noType;
                           } catch (Exception e) {
                              failure = e;
                           }
                        } catch (Exception e) {
                           try {
                              throw passThrough(e);
                           } catch (Exception rethrown) {
                              failure = rethrown;
                           }
                        }
                        // A constructor failure is rethrown here and caught by the outer catch,
                        // which logs it and then falls through to the not-found warning as well.
                        throw passThrough(failure);
                     }
                     if(assertionsOff) {
                        throw null;
                     }
                  }
                  // The cast fails with ClassCastException if the registered class is not a
                  // StructurePiece. That exception is logged like a construction failure.
                  piece = (StructurePiece)created;
               } catch (Exception e) {
                  logger.warn(pieceErrorText((int)((long)-427779880 ^ -427766867),
                        0xbd5e50db2d74224dL ^ 0x840da73d53aa7e83L ^ key) + tag.getString(pieceErrorIdKey((int)((long)151548330
                        ^ 151531021), 0x4344ee41afbe9b69L ^ 0x533005833310cb7cL ^ key)));
                  e.printStackTrace();
                  break lookup;
               }
            }
            if(assertionsOff) {
               throw null;
            }
         }
         Exception error;
         notFound: {
            StructurePiece target;
            read: {
               try {
                  target = piece;
                  // A null piece jumps past readTag straight to the not-found warning.
                  if(target == null) {
                     break notFound;
                  }
               } catch (Exception e) {
                  throw passThrough(e);
               }
               if(assertionsOff) {
                  throw null;
               }
               target = piece;
            }
            try {
               // The piece loads itself from the tag. On success the populated piece is returned.
               target.readTag(flags, tag);
               return piece;
            } catch (Exception e) {
               // A failure inside readTag is rethrown to the caller, not logged.
               error = e;
               throw passThrough(error);
            }
         }
         try {
            // Logs the saved name of a piece that could not be created. The method then returns
            // null.
            logger.warn(pieceMissingText((int)((long)1758334855 ^ 1758341818), 0x8aa74ae025099981L ^ 0xa05dc1e7ca22b30dL ^ key)
                  + tag.getString(pieceMissingIdKey((int)((long)-906710371 ^ -906695366),
                  0xb58615944e43e8adL ^ 0xa5f2fe56d2edb8b8L ^ key)));
         } catch (Exception e) {
            error = e;
            throw passThrough(error);
         }
         if(assertionsOff) {
            throw null;
         }
         return piece;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because of erasure, the cast to T is not checked at run time. This lets a checked
      // exception escape a method that does not declare it.
      throw (T)thrown;
   }

   // Each of the following string accessors goes through its own lazily linked call site.
   private static String corridorStartName(int id, long key) {
      // Cell 0 belongs to this accessor. Each accessor and handle getter owns one of the 18 cells,
      // from 0 to 17, each used once.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      // The first call links the site. Later calls reuse whatever the cell already holds,
      // including a stored failure.
      if(linked == null) {
         try {
            // keep stores the result only if the cell is still empty. If threads race, all of them
            // end up using the first value stored.
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            // A linkage failure is cached, so every later call rethrows the same error instead of
            // trying to link again.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact requires exactly (int, long) String. stringSiteType supplies that type, and
         // site checks that the target's type matches it.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a static method of this class looked up by the bootstrap type (Lookup, String,
    * MethodType) CallSite.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            // A reflective lookup failure is converted into the matching linkage error by failure
            // before it is cached.
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TypeRegistry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      // get returns the cached handle or throws the cached error.
      return (MethodHandle)linked.get();
   }

   /**
    * The shape the bootstrap handle must have.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The shape every string accessor site must have: an int id and a long key, returning String.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as corridorStartName, using cell 2.
    */
   private static String chunkViewName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 3.
    */
   private static String layerGeneratorName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 4.
    */
   private static String layoutStartNodeName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 5.
    */
   private static String regionName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking pattern, using cell 6.
    */
   private static String randomizedPlacerName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7 caches a static method of this class with the linker shape from linkerType. bootstrap
    * collects call arguments into this handle.
    */
   private static MethodHandle linkerHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(TypeRegistry.class, "", linkerType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Linker shape: the lookup, the site being linked, its name and the collected call arguments,
    * returning Object.
    */
   private static MethodType linkerType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Accessor for the tag key that holds a node's saved name, using cell 8.
    */
   private static String nodeIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the node construction-failure message, using cell 9.
    */
   private static String nodeErrorText(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the tag key read when logging a node construction failure, using cell 10.
    */
   private static String nodeErrorIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the node not-found message, using cell 11.
    */
   private static String nodeMissingText(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the tag key read when logging a missing node, using cell 12.
    */
   private static String nodeMissingIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the tag key that holds a piece's saved name, using cell 13.
    */
   private static String pieceIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the piece construction-failure message, using cell 14.
    */
   private static String pieceErrorText(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the tag key read when logging a piece construction failure, using cell 15.
    */
   private static String pieceErrorIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the piece not-found message, using cell 16.
    */
   private static String pieceMissingText(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Accessor for the tag key read when logging a missing piece, using cell 17, the last cell.
    */
   private static String pieceMissingIdKey(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds the result of one lazy link: either the linked value or the LinkageError that linking
    * raised, never both set by the code here.
    */
   private static final class CallSiteLinkage {
      /**
       * One cell per accessor or handle getter. A cell is written at most once, through
       * compareAndSet.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * The first keep for a cell wins. A later caller gets the stored holder back, not its own.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown on every call, so a failed link fails the same way each time.
       */
      Object get() {
         if(error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap handle with lookup, name and type. The result must be a CallSite whose
       * target type equals the requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType, so a site with any other type is rejected
            // before invokeExact could misuse it.
            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through unchanged, and any other throwable is wrapped in
            // BootstrapMethodError.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
       * Turns a reflective lookup exception into a linkage error. If the cause is already a
       * LinkageError, that cause is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         // IncompatibleClassChangeError is the default. The checks below replace it with the error
         // type that matches the exception.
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
         // The cause is the original cause when there is one, otherwise the exception itself. For
         // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError caused by
         // that exception.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as TypeRegistry.rethrow, used by the accessors to pass on anything
       * thrown by invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
