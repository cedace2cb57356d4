/*
 * Tests SholikGame end to end through GameHarness. Each test launches the game on the headless
 * backend, drives it with touches in world coordinates and with key events, and checks the texts
 * drawn each frame, the game state, the sounds and the preferences. topFive stores five local
 * scores, A to E, from 50 down to 10, and a last name with a dot, underscores and digits.
 */
package com.syvevia.sholik;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import org.junit.Test;

public class SholikGameTest extends GameHarness {
	
	void topFive() {
		Preferences prefs=Gdx.app.getPreferences("sholik");
		for(int i=0;i<5;i++) {
			prefs.putString("name_"+i, ""+(char)('A'+i));
			prefs.putInteger("score_"+i, 50-i*10);
		}
		prefs.putString("lastname", "Mr.Smith_Long_Name99");
		prefs.flush();
	}
	
	@Test
	public void menuOffersWebsiteAndEscapeExits() {
		launch(new DesktopLauncher());
		String menu=frame();
		assertTrue(menu.contains("START|") && menu.contains("SCORES|") && menu.contains("WEBSITE|"));
		// World point (576,1608) is the WEBSITE button.
		touch(576, 1608);
		verify(net).openURI("http://highscores.example/");
		game.keyUp(Keys.ESCAPE);
		// GameHarness counts exit() calls instead of quitting.
		assertEquals(1, exits);
		
		launch(null);
		assertFalse(frame().contains("WEBSITE"));
		// ESCAPE on a game built with false and never created does not exit, so exits stays 1.
		new SholikGame(null, false).keyUp(Keys.ESCAPE);
		assertEquals(1, exits);
	}
	
	@Test
	public void playReversesTheMarkedShapesAndClearsARun() {
		launch(new DesktopLauncher());
		// World point (576,1848) is START.
		touch(576, 1848);
		assertTrue(frame().contains("GET READY|"));
		deal(game.items, 0,0,1,0,0,3,1,2,3,1,2,3);
		frames(2.1f+0.8f+12*STEP);
		assertEquals(SholikGame.GS_PLAY, game.game_state);
		float left=game.seconds_left;
		
		// Screen x 32 to 150 is world x 64 to 300, which covers slots 0 to 2 at 128 each, and
		// screen y 512 is world y 1024, the row's height.
		game.touchDown(32, 512, 0, 0);
		game.touchDragged(150, 512, 0);
		assertEquals(3, game.items.items_marked);
		game.touchUp(150, 512, 0, 0);
		verify(game.snd_woop).play();
		frames(1f);
		
		// 0 0 1 became 1 0 0, and the four 0s in a row vanished
		assertArrayEquals(new int[] {1,3,1,2,3,1,2,3}, types(game.items));
		// Once the slide ends, index 2 sits at 2*128+64 = 320.
		assertEquals(2*128+64, game.items.first.next.next.position.x, 0);
		// Four cleared shapes give 40 points.
		assertEquals(40, game.current_score.p);
		verify(game.snd_clirr).play();
		// One second of play is used up and the clear adds four seconds; the 0.2 tolerance covers
		// the frame steps.
		assertEquals(left-1f+4f, game.seconds_left, 0.2f);
		String hud=frame();
		assertTrue(hud.contains("Score|40|") && hud.contains("Time left|") && hud.contains("0 : "));
	}
	
	@Test
	public void aClearedStageStartsTheNextWithMoreShapesAndTime() {
		launch(new DesktopLauncher());
		// After the run clears, only 1 and 2 remain, so no move is left and the stage completes.
		play(0,0,0,1,2);
		assertTrue(frame().contains("STAGE COMPLETED|"));
		float left=game.seconds_left;
		frames(2.1f);
		assertEquals(SholikGame.GS_REDY, game.game_state);
		assertEquals(2, game.current_score.l);
		// Stage 2 deals 50 shapes and adds 40 seconds to the clock.
		assertEquals(50, game.items.size);
		assertEquals(left+40, game.seconds_left, 0.001f);
	}
	
	@Test
	public void pauseStopsTheClockAndTheSoundButtonMutes() {
		launch(new DesktopLauncher());
		// These nine shapes hold no run but three 0s, so play goes on.
		play(0,1,2,3,0,1,2,3,0);
		game.keyUp(Keys.ESCAPE);
		float left=game.seconds_left;
		assertTrue(frame().contains("PAUSED|"));
		frames(1f);
		assertEquals(left, game.seconds_left, 0);
		// A touch at world (600,1024), mid-screen, resumes the game.
		touch(600, 1024);
		assertFalse(game.is_paused);
		
		// After the sound button at world (32,32) mutes the game, later touches play no woop.
		touch(32, 32);
		touch(600, 1024);
		verify(game.snd_woop, never()).play();
		// World (96,32) is the pause button.
		touch(96, 32);
		assertTrue(game.is_paused);
		touch(600, 1024);
		// The libGDX pause() lifecycle call also pauses the game.
		game.pause();
		assertTrue(game.is_paused);
		// BACK while paused returns to the menu.
		game.keyUp(Keys.BACK);
		assertEquals(SholikGame.GS_MENU, game.game_state);
	}
	
	@Test
	public void timeOverWithATieIsNoHighscore() {
		topFive();
		// Raising the fifth score from 10 to 30 ties it with the coming 30 points, and a tie does
		// not qualify.
		Gdx.app.getPreferences("sholik").putInteger("score_4", 30);
		launch(new DesktopLauncher());
		play(0,0,0,1,2,3,1,2,3,1,2,3);
		assertEquals(30, game.current_score.p);
		game.seconds_left=0.01f;
		String over=frame();
		assertTrue(over.contains("TIME OVER|") && over.contains("You have not reached a new highscore|"));
		// A log under the Sholik tag, as DesktopLauncher.ReloadAd writes, is expected at game end.
		verify(logger).log(eq("Sholik"), anyString());
		verify(input, never()).setOnscreenKeyboardVisible(true);
		touch(600, 1024);
		assertEquals(SholikGame.GS_MENU, game.game_state);
	}
	
	@Test
	public void aNewHighscoreTakesTheTypedNameIntoTheTopFive() {
		topFive();
		launch(new DesktopLauncher());
		play(0,0,0,1,2,3,1,2,3,1,2,3);
		game.seconds_left=0.01f;
		String entry=frame();
		assertTrue(entry.contains("New Highscore!|") && entry.contains("Enter Name|"));
		verify(input).setOnscreenKeyboardVisible(true);
		verify(logger).log(eq("Sholik"), anyString());
		// The stored last name loses its dot and underscores and is cut to 13 characters:
		// MrSmithLongNa.
		assertEquals("MrSmithLongNa", game.current_score.n);
		
		// DEL drops the last letter, '!' is refused, '7' fills the 13th place, and 'z' is refused
		// because the name is full.
		game.keyUp(Keys.DEL);
		game.keyTyped('!');
		game.keyTyped('7');
		game.keyTyped('z');
		assertEquals("MrSmithLongN7", game.current_score.n);
		game.keyUp(Keys.ENTER);
		verify(input).setOnscreenKeyboardVisible(false);
		
		Preferences prefs=Gdx.app.getPreferences("sholik");
		// The new 30 goes after C's older 30, and E drops out of the top five.
		String[] names={"A","B","C","MrSmithLongN7","D"};
		int[] scores={50,40,30,30,20};
		for(int i=0;i<5;i++) {
			assertEquals(names[i], prefs.getString("name_"+i));
			assertEquals(scores[i], prefs.getInteger("score_"+i));
		}
		assertEquals("MrSmithLongN7", prefs.getString("lastname"));
		// The scores page then shows the new name in place 4.
		assertTrue(frame().contains("4. MrSmithLongN7|30|"));
	}
	
	@Test
	public void scoresShowsTheLocalTopFive() {
		topFive();
		launch(new DesktopLauncher());
		touch(576, 1728);
		String page=frame();
		// The page lists the five stored entries in order.
		assertTrue(page.contains("Phone Scores|1. A|50|") && page.contains("5. E|10|"));
		// A mid-screen touch leaves the scores page.
		touch(576, 1024);
		assertEquals(SholikGame.GS_MENU, game.game_state);
	}
	
	@Test
	public void theMarkCoversTheTouchedShapesWithinItsBounds() {
		launch(new DesktopLauncher());
		play(0,1,2,3,0,1,0);
		// Each row holds world x, world y and the expected number of marked shapes: 2 near the
		// left edge, all 7 near the right edge, and 0 at y 32, off the row.
		int[][] touches={{10,1024,2},{1100,1024,7},{300,32,0}};
		for(int[] t:touches) {
			game.touchDown(t[0]/2, (2048-t[1])/2, 0, 0);
			assertEquals(t[2], game.items.items_marked);
		}
		deal(game.items, 3);
		// With one shape left, a touch at world x 10 marks only that one.
		game.touchDown(5, 512, 0, 0);
		assertEquals(1, game.items.items_marked);
	}
}
