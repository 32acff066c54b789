package app.strings;

/** An entity with no body of its own to draw: the manager draws its shadow and its name. */
public class ShadowRendererPlaceholder extends Renderer2 {
    public ShadowRendererPlaceholder(EntityRenderManager manager) {
        super(manager);
        this.shadowSize = 0.5F;
    }
}
