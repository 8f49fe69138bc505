// Stand-in for GPUImage (jp.co.cyberagent, not served here): the GL renderer is not rebuilt; filters only hold their parameters.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
