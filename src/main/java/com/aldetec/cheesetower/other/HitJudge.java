/*
 * Tests whether a point lies inside a polygon given as an ordered vertex list, by ray casting.
 * isInPolygon first rejects points outside the vertices' bounding box. It then counts polygon
 * edges crossed by a horizontal segment from the point, where each crossing is found by side tests
 * against both segments' lines.
 */
package com.aldetec.cheesetower.other;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class HitJudge
{
	/**
	 * 矩形限界
	 *  
	 * @param vers 多边形顶点列表
	 * @param v 待判断点对象
	 * @return false表示点在多边形外部，true代表点在外接矩形内
	 */
	private boolean isInExtentRectangle(ArrayList<Vector2> vers, Vector2 v)
	{
		if( vers != null )
		{
			// 取范围
			float minx = vers.get(0).x;
			float maxx = vers.get(0).x;
			float miny = vers.get(0).y;
			float maxy = vers.get(0).y;
			float x,y;
	         
			int size=vers.size();
	         
			// The bounds are inclusive, so points on the box border pass; else-if is enough
			// because vertex 0 seeds both min and max.
			for( int i=1;i<size;i++ )
			{ 
				if( vers.get(i).x>maxx )
				{
					maxx = vers.get(i).x;
				}
				else if ( vers.get(i).x < minx )
				{
					minx = vers.get(i).x;
				}
	               
				if( vers.get(i).y>maxy )
				{
					maxy = vers.get(i).y;
				}
				else if( vers.get(i).y < miny )
				{
					miny = vers.get(i).y;
				}
	           }
	           x=v.x;
	           y=v.y;
	           if( x>maxx || x<minx || y>maxy || y<miny )
	           {
	                  return false;
	           }
		}
		else
		{
			return false;
		}
		return true;
	}
	 
	/**
	 * 判断是否在同一边
	 */
	private boolean is_same(Vector2 start, Vector2 end, Vector2 p, Vector2 q)
	{
	       float x1=end.x-start.x;
	       float y1=end.y-start.y;
	       float x2=p.x-start.x;
	       float y2=p.y-start.y;
	       float x3=q.x-end.x;
	       float y3=q.y-end.y;
	        
	       // These are cross products of the edge direction with p and with q. Their product is
	       // positive only when both lie strictly on the same side, so collinear or touching
	       // points give false.
	       float x4=x1*y2-y1*x2;
	       float x5=x1*y3-y1*x3;
	        
	       return x4*x5>0;
	}
	 
	/**
	 * 判断线段是否相交
	 */
	private boolean is_intersect( Vector2 s1, Vector2 e1, Vector2 s2, Vector2 e2 )
	{
		// Touching or collinear ends count as intersecting, since neither side test reports same
		// side for them.
		return !is_same( s1, e1, s2, e2) && !is_same( s2, e2, s1, e1 );
	}
	 
	/**
	 * 判断点是否在多边形内
	 *  
	 * @param vers 多边形顶点列表
	 * @param v 待判断点对象
	 * @return false表示点在多边形外部，true代表点在多边形内
	 */
	public boolean isInPolygon( ArrayList<Vector2> vers,Vector2 v )
	{
		if (vers==null || vers.size()<3 || !isInExtentRectangle(vers,v))
		{
			return false;
		}
	    
		int count = 0;
	    // 与多边形各边判断相交,计数
		Vector2 tmpver= new Vector2(v.x+480,v.y);
		int size=vers.size();
	    for( int i=0; i < size; i++ )
	    {
	    	  int j=(i+1)%size;
	          // An edge counts only when exactly one end lies above v.y, so a vertex on the ray is
	          // not counted by both its edges. For example, a unit square with point (0.5,0.5)
	          // crosses only its right edge, giving count 1, which means inside.
	          if( (vers.get(i).y>v.y) != (vers.get(j).y>v.y) && is_intersect( vers.get(i), vers.get(j), v,tmpver) )
	          {
	               count++;           
	          }
	    }
	    // 若相交点奇数，则点在内，否则在外
	    return ((count%2)==1);
	}
}
