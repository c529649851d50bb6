// Stand-in for the Crystal range seek bar library's change listener, not served by any registry.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
