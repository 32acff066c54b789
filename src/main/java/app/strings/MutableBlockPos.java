/*
 * A BlockPos whose coordinates sit in public fields that can be overwritten in place; the getter
 * overrides make inherited helpers read those fields.
 */
package app.strings;

public final class MutableBlockPos extends BlockPos {
  public int x;
  public int y;
  public int z;

  MutableBlockPos(final int x, final int y, final int z) {
    // The superclass receives constants; the coordinates that count are the fields set below,
    // which the getters return.
    super((int) ((long) 596740373 ^ 596740373), (int) ((long) 1471750711 ^ 1471750711),
        (int) ((long) -1364990452 ^ -1364990452));
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public Vector3i cross(final Vector3i other) {
    return super.crossProduct(other);
  }

  @Override
  public int getX() {
    return this.x;
  }

  @Override
  public int getY() {
    return this.y;
  }

  @Override
  public int getZ() {
    return this.z;
  }
}
