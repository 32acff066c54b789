/*
 * Shared base for models: it keeps the render flags and scale factor, a list of parts that
 * randomPart samples from, and a name-to-offset map filled through addBox or setTextureOffset and
 * read by getNamedBox. Subclasses build their parts in constructors and override the empty render,
 * setRotationAngles and renderExtra hooks, while copyFrom lets one model take another's flags.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class ModelBase {
	public float scaleFactor;

	public boolean isChild;

	public boolean isRiding;

	/**
	 * Raw map from name to IntPair2; a repeated name replaces the earlier offsets, and an unknown
	 * name reads back as null.
	 */
	private Map namedBoxes;

	public List boxes;

	public int textureOffsetX;

	public int textureOffsetY;

	public boolean showModel = (int) ((long)  234577031 ^  234577030) != 0;

	public IntPair2 getNamedBox(String name) {
		return (IntPair2) namedBoxes.get(name);
	}

	protected void addBox(String name, int offsetX, int offsetY) {
		namedBoxes.put(name, new IntPair2(offsetX, offsetY));
	}

	/**
	 * Same effect as addBox; both write into namedBoxes.
	 */
	protected void setTextureOffset(String name, int offsetX, int offsetY) {
		this.addBox(name, offsetX, offsetY);
	}

	/**
	 * Copies rotation angles and the rotation point, so the target ends up posed exactly where the
	 * source is.
	 */
	public static void copyAngles(ModelPart source, ModelPart target) {
		target.rotateAngleX = source.rotateAngleX;
		target.rotateAngleY = source.rotateAngleY;
		target.rotateAngleZ = source.rotateAngleZ;
		target.rotationPointX = source.rotationPointX;
		target.rotationPointY = source.rotationPointY;
		target.rotationPointZ = source.rotationPointZ;
	}

	public ModelBase() {
		boxes = Lists.newArrayList();
		namedBoxes = Maps.newHashMap();
		textureOffsetX = (int) ((long) 23710140 ^ 23710204);
		textureOffsetY = (int) ((long) 1522886236 ^ 1522886268);
	}

	/**
	 * Picks a uniform index into boxes; with an empty list nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public ModelPart randomPart(Random random) {
		return (ModelPart) boxes.get(random.nextInt(boxes.size()));
	}

	/**
	 * Copies only these four flags; boxes, named boxes and texture offsets stay the receiver's
	 * own.
	 */
	public void setModelAttributes(ModelBase source) {
		this.copyFrom(source);
	}

	public void copyFrom(ModelBase source) {
		scaleFactor = source.scaleFactor;
		isChild = source.isChild;
		isRiding = source.isRiding;
		showModel = source.showModel;
	}

	/**
	 * Default is a no-op; ModelBird and ModelHumanoid override it.
	 */
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch,
			float scale) {
	}

	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale,
			Entity2 entity) {
	}

	public void renderExtra(LivingEntity entity, float first, float second, float third) {
	}
}
