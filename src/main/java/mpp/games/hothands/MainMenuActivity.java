/*
 * Runs the launcher screen. The activity sets up the shared storage, sound and vibration
 * singletons, then shows a MainMenuPanel that draws and animates the logo, the menu buttons and
 * the options, high score and rate submenus. The activity's lifecycle drives the panel: onResume
 * starts music if storage allows it and shows the buttons again, and onStop releases the panel's
 * bitmaps. Opening a submenu or starting the game hides the buttons and freezes the logo hand's
 * bobbing, and each submenu's onMenuHide brings them back. A one-second timer after loading
 * decides, from the stored launch count, whether to show a tip and whether to offer the rate
 * dialog.
 */
package mpp.games.hothands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Logger;
import mpp.games.engine2d.Sprite;
import mpp.games.engine2d.animation.TranslateAnimation;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.managers.VibrationManager;
import mpp.games.hothands.menus.ButtonBehaviorsCallback;
import mpp.games.hothands.menus.HighScoresMenu;
import mpp.games.hothands.menus.MainMenuButton;
import mpp.games.hothands.menus.OptionsMenu;
import mpp.games.hothands.menus.RateMenu;
import mpp.games.hothands.menus.TipPanel;
import mpp.games.hothands.storage.StorageManager;

/**
 * Launcher screen. Holds a screen-bright wake lock while started, acquired in onStart and released
 * in onStop, so the screen stays on while the menu is in front; the game screen keeps it on through
 * its window.
 */
public class MainMenuActivity extends Activity {
	/**
	 * Custom view holding every sprite and menu of the screen; built once in onCreate and used by
	 * all the lifecycle callbacks below.
	 */
	private MainMenuPanel mainMenuPanel;
	private PowerManager.WakeLock wakeLock;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        // Debug logging follows the manifest's debuggable flag: the bit test is non-zero only for
        // debuggable builds.
        Logger.IsDebuggable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", 20, this);
              
        // Load storage
        StorageManager.getInstance(this);
        
        // Init sound manager
        SoundManager.getInstance(this);
        
        // Init vibration manager
        VibrationManager.getInstance(this);
        
        // Init the panel
        mainMenuPanel = new MainMenuPanel(this);
        // The panel built just above needs StorageManager already loaded with a context, because
        // its constructor reads and bumps the launch count through the no-argument getInstance().
        setContentView(mainMenuPanel);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. It is held from onStart
        // to onStop, so it is let go when another app or the home screen comes in front.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "HotHands Wake Lock");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	wakeLock.acquire();
    }
    
	// ***************************************************
	// *******            Activity Cycle            ******
	// ***************************************************
    @Override
    public void onPause() {
    	// Music stops whenever the screen loses focus; onResume restarts it only when the stored
    	// music setting is on.
    	SoundManager.getInstance().stopMusic();
    	
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	// Frees the panel's bitmaps while the screen is hidden; unloadGraphics does nothing if
    	// they were never loaded.
    	mainMenuPanel.unloadGraphics();
    	wakeLock.release();
    	
    	super.onStop();
    }
    
    @Override
    public void onResume() {
    	if (StorageManager.getInstance().getStorage().isMusic())
    		SoundManager.getInstance().playMusic();
    		
    	GoogleAnalyticsTracker.getInstance().trackPageView("/MainMenu");
    	
    	// Start Game hides the buttons before launching GameActivity, so coming back from the game
    	// needs this call to show them again and restart the logo animation.
    	mainMenuPanel.changeMainMenuVisibility(true);
    	
    	super.onResume();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Every configuration change requests landscape again.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
    
    @Override
    protected void onDestroy() {
    	// Sound resources are kept for the whole activity and released only here, after onPause
    	// has already stopped the music.
    	SoundManager.getInstance().releaseSoundManager();
    	
    	GoogleAnalyticsTracker.getInstance().stopSession();
    	
    	super.onDestroy();
    }
    
    
	// ****************************
	// ******* Main Menu Panel *******
	// ****************************
    class MainMenuPanel extends DrawablePanel {
    	/**
    	 * Store page opened by the rate dialog's button.
    	 */
    	public static final String APP_URL = "market://details?id=mpp.games.hothands#rate";
    	/**
    	 * The rate dialog can appear from the third launch on (count 3 or more), and only while
    	 * storage still has its rate request flag set.
    	 */
    	private static final int COUNT_TO_SHOW_RATE = 3;
    	
    	private Sprite background;
    	private TipPanel tipPanel;
    	private CloudMessage cloudMessage;
    	private Sprite logoLettering;
    	private Sprite logoHand;
    	/**
    	 * One logo hand cycle lasts HAND_ANIMATION_DURATION + HAND_ANIMATION_HOLD = 2.3 s: one
    	 * second rising, one second falling, then 0.3 s resting at the start position.
    	 */
    	private static final float HAND_ANIMATION_HOLD = 0.3f;
    	private static final float HAND_ANIMATION_DURATION = 2.0f;
    	/**
    	 * onUpdate moves the hand only through handUpAnimation, feeding it a progress value that
    	 * first rises and then falls.
    	 */
    	TranslateAnimation handUpAnimation = new TranslateAnimation(new AccelerateDecelerateInterpolator());
    	TranslateAnimation handDownAnimation = new TranslateAnimation(new AccelerateDecelerateInterpolator());
    	/**
    	 * Seconds elapsed in the current hand cycle, kept within 0 to 2.3.
    	 */
    	private float animInc = 0.0f;
    	/**
    	 * False while a submenu, the rate dialog or the loading message is up; it freezes the hand
    	 * and goes with hiding the three menu buttons.
    	 */
    	private boolean mainMenuVisible = true;
    	private MainMenuButton facebook;
    	private MainMenuButton menuStartGame;
    	private MainMenuButton menuHighScores;
    	private MainMenuButton menuOptions;
    	private OptionsMenu optionsMenu;
    	private HighScoresMenu highScoresMenu;
    	private RateMenu rateMenu;
    	
    

    	/**
    	 * Starts at construction time, so the first onUpdate measures elapsed time from then;
    	 * onUpdate treats gameTime as milliseconds on this same clock.
    	 */
    	private long lastGameTime = System.currentTimeMillis();
    	
    	public MainMenuPanel(Activity activity)
    	{
    		super(activity);
    		
    		// Each panel construction, so each onCreate, counts as one launch; the count later
    		// decides the tip and rate behavior.
    		StorageManager storage = StorageManager.getInstance();
    		storage.incRunningCount();
    		Logger.Write("Application Running Count : "+storage.getStorage().getAppRunningCount());
    	}
    	
    	@Override
    	public void loadGraphics(DrawablePanel sender) {
    		Resources res = getResources();
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CooperBlackStd.otf");
    		
    		tipPanel = new TipPanel(this);
    		// setPos and the size setters take fractions of the panel (0.5 is the middle), while
    		// the Px variants used further down take pixels.
    		tipPanel.setPos(0.0f, 1.0f);
    		
    		cloudMessage = new CloudMessage(this, tf);
    		cloudMessage.setAnchor(0.5f, 0.5f);
    		cloudMessage.setWidth(0.4f, true);
    		 
    		background = new Sprite(this, BitmapFactory.decodeResource(res, R.drawable.main_menu_background));
    		background.setAnchor(0.0f, 0.0f);
    		background.setPos(0.0f, 0.0f);
    		background.setWidth(1.0f);
    		background.setHeight(1.0f);
    		
    		// Each submenu overrides onMenuHide so that closing it gives control back to the main
    		// buttons.
    		optionsMenu = new OptionsMenu(this, "Options", BitmapFactory.decodeResource(res, R.drawable.menu_sub_background), tf, "#732A00") {
				@Override
				public void onMenuHide() {
					changeMainMenuVisibility(true);
				}
			};
	    	
			highScoresMenu = new HighScoresMenu(this, "High Scores", BitmapFactory.decodeResource(res, R.drawable.menu_sub_background), tf, "#732A00") {
				@Override
				public void onMenuHide() {
					changeMainMenuVisibility(true);
				}
			};
	    	
			// The dialog's button hides the dialog, then opens the store page; its onMenuHide
			// keeps the base behavior and also restores the main buttons.
			rateMenu = new RateMenu(this, BitmapFactory.decodeResource(res, R.drawable.menu_sub_background), tf, "#732A00", new ButtonBehaviorsCallback() {
				@Override
				public void onClick() {
					rateMenu.hide();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(APP_URL));
					startActivity(i);
				}
			}) {
				@Override
				public void onMenuHide() {
					super.onMenuHide();
					changeMainMenuVisibility(true);
				}
			};
			
			rateMenu.setPos(0.5f, 0.5f);
			rateMenu.setAnchor(0.5f, 0.5f);
			rateMenu.setWidth(0.8f);
			rateMenu.setHeight(0.5f);
			rateMenu.init();
	    	
		    optionsMenu.setPos(0.5f, 0.5f);
		    optionsMenu.setAnchor(0.5f, 0.5f);
		    optionsMenu.setWidth(0.89f, true);
		    optionsMenu.init();
		    
		    highScoresMenu.setPos(0.5f, 0.5f);
		    highScoresMenu.setAnchor(0.5f, 0.5f);
		    highScoresMenu.setWidth(0.89f, true);
		    highScoresMenu.init();
	    	
    		logoLettering = new Sprite(this, BitmapFactory.decodeResource(res, R.drawable.logo_lettering), true);
    		logoLettering.setAnchor(0.5f, 0.5f);
    		logoLettering.setPos(0.5f, 0.22f);
    		logoLettering.setHeight(0.16f, true);
    		
    		logoHand = new Sprite(this, BitmapFactory.decodeResource(res, R.drawable.logo_hand), true);
    		logoHand.setAnchor(0.5f, 0.5f);
    		logoHand.setYPos(0.22f);
    		// Centers the hand on the lettering's left edge, since both are anchored at 0.5:
    		// lettering x minus half its width. For example, lettering centered at 400 px and 300
    		// px wide puts the hand at x = 250.
    		logoHand.setXPosPx(Math.round(logoLettering.getXPosPx() - (logoLettering.getWidthPx() * 0.5f)));
    		logoHand.setHeight(0.35f, true);

    		int animStartY = logoHand.getYPosPx();
    		// The raised position is 4% of the background height above the rest position,
    		// truncated to int. With y = 200 and a 480 px background, 200 − 19.2 = 180.8 becomes
    		// 180.
    		int animEndY = (int)(logoHand.getYPosPx() - (background.getHeightPx() * 0.04f));
    		handUpAnimation.setFromPosition(new PointF(logoHand.getXPosPx(), animStartY));
    		handUpAnimation.setToPosition(new PointF(logoHand.getXPosPx(), animEndY));
    		
    		handDownAnimation.setToPosition(new PointF(logoHand.getXPosPx(), animStartY));
    		handDownAnimation.setFromPosition(new PointF(logoHand.getXPosPx(), animEndY));
    		
    		// Icon-only button anchored at its top right, near the panel's top right corner; a
    		// click opens an external page in a viewer app.
    		facebook = new MainMenuButton(this, "", 
    				BitmapFactory.decodeResource(getResources(), R.drawable.facebook_icon),
    				BitmapFactory.decodeResource(getResources(), R.drawable.facebook_icon),
    				"#000000",
    				tf, new ButtonBehaviorsCallback() {
						
						@Override
						public void onClick() {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/pages/game-studio"));
							startActivity(intent);
						}
					});
    		facebook.setAnchor(1.0f, 0.0f);
    		facebook.setPos(0.99f, 0.02f);
    		
    		menuStartGame = new MainMenuButton(this, "Start Game", tf, new ButtonBehaviorsCallback() {
				
				@Override
				public void onClick() {
					// The Loading message appears at mid width, 60% down, in place of the hidden
					// buttons while GameActivity starts; the same point is passed as both start
					// and end.
					changeMainMenuVisibility(false);
					
					// Show cloud
					PointF point = new PointF(getWidth() * 0.5f, getHeight() * 0.6f);
					cloudMessage.show("Loading...", Color.parseColor("#0051A8"), point, point, false);
					
					Intent intent = new Intent(getContext(), GameActivity.class);
					startActivity(intent);
				}
			});
    		
    		menuHighScores = new MainMenuButton(this, "High Scores", tf, new ButtonBehaviorsCallback() {
				
				@Override
				public void onClick() {
					VibrationManager.getInstance().fingerSocketVibration();
					changeMainMenuVisibility(false);
					highScoresMenu.show();
				}
			});
    		
    		menuOptions = new MainMenuButton(this, "Options", tf, new ButtonBehaviorsCallback() {
				
				@Override
				public void onClick() {
					changeMainMenuVisibility(false);
					optionsMenu.show();
				}
			});
    		
    		menuStartGame.setAnchor(0.5f, 0.5f);
    		menuHighScores.setAnchor(0.5f, 0.5f);
    		menuOptions.setAnchor(0.5f, 0.5f);
    		
    		menuStartGame.setPos(0.5f, 0.5f);
    		// Buttons stack downward from the middle: each y is the previous y plus the previous
    		// height. For example, 0.5 and a height of 0.1 put High Scores at 0.6 and Options at
    		// 0.7.
    		menuHighScores.setPos(0.5f, menuStartGame.getYPos() + menuStartGame.getHeight());
    		menuOptions.setPos(0.5f, menuHighScores.getYPos() + menuHighScores.getHeight());
    		
    		// Submenus start hidden. The true argument hides them at once, without the slide that
    		// the calls in onClick play.
    		optionsMenu.hide(true);
    		highScoresMenu.hide(true);
    		rateMenu.hide(true);
    		
    		// Runs once, one second after each loadGraphics call, on the Timer's own thread.
    		new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {					
					int appRunningCount = StorageManager.getInstance().getStorage().getAppRunningCount();
					// A launch count of 1 always shows the tip; later launches show it with a 50%
					// chance.
					if (appRunningCount > 1) {
						if (new Random().nextBoolean()) {
							tipPanel.show("Ads disappear during current session when touched");
						}
					} else {
						tipPanel.show("Ads disappear during current session when touched");
					}
					
					if ((appRunningCount >= COUNT_TO_SHOW_RATE) && StorageManager.getInstance().getStorage().isRequestRateGame()) {
						changeMainMenuVisibility(false);
						rateMenu.show();
					}
				}
			}, 1000);
    	}
    	
    	@Override
    	public void unloadGraphics() {	
    		// background is checked on behalf of all of them, because loadGraphics assigns every
    		// object recycled here in the same pass.
    		if (background != null) {
	    		background.recycleGraphics();
	    		logoLettering.recycleGraphics();
	    		logoHand.recycleGraphics();
	    		menuStartGame.recycleGraphics();
	    		menuHighScores.recycleGraphics();
	    		menuOptions.recycleGraphics();
	    		facebook.recycleGraphics();
	    		optionsMenu.recycleGraphics();
	    		highScoresMenu.recycleGraphics();
	    		rateMenu.recycleGraphics();
	    		tipPanel.recycleGraphics();
	    		cloudMessage.recycleGraphics();
    		}
    	}
    	
    	@Override
    	public boolean onTouchEvent(MotionEvent event) {
    		// Every element sees every event and none stops the others from seeing it; returning
    		// true keeps the panel receiving the rest of the gesture.
    		facebook.handleCollision(event);
    		menuStartGame.handleCollision(event);
    		menuHighScores.handleCollision(event);
    		menuOptions.handleCollision(event);
    		optionsMenu.handleCollision(event);
    		highScoresMenu.handleCollision(event);
    		tipPanel.handleCollision(event);
    		rateMenu.handleCollision(event);
    		
    		return true;
    	}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Draw order is stacking order: background, then logo and buttons, then the loading
			// cloud, and last the submenus, tip and rate dialog on top.
			background.draw(canvas);
			logoHand.draw(canvas);
			logoLettering.draw(canvas);
			facebook.draw(canvas);
			menuStartGame.draw(canvas);
			menuHighScores.draw(canvas);
			menuOptions.draw(canvas);
			
			cloudMessage.draw(canvas);
			
			optionsMenu.draw(canvas);
			highScoresMenu.draw(canvas);
			tipPanel.draw(canvas);
			rateMenu.draw(canvas);
		}
		
		@Override
		public void onUpdate(long gameTime) {
			// Converts the millisecond difference to seconds; every update call below takes this
			// seconds value.
			float elapsed = (float)(gameTime - lastGameTime) / 1000.0f;
			lastGameTime = gameTime;
			
			if (mainMenuVisible) {
				animInc += elapsed;
				
				// Wraps by subtracting the cycle length rather than resetting to zero, so leftover
				// time carries over: 2.25 + 0.1 = 2.35 becomes 0.05.
				if (animInc > (HAND_ANIMATION_DURATION + HAND_ANIMATION_HOLD)) {
					animInc -= (HAND_ANIMATION_DURATION + HAND_ANIMATION_HOLD);
				}
				
				// Progress goes 0 to 1 in the first second, back from 1 to 0 in the second, and
				// stays 0 during the hold. For example, 0.5 gives 0.5 on the way up, 1.5 gives 1 −
				// 0.5 = 0.5 on the way down, and 2.1 gives 0.
				float val = 0.0f;
				if ((animInc > 0.0f) && (animInc <= 1.0f)) {
					val = (animInc % 1.0f) / 1.0f;
				} else if ((animInc > 1.0f) && (animInc <= 2.0f)) {
					val = 1.0f - ((animInc - 1.0f) % 1.0f) / 1.0f;
				}

				// Only the y of the interpolated point is used; x stays where loadGraphics put the
				// hand.
				logoHand.setPosPx(logoHand.getXPosPx(), (int)handUpAnimation.getCurrentPosition(val).y);
			}
			
			background.update(elapsed);
			logoHand.update(elapsed);
			logoLettering.update(elapsed);
			facebook.update(elapsed);
			menuStartGame.update(elapsed);
			menuHighScores.update(elapsed);
			menuOptions.update(elapsed);
			optionsMenu.update(elapsed);
			highScoresMenu.update(elapsed);
			tipPanel.update(elapsed);
			rateMenu.update(elapsed);
			cloudMessage.update(elapsed);
		}
		
		/**
		 * mainMenuVisible changes at once, but the buttons are changed only when all three exist,
		 * so the call does no harm before loadGraphics has created them.
		 */
		public void changeMainMenuVisibility(boolean visible) {
			mainMenuVisible = visible;
			
			if ((menuHighScores != null) && (menuStartGame != null) && (menuOptions != null)) {
				menuStartGame.isVisible(visible);
				menuHighScores.isVisible(visible);
				menuOptions.isVisible(visible);
			}
		}
    }
}
