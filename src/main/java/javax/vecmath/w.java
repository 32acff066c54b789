package javax.vecmath;

/**
 * A quaternion of floats: the vector part in a, b, c and the scalar part in d.
 */
public class w extends J {
}
