/*
 * Stores every text, the action and its target as fragment arguments in newInstance, and
 * onCreateDialog reads them back to build an AlertDialog. The dialog can therefore be rebuilt from
 * its arguments alone when the fragment is recreated. The positive listener casts the host
 * activity to MainActivity, so the fragment must be shown from that activity.
 */
package eu.valriza.tools.myplacegps.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.valriza.tools.myplacegps.MainActivity;

/**
 * Confirmation dialog for MainActivity.showConfirmDialog. button1 confirms and runs
 * MainActivity.handleAction with the stored action, object id and coordinates; button2 only
 * closes. The info button is shown only when its text is not empty.
 */
public class ActionDialogFragment extends DialogFragment {

    /**
     * Keys here must match those read in onCreateDialog; a mistyped key reads back as null, 0 or
     * 0.0.
     */
    public static ActionDialogFragment newInstance(int action, String title, String message, String button1, String button2,
                                                   String infoButton, long objectId, double latitude, double longitude) {
        ActionDialogFragment fragment = new ActionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button1", button1);
        args.putString("button2", button2);
        args.putString("infoButton", infoButton);
        args.putLong("objectId", objectId);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        // getString with a default returns "" for a missing or null message, so no message area is
        // added then.
        if (!args.getString("message", "").equals("")) {
            builder.setMessage(args.getString("message"));
        }
        builder.setPositiveButton(args.getString("button1"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).handleAction(args.getInt("action"), args.getLong("objectId"),
                        args.getDouble("latitude"), args.getDouble("longitude"));
            }
        });
        // A null listener means the button only dismisses the dialog.
        builder.setNegativeButton(args.getString("button2"), null);
        // Same rule as the message: null or empty text adds no neutral button, and the button has
        // no listener, so it only closes.
        if (!args.getString("infoButton", "").equals("")) {
            builder.setNeutralButton(args.getString("infoButton"), null);
        }
        return builder.create();
    }
}
