/*
 * Game surface that intercepts touches to detect swipes for two scene layers and passes all other
 * touches to cocos2d. For `ChooseScene` and `SectionScene` it records where a touch goes down and
 * watches the moves. Once a move passes a scaled distance it names a direction and calls the
 * layer's `slide`, then turns the matching lift into a cancel so it is not treated as a tap. Other
 * layers get every event unchanged.
 */
package com.valrorel.connect;

import android.content.Context;
import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public class View extends CCGLSurfaceView {
	
	/**
	 * Touch-down position that move distances are measured from; -1 before any touch.
	 */
	float lastX = -1, lastY = -1;
	/**
	 * Direction of the swipe in progress, or null when none has fired.
	 */
	String swipe = null;
	/**
	 * True from the moment a swipe fires until the lift that ends that gesture.
	 */
	boolean waiting_for_up = false;
	
	public View(Context context) {
		super(context);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// With no running scene the event is not consumed.
		if(CCDirector.sharedDirector().getRunningScene() == null) return false;
		
		// The first child of the running scene is taken as the active layer, and which branch runs
		// depends on its type.
		CCLayer layer = (CCLayer)CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
		float x = 0, y = 0;
		int eventaction = 0;
		
		if( layer instanceof ChooseScene ) {
			// handle top button presses
			
			x = event.getX();
			y = event.getY();
			// Touches in the top band (150 units scaled by G_SCALEY) go to the surface unchanged,
			// so the buttons there work and never start a swipe; a lift there still ends a swipe.
			if( y < 150 * Global.G_SCALEY && event.getAction() != MotionEvent.ACTION_UP ) {
				super.onTouchEvent(event);
				return true;
			}
			
			// Handles touches below the top band.
			eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
				
			case MotionEvent.ACTION_UP:
				// Changing the lift into a cancel stops cocos2d from treating a finished swipe as
				// a tap; both fields are reset for the next gesture.
				if( swipe != null && waiting_for_up ) {
					waiting_for_up = false;
					swipe = null;
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(event);
    				return true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				{
					float xd = x - lastX;
					float yd = y - lastY;
					
					// See whether should initiate a swipe
					
					float xDiff = Math.abs(xd);
			        float yDiff = Math.abs(yd);
			        // The threshold is 40 units scaled per axis. For example, with `G_SCALEX` at
			        // 1.5 a horizontal move needs 60 pixels.
			        if( xDiff >= 40*Global.G_SCALEX || yDiff >= 40*Global.G_SCALEY ) {
			        	// The larger axis decides the direction; screen y grows downward, so a
			        	// positive y difference is a downward swipe.
			        	if( xDiff > yDiff ) {
			        		if( xd > 0 ) {
			        			swipe = "swipe_right";
			        		}
			        		else {
			        			swipe = "swipe_left";
			        		}
			        	}
			        	else {
			        		if( yd > 0 ) {
			        			swipe = "swipe_down";
			        		}
			        		else {
			        			swipe = "swipe_up";
			        		}
			        	}
			        	
			        	if( swipe != null ) {
			    			// Only one slide per gesture: later moves past the threshold are
			    			// consumed without calling `slide` again.
			    			if(!waiting_for_up) {
				    			waiting_for_up = true;
				    			// issue swipe
				    			((ChooseScene)layer).slide(swipe);
			    			}
			    			
			        		return true;
			        	}
			        }
				}
				break;
			}
			
			// Down events, short moves and lifts with no swipe still reach cocos2d.
			super.onTouchEvent(event);
		}
		else if( layer instanceof SectionScene ) {
			// handle top button presses
			
			x = event.getX();
			y = event.getY();
			if( y < 150 * Global.G_SCALEY && event.getAction() != MotionEvent.ACTION_UP ) {
				super.onTouchEvent(event);
				return true;
			}
			
			eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
				
			case MotionEvent.ACTION_UP:
				if( swipe != null && waiting_for_up ) {
					waiting_for_up = false;
					swipe = null;
					// Besides being cancelled, the lift is moved to (-1, -1), away from any
					// on-screen target.
					event.setLocation(-1, -1);
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(event);
    				return true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				{
					float xd = x - lastX;
					float yd = y - lastY;
					
					// See whether should initiate a swipe
					
					float xDiff = Math.abs(xd);
			        float yDiff = Math.abs(yd);
			        
					// One limit scaled by `G_SCALEY` is used for both axes. For example, with a
					// scale of 2 a swipe needs 156 pixels.
					float limit = 78 * Global.G_SCALEY;
			        
			        if( xDiff >= limit || yDiff >= limit ) {
			        	if( xDiff > yDiff ) {
			        		if( xd > 0 ) {
			        			swipe = "swipe_right";
			        		}
			        		else {
			        			swipe = "swipe_left";
			        		}
			        	}
			        	else {
			        		if( yd > 0 ) {
			        			swipe = "swipe_down";
			        		}
			        		else {
			        			swipe = "swipe_up";
			        		}
			        	}
			        	
			        	if( swipe != null ) {
			        		// Unlike the `ChooseScene` branch, the anchor moves to the current
			        		// point and `slide` is not guarded. A long drag therefore fires a new
			        		// slide every time it covers another limit's distance.
			        		lastX = x;
			        		lastY = y;
			    			waiting_for_up = true;
			    			// issue swipe
			    			((SectionScene)layer).slide(swipe);
			        		return true;
			        	}
			        }
				}
				break;
			}
			
			super.onTouchEvent(event);
		}
        else { 
			// Layers other than these two scenes get the raw event.
			super.onTouchEvent(event);
        }
        // Every event is reported as consumed whenever a scene is running.
        return true;
    }

	
}
