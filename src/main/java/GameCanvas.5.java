import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

  public boolean demoMode;
  public int mode2;
  int playerX;
  int targetX;
  int playerState;
  int actionState;
  boolean moving;
  boolean bonusTaken;
  boolean facingLeft;

  // =============================================================

  int counter;
  int extraOffset;
  /**
   * Row 0 holds the gauge thresholds used when mode2 == 1, and row 1 those used when mode2 == 3.
   * Columns 0, 1 and 2 gate actionStates 15, 16 and 17. Column 3 equals the 68 cap applied to
   * extraOffset during recharge. The comparisons are strict, so mode2 == 1 needs at least 8, 11
   * and 13.
   */
  int gaugeMax[][] = {{7,10,12,68}, {6,10,9,68}};
  Fighter leftFighter;
  Image image;
  boolean bouncedRight;
  boolean bouncedLeft;
  int hitCount;
  boolean scrollPending;
  boolean airborne2;
  boolean bossFacesLeft;
  int bossX;
  int roll;
  boolean atMaxHeight;
  boolean actionActive;
  boolean actionStarted;
  int frameCount;
  int[] intOffsets = {-8, -16, -20, -16, -8, -3};

  // =============================================================

  // Advances the current action; when idle, picks a new one at random,
  // weighted by the distance between playerX and targetX.
  private void updateBasicAi() {
		// A fresh generator is made on each call, and each path draws exactly one nextInt() from
		// it.
		Random rng = new Random();
		// The condition parses as (actionState != 0 && actionState != 3) || actionActive ||
		// demoMode, because && binds tighter than ||. A new action is rolled only when the fighter
		// is idle in state 0 or 3 with actionActive cleared. In demoMode no action is ever rolled,
		// and the method only advances the timers below.
		if (actionState != 0 && actionState != 3 || actionActive || demoMode) {
			if (actionState == 0 && actionActive) {
				frameCount++;
				// A limit of frameCount > 4 means the state lasts 5 calls, and only the fifth call
				// resets it.
				if (frameCount > 4) {
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 1) {
				frameCount++;
				if (frameCount > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 3 && actionActive) {
				frameCount++;
				if (frameCount > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 11) {
				frameCount++;
				// This state ends only after more than 5 ticks and once playerState allows it.
				// Until then frameCount keeps rising and the state holds.
				if (frameCount > 5 && playerState == 0
				&& (playerState == 0 || playerState == 1 || playerState == 3
				|| playerState == 11 || playerState == 12 || playerState == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 12) {
				frameCount++;
				// This state needs more than 6 ticks plus one of the listed playerState values
				// before it returns to 0.
				if (frameCount > 6
				&& (playerState == 0 || playerState == 1 || playerState == 3
				|| playerState == 11 || playerState == 12 || playerState == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			}
		} else if (Math.abs(playerX - targetX) > 120) {
			// The >>> 1 clears the sign bit before %, so roll is always 0..4. A plain % on a
			// negative nextInt() would give a negative roll, for example -7 % 5 = -2, which would
			// fall to default and pick nothing.
			roll = (rng.nextInt() >>> 1) % 5;
			switch (roll) {
				case 0:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					// Directional actions set exactly one of moving and bonusTaken, chosen by
					// facingLeft. Cases 1 and 2 choose the opposite pair to case 3, so the same
					// state 3 can go either way. Non-directional actions clear both flags.
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 1:
					// fall through
				case 2:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 3:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 4:
					actionActive = true;
					actionState = 2;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
						break;
					}
					bonusTaken = true;
					moving = false;
					break;
				default:
					break;
			}
		} else if (Math.abs(playerX - targetX) > 80) {
			roll = (rng.nextInt() >>> 1) % 5;
			switch (roll) {
				case 0:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 1:
					// fall through
				case 2:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 3:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 4:
					actionActive = true;
					actionState = 2;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
						break;
					}
					bonusTaken = true;
					moving = false;
					break;
				default:
					break;
			}
		} else if (Math.abs(playerX - targetX) > 40) {
			// In this band the 20-way roll gives state 0 a 4/20 chance, state 3 5/20, state 6
			// 2/20, state 15 1/20, state 16 5/20 and state 17 3/20.
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
				case 1:
				case 2:
				case 3:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 4:
				case 5:
					// fall through
				case 6:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 7:
					// fall through
				case 8:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 9:
					// fall through
				case 10:
					actionActive = true;
					actionState = 6;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
						break;
					}
					bonusTaken = true;
					moving = false;
					break;
				// States 15, 16, 17, 4 and 5 are entered without setting actionActive or resetting
				// frameCount. No branch of this method returns them to 0.
				case 11:
					leftFighter.frameIndex = 0;
					actionState = 15;
					moving = false;
					bonusTaken = false;
					break;
				case 12:
					// fall through
				case 13:
					// fall through
				case 14:
					// fall through
				case 15:
					// fall through
				case 16:
					leftFighter.frameIndex = 0;
					actionState = 16;
					// Only mode2 == 0 gives state 16 a direction. In every other mode both flags
					// are cleared.
					if (mode2 == 0) {
						if (facingLeft) {
							moving = true;
							bonusTaken = false;
							break;
						}
						bonusTaken = true;
						moving = false;
						break;
					}
					moving = false;
					bonusTaken = false;
					break;
				case 17:
				case 18:
				case 19:
					leftFighter.frameIndex = 0;
					actionState = 17;
					moving = false;
					bonusTaken = false;
					break;
				default:
					break;
			}
		} else {
			// Within 40 the odds are state 0 4/20, state 3 4/20, state 6 2/20, state 15 3/20,
			// state 16 2/20, state 17 2/20, state 4 2/20 and state 5 1/20.
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
				case 1:
				case 2:
				case 3:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 4:
					// fall through
				case 5:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 6:
					// fall through
				case 7:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 8:
					// fall through
				case 9:
					actionActive = true;
					actionState = 6;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
						break;
					}
					bonusTaken = true;
					moving = false;
					break;
				case 10:
					// fall through
				case 11:
					// fall through
				case 12:
					leftFighter.frameIndex = 0;
					actionState = 15;
					moving = false;
					bonusTaken = false;
					break;
				case 13:
					// fall through
				case 14:
					leftFighter.frameIndex = 0;
					actionState = 16;
					if (mode2 == 0) {
						if (facingLeft) {
							moving = true;
							bonusTaken = false;
							break;
						}
						bonusTaken = true;
						moving = false;
						break;
					}
					moving = false;
					bonusTaken = false;
					break;
				case 15:
					// fall through
				case 16:
					leftFighter.frameIndex = 0;
					actionState = 17;
					moving = false;
					bonusTaken = false;
					break;
				case 17:
					// fall through
				case 18:
					leftFighter.frameIndex = 0;
					actionState = 4;
					moving = false;
					bonusTaken = false;
					break;
				case 19:
					leftFighter.frameIndex = 0;
					actionState = 5;
					moving = false;
					bonusTaken = false;
					break;
				default:
					break;
			}
		}
	}

	// =============================================================

	// Like updateBasicAi, but also spends the gauge (extraOffset) on
	// special moves and recharges it in state 23.
	private void updateAdvancedAi() {
		Random rng = new Random();
		// State 23 joins 0 and 3 as a state from which a new action may be rolled. This only
		// happens once the recharge has finished, that is, once actionActive is false.
		if (actionState != 0 && actionState != 3 && actionState != 23 || actionActive || demoMode) {
			if (actionState == 0 && actionActive) {
				frameCount++;
				if (frameCount > 4) {
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 1) {
				frameCount++;
				if (frameCount > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 3 && actionActive) {
				frameCount++;
				if (frameCount > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 11) {
				frameCount++;
				if (frameCount > 5 && (playerState == 0 || playerState == 3
				|| playerState == 11 || playerState == 12 || playerState == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 12) {
				frameCount++;
				if (frameCount > 6 && (playerState == 0 || playerState == 3
				|| playerState == 11 || playerState == 12 || playerState == 23)) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			} else if (actionState == 23 && actionActive) {
				// The recharge adds 2 per tick for 5 ticks, because the state ends when frameCount
				// > 4. So one recharge adds at most 10. Starting from 0 this reaches exactly 10,
				// which is no longer below the low-gauge limit of 10. The cap of 68 matches
				// gaugeMax[*][3], and reaching it sets atMaxHeight.
				extraOffset += 2;
				if (extraOffset > 68) {
				  extraOffset = 68;
				  atMaxHeight = true;
				}
				frameCount++;
				if (frameCount > 4) {
					actionState = 0;
					leftFighter.frameIndex = 0;
					actionActive = false;
					frameCount = 0;
				}
			}
		} else if (Math.abs(playerX - targetX) > 120) {
			// At this range 9 of the 20 rolls (7 to 15) start a recharge with no gauge check.
			// Rolls 16 to 19 attempt a special move.
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
				case 1:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 2:
					// fall through
				case 3:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 4:
					// fall through
				case 5:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 6:
					actionActive = true;
					actionState = 2;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
						break;
					}
					bonusTaken = false;
					moving = true;
					break;
				case 7:
					// fall through
				case 8:
					// fall through
				case 9:
					// fall through
				case 10:
					// fall through
				case 11:
					// fall through
				case 12:
					// fall through
				case 13:
					// fall through
				case 14:
					// fall through
				case 15:
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					break;
				case 16:
				case 17:
				case 18:
				case 19:
					// The special move is tried before the low-gauge check. If it fires,
					// actionState becomes 15, so the recharge below is skipped. The recharge runs
					// only when the move did not fire and the state is still 0 or 3. When mode2 is
					// neither 1 nor 3, no special move is possible and only the recharge can
					// happen.
					if (mode2 == 3) {
						// Move 15 is blocked while either bounce flag is set, and in mode 1 while
						// airborne2 is set. Nothing in this method clears those flags. The
						// spendGauge arguments repeat the gaugeMax row and column just checked.
						if (!bouncedRight && !bouncedLeft && extraOffset > gaugeMax[1][0]) {
							leftFighter.frameIndex = 0;
							actionState = 15;
							spendGauge(1, 0, false);
							if (facingLeft) {
								// The stored position depends on facingLeft: targetX when facing
								// left, targetX - 32 otherwise. Exactly one of the two bounce
								// flags is left set.
								hitCount = targetX;
								bouncedRight = true;
								bouncedLeft = false;
							} else {
								hitCount = targetX - 32;
								bouncedLeft = true;
								bouncedRight = false;
							}
						}
					} else if (mode2 == 1 && !airborne2 && extraOffset > gaugeMax[0][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(0, 0, false);
						airborne2 = true;
						// The facing is copied at launch, so later changes to facingLeft do not
						// alter bossFacesLeft or the bossX picked here.
						bossFacesLeft = facingLeft;
						if (bossFacesLeft) {
							bossX = targetX;
						} else {
							bossX = targetX - 20;
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				default:
					break;
			}
		} else if (Math.abs(playerX - targetX) > 80) {
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
				case 1:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 2:
				case 3:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 4:
					// fall through
				case 5:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 6:
					actionActive = true;
					actionState = 2;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
						break;
					}
					bonusTaken = false;
					moving = true;
					break;
				case 7:
					// fall through
				case 8:
					// fall through
				case 9:
					// fall through
				case 10:
					// fall through
				case 11:
					// fall through
				case 12:
					// fall through
				case 13:
					// fall through
				case 14:
					// fall through
				case 15:
					actionActive = true;
					actionState = 23;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					break;
				case 16:
					// fall through
				case 17:
					// fall through
				case 18:
					// fall through
				case 19:
					if (mode2 == 3) {
						if (!bouncedRight && !bouncedLeft && extraOffset > gaugeMax[1][0]) {
							leftFighter.frameIndex = 0;
							actionState = 15;
							spendGauge(1, 0, false);
							if (facingLeft) {
								hitCount = targetX;
								bouncedRight = true;
								bouncedLeft = false;
							} else {
								hitCount = targetX - 32;
								bouncedLeft = true;
								bouncedRight = false;
							}
						}
					} else if (mode2 == 1 && !airborne2 && extraOffset > gaugeMax[0][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(0, 0, false);
						airborne2 = true;
						bossFacesLeft = facingLeft;
						if (bossFacesLeft) {
							bossX = targetX;
						} else {
							bossX = targetX - 20;
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				default:
					break;
			}
		} else if (Math.abs(playerX - targetX) > 40) {
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
					// fall through
				case 1:
					// fall through
				case 2:
					// fall through
				case 3:
					// fall through
				case 4:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 5:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 6:
					// fall through
				case 7:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 8:
					// fall through
				case 9:
					// fall through
				case 10:
					actionActive = true;
					actionState = 6;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
						break;
					}
					bonusTaken = false;
					moving = true;
					break;
				case 11:
					// fall through
				case 12:
					// fall through
				case 13:
					if (mode2 == 3) {
						if (!bouncedRight && !bouncedLeft && extraOffset > gaugeMax[1][0]) {
							leftFighter.frameIndex = 0;
							actionState = 15;
							spendGauge(1, 0, false);
							if (facingLeft) {
								hitCount = targetX;
								bouncedRight = true;
								bouncedLeft = false;
							} else {
								hitCount = targetX - 32;
								bouncedLeft = true;
								bouncedRight = false;
							}
						}
					} else if (mode2 == 1 && !airborne2 && extraOffset > gaugeMax[0][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(0, 0, false);
						airborne2 = true;
						bossFacesLeft = facingLeft;
						if (bossFacesLeft) {
							bossX = targetX;
						} else {
							bossX = targetX - 20;
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				case 14:
					// fall through
				case 15:
					// fall through
				case 16:
					// This is parsed as (mode2 == 1 && ...) || (mode2 == 3 && ...). For any other
					// mode2 the test is false, and the move cannot start.
					if (mode2 == 1 && extraOffset > gaugeMax[0][1] || mode2 == 3 && extraOffset > gaugeMax[1][1]) {
						leftFighter.frameIndex = 0;
						actionState = 16;
						moving = false;
						bonusTaken = false;
						if (mode2 == 1) {
							spendGauge(0, 1, false);
						} else if (mode2 == 3) {
							spendGauge(1, 1, false);
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				case 17:
					// fall through
				case 18:
					// fall through
				case 19:
					// Move 17 is gated by column 2, which is 12 for mode 1 and 9 for mode 3. So
					// mode 3 can afford it with less gauge than move 16.
					if (mode2 == 1 && extraOffset > gaugeMax[0][2] || mode2 == 3 && extraOffset > gaugeMax[1][2]) {
						leftFighter.frameIndex = 0;
						actionState = 17;
						moving = false;
						bonusTaken = false;
						if (mode2 == 1) {
							spendGauge(0, 2, false);
						} else if (mode2 == 3) {
							spendGauge(1, 2, false);
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				default:
					break;
			}
		} else {
			roll = (rng.nextInt() >>> 1) % 20;
			switch (roll) {
				case 0:
					// fall through
				case 1:
					// fall through
				case 2:
					// fall through
				case 3:
					// fall through
				case 4:
					// fall through
				case 5:
					actionActive = true;
					actionState = 0;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					moving = false;
					bonusTaken = false;
					actionStarted = true;
					break;
				case 6:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = true;
						bonusTaken = false;
					} else {
						bonusTaken = true;
						moving = false;
					}
					actionStarted = true;
					break;
				case 7:
					// fall through
				case 8:
					actionActive = true;
					actionState = 3;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
					} else {
						bonusTaken = false;
						moving = true;
					}
					actionStarted = true;
					break;
				case 9:
					// fall through
				case 10:
					// fall through
				case 11:
					actionActive = true;
					actionState = 2;
					leftFighter.frameIndex = 0;
					frameCount = 0;
					if (facingLeft) {
						moving = false;
						bonusTaken = true;
						break;
					}
					bonusTaken = false;
					moving = true;
					break;
				case 12:
					// fall through
				case 13:
					if (mode2 == 3) {
						if (!bouncedRight && !bouncedLeft && extraOffset > gaugeMax[1][0]) {
							leftFighter.frameIndex = 0;
							actionState = 15;
							spendGauge(1, 0, false);
							if (facingLeft) {
								hitCount = targetX;
								bouncedRight = true;
								bouncedLeft = false;
							} else {
								hitCount = targetX - 32;
								bouncedLeft = true;
								bouncedRight = false;
							}
						}
					} else if (mode2 == 1 && !airborne2 && extraOffset > gaugeMax[0][0]) {
						leftFighter.frameIndex = 0;
						actionState = 15;
						spendGauge(0, 0, false);
						airborne2 = true;
						bossFacesLeft = facingLeft;
						if (bossFacesLeft) {
							bossX = targetX;
						} else {
							bossX = targetX - 20;
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				case 14:
					// fall through
				case 15:
					if (mode2 == 1 && extraOffset > gaugeMax[0][1] || mode2 == 3 && extraOffset > gaugeMax[1][1]) {
						leftFighter.frameIndex = 0;
						actionState = 16;
						moving = false;
						bonusTaken = false;
						if (mode2 == 1) {
							spendGauge(0, 1, false);
						} else if (mode2 == 3) {
							spendGauge(1, 1, false);
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				case 16:
					// fall through
				case 17:
					// fall through
				case 18:
					// fall through
				case 19:
					if (mode2 == 1 && extraOffset > gaugeMax[0][2] || mode2 == 3 && extraOffset > gaugeMax[1][2]) {
						leftFighter.frameIndex = 0;
						actionState = 17;
						moving = false;
						bonusTaken = false;
						if (mode2 == 1) {
							spendGauge(0, 2, false);
						} else if (mode2 == 3) {
							spendGauge(1, 2, false);
						}
					}
					// low gauge: switch to recharging
					if (extraOffset < 10 && (actionState == 0 || actionState == 3)) {
						actionActive = true;
						actionState = 23;
						leftFighter.frameIndex = 0;
						frameCount = 0;
						moving = false;
						bonusTaken = false;
					}
					break;
				default:
					break;
			}
		}
	}
}
