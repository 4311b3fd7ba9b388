package io.desarrollar.basebuilder.model;

@SuppressWarnings("unused")
public class AppStatus {
    /**
     * Defaults to live when created without arguments.
     */
    private boolean isLive = true;

    /**
     * Only meaningful when isLive is false.
     */
    private long returnTimestamp;
    public AppStatus() {
    }

    public AppStatus(boolean isLive, long returnTimestamp) {
        this.isLive = isLive;
        this.returnTimestamp = returnTimestamp;
    }

    /**
     * Gets the estimated timestamp to return
     *
     * @return the return timestamp
     */
    public long getReturnTimestamp() {
        return returnTimestamp;
    }

    /**
     * Gets the live status of the app
     *
     * @return live status
     */
    public boolean isLive() {
        return isLive;
    }

    /**
     * Sets the live status of the app
     *
     * @param live the new value to assign
     */
    public void setLive(boolean live) {
        this.isLive = live;
    }

    /**
     * Sets the estimated timestamp to return
     *
     * @param returnTimestamp the new value to assign
     */
    public void setReturnTimestamp(long returnTimestamp) {
        this.returnTimestamp = returnTimestamp;
    }

  
}
