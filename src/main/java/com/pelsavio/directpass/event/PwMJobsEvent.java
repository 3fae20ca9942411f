/*
 * Carries a job outcome as public fields: a what code (HandleMessages, 5500 to 5504), a purpose
 * (Purpose, 8000 to 8003), an int error code and a description. The four-argument constructor
 * parses the error code from a string, and the two-argument one fills in the success code and an
 * empty description.
 */
package com.pelsavio.directpass.event;

import com.pelsavio.directpass.utils.CommonUtils;

public class PwMJobsEvent {

    public static final class HandleMessages {

        public static final int SYNC_DATA_SUCC = 5500;
        public static final int SYNC_DATA_FAIL = 5501;
        public static final int UPDATE_LICENSE_SUCC = 5502;
        public static final int UPDATE_LICENSE_FAIL = 5503;
        public static final int UPDATE_LICENSE_START = 5504;

    }

    public static final class Purpose {
        public static final int generic = 8000;
        public static final int migration = 8001;
        public static final int refreshOnly = 8002;
        public static final int appExtension = 8003;
    }

    public int what;

    public int purpose;

    /**
     * The initializers set this -999 default and the empty description before either constructor
     * body runs, and both constructors then overwrite them.
     */
    public int errorCode = -999;

    public String description = "";

    public PwMJobsEvent(int what, int purpose, String errorCode, String description) {

        this.what = what;

        this.purpose = purpose;

        this.errorCode = CommonUtils.parseInt(errorCode);

        this.description = description;
    }

    public PwMJobsEvent(int what, int purpose){

        this.what = what;

        this.purpose = purpose;

        this.errorCode = RetrofitHttpEvent.ReturnCode.CODE_SUCCESSFUL;
        this.description = "";
    }


}
