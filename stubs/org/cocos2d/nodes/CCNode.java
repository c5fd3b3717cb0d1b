// Stand-in for the cocos2d-android engine (no drawing): the scene graph node. Children are kept in
// z order, onEnter/onExit reach the whole subtree, and scheduled selectors run on the main looper.
package org.cocos2d.nodes;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNode {
    private final List<CCNode> children = new ArrayList<CCNode>();
    private final Map<String, Timer> timers = new LinkedHashMap<String, Timer>();
    private CCNode parent;
    private int zOrder, tag = -1, opacity = 255;
    private CGPoint position = CGPoint.ccp(0, 0);
    private float scaleX = 1, scaleY = 1, rotation;
    private boolean visible = true, running;
    private ccColor3B color = ccColor3B.ccWHITE;
    protected CGSize contentSize = CGSize.make(0, 0);

    private static Handler handler;

    /** One handler, so that callbacks it posted can be removed again. */
    public static Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public void addChild(CCNode child) {
        addChild(child, 0);
    }

    public void addChild(CCNode child, int z) {
        addChild(child, z, child.tag);
    }

    public void addChild(CCNode child, int z, int tag) {
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z) i++;
        children.add(i, child);
        child.parent = this;
        child.zOrder = z;
        child.tag = tag;
        if (running) child.onEnter();
    }

    public List<CCNode> getChildren() {
        return children;
    }

    public CCNode getChildByTag(int tag) {
        for (CCNode child : children) if (child.tag == tag) return child;
        return null;
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (!children.remove(child)) return;
        if (child.running) child.onExit();
        if (cleanup) child.cleanup();
        child.parent = null;
    }

    public void removeChildByTag(int tag, boolean cleanup) {
        CCNode child = getChildByTag(tag);
        if (child != null) removeChild(child, cleanup);
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode child : new ArrayList<CCNode>(children)) removeChild(child, cleanup);
    }

    public void removeSelf() {
        if (parent != null) parent.removeChild(this, true);
    }

    public CCNode getParent() {
        return parent;
    }

    public void onEnter() {
        running = true;
        for (CCNode child : new ArrayList<CCNode>(children)) child.onEnter();
        for (Timer timer : timers.values()) timer.start();
    }

    public void onExit() {
        for (CCNode child : new ArrayList<CCNode>(children)) child.onExit();
        running = false;
        for (Timer timer : timers.values()) mainHandler().removeCallbacks(timer);
    }

    public void cleanup() {
        unscheduleAllSelectors();
        for (CCNode child : new ArrayList<CCNode>(children)) child.cleanup();
    }

    /** Calls the public method selector(float dt) every interval seconds while the node is running. */
    public void schedule(String selector, float interval) {
        unschedule(selector);
        Timer timer = new Timer(selector, interval);
        timers.put(selector, timer);
        if (running) timer.start();
    }

    public void unschedule(String selector) {
        Timer timer = timers.remove(selector);
        if (timer != null) mainHandler().removeCallbacks(timer);
    }

    public void unscheduleAllSelectors() {
        for (String selector : new ArrayList<String>(timers.keySet())) unschedule(selector);
    }

    /**
     * Only CCMoveTo is taken here, and it is started on this node directly; the engine's runAction
     * takes any action and hands it to its action manager, which steps it each frame.
     */
    public void runAction(CCMoveTo action) {
        action.startWithTarget(this);
    }

    public void setPosition(CGPoint pos) {
        setPosition(pos.x, pos.y);
    }

    public void setPosition(float x, float y) {
        position = CGPoint.ccp(x, y);
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(position.x, position.y);
    }

    public void setScale(float scale) {
        scaleX = scaleY = scale;
    }

    public void setScaleX(float scale) {
        scaleX = scale;
    }

    public void setScaleY(float scale) {
        scaleY = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setColor(ccColor3B color) {
        this.color = color;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize.width, contentSize.height);
    }

    private class Timer implements Runnable {
        final Method method;
        final float interval;

        Timer(String selector, float interval) {
            try {
                method = CCNode.this.getClass().getMethod(selector, float.class);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("No method " + selector + "(float) in " + CCNode.this.getClass().getName(), e);
            }
            this.interval = interval;
        }

        void start() {
            mainHandler().postDelayed(this, (long) (interval * 1000));
        }

        public void run() {
            start();
            if (CCDirector.sharedDirector().isPaused()) return;
            try {
                // The selector always receives the set interval, whereas the engine's scheduler
                // passes the time that actually elapsed since the last call; here the pace also
                // follows Handler delays on the main looper, not the engine's frame loop.
                method.invoke(CCNode.this, interval);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
