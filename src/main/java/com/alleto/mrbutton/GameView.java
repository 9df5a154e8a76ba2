/*
 * Hosts the game's drawing surface, its queue of touches and its single music player. The UI
 * thread appends copies of touches in onTouchEvent, and processTouchEvents drains them in order
 * and forwards each to gameContext.state as a tap, drag or release. surfaceCreated starts a
 * GameThread through startGameThread, and surfaceDestroyed stops it and waits for it to end, so a
 * render thread runs only while a surface exists. The drawing helpers place sprites from buttons
 * and register each tappable rectangle with gameContext.state.addTouchArea as they draw, so hit
 * areas follow the drawn layout. initPaints sizes its text paints from fontSet.lineHeight, so
 * fontSet must be set before textWidth or drawText is first called.
 */
package com.alleto.mrbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import app.game.BottomBar;
import app.game.ScreenLayout;
import app.game.SoundPlayer;
import app.game.TouchEvent;
import app.graphics.bitmap.BitmapFont;
import app.graphics.bitmap.BitmapSprite;

/**
 * Surface-backed game view. Touches are queued on the UI thread and handled on the render thread
 * through processTouchEvents; drawing is done by a GameThread created per surface.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    BottomBar bottomBar;

    private GameContext gameContext;

    private SurfaceHolder holder;

    public GameThread renderThread;
    public int selectedIndex = -1;

    private MediaPlayer music;

    /**
     * False only between surfaceCreated and surfaceDestroyed; it starts true because no surface
     * exists yet.
     */
    public boolean destroyed = true;


    public int touchX;

    public int touchY;

    /**
     * True from a DOWN or MOVE until the matching UP or a call to resetTouch.
     */
    public boolean hasPosition = false;

    public Paint[] paints;

    public int buttonHeight;

    public BitmapSprite[] buttons;

    public BitmapSprite[][] frameGrid;

    public BitmapFont fontSet;
    public BitmapFont smallFontSet;

    public BitmapFont largeFontSet;

    /**
     * Shared between threads and guarded by its own monitor. onTouchEvent adds on the UI thread,
     * and processTouchEvents removes from the front.
     */
    public ArrayList<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

    /**
     * Holds the DOWN event of the current gesture. It is passed to onDrag with every MOVE and
     * cleared on UP, so a MOVE with no DOWN before it passes null.
     */
    private TouchEvent dragStartEvent = null;

    public int releaseX = 0;

    public int releaseY = 0;

    Paint shadowPaint = null;

    Paint outlinePaint = null;

    Paint plainTextPaint = null;

    Paint boldTextPaint = null;

    boolean showSoundHint = true;

    int soundIndex = 0;

    Paint bgPaint = new Paint();

    public long lastFrameDuration;

    public long lastFrameSlack;

    /**
     * Resource id of the sound loaded in music, or Integer.MIN_VALUE when none is loaded.
     * playSound compares the id it picks against this to choose between restarting and reloading.
     */
    int currentSound = Integer.MIN_VALUE;

    public boolean splashRequested = false;

    /**
     * True once playback starts; the completion listener and every release path set it back to
     * false.
     */
    boolean soundActive = false;

    public int menuGap;

    private Paint ditherPaint;

    Paint proPaint = null;

    public ScrollingBackground background;

    public int logoHeight;

    public GameView(Context context,GameContext gameContext,int format) {

        super(context);

        this.gameContext = gameContext;

        bottomBar = new BottomBar();

        // Registers this view as the context's renderer before anything else runs, because the
        // drawing helpers reach fonts and sprites through gameContext.renderer.
        gameContext.setRenderer(this);

        // Create and register the surface holder

        holder = getHolder();

        // Format 1 asks for a 32-bit RGBA surface. If setFormat throws, the exception is swallowed
        // and the holder keeps its default format.
        if (format==1) {
            try {
                holder.setFormat(PixelFormat.RGBA_8888);
            } catch (Exception e) {
            }

        }

        // The surface callbacks drive the render thread: created starts it and destroyed joins it.
        holder.addCallback(this);
        ditherPaint = new Paint();
        ditherPaint.setDither(true);

        gameContext.soundPlayer = new SoundPlayer(gameContext);

        background = new ScrollingBackground();



    }

    /**
     * Synchronized so two callers cannot both start a thread. A new GameThread is built each
     * time because a Java thread cannot be started twice.
     */
    public synchronized void startGameThread() {


        // No-op if the render thread is already running
        if ((this.renderThread!=null && this.renderThread.isRunning()) )
        {
            return;
        }

        // Re-registers this view on every restart, so gameContext points at the view whose thread
        // is running.
        gameContext.renderer = this;


        // Start the renderer thread

        this.renderThread = null;

        // The old reference is simply replaced; a thread that is no longer running is not reused.
        this.renderThread = new GameThread(this,gameContext);
        this.renderThread.setRunning(true);
        this.renderThread.start();

    }


    /**
     * Returns the measured width plus one pixel, truncated, and 0 for null. For example, a
     * measured width of 40.6 becomes 40 + 1 = 41. The paints are created on first use.
     */
    public int textWidth(String text,boolean bold) {

        if (plainTextPaint==null || boldTextPaint==null) {
            initPaints();
        }

        if (text!=null) {
            return 1 + (int) (bold?boldTextPaint.measureText(text):plainTextPaint.measureText(text));
        }
        return 0;
    }


    /**
     * Takes y as the sprite's bottom edge. The hit area widens by half the width on each side and
     * by a quarter of the width above and below. For example, a 40×40 sprite at x=100 with y=100
     * draws at top 60 and registers (80,50) to (160,110).
     */
    void drawSpriteWithHitBox(Canvas canvas,boolean hitBox,int x,int y,BitmapSprite spr) {


        y-=spr.getHeight();

        int s = spr.getWidth();

        spr.drawAt(canvas,x,y);
        if (hitBox) {
            gameContext.state.addTouchArea(x-s/2,y-s/4,x+s+s/2,y+spr.getHeight()+s/4);
        }
    }

    /**
     * Draws only when ScreenLayout.animationsOff is set. The paint is built once, so the text size
     * comes from the first canvas height divided by 32. The text is right-aligned, so x is its
     * right edge, and its baseline sits one text size above y.
     */
    public void drawProLabel(Canvas canvas,int x,int y) {

        if (!ScreenLayout.animationsOff) {
            return;
        }

        if (proPaint==null) {
            proPaint = new Paint();
            proPaint.setColor(0xFFC44F18);
            proPaint.setTypeface(Typeface.DEFAULT_BOLD);
            proPaint.setTextSize(Math.min(canvas.getHeight(),canvas.getHeight())/32);
            proPaint.setTextAlign(Paint.Align.RIGHT);
            proPaint.setAntiAlias(true);

        }

        canvas.drawText("PRO",x,y-proPaint.getTextSize(),proPaint);

    }

    /**
     * Here x and y are the centre. color picks sprite 7 over sprite 6, and the centred hit area
     * always uses sprite 6's size.
     */
    void drawIconWithLabel(Canvas canvas,int x,int y,boolean hitBox,String label,boolean color) {

        if (color) {
             buttons[7].drawCenteredOffset(canvas,x,y);

        } else {

            buttons[6].drawCenteredOffset(canvas,x,y);
        }

        BitmapFont.TextRun txt = gameContext.renderer.fontSet.prepareRun(label);

        txt.drawCenteredRun(canvas,x,y);

        if (hitBox) {
            int h = buttons[6].getHeight()/2;
            int w = buttons[6].getWidth()/2;
            gameContext.state.addTouchArea(x-w,y-h,x+w,y+h);
        }

    }


    /**
     * Here x and y are the top-left corner. color picks icon1 over icon0, but the label's centre
     * and the hit rectangle always come from icon0's size.
     */
    void drawIconWithTwoLabels(Canvas canvas,int x,int y,int icon0,int icon1,boolean hitBox,String label,boolean color) {

        BitmapFont.TextRun txt = gameContext.renderer.fontSet.prepareRun(label);


        if (color) {
            buttons[icon1].drawAt(canvas,x,y);

        } else {

            buttons[icon0].drawAt(canvas,x,y);
        }

        txt.drawCenteredRun(canvas,x+buttons[icon0].getWidth()/2,y+buttons[icon0].getHeight()/2);

        if (hitBox) {
            int h = buttons[icon0].getHeight();
            int w = buttons[icon0].getWidth();
            gameContext.state.addTouchArea(x,y,x+w,y+h);
        }

    }

    /**
     * Works like drawIconWithTwoLabels, but with a sprite centred on the button instead of a text
     * run.
     */
    void drawFrameWithLabel(Canvas canvas,int x,int y,int icon0,int icon1,boolean hitBox,BitmapSprite label,boolean color) {

        if (color) {
            buttons[icon1].drawAt(canvas,x,y);

        } else {

            buttons[icon0].drawAt(canvas,x,y);
        }


        label.drawCenteredOffset(canvas,x+buttons[icon0].getWidth()/2,y+buttons[icon0].getHeight()/2);

        if (hitBox) {
            int h = buttons[icon0].getHeight();
            int w = buttons[icon0].getWidth();
            gameContext.state.addTouchArea(x,y,x+w,y+h);
        }

    }


    /**
     * Here the text area is half of the textButton sprite's height. That sprite is drawn at half
     * scale near the top, and the text run is centred, then moved down a quarter of that area. For
     * example, a 80-pixel-high textButton gives an area of 40; the scaled sprite goes at y+25 and
     * the text top at y + height/2 − textHeight/2 + 10.
     */
    void drawLabelledButton(Canvas canvas,int x,int y,int normal,int over,boolean hitBox,String label,int textButton,boolean color) {

        BitmapSprite textBtn = buttons[textButton];

        int textAreaHeight = (int)(textBtn.getHeight()*0.5f);



        if (color) {
            buttons[over].drawAt(canvas,x,y);

        } else {

            buttons[normal].drawAt(canvas,x,y);
        }


        BitmapFont.TextRun txt = gameContext.renderer.fontSet.prepareRun(label);

        int txtWidth = txt.getWidth();
        int txtHeight = txt.getHeight();

        textBtn.drawScaled(canvas,x+buttons[over].getWidth()/2,y+textAreaHeight/2 + textAreaHeight/8,0.5f);
        txt.drawAt(canvas,x+(buttons[normal].getWidth()-txtWidth)/2,y+buttons[normal].getHeight()/2-txtHeight/2+textAreaHeight/4);

        if (hitBox) {
            int h = buttons[normal].getHeight();
            int w = buttons[normal].getWidth();
            gameContext.state.addTouchArea(x,y,x+w,y+h);
        }

    }

    /**
     * Pinned screenDp/24 from the left edge and h/40 from the top. Because y−y is zero, the hit
     * area reaches up to the top of the screen and s pixels past each side.
     */
    void drawLeftButton(Canvas canvas,BitmapSprite spr,boolean hitBox) {


        int h = canvas.getHeight();

        int x = ScreenLayout.screenDp/24;
        int y = h/40;


        spr.drawAt(canvas,x,y);



        if (hitBox) {
            int s = ScreenLayout.screenDp/24;
            gameContext.state.addTouchArea(x-s,y-y,x+spr.getWidth()+s,y+spr.getHeight());
        }

    }



    void drawRightButton(Canvas canvas,BitmapSprite spr,boolean hitBox) {


        int h = canvas.getHeight();

        // Placed left of the sound button: its left edge is three of this sprite's widths left of
        // the sound button's.
        int x = canvas.getWidth()-buttons[15].getWidth()-ScreenLayout.screenDp/24-spr.getWidth()*3;
        int y = h/40;


        spr.drawAt(canvas,x,y);



        if (hitBox) {
            int s = ScreenLayout.screenDp/24;
            gameContext.state.addTouchArea(x-s,y-y,x+spr.getWidth()+s,y+spr.getHeight());
        }

    }
    /**
     * Creates the paints on first use. With the paint's default alignment, x is the left end of
     * the baseline.
     */
    public void drawText(Canvas canvas,float x,float y,String text,boolean bold) {


        if (plainTextPaint==null || boldTextPaint==null) {
            initPaints();
        }

        if (bold) {
            canvas.drawText(text,x,y,boldTextPaint);

        } else {

            canvas.drawText(text,x,y,plainTextPaint);
        }
    }

    /**
     * Shows sprite 15 when sound is on and sprite 14 when it is muted. The sprite is pinned
     * screenDp/24 from the right edge and h/40 from the top, and the hit area runs from the top of
     * the screen down. The optional label is drawn just below the sprite.
     */
    void drawSoundButton(Canvas canvas,boolean hitBox,boolean showLabel) {

        int h = canvas.getHeight();

        BitmapSprite spr = buttons[15];

        if (!gameContext.soundEnabled) {
            spr = buttons[14];
        }
        int x = canvas.getWidth() - spr.getWidth() - (ScreenLayout.screenDp/24) ;
        int y = h/40;


        spr.drawAt(canvas, x, y);



        if (hitBox) {
            int s = (ScreenLayout.screenDp/24);
            gameContext.state.addTouchArea(x-s,y-y,x+spr.getWidth()+s,y+spr.getHeight());
        }


        if (showLabel) {
            gameContext.hudRenderer.draw(canvas,x,y+spr.getHeight(),"SOUND",0,false,gameContext.renderer.fontSet);


        }

    }



    /**
     * Takes y as the bottom edge, like drawSpriteWithHitBox. The hit area extends a quarter of the
     * sprite's height above it.
     */
    void drawSoundButtonTop(Canvas canvas,boolean hitBox,int x,int y) {

        BitmapSprite spr = buttons[15];

        if (!gameContext.soundEnabled) {
            spr = buttons[14];
        }

        y -= spr.getHeight();


        spr.drawAt(canvas, x, y);



        if (hitBox) {
            gameContext.state.addTouchArea(x,y-spr.getHeight()/4,x+spr.getWidth(),y+spr.getHeight());
        }


    }

    @Override

    protected void onDraw(Canvas canvas) {


        // The static GameContext.fixedLayout flag picks which of the state's drawing entry points
        // runs.
        if (GameContext.fixedLayout) {
            gameContext.state.render(canvas);
        } else {
            gameContext.state.draw(canvas);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Copies coordinates and action into a TouchEvent, because the framework recycles
        // MotionEvent objects after dispatch. This blocks while processTouchEvents holds the list.
        synchronized (touchEvents) {
            touchEvents.add(new TouchEvent(event.getX(),event.getY(),event.getAction()));

        }

        // Returning true consumes the DOWN, so the following MOVE and UP events are delivered to
        // this view.
        return true;
    }

    /**
     * Synchronized on the view, the same monitor used by startGameThread and processTouchEvents,
     * so loading a sound holds off touch handling until it returns. null stops and releases
     * playback. Otherwise one entry of the array is picked at random.
     */
    public synchronized void playSound(final int[] sound) {


        if (sound!=null) {

            // Math.random() is in [0,1), so for a 3-entry array this yields an index of 0, 1 or 2.
            int index = (int)(Math.random() * sound.length);

            int resID = sound[index];

            // A different resource releases the old player and loads a new one. The same resource
            // reuses the player and rewinds it if it is still playing.
            if (resID!=currentSound) {

                splashRequested = false;

                if (music!=null) {
                    try {
                        if (music.isPlaying()) {
                            music.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        music.reset();
                        music.release();
                    } catch (Exception e) {
                    }
                    soundActive = false;
                    music = null;
                    currentSound = Integer.MIN_VALUE;
                }

                // Returns after releasing, so a switch requested while the activity is not resumed
                // leaves no sound playing.
                if (gameContext!=null && gameContext.activity!=null) {
                    if (!gameContext.activity.isResumed) {
                        return;
                    }
                }

                // MediaPlayer.create returns null when the resource cannot be prepared; the check
                // below returns in that case.
                music = MediaPlayer.create(getContext(),resID);


            } else {
                try {
                    if (music.isPlaying()) {
                        music.seekTo(0);
                    }
                    soundActive = true;
                } catch (Exception e) {
                }



            }

            if (music==null) {
                return;
            }



            // If start throws, the player is released and all state goes back to "nothing loaded",
            // so the next call reloads.
            try {
                music.start();
                soundActive = true;
                music.setVolume(0.7f, 0.7f);
                currentSound = resID;

            } catch (Exception e) {
                splashRequested = false;

                if (music != null) {
                    try {
                        if (music.isPlaying()) {
                            music.stop();
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        music.reset();
                        music.release();
                    } catch (Exception e2) {

                    }
                    soundActive = false;
                    music = null;
                    currentSound = Integer.MIN_VALUE;
                }
            }

            // Installed on every successful call. It clears soundActive when the clip ends but
            // keeps the player loaded for a later restart.
            if (music != null) music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    soundActive = false;
                }
            });

        } else {

            // The null request is the stop path, and playSoundAsync's watcher also uses it.
            splashRequested = false;

            if (music!=null) {
                try {
                    if (music.isPlaying()) {
                        music.stop();
                    }
                } catch (Exception e) {
                }
                try {
                    music.reset();
                    music.release();
                } catch (Exception e) {
                }
                soundActive = false;
                music = null;
                currentSound = Integer.MIN_VALUE;
            }

        }
    }

    /**
     * Builds a new Paint on every call. When logo sprite 13 exists, it is centred one text size
     * above the middle and the "Loading..." line is pushed down by half the logo's height.
     * Otherwise only the text is drawn.
     */
    public void drawLoadingScreen(Canvas out) {

        out.drawColor(0xFF78C1E6);

        Paint textPainter = new Paint();

        textPainter.setColor(0xFFFFFFFF);
        textPainter.setTextSize(Math.min(out.getHeight(), out.getHeight()) / 16);
        textPainter.setTextAlign(Paint.Align.CENTER);
        textPainter.setAntiAlias(true);

        int proHeight = 0;

        if (gameContext.renderer.buttons[13]!=null) {

            gameContext.renderer.buttons[13].drawCenteredOffset(out,out.getWidth()/2,out.getHeight()/2-(int)textPainter.getTextSize());
            gameContext.renderer.drawProLabel(out,ScreenLayout.rawWidth/2+buttons[13].getWidth()*85/200,out.getHeight()/2-(int)textPainter.getTextSize()-buttons[13].getHeight()/2+buttons[13].getHeight()*9/10);
            proHeight = gameContext.renderer.buttons[13].getHeight()/2;
        }
        out.drawText("Loading...", out.getWidth() / 2, out.getHeight() / 2 + textPainter.getTextSize()+proHeight, textPainter);


    }

    public void drawMenu(Canvas out,boolean drawLabels,boolean wallpaper) {

        background.draw(out,wallpaper,buttons,gameContext);

    }



    /**
     * Drains the queue oldest first while holding its lock. The state's onTap, onDrag and onTouch
     * handlers therefore run under that lock, and onTouchEvent on the UI thread waits until they
     * return.
     */
    public synchronized void processTouchEvents() {

        synchronized (touchEvents) {
            while (touchEvents.size() > 0) {

                // A null entry stops this pass. If other events follow it, the null is removed
                // first and they wait for the next call; if it is the only entry, it stays in the
                // list.
                if (touchEvents.get(0)==null) {
                    if (touchEvents.size()>1) {
                        touchEvents.remove(0);
                    }
                    break;
                }

                TouchEvent event = touchEvents.remove(0);

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {


                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        hasPosition = true;

                        dragStartEvent = event;

                        // Records the DOWN before calling onTap, so the handler can read touchX,
                        // touchY and hasPosition.
                        gameContext.state.onTap(touchX, touchY, event);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {

                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        hasPosition = true;

                        gameContext.state.onDrag(dragStartEvent,event, ScreenLayout.rawWidth,ScreenLayout.rawHeight);

                    }
                    break;


                    case MotionEvent.ACTION_UP: {

                        releaseX = (int) event.getX();
                        releaseY = (int) event.getY();
                        hasPosition = false;

                        gameContext.state.onTouch(releaseX, releaseY);

                        dragStartEvent = null;

                    }
                    break;

                    // Other actions, such as cancel, only update the tracked position. No state
                    // handler is called and dragStartEvent is kept.
                    default : {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        hasPosition = true;

                    }
                    break;
                }



            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        destroyed = false;

        startGameThread();
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int formatVal, int width, int height) {

        // NOP, just implementing interface
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the thread and joins it, retrying after every interrupt, so no frame is drawn
        // after the surface is gone. This relies on surfaceCreated having set renderThread.
        destroyed = true;

        boolean retry = true;

        renderThread.setRunning(false);

        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    /**
     * Runs playSound on a new thread. It then checks up to 10 times, every 200 ms (about 2
     * seconds), and stops the sound as soon as the activity is no longer resumed. An interrupt
     * ends the checks, and errors from the first call are swallowed.
     */
    public void playSoundAsync(final int[] sound) {

        new Thread() {



            @Override
            public void run() {
                try {
                    playSound(sound);
                } catch (Exception e) {

                }

                boolean interrupted = false;

                for (int i=0;i<10;i++) {

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }

                    if (gameContext!=null && gameContext.activity!=null) {
                        if (!gameContext.activity.isResumed) {
                            playSound(null);
                            break;
                        }
                    }

                    if (interrupted) {
                        break;
                    }


                }
            }
        }.start();
    }

    /**
     * Does nothing while sound is disabled.
     */
    public void playSplashSound() {
        if (!gameContext.soundEnabled) {
            return;
        }
        playSoundAsync(new int[] {R.raw.splash});
    }
    /**
     * All sizes derive from fontSet.lineHeight. For example, a line height of 48 gives 48-pixel
     * shadow and outline text with a 6-pixel stroke, and 24-pixel plain and bold text.
     */
    void initPaints() {

        shadowPaint = new Paint();
        shadowPaint.setColor(0xFF4C79A6);
        shadowPaint.setTextSize(gameContext.renderer.fontSet.lineHeight);
        shadowPaint.setTypeface(Typeface.DEFAULT_BOLD);
        shadowPaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setColor(0xFFffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(gameContext.renderer.fontSet.lineHeight/8);
        outlinePaint.setTextSize(gameContext.renderer.fontSet.lineHeight);
        outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
        outlinePaint.setAntiAlias(true);


        plainTextPaint = new Paint();
        plainTextPaint.setColor(0xff111133);
        plainTextPaint.setTextSize(gameContext.renderer.fontSet.lineHeight*5/10);
        plainTextPaint.setTypeface(Typeface.DEFAULT);
        plainTextPaint.setAntiAlias(true);

        boldTextPaint = new Paint();
        boldTextPaint.setColor(0xff111133);
        boldTextPaint.setTextSize(gameContext.renderer.fontSet.lineHeight*5/10);
        boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldTextPaint.setAntiAlias(true);

    }

    /**
     * Integer.MIN_VALUE in both coordinates marks "no touch position", alongside
     * hasPosition=false.
     */
    public void resetTouch() {
        hasPosition = false;
        touchX = Integer.MIN_VALUE;
            touchY = Integer.MIN_VALUE;
    }

    /**
     * Here i is the left x. The label sprite is looked up in buttons by labelImage.
     */
    void drawFrameByIndex(Canvas out, int i, int centerY, int imageIndex0, int imageIndex1, boolean inputEnabled, int labelImage, boolean isSelected) {


        drawFrameWithLabel(out,i,centerY,imageIndex0,imageIndex1,inputEnabled,buttons[labelImage],isSelected);
    }

    /**
     * Shifts left by half of textWidth, which already includes its extra pixel. The half is taken
     * with integer division.
     */
    public void drawCenteredText(Canvas canvas,float x,float y,String text,boolean bold) {

        drawText(canvas,x-textWidth(text,bold)/2,y,text,bold);

    }

    public void setDensity(Float val) {

    }
}
