/*
 * Maps level ids to integer unlock states in memory and persists them as a properties file named
 * after a key in the app's private documents directory. load replaces the whole map, and save
 * writes every entry.
 */
package net.dalrezo.levels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import android.content.Context;

import net.dalrezo.android.ui.PropertiesWriter;
import net.dalrezo.android.ads.DataUtils;

public class UnlockStore {
	private HashMap states=new HashMap();
	
	public int getState(int level,int defaultValue){
		// Returns defaultValue for ids that were never set.
		Integer i=(Integer)states.get(level);
		return i==null?defaultValue:i;
	}
	public void setState(int level,int state){
		states.put(level,state);
	}
	public void clear(){
		states.clear();
	}

	public void save(GameContext game,String key){
		File file=getFile(game,key);

		final Properties props=new Properties();
		// Entries are written as decimal text; any failure is printed and swallowed, so callers
		// get no signal of it.
		try{
			for(Map.Entry<Integer,Integer> kv:(Set<Map.Entry<Integer,Integer>>)states.entrySet()){
				props.setProperty(kv.getKey().toString(),kv.getValue().toString());
			}
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			PropertiesWriter.writeProperties(props,baos);
			baos.close();
			DataUtils.writeFile(file,baos.toByteArray());
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Returns true only when the file exists and every entry parses; a missing file leaves the map
	 * empty, and a read or parse error clears any partial entries.
	 */
	public boolean load(GameContext game,String key){
		clear();
		File file=getFile(game,key);
		boolean exists=file.exists();
		try{
			if(exists){
				Properties props=new Properties();
				FileInputStream fis=new FileInputStream(file);
				try{
					props.load(fis);
				}finally{
					fis.close();
				}
				for(Object kv:props.entrySet()){
					int k=Integer.parseInt((String)((Map.Entry<Object,Object>)kv).getKey());
					int v=Integer.parseInt((String)((Map.Entry<Object,Object>)kv).getValue());
					setState(k,v);
				}
				return true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			clear();
		}
		return false;
	}
	protected File getFile(GameContext game,String key){
		File dir=game.getApp().getContext().getDir("documents",Context.MODE_PRIVATE);
		return new File(dir,key+".properties");
	}
}
