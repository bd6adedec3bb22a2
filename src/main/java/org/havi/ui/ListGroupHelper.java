package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Sizes and draws the elements of an HListGroup: orientations 0 and 1 place them in a row, 2 and 3
 * in a column. Other orientation values match no case, leaving element sizes unclamped and the
 * visible count at zero.
 */
public class ListGroupHelper {
    private Dimension elementSize = null;
    private final Dimension CHECKBOX_SIZE;
    private final int DEFAULT_HORIZONTAL_ELEMENT_WIDTH;
    private final int DEFAULT_VERTICAL_ELEMENT_WIDTH;
    private final int MINIMUM_HORIZONTAL_WIDTH;
    private final int MINIMUM_HORIZONTAL_HEIGHT;
    private final int MINIMUM_VERTICAL_WIDTH;
    private final int MINIMUM_VERTICAL_HEIGHT;
    private final int CONTENT_PADDING;
    private final int INTER_ELEMENT_PADDING;

    private static final int PREFERRED_NUMBER_OF_ELEMENTS = 5;

    private boolean checkBox = false;

    private Insets standardInsets = null;
    private Insets scrollableInsets = null;
    
    /**
     * This lock is held only while elementSize is created or zeroed.
     */
    private final Object elementLock = new Object();

    public ListGroupHelper(final int defaultHorizontalElementWidth,
            final int defaultVerticalElementWidth, final int contentPadding,
            final int interElementPadding, final Dimension checkBoxSize,
            final int minimumHorizontalWidth,
            final int minimumHorizontalHeight,
            final int minimumVerticalWidth, final int minimumVerticalHeight) {
        this.DEFAULT_HORIZONTAL_ELEMENT_WIDTH = defaultHorizontalElementWidth;
        this.DEFAULT_VERTICAL_ELEMENT_WIDTH = defaultVerticalElementWidth;
        this.CONTENT_PADDING = contentPadding;
        this.INTER_ELEMENT_PADDING = interElementPadding;
        this.CHECKBOX_SIZE = checkBoxSize;
        this.MINIMUM_HORIZONTAL_WIDTH = minimumHorizontalWidth;
        this.MINIMUM_HORIZONTAL_HEIGHT = minimumHorizontalHeight;
        this.MINIMUM_VERTICAL_WIDTH = minimumVerticalWidth;
        this.MINIMUM_VERTICAL_HEIGHT = minimumVerticalHeight;
    }

    /**
     * Update the maximum width and height of the group's elements based on the
     * contents of the group's listcontent and the settings in the group's look.
     * 
     * @param group
     */
    public void calculateElementSize(final HListGroup group) {
        // The scans stop at the first label or icon found. Null content or null entries leave both
        // flags false.
        final HListElement[] listContent = group.getListContent();
        boolean hasLabel = false;
        boolean hasIcon = false;

        // Determine whether any of the elements have a label or an icon.
        if (listContent != null) {
            for (int i = 0; i < listContent.length; ++i) {
                if (listContent[i] != null && listContent[i].getLabel() != null) {
                    hasLabel = true;
                    break;
                }
            }

            for (int i = 0; i < listContent.length; ++i) {
                if (listContent[i] != null && listContent[i].getIcon() != null) {
                    hasIcon = true;
                    break;
                }
            }
        }

        // The Dimension is created once and reused afterwards, and it is zeroed before the height
        // and width passes refill it.
        synchronized (elementLock) {
            if (elementSize == null) {
                elementSize = new Dimension(0, 0);
            } else {
                elementSize.setSize(0, 0);
            }
        }

        // A label height of -2 and an icon height of -4 mean the size is not
        // set; for the widths these values are -1 and -3. Unset sizes fall
        // back to the font height and the default element widths.
        final Dimension labelSize = group.getLabelSize();
        final Dimension iconSize = group.getIconSize();

        calculateElementHeight(group, hasLabel, labelSize.height,
                hasIcon, iconSize.height);

        calculateElementWidth(group, hasLabel, labelSize.width, hasIcon,
                iconSize.width);

        // Add in the element insets.
        final Insets elementInsets = ((HListGroupLook) group.getLook())
                .getElementInsets();
        // Element insets are added last, so elementSize holds the whole element box, and callers
        // add only the group insets.
        elementSize.height += elementInsets.top + elementInsets.bottom;
        elementSize.width += elementInsets.left + elementInsets.right;
    }

    /**
     * An explicit label height replaces the font height even when it is smaller, while an icon
     * height can only enlarge it. Font 20, label height 14 and icon 30 give 30; without the icon
     * the result is 14.
     */
    private void calculateElementHeight(final HListGroup group,
            final boolean hasLabel, final int labelSizeHeight,
            final boolean hasIcon, final int iconSizeHeight) {
        // Calculate the maximum height of the elements.
        elementSize.height = getFontHeight(group);

        // If the label height has been specified, use that instead.
        if (labelSizeHeight != HListGroup.DEFAULT_LABEL_HEIGHT
                && hasLabel == true) {
            elementSize.height = labelSizeHeight;
        }

        // Same for the icon size
        if (iconSizeHeight != HListGroup.DEFAULT_ICON_HEIGHT
                && hasIcon == true) {
            elementSize.height = Math.max(elementSize.height, iconSizeHeight);
        }

        // Make room for the checkbox in vertical orientations.
        if (checkBox) {
            // Only orientations 2 and 3 make room for the checkbox; horizontal elements get none.
            if (group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM
                    || group.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP) {
                elementSize.height = Math.max(elementSize.height,
                        CHECKBOX_SIZE.height);
            }
        }
    }

    private void calculateElementWidth(final HListGroup group,
            final boolean hasLabel, final int labelSizeWidth,
            final boolean hasIcon, final int iconSizeWidth) {
        // The default element width depends on the orientation of the group.
        // The local variables are used to just model the effect of use of the
        // defaults. We want to keep the labelSizeWidth and iconSizeWidth parameters
        // as they are (because we need to know whether they have their default
        // value).
        int defLabelWidth = DEFAULT_HORIZONTAL_ELEMENT_WIDTH;
        int defIconWidth = DEFAULT_HORIZONTAL_ELEMENT_WIDTH;

        final int orientation = group.getOrientation();
        if (orientation == HOrientable.ORIENT_TOP_TO_BOTTOM
                || orientation == HOrientable.ORIENT_BOTTOM_TO_TOP) {
            defLabelWidth = DEFAULT_VERTICAL_ELEMENT_WIDTH;
            defIconWidth = DEFAULT_VERTICAL_ELEMENT_WIDTH;
        }
        
        // Only the exact values -1 and -3 fall back to the defaults. Any other width, zero
        // included, is used as is.
        final int currentLabelSizeWidth = labelSizeWidth == HListGroup.DEFAULT_LABEL_WIDTH ? defLabelWidth : labelSizeWidth;
        final int currentIconSizeWidth = iconSizeWidth == HListGroup.DEFAULT_ICON_WIDTH ? defIconWidth : iconSizeWidth;

        // Calculate the maximum width of the elements.
        elementSize.width = currentLabelSizeWidth;
        // With neither label nor icon, the label width is used; with only an icon, the icon width.
        // With both, label 100, CONTENT_PADDING 5 and icon 40 give 145.
        if (hasIcon == true && hasLabel == false) {
            elementSize.width = currentIconSizeWidth;
        } else if (hasLabel == true && hasIcon == true) {
            elementSize.width = currentLabelSizeWidth + CONTENT_PADDING + currentIconSizeWidth;
        }

        // Increase the width if using checkboxes
        if (checkBox) {
            if (group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM
                    || group.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP) {
                // The checkbox and one CONTENT_PADDING gap are added on top, so 145 + 20 + 5 = 170
                // for a checkbox 20 wide.
                elementSize.width += CHECKBOX_SIZE.width;
                elementSize.width += CONTENT_PADDING;
            }
        }
    }

    /**
     * Set whether the list group should render checkboxes.
     * 
     * @param b
     *            true if the checkboxes should be displayed.
     */
    public void setCheckBox(final boolean b) {
        this.checkBox = b;
    }

    /**
     * The cached size is computed here only if none exists yet. It can therefore lag behind the
     * content until calculateElementSize runs again, as the minimum, preferred and maximum size
     * methods make it do.
     */
    public int getElementWidth(final HListGroup group) {
        if (elementSize == null) {
            calculateElementSize(group);
        }

        int elementWidth = elementSize.width;

        final Dimension size = group.getSize();
        final Insets insets = group.getLook().getInsets(group);

        // But if the list group is not sized, there's no sense in doing fancy
        // checks,
        // just return the elementWidth.
        if ((size.width - insets.left - insets.right) > 0) {
            // Horizontal elements keep their own width, capped at the inner width, while vertical
            // ones fill it. With an inner width of 300 and an element of 170, the result is 170 in
            // the first case and 300 in the second.
            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                elementWidth = Math.min(elementWidth, size.width - insets.left
                        - insets.right);
                break;

            case HOrientable.ORIENT_TOP_TO_BOTTOM:
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                // element are as wide as the HListGroup
                elementWidth = size.width - insets.left - insets.right;
                break;
            }
        }

        return elementWidth;
    }

    /**
     * This mirrors getElementWidth: horizontal elements take the full inner height, and vertical
     * ones their own height capped at it.
     */
    public int getElementHeight(final HListGroup group) {
        if (elementSize == null) {
            calculateElementSize(group);
        }
        int elementHeight = elementSize.height;

        final Dimension size = group.getSize();
        final Insets insets = group.getLook().getInsets(group);

        // But if the list group is not sized, there's no sense in doing fancy
        // checks,
        // just return the elementHeight.
        if ((size.height - insets.top - insets.bottom) > 0) {
            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                // elements have a fixed height, the height of the HListGroup
                elementHeight = size.height - insets.top - insets.bottom;
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                elementHeight = Math.min(elementHeight, size.height
                        - insets.top - insets.bottom);
                break;
            }
        }
        return elementHeight;
    }

    /**
     * This is the checkbox x offset from the element's left edge. An element width of 300,
     * checkbox 20 and right element inset 4 give 276.
     */
    public int getCheckBoxOffset(final HListGroup group) {
        final Insets elementInsets = ((HListGroupLook) group.getLook())
                .getElementInsets();
        return getElementWidth(group) - CHECKBOX_SIZE.width
                - elementInsets.right;
    }

    public int getFontHeight(final HVisible group) {
        return HToolkit.getFontMetrics(group).getHeight();
    }

    /**
     * Calculate the number of elements that can be displayed based on the
     * HListGroup size, the inter element padding and the element width and
     * height.
     * 
     * @param group
     *            The HListGroup for which to calculate the number of
     *            displayable elements.
     * 
     * @return the number of elements that can be displayed.
     */
    public int getNumVisible(final HListGroup group) {
        int numVisible = 0;
        final Insets insets = group.getLook().getInsets(group);
        final Dimension size = group.getSize();
        int width = size.width - insets.left - insets.right;
        int height = size.height - insets.top - insets.bottom;
        final int ew = getElementWidth(group);
        final int eh = getElementHeight(group);
        switch (group.getOrientation()) {
        case HOrientable.ORIENT_LEFT_TO_RIGHT:
        case HOrientable.ORIENT_RIGHT_TO_LEFT:
            if (width > 0 && ew > 0) {
                // A row lower than one element shows nothing, even when the width would fit
                // several.
                if (height < eh) {
                    break;
                }
                // Only the first element fits without padding, and each further one needs ew plus
                // INTER_ELEMENT_PADDING. A width of 100 with ew 30 and padding 5 gives 1 (70
                // left), then 2 more at 35 each, for 3 in all.
                if (width >= ew) {
                    ++numVisible;
                    width -= ew;
                }
                while (width >= ew + INTER_ELEMENT_PADDING) {
                    ++numVisible;
                    width -= ew + INTER_ELEMENT_PADDING;
                }
            }
            break;

        case HOrientable.ORIENT_TOP_TO_BOTTOM:
        case HOrientable.ORIENT_BOTTOM_TO_TOP:
            // In vertical orientations only the height limits the count, and the width is not
            // checked.
            if (height > 0 && eh > 0) {
                // If we can fit one line in the height, count it anyway.
                if (height >= eh) {
                    ++numVisible;
                    height -= eh;
                }
                while (height >= eh + INTER_ELEMENT_PADDING) {
                    ++numVisible;
                    height -= eh + INTER_ELEMENT_PADDING;
                }
            }
            break;
        }
        //return the number of visible elements, but cap it to the total number of elements
        //so that shrinking the HListGroup size won't allow more than the total of elements
        //to be visible.
        return ((numVisible < group.getNumItems()) ? numVisible : group
                .getNumItems());
    }

    /**
     * Set the insets used when all elements fit and the insets used when the
     * list group has to scroll. The minimum, preferred and maximum size
     * calculations depend on these insets.
     * 
     * @param standardInsets
     * @param scrollableInsets
     */
    public void setInsets(final Insets standardInsets,
            final Insets scrollableInsets) {
        // Both must be set before getMinimumSize, getPreferredSize or getMaximumSize is called,
        // since those read these fields in place of the look's insets.
        this.standardInsets = standardInsets;
        this.scrollableInsets = scrollableInsets;
    }

    /**
     * Based on the scrollbar insets and the element sizes, determine the
     * minimum size of the listgroup. This will be the height of a single element,
     * for vertical orientations, or the width of a single element, for horizontal
     * groups. When there are no list elements at all, return a fixed size.
     * 
     * @param group
     * @return
     */
    public Dimension getMinimumSize(final HListGroup group) {
        Insets insets = group.getLook().getInsets(group);

        // Depending on how many list elements we have, the insets will be larger or smaller.
        insets = standardInsets;
        // More than one item cannot all fit in a one-element minimum, so the scrollable insets
        // apply.
        if (group.getNumItems() > 1) {
            insets = scrollableInsets;
        }

        final Dimension minSize = new Dimension(0, 0);

        calculateElementSize(group);

        // When there is a default size, that's our minimum size.
        final Dimension defaultSize = group.getDefaultSize();

        // The minimum size depends on the orientation of the HListGroup.
        if (group.getNumItems() > 0) {
            // When there are elements present, the min size is one element.
            minSize.width = elementSize.width + insets.left + insets.right;
            minSize.height = elementSize.height + insets.top + insets.bottom;
        } else if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
            // When set, the default size is the min displayable size.
            minSize.width = defaultSize.width + insets.left + insets.right;
            minSize.height = defaultSize.height + insets.top + insets.bottom;
        } else {
            // When there are no elements and no default size, use our hardcoded
            // defaults.
            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                // The hardcoded minimums are returned without any insets.
                minSize.width = MINIMUM_HORIZONTAL_WIDTH;
                minSize.height = MINIMUM_HORIZONTAL_HEIGHT;
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                minSize.width = MINIMUM_VERTICAL_WIDTH;
                minSize.height = MINIMUM_VERTICAL_HEIGHT;
                break;
            }
        }

        return minSize;
    }

    /**
     * Based on the scrollbar insets, the current default size, the element
     * width and height, and the maximum number of list elements to show,
     * calculates the preferred size of the list group.
     */
    public Dimension getPreferredSize(final HListGroup group) {
        Dimension pSize = new Dimension(0, 0);

        final Dimension defaultSize = group.getDefaultSize();

        // Get the maximum element width and height.
        calculateElementSize(group);

        Insets insets = group.getLook().getInsets(group);

        // Should be standardInsets or scrollableInsets but we need to decide
        // before we go
        // that we will go standard.
        insets = standardInsets;

        // When there is no default size, fill it up with the default number of
        // list elements.
        if (HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
            final int numListElements = group.getNumItems();
            // With no items, the group's current size is returned unchanged and without insets.
            if (numListElements > 0) {
                // we have at most PREFERRED_NUMBER_OF_ELEMENTS elements, so
                // take how many elements need to be preferred
                final int numPreferred = Math.min(PREFERRED_NUMBER_OF_ELEMENTS,
                        numListElements);
                switch (group.getOrientation()) {
                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    pSize.height = elementSize.height;
                    pSize.width = numPreferred * elementSize.width;
                    // Padding goes only between elements, so 3 items of width 50 with padding 5
                    // give 150 + 10 = 160 before the insets.
                    if (numPreferred > 1) {
                        pSize.width += INTER_ELEMENT_PADDING * (numPreferred - 1);
                    }
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    pSize.width = elementSize.width;
                    // The column height is the element height times the count, so 3 items of
                    // height 20 give 60 before the insets.
                    pSize.height = elementSize.height * numPreferred;
                    break;
                }

                // If too many elements for insets, use the scrollable insets
                // instead
                if (group.getNumItems() > numPreferred) {
                    insets = scrollableInsets;
                }
                pSize.height += insets.top + insets.bottom;
                pSize.width += insets.left + insets.right;
            } else {
                // Let the pSize be the current HListGroup size.
                pSize = group.getSize();
            }
        }

        // Now handle the case we have a default size
        else {
            int numElements = 0; // total num elements from default
            // fit the elements in the width or height.
            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                pSize.height = defaultSize.height;
                int width = defaultSize.width;
                // This counts how many whole elements fit into the default width, then shrinks the
                // width to exactly that many. A default of 120 with element 50 and padding 5 fits
                // 2 elements (50, then 55, 15 left), giving a width of 105. If not even one fits,
                // the width is 0 and only the insets remain.
                if (width >= elementSize.width) {
                    ++numElements;
                    width -= elementSize.width;
                }
                while (width >= elementSize.width + INTER_ELEMENT_PADDING) {
                    ++numElements;
                    width -= (elementSize.width + INTER_ELEMENT_PADDING);
                }
                // The width is the sum of the preferred elements plus the
                // inter element padding for all the elements except the last
                // element
                pSize.width = numElements * elementSize.width;
                if (numElements > 1) {
                    pSize.width += INTER_ELEMENT_PADDING * (numElements - 1);
                }
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                // For the vertical orientation, we always have just one column.
                pSize.width = defaultSize.width;
                int height = defaultSize.height;
                // The same fitting is done along the height, and the default width is kept as is.
                if (height >= elementSize.height) {
                    ++numElements;
                    height -= elementSize.height;
                }
                while (height >= elementSize.height + INTER_ELEMENT_PADDING) {
                    ++numElements;
                    height -= (elementSize.height + INTER_ELEMENT_PADDING);
                }

                // The height equals the number of elements * the element height
                // plus the inter-element spacing.
                pSize.height = numElements * elementSize.height;
                if (numElements > 1) {
                    pSize.height += INTER_ELEMENT_PADDING * (numElements - 1);
                }
                break;
            }

            // Any item beyond those that fit switches to the scrollable insets.
            if (group.getNumItems() > numElements) {
                insets = scrollableInsets;
            }
            pSize.height += insets.top + insets.bottom;
            pSize.width += insets.left + insets.right;
        }

        return pSize;
    }

    /**
     * the maximum size of the listgroup is determined by the number of list
     * elements we have.
     */
    public Dimension getMaximumSize(final HListGroup group) {
        final Dimension maxSize = new Dimension(0, 0);

        Insets insets = group.getLook().getInsets(group);
        insets = standardInsets;

        calculateElementSize(group);

        final int numListElements = group.getNumItems();
        if (numListElements > 0) {
            // The maximum size depends on the orientation of the list group.
            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                maxSize.height = elementSize.height;
                // All items are laid out in one row or column, so 4 items of width 50 with padding
                // 5 give 215 plus the insets.
                maxSize.width = elementSize.width * numListElements;
                if (numListElements > 1) {
                    maxSize.width += INTER_ELEMENT_PADDING
                            * (numListElements - 1);
                }
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                maxSize.width = elementSize.width;
                maxSize.height = elementSize.height * numListElements;
                if (numListElements > 1) {
                    maxSize.height += INTER_ELEMENT_PADDING
                            * (numListElements - 1);
                }
                break;
            }
            maxSize.height += insets.top + insets.bottom;
            maxSize.width += insets.left + insets.right;
        } else {
            // With no items the maximum is Short.MAX_VALUE in both directions, and no insets are
            // added.
            maxSize.width = Short.MAX_VALUE;
            maxSize.height = Short.MAX_VALUE;
        }

        return maxSize;
    }

    /**
     * Render an icon and a label for a list element.
     * 
     * @param group
     *            the list group containing the element.
     * @param index
     *            the index of the list element to render.
     * @param g
     *            the Graphics object onto which to render the element.
     * @param x
     *            the x coordinate of the element.
     * @param y
     *            the y coordinate of the element.
     */
    public void drawLabelAndImage(final HListGroup group, final int index,
            final Graphics g, final int x, final int y) {
        // The offset of the elements inside it's drawn area
        final Insets elementInsets = ((HListGroupLook) group.getLook())
                .getElementInsets();

        // The real drawing offset
        int rx = x;
        int ry = y;
        // .. and translate that drawing offset with the element insets
        rx += elementInsets.left;
        ry += elementInsets.top;

        // get the size of the whole HListGroup
        final Dimension size = group.getSize();

        final int ew = getElementWidth(group);
        final int eh = getElementHeight(group);
        final HListElement[] listContent = group.getListContent();

        String label = null;
        Image icon = null;

        // An index past the content, or a null entry, leaves both label and icon null, so nothing
        // is drawn.
        if (listContent != null && listContent.length > index) {
            if (listContent[index] != null) {
                final HListElement e = listContent[index];
                label = (e).getLabel();
                icon = (e).getIcon();
            }
        }

        // maximum height and width for the text rectangle
        int maxWidth = ew;
        int maxHeight = eh;

        // Take care of the element offset
        maxWidth -= elementInsets.left + elementInsets.right;
        maxHeight -= elementInsets.top + elementInsets.bottom;

        // Take care of the checkbox size
        if (checkBox) {
            if (group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM
                    || group.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP) {
                // Vertical groups reserve the checkbox width plus one CONTENT_PADDING, the same
                // amount calculateElementWidth added.
                maxWidth -= CHECKBOX_SIZE.width + CONTENT_PADDING;
            }
        }

        // Image must be drawn before the text.
        drawImage(group, g, icon, label, maxWidth, maxHeight, rx, ry);
        // The label is drawn after the icon, so it covers the icon wherever they overlap.
        drawLabel(group, g, label, size, maxWidth, maxHeight, rx, ry);
    }

    /**
     * Draws the label in it's preferred alignment on the graphics context.
     * 
     * @param g
     *            graphics context
     * @param label
     *            String containing the text
     * @param size
     *            size of the HListGroup
     * @param maxWidth
     *            maximal width
     * @param maxHeight
     *            maximal height
     * @param rx
     *            real x position of the drawing area
     * @param ry
     *            real y position of the drawing area
     */
    private void drawLabel(final HListGroup group, final Graphics g,
            final String label, final Dimension size, final int maxWidth,
            final int maxHeight, final int rx, final int ry) {

        if (label != null) {
            // Make an instance of the rectangle where we should draw the label
            final Dimension labelRenderSize = new Dimension(0, 0);
            // labelRenderSize is always 0x0 here, so cp is 0 and the left inset is just rx.
            final int cp = (labelRenderSize.width > 0) ? CONTENT_PADDING : 0;
            // The insets are taken against the whole group size, so they leave exactly the maxWidth
            // by maxHeight box at (rx, ry). A group of 300x200 with rx 10, ry 50, maxWidth 280 and
            // maxHeight 30 gives insets top 50, left 10, bottom 120 and right 10.
            final Insets labelRenderingInsets = new Insets(ry, rx
                    + labelRenderSize.width + cp, size.height - ry - maxHeight, size.width
                    - rx - maxWidth);

            // If there is not enough room for drawing a label, don't draw it
            if (size.height - (labelRenderingInsets.top + labelRenderingInsets.bottom) > 0
                    && size.width - (labelRenderingInsets.left + labelRenderingInsets.right) > 0) {
                // And draw the label there
                group.getTextLayoutManager().render(label, g, group, labelRenderingInsets);
            }
        }
    }

    /**
     * Draws the icon in it's preferred alignment on the graphics context.
     * 
     * @param g
     *            graphics context
     * @param image
     *            Image object containing the icon
     * @param label
     *            string
     * @param maxWidth
     *            maximal width
     * @param maxHeight
     *            maximal height
     * @param rx
     *            real x position of the drawing area
     * @param ry
     *            real y position of the drawing area
     */
    private void drawImage(final HListGroup group, final Graphics g,
            final Image image, final String label, final int maxWidth, final int maxHeight,
            final int rx, final int ry) {
        // Draw the icon
        // The rule is we:
        // - use the width & height (if set) for the icon
        // - else we use the available area minus the label width.

        // The available drawing area for the image
        if (image != null) {
            // set the image drawing area to defaults
            Dimension imageDrawingSize = new Dimension(0, 0);
            int y = ry;

            final Dimension imageSize = group.getIconSize();
            // An icon size counts as set only when both width and height are positive, and it is
            // then clipped to the content box.
            if (imageSize.width > 0 && imageSize.height > 0) {
                // First we use the dimensions of the icon size
                imageDrawingSize.width = Math.min(imageSize.width, maxWidth);
                imageDrawingSize.height = Math.min(imageSize.height, maxHeight);

                // ... and we need to take the vertical alignment into account in the upper left corner
                if (group.getVerticalAlignment() == HVisible.VALIGN_BOTTOM) {
                    y += maxHeight - imageDrawingSize.height;
                } else if (group.getVerticalAlignment() == HVisible.VALIGN_CENTER || group.getVerticalAlignment() == HVisible.VALIGN_JUSTIFY) {
                    y += (maxHeight - imageDrawingSize.height) / 2;
                }
            } else {
                // use the label size; if the label size wasn't set manually,
                // and calculate the right size and position
                imageDrawingSize = new Dimension(maxWidth, maxHeight);
                if (label != null) {
                    int labelWidth = group.getLabelSize().width;
                    // A label size with a non-positive width or height counts as unset, so the
                    // measured string width is used instead.
                    if (group.getLabelSize().width <= 0 || group.getLabelSize().height <= 0) {
                        labelWidth = HToolkit.getStringDims(label, HToolkit.getFontMetrics(group)).width;
                    }
                    // This subtracts the label width plus CONTENT_PADDING. An area of 200 with a
                    // label of 80 and padding 5 gives 200 - 85 = 115.
                    imageDrawingSize.width -= labelWidth + CONTENT_PADDING;
                }
            }
            // draw only if the icon has a drawable size
            if (imageDrawingSize.width > 0) {
                final Rectangle entryRect = new Rectangle(rx, y, imageDrawingSize.width, imageDrawingSize.height);

                // Work out the image rectangle for this element. This will be the rectangle
                // used to draw the icon into.
                final Rectangle drawingRectangle = HToolkit.getImagePositionRectangle(new Dimension(image
                        .getWidth(group), image.getHeight(group)), entryRect, group.getHorizontalAlignment(), group
                        .getVerticalAlignment(), group.getResizeMode());

                // Draw this rectangle into the provided graphics context.
                if (group.getResizeMode() == HVisible.RESIZE_NONE) {
                    g.drawImage(image, drawingRectangle.x, drawingRectangle.y, drawingRectangle.width
                            + drawingRectangle.x, drawingRectangle.height + drawingRectangle.y, 0, 0,
                            drawingRectangle.width, drawingRectangle.height, group);
                } else {
                    g.drawImage(image, drawingRectangle.x, drawingRectangle.y, drawingRectangle.width,
                            drawingRectangle.height, group);
                }
            }
        }
    }

    /**
     * Calculates which part of the list group needs to be repainted when the
     * selected items range from firstSelected to lastSelected.
     * 
     * @param firstSelected
     *            index of the first selected item.
     * @param lastSelected
     *            index of the last selected item.
     * 
     * @return a rectangle representing the area to repaint.
     */
    public Rectangle calculateAreaToRepaint(final HListGroup group, final int firstSelected, final int lastSelected) {

        // Start with the complete list group area.
        final Dimension size = group.getSize();
        final Insets insets = group.getLook().getInsets(group);
        // The area starts as the whole group at the inset origin. The cases below replace only the
        // span along the layout axis, and orientations other than 0 to 3 keep this full area.
        final Rectangle repaintArea = new Rectangle(insets.left, insets.top, size.width, size.height);

        // Now look whether we can get rid of unnecessary repaint calls.
        final int firstVisible = group.getScrollPosition();

        // The selection bounds may come in either order, and amountSelected counts both ends, so 6
        // and 4 give 3.
        final int minSelected = Math.min(firstSelected, lastSelected);
        final int maxSelected = Math.max(firstSelected, lastSelected);

        int amountSelected = Math.abs(firstSelected - lastSelected);
        ++amountSelected;

        final int ew = getElementWidth(group);
        final int eh = getElementHeight(group);

        switch (group.getOrientation()) {
        case HOrientable.ORIENT_LEFT_TO_RIGHT:
            repaintArea.width = ew * amountSelected;

            // Compensate for the inter-element-padding between elements
            if (amountSelected > 1) {
                repaintArea.width += INTER_ELEMENT_PADDING * (amountSelected - 1);
            }
            // Orientation 0 counts from the left inset. With ew 50, padding 5, scroll position 2
            // and selection 4 to 6, x is left + 110 and the width is 160.
            repaintArea.x = insets.left + (minSelected - firstVisible)
                    * (ew + INTER_ELEMENT_PADDING);
            break;
        case HOrientable.ORIENT_RIGHT_TO_LEFT:
            repaintArea.width = ew * amountSelected;

            // Compensate for the inter-element-padding between elements
            if (amountSelected > 1) {
                repaintArea.width += INTER_ELEMENT_PADDING * (amountSelected - 1);
            }
            // Orientation 1 counts from the right. A width of 400, right inset 10, ew 50, last
            // selected 6 and scroll position 2 give x = 400 - 10 - 50 - 4 * 55 = 120.
            repaintArea.x = size.width - insets.right - ew - (maxSelected - firstVisible)
                    * (ew + INTER_ELEMENT_PADDING);
            break;
        case HOrientable.ORIENT_TOP_TO_BOTTOM:
            repaintArea.height = eh * amountSelected;

            // Compensate for the inter-element-padding between elements
            if (amountSelected > 1) {
                repaintArea.height += INTER_ELEMENT_PADDING * (amountSelected - 1);
            }
            repaintArea.y = insets.top + (minSelected - firstVisible)
                    * (eh + INTER_ELEMENT_PADDING);
            break;
        case HOrientable.ORIENT_BOTTOM_TO_TOP:
            repaintArea.height = eh * amountSelected;

            // Compensate for the inter-element-padding between elements
            if (amountSelected > 1) {
                repaintArea.height += INTER_ELEMENT_PADDING * (amountSelected - 1);
            }

            // Orientation 3 counts up from the bottom. A height of 400, bottom inset 10, eh 50,
            // padding 5, last selected 6 and scroll position 2 give y = 390 - (6 - 2 + 1) * 55 =
            // 115.
            repaintArea.y = size.height - insets.bottom - (maxSelected - firstVisible + 1)
                    * (eh + INTER_ELEMENT_PADDING);
        }

        return repaintArea;
    }

}
