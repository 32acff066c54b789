/*
 * Builds a head box whose texture row comes from par1 and, when par1 is positive, replaces it with
 * a smaller head plus three small boxes; render draws whichever set the constructor created.
 */
package app.strings;

public class ModelBlaze extends ModelBase {

	ModelPart head;
	
	/**
	 * The parts below are only created for a positive size.
	 */
	ModelPart body;
	
	ModelPart rightArm;
	ModelPart leftArm;
	
	public ModelBlaze(int par1) {
		head  = new ModelPart(this, 0, par1);
		head.addBox(-4F, 16F, -4F, 8, 8, 8);
		if (par1 > 0)
		{
			// the smaller inner box replaces the outer one
			head = new ModelPart(this, 0, par1);
			head.addBox(-3F, 17F, -3F, 6, 6, 6);
			body  = new ModelPart(this, 32, 0);
			body.addBox(-3.25F, 18F, -3.5F, 2, 2, 2);
			rightArm  = new ModelPart(this, 32, 4);
			rightArm.addBox(1.25F, 18F, -3.5F, 2, 2, 2);
			leftArm  = new ModelPart(this, 32, 8);
			leftArm.addBox(0.0F, 21F, -3.5F, 1, 1, 1);
		}
	}

	
	@Override
	public void render(Entity2 entity, float pos, float headOffs, float age, float yaw, float pitch, float answer)
	{
		setRotationAngles(pos, headOffs, age, yaw, pitch, answer, entity);
		head.renderPart(answer);
		// body is null when par1 is zero or negative, and this one check also guards rightArm and
		// leftArm, which are only created in the same branch as body.
		if (body != null)
		{
			body.renderPart(answer);
			rightArm.renderPart(answer);
			leftArm.renderPart(answer);
		}
	}

}
