// Stand-in for SimplifySpan's unit base (not served): text, vertical gravity and side padding of one unit.
package cn.iwgang.simplifyspan.unit;

public abstract class BaseSpecialUnit {
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_BOTTOM = 3;

    protected String text;
    protected int gravity = GRAVITY_BOTTOM;
    protected int paddingLeft;
    protected int paddingRight;

    public BaseSpecialUnit(String text) {
        this.text = text;
    }

    /** The unit's text with its spans set. */
    public abstract CharSequence build();
}
