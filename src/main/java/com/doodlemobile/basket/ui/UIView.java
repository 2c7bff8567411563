/*
 * Base view of the UI tree: it keeps a frame in its parent's coordinates, handles layout requests,
 * hit testing and clicks, and draws an optional background. Layout and rotation changes live in
 * logic-side fields and reach the render side as context messages. handleRenderMessage copies them
 * into relativex, relativey and rotation, which enterScope uses to translate and rotate the matrix
 * stack. requestLayout marks this view and its ancestors, and the next layout call clears the mark
 * after posting the new position.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

public class UIView implements RenderCommands.RenderScope, RenderQueue.RenderMessageHandler {
    public interface BasketOnClickListener {
        public void onClick();
    };

    /**
     * Id for views without one; findViewById rejects negative ids, so this value never matches.
     */
    public static final int NO_ID = -1;

    protected int mID;
    protected boolean mVisible = true;

    /**
     * Frame in the parent's coordinate space; its center is this view's origin for drawing and hit
     * tests.
     */
    protected float mLeft;
    protected float mRight;
    protected float mTop;
    protected float mBottom;

    private float mMeasuredWidth;
    private float mMeasuredHeight;

    /**
     * Starts true so the first layout always posts a position, even when the frame equals the zero
     * defaults.
     */
    protected boolean bForceLayout = true;

    protected UIViewGroup mParent;
    protected IContext mContext;
    protected LayoutParams mLayoutParams;
    protected BasketOnClickListener mClickListener;

    protected Texture backgroundTexture;
    protected StaticImageDrawable backgroundDrawable;
    /**
     * True sizes the background to the layout params, false to the texture's image size.
     */
    protected boolean background_mode = true;
    /**
     * Tracks whether the current touch went down or moved inside, so a release counts as a click
     * only then.
     */
    protected boolean inside = false;


    /**
     * Render-side copies written only by handleRenderMessage; the l-prefixed fields hold their
     * logic-side values.
     */
    protected float relativex = 0, relativey = 0;
    protected float l_relativex, l_relativey;
    protected float rotation = 0, lrotation;

    public UIView(IContext context) {
        mContext = context;
    }

    public void setRotation(float rotation) {
        lrotation = rotation;
        // The float travels through the message's int slot as raw bits; id 2 is decoded back in
        // handleRenderMessage.
        mContext.postMessage(this, 2, Float.floatToIntBits(lrotation), null);
    }

    public float getRotation() {
        return lrotation;
    }

    public void setVisible(boolean visible) {
        if(mVisible != visible) {
            mVisible = visible;
            requestLayout();
        }
    }


    public UIView(IContext context, AttributeSet attrs) {
        this(context);

        initFromAttributes(context, attrs);
        mLayoutParams = new LayoutParams(context, attrs);

        background_mode = attrs.getAttributeBooleanValue(null, "mode", true);
        int backgroundTextureId = attrs.getAttributeResourceValue(null, "background", 0);

        // A resource id of 0 means no background. This constructor also creates mLayoutParams,
        // which commit reads whenever a background exists.
        if(backgroundTextureId != 0) {
            backgroundTexture = Texture.loadResource(context, backgroundTextureId);
            backgroundDrawable = new StaticImageDrawable(backgroundTexture);
        }
    }

    private void initFromAttributes(IContext context, AttributeSet attrs) {
        mID = attrs.getIdAttributeResourceValue(NO_ID);
        mVisible = attrs.getAttributeBooleanValue(null, "visible", true);
        rotation = lrotation = attrs.getAttributeFloatValue(null, "rotation", 0);
    }

    protected void assignParent(UIViewGroup parent) {
        // Passing null detaches; attaching to a second parent without detaching first throws.
        if(mParent != null && parent != null) {
            throw new RuntimeException("view " + this + " being added, but it already has a parent");
        }

        mParent = parent;
    }

    public final UIView findViewById(int id) {
        if(id < 0) {
            return null;
        }

        if(id == mID)
            return this;

        return findViewTraversal(id);
    }

    /**
     * Returns only this view; groups with children can override it to search them.
     */
    protected UIView findViewTraversal(int id) {
        if (id == mID)
            return this;
        return null;
    }

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        mID = id;
    }

    public final UIViewGroup getParent() {
        return mParent;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void activeResources() {
        if(backgroundTexture != null) {
            backgroundTexture.active();
        }
    }

    public void loadNeededResource(GLCommon gl) {

    }

    public void commit(RenderQueue rqm) {
        if(mVisible) {

            if(backgroundDrawable != null) {
                // The background is drawn at the view's origin with no tint, after enterScope has
                // moved the matrix there.
                Sprite.SnapshotImpl s = Sprite.allocSnapshot();
                s.drawable = backgroundDrawable;
                s.x = s.y = s.a = 0;
                s.red = s.green = s.blue = s.alpha = 1.0f;
                if(background_mode) {
                    s.sx = mLayoutParams.width;
                    s.sy = mLayoutParams.height;
                } else {
                    s.sx = backgroundTexture.getImageWidth();
                    s.sy = backgroundTexture.getImageHeight();
                }
                rqm.add(s);
            }
        }
    }

    public void onSurfaceChanged(int w, int h) {

    }

    public void update(long timeSpan) {

    }

    public void measure() {

        // A view without layout params measures as 0 by 0.
        setMeasuredSize(getDefaultWidth(), getDefaultHeight());
    }

    protected void setMeasuredSize(float width, float height) {
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    protected float getDefaultWidth() {
        return mLayoutParams == null ? 0 : mLayoutParams.width;
    }

    protected float getDefaultHeight() {
        return mLayoutParams == null ? 0 : mLayoutParams.height;
    }

    public float getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public float getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public float getScreenX(float vx, float vy) {
        // Moves the point into parent coordinates by adding this view's center, then passes it up;
        // each ancestor does the same until one without a parent returns it.
        float x = vx + (mLeft + mRight) / 2;
        float y = vy + (mTop + mBottom) / 2;
        if(mParent != null) {
            x = mParent.getScreenX(x, y);
        }
        return x;
    }


    public float getScreenY(float vx, float vy) {
        float x = vx + (mLeft + mRight) / 2;
        float y = vy + (mTop + mBottom) / 2;
        if(mParent != null) {
            x = mParent.getScreenY(x, y);
        }
        return x;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public void layout(float l, float t, float r, float b) {
        boolean changed = setFrame(l, t, r, b);
        // The center is posted as two messages, ids 0 and 1, for the render side to apply;
        // onLayout runs only when the frame changed or a layout was forced.
        if(changed || bForceLayout) {
            l_relativex = (l + r)/2.0f;
            l_relativey = (t + b)/2.0f;
            mContext.postMessage(this, 0, Float.floatToIntBits(l_relativex), null);
            mContext.postMessage(
                    this, 1, Float.floatToIntBits(l_relativey), null);

            onLayout(changed, l, t, r, b);
        }
        bForceLayout = false;
    }

    protected void onLayout(boolean changed, float l, float t, float r, float b) {

    }

    protected boolean setFrame(float left, float top, float right, float bottom) {

        boolean changed = false;
        if(mLeft != left || mRight != right || mTop != top || mBottom != bottom) {
            changed = true;

            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }
        return changed;
    }


    public void requestLayout() {
        // Stops at a view already marked and climbs only to parents not yet marked, so repeated
        // requests cost one walk up.
        if(bForceLayout)  return;

        bForceLayout = true;
        if(mParent != null && !mParent.isLayoutRequested()) {
            mParent.requestLayout();
        }
    }

    public boolean isLayoutRequested() {
        return bForceLayout;
    }

    public void setLayoutParams(LayoutParams lp) {
        mLayoutParams = lp;
        requestLayout();
    }

    public LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public boolean dispatchTouchEvent(MotionHelper event) {
        if(!mVisible) {
            return false;
        }
        return onTouchEvent(event);
    }

    public void setOnClickListener(BasketOnClickListener clickListener) {
        mClickListener = clickListener;

    }

    public boolean onTouchEvent(MotionHelper event) {
        if(mClickListener != null) {
            boolean res;
            float xf = event.getX();
            float yf = event.getY();
            // Example: a down inside sets inside; an up inside fires onClick and falls through to
            // the cancel case, which clears the flag. A move outside clears it too, so a release
            // after leaving does not click.
            if((res = isInside(xf, yf))) {
                switch(event.getAction()) {
                    case MotionHelper.ACTION_DOWN:
                        inside = true;
                        break;
                    case MotionHelper.ACTION_UP:
                        if(inside)
                            mClickListener.onClick();
                    case MotionHelper.ACTION_CANCEL:
                        inside = false;
                        break;
                    case MotionHelper.ACTION_MOVE:
                        inside = true;
                        break;
                    default:
                        break;
                }
            } else {
                switch(event.getAction()) {
                    case MotionHelper.ACTION_MOVE:
                        inside = false;
                        break;
                    case MotionHelper.ACTION_UP:
                    case MotionHelper.ACTION_CANCEL:
                        inside = false;
                    default:
                        break;
                }
            }
            // Reports whether the point hit this view, whatever the action was.
            return res;
        }
        return false;
    }



    protected void translateLocalEvent(MotionHelper ev) {
        // Shifts from parent coordinates to coordinates centered on this view; rotation is not
        // applied here.
        ev.offsetLocation((mLeft + mRight) / -2, (mTop + mBottom) / -2);

    }



    protected float calcLocalXf(float xf, float yf) {
        xf -= (mLeft + mRight) / 2;
        yf -= (mTop + mBottom) / 2;
        // Rotates the center-relative point by lrotation, using MathUtil's angle convention.
        return MathUtil.cos(lrotation) * xf + MathUtil.sin(lrotation) * yf;
    }

    protected float calcLocalYf(float xf, float yf) {
        xf -= (mLeft + mRight) / 2;
        yf -= (mTop + mBottom) / 2;
        return -xf * MathUtil.sin(lrotation) + MathUtil.cos(lrotation) * yf;
    }

    public boolean isInside(float xf, float yf) {
        boolean result = false;
        if(mVisible) {
            float xx, yy;
            // A rotated view turns the point into its unrotated frame and adds the center back, so
            // the same edge checks apply.
            if(lrotation != 0) {
                xx = calcLocalXf(xf, yf) + (mLeft + mRight) / 2;
                yy = calcLocalYf(xf, yf) + (mTop + mBottom) / 2;
            } else {
                xx = xf;
                yy = yf;
            }

            if(xx >= mLeft && xx <= mRight &&
                    yy >= mTop && yy <= mBottom)
                result = true;
        }
        return result;
    }

    public boolean visibleByParent(float rx, float ry) {
        boolean result = true;
        UIViewGroup p = mParent;
        if(p != null) {
            // False only when the frame, shifted by rx and ry, lies wholly past one of the
            // parent's edges; partial overlap counts as visible.
            if((mLeft + rx > p.mRight) ||
                    (mRight + rx < p.mLeft) ||
                    (mTop + ry > p.mBottom) ||
                    (mBottom + ry < p.mTop)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void enterScope(GLCommon gl, MatrixStack ms) {
        ms.push();
        // Uses the render-side copies, so drawing follows the posted messages rather than logic
        // fields that may have changed since.
        ms.push_translate(relativex, relativey);
        ms.push_rotation(rotation);
    }

    @Override
    public void leaveScope(GLCommon gl, MatrixStack ms) {
        ms.pop();
    }

    @Override
    public void handleRenderMessage(int messageId, int iparam, Object oparam) {
        // Ids match those posted by layout (0 and 1) and setRotation (2); any other id is ignored.
        switch(messageId) {
            case 0:
                relativex = Float.intBitsToFloat(iparam);
                break;
            case 1:
                relativey = Float.intBitsToFloat(iparam);
                break;
            case 2:
                rotation = Float.intBitsToFloat(iparam);
                break;
        }
    }
}
