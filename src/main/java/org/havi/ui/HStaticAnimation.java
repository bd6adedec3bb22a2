package org.havi.ui;

import java.awt.Image;

/**
 * Visible that steps through animation frames. One shared static thread drives every running
 * instance, so frame changes always happen on that thread.
 */
public class HStaticAnimation extends HVisible implements HNoInputPreferred, HAnimateEffect
{
   private static HAnimateLook defaultLook = new HAnimateLook();

  /** Number of animation thread ticks to wait between frames */
  private int delay = 1;

  private int playMode = PLAY_REPEATING;

  private int repeatCount = REPEAT_INFINITE;

  private int currentFrame = 0;

  private boolean reverseDirection = false;

  private boolean animationRunning = false;

  private int numOfCycles = 0;

  private boolean firstLoop = false;

  /**
   * Single reusable record: hint and data are overwritten before each widgetChanged call, so a
   * look must read them during the call.
   */
  private final HChangeData changeData[] =
  {
        new HChangeData(0, null)
  };

  public HStaticAnimation()
  {
    this(null, 1, PLAY_REPEATING , REPEAT_INFINITE, 0, 0, -1, -1);
  }

  public HStaticAnimation(Image[] images, int delay, int playMode, int repeatCount)
  {
    this(images, delay, playMode, repeatCount, 0, 0, -1, -1);
  }

  public HStaticAnimation(Image[] images, int delay, int playMode, int repeatCount, int x, int y, int w, int h)
  {
    super(null, x, y, w, h);

    // The same frames are stored for states 128 and 132, so the frame count does not change
    // between those two states.
    setAnimateContent(images, NORMAL_STATE);
    setAnimateContent(images, DISABLED_STATE);

    setDelay(delay);
    setPlayMode(playMode);
    setRepeatCount(repeatCount);

    // A rejected default look is only printed; construction still completes.
    try
    {
      setLook(defaultLook);
    }
    catch(HInvalidLookException e)
    {
      System.out.println("HStaticAnimation.HStaticAnimation(Image[],short,int,int,int,int,int)"
                               + " failed calling setLook()");
      // Ignore it
    }
  }

  /**
   * Stops the animation once the repeat count has been reached.
   *
   * @return true if the animation was stopped
   */
  private boolean checkRepeatCount()
  {
    boolean didStop = false;

    // A repeat count of -1 never stops the animation.
    if(repeatCount != REPEAT_INFINITE)
    {
      if(numOfCycles >= repeatCount)
      {
        stop();
        didStop = true;
      }
    }
    return didStop;
  }

  /**
   * Get the default Look.
   * @return HAnimateLook the default Look of HStaticAnimation
   */
  public static HAnimateLook getDefaultLook()
  {
    return defaultLook;
  }

  /**
   * Get the number of animation thread ticks to wait between frames
   */
  public int getDelay()
  {
    return delay;
  }

  public int getPlayMode()
  {
    return playMode;
  }

  public int getPosition()
  {
    return currentFrame;
  }

  public int getRepeatCount()
  {
    return repeatCount;
  }

  /**
   *    Gets whether the animation is currently animating.
   *
   * @return true if the animation is running
   */
  public boolean isAnimated()
  {
    return animationRunning;
  }

  private void nextFrame()
  {
    if(animationRunning)
    {
      // Checked before the frame moves, so a repeat count lowered below the cycles already run
      // stops on the next tick.
      checkRepeatCount();

      boolean didExceedRepeatCount = false;

      int frameNumberToSet = getPosition();

      int length = 0;

      // With no content the length stays 0. The end-of-list tests then hold on every tick, and
      // each tick counts one cycle.
      if(getAnimateContent(getInteractionState()) != null)
        length = getAnimateContent(getInteractionState()).length;

      switch (playMode)
      {
      case PLAY_REPEATING: // repeating

        // Set when a run stopped on the last frame. The first tick after a restart jumps to frame
        // 0 without counting a cycle.
        if (firstLoop)
        {
          firstLoop = false;
          frameNumberToSet = 0;
        }
        else
        {
          // Reaching the last frame counts one cycle. With 3 frames and repeat count 2 it shows
          // 0,1,2,0,1,2 and stops on frame 2.
          if (frameNumberToSet >= (length - 1) )
          {
            numOfCycles++;

            /*
             * Check the repeat count.  If we have finished the animation
             * then set the boolean didExceedRepeatCount = true to 
             * to prevent us from changing the currentFrame to the start
             * position again.
             */
            if ((didExceedRepeatCount = checkRepeatCount()) == false)
            {
              frameNumberToSet = 0;
            }
            else
            {
              firstLoop = true;
            }
          }
          else
          {
            frameNumberToSet++;
          }
        }

        break;

      // Each turn at either end counts one cycle, so one there-and-back pass is two cycles. With 3
      // frames the first cycle is 0,1,2 and the second is 1,0.
      case PLAY_ALTERNATING: // alternating

        if (reverseDirection == false)
        {
          //  If we're not at the end of the list, increment the
          //  frameNumberToSet by one
          if (frameNumberToSet < (length - 1))
          {
            frameNumberToSet++;
          }
          else
          {
            numOfCycles++;
            /*
             * Check the repeat count.  If we have finished the animation
             * then set the boolean didExceedRepeatCount = true to 
             * to prevent us from changing the currentFrame to the start
             * position again.
             */
            if ((didExceedRepeatCount = checkRepeatCount()) == false)
            {
              // Steps back on the same tick so the end frame is not shown twice.
              frameNumberToSet--;
            }

            reverseDirection = true;
          }
        }
        else
        {
          //  If we're not at the start of the list, decrement the
          //  frameNumberToSet by one
          if (frameNumberToSet > 0)
          {
            frameNumberToSet--;
          }
          else
          {
            numOfCycles++;
            /*
             * Check the repeat count.  If we have finished the animation
             * then set the boolean didExceedRepeatCount = true to 
             * to prevent us from changing the currentFrame to the start
             * position again.
             */
            if ((didExceedRepeatCount = checkRepeatCount()) == false)
            {
              frameNumberToSet++;
            }
            reverseDirection=false;
          }
        }
        break;
      }

      // A stopped animation keeps the frame it stopped on.
      if(!didExceedRepeatCount)
      {
        setPosition(frameNumberToSet);
      }
    }
  }

  public static void setDefaultLook(HAnimateLook defaultLook)
  {
    HStaticAnimation.defaultLook = defaultLook;
  }

  public void setDelay(int delay)
  {
    // Values below 1 are stored as 1.
    if (delay >= 1)
    {
      this.delay = delay;
    }
    else
    {
      this.delay = 1;
    }
  }

  public void setLook(HLook look) throws org.havi.ui.HInvalidLookException
  {
    if (look != null && !(look instanceof HAnimateLook))
    {
      throw new HInvalidLookException();
    }
    super.setLook(look);
  }

  public void setPlayMode(int playMode)
  {
    // Any mode other than 1 or 2 falls back to 1.
    if (playMode == PLAY_ALTERNATING ||
        playMode == PLAY_REPEATING )
    {
      this.playMode = playMode;
    }
    else
    {
      this.playMode = PLAY_REPEATING;
    }

  }

  public void setPosition(int frameNumber)
  {
    // Clamped to the frame range. With 5 frames, 9 becomes 4. With no content only the lower bound
    // of 0 applies.
    frameNumber = Math.max(frameNumber, 0);

    if(getAnimateContent(getInteractionState()) != null)
    {
      frameNumber = Math.min(frameNumber,
           getAnimateContent(getInteractionState()).length - 1);
    }

    // The look hears only real changes, with hint 22 and the previous frame.
    if(frameNumber != currentFrame)
    {
      int oldframeNumber = currentFrame;
      currentFrame = frameNumber;
      HLook look = getLook();
      if (look != null)
      {
        changeData[0].hint = ANIMATION_POSITION_CHANGE; changeData[0].data = new Integer(oldframeNumber);
        look.widgetChanged(this, changeData);
      }
    }
  }

  public void setRepeatCount(int repeatCount)
  {
    int oldRepeatCount = this.repeatCount;

    // Zero and negatives other than -1 become -1.
    if((repeatCount <= 0 ) &&
       (repeatCount != REPEAT_INFINITE) )
    {
      this.repeatCount = REPEAT_INFINITE;
    }
    else
    {
      this.repeatCount = repeatCount;
    }

    //  Reset the number of cycles
    numOfCycles = 0;
    
    HLook look = getLook();
    if (look != null)
    {
      changeData[0].hint = REPEAT_COUNT_CHANGE;
      changeData[0].data = new Integer(oldRepeatCount);
      look.widgetChanged(this, changeData);
    }
  }
  
  /**
   * Created and started once at class initialization and shared by all instances.
   */
  private static final AnimThread THREAD = new AnimThread();

  static { THREAD.setPriority(Thread.NORM_PRIORITY); THREAD.setDaemon(true); THREAD.start(); }

  static class AnimController
  {
    public HStaticAnimation anim = null;
    public int currentCount = 0;

    AnimController(HStaticAnimation anim)
    {
      this.anim = anim;
    }

    /**
     * A delay of d runs nextFrame every d+1 ticks. The default delay 1 with the 100 ms sleep gives
     * about one frame per 200 ms.
     */
    public void nextCount()
    {
      if(currentCount >= anim.getDelay())
      {
        anim.nextFrame();
        currentCount = 0;
      }
      else
      {
        currentCount++;
      }
    }
  }

  static class AnimThread extends Thread
  {
    private int SLEEP_INTERVAL = 100 ;

    /**
     * Slots 0..numAnims-1 are always filled. The array grows by 4 when full.
     */
    private AnimController[] controllers = new AnimController[4];

    private int numAnims = 0;

    AnimThread()
    {
      super("org.havi.ui.HStaticAnimation.AnimThread");
    }

    public synchronized void add(HStaticAnimation anim)
    {
      boolean contains = false;

      // An animation already registered is not added twice.
      for(int i = 0; i < numAnims; i++)
      {
        if(controllers[i].anim == anim)
        {
          contains = true;
          break;
        }
      }

      if(!contains)
      {
        // need to expand the array
        if(numAnims == controllers.length)
        {
          AnimController[] newControllers = new AnimController[numAnims + 4];
          System.arraycopy(controllers, 0, newControllers, 0, numAnims);
          controllers = newControllers ;
        }

        controllers[numAnims] = new AnimController(anim);
        numAnims++;

        // Wakes run() from its empty-list wait.
        if(numAnims == 1)
        {
          notifyAll();
        }
      }
    }

    public synchronized void remove(HStaticAnimation anim)
    {
      for(int i = 0; i < numAnims; i++)
      {
        if(controllers[i].anim == anim)
        {
          // Shifts later entries down so registration order is kept and no gap remains.
          System.arraycopy(controllers, i+1, controllers, i, numAnims - i - 1);
          controllers[numAnims - 1] = null;
          numAnims--;
          break;
        }
      }
    }

    /**
     * Holds the monitor while ticking. wait releases it, so add and remove from other threads only
     * happen between sweeps.
     */
    public synchronized void run()
    {
      while(true)
      {
        // avoid busywaiting if there is nothing there
        try
        {
          while(numAnims == 0)
          {
            wait();
          }

          while(numAnims > 0)
          {
            for(int i = 0; i < numAnims; i++)
            {
              AnimController controller = controllers[i];
              controller.nextCount();
              // A controller that removed itself shifted the next one into this slot.
              if(controllers[i] != controller)
              {
                i--;
              }
            }
            // Sweep period is about 100 ms plus the time the sweep itself takes.
            wait(SLEEP_INTERVAL);
          }
        }
        catch(InterruptedException e)
        {
        }
      }

    }
  }

  public void start()
  {
    synchronized(THREAD)
    {
    // Calling start on a running animation restarts it from frame 0.
    if(animationRunning)
    {
      setPosition(0);
    }
    else
    {
      animationRunning = true;
      // Re-applies the current frame so it is clamped to the current content.
      setPosition(getPosition());
      THREAD.add(this);
    }
    }
  }


  /**
   * Stops the animation.
   */
  public void stop()
  {
    // Resetting here lets a later start run the full repeat count again.
    numOfCycles = 0;

    if (animationRunning)
    {
      animationRunning = false;
      THREAD.remove(this);
    }
  }
}
