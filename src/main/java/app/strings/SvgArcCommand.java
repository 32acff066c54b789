/*
 * Implements a command that moves an entity: collect offers player names while the first or second
 * argument is typed, matches marks argument 0 as a name slot, and execute picks the entity to move
 * and sends it either to another entity or to parsed coordinates and angles before logging
 * feedback. Command text comes from stringSite0 to stringSite6. Each of these links a call site
 * once in a CallSiteCache cell and then returns a string that decryptString decrypted for that
 * site's id and seed. decryptString reads the tables that the static initializer fills, keeping
 * one cipher set per thread in threadCipherCache.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Calls filterSuggestions, requirePlayer, parseEntity, parseNumber, parseNumberRange and
 * logFeedback without qualifier, so they come from BaseCommand or its supertypes; their checks and
 * messages are not repeated here.
 */
public class SvgArcCommand extends BaseCommand {
   /**
    * Set once by the static initializer to the decoded table entries. Each entry is still
    * ciphertext: decryptString turns it back into bytes with ISO-8859-1 and decrypts it again
    * under a key taken from the caller's seed.
    */
   private static final String[] encryptedStrings;
   /**
    * Cache parallel to encryptedStrings, sized 6 by the static initializer; decryptString stores
    * each plaintext here on first request, so later requests for the same index skip DES.
    */
   private static final String[] decodedStrings;
   /**
    * Computed once by Bootstrap3.create over this class, then derive. Each method XORs it with a
    * constant of its own to form its localKey or a string-site seed, so changing this expression
    * changes every seed. It is set before the static block below, which reads it; moving that
    * block above this declaration would make it read the field before it is assigned.
    */
   private static final long classKey = Bootstrap3.create(0x8648cded61dee8cL ^ 0x9ba55e2a3482e69bL,
         0x981480afed5e42c7L ^ 0xdc91b5cd3643126bL, MethodHandles.lookup().lookupClass())
         .derive(0xc51ce4343f9f917bL ^ 0xc51c5992e29e4fa2L);
   /**
    * Maps a boxed thread id to that thread's Object[3] of Cipher, SecretKeyFactory and
    * IvParameterSpec, created on the thread's first decryptString miss. The initial capacity
    * evaluates to 13.
    */
   private static final Map threadCipherCache = new HashMap<>((int) ((long) 405457082 ^ 405457079));
   /**
    * Read by every check that throws null when it is set, and by the static initializer's loop
    * condition; nothing in this class assigns it. While it keeps its default false, those checks
    * fall through.
    */
   public static boolean flowGuard;

   @Override
   public String describe(CommandSender sender) {
      // The seed is a constant XOR a second constant XOR (classKey XOR a third); stringSite0 links
      // cell 0 on first use and returns the text decrypted for this id and seed.
      return stringSite0((int) ((long) -464927265 ^ -464914846),
            0x47e88958512f7724L ^ 0x4776c8083696c5e2L ^ (classKey ^ (0x870e21bea75c224aL ^ 0x870e221706fd47e4L)));
   }

   /**
    * Returns suggestions only when args has length 1 or 2, that is while the first or second
    * argument is typed; any other length, including 0, returns null. Example: args {"ab"} has
    * length 1, so the labeled block is left and filterSuggestions narrows the server's player
    * names against args.
    */
   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      try {
         long localKey = classKey ^ (0x72e560c255c9babL ^ 0x72e1c607e13a538L);
         List list;
         suggest: {
            GuardException caught;
            try {
               // The two constants compared with args.length evaluate to 1 and 2; either one
               // leaves the block to the filtering step.
               if (args.length == (int) ((long) -2121999425 ^ -2121999426)) {
                  break suggest;
               }
               if (args.length == (int) ((long) 1011269784 ^ 1011269786)) {
                  break suggest;
               }
            } catch (GuardException e) {
               try {
                  throw wrapException(e);
               } catch (GuardException e2) {
                  caught = e2;
                  throw wrapException(caught);
               }
            }
            try {
               if (flowGuard) {
                  throw null;
               }
               // Reached for every other length; null means no suggestions, so callers must accept
               // a null list.
               list = null;
               if (flowGuard) {
                  throw null;
               }
               return list;
            } catch (GuardException e) {
               caught = e;
            }
            throw wrapException(caught);
         }
         list = filterSuggestions(args, Server.getInstance().getPlayerNames());
         return list;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Builds a MutableCallSite whose first target forwards lookup, the call site itself, name and
    * the caller's arguments to the handle from collectorHandle. Passing the site along lets that
    * handle rebind it, so only the first invocation takes the slow path.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType callerType) {
      MutableCallSite callSite = new MutableCallSite(callerType);

      try {
         // asCollector bundles the caller's arguments, for string sites the int id and the long
         // seed, into one Object[], which bootstrapConstant reads as params[0] and params[1].
         MethodHandle bootstrap = collectorHandle().asCollector(Object[].class, callerType.parameterCount());
         bootstrap = MethodHandles.insertArguments(bootstrap, 0, new Object[]{lookup, callSite, name});
         // explicitCastArguments fits the Object-returning chain to callerType, for string sites
         // (int, long) -> String, since setTarget needs a handle of exactly the site's type.
         callSite.setTarget(MethodHandles.explicitCastArguments(bootstrap, callerType));
      } catch (Exception e) {
         // The message joins name and callerType, so a failed link names the site it was building;
         // the cause stays attached.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(callerType.toString()).toString(), e);
      }

      if (flowGuard) {
         throw null;
      }
      return callSite;
   }

   /**
    * Runs on a site's first call. It decrypts the string for the boxed id and seed, then rebinds
    * the site to a constant handle that drops the (int, long) arguments at position 0, so later
    * calls return the same String without decrypting. The first call returns the decoded value
    * directly, which matches what later calls yield.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] params) {
      String decoded = decryptString(((Integer) params[(int) ((long) -1412611369 ^ -1412611369)]).intValue(), ((Long) params[(int) ((long) 311346507 ^ 311346506)]).longValue());
      MethodHandle target = MethodHandles.constant(String.class, decoded);
      target = MethodHandles.dropArguments(target, (int) ((long) 1193776947 ^ 1193776947), new Class[]{int.class, long.class});
      callSite.setTarget(target);
      return decoded;
   }

   /**
    * Returns its argument unchanged, so each throw wrapException(e) rethrows e itself with its
    * original type and stack trace.
    */
   private static Exception wrapException(Exception toWrap) {
      return toWrap;
   }

   // Decodes bytes in the modified UTF-8 form; a truncated three-byte sequence is skipped.
   private static String decodeModifiedUtf(byte[] bytes) {
      int count = (int) ((long) -1060334777 ^ -1060334777);
      int length;
      // chars is sized to the byte count, the most characters the input can produce; count tracks
      // how many are used, and the final String takes only the first count of them.
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) 725159509 ^ 725159509);

      while (index < length) {
         int value;
         // The mask evaluates to 0xFF and turns the signed byte into 0..255. Values below 192
         // (0xC0, the second constant) become one char each; for example, byte 0x41 yields 'A'.
         if ((value = (int) ((long) 971296262 ^ 971296505) & bytes[index]) < (int) ((long) 1015573163 ^ 1015573099)) {
            chars[count++] = (char) value;
            if (flowGuard) {
               throw null;
            }
         } else if (value < (int) ((long) 793855390 ^ 793855358)) {
            char high = (char) ((char) (value & (int) ((long) -215896915 ^ -215896910))
                  << (int) ((long) -1778277404 ^ -1778277406));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1339989609 ^ 1339989590)));
            chars[count++] = combined;
            if (flowGuard) {
               throw null;
            }
         } else if (index < length - (int) ((long) -355836498 ^ -355836500)) {
            char high = (char) ((char) (value & (int) ((long) 1624734808 ^ 1624734807))
                  << (int) ((long) -617915944 ^ -617915948));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1785849519 ^ 1785849488))
                  << (int) ((long) 151252754 ^ 151252756));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 2012595020 ^ 2012595059)));
            chars[count++] = combined;
         }

         // This shared step moves past the last byte the branch consumed. When a three-byte lead
         // has too few bytes after it, only the lead is stepped over, and the bytes after it are
         // read as leads themselves on the next passes.
         index++;
         if (flowGuard) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) 802252476 ^ 802252476), count);
   }

   /**
    * Returns true only for index 0 (the constant evaluates to 1) and false for every other index
    * (0), marking only the first argument as a player-name position.
    */
   @Override
   public boolean matches(String[] args, int index) {
      try {
         long localKey = classKey ^ (0x77c93ba9d085e83eL ^ 0x77c92c909720c807L);
         int result;
         try {
            if (index == 0) {
               result = (int) ((long) 1348673411 ^ 1348673410);
               if (flowGuard) {
                  throw null;
               }
               return result != 0;
            }
         } catch (GuardException e) {
            throw wrapException(e);
         }
         result = (int) ((long) 620175082 ^ 620175082);
         return result != 0;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Returns 2; the two XORed constants differ only in bit 1.
    */
   @Override
   public int getPermissionLevel() {
      return (int) ((long) 1723795626 ^ 1723795624);
   }

   @Override
   public String getName() {
      // Same lookup as describe, through cell 3 with its own id and seed.
      return stringSite1((int) ((long) 525073844 ^ 525043395),
            0x494eaee2e213ddeaL ^ 0x4911139986e62beL ^ (classKey ^ (0x6be32024c407a933L ^ 0x6be30a216d2809c1L)));
   }

   // Teleports the sender or a named entity to coordinates or to another entity.
   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      // The argument layout follows from args.length. With 2, 4 or 6 arguments, args[0] names the
      // entity to move and offset becomes 1; otherwise the sender is moved and offset stays 0.
      // Lengths 1 and 2 send the entity to the entity named by the last argument; longer inputs
      // read x, y, z from args[offset] on, then an optional yaw and pitch. Example: {"a", "10",
      // "64", "-5"} has length 4, so entity a moves to 10, 64, -5 with no yaw or pitch arguments.
      try {
         // Per-method key XORed into the seeds of stringSite2 to stringSite6 below; it must stay
         // derived from classKey exactly like this, or those seeds no longer match their table
         // entries.
         long localKey = classKey ^ (0x610a01f98acda72eL ^ 0x610a1586b471ce77L);
         int start;
         offsetChosen: {
            enoughArgs: {
               CommandException caught;
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  start = args.length;
                  // The bound evaluates to 1, so at least one argument is required.
                  if (start >= (int) ((long) -1298308697 ^ -1298308698)) {
                     break enoughArgs;
                  }
               } catch (CommandException e) {
                  try {
                     throw wrapException(e);
                  } catch (CommandException e2) {
                     caught = e2;
                     throw wrapException(caught);
                  }
               }
               try {
                  if (flowGuard) {
                     throw null;
                  }
                  // Thrown for an empty args array, with text from stringSite2 and an empty
                  // format-argument array.
                  throw new EncryptedMessageVariant(stringSite2((int) ((long) 415527113 ^ 415498297),
                        0x7b46e96eb52a113L ^ 0x2ad3643fc120dc6eL ^ localKey),
                        new Object[(int) ((long) -138782327 ^ -138782327)]);
               } catch (CommandException e) {
                  caught = e;
               }
               throw wrapException(caught);
            }
            // Reached for any non-empty args: start held args.length only for the check above and
            // is reset to 0 here, so offset begins at 0.
            start = (int) ((long) -1280402744 ^ -1280402744);
         }
         int offset = start;
         Entity2 target;
         targetChosen: {
            explicitTarget: {
               int argCount;
               int expected;
               checkFour: {
                  CommandException caught;
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     argCount = args.length;
                     // expected evaluates to 2 here, then to 4 and to 6 in the steps below; a
                     // match with any of them means args[0] names the entity to move.
                     expected = (int) ((long) -82859018 ^ -82859020);
                     if (argCount == expected) {
                        break explicitTarget;
                     }
                  } catch (CommandException e) {
                     try {
                        throw wrapException(e);
                     } catch (CommandException e2) {
                        caught = e2;
                        throw wrapException(caught);
                     }
                  }
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     if (flowGuard) {
                        throw null;
                     }
                     argCount = args.length;
                     expected = (int) ((long) 949833283 ^ 949833287);
                  } catch (CommandException e) {
                     caught = e;
                     throw wrapException(caught);
                  }
                  if (flowGuard) {
                     throw null;
                  }
               }
               checkSix: {
                  CommandException caught;
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     if (argCount == expected) {
                        break explicitTarget;
                     }
                  } catch (CommandException e) {
                     try {
                        throw wrapException(e);
                     } catch (CommandException e2) {
                        caught = e2;
                        throw wrapException(caught);
                     }
                  }
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     if (flowGuard) {
                        throw null;
                     }
                     argCount = args.length;
                     expected = (int) ((long) -1704727649 ^ -1704727655);
                  } catch (CommandException e) {
                     caught = e;
                     throw wrapException(caught);
                  }
                  if (flowGuard) {
                     throw null;
                  }
               }
               // Any other length, such as 1, 3, 5 or 7, moves the sender, resolved by
               // requirePlayer.
               if (argCount != expected) {
                  target = requirePlayer(sender);
                  break targetChosen;
               }
            }
            // offset becomes 1, so the coordinate indexes below skip the entity name in args[0].
            target = parseEntity(sender, args[(int) ((long) 716628527 ^ 716628527)]);
            offset = (int) ((long) 2130115974 ^ 2130115975);
         }
         toEntity: {
            int argCount;
            int expected;
            checkTwo: {
               CommandException caught;
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  argCount = args.length;
                  // expected evaluates to 1 here and to 2 in the next step; either length sends
                  // the entity to the destination entity handled after the toEntity block.
                  expected = (int) ((long) -1105858611 ^ -1105858612);
                  if (argCount == expected) {
                     break toEntity;
                  }
               } catch (CommandException e) {
                  try {
                     throw wrapException(e);
                  } catch (CommandException e2) {
                     caught = e2;
                     throw wrapException(caught);
                  }
               }
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  if (flowGuard) {
                     throw null;
                  }
                  argCount = args.length;
                  expected = (int) ((long) 1974014330 ^ 1974014328);
               } catch (CommandException e) {
                  caught = e;
                  throw wrapException(caught);
               }
               if (flowGuard) {
                  throw null;
               }
            }
            checkCoordinates: {
               CommandException caught;
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  if (argCount == expected) {
                     break toEntity;
                  }
               } catch (CommandException e) {
                  try {
                     throw wrapException(e);
                  } catch (CommandException e2) {
                     caught = e2;
                     throw wrapException(caught);
                  }
               }
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  if (flowGuard) {
                     throw null;
                  }
                  argCount = args.length;
                  // The coordinate form reads args[offset] to args[offset + 2], so the added
                  // constant evaluates to 3 and at least offset + 3 arguments are needed. Example:
                  // length 3 with offset 0 needs 3, and length 4 with offset 1 needs 4.
                  expected = offset + (int) ((long) -1113058923 ^ -1113058922);
               } catch (CommandException e) {
                  caught = e;
                  throw wrapException(caught);
               }
               if (flowGuard) {
                  throw null;
               }
            }
            try {
               if (argCount < expected) {
                  throw new EncryptedMessageVariant(stringSite3((int) ((long) -2103502034 ^ -2103481378),
                        0x58ad47812d9c1b63L ^ 0x75ca4d2807ee661eL ^ localKey),
                        new Object[(int) ((long) -910226450 ^ -910226450)]);
               }
            } catch (CommandException e) {
               throw wrapException(e);
            }
            // An entity without a world is left where it is, and no feedback is logged.
            if (((Entity2) target).world == null) {
               return;
            }
            // next starts one past the x argument and advances as y and z are read, so after z it
            // points at the optional yaw.
            int next = offset + (int) ((long) -1688162699 ^ -1688162700);
            // x and z are parsed against the entity's current position with the flag true; y goes
            // through parseNumberRange against posY with both bounds 0 and the flag false.
            Coordinate x = parseNumber(((Entity2) target).posX, args[offset], (int) ((long) -1891452299 ^ -1891452300) != 0);
            Coordinate y = parseNumberRange(((Entity2) target).posY, args[next++], (int) ((long) -1895038634 ^ -1895038634),
                  (int) ((long) 133788118 ^ 133788118), (int) ((long) -1893224075 ^ -1893224075) != 0);
            Coordinate z = parseNumber(((Entity2) target).posZ, args[next++], (int) ((long) 1233110461 ^ 1233110460) != 0);
            double yawBase;
            String yawArg;
            yawRead: {
               String[] source;
               yawAvailable: {
                  CommandException caught;
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     yawBase = ((Entity2) target).yaw;
                     source = args;
                     // Yaw is optional: when args ends before it, an empty argument is parsed
                     // against the current yaw instead of indexing past the array. With 7 or more
                     // arguments, the ones after pitch are ignored.
                     if (source.length <= next) {
                        yawArg = "";
                        break yawRead;
                     }
                  } catch (CommandException e) {
                     try {
                        throw wrapException(e);
                     } catch (CommandException e2) {
                        caught = e2;
                        throw wrapException(caught);
                     }
                  }
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     if (flowGuard) {
                        throw null;
                     }
                  } catch (CommandException e) {
                     caught = e;
                     throw wrapException(caught);
                  }
                  source = args;
                  if (flowGuard) {
                     throw null;
                  }
               }
               yawArg = source[next++];
               if (flowGuard) {
                  throw null;
               }
            }
            // Yaw and pitch are parsed with the flag false, unlike x and z.
            Coordinate yaw = parseNumber(yawBase, yawArg, (int) ((long) -219586135 ^ -219586135) != 0);
            double pitchBase;
            String pitchArg;
            pitchRead: {
               String[] source;
               pitchAvailable: {
                  CommandException caught;
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     pitchBase = ((Entity2) target).pitch;
                     source = args;
                     // Pitch is read from args[next] without advancing, since nothing is read
                     // after it; a missing pitch is handled like a missing yaw.
                     if (source.length <= next) {
                        pitchArg = "";
                        break pitchRead;
                     }
                  } catch (CommandException e) {
                     try {
                        throw wrapException(e);
                     } catch (CommandException e2) {
                        caught = e2;
                        throw wrapException(caught);
                     }
                  }
                  try {
                     if (false) {
                        throw (CommandException) null;
                     }
                     if (flowGuard) {
                        throw null;
                     }
                  } catch (CommandException e) {
                     caught = e;
                     throw wrapException(caught);
                  }
                  source = args;
                  if (flowGuard) {
                     throw null;
                  }
               }
               pitchArg = source[next];
               if (flowGuard) {
                  throw null;
               }
            }
            Coordinate pitch = parseNumber(pitchBase, pitchArg, (int) ((long) 129973642 ^ 129973642) != 0);
            moved: {
               // Players are moved through their connection together with relative flags; other
               // entities are placed directly after this block. Both branches mirror the angles
               // when pitch leaves -90..90.
               if (target instanceof ServerPlayer) {
                  // Gets one Flag for each of x, y, z, pitch and yaw whose parsed form is
                  // relative, so the teleport call is told which of its amount() values are
                  // relative.
                  EnumSet relativeFlags = EnumSet.noneOf(Flag.class);
                  boolean relative;
                  flagX: {
                     skipX: {
                        CommandException caught;
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           relative = x.isRelative();
                           if (!relative) {
                              break skipX;
                           }
                        } catch (CommandException e) {
                           try {
                              throw wrapException(e);
                           } catch (CommandException e2) {
                              caught = e2;
                              throw wrapException(caught);
                           }
                        }
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (flowGuard) {
                              throw null;
                           }
                           relativeFlags.add(Flag.X);
                        } catch (CommandException e) {
                           caught = e;
                           throw wrapException(caught);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                     }
                     relative = y.isRelative();
                  }
                  flagY: {
                     skipY: {
                        CommandException caught;
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (!relative) {
                              break skipY;
                           }
                        } catch (CommandException e) {
                           try {
                              throw wrapException(e);
                           } catch (CommandException e2) {
                              caught = e2;
                              throw wrapException(caught);
                           }
                        }
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (flowGuard) {
                              throw null;
                           }
                           relativeFlags.add(Flag.Y);
                        } catch (CommandException e) {
                           caught = e;
                           throw wrapException(caught);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                     }
                     relative = z.isRelative();
                  }
                  flagZ: {
                     skipZ: {
                        CommandException caught;
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (!relative) {
                              break skipZ;
                           }
                        } catch (CommandException e) {
                           try {
                              throw wrapException(e);
                           } catch (CommandException e2) {
                              caught = e2;
                              throw wrapException(caught);
                           }
                        }
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (flowGuard) {
                              throw null;
                           }
                           relativeFlags.add(Flag.Z);
                        } catch (CommandException e) {
                           caught = e;
                           throw wrapException(caught);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                     }
                     relative = pitch.isRelative();
                  }
                  Coordinate yawCoordinate;
                  flagYaw: {
                     checkYaw: {
                        skipPitch: {
                           CommandException caught;
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (!relative) {
                                 break skipPitch;
                              }
                           } catch (CommandException e) {
                              try {
                                 throw wrapException(e);
                              } catch (CommandException e2) {
                                 caught = e2;
                                 throw wrapException(caught);
                              }
                           }
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (flowGuard) {
                                 throw null;
                              }
                              relativeFlags.add(Flag.PITCH);
                           } catch (CommandException e) {
                              caught = e;
                              throw wrapException(caught);
                           }
                           if (flowGuard) {
                              throw null;
                           }
                        }
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           yawCoordinate = yaw;
                           relative = yawCoordinate.isRelative();
                        } catch (CommandException e) {
                           throw wrapException(e);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                     }
                     skipYaw: {
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           if (!relative) {
                              break skipYaw;
                           }
                           relativeFlags.add(Flag.YAW);
                        } catch (CommandException e) {
                           throw wrapException(e);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                     }
                     yawCoordinate = yaw;
                  }
                  float newYaw = (float) yawCoordinate.amount();
                  Coordinate pitchCoordinate;
                  yawWrapped: {
                     yawRelative: {
                        try {
                           if (false) {
                              throw (CommandException) null;
                           }
                           pitchCoordinate = yaw;
                           // A relative yaw is kept as parsed; only an absolute yaw is normalized
                           // by wrapAngle.
                           if (pitchCoordinate.isRelative()) {
                              break yawRelative;
                           }
                        } catch (CommandException e) {
                           throw wrapException(e);
                        }
                        if (flowGuard) {
                           throw null;
                        }
                        newYaw = MathHelper.wrapAngle(newYaw);
                     }
                     pitchCoordinate = pitch;
                  }
                  float newPitch = (float) pitchCoordinate.amount();
                  pitchFixed: {
                     float value;
                     float bound;
                     flip: {
                        int comparison;
                        compared: {
                           pitchRelative: {
                              try {
                                 if (false) {
                                    throw (CommandException) null;
                                 }
                                 // Likewise, only an absolute pitch is wrapped before the range
                                 // test.
                                 comparison = pitch.isRelative() ? 1 : 0;
                                 if (comparison != 0) {
                                    break pitchRelative;
                                 }
                              } catch (CommandException e) {
                                 throw wrapException(e);
                              }
                              if (flowGuard) {
                                 throw null;
                              }
                              newPitch = MathHelper.wrapAngle(newPitch);
                           }
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              value = newPitch;
                              bound = 90.0F;
                           } catch (CommandException e) {
                              throw wrapException(e);
                           }
                           // comparison is 1 when pitch exceeds 90; otherwise pitch is tested
                           // against -90 below. Only a pitch within -90..90 leaves newPitch and
                           // newYaw as they are.
                           comparison = value > bound ? 1 : value == bound ? 0 : -1;
                           if (flowGuard) {
                              throw null;
                           }
                        }
                        aboveLimit: {
                           CommandException caught;
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (comparison > 0) {
                                 break aboveLimit;
                              }
                              value = newPitch;
                              bound = -90.0F;
                           } catch (CommandException e) {
                              try {
                                 throw wrapException(e);
                              } catch (CommandException e2) {
                                 caught = e2;
                                 throw wrapException(caught);
                              }
                           }
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (flowGuard) {
                                 throw null;
                              }
                              if (!(value < bound)) {
                                 break pitchFixed;
                              }
                           } catch (CommandException e) {
                              caught = e;
                              throw wrapException(caught);
                           }
                           if (flowGuard) {
                              throw null;
                           }
                        }
                        // An out-of-range pitch is mirrored: pitch becomes wrapAngle(180 - pitch)
                        // and yaw becomes wrapAngle(yaw + 180). Example: pitch 100 and yaw 10 give
                        // wrapAngle(80) and wrapAngle(190).
                        newPitch = MathHelper.wrapAngle(180.0F - newPitch);
                        value = newYaw;
                        bound = 180.0F;
                     }
                     newYaw = MathHelper.wrapAngle(value + bound);
                  }
                  ((Entity2) target).mountEntity((Entity2) null);
                  ((ServerPlayer) target).connection.teleport(x.amount(), y.amount(), z.amount(), newYaw, newPitch, relativeFlags);
                  if (target instanceof LivingEntity) ((LivingEntity) target).setRotationYawHead(newYaw);
                  break moved;
               }
               // Non-player entities use result() rather than amount(), with both angles wrapped
               // before the same range test and mirroring.
               float newYaw = (float) MathHelper.wrapAngle(yaw.result());
               float newPitch = (float) MathHelper.wrapAngle(pitch.result());
               angleFixed: {
                  float value;
                  float bound;
                  flipAngles: {
                     outOfRange: {
                        CommandException caught;
                        CommandException rethrown;
                        failed: {
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              value = newPitch;
                              bound = 90.0F;
                              if (value > bound) {
                                 break outOfRange;
                              }
                           } catch (CommandException e) {
                              try {
                                 throw wrapException(e);
                              } catch (CommandException e2) {
                                 caught = e2;
                                 break failed;
                              }
                           }
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (flowGuard) {
                                 throw null;
                              }
                              value = newPitch;
                              bound = -90.0F;
                           } catch (CommandException e) {
                              caught = e;
                              break failed;
                           }
                           try {
                              if (false) {
                                 throw (CommandException) null;
                              }
                              if (flowGuard) {
                                 throw null;
                              }
                              if (!(value < bound)) {
                                 break angleFixed;
                              }
                           } catch (CommandException e) {
                              rethrown = e;
                              throw wrapException(rethrown);
                           }
                           if (flowGuard) {
                              throw null;
                           }
                           break outOfRange;
                        }
                        try {
                           throw wrapException(caught);
                        } catch (CommandException e) {
                           rethrown = e;
                        }
                        throw wrapException(rethrown);
                     }
                     newPitch = MathHelper.wrapAngle(180.0F - newPitch);
                     value = newYaw;
                     bound = 180.0F;
                  }
                  newYaw = MathHelper.wrapAngle(value + bound);
               }
               ((Entity2) target).setPositionAndRotation(x.result(), y.result(), z.result(), newYaw, newPitch);
               if (target instanceof LivingEntity) ((LivingEntity) target).setRotationYawHead(newYaw);
            }
            // The coordinate form's feedback has four arguments: [0] the moved entity's name, then
            // the x, y and z results at [1] to [3]; the array size and indexes evaluate to 4 and 0
            // to 3.
            String message = stringSite4((int) ((long) 514299557 ^ 514314061), 0xd750cabc7bac8704L ^ 0xae3365acc0a35366L ^ localKey);
            Object[] messageArgs = new Object[(int) ((long) 1484009501 ^ 1484009497)];
            messageArgs[(int) ((long) 1651110871 ^ 1651110871)] = ((Entity2) target).getName();
            messageArgs[(int) ((long) 798549603 ^ 798549602)] = x.result();
            messageArgs[(int) ((long) 1308234468 ^ 1308234470)] = y.result();
            messageArgs[(int) ((long) 470779887 ^ 470779884)] = z.result();
            logFeedback(sender, this, message, messageArgs);
            return;
         }
         // The destination is always the last argument: args[0] when a single argument moves the
         // sender, and args[1] when two arguments name both entities.
         Entity2 destination = parseEntity(sender, args[args.length - (int) ((long) 1415235061 ^ 1415235060)]);
         Entity2 mover;
         sameWorld: {
            worldMatches: {
               CommandException caught;
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  mover = destination;
                  // Both entities must share a world; otherwise a CommandException with text from
                  // stringSite5 is thrown before anything moves.
                  if (mover.world == ((Entity2) target).world) {
                     break worldMatches;
                  }
               } catch (CommandException e) {
                  try {
                     throw wrapException(e);
                  } catch (CommandException e2) {
                     caught = e2;
                     throw wrapException(caught);
                  }
               }
               try {
                  if (flowGuard) {
                     throw null;
                  }
                  throw new CommandException(stringSite5((int) ((long) -7785617 ^ -7798317),
                        0xdd64008ccf520ac7L ^ 0x93a8048e866435f2L ^ localKey),
                        new Object[(int) ((long) -498133513 ^ -498133513)]);
               } catch (CommandException e) {
                  caught = e;
               }
               throw wrapException(caught);
            }
            ((Entity2) target).mountEntity((Entity2) null);
            // mover held the destination only for the world check; from here on it is the entity
            // being moved.
            mover = target;
         }
         placed: {
            placeEntity: {
               CommandException caught;
               notPlayer: {
                  CommandException pending;
                  failedMove: {
                     try {
                        if (false) {
                           throw (CommandException) null;
                        }
                        // Players go through connection.teleport with the destination's position,
                        // yaw and pitch and no relative flags; other entities reach
                        // setPositionAndRotation after this block.
                        if (!(mover instanceof ServerPlayer)) {
                           break notPlayer;
                        }
                     } catch (CommandException e) {
                        try {
                           throw wrapException(e);
                        } catch (CommandException e2) {
                           pending = e2;
                           break failedMove;
                        }
                     }
                     try {
                        if (false) {
                           throw (CommandException) null;
                        }
                        if (flowGuard) {
                           throw null;
                        }
                        ((ServerPlayer) target).connection.teleport(destination.posX, destination.posY, destination.posZ, destination.yaw, destination.pitch);
                        break placed;
                     } catch (CommandException e) {
                        pending = e;
                        break failedMove;
                     }
                  }
                  try {
                     throw wrapException(pending);
                  } catch (CommandException e) {
                     caught = e;
                     throw wrapException(caught);
                  }
               }
               try {
                  if (false) {
                     throw (CommandException) null;
                  }
                  mover = (Entity2) target;
               } catch (CommandException e) {
                  caught = e;
                  throw wrapException(caught);
               }
               if (flowGuard) {
                  throw null;
               }
            }
            mover.setPositionAndRotation(destination.posX, destination.posY, destination.posZ, destination.yaw, destination.pitch);
         }
         // The entity form's feedback has two arguments: the moved entity's name at [0] and the
         // destination's name at [1].
         String message = stringSite6((int) ((long) -389103943 ^ -389111885), 0x8496f1d7827eee75L ^ 0xcf8057df598bc2f4L ^ localKey);
         Object[] messageArgs = new Object[(int) ((long) -2073857839 ^ -2073857837)];
         messageArgs[(int) ((long) -965452852 ^ -965452852)] = ((Entity2) target).getName();
         messageArgs[(int) ((long) 475372634 ^ 475372635)] = destination.getName();
         logFeedback(sender, this, message, messageArgs);
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Throws the given Throwable unchanged. The unchecked cast to T lets checked exceptions leave
    * methods that do not declare them, and the RuntimeException return type lets callers write
    * throw sneakyThrow(t), so the compiler treats the call as ending the path; it never returns
    * normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links on first call, through the bootstrap handle with an empty name and the (int, long) ->
    * String type, and stores either the site or the LinkageError in cell 0; later calls reuse that
    * entry. Because keep uses compareAndSet, threads racing on the first call all use whichever
    * entry landed first.
    */
   private static String stringSite0(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact static types: an int id, a long seed and a String result,
         // matching stringSiteType. Any other types here would throw WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target or get threw, including a cached LinkageError,
         // without wrapping it.
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Looks up, once per class and kept in cell 1, a static method of this class typed (Lookup,
    * String, MethodType) -> CallSite, the signature bootstrapCallSite has. A reflective failure
    * becomes the matching LinkageError and is cached, so every later call rethrows it from get.
    */
   private static MethodHandle stringBootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(SvgArcCommand.class, "", bootstrapSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapSiteType() {
      Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, ptypes);
   }

   /**
    * Type of every string site; CallSiteCache.site accepts a linked site only if its target has
    * exactly this type.
    */
   private static MethodType stringSiteType() {
      Class<?>[] ptypes = {int.class, long.class};
      return MethodType.methodType(String.class, ptypes);
   }

   /**
    * Cell 2 holds the handle that bootstrapCallSite collects arguments into; its lookup type,
    * (Lookup, MutableCallSite, String, Object[]) -> Object, is the one bootstrapConstant has.
    */
   private static MethodHandle collectorHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(SvgArcCommand.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(2, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapConstantType() {
      Class<?>[] ptypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, ptypes);
   }

   /**
    * stringSite1 to stringSite6 link the same way in cells 3 to 8, one cell per call site, so each
    * site decrypts its string only on its first successful call.
    */
   private static String stringSite1(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite2(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite3(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite4(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite5(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite6(int id, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   // Decrypts one table entry on first use, with cipher objects cached per thread.
   private static String decryptString(int id, long seed) {
      try {
         // The table index mixes the id, the low 15 bits of seed (the mask evaluates to 0x7FFF)
         // and a constant, so a call reaches its entry only with the exact id and seed pair that
         // its call site passes.
         int index = id ^ (int) (seed & (0x21df26c242ec23ddL ^ 0x21df26c242ec5c22L)) ^ (int) ((long) 239136551 ^ 239127576);
         // Once an index has plaintext, it is returned directly and the cipher work below is
         // skipped.
         if (decodedStrings[index] == null) {
            Object[] cached;
            cipherReady: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[]) threadCipherCache.get(threadId);
                  if (cached != null) {
                     break cipherReady;
                  }
                  // A thread without an entry gets a three-slot array: [0] the
                  // DES/CBC/PKCS5Padding Cipher, [1] the DES SecretKeyFactory and [2] an 8-byte
                  // IvParameterSpec; the slot indexes used below evaluate to these positions.
                  cached = new Object[(int) ((long) -1508644814 ^ -1508644815)];
                  cached[(int) ((long) 1379779074 ^ 1379779074)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[(int) ((long) -15779590 ^ -15779589)] = SecretKeyFactory.getInstance("DES");
                  cached[(int) ((long) -469076680 ^ -469076678)] = new IvParameterSpec(new byte[(int) ((long) 2091831482
                        ^ 2091831474)]);
                  threadCipherCache.put(threadId, cached);
               } catch (Exception e) {
                  // A missing algorithm or provider comes out as a RuntimeException that wraps the
                  // cause.
                  throw new RuntimeException("", e);
               }
               if (flowGuard) {
                  throw null;
               }
            }
            // The 8-byte DES key is the seed's bytes, most significant first: slot 0 takes seed
            // >>> 56, and slot p takes (seed << 8p) >>> 56 for p from 1 to 7. Example: seed
            // 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[(int) ((long) -581422200 ^ -581422208)];
            keyBytes[(int) ((long) 897394872 ^ 897394872)] = (byte) (int) (seed >>> (int) ((long) 1806655928 ^ 1806655872));
            int position = (int) ((long) -250639387 ^ -250639388);
            while (position < (int) ((long) 998238949 ^ 998238957)) {
               keyBytes[position] = (byte) (int) (seed << position * (int) ((long) -2010998697 ^ -2010998689)
                     >>> (int) ((long) 49507022 ^ 49507062));
               position++;
               if (flowGuard) {
                  throw null;
               }
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // The thread's Cipher is re-initialized for each entry in mode 2, Cipher.DECRYPT_MODE,
            // with the key built from this call's seed and the thread's IV.
            SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -2071444842 ^ -2071444841)]).generateSecret(keySpec);
            ((Cipher) cached[(int) ((long) 1593113165 ^ 1593113165)])
                  .init((int) ((long) 685396342 ^ 685396340), secretKey,
                  (IvParameterSpec) cached[(int) ((long) 1882089907 ^ 1882089905)]);
            // Table entries are Strings whose chars are byte values, so ISO-8859-1 maps each char
            // back to one byte before decryption.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            // The decrypted bytes go through decodeModifiedUtf, and the text is cached under the
            // same index.
            decodedStrings[index] = decodeModifiedUtf(((Cipher) cached[(int) ((long) -374326539 ^ -374326539)]).doFinal(encrypted));
         }
         return decodedStrings[index];
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Decrypts the string table with a DES key derived from the class key.
   static {
      try {
         // keyBits is classKey XOR a constant; the eight key bytes are built most significant
         // first, as in decryptString.
         long keyBits = classKey ^ (0xd60747468899f688L ^ 0xd607565d3beb4f66L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // mode evaluates to 2, Cipher.DECRYPT_MODE.
         int mode = (int) ((long) -876583495 ^ -876583493);
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -1590448431 ^ -1590448423)];
         keyBytes[(int) ((long) 1618972256 ^ 1618972256)] = (byte) (int) (keyBits >>> (int) ((long) -1564114140 ^ -1564114148));
         int position = (int) ((long) 1379453269 ^ 1379453268);
         while (position < (int) ((long) -65990957 ^ -65990949)) {
            keyBytes[position] = (byte) (int) (keyBits << position * (int) ((long) -1747235368 ^ -1747235376)
                  >>> (int) ((long) -99109923 ^ -99109915));
            position++;
            if (SvgArcCommand.flowGuard) {
               throw null;
            }
         }
         cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) 664838425 ^ 664838417)]));
         // results holds six entries; count advances once per decoded chunk.
         String[] results = new String[(int) ((long) -1301688283 ^ -1301688285)];
         int count = (int) ((long) -170774820 ^ -170774820);
         String data = "";
         int length = ""
               .length();
         int chunkSize = (int) ((long) -2013386475 ^ -2013386451);
         int offset = (int) ((long) 119131337 ^ -119131338);
         // Each pass takes chunkSize chars after offset, decrypts them, and stores the decoded,
         // interned text. The char right after a chunk holds the next chunk's length, and the
         // offset++ at the top then steps over it.
         decoding: while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkSize);
            // stage evaluates to -1, a value XORed with its complement, so chunks of the first
            // source take the default branch; once that source runs out, data switches to a second
            // source and stage becomes 0.
            int stage = (int) ((long) 1827500663 ^ -1827500664);
            if (SvgArcCommand.flowGuard) {
               throw null;
            }
            do {
               String decoded = decodeModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     results[count++] = decoded;
                     if ((offset += chunkSize) < length) {
                        chunkSize = data.charAt(offset);
                        if (SvgArcCommand.flowGuard) {
                           throw null;
                        }
                        break;
                     }
                     // Only the stage-0 branch publishes the tables, when the second source runs
                     // out, so encryptedStrings holds both sources' entries once it is set.
                     encryptedStrings = results;
                     decodedStrings = new String[(int) ((long) 1344680089 ^ 1344680095)];
                     if (SvgArcCommand.flowGuard) {
                        throw null;
                     }
                     break decoding;
                  default:
                     results[count++] = decoded;
                     if ((offset += chunkSize) < length) {
                        chunkSize = data.charAt(offset);
                        if (SvgArcCommand.flowGuard) {
                           throw null;
                        }
                        continue decoding;
                     }
                     // Switching sources: the second source gets its own first-chunk length
                     // (evaluates to 40), and offset is reset to -1, so the increment below starts
                     // at index 0.
                     data = "";
                     length = ""
                           .length();
                     chunkSize = (int) ((long) 1171712820 ^ 1171712796);
                     offset = (int) ((long) 1470179560 ^ -1470179561);
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkSize);
               stage = (int) ((long) 489993305 ^ 489993305);
            } while (!SvgArcCommand.flowGuard);
            throw null;
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Nine write-once cells shared by the string-site methods: cell 0 and cells 3 to 8 hold linked
    * CallSites, cell 1 the bootstrap handle and cell 2 the collector handle. Each entry holds
    * either a value or the LinkageError raised while producing it.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores an entry only while the cell is still empty, then returns whatever the cell holds,
       * so a thread that loses a race takes the winner's entry and drops its own.
       */
      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      /**
       * An entry that recorded a failure rethrows the same LinkageError on every access, so a
       * failed link is not retried.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes the bootstrap with lookup, name and type, and accepts the result only if it is a
       * CallSite whose target type equals arguments[2], the requested type. Errors pass through
       * unchanged; any other Throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
       * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
       * passes the result through an identity handle for the Class in arguments[2], converting it
       * to that type; failures are wrapped as in site.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into a LinkageError. A cause that already is one is
       * returned as is; otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError,
       * and anything else to IncompatibleClassChangeError. The new error keeps the original cause,
       * or the exception itself when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      /**
       * The same unchecked rethrow as sneakyThrow, used by the string sites so that the Throwable
       * declared by invokeExact can leave them undeclared.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
