package com.aldetec.cheesetower.other;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The polygon hit test behind the taps on angled and triangular blocks. */
public class HitJudgeTest {
	/**
	 * (30, 0) shares y = 0 with the vertices (60, 0) and (-60, 0), yet lies inside the diamond.
	 */
	@Test
	public void aPointLevelWithAVertexIsInside() {
		ArrayList<Vector2> diamond = new ArrayList<Vector2>(Arrays.asList(new Vector2(0, -60), new Vector2(60, 0),
				new Vector2(0, 60), new Vector2(-60, 0)));
		assertTrue(new HitJudge().isInPolygon(diamond, new Vector2(30, 0)));
	}
}
