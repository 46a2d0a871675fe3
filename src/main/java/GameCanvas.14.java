import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable
{

	static final int SPRITE_OFFSET = 53;

	public int gameState = -1;

	public int leftPlayer ;

	public int mode2 ;

	int playerX ;

	int playerY = 198;

	int playerStep ;

	int targetX ;

	int opponentY = 198;

	int opponentStep ;

	int mode ;

	int actionState ;

	boolean movingLeft ;

	boolean moving ;

	boolean movingRight ;

	boolean bonusTaken ;

	boolean facingRight = true;

	boolean facingLeft ;

	int counter ;

	SpriteRenderer player ;

	SpriteRenderer leftFighter ;

	boolean gameOver ;

	int hitFrame ;

	int attackFrame ;

	int energy ;

	int flashCount ;

	int[] bounceOffsets = {-8, -16, -20, -16, -8, -3};

	/**
	 * Only modes 16 and 25 draw anything here.
	 */
	private void drawPlayer()
	{
		if (mode == 16) {
			if (facingRight) {
				// Frames 4 to 7 repeat 0 to 3. The x term comes to playerX - 4 here (53 - 32 - 25)
				// and playerX - 28 in the other branch (-53 + 32 - 7); 53 equals SPRITE_OFFSET. A
				// frameIndex outside 0..7 draws nothing.
				if (player.frameIndex == 0)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 1)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 2)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 3)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
				else if (player.frameIndex == 4)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 5)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 6)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 7)
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
			}
			else {
				if (player.frameIndex == 0)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 1)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 2)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 3)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
				else if (player.frameIndex == 4)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
				else if (player.frameIndex == 5)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
				else if (player.frameIndex == 6)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
				else if (player.frameIndex == 7)
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
			}
		} else if (mode == 25) {
			// attackFrame picks one of four frames by its value mod 4. Each frame is drawn twice,
			// once with each draw helper, at the x positions the two facings use in mode 16.
			// Values above 17 draw nothing, and updatePlayerState keeps attackFrame within 0..14.
			switch (attackFrame) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 69, 0, 189, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 69, 0, 189, player.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 62, 29, 55, 111, 203, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 62, 29, 55, 111, 203, player.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 68, 33, 66, 75, 192, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 68, 33, 66, 75, 192, player.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(playerX - 53 + 32 - 7, playerY - 70, 36, 69, 35, 189, player.image);
					drawImageRightAligned(playerX + (53 - 32) - 25, playerY - 70, 36, 69, 35, 189, player.image);
					break;
			}
		}
	}

	private void drawOpponent()
	{
		if (actionState == 16) {
			// facingLeft takes the drawImageRightAligned branch that the player takes for
			// facingRight.
			if (facingLeft) {
				if (leftFighter.frameIndex == 0)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 1)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 2)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 3)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 4)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 5)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 6)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 7)
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
			}
			else {
				if (leftFighter.frameIndex == 0)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 1)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 2)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 3)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 4)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
				else if (leftFighter.frameIndex == 5)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
				else if (leftFighter.frameIndex == 6)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
				else if (leftFighter.frameIndex == 7)
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
			}
		} else if (actionState == 25) {
			// energy is the opponent's frame counter here, as attackFrame is for the player;
			// updateOpponentState advances it in actionState 25.
			switch (energy) {
				case 0:
				case 4:
				case 8:
				case 12:
				case 16:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 69, 0, 189, leftFighter.image);
					break;
				case 1:
				case 5:
				case 9:
				case 13:
				case 17:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 62, 29, 55, 111, 203, leftFighter.image);
					break;
				case 2:
				case 6:
				case 10:
				case 14:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 68, 33, 66, 75, 192, leftFighter.image);
					break;
				case 3:
				case 7:
				case 11:
				case 15:
					drawImageOffset(targetX - 53 + 32 - 7, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
					drawImageRightAligned(targetX + (53 - 32) - 25, opponentY - 70, 36, 69, 35, 189, leftFighter.image);
					break;
			}
		}
	}

	private void updatePlayerState()
	{
		switch (mode) {
			// Modes 0, 1, 11 and 12 clear both movement flags on every call; the other modes clear
			// them at a set frame or when the move ends.
			case 0:
				movingLeft = false;
				movingRight = false;
				break;
			case 1:
				movingLeft = false;
				movingRight = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				// Passing actionCount - 2 means the last frame has been reached (with actionCount
				// 8, at frameIndex 7). The move then rewinds to frame 0 and returns to mode 0.
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
					movingRight = false;
					movingLeft = false;
				}
				break;
			case 4:
			case 7:
			case 8:
			case 15:
			case 17:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 5:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					// Flags.flagDo decides whether this move ends in mode 1 or mode 0.
					if (Flags.flagDo)
						mode = 1;
					else
						mode = 0;
				}
				break;
			case 10:
			case 14:
				// After frame 4 the movement flags are cleared while the rest of the animation
				// plays out.
				if (player.frameIndex > 4) {
					movingLeft = false;
					movingRight = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 11:
				movingLeft = false;
				movingRight = false;
				break;
			case 12:
				movingLeft = false;
				movingRight = false;
				break;
			case 13:
				if (player.frameIndex > 2) {
					movingLeft = false;
					movingRight = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 16:
				// The early stop applies only when leftPlayer is 0; otherwise movement continues
				// until the move ends.
				if (leftPlayer == 0 && player.frameIndex > 4) {
					movingLeft = false;
					movingRight = false;
				}
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					mode = 0;
				}
				break;
			case 22:
			case 24:
				if (player.frameIndex > player.actionCount - 2) {
					player.frameIndex = 0;
					// The animation always rewinds, but mode stays 22 or 24 while mode2 is not 0
					// or actionState is 15, so the move loops.
					if (mode2 == 0 && actionState != 15)
						mode = 0;
					movingLeft = false;
					movingRight = false;
				}
				break;
			// Mode 25 has two drivers. With leftPlayer 1 it is timed by attackFrame alone and ends
			// once that passes 14, so it lasts 15 calls whatever frameIndex does. Otherwise it
			// follows frameIndex.
			case 25:
				if (leftPlayer == 1) {
					attackFrame++;
					if (attackFrame > 14) {
						attackFrame = 0;
						player.frameIndex = 0;
						mode = 0;
						movingRight = false;
						movingLeft = false;
					}
				} else {
					// During frames 11 to 16 the push runs against the facing: facing right sets
					// movingLeft, facing left sets movingRight. Every other frame clears both.
					if (leftPlayer == 0 && player.frameIndex > 10 && player.frameIndex < 17) {
						if (facingRight) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					} else {
						movingRight = false;
						movingLeft = false;
					}
					if (player.frameIndex > player.actionCount - 2) {
						player.frameIndex = 0;
						mode = 0;
						movingRight = false;
						movingLeft = false;
					}
				}
				break;
			case 26:
				if (player.frameIndex > 5) {
					movingRight = false;
					movingLeft = false;
				}
				System.out.println("playeractstate=26-------------------------");
				// frameIndex is not rewound here, so gameState 6 is set again on every later call
				// while mode stays 26.
				if (player.frameIndex > player.actionCount - 2) {
					gameState = 6;
				}
				break;
		}
	}

	/**
	 * Mirrors updatePlayerState: actionState, leftFighter, energy, moving and bonusTaken take the
	 * places of mode, player, attackFrame, movingLeft and movingRight, and leftPlayer and mode2
	 * swap roles.
	 */
	private void updateOpponentState()
	{
		switch (actionState) {
			case 0:
				moving = false;
				bonusTaken = false;
				break;
			case 1:
				moving = false;
				bonusTaken = false;
				break;
			case 2:
			case 6:
			case 18:
			case 19:
			case 20:
			case 21:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
					bonusTaken = false;
					moving = false;
				}
				break;
			case 4:
			case 7:
			case 8:
			case 15:
			case 17:
			// actionState 23 ends like the others in this group; updatePlayerState has no case 23,
			// so mode 23 is never reset there.
			case 23:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 5:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					if (Flags.flagDo)
						actionState = 1;
					else
						actionState = 0;
				}
				break;
			case 10:
			case 14:
				if (leftFighter.frameIndex > 4) {
					moving = false;
					bonusTaken = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 11:
				moving = false;
				bonusTaken = false;
				break;
			case 12:
				moving = false;
				bonusTaken = false;
				break;
			case 13:
				if (leftFighter.frameIndex > 2) {
					moving = false;
					bonusTaken = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
				}
				break;
			case 16:
				if (mode2 == 0 && leftFighter.frameIndex > 4) {
					moving = false;
					bonusTaken = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					actionState = 0;
					moving = false;
					bonusTaken = false;
				}
				break;
			case 22:
			case 24:
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					leftFighter.frameIndex = 0;
					// Returns to actionState 0 only while leftPlayer is 0 and mode is not 15;
					// otherwise the animation loops.
					if (leftPlayer == 0 && mode != 15)
						actionState = 0;
					moving = false;
					bonusTaken = false;
				}
				break;
			case 25:
				if (mode2 == 1) {
					energy++;
					if (energy > 14) {
						energy = 0;
						leftFighter.frameIndex = 0;
						actionState = 0;
						bonusTaken = false;
						moving = false;
					}
				} else {
					if (mode2 == 0 && leftFighter.frameIndex > 10 && leftFighter.frameIndex < 17) {
						if (facingLeft) {
							moving = true;
							bonusTaken = false;
						} else {
							bonusTaken = true;
							moving = false;
						}
					} else {
						bonusTaken = false;
						moving = false;
					}
					if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
						leftFighter.frameIndex = 0;
						actionState = 0;
						bonusTaken = false;
						moving = false;
					}
				}
				break;
			case 26:
				if (leftFighter.frameIndex > 5) {
					bonusTaken = false;
					moving = false;
				}
				if (leftFighter.frameIndex > leftFighter.actionCount - 2) {
					// Unlike the player's mode 26, frameIndex is held at 7, and gameState 6 is set
					// only when mode is 0.
					leftFighter.frameIndex = 7;
					if (mode == 0)
						gameState = 6;
				}
				break;
		}
	}


}
