/*
 * Runs a physics scene that holds the current Level, the in-play HUD (score and lives) and the
 * level-complete panel, and animates that panel frame by frame from update(). setCompleteData
 * stores the figures to show, then onTrailerEnd for the complete-menu trailer starts the cheese
 * pop-in and the score count-up at once. Boolean flags pass control through a fixed chain: game
 * score, then cheese bonus, then time bonus, then the new-high-score or best-score badge. All
 * three count-up phases share mCurrentShowScore and the start time taken on the first score frame,
 * so the displayed number grows continuously from 0.
 */
package com.aldetec.cheesetower;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.game2d.Layer;
import com.doodlemobile.basket.gametype.phy.PhyScene;
import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIView;
import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;

public class MyScene extends PhyScene {
	
	/**
	 * May be null after destoryLevelData, so every method that forwards to the level checks for
	 * null first.
	 */
	Level mCurrentLevel;
	private boolean bPaused;
	DynamicLayer physics_layer;
	UIView ui_game;
	IContext context;
	Body body2;
	Body body3;
	Body ground;
	Body box;
	
	AnimationView livescheese1;
	AnimationView livescheese2;
	AnimationView livescheese3;
	MainActivity main;
	
	TextView gamescore;
	AnimationView leftcheese;
	AnimationView middlecheese;
	AnimationView rightcheese;
	
	AnimationView passresult;
	TextView finalscore;//ui score
	
	TextView levelNumView;
	AnimationView mFinalScoreView;
	TextView bestscore;
	AnimationView newhighscoreani;
	AnimationView bestani;
	/**
	 * The bBeginUpdate flags are phase switches read in update(). The cheese pop-in runs alongside
	 * the score phase, while the score, bonus and badge phases hand over to each other one at a
	 * time.
	 */
	private boolean bBeginUpdateCheese;
	private boolean bBeginUpdateCheeseScore;
	private boolean bNewHighScore;
	private int mShowCheeseTimeSpan;
	private int mCheeseBonus;
	private int mTimeBonus;
	private int mGameScore;
	private int mLevelFinalScore;
	private int mCheeseNum;
	/**
	 * Value currently on the final-score label. It is recomputed each frame from elapsed time, not
	 * by adding a step.
	 */
	private int mCurrentShowScore;
	private int mWaitShowTimeBonus;
	private int mWaitshowCheeseBonus;
	private boolean bBeginUpdateTimeBonus;
	private boolean bBeginUpdateCheeseBonus;
	private boolean bBeginShowNewHighScore;
	/**
	 * Shrinks by 0.03 per frame. It is set to 1.8 by resetCompleteBool, and its first 17 frames go
	 * by before the badge appears.
	 */
	private float mNewHighScoreScale;
	
	private float leftcheesescale;
	private float leftcheesealpha;
	private float middlecheesescale;
	private float middlecheesealpha;
	private float rightcheesescale;
	private float rightcheesealpha;
	
/**
 * Running in-play score shown on the HUD. It is separate from mGameScore, which is only the target
 * of the completion count-up.
 */
private	int aGamescore;
	private long mBeginShowCompleteTime;
	private int mTotalScore;
	/**
	 * Each completion sound plays at most once until resetBooleanSound sets these flags back to
	 * true.
	 */
	private boolean bFirstShowCompleteCheeseSound = true;
	private boolean bFirstShowCompletecheeseScoreSound = true;
	private boolean bFirstShowCompleteNewScoreSound = true;
	
	public void resetBooleanSound(){
		bFirstShowCompleteCheeseSound = true;
		bFirstShowCompletecheeseScoreSound = true;
		bFirstShowCompleteNewScoreSound = true;
	}
	
	public MyScene(IContext context, UIView ui_game, MainActivity main) {
		super(context);
		this.context = context;
		this.main = main;
		this.ui_game = ui_game;
		initBackGround();
		getWorld().setGravity(new Vector2(0, 150));
		setSize(480, 800);
		
		
		
		setCamera(camera = new Camera(context));
		initScore();
		bPaused = false;
		
		
		// The field is always null at this point, so a level is always built. The number wraps
		// into 1..125; for example, a play count of 125 gives 125 % 125 + 1 = 1.
		if (mCurrentLevel == null) {
			int number = (MainActivity.getPlayNum())%LEVEL_NUM + 1;
			mCurrentLevel = new Level(this, number);
		}
	}
	
	@Override
	public void update(long dt) {
		if (!bPaused) {
			try {
				super.update(dt);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mCurrentLevel != null) {
				mCurrentLevel.update();
			}
			
			if(bBeginUpdateCheese){
				if(bFirstShowCompleteCheeseSound == true){
					bFirstShowCompleteCheeseSound = false;
					if(GamePreference.getInstance(main).getSoundOn()){
						AudioController.getInstance(main).playSound(115, false);
					}
				}
				updateCheese();
			}
			
			if(bBeginUpdateCheeseScore){
				if(bFirstShowCompletecheeseScoreSound == true){
					bFirstShowCompletecheeseScoreSound = false;
					if(GamePreference.getInstance(main).getSoundOn()){
						AudioController.getInstance(main).playSound(116, false);
					}	
					// The clock starts only on the first score frame, and the later bonus phases
					// measure from the same instant.
					mBeginShowCompleteTime = System.currentTimeMillis();
				}
				updateGameScore();
			}
			
			if(bBeginUpdateCheeseBonus){
				updateCheeseBonus();
			}
			if(bBeginUpdateTimeBonus){
				updateTimeBonus();
			}
			if(bBeginShowNewHighScore){
				updateNewHighscoreIcon();
			}
		}
	}
	
	/**
	 * Returns every phase to idle and the badge scale to 1.8. It does not reset the sound flags,
	 * which need resetBooleanSound.
	 */
	public void resetCompleteBool(){
		bBeginUpdateCheeseScore = false;
		mShowCheeseTimeSpan = 0;
		mCurrentShowScore = 0;
		mWaitShowTimeBonus = 0;
		mWaitshowCheeseBonus = 0;
		bBeginUpdateTimeBonus = false;
		bBeginUpdateCheeseBonus = false;
		bBeginShowNewHighScore = false;
		mNewHighScoreScale = 1.8f;
		bBeginUpdateCheese = false;
	}
	
	/**
	 * From 1.8 the scale first drops silently below 1.3. It then shrinks the new-high-score icon
	 * (when bNewHighScore is set) or the best label from 1.27 toward 1.0, one step per frame. Once
	 * below 1.0 it clamps both to 1.0 and ends the phase.
	 */
	private void updateNewHighscoreIcon(){
		if(mNewHighScoreScale < 1.3f){
			if(mNewHighScoreScale >= 1.0f){
				mNewHighScoreScale -= 0.03f;
				if(bNewHighScore){
					if(bFirstShowCompleteNewScoreSound == true){
						bFirstShowCompleteNewScoreSound = false;
						if(GamePreference.getInstance(main).getSoundOn()){
							AudioController.getInstance(main).playSound(114, false);
						}
					}
					setNewHighScoreScare(mNewHighScoreScale);
					setNewHighScoreVisible(true);
				}else{
					setBestScoreScale(mNewHighScoreScale);
					setBestScoreVisible(true);
				}
			}else{
				mNewHighScoreScale = 1.0f;
				bBeginShowNewHighScore = false;
				
				setBestScoreScale(mNewHighScoreScale);
				setNewHighScoreScare(mNewHighScoreScale);
			}
		}else{
			mNewHighScoreScale -= 0.03f;
		}
	}
	
	/**
	 * Waits 5 frames after the hand-over, then keeps counting until the value reaches game score
	 * plus cheese bonus. It then snaps to that exact sum, switches the label to the time word and
	 * starts the time-bonus phase.
	 */
	private void updateCheeseBonus(){
		mWaitshowCheeseBonus++;
		if(mWaitshowCheeseBonus >= 5){
			if(mCurrentShowScore < mGameScore + mCheeseBonus){
				setFinalScore(mCurrentShowScore);
				// The displayed value equals mLevelFinalScore 1300 ms after the start. For
				// example, with a final score of 2600, 650 ms gives 1300. The clock keeps running
				// during the 5-frame wait, so the number jumps forward when counting resumes.
				mCurrentShowScore = (int) ((float)((System.currentTimeMillis() - mBeginShowCompleteTime) * mLevelFinalScore) / 1300.0);
			}else{//come to end and wait for start show time bonus
				bBeginUpdateCheeseBonus = false;
				bBeginUpdateTimeBonus = true;
				setFinalScore(mGameScore + mCheeseBonus);
				setFinalScoreWord(R.id.timeword);
			}
		}
	}
	
	/**
	 * Mirrors the cheese-bonus phase with the full total as target. At the end it shows the exact
	 * total, sets the label to the final-score word and starts the badge phase.
	 */
	private void updateTimeBonus(){
		mWaitShowTimeBonus++;
		if(mWaitShowTimeBonus >= 5){
			if(mCurrentShowScore < mGameScore + mCheeseBonus + mTimeBonus){
				setFinalScore(mCurrentShowScore);
				mCurrentShowScore = (int) ((float)((System.currentTimeMillis() - mBeginShowCompleteTime) * mLevelFinalScore) / 1300.0);
			}else{//come to end and start show new bestscore
				bBeginUpdateTimeBonus = false;
				bBeginShowNewHighScore = true;
				setFinalScore(mGameScore + mCheeseBonus + mTimeBonus);
				setFinalScoreWord(R.id.finalscore);
			}
		}
	}
	
	/**
	 * Frame 1 shows the left cheese at scale and alpha 0.5, and frames 2 to 6 add 0.1 each, ending
	 * at 1.0. The middle cheese repeats this on frames 7 to 12 when at least 2 cheeses were kept,
	 * and the right one on frames 13 to 18 when at least 3 were kept. Later frames change nothing.
	 */
	private void updateCheese(){
		mShowCheeseTimeSpan++;
		if(mShowCheeseTimeSpan > 20 || mShowCheeseTimeSpan <= 0){
			return;
		}
		if(mShowCheeseTimeSpan == 1){
			leftcheesescale = 0.5f;
			leftcheesealpha = 0.5f;
			leftcheese.setScale(leftcheesescale);
			leftcheese.setAlpha(leftcheesealpha);
			leftcheese.changeAction(R.id.yellowcheese);
		}else if(mShowCheeseTimeSpan < 7){
			leftcheesescale += 0.1f;
			leftcheesealpha += 0.1f;
			leftcheese.setScale(leftcheesescale);
			leftcheese.setAlpha(leftcheesealpha);
		}else if(mShowCheeseTimeSpan == 7){
			if(mCheeseNum > 1){
				middlecheesescale = 0.5f;
				middlecheesealpha = 0.5f;
				middlecheese.setScale(middlecheesescale);
				middlecheese.setAlpha(middlecheesealpha);
				middlecheese.changeAction(R.id.yellowcheese);
			}
		}else if(mShowCheeseTimeSpan < 13){
			if(mCheeseNum > 1){
				middlecheesescale += 0.1f;
				middlecheesealpha += 0.1f;
				middlecheese.setScale(middlecheesescale);
				middlecheese.setAlpha(middlecheesealpha);
			}
		}else if(mShowCheeseTimeSpan == 13){
			if(mCheeseNum > 2){
				rightcheesescale = 0.5f;
				rightcheesealpha = 0.5f;
				rightcheese.setScale(rightcheesescale);
				rightcheese.setAlpha(rightcheesealpha);
				rightcheese.changeAction(R.id.yellowcheese);
			}
		}else if(mShowCheeseTimeSpan < 19){
			if(mCheeseNum > 2){
				rightcheesescale += 0.1f;
				rightcheesealpha += 0.1f;
				rightcheese.setScale(rightcheesescale);
				rightcheese.setAlpha(rightcheesealpha);
			}
		}
	}

	/**
	 * Count of level numbers used for the wrap. It matches the five bands of 25 in setLevelNum.
	 */
	private final int LEVEL_NUM = 125;
	/**
	 * Uses <= so counting goes on until the value passes mGameScore. It then pins the value to
	 * mGameScore, so the cheese-bonus phase starts from the exact game score under the
	 * cheese-bonus label.
	 */
	private void updateGameScore(){
		if(mCurrentShowScore <= mGameScore){
			setFinalScore(mCurrentShowScore);
			mCurrentShowScore = (int) ((float)((System.currentTimeMillis() - mBeginShowCompleteTime) * mLevelFinalScore ) / 1300.0);
		}else{
			bBeginUpdateCheeseScore = false;
			bBeginUpdateCheeseBonus = true;
			mCurrentShowScore = mGameScore;
			setFinalScoreWord(R.id.cheese_bonus);
		}
	}

	public void setPause(boolean pause) {
		bPaused = pause;
	}

	public MainActivity getMain() {
		return main;
	}

	public Level getLevel() {
		return mCurrentLevel;
	}

	public void resetLevel() {
		if (mCurrentLevel != null) {
			mCurrentLevel.resetLevel();
		}
	}

	public void getNextLevel() {
		if (mCurrentLevel != null) {
			mCurrentLevel.getNextLevel();
		}
	}

	/**
	 * Rebuilds the same level number from scratch and resets HUD score and lives. It does nothing
	 * if no level exists.
	 */
	public void reinitLevel() {
		if (mCurrentLevel != null) {
			mCurrentLevel.destoryBody();
			int levelnumber = mCurrentLevel.getLevelNumber();
			mCurrentLevel = null;
			System.gc();
			mCurrentLevel = new Level(this, levelnumber);
			resetScoreAndLives();
		}
	}

	public void trailerLevelCompleteEnd(){
		main.playTrailer(R.id.trailer_black_flash);
	}

	public DynamicLayer getLayer() {
		return physics_layer;
	}

	@Override
	public float getWidth() {
		return width;
	};

	@Override
	public float getHeight() {
		return height;
	};

	public IContext getContext() {
		return context;
	}
	
	/**
	 * Picks the next level number from the play count with the same wrap as the constructor, after
	 * tearing down any current level.
	 */
	public void newLevelData(){
		if (mCurrentLevel != null) {
			mCurrentLevel.destoryBody();
			mCurrentLevel = null;
			System.gc();
		}
		int number = (MainActivity.getPlayNum())%LEVEL_NUM + 1;
		mCurrentLevel = new Level(this, number);
		resetScoreAndLives();
	}
	
	/**
	 * Leaves no current level, so getLevel returns null until newLevelData runs.
	 */
	public void destoryLevelData(){
		if (mCurrentLevel != null) {
			mCurrentLevel.destoryBody();
		}
		mCurrentLevel = null;
		System.gc();
	}
	
	/**
	 * Hides every badge element, so nothing shows before the badge phase turns one on.
	 */
	public void setNewBestScoreInvisible(){
		newhighscoreani.setVisible(false);
		bestani.setVisible(false);
		bestscore.setVisible(false);
	}
	
	public void setNewHighScoreVisible(){
		newhighscoreani.setVisible(true);
		bestani.setVisible(false);
		bestscore.setVisible(false);
	}
	
	public void setNewHighScoreInvisible(){
		newhighscoreani.setVisible(false);
		bestani.setVisible(true);
		bestscore.setVisible(true);
	}
	
	public void setBestScore(int score){
		bestscore.setText(""+score);
	}
	public void setFinalScore(int score){
		finalscore.setText(""+score);
	}
	
	/**
	 * Shows the number within its band of 25 and picks one of five fonts; for example, 60 shows
	 * "10" in the third font. Numbers of 126 or more change nothing, and numbers below 26 are
	 * shown as given.
	 */
	public void setLevelNum(int num){
		if(num < 26){
			levelNumView.setText(""+num);
			Font font = Font.loadResource(context, R.drawable.a_gamelevelnumber1);
			levelNumView.setFont(font);
		}else if(num < 51){
			levelNumView.setText(""+(num - 25));
			Font font = Font.loadResource(context, R.drawable.a_gamelevelnumber2);
			levelNumView.setFont(font);
		}else if(num < 76){
			levelNumView.setText(""+(num - 50));
			Font font = Font.loadResource(context, R.drawable.a_gamelevelnumber3);
			levelNumView.setFont(font);
		}else if(num < 101){
			levelNumView.setText(""+(num - 75));
			Font font = Font.loadResource(context, R.drawable.a_gamelevelnumber4);
			levelNumView.setFont(font);
		}else if(num < 126){
			levelNumView.setText(""+(num - 100));
			Font font = Font.loadResource(context, R.drawable.a_gamelevelnumber5);
			levelNumView.setFont(font);
		}
	}
	
	//R.id.finalscore,R.id.cheese_bonus, R.id.timeword
	public void setFinalScoreWord(int id){
		mFinalScoreView.changeAction(id);
	}
	
	/**
	 * Looks up every HUD and panel view from ui_game. The setters below use these fields directly,
	 * so this has to run first; the constructor does that.
	 */
	private void initScore(){
		livescheese1 = (AnimationView) ui_game
				.findViewById(R.id.id_game_cheese_1);
		livescheese2 = (AnimationView) ui_game
				.findViewById(R.id.id_game_cheese_2);
		livescheese3 = (AnimationView) ui_game
				.findViewById(R.id.id_game_cheese_3);
		
		leftcheese = (AnimationView)ui_game.findViewById(R.id.leftcheese);
		middlecheese = (AnimationView)ui_game.findViewById(R.id.middlecheese);
		rightcheese = (AnimationView)ui_game.findViewById(R.id.rightcheese);
		passresult = (AnimationView)ui_game.findViewById(R.id.passresult);
		
		newhighscoreani = (AnimationView)ui_game.findViewById(R.id.id_newhighscore);
		bestani = (AnimationView)ui_game.findViewById(R.id.id_best);
		
		finalscore = (TextView)ui_game.findViewById(R.id.id_final_score);
		bestscore = (TextView)ui_game.findViewById(R.id.id_best_score);
		gamescore = (TextView)ui_game.findViewById(R.id.id_game_score);
		levelNumView = (TextView)ui_game.findViewById(R.id.id_level_number);
		mFinalScoreView = (AnimationView) ui_game.findViewById(R.id.id_finalscore_word);
		gamescore.setText("0");
		bestscore.setText("0");
		finalscore.setText("0");
		aGamescore = 0;
	}
	
	/**
	 * Shows all three life icons and sets the in-play score back to 0.
	 */
	public void resetScoreAndLives(){
		livescheese1.setVisible(true);
		livescheese2.setVisible(true);
		livescheese3.setVisible(true);
		
		aGamescore = 0;
		gamescore.setText("0");
	}
	
	public void addScore(int score) {
		aGamescore += score;
		updateScore();
	}

	/**
	 * Clamps at zero; for example, 30 minus 50 leaves 0.
	 */
	public void subScore(int sub){
		aGamescore -= sub;
		if(aGamescore < 0)
		{
			aGamescore = 0;
		}
		updateScore();
	}
	
	public int getGameScore(){
		return aGamescore;
	}
	
	public void setLivesCheeseBlack(){
		leftcheese.changeAction(R.id.blackcheese);
		middlecheese.changeAction(R.id.blackcheese);
		rightcheese.changeAction(R.id.blackcheese);
	}
	
	/**
	 * Shows the first n of the three life icons. Any n of 3 or more shows all three, and 0 or less
	 * hides all of them.
	 */
	public void updateGameLivesCheese(int cheesenum) {
		if (cheesenum > 0) {
			livescheese1.setVisible(true);
			if (cheesenum > 1) {
				livescheese2.setVisible(true);
				if (cheesenum > 2) {
					livescheese3.setVisible(true);
				} else {
					livescheese3.setVisible(false);
				}

			} else {
				livescheese2.setVisible(false);
				livescheese3.setVisible(false);
			}

		} else {
			livescheese1.setVisible(false);
			livescheese2.setVisible(false);
			livescheese3.setVisible(false);
		}

	}
	
	/**
	 * 1 shows good and 2 shows great; any other value, including 0 or more than 3, shows
	 * excellent.
	 */
	public void updateCompletePassResult(int cheesenum){
		if(cheesenum == 1){
			passresult.changeAction(R.id.good);
		}else if(cheesenum == 2){
			passresult.changeAction(R.id.great);
		}else{
			passresult.changeAction(R.id.excellent);
		}
	}

	/**
	 * Moves the label's rx from -115 to -105 once the score reaches three digits.
	 */
	private void updateScore() {
		if (aGamescore < 100) {
			gamescore.getLayoutParams().rx = -115;
		} else {
			gamescore.getLayoutParams().rx = -105;
		}
		gamescore.setText("" + aGamescore);
	}

	private void initBackGround() {

		physics_layer = new DynamicLayer(context);
		
		setLayers(new Layer[] { physics_layer });
	}

	/**
	 * Unlike the no-argument overload, this only toggles the new-high-score icon and leaves the
	 * best label alone.
	 */
	public void setNewHighScoreVisible(boolean vis){
		newhighscoreani.setVisible(vis);
	}
	
	public void setBestScoreVisible(boolean vis){
		bestani.setVisible(vis);
		bestscore.setVisible(vis);
	}
	
	public void setNewHighScoreScare(float scale){
		newhighscoreani.setScale(scale);
	}
	
	public void setBestScoreScale(float scale){
		bestani.setScale(scale);
		bestscore.setScale(scale);
	}
	
	/**
	 * Must be called before the complete-menu trailer ends, because the animation reads these
	 * targets. mTotalScore adds game score and time bonus but not the cheese bonus.
	 */
	public void setCompleteData(boolean bNewHighScore, int gamescore, int cheesebonus, int timebonus,int currentcheesenum){
		this.bNewHighScore = bNewHighScore;
		mCheeseBonus = cheesebonus;
		mGameScore = gamescore;
		mTimeBonus = timebonus;
		mCheeseNum = currentcheesenum;
		mTotalScore = mTotalScore + gamescore + timebonus;
	}
	
	/**
	 * Only the complete-menu trailer starts the panel animation. If there is no level,
	 * mLevelFinalScore keeps its previous value.
	 */
	public void onTrailerEnd(int trailerid){
		if(trailerid == R.id.trailer_show_completemenu){
			bBeginUpdateCheeseScore = true;
			bBeginUpdateCheese = true;
			if(mCurrentLevel != null){
				mLevelFinalScore = mCurrentLevel.getFinalScore();
			}
			mCurrentShowScore = 0;
		}
	}
}
