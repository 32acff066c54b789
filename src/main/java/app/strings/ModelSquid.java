/*
 * Three-part model of wing, body and tail, built without expansion in the constructor and drawn by
 * animate instead of the render hook, which stays the base class's empty one.
 */
package app.strings;

public class ModelSquid extends ModelBase {
    public ModelPart tail;
    public ModelPart body;
    public ModelPart wing;
    public static boolean assertionsDisabled;

    public ModelSquid() {
        textureOffsetX = (int) ((long) -1041843875 ^ -1041843939);
        textureOffsetY = (int) ((long) -604882251 ^ -604882187);
        wing = new ModelPart(this, (int) ((long) -1993658513 ^ -1993658513), (int) ((long) 1282841780 ^ 1282841780));
        wing.addBoxF(-10, 0, -2, (int) ((long) -646677312 ^ -646677292), (int) ((long) 1422917037 ^ 1422916997), (int) ((long) 482008358 ^ 482008359), 0);
        body = new ModelPart(this, (int) ((long) -482216989 ^ -482217009), (int) ((long) -1491553664 ^ -1491553664));
        body.addBoxF(-1, -30, -1, (int) ((long) 1251855829 ^ 1251855831), (int) ((long) 1169402649 ^ 1169402675), (int) ((long) -1666022206 ^ -1666022208), 0);
        tail = new ModelPart(this, (int) ((long) 700962843 ^ 700962843), (int) ((long) -445473199 ^ -445473157));
        tail.addBoxF(-10, -32, -1, (int) ((long) -119360089 ^ -119360077), (int) ((long) -146121830 ^ -146121832), (int) ((long) -975953250 ^ -975953252), 0);
    }

    public void animate() {
        // Resets the wing pivot to Y -32 before every draw, so that value holds even if it was
        // changed since.
        wing.rotationPointY = -32.0F;
        // 0.0625 is 1/16, the same scale passed to all three parts.
        wing.renderPart(0.0625F);
        body.renderPart(0.0625F);
        tail.renderPart(0.0625F);
    }
}
