/*
 * Draws an animated scan over a bitmap using an AGSL RuntimeShader that covers the whole view.
 * initWithBitmap must run first. It puts the shader on the paint, binds the image and a tiling
 * noise texture, and sets default tuning. The caller then sets the four corners, the scan
 * position, the image offset and the image scale through the setters. The setters only write
 * uniforms, so refresh() must follow to redraw. onSizeChanged supplies the resolution that every
 * shader coordinate is divided by.
 */
package com.daltedor.effectSdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View
import effectres.EffectDrawables

class OCREffectView : View {

    private val paint = Paint()

    /**
     * Coordinates are divided by iResolution.x, so both axes are measured in view widths, the unit
     * of point1..point4 and scanControl. Signed distances to the lines
     * point1→point2→point3→point4→point1 are joined by a smooth minimum of radius angleRounded
     * into a rounded quadrilateral. That result is joined again with len-scanControl, where len is
     * the distance along point1→point3 plus noise. The image shows only where the result is below
     * about 0.01, so raising scanControl reveals more along point1→point3. The glow is
     * 1/(1+|edge|*glowInver); with 150.1, a distance of 0.01 gives about 0.4. Output is the
     * masked, premultiplied image blended toward white by the glow.
     */
    private val shader = RuntimeShader(
        """
        uniform shader iTex;
        uniform float2 iTexSize;
        uniform shader iTex1;
        uniform float2 iTexSize1;
        uniform float2 iResolution;
        uniform float2 point1;
        uniform float2 point2;
        uniform float2 point3;
        uniform float2 point4;
        
        uniform float ocrTexFactor;
        uniform float2 ocrOffsetPX;
        uniform float angleRounded;
        uniform float glowInver;
        uniform float glowRange;
        uniform float irregularity;
        uniform float particleIrregularity;
        uniform float scanControl;
        uniform float particleScale;
        uniform float particleInterval;
        uniform float particleShowRange;
        vec4 texture(vec2 uv) {
            vec2 st = uv*ocrTexFactor;
            return iTex.eval(st * iTexSize.x-ocrOffsetPX).rgba;
        }
        vec4 noise(vec2 uv) {
            vec2 st = uv;
            return iTex1.eval(st * iTexSize1).rgba;
        }
        float disOfLine(vec2 p,vec2 a,vec2 b){
            vec2 v = normalize(a-b);
            float res=dot(p-a,vec2(v.y,-v.x));
            return res;
        }
        float smin( float a, float b, float k )
        {
            float h = max( k-abs(a-b), 0.0 )/k;
            return min( a, b ) - h*h*k*0.25;
        }
        vec4 main(vec2 fragCoord) {
            vec2 uv = fragCoord/iResolution.x;
            float edge = disOfLine(uv,point1,point2);
            
            float f1 = 0.1*noise(uv*irregularity*0.45).g;
            float len = dot(uv-point1,normalize(point3-point1)) + f1;
        
            edge = smin(edge,disOfLine(uv,point2,point3),angleRounded);
            edge = smin(edge,disOfLine(uv,point3,point4),angleRounded);
            edge = smin(edge,disOfLine(uv,point4,point1),angleRounded);
            float particleMask = smoothstep(0.01,0.02,edge);
            edge = smin(edge,len-scanControl,angleRounded);  
            float mask = smoothstep(0.01,-0.001,edge);
            edge = abs(edge);
            edge = 1./(1.+edge*glowInver);
            float up = smoothstep(-particleShowRange,-0.001,len-scanControl);
            float down = smoothstep(-0.001,0.00,len-scanControl);

            float scanLight = particleMask*(up- down);
            
            float s = 0.7071;   //sin(45.)
            mat2 rot = mat2(s,-s,s,s);
            vec2 pointSt = rot*(uv*particleInterval);
            vec2 gridID = floor(pointSt);
            vec2 unitST = fract(pointSt);

            float noise0 = noise(gridID*0.02).g;  //0~1
            float noise2 = noise0*0.6+0.4;            //0.4~1
            float radius = clamp(scanLight*0.28 , 0.0 , 0.4)*particleScale*noise(gridID*particleIrregularity).r;
            float dis = length(unitST-vec2(0.5,0.5));
            float pointColor = smoothstep(radius,radius*0.7,dis)*noise2;
            edge += pointColor*scanLight;

            vec4 bg = texture(uv);
            bg.a*=mask;
            bg.rgb*=bg.a;
            vec4 res = bg*(1-edge)+edge;
            return res;
        }
    """
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    /**
     * texture() maps a view pixel to image pixel fragCoord/viewWidth*ocrTexFactor*bitmapWidth -
     * ocrOffsetPX. For a 1080-wide view, a 540-wide bitmap and a factor of 1, view x 1080 samples
     * image x 540, so the image spans the view's width.
     */
    fun initWithBitmap(bmp: Bitmap) {
        paint.shader = shader
        val version = "1.0.0"
        Log.i("VFXEffectSdk", "OCREffectView [$version]")
        shader.setFloatUniform("iTexSize", bmp.width.toFloat(), bmp.height.toFloat())
        shader.setInputShader("iTex", BitmapShader(bmp, Shader.TileMode.DECAL, Shader.TileMode.DECAL))
        // The first decode only reads bounds to learn the resource density. Copying that density
        // into inTargetDensity stops BitmapFactory from rescaling the noise for the screen, so
        // noise lookups use its native pixel size.
        val ops = BitmapFactory.Options()
        ops.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, EffectDrawables.noise, ops)
        ops.inJustDecodeBounds = false
        ops.inTargetDensity = ops.inDensity

        val noiseBmp = BitmapFactory.decodeResource(resources, EffectDrawables.noise, ops)!!
        shader.setInputShader("iTex1", BitmapShader(noiseBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT))
        shader.setFloatUniform("iTexSize1", noiseBmp.width.toFloat(), noiseBmp.height.toFloat())

        setAngleRounded(0.012f)
        setGlowInver(150.1f)

        setParticleScale(1.891f)
        setParticleInterval(43.6f)
        setParticleIrregularity(0.199f)
        setParticleShowRange(0.121f)

        setIrregularity(0.98f)
    }

    /**
     * Image pixel 0 appears where the scaled coordinate equals this offset, so positive values
     * move the image right and down.
     */
    fun setOcrOffset(x: Int, y: Int) {
        shader.setFloatUniform("ocrOffsetPX", x.toFloat(), y.toFloat())
    }

    fun setPoint1(x: Float, y: Float) {
        shader.setFloatUniform("point1", x, y)
    }

    fun setPoint2(x: Float, y: Float) {
        shader.setFloatUniform("point2", x, y)
    }

    fun setPoint3(x: Float, y: Float) {
        shader.setFloatUniform("point3", x, y)
    }

    fun setPoint4(x: Float, y: Float) {
        shader.setFloatUniform("point4", x, y)
    }

    fun refresh() {
        invalidate()
    }

    override fun onDrawForeground(canvas: Canvas) {
        canvas.drawPaint(paint)
    }

    /**
     * iResolution.x divides every shader coordinate, so at least one layout pass must happen
     * before drawing gives meaningful output.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        shader.setFloatUniform("iResolution", width.toFloat(), height.toFloat())
        Log.d("VFXADREffectView", "onSizeChanged: $w/$h")
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Sets the scan front in view widths along point1→point3. A pixel is revealed once its noisy
     * projection falls below this value.
     */
    fun setScanControl(value: Float) {
        shader.setFloatUniform("scanControl", value)
    }

    fun setOcrTexFactor(value: Float) {
        shader.setFloatUniform("ocrTexFactor", value)
    }

    fun setAngleRounded(value: Float) {
        shader.setFloatUniform("angleRounded", value)
    }

    fun setGlowInver(value: Float) {
        shader.setFloatUniform("glowInver", value)
    }

    fun setParticleInterval(value: Float) {
        shader.setFloatUniform("particleInterval", value)
    }

    fun setParticleIrregularity(value: Float) {
        shader.setFloatUniform("particleIrregularity", value)
    }

    fun setIrregularity(value: Float) {
        shader.setFloatUniform("irregularity", value)
    }

    fun setParticleScale(value: Float) {
        shader.setFloatUniform("particleScale", value)
    }

    /**
     * Sets the band behind the scan front where particles grow. With 0.121, dots fade in from
     * len-scanControl = -0.121 up to the front, on a 45°-rotated grid of particleInterval cells
     * per view width.
     */
    fun setParticleShowRange(value: Float) {
        shader.setFloatUniform("particleShowRange", value)
    }
}
