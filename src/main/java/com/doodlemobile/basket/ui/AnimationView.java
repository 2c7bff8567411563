/*
 * Shows one frame of an Animation with its own scale and RGBA color mask, and keeps two copies of
 * that state. Logic-side calls (update, setScale*, setColorMask, setAlpha, onLayout) change the
 * l-prefixed colors, mLayoutParams or lastframeId. They then post numbered messages through
 * mContext, with any float carried as raw int bits. handleRenderMessage decodes those messages
 * into red, green, blue, alpha, sx, sy and frameId, the only fields render reads. commit queues
 * the view for drawing only once update has seen a frame id other than -1.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;

public class AnimationView extends UIView implements Snapshot, TweenColor.Target {
    protected Animation animation;
    protected Animation.State anistate;
    /**
     * Frame id last seen by update; it stays -1 until the animation state reports a frame, and
     * commit skips drawing while it is -1.
     */
    protected int lastframeId = -1;
    /**
     * Render-side frame, written only by message 10 in handleRenderMessage.
     */
    int frameId;
    /**
     * Logic-side color returned by the getters; the next line holds the render-side copy, which
     * changes only through messages 4 to 7.
     */
    float lred = 1.0f, lgreen = 1.0f, lblue = 1.0f, lalpha = 1.0f;
    float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;

    /**
     * Render-side scale set by messages 8 and 9; mLayoutParams.sx and sy hold the logic-side
     * values.
     */
    float sx = 1.0f;
    float sy = 1.0f;

    public AnimationView(IContext context, int resid) {
        this(context, Animation.loadResource(context, resid));
    }

    public AnimationView(IContext context, Animation animation) {
        super(context);

        this.animation = animation;
        this.anistate = animation.createState();
    }

    public AnimationView(IContext context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(IContext context, AttributeSet attrs) {
        // A missing attribute gives -1, which leaves animation and anistate null; the methods that
        // use them check for null.
        int animationid = attrs.getAttributeResourceValue(null, "animation",
                -1);

        if (animationid != -1) {
            animation = Animation.loadResource(context, animationid);
            anistate = animation.createState();

            int actionid = attrs.getAttributeResourceValue(null, "action", -1);

            // A missing action attribute passes -1 to changeAction.
            anistate.changeAction(actionid);
        }
        
        // Both copies start from the attribute, defaulting to opaque white, so no color message is
        // needed before the first frame.
        lred = red = attrs.getAttributeFloatValue(null, "red", 1.0f);
        lgreen = green = attrs.getAttributeFloatValue(null, "green", 1.0f);
        lblue = blue = attrs.getAttributeFloatValue(null, "blue", 1.0f);
        lalpha = alpha = attrs.getAttributeFloatValue(null, "alpha", 1.0f);
    }

    @Override
    public void activeResources() {
        if (animation != null) {
            animation.activeResources();
        }
    }

    public int getAction() {
        return anistate == null ? -1 : anistate.getAction();
    }

    public void changeAction(int actionid) {
        if (anistate != null)
            anistate.changeAction(actionid);
    }

    @Override
    public void commit(RenderQueue rqm) {
        if (!mVisible)
            return;

        // The view's own render entry goes between the scope commands, after whatever the base
        // commit queues.
        RenderCommands.commitEnterScope(rqm, this);
        super.commit(rqm);

        if (anistate != null && lastframeId != -1) {
            rqm.add(this);
        }
        
        RenderCommands.commitLeaveScope(rqm, this);
    }

    @Override
    public void update(long timeSpan) {
        if (anistate != null) {
            anistate.tick(timeSpan);

            // Only a change of frame is posted, so a held frame costs no messages; a change to -1
            // is recorded but not sent, leaving the render side on its previous frame.
            int newFrameId = anistate.getFrameId();
            if (newFrameId != lastframeId) {
                lastframeId = newFrameId;
                // message 10: frame id
                if (newFrameId != -1)
                    mContext.postMessage(this, 10,
                            newFrameId, null);
            }

        }

        super.update(timeSpan);
    }

    // messages 8 and 9: horizontal and vertical scale
    public void setScale(float scale) {
        mLayoutParams.sx = scale;
        mLayoutParams.sy = scale;

        // The float travels as its IEEE bits in the int argument and is restored by
        // Float.intBitsToFloat in handleRenderMessage.
        mContext.postMessage(this, 8,
                Float.floatToIntBits(scale), null);
        mContext.postMessage(this, 9,
                Float.floatToIntBits(scale), null);
    }

    public void setScale(float scalex, float scaley) {
        mLayoutParams.sx = scalex;
        mLayoutParams.sy = scaley;

        mContext.postMessage(this, 8,
                Float.floatToIntBits(scalex), null);
        mContext.postMessage(this, 9,
                Float.floatToIntBits(scaley), null);

    }

    public void setScaleX(float scalex) {
        mLayoutParams.sx = scalex;

        mContext.postMessage(this, 8,
                Float.floatToIntBits(scalex), null);
    }

    public void setScaleY(float scaley) {
        mLayoutParams.sy = scaley;

        mContext.postMessage(this, 9,
                Float.floatToIntBits(scaley), null);
    }

    @Override
    protected void onLayout(boolean changed, float l, float t, float r,
            float b) {
        // The current scale is re-sent after every layout, whether or not a setter ran.
        super.onLayout(changed, l, t, r, b);
        if (mLayoutParams != null) {
            mContext.postMessage(this, 8,
                    Float.floatToIntBits(mLayoutParams.sx), null);
            mContext.postMessage(this, 9,
                    Float.floatToIntBits(mLayoutParams.sy), null);
        }
    }

    // messages 4 to 7: red, green, blue and alpha
    public void setColorMask(float red, float green, float blue, float alpha) {
        lred = red;
        lgreen = green;
        lblue = blue;
        lalpha = alpha;
        mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
        mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
        mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
        mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
    }

    @Override
    public void setColorMask(float red, float green, float blue) {
        // Alpha keeps its previous value here.
        lred = red;
        lgreen = green;
        lblue = blue;
        mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
        mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
        mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
    }

    @Override
    public void setAlpha(float alpha) {
        lalpha = alpha;
        mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
    }

    @Override
    public float getRed() {
        // Getters return the logic-side value, which is current as soon as a setter returns,
        // before its message is handled.
        return lred;
    }

    @Override
    public float getGreen() {
        return lgreen;
    }

    @Override
    public float getBlue() {
        return lblue;
    }

    @Override
    public float getAlpha() {
        return lalpha;
    }

    @Override
    public void handleRenderMessage(int arg1, int arg2, Object obj) {
        switch (arg1) {
        case 3:
            // Message 3 replaces the animation object itself, passed in obj rather than in arg2;
            // anistate is not changed.
            animation = (Animation) obj;
            break;

        case 4:
            red = Float.intBitsToFloat(arg2);
            break;

        case 5:
            green = Float.intBitsToFloat(arg2);
            break;

        case 6:
            blue = Float.intBitsToFloat(arg2);
            break;

        case 7:
            alpha = Float.intBitsToFloat(arg2);
            break;
            
        case 10:
            frameId = arg2;
            break;
            
        case 8:
            sx = Float.intBitsToFloat(arg2);
            break;
            
        case 9:
            sy = Float.intBitsToFloat(arg2);
            break;

        default:
            // Any other id is handled by UIView.
            super.handleRenderMessage(arg1, arg2, obj);
            break;
        }
    }

    @Override
    public void render(GLCommon gl, MatrixStack ms) {
        if (animation != null) {
        	// The scale goes on a fresh matrix level, so it applies only to this animation and is
        	// removed by the pop.
        	ms.push();
        	ms.push_scale(sx, sy);
            animation.render(gl, ms, frameId, red, green, blue, alpha);
            ms.pop();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void loadNeededResource(GLCommon gl) {
        if (animation != null) {
            // A view without an animation loads nothing.
            animation.loadNeededResource(gl);
        }
    }
}
