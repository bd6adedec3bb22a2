/*
 * Stand-in for the player's own AWT, whose images hand out DVBGraphics from createGraphics().
 * A stock JDK hands out a plain Graphics2D; DVBBufferedImage wraps it in this class.
 */
package com.philips.bluray.ui.awt;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import org.dvb.ui.DVBAlphaComposite;
import org.dvb.ui.DVBBufferedImage;
import org.dvb.ui.DVBGraphics;
import org.dvb.ui.UnsupportedDrawingOperationException;

/**
 * A DVBGraphics that forwards every call to a Graphics2D. The DVB compositing rules map onto
 * java.awt.AlphaComposite, whose rules CLEAR to DST_OUT have the same values. The type is the
 * default TYPE_BASE. A DVBBufferedImage drawn here is drawn as its image.
 */
public class ForwardingDVBGraphics extends DVBGraphics
{
	private static final int[] RULES = { DVBAlphaComposite.CLEAR, DVBAlphaComposite.SRC,
			DVBAlphaComposite.SRC_OVER, DVBAlphaComposite.DST_OVER, DVBAlphaComposite.SRC_IN,
			DVBAlphaComposite.DST_IN, DVBAlphaComposite.SRC_OUT, DVBAlphaComposite.DST_OUT };

	private final Graphics2D g;

	public ForwardingDVBGraphics(final Graphics2D g)
	{
		this.g = g;
	}

	/**
	 * Always returns the same fixed eight rules, whatever the wrapped Graphics2D can draw, whereas
	 * the DVB class reports the rules that its own graphics context supports.
	 */
	public int[] getAvailableCompositeRules()
	{
		return RULES.clone();
	}

	/**
	 * @return the rule of the current AlphaComposite, or null when another Composite or an
	 *         AlphaComposite rule without a DVB counterpart is set
	 */
	public DVBAlphaComposite getDVBComposite()
	{
		final Composite c = g.getComposite();
		if (c instanceof AlphaComposite)
		{
			final AlphaComposite ac = (AlphaComposite) c;
			for (int i = 0; i < RULES.length; i++)
			{
				if (RULES[i] == ac.getRule())
				{
					return DVBAlphaComposite.getInstance(ac.getRule(), ac.getAlpha());
				}
			}
		}
		return null;
	}

	public void setDVBComposite(final DVBAlphaComposite comp)
			throws UnsupportedDrawingOperationException
	{
		// Never throws UnsupportedDrawingOperationException, though it declares it, unlike the DVB
		// class, which throws it for a composite the implementation cannot use; the DVB rule
		// number and alpha go straight to AlphaComposite.getInstance, so that method's own
		// IllegalArgumentException checks on rule and alpha are the only ones applied.
		g.setComposite(AlphaComposite.getInstance(comp.getRule(), comp.getAlpha()));
	}

	/**
	 * Java2D cannot draw an Image subclass of its own, so a DVBBufferedImage gives its buffer.
	 */
	private static Image unwrap(final Image img)
	{
		return (img instanceof DVBBufferedImage) ? ((DVBBufferedImage) img).getImage() : img;
	}

	public Graphics create()
	{
		return new ForwardingDVBGraphics((Graphics2D) g.create());
	}

	public void dispose()
	{
		g.dispose();
	}

	public Color getColor()
	{
		return g.getColor();
	}

	public void setColor(final Color c)
	{
		g.setColor(c);
	}

	public void setPaintMode()
	{
		g.setPaintMode();
	}

	public void setXORMode(final Color c)
	{
		g.setXORMode(c);
	}

	public Font getFont()
	{
		return g.getFont();
	}

	public void setFont(final Font font)
	{
		g.setFont(font);
	}

	public FontMetrics getFontMetrics(final Font f)
	{
		return g.getFontMetrics(f);
	}

	public Rectangle getClipBounds()
	{
		return g.getClipBounds();
	}

	public void clipRect(final int x, final int y, final int width, final int height)
	{
		g.clipRect(x, y, width, height);
	}

	public void setClip(final int x, final int y, final int width, final int height)
	{
		g.setClip(x, y, width, height);
	}

	public Shape getClip()
	{
		return g.getClip();
	}

	public void setClip(final Shape clip)
	{
		g.setClip(clip);
	}

	public void clip(final Shape s)
	{
		g.clip(s);
	}

	public void copyArea(final int x, final int y, final int width, final int height,
			final int dx, final int dy)
	{
		g.copyArea(x, y, width, height, dx, dy);
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillRect(final int x, final int y, final int width, final int height)
	{
		g.fillRect(x, y, width, height);
	}

	public void clearRect(final int x, final int y, final int width, final int height)
	{
		g.clearRect(x, y, width, height);
	}

	public void drawRoundRect(final int x, final int y, final int width, final int height,
			final int arcWidth, final int arcHeight)
	{
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect(final int x, final int y, final int width, final int height,
			final int arcWidth, final int arcHeight)
	{
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawOval(final int x, final int y, final int width, final int height)
	{
		g.drawOval(x, y, width, height);
	}

	public void fillOval(final int x, final int y, final int width, final int height)
	{
		g.fillOval(x, y, width, height);
	}

	public void drawArc(final int x, final int y, final int width, final int height,
			final int startAngle, final int arcAngle)
	{
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillArc(final int x, final int y, final int width, final int height,
			final int startAngle, final int arcAngle)
	{
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints)
	{
		g.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints)
	{
		g.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints)
	{
		g.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void draw(final Shape s)
	{
		g.draw(s);
	}

	public void fill(final Shape s)
	{
		g.fill(s);
	}

	public boolean hit(final Rectangle rect, final Shape s, final boolean onStroke)
	{
		return g.hit(rect, s, onStroke);
	}

	public void drawString(final String str, final int x, final int y)
	{
		g.drawString(str, x, y);
	}

	public void drawString(final String str, final float x, final float y)
	{
		g.drawString(str, x, y);
	}

	public void drawString(final AttributedCharacterIterator iterator, final int x, final int y)
	{
		g.drawString(iterator, x, y);
	}

	public void drawString(final AttributedCharacterIterator iterator, final float x,
			final float y)
	{
		g.drawString(iterator, x, y);
	}

	public void drawGlyphVector(final GlyphVector gv, final float x, final float y)
	{
		g.drawGlyphVector(gv, x, y);
	}

	public boolean drawImage(final Image img, final int x, final int y, final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), x, y, observer);
	}

	public boolean drawImage(final Image img, final int x, final int y, final int width,
			final int height, final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), x, y, width, height, observer);
	}

	public boolean drawImage(final Image img, final int x, final int y, final Color bgcolor,
			final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), x, y, bgcolor, observer);
	}

	public boolean drawImage(final Image img, final int x, final int y, final int width,
			final int height, final Color bgcolor, final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), x, y, width, height, bgcolor, observer);
	}

	public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2,
			final int dy2, final int sx1, final int sy1, final int sx2, final int sy2,
			final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public boolean drawImage(final Image img, final int dx1, final int dy1, final int dx2,
			final int dy2, final int sx1, final int sy1, final int sx2, final int sy2,
			final Color bgcolor, final ImageObserver observer)
	{
		return g.drawImage(unwrap(img), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	public boolean drawImage(final Image img, final AffineTransform xform, final ImageObserver obs)
	{
		return g.drawImage(unwrap(img), xform, obs);
	}

	public void drawImage(final BufferedImage img, final BufferedImageOp op, final int x,
			final int y)
	{
		g.drawImage(img, op, x, y);
	}

	public void drawRenderedImage(final RenderedImage img, final AffineTransform xform)
	{
		g.drawRenderedImage(img, xform);
	}

	public void drawRenderableImage(final RenderableImage img, final AffineTransform xform)
	{
		g.drawRenderableImage(img, xform);
	}

	public GraphicsConfiguration getDeviceConfiguration()
	{
		return g.getDeviceConfiguration();
	}

	public Composite getComposite()
	{
		return g.getComposite();
	}

	public void setComposite(final Composite comp)
	{
		g.setComposite(comp);
	}

	public Paint getPaint()
	{
		return g.getPaint();
	}

	public void setPaint(final Paint paint)
	{
		g.setPaint(paint);
	}

	public Stroke getStroke()
	{
		return g.getStroke();
	}

	public void setStroke(final Stroke s)
	{
		g.setStroke(s);
	}

	public Color getBackground()
	{
		return g.getBackground();
	}

	public void setBackground(final Color color)
	{
		g.setBackground(color);
	}

	public Object getRenderingHint(final RenderingHints.Key hintKey)
	{
		return g.getRenderingHint(hintKey);
	}

	public void setRenderingHint(final RenderingHints.Key hintKey, final Object hintValue)
	{
		g.setRenderingHint(hintKey, hintValue);
	}

	public RenderingHints getRenderingHints()
	{
		return g.getRenderingHints();
	}

	public void setRenderingHints(final Map hints)
	{
		g.setRenderingHints(hints);
	}

	public void addRenderingHints(final Map hints)
	{
		g.addRenderingHints(hints);
	}

	public FontRenderContext getFontRenderContext()
	{
		return g.getFontRenderContext();
	}

	public void translate(final int x, final int y)
	{
		g.translate(x, y);
	}

	public void translate(final double tx, final double ty)
	{
		g.translate(tx, ty);
	}

	public void rotate(final double theta)
	{
		g.rotate(theta);
	}

	public void rotate(final double theta, final double x, final double y)
	{
		g.rotate(theta, x, y);
	}

	public void scale(final double sx, final double sy)
	{
		g.scale(sx, sy);
	}

	public void shear(final double shx, final double shy)
	{
		g.shear(shx, shy);
	}

	public void transform(final AffineTransform tx)
	{
		g.transform(tx);
	}

	public AffineTransform getTransform()
	{
		return g.getTransform();
	}

	public void setTransform(final AffineTransform tx)
	{
		g.setTransform(tx);
	}
}
