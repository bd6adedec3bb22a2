/*
 * Holds a mutable rectangle in floating-point screen coordinates whose width and height are
 * clamped to zero or more both at construction and in setSize. equals and hashCode use only Float
 * views of the four fields, so equal rectangles hash alike.
 */
package org.havi.ui;

public class HScreenRectangle
{
    public float x;
    public float y;
    public float width;
    public float height;

    public HScreenRectangle(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        // A negative width such as -5 becomes 0; NaN passes through, since Math.max returns NaN
        // when either argument is NaN.
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    public boolean equals(Object obj)
    {
        boolean flag = false;
        if (obj instanceof HScreenRectangle)
        {
            HScreenRectangle other = (HScreenRectangle) obj;
            Float x = new Float(this.x);
            Float y = new Float(this.y);
            Float h = new Float(this.height);
            Float w = new Float(this.width);
            Float otherX = new Float(other.x);
            Float otherY = new Float(other.y);
            Float otherH = new Float(other.height);
            Float otherW = new Float(other.width);

            // Float.equals compares bit patterns, so NaN fields match each other and 0.0f differs
            // from -0.0f.
            flag = x.equals(otherX)
                && y.equals(otherY)
                && h.equals(otherH)
                && w.equals(otherW);
        }
    return flag;
    }

    public int hashCode()
    {
        Float x = new Float(this.x);
        Float y = new Float(this.y);
        Float h = new Float(this.height);
        Float w = new Float(this.width);
        int x_y = x.hashCode() + y.hashCode();
        int w_h = w.hashCode() + h.hashCode();

        // With field hashes x=1, y=2, width=3, height=4: x_y is 3 and w_h is 7, giving 3*((4)/2 +
        // 1) = 9, plus 7*8/2 = 28, plus 3, for 40.
        return x_y * ((x_y + 1) / 2 + x.hashCode()) + (w_h * (w_h + 1)) / 2 + w.hashCode();
    }

    /**
     * The position is not clamped; negative coordinates are kept.
     */
    public void setLocation(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height)
    {
        // Same clamping as the constructor, so a size set here cannot go negative.
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    public String toString()
    {
        Float x = new Float(this.x);
        Float y = new Float(this.y);
        Float h = new Float(this.height);
        Float w = new Float(this.width);
        StringBuffer result = new StringBuffer();

        // Produces text such as x=0.0, y=0.0, width=1.0, height=1.0.
        result.append("x=").append(x).append(", ")
            .append("y=").append(y).append(", ")
            .append("width=").append(w).append(", ")
            .append("height=").append(h);

        return result.toString();
    }
}
