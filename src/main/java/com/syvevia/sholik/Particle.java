/*
 * A pooled effect particle with two kinds, chosen in set(). A score label (points>0) rises with a
 * one-second life, and a fragment flies in a random unit direction with a life of 0.5 to 1.
 * update() moves it and drains life by the elapsed time. ParticlePool manages the links and
 * pool_used.
 */
package com.syvevia.sholik;

import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Particle {
	public Vector2 position=new Vector2();
	public Vector2 direction=new Vector2();
	public float speed=10;
	public float life;
	public int points=0;
	public int type;
	public boolean pool_used=false;
	
	public Particle pool_next=null;
	public Particle pool_prev=null;
	
	public Particle() {
		pool_used=false;
	}
	
	public void set(float x,float y,int type, int points) {
		this.type=type;
		Random rnd=new Random();
		position=new Vector2(x,y);
		direction=new Vector2(rnd.nextFloat()*2f-1f,rnd.nextFloat()*2f-1f);
		direction.nor();
		if(points>0) {						
			speed=5;
			life=1f;			
		} else {
			speed=rnd.nextFloat()*10f+5f;
			life=rnd.nextFloat()*0.5f+0.5f;
		}
		this.points=points;
	}
	
	public void update(float delta) {
		if(points>0) {
			// Rise speed scales with remaining life, so a label starts at 5*1*100=500 units per
			// second and slows as it fades.
			position.y+=speed*life*delta*100;
		} else {
			position.x+=direction.x*speed*delta*100;
			position.y+=direction.y*speed*delta*100;
		}
		life-=delta;
	}
}
