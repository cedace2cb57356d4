/*
 * Sends score requests to a highscore HTTP service on a background thread and reports how they
 * end. saveScore and loadScore each set a ScoreObject action (0 to save, 2 to load) and start a
 * ScoreWorker. The worker builds the query, reads one JSON line and fills the object's score
 * entries and five rank values. Its result goes through OnSuccess or OnError, which notify the
 * ScoreLoaderCallback on the worker thread and then clear thr. hasFinished becomes true once a
 * started request has reported back.
 */
package com.syvevia.sholik;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreLoader {
	public interface ScoreWorkerCallback {
		void ready(boolean state,ScoreObject score);
	}
	class ScoreWorker extends Thread {
		ScoreObject score=null;
		
		ScoreWorkerCallback readyCallback=null;
		
		public ScoreWorker(ScoreObject score,ScoreWorkerCallback callback) {
			this.score=score;
			readyCallback=callback;
		}
		@Override
		public void run() {
			HttpURLConnection urlConnection;
			
			URL url;
			try {
				// The entry list is emptied before it is refilled from the response below.
				if(score.scores!=null) {
					score.scores.clear();
				}
				switch(score.getAction()) {
				case 0:
					// q is seconds minus (p + l): for p 500, l 3 and 120 seconds it is
					// 120-503=-383.
					int tmp=score.p+score.l;
					tmp=score.seconds()-tmp;
					url = new URL("http://highscores.example/api?a=save&p="+score.p+"&l="+score.l+"&s="+score.seconds()+"&n="+URLEncoder.encode(String.valueOf(score.n),"UTF-8")+"&q="+tmp
							+"&p1="+score.checkscores[0]+"&p2="+score.checkscores[1]+"&p3="+score.checkscores[2]
							+"&p4="+score.checkscores[3]
							+"&p5="+score.checkscores[4]);							
					break;
					
				default:
					url = new URL("http://highscores.example/api?p1="+score.checkscores[0]+"&p2="+score.checkscores[1]+"&p3="+score.checkscores[2]
							+"&p4="+score.checkscores[3]
							+"&p5="+score.checkscores[4]);	
					break;
				}
				
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));				
				// Only the first line of the response is read and parsed as one JSON object; a
				// null line from an empty response is raised as an IOException so that it reports
				// failure.
				String line = reader.readLine();		
				reader.close();
				urlConnection.disconnect();
				if(line==null) throw new IOException("empty answer");
				JSONObject json = new JSONObject(line);
				// Fresh zeros, so a missing or short "ranks" array leaves the rest at 0; at most
				// five ranks are copied.
				score.rankscores=new int[5];
				if (json != null) {
					JSONArray arr=null;
					if(json.has("scores")) {
						arr=json.getJSONArray("scores");
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj=arr.getJSONObject(i);
								score.addScoreEntry(obj.getInt("p"),obj.getString("n"));
							}
						}
						
					}
					if(json.has("ranks")) {
						arr=json.getJSONArray("ranks");
						if (arr != null) {
							for (int i = 0; i < 5 && i<arr.length(); i++) {
								score.rankscores[i]=arr.getInt(i);
							}
						}
					}
				}				

				
				// The return skips the failure report below.
				if(readyCallback!=null) readyCallback.ready(true,score);
				return;

			} catch (MalformedURLException e) {				
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}			
			// Reached after a malformed URL, I/O or JSON error, with a null score.
			if(readyCallback!=null) readyCallback.ready(false,null);
		}
	};
	
	/**
	 * Read from the game thread while the worker sets it to null, hence volatile.
	 */
	volatile Thread thr=null;
	public boolean hasFinished() {
		return thr==null && score!=null;
	}
	
	ScoreObject score=null;
	ScoreLoaderCallback callback=null;
	volatile boolean had_error=false;
	public ScoreLoader(ScoreLoaderCallback callback) {
		this.callback=callback;		
	}
	
	interface ScoreLoaderCallback {
		void OnSuccess();
		void OnError();
	}
	
	public void saveScore(ScoreObject score) {
		this.score=score;
		this.score.setAction(0);
					
			
		thr=new ScoreWorker(this.score,
			new ScoreWorkerCallback() {
				@Override
				public void ready(boolean state,ScoreObject score) {
					if(state) {
						OnSuccess();
					} else {
						OnError();
					}
				}			
		});
		thr.start();
	}
	
	public void loadScore(int[] checkscores) {
		score=new ScoreObject(checkscores);
		score.setAction(2);
		
		thr=new ScoreWorker(score,
				new ScoreWorkerCallback() {
					@Override
					public void ready(boolean state,ScoreObject score) {
						if(state) {
							OnSuccess();
						} else {
							OnError();
						}
					}			
		});
		thr.start();
	}
	
	private void OnSuccess() {
		if(callback!=null) callback.OnSuccess();
		thr=null;
		had_error=false;
	}
	
	private void OnError() {
		if(callback!=null) callback.OnError();		
		had_error=true;
		thr=null;
	}

}
