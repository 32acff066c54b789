/*
 * Renders a creeper's held item stack as floating copies; the copy count grows with stack size,
 * and the group bobs and may spin. render sets GL state and pushes a matrix, prepareLayer
 * positions that matrix and returns the copy count, and the loop either scatters half-size copies
 * or stacks flat copies along z. The matrix and GL state are undone before the base renderer runs.
 */
package app.strings;

import java.util.Random;

public class LayeredMobRenderer extends Renderer2<Creeper> {
	private final LayerPipeline layerRenderer;
	/**
	 * Reseeded to the same value on every render, so the scattered offsets are identical each
	 * frame and the copies do not jitter.
	 */
	private Random random = new Random();
	
	public LayeredMobRenderer(EntityRenderManager renderPipeline, LayerPipeline layerRenderer) {
		super(renderPipeline);
		
		this.layerRenderer = layerRenderer;
		
		shadowSize = 0.15F;
		shadowOpaque = 0.75F;
	}
	
	@Override
	protected ResourceIdentifier getTexture(Creeper entity) {
		return TileMap2.rootKey;
	}
	
	/**
	 * Maps stack size to a copy count: above 48 gives 5, 33..48 gives 4, 17..32 gives 3, 2..16
	 * gives 2, and 1 or less gives 1. A count of 20 yields 3.
	 */
	private int getScaleStep(ItemStack item) {
		int step = 1;
		
		if(item.count > 48) {
			step = 5;
		} else if(item.count > 32) {
			step = 4;
		} else if(item.count > 16) {
			step = 3;
		} else if(item.count > 1) {
			step = 2;
		}
		
		return step;
	}
	
	private int prepareLayer(Creeper entity, double x, double y, double z, float partialTicks, Resolver2 layer) {
		ItemStack stack = entity.getStack();
		Item item = stack.getItem();
		
		// No item means zero copies, so the render loop is skipped while its outer push and pop
		// still pair up.
		if(item == null) {
			return 0;
		}
		
		boolean blockLayer = layer.isReady();
		int layerNum = getScaleStep(stack);
		float scale = 0.25F;
		
        // Height bob between 0 and 0.2, driven by health plus partial ticks and phase-shifted by
        // the entity's rotation.
        float bobOffset = MathUtil.sin(((float)entity.getHealth() + partialTicks) / 10.0F + entity.rotation) * 0.1F + 0.1f;
        
        GlStateManager.translate((float) x, (float) y + bobOffset + scale, (float) z);
        
        if(blockLayer || 
        		GameClient.getInstance().player != null && GameClient.getInstance().player.isSneaking()) {
            GlStateManager.rotate((((float)entity.getHealth() + partialTicks) / 20.0F + entity.rotation) * (180F / (float)Math.PI), 0F, 1F, 0F);
        }

        if(!blockLayer) {
            // Pulls flat copies back by half their total spread so the stack is centred. With 3
            // copies it moves -0.046875 in z, and the loop's 0.046875 steps then place the copies
            // at -0.046875, 0 and 0.046875.
            GlStateManager.translate(
            		-0f * (float)(layerNum - 1) * 0.5F, 
            		-0f * (float)(layerNum - 1) * 0.5F, 
            		-0.046875f * (float)(layerNum - 1) * 0.5F);
        }
        
        GlStateManager.color(1, 1, 1, 1);
        
        return layerNum;
	}

	@Override
	public void render(Creeper entity, double x, double y, double z, float partialTicks, float partialTicks2) {
		ItemStack stack = entity.getStack();
		
		Random random = this.random;
        random.setSeed(187L);
        
        boolean renderMainLayer = false;
        
        // Blur mipmapping is switched off only when binding succeeded, and that flag decides
        // whether it is restored afterwards.
        if(bindEntityTexture(entity)) {
            ((AbstractTexture) GameClient.getInstance().getTextureManager().getTexture(getTexture(entity))).setBlurMipmap(false, false);
            renderMainLayer = true;
        }

        GlStateManager.enableRescaleNormal();
        GlStateManager.alphaFunc(516, 0.1F);
        GlStateManager.disableLighting();
        GlStateManager.blendFuncSeparate(770, 771, 1, 0);
        
        GlStateManager.pushMatrix();
        
        Resolver2 layer = layerRenderer.getRenderer().resolve(stack);

        int scaleStep = prepareLayer(entity, x, y, z, partialTicks2, layer);
        
        for(int i = 0; i < scaleStep; ++i) {
        	if(layer.isReady()) {
                GlStateManager.pushMatrix();
                
                if(i > 0) {
                    float offsetX = (random.nextFloat() * 2.0F - 1.0F) * 0.15F;
                    float offsetY = (random.nextFloat() * 2.0F - 1.0F) * 0.15F;
                    float offsetZ = (random.nextFloat() * 2.0F - 1.0F) * 0.15F;
                    GlStateManager.translate(offsetX, offsetY, offsetZ);
                }
                
                GlStateManager.scale(0.5F, 0.5F, 0.5F);

                layerRenderer.renderModelWithEffects(stack, layer);

                GlStateManager.popMatrix();
        	} else {
        		layerRenderer.renderModelWithEffects(stack, layer);
        		
        		GlStateManager.translate(0.0F, 0.0F, 0.09375F * 0.5F);
        	}
        }
        
        GlStateManager.popMatrix();
        
        GlStateManager.disableRescaleNormal();
        GlStateManager.enableLighting();
        
        bindEntityTexture(entity);
        
        if(renderMainLayer) {
            ((AbstractTexture) GameClient.getInstance().getTextureManager().getTexture(getTexture(entity))).restoreLastBlurMipmap();
        }
        
        super.render(entity, x, y, z, partialTicks, partialTicks2);
	}
}
