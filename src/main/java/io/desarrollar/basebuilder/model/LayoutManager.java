/*
 * Keeps the app's in-memory lists of layouts, each one a map from layout id to layout, so adding a
 * layout whose id is already present replaces it. Beside the lists it stores one DocumentSnapshot
 * per list and two legacy hall levels, which callers set and read back; nothing here fetches data
 * itself. The two filtered lists use insertion-ordered maps and come back in load order, while
 * favourites and uploads are copied and sorted by upload time, newest first. The add methods and
 * the list-copying methods lock the manager, and so do some of the removes.
 */
package io.desarrollar.basebuilder.model;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;

import io.desarrollar.basebuilder.service.LayoutService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class LayoutManager {

    private static final String TAG = "LayoutManager";

    /**
     * Snapshots for the two filtered lists; each reset method clears its snapshot together with
     * its map.
     */
    private DocumentSnapshot lastFilteredTownHallSnapshot;
    private DocumentSnapshot lastFilteredBuilderHallSnapshot;

    private LayoutService layoutService;

    /**
     * LinkedHashMap, so iteration follows first insertion; putting an existing id again updates
     * the value but keeps its original position.
     */
    private HashMap<String, Layout> filteredTownHallLayoutsMap = new LinkedHashMap<>();
    /**
     * One snapshot per category list, stored and returned only through the setters and getters
     * below.
     */
    private DocumentSnapshot lastUploadedSnapshot;
    private DocumentSnapshot lastFarmingSnapshot;
    private DocumentSnapshot lastWarSnapshot;
    private DocumentSnapshot lastTrophySnapshot;
    private DocumentSnapshot lastHybridSnapshot;

    private HashMap<String, Layout> filteredBuilderHallLayoutsMap = new LinkedHashMap<>();
    private DocumentSnapshot lastBuilderSnapshot;
    /**
     * Plain HashMap: the order callers see comes from the sort in getFavouriteLayouts, not from
     * insertion.
     */
    private HashMap<String, Layout> favouriteLayoutsMap = new HashMap<>();

    private HashMap<String, Layout> likedLayoutsMap = new HashMap<>();
    private HashMap<String, Layout> dislikedLayoutsMap = new HashMap<>();
    /**
     * Holds layouts in every status; getUploadedLayouts filters by status, but
     * getUploadedLayoutCount counts them all.
     */
    private HashMap<String, Layout> uploadedLayoutsMap = new HashMap<>();
    private HashMap<String, Layout> farmingTownHall = new HashMap<>();
    private HashMap<String, Layout> warTownHall = new HashMap<>();
    private HashMap<String, Layout> trophyTownHall = new HashMap<>();
    private HashMap<String, Layout> hybridTownHall = new HashMap<>();
    private HashMap<String, Layout> builderHall = new HashMap<>();
    private HashMap<String, Layout> notifiedLayoutMap = new HashMap<>();
    /**
     * Levels compared by the availability checks below; both are 0 until set.
     */
    private int legacyTownHallLevel = 0;
    private int legacyBuilderHallLevel = 0;

    public LayoutManager(LayoutService layoutService) {
        this.layoutService = layoutService;

    }

    public synchronized void addLayoutToFarmingTHMap(Layout layout) {
        farmingTownHall.put(layout.getId(), layout);
    }

    public synchronized void addLayoutToFavouriteMap(Layout layout) {
        favouriteLayoutsMap.put(layout.getId(), layout);
    }

    /**
     * Synchronized, as getFilteredBuilderHallLayouts locks this object while it reads the same map.
     */
    public synchronized void addLayoutToFilteredBuilderHallMap(Layout layout) {
        filteredBuilderHallLayoutsMap.put(layout.getId(), layout);
    }

    /**
     * Synchronized, as getFilteredTownHallLayouts locks this object while it reads the same map.
     */
    public synchronized void addLayoutToFilteredTownHallMap(Layout layout) {
        filteredTownHallLayoutsMap.put(layout.getId(), layout);
    }

    public synchronized void addLayoutToNotifiedMap(Layout layout) {
        notifiedLayoutMap.put(layout.getId(), layout);
    }

    public synchronized void addLayoutToUploadMap(Layout layout) {
        uploadedLayoutsMap.put(layout.getId(), layout);

    }

    /**
     * Clears only the map and leaves lastUploadedSnapshot as it is, unlike the filtered resets,
     * which clear their snapshot too.
     */
    public void clearUploadedLayoutMap() {
        uploadedLayoutsMap.clear();
    }


    public Layout getFavouriteLayoutById(String layoutId) {
        return favouriteLayoutsMap.get(layoutId);
    }

    /**
     * Copies the favourites and sorts them by upload time, newest first: upload times 100, 300 and
     * -1 come out as 300, 100, -1, where -1 marks a layout built without a time. Equal times keep
     * the unspecified HashMap order.
     */
    public synchronized List<Layout> getFavouriteLayouts() {
        List<Layout> layouts = new ArrayList<>();
        for (Layout layout : favouriteLayoutsMap.values()) {
            layouts.add(layout);
        }
        Collections.sort(layouts, new Comparator<Layout>() {
            @Override
            public int compare(final Layout object1, final Layout object2) {
                if (object1.getUploadTime() > object2.getUploadTime())
                    return -1;
                else if (object1.getUploadTime() < object2.getUploadTime())
                    return 1;
                else
                    return 0;
            }
        });
        return layouts;
    }

    public Layout getFilteredBuilderHallLayoutById(String layoutId) {
        return filteredBuilderHallLayoutsMap.get(layoutId);
    }

    /**
     * Returns a new list in the order the layouts were loaded, which is the order of the query's
     * sort field, page after page.
     */
    public synchronized List<Layout> getFilteredBuilderHallLayouts() {
        List<Layout> layouts = new ArrayList<>();
        for (Layout layout : filteredBuilderHallLayoutsMap.values()) {
            layouts.add(layout);
        }
        Log.d(TAG, "getBuilderHallLayouts : size : " + layouts.size());
        return layouts;
    }

    public int getFilteredBuilderHallLayoutsCount() {
        return filteredBuilderHallLayoutsMap.size();
    }

    public Layout getFilteredTownHallLayoutById(String id) {
        return filteredTownHallLayoutsMap.get(id);
    }

    /**
     * Copies the values in load order into a new list, so changes to the returned list leave the
     * map alone.
     */
    public synchronized List<Layout> getFilteredTownHallLayouts() {
        List<Layout> layouts = new ArrayList<>();
        for (Layout layout : filteredTownHallLayoutsMap.values()) {
            layouts.add(layout);
        }

        Log.d(TAG, "getTownHallLayouts : size : " + layouts.size());
        return layouts;
    }

    public int getFilteredTownHallLayoutsCount() {
        return filteredTownHallLayoutsMap.size();
    }

    public DocumentSnapshot getLastBuilderSnapshot() {
        return lastBuilderSnapshot;
    }

    public DocumentSnapshot getLastFarmingSnapshot() {
        return lastFarmingSnapshot;
    }

    public DocumentSnapshot getLastFilteredBuilderHallSnapshot() {
        return lastFilteredBuilderHallSnapshot;
    }

    public DocumentSnapshot getLastFilteredTownHallSnapshot() {
        return lastFilteredTownHallSnapshot;
    }

    public DocumentSnapshot getLastHybridSnapshot() {
        return lastHybridSnapshot;
    }

    public DocumentSnapshot getLastTrophySnapshot() {
        return lastTrophySnapshot;
    }

    public DocumentSnapshot getLastUploadedSnapshot() {
        return lastUploadedSnapshot;
    }

    public DocumentSnapshot getLastWarSnapshot() {
        return lastWarSnapshot;
    }

    public int getLegacyBuilderHallLevel() {
        return legacyBuilderHallLevel;
    }

    public int getLegacyTownHallLevel() {
        return legacyTownHallLevel;
    }


    public Layout getNotifiedLayoutById(String id) {
        return notifiedLayoutMap.get(id);
    }


    public Layout getUploadedLayoutById(String id) {
        return uploadedLayoutsMap.get(id);
    }

    public int getUploadedLayoutCount() {
        return uploadedLayoutsMap.size();
    }

    /**
     * Keeps only USER_SUBMITTED and PUBLISHED layouts, then sorts them newest upload first. With
     * three uploads, one of them REJECTED, the list has two entries while getUploadedLayoutCount
     * still returns 3; a layout with a null status is left out.
     */
    public synchronized List<Layout> getUploadedLayouts() {
        List<Layout> layouts = new ArrayList<>();
        for (Layout layout : uploadedLayoutsMap.values()) {
            if (layout.getStatus() == Layout.Status.USER_SUBMITTED || layout.getStatus() == Layout.Status.PUBLISHED) {
                layouts.add(layout);
            }
        }

        Collections.sort(layouts, new Comparator<Layout>() {
            @Override
            public int compare(final Layout object1, final Layout object2) {
                if (object1.getUploadTime() > object2.getUploadTime())
                    return -1;
                else if (object1.getUploadTime() < object2.getUploadTime())
                    return 1;
                else
                    return 0;
            }
        });
        return layouts;
    }

    /**
     * True when the id is a key, whatever layout it maps to.
     */
    public boolean hasLayoutInFavouriteMap(String layoutId) {
        if (favouriteLayoutsMap.containsKey(layoutId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for an exact match with the stored level; while that level is still 0, asking for
     * level 0 returns true.
     */
    public boolean isBuilderBaseAvailable(int builderBaseLevel) {
        return legacyBuilderHallLevel == builderBaseLevel;
    }

    /**
     * Same exact-match rule, checked against legacyTownHallLevel.
     */
    public boolean isVillageBaseAvailable(int villageBaseLevel) {
        return legacyTownHallLevel == villageBaseLevel;
    }

    public synchronized void removeLayoutFromFarmingTHMap(String id) {
        farmingTownHall.remove(id);
    }

    public synchronized void removeLayoutFromFavouriteMap(String id) {
        favouriteLayoutsMap.remove(id);
    }

    /**
     * Removing an entry from the LinkedHashMap keeps the order of the rest; adding the same id
     * again later puts it at the end.
     */
    public void removeLayoutFromFilteredBuilderHallMap(String layoutId) {
        filteredBuilderHallLayoutsMap.remove(layoutId);
    }

    public void removeLayoutFromFilteredTownHallMap(String layoutId) {
        filteredTownHallLayoutsMap.remove(layoutId);
    }

    public synchronized void removeLayoutFromNotifiedMap(String id) {
        notifiedLayoutMap.remove(id);
    }

    public synchronized void removeLayoutFromUploadMap(String id) {
        uploadedLayoutsMap.remove(id);
    }

    /**
     * Clears the list and its snapshot together, so getLastFilteredBuilderHallSnapshot returns
     * null until a new snapshot is set.
     */
    public void resetFilteredBuilderHallLayouts() {
        filteredBuilderHallLayoutsMap.clear();
        lastFilteredBuilderHallSnapshot = null;
    }

    /**
     * Town hall counterpart of the builder hall reset: the map and its snapshot are cleared
     * together.
     */
    public void resetFilteredTownHallLayouts() {
        filteredTownHallLayoutsMap.clear();
        lastFilteredTownHallSnapshot = null;
    }

    public void setLastBuilderSnapshot(DocumentSnapshot lastBuilderSnapshot) {
        this.lastBuilderSnapshot = lastBuilderSnapshot;
    }

    public void setLastFarmingSnapshot(DocumentSnapshot lastFarmingSnapshot) {
        this.lastFarmingSnapshot = lastFarmingSnapshot;
    }

    public void setLastFilteredBuilderHallSnapshot(DocumentSnapshot lastFilteredBuilderHallSnapshot) {
        this.lastFilteredBuilderHallSnapshot = lastFilteredBuilderHallSnapshot;
    }

    public void setLastFilteredTownHallSnapshot(DocumentSnapshot lastFilteredTownHallSnapshot) {
        this.lastFilteredTownHallSnapshot = lastFilteredTownHallSnapshot;
    }

    public void setLastHybridSnapshot(DocumentSnapshot lastHybridSnapshot) {
        this.lastHybridSnapshot = lastHybridSnapshot;
    }

    public void setLastTrophySnapshot(DocumentSnapshot lastTrophySnapshot) {
        this.lastTrophySnapshot = lastTrophySnapshot;
    }

    public void setLastUploadedSnapshot(DocumentSnapshot lastUploadedSnapshot) {
        this.lastUploadedSnapshot = lastUploadedSnapshot;
    }

    public void setLastWarSnapshot(DocumentSnapshot lastWarSnapshot) {
        this.lastWarSnapshot = lastWarSnapshot;
    }

    /**
     * Changes which level isBuilderBaseAvailable matches.
     */
    public void setLegacyBuilderHallLevel(int legacyBuilderHallLevel) {
        this.legacyBuilderHallLevel = legacyBuilderHallLevel;
    }

    /**
     * Changes which level isVillageBaseAvailable matches.
     */
    public void setLegacyTownHallLevel(int legacyTownHallLevel) {
        this.legacyTownHallLevel = legacyTownHallLevel;
    }
}
