/*
 * Pairs an optional image with a text label. Both are stored exactly as given, with no copying or
 * null checks, and either can be replaced later through its setter.
 */
package org.havi.ui;

import java.awt.Image;

public class HListElement 
{
    private String label;
    private Image icon;

    public HListElement(Image _icon, String _label)
    {
        setIcon(_icon);
        setLabel(_label);
    }

    /**
     * Gives the same result as the two-argument constructor with a null icon.
     */
    public HListElement(String _label)
    {
        setLabel(_label);
        setIcon(null);
    }

    public Image getIcon()
    {
        return icon;
    }

    public String getLabel()
    {
        return label;
    }

    public void setIcon(Image _icon)
    {
        icon = _icon;
    }

    public void setLabel(String _label)
    {
        label = _label;
    }
}
