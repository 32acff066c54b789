/*
 * Grows a tree in generate. It seeds its own Random from the caller's Random and picks a height if
 * none is set. It then checks the soil and free space, and collects leaf nodes with the points
 * where their branches meet the trunk. It places leaf clusters, then the trunk, then the branches.
 * The methods share world, origin, random, height, rootOffset and nodes through fields that
 * generate sets, so no helper works before generate has assigned them.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

public class TreeGenerator
    extends AbstractGenerator
{
  private BlockPos origin;
  
  private World world;
  private Random random;
  double radiusScale;
  double slopeFactor;
  double densityScale;
  int height;
  int trunkLength;
  int rootOffset;
  int branchCount;
  double topRatio;
  /**
   * Holds LeafNode objects; generateNodes rebuilds it on every call.
   */
  List nodes;
  int heightVariance;
  
  public TreeGenerator(boolean blockUpdates)
  {
    super(blockUpdates);
    
    this.origin = BlockPos.DEFAULT;
    
    // rootOffset is height times topRatio, so a height of 12 gives a trunk top 7 blocks up;
    // radiusScale and densityScale scale crown spread and attempts.
    this.topRatio = 0.618D;slopeFactor=0.381d;radiusScale=1.0d;densityScale=1.0d;branchCount=(int)((long)534019798^534019799);heightVariance=(int)((long)2032659835^2032659831);trunkLength=(int)((long)981888734^981888730);
  }
  
  @Override
  public void onUpdate()
  {
    this.trunkLength = ((int) ((long)-1646829063 ^ -1646829060));
  }
  
  /**
   * Radius of the leaf layer dy blocks above a node; placeTrunkColumn passes only dy from 0 up to
   * trunkLength. The bottom layer and the one other matched layer use 2.0, every other layer 3.0.
   */
  float radiusAt(int dy)
  {
    if ((dy < 0) || (dy >= this.trunkLength)) {
      return -1.0F;
    }
    if (dy == 0) {
      return 2.0F;
    }
    if (dy == this.trunkLength-(int)((long)1689124838^1689124839)) { return 2.0F;
    }
    return 3.0F;
  }
  
  void placeTrunkColumn(BlockPos offset)
  {
    for (int dy = (int)((long)1609667403^1609667403); dy < this.trunkLength; dy++)
    {
      placeSphere(offset.offsetY(dy), 
        radiusAt(dy), Blocks.LEAVES);
    }
  }
  
  /**
   * Fills cells in x and z around offset whose centre, measured with a half-block shift, lies
   * within radius. For radius 2 the loop spans -2..2, (1,0) gives 2.25+0.25=2.5 <= 4, (1,1) gives
   * 4.5 > 4, and (2,0) gives 6.5 > 4, so a plus shape of five cells results.
   */
  void placeSphere(BlockPos offset, float radius, Block type)
  {
    int scaledRadius = (int)(radius + 0.618D);
    
    for (int dx = -scaledRadius; dx <= scaledRadius; dx++) {
      for (int dz = -scaledRadius; dz <= scaledRadius; dz++)
      {
        double dist = Math.pow(Math.abs(dx) + 0.5D, 2.0D) + 
          Math.pow(Math.abs(dz) + 0.5D, 2.0D);
        
        if (dist <= radius * radius)
        {

          BlockPos pos = offset.offsetBy(dx, (int)((long)2092316174^2092316174), dz);
          Modifier mat = this.world.getBlockState(pos).getBlock().getMaterial();
          // Only cells whose material is one of these two values are written, so other blocks are
          // left in place.
          if ((mat == Material.lenientDefault) || (mat == Material.joinedModifier)) {
            applyAtIndex(this.world, pos, type, (int)((long)-1744672862^-1744672862));
          }
        }
      }
    }
  }
  
  /**
   * Crown half-width at an elevation above origin, taken from a circle of diameter height. With
   * height 12 and elevation 4, half is 6, offset is 2, and width is sqrt(32), about 5.66, so 2.83
   * is returned. Below 30% of height the result is negative and generateNodes skips the layer; at
   * the ends the result is 0.
   */
  float crownRadius(int elevation)
  {
    if (elevation < this.height * 0.3F) {
      return -1.0F;
    }
    
    float half = this.height / 2.0F;
    float offset = half - elevation;
    float width = MathHelper.sqrt(half * half - offset * offset);
    if (offset == 0.0F) width = half;
    else if (Math.abs(offset) >= half) { return 0.0F;
    }
    return width * 0.5F;
  }
  
  boolean hasCrownAt(int elevation)
  {
    // placeBranches draws a branch only for nodes whose trunk point passes this test against 20%
    // of height.
    return elevation >= this.height * 0.2D ? (int)((long)687104705^687104704)!=0 : (int)((long)76768479^76768479)!=0;
  }
  
  /**
   * The block at origin.stepDown() must be one of the three soils. If the column up to height-1 is
   * clear, height is kept. If it is blocked below 6, the tree is rejected. Otherwise height
   * shrinks to the free distance, so a block at 8 with height 12 gives 8.
   */
  private boolean validateHeight()
  {
    Block ground = this.world.getBlockState(this.origin.stepDown()).getBlock();
    if ((ground == Blocks.DIRT) || (ground == Blocks.GRASS) || (ground == Blocks.FARMLAND)) {
      // The result is the step index of the first non-replaceable block on the column, or a fixed
      // value when the column is clear.
      int maxDistance = findBlockingDistance(this.origin, this.origin.offsetY(this.height - (int)((long)-1649384637^-1649384638)));
      if (maxDistance == (int)((long)-313815816^313815815)) return (int)((long)-1796422063^-1796422064)!=0;
      if (maxDistance < (int)((long)-439496815^-439496809)) { return (int)((long)-1801786756^-1801786756)!=0;
      }
      this.height = maxDistance;
      return (int)((long)-2068485055^-2068485056)!=0;
    }
    
    return (int)((long)613434043^613434043)!=0;
  }
  
  void generateNodes()
  {
    // A non-zero mode skips the crown scatter and keeps only the first node.
    int trunkProfile = Flags.getMode();
    
    // With height 12 and topRatio 0.618 this is (int)7.416 = 7.
    this.rootOffset = ((int)(this.height * this.topRatio));
    if ((trunkProfile == (int)((long)1617270440^1617270440)) && (this.rootOffset >= this.height))
    {
      this.rootOffset = (this.height-(int)((long)1868029723^1868029722));
    }
    
    // In the default mode this is the number of placement tries per layer: height 12 with
    // densityScale 1 gives (int)(1.382 + (12/13)^2) = (int)2.23 = 2.
    int crownWidth = trunkProfile == (int)((long)1617270440^1617270440) ? (int)(1.382D + Math.pow(this.densityScale * this.height / 13.0D, 2.0D)) : this.rootOffset;
    if ((trunkProfile == (int)((long)1617270440^1617270440)) && (crownWidth < (int)((long)-860864836^-860864835))) {
      crownWidth = (int)((long)1754741069^1754741068);
    }
    
    int top = trunkProfile == (int)((long)1617270440^1617270440) ? this.origin.getY() + this.rootOffset : crownWidth + (int)((long)-860864836^-860864835);
    int maxSpawn = this.height-this.trunkLength;
    
    this.nodes = Lists.newArrayList();
    // The first node always sits height minus trunkLength above origin, so it survives even when
    // the scatter loop exits at once.
    this.nodes.add(new LeafNode(this.origin.offsetY(maxSpawn), top));
    
    // Layers are walked from the highest spawn level down to origin level.
    while (maxSpawn >= 0) {
      float crownRadius = crownRadius(maxSpawn);
      if (trunkProfile != (int)((long)-1185464498^-1185464498)) break;
      if (crownRadius >= 0.0F)
      {
        for (int attempt = (int)((long)1720038919^1720038919); attempt < crownWidth; attempt++)
        {
          // Adding 0.328 to the random float keeps clusters from collapsing onto the trunk; the
          // 0.5 shifts below aim at the block centre.
          double r = this.radiusScale * crownRadius * (this.random.nextFloat() + 0.328D);
          double theta = this.random.nextFloat() * 2.0F * 3.141592653589793D;
          
          double x = r * Math.sin(theta) + 0.5D;
          double z = r * Math.cos(theta) + 0.5D;
          
          BlockPos topPos = this.origin.translate(x, maxSpawn - (int)((long)-1291100406^-1291100405), z);
          BlockPos bottomPos = topPos.offsetY(this.trunkLength);
          int branchDistance;
          int blockingDistance = findBlockingDistance(topPos, bottomPos);
          // A node is kept only if its leaf column is clear and the line from the trunk to it is
          // clear.
          if (blockingDistance == (int)((long)1299477530^-1299477531))
          {
            int dx = this.origin.getX() - topPos.getX();
            int dz = this.origin.getZ() - topPos.getZ();
            // The branch meets the trunk lower the farther out the node is. A node 5 blocks out at
            // y 70 gives 70 - 5*0.381 = 68.1, so 68, capped at top.
            double slopedHeight = topPos.getY() - Math.sqrt(dx * dx + dz * dz) * this.slopeFactor;
            
            branchDistance = slopedHeight > top ? top : (int)(slopedHeight);
            BlockPos slopePos = new BlockPos(this.origin.getX(), branchDistance, this.origin.getZ());
            if (findBlockingDistance(slopePos, topPos) == (int)((long)1496858476^-1496858477))
            {
              this.nodes.add(new LeafNode(topPos, slopePos.getY()));
            }
          }
        }
      }
      
      maxSpawn--;
    }
  }
  
  void placeTrunk()
  {
    BlockPos roots = this.origin;
    BlockPos crown = this.origin.offsetY(this.rootOffset);
    
    Block material = Blocks.LOG;
    
    placeLine(roots, crown, material);
    
    // For the matched branchCount the trunk becomes 2x2, adding the south, south-west and west
    // columns.
    if (this.branchCount == (int)((long)-2027110539^-2027110537)) {
      placeLine(roots.stepSouth(), crown.stepSouth(), material);
      placeLine(roots.stepSouth().stepNegativeX(), 
        crown.stepSouth().stepNegativeX(), material);
      placeLine(roots.stepNegativeX(), crown.stepNegativeX(), material);
    }
  }
  
  void placeBranches()
  {
    for (Object n : this.nodes)
    {
      LeafNode node = (LeafNode)n;
      int top = node.getTopY();
      BlockPos topPos = new BlockPos(this.origin.getX(), top, this.origin.getZ());
      
      // Nodes that coincide with their own trunk point are skipped, since a line there would be a
      // single block.
      if (hasCrownAt(top - this.origin.getY())
        && !(node.getX() == topPos.getX() && node.getY() == top && node.getZ() == topPos.getZ())) {
        placeLine(topPos, node, Blocks.LOG);
      }
    }
  }
  
  void placeNodes()
  {
    for (Object n : this.nodes) {
      LeafNode node = (LeafNode)n;
      placeTrunkColumn(node);
    }
  }
  
  /**
   * Steps along the longest axis, one block per unit. From (0,0,0) to (3,1,0) the step is (1,
   * 0.333, 0) over i = 0..3. Each log is oriented by the horizontal axis between from and that
   * block.
   */
  void placeLine(BlockPos from, BlockPos to, Block block)
  {
    BlockPos delta = to.offsetBy(-from.getX(), -from.getY(), -from.getZ());
    int distance = maxComponent(delta);
    
    float xStep = (float) delta.getX() / distance;
    float yStep = (float) delta.getY() / distance;
    float zStep = (float) delta.getZ() / distance;
    
    for (int i = (int)((long)2039654620^2039654620); i <= distance; i++)
    {
      BlockPos target = from.translate(
        0.5F + i * xStep, 0.5F + i * yStep, 0.5F + i * zStep);
      
      Axis dir = directionBetween(from, target);
      
      applyFeature(this.world, target, 
        block.getDefaultState().withProperty(Direction3.CUSTOM_TYPE, dir));
    }
  }
  
  private int maxComponent(BlockPos pos)
  {
    int x = MathHelper.abs(pos.getX());
    int y = MathHelper.abs(pos.getY());
    int z = MathHelper.abs(pos.getZ());
    
    // Returns the largest absolute component; z wins only when strictly larger than both others.
    return z > (x) && z > (y) ? z : y > x ? y : x;
  }
  
  private Axis directionBetween(BlockPos from, BlockPos to)
  {
    Axis a = Axis.Y;
    
    int x = Math.abs(to.getX() - from.getX());
    int z = Math.abs(to.getZ() - from.getZ());
    int distance = Math.max(x, z);
    if (distance <= 0) { return a;
    }
    // Only horizontal change counts. x is checked first, so equal x and z give X, and no
    // horizontal change gives Y.
    a = x == distance ? Axis.X : z == distance ? Axis.Z : a;
    
    return a;
  }
  
  int findBlockingDistance(BlockPos from, BlockPos to)
  {
    BlockPos delta = to.offsetBy(-from.getX(), -from.getY(), -from.getZ());
    int distance = maxComponent(delta);
    float xStep = (float) delta.getX() / distance;
    float yStep = (float) delta.getY() / distance;
    float zStep = (float) delta.getZ() / distance;
    
    // A zero-length span returns a fixed value before any block is read.
    if (distance == (int)((long)2036783305^2036783305)) { return (int)((long)551549842^-551549843);
    }
    for (int i = (int)((long)2036783305^2036783305); i <= distance; i++) {
      BlockPos target = from.translate(
        0.5F + i * xStep, 0.5F + i * yStep, 0.5F + i * zStep);
      
      // Returns how many steps along the line the first blocking block lies; otherwise the fixed
      // value that callers compare against.
      if (!isReplaceable(this.world.getBlockState(target).getBlock())) {
        return i;
      }
    }
    return (int)((long)-873201471^873201470);
  }
  
  @Override
  public boolean generate(World world, Random random, BlockPos origin)
  {
    this.world = world;
    this.origin = origin;
    // Drawing one long from the caller's Random makes this tree repeatable for a given caller
    // state.
    this.random = new Random(random.nextLong());
    
    // height is chosen only while it is 0. validateHeight may shrink it, and the shrunken value
    // carries into later calls on this instance.
    if (this.height == 0) {
      this.height = ((int)((long)-1862549882^-1862549885) + this.random.nextInt(this.heightVariance));
    }
    if (!validateHeight()) { return (int)((long)-1435599983^-1435599983)!=0;
    }
    
    // Nodes must exist before any placement. Leaf clusters go first, then the trunk, then the
    // branches.
    generateNodes();
    placeNodes();
    placeTrunk();
    placeBranches();
    
    return (int)((long)-880647371^-880647372)!=0;
  }

  /** A leaf cluster: its place, and the height on the trunk where its branch starts. */
  static class LeafNode extends BlockPos
  {
    private final int topY;

    LeafNode(BlockPos pos, int topY)
    {
      super(pos.getX(), pos.getY(), pos.getZ());
      this.topY = topY;
    }

    int getTopY()
    {
      return this.topY;
    }
  }
}
