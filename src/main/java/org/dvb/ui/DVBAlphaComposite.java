package org.dvb.ui;

/**
 * An alpha compositing rule of the Porter-Duff kind with an extra alpha that scales the source.
 * The rule values are those of java.awt.AlphaComposite.
 */
public final class DVBAlphaComposite
{
	/** Neither source nor destination is kept. */
	public static final int CLEAR = 1;

	/** The source replaces the destination. */
	public static final int SRC = 2;

	/** The source is drawn over the destination. */
	public static final int SRC_OVER = 3;

	/** The destination is drawn over the source. */
	public static final int DST_OVER = 4;

	/** The part of the source inside the destination replaces the destination. */
	public static final int SRC_IN = 5;

	/** The part of the destination inside the source replaces the destination. */
	public static final int DST_IN = 6;

	/** The part of the source outside the destination replaces the destination. */
	public static final int SRC_OUT = 7;

	/** The part of the destination outside the source replaces the destination. */
	public static final int DST_OUT = 8;

	public static final DVBAlphaComposite Clear = new DVBAlphaComposite(CLEAR, 1.0f);
	public static final DVBAlphaComposite Src = new DVBAlphaComposite(SRC, 1.0f);
	public static final DVBAlphaComposite SrcOver = new DVBAlphaComposite(SRC_OVER, 1.0f);
	public static final DVBAlphaComposite DstOver = new DVBAlphaComposite(DST_OVER, 1.0f);
	public static final DVBAlphaComposite SrcIn = new DVBAlphaComposite(SRC_IN, 1.0f);
	public static final DVBAlphaComposite DstIn = new DVBAlphaComposite(DST_IN, 1.0f);
	public static final DVBAlphaComposite SrcOut = new DVBAlphaComposite(SRC_OUT, 1.0f);
	public static final DVBAlphaComposite DstOut = new DVBAlphaComposite(DST_OUT, 1.0f);

	private final int rule;

	private final float alpha;

	private DVBAlphaComposite(final int rule, final float alpha)
	{
		if ((rule < CLEAR) || (rule > DST_OUT))
		{
			throw new IllegalArgumentException("Unknown composite rule " + rule);
		}
		if ((alpha < 0.0f) || (alpha > 1.0f))
		{
			throw new IllegalArgumentException("Alpha out of range " + alpha);
		}
		this.rule = rule;
		this.alpha = alpha;
	}

	/**
	 * @param rule
	 *            one of CLEAR to DST_OUT
	 * @return the composite of the rule with alpha 1.0
	 * @exception IllegalArgumentException
	 *                if the rule is unknown
	 */
	public static DVBAlphaComposite getInstance(final int rule)
	{
		return getInstance(rule, 1.0f);
	}

	/**
	 * @param rule
	 *            one of CLEAR to DST_OUT
	 * @param alpha
	 *            0.0 to 1.0, multiplied with the source alpha
	 * @exception IllegalArgumentException
	 *                if the rule is unknown or alpha out of range
	 */
	public static DVBAlphaComposite getInstance(final int rule, final float alpha)
	{
		if (alpha == 1.0f)
		{
			switch (rule)
			{
				case CLEAR:
					return Clear;
				case SRC:
					return Src;
				case SRC_OVER:
					return SrcOver;
				case DST_OVER:
					return DstOver;
				case SRC_IN:
					return SrcIn;
				case DST_IN:
					return DstIn;
				case SRC_OUT:
					return SrcOut;
				case DST_OUT:
					return DstOut;
			}
		}
		return new DVBAlphaComposite(rule, alpha);
	}

	public float getAlpha()
	{
		return alpha;
	}

	public int getRule()
	{
		return rule;
	}

	public boolean equals(final Object obj)
	{
		if (!(obj instanceof DVBAlphaComposite))
		{
			return false;
		}
		final DVBAlphaComposite other = (DVBAlphaComposite) obj;
		return (rule == other.rule) && (alpha == other.alpha);
	}

	public int hashCode()
	{
		return (Float.floatToIntBits(alpha) * 31) + rule;
	}
}
