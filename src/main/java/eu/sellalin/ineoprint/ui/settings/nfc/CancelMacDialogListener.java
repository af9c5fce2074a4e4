/*
 * Handles the Cancel button of the MAC address progress dialog. It asks the hosting
 * NfcSettingActivity to stop the fetch, which turns Wi-Fi back off if the fetch had turned it on
 * and dismisses the dialog.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.content.DialogInterface;

class CancelMacDialogListener implements DialogInterface.OnClickListener
    {
        final NfcSettingActivity.GetMacAddressProgressDialogFragment fragment;

        CancelMacDialogListener(final NfcSettingActivity.GetMacAddressProgressDialogFragment frag)
        {
            this.fragment = frag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ((NfcSettingActivity) fragment.getActivity()).cancelMacAddressFetch();
        }
    }
