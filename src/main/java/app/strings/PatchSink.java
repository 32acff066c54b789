/*
 * Receives property updates for a Tween, one call per property, such as alpha, position, rotation,
 * count, flags or size.
 */
package app.strings;

public interface PatchSink {
    void setAlpha(Tween tween, double alpha);

    void setPosition2d(Tween tween, double x, double y);

    void setPositionAt(Tween tween, double x, double y, long time);

    void setRotation(Tween tween, double rotation);

    void setCount(Tween tween, int count);

    void setFlags(Tween tween, int flags);

    void setSize(Tween tween, double size);
}
