/*
 * Per-channel write mask flags; each XOR pair gives a non-zero value, so all four channels start
 * true.
 */
package app.strings;

class BooleanMask {

    public boolean alphaMask = (582422118 ^ 582422119) != 0;
    public boolean redMask = (1701973453 ^ 1701973454) != 0;
    public boolean greenMask = (1236404246 ^ 1236404247) != 0;
    public boolean blueMask = (247415645 ^ 247415644) != 0;
}
