/*
 * A particle that redraws the anchor entity's model sliding from the anchor toward a target entity
 * for three ticks. tick only counts ticks and ends the particle when the count equals lifetime;
 * render does the work each frame, blending from the anchor's current position to the target's
 * frame-interpolated position, raised by offset, using the squared age fraction, and then draws
 * the anchor through the render manager at that point relative to the view offset.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TrackingParticle extends Particle {
	private int tickCount;
	private int lifetime;
	
	private Entity2 anchor;
	private Entity2 target;
	
	private float offset;
	
	private static final long key = Bootstrap3.create(0x6ef5ea362ad86aa4L ^ 0xe29e4cb2ca789cc0L, 0x8c5c5032df694527L ^ 0xec0a7ee337e4afedL, MethodHandles.lookup().lookupClass()).scale(0xf882ff8ecc7dc99aL ^ 0xf882913129bc60fdL);
	
	/**
	 * The render manager is fetched once, when the particle is constructed.
	 */
	private EntityRenderManager renderer = GameClient.getInstance().getRenderManager();
	
	@Override
	public int getRenderPass() {
		return 3;
	}
	
	@Override
	public void tick() {
		long l = key ^ (0x7ef367e4294c14edL ^ 0x7ef300ee81c3b5a8L);
		int check = Flags.opaqueB();
		this.tickCount++;
		if (check != 0) {
			this.setDead();
			return;
		}
		// Equality rather than >= is tested, so the particle ends when tickCount steps from 2 to
		// 3.
		if (this.tickCount == this.lifetime) {
			this.setDead();
		}
	}
	
	@Override
	public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
		// Squaring makes the slide start slow and speed up: tickCount 1 with partialTicks 0.5
		// gives 0.5, squared 0.25, a quarter of the way.
		float ageScale = (this.tickCount + partialTicks) / this.lifetime;
		ageScale = ageScale * ageScale;
		
		double xp = this.anchor.posX;
		double yp = this.anchor.posY;
		double zp = this.anchor.posZ;
		
		// The target is interpolated between its previous and current position by partialTicks,
		// while the anchor's position is read as is.
		double tX = (this.target.prevPosX + (this.target.posX - this.target.prevPosX) * (double)partialTicks);
		double tY = (this.target.prevPosY + (this.target.posY - this.target.prevPosY) * (double)partialTicks) + this.offset;
		double tZ = (this.target.prevPosZ + (this.target.posZ - this.target.prevPosZ) * (double)partialTicks);
		
		xp = xp + (tX - xp) * ageScale;
		yp = yp + (tY - yp) * ageScale;
		zp = zp + (tZ - zp) * ageScale;
		
		int i = this.getBrightnessForRender(partialTicks);
        // The packed brightness holds one lightmap coordinate in the low 16 bits and the other in
        // the high 16 bits, split here by % and / 65536.
        int j = i % 65536;
        int k = i / 65536;
        
        TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, (float)j / 1.0F, (float)k / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        
        double renderX = xp - viewOffsetX;
        double renderY = yp - viewOffsetY;
        double renderZ = zp - viewOffsetZ;
		
        this.renderer.doRenderEntity(this.anchor, (float)(renderX), (float)(renderY), (float)(renderZ), this.anchor.yaw, partialTicks);
	}
	
	public TrackingParticle(World flags, Entity2 anchor, Entity2 target, float offset) {
		super(flags, anchor.posX, anchor.posY, anchor.posZ, anchor.motionX, anchor.motionY, anchor.motionZ);
		this.anchor = anchor;
		this.target = target;
		this.lifetime = 3;
		this.offset = offset;
	}
	
}
