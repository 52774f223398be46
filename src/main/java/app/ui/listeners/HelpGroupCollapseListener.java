/*
 * Logs when a help group that has children collapses. Groups whose childrenMap entry is missing or
 * empty collapse without a log line.
 */
package app.ui.listeners;

import android.util.Log;
import android.widget.ExpandableListView;

import com.obdavia.threedme.android.ui.HelpActivity;

import java.util.List;

public class HelpGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    private final HelpActivity activity;

    public HelpGroupCollapseListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        List<String> children = activity.childrenMap.get(activity.groupNames.get(groupPosition));

        // The null check covers titles with no entry in childrenMap.
        if (children != null && children.size() > 0) {
            Log.d(HelpActivity.TAG, activity.groupNames.get(groupPosition) + " List Collapsed.");
        }
    }
}
