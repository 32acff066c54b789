package app.strings;

/**
 * Products of the 4x4 matrices that GL hands out as 16 floats.
 */
public class MatrixMath {
    /** out[r * 4 + c] = sum over k of a[r * 4 + k] * b[k * 4 + c]; out must be neither a nor b. */
    public static void multiply(float[] out, float[] a, float[] b) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                float sum = 0.0F;
                for (int k = 0; k < 4; k++) {
                    sum += a[r * 4 + k] * b[k * 4 + c];
                }
                out[r * 4 + c] = sum;
            }
        }
    }
}
