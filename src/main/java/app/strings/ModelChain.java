/*
 * Builds a chain of seven model parts laid end to end along z, with three decoration parts that
 * each sit over one segment, and animates the chain as a travelling wave. The constructor lays out
 * the segments from the offset and size tables. render calls setRotationAngles first and then
 * draws every segment followed by every decoration. Decorations have no motion of their own: each
 * frame they copy yaw or x pivot from the segment they sit on.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ModelChain extends ModelBase {
	private static final long stringKey = Bootstrap3.create(0x197f6f86132c7bcdL ^ 0x9a3794480d7280acL, 0x52f4423165721e35L ^ 0x3aa64bf9a14c5793L, MethodHandles.lookup().lookupClass()).scale(0x9243ea5b3498e41cL ^ 0x924395e6019c69efL);
	private ModelPart[] segments;
	private ModelPart[] decorations;
	/**
	 * Despite its name, this holds each segment's z pivot from the constructor, which the
	 * decorations reuse to line up with their segment.
	 */
	private float[] restAngles;

	/**
	 * Holds one {u, v} texture offset per segment, and the row count must match the seven segments
	 * the constructor creates.
	 */
	private static final int[][] segmentOffsets = new int[][] {
		{-808648613 ^ -808648613, -1059606930 ^ -1059606930},
		{-82540541 ^ -82540541, -670304460 ^ -670304464},
		{858707908 ^ 858707908, 940090192 ^ 940090201},
		{580037963 ^ 580037963, 1921890905 ^ 1921890889},
		{1328883361 ^ 1328883361, -1090714486 ^ -1090714468},
		{-1568686106 ^ -1568686099, -662555074 ^ -662555074},
		{1349896463 ^ 1349896450, -2012550489 ^ -2012550493}
	};

	/**
	 * Holds one {width, height, depth} per segment; depth also sets the z spacing between
	 * neighbouring segments.
	 */
	private static final int[][] segmentSizes = new int[][] {
		{-185154001 ^ -185154004, -1401751602 ^ -1401751604, 1548185710 ^ 1548185708},
		{-178131958 ^ -178131954, -716861758 ^ -716861759, 1699963221 ^ 1699963223},
		{-805156863 ^ -805156857, -73486025 ^ -73486029, -1105439476 ^ -1105439473},
		{1804544484 ^ 1804544487, -26738843 ^ -26738842, 2054719955 ^ 2054719952},
		{-756415132 ^ -756415130, 1381276696 ^ 1381276698, 457239509 ^ 457239510},
		{631953738 ^ 631953736, 529812692 ^ 529812693, -285876683 ^ -285876681},
		{-1827310991 ^ -1827310992, -1118924191 ^ -1118924192, -856204246 ^ -856204248}
	};

	@Override

	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		final long keyMix = stringKey ^ (0xa30024a4f596edb2L ^ 0xa300244bf5bf2f40L);

		setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);

		for (int i = 1253427364 ^ 1253427364; i < segments.length; i++) {
			segments[i].renderPart(scale);
		}

		for (int i = 1199051009 ^ 1199051009; i < decorations.length; i++) {
			decorations[i].renderPart(scale);
		}

	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity2 entity) {
		final long keyMix = stringKey ^ (0xd554f5fec06dae28L ^ 0xd554b2a6c03faa77L);

		for (int i = -1094459486 ^ -1094459486; i < segments.length; i++) {
			// The phase advances 0.15π per segment, so the yaw swing travels down the chain, and
			// the amplitude grows by one unit per step away from segment 2; for example, segment 0
			// peaks at 3 × 0.05π while segment 2 peaks at 0.05π.
			segments[i].rotateAngleY = MathHelper.fastCos(ageInTicks * 0.9f + i * 0.15f * (float) Math.PI) * (float) Math.PI * 0.05f * ((-2100163446 ^ -2100163445) + Math.abs(i - (1179149481 ^ 1179149483)));
			// The sideways shift scales with the distance from segment 2, so segment 2 never moves
			// in x and anchors the chain.
			segments[i].rotationPointX = MathHelper.fastSin(ageInTicks * 0.9f + i * 0.15f * (float) Math.PI) * (float) Math.PI * 0.2f * Math.abs(i - (-1123850718 ^ -1123850720));
		}

		// Decoration 0 copies only yaw because its segment 2 has no x shift to follow, while
		// decorations 1 and 2 follow segments 4 and 1 in both yaw and x.
		decorations[1298124696 ^ 1298124696].rotateAngleY = segments[-827911867 ^ -827911865].rotateAngleY;
		decorations[-167433328 ^ -167433327].rotateAngleY = segments[-655045675 ^ -655045679].rotateAngleY;
		decorations[-1125473893 ^ -1125473894].rotationPointX = segments[1078437938 ^ 1078437942].rotationPointX;
		decorations[918791102 ^ 918791100].rotateAngleY = segments[-147829638 ^ -147829637].rotateAngleY;
		decorations[-14675098 ^ -14675100].rotationPointX = segments[2123220170 ^ 2123220171].rotationPointX;
	}

	public ModelChain() {
		final long keyMix = stringKey ^ (0x3f8d2f8b4b3523c6L ^ 0x3f8d4fba00115179L);
		segments = new ModelPart[-1708627083 ^ -1708627086];
		restAngles = new float[528195310 ^ 528195305];
		float y = -3.5f;

		for (int j = 1028932905 ^ 1028932905; j < segments.length; j++) {
			segments[j] = new ModelPart(this, segmentOffsets[j][-1023847205 ^ -1023847205], segmentOffsets[j][-266226663 ^ -266226664]);
			segments[j].addBox(segmentSizes[j][310177992 ^ 310177992] * -0.5f, 0.0F, segmentSizes[j][1273516974 ^ 1273516972] * -0.5f, segmentSizes[j][1192218988 ^ 1192218988], segmentSizes[j][-1220696877 ^ -1220696878], segmentSizes[j][-980036468 ^ -980036466]);
			// The pivot y is 24 minus the segment's height, so pivot plus box height comes to 24
			// for every segment.
			segments[j].setRotationPoint(0.0F, (11698334 ^ 11698310) - segmentSizes[j][-1868397238 ^ -1868397237], y);
			restAngles[j] = y;
			// The last segment has no successor, so skipping it keeps j + 1 inside the table.
			if (j < segments.length - (-1338237101 ^ -1338237102)) {
				// Pivots are spaced by half of each neighbour's depth so the boxes touch; segments
				// 0 and 1 both have depth 2, which moves y from -3.5 to -1.5.
				y += (segmentSizes[j][-935916629 ^ -935916631] + segmentSizes[j + (1561545888 ^ 1561545889)][-1309084521 ^ -1309084523]) * 0.5f;
			}
		}
		decorations = new ModelPart[-1332615993 ^ -1332615996];
		decorations[778288844 ^ 778288844] = new ModelPart(this, 1261791840 ^ 1261791860, -198145656 ^ -198145656);
		// The decoration takes segment 2's depth and z pivot, so it covers that segment exactly
		// along z.
		decorations[1076043902 ^ 1076043902].addBox(-5.0f, 0.0f, segmentSizes[-932940219 ^ -932940217][-1673477875 ^ -1673477873] * -0.5f, 757108214 ^ 757108220, 946109313 ^ 946109321, segmentSizes[-699070444 ^ -699070442][521316264 ^ 521316266]);
		decorations[-1280580016 ^ -1280580016].setRotationPoint(0.0f, 16.0f, restAngles[254606973 ^ 254606975]);
		decorations[-439315977 ^ -439315978] = new ModelPart(this, -701813882 ^ -701813870, -634875006 ^ -634874999);
		decorations[-799085839 ^ -799085840].addBox(-3.0f, 0.0f, segmentSizes[-581732215 ^ -581732211][1724920587 ^ 1724920585] * -0.5f, -1896022463 ^ -1896022457, 1015645240 ^ 1015645244, segmentSizes[180540172 ^ 180540168][-1736288562 ^ -1736288564]);
		decorations[-705846423 ^ -705846424].setRotationPoint(0.0f, 20.0f, restAngles[-270632350 ^ -270632346]);
		decorations[1430797035 ^ 1430797033] = new ModelPart(this, 883752184 ^ 883752172, -232107260 ^ -232107242);
		decorations[164269110 ^ 164269108].addBox(-3.0f, 0.0f, segmentSizes[-1699810312 ^ -1699810311][1204371399 ^ 1204371397] * -0.5f, 549331721 ^ 549331727, 1230380694 ^ 1230380691, segmentSizes[-166552055 ^ -166552056][494058712 ^ 494058714]);
		decorations[954764330 ^ 954764328].setRotationPoint(0.0f, 19.0f, restAngles[-1802507573 ^ -1802507574]);
	}
}
