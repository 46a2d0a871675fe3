import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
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
	int keyCode2;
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
	 * The digit constants hold the character codes of the keypad keys ('1' is 49), whatever their
	 * names suggest.
	 */
	static final int MODE_RESTART = '1';
	static final int MODE_EXIT = '2';
	static final int KEY_3 = '3';
	static final int KEY_4 = '4';
	static final int ACTOR_WIDTH = '5';
	static final int KEY_6 = '6';
	static final int KEY_7 = '7';
	static final int blockSize = '8';
	static final int KEY_9 = '9';
	static final int KEY_STAR = '*';
	static final int KEY_0 = '0';
	static final int KEY_HASH = '#';
	public int gameState = -1;
	public long idleTicks;
	public long startTime;
	public long elapsedSeconds;
	public boolean demoMode;
	public int menuChoice;
	public int leftPlayer;
	public int mode2;
	/**
	 * These four values index roleNames: 0 "zhangfei", 1 "shiming", 2 "mo", 3 "ling".
	 * loadGameImages compares leftPlayer and mode2 against them as roles.
	 */
	static final int ROLE_ZHANGFEI = 0;
	static final int STEP_MODE = 1;
	static final int keyRepeatCode = 2;
	static final int ROLE_LING = 3;

	int moveStep = 8;
	int keyCode = -100;
	int shadowBaseY = 0;
	int playerX;
	int playerY = 198;
	int targetX;
	int opponentY = 198;
	int mode;
	int actionState;
	boolean leftJumping;
	boolean rightJumping;
	boolean leftDefending;
	boolean rightDefending;
	boolean facingRight = true;
	boolean facingLeft;
	int leftKnockback;
	int rightKnockback;

	int counter2;
	int counter;
	int leftGauge;
	int extraOffset;
	int[][] damageTable = {{2, 5, 6, 9, 5},
			{3, 6, 11, 9, 3},
			{2, 5, 6, 9, 24},
			{3, 6, 9, 12, 36},
			{0, 2, 2, 2, 4}
	};
	int[][] thresholds = {{7, 10, 12, 68},
			{6, 10, 9, 68}
	};
	boolean busy;

	boolean isPlayer2Active;
	int screenTimer;
	int pauseTimer;

	int leftWins;
	int rightWins;
	Thread gameThread;
	SpriteRenderer player;
	SpriteRenderer leftFighter;

	int blinkTimer1;
	int blinkTimer2;
	int blinkTimer3;
	int blinkTimer4;
	boolean blink1On;

	boolean blink2On;

	boolean blink3On;

	boolean blink4On;

	boolean filterToggle;
	boolean blinkPaused;
	boolean menuVisible;
	boolean soundEnabled;
	int menuIndex;
	Image splashImageA;
	Image splashImageB;
	int splashTimer;
	Image frameImage1;
	Image frameImage2;
	Image frameImage3;

	Image frameImage4;
	Image barSheet;
	Image buttonSheet;
	Image iconSheet;
	Image cardSheet;
	Image tileSheet;
	int scrollX;
	int scrollY;
	int animFrame;

	int frameDelay;
	int animFrames;
	int stepTimer;

	int fxTimer;

	int fxCounter;
	int hitCounter;
	int slideOffset;

	int countdownA = -SCREEN_HEIGHT;

	int countdownB = -SCREEN_HEIGHT;

	int countdownC = -SCREEN_HEIGHT;

	int countdownD = -SCREEN_HEIGHT;
	Image background;
	Image ballImage;
	Image arrowImage;
	Image arrowImage2;
	Image cursorImage;
	Image hintImage;
	Image selectImage;
	Image altSelectImage;
	int hitPause;
	int hitPauseB;
	boolean gameOver;

	int introX = -120;
	int dropStep;
	int dropPhase = 3;
	boolean dropping;
	int[] dropOffsets = { -20, -10, -5, 5, 10, 20, -10, -5, 5, 10, -5, -2, 2, 5, -2, 2 };

	int hintX;

	int hintY;
	int bannerY;

	boolean leftArrowPressed;

	boolean rightArrowPressed;
	Image smallIcon;
	Image dotImage;
	int dotFrame;
	int fadeStep;
	Image backgroundImage;
	Image digitImage;
	Image timeOverImage;
	Image tgImage;
	Image menuBackImage;
	Image menuWordImage;
	int choice2;
	Image targetMarker;
	Image titleImage;
	Image koImage;
	Image characterImage;
	Image characterImage2;

	Image tileImage;

	Image characterImage3;
	Image backImage;
	Image flashImage;
	Image barImage;
	Image faceImage;
	Image buttonImageA;
	Image buttonImageB;
	Image buttonImageC;
	Image buttonImageD;
	Image spriteImage;
	Image bigEffect;
	Image smallEffect;

	boolean started;

	boolean leftActive;

	int bigLeftFrame;
	int bigRightFrame;

	boolean actionStarted2;

	boolean attackStarted;
	int actionTimer;
	int rightTimer;
	int offset;

	boolean attachedA;

	boolean attachedB;
	int attachedY;
	int rightFrame;

	boolean bouncedRight;

	boolean bouncedLeft;
	int hitCount;

	boolean blockUp;

	boolean bridgeFlipped;

	boolean airborne;
	int bridgeX;
	int bridgeTimer;
	int attackFrame;
	int jumpHeight;

	boolean airborne2;

	boolean bossFacesLeft;

	boolean hovering;
	int bossX;
	int jumpTimer;
	int choice;
	int animTimer;
	int textIndex;
	int textOffsetX;
	/**
	 * Read in pairs by paintSpecialMove at (mode2 - 1) * 6 + textIndex * 2 and the entry after it.
	 * With 18 entries, mode2 must be 1..3 and textIndex 0..2. For example, mode2 2 and textIndex 1
	 * give entries 8 and 9.
	 */
	String[] hintTexts = { "妖人！尝尝我拳头的怒吼吧！", "不自量力……", "哈哈哈，有了我张飞，天下妖魔谁还敢猖狂？",
			"啊……我的梦想……竟然毁在这个傻小子手上……", "臭妖怪！我还会再来的！", "不堪一击……", "长得帅不代表有本事，打boss还得我来！", "少废话，接招吧！",
			"能耐就那么一点，还装什么酷？", "……", "你给我等着！", "不过如此，我看你这个主角还是让我当算了。", "女孩子家别打打杀杀的，保持点形象！",
			"看见肉包子就走不动路的人，还想斩妖除魔？", "哈哈，你就等着我打遍天下无敌手的好消息吧！", "唉，你自求多福吧。", "肉包子没吃够，下次吃够了再让你瞧瞧我的厉害！",
			"你怎么不得意了？" };
	String[] roleNames = { "zhangfei", "shiming", "mo", "ling" };
	int trialTimer;
	int frame2;
	int textWobble;
	int actionCounter;
	int flashCount;
	int animA2;
	int blinkA;
	int blinkB;
	boolean resultShown;
	boolean alive = true;
	int animA = 88;
	int roundIndex;
	int fightTimer;

	int[] rowOffsets = { 48, 28, 38, 58 };

	int leftTotalDamage = 0;

	int rightTotalDamage = 0;

	boolean drawnShadowFlag;

	boolean downHeld;

	int idleCounter;

	boolean leftFull;

	boolean rightFull;
	int leftFrame;
	int rightFrame2;
	int roundTimer;

	boolean actionActive;

	boolean actionStarted;

	int pendingAttack;

	/**
	 * hitOffsetsX, hitOffsetsY, hitWidths and hitSrcX are parallel, with three entries each; keep
	 * their lengths equal.
	 */
	int[] hitOffsetsX = { 0, -3, -4 };

	int[] hitOffsetsY = { 0, -1, -4 };
	int[] hitWidths = { 33, 37, 38 };

	int[] hitSrcX = { 0, 0, 37 };
	int[] bounceOffsets = { -8, -16, -20, -16, -8, -3 };

	int leftStance;
	int playerHitFrame;
	int bonus;

	int playerHitIndex;

	boolean bridgeActive;

	boolean dropActive;
	int[] rowCounts = null;
	int savedLevel;
	RecordStore recordStore;
	int[] scores;
	int dropStage;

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
	 * Call this only after leftPlayer and mode2 hold 0..3, because both index roleNames.
	 */
	private void initGame() {

		roundIndex = 0;

		player = new SpriteRenderer();

		leftFighter = new SpriteRenderer();

		player.loadLevel(roleNames[leftPlayer]);

		player.loadImage(roleNames[leftPlayer]);

		leftFighter.loadLevel(roleNames[mode2]);

		leftFighter.loadImage(roleNames[mode2]);

		// Must come after the renderers are created, because resetRound writes player.frameIndex
		// and leftFighter.frameIndex.
		resetRound();
	}

	private void resetRound() {

		demoMode = false;

		animA2 = 0;

		busy = false;

		isPlayer2Active = false;

		elapsedSeconds = 0L;

		screenTimer = 0;

		pauseTimer = 0;

		// -88 matches none of the key constants.
		keyCode = -88;

		// 56 and 120 sum to 176, so both fighters start 32 px either side of the screen centre at
		// x 88.
		playerX = 56;

		playerY = 198;

		targetX = 120;

		opponentY = 198;

		counter2 = 62;

		counter = 62;

		// Roles 1 and 3 start with the gauge at 68. These are the same roles whose help screen
		// lists the * charge key. An index outside 0..3 keeps the previous round's value.
		switch (leftPlayer) {
		case 0:
			leftGauge = 0;
			break;
		case 1:
			leftGauge = 68;
			break;
		case 2:
			leftGauge = 0;
			break;
		case 3:
			leftGauge = 68;
			break;
		default:
			break;
		}

		switch (mode2) {
		case 0:
			extraOffset = 0;
			break;
		case 1:
			extraOffset = 68;
			break;
		case 2:
			extraOffset = 0;
			break;
		case 3:
			extraOffset = 68;
			break;
		default:
			break;
		}

		mode = 0;

		player.frameIndex = 0;

		actionState = 0;

		leftFighter.frameIndex = 0;

		blockUp = false;

		airborne2 = false;

		attachedA = false;

		attachedB = false;

		bouncedRight = false;

		bouncedLeft = false;

		alive = true;
	}

	/**
	 * Each loader stops at the first missing file. The images after it keep their earlier value,
	 * which is null if they were never loaded.
	 */
	private void loadLogoImages() {

		try {

			splashImageA = Image.createImage("/images/falsh/logo0.png");

			splashImageB = Image.createImage("/images/falsh/logo1.png");

			barSheet = Image.createImage("/images/falsh/sunny1.png");

			buttonSheet = Image.createImage("/images/falsh/sunny2.png");

			iconSheet = Image.createImage("/images/falsh/sunny3.png");

			cardSheet = Image.createImage("/images/falsh/sunny4.png");

			tileSheet = Image.createImage("/images/falsh/name.png");

		} catch (IOException e) {
		}
	}

	/**
	 * splashImageA and splashImageB are not cleared here.
	 */
	private void releaseLogoImages() {

		barSheet = null;

		buttonSheet = null;

		iconSheet = null;

		cardSheet = null;

		tileSheet = null;
	}

	private void loadBigHeadImages() {

		try {

			frameImage1 = Image.createImage("/images/falsh/bighead1.png");

			frameImage2 = Image.createImage("/images/falsh/bighead2.png");

			frameImage3 = Image.createImage("/images/falsh/bighead3.png");

			frameImage4 = Image.createImage("/images/falsh/bighead4.png");

		} catch (IOException e) {
		}
	}

	private void loadHeadImages() {

		try {

			buttonImageA = Image.createImage("/images/head/z.png");

			buttonImageB = Image.createImage("/images/head/s.png");

			buttonImageC = Image.createImage("/images/head/m.png");

			buttonImageD = Image.createImage("/images/head/l.png");

		} catch (IOException e) {
		}
	}

	private void releaseHeadImages() {

		buttonImageA = null;

		buttonImageB = null;

		buttonImageC = null;

		buttonImageD = null;
	}

	private void releaseBigHeadImages() {

		frameImage1 = null;

		frameImage2 = null;

		frameImage3 = null;

		frameImage4 = null;
	}

	private void loadMenuImages() {

		try {

			background = Image.createImage("/images/menu/menuback.png");

			ballImage = Image.createImage("/images/menu/menulogo.png");

			arrowImage = Image.createImage("/images/menu/menuword.png");

			arrowImage2 = Image.createImage("/images/menu/menusign.png");

			smallIcon = Image.createImage("/images/menu/dui.png");

			dotImage = Image.createImage("/images/menu/fire.png");

			cursorImage = Image.createImage("/images/menu/c1.png");

			hintImage = Image.createImage("/images/menu/c0.png");

			selectImage = Image.createImage("/images/menu/p1.png");

			altSelectImage = Image.createImage("/images/menu/p0.png");

		} catch (IOException ioException) {
		}
	}

	private void releaseMenuImages() {

		background = null;

		ballImage = null;

		arrowImage = null;

		arrowImage2 = null;

		smallIcon = null;

		dotImage = null;

		cursorImage = null;

		hintImage = null;

		selectImage = null;

		altSelectImage = null;
	}

	private void loadWinImages() {

		try {

			characterImage = Image.createImage("/images/game/zhangfeiwin.png");

			characterImage2 = Image.createImage("/images/game/shimingwin.png");

			tileImage = Image.createImage("/images/game/mowin.png");

			characterImage3 = Image.createImage("/images/game/lingwin.png");

		} catch (IOException e) {
		}
	}

	private void releaseWinImages() {

		characterImage = null;

		characterImage2 = null;

		tileImage = null;

		characterImage3 = null;
	}

	/**
	 * Images for roles not in this fight are not loaded. backImage and flashImage keep their
	 * previous value, which is null after releaseGameImages.
	 */
	private void loadGameImages() {

		try {

			if (mode2 == ROLE_ZHANGFEI || mode2 == ROLE_LING) {

				spriteImage = Image.createImage("/images/game/back0.png");

			} else if (mode2 == STEP_MODE) {

				spriteImage = Image.createImage("/images/game/back1.png");

			} else if (mode2 == keyRepeatCode) {

				spriteImage = Image.createImage("/images/game/back2.png");

			}

			if (leftPlayer == STEP_MODE || mode2 == STEP_MODE) {

				backImage = Image.createImage("/images/game/shiminghit.png");

			}

			if (leftPlayer == ROLE_LING || mode2 == ROLE_LING) {

				flashImage = Image.createImage("/images/game/linghit.png");

			}

			targetMarker = Image.createImage("/images/game/shadow.png");

			barImage = Image.createImage("/images/game/manblood.png");

			faceImage = Image.createImage("/images/game/word.png");

			bigEffect = Image.createImage("/images/game/da1.png");

			smallEffect = Image.createImage("/images/game/da2.png");

			titleImage = Image.createImage("/images/game/window.png");

			koImage = Image.createImage("/images/game/ko.png");

			menuBackImage = Image.createImage("/images/game/menu_back.png");

			menuWordImage = Image.createImage("/images/game/menu_word.png");

			digitImage = Image.createImage("/images/game/num.png");

			backgroundImage = Image.createImage("/images/game/winsign.png");

			timeOverImage = Image.createImage("/images/game/timeover.png");

			tgImage = Image.createImage("/images/game/tg.png");

		} catch (IOException e) {
		}
	}

	private void releaseGameImages() {

		spriteImage = null;

		barImage = null;

		faceImage = null;

		backImage = null;

		flashImage = null;

		targetMarker = null;

		bigEffect = null;

		smallEffect = null;

		titleImage = null;

		koImage = null;

		menuBackImage = null;

		menuWordImage = null;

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
			updateSplash();
			break;

		case 1:
			updateMenu();
			break;

		case 2:
			updateShake();
			break;

		case 3:
			updateCutscene();
			// A collection is requested on every frame spent in states 3 and 4.
			System.gc();

			break;

		case 4:
			updateIntro();
			System.gc();
			break;

		case 5:
			paintFlash();
			break;

		case 6:
			updatePauseMenu();
			break;

		case 7:
			paintResult();
			System.out.println(new StringBuffer().append("gametime:").append(elapsedSeconds).toString());
			break;

		case 8:
			paintFight();

			break;

		case 9:
			paintSpecialMove();

			break;

		case 10:
			paintControlHelp();
			break;

		case 15:
			// Unlicensed copy: show the notice for a while, then quit
			trialTimer++;
			
			if(trialTimer > 20){
				start.instance.quit();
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

		targetX = 176;

		facingRight = true;

		playerY = 108;

		leftGauge = 68;

		updateBlinks();

		drawPlayer2();

		updatePlayerState();

		drawPlayerMarker();

		if (leftPlayer == ROLE_LING) {

			updateLeftSwing();

		}

		screenGraphics.setColor(16776960);

		screenGraphics.setClip(0, 0, 176, 208);

		screenGraphics.drawString("双击7连技1", 70, 80, 0);

		screenGraphics.drawString("双击0连技2", 70, 100, 0);

		screenGraphics.drawString("双击9连技3", 70, 120, 0);

		screenGraphics.drawString("双击#超必杀", 70, 140, 0);

		if (leftPlayer == ROLE_LING || leftPlayer == STEP_MODE) {

			screenGraphics.drawString("按*蓄气", 70, 160, 0);

		}

		drawImageOffset(5, 188, 27, 13, 0, 0, tgImage);
	}

	/**
	 * Draw order sets layering. Shadows come first. Role 1's back layer goes before the body and
	 * its front layer after, and the opponent follows the same pattern.
	 */
	private void paintFight() {

		drawShadows();

		if (leftPlayer == 1) {

			drawRightCharacter();

		}

		drawTargets();

		// With isPlayer2Active set, the win pose from the win images is drawn. Otherwise the idle
		// frame is forced each frame.
		if (isPlayer2Active) {

			switch (leftPlayer) {

			case 0:

				if (facingRight) {

					drawImageOffset(playerX - 18, playerY - 48, 36, 48, 0, 0, characterImage);

				} else {

					drawImageRightAligned(playerX - 18, playerY - 48, 36, 48, 0, 0, characterImage);

				}

				break;

			case 1:

				if (facingRight) {

					drawImageOffset(playerX - 27, playerY - 74, 55, 74, 0, 0, characterImage2);

					// A second 55x37 layer is taken from source x 55 and drawn over the top of the
					// first.
					drawImageOffset(playerX - 27, playerY - 74, 55, 37, 55, 0, characterImage2);

				} else {

					drawImageRightAligned(playerX - 27, playerY - 74, 55, 74, 0, 0, characterImage2);

					drawImageRightAligned(playerX - 27, playerY - 74, 55, 37, 55, 0, characterImage2);

				}

				break;

			case 2:

				if (facingRight) {

					drawImageOffset(playerX - 25, playerY - 30, 50, 30, 0, 30, tileImage);

					// The body is two 30-px strips from source row 30, with the second one stacked
					// 30 px higher.
					drawImageOffset(playerX - 25, playerY - 30 - 30, 50, 30, 50, 30, tileImage);

				} else {

					drawImageRightAligned(playerX - 25, playerY - 30, 50, 30, 0, 30, tileImage);

					drawImageRightAligned(playerX - 25, playerY - 30 - 30, 50, 30, 50, 30, tileImage);

				}

				break;

			case 3:

				if (facingRight) {

					drawImageOffset(playerX - 18, playerY - 54, 37, 54, 37, 0, characterImage3);

				} else {

					drawImageRightAligned(playerX - 18, playerY - 54, 37, 54, 37, 0, characterImage3);

				}

				break;

			}

		} else {

			mode = 0;

			player.frameIndex = 0;

			player.draw(0, mode, playerX, playerY, screenGraphics, facingRight);

		}

		if (leftPlayer == 1) {

			drawPlayer();

		}

		if (mode2 == 1) {

			drawLeftCharacter();

		}

		if (busy) {

			switch (mode2) {

			case 0:

				if (facingLeft) {

					drawImageOffset(targetX - 18, opponentY - 48, 36, 48, 0, 0, characterImage);

				} else {

					drawImageRightAligned(targetX - 18, opponentY - 48, 36, 48, 0, 0, characterImage);

				}

				break;

			case 1:

				if (facingLeft) {

					drawImageOffset(targetX - 27, opponentY - 74, 55, 74, 0, 0, characterImage2);

					drawImageOffset(targetX - 27, opponentY - 74, 55, 37, 55, 0, characterImage2);

				} else {

					drawImageRightAligned(targetX - 27, opponentY - 74, 55, 74, 0, 0, characterImage2);

					drawImageRightAligned(targetX - 27, opponentY - 74, 55, 37, 55, 0, characterImage2);

				}

				break;

			case 2:

				if (facingLeft) {

					drawImageOffset(targetX - 25, opponentY - 30, 50, 30, 0, 30, tileImage);

					drawImageOffset(targetX - 25, opponentY - 30 - 30, 50, 30, 50, 30, tileImage);

				} else {

					drawImageRightAligned(targetX - 25, opponentY - 30, 50, 30, 0, 30, tileImage);

					drawImageRightAligned(targetX - 25, opponentY - 30 - 30, 50, 30, 50, 30, tileImage);

				}

				break;

			case 3:

				if (facingLeft) {

					drawImageOffset(targetX - 18, opponentY - 54, 37, 54, 37, 0, characterImage3);

				} else {

					drawImageRightAligned(targetX - 18, opponentY - 54, 37, 54, 37, 0, characterImage3);

				}

				break;

			}

		} else {

			actionState = 0;

			leftFighter.frameIndex = 0;
			leftFighter.draw(0, actionState, targetX, opponentY, screenGraphics, facingLeft);

		}

		if (mode2 == 1) {

			drawOpponent();

		}

		drawHud();

		drawCountdown((int) elapsedSeconds);

		// After 21 frames here the game switches to state 6. roundTimer is only cleared on that
		// switch.
		roundTimer++;

		if (roundTimer > 20) {

			demoMode = false;

			roundTimer = 0;

			gameState = 6;

		}

	}

	private void paintSpecialMove() {

		drawFlash();

		// dotFrame cycles 0, 1, 2, selecting 26-px frames at source x 0, 26 and 52.
		drawImageOffset(75, 85, 26, 37, 26 * dotFrame, 0, dotImage);

		drawImageOffset(78, 104, 20, 19, 0, 0, smallIcon);

		dotFrame++;

		if (dotFrame > 2)

			dotFrame = 0;

		drawImageOffset(0, 20, 52, 60, 0, 0, frameImage1);

		switch (mode2) {

		case 1:

			drawImageOffset(124 + textOffsetX, 128, 52, 60, 0, 0, frameImage2);

			break;

		case 2:

			drawImageOffset(124 + textOffsetX, 128, 52, 60, 0, 0, frameImage3);

			break;

		case 3:

			drawImageOffset(124 + textOffsetX, 128, 52, 60, 0, 0, frameImage4);

			break;

		}

		// This uses animTimer before its increment, so the text is hidden while it is 29..37 and
		// the portrait is moving.
		if (animTimer < 29 || animTimer > 37) {

			drawWrappedText(screenGraphics, hintTexts[(mode2 - 1) * 6 + textIndex * 2], 62, 10, 120, 80, 120, 0x00ffff00);

			drawWrappedText(screenGraphics, hintTexts[(mode2 - 1) * 6 + 1 + textIndex * 2], 10, 123, 120, 80, 120, 0x00ffff00);

		}

		animTimer++;

		if (leftWins >= 2) {

			// The checks run after the increment. Values 30..32 add 60 in total, putting the
			// portrait at 124 + 60 = 184, past the 176-px screen. Values 34..36 bring it back to
			// 124.
			if (animTimer > 29 && animTimer < 33) {

				textOffsetX += 20;

			} else if (animTimer > 33 && animTimer < 37) {

				textOffsetX -= 20;

			}

			// At 33 the portrait is off screen. For mode2 above 1, the next opponent's portrait
			// and lines are swapped in there.
			if (animTimer == 33) {

				if (mode2 == 1) {

					gameState = 4;

					animTimer = 0;

					leftWins = 0;

					rightWins = 0;

				} else {

					mode2--;

					textIndex = 0;
				}

			} else if (animTimer > 66) {

				animTimer = 0;

				leftWins = 0;

				rightWins = 0;

				resultShown = true;
			}

		} else if (animTimer > 30) {

			gameState = 4;

			animTimer = 0;

			leftWins = 0;

			rightWins = 0;

			textOffsetX = 0;

		}

	}

	/**
	 * frame2 grows the pause box over three frames (15x20, 60x70, then 110x120) and then stays at
	 * 2.
	 */
	private void paintResult() {

		drawShadows();

		drawOverlays();

		drawTargets();

		drawScene();

		drawHud();

		drawCountdown((int) elapsedSeconds);

		if (frame2 == 0) {

			drawImageOffset(80, 94, 15, 20, 3, 3, menuBackImage);

			fillColorRect(0, 203, SCREEN_WIDTH, 5, 0);

		} else if (frame2 == 1) {

			drawImageOffset(58, 69, 60, 70, 3, 3, menuBackImage);

			fillColorRect(0, 198, SCREEN_WIDTH, 10, 0);

		} else if (frame2 == 2) {

			drawImageOffset(33, 44, 110, 120, 0, 0, menuBackImage);

			drawImageOffset(33, 44, 110, 120, 0, 0, menuBackImage);

			// The cursor moves 20 px per choice2 over rows 64, 84, 104 and 124, so choice2 is
			// 0..3.
			drawImageOffset(46, 64 + 20 * choice2, 14, 13, 0, 0, menuWordImage);

			drawImageOffset(60, 64, 56, 13, 14, 0, menuWordImage);

			drawImageOffset(60, 84, 42, 13, 70, 0, menuWordImage);

			drawImageOffset(60, 104, 42, 13, 112, 0, menuWordImage);

			drawImageOffset(116, 104, 14, 13, 154, 0, menuWordImage);

			// textWobble toggles between 0 and 1, nudging the two arrows around item 2 by a pixel
			// in opposite directions.
			if (choice2 == 2) {

				textWobble++;

				if (textWobble == 2)

					textWobble = 0;

				drawImageOffset(130 - textWobble, 104, 14, 13, 0, 0, menuWordImage);

				drawImageRightAligned(102 + textWobble, 104, 14, 13, 0, 0, menuWordImage);

			}

			drawImageOffset(60, 124, 28, 13, 182, 0, menuWordImage);

			fillColorRect(0, 188, SCREEN_WIDTH, 20, 0);

			drawImageOffset(0, 191, 28, 13, 210, 0, menuWordImage);

			drawImageOffset(148, 191, 28, 13, 238, 0, menuWordImage);

		}

		if (frame2 < 2)

			frame2++;

	}

	private void paintFlash() {

		// The counter is advanced before the check, so the switch to state 2 comes on the 11th
		// frame. That frame is still drawn.
		screenTimer++;

		if (screenTimer > 10) {

			screenTimer = 0;

			gameState = 2;

		}

		// Alternates red (0xFF0000) and white (0xFFFFFF) each frame.
		if (screenTimer % 2 == 0) {

			fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16711680);

		} else {

			fillColorRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 16777215);

		}

		drawScene();

		drawHud();

		drawCountdown((int) elapsedSeconds);

	}

}
