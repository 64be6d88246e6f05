package net.pelsator.anrro.client;

import java.util.function.ToIntFunction;

/**
 * The title's fit, as arithmetic.
 *
 * <p>This class takes widths in and returns a fit; it touches no font, so the
 * scaling rule can be tested with any measure.
 */
public final class TitleFit {

    /** The smallest scale a title is drawn at. */
    public static final float MIN_SCALE = 0.5f;

    /** Appended to a title cut short. */
    static final String ELLIPSIS = "\u2026";

    /**
     * @param width the caller's measure, which owns the font
     * @return the title as it will be rendered and the size to render it at
     */
    public static TitleFit fit(String s, int inner, float nameMax, ToIntFunction<String> width) {
        // null is drawn as the empty string.
        if (s == null) s = "";
        int w = width.applyAsInt(s);
        // An empty or zero-width title, or one that fits at nameMax, is returned unchanged.
        if (w <= 0 || w * nameMax <= inner) return new TitleFit(s, nameMax);
        // Walk down from the measured ratio to the first size the text really
        // fits at, since float rounding can land just over.
        float sc;
        // Example: inner 100 and w 300 start at about 0.333, stepped down until 300 * sc <= 100.
        for (sc = (float) inner / w; w * sc > inner; sc = Math.nextDown(sc));
        if (sc >= MIN_SCALE) return new TitleFit(s, sc);
        // Too long even at MIN_SCALE: cut from the end until the text plus an
        // ellipsis fits.
        int n = s.length() - 1;
        // Starts one character short, so a cut title always loses at least one character; trim
        // drops a trailing space before the ellipsis.
        for (; n > 0; n--) {
            String cut = s.substring(0, n).trim() + ELLIPSIS;
            if (width.applyAsInt(cut) * MIN_SCALE <= inner)
                return new TitleFit(cut, MIN_SCALE);
        }
        // Not one character fits: only the ellipsis remains.
        return new TitleFit(ELLIPSIS, MIN_SCALE);
    }

    public final String text;
    public final float scale;

    private TitleFit(String text, float scale) {
        this.text = text;
        this.scale = scale;
    }
}
