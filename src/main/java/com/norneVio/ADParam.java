/*
 * Records one ad request: a fixed id and placement code, plus three separate records that agents
 * fill in as SDK events arrive. These are a status from the STATUS_ values, an open result from
 * the OPEN_ values, and a clicked flag. Each setter simply overwrites its record without checking
 * the earlier state, so the last event wins. For example, a splash that is shown, clicked and then
 * dismissed ends with OPEN_SUCCESS, clicked true and STATUS_CLOSED.
 */
package com.norneVio;

/**
 * One ad request. The agent records on it what happened, so that the caller can read the
 * outcome back.
 */
public class ADParam {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_OPENED = 3;
    public static final int STATUS_CLOSED = 4;

    public static final int OPEN_NONE = 0;
    public static final int OPEN_SUCCESS = 1;
    public static final int OPEN_FAIL = 2;

    private final int id;
    private final String code;
    /**
     * Remains STATUS_NONE until an agent reports a load, open or close; tests read that value as
     * "not yet handled".
     */
    private int status = STATUS_NONE;
    /**
     * Kept apart from status, so an ad can be both closed and recorded as opened successfully.
     */
    private int openResult = OPEN_NONE;
    /**
     * Nothing here sets it back to false once a click is recorded.
     */
    private boolean clicked = false;

    /**
     * @param id   the request's id
     * @param code the SDK's placement id
     */
    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public int getOpenResult() {
        return openResult;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setStatusLoadSuccess() {
        status = STATUS_LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = STATUS_LOAD_FAIL;
    }

    public void setStatusOpened() {
        status = STATUS_OPENED;
    }

    public void setStatusClosed() {
        status = STATUS_CLOSED;
    }

    public void openSuccess() {
        openResult = OPEN_SUCCESS;
    }

    public void openFail() {
        openResult = OPEN_FAIL;
    }

    public void onClicked() {
        clicked = true;
    }
}
