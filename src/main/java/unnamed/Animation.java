/*
 * Drives an entity that counts delay up to range, finds the first live enemy in a square around
 * it, plays a facing animation and then launches a shot that homes in on the enemy and damages it
 * on arrival. update runs the phases: phase 0 idles and searches, and phase 5 waits for the
 * animation, picks one of eight directions and returns to phase 0. drawFx draws and moves the shot
 * on each call while hasShield is set, keeping its position in targetX and targetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Entity  {
   private int targetX;
   private int targetY;
   private int lastX;
   private int lastY;
   private int seqBase;
   private int stepX;
   private int stepY;
   private int speed2=12;
   private int bestCost;
   private int steps;
   private int bestDir;
   private Level world;

   public Animation() {
     world=Game.instance.worldScreen;
   }

   public final  void update() {
     switch(state) {
     case 0:
       if(actionState==0) {
         setFrame(step);
       } else
       if(actionState==1) {
         setFrame(speed+8);
       } else
       if(actionState==2) {
         setFrame(speed+16);
       }
       if(hasShield)
         return;
       counter=0;
       timer=0;
       // When unlockFlags[6] is 1, delay grows by 2 per update, so range is reached in half as
       // many updates.
       if(gameState.unlockFlags[6]==0) {
         delay++;
       } else
       if(gameState.unlockFlags[6]==1) {
         delay+=2;
       }

       if(world.enemies==null||delay<range)
         return;

       // Only the first enemy with deadFlag 0 within height of posX and posY on both axes is
       // taken; counter keeps its index for phase 5 and drawFx.
       for(int i=0;i<world.enemies.size();i++) {
         Enemy enemy=(Enemy)world.enemies.elementAt(i);
         if(enemy.deadFlag!=0||enemy.posX<posX-height||enemy.posX>posX+height||
           enemy.posY<posY-height||enemy.posY>posY+height)
           continue;
         state=5;
         bestCost=-1;
         steps=-1;
         bestDir=-1;
         counter=i;
         // timer keeps the largest axis distance seen, and speed the side it lies on (0 above, 1
         // below, 2 left, 3 right). For an enemy 40 to the left and 10 above, speed is first 0
         // with timer 10, then 2 with timer 40.
         if(enemy.posY<posY) {
           timer=Math.abs(enemy.posY-posY);
           speed=0;
         }
         if(enemy.posY>posY&&enemy.posY-posY>timer) {
           timer=enemy.posY-posY;
           speed=1;
         }
         if(enemy.posX<posX&&Math.abs(enemy.posX-posX)>timer) {
           timer=Math.abs(enemy.posX-posX);
           speed=2;
         }
         if(enemy.posX>posX&&enemy.posX-posX>timer) {
           timer=enemy.posX-posX;
           speed=3;
         }
         if(speed==0) {
           targetX=posX;
           targetY=posY-30;
         } else
         if(speed==1) {
           targetX=posX;
           targetY=posY-10;
         } else
         if(speed==2) {
           targetX=posX-12;
           targetY=posY-15;
         } else
         if(speed==3) {
           targetX=posX+12;
           targetY=posY-15;
         }
         break;
       }

       break;
     case 1:
       break;
     case 2:
       break;
     case 3: 
       break;
     case 4:
       break;
     case 5:
       if(actionState==0) {
         setFrame(speed+4);
       } else
       if(actionState==1) {
         setFrame(speed+4+8);
       } else
       if(actionState==2) {
         setFrame(speed+4+16);
       }
       // Once the animation finishes, the enemy's direction is sorted into eight steps clockwise
       // from 0 straight up. k1 is dy / dx times ten. dx 10 with dy 30 upward gives 30, above 18,
       // so dir is 0. dx 20 with dy 8 to the right gives 4, at most 5, so dir is 2.
       if(isFinished()) {
         Enemy enemy=(Enemy)world.enemies.elementAt(counter);
         int x0=posX;
         int y0=posY;
         int x1=enemy.posX;
         int y1=enemy.posY;
         boolean done=false;
         int dx=Math.abs(x0-x1);
         int dy=Math.abs(y0-y1);
         steps++;
         // Zero distances become 1 so the divisions by dx cannot fail.
         if(dx==0)
           dx=1;
         if(dy==0)
           dy=1;
         int dir=0;
         if(y1<y0&&dy>dx) {
           done=true;
           int k1=(dy*10)/dx;
           if(k1>18)
             dir=0;
           else if(x1>x0)
             dir=1;
           else
             dir=7;
         }
         if(y1>y0&&dy>dx) {
           done=true;
           int k1=(dy*10)/dx;
           if(k1>18)
             dir=4;
           else if(x1>x0)
             dir=3;
           else
             dir=5;
         }
         if(x1<x0&&dy<dx) {
           done=true;
           int k1=(dy*10)/dx;
           if(k1<=5)
             dir=6;
           else if(y1<y0)
             dir=7;
           else
             dir=5;
         }
         if(x1>x0&&dy<dx) {
           done=true;
           int k1=(dy*10)/dx;
           if(k1<=5)
             dir=2;
           else if(y1<y0)
             dir=1;
           else
             dir=3;
         }
         // When dx equals dy no branch sets done, so bestDir stays -1 from phase 0 and no shot is
         // launched; phase 0 resumes with delay cleared.
         if(done) {
           int k1=dx*dx+dy*dy;
           int k2=approxSqrt(k1);
           if(bestCost<0||bestCost>k2) {
             bestDir=dir;
             bestCost=k2;
           }
         }
         if(bestDir!=-1) {
           seqBase=bestDir;
           hasShield=true;
           lastX=enemy.posX;
           lastY=enemy.posY;
         }
         state=0;
         delay=0;
         // Sets the idle frame to face the side chosen in phase 0.
         step=speed;
       }
       break;
     case 6: 
       break;
     case 7: 
     if(actionState==0) {
         setFrame(step);
         break;
       }
       if(actionState==1) {
         setFrame(speed+8);
         break;
       }
       if(actionState==2) {
         setFrame(speed+16);
         break;
       }
       break;
     }
   }

   public final  void drawFx(Graphics renderer) {
     if(!hasShield)
       return;
     Enemy enemy=(Enemy)world.enemies.elementAt(counter);
     // An enemy in state 7 is no longer followed; the shot keeps heading for the last position
     // stored.
     if(enemy.state!=7) {
       lastX=enemy.posX;
       lastY=enemy.posY;
     }
     if(actionState<2) {
       weaponAnim.setSequence(seqBase);
     } else {
       weaponAnim.setSequence(seqBase+8);
     }
     weaponAnim.setX(targetX-gameState.cameraX);
     weaponAnim.setY(targetY-gameState.cameraY);
     weaponAnim.draw(renderer);
     weaponAnim.nextFrame();
     int dist=(targetX-lastX)*(targetX-lastX)+(targetY-lastY)*(targetY-lastY);
     dist=approxSqrt(dist);
     // Within speed2 units the shot hits and ends. The damage is width, doubled when
     // unlockFlags[3] is 1 and nextRandom(100) returns more than 29.
     if(dist<=speed2) {
       if(gameState.unlockFlags[3]==1&&Game.instance.hud.nextRandom(100)>29) {
         enemy.takeDamage(width<<1);
       } else {
         enemy.takeDamage(width);
       }
       hasShield=false;
       return;
     }
     // Otherwise the shot moves speed2 units along the line to the enemy. From 100 units to its
     // right, dist is 100, stepX is 12 and targetX drops by 12. dist exceeds speed2 here, so the
     // divisor is never zero.
     stepX=(speed2*(targetX-lastX))/dist;
     stepY=(speed2*(targetY-lastY))/dist;
     targetX-=stepX;
     targetY-=stepY;
   }

   // Integer square root by subtracting successive odd numbers.
   private static  int approxSqrt(int n) {
     // For 9 the loop subtracts 3, 5 and 7 from 8 and returns 3. For 0 it skips the loop and
     // returns 0, so the result is the floor of the square root for n of 0 or more.
     int k1=3;
     int k2=0;
     n--;
    while(n>=0) {
       n-=k1;
       k1+=2;
       k2++;
     }
     return k2;
   }

    }
