/*
 * A read-only bean: the return code at the top and, under data, the file name as the server sent
 * it; data is null when the reply has none.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of a log upload: the name under which the server filed the log.
 */
public class LogReportResponseBean {
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Adds file_name to whatever Bean already declares.
     */
    public static class DataBean extends Bean {
        private String file_name;

        public String getFile_name() {
            return file_name;
        }
    }
}
