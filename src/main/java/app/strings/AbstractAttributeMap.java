/*
 * Keeps one attribute instance per registered attribute, found by name through byName or by the
 * attribute object through byAttribute, and records each registered attribute under every one of
 * its ancestors in descendants. Subclasses supply the instance type through createInstance, which
 * registerAttribute calls once for each attribute it accepts. applyModifiers and removeModifiers
 * send batches of modifiers, keyed by attribute name, to the matching instances. The static
 * initializer builds the duplicate-name message by DES-decrypting bytes with a key derived from a
 * seed, and any failure there stops class initialization.
 */
package app.strings;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractAttributeMap {

    /**
     * registerAttribute writes both indexes together, so each maps to the same instances; byName
     * is a CaseInsensitiveMap keyed by attribute name.
     */
    protected final Map byName;
    protected final Map byAttribute;
    /**
     * Maps an ancestor attribute to each registered attribute below it at any depth, not only to
     * its direct children.
     */
    protected final Multimap descendants;
    private static final long seed;
    private static final String alreadyRegisteredMessage;

    
	public IAttributeInstance getInstance( IAttribute attribute )
    {
        return (IAttributeInstance) this.byAttribute.get( attribute );
    }
	
	public Collection getAllInstances()
    {
        return this.byName.values();
    }
	
	public void applyModifiers( Multimap modifiers )
    {
        Iterator iterator = modifiers.entries().iterator();

        while ( iterator.hasNext() )
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            IAttributeInstance instance = this.getInstanceByName( (String) entry.getKey() );

            if ( instance != null )
            {
                // Removing first lets a modifier that is already on the instance be applied again
                // without hitting the duplicate-UUID check in addModifier. Names with no
                // registered instance are skipped.
                instance.removeModifier( (Profile2) entry.getValue() );
                instance.addModifier( (Profile2) entry.getValue() );
            }
        }
    }
	
	public void removeModifiers( Multimap modifiers )
    {
        Iterator iterator = modifiers.entries().iterator();

        while ( iterator.hasNext() )
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Entries whose name has no registered instance are ignored.
            IAttributeInstance instance = this.getInstanceByName( (String) entry.getKey() );

            if ( instance != null )
            {
                instance.removeModifier( (Profile2) entry.getValue());
            }
        }
    }
	
	protected abstract IAttributeInstance createInstance( IAttribute attribute );

	public AbstractAttributeMap()
    {
        this.byName = new CaseInsensitiveMap();
        this.byAttribute = Maps.newHashMap();
        this.descendants = HashMultimap.create();
    }
	
	public IAttributeInstance registerAttribute( IAttribute attribute )
    {
        // The name check runs before createInstance, so a rejected attribute never gets an
        // instance and both maps stay unchanged.
        if ( this.byName.containsKey( attribute.getName() ) )
        {
            throw new IllegalArgumentException( alreadyRegisteredMessage );
        }
        else
        {
        	IAttributeInstance instance = this.createInstance( attribute );
            this.byName.put( attribute.getName(), instance );
            this.byAttribute.put( attribute, instance );

            // Walks the whole parent chain: for C, whose parent is B, whose parent is A,
            // descendants gains B→C and A→C.
            for ( IAttribute parent = attribute.getParent(); parent != null; parent = parent.getParent() )
            {
                this.descendants.put( parent, attribute );
            }

            return instance;
        }
    }
	
	public IAttributeInstance getInstanceByName( String name )
    {
        return (IAttributeInstance) this.byName.get( name );
    }
	
	/**
	 * Hook that instances call from markDirty whenever their value has to be recomputed; this
	 * default does nothing.
	 */
	public void onInstanceChanged( IAttributeInstance instance ){};
	
	// Decodes bytes in the modified UTF-8 form into a string
	private static String decodeModifiedUtf8(final byte[] bytesIn) {
		int i = 0;
		final int ceil = bytesIn.length;
		final char[] dst = new char[ceil];
		int j = 0;
		int k = 0;
		// A byte below 0xC0 becomes one char. A 0xC0–0xDF lead byte takes one continuation byte,
		// so C3 A9 gives (3 << 6) | 0x29 = 0xE9. A three-byte lead is skipped unless two bytes
		// follow it. There are never more chars than input bytes, so a dst array sized to the byte
		// count is large enough.
		while (i < ceil) {
			final int currentByte = ((int) (bytesIn[i])) & 0x000000ff;
			if (currentByte < 0x000000c0) {
				dst[j++] = (char) currentByte;
			} else if (currentByte < 0x000000e0) {
				dst[j++] = (char) ((currentByte & 0x0000001f) << 0x00000006
						| (bytesIn[++i] & 0x0000003f));
			} else if (i < ceil - 2) {
				dst[j++] = (char) ((currentByte & 0x0000000f) << 0x0000000c
						| (bytesIn[++i] & 0x0000003f) << 0x00000006 | (bytesIn[++i] & 0x0000003f));
			}
			++i;
		}
		return new String(dst, k, j);
	}

	// Spreads the 64-bit value over the eight key bytes, most significant first
	private static final void decodeKey(final long keySource, final byte[] key) {
		key[0] = (byte) (keySource >>> 56);
		for (int i = 1; i < 8; ++i) {
			// Shifting left by i*8 drops the higher bytes, then >>> 56 keeps byte i, so
			// 0x0102030405060708 yields the bytes 01 through 08.
			key[i] = (byte) (keySource << i * 8 >>> 56);
		}
	}

	static {
		try {
			// Derives a 64-bit seed and XORs it with two constants to form the DES key, then
			// decrypts in CBC mode with an all-zero IV. The decoded text becomes the interned
			// duplicate-name message.
			long n = seed = Bootstrap3
					.create(0xca2a2f52c9919ea8L ^ 0x7406fd9f26ca224bL,
							0x2d7141e92bfe1c4L ^ 0x4ff30d0fba2a342dL,
							MethodHandles.lookup().lookupClass())
					.scale(0x74f6d29f925b5a5cL ^ 0x74f615d9a1f26ce7L);
			long keySource = n ^ 0x8dff6cf1e7bf0defL ^ 0x8dff61adc8c59ed3L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[8];
			decodeKey(keySource, key);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(new byte[8]));
			alreadyRegisteredMessage = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable t) {
			// Throwing the original throwable, checked or not, out of the static initializer makes
			// class initialization fail, so the class cannot be used.
			throw rethrow(t);
		}
	}

	/**
	 * The cast to T is erased, so the original throwable propagates unchanged. The compiler infers
	 * T as an unchecked type, so the caller needs no throws clause. The RuntimeException return
	 * type lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}
}
