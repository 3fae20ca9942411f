/*
 * A read-only bean in which the form-filling flag sits one level down under machineSettings; that
 * field is null when the reply has no such object, so callers check it before reading the flag.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the tower's getTowerInfo: a return code and the machine settings.
 */
public class TowerInfoResponseBean {
    private String returncode;
    private MachineSettingsBean machineSettings;

    public String getReturncode() {
        return returncode;
    }

    public MachineSettingsBean getMachineSettings() {
        return machineSettings;
    }

    public static class MachineSettingsBean {
        /**
         * A primitive, so an absent key reads as false.
         */
        private boolean enable_formfilling_v2;

        public boolean isEnable_formfilling_v2() {
            return enable_formfilling_v2;
        }
    }
}
