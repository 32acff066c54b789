package app.strings;

class Node
  extends BlockPos
{
  /**
   * Y of the trunk point that this cluster's branch connects to.
   */
  private final int topY;
  
  public Node(BlockPos pos, int top)
  {
    super(pos.getX(), pos.getY(), pos.getZ());
    this.topY = top;
  }
  
  public int getTopY() { return this.topY; }
}
