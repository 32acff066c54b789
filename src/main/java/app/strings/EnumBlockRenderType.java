package app.strings;

/**
 * How a block is drawn. The first four are the chunk layers that each have their own vertex
 * buffer; blocks also answer with the shape kinds after them.
 */
public enum EnumBlockRenderType {
   SOLID, CUTOUT_MIPPED, CUTOUT, TRANSLUCENT,
   INVISIBLE, MODEL, ENTITY, BLOCK, SPECIAL, OPAQUE, DESTROY, ORDERED;

   public static final EnumBlockRenderType model = MODEL;
}
