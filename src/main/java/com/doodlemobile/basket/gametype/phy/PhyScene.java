/*
 * Runs a Box2D world inside a game scene and keeps sprites in step with it. Each update advances
 * the world by a fixed time step. It then copies every body's position and angle onto the sprites
 * stored as user data on the body and on each of its fixtures, before the base scene updates. When
 * a DebugDraw is set, commit also queues an outline for every fixture, mapping shape points to
 * world space with the body transform and then subtracting the camera position. The iterator,
 * body, fixture and sprite fields are scratch state shared by update and commit.
 */
package com.doodlemobile.basket.gametype.phy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.geometry.DebugDraw;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.GameScene;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.interfaces.IContext;

import java.util.Iterator;

public class PhyScene extends GameScene {
	
	public PhyScene(IContext context) {
		super(context);
		_createWorld();
	}
	
	public PhyScene(IContext context, float width, float height) {
		super(context, width, height);
		_createWorld();
	}
	
	private void _createWorld() {
		// Gravity is zero, so bodies move only under forces, impulses or velocities set elsewhere;
		// the second argument lets resting bodies sleep.
		world = new World(new Vector2(0.0f, 0.0f), true);
	}
	
	public void setTimeStep(float timeStep) {
		this.timeStep = timeStep;
	}
	
	public void setDebugDraw(DebugDraw debugDraw) {
		this.debugDraw = debugDraw;
	}
	
	public World getWorld() {
		return world;
	}
	
	// A snapshot of the world's bodies, safe to iterate while bodies are destroyed.
	public Iterator<Body> getBodies() {
		Array<Body> bodies = new Array<Body>(world.getBodyCount());
		world.getBodies(bodies);
		return bodies.iterator();
	}
	
	@Override
	public void update(long timeSpan) {
		// The world always advances by timeStep, not by timeSpan, using 10 velocity and 100
		// position iterations per step.
		world.step(timeStep, 10, 100);
		// Forces applied before the step are cleared here, so each one acts for this single step
		// only.
		world.clearForces();
		
		bodyItertor = getBodies();
		while(bodyItertor.hasNext()) {
			body = bodyItertor.next();
			vectorPosition = body.getPosition();
			float angle = body.getAngle();
			// Body and fixture user data are both cast to Sprite, so non-null user data of any
			// other type throws ClassCastException.
			sprite = (Sprite) body.getUserData();
			if(sprite != null) {
				sprite.setPosition(vectorPosition.x, vectorPosition.y);
				sprite.a = angle;
			}
			fixtureList = body.getFixtureList();
			for(int i = fixtureList.size - 1; i >= 0; i--) {
				fixture = fixtureList.get(i);
				sprite = (Sprite) fixture.getUserData();
				if(sprite != null) {
					sprite.setPosition(vectorPosition.x, vectorPosition.y);
					sprite.a = angle;
				}
			}
		}
		
		// Runs after the copy, so the base update sees this step's positions.
		super.update(timeSpan);
	}
	
	@Override
	public void commit(RenderQueue render_queue) {
		// Debug shapes are queued after the scene's own commands, so they draw on top of it.
		super.commit(render_queue);
		if(debugDraw != null) {
			// The scope commands bracket the debug snapshots with this scene.
			RenderCommands.commitEnterScope(render_queue, this);
			bodyItertor = getBodies();
			while(bodyItertor.hasNext()) {
				body = bodyItertor.next();
				transform = body.getTransform();
				fixtureList = body.getFixtureList();
				for(int i = fixtureList.size - 1; i >= 0; i--) {
					drawShape(render_queue, camera, fixtureList.get(i), transform);
				}
			}
			RenderCommands.commitLeaveScope(render_queue, this);
		}
	}
	
	protected void drawShape(RenderQueue render_queue, Camera camera, Fixture fixture, Transform xf) {
		Shape.Type type = fixture.getType();
		switch(type) {
		case Circle: 
			circleshape = (CircleShape)fixture.getShape();
			
			if(center == null) {
				center = new Vector2();
			}
			
			// The circle's local center goes through the body transform, then the camera offset
			// moves it into view coordinates.
			mul(xf, circleshape.getPosition(), center);
			center.x = center.x - camera.getX();
			center.y = center.y - camera.getY();
			 
			debugDraw.DrawCircle(render_queue, center, circleshape.getRadius());
			
			break;
		case Polygon:
			polygonshape = (PolygonShape)fixture.getShape();
			
			int count = polygonshape.getVertexCount();
			
			// Vertex slots are created once and reused; DrawPolygon copies their values into its
			// own buffer, so overwriting them on the next call leaves queued shapes unchanged.
			for(int i = 0; i < count; i++) {
				if(newVertices[i] == null) {
					newVertices[i] = new Vector2();
				}
			}
			
			Vector2 vertexInPolygonShape = new Vector2();
			
			for(int i = 0; i < count; i++) {
				polygonshape.getVertex(i, vertexInPolygonShape);
				mul(xf, vertexInPolygonShape, newVertices[i]);
				newVertices[i].x = newVertices[i].x - camera.getX();
				newVertices[i].y = newVertices[i].y - camera.getY();
			}
			
			debugDraw.DrawPolygon(render_queue, newVertices, count);
			break;
		case Edge:
			edgeshape = (EdgeShape) fixture.getShape();
			
			Vector2 aa = new Vector2();
			Vector2 bb = new Vector2();
			Vector2 xertexInPolygonShape = new Vector2();
			
			edgeshape.getVertex1(xertexInPolygonShape);
			mul(xf, xertexInPolygonShape, aa);
			
			edgeshape.getVertex2(xertexInPolygonShape);
			mul(xf, xertexInPolygonShape, bb);
			
			aa.x -= camera.getX();
			aa.y -= camera.getY();
			bb.x -= camera.getX();
			bb.y -= camera.getY();
			
			debugDraw.DrawLine(render_queue, aa, bb);
			break;
		default:
			break;
		}
	}
	
	// Rotates v by the transform's rotation and adds its position.
	protected void mul(Transform transform, Vector2 v, Vector2 result) { 
        
        // Example: with cos 0, sin 1, position (2, 3) and v (1, 0), the result is (0 - 0 + 2, 1 +
        // 0 + 3) = (2, 4).
        result.x = transform.vals[Transform.COS] * v.x - transform.vals[Transform.SIN] * v.y + transform.getPosition().x; 
        result.y = transform.vals[Transform.SIN] * v.x + transform.vals[Transform.COS] * v.y + transform.getPosition().y; 
    }
	
	/**
	 * Both constructors create it, so it is non-null after construction.
	 */
	protected World world;
	/**
	 * Defaults to one sixtieth of a second per step.
	 */
	protected float timeStep = 1.0f / 60.0f;
	/**
	 * While null, commit queues no physics shapes.
	 */
	protected DebugDraw debugDraw = null;
	private Iterator<Body> bodyItertor;
	private Array<Fixture> fixtureList;
	private Body body;
	private Vector2 vectorPosition;
	private Sprite sprite;
	private Fixture fixture;
	
	private PolygonShape polygonshape = null;
	private CircleShape circleshape = null;
	private EdgeShape edgeshape = null;
	/**
	 * Holds up to 10 transformed polygon vertices, reused across calls.
	 */
	private Vector2[] newVertices = new Vector2[10];
	private Transform transform;
	
	private Vector2 center = null;
}
