/*
 * Maps items to resolved entries from a ResolverProvider, keyed by item id and metadata. register
 * stores the declared Response and its resolved form under the same key, and rebuild clears the
 * resolved map and resolves the declarations again. resolve first tries the stored entry, then a
 * Resolver registered for the item, then the provider's default from getResolver. lookup and
 * lookupValue wrap an item in a one-item stack so they go through the same chain.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Set;

public class ProviderRegistry{
  private final Map resolvedEntries = Maps.newHashMap();
  private final ResolverProvider provider;
  private final Map declarations = Maps.newHashMap();
  private final Map resolvers = Maps.newHashMap();
  private static final long cipherKey = Bootstrap3.create(0xde459cd9cbfc523fL ^ 0x78fbbcf626451b0L, 0x7cb5706d96978f53L ^ 0x16dccd0e9e5f805fL, MethodHandles.lookup().lookupClass()).scale(0x1a721320ac674c55L ^ 0x1a722557cb361fd7L);
  
public Resolver2 resolve(ItemStack p)
  {
    long k = (cipherKey ^ 0x212e7eb3184ff833L) ^ 0x212e362bfd4bbc1fL;
    int flag = Flags.current();
    Item item = p.getItem();
    // Damageable stacks use metadata 0 in the key, so every damage value of such an item shares
    // one entry.
    Resolver2 modelresourcelocation = findEntry(item, keyOf(p));
    
    // When Flags.current() is nonzero, the stored entry is returned as found, possibly null, and
    // both fallbacks are skipped.
    if (flag != 0)
    {
      return modelresourcelocation;
    }
    
    if (modelresourcelocation == null)
    {
      Resolver itemmeshdefinition = (Resolver)this.resolvers.get(item);
      
      if (itemmeshdefinition != null)
      {
        modelresourcelocation = this.provider.resolve(itemmeshdefinition.resolve(p));
      }
    }
    
    if (modelresourcelocation == null)
    {
      modelresourcelocation = this.provider.getResolver();
    }
    
    return modelresourcelocation;
  }
  
  protected int keyOf(ItemStack p)
  {
    long k = (cipherKey ^ 0xae402cabd394ee9eL) ^ 0xae4065d8d4068568L;
    if (p.isDamageable())
    {
      return 0;
    }
    return p.getMetadata();
  }

  public ProviderRegistry(ResolverProvider p)
  {
    this.provider = p;
  }

  public void rebuild()
  {
    long k = (cipherKey ^ 0x72e55a390748cb0dL) ^ 0x72e54aea4ca805f5L;
    int flag = Flags.current();
    // Clearing first means the map ends up holding only entries freshly resolved from
    // declarations.
    this.resolvedEntries.clear();
    for (Map.Entry entry : (Set<Map.Entry>) this.declarations.entrySet())
    {
      this.resolvedEntries.put(entry.getKey(), this.provider.resolve((Response)entry.getValue()));
      // A nonzero flag stops after the first declaration, so the others stay absent until register
      // or another rebuild.
      if (flag != 0)
      {
        break;
      }
    }
  }

  protected Resolver2 findEntry(Item p, int i)
  {
    return (Resolver2)this.resolvedEntries.get(makeKey(p, i));
  }

  public TileLayer lookup(Item p)
  {
    return lookupValue(p, 0);
  }

  public ResolverProvider getProvider()
  {
    return this.provider;
  }
  
  private int makeKey(Item p, int i) {
    // Puts the item id in the high 16 bits and the metadata in the low 16; for example, id 3 with
    // metadata 5 gives 0x30005. Keys stay distinct only while metadata fits in 0 to 65535.
    return Item.idOf(p) << 16 | i;
  }

  public void register(Item item, int metadata, Response rl)
  {
    this.declarations.put(makeKey(item, metadata), rl);
    // Resolving at once lets lookups see the entry without a rebuild, and keeping the declaration
    // lets rebuild redo it.
    this.resolvedEntries.put(makeKey(item, metadata), this.provider.resolve(rl));
  }

  public TileLayer lookupValue(Item item, int metadata)
  {
    return resolve(new ItemStack(item, 1, metadata)).getResult();
  }

  public void registerResolver(Item item, Resolver resolver)
  {
    // resolve consults this only when no entry is stored under the stack's key.
    this.resolvers.put(item, resolver);
  }
}
