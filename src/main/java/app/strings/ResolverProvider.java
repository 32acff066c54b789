/*
 * Holds a lookup from keys to resolvers and a default resolver, and replaces both on each reload.
 * onReload builds a fresh lookup from the new content, takes the default from that lookup's
 * ResolverFactory.RESOLVER entry, and only then rebuilds the handler. resolve searches the current
 * lookup and falls back to the default.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.util.Set;

public class ResolverProvider implements ReloadListener {

    public Parent getHandler() {
        return this.handler;
    }

    public Resolver2 resolve(Response key) {

        // When the flag is nonzero, the lookup result is returned as is, even for a null key or a
        // missing entry. When it is zero, both of those cases return the default.
        int i = Flags.nextFlag();

        // a null key always falls back to the default resolver
        if (i != 0 || key != null) {
            
            Resolver2 ref = (Resolver2) this.delegate.get(key);

            if (i != 0 || ref != null) {
                return ref;
            }
        }

        return this.resolver;
    }

    public Resolver2 getResolver() {
        return this.resolver;
    }

    @Override
    public void onReload(ContentProvider com) {
        this.delegate = new ResolverFactory(com, this.engine, this.handler).build();

        Resolver2 ref = (Resolver2) this.delegate.get(ResolverFactory.RESOLVER);

        this.resolver = ref;

        this.handler.rebuild();
    }

    public ResolverProvider(TextureMap owner) {
        this.engine = owner;
        this.handler = new Parent(this);
    }

    public TextureMap getEngine() {
        return this.engine;
    }

    /** The keys the item renderer gives its items' own models, which each reload reads and bakes. */
    public Set getItemModels() {
        return this.itemModels;
    }

    private final Set itemModels = Sets.newHashSet();

    
    private final Parent handler;

    private Resolver2 resolver;

    private final TextureMap engine;

    private KeyedCollection delegate = new KeyedRegistry();
}
