package com.pelsavio.directpass.utils;

import com.pelsavio.directpass.utils.ICommonAidlCallback;

interface ICommonAidlInterface {
    void registerEventController(ICommonAidlCallback callback);
    void unregisterEventController();
    void syncNow();
    String getCISession(boolean clearCISession);
    void resetAutoLockTime();
    void stopAutoLockTime();
}
