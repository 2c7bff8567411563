/*
 * Plays a tile animation whose displayed tile index also depends on a direction value. Each frame
 * id from a sequence is multiplied by the "anistep" attribute, and the direction times the
 * "dirstep" attribute is added to it. Parsing, rendering and the action tables all come from
 * DTileAnimation; only the per-instance playback state is replaced. The direction is set through
 * setParam with STATE_PARAM_DIRECTION and is used when the frame id is next computed.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

public class DGTileAnimation extends DTileAnimation {
	public DGTileAnimation(IContext context, AttributeSet attrs) {
		super(context, attrs);
		
		// Both steps default to 1, so without these attributes the frame id is simply the sequence
		// frame plus the direction.
		anistep = attrs.getAttributeIntValue(null, "anistep", 1);
		directionstep = attrs.getAttributeIntValue(null, "dirstep", 1);
   	}
	int anistep=1;
	int directionstep=1;
	
	/**
	 * This flag is separate from DTileAnimation's flag of the same name; only this one is read by
	 * the state below, and when true a tick advances at most one frame.
	 */
	static public boolean bAvoidSkipFrame=false;
	
	public static final int STATE_PARAM_DIRECTION = 10;

	@Override
	public State createState() {
        return new StateImpl();
   	}
	protected class StateImpl implements State {
		int aindex=-1,findex;
		/**
		 * Direction offset: with anistep 4, dirstep 1, sequence frame 2 and dir 3, the frame id
		 * becomes 2*4+3 = 11.
		 */
		int dir=0;
		long timeSpan=0;
		int speed=1000;
		int frameId=-1;

		public void tick(long timeSpan) {
			if ( aindex >= 0 && delay[aindex].length>findex && delay[aindex][findex]>0){
				this.timeSpan += speed * timeSpan / 1000;
				while (this.timeSpan >= delay[aindex][findex] && delay[aindex][findex]>0) {
					this.timeSpan -= delay[aindex][findex];
					findex++;
					if (findex >= seq[aindex].length) {
						_changeAction(nids[aindex]);
						// The next action may be -1 or have no frames, and the loop condition
						// would then index delay with an invalid action, so stop here.
						if(aindex==-1 || seq[aindex].length==0)
							break;
					}
					if(bAvoidSkipFrame)
						break;
				}
			}

			// frame id is offset by the current direction
			if(aindex>=0 && seq[aindex].length>findex)
				frameId = seq[aindex][findex]*anistep+dir*directionstep;
			else
				frameId=-1;
			if( frameId > c*r) {
				frameId=-1;
			}
		}

		public void changeAction(int animationId) {
			if(animationId!=-1){
				for(int i=0;i<aids.length;i++)
					if(animationId==aids[i]) { 
						_changeAction(i); return;
					}
			}
			
			_changeAction(-1);
		}
		
		protected void _changeAction(int nextaction){
			aindex = nextaction;
			findex = 0;
			timeSpan = 0;
			
			if(aindex >= 0 && seq[aindex].length>findex)
				frameId = seq[aindex][findex]*anistep+dir*directionstep;
			else
				frameId=-1;
		}


		public void setParam(int pId, int pVal) {
			switch(pId){
			// Unlike the parent state, selecting an action restarts it from its first frame with
			// no accumulated time.
			case 0: changeAction(pVal);break;
			case 1: speed = pVal;break;
			// A new direction is not applied to frameId immediately; it is used at the next tick
			// or action change.
			case STATE_PARAM_DIRECTION: dir = pVal;break;
			}
		}

		public Animation getAnimation() {
			return DGTileAnimation.this;
		}

		public int getFrameId() {
			return frameId;
		}
		public int getAction(){
			if(aindex != -1)
				return aids[aindex];
			else
				return -1;
		}
		public int getParam(int pId) {
			switch(pId){
			case 0: return getAction();
			case 1: return speed;
			case STATE_PARAM_DIRECTION: return dir;
			default: return 0;
			}
		}
	}
}
