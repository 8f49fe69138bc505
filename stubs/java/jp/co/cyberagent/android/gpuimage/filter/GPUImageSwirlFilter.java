// Stand-in for GPUImage (jp.co.cyberagent, not served here): the GL renderer is not rebuilt; filters only hold their parameters.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

public class GPUImageSwirlFilter extends GPUImageFilter {
    private float angle;
    private PointF center;
    private float radius;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
