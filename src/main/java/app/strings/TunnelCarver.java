/*
 * Carves a ravine-shaped cavity into the block view of one target chunk. placeAt gives each call a
 * 1-in-50 chance to pick a start point inside chunk chunkX/chunkZ, plus a random yaw, pitch and
 * width, and then calls carveTunnel with a fresh seed. carveTunnel first fills tunnelScales with
 * per-height stretch factors. It then walks a wandering path, and at each step clears an ellipsoid
 * of stone, dirt and grass that falls inside chunk currentX/currentZ, unless water lies on the
 * shell of the bounding box. tunnelScales is instance state that every carveTunnel call rewrites,
 * so calls on one instance must not overlap.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class TunnelCarver extends BaseFeature {
	/**
	 * The parameters are used as follows: angle scales the peak width, alpha is the yaw, beta is
	 * the pitch, expandX is the first step, expandZ is the step count (zero or less picks one from
	 * radius), and noiseScale is the ratio of height to width.
	 */
	protected void carveTunnel(long seed, int currentX, int currentZ, CipherStrings view, double blockX, double blockY, double blockZ, float angle, float alpha, float beta, int expandX, int expandZ, double noiseScale) {
		Random random = new Random(seed);
		// Centre of the target chunk in block coordinates; for example, chunk 3 gives 3*16+8 = 56.
		double centerX = (double) (currentX * 16 + 8);
		double centerZ = (double) (currentZ * 16 + 8);
		float yawChange = 0.0F;
		float pitchChange = 0.0F;
		if(expandZ <= 0) {
			if($assertionsDisabled$) {
				throw null;
			}

			int maxExpand = this.radius * 16 - 16;
			// With radius 8 this gives 112 - nextInt(28), so 85..112 steps; radius must be at least
			// 2 or nextInt(0) throws.
			expandZ = maxExpand - random.nextInt(maxExpand / 4);
		}

		boolean tunnelFlag = false;
		if(expandX == -1) {
			if($assertionsDisabled$) {
				throw null;
			}

			// An expandX of -1 starts the walk halfway and sets tunnelFlag, which makes every step
			// carve and ends the walk after the first step that clears blocks.
			expandX = expandZ / 2;
			tunnelFlag = true;
		}

		// Per-height horizontal stretch factors for the ravine walls
		float scale = 1.0F;

		// A new factor is drawn at y 0 and with 1-in-3 odds on each later layer; otherwise the
		// layer below's factor carries up. Each factor lies in 1..2 and is stored squared, so
		// 1..4. Only slots 0..255 are written or read.
		for(int y = 0; y < 256; ++y) {
			if(y == 0 || random.nextInt(3) == 0) {
				scale = 1.0F + random.nextFloat() * random.nextFloat() * 1.0F;
			}

			this.tunnelScales[y] = scale * scale;
		}

		for(; expandX < expandZ; ++expandX) {
			// Width follows a sine arch over the path, so it peaks midway; for example, angle 4 at
			// step 50 of 100 gives 1.5+4 = 5.5. Both radii are then shrunk by a random 0.75..1.
			double width = 1.5D + (double) (MathUtil.fastSin((float) expandX * 3.1415927F / (float) expandZ) * angle * 1.0F);
			double height = width * noiseScale;
			width *= (double) random.nextFloat() * 0.25D + 0.75D;
			height *= (double) random.nextFloat() * 0.25D + 0.75D;
			float cosPitch = MathUtil.fastCos(beta);
			float sinPitch = MathUtil.fastSin(beta);
			blockX += (double) (MathUtil.fastCos(alpha) * cosPitch);
			blockY += (double) sinPitch;
			blockZ += (double) (MathUtil.fastSin(alpha) * cosPitch);

			// Pitch decays toward level while the yaw and pitch changes follow damped random
			// walks, so the path bends smoothly.
			beta *= 0.7F;
			beta += pitchChange * 0.05F;
			alpha += yawChange * 0.05F;
			pitchChange *= 0.8F;
			yawChange *= 0.5F;
			pitchChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
			yawChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;

			// Unless tunnelFlag is set, one step in four skips carving but still moves the point.
			if(tunnelFlag || random.nextInt(4) != 0) {
				double deltaX = blockX - centerX;
				double deltaZ = blockZ - centerZ;
				double remaining = (double) (expandZ - expandX);
				double maxJump = (double) (angle + 2.0F + 16.0F);
				// Ends the walk once the point is too far out for the remaining steps to reach the
				// chunk; for example, with 10 steps left and angle 2, it stops beyond a squared
				// distance of 100+400.
				if(deltaX * deltaX + deltaZ * deltaZ - remaining * remaining > maxJump * maxJump) {
					return;
				}

				if(blockX >= centerX - 16.0D - width * 2.0D) {
					if(blockZ >= centerZ - 16.0D - width * 2.0D) {
						if(blockX <= centerX + 16.0D + width * 2.0D) {
							if(blockZ <= centerZ + 16.0D + width * 2.0D) {
								// These are chunk-local bounds with a one-block margin, clamped to
								// 0..16 horizontally and 1..248 vertically.
								int minX = MathUtil.floorDouble(blockX - width) - currentX * 16 - 1;
								int maxX = MathUtil.floorDouble(blockX + width) - currentX * 16 + 1;
								int minY = MathUtil.floorDouble(blockY - height) - 1;
								int maxY = MathUtil.floorDouble(blockY + height) + 1;
								int minZ = MathUtil.floorDouble(blockZ - width) - currentZ * 16 - 1;
								int maxZ = MathUtil.floorDouble(blockZ + width) - currentZ * 16 + 1;

								if(minX < 0) {
									minX = 0;
								}

								if(maxX > 16) {
									maxX = 16;
								}

								if(minY < 1) {
									minY = 1;
								}

								if(maxY > 248) {
									maxY = 248;
								}

								if(minZ < 0) {
									minZ = 0;
								}

								if(maxZ > 16) {
									maxZ = 16;
								}

								boolean foundWater = false;

								for(int x = minX; !foundWater && x < maxX; ++x) {
									for(int z = minZ; !foundWater && z < maxZ; ++z) {
										for(int y = maxY + 1; !foundWater && y >= minY - 1; --y) {
											if(y >= 0 && y < 256) {
												BlockState blockstate = view.getAt(x, y, z);
												if(blockstate.getBlock() == Blocks.FLOWING_WATER || blockstate.getBlock() == Blocks.WATER) {
													foundWater = true;
												}

												// Only the outer shell of the box is scanned; inner columns jump to the bottom
												if(y != minY - 1 && x != minX && x != maxX - 1 && z != minZ && z != maxZ - 1) {
													y = minY;
												}
											}
										}
									}
								}

								if(!foundWater) {
									for(int x = minX; x < maxX; ++x) {
										double dx = ((double) (x + currentX * 16) + 0.5D - blockX) / width;

										for(int z = minZ; z < maxZ; ++z) {
											double dz = ((double) (z + currentZ * 16) + 0.5D - blockZ) / width;
											boolean foundGrass = false;
											// Each layer's squared factor narrows the horizontal
											// radius. With a factor of 4, for example, only
											// dx²+dz² below 0.25 is carved, while dividing dy² by
											// 6 stretches the shape vertically.
											if(dx * dx + dz * dz < 1.0D) {
												for(int y = maxY; y > minY; --y) {
													double dy = ((double) (y - 1) + 0.5D - blockY) / height;
													if((dx * dx + dz * dz) * (double) this.tunnelScales[y - 1] + dy * dy / 6.0D < 1.0D) {
														BlockState blockstate = view.getAt(x, y, z);
														if(blockstate.getBlock() == Blocks.GRASS) {
															foundGrass = true;
														}

														if(blockstate.getBlock() == Blocks.STONE || blockstate.getBlock() == Blocks.DIRT || blockstate.getBlock() == Blocks.GRASS) {
															// Cells whose y-1 is below 10 become flowing lava
															// and higher cells become air.
															if(y - 1 < 10) {
																view.putAt(x, y, z, Blocks.FLOWING_LAVA.getDefaultState());
															} else {
																view.putAt(x, y, z, Blocks.AIR.getDefaultState());
																// Dirt exposed under a column where grass was
																// cleared receives the top block of the biome at
																// that world column.
																if(foundGrass && view.getAt(x, y - 1, z).getBlock() == Blocks.DIRT) {
																	view.putAt(x, y - 1, z, this.world.getBiome(new BlockPos(x + currentX * 16, 0, z + currentZ * 16)).topBlock);
																}
															}
														}
													}
												}
											}
										}
									}

									if(tunnelFlag) {
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void placeAt(World world, int chunkX, int chunkZ, int x, int z, CipherStrings view) {
		// startY is in 20..66, because the inner bound nextInt(40)+8 lies in 8..47.
		if(this.random.nextInt(50) == 0) {
			double startX = (double) (chunkX * 16 + this.random.nextInt(16));
			double startY = (double) (this.random.nextInt(this.random.nextInt(40) + 8) + 20);
			double startZ = (double) (chunkZ * 16 + this.random.nextInt(16));
			int count = 1;

			for(int n = 0; n < count; ++n) {
				float yaw = this.random.nextFloat() * 3.1415927F * 2.0F;
				// Pitch lies in -0.125..0.125 and width in 0..6.
				float pitch = (this.random.nextFloat() - 0.5F) * 2.0F / 8.0F;
				float width = (this.random.nextFloat() * 2.0F + this.random.nextFloat()) * 2.0F;
				// The start point comes from chunkX/chunkZ, while the carved chunk is x/z, so a
				// ravine that starts nearby can reach this chunk. Passing zeros lets carveTunnel
				// choose the length and start at step 0.
				this.carveTunnel(this.random.nextLong(), x, z, view, startX, startY, startZ, width, yaw, pitch, 0, 0, 3.0D);

				if($assertionsDisabled$) {
					throw null;
				}
			}
		}

	}

	public static boolean $assertionsDisabled$;
	private static final long hashKey = Bootstrap3.create(0x7902a9544f23a419L ^ 0x61356aafc338015dL, 0x29b905e8d67259a6L ^ 0xfde624db255819aeL, MethodHandles.lookup().lookupClass()).scale(0x20288d7a7b75fdfeL ^ 0x2028e06a4dc96e6dL);
	private float[] tunnelScales = new float[1024];
}
