/*
 * Animates a view through a flip about a fixed centre point. It tilts the view up to edge-on and
 * back using a 3D `Camera`, around the X axis in horizontal mode or the Y axis otherwise. The view
 * is pushed deepest in z at the halfway point. `initialize` must run before `applyTransformation`
 * because it creates the camera, and the animation framework calls them in that order. An optional
 * listener receives the interpolated time on every frame.
 */
package com.bridefen.android.reader.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    /**
     * 动画时长
     */
    public static final long DURATION_MS = 800L;

    /**
     * 深度
     */
    public static final float DEPTH = 310f;

    /**
     * 允许旋转
     */
    public static final boolean ALLOW_ROTATION = true;

    /**
     * 允许背面
     */
    public static final boolean ALLOW_BACK_FACE = false;

    /**
     * 允许缩放
     */
    public static final boolean ALLOW_SCALE = false;

    /**
     * 横向动画
     */
    public static int MODE_HORIZONTAL = 0;

    /**
     * 纵向动画
     */
    public static int MODE_VERTICAL = 1;

    /**
     * Receives the interpolated time, from 0 to 1, before each frame's transformation is built.
     */
    public interface FlipListener {

        void onProgress(float progress);
    }

    private final float centerX;

    private final float centerY;

    private final boolean reverse;

    /**
     * Defaults to 0, which equals `MODE_HORIZONTAL`; compared with `==` against the mode
     * constants.
     */
    private int mode;

    private Camera camera;

    private FlipListener listener;

    public FlipAnimation(final float centerX, final float centerY, final boolean reverse) {

        this.centerX = centerX;

        this.centerY = centerY;

        this.reverse = reverse;

        setDuration(DURATION_MS);
    }

    @Override
    public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {

        super.initialize(width, height, parentWidth, parentHeight);

        // A fresh camera is created each time the animation is initialized.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }

        float fromDegrees = 0f;

        float toDegrees = 0f;

        // Reverse sweeps from 0 toward 180 degrees; the other direction sweeps from 360 toward
        // 180, turning the opposite way.
        if (reverse) {
            fromDegrees = 0f;
            toDegrees = 180f;
        } else if (!reverse) {
            fromDegrees = 360f;
            toDegrees = 180f;
        }

        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final boolean over_90 = interpolatedTime > 0.5f;
        // After the halfway point 180 is subtracted so the view never appears mirrored. For
        // example, reverse at t=0.75 gives 135-180=-45 and ends at 0. Forward goes 360 to 315 to
        // 270 (edge-on), then jumps to 90 and returns to 0.
        if (over_90) {
            degrees -= 180f;
        }

        // Depth is zero at both ends and peaks at t=0.5, where it is 310*0.5=155.
        final float depthZ = DEPTH * (0.5f - Math.abs(interpolatedTime - 0.5f));
        final Matrix matrix = transformation.getMatrix();
        // `save` and `restore` keep each frame's rotation from building on the previous one.
        camera.save();
        camera.translate(0.0f, 0.0f, depthZ);
        if (ALLOW_ROTATION) {

            if (mode == MODE_HORIZONTAL) {
                camera.rotateX(degrees);
            } else {
                camera.rotateY(degrees);
            }

        }
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back after it makes the
        // flip turn about (`centerX`, `centerY`) instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}
