/*
 * GPUImage filter that pairs a pass-through vertex shader with a fragment shader read from the raw
 * resource beautify_fragment. Once the program is built, onInit looks up the singleStepOffset and
 * params uniforms and applies level 4. On every output size change it sets the step offset to two
 * pixels in texture coordinates. setLevel picks one of five preset vec4 parameter sets for params.
 */
package com.quavovo.kushow.filterandrecord.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.quavovo.kushow.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 美颜滤镜
 */
public class BeautifyFilter extends GPUImageFilter{

    private int singleStepOffsetLocation;

    private int paramsLocation;

    public BeautifyFilter(Context context) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                RawResourceReader.readRawResource(context, R.raw.beautify_fragment) );
    }
    @Override
    public void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(),"params");

        // Level 4 is applied at init, so params holds a preset before the first draw.
        setLevel(4);
    }

    /**
     * The step is two pixels in normalised coordinates; for example, width 720 gives 2/720 ≈
     * 0.00278.
     */
    private void setStepOffset(float width, float height) {
        setFloatVec2(singleStepOffsetLocation, new float[] {
                2.0f / width, 2.0f / height
        });
    }

    @Override
    public void onOutputSizeChanged(int width, int height)
    {
        super.onOutputSizeChanged(width, height);
        setStepOffset((float) width, (float) height);
    }

    public void setLevel(int level)
    {
        // Levels outside 1 to 5 leave params unchanged.
        switch (level) {
            case 1:
                setFloatVec4(paramsLocation, new float[]{1f, 1f, 0.15f, 0.15f});
                break;
            case 2:
                setFloatVec4(paramsLocation, new float[]{0.8f, 0.9f, 0.2f, 0.2f});
                break;
            case 3:
                setFloatVec4(paramsLocation, new float[]{0.6f, 0.8f, 0.25f, 0.25f});
                break;
            case 4:
                setFloatVec4(paramsLocation, new float[]{0.4f, 0.7f, 0.38f, 0.3f});
                break;
            case 5:
                setFloatVec4(paramsLocation, new float[]{0.33f, 0.63f, 0.4f, 0.35f});
                break;
            default:
                break;
        }
    }
}
