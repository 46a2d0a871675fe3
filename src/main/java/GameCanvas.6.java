import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    // Attack reach of each move, per character, for both fighters.
    private void setRanges() {
        // The first switch sets reach from leftPlayer and mode. The second sets counter1 from
        // mode2 and actionState using the same numbers per character index. A change to one table
        // must be made in the other too, or the same character will reach differently on each
        // side.
        switch (leftPlayer) {
            case 0:

                // Modes other than 4, 5, 6, 15, 16, 17, 20 and 21 leave reach unchanged, so it
                // keeps the value from the last listed mode.
                switch (mode) {
                    case 4:
                        reach = 40;
                        break;
                    case 5:
                        reach = 45;
                        break;
                    case 6:
                        reach = 40;
                        break;
                    case 15:
                        reach = 55;
                        break;
                    case 16:
                        reach = 40;
                        break;
                    case 17:
                        reach = 88;
                        break;
                    case 20:
                        reach = 40;
                        break;
                    case 21:
                        reach = 40;
                        break;
                }
                break;

            case 1:

                switch (mode) {
                    case 4:
                        reach = 40;
                        break;
                    case 5:
                        reach = 40;
                        break;
                    case 6:
                        reach = 30;
                        break;
                    case 15:
                        reach = 60;
                        break;
                    case 16:
                        reach = 40;
                        break;
                    case 17:
                        reach = 70;
                        break;
                    case 20:
                        reach = 30;
                        break;
                    case 21:
                        reach = 30;
                        break;
                }
                break;

            case 2:

                switch (mode) {
                    case 4:
                        reach = 60;
                        break;
                    case 5:
                        reach = 60;
                        break;
                    case 6:
                        reach = 40;
                        break;
                    case 15:
                        reach = 70;
                        break;
                    case 16:
                        reach = 65;
                        break;
                    case 17:
                        reach = 80;
                        break;
                    case 20:
                        reach = 40;
                        break;
                    case 21:
                        reach = 40;
                        break;
                }
                break;

            case 3:

                switch (mode) {
                    case 4:
                        reach = 60;
                        break;
                    case 5:
                        reach = 60;
                        break;
                    case 6:
                        reach = 40;
                        break;
                    case 15:
                        reach = 70;
                        break;
                    case 16:
                        reach = 85;
                        break;
                    case 17:
                        reach = 50;
                        break;
                    case 20:
                        reach = 40;
                        break;
                    case 21:
                        reach = 40;
                        break;
                }
                break;
        }

        // handleRightMovement compares distances against counter1. For mode2 3, actionState 16
        // gives 85 and actionState 17 gives 50.
        switch (mode2) {
            case 0:

                switch (actionState) {
                    case 4:
                        counter1 = 40;
                        break;
                    case 5:
                        counter1 = 45;
                        break;
                    case 6:
                        counter1 = 40;
                        break;
                    case 15:
                        counter1 = 55;
                        break;
                    case 16:
                        counter1 = 40;
                        break;
                    case 17:
                        counter1 = 88;
                        break;
                    case 20:
                        counter1 = 40;
                        break;
                    case 21:
                        counter1 = 40;
                        break;
                }
                break;

            case 1:

                switch (actionState) {
                    case 4:
                        counter1 = 40;
                        break;
                    case 5:
                        counter1 = 40;
                        break;
                    case 6:
                        counter1 = 30;
                        break;
                    case 15:
                        counter1 = 60;
                        break;
                    case 16:
                        counter1 = 40;
                        break;
                    case 17:
                        counter1 = 70;
                        break;
                    case 20:
                        counter1 = 30;
                        break;
                    case 21:
                        counter1 = 30;
                        break;
                }
                break;

            case 2:

                switch (actionState) {
                    case 4:
                        counter1 = 60;
                        break;
                    case 5:
                        counter1 = 60;
                        break;
                    case 6:
                        counter1 = 40;
                        break;
                    case 15:
                        counter1 = 70;
                        break;
                    case 16:
                        counter1 = 65;
                        break;
                    case 17:
                        counter1 = 80;
                        break;
                    case 20:
                        counter1 = 40;
                        break;
                    case 21:
                        counter1 = 40;
                        break;
                }
                break;

            case 3:

                switch (actionState) {
                    case 4:
                        counter1 = 60;
                        break;
                    case 5:
                        counter1 = 60;
                        break;
                    case 6:
                        counter1 = 40;
                        break;
                    case 15:
                        counter1 = 70;
                        break;
                    case 16:
                        counter1 = 85;
                        break;
                    case 17:
                        counter1 = 50;
                        break;
                    case 20:
                        counter1 = 40;
                        break;
                    case 21:
                        counter1 = 40;
                        break;
                }
                break;
        }
    }

    static final int baseRow = 57;

    /**
     * applyDamage sets this to 5 when either side is knocked out.
     */
    public int gameState = -1;

    public boolean demoMode;

    public int leftPlayer;

    public int mode2;

    static final int STEP_MODE = 1;

    SpriteRenderer player;

    SpriteRenderer leftFighter;

    int comboTimer;

    int roundTimer;

    Image spriteImage;

    // Damage values: [move group][hit]
    int[][] damageTable = {{2, 5, 6, 9, 5}, {3, 6, 11, 9, 3}, {2, 5, 6, 9, 24}, {3, 6, 9, 12, 36}, {0, 2, 2, 2, 4}};

    /**
     * Gauge costs read by spendGauge as [row][col], with row 0 or 1 and col 0 to 3. Col 3 costs
     * 68, the same as the gauge cap, so it always empties the gauge.
     */
    int[][] thresholds = {{7, 10, 12, 68}, {6, 10, 9, 68}};

    /**
     * Distance targetX is shifted when playerX is pinned at 160 or 16 in handleRightMovement.
     */
    int moveStep = 8;

    /**
     * applyDamage lowers these. At 0 or below that side is knocked out and the value is clamped to
     * 0.
     */
    int counter2;
    int counter;

    int keyCode = -100;

    /**
     * Both gauges stay within 0 to 68: applyDamage caps them at 68 and spendGauge floors them at
     * 0.
     */
    int leftGauge;
    int extraOffset;

    int playerX;
    int targetX;

    int mode;
    int actionState;

    /**
     * Rewritten by setRanges at the start of every updateFrame, before any handler reads them.
     */
    int reach;
    int counter1;

    boolean leftActive;

    int actionKind;

    int leftDamageDealt = 0;
    int rightDamageDealt = 0;

    boolean drawnShadowFlag;
    boolean downHeld;

    boolean airborne;

    int bridgeX;
    int jumpTimer;

    int leftWins;
    int rightWins;

    boolean movingLeft;
    boolean movingRight;
    boolean busy;

    boolean isPlayer2Active;

    boolean facingLeft;

    boolean attackStarted;
    int rightTimer;

    int bigRightFrame;

    boolean blockUp;
    boolean atMaxHeight;

    boolean airborne2;

    boolean bridgeFlipped;
    int hoverTimer;

    boolean leftFull;
    boolean airborne3;

    boolean moving;
    boolean atRightEdge;

    boolean hovering;

    boolean attackPending;

    int groundY = 88;

    boolean bouncedLeft;

    int playerHitIndex;

    /**
     * Six offsets peaking at -20 on index 2; any index into this must stay within 0 to 5.
     */
    int[] bounceOffsets = new int[]{-8, -16, -20, -16, -8, -3};

    boolean bouncedRight;

    /**
     * attachedA, attachedB and attachedY are cleared together, both in case 25 of
     * handleRightMovement and on a knockout.
     */
    boolean attachedB;
    boolean attachedA;
    int attachedY;

    int hitCount;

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
                leftDamageDealt = damageTable[row][col];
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
                rightDamageDealt = damageTable[row][col];
                downHeld = true;
                if (mode2 == 0 || mode2 == 2) {
                    extraOffset += damageTable[row][col] * 3;
                    if (extraOffset >= 68) {
                        extraOffset = 68;
                        atMaxHeight = true;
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
            comboTimer = 0;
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
            comboTimer = 0;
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
     * The cost is taken even when the gauge holds less, and the result is floored at 0. Example:
     * leftGauge 10 minus thresholds[0][2] (12) gives 0.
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
        // This must run first so that reach and counter1 match this frame's mode and actionState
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
                    // Case 4 hits only on leftFighter frame 1 within counter1 (60 for mode2 3).
                    // Modes 11 and 12 take no damage. Any other mode is set to 7 and loses
                    // damageTable[3][0].
                    if (Math.abs(playerX - targetX) < counter1 && leftFighter.frameIndex == 1) {
                        if ((mode != 11) && (mode != 12)) {
                            player.frameIndex = 0;
                            mode = 7;
                            // There is no guard on the current mode, so every call that finds
                            // frame 1 in range applies this damage again.
                            applyDamage(3, 0, true);
                            // leftActive, bigRightFrame and actionKind are set only on the first
                            // hit.
                            if (!leftActive) {
                                leftActive = true;
                                bigRightFrame = 0;
                                actionKind = 0;
                            }
                            // When playerX is pinned at 160 or 16 under the matching keyCode,
                            // targetX moves by moveStep instead. Example: targetX 150 becomes 142.
                            if (keyCode == -168 && playerX == 160) {
                                targetX -= moveStep;
                            }
                            if (keyCode == -8 && playerX == 16) {
                                targetX += moveStep;
                            }
                            // Exactly one of movingRight and movingLeft ends up true, following
                            // facingLeft.
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        } else {
                            // attackStarted and rightTimer restart only when no attack has started
                            // yet.
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                            }
                            if (keyCode == -168 && playerX == 160) {
                                targetX -= moveStep;
                            }
                            if (keyCode == -8 && playerX == 16) {
                                targetX += moveStep;
                            }
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                case 5:
                    if (Math.abs(playerX - targetX) < counter1 && leftFighter.frameIndex == 1) {
                        // Case 5 treats only mode 12 as guarded; mode 11 takes damage like any
                        // other mode.
                        if (mode == 12) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 1;
                            }
                            if (keyCode == -168 && playerX == 160) {
                                targetX -= moveStep;
                            }
                            if (keyCode == -8 && playerX == 16) {
                                targetX += moveStep;
                            }
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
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
                                    actionKind = 1;
                                }
                            }
                            // This path uses range tests on keyCode and playerX and only raises
                            // atRightEdge or moving. It never shifts targetX.
                            if (keyCode <= -172 && playerX >= 166) {
                                atRightEdge = true;
                            }
                            if (keyCode >= -8 && playerX <= 14) {
                                moving = true;
                            }
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                case 6:
                case 20:
                case 21:
                    // Cases 6, 20 and 21 hit on leftFighter frames 3 to 5 within counter1 (40 for
                    // mode2 3).
                    if (Math.abs(playerX - targetX) < counter1 && (leftFighter.frameIndex == 3 || leftFighter.frameIndex == 4 || leftFighter.frameIndex == 5)) {
                        if ((mode == 11) || (mode == 12)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 3;
                            }
                            if (leftFighter.frameIndex < 3) {
                                if (keyCode == -168 && playerX == 160) {
                                    targetX -= moveStep;
                                }
                                if (keyCode == -8 && playerX == 16) {
                                    targetX += moveStep;
                                }
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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
                                    actionKind = 3;
                                }
                                if (keyCode == -168 && playerX == 160) {
                                    targetX -= moveStep;
                                }
                                if (keyCode == -8 && playerX == 16) {
                                    targetX += moveStep;
                                }
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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
                    // 2 on. With counter1 85 the distance must be above 45 and below 85.
                    if (Math.abs(playerX - targetX) < counter1 && Math.abs(playerX - targetX) > counter1 - 40 && leftFighter.frameIndex > 1) {
                        if ((mode == 11) || (mode == 12)) {
                            // The guarded side takes chip damage damageTable[4][2] (2) once, when
                            // attackStarted is first set.
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                                applyDamage(4, 2, true);
                            }
                            if (keyCode == -168 && playerX == 160) {
                                targetX -= moveStep;
                            }
                            if (keyCode == -8 && playerX == 16) {
                                targetX += moveStep;
                            }
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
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
                                attackPending = true;
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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
                    // Case 17 reaches counter1 (50 for mode2 3) from frame 1 on. Guarded costs
                    // damageTable[4][3] (2); unguarded costs damageTable[3][3] (12).
                    if (Math.abs(playerX - targetX) < counter1 && leftFighter.frameIndex > 0) {
                        if ((mode == 11) || (mode == 12)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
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
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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
                                attackPending = true;
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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
                    // Any contact resets comboTimer, blockUp and airborne.
                    if (airborne2) {
                        if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && !bridgeFlipped && bridgeX <= targetX + 26 + 35 && bridgeX + 40 >= targetX + 26 + 35) {
                            comboTimer = 0;
                            blockUp = false;
                            airborne = false;
                        } else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && !bridgeFlipped && bridgeX - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 >= targetX + 26 + 35) {
                            comboTimer = 0;
                            blockUp = false;
                            airborne = false;
                        } else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && !bridgeFlipped && bridgeX - 35 - 35 <= targetX + 26 + 35 && bridgeX + 50 - 35 - 35 >= targetX + 26 + 35) {
                            comboTimer = 0;
                            blockUp = false;
                            airborne = false;
                        } else if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 8 && bridgeFlipped && bridgeX + 35 + 35 >= targetX && bridgeX + 35 + 35 < targetX + 30) {
                            comboTimer = 0;
                            blockUp = false;
                            airborne = false;
                        } else if (leftFighter.frameIndex >= 8 && leftFighter.frameIndex < 12 && bridgeFlipped && bridgeX + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 < targetX + 30) {
                            comboTimer = 0;
                            blockUp = false;
                            airborne = false;
                        } else if (leftFighter.frameIndex >= 12 && leftFighter.frameIndex < 16 && bridgeFlipped && bridgeX + 35 + 35 + 35 + 35 >= targetX && bridgeX + 35 + 35 + 35 + 35 < targetX + 30) {
                            comboTimer = 0;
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
                                    actionKind = 3;
                                }
                                if (keyCode == -168 && playerX == 160) {
                                    targetX -= moveStep;
                                }
                                if (keyCode == -8 && playerX == 16) {
                                    targetX += moveStep;
                                }
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            } else {
                                player.frameIndex = 0;
                                mode = 10;
                                applyDamage(3, 2, true);
                                attackPending = true;
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            }
                        }
                    } else if (leftFighter.frameIndex == 8) {
                        if (Math.abs(playerX - targetX) < 90) {
                            if ((mode == 11) || (mode == 12)) {
                                if (!attackStarted) {
                                    attackStarted = true;
                                    rightTimer = 0;
                                    actionKind = 3;
                                }
                                if (keyCode == -168 && playerX == 160) {
                                    targetX -= moveStep;
                                }
                                if (keyCode == -8 && playerX == 16) {
                                    targetX += moveStep;
                                }
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            } else {
                                // Frames 8 and 12 start the player at frame 1 and set
                                // playerHitIndex to 1; frame 4 starts at frame 0.
                                player.frameIndex = 1;
                                mode = 10;
                                applyDamage(3, 2, true);
                                attackPending = true;
                                playerHitIndex = 1;
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            }
                        }
                    } else if (leftFighter.frameIndex == 12 && Math.abs(playerX - targetX) < 130) {
                        if ((mode == 11) || (mode == 12)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 3;
                            }
                            if (keyCode == -168 && playerX == 160) {
                                targetX -= moveStep;
                            }
                            if (keyCode == -8 && playerX == 16) {
                                targetX += moveStep;
                            }
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else {
                            player.frameIndex = 1;
                            mode = 10;
                            applyDamage(3, 2, true);
                            attackPending = true;
                            playerHitIndex = 1;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                    // A second pass over frames 4–6, 7–10 and 11–14, using the same reaches, sets
                    // mode 10 without damage and is skipped while airborne3 is set. On frames 4, 8
                    // and 12 it runs after the damaging block above. Frame 15 falls outside it.
                    if (leftFighter.frameIndex > 3) {
                        if (leftFighter.frameIndex < 7) {
                            if (Math.abs(playerX - targetX) < 50) {
                                if ((mode == 11) || (mode == 12)) {
                                    if (!attackStarted) {
                                        attackStarted = true;
                                        rightTimer = 0;
                                        actionKind = 3;
                                    }
                                    if (keyCode == -168 && playerX == 160) {
                                        targetX -= moveStep;
                                    }
                                    if (keyCode == -8 && playerX == 16) {
                                        targetX += moveStep;
                                    }
                                    if (!facingLeft) {
                                        movingRight = true;
                                        movingLeft = false;
                                        return;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                        return;
                                    }
                                } else {
                                    if (!airborne3) {
                                        player.frameIndex = 0;
                                        mode = 10;
                                        attackPending = true;
                                        if (!facingLeft) {
                                            movingRight = true;
                                            movingLeft = false;
                                            return;
                                        } else {
                                            movingLeft = true;
                                            movingRight = false;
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
                                        actionKind = 3;
                                    }
                                    if (keyCode == -168 && playerX == 160) {
                                        targetX -= moveStep;
                                    }
                                    if (keyCode == -8 && playerX == 16) {
                                        targetX += moveStep;
                                    }
                                    if (!facingLeft) {
                                        movingRight = true;
                                        movingLeft = false;
                                        return;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                        return;
                                    }
                                } else {
                                    if (!airborne3) {
                                        player.frameIndex = 1;
                                        mode = 10;
                                        attackPending = true;
                                        playerHitIndex = 1;
                                        if (!facingLeft) {
                                            movingRight = true;
                                            movingLeft = false;
                                            return;
                                        } else {
                                            movingLeft = true;
                                            movingRight = false;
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
                                        actionKind = 3;
                                    }
                                    if (keyCode == -168 && playerX == 160) {
                                        targetX -= moveStep;
                                    }
                                    if (keyCode == -8 && playerX == 16) {
                                        targetX += moveStep;
                                    }
                                    if (!facingLeft) {
                                        movingRight = true;
                                        movingLeft = false;
                                        return;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                        return;
                                    }
                                } else {
                                    if (!airborne3) {
                                        player.frameIndex = 1;
                                        mode = 10;
                                        attackPending = true;
                                        playerHitIndex = 1;
                                        if (!facingLeft) {
                                            movingRight = true;
                                            movingLeft = false;
                                            return;
                                        } else {
                                            movingLeft = true;
                                            movingRight = false;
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


}
