/*
 * Paints an HListGroup and maps points back to item indexes. Per-widget state lives in an
 * HListGroupData object, stored as the widget's look data under this class as key and created on
 * first use. showLook runs fillBackground, the empty renderBorders and renderVisible in that
 * order. renderVisible first scrolls to the remembered focus, then hands off to a horizontal or
 * vertical painter by orientation. Sizes, element geometry, the visible count and label drawing
 * come from the ListGroupHelper inside the look data, and getInsets refreshes that helper's insets
 * for the current orientation before layout. widgetChanged updates the remembered focus and
 * selection and repaints only the affected rows where it can.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class HListGroupLook implements HAdjustableLook { 
	private static final int ICON_3D_BORDER = 2;
	/**
	 * Gap between an element's edge and its selection fill; the fill is also shrunk by 4, twice
	 * this gap, so it stays centred in the element.
	 */
	private static final int FOCUS_BORDER_SPACING = 2;
	private static final int CONTENT_PADDING = 4;
	/**
	 * Box for the check box and radio icons of vertical lists; each face is drawn 2px smaller so
	 * its shadow, shifted 2px down and right, still fits inside this box.
	 */
	private static final Dimension ICON_SIZE = new Dimension(18, 18);
	/**
	 * These default and minimum sizes are handed only to the ListGroupHelper built in
	 * HListGroupData.
	 */
	private static final int DEFAULT_VERTICAL_WIDTH = 140;
    private static final int DEFAULT_HORIZONTAL_WIDTH = 100;
    private static final int MINIMUM_VERTICAL_WIDTH = 100;
    private static final int MINIMUM_VERTICAL_HEIGHT = 40;
    private static final int MINIMUM_HORIZONTAL_WIDTH = 70;
    private static final int MINIMUM_HORIZONTAL_HEIGHT = 30;
    /**
     * Returned shared by getElementInsets; Insets has public mutable fields, so callers must not
     * change it.
     */
    private static final Insets ELEMENT_INSETS = new Insets(5, 5, 5, 5);
    /**
     * Vertical lists get 6px insets and horizontal ones 2px; getInsets picks between these two
     * shared instances.
     */
    private static final Insets VERTICAL_LIST_INSETS = new Insets(6, 6, 6, 6);
    private static final Insets HORIZONTAL_LIST_INSETS = new Insets(2, 2, 2, 2);
    public HListGroupLook() {
    }

    /**
     * Paints only in BACKGROUND_FILL mode: first a flat rectangle in the background colour, then
     * the bevelled rounded panel on top, so the corners outside the rounding keep the flat colour.
     */
    public void fillBackground(Graphics graphics, HVisible hvisible, int flags) {
        if(hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            graphics.setColor(hvisible.getBackground());
            Dimension d = hvisible.getSize();
            graphics.fillRect(0, 0, d.width, d.height);
            drawBackground(graphics, hvisible);
        }
    }

    public void renderBorders(Graphics graphics, HVisible hvisible, int flags) {
    }

    /**
     * Reading the look data first creates it on the first paint; an orientation outside the four
     * handled values paints no items.
     */
    public void renderVisible(Graphics graphics, HVisible hvisible, int flags) {
        HListGroup hlistgroup = (HListGroup)hvisible;
        HListGroupData listGroupData = getLookData(hvisible);
        int numVisible = getNumVisible(hvisible);
        // Brings the remembered focus into view: a valid oldFocus outside
        // scrollPosition..scrollPosition+numVisible-1 becomes the scroll position. Example: scroll
        // 3 with 4 visible shows 3..6, so oldFocus 8 sets the scroll to 8, and the painter then
        // pulls it back to numItems-numVisible, 6 for 10 items.
        if(0 <= listGroupData.oldFocus && listGroupData.oldFocus < hlistgroup.getNumItems() && 
            (listGroupData.oldFocus > hlistgroup.getScrollPosition() + numVisible - 1 || listGroupData.oldFocus < hlistgroup.getScrollPosition()))
            hlistgroup.setScrollPosition(listGroupData.oldFocus);
        // 0/1: horizontal orientations, 2/3: vertical orientations
        switch(hlistgroup.getOrientation()) {
	        case HOrientable.ORIENT_LEFT_TO_RIGHT:
	        case HOrientable.ORIENT_RIGHT_TO_LEFT:
	            drawHorizontalListGroup(hvisible, graphics);
	            break;
	        case HOrientable.ORIENT_TOP_TO_BOTTOM:
	        case HOrientable.ORIENT_BOTTOM_TO_TOP:
	            drawVerticalListGroup(hvisible, graphics);
	            break;
        }
    }

    /**
     * Builds a 2px bevel from three overlapping rounded fills: the brighter colour covers
     * everything, the darker one is shifted 2px right and down, and the plain colour is inset 2px
     * from both, so the bright rim shows on the top and left and the dark rim on the bottom and
     * right.
     */
    private void drawBackground(Graphics g, HVisible hvisible) {
        if(g != null) {
            Color background = hvisible.getBackground();
            Dimension d = hvisible.getSize();
            g.setColor(background.brighter());
            g.fillRoundRect(0, 0, d.width, d.height, 10, 10);
            g.setColor(background.darker());
            g.fillRoundRect(2, 2, d.width - 2, d.height - 2, 10, 10);
            g.setColor(background);
            g.fillRoundRect(2, 2, d.width - 4, d.height - 4, 10, 10);
        }
    }

    /**
     * The 18px icon is centred in the row height, so a row 30 high gives (30-18)/2 = 6 below the
     * row top. The shadow is drawn 2px down-right first, then the face, then the outline.
     */
    private void drawCheckBox(Graphics graphics, int xpos, int rowHeight, int rowTop, HListGroup hlistgroup, int itemIndex) {
    	int yoffset = (rowHeight - ICON_SIZE.height) / 2;
    	yoffset += rowTop;
    	// Shadow and outline turn grey when the group is disabled; the face shows the select
    	// colour only for a selected item, otherwise the background.
    	graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
        graphics.fillRoundRect(xpos + 2, yoffset + 2, ICON_SIZE.width - 2, ICON_SIZE.height - 2, 5, 5);
        graphics.setColor(hlistgroup.isItemSelected(itemIndex) ? HToolkit.getSelectColor(hlistgroup) : hlistgroup.getBackground());
        graphics.fillRoundRect(xpos, yoffset, ICON_SIZE.width - 2, ICON_SIZE.height - 2, 5, 5);
        graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
        graphics.drawRoundRect(xpos, yoffset, ICON_SIZE.width - 2, ICON_SIZE.height - 2, 5, 5);
    }

    /**
     * Places items side by side, each perElementWidth wide at the top inset. For each visible slot
     * it draws a double focus outline on the current item, a select-colour fill on selected items,
     * then the label and image through the helper.
     */
    private void drawHorizontalListGroup(HVisible hvisible, Graphics graphics) {
        HListGroup hlistgroup = (HListGroup)hvisible;
        HListElement ahlistelement[] = hlistgroup.getListContent();
        int numItems = hlistgroup.getNumItems();
        Dimension d = hvisible.getSize();
        Insets insets = getInsets(hlistgroup);
        HListGroupData listGroupData = getLookData(hvisible);
        int perElementWidth = listGroupData.helper.getElementWidth(hlistgroup);
        int perElementHeight = listGroupData.helper.getElementHeight(hlistgroup);
        int numVisible = getNumVisible(hvisible);
        int scrollPos = hlistgroup.getScrollPosition();
        // Clamps the scroll so the last window is full: with 10 items and 4 visible, scroll 8
        // becomes 6 and is written back to the group. The write-back is skipped with no items, and
        // the scroll is left alone when fewer items than slots exist.
        if(scrollPos + numVisible > numItems && numVisible <= numItems) {
            scrollPos = numItems - numVisible;
            if(numItems != 0)
                hlistgroup.setScrollPosition(scrollPos);
        }
        int itemIndex;
        for(int slot = 0; slot < numVisible; slot++) {
            itemIndex = slot + scrollPos;
            int xPos = insets.left;
            int yPos = insets.top;
            // Left-to-right counts slots from the left inset; the other orientation counts from
            // the right inset. Example: width 300, right inset 2, element 100 puts slot 0 at x 198
            // and slot 1 at x 98.
            if(hlistgroup.getOrientation() == HOrientable.ORIENT_LEFT_TO_RIGHT)
                xPos += perElementWidth * slot;
            else
                xPos = (d.width - insets.right - perElementWidth - perElementWidth * slot);
            // Two outlines 1px apart form the focus ring, drawn only while the group reports
            // isSelected and this slot holds its current item.
            if(hlistgroup.isSelected() && hlistgroup.getCurrentItem() == ahlistelement[itemIndex]) {
                int rectWidth = perElementWidth;
                int rectHeight = perElementHeight;
                graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
                graphics.drawRoundRect(xPos, yPos, rectWidth - 1, rectHeight - 1, 10, 10);
                graphics.drawRoundRect(xPos + 1, yPos + 1, rectWidth - 1 - 2, rectHeight - 1 - 2, 10, 10);
            }
            // The selection fill is inset FOCUS_BORDER_SPACING on every side, inside the focus
            // ring.
            if(hlistgroup.isItemSelected(itemIndex)) {
                int rectWidth = perElementWidth;
                int rectHeight = perElementHeight;
                rectWidth -= 4;
                rectHeight -= 4;
                int x1 = xPos + FOCUS_BORDER_SPACING;
                int y1 = yPos + FOCUS_BORDER_SPACING;
                graphics.setColor(HToolkit.getSelectColor(hvisible));
                graphics.fillRoundRect(x1, y1, rectWidth, rectHeight, 10, 10);
            }
            graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
            listGroupData.helper.drawLabelAndImage(hlistgroup, itemIndex, graphics, xPos, yPos);
        }
        // An empty but focused group is painted as a 2px foreground ring around a
        // background-filled rounded panel, so focus still shows when no slot is drawn.
        if(numVisible == 0 && hlistgroup.isSelected()) {
        	int rectWidth = d.width;
            int rectHeight = d.height;
            graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
            graphics.fillRoundRect(0, 0, rectWidth, rectHeight, 10, 10);
            rectWidth -= 4;
            rectHeight -= 4;
            int x1 = 0 + FOCUS_BORDER_SPACING;
            int y1 = 0 + FOCUS_BORDER_SPACING;
            graphics.setColor(hlistgroup.getBackground());
            graphics.fillRoundRect(x1, y1, rectWidth, rectHeight, 10, 10);
            
        }
    }

    /**
     * Follows the same layout and colour rules as drawCheckBox, with circles in place of rounded
     * squares: a shadow 2px down-right, a face in the select colour when selected, then an
     * outline.
     */
    private void drawRadioButton(Graphics graphics, int x, int rowHeight, int rowTop, HListGroup hlistgroup, int itemIndex) {
        int yoffset = (rowHeight - ICON_SIZE.height) / 2;
        yoffset += rowTop;
        graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
        graphics.fillOval(x + 2, yoffset + 2, ICON_SIZE.width - 2, ICON_SIZE.height - 2);
        graphics.setColor(hlistgroup.isItemSelected(itemIndex) ? HToolkit.getSelectColor(hlistgroup) : hlistgroup.getBackground());
        graphics.fillOval(x, yoffset, ICON_SIZE.width - 2, ICON_SIZE.height - 2);
        graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
        graphics.drawOval(x, yoffset, ICON_SIZE.width - 2, ICON_SIZE.height - 2);
    }

    /**
     * Lays out items in a column.
     */
    private void drawVerticalListGroup(HVisible hvisible, Graphics graphics) {
        // Each row is perElementHeight high and starts at the left inset. The icon sits
        // getCheckBoxOffset pixels in from that inset and is painted after the label, so it lies
        // on top.
        HListGroup hlistgroup = (HListGroup)hvisible;
        HListElement ahlistelement[] = hlistgroup.getListContent();
        int numItems = hlistgroup.getNumItems();
        Dimension d = hvisible.getSize();
        Insets insets = getInsets(hlistgroup);
        HListGroupData data = getLookData(hvisible);
        int perElementWidth = data.helper.getElementWidth(hlistgroup);
        int perElementHeight = data.helper.getElementHeight(hlistgroup);
        int numVisible = getNumVisible(hvisible);
        int scrollPos = hlistgroup.getScrollPosition();
        // Uses the same clamp as the horizontal painter to keep the last window full.
        if(scrollPos + numVisible > numItems && numVisible <= numItems) {
            scrollPos = numItems - numVisible;
            if(numItems != 0)
                hlistgroup.setScrollPosition(scrollPos);
        }
        for(int pos = 0; pos < numVisible; pos++) {
            int scrollPosAndPos = pos + scrollPos;
            int yPos = insets.top;
            int xPos = insets.left;
            int xOffset = xPos + data.helper.getCheckBoxOffset(hlistgroup);
            // Top-to-bottom stacks rows down from the top inset, and bottom-to-top stacks them up
            // from the bottom inset. Example: height 200, bottom inset 6, row 30 puts row 0 at y
            // 164 and row 1 at y 134.
            if(hlistgroup.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM)
                yPos += perElementHeight * pos;
            else
                yPos = (d.height - insets.bottom - perElementHeight - perElementHeight * pos);
            // The focus marker is a 2px foreground ring: the row is filled with the foreground,
            // then refilled 2px in with the background, which also clears the row before its label
            // is drawn.
            if(hlistgroup.getCurrentItem() == ahlistelement[scrollPosAndPos] && hlistgroup.isSelected()) {
            	int width = perElementWidth;
                int height = perElementHeight;
                graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
                graphics.fillRoundRect(xPos, yPos, width, height, 10, 10);
                width -= 4;
                height -= 4;
                graphics.setColor(hlistgroup.getBackground());
                graphics.fillRoundRect(xPos + 2, yPos + 2, width, height, 10, 10);
            }
            graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
            data.helper.drawLabelAndImage(hlistgroup, scrollPosAndPos, graphics, xPos, yPos);
            // Multi-selection groups show check boxes, others radio buttons.
            if(hlistgroup.getMultiSelection() == true)
                drawCheckBox(graphics, xOffset, perElementHeight, yPos, hlistgroup, scrollPosAndPos);
            else
                drawRadioButton(graphics, xOffset, perElementHeight, yPos, hlistgroup, scrollPosAndPos);
        }
        // An empty but focused vertical group shows a double outline around the whole component,
        // not the filled ring of the horizontal painter.
        if(numVisible == 0 && hlistgroup.isSelected()) {
            graphics.setColor(hlistgroup.isEnabled() ? hlistgroup.getForeground() : Color.gray);
            graphics.drawRoundRect(0, 0, d.width - 1, d.height - 1, 14, 14);
            graphics.drawRoundRect(1, 1, d.width - 1 - 2, d.height - 1 - 2, 10, 10);
        }
    }

    public Insets getElementInsets() {
        return ELEMENT_INSETS;
    }

    /**
     * Besides returning the insets for the current orientation, this pushes them into the helper.
     * Every paint and hit test calls it first, so layout always uses insets that match the
     * orientation, even after it changes. A visible that is not an HListGroup throws
     * ClassCastException at the cast.
     */
    public Insets getInsets(HVisible hvisible) {
        HListGroup hlistgroup = (HListGroup)hvisible;
        HListGroupData listGroupData = getLookData(hlistgroup);
        Insets graphicsInsets = HORIZONTAL_LIST_INSETS;
        if(hlistgroup.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM || hlistgroup.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP)
            graphicsInsets = VERTICAL_LIST_INSETS;
        listGroupData.helper.setInsets(graphicsInsets, graphicsInsets);
        return graphicsInsets;
    }

    /**
     * Returns the HListGroupData stored on the widget, creating it on first call. oldFocus starts
     * at the current index. oldSelection starts at 0 for multi-selection groups or when there is
     * no selection, otherwise at the index of the first selected element. Because the key is the
     * class, every HListGroupLook on the same widget shares this state.
     */
    private HListGroupData getLookData(HVisible hvisible) {
        HListGroupData listGroupData;
        if(hvisible.getLookData(HListGroupLook.class) == null) {
            HListGroup hlistgroup = (HListGroup)hvisible;
            listGroupData = new HListGroupData();
            listGroupData.oldFocus = hlistgroup.getCurrentIndex();
            if(hlistgroup.getMultiSelection())
                listGroupData.oldSelection = 0;
            else
            if(hlistgroup.getSelection()==null)
            	listGroupData.oldSelection = 0;
            else
            listGroupData.oldSelection = hlistgroup.getIndex(hlistgroup.getSelection()[0]);
            hvisible.setLookData(HListGroupLook.class, listGroupData);
        } else {
            listGroupData = (HListGroupData)hvisible.getLookData(HListGroupLook.class);
        }
        return listGroupData;
    }

    /**
     * Sizes come from the helper; a visible that is not an HListGroup gets 0 by 0, and the minimum
     * and preferred sizes below follow the same rule.
     */
    public Dimension getMaximumSize(HVisible hvisible) {
        Dimension maxSize = new Dimension(0, 0);
        if(hvisible instanceof HListGroup) {
            HListGroup hlistgroup = (HListGroup)hvisible;
            maxSize = getLookData(hlistgroup).helper.getMaximumSize(hlistgroup);
        }
        return maxSize;
    }

    public Dimension getMinimumSize(HVisible hvisible) {
        Dimension minSize = new Dimension(0, 0);
        if(hvisible instanceof HListGroup) {
            HListGroup hlistgroup = (HListGroup)hvisible;
            minSize = getLookData(hlistgroup).helper.getMinimumSize(hlistgroup);
        }
        return minSize;
    }

    /**
     * Returns 0 for anything but an HListGroup, which makes both painters draw no items and
     * getValue report no hit.
     */
    public int getNumVisible(HVisible hvisible) {
        int numVisible = 0;
        if(hvisible instanceof HListGroup) {
            HListGroup hlistgroup = (HListGroup)hvisible;
           numVisible = getLookData(hlistgroup).helper.getNumVisible(hlistgroup);
        }
        return numVisible;
    }

    public Dimension getPreferredSize(HVisible hvisible) {
        Dimension prefSize = new Dimension(0, 0);
        if(hvisible instanceof HListGroup) {
            HListGroup hlistgroup = (HListGroup)hvisible;
            prefSize = getLookData(hlistgroup).helper.getPreferredSize(hlistgroup);
        }
        return prefSize;
    }

    /**
     * Maps a point to an item index, or null on a miss. The point must lie strictly inside the
     * insets and within the span of nVisible elements. The slot then comes from integer division
     * from the orientation's start edge, offset by the scroll position.
     */
    public Integer getValue(HOrientable horientable, Point point) {
        Integer index = null;
        int nItemHitIndex = -1;
        int hiXCoord = 0;
        int hiYCoord = 0;
        int nVisible = 0;
        if(horientable instanceof HListGroup) {
            nVisible = getNumVisible((HListGroup)horientable);
            hiXCoord = ((HListGroup)horientable).getSize().width;
            hiYCoord = ((HListGroup)horientable).getSize().height;
        }
        Insets graphicsInsets = getInsets((HVisible)horientable);
        if(nVisible > 0 && point.x > graphicsInsets.left && point.x < hiXCoord - graphicsInsets.right && point.y > graphicsInsets.top && point.y < hiYCoord - graphicsInsets.bottom) {
            HListGroup hlistgroup = (HListGroup)horientable;
            int scrollPos = ((HListGroup)horientable).getScrollPosition();
            int perElementWidth = getLookData(hlistgroup).helper.getElementWidth(hlistgroup);
            int perElementHeight = getLookData(hlistgroup).helper.getElementHeight(hlistgroup);
            switch(hlistgroup.getOrientation()) {
	            case HOrientable.ORIENT_LEFT_TO_RIGHT:
	                if(point.x < graphicsInsets.left + nVisible * perElementWidth)
	                    nItemHitIndex = scrollPos + (point.x - graphicsInsets.left) / perElementWidth;
	                break;
	            case HOrientable.ORIENT_RIGHT_TO_LEFT:
	                if(point.x > hiXCoord - (graphicsInsets.left + nVisible * perElementWidth))
	                    nItemHitIndex = scrollPos + (hiXCoord - graphicsInsets.right - point.x) / perElementWidth;
	                break;
	            // Vertical rows count down from the top inset; bottom-to-top rows count up from
	            // the bottom inset, in the same way.
	            case HOrientable.ORIENT_TOP_TO_BOTTOM:
	                if(point.y < graphicsInsets.top + nVisible * perElementHeight)
	                    nItemHitIndex = scrollPos + (point.y - graphicsInsets.top) / perElementHeight;
	                break;
	            case HOrientable.ORIENT_BOTTOM_TO_TOP:
	                if(point.y > hiYCoord - (graphicsInsets.bottom + nVisible * perElementHeight))
	                    nItemHitIndex = scrollPos + (hiYCoord - graphicsInsets.bottom - point.y) / perElementHeight;
	                break;
            }
        }
        if(nItemHitIndex > -1)
            index = new Integer(nItemHitIndex);
        return index;
    }

    /**
     * Turns getValue's null miss into -1.
     */
    public int hitTest(HOrientable horientable, Point point) {
        int hitTestValue = -1;
        Integer value = getValue(horientable, point);
        if(value != null)
            hitTestValue = value.intValue();
        return hitTestValue;
    }

    
    /**
     * Only BACKGROUND_FILL counts as opaque, matching fillBackground, which paints nothing in
     * other modes.
     */
    public boolean isOpaque(HVisible hvisible) {
        return hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL;
    }

    /**
     * A null visible or graphics only prints a message. Otherwise the three steps run in this
     * order so items end up painted over the background.
     */
    public void showLook(Graphics g, HVisible hvisible, int flag) {
        if(hvisible == null || g == null) {
            System.out.println("HListGroupLook.showLook; error. Bad visible or g!");
        } else {
            fillBackground(g, hvisible, flag);
            renderBorders(g, hvisible, flag);
            renderVisible(g, hvisible, flag);
        }
    }
    
    /**
     * Reads the look data before the type check, so a change notice also creates it. A null change
     * array repaints everything; otherwise hints are handled in array order, and several hints can
     * cause several repaints.
     */
    public void widgetChanged(HVisible hvisible, HChangeData ahchangedata[]) {
        HListGroupData data = getLookData(hvisible);
        if(hvisible instanceof HListGroup) {
            HListGroup hlistgroup = (HListGroup)hvisible;
            boolean multiSelection = hlistgroup.getMultiSelection();
            if(ahchangedata == null) {
                hvisible.repaint();
            } else {
                for(int j = 0; j < ahchangedata.length; j++)
                    switch(ahchangedata[j].hint) {
	                case HVisible.STATE_CHANGE:
	                    hvisible.repaint();
	                    break;
	                case HVisible.LIST_SELECTION_CHANGE:
	                    // The new focus and the new selection are both taken from the current
	                    // item. In single-selection groups the old selected row is repainted first
	                    // so its mark is cleared, but only when its index is at least 0 and below
	                    // scrollPosition+numVisible.
	                    int newFocus = hlistgroup.getIndex(hlistgroup.getCurrentItem());
	                    int newSelection = hlistgroup.getIndex(hlistgroup.getCurrentItem());
	                    if(multiSelection == false) {
	                        int oldSelection = data.oldSelection;
	                        if(oldSelection < hlistgroup.getScrollPosition() + getNumVisible(hvisible) && -1 < oldSelection)
	                        {
	                            Rectangle rect1 = data.helper.calculateAreaToRepaint(hlistgroup, oldSelection, oldSelection);
	                            hvisible.repaint(rect1.x, rect1.y, rect1.width, rect1.height);
	                        }
	                    }
	                    Rectangle rect = data.helper.calculateAreaToRepaint(hlistgroup, newFocus, newFocus);
	                    hvisible.repaint(rect.x, rect.y, rect.width, rect.height);
	                    // Storing the new indexes gives renderVisible's scroll-to-focus check and
	                    // the next change notice the latest row.
	                    data.oldSelection = newSelection;
	                    data.oldFocus = newFocus;
	                    break;
	                case HVisible.LIST_MULTISELECTION_CHANGE:
	                    // Switching between check boxes and radio buttons changes the element
	                    // size, so the helper's icon mode and sizes are updated before the full
	                    // repaint.
	                    data.helper.setCheckBox(hlistgroup.getMultiSelection());
	                    data.helper.calculateElementSize(hlistgroup);
	                    hvisible.repaint();
	                    break;
	                case HVisible.LIST_SCROLLPOSITION_CHANGE:
	                    // Records the current item as the focus, so renderVisible will move the
	                    // scroll back to it if the new window leaves it out.
	                    int current = hlistgroup.getIndex(hlistgroup.getCurrentItem());
	                    hvisible.repaint();
	                    data.oldFocus = current;
	                    break;
	                case HVisible.BORDER_CHANGE:
	                case HVisible.SIZE_CHANGE:
	                case HVisible.REPEAT_COUNT_CHANGE:
	                case HVisible.ANIMATION_POSITION_CHANGE:
	                default:
	                    hvisible.repaint();
	                    break;
	                case HVisible.ITEM_VALUE_CHANGE:
	                    // Repaints all rows between the old and the new focus as one area: old 2
	                    // and new 5 repaint rows 2 to 5.
	                    int focus = hlistgroup.getIndex(hlistgroup.getCurrentItem());
	                    int first = Math.min(data.oldFocus, focus);
	                    int last = Math.max(data.oldFocus, focus);
	                    Rectangle rect2 = data.helper.calculateAreaToRepaint(hlistgroup, first, last);
	                    hvisible.repaint(rect2.x, rect2.y, rect2.width, rect2.height);
	                    data.oldFocus = focus;
	                    break;
	                case HVisible.LIST_CONTENT_CHANGE:
	                    // Content, icon size and label size changes recompute element sizes in the
	                    // helper before repainting, because the painters and getValue read element
	                    // width and height from it.
	                    data.helper.calculateElementSize(hlistgroup);
	                    hvisible.repaint();
	                    break;
	                case HVisible.LIST_ICONSIZE_CHANGE:
	                    data.helper.calculateElementSize(hlistgroup);
	                    hvisible.repaint();
	                    break;
	                case HVisible.LIST_LABELSIZE_CHANGE:
	                    data.helper.calculateElementSize(hlistgroup);
	                    hvisible.repaint();
	                    break;
                    }
            }
        }
    }

    /**
     * The look keeps no instance fields, so a copy differs from the original only by identity;
     * per-widget state stays in each widget's look data.
     */
    public final Object clone()
        throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Per-widget state. oldFocus and oldSelection are the item indexes last recorded by
     * getLookData and widgetChanged; oldFocus is what renderVisible scrolls into view. helper owns
     * the layout built from this class's size constants.
     */
    static class HListGroupData
    {
        
        private int oldFocus;
    
        private int oldSelection;
    
        private ListGroupHelper helper;
    
        HListGroupData()
        {
            super();
            oldFocus = 0;
            oldSelection = 0;
            helper = new ListGroupHelper(DEFAULT_HORIZONTAL_WIDTH, DEFAULT_VERTICAL_WIDTH, CONTENT_PADDING, 0, ICON_SIZE, MINIMUM_HORIZONTAL_WIDTH, MINIMUM_HORIZONTAL_HEIGHT, MINIMUM_VERTICAL_WIDTH, MINIMUM_VERTICAL_HEIGHT);
        }
    }

}
