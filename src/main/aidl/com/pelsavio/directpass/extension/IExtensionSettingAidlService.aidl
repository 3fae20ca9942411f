package com.pelsavio.directpass.extension;

interface IExtensionSettingAidlService {
    boolean canDrawOverlays();
    void setFinalStep(boolean done);
    boolean isDoneForFinalStep();
    void setRecursiveEnabled(boolean enabled);
    boolean isStart();
    boolean isBackground();
    String getCurrentInformation();
    void startTutorial(int eventType);
    boolean getAutoSetupFlow();
    void setAutoSetupFlow(boolean auto);
}
