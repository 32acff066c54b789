/*
 * Builds a particle from an id, world, position, velocity and extra int arguments.
 */
package app.strings;

public interface ParticleFactory
{
    Particle create(int particleID, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] args);
}
