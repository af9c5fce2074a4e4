/*
 * Dialog button listener whose click handler does nothing; it only keeps the Util reference passed
 * to its constructor.
 */
package eu.sellalin.ineoprint.common;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final Util util;

    NoOpClickListener(Util util) {
        this.util = util;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
