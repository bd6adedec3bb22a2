/*
 * Holds one image-type hint, NATURAL_IMAGE by default. HGraphicsConfiguration.getCompatibleImage
 * accepts it but returns the image without reading it.
 */
package org.havi.ui;

public class HImageHints
{
    public static final int NATURAL_IMAGE = 1;
    public static final int CARTOON = 2;
    public static final int BUSINESS_GRAPHICS = 3;
    public static final int LINE_ART = 4;
    private int imagetype = NATURAL_IMAGE;

    public HImageHints()
    {
    }

    public int getType()
    {
        return imagetype;
    }

    public void setType(int _type)
    {
        // Values other than the four constants are ignored without error, so the previous type
        // remains.
        if ((_type == LINE_ART) || (_type == BUSINESS_GRAPHICS) || (_type == CARTOON) || (_type == NATURAL_IMAGE))
        {
            imagetype = _type;
        }
    }
}
