package com.taltatia.mortar;

/** A rectangle by its edges, as android.graphics.Rect; all edges start at 0. */
public class RectBounds
{
	public int m_left;
	public int m_top;
	public int m_right;
	public int m_bottom;
}
