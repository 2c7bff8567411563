/*
 * Drives the stage-select television on the main menu: a horizontal swipe cycles the screen
 * through six channels and a tap enters the stage shown. Touch events store the press position in
 * fromx, and on release processMovement chooses between a tap, a left turn and a right turn. A
 * turn changes the tv animation and moves the choose button to a fixed x offset for that channel.
 * For the three star-gated stages it also shows or hides a lock overlay. The views are looked up
 * from the main menu view by initView, and the stage entered is kept in a static field read
 * through getStageNum.
 */
package com.aldetec.cheesetower;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.util.MotionHelper;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;

public class TvPanel extends Panel {
	
	private TextView mUnlockNumView;
	
	private AnimationView mShapeView;
	
	private AnimationView tvView;
	private AnimationView tvSnowview;
	private AnimationView choosebutton;
	
	private AnimationView cheesexview;
	private AnimationView lockview;
	private LayoutParams lpchoosebtn;
	/**
	 * Screen x of the last ACTION_DOWN, compared with the release x to tell a tap from a swipe.
	 */
	private float fromx;
	
	private boolean bunlocktrailerend;
	
	/**
	 * Total stars needed to open the normal, expert and insane stages; each value is shown on the
	 * lock overlay and checked again on tap.
	 */
	public final int ToNormalNum  = 30;
	public final int ToExpertNum  = 70;
	public final int ToInsanceNum = 120;
	
	private MainActivity main;
	
	/**
	 * Static, so the stage last entered is shared by every panel instance; it stays 0 until a
	 * stage has been chosen.
	 */
	private static int stageNum = 0;
	
	
	public TvPanel(IContext context, AttributeSet attrs,final MainActivity main) {
		super(context, attrs);
		this.main = main;
	}
	
	@Override
	public boolean onTouchEvent(MotionHelper event) {
		// Every event is consumed by returning true; only down and up are acted on, so moves in
		// between are ignored.
		switch(event.getAction()) {
		case MotionHelper.ACTION_DOWN:
			fromx = event.getX();
			break;
		case MotionHelper.ACTION_UP:
			processMovement(event.getX());
			break;
		}
		return true;
	}
	
	/**
	 * Sums the stars of every level from the saved preferences, e.g. {3,2,0} gives 5; an empty
	 * array gives 0.
	 */
	private int getPassLevelStar(){
		int [] LevelStar = GamePreference.getInstance(main).getLevelStar();
		int mStarsCount = 0;
		for(int i=0;i<LevelStar.length;i++){
			mStarsCount = mStarsCount + LevelStar[i];
		}
		return mStarsCount;
	}
	
	/**
	 * Shows the lock overlay unless the player has enough stars and the stage's first-touch flag
	 * is set, which happens on the tap that plays the unlock trailer. TV 2, 3 and 4 select the
	 * normal, expert and insane flags; any other value leads to the lock. For example, 45 stars on
	 * expert (70) shows the lock with the text 70.
	 */
	private void setUnlockView(int mTotalStar,int TV){
		// Views are looked up on demand when the overlay is updated before any turn has run
		// initView.
		if (cheesexview == null)
			initView();
		if (getPassLevelStar() >= mTotalStar &&
				((TV == 2 && GamePreference.getInstance(main).getNormalFirstTouch()) ||
				 (TV == 3 && GamePreference.getInstance(main).getExpertFirstTouch()) ||
				 (TV == 4 && GamePreference.getInstance(main).getInsanceFirstTouch()))) {
			
			setShadowInvisible();
    	} else {
    		cheesexview.setAlpha(1.0f);
    		cheesexview.setVisible(true);
    		
    		lockview.setVisible(true);
    		lockview.setAlpha(1.0f);
    		lockview.changeAction(R.id.lock);
    		
    		mShapeView.setVisible(true);
    		
    		mUnlockNumView.setAlpha(1.0f);
    		mUnlockNumView.setVisible(true);
    		mUnlockNumView.setText(mTotalStar + "");
    	}
	}
	
	/**
	 * Like setMaskInvisible, but first restores full alpha on the cheese, lock and number views,
	 * so the next time they are shown they start opaque.
	 */
	private void setShadowInvisible() {
		cheesexview.setAlpha(1.0f);
		lockview.setAlpha(1.0f);
		mUnlockNumView.setAlpha(1.0f);
		
		cheesexview.setVisible(false);
		lockview.setVisible(false);
		mShapeView.setVisible(false);
		mUnlockNumView.setVisible(false);
	}
	
	/**
	 * Swiping left goes kids, normal, expert, insane, st_patrick, newlevels and back to kids; the
	 * button x follows the same order in steps of 43, from -109 up to 106.
	 */
	public void turnLeft() {
		
		initView();
		
		lpchoosebtn = choosebutton.getLayoutParams();
		// Default offset for an action not listed below; each case overwrites it.
		lpchoosebtn.rx = -109;
		switch (tvView.getAction()) {
			case R.id.kids:
				tvView.changeAction(R.id.normal);
				lpchoosebtn.rx = -66;
				setUnlockView(ToNormalNum,2);
				break;
			case R.id.normal:
				tvView.changeAction(R.id.expert);
				lpchoosebtn.rx = -23;
				setUnlockView(ToExpertNum,3);
				break;
			case R.id.st_patrick:
				lpchoosebtn.rx = 106;
				tvView.changeAction(R.id.newlevels);
				setMaskInvisible();
				break;
			case R.id.newlevels:
				lpchoosebtn.rx = -109;
				tvView.changeAction(R.id.kids);
				setMaskInvisible();
				break;
			case R.id.insane:
				tvView.changeAction(R.id.st_patrick);
				lpchoosebtn.rx = 63;
				setMaskInvisible();
				break;
			case R.id.expert:
				tvView.changeAction(R.id.insane);
				lpchoosebtn.rx = 20;
				setUnlockView(ToInsanceNum,4);
				break;
		}
		tvSnowview.setVisible(false);
	}
	/**
	 * Reverse of turnLeft: each channel steps back one place in the same cycle and takes that
	 * channel's button offset and overlay.
	 */
	private void turnRight() {
		
		initView();
		
		lpchoosebtn = choosebutton.getLayoutParams();
		lpchoosebtn.rx = -109;
		switch (tvView.getAction()) {
			case R.id.kids:
				tvView.changeAction(R.id.newlevels);
				lpchoosebtn.rx = 106;
				setMaskInvisible();
				break;
			case R.id.normal:
				tvView.changeAction(R.id.kids);
				lpchoosebtn.rx = -109;
				setMaskInvisible();
				break;
			case R.id.st_patrick:
				tvView.changeAction(R.id.insane);
				lpchoosebtn.rx = 20;
				setUnlockView(ToInsanceNum,4);
				break;
			case R.id.newlevels:
				tvView.changeAction(R.id.st_patrick);
				lpchoosebtn.rx = 63;
				setMaskInvisible();
				break;
			case R.id.insane:
				tvView.changeAction(R.id.expert);
				lpchoosebtn.rx = -23;
				setUnlockView(ToExpertNum,3);
				break;
			case R.id.expert:
				tvView.changeAction(R.id.normal);
				lpchoosebtn.rx = -66;
				setUnlockView(ToNormalNum,2);
				break;
		}
	}
	
	/**
	 * Hides the overlay without resetting alpha; used for channels that need no stars.
	 */
	private void setMaskInvisible() {
		cheesexview.setVisible(false);
		lockview.setVisible(false);
		mShapeView.setVisible(false);
		mUnlockNumView.setVisible(false);
	}
	
	/**
	 * A release within 10 pixels of the press counts as a tap. Down at 100 and up at 105 enters
	 * the stage, up at 160 (delta +60) turns right, and up at 40 turns left.
	 */
	private void processMovement(float to) {
		if (Math.abs(to - fromx) < 10) {
			// Once a left swipe has been recorded, a tap also hides the activity's first-turn-left
			// view.
			if(GamePreference.getInstance(main).getFirstTurnLeft())
				main.setFirstTurnLeftViewVisible(false);
			toChooseStage();
		}
		else if (to - fromx > 0) processRight();
		else processLeft();
		
	}

	/**
	 * Plays sound 110 when sound is on, runs the snow trailer, records the left swipe, then
	 * advances the channel.
	 */
	public void processLeft() {
		if (GamePreference.getInstance(main).getSoundOn())
			AudioController.getInstance(main).playSound(
					110, false);
		main.playTrailer(R.id.trailer_play_tv_snow);
		// This is the flag processMovement checks before hiding the first-turn-left view.
		GamePreference.getInstance(main).setFirstTurnLeft(true);
		turnLeft();
	} 
	
	private void processRight() {
		if (GamePreference.getInstance(main).getSoundOn())
			AudioController.getInstance(main).playSound(
					110, false);
		main.playTrailer(R.id.trailer_play_tv_snow);
		turnRight();
	} 
	/**
	 * Enters the stage on screen. For a gated stage below its star total, only sound 118 plays. At
	 * or above the total, the first tap plays the unlock trailer and sets the first-touch flag,
	 * and later taps hide the overlay and open the level list. Kids and st_patrick open at once,
	 * while newlevels only plays the sound.
	 */
	private void toChooseStage() {
		tvView = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.tvanimation);
		switch (tvView.getAction()) {
			case R.id.normal:
				if (getPassLevelStar() >= ToNormalNum) {
					if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
								109, false);
			    	if(GamePreference.getInstance(main).getNormalFirstTouch()){
			    		lockview.changeAction(R.id.lock);
			    		setShadowInvisible();
			    		gotoChooseLevel2();
			    	}else{
			    		main.playTrailer(R.id.trailer_open_lock);
			    		GamePreference.getInstance(main).setNormalFirstTouch();
		        	} 
		        }else {
		        	if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
							118, false);
		    	}
				break;
			case R.id.kids:
				if (GamePreference.getInstance(main).getSoundOn())
					AudioController.getInstance(main).playSound(
							109, false);
				gotoChooseLevel1();
				break;
			case R.id.st_patrick:
				if (GamePreference.getInstance(main).getSoundOn())
					AudioController.getInstance(main).playSound(
							109, false);
				gotoChooseLevel5();
				break;
			case R.id.insane:
				if (getPassLevelStar() >= ToInsanceNum) { 
					if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
								109, false);
			    	if(GamePreference.getInstance(main).getInsanceFirstTouch()){
			    		lockview.changeAction(R.id.lock);
			    		setShadowInvisible();
			    		gotoChooseLevel4();
			    	}else{
			    		main.playTrailer(R.id.trailer_open_lock);
			    		GamePreference.getInstance(main).setInsanceFirstTouch();
		        	} 
		        }else {
		        	if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
							118, false);
		    	}
				break;
			case R.id.expert:
				if (getPassLevelStar() >= ToExpertNum) { 
					if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
								109, false);
			    	if(GamePreference.getInstance(main).getExpertFirstTouch()){
			    		lockview.changeAction(R.id.lock);
			    		setShadowInvisible();
			    		gotoChooseLevel3();
			    	}else{
			    		main.playTrailer(R.id.trailer_open_lock);
			    		GamePreference.getInstance(main).setExpertFirstTouch();
		        	} 
		        }else {
		        	if (GamePreference.getInstance(main).getSoundOn())
						AudioController.getInstance(main).playSound(
							118, false);
		    	}
				break;
			case R.id.newlevels:
				if (GamePreference.getInstance(main).getSoundOn())
					AudioController.getInstance(main).playSound(
							109, false);
				break;
		}
	}

	/**
	 * Refreshes the overlay for the current channel; kids, st_patrick and newlevels leave it
	 * unchanged.
	 */
	public void setUnlockView(){
		tvView = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.tvanimation);
		switch (tvView.getAction()) {
			case R.id.normal:
				setUnlockView(ToNormalNum,2);
				break;
			case R.id.insane:
				setUnlockView(ToInsanceNum,4);
				break;
			case R.id.expert:
				setUnlockView(ToExpertNum,3);
				break;
		}
	}
	
	/**
	 * Each gotoChooseLevel sets stageNum and has the activity fill in that stage's cheese total,
	 * loading image and level buttons. It then plays the transition trailer and focuses the
	 * matching level panel.
	 */
	private void gotoChooseLevel1() {
		stageNum = 1;
		main.setTotalCheese1();
		main.setLoadingImage1();
		main.setLevelButton();
		main.playTrailer(R.id.trailer_stageselect_to_chooselevel_1);
		main.setFocusedView(R.id.id_chooselevel_1_panel);
	}
	private void gotoChooseLevel2() {
		stageNum = 2;
		main.setTotalCheese2();
		main.setLoadingImage2();
		main.setLevelButton();
		main.playTrailer(R.id.trailer_stageselect_to_chooselevel_2);
		main.setFocusedView(R.id.id_chooselevel_2_panel);
	}

	private void gotoChooseLevel3() {
		stageNum = 3;
		main.setTotalCheese3();
		main.setLoadingImage3();
		main.setLevelButton();
		main.playTrailer(R.id.trailer_stageselect_to_chooselevel_3);
		main.setFocusedView(R.id.id_chooselevel_3_panel);
	}
	private void gotoChooseLevel4() {
		stageNum = 4;
		main.setTotalCheese4();
		main.setLoadingImage4();
		main.setLevelButton();
		main.playTrailer(R.id.trailer_stageselect_to_chooselevel_4);
		main.setFocusedView(R.id.id_chooselevel_4_panel);
	}
	
	private void gotoChooseLevel5() {
		stageNum = 5;
		main.setTotalCheese5();
		main.setLoadingImage5();
		main.setLevelButton();
		main.playTrailer(R.id.trailer_stageselect_to_chooselevel_5);
		main.setFocusedView(R.id.id_chooselevel_5_panel);
	}
	
	/**
	 * Returns the stage last entered from any panel, or 0 if none has been entered.
	 */
	public static int getStageNum(){
		return stageNum;
	}
	
	/**
	 * Looks up all TV-related views again on every call, so turns act on the views currently in
	 * the main menu tree.
	 */
	private void initView() {
		tvView = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.tvanimation);
		choosebutton = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.choosebutton);
		lockview = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.id_lock);
		cheesexview = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.id_cheese_x);
		mShapeView = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.id_tv_shape);
		mUnlockNumView =(TextView) main.getUIMainmenuzView().findViewById(R.id.id_unlock_cheese_num);
		tvSnowview = (AnimationView) main.getUIMainmenuzView().findViewById(R.id.tv_snow);
	}
}
