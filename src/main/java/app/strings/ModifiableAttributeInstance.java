/*
 * Implements an attribute instance that keeps its modifiers in three indexes, by operation (0, 1,
 * 2), by name and by UUID, which addModifier and removeModifier update together. getValue caches
 * its result and recomputes only after markDirty. Every modification calls markDirty, which also
 * notifies the owning map through onInstanceChanged. The computation folds in the modifiers of
 * this instance and of each ancestor attribute's instance found in the map. The static initializer
 * decrypts the duplicate-UUID message the same way the map class builds its message.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModifiableAttributeInstance implements IAttributeInstance
{
    private final AbstractAttributeMap attributeMap;
    private static final long seed;
    private final IAttribute attribute;
    /**
     * Holds one set for each of the operations 0, 1 and 2, created in the constructor; a lookup
     * with any other operation number returns null.
     */
    private final Map modifiersByOperation = Maps.newHashMap();
    /**
     * Maps a name to the set of modifiers sharing that name; a name's entry is dropped once its
     * set becomes empty.
     */
    private final Map modifiersByName;
    /**
     * Maps a UUID to its modifier; the duplicate check in addModifier and the test in hasModifier
     * both rely on it.
     */
    private final Map modifiersById;
    private double baseValue;
    /**
     * True while cachedValue is stale; it starts true so that the first getValue computes the
     * value.
     */
    private boolean dirty;
    private double cachedValue;
    private static final String duplicateModifierMessage;
    public static boolean assertionsOff;

    /**
     * The base value starts at the attribute's default. The three operation sets are created here
     * because addModifier and removeModifier expect them to exist.
     */
    public ModifiableAttributeInstance( AbstractAttributeMap attributeMap, IAttribute attribute )
    {
        this.modifiersByName = Maps.newHashMap();
        this.modifiersById = Maps.newHashMap();
        this.dirty = true;
        this.attributeMap = attributeMap;
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();

        for ( int operation = 0; operation < 3; ++operation )
        {
            this.modifiersByOperation.put( Integer.valueOf( operation ), Sets.newHashSet() );
        }
    }

    public IAttribute getAttribute() {
		return this.attribute;
	}

    // Gathers the modifiers of this instance and of every parent attribute's instance
    private Collection collectModifiers( int operation )
    {
        // A HashSet merges modifiers that compare equal, so a modifier present on both this
        // instance and an ancestor's instance counts once.
        HashSet modifiers = Sets.newHashSet( this.getModifiersByOperation( operation ) );

        for ( IAttribute parent = this.attribute.getParent(); parent != null; parent = parent.getParent() )
        {
            // Ancestors with no instance in the map are skipped.
            IAttributeInstance parentInstance = this.attributeMap.getInstance( parent );

            if ( parentInstance != null )
            {
                modifiers.addAll( parentInstance.getModifiersByOperation( operation ) );
            }
        }

        return modifiers;
    }

    @Override
	public double getBaseValue() {
		return this.baseValue;
	}

    @Override
	public Collection getModifiersByOperation( int operation )
    {
        return (Collection) this.modifiersByOperation.get( Integer.valueOf( operation ) );
    }

    @Override
	public Collection getAllModifiers()
    {
        HashSet modifiers = Sets.newHashSet();

        for ( int operation = 0; operation < 3; ++operation )
        {
            modifiers.addAll( this.getModifiersByOperation( operation ) );
        }

        return modifiers;
    }

    @Override
	public Profile2 getModifier( UUID uuid )
    {
        return (Profile2) this.modifiersById.get( uuid );
    }

    @Override
	public boolean hasModifier( Profile2 modifier )
    {
        // Only the UUID is compared, so a different modifier object with the same UUID counts as
        // present.
        return this.modifiersById.get( modifier.getUuid() ) != null;
    }

    @Override
	public void removeModifier( Profile2 modifier )
    {
        // Removing from every operation set means the modifier's level does not need to be known;
        // removing an absent modifier only marks the instance dirty.
        for ( int operation = 0; operation < 3; ++operation )
        {
            ( (Set) this.modifiersByOperation.get( Integer.valueOf( operation ) ) ).remove( modifier );
        }

        Set sameName = (Set) this.modifiersByName.get( modifier.getName() );

        if ( sameName != null )
        {
            sameName.remove( modifier );

            if ( sameName.isEmpty() )
            {
                this.modifiersByName.remove( modifier.getName() );
            }
        }

        this.modifiersById.remove( modifier.getUuid() );
        this.markDirty();
    }

    @Override
	public void removeAllModifiers()
    {
        Collection modifiers = this.getAllModifiers();

        if ( modifiers != null )
        {
            // Iterates over a list copy so that removeModifier can change the sets during the
            // loop. Each removal calls markDirty, so the map is notified once per modifier.
            Iterator iterator = Lists.newArrayList( modifiers ).iterator();

            while ( iterator.hasNext() )
            {
                Profile2 modifier = (Profile2) iterator.next();
                this.removeModifier( modifier );
            }
        }
    }

    @Override
	public double getValue() {
		// Repeated calls with no change in between return the cached result without recomputing.
		if (dirty) {
		      cachedValue = computeValue();
		      dirty = false;
		    }
		return cachedValue;
	}

    @Override
	public void setBaseValue( double value )
    {
        // Setting the same value skips markDirty; NaN never equals itself, so setting NaN always
        // marks the instance dirty.
        if ( value != this.getBaseValue() )
        {
            baseValue = value;
            this.markDirty();
        }
    }

    protected void markDirty()
    {
        dirty = true;
        // Calls the owning map's hook; AbstractAttributeMap's default does nothing, so only
        // subclasses react.
        attributeMap.onInstanceChanged( this);
    }

    @Override
	public void addModifier( Profile2 modifier )
    {
        // Duplicates are judged by UUID alone; the name index may hold several modifiers with the
        // same name.
        if ( this.getModifier( modifier.getUuid() ) != null )
        {
            throw new IllegalArgumentException( duplicateModifierMessage );
        }
        else
        {
            Object sameName = (Set) this.modifiersByName.get( modifier.getName() );

            if ( sameName == null )
            {
                sameName = Sets.newHashSet();
                this.modifiersByName.put( modifier.getName(), sameName );
            }

            ( (Set) this.modifiersByOperation.get( Integer.valueOf( modifier.getLevel() ) ) ).add( modifier );
            ( (Set) sameName ).add( modifier );
            this.modifiersById.put( modifier.getUuid(), modifier );
            this.markDirty();
        }
    }

    // Operation 0 adds to the base, 1 adds a multiple of that sum, 2 multiplies the total
    private double computeValue()
    {
        // Example: base 10 with an operation-0 weight of 2 gives 12. An operation-1 weight of 0.5
        // adds 12 × 0.5, for 18. An operation-2 weight of 0.1 multiplies by 1.1, for 19.8, which
        // is then passed through sanitizeValue.
        double base = this.getBaseValue();
        double amount;

        // The loop update runs after each body, so each fetched weight is added exactly once.
        for ( Iterator additions = this.collectModifiers( 0 ).iterator(); additions.hasNext(); base += amount )
        {
            Profile2 addition = (Profile2) additions.next();
            amount = addition.getWeight();
        }

        double result = base;
        double weight;
        Iterator iterator;
        Profile2 modifier;

        // Each operation-1 weight scales the same post-addition base rather than the running
        // result, so two 0.5 weights on a base of 12 give 24, not 27.
        for ( iterator = this.collectModifiers( 1 ).iterator(); iterator.hasNext(); result += base * weight )
        {
            modifier = (Profile2) iterator.next();
            weight = modifier.getWeight();
        }

        // Operation-2 weights compound: two 0.1 weights multiply by 1.1 twice, 1.21 overall.
        for ( iterator = this.collectModifiers( 2 ).iterator(); iterator.hasNext(); result *= 1.0D + weight )
        {
            modifier = (Profile2) iterator.next();
            weight = modifier.getWeight();
        }

        return this.attribute.sanitizeValue( result );
    }

	// Decodes bytes in the modified UTF-8 form into a string
	private static String decodeModifiedUtf8(final byte[] bytesIn) {
		int i = 0;
		final int ceil = bytesIn.length;
		final char[] dst = new char[ceil];
		int j = 0;
		// Works like the decoder in AbstractAttributeMap: one, two or three bytes per char, with a
		// three-byte lead skipped when fewer than two bytes follow it.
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
		return new String(dst, 0, j);
	}

	// Spreads the 64-bit value over the eight key bytes, most significant first
	private static final void decodeKey(final long keySource, final byte[] key) {
		key[0] = (byte) (keySource >>> 56);
		for (int i = 1; i < 8; ++i) {
			// Byte i is isolated by shifting it to the top and then down, most significant byte
			// first.
			key[i] = (byte) (keySource << i * 8 >>> 56);
		}
	}

	static {
		try {
			// As in AbstractAttributeMap, a DES key derived from a seed decrypts the bytes that
			// become the interned duplicate-UUID message; any failure stops class initialization.
			long n = seed = Bootstrap3
					.create(0xfda66a16c4b89e76L ^ 0x316522330650811aL,
							0xc3c38c1e67fad5deL ^ 0x55fd55c5d1e4de72L,
							MethodHandles.lookup().lookupClass())
					.scale(0x7296c1db16642b44L ^ 0x7296fee275b70ec2L);
			long keySource = n ^ 0x417c820eba3a729cL ^ 0x417cc46a43aebd6bL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[8];
			decodeKey(keySource, key);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(new byte[8]));
			duplicateModifierMessage = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The erased cast lets checked throwables pass without a throws clause; the RuntimeException
	 * return type lets callers write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
