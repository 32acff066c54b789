/*
 * ScrollList3 is an abstract screen that moves its panel aside when the player has active effects
 * and draws a list of those effects next to it, each row with a background, an optional icon, a
 * label and a duration. initLayout calls distributeDragItems, which sets guiLeft and the
 * layoutDirty flag, and drawScreen draws the list only while that flag is set. The label suffixes
 * come from an encrypted string table: the static initializer fills it with DES/CBC, decryptString
 * decrypts single slots with keys taken from a long seed, and the three suffix methods reach it
 * through call sites that are linked lazily. LinkCell keeps those handles and sites in slots
 * shared by all threads.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class ScrollList3 extends AbstractSlotScreen {
   /**
    * Maps a boxed thread id to that thread's own array of Cipher, SecretKeyFactory and IV, so
    * concurrent decryptions never share one stateful Cipher instance.
    */
   private static final Map threadCiphers;
   /**
    * Encrypted entries indexed by slot, stored once by the static initializer; decryptString reads
    * an entry only when its decoded slot is still empty.
    */
   private static final String[] encryptedStrings;
   /**
    * Cache of decrypted text by slot; a null entry means that slot has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Class-wide key value; each method XORs it with its own constant to get a local seed, so every
    * derived seed depends on it.
    */
   private static final long key = Bootstrap3.of(0x3d39f21c807cf9edL ^ 0x9a90213b23c188faL,
         0x22867bb5feb1870L ^ 0x35cb06b12f2d9b5aL, MethodHandles.lookup().lookupClass())
         .derive(0xaa0e12609d8ad2bcL ^ 0xaa0ed2222636f6c4L);
   /**
    * True only after distributeDragItems found active effects and shifted the panel; drawScreen
    * checks it before drawing the effect list.
    */
   private boolean layoutDirty;
   public static boolean $assertionsDisabled;

   // Decrypts the packed string table with a DES key derived from the class key.
   static {
      try {
         // Initial capacity only; the map grows by one entry for each thread that decrypts a
         // string.
         threadCiphers = new HashMap<>((int)(-49034131L ^ -49034144L));
         // Seed for the table key, separate from the per-string seeds passed to decryptString.
         long seed = key ^ (0x1d7ca923a03030f1L ^ 0x1d7ccb99fd1fec91L);
         Cipher stringCipher;
         // Both variables refer to the same Cipher instance, which is initialised once and then
         // used for every chunk.
         Cipher cipher = stringCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(-1589371396L ^ -1589371394L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(-1609490472L ^ -1609490480L)];
         // The first key byte comes from the top bits of the seed; the loop fills each later byte
         // by shifting the seed left by a multiple of its index and then right, taking a
         // successive slice of its bits.
         keyBytes[(int)(-730960857L ^ -730960857L)] = (byte)(int)(seed >>> (int)(-1359154496L ^ -1359154440L));
         int keyIndex = (int)(-1343583162L ^ -1343583161L);
         while (keyIndex < (int)(58575401L ^ 58575393L)) {
            keyBytes[keyIndex] = (byte)(int)(seed << keyIndex * (int)(31655589L ^ 31655597L)
                  >>> (int)(-1967774118L ^ -1967774110L));
            keyIndex++;
            if ($assertionsDisabled) {
               throw null;
            }
         }

         // The key factory turns the raw bytes into a DES key, and the cipher is initialised once
         // for every chunk in the loop below.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int)(-1336276701L ^ -1336276693L)]));
         String[] strings = new String[(int)(-2146618163L ^ -2146618162L)];
         int count = (int)(1610630229L ^ 1610630229L);
         String packed = "";
         int length = "".length();
         int chunkLength = (int)(681173795L ^ 681173771L);
         int offset = (int)(949108598L ^ -949108599L);

         // Each pass skips one length character, cuts out a chunk of the current length, decrypts
         // and decodes it and stores it in the next slot; the character that follows a chunk gives
         // the length of the next chunk, and the loop stops once the offset reaches the end of the
         // packed text.
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            int marker = (int)(-1603737021L ^ 1603737020L);
            if ($assertionsDisabled) {
               throw null;
            }

            // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes pass through
            // unchanged; intern makes equal decoded strings share one instance.
            String decoded = decodeChars(stringCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ($assertionsDisabled) {
               throw null;
            }

            strings[count++] = decoded;
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = packed.charAt(offset);
            if ($assertionsDisabled) {
               throw null;
            }
         }

         // Only the encrypted table is filled here; the plaintext array starts empty and
         // decryptString fills it one slot at a time.
         encryptedStrings = strings;
         decodedStrings = new String[(int)(1064992663L ^ 1064992660L)];
         if ($assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the initializer unchanged through rethrow, so the
         // class fails to initialise instead of running with a partial table.
         throw rethrow(thrown);
      }
   }

   public ScrollList3(Container container) {
      super(container);
   }

   /**
    * Creates a MutableCallSite of the requested type whose first target collects every call
    * argument into an Object[] and calls the linker handle, with lookup, site and name placed
    * before that array; explicitCastArguments adapts boxing and return type to the exact site
    * type. Any failure is wrapped together with the name and type.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs all of the site's parameters into one trailing Object[] argument.
         MethodHandle collector = linkerHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)(463679840L ^ 463679843L)];
         leading[(int)(1837204420L ^ 1837204420L)] = lookup;
         leading[(int)(-1684527823L ^ -1684527824L)] = site;
         leading[(int)(-1304869650L ^ -1304869652L)] = name;
         // Binds lookup, site and name as the first three arguments, in the order linkerType
         // declares them.
         MethodHandle target = MethodHandles.insertArguments(collector, (int)(-1941030655L ^ -1941030655L), leading);
         target = MethodHandles.explicitCastArguments(target, type);
         site.setTarget(target);
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }

      if ($assertionsDisabled) {
         throw null;
      }

      return site;
   }

   /**
    * Returns its argument unchanged so that callers can write throw passThrough(e) as a statement.
    */
   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   // Resolves the string once and binds the call site to it as a constant.
   private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString((Integer)arguments[(int)(1643796528L ^ 1643796528L)],
            (Long)arguments[(int)(-106293918L ^ -106293917L)]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)(-1858390933L ^ -1858390935L)];
      dropped[(int)(1460764780L ^ 1460764780L)] = Integer.TYPE;
      dropped[(int)(-1700517897L ^ -1700517898L)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(constant, (int)(1325568927L ^ 1325568927L), dropped));
      return value;
   }

   @Override
   public void initLayout() {
      super.initLayout();
      this.distributeDragItems();
   }

   // Decrypts the string at the slot picked by index and seed, caching the result.
   private static String decryptString(int index, long seed) {
      try {
         int slot = index ^ (int)(seed & (0xc268db58282d6727L ^ 0xc268db58282d18d8L))
               ^ (int)(-683380279L ^ -683403721L);
         if (decodedStrings[slot] == null) {
            Object[] cached;
            lookup: {
               try {
                  // Cipher sets are keyed by thread id, so each thread creates its set once and
                  // reuses it.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])threadCiphers.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }

                  // Slot order is fixed: cipher first, key factory second, IV third; the casts
                  // below depend on it.
                  cached = new Object[(int)(250349056L ^ 250349059L)];
                  cached[(int)(-1878236039L ^ -1878236039L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[(int)(-1267636194L ^ -1267636193L)] = SecretKeyFactory.getInstance("DES");
                  cached[(int)(439168257L ^ 439168259L)] = new IvParameterSpec(new byte[(int)(1594844253L ^ 1594844245L)]);
                  threadCiphers.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if ($assertionsDisabled) {
                  throw null;
               }
            }

            // Same byte layout as in the static initializer, but taken from the caller's seed, so
            // each string can be decrypted with its own key.
            byte[] keyBytes = new byte[(int)(-985396073L ^ -985396065L)];
            keyBytes[(int)(1453153910L ^ 1453153910L)] = (byte)(int)(seed >>> (int)(-889607218L ^ -889607178L));
            int keyIndex = (int)(-202164246L ^ -202164245L);
            while (keyIndex < (int)(200711423L ^ 200711415L)) {
               keyBytes[keyIndex] = (byte)(int)(seed << keyIndex * (int)(-1614473320L ^ -1614473328L)
                     >>> (int)(-1403074142L ^ -1403074150L));
               keyIndex++;
               if ($assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[(int)(998413872L ^ 998413873L)]).generateSecret(spec);
            ((Cipher)cached[(int)(-1315907075L ^ -1315907075L)]).init((int)(57903741L ^ 57903743L), secretKey,
                  (IvParameterSpec)cached[(int)(1812664714L ^ 1812664712L)]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeChars(((Cipher)cached[(int)(172572698L ^ 172572698L)]).doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes one-, two- and three-byte character sequences into a string.
   private static String decodeChars(byte[] bytes) {
      int count = (int)(-1718462954L ^ -1718462954L);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)(1298514909L ^ 1298514909L);
      while (index < length) {
         int value;
         if ((value = (int)(-1272807483L ^ -1272807622L) & bytes[index]) < (int)(-1844989036L ^ -1844989100L)) {
            chars[count++] = (char)value;
            if ($assertionsDisabled) {
               throw null;
            }
         } else if (value < (int)(337409747L ^ 337409587L)) {
            char high = (char)((char)(value & (int)(-1881038460L ^ -1881038437L))
                  << (int)(-1602183090L ^ -1602183096L));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)(-997825190L ^ -997825179L)));
            chars[count++] = combined;
            if ($assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int)(-1954701511L ^ -1954701509L)) {
            char high = (char)((char)(value & (int)(1195977252L ^ 1195977259L))
                  << (int)(-1227206672L ^ -1227206660L));
            index++;
            char middle = (char)(high
                  | (char)(bytes[index] & (int)(774353284L ^ 774353339L)) << (int)(-24230023L ^ -24230017L));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)(-1659743876L ^ -1659743933L)));
            chars[count++] = combined;
         }

         // This shared step moves past the last byte used, whether the sequence had one, two or
         // three bytes.
         index++;
         if ($assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars are used, since multi-byte sequences leave the array partly
      // unused.
      return new String(chars, (int)(743676880L ^ 743676880L), count);
   }

   @Override
   public void drawScreen(int mouseX, int mouseY, float partialTicks) {
      long seed = key ^ (0x6211c1f3ab411ed3L ^ 0x6211b32946d10b79L);

      try {
         super.drawScreen(mouseX, mouseY, partialTicks);
         if (!this.layoutDirty) {
            return;
         }

         this.drawItems();
      } catch (PayloadException failure) {
         throw passThrough(failure);
      }

      if ($assertionsDisabled) {
         throw null;
      }
   }

   /**
    * With active effects, guiLeft is centred in the width left after a fixed margin and then
    * shifted right by a constant, and layoutDirty becomes true; with none, the panel is centred
    * plainly and the flag becomes false. A PayloadException is rethrown unchanged.
    */
   protected void distributeDragItems() {
      long seed = key ^ (0xce2b92be353f6201L ^ 0xce2bc2a0c8e1d967L);

      try {
         if (!this.stateBuilder.player.getActivePotionEffects().isEmpty()) {
            this.guiLeft = (int)(-1801624301L ^ -1801624141L)
                  + (this.width - this.xSize - (int)(322268726L ^ 322268926L)) / (int)(1912407741L ^ 1912407743L);
            // The XOR operands differ only in the lowest bit, so this comparison stores true.
            this.layoutDirty = (int)(1913787937L ^ 1913787936L) != 0;
            if ($assertionsDisabled) {
               throw null;
            }

            return;
         }
      } catch (PayloadException failure) {
         throw passThrough(failure);
      }

      this.guiLeft = (this.width - this.xSize) / (int)(2122061729L ^ 2122061731L);
      this.layoutDirty = (int)(-1304083336L ^ -1304083336L) != 0;
   }

   /**
    * Draws one row per active effect, starting left of guiLeft at guiTop. When Flags.bits returns
    * nonzero, the branchFlag checks below jump past the empty check, the row-spacing change, icon
    * drawing and suffix matching, and the loop stops after the first row.
    */
   private void drawItems() {
      long seed = key ^ (0x50649f385f1665a5L ^ 0x5064e8804d7ff2b8L);
      int flags = Flags.bits();
      int left = this.guiLeft - (int)(-763761774L ^ -763761682L);
      int top = this.guiTop;
      int branchFlag = flags;
      int marker = (int)(1740198251L ^ 1740198250L);
      Collection items = this.stateBuilder.player.getActivePotionEffects();
      int spacing;
      checkEmpty: {
         PayloadException failure;
         try {
            // spacing first holds 1 for an empty collection and 0 otherwise, and is later reused
            // as the row step.
            spacing = items.isEmpty() ? 1 : 0;
            if (branchFlag != 0) {
               break checkEmpty;
            }

            // With branchFlag zero and no effects, the method returns before drawing anything.
            if (spacing != 0) {
               return;
            }
         } catch (PayloadException caught) {
            try {
               throw passThrough(caught);
            } catch (PayloadException rethrown) {
               failure = rethrown;
               throw passThrough(failure);
            }
         }

         try {
            if ($assertionsDisabled) {
               throw null;
            }

            // The colour is reset to opaque white and pending draws are flushed before any rows
            // are drawn, and spacing is then set to the default row step.
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.flush();
            spacing = (int)(-2123371529L ^ -2123371562L);
         } catch (PayloadException caught) {
            failure = caught;
            throw passThrough(failure);
         }

         if ($assertionsDisabled) {
            throw null;
         }
      }

      int step = spacing;
      Collection listed;
      pick: {
         resize: {
            try {
               listed = items;
               if (branchFlag != 0) {
                  break pick;
               }

               // Small lists keep the default step; larger ones get the reduced step computed
               // below, which shrinks as the entry count grows so the rows stay within a fixed
               // height.
               if (listed.size() <= (int)(1192140257L ^ 1192140260L)) {
                  break resize;
               }
            } catch (PayloadException failure) {
               throw passThrough(failure);
            }

            if ($assertionsDisabled) {
               throw null;
            }

            // Squeeze the rows together when there are many entries.
            step = (int)(793365855L ^ 793365979L)
                  / (items.size() - (int)(-2042551487L ^ -2042551488L));
         }

         // The collection is read from the player again before iterating.
         listed = this.stateBuilder.player.getActivePotionEffects();
      }

      for (ListItem item : (Collection<ListItem>)listed) {
         // The item's type id indexes ItemKind.kinds directly, so an id outside that array throws.
         ItemKind kind = ItemKind.kinds[item.getTypeId()];
         ItemKind shown;
         icon: {
            noIcon: {
               try {
                  GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
                  this.stateBuilder.getTextureManager().bindTexture(inventoryTexture);
                  // Each row first draws its background from the inventory texture at the current
                  // left and top.
                  this.drawTexturedRect((float)left, (float)top, (int)(1560623505L ^ 1560623505L),
                        (int)(1112132567L ^ 1112132465L), (int)(-275540620L ^ -275540488L),
                        (int)(-2146918357L ^ -2146918389L));
                  shown = kind;
                  if (branchFlag != 0) {
                     break icon;
                  }

                  // The icon is skipped whenever isLevelNonNegative returns false, and the label
                  // is still drawn.
                  if (!shown.isLevelNonNegative()) {
                     break noIcon;
                  }
               } catch (PayloadException failure) {
                  throw passThrough(failure);
               }

               if ($assertionsDisabled) {
                  throw null;
               }

               // The icon's source column is level modulo a constant and its row is level divided
               // by the same constant, each scaled by the cell size; so a level one past that
               // constant sits on the second row of the grid, in its second column.
               int level = kind.getLevel();
               this.drawTexturedRect((float)(left + (int)(2076890133L ^ 2076890131L)),
                     (float)(top + (int)(-581124043L ^ -581124046L)),
                     (int)(-264849866L ^ -264849866L)
                     + level % (int)(792513785L ^ 792513777L) * (int)(-271090471L ^ -271090485L),
                     (int)(-973021952L ^ -973021754L)
                     + level / (int)(-2043176076L ^ -2043176068L) * (int)(-1520639859L ^ -1520639841L),
                     (int)(-677460432L ^ -677460446L), (int)(430883056L ^ 430883042L));
            }

            shown = kind;
         }

         // The label starts as the formatted description key with no format arguments.
         String label = Strings2.format(shown.getDescriptionKey(), new Object[(int)(-2026941113L ^ -2026941113L)]);
         drawLabel: {
            labelReady: {
               int priority;
               int expected;
               firstCheck: {
                  PayloadException pending;
                  notFirst: {
                     try {
                        // The priority is compared with three constants in turn; with branchFlag
                        // zero the first match appends its suffix and jumps to drawing, so at most
                        // one suffix is added to a label.
                        priority = item.getPriority();
                        expected = (int)(-938246608L ^ -938246607L);
                        if (branchFlag != 0) {
                           break firstCheck;
                        }

                        if (priority != expected) {
                           break notFirst;
                        }
                     } catch (PayloadException caught) {
                        throw passThrough(caught);
                     }

                     if ($assertionsDisabled) {
                        throw null;
                     }

                     // The seed argument mixes two constants with the method seed, so the
                     // decrypted suffix depends on the class key.
                     label = label + " " + Strings2.format(priorityOneSuffix((int)(2106089894L ^ 2106076164L),
                           0xec988cfa6b529772L ^ 0xe977833d0cc5d7edL ^ seed),
                           new Object[(int)(689840498L ^ 689840498L)]);
                     try {
                        if (branchFlag == 0) {
                           break labelReady;
                        }
                     } catch (PayloadException caught) {
                        pending = caught;
                        throw passThrough(pending);
                     }
                  }

                  try {
                     priority = item.getPriority();
                     expected = (int)(-237854493L ^ -237854495L);
                  } catch (PayloadException caught) {
                     pending = caught;
                     throw passThrough(pending);
                  }

                  if ($assertionsDisabled) {
                     throw null;
                  }
               }

               thirdCheck: {
                  PayloadException pending;
                  PayloadException rethrown;
                  failed: {
                     notSecond: {
                        try {
                           if (branchFlag != 0) {
                              break thirdCheck;
                           }

                           if (priority != expected) {
                              break notSecond;
                           }
                        } catch (PayloadException caught) {
                           throw passThrough(caught);
                        }

                        if ($assertionsDisabled) {
                           throw null;
                        }

                        // Second suffix; as with the first, a match leaves the checks at once
                        // through labelReady.
                        label = label + " " + Strings2.format(priorityTwoSuffix((int)(121022837L ^ 121042712L),
                              0xb84850d5a828dd5aL ^ 0xa03c51af007f8e09L ^ seed),
                              new Object[(int)(-578634206L ^ -578634206L)]);
                        try {
                           if (branchFlag == 0) {
                              break labelReady;
                           }
                        } catch (PayloadException caught) {
                           pending = caught;
                           break failed;
                        }
                     }

                     try {
                        try {
                           priority = item.getPriority();
                           if (branchFlag != 0) {
                              break drawLabel;
                           }
                        } catch (PayloadException caught) {
                           pending = caught;
                           break failed;
                        }

                        if ($assertionsDisabled) {
                           throw null;
                        }
                     } catch (PayloadException caught) {
                        rethrown = caught;
                        throw passThrough(rethrown);
                     }

                     // The third expected value is set here and compared after thirdCheck ends.
                     expected = (int)(-1783568931L ^ -1783568930L);
                     if ($assertionsDisabled) {
                        throw null;
                     }

                     break thirdCheck;
                  }

                  try {
                     throw passThrough(pending);
                  } catch (PayloadException caught) {
                     rethrown = caught;
                  }

                  throw passThrough(rethrown);
               }

               // Last candidate; with no match the label keeps only its description.
               if (priority == expected) {
                  label = label + " " + Strings2.format(priorityThreeSuffix((int)(884944777L ^ 884939315L),
                        0x732c1303a200fd82L ^ 0x141b164e9dae4504L ^ seed),
                        new Object[(int)(-256910141L ^ -256910141L)]);
               }
            }

            // The label is drawn offset right of the row and slightly below its top, in a constant
            // colour.
            this.fontRenderer.drawString(label, left + (int)(541890349L ^ 541890343L) + (int)(-1951457847L ^ -1951457829L),
                  top + (int)(1151451189L ^ 1151451187L), (int)(1236912031L ^ 1229338720L));
         }

         // The duration text from ItemKind.describe is drawn below the label in a second colour.
         String duration = ItemKind.describe(item);
         this.fontRenderer.drawString(duration, left + (int)(-1680703755L ^ -1680703745L) + (int)(1056670208L ^ 1056670226L),
               top + (int)(1097626335L ^ 1097626329L) + (int)(-2023925365L ^ -2023925375L),
               (int)(10094398L ^ 15038529L));
         // Rows advance by step, the default or the reduced value chosen above.
         top += step;
         // With branchFlag set, only the first effect is drawn.
         if (branchFlag != 0) {
            break;
         }
      }
   }

   /**
    * The generic T is inferred as RuntimeException at each call site, so checked throwables escape
    * without being declared; the method never returns normally, and the return type only lets
    * callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Slot 0 lazily holds a handle to a static method of this class with linkerType's signature; a
    * lookup failure is stored as a LinkageError and thrown again on every later call.
    */
   private static MethodHandle linkerHandle() {
      LinkCell linked = LinkCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkCell.keep(0, MethodHandles.lookup().findStatic(ScrollList3.class, "", linkerType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(0, (Object)null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, MutableCallSite, String and Object[] returning Object, the same parameter list as
    * linkString.
    */
   private static MethodType linkerType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 1 lazily holds a CallSite made by the bootstrap handle with siteType; every call runs
    * the site's current target with invokeExact, so the int and long arguments and the String cast
    * must match siteType exactly.
    */
   private static String priorityOneSuffix(int index, long seed) {
      LinkCell linked = LinkCell.cells.get(1);
      if (linked == null) {
         try {
            Object site = LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = LinkCell.keep(1, site, (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 2 lazily holds the bootstrap handle shared by the three suffix methods, with the same
    * failure caching as linkerHandle.
    */
   private static MethodHandle bootstrapHandle() {
      LinkCell linked = LinkCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkCell.keep(2, MethodHandles.lookup().findStatic(ScrollList3.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = LinkCell.keep(2, (Object)null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, String and MethodType returning CallSite, the same signature as bootstrapSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * int and long returning String, the shape of decryptString and of the three suffix methods.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as priorityOneSuffix but in slot 3, so this site keeps its own target.
    */
   private static String priorityTwoSuffix(int index, long seed) {
      LinkCell linked = LinkCell.cells.get(3);
      if (linked == null) {
         try {
            Object site = LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = LinkCell.keep(3, site, (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Same again in slot 4; each suffix method links and caches its own site.
    */
   private static String priorityThreeSuffix(int index, long seed) {
      LinkCell linked = LinkCell.cells.get(4);
      if (linked == null) {
         try {
            Object site = LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linked = LinkCell.keep(4, site, (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   // Holds a lazily linked handle or call site, or the error raised while linking it.
   private static final class LinkCell {
      /**
       * Five slots: 0 linker handle, 1, 3 and 4 suffix sites, 2 bootstrap handle.
       */
      static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      LinkCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs a cell only into an empty slot, and the slot is then read back, so
       * threads that race to link all end up using the first cell stored, and a stored error stays
       * for good.
       */
      static LinkCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (LinkCell)null, new LinkCell(value, error));
         return cells.get(cell);
      }

      /**
       * A cell holds either a value or an error; get throws the stored error on every call instead
       * of returning a null value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with the given arguments and accepts the result only if it is a
       * CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
       * through unchanged and other throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first; its result is cast
       * to the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError: a LinkageError cause is returned
       * as is; otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their Error forms,
       * anything else becomes IncompatibleClassChangeError, and the cause is the original cause or
       * the exception itself.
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

            LinkageError initialized = error;
            LinkageError result = error;
            Throwable cause = thrown.getCause();
            if (thrown.getCause() == null) {
               cause = thrown;
            }

            initialized.initCause(cause);
            return result;
         }
      }

      /**
       * Same unchecked rethrow as ScrollList3.rethrow, used when a call-site invocation fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
