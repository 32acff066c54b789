/*
 * Chooses how a block state is drawn from its render type and passes it to a model emitter, a
 * fallback handler or a scroller renderer. It also keeps its own text constants encrypted. The
 * static initializer removes an outer layer from a packed table into encoded at class load.
 * lookupString later decrypts single entries on demand with a seed-derived key and caches them in
 * decoded. lookupStringFirst and lookupStringSecond call through method-handle call sites whose
 * links are cached once in Linkage cells. dispatchEvent posts a position event, renders, and turns
 * any failure into a crash report named with strings fetched that way.
 */
package app.strings;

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

/**
 * Acts as a ReloadListener whose only reaction is to clear the fallback handler.
 */
public class EventDispatcher implements ReloadListener {
   /**
    * Model cache keyed by block state; every model lookup in this class starts with its
    * getCachedEntry.
    */
   private Parent store;
   /**
    * Computed once at class load from Bootstrap3 and this class. The static block and
    * dispatchEvent XOR it with constants to get decryption seeds. Static initializers run in text
    * order, so this field must stay above the static block that reads it.
    */
   private static final long cipherKey = Bootstrap3.create((long)(0x6edc896d4935e497L ^ 0x669ac2d3b6c8b7d4L), (long)(0xb9203ce9242b7031L ^ 0x61d2c59fdb2ce6fbL), MethodHandles.lookup().lookupClass()).scale((long)(0x4223dcdd76dd3a11L ^ 0x42234e63c583cd07L));
   /**
    * Shared emitter for block models; getDispatcher and getModelRenderer both return this same
    * instance.
    */
   private final ModelEmitter dispatcher = new ModelEmitter();
   /**
    * Draws states whose render type is 1 in dispatchEvent, and is cleared by onReload.
    */
   private final FallbackHandler fallback;
   /**
    * When true, each throw null check raises a NullPointerException at that point.
    */
   public static boolean debugGuard;
   /**
    * Read for its smoothLighting flag, which decides whether a position-chosen model variant
    * replaces the cached model.
    */
   private final Context2 settings;
   // per-thread cipher, key factory and IV used to decrypt the string table
   private static final Map threadKeys = new HashMap<>((int)((long)2087962886 ^ 2087962891));
   /**
    * Lazily filled plaintext cache indexed by the slot lookupString derives; a null entry means
    * that slot has not been decrypted yet.
    */
   private static final String[] decoded;
   /**
    * Draws states with render type 2 in scrollBy.
    */
   private final ModelRenderer2 scroller = new ModelRenderer2();
   /**
    * Entries left after the static block removes the outer layer; each still needs the per-slot
    * decryption in lookupString.
    */
   private static final String[] encoded;

   /**
    * Answers from the block's render type alone. A null block and each of two matched render types
    * return fixed results from constant expressions, and any other type reaches the last return.
    * The value argument is never read.
    */
   public boolean isPassable(Block block, int value) {
      if (block == null) {
         return (int)((long) 1679996768 ^ 1679996768) != 0;
      } else {
         int renderType = block.getRenderType();
         if (renderType == (int)((long)-1489329022 ^ -1489329023)) {
            if (debugGuard) {
               throw null;
            }

            return (int)((long) 1643133106 ^ 1643133106) != 0;
         } else {
            if (renderType == (int)((long)2126893390 ^ 2126893388)) {
               if (debugGuard) {
                  throw null;
               }

               return (int)((long)-652221835 ^ -652221836) != 0;
            }

            return (int)((long)-956364354 ^ -956364354) != 0;
         }
      }
   }

   public Parent getStore() {
      return this.store;
   }

   /**
    * Renders a state into the default Tessellator data. With a zero mask from Flags it proceeds
    * for just one render type and resolves the actual state. It then either emits one built model
    * or, for models of the Dispatcher.instanceCheck type, emits one model per render pass the
    * block accepts.
    */
   public void handleRequest(Table state, BlockPos pos, TileLayer layer, WorldAccess world) {
      int flag = Flags.getMask();
      Block block = state.getFactory();
      int renderType = block.getRenderType();
      if (flag == 0) {
         if (renderType != (int)((long) 1181562497 ^ 1181562498)) {
            return;
         }

         if (debugGuard) {
            throw null;
         }

         // The actual state depends on neighbours in world at pos, so it is resolved before the
         // model is looked up.
         state = block.resolveState(state, world, pos);
      }

      Resolver2 model = this.store.getCachedEntry((BlockState) state);
      Object resolved = Dispatcher.instanceCheck;
      if (flag == 0) {
         // Ordinary models are built once with the given layer and emitted; the per-pass loop
         // below is reached only by instance-check models.
         if (!Dispatcher.instanceCheck.isInstanceOf(model)) {
            Resolver2 built = (new Builder3(model, layer)).build();
            this.dispatcher.emit(world, built, state, pos, Tessellator.getDefault().getData());
            return;
         }

         if (debugGuard) {
            throw null;
         }

         // The state returned by this reflective call is the one each render pass below asks the
         // model about.
         resolved = Dispatcher.invoke(block, Dispatcher.resolveStateMethod, new Object[]{state, world, pos});
         if (debugGuard) {
            throw null;
         }
      }

      Table actualState = (Table)resolved;
      EnumBlockRenderType[] passes = EnumBlockRenderType.values();
      int count = passes.length;
      int index = (int)((long)-551387982 ^ -551387982);

      // index advances only in the flag == 0 branch, and a nonzero flag leaves the loop after its
      // first check, so the loop cannot spin.
      while(index < count) {
         EnumBlockRenderType pass = passes[index];
         if (flag == 0) {
            if (Dispatcher.test(block, Dispatcher.layerCheckMethod, new Object[]{pass})) {
               if (debugGuard) {
                  throw null;
               }

               // Sets the active layer to this pass before its model is fetched, built and
               // emitted, in that order.
               Dispatcher.invokeVoid(Dispatcher.layerSetMethod, new Object[]{pass});
               Resolver2 passModel = (Resolver2)Dispatcher.invoke(model, Dispatcher.stateModelMethod, new Object[]{actualState});
               Resolver2 built = (new Builder3(passModel, layer)).build();
               this.dispatcher.emit(world, built, state, pos, Tessellator.getDefault().getData());
            }

            ++index;
         }

         if (flag != 0) {
            break;
         }
      }

   }

   /**
    * Takes the call site and the call's arguments collected into an array, and reads them as an
    * Integer index and a Long seed for lookupString. It then retargets the site to a constant
    * handle that drops the int and long parameters. Later calls through the same site therefore
    * return the stored string without decrypting again.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = lookupString(((Integer)args[(int)((long)-692972254 ^ -692972254)]).intValue(), ((Long)args[(int)((long)-1197223122 ^ -1197223121)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[]{int.class, long.class};
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)335775302 ^ 335775302), types));
      return value;
   }

   /**
    * Draws a state without a position. Render type 3 goes through the model emitter with delta,
    * type 2 goes through the scroller, and other types draw nothing.
    */
   public void scrollBy(Table state, float delta) {
      int renderType = state.getFactory().getRenderType();
      if (renderType != (int)((long)1778361737 ^ -1778361738)) {
         if (renderType == 3) {
            // A null position makes resolveWithSettings return the cached model unchanged.
            Resolver2 model = this.resolveWithSettings(state, (BlockPos)null);
            this.dispatcher.emit(model, state, delta, (int)((long)2126242394 ^ 2126242395) != 0);
         } else if (renderType == 2) {
            this.scroller.render(state.getFactory(), delta);
            if (debugGuard) {
               throw null;
            }
         } else {
            if (debugGuard) {
               throw null;
            }
         }
      }

   }

   // decodes modified UTF-8 bytes
   private static String bytesToString(byte[] bytes) {
      // count is the number of chars produced. It can be smaller than bytes.length because a
      // multi-byte sequence yields one char, so the result uses only the first count entries.
      int count = (int)((long)1201199088 ^ 1201199088);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)518272638 ^ 518272638);

      while(index < length) {
         int lead;
         // The mask turns the signed byte into its unsigned value before it is compared with the
         // two lead bounds.
         if ((lead = (int)((long)-80470902 ^ -80470923) & bytes[index]) < (int)((long)-1651949667 ^ -1651949731)) {
            chars[count++] = (char)lead;
            if (debugGuard) {
               throw null;
            }
         } else if (lead < (int)((long)-54163207 ^ -54163431)) {
            // Two-byte form: the lead's low bits are shifted up and joined with the low bits of
            // the next byte, and index moves onto that continuation byte.
            char high = (char)((char)(lead & (int)((long) 492677771 ^ 492677780)) << (int)((long)-1686946983 ^ -1686946977));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (int)((long) 743746550 ^ 743746505)));
            chars[count++] = combined;
            if (debugGuard) {
               throw null;
            }
         } else if (index < length - (int)((long) 739608447 ^ 739608445)) {
            char high = (char)((char)(lead & (int)((long) 1779166880 ^ 1779166895)) << (int)((long) 278708151 ^ 278708155));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)-79529437 ^ -79529444)) << (int)((long) 992851155 ^ 992851157));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long) 295741981 ^ 295741986)));
            chars[count++] = combined;
         }

         // Steps past the last byte read, whichever form was decoded.
         ++index;
         if (debugGuard) {
            throw null;
         }
      }

      return new String(chars, (int)((long)-882725571 ^ -882725571), count);
   }

   /**
    * Returns the same emitter as getModelRenderer.
    */
   public ModelEmitter getDispatcher() {
      return this.dispatcher;
   }

   public ModelEmitter getModelRenderer() {
      return this.dispatcher;
   }

   /**
    * Clears the fallback handler on every content reload; the provider argument is not read.
    */
   @Override
   public void onReload(ContentProvider provider) {
      this.fallback.clear();
   }

   static {
      try {
         // The table seed mixes cipherKey with a constant, so this block depends on cipherKey
         // already holding its value.
         long seed = cipherKey ^ (long)(0x5c1b44af74734105L ^ 0x5c1b14eef2a1ace6L);
         Cipher decryptor;
         Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long) 376436710 ^ 376436708);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The first key byte comes from the seed's high bits. Each following byte comes from the
         // seed shifted left by a growing multiple and then right by a fixed amount, so each byte
         // takes a different part of the seed.
         byte[] keyBytes = new byte[(int)((long)-1977476136 ^ -1977476144)];
         keyBytes[(int)((long) 416851065 ^ 416851065)] = (byte)((int)(seed >>> (int)((long) 542731144 ^ 542731184)));

         for(int i = (int)((long) 1638462456 ^ 1638462457); i < (int)((long) 1234390220 ^ 1234390212); ++i) {
            keyBytes[i] = (byte)((int)(seed << i * (int)((long)-235477301 ^ -235477309) >>> (int)((long) 1742908983 ^ 1742908943)));
            if (debugGuard) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey key = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long) 238923035 ^ 238923027)]);
         // The same cipher then serves every chunk, because doFinal returns it to its initialized
         // state after each one.
         cipher.init(mode, key, iv);
         int total = (int)((long)-1885589376 ^ -1885589374);
         String[] values = new String[total];
         int count = (int)((long) 1964534544 ^ 1964534544);
         String packed = "";
         int length = "".length();
         int chunk = (int)((long)-558388703 ^ -558388711);
         int offset = (int)((long)-585168033 ^ 585168032);

         // each chunk is prefixed by the length of the following one
         while(true) {
            // Incrementing before each substring steps over the length char read at the end of the
            // previous pass.
            ++offset;
            String part = packed.substring(offset, offset + chunk);
            if (debugGuard) {
               throw null;
            }

            // ISO-8859-1 maps each char to exactly one ciphertext byte; the decrypted text is
            // interned.
            String value = bytesToString(decryptor.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (debugGuard) {
               throw null;
            }

            values[count++] = value;
            // Stops once the chunk's end reaches the end of packed; otherwise the char at offset
            // gives the next chunk's length.
            if ((offset += chunk) >= length) {
               break;
            }

            chunk = packed.charAt(offset);
            if (debugGuard) {
               throw null;
            }
         }

         // Only the outer layer is removed here; lookupString removes the rest entry by entry.
         encoded = values;
         decoded = new String[(int)((long)-1302541272 ^ -1302541270)];
         if (debugGuard) {
            throw null;
         }
      } catch (Throwable error) {
         // rethrow lets any failure, checked or not, leave the initializer as it is, which makes
         // class initialization fail.
         throw rethrow(error);
      }
   }

   /**
    * The fallback handler is created per instance, while store and settings are kept as the caller
    * passed them.
    */
   public EventDispatcher(Parent store, Context2 settings) {
      this.fallback = new FallbackHandler();
      this.store = store;
      this.settings = settings;
   }

   /**
    * Returns the cached model. It is replaced by a variant chosen from the position only when a
    * position is given, smoothLighting is on and the model is a HashedSelector.
    */
   private Resolver2 resolveWithSettings(Table state, BlockPos pos) {
      Resolver2 model = this.store.getCachedEntry((BlockState) state);
      if (pos == null || !this.settings.smoothLighting) {
         return model;
      } else {
         if (debugGuard) {
            throw null;
         }

         if (!(model instanceof HashedSelector)) {
            return model;
         }

         if (debugGuard) {
            throw null;
         }

         // The selection seed comes from the block's three coordinates and is passed to select.
         long positionSeed = MathHelper.hashCoords(pos.getX(), pos.getY(), pos.getZ());
         return ((HashedSelector)model).select(positionSeed);
      }
   }

   // decrypts and caches the string stored at the slot derived from index and seed
   private static String lookupString(int index, long seed) {
      try {
         // The slot mixes index with the low bits of seed and a constant, so the same index read
         // with a different seed lands in a different slot.
         int slot = index ^ (int)(seed & (0x59894d7078b64e23L ^ 0x59894d7078b631dcL)) ^ (int)((long)-1152524921 ^ -1152526505);
         if (decoded[slot] == null) {
            // Keyed by thread id because a Cipher holds state between init and doFinal and cannot
            // serve two threads at once.
            Long threadId = Thread.currentThread().getId();
            Object[] tools = (Object[])threadKeys.get(threadId);
            if (tools == null) {
               try {
                  tools = new Object[(int)((long)-1185935678 ^ -1185935679)];
                  tools[(int)((long) 846451702 ^ 846451702)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[(int)((long)-822885540 ^ -822885539)] = SecretKeyFactory.getInstance("DES");
                  tools[(int)((long)-1281426 ^ -1281428)] = new IvParameterSpec(new byte[(int)((long) 1189187668 ^ 1189187676)]);
                  threadKeys.put(threadId, tools);
               } catch (Exception error) {
                  throw new RuntimeException("", error);
               }

               if (debugGuard) {
                  throw null;
               }
            }

            // Same key layout as the static block, but built from this call's seed, so each entry
            // has its own key.
            byte[] keyBytes = new byte[(int)((long)-2101839999 ^ -2101839991)];
            keyBytes[(int)((long) 208526162 ^ 208526162)] = (byte)((int)(seed >>> (int)((long)-272788151 ^ -272788111)));

            for(int i = (int)((long) 422540040 ^ 422540041); i < (int)((long)-1854155150 ^ -1854155142); ++i) {
               keyBytes[i] = (byte)((int)(seed << i * (int)((long)-453245419 ^ -453245411) >>> (int)((long) 1199800501 ^ 1199800461)));
               if (debugGuard) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)tools[(int)((long)-1392776739 ^ -1392776740)]).generateSecret(keySpec);
            ((Cipher)tools[(int)((long) 1771846253 ^ 1771846253)]).init((int)((long)-1379235449 ^ -1379235451), key, (IvParameterSpec)tools[(int)((long) 435924778 ^ 435924776)]);
            // ISO-8859-1 turns each char of the entry back into one ciphertext byte.
            byte[] plain = ((Cipher)tools[(int)((long) 2087276366 ^ 2087276366)]).doFinal(encoded[slot].getBytes("ISO-8859-1"));
            decoded[slot] = bytesToString(plain);
         }

         return decoded[slot];
      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   /**
    * Throws its argument unchanged under an inferred unchecked type, so checked exceptions pass
    * without a throws clause. The RuntimeException return type lets callers write throw
    * rethrow(error).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Posts an Event with the block coordinates on the services bus before any drawing, so it is
    * posted even for render types that draw nothing. Render type 3 emits the resolved model and
    * type 1 goes to the fallback handler, and each returns whether something was drawn.
    */
   public boolean dispatchEvent(Table state, BlockPos pos, WorldAccess world, VertexBatch buffer) {
      // mask ties the seeds of the two crash-report string lookups to cipherKey.
      long mask = cipherKey ^ (0x2ea5b12e06e5fe4aL ^ 0x2ea5ca52f977387cL);
      Event event = new Event(pos.getX(), pos.getY(), pos.getZ());
      Services.Registry.getBus().post(event);

      try {
         int renderType = state.getFactory().getRenderType();
         if (renderType == (int)((long)-291132599 ^ 291132598)) {
            return (int)((long)-719398889 ^ -719398889) != 0;
         } else {
            if (renderType == 3) {
               Resolver2 model = this.resolveRequest(state, world, pos);
               // With Config enabled, the packed mesh state is pushed before drawing and popped
               // after it, so the two calls stay paired around emit.
               if (Config.isEnabled()) {
                  MeshBatch.pushPacked(state, pos, world, buffer);
                  if (debugGuard) {
                     throw null;
                  }
               }

               boolean rendered = this.dispatcher.emit(world, model, state, pos, buffer);
               if (Config.isEnabled()) {
                  MeshBatch.popBatch(buffer);
                  if (debugGuard) {
                     throw null;
                  }
               }

               return rendered;
            } else if (renderType == 1) {
               if (Config.isEnabled()) {
                  if (debugGuard) {
                     throw null;
                  }

                  MeshBatch.pushPacked(state, pos, world, buffer);
                  if (debugGuard) {
                     throw null;
                  }
               }

               boolean rendered = this.fallback.render(world, state, pos, buffer);
               if (Config.isEnabled()) {
                  MeshBatch.popBatch(buffer);
                  if (debugGuard) {
                     throw null;
                  }
               }

               return rendered;
            } else {
               return (int)((long)-1855523164 ^ -1855523164) != 0;
            }
         }
      } catch (Throwable error) {
         // Any failure while drawing becomes a crash report. Its title and category name come from
         // the string lookups, and the category records position, block and power level before
         // PayloadException carries the report out.
         CrashReport report = CrashReport.fromThrowable(error, lookupStringFirst((int)((long)-478265591 ^ -478261676), mask ^ (long)(0x5c9879854b74a6b4L ^ 0x668ce29c7c24c499L)));
         CrashReportCategory category = report.addCategory(lookupStringSecond((int)((long)-1518512035 ^ -1518515073), mask ^ (long)(0xe474089378c7b75dL ^ 0xf8db33b16bd7300eL)));
         CrashReportCategory.registerAll(category, pos, state.getFactory(), state.getFactory().getPowerLevel(state));
         throw new PayloadException(report);
      }
   }

   /**
    * Builds the model for state at pos in four steps: the actual state, the cached model, a
    * position-chosen variant, then a per-state model for instance-check types. For example, with
    * smoothLighting off the HashedSelector step is skipped and the cached model goes straight to
    * the last check.
    */
   public Resolver2 resolveRequest(Table state, WorldAccess world, BlockPos pos) {
      Block block = state.getFactory();
      // SENARY is the world kind with the fixed single-biome generator (WorldRenderer); only there are raw states drawn
      if (world.getWorld() != Channel2.SENARY) {
         try {
            state = block.resolveState(state, world, pos);
         } catch (Exception ignored) {
            // the unresolved state is used instead
         }

         if (debugGuard) {
            throw null;
         }
      }

      Resolver2 model = this.store.getCachedEntry((BlockState) state);
      if (pos != null && this.settings.smoothLighting) {
         if (debugGuard) {
            throw null;
         }

         if (model instanceof HashedSelector) {
            if (debugGuard) {
               throw null;
            }

            long positionSeed = MathHelper.hashCoords(pos.getX(), pos.getY(), pos.getZ());
            model = ((HashedSelector)model).select(positionSeed);
         }
      }

      // For instance-check models the reflective resolve replaces state, and the model is then
      // asked for its model of that new state.
      if (Dispatcher.instanceCheck.isInstanceOf(model)) {
         state = (Table)Dispatcher.invoke(block, Dispatcher.resolveStateMethod, new Object[]{state, world, pos});
         model = (Resolver2)Dispatcher.invoke(model, Dispatcher.stateModelMethod, new Object[]{state});
      }

      return model;
   }

   /**
    * Creates a mutable call site whose first target gathers all of the call's arguments into an
    * Object[]. It forwards them to the handle from bootstrapHandle, after the lookup, the site
    * itself and the name. A site of type (int,long)String thus turns its two arguments into a
    * two-element array. explicitCastArguments adapts the forwarded Object result to the site's
    * declared type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         MethodHandle target = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, (int)((long) 428236527 ^ 428236527), leading), type);
         site.setTarget(target);
      } catch (Exception error) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), error);
      }

      if (debugGuard) {
         throw null;
      } else {
         return site;
      }
   }

   /**
    * Returns its argument unchanged.
    */
   private static Throwable wrapError(Throwable error) {
      return error;
   }

   /**
    * Looks up the static handle of bootstrapType's shape once and keeps it in cell 0. A failed
    * lookup is kept too, so every later call throws the same LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      EventDispatcher.Linkage linked = EventDispatcher.Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = EventDispatcher.Linkage.keep(0, MethodHandles.lookup().findStatic(EventDispatcher.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            LinkageError failure = EventDispatcher.Linkage.failure(error);
            linked = EventDispatcher.Linkage.keep(0, (Object)null, failure);
         } catch (LinkageError error) {
            linked = EventDispatcher.Linkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, mutable site, name and collected arguments in, Object out; bootstrapConstant has this
    * shape.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
   }

   /**
    * On first use, builds a call site of type stringLookupType through bootstrapCallSiteHandle and
    * stores it in cell 1. Each call then invokes the site's current target with index and seed.
    * invokeExact needs exactly (int,long)String, which Linkage.site has already checked.
    */
   private static String lookupStringFirst(int index, long seed) {
      EventDispatcher.Linkage linked = EventDispatcher.Linkage.cells.get(1);
      if (linked == null) {
         try {
            Object site = EventDispatcher.Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringLookupType());
            linked = EventDispatcher.Linkage.keep(1, site, (LinkageError)null);
         } catch (LinkageError error) {
            linked = EventDispatcher.Linkage.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         // Throwables from the target pass out unchanged.
         throw EventDispatcher.Linkage.pass(thrown);
      }
   }

   /**
    * Cell 2 holds the static lookup of bootstrapLookupType's shape, shared by both string lookups
    * so it is resolved only once.
    */
   private static MethodHandle bootstrapCallSiteHandle() {
      EventDispatcher.Linkage linked = EventDispatcher.Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = EventDispatcher.Linkage.keep(2, MethodHandles.lookup().findStatic(EventDispatcher.class, "", bootstrapLookupType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            LinkageError failure = EventDispatcher.Linkage.failure(error);
            linked = EventDispatcher.Linkage.keep(2, (Object)null, failure);
         } catch (LinkageError error) {
            linked = EventDispatcher.Linkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapLookupType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   private static MethodType stringLookupType() {
      return MethodType.methodType(String.class, int.class, long.class);
   }

   /**
    * Works like lookupStringFirst but keeps its own call site in cell 3, so the two sites are
    * retargeted independently.
    */
   private static String lookupStringSecond(int index, long seed) {
      EventDispatcher.Linkage linked = EventDispatcher.Linkage.cells.get(3);
      if (linked == null) {
         try {
            Object site = EventDispatcher.Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringLookupType());
            linked = EventDispatcher.Linkage.keep(3, site, (LinkageError)null);
         } catch (LinkageError error) {
            linked = EventDispatcher.Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw EventDispatcher.Linkage.pass(thrown);
      }
   }

   /**
    * One-time link results: each of the four cells holds either a linked value or the LinkageError
    * that linking raised.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<EventDispatcher.Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only the first Linkage for a cell. When threads race, the later
       * result is dropped and every caller gets the stored one.
       */
      static EventDispatcher.Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new EventDispatcher.Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is thrown again on every access, so a broken link fails the same way each
       * time.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap handle with the given arguments. The result is accepted only if it is
       * a CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
       * through as they are, and any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It calls
       * that bootstrap and passes the result through an identity handle of the class in
       * arguments[2], which checks the result against that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Maps a reflective exception to a LinkageError, reusing its cause when that cause already
       * is one. Otherwise it picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError by
       * type, or IncompatibleClassChangeError for any other kind. The new error's cause is the
       * original cause, or the exception itself when it has none.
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
       * The same unchecked rethrow as rethrow, used for failures of the linked call sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
