package org.dvb.ui;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.awt.ForwardingDVBGraphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RasterFormatException;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The DVBBufferedImage is the DVB class for an off-screen image. It wraps a
 * java.awt.image.BufferedImage compatible with the current scene frame.
 * 
 * 
 * @ingroup dvbui
 */
public class DVBBufferedImage extends Image
{
	/**
	 * A DVBBufferedImage of type TYPE_ADVANCED will alpha blend the image with
	 * the graphics plane when it is rendered into the graphics plane with PBP
	 * scaling.
	 */
	public static final int TYPE_ADVANCED = 20;

	/**
	 * A DVBBufferedImage of type TYPE_BASE will not be alpha blended with the
	 * graphic plane when it is rendered into the graphics plane with PBP
	 * scaling.
	 */
	public static final int TYPE_BASE = 21;

	/**
	 * Log entity name. getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	private final String ENTNAME = getClass().getName();

	/**
	 * Null after dispose() or when no scene frame existed at construction. Every accessor checks
	 * it and answers with null, -1 or an ArrayIndexOutOfBoundsException instead of using it.
	 */
	private BufferedImage bimg;

	/**
	 * TYPE_BASE or TYPE_ADVANCED when set by a public constructor. The private constructor copies
	 * it from a parent image without a check.
	 */
	private int imageType;

	/**
	 * Wraps an existing buffer, so getSubimage can return a piece with the parent's type. This
	 * constructor rejects a null buffer; the public constructors can leave bimg null.
	 */
	private DVBBufferedImage(final BufferedImage bufferedImage, final int type)
	{
		if (bufferedImage == null)
		{
			throw new IllegalArgumentException("bufferedImage is null");
		}

		bimg = bufferedImage;
		imageType = type;
	}

	/**
	 * The pixel format follows the scene frame's graphics configuration, so the buffer matches
	 * what the frame draws, with an alpha channel as the graphics plane has.
	 */
	private BufferedImage createCompatibleImage(final int width, final int height)
	{
		final Frame frame = HSceneFrame.getInstance();
		if (frame != null)
		{
			return frame.getGraphicsConfiguration().createCompatibleImage(width, height,
					Transparency.TRANSLUCENT);
		}

		// Without a frame the caller stores null, and the new image acts as if it were already
		// disposed.
		Log.error(ENTNAME, "No frame defined, so createCompatibleImage() will fail");
		return null;
	}

	/**
	 * This method constructs a DVBBufferedImage with a TYPE_BASE image type. It
	 * correctly constructs bimg, the java.awt.image.BufferedImage type.
	 * 
	 * @param width
	 *            The width of the image in pixels.
	 * @param height
	 *            The height of the image in pixels.
	 * @exception IllegalArgumentException
	 *                thrown if width or height is non-positive value
	 */
	public DVBBufferedImage(final int width, final int height)
	{
		this(width, height, TYPE_BASE);
	}

	/**
	 * This method constructs a DVBBufferedImage with a user-specified image
	 * type. It correctly constructs bimg, the java.awt.image.BufferedImage
	 * type.
	 * 
	 * @param width
	 *            The width of the image in pixels.
	 * @param height
	 *            The height of the image in pixels.
	 * @param type
	 *            The type of image, which may have the values of TYPE_ADVANCED
	 *            or TYPE_BASE.
	 * @exception java.lang.IllegalArgumentException
	 *                thrown if width or height is non-positive value.
	 * @exception java.lang.IllegalArgumentException
	 *                is thrown if the type is an unknown value.
	 */
	public DVBBufferedImage(final int width, final int height, final int type)
	{
		// The type is checked before the size, so a call where both are wrong reports the type.
		if ((type != TYPE_BASE) && (type != TYPE_ADVANCED))
		{
			throw new IllegalArgumentException("Unknown image type " + type);
		}

		if ((width <= 0) || (height <= 0))
		{
			throw new IllegalArgumentException("Invalid width/height=" + width + "/" + height);
		}

		// Stores null when no scene frame exists; see createCompatibleImage.
		bimg = createCompatibleImage(width, height);
		imageType = type;
	}

	/**
	 * Create a graphics context for drawing to an off-screen image. This method
	 * creates a DVBGraphics instance. This instance must have the same type as
	 * the image created.
	 * 
	 * @return a DVBGraphics of type TYPE_BASE or TYPE_ADVANCED.
	 */
	public DVBGraphics createGraphics()
	{
		if (bimg == null)
			return null;

		final DVBGraphics candidateGraphics = asDVBGraphics(bimg.createGraphics());

		// If the context's own type differs from the image's, a wrapper reports the image's type
		// instead.
		if (candidateGraphics.getType() != imageType)
		{
			return new MyDVBGraphics(candidateGraphics, imageType);
		}

		return candidateGraphics;
	}

	/**
	 * The player's AWT hands out DVBGraphics. A stock JDK hands out a plain Graphics2D, which the
	 * stand-in of that AWT forwards to.
	 */
	private static DVBGraphics asDVBGraphics(final Graphics g)
	{
		if (g instanceof DVBGraphics)
			return (DVBGraphics) g;

		return new ForwardingDVBGraphics((Graphics2D) g);
	}

	/* Image methods */
	public void flush()
	{
		if (bimg != null)
		{
			bimg.flush();
		}
	}

	/**
     * The output graphics context is based on a DVBGraphcis so the 
     * return value is cast into a DVBGraphics.  The returned object
     * is a DVBGraphics instance.  This instance must have the same type as
     * the image.
	 */
	public Graphics getGraphics()
	{
		if (bimg == null)
			return null;

		// This does the same type check as createGraphics, and the two must stay in step.
		final DVBGraphics candidateGraphics = asDVBGraphics(bimg.getGraphics());

		if (candidateGraphics.getType() != imageType)
		{
			return new MyDVBGraphics(candidateGraphics, imageType);
		}

		return candidateGraphics;
	}

	public int getHeight()
	{
		// -1 after dispose, which is the value Image uses for a size that is not known.
		if (bimg == null)
			return -1;

		return bimg.getHeight();
	}

	public int getHeight(final ImageObserver observer)
	{
		if (bimg == null)
			return -1;

		return bimg.getHeight(observer);
	}

	/**
	 * Retrieves the underlying java.awt.image.Image object for interoperable
	 * applications.
	 * 
	 * @return the java.awt.image.Image representation of the image.
	 */
	public Image getImage()
	{
		// Returns the live buffer itself, so drawing into it changes this image. Null after
		// dispose.
		return bimg;
	}

	/**
	 * Only drops the reference and does not flush the buffer. Later calls then take the null
	 * branch in each accessor.
	 */
	public void dispose()
	{
		// Free the bimg
		bimg = null;
	}

	public Object getProperty(final String name, final ImageObserver observer)
	{
		if (bimg == null)
			return null;

		return bimg.getProperty(name, observer);
	}

	public int getRGB(final int x, final int y)
	{
		// A disposed image fails with the same exception type as an out-of-range coordinate.
		if (bimg == null)
			throw new ArrayIndexOutOfBoundsException("dispose method has been called");

		return bimg.getRGB(x, y);
	}

	public int[] getRGB(final int startX, final int startY, final int w, final int h,
			final int[] rgbArray, final int offset, final int scansize)
	{
		if (bimg == null)
			throw new ArrayIndexOutOfBoundsException("dispose method has been called");

		return bimg.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
	}

	public ImageProducer getSource()
	{
		if (bimg == null)
			return null;

		return bimg.getSource();
	}

	/**
	 * Returns a new image containing pixel values copied from the specified
	 * rectangle of pixels in the given image. This method takes a x and y
	 * coordinate of an upper-left corner of a specified rectangle, and a width
	 * and height that define the size of a new image. If x, y, w, and h do not
	 * describe a rectangle that is wholly contained within the bounds of the
	 * source image, then an DVBRasterFormatException is thrown.
	 * 
	 * @param x
	 *            x-coordinate of the upper left corner of the specified
	 *            rectangle
	 * @param y
	 *            y-coordinate of the upper left corner of the specified
	 *            rectangle
	 * @param w
	 *            width of the rectangle, must be positive
	 * @param h
	 *            height of the rectangle, must be positive
	 * @return an Image; if bimg has not been created, <code>null</code> is
	 *         returned
	 * @exception DVBRasterFormatException
	 *                thrown if the specified rectangle is not contained within
	 *                the source image
	 */
	public DVBBufferedImage getSubimage(final int x, final int y, final int w, final int h)
			throws DVBRasterFormatException
	{
		if (bimg == null)
			return null;

		BufferedImage returnValue = null;
		try
		{
			// BufferedImage.getSubimage shares the parent's pixel data, so writes through either
			// image show in both.
			returnValue = bimg.getSubimage(x, y, w, h);
		}
		catch (final RasterFormatException rfe)
		{
			// Only the message is carried over; the original exception and its stack trace are
			// dropped.
			throw new DVBRasterFormatException(rfe.getMessage());
		}

		return new DVBBufferedImage(returnValue, imageType);
	}

	public int getWidth()
	{
		if (bimg == null)
			return -1;

		return bimg.getWidth();
	}

	public int getWidth(final ImageObserver observer)
	{
		if (bimg == null)
			return -1;

		return bimg.getWidth(observer);
	}

	/**
	 * Sets the pixel given by x and y in this image to be the specified color
	 * value. The color argument is in the format of the ColorModel get method
	 * (typically, the default RGB color model) - ColorModel.getRGB.
	 * 
	 * @param x
	 *            The x coordinate of the pixel.
	 * @param y
	 *            The y coordinate of the pixel.
	 * @param rgb
	 *            The color value of the pixel.
	 * @exception ArrayIndexOutOfBoundsException
	 *                exception is thrown if the x and/or y value is out of range
	 *                or the image has been disposed
	 */
	public synchronized void setRGB(final int x, final int y, final int rgb)
	{
		if (bimg == null)
			throw new ArrayIndexOutOfBoundsException("Dispose method has been called.");

		bimg.setRGB(x, y, rgb);
	}

	/**
	 * Sets a rectangular array of pixels to be the specified color values. The
	 * rgbArray stores the color values in the format of the ColorModel get
	 * method (typically, the default RGB color model) - ColorModel.getRGB. The
	 * elements of rgbArray are taken in x major order where a whole row of a
	 * particular y is read before starting the next row.
	 * 
	 * @param x
	 *            The starting x coordinate.
	 * @param y
	 *            The starting y coordinate.
	 * @param w
	 *            The width of the rectangular array of pixels to be set in the
	 *            array.
	 * @param h
	 *            The height of the rectangular array of pixels to be set in the
	 *            array.
	 * @param rgbArray
	 *            the input array of color values representing the rectangular
	 *            array of pixels.
	 * @param offset
	 *            The offset into the array of where to start taking the color
	 *            values.
	 * @param sizeScan
	 *            The relative offset from one row on the component to the next.
	 * @exception ArrayIndexOutOfBoundsException
	 *                exception is thrown if the x and/or y value is out of
	 *                range or the image has been disposed.
	 */
	public void setRGB(final int x, final int y, final int w, final int h,
			final int[] rgbArray, final int offset, final int sizeScan)
	{
		if (bimg == null)
			throw new ArrayIndexOutOfBoundsException("Dispose method has been called.");

		bimg.setRGB(x, y, w, h, rgbArray, offset, sizeScan);
	}

	/**
	 * Returns a String representation of this object.
	 * 
	 * @return The return value has the form:
	 *         "DVBBufferedImage Width=wwww, Height=hhhh"
	 */
	public String toString()
	{
		// After dispose this gives "DVBBufferedImage Width=-1, Height=-1".
		return "DVBBufferedImage Width=" + getWidth() + ", Height=" + getHeight();
	}

	public Image getScaledInstance(final int width, final int height, final int hints)
	{
		if (bimg == null)
			return null;

		// The result is a plain Image, not a DVBBufferedImage, and has no image type.
		return bimg.getScaledInstance(width, height, hints);
	}

	/**
	 * A delegating context whose only own behaviour is getType(), which returns the image's type
	 * rather than the delegate's. Transform, shape, paint, rendering-hint, glyph, float-text and
	 * transformed or filtered image calls always throw UnsupportedOperationException. Stroke,
	 * background and attributed-text calls reach the delegate through reflection.
	 */
	static class MyDVBGraphics extends DVBGraphics
	{
		private DVBGraphics g;
		private int type;
		private static final String NOT_SUPPORTED = "function not supported in PBP";

		MyDVBGraphics(final Graphics another, final int type)
		{
			// Throws ClassCastException unless another is a DVBGraphics.
			g = (DVBGraphics) another;
			this.type = type;
		}

		public int[] getAvailableCompositeRules()
		{
			return g.getAvailableCompositeRules();
		}

		public Color getColor()
		{
			return g.getColor();
		}

		public DVBAlphaComposite getDVBComposite()
		{
			return g.getDVBComposite();
		}

		public void setColor(final Color color)
		{
			g.setColor(color);
		}

		public void setDVBComposite(final DVBAlphaComposite composite)
				throws UnsupportedDrawingOperationException
		{
			g.setDVBComposite(composite);
		}

		public void drawString(final String string, final int x, final int y)
		{
			g.drawString(string, x, y);
		}

		public Composite getComposite()
		{
			return g.getComposite();
		}

		public GraphicsConfiguration getDeviceConfiguration()
		{
			return g.getDeviceConfiguration();
		}

		public void setComposite(final Composite comp)
		{
			g.setComposite(comp);
		}

		public void translate(final int x, final int y)
		{
			g.translate(x, y);
		}

		public void clearRect(final int x, final int y, final int width, final int height)
		{
			g.clearRect(x, y, width, height);
		}

		public void clipRect(final int x, final int y, final int width, final int height)
		{
			g.clipRect(x, y, width, height);
		}

		public void copyArea(final int x, final int y, final int width, final int height,
				final int dx, final int dy)
		{
			g.copyArea(x, y, width, height, dx, dy);
		}

		public Graphics create()
		{
			// The copy is wrapped, so its getType() reports the image's type.
			return new MyDVBGraphics(asDVBGraphics(g.create()), type);
		}

		public void dispose()
		{
			g.dispose();
		}

		public void drawArc(final int x, final int y, final int width, final int height,
				final int startAngle, final int arcAngle)
		{
			g.drawArc(x, y, width, height, startAngle, arcAngle);
		}

		public boolean drawImage(final Image img, final int x, final int y, final ImageObserver obs)
		{
			return g.drawImage(img, x, y, obs);
		}

		public boolean drawImage(final Image img, final int x, final int y, final Color bgcolor,
				final ImageObserver obs)
		{
			return g.drawImage(img, x, y, bgcolor, obs);
		}

		public boolean drawImage(final Image img, final int x, final int y, final int width,
				final int height, final ImageObserver obs)
		{
			return g.drawImage(img, x, y, width, height, obs);
		}

		public boolean drawImage(final Image img, final int x, final int y, final int width,
				final int height, final Color bgcolor, final ImageObserver obs)
		{
			return g.drawImage(img, x, y, width, height, bgcolor, obs);
		}

		public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2,
				final int dy2, final int sx1, final int sy1, final int sx2, final int sy2,
				final ImageObserver obs)
		{
			return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs);
		}

		public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2,
				final int dy2, final int sx1, final int sy1, final int sx2, final int sy2,
				final Color bgcolor, final ImageObserver obs)
		{
			return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, obs);
		}

		public void drawLine(final int x1, final int y1, final int x2, final int y2)
		{
			g.drawLine(x1, y1, x2, y2);
		}

		public void drawOval(final int x, final int y, final int width, final int height)
		{
			g.drawOval(x, y, width, height);
		}

		public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints)
		{
			g.drawPolygon(xPoints, yPoints, nPoints);
		}

		public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints)
		{
			g.drawPolyline(xPoints, yPoints, nPoints);
		}

		public void drawRoundRect(final int x, final int y, final int width, final int height,
				final int arcWidth, final int arcHeight)
		{
			g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		public void fillArc(final int x, final int y, final int width, final int height,
				final int startAngle, final int arcAngle)
		{
			g.fillArc(x, y, width, height, startAngle, arcAngle);
		}

		public void fillOval(final int x, final int y, final int width, final int height)
		{
			g.fillOval(x, y, width, height);
		}

		public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints)
		{
			g.fillPolygon(xPoints, yPoints, nPoints);
		}

		public void fillRect(final int x, final int y, final int width, final int height)
		{
			g.fillRect(x, y, width, height);
		}

		public void fillRoundRect(final int x, final int y, final int width, final int height,
				final int arcWidth, final int arcHeight)
		{
			g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		}

		public Shape getClip()
		{
			return g.getClip();
		}

		public Rectangle getClipBounds()
		{
			return g.getClipBounds();
		}

		public Font getFont()
		{
			return g.getFont();
		}

		public FontMetrics getFontMetrics(final Font font)
		{
			return g.getFontMetrics(font);
		}

		public void setClip(final Shape shape)
		{
			g.setClip(shape);
		}

		public void setClip(final int x, final int y, final int width, final int height)
		{
			g.setClip(x, y, width, height);
		}

		public void setFont(final Font font)
		{
			g.setFont(font);
		}

		public void setPaintMode()
		{
			g.setPaintMode();
		}

		public void setXORMode(final Color color)
		{
			g.setXORMode(color);
		}

		public int getType()
		{
			return type;
		}

		public Stroke getStroke()
		{
			// The reflective result is cast to Stroke. If the delegate's class declares no such
			// method, an UnsupportedOperationException is thrown.
			return (Stroke) invokeOnDelegate("getStroke", new Class[]
			{}, new Object[]
			{});
		}

		public void setStroke(final Stroke s)
		{
			invokeOnDelegate("setStroke", new Class[]
			{ Stroke.class },
					new Object[]
					{ s });
		}

		public void drawString(final AttributedCharacterIterator iterator, final int x,
				final int y)
		{
			// The int coordinates are boxed because Method.invoke takes an Object array.
			invokeOnDelegate("drawString", new Class[]
			{
					AttributedCharacterIterator.class,
					Integer.TYPE,
					Integer.TYPE }, new Object[]
			{ iterator, (new Integer(x)), (new Integer(y)) });
		}

		public void setBackground(final Color c)
		{
			invokeOnDelegate("setBackground", new Class[]
			{ Color.class },
					new Object[]
					{ c });
		}

		public void addRenderingHints(final Map hints)
		{
			// These operations have no delegate call here and always fail.
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void clip(final Shape s)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void draw(final Shape s)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawString(final String str, final float x, final float y)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawString(final java.text.AttributedCharacterIterator iterator, final float x,
				final float y)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void fill(final Shape s)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public Color getBackground()
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public boolean hit(final Rectangle rect, final Shape s, final boolean onStroke)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void rotate(final double theta)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void rotate(final double theta, final double x, final double y)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void scale(final double sx, final double sy)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void setRenderingHints(final Map hints)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void shear(final double shx, final double shy)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void translate(final double tx, final double ty)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void transform(final AffineTransform tx)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public AffineTransform getTransform()
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void setTransform(final AffineTransform tx)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public Paint getPaint()
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void setPaint(final Paint paint)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public Object getRenderingHint(final RenderingHints.Key hintKey)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void setRenderingHint(final RenderingHints.Key hintKey, final Object hintValue)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public RenderingHints getRenderingHints()
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public FontRenderContext getFontRenderContext()
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawGlyphVector(final GlyphVector gv, final float x, final float y)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public boolean drawImage(final Image img, final AffineTransform xform,
				final ImageObserver obs)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawImage(final BufferedImage img, final BufferedImageOp op, final int x,
				final int y)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawRenderedImage(final RenderedImage img, final AffineTransform xform)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		public void drawRenderableImage(final RenderableImage img, final AffineTransform xform)
		{
			throw new UnsupportedOperationException(NOT_SUPPORTED);
		}

		// Invokes the named method on the delegate reflectively, mapping any
		// reflection failure to UnsupportedOperationException
		private Object invokeOnDelegate(final String methodName, final Class[] parameterClass,
				final Object[] parameter)
		{
			Class gClass = null;
			try
			{
				gClass = g.getClass();
				// getDeclaredMethod sees only methods declared on the delegate's exact runtime
				// class. A method inherited from a superclass is not found and ends as
				// UnsupportedOperationException.
				final Method method = gClass.getDeclaredMethod(methodName, parameterClass);
				// A void target method makes this return null.
				return method.invoke(g, parameter);
			}
			catch (final NoSuchMethodException e)
			{
				throw new UnsupportedOperationException("no such method: " + NOT_SUPPORTED);
			}
			catch (final IllegalAccessException e)
			{
				throw new UnsupportedOperationException("illegal access: " + NOT_SUPPORTED);
			}
			catch (final IllegalArgumentException e)
			{
				throw new UnsupportedOperationException("illegal arguments: " + NOT_SUPPORTED);
			}
			catch (final InvocationTargetException e)
			{
				// An exception thrown by the delegate's method is also reported as
				// UnsupportedOperationException. Every handler here drops the original cause.
				throw new UnsupportedOperationException("illegal access: " + NOT_SUPPORTED);
			}
		}
	}
}
