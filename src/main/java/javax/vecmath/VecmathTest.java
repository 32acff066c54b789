package javax.vecmath;

import app.strings.Bootstrap3;
import app.strings.PayloadException;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VecmathTest {
    public static String systemProperty;
    public static float epsilon;
    private static final String[] encodedStrings;
    private static final long key = Bootstrap3.of(0xb6320d5174e0f43aL ^ 0xe19d8f9eb67c4378L,
            0x1291323c42385dcdL ^ 0xa45dc5d467a8748fL, MethodHandles.lookup().lookupClass())
            .mix(0x39831b299a6176f5L ^ 0x3983d0004ec2ccb2L);
    private static final String[] decodedStrings;
    private static final Map<Long, Object[]> cipherCache;

    public static void main(String[] args) {
        long mixedKey = key ^ (0x73ff288e34dc4777L ^ 0x73ff6d36af01fe26L);
        System.out.print(vector3Title(-2046791860 ^ -2046814513, 0xa220b5cb517bc6c7L ^ 0x82eaf6e9b8c6d3b8L ^ mixedKey));
        testVector3();
        System.out.println(vector3Result(-651991944 ^ -651997421, 0x2c3991e465fb1224L ^ 0x58c21dec8affd58fL ^ mixedKey));
        System.out.print(tuple3fTitle(-709775613 ^ -709761771, 0x232c9d5275af1a6dL ^ 0x5d4a471a4b7fbc8dL ^ mixedKey));
        testTuple3f();
        System.out.println(tuple3fResult(488106068 ^ 488099689, 0xcc3a881fa54c2463L ^ 0x9fb0399b6e686fbbL ^ mixedKey));
        System.out.print(tuple3dTitle(1916220126 ^ 1916225287, 0x8b4da23e03ada152L ^ 0xefb1bb6ae922387eL ^ mixedKey));
        testTuple3d();
        System.out.println(tuple3dResult(1341485888 ^ 1341478013, 0xc59cae2b6758bf74L ^ 0x96161fafac7cf4acL ^ mixedKey));
        System.out.print(emptyATitle(1540179940 ^ 1540184742, 0x3e7b1683694d0f5fL ^ 0x2cd2906fcd077ee5L ^ mixedKey));
        testEmptyA();
        System.out.println(emptyAResult(1204006941 ^ 1204000544, 0xf5e96d2adb97a141L ^ 0xa663dcae10b3ea99L ^ mixedKey));
        System.out.print(matrix4dTitle(979390980 ^ 979396548, 0x9bac4848b8a383e6L ^ 0xf063b1bc27565addL ^ mixedKey));
        testMatrix4d();
        System.out.println(matrix4dResult(2112286581 ^ 2112276552, 0x23a5afcd1d569fa3L ^ 0x702f1e49d672d47bL ^ mixedKey));
        System.out.print(emptyBTitle(2047466315 ^ 2047470631, 0xba0c0115986226ffL ^ 0xeb9d29c7ec1f7d57L ^ mixedKey));
        testEmptyB();
        System.out.println(emptyBResult(-147466053 ^ -147456122, 0xd81597a0a4544cddL ^ 0x8b9f26246f700705L ^ mixedKey));
        System.out.print(matrixMNTitle(969256563 ^ 969254153, 0xd4c0a77937dbf630L ^ 0xf4bbb385416791beL ^ mixedKey));
        testMatrixMN();
        System.out.println(matrixMNResult(-413338721 ^ -413346654, 0xc180645577d3cd61L ^ 0x920ad5d1bcf786b9L ^ mixedKey));
        System.out.print(matrix3dTitle(291640816 ^ 291651731, 0x594857beb0a388e1L ^ 0x50cf796ab897b143L ^ mixedKey));
        testMatrix3d();
        System.out.println(matrix3dResult(1575962255 ^ 1575969202, 0x91a844e4c77908e6L ^ 0xc222f5600c5d433eL ^ mixedKey));
        waitForInput();
    }

    public static void waitForInput() {
        long mixedKey = key ^ (0xb6e5e68b92144802L ^ 0xb6e5b4739cc3f776L);
        System.out.println(waitMessage(-1599099189 ^ -1599080811, 0xcbc3bd915c3c06baL ^ 0xfcfc70d1c9553423L ^ mixedKey));
        System.out.print(waitPrompt(-472728405 ^ -472734323, 0x19f3846aac558decL ^ 0x330ac8a46c48fe01L ^ mixedKey));
        try {
            System.in.read();
        } catch (IOException unused) {
        }
    }

    public static void assertTrue(boolean z) {
        long mixedKey = key ^ (0xa214bfa25c8e5403L ^ 0xa214890118bba9b7L);
        if (!z) {
            throw new InternalError(assertionMessage(544670980 ^ 544686820,
                    0xa06a27546041e24eL ^ 0x8d53ad1707420d8eL ^ mixedKey));
        }
    }

    public static void assertTrue(boolean z, String message) {
        long mixedKey = key ^ (0xda5f680804b0aa87L ^ 0xda5f7adab6a59652L);
        if (!z) {
            throw new InternalError(assertionPrefix(1713568143 ^ 1713545955,
                    0xff0b86a204f6f2dfL ^ 0xe0b8c3fcc3d140dbL ^ mixedKey) + message);
        }
    }

    public static boolean approxEqual(double d, double d2) {
        int i;
        if (Math.abs(d - d2) < epsilon) {
            i = 1;
        } else {
            i = 0;
        }
        return i != 0;
    }

    public static boolean approxEqual(J first, J second) {
        return first.a(second, epsilon);
    }

    public static boolean approxEqual(Matrix3f first, Matrix3f second) {
        return first.epsilonEquals(second, epsilon);
    }

    public static boolean approxEqual(Tuple4d first, Tuple4d second) {
        return first.epsilonEquals(second, epsilon);
    }

    public static boolean approxEqual(Tuple3d first, Tuple3d second) {
        return first.epsilonEquals(second, (double) epsilon);
    }

    public static boolean approxEqual(Matrix4f first, Matrix4f second) {
        return first.epsilonEquals(second, epsilon);
    }

    public static boolean approxEqual(Tuple3f tuple, Tuple3f other) {
        return tuple.epsilonEquals(other, epsilon);
    }

    public static boolean approxEqual(Matrix4d matrix, Matrix4d other) {
        return matrix.epsilonEquals(other, (double) epsilon);
    }

    public static boolean approxEqual(Matrix3d matrix, Matrix3d other) {
        return matrix.epsilonEquals(other, epsilon);
    }

    public static boolean approxEqual(GMatrix matrix, GMatrix other) {
        return matrix.epsilonEquals(other, (double) epsilon);
    }

    public static boolean approxEqual(GVector vector, GVector other) {
        return vector.epsilonEquals(other, (double) epsilon);
    }

    public static boolean sameRotation(AxisAngle4f first, AxisAngle4f second) {
        if (0.0f < first.x * second.x + first.y * second.y + first.z * second.z) {
            if (approxEqual(first.y * second.z - first.z * second.y, 0.0d)
                    && approxEqual(first.z * second.x - first.x * second.z, 0.0d)
                    && approxEqual(first.x * second.y - first.y * second.x, 0.0d)
                    && approxEqual(first.angle, second.angle)) {
                return true;
            }
            return false;
        } else if (approxEqual(first.y * second.z - first.z * second.y, 0.0d)
                && approxEqual(first.z * second.x - first.x * second.z, 0.0d)
                && approxEqual(first.x * second.y - first.y * second.x, 0.0d)) {
            // Opposite axes describe the same rotation when the angles cancel out modulo a full turn.
            if (approxEqual(first.angle, -second.angle)) {
                return true;
            }
            if (approxEqual(first.angle + second.angle, 6.283185307179586d)) {
                return true;
            }
            return approxEqual(first.angle + second.angle, -6.283185307179586d);
        } else {
            return false;
        }
    }

    public static boolean sameRotation(AxisAngle4d first, AxisAngle4d second) {
        if (0.0d < first.x * second.x + first.y * second.y + first.z * second.z) {
            if (approxEqual(first.y * second.z - first.z * second.y, 0.0d)
                    && approxEqual(first.z * second.x - first.x * second.z, 0.0d)
                    && approxEqual(first.x * second.y - first.y * second.x, 0.0d)
                    && approxEqual(first.angle, second.angle)) {
                return true;
            }
            return false;
        } else if (approxEqual(first.y * second.z - first.z * second.y, 0.0d)
                && approxEqual(first.z * second.x - first.x * second.z, 0.0d)
                && approxEqual(first.x * second.y - first.y * second.x, 0.0d)) {
            // Opposite axes describe the same rotation when the angles cancel out modulo a full turn.
            if (approxEqual(first.angle, -second.angle)) {
                return true;
            }
            if (approxEqual(first.angle + second.angle, 6.283185307179586d)) {
                return true;
            }
            return approxEqual(first.angle + second.angle, -6.283185307179586d);
        } else {
            return false;
        }
    }

    public static void testVector3() {
        Vector3d zero = new Vector3d();
        Vector3d first = new Vector3d(2.0d, 3.0d, 4.0d);
        Vector3d second = new Vector3d(2.0d, 5.0d, -8.0d);
        Vector3d cross = new Vector3d();
        cross.cross(first, second);
        assertTrue(approxEqual(cross.dot(first), 0.0d));
        assertTrue(approxEqual(cross.dot(second), 0.0d));
        first.cross(first, second);
        assertTrue(approxEqual(first, new Vector3d(-44.0d, 24.0d, 4.0d)));
        assertTrue(approxEqual(second.lengthSquared(), 93.0d));
        assertTrue(approxEqual(second.length(), Math.sqrt(93.0d)));
        first.set(second);
        second.normalize();
        assertTrue(approxEqual(second.length(), 1.0d));
        first.cross(second, first);
        assertTrue(approxEqual(first, zero));
        first.set(1.0d, 2.0d, 3.0d);
        second.set(-1.0d, -6.0d, -3.0d);
        double angle = first.angle(second);
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle), first.dot(second)));
        first.set(second);
        double angle2 = first.angle(second);
        assertTrue(approxEqual(angle2, 0.0d));
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle2), first.dot(second)));
        first.set(1.0d, 2.0d, 3.0d);
        second.set(1.0d, 2.0d, 3.00001d);
        double angle3 = first.angle(second);
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle3), first.dot(second)));
        first.set(1.0d, 2.0d, 3.0d);
        second.set(-1.0d, -2.0d, -3.00001d);
        double angle4 = first.angle(second);
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle4), first.dot(second)));
    }

    public static void testEmptyA() {
    }

    public static void testEmptyB() {
    }

    public static void testTuple3d() {
        Matrix3d zero = new Matrix3d();
        Matrix3d identity = new Matrix3d();
        identity.setIdentity();
        Matrix3d matrix = new Matrix3d();
        new Matrix3d();
        double[] values = {2.0d, 1.0d, 4.0d, 1.0d, -2.0d, 3.0d, -3.0d, -1.0d, 1.0d};
        for (int row = 0; row < 3; row++) {
            try {
                for (int col = 0; col < 3; col++) {
                    matrix.setElement(row, col, row * 2 * col + 3);
                }
            } catch (PayloadException e) {
                throw checked(e);
            }
        }
        for (int row = 0; row < 3; row++) {
            try {
                for (int col = 0; col < 3; col++) {
                    assertTrue(approxEqual(matrix.getElement(row, col), row * 2 * col + 3));
                }
            } catch (PayloadException e) {
                throw checked(e);
            }
        }
        matrix.set(values);
        Matrix3d copy = new Matrix3d(matrix);
        copy.mul(zero);
        assertTrue(approxEqual(copy, zero));
        copy.mul(matrix, identity);
        assertTrue(approxEqual(copy, matrix));
        assertTrue(approxEqual(matrix.determinant(), -36.0d));
        copy.negate(matrix);
        copy.add(matrix);
        assertTrue(approxEqual(copy, zero));
        copy.negate(matrix);
        Matrix3d sum = new Matrix3d(matrix);
        sum.sub(copy);
        sum.mul(0.5d);
        assertTrue(approxEqual(matrix, sum));
        sum.invert(copy);
        sum.mul(copy);
        assertTrue(approxEqual(sum, identity));
        Point3d point = new Point3d(1.0d, 2.0d, 3.0d);
        new Vector3d(2.0d, -1.0d, -4.0d);
        point.set(1.0d, 0.0d, 0.0d);
        matrix.rotZ(0.5235987755982988d);
        matrix.transform(point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(0.5235987755982988d), Math.sin(0.5235987755982988d), 0.0d)));
        point.set(1.0d, 0.0d, 0.0d);
        matrix.rotY(1.0471975511965976d);
        matrix.transform(point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        AxisAngle4d axisAngle = new AxisAngle4d(0.0d, 1.0d, 0.0d, 1.0471975511965976d);
        point.set(1.0d, 0.0d, 0.0d);
        matrix.set(axisAngle);
        matrix.transform(point, point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        Quat4d quat = new Quat4d();
        point.set(1.0d, 0.0d, 0.0d);
        quat.set(axisAngle);
        copy.set(quat);
        assertTrue(approxEqual(matrix, copy));
        copy.transform(point, point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        axisAngle.set(1.0d, 2.0d, -3.0d, 1.0471975511965976d);
        testRotationA(axisAngle);
        axisAngle.set(1.0d, 2.0d, 3.0d, 3.141592653589793d);
        testRotationA(axisAngle);
        axisAngle.set(1.0d, 0.1d, 0.1d, 3.141592653589793d);
        testRotationA(axisAngle);
        axisAngle.set(0.1d, 1.0d, 0.1d, 3.141592653589793d);
        testRotationA(axisAngle);
        axisAngle.set(0.1d, 0.1d, 1.0d, 3.141592653589793d);
        testRotationA(axisAngle);
        axisAngle.set(1.0d, 1.0d, 1.0d, 2.0943951023931953d);
        matrix.set(axisAngle);
        point.set(1.0d, 0.0d, 0.0d);
        matrix.transform(point);
        assertTrue(approxEqual(point, new Point3d(0.0d, 1.0d, 0.0d)));
        matrix.transform(point);
        assertTrue(approxEqual(point, new Point3d(0.0d, 0.0d, 1.0d)));
        matrix.transform(point);
        assertTrue(approxEqual(point, new Point3d(1.0d, 0.0d, 0.0d)));
        matrix.set(axisAngle);
        assertTrue(approxEqual(matrix.determinant(), 1.0d));
        assertTrue(approxEqual(matrix.getScale(), 1.0d));
        copy.set(axisAngle);
        copy.normalize();
        assertTrue(approxEqual(matrix, copy));
        copy.set(axisAngle);
        copy.normalizeCP();
        assertTrue(approxEqual(matrix, copy));
        double scale = 3.0d;
        copy.rotZ(-0.7853981633974483d);
        copy.mul(3.0d);
        assertTrue(approxEqual(copy.determinant(), 27.0d));
        assertTrue(approxEqual(copy.getScale(), 3.0d));
        copy.normalize();
        assertTrue(approxEqual(copy.determinant(), 1.0d));
        assertTrue(approxEqual(copy.getScale(), 1.0d));
        copy.rotX(1.0471975511965976d);
        copy.mul(3.0d);
        assertTrue(approxEqual(copy.determinant(), 27.0d));
        assertTrue(approxEqual(copy.getScale(), 3.0d));
        copy.normalizeCP();
        assertTrue(approxEqual(copy.determinant(), 1.0d));
        assertTrue(approxEqual(copy.getScale(), 1.0d));
        matrix.set(axisAngle);
        copy.invert(matrix);
        matrix.transpose();
        assertTrue(approxEqual(matrix, copy));
    }

    public static void testTuple3f() {
        Vector3f zero = new Vector3f();
        Vector3f first = new Vector3f(2.0f, 3.0f, 4.0f);
        Vector3f second = new Vector3f(2.0f, 5.0f, -8.0f);
        Vector3f cross = new Vector3f();
        cross.cross(first, second);
        assertTrue(approxEqual(cross.dot(first), 0.0d));
        assertTrue(approxEqual(cross.dot(second), 0.0d));
        first.cross(first, second);
        assertTrue(approxEqual(first, new Vector3f(-44.0f, 24.0f, 4.0f)));
        assertTrue(approxEqual(second.lengthSquared(), 93.0d));
        assertTrue(approxEqual(second.length(), Math.sqrt(93.0d)));
        first.set((Tuple3f) second);
        second.normalize();
        assertTrue(approxEqual(second.length(), 1.0d));
        first.cross(second, first);
        assertTrue(approxEqual(first, zero));
        first.set(1.0f, 2.0f, 3.0f);
        second.set(-1.0f, -6.0f, -3.0f);
        double angle = first.angle(second);
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle), first.dot(second)));
        first.set((Tuple3f) second);
        double angle2 = first.angle(second);
        assertTrue(approxEqual(angle2, 0.0d));
        assertTrue(approxEqual(first.length() * second.length() * Math.cos(angle2), first.dot(second)));
    }

    public static void testMatrix3d() {
        long mixedKey = key ^ (0xb6a4dd5796263377L ^ 0xb6a494c374df34c9L);
        double[] dArr = {1.0d, 2.0d, 3.0d, 4.0d, 5.0d, 6.0d, 7.0d, 8.0d, 9.0d, 0.0d, 8.0d, 7.0d, 6.0d, 5.0d, 4.0d, 3.0d, 2.0d, 1.0d, 0.0d, 1.0d};
        int rows = 5;
        int cols = 4;
        GMatrix original = new GMatrix(rows, cols, dArr);
        GMatrix left = new GMatrix(rows, rows);
        GMatrix diagonal = new GMatrix(rows, cols);
        GMatrix right = new GMatrix(cols, cols);
        original.SVD(left, diagonal, right);
        GMatrix rebuilt = new GMatrix(rows, cols);
        try {
            // Rebuild the matrix from its three factors and compare it with the original.
            rebuilt.mul(left, diagonal);
            right.transpose();
            rebuilt.mul(right);
            if (!approxEqual(rebuilt, original)) {
                System.out.println(svdLeftLabel(835840528 ^ 835832234, 0x83c09cb311b7fdffL ^ 0xca14a8cf0bd70c54L ^ mixedKey) + left);
                System.out.println(svdDiagonalLabel(2010911621 ^ 2010923785, 0xbaebe9499dff6b35L ^ 0xc5ed5bbb67ace994L ^ mixedKey) + diagonal);
                System.out.println(svdRightLabel(2042793896 ^ 2042797768, 0x1dcf6e28e4322228L ^ 0x6a5bfe87b82de14eL ^ mixedKey) + right);
                System.out.println(svdOriginalLabel(315633121 ^ 315636297, 0x5ef8efac73588ac8L ^ 0x724e8b3e420b4f6eL ^ mixedKey) + original);
                System.out.println(svdRebuiltLabel(-39674427 ^ -39653289, 0xe2b82a60d594fe70L ^ 0xcead736ed2f5c1edL ^ mixedKey) + rebuilt);
            }
            assertTrue(approxEqual(rebuilt, original));
        } catch (PayloadException e) {
            throw checked(e);
        }
    }

    public static void testMatrix4d() {
        long mixedKey = key ^ (0xfd16d0e2d6f180e8L ^ 0xfd16f765ad167e9cL);
        Matrix4d zero = new Matrix4d();
        String[] stringTable = F.r();
        Matrix4d identity = new Matrix4d();
        identity.setIdentity();
        Matrix4d matrix = new Matrix4d();
        Matrix4d copy = new Matrix4d();
        int valueCount = 0;
        // Everything up to the value array only runs when no table is returned; otherwise the array stays empty.
        if (stringTable == null) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    try {
                        matrix.setElement(row, col, row * 2 * col + 3);
                    } catch (PayloadException e) {
                        throw checked(e);
                    }
                }
            }
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    try {
                        assertTrue(approxEqual(matrix.getElement(row, col), row * 2 * col + 3));
                    } catch (PayloadException e) {
                        throw checked(e);
                    }
                }
            }
            matrix = new Matrix4d(2.0d, 1.0d, 4.0d, 1.0d, -2.0d, 3.0d, -3.0d, 1.0d, -1.0d, 1.0d, 2.0d, 2.0d, 0.0d, 8.0d, 1.0d, -10.0d);
            copy = new Matrix4d(matrix);
            copy.mul(zero);
            assertTrue(approxEqual(copy, zero),
                    matrix4dFirstMessage(-1534808822 ^ -1534813011, 0x8b5e95dc399d6ca5L ^ 0xe0227bcf9fbaf6c4L ^ mixedKey));
            copy.mul(matrix, identity);
            assertTrue(approxEqual(copy, matrix),
                    matrix4dSecondMessage(-280271498 ^ -280290551, 0x89e06799bd591718L ^ 0xa82688c7b916c2b1L ^ mixedKey));
            copy.negate(matrix);
            copy.add(matrix);
            assertTrue(approxEqual(copy, zero));
            valueCount = 16;
        }
        double[] values = new double[valueCount];
        values[0] = 5.0d;
        values[1] = 1.0d;
        values[2] = 4.0d;
        values[3] = 0.0d;
        values[4] = 2.0d;
        values[5] = 3.0d;
        values[6] = -4.0d;
        values[7] = -1.0d;
        values[8] = 2.0d;
        values[9] = 3.0d;
        values[10] = -4.0d;
        values[11] = -1.0d;
        values[12] = 1.0d;
        values[13] = 1.0d;
        values[14] = 1.0d;
        values[15] = 1.0d;
        copy.set(values);
        copy.negate(matrix);
        Matrix4d sum = new Matrix4d(matrix);
        sum.sub(copy);
        sum.mul(0.5d);
        assertTrue(approxEqual(matrix, sum));
        Matrix4d other = new Matrix4d(0.5d, 1.0d, 4.0d, 1.0d, -2.0d, 3.0d, -4.0d, -1.0d, 1.0d, 9.0d, 100.0d, 2.0d, -20.0d, 2.0d, 1.0d, 9.0d);
        sum.invert(other);
        sum.mul(other);
        assertTrue(approxEqual(sum, identity));
        Matrix4d transform = new Matrix4d(-1.0d, 2.0d, 0.0d, 3.0d, -1.0d, 1.0d, -3.0d, -1.0d, 1.0d, 2.0d, 1.0d, 1.0d, 0.0d, 0.0d, 0.0d, 1.0d);
        Point3d point = new Point3d(1.0d, 2.0d, 3.0d);
        new Vector3d();
        Vector3d translation = new Vector3d(1.0d, 2.0d, 3.0d);
        Vector4d tuple = new Vector4d(2.0d, -1.0d, -4.0d, 1.0d);
        assertTrue(transform.toString().equals("[" + systemProperty
                + matrix4dTextFirst(1481080305 ^ 1481050494, 0x166c26d854f761d1L ^ 0x294974d2c3a03e9fL ^ mixedKey) + systemProperty
                + matrix4dTextSecond(1249609978 ^ 1249628474, 0xfb0e6b9b61d63b3bL ^ 0xea5783b33c284927L ^ mixedKey) + systemProperty
                + matrix4dTextThird(990640871 ^ 990620375, 0x3ecab4bb141ed6aaL ^ 0x2d4bdb6fdf522d58L ^ mixedKey) + systemProperty
                + matrix4dTextFourth(395034600 ^ 395026135, 0x3d760061b1857e5aL ^ 0x2929b7e18305f4a8L ^ mixedKey)));
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(6.0d, -9.0d, 9.0d)));
        transform.transform(tuple, tuple);
        assertTrue(approxEqual(tuple, new Vector4d(-1.0d, 8.0d, -3.0d, 1.0d)));
        point.set(1.0d, 0.0d, 0.0d);
        transform.rotZ(0.5235987755982988d);
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(0.5235987755982988d), Math.sin(0.5235987755982988d), 0.0d)));
        point.set(1.0d, 0.0d, 0.0d);
        transform.rotY(1.0471975511965976d);
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        AxisAngle4d axisAngle = new AxisAngle4d(0.0d, 1.0d, 0.0d, 1.0471975511965976d);
        point.set(1.0d, 0.0d, 0.0d);
        transform.set(axisAngle);
        transform.transform(point, point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        Quat4d quat = new Quat4d();
        point.set(1.0d, 0.0d, 0.0d);
        quat.set(axisAngle);
        other.set(quat);
        assertTrue(approxEqual(transform, other));
        other.transform(point, point);
        assertTrue(approxEqual(point, new Point3d(Math.cos(1.0471975511965976d), 0.0d, -Math.sin(1.0471975511965976d))));
        axisAngle.set(1.0d, 2.0d, -3.0d, 1.0471975511965976d);
        testRotationB(axisAngle);
        axisAngle.set(1.0d, 2.0d, 3.0d, 3.141592653589793d);
        testRotationB(axisAngle);
        axisAngle.set(1.0d, 0.1d, 0.1d, 3.141592653589793d);
        testRotationB(axisAngle);
        axisAngle.set(0.1d, 1.0d, 0.1d, 3.141592653589793d);
        testRotationB(axisAngle);
        axisAngle.set(0.1d, 0.1d, 1.0d, 3.141592653589793d);
        testRotationB(axisAngle);
        axisAngle.set(1.0d, 1.0d, 1.0d, 2.0943951023931953d);
        transform.set(axisAngle);
        point.set(1.0d, 0.0d, 0.0d);
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(0.0d, 1.0d, 0.0d)));
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(0.0d, 0.0d, 1.0d)));
        transform.transform(point);
        assertTrue(approxEqual(point, new Point3d(1.0d, 0.0d, 0.0d)));
        transform.set(axisAngle);
        assertTrue(approxEqual(transform.determinant(), 1.0d));
        assertTrue(approxEqual(transform.getScale(), 1.0d));
        other.set(axisAngle);
        transform.set(axisAngle);
        other.invert(transform);
        transform.transpose();
        assertTrue(approxEqual(transform, other));
        Matrix3d rotation = new Matrix3d();
        rotation.set(axisAngle);
        Matrix3d extractedRotation = new Matrix3d();
        translation.set(2.0d, -1.0d, -1.0d);
        transform.set(rotation, translation, 0.4d);
        other.set(rotation, translation, 0.4d);
        Vector3d extractedTranslation = new Vector3d();
        double scale = transform.get(extractedRotation, extractedTranslation);
        assertTrue(approxEqual(rotation, extractedRotation));
        assertTrue(approxEqual(scale, 0.4d));
        assertTrue(approxEqual(translation, extractedTranslation));
        assertTrue(approxEqual(transform, other));
    }

    static void testRotationA(AxisAngle4d axisAngle) {
        Matrix3d matrix = new Matrix3d();
        Matrix3d other = new Matrix3d();
        AxisAngle4d axisAngle2 = new AxisAngle4d();
        Quat4d quat = new Quat4d();
        new Quat4d();
        quat.set(axisAngle);
        axisAngle2.set(quat);
        assertTrue(sameRotation(axisAngle, axisAngle2));
        Quat4d quat2 = new Quat4d();
        quat2.set(axisAngle2);
        assertTrue(approxEqual(quat, quat2));
        quat.set(axisAngle);
        matrix.set(quat);
        quat2.set(matrix);
        assertTrue(approxEqual(quat, quat2));
        other.set(quat2);
        assertTrue(approxEqual(matrix, other));
        matrix.set(axisAngle);
        axisAngle2.set(matrix);
        assertTrue(sameRotation(axisAngle, axisAngle2));
        other.set(axisAngle);
        assertTrue(approxEqual(matrix, other));
        axisAngle.x *= 2.0d;
        axisAngle.y *= 2.0d;
        axisAngle.z *= 2.0d;
        other.set(axisAngle);
        axisAngle.x = -axisAngle.x;
        axisAngle.y = -axisAngle.y;
        axisAngle.z = -axisAngle.z;
        axisAngle.angle = -axisAngle.angle;
        other.set(axisAngle);
        assertTrue(approxEqual(matrix, other));
    }

    static void testRotationB(AxisAngle4d axisAngle) {
        Matrix4d matrix = new Matrix4d();
        Matrix4d other = new Matrix4d();
        AxisAngle4d axisAngle2 = new AxisAngle4d();
        Quat4d quat = new Quat4d();
        new Quat4d();
        quat.set(axisAngle);
        axisAngle2.set(quat);
        assertTrue(sameRotation(axisAngle, axisAngle2));
        Quat4d quat2 = new Quat4d();
        quat2.set(axisAngle2);
        assertTrue(approxEqual(quat, quat2));
        quat.set(axisAngle);
        matrix.set(quat);
        quat2.set(matrix);
        assertTrue(approxEqual(quat, quat2));
        other.set(quat2);
        assertTrue(approxEqual(matrix, other));
        matrix.set(axisAngle);
        axisAngle2.set(matrix);
        assertTrue(sameRotation(axisAngle, axisAngle2));
        other.set(axisAngle);
        assertTrue(approxEqual(matrix, other));
        axisAngle.x *= 2.0d;
        axisAngle.y *= 2.0d;
        axisAngle.z *= 2.0d;
        other.set(axisAngle);
        axisAngle.x = -axisAngle.x;
        axisAngle.y = -axisAngle.y;
        axisAngle.z = -axisAngle.z;
        axisAngle.angle = -axisAngle.angle;
        other.set(axisAngle);
        assertTrue(approxEqual(matrix, other));
    }

    // Checks that the row-permuted matrix equals the product of the unit lower and the upper part stored in lu.
    static boolean checkProduct(GMatrix matrix, GMatrix lu, GVector permutation) {
        long mixedKey = key ^ (0xdf8677a838fcc223L ^ 0xdf860c112d58dcb2L);
        int size = matrix.getNumCol();
        int ok = 1;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                double sum = 0.0d;
                int limit = row < col ? row : col;
                for (int k = 0; k <= limit; k++) {
                    try {
                        if (row == k) {
                            sum += lu.getElement(k, col);
                        } else {
                            sum += lu.getElement(row, k) * lu.getElement(k, col);
                        }
                    } catch (PayloadException e) {
                        throw checked(e);
                    }
                }
                if (Math.abs(sum - matrix.getElement((int) permutation.getElement(row), col)) > epsilon) {
                    System.out.println(productMismatchPrefix(68853949 ^ 68867182, 0x42d639b5d5be5222L ^ 0x74fe8f16acd2edceL ^ mixedKey)
                            + row + "," + col
                            + productMismatchComputed(959745856 ^ 959750284, 0x31139401f7c1359bL ^ 0x73ec5ecf0b45d167L ^ mixedKey)
                            + sum
                            + productMismatchStored(1572348485 ^ 1572344502, 0xb34e994d32809930L ^ 0xcbbc6d06643962feL ^ mixedKey)
                            + matrix.getElement((int) permutation.getElement(row), col));
                    ok = 0;
                }
            }
        }
        return ok != 0;
    }

    // Checks that left * diagonal * transpose(right) gives the matrix back.
    static boolean checkTripleProduct(GMatrix matrix, GMatrix left, GMatrix diagonal, GMatrix right) {
        long mixedKey = key ^ (0x37d13ce07da7d254L ^ 0x37d10ef9d7caeabbL);
        int ok = 1;
        int minSize = diagonal.getNumRow() < diagonal.getNumRow() ? diagonal.getNumRow() : diagonal.getNumCol();
        for (int row = 0; row < matrix.getNumRow(); row++) {
            for (int col = 0; col < matrix.getNumCol(); col++) {
                double sum = 0.0d;
                for (int k = 0; k < matrix.getNumCol(); k++) {
                    sum += left.getElement(row, k) * diagonal.getElement(k, k) * right.getElement(col, k);
                }
                if (epsilon < Math.abs(matrix.getElement(row, col) - sum)) {
                    System.out.println(tripleMismatchPrefix(553093776 ^ 553117794, 0xe9df36389b93a25aL ^ 0xeab47bf826842df9L ^ mixedKey)
                            + sum
                            + tripleMismatchIndexLabel(-1437319001 ^ -1437320588, 0x53f9cff42602814aL ^ 0x147c65caffdc96cdL ^ mixedKey)
                            + row + "," + col
                            + tripleMismatchStoredLabel(-376975198 ^ -376992475, 0x6ea9060871f1895aL ^ 0x2da7f929a91b991L ^ mixedKey)
                            + matrix.getElement(row, col));
                    ok = 0;
                }
            }
        }
        if (ok == 0) {
            System.out.print(tripleDiagonalLabel(-1717989056 ^ -1717983498, 0xb7f44aa6ab55f660L ^ 0xc5401dccc210ac9fL ^ mixedKey));
            System.out.println(diagonal);
            System.out.print(tripleLeftLabel(-1587725074 ^ -1587725725, 0xd45326cf1e382ed5L ^ 0xa0202ab2eaf3c521L ^ mixedKey));
            System.out.println(left);
            System.out.print(tripleRightLabel(-786517061 ^ -786514602, 0xe12645d98351f177L ^ 0xa521b3f30cee92cfL ^ mixedKey));
            System.out.println(right);
        }
        return ok != 0;
    }

    public static void testMatrixMN() {
        long mixedKey = key ^ (0x4bd725525dbee67aL ^ 0x4bd776ed4fea4abcL);
        GMatrix identity4 = new GMatrix(4, 4);
        GMatrix zero4 = new GMatrix(4, 4);
        zero4.setZero();
        GMatrix zero34 = new GMatrix(3, 4);
        zero34.setZero();
        GMatrix matrix = new GMatrix(3, 4);
        GMatrix result = new GMatrix(3, 4);
        Matrix3d expected3 = new Matrix3d();
        Matrix3d actual3 = new Matrix3d();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                try {
                    matrix.setElement(row, col, (row + 1) * (col + 2));
                    if (col < 3) {
                        expected3.setElement(row, col, (row + 1) * (col + 2));
                    }
                } catch (PayloadException e) {
                    throw checked(e);
                }
            }
        }
        for (int row = 0; row < 3; row++) {
            try {
                for (int col = 0; col < 4; col++) {
                    assertTrue(approxEqual(matrix.getElement(row, col), (row + 1) * (col + 2)));
                }
            } catch (PayloadException e2) {
                throw checked(e2);
            }
        }
        matrix.get(actual3);
        assertTrue(approxEqual(expected3, actual3));
        result.mul(matrix, identity4);
        assertTrue(approxEqual(matrix, result));
        result.mul(matrix, zero4);
        assertTrue(approxEqual(zero34, result));
        Matrix4d source = new Matrix4d(1.0d, 2.0d, 3.0d, 4.0d, -2.0d, 3.0d, -1.0d, 3.0d, -1.0d, -2.0d, -4.0d, 1.0d, 1.0d, 1.0d, -1.0d, -2.0d);
        Matrix4d extracted = new Matrix4d();
        Matrix4d derived = new Matrix4d();
        derived.set(source);
        matrix.setSize(4, 4);
        result.setSize(4, 4);
        matrix.set(source);
        assertTrue(matrix.toString().equals("[" + systemProperty
                + gmatrixTextFirst(913826689 ^ 913805123, 0xc5f24a735685fed4L ^ 0xb4c29ad50dffeb7bL ^ mixedKey) + systemProperty
                + gmatrixTextSecond(-1893286328 ^ -1893278349, 0x607f3f191a163468L ^ 0x74e5e5042b79ae22L ^ mixedKey) + systemProperty
                + gmatrixTextThird(453914667 ^ 453919935, 0xa2cc7f2a22f4d38eL ^ 0x826db0838b195e4eL ^ mixedKey) + systemProperty
                + gmatrixTextFourth(-1034884776 ^ -1034890182, 0x60d99e0f6db61f40L ^ 0x1995d37b884bdb44L ^ mixedKey)));
        result.invert(matrix);
        matrix.invert();
        source.invert();
        derived.mul(source);
        assertTrue(approxEqual(derived, new Matrix4d(1.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d)));
        matrix.get(extracted);
        assertTrue(approxEqual(source, extracted));
        matrix.mul(result);
        assertTrue(approxEqual(matrix, identity4));
        Matrix4d transform = new Matrix4d(1.0d, 2.0d, 3.0d, 4.0d, -2.0d, 3.0d, -1.0d, 3.0d, -1.0d, -2.0d, -4.0d, 1.0d, 1.0d, 1.0d, -1.0d, -2.0d);
        Vector4d tuple = new Vector4d(1.0d, -1.0d, -1.0d, 2.0d);
        Vector4d transformed = new Vector4d();
        Vector4d expected = new Vector4d(4.0d, 2.0d, 7.0d, -3.0d);
        transform.transform(tuple, transformed);
        assertTrue(approxEqual(transformed, expected));
        matrix.set(transform);
        GVector input = new GVector(4);
        new GVector(4);
        GVector target = new GVector(4);
        input.set(tuple);
        target.set(expected);
        GVector product = new GVector(4);
        product.mul(matrix, input);
        assertTrue(approxEqual(product, target));
        GVector permutation = new GVector(4);
        matrix.LUD(result, permutation);
        assertTrue(checkProduct(matrix, result, permutation));
        GVector solution = new GVector(4);
        solution.LUDBackSolve(result, target, permutation);
        assertTrue(approxEqual(solution, input));
        GMatrix left = new GMatrix(matrix.getNumRow(), matrix.getNumRow());
        GMatrix diagonal = new GMatrix(matrix.getNumRow(), matrix.getNumCol());
        GMatrix right = new GMatrix(matrix.getNumCol(), matrix.getNumCol());
        int rank = matrix.SVD(left, diagonal, right);
        boolean fullRank = false;
        if (rank == 4) {
            fullRank = true;
        }
        assertTrue(fullRank);
        assertTrue(checkTripleProduct(matrix, left, diagonal, right));
        solution.SVDBackSolve(left, diagonal, right, target);
        assertTrue(approxEqual(solution, input));
    }

    // Decrypts the string for a call site once and caches it.
    private static String decryptString(int id, long siteKey) {
        try {
            int index = id ^ (int) (siteKey & 0x7FFF) ^ 11173;
            if (decodedStrings[index] == null) {
                Object[] cipherObjects;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cipherObjects = cipherCache.get(threadId);
                    if (cipherObjects == null) {
                        cipherObjects = new Object[3];
                        cipherObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherObjects[1] = SecretKeyFactory.getInstance("DES");
                        cipherObjects[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherObjects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("javax/vecmath/VecmathTest", e);
                }
                byte[] bArr = new byte[8];
                bArr[0] = (byte) (siteKey >>> 56);
                for (int i3 = 1; i3 < 8; i3++) {
                    bArr[i3] = (byte) (siteKey << i3 * 8 >>> 56);
                }
                DESKeySpec dESKeySpec = new DESKeySpec(bArr);
                SecretKey generateSecret = ((SecretKeyFactory) cipherObjects[1]).generateSecret(dESKeySpec);
                ((Cipher) cipherObjects[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec) cipherObjects[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = bytesToString(((Cipher) cipherObjects[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String bytesToString(byte[] bArr) {
        int i = 0;
        int length;
        char[] cArr = new char[length = bArr.length];
        for (int i2 = 0; i2 < length; i2++) {
            int i3 = 255 & bArr[i2];
            if (i3 < 192) {
                cArr[i++] = (char) i3;
            } else if (i3 < 224) {
                char high = (char) ((char) (i3 & 31) << 6);
                i2++;
                cArr[i++] = (char) (high | (char) (bArr[i2] & 63));
            } else if (i2 < length - 2) {
                char high = (char) ((char) (i3 & 15) << 12);
                i2++;
                char middle = (char) (high | (char) (bArr[i2] & 63) << 6);
                i2++;
                cArr[i++] = (char) (middle | (char) (bArr[i2] & 63));
            }
        }
        return new String(cArr, 0, i);
    }

    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite response = new MutableCallSite(type);
        try {
            MethodHandle bootstrapMethodLocal = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] objects = new Object[3];
            objects[0] = lookup;
            objects[1] = response;
            objects[2] = name;
            response.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapMethodLocal, 0, objects), type));
        } catch (Exception z) {
            throw new RuntimeException("javax/vecmath/VecmathTest" + " : " + name + " : " + type.toString(), z);
        }
        return response;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite bootstrapSite, String name, Object[] bsmParams) {
        String methodResponse = decryptString(((Integer) bsmParams[0]).intValue(), ((Long) bsmParams[1]).longValue());
        MethodHandle refs = MethodHandles.constant(String.class, methodResponse);
        Class<?>[] dropped = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Later calls through this site return the decrypted string directly.
        bootstrapSite.setTarget(MethodHandles.dropArguments(refs, 0, dropped));
        return methodResponse;
    }

    private static PayloadException checked(PayloadException e) {
        return e;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle bootstrapCallHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VecmathTest.class, "", bootstrapCallType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle bootstrapConstantHandle() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(VecmathTest.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(5, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String propertyName(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String productMismatchPrefix(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String productMismatchComputed(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String productMismatchStored(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String assertionMessage(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dFirstMessage(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dSecondMessage(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dTextFirst(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dTextSecond(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dTextThird(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dTextFourth(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String svdLeftLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String svdDiagonalLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String svdRightLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String svdOriginalLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String svdRebuiltLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String vector3Title(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String vector3Result(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tuple3fTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tuple3fResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tuple3dTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tuple3dResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String emptyATitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String emptyAResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix4dResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String emptyBTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String emptyBResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrixMNTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrixMNResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix3dTitle(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String matrix3dResult(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String waitMessage(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String waitPrompt(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleMismatchPrefix(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleMismatchIndexLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleMismatchStoredLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleDiagonalLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleLeftLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String tripleRightLabel(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String assertionPrefix(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String gmatrixTextFirst(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String gmatrixTextSecond(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String gmatrixTextThird(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String gmatrixTextFourth(int id, long siteKey) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, siteKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call site targets, one cell per site.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(47);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        try {
            long mixedKey = key ^ (0xa816e2867e68257eL ^ 0xa816fca4ebe8e448L);
            cipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[39];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondBlob = false;
            // Each blob holds encrypted chunks; the character after a chunk gives the length of the next one.
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                if (secondBlob) {
                    break;
                }
                blob = "";
                blobLength = blob.length();
                chunkLength = 112;
                offset = -1;
                secondBlob = true;
            }
            encodedStrings = strings;
            decodedStrings = new String[39];
            systemProperty = System.getProperty(propertyName(844947693 ^ 844933124,
                    0xd15495715d8be599L ^ 0xcd331ea47b8d39faL ^ mixedKey));
            epsilon = 1e-05F;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
