// Stand-in for the game's high-score server, which is not part of this project: it keeps the
// saved entries in memory only. Start it with: java stubs/ScoreServer.java PORT
// The game reaches it through the JVM's proxy setting (see README.md).

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	static class Entry {
		int p;
		String n;
	}
	
	static final List<Entry> entries=new ArrayList<Entry>();
	
	public static void main(String[] args) throws Exception {
		HttpServer server=HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/api", exchange -> {
			byte[] body=answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream out=exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
	
	static Map<String,String> query(String raw) {
		Map<String,String> q=new HashMap<String,String>();
		if(raw==null) return q;
		for(String pair:raw.split("&")) {
			int i=pair.indexOf('=');
			if(i>0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i+1), StandardCharsets.UTF_8));
		}
		return q;
	}
	
	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch(NumberFormatException e) {
			return 0;
		}
	}
	
	static synchronized String answer(Map<String,String> q) {
		if("save".equals(q.get("a"))) {
			Entry e=new Entry();
			e.p=number(q.get("p"));
			e.n=q.getOrDefault("n", "");
			entries.add(e);
			entries.sort((a,b) -> b.p-a.p);
		}
		StringBuilder json=new StringBuilder("{\"scores\":[");
		for(int i=0;i<5 && i<entries.size();i++) {
			Entry e=entries.get(i);
			if(i>0) json.append(',');
			json.append("{\"p\":").append(e.p).append(",\"n\":\"")
				.append(e.n.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
		}
		json.append("],\"ranks\":[");
		for(int i=1;i<=5;i++) {
			int p=number(q.get("p"+i));
			int rank=1;
			for(Entry e:entries) {
				if(e.p>p) rank++;
			}
			if(i>1) json.append(',');
			json.append(rank);
		}
		return json.append("]}\n").toString();
	}
}
