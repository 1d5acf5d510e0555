package com.elvalio.itelmobiledialer.ims;

/**
 * The screen that FileTransferFragment hands the chosen kind of attachment to.
 */
interface AttachmentListener {

    /** id: 0 a new photo, 1 a new video, 2 a picture from the gallery, 3 any file. */
    void onAttachmentSelected(int id);
}
