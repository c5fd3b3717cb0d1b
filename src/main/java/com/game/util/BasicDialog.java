package com.game.util;

import android.support.v4.app.DialogFragment;

/**
 * Base of the fragment dialogs in Dialogs, shown through a support FragmentManager. Each subclass
 * supplies its own layout in onCreateView; the base view is not used.
 */
public class BasicDialog extends DialogFragment {
}
