// Stand-in for the cocos2d-android engine (no drawing): keeps the view, its Activity and the scene
// stack. The scene that is covered or removed gets onExit, the one shown gets onEnter.
package org.cocos2d.nodes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static CCDirector sharedDirector;
    private final ArrayList<CCScene> scenes = new ArrayList<CCScene>();
    private View view;
    private boolean paused;

    public static CCDirector sharedDirector() {
        if (sharedDirector == null) sharedDirector = new CCDirector();
        return sharedDirector;
    }

    public void attachInView(View view) {
        this.view = view;
    }

    public Activity getActivity() {
        return (Activity) view.getContext();
    }

    /** The display size in pixels. */
    public CGSize winSize() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return CGSize.make(metrics.widthPixels, metrics.heightPixels);
    }

    /** Turns a point measured from the top left of the view into GL coordinates (y from the bottom). */
    public CGPoint convertToGL(CGPoint point) {
        return CGPoint.ccp(point.x, winSize().height - point.y);
    }

    public CCScene getRunningScene() {
        return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
    }

    public void runWithScene(CCScene scene) {
        pushScene(scene);
    }

    public void pushScene(CCScene scene) {
        if (getRunningScene() != null) getRunningScene().onExit();
        scenes.add(scene);
        scene.onEnter();
    }

    public void popScene() {
        if (scenes.isEmpty()) return;
        CCScene scene = scenes.remove(scenes.size() - 1);
        scene.onExit();
        scene.cleanup();
        if (getRunningScene() != null) getRunningScene().onEnter();
    }

    /** Nothing is drawn, so there are no frames to time. */
    public void setAnimationInterval(double interval) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Removes every scene, as when the game closes. */
    public void end() {
        while (!scenes.isEmpty()) popScene();
    }
}
