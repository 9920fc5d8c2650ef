package com.renrino.remote;

/**
 * Mutable pair of double offsets, with public fields and no checks.
 */
public class DoublePoint
{
    public double offsetX;
    public double offsetY;

    public DoublePoint(double offsetX, double offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
