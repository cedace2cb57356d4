/*
 * Holds a score with points p, level l and name n, five rank slots, and a list of child entries
 * that addScoreEntry builds; action picks the request kind.
 */
package com.syvevia.sholik;

import java.util.ArrayList;

public class ScoreObject {
	int p=0;
	int l=1;
	String n="";
	
	int[] checkscores=null;
	int[] rankscores=new int[5];
	
	ArrayList<ScoreObject> scores=new ArrayList<ScoreObject>();
	
	// 0 saves the score, 2 loads the ranking
	private int action=0;
	
	public ScoreObject(int[] checkscores) {
		this.checkscores=checkscores;
	}
	
	public int getAction() {
		return action;
	}
	
	public void setAction(int action) {
		this.action=action;
	}
	
	/** The current time in whole seconds. */
	public int seconds() {
		return (int)(System.currentTimeMillis()/1000);
	}
	
	public void addScoreEntry(int p,String n) {
		// Each entry gets a null checkscores and keeps the default level 1 and an empty name until
		// set.
		ScoreObject entry=new ScoreObject(null);
		entry.p=p;
		entry.n=n;
		scores.add(entry);
	}
}
