/*
 * Saves a `DynamicLayer` to a save file: first the sprite count as an int, then each sprite in
 * index order through the per-sprite `serialize`.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.SaveFileReader;
import com.doodlemobile.basket.SaveFileWriter;

import java.io.IOException;

public class SpriteSerializer {

	public SpriteSerializer() {
	}
	
	public void serialize(Sprite sprite, SaveFileWriter wt) throws IOException {
		
	} 
	
	public Sprite deserialize_sprite(SaveFileReader rd) throws IOException {
		return null;
	} 
	
	public void serialize(DynamicLayer layer, SaveFileWriter wt) throws IOException {
		int count = layer.getSpriteCount();
		wt.putInt(count);
		for (int i = 0; i < count; i++)
			serialize(layer.getSprite(i), wt);
		
	}
	
	
}
