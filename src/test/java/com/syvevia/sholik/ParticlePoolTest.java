package com.syvevia.sholik;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParticlePoolTest {
	
	@Test
	public void freeParticlesAreTakenFromTheEndAndNewOnesMadeWhenAllAreUsed() {
		ParticlePool pool=new ParticlePool(2);
		Particle a=pool.first;
		Particle b=pool.last;
		// The free particle at the end is used and moved to the front.
		pool.addPoints(0, 0, 0, 10);
		assertSame(b, pool.first);
		assertSame(a, pool.last);
		assertTrue(b.pool_used);
		pool.addPoints(0, 0, 0, 10);
		assertSame(a, pool.first);
		
		// With none free, a new particle is made and put in front.
		pool.addPoints(1, 0, 0, 10);
		Particle c=pool.first;
		assertNotSame(a, c);
		assertNotSame(b, c);
		assertSame(a, c.pool_next);
		
		// a spent particle goes to the end, and the render loop goes on with the one after it
		c.pool_used=false;
		// moveToEnd returns the particle that followed the moved one.
		assertSame(a, pool.moveToEnd(c));
		assertSame(a, pool.first);
		assertSame(c, pool.last);
		b.pool_used=false;
		assertSame(c, pool.moveToEnd(b));
		assertSame(c, a.pool_next);
		assertSame(b, pool.last);
		
		pool.clear();
		assertFalse(b.pool_used);
	}
}
