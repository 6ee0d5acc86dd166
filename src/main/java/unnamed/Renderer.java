/*
 * In phase 0, every 101 updates picks one of the two frames for its actionState at random. It
 * gives each entity within height on both axes whose moveState is not 3 and whose effectCount has
 * run out an effectCount of (actionState + 1) * 5.
 */
package unnamed;

public final class Renderer extends Entity   {
   private int roll;
   private int tick;
   private Level world;

    public Renderer() {
        world=Game.instance.worldScreen;
        
    }

   public final  void update() {
     switch(state) {
     case 0:
       tick++;
       if(tick>100) {
           roll=Game.instance.hud.nextRandom(2);
           setFrame(roll+(actionState<<1));
           tick=0;
        }
       for(int i=0;i<world.entities.size();i++) {
         Entity entity=(Entity)world.entities.elementAt(i);
         if(entity.moveState==3)
           continue;
         if(!(entity.posX<posX-height||entity.posX>posX+height||entity.posY<posY-height||entity.posY>posY+height)&&entity.effectCount<=0) {
           entity.effectCount=(actionState+1)*5;
         }
       }
       break;
     }
   }
}
