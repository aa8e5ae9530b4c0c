/*
 * Maps animation time to a damped cosine bounce that starts at 0 and settles at 1.
 */
package com.fenlebex.pixelart.colorbynumber.utils;

import android.view.animation.Interpolator;

// Damped bounce: overshoots and settles at 1.
public class MyBounceInterpolator implements Interpolator {

    private double mAmplitude;
    private double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At t=0 this gives 0; with amplitude 0.2, frequency 20 and t=1 it gives 1 − e^-5·cos 20 ≈
        // 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
