/*
 * Stand-in for the FancyCoverFlow library, which no package registry serves. Written from the
 * app's calls (BluetoothActivity): a Gallery that draws the items off its centre faded,
 * desaturated, scaled down and rotated by up to the given angle.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Draws each Gallery child with a static transformation set by how far its centre sits from the
 * gallery's centre, clamped at one item width: alpha, saturation and scale move linearly from 1
 * toward the unselected values, and the child turns about Y by up to maxRotation degrees.
 * Gallery's own unselected alpha is held at 1, so only this fade applies.
 */
public class FancyCoverFlow extends Gallery {

    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation;
    private final Camera camera = new Camera();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(1f);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** 0 for the item at the centre, up to 1 (or -1) one item width or more away. */
    private float offCentre(View child) {
        int centre = getWidth() / 2;
        int childCentre = child.getLeft() + child.getWidth() / 2;
        int span = Math.max(child.getWidth(), 1);
        return Math.max(-1f, Math.min(1f, (childCentre - centre) / (float) span));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float off = offCentre(child);
        float amount = Math.abs(off);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - amount * (1f - unselectedAlpha));

        float saturation = 1f - amount * (1f - unselectedSaturation);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        child.setLayerType(saturation < 1f ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, saturation < 1f ? paint : null);

        float scale = 1f - amount * (1f - unselectedScale);
        float halfW = child.getWidth() / 2f, halfH = child.getHeight() / 2f;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(-off * maxRotation);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-halfW, -halfH);
        matrix.postScale(scale, scale);
        matrix.postTranslate(halfW, halfH);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
