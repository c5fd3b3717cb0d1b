// Stand-in for the cocos2d-android engine (no drawing): one frame of an animation.
package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;

public class CCSpriteFrame {
    public final String file;
    public final CGSize size;

    CCSpriteFrame(String file) {
        this.file = file;
        size = CCSprite.imageSize(file);
    }
}
