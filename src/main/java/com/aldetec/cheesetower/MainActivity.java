/*
 * Runs the game's menu screens and hands off to the in-game scene, all on a fixed 480x800 logical
 * canvas. Once the logic thread is ready, onLogicThreadReady inflates the main menu, game and
 * loading UIs and their trailer sets from XML, builds the 125 level buttons and moves the intro
 * pieces off their layout spots. From then on, update() animates, frame by frame, whichever main
 * menu panel focusedView names. Button releases flow through onChooseLevel and onCommand, which
 * change screens by queuing trailers and reassigning focusedView; onTrailerEnd then releases
 * per-button repeat guards and starts the next queued trailer. Dialogs, store intents and the
 * Android overlay view are reached only through mHandler messages.
 */
package com.aldetec.cheesetower;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.InputManager;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.test.ITexture;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.ImageView;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIInflater;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.ui.trailer.Trailer;
import com.doodlemobile.basket.ui.trailer.TrailerController;
import com.doodlemobile.basket.ui.trailer.TrailerInflater;
import com.doodlemobile.basket.ui.trailer.TrailerSet;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.featuregames.DoodlemobileFeatureGame;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.net.FetchManager;
import com.flurry.android.FlurryAgent;
import com.aldetec.cheesetower.level.LevelManager;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;
import com.aldetec.cheesetower.sound.SoundTrigger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;

/**
 * Besides being the activity, it is the factory that the UI and trailer inflaters call back for
 * custom element names. It also receives key presses from input_manager, and touch down, move and
 * up callbacks from every Button it registers with setTouchHandler(this).
 */
public class MainActivity extends GameActivity implements TrailerInflater.Factory, InputManager.IKeydownHandler,
		UIInflater.Factory, Button.IButtonTouchEventHandler {
	/**
	 * Levels are indexed 0 to 124 in five stages of 25, so index i is in stage i / 25 + 1 and is
	 * level i % 25 + 1 within it. setPauseGameLevelNumber, initLevelView, setLevelButton and
	 * onChooseLevel all repeat this split.
	 */
	private static final int LEVEL_NUM = 125;
	/**
	 * Static, so it can be reached without an activity reference; onCreate replaces it with a
	 * fresh LevelManager each time the activity is created.
	 */
	public static LevelManager mLevelManager;
	AnimationView hourview;
	AnimationView minuteview;
	/**
	 * Layout params cached from their views; the per-frame animation methods change rx and ry on
	 * these objects and then hand them back with setLayoutParams.
	 */
	LayoutParams lphour;
	LayoutParams lpminute;
	LayoutParams lpplay;
	LayoutParams lpoptions;
	LayoutParams lpfeatured;
	LayoutParams lpfeatureicon;
	LayoutParams lphelp;
	LayoutParams lpcheese;
	LayoutParams lptower;
	LayoutParams lpmouse;
	LayoutParams lpshadow;
	LayoutParams lpselectshadow;
	LayoutParams lpchoose1shadow;
	LayoutParams lpchoose2shadow;
	LayoutParams lpchoose3shadow;
	LayoutParams lpchoose4shadow;
	LayoutParams lpchoose5shadow;
	TextView pausegamelevelnumber;
	Button btnoptions;
	Button btnsoundson;
	Button btnmusicon;
	Button btnhelp;
	Button btnplay;
	Button btnfeatured;
	Button btnstageback;
	Button btnchooselevel1back;
	Button btnchooselevel2back;
	Button btnchooselevel3back;
	Button btnchooselevel4back;
	Button btnchooselevel5back;
	Button btnsubmithighscore;
	Button btnhelpback;
	Button btnoptionsback;
	Button btnresetgame;
	Button btnpause;
	Button btnpauseplay;
	Button btnpausereplay;
	Button btnpausemenu;
	Button btnpausesound;
	Button btnrate;
	Button btncmprate;
	Button btncpmenu;
	Button btncpreplay;
	Button btncpnext;
	Button btnAllLevelComplete;
	Button btnStLevelComplete;
	AnimationView mouse;
	AnimationView cheese;
	AnimationView tower;
	AnimationView signalview;
	ImageView shadow;
	ImageView selectstageshadow;
	ImageView choose1shadow;
	ImageView choose2shadow;
	ImageView choose3shadow;
	ImageView choose4shadow;
	ImageView choose5shadow;
	ImageView clickMouseTextView;
	ImageView subtractLifeTextView;
	ImageView firstTurnLeftView;
	private ImageView featureGameIcon;
	private Button featureGameButton;
	/**
	 * Message codes for mHandler; they only need to differ from each other. SHOW_ADVERTISEMENT is
	 * posted by onLogicThreadReady, but its case does nothing.
	 */
	private final int RESETGAME_DIALOG = 101;
	private final int PLAY_VIDEOVIEW = 102;
	private final int RETEGAME = 103;
	private final int GOTO_FEATURE_GAME_MARKET = 104;
	private final int SETFEATURE_VIS = 105;
	private final int SETFEATURE_INVIS = 106;
	private final int SHOW_FEATURE_PROMOT_DIALOG = 107;
	private final int SHOW_ADVERTISEMENT = 108;
	/**
	 * Created on the first promote message and reused for later ones.
	 */
	private PromoteDialog mPromoteDialog = null;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper. Any thread can post the codes below, and the work they trigger
	 * (starting activities, showing dialogs, changing the overlay view) runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted two seconds after the logic thread is ready; nothing is done with it.
			case SHOW_ADVERTISEMENT:
				break;
			case RESETGAME_DIALOG:
				showResetGameDialog();
				break;
			case SHOW_FEATURE_PROMOT_DIALOG:
				// The dialog is built lazily, so repeated messages show the same instance again
				// rather than stacking new ones.
				runOnUiThread(new Runnable() {
					public void run() {
						if (mPromoteDialog == null) {
							mPromoteDialog = new PromoteDialog(MainActivity.this, R.style.NobackDialog);
						}
						mPromoteDialog.show();
					}
				});
				break;
			// The result comes back in onActivityResult under VIDEO_REQUEST_CODE, where RESULT_OK
			// starts the game scene.
			case PLAY_VIDEOVIEW:
				Intent intent = new Intent(MainActivity.this, VideoActivity.class);
				MainActivity.this.startActivityForResult(intent, VIDEO_REQUEST_CODE);
				break;
			// featuredView is assigned in onCreate by initFeaturedView; the null check covers
			// messages handled before that.
			case SETFEATURE_VIS:
				if (featuredView != null) {
					featuredView.setVisibility(View.VISIBLE);
				}
				break;
			case SETFEATURE_INVIS:
				if (featuredView != null) {
					featuredView.setVisibility(View.INVISIBLE);
				}
				break;
			// Opens this app's own store page, built from getPackageName(). If no installed
			// activity can take the market URI, startActivity throws and a long toast is shown
			// instead.
			case RETEGAME:
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String shareUri = "market://details?id=" + getPackageName();
						intent.setData(Uri.parse(shareUri));
						try {
							startActivity(intent);
						} catch (Exception e) {
							Toast toast = Toast.makeText(getBaseContext(), "Market Not Work", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});
				break;
			// Logs a click to both analytics services and opens the promoted game's mMarketUri.
			// When setFeatureGame found no game, it falls back to this app's own store page with
			// its own event names. Any exception, including a bad URI, ends in the same toast.
			case GOTO_FEATURE_GAME_MARKET:
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (featureGame != null) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String shareUri = featureGame.mMarketUri;
								intent.setData(Uri.parse(shareUri));
								DoodleMobileAnaylise.logEvent(16, featureGame.mGameName, "Clicks", "main page",
										false);
								FlurryAgent.onEvent(featureGame.mGameName + " clicks " + "main page");
								startActivity(intent);
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String shareUri = "market://details?id=" + getPackageName();
								intent.setData(Uri.parse(shareUri));
								DoodleMobileAnaylise.logEvent(16, "Cheese Tower", "Clicks", "main page", false);
								FlurryAgent.onEvent("Cheese Tower clicks main page");
								startActivity(intent);
							}
						} catch (Exception e) {
							Toast toast = Toast.makeText(getBaseContext(), "Market Not Work", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});
				break;
			}
		}
	};
	AnimationView mainTvAnimation;
	AnimationView mTvSnowView;
	AnimationView mHaveGotCheese;
	AnimationView mLuckView;
	AnimationView mTrophyView;
	/**
	 * Panel that currently owns input. update(), onKeyEvent and onTrailerEnd all switch on its id,
	 * so every screen change must reassign it, or back keys and per-frame animation keep acting
	 * for the old panel.
	 */
	UIViewGroup focusedView;
	UIViewGroup mainmenu_panel;
	DoodlemobileFeatureGame featureGame;
	Bitmap bitmap;
	ITexture itexture;
	/**
	 * Request code shared by the PLAY_VIDEOVIEW launch and onActivityResult.
	 */
	final private int VIDEO_REQUEST_CODE = 2012;
	private int gamelevel = 0;
	private View featuredView;
	private int tmpi = 0;
	private boolean bWindowFocus = false;
	public MainActivity() {
		super();
	}

	/**
	 * Zero-based index of the level being played, 0 to 124; the stage and in-stage number are
	 * derived from it, for example 30 is stage 2, level 6. It is static, so it is shared by every
	 * activity instance.
	 */
	private static int playNum = 1;
	/**
	 * Only wiring that does not need the GL logic thread happens here; UI inflation waits for
	 * onLogicThreadReady.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys control STREAM_MUSIC while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindowManager().getDefaultDisplay();

		input_manager.setKeyHandler(this);

		createGLSurfaceView(true);

		mLevelManager = new LevelManager(this);
		DoodleMobileSettings.getInstance(this);
	    DoodleMobileAnaylise.onCreate(this);

		DoodleHelper.init(this);
		// Adds an Android view on top of the GL surface; see initFeaturedView.
		initFeaturedView();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Per-frame tick. Music requests are flags set elsewhere and served here: bCanPlayMenuMusic
	 * starts the menu track (it starts true, so the track plays on the first frame, and
	 * switchToMainActivity sets it again), and bCanResumeMusic resumes after focus returns.
	 * Because of the else-if, a start request takes the frame and a pending resume waits for the
	 * next one.
	 */
	@Override
	protected void update(long diff) {
		super.update(diff);
		if (bCanPlayMenuMusic) {
			bCanPlayMenuMusic = false;
			if (GamePreference.getInstance(this).getMusicOn()) {
				AudioController.getInstance(MainActivity.this).playMusic("backgroundmenu", true);
			}
		} else if (bCanResumeMusic) {
			bCanResumeMusic = false;
			if (GamePreference.getInstance(this).getMusicOn()) {
				AudioController.getInstance(MainActivity.this).resumeMusic();
			}
		}
		// Per-frame animation runs only on the main menu UI and only for the listed panels;
		// options and help have none.
		if (mView == ui_mainmenu) {
			int focusedid = focusedView.getId();
			switch (focusedid) {
			case R.id.id_mainmenu_panel:
				updateLight();
				updateMouseShadow();
				updateButton();
				updateCheeseAndMouse();
				break;
			case R.id.id_stageselect_panel:
				updateSelectLight();
				updateSignal();
				break;
			case R.id.id_chooselevel_1_panel:
				updateChoose1Light();
				break;
			case R.id.id_chooselevel_2_panel:
				updateChoose2Light();
				break;
			case R.id.id_chooselevel_3_panel:
				updateChoose3Light();
				break;
			case R.id.id_chooselevel_4_panel:
				updateChoose4Light();
				break;
			case R.id.id_chooselevel_5_panel:
				updateChoose5Light();
				break;
			}
		}

		// bShowGame is set by switchToMyScene, so the mask trailer plays on the frame after the
		// game UI is switched in and current_ts points at ts_game.
		if (bShowGame) {
			playTrailer(R.id.trailer_show_game_maskpanel);
			bShowGame = false;
		}
	}

	/**
	 * Picks the loading screen background for a stage before switching to it; onChooseLevel calls
	 * the one matching the chosen level. mLoading stays null when its XML was not found.
	 */
	public void setLoadingImage1() {
		if (mLoading != null)
			mLoading.setLoading1Bg();
	}

	public void setLoadingImage2() {
		if (mLoading != null)
			mLoading.setLoading2Bg();
	}

	public void setLoadingImage3() {
		if (mLoading != null)
			mLoading.setLoading3Bg();
	}

	public void setLoadingImage4() {
		if (mLoading != null)
			mLoading.setLoading4Bg();
	}

	public void setLoadingImage5() {
		if (mLoading != null)
			mLoading.setLoading5Bg();
	}

	public void setCompleteMenu() {
	}

	/**
	 * Length of the cheese bounce table, whose steps updateCheeseAndMouse applies one per frame
	 * after the cheese lands.
	 */
	final int LENY = 20;
	/**
	 * Filled by initCheeseVelocityY with ten -1 steps, then ten +1 steps.
	 */
	int[] cheesevelocityy = new int[LENY];
	int cheeseIndexY = 0;
	/**
	 * Frame counter for the tower fade-in; it keeps counting after the fade ends.
	 */
	int towerShowIndex = 0;

	/**
	 * Intro sequence of the main menu, one step per frame, with each stage waiting for the flag
	 * set by the previous one: the mouse slides left, the cheese drops and bounces, then the tower
	 * fades in, and btowershowfinish starts updateButton. The two sounds play at most once per
	 * activity instance, because the bFirstPlay flags are never set back.
	 */
	private void updateCheeseAndMouse() {
		// The mouse starts 435 right of its layout position (see initCheeseAndMouse) and moves 5
		// per frame until rx is 145 or less; for example, from 580 this takes 87 frames.
		if (lpmouse.rx > 145) {
			lpmouse.rx -= 5;
			mouse.setLayoutParams(lpmouse);
		} else {
			if (bmousetouch == false) {
				bmousetouch = true;
				if (bFirstPlayMouseMoveSound) {
					bFirstPlayMouseMoveSound = false;
					if (GamePreference.getInstance(this).getSoundOn()) {
						AudioController.getInstance(MainActivity.this).playSound(102, false);
					}
				}
			}
		}
		if (bmousetouch == true) {
			if (bcheesetouch == false) {
				// The cheese was lifted 600 by initCheeseAndMouse and falls 10 per frame until ry
				// is -280 or more; for example, from -880 it takes 60 frames.
				if (lpcheese.ry < -280) {
					lpcheese.ry += 10;
					cheese.setLayoutParams(lpcheese);
				} else {
					bcheesetouch = true;
					if (bFirstPlayWoodDropSound) {
						bFirstPlayWoodDropSound = false;
						if (GamePreference.getInstance(this).getSoundOn()) {
							AudioController.getInstance(MainActivity.this).playSound(108, false);
						}
					}
				}
			} else {
				// Bounce: one table step per frame for 20 frames, after which control passes to
				// the tower fade.
				if (cheeseIndexY < LENY) {
					lpcheese.ry += cheesevelocityy[cheeseIndexY++];
					cheese.setLayoutParams(lpcheese);
				} else {
					// The tower first becomes visible here at alpha 0, so the fade below starts
					// from transparent.
					if (btowershow == false) {
						btowershow = true;
						tower.setVisible(true);
						tower.setAlpha(0);
					}
					// Alpha rises 0.03 per frame over 34 frames, the last value set being 34 ×
					// 0.03 = 1.02. The 35th check fails and sets btowershowfinish, which starts
					// the button slide-in.
					if (towerShowIndex++ < 34) {
						tower.setAlpha(towerShowIndex * 0.03f);
					} else {
						if (btowershowfinish == false) {
							btowershowfinish = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Intro stage flags: btowershow marks the tower made visible, and btowershowfinish marks the
	 * fade done and gates updateButton.
	 */
	boolean btowershow = false;
	boolean btowershowfinish = false;

	/**
	 * Slides the four main menu buttons up 20 per frame to fixed heights (initButton pushed them
	 * down by 450, 610, 750 and 910) and fades in the rate button. Nothing happens until the tower
	 * fade has finished.
	 */
	private void updateButton() {
		if (btowershowfinish) {
			if (lpplay.ry > 110) {
				lpplay.ry -= 20;
				btnplay.setLayoutParams(lpplay);
			}
			if (lpoptions.ry > 190) {
				lpoptions.ry -= 20;
				btnoptions.setLayoutParams(lpoptions);
			}
			// The feature icon tracks the featured button 4 units higher on every step, so both
			// arrive together.
			if (lpfeatured.ry > 350) {
				lpfeatured.ry -= 20;
				btnfeatured.setLayoutParams(lpfeatured);
				lpfeatureicon.ry = lpfeatured.ry - 4;
				featureGameIcon.setLayoutParams(lpfeatureicon);
			}
			// The help button reaching 270 or above sets bbuttontouch, which starts the mouse
			// shadow drift in updateMouseShadow.
			if (lphelp.ry > 270) {
				lphelp.ry -= 20;
				btnhelp.setLayoutParams(lphelp);
			} else {
				if (bbuttontouch == false) {
					bbuttontouch = true;
				}
			}
			// Rate button alpha grows 0.025 per frame, about 40 frames to opaque. Once it reaches
			// 1, the else pins it to exactly 1.0, so a float value above 1 is shown for at most
			// one frame.
			if (mRateAlpha < 1.0f) {
				mRateAlpha += 0.025f;
			} else {
				mRateAlpha = 1.0f;
			}
			btnrate.setAlpha(mRateAlpha);
		}
	}

	Random random = new Random();
	private float mRateAlpha = 0.0f;
	/**
	 * Once the buttons are in place, drifts the five mouse shadows right 1 unit per frame. A
	 * shadow past 482 jumps to -322, a wrap span of 804, close to five times their 161 spacing, so
	 * the row stays evenly spread as it cycles.
	 */
	private void updateMouseShadow() {
		if (bbuttontouch == true) {
			for (int i = 0; i < 5; i++) {
				lpmouseshadow[i].rx += 1;
				if (lpmouseshadow[i].rx > 482) {
					lpmouseshadow[i].rx = -322;
				}
				mouseshadow[i].setLayoutParams(lpmouseshadow[i]);
			}
		}
	}

	/**
	 * Per-frame drift of the main menu light; updateLight flips its sign at the bounds. The select
	 * panel and each choose panel below keep their own copy of this state, with the same 0.3 and
	 * 0.3702 start.
	 */
	float lightx = 0.3f;
	float lighty = 0.3702f;
	boolean bselectlefttouch = false;
	boolean bselectrighttouch = false;
	boolean bselecttoptouch = false;
	boolean bselectbottomtouch = false;
	float selectlightx = 0.3f;
	float selectlighty = 0.3702f;
	boolean bchoose1lefttouch = false;
	boolean bchoose1righttouch = false;
	boolean bchoose1toptouch = false;
	boolean bchoose1bottomtouch = false;
	float choose1lightx = 0.3f;
	float choose1lighty = 0.3702f;
	boolean bchoose2lefttouch = false;
	boolean bchoose2righttouch = false;
	boolean bchoose2toptouch = false;
	boolean bchoose2bottomtouch = false;
	float choose2lightx = 0.3f;
	float choose2lighty = 0.3702f;
	boolean bchoose3lefttouch = false;
	boolean bchoose3righttouch = false;
	boolean bchoose3toptouch = false;
	boolean bchoose3bottomtouch = false;
	float choose3lightx = 0.3f;
	float choose3lighty = 0.3702f;
	boolean bchoose4lefttouch = false;
	boolean bchoose4righttouch = false;
	boolean bchoose4toptouch = false;
	boolean bchoose4bottomtouch = false;
	float choose4lightx = 0.3f;
	float choose4lighty = 0.3702f;
	boolean bchoose5lefttouch = false;
	boolean bchoose5righttouch = false;
	boolean bchoose5toptouch = false;
	boolean bchoose5bottomtouch = false;
	float choose5lightx = 0.3f;
	float choose5lighty = 0.3702f;

	/**
	 * Moves the main menu light around a bouncing rectangle, x between -15 and 15 and y between
	 * -110 and 10. Each bound flips the velocity only once until the opposite bound is reached, so
	 * a position that stays outside a bound for several frames (for example one that starts there)
	 * cannot make the direction flip back and forth. Example: with lightx 0.3 the shadow passes
	 * 15, lightx becomes -0.3, and brighttouch stays true until rx drops below -15.
	 */
	private void updateLight() {
		lpshadow = shadow.getLayoutParams();
		lpshadow.rx = lpshadow.rx + lightx;
		lpshadow.ry = lpshadow.ry + lighty;

		if (lpshadow.rx < -15) {
			if (blefttouch == false) {
				blefttouch = true;
				lightx = -lightx;
				brighttouch = false;
			}
		} else {
			if (lpshadow.rx > 15) {
				if (brighttouch == false) {
					brighttouch = true;
					blefttouch = false;
					lightx = -lightx;
				}
			}
		}
		if (lpshadow.ry < -110) {
			if (btoptouch == false) {
				btoptouch = true;
				bbottomtouch = false;
				lighty = -lighty;
			}
		} else {
			if (lpshadow.ry > 10) {
				if (bbottomtouch == false) {
					bbottomtouch = true;
					btoptouch = false;
					lighty = -lighty;
				}
			}
		}
		shadow.setLayoutParams(lpshadow);

	}

	boolean blefttouch = false;
	boolean brighttouch = false;
	boolean btoptouch = false;
	boolean bbottomtouch = false;

	/**
	 * Same bouncing scheme for the stage select light, with y bounds -50 and 20.
	 */
	private void updateSelectLight() {
		lpselectshadow = selectstageshadow.getLayoutParams();
		lpselectshadow.rx = lpselectshadow.rx + selectlightx;
		lpselectshadow.ry = lpselectshadow.ry + selectlighty;

		if (lpselectshadow.rx < -15) {
			if (bselectlefttouch == false) {
				bselectlefttouch = true;
				selectlightx = -selectlightx;
				bselectrighttouch = false;
			}
		} else {
			if (lpselectshadow.rx > 15) {
				if (bselectrighttouch == false) {
					bselectrighttouch = true;
					bselectlefttouch = false;
					selectlightx = -selectlightx;
				}
			}
		}
		if (lpselectshadow.ry < -50) {
			if (bselecttoptouch == false) {
				bselecttoptouch = true;
				bselectbottomtouch = false;
				selectlighty = -selectlighty;
			}
		} else {
			if (lpselectshadow.ry > 20) {
				if (bselectbottomtouch == false) {
					bselectbottomtouch = true;
					bselecttoptouch = false;
					selectlighty = -selectlighty;
				}
			}
		}
		selectstageshadow.setLayoutParams(lpselectshadow);
	}

	/**
	 * Same scheme for the stage 1 level grid light, with y between -45 and 0.
	 */
	private void updateChoose1Light() {
		lpchoose1shadow = choose1shadow.getLayoutParams();
		lpchoose1shadow.rx = lpchoose1shadow.rx + choose1lightx;
		lpchoose1shadow.ry = lpchoose1shadow.ry + choose1lighty;

		if (lpchoose1shadow.rx < -15) {
			if (bchoose1lefttouch == false) {
				bchoose1lefttouch = true;
				choose1lightx = -choose1lightx;
				bchoose1righttouch = false;
			}
		} else {
			if (lpchoose1shadow.rx > 15) {
				if (bchoose1righttouch == false) {
					bchoose1righttouch = true;
					bchoose1lefttouch = false;
					choose1lightx = -choose1lightx;
				}
			}
		}
		if (lpchoose1shadow.ry < -45) {
			if (bchoose1toptouch == false) {
				bchoose1toptouch = true;
				bchoose1bottomtouch = false;
				choose1lighty = -choose1lighty;
			}
		} else {
			if (lpchoose1shadow.ry > 0) {
				if (bchoose1bottomtouch == false) {
					bchoose1bottomtouch = true;
					bchoose1toptouch = false;
					choose1lighty = -choose1lighty;
				}
			}
		}
		choose1shadow.setLayoutParams(lpchoose1shadow);
	}

	/**
	 * Stage 2 grid light, with y between -50 and 0.
	 */
	private void updateChoose2Light() {
		lpchoose2shadow = choose2shadow.getLayoutParams();
		lpchoose2shadow.rx = lpchoose2shadow.rx + choose2lightx;
		lpchoose2shadow.ry = lpchoose2shadow.ry + choose2lighty;

		if (lpchoose2shadow.rx < -15) {
			if (bchoose2lefttouch == false) {
				bchoose2lefttouch = true;
				choose2lightx = -choose2lightx;
				bchoose2righttouch = false;
			}
		} else {
			if (lpchoose2shadow.rx > 15) {
				if (bchoose2righttouch == false) {
					bchoose2righttouch = true;
					bchoose2lefttouch = false;
					choose2lightx = -choose2lightx;
				}
			}
		}
		if (lpchoose2shadow.ry < -50) {
			if (bchoose2toptouch == false) {
				bchoose2toptouch = true;
				bchoose2bottomtouch = false;
				choose2lighty = -choose2lighty;
			}
		} else {
			if (lpchoose2shadow.ry > 0) {
				if (bchoose2bottomtouch == false) {
					bchoose2bottomtouch = true;
					bchoose2toptouch = false;
					choose2lighty = - choose2lighty;
				}
			}
		}
		choose2shadow.setLayoutParams(lpchoose2shadow);
	}

	/**
	 * Stage 3 grid light, with y between -55 and 0; the stage 4 and 5 methods below use the same
	 * bounds.
	 */
	private void updateChoose3Light() {
		lpchoose3shadow = choose3shadow.getLayoutParams();
		lpchoose3shadow.rx = lpchoose3shadow.rx + choose3lightx;
		lpchoose3shadow.ry = lpchoose3shadow.ry + choose3lighty;

		if (lpchoose3shadow.rx < -15) {
			if (bchoose3lefttouch == false) {
				bchoose3lefttouch = true;
				choose3lightx = -choose3lightx;
				bchoose3righttouch = false;
			}
		} else {
			if (lpchoose3shadow.rx > 15) {
				if (bchoose3righttouch == false) {
					bchoose3righttouch = true;
					bchoose3lefttouch = false;
					choose3lightx = -choose3lightx;
				}
			}
		}
		if (lpchoose3shadow.ry < -55) {
			if (bchoose3toptouch == false) {
				bchoose3toptouch = true;
				bchoose3bottomtouch = false;
				choose3lighty = -choose3lighty;
			}
		} else {
			if (lpchoose3shadow.ry > 0) {
				if (bchoose3bottomtouch == false) {
					bchoose3bottomtouch = true;
					bchoose3toptouch = false;
					choose3lighty = -choose3lighty;
				}
			}
		}
		choose3shadow.setLayoutParams(lpchoose3shadow);
	}

	private void updateChoose4Light() {
		lpchoose4shadow = choose4shadow.getLayoutParams();
		lpchoose4shadow.rx = lpchoose4shadow.rx + choose4lightx;
		lpchoose4shadow.ry = lpchoose4shadow.ry + choose4lighty;

		if (lpchoose4shadow.rx < -15) {
			if (bchoose4lefttouch == false) {
				bchoose4lefttouch = true;
				choose4lightx = -choose4lightx;
				bchoose4righttouch = false;
			}
		} else {
			if (lpchoose4shadow.rx > 15) {
				if (bchoose4righttouch == false) {
					bchoose4righttouch = true;
					bchoose4lefttouch = false;
					choose4lightx = -choose4lightx;
				}
			}
		}
		if (lpchoose4shadow.ry < -55) {
			if (bchoose4toptouch == false) {
				bchoose4toptouch = true;
				bchoose4bottomtouch = false;
				choose4lighty = -choose4lighty;
			}
		} else {
			if (lpchoose4shadow.ry > 0) {
				if (bchoose4bottomtouch == false) {
					bchoose4bottomtouch = true;
					bchoose4toptouch = false;
					choose4lighty = -choose4lighty;
				}
			}
		}
		choose4shadow.setLayoutParams(lpchoose4shadow);
	}

	private void updateChoose5Light() {
		lpchoose5shadow = choose5shadow.getLayoutParams();
		lpchoose5shadow.rx = lpchoose5shadow.rx + choose5lightx;
		lpchoose5shadow.ry = lpchoose5shadow.ry + choose5lighty;

		if (lpchoose5shadow.rx < -15) {
			if (bchoose5lefttouch == false) {
				bchoose5lefttouch = true;
				choose5lightx = -choose5lightx;
				bchoose5righttouch = false;
			}
		} else {
			if (lpchoose5shadow.rx > 15) {
				if (bchoose5righttouch == false) {
					bchoose5righttouch = true;
					bchoose5lefttouch = false;
					choose5lightx = -choose5lightx;
				}
			}
		}
		if (lpchoose5shadow.ry < -55) {
			if (bchoose5toptouch == false) {
				bchoose5toptouch = true;
				bchoose5bottomtouch = false;
				choose5lighty = -choose5lighty;
			}
		} else {
			if (lpchoose5shadow.ry > 0) {
				if (bchoose5bottomtouch == false) {
					bchoose5bottomtouch = true;
					bchoose5toptouch = false;
					choose5lighty = -choose5lighty;
				}
			}
		}
		choose5shadow.setLayoutParams(lpchoose5shadow);
	}

	/**
	 * Empties the trailer queue and forces the playing trailer to its end before resetting it, so
	 * the next playTrailer call starts its trailer at once instead of queuing it. The pause button
	 * relies on this to show the pause menu immediately.
	 */
	public void clearTrailer() {
		pendingTrailerCount = 0;
		if (currentTrailer != null) {
			currentTrailer.playToEnd();
			currentTrailer.reset();
			currentTrailer = null;
		}
	}

	TrailerSet ts_mainmenu;
	TrailerSet ts_game;
	/**
	 * Trailer set that playTrailer looks ids up in. It must match the UI on screen, so each UI
	 * switch sets it (to ts_mainmenu or ts_game).
	 */
	TrailerSet current_ts;
	UIView ui_mainmenu;
	UIView ui_game;
	private ImageView loading_bg;
	UIView ui_loading;
	BeginingLoading mBeginingLoading;
	private Loading mLoading;
	MyScene mGameScene;
	private TvPanel tvpanel;
	private VideoView videoView;
	private View mVideoView;

	/**
	 * Builds everything that needs the engine context, and the order matters. initLight must run
	 * before initButton, which reads the featureGameIcon and featureGameButton that initLight
	 * looks up. initLevelView ends by calling setLevelButton, loadGameScene switches the menu in,
	 * and setFeatureGame runs last to fill the icon texture.
	 */
	@Override
	public void onLogicThreadReady() {
		UIInflater inflater = new UIInflater(context, this);
		TrailerInflater tsinflater = new TrailerInflater(context, this);

		XmlPullParser tmpxmlpullparser = context.getXmlResource(R.xml.ui_beginingloading);
		if (tmpxmlpullparser != null) {
			mBeginingLoading = new BeginingLoading(inflater.inflate(tmpxmlpullparser), this);
		}
		XmlPullParser tmpxmlpulllparserloading = context.getXmlResource(R.xml.ui_loading);
		if (tmpxmlpulllparserloading != null) {
			mLoading = new Loading(inflater.inflate(tmpxmlpulllparserloading), this);
		}
		// The beginning loading screen is installed with a minimum display time of 2000 set on
		// HWResourceManager.
		HWResourceManager.setMinumLoadingTime(2000);
		setLoading(mBeginingLoading);
		mHandler.sendEmptyMessageDelayed(SHOW_ADVERTISEMENT, 2000);
		// Both UIs are inflated once and kept; later screen changes only switch between these
		// trees.
		ui_mainmenu = inflater.inflate(context.getXmlResource(R.xml.ui_mainmenu));
		ui_game = inflater.inflate(context.getXmlResource(R.xml.ui_game));
		ui_loading = inflater.inflate(context.getXmlResource(R.xml.ui_loading));
		loading_bg = (ImageView) ui_loading.findViewById(R.id.id_loading_bg);

		ts_mainmenu = tsinflater.inflate(context.getXmlResource(R.xml.uit_mainmenu));
		// Each trailer set is prepared against the UI tree whose views it animates, so its
		// trailers find their target views in that tree.
		ts_mainmenu.prepare(ui_mainmenu);
		ts_game = tsinflater.inflate(context.getXmlResource(R.xml.uit_game));
		ts_game.prepare(ui_game);
		initLight();
		initMouseShadow();
		initButton();
		initCheeseAndMouse();
		initCheeseVelocityY();
		initClock();
		initLevelView();
		initSignalView();
		initTotalCheeseView();
		loadGameScene();
		setFeatureGame();
	}

	/**
	 * Maps any screen onto the 480x800 logical canvas at its 3:5 ratio. The viewport is centred,
	 * with bars on the long side, and MotionHelper's factors and offsets are set so touch
	 * coordinates come out in logical units.
	 */
	@Override
	public void onSurfaceChanged(GLCommon gl, int w, int h) {
		Log.d("Basket", "Actual size: w=" + w + ", h=" + h);

		// The base class always receives the logical size, whatever the real surface measures.
		super.onSurfaceChanged(gl, 480, 800);

		float fac = 1.0f;

		// Cleared on every call so offsets from a previous surface size do not carry into the
		// equal-ratio case, which sets neither.
		MotionHelper.globalMotionAdjustY = 0.0f;
		MotionHelper.globalMotionAdjustX = 0.0f;

		if (w * 5 > h * 3) // wider than 3:5
		{
			// adjust width
			int needw = h * 3 / 5;
			// Example 720x1080: 720×5 = 3600 > 1080×3 = 3240, so needw = 648, dw = 72, fac =
			// 800/1080 ≈ 0.741, the X offset is -0.741×36 ≈ -26.7, and the viewport is (36, 0,
			// 648, 1080).
			int dw = w - needw;
			if (h != 800)
				fac = 800.0f / h;
			MotionHelper.globalMotionAdjustX = -fac * (dw / 2);

			gl.glViewport(dw / 2, 0, needw, h);
		} else if (w * 5 < h * 3) // thinner than 3:5
		{
			// adjust height
			int needh = w * 5 / 3;
			// Example 1080x1920: needh = 1800, dh = 120, fac = 480/1080 ≈ 0.444, the Y offset is
			// -0.444×60 ≈ -26.7, and the viewport is (0, 60, 1080, 1800).
			int dh = h - needh;
			if (w != 480)
				fac = 480.0f / w;
			MotionHelper.globalMotionAdjustY = -fac * (dh / 2);
			gl.glViewport(0, dh / 2, w, needh);
		} else {
			if (w != 480)
				fac = 480.0f / w;
			gl.glViewport(0, 0, w, h);
		}

		// One factor for both axes keeps touch scaling uniform.
		if (fac != 1.0f) {
			MotionHelper.globalMotionFactoryY = fac;
			MotionHelper.globalMotionFactoryX = fac;
		} else {
			MotionHelper.globalMotionFactoryY = 1.0f;
			MotionHelper.globalMotionFactoryX = 1.0f;
		}

		// Linear filtering for minification and magnification smooths the scaled sprites.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	}

	/**
	 * Intro stage flags: bmousetouch is set when the mouse stops, bcheesetouch when the cheese
	 * lands, and bbuttontouch when the help button arrives.
	 */
	boolean bcheesetouch = false;
	boolean bmousetouch = false;
	boolean bbuttontouch = false;

	/**
	 * Maps hardware keys to the same command ids as the on-screen buttons, so a key press goes
	 * through the button's own repeat guard and click sound. Only key-down events are handled.
	 */
	@Override
	public void onKeyEvent(KeyEvent key) {
		if (key.getAction() == KeyEvent.ACTION_DOWN) {
			// On the main menu, back from the top panel stops music and finishes the activity;
			// from a listed sub-panel it acts as that panel's back button. Other panels ignore the
			// key.
			if (mView == ui_mainmenu) {
				if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					int fid = focusedView.getId();
					switch (fid) {
					case R.id.id_mainmenu_panel: {
						AudioController.getInstance(MainActivity.this).stopMusic();
						finish();
					}
						break;
					case R.id.id_stageselect_panel:
						onCommand(R.id.id_stage_back);
						break;
					case R.id.id_chooselevel_1_panel:
						onCommand(R.id.id_chooselevel_1_back);
						break;
					case R.id.id_chooselevel_2_panel:
						onCommand(R.id.id_chooselevel_2_back);
						break;
					case R.id.id_chooselevel_3_panel:
						onCommand(R.id.id_chooselevel_3_back);
						break;
					case R.id.id_chooselevel_4_panel:
						onCommand(R.id.id_chooselevel_4_back);
						break;
					case R.id.id_chooselevel_5_panel:
						onCommand(R.id.id_chooselevel_5_back);
						break;
					case R.id.id_options_panel:
						onCommand(R.id.id_options_back);
						break;
					case R.id.id_help_panel:
						onCommand(R.id.id_help_back);
						break;
					}
				}
			} else if (mView == ui_game) {
				// In game, back resumes from the pause menu, pauses during play and dismisses the
				// two level-complete panels.
				if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					int fid = focusedView.getId();
					if (fid == R.id.id_pause_panel) {
						onCommand(R.id.id_pause_play);
					} else if (fid == R.id.id_complete_panel) {
						// back is ignored on the complete panel
					} else if (fid == R.id.id_game_all) {
						onCommand(R.id.id_pausebutton);
					} else if (fid == R.id.id_all_level_complete_panel) {
						onCommand(R.id.id_all_level_complete_button);
					} else if (fid == R.id.id_st_level_complete_panel) {
						onCommand(R.id.id_st_level_complete_button);
					}
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_MENU) {
					// The menu key toggles pause: it pauses during play and resumes from the pause
					// menu.
					int fid = focusedView.getId();
					if (fid == R.id.id_pause_panel) {
						onCommand(R.id.id_pause_play);
					} else if (fid == R.id.id_game_all) {
						onCommand(R.id.id_pausebutton);
					}
				}
			}
		}
	}

	/**
	 * UIInflater callback. The only custom element is TvPanel, kept in tvpanel for the unlock and
	 * turn-left calls; every other name gets null.
	 */
	@Override
	public UIView onCreateView(String name, IContext context, AttributeSet attrs) {
		if (name.equals("TvPanel")) {
			tvpanel = new TvPanel(context, attrs, this);
			return tvpanel;
		}
		return null;
	}

	/**
	 * Swing state of the stage select signal; bsignaltouchleft true means the angle is increasing.
	 */
	boolean bsignaltouchleft = false;
	float signalangle = 0;
	boolean bfirstlog = true;

	/**
	 * Swings the signal between about ±0.4488 rad (about 25.7°) in steps of 0.005236 rad (0.3°)
	 * per frame: about 86 frames from centre to one side and 171 for a full sweep. The rotation is
	 * set before the step, so the view never shows a value past the bound; the frame that finds
	 * the bound only flips direction.
	 */
	private void updateSignal() {
		if (bsignaltouchleft) {
			if (signalangle < 0.4487989505128276) {
				signalview.setRotation(signalangle);
				signalangle += 0.005235987755982988;
			} else {
				bsignaltouchleft = false;
			}
		} else {
			if (signalangle > -0.4487989505128276) {
				signalview.setRotation(signalangle);
				signalangle -= 0.005235987755982988;
			} else {
				bsignaltouchleft = true;
			}
		}
	}

	/**
	 * Turns the clock hands to the device's local time. Example 3:30: the hour angle is 3/12·2π +
	 * 30/60·π/6 = 7π/12 ≈ 1.833 rad and the minute angle is π. The hour hand's params then move 12
	 * units along its direction, here rx += 11.6 and ry += 3.1.
	 */
	private void updateClock() {
		Calendar c = Calendar.getInstance();
		int minute = c.getTime().getMinutes();
		int hour = c.getTime().getHours();
		// Resets both hands' params to their twelve o'clock base first, so the offsets below are
		// applied to that base rather than added to the previous call's.
		setTwelve();
		float hourangle = (float) (((hour % 12) / 12.0f) * Math.PI * 2 + ((minute / 60.0f) * Math.PI / 6));
		float minuteangle = (float) ((minute / 60.0f) * Math.PI * 2);
		hourview.setRotation(hourangle);
		lphour.rx += 12 * Math.sin(hourangle);
		lphour.ry -= 12 * Math.cos(hourangle);
		minuteview.setRotation(minuteangle);
		lpminute.rx += 16 * Math.sin(minuteangle);
		lpminute.ry -= 16 * Math.cos(minuteangle);
	}

	/**
	 * Resolves ids in the main menu tree; setSceneFoucesedView below is the game tree counterpart.
	 */
	public void setFocusedView(int id) {
		focusedView = (UIViewGroup) (ui_mainmenu.findViewById(id));
	}

	public void setSceneFoucesedView(int id) {
		focusedView = (UIViewGroup) (ui_game.findViewById(id));
	}

	public void setCompletePanelRateVisible(boolean b) {
		btncmprate.setVisible(b);
	}

	/**
	 * Posted to mHandler so the market intent is started from the main thread.
	 */
	public void gotoFeatureGameMarket() {
		mHandler.sendEmptyMessage(GOTO_FEATURE_GAME_MARKET);
	}

	/**
	 * Ignores repeat pause presses until a trailer ends; onTrailerEnd clears it at the end of
	 * every trailer, not only the pause menu's.
	 */
	private boolean bPauseBtnHasPress = false;

	/**
	 * Central dispatcher for command ids, called on every button release and by onKeyEvent. Cases
	 * that set bPlayUnlockSound get the click sound at the end. Guarded cases set that flag and
	 * then return early while their transition trailer runs, so a blocked repeat press does
	 * nothing and makes no sound. Ids that match no case are ignored.
	 */
	public void onCommand(int command) {
		boolean bPlayUnlockSound = false;
		switch (command) {
		// Pausing happens only while a level exists and is not over. The sound icon shows "off"
		// only when both sound and music are off.
		case R.id.id_pausebutton:
			bPlayUnlockSound = true;
			if (bPauseBtnHasPress) {
				return;
			}
			bPauseBtnHasPress = true;
			setPauseGameLevelNumber();
			if (!GamePreference.getInstance(this).getSoundOn() && !GamePreference.getInstance(this).getMusicOn()) {
				btnpausesound.changeAction(R.id.pause_sound_off);
			} else {
				btnpausesound.changeAction(R.id.pause_sound);
			}
			if (mGameScene.getLevel() != null) {
				if (!mGameScene.getLevel().getBGameOver()) {
					AudioController.getInstance(this).pauseMusic();
					mGameScene.getLevel().pauseBegin();
					mGameScene.setPause(true);
					clearTrailer();
					playTrailer(R.id.trailer_show_pausemenu);
					focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_pause_panel));
				}
			}

			break;
		// Leaves a level for the choose-level panel of its stage, chosen from playNum. focusedView
		// is set before switchToMainActivity, because that method does not set it.
		case R.id.id_pause_menu:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			AudioController.getInstance(MainActivity.this).stopMusic();
			clickMouseTextView.setVisible(false);
			subtractLifeTextView.setVisible(false);
			mGameScene.setPause(false);
			mGameScene.getLevel().removeBodyScoreView();
			playTrailer(R.id.trailer_move_pausemenu);
			// Ranges of 25: playNum 0–24 goes to the stage 1 panel, and so on up to 100–124 for
			// stage 5.
			if (playNum < 25) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_1_panel));
			} else if (playNum < 50) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_2_panel));
			} else if (playNum < 75) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_3_panel));
			} else if (playNum < 100) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_4_panel));
			} else if (playNum < 125) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_5_panel));
			}
			switchToMainActivity();
			break;
		// Marks the level over first, then hides the pause menu and resets the level in place;
		// music resumes only if it is enabled.
		case R.id.id_pause_replay:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			mGameScene.getLevel().setBGameOver(true);
			if (GamePreference.getInstance(this).getMusicOn()) {
				AudioController.getInstance(MainActivity.this).resumeMusic();
			}
			playTrailer(R.id.trailer_hide_pausemenu);
			mGameScene.getLevel().removeBodyScoreView();
			focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
			mGameScene.resetLevel();
			break;
		// A single toggle for both sound and music. Turning it on starts the "background" track
		// with playMusic rather than resuming the paused one.
		case R.id.id_pause_sound: {
			if (btnpausesound.getAction() == R.id.pause_sound) {
				btnpausesound.changeAction(R.id.pause_sound_off);
				GamePreference.getInstance(this).setSoundOn(false);
				GamePreference.getInstance(this).setMusicOn(false);
				AudioController.getInstance(MainActivity.this).stopMusic();
			} else {
				btnpausesound.changeAction(R.id.pause_sound);
				GamePreference.getInstance(this).setMusicOn(true);
				GamePreference.getInstance(this).setSoundOn(true);
				AudioController.getInstance(MainActivity.this).playMusic("background", true);
			}
		}
			break;
		// processPause balances the pauseBegin called when pausing.
		case R.id.id_pause_play:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			mGameScene.setPause(false);
			if (mGameScene.getLevel() != null) {
				mGameScene.getLevel().processPause();
			}
			if (GamePreference.getInstance(this).getMusicOn()) {
				AudioController.getInstance(MainActivity.this).resumeMusic();
			}
			playTrailer(R.id.trailer_hide_pausemenu);
			focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
			break;
		// The two trailers play in sequence, because playTrailer queues the second behind the
		// first.
		case R.id.id_all_level_complete_button:
			bPlayUnlockSound = true;
			playTrailer(R.id.trailer_hide_all_level_complete);
			playTrailer(R.id.trailer_show_completemenu);
			break;
		case R.id.id_st_level_complete_button:
			bPlayUnlockSound = true;
			playTrailer(R.id.trailer_hide_st_level_complete);
			playTrailer(R.id.trailer_show_completemenu);
			break;
		// Replays the same level: stops sound 116, slides the complete menu away and resets the
		// level.
		case R.id.id_complete_replay:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			AudioController.getInstance(MainActivity.this).stopSound(116);
			playTrailer(R.id.trailer_move_completemenu);
			focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
			mGameScene.resetLevel();
			break;
		// Returns to the stage's choose-level panel like the pause menu path, but any playNum of
		// 100 or more goes to stage 5.
		case R.id.id_complete_menu:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			AudioController.getInstance(MainActivity.this).stopMusic();
			AudioController.getInstance(MainActivity.this).stopSound(116);
			playTrailer(R.id.trailer_move_completemenu);
			focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
			if (playNum < 25) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_1_panel));
			} else if (playNum < 50) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_2_panel));
			} else if (playNum < 75) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_3_panel));
			} else if (playNum < 100) {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_4_panel));
			} else {
				focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_chooselevel_5_panel));
			}
			switchToMainActivity();
			break;
		// After a level, either loads the next one or, at a stage's last level, goes back to the
		// menu.
		case R.id.id_complete_next:
			mHandler.sendEmptyMessage(SETFEATURE_INVIS);
			bPlayUnlockSound = true;
			AudioController.getInstance(MainActivity.this).stopSound(116);
			playTrailer(R.id.trailer_move_completemenu);
			focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
			int levelnum = mGameScene.getLevel().getLevelNumber();
			// levelnum comes from the level itself; 25, 50, 75, 100 and 125 end a stage. The
			// nested onCommand calls run their own cases in full, including guards and click
			// sounds, so the player ends on the stage select panel.
			if (levelnum == 25 || levelnum == 75 || levelnum == 50 || levelnum == 100 || levelnum == 125) {
				onCommand(R.id.id_complete_menu);
				// The first time stages 1–3 are finished, a stored flag is set and the unlock
				// trailer plays; when it ends, onTrailerEnd calls tvpanel.setUnlockView. Stages 4
				// and 5 get no unlock trailer here.
				if (levelnum == 25) {
					onCommand(R.id.id_chooselevel_1_back);
					if (!GamePreference.getInstance(this).getNormalFirstTouch()) {
						GamePreference.getInstance(this).setNormalFirstTouch();
						playTrailer(R.id.trailer_open_lock);
					}
				} else if (levelnum == 50) {
					onCommand(R.id.id_chooselevel_2_back);
					if (!GamePreference.getInstance(this).getExpertFirstTouch()) {
						GamePreference.getInstance(this).setExpertFirstTouch();
						playTrailer(R.id.trailer_open_lock);
					}
				} else if (levelnum == 75) {
					onCommand(R.id.id_chooselevel_3_back);
					if (!GamePreference.getInstance(this).getInsanceFirstTouch()) {
						GamePreference.getInstance(this).setInsanceFirstTouch();
						playTrailer(R.id.trailer_open_lock);
					}
				} else if (levelnum == 100) {
					onCommand(R.id.id_chooselevel_4_back);
				} else if (levelnum == 125) {
					onCommand(R.id.id_chooselevel_5_back);
				}
				// Runs after the back command has queued its return to stage select.
				tvpanel.turnLeft();
				break;
			} else {
				// Otherwise the scene loads the next level, and playNum advances by one to match.
				mGameScene.getNextLevel();
				playNum++;
			}
			break;
		case R.id.id_complete_panel_rate:
			FlurryAgent.logEvent("Complete Level " + (playNum + 1) + " Rate Button");
			mHandler.sendEmptyMessage(RETEGAME);
			bPlayUnlockSound = true;
			break;
		// Each of the menu transitions below sets its guard before playing its trailer, and the
		// matching branch in onTrailerEnd clears it.
		case R.id.id_mainmenu_help:
			bPlayUnlockSound = true;
			if (bHelpHasPress) {
				return;
			}
			bHelpHasPress = true;
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_help_panel));
			playTrailer(R.id.trailer_mainmenu_to_help);
			break;
		// Sets the two toggle buttons to the stored settings before the options panel slides in.
		case R.id.id_mainmenu_options:
			bPlayUnlockSound = true;
			if (bOptionsHasPress) {
				return;
			}
			bOptionsHasPress = true;
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_options_panel));
			if (GamePreference.getInstance(this).getSoundOn()) {
				btnsoundson.changeAction(R.id.soundon);
			} else {
				btnsoundson.changeAction(R.id.soundoff);
			}
			if (GamePreference.getInstance(this).getMusicOn()) {
				btnmusicon.changeAction(R.id.musicon);
			} else {
				btnmusicon.changeAction(R.id.musicoff);
			}
			playTrailer(R.id.trailer_mainmenu_to_options);
			break;
		// The clock and total cheese count are refreshed before the stage select panel is shown.
		case R.id.id_mainmenu_play:
			bPlayUnlockSound = true;
			if (bPlayHasPress) {
				return;
			}
			bPlayHasPress = true;
			updateClock();
			setTotalCheeseView();
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			playTrailer(R.id.trailer_mainmenu_to_stageselect);
			break;
		case R.id.id_mainmenu_rate:
			FlurryAgent.logEvent("Mainmenu Rate Button");
			mHandler.sendEmptyMessage(RETEGAME);
			bPlayUnlockSound = true;
			break;
		// No click sound for this button; bPlayUnlockSound stays false.
		case R.id.id_feature_game_button:
			FlurryAgent.logEvent("Cheese Tower Feature Game Button");
			gotoFeatureGameMarket();
			break;
		// Each return to the main menu picks a feature game again through setFeatureGame, which
		// may download an image.
		case R.id.id_stage_back:
			bPlayUnlockSound = true;
			if (bStageBackHasPress) {
				return;
			}
			bStageBackHasPress = true;
			playTrailer(R.id.trailer_stageselect_to_mainmenu);
			setFeatureGame();
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_mainmenu_panel));
			break;
		// Back from a level grid to stage select. Stages 1–3 also hide the TV snow view; stages 4
		// and 5 leave it as it is.
		case R.id.id_chooselevel_1_back:
			bPlayUnlockSound = true;
			if (bChoose1BackHasPress) {
				return;
			}
			bChoose1BackHasPress = true;
			mTvSnowView.setVisible(false);
			setTotalCheeseView();
			updateClock();
			playTrailer(R.id.trailer_chooselevel_1_to_stageselect);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			break;
		case R.id.id_chooselevel_2_back:
			bPlayUnlockSound = true;
			if (bChoose2BackHasPress) {
				return;
			}
			bChoose2BackHasPress = true;
			mTvSnowView.setVisible(false);
			setTotalCheeseView();
			updateClock();
			playTrailer(R.id.trailer_chooselevel_2_to_stageselect);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			break;
		case R.id.id_chooselevel_3_back:
			bPlayUnlockSound = true;
			if (bChoose3BackHasPress) {
				return;
			}
			bChoose3BackHasPress = true;
			mTvSnowView.setVisible(false);
			setTotalCheeseView();
			updateClock();
			playTrailer(R.id.trailer_chooselevel_3_to_stageselect);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			break;
		case R.id.id_chooselevel_4_back:
			bPlayUnlockSound = true;
			if (bChoose4BackHasPress) {
				return;
			}
			bChoose4BackHasPress = true;
			setTotalCheeseView();
			updateClock();
			playTrailer(R.id.trailer_chooselevel_4_to_stageselect);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			break;
		case R.id.id_chooselevel_5_back:
			bPlayUnlockSound = true;
			if (bChoose5BackHasPress) {
				return;
			}
			bChoose5BackHasPress = true;
			setTotalCheeseView();
			updateClock();
			playTrailer(R.id.trailer_chooselevel_5_to_stageselect);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_stageselect_panel));
			break;
		// Only the stored setting changes; no audio call is made here.
		case R.id.id_sound_on:
			bPlayUnlockSound = true;
			if (btnsoundson.getAction() == R.id.soundoff) {
				btnsoundson.changeAction(R.id.soundon);
				GamePreference.getInstance(this).setSoundOn(true);
			} else {
				btnsoundson.changeAction(R.id.soundoff);
				GamePreference.getInstance(this).setSoundOn(false);
			}
			break;
		// Unlike sound, the music toggle acts at once, starting or stopping the menu track.
		case R.id.id_music_on:
			bPlayUnlockSound = true;
			if (btnmusicon.getAction() == R.id.musicoff) {
				btnmusicon.changeAction(R.id.musicon);
				GamePreference.getInstance(this).setMusicOn(true);
				AudioController.getInstance(MainActivity.this).playMusic("backgroundmenu", true);
			} else {
				btnmusicon.changeAction(R.id.musicoff);
				GamePreference.getInstance(this).setMusicOn(false);
				AudioController.getInstance(MainActivity.this).stopMusic();
			}
			break;
		// The dialog is shown by mHandler on the main thread.
		case R.id.id_reset_game:
			bPlayUnlockSound = true;
			FlurryAgent.logEvent("Cheese Tower Reset Game");
			mHandler.sendEmptyMessage(RESETGAME_DIALOG);
			break;
		case R.id.id_highscore:
			bPlayUnlockSound = true;
			submitHighscore();
			FlurryAgent.logEvent("Cheese Tower Submit Highscore");
			break;
		case R.id.id_options_back:
			bPlayUnlockSound = true;
			if (bOptionBackHasPress) {
				return;
			}
			bOptionBackHasPress = true;
			playTrailer(R.id.trailer_options_to_mainmenu);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_mainmenu_panel));
			break;
		case R.id.id_help_back:
			bPlayUnlockSound = true;
			if (bHelpBackHasPress) {
				return;
			}
			bHelpBackHasPress = true;
			playTrailer(R.id.trailer_help_to_mainmenu);
			focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_mainmenu_panel));
			break;
		}
		// Sound 107 is the shared click sound, played only when sound is enabled.
		if (bPlayUnlockSound) {
			if (GamePreference.getInstance(this).getSoundOn()) {
				AudioController.getInstance(this).playSound(107, false);
			}
		}
	}

	/**
	 * Submits the stored high score, not the current level's score.
	 */
	private void submitHighscore() {
		int highscore = GamePreference.getInstance(MainActivity.this).getHighScore();
		DoodleHelper.submitScoreAndOpenLeaderBoards(highscore);
	}

	/**
	 * Pairs with DoodleHelper.init in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		DoodleHelper.destory();
	}

	/**
	 * Analytics sessions opened here are closed in onStop.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		DoodleMobile.onStartSession(this, "DOODLEMOBILE_APP_ID");
	}

	/**
	 * Calls reInit on each loading screen that exists; either one is null if its XML was missing
	 * in onLogicThreadReady.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (null != mLoading) {
			mLoading.reInit();
		}
		if (null != mBeginingLoading) {
			mBeginingLoading.reInit();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * bShowGame asks update() to play the mask trailer, and bFirstSetLoading makes the first game
	 * switch replace the initial loading screen with mLoading. The two bFirstPlay flags make the
	 * intro sounds play once per activity instance.
	 */
	private boolean bShowGame = false;
	private boolean bFirstSetLoading = true;
	private boolean bFirstPlayMouseMoveSound = true;
	private boolean bFirstPlayWoodDropSound = true;
	/**
	 * bCanPlayMenuMusic and bCanResumeMusic are consumed by update(); bCanPlayGameMusic is
	 * consumed by onTrailerEnd when the game mask trailer ends.
	 */
	private boolean bCanPlayMenuMusic = true;
	private boolean bCanResumeMusic = false;
	private boolean bCanPlayGameMusic = false;
	/**
	 * Losing focus pauses music at once. Regaining it only sets a flag, so the resume happens on
	 * the next update() frame, which also checks the music setting.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		bWindowFocus = hasFocus;
		if (hasFocus) {
			bCanResumeMusic = true;
		} else {
			AudioController.getInstance(MainActivity.this).pauseMusic();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		DoodleMobile.onEndSession(this);
	    DoodleMobileAnaylise.onStop(this);
	}

	private boolean bfirstcountgametime = true;
	private boolean bfirstshowpromotdialog = true;

	/**
	 * Only the intro video's result is handled. RESULT_OK enters the game scene for the level
	 * onChooseLevel already stored in playNum; any other result leaves the menu as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VIDEO_REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_OK:
				switchToMyScene();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows "stage-level" on the pause panel: playNum 0 gives "1-1", 30 gives "2-6" and 124 gives
	 * "5-25".
	 */
	private void setPauseGameLevelNumber() {
		if (playNum < 25) {
			pausegamelevelnumber.setText("1-" + (playNum + 1));
		} else if (playNum < 50) {
			pausegamelevelnumber.setText("2-" + (playNum - 24));
		} else if (playNum < 75) {
			pausegamelevelnumber.setText("3-" + (playNum - 49));
		} else if (playNum < 100) {
			pausegamelevelnumber.setText("4-" + (playNum - 74));
		} else if (playNum < 125) {
			pausegamelevelnumber.setText("5-" + (playNum - 99));
		}
	}

	/**
	 * Runs from mHandler on the main thread. "Yes" resets stored progress through GamePreference
	 * and switches the TV animation; "No" only dismisses the dialog.
	 */
	private void showResetGameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to reset?\nThis action cannot be undone!");
		builder.setTitle("Reset Game");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GamePreference.getInstance(MainActivity.this).resetGame();
				mainTvAnimation.changeAction(R.id.kids);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * No custom trailer elements; returning null for every name.
	 */
	@Override
	public Trailer onCreateTrailer(String name, IContext context, AttributeSet attrs) {
		return null;
	}

	/**
	 * The only custom trailer controller is the "Sound" element, built as a SoundTrigger.
	 */
	@Override
	public TrailerController onCreateTrailerController(String name, IContext context, AttributeSet attrs) {
		if (name.equals("Sound"))
			return new SoundTrigger(context, attrs, this);

		return null;
	}

	@Override
	public TrailerSet onCreateTrailerSet(String name, IContext context, AttributeSet attrs) {
		return null;
	}

	/**
	 * Called when a trailer finishes. It first reacts to the specific trailer, then starts the
	 * next queued one. Touch interception on the focused panel is lifted only when the queue is
	 * empty.
	 */
	@Override
	protected void onTrailerEnd(Trailer trailer) {
		int trailerid = trailer.getId();
		// The end of any trailer re-enables the pause button.
		bPauseBtnHasPress = false;
		// The first step of the next-level transition unpauses the scene and rebuilds the level.
		if (trailerid == R.id.trailer_getnext_black_flash_first) {
			mGameScene.setPause(false);
			mGameScene.reinitLevel();
		} else if (trailerid == R.id.trailer_show_completemenu) {
			mGameScene.onTrailerEnd(trailerid);
			clickMouseTextView.setVisible(false);
			subtractLifeTextView.setVisible(false);
			mHandler.sendEmptyMessage(SETFEATURE_VIS);
		} else if (trailerid == R.id.trailer_show_pausemenu) {
			bPauseBtnHasPress = false;
			mHandler.sendEmptyMessage(SETFEATURE_VIS);
		} else if (trailerid == R.id.trailer_show_game_maskpanel) {
			if (bCanPlayGameMusic) {
				bCanPlayGameMusic = false;
				if (GamePreference.getInstance(this).getMusicOn()) {
					AudioController.getInstance(this).playMusic("background", true);
				}
			}

			// getPlayNum() % 125 + 1 is 1 only when playNum is 0, the first level of stage 1. The
			// return skips the queue step and touch release below.
			int num = getPlayNum() % LEVEL_NUM + 1;
			if (num == 1) {
				clickMouseTextView.setVisible(true);
				subtractLifeTextView.setVisible(true);
				playTrailer(R.id.trailer_show_teach_catclaw);
				return;
			}
		} else if (trailerid == R.id.trailer_getnext_black_flash_second) {
			int num = getPlayNum() % LEVEL_NUM + 1;
			if (num == 1) {
				clickMouseTextView.setVisible(true);
				subtractLifeTextView.setVisible(true);
				playTrailer(R.id.trailer_show_teach_catclaw);
				return;
			}
		} else if (trailerid == R.id.trailer_show_teach_catclaw) {
			// The catclaw trailer repeats while the world holds exactly 11 bodies, so it keeps
			// showing until that count changes.
			if (mGameScene.getWorld().getBodyCount() == 11) {
				playTrailer(R.id.trailer_show_teach_catclaw);
				return;
			}
		} else if (trailerid == R.id.trailer_mainmenu_to_stageselect) {
			// Each guard is cleared by the end of the trailer its button started, which lets that
			// button work again.
			bPlayHasPress = false;
		} else if (trailerid == R.id.trailer_mainmenu_to_options) {
			bOptionsHasPress = false;
		} else if (trailerid == R.id.trailer_stageselect_to_mainmenu) {
			bStageBackHasPress = false;
		} else if (trailerid == R.id.trailer_help_to_mainmenu) {
			bHelpBackHasPress = false;
		} else if (trailerid == R.id.trailer_mainmenu_to_help) {
			bHelpHasPress = false;
		} else if (trailerid == R.id.trailer_stageselect_to_chooselevel_1) {
			bStageBackHasPress = false;
		} else if (trailerid == R.id.trailer_stageselect_to_chooselevel_2) {
			bStageBackHasPress = false;
		} else if (trailerid == R.id.trailer_stageselect_to_chooselevel_3) {
			bStageBackHasPress = false;
		} else if (trailerid == R.id.trailer_stageselect_to_chooselevel_4) {
			bStageBackHasPress = false;
		} else if (trailerid == R.id.trailer_chooselevel_1_to_stageselect) {
			bChoose1BackHasPress = false;
		} else if (trailerid == R.id.trailer_chooselevel_2_to_stageselect) {
			bChoose2BackHasPress = false;
		} else if (trailerid == R.id.trailer_chooselevel_3_to_stageselect) {
			bChoose3BackHasPress = false;
		} else if (trailerid == R.id.trailer_chooselevel_4_to_stageselect) {
			bChoose4BackHasPress = false;
		} else if (trailerid == R.id.trailer_chooselevel_5_to_stageselect) {
			bChoose5BackHasPress = false;
		} else if (trailerid == R.id.trailer_options_to_mainmenu) {
			bOptionBackHasPress = false;
		} else if (trailerid == R.id.trailer_open_lock) {
			// The TV panel shows its unlocked state once the unlock animation ends.
			tvpanel.setUnlockView();
		} else if (trailerid == R.id.trailer_show_catlaugh) {
			// Sound 119 plays after this trailer only when playNum is 99 and the stored
			// all-levels-complete flag is set.
			if (playNum == 99) {
				if (GamePreference.getInstance(this).getAllLevelCompleteFirst()) {
					if (GamePreference.getInstance(MainActivity.this).getSoundOn()) {
						AudioController.getInstance(MainActivity.this).playSound(119, false);
					}
				}
			}
		}
		// Takes the head entry off the queue, shifts the rest left by one, and starts it from the
		// trailer set saved with it. A trailer queued before a UI switch is therefore still looked
		// up in the set that was current when it was requested, and current_ts is set to that set
		// as well.
		if (pendingTrailerCount != 0) {
			int trailerId = pendingTrailer[0];
			current_ts = pendingTrailerSet[0];
			pendingTrailerCount--;
			for (int i = 0; i < pendingTrailerCount; i++) {
				pendingTrailer[i] = pendingTrailer[i + 1];
				pendingTrailerSet[i] = pendingTrailerSet[i + 1];
			}
			currentTrailer = current_ts.getTrailer(trailerId);
			if (currentTrailer != null) {
				currentTrailer.start();
			}
		} else {
			// With nothing left to play, touches reach the focused panel's children again.
			focusedView.interceptAllTouchEvent = false;
		}

	}

	public Trailer getCurrentTrailer() {
		return currentTrailer;
	}

	/**
	 * Initial main menu state, run once from onLogicThreadReady; the four stage select textures
	 * are activated up front.
	 */
	private void loadGameScene() {
		current_ts = ts_mainmenu;
		focusedView = (UIViewGroup) (ui_mainmenu.findViewById(R.id.id_mainmenu_panel));

		Texture.loadResource(context, R.drawable.stageselect_bg).active();
		Texture.loadResource(context, R.drawable.stageselectelement).active();
		Texture.loadResource(context, R.drawable.stageselectsnow).active();
		Texture.loadResource(context, R.drawable.tv).active();
		switchCurrentUI(ui_mainmenu, null);
		mHandler.sendEmptyMessage(SETFEATURE_VIS);
	}

	/**
	 * Leaves the game scene for the main menu; callers set focusedView first. It frees the level
	 * data, refreshes the level buttons and the five stage totals from stored stars, shows the
	 * overlay view, and asks update() to start the menu music.
	 */
	private void switchToMainActivity() {
		if (mGameScene != null) {
			mGameScene.destoryLevelData();
		}
		mLoading.reInit();
		current_ts = ts_mainmenu;
		switchCurrentUI(ui_mainmenu, null);
		mHandler.sendEmptyMessage(SETFEATURE_VIS);
		setLevelButton();
		setTotalCheese1();
		setTotalCheese2();
		setTotalCheese3();
		setTotalCheese4();
		setTotalCheese5();
		bCanPlayMenuMusic = true;
	}

	/**
	 * Enters the game for the level in playNum. The scene is built once and then reused, with
	 * newLevelData pairing the destoryLevelData called when leaving. The mask trailer is not
	 * played here but on the next update(), through bShowGame.
	 */
	private void switchToMyScene() {
		if (mGameScene == null) {
			mGameScene = new MyScene(context, ui_game, this);
		} else {
			mGameScene.newLevelData();
		}

		// The first switch replaces the beginning loading screen with mLoading; later switches
		// keep it.
		if (bFirstSetLoading) {
			bFirstSetLoading = false;
			setLoading(mLoading);
		}
		AudioController.getInstance(MainActivity.this).stopMusic();
		bCanPlayGameMusic = true;
		if (null != mLoading) {
			mLoading.reInit();
		}

		current_ts = ts_game;
		focusedView = (UIViewGroup) (ui_game.findViewById(R.id.id_game_all));
		switchCurrentUI(ui_game, mGameScene);
		mHandler.sendEmptyMessage(SETFEATURE_INVIS);
		bShowGame = true;
	}

	/**
	 * Runs one trailer at a time. While one plays, the id is queued together with the current
	 * trailer set for onTrailerEnd; when the queue is full, the request is dropped silently. An id
	 * missing from current_ts leaves currentTrailer null, so nothing plays and the next request
	 * starts immediately.
	 */
	public void playTrailer(int trailerId) {
		if (currentTrailer != null) {
			if (pendingTrailerCount <= 19) // the queue holds at most 20 trailers
			{
				pendingTrailerSet[pendingTrailerCount] = current_ts;
				pendingTrailer[pendingTrailerCount++] = trailerId;
			}
		} else {
			if (current_ts != null) {
				currentTrailer = current_ts.getTrailer(trailerId);
			}
			if (currentTrailer != null) {
				currentTrailer.start();
			}
		}

	}

	/**
	 * Parallel queue arrays: index 0 is the next trailer to play, and pendingTrailerCount is the
	 * number of entries filled.
	 */
	int pendingTrailer[] = new int[20];
	int pendingTrailerCount = 0;
	TrailerSet pendingTrailerSet[] = new TrailerSet[20];
	/**
	 * The shadows are found by resource name, "mouseshadow1" to "mouseshadow5", so the layout must
	 * define all five ids.
	 */
	private void initMouseShadow() {
		for (int i = 0; i < 5; i++) {
			int id = this.getResources().getIdentifier("mouseshadow" + (i + 1), "id", this.getPackageName());
			mouseshadow[i] = (AnimationView) ui_mainmenu.findViewById(id);
			lpmouseshadow[i] = mouseshadow[i].getLayoutParams();
			// Starting x values are -962, -801, -640, -479 and -318, spaced 161 apart.
			lpmouseshadow[i].rx = (i - 2) * 161 - 640;
			mouseshadow[i].setLayoutParams(lpmouseshadow[i]);
		}
	}

	AnimationView mouseshadow[] = new AnimationView[5];
	LayoutParams lpmouseshadow[] = new LayoutParams[5];

	/**
	 * Moves the intro pieces off their layout spots so updateCheeseAndMouse can animate them in:
	 * cheese up 600, mouse 435 right and 85 up, tower up 160 and hidden until its fade-in.
	 */
	private void initCheeseAndMouse() {
		cheese = (AnimationView) ui_mainmenu.findViewById(R.id.cheese);
		tower = (AnimationView) ui_mainmenu.findViewById(R.id.tower);
		mouse = (AnimationView) ui_mainmenu.findViewById(R.id.mouse);
		lpmouse = mouse.getLayoutParams();
		lptower = tower.getLayoutParams();
		lpcheese = cheese.getLayoutParams();
		lptower.ry -= 160;
		lpcheese.ry -= 600;
		lpmouse.ry -= 85;
		lpmouse.rx += 435;
		tower.setVisible(false);
		mouse.setLayoutParams(lpmouse);
		tower.setLayoutParams(lptower);
		cheese.setLayoutParams(lpcheese);
	}

	/**
	 * Looks up every button in both trees and registers this activity as its touch handler, so
	 * releases reach onChooseLevel and onCommand. It relies on the featureGameButton and
	 * featureGameIcon found by initLight.
	 */
	private void initButton() {
		btnoptions = (Button) ui_mainmenu.findViewById(R.id.id_mainmenu_options);
		btnhelp = (Button) ui_mainmenu.findViewById(R.id.id_mainmenu_help);
		btnplay = (Button) ui_mainmenu.findViewById(R.id.id_mainmenu_play);
		btnrate = (Button) ui_mainmenu.findViewById(R.id.id_mainmenu_rate);
		btnfeatured = (Button) ui_mainmenu.findViewById(R.id.id_feature_game_button);
		btnstageback = (Button) ui_mainmenu.findViewById(R.id.id_stage_back);
		btnhelpback = (Button) ui_mainmenu.findViewById(R.id.id_help_back);
		btnchooselevel1back = (Button) ui_mainmenu.findViewById(R.id.id_chooselevel_1_back);
		btnchooselevel2back = (Button) ui_mainmenu.findViewById(R.id.id_chooselevel_2_back);
		btnchooselevel3back = (Button) ui_mainmenu.findViewById(R.id.id_chooselevel_3_back);
		btnchooselevel4back = (Button) ui_mainmenu.findViewById(R.id.id_chooselevel_4_back);
		btnchooselevel5back = (Button) ui_mainmenu.findViewById(R.id.id_chooselevel_5_back);
		btnoptionsback = (Button) ui_mainmenu.findViewById(R.id.id_options_back);
		btnsoundson = (Button) ui_mainmenu.findViewById(R.id.id_sound_on);
		btnmusicon = (Button) ui_mainmenu.findViewById(R.id.id_music_on);
		btnresetgame = (Button) ui_mainmenu.findViewById(R.id.id_reset_game);
		btnsubmithighscore = (Button) ui_mainmenu.findViewById(R.id.id_highscore);
		btnpause = (Button) ui_game.findViewById(R.id.id_pausebutton);
		btnpauseplay = (Button) ui_game.findViewById(R.id.id_pause_play);
		btnpausereplay = (Button) ui_game.findViewById(R.id.id_pause_replay);
		btnpausemenu = (Button) ui_game.findViewById(R.id.id_pause_menu);
		btnpausesound = (Button) ui_game.findViewById(R.id.id_pause_sound);
		btncmprate = (Button) ui_game.findViewById(R.id.id_complete_panel_rate);
		btncpmenu = (Button) ui_game.findViewById(R.id.id_complete_menu);
		btncpreplay = (Button) ui_game.findViewById(R.id.id_complete_replay);
		btncpnext = (Button) ui_game.findViewById(R.id.id_complete_next);
		btnAllLevelComplete = (Button) ui_game.findViewById(R.id.id_all_level_complete_button);
		btnStLevelComplete = (Button) ui_game.findViewById(R.id.id_st_level_complete_button);

		btnmusicon.setTouchHandler(this);
		btnsoundson.setTouchHandler(this);
		btnresetgame.setTouchHandler(this);
		btnsubmithighscore.setTouchHandler(this);
		btnAllLevelComplete.setTouchHandler(this);
		btnStLevelComplete.setTouchHandler(this);
		btncpmenu.setTouchHandler(this);
		btncpreplay.setTouchHandler(this);
		btncpnext.setTouchHandler(this);
		btnoptionsback.setTouchHandler(this);
		btnpauseplay.setTouchHandler(this);
		btnpausereplay.setTouchHandler(this);
		btnpausemenu.setTouchHandler(this);
		btnpausesound.setTouchHandler(this);
		btnpause.setTouchHandler(this);

		btnoptions.setTouchHandler(this);
		btnhelp.setTouchHandler(this);
		btnplay.setTouchHandler(this);
		btnrate.setTouchHandler(this);
		btncmprate.setTouchHandler(this);
		btnstageback.setTouchHandler(this);
		btnhelpback.setTouchHandler(this);
		btnchooselevel1back.setTouchHandler(this);
		btnchooselevel2back.setTouchHandler(this);
		btnchooselevel3back.setTouchHandler(this);
		btnchooselevel4back.setTouchHandler(this);
		btnchooselevel5back.setTouchHandler(this);
		featureGameButton.setTouchHandler(this);
		lpplay = btnplay.getLayoutParams();
		lpoptions = btnoptions.getLayoutParams();
		lphelp = btnhelp.getLayoutParams();
		lpfeatured = btnfeatured.getLayoutParams();
		lpfeatureicon = featureGameIcon.getLayoutParams();
		// These offsets push the four main menu buttons below their resting place for
		// updateButton's slide-in. The feature icon starts level with the featured button, and
		// updateButton keeps it 4 higher from the first step.
		lpplay.ry += 450;
		lpoptions.ry += 610;
		lpfeatured.ry += 910;
		lphelp.ry += 750;
		lpfeatureicon.ry = lpfeatured.ry;
		btnplay.setLayoutParams(lpplay);
		btnoptions.setLayoutParams(lpoptions);
		btnhelp.setLayoutParams(lphelp);
		btnfeatured.setLayoutParams(lpfeatured);
		featureGameIcon.setLayoutParams(lpfeatureicon);
		// The rate button starts transparent and fades in during the slide.
		btnrate.setAlpha(0.0f);
	}

	/**
	 * Looks up the light views, and also the hint, first-turn and feature views that initButton
	 * and setFeatureGame use later.
	 */
	private void initLight() {
		shadow = (ImageView) ui_mainmenu.findViewById(R.id.mainmenushadow);
		selectstageshadow = (ImageView) ui_mainmenu.findViewById(R.id.id_selectstageshadow);
		choose1shadow = (ImageView) ui_mainmenu.findViewById(R.id.id_choose_1_shadow);
		choose2shadow = (ImageView) ui_mainmenu.findViewById(R.id.id_choose_2_shadow);
		choose3shadow = (ImageView) ui_mainmenu.findViewById(R.id.id_choose_3_shadow);
		choose4shadow = (ImageView) ui_mainmenu.findViewById(R.id.id_choose_4_shadow);
		choose5shadow = (ImageView) ui_mainmenu.findViewById(R.id.id_choose_5_shadow);
		clickMouseTextView = (ImageView) ui_game.findViewById(R.id.id_click_mouse_text);
		subtractLifeTextView = (ImageView) ui_game.findViewById(R.id.id_subtract_life_text);
		firstTurnLeftView = (ImageView) ui_mainmenu.findViewById(R.id.id_stage_teach_text);
		featureGameIcon = (ImageView) ui_mainmenu.findViewById(R.id.id_feature_game_image);
		featureGameButton = (Button) ui_mainmenu.findViewById(R.id.id_feature_game_button);
		// The turn-left hint stays hidden once getFirstTurnLeft() returns true.
		if (GamePreference.getInstance(this).getFirstTurnLeft()) {
			firstTurnLeftView.setVisible(false);
		}
	}

	/**
	 * Picks a promoted game and loads its icon: from the embedded image bytes if present,
	 * otherwise from a download through FetchManager on the calling thread. The previous bitmap is
	 * recycled first, and the single ITexture is re-pointed and marked for reload. With no game,
	 * or bytes that fail to decode, the icon keeps its earlier texture.
	 */
	private void setFeatureGame() {
		featureGame = FeatureGamesFactory.getOneGame(this);
		if (featureGame != null) {
			DoodleMobileAnaylise.logEvent(16, featureGame.mGameName, "Appear", " main menu", false);
			FlurryAgent.onEvent(featureGame.mGameName + " appear " + " main menu");
		}
		if (featureGame != null) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
			if (featureGame.mImage != null) {
				bitmap = BitmapFactory.decodeByteArray(featureGame.mImage, 0, featureGame.mImage.length);
			} else {
				byte[] b = FetchManager.getImageFromNet(featureGame.mImageuri);
				if (null != b) {
					bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			}
			if (bitmap != null) {
				if (itexture == null) {
					itexture = new ITexture(bitmap);
				} else {
					itexture.setBitmap(bitmap);
				}
				itexture.needReload();
				featureGameIcon.setTexture(itexture);
			}
		}
		// Activated whether or not a new image was loaded.
		featureGameIcon.getTexture().active();
	}

	public void setFirstTurnLeftViewVisible(boolean b) {
		if (firstTurnLeftView != null) {
			firstTurnLeftView.setVisible(b);
		}
	}

	/**
	 * Since falling increases ry, the ten -1 steps lift the cheese 10 after landing and the ten +1
	 * steps settle it back.
	 */
	private void initCheeseVelocityY() {
		for (int i = 0; i < LENY / 2; i++) {
			cheesevelocityy[i] = -1;
		}
		for (int i = LENY / 2; i < LENY; i++) {
			cheesevelocityy[i] = 1;
		}
	}

	private void initClock() {
		hourview = (AnimationView) ui_mainmenu.findViewById(R.id.hourhand);
		minuteview = (AnimationView) ui_mainmenu.findViewById(R.id.minutehand);
		lphour = hourview.getLayoutParams();
		lpminute = minuteview.getLayoutParams();
		setTwelve();
	}

	/**
	 * Shows the total stars across all levels on stage select. The first 100 levels give count and
	 * stage 5's 25 levels give countluck, but only count decides the text position by its digit
	 * count. The trophy shows at 300 or more, the maximum for 100 levels at 3 each, and the luck
	 * icon at 75, stage 5's maximum. Example: count 57 and countluck 12 give rx 155 and 210 and
	 * the text "69".
	 */
	private void setTotalCheeseView() {
		int[] levelstar = GamePreference.getInstance(this).getLevelStar();
		int count = 0;
		for (int i = 0; i < 100; i++) {
			count += levelstar[i];
		}
		if (count < 10) {
			totalcheese.getLayoutParams().rx = 150;
			mHaveGotCheese.getLayoutParams().rx = 195;
		} else if (count < 100) {
			totalcheese.getLayoutParams().rx = 155;
			mHaveGotCheese.getLayoutParams().rx = 210;
		} else {
			totalcheese.getLayoutParams().rx = 165;
			mHaveGotCheese.getLayoutParams().rx = 220;
		}

		if (count >= 300) {
			mTrophyView.setVisible(true);
		} else {
			mTrophyView.setVisible(false);
		}
		int countluck = 0;
		for (int i = 100; i < 125; i++) {
			countluck += levelstar[i];
		}
		if (countluck >= 75) {
			mLuckView.setVisible(true);
		} else {
			mLuckView.setVisible(false);
		}
		totalcheese.setText("" + (count + countluck));
	}

	/**
	 * Per-stage star totals out of 75 (25 levels × 3); stage 5 covers indices 100–124, and stages
	 * 1–4 cover 25 each starting from 0.
	 */
	public void setTotalCheese5() {
		int total = 0;
		for (int i = 100; i < 125; i++) {
			total += GamePreference.getInstance(this).getIndexLevelStar(i);
		}
		totalcheese5.setText(total + "/75");
	}

	public void setTotalCheese1() {
		int total = 0;
		for (int i = 0; i < 25; i++) {
			total += GamePreference.getInstance(this).getIndexLevelStar(i);
		}
		totalcheese1.setText(total + "/75");
	}

	public void setTotalCheese2() {
		int total = 0;
		for (int i = 25; i < 50; i++) {
			total += GamePreference.getInstance(this).getIndexLevelStar(i);
		}
		totalcheese2.setText(total + "/75");
	}

	public void setTotalCheese3() {
		int total = 0;
		for (int i = 50; i < 75; i++) {
			total += GamePreference.getInstance(this).getIndexLevelStar(i);
		}
		totalcheese3.setText(total + "/75");
	}

	public void setTotalCheese4() {
		int total = 0;
		for (int i = 75; i < 100; i++) {
			total += GamePreference.getInstance(this).getIndexLevelStar(i);
		}
		totalcheese4.setText(total + "/75");
	}

	TextView totalcheese;
	TextView totalcheese1;
	TextView totalcheese2;
	TextView totalcheese3;
	TextView totalcheese4;
	TextView totalcheese5;

	private void initTotalCheeseView() {
		totalcheese = (TextView) ui_mainmenu.findViewById(R.id.id_total_cheese);
		mHaveGotCheese = (AnimationView) ui_mainmenu.findViewById(R.id.id_have_got_cheese);
		totalcheese1 = (TextView) ui_mainmenu.findViewById(R.id.id_stage1_total_cheese);
		totalcheese2 = (TextView) ui_mainmenu.findViewById(R.id.id_stage2_total_cheese);
		totalcheese3 = (TextView) ui_mainmenu.findViewById(R.id.id_stage3_total_cheese);
		totalcheese4 = (TextView) ui_mainmenu.findViewById(R.id.id_stage4_total_cheese);
		totalcheese5 = (TextView) ui_mainmenu.findViewById(R.id.id_stage5_total_cheese);
		mTrophyView = (AnimationView) ui_mainmenu.findViewById(R.id.id_trophy);
		mLuckView = (AnimationView) ui_mainmenu.findViewById(R.id.id_luck);
		mTvSnowView = (AnimationView) ui_mainmenu.findViewById(R.id.tv_snow);
		mainTvAnimation = (AnimationView) ui_mainmenu.findViewById(R.id.tvanimation);
		pausegamelevelnumber = (TextView) ui_game.findViewById(R.id.id_game_level_number);
	}

	private void initSignalView() {
		signalview = (AnimationView) ui_mainmenu.findViewById(R.id.id_signal);
	}

	/**
	 * Base twelve o'clock position for both hands, (-133, -296); updateClock adds its offsets to
	 * it.
	 */
	private void setTwelve() {
		lphour.ry = -296;
		lphour.rx = -133;
		lpminute.rx = -133;
		lpminute.ry = -296;
	}

	public UIView getUIMainmenuzView() {
		return ui_mainmenu;
	}

	/**
	 * Repeat guards for the menu transitions; each is set when its button starts a trailer and
	 * cleared when that trailer ends, in onTrailerEnd.
	 */
	private boolean bPlayHasPress = false;
	private boolean bOptionsHasPress = false;
	private boolean bHelpHasPress = false;
	private boolean bStageBackHasPress = false;
	private boolean bChoose1BackHasPress = false;
	private boolean bChoose2BackHasPress = false;
	private boolean bChoose3BackHasPress = false;
	private boolean bChoose4BackHasPress = false;
	private boolean bChoose5BackHasPress = false;
	private boolean bOptionBackHasPress = false;
	private boolean bHelpBackHasPress = false;
	/**
	 * Finds the level button with the same id by linear search and scales it; other buttons match
	 * none, and nothing changes.
	 */
	private void setScaleChooseButton(Button button, float scale) {
		for (int i = 0; i < LEVEL_NUM; i++) {
			if (button.getId() == levelButton[i].getId()) {
				levelButton[i].setScale(scale);
				break;
			}
		}
	}

	/**
	 * Press feedback: the pressed button grows to 1.1, and the feature icon also moves 11 left
	 * while enlarged, which release undoes. Buttons without a case, including the level buttons
	 * and the rate buttons, go through setScaleChooseButton.
	 */
	@Override
	public void onButtonTouchDown(Button button) {
		switch (button.getId()) {
		case R.id.id_pausebutton:
			btnpause.setScale(1.1f);
			break;
		case R.id.id_pause_menu:
			btnpausemenu.setScale(1.1f);
			break;
		case R.id.id_pause_replay:
			btnpausereplay.setScale(1.1f);
			break;
		case R.id.id_pause_sound:
			btnpausesound.setScale(1.1f);
			break;
		case R.id.id_pause_play:
			btnpauseplay.setScale(1.1f);
			break;
		case R.id.id_complete_replay:
			btncpreplay.setScale(1.1f);
			break;
		case R.id.id_complete_menu:
			btncpmenu.setScale(1.1f);
			break;
		case R.id.id_complete_next:
			btncpnext.setScale(1.1f);
			break;

		case R.id.id_mainmenu_help:
			btnhelp.setScale(1.1f);
			break;
		case R.id.id_mainmenu_options:
			btnoptions.setScale(1.1f);
			break;
		case R.id.id_mainmenu_play:
			btnplay.setScale(1.1f);
			break;
		case R.id.id_feature_game_button:
			btnfeatured.setScale(1.1f);
			lpfeatureicon = featureGameIcon.getLayoutParams();
			lpfeatureicon.rx -= 11;
			featureGameIcon.setLayoutParams(lpfeatureicon);
			featureGameIcon.setScale(1.1f);
			break;
		case R.id.id_chooselevel_1_back:
			btnchooselevel1back.setScale(1.1f);
			break;
		case R.id.id_chooselevel_2_back:
			btnchooselevel2back.setScale(1.1f);
			break;
		case R.id.id_chooselevel_3_back:
			btnchooselevel3back.setScale(1.1f);
			break;
		case R.id.id_chooselevel_4_back:
			btnchooselevel4back.setScale(1.1f);
			break;
		case R.id.id_chooselevel_5_back:
			btnchooselevel5back.setScale(1.1f);
			break;
		case R.id.id_sound_on:
			btnsoundson.setScale(1.1f);
			break;
		case R.id.id_music_on:
			btnmusicon.setScale(1.1f);
			break;
		case R.id.id_reset_game:
			btnresetgame.setScale(1.1f);
			break;
		case R.id.id_highscore:
			btnsubmithighscore.setScale(1.1f);
			break;
		case R.id.id_options_back:
			btnoptionsback.setScale(1.1f);
			break;
		case R.id.id_help_back:
			btnhelpback.setScale(1.1f);
			break;
		default:
			setScaleChooseButton(button, 1.1f);
			break;
		}
	}

	@Override
	public void onButtonTouchMove(Button button) {
	}

	/**
	 * Restores the scale, then passes every released button to both onChooseLevel and onCommand; a
	 * level button matches a level in the first, and other buttons match a command in the second.
	 */
	@Override
	public void onButtonTouchUp(Button button) {
		switch (button.getId()) {
		case R.id.id_pausebutton:
			btnpause.setScale(1.0f);
			break;
		case R.id.id_pause_menu:
			btnpausemenu.setScale(1.0f);
			break;
		case R.id.id_pause_replay:
			btnpausereplay.setScale(1.0f);
			break;
		case R.id.id_pause_sound:
			btnpausesound.setScale(1.0f);
			break;
		case R.id.id_pause_play:
			btnpauseplay.setScale(1.0f);
			break;
		case R.id.id_complete_replay:
			btncpreplay.setScale(1.0f);
			break;
		case R.id.id_complete_menu:
			btncpmenu.setScale(1.0f);
			break;
		case R.id.id_complete_next:
			btncpnext.setScale(1.0f);
			break;
		case R.id.id_mainmenu_help:
			btnhelp.setScale(1.0f);
			break;
		case R.id.id_mainmenu_options:
			btnoptions.setScale(1.0f);
			break;
		case R.id.id_mainmenu_play:
			btnplay.setScale(1.0f);
			break;
		case R.id.id_feature_game_button:
			btnfeatured.setScale(1.0f);
			lpfeatureicon = featureGameIcon.getLayoutParams();
			lpfeatureicon.rx += 11;
			featureGameIcon.setLayoutParams(lpfeatureicon);
			featureGameIcon.setScale(1.0f);
			break;
		case R.id.id_chooselevel_1_back:
			btnchooselevel1back.setScale(1.0f);
			break;
		case R.id.id_chooselevel_2_back:
			btnchooselevel2back.setScale(1.0f);
			break;
		case R.id.id_chooselevel_3_back:
			btnchooselevel3back.setScale(1.0f);
			break;
		case R.id.id_chooselevel_4_back:
			btnchooselevel4back.setScale(1.0f);
			break;
		case R.id.id_chooselevel_5_back:
			btnchooselevel5back.setScale(1.0f);
			break;
		case R.id.id_sound_on:
			btnsoundson.setScale(1.0f);
			break;
		case R.id.id_music_on:
			btnmusicon.setScale(1.0f);
			break;
		case R.id.id_reset_game:
			btnresetgame.setScale(1.0f);
			break;
		case R.id.id_highscore:
			btnsubmithighscore.setScale(1.0f);
			break;
		case R.id.id_options_back:
			btnoptionsback.setScale(1.0f);
			break;
		case R.id.id_help_back:
			btnhelpback.setScale(1.0f);
			break;
		// Unlisted buttons also reset the four main menu buttons to 1.0.
		default:
			btnplay.setScale(1.0f);
			btnoptions.setScale(1.0f);
			btnhelp.setScale(1.0f);
			btnfeatured.setScale(1.0f);
			setScaleChooseButton(button, 1.0f);
			break;
		}
		onChooseLevel(button);
		onCommand(button.getId());
	}

	/**
	 * Raw touches are ignored; input arrives through the Button callbacks.
	 */
	@Override
	public void onTouchEvent(MotionHelper event) {

	}

	public Panel getGamePanel() {
		return (Panel) ui_game.findViewById(R.id.id_game_all);
	}

	/**
	 * Three cheese views per level; level i's are at i*3 to i*3+2.
	 */
	Button levelButton[] = new Button[LEVEL_NUM];
	TextView levelnumber[] = new TextView[LEVEL_NUM];
	AnimationView levelcheese[] = new AnimationView[LEVEL_NUM * 3];
	LayoutParams lplevel[] = new LayoutParams[100];

	/**
	 * Builds one small panel per level, holding a lock-icon button, its in-stage number and three
	 * cheese icons. The panels are placed in 5×5 grids, one grid per stage panel, and
	 * setLevelButton then applies stored progress.
	 */
	private void initLevelView() {
		Animation chooseanimation = Animation.loadResource(context, R.drawable.a_chooselevel);
		Font font = Font.loadResource(context, R.drawable.a_levelnumber);
		Font fontdouble = Font.loadResource(context, R.drawable.a_levelnumberdouble);
		// Level button ids are 1234500 + i, which setScaleChooseButton and onChooseLevel map back
		// to i by searching.
		int id = 1234500;
		Panel levelpanel_1 = (Panel) ui_mainmenu.findViewById(R.id.id_chooselevel_1_panel);
		Panel levelpanel_2 = (Panel) ui_mainmenu.findViewById(R.id.id_chooselevel_2_panel);
		Panel levelpanel_3 = (Panel) ui_mainmenu.findViewById(R.id.id_chooselevel_3_panel);
		Panel levelpanel_4 = (Panel) ui_mainmenu.findViewById(R.id.id_chooselevel_4_panel);
		Panel levelpanel_5 = (Panel) ui_mainmenu.findViewById(R.id.id_chooselevel_5_panel);
		for (int i = 0; i < LEVEL_NUM; i++) {
			Panel panel = new Panel(context);
			LayoutParams lp = new LayoutParams();
			lp.rx = 0;
			lp.ry = 0;
			lp.width = 72;
			lp.height = 64;
			levelButton[i] = new Button(context, chooseanimation, R.id.lockicon, -1, -1, -1);
			levelButton[i].setId(id + i);
			levelButton[i].setLayoutParams(lp);
			levelButton[i].setTouchHandler(this);
			panel.addView(levelButton[i]);
			// In-stage numbers of 10 and above use the double-digit font: i = 33 gives 33 % 25 + 1
			// = 9 (single digit), and i = 34 gives 10 (double).
			if ((i % 25 + 1) / 10 > 0) {
				levelnumber[i] = new TextView(context, fontdouble, 3);
			} else {
				levelnumber[i] = new TextView(context, font, 3);
			}
			if (i < 25) {
				levelnumber[i].setText("" + (i + 1));
			} else if (i < 50) {
				levelnumber[i].setText("" + (i - 24));
			} else if (i < 75) {
				levelnumber[i].setText("" + (i - 49));
			} else if (i < 100) {
				levelnumber[i].setText("" + (i - 74));
			} else if (i < 125) {
				levelnumber[i].setText("" + (i - 99));
			}
			levelnumber[i].setLayoutParams(lp);
			panel.addView(levelnumber[i]);
			// The cheese icons sit at x 13, 23 and 33 and y 20, scaled to 0.8.
			for (int j = 0; j < 3; j++) {
				LayoutParams lp1 = new LayoutParams();
				lp1.rx = j * 10 + 13;
				lp1.ry = 20;
				levelcheese[i * 3 + j] = new AnimationView(context, chooseanimation);
				levelcheese[i * 3 + j].changeAction(R.id.cheeseicon);
				levelcheese[i * 3 + j].setLayoutParams(lp1);
				levelcheese[i * 3 + j].setScale(0.8f);
				panel.addView(levelcheese[i * 3 + j]);
			}
			LayoutParams lp1 = new LayoutParams();
			// Grid cell: the column, i % 5, steps 94 from -187, and the row, i / 5, steps 101 from
			// -222 within the stage; for example, i = 7 sits at (1, -121).
			if (i < 25) {
				lp1.rx = (i % 5) * 94 - 187;
				lp1.ry = (i / 5) * 101 - 222;
				levelpanel_1.addView(panel);
			} else if (i < 50) {
				lp1.rx = ((i - 25) % 5) * 94 - 187;
				lp1.ry = ((i - 25) / 5) * 101 - 222;
				levelpanel_2.addView(panel);
			} else if (i < 75) {
				lp1.rx = ((i - 50) % 5) * 94 - 187;
				lp1.ry = ((i - 50) / 5) * 101 - 222;
				levelpanel_3.addView(panel);
			} else if (i < 100) {
				lp1.rx = ((i - 75) % 5) * 94 - 187;
				lp1.ry = ((i - 75) / 5) * 101 - 222;
				levelpanel_4.addView(panel);
			} else if (i < 125) {
				lp1.rx = ((i - 100) % 5) * 94 - 187;
				lp1.ry = ((i - 100) / 5) * 101 - 222;
				levelpanel_5.addView(panel);
			}

			panel.setLayoutParams(lp1);

		}
		setLevelButton();
	}

	/**
	 * Applies stored stars to the grids. A starred level shows its stage icon, number and one
	 * cheese per star. Unstarred levels are locked and bare, except the first unstarred one in
	 * each stage, which is opened with its icon and number but no cheese.
	 */
	public void setLevelButton() {
		levelstar = GamePreference.getInstance(this).getLevelStar();
		int currentLevelNum1 = LEVEL_NUM;
		int currentLevelNum2 = LEVEL_NUM;
		int currentLevelNum3 = LEVEL_NUM;
		int currentLevelNum4 = LEVEL_NUM;
		int currentLevelNum5 = LEVEL_NUM;
		boolean bFirst1 = true;
		boolean bFirst2 = true;
		boolean bFirst3 = true;
		boolean bFirst4 = true;
		boolean bFirst5 = true;
		for (int i = 0; i < LEVEL_NUM; i++) {
			if (levelstar[i] > 0) {
				if (i < 25) {
					levelButton[i].changeAction(R.id.stage1icon);
				} else if (i < 50) {
					levelButton[i].changeAction(R.id.stage2icon);
				} else if (i < 75) {
					levelButton[i].changeAction(R.id.stage3icon);
				} else if (i < 100) {
					levelButton[i].changeAction(R.id.stage4icon);
				} else if (i < 125) {
					levelButton[i].changeAction(R.id.stage5icon);
				}
				levelnumber[i].setVisible(true);
				// One star shows index i*3+2, two stars add i*3+1, and three add i*3.
				levelcheese[i * 3 + 2].setVisible(true);
				if (levelstar[i] > 1) {
					levelcheese[i * 3 + 1].setVisible(true);
					if (levelstar[i] > 2) {
						levelcheese[i * 3].setVisible(true);
					} else {
						levelcheese[i * 3].setVisible(false);
					}
				} else {
					levelcheese[i * 3 + 1].setVisible(false);
					levelcheese[i * 3].setVisible(false);
				}
			} else {
				// The first unstarred index in each stage is remembered; a stage with every level
				// starred keeps 125, and the checks below skip it.
				if (i < 25) {
					if (bFirst1) {
						bFirst1 = false;
						currentLevelNum1 = i;
					}
				} else if (i < 50) {
					if (bFirst2) {
						bFirst2 = false;
						currentLevelNum2 = i;
					}
				} else if (i < 75) {
					if (bFirst3) {
						bFirst3 = false;
						currentLevelNum3 = i;
					}
				} else if (i < 100) {
					if (bFirst4) {
						bFirst4 = false;
						currentLevelNum4 = i;
					}
				} else if (i < 125) {
					if (bFirst5) {
						bFirst5 = false;
						currentLevelNum5 = i;
					}
				}
				levelButton[i].changeAction(R.id.lockicon);
				levelnumber[i].setVisible(false);
				for (int j = 0; j < 3; j++) {
					levelcheese[i * 3 + j].setVisible(false);
				}
			}
		}
		// Example: stage 1 stars of 3, 2, 0, 0 and so on show cheeses on levels 0 and 1, open
		// level 2, and leave 3–24 locked.
		if (currentLevelNum1 < 25) {
			levelButton[currentLevelNum1].changeAction(R.id.stage1icon);
			levelnumber[currentLevelNum1].setVisible(true);
		}
		if (currentLevelNum2 < 50) {
			levelButton[currentLevelNum2].changeAction(R.id.stage2icon);
			levelnumber[currentLevelNum2].setVisible(true);
		}
		if (currentLevelNum3 < 75) {
			levelButton[currentLevelNum3].changeAction(R.id.stage3icon);
			levelnumber[currentLevelNum3].setVisible(true);
		}
		if (currentLevelNum4 < 100) {
			levelButton[currentLevelNum4].changeAction(R.id.stage4icon);
			levelnumber[currentLevelNum4].setVisible(true);
		}
		if (currentLevelNum5 < 125) {
			levelButton[currentLevelNum5].changeAction(R.id.stage5icon);
			levelnumber[currentLevelNum5].setVisible(true);
		}
	}

	int levelstar[] = new int[LEVEL_NUM];

	/**
	 * Static, so it can be read without an activity reference; onTrailerEnd uses it for the
	 * first-level check.
	 */
	public static int getPlayNum() {
		return playNum;
	}

	/**
	 * Handles a level button release. It sets the stage's loading image, then starts the level if
	 * allowed. The first level of each stage is always allowed; any other level needs at least one
	 * star on the previous index, otherwise sound 118 plays and nothing starts.
	 */
	private void onChooseLevel(Button button) {
		for (int i = 0; i < LEVEL_NUM; i++) {
			if (button.getId() == levelButton[i].getId()) {
				if (i < 25) {
					setLoadingImage1();
				} else if (i < 50) {
					setLoadingImage2();
				} else if (i < 75) {
					setLoadingImage3();
				} else if (i < 100) {
					setLoadingImage4();
				} else if (i < 125) {
					setLoadingImage5();
				}
				if (i == 0 || i == 25 || i == 50 || i == 75 || i == 100) {
					if (GamePreference.getInstance(this).getSoundOn()) {
						AudioController.getInstance(MainActivity.this).playSound(107, false);
					}
					playNum = i;
					// playNum is stored before the video, so onActivityResult enters the right
					// level; only index 0 plays the intro video instead of entering the scene
					// directly.
					if (i == 0) {
						AudioController.getInstance(MainActivity.this).stopMusic();
						mHandler.sendEmptyMessage(PLAY_VIDEOVIEW);
					} else {
						switchToMyScene();
					}
					return;
				} else if (GamePreference.getInstance(this).getIndexLevelStar(i - 1) <= 0) {
					if (GamePreference.getInstance(this).getSoundOn()) {
						AudioController.getInstance(MainActivity.this).playSound(118, false);
					}
					return;
				} else {
					if (GamePreference.getInstance(this).getSoundOn()) {
						AudioController.getInstance(MainActivity.this).playSound(107, false);
					}
					playNum = i;
					switchToMyScene();
					return;
				}
			}
		}
	}

	/**
	 * Inflates an Android layout and adds it over the whole window, on top of the GL content;
	 * mHandler's SETFEATURE messages toggle its visibility.
	 */
	private void initFeaturedView() {
		View v = getLayoutInflater().inflate(R.layout.dr_admob, null);
		addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		featuredView = v;
	}

}
