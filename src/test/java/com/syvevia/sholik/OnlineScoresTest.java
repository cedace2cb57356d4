/*
 * Tests the online score pages against a loopback HttpServer. serve points http.proxyPort at that
 * server, so the game's requests to its score host arrive there. Each request URI is recorded, and
 * the reply waits until answer_now is counted down, which lets a test see the loading page first.
 * stopServer puts back the port that GameHarness reserved with no listener, so later requests
 * fail. await polls up to 500 times at 10 ms, about five seconds.
 */
package com.syvevia.sholik;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

public class OnlineScoresTest extends GameHarness {
	HttpServer server;
	List<String> requests=new ArrayList<String>();
	CountDownLatch answer_now=new CountDownLatch(1);
	
	@After
	public void stopServer() {
		System.setProperty("http.proxyPort", ""+closed_port);
		if(server!=null) server.stop(0);
	}
	
	void serve(String answer) throws Exception {
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			try {
				// If the wait times out, the answer is still sent, five seconds late.
				answer_now.await(5, TimeUnit.SECONDS);
			} catch(InterruptedException e) {
			}
			byte[] body=answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyPort", ""+server.getAddress().getPort());
	}
	
	static void await(BooleanSupplier done) throws InterruptedException {
		for(int i=0;i<500 && !done.getAsBoolean();i++) Thread.sleep(10);
	}
	
	void nextPage() {
		// The top-right corner of the 1152x2048 world turns pages on the scores screen.
		touch(1120, 2000);
	}
	
	/** Starts the game with this handler, opens SCORES and turns to the online ranking. */
	void openRank(FrontHandler handler) {
		launch(handler);
		// World point (576,1728) is the SCORES button.
		touch(576, 1728);
		nextPage();
	}
	
	@Test
	public void aNewHighscoreIsUploadedAndTheServersAnswerShown() throws Exception {
		serve("{\"scores\":[{\"p\":90,\"n\":\"Top\"},{\"p\":30,\"n\":\"Player\"}],\"ranks\":[2,1,1,1,1]}");
		launch(new DesktopLauncher());
		// Only the three 0s form a run, worth 30 points, and with no stored scores that is a new
		// highscore.
		play(0,0,0,1,2,3,1,2,3,1,2,3);
		// A clock near zero ends the game on the next frame, and BACK then leaves the name entry.
		game.seconds_left=0.01f;
		frame();
		game.keyUp(Keys.BACK);
		nextPage();
		assertTrue(frame().contains("...loading...|"));
		answer_now.countDown();
		await(() -> game.current_loader.hasFinished());
		
		assertEquals(1, requests.size());
		String sent=requests.get(0);
		assertTrue(sent, sent.startsWith("http://highscores.example/api?"));
		Map<String,String> q=new HashMap<String,String>();
		// Splits on & and = without URL decoding, which is enough for these plain values.
		for(String pair:sent.substring(sent.indexOf('?')+1).split("&")) q.put(pair.split("=")[0], pair.split("=")[1]);
		assertEquals("save Player 30 1 30 0 0 0 0", String.join(" ", q.get("a"), q.get("n"), q.get("p"), q.get("l"),
			q.get("p1"), q.get("p2"), q.get("p3"), q.get("p4"), q.get("p5")));
		int seconds=Integer.parseInt(q.get("s"));
		// s is the current epoch second, checked to within a minute.
		assertEquals(System.currentTimeMillis()/1000, seconds, 60);
		// q is s minus score and level: with s = 1234, 30 points on level 1 give 1234 - 31 = 1203.
		assertEquals(seconds-(30+1), Integer.parseInt(q.get("q")));
		
		String rank=frame();
		// The first rank number in the reply, 2, is shown as the player's place.
		assertTrue(rank, rank.contains("Global Rank|2. Player|30|"));
		assertFalse(rank, rank.contains("1. ???"));
		nextPage();
		assertTrue(frame().contains("Global Top 5|1. Top|90|2. Player|30|"));
		// The top five page comes from the same answer and sends no second request.
		assertEquals(1, requests.size());
	}
	
	@Test
	public void withoutAnAnswerOrAHandlerTheOnlinePagesSaySo() throws Exception {
		openRank(new DesktopLauncher());
		frame();
		// No server is listening yet, so the request fails and the loader sets had_error.
		await(() -> game.current_loader.had_error);
		assertTrue(frame().contains("error receiving\ndata|"));
		
		// An empty body lets the load finish, but the page still shows the error text.
		serve("");
		answer_now.countDown();
		openRank(new DesktopLauncher());
		frame();
		await(() -> game.current_loader.hasFinished());
		assertTrue(frame().contains("error receiving\ndata|"));
		
		openRank(null);
		assertTrue(frame().contains("you are\noffline|"));
	}
}
