package javax.vecmath;

/**
 * A quaternion of doubles: the vector part in a, b, c and the scalar part in d.
 */
public class v extends I {
}
