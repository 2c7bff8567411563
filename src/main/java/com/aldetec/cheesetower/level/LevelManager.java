/*
 * Reads the bundled "levels" asset as text lines and returns one level's line by its position.
 */
package com.aldetec.cheesetower.level;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelManager {
	
	private Context context;
	
	public LevelManager(Context _context){
		context = _context;
	}
	/**
	 * Counts lines from 1; zero, negative, past-the-end or a read error gives null.
	 */
	public String loadData(int number){
		try (InputStream is = context.getAssets().open("levels"))
		{
			DataInputStream dis = new DataInputStream(is);
			String line;
			int cnt = 0;
			while((line = dis.readLine())!=null)
			{
				cnt++;
				if (cnt == number)
				{
					return line;
				}
			}
		} 
		catch (IOException e) 
		{
		}
		return null;
	}
}
