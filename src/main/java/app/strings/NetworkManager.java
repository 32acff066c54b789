/*
 * Drives one Netty connection: it takes over the channel when it becomes active, passes each
 * inbound packet first to an event bus and then, unless the bus claims it, to the current visitor,
 * and sends outbound packets either at once or through a queue that is drained once the channel is
 * open. The connection state is stored as a channel attribute; sending a packet whose state
 * differs pauses auto-read until setState switches the attribute and resumes reading. Helper
 * methods insert cipher and compression handlers at named pipeline positions. Handler names, log
 * messages and markers come from a pool of DES-encrypted strings; each is fetched through its own
 * lazily linked MutableCallSite that decrypts the string once and then returns it as a constant.
 * The static initializer must fill the pool before any of those names are used.
 */
package app.strings;

import com.google.common.collect.Queues;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.local.LocalChannel;
import io.netty.channel.local.LocalServerChannel;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * As a SimpleChannelInboundHandler, every decoded inbound message reaches channelRead0 on the
 * channel's event loop; the lifecycle callbacks below record the channel, close the connection on
 * errors, and report the close to the visitor.
 */
@SuppressWarnings("unchecked")
public class NetworkManager extends SimpleChannelInboundHandler {
   /**
    * Assigned in the static initializer together with the markers and the attribute key.
    */
   private static final Logger logger;
   public static final Marker networkMarker;
   /**
    * Created in the static initializer with networkMarker as its parent marker.
    */
   public static final Marker packetMarker;
   /**
    * Channel attribute holding the current ChannelState; sendPacket reads it and setState writes
    * it.
    */
   public static final AttributeKey stateKey;
   /**
    * Lazy holders for event loop groups; connectLocal takes its group from localFactory.
    */
   public static final LazyValue nioFactory;
   public static final LazyValue localFactory;
   /**
    * Disconnect reason; disconnect stores it only when it actually closes an open channel, and
    * handleClose passes it to the visitor.
    */
   private Node node;
   /**
    * Packets with their listeners, queued while no channel is open; flushPending drains them in
    * FIFO order before any new send, so queued packets keep their order.
    */
   private final Queue pendingWrites = Queues.newConcurrentLinkedQueue();
   /**
    * Null until channelActive runs; most instance methods dereference it without a null check, so
    * they require an active connection.
    */
   private Channel channel;
   /**
    * Captured once in channelActive and not refreshed afterwards.
    */
   private SocketAddress remoteAddress;
   /**
    * Becomes true as soon as enableEncryption runs, before the cipher handlers are added.
    */
   private boolean encrypted;
   private final ConnectionState protocol;
   /**
    * Receives inbound packets and close notifications; setVisitor rejects null, but the field is
    * null until that first call.
    */
   private TagVisitor visitor;
   /**
    * Set by handleClose so the visitor is notified of the close at most once.
    */
   private boolean closing;
   private static boolean localAllowed;
   /**
    * Lazily filled cache of plain strings, indexed by the same slot as encryptedStrings.
    */
   private static final String[] decryptedStrings;
   /**
    * Encrypted pool built by the static initializer; decryptString decrypts entries again with a
    * caller-supplied key.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so the JCA objects are not
    * shared between threads.
    */
   private static final Map threadCiphers;
   /**
    * Class-wide seed; each method derives its own decryption key by XORing this with a
    * method-specific constant.
    */
   private static final long seed = Bootstrap3.create(0x5ff437b298672537L ^ 0x3b108fdb55a8891L, 0xc458ee10ca7bd369L ^ 0xb98dea96ef021641L, MethodHandles.lookup().lookupClass()).scale(0x16bf39c6d7f440e1L ^ 0x16bf9be275d5f2a3L);

   // Decrypts the string pool with a DES key derived from the class seed, then sets up the static fields.
   static {
      try {
         // The key depends on seed, so seed must be initialized before this block runs; its
         // declaration order ensures that.
         long key = seed ^ (0x5e6fb763d68ef64aL ^ 0x5e6ff014c48eaa15L);
         // Initial capacity 13; entries are added one per thread that decrypts a string.
         threadCiphers = new HashMap(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The 64-bit key is split big-endian into eight bytes: byte i is the i-th most
         // significant byte, since shifting left by 8*i and then unsigned right by 56 isolates it.
         // For example, key 0x0102030405060708 gives bytes 01, 02, …, 08.
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE, with DES in CBC mode and PKCS5 padding.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Room for 22 pooled strings; count advances once per decoded chunk.
         String[] pool = new String[22];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // The first chunk of each block has a fixed length of 24; each later chunk is preceded by
         // one char holding its length.
         int chunkLength = 24;
         // Starting at -1 lets the pre-increment land on 0 for the first chunk and step past the
         // length char for later ones. For example, the first chunk spans 0–23, index then becomes
         // 24, the char there gives the next length, and the next chunk starts at 25.
         int index = -1;
         boolean lastBlock = false;

         // Each chunk is prefixed by its length; the pool is stored in two blocks.
         while(true) {
            ++index;
            String chunk = data.substring(index, index + chunkLength);
            // ISO-8859-1 maps each char to exactly one byte, so the bytes handed to doFinal are
            // the stored ciphertext bytes; the decrypted result is unpacked and interned.
            pool[count++] = unpackChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // When the next position is still inside the block, the char found there is the next
            // chunk's length.
            if((index += chunkLength) < dataLength) {
               chunkLength = data.charAt(index);
               continue;
            }

            // Once the second block is used up, every pooled string has been decoded.
            if(lastBlock) {
               break;
            }

            // The second block is read under the same rules, starting with a 24-char chunk.
            data = "";
            dataLength = data.length();
            chunkLength = 24;
            index = -1;
            lastBlock = true;
         }

         // Both arrays must be assigned before the marker and key names below are resolved,
         // because those lookups read them through decryptString.
         encryptedStrings = pool;
         decryptedStrings = new String[22];
         logger = LogManager.getLogger();
         networkMarker = MarkerManager.getMarker(networkMarkerName(1662578891 ^ 1662555530, 0x722a3b8811049da1L ^ 0x26f9f2c73658cbd4L ^ key));
         packetMarker = MarkerManager.getMarker(packetMarkerName(-818381059 ^ -818385069, 0x7546b1f56590df8aL ^ 0x12ebee5cb8f8fd1eL ^ key), networkMarker);
         stateKey = AttributeKey.valueOf(stateKeyName(-931312148 ^ -931313214, 0xce897108c40d3573L ^ 0x9575e7cb58530273L ^ key));
         nioFactory = new NioEventLoopGroupFactory();
         localFactory = new LocalEventLoopGroupFactory();
      } catch (Throwable thrown) {
         // rethrow propagates the original throwable unchanged; the JVM then wraps any non-Error
         // in ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a ChatMessage with no arguments as the reason; disconnect records it only if the
    * channel still reports open at this point.
    */
   public void channelInactive(final ChannelHandlerContext ctx) {
      long key = seed ^ (0xdea8b8cd803d5303L ^ 0xdea8e27fc2251f7aL);
      this.disconnect(new ChatMessage(inactiveReasonKey(1683786651 ^ 1683788738, 0xc571c1d643d77769L ^ 0xb2fcc3fd45c54c2fL ^ key), new Object[0]));
   }

   /**
    * Packets that arrive after the channel has closed are dropped without any further processing.
    */
   protected void handlePacket(ChannelHandlerContext context, Packet packet) {
      if(this.channel.isOpen()) {
         try {
            // The packet is wrapped as an INBOUND holder so that event bus subscribers see it
            // first.
            TypedHolder e = new TypedHolder(HolderType.INBOUND, packet);
            Services.Registry.getEventBus().post(e);
            // A holder left enabled by the bus counts as handled, and the visitor never sees the
            // packet.
            if(e.getEnabled()) {
               return;
            }

            // Otherwise the holder's state dispatches the packet to the current visitor.
            e.getState().fireEvent(this.visitor);
         } catch (SilentException ignored) {
            ;
         }

      }
   }

   /**
    * Opens an in-process LocalChannel connection whose pipeline is built by
    * CipherChannelInitializer around the new manager. syncUninterruptibly blocks until the connect
    * finishes and rethrows its cause if it fails, so the returned manager's channelActive has
    * normally already run.
    */
   public static NetworkManager connectLocal(SocketAddress address) {
      NetworkManager manager = new NetworkManager(ConnectionState.OUTBOUND);
      ((Bootstrap)((Bootstrap)((Bootstrap)(new Bootstrap()).group((EventLoopGroup)localFactory.get())).handler(new CipherChannelInitializer(manager))).channel(LocalChannel.class)).connect(address).syncUninterruptibly();
      return manager;
   }

   /**
    * Blocks until the close completes. A channel that is already closed leaves node untouched, and
    * a null channel throws NullPointerException.
    */
   public void disconnect(Node node) {
      if(this.channel.isOpen()) {
         this.channel.close().awaitUninterruptibly();
         this.node = node;
      }

   }

   /**
    * The connection direction is fixed for the lifetime of the manager.
    */
   public NetworkManager(ConnectionState constants) {
      this.protocol = constants;
   }

   /**
    * Decodes modified-UTF-8-style bytes into chars. Values below 0xC0 map directly, 0xC0–0xDF
    * start a two-byte sequence, and 0xE0 and above start a three-byte sequence, which is decoded
    * only when two more bytes follow. For example, C3 A9 gives (3<<6)|0x29 = 0xE9, and E2 82 AC
    * gives 0x2000|0x80|0x2C = 0x20AC. The output is cut to destIndex because multi-byte sequences
    * yield fewer chars than bytes.
    */
   private static String unpackChars(byte[] input) {
      int destIndex = 0;
      int length;
      char[] result = new char[length = input.length];

      for(int sourceIndex = 0; sourceIndex < length; ++sourceIndex) {
         int digit = 255 & input[sourceIndex];
         if(digit < 192) {
            result[destIndex++] = (char)digit;
         } else if(digit < 224) {
            char high = (char)((char)(digit & 31) << 6);
            ++sourceIndex;
            result[destIndex++] = (char)(high | (char)(input[sourceIndex] & 63));
         } else if(sourceIndex < length - 2) {
            char high = (char)((char)(digit & 15) << 12);
            ++sourceIndex;
            char middle = (char)(high | (char)(input[sourceIndex] & 63) << 6);
            ++sourceIndex;
            result[destIndex++] = (char)(middle | (char)(input[sourceIndex] & 63));
         }
      }

      return new String(result, 0, destIndex);
   }

   /**
    * Installs a decrypting and an encrypting handler built from the same secret key, each placed
    * before a named existing handler. A second call would add handlers under names already in the
    * pipeline, which Netty rejects.
    */
   public void enableEncryption(SecretKey key) {
      long seedKey = seed ^ (0x639eaed6ccc754efL ^ 0x639ee0d123f739c5L);
      this.encrypted = true;
      // Mode 2 (DECRYPT_MODE) is used for the inbound decoder.
      this.channel.pipeline().addBefore(decryptBaseName(-1350595076 ^ -1350595844, 0x1acddf31eebf678fL ^ 0x127290569da862cbL ^ seedKey), decryptHandlerName(-1374836881 ^ -1374814412, 0x76b64f6f05015aadL ^ 0x6b012a7ea60a80bfL ^ seedKey), new CipherDecoder(CryptoUtil.createCipher(2, key)));
      // Mode 1 (ENCRYPT_MODE) is used for the outbound encoder.
      this.channel.pipeline().addBefore(encryptBaseName(651686953 ^ 651673076, 0x8753b77e19d597f0L ^ 0xeac05d6141c8dc60L ^ seedKey), encryptHandlerName(-1814326522 ^ -1814309598, 0x2831591e2fa13b60L ^ 0x1c201cf305a3ff1eL ^ seedKey), new CipherEncoder(CryptoUtil.createCipher(1, key)));
   }

   public boolean isLocal() {
      // Both instanceof tests are false for a null channel, so this returns false before
      // activation.
      return this.channel instanceof LocalChannel || this.channel instanceof LocalServerChannel;
   }

   public static void setLocalAllowed(boolean allow) {
      localAllowed = allow;
   }

   public Node getNode() {
      return this.node;
   }

   /**
    * True only before channelActive has stored the channel.
    */
   public boolean hasNoChannel() {
      return this.channel == null;
   }

   /**
    * Connects over a socket from a new OioEventLoopGroup, with channels created by
    * ProxyChannelFactory for a direct connection. It blocks until the connect completes and
    * rethrows the failure cause if the connect fails.
    */
   public static NetworkManager connectTcp(InetAddress address, int port) {
      Proxy proxy = Proxy.NO_PROXY;
      if(!isLocalAllowed()) {
         ;
      }

      NetworkManager manager = new NetworkManager(ConnectionState.OUTBOUND);
      ((Bootstrap)((Bootstrap)((Bootstrap)(new Bootstrap()).group(new OioEventLoopGroup())).handler(new PipelineInitializer(manager))).channelFactory(new ProxyChannelFactory(proxy))).connect(address, port).syncUninterruptibly();
      return manager;
   }

   /**
    * Per-tick work: send whatever was queued, let a PacketHandler visitor run its own tick, then
    * flush the channel.
    */
   public void tick() {
      this.flushPending();
      if(this.visitor instanceof PacketHandler) {
         ((PacketHandler)this.visitor).tick();
      }

      this.channel.flush();
   }

   /**
    * Flushing the queue before writing keeps packets queued earlier ahead of this one; with no
    * open channel the packet is queued with no listeners.
    */
   public void send(Packet packet) {
      if(this.channel != null && this.channel.isOpen()) {
         this.flushPending();
         this.sendPacket(packet, (GenericFutureListener[])null);
      } else {
         this.pendingWrites.add(new ListenerHolder(packet, (GenericFutureListener[])null));
      }

   }

   public boolean isChannelOpen() {
      return this.channel != null && this.channel.isOpen();
   }

   public SocketAddress getRemoteAddress() {
      return this.remoteAddress;
   }

   /**
    * A threshold of zero or more installs or updates both compression stages, while a negative one
    * removes both. For example, 256 updates the existing handlers in place or adds new ones, and
    * -1 removes whichever handlers are present. pipeline().get returns null for a missing name, so
    * the instanceof test also covers absence.
    */
   public void setCompressionThreshold(int threshold) {
      long key = seed ^ (0xf79b1c97d681189eL ^ 0xf79b06bbef0119feL);
         if(threshold >= 0) {
            if(this.channel.pipeline().get(decompressLookupName(2146704816 ^ 2146718457, 0xf5b435bcdedbf418L ^ 0xb066de0007dbd553L ^ key)) instanceof CompressionDecoder) {
               ((CompressionDecoder)this.channel.pipeline().get(decompressTargetName(-936455246 ^ -936469747, 0x9e934a239e464701L ^ 0x98bed764c50c61b1L ^ key))).setCompressionThreshold(threshold);
            } else {
               // Added before a named handler so that decompression runs at a fixed position
               // relative to it.
               this.channel.pipeline().addBefore(decompressBaseName(356147275 ^ 356141571, 0xa524a94025b78e4L ^ 0x15c0eeb25d65bca5L ^ key), decompressHandlerName(-1815793820 ^ -1815779365, 0xae11be62e3e0df9fL ^ 0xa83c2325b8aaf92fL ^ key), new CompressionDecoder(threshold));
            }

            if(this.channel.pipeline().get(compressLookupName(-993686379 ^ -993661156, 0x57c18b1daa325357L ^ 0x69f56b6a16fd5edfL ^ key)) instanceof CompressionEncoder) {
               ((CompressionEncoder)this.channel.pipeline().get(compressTargetName(1196434475 ^ 1196453012, 0xd636366ff7d11267L ^ 0xd01bab28ac9b34d7L ^ key))).setThreshold(threshold);
            } else {
               this.channel.pipeline().addBefore(compressBaseName(-1578668837 ^ -1578679603, 0x4fc32622a768c5ebL ^ 0x757a0dc7e2fb85f7L ^ key), compressHandlerName(151054124 ^ 151059896, 0xe92752d1e8ae7e25L ^ 0xa8ef4bf5dcac8aa5L ^ key), new CompressionEncoder(threshold));
            }
         } else {
            if(this.channel.pipeline().get(decompressCheckName(-888391592 ^ -888377113, 0xbbc04c7962c589d9L ^ 0xbdedd13e398faf69L ^ key)) instanceof CompressionDecoder) {
               this.channel.pipeline().remove(decompressRemoveName(-1721128251 ^ -1721113990, 0x8b598f9f549ec89fL ^ 0x8d7412d80fd4ee2fL ^ key));
            }

            if(this.channel.pipeline().get(compressCheckName(-191607497 ^ -191604829, 0xfa84c770a92ac02bL ^ 0xbb4cde549d2834abL ^ key)) instanceof CompressionEncoder) {
               this.channel.pipeline().remove(compressRemoveName(-1374520581 ^ -1374527377, 0xb48529429145a6e0L ^ 0xf54d3066a5475260L ^ key));
            }
         }

   }

   /**
    * Computes the state the packet belongs to and compares it with the channel attribute. On a
    * mismatch, auto-read is paused so no inbound data is decoded under the old state until
    * setState switches the attribute and turns reading back on.
    */
   private void sendPacket(Packet packet, GenericFutureListener[] listeners) {
      long key = seed ^ (0xcfd237beb2bdd346L ^ 0xcfd2424583938d95L);
      ChannelState state = ChannelState.fromPacket(packet);
      ChannelState current = (ChannelState)this.channel.attr(stateKey).get();
      if(current != state) {
         logger.debug(stateMismatchMessage(1021438025 ^ 1021418462, 0xc450e430b487e4beL ^ 0x8d25ed814d11a69eL ^ key));
         this.channel.config().setAutoRead(false);
      }

      // Pipeline state and writes are touched only on the channel's event loop thread.
      if(this.channel.eventLoop().inEventLoop()) {
         if(state != current) {
            this.setState(state);
         }

         // writeAndFlush returns the write's future; caller listeners are attached to it first.
         ChannelFuture listener = this.channel.writeAndFlush(packet);
         if(listeners != null) {
            listener.addListeners(listeners);
         }

         // FIRE_EXCEPTION_ON_FAILURE sends a failed write through the pipeline's exception path,
         // which reaches exceptionCaught and disconnects.
         listener.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
      } else {
         // From any other thread, the packet, both states and the listeners are handed to a task
         // that runs on the event loop.
         this.channel.eventLoop().execute(new ChannelWriteTask(this, state, current, packet, listeners));
      }

   }

   protected void channelRead0(ChannelHandlerContext context, Object packet) {
      // Every inbound message is cast to Packet, so the pipeline must decode to Packet instances
      // before this handler.
      this.handlePacket(context, (Packet)packet);
   }

   /**
    * Acts only once a channel existed and has since closed. The stored disconnect reason is
    * preferred; without one, a fallback TextMessage goes to the visitor if a visitor is set.
    */
   public void handleClose() {
      long key = seed ^ (0x134a37dca6792e19L ^ 0x134a2c5bb6f3f1ceL);
      if(!this.hasNoChannel()) {
         if(!this.isChannelOpen()) {
            if(!this.closing) {
               this.closing = true;
               if(this.getNode() != null) {
                  this.getVisitor().visit(this.getNode());
               } else if(this.getVisitor() != null) {
                  this.getVisitor().visit(new TextMessage(closeFallbackMessage(-834603066 ^ -834626985, 0x5dae30db10a7ba1fL ^ 0x5889f0c242416739L ^ key)));
               }

            }
         }
      }
   }

   /**
    * Runs when the connection opens: it records the channel and its peer address, then enters the
    * INITIAL state, which also turns auto-read on.
    */
   @Override
   public void channelActive(ChannelHandlerContext context) throws Exception {
      super.channelActive(context);
      this.channel = context.channel();
      this.remoteAddress = this.channel.remoteAddress();

      try {
         this.setState(ChannelState.INITIAL);
      } catch (Throwable error) {
         logger.fatal(error);
      }

   }

   public boolean isEncrypted() {
      return this.encrypted;
   }

   /**
    * Logs the cause at debug level with the peer address, then disconnects with a ChatMessage
    * whose single argument is a prefix followed by the cause's toString.
    */
   public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
      long key = seed ^ (0x40a95a20694bdb2fL ^ 0x40a91c1b26c08992L);
      logger.debug(exceptionLogPrefix(-1760518704 ^ -1760514049, 0x9eeb42da48b8f323L ^ 0x88112d15b6e0fcc4L ^ key) + this.getRemoteAddress(), cause);
      String disconnectMessage = exceptionReasonKey(-233727067 ^ -233726818, 0x7885da092fbda16L ^ 0x7ee75acc2eb060fcL ^ key);
      Object[] arguments = new Object[1];
      arguments[0] = exceptionReasonPrefix(-588347454 ^ -588345909, 0x8f78312764c9d834L ^ 0x9dfd3e6756676fe8L ^ key) + cause;
      this.disconnect(new ChatMessage(disconnectMessage, arguments));
   }

   public TagVisitor getVisitor() {
      return this.visitor;
   }

   /**
    * Reading resumes only when setState turns auto-read back on.
    */
   public void stopReading() {
      this.channel.config().setAutoRead(false);
   }

   /**
    * Static accessor that lets same-package code reach the channel; it returns null before
    * activation.
    */
   static Channel channelOf(NetworkManager networkManager) {
      return networkManager.channel;
   }

   /**
    * Counterpart to the pause in sendPacket: writing the new state and re-enabling auto-read go
    * together, so inbound reading resumes under the new state.
    */
   public void setState(ChannelState state) {
      long key = seed ^ (0xdb40010a1048411cL ^ 0xdb402b3096816228L);
      this.channel.attr(stateKey).set(state);
      this.channel.config().setAutoRead(true);
      logger.debug(stateSetMessage(-663634634 ^ -663622528, 0x2fa064b2aac70a96L ^ 0x203b06866ef99767L ^ key));
   }

   /**
    * Each queued packet goes through sendPacket, so state switching and listeners apply as for a
    * direct send. Because the queue is concurrent, packets added by other threads during the drain
    * are also sent before the loop ends.
    */
   private void flushPending() {
      if(this.channel != null && this.channel.isOpen()) {
         while(!this.pendingWrites.isEmpty()) {
            ListenerHolder target = (ListenerHolder)this.pendingWrites.poll();
            this.sendPacket(ListenerHolder.getTarget(target), ListenerHolder.getListeners(target));
         }

      }
   }

   public static boolean isLocalAllowed() {
      return localAllowed;
   }

   /**
    * ArrayUtils.add inserts the single listener at index 0, so it is attached to the write future
    * before the others.
    */
   public void sendPacketWithListener(Packet packet, GenericFutureListener listener, GenericFutureListener[] listeners) {
      if(this.channel != null && this.channel.isOpen()) {
         this.flushPending();
         this.sendPacket(packet, (GenericFutureListener[])((GenericFutureListener[])ArrayUtils.add(listeners, 0, listener)));
      } else {
         this.pendingWrites.add(new ListenerHolder(packet, (GenericFutureListener[])((GenericFutureListener[])ArrayUtils.add(listeners, 0, listener))));
      }

   }

   /**
    * Validate.notNull throws before anything is logged or assigned, so a null visitor leaves the
    * old one in place.
    */
   public void setVisitor(TagVisitor visitor) {
      long key = seed ^ (0x70d85b82bd421af0L ^ 0x70d8109ff83a6c17L);
      Validate.notNull(visitor, visitorNullMessage(2115206600 ^ 2115191397, 0x452c8bf64573ad1aL ^ 0x109af1a3b6350b3dL ^ key), new Object[0]);
      logger.debug(visitorSetMessage(-807851349 ^ -807844207, 0xae8e0f6119283b29L ^ 0xf054c89620804e86L ^ key), new Object[]{this, visitor});
      this.visitor = visitor;
   }

   // Decrypts one pooled string on first use, using a per-thread cipher set.
   private static String decryptString(int index, long key) {
      try {
         // The slot mixes the caller's index with the low 15 bits of the key and a fixed mask; the
         // result must fall within the 22-entry pool.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 0x6A8F;
         // Two threads that miss at the same moment each decrypt the entry and store the same
         // text.
         if(decryptedStrings[slot] == null) {
            Object[] ciphers;
            try {
               // Cipher instances hold state between init and doFinal, so each thread gets its own
               // set, keyed by thread id.
               Long threadId = Thread.currentThread().getId();
               ciphers = (Object[])threadCiphers.get(threadId);
               if(ciphers == null) {
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            // The key bytes are laid out big-endian exactly as in the static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The per-thread cipher is re-initialized on every miss because the key can differ
            // between calls.
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // Turns the pooled string back into its raw ciphertext bytes, one byte per char.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = unpackChars(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Replaces the call site's target with a constant holding the decrypted string.
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The int and the long are the call site's own arguments, gathered into the array by the
      // collector installed in bootstrap.
      String value = decryptString((Integer)arguments[0], (Long)arguments[1]);
      // The constant ignores its two arguments through dropArguments, which keeps the
      // (int,long)String type, so later calls return the cached value without decrypting.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = int.class;
      parameterTypes[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
      return value;
   }

   /**
    * Builds a call site of the requested type whose first target is resolveString with lookup,
    * site and name bound in front and the call's arguments collected into an Object[].
    * explicitCastArguments adapts the Object return to the site's type. The first invocation then
    * replaces that target with a constant.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[3];
         bound[0] = lookup;
         bound[1] = site;
         bound[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
      } catch (Exception e) {
         // Failure here is turned into an unchecked exception whose message includes the site's
         // name and type.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      return site;
   }

   // Throws a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked after erasure, so the original throwable propagates unchanged and
      // the declared return value is never produced.
      throw (T)thrown;
   }

   // Each of the following resolves one pooled string through its own lazily linked call site.
   private static String networkMarkerName(int index, long key) {
      // Cell 0 caches this accessor's call site; the first successful link is reused on later
      // calls.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if(linked == null) {
         try {
            // site invokes the bootstrap handle with a lookup, an empty name and the
            // (int,long)String type, and checks that the returned site has that type.
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored as well, so every later call rethrows the same error
            // instead of linking again.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the exact (int,long)String signature; the int and long parameters
         // and the String cast supply it.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, unchanged.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to the bootstrap method that every accessor shares. Reflective
    * lookup failures are converted into the matching LinkageError and cached.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(NetworkManager.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrap's parameters: a Lookup, a name and the requested MethodType, returning a
    * CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The signature of every string accessor: an int index and a long key, returning String.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String packetMarkerName(int index, long key) {
      // Same linking pattern as networkMarkerName, using cell 2.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stateKeyName(int index, long key) {
      // Cell 3; resolves the name for stateKey during static initialization.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String inactiveReasonKey(int index, long key) {
      // Cell 4; resolves the reason key used when the channel goes inactive.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptBaseName(int index, long key) {
      // Cells 5–8 serve the four names that enableEncryption uses to place its cipher handlers.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptHandlerName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String encryptBaseName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String encryptHandlerName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressLookupName(int index, long key) {
      // Cells 9–16 serve the names that setCompressionThreshold looks up or inserts when the
      // threshold is zero or more.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressTargetName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressBaseName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressHandlerName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressLookupName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressTargetName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressBaseName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressHandlerName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressCheckName(int index, long key) {
      // Cells 17–20 serve the names checked and removed when the threshold is negative.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decompressRemoveName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(18);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressCheckName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(19);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String compressRemoveName(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(20);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String stateMismatchMessage(int index, long key) {
      // Cell 21; resolves the debug message that sendPacket logs on a state mismatch.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(21);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String closeFallbackMessage(int index, long key) {
      // Cell 22; resolves the fallback close text used when no disconnect reason was recorded.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(22);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String exceptionLogPrefix(int index, long key) {
      // Cells 23–25 serve the log prefix, reason key and reason prefix used by exceptionCaught.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(23);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String exceptionReasonKey(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(24);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String exceptionReasonPrefix(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(25);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle resolverHandle() {
      // Cell 26 caches the handle to resolveString that bootstrap binds into each new call site.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(26);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, MethodHandles.lookup().findStatic(NetworkManager.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(26, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches resolveString: lookup, site, name and the collected arguments, returning Object.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stateSetMessage(int index, long key) {
      // Cells 27–29 serve the setState log message and the two visitor messages.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(27);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String visitorNullMessage(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(28);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String visitorSetMessage(int index, long key) {
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(29);
      if(linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * A write-once cell per linked item, holding either the linked value or the LinkageError from
    * the failed attempt. The shared array has 30 slots, one for each accessor and handle above.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(30);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first thread to finish linking wins; every caller then
       * returns whatever the slot holds, which may be another thread's result.
       */
      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(index);
      }

      /**
       * A stored error is thrown on every call, so a failed link keeps failing and is never
       * retried.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap handle with the given arguments and requires a CallSite whose target
       * type equals args[2], the requested MethodType. Errors pass through unchanged; any other
       * throwable, including the ClassCastException and WrongMethodTypeException raised here, is
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrapMethod, Object... args) {
         Object result;
         try {
            result = bootstrapMethod.invokeWithArguments(args);
            if(!(result instanceof CallSite)) {
               throw new ClassCastException();
            }

            if(!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return result;
      }

      /**
       * Requires a handle with at least two parameters whose first is Lookup; its result passes
       * through identity on the class in args[2], which converts the value to that type. Non-Error
       * failures are wrapped in BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrapMethod, Object... args) {
         try {
            if(bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the LinkageError the JVM would raise for it. A LinkageError
       * cause is returned directly; otherwise, for example, NoSuchMethodException becomes
       * NoSuchMethodError with the same message, IllegalAccessException becomes
       * IllegalAccessError, and other exceptions become IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if(cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            IncompatibleClassChangeError fault = new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException) {
               fault = new IllegalAccessError(cause.getMessage());
            }

            if(cause instanceof NoSuchMethodException) {
               fault = new NoSuchMethodError(cause.getMessage());
            }

            if(cause instanceof NoSuchFieldException) {
               fault = new NoSuchFieldError(cause.getMessage());
            }

            // The cause chain keeps the deepest available cause: the exception's own cause, or the
            // exception itself when it has none.
            fault.initCause(cause.getCause() == null?cause:cause.getCause());
            return fault;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
         // The same unchecked-cast rethrow as rethrow in the outer class, letting accessors throw
         // any target exception while declaring none.
         throw (T)cause;
      }
   }
}
