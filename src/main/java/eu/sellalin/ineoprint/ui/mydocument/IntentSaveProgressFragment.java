/*
 * A dialog fragment that accepts dialog button clicks, does nothing with them and adds no other
 * behaviour.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

public class IntentSaveProgressFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {}
}
