/*
 * Builds a two-button AlertDialog from a message and button captions set before it is shown, and
 * reports which button was pressed to a listener. A null caption falls back to the platform's OK
 * or Cancel string.
 */
package core.primadesk.com.fragments.customClasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A yes/no question. The right button confirms, the left one cancels.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmationDialogListner {
        void onOkButtonClickListner();

        void onCancelButtonClickListner();
    }

    /**
     * These fields are read only in onCreateDialog, so the setters must be called before the
     * dialog is shown. They are not saved to a bundle, so a dialog the system recreates finds them
     * null.
     */
    private String message;
    private String rightButton;
    private String leftButton;
    private ConfirmationDialogListner listener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public void setmConfirmationDialogListner(ConfirmationDialogListner listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Either button also closes the dialog; when no listener is set, a press just closes it.
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(rightButton != null ? rightButton : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onOkButtonClickListner();
                    }
                })
                .setNegativeButton(leftButton != null ? leftButton : getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancelButtonClickListner();
                    }
                })
                .create();
    }
}
