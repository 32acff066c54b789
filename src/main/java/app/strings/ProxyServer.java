/*
 * Runs a game world as a local server owned by a game client. The constructors tie it to the
 * client's directory, settings and sprite options. initialize generates a key pair, calls optional
 * dispatcher hooks and sets up the world. processRequest builds the world elements, which are one
 * primary element plus elements linked to it. update mirrors the client's pause state, render
 * distance and difficulty into the server each tick. Log and report texts sit in an encrypted
 * static table; each stringSiteN links a call site on first use, decodes its entry once and then
 * returns the cached text, with CallSiteLinkage holding each linked handle or linkage error in its
 * own atomic cell.
 */
package app.strings;

import com.google.common.util.concurrent.Futures;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProxyServer extends Server {
   /**
    * Options in force for this server, chosen in the first constructor. The second constructor
    * leaves this null, so initialize, getConfigEntry and isActive need an instance built by the
    * first constructor.
    */
   private final SpriteOptions config;
   /**
    * Set by startServer once the socket is bound and the heartbeat thread is running; isStarted
    * reports it.
    */
   private boolean started;
   /**
    * Pause state seen on the previous update; update compares it with the new state so the
    * save-on-pause step runs only on the tick where the flag turns on.
    */
   private boolean shuttingDown;
   /**
    * Heartbeat thread started by startServer; halt and shutdown interrupt it and clear the
    * reference, so a second stop call skips it.
    */
   private HeartbeatSender listener;
   /**
    * Per-thread cache keyed by thread id. Each value is a three-slot array holding a DES cipher, a
    * DES key factory and an IV spec, so decode reuses them on the same thread.
    */
   private static final Map threadCiphers = new HashMap<>((int)((long)-1139246813 ^ -1139246802));
   /**
    * Lazily filled plaintext cache, indexed the same way as encodedStrings; a null slot means that
    * entry has not been decoded yet.
    */
   private static String[] decodedStrings;
   private static Logger log;
   /**
    * Encrypted entries kept as ISO-8859-1 text, one char per ciphertext byte. They are published
    * by the static initializer only after every entry has been read.
    */
   private static String[] encodedStrings;
   private final GameClient context;
   /**
    * Guard flag checked throughout the class; each check throws when it is set.
    */
   public static boolean disabled;
   /**
    * Class-wide key from which every method derives its local key by XOR. It is declared above the
    * static block, so it is already set when that block derives the table's DES key.
    */
   private static final long seed = Bootstrap3.load(0x29200139e53b3579L ^ 0x4641a3165d866e08L, 0xc98743a032c39490L ^ 0xcf212320e83ab2f1L, MethodHandles.lookup().lookupClass()).key(0x60197d959848ab60L ^ 0x601977b464f0e0caL);

   /**
    * The server files go in the client's directory: a file named by decoded entry 1 and a data
    * file named like dataFile. The setters run before isInternal is read, so the internal check
    * sees the owner, folder and mode set here.
    */
   public ProxyServer(GameClient context, String folderName, String displayName, SpriteOptions options) {
      super(new File(context.directory, stringSite1((int)((long)-1571407297 ^ -1571413182), ProxyServer.seed ^ (0x7a9953b10cae4ccL ^ 0x7a9a4be8588bbe6L) ^ (0x75ed5e3193214ac8L ^ 0x315719afcb0fefabL))), context.getBaseSettings(), new File(context.directory, dataFile.getName()));
      this.setOwnerName(context.getUser().getUserName());
      this.setFolderName(folderName);
      this.setDisplayName(displayName);
      this.setClientMode(context.isClientMode());
      this.setSpecial(options.isSpecial());
      // Player-count limit for the local server, given as a fixed constant.
      this.setSizeLimit((int)((long)666342855 ^ 666342599));
      // A player-list handler bound to this server is installed before the options are chosen.
      this.setHandler(new LocalPlayerList(this));
      this.context = context;
      SpriteOptions selected;
      // Internal servers ignore the options passed in and use the generation defaults; other
      // servers keep the caller's options.
      if(this.isInternal()) {
         selected = GenerationSettings.defaultOptions;
         if(disabled) {
            throw null;
         }
      } else {
         selected = options;
      }

      this.config = selected;
   }

   /**
    * Lightweight instance that only has the base settings and data file; it sets no owner, folder,
    * name or options.
    */
   public ProxyServer(GameClient context) {
      super(context.getBaseSettings(), new File(context.directory, dataFile.getName()));
      this.context = context;
      this.config = null;
   }

   @Override
   protected boolean initialize() throws IOException {
      try {
         // Local key for this method; each stringSite call mixes it with a second constant to pick
         // and decrypt its own table entry.
         long seed = ProxyServer.seed ^ (0xd1ca099e789504a8L ^ 0xd1ca33d1aef5f03fL);

         log.info(stringSite3((int)((long)-1208613373 ^ -1208583978), seed ^ (0x1f6fa4010aa9327bL ^ 0x72860c584a61db05L)));

         // The five debug switches are set from fixed constants before any world setup, so the
         // setup below already runs with them.
         this.setDebug((int)((long)-518958922 ^ -518958921) != 0);
         this.setDebugMode((int)((long)1192680856 ^ 1192680857) != 0);
         this.setDebugOutput((int)((long)-497197835 ^ -497197836) != 0);
         this.setDebugTrace((int)((long)73564076 ^ 73564077) != 0);
         this.setDebugDump((int)((long)185449555 ^ 185449554) != 0);

         log.info(stringSite4((int)((long)1575356347 ^ 1575361448), seed ^ (0x9f4887a359e16d7bL ^ 0x908841714df166caL)));
         // The key pair is created before the hooks run, so a start hook can already see it on
         // this server.
         this.setKeyPair(CryptoUtil.generateKeyPair());
         // When a start hook is registered it is called with this server; a false result makes
         // initialize return at once, before setup and before the started hook.
         if(Dispatcher.startHook.isPresent()) {
            // The hook target is fetched through the dispatcher's target query with an empty
            // argument array.
            Object queue = Dispatcher.query(Dispatcher.targetQuery, new Object[(int)((long)1043805133 ^ 1043805133)]);

            try {
               if(false) {
                  throw (IOException)null;
               }

               ReflectMethod hook = Dispatcher.startHook;
               Object[] args = new Object[(int)((long)537989338 ^ 537989339)];
               args[(int)((long)714270461 ^ 714270461)] = this;
               if(!Dispatcher.invokeBoolean(queue, hook, args)) {
                  return (int)((long)2106588755 ^ 2106588755) != 0;
               }
            } catch (IOException e) {
               // relay returns its argument unchanged, so the IOException is rethrown as it is.
               throw relay(e);
            }
         }

         // World setup takes the anchor and world name from this server and the key, type and
         // extra value from the chosen options; initialize therefore needs a non-null config.
         this.setup(this.getAnchor(), this.getWorldName(), this.config.getKey(), this.config.getType(), this.config.getExtra());
         // The status gets a decoded separator and the name of the first element's world. This
         // needs elements to be filled by setup, or the index fails.
         this.setStatus(this.getStatus() + stringSite5((int)((long)1549161942 ^ 1549155475), seed ^ (0x19772ef2a8c0f5fL ^ 0x7174cd77bd76f1bdL)) + this.elements[(int)((long)1998781348 ^ 1998781348)].getWorldInfo().getName());
         if(Dispatcher.startedHook.isPresent()) {
            Object dh = Dispatcher.query(Dispatcher.targetQuery, new Object[(int)((long)587621086 ^ 587621086)]);

            try {
               if(false) {
                  throw (IOException)null;
               }

               // A started hook that returns boolean decides initialize's result. A hook with any
               // other return type is only invoked for effect, and the method then falls through
               // to its final constant result.
               if(Dispatcher.startedHook.getReturnType() == Boolean.TYPE) {
                  ReflectMethod hook = Dispatcher.startedHook;
                  Object[] args = new Object[(int)((long)-695114451 ^ -695114452)];
                  args[(int)((long)-1238724905 ^ -1238724905)] = this;
                  return Dispatcher.invokeBoolean(dh, hook, args);
               }
            } catch (IOException e) {
               throw relay(e);
            }

            ReflectMethod hook = Dispatcher.startedHook;
            Object[] args = new Object[(int)((long)-741228752 ^ -741228751)];
            args[(int)((long)894237885 ^ 894237885)] = this;
            Dispatcher.invoke(dh, hook, args);
         }

         return (int)((long)-44883339 ^ -44883340) != 0;
      } catch (Throwable undeclared) {
         // Any throwable, checked or not, leaves through rethrow without being wrapped, so callers
         // see the original exception type.
         throw rethrow(undeclared);
      }
   }

   @Override
   protected void onCrash(CrashReport playerStats) {
      // Crash handling is left to the owning client.
      this.context.handleCrash(playerStats);
   }

   @Override
   public CrashReport populateReport(CrashReport report) {
      long seed = ProxyServer.seed ^ (0xc8e4440e8eaca7a9L ^ 0xc8e46a87d47956b1L);

      // The base report is filled first; then two detail entries are added whose values come from
      // tasks run against this server.
      CrashReport category = super.populateReport(report);
      category.getDetails().add(stringSite6((int)((long)1938947323 ^ 1938942922), seed ^ (0x8cb544444abf3a93L ^ 0xc3a3ae60f4ee3f8cL)), new DecodedStringTask(this));
      category.getDetails().add(stringSite7((int)((long)1979183902 ^ 1979159223), seed ^ (0x81eedcc0507b70c7L ^ 0xff99cc71593f8341L)), new StringDecryptTask(this));
      return category;
   }

   @Override
   public void halt() {
      // The base server stops first; then the heartbeat thread, if one was started, is interrupted
      // and dropped.
      super.halt();
      if(this.listener != null) {
         this.listener.interrupt();
         this.listener = null;
         if(disabled) {
            throw null;
         }
      }

   }

   @Override
   public String startServer(ConfigEntry config, boolean isMultiplayer) {
      long seed = ProxyServer.seed ^ (0x44232844597c7badL ^ 0x44236fac9d3a3d3aL);

      try {
         // The starting value is a fixed constant, used as the port only when findFreePort throws.
         int port = (int)((long)302461338 ^ -302461339);

         findPort: {
            try {
               // The labelled block lets an IOException skip the guard check and keep the starting
               // port.
               port = HttpClient.findFreePort();
            } catch (IOException e) {
               break findPort;
            }

            if(disabled) {
               throw null;
            }
         }

         // A non-positive port, whether returned or kept from the start value, is replaced with a
         // fixed fallback constant.
         if(port <= 0) {
            port = (int)((long)750701020 ^ 750692864);
         }

         // Binding comes before the heartbeat is created, so the heartbeat is only given a port
         // that has been bound. A bind failure lands in the catch below, and the method then
         // returns null.
         this.getServerSocket().bind((InetAddress)null, port);
         log.info(stringSite0((int)((long)-1590269041 ^ -1590270854), seed ^ (0xb16dc9f4034738ccL ^ 0xf928fa345609129dL)) + port);
         this.started = (int)((long)1117841043 ^ 1117841042) != 0;
         // The heartbeat gets the directory name and the port as text.
         this.listener = new HeartbeatSender(this.getDirectoryName(), port + "");
         this.listener.start();
         this.getPlayerList().setConfigEntry(config);
         this.getPlayerList().setMultiplayer(isMultiplayer);
         // The chosen port is returned as text; callers get null when an IOException occurs
         // anywhere in this method.
         return port + "";
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   protected ServerPlayerList createPlayerList() {
      return new LocalPlayerList(this);
   }

   @Override
   public boolean isEnabled() {
      return (int)((long)2009799543 ^ 2009799542) != 0;
   }

   @Override
   protected void processRequest(String name, String cache, long mod, Channel2 context, String uri) {
      try {
         long seed = ProxyServer.seed ^ (0xf5601bfc1c55d7b3L ^ 0xf56003200df68a38L);
         this.setName(name);
         this.convertIfNeeded(name);
         // The world handler opens the save for this name; its entry may be null for a new world,
         // and only the second branch handles that case.
         WorldSaveHandler saveHandler = this.getWorldHandler().open(name, (int)((long)412317670 ^ 412317671) != 0);
         this.registerHandler(this.getAnchor(), saveHandler);
         EntryValue entry = saveHandler.getEntry();

         // Shared setup takes its dimension ids from the dispatcher. Otherwise a fixed-size
         // element array is built here.
         if(Dispatcher.sharedSetup.isActive()) {
            // one primary element; every non-zero id gets an element linked to it
            if(disabled) {
               throw null;
            }

            Element2 primary;
            // Internal servers build the primary element from generation settings, others from a
            // player ticker; either way prepare is called before options are applied.
            if(this.isInternal()) {
               if(disabled) {
                  throw null;
               }

               primary = (Element2)(new GenerationSettings(this, saveHandler, entry, (int)((long)532567178 ^ 532567178), this.tracker)).prepare();
               if(disabled) {
                  throw null;
               }
            } else {
               primary = (Element2)(new PlayerTicker(this, saveHandler, entry, (int)((long)-807072213 ^ -807072213), this.tracker)).prepare();
            }

            primary.applyOptions(this.config);

            // The ids are read from the dispatcher's id query; each is unboxed, so a null entry
            // would fail at intValue.
            Integer[] dim = (Integer[])Dispatcher.query(Dispatcher.idQuery, new Object[(int)((long)-216600493 ^ -216600493)]);
            for(int index = (int)((long)1966763195 ^ 1966763195); index < dim.length; ++index) {
               int id = dim[index].intValue();
               Element2 element;
               // Id 0 reuses the primary element instead of building a second one; every other id
               // gets a linked element that points at the primary.
               if(id == 0) {
                  if(disabled) {
                     throw null;
                  }

                  element = primary;
                  if(disabled) {
                     throw null;
                  }
               } else {
                  element = (Element2)(new LinkedContext(this, saveHandler, id, primary, this.tracker)).prepare();
               }

               element.addListener(new WorldEventListener(this, element));
               // The world mode is copied from the config entry only when the running flag is not
               // yet set.
               boolean hooked = this.isRunningFlag();
               if(!hooked) {
                  if(disabled) {
                     throw null;
                  }

                  element.getWorldInfo().setMode(this.getConfigEntry());
                  if(disabled) {
                     throw null;
                  }
               }

               // When events are enabled, a world-init event carrying this element is posted once
               // per element.
               hooked = Dispatcher.eventsEnabled.isActive();
               if(hooked) {
                  if(disabled) {
                     throw null;
                  }

                  ReflectMethod event = Dispatcher.worldInit;
                  Object[] args = new Object[(int)((long)-1944405136 ^ -1944405135)];
                  args[(int)((long)-1316681970 ^ -1316681970)] = element;
                  Dispatcher.postEvent(event, args);
                  if(disabled) {
                     throw null;
                  }
               }
            }

            // Only the primary element is handed to the player list in this branch.
            this.getPlayerList().setElements(new Element2[]{primary});
            if(disabled) {
               throw null;
            }

            // A world with no difficulty yet takes the client's default through onResult, which
            // also updates the active element.
            if(primary.getWorldInfo().getDifficulty() == null) {
               if(disabled) {
                  throw null;
               }

               this.onResult(this.context.options.defaultResult);
            }
         } else {
            // Timings get one row per element, each of a fixed width.
            this.elements = new Element2[(int)((long)-2144276991 ^ -2144276990)];
            this.timings = new long[this.elements.length][(int)((long)-167426022 ^ -167425922)];
            this.registerHandler(this.getAnchor(), saveHandler);
            if(disabled) {
               throw null;
            }

            // A missing entry is created from the options and the cache name; an existing entry is
            // kept and renamed to the cache name.
            if(entry == null) {
               if(disabled) {
                  throw null;
               }

               entry = new EntryValue(this.config, cache);
            } else {
               if(disabled) {
                  throw null;
               }

               entry.setName(cache);
            }

            for(int i = (int)((long)-571963165 ^ -571963165); i < this.elements.length; ++i) {
               // Each element starts from variant 0; two fixed indices are given other variant
               // constants before it is built.
               int variant = (int)((long)-1507705070 ^ -1507705070);
               if(disabled) {
                  throw null;
               }

               if(i == (int)((long)-1152972145 ^ -1152972146)) {
                  if(disabled) {
                     throw null;
                  }

                  variant = (int)((long)-1940258730 ^ 1940258729);
               }

               if(disabled) {
                  throw null;
               }

               if(i == (int)((long)-1031028284 ^ -1031028282)) {
                  variant = (int)((long)-1623536404 ^ -1623536403);
               }

               // Element 0 is the primary and gets the options. Each later element is linked to
               // element 0, so index 0 must be built first, as the ascending loop does.
               if(i == 0) {
                  if(disabled) {
                     throw null;
                  }

                  if(disabled) {
                     throw null;
                  }

                  boolean internal = this.isInternal();
                  if(disabled) {
                     throw null;
                  }

                  if(internal) {
                     this.elements[i] = (Element2)(new GenerationSettings(this, saveHandler, entry, variant, this.tracker)).prepare();
                  } else {
                     if(disabled) {
                        throw null;
                     }

                     this.elements[i] = (Element2)(new PlayerTicker(this, saveHandler, entry, variant, this.tracker)).prepare();
                  }

                  this.elements[i].applyOptions(this.config);
               } else {
                  this.elements[i] = (Element2)(new LinkedContext(this, saveHandler, variant, this.elements[(int)((long)-693188036 ^ -693188036)], this.tracker)).prepare();
                  if(disabled) {
                     throw null;
                  }
               }

               // Every element gets its own world-event listener bound to it.
               this.elements[i].addListener(new WorldEventListener(this, this.elements[i]));
            }

            this.getPlayerList().setElements(this.elements);
            // Multiplayer follows whether the world entry allows commands.
            this.getPlayerList().setMultiplayer(entry.areCommandsAllowed());
            if(this.elements[(int)((long)1125715027 ^ 1125715027)].getWorldInfo().getDifficulty() == null) {
               if(disabled) {
                  throw null;
               }

               this.onResult(this.context.options.defaultResult);
               if(disabled) {
                  throw null;
               }
            }
         }

         // One tick runs right after setup, whichever branch built the elements.
         this.tick();
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public void addHeaders(HeaderSet headers) {
      long seed = ProxyServer.seed ^ (0x8f3ce0ab004617acL ^ 0x8f3c99d14bb7ab39L);

      super.addHeaders(headers);
      // The client has no usage snooper whose id would go here (stringSite2).
      headers.put(stringSite2((int)((long)-1477459627 ^ -1477474719), seed ^ (0x511b0dc995041024L ^ 0x4837e5e872cb08b7L)), "");
   }

   /**
    * True only after a startServer call got past binding its socket.
    */
   public boolean isStarted() {
      return this.started;
   }

   @Override
   public Difficulty getResult() {
      try {
         long seed = ProxyServer.seed ^ (0xeed89affe9f7329aL ^ 0xeed8c7d9cd97d304L);

         try {
            // With no active element on the client, the client's default difficulty is reported.
            if(this.context.activeElement == null) {
               Difficulty fallback = this.context.options.defaultResult;
               if(disabled) {
                  throw null;
               }

               return fallback;
            }
         } catch (PayloadException e) {
            throw relay(e);
         }

         return this.context.activeElement.getWorldInfo().getDifficulty();
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public void onResult(Difficulty result) {
      try {
         long seed = ProxyServer.seed ^ (0x25d1b04ddbdd02dcL ^ 0x25d1c18b2358e08cL);

         try {
            // The base server gets the new difficulty first; it is copied into the active
            // element's world only when one exists.
            super.onResult(result);
            if(this.context.activeElement == null) {
               return;
            }

            this.context.activeElement.getWorldInfo().setDifficulty(result);
         } catch (PayloadException e) {
            throw relay(e);
         }

         if(disabled) {
            throw null;
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public boolean isAuthRequired() {
      return (int)((long)-211389052 ^ -211389052) != 0;
   }

   @Override
   public File getDirectory() {
      return this.context.directory;
   }

   @Override
   public void setConfig(ConfigEntry config) {
      this.getPlayerList().setConfigEntry(config);
   }

   @Override
   public ConfigEntry getConfigEntry() {
      return this.config.getConfigEntry();
   }

   @Override
   public void shutdown() {
      try {
         long seed = ProxyServer.seed ^ (0x9bad8e08f009e9aaL ^ 0x9badfa99d68fdf2cL);

         try {
            // The disconnect task is submitted to this server's executor, and the caller blocks
            // until it finishes. Its failure surfaces here through Guava's unchecked wrapping
            // before the base shutdown runs.
            Futures.getUnchecked(this.submit(new PeerDisconnectTask(this)));
            super.shutdown();
            // A server that never started its heartbeat returns here after the base shutdown.
            if(this.listener == null) {
               return;
            }

            this.listener.interrupt();
            this.listener = null;
         } catch (PayloadException e) {
            throw relay(e);
         }

         if(disabled) {
            throw null;
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   @Override
   public int getKind() {
      return (int)((long)1896198535 ^ 1896198531);
   }

   @Override
   public boolean isActive() {
      return this.config.isActive();
   }

   public void restart() {
      this.beginRestart();
   }

   @Override
   public boolean isCacheable() {
      return (int)((long)-794684513 ^ -794684513) != 0;
   }

   @Override
   public boolean isReady() {
      return GameClient.getInstance().isReady();
   }

   @Override
   public void update() {
      try {
         long seed = ProxyServer.seed ^ (0xcb053eb519733c23L ^ 0xcb055bc9957bda58L);
         // The previous pause state is taken before the new one is computed, so the transition can
         // be detected.
         boolean wasShuttingDown = this.shuttingDown;

         int ready;
         // The new state depends on the client having a network object and being paused; in the
         // other case the flag is cleared.
         if(GameClient.getInstance().getNetwork() != null && GameClient.getInstance().isGamePaused()) {
            if(disabled) {
               throw null;
            }

            ready = (int)((long)-1556814390 ^ -1556814389);
            if(disabled) {
               throw null;
            }
         } else {
            ready = (int)((long)-327387345 ^ -327387345);
         }

         this.shuttingDown = ready != 0;
         // Players are saved and the running flag is reset only on the update where the flag turns
         // on, not on every paused tick.
         if(!wasShuttingDown && this.shuttingDown) {
            if(disabled) {
               throw null;
            }

            log.info(stringSite8((int)((long)1636905805 ^ 1636914194), seed ^ (0x3d8c0bbe6d2da78dL ^ 0x12dff6b6894b4597L)));
            this.getPlayerList().savePlayers();
            this.setRunning((int)((long)982441124 ^ 982441124) != 0);
            if(disabled) {
               throw null;
            }
         }

         if(this.shuttingDown) {
            // while paused the queued tasks are run here, through the hook when it is present
            synchronized(this.queue) {
               // Queued tasks are drained while the queue's lock is held. Each task is removed by
               // poll before it runs, so a task that throws is logged, dropped, and does not stop
               // the rest.
               while(!this.queue.isEmpty()) {
                  try {
                     if(Dispatcher.taskHook.isPresent()) {
                        ReflectMethod hook = Dispatcher.taskHook;
                        Object[] args = new Object[(int)((long)-127478196 ^ -127478195)];
                        args[(int)((long)2002322649 ^ 2002322649)] = (FutureTask)this.queue.poll();
                        Dispatcher.invokeStatic(hook, args);
                        if(disabled) {
                           throw null;
                        }
                     } else {
                        ((FutureTask)this.queue.poll()).run();
                     }
                  } catch (Throwable e) {
                     log.fatal(e);
                     if(disabled) {
                        throw null;
                     }

                     continue;
                  }

                  if(disabled) {
                     throw null;
                  }
               }
            }

            if(disabled) {
               throw null;
            }

            if(disabled) {
               throw null;
            }
         } else {
            // When not paused, the base update runs first; then the render distance, the
            // difficulty and the difficulty lock are synced from the client.
            super.update();
            // A different client render distance is logged with both values and pushed to the
            // player list.
            if(this.context.options.renderDistance != this.getPlayerList().getViewDistance()) {
               log.info(stringSite9((int)((long)-1794915690 ^ -1794912498), seed ^ (0x1a6ec90d6bd25397L ^ 0x7a73cd4d17b95b49L)), new Object[]{this.context.options.renderDistance, this.getPlayerList().getViewDistance()});
               this.getPlayerList().setViewDistance(this.context.options.renderDistance);
               if(disabled) {
                  throw null;
               }
            }

            if(this.context.activeElement != null) {
               EntryValue current = this.elements[(int)((long)193073992 ^ 193073992)].getWorldInfo();
               EntryValue active = this.context.activeElement.getWorldInfo();

               // If the server's first world is unlocked and its difficulty differs from the
               // client's active world, the client's value wins through onResult. The lock check
               // is skipped on that tick.
               if(!current.isLocked() && active.getDifficulty() != current.getDifficulty()) {
                  if(disabled) {
                     throw null;
                  }

                  log.info(stringSite10((int)((long)-228977891 ^ -228951437), seed ^ (0x2ec614a10b64d724L ^ 0x3921df070216bb00L)), new Object[]{active.getDifficulty(), current.getDifficulty()});
                  this.onResult(active.getDifficulty());
                  if(disabled) {
                     throw null;
                  }

                  return;
               }

               // The lock is copied only when the client's world is locked and the server's is
               // not; then every non-null element is locked.
               if(!active.isLocked() || current.isLocked()) {
                  return;
               }

               if(disabled) {
                  throw null;
               }

               log.info(stringSite11((int)((long)182294858 ^ 182316393), seed ^ (0x7eb9bbea389ba6f5L ^ 0x38a7c977bfa0d792L)), new Object[]{active.getDifficulty()});
               Element2[] list = this.elements;
               int count = list.length;

               for(int i = (int)((long)1987454351 ^ 1987454351); i < count; ++i) {
                  Element2 element = list[i];
                  if(element != null) {
                     element.getWorldInfo().setLocked((int)((long)-1239387019 ^ -1239387020) != 0);
                     if(disabled) {
                        throw null;
                     }
                  }

                  if(disabled) {
                     throw null;
                  }
               }
            }
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // decrypts table entry id with a DES key derived from the given key, cached per entry
   private static String decode(int id, long key) {
      try {
         // The table index mixes the low bits of the key with the id and a constant. Callers must
         // pass an id and key pair that land inside both tables.
         int index = (int)(key & (0x1917a51485c7b7feL ^ 0x1917a51485c7c801L)) ^ id ^ (int)((long)1521923788 ^ 1521929867);
         // Only a miss reaches the cipher work; later calls for the same index return the cached
         // string.
         if(decodedStrings[index] == null) {
            Object[] ciphers;
            lookup: {
               try {
                  // Cipher objects are fetched or created per thread and reused on that thread,
                  // because a Cipher instance holds per-operation state.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if(ciphers != null) {
                     break lookup;
                  }

                  ciphers = new Object[(int)((long)202848665 ^ 202848666)];
                  ciphers[(int)((long)988616994 ^ 988616994)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)751913601 ^ 751913600)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-655316991 ^ -655316989)] = new IvParameterSpec(new byte[(int)((long)-521401776 ^ -521401768)]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  // Failing to create the cipher, key factory or IV is reported as a
                  // RuntimeException with the cause attached.
                  throw new RuntimeException("", e);
               }

               if(disabled) {
                  throw null;
               }
            }

            // The DES key bytes come from the key: the first byte from a right shift, each later
            // byte from shifting that byte into the top and then down, so the bytes run through
            // the key from high to low.
            byte[] keyBytes = new byte[(int)((long)535604314 ^ 535604306)];
            keyBytes[(int)((long)-433469615 ^ -433469615)] = (byte)((int)(key >>> (int)((long)1839248414 ^ 1839248422)));

            for(int i = (int)((long)472805293 ^ 472805292); i < (int)((long)564371588 ^ 564371596); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (int)((long)-318863980 ^ -318863972) >>> (int)((long)-1208018759 ^ -1208018815)));
               if(disabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)ciphers[(int)((long)1288866847 ^ 1288866846)]).generateSecret(spec);
            ((Cipher)ciphers[(int)((long)2023257495 ^ 2023257495)]).init((int)((long)-402893021 ^ -402893023), secret, (IvParameterSpec)ciphers[(int)((long)224233543 ^ 224233541)]);
            // ISO-8859-1 maps each char of the stored text to one byte, which gives back the
            // ciphertext bytes.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            // The decrypted bytes are turned into text by decodeUtf and cached at the same index.
            decodedStrings[index] = decodeUtf(((Cipher)ciphers[(int)((long)126495223 ^ 126495223)]).doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Identity helper; catch blocks use it as throw relay(e) to rethrow the same exception.
    */
   private static Throwable relay(Throwable error) {
      return error;
   }

   // decodes one-, two- and three-byte UTF-8 sequences
   private static String decodeUtf(byte[] bytes) {
      // The char buffer is as long as the byte input, since each decoded char uses at least one
      // byte; only the first size chars end up in the result.
      int size = (int)((long)922705467 ^ 922705467);
      int length = bytes.length;
      char[] chars = new char[length];

      for(int pos = (int)((long)694937190 ^ 694937190); pos < length; ++pos) {
         // The byte is widened and masked so that lead values compare as unsigned.
         int value = bytes[pos] & (int)((long)1773579477 ^ 1773579306);
         if(value < (int)((long)-1563771038 ^ -1563770974)) {
            chars[size++] = (char)value;
            if(disabled) {
               throw null;
            }
         } else if(value < (int)((long)-775065799 ^ -775065639)) {
            // The two-byte form combines the lead bits with one continuation byte; pos is advanced
            // inside the expression, so the loop's own increment then steps past the whole
            // sequence.
            chars[size++] = (char)((char)((char)(value & (int)((long)-1875872065 ^ -1875872096)) << (int)((long)611233563 ^ 611233565)) | (char)(bytes[++pos] & (int)((long)158655906 ^ 158655901)));
            if(disabled) {
               throw null;
            }
         } else if(pos < length - (int)((long)824086070 ^ 824086068)) {
            chars[size++] = (char)((char)((char)(value & (int)((long)-1317133131 ^ -1317133126)) << (int)((long)-560647273 ^ -560647269)) | (char)((char)((char)(bytes[++pos] & (int)((long)1154754541 ^ 1154754514)) << (int)((long)1212861855 ^ 1212861849)) | (char)(bytes[++pos] & (int)((long)-1631442808 ^ -1631442761))));
         }

         if(disabled) {
            throw null;
         }
      }

      String result = new String(chars, (int)((long)-778845793 ^ -778845793), size);
      return result;
   }

   // first call of a string site: decode once, then bind the site to the constant
   private static Object resolveString(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The first argument is the table id and the second the key, matching the (int, long) shape
      // every stringSite passes.
      String value = decode(((Integer)args[(int)((long)628201759 ^ 628201759)]).intValue(), ((Long)args[(int)((long)-78480386 ^ -78480385)]).longValue());
      // A constant handle with the int and long parameters dropped fits the site's type, so later
      // calls return the cached text without calling decode again.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      MethodHandle target = MethodHandles.dropArguments(handle, (int)((long)-31701779 ^ -31701779), new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(target);
      return value;
   }

   /**
    * Creates a mutable site whose first target collects the call's arguments into an Object array.
    * It prepends lookup, site and name, and casts the result to the site's type, so the first call
    * reaches the handle from linkHandle1 with everything it needs to relink the site.
    */
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // The collector's length equals the site's parameter count, so the (int, long) arguments
         // arrive as one array.
         MethodHandle handle = linkHandle1().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[(int)((long)-1029202834 ^ -1029202835)];
         args[(int)((long)662095131 ^ 662095131)] = lookup;
         args[(int)((long)-1110574274 ^ -1110574273)] = site;
         args[(int)((long)1447362715 ^ 1447362713)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1958485002 ^ -1958485002), args), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(disabled) {
         throw null;
      }

      return site;
   }

   /**
    * The unchecked cast to T is erased, so any throwable passes through without a throws clause;
    * the declared return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   /**
    * Cell 0 holds this site. The first call links a call site of type (int, long) to String
    * through the bootstrap handle from linkHandle0; a linkage failure is stored instead, so every
    * later call throws the same error.
    */
   private static String stringSite0(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly (int, long) returning String, which matches methodType1 and
         // this method's parameters.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle, a static method of the methodType0 shape. Reflective
    * failures are turned into linkage errors before they are stored.
    */
   private static MethodHandle linkHandle0() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ProxyServer.class, "", methodType0()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Shape of a bootstrap method: lookup, name and requested type in, call site out.
    */
   private static MethodType methodType0() {
      return MethodType.methodType(CallSite.class, new Class<?>[]{Lookup.class, String.class, MethodType.class});
   }

   /**
    * Shape of every string site: table id and key in, text out.
    */
   private static MethodType methodType1() {
      return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Same pattern as stringSite0, using cell 2.
    */
   private static String stringSite1(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 3.
    */
   private static String stringSite2(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Cell 4 holds the handle that bootstrap gives to each site's first target. It has the
    * methodType2 shape, which is the same shape as resolveString.
    */
   private static MethodHandle linkHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(ProxyServer.class, "", methodType2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, site, name and the collected call arguments in, the resolved value out.
    */
   private static MethodType methodType2() {
      return MethodType.methodType(Object.class, new Class<?>[]{Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   /**
    * Same pattern as stringSite0, using cell 5.
    */
   private static String stringSite3(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 6.
    */
   private static String stringSite4(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 7.
    */
   private static String stringSite5(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern as stringSite0, using cell 8.
    */
   private static String stringSite6(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 9.
    */
   private static String stringSite7(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 10.
    */
   private static String stringSite8(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 11.
    */
   private static String stringSite9(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 12.
    */
   private static String stringSite10(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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
    * Same pattern as stringSite0, using cell 13, the last of the fourteen cells.
    */
   private static String stringSite11(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(linkHandle0(), MethodHandles.lookup(), "", methodType1()), null);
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

   // fills the encrypted string table, decrypting it with a DES key derived from the seed
   static {
      try {
         // The table key comes from the class seed and this block's own constant, so it differs
         // from the per-method keys that decode uses.
         long seed = ProxyServer.seed ^ (0x4fe8c5722c8e8d78L ^ 0x4fe8a6173a17a918L);
         Cipher decrypt;
         Cipher decode = decrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-1545120640 ^ -1545120638);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)538503501 ^ 538503493)];
         // Key bytes are derived with the same shift scheme that decode uses.
         keyBytes[(int)((long)-971151732 ^ -971151732)] = (byte)((int)(seed >>> (int)((long)-721759350 ^ -721759310)));

         for(int i = (int)((long)-591606376 ^ -591606375); i < (int)((long)-1576647652 ^ -1576647660); ++i) {
            keyBytes[i] = (byte)((int)(seed << i * (int)((long)-389301223 ^ -389301231) >>> (int)((long)1267429815 ^ 1267429775)));
            if(disabled) {
               throw null;
            }
         }

         decode.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1070875612 ^ 1070875604)]));
         String[] strings = new String[(int)((long)1624625698 ^ 1624625710)];
         int count = (int)((long)-95397669 ^ -95397669);
         String weirdCharString = "";
         int weirdCharStringLength = "".length();
         int weirdCharLength = (int)((long)-582902810 ^ -582902834);
         int weirdCharArrayLength = (int)((long)1586569085 ^ -1586569086);

         // The packed text is walked entry by entry: a length char, then that many chars of
         // ciphertext. Each entry is decrypted, decoded, interned and stored in order, and the
         // next length char is read right after the current entry.
         outer:
         while(true) {
            ++weirdCharArrayLength;
            String character = weirdCharString.substring(weirdCharArrayLength, weirdCharArrayLength + weirdCharLength);
            int i = (int)((long)-705622388 ^ 705622387);
            if(disabled) {
               throw null;
            }

            do {
               String encString = decodeUtf(decrypt.doFinal(character.getBytes("ISO-8859-1"))).intern();

               // The selector starts from a fixed constant on each pass of the outer loop and is
               // set to 0 inside the do loop. When a packed text runs out, the default branch
               // switches to the second packed text, while case 0 publishes the tables and ends
               // the loop.
               switch(i) {
               case 0:
                  strings[count++] = encString;
                  if((weirdCharArrayLength += weirdCharLength) < weirdCharStringLength) {
                     weirdCharLength = weirdCharString.charAt(weirdCharArrayLength);
                     if(disabled) {
                        throw null;
                     }
                     break;
                  }

                  // The tables are assigned only after every entry is stored, and the logger is
                  // created last, so instance methods that log find both ready.
                  encodedStrings = strings;
                  decodedStrings = new String[(int)((long)1369333439 ^ 1369333427)];
                  if(disabled) {
                     throw null;
                  }

                  log = LogManager.getLogger();
                  break outer;
               default:
                  strings[count++] = encString;
                  if((weirdCharArrayLength += weirdCharLength) < weirdCharStringLength) {
                     weirdCharLength = weirdCharString.charAt(weirdCharArrayLength);
                     if(disabled) {
                        throw null;
                     }
                     continue outer;
                  }

                  weirdCharString = "";
                  weirdCharStringLength = "".length();
                  weirdCharLength = (int)((long)147711416 ^ 147711360);
                  weirdCharArrayLength = (int)((long)43067700 ^ -43067701);
                  break;
               }

               ++weirdCharArrayLength;
               character = weirdCharString.substring(weirdCharArrayLength, weirdCharArrayLength + weirdCharLength);
               i = (int)((long)-546226519 ^ -546226519);
            } while(!disabled);

            throw null;
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking it; the cells array
    * gives each string site and handle its own slot.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first result stored in a cell. A thread that loses the race takes
       * the winner's object, so all callers share one site or one error.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * A stored error is thrown again on each get, so a site that failed to link keeps failing
       * the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with lookup, name and type, then checks that it returned a CallSite
       * whose target type equals the requested type in args[2]. Errors pass through unchanged;
       * other throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bsm, Object... args) {
         try {
            Object cs = bsm.invokeWithArguments(args);
            if(!(cs instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)cs).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return cs;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only bootstraps that take a Lookup first and at least two parameters, and casts
       * the result to the class in args[2] through an identity handle.
       */
      static Object constant(MethodHandle bsm, Object... args) {
         try {
            if(bsm.type().parameterCount() >= 2 && bsm.type().parameterType(0) == Lookup.class) {
               Class type = (Class)args[2];
               return MethodHandles.identity(type).invoke(bsm.invokeWithArguments(args));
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
       * A LinkageError cause is returned as it is. Otherwise the error matches the exception:
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
       * IncompatibleClassChangeError for anything else. The cause is set to the underlying cause
       * when there is one.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
         if(failure.getCause() instanceof LinkageError) {
            return (LinkageError)failure.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(failure.getMessage());
            if(failure instanceof IllegalAccessException) {
               error = new IllegalAccessError(failure.getMessage());
            }

            if(failure instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(failure.getMessage());
            }

            if(failure instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(failure.getMessage());
            }

            ((Throwable)error).initCause(failure.getCause() == null?failure:failure.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same erased-cast rethrow as the outer class uses, so call-site failures reach the caller
       * unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
         throw (T) failure;
      }
   }
}
