import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen Nokia canvas that handles keys and also drives the frame loop in run(). Key handling
 * dispatches on gameState and, during fights, on mode. player.frame is reset to 0 whenever a key
 * changes the animation mode.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    int keyCode2;
    Graphics screenGraphics;
    
    public int gameState = -1;
    public long idleTicks;
    public long startTime;
    public long elapsedSeconds;
    public boolean demoMode;
    public int menuChoice;
    public int leftPlayer;
    public int mode2;
    int playerX;
    int playerY = 198;
   
    int mode; 
    int actionState;
    
    boolean movingLeft;
    boolean movingRight;
    
    boolean facingRight = true;
    int counter1;
    int counter;
    int leftGauge;
    /**
     * Rows: 0 for leftPlayer 1, 1 for leftPlayer 3. The gauge must exceed column 0 for '7' and
     * reach column 1 for '0' and '9'. Column 3 holds 68, the exact gauge that '#' requires.
     */
    int thresholds[][] = {
        {7, 10, 12, 68},
        {6, 10, 9, 68}
    };

    boolean isPlayer2Active;
    boolean busy;
    
    int leftWins;
    int rightWins;
    
    SpriteRenderer player;
    

    int blinkTimer1;
    int blinkTimer2;
    int blinkTimer3;
    int blinkTimer4;

    boolean blink1On;
    boolean active;
    boolean blink2On;
    boolean confirmed;
    boolean blink3On;
    boolean pressConfirmed;
    boolean blink4On;
    boolean needsRedraw;

    int menuIndex;
    int hitCounter;
    /**
     * Each countdown starts at -208 and is set to 0 when its submenu opens.
     */
    int countdownA = -208;
    int countdownB = -208;
    int countdownC = -208;
    int countdownD = -208;
    boolean gameOver;
    int hitFrame;
    boolean leftArrowPressed;
    boolean rightArrowPressed;
    Image backgroundImage;

    int choice2;
    int offset;

    boolean attachedA;
    boolean attachedB;
    int attachedY;

    boolean blockUp;

    boolean bridgeFlipped;
    int bridgeX;
    int delay;
    int frame2;
    int animA;
    boolean actionDone;

    boolean alive = true;
    boolean downHeld;

    int bounceOffsets[] = { -8, -16, -20, -16, -8, -3 };
    int savedLevel;
    RecordStore recordStore;


    public void keyPressed(int keyCode) {

        this.keyCode2 = keyCode;


        // Arrow codes -4, -3, -2, -1 and the keypad digits 6, 4, 8, 2 set the same KeyState flags.
        // This happens before any state handling, so the pause resume can read them.
        switch (keyCode) {
            case -4: case '6':
                KeyState.rightPressed = true;
                break;

            case -3: case '4':
                KeyState.leftPressed = true;
                break;

            case -2: case '8':
                KeyState.downPressed = true;
                break;

            case -1: case '2':
                KeyState.upPressed = true;
                break;
        }


        // Menu keys are ignored until hitFrame passes 35. hitCounter selects the screen: 0 is the
        // main list, and 1 to 4 are the submenus opened from it.
        if (gameState == 1 && hitFrame > 35) {

            if (hitCounter == 0) {
                switch (keyCode) {
                    // On FullCanvas, -5 and -6 are soft keys 3 and 1, and both confirm. -7 is soft
                    // key 2 and is used as back.
                    case -5: case -6:
                        if (menuIndex == 0) {
                            hitCounter = 1;
                            countdownA = 0;
                            delay = 0;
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
                            start.instance.exitApp();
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
                        actionDone = true;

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
                            actionDone = true;
                            menuChoice = 2;
                            leftWins = 0;
                            rightWins = 0;
                        }
                        break;

                    case -4: case '6':
                        if (!gameOver) {
                            animA = 0;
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
                            animA = 0;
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
                        // Once actionDone is set, back is ignored and the chosen pairing is kept.
                        if (!actionDone) {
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
            // busy and isPlayer2Active are all unset. The KeyState flags above are updated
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
                            player.frame = 0;
                            mode = 4;
                            movingRight = false;
                            movingLeft = false;
                        } else if (mode == 1) {
                            player.frame = 0;
                            mode = 5;
                            movingRight = false;
                            movingLeft = false;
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
                                    player.frame = 0;
                                    // The right key always sets movingLeft and the left key always
                                    // sets movingRight. keyReleased clears them with the same
                                    // crossed pairing, so the two must change together.
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            } else if (mode == 0 || mode == 3) {
                                mode = 11;
                                player.frame = 0;
                                movingRight = false;
                                movingLeft = false;
                            }
                            if (mode == 1) {
                                mode = 12;
                                player.frame = 0;
                                movingRight = false;
                                movingLeft = false;
                            }
                        }
                        if (mode == 0) {
                            mode = 3;
                            player.frame = 0;
                            movingLeft = true;
                            movingRight = false;
                        }
                        break;
                    case -3: case '4':
                        if (facingRight) {
                            if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
                                || actionState == 22 || actionState == 24) {
                                if (mode == 0) {
                                    mode = 3;
                                    player.frame = 0;
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            } else if (mode == 0 || mode == 3) {
                                mode = 11;
                                player.frame = 0;
                                movingRight = false;
                                movingLeft = false;
                            }
                            if (mode == 1) {
                                mode = 12;
                                player.frame = 0;
                                movingRight = false;
                                movingLeft = false;
                            }
                        } else if (mode == 0) {
                            mode = 3;
                            player.frame = 0;
                            movingRight = true;
                            movingLeft = false;
                        }
                        break;
                    case -2: case '8':
                        if (mode == 0) {
                            mode = 1;
                            player.frame = 0;
                        } else if (mode == 11) {
                            mode = 12;
                            player.frame = 0;
                        }
                        break;
                    case -1: case '2':
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 2;
                            movingRight = false;
                            movingLeft = false;
                        }
                        break;
                    // 35 is the '#' key.
                    case 35:
                        // Double tap: the first press sets blink4On and restarts blinkTimer4. Only
                        // a press made while blink4On is still set goes further. Both flags are
                        // cleared only when the move fires, so a press that finds mode not 0 stays
                        // armed.
                        if (!blink4On) blinkTimer4 = 0;
                        if (blink4On) needsRedraw = true;
                        blink4On = true;
                        if (blink4On && needsRedraw) {
                            // The gauge must be exactly 68, the value in column 3 of thresholds,
                            // and the move empties it.
                            if (leftGauge == 68 && mode == 0) {
                                leftGauge = 0;
                                player.frame = 0;
                                mode = 25;
                                blink4On = false;
                                needsRedraw = false;
                            }
                        }
                        break;
                    // 42 is the '*' key. Holding it enters mode 23 for leftPlayer 1 or 3, and
                    // releasing it ends that mode.
                    case 42:
                        if (leftPlayer == 1 || leftPlayer == 3) {
                            if (mode == 0) {
                                player.frame = 0;
                                mode = 23;
                            }
                        }
                        break;
                    case '0':
                        if (!blink3On) blinkTimer3 = 0;
                        if (blink3On) pressConfirmed = true;
                        blink3On = true;
                        if (blink3On && pressConfirmed) {
                            if (mode == 0) {
                                if (leftPlayer == 1) {
                                    // Row 0 of thresholds belongs to leftPlayer 1 and row 1 to
                                    // leftPlayer 3. Returning here leaves blink3On and
                                    // pressConfirmed set, so the next press repeats the check.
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
                                player.frame = 0;
                                mode = 16;
                                if (leftPlayer == 0) {
                                    if (facingRight) {
                                        // For leftPlayer 0 the move sets the same crossed flag as
                                        // the arrow on the facing side: facing right sets
                                        // movingLeft.
                                        movingLeft = true;
                                    } else {
                                        movingRight = true;
                                    }
                                } else {
                                    movingRight = false;
                                    movingLeft = false;
                                }
                                blink3On = false;
                                pressConfirmed = false;
                            }
                        }
                        break;
                    case '1':
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 2;
                            movingRight = true;
                            movingLeft = false;
                        }
                        break;
                    case '3':
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 2;
                            movingLeft = true;
                            movingRight = false;
                        }
                        break;
                    case '7':
                        if (!blink1On) blinkTimer1 = 0;
                        if (blink1On) active = true;
                        blink1On = true;
                        if (blink1On && active) {
                            if (leftPlayer == 1) {
                                // Column 0 is a strict comparison: with a threshold of 7, a gauge
                                // of exactly 7 is not enough. While blockUp is set, a second use
                                // is refused.
                                if (mode == 0 && !blockUp && leftGauge > thresholds[0][0]) {
                                    spendGauge(0, 0, true);
                                    player.frame = 0;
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
                                    active = false;
                                }
                            } else if (leftPlayer == 3) {
                                if (mode == 0 && !attachedA && !attachedB && leftGauge > thresholds[1][0]) {
                                    spendGauge(1, 0, true);
                                    player.frame = 0;
                                    mode = 15;
                                    blink1On = false;
                                    active = false;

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
                                    player.frame = 0;
                                    mode = 15;
                                    blink1On = false;
                                    active = false;
                                    movingRight = false;
                                    movingLeft = false;
                                }
                            }
                        }
                        break;
                    case '9':
                        if (!blink2On) blinkTimer2 = 0;
                        if (blink2On) confirmed = true;
                        blink2On = true;
                        if (blink2On && confirmed) {
                            if (mode == 0) {
                                if (leftPlayer == 1) {
                                    if (leftGauge < thresholds[0][1]) {
                                        return;
                                    } else {
                                        spendGauge(0, 2, true);
                                    }
                                } else if (leftPlayer == 3) {
                                    if (leftGauge < thresholds[1][1]) {
                                        return;
                                    } else {
                                        spendGauge(1, 2, true);
                                    }
                                }
                                player.frame = 0;
                                mode = 17;
                                movingRight = false;
                                movingLeft = false;
                                blink2On = false;
                                confirmed = false;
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
                    // here from KeyState. This uses the same rules keyReleased applies in states 2
                    // and 10.
                    if (!KeyState.leftPressed) {
                        if (mode == 11) {
                            player.frame = 0;
                            mode = 0;
                        }
                        if (mode == 12) {
                            if (KeyState.downPressed) {
                                player.frame = 0;
                                mode = 1;
                            } else {
                                player.frame = 0;
                                mode = 0;
                            }
                        }
                        if (mode == 3) {
                            player.frame = 0;
                            mode = 0;
                            movingRight = false;
                        }
                    }
                    if (!KeyState.rightPressed) {
                        if (mode == 11) {
                            player.frame = 0;
                            mode = 0;
                        }
                        if (mode == 12) {
                            if (KeyState.downPressed) {
                                player.frame = 0;
                                mode = 1;
                            } else {
                                player.frame = 0;
                                mode = 0;
                            }
                        }
                        if (mode == 3) {
                            player.frame = 0;
                            mode = 0;
                            movingLeft = false;
                        }
                    }
                    if (!KeyState.downPressed) {
                        if (mode == 1) mode = 0;
                        else if (mode == 12) mode = 11;
                    }
                    break;

                case -6:
                    // Only choice2 1 acts here, switching to state 4. The other entries do
                    // nothing.
                    if (choice2 == 0) {
                    } else if (choice2 == 1) {
                        gameState = 4;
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
                        player.frame = 0;
                        mode = 4;
                        movingRight = false;
                        movingLeft = false;
                    } else if (mode == 1) {
                        player.frame = 0;
                        mode = 5;
                        movingRight = false;
                        movingLeft = false;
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
                                player.frame = 0;
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (mode == 0 || mode == 3) {
                            mode = 11;
                            player.frame = 0;
                            movingRight = false;
                            movingLeft = false;
                        }
                        if (mode == 1) {
                            mode = 12;
                            player.frame = 0;
                            movingRight = false;
                            movingLeft = false;
                        }
                    }
                    if (mode == 0) {
                        mode = 3;
                        player.frame = 0;
                        movingLeft = true;
                        movingRight = false;
                    }
                    break;
                case -3: case '4':
                    if (facingRight) {
                        if (actionState == 0 || actionState == 3 || actionState == 11 || actionState == 12 || actionState == 13 || actionState == 14
                            || actionState == 22 || actionState == 24) {
                            if (mode == 0) {
                                mode = 3;
                                player.frame = 0;
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else if (mode == 0 || mode == 3) {
                            mode = 11;
                            player.frame = 0;
                            movingRight = false;
                            movingLeft = false;
                        }
                        if (mode == 1) {
                            mode = 12;
                            player.frame = 0;
                            movingRight = false;
                            movingLeft = false;
                        }
                    } else if (mode == 0) {
                        mode = 3;
                        player.frame = 0;
                        movingRight = true;
                        movingLeft = false;
                    }
                    break;
                case -2: case '8':
                    if (mode == 0) {
                        mode = 1;
                        player.frame = 0;
                    } else if (mode == 11) {
                        mode = 12;
                        player.frame = 0;
                    }
                    break;
                case -1: case '2':
                    if (mode == 0) {
                        player.frame = 0;
                        mode = 2;
                        movingRight = false;
                        movingLeft = false;
                    }
                    break;
                case 35:
                    if (!blink4On) blinkTimer4 = 0;
                    if (blink4On) needsRedraw = true;
                    blink4On = true;
                    if (blink4On && needsRedraw) {
                        if (leftGauge == 68 && mode == 0) {
                            player.frame = 0;
                            mode = 25;
                            blink4On = false;
                            needsRedraw = false;
                        }
                    }
                    break;
                case 42:
                    if (leftPlayer == 1 || leftPlayer == 3) {
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 23;
                        }
                    }
                    break;
                case '0':
                    if (!blink3On) blinkTimer3 = 0;
                    if (blink3On) pressConfirmed = true;
                    blink3On = true;
                    if (blink3On && pressConfirmed) {
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 16;
                            if (leftPlayer == 0) {
                                if (facingRight) {
                                    movingLeft = true;
                                } else {
                                    movingRight = true;
                                }
                            } else {
                                movingRight = false;
                                movingLeft = false;
                            }
                            blink3On = false;
                            pressConfirmed = false;
                        }
                    }
                    break;
                case '7':
                    if (!blink1On) blinkTimer1 = 0;
                    if (blink1On) active = true;
                    blink1On = true;
                    if (blink1On && active) {
                        if (leftPlayer == 1) {
                            if (mode == 0 && !blockUp && leftGauge > thresholds[0][0]) {
                                player.frame = 0;
                                mode = 15;
                                blockUp = true;
                                bridgeFlipped = facingRight;
                                if (bridgeFlipped) {
                                    bridgeX = playerX;
                                } else {
                                    bridgeX = playerX - 20;
                                }
                                blink1On = false;
                                active = false;
                            }
                        } else if (leftPlayer == 3) {
                            if (mode == 0 && !attachedA && !attachedB && leftGauge > thresholds[1][0]) {
                                player.frame = 0;
                                mode = 15;
                                blink1On = false;
                                active = false;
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
                                player.frame = 0;
                                mode = 15;
                                blink1On = false;
                                active = false;
                                movingRight = false;
                                movingLeft = false;
                            }
                        }
                    }
                    break;
                case '9':
                    if (!blink2On) blinkTimer2 = 0;
                    if (blink2On) confirmed = true;
                    blink2On = true;
                    if (blink2On && confirmed) {
                        if (mode == 0) {
                            player.frame = 0;
                            mode = 17;
                            movingRight = false;
                            movingLeft = false;
                            blink2On = false;
                            confirmed = false;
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
                KeyState.rightPressed = false;
                break;

            case -3: case '4':
                KeyState.leftPressed = false;
                break;

            case -2: case '8':
                KeyState.downPressed = false;
                break;

            case -1: case '2':
                KeyState.upPressed = false;
                break;
        }
        // Releases affect movement and mode only in states 2 and 10. Releases in other states are
        // picked up only by the pause resume.
        if (gameState == 2 || gameState == 10) {
            switch (keyCode) {
                case -3: case '4':
                    if (mode == 11) {
                        player.frame = 0;
                        mode = 0;
                    }
                    if (mode == 12) {
                        if (KeyState.downPressed) {
                            player.frame = 0;
                            mode = 1;
                        } else {
                            player.frame = 0;
                            mode = 0;
                        }
                    }
                    if (mode == 3) {
                        player.frame = 0;
                        mode = 0;
                        movingRight = false;
                    }
                    break;
                case -4: case '6':
                    if (mode == 11) {
                        player.frame = 0;
                        mode = 0;
                    }
                    if (mode == 12) {
                        if (KeyState.downPressed) {
                            player.frame = 0;
                            mode = 1;
                        } else {
                            player.frame = 0;
                            mode = 0;
                        }
                    }
                    if (mode == 3) {
                        player.frame = 0;
                        mode = 0;
                        movingLeft = false;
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
                            player.frame = 0;
                            mode = 0;
                        }
                    }
                    break;
                case -5: case '5':
                    KeyState.firePressed = false;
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
