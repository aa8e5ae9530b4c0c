package com.fenlebex.pixelart.colorbynumber.callBack;

/**
 * Told by GalleryActivity's delete dialogs once a file is gone, so the page can reload.
 */
public interface DeleteFile {
    void onFileDelete();
}
