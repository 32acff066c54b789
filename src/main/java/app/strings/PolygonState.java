/*
 * Polygon cull face, which starts at -1, plus front and back polygon modes; back starts at zero.
 */
package app.strings;

class PolygonState {

    public int cullFace = (1750836859 ^ -1750836860);
    public int frontMode = (1430980871 ^ 1430981376);
    public int backMode = (69940101 ^ 69940101);

}
