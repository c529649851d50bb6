// Stand-in for the Crystal range seek bar library's final value listener, not served by any
// registry.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
