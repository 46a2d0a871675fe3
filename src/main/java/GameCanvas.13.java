import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static final int blockSize = 56;
    /**
     * Shot motion and frame counters advance only when this is 2; left-side shots also advance on
     * 10. At -1 nothing advances, but drawing still happens.
     */
    public int gameState = -1;
    public int leftPlayer;
    public int mode2;
    /**
     * Starts at -100, between the -172 and -8 thresholds read when a projectile hit resolves, so
     * neither position flag fires until it changes.
     */
    int number = -100;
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
    SpriteRenderer player;
    SpriteRenderer leftFighter;
    boolean active;
    Image hintImage;
    boolean gameOver;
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
    boolean airborne2;
    boolean bossFacesLeft;
    boolean hovering;
    int bossX;
    int jumpTimer;
    boolean alive = true;
    int actionKind;
    int[] bounceOffsets = new int[]{-8, -16, -20, -16, -8, -3};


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
                // States 11 and 12 absorb the shot with no damage. actionTimer and actionKind are
                // reset only on the first absorbed hit, while actionStarted2 stays true.
                if (actionState == 11 || actionState == 12) {
                    if (!actionStarted2) {
                        actionStarted2 = true;
                        actionTimer = 0;
                        actionKind = 0;
                    }
                    attachedA = false;
                    attachedY = 0;
                    // facingLeft picks which of bonusTaken and moving is set; afterwards exactly
                    // one of the pair is true.
                    if (facingLeft) {
                        bonusTaken = true;
                        moving = false;
                    } else {
                        moving = true;
                        bonusTaken = false;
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
                        bonusTaken = true;
                        moving = false;
                    } else {
                        moving = true;
                        bonusTaken = false;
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
                        actionKind = 0;
                    }
                    attachedB = false;
                    attachedY = 0;
                    if (facingLeft) {
                        bonusTaken = true;
                        moving = false;
                    } else {
                        moving = true;
                        bonusTaken = false;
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
                        bonusTaken = true;
                        moving = false;
                    } else {
                        moving = true;
                        bonusTaken = false;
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
                        actionKind = 0;
                    }
                    bouncedRight = false;
                    hitCount = 0;
                    if (facingRight) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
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
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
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
                        actionKind = 0;
                    }
                    bouncedLeft = false;
                    hitCount = 0;
                    if (facingRight) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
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
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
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
                            actionKind = 1;
                            // In states 11 and 12, damage 4 is applied only on the first hit,
                            // together with the timer reset.
                            applyDamage(4, 1, false);
                        }
                        // With number at or below -172 and targetX at 166 or more, movingRight is
                        // set. With number at or above -8 and targetX at 14 or less, movingLeft is
                        // set. Both run before the facingLeft pair below.
                        if (number <= -172 && targetX >= 166) {
                            movingRight = true;
                        }
                        if (number >= -8 && targetX <= 14) {
                            movingLeft = true;
                        }
                        if (facingLeft) {
                            bonusTaken = true;
                            moving = false;
                        } else {
                            moving = true;
                            bonusTaken = false;
                        }
                    } else {
                        leftFighter.frameIndex = 0;
                        actionState = 14;
                        applyDamage(1, 1, false);
                        if (facingLeft) {
                            bonusTaken = true;
                            moving = false;
                        } else {
                            moving = true;
                            bonusTaken = false;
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
                            actionKind = 1;
                            applyDamage(4, 1, false);
                        }
                        if (number <= -172 && targetX >= 166) {
                            movingRight = true;
                        }
                        if (number >= -8 && targetX <= 14) {
                            movingLeft = true;
                        }
                        if (facingLeft) {
                            bonusTaken = true;
                            moving = false;
                        } else {
                            moving = true;
                            bonusTaken = false;
                        }
                    } else {
                        leftFighter.frameIndex = 0;
                        actionState = 14;
                        applyDamage(1, 1, false);
                        if (facingLeft) {
                            bonusTaken = true;
                            moving = false;
                        } else {
                            moving = true;
                            bonusTaken = false;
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
                    // Only mode 12 takes this no-damage branch; mode 11 falls to the damage branch
                    // below. On this side the position checks set bonusTaken and moving, not
                    // movingRight and movingLeft.
                    if (mode == 12) {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 1;
                        }
                        if (number <= -172 && playerX >= 166) {
                            bonusTaken = true;
                        }
                        if (number >= -8 && playerX <= 14) {
                            moving = true;
                        }
                        if (facingRight) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        player.frameIndex = 0;
                        mode = 14;
                        applyDamage(1, 1, true);
                        if (facingRight) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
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
                    if (mode == 12) {
                        if (!attackStarted) {
                            attackStarted = true;
                            rightTimer = 0;
                            actionKind = 1;
                        }
                        if (number <= -172 && playerX >= 166) {
                            bonusTaken = true;
                        }
                        if (number >= -8 && playerX <= 14) {
                            moving = true;
                        }
                        if (facingRight) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        player.frameIndex = 0;
                        mode = 14;
                        applyDamage(1, 1, true);
                        if (facingRight) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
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


}
