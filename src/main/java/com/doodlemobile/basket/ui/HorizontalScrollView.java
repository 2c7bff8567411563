/*
 * Scrolls a row of children horizontally and clips them to the view's screen rectangle. onLayout
 * places children left to right by their layout widths and sets maxscrollx. A drag moves scrollx
 * directly and tracks a smoothed velocity; after release, update keeps scrolling with constant
 * deceleration until the velocity reaches or crosses zero. forceScrollBound clamps scrollx and
 * posts the new offset. The screen rectangle is posted as messages 3 to 6, turned into a pixel
 * scissorRect in handleRenderMessage, and pushed and popped in enterScope and leaveScope.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Log;

import com.doodlemobile.basket.graphics.ScissorStack;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.basket.util.Rectangle;

public class HorizontalScrollView extends Panel {
    protected float downx, downy;

    long lasttimestamp; //last updatedrag timestamp
    /**
     * Scroll offset in layout units; a larger value shows content further right.
     */
    float scrollx = 0.0f;
    /**
     * Velocity in units per millisecond, smoothed during drags and decayed in update while
     * running.
     */
    float scrollv = 0.0f;
    /**
     * scrollx plus the finger x at drag start, so scrollx = scroll_base - x keeps the content
     * under the finger.
     */
    float scroll_base = 0.0f;

    /**
     * True while coasting after a drag ends.
     */
    boolean running = false;

    public float maxscrollx = 0.0f;

    /**
     * Movement beyond either threshold turns a child's gesture into a scroll.
     */
    protected float xeps = 2;
    protected float yeps = 2;

    public HorizontalScrollView(IContext context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float calcLocalXf(float xf, float yf) {
        // Adding scrollx maps the point into content coordinates; y is measured from the vertical
        // center, then both are rotated by lrotation.
        float xx = xf - mLeft + scrollx;
        float yy = yf - (mTop + mBottom) / 2;

        return MathUtil.cos(lrotation) * xx + MathUtil.sin(lrotation) * yy;
    }

    @Override
    protected void translateLocalEvent(MotionHelper ev) {
        // Same offset as calcLocalXf, without the rotation.
        ev.offsetLocation(-mLeft + scrollx, (mTop + mBottom)/-2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionHelper ev) {
        float xf = ev.getX();
        float yf = ev.getY();

        if (ev.getAction() == MotionHelper.ACTION_DOWN) {
            downx = xf;
            downy = yf;
        }

        // a move beyond the threshold takes the gesture away from the child and starts scrolling
        if (mMotionTarget != null && ev.getAction() == MotionHelper.ACTION_MOVE
                && (Math.abs(xf - downx) > xeps || Math.abs(yf - downy) > yeps)) {
            // The children get a cancel first; setLocation undoes any offset super applied, and
            // the event restarts as this view's own down, so startDrag bases the scroll on the
            // current finger position and the content does not jump.
            ev.setAction(MotionHelper.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            ev.setLocation(xf, yf);
            ev.setAction(MotionHelper.ACTION_DOWN);
            return onTouchEvent(ev);
        } else if (mMotionTarget != null && ev.getAction() == MotionHelper.ACTION_POINTER_DOWN) {
            // A second finger also takes the gesture from the child and starts a drag here;
            // onTouchEvent has no case for the pointer-down itself.
            ev.setAction(MotionHelper.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            ev.setAction(MotionHelper.ACTION_DOWN);
            onTouchEvent(ev);
            ev.setAction(MotionHelper.ACTION_POINTER_DOWN);
            onTouchEvent(ev);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionHelper event) {
        int action = event.getAction();
        switch (action) {
        case MotionHelper.ACTION_DOWN:
            startDrag(event);
            break;

        case MotionHelper.ACTION_UP:
            updateDrag(event);
            onDragOver(event);
            break;

        case MotionHelper.ACTION_MOVE:
            updateDrag(event);
            break;
        }

        // Every action is consumed, even those with no case.
        return true;
    }

    @Override
    public void update(long timespan) {
        if (running) {
            // Deceleration is 3 units per ms per second, against the velocity. Example: scrollv
            // 0.5 and timespan 100 ms give t 0.1, newv 0.5 - 0.3 = 0.2, and scrollx grows by 100 ×
            // 0.2 = 20.
            float t = timespan * 0.001f;

            float f = scrollv < 0 ? 3 : -3;
            float newv = scrollv + f * t;
            // A product at or below zero means the velocity reached or crossed zero, which ends
            // the coast.
            if (scrollv * newv <= 0)
                running = false;
            scrollx += timespan * newv;
            scrollv = newv;
            forceScrollBound();
        }

        // The clip rectangle is re-posted on every update, so it follows the parent's current
        // screen mapping.
        float sl = mParent.getScreenX(mLeft, mTop);
        float st = mParent.getScreenY(mLeft, mTop);
        float sr = mParent.getScreenX(mRight, mBottom);
        float sb = mParent.getScreenY(mRight, mBottom);
        
        // messages 3 to 6: scissor x, y, width and height
        mContext.postMessage(this, 3, Float.floatToIntBits(sl), null);
        // The bottom edge sb serves as the y origin, and the height is st - sb.
        mContext.postMessage(this, 4, Float.floatToIntBits(sb), null);
        mContext.postMessage(this, 5, Float.floatToIntBits(sr - sl), null);
        mContext.postMessage(this, 6, Float.floatToIntBits(st - sb), null);
        
        super.update(timespan);
    }

    @Override
    public boolean isInside(float xf, float yf) {
        return mVisible && xf >= mLeft && xf <= mRight && yf >= mTop && yf <= mBottom;
    }

    private void startDrag(MotionHelper event) {
        running = false;
        scroll_base = scrollx + event.getX();
        lasttimestamp = event.getEventTime();
    }

    private void updateDrag(MotionHelper event) {
        // curv is the scroll change since the last event. Example: 10 units in 20 ms with scrollv
        // 0 gives 0.4 × 0.5 = 0.2 units per ms.
        float curv = scroll_base - event.getX() - scrollx;
        scrollx = scroll_base - event.getX();

        long timespan = event.getEventTime() - lasttimestamp;
        // Events with equal timestamps keep the old velocity and avoid a division by zero.
        if (timespan != 0)
            scrollv = 0.6f * scrollv + 0.4f * (curv / timespan);
        lasttimestamp = event.getEventTime();

        forceScrollBound();
    }

    private void onDragOver(MotionHelper event) {
        // update then decays the velocity left by the last updateDrag.
        running = true;
    }

    @Override
    protected void onLayout(boolean changed, float l, float t, float r, float b) {
        if (changed || bForceLayout) {
            float centerx = l;
            float centery = (t + b) / 2;

            // messages 0 and 1: relative x and y
            mContext.postMessage(this, 0, Float.floatToIntBits(centerx
                    - scrollx), null);
            mContext.postMessage(this, 1, Float.floatToIntBits(centery), null);
           
            
            float sl = mParent.getScreenX(l, t);
            float st = mParent.getScreenY(l, t);
            float sr = mParent.getScreenX(r, b);
            float sb = mParent.getScreenY(r, b);
            
            mContext.postMessage(this, 3, Float.floatToIntBits(sl), null);
            mContext.postMessage(this, 4, Float.floatToIntBits(sb), null);
            mContext.postMessage(this, 5, Float.floatToIntBits(sr - sl), null);
            mContext.postMessage(this, 6, Float.floatToIntBits(st - sb), null);
            
            Log.w("tag", "--------Horizontalscrollview----------- " + sl + " " + st +
                    " "+ (sr - sl) + " " + (st - sb));
            
            UIView[] where = mChildren;
            int len = mChildrenCount;

            float width = 0.0f;
            float height = b - t;
            for (int i = 0; i < len; i++) {
                UIView child = where[i];
                LayoutParams lp = child.getLayoutParams();

                // Example: height 100, parentanchory 0.5, ry 0, anchory 0 and h 40 give y 50, ct
                // 30 and cb 70, centering the child vertically.
                float y = lp.parentanchory * height + lp.ry;

                float h = child.getMeasuredHeight();

                // Children sit edge to edge, each taking lp.width whatever its measured width.
                float cl = width;
                width += lp.width;
                float cr = width;
                float ct = y + (-0.5f - lp.anchory) * h;
                float cb = ct + h;
                child.layout(cl, ct, cr, cb);
            }

            if (len > 0) {
                // Example: three children of width 200 in a view 250 wide give 600 - 250 = 350.
                // With no children, maxscrollx keeps its old value.
                maxscrollx = Math.max(width - getLayoutParams().width, 0.0f);
            }
        }
    }

    public void forceScrollBound() {
        // Clamping to the maximum first and then to 0 leaves scrollx at 0 when the content is
        // narrower than the view.
        if (scrollx > maxscrollx)
            scrollx = maxscrollx;

        if (scrollx < 0.0f)
            scrollx = 0.0f;

        // l_relativex and message 0 keep both sides in step with the clamped value.
        l_relativex = mLeft - scrollx;

        mContext.postMessage(this, 0, Float.floatToIntBits(mLeft - scrollx),
                null);
    }
    
    
    public Rectangle scissorRect = new Rectangle();
    @Override
    public void handleRenderMessage(int arg1, int arg2, Object obj) {
        switch (arg1) {
        case 3:
            // The posted screen value is shifted by 0.5 and scaled by the surface size; then the
            // global motion adjustment is removed and the result is divided by the motion factor
            // to give pixels.
            scissorRect.x = (int)((-MotionHelper.globalMotionAdjustX + (Float.intBitsToFloat(arg2) + 0.5f) * mContext.getSurfaceWidth()) / MotionHelper.globalMotionFactoryX);
            break;
        case 4:
            scissorRect.y = (int)((-MotionHelper.globalMotionAdjustY + (Float.intBitsToFloat(arg2) + 0.5f) * (mContext.getSurfaceHeight())) / MotionHelper.globalMotionFactoryY);
            break;
        case 5:
            scissorRect.width = (int)(Float.intBitsToFloat(arg2) * mContext.getSurfaceWidth() / MotionHelper.globalMotionFactoryX);
            break;
        case 6:
            scissorRect.height = (int)(Float.intBitsToFloat(arg2) * (mContext.getSurfaceHeight()) / MotionHelper.globalMotionFactoryY);
            break;
        default:
            super.handleRenderMessage(arg1, arg2, obj);
            break;
        }
    }
    
    @Override
    public void enterScope(GLCommon gl, MatrixStack ms) {
        // Pushed before the base scope so children draw clipped; the pop in leaveScope pairs with
        // this push.
        ScissorStack.pushScissor(scissorRect);
        super.enterScope(gl, ms);
    }
    
    @Override
    public void leaveScope(GLCommon gl, MatrixStack ms) {
        ScissorStack.popSicssor();
        super.leaveScope(gl, ms);
    }
}
