import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    Graphics g;
    
    /**
     * MIDP numeric keys report their digit's character code, so '0' is 48 and '3'..'6' are 51..54.
     * The negative codes are device keys.
     */
    static final int KEY_3 = 51;
    static final int KEY_4 = 52;
    static final int KEY_5 = 53;
    static final int KEY_6 = 54;
    static final int KEY_0 = 48;
    static final int KEY_RIGHT_SOFT = -7;
    static final int KEY_FIRE = -5;
    static final int KEY_RIGHT = -4;
    public int gameState = -1;
    public long roundStartTime;
    public long elapsedSeconds;
    public boolean timeUp;
    public int playerCharacter;
    public int enemyCharacter;
    int playerX;
    int playerY = 198;
    int enemyX;
    int enemyY = 198;
    int playerAction;
    int enemyAction;
    boolean playerWalkForward;
    boolean playerJumping;
    boolean playerWalkBack;
    boolean playerFacingRight = true;
    boolean enemyFacingRight;
    int playerHealth;
    int enemyHealth;
    int playerPower;
    int enemyPower;
    boolean enemyWon;
    boolean playerWon;
    int roundEndTimer;
    int playerWins;
    int enemyWins;
    SpriteRenderer player;
    int firstKeyCooldown;
    int secondKeyCooldown;
    int thirdKeyCooldown;
    int fourthKeyCooldown;
    boolean firstKeyHeld;
    boolean secondKeyHeld;
    boolean thirdKeyHeld;
    boolean fourthKeyHeld;
    int menuOption;
    Image sceneOneFighter;
    Image sceneTwoFighter;
    Image sceneThreeFighter;
    Image sceneFourFighter;
    Image stripeImage;
    Image hedgeImage;
    Image buttonSprite2;
    Image buttonSprite3;
    int sceneScroll;
    int fighterSlide;
    int sceneTick;
    int menuSelection;
    int slideOffset;
    /**
     * The scenes start 208 px, one screen height, above the visible area.
     */
    int firstSceneY = -208;
    int secondSceneY = -208;
    int thirdSceneY = -208;
    int fourthSceneY = -208;
    Image menuBackground;
    Image titleImage;
    Image menuLabelsImage;
    Image arrowImage;
    Image selectImage;
    boolean menuShown;
    /**
     * The title starts off-screen; the drop brings it to 42.
     */
    int titleY = -120;
    int dropSpeed;
    int dropStep = 3;
    boolean dropLanded;
    /**
     * Each group of entries sums to zero (-20-10-5+5+10+20, -10-5+5+10, -5-2+2+5, -2+2), so after
     * the bounce the title is back exactly where the drop left it. Keep the total at zero when
     * editing.
     */
    int[] bounceSteps = {-20, -10, -5, 5, 10, 20, -10, -5, 5, 10, -5, -2, 2, 5, -2, 2};
    int bounceIndex;
    int menuReveal;
    int menuBob;
    boolean leftArrowPressed;
    boolean rightArrowPressed;
    Image winMarkImage;
    Image digitsImage;
    Image timeUpImage;
    Image roundImage;
    Image fightImage;
    Image hudImage;
    Image powerFullImage;
    Image firstPortrait;
    Image secondPortrait;
    Image thirdPortrait;
    Image fourthPortrait;
    Image hitEffectImage;
    Image sparkImage;
    boolean enemyHitEffect;
    boolean playerHitEffect;
    int enemyHitFrame;
    int playerHitFrame;
    boolean enemySparkEffect;
    boolean playerSparkEffect;
    int enemySparkFrame;
    int playerSparkFrame;
    boolean enemyPunching;
    boolean enemyKicking;
    boolean enemyJumping;
    boolean enemyCrouching;
    boolean enemySpecial;
    int menuTimer;
    int flashMode;
    int flashCounter;
    boolean menuFlash;
    boolean roundIntro = true;
    /**
     * Half of the 176-pixel width, so the two curtains together cover the screen.
     */
    int curtainWidth = 88;
    int roundNumber;
    int hitHeightIndex;
    /**
     * Heights above a fighter's y at which hit and spark effects are drawn, chosen by
     * hitHeightIndex.
     */
    int[] hitHeights = {48, 28, 38, 58};
    int playerDamageWidth = 0;
    int enemyDamageWidth = 0;
    boolean playerDamageFlash;
    boolean enemyDamageFlash;
    int gaugeFrame;
    boolean saved;
    boolean saved2;
    int playerPowerBlink;
    int enemyPowerBlink;
    int timeUpTicks;
    int[] recoilOffsets = {0, -1, -4};
    int[] jumpOffsets = {-8, -16, -20, -16, -8, -3};
    int jumpIndex;

    // Draws one of the four scrolling character scenes (1..4)
    private void drawCharacter2(int scene) {
        // fighterSlide rises by one per call and restarts at 0 when sceneTick is 29.
        this.fighterSlide++;
        if (this.sceneTick == 29)
            this.fighterSlide = 0;
        switch (scene) {
            case 1:
                // Scenes 1 and 3 use the band from y 20 to 84; scenes 2 and 4 use the band from y
                // 136 to 200.
                fillColorRect(0, 20, 176, 64, 5161473);
                
                // The vertical offset 6 * (scene - 1) picks this scene's strip from the shared
                // sheet. Hedges, buttonSprite2 and buttonSprite3 use rows 12 and 24 high in the
                // same way.
                drawImageOffset(this.sceneScroll, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 175, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 150, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.sceneScroll, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll - 115, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);

                drawImageOffset(this.sceneScroll + 140, 24, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll - 20, 42, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll + 70, 56, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);

                drawImageOffset(this.sceneScroll, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll + 150, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll - 175, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);

                drawImageOffset(this.sceneScroll + 20, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 155, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 170, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.fighterSlide, 24, 52, 60, 0, 0, this.sceneOneFighter);
                break;

            case 2:
                fillColorRect(0, 136, 176, 64, 16711896);
                drawImageOffset(this.sceneScroll, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 175, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 150, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.sceneScroll, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll - 115, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);

                drawImageOffset(this.sceneScroll + 140, 140, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll - 20, 158, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll + 70, 172, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);

                drawImageOffset(this.sceneScroll, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll + 150, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll - 175, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);

                drawImageOffset(this.sceneScroll + 20, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 155, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 170, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                // The fighter enters from the right in scenes 2 and 3 and from the left in 1 and
                // 4. 124 = 176 - 52 starts the 52-pixel image flush with the right edge.
                drawImageOffset(124 - this.fighterSlide, 140, 52, 60, 0, 0, this.sceneTwoFighter);

                break;

            case 3:
                fillColorRect(0, 20, 176, 64, 10488);
                drawImageOffset(this.sceneScroll, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 175, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 150, 44, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.sceneScroll, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90 + 110, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll - 115, 55, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);

                drawImageOffset(this.sceneScroll + 140, 24, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll - 20, 42, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll + 70, 56, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);

                drawImageOffset(this.sceneScroll, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll + 150, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll - 175, 20, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);

                drawImageOffset(this.sceneScroll + 20, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 155, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 170, 74, 70, 6, 0, 6 * (scene - 1), this.stripeImage);


                drawImageOffset(124 - this.fighterSlide, 24, 52, 60, 0, 0, this.sceneThreeFighter);
                break;

            case 4:
                fillColorRect(0, 136, 176, 64, 16263168);
                drawImageOffset(this.sceneScroll, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 175, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 150, 160, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.sceneScroll, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll + 90 + 110, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);
                drawImageOffset(this.sceneScroll - 115, 171, 44, 12, 0, 12 * (scene - 1), this.hedgeImage);

                drawImageOffset(this.sceneScroll + 140, 140, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll - 20, 158, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);
                drawImageOffset(this.sceneScroll + 70, 172, 12, 12, 0, 12 * (scene - 1), this.buttonSprite2);

                drawImageOffset(this.sceneScroll, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll + 150, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);
                drawImageOffset(this.sceneScroll - 175, 136, 129, 24, 0, 24 * (scene - 1), this.buttonSprite3);

                drawImageOffset(this.sceneScroll + 20, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll - 155, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);
                drawImageOffset(this.sceneScroll + 170, 190, 70, 6, 0, 6 * (scene - 1), this.stripeImage);

                drawImageOffset(this.fighterSlide, 140, 52, 60, 0, 0, this.sceneFourFighter);
                break;
            default:
                break;
        }

        // The scroll advances 30 px per call: 0, 30, ..., 150, 180, then wraps to -140.
        this.sceneScroll += 30;
        if (this.sceneScroll > 176)
            this.sceneScroll = -140;
    }

    /**
     * Slides the menu sideways in 44-pixel steps. Selections 1..4 push it out to -176, one screen
     * width, over four frames; selection 0 brings it back to 0.
     */
    private void updateSlide() {
        switch (this.menuSelection) {

            case 0:

                if (this.slideOffset < 0) {
                    this.slideOffset += 44;
                }

                // Only the exact value 0 resets the scenes. This works because 44 divides both 0
                // and -176; a step that does not divide 176 would overshoot 0 and never trigger
                // the reset.
                if (this.slideOffset == 0) {
                    this.firstSceneY = -208;
                    this.secondSceneY = -208;
                    this.thirdSceneY = -208;
                    this.fourthSceneY = -208;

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
        if (this.firstSceneY == 0) {
            drawFirstScene();
        }

        if (this.secondSceneY == 0) {
            drawSecondScene();
        }

        if (this.thirdSceneY == 0) {
            drawThirdScene();
        }

        if (this.fourthSceneY == 0) {
            drawFourthScene();
        }
    }

    // Clears the screen, flashes white three times after a menu choice, then draws the menu backdrop
    private void drawFlashEffect() {
        fillColorRect(0, 0, 176, 208, 0);
        if (this.menuFlash) {
            this.flashMode = 1;
            // Counter values 0, 2 and 4 paint white and 1, 3 and 5 stay black, giving three
            // flashes over six frames. The sixth frame moves the game to state 3.
            if (this.flashCounter == 0 || this.flashCounter == 2 || this.flashCounter == 4) {
                fillColorRect(0, 0, 176, 208, 16777215);
            }
            this.flashCounter++;
            if (this.flashCounter > 5) {
                this.gameState = 3;
                this.menuFlash = false;
                this.menuShown = false;
                this.flashCounter = 0;
            }
        }
        // Restores the full-screen clip, because drawCharacter leaves the clip on the menu strip
        // from the previous frame.
        this.g.setClip(0, 0, 176, 208);
        this.g.drawImage(this.menuBackground, 0, 20, 0);
    }

    /**
     * Runs one game frame. The call order sets the drawing stack, with drawRoundIntro last so its
     * curtains and banners cover everything else.
     */
    private void runGame() {
        draw_OverlasySurroundings();
        draw_BehindTheEnemy();
        draw_border();
        drawFighters();

        // The opponent is driven by one of two routines, depending on its character
        if ((!this.roundIntro) && (!this.enemyWon) && (!this.playerWon)) {
            // Characters 0 and 2 use the first routine and 1 and 3 the other; any other value
            // leaves the opponent without AI.
            if (this.enemyCharacter != 0 && this.enemyCharacter != 2) {
                if (this.enemyCharacter == 1 || this.enemyCharacter == 3) {
                    // After time is up the opponent stops moving but still attacks, unless the
                    // player is in action 26.
                    if (!this.timeUp) {
                        updateAltEnemyMovement();
                    }
                    if (this.playerAction != 26) {
                        updateAltEnemyAttack();
                    }
                }
            } else {
                if (!this.timeUp) {
                    updateEnemyMovement();
                }
                if (this.playerAction != 26) {
                    updateEnemyAttack();
                }
            }
        }

        updateFrame();
        updateProjectiles();
        draw_Background();
        updateValues();
        handleDirectionButtons();
        updateMode();

        drawLeftEffects();
        drawRightEffects();

        drawButtonEffect();
        drawShadow();
        draw_BehindTheEnemy();
        drawMatchAndWins();

        if ((!this.roundIntro) && (!this.enemyWon) && (!this.playerWon)) {
            // The clock is recomputed only during a live round, so it holds its value through the
            // intro and after a win.
            this.elapsedSeconds = ((System.currentTimeMillis() - this.roundStartTime) / 1000L);
        }
        drawbgButton((int) this.elapsedSeconds);
        drawRoundIntro();
    }

    // Opens the black curtains, then shows the round number and the start banner
    private void drawRoundIntro() {
        if (this.roundIntro) {
            fillColorRect(0, 0, this.curtainWidth, 208, 0);
            fillColorRect(176 - this.curtainWidth, 0, this.curtainWidth, 208, 0);
            // Each curtain starts at 88 px and closes by 5 px per frame, reaching -2 after 18
            // frames.
            this.curtainWidth -= 5;
            if (this.curtainWidth < 0) {
                // The test runs after the decrement. From -2 to -17 (four frames) the round number
                // shows, cut from the sheet at x = roundNumber * 20. From -22 to -37 the start
                // banner shows, and at -42 the intro ends.
                if (this.curtainWidth > -20) {
                    drawImageOffset(48, 91, 60, 25, 0, 35, this.roundImage);
                    drawImageOffset(118, 95, 20, 18, this.roundNumber * 20, 60, this.roundImage);
                } else if (this.curtainWidth > -40) {
                    drawImageOffset(58, 91, 60, 35, 0, 0, this.roundImage);
                } else if (this.curtainWidth > -60) {
                    // The 60-second clock starts only here, so the intro never counts against the
                    // round time.
                    this.roundIntro = false;
                    this.curtainWidth = 88;
                    this.roundStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Draws the effects at the opponent's position. A hit lasts two frames (0, 1) and a spark
     * three (0..2). Both are drawn hitHeights[hitHeightIndex] above its y, with an x shift that
     * depends on facing.
     */
    private void drawLeftEffects() {
        if (this.enemyHitEffect) {
            drawImageOffset(this.enemyX + (this.enemyFacingRight ? -10 : -20), this.enemyY - this.hitHeights[this.hitHeightIndex], 32, 28, 32 * this.enemyHitFrame, 0, this.hitEffectImage);
            this.enemyHitFrame += 1;
            if (this.enemyHitFrame > 1) {
                this.enemyHitFrame = 0;
                this.enemyHitEffect = false;
            }
        }
        if (this.enemySparkEffect) {
            drawImageOffset(this.enemyX + (this.enemyFacingRight ? -5 : -15), this.enemyY - this.hitHeights[this.hitHeightIndex], 14, 17, 14 * this.enemySparkFrame, 0, this.sparkImage);
            this.enemySparkFrame += 1;
            if (this.enemySparkFrame > 2) {
                this.enemySparkFrame = 0;
                this.enemySparkEffect = false;
            }
        }
    }

    /**
     * Same as drawLeftEffects, but at the player's position.
     */
    private void drawRightEffects() {
        if (this.playerHitEffect) {
            drawImageOffset(this.playerX + (this.playerFacingRight ? -10 : -20), this.playerY - this.hitHeights[this.hitHeightIndex], 32, 28, 32 * this.playerHitFrame, 0, this.hitEffectImage);
            this.playerHitFrame += 1;
            if (this.playerHitFrame > 1) {
                this.playerHitFrame = 0;
                this.playerHitEffect = false;
            }
        }
        if (this.playerSparkEffect) {
            drawImageOffset(this.playerX + (this.playerFacingRight ? -5 : -15), this.playerY - this.hitHeights[this.hitHeightIndex], 14, 17, 14 * this.playerSparkFrame, 0, this.sparkImage);
            this.playerSparkFrame += 1;
            if (this.playerSparkFrame > 2) {
                this.playerSparkFrame = 0;
                this.playerSparkEffect = false;
            }
        }
    }

    // Puts the player into a guard state when holding back against an attack, and fills the power gauges
    private void updateMode() {
        // The guard applies when Flags.Bright_keyControl is set while the player faces right, or
        // Flags.Bleft_keyControl while facing left. It triggers when the opponent is in any action
        // outside 0, 1, 3 and 11..14, or is punching, kicking or using a special.
        if ((Flags.Bright_keyControl) &&
                (this.playerFacingRight)) {
            if ((this.enemyAction != 0)
                    && (this.enemyAction != 1)
                    && (this.enemyAction != 3)
                    && (this.enemyAction != 11)
                    && (this.enemyAction != 12)
                    && (this.enemyAction != 13)
                    && (this.enemyAction != 14)) {
                // Actions 0 and 3 switch to 11 and action 1 switches to 12. The frame index
                // restarts so the new animation plays from its first frame, and walking stops.
                if ((this.playerAction == 0) || (this.playerAction == 3)) {
                    this.playerAction = 11;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                } else if (this.playerAction == 1) {
                    this.playerAction = 12;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                }
            }

            if ((this.enemyPunching) || (this.enemyKicking) || (this.enemySpecial)) {
                if ((this.playerAction == 0) || (this.playerAction == 3)) {
                    this.playerAction = 11;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                } else if (this.playerAction == 1) {
                    this.playerAction = 12;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                }
            }
        }

        if ((Flags.Bleft_keyControl) &&
                (!this.playerFacingRight)) {
            if ((this.enemyAction != 0)
                    && (this.enemyAction != 1)
                    && (this.enemyAction != 3)
                    && (this.enemyAction != 11)
                    && (this.enemyAction != 12)
                    && (this.enemyAction != 13)
                    && (this.enemyAction != 14)) {
                if ((this.playerAction == 0) || (this.playerAction == 3)) {
                    this.playerAction = 11;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                } else if (this.playerAction == 1) {
                    this.playerAction = 12;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                }
            }

            if ((this.enemyPunching) || (this.enemyKicking) || (this.enemySpecial)) {
                if ((this.playerAction == 0) || (this.playerAction == 3)) {
                    this.playerAction = 11;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                } else if (this.playerAction == 1) {
                    this.playerAction = 12;
                    player.frameIndex = 0;
                    this.playerWalkBack = false;
                    this.playerWalkForward = false;
                }
            }
        }

        // Action 23 charges power by 2 per frame, but only for characters 1 and 3.
        if (this.playerAction == 23) {
            if (this.playerCharacter == 1) {
                this.playerPower += 2;
                if (this.playerPower > 68) {
                    this.playerPower = 68;
                    this.saved = true;
                }
            } else if (this.playerCharacter == 3) {
                this.playerPower += 2;
                if (this.playerPower > 68) {
                    this.playerPower = 68;
                    this.saved = true;
                }
            }
        }

        // 68 is the gauge width in pixels. saved and saved2 are true exactly when a gauge is full,
        // and they drive the blinking full marker in the HUD. The clamp also catches power pushed
        // past 68 by any other path.
        if (this.playerPower < 68) {
            this.saved = false;
        }
        if (this.enemyPower < 68) {
            this.saved2 = false;
        }
        if (this.playerPower >= 68) {
            this.playerPower = 68;
            this.saved = true;
        }

        if (this.enemyPower >= 68) {
            this.enemyPower = 68;
            this.saved2 = true;
        }
    }

    // Drops the title in with a bounce, then reveals the menu option with its arrows
    private void drawCharacter() {
        // This is checked before the drop step, so bouncing starts on the frame after dropLanded
        // is set.
        if (this.dropLanded && this.bounceIndex < this.bounceSteps.length) {
            this.titleY += this.bounceSteps[this.bounceIndex];
            this.bounceIndex += 1;
        }

        if ((!this.dropLanded) && (this.dropStep < 11)) {
            this.dropStep += 1;
            // Integer division shapes the fall: dropStep 4..11 gives speeds 5, 8, 12, 16, 21, 27,
            // 33 and 40, which add up to 162, so the title lands at -120 + 162 = 42.
            this.dropSpeed = (1 * this.dropStep * this.dropStep / 3);
            this.titleY += this.dropSpeed;
            if (this.dropStep == 11) {
                this.dropLanded = true;
            }
        }

        drawFlashEffect();


        drawImageOffset(this.slideOffset, this.titleY, this.titleImage.getWidth(), this.titleImage.getHeight(), 0, 0, this.titleImage);

        // The menu label and arrows appear only after all 16 bounce steps have run.
        if (this.bounceIndex == this.bounceSteps.length) {
            if (this.menuReveal > 35) {
                // menuBob moves only once the reveal is fully open at 40. Starting from 0 it goes
                // 2 (reset to -1), then 1, then 3 (reset to -1), so the label alternates between y
                // 175 and 177.
                this.menuBob += 2;
            }
            if (this.menuBob > 1) {
                this.menuBob = -1;
            }


            drawImageOffset(61 + this.slideOffset, 176 + this.menuBob, 54, 15, 0, 15 * this.menuOption, this.menuLabelsImage);
            drawImageOffset(51 - (this.leftArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, this.leftArrowPressed ? 8 : 0, 0, this.arrowImage);
            drawImageOffset(121 + (this.rightArrowPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, 4 + (this.rightArrowPressed ? 8 : 0), 0, this.arrowImage);


            // The arrow flags are cleared right after drawing, so a press shows the shifted,
            // pressed arrow frame for a single frame.
            this.leftArrowPressed = false;
            this.rightArrowPressed = false;
            if (this.menuReveal < 40) {
                this.menuReveal += 5;
                this.g.setColor(0);
                // This clip remains set after the method returns.
                this.g.setClip(0, 174, 176, 20);
                // Two black boxes cover the label strip and open from the centre by 5 px per
                // frame. At menuReveal 40 they leave x 48..128 visible, and the reveal stops
                // there.
                this.g.fillRect(0, 174, 88 - this.menuReveal, 20);
                this.g.fillRect(88 + this.menuReveal, 174, 88, 20);
            }
        }
    }

    // Draws the top HUD: portraits, health bars, power gauges and round wins
    private void drawMatchAndWins() {
        fillColorRect(0, 0, 176, 42, 0);

        switch (this.playerCharacter) {
            case 0:
                drawImageOffset(0, 0, 20, 24, 0, 0, this.firstPortrait);
                // Characters 0 and 2 use the marker at source x 0, and 1 and 3 at x 18. The y of
                // 12 - blink * 12 picks row 12 normally and row 0 on blink frames.
                drawImageOffset(70, 27, 18, 12, 0, 12 - this.playerPowerBlink * 12, this.powerFullImage);
                break;
            case 1:
                drawImageOffset(0, 0, 20, 24, 0, 0, this.secondPortrait);
                drawImageOffset(70, 27, 18, 12, 18, 12 - this.playerPowerBlink * 12, this.powerFullImage);
                break;
            case 2:
                drawImageOffset(0, 0, 20, 24, 0, 0, this.thirdPortrait);
                drawImageOffset(70, 27, 18, 12, 0, 12 - this.playerPowerBlink * 12, this.powerFullImage);
                break;
            case 3:
                drawImageOffset(0, 0, 20, 24, 0, 0, this.fourthPortrait);
                drawImageOffset(70, 27, 18, 12, 18, 12 - this.playerPowerBlink * 12, this.powerFullImage);
                break;
            default:
                break;
        }

        switch (this.enemyCharacter) {
            case 0:
                drawReverse(156, 0, 20, 24, 0, 0, this.firstPortrait);
                drawImageOffset(88, 27, 18, 12, 0, 12 - this.enemyPowerBlink * 12, this.powerFullImage);
                break;
            case 1:
                drawReverse(156, 0, 20, 24, 0, 0, this.secondPortrait);
                drawImageOffset(88, 27, 18, 12, 18, 12 - this.enemyPowerBlink * 12, this.powerFullImage);
                break;
            case 2:
                drawReverse(156, 0, 20, 24, 0, 0, this.thirdPortrait);
                drawImageOffset(88, 27, 18, 12, 0, 12 - this.enemyPowerBlink * 12, this.powerFullImage);
                break;
            case 3:
                drawReverse(156, 0, 20, 24, 0, 0, this.fourthPortrait);
                drawImageOffset(88, 27, 18, 12, 18, 12 - this.enemyPowerBlink * 12, this.powerFullImage);
                break;
            default:
                break;
        }

        // While the gauge is full the blink flips 0, 1, 0, ... each frame; otherwise it is held at
        // 0.
        if (this.saved) {
            this.playerPowerBlink += 1;
            if (this.playerPowerBlink > 1) {
                this.playerPowerBlink = 0;
            }
        } else {
            this.playerPowerBlink = 0;
        }
        if (this.saved2) {
            this.enemyPowerBlink += 1;
            if (this.enemyPowerBlink > 1) {
                this.enemyPowerBlink = 0;
            }
        } else {
            this.enemyPowerBlink = 0;
        }

        this.g.setColor(16289792);
        // The clip confines the damage strips to the health bar row, y 14 to 24.
        this.g.setClip(0, 14, 176, 10);

        // The strip of just-lost health sits right of the remaining bar, at 20 + playerHealth. It
        // shrinks by 1 px per frame until its width goes negative.
        if (this.playerDamageFlash) {
            if (this.playerHealth > 0) {
                this.g.fillRect(20 + this.playerHealth, 14, this.playerDamageWidth, 10);
            }
            this.playerDamageWidth -= 1;
            if (this.playerDamageWidth < 0) {
                this.playerDamageFlash = false;
            }

        }

        if (this.enemyDamageFlash) {
            if (this.enemyHealth > 0) {
                // The opponent's bar grows leftward, so its lost-health strip sits to the left of
                // the remaining bar.
                this.g.fillRect(156 - this.enemyHealth - this.enemyDamageWidth, 14, this.enemyDamageWidth, 10);
            }
            this.enemyDamageWidth -= 1;
            if (this.enemyDamageWidth < 0) {
                this.enemyDamageFlash = false;
            }

        }

        drawImageOffset(20, 14, 68, 10, 0, 0, this.hudImage);
        drawReverse(88, 14, 68, 10, 0, 0, this.hudImage);

        drawImageOffset(20, 15, this.playerHealth, 8, 0, 10, this.hudImage);
        // The opponent's bar is right-aligned at x 154; for example, health 50 starts at x 104.
        drawImageOffset(154 - this.enemyHealth, 15, this.enemyHealth, 8, 0, 10, this.hudImage);

        drawImageOffset(0, 30, 68, 8, 0, 18, this.hudImage);
        drawReverse(108, 30, 68, 8, 0, 18, this.hudImage);

        // gaugeFrame cycles 0, 1, 2, selecting source rows 26, 32 and 38 to animate the gauge
        // fill.
        this.gaugeFrame += 1;
        if (this.gaugeFrame > 2) {
            this.gaugeFrame = 0;
        }

        drawImageOffset(0, 31, this.playerPower, 6, 0, 26 + this.gaugeFrame * 6, this.hudImage);
        // The opponent's gauge is right-aligned to the screen edge: power 68 starts at x 108, the
        // same x as its frame.
        drawReverse(176 - this.enemyPower, 31, this.enemyPower, 6, 0, 26 + this.gaugeFrame * 6, this.hudImage);

        // Win marks are spaced 10 px apart; the player's run right from x 25 and the opponent's
        // run left from x 143.
        for (int i = 0; i < this.playerWins; i++) {
            drawImageOffset(25 + i * 10, 0, 8, 12, 0, 0, this.winMarkImage);
        }
        for (int i = 0; i < this.enemyWins; i++) {
            drawImageOffset(143 - i * 10, 0, 8, 12, 0, 0, this.winMarkImage);
        }
    }

    // Draws the round timer; once 60 seconds are up the round ends and the healthier fighter wins
    private void drawbgButton(int seconds) {
        int tens = 0;
        int ones = 0;

        if (seconds >= 60) {
            this.timeUp = true;
            int cappedSeconds = 60;

            drawImageOffset(33, 86, 109, 35, 0, 0, this.timeUpImage);

            this.timeUpTicks += 1;
            // After ten time-up frames the player is forced back to action 0 from 1, 3, 11, 12 or
            // 23, so the result waits until both fighters are idle.
            if ((this.timeUpTicks > 10) && ((this.playerAction == 1) || (this.playerAction == 3) || (this.playerAction == 11) || (this.playerAction == 12) || (this.playerAction == 23))) {
                this.playerAction = 0;
                player.frameIndex = 0;
            }
            // The gameState != 6 check lets the result and the win count be applied only once.
            if ((this.timeUpTicks > 10) && (this.playerAction == 0) && (this.enemyAction == 0) && (this.gameState != 6)) {
                this.timeUpTicks = 0;
                this.gameState = 6;
                this.roundEndTimer = 18;
                // The comparison is strict, so a draw on health goes to the opponent.
                if (this.playerHealth > this.enemyHealth) {
                    this.playerWon = true;
                    this.enemyWon = false;
                    this.playerWins += 1;
                } else {
                    this.enemyWon = true;
                    this.playerWon = false;
                    this.enemyWins += 1;
                }
            }
        } else {
            // Counts down from 60. At 17 seconds elapsed, 43 remain, giving tens 4 and ones 3. At
            // 60 or more both digits stay at 0.
            ones = (60 - seconds) % 10;
            tens = (60 - seconds) / 10;
        }

        drawImageOffset(80, 2, 7, 10, 7 * tens, 0, this.digitsImage);
        drawImageOffset(88, 2, 7, 10, 7 * ones, 0, this.digitsImage);
    }


    // Counts the four key cooldowns up and releases each key after three frames
    private void draw_OverlasySurroundings() {
        // Each cooldown stops counting at 9, and its held flag clears only when it reaches exactly
        // 3, so the release happens once per count from 0, on the third frame.
        if (this.firstKeyCooldown < 9) {
            this.firstKeyCooldown += 1;
        }


        if (this.firstKeyCooldown == 3) {
            this.firstKeyHeld = false;
        }


        if (this.secondKeyCooldown < 9) {
            this.secondKeyCooldown += 1;
        }

        if (this.secondKeyCooldown == 3) {
            this.secondKeyHeld = false;
        }

        if (this.thirdKeyCooldown < 9) {
            this.thirdKeyCooldown += 1;
        }


        if (this.thirdKeyCooldown == 3) {
            this.thirdKeyHeld = false;
        }

        if (this.fourthKeyCooldown < 9) {
            this.fourthKeyCooldown += 1;
        }

        if (this.fourthKeyCooldown == 3) {
            this.fourthKeyHeld = false;
        }
    }
}
