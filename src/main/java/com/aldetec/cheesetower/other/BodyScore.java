/*
 * Shows a floating score label on a panel that rises and fades over repeated update calls, then
 * takes itself off the panel. The constructor adds the label, each update moves it up one unit
 * through its layout params, and removeScore drops it early.
 */
package com.aldetec.cheesetower.other;

import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.aldetec.cheesetower.R;

public class BodyScore
{
	private TextView score;
	private Font fontadd;
	private Font fontsub;
	private LayoutParams lp;
	private int count;
	private float alpha = 1.0f;
	private Panel panel;
	
	public BodyScore(IContext context, Panel panel, int s, float x, float y)
	{
		this.panel = panel;
		fontadd = Font.loadResource(context, R.drawable.a_add);
		fontsub = Font.loadResource(context, R.drawable.a_sub);
		// Lifetime in update calls: 100 moving updates, then removal on the next one.
		count = 100;
		
		if (s >= 0)
		{
			score = new TextView(context, fontadd, 3); 
			score.setText("+" + s);
		}
		else
		{
			score = new TextView(context, fontsub, 3); 
			score.setText("" + s);
		}
		
		panel.addView(score);
		lp = new LayoutParams();
		lp.rx = x;
		lp.ry = y;
		score.setLayoutParams(lp);
		score.setScale(0.65f);
	}
	
	public void update()
	{
		if (count > 0)
		{
			// fade out during the last 40 frames
			if (count < 40)
			{
				score.setAlpha(alpha);
				alpha -= 0.025f;
			}
			lp.ry -= 1f;
			score.setLayoutParams(lp);
		}
		else
		{
			if (score != null)
			{
				panel.removeView(score);
			}
			score = null;
		}
		count--;
	}
	
	public void removeScore()
	{
		if (score != null)
		{
			score.setVisible(false);
			panel.removeView(score);
			score = null;
		}
	}
}
