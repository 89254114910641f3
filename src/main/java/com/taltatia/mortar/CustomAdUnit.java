/*
 * Wraps a MoPubView that is kept hidden and instead drawn into an offscreen bitmap, then resampled
 * into a pixel array at its nominal width and height. Callers set a scale and a left/top border.
 * Any real change to these, or a call to FlagChanged, raises a dirty flag that
 * HasChangedSinceLastCheck returns and clears. The loaded and added flags are plain state kept for
 * callers.
 */
package com.taltatia.mortar;

class CustomAdUnit extends com.mopub.mobileads.MoPubView
{
    public CustomAdUnit(android.app.Activity activity, int width, int height)
    {
        super(activity);
        setVisibility(GONE);

        m_width  = width;
        m_height = height;

        // Scale 1 means GetPixelData samples one-to-one until SetSizeScale changes it.
        m_scaleWidth  = 1.0f;
        m_scaleHeight = 1.0f;

        m_isLoaded      = false;
        m_hasChanged    = false;
        m_hasBeenAdded  = false;
    }

    /**
     * The dirty flag is raised only when a value actually differs, so repeating the same scale
     * reports no change.
     */
    public void SetSizeScale(float width, float height)
    {
        if(m_scaleWidth != width || m_scaleHeight != height)
        {
            m_scaleWidth = width;
            m_scaleHeight = height;
            m_hasChanged = true;
        }
    }

    public void SetBorders(int left, int top)
    {
        if(m_leftBorder != left || m_topBorder != top)
        {
            m_leftBorder = left;
            m_topBorder = top;
            m_hasChanged = true;
        }
    }

    public void FlagChanged()
    {
        m_hasChanged = true;
    }

    public float GetWidthScale()
    {
        return m_scaleWidth;
    }

    public float GetHeightScale()
    {
        return m_scaleHeight;
    }

    public int GetWidth()
    {
        return m_width;
    }

    public int GetHeight()
    {
        return m_height;
    }

    public void SetHasBeenAdded(boolean hasBeenAdded)
    {
        m_hasBeenAdded = hasBeenAdded;
    }

    public void SetLoaded(boolean isLoaded)
    {
        m_isLoaded = isLoaded;
    }

    public boolean IsLoaded()
    {
        return m_isLoaded;
    }

    /**
     * Read-and-clear: after returning true, it returns false until the next change, so two pollers
     * would split the notifications between them.
     */
    public boolean HasChangedSinceLastCheck()
    {
        boolean hasChanged = m_hasChanged;
        m_hasChanged = false;
        return hasChanged;
    }

    public boolean HasBeenAdded()
    {
        return m_hasBeenAdded;
    }

    public int[] GetPixelData()
    {
        int borderLeft = m_leftBorder;
        int borderTop = m_topBorder;

        int untransformedWidth = m_width;
        int untransformedHeight = m_height;
        float widthScale = m_scaleWidth;
        float heightScale = m_scaleHeight;

        // Truncation drops fractions, so width 320 at scale 0.5 gives 160, and width 5 at scale
        // 0.3 gives 1.
        int scaledWidth = (int)(untransformedWidth  * widthScale);
        int scaledHeight = (int)(untransformedHeight * heightScale);
        // The bitmap is enlarged by the borders so the content can be drawn past the left/top
        // offsets.
        int viewWidth = scaledWidth + borderLeft;
        int viewHeight = scaledHeight + borderTop;

        // Android's createBitmap throws when either size is zero, for example with scale 0 and no
        // border.
        android.graphics.Bitmap buffer = android.graphics.Bitmap.createBitmap(viewWidth, viewHeight, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas drawingCanvas = new android.graphics.Canvas(buffer);
        int[] scaledPixels = new int[scaledWidth * scaledHeight];

        draw(drawingCanvas);

        // Copies only the scaledWidth by scaledHeight block that starts at the border offset,
        // packed row by row with stride scaledWidth.
        buffer.getPixels(scaledPixels, 0, scaledWidth, borderLeft, borderTop, scaledWidth, scaledHeight);

        // Nearest-neighbour sample the scaled view back to the unscaled size, clamping to the last pixel
        int[] pixels = new int[untransformedWidth * untransformedHeight];
        int maxPixelIndex = (scaledWidth * scaledHeight) - 1;
        for(int xIndex = 0; xIndex < m_width; ++xIndex)
        {
            for(int yIndex = 0; yIndex < m_height; ++yIndex)
            {
                // Truncation picks the source pixel toward the origin: scale 0.5 and y 7 give row
                // 3. A column can equal scaledWidth (width 5, scale 0.5: x 4 maps to 2 of 2), and a
                // row scaledHeight, so each is held to the last one instead of wrapping into the next row.
                int sourceRow = Math.min((int)(yIndex * heightScale), scaledHeight - 1);
                int sourceColumn = Math.min((int)(xIndex * widthScale), scaledWidth - 1);
                int sourceIndex = (sourceRow * scaledWidth) + sourceColumn;

                // Keeps the index inside the buffer.
                if(sourceIndex > maxPixelIndex)
                    sourceIndex = maxPixelIndex;

                // The output is row-major at the unscaled width.
                pixels[(yIndex * untransformedWidth) + xIndex] = scaledPixels[sourceIndex];
            }
        }

        return pixels;
    }

    /**
     * These are offsets of the content inside the rendered bitmap and default to 0.
     */
    private int m_leftBorder;
    private int m_topBorder;

    private int m_width;
    private int m_height;
    private float m_scaleWidth;
    private float m_scaleHeight;

    private boolean m_isLoaded;
    private boolean m_hasChanged;
    private boolean m_hasBeenAdded;
}
