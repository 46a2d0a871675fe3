import com.nokia.mid.ui.FullCanvas;

/**
 * Canvas holding the fight state. updatePlayer reads the player's frame and position and writes
 * the hit, latch and direction fields.
 */
public class GameCanvas extends FullCanvas implements Runnable {
/**
 * Pixels moved by one edge nudge in updatePlayer.
 */
int moveStep = 8;
int keyCode = -100;
int playerX;
int targetX;
int mode;
int actionState;
boolean moving;
boolean isRunningLeft;
boolean facingRight = true;
/**
 * Distance threshold for modes 4, 5, 6, 16, 17, 20 and 21. Mode 25 uses the fixed distances 50, 90
 * and 130 instead.
 */
int reach;
int gameState;
SpriteRenderer player;
SpriteRenderer player2;
boolean started;
int bigLeftFrame;
boolean actionStarted2;
int actionTimer;
boolean bouncedRight;
boolean bouncedLeft;
/**
 * Used as an x position in mode 25's bounce windows, and reset to 0 when a bounce flag clears.
 */
int hitCount;
boolean airborne2;
boolean bossFacesLeft;
boolean hovering;
int bossX;
int jumpTimer;
int actionKind;
int bonus;
boolean airborne3;

 // Reacts to the player's frame and distance to the target for the current mode:
 // starts an attack, a hit reaction or a knock-back, and nudges the player at the screen edges.
 private void updatePlayer() {
    // Nothing below runs unless the target lies ahead in the facing direction. Equal positions
    // never pass, and every mode's hit test depends on this.
    if ((playerX < targetX && facingRight) || (playerX > targetX && !facingRight)) {
        switch (mode) {
            case 4: {
                // A hit needs frame 1 and a distance strictly under reach. actionState 11 and 12
                // take the latch branch instead of starting a new hit.
                if (Math.abs(playerX - targetX) < reach && player.frameIndex == 1) {
                    if (actionState != 11 && actionState != 12) {
                        player2.frameIndex = 0;
                        actionState = 7;

                        // The current actionState is not checked here, so this repeats on each
                        // call while the frame stays 1 and the target is in reach.
                        applyDamage(3, 0, false);

                        // started latches, so bigLeftFrame and actionKind are reset only on the
                        // first hit while started stays true. actionKind takes 0 in modes 4, 16
                        // and 17, 1 in mode 5, and 3 in modes 6, 20, 21 and 25.
                        if (!started) {
                            started = true;
                            bigLeftFrame = 0;
                            actionKind = 0;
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

                        // After this, exactly one of isRunningLeft and moving is true, chosen by
                        // facing. Every branch below repeats this pairing and must keep it.
                        if (!facingRight) {
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                    else {
                        // actionStarted2 latches like started: actionTimer and actionKind are
                        // reset once, and later calls leave them alone.
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 0;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                }
                break;
            }
            case 5: {
                if (Math.abs(playerX - targetX) < reach && player.frameIndex == 1) {
                    // Mode 5 reverses the check the other modes use. Only actionState 12 takes the
                    // latch branch, and 11 falls through to the hit branch like any other state.
                    if (actionState == 12) {
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 1;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                    else {
                        // Only the switch to 13 is guarded. The edge nudge and direction flags
                        // below run on every call in reach, even when actionState is already 13.
                        if (actionState != 13) {
                            player2.frameIndex = 0;
                            actionState = 13;

                            applyDamage(3, 0, false);

                            if (!started) {
                                started = true;
                                bigLeftFrame = 0;
                                actionKind = 1;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                }
                break;
            }
            case 6:
            case 20:
            case 21: {
                // Active frames are 3 to 5.
                if (Math.abs(playerX - targetX) < reach && (player.frameIndex == 3 || player.frameIndex == 4 || player.frameIndex == 5) && ((facingRight && playerX < targetX) || (!facingRight && playerX > targetX))) {
                    if (actionState != 11 && actionState != 12) {
                        // In these modes the nudge and direction flags run only on the call that
                        // switches actionState to 13.
                        if (actionState != 13) {
                            player2.frameIndex = 0;
                            actionState = 13;

                            applyDamage(3, 0, false);

                            if (!started) {
                                started = true;
                                bigLeftFrame = 0;
                                actionKind = 3;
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
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        }
                    }
                    else {
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 3;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                }
                break;
            }
            case 16: {
                if (Math.abs(playerX - targetX) < reach
                        && Math.abs(playerX - targetX) > reach - 40
                        && player.frameIndex > 1) {
                    if (actionState != 11 && actionState != 12) {
                        // Damage is applied once per entry into state 10. This check stops repeats
                        // while actionState stays 10.
                        if (actionState != 10) {
                            player2.frameIndex = 0;
                            actionState = 10;

                            applyDamage(3, 2, false);

                            airborne3 = true;

                            if (!facingRight) {
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        }
                    }
                    else {
                        // applyDamage(4, 2, false) sits inside the latch, so it runs once until
                        // actionStarted2 is false again.
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 0;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                }
                break;
            }
            case 17: {
                // Any frame other than 0 can hit in this mode.
                if (Math.abs(playerX - targetX) < reach && player.frameIndex > 0) {
                    if (actionState != 11 && actionState != 12) {
                        if (actionState != 10) {
                            player2.frameIndex = 0;
                            actionState = 10;

                            applyDamage(3, 3, false);

                            airborne3 = true;

                            if (!facingRight) {
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        }
                    }
                    else {
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 0;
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
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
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
                // reach. Outside actionState 11 and 12, applyDamage is called on every call in
                // which the frame and distance hold, with no check on actionState 10.
                if (player.frameIndex == 4) {
                    if (Math.abs(playerX - targetX) < 50) {
                        if (actionState != 11 && actionState != 12) {
                            player2.frameIndex = 0;
                            actionState = 10;

                            applyDamage(3, 2, false);

                            airborne3 = true;

                            if (!facingRight) {
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        } else {
                            if (!actionStarted2) {
                                actionStarted2 = true;
                                actionTimer = 0;
                                actionKind = 3;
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
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        }
                    }
                }
                else if (player.frameIndex == 8) {
                    if (Math.abs(playerX - targetX) < 90) {
                        if (actionState != 11 && actionState != 12) {
                            // Unlike frame 4, frames 8 and 12 set player2 to frame 1 and set bonus
                            // to 1.
                            player2.frameIndex = 1;
                            actionState = 10;
                            applyDamage(3, 2, false);
                            airborne3 = true;
                            bonus = 1;

                            if (!facingRight) {
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        } else {
                            if (!actionStarted2) {
                                actionStarted2 = true;
                                actionTimer = 0;
                                actionKind = 3;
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
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
                            }
                        }
                    }
                }
                else if (player.frameIndex == 12 && Math.abs(playerX - targetX) < 130) {
                    if (actionState != 11 && actionState != 12) {
                        player2.frameIndex = 1;
                        actionState = 10;
                        applyDamage(3, 2, false);
                        airborne3 = true;
                        bonus = 1;

                        if (!facingRight) {
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    } else {
                        if (!actionStarted2) {
                            actionStarted2 = true;
                            actionTimer = 0;
                            actionKind = 3;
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
                            isRunningLeft = true;
                            moving = false;
                        }
                        else {
                            moving = true;
                            isRunningLeft = false;
                        }
                    }
                }

                // Second pass over the frame bands 4-6, 7-10 and 11-14, using the same 50/90/130
                // distances. It enters the hit state only while airborne3 is false and never calls
                // applyDamage. On frames 4, 8 and 12 it therefore does nothing once the block
                // above has set airborne3. In the actionState 11/12 branch both passes run, so on
                // those frames the edge nudge can apply twice in one call, e.g. playerX moves by 2
                // * moveStep = 16.
                if (player.frameIndex > 3) {
                    if (player.frameIndex < 7) {
                        if (Math.abs(playerX - targetX) < 50) {
                            if (actionState != 11 && actionState != 12) {
                                if (!airborne3) {
                                    player2.frameIndex = 0;
                                    actionState = 10;

                                    airborne3 = true;

                                    if (!facingRight) {
                                        isRunningLeft = true;
                                        moving = false;
                                    }
                                    else {
                                        moving = true;
                                        isRunningLeft = false;
                                    }
                                }
                            } else {
                                if (!actionStarted2) {
                                    actionStarted2 = true;
                                    actionTimer = 0;
                                    actionKind = 3;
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
                                    isRunningLeft = true;
                                    moving = false;
                                }
                                else {
                                    moving = true;
                                    isRunningLeft = false;
                                }
                            }
                        }
                    }
                    else if (player.frameIndex < 11) {
                        if (Math.abs(playerX - targetX) < 90) {
                            if (actionState != 11 && actionState != 12) {
                                if (!airborne3) {
                                    player2.frameIndex = 0;
                                    actionState = 10;

                                    airborne3 = true;

                                    if (!facingRight) {
                                        isRunningLeft = true;
                                        moving = false;
                                    }
                                    else {
                                        moving = true;
                                        isRunningLeft = false;
                                    }
                                }
                            } else {
                                if (!actionStarted2) {
                                    actionStarted2 = true;
                                    actionTimer = 0;
                                    actionKind = 3;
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
                                    isRunningLeft = true;
                                    moving = false;
                                }
                                else {
                                    moving = true;
                                    isRunningLeft = false;
                                }
                            }
                        }
                    }
                    else if (player.frameIndex < 15 && Math.abs(playerX - targetX) < 130) {
                        if (actionState != 11 && actionState != 12) {
                            if (!airborne3) {
                                player2.frameIndex = 0;
                                actionState = 10;

                                airborne3 = true;

                                if (!facingRight) {
                                    isRunningLeft = true;
                                    moving = false;
                                }
                                else {
                                    moving = true;
                                    isRunningLeft = false;
                                }
                            }
                        } else {
                            if (!actionStarted2) {
                                actionStarted2 = true;
                                actionTimer = 0;
                                actionKind = 3;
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
                                isRunningLeft = true;
                                moving = false;
                            }
                            else {
                                moving = true;
                                isRunningLeft = false;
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
}
