/*
 * Makes a breakable block sprite that splits into smaller physics pieces when the player presses
 * on it. hitTest decides whether a touch falls inside the block's rotated footprint: a rectangle
 * for types 2 to 5, and for type 6 an eight-vertex L-shaped polygon. On a press, onTouchEvent
 * first calls removeBody, which records the body's position, angle and sprite action and then
 * destroys it. It then calls addChangeBodys, which uses those recorded values to have the level
 * generate a randomly chosen set of pieces that tile the same footprint. Finally it adds a
 * follow-up sprite and switches the level's body activity using the static flag in Level.
 */
package com.aldetec.cheesetower.myimagesprite;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.util.MotionHelper;
import com.aldetec.cheesetower.MyScene;
import com.aldetec.cheesetower.R;
import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.other.HitJudge;
import com.aldetec.cheesetower.sound.AudioController;

import java.util.ArrayList;
import java.util.Random;

/**
 * 奶酪、饼干可变形的类
 * 继承@see com.doodlemobile.basket.game2d.AnimationSprite
 * 负责奶酪、饼干可变形类Sprite的更新、属性设置和与界面的相互作用
 */
public class ChangeAnimationSprite extends AnimationSprite implements Entity {

	/**
	 * Rounded constants used only by addChangeBodys for diagonal offsets: SQRT2*30 at 45° from the
	 * long axis gives a point 30 along and 30 across (1.414*30*0.7071 ≈ 29.995).
	 */
	private static final float SQRT2=1.414f;
	private static final float PI=3.1415926f;
	/**
	 * Full width and height of the hit rectangle in isPointInRect. They are set only for types 2
	 * to 5; type 6 leaves both at 0 because its hit test uses a polygon instead.
	 */
	private float mWidth,mHeight;           //此对象的宽和高
	private Animation animation;
	private float mAlpha=1;
	private DynamicLayer layer;
	private ArrayList<Body> bodys;
	private MyScene scene;
	private int changeType;              //此Sprite的类型，奶酪类型是2，普通饼干类型是3
	private Body body;               //此Sprite对应的物理实体body
	/**
	 * bodyx, bodyy and bodyangle are filled by removeBody just before the body is destroyed, and
	 * read afterwards by addChangeBodys and addChangeUpSpi. While body is null they keep their
	 * previous values, which start at 0.
	 */
	private float bodyx;                  //此对象的x坐标
	private float bodyy;                      //此对象的y座标
	private float bodyangle;                          //此对象的角度，单位是弧度
	/**
	 * The sprite stored as the body's user data and its action id, both captured in removeBody so
	 * that onTouchEvent can pass the action on after the sprite has gone from the layer.
	 */
	private ChangeAnimationSprite sprite;
	private int action;
	/**
	 * Filled lazily in hitTest, and fetched again from the scene in every method that uses it.
	 */
	private Level level;
	private int index;
	private World world;                        //此对象对应关卡的world
	/**
	 * Vertex buffer reused by the polygon hit tests. It is cleared and refilled on each call, so
	 * two tests must not run over it at the same time.
	 */
	private ArrayList<Vector2> vers=new ArrayList<Vector2>();
	private HitJudge hitjudge=new HitJudge();
	private Random random=new Random();
	
	/**
	 * The type switch calls changeAction before scene, layer and body are assigned, so the
	 * per-type setters may only set the animation action and the size. A type outside 2 to 6 gets
	 * no action and a zero size, and hitTest then always returns false for it.
	 */
	public ChangeAnimationSprite(MyScene scene, Animation animation,int type, Body body)
	{
		super(scene.getContext(),animation);
		//此Sprite的对应类型及其初始化
		switch(type)
		{
		case 2:setchange2();break;
		case 3:setchange3();break;
		case 4:setchange4();break;
		case 5:setChange5();break;
		// Type 6 sets only its action; its size stays 0 because isPointInAngle builds the shape
		// from fixed offsets of 60.
		case 6:changeAction(R.id.change6_normal);break;
		}
		changeType=type;
		this.body=body;
		this.scene=scene;
		this.animation=animation;
		this.layer=scene.getLayer();
		this.world=scene.getWorld();
	}
	/**
	 * Returns the same HOUSE code for every changeType.
	 */
	@Override
	public int getType()
	{
		return HOUSE;
	}
	
	//奶酪类型的初始化
	private void setchange2()
	{
		changeAction(R.id.change2_normal);
		// A 120 by 60 box: isPointInRect accepts points less than 60 from the centre along the
		// long axis and less than 30 across it.
		mWidth=120;
		mHeight=60;
	}
	
	//饼干类型的初始化
	private void setchange3()
	{
		changeAction(R.id.change3_normal);
		mWidth=180;
		mHeight=60;
	}
	
	/**
	 * Type 4 is a 240 by 60 bar, four times as long as it is high; addChangeBodys places its
	 * pieces at ±30 and ±90 along the long axis.
	 */
	private void setchange4()
	{
		changeAction(R.id.change4_normal);
		mWidth=240;
		mHeight=60;
	}
	/**
	 * Type 5 is a 120 by 120 square; addChangeBodys splits it into quarters centred at (±30, ±30)
	 * in the body's own frame.
	 */
	private void setChange5()
	{
		changeAction(R.id.change5_normal);
		mWidth=120;
		mHeight=120;
	}
	
	/**
	 * Does nothing while body is null. Otherwise it reads position and angle before destroyBody,
	 * because the body must not be touched after it is destroyed. The body is also taken out of
	 * the level's change-body list first, so that list no longer holds a body that is about to be
	 * destroyed.
	 */
	private void removeBody()
	{
		if(body!=null)
		{
			bodyx=body.getPosition().x;
			bodyy=body.getPosition().y;
			bodyangle=body.getAngle();
			// The sprite is removed and action refreshed only when the user data is a
			// ChangeAnimationSprite. Otherwise action keeps its last value, 0 on first use.
			if(body.getUserData() instanceof ChangeAnimationSprite)
			{
				sprite=(ChangeAnimationSprite)body.getUserData();
				action=sprite.getAction();
				layer.removeSprite(sprite);
				// removeDeadSprites runs straight after removeSprite, so the sprite leaves the
				// layer during this touch and does not wait for a later pass.
				layer.removeDeadSprites();
			}
			bodys=scene.getLevel().getChangeBodys();
			bodys.remove(body);
			world.destroyBody(body);
		}
	}

	/**
	 * Handles only ACTION_DOWN and returns true only for it, so move and up events are reported as
	 * not consumed. The order matters: removeBody must run first, because addChangeBodys and
	 * addChangeUpSpi read the position, angle and action that it records.
	 */
	@Override
	public boolean onTouchEvent(MotionHelper helper)
	{
		boolean result=false;
		if(helper.getAction()==MotionEvent.ACTION_DOWN)
		{
			// The sound plays only when the stored sound preference is on; the rest of the split
			// runs either way.
			if(GamePreference.getInstance(scene.getMain()).getSoundOn()==true)
			{
				AudioController.getInstance(scene.getMain()).playSound(113, false);
			}
			removeBody();
			addChangeBodys();
			scene.getLevel().addChangeUpSpi(animation,action,bodyx,bodyy,bodyangle);
			// The two calls below act on the same static flag. If Level.getFirstSetActive() is
			// true, only setAllBodysActive runs and clears the flag. If it is false, only
			// setChangeBodyInActive runs. In reverse order, the first touch would run both.
			setChangeBodyInActive();
			setAllBodysActive();
			result=true;
		}
		return result;
	}

	/**
	 * The level is cached on the first call. Once the level reports game over, every touch misses.
	 * Types 2 to 5 use the rotated rectangle, type 6 the L polygon, and any other type returns
	 * false.
	 */
	@Override
	public boolean hitTest(MotionHelper ev, Camera camera)
	{
		boolean result=false;
		if(level==null)
		{
			level=scene.getLevel();
		}
		if(level!=null && level.getBGameOver()==true)
		{
			return result;
		}
		switch(changeType)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			// The break sits outside the if, so each case ends whether or not the point hit.
			if(isPointInRect(ev))
				result=true;break;
		case 6:
			if(isPointInAngle(ev))
				result=true;break;
		}

		return result;
	}

	@Override
	public void update(long timeSpan)
	{
		super.update(timeSpan);		
	}
	
	/**
	 * Makes the level set its change bodies inactive, but only once the first-activation flag has
	 * been cleared. When scene.getLevel() is null it does nothing.
	 */
	private void setChangeBodyInActive()
	{
		if(Level.getFirstSetActive()==false)
		{
			level=scene.getLevel();
			if(level!=null)
			{
				level.setChangeBodyInActive();
			}
		}
	}
	
	private void removeSprite()
	{
		if(sprite!=null)
		{
			sprite.setVisible(false);
			if(sprite.getLayer()==layer)
			{
				layer.removeSprite(sprite);
			}
		}
		else
		{
			sprite=null;
		}
	}
	
	public int getChangeType()
	{
		return changeType;
	}
	
	/**
	 * Runs only while Level's static first-set flag is true. It activates all of the level's
	 * bodies and then clears the flag, so it fires once until something sets the flag again. If
	 * the level is null the flag stays set.
	 */
	private void setAllBodysActive()
	{
		if(Level.getFirstSetActive()==true)
		{
			level=scene.getLevel();
			if(level!=null)
			{
				level.setAllBodysActive();
				Level.setFirstSetActive(false);
			}
		}
	}
	
	//判断当前点是否在以该对象位置为中心的长方形区域里，长方形区域的宽对应于该对象的宽，长方形区域的长对应于该对象的高
	private boolean isPointInRect(MotionHelper ev)
	{
		boolean result;
		float ex=ev.getX();
		float ey=ev.getY();
		float disx=ex-x;
		float disy=ey-y;
		if(body==null)
		{
			result=false;
		}
		else
		{
			// This local variable hides the bodyangle field, so a hit test never changes the angle
			// that removeBody recorded.
			float bodyangle=body.getAngle();
			float rotX=(float)(disx*Math.cos(bodyangle)-disy*Math.sin(bodyangle))+x;
			float rotY=(float)(disx*Math.sin(bodyangle)+disy*Math.cos(bodyangle))+y;
			// The comparisons are strict, so a point exactly on an edge counts as a miss.
			result=rotX>x-mWidth/2 && rotX<x+mWidth/2 && rotY>y-mHeight/2 && rotY<y+mHeight/2;
		}
		return result;
	}
	
	
	
	//判断当前点是否在以该对象位置为中心的六边形区域里
	private boolean isPointInAngle(MotionHelper ev)
	{
		boolean result=false;
		if(body!=null)
		{
			vers.clear();
			Vector2 vec=body.getPosition();
			float angle=body.getAngle();
			vers.add(new Vector2(vec.x, vec.y));
			vers.add(new Vector2((float)(vec.x+Math.cos(angle)*60),(float)(vec.y+Math.sin(angle)*60)));
			vers.add(new Vector2((float)(vec.x+Math.cos(angle)*60-Math.sin(angle)*60),(float)(vec.y+Math.sin(angle)*60+Math.cos(angle)*60)));
			vers.add(new Vector2((float)(vec.x-Math.sin(angle)*60),(float)(vec.y+Math.cos(angle)*60)));
			vers.add(new Vector2((float)(vec.x-Math.cos(angle)*60-Math.sin(angle)*60),(float)(vec.y-Math.sin(angle)*60+Math.cos(angle)*60)));
			vers.add(new Vector2((float)(vec.x-Math.cos(angle)*60),(float)(vec.y-Math.sin(angle)*60)));
			vers.add(new Vector2((float)(vec.x-Math.cos(angle)*60+Math.sin(angle)*60),(float)(vec.y-Math.sin(angle)*60-Math.cos(angle)*60)));
			vers.add(new Vector2((float)(vec.x+Math.sin(angle)*60),(float)(vec.y-Math.cos(angle)*60)));
			// vec is overwritten with the touch point only after every vertex has been computed
			// from it; moving these lines earlier would shift the polygon onto the touch.
			vec.x=ev.getX();
			vec.y=ev.getY();
			if(hitjudge.isInPolygon(vers, vec)==true)
			{
				result=true;
			}
		}
		return result;
	}
	
	//判断当前点是否在以该对象位置为中心的三角形区域里
	private boolean isPointInTriAngle(MotionHelper ev)
	{
		boolean result=false;
		if(body!=null)
		{
			vers.clear();
			Vector2 vec=body.getPosition();
			float angle=body.getAngle();
			vers.add(new Vector2((float)(vec.x+Math.sin(angle)*30),(float)(vec.y-Math.cos(angle)*30)));
			vers.add(new Vector2((float)(vec.x+Math.cos(angle)*60-Math.sin(angle)*30),(float)(vec.y+Math.sin(angle)*60+Math.cos(angle)*30)));
			vers.add(new Vector2((float)(vec.x-Math.cos(angle)*60-Math.sin(angle)*30),(float)(vec.y-Math.sin(angle)*60+Math.cos(angle)*30)));
			vec.x=ev.getX();
			vec.y=ev.getY();
			if(hitjudge.isInPolygon(vers, vec)==true)
			{
				result=true;
			}
		}
		return result;
	}
	
	//按此对象的类型随机选一种拆分方式，在原位置生成新的物理实体
	private void addChangeBodys()
	{
		level=scene.getLevel();
		if(changeType==2)
		{
			// Type 2 has six outcomes. Rolls 0 and 1 regenerate a whole piece with code 2. Rolls 2
			// to 5 produce two pieces with code 1, differing only in their variant values.
			switch(random.nextInt(6))
			{
			case 0:level.genBody(0, 2, bodyangle, bodyx,bodyy);break;
			case 1:level.genBody(1, 2, bodyangle, bodyx,bodyy);break;
			case 2:
				float tmpxx,tmpyy,tmpx,tmpy;
				// A point 30 along the long axis: with angle 0 and centre (100, 200) it is (130,
				// 200), and its partner below is (70, 200).
				tmpxx=(float)(30*Math.cos(bodyangle))+bodyx;
				tmpyy=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpxx,tmpyy);
				tmpx=(float)(-30*Math.cos(bodyangle))+bodyx;
				tmpy=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx,tmpy);
				break;
			case 3:
				float tmpbx,tmpby,tmpbbx,tmpbby;
				tmpbx=(float)(30*Math.cos(bodyangle))+bodyx;
				tmpby=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpbx,tmpby);
				tmpbbx=(float)(-30*Math.cos(bodyangle))+bodyx;
				tmpbby=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpbbx,tmpbby);
				break;
			case 4:
				float tmpb2x,tmpb2y,tmprx2,tmpry2;
				tmpb2x=(float)(30*Math.cos(bodyangle))+bodyx;
				tmpb2y=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpb2x,tmpb2y);
				tmprx2=(float)(-30*Math.cos(bodyangle))+bodyx;
				tmpry2=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmprx2,tmpry2);
				break;
			case 5:
				float tmprr2x,tmprr2y,tmpbbx2,tmpbby2;
				tmprr2x=(float)(30*Math.cos(bodyangle))+bodyx;
				tmprr2y=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmprr2x,tmprr2y);
				tmpbbx2=(float)(-30*Math.cos(bodyangle))+bodyx;
				tmpbby2=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpbbx2,tmpbby2);
				break;
			}
		}
		else if(changeType==3)
		{
			// Type 3 has eight outcomes: a whole code-3 piece, a code-2 and code-1 pair, or three
			// code-1 pieces.
			switch(random.nextInt(8))
			{
			case 0:level.genBody(0, 3, bodyangle, bodyx, bodyy);break;
			case 1:level.genBody(1, 3, bodyangle, bodyx, bodyy);break;
			case 2:
				float tmpx,tmpy,tmpx2,tmpy2;
				// The code-2 piece sits at +30 along the axis and the code-1 piece at -60, so with
				// 60-unit cells they cover -30..90 and -90..-30 of the 180-wide bar.
				tmpx=(float)(30*Math.cos(bodyangle))+bodyx;
				tmpy=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, tmpx, tmpy);
				tmpx2=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx2, tmpy2);
				break;
			case 3:
				float tmpx_2,tmpy_2,tmpx2_2,tmpy2_2;
				tmpx_2=(float)(30*Math.cos(bodyangle))+bodyx;
				tmpy_2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 2, bodyangle, tmpx_2, tmpy_2);
				tmpx2_2=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2_2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpx2_2, tmpy2_2);
				break;
			case 4:
				float tmpx_3,tmpy_3,tmpx2_3,tmpy2_3;
				tmpx_3=(float)(60*Math.cos(bodyangle))+bodyx;
				tmpy_3=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpx_3, tmpy_3);
				tmpx2_3=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2_3=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpx2_3, tmpy2_3);
				// Rolls 4 to 7 place three code-1 pieces at -60, 0 and +60 along the axis; only
				// their variants differ.
				level.genBody(1, 1, bodyangle, bodyx, bodyy);
				break;
			case 5:
				float tmpx_4,tmpy_4,tmpx2_4,tmpy2_4;
				tmpx_4=(float)(60*Math.cos(bodyangle))+bodyx;
				tmpy_4=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx_4, tmpy_4);
				tmpx2_4=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2_4=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpx2_4, tmpy2_4);
				level.genBody(1, 1, bodyangle, bodyx, bodyy);
				break;
			case 6:
				float tmpx_5,tmpy_5,tmpx2_5,tmpy2_5;
				tmpx_5=(float)(60*Math.cos(bodyangle))+bodyx;
				tmpy_5=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx_5, tmpy_5);
				tmpx2_5=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2_5=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, tmpx2_5, tmpy2_5);
				level.genBody(0, 1, bodyangle, bodyx, bodyy);
				break;
			case 7:
				float tmpx_6,tmpy_6,tmpx2_6,tmpy2_6;
				tmpx_6=(float)(60*Math.cos(bodyangle))+bodyx;
				tmpy_6=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx_6, tmpy_6);
				tmpx2_6=(float)(-60*Math.cos(bodyangle))+bodyx;
				tmpy2_6=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, tmpx2_6, tmpy2_6);
				level.genBody(0, 1, bodyangle, bodyx, bodyy);
				break;
			}
		}
		else if(changeType==4)
		{
			// Type 4 has sixteen outcomes, rolls 0 to 15, mixing code-3, code-2 and code-1 pieces
			// along the 240-wide bar.
			int rancase=random.nextInt(16);
			if(rancase==0)
			{
				level.genBody(0, 4, bodyangle, bodyx, bodyy);
			}
			else if(rancase==1)
			{
				level.genBody(1, 4, bodyangle, bodyx, bodyy);
			}
			else if(rancase==2)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(30*Math.sin(bodyangle))+bodyy;
				// The code-3 piece at +30 covers -60..120 and the code-1 piece at -90 covers
				// -120..-60.
				level.genBody(1, 3, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==3)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 3, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==4)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(60*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-60*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==5)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(60*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 2, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-60*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==6)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				
				// Rolls 6 to 10 give four code-1 pieces at +90, +30, -30 and -90, one per 60-wide
				// slot.
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				rec4x3=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				
				rec4x4=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y4=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==7)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				rec4x3=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				
				rec4x4=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y4=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==8)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				rec4x3=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				
				rec4x4=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y4=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==9)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				rec4x3=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
				
				rec4x4=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y4=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==10)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				rec4x3=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
				
				rec4x4=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y4=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==11)
			{
				float rec4x1,rec4y1,rec4x3,rec4y3;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				// Roll 11 puts a code-2 piece in the middle, with single pieces at ±90 at the
				// ends.
				level.genBody(1, 2, bodyangle, bodyx, bodyy);

				rec4x3=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==12)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(60*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(60*Math.sin(bodyangle))+bodyy;
				// Rolls 12 and 13 mix a code-2 piece at ±60 with two singles filling the other
				// half, for example -30 and -90 beside a code-2 piece at +60.
				level.genBody(0, 2, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-30*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);

				rec4x3=(float)(-90*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(-90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==13)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				
				rec4x1=(float)(90*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(90*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-60*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);

				rec4x3=(float)(30*Math.cos(bodyangle))+bodyx;
				rec4y3=(float)(30*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==14)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(60*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-60*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==15)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(60*Math.cos(bodyangle))+bodyx;
				rec4y1=(float)(60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 2, bodyangle, rec4x1, rec4y1);
				
				rec4x2=(float)(-60*Math.cos(bodyangle))+bodyx;
				rec4y2=(float)(-60*Math.sin(bodyangle))+bodyy;
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
		}
		else if(changeType==5)
		{
			// Type 5 has seventeen outcomes. nextInt(17) returns 0 to 16, and roll 0 is handled by
			// the last branch, so no roll produces nothing.
			int rancase=random.nextInt(17);
			if(rancase==1)
			{
				level.genBody(0, 5, bodyangle, bodyx, bodyy);
			}
			else if(rancase==2)
			{
				level.genBody(1, 5, bodyangle, bodyx, bodyy);
			}
			else if(rancase==3)
			{
				float rec4x1,rec4y1;
				// A code-6 piece at the old centre, plus a single at local (30, -30). That single
				// fills exactly the quadrant missing from the L shape that isPointInAngle tests
				// for type 6.
				level.genBody(0, 6, bodyangle, bodyx, bodyy);
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
			}
			else if(rancase==4)
			{
				float rec4x1,rec4y1;
				level.genBody(0, 6, bodyangle, bodyx, bodyy);
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
			}
			else if(rancase==5)
			{
				float rec4x1,rec4y1;
				level.genBody(1, 6, bodyangle, bodyx, bodyy);
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
			}
			else if(rancase==6)
			{
				float rec4x1,rec4y1;
				level.genBody(1, 6, bodyangle, bodyx, bodyy);
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
			}
			else if(rancase==7)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				// cos and sin of (angle - PI/2) give the direction across the body. So these two
				// code-2 pieces sit at local (0, -30) and (0, +30), stacked as two halves of the
				// square.
				rec4x1=(float)(30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y1=(float)(30*Math.sin(bodyangle-PI/2))+bodyy;
				rec4x2=(float)(-30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y2=(float)(-30*Math.sin(bodyangle-PI/2))+bodyy;
				level.genBody(0, 2, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==8)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y1=(float)(30*Math.sin(bodyangle-PI/2))+bodyy;
				rec4x2=(float)(-30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y2=(float)(-30*Math.sin(bodyangle-PI/2))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==9)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y1=(float)(30*Math.sin(bodyangle-PI/2))+bodyy;
				rec4x2=(float)(-30*Math.cos(bodyangle-PI/2))+bodyx;
				rec4y2=(float)(-30*Math.sin(bodyangle-PI/2))+bodyy;
				level.genBody(1, 2, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==10)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				// This is the four-quarter split. Tracing it in the body's frame: +SQRT2*30 at
				// -PI/4 gives (30, -30); the negated vector at -3PI/4 gives (30, 30); +SQRT2*30 at
				// -5PI/4 gives (-30, 30); and the negated vector at -7PI/4 gives (-30, -30).
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(-SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(-SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle-5*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle-5*PI/4))+bodyy;

				rec4x4=(float)(-SQRT2*30*Math.cos(bodyangle-7*PI/4))+bodyx;
				rec4y4=(float)(-SQRT2*30*Math.sin(bodyangle-7*PI/4))+bodyy;	
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
				level.genBody(0, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==11)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				

				// Singles at local (30, -30) and (-30, -30) fill the lower half, and a code-2
				// piece at (0, 30) fills the upper half.
				rec4x3=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y3=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;

				
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 2, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==12)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				

				rec4x3=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y3=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;

				
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 2, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==13)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				

				rec4x3=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y3=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;

				
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 2, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==14)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(-SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(-SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;

				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle-5*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle-5*PI/4))+bodyy;

				rec4x4=(float)(-SQRT2*30*Math.cos(bodyangle-7*PI/4))+bodyx;
				rec4y4=(float)(-SQRT2*30*Math.sin(bodyangle-7*PI/4))+bodyy;	
				
				// Rolls 14, 15, 16 and 0 reuse the same four quarter centres as roll 10 and differ
				// only in the variant passed for each piece.
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				level.genBody(1, 1, bodyangle, rec4x4, rec4y4);

			}
			else if(rancase==15)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(-SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(-SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;

				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle-5*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle-5*PI/4))+bodyy;

				rec4x4=(float)(-SQRT2*30*Math.cos(bodyangle-7*PI/4))+bodyx;
				rec4y4=(float)(-SQRT2*30*Math.sin(bodyangle-7*PI/4))+bodyy;	
				
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				level.genBody(0, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==16)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(-SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(-SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;

				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle-5*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle-5*PI/4))+bodyy;

				rec4x4=(float)(-SQRT2*30*Math.cos(bodyangle-7*PI/4))+bodyx;
				rec4y4=(float)(-SQRT2*30*Math.sin(bodyangle-7*PI/4))+bodyy;	
				
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
				level.genBody(0, 1, bodyangle, rec4x4, rec4y4);
			}
			else if(rancase==0)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3,rec4x4,rec4y4;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-PI/4))+bodyy;
				
				rec4x2=(float)(-SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y2=(float)(-SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;

				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle-5*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle-5*PI/4))+bodyy;

				rec4x4=(float)(-SQRT2*30*Math.cos(bodyangle-7*PI/4))+bodyx;
				rec4y4=(float)(-SQRT2*30*Math.sin(bodyangle-7*PI/4))+bodyy;	
				
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
				level.genBody(0, 1, bodyangle, rec4x4, rec4y4);
			}
		}
		else if(changeType==6)
		{
			// Type 6, the L shape, has eleven outcomes. Roll 2 is handled by the final branch.
			int rancase=random.nextInt(11);
			if(rancase==0)
			{
				level.genBody(0, 6, bodyangle, bodyx, bodyy);
			}
			else if(rancase==1)
			{
				level.genBody(1, 6, bodyangle, bodyx, bodyy);
			}
			else if(rancase==3)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				// Local (-30, -30) is the bottom-left cell of the L. The code-2 piece at (0, 30)
				// covers the whole top row, matching the polygon built in isPointInAngle.
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==4)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==5)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==6)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(30*Math.cos(bodyangle+PI/2))+bodyx;
				rec4y2=(float)(30*Math.sin(bodyangle+PI/2))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 2, bodyangle, rec4x2, rec4y2);
			}
			else if(rancase==7)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				// The three singles sit at local (-30, -30), (30, 30) and (-30, 30), the three
				// cells of the L. Quadrant (30, -30) is left empty, as it is in the polygon.
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle+PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle+PI/4))+bodyy;
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle+3*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle+3*PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==8)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle+PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle+PI/4))+bodyy;
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle+3*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle+3*PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(1, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==9)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle+PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle+PI/4))+bodyy;
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle+3*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle+3*PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(1, 1, bodyangle, rec4x3, rec4y3);

			}
			else if(rancase==10)
			{
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle+PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle+PI/4))+bodyy;
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle+3*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle+3*PI/4))+bodyy;
				level.genBody(1, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);
			}
			else if(rancase==2)
			{
				// Roll 2 uses the same three cells as rolls 7 to 10, with variant 0 for all of
				// them.
				float rec4x1,rec4y1,rec4x2,rec4y2,rec4x3,rec4y3;
				rec4x1=(float)(SQRT2*30*Math.cos(bodyangle-3*PI/4))+bodyx;
				rec4y1=(float)(SQRT2*30*Math.sin(bodyangle-3*PI/4))+bodyy;
				rec4x2=(float)(SQRT2*30*Math.cos(bodyangle+PI/4))+bodyx;
				rec4y2=(float)(SQRT2*30*Math.sin(bodyangle+PI/4))+bodyy;
				rec4x3=(float)(SQRT2*30*Math.cos(bodyangle+3*PI/4))+bodyx;
				rec4y3=(float)(SQRT2*30*Math.sin(bodyangle+3*PI/4))+bodyy;
				level.genBody(0, 1, bodyangle, rec4x1, rec4y1);
				level.genBody(0, 1, bodyangle, rec4x2, rec4y2);
				level.genBody(0, 1, bodyangle, rec4x3, rec4y3);

			}
		}
	}
}
