import com.nokia.mid.ui.FullCanvas;

/**
 * Fight screen holding both fighters' positions, facing flags and action states. handleCollisionA
 * checks the other fighter's action against the player, and handleCollisionB mirrors it the other
 * way.
 */
public class GameCanvas extends FullCanvas implements Runnable {

   SpriteRenderer player;
   SpriteRenderer leftFighter;

   boolean moving;
   boolean bonusTaken;
   boolean leftActive;
   boolean started;
   boolean actionStarted2;
   boolean attackStarted;

   int mode;
   int actionState;
   int playerX;
   int targetX;
   /**
    * Distance moved by each push, 8 unless changed.
    */
   int moveStep = 8;

   int comboTimer;
   int actionTimer;
   int rightTimer;
   int bigLeftFrame;
   int bigRightFrame;
   int specialFrame;

   int actionKind;
   /**
    * Starts at -100, which none of the checks here test. No push happens until it becomes -168 or
    * -8.
    */
   int keyCode = -100;

   boolean movingLeft;
   boolean movingRight;

   /**
    * facingRight starts true and facingLeft false, and the two collision methods read them
    * separately.
    */
   boolean facingRight = true;
   boolean facingLeft;

   /**
    * reach bounds contact in handleCollisionB and counter1 in handleCollisionA, except where a
    * case uses a fixed distance.
    */
   int reach;
   int counter1;
   int counter;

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
               if (Math.abs(playerX - targetX) < counter1) {
                  if (mode == 11 || mode == 12) {
                     // The guard makes only the first contact reset rightTimer and set actionKind.
                     // Later calls while still in range skip it, so the timer keeps counting.
                     if (!attackStarted) {
                        attackStarted = true;
                        rightTimer = 0;
                        actionKind = 0;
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
                     // movingRight and movingLeft are always set as an exclusive pair, chosen by
                     // facingLeft.
                     if (!facingLeft) {
                        movingRight = true;
                        movingLeft = false;
                     } else {
                        movingLeft = true;
                        movingRight = false;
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
                     } else {
                        movingLeft = true;
                        movingRight = false;
                     }
                  }
               }
               break;
            case 5: // Yumrukla Karakterin
               if (Math.abs(playerX - targetX) < counter1) {
                  // Only mode 12 takes the guarded path here. Mode 11 falls through to the hit,
                  // while the other cases accept both 11 and 12.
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
                     } else {
                        movingLeft = true;
                        movingRight = false;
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
                        actionKind = 1;
                     }
                  }
               }
               break;

            case 6: // Userlik Yapan Karakterin
            case 20: // Userlik Yapan Karakterin
            case 21: // Userlik Yapan Karakter
               if (Math.abs(playerX - targetX) < counter1) {
                  if (mode == 11 || mode == 12) {
                     // Contact only counts on the other fighter's frames 4 and 5.
                     if (leftFighter.frameIndex == 4 || leftFighter.frameIndex == 5) {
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
                     }
                  }
               }
               break;

            case 15:
               if (Math.abs(playerX - targetX) < counter1) {
                  if ((mode == 11) || (mode == 12)) {
                     if (!attackStarted) {
                        attackStarted = true;
                        rightTimer = 0;
                        actionKind = 0;
                        // Inside the attackStarted guard, so this damage is applied once per
                        // contact, not on every call.
                        applyDamage(4, 1, true);
                     }
                     // Frame 11 clears bonusTaken and moving, the pair that handleCollisionB sets
                     // together.
                     if (leftFighter.frameIndex == 11) {
                        bonusTaken = false;
                        moving = false;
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
                           movingRight = true;
                           movingLeft = false;
                        } else {
                           movingLeft = true;
                           movingRight = false;
                        }
                     }
                  } else if (leftFighter.frameIndex < 10) {
                     // Frames before 10 hold the player in mode 24 and stop movement, with no
                     // damage. Skipping mode 14 keeps a hit already taken from being overwritten.
                     // Frames 10 and later fall to the mode 14 hit below.
                     if (mode != 24 && mode != 14) {
                        player.frameIndex = 0;
                        mode = 24;
                        movingRight = false;
                        movingLeft = false;
                     }
                  } else if (mode != 14) {
                     player.frameIndex = 0;
                     mode = 14;
                     applyDamage(0, 1, true);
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
            case 16: // Cevirme Karakterin
               if (Math.abs(playerX - targetX) < counter1) {
                  if (mode == 11 || mode == 12) {
                     // This move acts only from the other fighter's frame 4 on. The push is on
                     // frames 4 and 5, and frame 6 clears bonusTaken and moving.
                     if (leftFighter.frameIndex >= 4) {
                        if (!attackStarted) {
                           attackStarted = true;
                           rightTimer = 0;
                           actionKind = 0;
                           applyDamage(4, 2, true);
                        }
                        if (leftFighter.frameIndex == 6) {
                           bonusTaken = false;
                           moving = false;
                        }
                        if (leftFighter.frameIndex >= 4 && leftFighter.frameIndex < 6) {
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
                        }
                     }
                  } else if (leftFighter.frameIndex >= 4 && mode != 14) {
                     player.frameIndex = 0;
                     mode = 14;
                     applyDamage(0, 2, true);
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
            case 17: // Hapis Karakterin
               if (Math.abs(playerX - targetX) < counter1) {
                  if (mode != 11 && mode != 12) {
                     if (((playerX < targetX) && (!facingLeft)) || ((playerX > targetX) && (facingLeft))) {
                        // The hit window is frames 5 to 8. The mode != 14 check keeps it to one
                        // hit.
                        if ((leftFighter.frameIndex > 4) && (leftFighter.frameIndex < 9) && (mode != 14)) {
                           player.frameIndex = 0;
                           mode = 14;
                           applyDamage(0, 3, true);
                           if (!facingLeft) {
                              movingRight = true;
                              movingLeft = false;
                           } else {
                              movingLeft = true;
                              movingRight = false;
                           }

                        }
                     }
                  } else {
                     if ((leftFighter.frameIndex > 4) && (leftFighter.frameIndex < 9)) {
                        if (!attackStarted) {
                           attackStarted = true;
                           rightTimer = 0;
                           actionKind = 0;
                           applyDamage(4, 3, true);
                        }
                        // Frame 8 ends the exchange by clearing bonusTaken and moving.
                        if (leftFighter.frameIndex == 8) {
                           bonusTaken = false;
                           moving = false;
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
                              movingRight = true;
                              movingLeft = false;
                           } else {
                              movingLeft = true;
                              movingRight = false;
                           }
                        }
                     }
                  }
               }
               break;

            case 25: // Gokku Hit Karakterin
               // The other fighter's frameIndex picks the phase of this move, and each phase has
               // its own fixed range instead of counter1. From frame 28 on, nothing happens.
               if (leftFighter.frameIndex <= 11) {
                  // Frames 0 to 11 use a range of 60. Before frame 11 the player is held in mode
                  // 24 without damage, and frame 11 is the hit.
                  if (Math.abs(playerX - targetX) < 60) {
                     if (leftFighter.frameIndex < 11) {
                        if (mode == 11 || mode == 12) {
                           if (!attackStarted) {
                              attackStarted = true;
                              rightTimer = 0;
                              actionKind = 0;
                           }

                        } else if (mode != 24) {
                           player.frameIndex = 0;
                           mode = 24;
                           movingRight = false;
                           movingLeft = false;
                        }
                     } else {
                        if ((leftFighter.frameIndex == 11)) {
                           if (mode == 11 || mode == 12) {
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
                              } else {
                                 movingLeft = true;
                                 movingRight = false;
                              }
                           } else if (mode != 14) {
                              player.frameIndex = 0;
                              mode = 14;
                              applyDamage(0, 1, true);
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
                           } else {
                              movingLeft = true;
                              movingRight = false;
                           }
                        } else {
                           player.frameIndex = 0;
                           mode = 14;
                           applyDamage(0, 2, true);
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
                              actionKind = 0;
                           }
                           if (leftFighter.frameIndex == 22 || leftFighter.frameIndex == 23) {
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
                           }
                        } else {
                           player.frameIndex = 0;
                           mode = 14;
                           applyDamage(0, 3, true);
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
               }
               break;
         }
      }
   }

   /**
    * Mirror of handleCollisionA: the player's action, held in mode, is resolved against the other
    * fighter, whose state is actionState. The range is reach, the facing flag is facingRight, and
    * positions swap roles.
    */
   private void handleCollisionB() { //Karsi Karakter icin
      // Runs only when playerX < targetX with facingRight true, or playerX > targetX with
      // facingRight false.
      if (playerX < targetX && facingRight || playerX > targetX && !facingRight) {
         switch (mode) {
            case 4: // Vurusta Player
               if (Math.abs(playerX - targetX) < reach) {
                  if ((actionState == 11) || (actionState == 12)) {
                     if (!actionStarted2) {
                        actionStarted2 = true;
                        actionTimer = 0;
                        actionKind = 0;
                     }
                     // The push mirrors handleCollisionA. With keyCode -168 and targetX at exactly
                     // 160, playerX is moved by moveStep, so 150 becomes 142 with moveStep 8.
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     // bonusTaken and moving are always set as an exclusive pair chosen by
                     // facingRight, as movingLeft and movingRight are in handleCollisionA.
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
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
                        actionKind = 0;
                     }
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
                     }
                  }
               }
               break;
            case 5: // Yumruklama Karakterin
               if (Math.abs(playerX - targetX) < reach) {
                  if (actionState == 11 || actionState == 12) {
                     if (!actionStarted2) {
                        actionStarted2 = true;
                        actionTimer = 0;
                        actionKind = 2;
                     }
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
                     }
                  } else {
                     leftFighter.frameIndex = 0;
                     actionState = 8;
                     applyDamage(1, 0, false);
                     if (!started) {
                        started = true;
                        bigLeftFrame = 0;
                        actionKind = 2;
                     }
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
                     }

                  }
               }
               break;

            case 6: // Userlik Karakterin
            case 20: // Userlik karakterin
            case 21: // Userlik Karakterin
               // Contact needs the player's frame 4 or 5 and the range, all checked before the
               // state test.
               if ((Math.abs(playerX - targetX) < reach) && ((player.frameIndex == 4) || (player.frameIndex == 5))
                   && (((facingRight) && (playerX < targetX)) || ((!facingRight) && (playerX > targetX)))) {
                  if (actionState == 11 || actionState == 12) {
                     if (!actionStarted2) {
                        actionStarted2 = true;
                        actionTimer = 0;
                        actionKind = 3;
                     }
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
                     }
                  } else if (actionState != 13) {
                     leftFighter.frameIndex = 0;
                     actionState = 13;
                     applyDamage(1, 0, false);
                     if (!started) {
                        started = true;
                        bigLeftFrame = 0;
                        actionKind = 3;
                     }
                     if (keyCode == -168 && targetX == 160) {
                        playerX -= moveStep;
                     }
                     if (keyCode == -8 && targetX == 16) {
                        playerX += moveStep;
                     }
                     if (!facingRight) {
                        bonusTaken = true;
                        moving = false;
                     } else {
                        moving = true;
                        bonusTaken = false;
                     }
                  }
               }
               break;

            case 16: // Cevirme Playerin
               if (Math.abs(playerX - targetX) < reach) {
                  if (actionState == 11 || actionState == 12) {
                     if (!actionStarted2) {
                        actionStarted2 = true;
                        actionTimer = 0;
                        actionKind = 0;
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
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     } else {

                        if (player.frameIndex == 6) {
                           movingRight = false;
                           movingLeft = false;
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
                           bonusTaken = false;
                           moving = false;
                        }
                     } else if (player.frameIndex < 6) {
                        leftFighter.frameIndex = 0;
                        actionState = 8;
                        applyDamage(1, 2, false);
                        if (!facingRight) {
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     } else if (player.frameIndex < 7) {
                        leftFighter.frameIndex = 0;
                        actionState = 7;
                        if (!facingRight) {
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     }
                  }
               }
               break;
            case 17: // Hapis Karakterin
               // The distance must be strictly between reach - 40 and reach. With reach 60 that is
               // 21 to 59, so standing too close also avoids contact.
               if ((Math.abs(playerX - targetX) < reach)
                   && (Math.abs(playerX - targetX) > reach - 40)
                   && (((playerX < targetX) && (facingRight)) || ((playerX > targetX) && (!facingRight)))) {
                  if (actionState == 11 || actionState == 12) {
                     // The guarded path only applies on player frames 1 to 6. The push is on 4 and
                     // 5, and frame 6 stops the player's movement flags.
                     if (player.frameIndex > 0 && player.frameIndex < 7) {
                        if (!actionStarted2) {
                           actionStarted2 = true;
                           actionTimer = 0;
                           actionKind = 0;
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
                              bonusTaken = true;
                              moving = false;
                           } else {
                              moving = true;
                              bonusTaken = false;
                           }
                        } else {

                           if (player.frameIndex == 6) {
                              movingRight = false;
                              movingLeft = false;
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
                           bonusTaken = false;
                           moving = false;
                        }
                     } else if (player.frameIndex < 6) {
                        leftFighter.frameIndex = 0;
                        actionState = 14;
                        applyDamage(1, 3, false);
                        if (!facingRight) {
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     }
                  }
               }
               break;

            case 25: // Gokku Hit Player
               // This move uses specialFrame as its clock instead of player.frameIndex, and a
               // fixed range of 45 instead of reach.
               if (Math.abs(playerX - targetX) < 45) {
                  if (specialFrame < 12) {
                     if (actionState == 11 || actionState == 12) {
                        if (!actionStarted2) {
                           actionStarted2 = true;
                           actionTimer = 0;
                           actionKind = 3;
                        }

                     } else if (actionState != 22) {
                        leftFighter.frameIndex = 0;
                        actionState = 22;
                        bonusTaken = false;
                        moving = false;
                        applyDamage(1, 4, false);
                     }
                  } else if (actionState != 14) {
                     if (actionState == 11 || actionState == 12) {
                        if (!actionStarted2) {
                           actionStarted2 = true;
                           actionTimer = 0;
                           actionKind = 3;
                        }
                        if (keyCode == -168 && targetX == 160) {
                           playerX -= moveStep;
                        }
                        if (keyCode == -8 && targetX == 16) {
                           playerX += moveStep;
                        }
                        if (!facingRight) {
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     } else {
                        leftFighter.frameIndex = 0;
                        actionState = 14;
                        applyDamage(1, 2, false);
                        if (!facingRight) {
                           bonusTaken = true;
                           moving = false;
                        } else {
                           moving = true;
                           bonusTaken = false;
                        }
                     }
                  }
               }
               break;
         }
      }
   }
}
