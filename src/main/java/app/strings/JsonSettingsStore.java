/*
 * Keeps per-player statistic values, with optional progress data attached to each, and moves them
 * between a JSON file, the inherited entries map and network packets. load reads the file through
 * parseSettings into entries, and save writes entries back with toJson. onValueChanged records
 * changed units in pending and may raise the dirty flag and announce in chat. publishChanged and
 * publishState drain that set into MapPacket updates. Message and key strings are produced at run
 * time: stringSiteN methods link a call site whose first call runs lookupString, which decrypts
 * one stringTable entry with DES. The static initializer must have filled stringTable and
 * decodedTable before any of that runs.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends ChainIndex, which supplies the entries map (read here as Unit to Slot), count,
 * hasEntries and the base onValueChanged behaviour.
 */
public class JsonSettingsStore extends ChainIndex {
   /**
    * Set to true only in onValueChanged, when a persistent unit's count moves from 0 to positive
    * or from positive to 0. Cleared by drainPending and read by publishChanged to skip the
    * throttle.
    */
   private boolean dirty;
   /**
    * Base key for the class. Each method XORs it with its own constant to get a local key, which
    * it then mixes into the arguments of its stringSite calls.
    */
   private static final long key3 = Bootstrap3.create(0xd7709c1d8e6e511L ^ 0xd92c3c49901ff77cL, 0xddb34c44cd04fbc3L ^ 0xe990000b43cf73e8L, MethodHandles.lookup().lookupClass()).scale(0x577a0d268e63cfdL ^ 0x5771f68f3b0c031L);
   /**
    * The file that load reads and save writes; it is also appended to the log messages about this
    * store.
    */
   private final File file;
   /**
    * Assigned at the end of the static initializer, after both string tables exist.
    */
   private static final Logger log;
   /**
    * Encrypted entries, one per id, filled in order by the static initializer and decrypted lazily
    * by lookupString.
    */
   private static final String[] stringTable;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so that lookupString reuses one
    * set of objects per thread.
    */
   private static final Map callCache = new HashMap<>(976862265 ^ 976862260);
   /**
    * Units whose values changed or were queued and have not yet been sent to the client.
    * drainPending empties it and publishState removes from it.
    */
   private final Set pending = Sets.newHashSet();
   /**
    * Tick of the last non-throttled publishChanged; the throttle compares the current tick against
    * it.
    */
   private int lastCount = 1439789063 ^ -1439789357;
   /**
    * Never assigned in this class. When anything sets it to true, every guarded point below throws
    * a NullPointerException via throw null.
    */
   public static boolean assertionsDisabled;
   /**
    * Decrypted strings, parallel to stringTable by index. An entry stays null until lookupString
    * fills it on first use.
    */
   private static final String[] decodedTable;
   /**
    * Supplies the tick count, the announce setting and the chat used for broadcasts.
    */
   private final Server host;

   static {
      // Builds a DES cipher from key3 and decrypts the length-prefixed chunks into stringTable.
      // Any failure is rethrown, so class initialization fails.
      try {
         // Derives this block's key from key3. Only the bytes taken from it below reach the
         // cipher.
         long key = key3 ^ (0xeb2a3994bfb106beL ^ 0xeb2a673686a7d0daL);
         Cipher initCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Cipher mode passed to init below; lookupString uses its own constant for the same call.
         int mode = -983320242 ^ -983320244;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DES key material. DESKeySpec reads the first eight bytes of this array.
         byte[] keyBytes = new byte[719397478 ^ 719397486];
         // The first byte comes straight from a right shift of the 64-bit key.
         keyBytes[-1826855467 ^ -1826855467] = (byte) (key >>> (968403271 ^ 968403327));

         for (int b = -1339628250 ^ -1339628249; b < (1577178757 ^ 1577178765); ++b) {
            // Each later byte shifts the key left by a multiple of b and then right by a fixed
            // amount, so each position takes a different slice of the key.
            keyBytes[b] = (byte) (key << b * (-1921496939 ^ -1921496931) >>> (1936502337 ^ 1936502393));
            if (assertionsDisabled) {
               throw null;
            }
         }

         // CBC with an IV from a freshly allocated byte array; lookupString builds its IV the same
         // way.
         initCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-547376285 ^ -547376277]));
         // Holds every decrypted chunk. count is the next free slot, and the array's fixed size
         // must match the number of chunks across both sources.
         String[] parts = new String[-333416805 ^ -333416812];
         int count = 466710110 ^ 466710110;
         String encoded = "";
         int length = "".length();
         int chunk = 559262814 ^ 559262838;
         // offset always sits on the character just before the next chunk, so the ++offset that
         // follows steps onto the chunk's first character.
         int offset = -2101706874 ^ 2101706873;

         // Each chunk is prefixed by its length; decrypted chunks fill the string table in order
         outer:
         while (true) {
            // Skips the length character that the previous step read into chunk.
            ++offset;
            // piece holds exactly chunk characters, the length read from the prefix.
            String piece = encoded.substring(offset, offset + chunk);
            // stage starts at a value other than 0 (its operands differ in sign), so the first
            // chunks go through the default branch.
            int stage = -215461778 ^ 215461777;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // The encrypted chunk is turned back into bytes with ISO-8859-1, which maps each
               // char 0–255 to one byte. The result is then decrypted, decoded and interned.
               String string = decodeModifiedUtf8(initCipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     // Stage 0 handles the second source. When chunks remain, it reads the next
                     // length and loops through the do-while with stage kept at 0.
                     parts[count++] = string;
                     if ((offset += chunk) < length) {
                        chunk = encoded.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // All chunks are now in, so the tables are published. decodedTable gets its
                     // own fixed size, which lookupString indexes with the same ids as
                     // stringTable.
                     stringTable = parts;
                     decodedTable = new String[-1354386249 ^ -1354386248];
                     if (assertionsDisabled) {
                        throw null;
                     }

                     // Obtained last, so log is never assigned before both tables exist.
                     log = LogManager.getLogger();
                     break outer;
                  default:
                     // Default stage handles the first source. When more chunks remain, it
                     // re-enters the outer loop, which resets stage to its nonzero start.
                     parts[count++] = string;
                     if ((offset += chunk) < length) {
                        chunk = encoded.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }

                     // First source exhausted: this switches to the second source with its own
                     // starting length and offset, then falls to the stage-0 read below.
                     encoded = "";
                     length = "".length();
                     chunk = -1502805969 ^ -1502806009;
                     offset = -2116054178 ^ 2116054177;
                     break;
               }

               // Steps past the length character before the next substring, as at the top of the
               // outer loop.
               ++offset;
               piece = encoded.substring(offset, offset + chunk);
               stage = 1362590777 ^ 1362590777;
            } while (!assertionsDisabled);

            // Reached only when assertionsDisabled ends the do-while.
            throw null;
         }
      } catch (Throwable t) {
         // rethrow lets a checked exception from the cipher setup leave the static block without
         // wrapping.
         throw rethrow(t);
      }
   }

   /**
    * Turns bytes into chars using one-, two- and three-byte sequences chosen by the lead byte's
    * range. The char array is sized to the byte count because each char uses at least one byte.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int index = 809682529 ^ 809682529;
      int length;
      char[] chars = new char[length = bytes.length];
      int position = -1150809462 ^ -1150809462;

      // position moves past every byte a sequence consumes, and index counts the chars written.
      while (position < length) {
         int v;
         // v is the lead byte masked to a non-negative value. Values below the first bound are
         // copied as one char.
         if ((v = (-501633508 ^ -501633309) & bytes[position]) < (-234604455 ^ -234604391)) {
            chars[index++] = (char) v;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (v < (-1854707302 ^ -1854707334)) {
            // two-byte sequence
            char high = (char) ((char) (v & (-2023129797 ^ -2023129820)) << (-1924132762 ^ -1924132768));
            // Consumes the continuation byte, whose low bits are ORed into the shifted high bits.
            ++position;
            char combined = (char) (high | (char) (bytes[position] & (254680691 ^ 254680652)));
            chars[index++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (position < length - (1837446600 ^ 1837446602)) {
            // three-byte sequence
            char high = (char) ((char) (v & (1247575186 ^ 1247575197)) << (2073895617 ^ 2073895629));
            ++position;
            // Second byte of a three-byte sequence, shifted into the middle bits. The third byte
            // supplies the low bits.
            char middle = (char) (high | (char) (bytes[position] & (880137055 ^ 880137056)) << (-1094067382 ^ -1094067380));
            ++position;
            char combined = (char) (middle | (char) (bytes[position] & (1642224417 ^ 1642224414)));
            chars[index++] = combined;
         }

         // When a three-byte lead has fewer than two bytes after it, no char is written and only
         // this step advances.
         ++position;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Trims to the chars actually written, which is fewer than the byte count whenever
      // multi-byte sequences occurred.
      return new String(chars, 732367054 ^ 732367054, index);
   }

   public JsonSettingsStore(Server host, File file) {
      // XOR of a value with itself is 0, so a new store starts not dirty.
      this.dirty = (1667165978 ^ 1667165978) != 0;
      this.host = host;
      this.file = file;
   }

   /**
    * Runs on the first call through a linked call site. The site's (id, key) arguments arrive in
    * args. The decrypted string is returned, and the site is rewired to return it directly from
    * then on.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args[0] is the int id and args[1] the long key, collected into the array by
      // bootstrapCallSite.
      String value = lookupString(((Integer) args[1854074844 ^ 1854074844]).intValue(), ((Long) args[1275500260 ^ 1275500261]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[643786844 ^ 643786846];
      parameterTypes[-1357005825 ^ -1357005825] = int.class;
      parameterTypes[1908609559 ^ 1908609558] = long.class;
      // dropArguments makes the constant accept and ignore (int, long), so the site's type still
      // matches and later calls skip lookupString.
      site.setTarget(MethodHandles.dropArguments(constant, 2140422347 ^ 2140422347, parameterTypes));
      return value;
   }

   /**
    * Maps an (id, key) pair to a table index, decrypts that entry once and caches the text in
    * decodedTable.
    */
   private static String lookupString(int id, long key) {
      try {
         // The index mixes id with the low bits of key and a fixed constant, so a given id gives
         // the right entry only with the matching key from its caller.
         int index = id ^ (int) (key & (0x91363e11b613774fL ^ 0x91363e11b61308b0L)) ^ (1655598212 ^ 1655571222);
         // A decrypted entry is reused without touching the cipher again.
         if (decodedTable[index] == null) {
            Object[] state;
            // one cipher set per thread
            cached: {
               try {
                  // Keyed by thread id, so that each thread works with its own Cipher instance.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[]) callCache.get(threadId);
                  if (state != null) {
                     break cached;
                  }

                  // Slot 0 holds the cipher, slot 1 the key factory and slot 2 the IV, as read
                  // back below.
                  state = new Object[1309425367 ^ 1309425364];
                  state[-1112997727 ^ -1112997727] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[-52286031 ^ -52286032] = SecretKeyFactory.getInstance("DES");
                  state[673214358 ^ 673214356] = new IvParameterSpec(new byte[-804011868 ^ -804011860]);
                  callCache.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Key bytes are built from key exactly as in the static initializer.
            byte[] keyBytes = new byte[1303247004 ^ 1303246996];
            keyBytes[981047550 ^ 981047550] = (byte) (key >>> (201104199 ^ 201104255));

            for (int b = -1777431928 ^ -1777431927; b < (-756391295 ^ -756391287); ++b) {
               keyBytes[b] = (byte) (key << b * (1108761811 ^ 1108761819) >>> (-110822724 ^ -110822780));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // The cipher is re-initialised on every miss, because each entry's key differs.
            SecretKey secretKey = ((SecretKeyFactory) state[-873485158 ^ -873485157]).generateSecret(new DESKeySpec(keyBytes));
            ((Cipher) state[1027671820 ^ 1027671820]).init(-1097722516 ^ -1097722514, secretKey, (IvParameterSpec) state[-144182856 ^ -144182854]);
            // The stored chars are mapped back to bytes with ISO-8859-1 before decryption,
            // matching how the initializer produced them.
            byte[] encrypted = stringTable[index].getBytes("ISO-8859-1");
            decodedTable[index] = decodeModifiedUtf8(((Cipher) state[-333257185 ^ -333257185]).doFinal(encrypted));
         }

         // Any cipher or index failure is rethrown unchecked through rethrow.
         return decodedTable[index];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Parses the file's JSON into a map from Unit to Slot. Unknown names are logged and skipped,
    * and a non-object root gives an empty map when flag is 0.
    */
   public Map parseSettings(String json) {
      try {
         long key = key3 ^ (0x44eb31d91e12dcd1L ^ 0x44eb67aa1e296c2cL);
         // With flag 0 each entry is processed fully. A nonzero flag skips the type checks, leaves
         // entries out of the map and ends the loop at its first warning.
         int flag = Flags.current();
         JsonElement element = new JsonParser().parse(json);
         if (flag == 0 && !element.isJsonObject()) {
            if (assertionsDisabled) {
               throw null;
            }

            return Maps.newHashMap();
         }

         // With flag 0 the root is known to be an object here.
         JsonObject mainObject = element.getAsJsonObject();
         HashMap settingsMap = Maps.newHashMap();

         // Each key is a unit name and each value is either a bare number or an object.
         for (Map.Entry entry : (Set<Map.Entry>) (Set) mainObject.entrySet()) {
            // Names that no registered unit matches go to the warning at the bottom of the loop.
            Unit unit = Registry.getByName((String) entry.getKey());
            if (unit != null) {
               // A fresh slot keeps its default index unless the JSON supplies one.
               Slot slot = new Slot();
               registered: {
                  stored: {
                     JsonElement value = (JsonElement) entry.getValue();
                     boolean matches;
                     checked: {
                        // Example: {"x": 5} makes value the primitive 5, which becomes the index
                        // and is stored at once.
                        matches = value.isJsonPrimitive();
                        if (flag != 0) {
                           break checked;
                        }

                        // a plain number is the index itself
                        if (matches) {
                           if (assertionsDisabled) {
                              throw null;
                           }

                           matches = value.getAsJsonPrimitive().isNumber();
                           if (assertionsDisabled) {
                              throw null;
                           }

                           if (matches) {
                              if (assertionsDisabled) {
                                 throw null;
                              }

                              // getAsInt truncates a fractional number, so 5.7 stores index 5.
                              slot.setIndex(value.getAsInt());
                              break stored;
                           }
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        // A primitive that is not a number, such as a string or boolean, fails
                        // this test. The slot is then stored with its default index.
                        matches = value.isJsonObject();
                        if (assertionsDisabled) {
                           throw null;
                        }
                     }

                     // The object form may carry an index field and a progress-data field.
                     if (matches) {
                        JsonObject settingsObj = value.getAsJsonObject();
                        // The index is read only when its field exists and is a numeric primitive.
                        // Otherwise the index stays at the default.
                        boolean has = settingsObj.has(stringSite0(1433293722 ^ 1433279769, 0xf6f983d2f306d857L ^ 0xe2cd64e9b3352595L ^ key));
                        if (flag == 0) {
                           if (has) {
                              if (assertionsDisabled) {
                                 throw null;
                              }

                              has = settingsObj.get(stringSite1(-2058245894 ^ -2058224461, 0xf879f09ea37ecacdL ^ 0xe6fab367dfd92dc0L ^ key)).isJsonPrimitive();
                              if (assertionsDisabled) {
                                 throw null;
                              }

                              if (has) {
                                 if (assertionsDisabled) {
                                    throw null;
                                 }

                                 has = settingsObj.get(stringSite2(1433649953 ^ 1433638760, 0x2110fa31ce571b39L ^ 0x3f93b9c8b2f0fc34L ^ key)).getAsJsonPrimitive().isNumber();
                                 if (assertionsDisabled) {
                                    throw null;
                                 }

                                 if (has) {
                                    if (assertionsDisabled) {
                                       throw null;
                                    }

                                    slot.setIndex(settingsObj.getAsJsonPrimitive(stringSite3(682304250 ^ 682325683, 0x527868cab58cdcaaL ^ 0x4cfb2b33c92b3ba7L ^ key)).getAsInt());
                                    if (assertionsDisabled) {
                                       throw null;
                                    }
                                 }
                              }
                           }

                           // From here has means the progress-data field exists. Without it, the
                           // slot is stored with only the index.
                           has = settingsObj.has(stringSite4(-312205514 ^ -312185220, 0xafcbe35fb8e6ce0bL ^ 0xa6dc55f01c7d8c07L ^ key));
                           if (assertionsDisabled) {
                              throw null;
                           }
                        }

                        if (!has) {
                           break stored;
                        }

                        // The unit's type decides which holder class receives the nested JSON.
                        Class type = unit.getType();
                        if (flag != 0) {
                           break registered;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        // Units without a type keep only the index even when progress data is
                        // present.
                        if (type == null) {
                           break stored;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }

                        try {
                           // Needs a public no-argument constructor. Reflection failures land in
                           // the catch below.
                           JsonHolder holder = (JsonHolder) unit.getType().getConstructor().newInstance();
                           // The holder is given the raw nested element, not a copy or a string.
                           holder.setJson(settingsObj.get(stringSite5(1452096195 ^ 1452111173, 0xad15c88ffefb3f8aL ^ 0x830f46856c304347L ^ key)));
                           slot.setTarget(holder);
                        } catch (Throwable e) {
                           // On failure the entry is still stored, with its index and without
                           // progress data, so one bad block never drops the whole file.
                           log.warn(stringSite6(1658604628 ^ 1658590422, 0x983849a01a8c54d2L ^ 0xa69ca2767c8bbf1cL ^ key) + file, e);
                           break stored;
                        }

                        if (assertionsDisabled) {
                           throw null;
                        }
                     }
                  }

                  // Reached on every stored path, so each known unit ends up in the map with flag
                  // 0.
                  settingsMap.put(unit, slot);
               }

               // Known units skip the warning. Unknown ones fall through to it.
               if (flag == 0) {
                  continue;
               }
            }

            // The warning names the file and the unknown key.
            log.warn(stringSite7(-930384713 ^ -930396089, 0x6c922a8c983de112L ^ 0x156ee4f18e906ea7L ^ key) + file
                  + stringSite8(459390702 ^ 459405853, 0xf4325653e5a31d00L ^ 0xf57d240622f8eabbL ^ key) + (String) entry.getKey()
                  + stringSite9(2009234678 ^ 2009208820, 0x14bbb5214e130035L ^ 0x6b1a0f810fef587dL ^ key));
            if (assertionsDisabled) {
               throw null;
            }

            if (flag != 0) {
               break;
            }
         }

         // Entries that failed to resolve are simply absent from the result.
         return settingsMap;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Writes the entries to file. An IOException is logged and swallowed, so callers see no
    * failure.
    */
   public void save() {
      long key = key3 ^ (0x9daef11b3e8ceb4aL ^ 0x9daeda54896adb9cL);

      try {
         // The whole file is replaced by toJson output. Slots without a target are written as bare
         // numbers.
         FileUtils.writeStringToFile(this.file, toJson(this.entries));
      } catch (IOException e) {
         log.error(stringSite10(1940260585 ^ 1940275500, 0xce11ff6fc8a880f2L ^ 0xd80cf1c90fe2f453L ^ key), e);
         return;
      }

      if (assertionsDisabled) {
         throw null;
      }
   }

   /** The progress data kept with the statistic (such as the biomes seen so far), or null. */
   public JsonHolder getProgress(Unit stat) {
      Slot slot = (Slot) this.entries.get(stat);
      // Returns null both when the stat has no slot and when its slot has no progress data.
      return slot == null ? null : slot.getTarget();
   }

   /** Keeps the progress data with the statistic and hands it back. */
   public JsonHolder setProgress(Unit stat, JsonHolder progress) {
      Slot slot = (Slot) this.entries.get(stat);
      // A missing slot is created with the default index. Neither dirty nor pending changes, so
      // the new data reaches disk only with a later save.
      if (slot == null) {
         slot = new Slot();
         this.entries.put(stat, slot);
      }
      slot.setTarget(progress);
      return progress;
   }

   /**
    * Sends counts for the registry's pending units that this store has entries for, and removes
    * those units from pending.
    */
   public void publishState(ServerPlayer player) {
      try {
         long key = key3 ^ (0x1f68cda7f340c445L ^ 0x1f68c64c362d0eb8L);
         HashMap payload = Maps.newHashMap();

         // Only units listed in Registry.pendingEntries are checked, not every key in entries.
         for (Unit entry : (List<Unit>) Registry.pendingEntries) {
            try {
               if (this.hasEntries(entry)) {
                  // The unit is added to the payload before it leaves pending, so it is not sent
                  // again by publishChanged.
                  payload.put(entry, this.count(entry));
                  this.pending.remove(entry);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            } catch (JsonParseException e) {
               // unwrap returns its argument, so the exception leaves unchanged.
               throw unwrap(e);
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         // The packet is sent even when the payload is empty.
         player.connection.send(new MapPacket(payload));
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Bootstrap for every stringSite call site: it builds a MutableCallSite of type (int,
    * long)String whose first call runs the constant bootstrap.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers the site's trailing arguments (id and key) into the Object[]
         // parameter.
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         // Lookup, site and name are bound in front. explicitCastArguments then adapts the Object
         // return to the site's String type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -368114088 ^ -368114088, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // A failure becomes an unchecked exception whose message includes the name and the type.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   /**
    * Queues every unit currently in entries. The next publishChanged that passes its throttle then
    * sends all of their counts.
    */
   public void collectKeys() {
      long key = key3 ^ (0x61214e51f0cc4275L ^ 0x612153f119a34bdbL);

      for (Unit unit : (Set<Unit>) this.entries.keySet()) {
         this.pending.add(unit);
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   /**
    * Replaces entries with the file's contents when the path is a regular file. A missing file
    * leaves entries as they are.
    */
   public void load() {
      long key = key3 ^ (0x5d58e612758eecf7L ^ 0x5d588078d41f63bbL);

      try {
         if (this.file.isFile()) {
            // Entries are cleared before the read. If reading then throws IOException, the store
            // is left empty.
            this.entries.clear();
            // putAll merges the parsed map into the cleared entries, so units not in the file stay
            // absent.
            this.entries.putAll(this.parseSettings(FileUtils.readFileToString(this.file)));
            if (assertionsDisabled) {
               throw null;
            }
         }
      } catch (IOException e) {
         // Read errors are logged with the file path and not rethrown.
         log.error(stringSite12(584995533 ^ 584978150, 0xf25fb23c8c631f69L ^ 0x93794b5cdd6dcfbaL ^ key) + this.file, e);
         if (assertionsDisabled) {
            throw null;
         }
      } catch (JsonParseException e) {
         // Malformed JSON is logged the same way. Other runtime failures propagate.
         log.error(stringSite11(1259037220 ^ 1259039369, 0xe09591149659ba15L ^ 0xbb6914bbb8ab3e49L ^ key) + this.file, e);
      }
   }

   /**
    * Returns a copy of pending, empties it and clears dirty, so the caller owns the returned set.
    */
   public Set drainPending() {
      HashSet set = Sets.newHashSet(this.pending);
      this.pending.clear();
      // XOR of a value with itself is 0, so dirty becomes false.
      this.dirty = (2140755581 ^ 2140755581) != 0;
      return set;
   }

   /**
    * Returns the throwable as is; it adds no handling.
    */
   private static Throwable unwrap(Throwable e) {
      return e;
   }

   @Override
   public void onValueChanged(Player player, Unit revision, int index) {
      try {
         long key = key3 ^ (0xddab0ad1a550996cL ^ 0xddab350840f55e27L);
         // Count before the change, used to detect crossings to and from 0.
         int before;

         try {
            // Only persistent units are counted. Others use 0 and cannot reach either announcement
            // below.
            if (revision.isPersistent()) {
               before = this.count(revision);
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               before = 2120237659 ^ 2120237659;
            }
         } catch (JsonParseException e) {
            throw unwrap(e);
         }

         // The base class applies the change, so count would now give the new value.
         super.onValueChanged(player, revision, index);
         // Every change is queued for the client, whether or not it is announced.
         this.pending.add(revision);
         // Rising from 0: example before 0 and index 3 marks dirty and may announce. Before 0 with
         // index 0 does nothing more.
         if (revision.isPersistent() && before == 0) {
            if (assertionsDisabled) {
               throw null;
            }

            if (index > 0) {
               if (assertionsDisabled) {
                  throw null;
               }

               // The operands differ, so the XOR is nonzero and dirty becomes true.
               this.dirty = (-1870019431 ^ -1870019432) != 0;
               // The host setting decides whether a broadcast happens. dirty is raised either way.
               if (this.host.shouldAnnounce()) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // The message carries the player's display name and revision.derive() as its
                  // arguments.
                  this.host.getChat().broadcast(new ChatMessage(
                        stringSite13(-628280509 ^ -628261458, 0x7d625238cc1a02fbL ^ 0x7b6e25fb76c488e2L ^ key),
                        new Object[]{player.getDisplayName(), revision.derive()}));
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
         }

         // Before 0 has already been handled above, so this return also stops a double
         // announcement for that case.
         if (!revision.isPersistent() || before <= 0) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // Falling to 0: example before 2 and index 0 continues. Before 2 and index 5 returns with
         // only pending updated.
         if (index != 0) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // Same true value as above: the operands differ by one bit.
         this.dirty = (37376096 ^ 37376097) != 0;
         if (!this.host.shouldAnnounce()) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // The second message key differs from the first, so the two crossings use distinct chat
         // texts.
         this.host.getChat().broadcast(new ChatMessage(
               stringSite14(2093119607 ^ 2093120943, 0x807a28ea300704deL ^ 0xaf01a88c9c84c5f3L ^ key),
               new Object[]{player.getDisplayName(), revision.derive()}));
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Delegates wholly to publishChanged.
    */
   public void sendStats(ServerPlayer player) {
      this.publishChanged(player);
   }

   /**
    * Sends the counts of pending units, throttled by tick unless dirty is set. Throttled or not, a
    * packet is always sent, possibly empty.
    */
   public void publishChanged(ServerPlayer player) {
      try {
         long key = key3 ^ (0x531ad87ba3447badL ^ 0x531acbfee97058a0L);
         // Tick now, compared against lastCount for the throttle.
         int tick = this.host.getTickCount();
         HashMap payload = Maps.newHashMap();

         update: {
            try {
               // dirty bypasses the throttle, so crossings are sent on the next call.
               if (!this.dirty) {
                  // Within the tick window since the last publish, nothing is drained and pending
                  // keeps its units for a later call.
                  if (tick - this.lastCount <= (2071865263 ^ 2071864963)) {
                     break update;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            } catch (JsonParseException e) {
               throw unwrap(e);
            }

            // Recorded before draining, so the next window starts from this tick.
            this.lastCount = tick;

            // drainPending also clears dirty, so the next call is throttled again unless a new
            // crossing happens.
            for (Unit revision : (Set<Unit>) this.drainPending()) {
               payload.put(revision, this.count(revision));
               if (assertionsDisabled) {
                  throw null;
               }
            }
         }

         // An empty map still produces a packet, for example while throttled.
         player.connection.send(new MapPacket(payload));
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Serialises entries to a JSON object keyed by unit name. A unit without progress data becomes
    * a bare number, so parseSettings' numeric branch reads it back.
    */
   public static String toJson(Map entries) {
      long key = key3 ^ (0x88dd987ab49ec14fL ^ 0x88ddbb409b28e712L);
      JsonObject jsonObject = new JsonObject();

      for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
         // A slot with a target becomes an object holding its index and progress data.
         if (((Slot) entry.getValue()).getTarget() != null) {
            JsonObject slotJson = new JsonObject();
            // The index is always written, so even a failed holder keeps its number.
            slotJson.addProperty(stringSite15(-1105400809 ^ -1105414050, 0x8cf8ba941509389eL ^ 0x927b8c2446234933L ^ key), Integer.valueOf(((Slot) entry.getValue()).getIndex()));

            written: {
               try {
                  // getJson may throw. The catch keeps one bad holder from stopping the whole
                  // save.
                  slotJson.add(stringSite16(444028288 ^ 444013062, 0xf48273e818e7b603L ^ 0xda9888aba5a15c6eL ^ key), ((Slot) entry.getValue()).getTarget().getJson());
               } catch (Throwable e) {
                  // The warning names the unit through describe() and includes the failure.
                  log.warn(stringSite17(-369227815 ^ -369227725, 0x664654aa753923c1L ^ 0x5f9f383b7d8689ccL ^ key) + ((Unit) entry.getKey()).describe()
                        + stringSite18(241383589 ^ 241399483, 0xca3af6cfe11d5467L ^ 0xa746963f6a033f97L ^ key), e);
                  // The unit is still written, with only its index field.
                  break written;
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // The key is the unit's name field, which parseSettings resolves through
            // Registry.getByName.
            jsonObject.add(((Unit) entry.getKey()).name, slotJson);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            // Example: a unit with index 4 and no target is written as "name": 4.
            jsonObject.addProperty(((Unit) entry.getKey()).name, Integer.valueOf(((Slot) entry.getValue()).getIndex()));
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Compact JSON. Entry order follows the iteration order of the entries map.
      return jsonObject.toString();
   }

   /**
    * True after a persistent count crossed 0 and before the next drainPending.
    */
   public boolean isDirty() {
      return this.dirty;
   }

   /**
    * Unchecked throw: T is inferred as RuntimeException at call sites, so checked throwables pass
    * without a throws clause. The return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Resolves the string for one call point: links a call site once through cell 0, then invokes
    * its target with (id, key).
    */
   private static String stringSite0(int id, long key) {
     // Each stringSite method owns one cell, so linking happens once per method.
     var callsite = CallSiteLinkage.cells.get(0);
     if (callsite == null) {
        try {
           // Runs the bootstrap with the lookup, a name and the (int, long)String type. site()
           // checks that the result is a CallSite of that type.
           callsite = CallSiteLinkage.keep(0, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           // A linkage failure is cached too, so every later call rethrows the same error instead
           // of retrying.
           callsite = CallSiteLinkage.keep(0, null, e);
        }
     }

     try {
        // invokeExact needs the exact (int, long)String shape that stringSiteType gives the site.
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        // pass rethrows without wrapping, so errors keep their original type.
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Finds, once, a static method of this class with the (Lookup, String, MethodType)CallSite shape
   * of bootstrapCallSite, and caches it in cell 1.
   */
  private static MethodHandle callSiteBootstrap() {
     var callsite = CallSiteLinkage.cells.get(1);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(
              JsonSettingsStore.class,
              "",
              callSiteBootstrapType()
           ), null);
        } catch (ReflectiveOperationException e) {
           // Reflective failures are turned into the matching LinkageError before being cached.
           callsite = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(1, null, e);
        }
     }

     // get() rethrows a cached error, so a failed lookup fails every caller the same way.
     return (MethodHandle) callsite.get();
  }

  /**
   * Matches the parameter list of bootstrapCallSite.
   */
  private static MethodType callSiteBootstrapType() {
     var parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};

     return MethodType.methodType(CallSite.class, parameterTypes);
  }

  /**
   * The shape every stringSite call site must have, checked in CallSiteLinkage.site.
   */
  private static MethodType stringSiteType() {
     var parameterTypes = new Class<?>[]{int.class, long.class};

     return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Same linking as stringSite0, cached in cell 2.
   */
  private static String stringSite1(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(2);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(2, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(2, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Same as stringSite0, cached in cell 3.
   */
  private static String stringSite2(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(3);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(3, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(3, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite3(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(4);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(4, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(4, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Same as stringSite0, cached in cell 5.
   */
  private static String stringSite4(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(5);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(5, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(5, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite5(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(6);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(6, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(6, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite6(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(7);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(7, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(7, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite7(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(8);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(8, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(8, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Same as stringSite0, cached in cell 9.
   */
  private static String stringSite8(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(9);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(9, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(9, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite9(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(10);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(10, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(10, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite10(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(11);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(11, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(11, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Finds, once, the static method of this class with bootstrapConstant's shape and caches it in
   * cell 12. bootstrapCallSite adapts it for each site.
   */
  private static MethodHandle constantBootstrap() {
     var callsite = CallSiteLinkage.cells.get(12);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(12, MethodHandles.lookup().findStatic(
              JsonSettingsStore.class,
              "",
              constantBootstrapType()
           ), null);
        } catch (ReflectiveOperationException e) {
           callsite = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(12, null, e);
        }
     }

     return (MethodHandle) callsite.get();
  }

  /**
   * Matches bootstrapConstant's parameters: lookup, site, name and the collected arguments.
   */
  private static MethodType constantBootstrapType() {
     var parameterTypes = new Class<?>[]{
        MethodHandles.Lookup.class,
        MutableCallSite.class,
        String.class,
        Object[].class
     };

     return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * Same as stringSite0, cached in cell 13.
   */
  private static String stringSite11(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(13);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(13, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(13, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite12(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(14);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(14, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(14, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite13(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(15);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(15, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(15, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite14(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(16);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(16, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(16, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Same as stringSite0, cached in cell 17. toJson uses it for the index field's key.
   */
  private static String stringSite15(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(17);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(17, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(17, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite16(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(18);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(18, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(18, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  private static String stringSite17(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(19);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(19, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(19, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Same as stringSite0, cached in cell 20, the last cell.
   */
  private static String stringSite18(int id, long key) {
     var callsite = CallSiteLinkage.cells.get(20);
     if (callsite == null) {
        try {
           callsite = CallSiteLinkage.keep(20, CallSiteLinkage.site(
              callSiteBootstrap(),
              MethodHandles.lookup(),
              "",
              stringSiteType()
           ), null);
        } catch (LinkageError e) {
           callsite = CallSiteLinkage.keep(20, null, e);
        }
     }

     try {
        return (String)((CallSite) callsite.get()).getTarget().invokeExact(id, key);
     } catch (Throwable e) {
        throw CallSiteLinkage.pass(e);
     }
  }

  /**
   * Holds one linked result or linkage error per cell. The first stored outcome wins and is reused
   * for the life of the class.
   */
  private static final class CallSiteLinkage {
     /**
      * 21 cells: indices 0 to 20, each used by exactly one accessor in this class.
      */
     static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(21);
     final Object value;
     final LinkageError error;

     CallSiteLinkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
     }

     /**
      * compareAndSet stores only into an empty cell. When two threads race, both get back the
      * first stored entry.
      */
     static CallSiteLinkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new CallSiteLinkage(value, error));

        return cells.get(index);
     }

     /**
      * A cell holding an error throws it on every access.
      */
     Object get() {
        if (this.error != null) {
           throw this.error;
        }

        return this.value;
     }

     /**
      * Invokes the bootstrap with the given arguments and checks both the result's class and its
      * target type against arguments[2].
      */
     static Object site(MethodHandle bootstrap, Object... arguments) {
        try {
           Object site = bootstrap.invokeWithArguments(arguments);
           if (!(site instanceof CallSite)) {
              throw new ClassCastException();
           }

           // arguments[2] is the MethodType passed by the stringSite methods, so a site of any
           // other shape is rejected.
           if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
              throw new WrongMethodTypeException();
           }

           return site;
        } catch (Error e) {
           // Errors pass through unchanged. Other throwables become BootstrapMethodError, as in
           // JVM call-site linking.
           throw e;
        } catch (Throwable e) {
           throw new BootstrapMethodError(e);
        }
     }

     /**
      * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
      * parameters. The result goes through identity of the class in arguments[2], which checks it
      * against that type.
      */
     static Object constant(MethodHandle bootstrap, Object... arguments) {
        try {
           if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
              throw new BootstrapMethodError();
           }

           return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error e) {
           throw e;
        } catch (Throwable e) {
           throw new BootstrapMethodError(e);
        }
     }

     /**
      * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
      */
     static LinkageError failure(ReflectiveOperationException exception) {
        if (exception.getCause() instanceof LinkageError) {
           return (LinkageError) exception.getCause();
        }

        // IncompatibleClassChangeError is the default. The checks below replace it for access,
        // method and field failures; for example, NoSuchMethodException becomes NoSuchMethodError.
        LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
        if (exception instanceof IllegalAccessException) {
           error = new IllegalAccessError(exception.getMessage());
        }

        if (exception instanceof NoSuchMethodException) {
           error = new NoSuchMethodError(exception.getMessage());
        }

        if (exception instanceof NoSuchFieldException) {
           error = new NoSuchFieldError(exception.getMessage());
        }

        // The cause is the exception's own cause when it has one, otherwise the exception itself.
        error.initCause(exception.getCause() == null ? exception : exception.getCause());

        return error;
     }

     /**
      * Same unchecked rethrow as the outer rethrow, used by the stringSite and cell accessors.
      */
     static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
  }
}
