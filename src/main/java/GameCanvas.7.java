import com.nokia.mid.ui.FullCanvas;

/**
 * Fight screen built on the Nokia FullCanvas. The two resolvers read the player and leftFighter
 * sprite frames, then rewrite mode, movement flags, attach and bridge state, and targetX.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    static final int baseRow = 57;

    /**
     * The amount targetX shifts in the edge push.
     */
    int moveStep = 8;
    /**
     * Starts at -100, which matches neither -168 nor -8, so no edge push can occur until a key
     * code is stored.
     */
    int keyCode = -100;
    int playerX;
    int targetX;
    /**
     * Values 11 and 12 send both resolvers down the attackStarted path. Hits or freezes set 7, 8,
     * 13, 14 or 22.
     */
    int mode;
    int actionState;
    /**
     * Hit reach for most collision cases: a hit needs |playerX - targetX| below this value.
     */
    int counter1;
    int counter;
    int bigRightFrame;
    int rightTimer;
    int attachedY;
    int bridgeX;
    int bridgeTimer;
    int energy;
    int actionKind;

    boolean movingLeft;
    boolean moving;
    boolean movingRight;
    boolean bonusTaken;
    boolean facingLeft;

    SpriteRenderer player;
    SpriteRenderer leftFighter;

    boolean leftActive;
    boolean attackStarted;
    boolean attachedA;
    boolean attachedB;
    boolean blockUp;
    boolean bridgeFlipped;
    boolean airborne;
    boolean downHeld;

    /*
     * deps: applyDamage(int,int,boolean)
     */
    private void resolveJumpCollision() {
        // Acts only while the player faces targetX: target to the right and not facingLeft, or
        // target to the left and facingLeft. Equal x, or facing away, changes nothing. Each
        // actionState case compares the distance |playerX - targetX| (mostly against counter1) and
        // leftFighter.frameIndex to decide on a hit. Airborne hits pass 2 as the first applyDamage
        // argument. Modes 11 and 12 never get the frame reset or a new mode here; they only start
        // attackStarted once.
        if ((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)) {
            switch (actionState) {

                case 4:
                    // Case 4 hits only on leftFighter frame 1 within counter1. With no mode guard,
                    // every qualifying call resets player.frameIndex and applies damage again.
                    if (Math.abs(playerX - targetX) >= counter1 || leftFighter.frameIndex != 1)
                        break;
                    if (!((mode == 12) || (mode == 11))) {
                        player.frameIndex = 0;
                        mode = 7;
                        applyDamage(2, 0, true);
                        if (!leftActive) {
                            leftActive = true;
                            bigRightFrame = 0;
                            actionKind = 0;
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
                        // right sets movingRight, facing left sets movingLeft.
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        // In modes 11 and 12, rightTimer and actionKind are set only on the call
                        // that first raises attackStarted. Push and movement still run on every
                        // call.
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 5:
                    if (Math.abs(playerX - targetX) >= counter1 || leftFighter.frameIndex != 1)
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
                                actionKind = 2;
                            }
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 2;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 6:
                case 20:
                case 21:
                    // Cases 6, 20 and 21 share one rule: a hit needs leftFighter frame 3, 4 or 5.
                    if (Math.abs(playerX - targetX) >= counter1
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
                            actionKind = 3;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 3;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 15:
                    // Case 15 hits from frame 1 on. Outside modes 11 and 12, it neither raises
                    // leftActive nor pushes. While in mode 13 it does nothing at all.
                    if (Math.abs(playerX - targetX) >= counter1 || leftFighter.frameIndex <= 0)
                        break;
                    if (!((mode == 12) || (mode == 11)) && mode != 13) {
                        player.frameIndex = 0;
                        mode = 13;
                        applyDamage(2, 1, true);
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else if ((mode == 12) || (mode == 11)) {
                        // In modes 11 and 12, damage with first argument 4 is applied only on the
                        // call that first raises attackStarted.
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                            applyDamage(4, 1, true);
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(playerX - targetX) >= counter1 || leftFighter.frameIndex <= 1)
                        break;
                    if (!((mode == 12) || (mode == 11)) && mode != 14) {
                        player.frameIndex = 0;
                        mode = 14;
                        applyDamage(2, 2, true);
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else if ((mode == 12) || (mode == 11)) {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                            applyDamage(4, 2, true);
                        }
                        // Frame 3 pushes and sets movement. Frame 4 clears bonusTaken and moving.
                        // Other frames past 1 do neither.
                        if (leftFighter.frameIndex == 3) {
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (leftFighter.frameIndex == 4) {
                            bonusTaken = false;
                            moving = false;
                        }
                    }
                    break;

                case 17:
                    if (Math.abs(playerX - targetX) >= counter1 || leftFighter.frameIndex <= 2)
                        break;
                    if (!((mode == 12) || (mode == 11)) && mode != 14) {
                        player.frameIndex = 0;
                        mode = 14;
                        applyDamage(2, 3, true);
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else if ((mode == 12) || (mode == 11)) {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                            applyDamage(4, 3, true);
                        }
                        // Frames 3 and 4 push and set movement. Frame 5 clears bonusTaken and
                        // moving.
                        if (leftFighter.frameIndex < 5) {
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (leftFighter.frameIndex == 5) {
                            bonusTaken = false;
                            moving = false;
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
                    // and counter1 plays no part in case 25. This check runs whether or not the
                    // attached or bridge tests above matched in this call.
                    if (leftFighter.frameIndex == 4 && Math.abs(playerX - targetX) < 40) {
                        if (!((mode == 12) || (mode == 11))) {
                            player.frameIndex = 0;
                            mode = 14;
                            applyDamage(2, 2, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if ((mode == 12) || (mode == 11)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                            }
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    } else if (leftFighter.frameIndex == 7 && Math.abs(playerX - targetX) < 75) {
                        if (!((mode == 12) || (mode == 11))) {
                            player.frameIndex = 0;
                            mode = 14;
                            applyDamage(2, 2, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if ((mode == 12) || (mode == 11)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                            }
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    } else if (leftFighter.frameIndex == 10 && Math.abs(playerX - targetX) < 110) {
                        if (!((mode == 12) || (mode == 11))) {
                            player.frameIndex = 0;
                            mode = 14;
                            applyDamage(2, 2, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if ((mode == 12) || (mode == 11)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                            }
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    } else if (leftFighter.frameIndex == 13 && Math.abs(playerX - targetX) < 145) {
                        if (!((mode == 12) || (mode == 11))) {
                            player.frameIndex = 0;
                            mode = 14;
                            applyDamage(2, 2, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if ((mode == 12) || (mode == 11)) {
                            if (!attackStarted) {
                                attackStarted = true;
                                rightTimer = 0;
                                actionKind = 0;
                            }
                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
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
                    if (Math.abs(playerX - targetX) >= counter1)
                        break;
                    if (!((mode == 12) || (mode == 11))) {
                        player.frameIndex = 0;
                        mode = 7;
                        applyDamage(1, 0, true);
                        if (!leftActive) {
                            leftActive = true;
                            bigRightFrame = 0;
                            actionKind = 0;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 5:
                    if (Math.abs(playerX - targetX) >= counter1)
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
                            actionKind = 2;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 2;
                        }
                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 6:
                case 20:
                case 21:
                    // On the ground only frames 4 and 5 hit, not 3 as in the air.
                    if (Math.abs(playerX - targetX) >= counter1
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
                            actionKind = 3;
                        }

                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;
                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 3;
                        }

                        if (keyCode == -168 && playerX == 160)
                            targetX -= moveStep;
                        if (keyCode == -8 && playerX == 16)
                            targetX += moveStep;

                        if (!facingLeft) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(playerX - targetX) >= counter1)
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
                                movingRight = false;
                                movingLeft = false;
                            }
                            break;
                        } else if (leftFighter.frameIndex < 6) {
                            player.frameIndex = 0;
                            mode = 8;
                            applyDamage(1, 2, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                            break;
                        } else if (leftFighter.frameIndex < 7) {
                            player.frameIndex = 0;
                            mode = 7;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // Damage with first argument 4 only on the call that first raises
                        // attackStarted. Then frame 5 pushes, and frame 6 clears bonusTaken and
                        // moving.
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                            applyDamage(4, 2, true);
                        }
                        if (leftFighter.frameIndex == 5) {

                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else {
                            if (leftFighter.frameIndex == 6) {
                                bonusTaken = false;
                                moving = false;
                            }
                        }
                    }
                    break;

                case 17:
                    // Ground case 17 only hits within a band 40 wide: counter1 - 40 < distance <
                    // counter1. With counter1 60, that is distances 21 to 59. Anything closer is
                    // ignored.
                    if (Math.abs(playerX - targetX) >= counter1
                            || Math.abs(playerX - targetX) <= counter1 - 40
                            || !((playerX < targetX && !facingLeft) || (playerX > targetX && facingLeft)))
                        break;
                    if (!((mode == 12) || (mode == 11))) {
                        // Below frame 5 the player freezes in mode 22 without damage. Frame 5 hits
                        // into mode 14. Frame 6 and later do nothing.
                        if (leftFighter.frameIndex < 5) {
                            if (mode != 22) {
                                player.frameIndex = 0;
                                mode = 22;
                                movingRight = false;
                                movingLeft = false;
                            }
                            break;
                        } else if (leftFighter.frameIndex < 6) {
                            player.frameIndex = 0;
                            mode = 14;
                            applyDamage(1, 3, true);
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                            break;
                        } else {
                            break;
                        }
                    } else if (leftFighter.frameIndex > 0 && leftFighter.frameIndex < 6) {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 0;
                            applyDamage(4, 3, true);
                        }
                        if (leftFighter.frameIndex == 4) {

                            if (keyCode == -168 && playerX == 160)
                                targetX -= moveStep;
                            if (keyCode == -8 && playerX == 16)
                                targetX += moveStep;
                            if (!facingLeft) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else {
                            if (leftFighter.frameIndex == 5) {
                                bonusTaken = false;
                                moving = false;
                            }
                        }
                    }
                    break;

                case 25:
                    // Ground case 25 ignores counter1 and leftFighter's frame and reacts to any
                    // distance below 45. With energy under 12, the player freezes into mode 22,
                    // taking damage once per entry. With 12 or more, the player is hit into mode
                    // 14, also once per entry.
                    if (Math.abs(playerX - targetX) < 45) {
                        if (energy < 12) {
                            if (!((mode == 12) || (mode == 11))) {
                                if (mode != 22) {
                                    player.frameIndex = 0;
                                    mode = 22;
                                    movingRight = false;
                                    movingLeft = false;
                                    applyDamage(1, 4, true);
                                }
                                break;
                            } else {
                                if (!attackStarted) {
                                    attackStarted = true;
                                    rightTimer = 0;
                                    actionKind = 0;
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
                                        movingRight = true;
                                        movingLeft = false;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                    }
                                }
                            } else {

                                if (!attackStarted) {
                                    attackStarted = true;
                                    rightTimer = 0;
                                    actionKind = 0;
                                }

                                if (keyCode == -168 && playerX == 160)
                                    targetX -= moveStep;
                                if (keyCode == -8 && playerX == 16)
                                    targetX += moveStep;
                                if (!facingLeft) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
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

}
