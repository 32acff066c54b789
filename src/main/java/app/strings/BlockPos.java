/*
 * Represents an integer block position in three dimensions on top of Vector3i, with arithmetic and
 * direction helpers that build a new BlockPos instead of changing this one. Most direction-named
 * helpers funnel into offset(Direction, int), which adds the direction's unit offset times a
 * distance. toLong packs the three coordinates into one long as separate bit fields and fromLong
 * unpacks them, so both depend on the shared width and shift constants. range and mutableRange
 * sort the two corners per axis and return iterables that walk the box, the second reusing one
 * MutableBlockPos. The helpers written here read coordinates through getX, getY and getZ, so
 * MutableBlockPos's getter overrides reach them.
 */
package app.strings;

public class BlockPos extends Vector3i {
  /**
   * Bit width of the x field in the packed long: ceilLog2 of the power of two at or above the
   * constant, plus one more bit; fromLong treats each field's top bit as its sign.
   */
  private static final int xBits = 1
      + MathHelper.ceilLog2(MathHelper.nextPowerOfTwo((int) ((long) 696145325 ^ 683120173)));
  /**
   * z gets the same width as x, so both horizontal axes cover the same signed range.
   */
  private static final int zBits = xBits;
  /**
   * y takes whatever bits of the total width x and z leave over.
   */
  private static final int yBits = (int) ((long) 1994001311 ^ 1994001375) - xBits - zBits;
  /**
   * y's field begins zBits further up than the base offset, leaving room for z's field below it.
   */
  private static final int yShift = (int) ((long) 1054423607 ^ 1054423607) + zBits;
  /**
   * x's field begins right after y's field ends, making it the highest of the three.
   */
  private static final int xShift = yShift + yBits;
  /**
   * Masks keep only a field's width of low bits, e.g. for width 3 the mask is 0b111; without them
   * a negative coordinate's sign bits would overwrite the neighbouring fields in toLong.
   */
  private static final long xMask
      = (1L << xBits) - (0xc94dcef561ec776dL ^ 0xc94dcef561ec776cL);
  private static final long yMask
      = (1L << yBits) - (0x555e0a374d2be596L ^ 0x555e0a374d2be597L);
  private static final long zMask
      = (1L << zBits) - (0xace2ce9e31279442L ^ 0xace2ce9e31279443L);

  public static final BlockPos DEFAULT = new BlockPos((int) ((long) 1690762425 ^ 1690762425),
      (int) ((long) 646557151 ^ 646557151), (int) ((long) 636585431 ^ 636585431));
  /**
   * ZERO refers to the same object as DEFAULT, so either name can be compared with ==.
   */
  public static final BlockPos ZERO = DEFAULT;

  @Override
  public Vector3i cross(final Vector3i other) {
    return this.crossProduct(other);
  }

  /**
   * Component-wise sum in int arithmetic, which wraps on overflow; e.g. (1,2,3) plus (4,5,6) gives
   * (5,7,9).
   */
  public BlockPos add2(final Vector3i other) {
    return new BlockPos(
        this.getX() + other.getX(),
        this.getY() + other.getY(),
        this.getZ() + other.getZ());
  }

  /**
   * Cross product; e.g. (1,0,0) with (0,1,0) gives (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1), and
   * swapping the operands flips the sign.
   */
  public BlockPos crossProduct(final Vector3i other) {
    return new BlockPos(
        this.getY() * other.getZ() - this.getZ() * other.getY(),
        this.getZ() * other.getX() - this.getX() * other.getZ(),
        this.getX() * other.getY() - this.getY() * other.getX());
  }

  public BlockPos(final Entity2 entity) {
    this(entity.posX, entity.posY, entity.posZ);
  }

  public BlockPos(final Vector3 vector) {
    this(vector.x, vector.y, vector.z);
  }

  public BlockPos(final Vector3i other) {
    this(other.getX(), other.getY(), other.getZ());
  }

  public BlockPos(final double x, final double y, final double z) {
    super(x, y, z);
  }

  /**
   * Multiplies every component, e.g. (1,-2,3) scaled by 2 gives (2,-4,6).
   */
  public BlockPos scale(final int scale) {
    return new BlockPos(this.getX() * scale, this.getY() * scale, this.getZ() * scale);
  }

  /**
   * Offsets this position by the given coordinates
   *
   * @param x The x coordinate
   * @param y The y coordinate
   * @param z The z coordinate
   */
  public BlockPos offsetBy(final int x, final int y, final int z) {
    return new BlockPos(this.getX() + x, this.getY() + y, this.getZ() + z);
  }

  /**
   * Translates this position by the given coordinates
   *
   * @param x The x coordinate
   * @param y The y coordinate
   * @param z The z coordinate
   */
  public BlockPos translate(final double x, final double y, final double z) {
    // The sums are doubles, so this resolves to the double constructor and the conversion to whole
    // coordinates happens in Vector3i.
    return new BlockPos(this.getX() + x, this.getY() + y, this.getZ() + z);
  }

  /**
   * Returns the position one step further along the x axis.
   */
  public BlockPos stepX() {
    return this.offsetX((int) ((long) 2022429675 ^ 2022429674));
  }

  /**
   * Returns the position one step further along the y axis.
   */
  public BlockPos stepY() {
    return this.offsetY((int) ((long) -1084645713 ^ -1084645714));
  }

  /**
   * Returns the position one step down.
   */
  public BlockPos stepDown() {
    return this.offsetDown((int) ((long) -934592535 ^ -934592536));
  }

  /**
   * Returns the position one step back along the x axis.
   */
  public BlockPos stepNegativeX() {
    return this.offsetNegativeX((int) ((long) -2112979764 ^ -2112979763));
  }

  /**
   * Returns the position one step south.
   */
  public BlockPos stepSouth() {
    return this.offsetSouth((int) ((long) -1727958241 ^ -1727958242));
  }

  /**
   * Returns the position one step back along the z axis.
   */
  public BlockPos stepNegativeZ() {
    return this.offsetNegativeZ((int) ((long) 1727104848 ^ 1727104849));
  }

  /**
   * Each axis helper maps to one fixed Direction.
   */
  public BlockPos offsetX(final int value) {
    // The axis helpers differ only in the Direction they hand to offset, where value multiplies
    // that direction's unit offset.
    return this.offset(Direction.EAST, value);
  }

  public BlockPos offsetY(final int value) {
    return this.offset(Direction.UP, value);
  }

  public BlockPos offsetDown(final int value) {
    return this.offset(Direction.DOWN, value);
  }

  public BlockPos offsetNegativeX(final int value) {
    return this.offset(Direction.WEST, value);
  }

  public BlockPos offsetSouth(final int value) {
    return this.offset(Direction.SOUTH, value);
  }

  public BlockPos offsetNegativeZ(final int value) {
    return this.offset(Direction.NORTH, value);
  }

  /**
   * Adds the direction's unit offset times dist per axis; e.g. from (2,5,7) with offsets (0,1,0)
   * and dist 3 the result is (2,8,7), and a negative dist moves the opposite way.
   */
  public BlockPos offset(final Direction direction, final int dist) {
    return new BlockPos(
        this.getX() + direction.getOffsetX() * dist,
        this.getY() + direction.getOffsetY() * dist,
        this.getZ() + direction.getOffsetZ() * dist);
  }

  public BlockPos offsetByDirection(final Direction direction) {
    return this.offset(direction, (int) ((long) -805733043 ^ -805733044));
  }

  /**
   * Inverse of add2: (5,7,9) minus (4,5,6) gives (1,2,3).
   */
  public BlockPos subtract(final Vector3i vector) {
    return new BlockPos(
        this.getX() - vector.getX(),
        this.getY() - vector.getY(),
        this.getZ() - vector.getZ());
  }

  /**
   * Masks each coordinate to its field width, shifts it to its field position and ORs the three
   * together; the fields do not overlap because yShift follows zBits and xShift follows yShift
   * plus yBits. A coordinate outside its field's signed range loses its high bits and comes back
   * different from fromLong.
   */
  public long toLong() {
    return (((long) this.getX() & xMask) << xShift)
        | (((long) this.getY() & yMask) << yShift)
        | (((long) this.getZ() & zMask) << (int) ((long) -1111163176 ^ -1111163176));
  }

  /**
   * Shifts bind looser than subtraction, so each line is (packed << a) >> b: the left shift drops
   * the bits above the field, and the arithmetic right shift drops those below it and copies the
   * field's top bit upward, so negative coordinates come back negative.
   */
  public static BlockPos fromLong(final long packed) {
    final int x = (int) (packed << (int) ((long) 660882642 ^ 660882578) - xShift - xBits
        >> (int) ((long) 1697740787 ^ 1697740723) - xBits);
    final int y = (int) (packed << (int) ((long) 1794280364 ^ 1794280428) - yShift - yBits
        >> (int) ((long) -2043931272 ^ -2043931336) - yBits);
    final int z = (int) (packed << (int) ((long) -1327569154 ^ -1327569218) - zBits
        >> (int) ((long) 640427015 ^ 640427079) - zBits);
    return new BlockPos(x, y, z);
  }

  /**
   * Corners are sorted per axis so start and end may come in any order; e.g. (3,0,5) and (1,2,4)
   * become min (1,0,4) and max (3,2,5), and the box always holds at least one position.
   */
  public static Iterable<BlockPos> range(final BlockPos start, final BlockPos end) {
    return new BlockPosRange(
        new BlockPos(
            Math.min(start.getX(), end.getX()),
            Math.min(start.getY(), end.getY()),
            Math.min(start.getZ(), end.getZ())),
        new BlockPos(
            Math.max(start.getX(), end.getX()),
            Math.max(start.getY(), end.getY()),
            Math.max(start.getZ(), end.getZ())));
  }

  /**
   * Same corner sorting as range, but the iterator hands back one MutableBlockPos that changes on
   * every step, so a caller keeping a position past the next step must copy it, e.g. with new
   * BlockPos(pos).
   */
  public static Iterable<BlockPos> mutableRange(final BlockPos start, final BlockPos end) {
    return new MutableBlockPosRange(
        new BlockPos(
            Math.min(start.getX(), end.getX()),
            Math.min(start.getY(), end.getY()),
            Math.min(start.getZ(), end.getZ())),
        new BlockPos(
            Math.max(start.getX(), end.getX()),
            Math.max(start.getY(), end.getY()),
            Math.max(start.getZ(), end.getZ())));
  }

  public BlockPos(final int x, final int y, final int z) {
    super(x, y, z);
  }

  /** The height of a column's top position. */
  public int getHeight() {
    return this.getY();
  }

  /**
   * up, down, north, south, west and east step one cell with no argument or n cells with one, all
   * through offset(Direction, int).
   */
  public BlockPos up() {
    return this.offset(Direction.UP, 1);
  }

  public BlockPos up(final int n) {
    return this.offset(Direction.UP, n);
  }

  public BlockPos down() {
    return this.offset(Direction.DOWN, 1);
  }

  public BlockPos down(final int n) {
    return this.offset(Direction.DOWN, n);
  }

  public BlockPos north() {
    return this.offset(Direction.NORTH, 1);
  }

  public BlockPos north(final int n) {
    return this.offset(Direction.NORTH, n);
  }

  public BlockPos south() {
    return this.offset(Direction.SOUTH, 1);
  }

  public BlockPos south(final int n) {
    return this.offset(Direction.SOUTH, n);
  }

  public BlockPos west() {
    return this.offset(Direction.WEST, 1);
  }

  public BlockPos west(final int n) {
    return this.offset(Direction.WEST, n);
  }

  public BlockPos east() {
    return this.offset(Direction.EAST, 1);
  }

  public BlockPos east(final int n) {
    return this.offset(Direction.EAST, n);
  }

  /**
   * above, below, getBlockPosAbove, getBlockPosBelow, stepYOpposite, cellAbove and posAbove are
   * aliases that reduce to up() or down().
   */
  public BlockPos above() {
    return this.up();
  }

  public BlockPos below() {
    return this.down();
  }

  public BlockPos getBlockPosAbove() {
    return this.up();
  }

  public BlockPos getBlockPosBelow() {
    return this.down();
  }

  public BlockPos stepYOpposite() {
    return this.down();
  }

  public BlockPos offset(final Direction direction) {
    return this.offset(direction, 1);
  }

  /**
   * Both add and offset with three ints forward to offsetBy, so their results are identical.
   */
  public BlockPos add(final int x, final int y, final int z) {
    return this.offsetBy(x, y, z);
  }

  public BlockPos offset(final int x, final int y, final int z) {
    return this.offsetBy(x, y, z);
  }

  public BlockPos add(final Vector3i other) {
    return this.offsetBy(other.getX(), other.getY(), other.getZ());
  }

  public double distanceSq(final double x, final double y, final double z) {
    return this.distanceSquared(x, y, z);
  }

  public double distanceSq(final Vector3i other) {
    return this.distanceSquaredTo(other);
  }

  /**
   * Takes a BlockPos and measures through distanceSq(Vector3i), the same path as the overload
   * above.
   */
  public double getDistanceSqToEntity(final BlockPos other) {
    return this.distanceSq(other);
  }

  /**
   * Adds half a block to reach the cell's middle, e.g. x = -3 gives -2.5.
   */
  public double getCenterX() {
    return this.getX() + 0.5D;
  }

  public double getCenterZ() {
    return this.getZ() + 0.5D;
  }

  // The cell above: a hanging bat's perch, a cluster's anchor.
  public BlockPos cellAbove() {
    return this.up();
  }

  public BlockPos posAbove() {
    return this.up();
  }

  public BlockPos locate(final int x, final int y, final int z) {
    return this.add(x, y, z);
  }

  /**
   * These read through the getters, so on a MutableBlockPos they return its mutable fields.
   */
  public int x() {
    return this.getX();
  }

  public int y() {
    return this.getY();
  }

  public int z() {
    return this.getZ();
  }
}
