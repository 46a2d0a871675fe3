import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

// Game canvas: chooses the opponent's next action from distance, mode and attachment state.
public class GameCanvas extends FullCanvas implements Runnable {

    static final int SPAN = 51;
    public int mode2;
    int playerX;
    int targetX;
    int mode;
    int actionState;
    boolean moving;
    boolean bonusTaken;
    boolean facingLeft;
    int reach;
    int counter2;
    int spareValue;
    int extraOffset;
    /**
     * Row 0 is read when mode2 is 1 and row 1 when mode2 is 3. Only column 0 is read here, as the
     * extraOffset a projectile must exceed. Column 3 equals the 68 that triggers state 25.
     */
    int[][] thresholds = {
        {7, 10, 12, 68},
        {6, 10, 9, 68}
    };
    Fighter leftFighter;
    boolean attachedA;
    boolean attachedB;
    int attachedY;
    boolean bouncedRight;
    boolean bouncedLeft;
    int bounceX;
    boolean blockUp;
    boolean bridgeFlipped;
    int bridgeX;
    boolean airborne2;
    boolean bossFacesLeft;
    int bossX;
    int choice;
    int leftFrame;
    boolean actionActive;
    boolean actionStarted;
    int frameCount;
    int[] bounceOffsets = {-8, -16, -20, -16, -8, -3};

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
            moving = false;
            bonusTaken = false;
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
                        // Exactly one of moving and bonusTaken ends up true, chosen by facingLeft.
                        if (facingLeft) { moving = true; bonusTaken = false; }
                        else { bonusTaken = true; moving = false; }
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
                            if (facingLeft) { moving = true; bonusTaken = false; }
                            else { bonusTaken = true; moving = false; }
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
                                if (facingLeft) { moving = true; bonusTaken = false; }
                                else { bonusTaken = true; moving = false; }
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
                                if (facingLeft) { moving = true; bonusTaken = false; }
                                else { bonusTaken = true; moving = false; }
                                actionStarted = false;
                            } 
                        }     
                    }
                    break;
                case 1:
                    if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
                        actionStarted = false; 
                        actionActive = false;
                        // States 11 and 12 also clear actionActive and reset frameCount. State 2
                        // above leaves both unchanged.
                        actionState = 11; 
                        frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if (attachedB && attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
                        actionStarted = false; 
                        actionActive = false;
                        actionState = 11; 
                        frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if(blockUp){
                        if (bridgeFlipped) {
                            if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 11; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false; 
                                bonusTaken = false;
                            }
                        }
                        else {
                            if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 11;
                                leftFighter.frameIndex = 0; 
                                frameCount = 0;
                                moving = false; 
                                bonusTaken = false;
                            } 
                        }     
                    }
                    break;
                case 2:
                    if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
                        actionStarted = false; 
                        actionActive = false;
                        frameCount = 0;
                        actionState = 12;
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if(attachedB){
                        if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
                            actionStarted = false; 
                            actionActive = false;
                            actionState = 12; 
                            frameCount = 0;
                            leftFighter.frameIndex = 0;
                            moving = false; 
                            bonusTaken = false;
                        }
                    }
                    if(blockUp){
                        if (bridgeFlipped) {
                            if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 12; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false; 
                                bonusTaken = false;
                            }
                        }
                        else {
                            if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 12; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false;
                                bonusTaken = false;
                            } 
                        } 
                    }
                    break;
                }
            }

            // close-range attacks in modes 15 to 17
            if (mode == 15 || mode == 16 || mode == 17) {
                // The gate uses horizontal distance on either side. With reach 40, the player must
                // be less than 60 away.
                if (reach + 20 > Math.abs(playerX - targetX)) {
                    // Only cases 0 to 6 act, so three rolls in ten leave the state unchanged. This
                    // block does not recheck actionState, so it can replace a state just chosen by
                    // the attached-target switch.
                    choice = (rng.nextInt() >>> 1) % 10;

                    switch(choice) {
                    case 0:
                        actionStarted = false; actionActive = false;
                        actionState = 4; leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 1:
                        actionStarted = false; actionActive = false;
                        leftFighter.frameIndex = 0;
                        actionState = 15; moving = false; bonusTaken = false;
                        break;
                    case 2:
                        actionStarted = false; actionActive = false;
                        actionState = 11; leftFighter.frameIndex = 0; frameCount = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 3:
                        actionStarted = false; actionActive = false;
                        actionState = 12; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 4:
                        leftFighter.frameIndex = 0;
                        actionState = 16;
                        // With mode2 0 the direction flags follow facingLeft. Any other mode2
                        // starts state 16 with both flags false.
                        if (mode2 == 0) {
                            if (facingLeft) { moving = true; bonusTaken = false; }
                            else { bonusTaken = true; moving = false; }
                        } else {
                            moving = false; bonusTaken = false;
                        }
                        break;
                    case 5:
                        // Cases 5 and 6 set actionActive to true and leave actionStarted as it
                        // was. The other cases clear both.
                        actionActive = true; actionState = 3;
                        leftFighter.frameIndex = 0; frameCount = 0;
                        // Here facingLeft sets bonusTaken, the opposite pairing from states 2 and
                        // 16.
                        if (facingLeft) { moving = false; bonusTaken = true; }
                        else { bonusTaken = false; moving = true; }
                        break;
                    case 6:
                        actionActive = true; actionState = 6;
                        leftFighter.frameIndex = 0; frameCount = 0;
                        if (facingLeft) { moving = false; bonusTaken = true; }
                        else { bonusTaken = false; moving = true; }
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
                    // State 11 has the wider reach + 30 gate. With reach 40, distances 60 to 69
                    // allow only this case, while distances under 60 allow all four.
                    if (reach + 30 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 11; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 1:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 12; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 2:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 4; leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 3:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        leftFighter.frameIndex = 0;
                        actionState = 15; moving = false; bonusTaken = false;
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
                moving = false;
                bonusTaken = false;
                spendGauge(0, 3, false);
            }
        } else if ((actionState == 0 || actionState == 3) && extraOffset == 68 && counter2 < 24) {
            actionState = 25;
            leftFighter.frameIndex = 0;
            moving = false;
            bonusTaken = false;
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
                    leftFighter.frameIndex = 0; frameCount = 0;
                    moving = false; bonusTaken = false;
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
                        moving = false;
                        bonusTaken = false;
                        spendGauge(1, 0, false);
                        // Facing left starts the projectile at targetX and sets bouncedRight.
                        // Otherwise it starts 32 to the left and sets bouncedLeft. Exactly one
                        // flag is set either way.
                        if (facingLeft) { bounceX = targetX; bouncedRight = true; bouncedLeft = false; }
                        else { bounceX = targetX - 32; bouncedLeft = true; bouncedRight = false; }
                    }
                } else if (mode2 == 1) {
                    // This branch uses row 0, so extraOffset must exceed 7. airborne2 must be
                    // false and is set below, so a second launch waits until it is cleared.
                    if (!airborne2 && extraOffset > thresholds[0][0]) {
                        leftFighter.frameIndex = 0;
                        actionState = 15;
                        moving = false;
                        bonusTaken = false;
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
                    leftFighter.frameIndex = 0; frameCount = 0;
                    moving = false; bonusTaken = false;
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
                        if (facingLeft) { moving = true; bonusTaken = false; }
                        else { bonusTaken = true; moving = false; }
                        actionStarted = false;
                    }
                    if(attachedB){
                        if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
                            actionState = 2;
                            leftFighter.frameIndex = 0;
                            if (facingLeft) { moving = true; bonusTaken = false; }
                            else { bonusTaken = true; moving = false; }
                            actionStarted = false;
                        }
                        actionStarted = false;
                    }
                    if(blockUp){
                        if (bridgeFlipped) {
                            if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
                                actionState = 2;
                                leftFighter.frameIndex = 0;
                                if (facingLeft) { moving = true; bonusTaken = false; }
                                else { bonusTaken = true; moving = false; }
                                actionStarted = false;
                            }
                        }
                        else {
                            if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
                                actionState = 2;
                                leftFighter.frameIndex = 0;
                                if (facingLeft) { moving = true; bonusTaken = false; }
                                else { bonusTaken = true; moving = false; }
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
                        frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if (attachedB && attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
                        actionStarted = false; 
                        actionActive = false;
                        actionState = 11; 
                        frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if(blockUp){
                        if (bridgeFlipped) {
                            if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 11; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false; 
                                bonusTaken = false;
                            }
                        }
                        else {
                            if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 11; 
                                leftFighter.frameIndex = 0;
                                frameCount = 0;
                                moving = false; 
                                bonusTaken = false;
                            } 
                        }     
                    }
                    break;
                case 2:
                    if (attachedA && attachedY + 40 + 20 > targetX && attachedY + 40 + 20 < targetX + 46) {
                        actionStarted = false; 
                        actionActive = false;
                        frameCount = 0;
                        actionState = 12; 
                        leftFighter.frameIndex = 0;
                        moving = false; 
                        bonusTaken = false;
                    }
                    if(attachedB){
                        if (attachedY + 40 - 20 > targetX && attachedY + 40 - 20 < targetX + 46) {
                            actionStarted = false; 
                            actionActive = false;
                            actionState = 12; 
                            frameCount = 0;
                            leftFighter.frameIndex = 0;
                            moving = false; 
                            bonusTaken = false;
                        }
                    }
                    if(blockUp){
                        if (bridgeFlipped) {
                            if (bridgeX + 35 + 20 >= targetX && bridgeX + 35 + 20 < targetX + 46) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 12; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false; 
                                bonusTaken = false;
                            }
                        }
                        else {
                            if (bridgeX <= targetX + 26 + 20 && bridgeX + 46 >= targetX + 26 + 20) {
                                actionStarted = false; 
                                actionActive = false;
                                actionState = 12; 
                                frameCount = 0;
                                leftFighter.frameIndex = 0;
                                moving = false;
                                bonusTaken = false;
                            } 
                        } 
                    }
                    break;
                }
            }

            // close-range attacks in modes 15 to 17
            if (mode == 15 || mode == 16 || mode == 17) {
                if (reach + 20 > Math.abs(playerX - targetX)) {
                    choice = (rng.nextInt() >>> 1) % 10;

                    switch(choice) {
                    case 0:
                        actionStarted = false; actionActive = false;
                        actionState = 4; leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 1:
                        actionStarted = false; actionActive = false;
                        leftFighter.frameIndex = 0;
                        // This close-range pick is state 5, where triggerEnemyAttacks uses 15.
                        actionState = 5; moving = false; bonusTaken = false;
                        break;
                    case 2:
                        actionStarted = false; actionActive = false;
                        actionState = 11; leftFighter.frameIndex = 0; frameCount = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 3:
                        actionStarted = false; actionActive = false;
                        actionState = 12; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                        break;
                    case 4:
                        // launch a projectile from the opponent's position
                        if (mode2 == 3) {
                            // The same single-projectile rules as the mode 14 branch apply. If
                            // nothing launches, the fallback below may still pick state 23.
                            if (!bouncedRight && !bouncedLeft && extraOffset > thresholds[1][0]) {
                                leftFighter.frameIndex = 0;
                                actionState = 15;
                                moving = false;
                                bonusTaken = false;
                                spendGauge(1, 0, false);
                                if (facingLeft) { bounceX = targetX; bouncedRight = true; bouncedLeft = false; }
                                else { bounceX = targetX - 32; bouncedLeft = true; bouncedRight = false; }
                            }
                        } else if (mode2 == 1) {
                            if (!airborne2 && extraOffset > thresholds[0][0]) {
                                leftFighter.frameIndex = 0;
                                actionState = 15;
                                moving = false;
                                bonusTaken = false;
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
                            leftFighter.frameIndex = 0; frameCount = 0;
                            moving = false; bonusTaken = false;
                        }
                        break;
                    case 5:
                        // Unlike triggerEnemyAttacks, case 5 here starts state 2 with actionActive
                        // set, and facingLeft sets bonusTaken rather than moving.
                        actionActive = true; actionState = 2;
                        leftFighter.frameIndex = 0; frameCount = 0;
                        if (facingLeft) { moving = false; bonusTaken = true; }
                        else { bonusTaken = false; moving = true; }
                        break;
                    case 6:
                        actionActive = true; actionState = 6;
                        leftFighter.frameIndex = 0; frameCount = 0;
                        if (facingLeft) { moving = false; bonusTaken = true; }
                        else { bonusTaken = false; moving = true; }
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
                    if (reach + 30 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 11; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 1:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 12; frameCount = 0;
                        leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 2:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        actionState = 4; leftFighter.frameIndex = 0;
                        moving = false; bonusTaken = false;
                    }
                    break;
                case 3:
                    if (reach + 20 > Math.abs(playerX - targetX)) {
                        actionStarted = false; actionActive = false;
                        leftFighter.frameIndex = 0;
                        // Distance case 3 picks state 5 here, where triggerEnemyAttacks picks 15.
                        actionState = 5; moving = false; bonusTaken = false;
                    }
                    break;
                default: break;
                }
            }
        }
    }

}
