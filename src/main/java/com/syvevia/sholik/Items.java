/*
 * Keeps the row of shapes as a doubly linked chain of Item and runs play from render. The first
 * nine items fill the field slots and the rest queue along the bottom edge. Each frame render
 * advances the reversal animation, draws and retires particles from the ParticlePool, slides the
 * items, and calls check_removing once any item reaches its target. check_removing deletes runs of
 * three or more equal types among the field items, spawns explosions and retargets the survivors
 * to close the gap. start_rotation animates reversing the first count items, and instant and
 * rotate apply that reversal to the list. setScreen must run before init or render, because it
 * creates the slot vectors.
 */
package com.syvevia.sholik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.Random;

public class Items {
	/**
	 * Indexed by shape type, for both items and particles.
	 */
	static final Color[] colors={
			new Color(1,0,0,1),
			new Color(0,1,0,1),			
			new Color(0,1,1,1),
			new Color(1,1,0,1)
		};
	Item first=null;
	Item last=null;
	
	int size=0;
	
	Random rnd=new Random();
	/**
	 * Number of leading items drawn with link markers while no reversal is running.
	 */
	int items_marked=0;
	/**
	 * Number of leading items in the running reversal animation; zero when idle.
	 */
	int items_rotate=0;
	
	int screen_w=0;
	int screen_h=0;
	
	
	LinkedList<Item> switch_holder=new LinkedList<Item>();
	ParticlePool pool=new ParticlePool(45);

	/**
	 * Draw positions for the nine field slots; while a reversal runs, the entries below
	 * items_rotate are recomputed every frame.
	 */
	Vector2[] shape_positions=new Vector2[9];
	/**
	 * Rest slot centres at x=i*128+64 and mid-height, e.g. slot 0 at 64 and slot 8 at 1088.
	 */
	Vector2[] initial_positions=new Vector2[9];
	
	Vector2 shape_rot_center=new Vector2();
	
	/**
	 * Progress of the reversal from 0 to 1, growing by 2 per second, so it lasts half a second.
	 */
	float rotation_animation=0;
	/**
	 * Spin angle for every drawn shape, falling by 50 degrees per second and wrapped back into 0
	 * to 360.
	 */
	float rotation_counter=0;
	
	TextureRegion[] reg_shape;
	TextureRegion[] reg_link;
	
	/**
	 * Count of items of each type in the chain, kept in step by init and check_removing.
	 */
	int[] anz_shapes=new int[SholikGame.MAX_TYPES];
	
	BitmapFont font=null;
	
	int sounds_clirr=0;
	float sin=0;
	
	public Items(Texture texture,BitmapFont f) {
		font=f;
		
		reg_shape=new TextureRegion[SholikGame.MAX_TYPES];
		for(int i=0;i<SholikGame.MAX_TYPES;i++) {
			reg_shape[i]=new TextureRegion(texture,i*128,0,128,128);
		}
		reg_link=new TextureRegion[3];
		for(int i=0;i<3;i++) {
			reg_link[i]=new TextureRegion(texture,i*128,256,128,128);
		}
		
	}
	
	public boolean is_rotating() {
		return items_rotate>0;
	}
	
	public void start_rotation(int count) {
		// A running reversal is applied first, since the list only changes in instant and
		// restarting the animation would otherwise drop it.
		if(items_rotate>0) instant();
		
		// Midpoint of the first count slots: for count 3 it is 192, so a 180-degree turn carries
		// slot 0 (x 64) onto slot 2 (x 320).
		shape_rot_center.x=(count/2f)*128f;
		rotation_animation=0f;
		items_rotate=count;
		items_marked=0;
	}
	
	public void mark_items(int count) {
		items_marked=count;
		shape_rot_center.x=(count/2f)*128f;
	}
	
	public void setScreen(int w,int h) {
		screen_w=w;
		screen_h=h;
		for(int i=0;i<9;i++) {
			shape_positions[i]=new Vector2(i*128+64,h/2f);
			initial_positions[i]=new Vector2(i*128+64,h/2f);
		}
		shape_rot_center.set(0, h/2);
	}
	
	private void reset_positions() {
		for(int i=0;i<9;i++) {
			shape_positions[i].set(initial_positions[i]);			
		}
	}
	
	public void init(int size,int max_w,int y) {
		last=null;
		first=null;
		for(int i=0;i<SholikGame.MAX_TYPES;i++) anz_shapes[i]=0;
		this.size=0;
		for(int i=0;i<size;i++) {
			Item item=new Item(rnd.nextInt(SholikGame.MAX_TYPES),0,0);				
			// start off to the right and slide into the slot
			item.setPosition(i*128+1152,y);
			// 1152 is 9*128, so item 0 slides from 1152 to 64 and later items queue beyond slot 8.
			item.setTarget(i*128+64,y);
			anz_shapes[item.type]++;
			addLast(item);
		}
		items_rotate=0;
		items_marked=0;	
		// Needs setScreen to have created the slot vectors.
		reset_positions();
		pool.clear();
	}
	
	private void render_marking(SpriteBatch batch,int index,int max,float rotation) {
		// Link piece 0 caps the first marked item, 2 the last and 1 any in between; with max 1 the
		// single item gets piece 0.
		int idx=1;
		if(index==0) idx=0;
		else if(index==max-1) idx=2;
		batch.setColor(1f, 1f, 1f,0.8f+sin*0.2f);
		batch.draw(reg_link[idx], shape_positions[index].x-64, shape_positions[index].y-64,64,64,128,128,1,1,rotation);
	}
	
	public void render(SpriteBatch batch,float delta) {
		float rot_ani_angle=0;
		if(items_rotate>0) {
			// When progress reaches 1, instant reorders the list and sets items_rotate to 0, so
			// this frame already draws the items at their new slots.
			rotation_animation+=2*delta;
			if(rotation_animation>=1) {
				instant();
			}
			rot_ani_angle=-(rotation_animation*180f);
		}		
		
		rotation_counter-=50*delta;
		if(rotation_counter<0) rotation_counter=360f+rotation_counter;

		// In-use particles sit at the front of the pool, so the walk stops at the first free one;
		// moveToEnd returns the expired particle's successor so the walk goes on from there.
		Particle p=pool.first;
		while(p!=null && p.pool_used) {
			p.update(delta);
			if(p.life<=0) {
				p.pool_used=false;
				p=pool.moveToEnd(p);
			} else  {			
				if(p.points>0) {
					font.setColor(colors[p.type]);
					font.draw(batch,"+"+p.points, p.position.x,p.position.y);
				} else {
					batch.setColor(colors[p.type]);	
					// Fragments shrink with their remaining life, which starts between 0.5 and 1.
					batch.draw(reg_shape[p.type], p.position.x-64, p.position.y-64,64,64,128,128,p.life,p.life,0);
				}				
				p=p.pool_next;
			}			
		}
		
		font.setColor(1f, 1f, 1f, 1f);
		
		Item item=first;
		int i=0;
		boolean ret=false;
		while(item!=null) {
			// ret latches true once any item has reached its target this frame, so check_removing
			// runs only once, after every item is drawn.
			if(item.update(delta) || ret==true) {				
				ret=true;				
			} else  {
				ret=false;
			}

			// Items in the reversal are drawn at their rest slots turned about shape_rot_center,
			// not at item.position.
			if(i<items_rotate) {
				Vector2 tmp=initial_positions[i].cpy();
				tmp.sub(shape_rot_center);
				tmp.rotate(rot_ani_angle);
				tmp.add(shape_rot_center);
				shape_positions[i].set(tmp);
				
				batch.setColor(1f, 1f, 1f, 1f);
				render_marking(batch,i,items_rotate,rot_ani_angle);
				batch.setColor(colors[item.type]);
				batch.draw(reg_shape[item.type], shape_positions[i].x-64, shape_positions[i].y-64,64,64,128,128,1,1,rotation_counter);
			} else if(i<9) {
				if(i<items_marked) {
					batch.setColor(1f, 1f, 1f, 1f);
					render_marking(batch,i,items_marked,0);
				}
				batch.setColor(colors[item.type]);
				batch.draw(reg_shape[item.type], item.position.x-64, item.position.y-64,64,64,128,128,1,1,rotation_counter);
			} else {
				// items beyond the field are drawn at half size along the bottom edge
				float tx=item.position.x*0.5f-(64*8);
				batch.setColor(colors[item.type]);
				// For slot 9 (x 1216) tx is 96, so the item appears 96 left of the right edge, and
				// each further item sits 64 further left.
				batch.draw(reg_shape[item.type], screen_w-tx, -32,64,64,128,128,0.5f,0.5f,0);
			}			
			item=item.next;
			i++;
		}
		
		if(ret) {
			check_removing();
		}
	}
	
	public void instant() {
		rotate(items_rotate);
		items_rotate=0;
	}
	
	private void addFirst(Item item) {
		if(first==null) {
			last=item;
			first=item;
			item.prev=null;
			item.next=null;
		} else {
			item.next=first;
			item.prev=null;
			first.prev=item;
			first=item;
		}
		size++;
	}
	
	private void addLast(Item item) {
		if(last==null) {
			last=item;
			first=item;
			item.prev=null;
			item.next=null;
		} else {
			last.next=item;
			item.prev=last;
			item.next=null;
			last=item;
		}
		size++;
	}

	
	
	/**
	 * The item must be in this chain; the last==first case empties a chain that holds one element.
	 */
	private Item unchain(Item item) {
		
		if(last==first) {
			first=null;
			last=null;
		} else if(item==first) {
			first=item.next;			
			if(item.next==null) {
				last=first;
			}
			first.prev=null;
		} else if(item==last) {
			last=item.prev;
			if(last.prev==null) {
				first=last;
			}
			last.next=null;
		} else {
			if(item.prev!=null) {
				item.prev.next=item.next;
			}
			if(item.next!=null) {
				item.next.prev=item.prev;
			}
		}
		item.prev=null;
		item.next=null;
		size--;
		return item;
	}
	
	/**
	 * Three of a type is the least a run needs.
	 */
	public boolean has_more_moves() {
		for(int i=0;i<SholikGame.MAX_TYPES;i++) {
			if(anz_shapes[i]>2) return true;
		}
		return false;
	}
	
	/** Reverses the order of the first anz items. */
	public void rotate(int anz) {	
		reset_positions();
		Item item;
		// Items leave the front in order and are pushed back onto the front, which reverses them:
		// A B C D with anz 3 becomes C B A D.
		for(int i=0;i<anz;i++)
		{
			item=unchain(first);
			switch_holder.add(item);
		}
		while(!switch_holder.isEmpty()) {
			item=switch_holder.removeFirst();
			addFirst(item);
		}
		item=first;
		int i=0;
		while(item!=null) {
			
			// setPosition also sets the target, so the reversed items jump straight to their slots
			// instead of sliding.
			item.setPosition(initial_positions[i]);						
			i++;
			if(i>=anz) break;
			item=item.next;
		}
		// A reversal can form a new run, so removal is checked at once.
		check_removing();
	}
	
	public boolean check_removing() {
		Item item=first;
		int i=0;
		
		
		boolean any_removed=false;
		
		//count types before
		while(item!=null) {

			// types_in_row becomes the length of the same-type run ending at this item, e.g. types
			// A A A B give 1 2 3 1.
			item.types_in_row=1;
			
			if(item.prev!=null && item.prev.type==item.type) {
				item.types_in_row+=item.prev.types_in_row;
			}
			
			i++;
			// The pass stops at the ninth item or at the last one, and the backward pass starts
			// from that item.
			if(i>=9) break;
			if(item.next==null) break;
			item=item.next;
		}
		

		// Walking backwards meets each run at its end, where the count spans the whole run; the
		// run is removed with an explosion per item, and the walk resumes before it.
		while(item!=null) {
			if(item.types_in_row>=3) {
				for(i=0;i<item.types_in_row-1;i++) {
					Item tmp=item.prev;
					pool.addExplosion(tmp.type,(int)tmp.position.x,(int)tmp.position.y,5);
					sounds_clirr++;
					anz_shapes[tmp.type]--;
					// Once tmp is unchained, item.prev is the next earlier member of the run.
					unchain(tmp);					
				}
				pool.addExplosion(item.type,(int)item.position.x,(int)item.position.y,5);
				sounds_clirr++;
				anz_shapes[item.type]--;
				any_removed=true;
				Item before=item.prev;
				unchain(item);
				item=before;
				continue;
			}
			item=item.prev;
		}
		
		if(any_removed) {
			i=0;
			item=first;
			while(item!=null) {
				// Only the target changes, so Item.update slides the survivors left, and their
				// arrival makes render check again, allowing chain reactions.
				item.target.x=i*128+64;
				item=item.next;
				i++;
			}
		}		
		
		return any_removed;
	}
	
}
