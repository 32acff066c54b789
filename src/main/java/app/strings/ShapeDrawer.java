package app.strings;

/**
 * A thrown or shot entity: draw sets off its flight along a direction, at a speed, spread by an
 * inaccuracy.
 */
public interface ShapeDrawer {
   void draw(double x, double y, double z, float velocity, float inaccuracy);
}
