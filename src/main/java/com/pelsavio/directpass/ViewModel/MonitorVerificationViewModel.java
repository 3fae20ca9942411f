/*
 * Holds the three inputs of a verification screen, the verify flow, the monitor type and the value
 * being verified, in a ViewModel so they survive configuration changes. Each value is null until
 * its setter runs, and the getters return exactly what was last set.
 */
package com.pelsavio.directpass.ViewModel;

import androidx.lifecycle.ViewModel;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.DWMUtils;

import org.slf4j.LoggerFactory;

public class MonitorVerificationViewModel extends ViewModel {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorVerificationViewModel.class),"[DWM][Verify][ViewModel] ");
    private DWMUtils.VerifyMonitorType monitorType;
    private DWMUtils.VerifyFlow verifyFlow;
    private String monitorValue;

    public void setVerifyFlow(DWMUtils.VerifyFlow flow) {
        this.verifyFlow = flow;
    }

    public void setMonitorType(DWMUtils.VerifyMonitorType monitorType) {
        this.monitorType = monitorType;
    }

    public void setMonitorValue(String monitorValue) {
        this.monitorValue = monitorValue;
    }

    public DWMUtils.VerifyFlow getVerifyFlow() {
        return this.verifyFlow;
    }

    public DWMUtils.VerifyMonitorType getMonitorType() {
        return this.monitorType;
    }

    public String getMonitorValue() {
        return this.monitorValue;
    }
}
