/*
 * Builds a central box and eight thin posts spaced evenly on a radius-5 circle around it, each
 * given its own yaw; posing sets one shared X tilt on every post.
 */
package app.strings;

public class ModelVillager extends ModelBase {
	
	ModelPart head;
	
	/**
	 * Parts placed evenly on a circle around the head.
	 */
	ModelPart[] segments;
	
	public ModelVillager() {
		int offset = -16;
		segments = new ModelPart[8];
		head  = new ModelPart(this, 0, 0);
		head.addBox(-6F, -8F, -6F, 12, 16, 12);
		head.rotationPointY += (float)(24 + offset);
		int index = 0;
		for (; index < segments.length; index++) {
			segments[index] = new ModelPart(this, 48, 0);
			// Post i sits at angle 2 pi i / 8, so post 0 is at x 5, z 0 and post 2 at about x 0, z
			// 5; the later yaw gives post 0 pi / 2 and post 2 zero.
			double angle = 2.0D * Math.PI * index / segments.length;
			float x = (float)Math.cos(angle) * 5;
			float y = (float)Math.sin(angle) * 5;
			segments[index].addBox(-1F, 0.0F, -1F, 2, 18, 2);
			segments[index].rotationPointX = x;
			segments[index].rotationPointZ = y;
			segments[index].rotationPointY = 31 + offset;
			angle = 2.0D * Math.PI * index / -(segments.length) + (Math.PI/2);
			segments[index].rotateAngleY = (float)angle;
		}
	}
	
	@Override
	public void setRotationAngles(float par1, float par2, float par3, float par4, float par5, float par6, Entity2 par7Entity) {
		for (ModelPart segment : segments)
		{
			// par3 is used directly as radians, the same value for all eight posts.
			segment.rotateAngleX = par3;
		}
	}

	@Override
	public void render(Entity2 par1Entity, float par2, float par3, float par4, float par5, float par6, float par7) {
		{	
			setRotationAngles(par2, par3, par4, par5, par6, par7, par1Entity);
			head.renderPart(par7);
			for (int r = 0; r < segments.length; r++) {
				segments[r].renderPart(par7);
			}
		}
	}

}
