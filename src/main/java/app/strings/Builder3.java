/*
 * Collects rules for a RuleSet: general rules go in one list, and per-direction rules go in a list
 * holding one list per Direction value, indexed by ordinal. The copying constructor takes the
 * flags of an existing Resolver2, then wraps each of its rules in a Marker2 tied to the given
 * layer, first per direction and then the general ones. build requires a policy and throws a
 * RuntimeException without one. A static initializer prepares that exception's message and the key
 * value before any instance exists.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Builder3{
	private final List             kindRules;
	private final List             rules;
	private boolean              enabled;
	private FallbackSource                context;
					 private static boolean   assertionsOff;
	private TileLayer                  policy;
	private static final String missingpolicy;
	private boolean               strict;
	
	/**
	 * The source's isEnabled value becomes strict and its isReady value becomes enabled, through
	 * the three-argument constructor.
	 */
	public Builder3(Resolver2 source, TileLayer layer){
		this(source.isEnabled(), source.isReady(), source.getSource());
		long heartbeat = key ^ 0x00001d048b6fde16L;
		policy = source.getResult();
		int i = Flags.bits();
		for(Direction kind: Direction.values()){
			try{
				copyRules(source, layer, kind);
				// A non-zero value returns after the first direction's rules are copied, so the
				// remaining directions and copyAll are skipped.
				if(i != 0){
					return;
				}
			}catch(RuntimeException error){
				throw unwrap(error);
			}
		}
		copyAll(source, layer);
	}
	
	private void copyRules(Resolver2 source, TileLayer layer, Direction kind) {
		long beat = key ^ 0x000035331f5950adL;
		// Each of the source's rules for this direction is wrapped with the layer and filed under
		// the same direction.
		for(Callback2 rule: (List<Callback2>) source.findAll(kind)){
			addRule(kind, new Marker2(rule, layer));
		}
		
	}
	
	public Builder3(boolean strict, boolean enabled, FallbackSource context){
		long ticks = key ^ 0x0000467cf0806765L;
		int i = Flags.bits();
		// Both lists are created before the loop, so they exist even when the flag makes the
		// constructor return early.
		rules = Lists.newArrayList();
		kindRules = Lists.newArrayListWithCapacity(6);
		for(Direction kind: Direction.values()){
			try{
				// A list's index equals the Direction ordinal, and addRule relies on this to find
				// a direction's list.
				kindRules.add(Lists.newArrayList());
				// a non-zero flag stops after the first kind and leaves the settings unset
				if(i != 0){
					return;
				}
			}catch(RuntimeException error){
				throw unwrap(error);
			}
		}
		this.strict = strict;
		this.enabled = enabled;
		this.context = context;
	}
	
	public Resolver2 build(){
		long beat = key ^ 0x00000f87d30024aeL;
		try{
			// A missing policy stops the build; the copying constructor and setPolicy are what set
			// one.
			if(policy == null){
				throw new RuntimeException(missingpolicy);
			}
		}catch(RuntimeException error){
			throw unwrap(error);
		}
		return new RuleSet(rules, kindRules, strict, enabled, policy, context);
	}
	
	public Builder3 setPolicy(TileLayer policy){
		this.policy = policy;
		return this;
	}

	public Builder3(Settings3 settings){
		// The settings' two kinds, third kind and category together make up the fallback source.
		this(settings.isOptional(), settings.isStrict(), new FallbackSource(settings.getKindA(), settings.getKindB(), settings.getKindC(), settings.getCategory()));
	}
	
	public Builder3 addRule(Callback2 rule){
		rules.add(rule);
		return this;
	}

	/**
	 * Rules added here apply only to the given direction, whose list is looked up by ordinal.
	 */
	public Builder3 addRule(Direction kind, Callback2 rule){
		((List) kindRules.get(kind.ordinal())).add(rule);
		return this;
	}
	
	private static final long key;
	
	// Derives the DES key and decrypts the message used when no policy is set.
	static{
		try{
			long version = Bootstrap3.create(0x81802123735ec7aeL, 0xac96e4a249f2bea8L, MethodHandles.lookup().lookupClass()).scale(0x0000fa9547c5831bL);
			long value = version ^ 0x00000cbebb393471L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int len = Cipher.DECRYPT_MODE;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The key bytes are the long's eight bytes, high byte first: byte i is the long
			// shifted left by 8i and then down by 56.
			keyBytes[0] = (byte) (value >>> 56);
			for(int i=1;i<keyBytes.length;i++){
				keyBytes[i] = (byte) (value << (8 * i) >>> 56);
			}
			DESKeySpec settings = new DESKeySpec(keyBytes);
			SecretKey operator = factory.generateSecret(settings);
			IvParameterSpec data = new IvParameterSpec(new byte[8]);
			cipher.init(len, operator, data);
			byte[] stored = "".getBytes("ISO-8859-1");
			byte[] bytes = cipher.doFinal(stored);
			int wpos = 0;
			int rpos = 0;
			int m;
			int b2;
			int b3;
			char[] chars = new char[bytes.length];
			// Reads the bytes as one-, two- or three-byte UTF-8-style sequences, where a lead byte
			// below 0xC0 is taken as a single char.
			while(rpos < bytes.length){
				m = 0xFF & bytes[rpos];
				if(m < 0xC0){
					chars[wpos++] = (char) m;
				}else if(m < 0xE0){
						b2 = 0x3F & bytes[++rpos];
						char value1 = (char)((m & 0x1F) << 6 | (b2));
						chars[wpos++] = value1;
				}else if(rpos < bytes.length-2){
					b2 = 0x3F & bytes[++rpos];
					b3 = 0x3F & bytes[++rpos];
					char value1 = (char) ((m & 0x0F) << 12 
					                    |  (b2 & 0x3F) << 6 
						                | (b3));
					chars[wpos++] = value1;
				}
				rpos++;
			}
			// wpos counts the chars written, which can be fewer than the bytes, so only that
			// prefix becomes the string.
			missingpolicy = new String(chars, 0, wpos).intern();
			key = version;
		}catch(Throwable error){
			throw rethrow(error);
		}
	}

	private static RuntimeException unwrap(RuntimeException error){
		// Returns the exception unchanged, so callers can write throw unwrap(e).
		return error;
	}

	private void copyAll(Resolver2 source, TileLayer layer){
		for(Callback2 rule: (List<Callback2>) source.getEntries()){
			addRule(new Marker2(rule, layer));
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws any Throwable, checked or not, without declaring it, through the cast to an
		// unchecked type parameter; the return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
