/*
 * Holds particles in a doubly linked list with the in-use ones at the front. getUnusedParticle
 * reuses the tail if it is free, or else allocates a new particle, and links the result in as
 * first. Items.render moves expired particles to the end with moveToEnd, so free particles gather
 * at the tail. clear() frees every particle without relinking it.
 */
package com.syvevia.sholik;

public class ParticlePool {
	public Particle first=null;
	public Particle last=null;
	
	private int initial_count=0;
	
	public ParticlePool(int initial_count) {
		this.initial_count=initial_count;
		reset();
	}
	
	public void addExplosion(int type,int x,int y,int iterations) {		
		for(int i=0;i<iterations;i++) {
			Particle p=getUnusedParticle();
			p.set(x, y, type,0);
		}
		
		// Each explosion also spawns a +10 label, 64 left of and 32 above the centre.
		addPoints(type,x-64,y+32,10);
	}
	
	public void addPoints(int type,int x,int y,int points) {
		Particle p=getUnusedParticle();
		p.set(x, y, type,points);
	}
	
	public void reset() {
		Particle p=last;
		while(p!=null) {
			if(p.pool_prev!=null) {
				p.pool_prev.pool_next=null;
				last=p.pool_prev;
				p.pool_prev=null;
				p.pool_next=null;
			}
		}
		first=null;
		last=null;
		for(int i=0;i<initial_count;i++) {
			Particle p1=new Particle();
			insertLast(p1);
		}
	}
	
	private void insertLast(Particle p) {
		if(last==null) {
			first=p;
			last=p;
		} else {
			last.pool_next=p;
			p.pool_prev=last;
			last=p;
		}
	}
	
	public Particle moveToEnd(Particle p) {
		// The old successor is returned so the caller's walk can continue from it; a particle that
		// is already last stays put and null is returned, which ends the walk.
		Particle next=p.pool_next;
		Particle prev=p.pool_prev;
		
		if(next!=null) {
			if(first==p) {
				p.pool_next=null;
				last.pool_next=p;
				p.pool_prev=last;				
				last=p;
				first=next;
			} else {
				prev.pool_next=next;
				next.pool_prev=prev;
				
				last.pool_next=p;
				p.pool_prev=last;
				p.pool_next=null;
				last=p;					
			}
		} 
		return next;
	}
	
	public void clear() {
		Particle p=first;
		while(p!=null) {
			p.pool_used=false;
			p=p.pool_next;
		}
	}

	/** Takes the last particle if it is free, otherwise allocates one, and puts it at the front. */
	private Particle getUnusedParticle() {		
		Particle p=last;
		// Free particles gather at the tail, so a used tail means none is free and the pool grows
		// by one.
		if(p.pool_used) {
			p=new Particle();
		} else {
			p.pool_prev.pool_next=null;
			last=p.pool_prev;
			last.pool_next=null;
		}
		p.pool_used=true;
		p.pool_next=first;
		p.pool_prev=null;
		first.pool_prev=p;
		first=p;			
		return p;			
	}
}
