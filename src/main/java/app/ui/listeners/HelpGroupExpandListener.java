/*
 * Reacts to a help group expanding. For groups with children, it collapses the group that was open
 * before and remembers the new one, so only one stays expanded. Separately, expanding a group
 * whose title is "User Guide" or "FAQs" opens that group's web page through UrlOpener.
 */
package app.ui.listeners;

import android.util.Log;
import android.widget.ExpandableListView;

import app.audio.storage.UrlOpener;

import com.obdavia.threedme.android.ui.HelpActivity;

import java.util.List;

public class HelpGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private final HelpActivity activity;

    public HelpGroupExpandListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        List<String> children = activity.childrenMap.get(activity.groupNames.get(groupPosition));

        if (children != null && children.size() > 0) {
            // selectedGroup of -1 means nothing has been expanded yet. Re-expanding the same group
            // does not collapse it.
            if (activity.selectedGroup != -1 && groupPosition != activity.selectedGroup) {
                // Collapse previous list
                activity.expandableListView.collapseGroup(activity.selectedGroup);
            }
            // Updated only for groups with children, so a childless group never becomes the
            // tracked open group.
            activity.selectedGroup = groupPosition;

            Log.d(HelpActivity.TAG, activity.groupNames.get(groupPosition) + " List Expanded.");
        }

        // Runs whatever the child count, and only the two listed titles act. Any other title falls
        // through with no action.
        switch (activity.groupNames.get(groupPosition)) {
            case "User Guide":
                new UrlOpener().openUrlOrWarn(activity.deviceHelper, activity,
                        "https://vendor.example/pages/user-guide-android");
                break;
            case "FAQs":
                new UrlOpener().openUrlOrWarn(activity.deviceHelper, activity,
                        "https://vendor.example/pages/faq");
                break;
        }
    }
}
