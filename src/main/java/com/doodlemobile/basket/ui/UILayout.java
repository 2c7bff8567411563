/*
 * Root view group that maps surface pixels to an orthographic space centered on the origin. When a
 * layout is requested, update recomputes the ortho size and clip rectangle from the surface size
 * and the chosen style. It then measures the children and lays them out around the origin. At
 * render time, commit wraps the children's commands in this scope, so enterScope loads the ortho
 * projection and, when clip is set, the scissor rectangle. Touch events are rescaled from pixels
 * into the same space before children see them.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.ScissorStack;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.basket.util.Rectangle;

public class UILayout extends UIViewGroup implements RenderCommands.RenderScope {

    public static final int LAYOUT_STYLE_NONE = 0;

    public static final int LAYOUT_STYLE_STATIC = 1;
    public static final int LAYOUT_STYLE_DYNAMIC = 2;

    /**
     * Read from the "clip" attribute; when set, enterScope pushes scissorRectangle and leaveScope
     * pops it.
     */
    boolean clip = false;

    int style = LAYOUT_STYLE_NONE;

    protected float mOrthoWidth = 0;
    protected float mOrthoHeight = 0;

    /**
     * Clip rectangle in surface pixels, recomputed by updateLayoutSize and copied into
     * scissorRectangle at its end.
     */
    int clipx, clipy, clipw, cliph;
    protected float mWidth = 0, mHeight = 0;
    /**
     * Requested design size from the width and height attributes; only the static and dynamic
     * styles read it.
     */
    float mWishWidth, mWishHeight;

    private Rectangle scissorRectangle = new Rectangle();

    public float getOrthoWidth() {
        return mOrthoWidth;
    }

    public float getOrthoHeight() {
        return mOrthoHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionHelper ev) {
        // The pixel location is saved first so it can be put back if no child consumes the event.
        float xf = ev.getX();
        float yf = ev.getY();
        ev.reset();
        boolean result = super.dispatchTouchEvent(ev);
        if(!result) {
            ev.setLocation(xf, yf);
            return false;
        }
        return true;
    }

    public UILayout(IContext context) {
        super(context);
    }

    public UILayout(IContext context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(IContext context, AttributeSet attrs) {
        clip = attrs.getAttributeBooleanValue(null, "clip", false);
        String s_style = attrs.getAttributeValue(null, "style");
        if(s_style != null) {
            if(s_style.equals("static"))
                style = LAYOUT_STYLE_STATIC;
            else if(s_style.equals("dynamic"))
                style = LAYOUT_STYLE_DYNAMIC;
        }
        mWishWidth = attrs.getAttributeFloatValue(null, "width", 0.0f);
        mWishHeight = attrs.getAttributeFloatValue(null, "height", 0.0f);
    }



    void updateLayoutSize() {
        int surw = mContext.getSurfaceWidth();
        int surh = mContext.getSurfaceHeight();
        // Static keeps the whole wish size visible at its aspect ratio and letterboxes the rest;
        // dynamic grows the space to at least the wish size, never below one unit per pixel.
        switch(style) {
            case LAYOUT_STYLE_NONE:
                mWidth = mOrthoWidth = surw;
                mHeight = mOrthoHeight = surh;

                clipy = 0;
                clipx = 0;
                clipw = surw;
                cliph = surh;

                break;
            case LAYOUT_STYLE_STATIC:
                clipy = 0;
                clipx = 0;

                // Compares aspect ratios without dividing: true when the surface is wider than the
                // wish size. Example: surface 800x480 and wish 480x320 give 256000 > 230400, so
                // the ortho height stays 320, the width becomes 533.3, and the visible band is 720
                // pixels wide starting at clipx 40.
                if (surw * mWishHeight > surh * mWishWidth) {
                    mOrthoHeight = mWishHeight;
                    mOrthoWidth = mWishHeight / surh * surw;

                    cliph = surh;
                    clipw = (int) (surw / mOrthoWidth * mWishWidth);
                    clipx = (surw - clipw) / 2;
                } else {
                    mOrthoWidth = mWishWidth;
                    mOrthoHeight = mWishWidth / surw * surh;

                    clipw = surw;
                    cliph = (int) (surh / mOrthoHeight * mWishHeight);
                    clipy = (surh - cliph) / 2;
                }
                mWidth = mWishWidth;
                mHeight = mWishHeight;

                break;
            case LAYOUT_STYLE_DYNAMIC:
                float scale = 1.0f;
                // Example: surface 800x480 and wish 1000x400 give scale max(1, 1.25, 0.83) = 1.25
                // and an ortho space of 1000x600.
                scale  = Math.max(scale, (mWishWidth/surw));
                scale  = Math.max(scale, (mWishHeight/surh));

                mWidth = mOrthoWidth = surw * scale;
                mHeight = mOrthoHeight = surh * scale;

                clipy = 0;
                clipx = 0;
                clipw = surw;
                cliph = surh;
                break;
        }
        scissorRectangle.x = clipx;
        scissorRectangle.y = clipy;
        scissorRectangle.width = clipw;
        scissorRectangle.height = cliph;
    }

    @Override
    public void commit(RenderQueue rqm) {
        RenderCommands.commitEnterScope(rqm, this);
        super.commit(rqm);
        RenderCommands.commitLeaveScope(rqm, this);
    }

    @Override
    public void update(long timeSpan) {
        super.update(timeSpan);

        // Order matters: sizes must be current before measure, and layout reads the mWidth and
        // mHeight that updateLayoutSize sets.
        if(isLayoutRequested()) {
            updateLayoutSize();
            measure();
            layout(0, 0, 0, 0);
        }

    }

    @Override
    public void layout(float l, float t, float r, float b) {

        // The given bounds are ignored; the layout always spans its own size centered on the
        // origin.
        float hw = mWidth * 0.5f;
        float hh = mHeight * 0.5f;

        super.layout(-hw, -hh, hw, hh);
    }

    @Override
    public float calcLocalXf(float xf, float yf) {
        float w = mContext.getSurfaceWidth();
        // Maps a surface pixel to ortho units with zero at the center, so pixel x 0 gives
        // -mOrthoWidth/2.
        return (xf / w - 0.5f) * mOrthoWidth;
    }

    @Override
    public float calcLocalYf(float xf, float yf) {
        float h = mContext.getSurfaceHeight();
        return (yf / h - 0.5f) * mOrthoHeight;
    }

    @Override
    protected void translateLocalEvent(MotionHelper ev) {
        float w = mContext.getSurfaceWidth();
        float h = mContext.getSurfaceHeight();
        // Scaling comes before the offset so the half-size shift is applied in ortho units, not
        // pixels.
        ev.scaleLocation(mOrthoWidth / w, mOrthoHeight / h);
        ev.offsetLocation(mOrthoWidth * -0.5f, mOrthoHeight * -0.5f);
    }

    @Override
    public float getScreenX(float vx, float vy) {
        // Gives the position as a fraction of the ortho width measured from the center; the y
        // version flips the sign.
        return vx / mOrthoWidth;
    }


    @Override
    public float getScreenY(float vx, float vy) {
        return -vy / mOrthoHeight;
    }

    @Override
    public void enterScope(GLCommon gl, MatrixStack ms) {
        super.enterScope(gl, ms);
        // Pushed here and popped in leaveScope, so the ortho projection holds only while the
        // children draw.
        ms.push();
        ms.load_ortho2d(0, 0, mOrthoWidth, mOrthoHeight);
        if(clip)
            ScissorStack.pushScissor(scissorRectangle);
    }


    @Override
    public void leaveScope(GLCommon gl, MatrixStack ms) {
        super.leaveScope(gl, ms);
        ms.pop();
        if(clip)
            ScissorStack.popSicssor();
    }


    @Override
    public void onSurfaceChanged(int w, int h) {
        super.onSurfaceChanged(w, h);
        // The surface size feeds updateLayoutSize, so the next update recomputes the ortho space
        // and clip rectangle.
        requestLayout();
    }


}
