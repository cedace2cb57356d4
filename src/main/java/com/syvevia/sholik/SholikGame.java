/*
 * A touch-driven puzzle game built on libGDX, run as a state machine held in game_state: menu,
 * get-ready, play, stage-completed, time-over, high-score name entry and a three-page score
 * screen. Each frame, render advances the scroll and pulse timers, steps the timed states, counts
 * down play time, lets items animate and report cleared pieces, then draws the screen for the
 * current state. The input callbacks unproject screen points through the shared camera into a
 * virtual world 1152 units wide and use those coordinates for hit tests. The top five local scores
 * are kept in the "sholik" preferences. An optional FrontHandler supplies the keyboard, website
 * and ad hooks, and ScoreLoader handles online scores. create must run before any input, and it
 * builds items before calling resize, which uses them.
 */
package com.syvevia.sholik;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

/**
 * Serves as its own InputProcessor, registered in create, so input and rendering share the same
 * fields on one object.
 */
public class SholikGame implements ApplicationListener, InputProcessor {
	
	// Screen-Mode Definitions
	final static int GS_PLAY=0;
	/**
	 * Values stored in game_state; GS_REDY and GS_NEXT end when state_timer runs out, GS_ESCO is
	 * name entry and GS_SSCO is the score pages.
	 */
	final static int GS_REDY=1;
	final static int GS_NEXT=2;
	final static int GS_OVER=3;
	final static int GS_MENU=4;
	final static int GS_ESCO=5;
	final static int GS_SSCO=6;

	/**
	 * Used only in update_link_mark, where it caps the marked count at MAX_TYPES+5 = 9.
	 */
	final static int MAX_TYPES=4;
	  
    OrthographicCamera cam;
    SpriteBatch batch;
    Texture texture;
    Texture texture_back;
	/**
	 * Index 0 is drawn while sound is on and 1 while it is off; in reg_pause, index 0 means
	 * running and 1 means paused, and reg_pause[1] is reused as the score-page arrow.
	 */
	TextureRegion[] reg_volume;
	TextureRegion[] reg_pause;

	TextureRegion reg_black;
	TextureRegion reg_black2;
	TextureRegion reg_mark;
	TextureRegion reg_title;
    NinePatch patch;
    BitmapFont font;
    BitmapFontCache fnt_left;
    BitmapFontCache fnt_stage;
    
    Items items;
    
    // Platform callbacks (keyboard, website, ads)
    FrontHandler handler = null;
    /**
     * Replaced by each init_game and null until the first game; the play, time-over and name-entry
     * code reads it.
     */
    ScoreObject current_score = null;
    /**
     * Set when a score is uploaded or when a score page above 0 is first shown; this class never
     * clears it, so pages 1 and 2 read whichever loader was created first.
     */
    ScoreLoader current_loader = null;
    /**
     * Virtual world size set by resize; the width is always 1152 and the height scales with the
     * screen's aspect ratio.
     */
    int current_width=0;
    int current_height=0;
    /**
     * back_mover wraps over 0..1 at 0.1 per second, a 10 s cycle for the background scroll;
     * fast_mover wraps every second and drives the pulse sine.
     */
    float back_mover=0;
    float fast_mover=0;
    boolean is_paused = false;
    int game_state = GS_MENU;
    /**
     * Seconds left before GS_REDY or GS_NEXT moves on; render counts it down only outside play.
     */
    float state_timer = 2;
    /**
     * Index into score_page_title, clamped to 0..2 by touchUp.
     */
    int score_page = 0;
    
    Vector3 camvec = new Vector3();
    boolean use_sound = true;

    
    int initied_anz=0;

    /**
     * Play time remaining; each stage adds 40, so leftover time carries over, and large clears add
     * bonus seconds.
     */
    float seconds_left=0;
    float sin_rotator=0;
    Random rnd = new Random();
    
    public SholikGame(){}
    
    public SholikGame(FrontHandler frontHandler, boolean can_exit)
    {
    	handler=frontHandler;
    	exit_allowed = can_exit;
    }
    
    // Input-Processor interface implementations
    // --------------------------------------------------------------------------------
    
    @Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// In name entry this handles deletion and confirmation, while characters arrive through
		// keyTyped; a true return means the key was consumed.
		if(game_state == GS_ESCO)
		{
			if(keycode == Keys.DEL)
			{
				// Delete key implementation
				if(current_score.n.length() > 0)
					current_score.n = current_score.n.substring(0, current_score.n.length()-1);
			}
			else
			{
				// Enter or back will end the input mode
				if(keycode == Keys.ENTER) keycode = Keys.BACK;
				if(keycode == Keys.BACK)
				{
					// save player name
					Gdx.app.getPreferences("sholik").putString("lastname", current_score.n);
					// set_score returns false if the score no longer beats fifth place, and the
					// game then goes straight to the menu.
					if(set_score( current_score.n, current_score.p) )
					{
						load_scores();
						// Reread from preferences after the sort was saved, so the uploaded object
						// carries the updated local table.
						current_score.checkscores = get_checkscores();
						if(handler != null)
						{
							handler.CloseKeyboard();		
							// then upload score to cloud
							current_loader = new ScoreLoader(null);
							current_loader.saveScore(current_score);
						}
						game_state = GS_SSCO;
						score_page=0;	
					}
					else
					{
						game_state = GS_MENU;
					}
				}
				else
					return false;
			}
		}
		else if(keycode == Keys.BACK || keycode == Keys.ESCAPE)
		{
			// Outside name entry, the first BACK or ESCAPE in play pauses and the second goes to
			// the menu; in the menu it exits only when exit_allowed is set.
			if(game_state == GS_PLAY)
			{
				if(is_paused) game_state = GS_MENU;
				else is_paused = true;
			}
			else if(game_state == GS_MENU)
			{
				if(exit_allowed) Gdx.app.exit();
			}
			else if(game_state == GS_SSCO)
			{
				game_state = GS_MENU;
			}
		}
		else
			return false;
		return true;			
	}

	@Override
	public boolean keyTyped(char character) {
		if(game_state == GS_ESCO)
		{
			// Only ASCII letters and digits are accepted, up to 13 characters, the same rule
			// render uses to clean a stored name; returning false leaves the event unconsumed.
			if((character >= 'A' && character <= 'Z') || 
			   (character >= 'a' && character <= 'z') ||
			   (character >= '0' && character <= '9'))
			{
				// maximal 13 characters
				if(current_score.n.length() < 13)
					current_score.n += character;
			}		
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Mark initial Item in play state
		if(game_state == GS_PLAY)
		{
			// update_link_mark also leaves this touch's world position in camvec, which the
			// bottom-bar test below depends on.
			int count = update_link_mark(x, y);
			// The bottom 64 units are the button bar, so marking 0 items clears the mark there.
			if(camvec.y < 64)
			{
				// Toggle function shows no mark
				items.mark_items(0);
			}
			else
			{
				// Play-mode shows mark and enables dragging
				if(!is_paused && !items.is_rotating())
					items.mark_items(count);
			}
		}
		return true;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		// Touch Control for multiple states
		if(game_state == GS_SSCO)
		{
	    	// On the score screen only the top 100 units hold controls, the page arrows in the
	    	// outer 80 units on each side; a touch anywhere else returns to the menu.
	    	camvec.set(x, y, 0);
	    	cam.unproject(camvec);
	    	
	    	if(camvec.y > current_height-100)
	    	{
	    		if(camvec.x < 80)
	    		{
	    			score_page--;
	    			if(score_page < 0) score_page=0;
	    		}
	    		else
	    		if(camvec.x > current_width-80)
	    		{
	    			score_page++;
	    			if(score_page >= score_page_title.length) score_page = score_page_title.length-1;
	    		}
	    	}
	    	else game_state = GS_MENU;		    	
		}
		else if(game_state == GS_OVER)
		{
			game_state = GS_MENU;
		}
		else if(game_state == GS_PLAY)
		{
			// If the game is paused, unpause it first.
			if(is_paused)
			{
				// A touch while paused only unpauses and is not passed on to the playfield or the
				// buttons.
				is_paused = false;
			}
			else
			{
				int count = update_link_mark(x, y);
				
				// Check if any of the button controls was pressed
				if(camvec.y < 64)
				{
					// x below 64 toggles sound and 64..127 toggles pause, matching where render
					// draws the two icons.
					if(camvec.x < 64)
						use_sound = !use_sound;
					else if(camvec.x < 128)
						is_paused = !is_paused;
				}
				else if(!items.is_rotating())
				{
					// Releasing over the playfield starts a rotation with the count from the
					// release position; touches are ignored while a rotation runs.
					items.start_rotation(count);
					
					if(use_sound) snd_woop.play();
				}
			}
		}
		else if(game_state == GS_ESCO)
		{
			// Get world coordinates
	    	camvec.set(x, y, 0);
	    	cam.unproject(camvec);
	    	
	    	// If the touch is close to the ok-button, call keyup with the enter key
	    	if(camvec.y < (current_height-400)+60 && camvec.y > (current_height-400)-60)
	    	{
	    		keyUp(Keys.ENTER);
	    	}
		}
	
		// Normal menu state
		else if(game_state == GS_MENU)
		{
	    	camvec.set(x, y, 0);
	    	cam.unproject(camvec);
	    	
	    	// If the touch is close to start-button, initialize the game
	    	if(camvec.y < (current_height-200)+60 && camvec.y > (current_height-200)-60)
	    	{
	    		init_game();
	    		// The game starts in GS_REDY with 2 s on the timer, and render switches it to
	    		// GS_PLAY when the timer expires.
	    		game_state = GS_REDY;
	    		state_timer = 2;
	    	}
	    	
	    	// If the touch is close to score-button, switch to score menu page
	    	if(camvec.y < (current_height-320)+60 && camvec.y > (current_height-320)-60)
	    	{
	    		game_state = GS_SSCO;
	    		score_page=0;	
	    	}
	    	
	    	// If the touch is close to website-button, call openwebsite event
	    	if(handler != null)
	    	{
		    	// The website button is drawn and hit-tested only when a handler exists.
		    	if(camvec.y < (current_height-440)+60 && camvec.y > (current_height-440)-60)
		    	{
		    		handler.openWebsite();
		    	}
	    	}
		}
		
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Play-State action
		if(game_state == GS_PLAY)
		{
			if(!is_paused && !items.is_rotating())
				items.mark_items(update_link_mark(x, y));
		}
		return true;
	}
	
	/**
	 * Converts screen x into an item count in 128-unit bands: x=500 gives (628)/128 = 4, x=50
	 * gives 1, which is raised to 2, and x=1151 gives 9. The items.size cap is applied last, so it
	 * overrides the lower bound of 2. As a side effect it leaves the world coordinates in camvec.
	 */
	private int update_link_mark(int x, int y )
	{
    	camvec.set(x, y, 0);
    	cam.unproject(camvec);
    	int count = (int)((camvec.x+128) / 128);
    	if(count < 2) count = 2;
    	if(count > MAX_TYPES+5) count=MAX_TYPES+5;
    	if(count >= items.size) count = items.size;
    	return count;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		// Play-State action
		if(game_state == GS_PLAY )
		{
			// While paused, hover input is swallowed; otherwise it only refreshes the mark, and
			// false is still returned.
			if(is_paused ) return true;
			if(!items.is_rotating())
				items.mark_items(update_link_mark(x, y));
		}
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	// Audio objects
	Sound snd_clirr;
	Sound snd_woop;
	
	// Exit if allowed
	private boolean exit_allowed = true;
	
	@Override
	public void create() {		
        // The mipmapped atlas from which every TextureRegion below is cut using pixel coordinates.
        texture = new Texture(Gdx.files.internal("sholik.png"),true);
        texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
        
        texture_back = new Texture(Gdx.files.internal("back.png"),true);
        // Repeat wrapping lets render draw UVs beyond 1 so the background tiles and scrolls
        // seamlessly.
        texture_back.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
        
        // Get volume on/off button images
        reg_volume = new TextureRegion[2];
        reg_volume[0] = new TextureRegion(texture, 0, 896, 128, 128);
        reg_volume[1] = new TextureRegion(texture, 192, 896, 128, 128);
        
        // Get pause button image
        reg_pause = new TextureRegion[2];
        reg_pause[0] = new TextureRegion(texture, 896, 896, 128, 128);
        reg_pause[1] = new TextureRegion(texture, 768, 896, 128, 128);
               
        reg_black = new TextureRegion(texture, 128, 928, 64, 64);
        reg_black2 = new TextureRegion(texture, 384, 928, 64, 64);
        reg_title = new TextureRegion(texture, 0, 704, 1024, 128);
        
        font = new BitmapFont(Gdx.files.internal("font.fnt"),Gdx.files.internal("font_0.png"),false);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        fnt_left = new BitmapFontCache(font);
        fnt_stage = new BitmapFontCache(font);
        
        TextureRegion reg = new TextureRegion(texture, 896, 256, 128, 128);
        // A 128x128 region with 60-unit left and right borders and 30-unit top and bottom borders,
        // stretched by print_button.
        patch =new NinePatch(reg,60,60,30,30);

        // Sprite Batch instance
        batch = new SpriteBatch();

        // Must exist before the resize call below, because resize calls items.setScreen.
        items = new Items(texture,font);
        
        reg_mark = new TextureRegion(texture, 0, 256, 256, 256);
        
        resize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        
		Gdx.input.setInputProcessor(this);
		// Catching the back key sends Android's back button to keyUp as Keys.BACK instead of
		// closing the app.
		Gdx.input.setCatchBackKey(true);
		
		snd_clirr = Gdx.audio.newSound(Gdx.files.internal("clirr.ogg"));
		snd_woop = Gdx.audio.newSound(Gdx.files.internal("woop.ogg"));
		
		load_scores();
	}
	
    private void load_scores()
    {
    	// Five slots; a missing entry reads as "???" with score 0.
    	Preferences pref = Gdx.app.getPreferences("sholik"); 
    	for(int i=0; i<5; i++)
    	{
    		score_names[i] = pref.getString("name_"+i,"???");
    		score_scores[i] = pref.getInteger("score_"+i,0);
    	}
    }

    private void save_scores()
    {
    	Preferences pref = Gdx.app.getPreferences("sholik");   	
    	for(int i=0; i<5; i++)
    	{
    		pref.putString("name_"+i,score_names[i]);
    		pref.putInteger("score_"+i,score_scores[i]);
    	}
    	pref.flush();
    }
    
    private boolean new_score( int score)
    {
    	// A score must strictly beat fifth place, so a tie does not qualify.
    	if(score > score_scores[4]) return true;
    	return false;
    }
    
    private boolean set_score( String name, int score)
    {
    	// The new score replaces the last slot and one upward pass re-sorts it, which works
    	// because slots 0..3 are already in descending order. With 500,400,300,200,100 and a new
    	// 350, it swaps past 200 and 300 and stops below 400, giving 500,400,350,300,200. Equal
    	// scores are not swapped, so an older entry stays above.
    	if(new_score(score))
    	{
    		score_scores[4] = score;
    		score_names[4] = name;
    		
    		// sort this one out
    		for(int i=4; i>0;i--)
    		{
    			if(score_scores[i] > score_scores[i-1] )
    			{
    				// swap
    				int t=score_scores[i-1]; score_scores[i-1]=score_scores[i]; score_scores[i]=t;
    				String ts=score_names[i-1]; score_names[i-1]=score_names[i]; score_names[i]=ts;
    			}
    		}
    		
    		save_scores();
    		return true;
    	}
    	return false;
    }
	
    private void next_level()
    {
    	current_score.l++;
    	reset_playfield();
    }
    
    private void reset_playfield()
    {
    	// Stage 1 gets 35 items and later stages get l*10+30, so stage 2 gets 50 and stage 3 gets
    	// 60.
    	int anz = 35; // level 1;
    	if(current_score.l > 1)
    		anz = current_score.l*10+30;    	
    	
    	seconds_left += 40;
    	// The playfield is laid out on the full width and half the world height.
    	items.init(anz,current_width,current_height/2);
    	update_text_left();
    	set_stage_font();
    }
    
    private void init_game()
    {
    	// The ScoreObject receives the current local scores as stored in preferences.
    	current_score = new ScoreObject(get_checkscores());
    	// Reset to 0 so the first stage starts with exactly the 40 s added by reset_playfield.
    	seconds_left = 0;
    	reset_playfield();
    }
    
    private void set_stage_font()
    {
    	// The cache is laid out once per stage, centred 32 units below the top.
    	fnt_stage.setText("Stage "+current_score.l, 0, current_height-32, current_width, Align.center, false);
    }

	@Override
	public void resize(int width, int height) {

		// The world width is fixed at 1152 and the height follows the screen: for 1920x1080, f =
		// 0.6 and th = 648. The camera is set to screen size and zoomed by f, so it shows 1152x648
		// units, and the translation puts world (0,0) at the bottom-left.
		float tw = 1152f;
        float f = tw / width;

        float th = height * f;
		
        cam = new OrthographicCamera(width,height);
        cam.translate(tw/2f, th/2f, 0);
        cam.zoom = f;
        cam.update();        
        
        current_width = (int) tw;
        current_height = (int) th; 
        // The camera is replaced on each resize, which is fine because render sets the batch
        // projection every frame.
        items.setScreen(current_width,current_height);
	}

	@Override
	public void render() {
		
		float delta = Gdx.graphics.getDeltaTime();
		
		// update back-mover position
		back_mover += delta*0.1f;
		if(back_mover > 1f)
			back_mover-=1f;
		
		fast_mover += delta;
		if(fast_mover > 1f)
			fast_mover -= 1f;
		
		// sin_rotator swings between -1 and 1 once per second; items gets the same value, and the
		// text pulses use it.
		items.sin = sin_rotator= MathUtils.sinDeg(fast_mover*360);
		
		if(game_state != GS_PLAY)
		{
			// Pause applies only in play, so any other state clears it, including a pause set by
			// the lifecycle pause().
			if(is_paused) is_paused = false; 
		}
		
		if(game_state != GS_PLAY)
		{
			// Update screen timer
			state_timer -= delta;
			// When GS_NEXT expires, the next stage is built and gets its own 2 s GS_REDY; when
			// GS_REDY expires, play begins; other states ignore the timer.
			if(state_timer < 0)
			{
				if(game_state == GS_NEXT)
				{
					next_level();
					game_state = GS_REDY;
					state_timer = 2f;
				}
				else if(game_state == GS_REDY)
				{
					game_state = GS_PLAY;
				}
			}
		}
		
		// A zero delta freezes both the clock and the items animation while paused or out of play.
		if(is_paused || game_state != GS_PLAY) delta = 0;
		
		// Decrement level timer
		seconds_left -= delta;
		if(game_state == GS_PLAY)
		{
			if(seconds_left <= 0)
			{
				// The clock is checked only in GS_PLAY, so each state change here happens once per
				// game.
				if(new_score(current_score.p))
				{
					// The name is prefilled from the last saved one and cleaned to the same
					// letters, digits and 13-character limit that keyTyped enforces.
					current_score.n = Gdx.app.getPreferences("sholik").getString("lastname","Player");
		    		current_score.n = current_score.n.replaceAll("[^A-Za-z0-9]","");
		    		if(current_score.n.length() > 13) current_score.n = current_score.n.substring(0,13)	;
					game_state = GS_ESCO;
					if(handler != null)
						handler.OpenKeyboard();
				}
				else
					game_state = GS_OVER;
				// Reload the ad when a round ends
				if(handler != null)
					handler.ReloadAd();
			}
		}	
		
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);        
        
        batch.setProjectionMatrix(cam.combined);
        batch.begin();
        // render back texture
		batch.setColor(1f, 1f, 1f, 1f);

		// The background is drawn without blending between y=64 and 100 units below the top. Its u
		// range spans current_width/512 repeats, 2.25 for a width of 1152, and is offset by
		// back_mover to scroll.
		batch.disableBlending();
		float sx = current_width/512f;
		float sy = (current_height-164)/512f;
		
        batch.draw(texture_back,0,64,current_width,current_height-164,back_mover,0,back_mover+sx,sy);
        batch.enableBlending();
        
        // render playfield
        if(game_state == GS_PLAY && !is_paused)
        {
	        items.render(batch,delta);
	        // Each piece items reports scores 10 points, and more than 3 in one report also adds
	        // that many seconds; for example, 5 pieces give 50 points and 5 s. The counter is then
	        // reset.
	        if(items.sounds_clirr > 0)
	        {
	        	// add to score
	        	current_score.p += items.sounds_clirr*10;
	        	if(use_sound)
	        		snd_clirr.play();
	        	if(items.sounds_clirr > 3)
	        	{
	        		// bonus time
	        		seconds_left += items.sounds_clirr;
	        	}
	        	items.sounds_clirr = 0;
	        	update_text_left();
	        }
	        
	        // When no moves remain the stage counts as completed, and after a 2 s banner render
	        // advances the level.
	        if(!items.has_more_moves())
	        {
	        	game_state = GS_NEXT;
	        	state_timer = 2f;
	        }
        }
        
        // render ui
        batch.setColor(1f, 1f, 1f, 1f);
        
        if(game_state == GS_PLAY)
        {
	        // Score
	        font.draw(batch, "Score", 10, current_height - 10);
	        font.draw(batch, ""+current_score.p, 10, current_height - 60);

	        // time left
	        font.draw(batch,"Time left", 0, current_height-10, current_width-20, Align.right, false);
	        // For example, 95.7 seconds gives mins 1 and secs 35, shown as "1 : 35".
	        int mins = (int) (seconds_left / 60);
	        int secs = (int) (seconds_left - mins*60);
	        font.draw(batch,String.format("%d : %02d",mins,secs), 0, current_height-60, current_width-20, Align.right, false);
        
	        fnt_stage.draw(batch);
	        
	        if(!is_paused)
	        {
	        	// The dark strip behind the remaining-count text stretches to the text width plus
	        	// 168, and the second piece caps its right end; both are hidden while paused.
	        	batch.draw(reg_black, 0, 0, fnt_left.getLayouts().first().width+104+64, 64);
	        	batch.draw(reg_black2, fnt_left.getLayouts().first().width+104+64, 0);
	        	fnt_left.draw(batch);
	        }
	        
	        if(use_sound)
	        	batch.draw(reg_volume[0], 0, 0, 64, 64);
	        else
	        	batch.draw(reg_volume[1], 0, 0, 64, 64);
	        if(is_paused)
	        	batch.draw(reg_pause[1], 64, 0, 64, 64);
	        else
	        	batch.draw(reg_pause[0], 64, 0, 64, 64);
	        
        }
        
        // Pause is checked first, and since it only survives in play, the other banners never
        // clash with it; alpha pulses 0..1 with sin_rotator.
        if(is_paused)
        {
        	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
        	font.draw(batch, "PAUSED", 0, current_height/2, current_width, Align.center, false);
        	font.setColor(1, 1, 1, 1);
        }
        else if(game_state == GS_REDY)
        {
        	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
        	font.draw(batch, "GET READY", 0, current_height/2, current_width, Align.center, false);
        	font.setColor(1, 1, 1, 1);
        }
        else if(game_state == GS_NEXT)
        {
        	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
        	font.draw(batch, "STAGE COMPLETED", 0, current_height/2, current_width, Align.center, false);
        	font.setColor(1, 1, 1, 1);
        }
        else if(game_state == GS_ESCO)
        {
	        // Score
	        font.draw(batch, "Score", 10, current_height - 10);
	        font.draw(batch, ""+current_score.p, 10, current_height - 60);
	        
        	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
        	font.draw(batch, "New Highscore!", 0, current_height-10, current_width-20, Align.right, false);

        	// The name field is 600 units wide and centred 200 units below the top; the OK button
        	// below uses the default width of 400.
        	print_button(current_height-200,600,current_score.n);
        	font.setColor(1, 1, 1, 1);
        	font.draw(batch, "Enter Name", 0, current_height-60, current_width-20, Align.right, false);
        	
        	print_button(current_height-400,"OK");

        }
        else if(game_state == GS_OVER)
        {
	        // Score
	        font.draw(batch, "Score", 10, current_height - 10);
	        font.draw(batch, ""+current_score.p, 10, current_height - 60);
        	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
        	font.draw(batch, "TIME OVER", 0, current_height/2, current_width, Align.center, false);
        	font.draw(batch, "You have not reached a new highscore", 0, current_height/2-100, current_width, Align.center, true);
        	font.setColor(1, 1, 1, 1);
        }
        else if(game_state == GS_MENU)
        {
        	print_button(current_height-200,"START");
        	print_button(current_height-320,"SCORES");
        	if(handler!=null)
        		print_button(current_height-440,"WEBSITE");
        	// The title is centred on the assumption that its region is 1024 wide.
        	batch.draw(reg_title, current_width/2-512, current_height-128);
        }
        else if(game_state == GS_SSCO)
        {
        	int row_height = 0;

        	font.setColor(1, 1, 1, 1);
        	font.draw(batch, score_page_title[score_page], 0, current_height-24, current_width, Align.center, false);
        	
        	// reg_pause[1] serves as a right arrow; the left one is drawn with a negative width to
        	// mirror it.
        	if(score_page < score_page_title.length-1)
        		batch.draw(reg_pause[1], current_width-80, current_height-80, 64, 64);
        	if(score_page>0)
        		batch.draw(reg_pause[1], 80, current_height-80, -64, 64);
        	
        	// The online lookup starts the first time a page above 0 is shown with a handler
        	// present; without one the loader stays null and the page reads "offline".
        	if(score_page>0 && handler!=null && current_loader == null)
        	{
        		current_loader = new ScoreLoader(null);
        		current_loader.loadScore(get_checkscores());
        	}
        	
        	// The area below the header is split into five rows.
        	row_height = (current_height-164) / 5;
        	if(score_page==0)
        	{
	        	for(int i=0; i<5; i++)
	        	{
	        		font.draw(batch, (i+1)+". "+score_names[i], 20, current_height-120-row_height*i);
	            	font.draw(batch, ""+score_scores[i], 0, current_height-120-row_height*i, current_width-20, Align.right, false);
	        	}
        	}
        	else if(score_page > 0 && current_loader != null && !current_loader.hasFinished())
        	{
            	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
            	font.draw(batch, "...loading...", 0, current_height/2, current_width, Align.center, false);        		
        	}
        	else if(current_loader == null)
        	{
            	font.setColor(1, 1, 1, 0.5f+sin_rotator*0.5f);
            	font.draw(batch, "you are\noffline", 0, current_height/2, current_width, Align.center, false);
        	}
        	else if(current_loader.hasFinished() && current_loader.had_error)
        	{
            	font.draw(batch, "error receiving\ndata", 0, current_height/2, current_width, Align.center, false);
        	}
        	else
        	{
        		if(score_page==1)
        		{
		        	// Local entries are shown with their global rank, stopping at the first one
		        	// that lacks a positive check score or rank.
		        	for(int i=0; i<5; i++)
		        	{
		        		if(current_loader.score.checkscores[i] > 0 && current_loader.score.rankscores[i] > 0)
		        		{
			        		font.draw(batch, current_loader.score.rankscores[i]+". "+score_names[i], 20, current_height-120-row_height*i);
			            	font.draw(batch, ""+score_scores[i], 0, current_height-120-row_height*i, current_width-20, Align.right, false);
		        		}
		        		else break;
		        	}
        		}
        		else if(score_page==2)
        		{
		        	int icount = 0;
		        	// Entries are listed in the order the loader returned them, with no limit
		        	// applied here.
		        	for(ScoreObject so:current_loader.score.scores)
		        	{
		        		font.draw(batch, (icount+1)+". "+so.n, 20, current_height-120-row_height*icount);
		            	font.draw(batch, ""+so.p, 0, current_height-120-row_height*icount, current_width-20, Align.right, false);
		            	icount++;
		        	}        			
        		}
        	}
        }
        batch.end();		
	}

	private int[] get_checkscores()
	{
		// The score values are read back from preferences, so they reflect the last save rather
		// than score_scores.
		int[] ret=new int[5];
    	Preferences pref = Gdx.app.getPreferences("sholik");   	
    	for(int i=0; i<5; i++)
    	{
    		ret[i] = pref.getInteger("score_"+i,0);
    	}
    	return ret;
	}

	private void print_button( int y, int width,String text)
	{
		// The patch is centred horizontally and vertically on y, and the text baseline sits 20
		// units above that centre.
		patch.draw(batch, current_width/2-width/2, y-60, width,120);
		font.draw(batch, text, 0, y+20, current_width, Align.center, false);
	}
	
	private void print_button( int y, String text)
	{
		print_button(y,400,text);
	}
	
	// Highscore handling
	static final String[] score_page_title={"Phone Scores","Global Rank","Global Top 5"};
	/**
	 * Kept in descending order by set_score; load_scores overwrites these defaults in create.
	 */
	String[] score_names={"","","","",""};
	int[] score_scores={0,0,0,0,0};
	
	
	private void update_text_left()
	{
		// Shows items.size followed by a colon in the bottom bar, to the right of the two 64-unit
		// buttons; it is refreshed per stage and after each scoring event.
		fnt_left.setText(""+items.size+":", 148, 50);
	}
	
	@Override
	public void pause() {
		// Lifecycle pause pauses play; resume does nothing, so the game waits for a touch, and
		// render clears the flag outside play.
		is_paused = true;
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void dispose() {
		// The texture regions and the nine-patch share texture, and the font caches share font, so
		// only the owning objects are disposed.
		texture.dispose();
		texture_back.dispose();
		batch.dispose();
		font.dispose();
		snd_clirr.dispose();
		snd_woop.dispose();
	}
}
