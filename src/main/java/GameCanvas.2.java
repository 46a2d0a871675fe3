import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
   Graphics screenGraphics;
   static final int KEY_RIGHT_SOFT = -7;
   static final int MODE_RESTART = 49;
   static final int MODE_EXIT = 50;
   public int gameState = -1;
   public long startTime;
   public long elapsedSeconds;
   public boolean demoMode;

   public int menuChoice;
   public int leftPlayer;
   public int mode2;
   int playerX;
   int playerY = 198;
   int targetX;
   int opponentY = 198;
   int mode;
   int actionState;
   boolean moving;
   boolean facingRight = true;
   boolean facingLeft;
   int counter;
   int extraOffset;
   boolean busy;
   boolean isPlayer2Active;
   int pauseTimer;
   int leftWins;
   int rightWins;
   SpriteRenderer player;
   SpriteRenderer leftFighter;
   boolean active;
   boolean confirmed;
   boolean needsRedraw;
   Image splashImageA;
   Image splashImageB;
   int splashTimer;
   Image frameImage1;
   Image frameImage2;
   Image frameImage3;
   Image frameImage4;
   Image tileSheet;
   int animFrame;
   int animFrames;
   int hitCounter;
   int slideOffset;
   int countdownA = -208;
   int countdownB = -208;
   int countdownC = -208;
   int countdownD = -208;
   Image arrowImage;
   Image cursorImage;
   Image hintImage;
   Image selectImage;
   Image altSelectImage;
   boolean gameOver;
   Image smallIcon;
   Image dotImage;
   int dotFrame;
   int fadeStep;
   Image okImage;
   Image characterImage;
   Image characterImage2;
   Image tileImage;
   Image characterImage3;
   Image backImage;
   Image flashImage;
   Image buttonImageA;
   Image buttonImageB;
   Image buttonImageC;
   Image buttonImageD;
   boolean actionStarted2;
   int rightTimer;
   int offset;
   int hitCount;
   boolean airborne;
   int bridgeX;
   int energy;
   int delay;
   int blinkA;
   int blinkB;
   int animA;
   int animB;
   int flashCount;
   int frame;
   boolean alive = true;
   int actionKind;
   boolean drawnShadowFlag;
   int[] hitOffsetX = new int[]{0, -3, -4};

   int[] bounceOffsets = new int[]{-8, -16, -20, -16, -8, -3};

   // Shows the end of a round, then after a pause starts the next round or leaves the match.
   private void updateRoundEnd() {
      drawShadows();
      this.pauseTimer++;
      if (!this.demoMode) {
         if (this.pauseTimer < 2) {
            this.fillColorRect(0, 0, 176, 208, 16711680);
         } else if (this.pauseTimer == 11) {
            this.fillColorRect(0, 0, 176, 208, 16711680);
         }

         this.drawImageOffset(70, 95, 18, 17, 0, 0, this.okImage);
         if (this.pauseTimer > 10) {
            this.drawImageOffset(88, 95, 18, 17, 17, 0, this.okImage);
         }
      }

      if (this.demoMode) {
         if (this.busy) {
            this.mode = 0;
            this.player.frameIndex = 0;
         }

         if (this.isPlayer2Active) {
            this.actionState = 0;
            this.leftFighter.frameIndex = 0;
         }
      } else {
         if (this.busy) {
            this.mode = 26;
            this.player.frameIndex = 7;
         }

         if (this.isPlayer2Active) {
            this.actionState = 26;
            this.leftFighter.frameIndex = 7;
         }
      }

      if (this.leftPlayer == 1) {
         this.drawRightCharacter();
      }

      this.drawTargets();
      if (this.pauseTimer > 20 && this.isPlayer2Active) {
         switch(this.leftPlayer) {
         case 0:
            if (this.facingRight) {
               this.drawImageOffset(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.characterImage);
            } else {
               this.drawImageRightAligned(this.playerX - 18, this.playerY - 48, 36, 48, 0, 0, this.characterImage);
            }
            break;
         case 1:
            if (this.facingRight) {
               this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
               this.drawImageOffset(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.characterImage2);
            } else {
               this.drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 74, 0, 0, this.characterImage2);
               this.drawImageRightAligned(this.playerX - 27, this.playerY - 74, 55, 37, 55, 0, this.characterImage2);
            }
            break;
         case 2:
            if (this.facingRight) {
               this.drawImageOffset(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.tileImage);
               this.drawImageOffset(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.tileImage);
            } else {
               this.drawImageRightAligned(this.playerX - 25, this.playerY - 30, 50, 30, 0, 30, this.tileImage);
               this.drawImageRightAligned(this.playerX - 25, this.playerY - 30 - 30, 50, 30, 50, 30, this.tileImage);
            }
            break;
         case 3:
            if (this.facingRight) {
               this.drawImageOffset(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.characterImage3);
            } else {
               this.drawImageRightAligned(this.playerX - 18, this.playerY - 54, 37, 54, 37, 0, this.characterImage3);
            }
         }
      } else {
         this.player.draw(0, this.mode, this.playerX, this.playerY, this.screenGraphics, this.facingRight);
      }

      if (this.leftPlayer == 1) {
         this.drawPlayer();
      }

      if (this.mode2 == 1) {
         this.drawLeftCharacter();
      }

      if (this.pauseTimer > 20 && this.busy) {
         switch(this.mode2) {
         case 0:
            if (this.facingLeft) {
               this.drawImageOffset(this.targetX - 18, this.opponentY - 48, 36, 48, 0, 0, this.characterImage);
            } else {
               this.drawImageRightAligned(this.targetX - 18, this.opponentY - 48, 36, 48, 0, 0, this.characterImage);
            }
            break;
         case 1:
            if (this.facingLeft) {
               this.drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
               this.drawImageOffset(this.targetX - 27, this.opponentY - 74, 55, 37, 55, 0, this.characterImage2);
            } else {
               this.drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 74, 0, 0, this.characterImage2);
               this.drawImageRightAligned(this.targetX - 27, this.opponentY - 74, 55, 37, 55, 0, this.characterImage2);
            }
            break;
         case 2:
            if (this.facingLeft) {
               this.drawImageOffset(this.targetX - 25, this.opponentY - 30, 50, 30, 0, 30, this.tileImage);
               this.drawImageOffset(this.targetX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.tileImage);
            } else {
               this.drawImageRightAligned(this.targetX - 25, this.opponentY - 30, 50, 30, 0, 30, this.tileImage);
               this.drawImageRightAligned(this.targetX - 25, this.opponentY - 30 - 30, 50, 30, 50, 30, this.tileImage);
            }
            break;
         case 3:
            if (this.facingLeft) {
               this.drawImageOffset(this.targetX - 18, this.opponentY - 54, 37, 54, 37, 0, this.characterImage3);
            } else {
               this.drawImageRightAligned(this.targetX - 18, this.opponentY - 54, 37, 54, 37, 0, this.characterImage3);
            }
         }
      } else {
         this.leftFighter.draw(0, this.actionState, this.targetX, this.opponentY, this.screenGraphics, this.facingLeft);
      }

      if (this.mode2 == 1) {
         this.drawOpponent();
      }

      this.drawHud();
      this.drawCountdown((int)this.elapsedSeconds);
      if (this.pauseTimer > 30) {
         switch(this.menuChoice) {
         case '\u0001':
            if (this.frame == 2) {
               this.releaseGameImages();
               this.player.image = null;
               this.leftFighter.image = null;
               this.loadBigHeadImages();
               this.loadMenuImages();
               this.countdownA = 0;
               if (this.leftWins >= 2) {
                  this.delay = 1;
               } else {
                  this.delay = 2;
               }

               this.gameState = 9;
            } else if (this.frame >= 2 || this.leftWins < 2) {
               ++this.frame;
               this.gameState = 2;
               this.pauseTimer = 0;
               this.resetRound();
               this.player.frameIndex = 0;
               this.leftFighter.frameIndex = 0;
               this.alive = true;
            } else {
               this.delay = 1;
               this.gameState = 9;
               this.releaseGameImages();
               this.player.image = null;
               this.leftFighter.image = null;
               this.loadBigHeadImages();
               this.loadMenuImages();
               this.countdownA = 0;
            }
            break;
         case '\u0002':
            if (this.frame == 2) {
               this.gameState = 4;
               this.leftWins = 0;
               this.rightWins = 0;
            } else {
               ++this.frame;
               this.gameState = 2;
               this.pauseTimer = 0;
               this.resetRound();
               this.player.frameIndex = 0;
               this.leftFighter.frameIndex = 0;
               this.alive = true;
            }
         }
      }

   }

   private void updateTransitionOut() {
      this.fadeStep += 8;
      if (this.fadeStep > 10 && this.fadeStep < 20) {
         this.releaseGameImages();
      }

      if (this.fadeStep > 30 && this.fadeStep < 40) {
         this.player.image = null;
         this.leftFighter.image = null;
      }

      if (this.fadeStep > 50 && this.fadeStep < 60) {
         ;
      }

      if (this.fadeStep > 70 && this.fadeStep < 80) {
         this.loadBigHeadImages();
      }

      if (this.fadeStep > 80 && this.fadeStep < 90) {
         this.loadMenuImages();
         this.slideOffset = 0;
         this.countdownA = -208;
         this.countdownB = -208;
         this.countdownC = -208;
         this.countdownD = -208;
         this.hitCounter = 0;
      }

      if (this.fadeStep > 100) {
         this.fadeStep = 100;
      }

      this.drawLoading(this.screenGraphics);
      if (this.fadeStep == 100) {
         this.gameState = 1;
         this.fadeStep = 0;
         if (this.menuChoice == 2) {
            this.hitCounter = 2;
            this.countdownB = 0;
            this.slideOffset = -176;
            this.leftPlayer = 0;
            this.mode2 = 0;
         }
      }

   }

   private void updateCutscene() {
      this.fadeStep += 8;
      if (this.fadeStep > 10 && this.fadeStep < 20) {
         this.releaseLogoImages();
      }

      if (this.fadeStep > 30 && this.fadeStep < 40) {
         this.releaseMenuImages();
      }

      if (this.fadeStep > 50 && this.fadeStep < 60) {
         this.releaseBigHeadImages();
      }

      if (this.fadeStep > 70 && this.fadeStep < 80) {
         this.loadGameImages();
      }

      if (this.fadeStep > 80 && this.fadeStep < 90) {
         this.initGame();
      }

      if (this.fadeStep > 100) {
         this.fadeStep = 100;
      }

      this.drawLoading(this.screenGraphics);
      if (this.fadeStep == 100) {
         this.gameState = 10;
         this.fadeStep = 0;
      }

   }

   private void drawLoading(Graphics graphics) {
      this.fillColorRect(0, 0, 176, 208, 0);
      this.fillColorRect(38, 149, 100, 1, 21670);
      this.fillColorRect(38, 147, this.fadeStep, 2, 6737151);
      graphics.setClip(0, 0, 176, 208);
      graphics.drawString("读取中... " + this.fadeStep + " %", 40, 160, 0);
   }

   private void updateSplash() {
      this.fillColorRect(0, 0, 176, 208, 16777215);
      ++this.splashTimer;
      this.drawImageOffset(0, 0, 176, 208, 0, 0, this.splashImageB);
      if (this.splashTimer > 19) {
         this.gameState = 0;
         this.splashImageB = null;
         this.splashImageA = null;
      }

   }

   private void drawPanelSlide() {
      this.drawImageOffset(176 + this.slideOffset, this.countdownA + 20, 52, 60, 0, 0, this.frameImage1);
      switch(this.mode2) {
      case 1:
         this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage2);
         break;
      case 2:
         this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage3);
         break;
      case 3:
         this.drawImageOffset(176 + this.slideOffset + 124, this.countdownA + 148 - 20, 52, 60, 0, 0, this.frameImage4);
      }

      this.drawImageOffset(176 + this.slideOffset + 75, this.countdownA + 85, 26, 37, 26 * this.dotFrame, 0, this.dotImage);
      this.drawImageOffset(176 + this.slideOffset + 78, this.countdownA + 94 + 10, 20, 19, 0, 0, this.smallIcon);
      ++this.dotFrame;
      if (this.dotFrame > 2) {
         this.dotFrame = 0;
      }

      this.drawWrappedText(this.screenGraphics, this.hintTexts[(this.mode2 - 1) * 6 + this.delay * 2], 176 + this.slideOffset + 52 + 10, this.countdownA + 10, 100, 80, 100, 16776960);
      this.drawWrappedText(this.screenGraphics, this.hintTexts[(this.mode2 - 1) * 6 + 1 + this.delay * 2], 176 + this.slideOffset + 10, this.countdownA + 123, 100, 80, 100, 16776960);
   }

   private void drawSelectedText(String[] texts, int index, int x, int y) {
      Font font = Font.getFont(64, 0, 8);
      this.screenGraphics.setFont(font);
      int height = font.getHeight();
      int charWidth = font.stringWidth("选");
      this.screenGraphics.setColor(255, 255, 0);
      this.screenGraphics.setClip(x, y + (60 - height * 3) / 2, (124 / charWidth - 1) * charWidth, height * 3);
      this.screenGraphics.drawString(texts[index], x, y + (60 - height * 3) / 2, 0);
      this.screenGraphics.drawString(texts[index], x - (124 / charWidth - 1) * charWidth, y + (60 - height * 3) / 2 + height, 0);
      this.screenGraphics.drawString(texts[index], x - (124 / charWidth - 1) * charWidth * 2, y + (60 - height * 3) / 2 + height * 2, 0);
   }

   // Draws text wrapped to maxLineWidth; a '_' in the text forces a line break.
   public void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height, int maxLineWidth, int color) {
      String separator = "_";
      graphics.setClip(x, y, width, height);
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(color);
      int lineHeight = graphics.getFont().getHeight() + 5;
      int lineStart = 0;
      int startColumn = 0;
      int charCount = 0;
      int lineCount = 0;

      for(int i = 0; i < text.length(); ++i) {
         ++charCount;
         if (graphics.getFont().substringWidth(text, lineStart, charCount) > maxLineWidth - 8 || text.substring(i, i + 1).equals(separator) || i >= text.length() - 1) {
            ++lineCount;
            int endIndex;
            if (i >= text.length() - 1) {
               endIndex = i + 1;
            } else {
               endIndex = i;
            }

            graphics.drawString(text.substring(lineStart, endIndex), x, y + lineHeight * lineCount, 4 | 64);
            if (text.substring(i, i + 1).equals(separator)) {
               lineStart = i + 1;
            } else {
               lineStart = i;
            }

            charCount = 0;
         }
      }

   }

   private void drawMenuScreen() {
      this.drawImageOffset(176 + this.slideOffset + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageA);
      this.drawImageOffset(176 + this.slideOffset + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageB);
      this.drawImageOffset(176 + this.slideOffset + 30 + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageC);
      this.drawImageOffset(176 + this.slideOffset + 30 + 30 + 30 + 30, this.countdownB + 60, 20, 24, 0, 0, this.buttonImageD);
      if (!this.gameOver) {
         ++this.blinkA;
         if (this.blinkA > 1) {
            this.blinkA = 0;
         }
      } else {
         this.blinkA = 1;
      }

      this.drawImageOffset(176 + this.slideOffset + 30 + 30 * this.leftPlayer - 3, this.countdownB + 60 - 3, 26, 29, 0, 0, this.blinkA == 0 ? this.altSelectImage : this.selectImage);
      if (this.gameOver) {
         ++this.blinkB;
         if (this.blinkB > 1) {
            this.blinkB = 0;
         }

         this.drawImageOffset(176 + this.slideOffset + 30 + 30 * this.mode2 - 3, this.countdownB + 60 - 3, 26, 29, 0, 0, this.blinkB == 0 ? this.hintImage : this.cursorImage);
      }

      ++this.dotFrame;
      if (this.dotFrame > 2) {
         this.dotFrame = 0;
      }

      this.drawImageOffset(176 + this.slideOffset + 75, this.countdownB + 85 + 50, 26, 37, 26 * this.dotFrame, 0, this.dotImage);
      this.drawImageOffset(176 + this.slideOffset + 78, this.countdownB + 94 + 10 + 50, 20, 19, 0, 0, this.smallIcon);
      switch(this.leftPlayer) {
      case 0:
         this.drawImageOffset(176 + this.slideOffset + 30, 140, 36, 48, this.animA * 36, 0, this.characterImage);
         ++this.animA;
         if (this.animA > 1) {
            this.animA = 0;
         }
         break;
      case 1:
         this.drawImageOffset(176 + this.slideOffset + 20, 120, 55, 74, 0, 0, this.characterImage2);
         this.drawImageOffset(176 + this.slideOffset + 20, 120, 55, 37, 55, this.animA * 37, this.characterImage2);
         ++this.animA;
         if (this.animA > 2) {
            this.animA = 0;
         }
         break;
      case 2:
         if (this.animA == 2) {
            this.drawImageOffset(176 + this.slideOffset + 20, 130, 50, 30, 0, 0, this.tileImage);
         }

         this.drawImageOffset(176 + this.slideOffset + 20, 160, 50, 30, 0, 30, this.tileImage);
         this.drawImageOffset(176 + this.slideOffset + 20, 130, 50, 30, 50, this.animA * 30, this.tileImage);
         ++this.animA;
         if (this.animA > 2) {
            this.animA = 0;
         }
         break;
      case 3:
         this.drawImageOffset(176 + this.slideOffset + 20, 135, 37, 54, this.animA * 37, 0, this.characterImage3);
         ++this.animA;
         if (this.animA > 1) {
            this.animA = 0;
         }
      }

      if (this.gameOver) {
         switch(this.mode2) {
         case 0:
            this.drawImageOffset(176 + this.slideOffset + 30 + 90, 140, 36, 48, this.animB * 36, 0, this.characterImage);
            ++this.animB;
            if (this.animB > 1) {
               this.animB = 0;
            }
            break;
         case 1:
            this.drawImageOffset(176 + this.slideOffset + 20 + 90, 120, 55, 74, 0, 0, this.characterImage2);
            this.drawImageOffset(176 + this.slideOffset + 20 + 90, 120, 55, 37, 55, this.animB * 37, this.characterImage2);
            ++this.animB;
            if (this.animB > 2) {
               this.animB = 0;
            }
            break;
         case 2:
            if (this.animB == 2) {
               this.drawImageOffset(176 + this.slideOffset + 20 + 90, 130, 50, 30, 0, 0, this.tileImage);
            }

            this.drawImageOffset(176 + this.slideOffset + 20 + 90, 160, 50, 30, 0, 30, this.tileImage);
            this.drawImageOffset(176 + this.slideOffset + 20 + 90, 130, 50, 30, 50, this.animB * 30, this.tileImage);
            ++this.animB;
            if (this.animB > 2) {
               this.animB = 0;
            }
            break;
         case 3:
            this.drawImageOffset(176 + this.slideOffset + 20 + 90, 135, 37, 54, this.animB * 37, 0, this.characterImage3);
            ++this.animB;
            if (this.animB > 1) {
               this.animB = 0;
            }
         }
      }

   }

   private void drawHelpPanel() {
      this.screenGraphics.setColor(205, 225, 100);
      this.screenGraphics.setClip(176 + this.slideOffset, 50 + this.countdownC, 176, 3);
      this.screenGraphics.fillRect(176 + this.slideOffset, 50 + this.countdownC, 176, 3);
      this.screenGraphics.setColor(255);
      this.screenGraphics.drawString("帮助", 50, 100, 0);
      this.drawImageOffset(176 + this.slideOffset, 0 + this.countdownC, 20, 24, 0, 0, this.buttonImageA);
   }

   private void drawHelpBar() {
      this.screenGraphics.setColor(205, 125, 255);
      this.screenGraphics.setClip(176 + this.slideOffset, 50 + this.countdownD, 176, 3);
      this.screenGraphics.fillRect(176 + this.slideOffset, 50 + this.countdownD, 176, 3);
      this.drawImageOffset(176 + this.slideOffset, 0 + this.countdownD, 20, 24, 0, 0, this.buttonImageA);
   }

   private void drawIntroWipe() {
      this.fillColorRect(0, 0, 176, 208, 0);
      if (this.animFrames > 28 && this.animFrames < 49) {
         this.drawWipeIcons();
         this.drawCharacter(3);
         this.drawCharacter(4);
      } else if (this.animFrames > 3 && this.animFrames < 25) {
         this.drawWipeIcons();
         this.drawCharacter(1);
         this.drawCharacter(2);
      }

      switch(this.animFrames) {
      case 0:
         this.fillColorRect(0, 20, 11, 4, 16777215);
         this.fillColorRect(165, 196, 11, 4, 16777215);
         break;
      case 1:
         this.fillColorRect(0, 20, 44, 16, 16777215);
         this.fillColorRect(132, 184, 44, 16, 16777215);
         break;
      case 2:
         this.fillColorRect(0, 20, 88, 32, 16777215);
         this.fillColorRect(88, 168, 88, 32, 16777215);
         break;
      case 3:
         this.fillColorRect(0, 20, 132, 48, 16777215);
         this.fillColorRect(44, 152, 132, 48, 16777215);
         break;
      case 4:
         this.fillColorRect(0, 20, 176, 64, 16777215);
         this.fillColorRect(0, 136, 176, 64, 16777215);
         break;
      case 5:
      case 30:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 16777215, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 16777215, 10);
         break;
      case 6:
      case 31:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 14145495, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 14145495, 10);
         break;
      default:
         break;
      case 20:
      case 45:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 8553090, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 8553090, 10);
         break;
      case 21:
      case 46:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 5263440, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 5263440, 10);
         break;
      case 22:
      case 47:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 2631720, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 2631720, 10);
         break;
      case 23:
      case 48:
         this.screenGraphics.setClip(0, 20, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 20, 176, 64, 0, 10);
         this.screenGraphics.setClip(0, 136, 176, 64);
         this.fillPatternRows(this.screenGraphics, 0, 136, 176, 64, 0, 10);
         break;
      case 24:
      case 49:
      case 50:
         this.fillColorRect(0, 20, 176, 64, 0);
         this.fillColorRect(0, 136, 176, 64, 0);
         break;
      case 25:
         this.fillColorRect(165, 20, 11, 4, 16777215);
         this.fillColorRect(0, 196, 11, 4, 16777215);
         break;
      case 26:
         this.fillColorRect(0, 184, 44, 16, 16777215);
         this.fillColorRect(132, 20, 44, 16, 16777215);
         break;
      case 27:
         this.fillColorRect(0, 168, 88, 32, 16777215);
         this.fillColorRect(88, 20, 88, 32, 16777215);
         break;
      case 28:
         this.fillColorRect(0, 152, 132, 48, 16777215);
         this.fillColorRect(44, 20, 132, 48, 16777215);
         break;
      case 29:
         this.fillColorRect(0, 136, 176, 64, 16777215);
         this.fillColorRect(0, 20, 176, 64, 16777215);
      }

      ++this.animFrames;
      if (this.animFrames == 51) {
         this.gameState = 1;
      }

   }

   private void drawWipeIcons() {
      if (this.animFrames < 22 && this.animFrames > 4) {
         this.drawImageOffset(10 + this.animFrame, 90, 34, 18, 0, 0, this.tileSheet);
         this.drawImageOffset(130 - this.animFrame, 110, 34, 18, 0, 18, this.tileSheet);
      } else if (this.animFrames > 29 && this.animFrames < 46) {
         this.drawImageOffset(130 - this.animFrame, 90, 34, 18, 0, 36, this.tileSheet);
         this.drawImageOffset(10 + this.animFrame, 110, 34, 18, 0, 54, this.tileSheet);
      }

   }

}
