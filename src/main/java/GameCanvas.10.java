import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {
	int moveDelta = 8;
	int lastAction = -100;
	int leftFighterX;
	int rightPlayerX;
	int playerState;
	int rightPlayerState;
	boolean leftDownPressed;
	boolean movingRight;
	boolean leftUpPressed;
	boolean movingLeft;
	boolean facingRight = true;
	int hitRange;
	int mode;
	SpriteRenderer leftPlayer;
	SpriteRenderer rightPlayer;
	boolean hurtAnim;
	int hurtFrame;
	boolean blockAnim;
	int blockFrame;
	boolean rightHurt;
	boolean leftHurt;
	int bossHitCounter;
	boolean jumpInAnim;
	boolean bossFacingRight;
	boolean jumpAnimArea;
	int bossX;
	int jumpFrame;
	int groundY = 88;
	int hitEffect;

	// Resolves hits of the left fighter's current attack against the right player.
	private void handleMovement() {
		// An attack only connects while the left fighter faces the right player. Facing away skips
		// every case, including the boss checks under state 25.
		if (leftFighterX < rightPlayerX && facingRight || leftFighterX > rightPlayerX && !facingRight) {
			switch (playerState) {
				case 4:
					// The hit lands only on frame 1. State 7 is reassigned on every such tick, so
					// the right player's frame restarts at 0 each time.
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange && leftPlayer.frameIndex == 1) {
						// Right player states 11 and 12 take the blocked path instead. There the
						// state is left alone and the block animation starts only if it is not
						// already running. The attacker is still knocked back.
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							rightPlayer.frameIndex = 0;
							rightPlayerState = 7;
							triggerEffect(2, 0, false);
							if (!hurtAnim) {
								hurtAnim = true;
								hurtFrame = 0;
								hitEffect = 0;
							}
							// If the right player sits at x 160 and lastAction is -168, the
							// attacker moves back by moveDelta (8 px by default). The mirror rule
							// at x 16 with lastAction -8 moves it forward. Most branches below
							// repeat this pair.
							if (lastAction == -168 && rightPlayerX == 160) {
								leftFighterX -= moveDelta;
							}
							if (lastAction == -8 && rightPlayerX == 16) {
								leftFighterX += moveDelta;
							}
							// Knockback direction follows facing. The two flags are always set as
							// a pair, so only one of them stays true.
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 0;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
					}
					break;
				case 5:
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange && leftPlayer.frameIndex == 1) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							// The state 8 guard keeps a repeated tick from restarting the hurt
							// reaction, while the pushback below still runs.
							if (rightPlayerState != 8) {
								rightPlayer.frameIndex = 0;
								rightPlayerState = 8;
								triggerEffect(2, 0, false);
								if (!hurtAnim) {
									hurtAnim = true;
									hurtFrame = 0;
									hitEffect = 2;
								}
							}
							if (lastAction == -168 && rightPlayerX == 160) {
								leftFighterX -= moveDelta;
							}
							if (lastAction == -8 && rightPlayerX == 16) {
								leftFighterX += moveDelta;
							}
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 2;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
					}
					break;
				case 6:
				case 20:
				case 21:
					// The facing test repeats the outer check. Frames 3 to 5 are the active window
					// for all three states.
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange
							&& (leftPlayer.frameIndex == 3 || leftPlayer.frameIndex == 4 || leftPlayer.frameIndex == 5)
							&& (facingRight && leftFighterX < rightPlayerX || !facingRight && leftFighterX > rightPlayerX)) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							if (rightPlayerState != 13) {
								rightPlayer.frameIndex = 0;
								rightPlayerState = 13;
								triggerEffect(2, 0, false);
								if (!hurtAnim) {
									hurtAnim = true;
									hurtFrame = 0;
									hitEffect = 3;
								}
								if (lastAction == -168 && rightPlayerX == 160) {
									leftFighterX -= moveDelta;
								}
								if (lastAction == -8 && rightPlayerX == 16) {
									leftFighterX += moveDelta;
								}
								if (!facingRight) {
									movingLeft = true;
									movingRight = false;
									break;
								}
								movingRight = true;
								movingLeft = false;
							}
							// Once the right player is already in state 13, the tick ends here
							// with no pushback.
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 3;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
					}
					break;
				case 15:
					// A clean hit here starts no hurt animation and no pushback. Only the blocked
					// path below applies pushback and effect 4.
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange && leftPlayer.frameIndex > 0) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							if (rightPlayerState != 13) {
								rightPlayer.frameIndex = 0;
								rightPlayerState = 13;
								triggerEffect(2, 1, false);
								if (!facingRight) {
									movingLeft = true;
									movingRight = false;
									break;
								}
								movingRight = true;
								movingLeft = false;
							}
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 0;
							triggerEffect(4, 1, false);
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
					}
					break;
				case 16:
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange && leftPlayer.frameIndex > 1) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							if (rightPlayerState != 14) {
								rightPlayer.frameIndex = 0;
								rightPlayerState = 14;
								triggerEffect(2, 2, false);
								if (!facingRight) {
									movingLeft = true;
									movingRight = false;
									break;
								}
								movingRight = true;
								movingLeft = false;
							}
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 0;
							triggerEffect(4, 1, false);
						}
						// A blocked hit pushes only on frame 3. On frame 4 the left fighter's up
						// and down flags are cleared instead.
						if (leftPlayer.frameIndex == 3) {
							if (lastAction == -168 && rightPlayerX == 160) {
								leftFighterX -= moveDelta;
							}
							if (lastAction == -8 && rightPlayerX == 16) {
								leftFighterX += moveDelta;
							}
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (leftPlayer.frameIndex == 4) {
							leftUpPressed = false;
							leftDownPressed = false;
						}
					}
					break;
				case 17:
					if (Math.abs(leftFighterX - rightPlayerX) < hitRange && leftPlayer.frameIndex > 2) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							if (rightPlayerState != 14) {
								rightPlayer.frameIndex = 0;
								rightPlayerState = 14;
								triggerEffect(2, 3, false);
								if (!facingRight) {
									movingLeft = true;
									movingRight = false;
									break;
								}
								movingRight = true;
								movingLeft = false;
							}
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 0;
							triggerEffect(4, 3, false);
						}
						// Blocked pushback runs on frames 3 and 4. Frame 5 clears the up and down
						// flags.
						if (leftPlayer.frameIndex < 5) {
							if (lastAction == -168 && rightPlayerX == 160) {
								leftFighterX -= moveDelta;
							}
							if (lastAction == -8 && rightPlayerX == 16) {
								leftFighterX += moveDelta;
							}
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (leftPlayer.frameIndex == 5) {
							leftUpPressed = false;
							leftDownPressed = false;
						}
					}
					break;
				case 25:
					// State 25 works in stages of three frames (4-6, 7-9, 10-12, 13-15), each
					// reaching 35 px further. Only the first matching branch clears the flag and
					// zeroes bossHitCounter. For example, with leftHurt, stage 4-6 matches when
					// leftFighterX lies strictly between bossHitCounter-40 and bossHitCounter-10.
					// Stage 7-9 matches between bossHitCounter-75 and bossHitCounter-25.
					if (leftPlayer.frameIndex >= 4 && leftPlayer.frameIndex < 7 && leftHurt && bossHitCounter + 30 - 40 > leftFighterX
							&& bossHitCounter - 40 < leftFighterX) {
						leftHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 7 && leftPlayer.frameIndex < 10 && leftHurt && bossHitCounter + 50 - 40 - 35 > leftFighterX
							&& bossHitCounter - 40 - 35 < leftFighterX) {
						leftHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 10 && leftPlayer.frameIndex < 13 && leftHurt && bossHitCounter + 50 - 40 - 35 - 35 > leftFighterX
							&& bossHitCounter - 40 - 35 - 35 < leftFighterX) {
						leftHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 13 && leftPlayer.frameIndex < 16 && leftHurt && bossHitCounter + 50 - 40 - 35 - 35 - 35 > leftFighterX
							&& bossHitCounter - 40 - 35 - 35 - 35 < leftFighterX) {
						leftHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 4 && leftPlayer.frameIndex < 7 && rightHurt && bossHitCounter + 40 + 40 > leftFighterX
							&& bossHitCounter + 40 + 40 < leftFighterX + 30) {
						rightHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 7 && leftPlayer.frameIndex < 10 && rightHurt && bossHitCounter + 40 + 40 + 35 > leftFighterX
							&& bossHitCounter + 40 + 40 + 35 < leftFighterX + 50) {
						rightHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 10 && leftPlayer.frameIndex < 13 && rightHurt && bossHitCounter + 40 + 40 + 35 + 35 > leftFighterX
							&& bossHitCounter + 40 + 40 + 35 + 35 < leftFighterX + 50) {
						rightHurt = false;
						bossHitCounter = 0;
					} else if (leftPlayer.frameIndex >= 13 && leftPlayer.frameIndex < 16 && rightHurt && bossHitCounter + 40 + 40 + 35 + 35 + 35 > leftFighterX
							&& bossHitCounter + 40 + 40 + 35 + 35 + 35 < leftFighterX + 50) {
						rightHurt = false;
						bossHitCounter = 0;
					}
					if (jumpInAnim) {
						// The probe point is leftFighterX+61. With the boss facing left, at stage
						// 4-6 it must fall within bossX..bossX+30. At each later stage the box
						// shifts 35 px left and its right edge sits at +50. So stage 7-9 checks
						// bossX-35..bossX+15.
						if (leftPlayer.frameIndex >= 4 && leftPlayer.frameIndex < 7 && !bossFacingRight && bossX <= leftFighterX + 26 + 35
								&& bossX + 30 >= leftFighterX + 26 + 35) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 7 && leftPlayer.frameIndex < 10 && !bossFacingRight && bossX - 35 <= leftFighterX + 26 + 35
								&& bossX + 50 - 35 >= leftFighterX + 26 + 35) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 10 && leftPlayer.frameIndex < 13 && !bossFacingRight && bossX - 35 - 35 <= leftFighterX + 26 + 35
								&& bossX + 50 - 35 - 35 >= leftFighterX + 26 + 35) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 13 && leftPlayer.frameIndex < 16 && !bossFacingRight && bossX - 35 - 35 - 35 <= leftFighterX + 26 + 35
								&& bossX + 50 - 35 - 35 - 35 >= leftFighterX + 26 + 35) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 4 && leftPlayer.frameIndex < 7 && bossFacingRight && bossX + 35 + 35 >= leftFighterX
								&& bossX + 35 + 35 < leftFighterX + 30) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 7 && leftPlayer.frameIndex < 10 && bossFacingRight && bossX + 35 + 35 + 35 >= leftFighterX
								&& bossX + 35 + 35 + 35 < leftFighterX + 30) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 10 && leftPlayer.frameIndex < 13 && bossFacingRight && bossX + 35 + 35 + 35 + 35 >= leftFighterX
								&& bossX + 35 + 35 + 35 + 35 < leftFighterX + 30) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						} else if (leftPlayer.frameIndex >= 13 && leftPlayer.frameIndex < 16 && bossFacingRight && bossX + 35 + 35 + 35 + 35 + 35 >= leftFighterX
								&& bossX + 35 + 35 + 35 + 35 + 35 < leftFighterX + 30) {
							jumpFrame = 0;
							jumpInAnim = false;
							jumpAnimArea = false;
						}
					}
					// Direct hits here land only on the first frame of each stage, reaching 40,
					// 75, 110 and 145 px. hitRange is not used in this case.
					if (leftPlayer.frameIndex == 4 && Math.abs(leftFighterX - rightPlayerX) < 40) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							rightPlayer.frameIndex = 0;
							rightPlayerState = 14;
							triggerEffect(2, 2, false);
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 3;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
						break;
					}
					if (leftPlayer.frameIndex == 7 && Math.abs(leftFighterX - rightPlayerX) < 75) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							rightPlayer.frameIndex = 0;
							rightPlayerState = 14;
							triggerEffect(2, 2, false);
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 3;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
						break;
					}
					if (leftPlayer.frameIndex == 10 && Math.abs(leftFighterX - rightPlayerX) < 110) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							rightPlayer.frameIndex = 0;
							rightPlayerState = 14;
							triggerEffect(2, 2, false);
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 3;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
						break;
					}
					if (leftPlayer.frameIndex == 13 && Math.abs(leftFighterX - rightPlayerX) < 145) {
						if (rightPlayerState != 11 && rightPlayerState != 12) {
							rightPlayer.frameIndex = 0;
							rightPlayerState = 14;
							triggerEffect(2, 2, false);
							if (!facingRight) {
								movingLeft = true;
								movingRight = false;
								break;
							}
							movingRight = true;
							movingLeft = false;
							break;
						}
						if (!blockAnim) {
							blockAnim = true;
							blockFrame = 0;
							hitEffect = 3;
						}
						if (lastAction == -168 && rightPlayerX == 160) {
							leftFighterX -= moveDelta;
						}
						if (lastAction == -8 && rightPlayerX == 16) {
							leftFighterX += moveDelta;
						}
						if (!facingRight) {
							movingLeft = true;
							movingRight = false;
							break;
						}
						movingRight = true;
						movingLeft = false;
					}
					break;
				default:
					break;
			}
		}
	}
}
