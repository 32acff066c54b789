/*
 * Separate source and destination blend factors for colour and for alpha, all starting at zero.
 */
package app.strings;

class BlendFuncState {

    public int srcRgb = (249449166 ^ 249449166);
    public int dstRgb = (-516245905 ^ -516245905);
    public int srcAlpha = (799243134 ^ 799243134);
    public int dstAlpha = (455915932 ^ 455915932);


}
