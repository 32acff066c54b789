package app.strings;

class Node3
  extends BlockPos
{
  /**
   * Y of the trunk point that this cluster's branch connects to.
   */
  private final int topY;
  
  public Node3(BlockPos pos, int top)
  {
    super(pos.getX(), pos.getY(), pos.getZ());
    this.topY = top;
  }
  
  public int getTopY() { return this.topY; }
}
