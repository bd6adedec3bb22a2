package org.havi.ui;

import java.awt.Dimension;
import java.awt.event.FocusEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;

/**
 * The HListGroup components consists of a List of HListElements.  This
 * component may be operated in single selection mode or in multi-select mode.
 *
 * @see org.havi.ui.HListGroupLook
 */
public class HListGroup extends HVisible implements HItemValue {

/**
 * Every look notification reuses this single-slot array: each caller overwrites hint and data just
 * before widgetChanged, so a look that keeps the array sees it change on the next notification.
 */
private final HChangeData[] changeData = { new HChangeData(0, null) };

  /**
   * Returned by getIndex when the item cannot be found.
   * @see #getIndex
   */
public static final int ITEM_NOT_FOUND      = -1;

  /**
   * The index of the element when adding a HListElement
   * to the end of the list.
   * @see #addItem
   * @see #addItems
   */
public static final int ADD_INDEX_END       = -1;

  /**
   * The default width of an HListElements label.
   * In the flavor of the label itself
   *
   * @see #getLabelSize
   * @see #setLabelSize
   *
   */
public static final int DEFAULT_LABEL_WIDTH = -1;

  /**
   * The default height of an HListElements labels.
   * In the flavor of the label itself
   *
   * @see #getLabelSize
   * @see #setLabelSize
   *
   */
public static final int DEFAULT_LABEL_HEIGHT    = -2;

  /**
   * The default width of an HListElements icons.
   * In the flavor of the icon image itself
   *
   * @see #getIconSize
   * @see #setIconSize
   *
   */
public static final int DEFAULT_ICON_WIDTH  = -3;

  /**
   * The default height of an HListElements icons.
   * In the flavor of the icon image itself
   *
   * @see #getIconSize
   * @see #setIconSize
   *
   */
public static final int DEFAULT_ICON_HEIGHT = -4;

/**
 * Shared by all instances and read only in the constructor, so setDefaultLook affects only
 * instances constructed afterwards.
 */
private static HListGroupLook defaultLook = new HListGroupLook();

private HListElement    currentItem = null;
private int         currentItemIndex  = ITEM_NOT_FOUND;
private ListHandler listHandler     = new ListHandler();
private boolean     multiSelection  = false;
private FocusManager  fm;
private HItemListener        itemListener = null;

private HSound      selectionSound = null;
/**
 * Stays -1 while the list has never held items; the add methods move it to 0, and clearing the
 * current item resets it to -1.
 */
private int         scrollPosition = -1;
/**
 * setOrientation accepts only 0 to 3, so this field always holds one of those values.
 */
private int         orientation   = ORIENT_TOP_TO_BOTTOM;
private boolean     selectionMode = false;
/**
 * The negative defaults are the DEFAULT_* constants; setLabelSize and setIconSize restore them
 * when given null.
 */
private Dimension   labelSize     = new Dimension( DEFAULT_LABEL_WIDTH,
                                       DEFAULT_LABEL_HEIGHT );
private Dimension   iconSize      = new Dimension( DEFAULT_ICON_WIDTH,
                                       DEFAULT_ICON_HEIGHT );

  /**
   * Construct a new, empty list group.
   *
   * @see #setLook
   * @see #setDefaultLook
   * @see #setVisible
   */
public HListGroup() {
  this( null );
}

  /**
   * Construct a list group with the given initial elements.
   *
   * @see #setLook
   * @see #setDefaultLook
   * @see #setVisible
   */
public HListGroup( HListElement[] elements ) {
  this( elements, 0, 0, -1, -1 );
}

  /**
   * Construct a list group with the given initial elements, position and size.
   *
   * @see #setLook
   * @see #setVisible
   */
public HListGroup( HListElement[] elements,
           int x, int y,
           int w, int h ) {
  super( null, x, y, w, h );

  // The current index is set to 0 before addItems, so addItems finds a current item and does not
  // call setCurrentItem itself.
  if( elements != null && elements.length > 0 ) {
    scrollPosition  = 0;
    currentItemIndex    = 0;
    currentItem       = elements[ currentItemIndex ];
    addItems( elements, ADD_INDEX_END );
  }

  try {
    // The look is installed after the initial elements, so adding them raises no widgetChanged
    // notification.
    setLook( HListGroup.defaultLook );
  }
  catch( HInvalidLookException e ) {
    // The exception is ignored
  }

  fm = new FocusManager( this );
}

  /**
   * Adds a focus listener to receive focus related events generated
   * from this list group.
   */
public void addHFocusListener( HFocusListener hfl ) {
  fm.addHFocusListener( hfl );
}

  /**
   * Add a new list element item into the list before the specified item index.
   *
   * Insets the list element at a given index in the list group before the
   * specified item.  If the index is HListGroup.ADD_INDEX_END,
   * the element will be added to the end of the list.
   *
   * @param element the HListElement to insert
   * @param  index the index of the new element
   */
public void addItem( HListElement element, int index ) {
  if ( element == null ) {
    throw new NullPointerException();
  }

  // Elements are compared by identity, so the same instance can never appear twice in the list.
  if ( this.listHandler.findElement( element ) ) {
    throw new IllegalArgumentException();
  }

  // Allow items to be added at the beginning of empty lists
  if ( ( index != HListGroup.ADD_INDEX_END ) &&
     ( index != 0 ) &&
     !( (index > 0) && (index <= this.getNumItems() ) ) &&
     ( listHandler.size() != 0 ) ) {
    throw new IndexOutOfBoundsException();
  }

  if (this.scrollPosition == -1) {
      this.scrollPosition = 0;
  }
  // Taken before the insert: ListHandler replaces its array rather than growing it in place, so
  // this reference keeps the previous contents for the look.
  HListElement[] listContent = getListContent();
  listHandler.addElementAt( element, index );

  HLook look = getLook();
  if ( look != null ) {
  this.changeData[0].hint = LIST_CONTENT_CHANGE;
  this.changeData[0].data = listContent;
  look.widgetChanged( this, changeData );
  }

  // After an append to a non-empty list, getNumItems() - 1 is the new element's slot, past the
  // current one. On an empty list -1 is used, which matches the current index -1, so the new item
  // becomes current.
  if ( index == ADD_INDEX_END ) {
    index = ( getNumItems() == 1 ) ? -1 : getNumItems() - 1;
  }
  // Inserting at or before the current index shifts the current element up by one, so the current
  // index follows it; for example, with current 2, inserting at 1 makes current 3.
  if (index <= this.getCurrentIndex()) {
    setCurrentItem( this.getCurrentIndex() + 1 );
  }
}

  /**
   * Add an item listener to receive item events from a list group.
   *
   * @see HItemListener
   */
public void addItemListener(HItemListener listener){
  this.itemListener = HEventMulticaster.add(this.itemListener, listener );
}

  /**
   * Add a list of new list element items into the list.
   *
   * Insets the array of new list elements at a given index in the list
   * group before the specified item.  If the index is
   * HListGroup.ADD_INDEX_END, the elements will be added to the end
   * of the list.
   * @param elements the HListElements to add
   * @param  index the index of the new element
   */
public void addItems( HListElement[] elements, int index ) {
  if ( elements == null ) {
    throw new NullPointerException();
  }

  // All elements are checked before anything is inserted, so a duplicate leaves the list
  // unchanged.
  for ( int i = 0; i < elements.length; i++ ) {

    if ( this.listHandler.findElement( elements[ i ] ) ) {
      throw new IllegalArgumentException();
    }
  }

  // Unlike addItem, the upper bound is exclusive here, so appending to a non-empty list has to use
  // ADD_INDEX_END.
  if ( ( index != HListGroup.ADD_INDEX_END ) &&
     ( index != 0 ) &&
     !( (index > 0) && (index < this.getNumItems() ) ) &&
     ( listHandler.size() != 0 ) ) {
    throw new IndexOutOfBoundsException();
  }

  HListElement[] listContent = getListContent();
  listHandler.addElementsAt( elements, index );

  HLook look = getLook();
  if ( look != null ) {
    this.changeData[0].hint = LIST_CONTENT_CHANGE;
    this.changeData[0].data = listContent;
    look.widgetChanged( this, changeData );
  }

  if (this.scrollPosition == -1) {
      this.scrollPosition = 0;
  }

  // An unset current item becomes the first item; otherwise the current index follows its element
  // when items are inserted at or before it.
  if (getCurrentIndex() == ITEM_NOT_FOUND) {
    setCurrentItem( 0 );
  }
  else if ( index != ADD_INDEX_END && index <= getCurrentIndex() ) {
    setCurrentItem( getCurrentIndex() + elements.length );
  }
}

public void addNotify() {
  super.addNotify();
  // A list that has items but no current item makes the first item current once it is displayed.
  if ( this.currentItemIndex == ITEM_NOT_FOUND && getNumItems() > 0 ) {
    setCurrentItem( 0 );
  }
}

  /**
   * Clears the current selection
   */
public void clearSelection() {
  // The selection is captured before it is cleared and passed to the look as the previous
  // selection.
  HListElement[] selection = getSelection();

  // Clearing an empty selection does nothing: there is no look update, sound or event.
  if ( selection != null && selection.length > 0 ) {

    for( int i = 0; i < listHandler.size(); i++ ) {
      listHandler.setSelectedAt( i, false );
    }

    HLook look = getLook();
    if ( look != null ) {
      changeData[0].hint    = LIST_SELECTION_CHANGE;
      changeData[0].data    = selection;
      look.widgetChanged( this, changeData );
    }

    if ( selectionSound != null ) {
      selectionSound.play();
    }

    fireHItemListeners( new HItemEvent( this,
                        HItemEvent.ITEM_SELECTION_CLEARED,
                        null ) );
  }
}

private void fireHItemListeners( HItemEvent event ){

  // A disabled component delivers no item events at all.
  if ( isEnabled() ) {

    // Ids 2006, 2008 to 2010 and 2018 go to selectionChanged, and 2011 to 2013 go to
    // currentItemChanged. 2007 reaches no listener, and any other id is only logged.
    switch( event.getID() ){

    case HItemEvent.ITEM_START_CHANGE:
    case HItemEvent.ITEM_SELECTED:
    case HItemEvent.ITEM_CLEARED:
    case HItemEvent.ITEM_SELECTION_CLEARED:
    case HItemEvent.ITEM_END_CHANGE:
    if ( itemListener != null ) {
      itemListener.selectionChanged( event );
    }
    break;

    case HItemEvent.ITEM_TOGGLE_SELECTED:
      break;

    case HItemEvent.ITEM_SET_CURRENT:
    case HItemEvent.ITEM_SET_PREVIOUS:
    case HItemEvent.ITEM_SET_NEXT:
    if ( itemListener != null ) {
      itemListener.currentItemChanged( event );
    }
    break;

    default:
      System.out.println( "HListGroup.fireHItemListeners() " +
              "received invalid event id" );
    }
  }
}

  /**
   * Returns index of the item with the current focus in
   * the list group. If there is no current focus, this method
   * will return HListGroup.ITEM_NOT_FOUND.
   *
   * @return the index of the current item or
   *     HListGroup.ITEM_NOT_FOUND if there is no current item
   */
public int getCurrentIndex() {
  return this.currentItemIndex;
}

  /**
   * Returns an HListElement item with the current focus in
   * the list group. If there is no current focus, this method
   * will return null.
   *
   * @return the current item or null if there is no current item
   */
public HListElement getCurrentItem() {
  return this.currentItem;
}

  /**
   * Returns the default look for this component.
   *
   * @see HListGroupLook
   */
public static HListGroupLook getDefaultLook() {
  return HListGroup.defaultLook;
}

  /**
   * Gets the sound that will be played when this HListGroup gains focus.
   */
public HSound getGainFocusSound(){
  return fm.getGainFocusSound();
}

  /**
   * Returns the dimensions of an HListElements icon image.
   *
   * @see #setIconSize
   */
public Dimension getIconSize() {
  return this.iconSize;
}

  /**
   * Returns The index of the given HListElement item in
   * the list group.  Returns HListGroup.ITEM_NOT_FOUND if the item
   * cannot be found.
   *
   * @param element the target HListElement
   * @return the index of the target element or
   *     HListGroup.ITEM_NOT_FOUND if the element cannot be found
   */
public int getIndex( HListElement element ) {
  int result = ITEM_NOT_FOUND;
  if ( element != null ) {
    for ( int i = 0; i < listHandler.size(); i++ ) {
      // Uses identity, the same rule that findElement applies when adding.
      if ( listHandler.elems[ i ] == element ) {
    result = i;
    break;
      }
    }
  }
  return( result );
}

  /**
   * Returns the HListElement item at the given index.
   *
   * @param index the index of the target element
   * @return the HListElement at the given index or null
   *     if none exists.
   */
public HListElement getItem( int index ) {
  // A negative index throws, but an index past the end returns null.
  if ( index < 0 ) {
    throw new IllegalArgumentException();
  }

  HListElement result = null;
  if ( index < listHandler.size() ) {
    result = listHandler.elems[ index ];
  }
  return( result );
}

  /**
   * Returns the dimensions of an HListElements label.
   *
   * @see #setLabelSize
   */
public Dimension getLabelSize() {
  return this.labelSize;
}

  /**
   * Returns contents of the list as an array of HListElements
   * @return the list contents or null if there are no contents
   */
public HListElement[] getListContent() {
  // Returns the internal array itself, or null when the list is empty; writing into it changes the
  // list without notifying the look.
  return listHandler.elems;
}

  /**
   * Gets the sound that will be played when this HListGroup loses focus.
   */
public HSound getLoseFocusSound(){
  return fm.getLoseFocusSound();
}

  /**
   * Translates user keystrokes into a navigation target.
   */
public HNavigable getMove( int keyCode ){
  return fm.getMove( keyCode );
}

  /**
   * Returns whether more than one item may be selected.
   */
public boolean getMultiSelection(){
  return multiSelection;
}

  /**
   * Returns the navigation keys which will cause this component to gain focus.
   */
public int[] getNavigationKeys(){
  return fm.getNavigationKeys();
}

  /**
   * Returns the number of items in the list group.
   */
public int getNumItems() {
  return listHandler.size();
}

  /**
   * Returns the number of items in the set of selected items for this group.
   */
public  int getNumSelected(){
  return listHandler.getNumSelected();
}

  /**
   * Returns the current orientation.
   */
public int getOrientation() {
  return this.orientation;
}

  /**
   * Returns the current scroll position.  This is the index of the
   * top most HListElement that is displayed by HListGroup.
   */
public int getScrollPosition() {
  return this.scrollPosition;
}

  /**
   * Returns an array of the currently selected HListElement items,
   * or null if none are selected.  The returned array is not the
   * internal array, so cannot be used to alter the selection vector.
   *
   * @return an array of all selected HListElement items or
   *     null if none are selected
   */
public HListElement[] getSelection() {
  // The result is sized from the selection counter, which must always equal the number of true
  // flags in ListHandler.
  int n = getNumSelected();
  HListElement[] result = null;
  if ( n > 0 ) {
    result = new HListElement[ n ];
    int pos = 0;
    for ( int i = 0; i < listHandler.size(); i++ ) {
      if ( listHandler.isSelectedAt( i ) ) {
    result[ pos++ ] = listHandler.elems[ i ];
      }
    }
  }
  return( result );
}

  /**
   * Returns an array of the indices of the currently selected list items,
   * or null if none are selected.  The returned array is not the
   * internal array, so cannot be used to alter the selection vector.
   *
   * @return an array indices of the selected HListElement items or
   *     null if none are selected
   */
   public int[] getSelectionIndices() {

  int n = this.getNumSelected();
  int [] result = null;
  if ( n > 0 ) {
    result = new int[ n ];
    int j = 0;
    for ( int i = 0; i < listHandler.size(); i++ ) {
      if ( listHandler.isSelectedAt( i ) ) {
    result[ j++ ] = i;
      }
    }
  }
  return( result );
}

  /**
   * Returns the selection mode of the list.  If this value is true
   * then the current item's selection may be toggled.
   */
public boolean getSelectionMode() {
  return selectionMode;
}

  /**
   * Gets the sound that will be played when list selections are
   * made or cleared.
   *
   * @see #setSelectionSound
   */
public HSound getSelectionSound(){
  return selectionSound;
}

/**
 * Called after removal, so size() is already the new size. If the current item was the last one,
 * the new last item becomes current; for example, removing the only item gives size 0 and clears
 * the current item. Otherwise the same index is forced, because its element changed even though
 * the number did not.
 */
private void handleDeletedItemIndex( int index, int numSelected ) {

  if ( index == currentItemIndex ) {
    int lsSize = listHandler.size();
    if ( index >= lsSize) {
      setCurrentItem( lsSize - 1 );
    }
    else {
      setCurrentItemOverride( index, true );
    }
  }
  else if ( index < currentItemIndex ) {
    setCurrentItem( currentItemIndex - 1 );
  }
  if ( numSelected > 0 && this.getNumSelected() == 0 ) {
    fireHItemListeners( new HItemEvent( this,
                        HItemEvent.ITEM_SELECTION_CLEARED,
                        null ) );
  }

}

  /**
   * Returns true if the target item is part of the current selection
   * for this group.
   *
   * @param index the index of the target HListElement
   * @return the state of the item
   * @exception IllegalArgumentException if the specified index is invalid.
   */
public boolean isItemSelected( int index ) {

  if ( index < 0 || index >= listHandler.size() ) {
    throw new IllegalArgumentException();
  }

  boolean result = false;
  if ( listHandler.isSelectedAt( index ) ) {
    result = true;
  }
  return result;
}

  /**
   * Checks whether the component is selected. If it does, the method
   * returns true.  Otherwise it returns false.
   */
public boolean isSelected() {
  return fm.isSelected();
}

public void processHFocusEvent( HFocusEvent hfe ){
  // The focus manager handles the event first; ids 1004 and 1005 then switch selection mode on or
  // off.
  fm.processHFocusEvent( hfe );

  switch( hfe.getID() ){
  case FocusEvent.FOCUS_GAINED:
    setSelectionMode( true );
    break;

  case FocusEvent.FOCUS_LOST:
    setSelectionMode( false );
    break;

  default:
    System.out.println( "HListGroup.processHFocusEvent(): "+
            "invalid focus event id" );
  }
}

  /**
   * Process list group item events.
   */
public void processHItemEvent(HItemEvent ie){

  if ( isEnabled() ) {

    switch( ie.getID() ){

    case HItemEvent.ITEM_START_CHANGE:
      // 2006 switches selection mode on only in interaction state 129.
      if ( getInteractionState() == FOCUSED_STATE ) {
    setSelectionMode( true );
      }
      break;

    case HItemEvent.ITEM_TOGGLE_SELECTED:
      // Toggling requires selection mode and a valid current index.
      if ( this.getSelectionMode() == true && currentItemIndex >= 0 &&
       currentItemIndex < listHandler.size() ) {
    this.setItemSelected( currentItemIndex,
                  !( this.isItemSelected(currentItemIndex)));
      }
      break;

    case HItemEvent.ITEM_SELECTED:
    case HItemEvent.ITEM_CLEARED:
      break;

    case HItemEvent.ITEM_SELECTION_CLEARED:
      this.clearSelection();
      break;

    case HItemEvent.ITEM_SET_CURRENT:
      // The event item must be an Integer index; any other item type throws ClassCastException.
      this.setCurrentItem( ( (Integer)ie.getItem() ).intValue() );
      break;

    case HItemEvent.ITEM_SET_PREVIOUS:
      // 2012 and 2013 are passed on to listeners only when the current item actually moved.
      if ( this.setFocusToPrevListElement() ) {
        this.fireHItemListeners( ie );
      }
      break;

    case HItemEvent.ITEM_SET_NEXT:
      if ( this.setFocusToNextListElement() ) {
        fireHItemListeners( ie );
      }
      break;

    case HItemEvent.SCROLL_PAGE_MORE:
      this.setFocusToNextPage();
      break;

    case HItemEvent.SCROLL_PAGE_LESS:
      this.setFocusToPrevPage();
      break;

    case HItemEvent.ITEM_END_CHANGE:
      setSelectionMode( false );
      break;

    default:
      System.out.println( "HListGroup.processHItemEvent()" +
              " received in invalid event id" );
    }
  }
}

  /**
   * Removes all items in the list group.
   */
public void removeAllItems() {
  if ( this.getNumItems() != 0 ) {
    // The old array is captured before the handler drops it and is given to the look as the
    // previous contents.
    HListElement[] listContent = getListContent();
    int numSelected = getNumSelected();

    if ( numSelected > 0 ) {
      this.clearSelection();
    }

    this.listHandler.removeAllElements();

    HLook look = this.getLook();
    if ( look != null ) {
      this.changeData[0].hint = LIST_CONTENT_CHANGE;
      this.changeData[0].data = listContent;
      look.widgetChanged( this, changeData );
    }

    // This also resets the scroll position to -1.
    this.setCurrentItem( ITEM_NOT_FOUND );
    this.setScrollPosition( -1 );

  }
}

  /**
   * Removes the specified focus listener for this component.
   */
public void removeHFocusListener( HFocusListener hfl ){
  fm.removeHFocusListener( hfl );
}

  /**
   * Removes an entry from the group.  If the index is out of range
   * nothing is removed.
   *
   * @param index the index of the element to be remove
   * @return the deleted element or null if one was not found
   */
public HListElement removeItem( int index ) {
  HListElement result = null;

  if ( index >= 0 && index < listHandler.size() ) {
    int numSelected = getNumSelected();

    // Read before removal, because removeElementAt replaces the array.
    result = listHandler.elems[ index ];

    this.listHandler.removeElementAt( index );

    // The current index is adjusted before the look is told about the removal.
    this.handleDeletedItemIndex( index, numSelected );

    HLook look = getLook();
    if ( look != null ) {
      this.changeData[0].hint = LIST_CONTENT_CHANGE;
      this.changeData[0].data = null;
      look.widgetChanged( this, changeData );
    }
  }
  return( result );
}

public void removeItemListener( HItemListener hil ){
  itemListener = HEventMulticaster.remove( itemListener, hil );
}

  /**
   * Sets the item with the current focus and "scrolls" that item into view.
   *
   * @param index the index of the element to be made current
   * @return true if the current index changes otherwise false
   */
public boolean setCurrentItem( int index ) {
  return( this.setCurrentItemOverride( index, false ) );
}

  /**
   * @param index the index of the element to be made current
   * @param force true forces the fire of an event
   * @return true if the current index changes otherwise false
   */
private boolean setCurrentItemOverride( int index, boolean force ) {

  boolean result = false;

  // Any index outside 0 to size-1 other than -1 is ignored and returns false. Re-setting the same
  // index does nothing unless forced.
  if ( index >= 0 && index < listHandler.size() &&
       ( index != this.currentItemIndex || force ) ){
      int prevCurrentIndex = currentItemIndex;

      currentItem = listHandler.elems[ index ];
      currentItemIndex = index;

      HLook look = getLook();
      if ( look != null ) {
    // The cast relies on setLook accepting only HListGroupLook or null.
    int numView = ((HListGroupLook)look).getNumVisible( this );

    // Scrolls just enough to keep the current item visible. For example, with scroll 0 and 5
    // visible rows, making item 7 current sets scroll to 3, showing rows 3 to 7. Making item 2
    // current while scroll is 4 sets scroll to 2.
    if ( currentItemIndex >= this.scrollPosition + numView &&
         numView > 0 ) {
      this.setScrollPosition( this.currentItemIndex - numView + 1 );
    }
    else if ( currentItemIndex < this.scrollPosition ) {
      this.setScrollPosition( currentItemIndex );
    }

    this.changeData[0].hint = ITEM_VALUE_CHANGE;
    // The look receives the previous index, which may be -1.
    this.changeData[0].data = new Integer( prevCurrentIndex );
    look.widgetChanged( this, changeData );
      }
      result = true;
      fireHItemListeners( new HItemEvent( this,
                      HItemEvent.ITEM_SET_CURRENT,
                              null ) );
  }
  else if ( index == ITEM_NOT_FOUND ) {
      int prevCurrentIndex = currentItemIndex;

      currentItem = null;
      currentItemIndex = ITEM_NOT_FOUND;
      this.setScrollPosition( -1 );

      HLook look = getLook();
      if ( look != null ) {
    this.changeData[0].hint = ITEM_VALUE_CHANGE;
    this.changeData[0].data = new Integer( prevCurrentIndex );
    look.widgetChanged( this, changeData );
      }
      result = true;
      fireHItemListeners( new HItemEvent( this,
                                   HItemEvent.ITEM_SET_CURRENT,
                                   null ) );
  }

  return result;
}

  /**
   * Set the default look for all new instances of this component
   *
   * @param l the look to use as a default or null to clear the default
   * @see HListGroupLook
   * @see #getDefaultLook
   */
public static void setDefaultLook( HListGroupLook l ) {
  HListGroup.defaultLook = l;
}

/**
 * Moves only in selection mode. It returns false at the last item, and from no current item it
 * goes to the first item.
 */
private boolean setFocusToNextListElement() {
  boolean result = false;
  if ( this.getSelectionMode() == true ) {
    int numItems = this.getNumItems();
    if ( currentItemIndex >= 0 ) {
      if ( currentItemIndex < numItems - 1 ) {
    this.setCurrentItem( currentItemIndex + 1 );
    result = true;
      }
    }
    else if ( numItems > 0 ) {
      this.setCurrentItem( 0 );
      result = true;
    }
  }
  return( result );
}

/**
 * Page down needs no selection mode. If the current item is the bottom visible row, it moves a
 * page further, clamped to the last item. For example, with scroll 0, 5 rows and current 4, it
 * moves to 8. Otherwise it moves to the bottom visible row.
 */
private void setFocusToNextPage() {
  HLook look = getLook();
  if ( look != null ) {

    int numItems = this.getNumItems();
    if ( currentItemIndex >= 0 ) {
      if ( currentItemIndex < numItems - 1 ) {
    int numView = ((HListGroupLook)look).getNumVisible( this );
    if ( currentItemIndex == this.scrollPosition + numView - 1 ) {
      int index = currentItemIndex + numView -1;
      if ( index > this.getNumItems() - 1 ){
        index = this.getNumItems() - 1;
      }
      this.setCurrentItem( index );
    }
    else {
      this.setCurrentItem( Math.min( this.scrollPosition + numView - 1,
                                     numItems - 1 ) );
    }
      }
    }
    else if ( numItems > 0 ) {
      this.setCurrentItem( 0 );
    }
  }
}

/**
 * Not gated by selection mode. From no current item it moves to the first item but returns false,
 * so no event is passed on.
 */
private boolean setFocusToPrevListElement() {
  boolean result = false;
  if ( this.currentItemIndex == ITEM_NOT_FOUND ) {
    if ( this.getNumItems() > 0 ) {
      this.setCurrentItem( 0 );
    }
  }
  else {
    if ( currentItemIndex >= 0 ) {
      if ( currentItemIndex > 0 ) {
    this.setCurrentItem( currentItemIndex - 1 );
    result = true;
      }
    }
    else {
      int numItems = this.getNumItems();
      if ( numItems > 0 ) {
    this.setCurrentItem( numItems - 1 );
    result = true;
      }
    }
  }
  return( result );
}

/**
 * If the current item is the top visible row, it moves up numView - 1 items, clamped to 0. For
 * example, with scroll 10, 5 rows and current 10, it moves to 6. Otherwise it moves to the top
 * row. From no current item it goes to the last item.
 */
private void setFocusToPrevPage() {
  HLook look = getLook();
  if ( look != null ) {

    if ( currentItemIndex >= 0 ) {
      if ( currentItemIndex > 0 ) {
    int numView = ((HListGroupLook)look).getNumVisible( this );
    if ( currentItemIndex == this.scrollPosition ) {
      int index = currentItemIndex - (numView - 1);
      if ( index < 0 ) {
        index = 0;
      }
      this.setCurrentItem( index );
    }
    else {
      this.setCurrentItem( this.scrollPosition );
    }
      }
    }
    else {
      int numItems = this.getNumItems();
      if ( numItems > 0 ) {
    this.setCurrentItem( numItems - 1 );
      }
    }
  }
}

  /**
   * Define the Focus Traversal for this component.
   */
public void setFocusTraversal( HNavigable up,
                               HNavigable down,
                               HNavigable left,
                               HNavigable right ){
  fm.setFocusTraversal( up, down, left, right );
}

  /**
   * Sets the sound that will be played when this HListGroup gains focus.
   */
public void setGainFocusSound( HSound s ) {
  fm.setGainFocusSound( s );
}

  /**
   * Sets the dimensions of the HListElements icon images.
   *
   * @see #getIconSize
   */
public void setIconSize( Dimension s ) {
  // The old values are copied first because iconSize is modified in place. getIconSize returns
  // this same object, so callers who change it bypass the look notification.
  Dimension oldSize = new Dimension( this.iconSize.width,
                                     this.iconSize.height );
  if ( s != null ) {
    this.iconSize.width = s.width;
    this.iconSize.height = s.height;
  }
  else {
    this.iconSize.width = DEFAULT_ICON_WIDTH;
    this.iconSize.height = DEFAULT_ICON_HEIGHT;
  }

  HLook look= this.getLook();
  if ( look != null ) {
    this.changeData[0].hint = LIST_ICONSIZE_CHANGE;
    this.changeData[0].data = oldSize;
    look.widgetChanged( this, changeData );
  }
}

  /**
   * Sets the selection of the given item in the list.
   * If true then items will be added to a selection list.
   *
   * @param index the index of the target element
   * @param selected if true the item is selected; else it is deselected.
   * @exception IllegalArgumentException if the specified index is invalid.
   */
public void setItemSelected( int index, boolean selected ) {
  if ( index < 0 || index >= listHandler.size() ) {
    throw new IllegalArgumentException();
  }

  // Setting the state an item already has does nothing: there is no look update, sound or event.
  if ( this.isItemSelected( index ) != selected ) {
    HListElement[] selection = this.getSelection();

    // In single-selection mode the previously selected item is deselected first. If several are
    // selected, only the lowest index is deselected and a message is logged.
    if ( selected == true && !this.getMultiSelection() ) {

      int otherSelection = -1;

      int [] items = this.getSelectionIndices();
      if ( items != null && items.length > 0 ) {

    if ( items.length != 1 ) {
      System.out.println( "HListGroup.setItemSelected(" + index +
                  ", " + selected + ") found " +
                  items.length +
                  " items selected while in " +
                  "single selection mode" );
    }

    otherSelection = items[ 0 ];
      }

      if ( otherSelection != index && otherSelection != -1 ) {
    listHandler.setSelectedAt( otherSelection, false );
      }
    }

    listHandler.setSelectedAt( index, selected );

    HLook look = this.getLook();
    if ( look != null ) {
      this.changeData[0].hint = LIST_SELECTION_CHANGE;
      this.changeData[0].data = selection;
      look.widgetChanged( this, changeData );
    }

    if ( selectionSound != null ) {
      selectionSound.play();
    }

    this.fireHItemListeners( new HItemEvent( this,
                         selected ?
                         HItemEvent.ITEM_SELECTED   :
                         HItemEvent.ITEM_CLEARED,
                         this.getItem( index ) ) );
  }
}

  /**
   * Sets the dimensions of the HListElements labels.
   *
   * @see #getLabelSize
   */
public void setLabelSize( Dimension s ) {
  // Copied for the same reason as in setIconSize: labelSize is changed in place and is also
  // returned by getLabelSize.
  Dimension oldSize = new Dimension( this.labelSize.width,
                                     this.labelSize.height );
  if ( s != null ) {
    this.labelSize.width = s.width;
    this.labelSize.height = s.height;
  }
  else {
    this.labelSize.width = DEFAULT_LABEL_WIDTH;
    this.labelSize.height = DEFAULT_LABEL_HEIGHT;
  }

  HLook look= this.getLook();
  if ( look != null ) {
    this.changeData[0].hint = LIST_LABELSIZE_CHANGE;
    this.changeData[0].data = oldSize;
    look.widgetChanged( this, changeData );
  }
}

  /**
   * Sets the contents of the list group.  If null is specified the list
   * will be empty.
   */
public void setListContent( HListElement[] listContent ){
  // The look is notified once for the removal and once for the addition; null leaves the list
  // empty with no current item.
  this.removeAllItems();
  if ( listContent != null ) {
    this.addItems( listContent, ADD_INDEX_END );
  }
}

  /**
   * Overrides HVisible's set look to prevent setting to an invalid look
   *
   * @exception HInvalidLookException if the look is not an HListGroupLook
   */
public void setLook( HLook look ) throws HInvalidLookException {
  // null is accepted and clears the look.
  if ( look == null || look instanceof HListGroupLook ) {
    super.setLook( look );
  }
  else {
    throw new HInvalidLookException();
  }
}

  /**
   * Sets the sound that will be played when this HListGroup loses focus.
   */
public void setLoseFocusSound( HSound s ) {
  fm.setLoseFocusSound( s );
}

  /**
   * Sets target navigation for a given focus navigation key.
   */
public void setMove( int keyCode, HNavigable nav ) {
  fm.setMove( keyCode, nav );
}

  /**
   * Sets whether more than one item may be selected within a list group.
   * When switching, all but the first selected item are deselected.
   */
public void setMultiSelection(boolean flag) {

  if ( flag != multiSelection ) {
    multiSelection = flag;
    // Indices come in ascending order, so only the lowest stays selected; for example, {2, 5, 7}
    // becomes {2}. Each deselection fires its own event and plays the selection sound.
    int [] items = this.getSelectionIndices();
    if ( items != null ) {
      for( int i = 1; i < items.length; i++ ) {
    this.setItemSelected( items[ i ], false );
      }
    }
    HLook look = this.getLook();
    if ( look != null ) {
      this.changeData[0].hint = LIST_MULTISELECTION_CHANGE;
      this.changeData[0].data = Boolean.valueOf( !multiSelection );
      look.widgetChanged( this, changeData );
    }
  }
}

  /**
   * Sets the orientation of the list.  Values from 0 to 3 are accepted,
   * others are ignored.
   */
public void setOrientation( int orientation ) {
  // The same value or a value outside 0 to 3 is ignored silently.
  if ( orientation != this.orientation &&
       ( orientation == ORIENT_LEFT_TO_RIGHT ||
     orientation == ORIENT_RIGHT_TO_LEFT ||
     orientation == ORIENT_TOP_TO_BOTTOM  ||
     orientation == ORIENT_BOTTOM_TO_TOP ) ) {
    int oldOrientation = this.orientation;

    this.orientation = orientation;

    HLook look = this.getLook();
    if ( look != null ) {
      this.changeData[0].hint = ORIENTATION_CHANGE;
      this.changeData[0].data = new Integer( oldOrientation );
      look.widgetChanged( this, changeData );
    }
  }
}

  /**
   * Sets the current scroll position.  This is the index of the
   * top most HListElement that is displayed by HListGroup.
   *
   * @exception IllegalArgumentException if the specified position is invalid.
   */
public void setScrollPosition( int position ) {

  // Accepts -1 or 0 to size-1, so an empty list accepts only -1. -1 is also accepted when the list
  // is not empty.
  if ( (position < 0 || position >= listHandler.size()) && position != -1 ) {

    System.out.println( "invalid scrollPosition: " + position );
    throw new IllegalArgumentException();
  }

  if ( position != this.scrollPosition ) {
    Integer oldPosition = new Integer( this.scrollPosition );
    this.scrollPosition = position;
    HLook look = this.getLook();
    if ( look != null ) {
      this.changeData[0].hint = LIST_SCROLLPOSITION_CHANGE;
      this.changeData[0].data = oldPosition;
      look.widgetChanged( this, changeData );
    }
  }
}

  /**
   * Sets the list selection mode of the list.
   */
public void setSelectionMode( boolean mode ) {
  // A disabled component ignores mode changes; the look receives the previous mode.
  if ( this.isEnabled() && selectionMode != mode ) {

    selectionMode = mode;
    HLook look = getLook();
    if ( look != null ) {
      this.changeData[0].hint = EDIT_MODE_CHANGE;
      this.changeData[0].data = Boolean.valueOf( !selectionMode );
      look.widgetChanged( this, changeData );
    }

    this.fireHItemListeners( new HItemEvent( this,
                         ( selectionMode ?
                           HItemEvent.ITEM_START_CHANGE :
                       HItemEvent.ITEM_END_CHANGE ),
                       null ) );
  }
}

  /**
   * Sets the sound that will be played when list selections are
   * made or cleared.
   *
   * @see #getSelectionSound
   */
public void setSelectionSound( HSound selectionSound) {
  this.selectionSound = selectionSound;
}

/**
 * elems and selected are parallel arrays of equal length, both null when the list is emptied.
 * Adding and removing replace both arrays instead of resizing them, and numSelected counts the
 * true flags.
 */
class ListHandler {
  public HListElement[] elems     = null;
  private boolean[] selected = null;
  private int numSelected  = 0;

  public void addElementAt( HListElement e, int index ) {
    // On an empty list any index becomes 0; otherwise ADD_INDEX_END or an index past the end
    // appends. Other negative indices are not adjusted, so HListGroup checks them before calling.
    if ( elems == null ) {
      if ( index != 0 ) {
        index = 0;
      }
    } else {
      if ( (index == HListGroup.ADD_INDEX_END) || (index > elems.length)){
        index = elems.length;
      }
    }

    this.growElementsAt( index, 1 );

    elems[ index ] = e;
    selected[ index ] = false;
  }

  /**
   * Opens numSlots empty slots at index and shifts the later entries up. For example, size 3,
   * index 1 and 2 slots gives size 5, with old entries 1 and 2 moved to 3 and 4.
   */
  private synchronized void
    growElementsAt( int index, int numSlots ) {

    if ( elems == null ) {
      elems    = new HListElement[ numSlots ];
      selected = new boolean[ numSlots ];
    }
    else {

      HListElement[] newElements = null;
      boolean[]      newSelected = null;

      int oldSize = elems.length;

      newElements = new HListElement[ oldSize + numSlots ];
      newSelected = new boolean[ oldSize + numSlots ];

      // An index at or past the end means the new slots stay at the tail.
      if( index >= oldSize ) {
    System.arraycopy( elems, 0,
              newElements, 0,
              oldSize );
    System.arraycopy( selected, 0,
              newSelected, 0,
              oldSize );
      }
      else {
    if( index > 0 ) {
      System.arraycopy( elems, 0,
            newElements, 0,
            index );
      System.arraycopy( selected, 0,
            newSelected, 0,
            index );
    }

    if( index < oldSize ) {
      System.arraycopy( elems, index,
            newElements, index + numSlots,
            oldSize - index );
      System.arraycopy( selected, index,
            newSelected, index + numSlots,
            oldSize - index );
    }
      }

      elems = newElements;
      selected = newSelected;
    }
  }

  public void addElementsAt( HListElement[] es, int index ) {

    // A null array, or a negative index other than ADD_INDEX_END, is ignored without any change.
    if ( es != null &&
     (index == HListGroup.ADD_INDEX_END || index >= 0 ) ) {

      if ( elems == null ) {
    if ( index != 0 ) {
      index = 0;
    }
      }
      else {
    if ( index == HListGroup.ADD_INDEX_END || index > elems.length ) {
      index = elems.length;
    }
      }

      this.growElementsAt( index, es.length );

      for ( int i = 0; i < es.length; i++ ) {
    elems[ index + i ] = es[ i ];
    selected[ index + i ] = false;
      }
    }
  }

  public int size() {
    int result = 0;
    // A null array counts as size 0.
    if ( elems != null ) {
      result = elems.length;
    }
    return( result );
  }

  public void removeAllElements() {
    elems = null;
    selected = null;
    numSelected = 0;
  }

  public boolean removeElementAt( int index ) {
    boolean result = false;
    int size = this.size();

    // An out-of-range index returns false and changes nothing.
    if ( (size > 0 ) && ( index >= 0 && index < size ) ) {
      // The counter is updated before the flag is dropped with the old array.
      if ( selected[ index ] == true ) {
    numSelected--;
      }
      HListElement[] newElements = new HListElement[ size - 1 ];
      boolean[] newSelected = new boolean[ size - 1 ];

      // For example, removing index 1 from size 4 copies entry 0, then entries 2 and 3 into slots
      // 1 and 2.
      if ( index > 0 ) {
    System.arraycopy( elems, 0, newElements, 0, index );
    System.arraycopy( selected, 0, newSelected, 0, index );
      }

      if ( index < elems.length ) {
    System.arraycopy( elems, index + 1,
              newElements, index,
              (elems.length - index - 1) );

    System.arraycopy( selected, index + 1,
              newSelected, index,
              (selected.length - index - 1 ) );
      }

      elems = newElements;
      selected = newSelected;
      result = true;
    }
    return( result );
  }

  public void setSelectedAt( int index, boolean select ) {

    int size = this.size();
    if ( index >= 0 && index < size ) {
      // The counter changes only on a real transition, so repeating the same value keeps it
      // accurate.
      if ( selected[ index ] == true && select == false ) {
    numSelected--;
      }
      else if ( selected[ index ] == false && select == true ) {
    numSelected++;
      }
      selected[ index ] = select;
    }
  }

  public boolean isSelectedAt( int index ) {
    int size = this.size();
    boolean result = false;
    if ( index >= 0 && index < size ) {
      result = selected[ index ];
    }
    return( result );
  }

  public int getNumSelected() {
    return( numSelected );
  }

  public boolean findElement( HListElement target ) {
    boolean result = false;
    // Compares by identity; a null target is never found.
    if ( elems != null && target != null ) {
      for ( int i = 0; i < elems.length; i++ ) {
    if ( target == elems[ i ] ) {
      result = true;
      break;
    }
      }
    }
    return( result );
  }
}
}
