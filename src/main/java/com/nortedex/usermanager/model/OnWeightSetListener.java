package com.nortedex.usermanager.model;

/**
 * Told when the user sets a new weight in the profile, with the weight in kilograms.
 */
public interface OnWeightSetListener {
    /**
     * ProfileFragment registers itself with ProfileSelectionView to get this call.
     */
    void onSet(double weight);
}
