// Stand-in for the cocos2d-android engine (no drawing): a named list of frames loaded from assets.
package org.cocos2d.nodes;

import java.util.ArrayList;

public class CCAnimation {
    private final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

    public static CCAnimation animation(String name, float delay) {
        return new CCAnimation();
    }

    public void addFrame(String file) {
        frames.add(new CCSpriteFrame(file));
    }

    public ArrayList<CCSpriteFrame> frames() {
        return frames;
    }
}
