package net.garrimex.data.attachment;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Receives the file that the player picked, and names the screen that hosts the picker.
 */
public interface IAttachmentPickerListener {
    Fragment getHostFragment();

    /**
     * Never called with null: when the copy fails, the call is skipped.
     */
    void onAttachmentPicked(File file);
}
