/*
 * Receives the renderer's two signals: countdown finished and flight finished.
 */
package org.talberio.kineticvisualacuity;

/**
 * MyRenderer用のコールバック
 */
public interface RendererCallback {

    void readyEnd(); // 開始

    void playEnd(); // 終了

}
