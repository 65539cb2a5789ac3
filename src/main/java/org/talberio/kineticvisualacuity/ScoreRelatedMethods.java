/*
 * Callbacks a score list row uses to report its position.
 */
package org.talberio.kineticvisualacuity;

public interface ScoreRelatedMethods {
    void selectScore(int position);

    void createScoreActionDialogFragment(int position);
}
