/*
 * Eases a 3D position toward each new target by a fraction of the gap that grows with the time
 * elapsed since the last update. Differences under 0.004 on every axis are ignored.
 */
package app.strings;

/**
 * PositionSmoother - 位置インターポレーター
 * 
 * 責務: Vector3の値を滑らかに補間
 */
public class PositionSmoother {

    private Vector3 current = null;
    private long lastTime;

    public PositionSmoother() {
        // The first smooth call does not reset this, so the second call measures its elapsed time
        // from construction.
        lastTime = System.currentTimeMillis();
    }

    /**
     * 位置を補間更新
     */
    public Vector3 smooth(double tx, double ty, double tz) {
        if (current == null) {
            current = new Vector3(tx, ty, tz);
            return current;
        }

        long now = System.currentTimeMillis();
        long dt = now - lastTime;
        // 前回から時間が経過していなければ現在値をそのまま返す
        if (dt == 0) {
            return current;
        }
        // This is set before the threshold test, so calls that do not move still restart the
        // elapsed-time window.
        lastTime = now;

        // しきい値以上の差がある場合のみ補間
        if (Math.abs(tx - current.x) < 0.004 &&
                Math.abs(ty - current.y) < 0.004 &&
                Math.abs(tz - current.z) < 0.004) {
            return current;
        }

        // スムーズな補間 (dtベース)
        double alpha = Config.clamp(dt * 0.001, 0.0, 1.0);

        double nx = current.x + (tx - current.x) * alpha;
        double ny = current.y + (ty - current.y) * alpha;
        double nz = current.z + (tz - current.z) * alpha;

        current = new Vector3(nx, ny, nz);
        return current;
    }

    private static final long key = app.strings.Bootstrap3.keysFor(0x1f8da28e68f3bda6L
            ^ 0xf4f76c5ff15c7d29L,
            0x731d2bb408d78d43L ^ 0x31781e58b701978bL,
            java.lang.invoke.MethodHandles.lookup().lookupClass()).deriveKey(0x85fd4d35566a051eL ^ 0x85fd139b8f2b9ca0L);

}
