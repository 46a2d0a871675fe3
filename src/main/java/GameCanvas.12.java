import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both fighters share one stage on a 176x208 screen. keyCode is used here as the background's
 * horizontal offset. When the stage scrolls, keyCode, bridgeX or bossX and both fighter x values
 * shift by the same amount, so the fighters' on-screen gap is kept. A gap of 26 or less counts as
 * the fighters being in contact.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    Graphics screenGraphics;
    static final int selectKey = -5;
    static final int fireKey = -5;
    static final int rightKey = 54;
    static final int blockSize = 56;

    public int gameState = -1;

    public int leftPlayer;

    public int mode2;
    static final int playingState = 2;

    /**
     * This is either 8 (a normal step) or 4 (pushing while in contact), and the half steps in the
     * move methods use moveStep / 2. It must stay positive, or the knock-back loops never widen
     * the gap and never end.
     */
    int moveStep = 8;
    /**
     * drawShadows draws the background at this x.
     */
    int keyCode = -100;
    int shadowBaseY = 0;
    int playerX;
    int playerY = 198;
    int targetX;
    int opponentY = 198;
    int mode;
    int actionState;
    boolean movingLeft;
    boolean moving;
    boolean movingRight;
    boolean bonusTaken;
    boolean facingRight = true;
    boolean facingLeft;
    int counter;
    int extraOffset;
    SpriteRenderer player;
    SpriteRenderer leftFighter;

    boolean roundOver;
    int roundTime;
    Image titleImage;
    Image characterImage;
    Image targetMarker;
    Image effectImage;
    Image characterImage2;
    Image backImage;
    Image flashImage;
    Image spriteImage;

    int attackFrame;
    int guardTimer;
    boolean blockUp;
    boolean waiting;
    int bridgeX;
    int hitCounter;
    int energy;
    boolean airborne2;
    int bossX;
    int animA;
    int animB;
    int flashCount;
    boolean alive = true;
    boolean drawnShadowFlag;
    int idleCounter;
    /**
     * hitOffsetX, hitOffsetXAlt, hitWidths and hitSrcX are indexed by the same hit frame and have
     * 3 entries each. The hit frame counters wrap before reaching 3.
     */
    int[] hitOffsetX = {0, -3, -4};
    int[] hitOffsetXAlt = {0, -1, -4};
    int[] hitWidths = {33, 37, 38};
    int[] hitSrcX = {0, 0, 37};
    /**
     * This is the vertical lift per tick of a hit effect: it rises to -20 and falls back. Its
     * length (6) sets how many ticks the effect lasts before its flag clears.
     */
    int[] bounceOffsets = {-8, -16, -20, -16, -8, -3};

    int opponentHitFrame;
    int playerHitFrame;
    int bonus;
    int playerHitIndex;
    boolean airborne3;
    boolean attackPending;

    // Moves the first fighter; near the screen edges the stage scrolls and the other fighter is pushed along.
    private void movePlayer() {
        // updateFacing sets facingRight only while playerX < targetX. In this branch movingRight
        // lowers playerX and movingLeft raises it.
        if (facingRight) {
            if (movingRight) {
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
            if (movingLeft) {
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
            if (playerX < 53 && playerX > 0 && movingLeft) {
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
            if (playerX < 45 && playerX > 0 && movingRight) {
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
            if (movingRight) {
                if (this.targetX <= 16 && Math.abs(this.targetX - this.playerX) <= 26) {
                    return;
                }
                if (playerX <= 16) {
                    return;
                }
                playerX -= moveStep;
            }
            if (movingLeft) {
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
            if (playerX > 131 && playerX < 176 && movingLeft) {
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
            if (playerX > 123 && playerX < 176 && movingRight) {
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
        // This mirrors movePlayer for the second fighter. bonusTaken lowers targetX, moving raises
        // it, and bossX is shifted in place of bridgeX on every scroll.
        if (facingLeft) {
            if (this.bonusTaken) {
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
            if (this.moving) {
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
            // Only in this facing, actionState 19 or 21 while moving and in contact above 131
            // shifts the whole scene down one step.
            if (this.moving && (this.actionState == 19 || this.actionState == 21) && Math.abs(this.targetX - this.playerX) <= 26 && this.targetX > 131) {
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
            if (Math.abs(this.targetX - this.playerX) <= 26 && this.moving && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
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
            if (this.targetX < 53 && this.targetX > 0 && this.moving) {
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
            if (this.targetX < 45 && this.targetX > 0 && this.bonusTaken) {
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
            if (this.bonusTaken) {
                if (this.playerX <= 16 && Math.abs(this.targetX - this.playerX) <= 26) {
                    return;
                }
                if (this.targetX <= 16) {
                    return;
                }
                this.targetX -= moveStep;
            }
            if (this.moving) {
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
            // Only in this facing, actionState 18 or 20 while bonusTaken and in contact below 45
            // shifts the whole scene up one step.
            if (this.bonusTaken && (this.actionState == 18 || this.actionState == 20) && Math.abs(this.targetX - this.playerX) <= 26 && this.targetX < 45) {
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
            if (Math.abs(this.targetX - this.playerX) <= 26 && this.moving && this.actionState != 20 && this.actionState != 18 && this.actionState != 19 && this.actionState != 21) {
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
            if (this.targetX > 131 && this.targetX < 176 && this.moving) {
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
            if (this.targetX > 123 && this.targetX < 176 && this.bonusTaken) {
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
        // screen alternates white and black with the parity of hitCounter or energy. For 2 and 3
        // it goes white on frames 0 and 1 only.
        switch (leftPlayer) {
            case 0:
                drawPlayerEffects(this.screenGraphics);
                break;
            case 1:
                if (this.mode == 25) {
                    if (this.hitCounter % 2 == 0) {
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
                    if (this.energy % 2 == 0) {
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
                // laid over the top half, using source row animA * 37, which is 0 or 37.
                drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
                drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.animA * 37, this.characterImage2);
            } else {
                drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
                drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 37, 55, this.animA * 37, this.characterImage2);
            }
            // The animation only advances in gameState 2 or 10; other states redraw the same
            // frame. The second fighter advances only in state 2.
            if (this.gameState == 2 || this.gameState == 10) {
                this.animA++;
            }
            if (this.animA > 1) {
                this.animA = 0;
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
            } else {
                drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
            }
            if (this.gameState == 2) {
                this.animB++;
            }
            if (this.animB > 1) {
                this.animB = 0;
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
        if (this.airborne3) {
            // The hit effect is drawn in two pieces. The 41-high top starts at y - 70 and the
            // 43x38 bottom at y - 29, so the bottom begins exactly where the top ends (70 - 41 =
            // 29). Both pieces ride on bounceOffsets[bonus].
            drawImageOffset(this.targetX - 25 + this.hitOffsetXAlt[this.opponentHitFrame],
                    this.opponentY - 70 + this.bounceOffsets[this.bonus],
                    this.hitWidths[this.opponentHitFrame], 41, this.hitSrcX[this.opponentHitFrame], 0, this.flashImage);
            drawImageOffset(this.targetX - 25, this.opponentY - 29 + this.bounceOffsets[this.bonus],
                    43, 38, 37, 41, this.flashImage);
            // The increment and bounds check come after the draw, so the index is at most 5 when
            // drawn. After the sixth tick airborne3 clears and both counters restart at 0.
            if (this.gameState == 2) {
                this.bonus++;
            }
            if (this.bonus > this.bounceOffsets.length - 1) {
                this.bonus = 0;
                this.opponentHitFrame = 0;
                this.airborne3 = false;
            }
            if (this.gameState == 2) {
                this.opponentHitFrame++;
            }
            // This facing cycles the hit frame through 0..2, while drawOpponentHit cycles it only
            // through 0..1.
            if (this.opponentHitFrame > 2) {
                this.opponentHitFrame = 0;
            }
        }
    }

    private void drawOpponentHit() {
        if (this.airborne3) {
            // For example, at frame 1 the top piece starts at targetX - 25 + 10 - 3 = targetX -
            // 18.
            drawImageRightAligned(this.targetX - 25 + 10 + this.hitOffsetX[this.opponentHitFrame],
                    this.opponentY - 70 + this.bounceOffsets[this.bonus],
                    this.hitWidths[this.opponentHitFrame], 41, this.hitSrcX[this.opponentHitFrame], 0, this.flashImage);
            drawImageRightAligned(this.targetX - 25, this.opponentY - 29 + this.bounceOffsets[this.bonus],
                    43, 38, 37, 41, this.flashImage);
            if (this.gameState == 2) {
                this.bonus++;
            }
            if (this.bonus > this.bounceOffsets.length - 1) {
                this.bonus = 0;
                this.opponentHitFrame = 0;
                this.airborne3 = false;
            }
            if (this.gameState == 2) {
                this.opponentHitFrame++;
            }
            if (this.opponentHitFrame > 1) {
                this.opponentHitFrame = 0;
            }
        }
    }

    private void drawPlayerHitFlipped() {
        // This is the same two-piece effect for the first fighter, driven by attackPending,
        // playerHitIndex and playerHitFrame.
        if (this.attackPending) {
            drawImageOffset(this.playerX - 25 + this.hitOffsetXAlt[this.playerHitFrame],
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
                this.attackPending = false;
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
        if (this.attackPending) {
            drawImageRightAligned(this.playerX - 25 + 10 + this.hitOffsetX[this.playerHitFrame],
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
                this.attackPending = false;
            }
            if (this.gameState == 2) {
                this.playerHitFrame++;
            }
            if (this.playerHitFrame > 1) {
                this.playerHitFrame = 0;
            }
        }
    }

}
