/*
 * Holds a player's profile: village name, player tag, join date and a flag for whether the village
 * name is shown, with getters and setters and no other logic.
 */
package io.desarrollar.basebuilder.model;

public class Profile {

    private String villageName = "";
    private String playerTag = "";
    private long joinDate = 0;
    private boolean showVillageName = false;

    /**
     * Leaves both strings empty, joinDate at 0 and showVillageName false.
     */
    public Profile() {

    }

    /**
     * showVillageName stays false when this constructor is used.
     */
    public Profile(String villageName, String playerTag, long joinDate) {
        this.villageName = villageName;
        this.playerTag = playerTag;
        this.joinDate = joinDate;
    }

    public Profile(String villageName, String playerTag, long joinDate, boolean showVillageName) {
        this.villageName = villageName;
        this.playerTag = playerTag;
        this.joinDate = joinDate;
        this.showVillageName = showVillageName;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public String getPlayerTag() {
        return playerTag;
    }

    public String getVillageName() {
        return villageName;
    }

    public boolean isShowVillageName() {
        return showVillageName;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    public void setPlayerTag(String playerTag) {
        this.playerTag = playerTag;
    }

    public void setShowVillageName(boolean showVillageName) {
        this.showVillageName = showVillageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }
}
