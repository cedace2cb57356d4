/*
 * Tests Items without starting the game: row() builds a 1152x2048 row with a mocked texture
 * through GameHarness.deal, and each test checks shape types, links and slot positions after
 * rotate, check_removing or has_more_moves.
 */
package com.syvevia.sholik;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.graphics.Texture;
import org.junit.Test;

public class ItemsTest {
	
	static Items row(int... types) {
		Items items=new Items(mock(Texture.class), null);
		items.setScreen(1152, 2048);
		return GameHarness.deal(items, types);
	}
	
	@Test
	public void rotateReversesOnlyTheFirstItemsAndPutsThemInTheirSlots() {
		Items items=row(0,1,2,3,1,2);
		items.rotate(4);
		assertArrayEquals(new int[] {3,2,1,0,1,2}, GameHarness.types(items));
		// Slots are 128 wide and centred, so the item at index 3 sits at 3*128+64 = 448.
		assertEquals(3*128+64, items.first.next.next.next.position.x, 0);
		assertSame(items.first, items.first.next.prev);
		assertEquals(6, items.size);
	}
	
	@Test
	public void onlyRunsOfThreeOrMoreAmongTheFirstNineVanish() {
		Items items=row(1,1,2,3,2,3,0,0,0,0,2);
		assertTrue(items.check_removing());
		// the fourth 0 lies beyond the first nine and stays
		assertArrayEquals(new int[] {1,1,2,3,2,3,0,2}, GameHarness.types(items));
		// One run of three removed is expected to leave sounds_clirr at 3.
		assertEquals(3, items.sounds_clirr);
		assertEquals(1, items.anz_shapes[0]);
		// With three 0s gone, the second-to-last item is at index 6, with target slot 6*128+64 =
		// 832.
		assertEquals(6*128+64, items.last.prev.target.x, 0);
		assertFalse(items.check_removing());
		
		// Here the only run of three lies at indices 9 to 11, past the first nine, so nothing
		// vanishes.
		assertFalse(row(1,2,3,1,2,3,1,2,3,0,0,0).check_removing());
		// True where type 1 appears three times, false below, where each type appears only twice.
		assertTrue(row(1,2,3,1,2,3,1,0,0).has_more_moves());
		assertFalse(row(1,2,3,1,2,3,0,0).has_more_moves());
	}
	
	@Test
	public void removingFromEitherEndKeepsTheChainWhole() {
		Items all=row(2,2,2);
		all.check_removing();
		assertNull(all.first);
		assertNull(all.last);
		assertEquals(0, all.size);
		
		Items tail=row(1,0,0,0);
		tail.check_removing();
		assertSame(tail.first, tail.last);
		assertNull(tail.last.next);
		assertEquals(1, tail.first.type);
		
		Items head=row(0,0,0,1,2);
		head.check_removing();
		assertArrayEquals(new int[] {1,2}, GameHarness.types(head));
		assertNull(head.first.prev);
		assertSame(head.first, head.last.prev);
	}
}
