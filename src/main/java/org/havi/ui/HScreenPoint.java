/*
 * Holds a mutable point in floating-point screen coordinates, with equals and hashCode both
 * derived from Float wrappers so they agree.
 */
package org.havi.ui;

public class HScreenPoint
{
    public float x;
    public float y;

    public HScreenPoint(float scaledPixelX, float scaledPixelY)
    {
        x = scaledPixelX;
        y = scaledPixelY;
    }

    public boolean equals(Object obj)
    {
        boolean flag = false;
        if (obj instanceof HScreenPoint)
        {
            HScreenPoint other = (HScreenPoint)obj;
            // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
            // unlike the == operator.
            Float px = new Float(x);
            Float py = new Float(y);
            Float hspx = new Float(other.x);
            Float hspy = new Float(other.y);
            flag = px.equals(hspx) && py.equals(hspy);
        }
        return flag;
    }

    public int hashCode()
    {
        Float px = new Float(x);
        Float py = new Float(y);
        int x = px.hashCode();
        int y = py.hashCode();
        int xy = x + y;

        // Pairs the two Float hashes; for hashes 1 and 2, xy is 3 and the result is 3*4/2 + 1 = 7,
        // with int overflow wrapping silently.
        return ((xy * (xy + 1)) / 2 + x);
    }

    public void setLocation(float scaledPixelX, float scaledPixelY)
    {
        x = scaledPixelX;
        y = scaledPixelY;
    }

    public String toString()
    {
        Float px = new Float(x);
        Float py = new Float(y);
        StringBuffer result = new StringBuffer();

        // Produces text such as [1.5,2.0].
        result.append("[").append(px).append(",").append(py).append("]");
        return result.toString();
    }
}
