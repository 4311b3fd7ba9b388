package io.desarrollar.basebuilder.model;

import com.google.firebase.firestore.FieldValue;

import io.desarrollar.basebuilder.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's report against a layout, written to the "reports" collection through toMap.
 */
public class Report {

    private String layoutId;
    private String reason;
    private String reportedByUid;

    /**
     * reportedByUid is the uid of the user who sends the report.
     */
    public Report(String layoutId, String reason, String reportedByUid) {
        this.layoutId = layoutId;
        this.reason = reason;
        this.reportedByUid = reportedByUid;
    }

    /**
     * Builds the Firestore document. The layout id goes under both "content_id" and "layout_id";
     * the server fills in the timestamp.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(Constants.KEY_CONTENT_ID, layoutId);
        map.put(Constants.KEY_LAYOUT_ID, layoutId);
        map.put(Constants.KEY_REASON, reason);
        map.put(Constants.KEY_REPORTED_BY, reportedByUid);
        // Only a sentinel is in the map; the server puts in its own time on write, so the time
        // can't be read back from this map.
        map.put(Constants.KEY_TIMESTAMP, FieldValue.serverTimestamp());
        return map;
    }
}
