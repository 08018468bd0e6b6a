package com.ellenia.manager.AL_AIN_Municipality.utill;

/**
 * Interface to update Fragment data or view
 */

public interface UpdateableFragment {
    /**
     * To update data or view
     */
    public void updateData();
}
