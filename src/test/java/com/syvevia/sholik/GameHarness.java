package com.syvevia.sholik;

import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.net.ServerSocket;
import java.nio.IntBuffer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.mockito.invocation.Invocation;

/** Runs the real SholikGame on the headless backend: a mock GL, a 576x1024 screen and frames of STEP seconds. */
abstract class GameHarness {
	static final float STEP=0.05f;
	static HeadlessApplication app;
	static int exits=0;
	static int closed_port;
	static Input input;
	static Net net;
	static ApplicationLogger logger;
	
	SholikGame game;
	BitmapFont font;
	
	@BeforeClass
	public static void startEngine() throws Exception {
		// The engine sets Gdx globals for the whole JVM, so it is built once and shared by every
		// test class that extends this harness.
		if(app!=null) return;
		HeadlessApplicationConfiguration config=new HeadlessApplicationConfiguration();
		// A negative rate keeps the backend from ever calling render, so frames advance only when
		// a test calls frame().
		config.updatesPerSecond=-1;
		app=new HeadlessApplication(new ApplicationAdapter() {}, config) {
			// Counting instead of quitting keeps the engine alive for later tests and lets them
			// assert on ESCAPE.
			@Override
			public void exit() {
				exits++;
			}
		};
		GL20 gl=mock(GL20.class, withSettings().stubOnly());
		// Non-zero handles and a status of 1 let shaders compile and programs link against the
		// mock GL.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> status(i, GL20.GL_COMPILE_STATUS)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(i -> status(i, GL20.GL_LINK_STATUS)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Gdx.gl=Gdx.gl20=gl;
		Gdx.graphics=new MockGraphics() {
			@Override
			public int getWidth() {
				return 576;
			}
			@Override
			public int getHeight() {
				return 1024;
			}
			@Override
			public float getDeltaTime() {
				// Every frame moves the game clock by exactly 0.05 s.
				return STEP;
			}
		};
		Gdx.input=input=mock(Input.class);
		Gdx.net=net=mock(Net.class);
		Gdx.audio=mock(Audio.class);
		// Each sound is its own mock, so woop and clirr can be verified apart.
		when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		app.setApplicationLogger(logger=mock(ApplicationLogger.class));
		// score requests go to a port nobody listens on unless a test starts a server
		try(ServerSocket socket=new ServerSocket(0)) {
			closed_port=socket.getLocalPort();
		}
		// Every plain-http request goes to this proxy whatever its host, so no score request
		// leaves the machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", ""+closed_port);
	}
	
	static Object status(org.mockito.invocation.InvocationOnMock i,int pname) {
		if(i.getArgument(1, Integer.class)==pname) i.getArgument(2, IntBuffer.class).put(0, 1);
		return null;
	}
	
	@Before
	public void clearState() {
		// Scores saved by one test must not decide another's highscore check.
		Preferences prefs=Gdx.app.getPreferences("sholik");
		prefs.clear();
		prefs.flush();
		clearInvocations(input, net, logger);
		exits=0;
	}
	
	/** Starts the game as DesktopLauncher does, with the preferences as they are now. */
	SholikGame launch(FrontHandler handler) {
		game=new SholikGame(handler, true);
		game.create();
		// Spied after create, since the font is made there, so frame() can read its draw calls.
		game.font=font=spy(game.font);
		return game;
	}
	
	/** Renders one frame and returns the texts drawn on it, each followed by '|'. */
	String frame() {
		clearInvocations(font);
		game.render();
		StringBuilder shown=new StringBuilder();
		for(Invocation i:mockingDetails(font).getInvocations()) {
			// Argument 1 of draw is the text.
			if(i.getMethod().getName().equals("draw")) shown.append(i.getArgument(1).toString()).append('|');
		}
		return shown.toString();
	}
	
	void frames(float seconds) {
		// Float steps can add one frame beyond seconds/STEP.
		for(float t=0;t<seconds;t+=STEP) frame();
	}
	
	// The world is 1152x2048 on a 576x1024 screen whose y counts from the top.
	void touch(int wx,int wy) {
		// World (576,1848) becomes screen (288,100).
		game.touchDown(wx/2, (2048-wy)/2, 0, 0);
		game.touchUp(wx/2, (2048-wy)/2, 0, 0);
	}
	
	/** Lays the row out anew, as the game does, with these shape types in place of the random draws. */
	static Items deal(Items items,int... types) {
		items.init(types.length, 1152, 2048/2);
		// The counts must match the dealt types for removal and move checks to hold.
		for(int i=0;i<SholikGame.MAX_TYPES;i++) items.anz_shapes[i]=0;
		Item item=items.first;
		for(int t:types) {
			item.type=t;
			items.anz_shapes[t]++;
			item=item.next;
		}
		return items;
	}
	
	/** START, these shapes, GET READY, then play until the row has slid in. */
	void play(int... types) {
		touch(576, 1848);
		deal(game.items, types);
		frames(2.1f+0.8f+types.length*STEP);
	}
	
	static int[] types(Items items) {
		int[] types=new int[items.size];
		Item item=items.first;
		// Stops at null, so a chain shorter than size leaves the remaining slots at 0.
		for(int i=0;item!=null;i++,item=item.next) types[i]=item.type;
		return types;
	}
}
