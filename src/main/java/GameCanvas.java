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
	public boolean demoMode;
	public int menuChoice;
	public int leftPlayer;
	public int mode2;
	/**
	 * These four values index roleNames: 0 "zhangfei", 1 "shiming", 2 "mo", 3 "ling".
	 * loadGameImages compares leftPlayer and mode2 against them as roles.
	 */
	static final int ROLE_ZHANGFEI = 0;
	static final int ROLE_SHIMING = 1;
	static final int ROLE_MO = 2;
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

		// A blow of role 3 that lands as a match ends leaves its effect on, and the next match may
		// not load flashImage.
		dropActive = false;

		bridgeActive = false;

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

			} else if (mode2 == ROLE_SHIMING) {

				spriteImage = Image.createImage("/images/game/back1.png");

			} else if (mode2 == ROLE_MO) {

				spriteImage = Image.createImage("/images/game/back2.png");

			}

			if (leftPlayer == ROLE_SHIMING || mode2 == ROLE_SHIMING) {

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
			updateSplash();
			break;

		case 0:
			drawIntroWipe();
			break;

		case 1:
			updateSlide();
			break;

		case 2:
			runGame();
			break;

		case 3:
			updateCutscene();
			// A collection is requested on every frame spent in states 3 and 4.
			System.gc();

			break;

		case 4:
			updateTransitionOut();
			System.gc();
			break;

		case 5:
			paintFlash();
			break;

		case 6:
			updateRoundEnd();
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

		targetX = 176;

		facingRight = true;

		playerY = 108;

		leftGauge = 68;

		// The unseen opponent's health is kept too, so the demo's shots knock nobody out.
		counter = 62;

		draw_OverlasySurroundings();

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

		if (leftPlayer == ROLE_LING || leftPlayer == ROLE_SHIMING) {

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

		drawMatchAndWins();

		drawbgButton((int) elapsedSeconds);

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

		drawFlashEffect();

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

					textOffsetX = 0;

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

		drawMatchAndWins();

		drawbgButton((int) elapsedSeconds);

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

		drawMatchAndWins();

		drawbgButton((int) elapsedSeconds);

	}

	// Shows the end of a round, then after a pause starts the next round or leaves the match.
	private void updateRoundEnd() {
		drawShadows();
		this.pauseTimer++;
		if (!this.demoMode) {
			if (this.pauseTimer < 2) {
				this.fillColorRect(0, 0, 176, 208, 16711680);
			} else if (this.pauseTimer == 11) {
				this.fillColorRect(0, 0, 176, 208, 16711680);
			}

			this.drawImageOffset(70, 95, 18, 17, 0, 0, this.koImage);
			if (this.pauseTimer > 10) {
				this.drawImageOffset(88, 95, 18, 17, 17, 0, this.koImage);
			}
		}

		if (this.demoMode) {
			if (this.busy) {
				this.mode = 0;
				this.player.frameIndex = 0;
			}

			if (this.isPlayer2Active) {
				this.actionState = 0;
				this.leftFighter.frameIndex = 0;
			}
		} else {
			if (this.busy) {
				this.mode = 26;
				this.player.frameIndex = 7;
			}

			if (this.isPlayer2Active) {
				this.actionState = 26;
				this.leftFighter.frameIndex = 7;
			}
		}

		if (this.leftPlayer == 1) {
			this.drawRightCharacter();
		}

		this.drawTargets();
		if (this.pauseTimer > 20 && this.isPlayer2Active) {
			switch(this.leftPlayer) {
			case 0:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.characterImage);
				} else {
					this.drawImageRightAligned(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.characterImage);
				}
				break;
			case 1:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
					this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.characterImage2);
				} else {
					this.drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
					this.drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.characterImage2);
				}
				break;
			case 2:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.tileImage);
					this.drawImageOffset(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.tileImage);
				} else {
					this.drawImageRightAligned(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.tileImage);
					this.drawImageRightAligned(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.tileImage);
				}
				break;
			case 3:
				if (this.facingRight) {
					this.drawImageOffset(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.characterImage3);
				} else {
					this.drawImageRightAligned(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.characterImage3);
				}
			}
		} else {
			this.player.draw(0, this.mode, this.playerX, this.playerY, this.screenGraphics, this.facingRight);
		}

		if (this.leftPlayer == 1) {
			this.drawPlayer();
		}

		if (this.mode2 == 1) {
			this.drawLeftCharacter();
		}

		if (this.pauseTimer > 20 && this.busy) {
			switch(this.mode2) {
			case 0:
				if (this.facingLeft) {
					this.drawImageOffset(this.targetX - 18, this.opponentY - 48, 36, 48, 0, 0, this.characterImage);
				} else {
					this.drawImageRightAligned(this.targetX - 18, this.opponentY - 48, 36, 48, 0, 0, this.characterImage);
				}
				break;
			case 1:
				if (this.facingLeft) {
					this.drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
					this.drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 37, 55, 0, this.characterImage2);
				} else {
					this.drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
					this.drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 37, 55, 0, this.characterImage2);
				}
				break;
			case 2:
				if (this.facingLeft) {
					this.drawImageOffset(this.targetX - 25, this.opponentY - 30, 50, 30, 0, 30, this.tileImage);
					this.drawImageOffset(this.targetX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.tileImage);
				} else {
					this.drawImageRightAligned(this.targetX - 25, this.opponentY - 30, 50, 30, 0, 30, this.tileImage);
					this.drawImageRightAligned(this.targetX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.tileImage);
				}
				break;
			case 3:
				if (this.facingLeft) {
					this.drawImageOffset(this.targetX - 18, this.opponentY - 54, 37, 54, 37, 0, this.characterImage3);
				} else {
					this.drawImageRightAligned(this.targetX - 18, this.opponentY - 54, 37, 54, 37, 0, this.characterImage3);
				}
			}
		} else {
			this.leftFighter.draw(0, this.actionState, this.targetX, this.opponentY, this.screenGraphics, this.facingLeft);
		}

		if (this.mode2 == 1) {
			this.drawOpponent();
		}

		this.drawMatchAndWins();
		this.drawbgButton((int)this.elapsedSeconds);
		if (this.pauseTimer > 30) {
			switch(this.menuChoice) {
			case '\u0001':
				if (this.roundIndex == 2) {
					this.releaseGameImages();
					this.player.image = null;
					this.leftFighter.image = null;
					this.loadBigHeadImages();
					this.loadMenuImages();
					this.countdownA = 0;
					if (this.leftWins >= 2) {
						this.textIndex = 1;
					} else {
						this.textIndex = 2;
					}

					this.gameState = 9;
				} else if (this.roundIndex >= 2 || this.leftWins < 2) {
					++this.roundIndex;
					this.gameState = 2;
					this.pauseTimer = 0;
					this.resetRound();
					this.player.frameIndex = 0;
					this.leftFighter.frameIndex = 0;
					this.alive = true;
				} else {
					this.textIndex = 1;
					this.gameState = 9;
					this.releaseGameImages();
					this.player.image = null;
					this.leftFighter.image = null;
					this.loadBigHeadImages();
					this.loadMenuImages();
					this.countdownA = 0;
				}
				break;
			case '\u0002':
				if (this.roundIndex == 2) {
					this.gameState = 4;
					this.leftWins = 0;
					this.rightWins = 0;
				} else {
					++this.roundIndex;
					this.gameState = 2;
					this.pauseTimer = 0;
					this.resetRound();
					this.player.frameIndex = 0;
					this.leftFighter.frameIndex = 0;
					this.alive = true;
				}
			}
		}

	}

	private void updateTransitionOut() {
		this.fadeStep += 8;
		if (this.fadeStep > 10 && this.fadeStep < 20) {
			this.releaseGameImages();
		}

		if (this.fadeStep > 30 && this.fadeStep < 40) {
			this.player.image = null;
			this.leftFighter.image = null;
		}

		if (this.fadeStep > 50 && this.fadeStep < 60) {
			;
		}

		if (this.fadeStep > 70 && this.fadeStep < 80) {
			this.loadBigHeadImages();
		}

		if (this.fadeStep > 80 && this.fadeStep < 90) {
			this.loadMenuImages();
			this.slideOffset = 0;
			this.countdownA = -208;
			this.countdownB = -208;
			this.countdownC = -208;
			this.countdownD = -208;
			this.hitCounter = 0;
		}

		if (this.fadeStep > 100) {
			this.fadeStep = 100;
		}

		this.drawLoading(this.screenGraphics);
		if (this.fadeStep == 100) {
			this.gameState = 1;
			this.fadeStep = 0;
			if (this.menuChoice == 2) {
				this.hitCounter = 2;
				this.countdownB = 0;
				this.slideOffset = -176;
				this.leftPlayer = 0;
				this.mode2 = 0;
			}
		}

	}

	private void updateCutscene() {
		this.fadeStep += 8;
		if (this.fadeStep > 10 && this.fadeStep < 20) {
			this.releaseLogoImages();
		}

		if (this.fadeStep > 30 && this.fadeStep < 40) {
			this.releaseMenuImages();
		}

		if (this.fadeStep > 50 && this.fadeStep < 60) {
			this.releaseBigHeadImages();
		}

		if (this.fadeStep > 70 && this.fadeStep < 80) {
			this.loadGameImages();
		}

		if (this.fadeStep > 80 && this.fadeStep < 90) {
			this.initGame();
		}

		if (this.fadeStep > 100) {
			this.fadeStep = 100;
		}

		this.drawLoading(this.screenGraphics);
		if (this.fadeStep == 100) {
			this.gameState = 10;
			this.fadeStep = 0;
		}

	}

	private void drawLoading(Graphics graphics) {
		this.fillColorRect(0, 0, 176, 208, 0);
		this.fillColorRect(38, 149, 100, 1, 21670);
		this.fillColorRect(38, 147, this.fadeStep, 2, 6737151);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString("读取中... " + this.fadeStep + " %", 40, 160, 0);
	}

	private void updateSplash() {
		this.fillColorRect(0, 0, 176, 208, 16777215);
		++this.splashTimer;
		this.drawImageOffset(0, 0, 176, 208, 0, 0, this.splashImageB);
		if (this.splashTimer > 19) {
			this.gameState = 0;
			this.splashImageB = null;
			this.splashImageA = null;
		}

	}

	private void drawPanelSlide() {
		this.drawImageOffset(176 + this.slideOffset, this.countdownA + 20, 52, 60, 0, 0, this.frameImage1);
		switch(this.mode2) {
		case 1:
			this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage2);
			break;
		case 2:
			this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage3);
			break;
		case 3:
			this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage4);
		}

		this.drawImageOffset(176 + this.slideOffset + 75, this.countdownA + 85, 26, 37, 26 * this.dotFrame, 0, this.dotImage);
		this.drawImageOffset(176 + this.slideOffset + 78, this.countdownA + 94 + 10, 20, 19, 0, 0, this.smallIcon);
		++this.dotFrame;
		if (this.dotFrame > 2) {
			this.dotFrame = 0;
		}

		this.drawWrappedText(this.screenGraphics, this.hintTexts[(this.mode2 - 1) * 6 + this.textIndex * 2], 176 + this.slideOffset + 52 + 10, this.countdownA + 10, 100, 80, 100, 16776960);
		this.drawWrappedText(this.screenGraphics, this.hintTexts[(this.mode2 - 1) * 6 + 1 + this.textIndex * 2], 176 + this.slideOffset + 10, this.countdownA + 123, 100, 80, 100, 16776960);
	}

	private void drawSelectedText(String[] texts, int index, int x, int y) {
		Font font = Font.getFont(64, 0, 8);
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
		graphics.setFont(Font.getFont(0, 0, 8));
		graphics.setColor(color);
		int lineHeight = graphics.getFont().getHeight() + 5;
		int lineStart = 0;
		int startColumn = 0;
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

				graphics.drawString(text.substring(lineStart, endIndex), x, y + lineHeight * lineCount, 4 | 64);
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

	private void drawMenuScreen() {
		this.drawImageOffset(176 + this.slideOffset + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageA);
		this.drawImageOffset(176 + this.slideOffset + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageB);
		this.drawImageOffset(176 + this.slideOffset + 30 + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageC);
		this.drawImageOffset(176 + this.slideOffset + 30 + 30 + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageD);
		if (!this.gameOver) {
			++this.blinkA;
			if (this.blinkA > 1) {
				this.blinkA = 0;
			}
		} else {
			this.blinkA = 1;
		}

		this.drawImageOffset(176 + this.slideOffset + 30 + 30 * this.leftPlayer - 3, this.countdownB + 60 - 3, 26, 29, 0, 0, this.blinkA == 0 ? this.altSelectImage : this.selectImage);
		if (this.gameOver) {
			++this.blinkB;
			if (this.blinkB > 1) {
				this.blinkB = 0;
			}

			this.drawImageOffset(176 + this.slideOffset + 30 + 30 * this.mode2 - 3, this.countdownB + 60 - 3, 26, 29, 0, 0, this.blinkB == 0 ? this.hintImage : this.cursorImage);
		}

		++this.dotFrame;
		if (this.dotFrame > 2) {
			this.dotFrame = 0;
		}

		this.drawImageOffset(176 + this.slideOffset + 75, this.countdownB + 85 + 50, 26, 37, 26 * this.dotFrame, 0, this.dotImage);
		this.drawImageOffset(176 + this.slideOffset + 78, this.countdownB + 94 + 10 + 50, 20, 19, 0, 0, this.smallIcon);
		switch(this.leftPlayer) {
		case 0:
			this.drawImageOffset(176 + this.slideOffset + 30, 140, 36, 48, this.animA2 * 36, 0, this.characterImage);
			++this.animA2;
			if (this.animA2 > 1) {
				this.animA2 = 0;
			}
			break;
		case 1:
			this.drawImageOffset(176 + this.slideOffset + 20, 120, 55, 74, 0, 0, this.characterImage2);
			this.drawImageOffset(176 + this.slideOffset + 20, 120, 55, 37, 55, this.animA2 * 37, this.characterImage2);
			++this.animA2;
			if (this.animA2 > 2) {
				this.animA2 = 0;
			}
			break;
		case 2:
			if (this.animA2 == 2) {
				this.drawImageOffset(176 + this.slideOffset + 20, 130, 50, 30, 0, 0, this.tileImage);
			}

			this.drawImageOffset(176 + this.slideOffset + 20, 160, 50, 30, 0, 30, this.tileImage);
			this.drawImageOffset(176 + this.slideOffset + 20, 130, 50, 30, 50, this.animA2 * 30, this.tileImage);
			++this.animA2;
			if (this.animA2 > 2) {
				this.animA2 = 0;
			}
			break;
		case 3:
			this.drawImageOffset(176 + this.slideOffset + 20, 135, 37, 54, this.animA2 * 37, 0, this.characterImage3);
			++this.animA2;
			if (this.animA2 > 1) {
				this.animA2 = 0;
			}
		}

		if (this.gameOver) {
			switch(this.mode2) {
			case 0:
				this.drawImageOffset(176 + this.slideOffset + 30 + 90, 140, 36, 48, this.actionCounter * 36, 0, this.characterImage);
				++this.actionCounter;
				if (this.actionCounter > 1) {
					this.actionCounter = 0;
				}
				break;
			case 1:
				this.drawImageOffset(176 + this.slideOffset + 20 + 90, 120, 55, 74, 0, 0, this.characterImage2);
				this.drawImageOffset(176 + this.slideOffset + 20 + 90, 120, 55, 37, 55, this.actionCounter * 37, this.characterImage2);
				++this.actionCounter;
				if (this.actionCounter > 2) {
					this.actionCounter = 0;
				}
				break;
			case 2:
				if (this.actionCounter == 2) {
					this.drawImageOffset(176 + this.slideOffset + 20 + 90, 130, 50, 30, 0, 0, this.tileImage);
				}

				this.drawImageOffset(176 + this.slideOffset + 20 + 90, 160, 50, 30, 0, 30, this.tileImage);
				this.drawImageOffset(176 + this.slideOffset + 20 + 90, 130, 50, 30, 50, this.actionCounter * 30, this.tileImage);
				++this.actionCounter;
				if (this.actionCounter > 2) {
					this.actionCounter = 0;
				}
				break;
			case 3:
				this.drawImageOffset(176 + this.slideOffset + 20 + 90, 135, 37, 54, this.actionCounter * 37, 0, this.characterImage3);
				++this.actionCounter;
				if (this.actionCounter > 1) {
					this.actionCounter = 0;
				}
			}
		}

	}

	private void drawHelpPanel() {
		this.screenGraphics.setColor(205, 225, 100);
		this.screenGraphics.setClip(176 + this.slideOffset, 50 + this.countdownC, 176, 3);
		this.screenGraphics.fillRect(176 + this.slideOffset, 50 + this.countdownC, 176, 3);
		this.screenGraphics.setColor(255);
		this.screenGraphics.setClip(176 + this.slideOffset, 0, 176, 208);
		this.screenGraphics.drawString("帮助", 50, 100, 0);
		this.drawImageOffset(176 + this.slideOffset, 0 + this.countdownC, 20, 24, 0, 0, this.buttonImageA);
	}

	private void drawHelpBar() {
		this.screenGraphics.setColor(205, 125, 255);
		this.screenGraphics.setClip(176 + this.slideOffset, 50 + this.countdownD, 176, 3);
		this.screenGraphics.fillRect(176 + this.slideOffset, 50 + this.countdownD, 176, 3);
		this.drawImageOffset(176 + this.slideOffset, 0 + this.countdownD, 20, 24, 0, 0, this.buttonImageA);
	}

	private void drawIntroWipe() {
		this.fillColorRect(0, 0, 176, 208, 0);
		if (this.animFrames > 28 && this.animFrames < 49) {
			this.drawWipeIcons();
			this.drawCharacter2(3);
			this.drawCharacter2(4);
		} else if (this.animFrames > 3 && this.animFrames < 25) {
			this.drawWipeIcons();
			this.drawCharacter2(1);
			this.drawCharacter2(2);
		}

		switch(this.animFrames) {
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
			this.fillColorRect(0, 20, 176, 64, 16777215);
			this.fillColorRect(0, 136, 176, 64, 16777215);
			break;
		case 5:
		case 30:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 16777215, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 16777215, 10);
			break;
		case 6:
		case 31:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 14145495, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 14145495, 10);
			break;
		default:
			break;
		case 20:
		case 45:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 8553090, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 8553090, 10);
			break;
		case 21:
		case 46:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 5263440, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 5263440, 10);
			break;
		case 22:
		case 47:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 2631720, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 2631720, 10);
			break;
		case 23:
		case 48:
			this.screenGraphics.setClip(0, 20, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 0, 10);
			this.screenGraphics.setClip(0, 136, 176, 64);
			this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 0, 10);
			break;
		case 24:
		case 49:
		case 50:
			this.fillColorRect(0, 20, 176, 64, 0);
			this.fillColorRect(0, 136, 176, 64, 0);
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
			this.fillColorRect(0, 136, 176, 64, 16777215);
			this.fillColorRect(0, 20, 176, 64, 16777215);
		}

		++this.animFrames;
		if (this.animFrames == 51) {
			this.gameState = 1;
		}

	}

	private void drawWipeIcons() {
		if (this.animFrames < 22 && this.animFrames > 4) {
			this.drawImageOffset(10 + this.animFrame, 90, 34, 18, 0, 0, this.tileSheet);
			this.drawImageOffset(130 - this.animFrame, 110, 34, 18, 0, 18, this.tileSheet);
		} else if (this.animFrames > 29 && this.animFrames < 46) {
			this.drawImageOffset(130 - this.animFrame, 90, 34, 18, 0, 36, this.tileSheet);
			this.drawImageOffset(10 + this.animFrame, 110, 34, 18, 0, 54, this.tileSheet);
		}

	}

	// Draws one of the four scrolling character scenes (1..4)
	private void drawCharacter2(int scene) {
		// animFrame rises by one per call and restarts at 0 when animFrames is 29.
		this.animFrame++;
		if (this.animFrames == 29)
			this.animFrame = 0;
		switch (scene) {
			case 1:
				// Scenes 1 and 3 use the band from y 20 to 84; scenes 2 and 4 use the band from y
				// 136 to 200.
				fillColorRect(0, 20, 176, 64, 5161473);
				
				// The vertical offset 6 * (scene - 1) picks this scene's strip from the shared
				// sheet. Hedges, iconSheet and cardSheet use rows 12 and 24 high in the
				// same way.
				drawImageOffset(this.scrollX, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 175, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 150, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.scrollX, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX - 115, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);

				drawImageOffset(this.scrollX + 140, 24, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX - 20, 42, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX + 70, 56, 12, 12, 0, 12 * (scene - 1), this.iconSheet);

				drawImageOffset(this.scrollX, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX + 150, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX - 175, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);

				drawImageOffset(this.scrollX + 20, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 155, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 170, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.animFrame, 24, 52, 60, 0, 0, this.frameImage1);
				break;

			case 2:
				fillColorRect(0, 136, 176, 64, 16711896);
				drawImageOffset(this.scrollX, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 175, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 150, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.scrollX, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX - 115, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);

				drawImageOffset(this.scrollX + 140, 140, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX - 20, 158, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX + 70, 172, 12, 12, 0, 12 * (scene - 1), this.iconSheet);

				drawImageOffset(this.scrollX, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX + 150, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX - 175, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);

				drawImageOffset(this.scrollX + 20, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 155, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 170, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				// The fighter enters from the right in scenes 2 and 3 and from the left in 1 and
				// 4. 124 = 176 - 52 starts the 52-pixel image flush with the right edge.
				drawImageOffset(124 - this.animFrame, 140, 52, 60, 0, 0, this.frameImage2);

				break;

			case 3:
				fillColorRect(0, 20, 176, 64, 10488);
				drawImageOffset(this.scrollX, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 175, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 150, 44, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.scrollX, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX - 115, 55, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);

				drawImageOffset(this.scrollX + 140, 24, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX - 20, 42, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX + 70, 56, 12, 12, 0, 12 * (scene - 1), this.iconSheet);

				drawImageOffset(this.scrollX, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX + 150, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX - 175, 20, 129, 24, 0, 24 * (scene - 1), this.cardSheet);

				drawImageOffset(this.scrollX + 20, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 155, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 170, 74, 70, 6, 0, 6 * (scene - 1), this.barSheet);


				drawImageOffset(124 - this.animFrame, 24, 52, 60, 0, 0, this.frameImage3);
				break;

			case 4:
				fillColorRect(0, 136, 176, 64, 16263168);
				drawImageOffset(this.scrollX, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 175, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 150, 160, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.scrollX, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);
				drawImageOffset(this.scrollX - 115, 171, 44, 12, 0, 12 * (scene - 1), this.buttonSheet);

				drawImageOffset(this.scrollX + 140, 140, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX - 20, 158, 12, 12, 0, 12 * (scene - 1), this.iconSheet);
				drawImageOffset(this.scrollX + 70, 172, 12, 12, 0, 12 * (scene - 1), this.iconSheet);

				drawImageOffset(this.scrollX, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX + 150, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);
				drawImageOffset(this.scrollX - 175, 136, 129, 24, 0, 24 * (scene - 1), this.cardSheet);

				drawImageOffset(this.scrollX + 20, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX - 155, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);
				drawImageOffset(this.scrollX + 170, 190, 70, 6, 0, 6 * (scene - 1), this.barSheet);

				drawImageOffset(this.animFrame, 140, 52, 60, 0, 0, this.frameImage4);
				break;
			default:
				break;
		}

		// The scroll advances 30 px per call: 0, 30, ..., 150, 180, then wraps to -140.
		this.scrollX += 30;
		if (this.scrollX > 176)
			this.scrollX = -140;
	}

	/**
	 * Slides the menu sideways in 44-pixel steps. Selections 1..4 push it out to -176, one screen
	 * width, over four frames; selection 0 brings it back to 0.
	 */
	private void updateSlide() {
		switch (this.hitCounter) {

			case 0:

				if (this.slideOffset < 0) {
					this.slideOffset += 44;
				}

				// Only the exact value 0 resets the scenes. This works because 44 divides both 0
				// and -176; a step that does not divide 176 would overshoot 0 and never trigger
				// the reset.
				if (this.slideOffset == 0) {
					this.countdownA = -208;
					this.countdownB = -208;
					this.countdownC = -208;
					this.countdownD = -208;

				}
				break;
			case 1:
				if (this.slideOffset > -176) {
					this.slideOffset -= 44;
				}
				break;
			case 2:
				if (this.slideOffset > -176) {
					this.slideOffset -= 44;
				}
				break;
			case 3:
				if (this.slideOffset > -176) {
					this.slideOffset -= 44;
				}
				break;
			case 4:
				if (this.slideOffset > -176) {
					this.slideOffset -= 44;
				}
				break;
			default:
				break;
		}

		drawCharacter();

		// A scene is drawn only when its Y is exactly 0.
		if (this.countdownA == 0) {
			drawPanelSlide();
		}

		if (this.countdownB == 0) {
			drawMenuScreen();
		}

		if (this.countdownC == 0) {
			drawHelpPanel();
		}

		if (this.countdownD == 0) {
			drawHelpBar();
		}
	}

	// Clears the screen, flashes white three times after a menu choice, then draws the menu backdrop
	private void drawFlashEffect() {
		fillColorRect(0, 0, 176, 208, 0);
		if (this.resultShown) {
			this.flashMode = 1;
			// Counter values 0, 2 and 4 paint white and 1, 3 and 5 stay black, giving three
			// flashes over six frames. The sixth frame moves the game to state 3.
			if (this.flashCount == 0 || this.flashCount == 2 || this.flashCount == 4) {
				fillColorRect(0, 0, 176, 208, 16777215);
			}
			this.flashCount++;
			if (this.flashCount > 5) {
				this.gameState = 3;
				this.resultShown = false;
				this.gameOver = false;
				this.flashCount = 0;
			}
		}
		// Restores the full-screen clip, because drawCharacter leaves the clip on the menu strip
		// from the previous frame.
		this.screenGraphics.setClip(0, 0, 176, 208);
		this.screenGraphics.drawImage(this.background, 0, 20, 0);
	}

	/**
	 * Runs one game frame. The call order sets the drawing stack, with drawRoundIntro last so its
	 * curtains and banners cover everything else.
	 */
	private void runGame() {
		draw_OverlasySurroundings();
		updateFacing();
		updateHorizontal();
		updateVertical();

		// The opponent is driven by one of two routines, depending on its character
		if ((!this.alive) && (!this.busy) && (!this.isPlayer2Active)) {
			// Characters 0 and 2 use the first routine and 1 and 3 the other; any other value
			// leaves the opponent without AI.
			if (this.mode2 != 0 && this.mode2 != 2) {
				if (this.mode2 == 1 || this.mode2 == 3) {
					// Once time is up (demoMode), triggerLevelEvents is skipped, so no new reaction,
					// guard or super starts, and updateAdvancedAi starts nothing new but still runs
					// its timers back to idle. updateAdvancedAi is also skipped while the player is
					// in action 26.
					if (!this.demoMode) {
						triggerLevelEvents();
					}
					if (this.mode != 26) {
						updateAdvancedAi();
					}
				}
			} else {
				if (!this.demoMode) {
					triggerEnemyAttacks();
				}
				if (this.mode != 26) {
					updateBasicAi();
				}
			}
		}

		updateFrame();
		drawShadows();
		drawOverlays();
		drawTargets();
		drawScene();
		updateMode();

		drawLeftEffects();
		drawRightEffects();

		updatePlayerState();
		updateOpponentState();
		updateFacing();
		drawMatchAndWins();

		if ((!this.alive) && (!this.busy) && (!this.isPlayer2Active)) {
			// The clock is recomputed only during a live round, so it holds its value through the
			// intro and after a win.
			this.elapsedSeconds = ((System.currentTimeMillis() - this.startTime) / 1000L);
		}
		drawbgButton((int) this.elapsedSeconds);
		drawRoundIntro();
	}

	// Opens the black curtains, then shows the round number and the start banner
	private void drawRoundIntro() {
		if (this.alive) {
			fillColorRect(0, 0, this.animA, 208, 0);
			fillColorRect(176 - this.animA, 0, this.animA, 208, 0);
			// Each curtain starts at 88 px and closes by 5 px per frame, reaching -2 after 18
			// frames.
			this.animA -= 5;
			if (this.animA < 0) {
				// The test runs after the decrement. From -2 to -17 (four frames) the round number
				// shows, cut from the sheet at x = roundIndex * 20. From -22 to -37 the start
				// banner shows, and at -42 the intro ends.
				if (this.animA > -20) {
					drawImageOffset(48, 91, 60, 25, 0, 35, this.titleImage);
					drawImageOffset(118, 95, 20, 18, this.roundIndex * 20, 60, this.titleImage);
				} else if (this.animA > -40) {
					drawImageOffset(58, 91, 60, 35, 0, 0, this.titleImage);
				} else if (this.animA > -60) {
					// The 60-second clock starts only here, so the intro never counts against the
					// round time.
					this.alive = false;
					this.animA = 88;
					this.startTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Draws the effects at the opponent's position. A hit lasts two frames (0, 1) and a spark
	 * three (0..2). Both are drawn rowOffsets[fightTimer] above its y, with an x shift that
	 * depends on facing.
	 */
	private void drawLeftEffects() {
		if (this.started) {
			drawImageOffset(this.targetX + (this.facingLeft ? -10 : -20), this.opponentY - this.rowOffsets[this.fightTimer], 32, 28, 32 * this.bigLeftFrame, 0, this.bigEffect);
			this.bigLeftFrame += 1;
			if (this.bigLeftFrame > 1) {
				this.bigLeftFrame = 0;
				this.started = false;
			}
		}
		if (this.actionStarted2) {
			drawImageOffset(this.targetX + (this.facingLeft ? -5 : -15), this.opponentY - this.rowOffsets[this.fightTimer], 14, 17, 14 * this.actionTimer, 0, this.smallEffect);
			this.actionTimer += 1;
			if (this.actionTimer > 2) {
				this.actionTimer = 0;
				this.actionStarted2 = false;
			}
		}
	}

	/**
	 * Same as drawLeftEffects, but at the player's position.
	 */
	private void drawRightEffects() {
		if (this.leftActive) {
			drawImageOffset(this.playerX + (this.facingRight ? -10 : -20), this.playerY - this.rowOffsets[this.fightTimer], 32, 28, 32 * this.bigRightFrame, 0, this.bigEffect);
			this.bigRightFrame += 1;
			if (this.bigRightFrame > 1) {
				this.bigRightFrame = 0;
				this.leftActive = false;
			}
		}
		if (this.attackStarted) {
			drawImageOffset(this.playerX + (this.facingRight ? -5 : -15), this.playerY - this.rowOffsets[this.fightTimer], 14, 17, 14 * this.rightTimer, 0, this.smallEffect);
			this.rightTimer += 1;
			if (this.rightTimer > 2) {
				this.rightTimer = 0;
				this.attackStarted = false;
			}
		}
	}

	// Puts the player into a guard state when holding back against an attack, and fills the power gauges
	private void updateMode() {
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
					this.leftDefending = false;
					this.leftJumping = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
				}
			}

			if ((this.bouncedRight) || (this.bouncedLeft) || (this.airborne2)) {
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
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
					this.leftDefending = false;
					this.leftJumping = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
				}
			}

			if ((this.bouncedRight) || (this.bouncedLeft) || (this.airborne2)) {
				if ((this.mode == 0) || (this.mode == 3)) {
					this.mode = 11;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
				} else if (this.mode == 1) {
					this.mode = 12;
					player.frameIndex = 0;
					this.leftDefending = false;
					this.leftJumping = false;
				}
			}
		}

		// Action 23 charges power by 2 per frame, but only for characters 1 and 3.
		if (this.mode == 23) {
			if (this.leftPlayer == 1) {
				this.leftGauge += 2;
				if (this.leftGauge >= 68) {
					this.leftGauge = 68;
					this.leftFull = true;
				}
			} else if (this.leftPlayer == 3) {
				this.leftGauge += 2;
				if (this.leftGauge >= 68) {
					this.leftGauge = 68;
					this.leftFull = true;
				}
			}
		}

		// 68 is the gauge width in pixels. leftFull and rightFull are true exactly when a gauge is full,
		// and they drive the blinking full marker in the HUD. The clamp also catches power pushed
		// past 68 by any other path.
		if (this.leftGauge < 68) {
			this.leftFull = false;
		}
		if (this.extraOffset < 68) {
			this.rightFull = false;
		}
		if (this.leftGauge >= 68) {
			this.leftGauge = 68;
			this.leftFull = true;
		}

		if (this.extraOffset >= 68) {
			this.extraOffset = 68;
			this.rightFull = true;
		}
	}

	// Drops the title in with a bounce, then reveals the menu option with its arrows
	private void drawCharacter() {
		// This is checked before the drop step, so bouncing starts on the frame after dropping
		// is set.
		if (this.dropping && this.hintX < this.dropOffsets.length) {
			this.introX += this.dropOffsets[this.hintX];
			this.hintX += 1;
		}

		if ((!this.dropping) && (this.dropPhase < 11)) {
			this.dropPhase += 1;
			// Integer division shapes the fall: dropPhase 4..11 gives speeds 5, 8, 12, 16, 21, 27,
			// 33 and 40, which add up to 162, so the title lands at -120 + 162 = 42.
			this.dropStep = (1 * this.dropPhase * this.dropPhase / 3);
			this.introX += this.dropStep;
			if (this.dropPhase == 11) {
				this.dropping = true;
			}
		}

		drawFlashEffect();


		drawImageOffset(this.slideOffset, this.introX, this.ballImage.getWidth(), this.ballImage.getHeight(), 0, 0, this.ballImage);

		// The menu label and arrows appear only after all 16 bounce steps have run.
		if (this.hintX == this.dropOffsets.length) {
			if (this.hintY > 35) {
				// bannerY moves only once the reveal is fully open at 40. Starting from 0 it goes
				// 2 (reset to -1), then 1, then 3 (reset to -1), so the label alternates between y
				// 175 and 177.
				this.bannerY += 2;
			}
			if (this.bannerY > 1) {
				this.bannerY = -1;
			}


			drawImageOffset(61 + this.slideOffset, 176 + this.bannerY, 54, 15, 0, 15 * this.menuIndex, this.arrowImage);
			drawImageOffset(51 - (this.leftArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, this.leftArrowPressed ? 8 : 0, 0, this.arrowImage2);
			drawImageOffset(121 + (this.rightArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, 4 + (this.rightArrowPressed ? 8 : 0), 0, this.arrowImage2);


			// The arrow flags are cleared right after drawing, so a press shows the shifted,
			// pressed arrow frame for a single frame.
			this.leftArrowPressed = false;
			this.rightArrowPressed = false;
			if (this.hintY < 40) {
				this.hintY += 5;
				this.screenGraphics.setColor(0);
				// This clip remains set after the method returns.
				this.screenGraphics.setClip(0, 174, 176, 20);
				// Two black boxes cover the label strip and open from the centre by 5 px per
				// frame. At hintY 40 they leave x 48..128 visible, and the reveal stops
				// there.
				this.screenGraphics.fillRect(0, 174, 88 - this.hintY, 20);
				this.screenGraphics.fillRect(88 + this.hintY, 174, 88, 20);
			}
		}
	}

	// Draws the top HUD: portraits, health bars, power gauges and round wins
	private void drawMatchAndWins() {
		fillColorRect(0, 0, 176, 42, 0);

		switch (this.leftPlayer) {
			case 0:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.buttonImageA);
				// Characters 0 and 2 use the marker at source x 0, and 1 and 3 at x 18. The y of
				// 12 - blink * 12 picks row 12 normally and row 0 on blink frames.
				drawImageOffset(70, 27, 18, 12, 0, 12 - this.leftFrame * 12, this.faceImage);
				break;
			case 1:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.buttonImageB);
				drawImageOffset(70, 27, 18, 12, 18, 12 - this.leftFrame * 12, this.faceImage);
				break;
			case 2:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.buttonImageC);
				drawImageOffset(70, 27, 18, 12, 0, 12 - this.leftFrame * 12, this.faceImage);
				break;
			case 3:
				drawImageOffset(0, 0, 20, 24, 0, 0, this.buttonImageD);
				drawImageOffset(70, 27, 18, 12, 18, 12 - this.leftFrame * 12, this.faceImage);
				break;
			default:
				break;
		}

		switch (this.mode2) {
			case 0:
				drawImageRightAligned(156, 0, 20, 24, 0, 0, this.buttonImageA);
				drawImageOffset(88, 27, 18, 12, 0, 12 - this.rightFrame2 * 12, this.faceImage);
				break;
			case 1:
				drawImageRightAligned(156, 0, 20, 24, 0, 0, this.buttonImageB);
				drawImageOffset(88, 27, 18, 12, 18, 12 - this.rightFrame2 * 12, this.faceImage);
				break;
			case 2:
				drawImageRightAligned(156, 0, 20, 24, 0, 0, this.buttonImageC);
				drawImageOffset(88, 27, 18, 12, 0, 12 - this.rightFrame2 * 12, this.faceImage);
				break;
			case 3:
				drawImageRightAligned(156, 0, 20, 24, 0, 0, this.buttonImageD);
				drawImageOffset(88, 27, 18, 12, 18, 12 - this.rightFrame2 * 12, this.faceImage);
				break;
			default:
				break;
		}

		// While the gauge is full the blink flips 0, 1, 0, ... each frame; otherwise it is held at
		// 0.
		if (this.leftFull) {
			this.leftFrame += 1;
			if (this.leftFrame > 1) {
				this.leftFrame = 0;
			}
		} else {
			this.leftFrame = 0;
		}
		if (this.rightFull) {
			this.rightFrame2 += 1;
			if (this.rightFrame2 > 1) {
				this.rightFrame2 = 0;
			}
		} else {
			this.rightFrame2 = 0;
		}

		this.screenGraphics.setColor(16289792);
		// The clip confines the damage strips to the health bar row, y 14 to 24.
		this.screenGraphics.setClip(0, 14, 176, 10);

		// The strip of just-lost health sits right of the remaining bar, at 20 + counter2. It
		// shrinks by 1 px per frame until its width goes negative.
		if (this.drawnShadowFlag) {
			if (this.counter2 > 0) {
				this.screenGraphics.fillRect(20 + this.counter2, 14, this.leftTotalDamage, 10);
			}
			this.leftTotalDamage -= 1;
			if (this.leftTotalDamage < 0) {
				this.drawnShadowFlag = false;
			}

		}

		if (this.downHeld) {
			if (this.counter > 0) {
				// The opponent's bar grows leftward, so its lost-health strip sits to the left of
				// the remaining bar.
				this.screenGraphics.fillRect(156 - this.counter - this.rightTotalDamage, 14, this.rightTotalDamage, 10);
			}
			this.rightTotalDamage -= 1;
			if (this.rightTotalDamage < 0) {
				this.downHeld = false;
			}

		}

		drawImageOffset(20, 14, 68, 10, 0, 0, this.barImage);
		drawImageRightAligned(88, 14, 68, 10, 0, 0, this.barImage);

		drawImageOffset(20, 15, this.counter2, 8, 0, 10, this.barImage);
		// The opponent's bar is right-aligned at x 154; for example, health 50 starts at x 104.
		drawImageOffset(154 - this.counter, 15, this.counter, 8, 0, 10, this.barImage);

		drawImageOffset(0, 30, 68, 8, 0, 18, this.barImage);
		drawImageRightAligned(108, 30, 68, 8, 0, 18, this.barImage);

		// idleCounter cycles 0, 1, 2, selecting source rows 26, 32 and 38 to animate the gauge
		// fill.
		this.idleCounter += 1;
		if (this.idleCounter > 2) {
			this.idleCounter = 0;
		}

		drawImageOffset(0, 31, this.leftGauge, 6, 0, 26 + this.idleCounter * 6, this.barImage);
		// The opponent's gauge is right-aligned to the screen edge: power 68 starts at x 108, the
		// same x as its frame.
		drawImageRightAligned(176 - this.extraOffset, 31, this.extraOffset, 6, 0, 26 + this.idleCounter * 6, this.barImage);

		// Win marks are spaced 10 px apart; the player's run right from x 25 and the opponent's
		// run left from x 143.
		for (int i = 0; i < this.leftWins; i++) {
			drawImageOffset(25 + i * 10, 0, 8, 12, 0, 0, this.backgroundImage);
		}
		for (int i = 0; i < this.rightWins; i++) {
			drawImageOffset(143 - i * 10, 0, 8, 12, 0, 0, this.backgroundImage);
		}
	}

	// Draws the round timer; once 60 seconds are up the round ends and the healthier fighter wins
	private void drawbgButton(int seconds) {
		int tens = 0;
		int ones = 0;

		if (seconds >= 60) {
			this.demoMode = true;
			int cappedSeconds = 60;

			drawImageOffset(33, 86, 109, 35, 0, 0, this.timeOverImage);

			this.roundTimer += 1;
			// After ten time-up frames the player is forced back to action 0 from 1, 3, 11, 12 or
			// 23, so the result waits until both fighters are idle.
			if ((this.roundTimer > 10) && ((this.mode == 1) || (this.mode == 3) || (this.mode == 11) || (this.mode == 12) || (this.mode == 23))) {
				this.mode = 0;
				player.frameIndex = 0;
			}
			// The gameState != 6 check lets the result and the win count be applied only once.
			if ((this.roundTimer > 10) && (this.mode == 0) && (this.actionState == 0) && (this.gameState != 6)) {
				this.roundTimer = 0;
				this.gameState = 6;
				this.pauseTimer = 18;
				// The comparison is strict, so a draw on health goes to the opponent.
				if (this.counter2 > this.counter) {
					this.isPlayer2Active = true;
					this.busy = false;
					this.leftWins += 1;
				} else {
					this.busy = true;
					this.isPlayer2Active = false;
					this.rightWins += 1;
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
	private void draw_OverlasySurroundings() {
		// Each cooldown stops counting at 9, and its held flag clears only when it reaches exactly
		// 3, so the release happens once per count from 0, on the third frame.
		if (this.blinkTimer1 < 9) {
			this.blinkTimer1 += 1;
		}


		if (this.blinkTimer1 == 3) {
			this.blink1On = false;
		}


		if (this.blinkTimer2 < 9) {
			this.blinkTimer2 += 1;
		}

		if (this.blinkTimer2 == 3) {
			this.blink2On = false;
		}

		if (this.blinkTimer3 < 9) {
			this.blinkTimer3 += 1;
		}


		if (this.blinkTimer3 == 3) {
			this.blink3On = false;
		}

		if (this.blinkTimer4 < 9) {
			this.blinkTimer4 += 1;
		}

		if (this.blinkTimer4 == 3) {
			this.blink4On = false;
		}
	}

	/**
	 * Picks a random attack for the opponent while it is idle (actionState 0 or 3).
	 */
	private void triggerEnemyAttacks() {

		// switch to state 25 once extraOffset reaches 68
		if ((actionState == 0 || actionState == 3) && extraOffset == 68) {
			// Setting state 25 first means every random roll below, which needs state 0 or 3, is
			// skipped this call. So the extraOffset 68 action always wins over an attack.
			actionState = 25;
			leftFighter.frameIndex = 0;
			rightJumping = false;
			rightDefending = false;
			spendGauge(0, 3, false);
		}

		// Random attacks are rolled only in these modes, or while a target is attached or
		// blocking.
		if ((actionState == 0 || actionState == 3) && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || attachedA || attachedB || blockUp)) {
			Random rng = new Random();

			// attacks against an attached or blocking target within range
			if (attachedA || attachedB || blockUp) {
				// The unsigned shift clears the sign bit, so the remainder is 0 to 3. A plain
				// nextInt() % 4 could be negative and match no case. Case 3 has no branch, so one
				// roll in four picks nothing.
				choice = (rng.nextInt() >>> 1) % 4;

				switch(choice) {
				case 0:
					// The point attachedY + 60 must lie strictly between targetX and targetX + 46.
					// With targetX 100, attachedY from 41 to 85 qualifies (sums 101 to 145).
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionState = 2;
						leftFighter.frameIndex = 0;
						// Exactly one of rightJumping and rightDefending ends up true, chosen by facingLeft.
						if (facingLeft) { rightJumping = true; rightDefending = false; }
						else { rightDefending = true; rightJumping = false; }
						actionStarted = false;
					}
					// These are separate ifs, not else-ifs. When several flags hold, each matching
					// check assigns the state again.
					if(attachedB){
						// attachedB tests attachedY + 20 instead of + 60. With targetX 100,
						// attachedY from 81 to 125 qualifies.
						if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
							actionState = 2;
							leftFighter.frameIndex = 0;
							if (facingLeft) { rightJumping = true; rightDefending = false; }
							else { rightDefending = true; rightJumping = false; }
							actionStarted = false;
						}
						actionStarted = false;
					}
					if(blockUp){
						if (bridgeFlipped) {
							// When flipped, bridgeX + 55 must be from targetX up to targetX + 45,
							// inclusive at the low end only. With targetX 100, bridgeX from 45 to
							// 90 qualifies.
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionState = 2;
								leftFighter.frameIndex = 0;
								if (facingLeft) { rightJumping = true; rightDefending = false; }
								else { rightDefending = true; rightJumping = false; }
								actionStarted = false;
							}
						}
						else {
							// When unflipped, the point targetX + 46 must fall within bridgeX to
							// bridgeX + 46, both ends inclusive. With targetX 100, bridgeX from
							// 100 to 146 qualifies.
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionState = 2;
								leftFighter.frameIndex = 0;
								if (facingLeft) { rightJumping = true; rightDefending = false; }
								else { rightDefending = true; rightJumping = false; }
								actionStarted = false;
							} 
						}     
					}
					break;
				case 1:
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						// States 11 and 12 also clear actionActive and reset pendingAttack. State 2
						// above leaves both unchanged.
						actionState = 11; 
						pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if (attachedB && attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						actionState = 11; 
						pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if(blockUp){
						if (bridgeFlipped) {
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionStarted = false; 
								actionActive = false;
								actionState = 11; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false; 
								rightDefending = false;
							}
						}
						else {
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionStarted = false; 
								actionActive = false;
								actionState = 11;
								leftFighter.frameIndex = 0; 
								pendingAttack = 0;
								rightJumping = false; 
								rightDefending = false;
							} 
						}     
					}
					break;
				case 2:
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						pendingAttack = 0;
						actionState = 12;
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if(attachedB){
						if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
							actionStarted = false; 
							actionActive = false;
							actionState = 12; 
							pendingAttack = 0;
							leftFighter.frameIndex = 0;
							rightJumping = false; 
							rightDefending = false;
						}
					}
					if(blockUp){
						if (bridgeFlipped) {
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionStarted = false; 
								actionActive = false;
								actionState = 12; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false; 
								rightDefending = false;
							}
						}
						else {
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionStarted = false; 
								actionActive = false;
								actionState = 12; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false;
								rightDefending = false;
							} 
						} 
					}
					break;
				}
			}

			// close-range attacks in modes 15 to 17
			if (mode == 15 || mode == 16 || mode == 17) {
				// The gate uses horizontal distance on either side. With leftKnockback 40, the player must
				// be less than 60 away.
				if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
					// Only cases 0 to 6 act, so three rolls in ten leave the state unchanged. This
					// block does not recheck actionState, so it can replace a state just chosen by
					// the attached-target switch.
					choice = (rng.nextInt() >>> 1) % 10;

					switch(choice) {
					case 0:
						actionStarted = false; actionActive = false;
						actionState = 4; leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 1:
						actionStarted = false; actionActive = false;
						leftFighter.frameIndex = 0;
						actionState = 15; rightJumping = false; rightDefending = false;
						break;
					case 2:
						actionStarted = false; actionActive = false;
						actionState = 11; leftFighter.frameIndex = 0; pendingAttack = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 3:
						actionStarted = false; actionActive = false;
						actionState = 12; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 4:
						leftFighter.frameIndex = 0;
						actionState = 16;
						// With mode2 0 the direction flags follow facingLeft. Any other mode2
						// starts state 16 with both flags false.
						if (mode2 == 0) {
							if (facingLeft) { rightJumping = true; rightDefending = false; }
							else { rightDefending = true; rightJumping = false; }
						} else {
							rightJumping = false; rightDefending = false;
						}
						break;
					case 5:
						// Cases 5 and 6 set actionActive to true and leave actionStarted as it
						// was. The other cases clear both.
						actionActive = true; actionState = 3;
						leftFighter.frameIndex = 0; pendingAttack = 0;
						// Here facingLeft sets rightDefending, the opposite pairing from states 2 and
						// 16.
						if (facingLeft) { rightJumping = false; rightDefending = true; }
						else { rightDefending = false; rightJumping = true; }
						break;
					case 6:
						actionActive = true; actionState = 6;
						leftFighter.frameIndex = 0; pendingAttack = 0;
						if (facingLeft) { rightJumping = false; rightDefending = true; }
						else { rightDefending = false; rightJumping = true; }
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
				choice = (rng.nextInt() >>> 1) % 10;

				switch(choice) {
				case 0:
					// State 11 has the wider leftKnockback + 30 gate. With leftKnockback 40, distances 60 to 69
					// allow only this case, while distances under 60 allow all four.
					if (leftKnockback + 30 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 11; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 1:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 12; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 2:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 4; leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 3:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						leftFighter.frameIndex = 0;
						actionState = 15; rightJumping = false; rightDefending = false;
					}
					break;
				default: break;
				}
			}
		}
	}

	/**
	 * Picks a random action for the opponent while it is idle (actionState 0 or 3),
	 * including the mode2-dependent projectile attacks.
	 */
	private void triggerLevelEvents() {

		// switch to state 25 once extraOffset reaches 68; in mode2 1 only when close
		if (mode2 == 1) {
			// Both branches also require counter2 below 24. The 45 limit is strict, so a distance
			// of exactly 45 does not qualify.
			if (Math.abs(playerX - targetX) < 45 && (actionState == 0 || actionState == 3) && extraOffset == 68 && counter2 < 24) {
				actionState = 25;
				leftFighter.frameIndex = 0;
				rightJumping = false;
				rightDefending = false;
				spendGauge(0, 3, false);
			}
		} else if ((actionState == 0 || actionState == 3) && extraOffset == 68 && counter2 < 24) {
			actionState = 25;
			leftFighter.frameIndex = 0;
			rightJumping = false;
			rightDefending = false;
			spendGauge(0, 3, false);
		}
		// Mode 14 has its own roll. Once it sets state 15 or 23, the attack rolls below, which
		// need state 0 or 3, are skipped this call.
		if ((actionState == 0 || actionState == 3) && mode == 14) {
			// The remainder is 0 to 2. Case 2 does nothing, so one roll in three leaves the state
			// unchanged.
			choice = (new Random().nextInt() >>> 1) % 3;

			switch(choice) {
			case 0:
				// State 23 is chosen here only while extraOffset is below 68.
				if (extraOffset < 68) {
					actionActive = true; actionState = 23;
					leftFighter.frameIndex = 0; pendingAttack = 0;
					rightJumping = false; rightDefending = false;
				}
				break;
			case 1:
				// launch a projectile from the opponent's position
				if (mode2 == 3) {
					// Neither bounce flag may be set, so only one bounce projectile runs at a
					// time. extraOffset must also exceed thresholds[1][0], which is 6, so 7 or
					// more.
					if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						rightJumping = false;
						rightDefending = false;
						spendGauge(1, 0, false);
						// Facing left starts the projectile at targetX and sets bouncedRight.
						// Otherwise it starts 32 to the left and sets bouncedLeft. Exactly one
						// flag is set either way.
						if (facingLeft) { hitCount = targetX; bouncedRight = true; bouncedLeft = false; }
						else { hitCount = targetX - 32; bouncedLeft = true; bouncedRight = false; }
					}
				} else if (mode2 == 1) {
					// This branch uses row 0, so extraOffset must exceed 7. airborne2 must be
					// false and is set below, so a second launch waits until it is cleared.
					if (!airborne2 && extraOffset > thresholds[0][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						rightJumping = false;
						rightDefending = false;
						spendGauge(0, 0, false);
						airborne2 = true;
						bossFacesLeft = facingLeft;
						if (bossFacesLeft) bossX = targetX;
						else bossX = targetX - 20;
					}
				}
				// A launch sets state 15, so this fallback runs only when nothing launched and
				// extraOffset is below 10. That covers a projectile already active, extraOffset
				// not above the threshold, or a mode2 other than 1 or 3.
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true; actionState = 23;
					leftFighter.frameIndex = 0; pendingAttack = 0;
					rightJumping = false; rightDefending = false;
				}
				break;
			default:
				break;
			}
		}

		if ((actionState == 0 || actionState == 3) && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || attachedA || attachedB || blockUp)) {
			Random rng = new Random();

			// attacks against an attached or blocking target within range
			if (attachedA || attachedB || blockUp) {
				// This is the same unsigned-shift roll as in triggerEnemyAttacks, giving 0 to 3,
				// with 3 doing nothing.
				choice = (rng.nextInt() >>> 1) % 4;

				switch(choice) {
				case 0:
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionState = 2;
						leftFighter.frameIndex = 0;
						if (facingLeft) { rightJumping = true; rightDefending = false; }
						else { rightDefending = true; rightJumping = false; }
						actionStarted = false;
					}
					if(attachedB){
						if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
							actionState = 2;
							leftFighter.frameIndex = 0;
							if (facingLeft) { rightJumping = true; rightDefending = false; }
							else { rightDefending = true; rightJumping = false; }
							actionStarted = false;
						}
						actionStarted = false;
					}
					if(blockUp){
						if (bridgeFlipped) {
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionState = 2;
								leftFighter.frameIndex = 0;
								if (facingLeft) { rightJumping = true; rightDefending = false; }
								else { rightDefending = true; rightJumping = false; }
								actionStarted = false;
							}
						}
						else {
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionState = 2;
								leftFighter.frameIndex = 0;
								if (facingLeft) { rightJumping = true; rightDefending = false; }
								else { rightDefending = true; rightJumping = false; }
								actionStarted = false;
							} 
						}     
					}
					break;
				case 1:
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						actionState = 11; 
						pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if (attachedB && attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						actionState = 11; 
						pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if(blockUp){
						if (bridgeFlipped) {
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionStarted = false; 
								actionActive = false;
								actionState = 11; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false; 
								rightDefending = false;
							}
						}
						else {
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionStarted = false; 
								actionActive = false;
								actionState = 11; 
								leftFighter.frameIndex = 0;
								pendingAttack = 0;
								rightJumping = false; 
								rightDefending = false;
							} 
						}     
					}
					break;
				case 2:
					if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
						actionStarted = false; 
						actionActive = false;
						pendingAttack = 0;
						actionState = 12; 
						leftFighter.frameIndex = 0;
						rightJumping = false; 
						rightDefending = false;
					}
					if(attachedB){
						if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
							actionStarted = false; 
							actionActive = false;
							actionState = 12; 
							pendingAttack = 0;
							leftFighter.frameIndex = 0;
							rightJumping = false; 
							rightDefending = false;
						}
					}
					if(blockUp){
						if (bridgeFlipped) {
							if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
								actionStarted = false; 
								actionActive = false;
								actionState = 12; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false; 
								rightDefending = false;
							}
						}
						else {
							if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
								actionStarted = false; 
								actionActive = false;
								actionState = 12; 
								pendingAttack = 0;
								leftFighter.frameIndex = 0;
								rightJumping = false;
								rightDefending = false;
							} 
						} 
					}
					break;
				}
			}

			// close-range attacks in modes 15 to 17
			if (mode == 15 || mode == 16 || mode == 17) {
				if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
					choice = (rng.nextInt() >>> 1) % 10;

					switch(choice) {
					case 0:
						actionStarted = false; actionActive = false;
						actionState = 4; leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 1:
						actionStarted = false; actionActive = false;
						leftFighter.frameIndex = 0;
						// This close-range pick is state 5, where triggerEnemyAttacks uses 15.
						actionState = 5; rightJumping = false; rightDefending = false;
						break;
					case 2:
						actionStarted = false; actionActive = false;
						actionState = 11; leftFighter.frameIndex = 0; pendingAttack = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 3:
						actionStarted = false; actionActive = false;
						actionState = 12; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
						break;
					case 4:
						// launch a projectile from the opponent's position
						if (mode2 == 3) {
							// The same single-projectile rules as the mode 14 branch apply. If
							// nothing launches, the fallback below may still pick state 23.
							if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
								leftFighter.frameIndex = 0;
								actionState = 15;
								rightJumping = false;
								rightDefending = false;
								spendGauge(1, 0, false);
								if (facingLeft) { hitCount = targetX; bouncedRight = true; bouncedLeft = false; }
								else { hitCount = targetX - 32; bouncedLeft = true; bouncedRight = false; }
							}
						} else if (mode2 == 1) {
							if (!airborne2 && extraOffset > thresholds[0][0]) {
								leftFighter.frameIndex = 0;
								actionState = 15;
								rightJumping = false;
								rightDefending = false;
								spendGauge(0, 0, false);
								airborne2 = true;
								bossFacesLeft = facingLeft;
								if (bossFacesLeft) bossX = targetX;
								else bossX = targetX - 20;
							}
						}
						// This runs only while the state is still 0 or 3. A state 2, 11 or 12 set
						// by the attached-target switch blocks this fallback.
						if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
							actionActive = true; actionState = 23;
							leftFighter.frameIndex = 0; pendingAttack = 0;
							rightJumping = false; rightDefending = false;
						}
						break;
					case 5:
						// Unlike triggerEnemyAttacks, case 5 here starts state 2 with actionActive
						// set, and facingLeft sets rightDefending rather than rightJumping.
						actionActive = true; actionState = 2;
						leftFighter.frameIndex = 0; pendingAttack = 0;
						if (facingLeft) { rightJumping = false; rightDefending = true; }
						else { rightDefending = false; rightJumping = true; }
						break;
					case 6:
						actionActive = true; actionState = 6;
						leftFighter.frameIndex = 0; pendingAttack = 0;
						if (facingLeft) { rightJumping = false; rightDefending = true; }
						else { rightDefending = false; rightJumping = true; }
						break;
					}
				}
			}

			// distance-based attacks
			if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12) {
				// The re-roll rules match triggerEnemyAttacks. A 15 or 23 from case 4 is kept,
				// while a 3, 11 or 12 can be replaced.
				choice = (rng.nextInt() >>> 1) % 10;

				switch(choice) {
				case 0:
					if (leftKnockback + 30 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 11; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 1:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 12; pendingAttack = 0;
						leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 2:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						actionState = 4; leftFighter.frameIndex = 0;
						rightJumping = false; rightDefending = false;
					}
					break;
				case 3:
					if (leftKnockback + 20 > Math.abs(playerX - targetX)) {
						actionStarted = false; actionActive = false;
						leftFighter.frameIndex = 0;
						// Distance case 3 picks state 5 here, where triggerEnemyAttacks picks 15.
						actionState = 5; rightJumping = false; rightDefending = false;
					}
					break;
				default: break;
				}
			}
		}
	}

	// =============================================================

	// Advances the current action; when idle, picks a new one at random,
	// weighted by the distance between playerX and targetX.
	private void updateBasicAi() {
		// A fresh generator is made on each call, and each path draws exactly one nextInt() from
		// it.
		Random rng = new Random();
		// The condition parses as (actionState != 0 && actionState != 3) || actionActive ||
		// demoMode, because && binds tighter than ||. A new action is rolled only when the fighter
		// is idle in state 0 or 3 with actionActive cleared. In demoMode no action is ever rolled,
		// and the method only advances the timers below.
		if (actionState != 0 && actionState != 3 || actionActive || demoMode) {
			if (actionState == 0 && actionActive) {
				pendingAttack++;
				// A limit of pendingAttack > 4 means the state lasts 5 calls, and only the fifth call
				// resets it.
				if (pendingAttack > 4) {
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 1) {
				pendingAttack++;
				if (pendingAttack > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 3 && actionActive) {
				pendingAttack++;
				if (pendingAttack > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 11) {
				pendingAttack++;
				// This state ends only after more than 5 ticks and once mode allows it.
				// Until then pendingAttack keeps rising and the state holds.
				if (pendingAttack > 5
				&& (mode == 0 || mode == 1 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 12) {
				pendingAttack++;
				// This state needs more than 6 ticks plus one of the listed mode values
				// before it returns to 0.
				if (pendingAttack > 6
				&& (mode == 0 || mode == 1 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			}
		} else if (Math.abs(playerX - targetX) > 120) {
			// The >>> 1 clears the sign bit before %, so choice is always 0..4. A plain % on a
			// negative nextInt() would give a negative roll, for example -7 % 5 = -2, which would
			// fall to default and pick nothing.
			choice = (rng.nextInt() >>> 1) % 5;
			switch (choice) {
			case 0:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				// Directional actions set exactly one of rightJumping and rightDefending, chosen by
				// facingLeft. Cases 1 and 2 choose the opposite pair to case 3, so the same
				// state 3 can go either way. Non-directional actions clear both flags.
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 1:
				// fall through
			case 2:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 3:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 4:
				actionActive = true;
				actionState = 2;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
					break;
				}
				rightDefending = true;
				rightJumping = false;
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - targetX) > 80) {
			choice = (rng.nextInt() >>> 1) % 5;
			switch (choice) {
			case 0:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 1:
				// fall through
			case 2:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 3:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 4:
				actionActive = true;
				actionState = 2;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
					break;
				}
				rightDefending = true;
				rightJumping = false;
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - targetX) > 40) {
			// In this band the 20-way roll gives state 0 a 4/20 chance, state 3 5/20, state 6
			// 2/20, state 15 1/20, state 16 5/20 and state 17 3/20.
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
			case 0:
			case 1:
			case 2:
			case 3:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 4:
			case 5:
				// fall through
			case 6:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 7:
				// fall through
			case 8:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 9:
				// fall through
			case 10:
				actionActive = true;
				actionState = 6;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
					break;
				}
				rightDefending = true;
				rightJumping = false;
				break;
			// States 15, 16, 17, 4 and 5 are entered without setting actionActive or resetting
			// pendingAttack. No branch of this method returns them to 0.
			case 11:
				leftFighter.frameIndex = 0;
				actionState = 15;
				rightJumping = false;
				rightDefending = false;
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
				leftFighter.frameIndex = 0;
				actionState = 16;
				// Only mode2 == 0 gives state 16 a direction. In every other mode both flags
				// are cleared.
				if (mode2 == 0) {
					if (facingLeft) {
						rightJumping = true;
						rightDefending = false;
						break;
					}
					rightDefending = true;
					rightJumping = false;
					break;
				}
				rightJumping = false;
				rightDefending = false;
				break;
			case 17:
			case 18:
			case 19:
				leftFighter.frameIndex = 0;
				actionState = 17;
				rightJumping = false;
				rightDefending = false;
				break;
			default:
				break;
			}
		} else {
			// Within 40 the odds are state 0 4/20, state 3 4/20, state 6 2/20, state 15 3/20,
			// state 16 2/20, state 17 2/20, state 4 2/20 and state 5 1/20.
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
			case 0:
			case 1:
			case 2:
			case 3:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 6:
				// fall through
			case 7:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 8:
				// fall through
			case 9:
				actionActive = true;
				actionState = 6;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
					break;
				}
				rightDefending = true;
				rightJumping = false;
				break;
			case 10:
				// fall through
			case 11:
				// fall through
			case 12:
				leftFighter.frameIndex = 0;
				actionState = 15;
				rightJumping = false;
				rightDefending = false;
				break;
			case 13:
				// fall through
			case 14:
				leftFighter.frameIndex = 0;
				actionState = 16;
				if (mode2 == 0) {
					if (facingLeft) {
						rightJumping = true;
						rightDefending = false;
						break;
					}
					rightDefending = true;
					rightJumping = false;
					break;
				}
				rightJumping = false;
				rightDefending = false;
				break;
			case 15:
				// fall through
			case 16:
				leftFighter.frameIndex = 0;
				actionState = 17;
				rightJumping = false;
				rightDefending = false;
				break;
			case 17:
				// fall through
			case 18:
				leftFighter.frameIndex = 0;
				actionState = 4;
				rightJumping = false;
				rightDefending = false;
				break;
			case 19:
				leftFighter.frameIndex = 0;
				actionState = 5;
				rightJumping = false;
				rightDefending = false;
				break;
			default:
				break;
			}
		}
	}

	// =============================================================

	// Like updateBasicAi, but also spends the gauge (extraOffset) on
	// special moves and recharges it in state 23.
	private void updateAdvancedAi() {
		Random rng = new Random();
		// State 23 joins 0 and 3 as a state from which a new action may be rolled. This only
		// happens once the recharge has finished, that is, once actionActive is false.
		if (actionState != 0 && actionState != 3 && actionState != 23 || actionActive || demoMode) {
			if (actionState == 0 && actionActive) {
				pendingAttack++;
				if (pendingAttack > 4) {
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 1) {
				pendingAttack++;
				if (pendingAttack > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 3 && actionActive) {
				pendingAttack++;
				if (pendingAttack > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 11) {
				pendingAttack++;
				if (pendingAttack > 5 && (mode == 0 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 12) {
				pendingAttack++;
				if (pendingAttack > 6 && (mode == 0 || mode == 3
				|| mode == 11 || mode == 12 || mode == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			} else if (actionState == 23 && actionActive) {
				// The recharge adds 2 per tick for 5 ticks, because the state ends when pendingAttack
				// > 4. So one recharge adds at most 10. Starting from 0 this reaches exactly 10,
				// which is no longer below the low-gauge limit of 10. The cap of 68 matches
				// thresholds[*][3], and reaching it sets rightFull.
				extraOffset += 2;
				if (extraOffset >= 68) {
					extraOffset = 68;
					rightFull = true;
				}
				pendingAttack++;
				if (pendingAttack > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					pendingAttack = 0;
				}
			}
		} else if (Math.abs(playerX - targetX) > 120) {
			// At this range 9 of the 20 rolls (7 to 15) start a recharge with no gauge check.
			// Rolls 16 to 19 attempt a special move.
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
			case 0:
			case 1:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 2:
				// fall through
			case 3:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 6:
				actionActive = true;
				actionState = 2;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
					break;
				}
				rightDefending = false;
				rightJumping = true;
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
				actionActive = true;
				actionState = 23;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				// The special move is tried before the low-gauge check. If it fires,
				// actionState becomes 15, so the recharge below is skipped. The recharge runs
				// only when the move did not fire and the state is still 0 or 3. When mode2 is
				// neither 1 nor 3, no special move is possible and only the recharge can
				// happen.
				if (mode2 == 3) {
					// Move 15 is blocked while either bounce flag is set, and in mode 1 while
					// airborne2 is set. Nothing in this method clears those flags. The
					// spendGauge arguments repeat the thresholds row and column just checked.
					if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (facingLeft) {
							// The stored position depends on facingLeft: targetX when facing
							// left, targetX - 32 otherwise. Exactly one of the two bounce
							// flags is left set.
							hitCount = targetX;
							bouncedRight = true;
							bouncedLeft = false;
						} else {
							hitCount = targetX - 32;
							bouncedLeft = true;
							bouncedRight = false;
						}
					}
				} else if (mode2 == 1 && !airborne2 && extraOffset > thresholds[0][0]) {
					leftFighter.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					airborne2 = true;
					// The facing is copied at launch, so later changes to facingLeft do not
					// alter bossFacesLeft or the bossX picked here.
					bossFacesLeft = facingLeft;
					if (bossFacesLeft) {
						bossX = targetX;
					} else {
						bossX = targetX - 20;
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - targetX) > 80) {
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
			case 0:
			case 1:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 2:
			case 3:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 4:
				// fall through
			case 5:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 6:
				actionActive = true;
				actionState = 2;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
					break;
				}
				rightDefending = false;
				rightJumping = true;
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
				actionActive = true;
				actionState = 23;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				break;
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				if (mode2 == 3) {
					if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (facingLeft) {
							hitCount = targetX;
							bouncedRight = true;
							bouncedLeft = false;
						} else {
							hitCount = targetX - 32;
							bouncedLeft = true;
							bouncedRight = false;
						}
					}
				} else if (mode2 == 1 && !airborne2 && extraOffset > thresholds[0][0]) {
					leftFighter.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					airborne2 = true;
					bossFacesLeft = facingLeft;
					if (bossFacesLeft) {
						bossX = targetX;
					} else {
						bossX = targetX - 20;
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			default:
				break;
			}
		} else if (Math.abs(playerX - targetX) > 40) {
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
			case 0:
				// fall through
			case 1:
				// fall through
			case 2:
				// fall through
			case 3:
				// fall through
			case 4:
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 5:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 6:
				// fall through
			case 7:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 8:
				// fall through
			case 9:
				// fall through
			case 10:
				actionActive = true;
				actionState = 6;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
					break;
				}
				rightDefending = false;
				rightJumping = true;
				break;
			case 11:
				// fall through
			case 12:
				// fall through
			case 13:
				if (mode2 == 3) {
					if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (facingLeft) {
							hitCount = targetX;
							bouncedRight = true;
							bouncedLeft = false;
						} else {
							hitCount = targetX - 32;
							bouncedLeft = true;
							bouncedRight = false;
						}
					}
				} else if (mode2 == 1 && !airborne2 && extraOffset > thresholds[0][0]) {
					leftFighter.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					airborne2 = true;
					bossFacesLeft = facingLeft;
					if (bossFacesLeft) {
						bossX = targetX;
					} else {
						bossX = targetX - 20;
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 14:
				// fall through
			case 15:
				// fall through
			case 16:
				// This is parsed as (mode2 == 1 && ...) || (mode2 == 3 && ...). For any other
				// mode2 the test is false, and the move cannot start.
				if (mode2 == 1 && extraOffset > thresholds[0][1] || mode2 == 3 && extraOffset > thresholds[1][1]) {
					leftFighter.frameIndex = 0;
					actionState = 16;
					rightJumping = false;
					rightDefending = false;
					if (mode2 == 1) {
						spendGauge(0, 1, false);
					} else if (mode2 == 3) {
						spendGauge(1, 1, false);
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				// Move 17 is gated by column 2, which is 12 for mode 1 and 9 for mode 3. So
				// mode 3 can afford it with less gauge than move 16.
				if (mode2 == 1 && extraOffset > thresholds[0][2] || mode2 == 3 && extraOffset > thresholds[1][2]) {
					leftFighter.frameIndex = 0;
					actionState = 17;
					rightJumping = false;
					rightDefending = false;
					if (mode2 == 1) {
						spendGauge(0, 2, false);
					} else if (mode2 == 3) {
						spendGauge(1, 2, false);
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			default:
				break;
			}
		} else {
			choice = (rng.nextInt() >>> 1) % 20;
			switch (choice) {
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
				actionActive = true;
				actionState = 0;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				rightJumping = false;
				rightDefending = false;
				actionStarted = true;
				break;
			case 6:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = true;
					rightDefending = false;
				} else {
					rightDefending = true;
					rightJumping = false;
				}
				actionStarted = true;
				break;
			case 7:
				// fall through
			case 8:
				actionActive = true;
				actionState = 3;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
				} else {
					rightDefending = false;
					rightJumping = true;
				}
				actionStarted = true;
				break;
			case 9:
				// fall through
			case 10:
				// fall through
			case 11:
				actionActive = true;
				actionState = 2;
				leftFighter.frameIndex = 0;
				pendingAttack = 0;
				if (facingLeft) {
					rightJumping = false;
					rightDefending = true;
					break;
				}
				rightDefending = false;
				rightJumping = true;
				break;
			case 12:
				// fall through
			case 13:
				if (mode2 == 3) {
					if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(1, 0, false);
						if (facingLeft) {
							hitCount = targetX;
							bouncedRight = true;
							bouncedLeft = false;
						} else {
							hitCount = targetX - 32;
							bouncedLeft = true;
							bouncedRight = false;
						}
					}
				} else if (mode2 == 1 && !airborne2 && extraOffset > thresholds[0][0]) {
					leftFighter.frameIndex = 0;
					actionState = 15;
					spendGauge(0, 0, false);
					airborne2 = true;
					bossFacesLeft = facingLeft;
					if (bossFacesLeft) {
						bossX = targetX;
					} else {
						bossX = targetX - 20;
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 14:
				// fall through
			case 15:
				if (mode2 == 1 && extraOffset > thresholds[0][1] || mode2 == 3 && extraOffset > thresholds[1][1]) {
					leftFighter.frameIndex = 0;
					actionState = 16;
					rightJumping = false;
					rightDefending = false;
					if (mode2 == 1) {
						spendGauge(0, 1, false);
					} else if (mode2 == 3) {
						spendGauge(1, 1, false);
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 16:
				// fall through
			case 17:
				// fall through
			case 18:
				// fall through
			case 19:
				if (mode2 == 1 && extraOffset > thresholds[0][2] || mode2 == 3 && extraOffset > thresholds[1][2]) {
					leftFighter.frameIndex = 0;
					actionState = 17;
					rightJumping = false;
					rightDefending = false;
					if (mode2 == 1) {
						spendGauge(0, 2, false);
					} else if (mode2 == 3) {
						spendGauge(1, 2, false);
					}
				}
				// low gauge: switch to recharging
				if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					pendingAttack = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			default:
				break;
			}
		}
	}

	// Attack reach of each move, per character, for both fighters.
	private void setRanges() {
		// The first switch sets leftKnockback from leftPlayer and mode. The second sets rightKnockback from
		// mode2 and actionState using the same numbers per character index. A change to one table
		// must be made in the other too, or the same character will reach differently on each
		// side.
		switch (leftPlayer) {
			case 0:

				// Modes other than 4, 5, 6, 15, 16, 17, 20 and 21 leave leftKnockback unchanged, so it
				// keeps the value from the last listed mode.
				switch (mode) {
					case 4:
						leftKnockback = 40;
						break;
					case 5:
						leftKnockback = 45;
						break;
					case 6:
						leftKnockback = 40;
						break;
					case 15:
						leftKnockback = 55;
						break;
					case 16:
						leftKnockback = 40;
						break;
					case 17:
						leftKnockback = 88;
						break;
					case 20:
						leftKnockback = 40;
						break;
					case 21:
						leftKnockback = 40;
						break;
				}
				break;

			case 1:

				switch (mode) {
					case 4:
						leftKnockback = 40;
						break;
					case 5:
						leftKnockback = 40;
						break;
					case 6:
						leftKnockback = 30;
						break;
					case 15:
						leftKnockback = 60;
						break;
					case 16:
						leftKnockback = 40;
						break;
					case 17:
						leftKnockback = 70;
						break;
					case 20:
						leftKnockback = 30;
						break;
					case 21:
						leftKnockback = 30;
						break;
				}
				break;

			case 2:

				switch (mode) {
					case 4:
						leftKnockback = 60;
						break;
					case 5:
						leftKnockback = 60;
						break;
					case 6:
						leftKnockback = 40;
						break;
					case 15:
						leftKnockback = 70;
						break;
					case 16:
						leftKnockback = 65;
						break;
					case 17:
						leftKnockback = 80;
						break;
					case 20:
						leftKnockback = 40;
						break;
					case 21:
						leftKnockback = 40;
						break;
				}
				break;

			case 3:

				switch (mode) {
					case 4:
						leftKnockback = 60;
						break;
					case 5:
						leftKnockback = 60;
						break;
					case 6:
						leftKnockback = 40;
						break;
					case 15:
						leftKnockback = 70;
						break;
					case 16:
						leftKnockback = 85;
						break;
					case 17:
						leftKnockback = 50;
						break;
					case 20:
						leftKnockback = 40;
						break;
					case 21:
						leftKnockback = 40;
						break;
				}
				break;
		}

		// handleRightMovement compares distances against rightKnockback. For mode2 3, actionState 16
		// gives 85 and actionState 17 gives 50.
		switch (mode2) {
			case 0:

				switch (actionState) {
					case 4:
						rightKnockback = 40;
						break;
					case 5:
						rightKnockback = 45;
						break;
					case 6:
						rightKnockback = 40;
						break;
					case 15:
						rightKnockback = 55;
						break;
					case 16:
						rightKnockback = 40;
						break;
					case 17:
						rightKnockback = 88;
						break;
					case 20:
						rightKnockback = 40;
						break;
					case 21:
						rightKnockback = 40;
						break;
				}
				break;

			case 1:

				switch (actionState) {
					case 4:
						rightKnockback = 40;
						break;
					case 5:
						rightKnockback = 40;
						break;
					case 6:
						rightKnockback = 30;
						break;
					case 15:
						rightKnockback = 60;
						break;
					case 16:
						rightKnockback = 40;
						break;
					case 17:
						rightKnockback = 70;
						break;
					case 20:
						rightKnockback = 30;
						break;
					case 21:
						rightKnockback = 30;
						break;
				}
				break;

			case 2:

				switch (actionState) {
					case 4:
						rightKnockback = 60;
						break;
					case 5:
						rightKnockback = 60;
						break;
					case 6:
						rightKnockback = 40;
						break;
					case 15:
						rightKnockback = 70;
						break;
					case 16:
						rightKnockback = 65;
						break;
					case 17:
						rightKnockback = 80;
						break;
					case 20:
						rightKnockback = 40;
						break;
					case 21:
						rightKnockback = 40;
						break;
				}
				break;

			case 3:

				switch (actionState) {
					case 4:
						rightKnockback = 60;
						break;
					case 5:
						rightKnockback = 60;
						break;
					case 6:
						rightKnockback = 40;
						break;
					case 15:
						rightKnockback = 70;
						break;
					case 16:
						rightKnockback = 85;
						break;
					case 17:
						rightKnockback = 50;
						break;
					case 20:
						rightKnockback = 40;
						break;
					case 21:
						rightKnockback = 40;
						break;
				}
				break;
		}
	}

	/**
	 * Subtracts damageTable[row][col] from one side. For character indexes 0 and 2 it also adds
	 * three times that amount to the same side's gauge. With isLeft, counter2 and leftGauge
	 * change; otherwise counter and extraOffset. Example: row 3, col 3 is 12, so counter2 drops by
	 * 12 and leftGauge rises by 36.
	 */
	private void applyDamage(int row, int col, boolean isLeft) {
		// In demo mode nothing is subtracted, but the knockout checks below still run.
		if (!demoMode) {
			if (isLeft) {
				counter2 -= damageTable[row][col];
				leftTotalDamage = damageTable[row][col];
				drawnShadowFlag = true;
				if (leftPlayer == 0 || leftPlayer == 2) {
					leftGauge += damageTable[row][col] * 3;
					if (leftGauge >= 68) {
						leftGauge = 68;
						leftFull = true;
					}
				}
			} else {
				counter -= damageTable[row][col];
				rightTotalDamage = damageTable[row][col];
				downHeld = true;
				if (mode2 == 0 || mode2 == 2) {
					extraOffset += damageTable[row][col] * 3;
					if (extraOffset >= 68) {
						extraOffset = 68;
						rightFull = true;
					}
				}
			}
		}
		// A knocked-out counter2 credits rightWins. The busy flag makes this count only once,
		// because later calls with counter2 still at 0 skip the block.
		if (counter2 <= 0 && !busy) {
			rightWins++;
			counter2 = 0;
			gameState = 5;
			busy = true;
			// updateRightState forces mode back to 26 on every frame while busy is set.
			mode = 26;
			player.frameIndex = 0;
			// Both knockout blocks reset the same per-round flags, so any new per-round state has
			// to be reset in both.
			bridgeTimer = 0;
			blockUp = false;
			airborne = false;
			jumpTimer = 0;
			airborne2 = false;
			hovering = false;
			attachedA = false;
			attachedB = false;
			attachedY = 0;
			bouncedRight = false;
			bouncedLeft = false;
			hitCount = 0;
		}
		// Same rule for counter, crediting leftWins and guarded by isPlayer2Active. Both blocks
		// run in one call if both values are already at 0 or below and neither flag is set.
		if (counter <= 0 && !isPlayer2Active) {
			leftWins++;
			counter = 0;
			gameState = 5;
			isPlayer2Active = true;
			actionState = 26;
			leftFighter.frameIndex = 0;
			bridgeTimer = 0;
			blockUp = false;
			airborne = false;
			jumpTimer = 0;
			airborne2 = false;
			hovering = false;
			attachedA = false;
			attachedB = false;
			attachedY = 0;
			bouncedRight = false;
			bouncedLeft = false;
			hitCount = 0;
		}
	}

	/**
	 * The cost is taken even when the gauge holds less, and the result is floored at 0.
	 */
	private void spendGauge(int row, int col, boolean isLeft) {
		if (isLeft) {
			leftGauge -= thresholds[row][col];
			if (leftGauge < 0) {
				leftGauge = 0;
			}
		} else {
			extraOffset -= thresholds[row][col];
			if (extraOffset < 0) {
				extraOffset = 0;
			}
		}
	}

	private void updateFrame() {
		// This must run first so that leftKnockback and rightKnockback match this frame's mode and actionState
		// before the handlers compare distances against them.
		setRanges();
		updateLeftState();
		updateRightState();
	}

	private void updateLeftState() {
		// Dispatches on character index 0 to 3; any other value runs no handler.
		switch (leftPlayer) {
			case 0:
				updateStateChange();
				break;
			case 1:
				handleCollisionB();
				break;
			case 2:
				handleMovement();
				break;
			case 3:
				updatePlayer();
				break;
		}
		// Once isPlayer2Active is set, actionState is forced back to 26, overriding whatever the
		// handler set this frame. The frame is reset only when the state actually changes.
		if (isPlayer2Active && actionState != 26) {
			actionState = 26;
			leftFighter.frameIndex = 0;
		}
	}

	private void updateRightState() {
		// Dispatches on mode2 0 to 3; any other value runs no handler.
		switch (mode2) {
			case 0:
				handleCollisionA();
				break;
			case 1:
				resolveGroundCollision();
				break;
			case 2:
				resolveJumpCollision();
				break;
			case 3:
				handleRightMovement();
		}
		if (busy && mode != 26) {
			mode = 26;
			player.frameIndex = 0;
		}
	}

	/**
	 * Hit checks for the actionState moves against the mode side, run when mode2 is 3. Nothing
	 * happens unless targetX lies on the side playerX faces: greater when facingLeft is false,
	 * smaller when it is true. Equal positions never pass, and this includes the case 25 clearing
	 * below.
	 */
	private void handleRightMovement() {
		if ((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)) {
			switch (actionState) {
				case 4:
					// Case 4 hits only on leftFighter frame 1 within rightKnockback (60 for mode2 3).
					// Modes 11 and 12 take no damage. Any other mode is set to 7 and loses
					// damageTable[3][0].
					if (Math.abs(playerX - targetX) < rightKnockback && leftFighter.frameIndex == 1) {
						if ((mode != 11) && (mode != 12)) {
							player.frameIndex = 0;
							mode = 7;
							// There is no guard on the current mode, so every call that finds
							// frame 1 in range applies this damage again.
							applyDamage(3, 0, true);
							// leftActive, bigRightFrame and fightTimer are set only on the first
							// hit.
							if (!leftActive) {
								leftActive = true;
								bigRightFrame = 0;
								fightTimer = 0;
							}
							// When playerX is pinned at 160 or 16 under the matching keyCode,
							// targetX moves by moveStep instead. Example: targetX 150 becomes 142.
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							// Exactly one of leftDefending and leftJumping ends up true, following
							// facingLeft.
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
								return;
							} else {
								leftJumping = true;
								leftDefending = false;
								return;
							}
						} else {
							// attackStarted and rightTimer restart only when no attack has started
							// yet.
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
								return;
							} else {
								leftJumping = true;
								leftDefending = false;
								return;
							}
						}
					} else {
						return;
					}
				case 5:
					if (Math.abs(playerX - targetX) < rightKnockback && leftFighter.frameIndex == 1) {
						// Case 5 treats only mode 12 as guarded; mode 11 takes damage like any
						// other mode.
						if (mode == 12) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 1;
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
								return;
							} else {
								leftJumping = true;
								leftDefending = false;
								return;
							}
						} else {
							// The mode 13 guard applies damage once per hit, since later calls on
							// frame 1 find mode 13 already set.
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(3, 0, true);
								if (!leftActive) {
									leftActive = true;
									bigRightFrame = 0;
									fightTimer = 1;
								}
							}
							// This path uses range tests on keyCode and playerX and only raises
							// rightDefending or rightJumping. It never shifts targetX.
							if (keyCode <= -172 && playerX >= 166) {
								rightDefending = true;
							}
							if (keyCode >= -8 && playerX <= 14) {
								rightJumping = true;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
								return;
							} else {
								leftJumping = true;
								leftDefending = false;
								return;
							}
						}
					} else {
						return;
					}
				case 6:
				case 20:
				case 21:
					// Cases 6, 20 and 21 hit on leftFighter frames 3 to 5 within rightKnockback (40 for
					// mode2 3).
					if (Math.abs(playerX - targetX) < rightKnockback && (leftFighter.frameIndex == 3 || leftFighter.frameIndex == 4 || leftFighter.frameIndex == 5)) {
						if ((mode == 11) || (mode == 12)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 3;
							}
							if (leftFighter.frameIndex < 3) {
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
									return;
								} else {
									leftJumping = true;
									leftDefending = false;
									return;
								}
							} else {
								return;
							}
						} else {
							// The targetX shift and movement flags are applied only on the call
							// that switches mode to 13; later calls return without them.
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(3, 0, true);
								if (!leftActive) {
									leftActive = true;
									bigRightFrame = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
									return;
								} else {
									leftJumping = true;
									leftDefending = false;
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
					// 2 on. With rightKnockback 85 the distance must be above 45 and below 85.
					if (Math.abs(playerX - targetX) < rightKnockback && Math.abs(playerX - targetX) > rightKnockback - 40 && leftFighter.frameIndex > 1) {
						if ((mode == 11) || (mode == 12)) {
							// The guarded side takes chip damage damageTable[4][2] (2) once, when
							// attackStarted is first set.
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
								applyDamage(4, 2, true);
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
								return;
							} else {
								leftJumping = true;
								leftDefending = false;
								return;
							}
						} else {
							// The unguarded side goes to mode 10 and loses damageTable[3][2] (9).
							// The mode 10 guard stops a repeat, and this path never shifts
							// targetX.
							if (mode != 10) {
								player.frameIndex = 0;
								mode = 10;
								applyDamage(3, 2, true);
								dropActive = true;
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
									return;
								} else {
									leftJumping = true;
									leftDefending = false;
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
					// Case 17 reaches rightKnockback (50 for mode2 3) from frame 1 on. Guarded costs
					// damageTable[4][3] (2); unguarded costs damageTable[3][3] (12).
					if (Math.abs(playerX - targetX) < rightKnockback && leftFighter.frameIndex > 0) {
						if ((mode == 11) || (mode == 12)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
								applyDamage(4, 3, true);
							}
							// The edge shift and movement flags apply only while leftFighter is
							// below frame 3.
							if (leftFighter.frameIndex < 3) {
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
									return;
								} else {
									leftJumping = true;
									leftDefending = false;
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
								dropActive = true;
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
									return;
								} else {
									leftJumping = true;
									leftDefending = false;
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
					// further. At most one of these six tests clears the attachment per call. For
					// attachedB the open window on targetX is attachedY-40 to attachedY, then
					// attachedY-75 to attachedY-25, then attachedY-110 to attachedY-60.
					if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && attachedB && attachedY + 40 - 40 > targetX && attachedY - 40 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && attachedB && attachedY + 50 - 40 - 35 > targetX && attachedY - 40 - 35 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && attachedB && attachedY + 50 - 40 - 35 - 35 > targetX && attachedY - 40 - 35 - 35 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && attachedA && attachedY + 40 + 40 > targetX && attachedY + 40 + 40 < targetX + 30) {
						attachedA = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && attachedA && attachedY + 40 + 40 + 35 > targetX && attachedY + 40 + 40 + 35 < targetX + 50) {
						attachedA = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && attachedA && attachedY + 40 + 40 + 35 + 35 > targetX && attachedY + 40 + 40 + 35 + 35 < targetX + 50) {
						attachedA = false;
						attachedY = 0;
					}
					// Unflipped, the point targetX+61 is tested against bridgeX..bridgeX+40, then
					// bridgeX-35..bridgeX+15, then bridgeX-70..bridgeX-20. Flipped, bridgeX+70,
					// +105 and +140 are tested against targetX up to but not including targetX+30.
					// Any contact resets bridgeTimer, blockUp and airborne.
					if (airborne2) {
						if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && !bridgeFlipped && bridgeX <= targetX + 26 + 35 && bridgeX + 40 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && !bridgeFlipped && bridgeX - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && !bridgeFlipped && bridgeX - 35 - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 - 35 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && bridgeFlipped && bridgeX + 35 + 35 >= targetX && bridgeX + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && bridgeFlipped && bridgeX + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && bridgeFlipped && bridgeX + 35 + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						}
					}
					// Damage lands only on the exact frames 4, 8 and 12, with reach growing 50,
					// 90, 130. That exact-frame test is what limits each stage to one hit, with no
					// mode guard. The guarded side takes no chip damage here.
					if (leftFighter.frameIndex == 4) {
						if (Math.abs(playerX - targetX) < 50) {
							if ((mode == 11) || (mode == 12)) {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							} else {
								player.frameIndex = 0;
								mode = 10;
								applyDamage(3, 2, true);
								dropActive = true;
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							}
						}
					} else if (leftFighter.frameIndex == 8) {
						if (Math.abs(playerX - targetX) < 90) {
							if ((mode == 11) || (mode == 12)) {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							} else {
								// Frames 8 and 12 start the player at frame 1 and set
								// playerHitIndex to 1; frame 4 starts at frame 0.
								player.frameIndex = 1;
								mode = 10;
								applyDamage(3, 2, true);
								dropActive = true;
								playerHitIndex = 1;
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							}
						}
					} else if (leftFighter.frameIndex == 12 && Math.abs(playerX - targetX) < 130) {
						if ((mode == 11) || (mode == 12)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 3;
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else {
							player.frameIndex = 1;
							mode = 10;
							applyDamage(3, 2, true);
							dropActive = true;
							playerHitIndex = 1;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					}
					// A second pass over frames 4–6, 7–10 and 11–14, using the same reaches, sets
					// mode 10 without damage and is skipped while bridgeActive is set. On frames 4, 8
					// and 12 it runs after the damaging block above. Frame 15 falls outside it.
					if (leftFighter.frameIndex > 3) {
						if (leftFighter.frameIndex < 7) {
							if (Math.abs(playerX - targetX) < 50) {
								if ((mode == 11) || (mode == 12)) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 3;
									}
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
										return;
									} else {
										leftJumping = true;
										leftDefending = false;
										return;
									}
								} else {
									if (!bridgeActive) {
										player.frameIndex = 0;
										mode = 10;
										dropActive = true;
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
											return;
										} else {
											leftJumping = true;
											leftDefending = false;
											return;
										}
									} else {
										return;
									}
								}
							} else {
								return;
							}
						} else if (leftFighter.frameIndex < 11) {
							if (Math.abs(playerX - targetX) < 90) {
								if ((mode == 11) || (mode == 12)) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 3;
									}
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
										return;
									} else {
										leftJumping = true;
										leftDefending = false;
										return;
									}
								} else {
									if (!bridgeActive) {
										player.frameIndex = 1;
										mode = 10;
										dropActive = true;
										playerHitIndex = 1;
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
											return;
										} else {
											leftJumping = true;
											leftDefending = false;
											return;
										}
									} else {
										return;
									}
								}
							} else {
								return;
							}
						} else if (leftFighter.frameIndex < 15) {
							if (Math.abs(playerX - targetX) < 130) {
								if ((mode == 11) || (mode == 12)) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 3;
									}
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
										return;
									} else {
										leftJumping = true;
										leftDefending = false;
										return;
									}
								} else {
									if (!bridgeActive) {
										player.frameIndex = 1;
										mode = 10;
										dropActive = true;
										playerHitIndex = 1;
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
											return;
										} else {
											leftJumping = true;
											leftDefending = false;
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

	/*
	 * deps: applyDamage(int,int,boolean)
	 */
	private void resolveJumpCollision() {
		// Acts only while the player faces targetX: target to the right and not facingLeft, or
		// target to the left and facingLeft. Equal x, or facing away, changes nothing. Each
		// actionState case compares the distance |playerX - targetX| (mostly against rightKnockback) and
		// leftFighter.frameIndex to decide on a hit. Airborne hits pass 2 as the first applyDamage
		// argument. Modes 11 and 12 never get the frame reset or a new mode here; they only start
		// attackStarted once.
		if ((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)) {
			switch (actionState) {

				case 4:
					// Case 4 hits only on leftFighter frame 1 within rightKnockback. With no mode guard,
					// every qualifying call resets player.frameIndex and applies damage again.
					if (Math.abs(playerX - targetX) >= rightKnockback || leftFighter.frameIndex != 1)
						break;
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 7;
						applyDamage(2, 0, true);
						if (!leftActive) {
							leftActive = true;
							bigRightFrame = 0;
							fightTimer = 0;
						}
						// Only when playerX is exactly 160 and keyCode is -168 does targetX shift
						// left by moveStep, 8 by default. Exactly 16 with keyCode -8 shifts it
						// right. Any other x, even one step off, leaves targetX alone. The same
						// rule repeats in every branch below that pushes.
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						// The two movement flags are kept exclusive and follow facing: facing
						// right sets leftDefending, facing left sets leftJumping.
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						// In modes 11 and 12, rightTimer and fightTimer are set only on the call
						// that first raises attackStarted. Push and movement still run on every
						// call.
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 5:
					if (Math.abs(playerX - targetX) >= rightKnockback || leftFighter.frameIndex != 1)
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Unlike case 4, this guard limits the frame reset and damage to the call
						// that enters mode 8. Push and movement still run every call.
						if (mode != 8) {
							player.frameIndex = 0;
							mode = 8;
							applyDamage(2, 0, true);
							if (!leftActive) {
								leftActive = true;
								bigRightFrame = 0;
								fightTimer = 2;
							}
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 2;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					// Cases 6, 20 and 21 share one rule: a hit needs leftFighter frame 3, 4 or 5.
					if (Math.abs(playerX - targetX) >= rightKnockback
							|| (leftFighter.frameIndex != 3
							&& leftFighter.frameIndex != 4
							&& leftFighter.frameIndex != 5))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Already in mode 13, this break also skips the push and the movement
						// flags, not just the damage.
						if (mode == 13) break;
						player.frameIndex = 0;
						mode = 13;
						applyDamage(2, 0, true);
						if (!leftActive) {
							leftActive = true;
							bigRightFrame = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 15:
					// Case 15 hits from frame 1 on. Outside modes 11 and 12, it neither raises
					// leftActive nor pushes. While in mode 13 it does nothing at all.
					if (Math.abs(playerX - targetX) >= rightKnockback || leftFighter.frameIndex <= 0)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 13) {
						player.frameIndex = 0;
						mode = 13;
						applyDamage(2, 1, true);
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						// In modes 11 and 12, damage with first argument 4 is applied only on the
						// call that first raises attackStarted.
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
							applyDamage(4, 1, true);
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 16:
					if (Math.abs(playerX - targetX) >= rightKnockback || leftFighter.frameIndex <= 1)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 14) {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(2, 2, true);
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
							applyDamage(4, 2, true);
						}
						// Frame 3 pushes and sets movement. Frame 4 clears rightDefending and rightJumping.
						// Other frames past 1 do neither.
						if (leftFighter.frameIndex == 3) {
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if (leftFighter.frameIndex == 4) {
							rightDefending = false;
							rightJumping = false;
						}
					}
					break;

				case 17:
					if (Math.abs(playerX - targetX) >= rightKnockback || leftFighter.frameIndex <= 2)
						break;
					if (!((mode == 12) || (mode == 11)) && mode != 14) {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(2, 3, true);
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else if ((mode == 12) || (mode == 11)) {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
							applyDamage(4, 3, true);
						}
						// Frames 3 and 4 push and set movement. Frame 5 clears rightDefending and
						// rightJumping.
						if (leftFighter.frameIndex < 5) {
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if (leftFighter.frameIndex == 5) {
							rightDefending = false;
							rightJumping = false;
						}
					}
					break;

				case 25:
					// Case 25 splits leftFighter frames 4 to 15 into four bands of three frames:
					// 4-6, 7-9, 10-12 and 13-15. Call them k = 0 to 3. Each later band moves the
					// test window 35 to the left. For attachedB, band 0 clears when attachedY - 40
					// < targetX < attachedY - 10. From band 1 on, the window is 50 wide: attachedY
					// - 40 - 35k < targetX < attachedY + 10 - 35k. For example, attachedY 100 in
					// band 1 clears only for 25 < targetX < 75. This is one else-if chain, so at
					// most one flag clears per call. The attachedB tests come first, so if both
					// flags are set, attachedA waits for a later call.
					if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 7
							&& attachedB && attachedY + 30 - 40 > targetX && attachedY - 40 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 7 && leftFighter.frameIndex < 10
							&& attachedB && attachedY + 50 - 40 - 35 > targetX && attachedY - 40 - 35 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 10 && leftFighter.frameIndex < 13
							&& attachedB && attachedY + 50 - 40 - 35 - 35 > targetX && attachedY - 40 - 35 - 35 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 13 && leftFighter.frameIndex < 16
							&& attachedB && attachedY + 50 - 40 - 35 - 35 - 35 > targetX && attachedY - 40 - 35 - 35 - 35 < targetX) {
						attachedB = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 7
							&& attachedA && attachedY + 40 + 40 > targetX && attachedY + 40 + 40 < targetX + 30) {
						attachedA = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 7 && leftFighter.frameIndex < 10
							&& attachedA && attachedY + 40 + 40 + 35 > targetX && attachedY + 40 + 40 + 35 < targetX + 50) {
						attachedA = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 10 && leftFighter.frameIndex < 13
							&& attachedA && attachedY + 40 + 40 + 35 + 35 > targetX && attachedY + 40 + 40 + 35 + 35 < targetX + 50) {
						attachedA = false;
						attachedY = 0;
					} else if (leftFighter.frameIndex >= 13 && leftFighter.frameIndex < 16
							&& attachedA && attachedY + 40 + 40 + 35 + 35 + 35 > targetX && attachedY + 40 + 40 + 35 + 35 + 35 < targetX + 50) {
						attachedA = false;
						attachedY = 0;
					}

					// The bridge tests use the probe point targetX + 61. When not flipped, the
					// probe must lie within bridgeX .. bridgeX + 30 in band 0, or within bridgeX -
					// 35k .. bridgeX + 50 - 35k after that. For example, bridgeX 100 in band 0
					// matches targetX 39 to 69. When flipped, the point bridgeX + 70 + 35k must
					// fall in [targetX, targetX + 30). Any match resets bridgeTimer and drops
					// blockUp and airborne together.
					if (blockUp) {
						if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 7
								&& !bridgeFlipped && bridgeX <= targetX + 26 + 35 && bridgeX + 30 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 7 && leftFighter.frameIndex < 10
								&& !bridgeFlipped && bridgeX - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 10 && leftFighter.frameIndex < 13
								&& !bridgeFlipped && bridgeX - 35 - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 - 35 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 13 && leftFighter.frameIndex < 16
								&& !bridgeFlipped && bridgeX - 35 - 35 - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 - 35 - 35 >= targetX + 26 + 35) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 7
								&& bridgeFlipped && bridgeX + 35 + 35 >= targetX && bridgeX + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 7 && leftFighter.frameIndex < 10
								&& bridgeFlipped && bridgeX + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 10 && leftFighter.frameIndex < 13
								&& bridgeFlipped && bridgeX + 35 + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						} else if (leftFighter.frameIndex >= 13 && leftFighter.frameIndex < 16
								&& bridgeFlipped && bridgeX + 35 + 35 + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 + 35 + 35 < targetX + 30) {
							bridgeTimer = 0;
							blockUp = false;
							airborne = false;
						}
					}

					// Reach grows by 35 per band: the first frame of each band (4, 7, 10, 13) hits
					// below a distance of 40, 75, 110 or 145. Only those exact frames are tested,
					// and rightKnockback plays no part in case 25. This check runs whether or not the
					// attached or bridge tests above matched in this call.
					if (leftFighter.frameIndex == 4 && Math.abs(playerX - targetX) < 40) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					} else if (leftFighter.frameIndex == 7 && Math.abs(playerX - targetX) < 75) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					} else if (leftFighter.frameIndex == 10 && Math.abs(playerX - targetX) < 110) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					} else if (leftFighter.frameIndex == 13 && Math.abs(playerX - targetX) < 145) {
						if (!((mode == 12) || (mode == 11))) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(2, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else if ((mode == 12) || (mode == 11)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/*
	 * deps: applyDamage(int,int,boolean)
	 */
	private void resolveGroundCollision() {
		// Ground counterpart of resolveJumpCollision, using the same facing gate. Damage here
		// passes 1 as the first argument. Cases 4 and 5 ignore leftFighter's frame, and
		// actionState 15 falls to default.
		if ((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)) {
			switch (actionState) {

				case 4:
					if (Math.abs(playerX - targetX) >= rightKnockback)
						break;
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 7;
						applyDamage(1, 0, true);
						if (!leftActive) {
							leftActive = true;
							bigRightFrame = 0;
							fightTimer = 0;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 5:
					if (Math.abs(playerX - targetX) >= rightKnockback)
						break;
					// Unlike the airborne case 5, there is no mode 8 guard, so each qualifying
					// call resets the frame and applies damage again.
					if (!((mode == 12) || (mode == 11))) {
						player.frameIndex = 0;
						mode = 8;
						applyDamage(1, 0, true);
						if (!leftActive) {
							leftActive = true;
							bigRightFrame = 0;
							fightTimer = 2;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 2;
						}
						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					// On the ground only frames 4 and 5 hit, not 3 as in the air.
					if (Math.abs(playerX - targetX) >= rightKnockback
							|| !(leftFighter.frameIndex == 4 || leftFighter.frameIndex == 5)
							|| !((facingLeft && playerX > targetX) || (!facingLeft && playerX < targetX)))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Already in mode 13, this break skips the push and movement too.
						if (mode == 13) break;
						player.frameIndex = 0;
						mode = 13;
						applyDamage(1, 0, true);
						if (!leftActive) {
							leftActive = true;
							bigRightFrame = 0;
							fightTimer = 3;
						}

						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;
						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 3;
						}

						if (keyCode == -168 && playerX == 160)
							targetX -= moveStep;
						if (keyCode == -8 && playerX == 16)
							targetX += moveStep;

						if (!facingLeft) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
					break;

				case 16:
					if (Math.abs(playerX - targetX) >= rightKnockback)
						break;
					// Outside modes 11 and 12 the outcome follows leftFighter's frame. Below 5,
					// the player freezes in mode 22 with both moving flags cleared and no damage,
					// entered once. Frame 5 hits into mode 8. Frame 6 sets mode 7 and movement
					// without damage. Frame 7 and later do nothing.
					if (!((mode == 12) || (mode == 11))) {
						if (leftFighter.frameIndex < 5) {
							if (mode != 22) {
								player.frameIndex = 0;
								mode = 22;
								leftDefending = false;
								leftJumping = false;
							}
							break;
						} else if (leftFighter.frameIndex < 6) {
							player.frameIndex = 0;
							mode = 8;
							applyDamage(1, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
							break;
						} else if (leftFighter.frameIndex < 7) {
							player.frameIndex = 0;
							mode = 7;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
							break;
						} else {
							break;
						}
					} else {
						// Damage with first argument 4 only on the call that first raises
						// attackStarted. Then frame 5 pushes, and frame 6 clears rightDefending and
						// rightJumping.
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
							applyDamage(4, 2, true);
						}
						if (leftFighter.frameIndex == 5) {

							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else {
							if (leftFighter.frameIndex == 6) {
								rightDefending = false;
								rightJumping = false;
							}
						}
					}
					break;

				case 17:
					// Ground case 17 only hits within a band 40 wide: rightKnockback - 40 < distance <
					// rightKnockback. With rightKnockback 60, that is distances 21 to 59. Anything closer is
					// ignored.
					if (Math.abs(playerX - targetX) >= rightKnockback
							|| Math.abs(playerX - targetX) <= rightKnockback - 40
							|| !((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)))
						break;
					if (!((mode == 12) || (mode == 11))) {
						// Below frame 5 the player freezes in mode 22 without damage. Frame 5 hits
						// into mode 14. Frame 6 and later do nothing.
						if (leftFighter.frameIndex < 5) {
							if (mode != 22) {
								player.frameIndex = 0;
								mode = 22;
								leftDefending = false;
								leftJumping = false;
							}
							break;
						} else if (leftFighter.frameIndex < 6) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(1, 3, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
							break;
						} else {
							break;
						}
					} else if (leftFighter.frameIndex > 0 && leftFighter.frameIndex < 6) {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 0;
							applyDamage(4, 3, true);
						}
						if (leftFighter.frameIndex == 4) {

							if (keyCode == -168 && playerX == 160)
								targetX -= moveStep;
							if (keyCode == -8 && playerX == 16)
								targetX += moveStep;
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						} else {
							if (leftFighter.frameIndex == 5) {
								rightDefending = false;
								rightJumping = false;
							}
						}
					}
					break;

				case 25:
					// Ground case 25 ignores rightKnockback and leftFighter's frame and reacts to any
					// distance below 45. With jumpHeight under 12, the player freezes into mode 22,
					// taking damage once per entry. With 12 or more, the player is hit into mode
					// 14, also once per entry.
					if (Math.abs(playerX - targetX) < 45) {
						if (jumpHeight < 12) {
							if (!((mode == 12) || (mode == 11))) {
								if (mode != 22) {
									player.frameIndex = 0;
									mode = 22;
									leftDefending = false;
									leftJumping = false;
									applyDamage(1, 4, true);
								}
								break;
							} else {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 0;
								}
								break;
							}
						} else {
							if (!((mode == 12) || (mode == 11))) {
								if (mode != 14) {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(1, 2, true);
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}
								}
							} else {

								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 0;
								}

								if (keyCode == -168 && playerX == 160)
									targetX -= moveStep;
								if (keyCode == -8 && playerX == 16)
									targetX += moveStep;
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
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
	 * is mode. Modes 11 and 12 take a guarded path that sets attackStarted. Any other mode takes
	 * the hit path, which replaces mode and restarts player's animation.
	 */
	private void handleCollisionA() { // za playera
		// Runs only when playerX < targetX with facingLeft false, or playerX > targetX with
		// facingLeft true. In any other arrangement this method changes nothing.
		if (playerX < targetX && !facingLeft || playerX > targetX && facingLeft) {
			switch (actionState) {
				case 4: // Vurusta Karakterin
					if (Math.abs(playerX - targetX) < rightKnockback) {
						if (mode == 11 || mode == 12) {
							// The guard makes only the first contact reset rightTimer and set fightTimer.
							// Later calls while still in range skip it, so the timer keeps counting.
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
							}
							// With keyCode -168 and the player at exactly 160, the other side is moved
							// instead. With moveStep 8, targetX 150 becomes 142. The -8 and 16 check
							// below moves it the other way.
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							// leftDefending and leftJumping are always set as an exclusive pair, chosen by
							// facingLeft.
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}

						} else {
							// The frame is reset before mode changes, so the new animation starts from
							// frame 0.
							player.frameIndex = 0;
							mode = 7;
							// When the player is hit, applyDamage gets 0 first and true last.
							// handleCollisionB passes 1 and false. The guarded paths pass 4 first.
							applyDamage(0, 0, true);
							if (!leftActive) {
								leftActive = true;
								bigRightFrame = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					}
					break;
				case 5: // Yumrukla Karakterin
					if (Math.abs(playerX - targetX) < rightKnockback) {
						// Only mode 12 takes the guarded path here. Mode 11 falls through to the hit,
						// while the other cases accept both 11 and 12.
						if (mode == 12) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 1;
							}
							if (keyCode == -168 && playerX == 160) {
								targetX -= moveStep;
							}
							if (keyCode == -8 && playerX == 16) {
								targetX += moveStep;
							}
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}

						} else if (mode != 13) {
							// Entry is guarded by mode != 13, so the hit lands once and the frame is not
							// reset again while the player stays in 13.
							player.frameIndex = 0;
							mode = 13;
							applyDamage(0, 0, true);
							if (!leftActive) {
								leftActive = true;
								bigRightFrame = 0;
								fightTimer = 1;
							}
						}
					}
					break;

				case 6: // Userlik Yapan Karakterin
				case 20: // Userlik Yapan Karakterin
				case 21: // Userlik Yapan Karakter
					if (Math.abs(playerX - targetX) < rightKnockback) {
						if (mode == 11 || mode == 12) {
							// Contact only counts on the other fighter's frames 4 and 5.
							if (leftFighter.frameIndex == 4 || leftFighter.frameIndex == 5) {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							}
						} else if (((leftFighter.frameIndex == 4) || (leftFighter.frameIndex == 5))
								&& (((facingLeft) && (playerX > targetX)) || ((!facingLeft) && (playerX < targetX)))) {
							if (mode != 13) {
								player.frameIndex = 0;
								mode = 13;
								applyDamage(0, 0, true);
								if (!leftActive) {
									leftActive = true;
									bigRightFrame = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							}
						}
					}
					break;

				case 15:
					if (Math.abs(playerX - targetX) < rightKnockback) {
						if ((mode == 11) || (mode == 12)) {
							if (!attackStarted) {
								attackStarted = true;
								rightTimer = 0;
								fightTimer = 0;
								// Inside the attackStarted guard, so this damage is applied once per
								// contact, not on every call.
								applyDamage(4, 1, true);
							}
							// Frame 11 clears rightDefending and rightJumping, the pair that handleCollisionB sets
							// together.
							if (leftFighter.frameIndex == 11) {
								rightDefending = false;
								rightJumping = false;
							}
							// The push is applied only on frames 9 and 10.
							if (leftFighter.frameIndex == 9 || leftFighter.frameIndex == 10) {
								if (keyCode == -168 && playerX == 160) {
									targetX -= moveStep;
								}
								if (keyCode == -8 && playerX == 16) {
									targetX += moveStep;
								}
								if (!facingLeft) {
									leftDefending = true;
									leftJumping = false;
								} else {
									leftJumping = true;
									leftDefending = false;
								}
							}
						} else if (leftFighter.frameIndex < 10) {
							// Frames before 10 hold the player in mode 24 and stop movement, with no
							// damage. Skipping mode 14 keeps a hit already taken from being overwritten.
							// Frames 10 and later fall to the mode 14 hit below.
							if (mode != 24 && mode != 14) {
								player.frameIndex = 0;
								mode = 24;
								leftDefending = false;
								leftJumping = false;
							}
						} else if (mode != 14) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(0, 1, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					}
					break;
				case 16: // Cevirme Karakterin
					if (Math.abs(playerX - targetX) < rightKnockback) {
						if (mode == 11 || mode == 12) {
							// This move acts only from the other fighter's frame 4 on. The push is on
							// frames 4 and 5, and frame 6 clears rightDefending and rightJumping.
							if (leftFighter.frameIndex >= 4) {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 0;
									applyDamage(4, 2, true);
								}
								if (leftFighter.frameIndex == 6) {
									rightDefending = false;
									rightJumping = false;
								}
								if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 6) {
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}
								}
							}
						} else if (leftFighter.frameIndex >= 4 && mode != 14) {
							player.frameIndex = 0;
							mode = 14;
							applyDamage(0, 2, true);
							if (!facingLeft) {
								leftDefending = true;
								leftJumping = false;
							} else {
								leftJumping = true;
								leftDefending = false;
							}
						}
					}
					break;
				case 17: // Hapis Karakterin
					if (Math.abs(playerX - targetX) < rightKnockback) {
						if (mode != 11 && mode != 12) {
							if (((playerX < targetX) && (!facingLeft)) || ((playerX > targetX) && (facingLeft))) {
								// The hit window is frames 5 to 8. The mode != 14 check keeps it to one
								// hit.
								if ((leftFighter.frameIndex > 4) && (leftFighter.frameIndex < 9) && (mode != 14)) {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 3, true);
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}

								}
							}
						} else {
							if ((leftFighter.frameIndex > 4) && (leftFighter.frameIndex < 9)) {
								if (!attackStarted) {
									attackStarted = true;
									rightTimer = 0;
									fightTimer = 0;
									applyDamage(4, 3, true);
								}
								// Frame 8 ends the exchange by clearing rightDefending and rightJumping.
								if (leftFighter.frameIndex == 8) {
									rightDefending = false;
									rightJumping = false;
								}
								// The push is applied on frame 7 only.
								if ((leftFighter.frameIndex > 6) && (leftFighter.frameIndex < 8)) {
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}
								}
							}
						}
					}
					break;

				case 25: // Gokku Hit Karakterin
					// The other fighter's frameIndex picks the phase of this move, and each phase has
					// its own fixed range instead of rightKnockback. From frame 28 on, nothing happens.
					if (leftFighter.frameIndex <= 11) {
						// Frames 0 to 11 use a range of 60. Before frame 11 the player is held in mode
						// 24 without damage, and frame 11 is the hit.
						if (Math.abs(playerX - targetX) < 60) {
							if (leftFighter.frameIndex < 11) {
								if (mode == 11 || mode == 12) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 0;
									}

								} else if (mode != 24) {
									player.frameIndex = 0;
									mode = 24;
									leftDefending = false;
									leftJumping = false;
								}
							} else {
								if ((leftFighter.frameIndex == 11)) {
									if (mode == 11 || mode == 12) {
										if (!attackStarted) {
											attackStarted = true;
											rightTimer = 0;
											fightTimer = 0;
										}
										if (keyCode == -168 && playerX == 160) {
											targetX -= moveStep;
										}
										if (keyCode == -8 && playerX == 16) {
											targetX += moveStep;
										}
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
										} else {
											leftJumping = true;
											leftDefending = false;
										}
									} else if (mode != 14) {
										player.frameIndex = 0;
										mode = 14;
										applyDamage(0, 1, true);
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
										} else {
											leftJumping = true;
											leftDefending = false;
										}
									}
								}
							}
						}
					} else if (leftFighter.frameIndex <= 17) {
						// Frames 12 to 17 use a range of 40, and only frames 16 and 17 act. Frames 12 to
						// 15 in range change nothing. This hit has no mode guard, so it reapplies damage
						// on every call while the frame and range hold.
						if (Math.abs(playerX - targetX) < 40) {
							if (leftFighter.frameIndex < 16) {
							} else {
								if (mode == 11 || mode == 12) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 0;
									}
									if (keyCode == -168 && playerX == 160) {
										targetX -= moveStep;
									}
									if (keyCode == -8 && playerX == 16) {
										targetX += moveStep;
									}
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}
								} else {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 2, true);
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
									}
								}
							}
						}

					} else if (leftFighter.frameIndex < 28) {
						// Frames 18 to 27 use a range of 88, and only frames 22 to 24 act. The push
						// happens on 22 and 23 only. As above, with no guard the hit repeats on each
						// call inside the window.
						if (Math.abs(playerX - targetX) < 88) {
							if ((leftFighter.frameIndex > 21) && (leftFighter.frameIndex < 25)) {
								if (mode == 11 || mode == 12) {
									if (!attackStarted) {
										attackStarted = true;
										rightTimer = 0;
										fightTimer = 0;
									}
									if (leftFighter.frameIndex == 22 || leftFighter.frameIndex == 23) {
										if (keyCode == -168 && playerX == 160) {
											targetX -= moveStep;
										}
										if (keyCode == -8 && playerX == 16) {
											targetX += moveStep;
										}
										if (!facingLeft) {
											leftDefending = true;
											leftJumping = false;
										} else {
											leftJumping = true;
											leftDefending = false;
										}
									}
								} else {
									player.frameIndex = 0;
									mode = 14;
									applyDamage(0, 3, true);
									if (!facingLeft) {
										leftDefending = true;
										leftJumping = false;
									} else {
										leftJumping = true;
										leftDefending = false;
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
	 * Mirror of handleCollisionA: the player's action, held in mode, is resolved against the other
	 * fighter, whose state is actionState. The range is leftKnockback, the facing flag is facingRight, and
	 * positions swap roles.
	 */
	private void handleCollisionB() { //Karsi Karakter icin
		// Runs only when playerX < targetX with facingRight true, or playerX > targetX with
		// facingRight false.
		if (playerX < targetX && facingRight || playerX > targetX && !facingRight) {
			switch (mode) {
				case 4: // Vurusta Player
					if (Math.abs(playerX - targetX) < leftKnockback) {
						if ((actionState == 11) || (actionState == 12)) {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 0;
							}
							// The push mirrors handleCollisionA. With keyCode -168 and targetX at exactly
							// 160, playerX is moved by moveStep, so 150 becomes 142 with moveStep 8.
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							// rightDefending and rightJumping are always set as an exclusive pair chosen by
							// facingRight, as leftJumping and leftDefending are in handleCollisionA.
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}
						} else {
							// Case 4 sends the other fighter to state 7 and case 5 to state 8. Both reset
							// its frame first and deal the same damage.
							leftFighter.frameIndex = 0;
							actionState = 7;
							applyDamage(1, 0, false);
							if (!started) {
								started = true;
								bigLeftFrame = 0;
								fightTimer = 0;
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;
				case 5: // Yumruklama Karakterin
					if (Math.abs(playerX - targetX) < leftKnockback) {
						if (actionState == 11 || actionState == 12) {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 2;
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}
						} else {
							leftFighter.frameIndex = 0;
							actionState = 8;
							applyDamage(1, 0, false);
							if (!started) {
								started = true;
								bigLeftFrame = 0;
								fightTimer = 2;
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}

						}
					}
					break;

				case 6: // Userlik Karakterin
				case 20: // Userlik karakterin
				case 21: // Userlik Karakterin
					// Contact needs the player's frame 4 or 5 and the range, all checked before the
					// state test.
					if ((Math.abs(playerX - targetX) < leftKnockback) && ((player.frameIndex == 4) || (player.frameIndex == 5))
							&& (((facingRight) && (playerX < targetX)) || ((!facingRight) && (playerX > targetX)))) {
						if (actionState == 11 || actionState == 12) {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 3;
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}
						} else if (actionState != 13) {
							leftFighter.frameIndex = 0;
							actionState = 13;
							applyDamage(1, 0, false);
							if (!started) {
								started = true;
								bigLeftFrame = 0;
								fightTimer = 3;
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							} else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;

				case 16: // Cevirme Playerin
					if (Math.abs(playerX - targetX) < leftKnockback) {
						if (actionState == 11 || actionState == 12) {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 0;
								applyDamage(4, 2, false);
							}
							// On the guarded path the push happens only on player frame 5. Frame 6 stops
							// the player's own movement flags.
							if (player.frameIndex == 5) {

								if (keyCode == -168 && targetX == 160) {
									playerX -= moveStep;
								}
								if (keyCode == -8 && targetX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
								}
							} else {

								if (player.frameIndex == 6) {
									leftDefending = false;
									leftJumping = false;
								}
							}
						} else {
							// The outcome follows the player's frame. Before frame 5 the other fighter is
							// held in state 22 once, without damage. Frame 5 deals damage on every call
							// while it lasts. Frame 6 sets state 7 with no damage, and later frames do
							// nothing.
							if (player.frameIndex < 5) {
								if (actionState != 22) {
									leftFighter.frameIndex = 0;
									actionState = 22;
									rightDefending = false;
									rightJumping = false;
								}
							} else if (player.frameIndex < 6) {
								leftFighter.frameIndex = 0;
								actionState = 8;
								applyDamage(1, 2, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
								}
							} else if (player.frameIndex < 7) {
								leftFighter.frameIndex = 0;
								actionState = 7;
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
					}
					break;
				case 17: // Hapis Karakterin
					// The distance must be strictly between leftKnockback - 40 and leftKnockback. With leftKnockback 60 that is
					// 21 to 59, so standing too close also avoids contact.
					if ((Math.abs(playerX - targetX) < leftKnockback)
							&& (Math.abs(playerX - targetX) > leftKnockback - 40)
							&& (((playerX < targetX) && (facingRight)) || ((playerX > targetX) && (!facingRight)))) {
						if (actionState == 11 || actionState == 12) {
							// The guarded path only applies on player frames 1 to 6. The push is on 4 and
							// 5, and frame 6 stops the player's movement flags.
							if (player.frameIndex > 0 && player.frameIndex < 7) {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 0;
									applyDamage(4, 3, false);
								}
								if ((player.frameIndex == 4) || (player.frameIndex == 5)) {

									if (keyCode == -168 && targetX == 160) {
										playerX -= moveStep;
									}
									if (keyCode == -8 && targetX == 16) {
										playerX += moveStep;
									}
									if (!facingRight) {
										rightDefending = true;
										rightJumping = false;
									} else {
										rightJumping = true;
										rightDefending = false;
									}
								} else {

									if (player.frameIndex == 6) {
										leftDefending = false;
										leftJumping = false;
									}
								}
							}
						} else {
							// Before frame 5 the other fighter is held in state 22 once. Frame 5 sets
							// state 14 and deals damage, repeating on each call at that frame.
							if (player.frameIndex < 5) {
								if (actionState != 22) {
									leftFighter.frameIndex = 0;
									actionState = 22;
									rightDefending = false;
									rightJumping = false;
								}
							} else if (player.frameIndex < 6) {
								leftFighter.frameIndex = 0;
								actionState = 14;
								applyDamage(1, 3, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
					}
					break;

				case 25: // Gokku Hit Player
					// This move uses attackFrame as its clock instead of player.frameIndex, and a
					// fixed range of 45 instead of leftKnockback.
					if (Math.abs(playerX - targetX) < 45) {
						if (attackFrame < 12) {
							if (actionState == 11 || actionState == 12) {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 3;
								}

							} else if (actionState != 22) {
								leftFighter.frameIndex = 0;
								actionState = 22;
								rightDefending = false;
								rightJumping = false;
								applyDamage(1, 4, false);
							}
						} else if (actionState != 14) {
							if (actionState == 11 || actionState == 12) {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && targetX == 160) {
									playerX -= moveStep;
								}
								if (keyCode == -8 && targetX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
								}
							} else {
								leftFighter.frameIndex = 0;
								actionState = 14;
								applyDamage(1, 2, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								} else {
									rightJumping = true;
									rightDefending = false;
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
	private void updatePlayer() {
		// Nothing below runs unless the target lies ahead in the facing direction. Equal positions
		// never pass, and every mode's hit test depends on this.
		if ((playerX < targetX && facingRight) || (playerX > targetX && !facingRight)) {
			switch (mode) {
				case 4: {
					// A hit needs frame 1 and a distance strictly under leftKnockback. actionState 11 and 12
					// take the latch branch instead of starting a new hit.
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex == 1) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 7;

							// The current actionState is not checked here, so this repeats on each
							// call while the frame stays 1 and the target is in reach.
							applyDamage(3, 0, false);

							// started latches, so bigLeftFrame and fightTimer are reset only on the
							// first hit while started stays true. fightTimer takes 0 in modes 4, 16
							// and 17, 1 in mode 5, and 3 in modes 6, 20, 21 and 25.
							if (!started) {
								started = true;
								bigLeftFrame = 0;
								fightTimer = 0;
							}
							// The nudge fires only for keyCode -168 with targetX exactly 160, or
							// keyCode -8 with targetX exactly 16. Any other key or target leaves
							// playerX unchanged. Each nudge moves moveStep, which is 8 by default.
							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}

							// After this, exactly one of rightDefending and rightJumping is true, chosen by
							// facing. Every branch below repeats this pairing and must keep it.
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
						else {
							// actionStarted2 latches like started: actionTimer and fightTimer are
							// reset once, and later calls leave them alone.
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 0;
							}
							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}

							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;
				}
				case 5: {
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex == 1) {
						// Mode 5 reverses the check the other modes use. Only actionState 12 takes the
						// latch branch, and 11 falls through to the hit branch like any other state.
						if (actionState == 12) {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 1;
							}
							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
						else {
							// Only the switch to 13 is guarded. The edge nudge and direction flags
							// below run on every call in reach, even when actionState is already 13.
							if (actionState != 13) {
								leftFighter.frameIndex = 0;
								actionState = 13;

								applyDamage(3, 0, false);

								if (!started) {
									started = true;
									bigLeftFrame = 0;
									fightTimer = 1;
								}
							}
							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}

							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;
				}
				case 6:
				case 20:
				case 21: {
					// Active frames are 3 to 5.
					if (Math.abs(playerX - targetX) < leftKnockback && (player.frameIndex == 3 || player.frameIndex == 4 || player.frameIndex == 5) && ((facingRight && playerX < targetX) || (!facingRight && playerX > targetX))) {
						if (actionState != 11 && actionState != 12) {
							// In these modes the nudge and direction flags run only on the call that
							// switches actionState to 13.
							if (actionState != 13) {
								leftFighter.frameIndex = 0;
								actionState = 13;

								applyDamage(3, 0, false);

								if (!started) {
									started = true;
									bigLeftFrame = 0;
									fightTimer = 3;
								}
								if (keyCode == -168) {
									if (targetX == 160) {
										playerX -= moveStep;
									}
								}
								if (keyCode == -8) {
									if (targetX == 16) {
										playerX += moveStep;
									}
								}

								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
						else {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 3;
							}

							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;
				}
				case 16: {
					if (Math.abs(playerX - targetX) < leftKnockback
							&& Math.abs(playerX - targetX) > leftKnockback - 40
							&& player.frameIndex > 1) {
						if (actionState != 11 && actionState != 12) {
							// Damage is applied once per entry into state 10. This check stops repeats
							// while actionState stays 10.
							if (actionState != 10) {
								leftFighter.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 2, false);

								bridgeActive = true;

								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
						else {
							// applyDamage(4, 2, false) sits inside the latch, so it runs once until
							// actionStarted2 is false again.
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 0;
								applyDamage(4, 2, false);
							}

							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}
					break;
				}
				case 17: {
					// Any frame other than 0 can hit in this mode.
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex > 0) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 10) {
								leftFighter.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 3, false);

								bridgeActive = true;

								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
						else {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 0;
								applyDamage(4, 3, false);
							}
							// In mode 17 the nudge and direction flags are set only while the player's
							// frame is below 3, although a hit counts from frame 1.
							if (player.frameIndex < 3) {
								if (keyCode == -168) {
									if (targetX == 160) {
										playerX -= moveStep;
									}
								}
								if (keyCode == -8) {
									if (targetX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
					}
					break;
				}
				case 25: {
					// clear a pending bounce once the player reaches the hit point
					if (player.frameIndex >= 4 && player.frameIndex < 8 && bouncedLeft && (hitCount + 40 - 40) > playerX && hitCount - 40 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					}
					else if (player.frameIndex >= 8 && player.frameIndex < 12 && bouncedLeft && (hitCount + 50 - 40 - 35) > playerX && hitCount - 40 - 35 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					}
					else if (player.frameIndex >= 12 && player.frameIndex < 16 && bouncedLeft && (hitCount + 50 - 40 - 35 - 35) > playerX && hitCount - 40 - 35 - 35 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					}
					else if (player.frameIndex >= 4 && player.frameIndex < 8 && bouncedRight && (hitCount + 40 + 40) > playerX && hitCount + 40 + 40 < playerX + 30) {
						bouncedRight = false;
						hitCount = 0;
					}
					else if (player.frameIndex >= 8 && player.frameIndex < 12 && bouncedRight && (hitCount + 40 + 40 + 35) > playerX && hitCount + 40 + 40 + 35 < playerX + 50) {
						bouncedRight = false;
						hitCount = 0;
					}
					else if (player.frameIndex >= 12 && player.frameIndex < 16 && bouncedRight && (hitCount + 40 + 40 + 35 + 35) > playerX && hitCount + 40 + 40 + 35 + 35 < playerX + 50) {
						bouncedRight = false;
						hitCount = 0;
					}

					// stop the airborne boss when it overlaps the player
					if (airborne2) {
						// The player's reference point here is playerX + 61. With the boss not facing
						// left and frames 4-7, the boss stops when that point lies within bossX..bossX
						// + 40 inclusive. With playerX = 100 the point is 161, so bossX from 121 to
						// 161 stops it.
						if (player.frameIndex >= 4 && player.frameIndex < 8 && !bossFacesLeft && bossX <= playerX + 26 + 35 && bossX + 40 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
						else if (player.frameIndex >= 8 && player.frameIndex < 12 && !bossFacesLeft && bossX - 35 <= playerX + 26 + 35 && bossX + 50 - 35 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
						else if (player.frameIndex >= 12 && player.frameIndex < 16 && !bossFacesLeft && bossX - 35 - 35 <= playerX + 26 + 35 && bossX + 50 - 35 - 35 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
						else if (player.frameIndex >= 4 && player.frameIndex < 8 && bossFacesLeft && bossX + 35 + 35 >= playerX && bossX + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
						else if (player.frameIndex >= 8 && player.frameIndex < 12 && bossFacesLeft && bossX + 35 + 35 + 35 >= playerX && bossX + 35 + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
						else if (player.frameIndex >= 12 && player.frameIndex < 16 && bossFacesLeft && bossX + 35 + 35 + 35 + 35 >= playerX && bossX + 35 + 35 + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
					}

					// Exact frames 4, 8 and 12 use the fixed distances 50, 90 and 130 instead of
					// leftKnockback. Outside actionState 11 and 12, applyDamage is called on every call in
					// which the frame and distance hold, with no check on actionState 10.
					if (player.frameIndex == 4) {
						if (Math.abs(playerX - targetX) < 50) {
							if (actionState != 11 && actionState != 12) {
								leftFighter.frameIndex = 0;
								actionState = 10;

								applyDamage(3, 2, false);

								bridgeActive = true;

								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							} else {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 3;
								}

								if (keyCode == -168) {
									if (targetX == 160) {
										playerX -= moveStep;
									}
								}
								if (keyCode == -8) {
									if (targetX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
					}
					else if (player.frameIndex == 8) {
						if (Math.abs(playerX - targetX) < 90) {
							if (actionState != 11 && actionState != 12) {
								// Unlike frame 4, frames 8 and 12 set leftFighter to frame 1 and set bonus
								// to 1.
								leftFighter.frameIndex = 1;
								actionState = 10;
								applyDamage(3, 2, false);
								bridgeActive = true;
								bonus = 1;

								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							} else {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 3;
								}

								if (keyCode == -168) {
									if (targetX == 160) {
										playerX -= moveStep;
									}
								}
								if (keyCode == -8) {
									if (targetX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
								}
							}
						}
					}
					else if (player.frameIndex == 12 && Math.abs(playerX - targetX) < 130) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 1;
							actionState = 10;
							applyDamage(3, 2, false);
							bridgeActive = true;
							bonus = 1;

							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						} else {
							if (!actionStarted2) {
								actionStarted2 = true;
								actionTimer = 0;
								fightTimer = 3;
							}

							if (keyCode == -168) {
								if (targetX == 160) {
									playerX -= moveStep;
								}
							}
							if (keyCode == -8) {
								if (targetX == 16) {
									playerX += moveStep;
								}
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
							}
							else {
								rightJumping = true;
								rightDefending = false;
							}
						}
					}

					// Second pass over the frame bands 4-6, 7-10 and 11-14, using the same 50/90/130
					// distances. It enters the hit state only while bridgeActive is false and never calls
					// applyDamage. On frames 4, 8 and 12 it therefore does nothing once the block
					// above has set bridgeActive. In the actionState 11/12 branch both passes run, so on
					// those frames the edge nudge can apply twice in one call, e.g. playerX moves by 2
					// * moveStep = 16.
					if (player.frameIndex > 3) {
						if (player.frameIndex < 7) {
							if (Math.abs(playerX - targetX) < 50) {
								if (actionState != 11 && actionState != 12) {
									if (!bridgeActive) {
										leftFighter.frameIndex = 0;
										actionState = 10;

										bridgeActive = true;

										if (!facingRight) {
											rightDefending = true;
											rightJumping = false;
										}
										else {
											rightJumping = true;
											rightDefending = false;
										}
									}
								} else {
									if (!actionStarted2) {
										actionStarted2 = true;
										actionTimer = 0;
										fightTimer = 3;
									}

									if (keyCode == -168) {
										if (targetX == 160) {
											playerX -= moveStep;
										}
									}
									if (keyCode == -8) {
										if (targetX == 16) {
											playerX += moveStep;
										}
									}
									if (!facingRight) {
										rightDefending = true;
										rightJumping = false;
									}
									else {
										rightJumping = true;
										rightDefending = false;
									}
								}
							}
						}
						else if (player.frameIndex < 11) {
							if (Math.abs(playerX - targetX) < 90) {
								if (actionState != 11 && actionState != 12) {
									if (!bridgeActive) {
										leftFighter.frameIndex = 0;
										actionState = 10;

										bridgeActive = true;

										if (!facingRight) {
											rightDefending = true;
											rightJumping = false;
										}
										else {
											rightJumping = true;
											rightDefending = false;
										}
									}
								} else {
									if (!actionStarted2) {
										actionStarted2 = true;
										actionTimer = 0;
										fightTimer = 3;
									}

									if (keyCode == -168) {
										if (targetX == 160) {
											playerX -= moveStep;
										}
									}
									if (keyCode == -8) {
										if (targetX == 16) {
											playerX += moveStep;
										}
									}
									if (!facingRight) {
										rightDefending = true;
										rightJumping = false;
									}
									else {
										rightJumping = true;
										rightDefending = false;
									}
								}
							}
						}
						else if (player.frameIndex < 15 && Math.abs(playerX - targetX) < 130) {
							if (actionState != 11 && actionState != 12) {
								if (!bridgeActive) {
									leftFighter.frameIndex = 0;
									actionState = 10;

									bridgeActive = true;

									if (!facingRight) {
										rightDefending = true;
										rightJumping = false;
									}
									else {
										rightJumping = true;
										rightDefending = false;
									}
								}
							} else {
								if (!actionStarted2) {
									actionStarted2 = true;
									actionTimer = 0;
									fightTimer = 3;
								}

								if (keyCode == -168) {
									if (targetX == 160) {
										playerX -= moveStep;
									}
								}
								if (keyCode == -8) {
									if (targetX == 16) {
										playerX += moveStep;
									}
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
								}
								else {
									rightJumping = true;
									rightDefending = false;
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

	// Resolves hits of the left fighter's current attack against the right player.
	private void handleMovement() {
		// An attack only connects while the left fighter faces the right player. Facing away skips
		// every case, including the boss checks under state 25.
		if (playerX < targetX && facingRight || playerX > targetX && !facingRight) {
			switch (mode) {
				case 4:
					// The hit lands only on frame 1. State 7 is reassigned on every such tick, so
					// the right player's frame restarts at 0 each time.
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex == 1) {
						// Right player states 11 and 12 take the blocked path instead. There the
						// state is left alone and the block animation starts only if it is not
						// already running. The attacker is still knocked back.
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 7;
							applyDamage(2, 0, false);
							if (!started) {
								started = true;
								bigLeftFrame = 0;
								fightTimer = 0;
							}
							// If the right player sits at x 160 and keyCode is -168, the
							// attacker moves back by moveStep (8 px by default). The mirror rule
							// at x 16 with keyCode -8 moves it forward. Most branches below
							// repeat this pair.
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							// Knockback direction follows facing. The two flags are always set as
							// a pair, so only one of them stays true.
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 0;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
					}
					break;
				case 5:
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex == 1) {
						if (actionState != 11 && actionState != 12) {
							// The state 8 guard keeps a repeated tick from restarting the hurt
							// reaction, while the pushback below still runs.
							if (actionState != 8) {
								leftFighter.frameIndex = 0;
								actionState = 8;
								applyDamage(2, 0, false);
								if (!started) {
									started = true;
									bigLeftFrame = 0;
									fightTimer = 2;
								}
							}
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 2;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
					}
					break;
				case 6:
				case 20:
				case 21:
					// The facing test repeats the outer check. Frames 3 to 5 are the active window
					// for all three states.
					if (Math.abs(playerX - targetX) < leftKnockback
							&& (player.frameIndex == 3 || player.frameIndex == 4 || player.frameIndex == 5)
							&& (facingRight && playerX < targetX || !facingRight && playerX > targetX)) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 13) {
								leftFighter.frameIndex = 0;
								actionState = 13;
								applyDamage(2, 0, false);
								if (!started) {
									started = true;
									bigLeftFrame = 0;
									fightTimer = 3;
								}
								if (keyCode == -168 && targetX == 160) {
									playerX -= moveStep;
								}
								if (keyCode == -8 && targetX == 16) {
									playerX += moveStep;
								}
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
									break;
								}
								rightJumping = true;
								rightDefending = false;
							}
							// Once the right player is already in state 13, the tick ends here
							// with no pushback.
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
					}
					break;
				case 15:
					// A clean hit here starts no hurt animation and no pushback. Only the blocked
					// path below applies pushback and applyDamage(4, 1, false).
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex > 0) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 13) {
								leftFighter.frameIndex = 0;
								actionState = 13;
								applyDamage(2, 1, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
									break;
								}
								rightJumping = true;
								rightDefending = false;
							}
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 0;
							applyDamage(4, 1, false);
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
					}
					break;
				case 16:
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex > 1) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 14) {
								leftFighter.frameIndex = 0;
								actionState = 14;
								applyDamage(2, 2, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
									break;
								}
								rightJumping = true;
								rightDefending = false;
							}
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 0;
							applyDamage(4, 1, false);
						}
						// A blocked hit pushes only on frame 3. On frame 4 the left fighter's leftDefending
						// and leftJumping flags are cleared instead.
						if (player.frameIndex == 3) {
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (player.frameIndex == 4) {
							leftDefending = false;
							leftJumping = false;
						}
					}
					break;
				case 17:
					if (Math.abs(playerX - targetX) < leftKnockback && player.frameIndex > 2) {
						if (actionState != 11 && actionState != 12) {
							if (actionState != 14) {
								leftFighter.frameIndex = 0;
								actionState = 14;
								applyDamage(2, 3, false);
								if (!facingRight) {
									rightDefending = true;
									rightJumping = false;
									break;
								}
								rightJumping = true;
								rightDefending = false;
							}
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 0;
							applyDamage(4, 3, false);
						}
						// Blocked pushback runs on frames 3 and 4. Frame 5 clears the leftDefending and leftJumping
						// flags.
						if (player.frameIndex < 5) {
							if (keyCode == -168 && targetX == 160) {
								playerX -= moveStep;
							}
							if (keyCode == -8 && targetX == 16) {
								playerX += moveStep;
							}
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (player.frameIndex == 5) {
							leftDefending = false;
							leftJumping = false;
						}
					}
					break;
				case 25:
					// State 25 works in stages of three frames (4-6, 7-9, 10-12, 13-15), each
					// reaching 35 px further. Only the first matching branch clears the flag and
					// zeroes hitCount. For example, with bouncedLeft, stage 4-6 matches when
					// playerX lies strictly between hitCount-40 and hitCount-10.
					// Stage 7-9 matches between hitCount-75 and hitCount-25.
					if (player.frameIndex >= 4 && player.frameIndex < 7 && bouncedLeft && hitCount + 30 - 40 > playerX
							&& hitCount - 40 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					} else if (player.frameIndex >= 7 && player.frameIndex < 10 && bouncedLeft && hitCount + 50 - 40 - 35 > playerX
							&& hitCount - 40 - 35 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					} else if (player.frameIndex >= 10 && player.frameIndex < 13 && bouncedLeft && hitCount + 50 - 40 - 35 - 35 > playerX
							&& hitCount - 40 - 35 - 35 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					} else if (player.frameIndex >= 13 && player.frameIndex < 16 && bouncedLeft && hitCount + 50 - 40 - 35 - 35 - 35 > playerX
							&& hitCount - 40 - 35 - 35 - 35 < playerX) {
						bouncedLeft = false;
						hitCount = 0;
					} else if (player.frameIndex >= 4 && player.frameIndex < 7 && bouncedRight && hitCount + 40 + 40 > playerX
							&& hitCount + 40 + 40 < playerX + 30) {
						bouncedRight = false;
						hitCount = 0;
					} else if (player.frameIndex >= 7 && player.frameIndex < 10 && bouncedRight && hitCount + 40 + 40 + 35 > playerX
							&& hitCount + 40 + 40 + 35 < playerX + 50) {
						bouncedRight = false;
						hitCount = 0;
					} else if (player.frameIndex >= 10 && player.frameIndex < 13 && bouncedRight && hitCount + 40 + 40 + 35 + 35 > playerX
							&& hitCount + 40 + 40 + 35 + 35 < playerX + 50) {
						bouncedRight = false;
						hitCount = 0;
					} else if (player.frameIndex >= 13 && player.frameIndex < 16 && bouncedRight && hitCount + 40 + 40 + 35 + 35 + 35 > playerX
							&& hitCount + 40 + 40 + 35 + 35 + 35 < playerX + 50) {
						bouncedRight = false;
						hitCount = 0;
					}
					if (airborne2) {
						// The probe point is playerX+61. With the boss facing left, at stage
						// 4-6 it must fall within bossX..bossX+30. At each later stage the box
						// shifts 35 px left and its right edge sits at +50. So stage 7-9 checks
						// bossX-35..bossX+15.
						if (player.frameIndex >= 4 && player.frameIndex < 7 && !bossFacesLeft && bossX <= playerX + 26 + 35
								&& bossX + 30 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 7 && player.frameIndex < 10 && !bossFacesLeft && bossX - 35 <= playerX + 26 + 35
								&& bossX + 50 - 35 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 10 && player.frameIndex < 13 && !bossFacesLeft && bossX - 35 - 35 <= playerX + 26 + 35
								&& bossX + 50 - 35 - 35 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 13 && player.frameIndex < 16 && !bossFacesLeft && bossX - 35 - 35 - 35 <= playerX + 26 + 35
								&& bossX + 50 - 35 - 35 - 35 >= playerX + 26 + 35) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 4 && player.frameIndex < 7 && bossFacesLeft && bossX + 35 + 35 >= playerX
								&& bossX + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 7 && player.frameIndex < 10 && bossFacesLeft && bossX + 35 + 35 + 35 >= playerX
								&& bossX + 35 + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 10 && player.frameIndex < 13 && bossFacesLeft && bossX + 35 + 35 + 35 + 35 >= playerX
								&& bossX + 35 + 35 + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						} else if (player.frameIndex >= 13 && player.frameIndex < 16 && bossFacesLeft && bossX + 35 + 35 + 35 + 35 + 35 >= playerX
								&& bossX + 35 + 35 + 35 + 35 + 35 < playerX + 30) {
							jumpTimer = 0;
							airborne2 = false;
							hovering = false;
						}
					}
					// Direct hits here land only on the first frame of each stage, reaching 40,
					// 75, 110 and 145 px. leftKnockback is not used in this case.
					if (player.frameIndex == 4 && Math.abs(playerX - targetX) < 40) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
						break;
					}
					if (player.frameIndex == 7 && Math.abs(playerX - targetX) < 75) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
						break;
					}
					if (player.frameIndex == 10 && Math.abs(playerX - targetX) < 110) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
						break;
					}
					if (player.frameIndex == 13 && Math.abs(playerX - targetX) < 145) {
						if (actionState != 11 && actionState != 12) {
							leftFighter.frameIndex = 0;
							actionState = 14;
							applyDamage(2, 2, false);
							if (!facingRight) {
								rightDefending = true;
								rightJumping = false;
								break;
							}
							rightJumping = true;
							rightDefending = false;
							break;
						}
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 3;
						}
						if (keyCode == -168 && targetX == 160) {
							playerX -= moveStep;
						}
						if (keyCode == -8 && targetX == 16) {
							playerX += moveStep;
						}
						if (!facingRight) {
							rightDefending = true;
							rightJumping = false;
							break;
						}
						rightJumping = true;
						rightDefending = false;
					}
					break;
				default:
					break;
			}
		}
	}

	// Reacts to the player's current move when the two fighters face each other
	private void updateStateChange() {

		// playerX below targetX with facingRight, or playerX above targetX without it. When playerX equals targetX neither holds, so
		// nothing connects.
		if (this.playerX < this.targetX && this.facingRight || this.playerX > this.targetX && !this.facingRight) {

			// Each mode has its own window on player.frameIndex in which contact counts.
			// actionState 11 and 12 take a separate path that starts the actionStarted2 timer
			// instead of setting a new hit state.
			switch (this.mode) {

				case 4:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						// States 11 and 12 are not overwritten; any other state becomes 7. This
						// branch runs on every call in reach, including when the state is already
						// 7, so applyDamage(0, 0, false) repeats for each such call.
						if (this.actionState != 11 && this.actionState != 12) {
							this.leftFighter.frameIndex = 0;
							this.actionState = 7;
							this.applyDamage(0, 0, false);
							// The latch makes bigLeftFrame and fightTimer reset only on the first
							// contact while started stays true.
							if (!this.started) {
								this.started = true;
								this.bigLeftFrame = 0;
								this.fightTimer = 0;
							}
							// keep the fighters apart at the scroll limits
							if (this.keyCode == -168 && this.targetX == 160) {
								// With the offset at -168 and targetX at 160, neither can move further,
								// so playerX gives way by 8 per call. The next test is the mirror case:
								// offset at -8 with targetX at 16.
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							// Chooses the push direction used by updateVertical: rightJumping when
							// facingRight, rightDefending otherwise. The two flags are always set
							// opposite to each other here, so exactly one push runs.
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						// The same latch pattern as started, for the actionTimer path taken
						// in states 11 and 12.
						if (!this.actionStarted2) {
							this.actionStarted2 = true;
							this.actionTimer = 0;
							this.fightTimer = 0;
						}
						if (this.keyCode == -168 && this.targetX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.keyCode == -8 && this.targetX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.rightDefending = true;
							this.rightJumping = false;
							break;
						}
						this.rightJumping = true;
						this.rightDefending = false;
					}
					break;

				case 5:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						// Unlike the other modes, only state 12 takes the timer path here; state
						// 11 falls to the next branch and is replaced by hit state 13.
						if (this.actionState == 12) {
							if (!this.actionStarted2) {
								this.actionStarted2 = true;
								this.actionTimer = 0;
								this.fightTimer = 1;
							}
							if (this.keyCode == -168 && this.targetX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						// Once state 13 is set this branch does nothing until the state changes.
						// The push flags are set before the state, with no break, so the hit state
						// is still applied on the same call.
						if (this.actionState != 13) {
							if (this.keyCode == -168 && this.targetX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
							} else {
								this.rightJumping = true;
								this.rightDefending = false;
							}
							this.leftFighter.frameIndex = 0;
							this.actionState = 13;
							this.applyDamage(0, 0, false);
							if (!this.started) {
								this.started = true;
								this.bigLeftFrame = 0;
								this.fightTimer = 1;
							}
						}
					}
					break;

				case 6:
				case 20:
				case 21:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Contact counts only on player frames 4 and 5, and only once: an
							// existing state 13 stops a repeat hit.
							if (this.player.frameIndex != 4 && this.player.frameIndex != 5
									|| (!this.facingRight || this.playerX >= this.targetX) && (this.facingRight || this.playerX <= this.targetX)
									|| this.actionState == 13) {
								break;
							}
							this.leftFighter.frameIndex = 0;
							this.actionState = 13;
							this.applyDamage(0, 0, false);
							if (!this.started) {
								this.started = true;
								this.bigLeftFrame = 0;
								this.fightTimer = 3;
							}
							if (this.keyCode == -168 && this.targetX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						// In states 11 and 12 the same frames 4 and 5 gate the timer path.
						if (this.player.frameIndex != 4 && this.player.frameIndex != 5) {
							break;
						}
						if (!this.actionStarted2) {
							this.actionStarted2 = true;
							this.actionTimer = 0;
							this.fightTimer = 3;
						}
						if (this.keyCode == -168 && this.targetX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.keyCode == -8 && this.targetX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.rightDefending = true;
							this.rightJumping = false;
							break;
						}
						this.rightJumping = true;
						this.rightDefending = false;
					}
					break;

				case 15:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Before frame 10, state 24 is set with no damage and both push flags
							// cleared. An existing state 14 is not replaced by 24. From frame 10
							// hit state 14 applies damage once.
							if (this.player.frameIndex < 10) {
								if (this.actionState != 24 && this.actionState != 14) {
									this.leftFighter.frameIndex = 0;
									this.actionState = 24;
									this.rightDefending = false;
									this.rightJumping = false;
								}
								break;
							}
							if (this.actionState != 14) {
								if (this.keyCode == -168 && this.targetX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.keyCode == -8 && this.targetX == 16) {
									this.playerX += this.moveStep;
								}
								this.leftFighter.frameIndex = 0;
								this.actionState = 14;
								this.applyDamage(0, 1, false);
								if (!this.facingRight) {
									this.rightDefending = true;
									this.rightJumping = false;
									break;
								}
								this.rightJumping = true;
								this.rightDefending = false;
							}
							break;
						}
						// In states 11 and 12, applyDamage(4, 1, false) runs once, on the call
						// that starts the timer. The push starts only from frame 10.
						if (!this.actionStarted2) {
							this.actionStarted2 = true;
							this.actionTimer = 0;
							this.fightTimer = 0;
							this.applyDamage(4, 1, false);
						}
						if (this.player.frameIndex >= 10) {
							if (this.keyCode == -168 && this.targetX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
						}
					}
					break;

				case 16:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						if (this.actionState != 11 && this.actionState != 12) {
							// Hit state 14 is entered once, from frame 4 onward.
							if (this.player.frameIndex < 4 || this.actionState == 14) {
								break;
							}
							this.leftFighter.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 2, false);
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						if (this.player.frameIndex >= 4) {
							if (!this.actionStarted2) {
								this.actionStarted2 = true;
								this.actionTimer = 0;
								this.fightTimer = 0;
								this.applyDamage(4, 2, false);
							}
							// The push applies only on frames 4 to 6, though the timer starts on
							// any frame from 4.
							if (this.player.frameIndex >= 4 && this.player.frameIndex <= 6) {
								if (this.keyCode == -168 && this.targetX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.keyCode == -8 && this.targetX == 16) {
									this.playerX += this.moveStep;
								}
								if (!this.facingRight) {
									this.rightDefending = true;
									this.rightJumping = false;
									break;
								}
								this.rightJumping = true;
								this.rightDefending = false;
							}
						}
					}
					break;

				case 17:
					if (Math.abs(this.playerX - this.targetX) < this.leftKnockback) {
						if (this.actionState != 11 && this.actionState != 12) {
							// The contact window is frames 5 to 8.
							if (this.player.frameIndex > 4 && this.player.frameIndex < 9 && this.actionState != 14) {
								this.leftFighter.frameIndex = 0;
								this.actionState = 14;
								this.applyDamage(0, 3, false);
								if (!this.facingRight) {
									this.rightDefending = true;
									this.rightJumping = false;
									break;
								}
								this.rightJumping = true;
								this.rightDefending = false;
							}
							break;
						}
						if (this.player.frameIndex > 4 && this.player.frameIndex < 9) {
							if (!this.actionStarted2) {
								this.actionStarted2 = true;
								this.actionTimer = 0;
								this.fightTimer = 0;
								this.applyDamage(4, 3, false);
							}
							// The push applies only on frames 6 and 7.
							if (this.player.frameIndex > 5 && this.player.frameIndex < 8) {
								if (this.keyCode == -168 && this.targetX == 160) {
									this.playerX -= this.moveStep;
								}
								if (this.keyCode == -8 && this.targetX == 16) {
									this.playerX += this.moveStep;
								}
								if (!this.facingRight) {
									this.rightDefending = true;
									this.rightJumping = false;
									break;
								}
								this.rightJumping = true;
								this.rightDefending = false;
								break;
							}
							// At frame 8 both walking flags are cleared, so updateHorizontal makes
							// no walk step until they are set again.
							if (this.player.frameIndex == 8) {
								this.leftDefending = false;
								this.leftJumping = false;
							}
						}
					}
					break;

				case 25:
					// Mode 25 has three windows, each with its own distance: frames up to 11
					// within 60, frames 16 and 17 within 40, and frames 22 to 24 within 88. Frames
					// 12 to 15 never connect.
					if (this.player.frameIndex <= 11 && Math.abs(this.playerX - this.targetX) < 60) {
						// Frames before 11 only set state 24, without damage or push. Frame 11 is
						// the hit, with applyDamage(0, 1, false).
						if (this.player.frameIndex < 11) {
							if (this.actionState != 11 && this.actionState != 12) {
								if (this.actionState != 24) {
									this.leftFighter.frameIndex = 0;
									this.actionState = 24;
									this.rightDefending = false;
									this.rightJumping = false;
								}
								break;
							}
							if (!this.actionStarted2) {
								this.actionStarted2 = true;
								this.actionTimer = 0;
								this.fightTimer = 0;
							}
							break;
						}
						if (this.player.frameIndex == 11) {
							if (this.actionState != 11 && this.actionState != 12) {
								if (this.actionState != 14) {
									this.leftFighter.frameIndex = 0;
									this.actionState = 14;
									this.applyDamage(0, 1, false);
									if (!this.facingRight) {
										this.rightDefending = true;
										this.rightJumping = false;
										break;
									}
									this.rightJumping = true;
									this.rightDefending = false;
								}
								break;
							}
							if (!this.actionStarted2) {
								this.actionStarted2 = true;
								this.actionTimer = 0;
								this.fightTimer = 0;
							}
							if (this.keyCode == -168 && this.targetX == 160) {
								this.playerX -= this.moveStep;
							}
							if (this.keyCode == -8 && this.targetX == 16) {
								this.playerX += this.moveStep;
							}
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
						}
						break;
					}
					// There is no check for an existing state 14 here, so applyDamage(0, 2, false)
					// runs on each call that meets the frame and distance test.
					if (this.player.frameIndex <= 17 && Math.abs(this.playerX - this.targetX) < 40) {
						if (this.player.frameIndex < 16) {
							break;
						}
						if (this.actionState != 11 && this.actionState != 12) {
							this.leftFighter.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 2, false);
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						if (!this.actionStarted2) {
							this.actionStarted2 = true;
							this.actionTimer = 0;
							this.fightTimer = 0;
						}
						if (this.keyCode == -168 && this.targetX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.keyCode == -8 && this.targetX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.rightDefending = true;
							this.rightJumping = false;
							break;
						}
						this.rightJumping = true;
						this.rightDefending = false;
						break;
					}
					if (this.player.frameIndex < 28 && Math.abs(this.playerX - this.targetX) < 88
							&& this.player.frameIndex > 21 && this.player.frameIndex < 25) {
						if (this.actionState != 11 && this.actionState != 12) {
							this.leftFighter.frameIndex = 0;
							this.actionState = 14;
							this.applyDamage(0, 4, false);
							if (!this.facingRight) {
								this.rightDefending = true;
								this.rightJumping = false;
								break;
							}
							this.rightJumping = true;
							this.rightDefending = false;
							break;
						}
						if (!this.actionStarted2) {
							this.actionStarted2 = true;
							this.actionTimer = 0;
							this.fightTimer = 0;
						}
						// The push applies only on frames 22 and 23; frame 24 still starts the
						// timer.
						if (this.player.frameIndex != 22 && this.player.frameIndex != 23) {
							break;
						}
						if (this.keyCode == -168 && this.targetX == 160) {
							this.playerX -= this.moveStep;
						}
						if (this.keyCode == -8 && this.targetX == 16) {
							this.playerX += this.moveStep;
						}
						if (!this.facingRight) {
							this.rightDefending = true;
							this.rightJumping = false;
							break;
						}
						this.rightJumping = true;
						this.rightDefending = false;
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Applies walk input from leftJumping and leftDefending. Near an edge the step goes to the scroll
	 * offset rather than to playerX. When playerX and targetX are within 24 of each other, the step goes to the
	 * offset or to both positions. If both flags are set, both blocks run, and the second sees
	 * positions already changed by the first.
	 */
	private void updateHorizontal()
	{
		// The two sides mirror each other. With facingRight the scroll zones are playerX below 48 and targetX
		// above 128; otherwise they are playerX above 128 and targetX below 48.
		if (this.facingRight)
		{
			// moving left
			if (this.leftJumping)
			{
				// The offset and targetX move together while playerX stays put. Each guard is tested before
				// the subtraction, so a value on the 8-grid stops exactly at its limit.
				if (this.playerX < 48 && this.keyCode > -168 && this.targetX > 128)
				{
					this.keyCode -= this.moveStep;
					this.targetX -= this.moveStep;

					// Objects placed in scrolled coordinates move by the same step as the offset,
					// each only while its flag is set. This group follows every change to keyCode
					// in both methods, so a new scrolled object must be added to each copy.
					if (this.blockUp) this.bridgeX -= this.moveStep;
					if (this.airborne2) this.bossX -= this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.mode != 2 && this.mode != 6 && this.keyCode >= -168)
				{
					if (this.keyCode > -168)
					{
						this.keyCode -= this.moveStep;

						if (this.blockUp) this.bridgeX -= this.moveStep;
						if (this.airborne2) this.bossX -= this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
					}
					else if (this.keyCode == -168 && this.targetX < 160)
					{
						this.playerX += this.moveStep;
						this.targetX += this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.keyCode == -168 && this.targetX == 160)
				{
					this.playerX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
				{
					// The outer cases push playerX and targetX apart by twice moveStep per call: playerX 110 and targetX
					// 100 become 118 and 92. Any gap of 24 or less leaves the 24 band within two
					// calls (0, 16, 32). The middle case scrolls instead while targetX is above 128 and
					// the offset can still drop.
					if (this.playerX >= this.targetX)
					{
						this.targetX -= this.moveStep;
						this.playerX += this.moveStep;
					}
					else if (this.targetX > 128 && this.keyCode > -168)
					{
						this.keyCode -= this.moveStep;
						this.playerX -= this.moveStep;

						if (this.blockUp) this.bridgeX -= this.moveStep;
						if (this.airborne2) this.bossX -= this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
					}
					else
					{
						this.targetX += this.moveStep;
						this.playerX -= this.moveStep;
					}
				}
				else if (this.playerX < 160)
				{
					this.playerX += this.moveStep;
				}
			}

			// moving right
			if (this.leftDefending)
			{
				// Mirror of the left scroll: the offset and targetX rise together while playerX is below 48, targetX
				// below 160 and the offset below -8. Otherwise playerX walks down to 16.
				if (this.keyCode < -8 && this.playerX < 48 && this.targetX < 160)
				{
					this.keyCode += this.moveStep;
					this.targetX += this.moveStep;

					if (this.blockUp) this.bridgeX += this.moveStep;
					if (this.airborne2) this.bossX += this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
				}
				else if (this.playerX > 16) this.playerX -= this.moveStep;
			}
		}
		else
		{
			// moving left
			if (this.leftJumping)
			{
				if (this.keyCode > -168 && this.playerX > 128 && this.targetX > 16)
				{
					this.keyCode -= this.moveStep;
					this.targetX -= this.moveStep;

					if (this.blockUp) this.bridgeX -= this.moveStep;
					if (this.airborne2) this.bossX -= this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
				}
				else if (this.playerX < 160) this.playerX += this.moveStep;
			}

			// moving right
			if (this.leftDefending)
			{
				if (this.playerX > 128 && this.keyCode < -8 && this.targetX < 48)
				{
					this.keyCode += this.moveStep;
					this.targetX += this.moveStep;

					if (this.blockUp) this.bridgeX += this.moveStep;
					if (this.airborne2) this.bossX += this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.mode != 2 && this.mode != 6 && this.keyCode <= -8)
				{
					if (this.keyCode < -8)
					{
						this.keyCode += this.moveStep;

						if (this.blockUp) this.bridgeX += this.moveStep;
						if (this.airborne2) this.bossX += this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
					}
					else if (this.keyCode == -8 && this.targetX > 16)
					{
						this.playerX -= this.moveStep;
						this.targetX -= this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.keyCode == -8 && this.targetX == 16)
				{
					this.playerX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
				{
					if (this.playerX > this.targetX)
					{
						if (this.targetX < 48 && this.keyCode < -8)
						{
							this.keyCode += this.moveStep;
							this.playerX += this.moveStep;

							if (this.blockUp) this.bridgeX += this.moveStep;
							if (this.airborne2) this.bossX += this.moveStep;
							if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
							if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
						}
						else
						{
							this.targetX -= this.moveStep;
							this.playerX += this.moveStep;
						}
					}
					else
					{
						this.targetX += this.moveStep;
						this.playerX -= this.moveStep;
					}
				}
				else if (this.playerX > 16) this.playerX -= this.moveStep;
			}
		}
	}

	/**
	 * The same rules as updateHorizontal with the roles of playerX and targetX swapped. It is keyed on
	 * facingLeft and on the push flags rightJumping and rightDefending set by updateStateChange. It uses
	 * actionState and leftFighter.frameIndex in place of mode and player.frameIndex. Only playerX, targetX,
	 * the scroll offset and the scrolled objects change.
	 */
	private void updateVertical()
	{
		if (this.facingLeft)
		{
			if (this.rightJumping)
			{
				if (this.targetX < 48 && this.keyCode > -168 && this.playerX > 128)
				{
					this.keyCode -= this.moveStep;
					this.playerX -= this.moveStep;

					if (this.blockUp) this.bridgeX -= this.moveStep;
					if (this.airborne2) this.bossX -= this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.actionState != 2 && this.actionState != 6 && this.keyCode >= -168)
				{
					if (this.keyCode > -168)
					{
						this.keyCode -= this.moveStep;

						if (this.blockUp) this.bridgeX -= this.moveStep;
						if (this.airborne2) this.bossX -= this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
					}
					else if (this.keyCode == -168 && this.playerX < 160)
					{
						this.playerX += this.moveStep;
						this.targetX += this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.keyCode == -168 && this.playerX == 160)
				{
					this.targetX -= this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
				{
					// The outer cases push playerX and targetX apart by 16 per call with moveStep 8, as in
					// updateHorizontal.
					if (this.targetX >= this.playerX)
					{
						this.playerX -= this.moveStep;
						this.targetX += this.moveStep;
					}
					else if (this.playerX > 128 && this.keyCode > -168)
					{
						this.keyCode -= this.moveStep;
						this.targetX -= this.moveStep;

						if (this.blockUp) this.bridgeX -= this.moveStep;
						if (this.airborne2) this.bossX -= this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
					}
					else
					{
						this.playerX += this.moveStep;
						this.targetX -= this.moveStep;
					}
				}
				else if (this.targetX < 160)
				{
					this.targetX += this.moveStep;
				}
			}

			if (this.rightDefending)
			{
				if (this.keyCode < -8 && this.targetX < 48 && this.playerX < 160)
				{
					this.keyCode += this.moveStep;
					this.playerX += this.moveStep;

					if (this.blockUp) this.bridgeX += this.moveStep;
					if (this.airborne2) this.bossX += this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
				}
				else if (this.targetX > 16)
				{
					this.targetX -= this.moveStep;
				}
			}
		}
		else
		{
			if (this.rightJumping)
			{
				if (this.keyCode > -168 && this.targetX > 128 && this.playerX > 16)
				{
					this.keyCode -= this.moveStep;
					this.playerX -= this.moveStep;

					if (this.blockUp) this.bridgeX -= this.moveStep;
					if (this.airborne2) this.bossX -= this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
				}
				else if (this.targetX < 160)
				{
					this.targetX += this.moveStep;
				}
			}

			if (this.rightDefending)
			{
				// Mirror of the scroll above: the offset and playerX rise while targetX is above 128, playerX below
				// 48 and the offset below -8.
				if (this.targetX > 128 && this.keyCode < -8 && this.playerX < 48)
				{
					this.keyCode += this.moveStep;
					this.playerX += this.moveStep;

					if (this.blockUp) this.bridgeX += this.moveStep;
					if (this.airborne2) this.bossX += this.moveStep;
					if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
					if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.actionState != 2 && this.actionState != 6 && this.keyCode <= -8)
				{
					if (this.keyCode < -8)
					{
						this.keyCode += this.moveStep;

						if (this.blockUp) this.bridgeX += this.moveStep;
						if (this.airborne2) this.bossX += this.moveStep;
						if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
						if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
					}
					else if (this.keyCode == -8 && this.playerX > 16)
					{
						this.playerX -= this.moveStep;
						this.targetX -= this.moveStep;
					}
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.keyCode == -8 && this.playerX == 16)
				{
					this.targetX += this.moveStep;
				}
				else if (Math.abs(this.playerX - this.targetX) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
				{
					if (this.targetX > this.playerX)
					{
						if (this.playerX < 48 && this.keyCode < -8)
						{
							this.keyCode += this.moveStep;
							this.targetX += this.moveStep;

							if (this.blockUp) this.bridgeX += this.moveStep;
							if (this.airborne2) this.bossX += this.moveStep;
							if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
							if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
						}
						else
						{
							this.playerX -= this.moveStep;
							this.targetX += this.moveStep;
						}
					}
					else
					{
						this.playerX += this.moveStep;
						this.targetX -= this.moveStep;
					}
				}
				else if (this.targetX > 16)
				{
					this.targetX -= this.moveStep;
				}
			}
		}
	}

	// Moves the first fighter; near the screen edges the stage scrolls and the other fighter is pushed along.
	private void movePlayer() {
		// updateFacing sets facingRight only while playerX < targetX. In this branch leftDefending
		// lowers playerX and leftJumping raises it.
		if (facingRight) {
			if (leftDefending) {
				if (playerX <= 12) {
					return;
				}
				// For playerX in 45..51 the fighter holds still and the stage scrolls instead:
				// everything else moves up by moveStep. The return skips the rest of the frame,
				// including the moveStep update.
				if (keyCode < -4 && this.targetX < 131 && this.playerX > 44 && this.playerX < 52) {
					this.bridgeX += moveStep;
					this.targetX += moveStep;
					this.keyCode += moveStep;
					return;
				}
				playerX -= moveStep;
			}
			if (leftJumping) {
				// The fighter cannot advance while the other fighter is pinned at the high edge
				// (166) and in contact.
				if (this.targetX >= 166 && Math.abs(this.targetX - this.playerX) <= 26) {
					return;
				}
				if (playerX >= 166) {
					return;
				}
				playerX += moveStep;
			}
			// When the fighters are in contact near the low edge, everything shifts up one step.
			// keyCode <= -8 leaves room for a full 8-step scroll.
			if (keyCode <= -8 && Math.abs(this.targetX - this.playerX) <= 26 && this.playerX < 45) {
				this.bridgeX += moveStep;
				this.keyCode += moveStep;
				this.targetX += moveStep;
				this.playerX += moveStep;
			}
			// Modes 19 and 21 knock the other fighter back on frame 4. Each pass widens the gap by
			// moveStep, either by moving targetX or, inside a scroll zone, by moving playerX the
			// other way. The loop ends once the gap exceeds 26, or returns at a stage edge.
			if ((this.mode == 19 || this.mode == 21) && this.player.frameIndex == 4) {
				if (this.playerX > this.targetX) {
					while (Math.abs(this.targetX - this.playerX) <= 26) {
						if (this.targetX <= 12) {
							return;
						}
						this.targetX -= moveStep;
						// Below 44 the step is undone by scrolling: targetX ends where it was and
						// playerX grows instead, so the gap still widens by moveStep.
						if (this.targetX < 44) {
							if (keyCode > -4) {
								return;
							}
							this.bridgeX += moveStep;
							this.playerX += moveStep;
							this.targetX += moveStep;
						}
					}
				} else {
					while (Math.abs(this.targetX - this.playerX) <= 26) {
						if (this.targetX >= 166) {
							return;
						}
						this.targetX += moveStep;
						if (this.targetX > 130) {
							if (keyCode < -172) {
								return;
							}
							this.bridgeX -= moveStep;
							this.playerX -= moveStep;
							this.targetX -= moveStep;
						}
					}
				}
			}
			// This is set after the full steps above, so those steps used the previous frame's
			// value while the half steps below use the new one. For example, 4 gives half steps of
			// 2.
			if (Math.abs(this.targetX - this.playerX) > 26 || this.mode == 20 || this.mode == 18 || this.mode == 19 || this.mode == 21) {
				moveStep = 8;
			} else {
				// This is the contact push: the other fighter is nudged up by 4. Past 130 the
				// stage scrolls back, so targetX ends unchanged and playerX drops by 4 instead.
				moveStep = 4;
				if (this.targetX >= 166) {
					return;
				}
				this.targetX += moveStep;
				if (this.targetX > 130) {
					if (keyCode < -172) {
						return;
					}
					this.bridgeX -= moveStep;
					this.playerX -= moveStep;
					this.targetX -= moveStep;
					this.keyCode -= moveStep;
				}
			}
			// Walking up inside the low zone scrolls the scene back by half a step. For example,
			// playerX 40 goes to 48 with the full step, then to 44, netting 4.
			if (playerX < 53 && playerX > 0 && leftJumping) {
				if (keyCode < -168) {
					return;
				}
				// There is no scroll-back while the other fighter is below 131 and keyCode is
				// above -8.
				if (this.targetX < 131 && keyCode > -8) {
					return;
				}
				this.bridgeX -= moveStep / 2;
				playerX -= moveStep / 2;
				this.targetX -= moveStep / 2;
				this.keyCode -= moveStep / 2;
			}
			// Backing off inside the low zone scrolls the scene up by half a step. This runs only
			// while keyCode is in -175..-8 and targetX is at most 166.
			if (playerX < 45 && playerX > 0 && leftDefending) {
				if (this.targetX > 166) {
					return;
				}
				if (keyCode > -8) {
					return;
				}
				if (keyCode <= -176) {
					return;
				}
				this.bridgeX += moveStep / 2;
				this.targetX += moveStep / 2;
				playerX += moveStep / 2;
				this.keyCode += moveStep / 2;
			}
		} else {
			// This mirrors the branch above for when facingRight is false. The edge limits become
			// 16 and 166, and the scroll zone sits at 125..131.
			if (leftDefending) {
				if (this.targetX <= 16 && Math.abs(this.targetX - this.playerX) <= 26) {
					return;
				}
				if (playerX <= 16) {
					return;
				}
				playerX -= moveStep;
			}
			if (leftJumping) {
				if (playerX >= 166) {
					return;
				}
				// For playerX in 125..131 the stage scrolls down instead of the fighter moving,
				// again skipping the rest of the frame.
				if (keyCode > -168 && this.targetX > 45 && this.playerX > 124 && this.playerX < 132) {
					this.bridgeX -= moveStep;
					this.targetX -= moveStep;
					this.keyCode -= moveStep;
					return;
				}
				playerX += moveStep;
			}
			if (keyCode >= -168 && Math.abs(this.targetX - this.playerX) <= 26 && this.playerX > 131) {
				this.bridgeX -= moveStep;
				this.keyCode -= moveStep;
				this.targetX -= moveStep;
				playerX -= moveStep;
			}
			// This is the same frame-4 knock-back as in the other facing.
			if ((this.mode == 19 || this.mode == 21) && this.player.frameIndex == 4) {
				if (this.playerX > this.targetX) {
					while (Math.abs(this.targetX - this.playerX) <= 26) {
						if (this.targetX <= 12) {
							return;
						}
						this.targetX -= moveStep;
						if (this.targetX < 44) {
							if (keyCode > -4) {
								return;
							}
							this.bridgeX += moveStep;
							this.playerX += moveStep;
							this.targetX += moveStep;
						}
					}
				} else {
					while (Math.abs(this.targetX - this.playerX) <= 26) {
						if (this.targetX >= 166) {
							return;
						}
						this.targetX += moveStep;
						if (this.targetX > 130) {
							if (keyCode < -172) {
								return;
							}
							this.bridgeX -= moveStep;
							this.playerX -= moveStep;
							this.targetX -= moveStep;
						}
					}
				}
			}
			// This works as in the other facing, but the push moves the other fighter down by 4.
			// Below 44 the scroll restores targetX and raises playerX instead.
			if (Math.abs(this.targetX - this.playerX) > 26 || this.mode == 20 || this.mode == 18 || this.mode == 19 || this.mode == 21) {
				moveStep = 8;
			} else {
				moveStep = 4;
				if (this.targetX <= 12) {
					return;
				}
				this.targetX -= moveStep;
				if (this.targetX < 44) {
					if (keyCode > -4) {
						return;
					}
					this.keyCode += moveStep;
					this.bridgeX += moveStep;
					this.playerX += moveStep;
					this.targetX += moveStep;
				}
			}
			// In this facing the half-step scroll zones are 132..175 and 124..175.
			if (playerX > 131 && playerX < 176 && leftJumping) {
				if (keyCode < -168) {
					return;
				}
				if (this.targetX < 12) {
					return;
				}
				this.targetX -= moveStep / 2;
				this.bridgeX -= moveStep / 2;
				this.keyCode -= moveStep / 2;
				playerX -= moveStep / 2;
			}
			if (playerX > 123 && playerX < 176 && leftDefending) {
				if (keyCode > -4) {
					return;
				}
				if (this.targetX > 45 && keyCode < -168) {
					return;
				}
				if (this.targetX > 166) {
					return;
				}
				this.bridgeX += moveStep / 2;
				this.targetX += moveStep / 2;
				playerX += moveStep / 2;
				this.keyCode += moveStep / 2;
			}
		}
	}

	// Moves the second fighter the same way, pushing the first one when they get close.
	private void moveOpponent() {
		// This mirrors movePlayer for the second fighter. rightDefending lowers targetX, rightJumping raises
		// it, and bossX is shifted in place of bridgeX on every scroll.
		if (facingLeft) {
			if (this.rightDefending) {
				if (this.targetX <= 12) {
					return;
				}
				// For targetX in 45..51 the stage scrolls up instead of the fighter moving, and
				// the rest of the frame is skipped.
				if (keyCode < -4 && this.playerX < 131 && this.targetX > 44 && this.targetX < 52) {
					this.playerX += moveStep;
					this.keyCode += moveStep;
					this.bossX += moveStep;
					return;
				}
				this.targetX -= moveStep;
			}
			if (this.rightJumping) {
				if (this.playerX >= 166 && Math.abs(this.playerX - this.targetX) <= 26) {
					return;
				}
				if (this.targetX >= 166) {
					return;
				}
				this.targetX += moveStep;
			}
			if (keyCode <= -8 && Math.abs(this.playerX - this.targetX) <= 26 && this.targetX < 45) {
				this.keyCode += moveStep;
				this.targetX += moveStep;
				this.playerX += moveStep;
				this.bossX += moveStep;
			}
			// Only in this facing, actionState 19 or 21 while rightJumping and in contact above 131
			// shifts the whole scene down one step.
			if (this.rightJumping && (this.actionState == 19 || this.actionState == 21) && Math.abs(this.targetX - this.playerX) <= 26 && this.targetX > 131) {
				if (keyCode <= -172) {
					return;
				}
				this.keyCode -= moveStep;
				this.targetX -= moveStep;
				this.playerX -= moveStep;
				this.bossX -= moveStep;
			}
			// Here the push nudges playerX up by 4. Past 130 the scroll puts playerX back, and
			// targetX drops by 4 instead.
			if (Math.abs(this.targetX - this.playerX) <= 26 && this.rightJumping && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
				moveStep = 4;
				if (this.playerX >= 166) {
					return;
				}
				this.playerX += moveStep;
				if (this.playerX > 130) {
					if (keyCode < -172) {
						return;
					}
					this.playerX -= moveStep;
					this.targetX -= moveStep;
					this.keyCode -= moveStep;
					this.bossX -= moveStep;
				}
			} else {
				moveStep = 8;
			}
			if (this.targetX < 53 && this.targetX > 0 && this.rightJumping) {
				if (keyCode < -168) {
					return;
				}
				if (this.playerX < 131 && keyCode > -8) {
					return;
				}
				this.playerX -= moveStep / 2;
				this.targetX -= moveStep / 2;
				this.keyCode -= moveStep / 2;
				this.bossX -= moveStep / 2;
			}
			if (this.targetX < 45 && this.targetX > 0 && this.rightDefending) {
				if (this.playerX > 166) {
					return;
				}
				if (keyCode > -8) {
					return;
				}
				if (keyCode <= -176) {
					return;
				}
				this.targetX += moveStep / 2;
				this.playerX += moveStep / 2;
				this.keyCode += moveStep / 2;
				this.bossX += moveStep / 2;
			}
		} else {
			if (this.rightDefending) {
				if (this.playerX <= 16 && Math.abs(this.targetX - this.playerX) <= 26) {
					return;
				}
				if (this.targetX <= 16) {
					return;
				}
				this.targetX -= moveStep;
			}
			if (this.rightJumping) {
				if (this.targetX >= 166) {
					return;
				}
				if (keyCode > -168 && this.playerX > 45 && this.targetX > 124 && this.targetX < 132) {
					this.playerX -= moveStep;
					this.keyCode -= moveStep;
					this.bossX -= moveStep;
					return;
				}
				this.targetX += moveStep;
			}
			if (keyCode >= -168 && Math.abs(this.targetX - this.playerX) <= 26 && this.targetX > 131) {
				this.keyCode -= moveStep;
				this.targetX -= moveStep;
				this.playerX -= moveStep;
				this.bossX -= moveStep;
			}
			// Only in this facing, actionState 18 or 20 while rightDefending and in contact below 45
			// shifts the whole scene up one step.
			if (this.rightDefending && (this.actionState == 18 || this.actionState == 20) && Math.abs(this.targetX - this.playerX) <= 26 && this.targetX < 45) {
				if (keyCode > -8) {
					return;
				}
				this.keyCode += moveStep;
				this.targetX += moveStep;
				this.playerX += moveStep;
				this.bossX += moveStep;
			}
			// Here the push nudges playerX down by 4. Below 44 the scroll puts playerX back, and
			// targetX rises by 4 instead.
			if (Math.abs(this.targetX - this.playerX) <= 26 && this.rightJumping && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
				moveStep = 4;
				if (this.playerX <= 12) {
					return;
				}
				this.playerX -= moveStep;
				if (this.playerX < 44) {
					if (keyCode > -4) {
						return;
					}
					this.keyCode += moveStep;
					this.playerX += moveStep;
					this.targetX += moveStep;
					this.bossX += moveStep;
				}
			} else {
				moveStep = 8;
			}
			if (this.targetX > 131 && this.targetX < 176 && this.rightJumping) {
				if (keyCode < -168) {
					return;
				}
				if (this.playerX < 12) {
					return;
				}
				this.targetX -= moveStep / 2;
				this.keyCode -= moveStep / 2;
				this.playerX -= moveStep / 2;
				this.bossX -= moveStep / 2;
			}
			if (this.targetX > 123 && this.targetX < 176 && this.rightDefending) {
				if (keyCode > -4) {
					return;
				}
				if (this.playerX > 45 && keyCode < -168) {
					return;
				}
				if (this.playerX > 166) {
					return;
				}
				this.targetX += moveStep / 2;
				this.playerX += moveStep / 2;
				this.keyCode += moveStep / 2;
				this.bossX += moveStep / 2;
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
			if (facingRight && this.playerX > this.targetX) {
				facingRight = false;
			}
			if (!facingRight && this.playerX < this.targetX) {
				facingRight = true;
			}
		}
		if (this.actionState == 0 || this.actionState == 1 || this.actionState == 3 || this.actionState == 7
				|| this.actionState == 8 || this.actionState == 11 || this.actionState == 12
				|| this.actionState == 13 || this.actionState == 14) {
			if (facingLeft && this.targetX > this.playerX) {
				facingLeft = false;
			}
			if (!facingLeft && this.targetX < this.playerX) {
				facingLeft = true;
			}
		}
	}

	private void drawShadows() {
		// This clears to black, then draws the background bottom-aligned at x = keyCode, with a
		// second copy drawn by drawImageRightAligned one image width to its right. shadowBaseY
		// moves both copies vertically.
		fillColorRect(0, 0, 176, 208, 0);
		drawImageOffset(keyCode, this.shadowBaseY + (208 - this.spriteImage.getHeight()),
				this.spriteImage.getWidth(), this.spriteImage.getHeight(), 0, 0, this.spriteImage);
		drawImageRightAligned(keyCode + this.spriteImage.getWidth(),
				this.shadowBaseY + (208 - this.spriteImage.getHeight()),
				this.spriteImage.getWidth(), this.spriteImage.getHeight(), 0, 0, this.spriteImage);
	}

	private void drawOverlays() {
		// The full-screen flashes for state 25 depend on leftPlayer and mode2. For value 1 the
		// screen alternates white and black with the parity of attackFrame or jumpHeight. For 2 and 3
		// it goes white on frames 0 and 1 only.
		switch (leftPlayer) {
			case 0:
				drawPlayerEffects(this.screenGraphics);
				break;
			case 1:
				if (this.mode == 25) {
					if (this.attackFrame % 2 == 0) {
						// 16777215 is 0xFFFFFF, which is white.
						fillColorRect(0, 0, 176, 208, 16777215);
						break;
					} else {
						fillColorRect(0, 0, 176, 208, 0);
						break;
					}
				}
				break;
			case 2:
				if (this.mode == 25 && (this.player.frameIndex == 0 || this.player.frameIndex == 1)) {
					fillColorRect(0, 0, 176, 208, 16777215);
					break;
				}
				break;
			case 3:
				if (this.mode == 25 && (this.player.frameIndex == 0 || this.player.frameIndex == 1)) {
					fillColorRect(0, 0, 176, 208, 16777215);
					break;
				}
				break;
		}
		switch (this.mode2) {
			case 0:
				drawOpponentEffects(this.screenGraphics);
				break;
			case 1:
				if (this.actionState == 25) {
					if (this.jumpHeight % 2 == 0) {
						fillColorRect(0, 0, 176, 208, 16777215);
						break;
					} else {
						fillColorRect(0, 0, 176, 208, 0);
						break;
					}
				}
				break;
			case 2:
				if (this.actionState == 25 && (this.leftFighter.frameIndex == 0 || this.leftFighter.frameIndex == 1)) {
					fillColorRect(0, 0, 176, 208, 16777215);
					break;
				}
				break;
			case 3:
				if (this.actionState == 25 && (this.leftFighter.frameIndex == 0 || this.leftFighter.frameIndex == 1)) {
					fillColorRect(0, 0, 176, 208, 16777215);
					break;
				}
				break;
		}
	}

	private void drawPlayerEffects(Graphics graphics) {
		if (this.mode == 25) {
			if (this.player.frameIndex == 0 || this.player.frameIndex == 1) {
				fillColorRect(0, 0, 176, 208, 16777215);
			}
		} else if (this.mode == 17) {
			if (this.player.frameIndex < 4) {
				fillColorRect(0, 0, 176, 208, 0);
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

	private void drawOpponentEffects(Graphics graphics) {
		// This draws the same shrinking circle as drawPlayerEffects, centred on (targetX + 5,
		// 163), after resetting the clip to the full screen.
		if (this.actionState != 16 && this.actionState == 17) {
			graphics.setClip(0, 0, 176, 208);
			if (this.leftFighter.frameIndex < 4) {
				if (this.leftFighter.frameIndex == 1 || this.leftFighter.frameIndex == 0) {
					graphics.setClip(this.targetX - 20 - (facingLeft ? 15 : 0), 138, 50, 50);
					graphics.setColor(220, 255, 255);
					graphics.fillRoundRect(this.targetX - 20 - (facingLeft ? 15 : 0), 138, 50, 50, 180, 180);
				}
				if (this.leftFighter.frameIndex == 2) {
					graphics.setClip(this.targetX - 10 - (facingLeft ? 15 : 0), 148, 30, 30);
					graphics.setColor(180, 255, 200);
					graphics.fillRoundRect(this.targetX - 10 - (facingLeft ? 15 : 0), 148, 30, 30, 180, 180);
				}
				if (this.leftFighter.frameIndex == 3) {
					graphics.setClip(this.targetX - (facingLeft ? 15 : 0), 158, 10, 10);
					graphics.setColor(150, 255, 150);
					graphics.fillRoundRect(this.targetX - (facingLeft ? 15 : 0), 158, 10, 10, 180, 180);
				}
			}
		}
	}

	private void drawFlash(Graphics graphics) {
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
			graphics.fillRect(0, 0, 176, 208);
		}
	}

	private void drawTargets() {
		// Each marker is centred vertically on its fighter's y and drawn from 15 left of the
		// fighter's x.
		drawImageOffset(this.playerX - 15, this.playerY - (this.targetMarker.getHeight() / 2),
				this.targetMarker.getWidth(), this.targetMarker.getHeight(), 0, 0, this.targetMarker);
		drawImageOffset(this.targetX - 15, this.opponentY - (this.targetMarker.getHeight() / 2),
				this.targetMarker.getWidth(), this.targetMarker.getHeight(), 0, 0, this.targetMarker);
	}

	// In states 15, 16, 17 and 25 the second fighter is drawn on top of the first one.
	private void drawScene() {
		// In actionState 15, 16, 17 and 25 the second fighter is drawn after the first so it
		// appears on top. Otherwise it is drawn first, underneath.
		if (this.actionState != 15 && this.actionState != 16 && this.actionState != 17 && this.actionState != 25) {
			drawOpponent2();
		}
		drawPlayer2();
		if (this.actionState == 15 || this.actionState == 16 || this.actionState == 17 || this.actionState == 25) {
			drawOpponent2();
		}
		if (this.leftPlayer == 3) {
			updateLeftSwing();
		}
		if (this.mode2 == 3) {
			updateRightSwing();
		}
	}

	private void drawPlayer2() {
		if (this.leftPlayer == 1) {
			drawRightCharacter();
		}
		if (this.leftPlayer == 1 && this.mode == 25) {
			if (facingRight) {
				// The full 55x74 body is drawn first. Then a 55x37 strip from source column 55 is
				// laid over the top half, using source row animA2 * 37, which is 0 or 37.
				drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
				drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.animA2 * 37, this.characterImage2);
			} else {
				drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
				drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.animA2 * 37, this.characterImage2);
			}
			// The animation only advances in gameState 2 or 10; other states redraw the same
			// frame. The second fighter advances only in state 2.
			if (this.gameState == 2 || this.gameState == 10) {
				this.animA2++;
			}
			if (this.animA2 > 1) {
				this.animA2 = 0;
			}
		} else {
			this.player.draw(0, this.mode, this.playerX, this.playerY, this.screenGraphics, facingRight);
			if (this.gameState == 2 || this.gameState == 10) {
				this.player.frameIndex++;
			}
			// This wrap keeps frameIndex below actionCount for the next draw.
			if (this.player.frameIndex >= this.player.actionCount) {
				this.player.frameIndex = 0;
			}
		}
		if (this.leftPlayer == 1) {
			drawPlayer();
			if (this.blockUp) {
				updateLeftProjectile();
			}
		}
		drawPlayerMarker();
		if (facingRight) {
			drawPlayerHitFlipped();
		} else {
			drawPlayerHit();
		}
	}

	private void drawOpponent2() {
		if (this.mode2 == 1) {
			drawLeftCharacter();
		}
		if (this.mode2 == 1 && this.actionState == 25) {
			if (facingLeft) {
				drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
				drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 37, 55, this.actionCounter * 37, this.characterImage2);
			} else {
				drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
				drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 37, 55, this.actionCounter * 37, this.characterImage2);
			}
			if (this.gameState == 2) {
				this.actionCounter++;
			}
			if (this.actionCounter > 1) {
				this.actionCounter = 0;
			}
		} else {
			this.leftFighter.draw(0, this.actionState, this.targetX, this.opponentY, this.screenGraphics, facingLeft);
			if (this.gameState == 2) {
				this.leftFighter.frameIndex++;
			}
			if (this.leftFighter.frameIndex >= this.leftFighter.actionCount) {
				this.leftFighter.frameIndex = 0;
			}
		}
		if (this.mode2 == 1) {
			drawOpponent();
			if (this.airborne2) {
				updateRightProjectile();
			}
		}
		drawOpponentMarker();
		if (!facingLeft) {
			drawOpponentHit();
		} else {
			drawOpponentHitFlipped();
		}
	}

	private void drawPlayerMarker() {
		// The image is drawn on even frames only, so it blinks every other tick. The x offset is
		// -25 facing one way and -30 the other.
		if (this.mode2 == 1 && this.mode == 22 && this.player.frameIndex % 2 == 0) {
			if (facingRight) {
				drawImageOffset(this.playerX - 25, this.playerY - 60, 51, 71, 0, 0, this.backImage);
			} else {
				drawImageRightAligned(this.playerX - 30, this.playerY - 60, 51, 71, 0, 0, this.backImage);
			}
		}
	}

	private void drawOpponentMarker() {
		if (this.leftPlayer == 1 && this.actionState == 22 && this.leftFighter.frameIndex % 2 == 0) {
			if (facingLeft) {
				drawImageOffset(this.targetX - 25, this.opponentY - 60, 51, 71, 0, 0, this.backImage);
			} else {
				drawImageRightAligned(this.targetX - 30, this.opponentY - 60, 51, 71, 0, 0, this.backImage);
			}
		}
	}

	private void drawOpponentHitFlipped() {
		if (this.bridgeActive) {
			// The hit effect is drawn in two pieces. The 41-high top starts at y - 70 and the
			// 43x38 bottom at y - 29, so the bottom begins exactly where the top ends (70 - 41 =
			// 29). Both pieces ride on bounceOffsets[bonus].
			drawImageOffset(this.targetX - 25 + this.hitOffsetsY[this.leftStance],
					this.opponentY - 70 + this.bounceOffsets[this.bonus],
					this.hitWidths[this.leftStance], 41, this.hitSrcX[this.leftStance], 0, this.flashImage);
			drawImageOffset(this.targetX - 25, this.opponentY - 29 + this.bounceOffsets[this.bonus],
					43, 38, 37, 41, this.flashImage);
			// The increment and bounds check come after the draw, so the index is at most 5 when
			// drawn. After the sixth tick bridgeActive clears and both counters restart at 0.
			if (this.gameState == 2) {
				this.bonus++;
			}
			if (this.bonus > this.bounceOffsets.length - 1) {
				this.bonus = 0;
				this.leftStance = 0;
				this.bridgeActive = false;
			}
			if (this.gameState == 2) {
				this.leftStance++;
			}
			// This facing cycles the hit frame through 0..2, while drawOpponentHit cycles it only
			// through 0..1.
			if (this.leftStance > 2) {
				this.leftStance = 0;
			}
		}
	}

	private void drawOpponentHit() {
		if (this.bridgeActive) {
			// For example, at frame 1 the top piece starts at targetX - 25 + 10 - 3 = targetX -
			// 18.
			drawImageRightAligned(this.targetX - 25 + 10 + this.hitOffsetsX[this.leftStance],
					this.opponentY - 70 + this.bounceOffsets[this.bonus],
					this.hitWidths[this.leftStance], 41, this.hitSrcX[this.leftStance], 0, this.flashImage);
			drawImageRightAligned(this.targetX - 25, this.opponentY - 29 + this.bounceOffsets[this.bonus],
					43, 38, 37, 41, this.flashImage);
			if (this.gameState == 2) {
				this.bonus++;
			}
			if (this.bonus > this.bounceOffsets.length - 1) {
				this.bonus = 0;
				this.leftStance = 0;
				this.bridgeActive = false;
			}
			if (this.gameState == 2) {
				this.leftStance++;
			}
			if (this.leftStance > 1) {
				this.leftStance = 0;
			}
		}
	}

	private void drawPlayerHitFlipped() {
		// This is the same two-piece effect for the first fighter, driven by dropActive,
		// playerHitIndex and playerHitFrame.
		if (this.dropActive) {
			drawImageOffset(this.playerX - 25 + this.hitOffsetsY[this.playerHitFrame],
					this.playerY - 70 + this.bounceOffsets[this.playerHitIndex],
					this.hitWidths[this.playerHitFrame], 41, this.hitSrcX[this.playerHitFrame], 0, this.flashImage);
			drawImageOffset(this.playerX - 25, this.playerY - 29 + this.bounceOffsets[this.playerHitIndex],
					43, 38, 37, 41, this.flashImage);
			if (this.gameState == 2) {
				this.playerHitIndex++;
			}
			if (this.playerHitIndex > this.bounceOffsets.length - 1) {
				this.playerHitIndex = 0;
				this.playerHitFrame = 0;
				this.dropActive = false;
			}
			if (this.gameState == 2) {
				this.playerHitFrame++;
			}
			if (this.playerHitFrame > 2) {
				this.playerHitFrame = 0;
			}
		}
	}

	private void drawPlayerHit() {
		if (this.dropActive) {
			drawImageRightAligned(this.playerX - 25 + 10 + this.hitOffsetsX[this.playerHitFrame],
					this.playerY - 70 + this.bounceOffsets[this.playerHitIndex],
					this.hitWidths[this.playerHitFrame], 41, this.hitSrcX[this.playerHitFrame], 0, this.flashImage);
			drawImageRightAligned(this.playerX - 25, this.playerY - 29 + this.bounceOffsets[this.playerHitIndex],
					43, 38, 37, 41, this.flashImage);
			if (this.gameState == 2) {
				this.playerHitIndex++;
			}
			if (this.playerHitIndex > this.bounceOffsets.length - 1) {
				this.playerHitIndex = 0;
				this.playerHitFrame = 0;
				this.dropActive = false;
			}
			if (this.gameState == 2) {
				this.playerHitFrame++;
			}
			if (this.playerHitFrame > 1) {
				this.playerHitFrame = 0;
			}
		}
	}

	private void updateLeftSwing() {
		if (attachedA) {
			// offset and attachedY advance only in gameState 2 or 10. In any other state the same
			// frame is redrawn at the same place.
			if(gameState == 2 || gameState == 10)
				offset++;

			if (offset > 2) {
				offset = 0;
			}
			if (offset == 0) {
				drawImageOffset(attachedY, playerY - 40, 33, 19, 167, 120, player.image);
			} else if (offset == 1) {
				drawImageOffset(attachedY, playerY - 40, 32, 21, 168, 140, player.image);
			} else if (offset == 2) {
				drawImageOffset(attachedY, playerY - 40, 32, 18, 168, 162, player.image);
			}
			if(gameState == 2 || gameState == 10)
				attachedY += 10;
			// Contact happens when the point attachedY + 40 lies strictly inside targetX..targetX
			// + 46. With targetX 100 and steps of 10 from 0, the first hit is at attachedY 70,
			// which puts the point at 110.
			if (attachedY + 40 > targetX && attachedY + 40 < targetX + 46) {
				// States 11 and 12 absorb the shot with no damage. actionTimer and fightTimer are
				// reset only on the first absorbed hit, while actionStarted2 stays true.
				if (actionState == 11 || actionState == 12) {
					if (!actionStarted2) {
						actionStarted2 = true;
						actionTimer = 0;
						fightTimer = 0;
					}
					attachedA = false;
					attachedY = 0;
					// facingLeft picks which of rightDefending and rightJumping is set; afterwards exactly
					// one of the pair is true.
					if (facingLeft) {
						rightDefending = true;
						rightJumping = false;
					} else {
						rightJumping = true;
						rightDefending = false;
					}
				} else if (actionState != 14) {
					// In these states, frames 1-4 end the whole update here
					if ((actionState == 2 || actionState == 6 || actionState == 18 || actionState == 19 || actionState == 20 || actionState == 21) && leftFighter.frameIndex > 0 && leftFighter.frameIndex < 5) {
						// Returning here also skips the attachedB block and the state-17 and
						// off-screen checks below, and it leaves attachedA set. attachedY has
						// already moved, so the shot keeps flying and may pass the window before
						// the frame range ends.
						return;
					}
					attachedA = false;
					attachedY = 0;
					leftFighter.frameIndex = 0;
					// While actionState is 14, further contact neither damages nor removes the
					// shot. It flies on until a cancel or off-screen check drops it.
					actionState = 14;
					applyDamage(3, 1, false);
					if (facingLeft) {
						rightDefending = true;
						rightJumping = false;
					} else {
						rightJumping = true;
						rightDefending = false;
					}
				}
			}
			// In state 17 the shot is dropped without damage when a point further ahead lands in a
			// narrow window. For mode2 1 the point is 40 ahead, the window 26 wide, frames 1 to 7.
			// For mode2 0 it is 60 ahead, 26 wide, frames 4 to 9. For mode2 2 it is 40 ahead, 30
			// wide, frames 3 and 4.
			if (mode2 == 1 && actionState == 17 && leftFighter.frameIndex > 0 && leftFighter.frameIndex < 8) {
				if (attachedY + 40 + 40 > targetX && attachedY + 40 + 40 < targetX + 26) {
					attachedA = false;
					attachedY = 0;
				}
			} else if (mode2 == 0 && actionState == 17 && leftFighter.frameIndex > 3 && leftFighter.frameIndex < 10) {
				if (attachedY + 40 + 60 > targetX && attachedY + 40 + 60 < targetX + 26) {
					attachedA = false;
					attachedY = 0;
				}
			} else if (mode2 == 2 && actionState == 17 && leftFighter.frameIndex > 2 && leftFighter.frameIndex < 5 && attachedY + 40 + 40 > targetX && attachedY + 40 + 40 < targetX + 30) {
				attachedA = false;
				attachedY = 0;
			}
			// Dropped once attachedY passes 176; on steps of 10 from 0 that happens at 180.
			if (attachedY > 176) {
				attachedA = false;
				attachedY = 0;
			}
		}
		// Shares attachedY and offset with the attachedA branch. It moves the other way by 10 per
		// tick and is drawn right-aligned.
		if (attachedB) {

			if(gameState == 2 || gameState == 10)
				offset++;

			if (offset > 2) {
				offset = 0;
			}
			if (offset == 0) {
				drawImageRightAligned(attachedY, playerY - 40, 33, 19, 167, 120, player.image);
			} else if (offset == 1) {
				drawImageRightAligned(attachedY, playerY - 40, 32, 21, 168, 140, player.image);
			} else if (offset == 2) {
				drawImageRightAligned(attachedY, playerY - 40, 32, 18, 168, 162, player.image);
			}
			if(gameState == 2 || gameState == 10)
				attachedY -= 10;
			// Contact happens when targetX lies strictly inside attachedY..attachedY + 46.
			if (attachedY + 46 > targetX && attachedY < targetX) {
				if (actionState == 11 || actionState == 12) {
					if (!actionStarted2) {
						actionStarted2 = true;
						actionTimer = 0;
						fightTimer = 0;
					}
					attachedB = false;
					attachedY = 0;
					if (facingLeft) {
						rightDefending = true;
						rightJumping = false;
					} else {
						rightJumping = true;
						rightDefending = false;
					}
				} else if (actionState != 14) {
					// During actionState 2, 6 or 18 to 21 with leftFighter.frameIndex 1 to 4,
					// contact is ignored and the method returns. attachedB stays set and moves on
					// next tick.
					if ((actionState == 2 || actionState == 6 || actionState == 18 || actionState == 19 || actionState == 20 || actionState == 21) && leftFighter.frameIndex > 0 && leftFighter.frameIndex < 5) {
						return;
					}
					attachedB = false;
					attachedY = 0;
					leftFighter.frameIndex = 0;
					actionState = 14;
					applyDamage(3, 1, false);
					if (facingLeft) {
						rightDefending = true;
						rightJumping = false;
					} else {
						rightJumping = true;
						rightDefending = false;
					}
				}
			}
			// Mirrored cancel rule with the window behind attachedY. Here mode2 1 uses frames 2 to
			// 8 rather than 1 to 7.
			if (mode2 == 1 && actionState == 17 && leftFighter.frameIndex > 1 && leftFighter.frameIndex < 9) {
				if (attachedY + 26 - 40 > targetX && attachedY - 40 < targetX) {
					attachedB = false;
					attachedY = 0;
				}
			} else if (mode2 == 0 && actionState == 17 && leftFighter.frameIndex > 3 && leftFighter.frameIndex < 10) {
				if (attachedY + 26 - 60 > targetX && attachedY - 60 < targetX) {
					attachedB = false;
					attachedY = 0;
				}
			} else if (mode2 == 2 && actionState == 17 && leftFighter.frameIndex > 2 && leftFighter.frameIndex < 5 && attachedY + 30 - 40 > targetX && attachedY - 40 < targetX) {
				attachedB = false;
				attachedY = 0;
			}
			// Dropped once attachedY goes below -33.
			if (attachedY < -33) {
				attachedB = false;
				attachedY = 0;
			}
		}
	}


	/**
	 * Mirror of updateLeftSwing for the shot aimed at the player. hitCount, rightFrame, mode,
	 * leftPlayer and player take the roles of attachedY, offset, actionState, mode2 and
	 * leftFighter. Motion advances only in gameState 2, not 10, and damage passes true to
	 * applyDamage.
	 */
	private void updateRightSwing() {
		if (bouncedRight) {
			if(gameState == 2)
				rightFrame++;
			if (rightFrame > 2) {
				rightFrame = 0;
			}
			if (rightFrame == 0) {
				drawImageOffset(hitCount, opponentY - 40, 33, 19, 167, 120, leftFighter.image);
			} else if (rightFrame == 1) {
				drawImageOffset(hitCount, opponentY - 40, 32, 21, 168, 140, leftFighter.image);
			} else if (rightFrame == 2) {
				drawImageOffset(hitCount, opponentY - 40, 32, 18, 168, 162, leftFighter.image);
			}
			if(gameState == 2)
				hitCount += 10;
			if (hitCount + 40 > playerX && hitCount + 40 < playerX + 46) {
				if (mode == 11 || mode == 12) {
					if (!attackStarted) {
						attackStarted = true;
						rightTimer = 0;
						fightTimer = 0;
					}
					bouncedRight = false;
					hitCount = 0;
					if (facingRight) {
						leftDefending = true;
						leftJumping = false;
					} else {
						leftJumping = true;
						leftDefending = false;
					}
				} else if (mode != 14) {
					// Same ignore rule for the player. The return skips the bouncedLeft block and
					// keeps bouncedRight set.
					if ((mode == 2 || mode == 6 || mode == 18 || mode == 19 || mode == 20 || mode == 21) && player.frameIndex > 0 && player.frameIndex < 5) {
						return;
					}
					bouncedRight = false;
					hitCount = 0;
					player.frameIndex = 0;
					// With mode at 14, later contact from either direction neither damages nor
					// removes the shot until mode changes.
					mode = 14;
					applyDamage(3, 1, true);
					if (facingRight) {
						leftDefending = true;
						leftJumping = false;
					} else {
						leftJumping = true;
						leftDefending = false;
					}
				}
			}
			if (leftPlayer == 1 && mode == 17 && player.frameIndex > 0 && player.frameIndex < 8) {
				if (hitCount + 40 + 40 > playerX && hitCount + 40 + 40 < playerX + 26) {
					bouncedRight = false;
					hitCount = 0;
				}
			} else if (leftPlayer == 0 && mode == 17 && player.frameIndex > 3 && player.frameIndex < 10) {
				if (hitCount + 40 + 60 > playerX && hitCount + 40 + 60 < playerX + 26) {
					bouncedRight = false;
					hitCount = 0;
				}
			} else if (leftPlayer == 2 && mode == 17 && player.frameIndex > 2 && player.frameIndex < 5) {
				if (hitCount + 40 + 40 > playerX && hitCount + 40 + 40 < playerX + 30) {
					bouncedRight = false;
					hitCount = 0;
				}
			}
			if (hitCount > 176) {
				bouncedRight = false;
				hitCount = 0;
			}
		}
		if (bouncedLeft) {
			if(gameState == 2)
				rightFrame++;
			if (rightFrame > 2) {
				rightFrame = 0;
			}
			if (rightFrame == 0) {
				drawImageRightAligned(hitCount, opponentY - 40, 33, 19, 167, 120, leftFighter.image);
			} else if (rightFrame == 1) {
				drawImageRightAligned(hitCount, opponentY - 40, 32, 21, 168, 140, leftFighter.image);
			} else if (rightFrame == 2) {
				drawImageRightAligned(hitCount, opponentY - 40, 32, 18, 168, 162, leftFighter.image);
			}
			if(gameState == 2)
				hitCount -= 10;
			if (hitCount + 46 > playerX && hitCount < playerX) {
				if (mode == 11 || mode == 12) {
					if (!attackStarted) {
						attackStarted = true;
						rightTimer = 0;
						fightTimer = 0;
					}
					bouncedLeft = false;
					hitCount = 0;
					if (facingRight) {
						leftDefending = true;
						leftJumping = false;
					} else {
						leftJumping = true;
						leftDefending = false;
					}
				} else if (mode != 14) {
					if ((mode == 2 || mode == 6 || mode == 18 || mode == 19 || mode == 20 || mode == 21) && player.frameIndex > 0 && player.frameIndex < 5) {
						return;
					}
					bouncedLeft = false;
					hitCount = 0;
					player.frameIndex = 0;
					mode = 14;
					applyDamage(3, 1, true);
					if (facingRight) {
						leftDefending = true;
						leftJumping = false;
					} else {
						leftJumping = true;
						leftDefending = false;
					}
				}
			}
			if (leftPlayer == 1 && mode == 17 && player.frameIndex > 1 && player.frameIndex < 9) {
				if (hitCount + 26 - 40 > playerX && hitCount - 40 < playerX) {
					bouncedLeft = false;
					hitCount = 0;
				}
			} else if (leftPlayer == 0 && mode == 17 && player.frameIndex > 3 && player.frameIndex < 10) {
				if (hitCount + 26 - 60 > playerX && hitCount - 60 < playerX) {
					bouncedLeft = false;
					hitCount = 0;
				}
			} else if (leftPlayer == 2 && mode == 17 && player.frameIndex > 2 && player.frameIndex < 5) {
				if (hitCount + 30 - 40 > playerX && hitCount - 40 < playerX) {
					bouncedLeft = false;
					hitCount = 0;
				}
			}
			if (hitCount < -33) {
				bouncedLeft = false;
				hitCount = 0;
			}
		}
	}


	/**
	 * Draws only in actionState 23. Frames 1 and 3 share a source rectangle, so the four frames
	 * show as A, B, C, B, and a frameIndex above 3 draws nothing.
	 */
	private void drawLeftCharacter() {
		if (actionState == 23) {
			if (facingLeft) {
				// Facing left, the sprite is drawn right-aligned at targetX - 5 (20 - 25);
				// otherwise at targetX - 31 (25 - 56). Frames 0, 1 and 3 pair a start of -40 with
				// height 41 or -42 with height 43, so start plus height is opponentY + 1 in each.
				if (leftFighter.frameIndex == 0) {
					drawImageRightAligned(targetX + 20 - 25, opponentY - 40, 37, 41, 161, 77, leftFighter.image);
				} else if (leftFighter.frameIndex == 1) {
					drawImageRightAligned(targetX + 20 - 25, opponentY - 42, 37, 43, 181, 172, leftFighter.image);
				} else if (leftFighter.frameIndex == 2) {
					drawImageRightAligned(targetX + 20 - 25, opponentY - 40, 39, 40, 179, 216, leftFighter.image);
				} else if (leftFighter.frameIndex == 3) {
					drawImageRightAligned(targetX + 20 - 25, opponentY - 42, 37, 43, 181, 172, leftFighter.image);
				}
			} else if (leftFighter.frameIndex == 0) {
				drawImageOffset(targetX - 56 + 25, opponentY - 40, 37, 41, 161, 77, leftFighter.image);
			} else if (leftFighter.frameIndex == 1) {
				drawImageOffset(targetX - 56 + 25, opponentY - 42, 37, 43, 181, 172, leftFighter.image);
			} else if (leftFighter.frameIndex == 2) {
				drawImageOffset(targetX - 56 + 25, opponentY - 40, 39, 40, 179, 216, leftFighter.image);
			} else if (leftFighter.frameIndex == 3) {
				drawImageOffset(targetX - 56 + 25, opponentY - 42, 37, 43, 181, 172, leftFighter.image);
			}
		}
	}

	/**
	 * Same drawing for the player, keyed on mode 23 and facingRight.
	 */
	private void drawRightCharacter() {
		if (mode == 23) {
			if (facingRight) {
				if (player.frameIndex == 0) {
					drawImageRightAligned(playerX + 20 - 25, playerY - 40, 37, 41, 161, 77, player.image);
				} else if (player.frameIndex == 1) {
					drawImageRightAligned(playerX + 20 - 25, playerY - 42, 37, 43, 181, 172, player.image);
				} else if (player.frameIndex == 2) {
					drawImageRightAligned(playerX + 20 - 25, playerY - 40, 39, 40, 179, 216, player.image);
				} else if (player.frameIndex == 3) {
					drawImageRightAligned(playerX + 20 - 25, playerY - 42, 37, 43, 181, 172, player.image);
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
	 * Shot drawn with player.image and aimed at targetX. It moves 10 per tick until contact sets
	 * airborne. The burst then takes two ticks and the hit resolves on the second.
	 */
	private void updateLeftProjectile() {
		if (bridgeFlipped) {
			// Contact happens when bridgeX + 35 is in targetX..targetX + 45. actionState 2 and 6,
			// and state 17 with mode2 3, never register contact.
			if (bridgeX + 35 >= targetX && bridgeX + 35 < targetX + 46 && actionState != 2 && actionState != 6 && (mode2 != 3 || actionState != 17)) {
				airborne = true;
			}
			// This check runs after the contact check, so it wins in the same tick. In state 16,
			// within the mode2 frame window, a shot whose point 70 ahead (bridgeX + 70) falls in
			// targetX..targetX + 29 is cancelled without damage.
			if (actionState == 16 && (mode2 == 2 && leftFighter.frameIndex > 2 && leftFighter.frameIndex < 7 || mode2 == 3 && leftFighter.frameIndex > 0) && bridgeX + 35 + 35 >= targetX && bridgeX + 35 + 35 < targetX + 30) {
				bridgeTimer = 0;
				blockUp = false;
				airborne = false;
			}
			if (airborne) {
				if(gameState == 2 || gameState == 10)
					bridgeTimer++;
				// If bridgeTimer is still 0 because the game is paused on the contact tick,
				// nothing is drawn for the shot.
				if (bridgeTimer == 1) {
					drawImageOffset(bridgeX, playerY - 10 - 12, 28, 24, 118, 13, player.image);
				} else if (bridgeTimer == 2) {
					drawImageOffset(bridgeX, playerY - 10 - 12 - 10, 13, 33, 147, 0, player.image);
					drawImageOffset(bridgeX + 13, playerY - 10 - 12 - 10 - 12, 10, 46, 149, 34, player.image);
					drawImageOffset(bridgeX + 23, playerY - 10 - 12 - 10 - 19, 14, 52, 200, 77, player.image);
					// All three flags are cleared before the hit is applied, so the shot ends here
					// whatever state the target is in.
					bridgeTimer = 0;
					blockUp = false;
					airborne = false;
					// There is no actionState 14 guard here, unlike the swing shot. A target
					// already in state 14 takes the else branch and is hit again for 1.
					if (actionState == 12 || actionState == 11) {
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 1;
							// In states 11 and 12, damage 4 is applied only on the first hit,
							// together with the timer reset.
							applyDamage(4, 1, false);
						}
						// With keyCode at or below -172 and targetX at 166 or more, leftDefending is
						// set. With keyCode at or above -8 and targetX at 14 or less, leftJumping is
						// set. Both run before the facingLeft pair below.
						if (keyCode <= -172 && targetX >= 166) {
							leftDefending = true;
						}
						if (keyCode >= -8 && targetX <= 14) {
							leftJumping = true;
						}
						if (facingLeft) {
							rightDefending = true;
							rightJumping = false;
						} else {
							rightJumping = true;
							rightDefending = false;
						}
					} else {
						leftFighter.frameIndex = 0;
						actionState = 14;
						applyDamage(1, 1, false);
						if (facingLeft) {
							rightDefending = true;
							rightJumping = false;
						} else {
							rightJumping = true;
							rightDefending = false;
						}
					}
				}
			} else {
				if(gameState == 2 || gameState == 10)
					bridgeX += 10;
				// Past 190 only blockUp is cleared. This method never tests blockUp, so bridgeX
				// keeps moving and being drawn for as long as it is called.
				if (bridgeX > 190) {
					blockUp = false;
				}
				drawImageOffset(bridgeX, playerY - 10, 21, 13, 118, 0, player.image);
			}
		} else {
			// For the leftward shot, contact happens when targetX + 26 lies within
			// bridgeX..bridgeX + 46, both ends included.
			if (bridgeX <= targetX + 26 && bridgeX + 46 >= targetX + 26 && actionState != 2 && actionState != 6 && (mode2 != 3 || actionState != 17)) {
				airborne = true;
			}
			if (actionState == 16 && (mode2 == 2 && leftFighter.frameIndex > 2 && leftFighter.frameIndex < 7 || mode2 == 3 && leftFighter.frameIndex > 0) && bridgeX <= targetX + 26 + 35 && bridgeX + 30 >= targetX + 26 + 35) {
				bridgeTimer = 0;
				blockUp = false;
				airborne = false;
			}
			if (airborne) {
				if(gameState == 2 || gameState == 10)
					bridgeTimer++;
				if (bridgeTimer == 1) {
					// The right-aligned burst pieces are placed at bridgeX - 13, + 8, - 2 and -
					// 15, mirroring the rightward layout at 0, 13 and 23.
					drawImageRightAligned(bridgeX - 13, playerY - 10 - 12, 28, 24, 118, 13, player.image);
				} else if (bridgeTimer == 2) {
					drawImageRightAligned(bridgeX + 23 - 15, playerY - 10 - 12 - 10, 13, 33, 147, 0, player.image);
					drawImageRightAligned(bridgeX + 13 - 15, playerY - 10 - 12 - 10 - 12, 10, 46, 149, 34, player.image);
					drawImageRightAligned(bridgeX - 15, playerY - 10 - 12 - 10 - 19, 14, 52, 200, 77, player.image);
					bridgeTimer = 0;
					blockUp = false;
					airborne = false;
					if (actionState == 12 || actionState == 11) {
						if (!actionStarted2) {
							actionStarted2 = true;
							actionTimer = 0;
							fightTimer = 1;
							applyDamage(4, 1, false);
						}
						if (keyCode <= -172 && targetX >= 166) {
							leftDefending = true;
						}
						if (keyCode >= -8 && targetX <= 14) {
							leftJumping = true;
						}
						if (facingLeft) {
							rightDefending = true;
							rightJumping = false;
						} else {
							rightJumping = true;
							rightDefending = false;
						}
					} else {
						leftFighter.frameIndex = 0;
						actionState = 14;
						applyDamage(1, 1, false);
						if (facingLeft) {
							rightDefending = true;
							rightJumping = false;
						} else {
							rightJumping = true;
							rightDefending = false;
						}
					}
				}
			} else {
				if(gameState == 2 || gameState == 10)
					bridgeX -= 10;
				// Below -20 only blockUp is cleared, as on the right side.
				if (bridgeX < -20) {
					blockUp = false;
				}
				drawImageRightAligned(bridgeX, playerY - 10, 21, 13, 118, 0, player.image);
			}
		}
	}


	/**
	 * Mirror of updateLeftProjectile for the shot aimed at the player, using bossX, hovering,
	 * jumpTimer and airborne2. It advances only in gameState 2.
	 */
	private void updateRightProjectile() {
		if (bossFacesLeft) {
			if (bossX + 35 >= playerX && bossX + 35 < playerX + 46 && mode != 2 && mode != 6 && (leftPlayer != 3 || mode != 17)) {
				hovering = true;
			}
			if (mode == 16 && (leftPlayer == 2 && player.frameIndex > 2 && player.frameIndex < 7 || leftPlayer == 3 && player.frameIndex > 0) && bossX + 35 + 35 >= playerX && bossX + 35 + 35 < playerX + 30) {
				jumpTimer = 0;
				airborne2 = false;
				hovering = false;
			}
			if (hovering) {
				if(gameState == 2)
					jumpTimer++;
				if (jumpTimer == 1) {
					drawImageOffset(bossX, opponentY - 10 - 12, 28, 24, 118, 13, leftFighter.image);
				} else if (jumpTimer == 2) {
					drawImageOffset(bossX, opponentY - 10 - 12 - 10, 13, 33, 147, 0, leftFighter.image);
					drawImageOffset(bossX + 13, opponentY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftFighter.image);
					drawImageOffset(bossX + 23, opponentY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftFighter.image);
					jumpTimer = 0;
					airborne2 = false;
					hovering = false;
					// A guard (mode 11 or 12) takes this no-damage branch. On this side the position
					// checks set rightDefending and rightJumping, not leftDefending and leftJumping.
					if (mode == 12 || mode == 11) {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 1;
						}
						if (keyCode <= -172 && playerX >= 166) {
							rightDefending = true;
						}
						if (keyCode >= -8 && playerX <= 14) {
							rightJumping = true;
						}
						if (facingRight) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(1, 1, true);
						if (facingRight) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
				}
			} else {
				if(gameState == 2)
					bossX += 10;
				// Past 190 only airborne2 is cleared. bossX keeps moving while this is called.
				if (bossX > 190) {
					airborne2 = false;
				}
				drawImageOffset(bossX, opponentY - 10, 21, 13, 118, 0, leftFighter.image);
			}
		} else {
			if (bossX <= playerX + 26 && bossX + 46 >= playerX + 26 && mode != 2 && mode != 6 && (leftPlayer != 3 || mode != 17)) {
				hovering = true;
			}
			if (mode == 16 && (leftPlayer == 2 && player.frameIndex > 2 && player.frameIndex < 7 || leftPlayer == 3 && player.frameIndex > 0) && bossX <= playerX + 26 + 35 && bossX + 30 >= playerX + 26 + 35) {
				jumpTimer = 0;
				airborne2 = false;
				hovering = false;
			}
			if (hovering) {
				if(gameState == 2)
					jumpTimer++;
				if (jumpTimer == 1) {
					drawImageRightAligned(bossX - 13, opponentY - 10 - 12, 28, 24, 118, 13, leftFighter.image);
				} else if (jumpTimer == 2) {
					drawImageRightAligned(bossX + 23 - 15, opponentY - 10 - 12 - 10, 13, 33, 147, 0, leftFighter.image);
					drawImageRightAligned(bossX + 13 - 15, opponentY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftFighter.image);
					drawImageRightAligned(bossX - 15, opponentY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftFighter.image);
					jumpTimer = 0;
					airborne2 = false;
					hovering = false;
					if (mode == 12 || mode == 11) {
						if (!attackStarted) {
							attackStarted = true;
							rightTimer = 0;
							fightTimer = 1;
						}
						if (keyCode <= -172 && playerX >= 166) {
							rightDefending = true;
						}
						if (keyCode >= -8 && playerX <= 14) {
							rightJumping = true;
						}
						if (facingRight) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					} else {
						player.frameIndex = 0;
						mode = 14;
						applyDamage(1, 1, true);
						if (facingRight) {
							leftDefending = true;
							leftJumping = false;
						} else {
							leftJumping = true;
							leftDefending = false;
						}
					}
				}
			} else {
				if(gameState == 2)
					bossX -= 10;
				if (bossX < -20) {
					airborne2 = false;
				}
				drawImageRightAligned(bossX, opponentY - 10, 21, 13, 118, 0, leftFighter.image);
			}
		}
	}

	/**
	 * Only modes 16 and 25 draw anything here.
	 */
	private void drawPlayer()
	{
		if (mode == 16) {
			if (facingRight) {
				// Frames 4 to 7 repeat 0 to 3. The x term comes to playerX - 4 here (53 - 32 - 25)
				// and playerX - 28 in the other branch (-53 + 32 - 7). A frameIndex outside 0..7
				// draws nothing.
				if (player.frameIndex == 0)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 1)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 2)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 3)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
				else if (player.frameIndex == 4)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 5)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 6)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 7)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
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
			// attackFrame picks one of four frames by its value mod 4. Each frame is drawn twice,
			// once with each draw helper, at the x positions the two facings use in mode 16.
			// Values above 17 draw nothing, and updatePlayerState keeps attackFrame within 0..14.
			switch (attackFrame) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
					break;
			}
		}
	}

	private void drawOpponent()
	{
		if (actionState == 16) {
			// facingLeft takes the drawImageRightAligned branch that the player takes for
			// facingRight.
			if (facingLeft) {
				if (leftFighter.frameIndex == 0)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 1)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 2)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 3)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 4)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 5)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 6)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 7)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
			}
			else {
				if (leftFighter.frameIndex == 0)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 1)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 2)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 3)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 4)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 5)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 6)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 7)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
			}
		} else if (actionState == 25) {
			// jumpHeight is the opponent's frame counter here, as attackFrame is for the player;
			// updateOpponentState advances it in actionState 25.
			switch (jumpHeight) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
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
				leftJumping = false;
				leftDefending = false;
				break;
			case 1:
				leftJumping = false;
				leftDefending = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				// Passing actionCount - 2 means the last frame has been reached (with actionCount
				// 8, at frameIndex 7). The move then rewinds to frame 0 and returns to mode 0.
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
					leftDefending = false;
					leftJumping = false;
				}
				break;
			case 4:
			case 7:
			case 8:
			case 15:
			case 17:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 5:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					// Flags.flagDo decides whether this move ends in mode 1 or mode 0.
					if (Flags.flagDo)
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
					leftJumping = false;
					leftDefending = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 11:
				leftJumping = false;
				leftDefending = false;
				break;
			case 12:
				leftJumping = false;
				leftDefending = false;
				break;
			case 13:
				if (player.frameIndex > 2) {
					leftJumping = false;
					leftDefending = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 16:
				// The early stop applies only when leftPlayer is 0; otherwise movement continues
				// until the move ends.
				if (leftPlayer == 0 && player.frameIndex > 4) {
					leftJumping = false;
					leftDefending = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 22:
			case 24:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					// The animation always rewinds. Mode stays 22 or 24, and the move loops, while
					// the holder's move goes on: 15 for role 0, 16, 17 or 25 for role 1.
					if (mode2 == 0 && actionState != 15
							|| mode2 == 1 && actionState != 16 && actionState != 17 && actionState != 25)
						mode = 0;
					leftJumping = false;
					leftDefending = false;
				}
				break;
			// Mode 25 has two drivers. With leftPlayer 1 it is timed by attackFrame alone and ends
			// once that passes 14, so it lasts 15 calls whatever frameIndex does. Otherwise it
			// follows frameIndex.
			case 25:
				if (leftPlayer == 1) {
					attackFrame++;
					if (attackFrame > 14) {
						attackFrame = 0;
						player.frameIndex = 0;
						mode = 0;
						leftDefending = false;
						leftJumping = false;
					}
				} else {
					// During frames 11 to 16 the push runs against the facing: facing right sets
					// leftJumping, facing left sets leftDefending. Every other frame clears both.
					if (leftPlayer == 0 && player.frameIndex > 10 && player.frameIndex < 17) {
						if (facingRight) {
							leftJumping = true;
							leftDefending = false;
						} else {
							leftDefending = true;
							leftJumping = false;
						}
					} else {
						leftDefending = false;
						leftJumping = false;
					}
					if (player.frameIndex > player.actionCount - 2) {
						player.frameIndex = 0;
						mode = 0;
						leftDefending = false;
						leftJumping = false;
					}
				}
				break;
			case 26:
				if (player.frameIndex > 5) {
					leftDefending = false;
					leftJumping = false;
				}
				System.out.println("playeractstate=26-------------------------");
				// frameIndex is not rewound here, so gameState 6 is set again on every later call
				// while mode stays 26.
				if (player.frameIndex > player.actionCount - 2) {
					gameState = 6;
				}
				break;
		}
	}

	/**
	 * Mirrors updatePlayerState: actionState, leftFighter, jumpHeight, rightJumping and rightDefending take the
	 * places of mode, player, attackFrame, leftJumping and leftDefending, and leftPlayer and mode2
	 * swap roles.
	 */
	private void updateOpponentState()
	{
		switch (actionState) {
			case 0:
				rightJumping = false;
				rightDefending = false;
				break;
			case 1:
				rightJumping = false;
				rightDefending = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
					rightDefending = false;
					rightJumping = false;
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
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 5:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					if (Flags.flagDo)
						actionState = 1;
					else
						actionState = 0;
				}
				break;
			case 10:
			case 14:
				if (leftFighter.frameIndex > 4) {
					rightJumping = false;
					rightDefending = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 11:
				rightJumping = false;
				rightDefending = false;
				break;
			case 12:
				rightJumping = false;
				rightDefending = false;
				break;
			case 13:
				if (leftFighter.frameIndex > 2) {
					rightJumping = false;
					rightDefending = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 16:
				if (mode2 == 0 && leftFighter.frameIndex > 4) {
					rightJumping = false;
					rightDefending = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 22:
			case 24:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					// Returns to actionState 0 once the holder's move is over: 15 for role 0, 16, 17
					// or 25 for role 1. Until then the animation loops.
					if (leftPlayer == 0 && mode != 15
							|| leftPlayer == 1 && mode != 16 && mode != 17 && mode != 25)
						actionState = 0;
					rightJumping = false;
					rightDefending = false;
				}
				break;
			case 25:
				if (mode2 == 1) {
					jumpHeight++;
					if (jumpHeight > 14) {
						jumpHeight = 0;
						leftFighter.frameIndex = 0;
						actionState = 0;
						rightDefending = false;
						rightJumping = false;
					}
				} else {
					if (mode2 == 0 && leftFighter.frameIndex > 10 && leftFighter.frameIndex < 17) {
						if (facingLeft) {
							rightJumping = true;
							rightDefending = false;
						} else {
							rightDefending = true;
							rightJumping = false;
						}
					} else {
						rightDefending = false;
						rightJumping = false;
					}
					if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
						leftFighter.frameIndex = 0;
						actionState = 0;
						rightDefending = false;
						rightJumping = false;
					}
				}
				break;
			case 26:
				if (leftFighter.frameIndex > 5) {
					rightDefending = false;
					rightJumping = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					// Unlike the player's mode 26, frameIndex is held at 7, and gameState 6 is set
					// only when mode is 0.
					leftFighter.frameIndex = 7;
					if (mode == 0)
						gameState = 6;
				}
				break;
		}
	}

	public void keyPressed(int keyCode) {

		this.keyCode2 = keyCode;


		// Arrow codes -4, -3, -2, -1 and the keypad digits 6, 4, 8, 2 set the same key flags in Flags.
		// This happens before any state handling, so the pause resume can read them.
		switch (keyCode) {
			case -4: case '6':
				Flags.rightPressed = true;
				break;

			case -3: case '4':
				Flags.leftPressed = true;
				break;

			case -2: case '8':
				Flags.flagDo = true;
				break;

			case -1: case '2':
				Flags.upPressed = true;
				break;
		}


		// Menu keys are ignored until hintY passes 35. hitCounter selects the screen: 0 is the
		// main list, and 1 to 4 are the submenus opened from it.
		if (gameState == 1 && hintY > 35) {

			if (hitCounter == 0) {
				switch (keyCode) {
					// On FullCanvas, -5 and -6 are soft keys 3 and 1, and both confirm. -7 is soft
					// key 2 and is used as back.
					case -5: case -6:
						// The screens are reset here too, as the menu may still be sliding back
						// from the last one.
						countdownA = countdownB = countdownC = countdownD = -208;
						if (menuIndex == 0) {
							hitCounter = 1;
							countdownA = 0;
							textIndex = 0;
							mode2 = 3;
						} else if (menuIndex == 1) {
							hitCounter = 2;
							countdownB = 0;
							leftPlayer = 0;
							mode2 = 0;
						} else if (menuIndex == 2) {
							hitCounter = 3;
							countdownC = 0;
						} else if (menuIndex == 3) {
							hitCounter = 4;
							countdownD = 0;
						} else if (menuIndex == 4) {
							start.instance.exit();
						}
						break;


					case -4: case '6':
						rightArrowPressed = true;
						// menuIndex is clamped to 0..4, not wrapped.
						if (++menuIndex > 4) menuIndex = 4;
						break;

					case -3: case '4':
						leftArrowPressed = true;
						if (--menuIndex < 0) menuIndex = 0;
						break;
				}
			}

			else if (hitCounter == 1) {
				switch (keyCode) {
					case -5: case -6:
						// This submenu always pairs leftPlayer 0 against 3.
						menuChoice = 1;
						resultShown = true;

						leftPlayer = 0;
						mode2 = 3;
						break;
					case -7:
						hitCounter = 0;
						break;
				}
			}

			else if (hitCounter == 2) {
				switch (keyCode) {
					case -5: case -6:
						if (!gameOver) {
							// The first confirm fixes the left player and starts the opponent
							// choice. mode2 was reset to 0 on entry, so it only moves (to 1) when
							// leftPlayer is also 0.
							gameOver = true;
							if (leftPlayer == 0) {
								mode2 = 1;
							}
						} else {
							// The second confirm starts the match and clears both win counts.
							resultShown = true;
							menuChoice = 2;
							leftWins = 0;
							rightWins = 0;
						}
						break;

					case -4: case '6':
						if (!gameOver) {
							animA2 = 0;
							if (++leftPlayer > 3) {
								leftPlayer = 0;
							}
						} else {
							// The opponent skips over the chosen left player. With leftPlayer 2
							// and mode2 1, right goes to 3 and then wraps to 0. With leftPlayer 0
							// the wrap lands on 1. mode2 therefore stays in 0..3 and never equals
							// leftPlayer.
							if (++mode2 == leftPlayer) mode2++;
							if (mode2 > 3) {
								mode2 = 0;
								if (leftPlayer == 0) mode2++;
							}
						}
						break;

					case -3: case '4':
						if (!gameOver) {
							animA2 = 0;
							if (--leftPlayer < 0) {
								leftPlayer = 3;
							}
						} else {
							// Mirror of the right key. With leftPlayer 3 and mode2 0, left wraps
							// to 3 and then steps on to 2.
							if (--mode2 == leftPlayer) mode2--;
							if (mode2 < 0) {
								mode2 = 3;
								if (leftPlayer == 3) mode2--;
							}
						}
						break;
					case -7:
						// Once resultShown is set, back is ignored and the chosen pairing is kept.
						if (!resultShown) {
							hitCounter = 0;
							leftPlayer = 0;
							mode2 = 0;
							gameOver = false;
						}
						break;
				}
			}
			else if (hitCounter == 3) {
				switch (keyCode) {
					case -7:
						hitCounter = 0;
						break;
				}
			} else if (hitCounter == 4) {
				switch (keyCode) {
					case -7:
						hitCounter = 0;
						break;
				}
			}
		} else if (gameState == 2) {

			// Fight keys are taken only while alive is false, actionState is not 26, and demoMode,
			// busy and isPlayer2Active are all unset. The Flags key flags above are updated
			// regardless.
			if (!alive && actionState != 26 && !demoMode) {
			if (!busy) {
			if (!isPlayer2Active) {
				switch (keyCode) {
					case -6:
						gameState = 7;
						choice2 = 0;
						frame2 = 0;
						break;

					case -5: case '5':
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 4;
							leftDefending = false;
							leftJumping = false;
						} else if (mode == 1) {
							player.frameIndex = 0;
							mode = 5;
							leftDefending = false;
							leftJumping = false;
						} else if (mode == 2) {
							mode = 6;
						}
						break;
					case -4: case '6':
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
									// The right key always sets leftJumping and the left key always
									// sets leftDefending. keyReleased clears them with the same
									// crossed pairing, so the two must change together.
									leftJumping = true;
									leftDefending = false;
								}
							} else if (mode == 0 || mode == 3) {
								mode = 11;
								player.frameIndex = 0;
								leftDefending = false;
								leftJumping = false;
							}
							if (mode == 1) {
								mode = 12;
								player.frameIndex = 0;
								leftDefending = false;
								leftJumping = false;
							}
						}
						if (mode == 0) {
							mode = 3;
							player.frameIndex = 0;
							leftJumping = true;
							leftDefending = false;
						}
						break;
					case -3: case '4':
						if (facingRight) {
							if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
								|| actionState == 22 || actionState == 24) {
								if (mode == 0) {
									mode = 3;
									player.frameIndex = 0;
									leftDefending = true;
									leftJumping = false;
								}
							} else if (mode == 0 || mode == 3) {
								mode = 11;
								player.frameIndex = 0;
								leftDefending = false;
								leftJumping = false;
							}
							if (mode == 1) {
								mode = 12;
								player.frameIndex = 0;
								leftDefending = false;
								leftJumping = false;
							}
						} else if (mode == 0) {
							mode = 3;
							player.frameIndex = 0;
							leftDefending = true;
							leftJumping = false;
						}
						break;
					case -2: case '8':
						if (mode == 0) {
							mode = 1;
							player.frameIndex = 0;
						} else if (mode == 11) {
							mode = 12;
							player.frameIndex = 0;
						}
						break;
					case -1: case '2':
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							leftDefending = false;
							leftJumping = false;
						}
						break;
					// 35 is the '#' key.
					case 35:
						// Double tap: the first press sets blink4On and restarts blinkTimer4. Only
						// a press made while blink4On is still set goes further. Both flags are
						// cleared only when the move fires, so a press that finds mode not 0 stays
						// armed.
						if (!blink4On) blinkTimer4 = 0;
						if (blink4On) soundEnabled = true;
						blink4On = true;
						if (blink4On && soundEnabled) {
							// The gauge must be exactly 68, the value in column 3 of thresholds,
							// and the move empties it.
							if (leftGauge == 68 && mode == 0) {
								leftGauge = 0;
								player.frameIndex = 0;
								mode = 25;
								blink4On = false;
								soundEnabled = false;
							}
						}
						break;
					// 42 is the '*' key. Holding it enters mode 23 for leftPlayer 1 or 3, and
					// releasing it ends that mode.
					case 42:
						if (leftPlayer == 1 || leftPlayer == 3) {
							if (mode == 0) {
								player.frameIndex = 0;
								mode = 23;
							}
						}
						break;
					case '0':
						if (!blink3On) blinkTimer3 = 0;
						if (blink3On) menuVisible = true;
						blink3On = true;
						if (blink3On && menuVisible) {
							if (mode == 0) {
								if (leftPlayer == 1) {
									// Row 0 of thresholds belongs to leftPlayer 1 and row 1 to
									// leftPlayer 3. Returning here leaves blink3On and
									// menuVisible set, so the next press repeats the check.
									if (leftGauge < thresholds[0][1]) {
										return;
									} else {
										spendGauge(0, 1, true);
									}
								} else if (leftPlayer == 3) {
									if (leftGauge < thresholds[1][1]) {
										return;
									} else {
										spendGauge(1, 1, true);
									}
								}
								player.frameIndex = 0;
								mode = 16;
								if (leftPlayer == 0) {
									if (facingRight) {
										// For leftPlayer 0 the move sets the same crossed flag as
										// the arrow on the facing side: facing right sets
										// leftJumping.
										leftJumping = true;
									} else {
										leftDefending = true;
									}
								} else {
									leftDefending = false;
									leftJumping = false;
								}
								blink3On = false;
								menuVisible = false;
							}
						}
						break;
					case '1':
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							leftDefending = true;
							leftJumping = false;
						}
						break;
					case '3':
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 2;
							leftJumping = true;
							leftDefending = false;
						}
						break;
					case '7':
						if (!blink1On) blinkTimer1 = 0;
						if (blink1On) filterToggle = true;
						blink1On = true;
						if (blink1On && filterToggle) {
							if (leftPlayer == 1) {
								// Column 0 is a strict comparison: with a threshold of 7, a gauge
								// of exactly 7 is not enough. While blockUp is set, a second use
								// is refused.
								if (mode == 0 && !blockUp && leftGauge > thresholds[0][0]) {
									spendGauge(0, 0, true);
									player.frameIndex = 0;
									mode = 15;
									blockUp = true;

									bridgeFlipped = facingRight;
									if (bridgeFlipped) {
										bridgeX = playerX;
									} else {
										// With playerX 100, bridgeX is 100 when facing right and
										// 80 when facing left.
										bridgeX = playerX - 20;
									}
									blink1On = false;
									filterToggle = false;
								}
							} else if (leftPlayer == 3) {
								if (mode == 0 && !attachedA && !attachedB && leftGauge > thresholds[1][0]) {
									spendGauge(1, 0, true);
									player.frameIndex = 0;
									mode = 15;
									blink1On = false;
									filterToggle = false;

									if (facingRight) {
										attachedY = playerX;
										attachedA = true;
										attachedB = false;
									} else {
										// Same placement with a 32-pixel offset. attachedA and
										// attachedB record which side was used and are never both
										// set here. Either flag blocks a new use.
										attachedY = playerX - 32;
										attachedB = true;
										attachedA = false;
									}
								}
							} else if (leftPlayer == 0 || leftPlayer == 2) {
								if (mode == 0) {
									player.frameIndex = 0;
									mode = 15;
									blink1On = false;
									filterToggle = false;
									leftDefending = false;
									leftJumping = false;
								}
							}
						}
						break;
					case '9':
						if (!blink2On) blinkTimer2 = 0;
						if (blink2On) blinkPaused = true;
						blink2On = true;
						if (blink2On && blinkPaused) {
							if (mode == 0) {
								if (leftPlayer == 1) {
									if (leftGauge < thresholds[0][2]) {
										return;
									} else {
										spendGauge(0, 2, true);
									}
								} else if (leftPlayer == 3) {
									if (leftGauge < thresholds[1][2]) {
										return;
									} else {
										spendGauge(1, 2, true);
									}
								}
								player.frameIndex = 0;
								mode = 17;
								leftDefending = false;
								leftJumping = false;
								blink2On = false;
								blinkPaused = false;
							}
						}
						break;
				}
			}
			}
			}
		} else if (gameState == 7) {
			switch (keyCode) {
				case -7:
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
							if (Flags.flagDo) {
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
							leftDefending = false;
						}
					}
					if (!Flags.rightPressed) {
						if (mode == 11) {
							player.frameIndex = 0;
							mode = 0;
						}
						if (mode == 12) {
							if (Flags.flagDo) {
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
							leftJumping = false;
						}
					}
					if (!Flags.flagDo) {
						if (mode == 1) mode = 0;
						else if (mode == 12) mode = 11;
					}
					break;

				case -6:
					// Only choice2 1 acts here, switching to state 4 and clearing the match's wins.
					// The other entries do nothing.
					if (choice2 == 0) {
					} else if (choice2 == 1) {
						gameState = 4;
						leftWins = 0;
						rightWins = 0;
					} else if (choice2 == 2) {
					} else if (choice2 == 3) {
					}
					break;


				case -2: case '8':
					// choice2 wraps around within 0..3.
					if (++choice2 > 3) choice2 = 0;
					break;

				case -1: case '2':
					if (--choice2 < 0) choice2 = 3;
					break;
			}
		} else if (gameState == 10) {
			// State 10 takes the same moves as state 2 but without the input guards. '0' and '9'
			// skip the threshold check, nothing calls spendGauge, and '#' does not empty the
			// gauge. The left soft key returns to state 2 through resetRound.
			switch (keyCode) {
				case -6:
					gameState = 2;
					resetRound();
					break;

				case -5: case '5':
					if (mode == 0) {
						player.frameIndex = 0;
						mode = 4;
						leftDefending = false;
						leftJumping = false;
					} else if (mode == 1) {
						player.frameIndex = 0;
						mode = 5;
						leftDefending = false;
						leftJumping = false;
					} else if (mode == 2) {
						mode = 6;
					}
					break;
				case -4: case '6':
					if (!facingRight) {
						if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
							|| actionState == 22 || actionState == 24) {
							if (mode == 0) {
								mode = 3;
								player.frameIndex = 0;
								leftJumping = true;
								leftDefending = false;
							}
						} else if (mode == 0 || mode == 3) {
							mode = 11;
							player.frameIndex = 0;
							leftDefending = false;
							leftJumping = false;
						}
						if (mode == 1) {
							mode = 12;
							player.frameIndex = 0;
							leftDefending = false;
							leftJumping = false;
						}
					}
					if (mode == 0) {
						mode = 3;
						player.frameIndex = 0;
						leftJumping = true;
						leftDefending = false;
					}
					break;
				case -3: case '4':
					if (facingRight) {
						if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
							|| actionState == 22 || actionState == 24) {
							if (mode == 0) {
								mode = 3;
								player.frameIndex = 0;
								leftDefending = true;
								leftJumping = false;
							}
						} else if (mode == 0 || mode == 3) {
							mode = 11;
							player.frameIndex = 0;
							leftDefending = false;
							leftJumping = false;
						}
						if (mode == 1) {
							mode = 12;
							player.frameIndex = 0;
							leftDefending = false;
							leftJumping = false;
						}
					} else if (mode == 0) {
						mode = 3;
						player.frameIndex = 0;
						leftDefending = true;
						leftJumping = false;
					}
					break;
				case -2: case '8':
					if (mode == 0) {
						mode = 1;
						player.frameIndex = 0;
					} else if (mode == 11) {
						mode = 12;
						player.frameIndex = 0;
					}
					break;
				case -1: case '2':
					if (mode == 0) {
						player.frameIndex = 0;
						mode = 2;
						leftDefending = false;
						leftJumping = false;
					}
					break;
				case 35:
					if (!blink4On) blinkTimer4 = 0;
					if (blink4On) soundEnabled = true;
					blink4On = true;
					if (blink4On && soundEnabled) {
						if (leftGauge == 68 && mode == 0) {
							player.frameIndex = 0;
							mode = 25;
							blink4On = false;
							soundEnabled = false;
						}
					}
					break;
				case 42:
					if (leftPlayer == 1 || leftPlayer == 3) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 23;
						}
					}
					break;
				case '0':
					if (!blink3On) blinkTimer3 = 0;
					if (blink3On) menuVisible = true;
					blink3On = true;
					if (blink3On && menuVisible) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 16;
							if (leftPlayer == 0) {
								if (facingRight) {
									leftJumping = true;
								} else {
									leftDefending = true;
								}
							} else {
								leftDefending = false;
								leftJumping = false;
							}
							blink3On = false;
							menuVisible = false;
						}
					}
					break;
				case '7':
					if (!blink1On) blinkTimer1 = 0;
					if (blink1On) filterToggle = true;
					blink1On = true;
					if (blink1On && filterToggle) {
						if (leftPlayer == 1) {
							if (mode == 0 && !blockUp && leftGauge > thresholds[0][0]) {
								player.frameIndex = 0;
								mode = 15;
								blockUp = true;
								bridgeFlipped = facingRight;
								if (bridgeFlipped) {
									bridgeX = playerX;
								} else {
									bridgeX = playerX - 20;
								}
								blink1On = false;
								filterToggle = false;
							}
						} else if (leftPlayer == 3) {
							if (mode == 0 && !attachedA && !attachedB && leftGauge > thresholds[1][0]) {
								player.frameIndex = 0;
								mode = 15;
								blink1On = false;
								filterToggle = false;
								if (facingRight) {
									attachedY = playerX;
									attachedA = true;
									attachedB = false;
								} else {
									attachedY = playerX - 32;
									attachedB = true;
									attachedA = false;
								}
							}
						} else if (leftPlayer == 0 || leftPlayer == 2) {
							if (mode == 0) {
								player.frameIndex = 0;
								mode = 15;
								blink1On = false;
								filterToggle = false;
								leftDefending = false;
								leftJumping = false;
							}
						}
					}
					break;
				case '9':
					if (!blink2On) blinkTimer2 = 0;
					if (blink2On) blinkPaused = true;
					blink2On = true;
					if (blink2On && blinkPaused) {
						if (mode == 0) {
							player.frameIndex = 0;
							mode = 17;
							leftDefending = false;
							leftJumping = false;
							blink2On = false;
							blinkPaused = false;
						}
					}
					break;
			}
		}
	}


	public void keyReleased(int keyCode) {
		// Any release clears keyCode2, even if another key is still held.
		keyCode2 = 0;
		switch (keyCode) {
			case -4: case '6':
				Flags.rightPressed = false;
				break;

			case -3: case '4':
				Flags.leftPressed = false;
				break;

			case -2: case '8':
				Flags.flagDo = false;
				break;

			case -1: case '2':
				Flags.upPressed = false;
				break;
		}
		// Releases affect movement and mode only in states 2, 5 (the K.O. flash) and 10. Releases
		// in other states are picked up only by the pause resume.
		if (gameState == 2 || gameState == 5 || gameState == 10) {
			switch (keyCode) {
				case -3: case '4':
					if (mode == 11) {
						player.frameIndex = 0;
						mode = 0;
					}
					if (mode == 12) {
						if (Flags.flagDo) {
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
						leftDefending = false;
					}
					break;
				case -4: case '6':
					if (mode == 11) {
						player.frameIndex = 0;
						mode = 0;
					}
					if (mode == 12) {
						if (Flags.flagDo) {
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
						leftJumping = false;
					}
					break;
				case -2: case '8':
					// Undoes the down key: mode 1 returns to 0 and mode 12 returns to 11.
					if (mode == 1) mode = 0;
					else if (mode == 12) mode = 11;
					break;
				case 42:
					if (leftPlayer == 1 || leftPlayer == 3) {
						if (mode == 23) {
							player.frameIndex = 0;
							mode = 0;
						}
					}
					break;
				case -5: case '5':
					Flags.firePressed = false;
					break;
			}
		}
	}


	// Fills a rectangle with a translucent colour: the RGB value is reduced to 4-4-4 bits and drawn as ARGB4444 rows.
	private void fillPatternRows(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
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
			// 4444 is the DirectGraphics code for 4-4-4-4 ARGB pixels.
			directGraphics.drawPixels(rowPixels, true, 0, height, x, y + j, width, 1, 0, 4444);
		}


		rowPixels = null;
	}

	void fillColorRect(int x, int y, int width, int height, int color) {
		int rgb = color;
		screenGraphics.setColor(rgb);

		// The clip is left at this rectangle, so later drawing is limited to it until the clip is
		// set again.
		screenGraphics.setClip(x, y, width, height);
		screenGraphics.fillRect(x, y, width, height);
	}

	public void drawImageOffset(int pX, int pY, int width, int height, int dx, int dy, Image image) {
		screenGraphics.setClip(pX, pY, width, height);
		// The clip limits drawing to a width by height window. Shifting the image by (dx, dy)
		// shows its sub-region starting at (dx, dy). The clip stays set afterwards.
		screenGraphics.drawImage(image, pX - dx, pY - dy, 0);
	}

	public void drawImageRightAligned(int pX, int pY, int width, int height, int dx, int dy, Image image) {
		screenGraphics.setClip(pX, pY, width, height);
		// 8192 is DirectGraphics.FLIP_HORIZONTAL, so the image is drawn mirrored. The x position
		// is chosen so that source columns dx..dx+width-1 still fill the clip, as in
		// drawImageOffset. For example, a 100-wide image with pX 10, width 20 and dx 30 lands at x
		// -40, and the clip 10..29 shows source columns 49 down to 30.
		DirectUtils.getDirectGraphics(screenGraphics).drawImage(image, pX + width - image.getWidth() + dx, pY - dy, 0, 8192);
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
