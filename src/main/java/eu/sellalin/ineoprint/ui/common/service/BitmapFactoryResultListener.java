/*
 * Receives BitmapFactoryControl outcomes; onDecoded returning true makes the caller delete the
 * file at p1.
 */
package eu.sellalin.ineoprint.ui.common.service;

public interface BitmapFactoryResultListener
{
    void onFinished();

    boolean onDecoded(final int p0, final String p1);
}
