package com.pelsavio.directpass.event.controller;

/**
 * Hooks that the account-creation screen implements, for progress, errors and flow events.
 */
public interface CreateAccountIAPCallback {
    void showProgressBar(boolean isDisplay);
    void showErrorDialog(int type);

    /**
     *
     * @param type, the following events allow user to create an account
     * <ol>
     * <li>IAB case : the events of createBeginObservable</li>
     * <li>Onekey case : the events of LocalModeTaskExecutor.ActionSuccessKey OR LocalModeTaskExecutor.ActionFailedKey</li>
     * </ol>
     */
    void onEvent(int type);
}
