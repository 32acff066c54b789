/*
 * Holds three Q values as offset, scale and tint, each passed to a new Q in the constructor rather
 * than stored directly; DEFAULT uses two no-argument Q values and one built from 1.0, 1.0, 1.0.
 */
package app.strings;

public class FieldValue
{
    public static final FieldValue DEFAULT = new FieldValue(new javax.vecmath.Q(), new javax.vecmath.Q(), new javax.vecmath.Q(1.0F, 1.0F, 1.0F));
    public final javax.vecmath.Q offset;
    public final javax.vecmath.Q scale;
    public final javax.vecmath.Q tint;

    public FieldValue(javax.vecmath.Q offset, javax.vecmath.Q scale, javax.vecmath.Q tint)
    {
        this.offset = new javax.vecmath.Q(offset);
        this.scale = new javax.vecmath.Q(scale);
        this.tint = new javax.vecmath.Q(tint);
    }
}
