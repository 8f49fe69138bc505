// Stand-in for GPUImage (jp.co.cyberagent, not served here): the GL renderer is not rebuilt; filters only hold their parameters.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSepiaToneFilter extends GPUImageFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
