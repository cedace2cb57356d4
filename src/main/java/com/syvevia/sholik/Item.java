/*
 * One shape in the row: a type index, a drawn position with a target it moves toward, and the
 * prev/next links that Items uses for its chain.
 */
package com.syvevia.sholik;

import com.badlogic.gdx.math.Vector2;

public class Item {
	Vector2 position=new Vector2();
	Vector2 target=new Vector2();
	int type=0;
	float rotation=0;
	
	boolean on_field=false;
	
	Item prev=null;
	Item next=null;
	
	int types_in_row=1;
	
	public Item(int type,int x,int y) {
		position.set(x, y);
		target.set(x, y);
		this.type=type;
		this.rotation=0f;
	}
	
	public void setPosition(int x,int y) {
		position.set(x, y);
		target.set(x, y);
	}
	
	public void setTarget(Vector2 target) {
		this.target.set(target);
	}
	
	public void setTarget(int x,int y) {
		target.set(x, y);
	}
	
	public void setPosition(Vector2 pos) {
		position.set(pos);
		target.set(pos);
	}
	
	/** Slides left towards the target; returns true on the frame the target is reached. */
	public boolean update(float delta) {
		if(position.x>target.x) {
			// Moves 1500 units per second and only leftwards; the clamp on overshoot makes true
			// come on exactly one frame.
			position.x-=1500*delta;
			if(position.x<target.x) {
				position.x=target.x;
				return true;
			}
		}	
		return false;
	}
}
