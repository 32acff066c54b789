/*
 * Draws the block state a minecart entity carries as a block model at the entity's render
 * position, textured from the shared atlas key. It stops early if there is no block, if that state
 * is the same object as the world's state at the entity's block position, or if the block
 * factory's meta is anything but 3. Only the drawn case reaches the base renderer.
 */
package app.strings;

public class BlockRenderer extends Renderer2<MinecartEntity> {
	public BlockRenderer(EntityRenderManager renderPipeline) {
		super(renderPipeline);
		
        shadowSize = 0.5F;
	}
	
	@Override
	protected ResourceIdentifier getTexture(final MinecartEntity entity) {
		return TileMap2.rootKey;
	}
	
	@Override
	public void render(MinecartEntity entity, double x, double y, double z, float partialTicks, float partialTicks2) {
        Table block = entity.getDisplayedBlock();

        if(block == null) {
            return;
        }
        
        bindTexture(TileMap2.rootKey);
        block = entity.getDisplayedBlock();
        
        Block blockFactory = block.getFactory();
		BlockPos pos = new BlockPos(entity);
		World world = entity.getWorld();
        
        if(block == world.getBlockState(pos)) {
            return;
        }
        
        int blockMeta = blockFactory.getMeta();
        
        if(blockMeta == -1) {
            return;
        }
        
        blockMeta = blockFactory.getMeta();
        
        if(blockMeta == 3) {
            GlStateManager.pushMatrix();
            GlStateManager.translate((float)x, (float)y, (float)z);
            GlStateManager.enableBlend();
            
            Tessellator mesh = Tessellator.getDefault();
            BufferBuilder data = mesh.getData();
            
            data.beginDefault();
            data.setAttributes(StateRegistry.primary);
            // Shifts the block's world coordinates so its base centre lands at the translated
            // origin: for pos (10, 64, -3) the offset is (-10.5, -64, 2.5), so a block spanning x
            // 10..11 ends up at -0.5..0.5.
            data.setOffset(-pos.getX() - 0.5F, -pos.getY(), -pos.getZ() - 0.5F);
            
            EventDispatcher eventPipeline = GameClient.getInstance().getEventDispatcher();
            Resolver2 model = eventPipeline.resolveRequest(block, world, null);

            eventPipeline.getDispatcher().renderBlock(world, model, block, pos, data, false);
            
            // Cleared before drawing so the shift does not stay on the default tessellator's
            // buffer.
            data.setOffset(0, 0, 0);
            mesh.process();
            
    		GlStateManager.disableBlend();
    		GlStateManager.popMatrix();
    		
            super.render(entity, x, y, z, partialTicks, partialTicks2);
        }
	}
}
