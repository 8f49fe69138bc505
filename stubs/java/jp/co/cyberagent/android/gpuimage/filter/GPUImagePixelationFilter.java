// Stand-in for GPUImage (jp.co.cyberagent, not served here): the GL renderer is not rebuilt; filters only hold their parameters.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private float pixel;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
