package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Component;
import java.awt.Container;

import org.dvb.ui.TestOpacity;

/**
 * This class defines a container whose children can be promoted to (or demoted from) the front of the stacking order.
 */

public class HContainer extends Container implements HMatteLayer, HComponentOrdering, TestOpacity {

    /**
     * Whether this container is grouped.
     */ 
    private boolean isGrouped = false;
    /**
     * Fully qualified name of this class, "org.havi.ui.HContainer", used as the tag on every debug
     * log line written here.
     */
    private static final String ENTNAME = HContainer.class.getName();

    /**
     * Constructs an HContainer with no layout manager.
     */
    public HContainer()
    {
        // With no layout manager, children keep the bounds they were given and are never
        // repositioned. Child order alone decides stacking: index 0 is drawn on top.
        setLayout( null );
    }

    /**
     * Constructs an HContainer with the specified coordinates and dimensions.
     * 
     * @param x
     *            the left edge of this HContainer, as a distance in pixels
     *            from the left edge of its parent.
     * @param y
     *            the top edge of this HContainer, as a distance in pixels
     *            from the top edge of its parent.
     * @param width
     *            the width (in pixels) of the HContainer.
     * @param height
     *            the height (in pixels) of the HContainer.
     */
    public
        HContainer( int x, int y, int width, int height )
    {
        // Runs the no-argument constructor first, so the null layout is in place before the bounds
        // are set.
        this();
        setBounds( x, y, width, height );
    }

    /**
     * Matting is not supported by this HMatteLayer; this method always throws.
     * 
     * @param matte
     *            The matte object.
     * @exception HMatteException
     *                always, as matting is not supported.
     */
    public void setMatte(final HMatte matte) throws HMatteException{
        throw new HMatteException();
    }

    /**
     * Retrieves the matting object bound to this HMatteLayer.
     * 
     * @return always null, as this matte layer has no matte.
     */
    public HMatte getMatte() {
        return null;
    }

    /**
     * 
     * Determines whether this component is double buffered.
     * 
     * @return always false
     */    
    public boolean isDoubleBuffered() {
        return false;
    }

    /**
     * 
     * Determines whether this component is opaque
     * 
     * @return always false
     */
    public boolean isOpaque()
    {
        return false;
    }

    /**
     * Adds the specified component before the specified anchor component. 
     * If the anchor component is not one of this container's children
     * nothing is added.
     * 
     * @param c the component to be added before the anchor
     * @param anchor the anchor component in the front to back list
     * @return the component c that has just been added or null if failed
     * due to IllegalArgumentException.
     */
    public Component addBefore( Component c, Component anchor )
    {
        Component returnObject = null;
        int index = 0;

        try
        {
            // Lookup and insertion both hold the AWT tree lock, so the index found stays valid
            // until the add that uses it.
            synchronized ( getTreeLock() )
            {
                // Throws IllegalArgumentException when anchor is null or not a child, and the
                // catch then returns null with nothing added. A null c adds nothing and also
                // returns null. When c is the anchor itself, nothing moves but c is still
                // returned.
                index = getCompIndex(anchor);

                if( c != null )
                {
                    if( anchor != c )
                        add(c,index);

                    returnObject = c;
                }
            }
        } catch (IllegalArgumentException iae) {
            Log.debug(ENTNAME,"HContainer.addBefore() failed to add component");
        }

        return( returnObject );
    }

    /**
     * Adds the specified component after the specified anchor component. 
     * If the anchor component is not one of this container's children nothing is added.
     * 
     * @param c the component to be added after the anchor
     * @param anchor the anchor component in the front to back list
     * @return the component c that has just been added or null if failed 
     * due to IllegalArgumentException.
     */

    public Component addAfter( Component c, Component anchor )
    {
        Component returnObject = null; 
        int index=0;

        try
        {
            synchronized( getTreeLock() )
            {
                // Index + 1 places c just behind the anchor. For an anchor at the last index n - 1
                // this is n, which appends c at the back.
                index = getCompIndex(anchor);

                if( c != null )
                {
                    if( anchor != c )
                        add(c,index+1);

                    returnObject = c;
                }
            }
        } 
        catch( IllegalArgumentException iae )
        {
            Log.debug(ENTNAME,"HContainer.addAfter() failed to add component");
        }

        return( returnObject );
    }

    /**
     * popToFront
     * Moves the component to the front of the given container. 
     * 
     * @param c the component to be brought to the front
     * @return true if the component was moved or is already at the front,
     * false if it is not in this container or could not be moved.
     */
    public boolean popToFront( Component c )
    {
        boolean returnValue = false;
        int currentIndex;

        try
        {
            synchronized( getTreeLock() )
            {
                currentIndex = getCompIndex(c);

                // Index 0 is the front, so a component already there counts as success without any
                // move.
                if( currentIndex != 0 )
                    returnValue = moveComponent( c, currentIndex , 0 );
                else
                    returnValue = true; // component already at top
            }
        } 
        catch( IllegalArgumentException iae ) 
        {
            // Couldn't get the component index
        }

        return( returnValue );
    }

    /**
     * Sets the component so it is moved to the back of the given container. 
     * 
     * @param c the component to moved to the back of the container object
     * @return true if the component was moved or is already at the back,
     * false if it is not in this container or could not be moved.
    */  
    public boolean pushToBack( Component c )
    {
        boolean returnValue = false;
        int currentIndex;

        try
        {
            synchronized( getTreeLock() )
            {
                // There is no early return for a component already at the back, because
                // moveComponent treats equal indices as success. An empty container never reaches
                // the move, since getCompIndex throws first.
                currentIndex = getCompIndex(c); // throws IllegalArgumentException
                returnValue = moveComponent( c, currentIndex, getComponentCount() -1 ); 
            }
        } 
        catch( IllegalArgumentException iae ) 
        {
        }
        return( returnValue );
    }

    /**
     * Sets the component one step closer to the front of the given container object. 
     * 
     * @param c the component to be moved to the closer to the front of the container
     * @return true if the component was moved or is already at the front,
     * false if it is not in this container or could not be moved.
     */
    public boolean pop( Component c )
    {
        boolean returnValue = false;
        int currentIndex=0;
        
        try
        {
            synchronized( getTreeLock() )
            {

                currentIndex = getCompIndex( c );

                if ( currentIndex != 0 )
                {
                    returnValue = moveComponent( c, currentIndex, currentIndex-1 );
                } else
                {
                    returnValue = true; // component already at top
                }
            }
        }
        catch( IllegalArgumentException iae )
        {
        }
        return( returnValue );
    }

    /**
     * Moves the component one step closer to the back of the container object
     * 
     * @param c the component to be pushed one step towards the back of the list
     * @return true if the component was moved or is already at the back,
     * false if it is not in this container or could not be moved.
     */
    public boolean push(Component c)
    {
        boolean returnValue = false;
        int currentIndex=0;

        try
        {
            synchronized( getTreeLock() )
            {
                currentIndex = getCompIndex( c );

                // The last index, getComponentCount() - 1, is the back, and a component there
                // counts as success.
                if(currentIndex != getComponentCount()-1)
                {
                    returnValue = moveComponent( c, currentIndex, currentIndex+1);
                } else
                {
                    returnValue = true; // component already at bottom
                }
            }
        } 
        catch( IllegalArgumentException iae )
        { 
        }
        return( returnValue );
    }

    /**
     * Moves component1 to directly in front of component2
     * in the stacking order of components within the container.
     * 
     * @param move the component to be moved in front of behind in the container
     * @param behind the component object used as reference for the component object to be moved
     * @return true if the component was moved, false if either component
     * is not in this container or the move failed.
     */       
    public boolean popInFrontOf(Component move, Component behind)
    {
        boolean returnValue = false;
        int moveIndex=0;
        int behindIndex=0;

        try
        {
            synchronized( getTreeLock() )
            {
                moveIndex = getCompIndex( move );
                behindIndex = getCompIndex( behind );

                // Removing move first shifts every later child down by one, so behind's index is
                // adjusted to match. Example: with move at 1 and behind at 4, behind sits at 3 after
                // the removal, and inserting at 3 puts move directly in front of it. When move is
                // behind the indices are equal and nothing moves.
                if(moveIndex < behindIndex)
                    behindIndex--;

                returnValue = moveComponent( move, moveIndex, behindIndex);
            }
        }
        catch( IllegalArgumentException iae )
        {
        }

        return( returnValue );
    }

    /**
     * Moves component1 to directly behind component2 in the stacking order
     * of components within the given container.
     * 
     * @param move the component to be moved behind component front in the container
     * @param front the component object used as reference for the component object to be moved
     * @return true if the component was moved, false if any component argument
     * is invalid, move and front are the same Component object, or the move failed.
     */    
    public boolean pushBehind(Component move, Component front)
    {
        boolean returnValue = false;
        int moveIndex=0;
        int frontIndex=0;

        // Null or identical arguments return false without taking the lock, whereas popInFrontOf
        // reports success for identical ones.
        if( (move != front) && (move != null) && (front != null) )
        {
            try
            {
                synchronized( getTreeLock() )
                {
                    moveIndex = getCompIndex( move );
                    frontIndex = getCompIndex( front );

                    if(moveIndex < frontIndex)
                        frontIndex--;

                    // Inserting one past front's adjusted index places move directly behind it.
                    // Example: with move at 4 and front at 1, front stays at 1 and move goes to 2.
                    // With move at 1 and front at 4, front becomes 3 and move goes to 4.
                    returnValue = moveComponent( move, moveIndex, frontIndex+1 );
                }
            }
            catch( IllegalArgumentException iae )
            {
            }
        }
        return( returnValue );
    }

    /**
     * Groups the HContainer. 
     */
    public void group()
    {
        this.isGrouped = true;
    }

    /**
     * Ungroups the HContainer.
     */
    public void ungroup()
    {
        this.isGrouped = false;
    }

    /**
     * Retrieves the grouped state of this HContainer.
     * @return true if and only if this HContainer is grouped; false, otherwise.
     */
    public boolean isGrouped()
    {
        return this.isGrouped;
    }

    /**
     * validate and get the index of the component
     * 
     * @param comp component to check
     * @return the index of the component
     * @throws IllegalArgumentException if null or not in this container
     */
    private int getCompIndex(Component comp) throws IllegalArgumentException

    {
        // The snapshot and the count agree because every caller holds the tree lock.
        Component[] components = this.getComponents();
        int counter;
        int numberOfComponents = this.getComponentCount();

        // Matching is by identity, not equals, so only this exact instance is found. A null comp
        // skips the search and goes straight to the exception.
        if(comp != null)
        {
            for(counter = 0; counter < numberOfComponents; counter++)
            {
                // Check to see if the component is already there
                if(components[counter] == comp)
                {
                    return(counter);
                }  
            }//for
        }
        //Did not find component in list, throw exception
        Log.debug(ENTNAME,"HScene.getCompIndex() failed to find index");
        throw new IllegalArgumentException();
    }

    /**
     * move a component
     * @param comp the component to move
     * @param fromIndex index to move from
     * @param toIndex index to move to
     * @return true for success
     */
    private boolean moveComponent(Component comp, int fromIndex, int toIndex)
    {
        boolean returnVal = false;

        // Equal indices report success without removing and re-adding, so the child list is left
        // untouched.
        if(fromIndex !=toIndex)
        {
            try
            {
                // Removal comes first, so toIndex must already be counted in the list without
                // comp. The callers adjust their indices for that.
                remove(fromIndex);
                add(comp,toIndex);
                returnVal = true;
            }
            catch(IllegalArgumentException iae)
            {
                Log.debug(ENTNAME,"Warning: HContainer::moveComponent - Cannot add component");
            }
        }
        else
        {
            returnVal = true; // already in the position required
        }

        return(returnVal);
    }

}
