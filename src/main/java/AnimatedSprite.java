/*
 * Draws and hit-tests a sprite whose image is a vertical strip of equally tall frames.
 * advanceFrame counts calls down and steps currentFrame every frameDelay calls, wrapping back to
 * frame 0. draw reads currentFrame to pick which part of the strip shows through a clip. The
 * bounds rectangle is stored as offsets from x and y, and intersects and containsPoint test
 * against it. resetExplosion swaps in the shared explosion strip from GameResources and keeps the
 * sprite's centre where it was.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite  {
    
    public static byte MODE_NONE = 0, MODE_ONCE = 1, MODE_LOOP = 2,
                       MODE_PING_PONG = 3, MODE_REVERSE = 4, MODE_STOP = 5;
    
    public static int FRAME_DURATION = 1000;        
    
    int frameCount;  
    int currentFrame;  
    int frameDelay;  
    int delayCounter;  
    Image image;    
    public boolean paused;
    public int x;
    public int y;
    public int width;
    public int height;
    public int boundsX;
    public int boundsY;
    public int boundsWidth;
    public int boundsHeight;
    
    public int animSpeed=5;
    
    public int scale;
    
    public int step = 1;
    
    public int hitPoints = 1;
    
    int tick = 0;
    
    int direction = 1;
    // The frame the animation loop wraps back to.
    int loopStart = 0;
    byte mode = -1;
    
    /////////////////////////////////////////////////
    
    
    public AnimatedSprite(Image image,int n) {
        this.image = image;
        frameCount = n;
        paused = false;
        x = 0; y = 0;
        width = image.getWidth();
        // Frame height is the strip height divided by the frame count, e.g. a 480-pixel image with
        // 8 frames gives 60; a count of 0 throws ArithmeticException.
        height = image.getHeight()/frameCount;        
        currentFrame = 0;
        frameDelay = 3; 
        delayCounter = 3; 
    }     
        
    public void resetExplosion() {        
        image = GameResources.explosionImage;
        frameCount = 8;        
        // The new x and y are computed from the old width and height before those are overwritten,
        // which keeps the centre fixed: old width 40 at x=100 with a 60-wide explosion gives
        // 100+20-30=90.
        x = x + width/2 - image.getWidth()/2;
        y = y + height/2 - image.getHeight()/frameCount/2;
        width = image.getWidth();
        height = image.getHeight()/frameCount;
        currentFrame = 0;
        frameDelay = 1; 
        delayCounter = 1; 
        
    }
    
    
    public int advanceFrame() {  
        // With frameDelay 3 the frame advances on every third call; both paths return 0.
        delayCounter--;  
        if (delayCounter == 0) {  
            currentFrame++;  
            
            // Only an equality test wraps the frame, so currentFrame must stay below frameCount
            // for the animation to loop.
            if (currentFrame == frameCount)  
                currentFrame = 0;  
              
            delayCounter = frameDelay;  
            return 0;  
        }  
        return 0;
    }
    
    public void draw(Graphics g, int fixedX, int fixedY) {
        
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        
        // Convert world coordinates to screen coordinates by subtracting the view offset.
        int pX = x-fixedX;
        int pY = y-fixedY;
        int pW = width;
        int pH = height;                      
                        
        // clip to the current frame of the vertical frame strip
        g.setClip(pX<0?0:pX,pY<0?0:pY,pX<0?pW+pX:pW,pY<0?pH+pY:pH);        
        // Shifting the strip up by currentFrame frames puts the wanted frame inside the clip, e.g.
        // frame 2 of 60-pixel frames is drawn at pY-120.
        g.drawImage(image, pX, pY - currentFrame * (height), Graphics.TOP | Graphics.LEFT);
        // The clip is restored from origin 0,0 with the saved width and height; the previous clip
        // position is not saved.
        g.setClip(0, 0, prevClipWidth, prevClipHeight);
    } 
    
    /**
     * Bounds are offsets from the sprite's x and y, so they move with the sprite.
     */
    public void setBounds(int x,int y,int w,int h){
        boundsX = x;
        boundsY = y;
        boundsWidth = w;
        boundsHeight = h;
    }
    
    /**
    * Test if the sprite bounds intersect with the given rectangle
    * @param rx rectangle x
    * @param ry rectangle y
    * @param rw rectangle width
    * @param rh rectangle height
    * @return true if there is an intersection, otherwise false
    */
    public boolean intersects(int rx,int ry, int rw, int rh) {
        // Turn width and height into right and bottom edges; the strict comparisons mean
        // rectangles that only touch do not intersect.
        rh += ry;
        rw += rx;
        return (rw > this.x+boundsX && rh > this.y+boundsY && 
                rx < this.x+boundsX+boundsWidth && ry < this.y+boundsY+boundsHeight);
    }
    
    public boolean containsPoint(int mx, int my){
    
        // Unlike intersects, edges count here: a point exactly on the right or bottom bound is
        // inside.
        if(mx >= x+boundsX && mx <= x+boundsX+boundsWidth && 
            my >= y+boundsY && my <= y+boundsY+boundsHeight      
        )return true;
        return false;   
    }
    
}
