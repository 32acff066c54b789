/*
 * Declares four no-argument callbacks: begin, end, tick, reset.
 */
package app.strings;

public interface Lifecycle
{
    void begin();
    
    void end();
    
    void tick();
    
    void reset();
}
