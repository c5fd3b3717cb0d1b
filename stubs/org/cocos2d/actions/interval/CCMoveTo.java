// Stand-in for the cocos2d-android engine (no drawing): moves a node to a point once the duration
// has passed on the main looper.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo {
    private final float duration;
    private final CGPoint end;

    private CCMoveTo(float duration, CGPoint end) {
        this.duration = duration;
        this.end = end;
    }

    public static CCMoveTo action(float duration, CGPoint pos) {
        return new CCMoveTo(duration, pos);
    }

    public void startWithTarget(final CCNode target) {
        CCNode.mainHandler().postDelayed(new Runnable() {
            public void run() {
                target.setPosition(end);
            }
        }, (long) (duration * 1000));
    }
}
