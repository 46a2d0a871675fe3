import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Fighting-screen canvas. The edge checks stop X and B at 16 and 160. keyCode is stepped by
 * moveStep as a scroll offset with -168 and -8 as its limits. When a step would pass a limit,
 * positions change instead of the offset.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    static final int KEY_RIGHT = -4;
    /**
     * Every limit tested below (16, 48, 128, 160, -8, -168) is a multiple of 8, and several tests
     * use ==, such as B == 160 or keyCode == -168. They only match while values move on that grid:
     * B at 152 plus 8 lands exactly on 160, whereas a step of 5 would jump past it.
     */
    int moveStep = 8;
    /**
     * Used as a scroll offset, not a key code: it is stepped by moveStep and tested against -168
     * and -8.
     */
    int keyCode = -100;
    int X;
    int B;
    int mode;
    int actionState;
    boolean movingLeft;
    boolean moving;
    boolean movingRight;
    boolean bonusTaken;
    boolean facingRight = true;
    boolean facingLeft;
    /**
     * Contact distance for modes 4, 5, 6, 15, 16, 17, 20 and 21. Mode 25 uses its own fixed
     * distances of 60, 40 and 88 instead.
     */
    int reach;
    int Y;
    SpriteRenderer player;
    SpriteRenderer leftFighter;
    Image spriteImage;
    boolean actionStarted;
    int bigLeftFrame;
    boolean actionStarted2;
    int actionTimer;
    boolean attachedA;
    boolean attachedB;
    int attachedY;
    boolean bouncedRight;
    boolean bouncedLeft;
    int hitCount;
    boolean blockUp;
    int bridgeX;
    boolean airborne2;
    int bossX;
    int actionKind;

    // Reacts to the player's current move when the two fighters face each other
    private void updateStateChange() {

        // X below B with facingRight, or X above B without it. When X equals B neither holds, so
        // nothing connects.
        if (this.X < this.B && this.facingRight || this.X > this.B && !this.facingRight) {

            // Each mode has its own window on player.frameIndex in which contact counts.
            // actionState 11 and 12 take a separate path that starts the actionStarted2 timer
            // instead of setting a new hit state.
            switch (this.mode) {

                case 4:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        // States 11 and 12 are not overwritten; any other state becomes 7. This
                        // branch runs on every call in reach, including when the state is already
                        // 7, so applyDamage(0, 0, false) repeats for each such call.
                        if (this.actionState != 11 && this.actionState != 12) {
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 7;
                            this.applyDamage(0, 0, false);
                            // The latch makes bigLeftFrame and actionKind reset only on the first
                            // contact while actionStarted stays true.
                            if (!this.actionStarted) {
                                this.actionStarted = true;
                                this.bigLeftFrame = 0;
                                this.actionKind = 0;
                            }
                            // keep the fighters apart at the scroll limits
                            if (this.keyCode == -168 && this.B == 160) {
                                // With the offset at -168 and B at 160, neither can move further,
                                // so X gives way by 8 per call. The next test is the mirror case:
                                // offset at -8 with B at 16.
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            // Chooses the push direction used by updateVertical: moving when
                            // facingRight, bonusTaken otherwise. The two flags are always set
                            // opposite to each other here, so exactly one push runs.
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        // The same latch pattern as actionStarted, for the actionTimer path taken
                        // in states 11 and 12.
                        if (!this.actionStarted2) {
                            this.actionStarted2 = true;
                            this.actionTimer = 0;
                            this.actionKind = 0;
                        }
                        if (this.keyCode == -168 && this.B == 160) {
                            this.X -= this.moveStep;
                        }
                        if (this.keyCode == -8 && this.B == 16) {
                            this.X += this.moveStep;
                        }
                        if (!this.facingRight) {
                            this.bonusTaken = true;
                            this.moving = false;
                            break;
                        }
                        this.moving = true;
                        this.bonusTaken = false;
                    }
                    break;

                case 5:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        // Unlike the other modes, only state 12 takes the timer path here; state
                        // 11 falls to the next branch and is replaced by hit state 13.
                        if (this.actionState == 12) {
                            if (!this.actionStarted2) {
                                this.actionStarted2 = true;
                                this.actionTimer = 0;
                                this.actionKind = 1;
                            }
                            if (this.keyCode == -168 && this.B == 160) {
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        // Once state 13 is set this branch does nothing until the state changes.
                        // The push flags are set before the state, with no break, so the hit state
                        // is still applied on the same call.
                        if (this.actionState != 13) {
                            if (this.keyCode == -168 && this.B == 160) {
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                            } else {
                                this.moving = true;
                                this.bonusTaken = false;
                            }
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 13;
                            this.applyDamage(0, 0, false);
                            if (!this.actionStarted) {
                                this.actionStarted = true;
                                this.bigLeftFrame = 0;
                                this.actionKind = 1;
                            }
                        }
                    }
                    break;

                case 6:
                case 20:
                case 21:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        if (this.actionState != 11 && this.actionState != 12) {
                            // Contact counts only on player frames 4 and 5, and only once: an
                            // existing state 13 stops a repeat hit.
                            if (this.player.frameIndex != 4 && this.player.frameIndex != 5
                                    || (!this.facingRight || this.X >= this.B) && (this.facingRight || this.X <= this.B)
                                    || this.actionState == 13) {
                                break;
                            }
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 13;
                            this.applyDamage(0, 0, false);
                            if (!this.actionStarted) {
                                this.actionStarted = true;
                                this.bigLeftFrame = 0;
                                this.actionKind = 3;
                            }
                            if (this.keyCode == -168 && this.B == 160) {
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        // In states 11 and 12 the same frames 4 and 5 gate the timer path.
                        if (this.player.frameIndex != 4 && this.player.frameIndex != 5) {
                            break;
                        }
                        if (!this.actionStarted2) {
                            this.actionStarted2 = true;
                            this.actionTimer = 0;
                            this.actionKind = 3;
                        }
                        if (this.keyCode == -168 && this.B == 160) {
                            this.X -= this.moveStep;
                        }
                        if (this.keyCode == -8 && this.B == 16) {
                            this.X += this.moveStep;
                        }
                        if (!this.facingRight) {
                            this.bonusTaken = true;
                            this.moving = false;
                            break;
                        }
                        this.moving = true;
                        this.bonusTaken = false;
                    }
                    break;

                case 15:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        if (this.actionState != 11 && this.actionState != 12) {
                            // Before frame 10, state 24 is set with no damage and both push flags
                            // cleared. An existing state 14 is not replaced by 24. From frame 10
                            // hit state 14 applies damage once.
                            if (this.player.frameIndex < 10) {
                                if (this.actionState != 24 && this.actionState != 14) {
                                    this.leftFighter.frameIndex = 0;
                                    this.actionState = 24;
                                    this.bonusTaken = false;
                                    this.moving = false;
                                }
                                break;
                            }
                            if (this.actionState != 14) {
                                if (this.keyCode == -168 && this.B == 160) {
                                    this.X -= this.moveStep;
                                }
                                if (this.keyCode == -8 && this.B == 16) {
                                    this.X += this.moveStep;
                                }
                                this.leftFighter.frameIndex = 0;
                                this.actionState = 14;
                                this.applyDamage(0, 1, false);
                                if (!this.facingRight) {
                                    this.bonusTaken = true;
                                    this.moving = false;
                                    break;
                                }
                                this.moving = true;
                                this.bonusTaken = false;
                            }
                            break;
                        }
                        // In states 11 and 12, applyDamage(4, 1, false) runs once, on the call
                        // that starts the timer. The push starts only from frame 10.
                        if (!this.actionStarted2) {
                            this.actionStarted2 = true;
                            this.actionTimer = 0;
                            this.actionKind = 0;
                            this.applyDamage(4, 1, false);
                        }
                        if (this.player.frameIndex >= 10) {
                            if (this.keyCode == -168 && this.B == 160) {
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        if (this.actionState != 11 && this.actionState != 12) {
                            // Hit state 14 is entered once, from frame 4 onward.
                            if (this.player.frameIndex < 4 || this.actionState == 14) {
                                break;
                            }
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 14;
                            this.applyDamage(0, 2, false);
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        if (this.player.frameIndex >= 4) {
                            if (!this.actionStarted2) {
                                this.actionStarted2 = true;
                                this.actionTimer = 0;
                                this.actionKind = 0;
                                this.applyDamage(4, 2, false);
                            }
                            // The push applies only on frames 4 to 6, though the timer starts on
                            // any frame from 4.
                            if (this.player.frameIndex >= 4 && this.player.frameIndex <= 6) {
                                if (this.keyCode == -168 && this.B == 160) {
                                    this.X -= this.moveStep;
                                }
                                if (this.keyCode == -8 && this.B == 16) {
                                    this.X += this.moveStep;
                                }
                                if (!this.facingRight) {
                                    this.bonusTaken = true;
                                    this.moving = false;
                                    break;
                                }
                                this.moving = true;
                                this.bonusTaken = false;
                            }
                        }
                    }
                    break;

                case 17:
                    if (Math.abs(this.X - this.B) < this.reach) {
                        if (this.actionState != 11 && this.actionState != 12) {
                            // The contact window is frames 5 to 8.
                            if (this.player.frameIndex > 4 && this.player.frameIndex < 9 && this.actionState != 14) {
                                this.leftFighter.frameIndex = 0;
                                this.actionState = 14;
                                this.applyDamage(0, 3, false);
                                if (!this.facingRight) {
                                    this.bonusTaken = true;
                                    this.moving = false;
                                    break;
                                }
                                this.moving = true;
                                this.bonusTaken = false;
                            }
                            break;
                        }
                        if (this.player.frameIndex > 4 && this.player.frameIndex < 9) {
                            if (!this.actionStarted2) {
                                this.actionStarted2 = true;
                                this.actionTimer = 0;
                                this.actionKind = 0;
                                this.applyDamage(4, 3, false);
                            }
                            // The push applies only on frames 6 and 7.
                            if (this.player.frameIndex > 5 && this.player.frameIndex < 8) {
                                if (this.keyCode == -168 && this.B == 160) {
                                    this.X -= this.moveStep;
                                }
                                if (this.keyCode == -8 && this.B == 16) {
                                    this.X += this.moveStep;
                                }
                                if (!this.facingRight) {
                                    this.bonusTaken = true;
                                    this.moving = false;
                                    break;
                                }
                                this.moving = true;
                                this.bonusTaken = false;
                                break;
                            }
                            // At frame 8 both walking flags are cleared, so updateHorizontal makes
                            // no walk step until they are set again.
                            if (this.player.frameIndex == 8) {
                                this.movingRight = false;
                                this.movingLeft = false;
                            }
                        }
                    }
                    break;

                case 25:
                    // Mode 25 has three windows, each with its own distance: frames up to 11
                    // within 60, frames 16 and 17 within 40, and frames 22 to 24 within 88. Frames
                    // 12 to 15 never connect.
                    if (this.player.frameIndex <= 11 && Math.abs(this.X - this.B) < 60) {
                        // Frames before 11 only set state 24, without damage or push. Frame 11 is
                        // the hit, with applyDamage(0, 1, false).
                        if (this.player.frameIndex < 11) {
                            if (this.actionState != 11 && this.actionState != 12) {
                                if (this.actionState != 24) {
                                    this.leftFighter.frameIndex = 0;
                                    this.actionState = 24;
                                    this.bonusTaken = false;
                                    this.moving = false;
                                }
                                break;
                            }
                            if (!this.actionStarted2) {
                                this.actionStarted2 = true;
                                this.actionTimer = 0;
                                this.actionKind = 0;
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
                                        this.bonusTaken = true;
                                        this.moving = false;
                                        break;
                                    }
                                    this.moving = true;
                                    this.bonusTaken = false;
                                }
                                break;
                            }
                            if (!this.actionStarted2) {
                                this.actionStarted2 = true;
                                this.actionTimer = 0;
                                this.actionKind = 0;
                            }
                            if (this.keyCode == -168 && this.B == 160) {
                                this.X -= this.moveStep;
                            }
                            if (this.keyCode == -8 && this.B == 16) {
                                this.X += this.moveStep;
                            }
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                        }
                        break;
                    }
                    // There is no check for an existing state 14 here, so applyDamage(0, 2, false)
                    // runs on each call that meets the frame and distance test.
                    if (this.player.frameIndex <= 17 && Math.abs(this.X - this.B) < 40) {
                        if (this.player.frameIndex < 16) {
                            break;
                        }
                        if (this.actionState != 11 && this.actionState != 12) {
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 14;
                            this.applyDamage(0, 2, false);
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        if (!this.actionStarted2) {
                            this.actionStarted2 = true;
                            this.actionTimer = 0;
                            this.actionKind = 0;
                        }
                        if (this.keyCode == -168 && this.B == 160) {
                            this.X -= this.moveStep;
                        }
                        if (this.keyCode == -8 && this.B == 16) {
                            this.X += this.moveStep;
                        }
                        if (!this.facingRight) {
                            this.bonusTaken = true;
                            this.moving = false;
                            break;
                        }
                        this.moving = true;
                        this.bonusTaken = false;
                        break;
                    }
                    if (this.player.frameIndex < 28 && Math.abs(this.X - this.B) < 88
                            && this.player.frameIndex > 21 && this.player.frameIndex < 25) {
                        if (this.actionState != 11 && this.actionState != 12) {
                            this.leftFighter.frameIndex = 0;
                            this.actionState = 14;
                            this.applyDamage(0, 4, false);
                            if (!this.facingRight) {
                                this.bonusTaken = true;
                                this.moving = false;
                                break;
                            }
                            this.moving = true;
                            this.bonusTaken = false;
                            break;
                        }
                        if (!this.actionStarted2) {
                            this.actionStarted2 = true;
                            this.actionTimer = 0;
                            this.actionKind = 0;
                        }
                        // The push applies only on frames 22 and 23; frame 24 still starts the
                        // timer.
                        if (this.player.frameIndex != 22 && this.player.frameIndex != 23) {
                            break;
                        }
                        if (this.keyCode == -168 && this.B == 160) {
                            this.X -= this.moveStep;
                        }
                        if (this.keyCode == -8 && this.B == 16) {
                            this.X += this.moveStep;
                        }
                        if (!this.facingRight) {
                            this.bonusTaken = true;
                            this.moving = false;
                            break;
                        }
                        this.moving = true;
                        this.bonusTaken = false;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Applies walk input from movingLeft and movingRight. Near an edge the step goes to the scroll
     * offset rather than to X. When X and B are within 24 of each other, the step goes to the
     * offset or to both positions. If both flags are set, both blocks run, and the second sees
     * positions already changed by the first.
     */
    private void updateHorizontal()
    {
        // The two sides mirror each other. With facingRight the scroll zones are X below 48 and B
        // above 128; otherwise they are X above 128 and B below 48.
        if (this.facingRight)
        {
            // moving left
            if (this.movingLeft)
            {
                // The offset and B move together while X stays put. Each guard is tested before
                // the subtraction, so a value on the 8-grid stops exactly at its limit.
                if (this.X < 48 && this.keyCode > -168 && this.B > 128)
                {
                    this.keyCode -= this.moveStep;
                    this.B -= this.moveStep;

                    // Objects placed in scrolled coordinates move by the same step as the offset,
                    // each only while its flag is set. This group follows every change to keyCode
                    // in both methods, so a new scrolled object must be added to each copy.
                    if (this.blockUp) this.bridgeX -= this.moveStep;
                    if (this.airborne2) this.bossX -= this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.mode != 2 && this.mode != 6 && this.keyCode >= -168)
                {
                    if (this.keyCode > -168)
                    {
                        this.keyCode -= this.moveStep;

                        if (this.blockUp) this.bridgeX -= this.moveStep;
                        if (this.airborne2) this.bossX -= this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                    }
                    else if (this.keyCode == -168 && this.B < 160)
                    {
                        this.X += this.moveStep;
                        this.B += this.moveStep;
                    }
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.keyCode == -168 && this.B == 160)
                {
                    this.X -= this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
                {
                    // The outer cases push X and B apart by twice moveStep per call: X 110 and B
                    // 100 become 118 and 92. Any gap of 24 or less leaves the 24 band within two
                    // calls (0, 16, 32). The middle case scrolls instead while B is above 128 and
                    // the offset can still drop.
                    if (this.X >= this.B)
                    {
                        this.B -= this.moveStep;
                        this.X += this.moveStep;
                    }
                    else if (this.B > 128 && this.keyCode > -168)
                    {
                        this.keyCode -= this.moveStep;
                        this.X -= this.moveStep;

                        if (this.blockUp) this.bridgeX -= this.moveStep;
                        if (this.airborne2) this.bossX -= this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                    }
                    else
                    {
                        this.B += this.moveStep;
                        this.X -= this.moveStep;
                    }
                }
                else if (this.X < 160)
                {
                    this.X += this.moveStep;
                }
            }

            // moving right
            if (this.movingRight)
            {
                // Mirror of the left scroll: the offset and B rise together while X is below 48, B
                // below 160 and the offset below -8. Otherwise X walks down to 16.
                if (this.keyCode < -8 && this.X < 48 && this.B < 160)
                {
                    this.keyCode += this.moveStep;
                    this.B += this.moveStep;

                    if (this.blockUp) this.bridgeX += this.moveStep;
                    if (this.airborne2) this.bossX += this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                }
                else if (this.X > 16) this.X -= this.moveStep;
            }
        }
        else
        {
            // moving left
            if (this.movingLeft)
            {
                if (this.keyCode > -168 && this.X > 128 && this.B > 16)
                {
                    this.keyCode -= this.moveStep;
                    this.B -= this.moveStep;

                    if (this.blockUp) this.bridgeX -= this.moveStep;
                    if (this.airborne2) this.bossX -= this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                }
                else if (this.X < 160) this.X += this.moveStep;
            }

            // moving right
            if (this.movingRight)
            {
                if (this.X > 128 && this.keyCode < -8 && this.B < 48)
                {
                    this.keyCode += this.moveStep;
                    this.B += this.moveStep;

                    if (this.blockUp) this.bridgeX += this.moveStep;
                    if (this.airborne2) this.bossX += this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.mode != 2 && this.mode != 6 && this.keyCode <= -8)
                {
                    if (this.keyCode < -8)
                    {
                        this.keyCode += this.moveStep;

                        if (this.blockUp) this.bridgeX += this.moveStep;
                        if (this.airborne2) this.bossX += this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                    }
                    else if (this.keyCode == -8 && this.B > 16)
                    {
                        this.X -= this.moveStep;
                        this.B -= this.moveStep;
                    }
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6) && this.keyCode == -8 && this.B == 16)
                {
                    this.X += this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.player.frameIndex > 3 && (this.mode == 2 || this.mode == 6))
                {
                    if (this.X > this.B)
                    {
                        if (this.B < 48 && this.keyCode < -8)
                        {
                            this.keyCode += this.moveStep;
                            this.X += this.moveStep;

                            if (this.blockUp) this.bridgeX += this.moveStep;
                            if (this.airborne2) this.bossX += this.moveStep;
                            if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                            if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                        }
                        else
                        {
                            this.B -= this.moveStep;
                            this.X += this.moveStep;
                        }
                    }
                    else
                    {
                        this.B += this.moveStep;
                        this.X -= this.moveStep;
                    }
                }
                else if (this.X > 16) this.X -= this.moveStep;
            }
        }
    }

    /**
     * The same rules as updateHorizontal with the roles of X and B swapped. It is keyed on
     * facingLeft and on the push flags moving and bonusTaken set by updateStateChange. It uses
     * actionState and leftFighter.frameIndex in place of mode and player.frameIndex. Only X, B,
     * the scroll offset and the scrolled objects change.
     */
    private void updateVertical()
    {
        if (this.facingLeft)
        {
            if (this.moving)
            {
                if (this.B < 48 && this.keyCode > -168 && this.X > 128)
                {
                    this.keyCode -= this.moveStep;
                    this.X -= this.moveStep;

                    if (this.blockUp) this.bridgeX -= this.moveStep;
                    if (this.airborne2) this.bossX -= this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.actionState != 2 && this.actionState != 6 && this.keyCode >= -168)
                {
                    if (this.keyCode > -168)
                    {
                        this.keyCode -= this.moveStep;

                        if (this.blockUp) this.bridgeX -= this.moveStep;
                        if (this.airborne2) this.bossX -= this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                    }
                    else if (this.keyCode == -168 && this.X < 160)
                    {
                        this.X += this.moveStep;
                        this.B += this.moveStep;
                    }
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.keyCode == -168 && this.X == 160)
                {
                    this.B -= this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
                {
                    // The outer cases push X and B apart by 16 per call with moveStep 8, as in
                    // updateHorizontal.
                    if (this.B >= this.X)
                    {
                        this.X -= this.moveStep;
                        this.B += this.moveStep;
                    }
                    else if (this.X > 128 && this.keyCode > -168)
                    {
                        this.keyCode -= this.moveStep;
                        this.B -= this.moveStep;

                        if (this.blockUp) this.bridgeX -= this.moveStep;
                        if (this.airborne2) this.bossX -= this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                    }
                    else
                    {
                        this.X += this.moveStep;
                        this.B -= this.moveStep;
                    }
                }
                else if (this.B < 160)
                {
                    this.B += this.moveStep;
                }
            }

            if (this.bonusTaken)
            {
                if (this.keyCode < -8 && this.B < 48 && this.X < 160)
                {
                    this.keyCode += this.moveStep;
                    this.X += this.moveStep;

                    if (this.blockUp) this.bridgeX += this.moveStep;
                    if (this.airborne2) this.bossX += this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                }
                else if (this.B > 16)
                {
                    this.B -= this.moveStep;
                }
            }
        }
        else
        {
            if (this.moving)
            {
                if (this.keyCode > -168 && this.B > 128 && this.X > 16)
                {
                    this.keyCode -= this.moveStep;
                    this.X -= this.moveStep;

                    if (this.blockUp) this.bridgeX -= this.moveStep;
                    if (this.airborne2) this.bossX -= this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY -= this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount -= this.moveStep;
                }
                else if (this.B < 160)
                {
                    this.B += this.moveStep;
                }
            }

            if (this.bonusTaken)
            {
                // Mirror of the scroll above: the offset and X rise while B is above 128, X below
                // 48 and the offset below -8.
                if (this.B > 128 && this.keyCode < -8 && this.X < 48)
                {
                    this.keyCode += this.moveStep;
                    this.X += this.moveStep;

                    if (this.blockUp) this.bridgeX += this.moveStep;
                    if (this.airborne2) this.bossX += this.moveStep;
                    if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                    if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.actionState != 2 && this.actionState != 6 && this.keyCode <= -8)
                {
                    if (this.keyCode < -8)
                    {
                        this.keyCode += this.moveStep;

                        if (this.blockUp) this.bridgeX += this.moveStep;
                        if (this.airborne2) this.bossX += this.moveStep;
                        if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                        if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                    }
                    else if (this.keyCode == -8 && this.X > 16)
                    {
                        this.X -= this.moveStep;
                        this.B -= this.moveStep;
                    }
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6) && this.keyCode == -8 && this.X == 16)
                {
                    this.B += this.moveStep;
                }
                else if (Math.abs(this.X - this.B) <= 24 && this.leftFighter.frameIndex > 3 && (this.actionState == 2 || this.actionState == 6))
                {
                    if (this.B > this.X)
                    {
                        if (this.X < 48 && this.keyCode < -8)
                        {
                            this.keyCode += this.moveStep;
                            this.B += this.moveStep;

                            if (this.blockUp) this.bridgeX += this.moveStep;
                            if (this.airborne2) this.bossX += this.moveStep;
                            if (this.attachedB || this.attachedA) this.attachedY += this.moveStep;
                            if (this.bouncedLeft || this.bouncedRight) this.hitCount += this.moveStep;
                        }
                        else
                        {
                            this.X -= this.moveStep;
                            this.B += this.moveStep;
                        }
                    }
                    else
                    {
                        this.X += this.moveStep;
                        this.B -= this.moveStep;
                    }
                }
                else if (this.B > 16)
                {
                    this.B -= this.moveStep;
                }
            }
        }
    }
}
