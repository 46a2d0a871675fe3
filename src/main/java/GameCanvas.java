import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for the whole game. paint() runs one step of the current gameState per repaint, so each
 * handler advances its own timers and the repaint rate sets animation speed.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	static final int SCREEN_WIDTH = 176;
	static final int SCREEN_HEIGHT = 208;
	int pressedKeyCode;
	Graphics screenGraphics;
	static final int KEY_LEFT_SOFT = -6;
	static final int KEY_RIGHT_SOFT = -7;
	static final int KEY_FIRE = -5;
	static final int KEY_UP = -1;
	static final int KEY_LEFT = -3;
	static final int KEY_DOWN = -2;
	static final int KEY_RIGHT = -4;
	/**
	 * Same code as KEY_FIRE (-5).
	 */
	static final int fireKeyAlt = -5;
	/**
	 * The digit constants hold the character codes of the keypad keys ('1' is 49).
	 */
	static final int KEY_1 = '1';
	static final int KEY_2 = '2';
	static final int KEY_3 = '3';
	static final int KEY_4 = '4';
	static final int KEY_5 = '5';
	static final int KEY_6 = '6';
	static final int KEY_7 = '7';
	static final int KEY_8 = '8';
	static final int KEY_9 = '9';
	static final int KEY_STAR = '*';
	static final int KEY_0 = '0';
	static final int KEY_HASH = '#';
	public int gameState = -1;
	public long idleTicks;
	public long startTime;
	public long elapsedSeconds;
	public boolean timeIsUp;
	public int matchType;
	public int playerRole;
	public int opponentRole;
	/**
	 * These four values index roleNames: 0 "zhangfei", 1 "shiming", 2 "mo", 3 "ling".
	 * playerRole and opponentRole each hold one of them.
	 */
	static final int ROLE_ZHANGFEI = 0;
	static final int ROLE_SHIMING = 1;
	static final int ROLE_MO = 2;
	static final int ROLE_LING = 3;

	int moveStep = 8;
	int stageX = -100;
	int stageY = 0;
	int playerX;
	int playerY = 198;
	int opponentX;
	int opponentY = 198;
	int mode;
	int actionState;
	boolean playerMovingRight;
	boolean opponentMovingRight;
	boolean playerMovingLeft;
	boolean opponentMovingLeft;
	boolean facingRight = true;
	boolean opponentFacingRight;
	int playerReach;
	int opponentReach;

	int playerHealth;
	int opponentHealth;
	int playerGauge;
	int opponentGauge;
	int[][] damageTable = {{2, 5, 6, 9, 5},
			{3, 6, 11, 9, 3},
			{2, 5, 6, 9, 24},
			{3, 6, 9, 12, 36},
			{0, 2, 2, 2, 4}
	};
	int[][] gaugeCosts = {{7, 10, 12, 68},
			{6, 10, 9, 68}
	};
	boolean playerLost;

	boolean opponentLost;
	int koFlashTimer;
	int roundEndTimer;

	int playerRoundWins;
	int opponentRoundWins;
	Thread gameThread;
	SpriteRenderer player;
	SpriteRenderer opponent;

	int key7TapTimer;
	int key9TapTimer;
	int key0TapTimer;
	int keyHashTapTimer;
	boolean key7Armed;

	boolean key9Armed;

	boolean key0Armed;

	boolean keyHashArmed;

	boolean key7DoubleTapped;
	boolean key9DoubleTapped;
	boolean key0DoubleTapped;
	boolean keyHashDoubleTapped;
	int menuIndex;
	Image splashImageA;
	Image splashImageB;
	int splashTimer;
	Image zhangfeiBigHeadImage;
	Image shimingBigHeadImage;
	Image moBigHeadImage;

	Image lingBigHeadImage;
	Image introSheet1;
	Image introSheet2;
	Image introSheet3;
	Image introSheet4;
	Image nameLabelSheet;
	int introScrollX;
	int scrollY;
	int introSlideX;

	int frameDelay;
	int introFrame;
	int stepTimer;

	int fxTimer;

	int fxCounter;
	int activeSubmenu;
	int slideOffset;

	int storyPanelY = -SCREEN_HEIGHT;

	int versusPanelY = -SCREEN_HEIGHT;

	int helpPanelY = -SCREEN_HEIGHT;

	int fourthPanelY = -SCREEN_HEIGHT;
	Image menuBackdropImage;
	Image menuLogoImage;
	Image menuLabelSheet;
	Image menuArrowSheet;
	Image opponentCursorImage1;
	Image opponentCursorImage0;
	Image playerCursorImage1;
	Image playerCursorImage0;
	int hitPause;
	int hitPauseB;
	boolean playerChosen;

	int menuLogoY = -120;
	int menuLogoDropSpeed;
	int menuLogoDropPhase = 3;
	boolean menuLogoLanded;
	int[] menuLogoBounceOffsets = { -20, -10, -5, 5, 10, 20, -10, -5, 5, 10, -5, -2, 2, 5, -2, 2 };

	int menuLogoBounceIndex;

	int menuLabelReveal;
	int menuLabelBobY;

	boolean leftArrowPressed;

	boolean rightArrowPressed;
	Image versusIconImage;
	Image fireSheet;
	int fireFrame;
	int loadingPercent;
	Image winMarkImage;
	Image digitImage;
	Image timeOverImage;
	Image tgImage;
	Image pauseBoxImage;
	Image pauseWordSheet;
	int pauseMenuIndex;
	Image shadowImage;
	Image roundBannerSheet;
	Image koImage;
	Image zhangfeiWinSheet;
	Image shimingWinSheet;

	Image moWinSheet;

	Image lingWinSheet;
	Image shimingHitImage;
	Image lingHitSheet;
	Image barImage;
	Image gaugeLabelSheet;
	Image zhangfeiHeadImage;
	Image shimingHeadImage;
	Image moHeadImage;
	Image lingHeadImage;
	Image stageImage;
	Image hitEffectSheet;
	Image guardSparkSheet;

	boolean opponentHitEffectShown;

	boolean playerHitEffectShown;

	int opponentHitEffectFrame;
	int playerHitEffectFrame;

	boolean opponentGuardSparkShown;

	boolean playerGuardSparkShown;
	int opponentGuardSparkFrame;
	int playerGuardSparkFrame;
	int playerLingShotFrame;

	boolean playerLingShotFlyingRight;

	boolean playerLingShotFlyingLeft;
	int playerLingShotX;
	int opponentLingShotFrame;

	boolean opponentLingShotFlyingRight;

	boolean opponentLingShotFlyingLeft;
	int opponentLingShotX;

	boolean playerShimingShotActive;

	boolean playerShimingShotFlyingRight;

	boolean playerShimingShotBursting;
	int playerShimingShotX;
	int playerShimingShotBurstFrame;
	int playerSuperFrame;
	int opponentSuperFrame;

	boolean opponentShimingShotActive;

	boolean opponentShimingShotFlyingRight;

	boolean opponentShimingShotBursting;
	int opponentShimingShotX;
	int opponentShimingShotBurstFrame;
	int aiRoll;
	int dialogueTimer;
	int dialogueIndex;
	int opponentPortraitOffsetX;
	/**
	 * Read in pairs by paintStoryDialogue at (opponentRole - 1) * 6 + dialogueIndex * 2 and the entry after it.
	 * With 18 entries, opponentRole must be 1..3 and dialogueIndex 0..2. For example, opponentRole 2 and dialogueIndex 1
	 * give entries 8 and 9.
	 */
	String[] dialogueLines = { "妖人！尝尝我拳头的怒吼吧！", "不自量力……", "哈哈哈，有了我张飞，天下妖魔谁还敢猖狂？",
			"啊……我的梦想……竟然毁在这个傻小子手上……", "臭妖怪！我还会再来的！", "不堪一击……", "长得帅不代表有本事，打boss还得我来！", "少废话，接招吧！",
			"能耐就那么一点，还装什么酷？", "……", "你给我等着！", "不过如此，我看你这个主角还是让我当算了。", "女孩子家别打打杀杀的，保持点形象！",
			"看见肉包子就走不动路的人，还想斩妖除魔？", "哈哈，你就等着我打遍天下无敌手的好消息吧！", "唉，你自求多福吧。", "肉包子没吃够，下次吃够了再让你瞧瞧我的厉害！",
			"你怎么不得意了？" };
	String[] roleNames = { "zhangfei", "shiming", "mo", "ling" };
	int trialTimer;
	int pauseBoxStep;
	int pauseArrowNudge;
	int opponentPoseFrame;
	int flashCount;
	int playerPoseFrame;
	int playerCursorBlink;
	int opponentCursorBlink;
	boolean matchStarting;
	boolean inRoundIntro = true;
	int curtainWidth = 88;
	int roundIndex;
	int effectHeightIndex;

	int[] effectHeights = { 48, 28, 38, 58 };

	int playerDamageStripWidth = 0;

	int opponentDamageStripWidth = 0;

	boolean playerDamageStripShown;

	boolean opponentDamageStripShown;

	int gaugeFillFrame;

	boolean playerGaugeFull;

	boolean opponentGaugeFull;
	int playerFullMarkerBlink;
	int opponentFullMarkerBlink;
	int timeUpTimer;

	boolean aiActionRunning;

	boolean actionStarted;

	int aiActionTicks;

	/**
	 * lingHitMirroredOffsetsX, lingHitOffsetsX, hitWidths and hitSrcX are parallel, with three entries each; keep
	 * their lengths equal.
	 */
	int[] lingHitMirroredOffsetsX = { 0, -3, -4 };

	int[] lingHitOffsetsX = { 0, -1, -4 };
	int[] hitWidths = { 33, 37, 38 };

	int[] hitSrcX = { 0, 0, 37 };
	int[] bounceOffsets = { -8, -16, -20, -16, -8, -3 };

	int opponentLingHitFrame;
	int playerLingHitFrame;
	int opponentLingHitStep;

	int playerLingHitStep;

	boolean opponentLingHitShown;

	boolean playerLingHitShown;
	int[] rowCounts = null;
	int savedLevel;
	RecordStore recordStore;
	int[] scores;
	int dropStage;
	int flashMode;
	int hoverTimer;
	int playerStep;
	int opponentStep;

	public GameCanvas() {

		loadLogoImages();

		loadBigHeadImages();

		loadHeadImages();

		loadMenuImages();

		loadWinImages();

		gameThread = new Thread(this);

		// The game thread starts before loadProgress, so gameState becomes 15 only after the
		// thread is already running.
		gameThread.start();

		loadProgress();

		if (savedLevel == 1) {

			gameState = 15;
		}
	}

	/**
	 * Call this only after playerRole and opponentRole hold 0..3, because both index roleNames.
	 */
	private void initGame() {

		roundIndex = 0;

		player = new SpriteRenderer();

		opponent = new SpriteRenderer();

		player.loadSprites(roleNames[playerRole]);

		player.loadImage(roleNames[playerRole]);

		opponent.loadSprites(roleNames[opponentRole]);

		opponent.loadImage(roleNames[opponentRole]);

		// Must come after the renderers are created, because resetRound writes player.frameIndex
		// and opponent.frameIndex.
		resetRound();
	}

	private void resetRound() {

		timeIsUp = false;

		playerPoseFrame = 0;

		playerLost = false;

		opponentLost = false;

		elapsedSeconds = 0L;

		koFlashTimer = 0;

		roundEndTimer = 0;

		// The stage starts at -88, halfway between its scroll limits -168 and -8.
		stageX = -88;

		// 56 and 120 sum to 176, so both fighters start 32 px either side of the screen centre at
		// x 88.
		playerX = 56;

		playerY = 198;

		opponentX = 120;

		opponentY = 198;

		playerHealth = 62;

		opponentHealth = 62;

		// Roles 1 and 3 start with the gauge at 68. These are the same roles whose help screen
		// lists the * charge key. An index outside 0..3 keeps the previous round's value.
		switch (playerRole) {
		case ROLE_ZHANGFEI:
			playerGauge = 0;
			break;
		case ROLE_SHIMING:
			playerGauge = 68;
			break;
		case ROLE_MO:
			playerGauge = 0;
			break;
		case ROLE_LING:
			playerGauge = 68;
			break;
		default:
			break;
		}

		switch (opponentRole) {
		case ROLE_ZHANGFEI:
			opponentGauge = 0;
			break;
		case ROLE_SHIMING:
			opponentGauge = 68;
			break;
		case ROLE_MO:
			opponentGauge = 0;
			break;
		case ROLE_LING:
			opponentGauge = 68;
			break;
		default:
			break;
		}

		mode = 0;

		player.frameIndex = 0;

		actionState = 0;

		opponent.frameIndex = 0;

		playerShimingShotActive = false;

		opponentShimingShotActive = false;

		playerLingShotFlyingRight = false;

		playerLingShotFlyingLeft = false;

		opponentLingShotFlyingRight = false;

		opponentLingShotFlyingLeft = false;

		// A blow of role 3 that lands as a match ends leaves its effect on, and the next match may
		// not load lingHitSheet.
		playerLingHitShown = false;

		opponentLingHitShown = false;

		inRoundIntro = true;
	}

	/**
	 * Each loader stops at the first missing file. The images after it keep their earlier value,
	 * which is null if they were never loaded.
	 */
	private void loadLogoImages() {

		try {

			splashImageA = Image.createImage("/images/falsh/logo0.png");

			splashImageB = Image.createImage("/images/falsh/logo1.png");

			introSheet1 = Image.createImage("/images/falsh/sunny1.png");

			introSheet2 = Image.createImage("/images/falsh/sunny2.png");

			introSheet3 = Image.createImage("/images/falsh/sunny3.png");

			introSheet4 = Image.createImage("/images/falsh/sunny4.png");

			nameLabelSheet = Image.createImage("/images/falsh/name.png");

		} catch (IOException e) {
		}
	}

	/**
	 * splashImageA and splashImageB are not cleared here.
	 */
	private void releaseLogoImages() {

		introSheet1 = null;

		introSheet2 = null;

		introSheet3 = null;

		introSheet4 = null;

		nameLabelSheet = null;
	}

	private void loadBigHeadImages() {

		try {

			zhangfeiBigHeadImage = Image.createImage("/images/falsh/bighead1.png");

			shimingBigHeadImage = Image.createImage("/images/falsh/bighead2.png");

			moBigHeadImage = Image.createImage("/images/falsh/bighead3.png");

			lingBigHeadImage = Image.createImage("/images/falsh/bighead4.png");

		} catch (IOException e) {
		}
	}

	private void loadHeadImages() {

		try {

			zhangfeiHeadImage = Image.createImage("/images/head/z.png");

			shimingHeadImage = Image.createImage("/images/head/s.png");

			moHeadImage = Image.createImage("/images/head/m.png");

			lingHeadImage = Image.createImage("/images/head/l.png");

		} catch (IOException e) {
		}
	}

	private void releaseHeadImages() {

		zhangfeiHeadImage = null;

		shimingHeadImage = null;

		moHeadImage = null;

		lingHeadImage = null;
	}

	private void releaseBigHeadImages() {

		zhangfeiBigHeadImage = null;

		shimingBigHeadImage = null;

		moBigHeadImage = null;

		lingBigHeadImage = null;
	}

	private void loadMenuImages() {

		try {

			menuBackdropImage = Image.createImage("/images/menu/menuback.png");

			menuLogoImage = Image.createImage("/images/menu/menulogo.png");

			menuLabelSheet = Image.createImage("/images/menu/menuword.png");

			menuArrowSheet = Image.createImage("/images/menu/menusign.png");

			versusIconImage = Image.createImage("/images/menu/dui.png");

			fireSheet = Image.createImage("/images/menu/fire.png");

			opponentCursorImage1 = Image.createImage("/images/menu/c1.png");

			opponentCursorImage0 = Image.createImage("/images/menu/c0.png");

			playerCursorImage1 = Image.createImage("/images/menu/p1.png");

			playerCursorImage0 = Image.createImage("/images/menu/p0.png");

		} catch (IOException ioException) {
		}
	}

	private void releaseMenuImages() {

		menuBackdropImage = null;

		menuLogoImage = null;

		menuLabelSheet = null;

		menuArrowSheet = null;

		versusIconImage = null;

		fireSheet = null;

		opponentCursorImage1 = null;

		opponentCursorImage0 = null;

		playerCursorImage1 = null;

		playerCursorImage0 = null;
	}

	private void loadWinImages() {

		try {

			zhangfeiWinSheet = Image.createImage("/images/game/zhangfeiwin.png");

			shimingWinSheet = Image.createImage("/images/game/shimingwin.png");

			moWinSheet = Image.createImage("/images/game/mowin.png");

			lingWinSheet = Image.createImage("/images/game/lingwin.png");

		} catch (IOException e) {
		}
	}

	private void releaseWinImages() {

		zhangfeiWinSheet = null;

		shimingWinSheet = null;

		moWinSheet = null;

		lingWinSheet = null;
	}

	/**
	 * Images for roles not in this fight are not loaded. shimingHitImage and lingHitSheet keep their
	 * previous value, which is null after releaseGameImages.
	 */
	private void loadGameImages() {

		try {

			if (opponentRole == ROLE_ZHANGFEI || opponentRole == ROLE_LING) {

				stageImage = Image.createImage("/images/game/back0.png");

			} else if (opponentRole == ROLE_SHIMING) {

				stageImage = Image.createImage("/images/game/back1.png");

			} else if (opponentRole == ROLE_MO) {

				stageImage = Image.createImage("/images/game/back2.png");

			}

			if (playerRole == ROLE_SHIMING || opponentRole == ROLE_SHIMING) {

				shimingHitImage = Image.createImage("/images/game/shiminghit.png");

			}

			if (playerRole == ROLE_LING || opponentRole == ROLE_LING) {

				lingHitSheet = Image.createImage("/images/game/linghit.png");

			}

			shadowImage = Image.createImage("/images/game/shadow.png");

			barImage = Image.createImage("/images/game/manblood.png");

			gaugeLabelSheet = Image.createImage("/images/game/word.png");

			hitEffectSheet = Image.createImage("/images/game/da1.png");

			guardSparkSheet = Image.createImage("/images/game/da2.png");

			roundBannerSheet = Image.createImage("/images/game/window.png");

			koImage = Image.createImage("/images/game/ko.png");

			pauseBoxImage = Image.createImage("/images/game/menu_back.png");

			pauseWordSheet = Image.createImage("/images/game/menu_word.png");

			digitImage = Image.createImage("/images/game/num.png");

			winMarkImage = Image.createImage("/images/game/winsign.png");

			timeOverImage = Image.createImage("/images/game/timeover.png");

			tgImage = Image.createImage("/images/game/tg.png");

		} catch (IOException e) {
		}
	}

	private void releaseGameImages() {

		stageImage = null;

		barImage = null;

		gaugeLabelSheet = null;

		shimingHitImage = null;

		lingHitSheet = null;

		shadowImage = null;

		hitEffectSheet = null;

		guardSparkSheet = null;

		roundBannerSheet = null;

		koImage = null;

		pauseBoxImage = null;

		pauseWordSheet = null;

		digitImage = null;

		timeOverImage = null;

		tgImage = null;
	}

	public void paint(Graphics g) {
		this.screenGraphics = g;

		switch (gameState) {
		case -1:
			updateLogo();
			break;

		case 0:
			drawIntroWipe();
			break;

		case 1:
			updateMenu();
			break;

		case 2:
			runGame();
			break;

		case 3:
			updateGameLoading();
			// A collection is requested on every frame spent in states 3 and 4.
			System.gc();

			break;

		case 4:
			updateMenuLoading();
			System.gc();
			break;

		case 5:
			paintKoFlash();
			break;

		case 6:
			updateRoundEnd();
			break;

		case 7:
			paintPauseMenu();
			System.out.println(new StringBuffer().append("gametime:").append(elapsedSeconds).toString());
			break;

		case 8:
			paintWinPoses();

			break;

		case 9:
			paintStoryDialogue();

			break;

		case 10:
			paintControlHelp();
			break;

		case 15:
			// Unlicensed copy: show the notice for a while, then quit
			trialTimer++;
			
			if(trialTimer > 20){
				start.instance.exit();
			}
			
			fillColorRect(0, 0, 176, 208, 0);
			screenGraphics.setClip(0, 0, 176, 208);
			screenGraphics.setColor(0x00ffff00);
			screenGraphics.drawString("请您购买正版游戏!", 20, 80, 0);

			break;

		default:
			break;

		}

		System.out.println(new StringBuffer().append("system_time:").append(savedLevel).toString());
	}

	/**
	 * Position, facing and gauge are overwritten every frame, so the demo fighter stays put
	 * whatever the update calls change.
	 */
	private void paintControlHelp() {

		fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);

		playerX = 25;

		opponentX = SCREEN_WIDTH;

		facingRight = true;

		playerY = 108;

		playerGauge = 68;

		// The unseen opponent's health is kept too, so the demo's shots knock nobody out.
		opponentHealth = 62;

		updateDoubleTapTimers();

		drawPlayerFighter();

		updatePlayerState();

		drawPlayerShimingHit();

		if (playerRole == ROLE_LING) {

			updatePlayerLingShot();

		}

		screenGraphics.setColor(16776960);

		screenGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		screenGraphics.drawString("双击7连技1", 70, 80, 0);

		screenGraphics.drawString("双击0连技2", 70, 100, 0);

		screenGraphics.drawString("双击9连技3", 70, 120, 0);

		screenGraphics.drawString("双击#超必杀", 70, 140, 0);

		if (playerRole == ROLE_LING || playerRole == ROLE_SHIMING) {

			screenGraphics.drawString("按*蓄气", 70, 160, 0);

		}

		drawImageOffset(5, 188, 27, 13, 0, 0, tgImage);
	}

	/**
	 * Draw order sets layering. Shadows come first. Role 1's back layer goes before the body and
	 * its front layer after, and the opponent follows the same pattern.
	 */
	private void paintWinPoses() {

		drawStage();

		if (playerRole == ROLE_SHIMING) {

			drawPlayerShimingCharge();

		}

		drawFootShadows();

		// With opponentLost set, the win pose from the win images is drawn. Otherwise the idle
		// frame is forced each frame.
		if (opponentLost) {

			switch (playerRole) {

			case ROLE_ZHANGFEI:

				if (facingRight) {

					drawImageOffset(playerX - 18, playerY - 48, 36, 48, 0, 0, zhangfeiWinSheet);

				} else {

					drawImageOffsetMirrored(playerX - 18, playerY - 48, 36, 48, 0, 0, zhangfeiWinSheet);

				}

				break;

			case ROLE_SHIMING:

				if (facingRight) {

					drawImageOffset(playerX - 27, playerY - 74, 55, 74, 0, 0, shimingWinSheet);

					// A second 55x37 layer is taken from source x 55 and drawn over the top of the
					// first.
					drawImageOffset(playerX - 27, playerY - 74, 55, 37, 55, 0, shimingWinSheet);

				} else {

					drawImageOffsetMirrored(playerX - 27, playerY - 74, 55, 74, 0, 0, shimingWinSheet);

					drawImageOffsetMirrored(playerX - 27, playerY - 74, 55, 37, 55, 0, shimingWinSheet);

				}

				break;

			case ROLE_MO:

				if (facingRight) {

					drawImageOffset(playerX - 25, playerY - 30, 50, 30, 0, 30, moWinSheet);

					// The body is two 30-px strips from source row 30, with the second one stacked
					// 30 px higher.
					drawImageOffset(playerX - 25, playerY - 30 - 30, 50, 30, 50, 30, moWinSheet);

				} else {

					drawImageOffsetMirrored(playerX - 25, playerY - 30, 50, 30, 0, 30, moWinSheet);

					drawImageOffsetMirrored(playerX - 25, playerY - 30 - 30, 50, 30, 50, 30, moWinSheet);

				}

				break;

			case ROLE_LING:

				if (facingRight) {

					drawImageOffset(playerX - 18, playerY - 54, 37, 54, 37, 0, lingWinSheet);

				} else {

					drawImageOffsetMirrored(playerX - 18, playerY - 54, 37, 54, 37, 0, lingWinSheet);

				}

				break;

			}

		} else {

			mode = 0;

			player.frameIndex = 0;

			player.draw(0, mode, playerX, playerY, screenGraphics, facingRight);

		}

		if (playerRole == ROLE_SHIMING) {

			drawPlayerShimingExtras();

		}

		if (opponentRole == ROLE_SHIMING) {

			drawOpponentShimingCharge();

		}

		if (playerLost) {

			switch (opponentRole) {

			case ROLE_ZHANGFEI:

				if (opponentFacingRight) {

					drawImageOffset(opponentX - 18, opponentY - 48, 36, 48, 0, 0, zhangfeiWinSheet);

				} else {

					drawImageOffsetMirrored(opponentX - 18, opponentY - 48, 36, 48, 0, 0, zhangfeiWinSheet);

				}

				break;

			case ROLE_SHIMING:

				if (opponentFacingRight) {

					drawImageOffset(opponentX - 27, opponentY - 74, 55, 74, 0, 0, shimingWinSheet);

					drawImageOffset(opponentX - 27, opponentY - 74, 55, 37, 55, 0, shimingWinSheet);

				} else {

					drawImageOffsetMirrored(opponentX - 27, opponentY - 74, 55, 74, 0, 0, shimingWinSheet);

					drawImageOffsetMirrored(opponentX - 27, opponentY - 74, 55, 37, 55, 0, shimingWinSheet);

				}

				break;

			case ROLE_MO:

				if (opponentFacingRight) {

					drawImageOffset(opponentX - 25, opponentY - 30, 50, 30, 0, 30, moWinSheet);

					drawImageOffset(opponentX - 25, opponentY - 30 - 30, 50, 30, 50, 30, moWinSheet);

				} else {

					drawImageOffsetMirrored(opponentX - 25, opponentY - 30, 50, 30, 0, 30, moWinSheet);

					drawImageOffsetMirrored(opponentX - 25, opponentY - 30 - 30, 50, 30, 50, 30, moWinSheet);

				}

				break;

			case ROLE_LING:

				if (opponentFacingRight) {

					drawImageOffset(opponentX - 18, opponentY - 54, 37, 54, 37, 0, lingWinSheet);

				} else {

					drawImageOffsetMirrored(opponentX - 18, opponentY - 54, 37, 54, 37, 0, lingWinSheet);

				}

				break;

			}

		} else {

			actionState = 0;

			opponent.frameIndex = 0;
			opponent.draw(0, actionState, opponentX, opponentY, screenGraphics, opponentFacingRight);

		}

		if (opponentRole == ROLE_SHIMING) {

			drawOpponentShimingExtras();

		}

		drawHud();

		drawClockAndCheckTimeUp((int) elapsedSeconds);

		// After 21 frames here the game switches to state 6. timeUpTimer is only cleared on that
		// switch.
		timeUpTimer++;

		if (timeUpTimer > 20) {

			timeIsUp = false;

			timeUpTimer = 0;

			gameState = 6;

		}

	}

	private void paintStoryDialogue() {

		drawMenuBackdropAndFlash();

		// fireFrame cycles 0, 1, 2, selecting 26-px frames at source x 0, 26 and 52.
		drawImageOffset(75, 85, 26, 37, 26 * fireFrame, 0, fireSheet);

		drawImageOffset(78, 104, 20, 19, 0, 0, versusIconImage);

		fireFrame++;

		if (fireFrame > 2)

			fireFrame = 0;

		drawImageOffset(0, 20, 52, 60, 0, 0, zhangfeiBigHeadImage);

		switch (opponentRole) {

		case ROLE_SHIMING:

			drawImageOffset(124 + opponentPortraitOffsetX, 128, 52, 60, 0, 0, shimingBigHeadImage);

			break;

		case ROLE_MO:

			drawImageOffset(124 + opponentPortraitOffsetX, 128, 52, 60, 0, 0, moBigHeadImage);

			break;

		case ROLE_LING:

			drawImageOffset(124 + opponentPortraitOffsetX, 128, 52, 60, 0, 0, lingBigHeadImage);

			break;

		}

		// This uses dialogueTimer before its increment, so the text is hidden while it is 29..37 and
		// the portrait is moving.
		if (dialogueTimer < 29 || dialogueTimer > 37) {

			drawWrappedText(screenGraphics, dialogueLines[(opponentRole - 1) * 6 + dialogueIndex * 2], 62, 10, 120, 80, 120, 0x00ffff00);

			drawWrappedText(screenGraphics, dialogueLines[(opponentRole - 1) * 6 + 1 + dialogueIndex * 2], 10, 123, 120, 80, 120, 0x00ffff00);

		}

		dialogueTimer++;

		if (playerRoundWins >= 2) {

			// The checks run after the increment. Values 30..32 add 60 in total, putting the
			// portrait at 124 + 60 = 184, past the 176-px screen. Values 34..36 bring it back to
			// 124.
			if (dialogueTimer > 29 && dialogueTimer < 33) {

				opponentPortraitOffsetX += 20;

			} else if (dialogueTimer > 33 && dialogueTimer < 37) {

				opponentPortraitOffsetX -= 20;

			}

			// At 33 the portrait is off screen. For opponentRole above 1, the next opponent's portrait
			// and lines are swapped in there.
			if (dialogueTimer == 33) {

				if (opponentRole == ROLE_SHIMING) {

					gameState = 4;

					dialogueTimer = 0;

					opponentPortraitOffsetX = 0;

					playerRoundWins = 0;

					opponentRoundWins = 0;

				} else {

					opponentRole--;

					dialogueIndex = 0;
				}

			} else if (dialogueTimer > 66) {

				dialogueTimer = 0;

				playerRoundWins = 0;

				opponentRoundWins = 0;

				matchStarting = true;
			}

		} else if (dialogueTimer > 30) {

			gameState = 4;

			dialogueTimer = 0;

			playerRoundWins = 0;

			opponentRoundWins = 0;

			opponentPortraitOffsetX = 0;

		}

	}

	/**
	 * pauseBoxStep grows the pause box over three frames (15x20, 60x70, then 110x120) and then stays at
	 * 2.
	 */
	private void paintPauseMenu() {

		drawStage();

		drawScreenFlashes();

		drawFootShadows();

		drawFighters();

		drawHud();

		drawClockAndCheckTimeUp((int) elapsedSeconds);

		if (pauseBoxStep == 0) {

			drawImageOffset(80, 94, 15, 20, 3, 3, pauseBoxImage);

			fillColorRect(0, 203, SCREEN_WIDTH, 5, 0);

		} else if (pauseBoxStep == 1) {

			drawImageOffset(58, 69, 60, 70, 3, 3, pauseBoxImage);

			fillColorRect(0, 198, SCREEN_WIDTH, 10, 0);

		} else if (pauseBoxStep == 2) {

			drawImageOffset(33, 44, 110, 120, 0, 0, pauseBoxImage);

			drawImageOffset(33, 44, 110, 120, 0, 0, pauseBoxImage);

			// The cursor moves 20 px per pauseMenuIndex over rows 64, 84, 104 and 124, so pauseMenuIndex is
			// 0..3.
			drawImageOffset(46, 64 + 20 * pauseMenuIndex, 14, 13, 0, 0, pauseWordSheet);

			drawImageOffset(60, 64, 56, 13, 14, 0, pauseWordSheet);

			drawImageOffset(60, 84, 42, 13, 70, 0, pauseWordSheet);

			drawImageOffset(60, 104, 42, 13, 112, 0, pauseWordSheet);

			drawImageOffset(116, 104, 14, 13, 154, 0, pauseWordSheet);

			// pauseArrowNudge toggles between 0 and 1, nudging the two arrows around item 2 by a pixel
			// in opposite directions.
			if (pauseMenuIndex == 2) {

				pauseArrowNudge++;

				if (pauseArrowNudge == 2)

					pauseArrowNudge = 0;

				drawImageOffset(130 - pauseArrowNudge, 104, 14, 13, 0, 0, pauseWordSheet);

				drawImageOffsetMirrored(102 + pauseArrowNudge, 104, 14, 13, 0, 0, pauseWordSheet);

			}

			drawImageOffset(60, 124, 28, 13, 182, 0, pauseWordSheet);

			fillColorRect(0, 188, SCREEN_WIDTH, 20, 0);

			drawImageOffset(0, 191, 28, 13, 210, 0, pauseWordSheet);

			drawImageOffset(148, 191, 28, 13, 238, 0, pauseWordSheet);

		}

		if (pauseBoxStep < 2)

			pauseBoxStep++;

	}

	private void paintKoFlash() {

		// The counter is advanced before the check, so the switch to state 2 comes on the 11th
		// frame. That frame is still drawn.
		koFlashTimer++;

		if (koFlashTimer > 10) {

			koFlashTimer = 0;

			gameState = 2;

		}

		// Alternates red (0xFF0000) and white (0xFFFFFF) each frame.
		if (koFlashTimer % 2 == 0) {

			fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16711680);

		} else {

			fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);

		}

		drawFighters();

		drawHud();

		drawClockAndCheckTimeUp((int) elapsedSeconds);

	}

	// Shows the end of a round, then after a pause starts the next round or leaves the match.
	private void updateRoundEnd() {
		drawStage();
		this.roundEndTimer++;
		if (!this.timeIsUp) {
			if (this.roundEndTimer < 2) {
				this.fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16711680);
			} else if (this.roundEndTimer == 11) {
				this.fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16711680);
			}

			this.drawImageOffset(70, 95, 18, 17, 0, 0, this.koImage);
			if (this.roundEndTimer > 10) {
				this.drawImageOffset(88, 95, 18, 17, 17, 0, this.koImage);
			}
		}

		if (this.timeIsUp) {
			if (this.playerLost) {
				this.mode = 0;
				this.player.frameIndex = 0;
			}

			if (this.opponentLost) {
				this.actionState = 0;
				this.opponent.frameIndex = 0;
			}
		} else {
			if (this.playerLost) {
				this.mode = 26;
				this.player.frameIndex = 7;
			}

			if (this.opponentLost) {
				this.actionState = 26;
				this.opponent.frameIndex = 7;
			}
		}

		if (this.playerRole == ROLE_SHIMING) {
			this.drawPlayerShimingCharge();
		}

		this.drawFootShadows();
		if (this.roundEndTimer > 20 && this.opponentLost) {
			switch(this.playerRole) {
			case ROLE_ZHANGFEI:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.zhangfeiWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.zhangfeiWinSheet);
				}
				break;
			case ROLE_SHIMING:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.shimingWinSheet);
					this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.shimingWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.shimingWinSheet);
					this.drawImageOffsetMirrored(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.shimingWinSheet);
				}
				break;
			case ROLE_MO:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.moWinSheet);
					this.drawImageOffset(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.moWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.moWinSheet);
					this.drawImageOffsetMirrored(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.moWinSheet);
				}
				break;
			case ROLE_LING:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.lingWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.lingWinSheet);
				}
			}
		} else {
			this.player.draw(0, this.mode, this.playerX, this.playerY, this.screenGraphics, this.facingRight);
		}

		if (this.playerRole == ROLE_SHIMING) {
			this.drawPlayerShimingExtras();
		}

		if (this.opponentRole == ROLE_SHIMING) {
			this.drawOpponentShimingCharge();
		}

		if (this.roundEndTimer > 20 && this.playerLost) {
			switch(this.opponentRole) {
			case ROLE_ZHANGFEI:
				if (this.opponentFacingRight) {
					this.drawImageOffset(this.opponentX - 18, this.opponentY - 48, 36, 48, 0, 0, this.zhangfeiWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.opponentX - 18, this.opponentY - 48, 36, 48, 0, 0, this.zhangfeiWinSheet);
				}
				break;
			case ROLE_SHIMING:
				if (this.opponentFacingRight) {
					this.drawImageOffset(this.opponentX - 27, this.opponentY - 74, 55, 74, 0, 0, this.shimingWinSheet);
					this.drawImageOffset(this.opponentX - 27, this.opponentY - 74, 55, 37, 55, 0, this.shimingWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.opponentX - 27, this.opponentY - 74, 55, 74, 0, 0, this.shimingWinSheet);
					this.drawImageOffsetMirrored(this.opponentX - 27, this.opponentY - 74, 55, 37, 55, 0, this.shimingWinSheet);
				}
				break;
			case ROLE_MO:
				if (this.opponentFacingRight) {
					this.drawImageOffset(this.opponentX - 25, this.opponentY - 30, 50, 30, 0, 30, this.moWinSheet);
					this.drawImageOffset(this.opponentX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.moWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.opponentX - 25, this.opponentY - 30, 50, 30, 0, 30, this.moWinSheet);
					this.drawImageOffsetMirrored(this.opponentX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.moWinSheet);
				}
				break;
			case ROLE_LING:
				if (this.opponentFacingRight) {
					this.drawImageOffset(this.opponentX - 18, this.opponentY - 54, 37, 54, 37, 0, this.lingWinSheet);
				} else {
					this.drawImageOffsetMirrored(this.opponentX - 18, this.opponentY - 54, 37, 54, 37, 0, this.lingWinSheet);
				}
			}
		} else {
			this.opponent.draw(0, this.actionState, this.opponentX, this.opponentY, this.screenGraphics, this.opponentFacingRight);
		}

		if (this.opponentRole == ROLE_SHIMING) {
			this.drawOpponentShimingExtras();
		}

		this.drawHud();
		this.drawClockAndCheckTimeUp((int)this.elapsedSeconds);
		if (this.roundEndTimer > 30) {
			switch(this.matchType) {
			case 1:
				if (this.roundIndex == 2) {
					this.releaseGameImages();
					this.player.image = null;
					this.opponent.image = null;
					this.loadBigHeadImages();
					this.loadMenuImages();
					this.storyPanelY = 0;
					if (this.playerRoundWins >= 2) {
						this.dialogueIndex = 1;
					} else {
						this.dialogueIndex = 2;
					}

					this.gameState = 9;
				} else if (this.roundIndex >= 2 || this.playerRoundWins < 2) {
					++this.roundIndex;
					this.gameState = 2;
					this.roundEndTimer = 0;
					this.resetRound();
					this.player.frameIndex = 0;
					this.opponent.frameIndex = 0;
					this.inRoundIntro = true;
				} else {
					this.dialogueIndex = 1;
					this.gameState = 9;
					this.releaseGameImages();
					this.player.image = null;
					this.opponent.image = null;
					this.loadBigHeadImages();
					this.loadMenuImages();
					this.storyPanelY = 0;
				}
				break;
			case 2:
				if (this.roundIndex == 2) {
					this.gameState = 4;
					this.playerRoundWins = 0;
					this.opponentRoundWins = 0;
				} else {
					++this.roundIndex;
					this.gameState = 2;
					this.roundEndTimer = 0;
					this.resetRound();
					this.player.frameIndex = 0;
					this.opponent.frameIndex = 0;
					this.inRoundIntro = true;
				}
			}
		}

	}

	private void updateMenuLoading() {
		this.loadingPercent += 8;
		if (this.loadingPercent > 10 && this.loadingPercent < 20) {
			this.releaseGameImages();
		}

		if (this.loadingPercent > 30 && this.loadingPercent < 40) {
			this.player.image = null;
			this.opponent.image = null;
		}

		if (this.loadingPercent > 50 && this.loadingPercent < 60) {
			;
		}

		if (this.loadingPercent > 70 && this.loadingPercent < 80) {
			this.loadBigHeadImages();
		}

		if (this.loadingPercent > 80 && this.loadingPercent < 90) {
			this.loadMenuImages();
			this.slideOffset = 0;
			this.storyPanelY = -SCREEN_HEIGHT;
			this.versusPanelY = -SCREEN_HEIGHT;
			this.helpPanelY = -SCREEN_HEIGHT;
			this.fourthPanelY = -SCREEN_HEIGHT;
			this.activeSubmenu = 0;
		}

		if (this.loadingPercent > 100) {
			this.loadingPercent = 100;
		}

		this.drawLoading(this.screenGraphics);
		if (this.loadingPercent == 100) {
			this.gameState = 1;
			this.loadingPercent = 0;
			if (this.matchType == 2) {
				this.activeSubmenu = 2;
				this.versusPanelY = 0;
				this.slideOffset = -SCREEN_WIDTH;
				this.playerRole = 0;
				this.opponentRole = 0;
			}
		}

	}

	private void updateGameLoading() {
		this.loadingPercent += 8;
		if (this.loadingPercent > 10 && this.loadingPercent < 20) {
			this.releaseLogoImages();
		}

		if (this.loadingPercent > 30 && this.loadingPercent < 40) {
			this.releaseMenuImages();
		}

		if (this.loadingPercent > 50 && this.loadingPercent < 60) {
			this.releaseBigHeadImages();
		}

		if (this.loadingPercent > 70 && this.loadingPercent < 80) {
			this.loadGameImages();
		}

		if (this.loadingPercent > 80 && this.loadingPercent < 90) {
			this.initGame();
		}

		if (this.loadingPercent > 100) {
			this.loadingPercent = 100;
		}

		this.drawLoading(this.screenGraphics);
		if (this.loadingPercent == 100) {
			this.gameState = 10;
			this.loadingPercent = 0;
		}

	}

	private void drawLoading(Graphics graphics) {
		this.fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
		this.fillColorRect(38, 149, 100, 1, 21670);
		this.fillColorRect(38, 147, this.loadingPercent, 2, 6737151);
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		graphics.drawString("读取中... " + this.loadingPercent + " %", 40, 160, 0);
	}

	private void updateLogo() {
		this.fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
		++this.splashTimer;
		this.drawImageOffset(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 0, this.splashImageB);
		if (this.splashTimer > 19) {
			this.gameState = 0;
			this.splashImageB = null;
			this.splashImageA = null;
		}

	}

	private void drawStoryPanel() {
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset, this.storyPanelY + 20, 52, 60, 0, 0, this.zhangfeiBigHeadImage);
		switch(this.opponentRole) {
		case ROLE_SHIMING:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 124, this.storyPanelY + 148 - 20, 52, 60, 0, 0, this.shimingBigHeadImage);
			break;
		case ROLE_MO:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 124, this.storyPanelY + 148 - 20, 52, 60, 0, 0, this.moBigHeadImage);
			break;
		case ROLE_LING:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 124, this.storyPanelY + 148 - 20, 52, 60, 0, 0, this.lingBigHeadImage);
		}

		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 75, this.storyPanelY + 85, 26, 37, 26 * this.fireFrame, 0, this.fireSheet);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 78, this.storyPanelY + 94 + 10, 20, 19, 0, 0, this.versusIconImage);
		++this.fireFrame;
		if (this.fireFrame > 2) {
			this.fireFrame = 0;
		}

		this.drawWrappedText(this.screenGraphics, this.dialogueLines[(this.opponentRole - 1) * 6 + this.dialogueIndex * 2], SCREEN_WIDTH + this.slideOffset + 52 + 10, this.storyPanelY + 10, 100, 80, 100, 16776960);
		this.drawWrappedText(this.screenGraphics, this.dialogueLines[(this.opponentRole - 1) * 6 + 1 + this.dialogueIndex * 2], SCREEN_WIDTH + this.slideOffset + 10, this.storyPanelY + 123, 100, 80, 100, 16776960);
	}

	private void drawSelectedText(String[] texts, int index, int x, int y) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.screenGraphics.setFont(font);
		int height = font.getHeight();
		int charWidth = font.stringWidth("选");
		this.screenGraphics.setColor(255, 255, 0);
		this.screenGraphics.setClip(x, y + (60 - height * 3) / 2, (124 / charWidth - 1) * charWidth, height * 3);
		this.screenGraphics.drawString(texts[index], x, y + (60 - height * 3) / 2, 0);
		this.screenGraphics.drawString(texts[index], x - (124 / charWidth - 1) * charWidth, y + (60 - height * 3) / 2 + height, 0);
		this.screenGraphics.drawString(texts[index], x - (124 / charWidth - 1) * charWidth * 2, y + (60 - height * 3) / 2 + height * 2, 0);
	}

	// Draws text wrapped to maxLineWidth; a '_' in the text forces a line break.
	public void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height, int maxLineWidth, int color) {
		String separator = "_";
		graphics.setClip(x, y, width, height);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(color);
		int lineHeight = graphics.getFont().getHeight() + 5;
		int lineStart = 0;
		int charCount = 0;
		int lineCount = 0;

		for(int i = 0; i < text.length(); ++i) {
			++charCount;
			if (graphics.getFont().substringWidth(text, lineStart, charCount) > maxLineWidth - 8 || text.substring(i, i + 1).equals(separator) || i >= text.length() - 1) {
				++lineCount;
				int endIndex;
				if (i >= text.length() - 1) {
					endIndex = i + 1;
				} else {
					endIndex = i;
				}

				graphics.drawString(text.substring(lineStart, endIndex), x, y + lineHeight * lineCount, Graphics.LEFT | Graphics.BASELINE);
				if (text.substring(i, i + 1).equals(separator)) {
					lineStart = i + 1;
				} else {
					lineStart = i;
				}

				// A line that wrapped on width already holds character i.
				charCount = i + 1 - lineStart;
			}
		}

	}

	private void drawVersusPanel() {
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30, this.versusPanelY + 60, 20, 24, 0, 0, this.zhangfeiHeadImage);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 30, this.versusPanelY + 60, 20, 24, 0, 0, this.shimingHeadImage);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 30 + 30, this.versusPanelY + 60, 20, 24, 0, 0, this.moHeadImage);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 30 + 30 + 30, this.versusPanelY + 60, 20, 24, 0, 0, this.lingHeadImage);
		if (!this.playerChosen) {
			++this.playerCursorBlink;
			if (this.playerCursorBlink > 1) {
				this.playerCursorBlink = 0;
			}
		} else {
			this.playerCursorBlink = 1;
		}

		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 30 * this.playerRole - 3, this.versusPanelY + 60 - 3, 26, 29, 0, 0, this.playerCursorBlink == 0 ? this.playerCursorImage0 : this.playerCursorImage1);
		if (this.playerChosen) {
			++this.opponentCursorBlink;
			if (this.opponentCursorBlink > 1) {
				this.opponentCursorBlink = 0;
			}

			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 30 * this.opponentRole - 3, this.versusPanelY + 60 - 3, 26, 29, 0, 0, this.opponentCursorBlink == 0 ? this.opponentCursorImage0 : this.opponentCursorImage1);
		}

		++this.fireFrame;
		if (this.fireFrame > 2) {
			this.fireFrame = 0;
		}

		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 75, this.versusPanelY + 85 + 50, 26, 37, 26 * this.fireFrame, 0, this.fireSheet);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 78, this.versusPanelY + 94 + 10 + 50, 20, 19, 0, 0, this.versusIconImage);
		switch(this.playerRole) {
		case ROLE_ZHANGFEI:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30, 140, 36, 48, this.playerPoseFrame * 36, 0, this.zhangfeiWinSheet);
			++this.playerPoseFrame;
			if (this.playerPoseFrame > 1) {
				this.playerPoseFrame = 0;
			}
			break;
		case ROLE_SHIMING:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 120, 55, 74, 0, 0, this.shimingWinSheet);
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 120, 55, 37, 55, this.playerPoseFrame * 37, this.shimingWinSheet);
			++this.playerPoseFrame;
			if (this.playerPoseFrame > 2) {
				this.playerPoseFrame = 0;
			}
			break;
		case ROLE_MO:
			if (this.playerPoseFrame == 2) {
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 130, 50, 30, 0, 0, this.moWinSheet);
			}

			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 160, 50, 30, 0, 30, this.moWinSheet);
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 130, 50, 30, 50, this.playerPoseFrame * 30, this.moWinSheet);
			++this.playerPoseFrame;
			if (this.playerPoseFrame > 2) {
				this.playerPoseFrame = 0;
			}
			break;
		case ROLE_LING:
			this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20, 135, 37, 54, this.playerPoseFrame * 37, 0, this.lingWinSheet);
			++this.playerPoseFrame;
			if (this.playerPoseFrame > 1) {
				this.playerPoseFrame = 0;
			}
		}

		if (this.playerChosen) {
			switch(this.opponentRole) {
			case ROLE_ZHANGFEI:
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 30 + 90, 140, 36, 48, this.opponentPoseFrame * 36, 0, this.zhangfeiWinSheet);
				++this.opponentPoseFrame;
				if (this.opponentPoseFrame > 1) {
					this.opponentPoseFrame = 0;
				}
				break;
			case ROLE_SHIMING:
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 120, 55, 74, 0, 0, this.shimingWinSheet);
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 120, 55, 37, 55, this.opponentPoseFrame * 37, this.shimingWinSheet);
				++this.opponentPoseFrame;
				if (this.opponentPoseFrame > 2) {
					this.opponentPoseFrame = 0;
				}
				break;
			case ROLE_MO:
				if (this.opponentPoseFrame == 2) {
					this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 130, 50, 30, 0, 0, this.moWinSheet);
				}

				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 160, 50, 30, 0, 30, this.moWinSheet);
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 130, 50, 30, 50, this.opponentPoseFrame * 30, this.moWinSheet);
				++this.opponentPoseFrame;
				if (this.opponentPoseFrame > 2) {
					this.opponentPoseFrame = 0;
				}
				break;
			case ROLE_LING:
				this.drawImageOffset(SCREEN_WIDTH + this.slideOffset + 20 + 90, 135, 37, 54, this.opponentPoseFrame * 37, 0, this.lingWinSheet);
				++this.opponentPoseFrame;
				if (this.opponentPoseFrame > 1) {
					this.opponentPoseFrame = 0;
				}
			}
		}

	}

	private void drawHelpPanel() {
		this.screenGraphics.setColor(205, 225, 100);
		this.screenGraphics.setClip(SCREEN_WIDTH + this.slideOffset, 50 + this.helpPanelY, SCREEN_WIDTH, 3);
		this.screenGraphics.fillRect(SCREEN_WIDTH + this.slideOffset, 50 + this.helpPanelY, SCREEN_WIDTH, 3);
		this.screenGraphics.setColor(255);
		this.screenGraphics.setClip(SCREEN_WIDTH + this.slideOffset, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		this.screenGraphics.drawString("帮助", 50, 100, 0);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset, 0 + this.helpPanelY, 20, 24, 0, 0, this.zhangfeiHeadImage);
	}

	private void drawFourthPanel() {
		this.screenGraphics.setColor(205, 125, 255);
		this.screenGraphics.setClip(SCREEN_WIDTH + this.slideOffset, 50 + this.fourthPanelY, SCREEN_WIDTH, 3);
		this.screenGraphics.fillRect(SCREEN_WIDTH + this.slideOffset, 50 + this.fourthPanelY, SCREEN_WIDTH, 3);
		this.drawImageOffset(SCREEN_WIDTH + this.slideOffset, 0 + this.fourthPanelY, 20, 24, 0, 0, this.zhangfeiHeadImage);
	}

	private void drawIntroWipe() {
		this.fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
		if (this.introFrame > 28 && this.introFrame < 49) {
			this.drawIntroNameLabels();
			this.drawIntroScene(3);
			this.drawIntroScene(4);
		} else if (this.introFrame > 3 && this.introFrame < 25) {
			this.drawIntroNameLabels();
			this.drawIntroScene(1);
			this.drawIntroScene(2);
		}

		switch(this.introFrame) {
		case 0:
			this.fillColorRect(0, 20, 11, 4, 16777215);
			this.fillColorRect(165, 196, 11, 4, 16777215);
			break;
		case 1:
			this.fillColorRect(0, 20, 44, 16, 16777215);
			this.fillColorRect(132, 184, 44, 16, 16777215);
			break;
		case 2:
			this.fillColorRect(0, 20, 88, 32, 16777215);
			this.fillColorRect(88, 168, 88, 32, 16777215);
			break;
		case 3:
			this.fillColorRect(0, 20, 132, 48, 16777215);
			this.fillColorRect(44, 152, 132, 48, 16777215);
			break;
		case 4:
			this.fillColorRect(0, 20, SCREEN_WIDTH, 64, 16777215);
			this.fillColorRect(0, 136, SCREEN_WIDTH, 64, 16777215);
			break;
		case 5:
		case 30:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 16777215, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 16777215, 10);
			break;
		case 6:
		case 31:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 14145495, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 14145495, 10);
			break;
		default:
			break;
		case 20:
		case 45:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 8553090, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 8553090, 10);
			break;
		case 21:
		case 46:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 5263440, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 5263440, 10);
			break;
		case 22:
		case 47:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 2631720, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 2631720, 10);
			break;
		case 23:
		case 48:
			this.screenGraphics.setClip(0, 20, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 20, SCREEN_WIDTH, 64, 0, 10);
			this.screenGraphics.setClip(0, 136, SCREEN_WIDTH, 64);
			this.fillTranslucentRect(this.screenGraphics, 0, 136, SCREEN_WIDTH, 64, 0, 10);
			break;
		case 24:
		case 49:
		case 50:
			this.fillColorRect(0, 20, SCREEN_WIDTH, 64, 0);
			this.fillColorRect(0, 136, SCREEN_WIDTH, 64, 0);
			break;
		case 25:
			this.fillColorRect(165, 20, 11, 4, 16777215);
			this.fillColorRect(0, 196, 11, 4, 16777215);
			break;
		case 26:
			this.fillColorRect(0, 184, 44, 16, 16777215);
			this.fillColorRect(132, 20, 44, 16, 16777215);
			break;
		case 27:
			this.fillColorRect(0, 168, 88, 32, 16777215);
			this.fillColorRect(88, 20, 88, 32, 16777215);
			break;
		case 28:
			this.fillColorRect(0, 152, 132, 48, 16777215);
			this.fillColorRect(44, 20, 132, 48, 16777215);
			break;
		case 29:
			this.fillColorRect(0, 136, SCREEN_WIDTH, 64, 16777215);
			this.fillColorRect(0, 20, SCREEN_WIDTH, 64, 16777215);
		}

		++this.introFrame;
		if (this.introFrame == 51) {
			this.gameState = 1;
		}

	}

	private void drawIntroNameLabels() {
		if (this.introFrame < 22 && this.introFrame > 4) {
			this.drawImageOffset(10 + this.introSlideX, 90, 34, 18, 0, 0, this.nameLabelSheet);
			this.drawImageOffset(130 - this.introSlideX, 110, 34, 18, 0, 18, this.nameLabelSheet);
		} else if (this.introFrame > 29 && this.introFrame < 46) {
			this.drawImageOffset(130 - this.introSlideX, 90, 34, 18, 0, 36, this.nameLabelSheet);
			this.drawImageOffset(10 + this.introSlideX, 110, 34, 18, 0, 54, this.nameLabelSheet);
		}

	}

	// Draws one of the four scrolling character scenes (1..4)
	private void drawIntroScene(int scene) {
		// introSlideX rises by one per call and restarts at 0 when introFrame is 29.
		this.introSlideX++;
		if (this.introFrame == 29)
			this.introSlideX = 0;
		switch (scene) {
			case 1:
				// Scenes 1 and 3 use the band from y 20 to 84; scenes 2 and 4 use the band from y
				// 136 to 200.
				fillColorRect(0, 20, SCREEN_WIDTH, 64, 5161473);
				
				// The vertical offset 6 * (scene - 1) picks this scene's strip from the shared
				// sheet. introSheet2, introSheet3 and introSheet4 use rows 12 and 24 high in the
				// same way.
				drawImageOffset(this.introScrollX, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 175, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 150, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introScrollX, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX - 115, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);

				drawImageOffset(this.introScrollX + 140, 24, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX - 20, 42, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX + 70, 56, 12, 12, 0, 12 * (scene - 1), this.introSheet3);

				drawImageOffset(this.introScrollX, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX + 150, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX - 175, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);

				drawImageOffset(this.introScrollX + 20, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 155, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 170, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introSlideX, 24, 52, 60, 0, 0, this.zhangfeiBigHeadImage);
				break;

			case 2:
				fillColorRect(0, 136, SCREEN_WIDTH, 64, 16711896);
				drawImageOffset(this.introScrollX, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 175, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 150, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introScrollX, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX - 115, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);

				drawImageOffset(this.introScrollX + 140, 140, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX - 20, 158, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX + 70, 172, 12, 12, 0, 12 * (scene - 1), this.introSheet3);

				drawImageOffset(this.introScrollX, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX + 150, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX - 175, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);

				drawImageOffset(this.introScrollX + 20, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 155, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 170, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				// The fighter enters from the right in scenes 2 and 3 and from the left in 1 and
				// 4. 124 = 176 - 52 starts the 52-pixel image flush with the right edge.
				drawImageOffset(124 - this.introSlideX, 140, 52, 60, 0, 0, this.shimingBigHeadImage);

				break;

			case 3:
				fillColorRect(0, 20, SCREEN_WIDTH, 64, 10488);
				drawImageOffset(this.introScrollX, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 175, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 150, 44, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introScrollX, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX - 115, 55, 44, 12, 0, 12 * (scene - 1), this.introSheet2);

				drawImageOffset(this.introScrollX + 140, 24, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX - 20, 42, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX + 70, 56, 12, 12, 0, 12 * (scene - 1), this.introSheet3);

				drawImageOffset(this.introScrollX, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX + 150, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX - 175, 20, 129, 24, 0, 24 * (scene - 1), this.introSheet4);

				drawImageOffset(this.introScrollX + 20, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 155, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 170, 74, 70, 6, 0, 6 * (scene - 1), this.introSheet1);


				drawImageOffset(124 - this.introSlideX, 24, 52, 60, 0, 0, this.moBigHeadImage);
				break;

			case 4:
				fillColorRect(0, 136, SCREEN_WIDTH, 64, 16263168);
				drawImageOffset(this.introScrollX, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 175, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 150, 160, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introScrollX, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);
				drawImageOffset(this.introScrollX - 115, 171, 44, 12, 0, 12 * (scene - 1), this.introSheet2);

				drawImageOffset(this.introScrollX + 140, 140, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX - 20, 158, 12, 12, 0, 12 * (scene - 1), this.introSheet3);
				drawImageOffset(this.introScrollX + 70, 172, 12, 12, 0, 12 * (scene - 1), this.introSheet3);

				drawImageOffset(this.introScrollX, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX + 150, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);
				drawImageOffset(this.introScrollX - 175, 136, 129, 24, 0, 24 * (scene - 1), this.introSheet4);

				drawImageOffset(this.introScrollX + 20, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX - 155, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);
				drawImageOffset(this.introScrollX + 170, 190, 70, 6, 0, 6 * (scene - 1), this.introSheet1);

				drawImageOffset(this.introSlideX, 140, 52, 60, 0, 0, this.lingBigHeadImage);
				break;
			default:
				break;
		}

		// The scroll advances 30 px per call: 0, 30, ..., 150, 180, then wraps to -140.
		this.introScrollX += 30;
		if (this.introScrollX > SCREEN_WIDTH)
			this.introScrollX = -140;
	}

	/**
	 * Slides the menu sideways in 44-pixel steps. Selections 1..4 push it out to -176, one screen
	 * width, over four frames; selection 0 brings it back to 0.
	 */
	private void updateMenu() {
		switch (this.activeSubmenu) {

			case 0:

				if (this.slideOffset < 0) {
					this.slideOffset += 44;
				}

				// Only the exact value 0 resets the scenes. This works because 44 divides both 0
				// and -176; a step that does not divide 176 would overshoot 0 and never trigger
				// the reset.
				if (this.slideOffset == 0) {
					this.storyPanelY = -SCREEN_HEIGHT;
					this.versusPanelY = -SCREEN_HEIGHT;
					this.helpPanelY = -SCREEN_HEIGHT;
					this.fourthPanelY = -SCREEN_HEIGHT;

				}
				break;
			case 1:
				if (this.slideOffset > -SCREEN_WIDTH) {
					this.slideOffset -= 44;
				}
				break;
			case 2:
				if (this.slideOffset > -SCREEN_WIDTH) {
					this.slideOffset -= 44;
				}
				break;
			case 3:
				if (this.slideOffset > -SCREEN_WIDTH) {
					this.slideOffset -= 44;
				}
				break;
			case 4:
				if (this.slideOffset > -SCREEN_WIDTH) {
					this.slideOffset -= 44;
				}
				break;
			default:
				break;
		}

		drawTitleMenu();

		// A scene is drawn only when its Y is exactly 0.
		if (this.storyPanelY == 0) {
			drawStoryPanel();
		}

		if (this.versusPanelY == 0) {
			drawVersusPanel();
		}

		if (this.helpPanelY == 0) {
			drawHelpPanel();
		}

		if (this.fourthPanelY == 0) {
			drawFourthPanel();
		}
	}

	// Clears the screen, flashes white three times after a menu choice, then draws the menu backdrop
	private void drawMenuBackdropAndFlash() {
		fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
		if (this.matchStarting) {
			this.flashMode = 1;
			// Counter values 0, 2 and 4 paint white and 1, 3 and 5 stay black, giving three
			// flashes over six frames. The sixth frame moves the game to state 3.
			if (this.flashCount == 0 || this.flashCount == 2 || this.flashCount == 4) {
				fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
			}
			this.flashCount++;
			if (this.flashCount > 5) {
				this.gameState = 3;
				this.matchStarting = false;
				this.playerChosen = false;
				this.flashCount = 0;
			}
		}
		// Restores the full-screen clip, because drawTitleMenu leaves the clip on the menu strip
		// from the previous frame.
		this.screenGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		this.screenGraphics.drawImage(this.menuBackdropImage, 0, 20, 0);
	}

	/**
	 * Runs one game frame. The call order sets the drawing stack, with drawRoundIntro last so its
	 * curtains and banners cover everything else.
	 */
	private void runGame() {
		updateDoubleTapTimers();
		updateFacing();
		updatePlayerMovement();
		updateOpponentMovement();

		// The opponent is driven by one of two routines, depending on its character
		if ((!this.inRoundIntro) && (!this.playerLost) && (!this.opponentLost)) {
			// Characters 0 and 2 use the first routine and 1 and 3 the other; any other value
			// leaves the opponent without AI.
			if (this.opponentRole != ROLE_ZHANGFEI && this.opponentRole != ROLE_MO) {
				if (this.opponentRole == ROLE_SHIMING || this.opponentRole == ROLE_LING) {
					// Once time is up (timeIsUp), rollAdvancedAiReaction is skipped, so no new reaction,
					// guard or super starts, and updateAdvancedAi starts nothing new but still runs
					// its timers back to idle. updateAdvancedAi is also skipped while the player is
					// in action 26.
					if (!this.timeIsUp) {
						rollAdvancedAiReaction();
					}
					if (this.mode != 26) {
						updateAdvancedAi();
					}
				}
			} else {
				if (!this.timeIsUp) {
					rollBasicAiReaction();
				}
				if (this.mode != 26) {
					updateBasicAi();
				}
			}
		}

		resolveAttacks();
		drawStage();
		drawScreenFlashes();
		drawFootShadows();
		drawFighters();
		updateGuardAndGauges();

		drawOpponentHitEffects();
		drawPlayerHitEffects();

		updatePlayerState();
		updateOpponentState();
		updateFacing();
		drawHud();

		if ((!this.inRoundIntro) && (!this.playerLost) && (!this.opponentLost)) {
			// The clock is recomputed only during a live round, so it holds its value through the
			// intro and after a win.
			this.elapsedSeconds = ((System.currentTimeMillis() - this.startTime) / 1000L);
		}
		drawClockAndCheckTimeUp((int) this.elapsedSeconds);
		drawRoundIntro();
	}

	// Opens the black curtains, then shows the round number and the start banner
	private void drawRoundIntro() {
		if (this.inRoundIntro) {
			fillColorRect(0, 0, this.curtainWidth, SCREEN_HEIGHT, 0);
			fillColorRect(SCREEN_WIDTH - this.curtainWidth, 0, this.curtainWidth, SCREEN_HEIGHT, 0);
			// Each curtain starts at 88 px and closes by 5 px per frame, reaching -2 after 18
			// frames.
			this.curtainWidth -= 5;
			if (this.curtainWidth < 0) {
				// The test runs after the decrement. From -2 to -17 (four frames) the round number
				// shows, cut from the sheet at x = roundIndex * 20. From -22 to -37 the start
				// banner shows, and at -42 the intro ends.
				if (this.curtainWidth > -20) {
					drawImageOffset(48, 91, 60, 25, 0, 35, this.roundBannerSheet);
					drawImageOffset(118, 95, 20, 18, this.roundIndex * 20, 60, this.roundBannerSheet);
				} else if (this.curtainWidth > -40) {
					drawImageOffset(58, 91, 60, 35, 0, 0, this.roundBannerSheet);
				} else if (this.curtainWidth > -60) {
					// The 60-second clock starts only here, so the intro never counts against the
					// round time.
					this.inRoundIntro = false;
					this.curtainWidth = 88;
					this.startTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Draws the effects at the opponent's position. A hit lasts two frames (0, 1) and a spark
	 * three (0..2). Both are drawn effectHeights[effectHeightIndex] above its y, with an x shift that
	 * depends on facing.
	 */
	private void drawOpponentHitEffects() {
		if (this.opponentHitEffectShown) {
			drawImageOffset(this.opponentX + (this.opponentFacingRight ? -10 : -20), this.opponentY - this.effectHeights[this.effectHeightIndex], 32, 28, 32 * this.opponentHitEffectFrame, 0, this.hitEffectSheet);
			this.opponentHitEffectFrame += 1;
			if (this.opponentHitEffectFrame > 1) {
				this.opponentHitEffectFrame = 0;
				this.opponentHitEffectShown = false;
			}
		}
		if (this.opponentGuardSparkShown) {
			drawImageOffset(this.opponentX + (this.opponentFacingRight ? -5 : -15), this.opponentY - this.effectHeights[this.effectHeightIndex], 14, 17, 14 * this.opponentGuardSparkFrame, 0, this.guardSparkSheet);
			this.opponentGuardSparkFrame += 1;
			if (this.opponentGuardSparkFrame > 2) {
				this.opponentGuardSparkFrame = 0;
				this.opponentGuardSparkShown = false;
			}
		}
	}

	/**
	 * Same as drawOpponentHitEffects, but at the player's position.
	 */
	private void drawPlayerHitEffects() {
		if (this.playerHitEffectShown) {
			drawImageOffset(this.playerX + (this.facingRight ? -10 : -20), this.playerY - this.effectHeights[this.effectHeightIndex], 32, 28, 32 * this.playerHitEffectFrame, 0, this.hitEffectSheet);
			this.playerHitEffectFrame += 1;
			if (this.playerHitEffectFrame > 1) {
				this.playerHitEffectFrame = 0;
				this.playerHitEffectShown = false;
			}
		}
		if (this.playerGuardSparkShown) {
			drawImageOffset(this.playerX + (this.facingRight ? -5 : -15), this.playerY - this.effectHeights[this.effectHeightIndex], 14, 17, 14 * this.playerGuardSparkFrame, 0, this.guardSparkSheet);
			this.playerGuardSparkFrame += 1;
			if (this.playerGuardSparkFrame > 2) {
				this.playerGuardSparkFrame = 0;
				this.playerGuardSparkShown = false;
			}
		}
	}

	// Puts the player into a guard state when holding back against an attack, and fills the power gauges
	private void updateGuardAndGauges() {
		// The guard applies when Flags.leftPressed is set while the player faces right, or
		// Flags.rightPressed while facing left. It triggers when the opponent is in any action
		// outside 0, 1, 3 and 11..14, or is punching, kicking or using a special.
		if ((Flags.leftPressed) &&
				(this.facingRight)) {
			if ((this.actionState != 0)
					&& (this.actionState != 1)
					&& (this.actionState != 3)
					&& (this.actionState != 11)
					&& (this.actionState != 12)
					&& (this.actionState != 13)
					&& (this.actionState != 14)) {
				// Actions 0 and 3 switch to 11 and action 1 switches to 12. The frame index
				// restarts so the new animation plays from its first frame, and walking stops.
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				}
			}

			if ((this.opponentLingShotFlyingRight) || (this.opponentLingShotFlyingLeft) || (this.opponentShimingShotActive)) {
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				}
			}
		}

		if ((Flags.rightPressed) &&
				(!this.facingRight)) {
			if ((this.actionState != 0)
					&& (this.actionState != 1)
					&& (this.actionState != 3)
					&& (this.actionState != 11)
					&& (this.actionState != 12)
					&& (this.actionState != 13)
					&& (this.actionState != 14)) {
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				}
			}

			if ((this.opponentLingShotFlyingRight) || (this.opponentLingShotFlyingLeft) || (this.opponentShimingShotActive)) {
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.playerMovingLeft = false;
					this.playerMovingRight = false;
				}
			}
		}

		// Action 23 charges power by 2 per frame, but only for characters 1 and 3.
		if (this.mode == 23) {
			if (this.playerRole == ROLE_SHIMING) {
				this.playerGauge += 2;
				if (this.playerGauge >= 68) {
					this.playerGauge = 68;
					this.playerGaugeFull = true;
				}
			} else if (this.playerRole == ROLE_LING) {
				this.playerGauge += 2;
				if (this.playerGauge >= 68) {
					this.playerGauge = 68;
					this.playerGaugeFull = true;
				}
			}
		}

		// 68 is the gauge width in pixels. playerGaugeFull and opponentGaugeFull are true exactly when a gauge is full,
		// and they drive the blinking full marker in the HUD. The clamp also catches power pushed
		// past 68 by any other path.
		if (this.playerGauge < 68) {
			this.playerGaugeFull = false;
		}
		if (this.opponentGauge < 68) {
			this.opponentGaugeFull = false;
		}
		if (this.playerGauge >= 68) {
			this.playerGauge = 68;
			this.playerGaugeFull = true;
		}

		if (this.opponentGauge >= 68) {
			this.opponentGauge = 68;
			this.opponentGaugeFull = true;
		}
	}

	// Drops the title in with a bounce, then reveals the menu option with its arrows
	private void drawTitleMenu() {
		// This is checked before the drop step, so bouncing starts on the frame after menuLogoLanded
		// is set.
		if (this.menuLogoLanded && this.menuLogoBounceIndex < this.menuLogoBounceOffsets.length) {
			this.menuLogoY += this.menuLogoBounceOffsets[this.menuLogoBounceIndex];
			this.menuLogoBounceIndex += 1;
		}

		if ((!this.menuLogoLanded) && (this.menuLogoDropPhase < 11)) {
			this.menuLogoDropPhase += 1;
			// Integer division shapes the fall: menuLogoDropPhase 4..11 gives speeds 5, 8, 12, 16, 21, 27,
			// 33 and 40, which add up to 162, so the title lands at -120 + 162 = 42.
			this.menuLogoDropSpeed = (1 * this.menuLogoDropPhase * this.menuLogoDropPhase / 3);
			this.menuLogoY += this.menuLogoDropSpeed;
			if (this.menuLogoDropPhase == 11) {
				this.menuLogoLanded = true;
			}
		}

		drawMenuBackdropAndFlash();


		drawImageOffset(this.slideOffset, this.menuLogoY, this.menuLogoImage.getWidth(), this.menuLogoImage.getHeight(), 0, 0, this.menuLogoImage);

		// The menu label and arrows appear only after all 16 bounce steps have run.
		if (this.menuLogoBounceIndex == this.menuLogoBounceOffsets.length) {
			if (this.menuLabelReveal > 35) {
				// menuLabelBobY moves only once the reveal is fully open at 40. Starting from 0 it goes
				// 2 (reset to -1), then 1, then 3 (reset to -1), so the label alternates between y
				// 175 and 177.
				this.menuLabelBobY += 2;
			}
			if (this.menuLabelBobY > 1) {
				this.menuLabelBobY = -1;
			}


			drawImageOffset(61 + this.slideOffset, 176 + this.menuLabelBobY, 54, 15, 0, 15 * this.menuIndex, this.menuLabelSheet);
			drawImageOffset(51 - (this.leftArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, this.leftArrowPressed ? 8 : 0, 0, this.menuArrowSheet);
			drawImageOffset(121 + (this.rightArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, 4 + (this.rightArrowPressed ? 8 : 0), 0, this.menuArrowSheet);


			// The arrow flags are cleared right after drawing, so a press shows the shifted,
			// pressed arrow frame for a single frame.
			this.leftArrowPressed = false;
			this.rightArrowPressed = false;
			if (this.menuLabelReveal < 40) {
				this.menuLabelReveal += 5;
				this.screenGraphics.setColor(0);
				// This clip remains set after the method returns.
				this.screenGraphics.setClip(0, 174, SCREEN_WIDTH, 20);
				// Two black boxes cover the label strip and open from the centre by 5 px per
				// frame. At menuLabelReveal 40 they leave x 48..128 visible, and the reveal stops
				// there.
				this.screenGraphics.fillRect(0, 174, 88 - this.menuLabelReveal, 20);
				this.screenGraphics.fillRect(88 + this.menuLabelReveal, 174, 88, 20);
			}
		}
	}

	// Draws the top HUD: portraits, health bars, power gauges and round wins
	private void drawHud() {
		fillColorRect(0, 0, SCREEN_WIDTH, 42, 0);

		switch (this.playerRole) {
			case ROLE_ZHANGFEI:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.zhangfeiHeadImage);
				// Characters 0 and 2 use the marker at source x 0, and 1 and 3 at x 18. The y of
				// 12 - blink * 12 picks row 12 normally and row 0 on blink frames.
				drawImageOffset(70, 27, 18, 12, 0, 12 - this.playerFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_SHIMING:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.shimingHeadImage);
				drawImageOffset(70, 27, 18, 12, 18, 12 - this.playerFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_MO:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.moHeadImage);
				drawImageOffset(70, 27, 18, 12, 0, 12 - this.playerFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_LING:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.lingHeadImage);
				drawImageOffset(70, 27, 18, 12, 18, 12 - this.playerFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			default:
				break;
		}

		switch (this.opponentRole) {
			case ROLE_ZHANGFEI:
				drawImageOffsetMirrored(156, 0, 20, 24, 0, 0, this.zhangfeiHeadImage);
				drawImageOffset(88, 27, 18, 12, 0, 12 - this.opponentFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_SHIMING:
				drawImageOffsetMirrored(156, 0, 20, 24, 0, 0, this.shimingHeadImage);
				drawImageOffset(88, 27, 18, 12, 18, 12 - this.opponentFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_MO:
				drawImageOffsetMirrored(156, 0, 20, 24, 0, 0, this.moHeadImage);
				drawImageOffset(88, 27, 18, 12, 0, 12 - this.opponentFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			case ROLE_LING:
				drawImageOffsetMirrored(156, 0, 20, 24, 0, 0, this.lingHeadImage);
				drawImageOffset(88, 27, 18, 12, 18, 12 - this.opponentFullMarkerBlink * 12, this.gaugeLabelSheet);
				break;
			default:
				break;
		}

		// While the gauge is full the blink flips 0, 1, 0, ... each frame; otherwise it is held at
		// 0.
		if (this.playerGaugeFull) {
			this.playerFullMarkerBlink += 1;
			if (this.playerFullMarkerBlink > 1) {
				this.playerFullMarkerBlink = 0;
			}
		} else {
			this.playerFullMarkerBlink = 0;
		}
		if (this.opponentGaugeFull) {
			this.opponentFullMarkerBlink += 1;
			if (this.opponentFullMarkerBlink > 1) {
				this.opponentFullMarkerBlink = 0;
			}
		} else {
			this.opponentFullMarkerBlink = 0;
		}

		this.screenGraphics.setColor(16289792);
		// The clip confines the damage strips to the health bar row, y 14 to 24.
		this.screenGraphics.setClip(0, 14, SCREEN_WIDTH, 10);

		// The strip of just-lost health sits right of the remaining bar, at 20 + playerHealth. It
		// shrinks by 1 px per frame until its width goes negative.
		if (this.playerDamageStripShown) {
			if (this.playerHealth > 0) {
				this.screenGraphics.fillRect(20 + this.playerHealth, 14, this.playerDamageStripWidth, 10);
			}
			this.playerDamageStripWidth -= 1;
			if (this.playerDamageStripWidth < 0) {
				this.playerDamageStripShown = false;
			}

		}

		if (this.opponentDamageStripShown) {
			if (this.opponentHealth > 0) {
				// The opponent's bar grows leftward, so its lost-health strip sits to the left of
				// the remaining bar.
				this.screenGraphics.fillRect(156 - this.opponentHealth - this.opponentDamageStripWidth, 14, this.opponentDamageStripWidth, 10);
			}
			this.opponentDamageStripWidth -= 1;
			if (this.opponentDamageStripWidth < 0) {
				this.opponentDamageStripShown = false;
			}

		}

		drawImageOffset(20, 14, 68, 10, 0, 0, this.barImage);
		drawImageOffsetMirrored(88, 14, 68, 10, 0, 0, this.barImage);

		drawImageOffset(20, 15, this.playerHealth, 8, 0, 10, this.barImage);
		// The opponent's bar is right-aligned at x 154; for example, health 50 starts at x 104.
		drawImageOffset(154 - this.opponentHealth, 15, this.opponentHealth, 8, 0, 10, this.barImage);

		drawImageOffset(0, 30, 68, 8, 0, 18, this.barImage);
		drawImageOffsetMirrored(108, 30, 68, 8, 0, 18, this.barImage);

		// gaugeFillFrame cycles 0, 1, 2, selecting source rows 26, 32 and 38 to animate the gauge
		// fill.
		this.gaugeFillFrame += 1;
		if (this.gaugeFillFrame > 2) {
			this.gaugeFillFrame = 0;
		}

		drawImageOffset(0, 31, this.playerGauge, 6, 0, 26 + this.gaugeFillFrame * 6, this.barImage);
		// The opponent's gauge is right-aligned to the screen edge: power 68 starts at x 108, the
		// same x as its frame.
		drawImageOffsetMirrored(SCREEN_WIDTH - this.opponentGauge, 31, this.opponentGauge, 6, 0, 26 + this.gaugeFillFrame * 6, this.barImage);

		// Win marks are spaced 10 px apart; the player's run right from x 25 and the opponent's
		// run left from x 143.
		for (int i = 0; i < this.playerRoundWins; i++) {
			drawImageOffset(25 + i * 10, 0, 8, 12, 0, 0, this.winMarkImage);
		}
		for (int i = 0; i < this.opponentRoundWins; i++) {
			drawImageOffset(143 - i * 10, 0, 8, 12, 0, 0, this.winMarkImage);
		}
	}

	// Draws the round timer; once 60 seconds are up the round ends and the healthier fighter wins
	private void drawClockAndCheckTimeUp(int seconds) {
		int tens = 0;
		int ones = 0;

		if (seconds >= 60) {
			this.timeIsUp = true;

			drawImageOffset(33, 86, 109, 35, 0, 0, this.timeOverImage);

			this.timeUpTimer += 1;
			// After ten time-up frames the player is forced back to action 0 from 1, 3, 11, 12 or
			// 23, so the result waits until both fighters are idle.
			if ((this.timeUpTimer > 10) && ((this.mode == 1) || (this.mode == 3) || (this.mode == 11) || (this.mode == 12) || (this.mode == 23))) {
				this.mode = 0;
				player.frameIndex = 0;
			}
			// The gameState != 6 check lets the result and the win count be applied only once.
			if ((this.timeUpTimer > 10) && (this.mode == 0) && (this.actionState == 0) && (this.gameState != 6)) {
				this.timeUpTimer = 0;
				this.gameState = 6;
				this.roundEndTimer = 18;
				// The comparison is strict, so a draw on health goes to the opponent.
				if (this.playerHealth > this.opponentHealth) {
					this.opponentLost = true;
					this.playerLost = false;
					this.playerRoundWins += 1;
				} else {
					this.playerLost = true;
					this.opponentLost = false;
					this.opponentRoundWins += 1;
				}
			}
		} else {
			// Counts down from 60. At 17 seconds elapsed, 43 remain, giving tens 4 and ones 3. At
			// 60 or more both digits stay at 0.
			ones = (60 - seconds) % 10;
			tens = (60 - seconds) / 10;
		}

		drawImageOffset(80, 2, 7, 10, 7 * tens, 0, this.digitImage);
		drawImageOffset(88, 2, 7, 10, 7 * ones, 0, this.digitImage);
	}


	// Counts the four key cooldowns up and releases each key after three frames
	private void updateDoubleTapTimers() {
		// Each cooldown stops counting at 9, and its held flag clears only when it reaches exactly
		// 3, so the release happens once per count from 0, on the third frame.
		if (this.key7TapTimer < 9) {
			this.key7TapTimer += 1;
		}


		if (this.key7TapTimer == 3) {
			this.key7Armed = false;
		}


		if (this.key9TapTimer < 9) {
			this.key9TapTimer += 1;
		}

		if (this.key9TapTimer == 3) {
			this.key9Armed = false;
		}

		if (this.key0TapTimer < 9) {
			this.key0TapTimer += 1;
		}


		if (this.key0TapTimer == 3) {
			this.key0Armed = false;
		}

		if (this.keyHashTapTimer < 9) {
			this.keyHashTapTimer += 1;
		}

		if (this.keyHashTapTimer == 3) {
			this.keyHashArmed = false;
		}
	}

	/**
	 * Picks a random attack for the opponent while it is idle (actionState 0 or 3).
	 */
	private void rollBasicAiReaction() {

		// switch to state 25 once opponentGauge reaches 68
		if ((actionState == 0 || actionState == 3) && opponentGauge == 68) {
			// Setting state 25 first means every random roll below, which needs state 0 or 3, is
			// skipped this call. So the opponentGauge 68 action always wins over an attack.
			actionState = 25;
			opponent.frameIndex = 0;
			opponentMovingRight = false;
			opponentMovingLeft = false;
			spendGauge(0, 3, false);
		}

		// Random attacks are rolled only in these modes, or while one of the player's shots is
		// flying.
		if ((actionState == 0 || actionState == 3) && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || playerLingShotFlyingRight || playerLingShotFlyingLeft || playerShimingShotActive)) {
			Random rng = new Random();

			// attacks against a flying player shot within range
			if (playerLingShotFlyingRight || playerLingShotFlyingLeft || playerShimingShotActive) {
				// The unsigned shift clears the sign bit, so the remainder is 0 to 3. A plain
				// nextInt() % 4 could be negative and match no case. Case 3 has no branch, so one
				// roll in four picks nothing.
				aiRoll = (rng.nextInt() >>> 1) % 4;

				switch(aiRoll) {
				case 0:
					// The point playerLingShotX + 60 must lie strictly between opponentX and opponentX + 46.
					// With opponentX 100, playerLingShotX from 41 to 85 qualifies (sums 101 to 145).
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionState = 2;
						opponent.frameIndex = 0;
						// Exactly one of opponentMovingRight and opponentMovingLeft ends up true, chosen by opponentFacingRight.
						if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
						else { opponentMovingLeft = true; opponentMovingRight = false; }
						actionStarted = false;
					}
					// These are separate ifs, not else-ifs. When several flags hold, each matching
					// check assigns the state again.
					if(playerLingShotFlyingLeft){
						// playerLingShotFlyingLeft tests playerLingShotX + 20 instead of + 60. With opponentX 100,
						// playerLingShotX from 81 to 125 qualifies.
						if (playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
							actionState = 2;
							opponent.frameIndex = 0;
							if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
							else { opponentMovingLeft = true; opponentMovingRight = false; }
							actionStarted = false;
						}
						actionStarted = false;
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							// When flying right, playerShimingShotX + 55 must be from opponentX up to opponentX + 45,
							// inclusive at the low end only. With opponentX 100, playerShimingShotX from 45 to
							// 90 qualifies.
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionState = 2;
								opponent.frameIndex = 0;
								if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
								else { opponentMovingLeft = true; opponentMovingRight = false; }
								actionStarted = false;
							}
						}
						else {
							// When flying left, the point opponentX + 46 must fall within playerShimingShotX to
							// playerShimingShotX + 46, both ends inclusive. With opponentX 100, playerShimingShotX from
							// 100 to 146 qualifies.
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionState = 2;
								opponent.frameIndex = 0;
								if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
								else { opponentMovingLeft = true; opponentMovingRight = false; }
								actionStarted = false;
							} 
						}     
					}
					break;
				case 1:
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						// States 11 and 12 also clear aiActionRunning and reset aiActionTicks. State 2
						// above leaves both unchanged.
						actionState = 11; 
						aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if (playerLingShotFlyingLeft && playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						actionState = 11; 
						aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 11; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							}
						}
						else {
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 11;
								opponent.frameIndex = 0; 
								aiActionTicks = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							} 
						}     
					}
					break;
				case 2:
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						aiActionTicks = 0;
						actionState = 12;
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if(playerLingShotFlyingLeft){
						if (playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
							actionStarted = false; 
							aiActionRunning = false;
							actionState = 12; 
							aiActionTicks = 0;
							opponent.frameIndex = 0;
							opponentMovingRight = false; 
							opponentMovingLeft = false;
						}
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 12; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							}
						}
						else {
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 12; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false;
								opponentMovingLeft = false;
							} 
						} 
					}
					break;
				}
			}

			// close-range attacks in modes 15 to 17
			if (mode == 15 || mode == 16 || mode == 17) {
				// The gate uses horizontal distance on either side. With playerReach 40, the player must
				// be less than 60 away.
				if (playerReach + 20 > Math.abs(playerX - opponentX)) {
					// Only cases 0 to 6 act, so three rolls in ten leave the state unchanged. This
					// block does not recheck actionState, so it can replace a state just chosen by
					// the player-shot switch.
					aiRoll = (rng.nextInt() >>> 1) % 10;

					switch(aiRoll) {
					case 0:
						actionStarted = false; aiActionRunning = false;
						actionState = 4; opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 1:
						actionStarted = false; aiActionRunning = false;
						opponent.frameIndex = 0;
						actionState = 15; opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 2:
						actionStarted = false; aiActionRunning = false;
						actionState = 11; opponent.frameIndex = 0; aiActionTicks = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 3:
						actionStarted = false; aiActionRunning = false;
						actionState = 12; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 4:
						opponent.frameIndex = 0;
						actionState = 16;
						// With opponentRole 0 the direction flags follow opponentFacingRight. Any other opponentRole
						// starts state 16 with both flags false.
						if (opponentRole == ROLE_ZHANGFEI) {
							if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
							else { opponentMovingLeft = true; opponentMovingRight = false; }
						} else {
							opponentMovingRight = false; opponentMovingLeft = false;
						}
						break;
					case 5:
						// Cases 5 and 6 set aiActionRunning to true and leave actionStarted as it
						// was. The other cases clear both.
						aiActionRunning = true; actionState = 3;
						opponent.frameIndex = 0; aiActionTicks = 0;
						// Here opponentFacingRight sets opponentMovingLeft, the opposite pairing from states 2 and
						// 16.
						if (opponentFacingRight) { opponentMovingRight = false; opponentMovingLeft = true; }
						else { opponentMovingLeft = false; opponentMovingRight = true; }
						break;
					case 6:
						aiActionRunning = true; actionState = 6;
						opponent.frameIndex = 0; aiActionTicks = 0;
						if (opponentFacingRight) { opponentMovingRight = false; opponentMovingLeft = true; }
						else { opponentMovingLeft = false; opponentMovingRight = true; }
						break;
					}
				}
			}

			// distance-based attacks
			if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12) {
				// States 3, 11 and 12 are accepted too, so such a pick from above is rolled again
				// and may be replaced. Picks of 2, 4, 6, 15 and 16 are kept. Only cases 0 to 3
				// act, each behind its own distance check, so at most four rolls in ten change the
				// state.
				aiRoll = (rng.nextInt() >>> 1) % 10;

				switch(aiRoll) {
				case 0:
					// State 11 has the wider playerReach + 30 gate. With playerReach 40, distances 60 to 69
					// allow only this case, while distances under 60 allow all four.
					if (playerReach + 30 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 11; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 1:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 12; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 2:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 4; opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 3:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						opponent.frameIndex = 0;
						actionState = 15; opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				default: break;
				}
			}
		}
	}

	/**
	 * Picks a random action for the opponent while it is idle (actionState 0 or 3),
	 * including the opponentRole-dependent projectile attacks.
	 */
	private void rollAdvancedAiReaction() {

		// switch to state 25 once opponentGauge reaches 68; in opponentRole 1 only when close
		if (opponentRole == ROLE_SHIMING) {
			// Both branches also require playerHealth below 24. The 45 limit is strict, so a distance
			// of exactly 45 does not qualify.
			if (Math.abs(playerX - opponentX) < 45 && (actionState == 0 || actionState == 3) && opponentGauge == 68 && playerHealth < 24) {
				actionState = 25;
				opponent.frameIndex = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				spendGauge(0, 3, false);
			}
		} else if ((actionState == 0 || actionState == 3) && opponentGauge == 68 && playerHealth < 24) {
			actionState = 25;
			opponent.frameIndex = 0;
			opponentMovingRight = false;
			opponentMovingLeft = false;
			spendGauge(0, 3, false);
		}
		// Mode 14 has its own roll. Once it sets state 15 or 23, the attack rolls below, which
		// need state 0 or 3, are skipped this call.
		if ((actionState == 0 || actionState == 3) && mode == 14) {
			// The remainder is 0 to 2. Case 2 does nothing, so one roll in three leaves the state
			// unchanged.
			aiRoll = (new Random().nextInt() >>> 1) % 3;

			switch(aiRoll) {
			case 0:
				// State 23 is chosen here only while opponentGauge is below 68.
				if (opponentGauge < 68) {
					aiActionRunning = true; actionState = 23;
					opponent.frameIndex = 0; aiActionTicks = 0;
					opponentMovingRight = false; opponentMovingLeft = false;
				}
				break;
			case 1:
				// launch a projectile from the opponent's position
				if (opponentRole == ROLE_LING) {
					// Neither Ling shot flag may be set, so only one Ling shot runs at a
					// time. opponentGauge must also exceed gaugeCosts[1][0], which is 6, so 7 or
					// more.
					if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						opponentMovingRight = false;
						opponentMovingLeft = false;
						spendGauge(1, 0, false);
						// Facing right starts the projectile at opponentX and sets opponentLingShotFlyingRight.
						// Otherwise it starts 32 to the left and sets opponentLingShotFlyingLeft. Exactly one
						// flag is set either way.
						if (opponentFacingRight) { opponentLingShotX = opponentX; opponentLingShotFlyingRight = true; opponentLingShotFlyingLeft = false; }
						else { opponentLingShotX = opponentX - 32; opponentLingShotFlyingLeft = true; opponentLingShotFlyingRight = false; }
					}
				} else if (opponentRole == ROLE_SHIMING) {
					// This branch uses row 0, so opponentGauge must exceed 7. opponentShimingShotActive must be
					// false and is set below, so a second launch waits until it is cleared.
					if (!opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						opponentMovingRight = false;
						opponentMovingLeft = false;
						spendGauge(0, 0, false);
						opponentShimingShotActive = true;
						opponentShimingShotFlyingRight = opponentFacingRight;
						if (opponentShimingShotFlyingRight) opponentShimingShotX = opponentX;
						else opponentShimingShotX = opponentX - 20;
					}
				}
				// A launch sets state 15, so this fallback runs only when nothing launched and
				// opponentGauge is below 10. That covers a projectile already active, opponentGauge
				// not above the threshold, or an opponentRole other than 1 or 3.
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true; actionState = 23;
					opponent.frameIndex = 0; aiActionTicks = 0;
					opponentMovingRight = false; opponentMovingLeft = false;
				}
				break;
			default:
				break;
			}
		}

		if ((actionState == 0 || actionState == 3) && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || playerLingShotFlyingRight || playerLingShotFlyingLeft || playerShimingShotActive)) {
			Random rng = new Random();

			// attacks against a flying player shot within range
			if (playerLingShotFlyingRight || playerLingShotFlyingLeft || playerShimingShotActive) {
				// This is the same unsigned-shift roll as in rollBasicAiReaction, giving 0 to 3,
				// with 3 doing nothing.
				aiRoll = (rng.nextInt() >>> 1) % 4;

				switch(aiRoll) {
				case 0:
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionState = 2;
						opponent.frameIndex = 0;
						if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
						else { opponentMovingLeft = true; opponentMovingRight = false; }
						actionStarted = false;
					}
					if(playerLingShotFlyingLeft){
						if (playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
							actionState = 2;
							opponent.frameIndex = 0;
							if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
							else { opponentMovingLeft = true; opponentMovingRight = false; }
							actionStarted = false;
						}
						actionStarted = false;
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionState = 2;
								opponent.frameIndex = 0;
								if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
								else { opponentMovingLeft = true; opponentMovingRight = false; }
								actionStarted = false;
							}
						}
						else {
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionState = 2;
								opponent.frameIndex = 0;
								if (opponentFacingRight) { opponentMovingRight = true; opponentMovingLeft = false; }
								else { opponentMovingLeft = true; opponentMovingRight = false; }
								actionStarted = false;
							} 
						}     
					}
					break;
				case 1:
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						actionState = 11; 
						aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if (playerLingShotFlyingLeft && playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						actionState = 11; 
						aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 11; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							}
						}
						else {
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 11; 
								opponent.frameIndex = 0;
								aiActionTicks = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							} 
						}     
					}
					break;
				case 2:
					if (playerLingShotFlyingRight && playerLingShotX + 40 + 20 > opponentX && playerLingShotX + 40 + 20 < opponentX + 46) {
						actionStarted = false; 
						aiActionRunning = false;
						aiActionTicks = 0;
						actionState = 12; 
						opponent.frameIndex = 0;
						opponentMovingRight = false; 
						opponentMovingLeft = false;
					}
					if(playerLingShotFlyingLeft){
						if (playerLingShotX + 40 - 20 > opponentX && playerLingShotX + 40 - 20 < opponentX + 46) {
							actionStarted = false; 
							aiActionRunning = false;
							actionState = 12; 
							aiActionTicks = 0;
							opponent.frameIndex = 0;
							opponentMovingRight = false; 
							opponentMovingLeft = false;
						}
					}
					if(playerShimingShotActive){
						if (playerShimingShotFlyingRight) {
							if (playerShimingShotX + 35 + 20 >= opponentX && playerShimingShotX + 35 + 20 < opponentX + 46) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 12; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false; 
								opponentMovingLeft = false;
							}
						}
						else {
							if (playerShimingShotX <= opponentX + 26 + 20 && playerShimingShotX + 46 >= opponentX + 26 + 20) {
								actionStarted = false; 
								aiActionRunning = false;
								actionState = 12; 
								aiActionTicks = 0;
								opponent.frameIndex = 0;
								opponentMovingRight = false;
								opponentMovingLeft = false;
							} 
						} 
					}
					break;
				}
			}

			// close-range attacks in modes 15 to 17
			if (mode == 15 || mode == 16 || mode == 17) {
				if (playerReach + 20 > Math.abs(playerX - opponentX)) {
					aiRoll = (rng.nextInt() >>> 1) % 10;

					switch(aiRoll) {
					case 0:
						actionStarted = false; aiActionRunning = false;
						actionState = 4; opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 1:
						actionStarted = false; aiActionRunning = false;
						opponent.frameIndex = 0;
						// This close-range pick is state 5, where rollBasicAiReaction uses 15.
						actionState = 5; opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 2:
						actionStarted = false; aiActionRunning = false;
						actionState = 11; opponent.frameIndex = 0; aiActionTicks = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 3:
						actionStarted = false; aiActionRunning = false;
						actionState = 12; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
						break;
					case 4:
						// launch a projectile from the opponent's position
						if (opponentRole == ROLE_LING) {
							// The same single-projectile rules as the mode 14 branch apply. If
							// nothing launches, the fallback below may still pick state 23.
							if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
								opponent.frameIndex = 0;
								actionState = 15;
								opponentMovingRight = false;
								opponentMovingLeft = false;
								spendGauge(1, 0, false);
								if (opponentFacingRight) { opponentLingShotX = opponentX; opponentLingShotFlyingRight = true; opponentLingShotFlyingLeft = false; }
								else { opponentLingShotX = opponentX - 32; opponentLingShotFlyingLeft = true; opponentLingShotFlyingRight = false; }
							}
						} else if (opponentRole == ROLE_SHIMING) {
							if (!opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
								opponent.frameIndex = 0;
								actionState = 15;
								opponentMovingRight = false;
								opponentMovingLeft = false;
								spendGauge(0, 0, false);
								opponentShimingShotActive = true;
								opponentShimingShotFlyingRight = opponentFacingRight;
								if (opponentShimingShotFlyingRight) opponentShimingShotX = opponentX;
								else opponentShimingShotX = opponentX - 20;
							}
						}
						// This runs only while the state is still 0 or 3. A state 2, 11 or 12 set
						// by the player-shot switch blocks this fallback.
						if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
							aiActionRunning = true; actionState = 23;
							opponent.frameIndex = 0; aiActionTicks = 0;
							opponentMovingRight = false; opponentMovingLeft = false;
						}
						break;
					case 5:
						// Unlike rollBasicAiReaction, case 5 here starts state 2 with aiActionRunning
						// set, and opponentFacingRight sets opponentMovingLeft rather than opponentMovingRight.
						aiActionRunning = true; actionState = 2;
						opponent.frameIndex = 0; aiActionTicks = 0;
						if (opponentFacingRight) { opponentMovingRight = false; opponentMovingLeft = true; }
						else { opponentMovingLeft = false; opponentMovingRight = true; }
						break;
					case 6:
						aiActionRunning = true; actionState = 6;
						opponent.frameIndex = 0; aiActionTicks = 0;
						if (opponentFacingRight) { opponentMovingRight = false; opponentMovingLeft = true; }
						else { opponentMovingLeft = false; opponentMovingRight = true; }
						break;
					}
				}
			}

			// distance-based attacks
			if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12) {
				// The re-roll rules match rollBasicAiReaction. A 15 or 23 from case 4 is kept,
				// while a 3, 11 or 12 can be replaced.
				aiRoll = (rng.nextInt() >>> 1) % 10;

				switch(aiRoll) {
				case 0:
					if (playerReach + 30 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 11; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 1:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 12; aiActionTicks = 0;
						opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 2:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						actionState = 4; opponent.frameIndex = 0;
						opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				case 3:
					if (playerReach + 20 > Math.abs(playerX - opponentX)) {
						actionStarted = false; aiActionRunning = false;
						opponent.frameIndex = 0;
						// Distance case 3 picks state 5 here, where rollBasicAiReaction picks 15.
						actionState = 5; opponentMovingRight = false; opponentMovingLeft = false;
					}
					break;
				default: break;
				}
			}
		}
	}

	// Advances the current action; when idle, picks a new one at random,
	// weighted by the distance between playerX and opponentX.
	private void updateBasicAi() {
		// A fresh generator is made on each call, and each path draws exactly one nextInt() from
		// it.
		Random rng = new Random();
		// The condition parses as (actionState != 0 && actionState != 3) || aiActionRunning ||
		// timeIsUp, because && binds tighter than ||. A new action is rolled only when the fighter
		// is idle in state 0 or 3 with aiActionRunning cleared. In timeIsUp no action is ever rolled,
		// and the method only advances the timers below.
		if (actionState != 0 && actionState != 3 || aiActionRunning || timeIsUp) {
			if (actionState == 0 && aiActionRunning) {
				aiActionTicks++;
				// A limit of aiActionTicks > 4 means the state lasts 5 calls, and only the fifth call
				// resets it.
				if (aiActionTicks > 4) {
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 1) {
				aiActionTicks++;
				if (aiActionTicks > 4) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 3 && aiActionRunning) {
				aiActionTicks++;
				if (aiActionTicks > 4) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 11) {
				aiActionTicks++;
				// This state ends only after more than 5 ticks and once mode allows it.
				// Until then aiActionTicks keeps rising and the state holds.
				if (aiActionTicks > 5
				&& (mode == 0 || mode == 1 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 12) {
				aiActionTicks++;
				// This state needs more than 6 ticks plus one of the listed mode values
				// before it returns to 0.
				if (aiActionTicks > 6
				&& (mode == 0 || mode == 1 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			}
		} else if (Math.abs(playerX - opponentX) > 120) {
			// The >>> 1 clears the sign bit before %, so aiRoll is always 0..4. A plain % on a
			// negative nextInt() would give a negative roll, for example -7 % 5 = -2, which would
			// fall to default and pick nothing.
			aiRoll = (rng.nextInt() >>> 1) % 5;
			switch (aiRoll) {
			case 0:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				// Directional actions set exactly one of opponentMovingRight and opponentMovingLeft, chosen by
				// opponentFacingRight. Cases 1 and 2 choose the opposite pair to case 3, so the same
				// state 3 can go either way. Non-directional actions clear both flags.
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 1:
				// fall through
			case 2:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 3:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 4:
				aiActionRunning = true;
				actionState = 2;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
					break;
				}
				opponentMovingLeft = true;
				opponentMovingRight = false;
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - opponentX) > 80) {
			aiRoll = (rng.nextInt() >>> 1) % 5;
			switch (aiRoll) {
			case 0:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 1:
				// fall through
			case 2:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 3:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 4:
				aiActionRunning = true;
				actionState = 2;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
					break;
				}
				opponentMovingLeft = true;
				opponentMovingRight = false;
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - opponentX) > 40) {
			// In this band the 20-way roll gives state 0 a 4/20 chance, state 3 5/20, state 6
			// 2/20, state 15 1/20, state 16 5/20 and state 17 3/20.
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
			case 1:
			case 2:
			case 3:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 4:
			case 5:
				// fall through
			case 6:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 7:
				// fall through
			case 8:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 9:
				// fall through
			case 10:
				aiActionRunning = true;
				actionState = 6;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
					break;
				}
				opponentMovingLeft = true;
				opponentMovingRight = false;
				break;
			// States 15, 16, 17, 4 and 5 are entered without setting aiActionRunning or resetting
			// aiActionTicks. No branch of this method returns them to 0.
			case 11:
				opponent.frameIndex = 0;
				actionState = 15;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 12:
				// fall through
			case 13:
				// fall through
			case 14:
				// fall through
			case 15:
				// fall through
			case 16:
				opponent.frameIndex = 0;
				actionState = 16;
				// Only opponentRole == 0 gives state 16 a direction. For every other opponentRole both flags
				// are cleared.
				if (opponentRole == ROLE_ZHANGFEI) {
					if (opponentFacingRight) {
						opponentMovingRight = true;
						opponentMovingLeft = false;
						break;
					}
					opponentMovingLeft = true;
					opponentMovingRight = false;
					break;
				}
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 17:
			case 18:
			case 19:
				opponent.frameIndex = 0;
				actionState = 17;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			default:
				break;
			}
		} else {
			// Within 40 the odds are state 0 4/20, state 3 4/20, state 6 2/20, state 15 3/20,
			// state 16 2/20, state 17 2/20, state 4 2/20 and state 5 1/20.
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
			case 1:
			case 2:
			case 3:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 6:
				// fall through
			case 7:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 8:
				// fall through
			case 9:
				aiActionRunning = true;
				actionState = 6;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
					break;
				}
				opponentMovingLeft = true;
				opponentMovingRight = false;
				break;
			case 10:
				// fall through
			case 11:
				// fall through
			case 12:
				opponent.frameIndex = 0;
				actionState = 15;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 13:
				// fall through
			case 14:
				opponent.frameIndex = 0;
				actionState = 16;
				if (opponentRole == ROLE_ZHANGFEI) {
					if (opponentFacingRight) {
						opponentMovingRight = true;
						opponentMovingLeft = false;
						break;
					}
					opponentMovingLeft = true;
					opponentMovingRight = false;
					break;
				}
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 15:
				// fall through
			case 16:
				opponent.frameIndex = 0;
				actionState = 17;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 17:
				// fall through
			case 18:
				opponent.frameIndex = 0;
				actionState = 4;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 19:
				opponent.frameIndex = 0;
				actionState = 5;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			default:
				break;
			}
		}
	}

	// Like updateBasicAi, but also spends the gauge (opponentGauge) on
	// special moves and recharges it in state 23.
	private void updateAdvancedAi() {
		Random rng = new Random();
		// State 23 joins 0 and 3 as a state from which a new action may be rolled. This only
		// happens once the recharge has finished, that is, once aiActionRunning is false.
		if (actionState != 0 && actionState != 3 && actionState != 23 || aiActionRunning || timeIsUp) {
			if (actionState == 0 && aiActionRunning) {
				aiActionTicks++;
				if (aiActionTicks > 4) {
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 1) {
				aiActionTicks++;
				if (aiActionTicks > 4) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 3 && aiActionRunning) {
				aiActionTicks++;
				if (aiActionTicks > 4) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 11) {
				aiActionTicks++;
				if (aiActionTicks > 5 && (mode == 0 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 12) {
				aiActionTicks++;
				if (aiActionTicks > 6 && (mode == 0 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			} else if (actionState == 23 && aiActionRunning) {
				// The recharge adds 2 per tick for 5 ticks, because the state ends when aiActionTicks
				// > 4. So one recharge adds at most 10. Starting from 0 this reaches exactly 10,
				// which is no longer below the low-gauge limit of 10. The cap of 68 matches
				// gaugeCosts[*][3], and reaching it sets opponentGaugeFull.
				opponentGauge += 2;
				if (opponentGauge >= 68) {
					opponentGauge = 68;
					opponentGaugeFull = true;
				}
				aiActionTicks++;
				if (aiActionTicks > 4) {
					actionState = 0;
					opponent.frameIndex = 0;
					aiActionRunning = false;
					aiActionTicks = 0;
				}
			}
		} else if (Math.abs(playerX - opponentX) > 120) {
			// At this range 9 of the 20 rolls (7 to 15) start a recharge with no gauge check.
			// Rolls 16 to 19 attempt a special move.
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
			case 1:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 2:
				// fall through
			case 3:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 6:
				aiActionRunning = true;
				actionState = 2;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
					break;
				}
				opponentMovingLeft = false;
				opponentMovingRight = true;
				break;
			case 7:
				// fall through
			case 8:
				// fall through
			case 9:
				// fall through
			case 10:
				// fall through
			case 11:
				// fall through
			case 12:
				// fall through
			case 13:
				// fall through
			case 14:
				// fall through
			case 15:
				aiActionRunning = true;
				actionState = 23;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				// The special move is tried before the low-gauge check. If it fires,
				// actionState becomes 15, so the recharge below is skipped. The recharge runs
				// only when the move did not fire and the state is still 0 or 3. When opponentRole is
				// neither 1 nor 3, no special move is possible and only the recharge can
				// happen.
				if (opponentRole == ROLE_LING) {
					// Move 15 is blocked while either Ling shot flag is set, and for opponentRole 1 while
					// opponentShimingShotActive is set. Nothing in this method clears those flags. The
					// spendGauge arguments repeat the gaugeCosts row and column just checked.
					if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (opponentFacingRight) {
							// The stored position depends on opponentFacingRight: opponentX when facing
							// right, opponentX - 32 otherwise. Exactly one of the two flight
							// flags is left set.
							opponentLingShotX = opponentX;
							opponentLingShotFlyingRight = true;
							opponentLingShotFlyingLeft = false;
						} else {
							opponentLingShotX = opponentX - 32;
							opponentLingShotFlyingLeft = true;
							opponentLingShotFlyingRight = false;
						}
					}
				} else if (opponentRole == ROLE_SHIMING && !opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
					opponent.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					opponentShimingShotActive = true;
					// The facing is copied at launch, so later changes to opponentFacingRight do not
					// alter opponentShimingShotFlyingRight or the opponentShimingShotX picked here.
					opponentShimingShotFlyingRight = opponentFacingRight;
					if (opponentShimingShotFlyingRight) {
						opponentShimingShotX = opponentX;
					} else {
						opponentShimingShotX = opponentX - 20;
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - opponentX) > 80) {
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
			case 1:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 2:
			case 3:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 6:
				aiActionRunning = true;
				actionState = 2;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
					break;
				}
				opponentMovingLeft = false;
				opponentMovingRight = true;
				break;
			case 7:
				// fall through
			case 8:
				// fall through
			case 9:
				// fall through
			case 10:
				// fall through
			case 11:
				// fall through
			case 12:
				// fall through
			case 13:
				// fall through
			case 14:
				// fall through
			case 15:
				aiActionRunning = true;
				actionState = 23;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				if (opponentRole == ROLE_LING) {
					if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (opponentFacingRight) {
							opponentLingShotX = opponentX;
							opponentLingShotFlyingRight = true;
							opponentLingShotFlyingLeft = false;
						} else {
							opponentLingShotX = opponentX - 32;
							opponentLingShotFlyingLeft = true;
							opponentLingShotFlyingRight = false;
						}
					}
				} else if (opponentRole == ROLE_SHIMING && !opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
					opponent.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					opponentShimingShotActive = true;
					opponentShimingShotFlyingRight = opponentFacingRight;
					if (opponentShimingShotFlyingRight) {
						opponentShimingShotX = opponentX;
					} else {
						opponentShimingShotX = opponentX - 20;
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - opponentX) > 40) {
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
				// fall through
			case 1:
				// fall through
			case 2:
				// fall through
			case 3:
				// fall through
			case 4:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 5:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 6:
				// fall through
			case 7:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 8:
				// fall through
			case 9:
				// fall through
			case 10:
				aiActionRunning = true;
				actionState = 6;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
					break;
				}
				opponentMovingLeft = false;
				opponentMovingRight = true;
				break;
			case 11:
				// fall through
			case 12:
				// fall through
			case 13:
				if (opponentRole == ROLE_LING) {
					if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (opponentFacingRight) {
							opponentLingShotX = opponentX;
							opponentLingShotFlyingRight = true;
							opponentLingShotFlyingLeft = false;
						} else {
							opponentLingShotX = opponentX - 32;
							opponentLingShotFlyingLeft = true;
							opponentLingShotFlyingRight = false;
						}
					}
				} else if (opponentRole == ROLE_SHIMING && !opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
					opponent.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					opponentShimingShotActive = true;
					opponentShimingShotFlyingRight = opponentFacingRight;
					if (opponentShimingShotFlyingRight) {
						opponentShimingShotX = opponentX;
					} else {
						opponentShimingShotX = opponentX - 20;
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 14:
				// fall through
			case 15:
				// fall through
			case 16:
				// This is parsed as (opponentRole == 1 && ...) || (opponentRole == 3 && ...). For any other
				// opponentRole the test is false, and the move cannot start.
				if (opponentRole == ROLE_SHIMING && opponentGauge > gaugeCosts[0][1] || opponentRole == ROLE_LING && opponentGauge > gaugeCosts[1][1]) {
					opponent.frameIndex = 0;
					actionState = 16;
					opponentMovingRight = false;
					opponentMovingLeft = false;
					if (opponentRole == ROLE_SHIMING) {
						spendGauge(0, 1, false);
					} else if (opponentRole == ROLE_LING) {
						spendGauge(1, 1, false);
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				// Move 17 is gated by column 2, which is 12 for opponentRole 1 and 9 for opponentRole 3. So
				// opponentRole 3 can afford it with less gauge than move 16.
				if (opponentRole == ROLE_SHIMING && opponentGauge > gaugeCosts[0][2] || opponentRole == ROLE_LING && opponentGauge > gaugeCosts[1][2]) {
					opponent.frameIndex = 0;
					actionState = 17;
					opponentMovingRight = false;
					opponentMovingLeft = false;
					if (opponentRole == ROLE_SHIMING) {
						spendGauge(0, 2, false);
					} else if (opponentRole == ROLE_LING) {
						spendGauge(1, 2, false);
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			default:
				break;
			}
		} else {
			aiRoll = (rng.nextInt() >>> 1) % 20;
			switch (aiRoll) {
			case 0:
				// fall through
			case 1:
				// fall through
			case 2:
				// fall through
			case 3:
				// fall through
			case 4:
				// fall through
			case 5:
				aiActionRunning = true;
				actionState = 0;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				opponentMovingRight = false;
				opponentMovingLeft = false;
				actionStarted = true;
				break;
			case 6:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = true;
					opponentMovingLeft = false;
				} else {
					opponentMovingLeft = true;
					opponentMovingRight = false;
				}
				actionStarted = true;
				break;
			case 7:
				// fall through
			case 8:
				aiActionRunning = true;
				actionState = 3;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
				} else {
					opponentMovingLeft = false;
					opponentMovingRight = true;
				}
				actionStarted = true;
				break;
			case 9:
				// fall through
			case 10:
				// fall through
			case 11:
				aiActionRunning = true;
				actionState = 2;
				opponent.frameIndex = 0;
				aiActionTicks = 0;
				if (opponentFacingRight) {
					opponentMovingRight = false;
					opponentMovingLeft = true;
					break;
				}
				opponentMovingLeft = false;
				opponentMovingRight = true;
				break;
			case 12:
				// fall through
			case 13:
				if (opponentRole == ROLE_LING) {
					if (!opponentLingShotFlyingRight && !opponentLingShotFlyingLeft && opponentGauge > gaugeCosts[1][0]) {
						opponent.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (opponentFacingRight) {
							opponentLingShotX = opponentX;
							opponentLingShotFlyingRight = true;
							opponentLingShotFlyingLeft = false;
						} else {
							opponentLingShotX = opponentX - 32;
							opponentLingShotFlyingLeft = true;
							opponentLingShotFlyingRight = false;
						}
					}
				} else if (opponentRole == ROLE_SHIMING && !opponentShimingShotActive && opponentGauge > gaugeCosts[0][0]) {
					opponent.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					opponentShimingShotActive = true;
					opponentShimingShotFlyingRight = opponentFacingRight;
					if (opponentShimingShotFlyingRight) {
						opponentShimingShotX = opponentX;
					} else {
						opponentShimingShotX = opponentX - 20;
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 14:
				// fall through
			case 15:
				if (opponentRole == ROLE_SHIMING && opponentGauge > gaugeCosts[0][1] || opponentRole == ROLE_LING && opponentGauge > gaugeCosts[1][1]) {
					opponent.frameIndex = 0;
					actionState = 16;
					opponentMovingRight = false;
					opponentMovingLeft = false;
					if (opponentRole == ROLE_SHIMING) {
						spendGauge(0, 1, false);
					} else if (opponentRole == ROLE_LING) {
						spendGauge(1, 1, false);
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				if (opponentRole == ROLE_SHIMING && opponentGauge > gaugeCosts[0][2] || opponentRole == ROLE_LING && opponentGauge > gaugeCosts[1][2]) {
					opponent.frameIndex = 0;
					actionState = 17;
					opponentMovingRight = false;
					opponentMovingLeft = false;
					if (opponentRole == ROLE_SHIMING) {
						spendGauge(0, 2, false);
					} else if (opponentRole == ROLE_LING) {
						spendGauge(1, 2, false);
					}
				}
				// low gauge: switch to recharging
				if (opponentGauge < 10 && (actionState == 0 || actionState == 3)) {
					aiActionRunning = true;
					actionState = 23;
					opponent.frameIndex = 0;
					aiActionTicks = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			default:
				break;
			}
		}
	}

	// Attack reach of each move, per character, for both fighters.
	private void setRanges() {
		// The first switch sets playerReach from playerRole and mode. The second sets opponentReach from
		// opponentRole and actionState using the same numbers per character index. A change to one table
		// must be made in the other too, or the same character will reach differently on each
		// side.
		switch (playerRole) {
			case ROLE_ZHANGFEI:

				// Modes other than 4, 5, 6, 15, 16, 17, 20 and 21 leave playerReach unchanged, so it
				// keeps the value from the last listed mode.
				switch (mode) {
					case 4:
						playerReach = 40;
						break;
					case 5:
						playerReach = 45;
						break;
					case 6:
						playerReach = 40;
						break;
					case 15:
						playerReach = 55;
						break;
					case 16:
						playerReach = 40;
						break;
					case 17:
						playerReach = 88;
						break;
					case 20:
						playerReach = 40;
						break;
					case 21:
						playerReach = 40;
						break;
				}
				break;

			case ROLE_SHIMING:

				switch (mode) {
					case 4:
						playerReach = 40;
						break;
					case 5:
						playerReach = 40;
						break;
					case 6:
						playerReach = 30;
						break;
					case 15:
						playerReach = 60;
						break;
					case 16:
						playerReach = 40;
						break;
					case 17:
						playerReach = 70;
						break;
					case 20:
						playerReach = 30;
						break;
					case 21:
						playerReach = 30;
						break;
				}
				break;

			case ROLE_MO:

				switch (mode) {
					case 4:
						playerReach = 60;
						break;
					case 5:
						playerReach = 60;
						break;
					case 6:
						playerReach = 40;
						break;
					case 15:
						playerReach = 70;
						break;
					case 16:
						playerReach = 65;
						break;
					case 17:
						playerReach = 80;
						break;
					case 20:
						playerReach = 40;
						break;
					case 21:
						playerReach = 40;
						break;
				}
				break;

			case ROLE_LING:

				switch (mode) {
					case 4:
						playerReach = 60;
						break;
					case 5:
						playerReach = 60;
						break;
					case 6:
						playerReach = 40;
						break;
					case 15:
						playerReach = 70;
						break;
					case 16:
						playerReach = 85;
						break;
					case 17:
						playerReach = 50;
						break;
					case 20:
						playerReach = 40;
						break;
					case 21:
						playerReach = 40;
						break;
				}
				break;
		}

		// resolveOpponentAttacksLing compares distances against opponentReach. For opponentRole 3, actionState 16
		// gives 85 and actionState 17 gives 50.
		switch (opponentRole) {
			case ROLE_ZHANGFEI:

				switch (actionState) {
					case 4:
						opponentReach = 40;
						break;
					case 5:
						opponentReach = 45;
						break;
					case 6:
						opponentReach = 40;
						break;
					case 15:
						opponentReach = 55;
						break;
					case 16:
						opponentReach = 40;
						break;
					case 17:
						opponentReach = 88;
						break;
					case 20:
						opponentReach = 40;
						break;
					case 21:
						opponentReach = 40;
						break;
				}
				break;

			case ROLE_SHIMING:

				switch (actionState) {
					case 4:
						opponentReach = 40;
						break;
					case 5:
						opponentReach = 40;
						break;
					case 6:
						opponentReach = 30;
						break;
					case 15:
						opponentReach = 60;
						break;
					case 16:
						opponentReach = 40;
						break;
					case 17:
						opponentReach = 70;
						break;
					case 20:
						opponentReach = 30;
						break;
					case 21:
						opponentReach = 30;
						break;
				}
				break;

			case ROLE_MO:

				switch (actionState) {
					case 4:
						opponentReach = 60;
						break;
					case 5:
						opponentReach = 60;
						break;
					case 6:
						opponentReach = 40;
						break;
					case 15:
						opponentReach = 70;
						break;
					case 16:
						opponentReach = 65;
						break;
					case 17:
						opponentReach = 80;
						break;
					case 20:
						opponentReach = 40;
						break;
					case 21:
						opponentReach = 40;
						break;
				}
				break;

			case ROLE_LING:

				switch (actionState) {
					case 4:
						opponentReach = 60;
						break;
					case 5:
						opponentReach = 60;
						break;
					case 6:
						opponentReach = 40;
						break;
					case 15:
						opponentReach = 70;
						break;
					case 16:
						opponentReach = 85;
						break;
					case 17:
						opponentReach = 50;
						break;
					case 20:
						opponentReach = 40;
						break;
					case 21:
						opponentReach = 40;
						break;
				}
				break;
		}
	}

	/**
	 * Subtracts damageTable[row][col] from one side. For character indexes 0 and 2 it also adds
	 * three times that amount to the same side's gauge. With playerSide, playerHealth and playerGauge
	 * change; otherwise opponentHealth and opponentGauge. Example: row 3, col 3 is 12, so playerHealth drops by
	 * 12 and playerGauge rises by 36.
	 */
	private void applyDamage(int row, int col, boolean playerSide) {
		// Once the time is up nothing is subtracted, but the knockout checks below still run.
		if (!timeIsUp) {
			if (playerSide) {
				playerHealth -= damageTable[row][col];
				playerDamageStripWidth = damageTable[row][col];
				playerDamageStripShown = true;
				if (playerRole == ROLE_ZHANGFEI || playerRole == ROLE_MO) {
					playerGauge += damageTable[row][col] * 3;
					if (playerGauge >= 68) {
						playerGauge = 68;
						playerGaugeFull = true;
					}
				}
			} else {
				opponentHealth -= damageTable[row][col];
				opponentDamageStripWidth = damageTable[row][col];
				opponentDamageStripShown = true;
				if (opponentRole == ROLE_ZHANGFEI || opponentRole == ROLE_MO) {
					opponentGauge += damageTable[row][col] * 3;
					if (opponentGauge >= 68) {
						opponentGauge = 68;
						opponentGaugeFull = true;
					}
				}
			}
		}
		// A knocked-out playerHealth credits opponentRoundWins. The playerLost flag makes this count only once,
		// because later calls with playerHealth still at 0 skip the block.
		if (playerHealth <= 0 && !playerLost) {
			opponentRoundWins++;
			playerHealth = 0;
			gameState = 5;
			playerLost = true;
			// resolveOpponentAttacks forces mode back to 26 on every frame while playerLost is set.
			mode = 26;
			player.frameIndex = 0;
			// Both knockout blocks reset the same per-round flags, so any new per-round state has
			// to be reset in both.
			playerShimingShotBurstFrame = 0;
			playerShimingShotActive = false;
			playerShimingShotBursting = false;
			opponentShimingShotBurstFrame = 0;
			opponentShimingShotActive = false;
			opponentShimingShotBursting = false;
			playerLingShotFlyingRight = false;
			playerLingShotFlyingLeft = false;
			playerLingShotX = 0;
			opponentLingShotFlyingRight = false;
			opponentLingShotFlyingLeft = false;
			opponentLingShotX = 0;
		}
		// Same rule for opponentHealth, crediting playerRoundWins and guarded by opponentLost. Both blocks
		// run in one call if both values are already at 0 or below and neither flag is set.
		if (opponentHealth <= 0 && !opponentLost) {
			playerRoundWins++;
			opponentHealth = 0;
			gameState = 5;
			opponentLost = true;
			actionState = 26;
			opponent.frameIndex = 0;
			playerShimingShotBurstFrame = 0;
			playerShimingShotActive = false;
			playerShimingShotBursting = false;
			opponentShimingShotBurstFrame = 0;
			opponentShimingShotActive = false;
			opponentShimingShotBursting = false;
			playerLingShotFlyingRight = false;
			playerLingShotFlyingLeft = false;
			playerLingShotX = 0;
			opponentLingShotFlyingRight = false;
			opponentLingShotFlyingLeft = false;
			opponentLingShotX = 0;
		}
	}

	/**
	 * The cost is taken even when the gauge holds less, and the result is floored at 0.
	 */
	private void spendGauge(int row, int col, boolean playerSide) {
		if (playerSide) {
			playerGauge -= gaugeCosts[row][col];
			if (playerGauge < 0) {
				playerGauge = 0;
			}
		} else {
			opponentGauge -= gaugeCosts[row][col];
			if (opponentGauge < 0) {
				opponentGauge = 0;
			}
		}
	}

	private void resolveAttacks() {
		// This must run first so that playerReach and opponentReach match this frame's mode and actionState
		// before the handlers compare distances against them.
		setRanges();
		resolvePlayerAttacks();
		resolveOpponentAttacks();
	}

	private void resolvePlayerAttacks() {
		// Dispatches on character index 0 to 3; any other value runs no handler.
		switch (playerRole) {
			case ROLE_ZHANGFEI:
				resolvePlayerAttacksZhangfei();
				break;
			case ROLE_SHIMING:
				resolvePlayerAttacksShiming();
				break;
			case ROLE_MO:
				resolvePlayerAttacksMo();
				break;
			case ROLE_LING:
				resolvePlayerAttacksLing();
				break;
		}
		// Once opponentLost is set, actionState is forced back to 26, overriding whatever the
		// handler set this frame. The frame is reset only when the state actually changes.
		if (opponentLost && actionState != 26) {
			actionState = 26;
			opponent.frameIndex = 0;
		}
	}

	private void resolveOpponentAttacks() {
		// Dispatches on opponentRole 0 to 3; any other value runs no handler.
		switch (opponentRole) {
			case ROLE_ZHANGFEI:
				resolveOpponentAttacksZhangfei();
				break;
			case ROLE_SHIMING:
				resolveOpponentAttacksShiming();
				break;
			case ROLE_MO:
				resolveOpponentAttacksMo();
				break;
			case ROLE_LING:
				resolveOpponentAttacksLing();
		}
		if (playerLost && mode != 26) {
			mode = 26;
			player.frameIndex = 0;
		}
	}

	/**
	 * Hit checks for the actionState moves against the mode side, run when opponentRole is 3. Nothing
	 * happens unless the opponent faces the player: opponentX is greater when opponentFacingRight is false,
	 * smaller when it is true. Equal positions never pass, and this includes the case 25 clearing
	 * below.
	 */
	private void resolveOpponentAttacksLing() {
		if ((playerX < opponentX && !opponentFacingRight) || (playerX > opponentX && opponentFacingRight)) {
			switch (actionState) {
				case 4:
					// Case 4 hits only on opponent frame 1 within opponentReach (60 for opponentRole 3).
					// Modes 11 and 12 take no damage. Any other mode is set to 7 and loses
					// damageTable[3][0].
					if (Math.abs(playerX - opponentX) < opponentReach && opponent.frameIndex == 1) {
						if ((mode != 11) && (mode != 12)) {
							player.frameIndex = 0;
							mode = 7;
							// There is no guard on the current mode, so every call that finds
							// frame 1 in range applies this damage again.
							applyDamage(3, 0, true);
							// playerHitEffectShown, playerHitEffectFrame and effectHeightIndex are set only on the first
							// hit.
							if (!playerHitEffectShown) {
								playerHitEffectShown = true;
								playerHitEffectFrame = 0;
								effectHeightIndex = 0;
							}
							// When playerX is pinned at 160 or 16 under the matching stageX,
							// opponentX moves by moveStep instead. Example: opponentX 150 becomes 142.
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							// Exactly one of playerMovingLeft and playerMovingRight ends up true, following
							// opponentFacingRight.
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
								return;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
								return;
							}
						} else {
							// playerGuardSparkShown and playerGuardSparkFrame restart only when the spark is not
							// already showing.
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
								return;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
								return;
							}
						}
					} else {
						return;
					}
				case 5:
					if (Math.abs(playerX - opponentX) < opponentReach && opponent.frameIndex == 1) {
						// Case 5 treats only mode 12 as guarded; mode 11 takes damage like any
						// other mode.
						if (mode == 12) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 1;
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
								return;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
								return;
							}
						} else {
							// The mode 13 guard applies damage once per hit, since later calls on
							// frame 1 find mode 13 already set.
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(3, 0, true);
								if (!playerHitEffectShown) {
									playerHitEffectShown = true;
									playerHitEffectFrame = 0;
									effectHeightIndex = 1;
								}
							}
							// This path uses range tests on stageX and playerX and only raises
							// opponentMovingLeft or opponentMovingRight. It never shifts opponentX.
							if (stageX <= -172 && playerX >= 166) {
								opponentMovingLeft = true;
							}
							if (stageX >= -8 && playerX <= 14) {
								opponentMovingRight = true;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
								return;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
								return;
							}
						}
					} else {
						return;
					}
				case 6:
				case 20:
				case 21:
					// Cases 6, 20 and 21 hit on opponent frames 3 to 5 within opponentReach (40 for
					// opponentRole 3).
					if (Math.abs(playerX - opponentX) < opponentReach && (opponent.frameIndex == 3 || opponent.frameIndex == 4 || opponent.frameIndex == 5)) {
						if ((mode == 11) || (mode == 12)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 3;
							}
							if (opponent.frameIndex < 3) {
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
									return;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
									return;
								}
							} else {
								return;
							}
						} else {
							// The opponentX shift and movement flags are applied only on the call
							// that switches mode to 13; later calls return without them.
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(3, 0, true);
								if (!playerHitEffectShown) {
									playerHitEffectShown = true;
									playerHitEffectFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
									return;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
									return;
								}
							} else {
								return;
							}
						}
					} else {
						return;
					}
				case 16:
					// Case 16 only hits in a 40-wide band at the far end of its reach, from frame
					// 2 on. With opponentReach 85 the distance must be above 45 and below 85.
					if (Math.abs(playerX - opponentX) < opponentReach && Math.abs(playerX - opponentX) > opponentReach - 40 && opponent.frameIndex > 1) {
						if ((mode == 11) || (mode == 12)) {
							// The guarded side takes chip damage damageTable[4][2] (2) once, when
							// playerGuardSparkShown is first set.
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
								applyDamage(4, 2, true);
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
								return;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
								return;
							}
						} else {
							// The unguarded side goes to mode 10 and loses damageTable[3][2] (9).
							// The mode 10 guard stops a repeat, and this path never shifts
							// opponentX.
							if (mode != 10) {
								player.frameIndex = 0;
								mode = 10;
								applyDamage(3, 2, true);
								playerLingHitShown = true;
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
									return;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
									return;
								}
							} else {
								return;
							}
						}
					} else {
						return;
					}
				case 17:
					// Case 17 reaches opponentReach (50 for opponentRole 3) from frame 1 on. Guarded costs
					// damageTable[4][3] (2); unguarded costs damageTable[3][3] (12).
					if (Math.abs(playerX - opponentX) < opponentReach && opponent.frameIndex > 0) {
						if ((mode == 11) || (mode == 12)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
								applyDamage(4, 3, true);
							}
							// The edge shift and movement flags apply only while opponent is
							// below frame 3.
							if (opponent.frameIndex < 3) {
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
									return;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
									return;
								}
							} else {
								return;
							}
						} else {
							if (mode != 10) {
								player.frameIndex = 0;
								mode = 10;
								applyDamage(3, 3, true);
								playerLingHitShown = true;
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
									return;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
									return;
								}
							} else {
								return;
							}
						}
					} else {
						return;
					}
				case 25:
					// Case 25 runs in three stages of frames, 4–7, 8–11 and 12–15, each shifted 35
					// further. At most one of these six tests clears a shot flag per call. For
					// playerLingShotFlyingLeft the open window on opponentX is playerLingShotX-40 to playerLingShotX, then
					// playerLingShotX-75 to playerLingShotX-25, then playerLingShotX-110 to playerLingShotX-60.
					if (opponent.frameIndex >= 4 && opponent.frameIndex < 8 && playerLingShotFlyingLeft && playerLingShotX + 40 - 40 > opponentX && playerLingShotX - 40 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 8 && opponent.frameIndex < 12 && playerLingShotFlyingLeft && playerLingShotX + 50 - 40 - 35 > opponentX && playerLingShotX - 40 - 35 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 12 && opponent.frameIndex < 16 && playerLingShotFlyingLeft && playerLingShotX + 50 - 40 - 35 - 35 > opponentX && playerLingShotX - 40 - 35 - 35 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 4 && opponent.frameIndex < 8 && playerLingShotFlyingRight && playerLingShotX + 40 + 40 > opponentX && playerLingShotX + 40 + 40 < opponentX + 30) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 8 && opponent.frameIndex < 12 && playerLingShotFlyingRight && playerLingShotX + 40 + 40 + 35 > opponentX && playerLingShotX + 40 + 40 + 35 < opponentX + 50) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 12 && opponent.frameIndex < 16 && playerLingShotFlyingRight && playerLingShotX + 40 + 40 + 35 + 35 > opponentX && playerLingShotX + 40 + 40 + 35 + 35 < opponentX + 50) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					}
					// Flying left, the point opponentX+61 is tested against playerShimingShotX..playerShimingShotX+40, then
					// playerShimingShotX-35..playerShimingShotX+15, then playerShimingShotX-70..playerShimingShotX-20. Flying right, playerShimingShotX+70,
					// +105 and +140 are tested against opponentX up to but not including opponentX+30.
					// Any contact resets playerShimingShotBurstFrame, playerShimingShotActive and playerShimingShotBursting.
					if (opponentShimingShotActive) {
						if (opponent.frameIndex >= 4 && opponent.frameIndex < 8 && !playerShimingShotFlyingRight && playerShimingShotX <= opponentX + 26 + 35 && playerShimingShotX + 40 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 8 && opponent.frameIndex < 12 && !playerShimingShotFlyingRight && playerShimingShotX - 35 <= opponentX + 26 + 35 && playerShimingShotX + 50 - 35 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 12 && opponent.frameIndex < 16 && !playerShimingShotFlyingRight && playerShimingShotX - 35 - 35 <= opponentX + 26 + 35 && playerShimingShotX + 50 - 35 - 35 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 4 && opponent.frameIndex < 8 && playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 8 && opponent.frameIndex < 12 && playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 12 && opponent.frameIndex < 16 && playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						}
					}
					// Damage lands only on the exact frames 4, 8 and 12, with reach growing 50,
					// 90, 130. That exact-frame test is what limits each stage to one hit, with no
					// mode guard. The guarded side takes no chip damage here.
					if (opponent.frameIndex == 4) {
						if (Math.abs(playerX - opponentX) < 50) {
							if ((mode == 11) || (mode == 12)) {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							} else {
								player.frameIndex = 0;
								mode = 10;
								applyDamage(3, 2, true);
								playerLingHitShown = true;
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						}
					} else if (opponent.frameIndex == 8) {
						if (Math.abs(playerX - opponentX) < 90) {
							if ((mode == 11) || (mode == 12)) {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							} else {
								// Frames 8 and 12 start the player at frame 1 and set
								// playerLingHitStep to 1; frame 4 starts at frame 0.
								player.frameIndex = 1;
								mode = 10;
								applyDamage(3, 2, true);
								playerLingHitShown = true;
								playerLingHitStep = 1;
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						}
					} else if (opponent.frameIndex == 12 && Math.abs(playerX - opponentX) < 130) {
						if ((mode == 11) || (mode == 12)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 3;
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else {
							player.frameIndex = 1;
							mode = 10;
							applyDamage(3, 2, true);
							playerLingHitShown = true;
							playerLingHitStep = 1;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					}
					// A second pass over frames 4–6, 7–10 and 11–14, using the same reaches, sets
					// mode 10 without damage and is skipped while opponentLingHitShown is set. On frames 4, 8
					// and 12 it runs after the damaging block above. Frame 15 falls outside it.
					if (opponent.frameIndex > 3) {
						if (opponent.frameIndex < 7) {
							if (Math.abs(playerX - opponentX) < 50) {
								if ((mode == 11) || (mode == 12)) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 3;
									}
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
										return;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
										return;
									}
								} else {
									if (!opponentLingHitShown) {
										player.frameIndex = 0;
										mode = 10;
										playerLingHitShown = true;
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
											return;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
											return;
										}
									} else {
										return;
									}
								}
							} else {
								return;
							}
						} else if (opponent.frameIndex < 11) {
							if (Math.abs(playerX - opponentX) < 90) {
								if ((mode == 11) || (mode == 12)) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 3;
									}
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
										return;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
										return;
									}
								} else {
									if (!opponentLingHitShown) {
										player.frameIndex = 1;
										mode = 10;
										playerLingHitShown = true;
										playerLingHitStep = 1;
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
											return;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
											return;
										}
									} else {
										return;
									}
								}
							} else {
								return;
							}
						} else if (opponent.frameIndex < 15) {
							if (Math.abs(playerX - opponentX) < 130) {
								if ((mode == 11) || (mode == 12)) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 3;
									}
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
										return;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
										return;
									}
								} else {
									if (!opponentLingHitShown) {
										player.frameIndex = 1;
										mode = 10;
										playerLingHitShown = true;
										playerLingHitStep = 1;
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
											return;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
											return;
										}
									} else {
										return;
									}
								}
							} else {
								return;
							}
						}
					}
					return;
				// Any other actionState does nothing.
				default:
					return;
			}
		}
	}

	private void resolveOpponentAttacksMo() {
		// Acts only while the opponent faces the player: the opponent to the right and not opponentFacingRight,
		// or to the left and opponentFacingRight. Equal x, or facing away, changes nothing. Each
		// actionState case compares the distance |playerX - opponentX| (mostly against opponentReach) and
		// opponent.frameIndex to decide on a hit. Unguarded hits pass 2 as the first applyDamage
		// argument. Modes 11 and 12 never get the frame reset or a new mode here; they only start
		// playerGuardSparkShown once.
		if ((playerX < opponentX && !opponentFacingRight) || (playerX > opponentX && opponentFacingRight)) {
			switch (actionState) {

				case 4:
					// Case 4 hits only on opponent frame 1 within opponentReach. With no mode guard,
					// every qualifying call resets player.frameIndex and applies damage again.
					if (Math.abs(playerX - opponentX) >= opponentReach || opponent.frameIndex != 1)
						break;
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 7;
						applyDamage(2, 0, true);
						if (!playerHitEffectShown) {
							playerHitEffectShown = true;
							playerHitEffectFrame = 0;
							effectHeightIndex = 0;
						}
						// Only when playerX is exactly 160 and stageX is -168 does opponentX shift
						// left by moveStep, 8 by default. Exactly 16 with stageX -8 shifts it
						// right. Any other x, even one step off, leaves opponentX alone. The same
						// rule repeats in every branch below that pushes.
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						// The two movement flags are kept exclusive and follow the opponent's facing: facing
						// left sets playerMovingLeft, facing right sets playerMovingRight.
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						// In modes 11 and 12, playerGuardSparkFrame and effectHeightIndex are set only on the call
						// that first raises playerGuardSparkShown. Push and movement still run on every
						// call.
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 5:
					if (Math.abs(playerX - opponentX) >= opponentReach || opponent.frameIndex != 1)
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Unlike case 4, this guard limits the frame reset and damage to the call
						// that enters mode 8. Push and movement still run every call.
						if (mode != 8) {
							player.frameIndex = 0;
							mode = 8;
							applyDamage(2, 0, true);
							if (!playerHitEffectShown) {
								playerHitEffectShown = true;
								playerHitEffectFrame = 0;
								effectHeightIndex = 2;
							}
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 2;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					// Cases 6, 20 and 21 share one rule: a hit needs opponent frame 3, 4 or 5.
					if (Math.abs(playerX - opponentX) >= opponentReach
							|| (opponent.frameIndex != 3
							&& opponent.frameIndex != 4
							&& opponent.frameIndex != 5))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Already in mode 13, this break also skips the push and the movement
						// flags, not just the damage.
						if (mode == 13) break;
						player.frameIndex = 0;
						mode = 13;
						applyDamage(2, 0, true);
						if (!playerHitEffectShown) {
							playerHitEffectShown = true;
							playerHitEffectFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 15:
					// Case 15 hits from frame 1 on. Outside modes 11 and 12, it neither raises
					// playerHitEffectShown nor pushes. While in mode 13 it does nothing at all.
					if (Math.abs(playerX - opponentX) >= opponentReach || opponent.frameIndex <= 0)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 13) {
						player.frameIndex = 0;
						mode = 13;
						applyDamage(2, 1, true);
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						// In modes 11 and 12, damage with first argument 4 is applied only on the
						// call that first raises playerGuardSparkShown.
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 1, true);
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 16:
					if (Math.abs(playerX - opponentX) >= opponentReach || opponent.frameIndex <= 1)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 14) {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(2, 2, true);
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 2, true);
						}
						// Frame 3 pushes and sets movement. Frame 4 clears opponentMovingLeft and opponentMovingRight.
						// Other frames past 1 do neither.
						if (opponent.frameIndex == 3) {
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if (opponent.frameIndex == 4) {
							opponentMovingLeft = false;
							opponentMovingRight = false;
						}
					}
					break;

				case 17:
					if (Math.abs(playerX - opponentX) >= opponentReach || opponent.frameIndex <= 2)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 14) {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(2, 3, true);
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 3, true);
						}
						// Frames 3 and 4 push and set movement. Frame 5 clears opponentMovingLeft and
						// opponentMovingRight.
						if (opponent.frameIndex < 5) {
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if (opponent.frameIndex == 5) {
							opponentMovingLeft = false;
							opponentMovingRight = false;
						}
					}
					break;

				case 25:
					// Case 25 splits opponent frames 4 to 15 into four bands of three frames:
					// 4-6, 7-9, 10-12 and 13-15. Call them k = 0 to 3. Each later band moves the
					// test window 35 to the left. For playerLingShotFlyingLeft, band 0 clears when playerLingShotX - 40
					// < opponentX < playerLingShotX - 10. From band 1 on, the window is 50 wide: playerLingShotX
					// - 40 - 35k < opponentX < playerLingShotX + 10 - 35k. For example, playerLingShotX 100 in
					// band 1 clears only for 25 < opponentX < 75. This is one else-if chain, so at
					// most one flag clears per call. The playerLingShotFlyingLeft tests come first, so if both
					// flags are set, playerLingShotFlyingRight waits for a later call.
					if (opponent.frameIndex >= 4 && opponent.frameIndex < 7
							&& playerLingShotFlyingLeft && playerLingShotX + 30 - 40 > opponentX && playerLingShotX - 40 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 7 && opponent.frameIndex < 10
							&& playerLingShotFlyingLeft && playerLingShotX + 50 - 40 - 35 > opponentX && playerLingShotX - 40 - 35 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 10 && opponent.frameIndex < 13
							&& playerLingShotFlyingLeft && playerLingShotX + 50 - 40 - 35 - 35 > opponentX && playerLingShotX - 40 - 35 - 35 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 13 && opponent.frameIndex < 16
							&& playerLingShotFlyingLeft && playerLingShotX + 50 - 40 - 35 - 35 - 35 > opponentX && playerLingShotX - 40 - 35 - 35 - 35 < opponentX) {
						playerLingShotFlyingLeft = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 4 && opponent.frameIndex < 7
							&& playerLingShotFlyingRight && playerLingShotX + 40 + 40 > opponentX && playerLingShotX + 40 + 40 < opponentX + 30) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 7 && opponent.frameIndex < 10
							&& playerLingShotFlyingRight && playerLingShotX + 40 + 40 + 35 > opponentX && playerLingShotX + 40 + 40 + 35 < opponentX + 50) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 10 && opponent.frameIndex < 13
							&& playerLingShotFlyingRight && playerLingShotX + 40 + 40 + 35 + 35 > opponentX && playerLingShotX + 40 + 40 + 35 + 35 < opponentX + 50) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					} else if (opponent.frameIndex >= 13 && opponent.frameIndex < 16
							&& playerLingShotFlyingRight && playerLingShotX + 40 + 40 + 35 + 35 + 35 > opponentX && playerLingShotX + 40 + 40 + 35 + 35 + 35 < opponentX + 50) {
						playerLingShotFlyingRight = false;
						playerLingShotX = 0;
					}

					// The Shiming shot tests use the probe point opponentX + 61. When flying left, the
					// probe must lie within playerShimingShotX .. playerShimingShotX + 30 in band 0, or within playerShimingShotX -
					// 35k .. playerShimingShotX + 50 - 35k after that. For example, playerShimingShotX 100 in band 0
					// matches opponentX 39 to 69. When flying right, the point playerShimingShotX + 70 + 35k must
					// fall in [opponentX, opponentX + 30). Any match resets playerShimingShotBurstFrame and drops
					// playerShimingShotActive and playerShimingShotBursting together.
					if (playerShimingShotActive) {
						if (opponent.frameIndex >= 4 && opponent.frameIndex < 7
								&& !playerShimingShotFlyingRight && playerShimingShotX <= opponentX + 26 + 35 && playerShimingShotX + 30 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 7 && opponent.frameIndex < 10
								&& !playerShimingShotFlyingRight && playerShimingShotX - 35 <= opponentX + 26 + 35 && playerShimingShotX + 50 - 35 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 10 && opponent.frameIndex < 13
								&& !playerShimingShotFlyingRight && playerShimingShotX - 35 - 35 <= opponentX + 26 + 35 && playerShimingShotX + 50 - 35 - 35 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 13 && opponent.frameIndex < 16
								&& !playerShimingShotFlyingRight && playerShimingShotX - 35 - 35 - 35 <= opponentX + 26 + 35 && playerShimingShotX + 50 - 35 - 35 - 35 >= opponentX + 26 + 35) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 4 && opponent.frameIndex < 7
								&& playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 7 && opponent.frameIndex < 10
								&& playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 10 && opponent.frameIndex < 13
								&& playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						} else if (opponent.frameIndex >= 13 && opponent.frameIndex < 16
								&& playerShimingShotFlyingRight && playerShimingShotX + 35 + 35 + 35 + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 + 35 + 35 + 35 < opponentX + 30) {
							playerShimingShotBurstFrame = 0;
							playerShimingShotActive = false;
							playerShimingShotBursting = false;
						}
					}

					// Reach grows by 35 per band: the first frame of each band (4, 7, 10, 13) hits
					// below a distance of 40, 75, 110 or 145. Only those exact frames are tested,
					// and opponentReach plays no part in case 25. This check runs whether or not the
					// Ling shot or Shiming shot tests above matched in this call.
					if (opponent.frameIndex == 4 && Math.abs(playerX - opponentX) < 40) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					} else if (opponent.frameIndex == 7 && Math.abs(playerX - opponentX) < 75) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					} else if (opponent.frameIndex == 10 && Math.abs(playerX - opponentX) < 110) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					} else if (opponent.frameIndex == 13 && Math.abs(playerX - opponentX) < 145) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					}
					break;

				default:
					break;
			}
		}
	}

	private void resolveOpponentAttacksShiming() {
		// Role-1 counterpart of resolveOpponentAttacksMo, using the same facing gate. Damage here
		// passes 1 as the first argument. Cases 4 and 5 ignore opponent's frame, and
		// actionState 15 falls to default.
		if ((playerX < opponentX && !opponentFacingRight) || (playerX > opponentX && opponentFacingRight)) {
			switch (actionState) {

				case 4:
					if (Math.abs(playerX - opponentX) >= opponentReach)
						break;
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 7;
						applyDamage(1, 0, true);
						if (!playerHitEffectShown) {
							playerHitEffectShown = true;
							playerHitEffectFrame = 0;
							effectHeightIndex = 0;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 5:
					if (Math.abs(playerX - opponentX) >= opponentReach)
						break;
					// Unlike case 5 in resolveOpponentAttacksMo, there is no mode 8 guard, so each qualifying
					// call resets the frame and applies damage again.
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 8;
						applyDamage(1, 0, true);
						if (!playerHitEffectShown) {
							playerHitEffectShown = true;
							playerHitEffectFrame = 0;
							effectHeightIndex = 2;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 2;
						}
						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					// Here only frames 4 and 5 hit, not 3 as in resolveOpponentAttacksMo.
					if (Math.abs(playerX - opponentX) >= opponentReach
							|| !(opponent.frameIndex == 4 || opponent.frameIndex == 5)
							|| !((opponentFacingRight && playerX > opponentX) || (!opponentFacingRight && playerX < opponentX)))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Already in mode 13, this break skips the push and movement too.
						if (mode == 13) break;
						player.frameIndex = 0;
						mode = 13;
						applyDamage(1, 0, true);
						if (!playerHitEffectShown) {
							playerHitEffectShown = true;
							playerHitEffectFrame = 0;
							effectHeightIndex = 3;
						}

						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;
						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}

						if (stageX == -168 && playerX == 160)
							opponentX -= moveStep;
						if (stageX == -8 && playerX == 16)
							opponentX += moveStep;

						if (!opponentFacingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
					break;

				case 16:
					if (Math.abs(playerX - opponentX) >= opponentReach)
						break;
					// Outside modes 11 and 12 the outcome follows opponent's frame. Below 5,
					// the player freezes in mode 22 with both moving flags cleared and no damage,
					// entered once. Frame 5 hits into mode 8. Frame 6 sets mode 7 and movement
					// without damage. Frame 7 and later do nothing.
					if (!((mode == 12) || (mode == 11))) {
						if (opponent.frameIndex < 5) {
							if (mode != 22) {
								player.frameIndex = 0;
								mode = 22;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
							break;
						} else if (opponent.frameIndex < 6) {
							player.frameIndex = 0;
							mode = 8;
							applyDamage(1, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
							break;
						} else if (opponent.frameIndex < 7) {
							player.frameIndex = 0;
							mode = 7;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
							break;
						} else {
							break;
						}
					} else {
						// Damage with first argument 4 only on the call that first raises
						// playerGuardSparkShown. Then frame 5 pushes, and frame 6 clears opponentMovingLeft and
						// opponentMovingRight.
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 2, true);
						}
						if (opponent.frameIndex == 5) {

							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else {
							if (opponent.frameIndex == 6) {
								opponentMovingLeft = false;
								opponentMovingRight = false;
							}
						}
					}
					break;

				case 17:
					// Case 17 only hits within a band 40 wide: opponentReach - 40 < distance <
					// opponentReach. With opponentReach 60, that is distances 21 to 59. Anything closer is
					// ignored.
					if (Math.abs(playerX - opponentX) >= opponentReach
							|| Math.abs(playerX - opponentX) <= opponentReach - 40
							|| !((playerX < opponentX && !opponentFacingRight) || (playerX > opponentX && opponentFacingRight)))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Below frame 5 the player freezes in mode 22 without damage. Frame 5 hits
						// into mode 14. Frame 6 and later do nothing.
						if (opponent.frameIndex < 5) {
							if (mode != 22) {
								player.frameIndex = 0;
								mode = 22;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
							break;
						} else if (opponent.frameIndex < 6) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(1, 3, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
							break;
						} else {
							break;
						}
					} else if (opponent.frameIndex > 0 && opponent.frameIndex < 6) {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 3, true);
						}
						if (opponent.frameIndex == 4) {

							if (stageX == -168 && playerX == 160)
								opponentX -= moveStep;
							if (stageX == -8 && playerX == 16)
								opponentX += moveStep;
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else {
							if (opponent.frameIndex == 5) {
								opponentMovingLeft = false;
								opponentMovingRight = false;
							}
						}
					}
					break;

				case 25:
					// Case 25 ignores opponentReach and opponent's frame and reacts to any
					// distance below 45. With opponentSuperFrame under 12, the player freezes into mode 22,
					// taking damage once per entry. With 12 or more, the player is hit into mode
					// 14, also once per entry.
					if (Math.abs(playerX - opponentX) < 45) {
						if (opponentSuperFrame < 12) {
							if (!((mode == 12) || (mode == 11))) {
								if (mode != 22) {
									player.frameIndex = 0;
									mode = 22;
									playerMovingLeft = false;
									playerMovingRight = false;
									applyDamage(1, 4, true);
								}
								break;
							} else {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 0;
								}
								break;
							}
						} else {
							if (!((mode == 12) || (mode == 11))) {
								if (mode != 14) {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(1, 2, true);
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								}
							} else {

								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 0;
								}

								if (stageX == -168 && playerX == 160)
									opponentX -= moveStep;
								if (stageX == -8 && playerX == 16)
									opponentX += moveStep;
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Resolves the other fighter's action, held in actionState, against the player, whose own state
	 * is mode. Modes 11 and 12 take a guarded path that sets playerGuardSparkShown. Any other mode takes
	 * the hit path, which replaces mode and restarts player's animation.
	 */
	private void resolveOpponentAttacksZhangfei() { // za playera
		// Runs only when playerX < opponentX with opponentFacingRight false, or playerX > opponentX with
		// opponentFacingRight true. In any other arrangement this method changes nothing.
		if (playerX < opponentX && !opponentFacingRight || playerX > opponentX && opponentFacingRight) {
			switch (actionState) {
				case 4: // Vurusta Karakterin
					if (Math.abs(playerX - opponentX) < opponentReach) {
						if (mode == 11 || mode == 12) {
							// The guard makes only the first contact reset playerGuardSparkFrame and set effectHeightIndex.
							// Later calls while still in range skip it, so the timer keeps counting.
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							// With stageX -168 and the player at exactly 160, the other side is moved
							// instead. With moveStep 8, opponentX 150 becomes 142. The -8 and 16 check
							// below moves it the other way.
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							// playerMovingLeft and playerMovingRight are always set as an exclusive pair, chosen by
							// opponentFacingRight.
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}

						} else {
							// The frame is reset before mode changes, so the new animation starts from
							// frame 0.
							player.frameIndex = 0;
							mode = 7;
							// When the player is hit, applyDamage gets 0 first and true last.
							// resolvePlayerAttacksShiming passes 1 and false. The guarded paths pass 4 first.
							applyDamage(0, 0, true);
							if (!playerHitEffectShown) {
								playerHitEffectShown = true;
								playerHitEffectFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					}
					break;
				case 5: // Yumrukla Karakterin
					if (Math.abs(playerX - opponentX) < opponentReach) {
						// Only mode 12 takes the guarded path here. Mode 11 falls through to the hit,
						// while the other cases accept both 11 and 12.
						if (mode == 12) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 1;
							}
							if (stageX == -168 && playerX == 160) {
								opponentX -= moveStep;
							}
							if (stageX == -8 && playerX == 16) {
								opponentX += moveStep;
							}
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}

						} else if (mode != 13) {
							// Entry is guarded by mode != 13, so the hit lands once and the frame is not
							// reset again while the player stays in 13.
							player.frameIndex = 0;
							mode = 13;
							applyDamage(0, 0, true);
							if (!playerHitEffectShown) {
								playerHitEffectShown = true;
								playerHitEffectFrame = 0;
								effectHeightIndex = 1;
							}
						}
					}
					break;

				case 6: // Userlik Yapan Karakterin
				case 20: // Userlik Yapan Karakterin
				case 21: // Userlik Yapan Karakter
					if (Math.abs(playerX - opponentX) < opponentReach) {
						if (mode == 11 || mode == 12) {
							// Contact only counts on the other fighter's frames 4 and 5.
							if (opponent.frameIndex == 4 || opponent.frameIndex == 5) {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						} else if (((opponent.frameIndex == 4) || (opponent.frameIndex == 5))
								&& (((opponentFacingRight) && (playerX > opponentX)) || ((!opponentFacingRight) && (playerX < opponentX)))) {
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(0, 0, true);
								if (!playerHitEffectShown) {
									playerHitEffectShown = true;
									playerHitEffectFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						}
					}
					break;

				case 15:
					if (Math.abs(playerX - opponentX) < opponentReach) {
						if ((mode == 11) || (mode == 12)) {
							if (!playerGuardSparkShown) {
								playerGuardSparkShown = true;
								playerGuardSparkFrame = 0;
								effectHeightIndex = 0;
								// Inside the playerGuardSparkShown guard, so this damage is applied once per
								// contact, not on every call.
								applyDamage(4, 1, true);
							}
							// Frame 11 clears opponentMovingLeft and opponentMovingRight, the pair that resolvePlayerAttacksShiming sets
							// together.
							if (opponent.frameIndex == 11) {
								opponentMovingLeft = false;
								opponentMovingRight = false;
							}
							// The push is applied only on frames 9 and 10.
							if (opponent.frameIndex == 9 || opponent.frameIndex == 10) {
								if (stageX == -168 && playerX == 160) {
									opponentX -= moveStep;
								}
								if (stageX == -8 && playerX == 16) {
									opponentX += moveStep;
								}
								if (!opponentFacingRight) {
									playerMovingLeft = true;
									playerMovingRight = false;
								} else {
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							}
						} else if (opponent.frameIndex < 10) {
							// Frames before 10 hold the player in mode 24 and stop movement, with no
							// damage. Skipping mode 14 keeps a hit already taken from being overwritten.
							// Frames 10 and later fall to the mode 14 hit below.
							if (mode != 24 && mode != 14) {
								player.frameIndex = 0;
								mode = 24;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
						} else if (mode != 14) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(0, 1, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					}
					break;
				case 16: // Cevirme Karakterin
					if (Math.abs(playerX - opponentX) < opponentReach) {
						if (mode == 11 || mode == 12) {
							// This move acts only from the other fighter's frame 4 on. The push is on
							// frames 4 and 5, and frame 6 clears opponentMovingLeft and opponentMovingRight.
							if (opponent.frameIndex >= 4) {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 0;
									applyDamage(4, 2, true);
								}
								if (opponent.frameIndex == 6) {
									opponentMovingLeft = false;
									opponentMovingRight = false;
								}
								if (opponent.frameIndex >= 4 && opponent.frameIndex < 6) {
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								}
							}
						} else if (opponent.frameIndex >= 4 && mode != 14) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(0, 2, true);
							if (!opponentFacingRight) {
								playerMovingLeft = true;
								playerMovingRight = false;
							} else {
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						}
					}
					break;
				case 17: // Hapis Karakterin
					if (Math.abs(playerX - opponentX) < opponentReach) {
						if (mode != 11 && mode != 12) {
							if (((playerX < opponentX) && (!opponentFacingRight)) || ((playerX > opponentX) && (opponentFacingRight))) {
								// The hit window is frames 5 to 8. The mode != 14 check keeps it to one
								// hit.
								if ((opponent.frameIndex > 4) && (opponent.frameIndex < 9) && (mode != 14)) {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 3, true);
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}

								}
							}
						} else {
							if ((opponent.frameIndex > 4) && (opponent.frameIndex < 9)) {
								if (!playerGuardSparkShown) {
									playerGuardSparkShown = true;
									playerGuardSparkFrame = 0;
									effectHeightIndex = 0;
									applyDamage(4, 3, true);
								}
								// Frame 8 ends the exchange by clearing opponentMovingLeft and opponentMovingRight.
								if (opponent.frameIndex == 8) {
									opponentMovingLeft = false;
									opponentMovingRight = false;
								}
								// The push is applied on frame 7 only.
								if ((opponent.frameIndex > 6) && (opponent.frameIndex < 8)) {
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								}
							}
						}
					}
					break;

				case 25: // Gokku Hit Karakterin
					// The other fighter's frameIndex picks the phase of this move, and each phase has
					// its own fixed range instead of opponentReach. From frame 28 on, nothing happens.
					if (opponent.frameIndex <= 11) {
						// Frames 0 to 11 use a range of 60. Before frame 11 the player is held in mode
						// 24 without damage, and frame 11 is the hit.
						if (Math.abs(playerX - opponentX) < 60) {
							if (opponent.frameIndex < 11) {
								if (mode == 11 || mode == 12) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 0;
									}

								} else if (mode != 24) {
									player.frameIndex = 0;
									mode = 24;
									playerMovingLeft = false;
									playerMovingRight = false;
								}
							} else {
								if ((opponent.frameIndex == 11)) {
									if (mode == 11 || mode == 12) {
										if (!playerGuardSparkShown) {
											playerGuardSparkShown = true;
											playerGuardSparkFrame = 0;
											effectHeightIndex = 0;
										}
										if (stageX == -168 && playerX == 160) {
											opponentX -= moveStep;
										}
										if (stageX == -8 && playerX == 16) {
											opponentX += moveStep;
										}
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
										}
									} else if (mode != 14) {
										player.frameIndex = 0;
										mode = 14;
										applyDamage(0, 1, true);
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
										}
									}
								}
							}
						}
					} else if (opponent.frameIndex <= 17) {
						// Frames 12 to 17 use a range of 40, and only frames 16 and 17 act. Frames 12 to
						// 15 in range change nothing. This hit has no mode guard, so it reapplies damage
						// on every call while the frame and range hold.
						if (Math.abs(playerX - opponentX) < 40) {
							if (opponent.frameIndex < 16) {
							} else {
								if (mode == 11 || mode == 12) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 0;
									}
									if (stageX == -168 && playerX == 160) {
										opponentX -= moveStep;
									}
									if (stageX == -8 && playerX == 16) {
										opponentX += moveStep;
									}
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								} else {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 2, true);
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								}
							}
						}

					} else if (opponent.frameIndex < 28) {
						// Frames 18 to 27 use a range of 88, and only frames 22 to 24 act. The push
						// happens on 22 and 23 only. As above, with no guard the hit repeats on each
						// call inside the window.
						if (Math.abs(playerX - opponentX) < 88) {
							if ((opponent.frameIndex > 21) && (opponent.frameIndex < 25)) {
								if (mode == 11 || mode == 12) {
									if (!playerGuardSparkShown) {
										playerGuardSparkShown = true;
										playerGuardSparkFrame = 0;
										effectHeightIndex = 0;
									}
									if (opponent.frameIndex == 22 || opponent.frameIndex == 23) {
										if (stageX == -168 && playerX == 160) {
											opponentX -= moveStep;
										}
										if (stageX == -8 && playerX == 16) {
											opponentX += moveStep;
										}
										if (!opponentFacingRight) {
											playerMovingLeft = true;
											playerMovingRight = false;
										} else {
											playerMovingRight = true;
											playerMovingLeft = false;
										}
									}
								} else {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 3, true);
									if (!opponentFacingRight) {
										playerMovingLeft = true;
										playerMovingRight = false;
									} else {
										playerMovingRight = true;
										playerMovingLeft = false;
									}
								}
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Mirror of resolveOpponentAttacksShiming: the player's action, held in mode, is resolved against the other
	 * fighter, whose state is actionState. The range is playerReach, the facing flag is facingRight, and
	 * positions swap roles.
	 */
	private void resolvePlayerAttacksShiming() { //Karsi Karakter icin
		// Runs only when playerX < opponentX with facingRight true, or playerX > opponentX with
		// facingRight false.
		if (playerX < opponentX && facingRight || playerX > opponentX && !facingRight) {
			switch (mode) {
				case 4: // Vurusta Player
					if (Math.abs(playerX - opponentX) < playerReach) {
						if ((actionState == 11) || (actionState == 12)) {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							// The push mirrors resolveOpponentAttacksZhangfei. With stageX -168 and opponentX at exactly
							// 160, playerX is moved by moveStep, so 150 becomes 142 with moveStep 8.
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							// opponentMovingLeft and opponentMovingRight are always set as an exclusive pair chosen by
							// facingRight, as playerMovingRight and playerMovingLeft are in resolveOpponentAttacksZhangfei.
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						} else {
							// Case 4 sends the other fighter to state 7 and case 5 to state 8. Both reset
							// its frame first and deal the same damage.
							opponent.frameIndex = 0;
							actionState = 7;
							applyDamage(1, 0, false);
							if (!opponentHitEffectShown) {
								opponentHitEffectShown = true;
								opponentHitEffectFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;
				case 5: // Yumruklama Karakterin
					if (Math.abs(playerX - opponentX) < playerReach) {
						if (actionState == 11 || actionState == 12) {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 2;
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						} else {
							opponent.frameIndex = 0;
							actionState = 8;
							applyDamage(1, 0, false);
							if (!opponentHitEffectShown) {
								opponentHitEffectShown = true;
								opponentHitEffectFrame = 0;
								effectHeightIndex = 2;
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}

						}
					}
					break;

				case 6: // Userlik Karakterin
				case 20: // Userlik karakterin
				case 21: // Userlik Karakterin
					// Contact needs the player's frame 4 or 5 and the range, all checked before the
					// state test.
					if ((Math.abs(playerX - opponentX) < playerReach) && ((player.frameIndex == 4) || (player.frameIndex == 5))
							&& (((facingRight) && (playerX < opponentX)) || ((!facingRight) && (playerX > opponentX)))) {
						if (actionState == 11 || actionState == 12) {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 3;
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						} else if (actionState != 13) {
							opponent.frameIndex = 0;
							actionState = 13;
							applyDamage(1, 0, false);
							if (!opponentHitEffectShown) {
								opponentHitEffectShown = true;
								opponentHitEffectFrame = 0;
								effectHeightIndex = 3;
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							} else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;

				case 16: // Cevirme Playerin
					if (Math.abs(playerX - opponentX) < playerReach) {
						if (actionState == 11 || actionState == 12) {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 0;
								applyDamage(4, 2, false);
							}
							// On the guarded path the push happens only on player frame 5. Frame 6 stops
							// the player's own movement flags.
							if (player.frameIndex == 5) {

								if (stageX == -168 && opponentX == 160) {
									playerX -= moveStep;
								}
								if (stageX == -8 && opponentX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							} else {

								if (player.frameIndex == 6) {
									playerMovingLeft = false;
									playerMovingRight = false;
								}
							}
						} else {
							// The outcome follows the player's frame. Before frame 5 the other fighter is
							// held in state 22 once, without damage. Frame 5 deals damage on every call
							// while it lasts. Frame 6 sets state 7 with no damage, and later frames do
							// nothing.
							if (player.frameIndex < 5) {
								if (actionState != 22) {
									opponent.frameIndex = 0;
									actionState = 22;
									opponentMovingLeft = false;
									opponentMovingRight = false;
								}
							} else if (player.frameIndex < 6) {
								opponent.frameIndex = 0;
								actionState = 8;
								applyDamage(1, 2, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							} else if (player.frameIndex < 7) {
								opponent.frameIndex = 0;
								actionState = 7;
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					break;
				case 17: // Hapis Karakterin
					// The distance must be strictly between playerReach - 40 and playerReach. With playerReach 60 that is
					// 21 to 59, so standing too close also avoids contact.
					if ((Math.abs(playerX - opponentX) < playerReach)
							&& (Math.abs(playerX - opponentX) > playerReach - 40)
							&& (((playerX < opponentX) && (facingRight)) || ((playerX > opponentX) && (!facingRight)))) {
						if (actionState == 11 || actionState == 12) {
							// The guarded path only applies on player frames 1 to 6. The push is on 4 and
							// 5, and frame 6 stops the player's movement flags.
							if (player.frameIndex > 0 && player.frameIndex < 7) {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 0;
									applyDamage(4, 3, false);
								}
								if ((player.frameIndex == 4) || (player.frameIndex == 5)) {

									if (stageX == -168 && opponentX == 160) {
										playerX -= moveStep;
									}
									if (stageX == -8 && opponentX == 16) {
										playerX += moveStep;
									}
									if (!facingRight) {
										opponentMovingLeft = true;
										opponentMovingRight = false;
									} else {
										opponentMovingRight = true;
										opponentMovingLeft = false;
									}
								} else {

									if (player.frameIndex == 6) {
										playerMovingLeft = false;
										playerMovingRight = false;
									}
								}
							}
						} else {
							// Before frame 5 the other fighter is held in state 22 once. Frame 5 sets
							// state 14 and deals damage, repeating on each call at that frame.
							if (player.frameIndex < 5) {
								if (actionState != 22) {
									opponent.frameIndex = 0;
									actionState = 22;
									opponentMovingLeft = false;
									opponentMovingRight = false;
								}
							} else if (player.frameIndex < 6) {
								opponent.frameIndex = 0;
								actionState = 14;
								applyDamage(1, 3, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					break;

				case 25: // Gokku Hit Player
					// This move uses playerSuperFrame as its clock instead of player.frameIndex, and a
					// fixed range of 45 instead of playerReach.
					if (Math.abs(playerX - opponentX) < 45) {
						if (playerSuperFrame < 12) {
							if (actionState == 11 || actionState == 12) {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}

							} else if (actionState != 22) {
								opponent.frameIndex = 0;
								actionState = 22;
								opponentMovingLeft = false;
								opponentMovingRight = false;
								applyDamage(1, 4, false);
							}
						} else if (actionState != 14) {
							if (actionState == 11 || actionState == 12) {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && opponentX == 160) {
									playerX -= moveStep;
								}
								if (stageX == -8 && opponentX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							} else {
								opponent.frameIndex = 0;
								actionState = 14;
								applyDamage(1, 2, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								} else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					break;
			}
		}
	}

	// Reacts to the player's frame and distance to the target for the current mode:
	// starts an attack, a hit reaction or a knock-back, and nudges the player at the screen edges.
	private void resolvePlayerAttacksLing() {
		// Nothing below runs unless the target lies ahead in the facing direction. Equal positions
		// never pass, and every mode's hit test depends on this.
		if ((playerX < opponentX && facingRight) || (playerX > opponentX && !facingRight)) {
			switch (mode) {
				case 4: {
					// A hit needs frame 1 and a distance strictly under playerReach. actionState 11 and 12
					// take the latch branch instead of starting a new hit.
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex == 1) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 7;

							// The current actionState is not checked here, so this repeats on each
							// call while the frame stays 1 and the target is in reach.
							applyDamage(3, 0, false);

							// opponentHitEffectShown latches, so opponentHitEffectFrame and effectHeightIndex are reset only on the
							// first hit while opponentHitEffectShown stays true. effectHeightIndex takes 0 in modes 4, 16
							// and 17, 1 in mode 5, and 3 in modes 6, 20, 21 and 25.
							if (!opponentHitEffectShown) {
								opponentHitEffectShown = true;
								opponentHitEffectFrame = 0;
								effectHeightIndex = 0;
							}
							// The nudge fires only for stageX -168 with opponentX exactly 160, or
							// stageX -8 with opponentX exactly 16. Any other stageX or opponentX leaves
							// playerX unchanged. Each nudge moves moveStep, which is 8 by default.
							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}

							// After this, exactly one of opponentMovingLeft and opponentMovingRight is true, chosen by
							// facing. Every branch below repeats this pairing and must keep it.
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
						else {
							// opponentGuardSparkShown latches like opponentHitEffectShown: opponentGuardSparkFrame and effectHeightIndex are
							// reset once, and later calls leave them alone.
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 0;
							}
							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}

							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;
				}
				case 5: {
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex == 1) {
						// Mode 5 reverses the check the other modes use. Only actionState 12 takes the
						// latch branch, and 11 falls through to the hit branch like any other state.
						if (actionState == 12) {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 1;
							}
							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
						else {
							// Only the switch to 13 is guarded. The edge nudge and direction flags
							// below run on every call in reach, even when actionState is already 13.
							if (actionState != 13) {
								opponent.frameIndex = 0;
								actionState = 13;

								applyDamage(3, 0, false);

								if (!opponentHitEffectShown) {
									opponentHitEffectShown = true;
									opponentHitEffectFrame = 0;
									effectHeightIndex = 1;
								}
							}
							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}

							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;
				}
				case 6:
				case 20:
				case 21: {
					// Active frames are 3 to 5.
					if (Math.abs(playerX - opponentX) < playerReach && (player.frameIndex == 3 || player.frameIndex == 4 || player.frameIndex == 5) && ((facingRight && playerX < opponentX) || (!facingRight && playerX > opponentX))) {
						if (actionState != 11 && actionState != 12) {
							// In these modes the nudge and direction flags run only on the call that
							// switches actionState to 13.
							if (actionState != 13) {
								opponent.frameIndex = 0;
								actionState = 13;

								applyDamage(3, 0, false);

								if (!opponentHitEffectShown) {
									opponentHitEffectShown = true;
									opponentHitEffectFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168) {
									if (opponentX == 160) {
										playerX -= moveStep;
									}
								}
								if (stageX == -8) {
									if (opponentX == 16) {
										playerX += moveStep;
									}
								}

								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
						else {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 3;
							}

							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;
				}
				case 16: {
					if (Math.abs(playerX - opponentX) < playerReach
							&& Math.abs(playerX - opponentX) > playerReach - 40
							&& player.frameIndex > 1) {
						if (actionState != 11 && actionState != 12) {
							// Damage is applied once per entry into state 10. This check stops repeats
							// while actionState stays 10.
							if (actionState != 10) {
								opponent.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 2, false);

								opponentLingHitShown = true;

								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
						else {
							// applyDamage(4, 2, false) sits inside the latch, so it runs once until
							// opponentGuardSparkShown is false again.
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 0;
								applyDamage(4, 2, false);
							}

							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}
					break;
				}
				case 17: {
					// Any frame other than 0 can hit in this mode.
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex > 0) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 10) {
								opponent.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 3, false);

								opponentLingHitShown = true;

								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
						else {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 0;
								applyDamage(4, 3, false);
							}
							// In mode 17 the nudge and direction flags are set only while the player's
							// frame is below 3, although a hit counts from frame 1.
							if (player.frameIndex < 3) {
								if (stageX == -168) {
									if (opponentX == 160) {
										playerX -= moveStep;
									}
								}
								if (stageX == -8) {
									if (opponentX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					break;
				}
				case 25: {
					// clear the opponent's Ling shot once the player reaches the hit point
					if (player.frameIndex >= 4 && player.frameIndex < 8 && opponentLingShotFlyingLeft && (opponentLingShotX + 40 - 40) > playerX && opponentLingShotX - 40 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					}
					else if (player.frameIndex >= 8 && player.frameIndex < 12 && opponentLingShotFlyingLeft && (opponentLingShotX + 50 - 40 - 35) > playerX && opponentLingShotX - 40 - 35 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					}
					else if (player.frameIndex >= 12 && player.frameIndex < 16 && opponentLingShotFlyingLeft && (opponentLingShotX + 50 - 40 - 35 - 35) > playerX && opponentLingShotX - 40 - 35 - 35 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					}
					else if (player.frameIndex >= 4 && player.frameIndex < 8 && opponentLingShotFlyingRight && (opponentLingShotX + 40 + 40) > playerX && opponentLingShotX + 40 + 40 < playerX + 30) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					}
					else if (player.frameIndex >= 8 && player.frameIndex < 12 && opponentLingShotFlyingRight && (opponentLingShotX + 40 + 40 + 35) > playerX && opponentLingShotX + 40 + 40 + 35 < playerX + 50) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					}
					else if (player.frameIndex >= 12 && player.frameIndex < 16 && opponentLingShotFlyingRight && (opponentLingShotX + 40 + 40 + 35 + 35) > playerX && opponentLingShotX + 40 + 40 + 35 + 35 < playerX + 50) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					}

					// stop the opponent's shot when it overlaps the player
					if (opponentShimingShotActive) {
						// The player's reference point here is playerX + 61. With the shot flying
						// left and frames 4-7, the shot stops when that point lies within opponentShimingShotX..opponentShimingShotX
						// + 40 inclusive. With playerX = 100 the point is 161, so opponentShimingShotX from 121 to
						// 161 stops it.
						if (player.frameIndex >= 4 && player.frameIndex < 8 && !opponentShimingShotFlyingRight && opponentShimingShotX <= playerX + 26 + 35 && opponentShimingShotX + 40 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
						else if (player.frameIndex >= 8 && player.frameIndex < 12 && !opponentShimingShotFlyingRight && opponentShimingShotX - 35 <= playerX + 26 + 35 && opponentShimingShotX + 50 - 35 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
						else if (player.frameIndex >= 12 && player.frameIndex < 16 && !opponentShimingShotFlyingRight && opponentShimingShotX - 35 - 35 <= playerX + 26 + 35 && opponentShimingShotX + 50 - 35 - 35 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
						else if (player.frameIndex >= 4 && player.frameIndex < 8 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 >= playerX && opponentShimingShotX + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
						else if (player.frameIndex >= 8 && player.frameIndex < 12 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 + 35 >= playerX && opponentShimingShotX + 35 + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
						else if (player.frameIndex >= 12 && player.frameIndex < 16 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 + 35 + 35 >= playerX && opponentShimingShotX + 35 + 35 + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
					}

					// Exact frames 4, 8 and 12 use the fixed distances 50, 90 and 130 instead of
					// playerReach. Outside actionState 11 and 12, applyDamage is called on every call in
					// which the frame and distance hold, with no check on actionState 10.
					if (player.frameIndex == 4) {
						if (Math.abs(playerX - opponentX) < 50) {
							if (actionState != 11 && actionState != 12) {
								opponent.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 2, false);

								opponentLingHitShown = true;

								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							} else {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}

								if (stageX == -168) {
									if (opponentX == 160) {
										playerX -= moveStep;
									}
								}
								if (stageX == -8) {
									if (opponentX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					else if (player.frameIndex == 8) {
						if (Math.abs(playerX - opponentX) < 90) {
							if (actionState != 11 && actionState != 12) {
								// Unlike frame 4, frames 8 and 12 set opponent to frame 1 and set opponentLingHitStep
								// to 1.
								opponent.frameIndex = 1;
								actionState = 10;
								applyDamage(3, 2, false);
								opponentLingHitShown = true;
								opponentLingHitStep = 1;

								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							} else {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}

								if (stageX == -168) {
									if (opponentX == 160) {
										playerX -= moveStep;
									}
								}
								if (stageX == -8) {
									if (opponentX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					else if (player.frameIndex == 12 && Math.abs(playerX - opponentX) < 130) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 1;
							actionState = 10;
							applyDamage(3, 2, false);
							opponentLingHitShown = true;
							opponentLingHitStep = 1;

							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						} else {
							if (!opponentGuardSparkShown) {
								opponentGuardSparkShown = true;
								opponentGuardSparkFrame = 0;
								effectHeightIndex = 3;
							}

							if (stageX == -168) {
								if (opponentX == 160) {
									playerX -= moveStep;
								}
							}
							if (stageX == -8) {
								if (opponentX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
							}
							else {
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
						}
					}

					// Second pass over the frame bands 4-6, 7-10 and 11-14, using the same 50/90/130
					// distances. It enters the hit state only while opponentLingHitShown is false and never calls
					// applyDamage. On frames 4, 8 and 12 it therefore does nothing once the block
					// above has set opponentLingHitShown. In the actionState 11/12 branch both passes run, so on
					// those frames the edge nudge can apply twice in one call, e.g. playerX moves by 2
					// * moveStep = 16.
					if (player.frameIndex > 3) {
						if (player.frameIndex < 7) {
							if (Math.abs(playerX - opponentX) < 50) {
								if (actionState != 11 && actionState != 12) {
									if (!opponentLingHitShown) {
										opponent.frameIndex = 0;
										actionState = 10;

										opponentLingHitShown = true;

										if (!facingRight) {
											opponentMovingLeft = true;
											opponentMovingRight = false;
										}
										else {
											opponentMovingRight = true;
											opponentMovingLeft = false;
										}
									}
								} else {
									if (!opponentGuardSparkShown) {
										opponentGuardSparkShown = true;
										opponentGuardSparkFrame = 0;
										effectHeightIndex = 3;
									}

									if (stageX == -168) {
										if (opponentX == 160) {
											playerX -= moveStep;
										}
									}
									if (stageX == -8) {
										if (opponentX == 16) {
											playerX += moveStep;
										}
									}
									if (!facingRight) {
										opponentMovingLeft = true;
										opponentMovingRight = false;
									}
									else {
										opponentMovingRight = true;
										opponentMovingLeft = false;
									}
								}
							}
						}
						else if (player.frameIndex < 11) {
							if (Math.abs(playerX - opponentX) < 90) {
								if (actionState != 11 && actionState != 12) {
									if (!opponentLingHitShown) {
										opponent.frameIndex = 0;
										actionState = 10;

										opponentLingHitShown = true;

										if (!facingRight) {
											opponentMovingLeft = true;
											opponentMovingRight = false;
										}
										else {
											opponentMovingRight = true;
											opponentMovingLeft = false;
										}
									}
								} else {
									if (!opponentGuardSparkShown) {
										opponentGuardSparkShown = true;
										opponentGuardSparkFrame = 0;
										effectHeightIndex = 3;
									}

									if (stageX == -168) {
										if (opponentX == 160) {
											playerX -= moveStep;
										}
									}
									if (stageX == -8) {
										if (opponentX == 16) {
											playerX += moveStep;
										}
									}
									if (!facingRight) {
										opponentMovingLeft = true;
										opponentMovingRight = false;
									}
									else {
										opponentMovingRight = true;
										opponentMovingLeft = false;
									}
								}
							}
						}
						else if (player.frameIndex < 15 && Math.abs(playerX - opponentX) < 130) {
							if (actionState != 11 && actionState != 12) {
								if (!opponentLingHitShown) {
									opponent.frameIndex = 0;
									actionState = 10;

									opponentLingHitShown = true;

									if (!facingRight) {
										opponentMovingLeft = true;
										opponentMovingRight = false;
									}
									else {
										opponentMovingRight = true;
										opponentMovingLeft = false;
									}
								}
							} else {
								if (!opponentGuardSparkShown) {
									opponentGuardSparkShown = true;
									opponentGuardSparkFrame = 0;
									effectHeightIndex = 3;
								}

								if (stageX == -168) {
									if (opponentX == 160) {
										playerX -= moveStep;
									}
								}
								if (stageX == -8) {
									if (opponentX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
								}
								else {
									opponentMovingRight = true;
									opponentMovingLeft = false;
								}
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	// Resolves hits of the player's current attack against the opponent.
	private void resolvePlayerAttacksMo() {
		// An attack only connects while the player faces the opponent. Facing away skips
		// every case, including the shot checks under state 25.
		if (playerX < opponentX && facingRight || playerX > opponentX && !facingRight) {
			switch (mode) {
				case 4:
					// The hit lands only on frame 1. State 7 is reassigned on every such tick, so
					// the opponent's frame restarts at 0 each time.
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex == 1) {
						// Opponent states 11 and 12 take the blocked path instead. There the
						// state is left alone and the block animation starts only if it is not
						// already running. The attacker is still knocked back.
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 7;
							applyDamage(2, 0, false);
							if (!opponentHitEffectShown) {
								opponentHitEffectShown = true;
								opponentHitEffectFrame = 0;
								effectHeightIndex = 0;
							}
							// If the opponent sits at x 160 and stageX is -168, the
							// attacker moves back by moveStep (8 px by default). The mirror rule
							// at x 16 with stageX -8 moves it forward. Most branches below
							// repeat this pair.
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							// Knockback direction follows facing. The two flags are always set as
							// a pair, so only one of them stays true.
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 0;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
					break;
				case 5:
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex == 1) {
						if (actionState != 11 && actionState != 12) {
							// The state 8 guard keeps a repeated tick from restarting the hurt
							// reaction, while the pushback below still runs.
							if (actionState != 8) {
								opponent.frameIndex = 0;
								actionState = 8;
								applyDamage(2, 0, false);
								if (!opponentHitEffectShown) {
									opponentHitEffectShown = true;
									opponentHitEffectFrame = 0;
									effectHeightIndex = 2;
								}
							}
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 2;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
					break;
				case 6:
				case 20:
				case 21:
					// The facing test repeats the outer check. Frames 3 to 5 are the active window
					// for all three states.
					if (Math.abs(playerX - opponentX) < playerReach
							&& (player.frameIndex == 3 || player.frameIndex == 4 || player.frameIndex == 5)
							&& (facingRight && playerX < opponentX || !facingRight && playerX > opponentX)) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 13) {
								opponent.frameIndex = 0;
								actionState = 13;
								applyDamage(2, 0, false);
								if (!opponentHitEffectShown) {
									opponentHitEffectShown = true;
									opponentHitEffectFrame = 0;
									effectHeightIndex = 3;
								}
								if (stageX == -168 && opponentX == 160) {
									playerX -= moveStep;
								}
								if (stageX == -8 && opponentX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
									break;
								}
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
							// Once the opponent is already in state 13, the tick ends here
							// with no pushback.
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
					break;
				case 15:
					// A clean hit here starts no hurt animation and no pushback. Only the blocked
					// path below applies pushback and applyDamage(4, 1, false).
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex > 0) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 13) {
								opponent.frameIndex = 0;
								actionState = 13;
								applyDamage(2, 1, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
									break;
								}
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 1, false);
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
					break;
				case 16:
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex > 1) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 14) {
								opponent.frameIndex = 0;
								actionState = 14;
								applyDamage(2, 2, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
									break;
								}
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 1, false);
						}
						// A blocked hit pushes only on frame 3. On frame 4 the player's playerMovingLeft
						// and playerMovingRight flags are cleared instead.
						if (player.frameIndex == 3) {
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (player.frameIndex == 4) {
							playerMovingLeft = false;
							playerMovingRight = false;
						}
					}
					break;
				case 17:
					if (Math.abs(playerX - opponentX) < playerReach && player.frameIndex > 2) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 14) {
								opponent.frameIndex = 0;
								actionState = 14;
								applyDamage(2, 3, false);
								if (!facingRight) {
									opponentMovingLeft = true;
									opponentMovingRight = false;
									break;
								}
								opponentMovingRight = true;
								opponentMovingLeft = false;
							}
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 0;
							applyDamage(4, 3, false);
						}
						// Blocked pushback runs on frames 3 and 4. Frame 5 clears the playerMovingLeft and playerMovingRight
						// flags.
						if (player.frameIndex < 5) {
							if (stageX == -168 && opponentX == 160) {
								playerX -= moveStep;
							}
							if (stageX == -8 && opponentX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (player.frameIndex == 5) {
							playerMovingLeft = false;
							playerMovingRight = false;
						}
					}
					break;
				case 25:
					// State 25 works in stages of three frames (4-6, 7-9, 10-12, 13-15), each
					// reaching 35 px further. Only the first matching branch clears the flag and
					// zeroes opponentLingShotX. For example, with opponentLingShotFlyingLeft, stage 4-6 matches when
					// playerX lies strictly between opponentLingShotX-40 and opponentLingShotX-10.
					// Stage 7-9 matches between opponentLingShotX-75 and opponentLingShotX-25.
					if (player.frameIndex >= 4 && player.frameIndex < 7 && opponentLingShotFlyingLeft && opponentLingShotX + 30 - 40 > playerX
							&& opponentLingShotX - 40 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 7 && player.frameIndex < 10 && opponentLingShotFlyingLeft && opponentLingShotX + 50 - 40 - 35 > playerX
							&& opponentLingShotX - 40 - 35 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 10 && player.frameIndex < 13 && opponentLingShotFlyingLeft && opponentLingShotX + 50 - 40 - 35 - 35 > playerX
							&& opponentLingShotX - 40 - 35 - 35 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 13 && player.frameIndex < 16 && opponentLingShotFlyingLeft && opponentLingShotX + 50 - 40 - 35 - 35 - 35 > playerX
							&& opponentLingShotX - 40 - 35 - 35 - 35 < playerX) {
						opponentLingShotFlyingLeft = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 4 && player.frameIndex < 7 && opponentLingShotFlyingRight && opponentLingShotX + 40 + 40 > playerX
							&& opponentLingShotX + 40 + 40 < playerX + 30) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 7 && player.frameIndex < 10 && opponentLingShotFlyingRight && opponentLingShotX + 40 + 40 + 35 > playerX
							&& opponentLingShotX + 40 + 40 + 35 < playerX + 50) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 10 && player.frameIndex < 13 && opponentLingShotFlyingRight && opponentLingShotX + 40 + 40 + 35 + 35 > playerX
							&& opponentLingShotX + 40 + 40 + 35 + 35 < playerX + 50) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					} else if (player.frameIndex >= 13 && player.frameIndex < 16 && opponentLingShotFlyingRight && opponentLingShotX + 40 + 40 + 35 + 35 + 35 > playerX
							&& opponentLingShotX + 40 + 40 + 35 + 35 + 35 < playerX + 50) {
						opponentLingShotFlyingRight = false;
						opponentLingShotX = 0;
					}
					if (opponentShimingShotActive) {
						// The probe point is playerX+61. With the shot flying left, at stage
						// 4-6 it must fall within opponentShimingShotX..opponentShimingShotX+30. At each later stage the box
						// shifts 35 px left and its right edge sits at +50. So stage 7-9 checks
						// opponentShimingShotX-35..opponentShimingShotX+15.
						if (player.frameIndex >= 4 && player.frameIndex < 7 && !opponentShimingShotFlyingRight && opponentShimingShotX <= playerX + 26 + 35
								&& opponentShimingShotX + 30 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 7 && player.frameIndex < 10 && !opponentShimingShotFlyingRight && opponentShimingShotX - 35 <= playerX + 26 + 35
								&& opponentShimingShotX + 50 - 35 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 10 && player.frameIndex < 13 && !opponentShimingShotFlyingRight && opponentShimingShotX - 35 - 35 <= playerX + 26 + 35
								&& opponentShimingShotX + 50 - 35 - 35 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 13 && player.frameIndex < 16 && !opponentShimingShotFlyingRight && opponentShimingShotX - 35 - 35 - 35 <= playerX + 26 + 35
								&& opponentShimingShotX + 50 - 35 - 35 - 35 >= playerX + 26 + 35) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 4 && player.frameIndex < 7 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 >= playerX
								&& opponentShimingShotX + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 7 && player.frameIndex < 10 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 + 35 >= playerX
								&& opponentShimingShotX + 35 + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 10 && player.frameIndex < 13 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 + 35 + 35 >= playerX
								&& opponentShimingShotX + 35 + 35 + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						} else if (player.frameIndex >= 13 && player.frameIndex < 16 && opponentShimingShotFlyingRight && opponentShimingShotX + 35 + 35 + 35 + 35 + 35 >= playerX
								&& opponentShimingShotX + 35 + 35 + 35 + 35 + 35 < playerX + 30) {
							opponentShimingShotBurstFrame = 0;
							opponentShimingShotActive = false;
							opponentShimingShotBursting = false;
						}
					}
					// Direct hits here land only on the first frame of each stage, reaching 40,
					// 75, 110 and 145 px. playerReach is not used in this case.
					if (player.frameIndex == 4 && Math.abs(playerX - opponentX) < 40) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
						break;
					}
					if (player.frameIndex == 7 && Math.abs(playerX - opponentX) < 75) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
						break;
					}
					if (player.frameIndex == 10 && Math.abs(playerX - opponentX) < 110) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
						break;
					}
					if (player.frameIndex == 13 && Math.abs(playerX - opponentX) < 145) {
						if (actionState != 11 && actionState != 12) {
							opponent.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								opponentMovingLeft = true;
								opponentMovingRight = false;
								break;
							}
							opponentMovingRight = true;
							opponentMovingLeft = false;
							break;
						}
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 3;
						}
						if (stageX == -168 && opponentX == 160) {
							playerX -= moveStep;
						}
						if (stageX == -8 && opponentX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
							break;
						}
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
					break;
				default:
					break;
			}
		}
	}

	// Reacts to the player's current move when the two fighters face each other
	private void resolvePlayerAttacksZhangfei() {

		// playerX below opponentX with facingRight, or playerX above opponentX without it. When playerX equals opponentX neither holds, so
		// nothing connects.
		if (this.playerX < this.opponentX && this.facingRight || this.playerX > this.opponentX && !this.facingRight) {

			// Each mode has its own window on player.frameIndex in which contact counts.
			// actionState 11 and 12 take a separate path that starts the opponentGuardSparkShown timer
			// instead of setting a new hit state.
			switch (this.mode) {

				case 4:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						// States 11 and 12 are not overwritten; any other state becomes 7. This
						// branch runs on every call in reach, including when the state is already
						// 7, so applyDamage(0, 0, false) repeats for each such call.
						if (this.actionState != 11 && this.actionState != 12) {
							this.opponent.frameIndex = 0;
							this.actionState = 7;
							this.applyDamage(0, 0, false);
							// The latch makes opponentHitEffectFrame and effectHeightIndex reset only on the first
							// contact while opponentHitEffectShown stays true.
							if (!this.opponentHitEffectShown) {
								this.opponentHitEffectShown = true;
								this.opponentHitEffectFrame = 0;
								this.effectHeightIndex = 0;
							}
							// keep the fighters apart at the scroll limits
							if (this.stageX == -168 && this.opponentX == 160) {
								// With the offset at -168 and opponentX at 160, neither can move further,
								// so playerX gives way by 8 per call. The next test is the mirror case:
								// offset at -8 with opponentX at 16.
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							// Chooses the push direction used by updateOpponentMovement: opponentMovingRight when
							// facingRight, opponentMovingLeft otherwise. The two flags are always set
							// opposite to each other here, so exactly one push runs.
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						// The same latch pattern as opponentHitEffectShown, for the opponentGuardSparkFrame path taken
						// in states 11 and 12.
						if (!this.opponentGuardSparkShown) {
							this.opponentGuardSparkShown = true;
							this.opponentGuardSparkFrame = 0;
							this.effectHeightIndex = 0;
						}
						if (this.stageX == -168 && this.opponentX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.stageX == -8 && this.opponentX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.opponentMovingLeft = true;
							this.opponentMovingRight = false;
							break;
						}
						this.opponentMovingRight = true;
						this.opponentMovingLeft = false;
					}
					break;

				case 5:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						// Unlike the other modes, only state 12 takes the timer path here; state
						// 11 falls to the next branch and is replaced by hit state 13.
						if (this.actionState == 12) {
							if (!this.opponentGuardSparkShown) {
								this.opponentGuardSparkShown = true;
								this.opponentGuardSparkFrame = 0;
								this.effectHeightIndex = 1;
							}
							if (this.stageX == -168 && this.opponentX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						// Once state 13 is set this branch does nothing until the state changes.
						// The push flags are set before the state, with no break, so the hit state
						// is still applied on the same call.
						if (this.actionState != 13) {
							if (this.stageX == -168 && this.opponentX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
							} else {
								this.opponentMovingRight = true;
								this.opponentMovingLeft = false;
							}
							this.opponent.frameIndex = 0;
							this.actionState = 13;
							this.applyDamage(0, 0, false);
							if (!this.opponentHitEffectShown) {
								this.opponentHitEffectShown = true;
								this.opponentHitEffectFrame = 0;
								this.effectHeightIndex = 1;
							}
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Contact counts only on player frames 4 and 5, and only once: an
							// existing state 13 stops a repeat hit.
							if (this.player.frameIndex != 4 && this.player.frameIndex != 5
									|| (!this.facingRight || this.playerX >= this.opponentX) && (this.facingRight || this.playerX <= this.opponentX)
									|| this.actionState == 13) {
								break;
							}
							this.opponent.frameIndex = 0;
							this.actionState = 13;
							this.applyDamage(0, 0, false);
							if (!this.opponentHitEffectShown) {
								this.opponentHitEffectShown = true;
								this.opponentHitEffectFrame = 0;
								this.effectHeightIndex = 3;
							}
							if (this.stageX == -168 && this.opponentX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						// In states 11 and 12 the same frames 4 and 5 gate the timer path.
						if (this.player.frameIndex != 4 && this.player.frameIndex != 5) {
							break;
						}
						if (!this.opponentGuardSparkShown) {
							this.opponentGuardSparkShown = true;
							this.opponentGuardSparkFrame = 0;
							this.effectHeightIndex = 3;
						}
						if (this.stageX == -168 && this.opponentX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.stageX == -8 && this.opponentX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.opponentMovingLeft = true;
							this.opponentMovingRight = false;
							break;
						}
						this.opponentMovingRight = true;
						this.opponentMovingLeft = false;
					}
					break;

				case 15:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Before frame 10, state 24 is set with no damage and both push flags
							// cleared. An existing state 14 is not replaced by 24. From frame 10
							// hit state 14 applies damage once.
							if (this.player.frameIndex < 10) {
								if (this.actionState != 24 && this.actionState != 14) {
									this.opponent.frameIndex = 0;
									this.actionState = 24;
									this.opponentMovingLeft = false;
									this.opponentMovingRight = false;
								}
								break;
							}
							if (this.actionState != 14) {
								if (this.stageX == -168 && this.opponentX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.stageX == -8 && this.opponentX == 16) {
									this.playerX += this.moveStep;
								}
								this.opponent.frameIndex = 0;
								this.actionState = 14;
								this.applyDamage(0, 1, false);
								if (!this.facingRight) {
									this.opponentMovingLeft = true;
									this.opponentMovingRight = false;
									break;
								}
								this.opponentMovingRight = true;
								this.opponentMovingLeft = false;
							}
							break;
						}
						// In states 11 and 12, applyDamage(4, 1, false) runs once, on the call
						// that starts the timer. The push starts only from frame 10.
						if (!this.opponentGuardSparkShown) {
							this.opponentGuardSparkShown = true;
							this.opponentGuardSparkFrame = 0;
							this.effectHeightIndex = 0;
							this.applyDamage(4, 1, false);
						}
						if (this.player.frameIndex >= 10) {
							if (this.stageX == -168 && this.opponentX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
						}
					}
					break;

				case 16:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Hit state 14 is entered once, from frame 4 onward.
							if (this.player.frameIndex < 4 || this.actionState == 14) {
								break;
							}
							this.opponent.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 2, false);
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						if (this.player.frameIndex >= 4) {
							if (!this.opponentGuardSparkShown) {
								this.opponentGuardSparkShown = true;
								this.opponentGuardSparkFrame = 0;
								this.effectHeightIndex = 0;
								this.applyDamage(4, 2, false);
							}
							// The push applies only on frames 4 to 6, though the timer starts on
							// any frame from 4.
							if (this.player.frameIndex >= 4 && this.player.frameIndex <= 6) {
								if (this.stageX == -168 && this.opponentX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.stageX == -8 && this.opponentX == 16) {
									this.playerX += this.moveStep;
								}
								if (!this.facingRight) {
									this.opponentMovingLeft = true;
									this.opponentMovingRight = false;
									break;
								}
								this.opponentMovingRight = true;
								this.opponentMovingLeft = false;
							}
						}
					}
					break;

				case 17:
					if (Math.abs(this.playerX - this.opponentX) < this.playerReach) {
						if (this.actionState != 11 && this.actionState != 12) {
							// The contact window is frames 5 to 8.
							if (this.player.frameIndex > 4 && this.player.frameIndex < 9 && this.actionState != 14) {
								this.opponent.frameIndex = 0;
								this.actionState = 14;
								this.applyDamage(0, 3, false);
								if (!this.facingRight) {
									this.opponentMovingLeft = true;
									this.opponentMovingRight = false;
									break;
								}
								this.opponentMovingRight = true;
								this.opponentMovingLeft = false;
							}
							break;
						}
						if (this.player.frameIndex > 4 && this.player.frameIndex < 9) {
							if (!this.opponentGuardSparkShown) {
								this.opponentGuardSparkShown = true;
								this.opponentGuardSparkFrame = 0;
								this.effectHeightIndex = 0;
								this.applyDamage(4, 3, false);
							}
							// The push applies only on frames 6 and 7.
							if (this.player.frameIndex > 5 && this.player.frameIndex < 8) {
								if (this.stageX == -168 && this.opponentX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.stageX == -8 && this.opponentX == 16) {
									this.playerX += this.moveStep;
								}
								if (!this.facingRight) {
									this.opponentMovingLeft = true;
									this.opponentMovingRight = false;
									break;
								}
								this.opponentMovingRight = true;
								this.opponentMovingLeft = false;
								break;
							}
							// At frame 8 both walking flags are cleared, so updatePlayerMovement makes
							// no walk step until they are set again.
							if (this.player.frameIndex == 8) {
								this.playerMovingLeft = false;
								this.playerMovingRight = false;
							}
						}
					}
					break;

				case 25:
					// Mode 25 has three windows, each with its own distance: frames up to 11
					// within 60, frames 16 and 17 within 40, and frames 22 to 24 within 88. Frames
					// 12 to 15 never connect.
					if (this.player.frameIndex <= 11 && Math.abs(this.playerX - this.opponentX) < 60) {
						// Frames before 11 only set state 24, without damage or push. Frame 11 is
						// the hit, with applyDamage(0, 1, false).
						if (this.player.frameIndex < 11) {
							if (this.actionState != 11 && this.actionState != 12) {
								if (this.actionState != 24) {
									this.opponent.frameIndex = 0;
									this.actionState = 24;
									this.opponentMovingLeft = false;
									this.opponentMovingRight = false;
								}
								break;
							}
							if (!this.opponentGuardSparkShown) {
								this.opponentGuardSparkShown = true;
								this.opponentGuardSparkFrame = 0;
								this.effectHeightIndex = 0;
							}
							break;
						}
						if (this.player.frameIndex == 11) {
							if (this.actionState != 11 && this.actionState != 12) {
								if (this.actionState != 14) {
									this.opponent.frameIndex = 0;
									this.actionState = 14;
									this.applyDamage(0, 1, false);
									if (!this.facingRight) {
										this.opponentMovingLeft = true;
										this.opponentMovingRight = false;
										break;
									}
									this.opponentMovingRight = true;
									this.opponentMovingLeft = false;
								}
								break;
							}
							if (!this.opponentGuardSparkShown) {
								this.opponentGuardSparkShown = true;
								this.opponentGuardSparkFrame = 0;
								this.effectHeightIndex = 0;
							}
							if (this.stageX == -168 && this.opponentX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.stageX == -8 && this.opponentX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
						}
						break;
					}
					// There is no check for an existing state 14 here, so applyDamage(0, 2, false)
					// runs on each call that meets the frame and distance test.
					if (this.player.frameIndex <= 17 && Math.abs(this.playerX - this.opponentX) < 40) {
						if (this.player.frameIndex < 16) {
							break;
						}
						if (this.actionState != 11 && this.actionState != 12) {
							this.opponent.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 2, false);
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						if (!this.opponentGuardSparkShown) {
							this.opponentGuardSparkShown = true;
							this.opponentGuardSparkFrame = 0;
							this.effectHeightIndex = 0;
						}
						if (this.stageX == -168 && this.opponentX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.stageX == -8 && this.opponentX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.opponentMovingLeft = true;
							this.opponentMovingRight = false;
							break;
						}
						this.opponentMovingRight = true;
						this.opponentMovingLeft = false;
						break;
					}
					if (this.player.frameIndex < 28 && Math.abs(this.playerX - this.opponentX) < 88
							&& this.player.frameIndex > 21 && this.player.frameIndex < 25) {
						if (this.actionState != 11 && this.actionState != 12) {
							this.opponent.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 4, false);
							if (!this.facingRight) {
								this.opponentMovingLeft = true;
								this.opponentMovingRight = false;
								break;
							}
							this.opponentMovingRight = true;
							this.opponentMovingLeft = false;
							break;
						}
						if (!this.opponentGuardSparkShown) {
							this.opponentGuardSparkShown = true;
							this.opponentGuardSparkFrame = 0;
							this.effectHeightIndex = 0;
						}
						// The push applies only on frames 22 and 23; frame 24 still starts the
						// timer.
						if (this.player.frameIndex != 22 && this.player.frameIndex != 23) {
							break;
						}
						if (this.stageX == -168 && this.opponentX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.stageX == -8 && this.opponentX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.opponentMovingLeft = true;
							this.opponentMovingRight = false;
							break;
						}
						this.opponentMovingRight = true;
						this.opponentMovingLeft = false;
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Applies walk input from playerMovingRight and playerMovingLeft. Near an edge the step goes to the scroll
	 * offset rather than to playerX. When playerX and opponentX are within 24 of each other, the step goes to the
	 * offset or to both positions. If both flags are set, both blocks run, and the second sees
	 * positions already changed by the first.
	 */
	private void updatePlayerMovement()
	{
		// The two sides mirror each other. With facingRight the scroll zones are playerX below 48 and opponentX
		// above 128; otherwise they are playerX above 128 and opponentX below 48.
		if (this.facingRight)
		{
			// moving right
			if (this.playerMovingRight)
			{
				// The offset and opponentX move together while playerX stays put. Each guard is tested before
				// the subtraction, so a value on the 8-grid stops exactly at its limit.
				if (this.playerX < 48 && this.stageX > -168 && this.opponentX > 128)
				{
					this.stageX -= this.moveStep;
					this.opponentX -= this.moveStep;

					// Objects placed in scrolled coordinates move by the same step as the offset,
					// each only while its flag is set. This group follows every change to stageX
					// in both methods, so a new scrolled object must be added to each copy.
					if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.mode != 2 && this.mode != 6 && this.stageX >= -168)
				{
					if (this.stageX > -168)
					{
						this.stageX -= this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
					}
					else if (this.stageX == -168 && this.opponentX < 160)
					{
						this.playerX += this.moveStep;
						this.opponentX += this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.stageX == -168 && this.opponentX == 160)
				{
					this.playerX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
				{
					// The outer cases push playerX and opponentX apart by twice moveStep per call: playerX 110 and opponentX
					// 100 become 118 and 92. Any gap of 24 or less leaves the 24 band within two
					// calls (0, 16, 32). The middle case scrolls instead while opponentX is above 128 and
					// the offset can still drop.
					if (this.playerX >= this.opponentX)
					{
						this.opponentX -= this.moveStep;
						this.playerX += this.moveStep;
					}
					else if (this.opponentX > 128 && this.stageX > -168)
					{
						this.stageX -= this.moveStep;
						this.playerX -= this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
					}
					else
					{
						this.opponentX += this.moveStep;
						this.playerX -= this.moveStep;
					}
				}
				else if (this.playerX < 160)
				{
					this.playerX += this.moveStep;
				}
			}

			// moving left
			if (this.playerMovingLeft)
			{
				// Mirror of the scroll above: the offset and opponentX rise together while playerX is below 48, opponentX
				// below 160 and the offset below -8. Otherwise playerX walks down to 16.
				if (this.stageX < -8 && this.playerX < 48 && this.opponentX < 160)
				{
					this.stageX += this.moveStep;
					this.opponentX += this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
				}
				else if (this.playerX > 16) this.playerX -= this.moveStep;
			}
		}
		else
		{
			// moving right
			if (this.playerMovingRight)
			{
				if (this.stageX > -168 && this.playerX > 128 && this.opponentX > 16)
				{
					this.stageX -= this.moveStep;
					this.opponentX -= this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
				}
				else if (this.playerX < 160) this.playerX += this.moveStep;
			}

			// moving left
			if (this.playerMovingLeft)
			{
				if (this.playerX > 128 && this.stageX < -8 && this.opponentX < 48)
				{
					this.stageX += this.moveStep;
					this.opponentX += this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.mode != 2 && this.mode != 6 && this.stageX <= -8)
				{
					if (this.stageX < -8)
					{
						this.stageX += this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
					}
					else if (this.stageX == -8 && this.opponentX > 16)
					{
						this.playerX -= this.moveStep;
						this.opponentX -= this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.stageX == -8 && this.opponentX == 16)
				{
					this.playerX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
				{
					if (this.playerX > this.opponentX)
					{
						if (this.opponentX < 48 && this.stageX < -8)
						{
							this.stageX += this.moveStep;
							this.playerX += this.moveStep;

							if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
							if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
							if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
							if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
						}
						else
						{
							this.opponentX -= this.moveStep;
							this.playerX += this.moveStep;
						}
					}
					else
					{
						this.opponentX += this.moveStep;
						this.playerX -= this.moveStep;
					}
				}
				else if (this.playerX > 16) this.playerX -= this.moveStep;
			}
		}
	}

	/**
	 * The same rules as updatePlayerMovement with the roles of playerX and opponentX swapped. It is keyed on
	 * opponentFacingRight and on the push flags opponentMovingRight and opponentMovingLeft set by the player's hit resolvers. It uses
	 * actionState and opponent.frameIndex in place of mode and player.frameIndex. Only playerX, opponentX,
	 * the scroll offset and the scrolled objects change.
	 */
	private void updateOpponentMovement()
	{
		if (this.opponentFacingRight)
		{
			if (this.opponentMovingRight)
			{
				if (this.opponentX < 48 && this.stageX > -168 && this.playerX > 128)
				{
					this.stageX -= this.moveStep;
					this.playerX -= this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.actionState != 2 && this.actionState != 6 && this.stageX >= -168)
				{
					if (this.stageX > -168)
					{
						this.stageX -= this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
					}
					else if (this.stageX == -168 && this.playerX < 160)
					{
						this.playerX += this.moveStep;
						this.opponentX += this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.opponent.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.stageX == -168 && this.playerX == 160)
				{
					this.opponentX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.opponent.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
				{
					// The outer cases push playerX and opponentX apart by 16 per call with moveStep 8, as in
					// updatePlayerMovement.
					if (this.opponentX >= this.playerX)
					{
						this.playerX -= this.moveStep;
						this.opponentX += this.moveStep;
					}
					else if (this.playerX > 128 && this.stageX > -168)
					{
						this.stageX -= this.moveStep;
						this.opponentX -= this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
					}
					else
					{
						this.playerX += this.moveStep;
						this.opponentX -= this.moveStep;
					}
				}
				else if (this.opponentX < 160)
				{
					this.opponentX += this.moveStep;
				}
			}

			if (this.opponentMovingLeft)
			{
				if (this.stageX < -8 && this.opponentX < 48 && this.playerX < 160)
				{
					this.stageX += this.moveStep;
					this.playerX += this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
				}
				else if (this.opponentX > 16)
				{
					this.opponentX -= this.moveStep;
				}
			}
		}
		else
		{
			if (this.opponentMovingRight)
			{
				if (this.stageX > -168 && this.opponentX > 128 && this.playerX > 16)
				{
					this.stageX -= this.moveStep;
					this.playerX -= this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX -= this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX -= this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX -= this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX -= this.moveStep;
				}
				else if (this.opponentX < 160)
				{
					this.opponentX += this.moveStep;
				}
			}

			if (this.opponentMovingLeft)
			{
				// Mirror of the scroll above: the offset and playerX rise while opponentX is above 128, playerX below
				// 48 and the offset below -8.
				if (this.opponentX > 128 && this.stageX < -8 && this.playerX < 48)
				{
					this.stageX += this.moveStep;
					this.playerX += this.moveStep;

					if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
					if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
					if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
					if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.actionState != 2 && this.actionState != 6 && this.stageX <= -8)
				{
					if (this.stageX < -8)
					{
						this.stageX += this.moveStep;

						if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
						if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
						if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
						if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
					}
					else if (this.stageX == -8 && this.playerX > 16)
					{
						this.playerX -= this.moveStep;
						this.opponentX -= this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.opponent.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.stageX == -8 && this.playerX == 16)
				{
					this.opponentX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.opponentX) <= 24 && this.opponent.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
				{
					if (this.opponentX > this.playerX)
					{
						if (this.playerX < 48 && this.stageX < -8)
						{
							this.stageX += this.moveStep;
							this.opponentX += this.moveStep;

							if (this.playerShimingShotActive) this.playerShimingShotX += this.moveStep;
							if (this.opponentShimingShotActive) this.opponentShimingShotX += this.moveStep;
							if (this.playerLingShotFlyingLeft || this.playerLingShotFlyingRight) this.playerLingShotX += this.moveStep;
							if (this.opponentLingShotFlyingLeft || this.opponentLingShotFlyingRight) this.opponentLingShotX += this.moveStep;
						}
						else
						{
							this.playerX -= this.moveStep;
							this.opponentX += this.moveStep;
						}
					}
					else
					{
						this.playerX += this.moveStep;
						this.opponentX -= this.moveStep;
					}
				}
				else if (this.opponentX > 16)
				{
					this.opponentX -= this.moveStep;
				}
			}
		}
	}

	// Moves the first fighter; near the screen edges the stage scrolls and the other fighter is pushed along.
	private void movePlayer() {
		// updateFacing sets facingRight only while playerX < opponentX. In this branch playerMovingLeft
		// lowers playerX and playerMovingRight raises it.
		if (facingRight) {
			if (playerMovingLeft) {
				if (playerX <= 12) {
					return;
				}
				// For playerX in 45..51 the fighter holds still and the stage scrolls instead:
				// everything else moves up by moveStep. The return skips the rest of the frame,
				// including the moveStep update.
				if (stageX < -4 && this.opponentX < 131 && this.playerX > 44 && this.playerX < 52) {
					this.playerShimingShotX += moveStep;
					this.opponentX += moveStep;
					this.stageX += moveStep;
					return;
				}
				playerX -= moveStep;
			}
			if (playerMovingRight) {
				// The fighter cannot advance while the other fighter is pinned at the high edge
				// (166) and in contact.
				if (this.opponentX >= 166 && Math.abs(this.opponentX - this.playerX) <= 26) {
					return;
				}
				if (playerX >= 166) {
					return;
				}
				playerX += moveStep;
			}
			// When the fighters are in contact near the low edge, everything shifts up one step.
			// stageX <= -8 leaves room for a full 8-step scroll.
			if (stageX <= -8 && Math.abs(this.opponentX - this.playerX) <= 26 && this.playerX < 45) {
				this.playerShimingShotX += moveStep;
				this.stageX += moveStep;
				this.opponentX += moveStep;
				this.playerX += moveStep;
			}
			// Modes 19 and 21 knock the other fighter back on frame 4. Each pass widens the gap by
			// moveStep, either by moving opponentX or, inside a scroll zone, by moving playerX the
			// other way. The loop ends once the gap exceeds 26, or returns at a stage edge.
			if ((this.mode == 19 || this.mode == 21) && this.player.frameIndex == 4) {
				if (this.playerX > this.opponentX) {
					while (Math.abs(this.opponentX - this.playerX) <= 26) {
						if (this.opponentX <= 12) {
							return;
						}
						this.opponentX -= moveStep;
						// Below 44 the step is undone by scrolling: opponentX ends where it was and
						// playerX grows instead, so the gap still widens by moveStep.
						if (this.opponentX < 44) {
							if (stageX > -4) {
								return;
							}
							this.playerShimingShotX += moveStep;
							this.playerX += moveStep;
							this.opponentX += moveStep;
						}
					}
				} else {
					while (Math.abs(this.opponentX - this.playerX) <= 26) {
						if (this.opponentX >= 166) {
							return;
						}
						this.opponentX += moveStep;
						if (this.opponentX > 130) {
							if (stageX < -172) {
								return;
							}
							this.playerShimingShotX -= moveStep;
							this.playerX -= moveStep;
							this.opponentX -= moveStep;
						}
					}
				}
			}
			// This is set after the full steps above, so those steps used the previous frame's
			// value while the half steps below use the new one. For example, 4 gives half steps of
			// 2.
			if (Math.abs(this.opponentX - this.playerX) > 26 || this.mode == 20 || this.mode == 18 || this.mode == 19 || this.mode == 21) {
				moveStep = 8;
			} else {
				// This is the contact push: the other fighter is nudged up by 4. Past 130 the
				// stage scrolls back, so opponentX ends unchanged and playerX drops by 4 instead.
				moveStep = 4;
				if (this.opponentX >= 166) {
					return;
				}
				this.opponentX += moveStep;
				if (this.opponentX > 130) {
					if (stageX < -172) {
						return;
					}
					this.playerShimingShotX -= moveStep;
					this.playerX -= moveStep;
					this.opponentX -= moveStep;
					this.stageX -= moveStep;
				}
			}
			// Walking up inside the low zone scrolls the scene back by half a step. For example,
			// playerX 40 goes to 48 with the full step, then to 44, netting 4.
			if (playerX < 53 && playerX > 0 && playerMovingRight) {
				if (stageX < -168) {
					return;
				}
				// There is no scroll-back while the other fighter is below 131 and stageX is
				// above -8.
				if (this.opponentX < 131 && stageX > -8) {
					return;
				}
				this.playerShimingShotX -= moveStep / 2;
				playerX -= moveStep / 2;
				this.opponentX -= moveStep / 2;
				this.stageX -= moveStep / 2;
			}
			// Backing off inside the low zone scrolls the scene up by half a step. This runs only
			// while stageX is in -175..-8 and opponentX is at most 166.
			if (playerX < 45 && playerX > 0 && playerMovingLeft) {
				if (this.opponentX > 166) {
					return;
				}
				if (stageX > -8) {
					return;
				}
				if (stageX <= -176) {
					return;
				}
				this.playerShimingShotX += moveStep / 2;
				this.opponentX += moveStep / 2;
				playerX += moveStep / 2;
				this.stageX += moveStep / 2;
			}
		} else {
			// This mirrors the branch above for when facingRight is false. The edge limits become
			// 16 and 166, and the scroll zone sits at 125..131.
			if (playerMovingLeft) {
				if (this.opponentX <= 16 && Math.abs(this.opponentX - this.playerX) <= 26) {
					return;
				}
				if (playerX <= 16) {
					return;
				}
				playerX -= moveStep;
			}
			if (playerMovingRight) {
				if (playerX >= 166) {
					return;
				}
				// For playerX in 125..131 the stage scrolls down instead of the fighter moving,
				// again skipping the rest of the frame.
				if (stageX > -168 && this.opponentX > 45 && this.playerX > 124 && this.playerX < 132) {
					this.playerShimingShotX -= moveStep;
					this.opponentX -= moveStep;
					this.stageX -= moveStep;
					return;
				}
				playerX += moveStep;
			}
			if (stageX >= -168 && Math.abs(this.opponentX - this.playerX) <= 26 && this.playerX > 131) {
				this.playerShimingShotX -= moveStep;
				this.stageX -= moveStep;
				this.opponentX -= moveStep;
				playerX -= moveStep;
			}
			// This is the same frame-4 knock-back as in the other facing.
			if ((this.mode == 19 || this.mode == 21) && this.player.frameIndex == 4) {
				if (this.playerX > this.opponentX) {
					while (Math.abs(this.opponentX - this.playerX) <= 26) {
						if (this.opponentX <= 12) {
							return;
						}
						this.opponentX -= moveStep;
						if (this.opponentX < 44) {
							if (stageX > -4) {
								return;
							}
							this.playerShimingShotX += moveStep;
							this.playerX += moveStep;
							this.opponentX += moveStep;
						}
					}
				} else {
					while (Math.abs(this.opponentX - this.playerX) <= 26) {
						if (this.opponentX >= 166) {
							return;
						}
						this.opponentX += moveStep;
						if (this.opponentX > 130) {
							if (stageX < -172) {
								return;
							}
							this.playerShimingShotX -= moveStep;
							this.playerX -= moveStep;
							this.opponentX -= moveStep;
						}
					}
				}
			}
			// This works as in the other facing, but the push moves the other fighter down by 4.
			// Below 44 the scroll restores opponentX and raises playerX instead.
			if (Math.abs(this.opponentX - this.playerX) > 26 || this.mode == 20 || this.mode == 18 || this.mode == 19 || this.mode == 21) {
				moveStep = 8;
			} else {
				moveStep = 4;
				if (this.opponentX <= 12) {
					return;
				}
				this.opponentX -= moveStep;
				if (this.opponentX < 44) {
					if (stageX > -4) {
						return;
					}
					this.stageX += moveStep;
					this.playerShimingShotX += moveStep;
					this.playerX += moveStep;
					this.opponentX += moveStep;
				}
			}
			// In this facing the half-step scroll zones are 132..175 and 124..175.
			if (playerX > 131 && playerX < SCREEN_WIDTH && playerMovingRight) {
				if (stageX < -168) {
					return;
				}
				if (this.opponentX < 12) {
					return;
				}
				this.opponentX -= moveStep / 2;
				this.playerShimingShotX -= moveStep / 2;
				this.stageX -= moveStep / 2;
				playerX -= moveStep / 2;
			}
			if (playerX > 123 && playerX < SCREEN_WIDTH && playerMovingLeft) {
				if (stageX > -4) {
					return;
				}
				if (this.opponentX > 45 && stageX < -168) {
					return;
				}
				if (this.opponentX > 166) {
					return;
				}
				this.playerShimingShotX += moveStep / 2;
				this.opponentX += moveStep / 2;
				playerX += moveStep / 2;
				this.stageX += moveStep / 2;
			}
		}
	}

	// Moves the second fighter the same way, pushing the first one when they get close.
	private void moveOpponent() {
		// This mirrors movePlayer for the second fighter. opponentMovingLeft lowers opponentX, opponentMovingRight raises
		// it, and opponentShimingShotX is shifted in place of playerShimingShotX on every scroll.
		if (opponentFacingRight) {
			if (this.opponentMovingLeft) {
				if (this.opponentX <= 12) {
					return;
				}
				// For opponentX in 45..51 the stage scrolls up instead of the fighter moving, and
				// the rest of the frame is skipped.
				if (stageX < -4 && this.playerX < 131 && this.opponentX > 44 && this.opponentX < 52) {
					this.playerX += moveStep;
					this.stageX += moveStep;
					this.opponentShimingShotX += moveStep;
					return;
				}
				this.opponentX -= moveStep;
			}
			if (this.opponentMovingRight) {
				if (this.playerX >= 166 && Math.abs(this.playerX - this.opponentX) <= 26) {
					return;
				}
				if (this.opponentX >= 166) {
					return;
				}
				this.opponentX += moveStep;
			}
			if (stageX <= -8 && Math.abs(this.playerX - this.opponentX) <= 26 && this.opponentX < 45) {
				this.stageX += moveStep;
				this.opponentX += moveStep;
				this.playerX += moveStep;
				this.opponentShimingShotX += moveStep;
			}
			// Only in this facing, actionState 19 or 21 while opponentMovingRight and in contact above 131
			// shifts the whole scene down one step.
			if (this.opponentMovingRight && (this.actionState == 19 || this.actionState == 21) && Math.abs(this.opponentX - this.playerX) <= 26 && this.opponentX > 131) {
				if (stageX <= -172) {
					return;
				}
				this.stageX -= moveStep;
				this.opponentX -= moveStep;
				this.playerX -= moveStep;
				this.opponentShimingShotX -= moveStep;
			}
			// Here the push nudges playerX up by 4. Past 130 the scroll puts playerX back, and
			// opponentX drops by 4 instead.
			if (Math.abs(this.opponentX - this.playerX) <= 26 && this.opponentMovingRight && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
				moveStep = 4;
				if (this.playerX >= 166) {
					return;
				}
				this.playerX += moveStep;
				if (this.playerX > 130) {
					if (stageX < -172) {
						return;
					}
					this.playerX -= moveStep;
					this.opponentX -= moveStep;
					this.stageX -= moveStep;
					this.opponentShimingShotX -= moveStep;
				}
			} else {
				moveStep = 8;
			}
			if (this.opponentX < 53 && this.opponentX > 0 && this.opponentMovingRight) {
				if (stageX < -168) {
					return;
				}
				if (this.playerX < 131 && stageX > -8) {
					return;
				}
				this.playerX -= moveStep / 2;
				this.opponentX -= moveStep / 2;
				this.stageX -= moveStep / 2;
				this.opponentShimingShotX -= moveStep / 2;
			}
			if (this.opponentX < 45 && this.opponentX > 0 && this.opponentMovingLeft) {
				if (this.playerX > 166) {
					return;
				}
				if (stageX > -8) {
					return;
				}
				if (stageX <= -176) {
					return;
				}
				this.opponentX += moveStep / 2;
				this.playerX += moveStep / 2;
				this.stageX += moveStep / 2;
				this.opponentShimingShotX += moveStep / 2;
			}
		} else {
			if (this.opponentMovingLeft) {
				if (this.playerX <= 16 && Math.abs(this.opponentX - this.playerX) <= 26) {
					return;
				}
				if (this.opponentX <= 16) {
					return;
				}
				this.opponentX -= moveStep;
			}
			if (this.opponentMovingRight) {
				if (this.opponentX >= 166) {
					return;
				}
				if (stageX > -168 && this.playerX > 45 && this.opponentX > 124 && this.opponentX < 132) {
					this.playerX -= moveStep;
					this.stageX -= moveStep;
					this.opponentShimingShotX -= moveStep;
					return;
				}
				this.opponentX += moveStep;
			}
			if (stageX >= -168 && Math.abs(this.opponentX - this.playerX) <= 26 && this.opponentX > 131) {
				this.stageX -= moveStep;
				this.opponentX -= moveStep;
				this.playerX -= moveStep;
				this.opponentShimingShotX -= moveStep;
			}
			// Only in this facing, actionState 18 or 20 while opponentMovingLeft and in contact below 45
			// shifts the whole scene up one step.
			if (this.opponentMovingLeft && (this.actionState == 18 || this.actionState == 20) && Math.abs(this.opponentX - this.playerX) <= 26 && this.opponentX < 45) {
				if (stageX > -8) {
					return;
				}
				this.stageX += moveStep;
				this.opponentX += moveStep;
				this.playerX += moveStep;
				this.opponentShimingShotX += moveStep;
			}
			// Here the push nudges playerX down by 4. Below 44 the scroll puts playerX back, and
			// opponentX rises by 4 instead.
			if (Math.abs(this.opponentX - this.playerX) <= 26 && this.opponentMovingRight && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
				moveStep = 4;
				if (this.playerX <= 12) {
					return;
				}
				this.playerX -= moveStep;
				if (this.playerX < 44) {
					if (stageX > -4) {
						return;
					}
					this.stageX += moveStep;
					this.playerX += moveStep;
					this.opponentX += moveStep;
					this.opponentShimingShotX += moveStep;
				}
			} else {
				moveStep = 8;
			}
			if (this.opponentX > 131 && this.opponentX < SCREEN_WIDTH && this.opponentMovingRight) {
				if (stageX < -168) {
					return;
				}
				if (this.playerX < 12) {
					return;
				}
				this.opponentX -= moveStep / 2;
				this.stageX -= moveStep / 2;
				this.playerX -= moveStep / 2;
				this.opponentShimingShotX -= moveStep / 2;
			}
			if (this.opponentX > 123 && this.opponentX < SCREEN_WIDTH && this.opponentMovingLeft) {
				if (stageX > -4) {
					return;
				}
				if (this.playerX > 45 && stageX < -168) {
					return;
				}
				if (this.playerX > 166) {
					return;
				}
				this.opponentX += moveStep / 2;
				this.playerX += moveStep / 2;
				this.stageX += moveStep / 2;
				this.opponentShimingShotX += moveStep / 2;
			}
		}
	}

	private void updateFacing() {
		// Facing is only re-evaluated in these modes, so in other modes a fighter keeps its
		// direction even after the fighters cross. When both x values are equal, the flags stay as
		// they are.
		if (this.mode == 0 || this.mode == 1 || this.mode == 3 || this.mode == 7
				|| this.mode == 8 || this.mode == 11 || this.mode == 12
				|| this.mode == 13 || this.mode == 14) {
			if (facingRight && this.playerX > this.opponentX) {
				facingRight = false;
			}
			if (!facingRight && this.playerX < this.opponentX) {
				facingRight = true;
			}
		}
		if (this.actionState == 0 || this.actionState == 1 || this.actionState == 3 || this.actionState == 7
				|| this.actionState == 8 || this.actionState == 11 || this.actionState == 12
				|| this.actionState == 13 || this.actionState == 14) {
			if (opponentFacingRight && this.opponentX > this.playerX) {
				opponentFacingRight = false;
			}
			if (!opponentFacingRight && this.opponentX < this.playerX) {
				opponentFacingRight = true;
			}
		}
	}

	private void drawStage() {
		// This clears to black, then draws the background bottom-aligned at x = stageX, with a
		// second copy drawn by drawImageOffsetMirrored one image width to its right. stageY
		// moves both copies vertically.
		fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
		drawImageOffset(stageX, this.stageY + (SCREEN_HEIGHT - this.stageImage.getHeight()),
				this.stageImage.getWidth(), this.stageImage.getHeight(), 0, 0, this.stageImage);
		drawImageOffsetMirrored(stageX + this.stageImage.getWidth(),
				this.stageY + (SCREEN_HEIGHT - this.stageImage.getHeight()),
				this.stageImage.getWidth(), this.stageImage.getHeight(), 0, 0, this.stageImage);
	}

	private void drawScreenFlashes() {
		// The full-screen flashes for state 25 depend on playerRole and opponentRole. For value 1 the
		// screen alternates white and black with the parity of playerSuperFrame or opponentSuperFrame. For 2 and 3
		// it goes white on frames 0 and 1 only.
		switch (playerRole) {
			case ROLE_ZHANGFEI:
				drawPlayerZhangfeiEffects(this.screenGraphics);
				break;
			case ROLE_SHIMING:
				if (this.mode == 25) {
					if (this.playerSuperFrame % 2 == 0) {
						// 16777215 is 0xFFFFFF, which is white.
						fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
						break;
					} else {
						fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
						break;
					}
				}
				break;
			case ROLE_MO:
				if (this.mode == 25 && (this.player.frameIndex == 0 || this.player.frameIndex == 1)) {
					fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
					break;
				}
				break;
			case ROLE_LING:
				if (this.mode == 25 && (this.player.frameIndex == 0 || this.player.frameIndex == 1)) {
					fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
					break;
				}
				break;
		}
		switch (this.opponentRole) {
			case ROLE_ZHANGFEI:
				drawOpponentZhangfeiEffects(this.screenGraphics);
				break;
			case ROLE_SHIMING:
				if (this.actionState == 25) {
					if (this.opponentSuperFrame % 2 == 0) {
						fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
						break;
					} else {
						fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
						break;
					}
				}
				break;
			case ROLE_MO:
				if (this.actionState == 25 && (this.opponent.frameIndex == 0 || this.opponent.frameIndex == 1)) {
					fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
					break;
				}
				break;
			case ROLE_LING:
				if (this.actionState == 25 && (this.opponent.frameIndex == 0 || this.opponent.frameIndex == 1)) {
					fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
					break;
				}
				break;
		}
	}

	private void drawPlayerZhangfeiEffects(Graphics graphics) {
		if (this.mode == 25) {
			if (this.player.frameIndex == 0 || this.player.frameIndex == 1) {
				fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);
			}
		} else if (this.mode == 17) {
			if (this.player.frameIndex < 4) {
				fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0);
			}
			if (this.player.frameIndex < 4) {
				if (this.player.frameIndex == 1 || this.player.frameIndex == 0) {
					graphics.setClip(this.playerX - 20 - (facingRight ? 15 : 0), 138, 50, 50);
					graphics.setColor(220, 255, 255);
					graphics.fillRoundRect(this.playerX - 20 - (facingRight ? 15 : 0), 138, 50, 50, 180, 180);
				}
				if (this.player.frameIndex == 2) {
					graphics.setClip(this.playerX - 10 - (facingRight ? 15 : 0), 148, 30, 30);
					graphics.setColor(180, 255, 200);
					graphics.fillRoundRect(this.playerX - 10 - (facingRight ? 15 : 0), 148, 30, 30, 180, 180);
				}
				if (this.player.frameIndex == 3) {
					graphics.setClip(this.playerX - (facingRight ? 15 : 0), 158, 10, 10);
					graphics.setColor(150, 255, 150);
					graphics.fillRoundRect(this.playerX - (facingRight ? 15 : 0), 158, 10, 10, 180, 180);
				}
			}
		}
	}

	private void drawOpponentZhangfeiEffects(Graphics graphics) {
		// This draws the same shrinking circle as drawPlayerZhangfeiEffects, centred on (opponentX + 5,
		// 163), after resetting the clip to the full screen.
		if (this.actionState != 16 && this.actionState == 17) {
			graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (this.opponent.frameIndex < 4) {
				if (this.opponent.frameIndex == 1 || this.opponent.frameIndex == 0) {
					graphics.setClip(this.opponentX - 20 - (opponentFacingRight ? 15 : 0), 138, 50, 50);
					graphics.setColor(220, 255, 255);
					graphics.fillRoundRect(this.opponentX - 20 - (opponentFacingRight ? 15 : 0), 138, 50, 50, 180, 180);
				}
				if (this.opponent.frameIndex == 2) {
					graphics.setClip(this.opponentX - 10 - (opponentFacingRight ? 15 : 0), 148, 30, 30);
					graphics.setColor(180, 255, 200);
					graphics.fillRoundRect(this.opponentX - 10 - (opponentFacingRight ? 15 : 0), 148, 30, 30, 180, 180);
				}
				if (this.opponent.frameIndex == 3) {
					graphics.setClip(this.opponentX - (opponentFacingRight ? 15 : 0), 158, 10, 10);
					graphics.setColor(150, 255, 150);
					graphics.fillRoundRect(this.opponentX - (opponentFacingRight ? 15 : 0), 158, 10, 10, 180, 180);
				}
			}
		}
	}

	private void drawRedWhiteFlash(Graphics graphics) {
		// In this state pair the screen flashes red on even frames 0..6 and white on odd ones.
		// From frame 7 on, the colour last set on the Graphics is kept.
		if (this.actionState == 22 && this.mode == 17) {
			if (this.player.frameIndex == 0) {
				graphics.setColor(255, 0, 0);
			}
			if (this.player.frameIndex == 1) {
				graphics.setColor(255, 255, 255);
			}
			if (this.player.frameIndex == 2) {
				graphics.setColor(255, 0, 0);
			}
			if (this.player.frameIndex == 3) {
				graphics.setColor(255, 255, 255);
			}
			if (this.player.frameIndex == 4) {
				graphics.setColor(255, 0, 0);
			}
			if (this.player.frameIndex == 5) {
				graphics.setColor(255, 255, 255);
			}
			if (this.player.frameIndex == 6) {
				graphics.setColor(255, 0, 0);
			}
			graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}

	private void drawFootShadows() {
		// Each shadow is centred vertically on its fighter's y and drawn from 15 left of the
		// fighter's x.
		drawImageOffset(this.playerX - 15, this.playerY - (this.shadowImage.getHeight() / 2),
				this.shadowImage.getWidth(), this.shadowImage.getHeight(), 0, 0, this.shadowImage);
		drawImageOffset(this.opponentX - 15, this.opponentY - (this.shadowImage.getHeight() / 2),
				this.shadowImage.getWidth(), this.shadowImage.getHeight(), 0, 0, this.shadowImage);
	}

	// In states 15, 16, 17 and 25 the second fighter is drawn on top of the first one.
	private void drawFighters() {
		// In actionState 15, 16, 17 and 25 the second fighter is drawn after the first so it
		// appears on top. Otherwise it is drawn first, underneath.
		if (this.actionState != 15 && this.actionState != 16 && this.actionState != 17 && this.actionState != 25) {
			drawOpponentFighter();
		}
		drawPlayerFighter();
		if (this.actionState == 15 || this.actionState == 16 || this.actionState == 17 || this.actionState == 25) {
			drawOpponentFighter();
		}
		if (this.playerRole == ROLE_LING) {
			updatePlayerLingShot();
		}
		if (this.opponentRole == ROLE_LING) {
			updateOpponentLingShot();
		}
	}

	private void drawPlayerFighter() {
		if (this.playerRole == ROLE_SHIMING) {
			drawPlayerShimingCharge();
		}
		if (this.playerRole == ROLE_SHIMING && this.mode == 25) {
			if (facingRight) {
				// The full 55x74 body is drawn first. Then a 55x37 strip from source column 55 is
				// laid over the top half, using source row playerPoseFrame * 37, which is 0 or 37.
				drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.shimingWinSheet);
				drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.playerPoseFrame * 37, this.shimingWinSheet);
			} else {
				drawImageOffsetMirrored(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.shimingWinSheet);
				drawImageOffsetMirrored(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.playerPoseFrame * 37, this.shimingWinSheet);
			}
			// The animation only advances in gameState 2 or 10; other states redraw the same
			// frame. The second fighter advances only in state 2.
			if (this.gameState == 2 || this.gameState == 10) {
				this.playerPoseFrame++;
			}
			if (this.playerPoseFrame > 1) {
				this.playerPoseFrame = 0;
			}
		} else {
			this.player.draw(0, this.mode, this.playerX, this.playerY, this.screenGraphics, facingRight);
			if (this.gameState == 2 || this.gameState == 10) {
				this.player.frameIndex++;
			}
			// This wrap keeps frameIndex below frameCount for the next draw.
			if (this.player.frameIndex >= this.player.frameCount) {
				this.player.frameIndex = 0;
			}
		}
		if (this.playerRole == ROLE_SHIMING) {
			drawPlayerShimingExtras();
			if (this.playerShimingShotActive) {
				updatePlayerShimingShot();
			}
		}
		drawPlayerShimingHit();
		if (facingRight) {
			drawPlayerLingHitFacingRight();
		} else {
			drawPlayerLingHitFacingLeft();
		}
	}

	private void drawOpponentFighter() {
		if (this.opponentRole == ROLE_SHIMING) {
			drawOpponentShimingCharge();
		}
		if (this.opponentRole == ROLE_SHIMING && this.actionState == 25) {
			if (opponentFacingRight) {
				drawImageOffset(this.opponentX - 27, this.opponentY - 74, 55, 74, 0, 0, this.shimingWinSheet);
				drawImageOffset(this.opponentX - 27, this.opponentY - 74, 55, 37, 55, this.opponentPoseFrame * 37, this.shimingWinSheet);
			} else {
				drawImageOffsetMirrored(this.opponentX - 27, this.opponentY - 74, 55, 74, 0, 0, this.shimingWinSheet);
				drawImageOffsetMirrored(this.opponentX - 27, this.opponentY - 74, 55, 37, 55, this.opponentPoseFrame * 37, this.shimingWinSheet);
			}
			if (this.gameState == 2) {
				this.opponentPoseFrame++;
			}
			if (this.opponentPoseFrame > 1) {
				this.opponentPoseFrame = 0;
			}
		} else {
			this.opponent.draw(0, this.actionState, this.opponentX, this.opponentY, this.screenGraphics, opponentFacingRight);
			if (this.gameState == 2) {
				this.opponent.frameIndex++;
			}
			if (this.opponent.frameIndex >= this.opponent.frameCount) {
				this.opponent.frameIndex = 0;
			}
		}
		if (this.opponentRole == ROLE_SHIMING) {
			drawOpponentShimingExtras();
			if (this.opponentShimingShotActive) {
				updateOpponentShimingShot();
			}
		}
		drawOpponentShimingHit();
		if (!opponentFacingRight) {
			drawOpponentLingHitFacingLeft();
		} else {
			drawOpponentLingHitFacingRight();
		}
	}

	private void drawPlayerShimingHit() {
		// The image is drawn on even frames only, so it blinks every other tick. The x offset is
		// -25 facing one way and -30 the other.
		if (this.opponentRole == ROLE_SHIMING && this.mode == 22 && this.player.frameIndex % 2 == 0) {
			if (facingRight) {
				drawImageOffset(this.playerX - 25, this.playerY - 60, 51, 71, 0, 0, this.shimingHitImage);
			} else {
				drawImageOffsetMirrored(this.playerX - 30, this.playerY - 60, 51, 71, 0, 0, this.shimingHitImage);
			}
		}
	}

	private void drawOpponentShimingHit() {
		if (this.playerRole == ROLE_SHIMING && this.actionState == 22 && this.opponent.frameIndex % 2 == 0) {
			if (opponentFacingRight) {
				drawImageOffset(this.opponentX - 25, this.opponentY - 60, 51, 71, 0, 0, this.shimingHitImage);
			} else {
				drawImageOffsetMirrored(this.opponentX - 30, this.opponentY - 60, 51, 71, 0, 0, this.shimingHitImage);
			}
		}
	}

	private void drawOpponentLingHitFacingRight() {
		if (this.opponentLingHitShown) {
			// The hit effect is drawn in two pieces. The 41-high top starts at y - 70 and the
			// 43x38 bottom at y - 29, so the bottom begins exactly where the top ends (70 - 41 =
			// 29). Both pieces ride on bounceOffsets[opponentLingHitStep].
			drawImageOffset(this.opponentX - 25 + this.lingHitOffsetsX[this.opponentLingHitFrame],
					this.opponentY - 70 + this.bounceOffsets[this.opponentLingHitStep],
					this.hitWidths[this.opponentLingHitFrame], 41, this.hitSrcX[this.opponentLingHitFrame], 0, this.lingHitSheet);
			drawImageOffset(this.opponentX - 25, this.opponentY - 29 + this.bounceOffsets[this.opponentLingHitStep],
					43, 38, 37, 41, this.lingHitSheet);
			// The increment and bounds check come after the draw, so the index is at most 5 when
			// drawn. After the sixth tick opponentLingHitShown clears and both counters restart at 0.
			if (this.gameState == 2) {
				this.opponentLingHitStep++;
			}
			if (this.opponentLingHitStep > this.bounceOffsets.length - 1) {
				this.opponentLingHitStep = 0;
				this.opponentLingHitFrame = 0;
				this.opponentLingHitShown = false;
			}
			if (this.gameState == 2) {
				this.opponentLingHitFrame++;
			}
			// This facing cycles the hit frame through 0..2, while drawOpponentLingHitFacingLeft cycles it only
			// through 0..1.
			if (this.opponentLingHitFrame > 2) {
				this.opponentLingHitFrame = 0;
			}
		}
	}

	private void drawOpponentLingHitFacingLeft() {
		if (this.opponentLingHitShown) {
			// For example, at frame 1 the top piece starts at opponentX - 25 + 10 - 3 = opponentX -
			// 18.
			drawImageOffsetMirrored(this.opponentX - 25 + 10 + this.lingHitMirroredOffsetsX[this.opponentLingHitFrame],
					this.opponentY - 70 + this.bounceOffsets[this.opponentLingHitStep],
					this.hitWidths[this.opponentLingHitFrame], 41, this.hitSrcX[this.opponentLingHitFrame], 0, this.lingHitSheet);
			drawImageOffsetMirrored(this.opponentX - 25, this.opponentY - 29 + this.bounceOffsets[this.opponentLingHitStep],
					43, 38, 37, 41, this.lingHitSheet);
			if (this.gameState == 2) {
				this.opponentLingHitStep++;
			}
			if (this.opponentLingHitStep > this.bounceOffsets.length - 1) {
				this.opponentLingHitStep = 0;
				this.opponentLingHitFrame = 0;
				this.opponentLingHitShown = false;
			}
			if (this.gameState == 2) {
				this.opponentLingHitFrame++;
			}
			if (this.opponentLingHitFrame > 1) {
				this.opponentLingHitFrame = 0;
			}
		}
	}

	private void drawPlayerLingHitFacingRight() {
		// This is the same two-piece effect for the first fighter, driven by playerLingHitShown,
		// playerLingHitStep and playerLingHitFrame.
		if (this.playerLingHitShown) {
			drawImageOffset(this.playerX - 25 + this.lingHitOffsetsX[this.playerLingHitFrame],
					this.playerY - 70 + this.bounceOffsets[this.playerLingHitStep],
					this.hitWidths[this.playerLingHitFrame], 41, this.hitSrcX[this.playerLingHitFrame], 0, this.lingHitSheet);
			drawImageOffset(this.playerX - 25, this.playerY - 29 + this.bounceOffsets[this.playerLingHitStep],
					43, 38, 37, 41, this.lingHitSheet);
			if (this.gameState == 2) {
				this.playerLingHitStep++;
			}
			if (this.playerLingHitStep > this.bounceOffsets.length - 1) {
				this.playerLingHitStep = 0;
				this.playerLingHitFrame = 0;
				this.playerLingHitShown = false;
			}
			if (this.gameState == 2) {
				this.playerLingHitFrame++;
			}
			if (this.playerLingHitFrame > 2) {
				this.playerLingHitFrame = 0;
			}
		}
	}

	private void drawPlayerLingHitFacingLeft() {
		if (this.playerLingHitShown) {
			drawImageOffsetMirrored(this.playerX - 25 + 10 + this.lingHitMirroredOffsetsX[this.playerLingHitFrame],
					this.playerY - 70 + this.bounceOffsets[this.playerLingHitStep],
					this.hitWidths[this.playerLingHitFrame], 41, this.hitSrcX[this.playerLingHitFrame], 0, this.lingHitSheet);
			drawImageOffsetMirrored(this.playerX - 25, this.playerY - 29 + this.bounceOffsets[this.playerLingHitStep],
					43, 38, 37, 41, this.lingHitSheet);
			if (this.gameState == 2) {
				this.playerLingHitStep++;
			}
			if (this.playerLingHitStep > this.bounceOffsets.length - 1) {
				this.playerLingHitStep = 0;
				this.playerLingHitFrame = 0;
				this.playerLingHitShown = false;
			}
			if (this.gameState == 2) {
				this.playerLingHitFrame++;
			}
			if (this.playerLingHitFrame > 1) {
				this.playerLingHitFrame = 0;
			}
		}
	}

	private void updatePlayerLingShot() {
		if (playerLingShotFlyingRight) {
			// playerLingShotFrame and playerLingShotX advance only in gameState 2 or 10. In any other state the same
			// frame is redrawn at the same place.
			if(gameState == 2 || gameState == 10)
				playerLingShotFrame++;

			if (playerLingShotFrame > 2) {
				playerLingShotFrame = 0;
			}
			if (playerLingShotFrame == 0) {
				drawImageOffset(playerLingShotX, playerY - 40, 33, 19, 167, 120, player.image);
			} else if (playerLingShotFrame == 1) {
				drawImageOffset(playerLingShotX, playerY - 40, 32, 21, 168, 140, player.image);
			} else if (playerLingShotFrame == 2) {
				drawImageOffset(playerLingShotX, playerY - 40, 32, 18, 168, 162, player.image);
			}
			if(gameState == 2 || gameState == 10)
				playerLingShotX += 10;
			// Contact happens when the point playerLingShotX + 40 lies strictly inside opponentX..opponentX
			// + 46. With opponentX 100 and steps of 10 from 0, the first hit is at playerLingShotX 70,
			// which puts the point at 110.
			if (playerLingShotX + 40 > opponentX && playerLingShotX + 40 < opponentX + 46) {
				// States 11 and 12 absorb the shot with no damage. opponentGuardSparkFrame and effectHeightIndex are
				// reset only on the first absorbed hit, while opponentGuardSparkShown stays true.
				if (actionState == 11 || actionState == 12) {
					if (!opponentGuardSparkShown) {
						opponentGuardSparkShown = true;
						opponentGuardSparkFrame = 0;
						effectHeightIndex = 0;
					}
					playerLingShotFlyingRight = false;
					playerLingShotX = 0;
					// opponentFacingRight picks which of opponentMovingLeft and opponentMovingRight is set; afterwards exactly
					// one of the pair is true.
					if (opponentFacingRight) {
						opponentMovingLeft = true;
						opponentMovingRight = false;
					} else {
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
				} else if (actionState != 14) {
					// In these states, frames 1-4 end the whole update here
					if ((actionState == 2 || actionState == 6 || actionState == 18 || actionState == 19 || actionState == 20 || actionState == 21) && opponent.frameIndex > 0 && opponent.frameIndex < 5) {
						// Returning here also skips the playerLingShotFlyingLeft block and the state-17 and
						// off-screen checks below, and it leaves playerLingShotFlyingRight set. playerLingShotX has
						// already moved, so the shot keeps flying and may pass the window before
						// the frame range ends.
						return;
					}
					playerLingShotFlyingRight = false;
					playerLingShotX = 0;
					opponent.frameIndex = 0;
					// While actionState is 14, further contact neither damages nor removes the
					// shot. It flies on until a cancel or off-screen check drops it.
					actionState = 14;
					applyDamage(3, 1, false);
					if (opponentFacingRight) {
						opponentMovingLeft = true;
						opponentMovingRight = false;
					} else {
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
				}
			}
			// In state 17 the shot is dropped without damage when a point further ahead lands in a
			// narrow window. For opponentRole 1 the point is 40 ahead, the window 26 wide, frames 1 to 7.
			// For opponentRole 0 it is 60 ahead, 26 wide, frames 4 to 9. For opponentRole 2 it is 40 ahead, 30
			// wide, frames 3 and 4.
			if (opponentRole == ROLE_SHIMING && actionState == 17 && opponent.frameIndex > 0 && opponent.frameIndex < 8) {
				if (playerLingShotX + 40 + 40 > opponentX && playerLingShotX + 40 + 40 < opponentX + 26) {
					playerLingShotFlyingRight = false;
					playerLingShotX = 0;
				}
			} else if (opponentRole == ROLE_ZHANGFEI && actionState == 17 && opponent.frameIndex > 3 && opponent.frameIndex < 10) {
				if (playerLingShotX + 40 + 60 > opponentX && playerLingShotX + 40 + 60 < opponentX + 26) {
					playerLingShotFlyingRight = false;
					playerLingShotX = 0;
				}
			} else if (opponentRole == ROLE_MO && actionState == 17 && opponent.frameIndex > 2 && opponent.frameIndex < 5 && playerLingShotX + 40 + 40 > opponentX && playerLingShotX + 40 + 40 < opponentX + 30) {
				playerLingShotFlyingRight = false;
				playerLingShotX = 0;
			}
			// Dropped once playerLingShotX passes 176; on steps of 10 from 0 that happens at 180.
			if (playerLingShotX > SCREEN_WIDTH) {
				playerLingShotFlyingRight = false;
				playerLingShotX = 0;
			}
		}
		// Shares playerLingShotX and playerLingShotFrame with the playerLingShotFlyingRight branch. It moves the other way by 10 per
		// tick and is drawn mirrored.
		if (playerLingShotFlyingLeft) {

			if(gameState == 2 || gameState == 10)
				playerLingShotFrame++;

			if (playerLingShotFrame > 2) {
				playerLingShotFrame = 0;
			}
			if (playerLingShotFrame == 0) {
				drawImageOffsetMirrored(playerLingShotX, playerY - 40, 33, 19, 167, 120, player.image);
			} else if (playerLingShotFrame == 1) {
				drawImageOffsetMirrored(playerLingShotX, playerY - 40, 32, 21, 168, 140, player.image);
			} else if (playerLingShotFrame == 2) {
				drawImageOffsetMirrored(playerLingShotX, playerY - 40, 32, 18, 168, 162, player.image);
			}
			if(gameState == 2 || gameState == 10)
				playerLingShotX -= 10;
			// Contact happens when opponentX lies strictly inside playerLingShotX..playerLingShotX + 46.
			if (playerLingShotX + 46 > opponentX && playerLingShotX < opponentX) {
				if (actionState == 11 || actionState == 12) {
					if (!opponentGuardSparkShown) {
						opponentGuardSparkShown = true;
						opponentGuardSparkFrame = 0;
						effectHeightIndex = 0;
					}
					playerLingShotFlyingLeft = false;
					playerLingShotX = 0;
					if (opponentFacingRight) {
						opponentMovingLeft = true;
						opponentMovingRight = false;
					} else {
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
				} else if (actionState != 14) {
					// During actionState 2, 6 or 18 to 21 with opponent.frameIndex 1 to 4,
					// contact is ignored and the method returns. playerLingShotFlyingLeft stays set and moves on
					// next tick.
					if ((actionState == 2 || actionState == 6 || actionState == 18 || actionState == 19 || actionState == 20 || actionState == 21) && opponent.frameIndex > 0 && opponent.frameIndex < 5) {
						return;
					}
					playerLingShotFlyingLeft = false;
					playerLingShotX = 0;
					opponent.frameIndex = 0;
					actionState = 14;
					applyDamage(3, 1, false);
					if (opponentFacingRight) {
						opponentMovingLeft = true;
						opponentMovingRight = false;
					} else {
						opponentMovingRight = true;
						opponentMovingLeft = false;
					}
				}
			}
			// Mirrored cancel rule with the window behind playerLingShotX. Here opponentRole 1 uses frames 2 to
			// 8 rather than 1 to 7.
			if (opponentRole == ROLE_SHIMING && actionState == 17 && opponent.frameIndex > 1 && opponent.frameIndex < 9) {
				if (playerLingShotX + 26 - 40 > opponentX && playerLingShotX - 40 < opponentX) {
					playerLingShotFlyingLeft = false;
					playerLingShotX = 0;
				}
			} else if (opponentRole == ROLE_ZHANGFEI && actionState == 17 && opponent.frameIndex > 3 && opponent.frameIndex < 10) {
				if (playerLingShotX + 26 - 60 > opponentX && playerLingShotX - 60 < opponentX) {
					playerLingShotFlyingLeft = false;
					playerLingShotX = 0;
				}
			} else if (opponentRole == ROLE_MO && actionState == 17 && opponent.frameIndex > 2 && opponent.frameIndex < 5 && playerLingShotX + 30 - 40 > opponentX && playerLingShotX - 40 < opponentX) {
				playerLingShotFlyingLeft = false;
				playerLingShotX = 0;
			}
			// Dropped once playerLingShotX goes below -33.
			if (playerLingShotX < -33) {
				playerLingShotFlyingLeft = false;
				playerLingShotX = 0;
			}
		}
	}


	/**
	 * Mirror of updatePlayerLingShot for the shot aimed at the player. opponentLingShotX, opponentLingShotFrame, mode,
	 * playerRole and player take the roles of playerLingShotX, playerLingShotFrame, actionState, opponentRole and
	 * opponent. Motion advances only in gameState 2, not 10, and damage passes true to
	 * applyDamage.
	 */
	private void updateOpponentLingShot() {
		if (opponentLingShotFlyingRight) {
			if(gameState == 2)
				opponentLingShotFrame++;
			if (opponentLingShotFrame > 2) {
				opponentLingShotFrame = 0;
			}
			if (opponentLingShotFrame == 0) {
				drawImageOffset(opponentLingShotX, opponentY - 40, 33, 19, 167, 120, opponent.image);
			} else if (opponentLingShotFrame == 1) {
				drawImageOffset(opponentLingShotX, opponentY - 40, 32, 21, 168, 140, opponent.image);
			} else if (opponentLingShotFrame == 2) {
				drawImageOffset(opponentLingShotX, opponentY - 40, 32, 18, 168, 162, opponent.image);
			}
			if(gameState == 2)
				opponentLingShotX += 10;
			if (opponentLingShotX + 40 > playerX && opponentLingShotX + 40 < playerX + 46) {
				if (mode == 11 || mode == 12) {
					if (!playerGuardSparkShown) {
						playerGuardSparkShown = true;
						playerGuardSparkFrame = 0;
						effectHeightIndex = 0;
					}
					opponentLingShotFlyingRight = false;
					opponentLingShotX = 0;
					if (facingRight) {
						playerMovingLeft = true;
						playerMovingRight = false;
					} else {
						playerMovingRight = true;
						playerMovingLeft = false;
					}
				} else if (mode != 14) {
					// Same ignore rule for the player. The return skips the opponentLingShotFlyingLeft block and
					// keeps opponentLingShotFlyingRight set.
					if ((mode == 2 || mode == 6 || mode == 18 || mode == 19 || mode == 20 || mode == 21) && player.frameIndex > 0 && player.frameIndex < 5) {
						return;
					}
					opponentLingShotFlyingRight = false;
					opponentLingShotX = 0;
					player.frameIndex = 0;
					// With mode at 14, later contact from either direction neither damages nor
					// removes the shot until mode changes.
					mode = 14;
					applyDamage(3, 1, true);
					if (facingRight) {
						playerMovingLeft = true;
						playerMovingRight = false;
					} else {
						playerMovingRight = true;
						playerMovingLeft = false;
					}
				}
			}
			if (playerRole == ROLE_SHIMING && mode == 17 && player.frameIndex > 0 && player.frameIndex < 8) {
				if (opponentLingShotX + 40 + 40 > playerX && opponentLingShotX + 40 + 40 < playerX + 26) {
					opponentLingShotFlyingRight = false;
					opponentLingShotX = 0;
				}
			} else if (playerRole == ROLE_ZHANGFEI && mode == 17 && player.frameIndex > 3 && player.frameIndex < 10) {
				if (opponentLingShotX + 40 + 60 > playerX && opponentLingShotX + 40 + 60 < playerX + 26) {
					opponentLingShotFlyingRight = false;
					opponentLingShotX = 0;
				}
			} else if (playerRole == ROLE_MO && mode == 17 && player.frameIndex > 2 && player.frameIndex < 5) {
				if (opponentLingShotX + 40 + 40 > playerX && opponentLingShotX + 40 + 40 < playerX + 30) {
					opponentLingShotFlyingRight = false;
					opponentLingShotX = 0;
				}
			}
			if (opponentLingShotX > SCREEN_WIDTH) {
				opponentLingShotFlyingRight = false;
				opponentLingShotX = 0;
			}
		}
		if (opponentLingShotFlyingLeft) {
			if(gameState == 2)
				opponentLingShotFrame++;
			if (opponentLingShotFrame > 2) {
				opponentLingShotFrame = 0;
			}
			if (opponentLingShotFrame == 0) {
				drawImageOffsetMirrored(opponentLingShotX, opponentY - 40, 33, 19, 167, 120, opponent.image);
			} else if (opponentLingShotFrame == 1) {
				drawImageOffsetMirrored(opponentLingShotX, opponentY - 40, 32, 21, 168, 140, opponent.image);
			} else if (opponentLingShotFrame == 2) {
				drawImageOffsetMirrored(opponentLingShotX, opponentY - 40, 32, 18, 168, 162, opponent.image);
			}
			if(gameState == 2)
				opponentLingShotX -= 10;
			if (opponentLingShotX + 46 > playerX && opponentLingShotX < playerX) {
				if (mode == 11 || mode == 12) {
					if (!playerGuardSparkShown) {
						playerGuardSparkShown = true;
						playerGuardSparkFrame = 0;
						effectHeightIndex = 0;
					}
					opponentLingShotFlyingLeft = false;
					opponentLingShotX = 0;
					if (facingRight) {
						playerMovingLeft = true;
						playerMovingRight = false;
					} else {
						playerMovingRight = true;
						playerMovingLeft = false;
					}
				} else if (mode != 14) {
					if ((mode == 2 || mode == 6 || mode == 18 || mode == 19 || mode == 20 || mode == 21) && player.frameIndex > 0 && player.frameIndex < 5) {
						return;
					}
					opponentLingShotFlyingLeft = false;
					opponentLingShotX = 0;
					player.frameIndex = 0;
					mode = 14;
					applyDamage(3, 1, true);
					if (facingRight) {
						playerMovingLeft = true;
						playerMovingRight = false;
					} else {
						playerMovingRight = true;
						playerMovingLeft = false;
					}
				}
			}
			if (playerRole == ROLE_SHIMING && mode == 17 && player.frameIndex > 1 && player.frameIndex < 9) {
				if (opponentLingShotX + 26 - 40 > playerX && opponentLingShotX - 40 < playerX) {
					opponentLingShotFlyingLeft = false;
					opponentLingShotX = 0;
				}
			} else if (playerRole == ROLE_ZHANGFEI && mode == 17 && player.frameIndex > 3 && player.frameIndex < 10) {
				if (opponentLingShotX + 26 - 60 > playerX && opponentLingShotX - 60 < playerX) {
					opponentLingShotFlyingLeft = false;
					opponentLingShotX = 0;
				}
			} else if (playerRole == ROLE_MO && mode == 17 && player.frameIndex > 2 && player.frameIndex < 5) {
				if (opponentLingShotX + 30 - 40 > playerX && opponentLingShotX - 40 < playerX) {
					opponentLingShotFlyingLeft = false;
					opponentLingShotX = 0;
				}
			}
			if (opponentLingShotX < -33) {
				opponentLingShotFlyingLeft = false;
				opponentLingShotX = 0;
			}
		}
	}


	/**
	 * Draws only in actionState 23. Frames 1 and 3 share a source rectangle, so the four frames
	 * show as A, B, C, B, and a frameIndex above 3 draws nothing.
	 */
	private void drawOpponentShimingCharge() {
		if (actionState == 23) {
			if (opponentFacingRight) {
				// Facing right, the sprite is drawn mirrored at opponentX - 5 (20 - 25);
				// otherwise at opponentX - 31 (25 - 56). Frames 0, 1 and 3 pair a start of -40 with
				// height 41 or -42 with height 43, so start plus height is opponentY + 1 in each.
				if (opponent.frameIndex == 0) {
					drawImageOffsetMirrored(opponentX + 20 - 25, opponentY - 40, 37, 41, 161, 77, opponent.image);
				} else if (opponent.frameIndex == 1) {
					drawImageOffsetMirrored(opponentX + 20 - 25, opponentY - 42, 37, 43, 181, 172, opponent.image);
				} else if (opponent.frameIndex == 2) {
					drawImageOffsetMirrored(opponentX + 20 - 25, opponentY - 40, 39, 40, 179, 216, opponent.image);
				} else if (opponent.frameIndex == 3) {
					drawImageOffsetMirrored(opponentX + 20 - 25, opponentY - 42, 37, 43, 181, 172, opponent.image);
				}
			} else if (opponent.frameIndex == 0) {
				drawImageOffset(opponentX - 56 + 25, opponentY - 40, 37, 41, 161, 77, opponent.image);
			} else if (opponent.frameIndex == 1) {
				drawImageOffset(opponentX - 56 + 25, opponentY - 42, 37, 43, 181, 172, opponent.image);
			} else if (opponent.frameIndex == 2) {
				drawImageOffset(opponentX - 56 + 25, opponentY - 40, 39, 40, 179, 216, opponent.image);
			} else if (opponent.frameIndex == 3) {
				drawImageOffset(opponentX - 56 + 25, opponentY - 42, 37, 43, 181, 172, opponent.image);
			}
		}
	}

	/**
	 * Same drawing for the player, keyed on mode 23 and facingRight.
	 */
	private void drawPlayerShimingCharge() {
		if (mode == 23) {
			if (facingRight) {
				if (player.frameIndex == 0) {
					drawImageOffsetMirrored(playerX + 20 - 25, playerY - 40, 37, 41, 161, 77, player.image);
				} else if (player.frameIndex == 1) {
					drawImageOffsetMirrored(playerX + 20 - 25, playerY - 42, 37, 43, 181, 172, player.image);
				} else if (player.frameIndex == 2) {
					drawImageOffsetMirrored(playerX + 20 - 25, playerY - 40, 39, 40, 179, 216, player.image);
				} else if (player.frameIndex == 3) {
					drawImageOffsetMirrored(playerX + 20 - 25, playerY - 42, 37, 43, 181, 172, player.image);
				}
			} else if (player.frameIndex == 0) {
				drawImageOffset(playerX - 56 + 25, playerY - 40, 37, 41, 161, 77, player.image);
			} else if (player.frameIndex == 1) {
				drawImageOffset(playerX - 56 + 25, playerY - 42, 37, 43, 181, 172, player.image);
			} else if (player.frameIndex == 2) {
				drawImageOffset(playerX - 56 + 25, playerY - 40, 39, 40, 179, 216, player.image);
			} else if (player.frameIndex == 3) {
				drawImageOffset(playerX - 56 + 25, playerY - 42, 37, 43, 181, 172, player.image);
			}
		}
	}

	/**
	 * Shot drawn with player.image and aimed at opponentX. It moves 10 per tick until contact sets
	 * playerShimingShotBursting. The burst then takes two ticks and the hit resolves on the second.
	 */
	private void updatePlayerShimingShot() {
		if (playerShimingShotFlyingRight) {
			// Contact happens when playerShimingShotX + 35 is in opponentX..opponentX + 45. actionState 2 and 6,
			// and state 17 with opponentRole 3, never register contact.
			if (playerShimingShotX + 35 >= opponentX && playerShimingShotX + 35 < opponentX + 46 && actionState != 2 && actionState != 6 && (opponentRole != ROLE_LING || actionState != 17)) {
				playerShimingShotBursting = true;
			}
			// This check runs after the contact check, so it wins in the same tick. In state 16,
			// within the opponentRole frame window, a shot whose point 70 ahead (playerShimingShotX + 70) falls in
			// opponentX..opponentX + 29 is cancelled without damage.
			if (actionState == 16 && (opponentRole == ROLE_MO && opponent.frameIndex > 2 && opponent.frameIndex < 7 || opponentRole == ROLE_LING && opponent.frameIndex > 0) && playerShimingShotX + 35 + 35 >= opponentX && playerShimingShotX + 35 + 35 < opponentX + 30) {
				playerShimingShotBurstFrame = 0;
				playerShimingShotActive = false;
				playerShimingShotBursting = false;
			}
			if (playerShimingShotBursting) {
				if(gameState == 2 || gameState == 10)
					playerShimingShotBurstFrame++;
				// If playerShimingShotBurstFrame is still 0 because the game is paused on the contact tick,
				// nothing is drawn for the shot.
				if (playerShimingShotBurstFrame == 1) {
					drawImageOffset(playerShimingShotX, playerY - 10 - 12, 28, 24, 118, 13, player.image);
				} else if (playerShimingShotBurstFrame == 2) {
					drawImageOffset(playerShimingShotX, playerY - 10 - 12 - 10, 13, 33, 147, 0, player.image);
					drawImageOffset(playerShimingShotX + 13, playerY - 10 - 12 - 10 - 12, 10, 46, 149, 34, player.image);
					drawImageOffset(playerShimingShotX + 23, playerY - 10 - 12 - 10 - 19, 14, 52, 200, 77, player.image);
					// All three flags are cleared before the hit is applied, so the shot ends here
					// whatever state the target is in.
					playerShimingShotBurstFrame = 0;
					playerShimingShotActive = false;
					playerShimingShotBursting = false;
					// There is no actionState 14 guard here, unlike the Ling shot. A target
					// already in state 14 takes the else branch and is hit again for 1.
					if (actionState == 12 || actionState == 11) {
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 1;
							// In states 11 and 12, damage 4 is applied only on the first hit,
							// together with the timer reset.
							applyDamage(4, 1, false);
						}
						// With stageX at or below -172 and opponentX at 166 or more, playerMovingLeft is
						// set. With stageX at or above -8 and opponentX at 14 or less, playerMovingRight is
						// set. Both run before the opponentFacingRight pair below.
						if (stageX <= -172 && opponentX >= 166) {
							playerMovingLeft = true;
						}
						if (stageX >= -8 && opponentX <= 14) {
							playerMovingRight = true;
						}
						if (opponentFacingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
						} else {
							opponentMovingRight = true;
							opponentMovingLeft = false;
						}
					} else {
						opponent.frameIndex = 0;
						actionState = 14;
						applyDamage(1, 1, false);
						if (opponentFacingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
						} else {
							opponentMovingRight = true;
							opponentMovingLeft = false;
						}
					}
				}
			} else {
				if(gameState == 2 || gameState == 10)
					playerShimingShotX += 10;
				// Past 190 only playerShimingShotActive is cleared. This method never tests playerShimingShotActive, so playerShimingShotX
				// keeps moving and being drawn for as long as it is called.
				if (playerShimingShotX > 190) {
					playerShimingShotActive = false;
				}
				drawImageOffset(playerShimingShotX, playerY - 10, 21, 13, 118, 0, player.image);
			}
		} else {
			// For the leftward shot, contact happens when opponentX + 26 lies within
			// playerShimingShotX..playerShimingShotX + 46, both ends included.
			if (playerShimingShotX <= opponentX + 26 && playerShimingShotX + 46 >= opponentX + 26 && actionState != 2 && actionState != 6 && (opponentRole != ROLE_LING || actionState != 17)) {
				playerShimingShotBursting = true;
			}
			if (actionState == 16 && (opponentRole == ROLE_MO && opponent.frameIndex > 2 && opponent.frameIndex < 7 || opponentRole == ROLE_LING && opponent.frameIndex > 0) && playerShimingShotX <= opponentX + 26 + 35 && playerShimingShotX + 30 >= opponentX + 26 + 35) {
				playerShimingShotBurstFrame = 0;
				playerShimingShotActive = false;
				playerShimingShotBursting = false;
			}
			if (playerShimingShotBursting) {
				if(gameState == 2 || gameState == 10)
					playerShimingShotBurstFrame++;
				if (playerShimingShotBurstFrame == 1) {
					// The mirrored burst pieces are placed at playerShimingShotX - 13, + 8, - 2 and -
					// 15, mirroring the rightward layout at 0, 13 and 23.
					drawImageOffsetMirrored(playerShimingShotX - 13, playerY - 10 - 12, 28, 24, 118, 13, player.image);
				} else if (playerShimingShotBurstFrame == 2) {
					drawImageOffsetMirrored(playerShimingShotX + 23 - 15, playerY - 10 - 12 - 10, 13, 33, 147, 0, player.image);
					drawImageOffsetMirrored(playerShimingShotX + 13 - 15, playerY - 10 - 12 - 10 - 12, 10, 46, 149, 34, player.image);
					drawImageOffsetMirrored(playerShimingShotX - 15, playerY - 10 - 12 - 10 - 19, 14, 52, 200, 77, player.image);
					playerShimingShotBurstFrame = 0;
					playerShimingShotActive = false;
					playerShimingShotBursting = false;
					if (actionState == 12 || actionState == 11) {
						if (!opponentGuardSparkShown) {
							opponentGuardSparkShown = true;
							opponentGuardSparkFrame = 0;
							effectHeightIndex = 1;
							applyDamage(4, 1, false);
						}
						if (stageX <= -172 && opponentX >= 166) {
							playerMovingLeft = true;
						}
						if (stageX >= -8 && opponentX <= 14) {
							playerMovingRight = true;
						}
						if (opponentFacingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
						} else {
							opponentMovingRight = true;
							opponentMovingLeft = false;
						}
					} else {
						opponent.frameIndex = 0;
						actionState = 14;
						applyDamage(1, 1, false);
						if (opponentFacingRight) {
							opponentMovingLeft = true;
							opponentMovingRight = false;
						} else {
							opponentMovingRight = true;
							opponentMovingLeft = false;
						}
					}
				}
			} else {
				if(gameState == 2 || gameState == 10)
					playerShimingShotX -= 10;
				// Below -20 only playerShimingShotActive is cleared, as on the right side.
				if (playerShimingShotX < -20) {
					playerShimingShotActive = false;
				}
				drawImageOffsetMirrored(playerShimingShotX, playerY - 10, 21, 13, 118, 0, player.image);
			}
		}
	}


	/**
	 * Mirror of updatePlayerShimingShot for the shot aimed at the player, using opponentShimingShotX, opponentShimingShotBursting,
	 * opponentShimingShotBurstFrame and opponentShimingShotActive. It advances only in gameState 2.
	 */
	private void updateOpponentShimingShot() {
		if (opponentShimingShotFlyingRight) {
			if (opponentShimingShotX + 35 >= playerX && opponentShimingShotX + 35 < playerX + 46 && mode != 2 && mode != 6 && (playerRole != ROLE_LING || mode != 17)) {
				opponentShimingShotBursting = true;
			}
			if (mode == 16 && (playerRole == ROLE_MO && player.frameIndex > 2 && player.frameIndex < 7 || playerRole == ROLE_LING && player.frameIndex > 0) && opponentShimingShotX + 35 + 35 >= playerX && opponentShimingShotX + 35 + 35 < playerX + 30) {
				opponentShimingShotBurstFrame = 0;
				opponentShimingShotActive = false;
				opponentShimingShotBursting = false;
			}
			if (opponentShimingShotBursting) {
				if(gameState == 2)
					opponentShimingShotBurstFrame++;
				if (opponentShimingShotBurstFrame == 1) {
					drawImageOffset(opponentShimingShotX, opponentY - 10 - 12, 28, 24, 118, 13, opponent.image);
				} else if (opponentShimingShotBurstFrame == 2) {
					drawImageOffset(opponentShimingShotX, opponentY - 10 - 12 - 10, 13, 33, 147, 0, opponent.image);
					drawImageOffset(opponentShimingShotX + 13, opponentY - 10 - 12 - 10 - 12, 10, 46, 149, 34, opponent.image);
					drawImageOffset(opponentShimingShotX + 23, opponentY - 10 - 12 - 10 - 19, 14, 52, 200, 77, opponent.image);
					opponentShimingShotBurstFrame = 0;
					opponentShimingShotActive = false;
					opponentShimingShotBursting = false;
					// A guard (mode 11 or 12) takes this no-damage branch. On this side the position
					// checks set opponentMovingLeft and opponentMovingRight, not playerMovingLeft and playerMovingRight.
					if (mode == 12 || mode == 11) {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 1;
						}
						if (stageX <= -172 && playerX >= 166) {
							opponentMovingLeft = true;
						}
						if (stageX >= -8 && playerX <= 14) {
							opponentMovingRight = true;
						}
						if (facingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(1, 1, true);
						if (facingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
				}
			} else {
				if(gameState == 2)
					opponentShimingShotX += 10;
				// Past 190 only opponentShimingShotActive is cleared. opponentShimingShotX keeps moving while this is called.
				if (opponentShimingShotX > 190) {
					opponentShimingShotActive = false;
				}
				drawImageOffset(opponentShimingShotX, opponentY - 10, 21, 13, 118, 0, opponent.image);
			}
		} else {
			if (opponentShimingShotX <= playerX + 26 && opponentShimingShotX + 46 >= playerX + 26 && mode != 2 && mode != 6 && (playerRole != ROLE_LING || mode != 17)) {
				opponentShimingShotBursting = true;
			}
			if (mode == 16 && (playerRole == ROLE_MO && player.frameIndex > 2 && player.frameIndex < 7 || playerRole == ROLE_LING && player.frameIndex > 0) && opponentShimingShotX <= playerX + 26 + 35 && opponentShimingShotX + 30 >= playerX + 26 + 35) {
				opponentShimingShotBurstFrame = 0;
				opponentShimingShotActive = false;
				opponentShimingShotBursting = false;
			}
			if (opponentShimingShotBursting) {
				if(gameState == 2)
					opponentShimingShotBurstFrame++;
				if (opponentShimingShotBurstFrame == 1) {
					drawImageOffsetMirrored(opponentShimingShotX - 13, opponentY - 10 - 12, 28, 24, 118, 13, opponent.image);
				} else if (opponentShimingShotBurstFrame == 2) {
					drawImageOffsetMirrored(opponentShimingShotX + 23 - 15, opponentY - 10 - 12 - 10, 13, 33, 147, 0, opponent.image);
					drawImageOffsetMirrored(opponentShimingShotX + 13 - 15, opponentY - 10 - 12 - 10 - 12, 10, 46, 149, 34, opponent.image);
					drawImageOffsetMirrored(opponentShimingShotX - 15, opponentY - 10 - 12 - 10 - 19, 14, 52, 200, 77, opponent.image);
					opponentShimingShotBurstFrame = 0;
					opponentShimingShotActive = false;
					opponentShimingShotBursting = false;
					if (mode == 12 || mode == 11) {
						if (!playerGuardSparkShown) {
							playerGuardSparkShown = true;
							playerGuardSparkFrame = 0;
							effectHeightIndex = 1;
						}
						if (stageX <= -172 && playerX >= 166) {
							opponentMovingLeft = true;
						}
						if (stageX >= -8 && playerX <= 14) {
							opponentMovingRight = true;
						}
						if (facingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					} else {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(1, 1, true);
						if (facingRight) {
							playerMovingLeft = true;
							playerMovingRight = false;
						} else {
							playerMovingRight = true;
							playerMovingLeft = false;
						}
					}
				}
			} else {
				if(gameState == 2)
					opponentShimingShotX -= 10;
				if (opponentShimingShotX < -20) {
					opponentShimingShotActive = false;
				}
				drawImageOffsetMirrored(opponentShimingShotX, opponentY - 10, 21, 13, 118, 0, opponent.image);
			}
		}
	}

	/**
	 * Only modes 16 and 25 draw anything here.
	 */
	private void drawPlayerShimingExtras()
	{
		if (mode == 16) {
			if (facingRight) {
				// Frames 4 to 7 repeat 0 to 3. The x term comes to playerX - 4 here (53 - 32 - 25)
				// and playerX - 28 in the other branch (-53 + 32 - 7). A frameIndex outside 0..7
				// draws nothing.
				if (player.frameIndex == 0)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 1)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 2)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 3)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
				else if (player.frameIndex == 4)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 5)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 6)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 7)
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
			}
			else {
				if (player.frameIndex == 0)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 1)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 2)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 3)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
				else if (player.frameIndex == 4)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 5)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 6)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 7)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
			}
		} else if (mode == 25) {
			// playerSuperFrame picks one of four frames by its value mod 4. Each frame is drawn twice,
			// once with each draw helper, at the x positions the two facings use in mode 16.
			// Values above 17 draw nothing, and updatePlayerState keeps playerSuperFrame within 0..14.
			switch (playerSuperFrame) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
					drawImageOffsetMirrored(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
					break;
			}
		}
	}

	private void drawOpponentShimingExtras()
	{
		if (actionState == 16) {
			// opponentFacingRight takes the drawImageOffsetMirrored branch that the player takes for
			// facingRight.
			if (opponentFacingRight) {
				if (opponent.frameIndex == 0)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, opponent.image);
				else if (opponent.frameIndex == 1)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, opponent.image);
				else if (opponent.frameIndex == 2)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, opponent.image);
				else if (opponent.frameIndex == 3)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, opponent.image);
				else if (opponent.frameIndex == 4)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, opponent.image);
				else if (opponent.frameIndex == 5)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, opponent.image);
				else if (opponent.frameIndex == 6)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, opponent.image);
				else if (opponent.frameIndex == 7)
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, opponent.image);
			}
			else {
				if (opponent.frameIndex == 0)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, opponent.image);
				else if (opponent.frameIndex == 1)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, opponent.image);
				else if (opponent.frameIndex == 2)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, opponent.image);
				else if (opponent.frameIndex == 3)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, opponent.image);
				else if (opponent.frameIndex == 4)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, opponent.image);
				else if (opponent.frameIndex == 5)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, opponent.image);
				else if (opponent.frameIndex == 6)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, opponent.image);
				else if (opponent.frameIndex == 7)
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, opponent.image);
			}
		} else if (actionState == 25) {
			// opponentSuperFrame is the opponent's frame counter here, as playerSuperFrame is for the player;
			// updateOpponentState advances it in actionState 25.
			switch (opponentSuperFrame) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, opponent.image);
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, opponent.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, opponent.image);
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, opponent.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, opponent.image);
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, opponent.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(opponentX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, opponent.image);
					drawImageOffsetMirrored(opponentX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, opponent.image);
					break;
			}
		}
	}

	private void updatePlayerState()
	{
		switch (mode) {
			// Modes 0, 1, 11 and 12 clear both movement flags on every call; the other modes clear
			// them at a set frame or when the move ends.
			case 0:
				playerMovingRight = false;
				playerMovingLeft = false;
				break;
			case 1:
				playerMovingRight = false;
				playerMovingLeft = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				// Passing frameCount - 2 means the last frame has been reached (with frameCount
				// 8, at frameIndex 7). The move then rewinds to frame 0 and returns to mode 0.
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					mode = 0;
					playerMovingLeft = false;
					playerMovingRight = false;
				}
				break;
			case 4:
			case 7:
			case 8:
			case 15:
			case 17:
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 5:
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					// Flags.downPressed decides whether this move ends in mode 1 or mode 0.
					if (Flags.downPressed)
						mode = 1;
					else
						mode = 0;
				}
				break;
			case 10:
			case 14:
				// After frame 4 the movement flags are cleared while the rest of the animation
				// plays out.
				if (player.frameIndex > 4) {
					playerMovingRight = false;
					playerMovingLeft = false;
				}
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 11:
				playerMovingRight = false;
				playerMovingLeft = false;
				break;
			case 12:
				playerMovingRight = false;
				playerMovingLeft = false;
				break;
			case 13:
				if (player.frameIndex > 2) {
					playerMovingRight = false;
					playerMovingLeft = false;
				}
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 16:
				// The early stop applies only when playerRole is 0; otherwise movement continues
				// until the move ends.
				if (playerRole == ROLE_ZHANGFEI && player.frameIndex > 4) {
					playerMovingRight = false;
					playerMovingLeft = false;
				}
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 22:
			case 24:
				if (player.frameIndex > player.frameCount - 2) {
					player.frameIndex = 0;
					// The animation always rewinds. Mode stays 22 or 24, and the move loops, while
					// the holder's move goes on: 15 for role 0, 16, 17 or 25 for role 1.
					if (opponentRole == ROLE_ZHANGFEI && actionState != 15
							|| opponentRole == ROLE_SHIMING && actionState != 16 && actionState != 17 && actionState != 25)
						mode = 0;
					playerMovingRight = false;
					playerMovingLeft = false;
				}
				break;
			// Mode 25 has two drivers. With playerRole 1 it is timed by playerSuperFrame alone and ends
			// once that passes 14, so it lasts 15 calls whatever frameIndex does. Otherwise it
			// follows frameIndex.
			case 25:
				if (playerRole == ROLE_SHIMING) {
					playerSuperFrame++;
					if (playerSuperFrame > 14) {
						playerSuperFrame = 0;
						player.frameIndex = 0;
						mode = 0;
						playerMovingLeft = false;
						playerMovingRight = false;
					}
				} else {
					// During frames 11 to 16 the push runs with the facing: facing right sets
					// playerMovingRight, facing left sets playerMovingLeft. Every other frame clears both.
					if (playerRole == ROLE_ZHANGFEI && player.frameIndex > 10 && player.frameIndex < 17) {
						if (facingRight) {
							playerMovingRight = true;
							playerMovingLeft = false;
						} else {
							playerMovingLeft = true;
							playerMovingRight = false;
						}
					} else {
						playerMovingLeft = false;
						playerMovingRight = false;
					}
					if (player.frameIndex > player.frameCount - 2) {
						player.frameIndex = 0;
						mode = 0;
						playerMovingLeft = false;
						playerMovingRight = false;
					}
				}
				break;
			case 26:
				if (player.frameIndex > 5) {
					playerMovingLeft = false;
					playerMovingRight = false;
				}
				System.out.println("playeractstate=26-------------------------");
				// frameIndex is not rewound here, so gameState 6 is set again on every later call
				// while mode stays 26.
				if (player.frameIndex > player.frameCount - 2) {
					gameState = 6;
				}
				break;
		}
	}

	/**
	 * Mirrors updatePlayerState: actionState, opponent, opponentSuperFrame, opponentMovingRight and opponentMovingLeft take the
	 * places of mode, player, playerSuperFrame, playerMovingRight and playerMovingLeft, and playerRole and opponentRole
	 * swap roles.
	 */
	private void updateOpponentState()
	{
		switch (actionState) {
			case 0:
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 1:
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					actionState = 0;
					opponentMovingLeft = false;
					opponentMovingRight = false;
				}
				break;
			case 4:
			case 7:
			case 8:
			case 15:
			case 17:
			// actionState 23 ends like the others in this group; updatePlayerState has no case 23,
			// so mode 23 is never reset there.
			case 23:
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 5:
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					if (Flags.downPressed)
						actionState = 1;
					else
						actionState = 0;
				}
				break;
			case 10:
			case 14:
				if (opponent.frameIndex > 4) {
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 11:
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 12:
				opponentMovingRight = false;
				opponentMovingLeft = false;
				break;
			case 13:
				if (opponent.frameIndex > 2) {
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 16:
				if (opponentRole == ROLE_ZHANGFEI && opponent.frameIndex > 4) {
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					actionState = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 22:
			case 24:
				if (opponent.frameIndex > opponent.frameCount - 2) {
					opponent.frameIndex = 0;
					// Returns to actionState 0 once the holder's move is over: 15 for role 0, 16, 17
					// or 25 for role 1. Until then the animation loops.
					if (playerRole == ROLE_ZHANGFEI && mode != 15
							|| playerRole == ROLE_SHIMING && mode != 16 && mode != 17 && mode != 25)
						actionState = 0;
					opponentMovingRight = false;
					opponentMovingLeft = false;
				}
				break;
			case 25:
				if (opponentRole == ROLE_SHIMING) {
					opponentSuperFrame++;
					if (opponentSuperFrame > 14) {
						opponentSuperFrame = 0;
						opponent.frameIndex = 0;
						actionState = 0;
						opponentMovingLeft = false;
						opponentMovingRight = false;
					}
				} else {
					if (opponentRole == ROLE_ZHANGFEI && opponent.frameIndex > 10 && opponent.frameIndex < 17) {
						if (opponentFacingRight) {
							opponentMovingRight = true;
							opponentMovingLeft = false;
						} else {
							opponentMovingLeft = true;
							opponentMovingRight = false;
						}
					} else {
						opponentMovingLeft = false;
						opponentMovingRight = false;
					}
					if (opponent.frameIndex > opponent.frameCount - 2) {
						opponent.frameIndex = 0;
						actionState = 0;
						opponentMovingLeft = false;
						opponentMovingRight = false;
					}
				}
				break;
			case 26:
				if (opponent.frameIndex > 5) {
					opponentMovingLeft = false;
					opponentMovingRight = false;
				}
				if (opponent.frameIndex > opponent.frameCount - 2) {
					// Unlike the player's mode 26, frameIndex is held at 7, and gameState 6 is set
					// only when mode is 0.
					opponent.frameIndex = 7;
					if (mode == 0)
						gameState = 6;
				}
				break;
		}
	}

	public void keyPressed(int keyCode) {

		this.pressedKeyCode = keyCode;


		// Arrow codes -4, -3, -2, -1 and the keypad digits 6, 4, 8, 2 set the same key flags in Flags.
		// This happens before any state handling, so the pause resume can read them.
		switch (keyCode) {
			case KEY_RIGHT: case KEY_6:
				Flags.rightPressed = true;
				break;

			case KEY_LEFT: case KEY_4:
				Flags.leftPressed = true;
				break;

			case KEY_DOWN: case KEY_8:
				Flags.downPressed = true;
				break;

			case KEY_UP: case KEY_2:
				Flags.upPressed = true;
				break;
		}


		// Menu keys are ignored until menuLabelReveal passes 35. activeSubmenu selects the screen: 0 is the
		// main list, and 1 to 4 are the submenus opened from it.
		if (gameState == 1 && menuLabelReveal > 35) {

			if (activeSubmenu == 0) {
				switch (keyCode) {
					// On FullCanvas, -5 and -6 are soft keys 3 and 1, and both confirm. -7 is soft
					// key 2 and is used as back.
					case KEY_FIRE: case KEY_LEFT_SOFT:
						// The screens are reset here too, as the menu may still be sliding back
						// from the last one.
						storyPanelY = versusPanelY = helpPanelY = fourthPanelY = -SCREEN_HEIGHT;
						if (menuIndex == 0) {
							activeSubmenu = 1;
							storyPanelY = 0;
							dialogueIndex = 0;
							opponentRole = 3;
						} else if (menuIndex == 1) {
							activeSubmenu = 2;
							versusPanelY = 0;
							playerRole = 0;
							opponentRole = 0;
						} else if (menuIndex == 2) {
							activeSubmenu = 3;
							helpPanelY = 0;
						} else if (menuIndex == 3) {
							activeSubmenu = 4;
							fourthPanelY = 0;
						} else if (menuIndex == 4) {
							start.instance.exit();
						}
						break;


					case KEY_RIGHT: case KEY_6:
						rightArrowPressed = true;
						// menuIndex is clamped to 0..4, not wrapped.
						if (++menuIndex > 4) menuIndex = 4;
						break;

					case KEY_LEFT: case KEY_4:
						leftArrowPressed = true;
						if (--menuIndex < 0) menuIndex = 0;
						break;
				}
			}

			else if (activeSubmenu == 1) {
				switch (keyCode) {
					case KEY_FIRE: case KEY_LEFT_SOFT:
						// This submenu always pairs playerRole 0 against 3.
						matchType = 1;
						matchStarting = true;

						playerRole = 0;
						opponentRole = 3;
						break;
					case KEY_RIGHT_SOFT:
						activeSubmenu = 0;
						break;
				}
			}

			else if (activeSubmenu == 2) {
				switch (keyCode) {
					case KEY_FIRE: case KEY_LEFT_SOFT:
						if (!playerChosen) {
							// The first confirm fixes the player and starts the opponent
							// choice. opponentRole was reset to 0 on entry, so it only moves (to 1) when
							// playerRole is also 0.
							playerChosen = true;
							if (playerRole == ROLE_ZHANGFEI) {
								opponentRole = 1;
							}
						} else {
							// The second confirm starts the match and clears both win counts.
							matchStarting = true;
							matchType = 2;
							playerRoundWins = 0;
							opponentRoundWins = 0;
						}
						break;

					case KEY_RIGHT: case KEY_6:
						if (!playerChosen) {
							playerPoseFrame = 0;
							if (++playerRole > 3) {
								playerRole = 0;
							}
						} else {
							// The opponent skips over the chosen player. With playerRole 2
							// and opponentRole 1, right goes to 3 and then wraps to 0. With playerRole 0
							// the wrap lands on 1. opponentRole therefore stays in 0..3 and never equals
							// playerRole.
							if (++opponentRole == playerRole) opponentRole++;
							if (opponentRole > 3) {
								opponentRole = 0;
								if (playerRole == ROLE_ZHANGFEI) opponentRole++;
							}
						}
						break;

					case KEY_LEFT: case KEY_4:
						if (!playerChosen) {
							playerPoseFrame = 0;
							if (--playerRole < 0) {
								playerRole = 3;
							}
						} else {
							// Mirror of the right key. With playerRole 3 and opponentRole 0, left wraps
							// to 3 and then steps on to 2.
							if (--opponentRole == playerRole) opponentRole--;
							if (opponentRole < 0) {
								opponentRole = 3;
								if (playerRole == ROLE_LING) opponentRole--;
							}
						}
						break;
					case KEY_RIGHT_SOFT:
						// Once matchStarting is set, back is ignored and the chosen pairing is kept.
						if (!matchStarting) {
							activeSubmenu = 0;
							playerRole = 0;
							opponentRole = 0;
							playerChosen = false;
						}
						break;
				}
			}
			else if (activeSubmenu == 3) {
				switch (keyCode) {
					case KEY_RIGHT_SOFT:
						activeSubmenu = 0;
						break;
				}
			} else if (activeSubmenu == 4) {
				switch (keyCode) {
					case KEY_RIGHT_SOFT:
						activeSubmenu = 0;
						break;
				}
			}
		} else if (gameState == 2) {

			// Fight keys are taken only while inRoundIntro is false, actionState is not 26, and timeIsUp,
			// playerLost and opponentLost are all unset. The Flags key flags above are updated
			// regardless.
			if (!inRoundIntro && actionState != 26 && !timeIsUp) {
			if (!playerLost) {
			if (!opponentLost) {
				switch (keyCode) {
					case KEY_LEFT_SOFT:
						gameState = 7;
						pauseMenuIndex = 0;
						pauseBoxStep = 0;
						break;

					case KEY_FIRE: case KEY_5:
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 4;
							playerMovingLeft = false;
							playerMovingRight = false;
						} else if (mode == 1) {
							player.frameIndex = 0;
							mode = 5;
							playerMovingLeft = false;
							playerMovingRight = false;
						} else if (mode == 2) {
							mode = 6;
						}
						break;
					case KEY_RIGHT: case KEY_6:
						if (!facingRight) {
							// Right key while facing left: in the listed action states, mode 0
							// becomes 3; otherwise mode 0 or 3 becomes 11. Mode 1 becomes 12
							// either way. Mode is never 0 after this block, so the check below
							// acts only when facing right.
							if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
								|| actionState == 22 || actionState == 24) {
								if (mode == 0) {
									mode = 3;
									player.frameIndex = 0;
									// The right key always sets playerMovingRight and the left key always
									// sets playerMovingLeft. keyReleased clears them with the same
									// pairing, so the two must change together.
									playerMovingRight = true;
									playerMovingLeft = false;
								}
							} else if (mode == 0 || mode == 3) {
								mode = 11;
								player.frameIndex = 0;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
							if (mode == 1) {
								mode = 12;
								player.frameIndex = 0;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
						}
						if (mode == 0) {
							mode = 3;
							player.frameIndex = 0;
							playerMovingRight = true;
							playerMovingLeft = false;
						}
						break;
					case KEY_LEFT: case KEY_4:
						if (facingRight) {
							if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
								|| actionState == 22 || actionState == 24) {
								if (mode == 0) {
									mode = 3;
									player.frameIndex = 0;
									playerMovingLeft = true;
									playerMovingRight = false;
								}
							} else if (mode == 0 || mode == 3) {
								mode = 11;
								player.frameIndex = 0;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
							if (mode == 1) {
								mode = 12;
								player.frameIndex = 0;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
						} else if (mode == 0) {
							mode = 3;
							player.frameIndex = 0;
							playerMovingLeft = true;
							playerMovingRight = false;
						}
						break;
					case KEY_DOWN: case KEY_8:
						if (mode == 0) {
							mode = 1;
							player.frameIndex = 0;
						} else if (mode == 11) {
							mode = 12;
							player.frameIndex = 0;
						}
						break;
					case KEY_UP: case KEY_2:
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							playerMovingLeft = false;
							playerMovingRight = false;
						}
						break;
					case KEY_HASH:
						// Double tap: the first press sets keyHashArmed and restarts keyHashTapTimer. Only
						// a press made while keyHashArmed is still set goes further. Both flags are
						// cleared only when the move fires, so a press that finds mode not 0 stays
						// armed.
						if (!keyHashArmed) keyHashTapTimer = 0;
						if (keyHashArmed) keyHashDoubleTapped = true;
						keyHashArmed = true;
						if (keyHashArmed && keyHashDoubleTapped) {
							// The gauge must be exactly 68, the value in column 3 of gaugeCosts,
							// and the move empties it.
							if (playerGauge == 68 && mode == 0) {
								playerGauge = 0;
								player.frameIndex = 0;
								mode = 25;
								keyHashArmed = false;
								keyHashDoubleTapped = false;
							}
						}
						break;
					// Holding * enters mode 23 for playerRole 1 or 3, and releasing it ends that
					// mode.
					case KEY_STAR:
						if (playerRole == ROLE_SHIMING || playerRole == ROLE_LING) {
							if (mode == 0) {
								player.frameIndex = 0;
								mode = 23;
							}
						}
						break;
					case KEY_0:
						if (!key0Armed) key0TapTimer = 0;
						if (key0Armed) key0DoubleTapped = true;
						key0Armed = true;
						if (key0Armed && key0DoubleTapped) {
							if (mode == 0) {
								if (playerRole == ROLE_SHIMING) {
									// Row 0 of gaugeCosts belongs to playerRole 1 and row 1 to
									// playerRole 3. Returning here leaves key0Armed and
									// key0DoubleTapped set, so the next press repeats the check.
									if (playerGauge < gaugeCosts[0][1]) {
										return;
									} else {
										spendGauge(0, 1, true);
									}
								} else if (playerRole == ROLE_LING) {
									if (playerGauge < gaugeCosts[1][1]) {
										return;
									} else {
										spendGauge(1, 1, true);
									}
								}
								player.frameIndex = 0;
								mode = 16;
								if (playerRole == ROLE_ZHANGFEI) {
									if (facingRight) {
										// For playerRole 0 the move sets the same flag as
										// the arrow on the facing side: facing right sets
										// playerMovingRight.
										playerMovingRight = true;
									} else {
										playerMovingLeft = true;
									}
								} else {
									playerMovingLeft = false;
									playerMovingRight = false;
								}
								key0Armed = false;
								key0DoubleTapped = false;
							}
						}
						break;
					case KEY_1:
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							playerMovingLeft = true;
							playerMovingRight = false;
						}
						break;
					case KEY_3:
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							playerMovingRight = true;
							playerMovingLeft = false;
						}
						break;
					case KEY_7:
						if (!key7Armed) key7TapTimer = 0;
						if (key7Armed) key7DoubleTapped = true;
						key7Armed = true;
						if (key7Armed && key7DoubleTapped) {
							if (playerRole == ROLE_SHIMING) {
								// Column 0 is a strict comparison: with a threshold of 7, a gauge
								// of exactly 7 is not enough. While playerShimingShotActive is set, a second use
								// is refused.
								if (mode == 0 && !playerShimingShotActive && playerGauge > gaugeCosts[0][0]) {
									spendGauge(0, 0, true);
									player.frameIndex = 0;
									mode = 15;
									playerShimingShotActive = true;

									playerShimingShotFlyingRight = facingRight;
									if (playerShimingShotFlyingRight) {
										playerShimingShotX = playerX;
									} else {
										// With playerX 100, playerShimingShotX is 100 when facing right and
										// 80 when facing left.
										playerShimingShotX = playerX - 20;
									}
									key7Armed = false;
									key7DoubleTapped = false;
								}
							} else if (playerRole == ROLE_LING) {
								if (mode == 0 && !playerLingShotFlyingRight && !playerLingShotFlyingLeft && playerGauge > gaugeCosts[1][0]) {
									spendGauge(1, 0, true);
									player.frameIndex = 0;
									mode = 15;
									key7Armed = false;
									key7DoubleTapped = false;

									if (facingRight) {
										playerLingShotX = playerX;
										playerLingShotFlyingRight = true;
										playerLingShotFlyingLeft = false;
									} else {
										// Same placement with a 32-pixel offset. playerLingShotFlyingRight and
										// playerLingShotFlyingLeft record which side was used and are never both
										// set here. Either flag blocks a new use.
										playerLingShotX = playerX - 32;
										playerLingShotFlyingLeft = true;
										playerLingShotFlyingRight = false;
									}
								}
							} else if (playerRole == ROLE_ZHANGFEI || playerRole == ROLE_MO) {
								if (mode == 0) {
									player.frameIndex = 0;
									mode = 15;
									key7Armed = false;
									key7DoubleTapped = false;
									playerMovingLeft = false;
									playerMovingRight = false;
								}
							}
						}
						break;
					case KEY_9:
						if (!key9Armed) key9TapTimer = 0;
						if (key9Armed) key9DoubleTapped = true;
						key9Armed = true;
						if (key9Armed && key9DoubleTapped) {
							if (mode == 0) {
								if (playerRole == ROLE_SHIMING) {
									if (playerGauge < gaugeCosts[0][2]) {
										return;
									} else {
										spendGauge(0, 2, true);
									}
								} else if (playerRole == ROLE_LING) {
									if (playerGauge < gaugeCosts[1][2]) {
										return;
									} else {
										spendGauge(1, 2, true);
									}
								}
								player.frameIndex = 0;
								mode = 17;
								playerMovingLeft = false;
								playerMovingRight = false;
								key9Armed = false;
								key9DoubleTapped = false;
							}
						}
						break;
				}
			}
			}
			}
		} else if (gameState == 7) {
			switch (keyCode) {
				case KEY_RIGHT_SOFT:
					gameState = 2;
					// Rebasing startTime stops the clock from counting the pause. With 42 elapsed
					// seconds, startTime becomes now minus 42000 ms.
					startTime = System.currentTimeMillis() - 1000L * elapsedSeconds;

					// keyReleased ignores state 7, so arrows released during the pause are settled
					// here from Flags. This uses the same rules keyReleased applies in states 2
					// and 10.
					if (!Flags.leftPressed) {
						if (mode == 11) {
							player.frameIndex = 0;
							mode = 0;
						}
						if (mode == 12) {
							if (Flags.downPressed) {
								player.frameIndex = 0;
								mode = 1;
							} else {
								player.frameIndex = 0;
								mode = 0;
							}
						}
						if (mode == 3) {
							player.frameIndex = 0;
							mode = 0;
							playerMovingLeft = false;
						}
					}
					if (!Flags.rightPressed) {
						if (mode == 11) {
							player.frameIndex = 0;
							mode = 0;
						}
						if (mode == 12) {
							if (Flags.downPressed) {
								player.frameIndex = 0;
								mode = 1;
							} else {
								player.frameIndex = 0;
								mode = 0;
							}
						}
						if (mode == 3) {
							player.frameIndex = 0;
							mode = 0;
							playerMovingRight = false;
						}
					}
					if (!Flags.downPressed) {
						if (mode == 1) mode = 0;
						else if (mode == 12) mode = 11;
					}
					break;

				case KEY_LEFT_SOFT:
					// Only pauseMenuIndex 1 acts here, switching to state 4 and clearing the match's wins.
					// The other entries do nothing.
					if (pauseMenuIndex == 0) {
					} else if (pauseMenuIndex == 1) {
						gameState = 4;
						playerRoundWins = 0;
						opponentRoundWins = 0;
					} else if (pauseMenuIndex == 2) {
					} else if (pauseMenuIndex == 3) {
					}
					break;


				case KEY_DOWN: case KEY_8:
					// pauseMenuIndex wraps around within 0..3.
					if (++pauseMenuIndex > 3) pauseMenuIndex = 0;
					break;

				case KEY_UP: case KEY_2:
					if (--pauseMenuIndex < 0) pauseMenuIndex = 3;
					break;
			}
		} else if (gameState == 10) {
			// State 10 takes the same moves as state 2 but without the input guards. '0' and '9'
			// skip the threshold check, nothing calls spendGauge, and '#' does not empty the
			// gauge. The left soft key returns to state 2 through resetRound.
			switch (keyCode) {
				case KEY_LEFT_SOFT:
					gameState = 2;
					resetRound();
					break;

				case KEY_FIRE: case KEY_5:
					if (mode == 0) {
						player.frameIndex = 0;
						mode = 4;
						playerMovingLeft = false;
						playerMovingRight = false;
					} else if (mode == 1) {
						player.frameIndex = 0;
						mode = 5;
						playerMovingLeft = false;
						playerMovingRight = false;
					} else if (mode == 2) {
						mode = 6;
					}
					break;
				case KEY_RIGHT: case KEY_6:
					if (!facingRight) {
						if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
							|| actionState == 22 || actionState == 24) {
							if (mode == 0) {
								mode = 3;
								player.frameIndex = 0;
								playerMovingRight = true;
								playerMovingLeft = false;
							}
						} else if (mode == 0 || mode == 3) {
							mode = 11;
							player.frameIndex = 0;
							playerMovingLeft = false;
							playerMovingRight = false;
						}
						if (mode == 1) {
							mode = 12;
							player.frameIndex = 0;
							playerMovingLeft = false;
							playerMovingRight = false;
						}
					}
					if (mode == 0) {
						mode = 3;
						player.frameIndex = 0;
						playerMovingRight = true;
						playerMovingLeft = false;
					}
					break;
				case KEY_LEFT: case KEY_4:
					if (facingRight) {
						if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
							|| actionState == 22 || actionState == 24) {
							if (mode == 0) {
								mode = 3;
								player.frameIndex = 0;
								playerMovingLeft = true;
								playerMovingRight = false;
							}
						} else if (mode == 0 || mode == 3) {
							mode = 11;
							player.frameIndex = 0;
							playerMovingLeft = false;
							playerMovingRight = false;
						}
						if (mode == 1) {
							mode = 12;
							player.frameIndex = 0;
							playerMovingLeft = false;
							playerMovingRight = false;
						}
					} else if (mode == 0) {
						mode = 3;
						player.frameIndex = 0;
						playerMovingLeft = true;
						playerMovingRight = false;
					}
					break;
				case KEY_DOWN: case KEY_8:
					if (mode == 0) {
						mode = 1;
						player.frameIndex = 0;
					} else if (mode == 11) {
						mode = 12;
						player.frameIndex = 0;
					}
					break;
				case KEY_UP: case KEY_2:
					if (mode == 0) {
						player.frameIndex = 0;
						mode = 2;
						playerMovingLeft = false;
						playerMovingRight = false;
					}
					break;
				case KEY_HASH:
					if (!keyHashArmed) keyHashTapTimer = 0;
					if (keyHashArmed) keyHashDoubleTapped = true;
					keyHashArmed = true;
					if (keyHashArmed && keyHashDoubleTapped) {
						if (playerGauge == 68 && mode == 0) {
							player.frameIndex = 0;
							mode = 25;
							keyHashArmed = false;
							keyHashDoubleTapped = false;
						}
					}
					break;
				case KEY_STAR:
					if (playerRole == ROLE_SHIMING || playerRole == ROLE_LING) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 23;
						}
					}
					break;
				case KEY_0:
					if (!key0Armed) key0TapTimer = 0;
					if (key0Armed) key0DoubleTapped = true;
					key0Armed = true;
					if (key0Armed && key0DoubleTapped) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 16;
							if (playerRole == ROLE_ZHANGFEI) {
								if (facingRight) {
									playerMovingRight = true;
								} else {
									playerMovingLeft = true;
								}
							} else {
								playerMovingLeft = false;
								playerMovingRight = false;
							}
							key0Armed = false;
							key0DoubleTapped = false;
						}
					}
					break;
				case KEY_7:
					if (!key7Armed) key7TapTimer = 0;
					if (key7Armed) key7DoubleTapped = true;
					key7Armed = true;
					if (key7Armed && key7DoubleTapped) {
						if (playerRole == ROLE_SHIMING) {
							if (mode == 0 && !playerShimingShotActive && playerGauge > gaugeCosts[0][0]) {
								player.frameIndex = 0;
								mode = 15;
								playerShimingShotActive = true;
								playerShimingShotFlyingRight = facingRight;
								if (playerShimingShotFlyingRight) {
									playerShimingShotX = playerX;
								} else {
									playerShimingShotX = playerX - 20;
								}
								key7Armed = false;
								key7DoubleTapped = false;
							}
						} else if (playerRole == ROLE_LING) {
							if (mode == 0 && !playerLingShotFlyingRight && !playerLingShotFlyingLeft && playerGauge > gaugeCosts[1][0]) {
								player.frameIndex = 0;
								mode = 15;
								key7Armed = false;
								key7DoubleTapped = false;
								if (facingRight) {
									playerLingShotX = playerX;
									playerLingShotFlyingRight = true;
									playerLingShotFlyingLeft = false;
								} else {
									playerLingShotX = playerX - 32;
									playerLingShotFlyingLeft = true;
									playerLingShotFlyingRight = false;
								}
							}
						} else if (playerRole == ROLE_ZHANGFEI || playerRole == ROLE_MO) {
							if (mode == 0) {
								player.frameIndex = 0;
								mode = 15;
								key7Armed = false;
								key7DoubleTapped = false;
								playerMovingLeft = false;
								playerMovingRight = false;
							}
						}
					}
					break;
				case KEY_9:
					if (!key9Armed) key9TapTimer = 0;
					if (key9Armed) key9DoubleTapped = true;
					key9Armed = true;
					if (key9Armed && key9DoubleTapped) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 17;
							playerMovingLeft = false;
							playerMovingRight = false;
							key9Armed = false;
							key9DoubleTapped = false;
						}
					}
					break;
			}
		}
	}


	public void keyReleased(int keyCode) {
		// Any release clears pressedKeyCode, even if another key is still held.
		pressedKeyCode = 0;
		switch (keyCode) {
			case KEY_RIGHT: case KEY_6:
				Flags.rightPressed = false;
				break;

			case KEY_LEFT: case KEY_4:
				Flags.leftPressed = false;
				break;

			case KEY_DOWN: case KEY_8:
				Flags.downPressed = false;
				break;

			case KEY_UP: case KEY_2:
				Flags.upPressed = false;
				break;
		}
		// Releases affect movement and mode only in states 2, 5 (the K.O. flash) and 10. Releases
		// in other states are picked up only by the pause resume.
		if (gameState == 2 || gameState == 5 || gameState == 10) {
			switch (keyCode) {
				case KEY_LEFT: case KEY_4:
					if (mode == 11) {
						player.frameIndex = 0;
						mode = 0;
					}
					if (mode == 12) {
						if (Flags.downPressed) {
							player.frameIndex = 0;
							mode = 1;
						} else {
							player.frameIndex = 0;
							mode = 0;
						}
					}
					if (mode == 3) {
						player.frameIndex = 0;
						mode = 0;
						playerMovingLeft = false;
					}
					break;
				case KEY_RIGHT: case KEY_6:
					if (mode == 11) {
						player.frameIndex = 0;
						mode = 0;
					}
					if (mode == 12) {
						if (Flags.downPressed) {
							player.frameIndex = 0;
							mode = 1;
						} else {
							player.frameIndex = 0;
							mode = 0;
						}
					}
					if (mode == 3) {
						player.frameIndex = 0;
						mode = 0;
						playerMovingRight = false;
					}
					break;
				case KEY_DOWN: case KEY_8:
					// Undoes the down key: mode 1 returns to 0 and mode 12 returns to 11.
					if (mode == 1) mode = 0;
					else if (mode == 12) mode = 11;
					break;
				case KEY_STAR:
					if (playerRole == ROLE_SHIMING || playerRole == ROLE_LING) {
						if (mode == 23) {
							player.frameIndex = 0;
							mode = 0;
						}
					}
					break;
				case KEY_FIRE: case KEY_5:
					Flags.firePressed = false;
					break;
			}
		}
	}


	// Fills a rectangle with a translucent colour: the RGB value is reduced to 4-4-4 bits and drawn as ARGB4444 rows.
	private void fillTranslucentRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

		// Each channel keeps only its top 4 bits. For example, 0xFF8040 becomes 0xF84 (red 0xF,
		// green 0x8, blue 0x4). Alpha is then added above these as the highest nibble.
		short rgb444 = (short)((color & 0xFF0000) >> 20 << 8 | (color & 0xFF00) >> 12 << 4 | (color & 0xFF) >> 4);

		short[] rowPixels = new short[width];
		for (int i = 0; i < width; i++) {
			// alpha must be in 0..15. A larger value overflows the 16-bit pixel, and the short
			// cast drops the extra bits.
			rowPixels[i] = (short)((alpha << 12) + rgb444);
		}

		for (int j = 0; j < height; j++) {
			// The same one-row buffer is drawn once per row, so a height of zero draws nothing.
			directGraphics.drawPixels(rowPixels, true, 0, height, x, y + j, width, 1, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		}


		rowPixels = null;
	}

	void fillColorRect(int x, int y, int width, int height, int color) {
		screenGraphics.setColor(color);

		// The clip is left at this rectangle, so later drawing is limited to it until the clip is
		// set again.
		screenGraphics.setClip(x, y, width, height);
		screenGraphics.fillRect(x, y, width, height);
	}

	public void drawImageOffset(int x, int y, int width, int height, int srcX, int srcY, Image image) {
		screenGraphics.setClip(x, y, width, height);
		// The clip limits drawing to a width by height window. Shifting the image by (srcX, srcY)
		// shows its sub-region starting at (srcX, srcY). The clip stays set afterwards.
		screenGraphics.drawImage(image, x - srcX, y - srcY, 0);
	}

	public void drawImageOffsetMirrored(int x, int y, int width, int height, int srcX, int srcY, Image image) {
		screenGraphics.setClip(x, y, width, height);
		// The image is drawn mirrored. The x position
		// is chosen so that source columns srcX..srcX+width-1 still fill the clip, as in
		// drawImageOffset. For example, a 100-wide image with x 10, width 20 and srcX 30 lands at x
		// -40, and the clip 10..29 shows source columns 49 down to 30.
		DirectUtils.getDirectGraphics(screenGraphics).drawImage(image, x + width - image.getWidth() + srcX, y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
	}

	public void run() {
		long frameStart;
		while(true)
		{
			frameStart = System.currentTimeMillis();
			repaint();
			idleTicks++;
			// After more than 1500 frames (at least about 180 s at the 120 ms pace), state 15 is
			// set and level 1 is saved. idleTicks is not reset here, so this repeats on every
			// later frame.
			if(idleTicks > 1500L)
			{
				gameState = 15;
				savedLevel = 1;
				// Opening first gives deleteRecordStore in saveProgress a non-null handle.
				openRecordStore();
				try
				{
					saveProgress();
				}
				catch(Exception exception1)
				{
					exception1.printStackTrace();
				}
			}
			long frameTime = System.currentTimeMillis() - frameStart;
			// Each frame is padded out to 120 ms, about 8 frames per second. A frame that runs
			// longer starts the next one at once.
			if(frameTime < 120L)
			{
				try
				{
					Thread.yield();
					Thread.sleep(120L - frameTime);
				}
				catch(InterruptedException e)
				{
					System.out.println((new StringBuffer()).append("run e:").append(e).toString());
				}
			}
		}
	}

	public void deleteRecordStore() {
		try {
			// Deletion is attempted only after a handle has been opened. Any failure is printed
			// and otherwise ignored.
			if (recordStore != null)
				RecordStore.deleteRecordStore("DEMON");
		} catch (Exception recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}

	private void openRecordStore() {
		try {
			recordStore = RecordStore.openRecordStore("DEMON", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}


	/**
	 * Writes savedLevel as the record of the "DEMON" store. RMS exceptions reach the caller.
	 */
	public void saveProgress() throws Exception {

		// loadProgress reads record ID 1, so the store is replaced here rather than appended to.
		deleteRecordStore();
		openRecordStore();
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		// The record is a single 4-byte big-endian int.
		dataoutputstream.writeInt(savedLevel);
		byte data[] = bytearrayoutputstream.toByteArray();
		bytearrayoutputstream.close();
		dataoutputstream.close();
		recordStore.addRecord(data, 0, data.length);
		// After closing, recordStore is still non-null but no longer usable until reopened.
		recordStore.closeRecordStore();
	}


	/**
	 * Reads savedLevel back from record 1. Returns 0 on success and -1 on any failure.
	 */
	public int loadProgress() {
		openRecordStore();
		try {
			// Any failure, such as no store, no record 1 or fewer than 4 bytes, returns -1 and
			// leaves savedLevel unchanged.
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			savedLevel = datainputstream.readInt();
			bytearrayinputstream.close();
			datainputstream.close();
			// The store is closed only on success; the failure path leaves it open.
			recordStore.closeRecordStore();
		} catch (Exception recordstoreexception) {
			return -1;
		}
		return 0;
	}

}
